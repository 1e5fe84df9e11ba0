/*
 * On every draw, renders the target view into a bitmap one eighth its size, blurs that bitmap with
 * a horizontal pass and then a vertical box-blur pass, stretches it over this view with bitmap
 * filtering, and then darkens it. setBlurredView sets the target and asks for a redraw; a new
 * small bitmap is made and freed on each draw.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画出另一个view的模糊、变暗的副本：缩小绘制、盒式模糊后放大
 */
public class BlurringView extends View {
    /**
     * Downscale factor; for example, a 720x1280 target is blurred at 90x160.
     */
    private static final int SCALE = 8;
    /**
     * Each output pixel averages up to 5 neighbours per pass: itself and 2 on each side.
     */
    private static final int RADIUS = 2;
    /**
     * Black at alpha 0x55, about one third opaque, drawn over the stretched blur.
     */
    private static final int DARKEN = 0x55000000;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a target is set and has a laid-out size.
        if (blurredView == null || blurredView.getWidth() == 0 || blurredView.getHeight() == 0) return;
        // At least 1 pixel each way, so a target narrower than 8 pixels still gets a bitmap.
        int w = Math.max(1, blurredView.getWidth() / SCALE), h = Math.max(1, blurredView.getHeight() / SCALE);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        // Scales by the exact ratio left after the integer division; for example, a width of 100
        // gives w = 12 and a factor of 0.12, so the whole target fits.
        smallCanvas.scale(w / (float) blurredView.getWidth(), h / (float) blurredView.getHeight());
        blurredView.draw(smallCanvas);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w);
        boxBlur(pixels, w, h, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.drawColor(DARKEN);
        // Freed at the end of each draw, since the next draw creates a new bitmap.
        small.recycle();
    }

    /**
     * 一维盒式模糊：step为相邻像素的间隔，lineStep为相邻行(列)的间隔
     */
    private static void boxBlur(int[] pixels, int w, int h, int step, int lineStep) {
        // When step is 1 the pass is horizontal, with w pixels per line over h lines; otherwise it
        // runs over w columns of h pixels each.
        int length = step == 1 ? w : h, lines = step == 1 ? h : w;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            // Copies the line first, so each average reads original values and not ones already
            // blurred in this pass.
            for (int i = 0; i < length; i++) line[i] = pixels[start + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // At the edges the window is clipped and n counts only real pixels; for example, i
                // = 0 averages indexes 0..2 with n = 3.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    // An unsigned shift keeps alpha in 0..255; the other channels are masked after
                    // a signed shift.
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xff;
                    g += (line[k] >> 8) & 0xff;
                    b += line[k] & 0xff;
                }
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
