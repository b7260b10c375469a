/*
 * Screen with two rows, account binding and "my profile", each of which needs a fresh automatic
 * login before it opens its target screen. A tap first checks isLoggedIn() and shows the
 * no-network tip when that is false. Binding skips the network call and opens BindingAct at once
 * when the "logintype" preference is non-empty. Otherwise AppUtils.autoLogin reports back through
 * a Handler, and only message code 2 opens the next screen. Both rows share the isRequesting flag,
 * so while one reply is pending, taps on either row start no second request.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

public class BindingAndZiliao extends BaseActivity implements View.OnClickListener{
	public RelativeLayout btnLeft;
	public TextView tvTitle;
	public RelativeLayout btnRight;
	public RelativeLayout rlBinding;
	public RelativeLayout rlInformation;//我的资料
	public PrefsStore prefs;
	//防止重复发起自动登录请求
	public boolean isRequesting = false;
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(BindingAndZiliao.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.rl_binding:
			if (!isLoggedIn()) {
				this.showNoNetworkTip();
				break;
			}
			// An empty "logintype" means no third-party login is stored, so a session must be
			// refreshed first; any other value opens BindingAct directly.
			boolean isAlreadyBinding = prefs.get("logintype").equals("") ? false : true;
			if(!isAlreadyBinding) {
				if (!isRequesting) {
					isRequesting = true;
					// The Handler is created on the UI thread, so handleMessage runs there and may
					// show toasts and start activities.
					AppUtils.autoLogin(BindingAndZiliao.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							isRequesting = false;
							// Codes 0 and 3 show the server's errorStr, 1 is a timeout and 2 is
							// success; any other code only clears the flag.
							switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr")); // 错误信息
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 3:
								showToast(msg.getData().getString("errorStr")); // 错误信息
								break;
							case 2:
								startActivity(new Intent(BindingAndZiliao.this, BindingAct.class));
								break;
							}
						}

					});
				}
			}else {
				Intent intent = new Intent(BindingAndZiliao.this, BindingAct.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_information:
			if (!isLoggedIn()) {
				this.showNoNetworkTip();
				break;
			}
			// Unlike binding, the profile row always refreshes the login, whatever "logintype"
			// holds.
			if (!isRequesting) {
				isRequesting = true;
				AppUtils.autoLogin(BindingAndZiliao.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						isRequesting = false;
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr")); // 错误信息
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 3:
							showToast(msg.getData().getString("errorStr")); // 错误信息
							break;
						case 2:
							startActivity(new Intent(BindingAndZiliao.this, LoadMyInfoEditDataActivity.class));
							break;
						}
					}

				});
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			return;
		}
		setContentView(R.layout.act_binding_ziliao);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper applicationActivityHelper = new ActivityHelper();
		applicationActivityHelper.attach(this);
		initImmersionBar(applicationActivityHelper);
		MyApplication.getInstance().addActivity(this);
		// onClick reads prefs, so it must be set before initViews attaches the listeners.
		prefs = new PrefsStore(this);
		isRequesting = false;
		initViews();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session covers only the time this
		// screen is visible.
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
		// puts it.
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("绑定/资料");
		rlBinding = (RelativeLayout) findViewById(R.id.rl_binding);
		rlBinding.setOnClickListener(this);
		rlInformation = (RelativeLayout) findViewById(R.id.rl_information);
		rlInformation.setOnClickListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
