/*
 * Holds the row it was last bound to (index, row layout and dot image). While the menu is up it
 * gives that row the gray border and dot drawables, and it restores the yellow ones when the menu
 * closes. Callers need to call bindItem before toggle so that the highlight and the position
 * passed to edit or delete refer to the same row. Edit and delete pick the target by type:
 * MyPostList_New gets editItem or confirmDelete, and any other activity is cast to MyPostList and
 * gets editItem or showDeleteDialog. The menu closes after either call.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.MyPostList;
import com.selmevia.www.MyPostList_New;
import com.selmevia.www.R;

import app.dialog.DimDialog;

/**
 * Full-screen edit/delete/cancel menu for one item of MyPostList or MyPostList_New, whose edit and
 * delete it calls.
 */
public class MoreOperatePopup extends PopupWindow implements View.OnClickListener {
	public BaseActivity activity;
	public View contentView;
	public RelativeLayout rootLayout;
	public LinearLayout editLayout;
	public LinearLayout deleteLayout;
	public LinearLayout cancelLayout;
	public DimDialog resultCallback;
	/**
	 * Index of the bound item, passed back to the list screen for edit and delete.
	 */
	public int position = 0;
	public LinearLayout itemLayout;
	public ImageView dotImage;
	
	/**
	 * Any message posted here hides the activity's loading indicator, and the message content is
	 * ignored; it runs on the thread that built the popup.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (activity instanceof BaseActivity)
				activity.dismissLoading();
		}
	};

	public MoreOperatePopup(BaseActivity context) {
		super(context);
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.popupwindow_person_yellowpage_more_operate, null);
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

		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);

		editLayout = (LinearLayout) contentView.findViewById(R.id.ll_edit);
		editLayout.setOnClickListener(this);

		deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete);
		deleteLayout.setOnClickListener(this);

		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Replaces the previous binding without resetting the old row's drawables, so bind a new row
	 * only while the menu is closed.
	 */
	public void bindItem(int position, LinearLayout layout, ImageView dot) {
		this.position = position;
		this.itemLayout = layout;
		this.dotImage = dot;
	}

	public void toggle(View parent) {
		if (!this.isShowing()) {
			// The menu is shown from the decor view at the top whatever parent is passed in; the
			// match-parent size makes it cover the window.
			this.showAtLocation(activity.getWindow().getDecorView(),
					Gravity.TOP, 0, 0);
			if (itemLayout != null)
				itemLayout
						.setBackgroundResource(R.drawable.bg_border_gray);
			if (dotImage != null)
				dotImage
						.setBackgroundResource(R.drawable.person_yellowpage_dian_gray);
		} else {
			dismiss();
		}
	}

	/**
	 * Restores the bound row's yellow drawables before closing; exceptions from those calls are
	 * swallowed so the window is still dismissed.
	 */
	public void dismiss() {
		try {
			if (itemLayout != null)
				itemLayout
						.setBackgroundResource(R.drawable.bg_border_yellow);
			if (dotImage != null)
				dotImage
						.setBackgroundResource(R.drawable.person_yellowpage_dian_yellow);
		} catch (Exception e) {
		}
		super.dismiss();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_root:
			// A tap on the backdrop goes through toggle, which closes the menu because it is
			// showing.
			toggle(rootLayout);
			break;
		case R.id.ll_cancel:
			dismiss();
			break;
		case R.id.ll_edit:
			// Any activity that is not MyPostList_New is cast to MyPostList; another type would
			// throw ClassCastException here.
			if (activity instanceof MyPostList_New) {
				((MyPostList_New) activity).editItem(position);
			} else {
				((MyPostList) activity).editItem(position);
			}
			dismiss();
			break;
		case R.id.ll_delete:
			if (activity instanceof MyPostList_New) {
				((MyPostList_New) activity).confirmDelete(position);
			} else {
				((MyPostList) activity).showDeleteDialog(position);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

}
