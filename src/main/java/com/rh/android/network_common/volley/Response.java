/*
 * Holds the outcome of a request: either a parsed result with its cache entry, or an error. The
 * two private constructors make sure exactly one of result and error is set, and isSuccess checks
 * that error is null.
 */
package com.rh.android.network_common.volley;

public class Response<T> {
    public interface Listener<T> {
        public void onResponse(T response);
    }

    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }


    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // A null result still counts as success, because only error decides the outcome.
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    public final T result;

    public final Cache.Entry cacheEntry;


    public final VolleyError error;

    public boolean isSuccess() {
        return error == null;
    }


    /**
     * This is false by default and is the only field that can be changed after construction.
     */
    public boolean intermediate = false;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

}
