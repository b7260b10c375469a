/*
 * Lists phone numbers parsed from a comma-separated string and, on a tap, opens the dialer or an
 * SMS composer for the chosen number, depending on type. The constructor splits and trims the
 * numbers and sets the title and cancel text by type. For the dial type with exactly one number,
 * it also shows an OK button that dials that number directly. Each row shows a number with the
 * icon that matches the type, and toggle shows the popup centered or dismisses it.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import util.AppUtils;
import com.selmevia.www.R;

/**
 * 拨打电话或发送短信的号码选择器
 *
 */
public class TelNumPopup extends PopupWindow implements OnClickListener {
	
	public Context context;	
	public String numbersText;
	public String[] numbers;
	
	/**
	 * Compared against DIAL_TYPE and SMS_TYPE. Any other value leaves the title and cancel text
	 * empty, and a row tap then only dismisses.
	 */
	public String type = DIAL_TYPE;
	
	public static final String DIAL_TYPE = "dial";
	public static final String SMS_TYPE = "sms";
	
	/**
	 * type must not be null, because equals is called on it. smsBody is captured by the row
	 * listener and sent only for the SMS type.
	 */
	public TelNumPopup(Context context, String numbers, String type, final String smsBody) {
		super(context);
		
		this.context = context;
		
		this.numbersText = numbers;
		
		// Blank input gives an empty array and a list with no rows. For example, "010-1234, 139"
		// splits into "010-1234" and " 139", and the loop below trims the second.
		if(AppUtils.isNotBlank(numbersText)){
			this.numbers = numbersText.split(",");
		}else{
			this.numbers = new String[0];
		}
		
		for (int i = 0, len = this.numbers.length; i < len; i++) {
			// Removes the spaces around commas so the numbers shown and dialed carry no padding.
			this.numbers[i] = this.numbers[i].trim();
		}
		
		this.type = type;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popupwindow_choose_tel_num, null);
		
		this.setContentView(view);
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);	
		
		//实例化一个ColorDrawable颜色为透明  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		
		//设置title、button
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		TextView okView = (TextView) view.findViewById(R.id.tv_ok);
		TextView spaceView = (TextView) view.findViewById(R.id.tv_space);
		
		String title = "";
		String button = "";
		
		if(type.equals(DIAL_TYPE)){
			// The direct OK button appears only with exactly one number; with zero or several, the
			// user must pick a row.
			if(this.numbers.length != 1){
				okView.setVisibility(View.GONE);
				spaceView.setVisibility(View.GONE);
			}else{
				okView.setVisibility(View.VISIBLE);
				spaceView.setVisibility(View.VISIBLE);
				okView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						
						// Hyphens are stripped before the tel: URI is built; for example,
						// "010-1234-5678" becomes "tel:01012345678". ACTION_DIAL opens the dialer
						// without placing the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelNumPopup.this.numbers[0].replaceAll("-", "")));
						
						context.startActivity(intent);
					}
				});
			}
			title = "请选择要拨打的号码";
			button = "取消";
		}else if(type.equals(SMS_TYPE)){
			okView.setVisibility(View.GONE);
			spaceView.setVisibility(View.GONE);
			
			title = "请选择要发送的号码";
			button = "取消发送";
		}
		
		titleView.setText(title);
		
		TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
		cancelView.setText(button);
		cancelView.setOnClickListener(this);
		
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(0));
		
		NumberAdapter adapter = new NumberAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The popup closes first and then the chosen app is launched.
				dismiss();
				
				if(type.equals(DIAL_TYPE)){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelNumPopup.this.numbers[position].replaceAll("-", "")));
					context.startActivity(intent);
				}else if(type.equals(SMS_TYPE)){
					// An smsto: URI with ACTION_SENDTO opens a message to that number, and the
					// sms_body extra prefills the text.
					Uri uri = Uri.parse("smsto:" + TelNumPopup.this.numbers[position].replaceAll("-", ""));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", smsBody);
					context.startActivity(intent);
				}
			}
		});
	}
	
	public void toggle(View anchor){
		if(this.isShowing()){
			this.dismiss();
		}else{
			this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
	
	public class NumberAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The constructor always assigns numbers, so the count is the array length, which is
			// zero for blank input.
			if(numbers != null){
				return numbers.length;
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(numbers != null){
				return numbers[position];
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = View.inflate(context, R.layout.tel_num_item, null);
			}
			
			TextView typeTextView = (TextView) convertView.findViewById(R.id.tv_num);
			typeTextView.setText(numbers[position]);
			
			ImageView iconDialImg = (ImageView) convertView.findViewById(R.id.img_icon_dial);
			ImageView iconSmsImg = (ImageView) convertView.findViewById(R.id.img_icon_sms);
			
			// Visibility is set on every bind so a recycled row shows the icon for this popup's
			// type.
			if(type.equals(DIAL_TYPE)){
				iconDialImg.setVisibility(View.VISIBLE);
				iconSmsImg.setVisibility(View.GONE);
			}else if(type.equals(SMS_TYPE)){
				iconDialImg.setVisibility(View.GONE);
				iconSmsImg.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
}
