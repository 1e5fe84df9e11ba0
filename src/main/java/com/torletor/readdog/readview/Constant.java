/*
 * Defines the root folder on external storage, fixed when the class loads, under which each book's
 * cached chapter files live.
 */
package com.torletor.readdog.readview;

import android.os.Environment;

public class Constant {
    // 章节缓存目录：BookPath + bookId + "/" + chapterId + ".txt"
    public static final String BookPath = Environment.getExternalStorageDirectory() + "/ReadDog/book/";
}
