/*
 * Flattens reply headers into a single-valued map that both the queue requests and HttpUtils use,
 * reads the charset out of Content-Type, and wraps a reply into the cache entry that
 * Response.success takes.
 */
package com.rh.android.network_common.volley.toolbox;

import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.volley.Cache;
import com.rh.android.network_common.volley.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpHeaderParser {
    /**
     * The reply's headers, looked up without regard to case; they also become
     * BaseManagment.responseHeader, the headers of the latest reply.
     */
    public static Map<String, String> readHeaders(HttpURLConnection connection) {
        // Case-insensitive keys let lookups like "Content-Type" and "ETag" match however the
        // server spells them.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line and is skipped; for a header sent more than once
            // only the first value is kept.
            if (header.getKey() != null) headers.put(header.getKey(), header.getValue().get(0));
        }
        // Locking keeps clear and putAll together for readers that lock too; concurrent replies
        // still overwrite each other, and the last one wins.
        synchronized (BaseManagment.responseHeader) {
            BaseManagment.responseHeader.clear();
            BaseManagment.responseHeader.putAll(headers);
        }
        return headers;
    }

    /**
     * The charset that Content-Type names, UTF-8 when it names none.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // "text/html; charset=ISO-8859-1" splits into "text/html" and "charset=ISO-8859-1",
            // giving ISO-8859-1.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        entry.responseHeaders = response.headers;
        return entry;
    }
}
