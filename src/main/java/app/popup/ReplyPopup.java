/*
 * Shows a full-screen, transparent action popup for one forum reply, with edit, delete and cancel
 * rows. The caller stores the reply id through setReplyId, and toggle shows the popup over the
 * activity's decor view. The edit and delete rows cast the activity to ForumDetail, hand it the
 * stored id, and then close the popup. Tapping the rl_root backdrop closes the popup through
 * toggle. A handler hides the activity's loading indicator whenever it receives any message.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.dialog.DimDialog;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.R;

public class ReplyPopup extends PopupWindow implements OnClickListener {
	
	public BaseActivity activity;	
	public View contentView;
	public RelativeLayout rootLayout;
	public LinearLayout editLayout;
	public LinearLayout deleteLayout;
	public LinearLayout cancelLayout;		
	
	public DimDialog dimDialog;
	
	//收到消息时交由activity处理
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// activity is declared as BaseActivity, so this is false only when activity is null.
			if(activity instanceof BaseActivity){
				activity.hideLoading();
			}
		}
		
	};
	
	/**
	 * The edit and delete taps cast this activity to ForumDetail at click time, so any other
	 * BaseActivity fails with a ClassCastException there.
	 */
	public ReplyPopup(BaseActivity activity) {
		super(activity);
		
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.popwindow_reply, null);
		
		int popupHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int popupWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		
		//设置弹出窗体的宽和高
		this.setContentView(contentView);
		// Filling the parent with a transparent background lets the rl_root backdrop span the
		// window and receive outside taps.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(0);  
		// 刷新状态  
        this.update();  
		
		//实例化一个ColorDrawable颜色为透明  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		
		editLayout = (LinearLayout) contentView.findViewById(R.id.ll_edit);
		editLayout.setOnClickListener(this);
		
		deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete);
		deleteLayout.setOnClickListener(this);
		
		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		
		//解决pop-window挡住软键盘的输入问题
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
	
	/**
	 * The anchor argument is not used; the popup is always placed at the top of the activity's
	 * decor view.
	 */
	public void toggle(View anchor){
		if(!this.isShowing()){
			
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		}else{
			this.dismiss();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_root:
			// Tapping the backdrop while the popup is showing makes toggle dismiss it.
			toggle(rootLayout);
			break;
		case R.id.ll_edit:
			((ForumDetail)activity).clickEditReply(replyId);
			
			this.dismiss();
			break;
		case R.id.ll_delete:
			((ForumDetail)activity).clickDeleteReply(replyId);
			
			this.dismiss();
			break;
		case R.id.ll_cancel:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * Defaults to an empty string, so edit or delete without a prior setReplyId passes "" rather
	 * than null.
	 */
	public String replyId = "";

	/**
	 * The id is read only when edit or delete is tapped, so it must be set before the user taps.
	 */
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
