// A small stand-in for the FileDownloader library, written for this app: init keeps the context
// and the OkHttp client that the maker builds.
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;

public class FileDownloader {

    static Context      appContext;
    static OkHttpClient client;

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        appContext = context;
        client = maker == null ? null : maker.customMake();
    }
}
