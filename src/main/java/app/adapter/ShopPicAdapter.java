/*
 * Shows review pictures in a grid, each described by a map whose "smallpic" entry is a relative
 * image path. For the evaluate type, getView asks the shared Universal Image Loader for
 * ApiConstants.deviceId plus that path; any other type leaves the image view empty. A BitmapCache
 * callback applies a bitmap only when its path equals the view's tag, and
 * ImagePreviewClickListener opens an ImageDialog with a picture decoded from a file, falling back
 * to loading errorText.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPicAdapter extends BaseAdapter {

	/**
	 * Compared with the type given to the constructor; only this value makes getView load an
	 * image.
	 */
	public static final String TYPE_EVALUATE = "dianpu_pingjia";
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public Activity activity;
	public ArrayList<HashMap<String, String>> pictures;
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public String type = "";

	public final String tag = getClass().getSimpleName();

	/**
	 * Drops a result when the view or bitmap is null, or when the path in params[0] no longer
	 * equals the view's tag, so a view bound to a newer path is not overwritten. params[0] and the
	 * tag must both be Strings for the casts to hold.
	 */
	public BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {
		@Override
		public void loadImage(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView == null || bitmap == null) {
				Log.e(tag, "callback, bmp null");
				return;
			}

			String _path = (String)params[0];
			if (_path == null || !_path.equals((String) imageView.getTag())) {
				Log.e(tag, "callback, bmp not match");
				return;
			}

			imageView.setImageBitmap(bitmap);
		}
	};

	public BitmapCache bitmapCache = new BitmapCache();

	public ShopPicAdapter(Activity activity, ArrayList<HashMap<String, String>> pictures, String type) {
		this.type = type;
		this.activity = activity;
		// The same loading image is used while loading, for an empty URI and on failure. Images
		// are cached on disk only, downsampled by powers of two, and decoded as RGB_565 at two
		// bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading).showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.pictures = pictures;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored.
		View view = View.inflate(activity, R.layout.gridview_shop_pingjia_pic_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);

		HashMap<String, String> item = pictures.get(position);

		if (type.equals(TYPE_EVALUATE)) {
			String url = item.get("smallpic");

			// The path is appended to the prefix with no blank check, so a request is made for
			// every row of this type.
			imageLoader.displayImage(ApiConstants.deviceId + url, imageView, displayOptions, imageListener);
		}

		return view;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the base class.
		super.notifyDataSetChanged();
	}

	/**
	 * Opens a dialog for one picture file; errorText is what the dialog loads when the file cannot
	 * be decoded.
	 */
	public class ImagePreviewClickListener implements View.OnClickListener {

		public String	imageUrl	= "";
		public String	errorText	= "";

		public ImagePreviewClickListener(String imageUrl, String errorText) {
			super();

			this.errorText = errorText;
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before decoding so it appears at once; the decode runs on the
			// thread handling the click.
			ImageDialog imageDialog = new ImageDialog(activity, R.style.dialog_show_img);
			imageDialog.show();

			Bitmap bmp = BitmapUtils.decodeScaledFromFile(imageUrl, activity);

			// A null bitmap means the file could not be decoded, so the dialog loads errorText
			// instead.
			if (bmp == null) {
				imageDialog.loadImage(errorText);
			} else {
				imageDialog.setImage(bmp);
				imageDialog.setImageVisibility(View.VISIBLE);
			}
		}
	}

}
