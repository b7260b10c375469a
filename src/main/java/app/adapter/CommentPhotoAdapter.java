/*
 * Backs the photo grid of a forum comment. A first item with weight 0 becomes an add-photo camera
 * cell that opens the picker only when the user is logged in, nothing is uploading and the photo
 * count is within the limit. Every other item shows its image from the local file if that path
 * exists, otherwise from a remote URL through ImageLoader. These items also show a status badge
 * and a delete button, which hands removal to ForumCommentDialog. The adapter holds the caller's
 * items list by reference, but the limit and upload checks read photoManager.commentItems.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solreTor.BitmapCache;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;
import app.dialog.ImageDialog;
import app.listener.ImageLoadListener;
import app.model.SerialRecord;
import app.util.BitmapUtils;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

// Forum comment photo icons GridView
public class CommentPhotoAdapter extends BaseAdapter {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public BaseActivity activity;
	public ArrayList<SerialRecord> items;
	public ForumCommentDialog photoManager;
	public PicUploader uploadState;
	public PicturePicker picker;
	public BitmapCache bitmapCache;
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public final String logTag = this.getClass().getSimpleName();
	/**
	 * A bitmap is applied only if params[0] still equals the ImageView tag set just before
	 * loadBitmap. A view rebound to another path while decoding therefore drops the late result
	 * instead of showing the wrong photo.
	 */
	public BitmapCache.BitmapCallback bitmapCallback = new BitmapCache.BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageView img, Bitmap bmp, Object... params) {
			if (img != null && bmp != null) {
				String path = (String) params[0];
				if (path != null && path.equals((String) img.getTag())) {
					img.setImageBitmap(bmp);
				} else {
					Log.e(logTag, "callback, bmp not match");
				}
			} else {
				Log.e(logTag, "callback, bmp null");
			}
		}
	};

	public CommentPhotoAdapter(BaseActivity activity, ArrayList<SerialRecord> items, PicturePicker picker, PicUploader uploadState, ForumCommentDialog photoManager, BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
		this.activity = activity;
		// Remote thumbnails use a disk cache with no memory cache and RGB_565 decoding. The
		// pic_loading drawable serves as the loading, empty-URI and failure placeholder.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading).showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.items = items;
		this.picker = picker;
		this.uploadState = uploadState;
		this.photoManager = photoManager;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored (hence the lint
		// suppression), so no tag or listener from another position can carry over.
		convertView = View.inflate(activity, R.layout.forum_detail_comment_photo_icon_item, null);
		ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_btn);
		ImageView photoImg = (ImageView) convertView.findViewById(R.id.push_pic);
		TextView statusView = (TextView)convertView.findViewById(R.id.tv_status);

		SerialRecord comment = items.get(position);

		// Only position 0 can be the camera cell; a weight-0 record at any later position is drawn
		// as an ordinary photo.
		if (comment.getWeight() == 0 && position == 0) {

			photoImg.setImageResource(R.drawable.forum_detail_camera);
			photoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activity.isLoggedIn()) {					
						// PicUploader.uploading is a static flag, so an upload started anywhere in
						// the app blocks picking here.
						if (PicUploader.uploading) {
							ToastUtil.show(activity, "图片正在上传...");
						} else {
							uploadState.ready = false;

							// Limit maximum upload pics
							if (photoManager.commentItems.size() <= 30) {

								// If one of items is uploading, block
								boolean isUploading = false;
								// The scan starts at index 1 and skips null entries; any remaining
								// entry whose state is not "2" counts as still uploading and
								// blocks the picker.
								for (int i = 1; i < photoManager.commentItems.size(); i++) {
									SerialRecord t = photoManager.commentItems.get(i);
									if (t != null) {
										if (!t.getState().equals("2")) {
											isUploading = true;
											break;
										}
									}
								}
								if (isUploading) {
									ToastUtil.show(activity, "图片正在上传...");
								} else {
									picker.showPickerDialog();
								}
							} else {
								ToastUtil.show(activity, "最多只能上传30张图片");
							}
						}
					} else {
						activity.showNoNetworkTip();
					}
				}						
			});
			deleteBtn.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
		} else {
			photoImg.setImageResource(R.drawable.pic_loading);
			SerialRecord current = items.get(position);
			// The nickname field carries the local file path and the remark field carries the
			// remote image name appended to userAvatarUrl.
			String loadPath = current.getNickname();
			if (loadPath != null && (new File(loadPath)).exists()) {
				photoImg.setTag(loadPath);
				bitmapCache.loadBitmap(photoImg, null, loadPath, bitmapCallback);
			} else {
				String loadUrl = ApiConstants.userAvatarUrl + current.getRemark();
				imageLoader.displayImage(loadUrl, photoImg, displayOptions, loadingListener);
			}

			// The full-size viewer gets the local path plus a URL built from the record id, which
			// the listener falls back to when the file cannot be decoded.
			photoImg.setOnClickListener(new PhotoClickListener(current.getNickname(), ApiConstants.userAvatarUrl + current.getRecordId()));

			final String status = current.getState();
			// State "2" hides the status badge; any other state keeps it visible. getState must
			// not be null here.
			if (status.equals("2")) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
			}

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Photos in state "2" need confirmation through a dialog before removal;
					// photos in any other state are removed at once.
					if (status.equals("2")) {
						final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
						confirmDialog.setMessage("确定删除该图片？");
						confirmDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
						confirmDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The record is looked up by position when the button is pressed,
								// not captured at bind time, so it reflects the list as it is at
								// click time.
								photoManager.removePhoto(items.get(position));
								confirmDialog.dismiss();
							}
						});
					} else {
						photoManager.removePhoto(items.get(position));
					}
				}
			});
		}
		return convertView;
	}

	public class PhotoClickListener implements View.OnClickListener{
		public String url;
		public String path;
		public PhotoClickListener(String p, String url) {
			this.url = url;
			this.path = p;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before decoding; a null result from decodeScaledFromFile
			// switches it to loading the remote URL.
			ImageDialog imgDialog = new ImageDialog(activity, R.style.dialog_show_img);
			imgDialog.show();
			Bitmap bm = BitmapUtils.decodeScaledFromFile(path, activity);
			if (bm == null) {				
				imgDialog.loadImage(url);
			} else {
				imgDialog.setImage(bm);
				imgDialog.setImageVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
