/*
 * Grid adapter that shows two media items per row from each EightFieldRecord. getEditor and
 * getPublisher give the ids of the left and right image, each appended to ApiConstants.deviceId to
 * form a URL loaded with Glide, and getTitle and getAuthor give their captions. Tapping an image
 * opens the full-screen video or image activity with the whole pics list and that image's index in
 * it. Row p maps to indices 2p and 2p+1, so pics must hold the images in the same left-then-right
 * order as the rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import image.ImageOptions;
import app.model.EightFieldRecord;
import util.AppUtils;

import com.bumptech.glide.Glide;
import com.selmevia.www.ImageFullScreenActivity_Shop;
import com.selmevia.www.R;
import com.selmevia.www.VideoFullScreenActivity_Shop;
import com.view.RoundAngleFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaGridAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Each record is one row carrying up to two media items, so getCount counts rows, not images.
	 */
	public ArrayList<EightFieldRecord> items;
	public boolean enabled = true;
	/**
	 * Flat list handed to the full-screen activities; its entries line up two per row, so row 3's
	 * left image is index 6 and its right image is index 7.
	 */
	public ArrayList<HashMap<String, String>> pics = new ArrayList<HashMap<String, String>>();
	/**
	 * Fixed for the adapter: true shows play icons and opens the video screen on tap, false hides
	 * them and opens the image screen.
	 */
	public boolean isVideo;
	public ImageOptions options;

	public MediaGridAdapter(Context context, ArrayList<EightFieldRecord> items, ArrayList<HashMap<String, String>> pics, boolean isVideo) {
		super();
		this.context = context;
		this.items = items;
		this.pics = pics;
		this.isVideo = isVideo;
		// Placeholder, error and fallback all use the same drawable, so a cell still loading and
		// one that failed look alike.
		this.options = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_pic_item_202109, null);
		}
		System.out.println("print info position = " + position);
		RelativeLayout rlImg1 = (RelativeLayout) convertView.findViewById(R.id.rl_img1);
		RoundAngleFrameLayout rfImg2 = (RoundAngleFrameLayout) convertView.findViewById(R.id.rf_img_2);

		ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
		
		//绑定数据
		EightFieldRecord pic = items.get(position);
		String id1 = pic.getEditor();
		String id2 = pic.getPublisher();
		//给视图控件添加数据
		if (AppUtils.isNotBlank(id1)) {
			// The id is appended to ApiConstants.deviceId as-is, with no separator added.
			String url1 = ApiConstants.deviceId + id1;
			Glide.with(context).load(url1).apply(options).into(img1);
		}else{
			// Setting the placeholder here keeps a recycled view from showing the previous row's
			// image; clearing the view cancels a load still running for that row.
			Glide.with(context).clear(img1);
			img1.setImageResource(R.drawable.pic_loading_nopic);
		}
		final TextView desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
		final String description1 = pic.getTitle();
		final String description2 = pic.getAuthor();
		
		if (AppUtils.isNotBlank(description1)) {
			desc1.setText(description1);
			desc1.setVisibility(View.VISIBLE);
		} else {
			desc1.setVisibility(View.GONE);
		}
		ImageView img_video_1 = (ImageView) convertView.findViewById(R.id.img_video_1);
		if (this.isVideo) {
			img_video_1.setVisibility(View.VISIBLE);
		} else {
			img_video_1.setVisibility(View.GONE);
		}

		final TextView desc2 = (TextView) convertView.findViewById(R.id.tv_desc2);

		// Without a second id the right cell is INVISIBLE rather than GONE, so it still keeps its
		// space in the row's layout.
		if (AppUtils.isNotBlank(id2)) {
			rfImg2.setVisibility(View.VISIBLE);
			String url2 = ApiConstants.deviceId + id2;
			Glide.with(context).load(url2).apply(options).into(img2);
			if (AppUtils.isNotBlank(description2)) {
				desc2.setText(description2);
				desc2.setVisibility(View.VISIBLE);
			} else {
				desc2.setVisibility(View.GONE);
			}
			ImageView img_video_2 = (ImageView) convertView.findViewById(R.id.img_video_2);
			if (this.isVideo) {
				img_video_2.setVisibility(View.VISIBLE);
			} else {
				img_video_2.setVisibility(View.GONE);
			}
		} else {
			rfImg2.setVisibility(View.INVISIBLE);
		}
		// position is captured as final and the listener is replaced on each bind, so a tap opens
		// the index of the row now bound: the left image of row p is 2p.
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MediaGridAdapter.this.isVideo) {
					Intent intent = new Intent(context, VideoFullScreenActivity_Shop.class);
					// The list resolves to the Serializable overload of putExtra, being an
					// ArrayList of HashMap.
					intent.putExtra("pics", MediaGridAdapter.this.pics);
					intent.putExtra("index", position * 2);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ImageFullScreenActivity_Shop.class);
					intent.putExtra("pics", MediaGridAdapter.this.pics);
					intent.putExtra("index", position * 2);
					intent.putExtra("type", "shop_pic");
					int[] location = new int[2];
					// getLocationOnScreen gives coordinates relative to the whole screen, not to
					// the grid or its parent.
					view.getLocationOnScreen(location);
					intent.putExtra("x", location[0]);
					intent.putExtra("y", location[1]);
					intent.putExtra("w", view.getWidth());
					intent.putExtra("h", view.getHeight());
					context.startActivity(intent);
				}
			}
		});

		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MediaGridAdapter.this.isVideo) {
					Intent intent = new Intent(context, VideoFullScreenActivity_Shop.class);
					intent.putExtra("pics", MediaGridAdapter.this.pics);
					// The right image of row p is index 2p+1: row 0 gives 1, row 4 gives 9.
					intent.putExtra("index", position * 2 + 1);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ImageFullScreenActivity_Shop.class);
					intent.putExtra("pics", MediaGridAdapter.this.pics);
					intent.putExtra("index", position * 2 + 1);
					intent.putExtra("type", "shop_pic");
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					intent.putExtra("x", location[0]);
					intent.putExtra("y", location[1]);
					intent.putExtra("w", view.getWidth());
					intent.putExtra("h", view.getHeight());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
