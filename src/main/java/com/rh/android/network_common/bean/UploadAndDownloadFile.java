/*
 * Extends the request settings for file transfers: a separate transfer URL, a progress callback, a
 * resume flag, a handler object, and an optional set of URLs for batch work. The values are held
 * here as plain fields and are only stored and returned.
 */
package com.rh.android.network_common.bean;

import com.rh.android.network_common.Interface.IHttpManagment;
import com.rh.android.network_common.Interface.IHttpUploadAndDownloadCallBack;

import java.util.Set;

/**
 * The default constructor leaves the response class null (an upload's reply is text); a download
 * takes File.class, so that its File is passed through.
 */
public class UploadAndDownloadFile<T> extends HttpRequestBean<T> {
    public UploadAndDownloadFile() {
    }

    public UploadAndDownloadFile(Class<T> t) {
        super(t);
    }

    /**
     * This is kept apart from the URL in HttpRequestBean, so both can be set on the same bean.
     */
    private String uploadAndDownloadUrl;
    private IHttpUploadAndDownloadCallBack uploadAndDownloadCallBack;

    /**
     * This is false by default, so a transfer does not resume unless it is turned on.
     */
    private boolean isResume=false;

    private IHttpManagment managmentFile;

    public String getUploadAndDownloadUrl() {
        return uploadAndDownloadUrl;
    }

    public void setUploadAndDownloadUrl(String uploadAndDownloadUrl) {
        this.uploadAndDownloadUrl = uploadAndDownloadUrl;
    }

    public IHttpUploadAndDownloadCallBack getUploadAndDownloadCallBack() {
        return uploadAndDownloadCallBack;
    }

    public void setUploadAndDownloadCallBack(IHttpUploadAndDownloadCallBack uploadAndDownloadCallBack) {
        this.uploadAndDownloadCallBack = uploadAndDownloadCallBack;
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }

    public IHttpManagment getManagmentFile() {
        return managmentFile;
    }

    public void setManagmentFile(IHttpManagment managmentFile) {
        this.managmentFile = managmentFile;
    }

   /**
    * This stays null until it is set, so readers must check for null before they iterate.
    */
   private Set<String> batchUrl;

    public Set<String> getBatchUrl() {
        return batchUrl;
    }

    public void setBatchUrl(Set<String> batchUrl) {
        this.batchUrl = batchUrl;
    }
}
