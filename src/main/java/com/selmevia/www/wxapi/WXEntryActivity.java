/*
 * Empty subclass: all handling of WeChat callbacks comes from the inherited WXCallbackActivity.
 */
package com.selmevia.www.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
