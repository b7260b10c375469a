/*
 * Implements the account-binding screen, where a logged-in user links or unlinks a QQ login, a
 * WeChat login, a phone number and an official account. On creation it posts
 * openLoginGetBindStatus and stores the reply in the string fields; refreshBindViews then paints
 * each row from those fields. Row clicks either start binding (Umeng OAuth for QQ and WeChat, or
 * another screen for phone and official) or open a confirm dialog that leads to unbindAccount.
 * Each successful bind or unbind reloads the status. The shared busy flag stops a second flow from
 * starting while one is still running.
 */
package com.selmevia.www;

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

import java.util.HashMap;
import java.util.Map;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAct extends BaseActivity implements View.OnClickListener {

	public LinearLayout ll_all;
	public RelativeLayout btn_left;
	public RelativeLayout btn_right;
	public TextView tv_Title;
	public PrefsStore prefs;
	/**
	 * Set to true when an OAuth, bind or unbind flow starts, and reset on every cancel, error,
	 * timeout or result path. While it is true, row clicks only show a wait toast.
	 */
	public boolean busy = false;
	public UMShareAPI mShareAPI = null;

	public RelativeLayout rl_qq;
	public RelativeLayout rl_wechat;
	public RelativeLayout rl_tel;
	public RelativeLayout rl_official;

	public ImageView img_qq;
	public ImageView img_wechat;
	public ImageView img_tel;
	public ImageView img_official;
	
	public ImageView sanjiao_qq;
	public ImageView sanjiao_wechat;
	public ImageView sanjiao_tel;
	public ImageView sanjiao_official;

	public TextView status_qq;
	public TextView status_wechat;
	public TextView status_tel;
	public TextView status_official;
	
	public TextView tv_qq;
	public TextView tv_wechat;
	public TextView tv_tel;
	public TextView tv_official;

	/**
	 * The *Bound fields hold "0" or "1", copied from the server by loadBindStatus. The open ids
	 * are kept so unbind requests can send them back.
	 */
	public String qqBound;
	public String qqNickname;
	public String qqOpenId = "";
	public String wechatBound;
	public String wechatNickname;
	public String wechatOpenId = "";
	public String phoneNumber;
	public String officialBound;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen is alive.
	 */
	public static UserInfoAct instance;

	/**
	 * Two-stage Umeng login for "qqkey" or "weixinkey": doOauthVerify first, then, inside its
	 * onComplete, getPlatformInfo to read "uid" and "name", which go to bindAccount. The loading
	 * dialog is made non-cancelable because busy is cleared only by these callbacks. Any other
	 * logintype does nothing.
	 */
	public final void authorize(final String logintype) {
		if (logintype.equals("qqkey")) {
			// Returns before busy is set, so a missing client leaves the screen free for other
			// clicks.
			if (!mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
				showToast("请安装QQ客户端");
				return;
			}
			busy = true;
			showLoading2("授权开始");
			setLoadingCancelable(false);
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
				@Override
				public void onCancel(SHARE_MEDIA arg0, int arg1) {
					busy = false;
					showToast("授权取消");
					dismissLoading();
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1,
						Map<String, String> arg2) {
					showLoading2("授权完成");
					setLoadingCancelable(false);
					showLoading2("获取平台数据开始...");
					// 获取相关授权信息
					mShareAPI.getPlatformInfo(UserInfoAct.this, arg0,
							new UMAuthListener() {
								@Override
								public void onCancel(SHARE_MEDIA arg0, int arg1) {
									busy = false;
									showToast("获取平台数据取消...");
									dismissLoading();
								}

								@Override
								public void onComplete(SHARE_MEDIA arg0,
										int arg1, Map<String, String> arg2) {
									// A null info map is handled like an error, so busy is reset
									// and the loading dialog closes.
									if (arg2 != null) {
										String uid = arg2.get("uid");
										String name = arg2.get("name");
										// The name is saved first because bindAccount reads
										// "user_nick_name" back from prefs for its nickname
										// parameter. On this path, username and nickname therefore
										// carry the same value.
										prefs.putString("user_nick_name", name);
										bindAccount(logintype, uid, name);
									} else {
										busy = false;
										showToast("获取平台数据错误...");
										dismissLoading();
									}
								}

								@Override
								public void onError(SHARE_MEDIA arg0, int arg1,
										Throwable arg2) {
									busy = false;
									showToast("获取平台数据错误...");
									dismissLoading();
								}

								@Override
								public void onStart(SHARE_MEDIA arg0) {
								}

							});

				}

				@Override
				public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
					busy = false;
					showToast("授权错误");
					dismissLoading();
				}

				@Override
				public void onStart(SHARE_MEDIA arg0) {
				}
			});
		} else if (logintype.equals("weixinkey")) {
			// Same flow as the QQ branch, using SHARE_MEDIA.WEIXIN and logintype "weixinkey".
			if (!mShareAPI.isInstall(UserInfoAct.this, SHARE_MEDIA.WEIXIN)) {
				showToast("请安装微信客户端");
				return;
			}
			busy = true;
			showLoading2("授权开始");
			setLoadingCancelable(false);
			mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
					new UMAuthListener() {
						@Override
						public void onCancel(SHARE_MEDIA arg0, int arg1) {
							busy = false;
							showToast("授权取消");
							dismissLoading();
						}

						@Override
						public void onComplete(SHARE_MEDIA arg0, int arg1,
								Map<String, String> arg2) {
							showLoading2("授权完成");
							setLoadingCancelable(false);
							showLoading2("获取平台数据开始...");
							// 获取相关授权信息
							mShareAPI.getPlatformInfo(UserInfoAct.this, arg0,
									new UMAuthListener() {
										@Override
										public void onCancel(SHARE_MEDIA arg0,
												int arg1) {
											busy = false;
											showToast("获取平台数据取消...");
											dismissLoading();
										}

										@Override
										public void onComplete(SHARE_MEDIA arg0,
												int arg1,
												Map<String, String> arg2) {
											if (arg2 != null) {
												String uid = arg2.get("uid");
												String name = arg2.get("name");
												prefs.putString("user_nick_name", name);
												bindAccount(logintype, uid,
														name);
											} else {
												busy = false;
												showToast("获取平台数据错误...");
												dismissLoading();
											}
										}

										@Override
										public void onError(SHARE_MEDIA arg0,
												int arg1, Throwable arg2) {
											busy = false;
											showToast("获取平台数据错误...");
											dismissLoading();
										}

										@Override
										public void onStart(SHARE_MEDIA arg0) {
										}

									});

						}

						@Override
						public void onError(SHARE_MEDIA arg0, int arg1,
								Throwable arg2) {
							busy = false;
							showToast("授权错误");
							dismissLoading();
						}

						@Override
						public void onStart(SHARE_MEDIA arg0) {
						}
					});
		}
	}

	/**
	 * Looks up the four binding rows and their icon, label, status text and sanjiao image, and
	 * registers this activity as the click listener for the back button and each row.
	 */
	public final void initViews() {
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		// Hidden until refreshBindViews runs after the first status reply, so rows are never shown
		// with unset status fields.
		ll_all.setVisibility(View.GONE);

		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);

		btn_right = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE keeps its space in the title bar layout.
		btn_right.setVisibility(View.INVISIBLE);

		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText("账号绑定");
		
		rl_official = (RelativeLayout) findViewById(R.id.rl_official);
		rl_official.setOnClickListener(this);
		img_official = (ImageView) findViewById(R.id.img_official);
		tv_official = (TextView) findViewById(R.id.tv_official);
		status_official = (TextView) findViewById(R.id.status_official);
		sanjiao_official = (ImageView) findViewById(R.id.sanjiao_official);

		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(this);
		img_qq = (ImageView) findViewById(R.id.img_qq);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		status_qq = (TextView) findViewById(R.id.status_qq);
		sanjiao_qq = (ImageView) findViewById(R.id.sanjiao_qq);
		
		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		rl_wechat.setOnClickListener(this);
		img_wechat = (ImageView) findViewById(R.id.img_wechat);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		status_wechat = (TextView) findViewById(R.id.status_wechat);
		sanjiao_wechat = (ImageView) findViewById(R.id.sanjiao_wechat);
		
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		img_tel = (ImageView) findViewById(R.id.img_tel);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		status_tel = (TextView) findViewById(R.id.status_tel);
		sanjiao_tel = (ImageView) findViewById(R.id.sanjiao_tel);
	}

	/**
	 * Posts openLoginGetBindStatus with the stored session id, fills the bind fields from the JSON
	 * reply, and then calls refreshBindViews. A JSONException, such as a missing key, is only
	 * printed, so the views keep their previous state.
	 */
	public final void loadBindStatus() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		showLoading2("请求中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("controlAction", "public/openLoginGetBindStatus");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errMsg) {
				dismissLoading();
				showToast(errMsg);
			}

			@Override
			public void handleOkResult(JSONObject result) {
				dismissLoading();
				try {
					// Only the exact values "0" and "1" update officialBound. Any other value
					// leaves the previous value in place.
					String guanfang = result.getString("guanfang");
					if (guanfang.equals("0")) {
						officialBound = "0";
					} else if (guanfang.equals("1")) {
						officialBound = "1";
					}
					// An empty "qqkey" means unbound. A non-empty one is kept as qqOpenId for a
					// later unbind request.
					String qqOpenId1 = result.getString("qqkey");
					if (AppUtils.isEmpty(qqOpenId1)) {
						qqBound = "0";
					} else {
						qqBound = "1";
						qqOpenId = qqOpenId1;
					}
					qqNickname = result.getString("nickname_qq");
					
					String wechatOpenId1 = result.getString("weixinkey");
					if (AppUtils.isEmpty(wechatOpenId1)) {
						wechatBound = "0";
					} else {
						wechatBound = "1";
						wechatOpenId = wechatOpenId1;
					}
					wechatNickname = result.getString("nickname_wechat");
					
					String phone = result.getString("phone");
					// Only the literal "0" means no phone. It is cleared to "" so refreshBindViews
					// shows the row as unbound. Every other value, including an empty one, is
					// stored as bound in prefs and resets "phoneBindTipsNums" to "0".
					if (AppUtils.isNotEmpty(phone) && phone.equals("0")) {
						phone = "";
						prefs.putString("bind_phone", "0");
					} else {
						prefs.putString("phoneBindTipsNums", "0");
						prefs.putString("bind_phone", "1");
					}
					phoneNumber = phone;
					refreshBindViews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String unknowResult) {
				dismissLoading();
				showToast(unknowResult);
			}
		});
	}

	/**
	 * Each row gets an on/off icon, label colour and status text from its field. The sanjiao image
	 * on a bound QQ or WeChat row is shown only when unbinding is allowed, using the same rule
	 * that onClick applies before confirmUnbind.
	 */
	public void refreshBindViews() {
		if (officialBound.equals("0")) {
			img_official.setBackgroundResource(R.drawable.binding_icon_official_off);
			tv_official.setTextColor(getResources().getColor(R.color.binding_gray));
			
			status_official.setText("未绑定");
			status_official.setTextColor(getResources().getColor(R.color.binding_blue));
			sanjiao_official.setVisibility(View.VISIBLE);
		} else {
			img_official.setBackgroundResource(R.drawable.binding_icon_official_on);
			tv_official.setTextColor(getResources().getColor(R.color.binding_black));
			
			status_official.setText("已绑定");
			status_official.setTextColor(getResources().getColor(R.color.binding_gray));
			sanjiao_official.setVisibility(View.INVISIBLE);
		}
		
		if (qqBound.equals("0")) {
			img_qq.setBackgroundResource(R.drawable.binding_icon_qq_off);
			tv_qq.setTextColor(getResources().getColor(R.color.binding_gray));
			
			status_qq.setText("未绑定");
			status_qq.setTextColor(getResources().getColor(R.color.binding_blue));
			sanjiao_qq.setVisibility(View.VISIBLE);
		} else {
			img_qq.setBackgroundResource(R.drawable.binding_icon_qq_on);
			tv_qq.setTextColor(getResources().getColor(R.color.binding_black));
			
			status_qq.setText(qqNickname);
			status_qq.setTextColor(getResources().getColor(R.color.binding_gray));
			// A bound QQ row is unbindable only if the official account or WeChat is also bound,
			// so at least one other binding remains.
			if (officialBound.equals("1")) {
				sanjiao_qq.setVisibility(View.VISIBLE);
			} else {
				if (wechatBound.equals("1")) {
					sanjiao_qq.setVisibility(View.VISIBLE);
				} else {
					sanjiao_qq.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (wechatBound.equals("0")) {
			img_wechat.setBackgroundResource(R.drawable.binding_icon_wechat_off);
			tv_wechat.setTextColor(getResources().getColor(R.color.binding_gray));
			
			status_wechat.setText("未绑定");
			status_wechat.setTextColor(getResources().getColor(R.color.binding_blue));
			sanjiao_wechat.setVisibility(View.VISIBLE);
		} else {
			img_wechat.setBackgroundResource(R.drawable.binding_icon_wechat_on);
			tv_wechat.setTextColor(getResources().getColor(R.color.binding_black));
			
			status_wechat.setText(wechatNickname);
			status_wechat.setTextColor(getResources().getColor(R.color.binding_gray));
			if (officialBound.equals("1")) {
				sanjiao_wechat.setVisibility(View.VISIBLE);
			} else {
				if (qqBound.equals("1")) {
					sanjiao_wechat.setVisibility(View.VISIBLE);
				} else {
					sanjiao_wechat.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (AppUtils.isEmpty(phoneNumber)) {
			img_tel.setBackgroundResource(R.drawable.binding_icon_phone_off);
			tv_tel.setTextColor(getResources().getColor(R.color.binding_gray));
			
			status_tel.setText("未绑定");
			status_tel.setTextColor(getResources().getColor(R.color.binding_blue));
			sanjiao_tel.setVisibility(View.VISIBLE);
		} else {
			img_tel.setBackgroundResource(R.drawable.binding_icon_phone_on);
			tv_tel.setTextColor(getResources().getColor(R.color.binding_black));
			
			// Shows the part of the number from index 7 onward. For example, "12345678901"
			// displays as "8901", and a number of 7 characters or fewer displays an empty tail.
			String godKnowsTail = phoneNumber.length() > 7 ? phoneNumber.substring(7) : "";
			status_tel.setText("尾号" + godKnowsTail);
			status_tel.setTextColor(getResources().getColor(R.color.binding_gray));		
			sanjiao_tel.setVisibility(View.VISIBLE);
		}

		ll_all.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts openLoginBindUser with the platform open id and names. On success it reloads the
	 * status, so the row updates from server data and not from local guesses. Every outcome clears
	 * busy and the loading dialog.
	 */
	public final void bindAccount(String loginType, String openID, String nickName) {
		// Also clears busy and the dialog, because the OAuth callbacks that lead here left both
		// active.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			dismissLoading();
			busy = false;
			return;
		}

		busy = true;
		showLoading2("正在绑定...");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", openID);
		params.put("logintype", loginType);
		params.put("username", nickName);// 系统账号
		params.put("nickname", prefs.getString("user_nick_name"));// 用户昵称

		params.put("controlAction", "public/openLoginBindUser");
		params.put("sessionid", prefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errMsg) {
				dismissLoading();
				busy = false;
				showToast(errMsg);
			}

			@Override
			public void handleOkResult(JSONObject result) {
				dismissLoading();
				busy = false;
				showToast("绑定成功");

				loadBindStatus();
			}

			@Override
			public void handleTimeOut() {
				dismissLoading();
				busy = false;
				showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String unknowResult) {
				dismissLoading();
				busy = false;
				showToast(unknowResult);
			}
		});
	}

	/**
	 * Shows the bind-success toast and re-queries the server so the rows reflect the new binding.
	 */
	public void onBindSuccess() {
		showToast("绑定成功");
		loadBindStatus();
	}

	/**
	 * Sets busy before the dialog appears so row clicks are blocked while it is open. Cancel
	 * clears busy, and confirm hands over to unbindAccount, which clears it on every outcome.
	 */
	public final void confirmUnbind(final String loginType, final String openID) {
		busy = true;
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您是否要解除绑定？");
		dialog.setNegativeButton("取消").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						busy = false;
					}
				});
		dialog.setPositiveButton("确定").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						unbindAccount(loginType, openID);
					}
				});
	}

	/**
	 * Posts openLoginRemoveBind for the given login type and open id, then reloads the status on
	 * success.
	 */
	public final void unbindAccount(String logintype, String openID) {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			busy = false;
			return;
		}

		busy = true;
		showLoading2("正在解除绑定...");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", openID);
		params.put("logintype", logintype);
		// For the phone row, the number itself is passed as openID, so it is sent in both "openid"
		// and "phone".
		if (logintype.equals("phonekey")) {
			params.put("phone", openID);
		}
		params.put("controlAction", "public/openLoginRemoveBind");
		params.put("sessionid", prefs.getString("userSessionID"));
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errMsg) {
				dismissLoading();
				busy = false;
				showToast(errMsg);
			}

			@Override
			public void handleOkResult(JSONObject result) {
				dismissLoading();
				busy = false;
				showToast("解除绑定成功");
				// If a login type is stored, the reply's loginautokey, uid, logintype and
				// sessionid replace the saved ones. The following loadBindStatus then uses the new
				// session id.
				if (!prefs.getString("logintype").equals("")) {
					try {
						prefs.putString("loginautokey",
								result.getString("loginautokey"));
						prefs.putString("uid", result.getString("uid"));
						prefs.putString("logintype", result.getString("logintype"));
						prefs.putString("userSessionID", result.getString("sessionid"));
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
			public void handleUnknowResult(String unknowResult) {
				dismissLoading();
				busy = false;
				showToast(unknowResult);
			}
		});
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity list before finishing, and plays the
		// reverse of the slide animation used in onCreate.
		MyApplication.getInstance().removeActivity(UserInfoAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to Umeng so the doOauthVerify callbacks fire after the QQ or WeChat
		// client returns to this activity.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_qq: {
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			// Each row checks login first and then busy, so a second click during a flow cannot
			// start an overlapping request or OAuth.
			if (busy) {
				showToast("请稍后...");
				return;
			}

			// An unbound QQ row can start OAuth only after the official account is bound. A bound
			// row opens the unbind dialog only when another binding remains; otherwise the click
			// does nothing.
			if (qqBound.equals("0")) {
				
				if (officialBound.equals("0")) {
					showToast("请先绑定官方账号");
				} else {
					authorize("qqkey");
				}
			} else if (qqBound.equals("1")) {
				if (officialBound.equals("1") || wechatBound.equals("1"))
					confirmUnbind("qqkey", qqOpenId);
			}
		}
			break;
		case R.id.rl_wechat: {
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			if (busy) {
				showToast("请稍后...");
				return;
			}

			if (wechatBound.equals("0")) {
				
				if (officialBound.equals("0")) {
					showToast("请先绑定官方账号");
				} else {
					authorize("weixinkey");
				}
			} else if (wechatBound.equals("1")) {
				if (officialBound.equals("1") || qqBound.equals("1"))
					confirmUnbind("weixinkey", wechatOpenId);
			}
		}
			break;
		case R.id.rl_tel: {
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			if (busy) {
				showToast("请稍后...");
				return;
			}

			// An empty phone opens PhoneBindingAct. This screen does not reload on return;
			// onBindSuccess is the method that refreshes the status.
			if (AppUtils.isEmpty(phoneNumber)) {
				startActivity(new Intent(UserInfoAct.this,
						PhoneBindingAct.class));
			} else {
				// 弹框确认是否解除绑定
				confirmUnbind("phonekey", phoneNumber);
			}
		}
			break;
		case R.id.rl_official:			
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			if (busy) {
				showToast("请稍后...");
				return;
			}

			// Only the unbound state reacts. A bound official account has no unbind action here.
			if (officialBound.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(UserInfoAct.this, BindingSkipAct.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		// Registered before the login check, so finish() can remove it from the list even on the
		// early exit.
		MyApplication.getInstance().addActivity(this);

		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}

		setContentView(R.layout.act_user_info);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.init(this);
		initImmersionBar(helper);

		// Set only after the layout and helpers are ready, so code that reaches this screen
		// through instance finds it usable.
		instance = this;

		busy = false;
		// prefs and mShareAPI must exist before loadBindStatus and any click, because both are
		// used without null checks.
		prefs = new PrefsStore(this);
		mShareAPI = UMShareAPI.get(this);

		initViews();

		loadBindStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// Releases the Umeng share API obtained in onCreate when the screen is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics pairs this call with onResume to time how long the page is visible.
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
