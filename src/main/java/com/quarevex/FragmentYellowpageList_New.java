/*
 * Shows a two-pane category browser: the left list holds top-level category names and the right
 * list holds the rows from YellowPageData.buildCategoryRows(), each a TimedRetryConfig whose retry
 * count picks one of three row layouts. Tapping a left entry scrolls the right list to the row
 * stored for it in idx, and scrolling the right list highlights the left entry given by the first
 * visible row's size value. Tapping a type-2 row on the right passes that row's data to the host
 * activity through OnYellowpageSelectedListener. An optional "position" argument preselects a
 * category when the view is created.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.selmevia.www.R;

import app.adapter.BaseListAdapter;
import app.config2.YellowPageData;
import app.model.TimedRetryConfig;
import util.AppUtils;
import app.util.DisplayUtils;

import listener.InfiniteScrollListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives item clicks for the right list only; the left list's adapter sets its own click
 * listener on each row view.
 */
public class FragmentYellowpageList_New extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * These values must match what getRetryCount() returns for a row, because the right adapter
	 * uses that count as its view type.
	 */
	public static final int VIEW_TYPE_TITLE = 0;
	public static final int VIEW_TYPE_ICON = 1;
	public static final int VIEW_TYPE_PERSON = 2;
	/**
	 * Static, so all instances share it: entry i is the right-list row where top category i
	 * starts. This class only reads it, in onCreateView and in the left adapter's click handler.
	 */
	public static ArrayList<Integer> idx = new ArrayList<Integer>();
	public ListView listClass1 = null;
	public ListView listClass2 = null;
	public OnYellowpageSelectedListener listener;
	public Activity activity;
	public YellowpageAdapter yellowpageAdapter;
	public CategoryAdapter categoryAdapter;
	public Typeface regularFont, mediumFont;
	public ArrayList<String> firstLevelNames;
	public ArrayList<String> secondLevelNames = new ArrayList<String>();
	public String selectedCode="0";
	/**
	 * Pixel values are computed once in onCreateView and reused by every type-2 row in getView.
	 */
	public int leftMargin=0;
	public int rightMargin=0;
	public int topMargin=0;
	public int bottomMargin=0;
	public int lastBottomMargin=0;

	/**
	 * 将自定义的监听器设置到fragment对象中，当页面与父类activity关联起来触发 onAttach方法执行，这里将监听器与activity的监听器关联起来。
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, the exception is only printed and
			// listener stays null.
			listener = (OnYellowpageSelectedListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	// 创建类别列表
	public ArrayList<TimedRetryConfig> items = new ArrayList<TimedRetryConfig>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Must run before the right adapter is built, because the adapter keeps a reference to
        // whatever list items points to at that moment.
        createItems();
		
		activity = getActivity();
		// Both adapters switch between these two fonts to mark the selected entry.
		regularFont = ResourcesCompat.getFont(activity, R.font.alibaba_puhuiti_regular);
		mediumFont = ResourcesCompat.getFont(activity, R.font.alibaba_puhuiti_medium);
		leftMargin = DisplayUtils.dpToPx(activity, 15);
		rightMargin = DisplayUtils.dpToPx(activity, 15);
		topMargin = DisplayUtils.dpToPx(activity, 10);
		bottomMargin = DisplayUtils.dpToPx(activity, 10);
		lastBottomMargin = DisplayUtils.dpToPx(activity, 15);
		
		View view = inflater.inflate(R.layout.fragment_category_list_new,
				container, false);
		int position = 0;
		listClass1 = (ListView) view.findViewById(R.id.list_class1);
		listClass2 = (ListView) view.findViewById(R.id.list_class2);

		
		//创建一级类别列表
		firstLevelNames = new ArrayList<String>();
		// Copies the names into a new list so the left adapter does not hold the shared static
		// list itself.
		firstLevelNames.addAll(YellowPageData.topCategoryList);
		categoryAdapter = new CategoryAdapter(firstLevelNames);
		listClass1.setAdapter(categoryAdapter);
		
		//创建子类列表
		secondLevelNames.addAll(Arrays.asList(YellowPageData.categoryNameGroups[0]));
		// The adapter shares this list object with the fragment, so positions from onItemClick and
		// onScrolled index the same rows it shows.
		yellowpageAdapter=new YellowpageAdapter(items);
		listClass2.setAdapter(yellowpageAdapter);
		listClass2.setOnItemClickListener(this);
	
		//监听子类列表滑动，同步一级类别选中
		listClass2.setOnScrollListener(new InfiniteScrollListener(
				new ScrollSyncCallback()));

		// Without arguments nothing is preselected: the left list keeps index -1 and the right
		// list keeps row 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			// 传递的参数位置
			position = bundle.getInt("position");
			//设置一级类别选中
			categoryAdapter.setSelectedPosition(position);
			
			//查找类别对应的行，选中并滚动到该行
			int outerPos = 0;
			// An out-of-range position falls back to row 0; e.g. position 5 with idx of size 3
			// scrolls to the top, though category 5 is still marked selected.
			if(0 <= position && position< idx.size()){
				outerPos = (Integer) idx.get(position);
			}
			// Bolds that row and scrolls the right list to it.
			yellowpageAdapter.selectPosition(outerPos);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is also the index in items, because the adapter's getItem reads the
		// same list.
		TimedRetryConfig item = items.get(position);
		String temp = item.getCode();
		// Only type-2 rows report a selection; title rows and icon rows do nothing.
		if (item.getRetryCount() == 2) {
			// An "other_" code is looked up in the parallel arrays pendingLabels, pendingCategoryIds
			// and pendingSubcategoryIds, then matched to a type-2 row by both name and code.
			if (temp.contains("other_")) {// 如果是“其他”项目，则去找相应的行
				int len = YellowPageData.pendingLabels.length;
				boolean flag = false;
				// "0" marks "not found", so the check below rejects both a missing label and a
				// blank id.
				String searchInnerName = "0";
				String searchInnerValue = "0";
				// 查找到相应的行的信息
				for (int i = 0; i < len; i++) {
					if (temp.equals(YellowPageData.pendingLabels[i])) {
						searchInnerName = YellowPageData.pendingCategoryIds[i];
						searchInnerValue = YellowPageData.pendingSubcategoryIds[i];
						break;
					}
				}
				if (AppUtils.isNotBlank(searchInnerName)
						&& !searchInnerName.equals("0")
						&& AppUtils.isNotBlank(searchInnerValue)
						&& !searchInnerValue.equals("0")) {
					//根据名称和值在列表中定位，找到并定位后，形成新的新的item信息，用于后续的显示
					int innerLen = items.size();
					for (int i = 0; i < innerLen; i++) {
						TimedRetryConfig tempItem = items.get(i);
						String innerName = tempItem.getName();
						String innerValue = tempItem.getCode();
						if (tempItem.getRetryCount() == 2) {
							if (innerName.equals(searchInnerName)
									&& innerValue.equals(searchInnerValue)) {
								item = tempItem;
								flag = true;
								break;
							}
						}
					}
				}
				
				// With no match, the row at index 2 is used whatever its type, so this path needs
				// at least three rows.
				if(!flag){
					item = items.get(2);
				}
			}

			// size is the row's top-category index (as onScrolled uses it) and is passed to the
			// listener together with name, code, index and title.
			String item_title = item.getTitle();
			listener.onYellowpageSelected(item.getName(), item.getCode(),
					item.getSize(), item.getIndex(),item_title);
		}
	}

	// 一级类别列表
	public class CategoryAdapter extends BaseListAdapter {
		/**
		 * -1 highlights no entry until setSelectedPosition or a click sets one.
		 */
		public int selectedPosition = -1;

		public CategoryAdapter(ArrayList<?> objects) {
			super(objects);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed.
			convertView = View.inflate(getActivity(),
					R.layout.list_class1_item_new, null);
			TextView left =convertView.findViewById(R.id.textview_left);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.list_item_textview2);
			contentView.setText(listItems.get(position).toString());
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured by the final parameter, so each row view's listener
					// remembers its own category.
					selectedPosition = position;

					// 设置第二类别列表对应项的显示位置
					listClass2.setSelection(idx.get(position));
					// Redraws every left row so the highlight moves to the tapped one.
					notifyDataSetChanged();
				}
			});
			// Selected: marker visible, white background, medium font; others: marker INVISIBLE,
			// which keeps its space so the text does not shift, grey background and regular font.
			if (position == selectedPosition) {
				left.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
				contentView.setTypeface(mediumFont);
			} else {
				left .setVisibility(View.INVISIBLE);;
				convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
				contentView.setTypeface(regularFont);
			}
			return convertView;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	// Scroll detection and synchronization
	public class ScrollSyncCallback implements InfiniteScrollListener.ScrollCallback {
		/**
		 * Only onScrolled is used; the other callbacks do nothing.
		 */
		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {}
		@Override
		public void onScrollStateChanged(int side) {}
		@Override
		public void onFlingChanged(boolean rapid) {}
		@Override
		public void onReachBottom(boolean swipe) {}
		@Override
		public void onScrollStarted() {}

		@Override
		public void onScrolled() {
			// The first visible row's size value is its category index; e.g. if row 7 is on top
			// and its size is 1, category 1 is highlighted.
			int location = listClass2.getFirstVisiblePosition();
			TimedRetryConfig item = items.get(location);
			int categoryIndex = item.getSize();
			categoryAdapter.setSelectedPosition(categoryIndex);
		}
	}
	public class YellowpageAdapter extends BaseAdapter{
		/**
		 * This empty list is replaced by the constructor argument.
		 */
		public ArrayList<TimedRetryConfig> items = new ArrayList<TimedRetryConfig>();
		public int selectedPosition = 0;
		public YellowpageAdapter(ArrayList<TimedRetryConfig> items) {
			super();
			this.items = items;
		}
		/**
		 * Marks the row for the bold font, redraws, and then scrolls the right list so that row is
		 * at the top.
		 */
		public void selectPosition(int position){
			selectedPosition = position;
			notifyDataSetChanged();
			listClass2.setSelection(position);
		}
		/**
		 * 判断type
		 */
		@Override
		public int getItemViewType(int position) {
			// Retry counts outside 0 to 2 would break recycling, since getViewTypeCount reports
			// three types.
			return items.get(position).getRetryCount();
		}
		/**
		 * 几种布局
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Each type has its own holder class kept in the view's tag; the ListView only
			// recycles a view into a row of the same type, so the cast in each branch matches.
			if (type == VIEW_TYPE_TITLE) {//标题-一级类别
				TitleHolder holderTitle;
				if (convertView == null) {
					holderTitle = new TitleHolder();
					convertView = View.inflate(activity, R.layout.yellow_class_one, null);
					holderTitle.titleView = (TextView) convertView .findViewById(R.id.tv_title);
					convertView.setTag(holderTitle);
				} else {
					holderTitle = (TitleHolder) convertView.getTag();
				}
				TimedRetryConfig temptitle = items.get(position);
				holderTitle.titleView.setText(temptitle.getTitle());//标题-一级类别

			} else if (type == VIEW_TYPE_ICON) {//带icon的-2级类别
				IconHolder holderIcon;
				if (convertView == null) {
					holderIcon = new IconHolder();
					convertView = View.inflate(activity, R.layout.yellow_class_two, null);
					holderIcon.titleView = (TextView) convertView .findViewById(R.id.tv_title);
					holderIcon.iconView = (ImageView) convertView .findViewById(R.id.img_icon);
					convertView.setTag(holderIcon);
				} else {
					holderIcon = (IconHolder) convertView.getTag();
				}
				TimedRetryConfig tempIcon = items.get(position);//image+title
				holderIcon.titleView.setText(tempIcon.getTitle());//标题
				// The delay value is used as a drawable resource id for the title background.
				holderIcon.titleView.setBackgroundResource(tempIcon.getDelayMs());

				// The icon drawable name is built from the row name, e.g. name "abc" gives
				// "yellow_list_abc_icon".
				String resourceName = "yellow_list_" + tempIcon.getName()+ "_icon";
				holderIcon.iconView .setBackgroundResource(getDrawableId(resourceName));
			} else if (type == VIEW_TYPE_PERSON) {//无icon3级类别
				PersonHolder holderPerson;
				 if (convertView == null) {
					 holderPerson = new PersonHolder();
					 convertView = View.inflate(activity, R.layout.person_class_two, null);
					 holderPerson.titleView = (TextView) convertView .findViewById(R.id.tv_title);
					 holderPerson.titleLayout =  convertView .findViewById(R.id.rl_title);
					 holderPerson.lineView =  convertView .findViewById(R.id.tv_line);
					 convertView.setTag(holderPerson);
				 } else {
					 holderPerson = (PersonHolder) convertView.getTag();
				 }
				 TimedRetryConfig temp = items.get(position);
				 holderPerson.titleView.setText(temp.getTitle());
				 // Only the row chosen through selectPosition gets the medium font; recycled views
				 // are reset to regular.
				 if(position == selectedPosition){
				 	holderPerson.titleView.setTypeface(mediumFont);
				 }else{
					 holderPerson.titleView.setTypeface(regularFont);
				 }

				 // A true visible flag hides the divider line rather than showing it.
				 boolean hideLine = temp.getVisible();
				 boolean autoRetry = temp.getAutoRetry();
				 // The cast only works because rl_title's parent is a LinearLayout in
				 // person_class_two.
				 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holderPerson.titleLayout.getLayoutParams();
				 // Rows with the autoRetry flag get 15dp bottom space instead of 10dp.
				 if(autoRetry){
					params.setMargins(leftMargin,topMargin,rightMargin,lastBottomMargin);
				 }else{
					params.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
				 }
				 holderPerson.titleLayout.setLayoutParams(params);

				 if(hideLine){
					 holderPerson.lineView.setVisibility(View.GONE);
				 }else{
					 holderPerson.lineView.setVisibility(View.VISIBLE);
				 }
			}
			return convertView;
		}
		public class TitleHolder {
			public TextView titleView;
		}
		public class IconHolder {
			public TextView titleView;
			public ImageView iconView;
		}
		public class PersonHolder {
			public TextView titleView;
			public RelativeLayout titleLayout;
			public TextView lineView;
		}
	}
	/**
	 * 获取资源
	 * @param imageName drawable资源名称
	 * @return drawable资源id
	 */
	public int getDrawableId(String imageName){
		int resId = 0;
		try {
			// getIdentifier returns 0 for an unknown name instead of throwing, so the fallback
			// drawable is used only when the lookup itself throws.
			resId = getResources().getIdentifier(imageName,"drawable",activity.getPackageName());
		} catch (Exception e) {
			resId =  R.drawable.tianqi_w44;
		}
		return resId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//创建item列表
	public final void createItems() {
		// Empties the list object held until now, then points items at the list buildCategoryRows
		// returns; adapters built later see the new list.
		items.clear();
		items = YellowPageData.buildCategoryRows();
	}

	public interface OnYellowpageSelectedListener {
		/**
		 * name and code identify the row, size is its top-category index and clickTitle is its
		 * displayed title.
		 */
		public void onYellowpageSelected(String name, String code, int size,int index,String clickTitle);
	}

}
