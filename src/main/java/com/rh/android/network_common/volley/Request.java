/*
 * Base of every queued request: subclasses parse the raw reply on a worker thread and deliver the
 * result. This class holds what BasicNetwork reads (method, URL, headers, retry policy and body)
 * and the cancel flag that RequestQueue and ExecutorDelivery check. Headers and parameters start
 * as empty maps, and a 2500 ms policy with one retry applies until one is set.
 */
package com.rh.android.network_common.volley;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request of the queue. The method is 0 for GET and 1 for POST, as
 * VolleyManagement.getMethod gives them; POST parameters go as a form body.
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private boolean shouldCache = true;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0F);
    /**
     * volatile because cancelAll sets it on the main thread while a worker thread reads it before
     * performing the request.
     */
    private volatile boolean canceled;
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> params = new HashMap<>();

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * Must not be null when the request runs: BasicNetwork iterates the result directly.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The parameters form-encoded, or null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // Null and empty maps both give no body, so a POST without parameters sends no content.
        if (params == null || params.isEmpty()) return null;
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order; {a: "x y", b: "&"} gives a=x+y and b=%26 joined
        // by &.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            // Keys and values must be non-null, since they go straight to URLEncoder.encode.
            body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void cancel() {
        // Only sets the flag: a request already inside BasicNetwork finishes its transfer, and
        // ExecutorDelivery then delivers nothing.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /**
     * With no error listener the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
