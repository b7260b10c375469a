/*
 * Binds a list of ContactItem search results to rows that show the note as the title, the category
 * and the footer. In the title, every case-insensitive occurrence of the shared
 * FilterState.regionName value is coloured orange. getView reuses a recycled row when one is
 * passed in. highlightKeyword builds an HTML string, and Html.fromHtml turns it into styled text
 * for the TextView.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import app.common.FilterState;
import app.model.ContactItem;

import java.util.ArrayList;

public class ForumSearchAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<ContactItem> results = new ArrayList<ContactItem>();
	public ForumSearchAdapter(Context context, ArrayList<ContactItem> results){
		this.context = context;
		this.results = results;
	}
	/*关键字高亮显示*/
	public void highlightKeyword(String searchContent,String keyword,TextView tv){
		// The HTML is built by walking the matches from left to right. For example, "Cafe cafe"
		// with keyword "caf" gives an orange "Caf", a plain "e ", an orange "caf" and a plain "e".
		// The original letter case is kept because only the search uses lowercased copies.
		String temp = "";
		// When the content is empty, the TextView is left unchanged.
		if(!searchContent.equals("")&&!searchContent.equals(null)){
			int preLength = 0;				//相当于一个curOffset
			int findPos;					
			// An empty keyword gives -1, so the loop is skipped and the whole text is set without
			// colour.
			findPos = keyword.length() == 0 ? -1 : searchContent.toLowerCase().indexOf(keyword.toLowerCase(), 0);
			while(findPos != -1){			//如果查到了就append findPos前面没有高亮的文字,然后append高亮显示的字段
				temp = temp + searchContent.substring(preLength,findPos);
				temp = temp + "<font color=\"#ff7f00\">" + searchContent.substring(findPos,findPos+keyword.length()) + "</font>";	//加入标签
				preLength = findPos+keyword.length();
				// The search resumes just past the previous match, so matches never overlap: "aaa"
				// with keyword "aa" highlights only the first two characters.
				findPos = searchContent.toLowerCase().indexOf(keyword.toLowerCase(), findPos+keyword.length());		//用findPos来标记下一次append的开始位置
			}
			if(preLength<searchContent.length())
				temp = temp + searchContent.substring(preLength,searchContent.length());
			// Html.fromHtml also interprets any markup already present in the content, not just
			// the added font tags.
			Spanned resultSearchContent = Html.fromHtml(temp);
			tv.setText(resultSearchContent);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.forum_search_list_item, null);
		}
		ContactItem contactItem = results.get(position);
		String title = contactItem.getNote();
		//高亮显示处理
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// FilterState.regionName is a static shared value, so every row highlights the same
		// keyword, and a change appears only as rows are bound again.
		highlightKeyword(title, FilterState.regionName, tv_title);
		//类型
		TextView tv_type = (TextView)convertView.findViewById(R.id.tv_type);
		tv_type.setText(contactItem.getCategory());
		//时间
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		tv_time.setText(contactItem.getFooter());
		return convertView;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
