/*
 * Loads images into ImageViews through Universal Image Loader's shared instance, using the display
 * options kept in BaseApplication. The second overload passes the loader's success and failure
 * events on to a PicLoadingCallBack. The loader must already be initialized when either method is
 * called.
 */
package com.torletor.readdog.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torletor.readdog.BaseApplication;

/**
 * 图片加载
 */
public class PicLoadingUtils {

    public interface PicLoadingCallBack {
        void onComplete(Bitmap bitmap);

        void onError(FailReason failReason);
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, BaseApplication.options);
    }

    public static void displayImage(String url, ImageView imageView, final PicLoadingCallBack callBack) {
        // Only completion and failure are passed on, so a cancelled load calls neither callback
        // method; callBack must not be null.
        ImageLoader.getInstance().displayImage(url, imageView, BaseApplication.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callBack.onComplete(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onError(failReason);
            }
        });
    }
}
