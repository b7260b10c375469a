/*
 * Hosts a category list fragment for local services and opens the matching listing screen when a
 * category is picked. onCreate loads the category rows, sets the layout, registers the screen with
 * the application, and reads "position" (clamped to zero or more) and "from". It then adds the
 * fragment with that position as an argument. When the fragment reports a selection,
 * onYellowpageSelected rewrites the shared FilterState, starts YellowpageList and, depending on
 * fromSource, closes this and other open list screens. The static instance is set in onCreate and
 * cleared in onDestroy; the loading dialog is built on first use and reused until dismissed.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.config.MyApplication;
import com.quarevex.FragmentYellowpageList_New;
import com.umeng.analytics.MobclickAgent;

import app.dialog.DimDialog;

import model.ActivityHelper;
import app.model.TimedRetryConfig;

import java.util.ArrayList;

import app.util.ToastUtil;
import util.AppUtils;
import app.util.NetworkUtils;

import restore.ActivityRestoreHelper;

import app.common.FilterState;

import app.config2.ApiConstants;
import app.config2.YellowPageData;

/**
 * 本地服務主頁 Activity。
 */
public class LifeServiceAct extends BaseFragment implements View.OnClickListener, FragmentYellowpageList_New.OnYellowpageSelectedListener {

	/**
	 * onYellowpageSelected branches on these three values; any other "from" value takes its last
	 * branch, the same as FROM_OTHER.
	 */
	public static final String FROM_PERSONLIST = "from_personlist";
	public static final String FROM_OTHER = "from_other";
	public static final String FROM_YELLOWPAGE = "from_yellowpage";
	// MyApplication类定义对象
	public MyApplication application;
	// layout类定义对象
	public RelativeLayout backLayout;
	public RelativeLayout searchLayout;
	public ImageView postIcon;
	public TextView titleView;
	// Fragment 类定义对象
	public FragmentYellowpageList_New listFragment;
	// 变量区--------------------------------------------------------------
	// 对话框变量
	public DimDialog loadingDialog;
	public TextView loadingText;

	public int position = 0;
	public int lastPosition = 0;

	public boolean loaded = false;
	// 是否已经被销毁
	public boolean destroyed = false;
	public ArrayList<TimedRetryConfig> items = new ArrayList<TimedRetryConfig>();
	// Activity 的来源
	public String fromSource = FROM_OTHER;
	// 当前实例
	public static LifeServiceAct instance = null;

	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.btn_left); // 返回按钮
		backLayout.setOnClickListener(this);

		searchLayout = (RelativeLayout) findViewById(R.id.btn_search); // 搜索按钮
		searchLayout.setOnClickListener(this);

		postIcon = (ImageView) findViewById(R.id.img_post); // 发帖按鈕
		postIcon.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("本地服务");
	}

	// 初始化数据
	public void initData() {
	}

	/**
	 * Linear scan with equals on each element, returning the first matching index or -1; a null
	 * element throws NullPointerException.
	 */
	public int indexOf(String[] arr, String value) {
		int len = arr.length;
		for (int i = 0; i < len; ++i) {
			if (arr[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 添加子 Fragment
	 */
	public void addListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		listFragment = new FragmentYellowpageList_New();

		// 传递初始位置参数
		Bundle args = new Bundle();
		// The fragment reads its starting position from this argument; onCreate has already raised
		// negative values to 0.
		args.putInt("position", position);
		listFragment.setArguments(args);

		transaction.add(R.id.fragment_container, listFragment);
		transaction.show(listFragment);
		transaction.commit();
	}

	/**
	 * 分类点击回调，启动 YellowpageList Activity
	 */
	@Override
	public void onYellowpageSelected(String categoryId, String categoryName, int firstId, int secondId, String label) {
		// 重置筛选状态
		FilterState.reset();
		FilterState.categoryId = categoryId;
		FilterState.categoryName = categoryName;
		FilterState.sortField = firstId;
		FilterState.cityId = secondId;
		FilterState.regionId = "0";
		FilterState.districtId = 0;

		Intent intent = new Intent();
		intent.setClass(this, YellowpageList.class);
		// From the person list, this screen closes after launching, so Back from the new list
		// skips it; from the yellow page source, any open PersonList and YellowpageList instances
		// are closed as well.
		if (fromSource.equals(FROM_PERSONLIST)) {
			intent.putExtra("from", "person_list");
			startActivity(intent);
			finish();
		} else if (fromSource.equals(FROM_YELLOWPAGE)) {
			intent.putExtra("from", "tab_home");
			startActivity(intent);
			finish();
			if (PersonList.instance != null) {
				PersonList.instance.finish();
			}
			if (YellowpageList.instance != null) {
				YellowpageList.instance.finish();
			}
		} else {
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		}
	}

	public final void closePage() {
		// 当前页面关闭
		finish();
	}

	// 页面关闭函数 注意不是onstop回调
	@Override
	public void finish() {
		// 将当前activity从myapplication类的activity列表中删除
		MyApplication.getInstance().removeActivity(LifeServiceAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);// 从左侧进入，从右侧退出
	}

	// 点击监听接口函数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closePage();
			return;
		case R.id.btn_search:
			Intent i = new Intent();
			i.setClass(this, SearchAct.class);
			i.putExtra("tab", "黄页");
			startActivity(i);
			return;
		case R.id.img_post:
			AppUtils.openPublish(this); // 打开发帖
			return;
		}
	}

	public void goBack() {
		closePage();
	}

	// 打开登录点击的回调函数
	@Override
	public void openLogin() {
		ToastUtil.openLogin(this);
	}

	// 打开主页的回调函数
	@Override
	public void openHome() {
		ToastUtil.openHome(this);
	}

	@Override
	public void navigateTo(String className) {
		ToastUtil.show(this, className);
	}

	/**
	 * Fragment 检查是否为已登录用户的回调接口。
	 */
	@Override
	public boolean isLoggedIn() {
		// Returns true whenever NetworkUtils.checkNetwork gives a non-empty string.
		return !NetworkUtils.checkNetwork(this).equals("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 恢复状态时交由辅助类处理，不再初始化页面
		if (savedInstanceState != null) {
			// On restore the helper takes over and the method returns before the layout, the
			// instance field and the application's activity list are touched.
			ActivityRestoreHelper.restore(this);
			return;
		}

		// Server URLs are initialized only while the user token is the empty string.
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServerUrls(this);
		}

		// 加载分类数据
		items = YellowPageData.buildCategoryRows();

		// 先设置界面布局
		setContentView(R.layout.act_life_service_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);// 从右侧进入，从左侧退出
		// 顶部导航辅助设置
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.init(this);
		applyActivityHelper(activityHelper);
		// 获取尺寸
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 当前实例
		instance = this;

		// 全局变量
		application = MyApplication.getInstance();

		// 将当前activity加入到myapplication类的activity列表中，可以通过myapplication访问
		application.addActivity(this);

		// 获取Intent参数
		Intent intent = getIntent();
		// Example: a missing extra gives 0, and -3 is raised to 0 a few lines below.
		position = intent.getIntExtra("position", 0);
		String fromPage = intent.getStringExtra("from");
		// A blank or missing "from" becomes FROM_OTHER, so fromSource is never left null by this
		// path.
		if (AppUtils.isBlank(fromPage)) {
			fromPage = FROM_OTHER;
		}

		fromSource = fromPage;
		if (position < 0) {
			position = 0;
		}

		// 初始化界面对象-----------------------------------------------------------
		initViews();

		// 初始化数据-----------------------------------------------------------
		initData();

		// 添加 Fragment
		addListFragment();

		// 加载数据
		loadData();
	}

	public void loadData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 清除当前实例
		instance = null;
		destroyed = true;
	}

    @Override
	// 点击返回键关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, closePage and finish, and returns false instead of passing the
		// key to super; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		// 友盟统计页面启动
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计页面结束
		MobclickAgent.onPause(this);
	}

	// dialog 关闭
	@Override
	public void dismissLoadingDialog() {
		if (loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 显示加载对话框
	@Override
	public void showLoadingDialog(String message) {
		// The dialog and its text view are built once; later calls only change the message.
		// dismissLoadingDialog nulls the dialog, so the next call builds a new one.
		if(loadingDialog == null){
			loadingDialog = new DimDialog(this,R.style.dialog_loading);
			loadingDialog.setContentViewWithDim(R.layout.dialog_loading,0.6f);
			loadingText = (TextView)loadingDialog.findViewById(R.id.loading_textview);
		}
		if (loadingText!=null){
			loadingText.setText(message);
		}
		loadingDialog.show();
	}

}
