/*
 * Success screen shown after a shop is submitted. onCreate reads the shopName, shopId, pay_option
 * and duihuanma extras, turning blank ones into empty strings. It then shows the login tips layout
 * or the no-login one, depending on whether uid and loginautokey are both stored. The back button
 * finishes; the add-shop button opens PostShopActivity with an unpublished PlaceInfo, either
 * directly or after an auto-login succeeds. The requesting flag keeps a second tap from starting
 * another auto-login meanwhile.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.PlaceInfo;

import java.util.ArrayList;

import util.AppUtils;
import app.util.PrefsStore;

/**
 * 提交商家，成功页
 */
public class ShopSuccessAct extends BaseFragment implements View.OnClickListener {


	public MyApplication app51;
	/**
	 * Points at the live instance from onCreate until onDestroy.
	 */
	public static ShopSuccessAct current;
	/**
	 * Set in onDestroy so the auto-login handler can drop results that arrive after the screen is
	 * gone.
	 */
	public boolean destroyed = false;
	public PrefsStore prefs;
	public LinearLayout loginTipsLayout;
	public LinearLayout noLoginTipsLayout;

	public String shopName = "";
	public String shopId = "";
	public String payOption = "";
	public boolean requesting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation from saved state none of the setup below runs, so views, prefs and
		// current stay unset.
		if (savedInstanceState != null)
			return;
		current = this;
		setContentView(R.layout.act_shop_success);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		setImmersionBarConfig(helper);

		app51 = MyApplication.getInstance();
		app51.addActivity(this);

		prefs = new PrefsStore(this);

		Intent i = getIntent();
		shopName = i.getStringExtra("shopName");
		if (AppUtils.isBlank(shopName))
			shopName = "";
		shopId = i.getStringExtra("shopId");
		if (AppUtils.isBlank(shopId))
			shopId = "";
		payOption = i.getStringExtra("pay_option");
		if (AppUtils.isBlank(payOption))
			payOption = "";
		String duihuanma = i.getStringExtra("duihuanma");
		if (AppUtils.isBlank(duihuanma))
			duihuanma = "";
		System.out.println("print info shopName = " + shopName
				+ ", shopId = " + shopId + ", pay_option = " + payOption
				+ ", duihuanma = " + duihuanma);

		// initViews must run before the login check below, which uses both tip layouts it assigns.
		initViews();
		initExtra();

		//如果已经登录了
		if (!prefs.getString("uid").equals("")
				&& !prefs.getString("loginautokey").equals("")) {
			loginTipsLayout.setVisibility(View.VISIBLE);
			noLoginTipsLayout.setVisibility(View.GONE);
		} else {
			loginTipsLayout.setVisibility(View.GONE);
			noLoginTipsLayout.setVisibility(View.VISIBLE);
		}

	}

	public final void initExtra() {

	}

	public final void initViews() {
		loginTipsLayout = (LinearLayout) findViewById(R.id.login_tips);
		TextView btnSubmit = (TextView) findViewById(R.id.tv_back);
		btnSubmit.setOnClickListener(this);

		TextView btnPublisAgain = (TextView) findViewById(R.id.tv_add_shop);
		btnPublisAgain.setOnClickListener(this);

		noLoginTipsLayout = (LinearLayout) findViewById(R.id.no_login_tips);
	}

	@Override
	public void finish() {
		// Removes this screen from the app's activity list before finishing, and the slide
		// animation after super.finish reverses the one played in onCreate.
		MyApplication.getInstance().removeActivity(ShopSuccessAct.class);
		super.finish();

        overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		current = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng session tracking, paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_add_shop:
			if (isLoggedIn() == false) {
				openLogin();
				return;
			}
			if (requesting)
				return;


			// Reached only after isLoggedIn passed; when uid or loginautokey is still empty the
			// editor opens at once without auto-login.
			if (prefs.getString("uid").equals("")
					|| prefs.getString("loginautokey").equals("")) {
				finish();
				Intent intent = new Intent();
				intent.setClass(ShopSuccessAct.this, PostShopActivity.class);
				PlaceInfo info = new PlaceInfo();
				info.setPublished(false);
				intent.putExtra("publishBean", info);
				intent.putExtra("picList", new ArrayList());
				startActivity(intent);
				return;
			}
			// Cleared by every handler code; code 2 also finishes this screen and opens the
			// editor.
			requesting = true;
			AppUtils.autoLogin(this,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (ShopSuccessAct.this.destroyed)
						return;
					// Codes 0 and 3 show the errorStr from the message data, and 1 shows a timeout
					// message.
					switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							requesting = false;
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							requesting = false;
							break;
						case 2:
							requesting = false;
							if (ShopSuccessAct.this.destroyed) {
								return;
							}
							finish();
							Intent intent = new Intent();
							intent.setClass(ShopSuccessAct.this,
									PostShopActivity.class);
							PlaceInfo info = new PlaceInfo();
							info.setPublished(false);
							intent.putExtra("publishBean", info);
							intent.putExtra("picList", new ArrayList());
							startActivity(intent);
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							requesting = false;
							break;
					}
				}
			});

			break;
		
		
			
		}
	}



}
