/*
 * Collects what one request sends: headers in a map keyed by name, a query string encoded and
 * joined pair by pair, and a body. The body is either an entity set by the caller or a multipart
 * entity of files. getEntity() prefers the multipart entity, so once any file is added a set body
 * entity is no longer returned.
 */
package com.rh.android.network_common.xutils.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Headers, query parameters and the body of one request. Files make a multipart/form-data body;
 * several may share one name.
 */
public class RequestParams {
    private final HashMap<String, String> headers = new HashMap<>();
    private final StringBuilder queryString = new StringBuilder();
    private HttpEntity bodyEntity;
    private MultipartEntity multipart;

    public void addHeader(String name, String value) {
        // A repeated name replaces the earlier value, so only one value per header name is kept.
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        // The ampersand goes only between pairs, so there is no leading separator; adding (id, 7
        // &8) then (v, 2) gives id=7+%268&v=2.
        if (queryString.length() > 0) queryString.append('&');
        // URLEncoder uses form encoding: a space becomes + rather than %20, and & becomes %26.
        queryString.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, File file) {
        // The multipart entity is created on the first file; later files add parts to it, and a
        // repeated name adds another part rather than replacing one.
        if (multipart == null) multipart = new MultipartEntity();
        multipart.addPart(name, new FileBody(file));
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getQueryString() {
        return queryString.toString();
    }

    /**
     * The multipart body when files were added, else the body entity; null when neither.
     */
    public HttpEntity getEntity() {
        return multipart != null ? multipart : bodyEntity;
    }
}
