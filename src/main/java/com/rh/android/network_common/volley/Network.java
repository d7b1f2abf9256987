/*
 * Runs one request over the transport and returns its raw response, or throws VolleyError.
 */
package com.rh.android.network_common.volley;

public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
