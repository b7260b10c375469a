/*
 * Two-level category picker for PostShopActivity, shown as a full-screen popup. The first list
 * shows the main categories from FilterOptions2. Position 0 clears the choice and reports it at
 * once; any other position loads that category's code and name groups into the shared fields,
 * resets a flag per subcategory and slides in the second panel. The second list toggles those
 * flags, and the OK text hands type, sub arrays and flags back through updateCategoryText. The
 * fields typeCode through selectedFlags are the state the adapters and click handlers share.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.FilterOptions2;
import app.model.ListRecord;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.R;

public class ShopTypePopup extends PopupWindow implements OnClickListener {

	public Context context;

	public LinearLayout rootLayout;
	public ListView firstTypeList, secondTypeList;
	public LinearLayout backFirstLayout, backSecondLayout;
	public LinearLayout secondTypeLayout;
	public TextView okText;
	public String typeCode;
	public String typeName;
	public String[] subCodes;
	public String[] subNames;
	/**
	 * One "0" or "1" string per subcategory row, indexed by second-list position, which is one
	 * less than the matching index in subCodes and subNames.
	 */
	public String[] selectedFlags;
	public ListRecord listRecord;

	public ShopTypePopup(final Activity activity) {
		super(activity);

		this.context = activity;
		LayoutInflater lif = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.popupwindow_choose_shop_type, null);
		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));

		rootLayout = (LinearLayout) layout.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(this);

		firstTypeList = (ListView) layout.findViewById(R.id.listview);
		firstTypeList.setSelector(new ColorDrawable(0));
		TypeAdapter adapter = new TypeAdapter();
		firstTypeList.setAdapter(adapter);
		// The listener uses secondTypeList and secondTypeLayout, which are assigned further down
		// the constructor; both are set before any click can arrive.
		firstTypeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder row, so it clears every selection field and
				// reports the empty selection to the activity.
				if (position == 0) {
					typeCode = "";
					typeName = "";
					subCodes = null;
					subNames = null;
					selectedFlags = null;
					dismiss();

					if (activity instanceof PostShopActivity) {
						((PostShopActivity) activity).updateCategoryText(typeCode, typeName, subCodes, subNames, selectedFlags);
						dismiss();
					} else if (activity instanceof PostShopActivity) {
						((PostShopActivity) activity).updateCategoryText(typeCode, typeName, subCodes, subNames, selectedFlags);
						dismiss();
					}

				} else {
					typeCode = FilterOptions2.mainCategoryCodes[position];
					typeName = FilterOptions2.mainCategories[position];
					subCodes = FilterOptions2.codeGroups[position];
					subNames = FilterOptions2.nameGroups[position];
					// Entry 0 of each sub group is skipped by SecondTypeAdapter, so there is one
					// flag per remaining entry. For example, a group of 5 codes gives 4 flags, all
					// "0". Rows are drawn from nameGroups, so that group needs the same length as
					// the code group.
					selectedFlags = new String[subCodes.length - 1];
					for (int i = 0; i < selectedFlags.length; i++) {
						selectedFlags[i] = "0";
					}

					// A fresh adapter is made for each main pick; it reads subNames and
					// selectedFlags through getters at draw time, so it always shows the current
					// category.
					final SecondTypeAdapter adapter = new SecondTypeAdapter();
					secondTypeList.setAdapter(adapter);

					secondTypeLayout.setVisibility(View.VISIBLE);
					Animation inanimation = AnimationUtils.loadAnimation(
							activity, R.anim.in_from_right);
					secondTypeLayout.startAnimation(inanimation);

					// Replaced on every main pick; here the inner position indexes selectedFlags
					// directly.
					secondTypeList
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (selectedFlags[position].equals("0")) {
										selectedFlags[position] = "1";
									} else {
										selectedFlags[position] = "0";
									}

									adapter.notifyDataSetChanged();
								}
							});
				}
			}
		});

		// Panel height is two thirds of the display height; for example, 1920 px gives 2 * 1920 /
		// 3.0 = 1280 px.
		int popheight = (int) (2 * activity.getWindowManager()
				.getDefaultDisplay().getHeight() / 3.0f);
		RelativeLayout rl_parent = (RelativeLayout) layout
				.findViewById(R.id.rl_parent);
		// This cast only works while rl_parent sits directly inside a LinearLayout in the inflated
		// layout.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) rl_parent
				.getLayoutParams();
		para.height = popheight;
		rl_parent.setLayoutParams(para);

		secondTypeLayout = (LinearLayout) layout
				.findViewById(R.id.ll_second_type);

		backFirstLayout = (LinearLayout) layout
				.findViewById(R.id.ll_back_first);
		backFirstLayout.setOnClickListener(this);
		backSecondLayout = (LinearLayout) layout
				.findViewById(R.id.ll_back_second);
		backSecondLayout.setOnClickListener(this);

		okText = (TextView) layout.findViewById(R.id.tv_second_ok);
		okText.setOnClickListener(this);
		secondTypeList = (ListView) layout.findViewById(R.id.listview_second);
		secondTypeList.setSelector(new ColorDrawable(0));

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void toggle(View v) {
		if (isShowing()) {
			this.dismiss();
		} else {
			this.showAtLocation(v, Gravity.CENTER, 0, 0);
			// Reopening always starts on the first level, but the fields keep the previous
			// selection until a new main pick replaces them.
			if (secondTypeLayout.getVisibility() == View.VISIBLE) {
				secondTypeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
			dismiss();
			break;
		case R.id.ll_back_first:
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.ll_back_second:
			// The slide-out runs first, and the panel is hidden only in onAnimationEnd, so it
			// stays visible while it animates away.
			Animation animation1 = AnimationUtils.loadAnimation(context,
					R.anim.out_from_right);
			secondTypeLayout.startAnimation(animation1);
			animation1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					secondTypeLayout.setVisibility(View.GONE);
				}
			});
			break;
		// Reports the fields as currently held and closes; for a context that is not
		// PostShopActivity nothing happens and the popup stays open.
		case R.id.tv_second_ok:
			if (context instanceof PostShopActivity) {
				((PostShopActivity) context).updateCategoryText(typeCode, typeName, subCodes, subNames, selectedFlags);
				dismiss();
			} else if (context instanceof PostShopActivity) {
				((PostShopActivity) context).updateCategoryText(typeCode, typeName, subCodes, subNames, selectedFlags);
				dismiss();
			}
			break;
		}
	}

	public class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FilterOptions2.mainCategories.length;
		}

		@Override
		public Object getItem(int position) {
			return FilterOptions2.mainCategories[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.spinner_area_item, null);
			}

			TextView tvType = (TextView) convertView.findViewById(R.id.tv_area);
			// Row 0 gets a fixed placeholder label instead of mainCategories[0], matching the
			// clear-selection branch in the first list's click handler.
			if (position == 0) {
				tvType.setText("请选择类别");
			} else {
				tvType.setText(FilterOptions2.mainCategories[position]);
			}
			return convertView;
		}
	}

	public class SecondTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (getSubNames() != null) {
				// One row fewer than subNames because entry 0 is skipped: row n shows subNames[n +
				// 1] and uses selectedFlags[n].
				return getSubNames().length - 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (getSubNames() != null) {
				return getSubNames()[position + 1];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.shop_second_type_item, null);
			}
			TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
			tvType.setText(getSubNames()[position + 1]);
			ImageView checkImg = (ImageView) convertView
					.findViewById(R.id.img_choose);
			// The checkmark shows only for flag "1"; since row views are reused, both visibilities
			// have to be set every time.
			if (getSelectedFlags()[position].equals("0")) {
				checkImg.setVisibility(View.GONE);
			} else {
				checkImg.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	public String[] getSubNames() {
		return subNames;
	}

	public String[] getSelectedFlags() {
		return selectedFlags;
	}

	private Context getContext() {
		return context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
