/*
 * Both constructors pass through to VolleyError, with or without the cause; no server response is
 * attached.
 */
package com.rh.android.network_common.volley;

/**
 * An error of the connection itself.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
