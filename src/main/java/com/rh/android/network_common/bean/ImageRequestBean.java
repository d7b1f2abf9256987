/*
 * Extends the request settings with what is needed to load an image: the largest width and height
 * to decode, the bitmap configuration, resource IDs for a placeholder and an error image, and the
 * ImageView that shows the result. Its one constructor needs a response class, which it passes up
 * to HttpRequestBean.
 */
package com.rh.android.network_common.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageRequestBean<T> extends HttpRequestBean<T> {
    /**
     * This is 0 until it is set, like maxHeight and both image IDs.
     */
    private int maxWidth;

    private int maxHeight;

    private Bitmap.Config decodeConfig;

    private int defaultImageID;

    private int errorImageID;

    /**
     * The view is held directly, so the bean keeps the view alive for as long as the bean itself
     * is referenced.
     */
    private ImageView imageView;

    public ImageRequestBean(Class<T> t) {
        super(t);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public Bitmap.Config getDecodeConfig() {
        return decodeConfig;
    }

    public void setDecodeConfig(Bitmap.Config decodeConfig) {
        this.decodeConfig = decodeConfig;
    }

    public int getDefaultImageID() {
        return defaultImageID;
    }

    public void setDefaultImageID(int defaultImageID) {
        this.defaultImageID = defaultImageID;
    }

    public int getErrorImageID() {
        return errorImageID;
    }

    public void setErrorImageID(int errorImageID) {
        this.errorImageID = errorImageID;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
