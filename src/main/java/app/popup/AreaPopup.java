/*
 * Shows a full-screen, transparent popup listing three fixed identity labels and passes the one
 * the user taps to the EditMyInfo screen. The constructor inflates the layout, fills the list
 * through the inner adapter (which reads the outer areas array) and wires the taps. Tapping a list
 * item dismisses the popup and then forwards its label to EditMyInfo.instance when that is set.
 * Tapping the root layout only dismisses it. toggle shows the popup centred over the given view,
 * or closes it if it is already open.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.EditMyInfo;
import com.selmevia.www.R;

public class AreaPopup extends PopupWindow implements View.OnClickListener{
	
	public Context context;
	public String[] areas;
	
	public AreaPopup(final Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.popupwindow_choose_area, null);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽,高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		LinearLayout rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
		// The root fills the whole window, so a tap on any part of it not taken by a child view
		// closes the popup.
		rootLayout.setOnClickListener(this);
		
		TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
		titleText.setText("请选择身份");
		
		ListView listView = (ListView) contentView.findViewById(R.id.listview);
		// A transparent selector hides the default press highlight on list rows.
		listView.setSelector(new ColorDrawable(0x00000000));
		areas = new String[] { "访客", "移民", "公民"};
		listView.setAdapter(new AreaAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	        	dismiss();
	        	// The popup is closed before the callback runs, and with no live EditMyInfo
	        	// instance the choice is dropped.
	        	if(EditMyInfo.instance!=null) EditMyInfo.instance.onIdentitySelected(areas[position]);
	        }
	    });
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	}

	public void toggle(View parent) {
		if(isShowing()) {
			dismiss();
		} else {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
        case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void dismiss() {
		super.dismiss();
	}
	
	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(areas!=null) {
				return areas.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(areas!=null) {
				return areas[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null) {
				// Rows are recycled: the item layout is inflated only when the list has no old row
				// to reuse, and the text is set again on every call.
				convertView = View.inflate(context, R.layout.spinner_gender_item, null);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.tv_area);
			textView.setText(areas[position]);
			
			return convertView;
			
		}
		
	}
	
	
}
