/*
 * Shows review pictures in a grid, each described by a map whose "smallpic" entry is a relative
 * image path. For the evaluate type, getView loads ApiConstants.deviceId plus that path with Glide
 * into an image view whose height comes from setHeight. Any other type leaves the image view
 * empty. A BitmapCache callback applies a bitmap only when its path equals the view's tag, and
 * ShopPicClickListener opens an ImageDialog with a picture decoded from a file, falling back to
 * loading errorText.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.R;

import com.bumptech.glide.Glide;

import app.config2.ApiConstants;
import app.dialog.ImageDialog;
import image.ImageOptions;
import app.listener.ImageLoadListener;
import util.AppUtils;
import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopGlidePicAdapter extends BaseAdapter {

	/**
	 * Compared with the type given to the constructor; only this value makes getView load an
	 * image.
	 */
	public static final String TYPE_EVALUATE = "dianpu_pingjia";
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public Activity activity;
	public ArrayList<HashMap<String, String>> pictures;
	public ImageOptions displayOptions;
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
	/**
	 * Stays 0 until setHeight is called, and every cell built before then gets that height.
	 */
	public int height;

	public BitmapCache bitmapCache = new BitmapCache();

	public ShopGlidePicAdapter(Activity activity, ArrayList<HashMap<String, String>> pictures, String type) {
		this.type = type;
		this.activity = activity;
		// One placeholder is used while loading, for an empty source and on failure; these options
		// are applied to each Glide request.
		displayOptions = new ImageOptions().setLoadingImage(R.drawable.pic_loading_nopic).setEmptyImage(R.drawable.pic_loading_nopic)
				.setFailImage(R.drawable.pic_loading_nopic);
		this.pictures = pictures;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored.
		View view = View.inflate(activity, R.layout.gridview_shop_pingjia_pic_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);

		// The cast requires the image view's parent in this layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = height;
		imageView.setLayoutParams(layoutParams);

		HashMap<String, String> item = pictures.get(position);

		if (type.equals(TYPE_EVALUATE)) {
			String url = item.get("smallpic");

			//实现的评价里的图片显示
			if(AppUtils.isNotBlank(url)){
				Glide.with(activity).load(ApiConstants.deviceId + url).apply(displayOptions).into(imageView);
			}else{
				imageView.setImageResource(R.drawable.pic_loading_nopic);
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	/**
	 * Does not refresh the grid; the height applies to cells built afterwards.
	 */
	public void setHeight(int height) {
		this.height = height;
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
	public class ShopPicClickListener implements View.OnClickListener {

		public String	imageUrl	= "";
		public String	errorText	= "";

		public ShopPicClickListener(String imageUrl, String errorText) {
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
