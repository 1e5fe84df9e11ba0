/*
 * Turns cached chapter files into pages and draws one page at a time. A chapter is read whole, its
 * line ends are turned into \n, and then it is broken into lines with textPaint and grouped
 * pageLineCount lines to a page. Only page offsets are stored, and the lines are rebuilt from them
 * whenever a page is drawn. openBook must succeed first; until then chapter is 0 and the page
 * methods do nothing. nextPage and prePage keep the previous state so that one cancelPage can undo
 * them, and every change tells the listener and saves {chapter, begin, end} through
 * SettingManager.
 */
package com.torletor.readdog.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.torletor.readdog.R;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.readview.manager.SettingManager;
import com.torletor.readdog.readview.utils.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分页与绘制：章节 n（从1开始，按目录顺序）读取 Constant.BookPath + bookId + "/" + 章节Id + ".txt"，
 * 按字号排成行、分成页；一页是章节文本中的偏移区间 {begin, end}。
 */
public class PageFactory {
    private final String bookId;
    private final List<NovelEntity> chapters;
    /**
     * May be null; every use checks it first.
     */
    private OnReadStateChangeListener listener;

    /**
     * Screen size and pixel margins are read once in the constructor, so a later change of size is
     * not picked up.
     */
    private final int width, height, marginWidth, marginHeight, headSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineHeight, pageLineCount;
    private Bitmap bgBitmap;
    /**
     * Percentage for the battery icon; onDraw clamps it to 0..100.
     */
    private int battery = 100;
    /**
     * Clock text is formatted once at construction, and only setTime changes it afterwards.
     */
    private String time = new SimpleDateFormat("HH:mm").format(new Date());

    private int chapter;                                // 当前章节，0 表示尚未打开
    private String text = "";                           // 当前章节文本
    private List<int[]> pages = new ArrayList<>();      // 当前章节各页 {begin, end}
    private int page;                                   // 当前页下标

    // 上一次翻页前的状态，供 cancelPage 撤销
    private int lastChapter, lastPage;
    private String lastText;
    /**
     * Also serves as the undo flag: null means there is nothing for cancelPage to restore.
     */
    private List<int[]> lastPages;

    public PageFactory(Context context, String bookId, List<NovelEntity> chapters) {
        this.bookId = bookId;
        this.chapters = chapters;
        width = ScreenUtils.getScreenWidth();
        height = ScreenUtils.getScreenHeight();
        marginWidth = ScreenUtils.dpToPxInt(15);
        marginHeight = ScreenUtils.dpToPxInt(12);
        headSize = ScreenUtils.dpToPxInt(13);
        titlePaint.setTextSize(headSize);
        titlePaint.setColor(ContextCompat.getColor(context, R.color.chapter_title_day));
        textPaint.setColor(ContextCompat.getColor(context, R.color.chapter_content_day));
        // Must run after headSize and the margins are set, because applyFont uses them to size the
        // page.
        applyFont(SettingManager.getInstance().getReadFontSize());
    }

    public void setOnReadStateChangeListener(OnReadStateChangeListener listener) {
        this.listener = listener;
    }

    private void applyFont(int fontSize) {
        textPaint.setTextSize(fontSize);
        // Line spacing is 1.4 times the font size in integer math: a 30 px font gives 30 + 12 =
        // 42.
        lineHeight = fontSize + fontSize * 2 / 5;
        // Height left after the title row, the status row and four margins: with height 1920,
        // headSize 39 and margin 36 this is 1920 - 78 - 144 = 1698.
        int visibleHeight = height - 2 * headSize - 4 * marginHeight;
        // Here 1698 / 42 gives 40 lines. The floor of 1 keeps a very large font from giving zero
        // lines per page.
        pageLineCount = Math.max(1, visibleHeight / lineHeight);
    }

    private int visibleWidth() {
        return width - 2 * marginWidth;
    }

    /**
     * 把 text 的 [begin, end) 排成行，每行 {start, end}（不含换行符），空行略去。
     */
    static List<int[]> breakLines(String text, int begin, int end, Paint paint, float maxWidth) {
        List<int[]> lines = new ArrayList<>();
        int p = begin;
        while (p < end) {
            // A newline past end is ignored and the line is cut at end, so a page range never
            // reads beyond its own end.
            int nl = text.indexOf('\n', p);
            if (nl < 0 || nl > end) {
                nl = end;
            }
            // An empty line gives no entry; its newline is simply skipped.
            if (nl == p) {
                p++;
                continue;
            }
            // breakText counts how many chars from p fit in maxWidth. The minimum of 1 keeps a
            // glyph wider than the line from stalling the loop.
            int n = Math.max(1, paint.breakText(text, p, nl, true, maxWidth, null));
            lines.add(new int[]{p, p + n});
            p += n;
            // When a line ends on its newline, that newline is consumed. For "ab\ncd" with range
            // 0..5 the lines are {0,2} and {3,5}.
            if (p == nl && p < end) {
                p++;
            }
        }
        return lines;
    }

    /**
     * 分页：每页 linesPerPage 行，页是 {begin, end}，下一页从 end 开始，末页到文本结尾。
     */
    static List<int[]> paginate(String text, Paint paint, float maxWidth, int linesPerPage) {
        List<int[]> lines = breakLines(text, 0, text.length(), paint, maxWidth);
        List<int[]> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += linesPerPage) {
            // The first page starts at 0, so leading blank lines stay on it; every later page
            // starts at its own first line.
            int begin = i == 0 ? 0 : lines.get(i)[0];
            // A page ends where the next page's first line begins, so newlines skipped between
            // them belong to the earlier page. With 90 lines at 40 per page there are 3 pages, and
            // the last runs to text.length().
            int end = i + linesPerPage < lines.size() ? lines.get(i + linesPerPage)[0] : text.length();
            pages.add(new int[]{begin, end});
        }
        // Empty text, or text made only of newlines, still gets one page, so pages.get(page) stays
        // valid.
        if (pages.isEmpty()) {
            pages.add(new int[]{0, text.length()});
        }
        return pages;
    }

    /**
     * @return 含偏移 offset 的页下标
     */
    static int pageAt(List<int[]> pages, int offset) {
        int i = 0;
        // Finds the last page whose begin is at most offset: with begins 0, 500 and 1000, offset
        // 700 gives 1. An offset past the text lands on the last page.
        while (i + 1 < pages.size() && pages.get(i + 1)[0] <= offset) {
            i++;
        }
        return i;
    }

    /**
     * @return 章节文本；章节不存在或文件不在时为 null
     */
    private String readChapter(int n) {
        // n is 1-based, so chapters.get(n - 1) picks its entry.
        if (n < 1 || n > chapters.size()) {
            return null;
        }
        File file = new File(Constant.BookPath + bookId + "/" + chapters.get(n - 1).getId() + ".txt");
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The whole file is buffered before decoding, so a UTF-8 character split across two
            // reads is still decoded correctly.
            for (int len; (len = in.read(buf)) > 0; ) {
                out.write(buf, 0, len);
            }
            // \r\n is replaced first and any lone \r after it, so every line end becomes the
            // single \n that breakLines splits on.
            return out.toString("UTF-8").replace("\r\n", "\n").replace('\r', '\n');
        } catch (IOException e) {
            // A read error is treated the same as a missing file.
            return null;
        }
    }

    private void setChapter(int n, String content) {
        chapter = n;
        text = content;
        // Repaginates at once; the caller has to set page afterwards.
        pages = paginate(text, textPaint, visibleWidth(), pageLineCount);
    }

    private void remember() {
        // Keeps references rather than copies. This is enough because setChapter and setTextFont
        // replace text and pages instead of changing them in place.
        lastChapter = chapter;
        lastText = text;
        lastPages = pages;
        lastPage = page;
    }

    private void changed(boolean chapterChanged) {
        if (listener != null) {
            if (chapterChanged) {
                listener.onChapterChanged(chapter);
            }
            // The listener receives page numbers starting at 1.
            listener.onPageChanged(chapter, page + 1);
        }
        int[] pos = getPosition();
        // Progress is saved on every change, including undo and font changes.
        SettingManager.getInstance().saveReadProgress(bookId, pos[0], pos[1], pos[2]);
    }

    /**
     * 打开章节，定位到含 position[0] 的页
     *
     * @return 0 表示章节文件不在，否则为本章页数
     */
    public int openBook(int chapter, int[] position) {
        String content = readChapter(chapter);
        // On failure the chapter, page and undo state stay exactly as they were.
        if (content == null) {
            return 0;
        }
        setChapter(chapter, content);
        // position[0] is a character offset into the chapter, the same value that changed saves; 0
        // opens the first page. position must have at least one element.
        page = pageAt(pages, position[0]);
        // Opening a chapter clears undo, so cancelPage cannot go back to what was shown before it.
        lastPages = null;
        changed(true);
        return pages.size();
    }

    public BookStatus nextPage() {
        // Nothing has been opened yet.
        if (chapter == 0) {
            return BookStatus.NO_NEXT_PAGE;
        }
        if (page < pages.size() - 1) {
            // Takes the snapshot before moving, so cancelPage can step back.
            remember();
            page++;
            changed(false);
            return BookStatus.LOAD_SUCCESS;
        }
        // Last page of the last chapter: the book has ended.
        if (chapter >= chapters.size()) {
            return BookStatus.NO_NEXT_PAGE;
        }
        // If the next chapter is missing, the state is left unchanged and the listener gets the
        // 1-based number that was tried.
        String content = readChapter(chapter + 1);
        if (content == null) {
            if (listener != null) {
                listener.onLoadChapterFailure(chapter + 1);
            }
            return BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
        }
        remember();
        setChapter(chapter + 1, content);
        page = 0;
        changed(true);
        return BookStatus.LOAD_SUCCESS;
    }

    public BookStatus prePage() {
        if (chapter == 0) {
            return BookStatus.NO_PRE_PAGE;
        }
        if (page > 0) {
            remember();
            page--;
            changed(false);
            return BookStatus.LOAD_SUCCESS;
        }
        // Page 0 of chapter 1 is the start of the book.
        if (chapter <= 1) {
            return BookStatus.NO_PRE_PAGE;
        }
        String content = readChapter(chapter - 1);
        if (content == null) {
            if (listener != null) {
                listener.onLoadChapterFailure(chapter - 1);
            }
            return BookStatus.PRE_CHAPTER_LOAD_FAILURE;
        }
        remember();
        setChapter(chapter - 1, content);
        // Entering the previous chapter from its start shows that chapter's last page.
        page = pages.size() - 1;
        changed(true);
        return BookStatus.LOAD_SUCCESS;
    }

    /**
     * 撤销上一次 nextPage/prePage
     */
    public void cancelPage() {
        // Only one level of undo: after one cancel, further calls do nothing until another move is
        // made.
        if (lastPages == null) {
            return;
        }
        // Compared before restoring, so the listener hears of a chapter change only when the undo
        // crosses chapters.
        boolean chapterChanged = lastChapter != chapter;
        chapter = lastChapter;
        text = lastText;
        pages = lastPages;
        page = lastPage;
        lastPages = null;
        changed(chapterChanged);
    }

    public void onDraw(Canvas canvas) {
        if (bgBitmap != null) {
            // The background is stretched to the full screen size.
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // Before openBook only the background is drawn.
        if (chapter == 0) {
            return;
        }
        // 章节标题
        String title = chapters.get(chapter - 1).getTitle();
        // The title is cut to as many chars as fit on one line.
        int n = titlePaint.breakText(title, true, visibleWidth(), null);
        canvas.drawText(title, 0, n, marginWidth, marginHeight + headSize, titlePaint);
        // 正文
        int[] cur = pages.get(page);
        // The first baseline sits one lineHeight below the top margin, title and second margin:
        // margin 36, headSize 39 and lineHeight 42 give 153.
        float y = 2 * marginHeight + headSize + lineHeight;
        // Lines are broken again from the page offsets with the same paint and width that paginate
        // used, so the page keeps the lines it was built from.
        for (int[] line : breakLines(text, cur[0], cur[1], textPaint, visibleWidth())) {
            canvas.drawText(text, line[0], line[1], marginWidth, y, textPaint);
            y += lineHeight;
        }
        // 电量、时间、页码
        float bottom = height - marginHeight;
        // The battery body is 1.8 × headSize wide and headSize tall, with its bottom on the bottom
        // margin line.
        float bw = headSize * 1.8f;
        Paint outline = new Paint(titlePaint);
        outline.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new RectF(marginWidth, bottom - headSize, marginWidth + bw, bottom), outline);
        // The nub spans the middle 40% of the body's height on its right side.
        canvas.drawRect(new RectF(marginWidth + bw, bottom - headSize * 0.7f, marginWidth + bw + 3, bottom - headSize * 0.3f), titlePaint);
        float level = Math.max(0, Math.min(100, battery)) / 100f;
        // The fill is inset 2 px and scales with the level: with battery 50 and bw 70 the fill is
        // (70 - 4) × 0.5 = 33 px wide.
        canvas.drawRect(new RectF(marginWidth + 2, bottom - headSize + 2, marginWidth + 2 + (bw - 4) * level, bottom - 2), titlePaint);
        canvas.drawText(time, marginWidth + bw + headSize, bottom, titlePaint);
        String pageStr = (page + 1) + "/" + pages.size();
        // Right-aligned by subtracting the measured width of the page counter.
        canvas.drawText(pageStr, width - marginWidth - titlePaint.measureText(pageStr), bottom, titlePaint);
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
    }

    /**
     * 改字号（px）后重新分页，停在原页首所在页
     */
    public void setTextFont(int fontSize) {
        // The font applies even before any chapter is open, so a later openBook paginates with it.
        applyFont(fontSize);
        if (chapter == 0) {
            return;
        }
        // Anchors on the first char of the current page, so after repagination the reader stays on
        // whichever new page covers that char.
        int begin = pages.get(page)[0];
        pages = paginate(text, textPaint, visibleWidth(), pageLineCount);
        page = pageAt(pages, begin);
        // The saved undo pages were built for the old font, so they are dropped.
        lastPages = null;
        changed(false);
    }

    public void setTextColor(int textColor, int titleColor) {
        // Takes effect on the next onDraw; nothing is redrawn here.
        textPaint.setColor(textColor);
        titlePaint.setColor(titleColor);
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return {章节, 页首偏移, 页尾偏移}
     */
    public int[] getPosition() {
        if (pages.isEmpty()) {
            // Only reached before any chapter is opened, because paginate never returns an empty
            // list; it gives {0, 0, 0}.
            return new int[]{chapter, 0, 0};
        }
        int[] cur = pages.get(page);
        return new int[]{chapter, cur[0], cur[1]};
    }

    /**
     * @return 当前页第一行
     */
    public String getHeadLineStr() {
        if (chapter == 0) {
            return "";
        }
        int[] cur = pages.get(page);
        // Rebuilds the page's lines only to take the first one; returns "" when the page holds
        // nothing but newlines.
        List<int[]> lines = breakLines(text, cur[0], cur[1], textPaint, visibleWidth());
        return lines.isEmpty() ? "" : text.substring(lines.get(0)[0], lines.get(0)[1]);
    }
}
