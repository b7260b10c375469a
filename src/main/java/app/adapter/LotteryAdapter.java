/*
 * Renders a list of StatusItem entries as rows whose text color, background and action icon depend
 * on three string flags and on selectedIndex. getView picks among three groups of states. The open
 * state (both flags "0") chooses its icon from selectedIndex and the min flag. The waiting state
 * (max flag "1") splits by openFlag, and the remaining state splits by closeFlag and openFlag.
 * setSelectedIndex only stores the value, so the caller has to refresh the list for rows to
 * change.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;

import app.model.StatusItem;

public class LotteryAdapter extends BaseAdapter {

	public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
	public Context context;
	public String[] labels = new String[] { "一", "二", "三", "四", "五" };
	/**
	 * Compared against each item's getKind(); rows whose kind is greater than this value show
	 * dialog_jinli_btn_qujiesuo.
	 */
	public int selectedIndex = 0;
	
	public LotteryAdapter(Context context, ArrayList<StatusItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are reused but not held in a tag, so the four lookups below run on every bind.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.dialog_jinli_huodong_item_new, null);
		}

		RelativeLayout rlBg = (RelativeLayout) convertView
				.findViewById(R.id.rl_bg);
		TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
		TextView tvJifen = (TextView) convertView.findViewById(R.id.tv_jifen);
		ImageView imgChoose = (ImageView) convertView
				.findViewById(R.id.img_choose);

		StatusItem item = items.get(position);
		tvDesc.setText(item.getLabel());

		// Builds the second line from the item's amount and kind around fixed text; the branches
		// below may replace it.
		tvJifen.setText(item.getAmount() + "金币积分+大温点评写"
				+ item.getKind() + "次点评");

		String openFlag = item.getOpenFlag();
		String maxFlag = item.getMaxValue();
		String closeFlag = item.getCloseFlag();

		// Every flag must be non-null because each one is compared with equals on itself. When
		// both flags are "0", the row gets the red text and the normal background.
		if (openFlag.equals("0") && closeFlag.equals("0")) {
			
			tvDesc.setTextColor(0xFFE2002C);
			rlBg.setBackgroundResource(R.drawable.dialog_jinli_item_bg_normal);
			
			String minFlag = item.getMinValue();

			int requireStep = item.getKind();
			// For example, with selectedIndex 2 an item of kind 3 shows qujiesuo, while an item of
			// kind 2 shows choose_yes or choose_no depending on its min flag.
			if (selectedIndex < requireStep) {
				imgChoose.setBackgroundResource(R.drawable.dialog_jinli_btn_qujiesuo);
			} else {
				if (minFlag.equals("0")) {
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_canyu_choose_no);
				} else {
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_canyu_choose_yes);
				}
			} 
		} else {
			// In this state the fixed waiting text replaces the points line set above.
			if (maxFlag.equals("1")) {
				tvJifen.setText("等待开奖中");
				if (openFlag.equals("0")) {// 未参与
					tvDesc.setTextColor(0xFF2C2929);
					
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_weicanyu);
					rlBg.setBackgroundResource(R.drawable.dialog_jinli_item_bg_normal);
				} else {// 已参与
					tvDesc.setTextColor(0xFFE2002C);
					
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_yicanyu);
					rlBg.setBackgroundResource(R.drawable.dialog_jinli_item_bg_yicanyu);
				}
			} else {
				
				// Reached when maxFlag is not "1". Only closeFlag "1" with openFlag "0" gets the
				// jieshu icon; every other combination is drawn with the yicanyu icon and
				// background.
				if (closeFlag.equals("1") && openFlag.equals("0")) {// 未参与
					tvDesc.setTextColor(0xFF2C2929);
					
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_jieshu);
					rlBg.setBackgroundResource(R.drawable.dialog_jinli_item_bg_normal);
				} else {// 已参与
					tvDesc.setTextColor(0xFFE2002C);
					
					imgChoose
							.setBackgroundResource(R.drawable.dialog_jinli_btn_yicanyu);
					rlBg.setBackgroundResource(R.drawable.dialog_jinli_item_bg_yicanyu);
				}
			}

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

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
