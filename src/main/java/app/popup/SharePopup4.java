/*
 * Presents a full-screen share sheet whose shadowed card slides in and out, and shares a captured
 * screen image through UMShareAPI and ShareAction. toggle and dismiss share the ready flag: each
 * clears it on entry and a Handler restores it 300 ms later, so a second show or hide inside that
 * window is ignored. onClick sends the WEIXIN and WEIXIN_CIRCLE rows to shareTo. The save row
 * dismisses and asks for storage permission, and cancel and the root go to toggle. shareTo checks
 * login and client install, takes a bitmap from a ShopPingjiaDetail host, shows a loading
 * indicator and starts the share. shareListener then reports the outcome and signals
 * loadingHandler to hide the indicator.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DimDialog;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import com.henley.shadowlayout.ShadowLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail;

public class SharePopup4 extends PopupWindow implements View.OnClickListener
{
	public Activity activity;
	public View contentView;
	public ShadowLayout shadowLayout;
	public RelativeLayout rootLayout;
	
	public RelativeLayout wechatLayout;
	public RelativeLayout wechatCircleLayout;
	public RelativeLayout saveLayout;

	
	public LinearLayout contentLayout;
		
	public TextView cancelButton;
	
	 public DimDialog callback;
	 /**
	  * The no-argument Handler constructor binds it to the looper of the thread that builds the
	  * popup. handleMessage ignores the message code, so any message hides the loading indicator
	  * when the host is a BaseActivity.
	  */
	 public Handler loadingHandler=new Handler() {
		public void handleMessage(Message msg) {
			if (activity instanceof BaseActivity)
			{
				((BaseActivity)activity).dismissLoading();
			}
		}	

	};
	
    /**
     * The gate shared by toggle and dismiss stays false for 300 ms after either one runs. During
     * that time further show or hide calls return without effect.
     */
    public boolean ready=true;

	public SharePopup4( Activity activity)
	{
		super(activity);
		this.activity = activity;
		
		ready=true;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_custom_share_shop_huabao_new, null);

		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(-1);
		// 设置弹出窗体的高
		this.setHeight(-1);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.setAnimationStyle(0);
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);

		shadowLayout=(ShadowLayout) contentView.findViewById(R.id.shadow_view);
		// The radius is given as 15 dp and converted to pixels for the device.
		shadowLayout.setShadowRadius(DisplayUtils.dpToPx(activity, 15));
		// shadow_view has no case in onClick, so taps on the card land in default and do nothing.
		shadowLayout.setOnClickListener(this);

		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		
		cancelButton=(TextView) contentView.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		
		wechatLayout=(RelativeLayout) contentView.findViewById(R.id.rl_wechat);
		wechatLayout.setOnClickListener(this);
		
		wechatCircleLayout=(RelativeLayout) contentView.findViewById(R.id.rl_wechat_circle);
		wechatCircleLayout.setOnClickListener(this);
		
		saveLayout=(RelativeLayout) contentView.findViewById(R.id.rl_save);
		saveLayout.setOnClickListener(this);
		
		contentLayout=(LinearLayout) contentView.findViewById(R.id.ll_content);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}
	 @Override
	  public void dismiss() 
	   {
		// Instead of closing at once, this plays the card's out animation and a fade on the root.
		// The real PopupWindow.dismiss runs in onAnimationEnd, so the window stays visible until
		// the card has left.
		if (ready)
		{
			ready=false;
			Animation anim=null;
			if (shadowLayout!=null)
			{
				anim =AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
				// Fill-after holds the card at its end position, so it does not jump back into
				// view between the animation ending and the window closing.
				anim.setFillAfter(true);
				shadowLayout.startAnimation(anim);
				Animation rootAnim =AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
				rootLayout.startAnimation(rootAnim);
			}
			if (anim!=null)
			{
				try
				{
				anim.setAnimationListener(new Animation.AnimationListener()
					{
						
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							if (shadowLayout!=null)
							{
								// Clearing the animation drops the fill-after transform, so the
								// card is back in place before toggle starts its in animation on
								// the next show.
								shadowLayout.clearAnimation();
								SharePopup4.super.dismiss();
							}
							
						}
					});

				}
				catch (Exception e)
				{
					// If attaching the listener throws, the window closes immediately without
					// waiting for the animation.
					SharePopup4.super.dismiss();
				}
			}
			
			// The gate reopens after 300 ms whether or not the animation has finished by then.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					ready=true;
				}
			}, 300);
		}
	  }
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.rl_root:
					// Tapping the root while the popup is showing goes through toggle to the
					// animated dismiss.
					toggle(rootLayout);
					break;
				case R.id.rl_wechat:
					shareTo(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.rl_wechat_circle:
					shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.rl_save:
				{
					// The popup is hidden first. Only a ShopPingjiaDetail host receives the
					// permission request; for any other host the tap only closes the popup.
					dismiss();
					if (activity instanceof ShopPingjiaDetail)
					{
						((ShopPingjiaDetail)activity).requestStoragePermission();//申请权限
					}
				}
					break;
				case R.id.tv_cancel:
					toggle(rootLayout);
					break;
				default:
					break;
			}
		}
		/**
		 * Runs the share for one platform in a fixed order: login check, client install check,
		 * screen capture, then ShareAction. A failed login shows the prompt and leaves the popup
		 * open. A missing client shows a toast and dismisses. A null bitmap shows a toast and
		 * leaves the popup open.
		 */
		public final void shareTo(SHARE_MEDIA share_media)
		{
			if (!isLoggedIn())
			{
				showLoginPrompt();
				return;
			}
			if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE)
			{
				//微信分享  先判断是否安装了微信客户端
				if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN))
				{
					ToastUtil.show(activity, "请安装微信客户端");
					dismiss();
					return;
				}
			}
			else if (share_media == SHARE_MEDIA.QQ)
			{
				//QQ分享  先判断是否安装了QQ客户端
				if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ))
				{
					ToastUtil.show(activity, "请安装QQ客户端");
					dismiss();
					return;
				}
			}
			Bitmap bitmap=null;
			if (activity instanceof ShopPingjiaDetail)
			{
				// Only a ShopPingjiaDetail host can supply the image. For any other host, bitmap
				// stays null and the share stops at the failure toast below.
				bitmap=((ShopPingjiaDetail)activity).captureScreen();
			}
			if (bitmap == null)
			{
				((BaseActivity)activity).showToast("生成图片失败");
				return;
			}
			else if (activity instanceof BaseActivity)
			{
				((BaseActivity)activity).showLoading2("分享中...");
			}
			// The same bitmap serves as both the shared image and its thumbnail.
			UMImage image =new UMImage(activity, bitmap);
			image.setThumb(new UMImage(activity, bitmap));//缩略图
			image.compressStyle = UMImage.CompressStyle.QUALITY;//大小压缩，默认为大小压缩，适合普通很大的图;质量压缩，适合长图的分享
			ShareAction share=new ShareAction(activity);
			share.withMedia(image);
			// The result arrives later through shareListener. The popup is dismissed as soon as
			// the request is issued, not when it completes.
			share.setPlatform(share_media).setCallback(shareListener).share();
			dismiss();


		}
		/**
		 * Each of onResult, onError and onCancel sends message 0 to loadingHandler, so the loading
		 * indicator from shareTo is hidden whatever the outcome. onStart does nothing.
		 */
		public UMShareListener shareListener=new UMShareListener()
		{
			@Override
			public void onStart(SHARE_MEDIA share_media)
			{
			}
			
			@Override
			public void onResult(SHARE_MEDIA share_media)
			{
				// SMS and EMAIL results skip the success toast; every other platform shows it.
				if (share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL)
				{
				}
				else
				{
					ToastUtil.show(activity, "分享成功啦");
				}
				loadingHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable)
			{
				ToastUtil.show(activity, "分享失败啦");
				loadingHandler.sendEmptyMessage(0);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media)
			{
				loadingHandler.sendEmptyMessage(0);
			}
		};
	/**
	 * Shows the popup with the card sliding in and the root fading in, or hands off to the
	 * animated dismiss when it is already showing. The animations are set on the views before
	 * showAtLocation attaches them, so they play as the window first draws.
	 */
	public void toggle(View view) {
		  if (!isShowing()) {
			  // While the gate is closed, a show request is dropped and the caller gets no
			  // feedback.
			  if (ready)
			  {
				  ready=false;
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);
					shadowLayout.startAnimation(anim);
					Animation rootAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
					rootLayout.startAnimation(rootAnim);
					showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							ready=true;
						}
					}, 300);
			  }
			  
	  	  } else {
		    dismiss();
	 	  }
		 }
	/*
	 * 判断是否登录了
	 * */
	public boolean isLoggedIn()
	{
		// Returns true whenever NetworkUtils.checkNetwork returns a non-empty string. shareTo uses
		// this result to choose between sharing and showLoginPrompt.
		String placeId=NetworkUtils.checkNetwork(activity);
		return !placeId.equals("");
	}
	
	public void showLoginPrompt()
	{
		ToastUtil.promptLogin(activity);
	}

}
