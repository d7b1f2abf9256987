/*
 * A VolleyError subtype that can carry the server's NetworkResponse, or nothing.
 */
package com.rh.android.network_common.volley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
