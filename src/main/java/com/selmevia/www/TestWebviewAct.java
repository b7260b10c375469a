/*
 * Shows a record fetched from a fixed backend URL. onCreate posts an empty form, and
 * ContentCallback renders the returned "editor" HTML in a WebView built in code. It also fills the
 * title and content labels and keeps url, content, title and id in fields. onClick uses those
 * fields to open AdWebviewAct with the url, or TestWebviewActEdit with content, title and id.
 * Every callback checks the destroyed flag first, so a reply arriving after onDestroy touches no
 * views.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

import util.AppUtils;
import app.util.WebViewManager;
import app.util.HttpHelper;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TestWebviewAct extends BaseActivity implements View.OnClickListener {
	public RelativeLayout leftButton;
	public LinearLayout descContainer;
	public TextView showButton;
	public TextView editButton;
	
	public TextView titleView;
	public TextView contentView;
	public boolean destroyed;
	public WebView webView;
	public WebViewManager webViewHelper;
	
	public String url;
	public String content;
	public String title;
	public String id;
	
	/**
	 * Only the first SSL error of this activity reaches WebViewManager.cancelSsl; every later one
	 * is cancelled directly.
	 */
	public boolean sslErrorHandled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 系统内存不足，activity被回收时
		if (savedInstanceState != null) {
			ActivityRestoreHelper.restore(this);
			return;
		} 
		
		// Without a login the activity finishes before setContentView, so initViews and the
		// request never run.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		
		destroyed = false;
		webViewHelper=new WebViewManager(TestWebviewAct.this);
		
		setContentView(R.layout.act_test_webview);
		
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		app = MyApplication.getInstance();
		app.addActivity(this);
		
		ActivityHelper helper = new ActivityHelper();
		helper.init(this);
		initImmersionBar(helper);
		
		initViews();
		// The dialog stays up until one of ContentCallback's handlers dismisses it.
		showProgressDialog();
		
		Map<String, String> textParams = new HashMap<String, String>();
		// Sends an empty parameter map with a 15000 ms timeout; the reply arrives through
		// ContentCallback.
		HttpHelper.postToUrl(TestWebviewAct.this, "http://test.backend.example/magicstr/app.php", textParams, 15000, new ContentCallback());
		
	}

	/**
	 * 初始化布局控件
	 */
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		descContainer = (LinearLayout) findViewById(R.id.desc_webview);
		
		// webView初始化
		webView=new WebView(TestWebviewAct.this);
		WebSettings con = webView.getSettings();
		con.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
		con.setJavaScriptEnabled(true);
		con.setPluginState(WebSettings.PluginState.ON);
		con.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应屏幕
		con.setTextZoom(100); // 文本缩放比例100%
		webView.setFocusable(false);
		
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 只处理第一次SSL错误
				if(!sslErrorHandled){
					sslErrorHandled=true;
					WebViewManager.cancelSsl(TestWebviewAct.this, view, handler, error);
				} else {
					handler.cancel();
				}
		    }
			 
			// Hands every link to AppUtils.openUrl and returns true, so the WebView itself never
			// navigates away from the loaded page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.openUrl(TestWebviewAct.this, url);
				return true;
			}
		});
		descContainer.addView(webView);
		
		titleView = (TextView) findViewById(R.id.tv_webview_title);
		contentView = (TextView) findViewById(R.id.tv_webview_content);
		showButton = (TextView) findViewById(R.id.tv_show);
		editButton = (TextView) findViewById(R.id.tv_edit);
		
		showButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// 返回
			finish();
			break;
		case R.id.tv_show:
			// url is null until a successful reply fills it, so a tap before loading finishes
			// passes a null url.
			Intent intent = new Intent();
			intent.setClass(TestWebviewAct.this, AdWebviewAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("isShowShare", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tv_edit:
			Intent editIntent = new Intent();
			editIntent.setClass(TestWebviewAct.this, TestWebviewActEdit.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("content", content);
			bundle2.putString("title", title);
			bundle2.putString("id", id);
			editIntent.putExtras(bundle2);
			startActivity(editIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 销毁前释放WebView
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// When savedState is non-null the WebView is left as is. Otherwise its drawing cache,
		// child views and native resources are released.
		if (savedState!=null){return;}
		if (webView!=null){
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TestWebviewAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	// 加载详情
	public class ContentCallback implements ResultCallback {
		@SuppressLint({"SetJavaScriptEnabled", "SimpleDateFormat"})
		public void handleOkResult(final JSONObject jObjRoot) {
			if (destroyed) {
				return;
			}
			try {
				String descString = jObjRoot.getString("editor");
				// Both an empty string and the literal text "null" count as no content. In that
				// case only the dialog is dismissed, and the labels and fields stay unset.
				if (!descString.equals("") && !descString.equals("null")){
					// Cuts at the last occurrence of the fixed footer sentence so that the footer
					// appended below appears only once. For example, "ABC"+footer+"X" becomes
					// "ABC" before the footer is added back.
					int trueEndIndex = descString.lastIndexOf("联系我时请说明是在exampleapp看到的");
					if (trueEndIndex!=-1){
						descString = descString.substring(0,trueEndIndex);
					}
					
					final int contentTextSize = 16;
					
					StringBuffer sb = new StringBuffer();
					sb.append("<!doctype html>");
					sb.append("<html>");
					sb.append("<head>");
					sb.append("<meta charset='utf-8'>");
					sb.append("<title>exampleapp.example</title>");
					sb.append("<style type='text/css'>");
					sb.append("body {padding:0px;margin:0px;}");
					sb.append("#contentBox {line-height:25px;font-size:"+contentTextSize+"px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}");
					sb.append("#contentBox img {max-width:99%;height:auto} iframe{  max-width: 100%!important;}");
					sb.append("</style>");
					sb.append("</head>");
					sb.append("<body>");
					
					sb.append("<div id='contentBox'>");
					// Newlines become <br /> so that line breaks survive HTML rendering; otherwise
					// the text is inserted as raw HTML.
					descString = descString.replaceAll("\n", "<br />");
					sb.append(descString);
					sb.append("<p style='line-height:20px'>联系我时请说明是在exampleapp看到的，谢谢！</p>");
					sb.append("</div>");
					sb.append("</body>");
					sb.append("</html>");
					
					// With about:blank as the base URL, relative links and image paths in the
					// content have nothing to resolve against.
					webView.loadDataWithBaseURL("about:blank", sb.toString(),"text/html", "utf-8", null);
					
					String title = jObjRoot.getString("title");
					titleView.setText("标题:"+title);
					
					String comment = jObjRoot.getString("textarea");
					contentView.setText("内容:"+comment);
					
					url = jObjRoot.getString("url");
					content = jObjRoot.getString("in_textarea");
					// Qualified because the local title above shadows the field; this field is
					// what tv_edit passes on.
					TestWebviewAct.this.title = jObjRoot.getString("in_text");
					id= jObjRoot.getString("id");
					
					// 取消提示框
					dismissProgressDialog();
				}	
				else {
					dismissProgressDialog();
				}
			} catch (JSONException e) {
				// A missing key in the reply lands here: the error is shown and the screen closes.
				if (destroyed) return;
				// 解析错误
				e.printStackTrace();
				dismissProgressDialog();
				showToast(e.toString());
				finish();
			}
		}

		/**
		 * Unlike the parse-error path, timeouts and error replies leave the activity open with
		 * empty views.
		 */
		public void handleTimeOut() {
			if (destroyed) return;
			// 超时操作
			dismissProgressDialog();
			showToast("请求超时，请稍后再试");
		}

		public void handleErrorStr(String errorStr) {
			if (destroyed) return;
			dismissProgressDialog();
			showToast(errorStr);
			
		}

		public void handleUnknowResult(String other) {
			if (destroyed) return;
			// 未定义类型错误
			dismissProgressDialog();
			showToast(other);
		}
	}

}
