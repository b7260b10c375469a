/*
 * Builds the header rows of a forum list from a NodeGroups object, drawn as either its primary or
 * its secondary node list. The expand state decides which list is shown. setExpandState swaps the
 * items list to match. The "more" control on row 0 flips that state and redraws the list. Tapping
 * any row opens ForumDetail for that row's thread id. The type passed in picks the badge text and
 * colours for all rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.ForumDetail;
import com.selmevia.www.R;

import app.model.NodeGroups;
import app.model.QuintetRecord;
import util.AppUtils;

import java.util.ArrayList;

public class ForumHeaderAdapter extends BaseAdapter {
	//列表模式
	public static final String MODE_HOME = "forum_home";//首页
	public static final String MODE_LIST = "forum_list";//论坛列表
	
	//帖子分类
	public static final String TYPE_NOTICE = "gonggao";//公告
	public static final String TYPE_SERVICE = "fuwu";//服务
	public static final String TYPE_BRANCH = "fenban";//分版
	
	public Context context;
	public ArrayList<QuintetRecord> items;
	public LayoutInflater inflater;
	public NodeGroups forumData;
	/**
	 * Only "0" and "1" are acted on by setExpandState and the toggle. Any other value leaves items
	 * as it was.
	 */
	public String expandState = "0"; //展开状态（0：收起；1：全部）.默认收起
	/**
	 * mode's default is overwritten by the constructor. type must be non-null, because getView
	 * calls equals on it.
	 */
	public String type,mode = "forum_home";
	
	public ForumHeaderAdapter(Context context,String type,NodeGroups forumData,String mode) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		this.type = type;
		this.forumData = forumData;
		this.mode = mode;
		// The initial state comes from forumData.getVersion(). Any value other than "1"
		// starts collapsed.
		setExpandState("1".equals(forumData.getVersion()) ? "1" : "0");
	}

	/**
	 * "0" points items at the primary nodes and "1" at the secondary nodes. The list is referenced
	 * directly, not copied. The caller must call notifyDataSetChanged afterwards; the "more" click
	 * does this itself.
	 */
	public void setExpandState(String currentState){
		this.expandState = currentState;
		if (expandState.equals("0")) {
			items = forumData.getPrimaryNodes();
		}else if (this.expandState.equals("1")) {
			items = forumData.getSecondaryNodes();
		}
	}
	
	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the record. Callers wanting the data must read items
		// directly.
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ForumHeaderHolder holder;
		View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.forum_list_header_item, null);
			holder = new ForumHeaderHolder();
			holder.relativeLayout = ((LinearLayout) view.findViewById(R.id.ll_root));
			holder.typeTextView = ((TextView) view.findViewById(R.id.tv_type));
			holder.titleTextView = ((TextView) view.findViewById(R.id.tv_title));
			holder.moreLayout = ((LinearLayout) view.findViewById(R.id.ll_more));
			holder.moreTextView = ((TextView) view.findViewById(R.id.tv_more));
			holder.arrowImageView = ((ImageView) view.findViewById(R.id.sanjiao));
			view.setTag(holder);
		} else {
			holder = (ForumHeaderHolder) convertView.getTag();
			view = convertView;
		}
		
		QuintetRecord item = items.get(position);
		final String tid = item.getThird();
		
		// The listener is rebuilt on every bind, so a recycled row always opens the thread id of
		// the record it now shows.
		holder.relativeLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(context, ForumDetail.class);
				it.putExtra("tid", tid);
				context.startActivity(it);
			}
		});
		
		// If type matches none of the three constants, the badge is not touched and keeps whatever
		// a recycled view last showed.
		if (type.equals(TYPE_NOTICE)) {//公告
			holder.typeTextView.setText("公告");
			holder.typeTextView.setTextColor(this.context.getResources().getColor(R.color.forum_list_text_color_gonggao));
			holder.typeTextView.setBackgroundResource(R.drawable.forum_list_header_bg_gonggao);
		}else if (type.equals(TYPE_SERVICE)) {//服务
			holder.typeTextView.setText("服务");
			holder.typeTextView.setTextColor(this.context.getResources().getColor(R.color.forum_list_text_color_fuwu));
			holder.typeTextView.setBackgroundResource(R.drawable.forum_list_header_bg_fuwu);
		}else if (type.equals(TYPE_BRANCH)) {//分版
			holder.typeTextView.setText("分版");
			holder.typeTextView.setTextColor(this.context.getResources().getColor(R.color.forum_list_text_color_fenban));
			holder.typeTextView.setBackgroundResource(R.drawable.forum_list_header_bg_fenban);
		}
		
		holder.titleTextView.setText(item.getFourth());
		// The toggle is shown only on the first row, and only when there are secondary nodes to
		// expand into. If the secondary list is empty, the header cannot leave its initial state.
		if (AppUtils.isListNotEmpty(forumData.getSecondaryNodes()) && position == 0) {
			//显示更多
			holder.moreLayout.setVisibility(View.VISIBLE);
			holder.moreLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (expandState.equals("0")) {
						setExpandState("1");
					}else if(expandState.equals("1")){
						setExpandState("0");
					}
					notifyDataSetChanged();
				}
			});
		}else {
			// INVISIBLE rather than GONE keeps the control's space in the row's layout.
			holder.moreLayout.setVisibility(View.INVISIBLE);
		}
		// The label and arrow are set on every row, including rows where the control is hidden.
		// "0" shows "更多" with a down arrow; anything else shows "收起" with an up arrow.
		if (expandState.equals("0")) {
			holder.moreTextView.setText("更多");
			holder.arrowImageView.setBackgroundResource(R.drawable.info_index_sanjiao_down);
		} else {
			holder.moreTextView.setText("收起");
			holder.arrowImageView.setBackgroundResource(R.drawable.info_index_sanjiao_up);
		}
		return view;
	}
	
	public class ForumHeaderHolder{
		public LinearLayout relativeLayout;
		public TextView typeTextView;
		public TextView titleTextView;
		public LinearLayout moreLayout;
		public TextView moreTextView;
		public ImageView arrowImageView;
	}
}
