package com.selmevia.www;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.config.MyApplication;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.adapter.HomeTabAdapter;
import app.model.PlaceInfo;
import app.permission.PermissionHelper;
import app.util.BackPressExit;
import app.util.DataLookup;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.UpdateChecker;

import location.LocationDefaults;
import location2.LocationHelper;

import util.AppUtils;

/**
 * The main tab shell. It hosts the tab screens, which are Activities, through a
 * LocalActivityManager (as an ActivityGroup does; each tab's window is shown in the content frame
 * as TabHost shows intent tabs): home TabHome, shop and flash orders ShopShangou,
 * messages MyMsg_New and mine TabMine, with the centre publish button between shop and messages.
 * Besides the tab bar it keeps the status bar for the tab shown, the message badge, the publish
 * panel, the device location (stored for the lists that filter by distance or region), the silent
 * update check, the pages a deep link asked for before the app ran, and the double Back to leave.
 */
public class TabHostAct extends BaseActivity implements View.OnClickListener {

	public static TabHostAct instance;

	public static final String TAB_HOME = "tab_home";
	public static final String TAB_SHOP_SHANGOU = "tab_shop_shangou";
	public static final String TAB_MSG = "tab_msg";
	public static final String TAB_MINE = "tab_mine";

	/** Tab keys, screens, titles and icons in the order of the bar (publish sits after shop). */
	public static final String[] TAB_KEYS = {TAB_HOME, TAB_SHOP_SHANGOU, TAB_MSG, TAB_MINE};
	public static final Class<?>[] TAB_CLASSES = {TabHome.class, ShopShangou.class, MyMsg_New.class, TabMine.class};
	public static final String[] TAB_TITLES = {"首页", "闪购", "消息", "我的"};
	public static final int[] TAB_ICONS = {R.drawable.tabhost_home, R.drawable.tabhost_shop,
			R.drawable.tabhost_msg, R.drawable.tabhost_mine};
	public static final int[] TAB_ICONS_SELECTED = {R.drawable.tabhost_home_selected, R.drawable.tabhost_shop_selected,
			R.drawable.tabhost_msg_selected, R.drawable.tabhost_mine_selected};
	public static final int[] TAB_BUTTON_IDS = {R.id.ll_tab_home, R.id.ll_tab_shop, R.id.ll_tab_msg, R.id.ll_tab_mine};
	public static final int[] TAB_ICON_IDS = {R.id.img_tab_home, R.id.img_tab_shop, R.id.img_tab_msg, R.id.img_tab_mine};
	public static final int[] TAB_TITLE_IDS = {R.id.tv_tab_home, R.id.tv_tab_shop, R.id.tv_tab_msg, R.id.tv_tab_mine};

	/**
	 * Web publish pages of the panel's info tiles, by tile: house, goods, jobs, cars, (local
	 * services: the general publish page, AppUtils.openPublish), other.
	 */
	public static final String[] POST_PAGE_IDS = {"1", "4", "60", "49183215", "", "100"};

	/** Ms between closing the screens above the shell and showing the publish panel. */
	public static final int POST_PANEL_DELAY = 300;

	public LocalActivityManager activityManager;
	public FrameLayout tabContent;
	/** The window content of each tab screen started so far, by tab key. */
	public HashMap<String, View> tabViews = new HashMap<String, View>();
	public LinearLayout[] tabButtons;
	public ImageView[] tabIcons;
	public TextView[] tabTitles;
	public RelativeLayout publishButton;
	public TextView msgBadge;

	public RelativeLayout postPanel;
	public LinearLayout postContent;
	public GridView postGrid;
	public ImageView postClose;
	public boolean postPanelShowing = false;

	public PrefsStore prefs;
	/** Storage permission for the update download (request code 100). */
	public PermissionHelper storagePermissionHelper;
	public UpdateChecker updateChecker;
	public LocationHelper locationHelper;
	public BackPressExit backPressExit = new BackPressExit();

	public String currentTab = TAB_HOME;
	/** The last header alpha each tab reported; it sets the status bar when the tab is shown. */
	public HashMap<String, Float> statusBarAlphas = new HashMap<String, Float>();
	/** Scrolled away from the top: the tab's button shows "back to top" and a tap scrolls back. */
	public boolean homeTabTop = false;
	public boolean shopTabTop = false;

	public boolean destroyed = false;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		instance = this;
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);

		setContentView(R.layout.act_tab_host);
		ImmersionBar.with(this).transparentStatusBar().init();

		if (Build.VERSION.SDK_INT >= 33) {
			storagePermissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 100);
		} else {
			storagePermissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
		}

		initViews();
		initTabs();

		String tab = getIntent().getStringExtra("currentTab");
		if (AppUtils.isNotBlank(tab)) {
			selectTab(tab);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		}

		updateChecker = new UpdateChecker(storagePermissionHelper, this, false);
		updateChecker.startUpdateCheck(true);

		openLocalPage(getIntent().getStringExtra("currentPage"));
	}

	public final void initViews() {
		tabButtons = new LinearLayout[TAB_KEYS.length];
		tabIcons = new ImageView[TAB_KEYS.length];
		tabTitles = new TextView[TAB_KEYS.length];
		for (int i = 0; i < TAB_KEYS.length; i++) {
			tabButtons[i] = (LinearLayout) findViewById(TAB_BUTTON_IDS[i]);
			tabButtons[i].setOnClickListener(this);
			tabIcons[i] = (ImageView) findViewById(TAB_ICON_IDS[i]);
			tabTitles[i] = (TextView) findViewById(TAB_TITLE_IDS[i]);
			tabTitles[i].setText(TAB_TITLES[i]);
		}
		publishButton = (RelativeLayout) findViewById(R.id.rl_tab_post);
		publishButton.setOnClickListener(this);
		msgBadge = (TextView) findViewById(R.id.tv_msg_badge);
		msgBadge.setVisibility(View.GONE);

		postPanel = (RelativeLayout) findViewById(R.id.rl_post_panel);
		postPanel.setOnClickListener(this);
		postPanel.setVisibility(View.GONE);
		postContent = (LinearLayout) findViewById(R.id.ll_post_content);
		postGrid = (GridView) findViewById(R.id.gv_post);
		postGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		postGrid.setAdapter(new HomeTabAdapter(this, HomeTabAdapter.TAB_POST));
		postGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPostItem(position);
			}
		});
		postClose = (ImageView) findViewById(R.id.img_post_close);
		postClose.setOnClickListener(this);
	}

	/** The tab screens start as their tab is first shown; the home tab at once. */
	public final void initTabs() {
		tabContent = (FrameLayout) findViewById(R.id.fl_tab_content);
		showTab(0);
	}

	public final void selectTab(String tabKey) {
		for (int i = 0; i < TAB_KEYS.length; i++) {
			if (TAB_KEYS[i].equals(tabKey)) {
				showTab(i);
				return;
			}
		}
	}

	/**
	 * Starts the tab's screen the first time (later it is brought back as it was) and shows its
	 * window in the content frame, the other tabs' windows hidden.
	 */
	public final void showTab(int index) {
		String key = TAB_KEYS[index];
		Window window = activityManager.startActivity(key, new Intent(this, TAB_CLASSES[index]));
		View view = window != null ? window.getDecorView() : null;
		if (view != null && view.getParent() == null) {
			tabContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (view != null) {
			tabViews.put(key, view);
		}
		for (String k : tabViews.keySet()) {
			tabViews.get(k).setVisibility(k.equals(key) ? View.VISIBLE : View.GONE);
		}
		currentTab = key;
		updateTabButtons();
		Float alpha = statusBarAlphas.get(key);
		applyStatusBar(alpha == null ? 0f : alpha);
	}

	public final void updateTabButtons() {
		for (int i = 0; i < TAB_KEYS.length; i++) {
			boolean selected = TAB_KEYS[i].equals(currentTab);
			int icon = selected ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i];
			if (selected && TAB_KEYS[i].equals(TAB_HOME) && homeTabTop) {
				icon = R.drawable.tabhost_top;
			} else if (selected && TAB_KEYS[i].equals(TAB_SHOP_SHANGOU) && shopTabTop) {
				icon = R.drawable.tabhost_top;
			}
			tabIcons[i].setImageResource(icon);
			tabTitles[i].setTextColor(getResources().getColor(selected ? R.color.tabhost_yellow : R.color.tab_item_text_color));
			tabTitles[i].setText(icon == R.drawable.tabhost_top ? "回顶部" : TAB_TITLES[i]);
		}
	}

	/**
	 * A tap on the tab already shown while it is scrolled away from the top scrolls it back (home
	 * and shop); a tap on another tab shows it.
	 */
	public final void onTabClicked(int index) {
		String key = TAB_KEYS[index];
		if (key.equals(currentTab)) {
			if (key.equals(TAB_HOME) && homeTabTop && TabHome.instance != null) {
				TabHome.instance.resetAppBarOffset();
			} else if (key.equals(TAB_SHOP_SHANGOU) && shopTabTop && ShopShangou.instance != null) {
				ShopShangou.instance.resetScroll();
			}
			return;
		}
		showTab(index);
	}

	/** Closes the screens open above the shell (not the tab screens it hosts). */
	public final void closeScreensAbove() {
		for (Activity a : new ArrayList<Activity>(MyApplication.activityStack)) {
			if (a != this && a.getParent() != this) {
				a.finish();
			}
		}
	}

	public void switchToHomeTab() {
		closeScreensAbove();
		selectTab(TAB_HOME);
	}

	public void switchToShopTab() {
		closeScreensAbove();
		selectTab(TAB_SHOP_SHANGOU);
	}

	/** The flash orders (闪购) are the shop tab's home, ShopShangou. */
	public void switchToShangouTab() {
		closeScreensAbove();
		selectTab(TAB_SHOP_SHANGOU);
	}

	/** TabHome's header offset: away from the top the home button turns into "back to top". */
	public void updateHomeTab(int offset) {
		boolean top = offset > 0;
		if (top != homeTabTop) {
			homeTabTop = top;
			updateTabButtons();
		}
	}

	/** ShopShangou's header pinned: the shop button turns into "back to top". */
	public void updateShopTab(boolean pinned) {
		if (pinned != shopTabTop) {
			shopTabTop = pinned;
			updateTabButtons();
		}
	}

	/**
	 * A tab screen reports its header's alpha (0 transparent over the banner .. 1 opaque white).
	 * The status bar shows dark text over a white header and light text otherwise; only the screen
	 * of the tab shown sets it.
	 */
	public void updateStatusBar(Activity activity, String tabKey, float alpha) {
		statusBarAlphas.put(tabKey, alpha);
		if (activity == activityManager.getCurrentActivity()) {
			applyStatusBar(alpha);
		}
	}

	public final void applyStatusBar(float alpha) {
		try {
			ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(alpha > 0.5f).init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unread counts {"pm","notice","system"}: their sum is the badge on the messages button (99+
	 * above 99, hidden at 0). With storeCache the counts are kept as the latest fetched ones, as
	 * ForumHome keeps them.
	 */
	public void updateBadge(JSONObject counts, boolean storeCache) {
		int total = 0;
		String[] keys = {"pm", "notice", "system"};
		for (int i = 0; i < keys.length; i++) {
			String value = counts.optString(keys[i]);
			if (AppUtils.isNotBlank(value)) {
				try {
					total += Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if (storeCache) {
			prefs.put("forum_noti_num_str", counts.toString());
			prefs.put("last_time_forum_noti_num", System.currentTimeMillis() + "");
		}
		if (total > 0) {
			msgBadge.setText(total > 99 ? "99+" : String.valueOf(total));
			msgBadge.setVisibility(View.VISIBLE);
		} else {
			msgBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the publish panel from any screen: the screens above the shell close first, and the
	 * panel slides in once they are gone.
	 */
	public void openPostPanelDelayed() {
		closeScreensAbove();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					showPostPanel();
				}
			}
		}, POST_PANEL_DELAY);
	}

	public final void showPostPanel() {
		if (postPanelShowing) {
			return;
		}
		postPanelShowing = true;
		postPanel.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom_home_post);
		postContent.startAnimation(animation);
	}

	public final void hidePostPanel(boolean animated) {
		if (!postPanelShowing) {
			return;
		}
		postPanelShowing = false;
		if (!animated) {
			postPanel.setVisibility(View.GONE);
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_from_top_home_post);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!postPanelShowing) {
					postPanel.setVisibility(View.GONE);
				}
			}
		});
		postContent.startAnimation(animation);
	}

	/**
	 * A tile of the publish panel (HomeTabAdapter "post"): the info categories open their web
	 * publish page, the forum a new thread, reviews the shops waiting for one, the last a new shop.
	 * The forum and reviews need a signed-in user.
	 */
	public final void openPostItem(int position) {
		if (NetworkUtils.checkNetwork(this).equals("")) {
			ToastUtil.showNetworkError(this);
			return;
		}
		hidePostPanel(false);
		boolean signedIn = !prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("");
		Intent intent = new Intent();
		if (position == 4) {
			AppUtils.openPublish(this);
			return;
		} else if (position < POST_PAGE_IDS.length) {
			String url = AppUtils.getVppDomain(this, "c") + "m/publish-" + POST_PAGE_IDS[position] + ".html";
			intent.setClass(this, PersonWebviewAct.class);
			intent.putExtra("url", url);
		} else if (position == 6) {
			intent.setClass(this, signedIn ? PostForumAct.class : LoginAct.class);
		} else if (position == 7) {
			intent.setClass(this, signedIn ? ShopListPingjia.class : LoginAct.class);
		} else {
			PlaceInfo publishBean = new PlaceInfo();
			publishBean.setPublished(false);
			intent.setClass(this, PostShopActivity.class);
			intent.putExtra("publishBean", publishBean);
			intent.putExtra("picList", new ArrayList<String>());
		}
		startActivity(intent);
	}

	/**
	 * The page a deep link named while the app was not running (Start keeps it in "local_page" and
	 * "local_page_id"), opened over the tabs once; Start also hands the page name as currentPage.
	 */
	public final void openLocalPage(String currentPage) {
		String page = AppUtils.isNotBlank(currentPage) ? currentPage : prefs.get("local_page");
		String pageId = prefs.get("local_page_id");
		prefs.put("local_page", "");
		prefs.put("local_page_id", "");
		if (AppUtils.isBlank(page)) {
			return;
		}
		Intent intent = new Intent();
		if (page.equals("2020jinli")) {
			intent.setClass(this, JinliAct.class);
		} else if (AppUtils.isBlank(pageId)) {
			return;
		} else if (page.equals("news")) {
			intent.setClass(this, InfoDetail.class);
			intent.putExtra("infoId", pageId);
		} else if (page.equals("c")) {
			intent.setClass(this, AdDetailAct.class);
			intent.putExtra("adId", pageId);
		} else if (page.equals("forum")) {
			intent.setClass(this, ForumDetail.class);
			intent.putExtra("tid", pageId);
		} else if (page.equals("dianpu")) {
			intent.setClass(this, ShopDetailAct.class);
			intent.putExtra("sid", pageId);
			intent.putExtra("catid", "0");
		} else if (page.equals("vppcomzhuanti")) {
			intent.setClass(this, ZhuantiAct.class);
			intent.putExtra("url", pageId);
		} else if (page.equals("orderSupport")) {
			selectTab(TAB_SHOP_SHANGOU);
			return;
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * Starts the device location (the location permission is already held): the last known place
	 * at once, then updates. Each place is stored as lastLocationLatitude/lastLocationLongitude,
	 * its country code as locationCountry, its city as locationCity and the city's area id as
	 * locationCityId; a new place first clears the address, city and area of the old one.
	 */
	public void startLocation() {
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this, LocationDefaults.createLocationRequest(), new LocationHelper.LocationListener() {
				@Override
				public void onLocationChanged(@Nullable LocationResult locationResult) {
					if (locationResult != null && locationResult.getLastLocation() != null) {
						saveLocation(locationResult.getLastLocation());
					}
				}

				@Override
				public void onLastLocation(@NonNull Task<Location> task) {
					if (task.isSuccessful() && task.getResult() != null) {
						saveLocation(task.getResult());
					}
				}

				@Override
				public void onSuccess(LocationSettingsResponse obj) {
				}

				@Override
				public void onFailure(@NonNull Exception e) {
					System.out.println("print info location failed " + e.toString());
				}
			});
		}
		locationHelper.fetchLastLocation();
		locationHelper.startUpdates();
	}

	/** Restarts the location updates, e.g. after the permission was granted on a map. */
	public void reloadLocation() {
		if (locationHelper != null) {
			locationHelper.removeUpdates();
		}
		startLocation();
	}

	public final void saveLocation(final Location location) {
		if (destroyed) {
			return;
		}
		String latitude = location.getLatitude() + "";
		String longitude = location.getLongitude() + "";
		if (!latitude.equals(prefs.get("lastLocationLatitude")) || !longitude.equals(prefs.get("lastLocationLongitude"))) {
			// A new place: the address, city and area found for the old one no longer hold.
			prefs.put("locationAddress", "");
			prefs.put("locationCity", "");
			prefs.put("locationCityId", "");
		}
		prefs.put("lastLocationLatitude", latitude);
		prefs.put("lastLocationLongitude", longitude);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> addresses = new Geocoder(TabHostAct.this, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						prefs.put("locationCountry", address.getCountryCode() == null ? "" : address.getCountryCode());
						// The city and its area id as the address picker finds them: a city the
						// area list lacks is "Other", area 12.
						String city = address.getLocality() == null ? "" : address.getLocality();
						int cityCode = DataLookup.parseCode(city);
						prefs.put("locationCity", cityCode != 0 ? city : "Other");
						prefs.put("locationCityId", "" + (cityCode != 0 ? cityCode : 12));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			if (id == TAB_BUTTON_IDS[i]) {
				onTabClicked(i);
				return;
			}
		}
		switch (id) {
		case R.id.rl_tab_post:
			showPostPanel();
			break;
		case R.id.rl_post_panel:
		case R.id.img_post_close:
			hidePostPanel(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Back always reaches the shell, also while a tab screen holds the focus: it closes the
	 * publish panel, else asks for a second Back within 2 s to leave.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (postPanelShowing) {
					hidePostPanel(true);
				} else {
					backPressExit.handleBack(this);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** The tab screens live as long as the shell: a tab finishing itself does not close it. */
	@Override
	public void finishFromChild(Activity child) {
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String tab = intent.getStringExtra("currentTab");
		if (AppUtils.isNotBlank(tab) && tabContent != null) {
			selectTab(tab);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (storagePermissionHelper != null) {
			storagePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		activityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		activityManager.dispatchStop();
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TabHostAct.class);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (locationHelper != null) {
			locationHelper.removeUpdates();
		}
		activityManager.dispatchDestroy(isFinishing());
		if (instance == this) {
			instance = null;
		}
	}
}
