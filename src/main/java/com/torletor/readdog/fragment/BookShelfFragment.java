/*
 * Shows the user's bookshelf as a three-column grid of reading-history entries, fetched page by
 * page from the MyNovel endpoint, with pull-to-refresh and load-more driven by a BGARefreshLayout.
 * initData wires the refresh layout and the grid, then postData builds the request URL from the
 * current user id and pageIndex. Its callbacks either create the adapter or append to it.
 * pageIndex, isLodeMore and bookShelfAdapter are the shared state: refresh resets the page and
 * nulls the adapter, load-more advances the page, and failures step it back. When the server
 * reports no history, its recommended list replaces the shelf and the title changes.
 */
package com.torletor.readdog.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.adapter.BookShelfAdapter;
import com.torletor.readdog.entity.BookHistory;
import com.torletor.readdog.fragment.base.BaseFragment;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.FastJSONParser;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.widget.TitleBarView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架
 */
public class BookShelfFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Zero-based page counter; the offset sent to the server is pageIndex * pageSize.
     */
    private int pageIndex;
    /**
     * Two items per request.
     */
    private int pageSize = 2;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Returned to the refresh layout from load-more; set true after a success and false after a
     * failure or end response.
     */
    private boolean isLodeMore = true;
    private RecyclerView recyclerView;
    private BookShelfAdapter bookShelfAdapter;


    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_bookshelf,container,false);
        return fragmentView;
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {
        // The refresh layout and the grid must exist before postData, because every callback
        // touches mRefreshLayout and the success path sets the adapter on recyclerView.
        initRefreshLayout();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        postData();
    }

    private void postData() {
        // The loading animation runs only for the first page; later pages rely on the layout's own
        // load-more footer.
        if (pageIndex == 0){
            startAnim();
        }
        HashMap<String, String> hashMap = new HashMap<>();

        String urlPath = "http://partner.iread.wo.com.cn/hzzrhzzr/MyNovel";
        // A user id of 0 adds no userid parameter.
        if (BaseApplication.userEntity.getUserId() != 0)
            urlPath = urlPath + "?userid=" + BaseApplication.userEntity.getUserId();

        // Joins with ? or & depending on whether userid was added. The ByKey value is MD5Encode of
        // the user id text followed by ReadDogMD5.ByKey, so user 42 gives ?userid=42&ByKey=... and
        // user 0 gives ?ByKey=... computed from "0" plus the key.
        urlPath += (urlPath.contains("?") ? "&" : "?") + "ByKey="+ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, "");


        // The server's pageIndex parameter receives an offset: page 3 with size 2 sends
        // pageIndex=6&pageSize=2.
        urlPath += "&pageIndex="+pageIndex*pageSize+"&pageSize="+pageSize;

        RequestAccessUtils.getData(urlPath, hashMap, new Y_NetWorkResponse<BookHistory>() {
            @Override
            public void successResponse(List<BookHistory> data, String strJsonData) {
                stopAnim();
                isLodeMore = true;
                // A null adapter means the first load or a pull-to-refresh, which nulls it. Only
                // then is a new adapter built with a 10dp gray spacer header; otherwise the page
                // is appended.
                if (bookShelfAdapter == null) {
                    mRefreshLayout.endRefreshing();
                    bookShelfAdapter = new BookShelfAdapter();
                    View view = new View(getActivity());
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(10,getActivity()));
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray_e));
                    bookShelfAdapter.addHeaderView(view);
                    bookShelfAdapter.setNewData(data);
                    recyclerView.setAdapter(bookShelfAdapter);
                } else {
                    mRefreshLayout.endLoadingMore();
                    bookShelfAdapter.addData(data);
                }
            }

            @Override
            public void failResponse(JSONObject object) {
                stopAnim();
                isLodeMore = false;
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Steps back the page that load-more advanced, so the next attempt requests it
                // again.
                pageIndex--;
                try {
                    // Only the server's no-reading-history message is handled here. Its bayList of
                    // recommended books is parsed into a fresh adapter with the same spacer
                    // header, and the title bar switches to the recommendation title; any other
                    // failure leaves the list as it is.
                    if (object.getString("message").equals("没有阅读记录，返回推荐小说")) {
                        showToast("您没有任何阅读记录，给您推荐了几本小说...");
                        bookShelfAdapter = new BookShelfAdapter();
                        bookShelfAdapter.setNewData(FastJSONParser.getBeanList(object.getString("bayList"),BookHistory.class));
                        View view = new View(getActivity());
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(10,getActivity()));
                        view.setLayoutParams(layoutParams);
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.gray_e));
                        bookShelfAdapter.addHeaderView(view);
                        recyclerView.setAdapter(bookShelfAdapter);
                        TitleBarView titleBarView = findViewById(R.id.titleBarView);
                        titleBarView.setTitleBarTitle("推荐小说");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {
                isLodeMore = false;
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                stopAnim();
                // Same page rollback as failResponse.
                pageIndex--;
            }
        }, BookHistory.class);
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void initRefreshLayout() {
        mRefreshLayout = findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageIndex = 0;
        // Dropping the adapter makes the next success build a fresh one instead of appending.
        bookShelfAdapter = null;
        postData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        pageIndex++;
        postData();
        // Reports whether more loading is allowed, using the flag as the most recent callback to
        // run left it.
        return isLodeMore;
    }
}
