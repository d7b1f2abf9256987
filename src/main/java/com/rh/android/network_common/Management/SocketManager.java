/*
 * Sends a socket request off the main thread with an AsyncTask and reports the outcome through the
 * bean's callback. sendSocket starts a task that calls onStartCallBack before it runs, and sends
 * the bean through the SocketClient singleton in the background. It then calls success with a
 * non-empty reply, or failure with the client's error message. The bean's tag, as a string, is the
 * identifier in every callback.
 */
package com.rh.android.network_common.Management;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rh.android.network_common.Interface.IHttpCallBack;
import com.rh.android.network_common.bean.SocketRequestBean;
import com.rh.android.network_common.socket.SocketClient;

/**
 * Socket管理类,管理发送Socket请求的监听,Task,Socket监听器
 */
public class SocketManager {
    private static Gson gson = new Gson();

    /**发送数据包*/
    private static <T> String SendSocketMessage(SocketRequestBean<T> socketBean, IHttpCallBack iSocketTaskListener){
        // Runs on the background thread from doInBackground; the string returned becomes
        // onPostExecute's result.
        return SocketClient.GetInstances().SendMessage(socketBean);
    }

    /**
     * 功能描述：发送Socket数据包
     * @param context 上下文
     * @param request 请求数据参数
     * @param <T> 泛型
     */
    public static <T> void sendSocket(final Context context, SocketRequestBean<T> request)
    {
        SocketAsyncTask<T> socketAsyncTask = new SocketAsyncTask<>(context, request);
        socketAsyncTask.execute(0);
    }

    static class SocketAsyncTask<T> extends AsyncTask<Integer, String, String> {

        Context context;
        IHttpCallBack iSocketTaskListener;
        SocketRequestBean<T> socketBean;
        public SocketAsyncTask(Context context, SocketRequestBean<T> socketBean) {
            this.context = context;
            // The callback is read once here, so the bean must already hold the wrapper installed
            // by BaseManagment.perSocketRequest.
            this.iSocketTaskListener = socketBean.getCallBack();
            this.socketBean = socketBean;
        }


        //执行数据包之前执行
        protected void onPreExecute()
        {
            iSocketTaskListener.onStartCallBack(socketBean.getTag().toString());
        }

        //数据包执行完后执行，可以刷新主页面的东西
        protected void onPostExecute(String result)
        {
            // A null reply and an empty reply both count as failure.
            if (result != null && !"".equals(result))
            {
                iSocketTaskListener.onSuccessCallBack(result, socketBean.getTag().toString());
            }
            else
            {
                iSocketTaskListener.onFailureCallBack(SocketClient.GetInstances().getErrorMessage(),socketBean.getTag().toString());

            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return SendSocketMessage(socketBean,iSocketTaskListener);
        }
    }
}
