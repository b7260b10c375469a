// Stand-in for Umeng share's WeChat callback screen (com.umeng.socialize.weixin.view.
// WXCallbackActivity), the parent of the app's wxapi.WXEntryActivity; the SDK is not served here.
// WeChat opens it to hand back a share or sign-in result. This build hands nothing to WeChat
// (see UMShareAPI), so there is no pending call to answer: the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("print info WXCallbackActivity: no WeChat call pending, closing");
		finish();
	}
}
