/*
 * Lays out picture records two per row. Each EightFieldRecord supplies a left path (getEditor) and
 * a right path (getPublisher), each prefixed with ApiConstants.deviceId and loaded through the
 * ImageLoader singleton. The record also supplies two captions (getTitle, getAuthor). Tapping
 * either image starts ImageFullScreenActivity_Shop with the whole picList and an index computed
 * from the row and column. It also passes the tapped view's screen position and size. picList is
 * therefore expected to list the pictures flattened in the same order, left then right for each
 * row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.EightFieldRecord;
import util.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.ImageFullScreenActivity_Shop;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贴图的适配器
 * 
 */
public class ShopPicListAdapter extends BaseAdapter {
	public ArrayList<EightFieldRecord> items;
	public Context context;

	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener animateFirstListener = new ImageLoadListener();
	public boolean isLoaded = true;

	/**
	 * The constructor replaces this initial list with the caller's list, so the adapter shares
	 * that list rather than copying it.
	 */
	public ArrayList<HashMap<String, String>> picList = new ArrayList<HashMap<String, String>>();

	public static Context getContext(ShopPicListAdapter adapter) {
		return adapter.context;
	}

	/**
	 * Returns the raw list so it can go into the intent as a Serializable extra.
	 */
	public static ArrayList getPicList(ShopPicListAdapter adapter) {
		return adapter.picList;
	}

	public ShopPicListAdapter(Context context,
			ArrayList<EightFieldRecord> items,
			ArrayList<HashMap<String, String>> picList) {
		this.context = context;
		this.items = items;
		this.picList = picList;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every bind repeats the findViewById lookups on the recycled view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_pic_item_new, null);
		}
		RelativeLayout rl_img1 = (RelativeLayout) convertView
				.findViewById(R.id.rl_img1);
		RelativeLayout rl_img2 = (RelativeLayout) convertView
				.findViewById(R.id.rl_img2);
		ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);

		EightFieldRecord picObj = items.get(position);
		String url1 = picObj.getEditor();
		String url2 = picObj.getPublisher();

		if (AppUtils.isNotBlank(url1)) {
			String imageUri = ApiConstants.deviceId + url1;
			imageLoader.displayImage(imageUri, img1, displayOptions,
					animateFirstListener);
		} else {
			// Cancelling first stops a load started for an earlier row on this recycled view from
			// finishing later and overwriting the placeholder.
			imageLoader.cancelDisplayTask(img1);
			img1.setImageResource(R.drawable.pic_loading_nopic);
		}
		
		TextView tv_desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
		String desc1 = picObj.getTitle();
		String desc2 = picObj.getAuthor();
		// The left caption is shown or hidden on its own text, independent of whether the left
		// path is blank.
		if(AppUtils.isNotBlank(desc1)) {
			tv_desc1.setText(desc1);
			tv_desc1.setVisibility(View.VISIBLE);
		} else {
			tv_desc1.setVisibility(View.GONE);
		}
		
		TextView tv_desc2 = (TextView) convertView.findViewById(R.id.tv_desc2);
		if (AppUtils.isNotBlank(url2)) {
			rl_img2.setVisibility(View.VISIBLE);
			String imageUri = ApiConstants.deviceId + url2;
			imageLoader.displayImage(imageUri, img2, displayOptions,
					animateFirstListener);
			if(AppUtils.isNotBlank(desc2)) {
				tv_desc2.setText(desc2);
				tv_desc2.setVisibility(View.VISIBLE);
			} else {
				tv_desc2.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the right cell's space in the layout. The right
			// caption is left as is because its container is hidden as a whole.
			rl_img2.setVisibility(View.INVISIBLE);
		}

		// Listeners are recreated on each bind, so the captured final position always matches the
		// row currently shown.
		img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(ShopPicListAdapter.this),
						ImageFullScreenActivity_Shop.class);
				intent.putExtra("pics", getPicList(ShopPicListAdapter.this));
				// The left image of row 3 maps to picList index 6, and the right one, below, maps
				// to 7.
				intent.putExtra("index", position * 2);
				intent.putExtra("type", "shop_pic");

				// 获得View的位置
				int[] location = new int[2];
				// The tapped view's on-screen origin and size travel as the x, y, w and h extras.
				v.getLocationOnScreen(location);
				// 点击图片所在的view的初始x，y坐标
				intent.putExtra("x", location[0]);
				intent.putExtra("y", location[1]);
				// 点击图片所在view的初始宽，高
				intent.putExtra("w", v.getWidth());
				intent.putExtra("h", v.getHeight());

				getContext(ShopPicListAdapter.this).startActivity(intent);
			}
		});

		img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(ShopPicListAdapter.this),
						ImageFullScreenActivity_Shop.class);
				intent.putExtra("pics", getPicList(ShopPicListAdapter.this));
				intent.putExtra("index", position * 2 + 1);
				intent.putExtra("type", "shop_pic");

				// 获得View的位置
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// 点击图片所在的view的初始x，y坐标
				intent.putExtra("x", location[0]);
				intent.putExtra("y", location[1]);
				// 点击图片所在view的初始宽，高
				intent.putExtra("w", v.getWidth());
				intent.putExtra("h", v.getHeight());

				getContext(ShopPicListAdapter.this).startActivity(intent);
			}
		});

		return convertView;
	}

}
