/*
 * Wraps a Volley JSON object request around the settings in an HttpRequestBean. The two
 * constructors differ only in where the body comes from: the first builds it from the bean's body
 * map, and the second takes a JSON object given by the caller and can log it. Both copy over the
 * interceptor, callback, headers and tag, turn off caching, and set a retry policy. The
 * interceptor hooks return the data unchanged when no interceptor was set.
 */
package com.rh.android.network_common.volley;

import android.util.Log;

import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.Management.VolleyManagement;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DefaultJsonRequest<T> extends JsonObjectRequest implements IHttpInterceptor, IHttpCallBack {

    private IHttpInterceptor interceptor;
    private IHttpCallBack callBack;

    public DefaultJsonRequest(HttpRequestBean<T> http, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Each body-map entry becomes a string property of the JSON sent.
        super(VolleyManagement.getMethod(http.getMethod()), http.getUrl(), new JSONObject(http.getBodyMap()), listener, errorListener);
        if (http.getHttpInterceptor() != null) {
            this.interceptor = http.getHttpInterceptor();
        }
        this.callBack = http.getCallBack();
        this.setShouldCache(false);
        if (http.getHeaderMap() != null) {
            this.setHeaders(http.getHeaderMap());
        }
        this.setTag(http.getTag());
        // The timeout comes from getConnectTime (30000 ms by default); the policy allows one retry
        // with a backoff multiplier of 1.0, so the timeout does not grow on the retry.
        setRetryPolicy(new DefaultRetryPolicy(http.getConnectTime(), 1, 1.0F));
    }


    public DefaultJsonRequest(HttpRequestBean<T> http, Response.Listener<JSONObject> listener, JSONObject jsonRequest, Response.ErrorListener errorListener) {
        super(VolleyManagement.getMethod(http.getMethod()), http.getUrl(), jsonRequest, listener, errorListener);

        if (http.isShowLog()) {
            // The input is logged at error level under BaseManagment.TAG whenever showLog is true.
            Log.e(BaseManagment.TAG, "input===" + jsonRequest.toString());
        }
        if (http.getHttpInterceptor() != null) {
            this.interceptor = http.getHttpInterceptor();
        }
        this.callBack = http.getCallBack();
        this.setShouldCache(false);
        if (http.getHeaderMap() != null) {
            this.setHeaders(http.getHeaderMap());
        }
        this.setTag(http.getTag());
        setRetryPolicy(new DefaultRetryPolicy(http.getConnectTime(), 1, 1.0F));
    }

    @Override
    public byte[] responseProcess(byte[] data) {
        if (interceptor != null) {
            data=interceptor.responseProcess(data);
        }
        return data;
    }

    @Override
    public byte[] requestProcess(byte[] data) {
        if (interceptor != null) {
            data=interceptor.requestProcess(data);
        }
        return data;
    }

    @Override
    public void onStartCallBack(String identifier) {
        // This forwards to the callback taken from the bean at construction time.
        callBack.onStartCallBack(identifier);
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
