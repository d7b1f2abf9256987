/*
 * A Volley string request built from an HttpRequestBean. The constructor copies the method, URL,
 * callback, interceptor, POST body, headers and tag, and turns off caching. After the request
 * runs, parseNetworkResponse decodes the bytes to text, and deliverResponse hands that text to the
 * success listener. The headers and parameters are kept in this class's own maps, which the
 * getters return.
 */
package com.rh.android.network_common.volley;

import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.Management.VolleyManagement;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.constant.NetworkConstant;
import com.rh.android.network_common.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DefaultRequest<T> extends Request<String> implements IHttpInterceptor, IHttpCallBack {

    private Map<String, String> headerMap = new HashMap<>();
    /**
     * This starts out empty, so GET requests, and POST requests with a null body, return an empty
     * parameter map.
     */
    private Map<String, String> bodyMap = new HashMap<>();
    private IHttpCallBack callBack;
    private IHttpInterceptor interceptor;
    private Response.Listener<String> onSuccess;

    public DefaultRequest(HttpRequestBean<T> http, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(VolleyManagement.getMethod(http.getMethod()), http.getUrl(), errorListener);
        this.onSuccess = listener;
        callBack = http.getCallBack();
        if (http.getHttpInterceptor() != null) {
            this.interceptor = http.getHttpInterceptor();
        }
        this.setShouldCache(false);

        // The body map is only used for POST; for GET its fields are not added.
        if (http.getMethod() == NetworkConstant.HttpMethod.POST && http.getBodyMap() != null) {
            this.setParams(http.getBodyMap());
        }
        if (http.getHeaderMap() != null) {
            this.setHeaders(http.getHeaderMap());
        }
        this.setTag(http.getTag());
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset is taken from the response headers; if the platform does not support it,
            // the bytes are decoded with the platform's default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // Cache headers are parsed even though caching is turned off in the constructor.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerMap;
    }

    @Override
    public void setHeaders(Map<String, String> headerMap) {
        // The given map is stored directly, replacing the empty default; the constructor never
        // passes null.
        this.headerMap = headerMap;
    }

    @Override
    public void setParams(Map<String, String> bodyMap) {
        // The map is passed to the base class and also stored here, because getParams returns this
        // class's reference.
        super.setParams(bodyMap);
        this.bodyMap = bodyMap;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return bodyMap;
    }

    @Override
    protected void deliverResponse(String response) {
        // The listener is required, because it is called with no null check.
        onSuccess.onResponse(response);
    }

    public IHttpCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IHttpCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public byte[] responseProcess(byte[] data) {
        if (interceptor != null) {
            data = interceptor.responseProcess(data);
        }
        return data;
    }

    @Override
    public byte[] requestProcess(byte[] data) {
        if (interceptor != null) {
            data = interceptor.requestProcess(data);
        }
        return data;
    }

    @Override
    public void onStartCallBack(String identifier) {
        // This forwards to the bean's callback; setCallBack can replace it after construction.
        this.callBack.onStartCallBack(identifier);
    }

    @Override
    public void onCancelCallBack(String identifier) {

    }

    @Override
    public <T> void onSuccessCallBack(T response, String identifier) {

    }

    @Override
    public void onFailureCallBack(String errorMsg, String identifier) {

    }
}
