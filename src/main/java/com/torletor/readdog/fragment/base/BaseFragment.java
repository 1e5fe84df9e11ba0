/*
 * Base for fragments that builds each fragment's view in a fixed order and lays a full-size
 * loading image over it. onCreateView first asks the subclass for its layout through
 * setContentView, whose return value is not used, so the subclass must assign fragmentView itself.
 * It then builds the hidden progress image, attaches it, and only after that calls initData and
 * initWidget, so both can use findViewById and startAnim. The lifecycle callbacks log each
 * transition and report page start and end to the analytics agent.
 */
package com.torletor.readdog.fragment.base;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torletor.readdog.R;
import com.torletor.readdog.utils.ReadDogLoger;
import com.torletor.readdog.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the subclass layout; it must be set inside setContentView, because onCreateView
	 * reads it right after that call and findViewById returns null while it is unset.
	 */
	public View fragmentView;
	private ImageView progressView;
	/**
	 * Frame animation taken from progressView's image in initProgress; startAnim and stopAnim
	 * start and stop it.
	 */
	private AnimationDrawable animationDrawable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(inflater, container, savedInstanceState);
		initProgress();
		View returnView = null;
		// A RelativeLayout root can hold the overlay directly. Any other root is wrapped in a new
		// RelativeLayout, with the overlay added last so it draws above the content.
		if (fragmentView instanceof RelativeLayout) {
			((RelativeLayout) fragmentView).addView(progressView);
			//如果界面有标题
			if (fragmentView.findViewById(R.id.titleBarView) != null) {
				//在标题下面
				((RelativeLayout.LayoutParams) progressView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.titleBarView);
			}
		} else {
			RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			relativeLayout.addView(fragmentView);
			relativeLayout.addView(progressView);
			returnView = relativeLayout;
		}
		// Runs after the overlay is attached, so a subclass may call startAnim from initData.
		initData();
		initWidget();
		// The wrapper is returned only when one was created; otherwise the subclass root itself is
		// returned.
		return returnView == null ? fragmentView : returnView;
	}

	/**
	 * 设置布局
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return 布局
	 */
	protected abstract View setContentView(LayoutInflater inflater, ViewGroup container,
	                                       Bundle savedInstanceState);

	/**
	 * 初始化组件
	 */
	protected abstract void initWidget();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReadDogLoger.debug(getClass().getSimpleName() + "........onCreate");
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化加载进度
	 */
	protected void initProgress() {
		// Match-parent size with a white background means the image hides the content beneath it
		// while visible; it starts out GONE.
		progressView = new ImageView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressView.setLayoutParams(layoutParams);
		progressView.setImageResource(R.drawable.progress_loading);
		progressView.setBackgroundColor(Color.WHITE);
		progressView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		progressView.setVisibility(View.GONE);
		// The cast holds only when R.drawable.progress_loading is an animation-list drawable.
		animationDrawable = (AnimationDrawable) progressView.getDrawable();
	}

	/**
	 * 执行进度条动画
	 */
	protected void startAnim() {
		progressView.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	/**
	 * 停止进度条动画
	 */
	protected void stopAnim() {
		progressView.setVisibility(View.GONE);
		animationDrawable.stop();
	}


	/**
	 * 查找view
	 *
	 * @param viewId
	 * @param addClickListener 是否添加点击事件
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int viewId, boolean addClickListener) {
		// Null until setContentView has assigned fragmentView.
		if (fragmentView == null) {
			return null;
		}
		View view = fragmentView.findViewById(viewId);
		if (addClickListener) {
			// Sends clicks to this fragment's onClick, which subclasses supply as the
			// View.OnClickListener.
			view.setOnClickListener(this);
		}
		return (T) view;
	}

	/**
	 * 查找view（不添加点击事件）
	 *
	 * @param <T>
	 * @param viewId
	 * @return
	 */
	protected <T extends View> T findViewById(int viewId) {
		return findViewById(viewId, false);
	}

	/**
	 * toast Message
	 *
	 * @param message
	 */
	protected void showToast(String message) {
		// A null or empty message shows nothing.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		ToastView.showToast(message, getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, using the simple class name as the page name.
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
		ReadDogLoger.debug(getClass().getSimpleName() + "........onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		ReadDogLoger.debug(getClass().getSimpleName() + "........onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ReadDogLoger.debug(getClass().getSimpleName() + "........onDestroy");
	}

	@Override
	public void onStart() {
		super.onStart();
		ReadDogLoger.debug(getClass().getSimpleName() + "........onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		ReadDogLoger.debug(getClass().getSimpleName() + "........onStop");
	}

}
