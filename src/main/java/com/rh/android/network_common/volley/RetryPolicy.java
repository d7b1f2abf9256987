/*
 * Gives the timeout and retry count; retry may throw VolleyError.
 */
package com.rh.android.network_common.volley;

public interface RetryPolicy {
    public int getCurrentTimeout();

    public int getCurrentRetryCount();

    public void retry(VolleyError error) throws VolleyError;
}
