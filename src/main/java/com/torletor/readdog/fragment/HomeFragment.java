/*
 * Builds the home screen: a three-column grid filled from one HomePage request, with a banner
 * header that also holds shortcut buttons. initData sets up the grid and the title-bar search
 * button, then calls getData to fetch a HomeEntity. The success callback reshapes the category
 * list: it sorts it, keeps and orders items by the recommendation list, drops some class ids, sets
 * each item's row type and span, and inserts a title item for each class. It then hands the list
 * to a HomeMultipleItemAdapter and only afterwards calls initHeadView, which needs that adapter.
 * The header's sign label is kept in tv, and upText refreshes it from two stored flags that the
 * sign button's click path also reads.
 */
package com.torletor.readdog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.pageindicatorview.view.PageIndicatorView;
import com.rd.pageindicatorview.view.animation.AnimationType;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.activity.SearchBookActivity;
import com.torletor.readdog.adapter.HomeBannerAdapter;
import com.torletor.readdog.adapter.HomeMultipleItemAdapter;
import com.torletor.readdog.adapter.base.BaseQuickAdapter;
import com.torletor.readdog.entity.BannerEntity;
import com.torletor.readdog.entity.HomeEntity;
import com.torletor.readdog.entity.RCountrEntity;
import com.torletor.readdog.fragment.base.BaseFragment;
import com.torletor.readdog.jokeradd.CacheToDisk;
import com.torletor.readdog.jokeradd.JokerShow;
import com.torletor.readdog.jokeradd.SharePreferenceUtils;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.widget.TitleBarView;
import com.torletor.readdog.widget.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Created only in the success callback, so it stays null until the first HomePage response
     * arrives; initHeadView adds its header view to it.
     */
    private HomeMultipleItemAdapter homeMultipleItemAdapter;

    private HomeBannerAdapter homeBannerAdapter;

    /**
     * The header's sign label, assigned in initHeadView; upText uses it and so must not run before
     * the header has been built.
     */
    TextView tv;

    @Override
    protected void initData() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three spans per row; each item's span size (1 or 3), set in getData, decides whether it
        // takes a third of a row or a whole row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        TitleBarView titleBarView = findViewById(R.id.titleBarView);

        titleBarView.setRightImageView(R.mipmap.search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchBookActivity.class));
            }
        });
        getData();
    }

    private void getData() {
        RequestAccessUtils.getData("http://partner.bookservice.example/hzzrhzzr/HomePage", new Y_NetWorkSimpleResponse<HomeEntity>() {

            @Override
            public void successResponse(final HomeEntity bean, JSONObject result) {
                // Bubble sort of the category items by classid, ascending, swapping neighbours in
                // place; n items take n-1 passes, and equal classids never swap, so items of one
                // class keep their server order.
                for (int i = 0; i < bean.getrCountrList().size() - 1; i++) {
                    for (int j = 0; j < bean.getrCountrList().size() - 1 - i; j++) {//冒泡排
                        if (bean.getrCountrList().get(j).getClassid() > bean.getrCountrList().get(j + 1).getClassid()) {
                            RCountrEntity rCountrEntity = bean.getrCountrList().get(j);
                            bean.getrCountrList().set(j, bean.getrCountrList().get(j + 1));
                            bean.getrCountrList().set(j + 1, rCountrEntity);
                        }
                    }
                }

                // Rebuilds the list in the order of the recommendation list: for each
                // recommendation id, every item with that classid is appended. Items whose class
                // is not listed are dropped, and an id listed twice adds its items twice.
                List<RCountrEntity> rCountrEntities = new ArrayList<>();
                for (int i = 0; i < bean.getRecorcList().size(); i++) {
                    for (int j = 0; j < bean.getrCountrList().size(); j++) {
                        if (bean.getrCountrList().get(j).getClassid() == bean.getRecorcList().get(i).getId()) {
                            rCountrEntities.add(bean.getrCountrList().get(j));
                        }
                    }
                }
                bean.setrCountrList(rCountrEntities);


                // Removes the items of classes 44, 43 and 62; i-- after each removal makes the
                // loop recheck the item that slid into index i, which would otherwise be skipped.
                for (int i = 0; i < bean.getrCountrList().size(); i++) {
                    if (bean.getrCountrList().get(i).getClassid() == 44 || bean.getrCountrList().get(i).getClassid() == 43 || bean.getrCountrList().get(i).getClassid() == 62) {
                        bean.getrCountrList().remove(bean.getrCountrList().get(i));
                        i--;
                    }
                }

                // Copies each item's row type from its matching recommendation, but an item with
                // tp 1 is forced to type 0. The span still follows the recommendation's type: type
                // 1 gives span 1 (three per row), and any other type gives span 3 (full row).
                for (int i = 0; i < bean.getrCountrList().size(); i++) {
                    for (int j = 0; j < bean.getRecorcList().size(); j++) {
                        if (bean.getrCountrList().get(i).getClassid() == bean.getRecorcList().get(j).getId()) {
                            bean.getrCountrList().get(i).setRtype(bean.getRecorcList().get(j).getRtype());
                            if (bean.getrCountrList().get(i).getTp() == 1) {
                                bean.getrCountrList().get(i).setRtype(0);
                            }
                            if (bean.getRecorcList().get(j).getRtype() == 1) {
                                bean.getrCountrList().get(i).setSpanSize(1);
                            } else {
                                bean.getrCountrList().get(i).setSpanSize(3);
                            }
                        }
                    }
                }
                // Inserts a full-width title item (type 3, span 3), named after the item, before
                // the first item of each run of equal classid. After add(i, ...) the original item
                // moves to i+1 and matches currentId, so each run gets one title; e.g. classids
                // 5,5,7 become T5,5,5,T7,7. A run with classid 0 at the very start gets no title,
                // because currentId starts at 0.
                int currentId = 0;
                for (int i = 0; i < bean.getrCountrList().size(); i++) {
                    if (currentId != bean.getrCountrList().get(i).getClassid()) {
                        currentId = bean.getrCountrList().get(i).getClassid();
                        RCountrEntity rCountrEntity = new RCountrEntity();
                        rCountrEntity.setClassid(bean.getrCountrList().get(i).getClassid());
                        rCountrEntity.setRtype(3);
                        rCountrEntity.setSpanSize(3);
                        rCountrEntity.setTitle(bean.getrCountrList().get(i).getName());
                        bean.getrCountrList().add(i, rCountrEntity);
                    }
                }

                homeMultipleItemAdapter = new HomeMultipleItemAdapter(getActivity(), bean.getrCountrList());
                // The span lookup reads the same list the adapter was built from, so the inserted
                // title items report span 3.
                homeMultipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                        return bean.getrCountrList().get(position).getSpanSize();
                    }
                });
                ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(homeMultipleItemAdapter);

                // Must come after the adapter is created, because initHeadView adds the banner
                // view to homeMultipleItemAdapter.
                initHeadView(bean.getBannerList());

            }

            @Override
            public void endResponse() {

            }

            // Left empty, so on failure no adapter is created and initHeadView never runs.
            @Override
            public void failResponse(JSONObject result) {

            }
        }, HomeEntity.class);
    }

    private void initHeadView(List<BannerEntity> banners) {
        homeBannerAdapter = new HomeBannerAdapter(getActivity(), banners);
        // Inflated without a parent so that the adapter can attach it as a header.
        final View headView = View.inflate(getActivity(), R.layout.adapter_home_banner_layout, null);
        ((AutoScrollViewPager) headView.findViewById(R.id.bannerViewPager)).setAdapter(homeBannerAdapter);
        ((PageIndicatorView) headView.findViewById(R.id.pageIndicatorView)).setCount(banners.size());
        ((PageIndicatorView) headView.findViewById(R.id.pageIndicatorView)).setAnimationType(AnimationType.WORM);
        ((PageIndicatorView) headView.findViewById(R.id.pageIndicatorView)).setRadius(2);
        ((AutoScrollViewPager) headView.findViewById(R.id.bannerViewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((PageIndicatorView) headView.findViewById(R.id.pageIndicatorView)).setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        homeMultipleItemAdapter.addHeaderView(headView);

        ((AutoScrollViewPager) headView.findViewById(R.id.bannerViewPager)).startAutoScroll();
        // Clicks on all three header buttons go to this fragment's onClick.
        headView.findViewById(R.id.signTextView).setOnClickListener(this);
        headView.findViewById(R.id.shelfTextView).setOnClickListener(this);
        headView.findViewById(R.id.rechargeTextView).setOnClickListener(this);

        tv = (TextView) headView.findViewById(R.id.signTextView);
        // Sets the sign label's text and enabled state from the stored flags as soon as tv is
        // assigned.
        upText();
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.shelfTextView:
                BaseApplication.mainActivity.clickShelf();
                break;
            case R.id.signTextView:
                // If neither check shows a signed-in user, the main activity switches to the "me"
                // tab. If CacheToDisk reports a login, the "baoyue" flag chooses between tuiDing,
                // which gets upText as its callback so the label can refresh, and showDialog. A
                // nonzero userId while CacheToDisk reports logged out matches neither branch, so
                // nothing happens.
                if (BaseApplication.userEntity.getUserId() == 0 && !CacheToDisk.isLogin()) {
                    BaseApplication.mainActivity.clickMe();
                } else if (CacheToDisk.isLogin()) {
                    if (SharePreferenceUtils.getBoolean(getActivity(), "baoyue")) JokerShow.tuiDing(getActivity(), this::upText);
                    else JokerShow.showDialog(getActivity());
                }
                break;
            case R.id.rechargeTextView:
                startActivity(new Intent(getActivity(), RechargeWapActivity.class));

                break;
        }
    }

    /**
     * If either stored flag is set, the label says the membership package is bought and can be
     * cancelled; if "tuiding" is also set, it says the package is cancelled and the button is
     * disabled. If neither flag is set, the order text is shown and the button is enabled again;
     * the first case alone leaves the clickable and enabled state as it was.
     */
    public void upText() {
        if (SharePreferenceUtils.getBoolean(getActivity(), "baoyue") || SharePreferenceUtils.getBoolean(getActivity(), "tuiding")) {
            tv.setText("您已购买看书星球黄金会员包 ,可退订");
            if (SharePreferenceUtils.getBoolean(getActivity(), "tuiding")) {
                tv.setText("您已退订看书星球黄金会员包 ");
                tv.setClickable(false);
                tv.setEnabled(false);
            }
        } else {
            tv.setText("点击订购看书星球黄金会员包 ");
            tv.setClickable(true);
            tv.setEnabled(true);
        }
    }
}
