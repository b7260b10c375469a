/*
 * Splash activity that runs the app's startup chain and then leaves for an ad page, a detail page
 * or the main tabs. onCreate handles deep-link extras, resets shared static and preference state,
 * and calls checkNetworkAndStart. From there the steps run in a fixed order: pingServerDomains
 * (then pingBackupDomains if needed), setServerDomain, a privacy-consent check, fetchStartConfig,
 * fetchClassList, parseClassData, and finally showStartAds. The steps are joined by asynchronous
 * callbacks and by the `what` codes of the shared handler. They share state through PrefsStore
 * keys and static fields on ApiConstants, AppConstants, YellowPageData and FilterOptions2.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.PrivacyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import app.util.AppInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.FileSizeFormatter;
import app.util.HttpHelper;
import app.util.PrefsStore;

import okio.BufferedSink;
import okio.Okio;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConstants;
import app.config2.ApiConstants;
import app.config2.CategoryData;
import app.config2.CategoryData2;
import app.config2.FilterOptions2;
import app.config2.ForumQuotaManager;
import app.config2.PrefKeys;
import app.config2.YellowPageData;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Start extends BaseActivity {

	/**
	 * Deep-link target, first taken from the "tourl" query parameter and then from "activity".
	 * When it is non-blank, a launcher re-entry is not closed early, and message 2 forwards it to
	 * TabHostAct.
	 */
	public String currentPage = "";
	/**
	 * Id from the deep link's "id" query parameter; used only together with a non-blank
	 * currentPage.
	 */
	public String pageId = "";
	public PrefsStore prefs;
	/**
	 * Set in onCreate so that showNoNetworkTip fires once per launch, on the first failed
	 * isLoggedIn() check in either retry loop.
	 */
	public boolean firstRun = false;
	/**
	 * Set in onDestroy; handleMessage checks it first so that delayed messages arriving after the
	 * activity is gone do nothing.
	 */
	public boolean destroyed = false;
	/**
	 * Delay in milliseconds before checkNetworkAndStart or waitAndLaunch retries after
	 * isLoggedIn() returns false.
	 */
	public long splashDelay = 3000L;
	/**
	 * Set in onPause when a delayed message 0 or 1 was pending, so that onResume can re-post it at
	 * once.
	 */
	private boolean pendingMsg0 = false;
	private boolean pendingMsg1 = false;

	/**
	 * Returns AppConstants.IMAGE_CACHE_DIR and creates the directory when it is missing, but only
	 * if external storage reports MEDIA_MOUNTED. Otherwise it returns null. Callers append a file
	 * name directly, so the constant is expected to end with a separator.
	 */
	public static String getStorageDir() {
		String sb = null;//缓存所在的目录
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			sb = AppConstants.IMAGE_CACHE_DIR;
			File fileDir = new File(sb);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}	
		}
		return sb;	
	}
	
	/**
	 * Starts an asynchronous download for each non-blank picture URL whose cache file does not
	 * exist yet. Because downloadFile only enqueues the request, none of these files is guaranteed
	 * to exist when this method returns.
	 */
	public final void downloadPics(ArrayList<String> picList) {
		
		for (int i = 0; i < picList.size(); i++) {
			
			String pic = picList.get(i);
			
			if (AppUtils.isNotBlank(pic)) {
				// The cache file name is the URL with each "/" turned into "_" and each ":"
				// removed, so "a/b:c.jpg" becomes "a_bc.jpg". showStartAds builds the same name to
				// find the file later.
				String filename = pic.replaceAll("\\/", "_");
				filename = filename.replaceAll(":", "");
				
				System.out.println("print info pic = " + pic + ", filname =" + filename);
				
				final String path = getStorageDir() + filename;
				
				File file = new File(path);
				
				if (!file.exists()) {				
					final String imageUrl = pic;
					downloadFile(path, imageUrl);
				}				
			}
			
		}
	}
	
	/**
	 * Fetches imageUrl with a new OkHttpClient and streams the body into the file at path on
	 * OkHttp's callback thread. The method returns right after enqueueing. A failure is only
	 * logged, so the caller learns nothing about the outcome.
	 */
	public final void downloadFile(final String path, final String imageUrl) {
		
		if (!AppUtils.isNotBlank(imageUrl)) {
			return;
		}
		
		final long startTime = System.currentTimeMillis();
		System.out.println("print info startTime=" + startTime);
				
		Request request = new Request.Builder().url(imageUrl).build();
		OkHttpClient okHttpClient = new OkHttpClient();
		Call newCall = okHttpClient.newCall(request);
		newCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				System.out.println("print info download failed");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				BufferedSink sink = null;
				try {
					// Okio.sink creates or truncates the file at path. writeAll copies the whole
					// response source before the success log and the elapsed-time log run.
					sink = Okio.buffer(Okio.sink(new File(path)));
					sink.writeAll(response.body().source());

					sink.close();
					
					System.out.println("print info download success");
					long totalTime = System.currentTimeMillis() - startTime;
					System.out.println("print info totalTime=" + totalTime);
					
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("print info download failed");
				} finally {
					response.close();
					if (sink != null) {
						sink.close();
					}
				}
			}
		});				
	}
	
    /**
     * Drives every step of the startup sequence by `what` code. 4 retries the network check, 0
     * retries waitAndLaunch, 1 applies the resolved root URL and shows the start ad, 2 opens the
     * main tabs, and 3 checks privacy consent. The network and parsing callbacks post these
     * messages instead of calling each other directly.
     */
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
		@Override
        public void handleMessage(Message msg) {
        	if (destroyed) {
    			return;
    		}
        	
        	switch (msg.what) {
        	// Posted by checkNetworkAndStart to itself every splashDelay milliseconds until
        	// isLoggedIn() returns true.
        	case 4:
        		checkNetworkAndStart();
        		break;
            case 0:
            	waitAndLaunch();
            	break;
            // Reached after parseClassData, or after a failed class fetch. ApiConstants.rootUrl
            // was already set by setServerDomain, so siteUrl and the picture base become the same
            // root before the other server URLs are derived.
            case 1:
            	prefs.get("server_country");
				ApiConstants.siteUrl = ApiConstants.rootUrl;
				String base_domain_pic = ApiConstants.rootUrl;	
				prefs.put("base_domain_pic_ip",base_domain_pic);
				AppUtils.initServerUrls(Start.this);			
				showStartAds();
            	break;
            // Default exit: opens TabHostAct with the deep-link page as an extra and closes the
            // splash.
            case 2:
            	Intent intent = new Intent(Start.this, TabHostAct.class);
                intent.putExtra("currentPage", currentPage);
    			startActivity(intent);
            	finish();
            	break;
            // Posted by setServerDomain after a usable root URL is set. The startup fetch runs
            // only when the stored agree flag is "1" and the stored consent version matches the
            // current version code. In every other case, including a first install or an app
            // update, a PrivacyDialog is created instead.
            case 3:
            	String agreeflag = prefs.get("yinsi_xieyi_agree");
            	String yinsi_xieyi_version = prefs.get("yinsi_xieyi_version");		            	
            	String currentVersion = (new AppInfo()).getVersionCode(Start.this);
            	if (!AppUtils.isBlank(agreeflag) && agreeflag.equals("1")
            			&& !AppUtils.isBlank(yinsi_xieyi_version) && yinsi_xieyi_version.equals(currentVersion)) {
                	
            		beginStartupFetch();
            	} else {
            		new PrivacyDialog(Start.this);
            	}
            	
            	break;
            default:
                break;
            }
        }
    };


    /**
     * Unregisters this activity from the MyApplication tracking list that onCreate added it to,
     * then finishes normally.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(Start.class);

    	super.finish();
    }
   
	/**
	 * Entry point. It first resolves deep links, which may forward to a detail screen and return
	 * at once when TabHostAct is already running. Next it resets per-launch global state, records
	 * version and device details, and starts the network check that leads into the handler-driven
	 * chain. Several early returns end the method without posting any handler message.
	 */
	@SuppressLint("DefaultLocale")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	AppConstants.IS_CACHE_ENABLED_FLAG = false;
		 
		 
        super.onCreate(savedInstanceState);
                  
        // start_ads is cleared so that showStartAds only sees ad data delivered by this launch's
        // fetchStartConfig. If that fetch fails, the splash goes straight to the tabs.
        prefs = new PrefsStore(this);
        prefs.put(PrefKeys.installApkFlag, "0");
        prefs.put("start_ads","");
        
        System.out.println("print info oncreate start1, savedInstanceState = " + savedInstanceState);
        
        setContentView(R.layout.start);//一开始就进这个界面
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);//动画,在setContentView后面
        
        //应用内跳转开始
        Intent intent = getIntent();
        String action = intent.getAction();
        
		// Only ACTION_VIEW intents that carry data are treated as deep links. A normal launcher
		// start leaves currentPage at "".
		if (Intent.ACTION_VIEW.equals(action)) {
			
			Uri uri = intent.getData();
			if (uri != null) {
				currentPage = uri.getQueryParameter("tourl");
				System.out.println("print info currentPage=" + currentPage);
				
				boolean isJinliFrom = false;
				// The "2020jinli" target takes priority over the activity/id parameters. When it
				// matches, isJinliFrom skips the second parsing block, so currentPage keeps this
				// value.
				if (AppUtils.isNotBlank(currentPage) && currentPage.equals("2020jinli")) {
					isJinliFrom = true;
					
					// TabHostAct.instance being non-null is used as the sign that the main UI
					// already exists. In that case the target opens directly and the splash
					// finishes without running any startup steps. Otherwise the target is saved
					// under local_page and startup continues.
					if (TabHostAct.instance != null) {

						
						System.out.println("print info instance=" + TabHostAct.instance);
						Intent intent11 = new Intent();
						intent11.setClass(this, JinliAct.class);				
						startActivity(intent11);
						finish();
						
						return;
					} else {
						prefs.put("local_page", currentPage);
					}
				}
				
				if (!isJinliFrom) {
				
				
					// currentPage is overwritten here. From this point it holds the "activity"
					// parameter, which may be null when the query lacks it.
					currentPage = uri.getQueryParameter("activity");
					pageId = uri.getQueryParameter("id");	
					
					System.out.println("print info currentPage2=" + currentPage);
					
					// Each branch below follows the same rule. With TabHostAct running, the
					// matching screen opens with pageId under that screen's own extra key and
					// onCreate returns. Without it, local_page and local_page_id are stored and
					// the normal startup continues. A value outside the six handled names is
					// ignored but still stays in currentPage.
					if (AppUtils.isNotBlank(currentPage) && AppUtils.isNotBlank(pageId)) {
					

						if (currentPage.equals("news")) {
							if (TabHostAct.instance != null) {
								Intent intent11 = new Intent();
								intent11.setClass(this, InfoDetail.class);
								intent11.putExtra("infoId", pageId);							
								startActivity(intent11);
								finish();
								
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
						} else if (currentPage.equals("c")) {
							if (TabHostAct.instance != null) {
								Intent intent11 = new Intent();
								intent11.setClass(this, AdDetailAct.class);
								intent11.putExtra("adId", pageId);							
								startActivity(intent11);
								finish();
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
						} else if (currentPage.equals("forum")) {
							if (TabHostAct.instance != null) {
								Intent intent11 = new Intent();
								intent11.setClass(this, ForumDetail.class);
								intent11.putExtra("tid", pageId);							
								startActivity(intent11);
								finish();
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
						} else if (currentPage.equals("dianpu")) {
							if (TabHostAct.instance != null) {
								Intent intent11 = new Intent();
								intent11.setClass(this, ShopDetailAct.class);
								intent11.putExtra("sid", pageId);
								intent11.putExtra("catid", "0");
								startActivity(intent11);
								finish();
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
							
						} else if (currentPage.equals("vppcomzhuanti")) {
							if (TabHostAct.instance != null) {							
								startActivity((new Intent(Start.this, ZhuantiAct.class)).putExtra("url", pageId));
								finish();
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
						} else if (currentPage.equals("orderSupport")) {
							// "orderSupport" opens no new activity. It switches the running
							// TabHostAct to its shop tab and closes the splash.
							if (TabHostAct.instance != null) {							
								TabHostAct parentTabAct = ((TabHostAct) TabHostAct.instance);
								if (parentTabAct != null) {
									parentTabAct.switchToShopTab();
								} 


								finish();
								return;
							} else {
								prefs.put("local_page", currentPage);
								prefs.put("local_page_id", pageId);
							}
						}						
					} 
				}
			}						
		}
		//应用内跳转结束
		
		//从桌面图标再次进入且没有要跳转的页面时，直接关闭
		boolean isRestart = intent.getBooleanExtra("isRestart", false);
		System.out.println("print info isRestart = " + isRestart);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the launcher resumes an existing task. Unless
		// the intent carries isRestart=true, such an entry with no deep-link target ends the
		// splash at once.
		if (!isRestart && (Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags()) != 0) {
			
			System.out.println("print info 点击了桌面图标");
			
			if (!AppUtils.isNotBlank(currentPage)) {
				finish();
				return;
			}
		}
        
		
		
        // The activity stack is emptied and this activity re-added, so from here Start is the only
        // activity MyApplication tracks.
        MyApplication.activityStack.clear();
        
        app = MyApplication.getInstance();
        app.addActivity(this);
        
        AppConstants.IS_SHOWING_DIALOG_FLAG = false;
        
        // The root URL is blanked until setServerDomain sets it, so no URL from a previous session
        // survives into this launch.
        ApiConstants.rootUrl = "";
        
        // When the build brand or model matches isEmulator's values, onCreate stops before any
        // handler message is posted. No step after this point runs, and nothing leaves the splash
        // screen.
        boolean isFromEmulator = isEmulator();
        if (isFromEmulator) {
        	return;
        }
        
        
        
        // Category tables are reset and rebuilt from their static defaults before parseClassData
        // may overwrite them with server data. parseClassData ends with the same two calls.
        YellowPageData.resetCategoryGroups();
		YellowPageData.attachPendingItems();
		CategoryData2.refresh();
        
        
        // Re-arming firstRun lets the first failed check of this launch show the no-network tip.
        firstRun = true;
        destroyed = false;
                
        AppConstants.IS_LOGGED_IN_FLAG = false;
        AppConstants.IS_LOADING_FLAG = false;
        
        AppConstants.IS_FIRST_LAUNCH_FLAG = true;
        
        AppConstants.CURRENT_SHARE_TEXT = "";
        AppConstants.DEFAULT_CODE = "0";
        // Share title and share URL each get an independent random number from 0 to 99999, stored
        // as text.
        Random random = new Random();
        int randomI = random.nextInt(100000);
        AppConstants.CURRENT_SHARE_TITLE = "" + randomI;
        
        randomI = random.nextInt(100000);
        AppConstants.CURRENT_SHARE_URL = "" + randomI;
        
        
        // The status bar height in dp is taken from the system "status_bar_height" dimen when that
        // resource exists. Otherwise the value persisted by an earlier launch is used. The result
        // is stored in MyApplication.launchCount and written back to prefs.
        String statusHeight = prefs.get("statusHeightPx");        
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
        	statusHeight = "" + DisplayUtils.pxToDp(this, getResources().getDimensionPixelSize(resourceId));
        }  
        MyApplication.launchCount = Integer.parseInt(statusHeight);
        
        prefs.put("statusHeightPx", "" + statusHeight);
                        
        // Session, verification and location values are wiped on every cold start, so nothing from
        // a previous run carries over.
        prefs.put("userSessionID","");
        
        prefs.put("yzmMD5","");
        
        prefs.put("locationCountry","");        
        prefs.put("locationCityId","");        
        prefs.put("locationCity","");        
        prefs.put("locationAddress","");
        prefs.put("lastLocationLongitude","");
        prefs.put("lastLocationLatitude", "");
        
        prefs.put("shop_huodong_close", "0");
        
        
        //处理版本相关
        AppInfo appInfo = new AppInfo();
        String localVersion  = prefs.get("appVersion");
        String currentVersion = appInfo.getVersionName(this);
        
        String localCode = prefs.get("appVersion_code");        
        String currentCode = appInfo.getVersionCode(this);
                
        // Version bookkeeping runs only when the stored version name differs from the installed
        // one. That covers a first run (nothing stored) and any upgrade or downgrade.
        if (currentVersion.compareTo(localVersion) != 0) {
        	
        	prefs.put("appVersion", currentVersion);
            prefs.put("appVersion_code", currentCode);
            
            if (AppUtils.isNotBlank(currentVersion)) {
            	// appVersion_big is the text before the first dot, so "5.5.2" gives "5".
            	// setServerDomain later uses it to build ApiConstants.userToken. A name without a
            	// dot keeps whatever value was stored earlier.
            	if (currentVersion.indexOf(".") != -1) {
            		String appVersion_big = currentVersion.substring(0, currentVersion.indexOf("."));
            		prefs.put("appVersion_big", appVersion_big);
            	}            	
            }
            // Version codes are compared as numeric strings. The longer string counts as larger,
            // and equal lengths fall back to a lexicographic compare. So "100" beats "99" on
            // length, and "105" beats "104" by string order. An update time is recorded only when
            // a previous code existed.
            if (currentCode.length() != localCode.length() ? currentCode.length() > localCode.length() : currentCode.compareTo(localCode) > 0) {
            	if (AppUtils.isNotBlank(localCode)) {
                	long curTime = System.currentTimeMillis();   
                	prefs.put("appLastUpdateTime", curTime + "");
            	}

            }
        }
        
        saveDeviceInfo();                    
                
        // Starts the network step. Every later step is reached through callbacks and handler
        // messages.
        checkNetworkAndStart();
        return;
    }
	
	/**
	 * Polls isLoggedIn() and starts the domain ping as soon as it returns true. While it returns
	 * false, it reposts message 4 every splashDelay milliseconds with no upper limit, and only the
	 * first miss shows the tip.
	 */
	public void checkNetworkAndStart() {
		if (isLoggedIn()) {
        	 pingServerDomains();
		 } else {
			 if (firstRun) {
				 firstRun = false;
				 showNoNetworkTip();
			 }
			 
			 //没网络的时候就等3秒后再处理
			 handler.sendEmptyMessageDelayed(4, splashDelay);
		 }
	}
	
	/**
	 * Same retry pattern as checkNetworkAndStart but on message 0. On success it posts message 1
	 * after 1200 ms, which skips straight to the ad and tab stage.
	 */
	public final void waitAndLaunch() {
		if (isLoggedIn()) {
			handler.sendEmptyMessageDelayed(1, 1200L);
		} else {
			 if (firstRun) {
				 firstRun = false;
				 showNoNetworkTip();
			 }
			 
			 //没网络的时候就等3秒后再处理
			 handler.sendEmptyMessageDelayed(0, splashDelay);
		}
	}

	/**
	 * Stores the device model and OS release string under fixed pref keys; the second key contains
	 * a dot and underscore as written.
	 */
	public final void saveDeviceInfo() {
		String model = android.os.Build.MODEL; // 手机型号
		String release = android.os.Build.VERSION.RELEASE; // android系统版本号
		prefs.put("phone_model", model);
		prefs.put("phone_system._version", release);			
	}
	
	/**
	 * Requests the start configuration and copies its fields into prefs for other screens to read.
	 * Every one of the four outcomes ends in fetchClassList. On success it passes the server's
	 * class version "getclas". On a failure it passes the stored version, which lets
	 * fetchClassList reuse its cache.
	 */
	public final void fetchStartConfig() {
	
		String apiAction = "public/start5.5";

		HashMap<String, String> params = new HashMap<String, String>();											
		params.put("controlAction", apiAction);
		
		HttpHelper.requestAction(this, params, 0, new ResultCallback() {
			
			@Override
			public void handleUnknowResult(String result) {
				String versionOld = prefs.get("class_array_version");				
		    	fetchClassList(versionOld);
			}
			
			@Override
			public void handleTimeOut() {
				String versionOld = prefs.get("class_array_version");				
		    	fetchClassList(versionOld);
			}

			// country, dianpuhuodong, food_huodong, dianpuindex, index_huodong and getclas are
			// read with getString, which throws when a key is missing. Every field stored before
			// the missing key keeps its new value, and getclas stays "". The optString fields
			// store "" when absent, which overwrites older values.
			@Override
			public void handleOkResult(JSONObject jsonObj) {
				
				String getclas = "";
                
				try {
					String country = jsonObj.getString("country");
					
                    prefs.put("server_country", country);
                    
                    
                    
                    String choujang_2018 = jsonObj.optString("choujang_2018");
                    if (AppUtils.isNotBlank(choujang_2018)) {
                    	prefs.put("key_choujiang_2018", choujang_2018);
                    } else {
                    	prefs.put("key_choujiang_2018", "");
                    }
                    
                    
                    String hb_year = jsonObj.optString("hb_year");
                    if (AppUtils.isNotBlank(hb_year)) {
                    	prefs.put("chouhongbao_year", hb_year);
                    } else {
                    	prefs.put("chouhongbao_year", "");
                    }                    
                    
                    
                    //保存优惠活动
                    String dianpuhuodong = jsonObj.getString("dianpuhuodong");
                    // Non-blank activity payloads pass through AppUtils.identity before being
                    // stored; blank ones are stored as they are.
                    if (AppUtils.isNotBlank(dianpuhuodong)) {
                    	dianpuhuodong = AppUtils.identity(Start.this, dianpuhuodong);
                    }
                    prefs.put("shop_huodong", dianpuhuodong);
                    
                    String food_huodong = jsonObj.getString("food_huodong");
                    if (AppUtils.isNotBlank(food_huodong)) {
                    	food_huodong = AppUtils.identity(Start.this, food_huodong);
                    }
                    prefs.put("food_huodong", food_huodong);
                    
                    String dianpuindex;
                    
                    dianpuindex = jsonObj.getString("dianpuindex");
                    prefs.put("dianpuindex", dianpuindex);                    
                   
                    String index_huodong = jsonObj.getString("index_huodong");
                    if (AppUtils.isNotBlank(index_huodong)) {
                    	index_huodong = AppUtils.identity(Start.this, index_huodong);
                    }
                    
                    prefs.put("index_huodong", index_huodong);
                   
                   
                    // The flag is stored first because applyEpidemicConfig reads it back from
                    // prefs rather than taking it as an argument.
                    String is2019ncov = jsonObj.optString("is2019ncov");
                    prefs.put("yiqing_is_show", is2019ncov);
                    applyEpidemicConfig();
                    
                    
                    String siteinfoConfig = jsonObj.optString("siteinfoConfig");
                    if (AppUtils.isNotBlank(siteinfoConfig)) {
                    	siteinfoConfig = AppUtils.identity(Start.this, siteinfoConfig);
                    }
                    prefs.put("siteinfoConfig", siteinfoConfig);
                    
                   
                    
                    String app_index_ads = jsonObj.optString("app_index_ads");
                    prefs.put("app_index_ads", app_index_ads);
                    
                    String bbs_index_ads = jsonObj.optString("bbs_index_ads");
                    prefs.put("bbs_index_ads", bbs_index_ads);
                    
                    String news_index_ads = jsonObj.optString("news_index_ads");
                    prefs.put("news_index_ads", news_index_ads);
                    
                    
                    
                    String orderInfo = jsonObj.optString("orderInfo");
                    
                    prefs.put("index_order_info", orderInfo);
                    
                    String index_huodong_one = jsonObj.optString("index_huodong_one");
                    prefs.put("index_huodong_one", index_huodong_one);
                    
                    String dp_index = jsonObj.optString("dp_index");
                    prefs.put("dp_index", dp_index);
                                        
                    String cnPicDomain = jsonObj.optString("cnPicDomain");
                    prefs.put(PrefKeys.CN_PIC_DOMAIN_KEY, cnPicDomain);
                    
                    
                    // Fills start_ads, which onCreate cleared. showStartAds reads this JSON array
                    // later in the same launch.
                    String startPageAds = jsonObj.optString("startPageAds");
                    prefs.put("start_ads", startPageAds);
                    
                    // A missing index_icon object still writes both icon keys, as empty strings.
                    JSONObject index_icon = jsonObj.optJSONObject("index_icon");
                    String top_8 = "";
                    String footer_2 = "";
                    if (index_icon != null) {
                    	top_8 = index_icon.optString("top_8");
                    	footer_2 = index_icon.optString("footer_2");
                    }
                    prefs.put(PrefKeys.SHANGOU_ICON_URL, top_8);
                    prefs.put(PrefKeys.SHANGOU_BOTTOM_ICON_URL, footer_2);
                    
                    String app_alert_box = jsonObj.optString("app_alert_box");
                    AppUtils.saveHomeDialogAds(Start.this, app_alert_box);
                    
                    String search_auto_data = jsonObj.optString("search_auto_data");
                    
                    prefs.put("search_auto_data", search_auto_data);
                    
                    String forum_jinbi_url = jsonObj.optString("forum_jinbi_url");
                    prefs.put("forum_jinbi_url", forum_jinbi_url);
					
					
					getclas = jsonObj.getString("getclas");
				} catch (JSONException e) {
					// A parse failure forces server_country to "us". fetchClassList is still
					// called below, with getclas as far as it was read.
					e.printStackTrace();
					
					
					prefs.put("server_country", "us");				 			 			
				}
					                   
	            
	        	fetchClassList(getclas);
			}
			@Override
			public void handleErrorStr(String errorStr) {
				String versionOld = prefs.get("class_array_version");				
				fetchClassList(versionOld);
			}
		});			
	}
	
	public Bitmap downloadBitmap(String bitmapURL) {
		 
        Bitmap s = null;
        try {

        	
        	URL url=new URL(bitmapURL);
        	InputStream is = url.openStream();
        	
        	s = BitmapFactory.decodeStream(is);
        	
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
	
	/**
	 * Uses the cached class JSON when the stored class_array_version is non-blank and equals
	 * versionNew, and the cached data is non-blank. Otherwise it requests "public/getClass". A
	 * successful response goes to parseClassData with isOnline=true so it can be cached. Each
	 * failure sets server_country to "us" and posts message 1 after 100 ms, so startup continues
	 * with the tables onCreate rebuilt from defaults.
	 */
	public final void fetchClassList(String versionNew) {
		
		String version = prefs.get("class_array_version");
		
		// On the failure paths of fetchStartConfig, versionNew is the stored version itself, so
		// this check passes whenever cached data exists. An empty getclas never matches a
		// non-blank stored version and forces a fetch.
		if (AppUtils.isNotBlank(version) && version.equals(versionNew)) {//如果版本号相等，就用本地缓存的数据
			String res = prefs.get("class_array_data");
			if (AppUtils.isNotBlank(res)) {
				parseClassData(versionNew, res, false);
				return;
			}			
		}
		
		
		String apiAction = "public/getClass";

		HashMap<String, String> params = new HashMap<String, String>();											
		params.put("controlAction", apiAction);
		
		HttpHelper.requestAction(this, params, 0, new ResultCallback() {
			
			@Override
			public void handleUnknowResult(String result) {
                String countryPref = "us";
                
                prefs.put("server_country", countryPref);
                
                handler.sendEmptyMessageDelayed(1, 100);
			}
			
			@Override
			public void handleTimeOut() {
				String countryPref = "us";
                
				prefs.put("server_country", countryPref);
				handler.sendEmptyMessageDelayed(1, 100);
			}
			
			@Override
			public void handleOkResult(JSONObject jsonObj) {
				parseClassData(versionNew, jsonObj.toString(), true);
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				String countryPref = "us";
                
                prefs.put("server_country", countryPref);
                handler.sendEmptyMessageDelayed(1, 100);
			}
		});
			
		
	}
	
	/**
	 * Asks the primary ping endpoint for the server domain, with a 30-second timeout. Only an
	 * unknown result, a timeout or an error string falls back to pingBackupDomains. A well-formed
	 * response without a usable "domain" array goes straight to setServerDomain("", ""), which
	 * closes the splash. Both domain lists are stored in prefs before the domain is checked.
	 */
	public final void pingServerDomains() {
		
		//网络没问题
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://api.primary-host.example/startPing.php";
		HttpHelper.requestUrl(this, url, params, 30000, new ResultCallback() {
			
			@Override
			public void handleUnknowResult(String result) {
				pingBackupDomains();
			}
			
			@Override
			public void handleTimeOut() {
				pingBackupDomains();
			}
			
			@Override
			public void handleOkResult(JSONObject jsonObj) {
				try {
					System.out.println("print info jsonObj = " + jsonObj.toString());
					String flashorderdomains = jsonObj.optString("flashorderdomains");
					
					prefs.put("flash", flashorderdomains);
					
					String appdomains = jsonObj.optString("appdomains");					
					prefs.put("appdomains", appdomains);
					
					
					boolean fromServerApi = false;
					// getString throws when "domain" is absent, which lands in the catch below.
					// The array must hold at least two entries: index 0 is the domain and index 1
					// its type, so ["host", "isip"] qualifies and a one-element array does not.
					if (AppUtils.isNotBlank(jsonObj.getString("domain"))) {
						
						JSONArray jsonArray = jsonObj.getJSONArray("domain");
	                    int size = 0;
	                    if (jsonArray != null) {
	                        size = jsonArray.length();
	                    }
	                    
	                    if (size >= 2) {
	                    	fromServerApi = true;
	                    }
						
						if (fromServerApi) {
							String domain = jsonArray.getString(0);
		                    String domainType = jsonArray.getString(1);	
		                    setServerDomain(domain, domainType);
						}
					}
					
					if (!fromServerApi) {
						setServerDomain("", "");
					}
					
				
				} catch (Exception e) {
					e.printStackTrace();
										
					setServerDomain("", "");
				}
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				pingBackupDomains();
			}
		});	
	}
	
	/**
	 * Fallback with the same response handling as pingServerDomains, but no further fallback.
	 * Every failure here ends in setServerDomain("", ""), which shows a toast and closes the
	 * splash.
	 */
	public final void pingBackupDomains() {
		
				HashMap<String, String> params = new HashMap<String, String>();
				String url = "http://api.backup-host.example/startPing.php";
				HttpHelper.requestUrl(this, url, params, 30000, new ResultCallback() {
					
					@Override
					public void handleUnknowResult(String result) {
						setServerDomain("", "");
					}
					
					@Override
					public void handleTimeOut() {
						setServerDomain("", "");

					}
					
					@Override
					public void handleOkResult(JSONObject jsonObj) {
						try {
							String appdomains = jsonObj.optString("appdomains");		
							
							prefs.put("appdomains", appdomains);
							String flashorderdomains = jsonObj.optString("flashorderdomains");
							
							prefs.put("flash", flashorderdomains);
							
							boolean fromServerApi = false;
							if (AppUtils.isNotBlank(jsonObj.getString("domain"))) {
								
								JSONArray jsonArray = jsonObj.getJSONArray("domain");
			                    int size = 0;
			                    if (jsonArray != null) {
			                        size = jsonArray.length();
			                    }
			                    
			                    if (size >= 2) {
			                    	fromServerApi = true;
			                    }
								
								if (fromServerApi) {
									String domain = jsonArray.getString(0);
				                    String domainType = jsonArray.getString(1);	
				                    setServerDomain(domain, domainType);
								}
							}
							
							if (!fromServerApi) {
								setServerDomain("", "");
							}
						
						} catch (Exception e) {
							e.printStackTrace();
							
							setServerDomain("", "");
						}
					}
					
					@Override
					public void handleErrorStr(String errorStr) {
						setServerDomain("", "");
					}
				});	
	}
	
	/**
	 * Resolves the API root from the ping result, derives the app URL and the token URL from it,
	 * and posts message 3. A blank domain or type counts as total failure: a toast is shown and
	 * the activity finishes, so the chain stops here.
	 */
	public void setServerDomain(String domain, String domainType) {
		if (!AppUtils.isNotBlank(domain) || !AppUtils.isNotBlank(domainType)) {
			showToast("服务器请求失败");
			finish();
			return;
		}		
		
		if (domainType.equals("isip")) {
			//拼接ip
			if (domain.indexOf(":") != -1) {
				try {
					String[] ipArr = domain.split(":");
					String[] ipTo = {"00", "00", "00", "00"};
					if (ipArr != null) {
						int arrLen = ipArr.length;
						if (arrLen >= 2) {
							String s1 = ipArr[arrLen - 2];
							String s2 = ipArr[arrLen - 1];
							
							if (s1.length() == 4) {
								ipTo[0] = s1.substring(0, 2);
								ipTo[1] = s1.substring(2, 4);
							}
							
							if (s2.length() == 4) {
								ipTo[2] = s2.substring(0, 2);
								ipTo[3] = s2.substring(2, 4);
							}
						} else if (arrLen == 1) {
							String s1 = ipArr[arrLen - 1];
							if (s1.length() == 4) {								
								ipTo[2] = s1.substring(0, 2);
								ipTo[3] = s1.substring(2, 4);
							}
						}
					}
					
					domain = Integer.valueOf(ipTo[0], 16) + "."
							+ Integer.valueOf(ipTo[1], 16) + "."
							+ Integer.valueOf(ipTo[2], 16) + "."
							+ Integer.valueOf(ipTo[3], 16);					
					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			ApiConstants.rootUrl = "http://" + domain + "/";
		} else {
			ApiConstants.rootUrl = domain; 
		}
		
		prefs.put("base_domain_ip", ApiConstants.rootUrl);
		
		// With root R and appVersion_big "5", appUrl is R + "app/" and userToken is R +
		// "app/v/5.php". A missing appVersion_big is inserted as whatever prefs.get returns.
		ApiConstants.appUrl = ApiConstants.rootUrl + "app/";
		String appVersion = prefs.get("appVersion_big");
		ApiConstants.userToken = ApiConstants.appUrl + "v/" + appVersion + ".php";
		//完成服务器地址初始化
		
		handler.sendEmptyMessage(3);						
	}
    
    /**
     * Returns true when the lower-cased brand is "generic" or the model is "sdk" or "google_sdk".
     * Any exception while reading these yields false.
     */
    public final boolean isEmulator() {
		boolean result = false;
		try {
			String brand = Build.BRAND;
			String device = Build.MODEL;
			brand = brand.toLowerCase();
			device = device.toLowerCase();
			if (brand.equals("generic") || device.equals("sdk")
					|| device.equals("google_sdk")) {
				result = true;
			}
		} catch (Exception e) {
			// if we catch an exception, assume we're not.
		}
		return result;
	}
    
    
    /**
     * Replaces any existing file at fileName with a JPEG of the bitmap at quality 90. It returns
     * false on any exception, which may leave a partial or missing file.
     */
    public final boolean saveBitmap(Bitmap mBitmap, String fileName) {
		try {
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}

			FileOutputStream out = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	destroyed = true;
    }
    
    
    /**
     * Analytics pause is reported only after privacy consent for the current version code, the
     * same condition message 3 checks. Pending delayed messages 0 and 1 are recorded and cancelled
     * so the chain does not advance while the splash is hidden. Messages 2, 3 and 4 are not
     * cancelled.
     */
    @Override
    public void onPause() {
    	super.onPause();

    	String agreeflag = prefs.get("yinsi_xieyi_agree");
    	String yinsi_xieyi_version = prefs.get("yinsi_xieyi_version");		            	
    	String currentVersion = (new AppInfo()).getVersionCode(this);
    	if (!AppUtils.isBlank(agreeflag) && agreeflag.equals("1")
    			&& !AppUtils.isBlank(yinsi_xieyi_version) && yinsi_xieyi_version.equals(currentVersion)) {
    		MobclickAgent.onPause(this);
    	}

    	
    	
    	// Order matters: hasMessages must be read before removeMessages, or the flags would always
    	// be false.
    	pendingMsg0 = handler.hasMessages(0);
        pendingMsg1 = handler.hasMessages(1);
    	handler.removeMessages(0);
        handler.removeMessages(1);
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	String agreeflag = prefs.get("yinsi_xieyi_agree");
    	String yinsi_xieyi_version = prefs.get("yinsi_xieyi_version");		            	
    	String currentVersion = (new AppInfo()).getVersionCode(this);
    	if (!AppUtils.isBlank(agreeflag) && agreeflag.equals("1")
    			&& !AppUtils.isBlank(yinsi_xieyi_version) && yinsi_xieyi_version.equals(currentVersion)) {

    		MobclickAgent.onResume(this);
    	}

    	// A cancelled step is re-sent with no delay rather than with its original remaining delay,
    	// and each flag is cleared so the step is re-sent only once.
    	if (pendingMsg0) {
    		pendingMsg0 = false;
    		handler.sendEmptyMessage(0);
    	}
    	if (pendingMsg1) {
    		pendingMsg1 = false;
    		handler.sendEmptyMessage(1);
    	}
    }
    
    /**
     * When the stored flag is exactly "1", fixed slots in the forum name arrays and one forum icon
     * slot are replaced. Any other value leaves the arrays untouched rather than restoring them.
     */
    public final void applyEpidemicConfig() {
    	
    	String is2019ncov = prefs.get("yiqing_is_show");
    	if (AppUtils.isNotBlank(is2019ncov) && is2019ncov.equals("1")) {    		
	    	//替代论坛
			ForumQuotaManager.forumNames[3] = "疫情讨论";
			ForumQuotaManager.subForumNames[2] = "疫情讨论";
			ForumQuotaManager.allForumNames[3] = "疫情讨论";
			CategoryData.forumIcons[4] = R.drawable.all_icon_luntan_yiqing; // 论坛图标
    	}
    }
    
    /**
     * Chooses a start-page ad from the start_ads JSON and opens StartAds when that ad's image is
     * already cached with a non-zero size. In every other case, including blank data, missing
     * images, a JSON error or a failed start of the activity, it posts message 2 after 100 ms to
     * open the main tabs. Missing images are downloaded in the background for a later launch.
     */
    public final void showStartAds() { 
    	
    	Display display = getWindowManager().getDefaultDisplay();
    	
    	float screenWidth = display.getWidth();
    	float screenHeight = display.getHeight();
    	
    	System.out.println("print info screenWidth = " + screenWidth + ", " +
    					   "screenWidth.dp = " + DisplayUtils.pxToDp(this, screenWidth) + ", " +
    					   "screenHeight = " + screenHeight + ", " +
    					   "screenHeight.dp =" + DisplayUtils.pxToDp(this, screenHeight));
    	// The height/width ratio is compared with 16/9 (about 1.78) and 26/12 (about 2.17). For
    	// 1080x2340 the ratio is 2.17, so gap216 is about 0 and the "fullscreen_pic" key is used.
    	// For 1080x1920 the ratio is 1.78 and "pic" is used.
    	float screenHWRatio = screenHeight / screenWidth;
    	float fullScreenWHRatio169 = (float) 16 / 9;
    	float fullScreenWHRatio216 = (float) 26 / 12;
    	
    	//屏幕比例更接近26:12时使用全屏图片
    	boolean isFullScreen = false;
    	float gap169 = Math.abs(screenHWRatio - fullScreenWHRatio169);
    	float gap216 = Math.abs(screenHWRatio - fullScreenWHRatio216);
    	if (gap169 > gap216) {
    		isFullScreen = true;
    	}
    	
    	boolean isShow = false;
    	String startPageAdsJson = prefs.get("start_ads");
    	if (AppUtils.isNotBlank(startPageAdsJson)) {
    		String pic = "";
        	String adsId = "";
        	String adsUrl = "";
        	String path = "";
        	boolean readyToShow = false;
    		try {
	    		String picKey = "pic";
	    		if (isFullScreen) {
	    			picKey = "fullscreen_pic";
	    		}
	    		
	    		JSONArray ads = new JSONArray(startPageAdsJson);
            	
            	ArrayList<String> picList = new ArrayList<String>();
            	// picList and adsArr are filled together, so the same index refers to one ad's
            	// image and its JSON object. That lets a random index into picList select the
            	// matching ad.
            	ArrayList adsArr = new ArrayList();
            	
	    		if (ads.length() > 0) {
	    			
	    			for (int i = 0; i < ads.length(); i++) {
	    				JSONObject ad = ads.getJSONObject(i);
	    				String onePic = ad.optString(picKey);
	    				if (AppUtils.isNotBlank(onePic)) {
	    					picList.add(onePic);
	    					adsArr.add(ad);
	    				}
	    			}
	    			
	    			int total = picList.size();
	    			if (total > 0) {
	    				
	    				// One ad is picked uniformly from those that have an image for the chosen
	    				// key, for example with 3 such ads each has a one-in-three chance.
	    				int rand = (new Random()).nextInt(total);				
						//pick a poster				
						JSONObject ad = (JSONObject) adsArr.get(rand);
	    				String picKey2 = picKey;
		    			System.out.println("print info pic key = " + picKey2);
	            		String onePic = ad.optString(picKey2);
	            		pic = onePic;
	            		
	            		System.out.println("print info pic = " + pic);
	            		
	            		adsUrl = ad.optString("url");
	            		adsId = ad.optString("adsid");	            		
	    				
	            		
	            		if (AppUtils.isNotBlank(pic)) {
	            			String filename = pic.replaceAll("\\/", "_");
	            			filename = filename.replaceAll(":", "");
		    				path = getStorageDir() + filename;
		    				File file = new File(path);
		    				// A missing image triggers downloads for every candidate, not just the
		    				// chosen one, so any ad can be shown on the next launch. This launch
		    				// falls through to the tabs.
		    				if (!file.exists()) {
		    					downloadPics(picList);
		    				} else {
		    					
		    					long size = 0;
		    					if (path != null) {
		    						File file2 = new File(path); // 获取文件大小
		    						size = FileSizeFormatter.getInstance().getSize(file2);
		    					}
		    					
		    					//如果为空
		    					if (size == 0) {
		    						// A zero-length file, for example one left by an interrupted
		    						// download, is deleted and fetched again instead of being
		    						// shown.
		    						file.delete();
		    						
		    						final String imageUrl = pic;
		    						downloadFile(path, imageUrl);
		    					} else {
		    						readyToShow = true;
		    					}
		    				}
	            		} 
	    			}
	    		}    		    		
    		} catch (Exception e) {
    		}
    		
    		if (readyToShow) {
    			isShow = true;
    			try {
    				//然后通过intent显示广告模板
        			Intent intent = new Intent();
        			intent.setClass(this, StartAds.class);
        			intent.putExtra("ads_pic", pic);			
        			intent.putExtra("ads_url", adsUrl);
        			intent.putExtra("adsid", adsId);
        			intent.putExtra("file_path", path);
        			startActivity(intent);
        			finish();
    			} catch (Exception e) {
    			}
    		}
    	} 
    	
    	if (!isShow) {
    		handler.sendEmptyMessageDelayed(2, 100);
    	}					    	
		return;		
	}
    
    /**
     * Called only from message 3 once consent is confirmed; it is the single entry into the config
     * and class fetches.
     */
    public void beginStartupFetch() {
		fetchStartConfig();
	}
    
    /**
     * Copies the class JSON (from the network or the cache) into the static tables of
     * YellowPageData and FilterOptions2, section by section. A missing required key throws out of
     * the try. That skips the remaining sections and the caching, leaves the tables partly
     * updated, and still ends with message 1, so startup always continues.
     */
    public final void parseClassData(String version, String res, boolean isOnline) {

		try {
			JSONObject jsonObj = new JSONObject(res);

			JSONArray classJSONArray1 = jsonObj.getJSONArray("class");
			int classLen = 0;
			if (classJSONArray1 != null) {
				classLen = classJSONArray1.length();
			}
			                            
			for (int j = 0; j < classLen; j++) {
				// 大分类
				JSONObject jsonObj2 = classJSONArray1.getJSONObject(j);

				String id = jsonObj2.getString("id");
				String title = jsonObj2.getString("title");

				// 小分类
				JSONArray classJSONArray2 = jsonObj2
						.getJSONArray("classContent");

				int classContentLen = 0;
				if (classJSONArray2 != null) {
					classContentLen = classJSONArray2.length();
				}
				
				// Each main category is recognised by its fixed id and written to its own slot in
				// mainCategoryNames, slots 0 to 4. An id whose classContent is empty keeps the
				// tables from the earlier reset. Id "164" is the exception: it then gets a
				// one-entry table holding its own title and id "164".
				if (id.equals("4")) {
					if (classContentLen > 0) {

						YellowPageData.mainCategoryNames[0] = title;

						YellowPageData.goodsCategoryNames = new String[classContentLen];
						YellowPageData.goodsCategoryIds = new String[classContentLen];

						for (int j2 = 0; j2 < classContentLen; j2++) {
							JSONObject jsonObj3 = classJSONArray2
									.getJSONObject(j2);

							String title2 = jsonObj3.getString("title2");
							String catid = jsonObj3.getString("id");

							YellowPageData.goodsCategoryNames[j2] = title2;
							YellowPageData.goodsCategoryIds[j2] = catid;
						}
					}
				} else if (id.equals("1")) {
					if (classContentLen > 0) {

						YellowPageData.mainCategoryNames[1] = title;

						YellowPageData.houseCategoryNames = new String[classContentLen];
						YellowPageData.houseCategoryIds = new String[classContentLen];

						for (int j2 = 0; j2 < classContentLen; j2++) {
							JSONObject jsonObj3 = classJSONArray2
									.getJSONObject(j2);

							String title2 = jsonObj3.getString("title2");
							String catid = jsonObj3.getString("id");

							YellowPageData.houseCategoryNames[j2] = title2;
							YellowPageData.houseCategoryIds[j2] = catid;
						}
					}
				} else if (id.equals("60")) {
					if (classContentLen > 0) {

						YellowPageData.mainCategoryNames[2] = title;

						YellowPageData.jobCategoryNames = new String[classContentLen];
						YellowPageData.jobCategoryIds = new String[classContentLen];

						for (int j2 = 0; j2 < classContentLen; j2++) {
							JSONObject jsonObj3 = classJSONArray2
									.getJSONObject(j2);

							String title2 = jsonObj3.getString("title2");
							String catid = jsonObj3.getString("id");

							YellowPageData.jobCategoryNames[j2] = title2;
							YellowPageData.jobCategoryIds[j2] = catid;
						}
					}
				} else if (id.equals("100")) {
					if (classContentLen > 0) {

						YellowPageData.mainCategoryNames[3] = title;

						YellowPageData.miscCategoryNames = new String[classContentLen];
						YellowPageData.miscCategoryIds = new String[classContentLen];

						for (int j2 = 0; j2 < classContentLen; j2++) {
							JSONObject jsonObj3 = classJSONArray2
									.getJSONObject(j2);

							String title2 = jsonObj3.getString("title2");
							String catid = jsonObj3.getString("id");

							YellowPageData.miscCategoryNames[j2] = title2;
							YellowPageData.miscCategoryIds[j2] = catid;
						}
					}
				} else if (id.equals("164")) {
					if (classContentLen > 0) {

						YellowPageData.mainCategoryNames[4] = title;

						YellowPageData.lectureCategoryNames = new String[classContentLen];
						YellowPageData.lectureCategoryIds = new String[classContentLen];

						for (int j2 = 0; j2 < classContentLen; j2++) {
							JSONObject jsonObj3 = classJSONArray2
									.getJSONObject(j2);

							String title2 = jsonObj3.getString("title2");
							String catid = jsonObj3.getString("id");

							YellowPageData.lectureCategoryNames[j2] = title2;
							YellowPageData.lectureCategoryIds[j2] = catid;
						}
					} else {
						YellowPageData.mainCategoryNames[4] = title;

						YellowPageData.lectureCategoryNames = new String[1];
						YellowPageData.lectureCategoryIds = new String[1];

						YellowPageData.lectureCategoryNames[0] = title;
						YellowPageData.lectureCategoryIds[0] = "164";
					}
				}
			}
			
			// The id and name groups are rebuilt in the same fixed order as the mainCategoryNames
			// slots, so index k refers to the same main category in both.
			YellowPageData.categoryIdGroups = new String[][] {
					YellowPageData.goodsCategoryIds,
					YellowPageData.houseCategoryIds,
					YellowPageData.jobCategoryIds,
					YellowPageData.miscCategoryIds,
					YellowPageData.lectureCategoryIds };
			
			YellowPageData.categoryNameGroups = new String[][] {
					YellowPageData.goodsCategoryNames,
					YellowPageData.houseCategoryNames,
					YellowPageData.jobCategoryNames,
					YellowPageData.miscCategoryNames,
					YellowPageData.lectureCategoryNames };
			
    		// Each "otherid" entry fills the five parallel pending arrays at the same index, with
    		// the generated label "other_" plus that index. An absent or empty array sets all five
    		// to null. attachPendingItems runs after this, so it sees these values.
    		JSONArray pendingArray = jsonObj.optJSONArray("otherid");
    		if (pendingArray != null && pendingArray.length() > 0) {    			
    			int pendingId = pendingArray.length();
    			
    			YellowPageData.pendingParentIds = new String[pendingId];
    			YellowPageData.pendingCategoryIds = new String[pendingId];
    			YellowPageData.pendingSubcategoryIds = new String[pendingId];
    			YellowPageData.propertyInsuranceNames = new String[pendingId];
    			YellowPageData.pendingLabels = new String[pendingId];
    			
                for (int j = 0; j < pendingId; j++) {
                	JSONObject pendingObj = pendingArray.getJSONObject(j);
                	String insurance_parentid_label = pendingObj.getString("showid");
                	String insurance_typeid_label = pendingObj.getString("fid");
                	String insurance_flag_label = pendingObj.getString("id");
                	String insurance_name_label = pendingObj.getString("name");
                	String insurance_name_label_ds_1 = "other_" + j;
                	
                	YellowPageData.pendingParentIds[j] = insurance_parentid_label;
                    YellowPageData.pendingCategoryIds[j] = insurance_typeid_label;
                    YellowPageData.pendingSubcategoryIds[j] = insurance_flag_label;
                	YellowPageData.propertyInsuranceNames[j] = insurance_name_label;
                	YellowPageData.pendingLabels[j] = insurance_name_label_ds_1;                	
				}                
                
         	} else {
         		YellowPageData.pendingParentIds = null;
    			YellowPageData.pendingCategoryIds = null;
    			YellowPageData.pendingSubcategoryIds = null;
    			YellowPageData.propertyInsuranceNames = null;
    			YellowPageData.pendingLabels = null;
         	}
			
			// The "service" object is required. Each entry fills the service arrays at index j2;
			// the short-name array gets the same title2 as the name array. Each entry also gets
			// its own tag-name and tag-id arrays of equal length.
			JSONObject mainObj = jsonObj.getJSONObject("service");

			JSONArray classJSONArray2 = mainObj.getJSONArray("classContent");

			int classContentLen = 0;
			if (classJSONArray2 != null) {
				classContentLen = classJSONArray2.length();
			}
						
			if (classContentLen > 0) {

				YellowPageData.serviceCategoryNames = new String[classContentLen];
				YellowPageData.serviceSubcategoryNames = new String[classContentLen];
				//大分类的短名称
				YellowPageData.serviceShortNames = new String[classContentLen];
				YellowPageData.serviceIds = new String[classContentLen];
				YellowPageData.subcategoryNameGroups = new String[classContentLen][];
				YellowPageData.subcategoryIdGroups = new String[classContentLen][];

				for (int j2 = 0; j2 < classContentLen; j2++) {
					JSONObject jsonObj3 = classJSONArray2.getJSONObject(j2);

					String title2 = jsonObj3.getString("title2");
					String catid = jsonObj3.getString("title");
					
					YellowPageData.serviceCategoryNames[j2] = title2; //服务名称
					YellowPageData.serviceSubcategoryNames[j2] = catid; //服务分类名称
							
					
					
					//大分类的短名称
					String title = jsonObj3.getString("title2");
					YellowPageData.serviceShortNames[j2] = title;
					
					String catid2 = jsonObj3.getString("id");
					YellowPageData.serviceIds[j2] = catid2;
					
					JSONArray classJSONArray3 = jsonObj3.getJSONArray("tags");

					int classContentLen2 = 0;
					if (classJSONArray3 != null) {
						classContentLen2 = classJSONArray3.length();
					}

					String[] subcategoryNames = new String[classContentLen2];
					String[] subcategoryIds = new String[classContentLen2];

					for (int j3 = 0; j3 < classContentLen2; j3++) {
						JSONObject jsonObj4 = classJSONArray3
								.getJSONObject(j3);

						String name = jsonObj4.getString("name");
						String id2 = jsonObj4.getString("id");

						subcategoryNames[j3] = name;
						subcategoryIds[j3] = id2;
					}

					YellowPageData.subcategoryNameGroups[j2] = subcategoryNames;
					YellowPageData.subcategoryIdGroups[j2] = subcategoryIds;

				}
			}
			
			YellowPageData.attachPendingItems();	
				
			CategoryData2.refresh();
	        
	        /// 区域集合
			String area = jsonObj.getString("area");
			// A missing "area" key throws here. When the first area has id "0", the prompt arrays
			// show "请选择区域" with id "-1" at index 0 instead of that area, while the plain arrays
			// keep the original entry.
			if (AppUtils.isNotBlank(area)) {
				JSONArray areaJsonArray = jsonObj.getJSONArray("area");
				int areaJsonLen = 0;
				if (areaJsonArray != null && areaJsonArray.length() > 0) {
					areaJsonLen = areaJsonArray.length();

					YellowPageData.areaNamesEn = new String[areaJsonLen];
					YellowPageData.areaNamesZh = new String[areaJsonLen];
					YellowPageData.areaIds = new String[areaJsonLen];

					YellowPageData.areaNamesWithPrompt = new String[areaJsonLen];
					YellowPageData.areaIdsWithPrompt = new String[areaJsonLen];

					for (int j = 0; j < areaJsonLen; j++) {
						JSONObject areaJsonObj = areaJsonArray
								.getJSONObject(j);

						String idStr = areaJsonObj.getString("id");
						String nameEnStr = areaJsonObj.getString("en");
						String nameZhStr = areaJsonObj.getString("cn");

						YellowPageData.areaNamesEn[j] = nameEnStr;
						YellowPageData.areaNamesZh[j] = nameZhStr;
						YellowPageData.areaIds[j] = idStr;

						if (j == 0 && idStr.equals("0")) {
							YellowPageData.areaNamesWithPrompt[j] = "请选择区域";
							YellowPageData.areaIdsWithPrompt[j] = "-1";
						} else {
							YellowPageData.areaNamesWithPrompt[j] = nameEnStr;
							YellowPageData.areaIdsWithPrompt[j] = idStr;
						}						
					}
				}
			}
			//区域集合完毕

			if (AppUtils.isNotBlank(jsonObj.optString("listClass"))) {
				// The five inner arrays of listClass are matched by position (0 house rent, 1
				// second-hand, 2 car, 3 job, 4 activity), and further positions are ignored. Each
				// entry must be an array [flag, id, name]. Shorter entries are skipped, which
				// leaves null at that index in all three parallel arrays.
				JSONArray listClassJsonArray = jsonObj.getJSONArray("listClass");

				if (listClassJsonArray != null && listClassJsonArray.length() > 0) {
					int arrLen = listClassJsonArray.length();
					
					
					for (int i = 0; i < arrLen; i++) {
											
						JSONArray one = listClassJsonArray.getJSONArray(i);
						
						if (one != null && one.length() > 0) {
							int oneLen = one.length();								
							
							if (i == 0) {
								YellowPageData.houseRentNames = new String[oneLen];
								YellowPageData.houseRentIds = new String[oneLen];
								YellowPageData.houseRentFlags = new String[oneLen];
								
								for (int j = 0; j < oneLen; j++) {
									
									JSONArray jsonArray = one
											.getJSONArray(j);				
									
									if (jsonArray == null || jsonArray.length() < 3) {
										continue;
									}

									String idStr = jsonArray.getString(1);
									String nameStr = jsonArray.getString(2);						
	
									YellowPageData.houseRentNames[j] = nameStr;
									YellowPageData.houseRentIds[j] = idStr;												
									
									YellowPageData.houseRentFlags[j] = jsonArray.getString(0);
								}
							} else if (i == 1) {
								YellowPageData.secondHandGoodsNames = new String[oneLen];
								YellowPageData.secondHandGoodsIds = new String[oneLen];
								YellowPageData.secondHandFlags = new String[oneLen];
								
								for (int j = 0; j < oneLen; j++) {
		
									JSONArray jsonArray = one
											.getJSONArray(j);
									
									if (jsonArray == null || jsonArray.length() < 3) {
										continue;
									}

									String idStr = jsonArray.getString(1);
									String nameStr = jsonArray.getString(2);

									YellowPageData.secondHandGoodsNames[j] = nameStr;
									YellowPageData.secondHandGoodsIds[j] = idStr;
									
									YellowPageData.secondHandFlags[j] = jsonArray.getString(0);
								}
							} else if (i == 2) {
								YellowPageData.carNames = new String[oneLen];
								YellowPageData.carIds = new String[oneLen];
								YellowPageData.carFlags = new String[oneLen];
	
								for (int j = 0; j < oneLen; j++) {
		
									JSONArray jsonArray = one
											.getJSONArray(j);	
									
									if (jsonArray == null || jsonArray.length() < 3) {
										continue;
									}

									String idStr = jsonArray.getString(1);
									String nameStr = jsonArray.getString(2);
	
									YellowPageData.carNames[j] = nameStr;
									YellowPageData.carIds[j] = idStr;
									
									YellowPageData.carFlags[j] = jsonArray.getString(0);
								}
							} else if (i == 3) {
								YellowPageData.jobNames = new String[oneLen];
								YellowPageData.jobIds = new String[oneLen];
								YellowPageData.jobFlags = new String[oneLen];
						
								for (int j = 0; j < oneLen; j++) {
		
									JSONArray jsonArray = one
											.getJSONArray(j);
									
									if (jsonArray == null || jsonArray.length() < 3) {
										continue;
									}

									String idStr = jsonArray.getString(1);
									String nameStr = jsonArray.getString(2);									
	
									YellowPageData.jobNames[j] = nameStr;
									YellowPageData.jobIds[j] = idStr;
									
									YellowPageData.jobFlags[j] = jsonArray.getString(0);
								}
							} else if (i == 4) {
								YellowPageData.activityNames = new String[oneLen];
								YellowPageData.activityIds = new String[oneLen];
								YellowPageData.activityFlags = new String[oneLen];
								
								for (int j = 0; j < oneLen; j++) {
		
									JSONArray jsonArray = one
											.getJSONArray(j);
									
									if (jsonArray == null || jsonArray.length() < 3) {
										continue;
									}

									String idStr = jsonArray.getString(1);
									String nameStr = jsonArray.getString(2);
	
									YellowPageData.activityNames[j] = nameStr;
									YellowPageData.activityIds[j] = idStr;
									
									YellowPageData.activityFlags[j] = jsonArray.getString(0);
								}
							}							
							
							
						}	
					}											
				}
			}
			
			if (AppUtils.isNotBlank(jsonObj.optString("dpcatid"))) {
				JSONObject dpcatidJsonObj = jsonObj.optJSONObject("dpcatid");
				if (dpcatidJsonObj != null) {
					// The seven keys map by position to seven shop categories. Each non-empty list
					// gets an extra first entry "全部" plus the category name, with id "0". So three
					// server entries produce arrays of length 4, and the server items sit at
					// indexes 1 to 3.
					String catidKeys[] = {"1","16","17","130","142","99","18"};

					String partNames[] = {"美食", "休闲娱乐", "购物", "丽人", "运动健身", "景点", "公共设施"};

					for (int i = 0; i < 7; i++) {
						JSONArray dpCatidJsonArray2 = dpcatidJsonObj
								.optJSONArray(catidKeys[i]);

						if (dpCatidJsonArray2 != null
								&& dpCatidJsonArray2.length() > 0) {

							int jsonLen = dpCatidJsonArray2.length();
							int comNum = jsonLen + 1;

							String[] comNames = new String[comNum];
							String[] comIds = new String[comNum];

							comNames[0] = "全部" + partNames[i];
							comIds[0] = "0";

							for (int j = 0; j < jsonLen; j++) {
								JSONObject dpCatidJsonObj2 = dpCatidJsonArray2
										.getJSONObject(j);

								String catidStr = dpCatidJsonObj2
										.getString("catid");
								String dpNameStr = dpCatidJsonObj2
										.getString("name");

								comNames[j + 1] = dpNameStr;
								comIds[j + 1] = catidStr;
							}
							//用这个一级分类赋值
							if (i == 0) {
								FilterOptions2.foodCategories = comNames;
								FilterOptions2.foodCategoryCodes = comIds;
							} else if (i == 1) {
								FilterOptions2.entertainmentNames = comNames;
								FilterOptions2.entertainmentCodes = comIds;
							} else if (i == 2) {
								FilterOptions2.shoppingNames = comNames;
								FilterOptions2.shoppingCodes = comIds;
							} else if (i == 3) {
								FilterOptions2.beautyNames = comNames;
								FilterOptions2.beautyCodes = comIds;
							} else if (i == 4) {
								FilterOptions2.sportsNames = comNames;
								FilterOptions2.sportsCodes = comIds;
							} else if (i == 5) {
								FilterOptions2.scenicNames = comNames;
								FilterOptions2.scenicCodes = comIds;
							} else if (i == 6) {
								FilterOptions2.publicFacilityNames = comNames;
								FilterOptions2.lifeServiceCodes = comIds;
							}
							
							// Both group tables are rebuilt after each category is assigned, so
							// they always hold the latest arrays. Categories without data keep
							// their previous arrays in the groups.
							FilterOptions2.codeGroups = new String[][] {
									FilterOptions2.allCode, 
									FilterOptions2.foodCategoryCodes,
									FilterOptions2.entertainmentCodes,
									FilterOptions2.shoppingCodes,
									FilterOptions2.beautyCodes,
									FilterOptions2.sportsCodes,
									FilterOptions2.scenicCodes,
									FilterOptions2.lifeServiceCodes };
							
							FilterOptions2.nameGroups = new String[][] {
									FilterOptions2.allMerchants, 
									FilterOptions2.foodCategories,
									FilterOptions2.entertainmentNames,
									FilterOptions2.shoppingNames,
									FilterOptions2.beautyNames,
									FilterOptions2.sportsNames,
									FilterOptions2.scenicNames,
									FilterOptions2.publicFacilityNames };
						}
					}
				}
			}

			// Keywords are joined with a leading and a trailing comma, so ["a", "b"] gives
			// ",a,b,". That lets a term be matched as ",term,". An empty or absent array leaves
			// the value "".
			YellowPageData.currentKeyword = "";
			JSONArray searchAreaArray = jsonObj.optJSONArray("list_search_area");
			if (searchAreaArray != null) {
				int len = searchAreaArray.length();
				for (int i = 0; i < len; i++) {
					String keyword = searchAreaArray.getString(i);
					YellowPageData.currentKeyword = YellowPageData.currentKeyword + "," + keyword;
				}
										
				if (AppUtils.isNotBlank(YellowPageData.currentKeyword)) {					
					YellowPageData.currentKeyword = YellowPageData.currentKeyword + ",";
				}
			}
			//关键字集合完毕			

			
			
			//保存配置
			if (isOnline) {
				// Only a network result that parsed without exception is cached, under the version
				// that fetchClassList checks on the next launch. Cached data is never rewritten.
				prefs.put("class_array_version",version);									
				prefs.put("class_array_data", res);				     				    
			}
			
             
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		// Posted whether or not parsing succeeded, and after the cache branch too, so the chain
		// always reaches showStartAds.
		handler.sendEmptyMessageDelayed(1, 100);
	}

}
