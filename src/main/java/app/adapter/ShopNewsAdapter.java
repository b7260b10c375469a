/*
 * Binds news entries to rows that show a thumbnail, the summary rendered as HTML, and the entry's
 * source after a fixed label. Thumbnails go through Universal Image Loader with the options built
 * in the constructor, and setImagesHidden switches rows bound afterwards to the placeholder. Each
 * row's views are found once and kept in a NewsHolder on the row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.EntryDetails;
import util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShopNewsAdapter extends BaseAdapter {
	public List<EntryDetails> newsItems;
	public Context context;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageView cachedImage;

	public ImageLoadingListener loadingListener = new ImageLoadListener();
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

	public boolean enabled = true;
	public boolean imagesHidden = false;

	public class NewsHolder {
		public ImageView image;
		public TextView titleView; 
		public TextView timeView;
	}
	
	public ShopNewsAdapter(Context con, List<EntryDetails> newsList) {
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		newsItems = newsList;
		
		context = con;
		imagesHidden = false;
		
		// Images are cached on disk but not in memory and decoded as RGB_565 with integer
		// subsampling, which lowers memory per bitmap at the cost of color depth and sharpness;
		// loading, empty-URI and failure states all show the same placeholder.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_loading_nopic)
		.showImageForEmptyUri(R.drawable.pic_loading_nopic)
		.showImageOnFail(R.drawable.pic_loading_nopic)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)						
		.build();
	}
	
	@SuppressLint({ "NewApi", "CutPasteId" })
	public View getView(int position, View convertView, ViewGroup parent) {
		final EntryDetails entry = newsItems.get(position);
		NewsHolder holder = null;
		
		// A new row stores its NewsHolder as the row's tag, and a recycled row reads it back
		// instead of looking the views up again.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.shop_news_listview_item, null);
			holder = new NewsHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}

		holder.image.setTag(Integer.valueOf(position));
		
		// The value from getAuthor is used as the image path and is appended to
		// ApiConstants.deviceId to form the URL.
		String imgUrl = entry.getAuthor();
		
		if(!imagesHidden) {
			if(AppUtils.isNotBlank(imgUrl)) {
				imgUrl = ApiConstants.deviceId+imgUrl;
				imageLoader.displayImage(imgUrl, holder.image, displayOptions, loadingListener);
			} else {
				// A null URI still goes through the loader, which shows the empty-URI placeholder
				// in place of any picture a recycled row was showing.
				imageLoader.displayImage(null, holder.image, displayOptions, loadingListener);
			}
		} else {
			imageLoader.displayImage(null, holder.image, displayOptions, loadingListener);
		}

		String title = entry.getSummary();
		holder.titleView.setText(Html.fromHtml(title));

		String from = entry.getSource();
		holder.timeView.setText("发布于: " + from);
		
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their images until they
	 * are bound again.
	 */
	public void setImagesHidden(boolean flag) {
		imagesHidden = flag;
	}
	
	public int getCount() {
		return newsItems.size();
	}

	public Object getItem(int position) {
		return newsItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
