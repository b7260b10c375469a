/*
 * Shows and changes which sign-in methods are linked to the logged-in account: official account,
 * QQ, WeChat and phone. onCreate builds the views and calls loadBindStatus, which posts the
 * session id and fills the bound flags, keys, nicknames and phone before refreshBindViews paints
 * each row. Taps go through onClick, which checks login and the shared busy flag. An unbound QQ or
 * WeChat row runs authorize, then the SDK's OAuth and profile steps, then bindAccount. A bound row
 * runs showUnbindDialog, then unbindAccount. Both flows reload the status on success, and each of
 * their endings clears busy.
 */
package com.selmevia.www;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;

import callback.ResultCallback;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and set back to null in onDestroy, so code outside this class can reach the
	 * live screen only while it exists.
	 */
	public static BindingAct instance;
	public LinearLayout contentLayout;

	public RelativeLayout officialLayout; //官方账号布局
	public RelativeLayout qqLayout; //QQ布局
	public RelativeLayout wechatLayout; //微信布局
	public RelativeLayout telLayout; //手机布局
	public RelativeLayout btnLeft; //返回键
	public RelativeLayout btnRight;
	public ImageView officialImage;
	public ImageView qqImage;
	public ImageView wechatImage;
	public ImageView telImage;
	public ImageView officialArrow; //官方账号箭头
	public ImageView qqArrow;
	public ImageView wechatArrow;
	public ImageView telArrow;
	public TextView officialText; //官方账号描述
	public TextView qqText;
	public TextView wechatText;
	public TextView telText;
	public TextView officialStatus; //官方状态
	public TextView qqStatus;
	public TextView wechatStatus;
	public TextView telStatus;
	public TextView titleView;
	public PrefsStore prefs;
	/**
	 * Holds "0" or "1" from the status response, as do qqBound and wechatBound, and stays null
	 * until the first response is parsed; the rows stay hidden until then.
	 */
	public String officialBound; //官方账号是否绑定
	public String qqBound; //QQ是否绑定
	public String wechatBound; //微信是否绑定
	public String qqNickname; //QQ昵称
	public String wechatNickname; //微信昵称
	public String phone; //手机号码
	/**
	 * Sent as the openid when unbinding; the status load only overwrites it when the server
	 * returns a non-blank key.
	 */
	public String qqKey = ""; //QQ唯一key
	public String wechatKey = ""; //微信唯一key
	/**
	 * Set when a bind, unbind or confirm dialog starts and cleared on each of its endings; while
	 * true, onClick answers row taps with a wait toast.
	 */
	public boolean busy = false; //是否正在进行绑定或解绑操作
	public UMShareAPI shareApi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen recreated from saved state skips all setup below, so views, prefs and shareApi
		// stay unset.
		if (savedInstanceState != null) {
			return;
		}
		MyApplication.getInstance().addActivity(this);
		// Every request here needs the stored session id, so the screen closes straight away
		// without a login.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		setContentView(R.layout.act_binding);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		// Published only after the layout is attached, so outside callers never see a screen
		// without views.
		instance = this;
		busy = false;
		prefs = new PrefsStore(BindingAct.this);
		//初始化分享
		shareApi = UMShareAPI.get(this);
		// Views must exist before loadBindStatus, because it hides contentLayout while the request
		// runs.
		initViews();
		loadBindStatus();
	}

	/**
	 * 初始化组件
	 */
	public final void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_all);
		// Kept hidden until refreshBindViews has painted real statuses, so no row can be tapped
		// with stale flags.
		contentLayout.setVisibility(View.GONE);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE keeps the title bar's spacing, while GONE would shift the title.
		btnRight.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("账号绑定");
		officialLayout = (RelativeLayout) findViewById(R.id.rl_official);
		officialLayout.setOnClickListener(this);
		officialImage = (ImageView) findViewById(R.id.img_official);
		officialText = (TextView) findViewById(R.id.tv_official);
		officialStatus = (TextView) findViewById(R.id.status_official);
		officialArrow = (ImageView) findViewById(R.id.sanjiao_official);
		qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
		qqLayout.setOnClickListener(this);
		qqImage = (ImageView) findViewById(R.id.img_qq);
		qqText = (TextView) findViewById(R.id.tv_qq);
		qqStatus = (TextView) findViewById(R.id.status_qq);
		qqArrow = (ImageView) findViewById(R.id.sanjiao_qq);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
		wechatLayout.setOnClickListener(this);
		wechatImage = (ImageView) findViewById(R.id.img_wechat);
		wechatText = (TextView) findViewById(R.id.tv_wechat);
		wechatStatus = (TextView) findViewById(R.id.status_wechat);
		wechatArrow = (ImageView) findViewById(R.id.sanjiao_wechat);
		telLayout = (RelativeLayout) findViewById(R.id.rl_tel);
		telLayout.setOnClickListener(this);
		telImage = (ImageView) findViewById(R.id.img_tel);
		telText = (TextView) findViewById(R.id.tv_tel);
		telStatus = (TextView) findViewById(R.id.status_tel);
		telArrow = (ImageView) findViewById(R.id.sanjiao_tel);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session covers exactly the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Every exit that goes through finish, the back button included, unregisters the screen
		// and plays the reverse slide.
		MyApplication.getInstance().removeActivity(BindingAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static field stops it from holding on to a destroyed screen.
		instance = null;
		UMShareAPI.get(this).release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK receives the QQ and WeChat authorization results through this forwarding;
		// without it the listeners in authorize never fire.
		// A restored screen that skipped its setup has no share API.
		if (this.shareApi != null)
			this.shareApi.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 加载绑定状态
	 */
	public final void loadBindStatus() {
		// Checked again here because this also runs after each bind and unbind, not only from
		// onCreate.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Rows are hidden during each reload so the user can't act on statuses that are about to
		// change.
		this.contentLayout.setVisibility(View.GONE);
		showLoading2("请求中...");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("sessionid", this.prefs.getString("userSessionID"));
		hashMap.put("controlAction", "public/openLoginGetBindStatus");
		// Each of the four outcomes dismisses the loader; only the OK result repaints and shows
		// the rows.
		HttpHelper.postDefault(this, hashMap, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				dismissLoading();
				showToast(errorStr);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) {
				dismissLoading();
				try {

					// Only "0" and "1" change officialBound; any other value leaves the previous
					// one.
					String guanfang = jsonObject.getString("guanfang");
					if (guanfang.equals("0")) {
						officialBound = "0";
					} else if (guanfang.equals("1")) {
						officialBound = "1";
					}

					// A blank key means QQ is not bound. For example, "abc" gives qqBound "1" and
					// qqKey "abc", while "" gives "0" and leaves qqKey as it was.
					String qqKey_text = jsonObject.getString("qqkey");
					if (AppUtils.isBlank(qqKey_text)) {
						qqBound = "0";
					} else {
						qqBound = "1";
						qqKey = qqKey_text;
					}
					qqNickname = jsonObject.getString("nickname_qq");

					String wechatkey_text = jsonObject.getString("weixinkey");
					if (AppUtils.isBlank(wechatkey_text)) {
						wechatBound = "0";
					} else {
						wechatBound = "1";
						wechatKey = wechatkey_text;
					}
					wechatNickname = jsonObject.getString("nickname_wechat");

					String phone_text = jsonObject.getString("phone");
					// The server marks "no phone" with "0": it becomes "" so that refreshBindViews
					// and onClick treat the phone as unbound, and bind_phone is stored as "0". Any
					// other value takes the else branch, which also resets phoneBindTipsNums.
					if (AppUtils.isNotBlank(phone_text) && phone_text.equals("0")) {
						phone_text = "";
						prefs.putString("bind_phone", "0");
					} else {
						prefs.putString("phoneBindTipsNums", "0");
						prefs.putString("bind_phone", "1");
					}
					phone = phone_text;

					refreshBindViews();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析失败，请稍后再试");
				}
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				showToast(unknownStr);
			}
		});
	}

	/**
	 * 选择登录方式，authorize
	 * （绑定）
	 */
	public final void authorize(final String loginType) {
		// The same strings ("qqkey" or "weixinkey") later go to the server as logintype; any other
		// value does nothing.
		if (loginType.equals("qqkey")) {
			if (!this.shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
				showToast("请安装QQ客户端");
				return;
			}
			// On success busy stays set through getPlatformInfo and into bindAccount, whose
			// callbacks clear it; cancel and error clear it here.
			busy = true;
			showLoading2("授权开始");
			// The loader can't be dismissed while the SDK flow runs, so the user can't start a
			// second flow on top of it.
			setLoadingCancelable(false);
			this.shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
				public void onCancel(SHARE_MEDIA platform, int action) {
					busy = false;
					showToast("授权取消");
					dismissLoading();
				}

				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
					System.out.println("print info onStart qq 授权完成");
					showLoading2("授权完成");
					setLoadingCancelable(false);

					showLoading2("获取平台数据开始...");
					// The second step fetches the profile, whose unionid becomes the openid and
					// whose name becomes the username.
					shareApi.getPlatformInfo(BindingAct.this, platform, new UMAuthListener() {
						public void onCancel(SHARE_MEDIA platform, int action) {
							busy = false;
							showToast("获取平台数据取消...");
							dismissLoading();
						}

						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
							if (null != map) {
								System.out.println("print info data = " + map.keySet());
								String unionid = map.get("unionid");

								String userName = map.get("name");
								// bindAccount reads this key back as the nickname, so username and
								// nickname carry the same value.
								prefs.putString("user_nick_name", userName);
								bindAccount(loginType, unionid, userName);
							} else {
								busy = false;
								showToast("获取平台数据错误...");
								dismissLoading();

							}
						}

						public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
							busy = false;
							showToast("获取平台数据错误...");
							dismissLoading();
						}

						public void onStart(SHARE_MEDIA platform) {
						}
					});
				}

				public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
					System.out.println("print info onStart qq 授权错误");
					busy = false;
					showToast("授权错误");
					dismissLoading();
				}

				public void onStart(SHARE_MEDIA platform) {
					System.out.println("print info onStart qq 授权开始");
				}

			});

		} else if (loginType.equals("weixinkey")) {
			// Mirrors the QQ branch, with WeChat as the platform and "weixinkey" as the type.
			if (!this.shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
				showToast("请安装微信客户端");
				return;
			}
			busy = true;
			showLoading2("授权开始");
			setLoadingCancelable(false);
			this.shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
				public void onCancel(SHARE_MEDIA platform, int action) {
					busy = false;
					showToast("授权取消");
					dismissLoading();

				}

				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
					System.out.println("print info onStart wechat 授权完成");
					showLoading2("授权完成");
					setLoadingCancelable(false);

					showLoading2("获取平台数据开始...");
					shareApi.getPlatformInfo(BindingAct.this, platform, new UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
							busy = false;
							showToast("获取平台数据错误...");
							dismissLoading();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {

							if (null != map) {
								System.out.println("print info data = " + map.keySet());
								String unionid = map.get("unionid");

								String userName = map.get("name");
								prefs.putString("user_nick_name", userName);
								bindAccount(loginType, unionid, userName);
							} else {
								busy = false;
								showToast("获取平台数据错误...");
								dismissLoading();

							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
							busy = false;
							showToast("获取平台数据取消...");
							dismissLoading();
						}
					});
				}

				public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
					System.out.println("print info onStart wechat 授权错误");
					busy = false;
					showToast("授权错误");
					dismissLoading();
				}

				public void onStart(SHARE_MEDIA platform) {
					System.out.println("print info onStart wechat 授权开始");
				}

			});

		}

	}

	/**
	 * 绑定账号
	 * 
	 * @param loginType
	 * @param uid
	 * @param userName
	 */
	public final void bindAccount(final String loginType, String uid, String userName) {
		// The auth flow arrives here with the loader showing and busy set, so both are reset
		// before returning.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			dismissLoading();
			busy = false;
			return;
		}
		busy = true;
		showLoading2("正在绑定...");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("openid", uid);
		hashMap.put("logintype", loginType);
		hashMap.put("username", userName);
		hashMap.put("nickname", this.prefs.getString("user_nick_name"));
		hashMap.put("controlAction", "public/openLoginBindUser");
		hashMap.put("sessionid", this.prefs.getString("userSessionID"));
		System.out.println("print info 绑定 username =" + userName + ",nickname=" + this.prefs.getString("user_nick_name"));
		HttpHelper.postDefault(this, hashMap, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				dismissLoading();
				busy = false;
				showToast(errorStr);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) {
				dismissLoading();
				busy = false;
				showToast("绑定成功");
				// A full reload, instead of a local change, makes the rows show the server's
				// nickname and key.
				loadBindStatus();

			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				busy = false;
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				busy = false;
				showToast(unknownStr);
			}
		});
	}

	/**
	 * 绑定完成回调
	 */
	public void onBindSuccess() {
		// Does the same as a successful bindAccount response: a toast and then a full reload.
		showToast("绑定成功");
		loadBindStatus();
	}

	/**
	 * 刷新绑定状态界面
	 */
	public void refreshBindViews() {
		//官方账号
		if (officialBound.equals("0")) {
			// Each unbound row gets the off icon, a gray label, a blue "未绑定" and a visible arrow;
			// each bound row gets the on icon, a black label and gray status text.
			officialImage.setBackgroundResource(R.drawable.binding_icon_official_off);
			officialText.setTextColor(getResources().getColor(R.color.binding_gray));
			officialStatus.setText("未绑定");
			officialStatus.setTextColor(getResources().getColor(R.color.binding_blue));
			officialArrow.setVisibility(View.VISIBLE);
		} else {
			officialImage.setBackgroundResource(R.drawable.binding_icon_official_on);
			officialText.setTextColor(getResources().getColor(R.color.binding_black));
			officialStatus.setText("已绑定");
			officialStatus.setTextColor(getResources().getColor(R.color.binding_gray));
			officialArrow.setVisibility(View.INVISIBLE);
		}
		//QQ绑定
		if (qqBound.equals("0")) {
			qqImage.setBackgroundResource(R.drawable.binding_icon_qq_off);
			qqText.setTextColor(getResources().getColor(R.color.binding_gray));
			qqStatus.setText("未绑定");
			qqStatus.setTextColor(getResources().getColor(R.color.binding_blue));
			qqArrow.setVisibility(View.VISIBLE);
		} else {
			qqImage.setBackgroundResource(R.drawable.binding_icon_qq_on);
			qqText.setTextColor(getResources().getColor(R.color.binding_black));
			qqStatus.setText(qqNickname);
			qqStatus.setTextColor(getResources().getColor(R.color.binding_gray));
			// The arrow hides when QQ is the only bound method among the three. For example,
			// official "0", WeChat "0" and QQ "1" give an invisible arrow, matching onClick, which
			// then offers no unbind.
			if (officialBound.equals("0") && wechatBound.equals("0")) {
				qqArrow.setVisibility(View.INVISIBLE);
			} else {
				qqArrow.setVisibility(View.VISIBLE);
			}
		}
		//微信绑定
		if (wechatBound.equals("0")) {
			wechatImage.setBackgroundResource(R.drawable.binding_icon_wechat_off);
			wechatText.setTextColor(getResources().getColor(R.color.binding_gray));
			wechatStatus.setText("未绑定");
			wechatStatus.setTextColor(getResources().getColor(R.color.binding_blue));
			wechatArrow.setVisibility(View.VISIBLE);
		} else {
			wechatImage.setBackgroundResource(R.drawable.binding_icon_wechat_on);
			wechatText.setTextColor(getResources().getColor(R.color.binding_black));
			wechatStatus.setText(wechatNickname);
			wechatStatus.setTextColor(getResources().getColor(R.color.binding_gray));
			// Same rule as for QQ: WeChat as the last bound method shows no arrow.
			if (officialBound.equals("0") && qqBound.equals("0")) {
				wechatArrow.setVisibility(View.INVISIBLE);
			} else {
				wechatArrow.setVisibility(View.VISIBLE);
			}
		}
		//手机绑定
		if (AppUtils.isBlank(phone)) {
			telImage.setBackgroundResource(R.drawable.binding_icon_phone_off);
			telText.setTextColor(getResources().getColor(R.color.binding_gray));
			telStatus.setText("未绑定");
			telStatus.setTextColor(getResources().getColor(R.color.binding_blue));
			telArrow.setVisibility(View.VISIBLE);
		} else {
			telImage.setBackgroundResource(R.drawable.binding_icon_phone_on);
			telText.setTextColor(getResources().getColor(R.color.binding_black));
			String tailPhone = "";
			// Shows the digits after the seventh. "12345678901" displays as "尾号8901", while a
			// number of seven digits or fewer shows "尾号" with nothing after it.
			if (phone.length() > 7) {
				tailPhone = phone.substring(7);
			}
			telStatus.setText("尾号" + tailPhone);
			telStatus.setTextColor(getResources().getColor(R.color.binding_gray));
			telArrow.setVisibility(View.VISIBLE);
		}
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示是否解绑对话框
	 * 
	 * @param loginType
	 * @param openid
	 */
	public final void showUnbindDialog(final String loginType, final String openid) {
		// Busy covers the whole time the dialog is open. Cancel and back clear it, while confirm
		// hands over to unbindAccount, whose callbacks clear it.
		busy = true;
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您是否要解除绑定？");
		dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				busy = false;
			}
		});
		dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				unbindAccount(loginType, openid);
			}
		});
		// Covers dismissals that use no button, such as back, which the two button listeners would
		// not see.
		dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				busy = false;
			}
		});
	}

	/**
	 * 解绑账号
	 * 
	 * @param loginType
	 * @param openid
	 */
	public final void unbindAccount(final String loginType, String openid) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			busy = false;
			return;
		}
		busy = true;
		showLoading2("正在解除绑定...");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("openid", openid);
		hashMap.put("logintype", loginType);
		// A phone unbind sends the number both as openid and as phone.
		if (loginType.equals("phonekey")) {
			hashMap.put("phone", openid);
		}
		hashMap.put("controlAction", "public/openLoginRemoveBind");
		hashMap.put("sessionid", this.prefs.getString("userSessionID"));
		HttpHelper.postDefault(this, hashMap, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				dismissLoading();
				busy = false;
				showToast(errorStr);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) {
				dismissLoading();
				busy = false;
				showToast("解除绑定成功");
				// Drops the SDK's local authorization so that a later bind runs a fresh OAuth.
				if (loginType.equals("qqkey")) {
					if (UMShareAPI.get(BindingAct.this).isAuthorize(BindingAct.this, SHARE_MEDIA.QQ)) {
						UMShareAPI.get(BindingAct.this).deleteOauth(BindingAct.this, SHARE_MEDIA.QQ, null);
					}
				} else if (loginType.equals("weixinkey")) {
					if (UMShareAPI.get(BindingAct.this).isAuthorize(BindingAct.this, SHARE_MEDIA.WEIXIN)) {
						UMShareAPI.get(BindingAct.this).deleteOauth(BindingAct.this, SHARE_MEDIA.WEIXIN, null);
					}
				}
				// When a login type is stored, the response's credentials replace the stored ones.
				// The new session id is written before loadBindStatus reads it, and a missing key
				// skips the remaining writes but not the reload.
				if (!prefs.getString("logintype").equals("")) { //已登录
					try {
						prefs.putString("loginautokey", jsonObject.getString("loginautokey"));
						prefs.putString("uid", jsonObject.getString("uid"));
						prefs.putString("logintype", jsonObject.getString("logintype"));
						prefs.putString("userSessionID", jsonObject.getString("sessionid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadBindStatus();
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				busy = false;
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				dismissLoading();
				busy = false;
				showToast(unknownStr);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row case checks login first and then busy, so no flow starts while another is
		// running.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_qq:
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (busy) {
				showToast("请稍后...");
				break;
			}
			// Binding QQ needs the official account first; a bound QQ offers unbind only if
			// official or WeChat stays bound, and otherwise the tap does nothing.
			if(qqBound.equals("0")){
				if(officialBound.equals("0")){
					showToast("请先绑定官方账号");
				}else{
					authorize("qqkey");
				}
			}else if(qqBound.equals("1")){
				if(officialBound.equals("1") || wechatBound.equals("1")){
					showUnbindDialog("qqkey",qqKey);
				}
			}
			break;
		case R.id.rl_wechat:
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (busy) {
				showToast("请稍后...");
				break;
			}
			// Same rules as the QQ row, with QQ as the other method that must stay bound.
			if(wechatBound.equals("0")){
				if(officialBound.equals("0")){
					showToast("请先绑定官方账号");
				}else{
					authorize("weixinkey");
				}
			}else if(wechatBound.equals("1")){
				if(officialBound.equals("1") || qqBound.equals("1")){
					showUnbindDialog("weixinkey",wechatKey);
				}
			}
			break;
		case R.id.rl_tel:
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (busy) {
				showToast("请稍后...");
				break;
			}
			// With no phone, the tap opens PhoneBindingAct to bind one; otherwise it offers to
			// unbind, using the number as the openid.
			if(AppUtils.isBlank(phone)){
				Intent it2 = new Intent(this, PhoneBindingAct.class);
				startActivity(it2);
			}else{
				showUnbindDialog("phonekey",phone);
			}
			break;
		default:
			break;
		}
	}
}
