/*
 * Lists sign-in records with a time, a points change and a note, reusing row views through a
 * holder stored in each view's tag. Each TextRecord supplies its heading as the time and its
 * footnote as the note. The points come from its text, or from its caption when the text is "0".
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.TextRecord;

import java.util.List;

@SuppressLint("DefaultLocale") public class SignInRecordAdapter extends BaseAdapter {	
	public Context context;
	public List<TextRecord> records;
	@SuppressLint("SimpleDateFormat")
	public boolean showBadge = true;
	public ImageView zhuma;  
	public boolean highlightEnabled = false;

	public SignInRecordAdapter(Context context,List<TextRecord> records) {
		this.records = records;
		this.context = context;
	}
	
	/**
	 * Only stores the flag; getView here does not read it.
	 */
	public void setHighlightEnabled(boolean enable){
		this.highlightEnabled = enable;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return this.records.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// The record is fetched before the view is prepared, so a bad position throws before
		// anything is inflated.
		TextRecord textRecord = this.records.get(position);
		
		SignInRecordHolder signInRecordHolder;
		View view;
		if(convertView == null){
			signInRecordHolder = new SignInRecordHolder();
			view = View.inflate(this.context,R.layout.qiandao_record_item, null);
			signInRecordHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			signInRecordHolder.tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
			signInRecordHolder.tv_mark = (TextView) view.findViewById(R.id.tv_mark);
			view.setTag(signInRecordHolder);
		}else{
			signInRecordHolder = (SignInRecordHolder) convertView.getTag();
			view = convertView;
		}
		
		String time = textRecord.getHeading();
		signInRecordHolder.tv_time.setText(time);
		
		String jifen = textRecord.getText();
		// A text other than "0" is shown as a gain, for example "5" becomes "+5" in the yellow
		// colour. A text of exactly "0" switches to the caption as a deduction, for example "3"
		// becomes "-3" in grey. A null text throws here.
		if(!jifen.equals("0")){//正值
			signInRecordHolder.tv_jifen.setText("+" + jifen);
			signInRecordHolder.tv_jifen.setTextColor(this.context.getResources().getColor(R.color.tabhost_yellow));
		}else{
			String deduct = textRecord.getCaption();
			signInRecordHolder.tv_jifen.setText("-" + deduct); //负值
			signInRecordHolder.tv_jifen.setTextColor(0xff8b8b8b);
		}
		
		signInRecordHolder.tv_mark.setText(textRecord.getFootnote());
		return view;
	}
	
	/**
	 * Holds the three text views found once at inflation, so recycled rows skip findViewById.
	 */
	public class SignInRecordHolder{
		public TextView tv_time;
		public TextView tv_jifen;
		public TextView tv_mark;
	}
}
