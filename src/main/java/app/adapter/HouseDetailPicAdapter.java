/*
 * Binds a list of picture groups to rows that each show the group title with its picture count and
 * an inner grid of that group's pictures. Each row builds a new HousePicGridAdapter over the
 * group's pictures and passes the isFlipping flag as its hide-images setting, so callers call
 * setFlipping and then refresh the list to apply it. When the context is a HouseDetailAllPic
 * activity, tapping a grid cell opens its picture viewer with the tapped item's getViewCount()
 * value. setItems must be called before the list asks for its count.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import model.PicGroup;
import app.model.RankedItem2;
import com.selmevia.www.HouseDetailAllPic;
import com.selmevia.www.R;
import com.view.MyGridView;

import java.util.List;

public class HouseDetailPicAdapter extends BaseAdapter {
	public List<PicGroup> items;
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Copied into each row's grid adapter as its hide-images setting at bind time, so a change
	 * reaches a row only when that row is bound again.
	 */
	public boolean isFlipping;

	public HouseDetailPicAdapter(Context context) {
		isFlipping = false;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isFlipping() {
		return isFlipping;
	}

	public List<PicGroup> getItems() {
		return items;
	}

	public void setFlipping(boolean isFlipping) {
		this.isFlipping = isFlipping;
	}

	public void setItems(List<PicGroup> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out
				.println("print info HouseDetailAllPicListViewAdapter position = "
						+ position
						+ ", convertView = "
						+ convertView
						+ ", isFlipping = " + isFlipping);
		// 获取到当前图片组
		final PicGroup picGroup = items.get(position);
		HouseDetailPicHolder holder = null;
		// 是否为第一调用此view
		if (convertView == null) {

			holder = new HouseDetailPicHolder();
			convertView = inflater.inflate(
					R.layout.house_detail_all_pic_listview_item, null);
			// 这些view是在convertView下的
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.grid = (MyGridView) convertView
					.findViewById(R.id.gridview);

			// 第一调用此view,存入到tag标签中
			convertView.setTag(holder);

		} else {
			// 直接拿
			holder = (HouseDetailPicHolder) convertView.getTag();
		}
		// 设置图片组的title,如首图(3)
		String titleText = picGroup.getTitle() + "（" + picGroup.getPics().length
				+ "）";
		holder.title.setText(titleText);

		// 透明的选择器背景
		holder.grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 每个图片组拥有自己的gridAdapter = HousePicGridAdapter
		final HousePicGridAdapter housePicGridAdapter = new HousePicGridAdapter(
				context, picGroup.getPics());
		// A fresh grid adapter is created on every bind, so a reused row never keeps the previous
		// group's pictures.
		holder.grid.setAdapter(housePicGridAdapter);

		housePicGridAdapter.setHideImages(isFlipping);
		// 点击图片打开大图
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position2, long id) {
				boolean flag2 = context instanceof HouseDetailAllPic;
				if (flag2) {
					HouseDetailAllPic activity = (HouseDetailAllPic) context;
					// Re-reads the group by the row position captured at bind time; position2 is
					// the cell index within that group's picture array.
					PicGroup picGroup = items.get(position);
					// GridView的对象集合
					RankedItem2[] pics = picGroup.getPics();
					RankedItem2 actualItem = pics[position2];
					activity.openPicViewer(actualItem.getViewCount());
				}
			}
		});
		return convertView;
	}

	public class HouseDetailPicHolder {
		public TextView title;
		public GridView grid;
	}
}
