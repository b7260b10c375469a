/*
 * Binds StatusItem rounds into rows that show a label, a price in coin points, a status line and a
 * check image, all chosen from string flags. Rows where both getOpenFlag and getCloseFlag are "0"
 * get the bright style. Every other row gets the muted style, with its status picked from
 * getMaxValue, the open flag and the close flag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.StatusItem;

import java.util.ArrayList;

public class JinliActivityAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<StatusItem> items;
	
	/**
	 * Indexed by row position to name the round, so the list may hold at most five items.
	 */
	public String[] roundNumerals = {"一", "二", "三", "四", "五"};
	
	public JinliActivityAdapter(Context context, ArrayList<StatusItem> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.dialog_jinli_huodong_item, null);
		}
		TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		TextView tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
		TextView tv_shadow_jifen = (TextView) convertView.findViewById(R.id.tv_shadow_jifen);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		ImageView img_choose = (ImageView) convertView.findViewById(R.id.img_choose);
		
		StatusItem si = items.get(position);
		tv_desc.setText(si.getLabel());
		tv_jifen.setText("支付"+si.getAmount()+"金币积分");
		
		String openFlag = si.getOpenFlag();
		String drawFlag = si.getMaxValue();
		String closeFlag = si.getCloseFlag();
		
		// Each flag calls equals on itself, so none of the flags may be null.
		if(openFlag.equals("0") && closeFlag.equals("0")) {
			tv_desc.setTextColor(0xfffff2d9);
			
			tv_shadow_jifen.setVisibility(View.GONE);
			
			tv_status.setTextColor(0xffffe2a7);
			tv_status.setText("未参与第" + roundNumerals[position] + "轮活动");
			
			// In the bright style, getMinValue "0" selects the unchecked image and any other value
			// selects the checked one.
			if(si.getMinValue().equals("0")){
				img_choose.setBackgroundResource(R.drawable.jinli_dialog_choose_no);
			}else{
				img_choose.setBackgroundResource(R.drawable.jinli_dialog_choose_yes);
			}
		}else{
			tv_desc.setTextColor(0xffe6a796);
			
			tv_shadow_jifen.setVisibility(View.VISIBLE);
			
			tv_status.setTextColor(0xffe2f75a);
			
			String temp;
			// Example: position 1 with open flag "1", close flag "0" and max value "0" fails both
			// inner tests and reports that round two was joined.
			if(drawFlag.equals("1")){
				
				if(openFlag.equals("0")){
					temp = "未参与第" + roundNumerals[position] + "轮活动,等待开奖中";
				}else{
					temp = "已参与第" + roundNumerals[position] + "轮活动,等待开奖中";
				}
			}else{
				// When max value is not "1", a close flag of "1" with an open flag of "0" reports
				// the round as ended. The pair open "0" and close "0" never reaches this point
				// because the outer test already caught it.
				if(closeFlag.equals("1") && openFlag.equals("0")){
					temp = "第" + roundNumerals[position] + "轮活动已结束";
				}else{
					temp = "已参与第" + roundNumerals[position] + "轮活动";
				}
			}
			tv_status.setText(temp);
			
			// The muted style always uses the same image, whatever getMinValue holds.
			img_choose.setBackgroundResource(R.drawable.bg_jinli_choose_yijieshu);
			
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
