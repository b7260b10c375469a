/*
 * Shows an animated share sheet that sends a title, description, link and image through the Umeng
 * social SDK to the platform picked by the clicked row, or copies the link. shareTo requires a
 * session, checks that the target client is installed, shows a loading indicator, builds
 * UMImage/UMWeb media and starts a ShareAction reporting to shareListener. shareListener then runs
 * a follow-up chosen by the host activity's class: a ranking-share post, the share-count post in
 * requestShareInfo with an auto-login retry, or a notification to ForumDetail. It then hides the
 * loading indicator through dismissHandler. togglePopup and dismiss run the enter and exit
 * animations and share the canToggle flag, which blocks another toggle for 300 ms after each one
 * starts.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.henley.shadowlayout.ShadowLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.FoodPaihangAct;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.R;
import com.selmevia.www.ShopHuodongAct;
import com.selmevia.www.ShopHuodongDetailAct;
import com.selmevia.www.ZhuantiAct;

import app.config2.ApiConstants;
import app.dialog.DimDialog;
import app.dialog.ShareSuccessDialog;
import callback.ResultCallback;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	public DimDialog callback;
	public String shareTitle;
	public String shareDescription;
	public String shareUrl;
	public String imageUrl;
	
	/** 隐藏等待框 */
	public Handler dismissHandler = new Handler() {
		// Hides the loading indicator shown by shareTo; only a BaseActivity host has
		// dismissLoading, so other activities are left alone.
		public void handleMessage(Message msg) {
			if (activity instanceof BaseActivity) {
				((BaseActivity)activity).dismissLoading();
			}
		};
	};
	
	// 各控件
	public View contentView;
	public Activity activity;
	public RelativeLayout rootLayout;
	public LinearLayout contentLayout;
	public RelativeLayout qqLayout;
	public RelativeLayout wechatLayout;
	public RelativeLayout wechatCircleLayout;
	public RelativeLayout smsLayout;
	public RelativeLayout copyLinkLayout;
	public ShadowLayout shadowView;
	public TextView cancelView;

	/**
	 * Sent as the type parameter by requestShareInfo; it stays "100" unless setShareType is called
	 * before a share completes.
	 */
	public String shareType = "100";
	
	/**
	 * The empty-string defaults are overwritten at once by the arguments, so a null argument stays
	 * null; shareTo calls imageUrl.equals, so imageUrl must be non-null.
	 */
	public SharePopupWindow(Activity activity, String shareTitle, String shareDescription, String shareUrl, String imageUrl) {
		super(activity);
		this.shareTitle = "";
		this.shareDescription = "";
		this.shareUrl = "";
		this.imageUrl = "";
		canToggle = true;
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareDescription = shareDescription;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		// prefs and signer must exist before any share, because requestShareInfo and shareListener
		// read the uid and session id and build the key with them.
		prefs = new PrefsStore(activity);
		signer = new Md5Hasher();
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_custom_share_new, null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.setAnimationStyle(0);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x0000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		shadowView = (ShadowLayout)contentView.findViewById(R.id.shadow_view);
		// The shadow radius is 15 dp converted to pixels for the current screen density.
		shadowView.setShadowRadius(DisplayUtils.dpToPx(this.activity, 15.0F));
		// shadow_view has no case in onClick, so taps on the sheet are consumed here and never
		// reach rl_root, which would close it.
		shadowView.setOnClickListener(this);
		rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		cancelView = (TextView)contentView.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		qqLayout = (RelativeLayout)contentView.findViewById(R.id.rl_qq);
		qqLayout.setOnClickListener(this);
		wechatLayout = (RelativeLayout)contentView.findViewById(R.id.rl_wechat);
		wechatLayout.setOnClickListener(this);
		copyLinkLayout = (RelativeLayout)contentView.findViewById(R.id.rl_copy_link);
		copyLinkLayout.setOnClickListener(this);
		smsLayout = (RelativeLayout)contentView.findViewById(R.id.rl_sms);
		smsLayout.setOnClickListener(this);
		wechatCircleLayout = (RelativeLayout)contentView.findViewById(R.id.rl_wechat_circle);
		wechatCircleLayout.setOnClickListener(this);
		
		contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public boolean isLoggedIn() {
		// An empty string from NetworkUtils.checkNetwork means logged out; any other value counts
		// as logged in.
		String sessionId = NetworkUtils.checkNetwork(activity);
		return !sessionId.equals("");
	}
	
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	
	public void showLoginTip() {
		ToastUtil.showLoginTip(activity);
	}
	
	public PrefsStore prefs;
	public Md5Hasher signer;
	
	/**
	 * 转播接口，目的是统计分享量
	 */
	public final void requestShareInfo() {
		// Nothing is sent without a stored uid; key is signer.md5 of the uid joined with a fixed
		// suffix, with 32 as the second argument.
		final String uid = prefs.getString("uid");
		if (AppUtils.isNotBlank(uid)) {
			String key = signer.md5(uid + "SIGN_SALT_PLACEHOLDER", 32);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("key", key);
			params.put("type", shareType);
			params.put("controlAction", "public/share");
			// Posts with a 15000 ms timeout, and both timeouts and unknown results are ignored.
			HttpHelper.postDefault(activity, params, 15 * 1000, new ResultCallback() {
				@Override
				public void handleUnknowResult(String result) {
				}
				
				@Override
				public void handleTimeOut() {
				}
				
				@Override
				public void handleOkResult(JSONObject resultJson) {
					try {
						// A non-blank "str" in the reply is shown in a ShareSuccessDialog; if the
						// key is missing, getString throws and the exception is only logged.
						String message = resultJson.getString("str");
						if (AppUtils.isNotBlank(message)) {
							new ShareSuccessDialog(activity, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void handleErrorStr(String errorStr) {
					// On "forceloginauto", the stored session id is cleared and autoLogin runs,
					// and when its handler gets what == 2 the whole request is sent again with the
					// new session; other error strings are ignored.
					if (errorStr.equals("forceloginauto")) {
						prefs.putString("userSessionID", "");
						AppUtils.autoLogin(activity, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (msg.what == 2) {
									requestShareInfo();
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Each guard returns before the loading indicator is shown, so only a share that actually
	 * starts leaves one for shareListener to hide.
	 */
	public final void shareTo(SHARE_MEDIA target) {
		// 检测登录
		if (!isLoggedIn()) {
			showLoginTip();
			return;
		}
		// 检测应用是否安装
		if (target == SHARE_MEDIA.WEIXIN || target == SHARE_MEDIA.WEIXIN_CIRCLE) {
			// Both WEIXIN and WEIXIN_CIRCLE check whether SHARE_MEDIA.WEIXIN is installed; if not,
			// a toast is shown and the sheet closes.
			if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
				ToastUtil.show(activity, "请安装微信客户端");
				this.dismiss();
				return;
			}
		}
		if (target == SHARE_MEDIA.QQ) {
			if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
				ToastUtil.show(activity, "请安装QQ客户端");
				this.dismiss();
				return;
			}
		}
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).showLoading2("分享中...");
		}
		// Uses imageUrl when it is non-empty and ApiConstants.appIconPath otherwise, then sets
		// QUALITY compression on the image.
		UMImage image = null;
		if (!(imageUrl.equals(""))) {// 传入的图片
			image = new UMImage(activity, imageUrl);
		} else {// 默认appicon
			image = new UMImage(activity, ApiConstants.appIconPath);
		}
		image.compressStyle = UMImage.CompressStyle.QUALITY;
		ShareAction action = new ShareAction(activity);
		// A non-blank title selects a link share built on UMWeb; a blank title shares only the
		// image, with a second UMImage from the same source as its thumbnail.
		if (AppUtils.isNotBlank(shareTitle)) {
			UMWeb web = new UMWeb(shareUrl);
			web.setThumb(image);
			if (target == SHARE_MEDIA.SMS) {
				// SMS attaches the image only up to API level 29 (Q); the text is always the
				// title, a space and shareUrl, so title "Menu" gives "Menu " followed by the link.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
					action.withMedia(image);
				}
				action.setPlatform(target).setCallback(shareListener).withText(shareTitle + " " + shareUrl).share();
			} else if (target == SHARE_MEDIA.EMAIL) {
				action.withMedia(image);
				// EMAIL text is "网址：" plus shareUrl, two <br /> breaks, then the description; the
				// image is added both before and inside the chain.
				action.setPlatform(target).setCallback(shareListener).withText("网址：" + shareUrl + "<br /><br />" + shareDescription).withMedia(image).share();
			} else {
				action.withMedia(image);
				web.setTitle(shareTitle);
				web.setDescription(shareDescription);
				// Other platforms get the UMWeb carrying the title, description and thumbnail,
				// along with the plain image added just above.
				action.setPlatform(target).setCallback(shareListener).withMedia(web).share();
			}
		} else {
			UMImage thumb = null;
			if (!(imageUrl.equals(""))) {// 传入的图片
				thumb = new UMImage(activity, imageUrl);
			} else {// 默认appicon
				thumb = new UMImage(activity, ApiConstants.appIconPath);
			}
			image.setThumb(thumb);
			action.setPlatform(target).setCallback(shareListener).withMedia(image).share();
		}
		// The sheet closes as soon as the share is handed to the SDK, without waiting for
		// shareListener.
		this.dismiss();
	}
	
	/**
	 * The real PopupWindow.dismiss runs only in onAnimationEnd, after the sheet has slid out;
	 * canToggle blocks a second dismiss or toggle for 300 ms.
	 */
	@Override
	public void dismiss() {
		if (canToggle) {
			canToggle = false;
			Animation animation = null;
			if (shadowView != null) {
				animation = AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
				// setFillAfter keeps the sheet in its final, moved-out position until the window
				// is removed, so it doesn't jump back into view.
				animation.setFillAfter(true);
				shadowView.startAnimation(animation);
				Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
				rootLayout.startAnimation(animation2);
			}
			if (animation != null) {
				try {
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if (shadowView != null) {
								shadowView.clearAnimation();
								// Calling SharePopupWindow.super.dismiss bypasses this override,
								// which would otherwise start the exit animation again.
								SharePopupWindow.super.dismiss();
							}
						}
					});
				} catch (Exception e) {
					SharePopupWindow.super.dismiss();
				}
			}
			// canToggle comes back after 300 ms whether or not the exit animation has ended.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					canToggle = true;
				}
			}, 300);
		}
	}
	
	/** 是否可以执行动画 */
	public boolean canToggle = true;
	
	/**
	 * Opening is ignored while canToggle is false, for example within 300 ms of the last open or
	 * close; closing goes through the animated dismiss, which has its own guard.
	 */
	public void togglePopup(View view) {
		if (!this.isShowing()) {
			if (canToggle) {
				canToggle = false;
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);
				shadowView.startAnimation(animation);
				Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
				rootLayout.startAnimation(animation2);
				// The enter animations are started just before the window is shown; because width
				// and height are MATCH_PARENT, the window covers the whole activity.
				this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						canToggle = true;
					}
				}, 300);
			}
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * rl_root and tv_cancel both toggle, which closes the sheet because it is showing whenever
	 * they can be tapped.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_root:
				togglePopup(rootLayout);
				break;
			case R.id.tv_cancel:
				togglePopup(rootLayout);
				break;
			case R.id.rl_qq:
				shareTo(SHARE_MEDIA.QQ);
				break;
			case R.id.rl_wechat:
				shareTo(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.rl_wechat_circle:
				shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.rl_sms:
				shareTo(SHARE_MEDIA.SMS);
				break;
			case R.id.rl3:
				shareTo(SHARE_MEDIA.EMAIL);
				break;
			case R.id.rl_copy_link:
				// Copy-link closes the sheet, puts shareUrl on the clipboard and, for a
				// ForumDetail host, reports "copylink"; unlike shareTo it needs no login, but the
				// host must be a BaseActivity or the cast throws.
				this.togglePopup(rootLayout);
				ClipboardManager cm = (ClipboardManager) ((activity.getSystemService(Context.CLIPBOARD_SERVICE)));
				cm.setText(shareUrl);
				((BaseActivity)activity).showToast("复制成功，可以发给你的好友了");
				if (activity instanceof ForumDetail) {
					((ForumDetail)activity).notifyShareSuccess("copylink");
				}
				break;
			default:
				break;
		}
	}

	/** 分享回调接口 */
	public UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		// The success toast is skipped for SMS and EMAIL; each follow-up branch returns early when
		// the user is logged out, which also skips hiding the loading indicator at the end.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL) {
				ToastUtil.show(activity, "分享成功啦");
			}
			if (activity instanceof FoodPaihangAct) {
				if (!isLoggedIn()) {
					return;
				}
				final String uid = prefs.getString("uid");
				if (AppUtils.isNotBlank(uid)) {
					String key = signer.md5(uid + "SIGN_SALT_PLACEHOLDER", 32);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("key", key);
					// A FoodPaihangAct host posts uid, the signed key and controlAction
					// dianpu/sharefood_paihang, and ignores every reply.
					params.put("controlAction", "dianpu/sharefood_paihang");
					HttpHelper.postDefault(activity, params, 15 * 1000, new ResultCallback() {
						@Override
						public void handleUnknowResult(String result) {
						}
						@Override
						public void handleTimeOut() {
						}
						@Override
						public void handleOkResult(JSONObject resultJson) {
						}
						@Override
						public void handleErrorStr(String errorStr) {
						}
					});
				}
			} else if (activity instanceof ShopHuodongDetailAct || activity instanceof ShopHuodongAct || activity instanceof ZhuantiAct) {
				// 检测登录
				if (!isLoggedIn()) {
					return;
				}
				// Only QQ, WEIXIN and WEIXIN_CIRCLE shares trigger requestShareInfo for these
				// hosts.
				if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					requestShareInfo();
				}
			} else if (activity instanceof ForumDetail) {
				// Maps the platform to ForumDetail's code: WEIXIN_CIRCLE gives "weixinPYQ", SMS
				// gives "msg", and any unlisted platform gives an empty string.
				String code = platform == SHARE_MEDIA.QQ ? "qq" : 
					platform == SHARE_MEDIA.WEIXIN ? "weixin" : 
					platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "weixinPYQ" : 
					platform == SHARE_MEDIA.EMAIL ? "email" : 
					platform == SHARE_MEDIA.SMS ? "msg" : "";
				((ForumDetail)activity).notifyShareSuccess(code);
			}
			// Hiding goes through dismissHandler, so dismissLoading runs on the looper of the
			// thread that created this window.
			dismissHandler.sendEmptyMessage(0);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// An error shows a failure toast; errors and cancels both clear the loading indicator.
			ToastUtil.show(activity, "分享失败啦");
			dismissHandler.sendEmptyMessage(0);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			dismissHandler.sendEmptyMessage(0);
		}
	};
}
