/*
 * send and download both go through start, which calls onStart on the caller's thread, runs
 * transfer on a shared pool and posts the result through the HttpHandler. transfer appends the
 * query, applies headers, an optional Range and an intercepted POST body, then returns the reply
 * as text or streams it into the file. copy moves bytes in chunks, posting onLoading for each, and
 * stops once the handler is cancelled.
 */
package com.rh.android.network_common.xutils;

import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.volley.toolbox.HttpHeaderParser;
import com.rh.android.network_common.xutils.exception.HttpException;
import com.rh.android.network_common.xutils.http.HttpHandler;
import com.rh.android.network_common.xutils.http.RequestParams;
import com.rh.android.network_common.xutils.http.ResponseInfo;
import com.rh.android.network_common.xutils.http.callback.RequestCallBack;
import com.rh.android.network_common.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

/**
 * HTTP over HttpURLConnection, off the main thread; callbacks come on the main thread, onStart
 * before send or download returns.
 */
public class HttpUtils {
    /**
     * Static, so every instance shares the same three threads and one waiting queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final int timeoutMs;
    private IHttpInterceptor interceptor;

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setInterceptor(IHttpInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The result is the reply's text.
     */
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return start(method, url, params, null, false, callBack);
    }

    /**
     * The reply is written to target, and the result is that File. With autoResume and a partial
     * file there, only the rest is asked for. autoRename is not supported: the file keeps its
     * name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        // Always a GET with empty parameters, so only the URL's own query is sent.
        return start(HttpMethod.GET, url, new RequestParams(), new File(target), autoResume, callBack);
    }

    private <T> HttpHandler<T> start(final HttpMethod method, final String url, final RequestParams params, final File target,
                                     final boolean autoResume, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>(callBack);
        // Captured once, so calling setInterceptor during a transfer does not switch interceptors
        // midway.
        final IHttpInterceptor interceptor = this.interceptor;
        callBack.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast is unchecked: send yields a String and download the File, and the
                    // caller's T must match.
                    final T result = (T) transfer(handler, callBack, method, url, params, interceptor, target, autoResume);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<>(result));
                        }
                    });
                } catch (final HttpException e) {
                    // Only HttpException reaches onFailure; transfer wraps every IOException and
                    // error status into it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
        // Returned before the transfer runs, so the caller can cancel it.
        return handler;
    }

    private Object transfer(HttpHandler<?> handler, RequestCallBack<?> callBack, HttpMethod method, String url, RequestParams params,
                            IHttpInterceptor interceptor, File target, boolean autoResume) throws HttpException {
        HttpURLConnection connection = null;
        try {
            String query = params.getQueryString();
            if (!query.isEmpty()) url += (url.contains("?") ? "&" : "?") + query;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Set before Range, so a Range header in the params is overwritten when resuming.
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // For send, target is null but autoResume is false, so target is never read.
            long offset = autoResume && target.exists() ? target.length() : 0;
            // A 1500-byte partial file asks for bytes=1500-, the rest of the resource.
            if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
            if (method == HttpMethod.POST) {
                connection.setRequestMethod("POST");
                HttpEntity entity = params.getEntity();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                if (entity != null) {
                    entity.writeTo(buffer);
                    // The entity's Content-Type is used only when the params did not already set
                    // one.
                    if (entity.getContentType() != null && connection.getRequestProperty("Content-Type") == null) {
                        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    }
                }
                // requestProcess must return non-null: the processed body's length fixes the
                // streaming size, so an interceptor may change the size.
                byte[] body = interceptor != null ? interceptor.requestProcess(buffer.toByteArray()) : buffer.toByteArray();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                // Upload progress runs from 0 to the body length with isUploading true.
                copy(handler, callBack, new ByteArrayInputStream(body), out, body.length, 0, true);
                out.close();
            }
            int status = connection.getResponseCode();
            // Read before the status check, so error replies also replace
            // BaseManagment.responseHeader.
            Map<String, String> headers = HttpHeaderParser.readHeaders(connection);
            // Error bodies are not read; the message gives only the status, such as "HTTP 404".
            if (status >= 400) throw new HttpException("HTTP " + status);
            if (target == null) {
                byte[] data = connection.getInputStream().readAllBytes();
                if (interceptor != null) data = interceptor.responseProcess(data);
                // Decoded with the Content-Type charset, UTF-8 when none is named; send reports no
                // download progress.
                return new String(data, HttpHeaderParser.parseCharset(headers));
            }
            // The server may ignore the Range: only a 206 reply is appended.
            if (status != 206) offset = 0;
            // For a 206 the length is the remaining part, so 1500 bytes on disk and 2500 sent give
            // a total of 4000 with progress starting at 1500; an unknown length is passed as -1.
            long length = connection.getContentLengthLong();
            // Appends only for a 206 reply to a Range request; otherwise the file is truncated and
            // written from the start.
            try (OutputStream out = new FileOutputStream(target, offset > 0)) {
                copy(handler, callBack, connection.getInputStream(), out, length < 0 ? -1 : offset + length, offset, false);
            }
            // A cancel that stopped copy early still returns the file as written so far, which a
            // later autoResume download continues from its size.
            return target;
        } catch (IOException e) {
            // Timeouts and malformed URLs land here too; nothing is retried.
            throw new HttpException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Copies in to out, reporting progress; stops when the transfer is cancelled.
     */
    private void copy(HttpHandler<?> handler, final RequestCallBack<?> callBack, InputStream in, OutputStream out,
                      final long total, long current, final boolean isUploading) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Cancellation is checked before each read, so after a cancel at most the chunk being read
        // is still written; the streams are not closed here.
        while (!handler.isCancelled() && (count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            current += count;
            // current keeps changing, so the runnable needs its own final copy.
            final long done = current;
            // One post per read: a 1 MB body makes at least 128 onLoading calls with 8 KB reads.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, done, isUploading);
                }
            });
        }
    }
}
