/*
 * Opens a house management web page in a WebView. The page URL is built from the stored uid and
 * user name plus two MD5 keys. The left title button injects a Back key press, which onKeyDown
 * turns into a step back in web history or finish; the right button finishes directly.
 * HouseOaWebViewClient and the WebChromeClient share hasError, currentUrl and titleMap: each page
 * start records its URL, each received title is cached under a digest of that URL, and a later
 * start of a cached URL restores its title at once. Loading dialog messages go through
 * messageHandler.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.config2.ApiConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import app.util.WebViewManager;

import java.util.HashMap;
import java.util.Map;

public class MyHouseOa extends BaseActivity implements View.OnClickListener {
	public RelativeLayout leftButton;//左侧按钮
	public WebView webView;
	public String homeUrl = "";
	public TextView titleView;//标题
	/**
	 * Replaces only the first title received, while titleMap is still empty.
	 */
	public String defaultTitle = "房产管理员";
	public RelativeLayout rightButton;
	public TextView rightTextView;
	public PrefsStore userStore;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyHouseOa.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 处理通用逻辑
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == leftButton.getId()) {
			// Instrumentation's synchronous key injection refuses the main thread, so it runs on a
			// new thread. Any exception is caught and the press is simply dropped.
			new Thread(){
				public void run() {
					try{

						Instrumentation inst =new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					}catch(Exception e){

					}
				};
			}.start();
		}
		else if (v.getId() == rightButton.getId()) {
			finish();
		}
	}

	/**
	 * Maps md5(url, 16) to the page title received for that URL. While it is empty, no title has
	 * been received yet.
	 */
	public Map<String, String> titleMap = new HashMap<String, String>();
	/**
	 * Set by main-frame load errors and cleared on every page start. While it is true, received
	 * titles are ignored.
	 */
	public boolean hasError = false;
	public String currentUrl = "";
	/**
	 * Built in onCreate; onPageStarted recreates it if it is still null.
	 */
	public Md5Hasher urlHasher=null;
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					showLoading2("加载中...");
					break;
				case 2:
					dismissLoading();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setContentView and webView setup, which is why onDestroy checks
		// webView for null.
		if (null != savedInstanceState) {
			return;
		}

		setContentView(R.layout.act_myhouseoa);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper actHelper = new ActivityHelper();
		actHelper.attach(this);
		initImmersionBar(actHelper);
		MyApplication.getInstance().addActivity(MyHouseOa.this);

		initViews();
		// Installed after initViews, which sets only the chrome client.
		webView.setWebViewClient(new HouseOaWebViewClient());
		webView.setBackgroundColor(0);
		userStore = new PrefsStore(this);
		urlHasher = new Md5Hasher();

		String uid = userStore.getString("uid");//用户的id
		String username = userStore.getString("user_name");//用户名
		// The group id and the group key's input string are fixed values; only powerKey depends on
		// the user.
		String groupid = "47";//房产管理员的id是47写死的
		String groupKey=urlHasher.md5("47VanPeopleComHouseOa",32);//机构的加密key
		String powerKey=urlHasher.md5(uid+username+"SelmeViaComHouseOa",32);//uid+user_name的加密唯一值
		// Only username goes through Uri.encode, so a name such as "a b" is sent as "a%20b". uid
		// is inserted unchanged.
		homeUrl = ApiConstants.appUrl + "static/housemanage/index.php?uid="+uid+"&username="+Uri.encode(username)+"&groupid="+groupid+"&groupidPowerKey="+groupKey+"&powerKey="+powerKey;
		homeUrl=AppUtils.appendUserParamsUrl(homeUrl);
		// Seeded so currentUrl has a value before the first onPageStarted overwrites it.
		currentUrl=homeUrl;
		webView.loadUrl(homeUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView!=null) {

			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down. With history, home then page2, one Back returns to home
		// and a second Back finishes.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				{
					if(webView.canGoBack())
					{
						webView.goBack();

					}
					else {
						finish();
					}
				}
				// Returning true stops the default Back handling from also finishing the activity.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyHouseOa.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyHouseOa.this);
	}

	@SuppressLint("NewApi")
	public final void initViews()
	{
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(MyHouseOa.this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightTextView = (TextView)findViewById(R.id.tv_right);
		rightTextView.setText("关闭");
		rightTextView.setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.tv_title);

		webView = (WebView)findViewById(R.id.webview);
		WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
		webSet.setDefaultTextEncodingName("UTF-8");
		webSet.setSupportZoom(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setDisplayZoomControls(false);
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSet.setDatabaseEnabled(true);
		webSet.setDomStorageEnabled(true);
		webSet.setAllowFileAccess(true);
		webSet.setAllowContentAccess(true);
		webSet.setAllowFileAccessFromFileURLs(true);
		webSet.setTextZoom(100);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!hasError) {
					// On the first page the default title wins. Later pages keep their own title
					// and reveal the close text.
					if (0==titleMap.size()) {
						if (!defaultTitle.equals("")) {
							title = defaultTitle;
						}
					} else {
						rightTextView.setVisibility(View.VISIBLE);
					}
					
					// The key uses currentUrl, which onPageStarted set for the page now loading.
					titleMap.put(urlHasher.md5(currentUrl, 16), title);
					titleView.setText(title);
				}
			}
		});

	}
	
	public class HouseOaWebViewClient extends WebViewClient {

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures mark the page as an error. Subresource failures leave
				// the title logic untouched.
				if (request.isForMainFrame()) {
					hasError = true;
					// Clearing currentUrl means a title arriving for this page is not cached under
					// its URL.
					currentUrl = "";
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, so it stays in the history that Back
				// walks.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				messageHandler.sendEmptyMessage(2);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				WebViewManager.cancelSsl(MyHouseOa.this, view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				messageHandler.sendEmptyMessage(1);
				
				// Each navigation starts error-free and becomes the URL that the next received
				// title is keyed under.
				hasError = false;
				currentUrl = url;
				
				if (null == urlHasher) {
					urlHasher = new Md5Hasher();
				}
				
				// A revisited URL gets its cached title at once. The close text is hidden when
				// there is no history to go back to.
				if (0 != titleMap.size()) {
					String digest = urlHasher.md5(url, 16);
					if (titleMap.containsKey(digest)) {
						if (!webView.canGoBack()) {
							rightTextView.setVisibility(View.GONE);
						} else {
							rightTextView.setVisibility(View.VISIBLE);
						}
						titleView.setText(titleMap.get(digest));
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		}
	
}
