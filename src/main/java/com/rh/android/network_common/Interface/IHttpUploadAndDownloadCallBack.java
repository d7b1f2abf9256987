/*
 * Lifecycle callback that also reports transfer progress as total and current counts.
 */
package com.rh.android.network_common.Interface;

public interface IHttpUploadAndDownloadCallBack extends IHttpCallBack{
   void onLoading(long total, long current, boolean isUploading);
}
