/*
 * Shows three book rankings (click, bestseller, collection) one after another in a single list.
 * postData runs as a chain: each step requests ReadCount with ClassId 0, 1 or 2, appends the
 * results to bookHots and calls itself with the next HotType. The nullPoint step ends the chain by
 * handing bookHots to a HotAdapter. A failed step just moves on, so the list holds only the
 * rankings that loaded.
 */
package com.torletor.readdog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.adapter.HotAdapter;
import com.torletor.readdog.entity.BookHot;
import com.torletor.readdog.fragment.base.BaseFragment;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.widget.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HotSortFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private HotAdapter hotAdapter;

    /**
     * Collects all three rankings in request order; this is the list the adapter is given.
     */
    private List<BookHot> bookHots = new ArrayList<>();

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        postData(HotType.clickHot);
    }

    private void postData(final HotType hotType) {
        // startAnim runs at every step of the chain, but stopAnim runs only at the final nullPoint
        // step.
        startAnim();
        if (hotType == HotType.nullPoint) {
            // The first completion creates the adapter with bookHots; a later completion appends
            // bookHots through addData, so the whole collected list is added again.
            if (hotAdapter == null) {
                hotAdapter = new HotAdapter();
                hotAdapter.setNewData(bookHots);
                recyclerView.setAdapter(hotAdapter);
            } else {
                hotAdapter.addData(bookHots);
            }
            stopAnim();
            return;

        }
        // HotType maps to ClassId: clickHot is 0, bestseller is 1, and any other type is 2.
        RequestAccessUtils.getData("http://partner.bookservice.example/hzzrhzzr/ReadCount?ClassId=" + (hotType == HotType.clickHot ? "0" : (hotType == HotType.bestseller ? "1" : "2")), new HashMap<String, String>(), new Y_NetWorkResponse<BookHot>() {
            @Override
            public void successResponse(List<BookHot> results, String strJsonData) {
                // The first item of each ranking carries that ranking's heading and header flag.
                // results.get(0) needs a non-empty list; an empty one throws here.
                results.get(0).setHeadTitle((hotType == HotType.clickHot ? "点击榜" : (hotType == HotType.bestseller ? "畅销榜" : "收藏榜")));
                results.get(0).setShowHeader(true);
                // Ranks are 1-based within each ranking, e.g. ten results get ranks 1 through 10.
                for (int i = 0; i < results.size(); i++) {
                    results.get(i).setIndex(i + 1);
                }
                bookHots.addAll(results);
                // Advances the chain: clickHot, then bestseller, then collection, then nullPoint.
                postData(hotType == HotType.clickHot ? HotType.bestseller : (hotType == HotType.bestseller ? HotType.collection : HotType.nullPoint));
            }

            @Override
            public void failResponse(JSONObject result) {
                postData(hotType == HotType.clickHot ? HotType.bestseller : (hotType == HotType.bestseller ? HotType.collection : HotType.nullPoint));
            }

            @Override
            public void endResponse() {
                // Handled like a failure, so it also advances the chain to the next HotType.
                failResponse(null);
            }
        }, BookHot.class);

    }

    @Override
    protected void initWidget() {
        TitleBarView titleBarView = findViewById(R.id.titleBarView);

        titleBarView.setRightImageView(R.mipmap.search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchBookActivity.class));
            }
        });
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_hotsort, container, false);
        return fragmentView;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Gives the order of the chain; nullPoint is the final step and makes no request.
     */
    private enum HotType {
        clickHot, bestseller, collection, nullPoint
    }
}
