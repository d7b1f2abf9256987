/*
 * A NetworkError subtype; the second constructor passes an optional cause to its parent.
 */
package com.rh.android.network_common.volley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
