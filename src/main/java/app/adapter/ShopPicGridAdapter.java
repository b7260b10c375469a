/*
 * Drives a photo-upload grid in which every record is a picture tile except the last position,
 * which is always an "add" tile. Tapping the add tile checks login and upload state before asking
 * PicturePicker to show its picker. Picture tiles load from a local file through BitmapCache when
 * the file exists, otherwise from a URL chosen by sourceType. Tapping a picture tile shows it full
 * size. Deleting a tile removes it and broadcasts "ImgDeleted" with the activity's class name.
 * When the deleted tile was the active upload, the first queued record is marked "1" and handed to
 * the host activity to upload.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.PostShopOaPicAct;
import com.selmevia.www.PostShopPicAct;
import com.selmevia.www.R;
import com.view.RoundAngleFrameLayout;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.model.SerialRecord;
import app.popup.ShopPicClassPopup;
import util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class ShopPicGridAdapter extends BaseAdapter {
	public BaseActivity activity;
	public ArrayList<SerialRecord> items;
	public DisplayImageOptions displayOptions;
	public PicturePicker callback;
	public PicUploader uploader;
	public NetworkUtils uploadState = new NetworkUtils();
	public GridView gridView;
	public ShopPicClassPopup menu;
	public int itemHeight;
	/**
	 * Stays 0 when max is blank. A non-numeric max makes Integer.parseInt throw in the
	 * constructor.
	 */
	public int maxCount = 0;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public String sourceType = "";
	public String typeName = "";
	public final String tag = getClass().getSimpleName();
	public static final String TYPE_INFO = "info";
	public static final String TYPE_SHOP_REVIEW = "dianpu_pingjia";
	public static final String TYPE_SHOP_PIC = "dianpu_pic";
	public static final String TYPE_SHOP_OA_PIC = "dianpu_oa_pic";
	/**
	 * titles and values are parallel arrays passed to ShopPicClassPopup. They stay null when
	 * typeName matches none of mainCategoryCodes 1 to 5.
	 */
	public String[] titles;
	public String[] values;

	public ShopPicGridAdapter(BaseActivity activity, GridView gridView,
			ArrayList<SerialRecord> items, PicturePicker callback,
			PicUploader uploader, String max, String type, String typeName) {
		this.sourceType = type;
		this.activity = activity;
		if (AppUtils.isNotBlank(max)) {
			maxCount = Integer.parseInt(max);
		}
		// Uses a disk cache without a memory cache, RGB_565 bitmaps and sampled scaling. The same
		// loading drawable is shown while loading, for an empty URI and on failure.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.gridView = gridView;
		this.items = items;
		this.callback = callback;
		this.uploader = uploader;
		this.typeName = typeName;
		if (typeName.equals(FilterOptions2.mainCategoryCodes[1])) {
			titles = new String[] { "菜品", "环境", "菜单" };
			values = new String[] { "2", "1", "5" };
		} else if (typeName.equals(FilterOptions2.mainCategoryCodes[2])
				|| typeName.equals(FilterOptions2.mainCategoryCodes[4])
				|| typeName.equals(FilterOptions2.mainCategoryCodes[5])) {
			titles = new String[] { "项目", "环境", "价目" };
			values = new String[] { "2", "1", "5" };
		} else if (typeName.equals(FilterOptions2.mainCategoryCodes[3])) {
			titles = new String[] { "产品", "环境", "价目" };
			values = new String[] { "2", "1", "5" };
		}
		menu = new ShopPicClassPopup(activity, titles, values, this);
		// 设置image的高
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The tile height is a fifth of the screen width minus 90dp. For example, a 1080px screen
		// where dpToPx returns 270 gives (1080 - 270) / 5 = 162px.
		float width = display.getWidth() - DisplayUtils.dpToPx(activity, 90.0F);
		itemHeight = (int) ((width / 5));
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = View.inflate(this.activity,
				R.layout.shop_gridview_push_item_new, null);

		FrameLayout frameLayout = (RoundAngleFrameLayout) view
				.findViewById(R.id.rf_img);
		// The cast assumes the inflated layout puts rf_img inside a RelativeLayout; otherwise a
		// ClassCastException is thrown.
		RelativeLayout.LayoutParams rrlp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		rrlp.height = itemHeight;
		frameLayout.setLayoutParams(rrlp);

		final ImageButton deleteBtn = (ImageButton) view
				.findViewById(R.id.delete_btn);
		final ImageView mImageView = (ImageView) view
				.findViewById(R.id.push_pic);

		TextView tv_status = (TextView) view.findViewById(R.id.tv_status);

		// The add tile is chosen purely by position. Whatever record sits at the last index is
		// never drawn as a picture.
		if (position == this.items.size() - 1) {// 最后一张图片显示+号
			mImageView.setImageResource(R.drawable.shop_add_pic);

			mImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!activity.isLoggedIn()) {
						activity.showNoNetworkTip();
						return;
					}
					if (PicUploader.uploading) {
						ToastUtil.show(activity, "图片正在上传...");
						return;
					}
					// uploader.ready is cleared before the count and state checks. It therefore
					// stays false even when the tap is then rejected.
					uploader.ready = false;
					if (items.size() > 30) {
						ToastUtil.show(activity, "最多只能上传30张图片");
						return;
					}
					boolean flag = false;
					// Any non-null record whose state is not "2" blocks the picker. For example,
					// states ["2", "1", "2"] show the uploading toast. Null entries are skipped.
					for (int i = 0; i < items.size(); i++) {
						SerialRecord temp = items.get(i);
						if (temp != null) {
							if (!(temp.getState().equals("2"))) {
								flag = true;
								break;
							}
						}
					}
					if (flag) {
						ToastUtil.show(activity, "图片正在上传...");
						return;
					} else {
						callback.showPickerDialog();
					}
				};
			});

			deleteBtn.setVisibility(View.GONE);
			tv_status.setVisibility(View.GONE);
		} else {
			final SerialRecord item = (SerialRecord) this.items.get(position);
			final String currentState = item.getState();
			if (typeName.equals(FilterOptions2.mainCategoryCodes[1])
					|| typeName.equals(FilterOptions2.mainCategoryCodes[2])
					|| typeName.equals(FilterOptions2.mainCategoryCodes[3])
					|| typeName.equals(FilterOptions2.mainCategoryCodes[4])
					|| typeName.equals(FilterOptions2.mainCategoryCodes[5])) {
				if (currentState.equals("2")) {
					tv_status.setVisibility(View.GONE);
				} else {
					tv_status.setVisibility(View.VISIBLE);
				}
			} else {
				if (currentState.equals("2")) {
					tv_status.setVisibility(View.GONE);
				} else {
					tv_status.setVisibility(View.VISIBLE);
				}
			}
			mImageView.setImageResource(R.drawable.pic_loading);
			String path = item.getNickname();
			// 从本地加载图片
			if (path != null && new File(path).exists()) {
				mImageView.setTag(path);
				bitmapCache.loadBitmap(mImageView, null, path, bitmapCallback);
			} else {
				// The remote URL is a per-sourceType base from ApiConstants followed by the
				// record's remark. An unknown sourceType leaves the loading drawable in place.
				if (sourceType.equals(TYPE_INFO)) {
					imageLoader.displayImage(ApiConstants.userAvatarUrl + item.getRemark(),
							mImageView, this.displayOptions, loadingListener);
				} else if (sourceType.equals(TYPE_SHOP_REVIEW)) {
					imageLoader.displayImage(ApiConstants.deviceId + item.getRemark(),
							mImageView, this.displayOptions, loadingListener);
				} else if (sourceType.equals(TYPE_SHOP_PIC)) {
					imageLoader.displayImage(ApiConstants.deviceId + item.getRemark(),
							mImageView, this.displayOptions, loadingListener);
				} else if (sourceType.equals(TYPE_SHOP_OA_PIC)) {
					imageLoader.displayImage(ApiConstants.dianpuManageUrl
							+ item.getRemark(), mImageView, this.displayOptions,
							loadingListener);
				}
			}

			// 点击查看图片
			if (sourceType.equals(TYPE_INFO)) {
				mImageView.setOnClickListener(new ImageClickListener(item
						.getNickname(), ApiConstants.userAvatarUrl + item.getAvatar()));
			} else if (sourceType.equals(TYPE_SHOP_REVIEW)) {
				mImageView.setOnClickListener(new ImageClickListener(item
						.getNickname(), ApiConstants.deviceId
						+ item.getAvatar()));
			} else if (sourceType.equals(TYPE_SHOP_PIC)) {
				mImageView.setOnClickListener(new ImageClickListener(item
						.getContent(), ApiConstants.deviceId
						+ item.getAvatar()));
			} else if (sourceType.equals(TYPE_SHOP_OA_PIC)) {
				mImageView.setOnClickListener(new ImageClickListener(item
						.getContent(), ApiConstants.dianpuManageUrl
						+ item.getAvatar()));
			}

			deleteBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Only a state "2" tile asks for confirmation before removal. Any other state
					// is removed at once.
					if (currentState.equals("2")) {
						final ConfirmDialog dialog = new ConfirmDialog(activity);
						dialog.setMessage("确定删除该图片？");
						dialog.setNegativeButton("取消").setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

						dialog.setPositiveButton("确定").setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										// Removes by the position captured when this row was
										// bound, not by looking up the record.
										items.remove(position);
										notifyDataSetChanged();
										String currentActivityName = activity
												.getClass().getName();
										Intent localIntent = new Intent(
												"ImgDeleted");
										localIntent.putExtra("activity",
												currentActivityName);
										activity.sendBroadcast(localIntent);
										dialog.dismiss();
									}
								});
					} else {
						ShopPicGridAdapter.this.items.remove(position);
						// The code treats "1" as the tile currently uploading. Removing it clears
						// the global uploading flag and promotes the first "0" record to "1". That
						// record is then passed to the host activity's upload method for
						// TYPE_SHOP_PIC or TYPE_SHOP_OA_PIC. The cast assumes the activity is
						// PostShopPicAct or PostShopOaPicAct respectively.
						if (currentState.equals("1")) {
							PicUploader.uploading = false;
							for (int i = 0; i < items.size(); i++) {
								SerialRecord temp = items.get(i);
								if (temp != null) {
									if (temp.getState().equals("0")) {
										temp.setState("1");
										if (sourceType.equals(
												TYPE_SHOP_PIC)) {
											((PostShopPicAct) activity)
													.compressAndUpload(temp,
															temp.getNickname(),
															false);
										} else if (sourceType.equals(
												TYPE_SHOP_OA_PIC)) {
											((PostShopOaPicAct) activity)
													.processPhoto(temp,
															temp.getNickname(),
															false);
										}
										// Only one queued record is started per deletion.
										break;
									}
								}
							}
						}
						notifyDataSetChanged();
						String currentActivityName = activity.getClass()
								.getName();
						Intent localIntent = new Intent("ImgDeleted");
						localIntent.putExtra("activity", currentActivityName);
						activity.sendBroadcast(localIntent);

					}

				}
			});

		}

		return view;
	}

	// 图片点击，显示大图
	public class ImageClickListener implements OnClickListener {
		public String localPath, imageUrl;

		public ImageClickListener(String localPath, String imageUrl) {
			this.imageUrl = imageUrl;
			this.localPath = localPath;
		}

		@Override
		public void onClick(View v) {
			final ImageDialog dialog = new ImageDialog(activity,
					R.style.dialog_show_img);
			dialog.show();
			// 先尝试从本地加载，没有则从网络加载
			Bitmap bmp = BitmapUtils.decodeScaledFromFile(localPath, activity);
			if (bmp == null) {
				dialog.loadImage(imageUrl);
			} else {
				dialog.setImage(bmp);
				dialog.setImageVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The bitmap is applied only when objects[0], read as a path, equals the ImageView's current
	 * tag. A null view or bitmap is logged and ignored.
	 */
	public BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {

		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bmp,
				Object... objects) {
			if (imageView == null || bmp == null) {
				Log.e(tag, "callback, bmp null");
				return;
			}

			String path = (String) objects[0];
			if (path != null && path.equals((String) imageView.getTag())) {
				imageView.setImageBitmap(bmp);
			} else {
				Log.e(tag, "callback, bmp not match");
			}
		}
	};

	public BitmapCache bitmapCache = new BitmapCache();

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
