/*
 * Lists books by category with four rows of filter tags above the results, fetching ten books per
 * page from the CateSelect endpoint. initData builds the header holding the class, status,
 * attribute and sort tag grids, then loads the first page. A tag click stores its id in the
 * matching static filter, resets pageIndex to 0 and reloads, so the new results replace the list.
 * Pull-to-refresh resets every filter to its default and drops the adapter, load-more advances
 * pageIndex, and failures step it back. The title bar's search icon opens SearchBookActivity.
 */
package com.torletor.readdog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.adapter.CategoryAdapter;
import com.torletor.readdog.adapter.CategoryTagAdapter;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.entity.BookCategory;
import com.torletor.readdog.fragment.base.BaseFragment;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.widget.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类
 */
public class CategoryFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Header holding the four tag grids; inflated once in initData and added to each adapter
     * created after a refresh.
     */
    private View headView;
    private RecyclerView recyclerView,classIdRecyclerView,statusRecyclerView,attributeRecyclerView,sortRecyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * Static, so the selected filters are shared by every instance of this fragment. The defaults
     * 0, 0, -1 and 0 match the tags focused in addAttribute and addSort.
     */
    public static int classId = 0,status = 0,attribute = -1,sort = 0;
    /**
     * Zero-based page; the offset sent is pageIndex * 10.
     */
    private int pageIndex;
    /**
     * Returned from load-more; set true after a success and false after a failure or end response.
     */
    private boolean isLodeMore = true;
    private BGARefreshLayout mRefreshLayout;

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_category,container,false);
        return fragmentView;
    }

    @Override
    protected void initWidget() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.setRightImageView(R.mipmap.search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),SearchBookActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
        initRefreshLayout();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated without a parent so it can be handed to the adapter as a header; each tag grid
        // below has five columns.
        headView = View.inflate(getActivity(), R.layout.adapter_category_header_layout,null);
        classIdRecyclerView = (RecyclerView) headView.findViewById(R.id.classIdRecyclerView);
        classIdRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),5));

        statusRecyclerView = (RecyclerView) headView.findViewById(R.id.statusRecyclerView);
        statusRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),5));

        attributeRecyclerView = (RecyclerView) headView.findViewById(R.id.attributeRecyclerView);
        attributeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),5));

        sortRecyclerView = (RecyclerView) headView.findViewById(R.id.sortRecyclerView);
        sortRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),5));
        // Class and status tags come from lists held on BaseApplication; attribute and sort tags
        // are built locally.
        addClass(BaseApplication.classCategories);
        addStatus(BaseApplication.statusCategories);
        addAttribute();
        addSort();
        // The first load and every tag click start from page 0, which the success callback treats
        // as replace rather than append.
        pageIndex = 0;
        postData(classId,status,attribute,sort);
    }

    private void addSort(){
        CategoryTagAdapter categoryTagAdapter = new CategoryTagAdapter();
        List<BookCategory> categories = new ArrayList<>();
        // Three entries: a heading with id -2, then id 0 (recently updated, focused by default)
        // and id 1 (total clicks). The expression i-1 maps i=1 to 0 and i=2 to 1.
        for (int i = 0;i < 3; i++){
            BookCategory bookCategory = new BookCategory();
            bookCategory.setId(i == 0?-2:(i-1));
            bookCategory.setName(i == 0?"排序方式":(i == 1?"最近更新":"总点击"));
            bookCategory.setFocus(i == 1);
            categories.add(bookCategory);
        }
        categoryTagAdapter.setNewData(categories);

        categoryTagAdapter.setTagOnClickListener(new CategoryTagAdapter.TagOnClickListener() {
            @Override
            public void onClick(View view, BookCategory bookCategory) {
                // Resetting the page makes the reload replace the current results.
                pageIndex = 0;
                sort = bookCategory.getId();
                postData(classId,status,attribute,sort);
            }
        });

        sortRecyclerView.setAdapter(categoryTagAdapter);
    }


    private void addAttribute() {
        CategoryTagAdapter categoryTagAdapter = new CategoryTagAdapter();
        List<BookCategory> categories = new ArrayList<>();
        // Four entries with ids i-2: -2 for the heading, -1 for all (focused, matching the default
        // attribute), 0 for free and 1 for paid.
        for (int i = 0;i < 4; i++){
            BookCategory bookCategory = new BookCategory();
            bookCategory.setId(i - 2);
            bookCategory.setName(i == 0?"作品属性":(i == 1?"全部":(i == 2?"免费小说":"付费小说")));
            bookCategory.setFocus(i == 1);
            categories.add(bookCategory);
        }
        categoryTagAdapter.setNewData(categories);

        categoryTagAdapter.setTagOnClickListener(new CategoryTagAdapter.TagOnClickListener() {
            @Override
            public void onClick(View view, BookCategory bookCategory) {
                pageIndex = 0;
                attribute = bookCategory.getId();
                postData(classId,status,attribute,sort);
            }
        });
        attributeRecyclerView.setAdapter(categoryTagAdapter);
    }

    private void addStatus(List<BookCategory> statusCategories) {
        CategoryTagAdapter categoryTagAdapter = new CategoryTagAdapter();
        categoryTagAdapter.setNewData(statusCategories);

        categoryTagAdapter.setTagOnClickListener(new CategoryTagAdapter.TagOnClickListener() {
            @Override
            public void onClick(View view, BookCategory bookCategory) {
                pageIndex = 0;
                status = bookCategory.getId();
                postData(classId,status,attribute,sort);
            }
        });

        statusRecyclerView.setAdapter(categoryTagAdapter);

    }

    private void addClass(List<BookCategory> bookCategories) {

        CategoryTagAdapter categoryTagAdapter = new CategoryTagAdapter();
        categoryTagAdapter.setNewData(bookCategories);
        categoryTagAdapter.setTagOnClickListener(new CategoryTagAdapter.TagOnClickListener() {
            @Override
            public void onClick(View view, BookCategory bookCategory) {
                // Only this filter changes; the others keep their last selections.
                classId = bookCategory.getId();
                pageIndex = 0;
                postData(classId,status,attribute,sort);
            }
        });

        classIdRecyclerView.setAdapter(categoryTagAdapter);
    }

    /**
     * Callers pass the current static filter values; the parameters shadow the fields of the same
     * names.
     */
    private void postData(int classId,int status,int attribute,int sort){
        if (pageIndex == 0){
            startAnim();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        String urlPath = "http://partner.iread.wo.com.cn/hzzrhzzr/CateSelect";
        urlPath+="?classId="+classId;
        urlPath+="&status="+status;
        urlPath+="&attribute="+attribute;
        urlPath+="&sort="+sort;
        // Fixed page size of 10: page 2 sends pageIndex=20&pageSize=10.
        urlPath += "&pageIndex="+pageIndex*10+"&pageSize="+10;
        RequestAccessUtils.getData(urlPath, hashMap, new Y_NetWorkResponse<Book>() {
            @Override
            public void successResponse(List<Book> books, String strJsonData) {
                stopAnim();
                isLodeMore = true;
                // Three cases. With no adapter on page 0, one is built with the filter header. A
                // later page appends and ends load-more. Page 0 with an existing adapter, as after
                // a tag click, replaces the data and keeps the header.
                if (categoryAdapter == null && pageIndex == 0) {
                    mRefreshLayout.endRefreshing();
                    categoryAdapter = new CategoryAdapter();
                    categoryAdapter.setNewData(books);
                    categoryAdapter.addHeaderView(headView);
                    recyclerView.setAdapter(categoryAdapter);
                }else if (pageIndex > 0){
                    mRefreshLayout.endLoadingMore();
                    categoryAdapter.addData(books);
                } else if (pageIndex == 0){
                    mRefreshLayout.endRefreshing();
                    categoryAdapter.setNewData(books);
                }
            }

            @Override
            public void failResponse(JSONObject object) {
                stopAnim();
                isLodeMore = false;
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Rolls back the page that load-more advanced so it is retried next time.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                stopAnim();
                isLodeMore = false;
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Same page rollback as failResponse.
                pageIndex--;
            }
        }, Book.class);
    }

    @Override
    public void onClick(View view) {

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
        // Resets every filter to its default and drops the adapter, so the next success rebuilds
        // the list with the header.
        categoryAdapter = null;
        classId = 0;
        status = 0;
        attribute = - 1;
        sort = 0;
        postData(classId,status,attribute,sort);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        pageIndex++;
        postData(classId,status,attribute,sort);
        // Returns the flag as set by the most recent callback to have run.
        return isLodeMore;
    }

}
