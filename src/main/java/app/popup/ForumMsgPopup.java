/*
 * A small drop-down menu with a messages entry and a notifications entry, each showing either a
 * plain label or a count of new items. Callers push counts as strings through setCounts or the two
 * single setters. toggle shows the menu under an anchor, shifted by xOffset. Tapping an entry
 * dismisses the menu, then opens the matching list screen or shows the login prompt, depending on
 * isLoggedIn.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.NetworkUtils;
import app.util.ToastUtil;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.MyMsgList;
import com.selmevia.www.MyNotificationList;
import com.selmevia.www.R;

public class ForumMsgPopup extends PopupWindow implements OnClickListener {
	public int screenWidth = 0;
	public int xOffset = 0;

	public View contentView;
	public LinearLayout layout;
	public TextView msgText;
	public TextView notificationText;
	public LinearLayout msgLayout;
	public LinearLayout notificationLayout;
	public String type;

	public BaseActivity activity;

	public static final String typeForumList = "forum_list";
	public static final String typeForumDetail = "forum_detail";
	public static final String typeForumHome = "forum_home";

	public ForumMsgPopup(BaseActivity activity, String type) {
		super(activity);
		this.activity = activity;
		this.type = type;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.popupwindow_forum_msg,
				null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(this.contentView);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// getWidth still returns the WRAP_CONTENT constant set just above, not a measured width.
		this.update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(0);
		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Because getWidth returns WRAP_CONTENT (-2), a 1080-pixel-wide screen gives xOffset 1082,
		// which pushes the drop-down to the right edge.
		xOffset = screenWidth - (getWidth());
		
		this.msgLayout = (LinearLayout) this.contentView
				.findViewById(R.id.ll_msg);
		this.msgLayout.setOnClickListener(this);
		msgText = (TextView) contentView.findViewById(R.id.tv_msg);

		this.notificationLayout = (LinearLayout) this.contentView
				.findViewById(R.id.ll_notification);
		this.notificationLayout.setOnClickListener(this);
		notificationText = (TextView) contentView
				.findViewById(R.id.tv_notification);
	}

	/**
	 * Both arguments must be non-null. Exactly "0" shows the plain label; any other string,
	 * including "00" or empty, is placed before the new-items suffix, so "3" shows as 3 plus the
	 * suffix.
	 */
	public void setCounts(String msg, String notification){
		if(msg.equals("0")){
			msgText.setText("消息");
		}else{
			msgText.setText(msg + "条新消息");
		}
		
		if(notification.equals("0")){
			notificationText.setText("通知");
		}else{
			notificationText.setText(notification + "条新通知");
		}
	}
	
	public void setMsgCount(String msg){
		if(msg.equals("0")){
			msgText.setText("消息");
		}else{
			msgText.setText(msg + "条新消息");
		}
	}
	
	public void setNotificationCount(String notification){
		if(notification.equals("0")){
			notificationText.setText("通知");
		}else{
			notificationText.setText(notification + "条新通知");
		}
	}
	
	/**
	 * Shows the menu below anchor at the offset computed in the constructor, or hides it if it is
	 * already showing.
	 */
	public void toggle(View anchor) {
		if (!isShowing()) {
			 this.showAsDropDown(anchor, xOffset, 0);
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The menu closes before any branch runs, so it is gone even when the login prompt appears
		// instead of a list screen.
		this.dismiss();

		switch (v.getId()) {
		case R.id.ll_msg:
			if (!this.isLoggedIn()) {
				this.goLogin();
				return;
			}
			Intent msgListInten = new Intent();
			msgListInten.setClass(this.activity,
					MyMsgList.class);
			activity.startActivity(msgListInten);
			break;

		case R.id.ll_notification:
			if (!this.isLoggedIn()) {
				this.goLogin();
				return;
			}
			Intent notificationListInten = new Intent();
			notificationListInten.setClass(this.activity,
					MyNotificationList.class);
			activity.startActivity(notificationListInten);
			break;
		}

	}

	/**
	 * The result depends only on whether NetworkUtils.checkNetwork returns a non-empty string.
	 * That call must not return null, since equals is called on its result.
	 */
	public boolean isLoggedIn() {
		boolean loggedIn = false;
		String network = NetworkUtils.checkNetwork(activity);
		if (!network.equals("")) {
			loggedIn = true;
		}

		return loggedIn;
	}

	public void goLogin() {
		ToastUtil.showLoginPrompt(this.activity);
	}

}
