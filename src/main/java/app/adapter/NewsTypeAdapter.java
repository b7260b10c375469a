/*
 * Draws a grid of news type buttons from two parallel arrays, one of titles and one of type codes,
 * and highlights the entry whose code matches selectedType. Code "-1" is drawn as an arrow with a
 * hidden title and clear background, and code "-3" keeps its title on a clear background. Callers
 * change the highlight with setSelectedType and then refresh the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

public class NewsTypeAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	/**
	 * Defaults to code "0", so the entry with that code starts highlighted.
	 */
	public String selectedType= "0";
	public String[] types;
	public String[] titles;
	
	public NewsTypeAdapter(Context con, String[] titles, String[] types){
		context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = titles;
		this.types = types;
	}
	
	@Override
	public int getCount() {
		// Counted from titles, so types must be at least as long as titles or getView throws
		// ArrayIndexOutOfBoundsException.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; the type code comes from types[position].
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		
		String type = types[position];
		String title = titles[position];
		
		// A new row is inflated on every call; the passed view is never reused.
		view = inflater.inflate(R.layout.info_index_all_type_item, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		RelativeLayout rlBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		
		if(selectedType.equals(type)){//选中
			
			// The selected entry gets colour 0xfffd8023 and the yellow background; others get
			// 0xff333333 and the gray one.
			tvTitle.setTextColor(0xfffd8023);
			rlBg.setBackgroundResource(R.drawable.bg_btn_all_news_type_yellow);
		}else{
			tvTitle.setTextColor(0xff333333);
			rlBg.setBackgroundResource(R.drawable.bg_btn_all_news_type_gray_new);
		}
		
		ImageView imgArrow = (ImageView) view.findViewById(R.id.img_shouqi);

		if(type.equals("-1")){//隐藏与显示
			
			// INVISIBLE keeps the title's space in the layout, so the arrow cell matches the size
			// of the other cells.
			imgArrow.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.INVISIBLE);
			rlBg.setBackgroundColor(0x00000000);			
		}else{
			imgArrow.setVisibility(View.GONE);
			tvTitle.setVisibility(View.VISIBLE);
			if(type.equals("-3")){
				// Overrides the background set above by selection state, so a "-3" entry stays
				// clear even when selected.
				rlBg.setBackgroundColor(0x00000000);	
			}
		}
		
		
		
		return view;
	}
	
	public void setSelectedType(String type){
		selectedType = type;
	}


}
