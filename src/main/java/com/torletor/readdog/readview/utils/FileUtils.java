/*
 * Writes a text file as UTF-8, creating its folder first, and tests whether a path exists.
 */
package com.torletor.readdog.readview.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 写入文本文件（UTF-8），目录不存在时创建
     */
    public static void writeFile(String dir, String name, String text) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            // A null text produces an empty file, and an existing file of that name is
            // overwritten.
            out.write((text == null ? "" : text).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean FileExists(String path) {
        return new File(path).exists();
    }
}
