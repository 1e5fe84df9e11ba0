/*
 * Slide-over page turn built on BaseReadView's hooks: a touch on the right half turns forward, on
 * the left half back. setBitmaps picks the sliding and still bitmaps and starts the turn, and
 * calcPoints turns finger travel into mOffset. animateTo scrolls mTouch.x to finish or undo the
 * turn, and computeScroll feeds it back each frame, then ends the turn and redraws the current
 * page.
 */
package com.torletor.readdog.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.torletor.readdog.entity.NovelEntity;

import java.util.List;

/**
 * 覆盖翻页：下一页时当前页随手指向左滑出，盖在下一页上；上一页时上一页从左侧滑入。
 */
public class OverlappedWidget extends BaseReadView {
    private Bitmap mMovingBitmap, mUnderBitmap;
    private boolean mTurnNext = true;
    private boolean mTurning;   // 翻页手势或动画进行中；否则整页显示当前页
    private boolean mAnimating;
    private float mOffset;      // 滑动页的左边位置
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x55000000, 0x00000000});

    public OverlappedWidget(Context context, String bookId, List<NovelEntity> chaptersList, OnReadStateChangeListener listener) {
        super(context, bookId, chaptersList, listener);
    }

    @Override
    protected void calcCornerXY(float x, float y) {
        mTurnNext = x >= mScreenWidth / 2;
    }

    @Override
    protected void calcPoints() {
        float dx = Math.max(-mScreenWidth, Math.min(mScreenWidth, mTouch.x - actiondownX));
        // Forward counts only leftward travel, giving an offset from 0 to -width. Backward gives
        // travel minus width, so with width 1080 a 300 px drag puts the left edge at -780.
        mOffset = mTurnNext ? Math.min(0, dx) : Math.max(0, dx) - mScreenWidth;
    }

    @Override
    protected void drawCurrentPageArea(Canvas canvas) {
        canvas.drawBitmap(mTurning ? mUnderBitmap : mCurPageBitmap, 0, 0, null);
    }

    @Override
    protected void drawNextPageAreaAndShadow(Canvas canvas) {
        if (!mTurning) {
            return;
        }
        canvas.drawBitmap(mMovingBitmap, mOffset, 0, null);
        // The shadow is a 25 px strip just right of the sliding page, drawn over the still page.
        int edge = (int) (mOffset + mScreenWidth);
        mShadow.setBounds(edge, 0, edge + 25, mScreenHeight);
        mShadow.draw(canvas);
    }

    /**
     * This effect has no fold or back side, so nothing is drawn here or in drawCurrentBackArea.
     */
    @Override
    protected void drawCurrentPageShadow(Canvas canvas) {
    }

    @Override
    protected void drawCurrentBackArea(Canvas canvas) {
    }

    @Override
    protected void setBitmaps(Bitmap bm1, Bitmap bm2) {
        // bm1 翻页前的页，bm2 翻到的页
        mMovingBitmap = mTurnNext ? bm1 : bm2;
        mUnderBitmap = mTurnNext ? bm2 : bm1;
        mTurning = true;
    }

    @Override
    protected void startAnimation() {
        // The target is one screen width past touch-down, so dx reaches its clamp and the page
        // ends fully off screen (forward) or fully covering (backward).
        animateTo(mTurnNext ? actiondownX - mScreenWidth : actiondownX + mScreenWidth);
    }

    @Override
    protected void restoreAnimation() {
        animateTo(actiondownX);
    }

    private void animateTo(float x) {
        mAnimating = true;
        int sx = (int) mTouch.x;
        mScroller.startScroll(sx, 0, (int) x - sx, 0, 300);
        postInvalidate();
    }

    @Override
    protected void abortAnimation() {
        // Clears only mAnimating and leaves mTurning set; the end-of-turn redraw in computeScroll
        // runs only when an animation finishes with mAnimating still true.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mAnimating = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            mTouch.x = mScroller.getCurrX();
            postInvalidate();
        } else if (mAnimating) {
            // 动画结束：当前页画布换成翻到（或退回）的页
            mAnimating = false;
            // Clears the turn and redraws the current page canvas from pagefactory, so
            // drawCurrentPageArea shows mCurPageBitmap again.
            if (mTurning) {
                mTurning = false;
                pagefactory.onDraw(mCurrentPageCanvas);
                postInvalidate();
            }
        }
    }
}
