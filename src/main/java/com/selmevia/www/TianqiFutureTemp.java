/*
 * Shows a list of forecast entries handed over in the "tianqiList" intent extra, bound to a
 * ListView through WeatherForecastAdapter, with a back button and a share button. onCreate stops
 * early when restoring from saved state, and closes the screen with a toast when the list is
 * empty, so initViews only runs with data. The share popup is built once, on the first share tap,
 * from the fixed share texts, and each later tap toggles that same popup. The lifecycle methods
 * pass pause, resume and activity results on to the analytics and share libraries. The screen
 * registers with the application's activity list on create, removes itself on finish, and uses
 * slide animations in both directions.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import model.ActivityHelper;
import app.model.WeatherInfo;

import java.util.ArrayList;

import util.AppUtils;
import app.util.PrefsStore;

import app.adapter.WeatherForecastAdapter;

import app.popup.SharePopupWindow;

import app.config2.AppConstants;

public class TianqiFutureTemp extends BaseActivity implements View.OnClickListener {

	public PrefsStore weatherLoader;
	public LinearLayout headLayout;
	public TextView titleText;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public ListView listView;

	/**
	 * Taken from the intent and given to the adapter as is; it must be non-empty before initViews
	 * runs.
	 */
	public ArrayList<WeatherInfo> tianqiList;
	public boolean destroyed = false;

	public SharePopupWindow sharePopup;
	/**
	 * Guards lazy creation: sharePopup stays null until the first share tap sets this flag and
	 * builds it.
	 */
	public boolean popupCreated = false;
	public String shareTitle = "【温哥华天气】温哥华实时、7天、15天天气预报";
	public String shareContent = "人在示例网news-portal.example上线温哥华实时、7天、15天天气预报啦，还不来看看实时天气。";
	public String shareUrl = "https://www.news-portal.example/weather/mobile.php";
	public String shareImageUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns before setContentView, so no views, list or listeners are
		// set up for it.
		if (savedInstanceState != null) {
			return;
		}

		setContentView(R.layout.act_tianqi_future_temp);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);

		shareUrl = "https://www.news-portal.example/weather/mobile.php";
		shareImageUrl = AppConstants.WEATHER_ICON_PATH;

		destroyed = false;
		weatherLoader = new PrefsStore(this);

		// When AppUtils.isListEmpty reports the extra empty, the screen ends here and nothing is
		// bound.
		tianqiList = (ArrayList<WeatherInfo>) getIntent().getSerializableExtra("tianqiList");
		if (AppUtils.isListEmpty(tianqiList)) {
			showToast("无天气数据");
			finish();
			return;
		}
		initViews();
	}

	@Override
	public void finish() {
		// Deregisters first, then finishes; the reverse slide is set after super.finish so it
		// replaces the default exit transition.
		MyApplication.getInstance().removeActivity(TianqiFutureTemp.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
		// The share library is released only when BaseActivity's savedState is null.
		if (savedState != null) {
			return;
		}
		UMShareAPI.get(this).release();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The loading indicator is dismissed only when savedState is null.
		if (savedState != null) {
			return;
		}
		dismissLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so share flows started from the popup get their results back.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			showSharePopup();
			break;
		}
	}

	public final void showSharePopup() {
		if (!popupCreated) {
			popupCreated = true;
			sharePopup = new SharePopupWindow(this, shareTitle, shareContent, shareUrl, shareImageUrl);
		}
		// Anchored to the back button; repeated taps show and hide the same popup.
		sharePopup.togglePopup(btnLeft);
	}

	public final void initViews() {
		headLayout = (LinearLayout) findViewById(R.id.ll_head);

		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		// The share button is made visible here, since this screen offers sharing.
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		// A colour of 0 is fully transparent, so rows show no highlight when pressed.
		listView.setSelector(new ColorDrawable(0));
		WeatherForecastAdapter adapter = new WeatherForecastAdapter(this, tianqiList);
		listView.setAdapter(adapter);
	}
}
