/*
 * A web page screen built on BasePersonWebViewAct. onCreate registers it with the app's activity
 * list, opens the URL from the "url" extra through openPage and exposes a JsBridge subclass to the
 * page as "android". finish removes it from that list.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;

import com.config.MyApplication;

public class PersonWebviewAct extends BasePersonWebViewAct{

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PersonWebviewAct.class);
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			return;
		}
		
		MyApplication.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		String _url = intent.getStringExtra("url");
		openPage(_url);
		
		// webView belongs to the base class and is set up by the time super.onCreate returns.
		webView.addJavascriptInterface(new WebJsInterface(this), "android");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Adds nothing to JsBridge and only passes this screen as its context.
	 */
	public class WebJsInterface extends JsBridge{

		public WebJsInterface(BasePersonWebViewAct context) {
			super(context);
		}
		
	}
}
