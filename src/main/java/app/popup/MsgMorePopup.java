/*
 * Drops a small wrap-content menu below an anchor view, with two actions for the message screens:
 * mark all as read and clear all. Each tap dismisses the menu first and then asks the hosting
 * activity to show its confirmation dialog, passing one of the two action codes. Only the two
 * message activity types checked in onClick react; any other BaseActivity gets no dialog.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.MyMsg_New;
import com.selmevia.www.MyMsg_New_Two;
import com.selmevia.www.R;

import app.util.DisplayUtils;

public class MsgMorePopup extends PopupWindow implements OnClickListener {

	/**
	 * Codes passed to showClearDialog. The receiving activity decides what each code means, so
	 * these values must match what it expects.
	 */
	public static final String CLEAR_ACTION = "1";// 清空所有
	public static final String MARK_READ_ACTION = "2";// 标记所有消息为已读

	public BaseActivity activity;// 上下文对象

	public LinearLayout headerLayout;
	public LinearLayout markReadLayout, clearLayout;

	public View rootView;
	public int screenWidth = 0, xOffset = 0;

	public MsgMorePopup(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popupwindow_my_msg_more, null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(rootView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		setAnimationStyle(0);

		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		// Computed once, in the constructor, from the screen width and whatever getWidth returns
		// at that point. toggleAt uses it as the drop-down's horizontal offset.
		xOffset = screenWidth - this.getWidth();

		markReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_yidu);
		markReadLayout.setOnClickListener(this);

		clearLayout = (LinearLayout) rootView.findViewById(R.id.ll_clear);
		clearLayout.setOnClickListener(this);

	}

	public void toggleAt(View view) {
		if (!this.isShowing()) {
			// The vertical offset is -8 dp converted to pixels, which raises the menu so it
			// overlaps the anchor's bottom edge.
			this.showAsDropDown(view, xOffset, DisplayUtils.dpToPx(activity, -8.0F));
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// Dismissed before dispatching, so the menu is already gone when the dialog appears.
		this.dismiss();
		switch (view.getId()) {
			case R.id.ll_clear:
				if (activity instanceof MyMsg_New) {
					((MyMsg_New) activity).showClearDialog(CLEAR_ACTION);
				} else if (activity instanceof MyMsg_New_Two) {
					((MyMsg_New_Two) activity).showClearDialog(CLEAR_ACTION);
				}
				break;
			case R.id.ll_yidu:
				if (activity instanceof MyMsg_New) {
					((MyMsg_New) activity).showClearDialog(MARK_READ_ACTION);
				} else if (activity instanceof MyMsg_New_Two) {
					((MyMsg_New_Two) activity).showClearDialog(MARK_READ_ACTION);
				}
				break;
		}

	}

}
