/*
 * Only holds the HttpMethod enum, which names the two request verbs, GET and POST.
 */
package com.rh.android.network_common.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {GET, POST}
}
