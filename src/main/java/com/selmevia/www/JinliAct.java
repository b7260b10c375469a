/*
 * Shows a web-based activity page in an X5WebView and links it to native features through a
 * JavaScript bridge registered as "android". onCreate builds the views, then loadHomePage builds
 * the page URL from stored login values, running auto-login first when a logged-in user has no
 * session id. Page scripts call the bridge to set share text, start a share, open other screens or
 * begin joining. Joining passes through checkBeforeJoin, loadDijiInfo and an ActivityDialog, and
 * submitJoin posts a chosen set of rounds. The steps share state through PrefsStore keys (uid,
 * loginautokey, userSessionID, bind_phone, jinli_share_2020), and boolean flags stop a request
 * from being sent again while one is in flight.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.view.x5WebView.X5WebView;

import app.config2.ApiConstants;
import app.dialog.ActivityDialog;
import app.dialog.ConfirmDialog;
import app.dialog.TipsDialog;
import model.ActivityHelper;
import app.popup.PointsTaskPopup;
import app.popup.SharePopupWindow;
import app.util.AppInfo;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.WebViewManager;

import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JinliAct extends BaseActivity implements OnClickListener{
	/**
	 * Set once onCreate gets past its early returns and cleared in onDestroy, so other code can
	 * reach the live instance or see that there is none.
	 */
	public static JinliAct instance = null;

	public LinearLayout backLayout = null;

	public Context context = null;
	public TextView titleView = null;
	public X5WebView webView = null;
	public PrefsStore prefs = null;


	public String currentUrl = "";
	public boolean pending = false;

	public LinearLayout shareLayout = null;
	public SharePopupWindow taskHelper = null;

	/**
	 * Defaults for the share card; setShareParam, clickShare and loadShareContent overwrite these
	 * fields, and shareTo reads them when it builds the share.
	 */
	public String shareTitle = "MapleHub锦鲤送你10万加币！2019吃喝玩乐衣食住行统统包！";
	public String shareIntro = "200顶级大温商家联手赞助，一起宠你宠上天！";
	public String shareLinkPath = ApiConstants.appUrl + "static/activity/2020jinli/share_phone.php";
	public String shareImagePath = "static/img/sharepic/share_pic_jinli2019.png";

	public String defaultTitle = "";
	/**
	 * Page titles keyed by keyHasher.md5(url, 16) of the page URL, filled in by onReceivedTitle.
	 */
	public Map<String, String> titleMap = new HashMap<String, String>();
	public WebViewManager webViewHelper = null;
	/**
	 * webError is set by onReceivedError and makes onReceivedTitle skip the failed page; pageUrl
	 * is the URL the next received title is stored under.
	 */
	public boolean webError = false;
	public String pageUrl = "";
	/**
	 * keyHasher is created lazily in onPageStarted for title keys; signHelper is created in
	 * onCreate and signs the uid in share links.
	 */
	public Md5Hasher keyHasher = null;
	public Md5Hasher signHelper = null;
	/**
	 * Built while the activity is constructed, so it runs on the main looper; what 1 shows the
	 * progress dialog, what 2 dismisses it, and other codes are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showProgressDialog();
				break;
			case 2:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onCreate must create webViewHelper before calling this, because both client bindings and
	 * configureSettings go through it.
	 */
	@SuppressLint("NewApi")
	public final void initViews(){
		//navigation bar
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);
		
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		shareLayout.setOnClickListener(this);
		// Kept hidden until page script calls setShareParam.
		shareLayout.setVisibility(View.INVISIBLE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("");

        // web view
		webView = (X5WebView) findViewById(R.id.webview);
        // Exposes JsBridge's @JavascriptInterface methods to page scripts as the global object
        // "android".
        webView.addJavascriptInterface(new JsBridge(), "android");
		webViewHelper.configureSettings(webView);
		webView.setFocusable(false);

		webViewHelper.bindWebViewClient(webView, new WebViewManager.PageListener() {

			@Override
			public void onPageStarted(String url) {
				// Sends what 1 to show progress, clears the error flag from the previous page, and
				// records the URL that onReceivedTitle will store the title under.
				handler.sendEmptyMessage(1);
				webError = false;
				pageUrl = url;
				if(keyHasher == null){
					keyHasher = new Md5Hasher();
				}
				if(titleMap.size() != 0){
					String md5Key = keyHasher.md5(url, 16);
					if(titleMap.containsKey(md5Key)){
						webView.canGoBack();
					}
				}
			}
			@Override
			public void onReceivedError() {
				// Clearing pageUrl and setting webError keeps the error page's title out of
				// titleMap and the title bar.
				webError = true;
				pageUrl = "";
			}
			@Override
			public void onPageFinished() {
	    		handler.sendEmptyMessage(2);
			}

		});
        webViewHelper.bindChromeClient(webView, new WebViewManager.ProgressListener() {
			@Override
			public void onReceivedTitle(String title) {
				// keyHasher already exists here because onPageStarted creates it. Only the first
				// title, seen while titleMap is still empty, is replaced by defaultTitle, and only
				// when defaultTitle is non-empty; every accepted title is stored under the hashed
				// pageUrl and shown in the bar.
				if(webError == false){
					if(titleMap.size() == 0 && !defaultTitle.equals("")){
						title = defaultTitle;
					}
					String md5Key = keyHasher.md5(pageUrl, 16);
					titleMap.put(md5Key, title);
					titleView.setText(title);
				}
			}
			@Override
			public void onProgressChanged(int newProgress) {
			}
		});
	}


	/**
	 * Snapshot of userSessionID; reloadIfSessionChanged compares it with the stored value to
	 * decide whether the page must be rebuilt.
	 */
	public String sessionId = "";

	/**
	 * WebView calls these methods on a background thread, not the UI thread, so methods that touch
	 * views, dialogs or activity-launching state post their work through runOnUiThread.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void isbindPhone(String isbind){
			if(AppUtils.isNotBlank(isbind)) {
				if(isbind.equals("1")) {
					prefs.putString("phoneBindTipsNums","0");
					prefs.putString("bind_phone", "1");
					
				} else if(isbind.equals("0")) {
					prefs.putString("bind_phone", "0");
				}
			}
		}

        @JavascriptInterface
        public void userLogin() {
            Intent intent = new Intent(JinliAct.this, LoginAct.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void activity_over(){
			prefs.putString("key_choujiang_2018", "0");
		}
		
		@JavascriptInterface
		public void getSessionId(){
			// The stored session is cleared before autoLogin runs. On what 2 the new id is copied
			// into sessionId and the page is reloaded on the UI thread; 0 and 3 show the error
			// text from the message, and 1 reports a timeout.
			prefs.putString("userSessionID", "");
			AppUtils.autoLogin(JinliAct.this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:

						sessionId = prefs.getString("userSessionID");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadHomePage();
							}
						});
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					default:
						break;
					}
				}
			}, false);
		}

		@JavascriptInterface
		public void setShareParam(String title, String intro, String linkPath, String imagePath){
			// The arguments are copied into final locals captured by the Runnable. The fields
			// change on the UI thread and the share button appears, but nothing is shared until
			// the user taps it.
			final String promptTitle = title;
			final String promptIntro = intro;
			final String promptLink = linkPath;
			final String promptImagePath = imagePath;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareTitle = promptTitle;
					shareIntro = promptIntro;
					shareLinkPath = promptLink;
					shareImagePath = promptImagePath;
					shareLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@JavascriptInterface
		public void clickShare(String title, String intro, String linkPath, String imagePath){
			// Stores the same four values as setShareParam but starts sharing at once through
			// shareWithLoginCheck.
			final String promptTitle = title;
			final String promptIntro = intro;
			final String promptLink = linkPath;
			final String promptImagePath = imagePath;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareTitle = promptTitle;
					shareIntro = promptIntro;
					shareLinkPath = promptLink;
					shareImagePath = promptImagePath;
					shareWithLoginCheck();
				}
			});
		}
		
		@JavascriptInterface
		public void goAllgifts(final String params){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(!isLoggedIn()){
						showNoNetworkTip();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(JinliAct.this,WebviewAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "2020锦鲤奖品列表");
					// params becomes the URL fragment after '#'; for example, "3" opens
					// allgifts.php#3 in WebviewAct.
					bundle.putString("url", ApiConstants.rootUrl + "app/static/activity/2020jinli/allgifts.php#" + params);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		}
		
		@JavascriptInterface
		public void showRenwu() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new PointsTaskPopup(JinliAct.this).toggleAtTop();
				}
			});
		}
		
		@JavascriptInterface
		public void goToUpdate() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(JinliAct.this, UpdateAct.class);
					startActivity(intent);
				}
			});	
		}
		@JavascriptInterface
		public void skipToguize() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isLoggedIn()){
						showNoNetworkTip();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(JinliAct.this,WebviewAct.class);
					Bundle params = new Bundle();
					params.putString("title", "锦鲤活动规则");
					params.putString("url", ApiConstants.rootUrl + "app/static/activity/2020jinli/guize.html");
					intent.putExtras(params);
					startActivity(intent);
					
				}
			});	
		}
		
		@JavascriptInterface
		public void godetail(final String lun) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openTopic(lun);
				}
			});
		}
		@JavascriptInterface
		public void gotojifen() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(JinliAct.this,QianDaoAct.class);
					startActivity(intent);
				}
			});
		}
		@JavascriptInterface
		public void momentJoin(final int jifen, final String status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkBeforeJoin(jifen, status);
				}
			});
		}
	}

/**
 * A user counts as logged in when both uid and loginautokey are non-empty. If not, a dialog offers
 * to share anyway or to log in; the dialog is built on the first call and shown again through
 * getDialog().show() on later calls. Both branches share to WEIXIN_CIRCLE.
 */
public final void shareWithLoginCheck(){
	String uid = prefs.getString("uid");
	String loginKey = prefs.getString("loginautokey");
	if(uid.equals("") || loginKey.equals("")){
		if(shareDialog == null){
			shareDialog = new ConfirmDialog(JinliAct.this);
			shareDialog.setMessage("您还未登录，登录后邀请好友可获得50金币积分");
			shareDialog.setNegativeButton("直接分享").setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
			});
			shareDialog.setPositiveButton("去登录").setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					Intent intent = new Intent(JinliAct.this, LoginAct.class);
					startActivity(intent);
				}
			});
		}
		else{
			shareDialog.getDialog().show();
		}
	}
	else{
		shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
	}
}

	public final void exitToHome() {
		//判断当前活动是否是唯一活动
		if(MyApplication.activityStack.size() <= 1){
			Intent intent = new Intent(JinliAct.this, TabHostAct.class);
		 	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}


	/**
	 * Lets onResume skip the first resume, since onCreate has already loaded the page.
	 */
	public boolean firstResume = true;

	//登录确认框
	public ConfirmDialog shareDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state, onCreate returns right after super, with no layout,
		// views or page load.
		if(savedInstanceState != null){
			return;
		}
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		// Must come before initViews, which configures the web view through this helper.
		this.webViewHelper = new WebViewManager<>(this);
		setContentView(R.layout.act_jinli);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		helper.setStatusBarColor("#212028");
		helper.setLightStatusBar(false);
		this.initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		
		signHelper = new Md5Hasher();
		
		initViews();
		
		// prefs is assigned after initViews; bridge calls that read it can only come from a page,
		// and loadHomePage below starts the first load.
		prefs = new PrefsStore(JinliAct.this);
		webView.setBackgroundColor(0);
		// Initial snapshot; reloadIfSessionChanged compares later values against it.
		sessionId = prefs.getString("userSessionID");
		loadHomePage();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The web view teardown, share SDK release and clearing of instance below run only when
		// savedState is null.
		this.destroyed = true;
		if(savedState != null){
			return;
		}
		if (webView != null) {
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		
		UMShareAPI.get(this).release();
		instance = null;
	}

	/**
	 * 注意是处理登录后的回调方法
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(savedState != null){
			return;
		}
		dismissLoading();
		// The first resume only clears the flag. Later ones, such as returning from LoginAct,
		// reload the page only if userSessionID has changed.
		if(firstResume){
			firstResume = false;
		}
		else{
			reloadIfSessionChanged();
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down goes to exitToHome and is consumed; other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitToHome();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * selectedRound and selectedRounds hold the choice passed in by momentJoin; dijiNum,
	 * dijiStatus and reviewNum come from loadDijiInfo; all five go to dijiDialog.bindData.
	 */
	public int selectedRound = 0;
	public String selectedRounds = "";
	public int dijiNum = 0;
	public String dijiStatus = "0";
	public ActivityDialog dijiDialog = null;
	public boolean loadingDiji = false;

	public void loadHomePage(){
		// Logged-out users get the page at once with checkPhone "0". Logged-in users need
		// isLoggedIn() true and a stored session id, and get checkPhone "1" while bind_phone has
		// never been stored.
		String checkPhone = "0";
		String allowto = prefs.getString("uid");
		String loginKey = prefs.getString("loginautokey");
		if(allowto.equals("") || loginKey.equals("")){

		}
		else{
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			String sessionId = prefs.getString("userSessionID");
			// Nothing is loaded on this pass. After autoLogin reports what 2, the new id is copied
			// and loadHomePage runs again to build the URL.
			if(AppUtils.isBlank(sessionId)){
				AppUtils.autoLogin(JinliAct.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:

							// The local sessionId shadows the field, so JinliAct.this is needed to
							// update the snapshot.
							JinliAct.this.sessionId = prefs.getString("userSessionID");
							loadHomePage();
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}
					}
				}, false);
				return;
			}
			String isBund = prefs.getString("bind_phone");
			if(AppUtils.isBlank(isBund)){
				checkPhone = "1";
			}
		}
		String appVersionName = new AppInfo().getVersionName(JinliAct.this);
		// Yields for example
		// "?from=app&os=android&bigV=<appVersion_big>&build=<versionName>&sessionid=<id>&uid=<uid>&checkPhone=1"
		// before appendUserParams adds more parameters.
		String params = "?from=app&os=android&bigV="+ prefs.getString("appVersion_big") +"&build=" +appVersionName+"&sessionid="+prefs.getString("userSessionID")+"&uid="
				+prefs.getString("uid")+ "&checkPhone=" + checkPhone;
		params = AppUtils.appendUserParams(params);
        String url = ApiConstants.appUrl + "static/activity/2020jinli/index.php" +  params;
		this.currentUrl = url;
		this.pageUrl = url;
        webView.loadUrl(url);
	}

	/**
	 * 直接去参与
	 */
	public final void checkBeforeJoin(int canyuJifen, String Status) {
		// Three gates come in order: logged in (otherwise LoginAct), bind_phone equal to "1"
		// (otherwise offer PhoneBindingAct), and jinli_share_2020 equal to "1" (otherwise offer to
		// share). Only when all three pass are the round values stored and loadDijiInfo started.
		String allowto = prefs.getString("uid");
		String loginKey = prefs.getString("loginautokey");
		if(allowto.equals("") || loginKey.equals("")){
			Intent intent = new Intent(JinliAct.this, LoginAct.class);
			startActivity(intent);
		}
		else{
			boolean isBund = false;
			String isBund2 = prefs.getString("bind_phone");
			if(AppUtils.isNotBlank(isBund2) && isBund2.equals("1")){
				isBund = true;
			}
			if(isBund){
				boolean isbuy = false;
				// jinli_share_2020 is set to "1" only by shareListener.onResult, so a completed
				// share is what opens this gate.
				String isbuy2 = prefs.getString("jinli_share_2020");
				if(AppUtils.isNotBlank(isbuy2) && isbuy2.equals("1")){
					isbuy = true;
				}
				if(isbuy){
					this.selectedRound = canyuJifen;
					this.selectedRounds = Status;
					loadDijiInfo();
				}
				else{
					final ConfirmDialog appAlertDialog = new ConfirmDialog(JinliAct.this);
					appAlertDialog.setMessage("您还未分享好友，请分享好友后参与");
					appAlertDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							appAlertDialog.dismiss();
						}
					});
					appAlertDialog.setPositiveButton("去分享").setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							appAlertDialog.dismiss();
							shareWithLoginCheck();
						}
					});
				}
			}
			else{
				final ConfirmDialog appAlertDialog = new ConfirmDialog(JinliAct.this);
				appAlertDialog.setMessage("未绑定手机号，是否去绑定？");
				appAlertDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appAlertDialog.dismiss();
					}
				});
				appAlertDialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appAlertDialog.dismiss();
						startActivity(new Intent(JinliAct.this, PhoneBindingAct.class));
					}
				});

			}
		}
	}

	/**
	 * 选择参与弹出框加载信息
	 */
	public final void loadDijiInfo() {
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		// Ignores repeat calls while a request is in flight; every callback below clears the flag
		// and dismisses the loading view.
		if(loadingDiji){
			return;
		}
		this.loadingDiji = true;
		this.showLoading2("加载中...");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("uid", prefs.getString("uid"));
        String url = ApiConstants.appUrl + "static/activity/2020jinli/loadingdiji.php";
		HttpHelper.postToUrl(this, url, params, 0, new ResultCallback() {
			@Override public void handleErrorStr(String errorStr) {
				dismissLoading();
				loadingDiji = false;
				showToast(errorStr);
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				loadingDiji = false;
				showToast("请求超时，请检查网络后重试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				loadingDiji = false;
				showToast(unknownStr);
			}

			@Override
			public void handleOkResult(JSONObject data) {
				dismissLoading();
				loadingDiji = false;
				try{
					// getInt and getString throw when a key is missing; the catch below then shows
					// the exception text, and the dialog is neither shown nor rebound.
					dijiNum = data.getInt("diji");
					dijiStatus = data.getString("diji_status");
					reviewNum = data.getString("reviewnum");

					// The dialog is built once; later calls show it again, and both cases bind the
					// fresh values.
					if(dijiDialog == null){
						dijiDialog = new ActivityDialog(JinliAct.this);
					}
					else{
						dijiDialog.getDialog().show();
					}
					dijiDialog.bindData(selectedRound,selectedRounds,dijiNum, dijiStatus,reviewNum);
				}
				catch(Exception ex){
					ex.printStackTrace();
					showToast(ex.toString());
				}
			}

		});
	}

	public boolean loadingTid = false;
	public boolean sharing = false;

	/**
	 * 加载分享文案
	 */
	public final void loadShareContent(){
		// Fetches share title and intro from the server. On error, timeout or an unknown result it
		// still shares, using the current shareTitle and shareIntro.
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		if(sharing){
			return;
		}
		this.sharing = true;
		this.showLoading2("分享中...");
		HashMap<String,String> params = new HashMap<String,String>();
		String url = ApiConstants.appUrl + "static/activity/2020jinli/get_share_title_desc.php";
		HttpHelper.postToUrl(this, url, params, 0, new ResultCallback() {
			@Override public void handleErrorStr(String errorStr) {
				dismissLoading();
				sharing = false;
				shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				sharing = false;
				shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				sharing = false;
				shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
			}

			@Override
			public void handleOkResult(JSONObject data) {
				dismissLoading();
				sharing = false;
				try{
					// If title or intro is missing, the exception skips shareTo and only a toast
					// is shown.
					shareTitle = data.getString("title");
					shareIntro = data.getString("intro");
					shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				catch(Exception ex){
					ex.printStackTrace();
					showToast(ex.toString());
				}
			}
		});
	}
	/**
	 * 选中锦鲤后参与
	 */
	public void submitJoin(final String chooseHuodong, final int totalChooseJifen){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		// Guard against double submission; every callback clears joining before doing anything
		// else.
		if(joining){
			return;
		}
		this.joining = true;

		this.showLoading2("参与中...");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("username",prefs.getString("user_name"));
		params.put("diji_str", chooseHuodong);
		// The point total is sent as a decimal string, for example 300 becomes "300".
		params.put("cut_jifen", ""+totalChooseJifen);
        String url = ApiConstants.appUrl + "static/activity/2020jinli/sure_canyu.php";
		HttpHelper.postToUrl(this, url, params, 0, new ResultCallback() {
			@Override
			public void handleErrorStr(String errorStr) {
				System.out.println("print info JinliAct sure_canyu errorStr = " + errorStr);
				dismissLoading();
				joining = false;
				// forceRelogin wipes every stored login value so the user must log in again in
				// LoginAct.
				if(errorStr.equals("forceRelogin")){

					prefs.putString("loginautokey", "");
					prefs.putString("uid", "");
					prefs.putString("user_name", "");
					prefs.putString("userSessionID", "");
					Intent intent = new Intent(JinliAct.this, LoginAct.class);
					startActivity(intent);
				}
				else if(errorStr.equals("forceloginauto")){
					prefs.putString("userSessionID", "");
					AppUtils.autoLogin(JinliAct.this, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								submitJoin(chooseHuodong, totalChooseJifen);
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
							default:
								break;
							}
						}
					});

				}
				else if(AppUtils.isNotBlank(errorStr) && errorStr.equals("luntimeout")){
					final TipsDialog appAlertDialog = new TipsDialog(JinliAct.this);
					appAlertDialog.setMessage("您选择的活动部分已过期\n请重新选择");
					appAlertDialog.setPositiveText("确定").setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							appAlertDialog.dismiss();
						}
					});
					loadHomePage();
				}
				else{
					showToast(errorStr);
				}

			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				joining = false;
				showToast("请求超时，请检查网络后重试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				joining = false;
				showToast(unknownStr);
			}

			@Override
			public void handleOkResult(JSONObject data) {
				dismissLoading();
				joining = false;
				// Turns the comma list into the display separator, for example "2,5" becomes "2、5"
				// in the success message.
				String activeTitleNew = chooseHuodong.replaceAll(",", "、");
				final TipsDialog appAlertDialog = new TipsDialog(JinliAct.this);
				appAlertDialog.setMessage("恭喜，成功参与第"+activeTitleNew+"轮锦鲤活动");
				appAlertDialog.setPositiveText("确定").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appAlertDialog.dismiss();
					}
				});
				loadHomePage();
				// When the sign-in screen is alive, its points total is reduced by the amount just
				// spent.
				if (QianDaoAct.instance != null) {
					QianDaoAct.instance.subtractJifen("" + totalChooseJifen);
				}
			}

		});
	}
	
	public String reviewNum = "0";

	/** Logged in: uid and loginautokey are both stored (the check checkBeforeJoin makes). */
	public boolean isLogin(){
		return !prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("");
	}

	public void toLogin(){
		startActivity(new Intent(JinliAct.this, LoginAct.class));
	}

	public final void openTopic(String lun){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		if(loadingTid){
			return;
		}
		// Stops a second topic lookup while one is in flight; every callback clears the flag.
		this.loadingTid = true;
		this.showLoading2("加载中...");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("lun", lun);
        String url = ApiConstants.appUrl + "static/activity/2020jinli/getTid.php";
		HttpHelper.postToUrl(this, url, params, 0, new ResultCallback() {
			@Override public void handleErrorStr(String errorStr) {
				dismissLoading();
				loadingTid = false;
				showToast(errorStr);
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				loadingTid = false;
				showToast("请求超时，请检查网络后重试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				loadingTid = false;
				showToast(unknownStr);
			}

			@Override
			public void handleOkResult(JSONObject data) {
				dismissLoading();
				loadingTid = false;
				try{
					String tid = data.getString("tid");
					// A blank tid or "0" means no topic yet, so a wait message is shown in place
					// of opening ForumDetail.
					if(AppUtils.isNotBlank(tid) && !tid.equals("0")){
						Intent intent = new Intent();
						intent.setClass(JinliAct.this,ForumDetail.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
					else{
						showToast("工作人员正在公布中奖信息，请稍后查看");
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
					showToast(ex.toString());
				}
			}

		});
	}
	
	public boolean destroyed = false;

	/**
	 * Finish
	 */
	@Override
	public void finish() {
		// Removes this screen from the app's activity list before finishing, and plays the reverse
		// of the entry animation used in onCreate.
		MyApplication.getInstance().removeActivity(JinliAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Every outcome dismisses the loading view that shareTo shows. Only onResult stores
	 * jinli_share_2020 = "1", which checkBeforeJoin requires, and SMS and EMAIL results get no
	 * success toast.
	 */
	public UMShareListener shareListener = new UMShareListener(){
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL){
				ToastUtil.show(JinliAct.this,"分享成功啦");
			}
			dismissLoading();
            prefs.putString("jinli_share_2020","1");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtil.show(JinliAct.this,"分享失败啦");
			dismissLoading();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			dismissLoading();
		}
	};

	public final void shareTo(SHARE_MEDIA platform){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
			// Both WEIXIN and WEIXIN_CIRCLE are checked against the WEIXIN client; a missing
			// client shows a toast and nothing is shared.
			if(!UMShareAPI.get(JinliAct.this).isInstall(this, SHARE_MEDIA.WEIXIN)){
				ToastUtil.show(JinliAct.this,"请安装微信客户端");
				return;
			}
		}
		else if(platform == SHARE_MEDIA.QQ){
			if(!UMShareAPI.get(JinliAct.this).isInstall(this, SHARE_MEDIA.QQ)){
				ToastUtil.show(JinliAct.this,"请安装QQ客户端");
				return;
			}
		}
		showLoading2("分享中...");
		UMImage picImage = null;
		// Falls back to the app icon when no share image path is set.
		if(!shareImagePath.equals("")){
			picImage = new UMImage(this, shareImagePath);
		}
		else{
			picImage = new UMImage(this, ApiConstants.appIconPath);
		}
		ShareAction shareAction = new ShareAction(this);
		shareAction.withMedia(picImage);

		//分享链接
		String link = "";
		String uid = prefs.getString("uid");
		String key = "";
		if(AppUtils.isNotBlank(uid)){
			// key is the 32-character MD5 of uid plus a fixed suffix; with a blank uid both are
			// empty and the link ends in "?uid=&key=".
			key = signHelper.md5(uid + "SHARE_KEY_SALT_PLACEHOLDER", 32);
		}
		link = shareLinkPath  + "?uid="+ uid + "&key=" + key;
		UMWeb web = new UMWeb(link);//分享链接
		web.setThumb(picImage);
		// SMS and EMAIL send plain text with the link and the image; every other platform gets a
		// web card with title, description and thumbnail.
		if(platform == SHARE_MEDIA.SMS){
			shareAction.setPlatform(platform).setCallback(shareListener).withText(shareTitle+" "+link).withMedia(picImage).share();
		}
		else if(platform == SHARE_MEDIA.EMAIL){
			shareAction.setPlatform(platform).setCallback(shareListener).withText("网址："+link+"<br /><br />"+shareIntro).withMedia(picImage).share();
		}
		else{
			web.setTitle(shareTitle);//标题
			web.setDescription(shareIntro);//描述
			shareAction.setPlatform(platform).setCallback(shareListener).withMedia(web).share();

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from share client activities on to the share SDK, which needs them to
		// report the outcome to shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
		case R.id.ll_back:
			// sendKeyDownUpSync cannot run on the main thread, so a worker thread injects a back
			// key that onKeyDown turns into exitToHome; exceptions are ignored.
			new Thread(){
			    public void run(){
			        try{
			            Instrumentation inst = new Instrumentation();
			            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
			        }
			        catch (Exception e){
			        }
			    }
			}.start();
			break;
		case R.id.btn_right:
			finish();
			break;
		case R.id.ll_share:
			shareWithLoginCheck();
			break;
		default:
			break;
		}
	}

	public void reloadIfSessionChanged(){
		String sessionId = prefs.getString("userSessionID");
		// A changed id, for example "" before login and a new value after returning from LoginAct,
		// triggers a reload; the snapshot is then updated in either case.
		if(!sessionId.equals(this.sessionId)){
			loadHomePage();
		}
		this.sessionId = prefs.getString("userSessionID");
	}

	/**
	 * Set while submitJoin's request is in flight.
	 */
	public boolean joining = false;
}
