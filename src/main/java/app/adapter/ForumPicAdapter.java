/*
 * Shows a grid of forum pictures. Each URL string in the list is prefixed with
 * ApiConstants.channelId and loaded by Glide into a freshly inflated cell, sized by setImageSize.
 * The same drawable from the ImageOptions is shown while loading, for an empty source and on
 * failure. The URL list is held by reference, so changes to it need notifyDataSetChanged.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.R;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import image.ImageOptions;

import java.util.ArrayList;

public class ForumPicAdapter extends BaseAdapter {
	private int imgWidth,imgHeight;
	private Activity activity;
	private ImageOptions options;
	private ArrayList<String> urls;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener loadingListener = new ImageLoadListener();
	private BitmapCache bitmapCache ;
	private final String logTag = getClass().getSimpleName();
	/**
	 * Applies the bitmap only when the path in params[0] still equals the view's tag, so a view
	 * rebound to another picture in the meantime keeps its current image; a null view or bitmap is
	 * only logged.
	 */
	private BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageView iv, Bitmap bmp, Object... params) {
			if(iv==null||bmp==null) {
				Log.e(logTag, "callback, bmp null");
				return;
			}
			String path = (String)params[0];
			if(path!=null&&path.equals((String) iv.getTag())) {
				iv.setImageBitmap(bmp);
			} else {
				Log.e(logTag, "callback, bmp not match");
			}
		}
	};
	public ForumPicAdapter(Activity activity, ArrayList<String> urls) {
		this.activity = activity;
		this.options = new ImageOptions()
		.setLoadingImage(R.drawable.pic_loading_nopic)
		.setEmptyImage(R.drawable.pic_loading_nopic)
		.setFailImage(R.drawable.pic_loading_nopic);
		this.urls = urls;
	}
	/**
	 * Call this before the grid lays out its cells; until then both sizes are 0 and every image
	 * view gets a 0 by 0 layout.
	 */
	public void setImageSize(int width,int height){
		this.imgWidth=width;
		this.imgHeight=height;
	}
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused, which is why the
		// ViewHolder lint warning is suppressed.
		convertView = View.inflate(activity, R.layout.gridview_forum_pic_item, null);
		ImageView img = (ImageView)convertView.findViewById(R.id.img);
		// The cast requires the image's parent in the item layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img.getLayoutParams();
		params.height=imgHeight;
		params.width=imgWidth;
		img.setLayoutParams(params);
		String url = urls.get(position);
		Glide.with(activity).load(ApiConstants.channelId+url).apply(options).into(img);
		return convertView;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    @Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
