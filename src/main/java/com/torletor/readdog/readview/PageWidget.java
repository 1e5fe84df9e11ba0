/*
 * Page-curl turn built on BaseReadView's hooks. calcCornerXY picks the direction and a right-edge
 * corner, top or bottom. calcPoints then cuts the page along the perpendicular bisector of corner
 * and touch into a kept polygon and a folded polygon, and mirrors the folded one across that line
 * to get the back side. The kept part shows the moving bitmap, the folded part shows the bitmap
 * underneath, and the back shows the moving bitmap mirrored under a white wash, with a dark line
 * along the fold. animateTo scrolls the touch point in x and y, and computeScroll feeds it back
 * until the turn ends and the current page is redrawn.
 */
package com.torletor.readdog.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.torletor.readdog.entity.NovelEntity;

import java.util.List;

/**
 * 仿真翻页（简化）：页角沿手指折起，折线是页角与触点连线的中垂线。
 * 折起部分露出下一页，折到背面的部分是本页的镜像。
 * 上一页时同样从右侧折起，被折起的是上一页，随手指向右展开。
 */
public class PageWidget extends BaseReadView {
    private static final int MARGIN = 20;
    private Bitmap mMovingBitmap, mUnderBitmap;
    private float mCornerX, mCornerY;
    private boolean mTurnNext = true;
    private boolean mTurning;   // 翻页手势或动画进行中；否则整页显示当前页
    private boolean mAnimating;
    private boolean mHorizontal;
    private final Path mKeepPath = new Path(), mFoldPath = new Path(), mBackPath = new Path();
    private final Matrix mReflect = new Matrix();
    private boolean mFolded;
    private final Paint mBackPaint = new Paint();
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ends of the fold line across the page, set by calcPoints; all zero when the line misses the
     * page.
     */
    private float mFoldAx, mFoldAy, mFoldBx, mFoldBy;

    public PageWidget(Context context, String bookId, List<NovelEntity> chaptersList, OnReadStateChangeListener listener) {
        super(context, bookId, chaptersList, listener);
        // Defaults from the base view that stay in use until setBitmaps chooses the turn bitmaps.
        mMovingBitmap = mCurPageBitmap;
        mUnderBitmap = mNextPageBitmap;
        mBackPaint.setColor(Color.argb(150, 255, 255, 255));
        mShadowPaint.setColor(Color.argb(90, 0, 0, 0));
        mShadowPaint.setStrokeWidth(3);
    }

    @Override
    protected void calcCornerXY(float x, float y) {
        mTurnNext = x >= mScreenWidth / 2;
        // The corner is always on the right edge, at the top or bottom depending on which half was
        // touched.
        mCornerX = mScreenWidth;
        mCornerY = y <= mScreenHeight / 2 ? 0 : mScreenHeight;
        // A touch in the middle third of the height pins ty to the corner's y, so the fold line
        // stays vertical.
        mHorizontal = y > mScreenHeight / 3 && y < mScreenHeight * 2 / 3;
    }

    @Override
    protected void calcPoints() {
        // 折起的页角位置：上一页时手指从左到右对应页角从 -宽 到 宽
        float tx = mTurnNext ? mTouch.x : 2 * mTouch.x - mScreenWidth;
        // On a backward turn a finger at 540 of 1080 maps to tx 0.
        float ty = mHorizontal ? mCornerY : mTouch.y;
        float dx = tx - mCornerX, dy = ty - mCornerY;
        float len = (float) Math.hypot(dx, dy);
        mKeepPath.reset();
        mFoldPath.reset();
        mBackPath.reset();
        // With no turn, or with the touch on the corner itself, the whole page is kept; len >= 1
        // also keeps the later division by len from blowing up.
        mFolded = mTurning && len >= 1;
        float[][] rect = {{0, 0}, {mScreenWidth, 0}, {mScreenWidth, mScreenHeight}, {0, mScreenHeight}};
        if (!mFolded) {
            polygon(mKeepPath, rect, rect.length);
            return;
        }
        float nx = dx / len, ny = dy / len;
        float mx = (tx + mCornerX) / 2, my = (ty + mCornerY) / 2;
        // 以折线切开页面：f<0 为页角一侧（折起部分）
        float[][] keep = new float[8][], fold = new float[8][];
        int k = 0, f = 0, a = 0;
        for (int i = 0; i < 4; i++) {
            float[] p = rect[i], q = rect[(i + 1) % 4];
            float fp = (p[0] - mx) * nx + (p[1] - my) * ny;
            float fq = (q[0] - mx) * nx + (q[1] - my) * ny;
            if (fp < 0) {
                fold[f++] = p;
            } else {
                keep[k++] = p;
            }
            if ((fp < 0) != (fq < 0)) {
                // t is the fraction along edge p→q where the sign changes, which puts c exactly on
                // the fold line.
                float t = fp / (fp - fq);
                float[] c = {p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1])};
                fold[f++] = c;
                keep[k++] = c;
                if (a++ == 0) {
                    mFoldAx = c[0];
                    mFoldAy = c[1];
                } else {
                    mFoldBx = c[0];
                    mFoldBy = c[1];
                }
            }
        }
        polygon(mKeepPath, keep, k);
        polygon(mFoldPath, fold, f);
        // Fewer than two crossings means the line misses the page, so the shadow line collapses to
        // zero length.
        if (a < 2) {
            mFoldAx = mFoldBx = mFoldAy = mFoldBy = 0;
        }
        // 沿折线的镜像
        float d = 2 * (mx * nx + my * ny);
        mReflect.setValues(new float[]{1 - 2 * nx * nx, -2 * nx * ny, d * nx,
                -2 * nx * ny, 1 - 2 * ny * ny, d * ny, 0, 0, 1});
        mFoldPath.transform(mReflect, mBackPath);
    }

    private static void polygon(Path path, float[][] pts, int n) {
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                path.moveTo(pts[i][0], pts[i][1]);
            } else {
                path.lineTo(pts[i][0], pts[i][1]);
            }
        }
        path.close();
    }

    @Override
    protected void drawCurrentPageArea(Canvas canvas) {
        canvas.save();
        canvas.clipPath(mKeepPath);
        // Clipped to the flat part of the page on the side of the fold away from the corner.
        canvas.drawBitmap(mTurning ? mMovingBitmap : mCurPageBitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    protected void drawNextPageAreaAndShadow(Canvas canvas) {
        if (!mFolded) {
            return;
        }
        canvas.save();
        canvas.clipPath(mFoldPath);
        // The region uncovered by the fold shows the page underneath.
        canvas.drawBitmap(mUnderBitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    protected void drawCurrentPageShadow(Canvas canvas) {
        if (mFolded) {
            canvas.drawLine(mFoldAx, mFoldAy, mFoldBx, mFoldBy, mShadowPaint);
        }
    }

    @Override
    protected void drawCurrentBackArea(Canvas canvas) {
        if (!mFolded) {
            return;
        }
        // 背面：本页的镜像，蒙一层淡色
        canvas.save();
        canvas.clipPath(mBackPath);
        // Draws through the same reflection as mBackPath, so the folded-over part shows the page
        // mirrored inside its clip.
        canvas.concat(mReflect);
        canvas.drawBitmap(mMovingBitmap, 0, 0, null);
        canvas.restore();
        // Drawn after restore, so the wash covers exactly mBackPath.
        canvas.drawPath(mBackPath, mBackPaint);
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
        // 下一页：页角折到左侧之外；上一页：完全展开
        animateTo(mTurnNext ? -mScreenWidth - MARGIN : mScreenWidth);
    }

    @Override
    protected void restoreAnimation() {
        // Backward undo goes to -10, which gives tx = -20 - W; the corner is folded past the left
        // edge and the previous page is hidden again.
        animateTo(mTurnNext ? mScreenWidth : -MARGIN / 2);
    }

    private void animateTo(float x) {
        mAnimating = true;
        int sx = (int) mTouch.x;
        // x goes to the target and y goes to the corner's y over 400 ms, so the fold ends flat
        // along the corner's edge.
        mScroller.startScroll(sx, (int) mTouch.y, (int) x - sx, (int) (mCornerY - mTouch.y), 400);
        postInvalidate();
    }

    @Override
    protected void abortAnimation() {
        // Clears only mAnimating; the end-of-turn redraw runs only when an animation finishes with
        // mAnimating still true.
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
            mTouch.y = mScroller.getCurrY();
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
