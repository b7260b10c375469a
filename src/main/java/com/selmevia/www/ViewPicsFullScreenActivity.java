/*
 * Shows a list of picture entries passed in the launching Intent as swipeable full-screen pages,
 * and lets the user save the page in view to the device. onCreate reads the "pics" list, the start
 * "index", the "isYp" flag and the "type" string, then looks up the views, fills picUrls and
 * attaches the ImagePagerAdapter; picType decides URL prefixes, thumbnail and description
 * visibility, and the prev/next buttons. The adapter builds each page on demand, while picUrls
 * keeps the full URL for every index so the download button can find the current image. Saving
 * asks for permission first, then a worker thread fetches the bitmap and posts SaveResultRunnable
 * back to the UI thread to store it. A Handler shared with the page listener hides the download
 * button after slideDelay ms without a page change, and the destroyed flag keeps late callbacks
 * off a finished screen.
 */
package com.selmevia.www;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config2.AppConstants;
import app.config2.ApiConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.ToastUtil;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.TouchImageView;

import app.listener.ImageLoadListener;

import app.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen image viewer with paging and saving of the current image.
 */
public class ViewPicsFullScreenActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Values expected in the "type" extra; picType is compared against them to pick the URL
	 * prefix, whether thumbnail and description show, and whether prev/next buttons are visible.
	 */
	public static final String CLASS_PIC_TYPE="class_pic";
	public static final String INFO_PIC_TYPE="info_pic";
	public static final String SHOP_PIC_TYPE="shop_pic";
	public static final String SHOP_OA_PIC_TYPE="shop_oa_pic";
	public static final String SHOP_PINGJIA_PIC_TYPE="shop_pingjia_pic";//店铺评价图片
	public static final String FORUM_DETAIL_PIC_TYPE="forum_detail_pic";
	public static final String GIFT_CENTER_PIC_TYPE="gift_center_pic";
	public static final String HOUSE_DETAIL_PIC_TYPE="house_detail_pic";
	public static final String NEWS_DETAIL_PIC_TYPE="news_detail_pic";


	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for page types whose full image needs no extra step after loading; shop types pass
	 * their own listener instead.
	 */
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	/**
	 * Built in onCreate, so still null before it runs; detailOptions serves the full image and
	 * thumbOptions the small preview.
	 */
	public DisplayImageOptions detailOptions;
	public DisplayImageOptions thumbOptions;
	public LinearLayout prevButton,nextButton;
	public LinearLayout downloadButton;
	public ViewPager viewPager;
	/**
	 * One map per picture from the "pics" extra; the keys read are "pic", "smallpic" and
	 * "miaoshu".
	 */
	public ArrayList<HashMap<String,String>> pictures;
	public ImagePagerAdapter imageAdapter;
	/**
	 * Index of the page in view, kept in step by onPageSelected and the prev/next buttons and used
	 * by downloadCurrent to index picUrls.
	 */
	public int currentIndex=0;
	public boolean isYpMode;
	public String picType=CLASS_PIC_TYPE;

	/**
	 * Set in onDestroy and checked by the hide timer and by SaveResultRunnable's failure path so
	 * they stop touching a finished screen.
	 */
	public boolean destroyed=false;
	public PermissionHelper permissionHelper;
	/**
	 * Milliseconds the download button stays visible after the last page change; 5000 means 5
	 * seconds.
	 */
	public int slideDelay=5000;
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; message 0 is
	 * the only one handled and means hide the download button.
	 */
	public Handler handler=new Handler(){    //延时自动隐藏下载按钮
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if (destroyed){
					return ;
				}
				if(downloadButton.getVisibility()==View.VISIBLE){
					downloadButton.setVisibility(View.GONE);
				}
			}
		};
	};

	/**
	 * Hands the result to PermissionHelper so the callback registered in onClick fires; the null
	 * check covers results arriving before onCreate created the helper.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore from saved state this returns before setContentView, so no views, options or
		// picture data are set up in that case.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_view_pics);
		// Slide-in transition; finish plays the mirrored pair.
		ViewPicsFullScreenActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.setActivity(this);
		activityHelper.setStatusBarColor("#F6F6F6");
		applyActivityHelper(activityHelper);
		MyApplication.getInstance().addActivity(this);
		// Same placeholder for loading, empty URI and failure; no memory cache but disk cache,
		// ImageScaleType.NONE decodes at full size, and RGB_565 uses 2 bytes per pixel instead of
		// 4 for ARGB_8888.
		detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic_detail) // 设置图片在加载过程中的图片
				.showImageForEmptyUri(R.drawable.pic_loading_nopic_detail) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic_loading_nopic_detail) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)	// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)		// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.NONE) 	// 设置图片以如何的编码方式显示
				.displayer(new SimpleBitmapDisplayer())	// 直接显示图片
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		// The thumbnail decodes with in-sample scaling so the small preview costs less memory than
		// the full image.
		thumbOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)	// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)		// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 	// 设置图片以如何的编码方式显示
				.displayer(new SimpleBitmapDisplayer())	// 直接显示图片
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		Intent intent=getIntent();
		// The caller must put an ArrayList of HashMap under "pics"; the cast is unchecked, so a
		// different type fails only when elements are read.
		pictures=(ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pics");
		currentIndex=intent.getIntExtra("index", 0);
		isYpMode=intent.getBooleanExtra("isYp", false);
		// Replaces the field default with the extra's value.
		picType=intent.getStringExtra("type");

		initViews();
		buildPicUrls(pictures);
		imageAdapter=new ImagePagerAdapter();
		viewPager.setAdapter(imageAdapter);
		// The listener is attached after this call, so onPageSelected does not fire for the start
		// page; the first hide timer is posted directly on the next line.
		viewPager.setCurrentItem(currentIndex);
		handler.sendEmptyMessageDelayed(0, slideDelay);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex=position;
				// Cancels the pending hide so the old timer cannot hide the button just shown;
				// e.g. a swipe 4 s after opening keeps it visible for 5 s more.
				handler.removeMessages(0);
				if(downloadButton.getVisibility()==View.GONE){
					downloadButton.setVisibility(View.VISIBLE);
				}
				handler.sendEmptyMessageDelayed(0, slideDelay);
				// Pages kept beside the selected one go back to their original zoom.
				for (int i = 0; i < viewPager.getChildCount(); i++) {
					((TouchImageView) viewPager.getChildAt(i).findViewById(R.id.img)).resetZoom();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The permission requested depends on API level; request code 100 is what PermissionHelper
		// matches in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 33) { // Android 13+
			permissionHelper = new PermissionHelper(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 100);
		} else {
			permissionHelper = new PermissionHelper(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
		}

	}

	/**
	 * Resolves the URL from picUrls at currentIndex; a blank entry, stored for pictures without
	 * "pic", ends in the address-error toast.
	 */
	public final void downloadCurrent(){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		String url="";
		if(currentIndex<=picUrls.size()-1){
			url=picUrls.get(currentIndex);
		}
		if(AppUtils.isNotBlank(url)){
			// The button is hidden and its timer cancelled so it cannot be tapped again while this
			// save runs.
			downloadButton.setVisibility(View.GONE);
			handler.removeMessages(0);
			// SaveResultRunnable uses element 0 as the directory and element 1 as the file name,
			// joining them into one path.
			String[] fileInfo=AppUtils.getPictureFileInfo();
			if(fileInfo!=null){
				Thread downloadThread = new Thread(new SaveImageTask(this, url, fileInfo));
				downloadThread.start();
			}else{
				showToast("保存失败");
			}

		}else{
			showToast("下载地址错误");
		}
	}




	/**
	 * Creates page views on demand from pictures; getCount returns 0 when the list is null,
	 * leaving the pager empty.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		public ImagePagerAdapter() {
		}

		@Override
		public int getCount() {
			if(pictures!=null){
				return pictures.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HashMap<String,String> curPicInfo=pictures.get(position);
			// Each page is inflated fresh; destroyItem only detaches it, nothing is recycled.
			View imageLayout = View.inflate(ViewPicsFullScreenActivity.this, R.layout.detail_img_viewpager_item, null);
			final TouchImageView img = (TouchImageView) imageLayout.findViewById(R.id.img);
			final ImageView imgSmall = (ImageView) imageLayout.findViewById(R.id.img_small);
			final TextView miaoshuText =(TextView)imageLayout.findViewById(R.id.tv_desc);
			TextView currPageText = (TextView)imageLayout.findViewById(R.id.tv_current_page);
			// isYp mode wins over the type: it shows the description but never the thumbnail; the
			// three shop types show both, all others neither.
			if(isYpMode){
				miaoshuText.setVisibility(View.VISIBLE);
				imgSmall.setVisibility(View.GONE);
			}else if(picType.equals(SHOP_PIC_TYPE)){
				miaoshuText.setVisibility(View.VISIBLE);
				imgSmall.setVisibility(View.VISIBLE);
			}else if(picType.equals(SHOP_OA_PIC_TYPE)){
				miaoshuText.setVisibility(View.VISIBLE);
				imgSmall.setVisibility(View.VISIBLE);
			}else if(picType.equals(SHOP_PINGJIA_PIC_TYPE)){
				miaoshuText.setVisibility(View.VISIBLE);
				imgSmall.setVisibility(View.VISIBLE);
			}else{
				miaoshuText.setVisibility(View.GONE);
				imgSmall.setVisibility(View.GONE);
			}
			String miaoshu=curPicInfo.get("miaoshu");
			String pic=curPicInfo.get("pic");
			if(AppUtils.isNotBlank(miaoshu)){
				miaoshuText.setText(miaoshu);
			}
			// The URL rules here mirror buildPicUrls; both must change together or the saved image
			// will differ from the one shown.
			String imageUrl="";
			if(AppUtils.isNotBlank(pic)){
				imageUrl=ApiConstants.userAvatarUrl;
				if(picType.equals(CLASS_PIC_TYPE)){
					imageUrl=ApiConstants.userAvatarUrl+pic;
					imageLoader.displayImage(imageUrl, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(INFO_PIC_TYPE)){
					imageUrl=ApiConstants.userPhone+pic;
					imageLoader.displayImage(imageUrl, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(SHOP_PIC_TYPE)){
					// The thumbnail loads first as a preview; when the full bitmap arrives the
					// listener records its URI in the shared displayedImages set and hides the
					// thumbnail.
					String smallPic=curPicInfo.get("smallpic");
					String smallPicUrl=ApiConstants.deviceId+smallPic;
					imageUrl=ApiConstants.deviceId+pic;
					imageLoader.displayImage(smallPicUrl, imgSmall, thumbOptions,imageLoadingListener);
					imageLoader.displayImage(imageUrl, img, detailOptions, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !ImageLoadListener.displayedImages.contains(imageUri);
								if (firstDisplay) {
									ImageLoadListener.displayedImages.add(imageUri);
								}
								imgSmall.setVisibility(View.GONE);
							}
						}
					});
				}else if(picType.equals(SHOP_PINGJIA_PIC_TYPE)){
					String smallPic=curPicInfo.get("smallpic");
					String smallPicUrl=ApiConstants.deviceId+smallPic;
					imageUrl=ApiConstants.deviceId+pic;
					imageLoader.displayImage(smallPicUrl, imgSmall, thumbOptions,imageLoadingListener);
					imageLoader.displayImage(imageUrl, img, detailOptions, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !ImageLoadListener.displayedImages.contains(imageUri);
								if (firstDisplay) {
									ImageLoadListener.displayedImages.add(imageUri);
								}
								imgSmall.setVisibility(View.GONE);
							}
						}
					});
				}else if(picType.equals(FORUM_DETAIL_PIC_TYPE)){
					// For these types "pic" already holds a complete URL and is used unchanged.
					imageLoader.displayImage(pic, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(NEWS_DETAIL_PIC_TYPE)){
					imageLoader.displayImage(pic, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(GIFT_CENTER_PIC_TYPE)){
					imageLoader.displayImage(pic, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(HOUSE_DETAIL_PIC_TYPE)){
					imageLoader.displayImage(pic, img, detailOptions,imageLoadingListener);
				}else if(picType.equals(SHOP_OA_PIC_TYPE)){
					String smallPic=curPicInfo.get("smallpic");
					String smallPicUrl=ApiConstants.dianpuManageUrl+smallPic;
					imageUrl=ApiConstants.dianpuManageUrl+pic;
					imageLoader.displayImage(smallPicUrl, imgSmall, thumbOptions,imageLoadingListener);
					imageLoader.displayImage(imageUrl, img, detailOptions, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !ImageLoadListener.displayedImages.contains(imageUri);
								if (firstDisplay) {
									ImageLoadListener.displayedImages.add(imageUri);
								}
								imgSmall.setVisibility(View.GONE);
							}
						}
					});
				}
			}
			// Page counter is 1-based, e.g. position 0 of 3 pictures shows "1/3".
			currPageText.setText((position+1)+"/"+pictures.size());
			// Tapping the image closes the viewer.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewPicsFullScreenActivity.this.finish();
				}
			});
			// The same view is added and returned because isViewFromObject matches pages by
			// identity.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches pages that the pager no longer keeps beside the current one.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Must run before the adapter is set, since it looks up the ViewPager and buttons the rest of
	 * onCreate uses.
	 */
	public void initViews(){
		viewPager=(ViewPager)findViewById(R.id.img_viewpager);
		prevButton=(LinearLayout) findViewById(R.id.ll_pre_img);
		prevButton.setOnClickListener(this);
		nextButton=(LinearLayout) findViewById(R.id.ll_next_img);
		nextButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the buttons' layout space for these types.
		if(picType.equals(FORUM_DETAIL_PIC_TYPE)||picType.equals(GIFT_CENTER_PIC_TYPE)||picType.equals(NEWS_DETAIL_PIC_TYPE)){
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}else{
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
		downloadButton=(LinearLayout)findViewById(R.id.ll_download);
		downloadButton.setOnClickListener(this);
	}

	/**
	 * Filled once in onCreate; entry i belongs to pictures entry i, which is why downloadCurrent
	 * can index it with currentIndex.
	 */
	public List<String> picUrls = new ArrayList<String>();

	/**
	 * Appends one URL per picture without clearing picUrls first; types not matched keep the
	 * userAvatarUrl prefix, and e.g. type "info_pic" with pic "a.jpg" gives userPhone + "a.jpg".
	 */
	public void buildPicUrls(ArrayList<HashMap<String, String>> pics) {
		List<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < pics.size(); i++) {
			HashMap<String,String> curPicInfo=pics.get(i);
			String pic=curPicInfo.get("pic");
			if(AppUtils.isNotBlank(pic)){
				String pictureurl = ApiConstants.userAvatarUrl+pic;
				if(this.picType.equals(CLASS_PIC_TYPE)){
					pictureurl=ApiConstants.userAvatarUrl+pic;
				}else if(this.picType.equals(INFO_PIC_TYPE)){
					pictureurl=ApiConstants.userPhone+pic;
				}else if(this.picType.equals(SHOP_PIC_TYPE)){
					pictureurl=ApiConstants.deviceId+pic;
				}else if(picType.equals(SHOP_PINGJIA_PIC_TYPE)){
					pictureurl=ApiConstants.deviceId+pic;
				}else if(picType.equals(FORUM_DETAIL_PIC_TYPE)||picType.equals(NEWS_DETAIL_PIC_TYPE)||picType.equals(GIFT_CENTER_PIC_TYPE)||picType.equals(HOUSE_DETAIL_PIC_TYPE)){
					pictureurl=pic;
				}else if(picType.equals(SHOP_OA_PIC_TYPE)){
					pictureurl=ApiConstants.dianpuManageUrl+pic;
				}
				picUrls.add(pictureurl);
			}else{
				// An empty entry keeps indices aligned with pictures for pages without a "pic".
				picUrls.add("");
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons stop at the ends of the list; setCurrentItem also triggers onPageSelected,
		// which restarts the hide timer.
		if (id == R.id.ll_pre_img) {
			if(currentIndex>0){
				currentIndex--;
				viewPager.setCurrentItem(currentIndex);
			}
		} else if (id == R.id.ll_next_img) {
			if(currentIndex<pictures.size()-1){
				currentIndex++;
				viewPager.setCurrentItem(currentIndex);
			}
		} else if (id == R.id.ll_download) {
			// Saving needs the storage permission: granted leads to downloadCurrent, a system
			// denial opens the settings dialog, and a plain denial does nothing.
			permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
				@Override
				public void onPermissionGranted() {
					downloadCurrent();
				}

				@Override
				public void onPermissionDeniedBySystem(List<String> permissions) {
					permissionHelper.showSettingsDialog(ViewPicsFullScreenActivity.this, permissions);
				}

				@Override
				public void onPermissionDenied() {
				}

				@Override
				public void onIndividualPermissionGranted(String[] grantedPermission) {
				}
			});
		}
	}

	/**
	 * Returns null when external storage is not mounted; otherwise creates the download directory
	 * if missing and returns its path.
	 */
	public static String getSaveDirectory() {
		String strPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strPath = AppConstants.DOWNLOAD_DIR;
			File temp = new File(strPath);
			if (!temp.exists()) {
				temp.mkdirs();
			}
		}
		return strPath;
	}

	/**
	 * Blocking network read, so it must run off the main thread as SaveImageTask does; returns
	 * null on URL or IO errors, and decodeStream returns null for data it cannot decode.
	 */
	public Bitmap downloadBitmap(String url) {
		try {
			URL u = new URL(url);
			InputStream in = u.openStream();
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Up to Android 10 it overwrites the file at filePath as JPEG quality 90; later versions
	 * ignore filePath and insert a new MediaStore image instead.
	 */
	public final boolean saveBitmap(Bitmap bitmap, String filePath) {
		// Android 10及以下版本继续使用原有逻辑
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			try {
				File f = new File(filePath);
				// Deleting first makes the save replace any earlier file of the same name.
				if (f.exists()) {
					f.delete();
				}
				FileOutputStream out = new FileOutputStream(f);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			// Android 11+版本 (API级别30+) 使用MediaStore API保存图片
			Long tsLong = System.currentTimeMillis();
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(tsLong));
			String fileDisplayName = String.format("exampleapp_%s.png", name);
			
			// 设置文件元数据
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, 
					Environment.DIRECTORY_PICTURES + File.separator + "ExampleApp.example");
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileDisplayName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			// MediaStore date columns hold seconds, hence the division of the millisecond time by
			// 1000.
			values.put(MediaStore.MediaColumns.DATE_ADDED, tsLong / 1000);
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, tsLong / 1000);
			// The entry stays pending while bytes are written so other apps do not see a
			// half-written image.
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);
			
			final ContentResolver resolver = getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// A failed insert leaves nothing to clean up, so it returns directly.
			if (uri == null) {
				return false;
			}
			
			try {
				try (final OutputStream stream = resolver.openOutputStream(uri)) {
					// 压缩图片
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
						throw new IOException("Failed to compress");
					}
				}
				
				// 更新文件状态，表示写入完成
				values.clear();
				// Clearing the pending flag publishes the finished image.
				values.put(MediaStore.Images.Media.IS_PENDING, 0);
				// 确保不会有过期标记
				values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
				resolver.update(uri, values, null, null);
				
				return true;
			} catch (IOException e) {
				// Removes the pending entry so a failed write leaves no empty item in the gallery.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// API级别30+ 可以清理失败的记录
					resolver.delete(uri, null);
				}
				System.out.println("Exception "+e.toString());
				return false;
			}
		}
	}

	/**
	 * Runs on a worker thread so the network fetch stays off the UI thread, then hands the bitmap,
	 * null on failure, to SaveResultRunnable on the UI thread.
	 */
	public class SaveImageTask implements Runnable {
		private final ViewPicsFullScreenActivity activity;
		private final String url;
		private final String[] paths;
		public SaveImageTask(ViewPicsFullScreenActivity activity, String url, String[] paths) {
			this.activity = activity;
			this.url = url;
			this.paths = paths;
		}
		@Override
		public void run() {
			Bitmap bitmap = activity.downloadBitmap(url);
			activity.runOnUiThread(new SaveResultRunnable(this, bitmap));
		}
	}

	public class SaveResultRunnable implements Runnable {
		private final SaveImageTask task;
		private final Bitmap bitmap;
		public SaveResultRunnable(SaveImageTask task, Bitmap bitmap) {
			this.task = task;
			this.bitmap = bitmap;
		}
		@Override
		public void run() {
			// Success shows the directory in a toast and broadcasts a media scan for directory
			// plus file name; the failure toast is skipped once the activity is destroyed.
			if (AppUtils.saveBitmapToGallery(task.activity, bitmap, task.paths[0], task.paths[1])) {
				if (MyApplication.getInstance() != null) {
					ToastUtil.show(MyApplication.getInstance().getApplicationContext(), "图片已保存至"+task.paths[0]);
					task.activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(new java.io.File(task.paths[0]+task.paths[1]))));
				}
			} else {
				if (task.activity.destroyed) {
					return;
				}
				task.activity.showToast("保存失败");
			}
		}
	}


	@Override
	public void finish() {
		// Removes this screen from the application's activity list before finishing, and plays the
		// reverse transition after super.finish.
		MyApplication.getInstance().removeActivity(ViewPicsFullScreenActivity.class);
		super.finish();
		ViewPicsFullScreenActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy so pending timer messages and save results stop touching
		// views.
		this.destroyed=true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟的统计方法
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initData() {
	}

}
