/*
 * Full-screen popup that animates a shadowed grid of post types in and out, with a contact row
 * that opens a dial popup. Two flags coordinate it with PostItemClickListener and
 * PostResultHandler: posting is set while an auto-login runs, and animated is cleared by them so
 * that the next toggle closes the window at once instead of animating. idle guards against
 * overlapping transitions: toggle and an animated dismiss clear it, and a task delayed by 300 ms
 * sets it back, so calls arriving within that window are ignored. The grid is filled by
 * HomeTabAdapter with the "post_person" set, and its taps go to PostItemClickListener.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.henley.shadowlayout.ShadowLayout;
import com.selmevia.www.R;
import com.view.MyGridView;

import app.adapter.HomeTabAdapter;
import app.dialog.DimDialog;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

public class PostPersonPopup extends PopupWindow implements View.OnClickListener{
	
	public View contentView;
	public Activity activity;
	public ShadowLayout shadowView;
	public RelativeLayout rootLayout;
	public ImageView closeImage;
    public DimDialog dimDialog;
    public PrefsStore sessionHelper;
    /**
     * Cleared by the listener and the result handler to skip the exit animation; set back to true
     * on every animated show.
     */
    public boolean animated=true;
    
    public RelativeLayout contactLayout;
    public TextView telText;

	public PostPersonPopup(Activity context) {
		super(context);
		this.activity = context;
		sessionHelper=new PrefsStore(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popwindow_choose_post_person,null);
		this.posting = false;
		@SuppressWarnings("deprecation")
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽,高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(0);
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		shadowView=(ShadowLayout) contentView.findViewById(R.id.shadow_view);
		// The shadow radius is given in dp and converted to pixels for the current display.
		shadowView.setShadowRadius(DisplayUtils.dpToPx(context, 15f));
		// onClick has no case for this id, so the listener only makes the sheet clickable, and a
		// tap on it does not close the popup.
		shadowView.setOnClickListener(this);
		
		rootLayout=(RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		
		closeImage=(ImageView) contentView.findViewById(R.id.img_close);
		closeImage.setOnClickListener(this);
		
		MyGridView gridView=(MyGridView) contentView.findViewById(R.id.gridview_post);
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setAdapter(new HomeTabAdapter(context,"post_person"));
		gridView.setOnItemClickListener(new PostItemClickListener(this, context));
		
		final String contactInfo = AppUtils.getContactInfo(context, "tel");
		telText=(TextView) contentView.findViewById(R.id.tv_tel);
		telText.setText(contactInfo);
		contactLayout=(RelativeLayout) contentView.findViewById(R.id.rl_contact);
		contactLayout.setOnClickListener(new View.OnClickListener() {  
			@Override  
		    public void onClick(View v) {  
				if(AppUtils.isNotBlank(contactInfo)){
					// Dashes are stripped before the number goes to TelNumPopup; a blank contact
					// value makes the row do nothing.
					TelNumPopup telNumPopup=new TelNumPopup(activity, contactInfo.replaceAll("-", ""), "dial", "");  
					telNumPopup.toggle(activity.getWindow().getDecorView());
				}
		    }  
		});
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	}

	@Override
	public void dismiss() {
		// When idle is false, because a show or hide started less than 300 ms ago, the call
		// returns without closing.
		if(idle) {
			if(animated) {
				idle=false;
				Animation anim  =null;
				if(shadowView!=null){
					anim  = AnimationUtils.loadAnimation(activity, R.anim.out_from_top_home_post);
					anim.setFillAfter(true);
					shadowView.startAnimation(anim);
					
					Animation fadeAnim  = AnimationUtils.loadAnimation(activity, R.anim.alpha_hide_share);
					rootLayout.startAnimation(fadeAnim);
				}

				// The window is removed in onAnimationEnd, so it stays on screen until the exit
				// animation finishes.
				try {
					if(anim != null) {
						anim.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}
							public void onAnimationRepeat(Animation animation) {
							}
							public void onAnimationEnd(Animation animation) {
								if(shadowView!=null) {
									shadowView.clearAnimation();
									// PostPersonPopup.super reaches PopupWindow.dismiss, bypassing
									// this override and its idle check.
									PostPersonPopup.super.dismiss();
								}
							}
						});
					}
				} catch(Exception ex) {
					PostPersonPopup.super.dismiss();
				}
				
				// Example: a toggle at t=0 clears idle, calls up to t=300 ms are dropped, and
				// after that idle is true again.
				new Handler().postDelayed(new Runnable() {
	                public void run() {
	                    idle = true;
	                }
	            }, 300);
				
			} else {
				super.dismiss();
			}
		}
	}
	
	// posting: 自动登录请求进行中; idle: 没有进行中的显示/隐藏动画
	public boolean posting,idle=true;
	
	public void toggle() {		
		if(!this.isShowing()) {
			if(idle) {
				// Each show turns the animated exit back on, undoing an earlier animated=false.
				animated=true;
				idle=false;
				Animation anim  = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom_home_post);			
				shadowView.startAnimation(anim);
				
				anim  = AnimationUtils.loadAnimation(activity, R.anim.alpha_show_share);
				rootLayout.startAnimation(anim);
				this.showAtLocation(activity.getWindow().getDecorView(),
						Gravity.TOP, 0, 0);
				new Handler().postDelayed(new Runnable() {
	                public void run() {
	                    idle = true;
	                }
	            }, 300);
			}
			
		} else {
			dismiss();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_close:
			toggle();
			break;
		case R.id.rl_root:
			toggle();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Any non-empty string from NetworkUtils.checkNetwork counts as logged in.
	 */
	public boolean isLoggedIn() {
		String loginstatus = NetworkUtils.checkNetwork(activity);
		return !loginstatus.equals("");
	}
	
	public void promptLogin() {
		ToastUtil.showLoginPrompt(activity);
	}
	
}
