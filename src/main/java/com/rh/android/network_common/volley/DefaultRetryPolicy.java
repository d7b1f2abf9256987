/*
 * Holds per-request retry state: BasicNetwork reads the timeout for each attempt and calls retry
 * after a socket timeout. Count and timeout change on every call, so each request needs its own
 * instance.
 */
package com.rh.android.network_common.volley;

/**
 * Each timed-out attempt is retried up to maxNumRetries times, its timeout grown by the
 * multiplier; past that the error is rethrown.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The timeout grows by itself times the multiplier: 2500 ms with 1.0 becomes 5000, then
        // 10000.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
