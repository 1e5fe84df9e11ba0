// A small stand-in for the PageIndicatorView library, written for this app: draws count dots in a
// row and fills the selected one in another colour (no animation).
package com.rd.pageindicatorview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.pageindicatorview.view.animation.AnimationType;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int           count;
    private int           selection;
    private int           radiusPx;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs passed here are never read, so count, radius or colours set in a layout have no
     * effect in this stub, unlike the library, which reads its piv_ attributes from XML.
     */
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radiusPx = dpToPx(6);
    }

    public void setCount(int count) {
        this.count = count;
        if (selection >= count) {
            selection = 0;
        }
        requestLayout();
        invalidate();
    }

    // 切换时不做动画
    public void setAnimationType(AnimationType type) {
    }

    // 半径单位为 dp
    public void setRadius(int radiusDp) {
        radiusPx = dpToPx(radiusDp);
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        if (position >= 0 && position < count) {
            selection = position;
            invalidate();
        }
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int spacing() {
        return radiusPx * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count <= 0 ? 0 : count * radiusPx * 2 + (count - 1) * spacing();
        width += getPaddingLeft() + getPaddingRight();
        int height = radiusPx * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int total = count * radiusPx * 2 + Math.max(count - 1, 0) * spacing();
        float left = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f);
        for (int i = 0; i < count; i++) {
            float cx = left + radiusPx + i * (radiusPx * 2 + spacing());
            paint.setColor(i == selection ? Color.WHITE : 0x80CCCCCC);
            canvas.drawCircle(cx, cy, radiusPx, paint);
        }
    }
}
