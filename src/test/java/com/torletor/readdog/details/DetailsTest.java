/*
 * Exercises the book details page, the all-chapters page, search and the sign-in page against the
 * stub book server. Expected values are read back from the same server through api(), so
 * assertions compare screens with server answers. login() registers a new phone number and puts
 * the user id straight into the app. The helpers build activities and then use waitFor to idle the
 * main looper until their asynchronous loads fill in. head(), part() and rows() reach the sections
 * of the chapter list through its adapter, so nothing needs to be laid out.
 */
package com.torletor.readdog.details;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torletor.readdog.AppTestBase;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.AllChapterActivity;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.activity.ReadBookActivity;
import com.torletor.readdog.activity.RegisterAndLoginActivity;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.activity.SignActivity;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.Book;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTestBase {

    @Test
    public void detailsShowBookChaptersAndLikes() throws Exception {
        // Fetched before the page opens; the page is expected to show one more read than this
        // earlier answer.
        JSONObject b = ((JSONArray) api("GetNovelInfo", "keyValue=" + URLEncoder.encode("青云剑录", "UTF-8"))).getJSONObject(0);
        BookDetailsActivity a = details(2);
        View head = head(a);
        assertEquals("青云剑录", text(head, R.id.bookName));
        assertEquals("作者：白鹤归", text(head, R.id.bookAuthor));
        assertEquals("玄幻仙侠 | 更新中", text(head, R.id.bookClass));
        assertEquals("阅读：" + (b.getIntValue("readCount") + 1) + "次 | 字数：" + b.getIntValue("words"), text(head, R.id.bookReadCount));
        assertEquals(b.getString("summary"), text(head, R.id.detailsTextView));
        LinearLayout tags = head.findViewById(R.id.linearLayout);
        assertEquals(3, tags.getChildCount());
        // Tapping the second tag should open a search for that tag's text.
        tags.getChildAt(1).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        // The class name and the extra are joined into one string, so one assertEquals checks
        // both.
        assertEquals(SearchBookActivity.class.getName() + "剑道", search.getComponent().getClassName() + search.getStringExtra("bookName"));

        ListView lv = a.findViewById(R.id.chapterListView);
        // The list starts with the latest chapter, then all chapters in order; the sort button
        // flips the order of the rows after that first one.
        assertEquals(latestFirst(2, false), rows(lv));
        head.findViewById(R.id.chapterSortView).performClick();
        // Sorting is asynchronous, so the test waits for the rows instead of checking at once.
        waitFor(() -> rows(lv).equals(latestFirst(2, true)));
        assertEquals("反序", text(head, R.id.chapterSortView));
        head.findViewById(R.id.chapterSortView).performClick();
        waitFor(() -> rows(lv).equals(latestFirst(2, false)));

        // The last view of the chapter list holds a set of three books and a replace button.
        View foot = part(lv, 0);
        List<String> first = titles(foot.findViewById(R.id.recyclerView));
        assertEquals(3, first.size());
        foot.findViewById(R.id.replaceView).performClick();
        // A false containsAll means at least one title changed, not that all of them did.
        assertFalse(first.containsAll(titles(foot.findViewById(R.id.recyclerView))));
        foot.findViewById(R.id.replaceView).performClick();
        // A second press brings back the first three titles, so the two sets alternate.
        assertEquals(first, titles(foot.findViewById(R.id.recyclerView)));
    }

    @Test
    public void commentPostedShowsAtOnceAndEmptyIsRefused() {
        // Logs in first, so the comment is posted as that user.
        login();
        BookDetailsActivity a = details(3);
        // The second-to-last view of the chapter list is the comment section; book 3 starts with
        // no comments.
        ListView comments = part(a.findViewById(R.id.chapterListView), 1).findViewById(R.id.commentListView);
        assertEquals(0, rows(comments).size());
        Dialog dialog = comment(a, "写得真好");
        // The dialog closing marks the end of the post, and the new comment shows without
        // reopening the page.
        waitFor(() -> !dialog.isShowing());
        List<String> one = Arrays.asList("写得真好");
        assertEquals(one, rows(comments));
        // Whitespace-only text is refused with a toast, and the list still holds only the first
        // comment.
        Dialog empty = comment(a, "  ");
        waitFor(() -> !empty.isShowing());
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals(one, rows(comments));
        // A newly opened page for the same book shows the comment too, so the comment was stored
        // on the server.
        assertEquals(one, rows(part(details(3).findViewById(R.id.chapterListView), 1).findViewById(R.id.commentListView)));
    }

    @Test
    public void addToShelfNeedsUserThenPutsBookOnShelf() {
        BookDetailsActivity a = details(5);
        head(a).findViewById(R.id.addBookShelfButton).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // With no user, the click leads to the login page, set to show its login view.
        assertLogin(shadowOf(a).getNextStartedActivity());

        // Logging in on the same page, without reopening it, is enough for the next click to
        // succeed.
        int user = login();
        TextView button = head(a).findViewById(R.id.addBookShelfButton);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("已加入书架"));
        // Checks the new user's shelf on the server as well as the button text; book 5 should be
        // its first entry.
        JSONArray shelf = (JSONArray) api("MyNovel", "userId=" + user);
        assertEquals(5, shelf.getJSONObject(0).getIntValue("id"));
        // A newly opened page for the same book starts in the added, disabled state.
        TextView shown = head(details(5)).findViewById(R.id.addBookShelfButton);
        assertEquals("已加入书架", shown.getText().toString());
        assertFalse(shown.isEnabled());
    }

    @Test
    public void startReadingNeedsUserThenOpensFirstChapter() {
        BookDetailsActivity a = details(4);
        head(a).findViewById(R.id.openReadButton).performClick();
        assertLogin(shadowOf(a).getNextStartedActivity());
        login();
        head(a).findViewById(R.id.openReadButton).performClick();
        // After login, the reader opens at the first chapter in the server's order.
        assertReader(shadowOf(a).getNextStartedActivity(), 4, chapterId(4, 0));
    }

    @Test
    public void allChaptersPageSortAndOpen() {
        // The chapter page takes the book id and the book name as extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AllChapterActivity.class)
                .putExtra("bookId", 5).putExtra("bookName", "星光便利店");
        AllChapterActivity a = Robolectric.buildActivity(AllChapterActivity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        List<String> up = latestFirst(5, false);
        assertEquals(up, rows(lv));
        // 滚到底：下一页(从第20章起)为空
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BGARefreshLayout refresh = a.findViewById(R.id.rl_modulename_refresh);
        assertTrue(refresh.isLoadingMore());
        waitFor(() -> {
            // Advances 300ms of looper time on each check, so the refresh layout's delayed steps
            // can finish.
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !refresh.isLoadingMore();
        });
        // The next page comes back empty, so the rows stay unchanged.
        assertEquals(up, rows(lv));
        a.findViewById(R.id.sortDown).performClick();
        waitFor(() -> rows(lv).equals(latestFirst(5, true)));
        a.findViewById(R.id.sortUp).performClick();
        waitFor(() -> rows(lv).equals(up));
        // Adapter position 3 is the chapter at index 2, because the first row repeats the latest
        // chapter.
        lv.getAdapter().getView(3, null, lv).performClick();
        assertReader(shadowOf(a).getNextStartedActivity(), 5, chapterId(5, 2));
    }

    @Test
    public void searchByKeyAndButtonLoadsMoreAndKeepsResultsOnNothingFound() {
        SearchBookActivity a = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        EditText edit = a.findViewById(R.id.editSearchBook);
        edit.setText("林小满");
        // The keyboard's search action runs a search just as the button does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(rv).size() > 0);
        assertEquals(Arrays.asList("雨巷里的咖啡馆", "星光便利店"), titles(rv));
        // The results area becomes visible once a search returns books.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout).getVisibility());
        edit.setText("白鹤归");
        // A new search through the button replaces the earlier results.
        a.findViewById(R.id.upLoadSearchBook).performClick();
        waitFor(() -> titles(rv).contains("山海行"));
        List<String> two = Arrays.asList("青云剑录", "山海行");
        assertEquals(two, titles(rv));
        // Scrolling to the end brings the load-more footer into view.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> a.findViewById(R.id.loadMore) != null);
        a.findViewById(R.id.loadMore).performClick();
        // With no further results, load more leaves the list as it was; pause gives any reply time
        // to arrive.
        pause();
        assertEquals(two, titles(rv));
        edit.setText("没有这本书");
        a.findViewById(R.id.upLoadSearchBook).performClick();
        // A search that finds nothing keeps the previous results instead of clearing them.
        pause();
        assertEquals(two, titles(rv));

        // Opened with a bookName extra, as a tag tap does, the page searches that text when it
        // starts.
        Intent fromTag = new Intent(a, SearchBookActivity.class).putExtra("bookName", "神兽");
        RecyclerView tagged = Robolectric.buildActivity(SearchBookActivity.class, fromTag).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> titles(tagged).size() > 0);
        assertEquals(Arrays.asList("山海行"), titles(tagged));
    }

    @Test
    public void signPageNeedsUser() {
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        // With no user, the page sends the user to login and finishes itself.
        assertLogin(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signPageShowsLastReadAndListsAndSignsOnceADay() {
        int user = login();
        int chapter = chapterId(6, 1);
        // Records the second chapter of book 6 as the user's current chapter on the server, so the
        // page shows it as the last read.
        api("CurrentChapter", "userId=" + user + "&novelId=6&chapterId=" + chapter);
        // Both pages are opened before signing, so the second one still has an enabled button for
        // a repeat attempt.
        SignActivity a = sign(), b = sign();
        TextView last = a.findViewById(R.id.bookNameAndChapter);
        assertEquals("山海行 第二章 九尾", last.getText().toString());
        last.performClick();
        assertReader(shadowOf(a).getNextStartedActivity(), 6, chapter);
        assertEquals(6, titles(a.findViewById(R.id.recyclerView)).size());
        // The last-read row's grandparent holds a separate list of three books, apart from the
        // page's six-book list.
        assertEquals(3, titles(((View) last.getParent().getParent()).findViewById(R.id.recyclerView)).size());

        TextView button = a.findViewById(R.id.signButton);
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor(() -> !button.isEnabled());
        // After a successful sign-in the button is disabled and its text switches to the fixed
        // color 0xffee5048.
        assertEquals(0xffee5048, button.getCurrentTextColor());
        b.findViewById(R.id.signButton).performClick();
        // The second page's attempt on the same day is refused with a toast, and a newly opened
        // page starts with the button disabled.
        waitFor(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign().findViewById(R.id.signButton).isEnabled());
    }

    /**
     * A fixed half-second wait, for cases where there is no on-screen change to wait for.
     */
    private static void pause() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static SignActivity sign() {
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The last-read view is looked up by id after each looper pass, and the page is returned
        // once it exists.
        waitFor(() -> a.findViewById(R.id.bookNameAndChapter) != null);
        return a;
    }

    private static BookDetailsActivity details(int bookId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra(BookDetailsActivity.BOOK_ID, bookId);
        BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, i).setup().get();
        // The chapter list's adapter is set once the book's data arrives, which marks the page as
        // loaded.
        waitFor(() -> ((ListView) a.findViewById(R.id.chapterListView)).getAdapter() != null);
        return a;
    }

    private static Dialog comment(BookDetailsActivity a, String text) {
        part(a.findViewById(R.id.chapterListView), 1).findViewById(R.id.commentView).performClick();
        // Tapping the comment button opens a dialog, taken to be the most recent dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.commentEdit)).setText(text);
        d.findViewById(R.id.commentUpload).performClick();
        return d;
    }

    private static View head(BookDetailsActivity a) {
        ListView lv = a.findViewById(R.id.chapterListView);
        // Position 0 is the header carrying the book's info and buttons; reading it through the
        // adapter works without a layout pass.
        return lv.getAdapter().getView(0, null, lv);
    }

    private static View part(ListView lv, int fromEnd) {
        // fromEnd 0 is the last view and 1 is the one before it.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1 - fromEnd, null, lv);
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Skips header and footer views; plain TextView rows are chapter titles, and other rows
        // are comments read from commentContent.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.commentContent))).getText().toString());
        }
        return out;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than its views, so items off screen are counted too.
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) out.add(((Book) o).getTitle());
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertLogin(Intent started) {
        assertEquals(RegisterAndLoginActivity.class.getName(), started.getComponent().getClassName());
        // pageType is a static field of the login activity, so this checks which view it was told
        // to open.
        assertEquals(RegisterAndLoginActivity.PageType.login, RegisterAndLoginActivity.pageType);
    }

    private static void assertReader(Intent started, int bookId, int chapterId) {
        assertEquals(ReadBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(bookId, started.getIntExtra("bookId", 0));
        assertEquals(chapterId, started.getIntExtra("chapterId", 0));
    }

    // 在服务器上注册，再像应用的登录那样记下userId
    private static int login() {
        // A number taken from the clock keeps each registration unique within a run: 139 followed
        // by up to eight digits from nanoTime.
        String phone = "139" + (System.nanoTime() % 100000000);
        int id = ((JSONObject) api("PhRegister", "mobile=" + phone + "&password=a1&confirmpassword=a1")).getIntValue("userId");
        // Puts the id on the app's shared user entity, which is where the app itself keeps it
        // after a login.
        BaseApplication.userEntity.setUserId(id);
        return id;
    }

    private static JSONArray chapters(int bookId) {
        // The chapters in the server's order, found under the key list.
        return ((JSONObject) api("GetIndexOrderBy", "novelId=" + bookId)).getJSONArray("list");
    }

    private static int chapterId(int bookId, int index) {
        return chapters(bookId).getJSONObject(index).getIntValue("chapterid");
    }

    // 章节列表的显示：最新一章在最上，其后按正序或倒序
    private static List<String> latestFirst(int bookId, boolean reversed) {
        List<String> l = new ArrayList<>();
        for (Object c : chapters(bookId)) l.add(((JSONObject) c).getString("title"));
        if (reversed) Collections.reverse(l);
        // Prepends the latest chapter, which is the last in normal order and the first after
        // reversing; for example, chapters A, B, C give C, A, B, C or C, C, B, A.
        l.add(0, reversed ? l.get(0) : l.get(l.size() - 1));
        return l;
    }

    private static Object api(String name, String query) {
        // A plain http request; the JVM proxy set in AppTestBase sends it to the stub server
        // whatever host the URL names.
        try (InputStream in = new URL("http://books.example/api/" + name + "?" + query).openStream()) {
            // JSON.parse returns a JSONObject or a JSONArray depending on the reply, and callers
            // cast to the type they expect.
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // IO errors become assertion failures, so the tests need not declare them.
            throw new AssertionError(e);
        }
    }
}
