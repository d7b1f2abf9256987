/*
 * performRequest loops until it returns a reply below 400 or throws. Each pass opens a fresh
 * connection with the retry policy's current timeout, copies headers, writes a POST body, reads
 * status and body, and builds a NetworkResponse. A socket timeout asks the policy whether to go
 * round again; any other I/O error ends the request.
 */
package com.rh.android.network_common.volley.toolbox;

import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.volley.Network;
import com.rh.android.network_common.volley.NetworkResponse;
import com.rh.android.network_common.volley.NoConnectionError;
import com.rh.android.network_common.volley.Request;
import com.rh.android.network_common.volley.ServerError;
import com.rh.android.network_common.volley.TimeoutError;
import com.rh.android.network_common.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Runs a request over HttpURLConnection. Request body and reply bytes pass through the request
 * when it is an IHttpInterceptor.
 */
public class BasicNetwork implements Network {
    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // The loop continues only through the SocketTimeoutException branch.
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // Read again on each pass, so the grown timeout takes effect after a retry.
                connection.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
                connection.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
                connection.setUseCaches(false);
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // Only POST writes a body: HttpURLConnection turns a GET with output into a POST.
                if (request.getMethod() == 1) {
                    connection.setRequestMethod("POST");
                    // getBody lets subclasses such as JsonObjectRequest supply their own content;
                    // the interceptor may replace it, even with null.
                    byte[] body = request.getBody();
                    if (request instanceof IHttpInterceptor) {
                        body = ((IHttpInterceptor) request).requestProcess(body);
                    }
                    // A null body leaves output off, so the POST goes out without content or
                    // Content-Type.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", request.getBodyContentType());
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and up are read from the error stream, which is null when there
                // is no body; an empty array stands in for it.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] data = in == null ? new byte[0] : in.readAllBytes();
                if (request instanceof IHttpInterceptor) {
                    // Error bodies pass the interceptor too, before the status check.
                    data = ((IHttpInterceptor) request).responseProcess(data);
                }
                // readHeaders also replaces the shared BaseManagment.responseHeader, even for
                // error replies.
                NetworkResponse response = new NetworkResponse(status, data, HttpHeaderParser.readHeaders(connection));
                if (status >= 400) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                // The request's own policy decides: retry either returns, and the loop goes round
                // with a longer timeout, or rethrows this TimeoutError.
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                // Any other I/O failure, including a malformed URL or a refused connection, fails
                // at once without retry.
                throw new NoConnectionError(e);
            } finally {
                // Runs on every pass, so each retry starts on a new connection.
                if (connection != null) connection.disconnect();
            }
        }
    }
}
