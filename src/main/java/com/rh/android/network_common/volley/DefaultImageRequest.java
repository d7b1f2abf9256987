/*
 * Wraps an ImageRequestBean as a queue request. The constructor copies URL, headers, tag and
 * connect time onto the request, and BasicNetwork passes the bytes through the interceptor methods
 * here. parseNetworkResponse decodes them on a worker thread before the delivery hands the Bitmap
 * to the listener. decodeBitmap is static so BitmapUtils can use the same scaling.
 */
package com.rh.android.network_common.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.Management.VolleyManagement;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.constant.NetworkConstant;
import com.rh.android.network_common.volley.toolbox.HttpHeaderParser;

/**
 * A GET whose reply is decoded into a Bitmap with the bean's decodeConfig, scaled down to its
 * maxWidth/maxHeight when those are set. Tag, headers, interceptor and callback come from the
 * bean, as in DefaultRequest.
 */
public class DefaultImageRequest extends Request<Bitmap> implements IHttpInterceptor, IHttpCallBack {
    private final ImageRequestBean http;
    private final Response.Listener<Bitmap> listener;

    public DefaultImageRequest(ImageRequestBean http, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Always a GET, whatever the bean holds; VolleyManagement.getMethod gives the number that
        // BasicNetwork compares, so no body is ever written.
        super(VolleyManagement.getMethod(NetworkConstant.HttpMethod.GET), http.getUrl(), errorListener);
        this.http = http;
        this.listener = listener;
        this.setShouldCache(false);
        // Headers are replaced only when the bean has some, so otherwise the request keeps its own
        // empty map rather than null, which BasicNetwork iterates.
        if (http.getHeaderMap() != null) {
            this.setHeaders(http.getHeaderMap());
        }
        this.setTag(http.getTag());
        // The bean's connect time becomes the first timeout; with one retry and multiplier 1.0, a
        // 5000 ms timeout is tried once more at 10000 ms before the TimeoutError is passed on.
        setRetryPolicy(new DefaultRetryPolicy(http.getConnectTime(), 1, 1.0F));
    }

    /**
     * Decodes data with config; a bitmap larger than maxWidth or maxHeight (0: no limit) is
     * scaled down to fit, keeping its aspect. Null when data is no image.
     */
    public static Bitmap decodeBitmap(byte[] data, Bitmap.Config config, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray gives null for bytes that are no image, and the caller turns that into
        // an error.
        if (bitmap == null) return null;
        float scale = 1;
        // Width is checked first, then height against the already scaled height, so the smaller
        // ratio wins: 2000x1000 with limits 1000x400 gives 0.5 from width, the scaled height 500
        // still exceeds 400, so the scale becomes 0.4 and the result is 800x400.
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) scale = (float) maxWidth / bitmap.getWidth();
        if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) scale = (float) maxHeight / bitmap.getHeight();
        // An unchanged scale returns the decoded bitmap as it is, without scaling.
        if (scale == 1) return bitmap;
        // Each side is kept at 1 pixel or more, because a very thin image could round to 0, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Runs on the queue's worker thread, so decoding stays off the main thread; the bytes have
        // already passed responseProcess in BasicNetwork.
        Bitmap bitmap = decodeBitmap(response.data, http.getDecodeConfig(), http.getMaxWidth(), http.getMaxHeight());
        if (bitmap == null) {
            // Undecodable bytes reach the error listener, not the success listener.
            return Response.error(new VolleyError("not an image"));
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] responseProcess(byte[] data) {
        // With no interceptor in the bean the bytes pass unchanged; BasicNetwork calls this on
        // every reply body, and calls requestProcess only for a POST, which this request never is.
        return http.getHttpInterceptor() != null ? http.getHttpInterceptor().responseProcess(data) : data;
    }

    @Override
    public byte[] requestProcess(byte[] data) {
        return http.getHttpInterceptor() != null ? http.getHttpInterceptor().requestProcess(data) : data;
    }

    @Override
    public void onStartCallBack(String identifier) {
        // RequestQueue.add calls this with url plus tag as the identifier; it is forwarded only
        // when the bean has a callback.
        if (http.getCallBack() != null) {
            http.getCallBack().onStartCallBack(identifier);
        }
    }

    @Override
    public void onCancelCallBack(String identifier) {

    }

    @Override
    public <T> void onSuccessCallBack(T response, String identifier) {

    }

    @Override
    public void onFailureCallBack(String errorMsg, String identifier) {

    }
}
