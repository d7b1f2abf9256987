/*
 * An immutable holder that BasicNetwork builds after reading a reply; data has already passed the
 * interceptor, and headers come from HttpHeaderParser.readHeaders.
 */
package com.rh.android.network_common.volley;

import java.util.Map;

/**
 * The raw reply of one request: status, body and headers.
 */
public class NetworkResponse {
    public final int statusCode;

    public final byte[] data;

    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
