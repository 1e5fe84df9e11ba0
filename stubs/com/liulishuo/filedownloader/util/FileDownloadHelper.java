// A small stand-in for the FileDownloader library, written for this app.
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {

    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
