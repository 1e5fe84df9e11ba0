/*
 * Reads and writes reader settings through the shared SharedPreferencesUtil instance: the theme
 * (overridden by the night flag), the font size in pixels, the brightness, each book's reading
 * progress and the volume-key page-flip switch. Every call goes through
 * SharedPreferencesUtil.getInstance(), so SharedPreferencesUtil.init must run before any getter or
 * setter. The font-size default also needs AppUtils.init, because it converts dp using the screen
 * density.
 */
package com.torletor.readdog.readview.manager;

import com.torletor.readdog.readview.utils.ScreenUtils;
import com.torletor.readdog.readview.utils.SharedPreferencesUtil;

/**
 * 阅读设置：主题、字号、亮度、阅读进度、音量键翻页
 */
public class SettingManager {
    private static SettingManager instance;

    /**
     * Created on first use; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private SharedPreferencesUtil sp() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * 夜间模式时为夜间主题5，否则为所选的日间主题
     */
    public int getReadTheme() {
        if (sp().getBoolean("isNight", false)) {
            return ThemeManager.NIGHT;
        }
        // The isNight key is read but never written in this class, so the stored day theme is kept
        // while night mode is on.
        return sp().getInt("readTheme", 0);
    }

    public void saveReadTheme(int theme) {
        sp().putInt("readTheme", theme);
    }

    /**
     * @return 字号（px）
     */
    public int getReadFontSize() {
        return sp().getInt("readFontSize", ScreenUtils.dpToPxInt(16));
    }

    public void saveFontSize(int fontSizePx) {
        sp().putInt("readFontSize", fontSizePx);
    }

    public int getReadBrightness() {
        return sp().getInt("readBrightness", 50);
    }

    public void saveReadBrightness(int brightness) {
        sp().putInt("readBrightness", brightness);
    }

    /**
     * @return {章节(从1开始), 页首偏移, 页尾偏移}
     */
    public int[] getReadProgress(String bookId) {
        // Keys are the book id plus a suffix; for example, book "12" uses "12-chapter", "12-begin"
        // and "12-end". A book with nothing saved yields {1, 0, 0}.
        return new int[]{sp().getInt(bookId + "-chapter", 1), sp().getInt(bookId + "-begin", 0),
                sp().getInt(bookId + "-end", 0)};
    }

    public void saveReadProgress(String bookId, int chapter, int begin, int end) {
        sp().putInt(bookId + "-chapter", chapter);
        sp().putInt(bookId + "-begin", begin);
        sp().putInt(bookId + "-end", end);
    }

    public boolean isVolumeFlipEnable() {
        return sp().getBoolean("volumeFlip", true);
    }
}
