/*
 * Holds every setting for one HTTP request: the method (POST by default), the URL, headers, body
 * fields, callback, interceptor, how to parse the reply, and flags for the dialog and logging. The
 * Volley request classes below read these values once, in their constructors, so changes made
 * after a request is built do not reach it. Equality and hash code both come from the string made
 * of the tag followed by the URL, so two beans with the same tag and URL count as the same
 * request.
 */
package com.rh.android.network_common.bean;

import com.alibaba.fastjson.TypeReference;
import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.Interface.IHttpParseObject;
import com.rh.android.network_common.constant.NetworkConstant;

import java.util.HashMap;

public class HttpRequestBean<T> {
    /**
     * The response class can only be set here; it has no setter, and the no-argument constructor
     * leaves it null.
     */
    public HttpRequestBean(Class t) {
        this.responseClazz = t;
    }

    public HttpRequestBean() {
    }

    /**
     * This is 0 unless a subclass sets it; VolleyHttpBean sets it to NetworkConstant.VOLLEY_TYPE
     * (100).
     */
    protected int type;

    protected NetworkConstant.HttpMethod method = NetworkConstant.HttpMethod.POST;
    protected String url;
    public IHttpCallBack callBack;
    /**
     * The map starts out empty, but a setter can replace it with null; the request classes skip
     * headers when it is null.
     */
    protected HashMap<String, String> headerMap = new HashMap<>();

    protected int requstType;
    /**
     * DefaultJsonRequest turns these fields into a JSON object, while DefaultRequest sends them as
     * form parameters, and only for POST.
     */
    protected HashMap<String, String> bodyMap = new HashMap<>();
    protected Object tag;
    protected IHttpInterceptor httpInterceptor;
    protected Class responseClazz;

    protected boolean isShowDialog = true;

    protected String charset = "utf-8";

    protected TypeReference typeReference;

    protected IHttpParseObject parseObject;

    /**
     * The value is in milliseconds (30 * 1000 = 30000) and is passed as the timeout of the Volley
     * DefaultRetryPolicy.
     */
    protected int connectTime=30*1000;

    protected Object jsonObject;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NetworkConstant.HttpMethod getMethod() {
        return method;
    }

    public void setMethod(NetworkConstant.HttpMethod method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IHttpCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IHttpCallBack callBack) {
        this.callBack = callBack;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public int getRequstType() {
        return requstType;
    }

    public void setRequstType(int requstType) {
        this.requstType = requstType;
    }

    public HashMap<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(HashMap<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public IHttpInterceptor getHttpInterceptor() {
        return httpInterceptor;
    }

    public void setHttpInterceptor(IHttpInterceptor httpInterceptor) {
        this.httpInterceptor = httpInterceptor;
    }

    public Class getResponseClazz() {
        return responseClazz;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * When no reference has been set, a new TypeReference<String> is made on every call and is not
     * stored, so the field stays null.
     */
    public TypeReference getTypeReference() {
        if (typeReference == null) {
            return new TypeReference<String>() {
            };
        }
        return typeReference;
    }

    public void setTypeReference(TypeReference typeReference) {
        this.typeReference = typeReference;
    }

    public Object getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(Object jsonObject) {
        this.jsonObject = jsonObject;
    }

    public IHttpParseObject getParseObject() {
        return parseObject;
    }

    public void setParseObject(IHttpParseObject parseObject) {
        this.parseObject = parseObject;
    }


    public int getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }

    /**
     * When this is false, DefaultJsonRequest skips logging the JSON input in its constructor that
     * takes a body.
     */
    protected boolean isShowLog=true;

    public boolean isShowLog() {
        return isShowLog;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    @Override
    public int hashCode() {
        // String concatenation turns a null into the text "null". With tag "list" and URL "/items"
        // the key is "list/items"; with both null it is "nullnull".
        String parm = this.getTag() + this.getUrl();
        return parm.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HttpRequestBean)) {
            return false;
        }
        // This builds the same key as hashCode, so equal beans always have equal hash codes.
        String p1 = this.getTag() + this.getUrl();
        String p2 = ((HttpRequestBean) obj).getTag() + ((HttpRequestBean) obj).getUrl();
        return p1.equals(p2);
    }
}
