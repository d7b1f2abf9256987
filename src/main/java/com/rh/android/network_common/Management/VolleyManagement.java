/*
 * Volley-backed request sender. Each instance owns a new request queue and acts as both success
 * and error listener for what it queues. A perform method records the bean in httpBean, builds a
 * request from it and queues it. onResponse and onErrorResponse then report through that bean's
 * callback, using URL plus tag as identifier. GET requests first get their body map spliced into
 * the URL, and image views are filled by an ImageLoader instead of the callback.
 */
package com.rh.android.network_common.Management;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.rh.android.network_common.Interface.IHttpManagment;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.UploadAndDownloadFile;
import com.rh.android.network_common.constant.NetworkConstant;
import com.rh.android.network_common.volley.DefaultImageRequest;
import com.rh.android.network_common.volley.DefaultJsonRequest;
import com.rh.android.network_common.volley.DefaultRequest;
import com.rh.android.network_common.volley.RequestQueue;
import com.rh.android.network_common.volley.Response;
import com.rh.android.network_common.volley.VolleyError;
import com.rh.android.network_common.volley.toolbox.ImageLoader;
import com.rh.android.network_common.volley.toolbox.Volley;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：
 * 基于 Volley 的网络请求实现
 *
 * @param <T> 请求参数的返回的结果 Bean
 */
public class VolleyManagement<T> implements IHttpManagment<T>, Response.Listener, Response.ErrorListener {


    /**
     * 请求队列
     */
    private RequestQueue requestQueue;

    /**
     * 参数bean
     */
    private HttpRequestBean<T> httpBean;
    private Context context;

    /**
     * BaseManagment builds a new instance, and so a new RequestQueue, for every request.
     */
    public VolleyManagement(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void httpPerformRequestJson(HttpRequestBean<T> http) {
        // The URL is spliced before the bean is recorded, so identifiers later built from getUrl
        // include the query string.
        if (http.getMethod() == NetworkConstant.HttpMethod.GET) {
            spliceUrl(http);
        }
        httpBean = http;
        // The body comes from the bean's object when set, serialized with Gson and reparsed as a
        // JSONObject, else from the body map. If reparsing fails, the body stays an empty object.
        // For GET, the map ends up both in the URL and in the body.
        JSONObject json = new JSONObject();
        Gson gson = new Gson();
        if (http.getJsonObject() != null) {
            String json_string = gson.toJson(http.getJsonObject());
            try {
                json = new JSONObject(json_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            json = new JSONObject(http.getBodyMap());
        }
        // This manager serves as both the success listener and the error listener of the request.
        DefaultJsonRequest<T> jsonRequest = new DefaultJsonRequest<T>(http, this, json, this);
        requestQueue.add(jsonRequest);
    }

    @Override
    public void httpPerformRequest(HttpRequestBean<T> http) {
        if (http.getMethod() == NetworkConstant.HttpMethod.GET) {
            spliceUrl(http);
        }
        httpBean = http;
        DefaultRequest<T> jRequest = new DefaultRequest<>(http, this, this);
        requestQueue.add(jRequest);
    }

    @Override
    public void httpPerformRequestBitmap(ImageRequestBean http) {
        // No splicing here: the image URL is used as given.
        httpBean = http;
        DefaultImageRequest imageRequest = new DefaultImageRequest(http, this, this);
        requestQueue.add(imageRequest);

    }

    @Override
    public void httpPerformRequestImageView(ImageRequestBean http) {
        httpBean = http;
        // Holds up to 20 bitmaps, since LruCache counts entries when sizeOf is not overridden; it
        // is built per call and serves only this loader.
        LruCache<String,Bitmap> lruCache = new LruCache<String,Bitmap> (20);
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String key, Bitmap value) {
                lruCache.put(key,value);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return lruCache.get(key);
            }
        };
        ImageLoader loader = new ImageLoader(requestQueue, imageCache);
        // The listener shows the default image while loading and the error image on failure;
        // nothing reaches the bean's callback.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(http.getImageView(), http.getDefaultImageID(), http.getErrorImageID());
        loader.get(http.getUrl(), listener);

    }

    @Override
    public void httpUploadFile(UploadAndDownloadFile<String> fileBean) {

    }

    @Override
    public void httpDownloadFile(UploadAndDownloadFile<File> fileBean) {

    }

    /**
     * 功能描述：返回成功的数据 回调
     *
     * @param response Volley回调的接口
     */
    @Override
    public void onResponse(Object response) {
        // httpBean holds the bean from the last perform call on this instance, so each instance
        // answers for one request at a time.
        httpBean.getCallBack().onSuccessCallBack(response, httpBean.getUrl() + httpBean.getTag());
    }

    /**
     * 功能描述：
     * 请求出现错误 后回调
     *
     * @param error 设置错误信息的Bean
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // error.toString() becomes the failure message passed to the bean's callback.
        httpBean.getCallBack().onFailureCallBack(error.toString(), httpBean.getUrl() + httpBean.getTag());
    }

    /**
     * 功能描述：
     * 取消请求
     *
     * @param http 请求取消请求的参数Bean
     */
    @Override
    public void httpCancelRequest(HttpRequestBean<T> http) {
        //取消请求
        requestQueue.cancelAll(http.getTag());
        //回调取消请求的函数
        http.getCallBack().onCancelCallBack(http.getUrl() + http.getTag());
    }

    /**
     * 功能描述：
     * 获取 Http 请求方法
     *
     * @param method 输入 Http 的枚举类型
     * @return 返回 Volley中的整型类型
     */
    public static int getMethod(NetworkConstant.HttpMethod method) {
        // POST's value 1 is the starting value, so every method other than GET maps to 1; GET
        // gives 0.
        int httpMethod = 1;
        switch (method) {
            case GET:
                httpMethod = 0;
                break;
            case POST:
                httpMethod = 1;
                break;
        }
        return httpMethod;
    }

    /**
     * 功能描述：
     * Volley中组合Url
     *
     * @param http 请求的参数的Bean
     */
    public void spliceUrl(HttpRequestBean<T> http) {
        // Example: url /p with map {a=1, b=2} becomes /p?a=1&b=2, in map iteration order, and
        // /p?x=0 becomes /p?x=0&a=1&b=2. Keys and values are URL-encoded as UTF-8. A null or empty
        // map leaves a trailing '?'. The bean's URL is changed in place.
        String url = http.getUrl();
        if (!http.getUrl().contains("?"))
            url += "?";
        else if (!url.endsWith("?") && !url.endsWith("&"))
            url += "&";
        if (http.getBodyMap() != null)
            for (Map.Entry<String, String> entry : http.getBodyMap().entrySet()) {
                url += URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8) + "&";
            }

        //去除最后一个&
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        http.setUrl(url);

    }
}
