/*
 * Shows a weather screen that fills its views from one JSON payload, taken first from a cached
 * string in PrefsStore and then, when the cache is missing or more than 15 minutes old, from a
 * network request. parseWeather is the single path for both sources: it fills futureWeathers, the
 * life-index texts and weatherInfo, then drives updateTodayView, refreshFutureView and the
 * update-time label, and on a network result writes the cache and its timestamp. Four Handlers run
 * the timed visuals: the curve reveal with its weather effect, lightning flashes, a repeating fade
 * of the future-temperature row, and the tip rotation. They share the destroyed and paused flags
 * and the thunderRunning and thunderStep state. requesting keeps a second request from starting
 * until a callback or parseWeather clears it, and hasCache decides whether a failure shows a retry
 * label or closes the screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.tianqi.widget.weatherview.WeatherItemView;
import com.tianqi.widget.weatherview.WeatherView;
import com.tianqi.widget.weatherview.effect.RainView;
import com.tianqi.widget.weatherview.effect.SnowView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import model.ActivityHelper;
import model.CurrentWeather;
import app.model.WeatherInfo;

import forecast.ForecastItem;

import app.adapter.TextGridAdapter;

import app.popup.SharePopupWindow;

import callback.ResultCallback;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.config2.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TianqiYubao extends BaseActivity implements OnClickListener {

	public RelativeLayout leftButton;
	public RelativeLayout shareButton;
	/**
	 * Read from the "isPush" extra in onCreate. goBack uses it to decide whether a TabHostAct must
	 * be opened before this screen closes.
	 */
	public boolean fromPush = false;
	/**
	 * Set in onDestroy. Each of the four handlers, parseWeather and the request callbacks return
	 * early when it is set, so messages still queued after destruction do no UI work.
	 */
	public boolean destroyed = false;
	public PrefsStore preferences;
	public int density = 0;
	public ProgressBar loadingBar;
	public TextView updateTimeText;// 刷新天气时间显示
	public RelativeLayout todayLayout;// 今天天气情况显示
	public TextView weatherCover;// 天气查询过程中，显示图层
	public LinearLayout lifeIndexLayout;// 生活指数容器
	public SharePopupWindow shareDialog;

	/**
	 * Lets openShare build the share popup on its first call only. Later calls reuse that popup,
	 * so changes to the share fields after that point do not reach it.
	 */
	public boolean shareReady = false;
	public String shareTitle = "【温哥华天气】温哥华实时、7天、15天天气预报";
	public String shareContent = "城市门户网cityportal.example上线温哥华实时、7天、15天天气预报啦，还不来看看实时天气。";
	public String shareUrl = "https://www.cityportal.example/weather/mobile.php";
	public String shareImagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A recreated instance with saved state returns right after the super call, before
		// preferences, views or data are set up.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		// The screen closes at once only when isLoggedIn() is false and no cached payload exists,
		// because then there is nothing to show and requestWeather would also return without
		// acting.
		preferences = new PrefsStore(this);
		// 没有缓存数据且条件不满足时，提示后直接退出
		if (!this.isLoggedIn()
				&& AppUtils.isEmpty(preferences.getString(
						"tianqi_data"))) {
			showNoNetworkTip();
			finish();
			return;
		}
		// Kept for thunderHandler, which places the lightning image using the full screen width in
		// pixels.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		destroyed = false;
		setContentView(R.layout.act_tianqi_yubao);
		overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.setActivity(this);
		activityHelper.setStatusBarColor("#4b7df2");
		activityHelper.setDarkFont(false);

		initImmersionBar(activityHelper);
		// Registers the activity in MyApplication's record. finish removes it again, and goBack
		// reads activityStack from the same object.
		MyApplication.getInstance().addActivity(TianqiYubao.this);

		Intent intent = getIntent();
		fromPush = intent.getBooleanExtra("isPush", false);

		// Resets the share fields before any share popup is built, because openShare reads them
		// only when the popup is first created.
		shareUrl = "https://www.cityportal.example/weather/mobile.php";
		shareImagePath = AppConstants.WEATHER_ICON_PATH;

		density = AppUtils.getScreenDensity(this);

		// Must run before parseWeather below, because parsing writes into the text views and the
		// weather view that initViews looks up.
		initViews();

		// 有缓存时先显示缓存数据，过期后再刷新
		String weatherString = preferences.getString(
				"tianqi_data");
		// A missing timestamp leaves lastTime at 0, so the age test below always counts the cache
		// as expired.
		long lastTime = 0;
		String timeString = preferences.getString(
				"tianqi_data_last_time");
		if (AppUtils.isNotEmpty(timeString)) {
			lastTime = Long.parseLong(timeString);
		}
		// With a cache, the cached data is shown first. For example, a timestamp 20 minutes old
		// gives 1,200,000 ms, which is more than CACHE_EXPIRE_MS (900,000), so a refresh starts
		// with the inline loading bar. A cache 5 minutes old is only labelled with its age.
		if (AppUtils.isNotEmpty(weatherString)) {
			hasCache = true;
			parseWeather(weatherString, false);
			// 判断刷新库的时间
			if (System.currentTimeMillis() - lastTime > CACHE_EXPIRE_MS) {
				requestWeather();
			} else {
				showLastUpdateTime();
			}
		} else {
			hasCache = false;
			requestWeather();
		}

	}

	/**
	 * 关闭并退回到栈中前一个Activity
	 */
	@Override
	public void finish() {// 从记录的Activity中移除
		// Removes this class from the application's activity record before the super call, and
		// then plays the reverse slide used when leaving.
		MyApplication.getInstance()
				.removeActivity(TianqiYubao.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,
                R.anim.out_from_right);
	}

	/**
	 * Turns a drawable name such as "tianqi_w" plus a condition id into a resource id.
	 * Resources.getIdentifier returns 0 for a name it cannot find rather than throwing, so the
	 * tianqi_w44 fallback applies only when the lookup itself throws.
	 */
	public int getDrawableId(String imageId) {
		int drawableId;
		try {
			Context ctx = getBaseContext();
			drawableId = getResources().getIdentifier(imageId, "drawable",
					ctx.getPackageName());
		} catch (Exception ex) {
			drawableId = R.drawable.tianqi_w44;
		}
		return drawableId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;

		// Releases the share SDK's hold on this activity after the destroyed flag has been raised.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share SDK so it can finish a share flow that left
		// the app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack, so the case of a screen opened from a push with
		// nothing beneath it is handled in the same way as the on-screen back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Read by tipHandler, which keeps re-posting without advancing while this is true.
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When the inherited savedState is non-null, the pause flag is left as it was and the
		// loading display is not dismissed.
		if (savedState != null) {
			return;
		}
		paused = false;
		dismissLoading();

	}

	/**
	 * Builds the popup lazily from the share fields on the first call. Each call after that
	 * toggles the same popup, anchored to leftButton.
	 */
	public final void openShare() {
		if (!shareReady) {
			shareReady = true;
			shareDialog = new SharePopupWindow(this, shareTitle,
					shareContent, shareUrl, shareImagePath);
		}
		shareDialog.togglePopup(leftButton);
	}

	public final void goBack() {
		if (fromPush) {
			// A push-launched screen that is the only recorded activity first starts TabHostAct
			// with FLAG_ACTIVITY_CLEAR_TOP, so closing it leaves the main tabs in place instead of
			// an empty stack.
			if (MyApplication.activityStack.size() <= 1) {
				Intent intent = new Intent(TianqiYubao.this,
						TabHostAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			goBack();
			break;
		case R.id.btn_share:
			openShare();
			break;
		case R.id.ll_future_temp:
			// Hands the full parsed day list to the detail screen. If no parse has succeeded yet,
			// the list is empty.
			startActivity(new Intent(this, TianqiFutureTemp.class)
					.putExtra("tianqiList", futureWeathers));
			break;
		case R.id.tv_update_time:
			// 更新失败时点击重试
			if (updateTimeText.getText().toString().equals(updateFailText)) {
				// Retries only while the label shows exactly updateFailText. The "正在更新" or "…前更新"
				// labels ignore taps, and requestWeather itself refuses to start while a request
				// is in flight.
				requestWeather();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Interval between tip rotations. tipHandler also uses it as the retry delay while paused.
	 */
	public static final long TIP_DELAY_MS = 5000L;
	/**
	 * Age limit of 15 minutes (900,000 ms) after which a cached payload is refreshed in onCreate.
	 */
	public static final int CACHE_EXPIRE_MS = 1000 * 60 * 15;
	/**
	 * Pause between rounds of the future-row fade, and the delay before the first round.
	 */
	public static final int ANIM_DELAY_MS = 4000;

	/**
	 *天气晴动画
	 */
	public RelativeLayout qingLayout;
	/**
	 * The sun image is animated inside qingLayout, and both must be visible for the sun effect to
	 * show.
	 */
	public ImageView qingImage;
	public Animation qingAnimation;
	/**
	 * 云动画
	 */
	public ImageView cloudImage;
	public Animation cloudAnimation;
	/**
	 * 闪电动画
	 */
	public ImageView thunderImage;
	public Animation thunderAnimation;
	public int screenWidth;
	/**
	 * 下方滚动的提示
	 */
	public TextView tipsFirstText, tipsSecondText;
	/**
	 * Rebuilt on each flipTip call to slide the current tip out.
	 */
	public Animation tipsOutAnimation;
	public ScrollView scrollView;
	/**
	 * 生活指数：洗车，化妆，穿衣；运动，钓鱼，感冒，紫外线
	 */
	public TextView carWashStatusText, makeupStatusText, clothingStatusText,
			sportStatusText, fishingStatusText, coldStatusText, uvStatusText;
	public String carWashValue, makeupValue, clothingValue, sportValue,
			fishingValue, coldValue, uvValue;
	/**
	 * 今日天气：温度，天气，风级，湿度，紫外线
	 */
	public ImageView tempMinusImage, tempTensImage, tempUnitsImage;
	public TextView tempSpaceText, todayWeatherText, todayWindText,
			uvLevelText;
	/**
	 * uv level背景
	 */
	public TextView uvLevelBgView;

	/**
	 * 天气组件
	 */
	public WeatherView weatherView;
	/*** 雨滴 */
	public RainView rainView = null;
	/*** 雪花 */
	public SnowView snowView = null;

	/**
	 * tipIndex points at the tip now shown in the lower text view. tips receives at most one entry
	 * per parse, the "今日" summary, and rotation needs more than one.
	 */
	public boolean paused = false;
	public int tipIndex = 0;
	public List<String> tips = new ArrayList<String>();

	/**
	 * Rotation loop for the bottom tips. Message 0 advances tipIndex with wrap-around and flips
	 * the views, and flipTip posts the next message 0 itself when more than one tip exists.
	 */
	public Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (msg.what == 0) {
				if (!paused) {
					tipIndex++;
					if (tipIndex >= tips.size()) {
						tipIndex = 0;
					}
					flipTip();
				} else {
                    // While paused, the same message is posted again 5 s later without advancing
                    // tipIndex, so rotation resumes from the same tip once paused is false.
                    tipHandler.sendEmptyMessageDelayed(0,
							TIP_DELAY_MS);
				}
			}
		}
	};

	/**
	 * Holds the current conditions from resultCondition. updateTodayView and futureHandler read it
	 * only after parseWeather has filled it.
	 */
	public CurrentWeather weatherInfo = new CurrentWeather();
	/**
	 * Indexed directly by a decimal digit 0–9, so position equals the digit drawn, and
	 * updateTodayView relies on both tens and units staying within this range.
	 */
	public int[] tempDrawables = {R.drawable.tianqi_temp_0,
			R.drawable.tianqi_temp_1, R.drawable.tianqi_temp_2,
			R.drawable.tianqi_temp_3, R.drawable.tianqi_temp_4,
			R.drawable.tianqi_temp_5, R.drawable.tianqi_temp_6,
			R.drawable.tianqi_temp_7, R.drawable.tianqi_temp_8,
			R.drawable.tianqi_temp_9, };

	/**
	 * 未来天气列表
	 */
	public ArrayList<WeatherInfo> futureWeathers = new ArrayList<WeatherInfo>();

	/** 初始化控件 */
	@SuppressLint("NewApi")
	public final void initViews() {
		// Binds every view and listener used later. parseWeather, updateTodayView and the handlers
		// assume these fields are non-null, so this must run before any of them.
		leftButton = findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		shareButton = findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);

		updateTimeText = (TextView) findViewById(R.id.tv_update_time);
		updateTimeText.setOnClickListener(this);

		todayLayout = (RelativeLayout) findViewById(R.id.rl_today_tianqi);
		todayLayout.setVisibility(View.GONE);
		weatherCover = (TextView) findViewById(R.id.tv_weachter_cover);
		weatherCover.setVisibility(View.VISIBLE);

		lifeIndexLayout = (LinearLayout) findViewById(R.id.ll_life_index);
		lifeIndexLayout.setVisibility(View.GONE);

		weatherView = (WeatherView) findViewById(R.id.weather_view);
		weatherView.setDayAndNightLineColor(Color.parseColor("#E4AE47"),
				Color.parseColor("#58ABFF"));

		weatherView.setLineType(WeatherView.LINE_TYPE_CURVE);
		weatherView.setLineWidth(DisplayUtils.dip2px(this, 2.0F));
		weatherView.setOnWeatherItemClickListener(new WeatherView.OnWeatherItemClickListener() {

			@Override
			public void onItemClick(WeatherItemView view, int position,
					ForecastItem item) {
			}
		});
		// Rain is started once here and then hidden, and the effect code later only changes its
		// counts and visibility.
		rainView = (RainView) findViewById(R.id.rain);
		rainView.startRain();
		rainView.setVisibility(View.GONE);
		snowView = (SnowView) findViewById(R.id.snow);
		snowView.setVisibility(View.GONE);

		tempMinusImage = (ImageView) findViewById(R.id.img_temp_mimus);
		tempTensImage = (ImageView) findViewById(R.id.img_temp_num_1);
		tempSpaceText = (TextView) findViewById(R.id.tv_temp_space);
		tempUnitsImage = (ImageView) findViewById(R.id.img_temp_num_2);
		todayWeatherText = (TextView) findViewById(R.id.tv_today_tianqi);
		todayWindText = (TextView) findViewById(R.id.tv_today_fengji);
		uvLevelText = (TextView) findViewById(R.id.tv_ziwaixian_level);
		uvLevelBgView = (TextView) findViewById(R.id.tv_ziwaixian_level_bg);

		tipsFirstText = (TextView) findViewById(R.id.tv_tips_1);
		tipsSecondText = (TextView) findViewById(R.id.tv_tips_2);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		carWashStatusText = (TextView) findViewById(R.id.tv_xiche_status);
		makeupStatusText = (TextView) findViewById(R.id.tv_huazhuang_status);
		clothingStatusText = (TextView) findViewById(R.id.tv_chuanyi_status);
		sportStatusText = (TextView) findViewById(R.id.tv_yundong_status);
		fishingStatusText = (TextView) findViewById(R.id.tv_diaoyu_status);
		coldStatusText = (TextView) findViewById(R.id.tv_ganmao_status);
		uvStatusText = (TextView) findViewById(R.id.tv_ziwaixian_status);

		futureTempLayout = (LinearLayout) findViewById(R.id.ll_future_temp);
		futureTempLayout.setOnClickListener(this);
		qingLayout = (RelativeLayout) findViewById(R.id.rl_qing);
		qingLayout.setVisibility(View.GONE);
		qingImage = (ImageView) findViewById(R.id.img_qing);
		cloudImage = (ImageView) findViewById(R.id.img_cloud);
		cloudImage.setVisibility(View.GONE);
		thunderImage = (ImageView) findViewById(R.id.img_thunder);
		thunderImage.setVisibility(View.GONE);

		/**
		 * 动画测试用===============================================
		 */
		testGrid = (GridView) findViewById(R.id.gridview_test);

		// The two arrays are parallel: a grid position picks both the label shown as a toast and
		// the id string tested below, so both must keep the same length and order.
		final String[] texts = new String[] { "雷阵雨", "小雨", "中雨", "大雨", "暴雨",
                "雨夹雪", "小雪", "中雪", "大雪", "暴雪", "晴", "多云", "闪电", };
		final String[] weatherIds = new String[] { "0", "1", "2", "3", "4", "5",
                "6", "7", "8", "9", "10", "11", "12", };
		TextGridAdapter textGridAdapter = new TextGridAdapter(
				TianqiYubao.this, texts, weatherIds);
		testGrid.setAdapter(textGridAdapter);
		testGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid taps take effect only after futureHandler has shown the today layout at its
				// third step.
				if (todayLayout.getVisibility() == View.VISIBLE) {

					rainView.setVisibility(View.GONE);
					snowView.setVisibility(View.GONE);
					qingLayout.setVisibility(View.GONE);
					cloudImage.setVisibility(View.GONE);
					qingImage.setVisibility(View.GONE);
					thunderImage.setVisibility(View.GONE);
					// Stopping thunder needs all three steps: the flag stops rescheduling from an
					// animation that is still running, removing messages 0 and 1 drops queued
					// flashes, and resetting the step makes the next start begin with the first
					// image.
					thunderImage.clearAnimation();
					thunderRunning = false;
					thunderHandler.removeMessages(0);
					thunderHandler.removeMessages(1);
					thunderStep = 0;

					if (cloudAnimation != null) {
						cloudAnimation.cancel();
					}
					if (qingAnimation != null) {
						qingAnimation.cancel();
					}
					if (thunderAnimation != null) {
						thunderAnimation.cancel();
					}
					String weatherId = weatherIds[position];
					String text = texts[position];
					showToast(text);
					// Each branch repeats the speed and count values that futureHandler uses for
					// the same label, so a test tap previews exactly the live effect.
					if (weatherId.equals("0")) {
						// 雷阵雨
						rainView.setMaxRainCountAndSpeed(20, 16, 2, 24);
						rainView.setVisibility(View.VISIBLE);
						thunderRunning = true;
						thunderHandler.sendEmptyMessage(1);

					} else if (weatherId.equals("1")) {
						// 小雨
						rainView.setMaxRainCountAndSpeed(42, 18, 2, 24);
						rainView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("2")) {
						// 中雨
						rainView.setMaxRainCountAndSpeed(65, 21, 2 * 3 / 2,
								24 * 3 / 2);
						// The integer arithmetic 2 * 3 / 2 gives 3 and 24 * 3 / 2 gives 36, the
						// same values futureHandler uses for the same rain levels.
						rainView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("3")) {
						// 大雨
						rainView.setMaxRainCountAndSpeed(90, 24, 2 * 3 / 2,
								24 * 3 / 2);
						rainView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("4")) {
						// 暴雨
						rainView.setMaxRainCountAndSpeed(110, 26, 2 * 3 / 2,
								24 * 3 / 2);
						rainView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("5")) {
						// 雨雪
						snowView.setMaxSnowNumAndSpeed(10, 1, 2, 8);
						snowView.setVisibility(View.VISIBLE);
						rainView.setMaxRainCountAndSpeed(42, 18, 2, 24);
						rainView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("6")) {
						// 小雪
						snowView.setMaxSnowNumAndSpeed(20, 1, 3, 8);
						snowView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("7")) {
						// 中雪
						snowView.setMaxSnowNumAndSpeed(30, 1, 4, 8);
						snowView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("8")) {
						// 大雪
						snowView.setMaxSnowNumAndSpeed(40, 1, 5, 10);
						snowView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("9")) {
						// 暴雪
						snowView.setMaxSnowNumAndSpeed(60, 1, 6, 10);
						snowView.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("10")) {
						qingImage.clearAnimation();
						qingAnimation = AnimationUtils.loadAnimation(
								TianqiYubao.this, R.anim.anim_tianqi_qing);
						LinearInterpolator lin2 = new LinearInterpolator();
						qingAnimation.setInterpolator(lin2);
						qingImage.startAnimation(qingAnimation);

						qingImage.setVisibility(View.VISIBLE);
						qingLayout.setVisibility(View.VISIBLE);
					} else if (weatherId.equals("11")) {
						cloudImage.clearAnimation();
						cloudAnimation = AnimationUtils.loadAnimation(
								TianqiYubao.this, R.anim.anim_tianqi_cloud);
						LinearInterpolator lin2 = new LinearInterpolator();
						cloudAnimation.setInterpolator(lin2);
						cloudImage.setVisibility(View.VISIBLE);
						loopCloudAnimation();
					} else if (weatherId.equals("12")) {
						thunderRunning = true;
						thunderHandler.sendEmptyMessage(1);
					}
				}
			}
		});
	}

	public GridView testGrid;
	public LinearLayout futureTempLayout;

	/**
	 * Drives the curve reveal: each message increments futureStep, redraws weatherView and posts
	 * again after 100 ms until futureStep reaches 10. refreshFutureView starts it by resetting
	 * futureStep to 0.
	 */
	public Handler futureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			// 动画效果
			if (futureStep < 10) {
				// At step 3, about 300 ms after refreshFutureView, the dialog is dismissed, the
				// today and life-index panels appear, and the weather effect is chosen.
				futureStep++;
				weatherView.invalidate();
				futureHandler.sendEmptyMessageDelayed(0, 100);
				if (futureStep == 3) {
					dismissProgressDialog();
					// 动画改变今日综合天气
					todayLayout.setVisibility(View.VISIBLE);
					weatherCover.setVisibility(View.GONE);

					lifeIndexLayout.setVisibility(View.VISIBLE);

					// An empty condition id reveals the panels but leaves any effects already
					// running as they were. A non-empty id must parse as an integer.
					String weatherId = weatherInfo.getConditionId();
					String timeTag = weatherInfo.getTimeTag();
					if (AppUtils.isNotEmpty(weatherId)) {
						int wid = Integer.parseInt(weatherId);
						rainView.setVisibility(View.GONE);
						snowView.setVisibility(View.GONE);
						qingLayout.setVisibility(View.GONE);
						cloudImage.setVisibility(View.GONE);
						qingImage.setVisibility(View.GONE);
						thunderImage.setVisibility(View.GONE);
						// The same reset as the test grid. It clears every effect before one is
						// chosen so that effects from an earlier parse do not stack.
						thunderImage.clearAnimation();
						thunderRunning = false;
						thunderHandler.removeMessages(0);
						thunderHandler.removeMessages(1);
						thunderStep = 0;

						if (qingAnimation != null) {
							qingAnimation.cancel();
						}
						if (cloudAnimation != null) {
							cloudAnimation.cancel();
						}
						if (thunderAnimation != null) {
							thunderAnimation.cancel();
						}

						// 根据天气编号加入动画
						if ((wid >= 15 && wid <= 23) || (wid >= 37 && wid <= 41)
                                || (wid >= 44 && wid <= 45)
                                || (wid >= 86 && wid <= 90)) {
							// 雷阵雨
							rainView.setMaxRainCountAndSpeed(20, 16, 2, 24);
							// Worked case: conditionId "20" lies in 15–23, so it gets light rain
							// only. "38" lies in 37–41, so it gets the same rain plus lightning
							// through thunderRunning and message 1.
							rainView.setVisibility(View.VISIBLE);
							if ((wid >= 37 && wid <= 41)
                                    || (wid >= 44 && wid <= 45)
                                    || (wid >= 87 && wid <= 90)) {
								thunderRunning = true;
								thunderHandler.sendEmptyMessage(1);
							}
						} else if ((wid >= 51 && wid <= 52) || wid == 66
                                || wid == 78 || wid == 91) {
							// 小雨
							rainView.setMaxRainCountAndSpeed(42, 18, 2, 24);
							// Each rain branch sets the drop count and speed, and the visibility
							// change that follows starts the drops being drawn.
							rainView.setVisibility(View.VISIBLE);
						} else if (wid == 53 || wid == 67 || wid == 92) {
							// 中雨
							rainView.setMaxRainCountAndSpeed(65, 21, 2 * 3 / 2,
									24 * 3 / 2);
							rainView.setVisibility(View.VISIBLE);
						} else if (wid == 54 || wid == 68 || wid == 93) {
							// 大雨
							rainView.setMaxRainCountAndSpeed(90, 24, 2 * 3 / 2,
									24 * 3 / 2);
							rainView.setVisibility(View.VISIBLE);
						} else if ((wid >= 55 && wid <= 57)
                                || (wid >= 69 && wid <= 70)) {
							// 暴雨
							rainView.setMaxRainCountAndSpeed(110, 26, 2 * 3 / 2,
									24 * 3 / 2);
							rainView.setVisibility(View.VISIBLE);
						} else if ((wid >= 49 && wid <= 50)) {
							// 雨雪
							snowView.setMaxSnowNumAndSpeed(10, 1, 2, 8);
							snowView.setVisibility(View.VISIBLE);
							rainView.setMaxRainCountAndSpeed(42, 18, 2, 24);
							rainView.setVisibility(View.VISIBLE);
						} else if ((wid >= 24 && wid <= 25)
								|| (wid >= 58 && wid <= 59)
								|| (wid >= 71 && wid <= 73) || wid == 77
								|| (wid == 94)) {
							// 小雪
							snowView.setMaxSnowNumAndSpeed(20, 1, 3, 8);
							snowView.setVisibility(View.VISIBLE);
						} else if ((wid >= 60 && wid <= 61)) {
							// 中雪
							snowView.setMaxSnowNumAndSpeed(30, 1, 4, 8);
							snowView.setVisibility(View.VISIBLE);
						} else if (wid == 62 || (wid >= 74 && wid <= 76)) {
							// 大雪
							snowView.setMaxSnowNumAndSpeed(40, 1, 5, 10);
							snowView.setVisibility(View.VISIBLE);
						} else if (wid == 63) {
							// 暴雪
							snowView.setMaxSnowNumAndSpeed(60, 1, 6, 10);
							snowView.setVisibility(View.VISIBLE);
						} else if (wid >= 1 && wid <= 7) {
							// The sun effect is shown only when timeTag is "0". For any other tag,
							// ids 1–7 leave every effect hidden.
							if (timeTag.equals("0")) {
								qingImage.clearAnimation();
								qingAnimation = AnimationUtils.loadAnimation(
										TianqiYubao.this,
										R.anim.anim_tianqi_qing);
								LinearInterpolator lin = new LinearInterpolator();
								qingAnimation.setInterpolator(lin);
								qingImage.startAnimation(qingAnimation);
								qingImage.setVisibility(View.VISIBLE);
								qingLayout.setVisibility(View.VISIBLE);
							}
						} else if ((wid >= 8 && wid <= 12)
								|| (wid >= 80 && wid <= 82)) {
							// The animation is rebuilt with a linear interpolator and the image is
							// made visible before loopCloudAnimation, which returns without acting
							// while the image is gone.
							cloudImage.clearAnimation();
							cloudAnimation = AnimationUtils.loadAnimation(
									TianqiYubao.this,
									R.anim.anim_tianqi_cloud);
							LinearInterpolator lin2 = new LinearInterpolator();
							cloudAnimation.setInterpolator(lin2);
							cloudImage.setVisibility(View.VISIBLE);
							loopCloudAnimation();
						} else if ((wid >= 42 && wid <= 43)) {
							// Ids 42–43 get lightning without rain.
							thunderRunning = true;
							thunderHandler.sendEmptyMessage(1);
						}
					}
				}
			}
		}
	};

	/**
	 * Builds the five chart columns from futureWeathers entries 1 to 5, skipping entry 0. Fewer
	 * than six parsed days makes get() throw, and non-integer temperature strings make parseInt
	 * throw. Both reach parseWeather's catch, because refreshFutureView runs inside its try.
	 */
	public final List<ForecastItem> buildFutureItems() {
		List<ForecastItem> list = new ArrayList<ForecastItem>();
		// 获取最近的5天信息
		for (int i = 1; i < 6; i++) {
			WeatherInfo weaInfo = futureWeathers.get(i);
			ForecastItem inner = new ForecastItem();
			// The WeatherInfo setters are used as carriers by parseWeather: windDay holds the
			// "MM/dd" text, wind holds the day label, city and weatherDay hold the day and night
			// condition, windPowerNight and humidity hold tempDay and tempNight, and airQuality
			// and sunset hold windDirDay and windLevelDay.
			inner.setDate(weaInfo.getWindDay());
			inner.setWeek(weaInfo.getWind());
			inner.setDayWeather(weaInfo.getCity());
			inner.setDayTemp(Integer.parseInt(weaInfo.getWindPowerNight()));
			inner.setDayIcon(weaInfo.getDayIconRes());
			inner.setNightTemp(Integer.parseInt(weaInfo.getHumidity()));
			inner.setNightWeather(weaInfo.getWeatherDay());
			inner.setNightIcon(weaInfo.getNightIconRes());
			inner.setWindDirection(weaInfo.getAirQuality());
			inner.setWindLevel(weaInfo.getSunset() + "级");
			list.add(inner);
		}
		return list;
	}

	public final void refreshFutureView() {
		// Hands the chart new items, then restarts the step animation from 0, whose third step
		// reveals the today panel.
		weatherView.setList(buildFutureItems());
		try {
			// Any exception from fixing five columns is printed and ignored, so the reveal still
			// runs.
			weatherView.setColumnNumber(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		futureStep = 0;
		futureHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * firstLoad lets only the first successful parse start the repeating future-row fade. Without
	 * it, each refresh would add another loop.
	 */
	public int futureStep = 0;
	public boolean firstLoad = true;
	public boolean hasCache = false;// 是否有缓存
	public String updateFailText = "更新失败，重试";
	public boolean requesting = false;

	/**
	 * Returns without acting when not logged in or when a request is already in flight. It marks
	 * requesting before posting, and a callback or parseWeather clears it.
	 */
	public void requestWeather() {

		if (!isLoggedIn()) {
			return;
		}
		if (requesting) {
			return;
		}
		// With no cache, a blocking progress dialog is shown, which futureHandler or an error path
		// dismisses. With a cache, the stale data stays visible and only the inline bar and label
		// change.
		if (!hasCache) {
			showProgressDialog();
		} else {
			loadingBar.setVisibility(View.VISIBLE);
			updateTimeText.setText("正在更新");
		}
		requesting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "public/weather");
		// Posts controlAction "public/weather" with a 15,000 ms timeout, and the response arrives
		// at WeatherCallback.
		HttpHelper.post(this, params, 1000 * 15,
				new WeatherCallback());

	}

	/**
	 * Receives the request outcome. The three failure callbacks share one rule: with cached data
	 * on screen they show the retry label, and with nothing to show they report the error and
	 * close the screen.
	 */
	public class WeatherCallback implements ResultCallback {

		@Override
		public void handleUnknowResult(String errMsg) {
			if (destroyed) {
				return;
			}
			requesting = false;

			// Shows the same text that onClick compares against, so a tap on the label retries the
			// request.
			if (hasCache) {
				loadingBar.setVisibility(View.GONE);
				updateTimeText.setText(updateFailText);
			} else {
				dismissProgressDialog();
				showToast(errMsg);
				TianqiYubao.this.finish();
			}

		}

		@Override
		public void handleErrorStr(String errMsg) {
			if (destroyed) {
				return;
			}
			requesting = false;
			if (hasCache) {
				loadingBar.setVisibility(View.GONE);
				updateTimeText.setText(updateFailText);
			} else {
				dismissProgressDialog();
				showToast(errMsg);
				TianqiYubao.this.finish();
			}

		}

		@Override
		public void handleTimeOut() {
			if (destroyed) {
				return;
			}
			requesting = false;
			// 根据当前是否有缓存而采取不同的方式
			if (hasCache) {
				loadingBar.setVisibility(View.GONE);
				updateTimeText.setText(updateFailText);
			} else {
				dismissProgressDialog();
				showToast("请求超时，请稍后再试");
				finish();
			}
		}

		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject obj) {
			// Parses the response as a network result, so a success overwrites the cache and its
			// timestamp and parseWeather clears requesting.
			parseWeather(obj.toString(), true);
		}

	}

	public Random random = new Random();
	/**
	 * thunderRunning gates every scheduling step of thunderHandler. thunderStep counts the
	 * flashes: 0 shows the first image, 1 the second, and 2 starts the fade.
	 */
	public boolean thunderRunning = false;
	public int thunderStep = 0;

	/**
	 * Runs the lightning cycle: message 1 shows two flashes 500 ms apart, then message 0 plays the
	 * fade-out. When the fade ends, message 1 is posted again after a random delay while
	 * thunderRunning stays true.
	 */
	public Handler thunderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (!thunderRunning) {
				return;
			}

			// A new fade animation and listener are created on each cycle, and the listener hides
			// the image and schedules the next round.
			if (msg.what == 0) {
				thunderAnimation = AnimationUtils.loadAnimation(
						TianqiYubao.this,
						R.anim.alpha_hide_tianqi_thunder);
				LinearInterpolator lin = new LinearInterpolator();
				thunderAnimation.setInterpolator(lin);
				thunderAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						thunderImage.setVisibility(View.GONE);
						if (thunderRunning) {
							// random.nextInt(4) yields 0 to 3, so the pause between rounds is
							// 1,000, 2,000, 3,000 or 4,000 ms.
							long nextDelay = (random.nextInt(4) + 1) * 1000;
							thunderHandler.sendEmptyMessageDelayed(1,
                                    nextDelay);
						}
					}
				});
				thunderImage.startAnimation(thunderAnimation);

			} else if (msg.what == 1) {
				// Worked sequence: step 0 gives the first image at a new position, step 1 the
				// second image at the same spot, and step 2 resets to 0 and sends message 0 to
				// fade out.
				if (thunderStep <= 1) {
					if (thunderStep == 0) {
						thunderImage
								.setBackgroundResource(R.drawable.tianqi_thunder_lightning1);
						// Example: on a 1080 px wide screen where 213 dp is 639 px, endWidth is
						// 1080 − 319 = 761, so leftMargin is 0–760. With leftMargin 100,
						// rightMargin is 1080 − 739 = 341, and the top margin is 0–39 dp.
						int holdWidth = DisplayUtils.dip2px(
								TianqiYubao.this, 213.0F);
						int endWidth = screenWidth - holdWidth / 2;
						int leftMargin = random.nextInt(endWidth);
						int topMargin = DisplayUtils.dip2px(
								TianqiYubao.this, random.nextInt(40));
						int rightMargin = screenWidth
                                - (leftMargin + holdWidth);

						RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) thunderImage
								.getLayoutParams();
						layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);// 设置闪电图片的位置
						thunderImage.setLayoutParams(layoutParams);
					} else {
						// 第二张闪电
						thunderImage
								.setBackgroundResource(R.drawable.tianqi_thunder_lightning2);
					}
					thunderStep++;
					thunderImage.setVisibility(View.VISIBLE);
					thunderHandler.sendEmptyMessageDelayed(1, 500);
				} else {
					thunderStep = 0;
					thunderHandler.sendEmptyMessage(0);
				}

			}
		}
	};

	/**
	 * Parses the three sections resultWeather, resultLife and resultCondition in that order, then
	 * refreshes the views. networkRequest true means the raw string is stored as the new cache.
	 * Any exception from a missing key, a bad number or a short day list takes the catch path, and
	 * requesting is cleared afterwards unless the activity has been destroyed.
	 */
	public final void parseWeather(String result, boolean networkRequest) {
		if (destroyed) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Clearing first keeps the day list from a previous parse from mixing with this one. A
			// failure part-way leaves it holding only the days read so far.
			futureWeathers.clear();

			JSONArray items = jsonObject.getJSONArray("resultWeather");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				WeatherInfo widget = new WeatherInfo();

				widget.setCity(item.getString("conditionDay"));
				String dayId = item.getString("conditionIdDay");
				widget.setDate(dayId);
				// Icon ids come from the condition id strings, so day id "7" looks up the drawable
				// named "tianqi_w7".
				widget.setDayIconRes(this.getDrawableId("tianqi_w" + dayId));
				widget.setWeatherDay(item.getString("conditionNight"));
				String nightId = item.getString("conditionIdNight");
				widget.setWeek(nightId);
				widget.setNightIconRes(this.getDrawableId("tianqi_w" + nightId));
				// predictDate must split on '-' into at least three parts. The second and third
				// parts joined by '/' become the short date stored in windDay.
				String wrapDate = item.getString("predictDate");
						String[] weeks = AppUtils.getWeekLabels(wrapDate);
						String[] times = wrapDate.split("-");
						widget.setWindDay(times[1] + "/" + times[2]);
				// The first three days get fixed labels. Later days take element 0 of
				// getWeekLabels' result, and every day after the first takes element 1 for its
				// tip.
				if (i == 0) {
					widget.setWind("今天");
					widget.setTip("今天");
				} else if (i == 1) {
					widget.setWind("明天");
					widget.setTip(weeks[1]);
				} else if (i == 2) {
					widget.setWind("后天");
					widget.setTip(weeks[1]);
				} else {
					widget.setWind(weeks[0]);
					widget.setTip(weeks[1]);
				}
				// These stored values are read back by buildFutureItems and the tip text below,
				// and they must stay in these same setters for those readers to get the right
				// fields.
				widget.setWindPowerNight(item.getString("tempDay"));
				widget.setHumidity(item.getString("tempNight"));
				widget.setAirQuality(item.getString("windDirDay"));
				widget.setSunset(item.getString("windLevelDay"));

				widget.setSunrise(item.getString("windDirNight"));
				widget.setPressure(item.getString("windLevelNight"));

				futureWeathers.add(widget);
			}
			// 解析生活指数
			JSONObject resultLife = jsonObject.getJSONObject("resultLife");
			JSONObject lifeData = resultLife.getJSONObject("data");
			JSONObject lifeIndex = lifeData.getJSONObject("liveIndex");
			@SuppressWarnings("unchecked")
			Iterator<String> it = lifeIndex.keys();
			// Every name/status pair in every array under liveIndex is scanned. A name is matched
			// by substring in the order shown, and a later entry with the same keyword overwrites
			// the earlier value and text.
			while (it.hasNext()) {
				String key = it.next();
				JSONArray langArray = lifeIndex.getJSONArray(key);
				for (int j = 0; j < langArray.length(); j++) {
					JSONObject langObject = langArray.getJSONObject(j);
					String name = langObject.getString("name");
					if (name.contains("洗车")) {
						carWashValue = langObject.getString("status");
						carWashStatusText.setText(carWashValue);
					} else if (name.contains("化妆")) {
						makeupValue = langObject.getString("status");
						makeupStatusText.setText(makeupValue);
					} else if (name.contains("穿衣")) {
						clothingValue = langObject.getString("status");
						clothingStatusText.setText(clothingValue);
					} else if (name.contains("运动")) {
						sportValue = langObject.getString("status");
						sportStatusText.setText(sportValue);
					} else if (name.contains("钓鱼")) {
						fishingValue = langObject.getString("status");
						fishingStatusText.setText(fishingValue);
					} else if (name.contains("感冒")) {
						coldValue = langObject.getString("status");
						coldStatusText.setText(coldValue);
					} else if (name.contains("紫外线")) {
						uvValue = langObject.getString("status");
						uvStatusText.setText(uvValue);
					}
				}

			}

			// 解析实时天气
			JSONObject resultCondition = jsonObject.getJSONObject("resultCondition");
			// Filled after the life index, so updateTodayView already has uvValue for the UV label
			// when it runs.
			JSONObject condtionObject = resultCondition.getJSONObject("data");
			JSONObject condition = condtionObject.getJSONObject("condition");
			weatherInfo.setTemp(condition.getString("temp"));
			weatherInfo.setCondition(condition.getString("condition"));
			weatherInfo.setConditionId(condition.getString("conditionId"));
			weatherInfo.setIcon(condition.getString("icon"));
			weatherInfo.setWindDir(condition.getString("windDir"));
			weatherInfo.setWindLevel(condition.getString("windLevel"));
			weatherInfo.setHumidity(condition.getString("humidity"));
			weatherInfo.setTips(condition.getString("tips"));
			weatherInfo.setUvi(condition.getString("uvi"));

			// The single tip is built from day 0, reading humidity (tempNight) before
			// windPowerNight (tempDay).
			tips.clear();
			if (futureWeathers.size() > 0) {
				WeatherInfo weaInfo = futureWeathers.get(0);
				String tempMin = weaInfo.getWindPowerNight();
				String tempMax = weaInfo.getHumidity();
				String tipTemp = "今日：" + weatherInfo.getCondition()
						+ " " + tempMax + "~" + tempMin + "℃";
				tips.add(tipTemp);
			}
			// Order matters: the today view needs weatherInfo and the tips, and refreshFutureView
			// starts the reveal that later reads weatherInfo's condition id.
			updateTodayView();
			refreshFutureView();
			if (firstLoad) {
				firstLoad = false;
				futureAnimHandler.sendEmptyMessageDelayed(0, ANIM_DELAY_MS);
			}
			// Only a network result is stored, together with the current time that onCreate and
			// showLastUpdateTime later read. A cached parse only shows the age of the stored copy.
			if (networkRequest) {
				// 保存到本地缓存
				preferences.putString(
						"tianqi_data",
						result);
				preferences.putString(
						"tianqi_data_last_time",
						"" + System.currentTimeMillis());
				loadingBar.setVisibility(View.GONE);
				updateTimeText.setText("刚刚更新");
			} else {
				showLastUpdateTime();
			}
		} catch (Exception e) {
			// With a cache, the error only turns the label into the retry text. Without one, the
			// exception text is shown as a toast and the screen closes, since it would otherwise
			// stay empty.
			if (destroyed) {
				return;
			}
			/**
			 * 解析失败：有缓存时提示更新失败，否则弹出提示并结束
			 */
			if (hasCache) {
				loadingBar.setVisibility(View.GONE);
				updateTimeText.setText(updateFailText);
			} else {
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}

		}
		// Cleared on both success and failure so that the retry tap or a later refresh can start a
		// new request.
		requesting = false;
	}

	/**
	 * 更新今日天气显示
	 */
	public final void updateTodayView() {
		// Draws the temperature from digit images. Example: "-12" shows the minus sign, then tens
		// 1 and units 2. The temperature must parse as an integer, and a magnitude under 100 keeps
		// tens inside tempDrawables.
		int temp = Integer.parseInt(weatherInfo.getTemp());
		if (temp < 0) {
			tempMinusImage.setVisibility(View.VISIBLE);
		} else {
			tempMinusImage.setVisibility(View.GONE);
		}
		temp = Math.abs(temp);
		int tens = temp / 10;
		int units = temp % 10;
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) tempTensImage
				.getLayoutParams();
		// The image for the digit 1 is sized at 14 dp, and every other digit at 45 dp.
		if (tens == 1) {
			layoutParams.width = DisplayUtils.dip2px(this,
					14.0F);
			tempTensImage.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = DisplayUtils.dip2px(this, 45.0F);
			tempTensImage.setLayoutParams(layoutParams);
		}
		// 两位数
		if (tens == 0) {
			// Single-digit temperatures hide the tens image, so "7" shows only the units image.
			tempTensImage.setVisibility(View.GONE);
		} else {
			tempTensImage.setVisibility(View.VISIBLE);
			tempTensImage.setBackgroundResource(tempDrawables[tens]);
		}
		layoutParams = (android.widget.LinearLayout.LayoutParams) tempUnitsImage
				.getLayoutParams();
		if (units == 1) {
			layoutParams.width = DisplayUtils.dip2px(this, 14.0F);
			tempUnitsImage.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = DisplayUtils.dip2px(this, 45.0F);
			tempUnitsImage.setLayoutParams(layoutParams);
		}
		tempUnitsImage.setBackgroundResource(tempDrawables[units]);

		// The spacer appears only for two-digit values that contain a 1. For 12 or 21 it is shown,
		// while 7 (tens 0) and 25 hide it.
		if ((tens == 1 || units == 1) && tens != 0) {
			tempSpaceText.setVisibility(View.VISIBLE);
		} else {
			tempSpaceText.setVisibility(View.GONE);
		}
		todayWeatherText.setText(weatherInfo.getCondition());
		todayWindText.setText(weatherInfo.getWindDir()
				+ weatherInfo.getWindLevel() + "级" + " 湿度"
				+ weatherInfo.getHumidity() + "%");
		// The label text comes from the UV life-index status, but the colour band comes from the
		// numeric uvi of the current conditions.
		uvLevelText.setText(uvValue);
		// An empty or non-numeric uvi leaves the level at 0 and so picks the lowest band. A
		// negative value matches no branch and keeps the previous colour.
		int uvLevel = 0;
		String uviStr = weatherInfo.getUvi();
		if (AppUtils.isNotEmpty(uviStr)) {
			try {
				uvLevel = Integer.parseInt(uviStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Worked case: uvi "6" falls in 5–6 and gets the third colour, and "10" or more gets the
		// last band.
		if (uvLevel >= 0 && uvLevel <= 2) {
			uvLevelBgView.setBackgroundColor(0xFF80CA1B);
		} else if (uvLevel >= 3 && uvLevel <= 4) {
			uvLevelBgView.setBackgroundColor(0xFFCCD71F);
		} else if (uvLevel >= 5 && uvLevel <= 6) {
			uvLevelBgView.setBackgroundColor(0xFFD9B41F);
		} else if (uvLevel >= 7 && uvLevel <= 9) {
			uvLevelBgView.setBackgroundColor(0xFFD98D1F);
		} else if (uvLevel >= 10) {
			uvLevelBgView.setBackgroundColor(0xFFD96520);
		}
		// Runs after each parse so the tip views show the newly built list from its first entry.
		resetTips();
	}

	public int futureAnimCount = 0;

	/***
	 * future动画
	 */
	public Handler futureAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			// Each message fades futureTempLayout out and then in, and the end of the fade-in
			// posts the next message after ANIM_DELAY_MS. One message from the first parse
			// therefore keeps this loop going until the activity is destroyed.
			Animation futureTempOutAnimation = AnimationUtils.loadAnimation(
					TianqiYubao.this,
					R.anim.alpha_hide_future_tianqi_anim);
			futureTempOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (destroyed) {
						return;
					}
					Animation futureTempInAnimation = AnimationUtils.loadAnimation(
							TianqiYubao.this,
							R.anim.alpha_show_future_tianqi_anim);
					futureTempInAnimation
							.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									if (destroyed) {
										return;
									}
									// The destroyed check before re-posting ends the loop, because
									// queued messages are never removed from this handler.
									futureAnimHandler.sendEmptyMessageDelayed(
											0, ANIM_DELAY_MS);
								}
							});
					futureTempInAnimation.setFillAfter(true);
					futureTempLayout.startAnimation(futureTempInAnimation);
				}
			});
			// fillAfter keeps the faded-out alpha until the fade-in animation replaces it.
			futureTempOutAnimation.setFillAfter(true);
			futureTempLayout.startAnimation(futureTempOutAnimation);
		}
	};

	/**
	 * Turns the stored timestamp into the update label. A missing timestamp shows the retry text,
	 * which makes a tap on the label start a request.
	 */
	public final void showLastUpdateTime() {
		loadingBar.setVisibility(View.GONE);
		String lastTime = preferences.getString(
				"tianqi_data_last_time");
		long time = 0;
		if (AppUtils.isNotEmpty(lastTime)) {
			time = Long.parseLong(lastTime);
		}

		if (time == 0) {
			updateTimeText.setText(updateFailText);
		} else {
			// Example: 150,000 ms elapsed gives diff 150 and min 2, so the label reads "2分钟前更新".
			// 45,000 ms gives min 0 and "45秒前更新", and under one second gives "刚刚更新".
			int diff = (int) ((System.currentTimeMillis() - time) / 1000);
			int min = diff / 60;
			if (min <= 0) {
				if (diff == 0) {
					updateTimeText.setText("刚刚更新");
				} else {
					updateTimeText.setText(diff + "秒前更新");
				}
			} else {
				updateTimeText.setText(min + "分钟前更新");
			}
		}
	}

	/**
	 * 重置底部滚动提示
	 */
	public void resetTips() {
		// Removing the pending rotation message first keeps the old and new lists from running two
		// rotations at once.
		tipHandler.removeMessages(0);
		tipIndex = 0;
		tipsFirstText.clearAnimation();
		tipsSecondText.clearAnimation();
		tipsSecondText.setVisibility(View.GONE);
		// The first tip goes in the upper view and the next one, with wrap-around, is preloaded in
		// the hidden lower view. The 5 s rotation is scheduled only when there are at least two
		// tips.
		if (AppUtils.isListNotEmpty(tips)) {
			String originalTips = tips.get(tipIndex);
			tipsFirstText.setText(originalTips);
			if (tips.size() > 1) {
				int position = tipIndex + 1;
				if (position >= tips.size()) {
					position = 0;
				}
				String futureTip = tips.get(position);
				tipsSecondText.setText(futureTip);
				tipHandler.sendEmptyMessageDelayed(0,
						TIP_DELAY_MS);
			}
			tipsSecondText.setVisibility(View.GONE);
		}
	}

	/**
	 * 循环播放云动画
	 */
	public void loopCloudAnimation() {
		// Restarts the cloud animation each time it ends. The loop stops once cloudImage is set to
		// GONE or the activity is destroyed, because the next call then returns here.
		if (destroyed) {
			return;
		}
		if (cloudImage.getVisibility() == View.GONE) {
			return;
		}
		cloudImage.startAnimation(cloudAnimation);
		cloudAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each end calls back into this method, which checks visibility again before the
				// next pass.
				loopCloudAnimation();
			}
		});
	}

	public void flipTip() {
		// 启用动画
		if (AppUtils.isListNotEmpty(tips)) {
			// tipHandler has already advanced tipIndex, so the upper view gets the previous tip,
			// with wrap-around, and slides out while the lower view slides in with the current
			// tip. Example: with three tips and tipIndex 0, the upper view shows tip 2.
			int firstTipIndex = tipIndex - 1;
			if (firstTipIndex < 0) {
				firstTipIndex = tips.size() - 1;
			}
			String firstTip = tips.get(firstTipIndex);
			tipsFirstText.setText(firstTip);
			// Rotation continues only with more than one tip, and each flip posts the following
			// message.
			if (tips.size() > 1) {
				tips.size();
				String secondTip = tips.get(tipIndex);
				tipsSecondText.setText(secondTip);
				tipHandler.sendEmptyMessageDelayed(0,
						TIP_DELAY_MS);
			}

			// A fresh out-animation is loaded on each flip. fillAfter keeps the upper view in its
			// slid-out state once the animation ends.
			tipsOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.out_from_top);
			tipsFirstText.startAnimation(tipsOutAnimation);
			tipsOutAnimation.setFillAfter(true);
			tipsOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			Animation inAnimation = AnimationUtils.loadAnimation(this,
					R.anim.in_from_bottom);
			tipsSecondText.startAnimation(inAnimation);
			// The lower view is made visible during its slide-in, and resetTips hides it again on
			// the next parse.
			if (tipsSecondText.getVisibility() == View.GONE) {
				tipsSecondText.setVisibility(View.VISIBLE);
			}
			inAnimation.setFillAfter(true);
		}
	}
}
