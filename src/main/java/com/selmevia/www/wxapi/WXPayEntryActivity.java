/*
 * Receives WeChat payment results through the SDK and passes success or failure on to the screen
 * that started the payment. onCreate and onNewIntent both hand their intent to api.handleIntent,
 * which calls back onReq or onResp on this activity. onResp reads the shared static source string
 * to pick the receiving screen. It reaches that screen through the screen's static instance field
 * and skips the call when the field is null. After a pay response the activity shows a toast for
 * some sources and then finishes.
 */
package com.selmevia.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selmevia.www.BasePersonWebViewAct;
import com.selmevia.www.MyPostList_Person;
import com.selmevia.www.PostNeedPayActivity;
import com.selmevia.www.PostNeedPayActivity_Shop;
import com.selmevia.www.ZhuantiAct;

import app.util.ToastUtil;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends  Activity implements IWXAPIEventHandler{

	public static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	public IWXAPI api;

	/**
	 * Shared across payments: whatever value it holds when the response arrives decides the
	 * target, so it must be set before the payment starts. A value matching none of the branches
	 * notifies no screen but still finishes the activity.
	 */
	public static String source = "from_ad";//支付的来源，决定回调给哪个页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}
	
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the existing activity
        // instance receives another result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; for any other response type this method does nothing and
		// the activity stays open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == 0){//==0则支付成功，否则支付失败；
				if(source.equals("from_ad")){
					ToastUtil.show(this, "支付成功");
					if(PostNeedPayActivity.instance!=null){
						PostNeedPayActivity.instance.jumpToSuccess();
					}
				}else if(source.equals("from_dianpu")){
					
					ToastUtil.show(this, "支付成功");
					if(PostNeedPayActivity_Shop.instance!=null){
						PostNeedPayActivity_Shop.instance.openPaySuccess();
					}
				}else if(source.equals("from_zhuanti")){//来源于专题的支付；
					if(ZhuantiAct.sInstance!=null){
						ZhuantiAct.sInstance.notifyWechatPaySuccess();
					}
				}else if(source.equals("from_ad_webview")){//广告，web方式打开
					if(BasePersonWebViewAct.instance!=null){
						BasePersonWebViewAct.instance.notifyPaySuccess();
					}
				}else if(source.equals("from_ad_webview_tuiguang")){//推广端的支付结果
					if(MyPostList_Person.instance!=null){
						MyPostList_Person.instance.notifyPaySuccess();
					}
				}
				WXPayEntryActivity.this.finish();
				
			}else{
				if(source.equals("from_ad")){
					ToastUtil.show(this, "支付失败");
					if(PostNeedPayActivity.instance!=null){
						PostNeedPayActivity.instance.dismissDialog();
					}
				}else if(source.equals("from_dianpu")){
					
					ToastUtil.show(this, "支付失败");
					if(PostNeedPayActivity_Shop.instance!=null){
						PostNeedPayActivity_Shop.instance.hideLoadingDialog();
					}
				}else if(source.equals("from_zhuanti")){//来源于专题的支付；
					if(ZhuantiAct.sInstance!=null){
						ZhuantiAct.sInstance.notifyWechatPayFail();
					}
				}else if(source.equals("from_ad_webview")){//广告部分，web方式进来
					
					ToastUtil.show(this, "支付失败");	
					
					if(BasePersonWebViewAct.instance!=null){
						BasePersonWebViewAct.instance.notifyPayError();
					}
				}else if(source.equals("from_ad_webview_tuiguang")){//推广端的支付结果
					ToastUtil.show(this, "支付失败");	
					
					if(MyPostList_Person.instance!=null){
						MyPostList_Person.instance.notifyPayFailure();
					}
				}
				WXPayEntryActivity.this.finish();
			}
		}
	}
}
