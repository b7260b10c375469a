/*
 * A drop-down "more" menu for a review detail page, with a report entry and a block entry. toggle
 * shows it under an anchor at xOffset and at the caller's vertical offset. Any tap dismisses the
 * menu first. Report checks the activity's login state and shows either a success toast or the
 * no-network tip. Block opens a confirm dialog whose positive button asks AppUtils.blockContent to
 * block content under a fixed key and this popup's shopId.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.ConfirmDialog;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

/**
 * 我的评价详情页更多菜单
 */
public class ShopReviewMorePopup extends PopupWindow implements OnClickListener {
	public int screenWidth = 0;
	public int xOffset = 0;
	public PrefsStore reviewStore;

	public View contentView;
	public LinearLayout complaintButton;
	public LinearLayout shieldButton;

	public BaseActivity activity;
	public String shopId;
	public boolean pinned = false;
	public boolean shielded = false;

	public ShopReviewMorePopup(BaseActivity activity, String shopId) {
		super(activity);
		this.activity = activity;
		this.shopId = shopId;
		this.reviewStore = new PrefsStore(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_shop_pingjia_detail_more,
				null);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(0);
		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// getWidth returns the WRAP_CONTENT constant (-2), so a 1080-pixel-wide screen gives
		// xOffset 1082, which places the menu at the right edge.
		xOffset = screenWidth - (getWidth());

		this.complaintButton = (LinearLayout) contentView.findViewById(R.id.ll_tousu_shop);
		this.complaintButton.setOnClickListener(this);
		this.shieldButton = (LinearLayout) contentView
				.findViewById(R.id.ll_pingbi_shop);
		this.shieldButton.setOnClickListener(this);

	}

	/**
	 * yOffset is supplied on each call, while xOffset is fixed at construction.
	 */
	public void toggle(View anchor, int yOffset) {
		if (!isShowing()) {
			showAsDropDown(anchor, xOffset, yOffset);
		} else {
			dismiss();
		}
	}

	/**
	 * When activity.isLoggedIn() is false, the no-network tip is shown and the method returns
	 * before the success toast.
	 */
	public final void reportShop() {
		boolean isLogined = false;
		isLogined = activity.isLoggedIn();
		if (!isLogined) {
			activity.showNoNetworkTip();
			return;
		}
		ToastUtil.showMessage(activity, "举报成功");
	}

	@Override
	public void onClick(View v) {
		// The menu closes before either action runs, so the confirm dialog appears with the menu
		// already gone.
		this.dismiss();

		switch (v.getId()) {
		case R.id.ll_tousu_shop:
			reportShop();
			break;

		case R.id.ll_pingbi_shop:
			// dialog is final so that both anonymous listeners can capture it and dismiss it.
			final ConfirmDialog dialog = new ConfirmDialog(activity);
			dialog.setMessage("是否需要永久屏蔽该内容？");
			dialog.setNegativeButton("取消").setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setPositiveButton("确定").setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The dialog closes before blocking. The shop id read back here is the
							// one passed to the constructor.
							AppUtils.blockContent(ShopReviewMorePopup.this.activity,
									"pingbi_forum_shop_pingjia", getShopId(ShopReviewMorePopup.this));
							
						}
					});
			break;

		}
	}
	
	public static String getShopId(ShopReviewMorePopup popup) {
		return popup.shopId;
	}

	/**
	 * Only stores the flag; this class does not read it anywhere.
	 */
	public void setShielded(boolean shielded) {
		this.shielded = shielded;

	}
	

}
