/*
 * Checks the main screen's five tabs and what each fragment shows, with data served by the test
 * server from AppTestBase. start builds a fresh MainActivity into main, and the helpers read the
 * fragment in mainContent through shown and its recyclerView through list. login registers a new
 * phone through post and writes the user id into BaseApplication directly, so screens see a
 * logged-in user without the login screen. item creates and binds a view holder for one adapter
 * position, so rows can be read and clicked without a layout pass.
 */
package com.torletor.readdog.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rd.pageindicatorview.view.PageIndicatorView;
import com.torletor.readdog.AppTestBase;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.BookDetailsActivity;
import com.torletor.readdog.activity.MainActivity;
import com.torletor.readdog.activity.RechargeRecordActivity;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.activity.RegisterAndLoginActivity;
import com.torletor.readdog.activity.SignActivity;
import com.torletor.readdog.activity.WebViewActivity;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.fragment.BookShelfFragment;
import com.torletor.readdog.fragment.CategoryFragment;
import com.torletor.readdog.fragment.HomeFragment;
import com.torletor.readdog.fragment.HotSortFragment;
import com.torletor.readdog.fragment.MeFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTestBase {
    /**
     * Static so the count keeps rising across test methods, giving each registered phone a new
     * number.
     */
    private static int phones;
    private MainActivity main;
    private String phone;

    @Test
    public void appStartsOnHomeFilledFromServer() {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // MainActivity records itself as BaseApplication.mainActivity.
        assertSame(main, BaseApplication.mainActivity);
        assertTrue(shown() instanceof HomeFragment);
        // The home adapter is set only once the server reply arrives.
        waitFor(() -> list().getAdapter() != null);
        assertTrue(list().getAdapter().getItemCount() > 1);
    }

    @Test
    public void tabsShowANewFragmentEachTimeAndMeWithNoUserOpensLogin() {
        start();
        Class<?>[] kinds = {HomeFragment.class, CategoryFragment.class, HotSortFragment.class, BookShelfFragment.class};
        int[] tabs = {R.id.tabHome, R.id.tabCategory, R.id.tabHotSort, R.id.tabShelf};
        for (int i = 0; i < tabs.length; i++) {
            Fragment before = shown();
            tab(tabs[i]);
            assertSame(kinds[i], shown().getClass());
            // Every tab click shows a new fragment instance, even the kind already showing.
            assertNotSame(before, shown());
        }
        Fragment shelf = shown();
        tab(R.id.tabMe);
        // With no user the Me tab leaves the shelf in place and starts the login screen in login
        // mode.
        assertSame(shelf, shown());
        assertEquals(RegisterAndLoginActivity.class.getName(), started());
        assertEquals(RegisterAndLoginActivity.PageType.login, RegisterAndLoginActivity.pageType);
    }

    @Test
    public void homeBannersScrollByThemselvesWithTheIndicatorFollowing() throws Exception {
        start();
        waitFor(() -> main.findViewById(R.id.bannerViewPager) != null);
        ViewPager pager = main.findViewById(R.id.bannerViewPager);
        PageIndicatorView dots = main.findViewById(R.id.pageIndicatorView);
        // The indicator's selected index sits in a private field, read here through reflection.
        java.lang.reflect.Field selection = PageIndicatorView.class.getDeclaredField("selection");
        selection.setAccessible(true);
        int count = pager.getAdapter().getCount();
        assertTrue(count > 1);
        // Waits for the first banner image to load before timing the scroll.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        for (int step = 1; step <= count; step++) {
            // Each four-second idle moves one page; with count 3, steps 1, 2, 3 expect pages 1, 2,
            // 0, so the last step wraps to the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(step % count, pager.getCurrentItem());
            assertEquals(step % count, selection.getInt(dots));
        }
    }

    @Test
    public void homeShowsSectionsAndShortcutsOpenShelfAndRecharge() {
        start();
        waitFor(() -> list().getAdapter() != null && main.findViewById(R.id.shelfTextView) != null);
        RecyclerView rv = list();
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        StringBuilder rows = new StringBuilder();
        // Position 0 is left out; every other row is encoded as its type and its span in the grid.
        for (int p = 1; p < rv.getAdapter().getItemCount(); p++) {
            int type = rv.getAdapter().getItemViewType(p);
            // Type 3 is a section header shown by its text, type 1 a cover ("c"), any other type a
            // row ("r"); for example "主编力荐3 c1 c1 c1" is a full-width header over three covers of
            // span 1.
            rows.append(type == 3 ? ((TextView) item(rv, p)).getText() : type == 1 ? "c" : "r")
                    .append(grid.getSpanSizeLookup().getSpanSize(p)).append(' ');
        }
        assertEquals("主编力荐3 c1 c1 c1 热门连载3 r3 r3 完本精选3 c1 c1 c1 ", rows.toString());
        // Position 2 is the first cover after the first header.
        View cover = item(rv, 2);
        assertTrue(shows(cover, "青云剑录"));
        cover.performClick();
        // Clicking the cover starts the book details screen with book id 2.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(BookDetailsActivity.BOOK_ID, 0));

        main.findViewById(R.id.rechargeTextView).performClick();
        assertEquals(RechargeWapActivity.class.getName(), started());
        main.findViewById(R.id.shelfTextView).performClick();
        // The shelf shortcut switches fragments through a transaction, which idling runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof BookShelfFragment);
    }

    @Test
    public void categoryFiltersChangeTheListRefreshResetsAndLoadsMore() {
        start();
        waitFor(() -> BaseApplication.classCategories != null);
        tab(R.id.tabCategory);
        waitFor(() -> list().getAdapter() != null);
        assertEquals(Arrays.asList("边关月", "星光便利店", "青云剑录", "第七个房客", "雨巷里的咖啡馆", "山海行"), titles());
        // Filters stack: the sort tag at position 2 reorders all six books, then each later tag
        // keeps only part of the current list.
        filter(R.id.sortRecyclerView, 2, "青云剑录", "第七个房客", "星光便利店", "雨巷里的咖啡馆", "山海行", "边关月");
        filter(R.id.statusRecyclerView, 3, "第七个房客", "雨巷里的咖啡馆", "山海行");
        filter(R.id.attributeRecyclerView, 2, "雨巷里的咖啡馆", "山海行");
        filter(R.id.classIdRecyclerView, 3, "山海行");

        // The first class tag is not clickable.
        assertFalse(item(rv(R.id.classIdRecyclerView), 0).isClickable());
        // Only the tags clicked at position 3 carry focus in the class and status rows.
        assertEquals(Arrays.asList(false, false, false, true, false, false), focus(tags(R.id.classIdRecyclerView)));
        assertEquals(Arrays.asList(false, false, false, true), focus(tags(R.id.statusRecyclerView)));

        BGARefreshLayout refresh = main.findViewById(R.id.rl_modulename_refresh);
        // Refreshing reloads all six books, led by 边关月 as in the unfiltered list.
        refresh.beginRefreshing();
        waitFor(() -> titles().size() == 6);
        assertEquals("边关月", titles().get(0));
        refresh.beginLoadingMore();
        waitFor(() -> {
            // Loading more finishes through delayed main-looper work, so each poll advances the
            // clock 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !refresh.isLoadingMore();
        });
        // Loading more adds nothing here, so the list keeps six books.
        assertEquals(6, titles().size());
    }

    @Test
    public void categoryTabOpensBeforeTheCategoriesArrive() {
        start();
        // Clearing the categories makes the tab open as if they had not arrived yet.
        BaseApplication.classCategories = null;
        main.findViewById(R.id.tabCategory).performClick();
        // Commits the fragment switch at once instead of idling the looper.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> list().getAdapter() != null);
        assertEquals(6, titles().size());
        // The class filter row stays empty while the book list still loads.
        assertEquals(0, rv(R.id.classIdRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void rankingsShowThreeNumberedListsWithHeaders() {
        start();
        tab(R.id.tabHotSort);
        waitFor(() -> list().getAdapter() != null);
        RecyclerView rv = list();
        // The list holds three ranking lists of equal length n.
        int n = rv.getAdapter().getItemCount() / 3;
        assertTrue(n > 1 && rv.getAdapter().getItemCount() == 3 * n);
        String[] heads = {"点击榜", "畅销榜", "收藏榜"};
        for (int p = 0; p < 3 * n; p++) {
            View row = item(rv, p);
            TextView head = row.findViewById(R.id.headTitle);
            // For example with n = 5, positions 0, 5 and 10 show the headers 点击榜, 畅销榜 and 收藏榜, and
            // index labels run 1 to 5 in each list.
            assertEquals(p % n == 0, head.getVisibility() == View.VISIBLE);
            if (p % n == 0) assertEquals(heads[p / n], head.getText().toString());
            assertEquals(String.valueOf(p % n + 1), ((TextView) row.findViewById(R.id.bookIndex)).getText().toString());
        }
    }

    @Test
    public void rankingsStopLoadingWhenTheServerCannotBeReached() {
        start();
        // Waits until no call is running, then drops pooled connections, so the ranking request
        // must open a new connection through the changed proxy.
        waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        OkHttpUtils.getClient().connectionPool().evictAll();
        // Port 1 makes the proxy unreachable; the test expects an adapter with no items rather
        // than an endless wait.
        System.setProperty("http.proxyPort", "1");
        try {
            tab(R.id.tabHotSort);
            waitFor(() -> list().getAdapter() != null);
            assertEquals(0, list().getAdapter().getItemCount());
        } finally {
            // Points the proxy back at server.port() for the tests that follow.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void shelfShowsRecommendedForNoneThenTheUsersBooksPaged() throws Exception {
        // Logs in before start so the new main screen already has the user.
        int user = login();
        start();
        tab(R.id.tabShelf);
        waitFor(() -> list().getAdapter() != null);
        // A user with no books gets the recommended list under its own title.
        assertTrue(shows(main.findViewById(R.id.titleBarView), "推荐小说"));
        assertEquals(6, titles().size());

        // Three books are added straight on the server.
        for (int book : new int[]{3, 5, 1}) post("AddUserBook", "userid=" + user + "&novelid=" + book);
        // Clicking the tab again creates a new fragment, which fetches the user's books.
        tab(R.id.tabShelf);
        waitFor(() -> list().getAdapter() != null);
        assertFalse(shows(main.findViewById(R.id.titleBarView), "推荐小说"));
        // The first page shows two books, and loading more brings the third, so pages hold two
        // here.
        assertEquals(Arrays.asList("雨巷里的咖啡馆", "星光便利店"), titles());
        ((BGARefreshLayout) main.findViewById(R.id.rl_modulename_refresh)).beginLoadingMore();
        waitFor(() -> titles().size() == 3);
        assertEquals("第七个房客", titles().get(2));
    }

    @Test
    public void meShowsTheUserOpensMenuRowsAndLogsOut() throws Exception {
        int user = login();
        // Coins are added before start so the Me screen reads the new balance.
        server.addCoins(user, 120);
        start();
        tab(R.id.tabMe);
        assertTrue(shown() instanceof MeFragment);
        waitFor(() -> ((TextView) main.findViewById(R.id.userName)).getText().length() > 0);
        assertEquals(phone, text(R.id.userName));
        assertEquals("普通书友", text(R.id.level));
        // A tab separates the amount from the unit.
        assertEquals("120\t阅币", text(R.id.money));
        // rows and screens are parallel: each row click must start the screen at the same index.
        int[] rows = {R.id.recharge, R.id.vipLevel, R.id.signToMoney, R.id.rechargeRecord, R.id.aboutMe};
        Class<?>[] screens = {RechargeWapActivity.class, WebViewActivity.class, SignActivity.class, RechargeRecordActivity.class, WebViewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        main.findViewById(R.id.logout).performClick();
        // Idling runs the fragment switch after logout, which returns to Home and leaves a user
        // with id 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(0, BaseApplication.userEntity.getUserId());
    }

    /** Registers a new phone with the server and keeps its user id, as the login screen does. */
    private int login() throws Exception {
        // The counter goes up first, so the first call gives 13800001.
        phone = "1380000" + ++phones;
        // The new user id comes from the JSON reply.
        int id = JSON.parseObject(post("PhRegister", "mobile=" + phone + "&password=pw&confirmpassword=pw")).getIntValue("userId");
        BaseApplication.userEntity.setUserId(id);
        return id;
    }

    /**
     * Sends the form as UTF-8 and returns the reply body; HttpURLConnection throws from
     * getInputStream on an error status, which fails the test.
     */
    private static String post(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/hzzrhzzr/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String started() {
        // Each call takes the next started activity, so it reflects the latest click only if
        // earlier starts were read.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // Idling lets the fragment transaction from the tab click finish before callers look at
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private RecyclerView list() {
        return shown().getView().findViewById(R.id.recyclerView);
    }

    private RecyclerView rv(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<BookCategory> tags(int id) {
        return ((BaseQuickAdapter<BookCategory, ?>) rv(id).getAdapter()).getData();
    }

    /** Clicks a filter tag; the list must become the given titles. */
    private void filter(int row, int position, String... want) {
        // The click goes to the bound holder's view, which carries the listener the adapter sets
        // when binding.
        item(rv(row), position).performClick();
        waitFor(() -> titles().equals(Arrays.asList(want)));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Every data item is taken as a Book.
        for (Object o : ((BaseQuickAdapter<?, ?>) list().getAdapter()).getData()) titles.add(((Book) o).getTitle());
        return titles;
    }

    private static List<Boolean> focus(List<BookCategory> tags) {
        List<Boolean> marks = new ArrayList<>();
        for (BookCategory c : tags) marks.add(c.isFocus());
        return marks;
    }

    /** A data row as the list shows it: a holder bound at that position. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // The holder is created and bound but never attached, so the returned view has content and
        // click handling without layout.
        RecyclerView.ViewHolder holder = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static boolean shows(View view, String text) {
        // The whole text must equal the string, unlike the substring match in LoginTest.has.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
