/*
 * Fills a grid of category cells from a list of CategoryItem2. Each item gives a row and a column,
 * and getView uses that pair to read both the icon resource and the name from two parallel tables
 * in CategoryData. Cells are inflated once and then reused through convertView. Icons come from
 * local drawable resources.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.selmevia.www.R;

import app.config2.CategoryData;
import app.model.CategoryItem2;

import java.util.ArrayList;

public class HomeGridAdapter3 extends BaseAdapter {
	public Context context;
    public ArrayList<CategoryItem2> items;
    public LayoutInflater inflater;
    public ImageLoader imageLoader = ImageLoader.getInstance();	//延迟加载图片
	@SuppressWarnings("unused")
	public int layoutMode = 0;
	public DisplayImageOptions displayOptions;
	
	public HomeGridAdapter3(Context context, ArrayList<CategoryItem2> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		// Memory and disk caching are both off. Bitmaps are decoded with whole-number subsampling
		// and stored as RGB_565, which takes 2 bytes per pixel instead of the 4 used by ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The item id is just the position, so ids follow list order and are not tied to any
		// particular item.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating with a null root means the layout params of the XML root are not resolved
			// against the grid.
			view = inflater.inflate(R.layout.home_all_gridview_item_new, null);
		}
		
		ImageView icon = (ImageView) view.findViewById(R.id.img);
		CategoryItem2 categoryItem = items.get(position);
		// Row and column index the same place in both CategoryData tables. For example, row 1 and
		// column 2 read categoryIconGroups[1][2] and categoryNameGroups[1][2], so both tables must
		// have the same shape and must contain every pair the items use.
		int row = categoryItem.getRow();
		int column = categoryItem.getColumn();
		// The icon is set as the view's background, not its image source.
		icon.setBackgroundResource(CategoryData.categoryIconGroups[row][column]);
		TextView text = (TextView) view.findViewById(R.id.tv_title);
		text.setText(CategoryData.categoryNameGroups[row][column]);
		
		return view;
	}

	@SuppressWarnings("unused")
	public HomeGridAdapter3(Context context,int layoutMode){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutMode = layoutMode;
		
		// Builds the same display options as the first constructor.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

}
