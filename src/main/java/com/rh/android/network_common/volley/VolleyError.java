/*
 * Every failure in the queue ends up as this type or a subclass; only the NetworkResponse
 * constructor fills networkResponse and puts the status in the message, such as "HTTP 404".
 */
package com.rh.android.network_common.volley;

/**
 * The parent of every request error; it may carry the server's response.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
