/*
 * A drop-down list of image folders for the image grid screen. setImages must be called to attach
 * an adapter before any rows appear. Tapping a row tells the owning activity to switch to that
 * bucket index and then dismisses. toggle shows the list below an anchor; on Android N and later
 * it first sets the height so the window ends at the bottom of anchorLayout.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solreTor.ImageBucketAdapter;
import com.solreTor.ImageGridActivity;
import com.selmevia.www.R;

import java.util.List;

import app.album.ImageBucket;

/**
 * 相机相册文件夹列表弹出窗口
 * 
 * 
 */
public class ImageFolderPopup extends PopupWindow {
	public Activity activity;
	public List<ImageBucket> images;
	public ListView listView;
	public LinearLayout anchorLayout;

	/**
	 * activity must be an ImageGridActivity, because the row listener casts it on every tap.
	 */
	public ImageFolderPopup(Activity activity, LinearLayout anchorLayout) {
		super(activity);
		this.activity = activity;
		this.anchorLayout= anchorLayout;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popupwindow_grid_pic, null);

		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listView = (ListView) contentView.findViewById(R.id.listview);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((ImageGridActivity) activity).switchBucket(position);

				dismiss();
			}
		});

		this.setAnimationStyle(0);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Each call builds a new adapter over the given list and replaces any previous one.
	 */
	public void setImages(List<ImageBucket> images) {
		this.images = images;
		ImageBucketAdapter adapter = new ImageBucketAdapter(this.activity,
				this.images);
		listView.setAdapter(adapter);
	}

	public void toggle(View anchorView) {
		if (isShowing()) {
			dismiss();
		} else {
			// Below N, the MATCH_PARENT height set in the constructor is used unchanged.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				// 7.0一下
				showAsDropDown(anchorView);
			}else{
				//7.0以上
				Rect rect = new Rect();
				anchorView.getGlobalVisibleRect(rect);
				// rect.bottom is the anchor's lower edge in root-view coordinates. For example, an
				// anchorLayout 1800 pixels tall with the anchor ending at 200 gives a height of
				// 1600. The height stays set for later shows.
				int h =anchorLayout.getHeight() - rect.bottom;
				setHeight(h);
				showAsDropDown(anchorView);
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}


	public ListView getListView() {
		return listView;
	}

}
