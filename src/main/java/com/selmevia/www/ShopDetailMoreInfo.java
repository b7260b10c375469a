/*
 * Shows one shop's detail header (name, sub-name, address with an embedded map page, opening
 * status, category, average price, payment methods) above a paged list of the other branches in
 * its group, all filled from one POST endpoint. onCreate reads the intent extras, builds the views
 * through initViews, attaches the adapter to shops and requests page 1 through loadShopList.
 * ShopDetailCallback fills the header from the first page only and adds each page's rows, while
 * ScrollLoadListener asks for the next page when the list reaches its end. pageIndex, groupId,
 * hasMore and loadingMore are shared between these paths so that at most one page request is
 * pending and requests stop after a short page. The two navigation rows hand the shop address to
 * an installed map app.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import model.ActivityHelper;
import app.model.MapAppInfo;
import app.model.MapPoi;

import app.adapter.ShopListAdapter5;
import app.popup.ShopMorePopup2;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.WebViewManager;

import listener.InfiniteScrollListener;
import callback.ResultCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and piece of state is a public field, because the anonymous listeners, the scroll
 * listener and the network callback all read and write them directly.
 */
public class ShopDetailMoreInfo extends BaseActivity implements View.OnClickListener {
	
	public RelativeLayout backButton, moreButton;
	public ListView infoListView;
	
	public View headerView, headerView2;
	public TextView shopNameText, addressText, timeStatusText, timeText,
			secondTimeText, typeText;
	public RelativeLayout addressRow, timeRow, payTypeRow, priceRow;
	public LinearLayout priceLayout, payTypeLayout;
	public TextView priceText, payTypeText;
	public TextView branchNumText;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live page only while one
	 * exists.
	 */
	public static ShopDetailMoreInfo instance = null; 
	public boolean loaded = false;
	/**
	 * Set in onDestroy; every ShopDetailCallback handler returns early when it is true, so a late
	 * response never touches released views.
	 */
	public boolean destroyed;
	
	public List<MapPoi> nearbyShops = new ArrayList<MapPoi>();
	public boolean refreshing = false;
	public String categoryName = "";
	public double shopLng = 0, shopLat = 0; 
	public boolean fromPush = false;
	public LinearLayout branchLayout;
	public LinearLayout timeParentLayout;
	public LinearLayout carLayout, transitLayout;
	
	public LinearLayout subNameLayout; 
	public TextView subNameText; 
	
	public int screenWidth  = 0;
	
	public static final String TOP_TAB = "top";
	public static final String TIME_TAB = "time";

	public LinearLayout mapLayout;
	public WebView mapWebView;
	public List<MapAppInfo> mapApps = new ArrayList<MapAppInfo>();
	public LinearLayout navigateLayout;
	/**
	 * Passed to startNavigation; launchMapRoute treats transitMode as transit and any other value
	 * as driving.
	 */
	public int drivingMode = 0;
	public int transitMode = 1;
	public String areaName, address;
	/**
	 * The first SSL error is passed to WebViewManager.cancelSsl; every later one on this page is
	 * cancelled directly.
	 */
	public boolean sslHandled = false;

	/**
	 * shops is the list the adapter shows; newShops collects the rows of every page so far and is
	 * copied into shops after each page.
	 */
	public List<MapPoi> shops = new ArrayList<MapPoi>();
	public List<MapPoi> newShops = new ArrayList<MapPoi>();

	/**
	 * Either TOP_TAB or TIME_TAB; with TIME_TAB the first page scrolls the list to its second
	 * header row.
	 */
	public String position = "top";
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;

	public ShopListAdapter5 adapter;
	public Context context;
	public PrefsStore settings;
	/**
	 * 1-based page number sent with each request; it advances only in the runnable posted after a
	 * page that produced rows.
	 */
	public int pageIndex = 1;
	/**
	 * Empty until the first response supplies a gid; from then on the same gid is sent with every
	 * page request.
	 */
	public String groupId = "";
	/**
	 * Cleared when a page returns fewer than 10 rows or none at all; loadShopList does nothing
	 * once it is false.
	 */
	public boolean hasMore = true;
	/**
	 * True from the moment a request is sent until its callback (or the posted runnable) clears
	 * it, which blocks overlapping requests.
	 */
	public boolean loadingMore = false;
	public String shopId;
	public int selectedIndex = -1;

	public int pendingIndex = -1;

	public String categoryId;
	public String renlingInfo = "";
	public String payOption = "";
	public String shopName;
	public ShopMorePopup2 shareHelper;

	public int topOffset = 0;

	/**
	 * Releases the share API and clears instance first; when savedState is set it returns before
	 * the map WebView is torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		UMShareAPI.get(this).release();
		instance = null;
		if (savedState != null) {
			return;
		}
		if (mapWebView != null) {
			mapWebView.destroyDrawingCache();
			mapWebView.removeAllViews();
			mapWebView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			closePage();
			break;
		case R.id.btn_more:
			// The popup gets the current shopName, which the first response may have replaced with
			// the name from the server.
			shareHelper.setPayInfo(shopName, this.renlingInfo, this.payOption);
			shareHelper.showAt(moreButton, DisplayUtils.dpToPx(this, -17.0F));
			break;

		case R.id.ll_car:
			startNavigation(drivingMode);

			break;

		case R.id.ll_gongjiao:
			startNavigation(transitMode);

			break;
		}
	}

	/**
	 * Must run after setContentView; both headers and the footer are added here, before onCreate
	 * calls setAdapter on the list.
	 */
	@SuppressLint("NewApi")
	public final void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		moreButton = (RelativeLayout) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);

		
		infoListView = (ListView) findViewById(R.id.infos_list_view);
		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// the first two rows are the header views
				pos = pos - 2;
				// List positions 0 and 1 are the two headers, so position 3 maps to shops index 1;
				// header clicks give a negative index and are ignored, and the footer was added as
				// not selectable.
				if (pos >= 0) {
					MapPoi item = shops.get(pos);
					Intent intent = new Intent(ShopDetailMoreInfo.this,
							ShopDetailAct.class);
					intent.putExtra("sid", item.getKey());
					intent.putExtra("catid", item.getCode());
					ShopDetailMoreInfo.this.startActivity(intent);
				}
			}
		});
		// Kept hidden until a response arrives and makes it visible.
		infoListView.setVisibility(View.GONE);
		headerView = View.inflate(this, R.layout.include_shop_detail_more_header_new, null);
		headerView2 = View.inflate(this, R.layout.include_shop_detail_more_header_2_new, null);
		infoListView.addHeaderView(headerView);
		infoListView.addHeaderView(headerView2);

		shopNameText = (TextView) headerView.findViewById(R.id.tv_shop_name);
		addressRow = (RelativeLayout) headerView.findViewById(R.id.rl_address);
		addressRow.setOnClickListener(this);
		addressText = (TextView) headerView.findViewById(R.id.tv_address);
		branchLayout = (LinearLayout) headerView2.findViewById(R.id.ll_fendian);
		timeRow = (RelativeLayout) headerView2.findViewById(R.id.rl_time);
		transitLayout = (LinearLayout) headerView.findViewById(R.id.ll_gongjiao);
		transitLayout.setOnClickListener(this);
		carLayout = (LinearLayout) headerView.findViewById(R.id.ll_car);
		carLayout.setOnClickListener(this);
		subNameLayout = (LinearLayout) headerView.findViewById(R.id.ll_shop_name_sub);
		subNameText = (TextView) headerView.findViewById(R.id.tv_shop_name_sub);
		mapLayout = (LinearLayout) headerView.findViewById(R.id.ll_map);
		mapWebView = (WebView) headerView.findViewById(R.id.webview_map);
		// The map WebView runs the map page with JavaScript, DOM storage and built-in zoom without
		// on-screen zoom buttons, and fixes text zoom at 100 so the page ignores the system font
		// size.
		WebSettings webSettings = mapWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        
        webSettings.setTextZoom(100);
        
        // Not focusable, so the embedded map does not take focus from the surrounding list.
        mapWebView.setFocusable(false);
        
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                	if(!sslHandled){
                		sslHandled = true;
                		WebViewManager.cancelSsl(ShopDetailMoreInfo.this, view, handler, error);
                	} else {
                		handler.cancel();
                	}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri mapUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        
		timeStatusText = (TextView) headerView2.findViewById(R.id.tv_time_status);
		timeText = (TextView) headerView2.findViewById(R.id.tv_time);
		secondTimeText = (TextView) headerView2.findViewById(R.id.tv_time_2);
		typeText = (TextView) headerView2.findViewById(R.id.tv_type);
		navigateLayout = (LinearLayout) headerView.findViewById(R.id.ll_daohang);
		priceRow = (RelativeLayout) headerView2.findViewById(R.id.rl_price);
		priceLayout = (LinearLayout) headerView2.findViewById(R.id.ll_price);
		priceText = (TextView) headerView2.findViewById(R.id.tv_price);
		branchLayout = (LinearLayout) headerView2.findViewById(R.id.ll_fendian);
		branchNumText = (TextView) headerView2.findViewById(R.id.tv_fendian_num);
		timeParentLayout = (LinearLayout) headerView2.findViewById(R.id.ll_time_parent);

		// The footer shows the load-more progress and text; removed on a first page that has no
		// more data.
		footerView = View.inflate(this, R.layout.listview_footer_shop, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		infoListView.addFooterView(footerView, null, false);
		// ScrollLoadListener receives the bottom-reached events that drive paging.
		infoListView.setOnScrollListener(new InfiniteScrollListener(new ScrollLoadListener()));

		// These pay-type views are looked up in the activity layout, not in either header.
		payTypeRow = (RelativeLayout) findViewById(R.id.rl_pay_type_yes);
		payTypeLayout = (LinearLayout) findViewById(R.id.ll_pay_type);
		payTypeText = (TextView) findViewById(R.id.tv_pay_type);
	}
	
    /**
     * Rebuilds mapApps from scratch on each call, so it holds at most one entry: the GOOGLE_MAP
     * app with its label and icon, and none when that app is missing or its package lookup fails.
     */
    public final void loadMapApps() {
            mapApps.clear();
            PackageManager pm = getPackageManager();

            if (isAppInstalled(this, GOOGLE_MAP)) {
                try {
                    PackageInfo pi = pm.getPackageInfo(GOOGLE_MAP, 0);
                    String label = pi.applicationInfo.loadLabel(getPackageManager()).toString();
                    Drawable icon = pi.applicationInfo.loadIcon(getPackageManager());

                	 MapAppInfo mapApp = new MapAppInfo();
                     mapApp.setLabel(label);
                     mapApp.setIcon(icon);
                     mapApp.setPackageName(GOOGLE_MAP);
                     mapApps.add(mapApp);
                   
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
    }
    
	private static final String GOOGLE_MAP = "com.google.android.apps.maps";

    /**
     * Returns false for a null or empty package name; otherwise true exactly when the package
     * manager finds application info for it, with NameNotFoundException mapped to false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
    	
        boolean isInstall=false;
        
    	if (packageName==null||"".equals(packageName))return isInstall;
    	
        try {
            context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }
        
        return isInstall;
    }

	/**
	 * Refreshes the installed map app list first; when the stored locationCountry is "CN" it shows
	 * a toast and stops, otherwise it launches the first map app or shows a toast when none was
	 * found.
	 */
	public void startNavigation(int type) {
		loadMapApps();
		if (settings.getString("locationCountry").equals("CN")) {
			showToast("您所在地区暂时无法使用导航功能");
			return;
		}
		if (AppUtils.isListNotEmpty(mapApps)) {
			launchMapRoute(mapApps.get(0).getPackageName(), type);
		} else {
			showToast("没有检测到谷歌地图");
		}
	}
	
	/**
	 * Acts only for the GOOGLE_MAP package. Example: address "12 Main St", areaName "Eastside",
	 * driving mode gives the URI google.navigation:q=12 Main St,Eastside,canada&mode=d.
	 */
	public void launchMapRoute(String packageName, int mode) {

		if (packageName.equals("com.google.android.apps.maps")) {
		    String mode_str = "";
		    if(mode == transitMode){
		      mode_str = "transit";
		    }else{
		      mode_str = "d";
		    }
		    // add the area and the country so that the address can be resolved
		  	String nav_addr_str = address;
		  	// The area and country are appended only when they are not already in the address,
		  	// compared without case; a blank address is sent as it is.
		  	if(AppUtils.isNotBlank(nav_addr_str)){
		  		if(!nav_addr_str.toLowerCase().contains(areaName.toLowerCase())){
		  			nav_addr_str = nav_addr_str + "," + areaName;
		  		}
		  		if(!nav_addr_str.toLowerCase().contains("canada")){
		  			nav_addr_str = nav_addr_str + ",canada";
		  		}
		  	}
			Uri mapUri = Uri.parse("google.navigation:q=" + nav_addr_str + "&mode="+mode_str);
			Intent loadIntent = new Intent(Intent.ACTION_VIEW, mapUri);
			loadIntent.setPackage(GOOGLE_MAP);
			startActivity(loadIntent);
		}
	}


	/**
	 * A restored instance returns right after super.onCreate, before any layout or field is set;
	 * onResume and onDestroy likewise check savedState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			return;
		}
		// Without a login the page shows the tip and closes before any view is built.
		if (!this.isLoggedIn()) {
			this.showNoNetworkTip();
			this.finish();
			return;
		}
		instance = this;
		loaded = false;
		destroyed = false;
		setContentView(R.layout.act_shop_detail_more_info_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);
		settings = new PrefsStore(this);
		MyApplication.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		// sid identifies the shop in every page request and in the share popup; position falls
		// back to TOP_TAB when the extra is blank.
		shopId = intent.getStringExtra("sid");
		shopName = intent.getStringExtra("shopName");
		this.renlingInfo = intent.getStringExtra("renling");
		this.payOption = intent.getStringExtra("pay_option");
		shareHelper = new ShopMorePopup2(this, shopId);
		fromPush = intent.getBooleanExtra("isPush", false);
		position = intent.getStringExtra("position");
		if (AppUtils.isBlank(position)) {
			position = TOP_TAB;
		}
		topOffset = -DisplayUtils.dpToPx(this, 150.0F);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// initViews runs before the adapter is created and attached, so the headers are already in
		// place; the progress dialog shown here is dismissed by the callback.
		initViews();
		adapter = new ShopListAdapter5(this, shops);
		infoListView.setAdapter(adapter);
		showProgressDialog();
		loadShopList();
	}


	/**
	 * When opened from a push and this is the only activity on the stack, the main tab screen is
	 * started first so that closing does not leave the app with no screen.
	 */
	public final void closePage() {
		if (fromPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(ShopDetailMoreInfo.this,TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Removes this class from the application's activity list before finishing, then plays the
	 * reverse of the opening slide animation.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopDetailMoreInfo.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	// payOptionIds: comma separated, 1-based indexes into the payment names
	public final void showPayOptions(String payOptionIds) {
		String[] payNames = {"现金", "微信支付", "支付宝", "Apple Pay", "Google Pay",
				"Paypal", "Visa", "Master Card", "AMEX", "银联"};
		// Example: "1,3" gives indexes 0 and 2, so payStr becomes the first and third names, each
		// followed by the separator; blank entries and indexes outside 0 to 9 are skipped.
		String[] ids = payOptionIds.split(",");
		String payStr = "";
		if (ids != null) {
			try {
				if (ids.length > 0) {
					for (String id : ids) {
						if (AppUtils.isNotBlank(id)) {
							int index = Integer.parseInt(id) - 1;
							if (index >= 0 && index < 10) {
								payStr = payStr + payNames[index] + "、";
							}
						}
					}
				}
			} catch (Exception e) {
				// A non-numeric entry stops the loop here, keeping the names collected before it.
				e.printStackTrace();
			}
		}
		if (AppUtils.isNotBlank(payStr)) {
			payTypeLayout.setVisibility(View.VISIBLE);
			// Drops the trailing separator added after the last name.
			String payList = payStr.substring(0, payStr.length() - 1);
			payTypeText.setText("支付方式: " + payList);
		} else {
			payTypeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closePage, so it gets the same push handling as the back button; false
		// is returned after the page has finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		
		// A restored instance skips dismissLoading, matching the early return in onCreate.
		if(savedState!=null){
			return;
		}
		dismissLoading();
	}


	/**
	 * Sends nothing without a login, after the last page, or while a request is pending;
	 * loadingMore is set before sending and is cleared by whichever callback path ends the
	 * request.
	 */
	public final void loadShopList() {
		if (!this.isLoggedIn()) {
			this.showNoNetworkTip();
			return;
		}
		if(!hasMore)return;
		if(loadingMore)return;
		
		this.loadingMore = true;

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopId);
		params.put("controlAction", "dianpu/dianpumore5.8");
		params.put("gid", groupId);
		params.put("pageIndex",  "" + pageIndex);

		// 15000 is the request timeout in milliseconds; on timeout handleTimeOut runs.
		HttpHelper.postDefault(this, params, 15000, new ShopDetailCallback());
	}

	public final void refreshHeader() {}
	

	/**
	 * Passes fling state to the adapter, turns off image display when scrolling starts, and asks
	 * for the next page when the list reaches its end.
	 */
	public class ScrollLoadListener implements InfiniteScrollListener.ScrollCallback {

		@Override
		public void onFlingChanged(boolean loading) {
			adapter.setLoading(loading);
		}

		@Override
		public void onScrollStarted() {
			adapter.showImages = false;
		}

		@Override
		public void onScrolled() {}

		@Override
		public void onReachBottom(boolean isEnd) {
			if (isEnd) {
				// loadShopList checks loadingMore again, so this test only saves a call.
				if (!loadingMore) {
					loadShopList();
				}
			}
		}

		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {}

		@Override
		public void onScrollStateChanged(int scrollState) {}
	}

	/**
	 * Each failure handler clears loadingMore without changing pageIndex, so the next scroll to
	 * the bottom requests the same page again.
	 */
	public class ShopDetailCallback implements ResultCallback {


		@Override
		public void handleErrorStr(String errStr) {
			if (destroyed) return;
			loadingMore = false;
			dismissProgressDialog();
			showToast(errStr);
		}

		@Override
		public void handleTimeOut() {
			if (destroyed) return;
			loadingMore = false;
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			if (destroyed) return;
			loadingMore = false;
			dismissProgressDialog();
			showToast(unknownStr);
		}


		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		@Override
		public void handleOkResult(JSONObject jsonObj) {
			if (destroyed) return;
			boolean pagePosted = false;
			try {
				// The user's last stored location; locationHasSet is false only when both values
				// are blank or zero, for example lon "0" and lat "" give false.
				String lon = settings.getString("lastLocationLongitude");
				String lat = settings.getString("lastLocationLatitude");
				float userLongitude = 0;
				float userLatitude = 0;
				if (AppUtils.isNotBlank(lon)) {
					userLongitude = Float.parseFloat(lon);
				}
				if (AppUtils.isNotBlank(lat)) {
					userLatitude = Float.parseFloat(lat);
				}
				boolean locationHasSet = (userLongitude != 0 || userLatitude != 0);

				// A missing gid throws JSONException and ends in the catch block; groupId keeps
				// the first gid it received.
				String gid = jsonObj.getString("gid");
				if (AppUtils.isBlank(groupId)) {
					groupId = gid;
				}

				// the shop header data is only filled from the first page
				if (pageIndex == 1) {
					String fenDian = jsonObj.getString("fendian");
					if (AppUtils.isNotBlank(fenDian)) {
						branchNumText.setText("其他" + fenDian + "家分店");
					}
					// A missing longitude or latitude also throws here; shopLng and shopLat stay 0
					// when the strings are blank.
					String shopLngStr = jsonObj.getString("longitude").trim();
					String shopLatStr = jsonObj.getString("latitude").trim();
					if (AppUtils.isNotBlank(shopLngStr)) {
						shopLng = Double.parseDouble(shopLngStr);
					}
					if (AppUtils.isNotBlank(shopLatStr)) {
						shopLat = Double.parseDouble(shopLatStr);
					}

					String name = jsonObj.getString("name");
					shopName = name;
					shopNameText.setText(Html.fromHtml(name));

					String subName = jsonObj.getString("subname");
					if (AppUtils.isNotBlank(subName)) {
						subNameLayout.setVisibility(View.VISIBLE);
						subNameText.setText(Html.fromHtml(subName));
					} else {
						subNameLayout.setVisibility(View.GONE);
					}

					areaName = jsonObj.getString("areaname");
					address = jsonObj.getString("adds");
					
	                // With a non-empty address the map page is loaded with the address
	                // URL-encoded, the area appended unless already present (for example "12 Main
	                // St" with area "Eastside" becomes "12 Main St, Eastside"), and user
	                // parameters added by appendUserParamsUrl.
	                if (AppUtils.isNotBlank(address)) {
					    mapLayout.setVisibility(View.VISIBLE);
	                    mapWebView.setVisibility(View.VISIBLE);
					    String mapAddress = address;
	                    
					    mapWebView.getSettings().setJavaScriptEnabled(true);
					    if(!mapAddress.contains(areaName)){
					    	mapAddress = mapAddress + ", " + areaName;
					    }
	                    String urlstr = ApiConstants.phpApiUrl + "map/dianpumap.php?address=" + URLEncoder.encode(mapAddress) + "&os=android";
	                    urlstr = AppUtils.appendUserParamsUrl(urlstr);
	                    mapWebView.loadUrl(urlstr);
						addressText.setText(Html.fromHtml(mapAddress));
						// The navigation row is shown only when the user location is set and both
						// shop coordinates are non-zero, and hidden when a coordinate is zero;
						// without a user location its visibility is left as the layout gives it.
						if (locationHasSet) {
							Double shop_lat = 0.0;
							Double shop_lon = 0.0;
							if (AppUtils.isNotBlank(shopLatStr)) {
								shop_lat = Double.parseDouble(shopLatStr);
							}
							if (AppUtils.isNotBlank(shopLngStr)) {
								shop_lon = Double.parseDouble(shopLngStr);
							}
							if (shop_lat != 0 && shop_lon != 0) {
								AppUtils.calcDistanceMeters(userLatitude, userLongitude, shop_lat, shop_lon);
									navigateLayout.setVisibility(View.VISIBLE);
							} else {
									navigateLayout.setVisibility(View.GONE);
							}
						}
					} else {
						mapLayout.setVisibility(View.GONE);
						mapWebView.setVisibility(View.VISIBLE);
					}
					
					String catid = jsonObj.getString("catid");
					String pid = jsonObj.getString("pid");
					String isOpen = jsonObj.getString("isopen");
					String hours_if_all = jsonObj.getString("ishours");
					if (AppUtils.isBlank(hours_if_all)) {
						hours_if_all = "";
					}
					String nextTime = jsonObj.getString("nexttime");
					if (AppUtils.isBlank(nextTime)) {
						nextTime = "";
					}
					// "0" shows the closed label in grey with nexttime, "1" shows the open label
					// in green with ishours, any other non-blank value leaves the status text as
					// it was, and a blank value clears it.
					if (AppUtils.isNotBlank(isOpen)) {
						if (isOpen.equals("0")) {
							timeStatusText.setText("休息中");
							timeStatusText.setTextColor(0xFF333333);
							if (AppUtils.isBlank(nextTime)) {
								secondTimeText.setText("");
							} else {
								secondTimeText.setText(Html.fromHtml(""+nextTime));
							}
						} else if (isOpen.equals("1")) {
							timeStatusText.setText("营业中");
							timeStatusText.setTextColor(0xFF1EB33A);
							if (AppUtils.isBlank(hours_if_all)) {
								secondTimeText.setText("");
							} else {
								secondTimeText.setText(Html.fromHtml(""+hours_if_all));
							}
						}
					} else {
						timeStatusText.setText("");
					}

					String hours = jsonObj.getString("hours");
					if (AppUtils.isBlank(hours)) {
						hours = "";
					}
					timeText.setText(Html.fromHtml(hours));
					String categoryStr = "";
					// catid lists sub-category codes separated by "@", for example "12@15" becomes
					// the two category names joined by ",". On the first code the main category
					// name and code are looked up from pid, not from catid.
					if (AppUtils.isNotBlank(catid)) {
						String[] catidStrs = catid.split("@");
						for (int i = 0; i < catidStrs.length; i++) {
							String catidStr = FilterOptions2.getCategoryName(catidStrs[i]);
							if (i == 0) {
								String catid0 = catidStrs[i];
								int catIndex = FilterOptions2.findMainCategoryIndex(pid);
								categoryName = FilterOptions2.mainCategories[catIndex];
								categoryId = FilterOptions2.mainCategoryCodes[catIndex];
							}
							if (i == catidStrs.length - 1) {
								categoryStr += catidStr;
							} else {
								categoryStr += catidStr + ",";
							}
						}
					}
					// With a blank catid, categoryName keeps its previous value, which starts as
					// "".
					typeText.setText("商家分类: " + categoryName+" - "+categoryStr);
					String price = jsonObj.getString("price");
					// The price row is hidden for a blank value and for "0".
					if (AppUtils.isNotBlank(price) && !price.equals("0")) {
						priceLayout.setVisibility(View.VISIBLE);
						priceText.setText("人均消费: $" + price+"/人");
					} else {
						priceLayout.setVisibility(View.GONE);
					}
				}
				
				// Read on every page, not only the first; the row is shown only when the array has
				// at least two entries, joined with the same separator as showPayOptions and with
				// the trailing one removed.
				JSONArray payOptionArr = jsonObj.optJSONArray("pay");
				String payTypeStr = "";
				if(payOptionArr!=null&&payOptionArr.length()>1){
					for(int i = 0; i < payOptionArr.length(); i++){ 
						payTypeStr += payOptionArr.getString(i) + "、";
					}
				}
				
				if(AppUtils.isNotBlank(payTypeStr)){
					payTypeLayout.setVisibility(View.VISIBLE);
					payTypeStr = payTypeStr.substring(0, payTypeStr.length()-1);
					payTypeText.setText("支付方式: "+ payTypeStr);
				} else {
					payTypeLayout.setVisibility(View.GONE);
				}
				
				// A missing arrayall key throws JSONException; a blank value skips the rows and
				// falls through to the no-new-rows branch on a first page.
				String ifhave = jsonObj.getString("arrayall");
				if (AppUtils.isNotBlank(ifhave)) {
					JSONArray jsonArr = jsonObj.getJSONArray("arrayall");
					int count = 0;
					if (jsonArr != null) {
						count = jsonArr.length();
					}
					// A page with fewer than 10 rows is taken as the last one, for example 7 rows
					// set hasMore false.
					if(count < 10){
						hasMore = false;
					}
					for (int i = 0; i < count; i++) {
						JSONObject item = (JSONObject) jsonArr.get(i);
						// Each server field is kept in a MapPoi slot under another name (thumb in
						// city, stars in area, areaid in logo, areaname in imageUrl, isopen in
						// thumbnail); the item click reads sid and catid back through getKey and
						// getCode.
						MapPoi shop = new MapPoi();
						shop.setKey(item.getString("sid").trim());
						shop.setName(item.getString("name").trim());
						shop.setCity(item.getString("thumb").trim());

						// Blank stars, "0" and "0.00" are all stored as "0"; other values are kept
						// as sent.
						String stars = item.getString("stars");
						if (AppUtils.isBlank(stars)) {
							stars = "0";
						} else if (stars.equals("0.00")
								|| stars.equals("0")) {
							stars = "0";
						}
						shop.setArea(stars);

						shop.setLogo(item.getString("areaid").trim());
						shop.setImageUrl(item.getString("areaname"));
						shop.setBrief(item.getString("price"));
						String cateid = item.getString("catid");
						shop.setCode(cateid);
						shop.setAddressLine(FilterOptions2.getCategoryName(cateid));
						// Closed rows keep nexttime and open rows keep hours; a null or blank
						// isopen leaves all three slots unset.
						if (!item.isNull("isopen")) {
							String isopenStr = item.getString("isopen");
							if (AppUtils.isNotBlank(isopenStr)) {
								shop.setThumbnail(isopenStr);
								if (isopenStr.equals("0")) {
									shop.setShortDesc(item.getString("nexttime"));
								} else if (isopenStr.equals("1")) {
									shop.setUnit(item.getString("hours"));
								}
							}
						}
						// weight is the distance from the user in meters, or -1 when the user
						// location or either shop coordinate is missing or zero.
						if (locationHasSet) {
							String latStr0 = item.getString("latitude").trim();
							String lonStr0 = item.getString("longitude").trim();
							Double latD = 0.0, lonD = 0.0;
							if (AppUtils.isNotBlank(latStr0)) {
								latD = Double.parseDouble(latStr0);
							}
							if (AppUtils.isNotBlank(lonStr0)) {
								lonD = Double.parseDouble(lonStr0);
							}
							if (latD != 0 && lonD != 0) {
								float distance = AppUtils.calcDistanceMeters(userLatitude, userLongitude, latD, lonD);
								shop.setWeight(distance);
							} else {
								shop.setWeight(-1);
							}
						} else {
							shop.setWeight(-1);
						}
						newShops.add(shop);
					}
				}

				// newShops is never cleared, so after each page shops is replaced by every row
				// loaded so far. The runnable posted 1 ms later shows the list, refreshes the
				// adapter, advances pageIndex and only then clears loadingMore, so no second
				// request can start in between.
				if (AppUtils.isListNotEmpty(newShops)) {
					branchLayout.setVisibility(View.VISIBLE);
					shops.clear();
					shops.addAll(newShops);
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							infoListView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							if (pageIndex == 1 && position.equals(TIME_TAB)) {
								infoListView.setSelection(1);
							}
							pageIndex++;
							loadingMore = false;
						}
					}, 1);
					pagePosted = true;
				} else {
					// A first page with no rows hides the branch section and pulls the footer up
					// by 50 dp.
					if (pageIndex == 1) {
						branchLayout.setVisibility(View.GONE);
						footerView.setPadding(0, -DisplayUtils.dpToPx(ShopDetailMoreInfo.this, 50.0F), 0, 0);
					}
					infoListView.setVisibility(View.VISIBLE);
					hasMore = false;
				}
				
				// After the last page the footer stops its progress and shows the end text; on a
				// first page it is removed from the list entirely.
				if (!hasMore) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					if (pageIndex == 1) {
						infoListView.removeFooterView(footerView);
					}
				}
				
				dismissProgressDialog();
			} catch (JSONException e) {
				if (destroyed) return;
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
			}
			
			// Cleared here after a JSON error or a result with no new rows, and otherwise by the
			// runnable once pageIndex has advanced, so the next scroll can request again. Every
			// callback returns early once the page is destroyed.
			if (!pagePosted) {
				loadingMore = false;
			}
		}

	}

}
