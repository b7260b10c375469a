/*
 * Shows an address on a web map page and hands turn-by-turn navigation to Google Maps. onCreate
 * reads the address from the subMapParam extra, loads the server's map page with it, and wires the
 * title bar's right button to navigate(); the page can also reach navigate() through the "android"
 * JavaScript object. navigate() checks the stored country and last location fix, rebuilds mapApps
 * through loadMapApps, and passes the first entry's package to navigateWithApp, which launches a
 * Google Maps navigation intent for the address.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.DimDialog;

import model.ActivityHelper;
import app.model.MapAppInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.WebViewManager;

import app.config2.ApiConstants;

public class AdMapActivity extends BaseActivity{
	public WebView webView;
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public PrefsStore prefs;
	/**
	 * Set on the first SSL error; every later SSL error is cancelled without calling
	 * WebViewManager again.
	 */
	public boolean sslErrorHandled = false;
	
	/**
	 * Refilled by loadMapApps on each navigate call and holds at most one entry, for Google Maps.
	 */
	public List<MapAppInfo> mapApps = new ArrayList<>();
	
	public String address = "";
	
   
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(AdMapActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) return;
		
		setContentView(R.layout.act_ad_map);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		
		MyApplication.getInstance().addActivity(this);
	    // When isLoggedIn() returns false the screen shows the no-network tip and closes before
	    // prefs or any view is set up, which is why onDestroy checks webView for null.
	    if(!isLoggedIn()){
	    	this.showNoNetworkTip();
			finish();
			return;
		}
	    prefs = new PrefsStore(AdMapActivity.this);
		leftButton = (RelativeLayout)findViewById(R.id.btn_left);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (RelativeLayout)findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				navigate();
			}
		});
		TextView navTv = (TextView)this.findViewById(R.id.tv_right);
		navTv.setText("导航");
		titleView =  (TextView)findViewById(R.id.tv_title);
		titleView.setText("地图位置");
		
		address = this.getIntent().getStringExtra("subMapParam");
		
		LinearLayout mapWebView = (LinearLayout)findViewById(R.id.map_webview);
		webView = (WebView)findViewById(R.id.webview);
		
		// 获得WebView的设置
		WebSettings setting = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		setting.setJavaScriptEnabled(true);
		//设置字符编码。
	    setting.setDefaultTextEncodingName("UTF-8");
	    //设置是否可以缩放
	    setting.setSupportZoom(true);
	    setting.setBuiltInZoomControls(true);
	    setting.setTextZoom(100); //文字大小（%）
	    setting.setDisplayZoomControls(false); //去掉webview自带的缩放控件
	    setting.setCacheMode(WebSettings.LOAD_DEFAULT);
	    setting.setDatabaseEnabled(true);
	    setting.setDomStorageEnabled(true);//开启DOM storage API功能
	    setting.setAllowFileAccess(true); // 允许访问文件
		setting.setAllowContentAccess(true);
        setting.setAllowFileAccessFromFileURLs(true);
		
		webView.setBackgroundColor(0); // 设置背景色
		
        // Exposes MapJsInterface to page scripts as window.android, so the map page can call
        // showError and skiptonav.
        webView.addJavascriptInterface(new MapJsInterface(), "android");
		
		webView.setWebViewClient(new WebViewClient(){
			private DimDialog myDialog;
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoading();
				
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading2("加载中...");
				super.onPageStarted(view, url, favicon);
			}
			
			
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                   // Only the first SSL error reaches WebViewManager.cancelSsl; the flag is set
                   // before that call, so any further error, on this load or a later one, goes
                   // straight to handler.cancel().
                   if (sslErrorHandled) {
                       handler.cancel();
                       return;
                   }
                   sslErrorHandled = true;

                   WebViewManager.cancelSsl(AdMapActivity.this, view, handler, error);

            }
            
		});
		
		// The address is URL-encoded as one query value, so "12 King St" becomes "12+King+St";
		// appendUserParamsUrl then adds the user parameters before loading.
		String urlToLoad = ApiConstants.phpApiUrl + "map/fullmap.php?fullScreen=yes&address=" + URLEncoder.encode(address) + "&os=android";
		urlToLoad = AppUtils.appendUserParamsUrl(urlToLoad);
		webView.loadUrl(urlToLoad);
        
	}
	
	public class MapJsInterface {
	    @JavascriptInterface
	    public void showError(String message) { showToast(message); }
	    
	    @JavascriptInterface
	    public void skiptonav() { runOnUiThread(new Runnable() {
	    	@Override
	    	public void run(){
	    		 navigate();
	    	}
	    }); }
    }
	
	@Override
	public void onDestroy() {
		 super.onDestroy();

         if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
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
	}
	
	public boolean isMapAppInstalled(Context context,String packageName){   
	    // Null or empty package names count as not installed; otherwise a successful lookup means
	    // installed and NameNotFoundException means not.
	    if(packageName == null || "".equals(packageName)){
	    	 return false;  
	    }
	    try{  
	    	 context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	    	 return true; 
	    }catch(PackageManager.NameNotFoundException ex){
	    	return false; 
	    }
	} 
	
	public final void loadMapApps(){
		mapApps.clear();
		
        PackageManager packageManager = getPackageManager();
		
		if(this.isMapAppInstalled(this, "com.google.android.apps.maps")){
			try {
				// The app's label and icon come from its package info; if the package is gone
				// between the check and this lookup, the entry is skipped.
				PackageInfo packinfo = packageManager.getPackageInfo("com.google.android.apps.maps", 0);
				String App_Name = packinfo.applicationInfo.loadLabel(getPackageManager()).toString(); 
				Drawable app_icon = packinfo.applicationInfo.loadIcon(getPackageManager()); 
				MapAppInfo mapApp = new MapAppInfo();
				mapApp.setAppName(App_Name);
				mapApp.setAppIcon(app_icon);
				mapApp.setPackageName("com.google.android.apps.maps");
				mapApps.add(mapApp);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void navigateWithApp(String mapPackageName){

		Intent i;

		if(mapPackageName.equals("com.google.android.apps.maps")){
			
		    String destination = address;
		    // Appends ",canada" unless the text already mentions it in any letter case: "12 King
		    // St" becomes "12 King St,canada", while "Toronto, Canada" is left as is and a blank
		    // address passes unchanged.
		    if(AppUtils.isNotBlank(destination) && !destination.toLowerCase().contains("canada")){
		    	destination = destination + ",canada";
		    }
			
		    // Builds a google.navigation URI with the encoded destination and mode=d; setPackage
		    // pins the intent to Google Maps, and any other package name launches nothing.
		    i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("google.navigation:q=" + Uri.encode(destination) + "&mode=d"));
		    
		    i.setPackage(mapPackageName);
		    startActivity(i);
		    
		}
	}
	
	public void navigate(){
		this.loadMapApps();
		
		// When the stored location country is "CN", navigation is refused with a toast before any
		// location check.
		if(prefs.getString("locationCountry").equals("CN")){
			showToast("您所在地区暂时无法使用导航功能" );
		}else{
			String lastLocLongitude = prefs.getString("lastLocationLongitude");
			String lastLocLatitude = prefs.getString("lastLocationLatitude");
			
			// Coordinates default to 0 when their stored strings are blank; with longitude
			// "-79.38" and a blank latitude, lng is -79.38 and lat is 0, so navigation still
			// proceeds.
			float lng = 0.0f;
			float lat = 0.0f;
			
			if(AppUtils.isNotBlank(lastLocLongitude)) lng = Float.parseFloat(lastLocLongitude);
			if(AppUtils.isNotBlank(lastLocLatitude)) lat = Float.parseFloat(lastLocLatitude);
			
			// Both values at zero is taken as no location fix, so a point at exactly 0,0 is
			// refused as well.
			if(lng == 0.0f && lat == 0.0f){
				showToast("GPS定位失败，请检查手机是否开启后再次重试" );
			}else{
				
				// The first installed map app is used; as loadMapApps builds the list, that can
				// only be Google Maps.
				if(AppUtils.isListNotEmpty(mapApps)){
					navigateWithApp(mapApps.get(0).getPackageName());
				}else{
					showToast("没有检测到谷歌地图" );
				}
			}
		}
	}
	
  
}
