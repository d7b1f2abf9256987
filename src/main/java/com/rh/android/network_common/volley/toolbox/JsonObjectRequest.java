/*
 * A queue request whose body is the JSON object's text. The reply is decoded with the charset
 * named in its headers and parsed on the worker thread, and the parsed object goes to the listener
 * on the delivery thread.
 */
package com.rh.android.network_common.volley.toolbox;

import com.rh.android.network_common.volley.NetworkResponse;
import com.rh.android.network_common.volley.Request;
import com.rh.android.network_common.volley.Response;
import com.rh.android.network_common.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends jsonRequest as an application/json body and parses the reply into a JSONObject.
 */
public class JsonObjectRequest extends Request<JSONObject> {
    private final JSONObject jsonRequest;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.jsonRequest = jsonRequest;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Sent only for method 1 (POST); a null jsonRequest means no body and, with BasicNetwork,
        // no Content-Type either.
        return jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A charset name Java does not know becomes an error response instead of a parsed
            // object.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Text that is not a JSON object, such as an array or an empty body, makes JSONObject
            // throw and is reported as a VolleyError.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
