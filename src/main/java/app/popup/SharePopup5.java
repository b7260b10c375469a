/*
 * Shows a full-screen, transparent share sheet over an activity and sends a link, title,
 * description and thumbnail to a chosen platform through the UMeng share SDK. toggle opens the
 * sheet with slide and fade animations, and dismiss plays the reverse before really closing the
 * window. Both turn the shared ready flag off for 300 ms, so taps during an animation are ignored.
 * onClick routes each tile to shareTo, to the clipboard or to a detail screen. shareTo shows a
 * loading indicator on BaseActivity hosts, and shareListener's callbacks post to handler, which
 * hides it again.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail;

import app.config2.ApiConstants;
import app.dialog.DimDialog;
import app.model.ItemRecord;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

public class SharePopup5 extends PopupWindow implements View.OnClickListener{

	protected DimDialog helper;
	protected Activity activity;
	protected RelativeLayout rootLayout;
	protected RelativeLayout wechatLayout;
	protected RelativeLayout copyLinkLayout;
	protected RelativeLayout smsLayout;
	protected RelativeLayout wechatCircleLayout;
	protected RelativeLayout huabaoLayout;
	protected ShadowLayout shadowLayout;
	protected LinearLayout contentLayout;
	protected View contentView;
	protected TextView cancelView;
	
	/**
	 * rid and uid are filled only by setIds and are forwarded as extras to the detail screen, so
	 * both stay null until setIds runs.
	 */
	protected String rid;
	
	protected String uid;

	protected String shopId;

	/**
	 * The constructor overwrites these four defaults with its arguments, so a null argument
	 * replaces the empty string; imageUrl must not be null when shareTo runs, since shareTo calls
	 * equals on it.
	 */
	protected String title = "";
	
	protected String description = "";
	
	protected String shareUrl = "";

	protected String imageUrl = "";
	
	/**
	 * False for 300 ms after a show or dismiss begins; toggle and dismiss both do nothing while it
	 * is false, so repeated taps cannot restart an animation halfway.
	 */
	protected boolean ready;

	protected ItemRecord callback;
	
	/**
	 * Share results are posted here, and this handler hides the loading indicator that shareTo
	 * showed. Only BaseActivity hosts have that indicator.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).dismissLoading();
			}
		}
	};
	
	/**
	 * Maps each SDK outcome to a toast and then posts to handler so the loading indicator from
	 * shareTo is hidden; cancel posts without a toast.
	 */
	protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // SMS and email only hand the text to another app, so no success toast is shown for
            // them.
            if(share_media!=SHARE_MEDIA.SMS&&share_media!=SHARE_MEDIA.EMAIL)
                // 分享已完成
                ToastUtil.showToast(activity, "分享成功啦");
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        	// 分享失败
        	ToastUtil.showToast(activity, "分享失败啦");
			handler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        	handler.sendEmptyMessage(0);
        }
    };
	
	/**
	 * Inflates the layout and wires each tile's click to onClick; it does not show the window,
	 * which is left to toggle.
	 */
	public SharePopup5(Activity activity, String title, String description, String shareUrl, String imageUrl, String shopId) {

		super(activity);

		this.activity = activity;

		ready = true;

		this.title = title;

		this.description = description;

		this.shareUrl = shareUrl;

		this.imageUrl = imageUrl;
		this.shopId = shopId;
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_custom_share_shop_pingjia_new, null);

		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Window animation is off, so the view animations in toggle and dismiss are the only
		// transitions.
		setAnimationStyle(0);
		update();
		// PopupWindow needs a background drawable for outside touches to close it on older
		// platform versions; a fully transparent one leaves the layout's own look untouched.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		shadowLayout = (ShadowLayout) contentView.findViewById(R.id.shadow_view);
		shadowLayout.setShadowRadius(DisplayUtils.dpToPx(activity, 15.0f));
		// The panel gets this listener too, but its id falls to the default branch of onClick, so
		// clicks on it do nothing.
		shadowLayout.setOnClickListener(this);
		
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);		
		rootLayout.setOnClickListener(this);
		
		cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		
		wechatLayout = (RelativeLayout) contentView.findViewById(R.id.rl_wechat);
		wechatLayout.setOnClickListener(this);
		
		copyLinkLayout = (RelativeLayout) contentView.findViewById(R.id.rl_copy_link);
		copyLinkLayout.setOnClickListener(this);
		
		smsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_sms);
		smsLayout.setOnClickListener(this);

		wechatCircleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_wechat_circle);
		wechatCircleLayout.setOnClickListener(this);
		
		huabaoLayout = (RelativeLayout) contentView.findViewById(R.id.rl_huabao);
		huabaoLayout.setOnClickListener(this);
		
		contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);		
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	

	/**
	 * 播放退出动画，动画结束后关闭弹窗
	 */
	@Override
	public void dismiss() {		
		// While ready is false, the 300 ms after a show or an earlier dismiss began, the call is
		// ignored entirely.
		if (ready) {
			ready = false;
			Animation animation = null;
			// The window is not closed here: super.dismiss runs from onAnimationEnd, so the exit
			// slide finishes before the popup disappears.
			if (null != shadowLayout) {
				animation = AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
				// setFillAfter keeps the panel at its end position until the window is removed, so
				// it does not snap back to the open position first.
				animation.setFillAfter(true);
				shadowLayout.startAnimation(animation);
				
				Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
				rootLayout.startAnimation(alphaAnimation);
			}
			if (animation != null) {
				try {
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (null!=shadowLayout) {
								shadowLayout.clearAnimation();
								SharePopup5.super.dismiss();
							}
						}
					});
				} catch (Exception e) {
					SharePopup5.super.dismiss();
				}
			}
			// Re-enables toggle and dismiss after a fixed 300 ms, independent of when the exit
			// animation actually ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ready = true;
				}
			}, 300);
		}
	}

	/**
	 * Returns early with a toast and closes the sheet when the target app is not installed; both
	 * WeChat targets check for the WeChat app.
	 */
	public final void shareTo(SHARE_MEDIA shareMedia) {
		if (!isLoggedIn()) {
			showLoginRequired();
			return;
		}
		if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
			if (!UMShareAPI.get(
					activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
				ToastUtil.showToast(activity, "请安装微信客户端");
				dismiss();
				return;
			}
		} else if (shareMedia == SHARE_MEDIA.QQ) {
			if (!UMShareAPI.get(
					activity).isInstall(activity, SHARE_MEDIA.QQ)) {
				ToastUtil.showToast(activity, "请安装QQ客户端");
				dismiss();
				return;
			}
		}
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading2("分享中...");
        }
        // An empty imageUrl falls back to the app icon path, so every share carries a thumbnail.
        UMImage umImage;
        if (!imageUrl.equals("")) {
            umImage = new UMImage(activity, imageUrl);
        } else {
            umImage = new UMImage(activity, ApiConstants.appIconPath);
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(umImage);
        ShareAction shareAction = new ShareAction(activity);
        if (shareMedia == SHARE_MEDIA.SMS) {
            // The image is attached only up to Android 10 (API 29); later versions send text only.
            // For title "Sale" and shareUrl "u" the text is "Sale u".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                shareAction.withMedia(umImage);
            }
            shareAction
                    .setPlatform(shareMedia)
                    .setCallback(shareListener)
                    .withText(title + " " + shareUrl)
                    .share();
        } else if (shareMedia == SHARE_MEDIA.EMAIL) {
            // The email body uses HTML line breaks to put the URL two lines above the description.
            shareAction
                    .setPlatform(shareMedia)
                    .setCallback(shareListener)
                    .withText("网址：" + shareUrl + "<br /><br />" + description)
                    .withMedia(umImage)
                    .share();
        } else {
            // Other platforms get a web card whose title, description and thumbnail come from the
            // fields; umImage is also added as media before the web object.
            shareAction.withMedia(umImage);
            web.setTitle(title);
            web.setDescription(description);
            shareAction
                    .setPlatform(shareMedia)
                    .setCallback(shareListener)
                    .withMedia(web)
                    .share();
        }
        // The sheet closes at once; the outcome arrives later through shareListener.
        dismiss();
	}

	/**
	 * 设置数据，包括rid和用户id
	 * 
	 * @param adId
	 * @param clntId
	 */
	public void setIds(String adId, String clntId) {
		rid = adId;
		uid = clntId;
	}

	/**
	 * Shows the sheet at the top of the activity's decor view, or dismisses it if it is already
	 * showing.
	 */
	public void toggle(View root) {
		if (isShowing()) {
			dismiss();
		} else {
			// Opening is also gated by ready, so a toggle within 300 ms of a dismiss does nothing.
			if (ready) {
				ready = false;
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);
				shadowLayout.startAnimation(animation);
				Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
				rootLayout.startAnimation(alphaAnimation);
				
				showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ready = true;
					}
				}, 300);				
			}
		}
	}	

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_huabao:
			if (!isLoggedIn()) {
				showLoginRequired();
				return;
			}
			// rid and uid come from setIds and shopId from the constructor; a login is required
			// first, as in shareTo.
			Intent i = new Intent(activity, ShopPingjiaDetail.class);
			i.putExtra("sid", shopId);
			i.putExtra("rid", rid);
			i.putExtra("uid", uid);
			i.putExtra("shareUrl", shareUrl);
			activity.startActivity(i);
			dismiss();
			break;

		case R.id.rl_wechat:
			shareTo(SHARE_MEDIA.WEIXIN);
			break;

		case R.id.rl_wechat_circle:
			shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;

		case R.id.rl3:
			shareTo(SHARE_MEDIA.EMAIL);
			break;
		
		case R.id.rl_sms:
			shareTo(SHARE_MEDIA.SMS);
			break;
			
		case R.id.rl_qq:
			shareTo(SHARE_MEDIA.QQ);
			break;

		case R.id.rl_copy_link:
			// toggle closes the sheet here, since it is showing, and then the URL is copied to the
			// clipboard as plain text.
			toggle(rootLayout);
			ClipboardManager cmb1 = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb1.setText(shareUrl);
			ToastUtil.showToast(activity, "复制成功，可以发给你的好友了");
			break;
			
		// Tapping the backdrop or Cancel closes the sheet with the exit animation.
		case R.id.rl_root:
		case R.id.tv_cancel:
			toggle(rootLayout);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Counts as logged in whenever NetworkUtils.checkNetwork returns a non-empty string.
	 */
	public boolean isLoggedIn(){
		return !NetworkUtils.checkNetwork(activity).equals("");
	}

	public void setCallback(ItemRecord callback) {
		this.callback = callback;
	}

	public void showLoginRequired() {
		ToastUtil.showNotLoggedIn(activity);
	}
}
