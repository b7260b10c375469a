/*
 * Shows each album group as a list row with its name, its image count and the group's first image
 * as a thumbnail. getView reuses recycled rows through a holder kept in the row's tag, fills in
 * the text, then hands the first image's file to Universal Image Loader for an asynchronous load.
 * The adapter keeps the list it is given rather than a copy, so getCount always reflects the
 * list's current size.
 */
package com.solreTor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.selmevia.www.R;

import java.io.File;
import java.util.List;

import app.album.ImageBucket;

/**
 * 
  * 类描述： 显示分组的相册列表
 */
public class ImageBucketAdapter extends BaseAdapter {
	public final String tag = getClass().getSimpleName();
	public List<ImageBucket> bukets;
	public Activity activity;
	
	public BitmapCache bitmapCache;
	public DisplayImageOptions displayOptions;
	/**
	 * Applies a loaded bitmap only when params[0] equals the URL stored in the view's tag, so a
	 * recycled row that has since been bound to another group never shows a stale image.
	 */
	public BitmapCache.BitmapCallback callback = new BitmapCache.BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView!=null && bitmap!=null) {
				String url = (String) params[0];
				if (url!=null && url.equals((String)imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}else {
					Log.e(tag, "callback, bmp not match");
				}
			}else {
				Log.e(tag, "callback, bmp null");
			}
		}
	};
	public ImageLoader imageLoader;
	
	public ImageBucketAdapter(Activity activity, List<ImageBucket> list) {
		this.activity = activity;
		this.bukets = list;
		this.bitmapCache = new BitmapCache();
		imageLoader = ImageLoader.getInstance();
		
		// Both the loading image and the failure image use pic_loading. With caching off in memory
		// and on disk, every bind decodes the file again. IN_SAMPLE_INT downsamples by an integer
		// factor, and RGB_565 stores 2 bytes per pixel instead of 4.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than throwing.
		return bukets !=null ? bukets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder viewHolder;
		// Child views are looked up once, when a row is first inflated, and stored in the holder;
		// reused rows read the holder back from the tag.
		if (convertView ==null) {
			viewHolder = new BucketViewHolder();
			convertView = View.inflate(activity, R.layout.item_image_bucket, null);
			viewHolder.setThumbnail((ImageView) convertView.findViewById(com.airbnb.lottie.R.id.image));
			viewHolder.setSelectedIcon((ImageView) convertView.findViewById(R.id.isselected));
			viewHolder.setName((TextView) convertView.findViewById(R.id.name));
			viewHolder.setCount((TextView) convertView.findViewById(R.id.count));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (BucketViewHolder) convertView.getTag();
		}
		
		ImageBucket bucket = bukets.get(position);
		viewHolder.getCount().setText("" + bucket.count);
		viewHolder.getName().setText(bucket.bucketName);
		// This adapter always hides the selection icon, because groups are not selectable here.
		viewHolder.getSelectedIcon().setVisibility(View.GONE);
		if (bucket.imageList !=null && bucket.imageList.size()>0) {
			String imgId = bucket.imageList.get(0).thumbnailPath;
			String url = bucket.imageList.get(0).imagePath;
			// The tag is the value the callback compares against, so it is replaced on every bind.
			viewHolder.getThumbnail().setTag(url);
			
			File imageFile = bucket.imageList.get(0).imageFile;
			String imageUrl="";
            if (imageFile != null) {
				
				imageUrl = ImageDownloader.Scheme.FILE.wrap(imageFile
						.getAbsolutePath());
			} 
			imageLoader.displayImage(imageUrl, viewHolder.getThumbnail(),
					displayOptions);
		}else {
			// Clears the thumbnail so a reused row does not keep the previous group's picture.
			viewHolder.getThumbnail().setImageBitmap(null);
			Log.e(tag, "no images in bucket " +bucket.bucketName);
		}
		return convertView;
	}
	
	/**
	 * Holds the four child views of one row, so binding needs no repeated findViewById calls.
	 */
	public class BucketViewHolder {
        private ImageView thumbnail;
        private ImageView selectedIcon;
        private TextView name;
        private TextView count;

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public ImageView getSelectedIcon() {
            return selectedIcon;
        }

        public void setSelectedIcon(ImageView selectedIcon) {
            this.selectedIcon = selectedIcon;
        }

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public TextView getCount() {
            return count;
        }

        public void setCount(TextView count) {
            this.count = count;
        }


    }

}
