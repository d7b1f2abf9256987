/*
 * Static entry point that sends HTTP, JSON, image, file and socket requests, tracks which beans
 * are in flight, and manages one loading dialog shared by all of them. A send method skips a bean
 * already in requestSet and may show the dialog. Except in loadImage, it then wraps the caller's
 * callback in BaseRequestCallBack and hands the bean to a backend chosen by its type, or to
 * SocketManager for sockets. The wrapper adds the bean to requestSet on start and removes it on
 * success, failure or cancel. It dismisses the dialog once no remaining bean wants it, and on
 * success converts the raw response before passing it on.
 */
package com.rh.android.network_common.Management;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.Interface.IHttpManagment;
import com.rh.android.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.SocketRequestBean;
import com.rh.android.network_common.bean.UploadAndDownloadFile;
import com.rh.android.network_common.constant.NetworkConstant;
import com.rh.android.network_common.util.MyJSONUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class BaseManagment {
    public static String TAG = "BaseManagment";
    /**
     * Beans whose request has started and not yet ended, shared by every call in the process.
     * Entries are added by BaseRequestCallBack.onStartCallBack and removed on success, failure or
     * cancel. Membership depends on the beans' equals and hashCode. It is what makes a repeated
     * send of the same bean return early, and what keeps the shared dialog open while other
     * requests need it.
     */
    private static HashSet<HttpRequestBean> requestSet = new HashSet<>();
    public static HashMap<String, String> responseHeader = new HashMap<>();

    /**
     * 功能描述：
     * 开启网络请求
     * @param requestBean 请求参数
     * @param context 当前上下文
     * @param <T> 返回Object 泛型
     */
    public static <T> void perHttpRequest(HttpRequestBean<T> requestBean , Context context){
        // A bean already in flight is dropped: no dialog and no callback, so the caller hears
        // nothing about this second call.
        if(requestSet.contains(requestBean)){
            Log.i(TAG,requestBean.getTag()+"======");
            return;
        }

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(requestBean.isShowDialog() && context instanceof Activity)
                NetworkConstant.getDialog().showDialog((Activity)context);


        IHttpManagment<T> httpRequest = null;
        // The caller's callback is read before the bean's field is replaced, so the wrapper
        // forwards to it while the backend, which reaches callbacks through the bean, sees only
        // the wrapper.
        IHttpCallBack iHttpCallBack = requestBean.getCallBack();
        /**构建  声明周期 管理类 */
        requestBean.callBack = new BaseRequestCallBack<T>(context,iHttpCallBack,requestBean);

        // Only VOLLEY_TYPE and XUTILS_TYPE choose a backend, and a new backend object is built on
        // every call; any other type leaves httpRequest null.
        int requestType = requestBean.getType();
        switch (requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context,requestBean.getConnectTime());
                break;
        }


        // With no backend, the failure goes through the wrapper, so the dialog shown above is
        // dismissed when no other bean in requestSet wants it. The identifier here is the URL
        // alone, not the URL plus tag the Volley backend uses.
        if(httpRequest != null){
            httpRequest.httpPerformRequest(requestBean);
        }else
            requestBean.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef",requestBean.getUrl());

    }



    /**
     * Same flow as perHttpRequest, except the backend sends the body as JSON through
     * httpPerformRequestJson, and an in-flight duplicate is dropped without logging.
     */
    public static <T> void perHttpJsonRequest(HttpRequestBean<T> requestBean ,Context context){
        if(requestSet.contains(requestBean)){
            return;
        }

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(requestBean.isShowDialog() && context instanceof Activity)
            NetworkConstant.getDialog().showDialog((Activity)context);


        IHttpManagment<T> httpRequest = null;
        IHttpCallBack iHttpCallBack = requestBean.getCallBack();
        /**构建  声明周期 管理类 */
        requestBean.callBack = new BaseRequestCallBack<T>(context,iHttpCallBack,requestBean);

        int requestType = requestBean.getType();
        switch (requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context,requestBean.getConnectTime());
                break;
        }


        if(httpRequest != null){
            httpRequest.httpPerformRequestJson(requestBean);
        }else
            requestBean.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef",requestBean.getUrl());

    }

    /**
     * Same flow for a request whose success value is an image; the wrapper passes a Bitmap
     * response on without parsing it.
     */
    public static <T> void perBitmapRequest(ImageRequestBean requestBean ,Context context){
        //已在请求中则不重复发送
        if(requestSet.contains(requestBean))
            return;

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(requestBean.isShowDialog() && context instanceof Activity)
            NetworkConstant.getDialog().showDialog((Activity)context);

        IHttpManagment<T> httpRequest = null;
        IHttpCallBack iHttpCallBack = requestBean.getCallBack();
        /**构建  声明周期 管理类 */
        requestBean.callBack = new BaseRequestCallBack<T>(context,iHttpCallBack,requestBean);
        int requestType = requestBean.getType();
        switch(requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context,requestBean.getConnectTime());
                break;
        }

        if(httpRequest != null){
            httpRequest.httpPerformRequestBitmap(requestBean);
        }else
            requestBean.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef",requestBean.getUrl());
    }

    /**
     * No callback wrapper is installed here, so this request never goes through requestSet or the
     * wrapper's dialog handling; the backend loads the image straight into the bean's ImageView.
     */
    public static <T> void loadImage(ImageRequestBean requestBean ,Context context){
        //已在请求中则不重复发送
        if(requestSet.contains(requestBean))
            return;

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(requestBean.isShowDialog() && context instanceof Activity)
            NetworkConstant.getDialog().showDialog((Activity)context);

        IHttpManagment<T> httpRequest = null;
        int requestType = requestBean.getType();
        switch(requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context,requestBean.getConnectTime());
                break;
        }
        httpRequest.httpPerformRequestImageView(requestBean);
    }


    /**
     * The bean's upload/download callback is the one wrapped, so progress reaches the caller
     * through the wrapper's onLoading.
     */
    public static <T> void uploadFile(UploadAndDownloadFile fileBean, Context context){

        if(requestSet.contains(fileBean))
            return;

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(fileBean.isShowDialog() && context instanceof Activity)
            NetworkConstant.getDialog().showDialog((Activity)context);

        IHttpManagment<T> httpRequest = null;
        IHttpUploadAndDownloadCallBack iHttpCallBack = fileBean.getUploadAndDownloadCallBack();
        /**构建  声明周期 管理类 */
        fileBean.setCallBack(new BaseRequestCallBack<T>(context,iHttpCallBack,fileBean));
        int requestType = fileBean.getType();
        switch (requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context,fileBean.getConnectTime());
                break;
        }
        // The backend is kept on the bean so cancelUpLoadOrDownLoadFile can reach the same object
        // later; it is stored even when the type matched no case and it is null.
        fileBean.setManagmentFile(httpRequest);

        if(httpRequest != null){
            httpRequest.httpUploadFile(fileBean);
        }else
            fileBean.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef",fileBean.getUrl());


    }

    /**
     * Mirror of uploadFile that calls httpDownloadFile; here the bean is typed with File rather
     * than String.
     */
    public static <T> void downloadFile(UploadAndDownloadFile fileBean, Context context) {
        if (requestSet.contains(fileBean))
            return;

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if (fileBean.isShowDialog() && context instanceof Activity)
            NetworkConstant.getDialog().showDialog((Activity) context);

        IHttpManagment<T> httpRequest = null;
        IHttpUploadAndDownloadCallBack iHttpCallBack  = fileBean.getUploadAndDownloadCallBack();
        /**构建  声明周期 管理类 */
        fileBean.setCallBack(new BaseRequestCallBack<T>(context, iHttpCallBack, fileBean));
        int requestType = fileBean.getType();
        switch (requestType) {
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
            case NetworkConstant.XUTILS_TYPE:
                httpRequest = new XutilsManagement<>(context, fileBean.getConnectTime());
                break;
        }
        fileBean.setManagmentFile(httpRequest);

        if (httpRequest != null) {
            httpRequest.httpDownloadFile(fileBean);
        } else
            fileBean.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef", fileBean.getUrl());

    }

    /**取消文件上传下载*/
    public static void cancelUpLoadOrDownLoadFile(UploadAndDownloadFile fileBean){
        // Only a bean that has reached the wrapper's onStartCallBack can be cancelled. The backend
        // stored by uploadFile or downloadFile is cast to XutilsManagement and told to cancel.
        if(!requestSet.contains(fileBean)) return;

        ((XutilsManagement)fileBean.getManagmentFile()).cancelFile();
    }

    /**
     * 发送Socket数据
     * @param socketBean 数据参数
     * @param context 上下文
     * @param <T> 数据类型
     */
    public static <T> void perSocketRequest(SocketRequestBean<T> socketBean,Context context){
        //已在请求中则不重复发送
        if(requestSet.contains(socketBean))
            return;

        //1.加载的等待对话框显示,加载框只能在主线程显示
        if(socketBean.isShowDialog())
            NetworkConstant.getDialog().showDialog((Activity) context);

        // setCallBack has to run before sendSocket, because SocketAsyncTask copies the bean's
        // callback in its constructor; it thus picks up this wrapper, whose onStartCallBack puts
        // the bean into requestSet.
        IHttpCallBack iSocketTaskListener = socketBean.getCallBack();
        /**构建  声明周期 管理类 */
        socketBean.setCallBack(new BaseRequestCallBack<T>(context,iSocketTaskListener,socketBean));
        SocketManager.sendSocket(context, socketBean);
    }

    public static <T> void cancelRequest(HttpRequestBean<T> http, Context context){
        // A bean not in requestSet is ignored. Only VOLLEY_TYPE has a cancel path here; any other
        // type reports failure through the bean's callback with its URL as identifier.
        if(!requestSet.contains(http)) return;
        int requestType = http.getType();
        IHttpManagment<T> httpRequest = null;
        switch(requestType){
            case NetworkConstant.VOLLEY_TYPE:
                httpRequest = new VolleyManagement<>(context);
                break;
        }
        if(httpRequest != null){
            httpRequest.httpCancelRequest(http);
        }else
            http.getCallBack().onFailureCallBack("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef",http.getUrl());
    }

    /**
     * 请求回调管理类
     * 功能描述：
     * 调整（成功，失败，开启，取消）将取出文件显示加载框函数  加强
     * 代理模式
     */
    static class BaseRequestCallBack<T> implements IHttpUploadAndDownloadCallBack{
        /**上下文*/
        private Context context;
        /**回调*/
        private IHttpCallBack callBack;
        /**参数*/
        private HttpRequestBean<T> requestBean;

        /**
         * Wraps the caller's callback for one bean. The context only matters for dismissing the
         * shared dialog, which happens only when it is an Activity.
         */
        public BaseRequestCallBack(Context context, IHttpCallBack callBack, HttpRequestBean<T> requestBean) {
            this.context = context;
            // A bean sent again still holds the wrapper of its last request: wrap the caller's own.
            this.callBack = callBack instanceof BaseRequestCallBack ? ((BaseRequestCallBack) callBack).callBack : callBack;
            this.requestBean = requestBean;
        }

        /**
         * Start is the only point where the bean joins requestSet, so BaseManagment's duplicate
         * checks apply from here until the request ends.
         */
        @Override
        public void onStartCallBack(String identifier) {
            //添加进去请求集合
            requestSet.add(requestBean);
            if(callBack != null)
                callBack.onStartCallBack(identifier);
        }

        @Override
        public void onCancelCallBack(String identifier) {
            //从请求集合 中移除
            if (requestSet.contains(requestBean))
                requestSet.remove(requestBean);
            //若请求集合有要显示的请求就不关闭等待框
            if (requestSet.contains(requestBean))
                requestSet.remove(requestBean);
            // The dialog is shared, so it closes only when no bean left in requestSet asks for it.
            // Example: A and B both show the dialog; when A ends, B is still in the set and the
            // dialog stays; when B ends, no such bean remains and it is dismissed.
            boolean isShow = false;
            for (HttpRequestBean<T> bean : requestSet) {
                if (bean.isShowDialog()) {
                    //如果请求集合中还有要显示等待加载框的参数, 就不关闭等待加载框
                    isShow = true;
                    break;
                }
            }
            if (!isShow && context instanceof Activity)
                NetworkConstant.getDialog().dismissDialog((Activity) context);

            if (callBack != null)
                callBack.onCancelCallBack(identifier);
        }

        /**
         * The method's own <T> hides the class's T, so response and t take the caller's argument
         * type and every cast below is unchecked.
         */
        @Override
        public <T> void onSuccessCallBack(final T response, String identifier) {
            if(requestBean.isShowLog())
                Log.e(TAG, "output===" + response.toString());
            // The bean leaves requestSet and the dialog is handled as in onCancelCallBack before
            // the response is converted, so this also happens when conversion fails.
            if (requestSet.contains(requestBean))
                requestSet.remove(requestBean);
            boolean isShow = false;
            for (HttpRequestBean<T> bean : requestSet) {
                if(bean.isShowDialog()){
                    isShow = true;
                    break;
                }
            }
            if (!isShow &&context instanceof Activity)
                NetworkConstant.getDialog().dismissDialog((Activity) context);

            if (callBack != null ) {
                // When the expected class is File, the response is handed on as it is, with no
                // parsing and no null check.
                if(requestBean.getResponseClazz()!=null && requestBean.getResponseClazz().equals(File.class)){
                    callBack.onSuccessCallBack(response, identifier);
                    return;
                }
                T t = null;
                // Conversion order: the bean's own parser wins. Otherwise String or JSONObject
                // text is parsed into responseClazz by MyJSONUtil, and a Bitmap is passed through.
                // Any other response is parsed from its toString only when responseClazz is set.
                if (requestBean.getParseObject() != null) {
                    t = (T) requestBean.getParseObject().parseObject(response.toString());
                }else{
                    // A parsing exception is only printed, so it ends as a null t and takes the
                    // failure branch below.
                    try {
                        if(response instanceof String || response instanceof JSONObject){
                            t = (T) MyJSONUtil.parseObject(response.toString(), requestBean.getResponseClazz());
                        }else if(response instanceof Bitmap){
                            t = (T)response;
                        }else if(requestBean.getResponseClazz() != null){
                            t = (T) MyJSONUtil.parseObject(response.toString(), requestBean.getResponseClazz());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null result, whether from a parser returning null, a swallowed exception or an
                // unmatched response type, becomes a failure with a fixed message. Its identifier
                // is URL plus tag, not the identifier passed in.
                if(t!=null)
                callBack.onSuccessCallBack(t, identifier);
                else//返回时有可能回调解析数据的地方为空
                    callBack.onFailureCallBack("\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\u540e\u91cd\u8bd5", requestBean.getUrl()+requestBean.getTag());
            }
        }

        @Override
        public void onFailureCallBack(String failureMsg, String identifier) {
            if (requestSet.contains(requestBean))
                requestSet.remove(requestBean);
            //若请求集合有要显示的请求就不关闭等待框
            if (requestSet.contains(requestBean))
                requestSet.remove(requestBean);
            // Same removal and dialog rule as onCancelCallBack; the caller's callback gets the
            // original message and identifier unchanged.
            boolean isShow = false;
            for (HttpRequestBean<T> bean : requestSet) {
                if (bean.isShowDialog()) {
                    //如果请求集合中还有要显示等待加载框的参数, 就不关闭等待加载框
                    isShow = true;
                    break;
                }
            }
            if (!isShow && context instanceof  Activity)
                NetworkConstant.getDialog().dismissDialog((Activity) context);

            if (callBack != null)
                callBack.onFailureCallBack(failureMsg, identifier);

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress is forwarded only when the caller's callback is an upload/download
            // callback; a plain IHttpCallBack never sees it.
            if (callBack != null && callBack instanceof IHttpUploadAndDownloadCallBack)
                ((IHttpUploadAndDownloadCallBack) callBack).onLoading(total, current, isUploading);
        }
    }
}
