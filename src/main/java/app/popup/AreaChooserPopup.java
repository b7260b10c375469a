/*
 * Shows a full-screen list of strings and hands the tapped row's position to the screen that the
 * type string names. The constructor inflates the layout, sizes the window to fill its parent,
 * binds the list to the inner AreaAdapter, which reads the items array, and registers the row
 * listener. toggle then shows or hides the window. A row tap dismisses the popup first. It then
 * calls the target screen's static instance only when that instance is non-null, so a tap made
 * while the target screen is gone just closes the popup. The anchor view is passed unchanged to
 * the two targets that take it.
 */
package app.popup;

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
public class AreaChooserPopup extends PopupWindow implements OnClickListener {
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
	 * items may be null, which gives an empty list. type must be non-null, because equals is
	 * called on it here, on every row tap and on backdrop clicks.
	 */
	public AreaChooserPopup(Context context, String[] items, String type,
			View anchor) {
		super(context);
		this.context = context;
		this.items = items;
		this.type = type;
		this.anchor = anchor;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popupwindow_choose_area,
				null);

		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// Focusable and outside-touchable, together with a non-null transparent background, let
		// the back key and touches outside the content dismiss the window.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
		this.rootLayout.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);

		// Only the business-hours type replaces the title; every other type keeps the text from
		// the layout.
		if (this.type.equals(AreaChooserPopup.typePostShopTimeHour)) {
			titleView.setText("请选择营业时段");
		}

		ListView listview = (ListView) contentView.findViewById(R.id.listview);
		// A zero-colour selector removes the pressed highlight from rows.
		listview.setSelector(new ColorDrawable(0));
		AreaAdapter adapter = new AreaAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();

				// position is the row's index into items, so tapping the third row passes 2. A
				// type that matches no branch only dismisses.
				if (AreaChooserPopup.this.type.equals(typePostPerson)) {
					if (PostPerInfosActivity.instance != null) {
						PostPerInfosActivity.instance.selectCategory(position);
					}
				} else if (AreaChooserPopup.this.type
						.equals(AreaChooserPopup.typePostYellowPage)) {
					if (YpAddAddressAct.instance != null) {
						YpAddAddressAct.instance.setAreaForRow(position,
								AreaChooserPopup.this.anchor);
					}
				} else if (AreaChooserPopup.this.type
						.equals(AreaChooserPopup.typeEditMyInfo)) {
					if (EditMyInfo.instance != null) {
						EditMyInfo.instance.onAreaSelected(position);
					}
				} else if (AreaChooserPopup.this.type
						.equals(AreaChooserPopup.typePostShop)) {
					if (PostShopActivity.instance != null) {
						PostShopActivity.instance.setShopType(position);
					} else if (PostShopActivity.instance != null) {
						PostShopActivity.instance.setShopType(position);
					}
				} else if (AreaChooserPopup.this.type
						.equals(AreaChooserPopup.typePostShopTimeHour)) {
					if (ShopAddTimeAct.instance != null) {
						ShopAddTimeAct.instance.setAreaForRow(position,
								AreaChooserPopup.this.anchor);
					}
				}
			}
		});
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * rootView only supplies the window token; the popup is centered with no offset.
	 */
	public void toggle(View rootView) {
		if (isShowing()) {
			dismiss();
		} else {
			showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
			// A backdrop tap closes the popup only for the edit-my-info type; every other type
			// ignores it.
			if (this.type.equals(AreaChooserPopup.typeEditMyInfo)) {
				dismiss();
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * The static accessors return the stored fields as they are.
	 */
	public static String getType(AreaChooserPopup popup) {
		return popup.type;
	}

	public static View getAnchor(AreaChooserPopup popup) {
		return popup.anchor;
	}

	public static String[] getItems(AreaChooserPopup popup) {
		return popup.items;
	}

	public static Context getContext(AreaChooserPopup popup) {
		return popup.context;
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null items array counts as zero rows instead of throwing.
			int count = 0;
			if (AreaChooserPopup.this.items != null) {
				count = AreaChooserPopup.this.items.length;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (AreaChooserPopup.this.items != null) {
				// position comes from the list and lies between 0 and getCount() - 1, so no bounds
				// check is made.
				item = AreaChooserPopup.this.items[position];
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
			// Only a missing row view is inflated and recycled views are reused. The text is reset
			// on every call, so a recycled row never keeps its previous string.
			if (convertView == null) {
				itemView = View.inflate(AreaChooserPopup.this.context,
						R.layout.spinner_area_item, null);
			}
			TextView contentView = (TextView) itemView
					.findViewById(R.id.tv_area);
			String area = (String) getItem(position);
			contentView.setText(area);

			return itemView;
		}

	}

}
