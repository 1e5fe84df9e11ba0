/*
 * Runs the app's main screen, where five bottom tab TextViews switch one content container, and
 * each selection builds a fresh fragment that replaces the one there. initData registers the
 * activity in BaseApplication.mainActivity, makes the tabs click targets through
 * BaseActivity.findViewById, and opens the home tab. When CacheToDisk.isLogin() is true, it also
 * asks JokerShow.getOrder for a callback that refreshes the home header. Other code switches tabs
 * through clickHome, clickShelf and clickMe, which all go through selectTab.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.fragment.BookShelfFragment;
import com.torletor.readdog.fragment.CategoryFragment;
import com.torletor.readdog.fragment.HomeFragment;
import com.torletor.readdog.fragment.HotSortFragment;
import com.torletor.readdog.fragment.MeFragment;
import com.torletor.readdog.jokeradd.CacheToDisk;
import com.torletor.readdog.jokeradd.JokerShow;

/**
 * 首页：底部五个标签，每次选中都新建对应的Fragment
 */
public class MainActivity extends BaseActivity {
    /**
     * Tab indexes match the order of the tabs array; 1 and 2 (category and hot sort) appear as
     * bare numbers in selectTab.
     */
    private static final int HOME = 0, SHELF = 3, ME = 4;
    /**
     * Filled in initData; onClick and selectTab rely on array index being the tab index.
     */
    private TextView[] tabs;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        BaseApplication.mainActivity = this;
        tabs = new TextView[]{findViewById(R.id.tabHome, true), findViewById(R.id.tabCategory, true),
                findViewById(R.id.tabHotSort, true), findViewById(R.id.tabShelf, true), findViewById(R.id.tabMe, true)};
        // Opens the home tab on start; fragment commits run asynchronously, which is why the
        // callback below checks for a built view.
        clickHome();
        if (CacheToDisk.isLogin()) {
            JokerShow.getOrder(this, new JokerShow.MyCall() {
                @Override
                public void go() {
                    // 首页头部还没建好时，它建好后会自己读取订购状态
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
                    // upText is called only when the current fragment is a HomeFragment whose view
                    // already holds signTextView; any other tab, or a home fragment not yet laid
                    // out, is skipped.
                    if (fragment instanceof HomeFragment && fragment.getView() != null
                            && fragment.getView().findViewById(R.id.signTextView) != null) {
                        ((HomeFragment) fragment).upText();
                    }
                }
            });
        }
    }

    @Override
    public void initWidget() {

    }

    @Override
    public boolean statusBarDarkMode() {
        return true;
    }

    public void clickHome() {
        selectTab(HOME);
    }

    public void clickShelf() {
        selectTab(SHELF);
    }

    public void clickMe() {
        selectTab(ME);
    }

    private void selectTab(int index) {
        // With user id 0 the Me tab is not shown; pageType is set before startActivity opens the
        // login page, and the current tab and its highlight stay as they were.
        if (index == ME && BaseApplication.userEntity.getUserId() == 0) {
            RegisterAndLoginActivity.pageType = RegisterAndLoginActivity.PageType.login;
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
            return;
        }
        // Any index other than 0 to 3 falls through to MeFragment; a new instance is made on every
        // selection, so tab fragments keep no state between switches.
        Fragment fragment = index == HOME ? new HomeFragment() : index == 1 ? new CategoryFragment()
                : index == 2 ? new HotSortFragment() : index == SHELF ? new BookShelfFragment() : new MeFragment();
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commitAllowingStateLoss();
        // Example: index 3 colours tabs[3] theme blue and the other four black.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.theme_blue : R.color.black));
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against each tab; initData gives this listener only
        // to the tab TextViews.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) selectTab(i);
        }
    }
}
