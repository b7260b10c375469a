/*
 * Shows one image full screen inside a dialog. The image comes either from a bitmap passed in or
 * from a URL loaded through the shared image loader. onCreate inflates the layout, stretches the
 * window, finds the zoomable image view and builds the display options. setImage, loadImage and
 * setImageVisibility all depend on those fields, so they only work once the dialog has been
 * created, for example after show(). A tap on the image, or any touch the dialog itself receives,
 * closes it.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.view.TouchImageView;
import app.listener.ImageLoadListener;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ImageDialog extends Dialog {
	public TouchImageView imageView;
	/**
	 * This is the process-wide loader instance, so the loads below share its caches and its
	 * asynchronous loading.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	/**
	 * The same listener is passed to every loadImage call; what it does is defined in
	 * ImageLoadListener.
	 */
	public ImageLoadingListener loadingListener = new ImageLoadListener();

	public ImageDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_show_img);
		final Window window = getWindow();// 获得window
		LayoutParams lp = window.getAttributes();// 获得对话框的布局参数
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		Display d = window.getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
		lp.width = LayoutParams.MATCH_PARENT;// 对话框占屏幕宽度
		lp.height = LayoutParams.MATCH_PARENT; // 对话框占屏幕高度
		window.setAttributes(lp);// 设置窗口属性
		// Both the back key and a touch outside the content close the dialog.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		imageView = (TouchImageView) findViewById(R.id.img_in_dialog);
		// The image fills the window, so a simple tap on it is the main way to close the viewer.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The keyboard starts hidden, and the window resizes if a keyboard does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The loading, empty-URL and failure cases all show the same placeholder. Images are
		// cached on disk but not in memory, decoded with an integer sample size, and stored as
		// RGB_565, which uses 2 bytes per pixel instead of 4.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic_detail)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
				.showImageOnFail(R.drawable.pic_loading_nopic_detail)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()) // 正常显示一张图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any event that reaches the dialog closes it, including the first touch-down. The event
		// is then still handed to the base class.
		dismiss();
		return super.onTouchEvent(event);
	}

	public ImageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setImage(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
	}

	public void loadImage(String url) {
		// The load is asynchronous: the placeholder shows first and the loaded image replaces it
		// later.
		imageLoader.displayImage(url, imageView, displayOptions, loadingListener);
	}

	public void setImageVisibility(int visibility) {
		imageView.setVisibility(visibility);
	}
}
