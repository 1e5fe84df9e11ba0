// A small stand-in for the FileDownloader library, written for this app: the log switch.
package com.liulishuo.filedownloader.util;

public class FileDownloadLog {

    public static boolean NEED_LOG = false;
}
