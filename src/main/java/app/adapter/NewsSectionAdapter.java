/*
 * Lists news sections, each row showing an icon, a section name and a nested grid of that
 * section's titles. Every bind builds a new NewsGridAdapter and new click listeners for the
 * current section, so a recycled row never keeps the previous section's data. Clicks go to the
 * hosting TabNews activity, which must be the context passed in. Grid clicks also record a
 * footprint first.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.NewsSection;
import app.util.FootprintManager;
import com.selmevia.www.R;
import com.selmevia.www.TabNews;
import com.view.MyGridView;

import java.util.List;

public class NewsSectionAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public List<NewsSection> sections;

	/**
	 * sections starts as null; setSections must be called before the adapter is attached, because
	 * getCount reads its size.
	 */
	public NewsSectionAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.tab_news_listview_item, null);
		}

		final NewsSection section = sections.get(position);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setBackgroundResource(section.getIconRes());

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(section.getTabName());

		MyGridView gridview = (MyGridView) view.findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(0)); // transparent click selector
		gridview.setAdapter(new NewsGridAdapter(context, section.getTabName(), section.getTabType(), section.getTitles(), section.getSecondaryValues()));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The clicked cell's position indexes both secondaryValues and titles, so both
				// arrays must be at least as long as the grid. The footprint is saved before the
				// item is opened.
				FootprintManager.addFootprint(context, "tab_news", section.getTabType(), section.getTabName(), section.getSecondaryValues()[position], section.getTitles()[position]);
				((TabNews) context).openNewsItem("tab_news", section.getTabType(), section.getTabName(), section.getSecondaryValues()[position], section.getTitles()[position]);
			}
		});

		LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		// Tapping the section header opens the section's first entry, index 0 of both arrays, and
		// records no footprint.
		ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TabNews) context).openNewsItem("tab_news", section.getTabType(), section.getTabName(), section.getSecondaryValues()[0], section.getTitles()[0]);
			}
		});

		return view;
	}

	public List<NewsSection> getSections() {
		return sections;
	}

	public void setSections(List<NewsSection> sections) {
		this.sections = sections;
	}
}
