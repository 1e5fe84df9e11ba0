package com.torletor.readdog.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.readview.manager.SettingManager;
import com.torletor.readdog.readview.manager.ThemeManager;
import com.torletor.readdog.readview.utils.ScreenUtils;
import com.torletor.readdog.utils.ReadDogLoger;

import java.util.List;

/**
 * An abstract page-turning reader view. It owns two screen-sized bitmaps and has PageFactory
 * render the page being left into one and the target page into the other. Curl geometry, drawing
 * and animation are left to subclasses through the abstract hooks. A touch-down in the left half
 * asks the factory for the previous page and one in the right half for the next, while the middle
 * third on both axes is a center tap. Move events track the finger and decide whether the turn is
 * cancelled. Up events either finish the turn with startAnimation or undo it with cancelPage and
 * restoreAnimation. The redrawing setters and page turns check isPrepared, which init sets.
 */
public abstract class BaseReadView extends View {
    /**
     * Holds the page shown before a turn and is drawn through mCurrentPageCanvas.
     */
    protected Bitmap mCurPageBitmap;
    /**
     * Holds the page a turn moves to and is drawn through mNextPageCanvas.
     */
    protected Bitmap mNextPageBitmap;
    protected Canvas mCurrentPageCanvas;
    protected Canvas mNextPageCanvas;
    protected PageFactory pagefactory;
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * The down point and the horizontal drag distance. touch_down is the finger's x minus
     * actiondownX, so it is negative for a leftward drag.
     */
    protected float actiondownX, actiondownY, touch_down;

    protected OnReadStateChangeListener listener;

    protected String bookId;
    /**
     * The latest finger position. resetTouchPoint parks it at (0.1, 0.1).
     */
    protected PointF mTouch = new PointF();

    /**
     * Gates redraws in the setters, in the public page turns and in setBattery. Before it is set,
     * the factory is updated but the bitmaps are not redrawn.
     */
    public boolean isPrepared = false;

    /**
     * The down point as ints, compared with the up point to detect a tap.
     */
    private int dx, dy;

    private long downTime = 0;

    /**
     * True when the latest move went against the turn direction.
     */
    private boolean cancel = false;

    Scroller mScroller;
    /**
     * True while the current gesture began in the center zone.
     */
    private boolean center = false;

    /**
     * Screen size is read once here, so the bitmaps keep that size for the life of the view.
     */
    public BaseReadView(Context context, String bookId, List<NovelEntity> baseBookEntities, OnReadStateChangeListener listener) {
        super(context);
        this.listener = listener;
        this.bookId = bookId;
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();

        // Each bitmap uses 4 bytes per pixel, so at 1080x1920 each one takes 8,294,400 bytes.
        mCurPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                Bitmap.Config.ARGB_8888);

        mCurrentPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);
        mScroller = new Scroller(getContext());
        // The factory is given the same listener, so it can report reading state itself.
        pagefactory = new PageFactory(getContext(), bookId, baseBookEntities);
        pagefactory.setOnReadStateChangeListener(listener);

    }

    /**
     * @param background 背景样式
     * @param position   阅读位置
     */
    public synchronized void init(int background, int position) {
        // The body runs only while the view is unprepared. A later call after a successful or
        // thrown load does nothing.
        if (!isPrepared) {
            try {
                pagefactory.setBgBitmap(ThemeManager
                        .getThemeBitmap(background));

                int[] position_local = SettingManager.getInstance()
                        .getReadProgress(bookId);
                // 本地保存的读书进度

                if (position != 0) {
                    // A non-zero position replaces the saved chapter and starts it at offsets 0,
                    // 0, while position 0 keeps the saved progress. Example: init(bg, 7) opens
                    // chapter 7 at {0, 0}.
                    position_local[0] = position;
                    position_local[1] = 0;
                    position_local[2] = 0;
                }

                // 通过传过来的背景、位置标示，设置书籍打开位置
                int status = pagefactory.openBook(position_local[0],
                        new int[]{position_local[1], position_local[2]}); // 第一次打开书籍

                ReadDogLoger.debug("上次阅读位置：chapter=" + position_local[0]
                        + " startPos=" + position_local[1] + " endPos="
                        + position_local[2]);

                // openBook returns 0 on failure. The listener is then told, and the return leaves
                // isPrepared false, so a later init tries again.
                if (status != 0) {
                    pagefactory.onDraw(mCurrentPageCanvas);
                } else {
                    listener.onLoadChapterFailure(position_local[0]);
                    return;
                }
                this.postInvalidate();
            } catch (Exception e) {
            }
            // Reached whether the try block completed or threw; only the failed-openBook return
            // skips it.
            isPrepared = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down time and point are kept for tap detection on ACTION_UP.
                downTime = System.currentTimeMillis();
                dx = (int) event.getX();
                dy = (int) event.getY();

                mTouch.x = dx;
                mTouch.y = dy;

                actiondownX = dx;
                actiondownY = dy;

                touch_down = 0;

                // The page being left is redrawn into the current bitmap before the factory moves
                // to another page.
                pagefactory.onDraw(mCurrentPageCanvas);

                // The center zone is the middle third on both axes: on 1080x1920 that is x 360 to
                // 720 and y 640 to 1280. A down there starts no page turn.
                if (actiondownX >= (mScreenWidth / 3) && actiondownX <= (mScreenWidth * 2 / 3) && actiondownY >= mScreenHeight / 3 && actiondownY <= mScreenHeight * 2 / 3) {
                    center = true;
                    return true;
                } else {
                    center = false;
                }

                // 设置mCornerX和mCornerY为拖拽点
                calcCornerXY(actiondownX, actiondownY);

                // Example with width 1080: x below 540 calls prePage, and 540 or more calls
                // nextPage.
                if (actiondownX < mScreenWidth / 2) {
                    BookStatus status = pagefactory.prePage();
                    if (status == BookStatus.NO_PRE_PAGE) {
                        // Returning false from ACTION_DOWN makes Android stop delivering the rest
                        // of this gesture, so no move or up handling follows when there is no page
                        // or loading failed.
                        return false;
                    } else if (status == BookStatus.LOAD_SUCCESS) {
                        abortAnimation();
                        // After any running flip is stopped, the target page is rendered into the
                        // second bitmap.
                        pagefactory.onDraw(mNextPageCanvas);


                    } else {
                        return false;
                    }

                } else if (actiondownX >= mScreenWidth / 2) {
                    BookStatus status = pagefactory.nextPage();
                    if (status == BookStatus.NO_NEXT_PAGE) {
                        return false;
                    } else if (status == BookStatus.LOAD_SUCCESS) {
                        abortAnimation();
                        pagefactory.onDraw(mNextPageCanvas);

                    } else {
                        return false;
                    }
                }

                listener.onFlip();
                // Both bitmaps reach the subclass only once the turn is known to go ahead.
                setBitmaps(mCurPageBitmap, mNextPageBitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                if (center) {
                    return true;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();

                // 向翻页的反方向拖动时取消翻页
                cancel = (actiondownX < mScreenWidth / 2 && x < mTouch.x)
                        || (actiondownX > mScreenWidth / 2 && x > mTouch.x);

                // mTouch still held the previous point when cancel was computed, so cancel
                // reflects only the latest step. A down exactly on the midline sets neither
                // condition.
                mTouch.x = x;
                mTouch.y = y;

                // Example: a down at x 900 with the finger now at 600 gives -300.
                touch_down = mTouch.x - actiondownX;

                postInvalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                long upTime = System.currentTimeMillis();
                // x and y are the ints declared in ACTION_MOVE, since all cases of a switch share
                // one scope.
                x = (int) event.getX();
                y = (int) event.getY();


                if (center) {
                    resetTouchPoint();
                    restoreAnimation();
                    // A center gesture counts as a click only if the finger moved less than 5 px
                    // on both axes.
                    if (Math.abs(x - actiondownX) < 5 && Math.abs(y - actiondownY) < 5) {

                        listener.onCenterClick();
                        return false;
                    }
                } else {
                    // 几乎没有移动：短按翻页，长按取消翻页
                    if (Math.abs(x - dx) < 10 && Math.abs(y - dy) < 10) {
                        // Example: a down at (900, 1000) and an up at (905, 1003) after 200 ms
                        // finishes the turn. The same spot held for 1000 ms or more undoes it.
                        if (upTime - downTime < 1000) {
                            startAnimation();
                        } else {
                            pagefactory.cancelPage();
                            restoreAnimation();
                        }
                        postInvalidate();
                        return true;
                    }

                    // A longer drag ends according to the direction of the last move step.
                    if (cancel) {
                        pagefactory.cancelPage();
                        restoreAnimation();

                        postInvalidate();
                    } else {
                        startAnimation();
                        postInvalidate();
                    }

                    // These flags are reset for the next gesture; the tap path above returns
                    // before this point.
                    cancel = false;
                    center = false;

                    break;
                }
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // calcPoints runs first so every draw step uses the current touch geometry, and each later
        // layer paints over the earlier ones.
        calcPoints();
        drawCurrentPageArea(canvas);

        drawNextPageAreaAndShadow(canvas);


        drawCurrentPageShadow(canvas);
        drawCurrentBackArea(canvas);

    }

    /**
     * Moves the touch point near the top-left corner and recomputes the corner, so the next draw
     * starts from there instead of from the last gesture.
     */
    protected void resetTouchPoint() {
        mTouch.x = 0.1f;
        mTouch.y = 0.1f;
        touch_down = 0;
        calcCornerXY(mTouch.x, mTouch.y);
    }

    /**
     * 跳转到指定章节
     *
     * @param chapter
     */
    public void jumpToChapter(int chapter) {
        resetTouchPoint();

        // openBook returning 0 means the chapter failed to load, and both bitmaps are left as they
        // were.
        if (pagefactory.openBook(chapter, new int[]{0, 0}) == 0) {
            listener.onLoadChapterFailure(chapter);
            return;
        }
        // The same page goes into both bitmaps, so no target page from an earlier turn remains.
        pagefactory.onDraw(mCurrentPageCanvas);
        pagefactory.onDraw(mNextPageCanvas);
        this.postInvalidate();
    }

    public void nextPage() {

        BookStatus status = pagefactory.nextPage();
        if (status == BookStatus.NO_NEXT_PAGE) {
            return;
        }
        // This is a turn without animation. The factory has already moved even when the view is
        // not yet prepared and nothing is redrawn.
        if (status == BookStatus.LOAD_SUCCESS && isPrepared) {

            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);

            this.postInvalidate();
        }
    }

    public void prePage() {
        BookStatus status = pagefactory.prePage();
        if (status == BookStatus.NO_PRE_PAGE) {
            return;
        }
        if (status == BookStatus.LOAD_SUCCESS && isPrepared) {

            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);

            this.postInvalidate();
        }
    }

    public synchronized void setFontSize(int fontSize) {
        resetTouchPoint();

        pagefactory.setTextFont(fontSize);
        // The factory gets the size either way, but it is saved to settings and drawn only once
        // the view is prepared.
        if (isPrepared) {

            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);

            SettingManager.getInstance().saveFontSize(fontSize);

            this.postInvalidate();
        }
    }

    public synchronized void setTextColor(int textColor, int titleColor) {
        resetTouchPoint();

        pagefactory.setTextColor(textColor, titleColor);
        if (isPrepared) {

            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);

            this.postInvalidate();
        }
    }

    protected abstract void calcPoints();

    protected abstract void calcCornerXY(float x, float y);

    protected abstract void drawCurrentPageArea(Canvas canvas);

    protected abstract void drawNextPageAreaAndShadow(Canvas canvas);

    protected abstract void drawCurrentPageShadow(Canvas canvas);

    protected abstract void drawCurrentBackArea(Canvas canvas);

    /**
     * 换背景主题并重绘；夜间主题(5)不保存为日间主题
     */
    public synchronized void setTheme(int theme) {
        resetTouchPoint();
        pagefactory.setBgBitmap(ThemeManager.getThemeBitmap(theme));
        if (isPrepared) {
            pagefactory.onDraw(mCurrentPageCanvas);
            pagefactory.onDraw(mNextPageCanvas);
            postInvalidate();
        }
        if (theme < ThemeManager.NIGHT) {
            SettingManager.getInstance().saveReadTheme(theme);
        }
    }

    protected abstract void setBitmaps(Bitmap bm1, Bitmap bm2);

    protected abstract void startAnimation();

    protected abstract void abortAnimation();

    protected abstract void restoreAnimation();

    public void setBattery(int power) {
        pagefactory.setBattery(power);
        // Only the current bitmap is redrawn.
        if (isPrepared) {

            pagefactory.onDraw(mCurrentPageCanvas);
            this.postInvalidate();
        }
    }

    public void setTime(String timeStr) {
        // No redraw is requested here.
        pagefactory.setTime(timeStr);
    }

    /**
     * 恢复书籍阅读进度
     *
     * @param position
     */
    public void setPosition(int[] position) {
        // Unlike init, this neither checks nor sets isPrepared, and it redraws only the current
        // bitmap.
        int status = pagefactory.openBook(position[0],
                new int[]{position[1], position[2]});

        if (status != 0) {
            pagefactory.onDraw(mCurrentPageCanvas);
            this.postInvalidate();
        } else {
            listener.onLoadChapterFailure(position[0]);
        }

    }

    public int[] getReadPos() {

        return pagefactory.getPosition();
    }

    public String getHeadLine() {

        // Every "@" is removed. "@" has no special meaning in a regex, so "@Ch 3@" becomes "Ch 3".
        return pagefactory.getHeadLineStr().replaceAll("@", "");
    }


}
