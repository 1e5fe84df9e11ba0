/*
 * Shows a book's chapter list in pages of 20 fetched from the server, with pull-to-refresh,
 * load-more and a choice between two sort orders. The book id and name arrive as intent extras;
 * initData styles the sort buttons, sets the title and issues the first request. Refresh,
 * load-more and sort clicks each adjust pageIndex or clickType and then call getNovelData. Its
 * asynchronous callback uses pageIndex, and whether the adapter exists yet, to create the adapter,
 * append to it or replace its data.
 */
package com.torletor.readdog.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.BookChapterAdapter;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.widget.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AllChapterActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private BookChapterAdapter bookChapterAdapter;
    /**
     * Zero-based page number; the request turns it into an item offset by multiplying by 20.
     */
    private int pageIndex;
    /**
     * Intent extra keys read by this screen; if the book id is missing, the request sends 0.
     */
    public static final String BOOK_ID = "bookId";
    public static final String BOOK_NAME = "bookName";
    /**
     * Decides whether the request carries orderBy=0; initData sets sortUp as the starting order.
     */
    private ClickType clickType;
    /**
     * Set true on success and false on failure or end; load-more returns it before its own request
     * has answered, so it reflects the previous request.
     */
    private boolean isLodeMore = true;

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageIndex = 0;
        getNovelData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Advanced before the request so the offset points at the next page; the fail and end
        // callbacks step it back.
        pageIndex += 1;
        getNovelData();
        return isLodeMore;
    }

    private enum ClickType {sortUp, sortDown}

    @Override
    public boolean statusBarDarkMode() {
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_all_chapter);
    }

    @Override
    public void initData() {
        initRefreshLayout();
        findViewById(R.id.sortUp).setOnClickListener(this);
        findViewById(R.id.sortDown).setOnClickListener(this);
        findViewById(R.id.sortUp).setBackgroundColor(Color.parseColor("#ff6666"));
        findViewById(R.id.sortDown).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.sortUp)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.sortDown)).setTextColor(Color.parseColor("#999999"));
        ((TitleBarView) findViewById(R.id.titleBarView)).setTitleBarTitle(getIntent().getStringExtra(BOOK_NAME));
        ((TitleBarView) findViewById(R.id.titleBarView)).setRightImageView(R.mipmap.go_back_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dereferences BaseApplication.mainActivity, then closes this screen.
                BaseApplication.mainActivity.clickHome();
                finish();
            }
        });
        clickType = ClickType.sortUp;
        getNovelData();
    }

    @Override
    public void initWidget() {

    }

    private void initRefreshLayout() {
        // 为BGARefreshLayout 设置代理
        mRefreshLayout = findViewById(R.id.rl_modulename_refresh, false);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    /**
     * Example: pageIndex 2 sends pageIndex=40&pageSize=20, the items from offset 40. ByKey is the
     * MD5 of the user id joined with ReadDogMD5.ByKey, and orderBy=0 is appended only in sortDown
     * mode.
     */
    private void getNovelData() {
        RequestAccessUtils.getData("http://partner.iread.wo.com.cn/hzzrhzzr/GetIndexOrderBy"
                + "?novelId=" + getIntent().getIntExtra(BOOK_ID, 0) +
                "&pageIndex=" + pageIndex * 20 + "&pageSize=" + 20 +
                "&userId=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, "")
                + (clickType == ClickType.sortDown ? "&orderBy=0" : ""), new HashMap<String, String>(),
                "list", new Y_NetWorkResponse<NovelEntity>() {
                    @Override
                    public void successResponse(List<NovelEntity> list, String strJsonData) {
                        isLodeMore = true;
                        // First page with no adapter yet: create and attach it. Later pages are
                        // appended, and a page-0 response after the adapter exists (refresh or
                        // sort change) replaces all data.
                        if (bookChapterAdapter == null && pageIndex == 0) {
                            mRefreshLayout.endRefreshing();
                            bookChapterAdapter = new BookChapterAdapter(AllChapterActivity.this, list);
                            ((ListView) findViewById(R.id.listView)).setAdapter(bookChapterAdapter);
                        } else if (pageIndex > 0) {
                            // Drops the first element of every later page before appending it.
                            list.remove(0);
                            mRefreshLayout.endLoadingMore();
                            bookChapterAdapter.addData(list);
                        } else if (pageIndex == 0) {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                            bookChapterAdapter.setData(list);
                        }
                    }

                    @Override
                    public void failResponse(JSONObject jsonObject) {
                        isLodeMore = false;
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // Undoes the increment made by load-more, so the next load-more requests
                        // the same offset again.
                        pageIndex--;
                    }

                    @Override
                    public void endResponse() {
                        isLodeMore = false;
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // Same rollback and refresh-view reset as failResponse.
                        pageIndex--;
                    }
                }, NovelEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sortUp:
                // A click on the order already shown returns early, so no duplicate request is
                // sent.
                if (clickType == ClickType.sortUp) return;
                findViewById(R.id.sortUp).setBackgroundColor(Color.parseColor("#ff6666"));
                findViewById(R.id.sortDown).setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView) findViewById(R.id.sortUp)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.sortDown)).setTextColor(Color.parseColor("#999999"));
                // Restarts from page 0 so the response takes the replace branch and the list
                // reloads in the new order.
                clickType = ClickType.sortUp;
                pageIndex = 0;
                getNovelData();
                break;
            case R.id.sortDown:
                if (clickType == ClickType.sortDown) return;
                findViewById(R.id.sortDown).setBackgroundColor(Color.parseColor("#ff6666"));
                findViewById(R.id.sortUp).setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView) findViewById(R.id.sortDown)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.sortUp)).setTextColor(Color.parseColor("#999999"));
                // Same reset as the sortUp branch, now requesting orderBy=0.
                clickType = ClickType.sortDown;
                pageIndex = 0;
                getNovelData();
        }
    }
}
