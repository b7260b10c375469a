/*
 * Shows a fixed grid of six coin tasks. Positions 0 to 4 get the normal background and the 去完成
 * label, and position 5 gets the grey background and 去点评. Tapping the label opens a screen chosen
 * by position, so the order of titles and the position checks in getView must stay aligned.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.ForumHome;
import com.selmevia.www.InfoIndex;
import com.selmevia.www.QianDaoAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopList;

import app.common.FilterState;

// 金币任务
public class TaskGridAdapter extends BaseAdapter {
	public LayoutInflater layoutInflater;
	public Context context;
	/**
	 * Index order matters: getView maps 0 to 2 to InfoIndex, 3 to ForumHome, 4 to QianDaoAct and 5
	 * to ShopList.
	 */
	public String[] titles = {"浏览新闻", "点赞新闻", "分享新闻", "分享帖子", "每日签到", "大温点评"};   
	
	public TaskGridAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.jinbi_jifen_renwu_gridview_item, null);
		}
		LinearLayout bgLayout = (LinearLayout)convertView.findViewById(R.id.ll_bg);
		// The same threshold of 4 decides the background here and the label below, so only the
		// last task looks different.
		if (position <= 4) {
			bgLayout.setBackgroundResource(R.drawable.bg_border_jinbi_jifen_renwu_item);
		} else {
			bgLayout.setBackgroundResource(R.drawable.bg_border_jinbi_jifen_renwu_item_gray);
		}
		
		String title = titles[position];
		((TextView)convertView.findViewById(R.id.tv_title)).setText(title);
		TextView toCompleteView = (TextView)convertView.findViewById(R.id.tv_complete);
		if (position <= 4) {
			toCompleteView.setText("去完成");
		} else {
			toCompleteView.setText("去点评");
		}
		// A new listener is attached on each bind and captures the final position, so a recycled
		// cell opens the screen for its current task.
		toCompleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position <= 2) {
					context.startActivity(new Intent(context, InfoIndex.class));
				} else if (position == 3) {
					context.startActivity(new Intent(context, ForumHome.class));
				} else if (position == 4) {
					context.startActivity(new Intent(context, QianDaoAct.class));
				} else if (position == 5) {
					// FilterState is shared static state, also read elsewhere, for example
					// regionName in ListingAdapter2. It is reset before ShopList starts so no
					// earlier filter carries into that screen.
					FilterState.reset();
					Intent intent = new Intent(context, ShopList.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
