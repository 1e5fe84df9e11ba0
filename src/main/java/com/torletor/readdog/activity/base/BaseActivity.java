/*
 * Base for the app's activities: onCreate fixes the order as status bar setup, then layout, then
 * data, then widgets, and subclasses fill these in through four abstract methods. It is the click
 * listener for every view found with findViewById(id, true). It wraps runtime permission requests
 * so each request code maps to a listener that is called once with the result, and that result is
 * also stored in SavePreference under the permission name. onResume and onPause report to the
 * analytics agent.
 */
package com.torletor.readdog.activity.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.torletor.readdog.utils.ReadDogLoger;
import com.torletor.readdog.utils.SavePreference;
import com.torletor.readdog.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Pending permission callbacks keyed by request code; an entry lives from requestPermission
     * until its result arrives, and a second request with the same code replaces the earlier
     * listener.
     */
    private final SparseArray<OpenPermissionListener> permissionListeners = new SparseArray<>();

    public interface OpenPermissionListener {
        void onSuccess(String permission, int requestCode);

        void onError(String permission, int requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadDogLoger.debug(getClass().getSimpleName() + "........onCreate");
        // Window flags are set before the layout is applied, and initData runs after
        // setContentView so it can look up views.
        initStatusBar();
        setContentView();
        initData();
        initWidget();
    }

    /**
     * 状态栏透明、内容延伸到其下；statusBarDarkMode()为true时状态栏用深色文字
     */
    private void initStatusBar() {
        // The light status bar flag needs API 23, so older devices keep the default status bar
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the transparent bar, so
        // layouts must leave room for it themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | (statusBarDarkMode() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }

    /**
     * 设置布局
     */
    public abstract void setContentView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化组件
     */
    public abstract void initWidget();

    /**
     * @return true：状态栏深色文字(浅色背景的页面)；false：浅色文字
     */
    public abstract boolean statusBarDarkMode();

    /**
     * 查找view
     *
     * @param addClickListener 是否添加点击事件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId, boolean addClickListener) {
        // The id must exist in the current layout when addClickListener is true; the unchecked
        // cast means a mismatched type only fails where the result is assigned.
        View view = findViewById(viewId);
        if (addClickListener) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    protected void showToast(String message) {
        // Null or empty messages are dropped without a toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ToastView.showToast(message, this);
    }

    /**
     * 申请权限，已有权限直接回调onSuccess；授权结果记在SavePreference中(键为权限名)
     */
    public void requestPermission(int requestCode, String permission, OpenPermissionListener listener) {
        // An already granted permission skips the system dialog: the preference is refreshed to
        // true and onSuccess runs before this method returns.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            SavePreference.save(this, permission, true);
            listener.onSuccess(permission, requestCode);
            return;
        }
        // Stored before the request so onRequestPermissionsResult can find the listener by its
        // code.
        permissionListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OpenPermissionListener listener = permissionListeners.get(requestCode);
        // Results for codes this class did not register are ignored, and so is an empty result
        // from an interrupted request; in the empty case the listener stays registered.
        if (listener == null || permissions.length == 0) return;
        permissionListeners.remove(requestCode);
        // Only the first permission is checked, since requestPermission always asks for one; a
        // missing grant result counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The outcome is saved before the listener runs, so a listener reading SavePreference
        // already sees the new value.
        SavePreference.save(this, permissions[0], granted);
        if (granted) {
            listener.onSuccess(permissions[0], requestCode);
        } else {
            listener.onError(permissions[0], requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
