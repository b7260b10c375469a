/*
 * Full-screen popup listing the areas strings so the user can pick one, writing the choice into a
 * SerialRecord given through setCallback. Each item click closes the window, then stores the items
 * entry at the same position as the record's type and marks it ready. The caller's adapter is
 * refreshed only on the first pick or when the type actually changes. AreaAdapter reads the array
 * through getAreas, so a null areas array shows an empty list.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.SerialRecord;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class ShopPicClassPopup extends PopupWindow implements OnClickListener {

	public String[] areas;
	public BaseActivity activity;
	/**
	 * Has to be set with setCallback before the list is tapped, because onItemClick dereferences
	 * it without a check.
	 */
	public SerialRecord callback;

	public ShopPicClassPopup(final BaseActivity activity, String[] areas,
			final String[] items, final BaseAdapter adapter) {
		super(activity);

		this.activity = activity;
		this.areas = areas;

		LayoutInflater lif = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.popupwindow_choose_shop_pic_class,
				null);
		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));

		ListView listView = (ListView) layout.findViewById(R.id.listview);
		listView.setSelector(new ColorDrawable(0));
		// Rows come from areas, while the chosen value is taken from items at the same position,
		// so items needs at least as many entries as areas.
		AreaAdapter adapter2 = new AreaAdapter();
		listView.setAdapter(adapter2);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				boolean isready = callback.isReady();
				String last_type = callback.getType();
				// First pick: the record was not ready yet, so the type is set unconditionally and
				// the ready flag raised.
				if (!isready) {
					callback.setType(items[position]);
					callback.setReady(true);
					adapter.notifyDataSetChanged();
				} else {// 说明已经选择过一次，下面就要看重新选择的是否和之前一样了

					// Later pick: picking the same type again leaves both the record and the
					// caller's adapter untouched.
					if (!last_type.equals(items[position])) {
						callback.setType(items[position]);
						adapter.notifyDataSetChanged();

					}
				}
			}
		});

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void toggle(View v) {
		if (isShowing()) {
			this.dismiss();
		} else {
			this.showAtLocation(v, Gravity.CENTER, 0, 0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}

	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (getAreas() != null) {
				return getAreas().length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (getAreas() != null) {
				return getAreas()[position];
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
				// Row views are inflated once and reused through convertView; only the text is
				// reset for each position.
				convertView = View.inflate(getActivity(),
						R.layout.spinner_area_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_area);
			textView.setText(getAreas()[position]);
			return convertView;
		}
	}

	private String[] getAreas() {
		return areas;
	}

	public void setCallback(SerialRecord callback) {
		this.callback = callback;
	}

	private BaseActivity getActivity() {
		return activity;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
