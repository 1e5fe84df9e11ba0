/*
 * Tests the book reader under Robolectric. The first two tests call PageFactory directly to check
 * how text is split into lines and pages and how page turns cross chapters. The remaining tests
 * drive ReadBookActivity through clicks, taps, key events and seek bars, and inspect the page
 * bitmap the read view draws. Chapter files under Constant.BookPath and the SettingManager
 * singleton carry state between steps. That is how a reopened activity in the theme test sees the
 * saved background and font. Helpers open the activity, locate its read view, tap it, count pixels
 * and read files.
 */
package com.torletor.readdog.readview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torletor.readdog.BaseApplication;

import com.torletor.readdog.AppTestBase;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.AllChapterActivity;
import com.torletor.readdog.activity.ReadBookActivity;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.readview.manager.SettingManager;
import com.torletor.readdog.readview.manager.ThemeManager;
import com.torletor.readdog.readview.utils.FileUtils;
import com.torletor.readdog.readview.utils.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Robolectric really rasterize and measure text, so the pixel counts on
 * mCurPageBitmap and the measureText widths below reflect real glyph sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {

    @Test
    public void pagesCoverTextInLinesThatFit() {
        Paint paint = new Paint();
        paint.setTextSize(30);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Every paragraph ends in a blank line, so the text is full of "\n\n" pairs that
            // breakLines must never place inside a line, as checked below.
            sb.append("第").append(i).append("段，雨巷里的咖啡馆亮着暖黄的灯光。\n\n");
        }
        String text = sb.toString();
        // paginate returns [start, end) character offsets for each page, at 200 px wide and at
        // most 5 lines per page. The loop checks that the first page starts at 0, the last ends at
        // text.length(), and pages abut with no gap or overlap.
        List<int[]> pages = PageFactory.paginate(text, paint, 200, 5);
        assertTrue(pages.size() > 1);
        assertEquals(0, pages.get(0)[0]);
        assertEquals(text.length(), pages.get(pages.size() - 1)[1]);
        for (int i = 0; i < pages.size(); i++) {
            if (i > 0) {
                assertEquals(pages.get(i - 1)[1], pages.get(i)[0]);
            }
            List<int[]> lines = PageFactory.breakLines(text, pages.get(i)[0], pages.get(i)[1], paint, 200);
            assertTrue(lines.size() <= 5 && !lines.isEmpty());
            for (int[] l : lines) {
                // measureText with the line's own start and end measures only that line's
                // characters, so every line must fit the 200 px width.
                assertTrue(paint.measureText(text, l[0], l[1]) <= 200);
                assertTrue(text.substring(l[0], l[1]).indexOf('\n') < 0);
            }
        }
        // pageAt gives the page whose range holds an offset: page 1's first offset maps to 1 and
        // the offset just before it to 0, so a boundary offset belongs to the page it starts.
        assertEquals(1, PageFactory.pageAt(pages, pages.get(1)[0]));
        assertEquals(0, PageFactory.pageAt(pages, pages.get(1)[0] - 1));
    }

    @Test
    public void pagesCrossChaptersAndStopAtTheEnds() {
        List<NovelEntity> chapters = new ArrayList<>();
        // Chapters have ids 901–903 and indexes 1–3; each chapter's text is the file "<id>.txt" in
        // the book's folder.
        for (int i = 1; i <= 3; i++) {
            NovelEntity e = new NovelEntity();
            e.setId(900 + i);
            e.setIndex(i);
            e.setTitle("第" + i + "章");
            chapters.add(e);
        }
        String dir = Constant.BookPath + "777/";
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // The phrase is 16 characters, so the 200 copies make 3200 characters, enough for many
            // pages.
            longText.append("很长的一段文字，用来排出好几页。");
        }
        FileUtils.writeFile(dir, "901.txt", "短短一页");
        FileUtils.writeFile(dir, "902.txt", longText.toString());
        // Chapter 3 has no file until later, so reaching it must fail first and succeed only after
        // the file is written.
        new File(dir + "903.txt").delete();
        List<String> events = new ArrayList<>();
        PageFactory factory = new PageFactory(RuntimeEnvironment.getApplication(), "777", chapters);
        factory.setOnReadStateChangeListener(new OnReadStateChangeListener() {
            public void onChapterChanged(int chapter) { events.add("chapter" + chapter); }
            public void onFlip() { }
            public void onCenterClick() { }
            public void onPageChanged(int chapter, int page) { }
            public void onLoadChapterFailure(int chapter) { events.add("fail" + chapter); }
        });

        // A chapter with no file opens with 0 pages and fires no listener event, as the event list
        // at the end shows.
        assertEquals(0, factory.openBook(3, new int[]{0, 0}));
        assertTrue(factory.openBook(1, new int[]{0, 0}) != 0);
        // Chapter 1 is the first chapter and fits on one page, so there is no page before it.
        assertEquals(BookStatus.NO_PRE_PAGE, factory.prePage());
        assertEquals(BookStatus.LOAD_SUCCESS, factory.nextPage());
        assertEquals(2, factory.getPosition()[0]);
        assertEquals(0, factory.getPosition()[1]);
        // cancelPage reverts the last turn, taking the position back from chapter 2 to chapter 1.
        factory.cancelPage();
        assertEquals(1, factory.getPosition()[0]);
        assertEquals(BookStatus.LOAD_SUCCESS, factory.nextPage());
        BookStatus status;
        // Turns pages through chapter 2 until a turn fails; the chapter must stay 2 throughout.
        while ((status = factory.nextPage()) == BookStatus.LOAD_SUCCESS) {
            assertEquals(2, factory.getPosition()[0]);
        }
        assertEquals(BookStatus.NEXT_CHAPTER_LOAD_FAILURE, status);
        // Index 2 of getPosition is the end offset of the shown page. After the failed turn it is
        // still 3200, the end of chapter 2.
        assertEquals(longText.length(), factory.getPosition()[2]);
        FileUtils.writeFile(dir, "903.txt", "终章");
        // With the file now present, the same turn that failed now loads chapter 3. "终章" fills one
        // page, so the next turn finds no next page.
        assertEquals(BookStatus.LOAD_SUCCESS, factory.nextPage());
        assertEquals(BookStatus.NO_NEXT_PAGE, factory.nextPage());
        // Going back from chapter 3 lands on chapter 2's last page, ending at offset 3200, not on
        // its first page.
        assertEquals(BookStatus.LOAD_SUCCESS, factory.prePage());
        assertEquals(2, factory.getPosition()[0]);
        assertEquals(longText.length(), factory.getPosition()[2]);
        // Events trace the run: openBook(1) gives chapter1, the turn gives chapter2, the cancel
        // gives chapter1, the turn again gives chapter2, the failed load gives fail3, the retry
        // gives chapter3, and going back gives chapter2.
        assertEquals("[chapter1, chapter2, chapter1, chapter2, fail3, chapter3, chapter2]", events.toString());
        // Progress is saved under the book id "777"; its index 1 matches the current page index.
        int[] saved = SettingManager.getInstance().getReadProgress("777");
        assertEquals(factory.getPosition()[1], saved[1]);
    }

    @Test
    public void readerFetchesChapterAndTurnsPages() {
        // 目录未到（此书没有章节）时按音量键：不翻页，也不崩溃
        build(999, 0).get().onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReadBookActivity activity = open(1, 1001).get();
        BaseReadView view = readView(activity);
        // Opening chapter 1001 of book 1 must write the chapter's text to disk before the view is
        // prepared.
        assertTrue(new File(Constant.BookPath + "1/1001.txt").exists());
        int[] first = view.getReadPos();
        assertEquals(1, first[0]);
        assertEquals(0, first[1]);
        assertEquals(BookStatus.NO_PRE_PAGE, view.pagefactory.prePage());
        // Pixel (1,1) is taken as the page background. Every second pixel in both directions is
        // sampled, and over 200 samples in other colours show that text was drawn.
        int bg = view.mCurPageBitmap.getPixel(1, 1), inked = 0;
        for (int y = 0; y < view.mCurPageBitmap.getHeight(); y += 2) {
            for (int x = 0; x < view.mCurPageBitmap.getWidth(); x += 2) {
                inked += view.mCurPageBitmap.getPixel(x, y) != bg ? 1 : 0;
            }
        }
        assertTrue(inked > 200);

        // The theme button toggles the stored read theme between 5 and 0.
        activity.findViewById(R.id.lin_Theme).performClick();
        assertEquals(5, SettingManager.getInstance().getReadTheme());
        activity.findViewById(R.id.lin_Theme).performClick();
        assertEquals(0, SettingManager.getInstance().getReadTheme());
        // Volume down must turn forward off page 0, and volume up must bring the reader back to
        // it.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNotEquals(0, view.getReadPos()[1]);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, view.getReadPos()[1]);

        int w = ScreenUtils.getScreenWidth(), h = ScreenUtils.getScreenHeight();
        int guard = 0;
        // Taps near the bottom-right corner until the chapter changes. The guard caps this at 50
        // taps so a turn that never works fails the assertions instead of looping.
        while (view.getReadPos()[0] == 1 && guard++ < 50) {
            tap(view, w - 10, h - 10);
        }
        // Crossing into chapter 2 must write 1002.txt, and the view must be prepared again before
        // positions are read.
        waitFor(() -> new File(Constant.BookPath + "1/1002.txt").exists() && view.isPrepared);
        assertEquals(2, view.getReadPos()[0]);
        assertEquals(0, view.getReadPos()[1]);
        // A tap at the top-left turns back and lands on chapter 1's last page, so its page index
        // is not 0.
        tap(view, 10, 10);
        assertEquals(1, view.getReadPos()[0]);
        assertNotEquals(0, view.getReadPos()[1]);

        assertEquals(android.view.View.GONE, activity.findViewById(R.id.re_Top).getVisibility());
        // A tap in the middle of the page reveals the top bar instead of turning a page.
        tap(view, w / 2, h / 2);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.re_Top).getVisibility());
    }

    @Test
    public void catalogueAndChapterJumps() {
        ReadBookActivity a = open(1, 1001).get();
        a.findViewById(R.id.catalog).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(AllChapterActivity.class.getName(), all.getComponent().getClassName());
        // The catalogue intent carries the book id under AllChapterActivity.BOOK_ID.
        assertEquals(1, all.getIntExtra(AllChapterActivity.BOOK_ID, 0));
        // On the first chapter, "previous chapter" only shows a toast and leaves the position
        // unchanged.
        a.findViewById(R.id.tv_LastChapter).performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, readView(a).getReadPos()[0]);
        a.findViewById(R.id.tv_NextChapter).performClick();
        waitFor(() -> readView(a).isPrepared && readView(a).getReadPos()[0] == 2);
        SeekBar schedule = a.findViewById(R.id.sbSchedule);
        // The schedule seek bar's progress is the chapter index: progress 3 with fromUser true
        // jumps to chapter 3.
        shadowOf(schedule).getOnSeekBarChangeListener().onProgressChanged(schedule, 3, true);
        waitFor(() -> readView(a).isPrepared && readView(a).getReadPos()[0] == 3);
        assertEquals(3, schedule.getProgress());
        // Chapter 3 is the last one of book 1, so "next chapter" only shows a toast.
        a.findViewById(R.id.tv_NextChapter).performClick();
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, readView(a).getReadPos()[0]);
    }

    @Test
    public void themeFontAndBrightnessAreApplied() {
        ReadBookActivity a = open(4, 1011).get();
        BaseReadView view = readView(a);
        int day = color(R.color.chapter_content_day), night = color(R.color.chapter_content_night);
        int bg = color(ThemeManager.getReaderTheme(1));
        a.findViewById(R.id.lin_Theme).performClick();
        assertTrue(count(view.mCurPageBitmap, night) > 0);
        // Takes the second background swatch of the chooser's first row; the assertions require it
        // to apply reader theme 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.hlv_BgChoose)).getChildAt(0);
        row.getChildAt(1).findViewById(R.id.iv_Bg).performClick();
        // Choosing a background also switches the text to the day colour, and the top bar takes
        // the same colour as the page.
        assertEquals(bg, view.mCurPageBitmap.getPixel(1, 1));
        assertTrue(count(view.mCurPageBitmap, day) > 0);
        assertEquals(0, count(view.mCurPageBitmap, night));
        assertEquals(bg, ((ColorDrawable) a.findViewById(R.id.re_Top).getBackground()).getColor());

        // openBook returns the page count. After the font seek bar moves to 10, chapter 1 must
        // need more pages, so the text must be larger.
        int pages = view.pagefactory.openBook(1, new int[]{0, 0});
        SeekBar font = a.findViewById(R.id.sbFontSize), light = a.findViewById(R.id.sbBgSize);
        shadowOf(font).getOnSeekBarChangeListener().onProgressChanged(font, 10, true);
        assertTrue(view.pagefactory.openBook(1, new int[]{0, 0}) > pages);
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 30, true);
        // Brightness progress 30 becomes a window screenBrightness of 0.3, which is progress
        // divided by 100.
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        // A fresh activity for the same book must restore the background, the top-bar colour and
        // the font progress from the saved settings.
        ReadBookActivity again = open(4, 1011).get();
        assertEquals(bg, readView(again).mCurPageBitmap.getPixel(1, 1));
        assertEquals(bg, ((ColorDrawable) again.findViewById(R.id.re_Top).getBackground()).getColor());
        assertEquals(10, ((SeekBar) again.findViewById(R.id.sbFontSize)).getProgress());
    }

    @Test
    public void vipChapterIsPreviewedThenBought() throws Exception {
        // Registers a user through the HTTP endpoint with a form-encoded body, then makes the
        // returned userId the app's current user.
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.novel.example/PhRegister").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("Mobile=13900000001&Password=pw&ConfirmPassword=pw".getBytes());
        int userId = JSON.parseObject(new String(http.getInputStream().readAllBytes(), UTF_8)).getIntValue("userId");
        BaseApplication.userEntity.setUserId(userId);
        // Chapter 1006 of book 2 is a VIP chapter, so opening it shows a purchase dialog with a
        // price of 12 and the new user's balance of 0.
        ActivityController<ReadBookActivity> c = open(2, 1006);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("价格：12阅币", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        assertEquals("余额：0阅币", ((TextView) dialog.findViewById(R.id.balance)).getText().toString());
        Path file = Paths.get(Constant.BookPath + "2/1006.txt");
        String preview = text(file);
        // Before purchase, only a preview ending in "……" is saved, and the reader shows it as
        // chapter index 3.
        assertTrue(preview.endsWith("……"));
        assertEquals(3, readView(c.get()).getReadPos()[0]);

        // Buying with no coins shows the insufficient-balance toast and starts the recharge page.
        dialog.findViewById(R.id.buyRead).performClick();
        waitFor(() -> "阅币不足，请充值！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(RechargeWapActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Returning from the recharge page without paying shows the "no recharge" toast once.
        c.pause().resume();
        waitFor(() -> "您没有充值，无法阅读当前章节！".equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        // A second return must add no toast. The sleep and the always-true waitFor give any late
        // callback a chance to run before the count is compared.
        c.pause().resume();
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // 20 coins covers the price of 12, so the next purchase replaces the preview file with the
        // full chapter.
        server.addCoins(userId, 20);
        dialog.findViewById(R.id.buyRead).performClick();
        waitFor(() -> !text(file).equals(preview));
        String full = text(file);
        // The full text must keep the preview minus its last two characters, "……". For a preview
        // "abc……" of length 5, substring(0, 3) is "abc".
        assertTrue(full.length() > preview.length() && full.startsWith(preview.substring(0, preview.length() - 2)));
        // An end offset past the preview's length shows that the view has reloaded the full
        // chapter.
        waitFor(() -> readView(c.get()).isPrepared && readView(c.get()).getReadPos()[2] > preview.length());
    }

    /**
     * open builds the activity, then waits until the read view exists and is prepared. build alone
     * does not wait, as at 146, where book 999 has no chapters.
     */
    private ActivityController<ReadBookActivity> open(int book, int chapter) {
        ActivityController<ReadBookActivity> c = build(book, chapter);
        waitFor(() -> readView(c.get()) != null && readView(c.get()).isPrepared);
        return c;
    }

    private static ActivityController<ReadBookActivity> build(int book, int chapter) {
        Application app = RuntimeEnvironment.getApplication();
        // The write-storage permission is granted before setup, which runs the activity through
        // create, start and resume.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ReadBookActivity.class, new Intent(app, ReadBookActivity.class)
                .putExtra(ReadBookActivity.BOOK_ID, book).putExtra(ReadBookActivity.CHAPTER_ID, chapter)).setup();
    }

    private static BaseReadView readView(Activity a) {
        // The read view is the first child of flReadWidget. getChildAt gives null when none has
        // been added, which open's waitFor checks for.
        return (BaseReadView) ((FrameLayout) a.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    private static String text(Path file) {
        try {
            return new String(Files.readAllBytes(file), UTF_8);
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as "", so polling lambdas such as the one at 267
            // never throw.
            return "";
        }
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /**
     * Counts only exact ARGB matches, so anti-aliased glyph edges in blended colours are not
     * included.
     */
    private static int count(Bitmap b, int color) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px) {
            n += p == color ? 1 : 0;
        }
        return n;
    }

    private static void tap(BaseReadView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The main looper is then idled
        // for 600 ms so delayed work from the tap runs before the caller asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
