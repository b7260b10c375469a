/*
 * Builds a list of service categories. Each ItemData row shows an icon, a name and a nested
 * MyGridView filled by a new GridMenuAdapter from the item's images, tags and links. A tap on a
 * nested cell records a footprint through FootprintManager and then calls openPersonDetail on the
 * hosting TabPerson. Both calls take the main category id and name from YellowPageData at the
 * row's position, plus the tapped cell's tag and image. items must be supplied through setItems
 * before the list asks for its count.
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
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.YellowPageData;
import app.model.ItemData;
import app.util.FootprintManager;

import com.selmevia.www.R;
import com.selmevia.www.TabPerson;
import com.view.MyGridView;

import java.util.List;

/**
 *
 * 个人服务分类的Adapter
 */
public class TabPersonGridAdapter extends BaseAdapter {
	
	public List<ItemData> items;
	public LayoutInflater inflater;
	public Context context;
	
	/**
	 * items is not set here, so getCount throws until setItems has been called.
	 */
	public TabPersonGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.tab_person_listview_item, null);
		}
		final ItemData item = items.get(position);
		
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The item's count field is used as a drawable resource id for the icon background.
		img.setBackgroundResource(item.getCount());
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(item.getName());
		
		GridView gridView = (MyGridView) convertView.findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new GridMenuAdapter(context, item.getName(), item.getCode(), item.getImages(), item.getTags(), item.getLinks()));
		// The handler indexes the YellowPageData arrays by row position, so they must run parallel
		// to items. It also indexes the item's tags and images by the tapped cell. The cast inside
		// requires the context to be a TabPerson activity.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int gridpos, long id) {
				
				// 统计足迹
				FootprintManager.addFootprint(getContext(TabPersonGridAdapter.this), "tab_person", 
						YellowPageData.mainCategoryIds[position], YellowPageData.mainCategoryNames[position],
						item.getTags()[gridpos], item.getImages()[gridpos]);
				
				((TabPerson)getContext(TabPersonGridAdapter.this)).openPersonDetail("tab_person", 
						YellowPageData.mainCategoryIds[position], YellowPageData.mainCategoryNames[position], 
						item.getTags()[gridpos], item.getImages()[gridpos]);
		
			}
		});
		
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

	public List<ItemData> getItems() {
		return items;
	}

	public void setItems(List<ItemData> items) {
		this.items = items;
	}

	public static Context getContext(TabPersonGridAdapter adapter) {
		return adapter.context;
	}
}
