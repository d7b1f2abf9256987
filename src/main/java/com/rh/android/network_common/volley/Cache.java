/*
 * Only the entry shape is used: parseCacheHeaders fills it with the reply body, ETag and headers
 * to go along with a success.
 */
package com.rh.android.network_common.volley;

import java.util.Map;

/**
 * Cache data of a response. Nothing is cached: every request sets shouldCache false.
 */
public interface Cache {
    class Entry {
        public byte[] data;

        public String etag;

        public Map<String, String> responseHeaders;
    }
}
