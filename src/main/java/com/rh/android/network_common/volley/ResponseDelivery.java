/*
 * Posts a request's parsed response or error back to its caller; one overload also takes a
 * Runnable.
 */
package com.rh.android.network_common.volley;

public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);
}
