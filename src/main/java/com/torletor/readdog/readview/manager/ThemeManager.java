/*
 * Maps a reader theme index to a color resource and turns that color into a Drawable, a small
 * Bitmap or a view background. Every color lookup goes through getReaderTheme's bounds check and
 * AppUtils' application context, so AppUtils.init must run first. getReaderThemeData lists only
 * the day themes as ReadTheme objects.
 */
package com.torletor.readdog.readview.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torletor.readdog.R;
import com.torletor.readdog.readview.bean.ReadTheme;
import com.torletor.readdog.readview.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读主题：0-4 日间背景，5 夜间。每个主题是一种纯色。
 */
public class ThemeManager {
    public static final int NIGHT = 5;
    /**
     * Indexed by theme number; the night color sits at index NIGHT (5).
     */
    private static final int[] THEME_COLORS = {R.color.read_theme_0, R.color.read_theme_1, R.color.read_theme_2,
            R.color.read_theme_3, R.color.read_theme_4, R.color.read_theme_night};

    /**
     * @return 主题的颜色资源
     */
    public static int getReaderTheme(int theme) {
        // Out-of-range indexes fall back to theme 0; for example, -1 or 6 both give read_theme_0.
        return THEME_COLORS[theme >= 0 && theme < THEME_COLORS.length ? theme : 0];
    }

    private static int color(int theme) {
        return ContextCompat.getColor(AppUtils.getAppContext(), getReaderTheme(theme));
    }

    public static Drawable getThemeDrawableBy(int theme) {
        return new ColorDrawable(color(theme));
    }

    /**
     * 阅读页背景（小的纯色图，绘制时拉伸）
     */
    public static Bitmap getThemeBitmap(int theme) {
        // An 8x8 bitmap is enough, because a single color looks the same however far it is
        // stretched.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color(theme));
        return bitmap;
    }

    /**
     * @return 可选的日间背景（夜间主题不在其中）
     */
    public static List<ReadTheme> getReaderThemeData(int curTheme) {
        // The list holds indexes 0 through 4 and stops before NIGHT.
        List<ReadTheme> list = new ArrayList<>();
        for (int i = 0; i < NIGHT; i++) {
            ReadTheme readTheme = new ReadTheme();
            readTheme.theme = i;
            list.add(readTheme);
        }
        return list;
    }

    public static void setReaderTheme(int theme, View view) {
        view.setBackgroundColor(color(theme));
    }
}
