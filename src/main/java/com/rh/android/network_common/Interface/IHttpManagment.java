/*
 * Backend contract for sending requests: plain and JSON HTTP calls, image loads into a Bitmap or
 * an ImageView, cancellation, and file upload and download. BaseManagment builds a new
 * implementation for each call and invokes one of these methods on it.
 */
package com.rh.android.network_common.Interface;

import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.UploadAndDownloadFile;

import java.io.File;

public interface IHttpManagment<T> {


  void httpPerformRequest(HttpRequestBean<T> http);
   void httpPerformRequestJson(HttpRequestBean<T> http);
    void httpPerformRequestBitmap(ImageRequestBean http);
    void httpPerformRequestImageView(ImageRequestBean http);
    void httpCancelRequest(HttpRequestBean<T> http);
    void httpDownloadFile(UploadAndDownloadFile<File> fileBean);
    void httpUploadFile(UploadAndDownloadFile<String> fileBean);
}
