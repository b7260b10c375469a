/*
 * Works like the general area chooser but uses shop-specific layouts. The inner panel is resized
 * to two thirds of the screen height, and a separate close view always dismisses. The constructor
 * builds and wires everything. toggle centers the window. A row tap sends its position to the
 * screen named by type, through that screen's static instance, only when the instance is non-null.
 * The inner AreaAdapter serves the items array to the list and treats a null array as empty.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.EditMyInfo;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopAddTimeAct;
import com.selmevia.www.YpAddAddressAct;

/**
 * 选择地区
 */
public class ShopAreaChooserPopup extends PopupWindow implements
		OnClickListener {
	public Context context;
	public LinearLayout rootLayout;
	public TextView titleView;
	public String[] items;
	public String type;
	public View anchor;

	public static final String typeEditMyInfo = "edit_my_info";
	public static final String typePostPerson = "post_person";
	public static final String typePostYellowPage = "post_yellowpage";
	public static final String typePostShop = "post_shop";
	public static final String typePostShopTimeHour = "post_shop_time_hour";

	/**
	 * An Activity is required here because its window manager is used to measure the screen. items
	 * may be null; type must be non-null.
	 */
	public ShopAreaChooserPopup(Activity activity, String[] items, String type,
			View anchor) {
		super(activity);
		this.context = activity;
		this.items = items;
		this.type = type;
		this.anchor = anchor;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popupwindow_choose_area_shop,
				null);

		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		int screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// screenHeight * 2 is integer math, then divided as a float and truncated. A 1920 screen
		// gives 1280, and a 1000 screen gives 2000 / 3f = 666.67, so 666.
		int height = (int) (screenHeight * 2 / 3f);
		LinearLayout parentLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_parent);
		// ll_parent sits inside the inflated tree, so it already has layout params from its
		// parent; the root, inflated with a null parent, would not. Setting the params back
		// applies the new height before the window is first shown.
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) parentLayout
				.getLayoutParams();
		params.height = height;
		parentLayout.setLayoutParams(params);

		this.rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
		this.rootLayout.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);

		if (this.type.equals(ShopAreaChooserPopup.typePostShopTimeHour)) {
			titleView.setText("请选择营业时段");
		}

		ListView listview = (ListView) contentView.findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(0));
		AreaAdapter adapter = new AreaAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();

				// Closes first, then reports the row position to the target screen through its
				// static instance.
				if (ShopAreaChooserPopup.this.type.equals(typePostPerson)) {
					// position is the row's index into items; a type that matches no branch only
					// dismisses.
					if (PostPerInfosActivity.instance != null) {
						PostPerInfosActivity.instance.selectCategory(position);
					}
				} else if (ShopAreaChooserPopup.this.type.equals(ShopAreaChooserPopup.typePostYellowPage)) {
					if (YpAddAddressAct.instance != null) {
						YpAddAddressAct.instance.setAreaForRow(position, ShopAreaChooserPopup.this.anchor);
					}
				} else if (ShopAreaChooserPopup.this.type.equals(ShopAreaChooserPopup.typeEditMyInfo)) {
					if (EditMyInfo.instance != null) {
						EditMyInfo.instance.onAreaSelected(position);
					}
				} else if (ShopAreaChooserPopup.this.type.equals(ShopAreaChooserPopup.typePostShop)) {
					if(PostShopActivity.instance!= null){
						PostShopActivity.instance.setShopType(position);
					} else if(PostShopActivity.instance!= null){
						PostShopActivity.instance.setShopType(position);
					}
				} else if (ShopAreaChooserPopup.this.type.equals(ShopAreaChooserPopup.typePostShopTimeHour)) {
					if (ShopAddTimeAct.instance != null) {
						ShopAddTimeAct.instance.setAreaForRow(position, ShopAreaChooserPopup.this.anchor);
					}
				}
			}
		});
		
		// The close view always dismisses, unlike the backdrop, which closes the popup only for
		// the edit-my-info type.
		LinearLayout closeLayout = (LinearLayout) contentView.findViewById(R.id.ll_close);
		closeLayout.setOnClickListener(this);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void toggle(View rootView) {
		if (isShowing()) {
			dismiss();
		} else {
			// -0 equals 0, so the window is centered with no offset.
			showAtLocation(rootView, Gravity.CENTER, -0, -0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
			// Backdrop taps are ignored for every type except edit-my-info.
			if (this.type.equals(ShopAreaChooserPopup.typeEditMyInfo)) {
				dismiss();
			}
			break;
		case R.id.ll_close:
			dismiss();
			break;
		}
	}

	public static String getType(ShopAreaChooserPopup popup) {
		return popup.type;
	}

	public static View getAnchor(ShopAreaChooserPopup popup) {
		return popup.anchor;
	}

	public static String[] getItems(ShopAreaChooserPopup popup) {
		return popup.items;
	}

	public static Context getContext(ShopAreaChooserPopup popup) {
		return popup.context;
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			// A null items array counts as zero rows.
			if (ShopAreaChooserPopup.this.items != null) {
				count = ShopAreaChooserPopup.this.items.length;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (ShopAreaChooserPopup.this.items != null) {
				item = ShopAreaChooserPopup.this.items[position];
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Only a missing row view is inflated. The text is reset on every call, so a recycled
			// row never shows a stale string.
			if (convertView == null) {
				itemView = View.inflate(ShopAreaChooserPopup.this.context,
						R.layout.spinner_area_item_post_shop, null);
			}
			TextView contentView = (TextView) itemView
					.findViewById(R.id.tv_area);
			String area = (String) getItem(position);
			contentView.setText(area);

			return itemView;
		}

	}

}
