/*
 * Lets the user pick or shoot photos for a shop review, compresses each one and uploads them one
 * at a time. pics is shared with PostPingjia.instance.picList and always ends with a null "add
 * picture" slot. Record states drive the queue: items in "0" wait, "1" is uploading and "2" is
 * done. uploadPic compresses a photo and hands it to PicUploader. UploadCallback then marks the
 * result and starts the next "0" item, so uploads run in a chain. Leaving or posting is refused
 * while any upload is unfinished, and an "ImgDeleted" broadcast triggers a recount.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;
import app.model.SerialRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.PicturePicker;
import app.util.PicUploader;

import callback.ResultCallback;

import org.json.JSONObject;

import app.adapter.PushImageAdapter;

import picker.PicSelection;

/**
 * 发布点评的公共图片页
 */
public class CommonPicAct extends BaseActivity implements View.OnClickListener {
	public RelativeLayout leftButton, rightButton;
	public TextView titleText, rightText;
	public PicturePicker picManager;
	public MyGridView gridView;
	public LinearLayout postButtonLayout;
	public PrefsStore prefs;
	/**
	 * Set to the running page in onCreate so other classes can reach it.
	 */
	public static CommonPicAct instance = null;
	/**
	 * Selects the shop review branch in initData, initViews, setupAdapter and uploadPic.
	 */
	public static final String TYPE_POST_SHOP_PINGJIA = "post_shop_pingjia"; // 发布点评的图片
	/**
	 * 是提交状态。初始false，发布时true
	 */
	public boolean submitting = false;
	/**
	 * 是否发布状态。
	 */
	public boolean publishing = false;
	/**
	 * 待上传的图片个数
	 */
	public int pendingCount = 0;
	/**
	 * 是否在编辑状态
	 */
	public boolean dirty = false;
	public PicUploader uploader;
	public String lastPath = "";
	/**
	 * 图片集合
	 */
	public ArrayList<SerialRecord> pics;
	/**
	 * 当前上传的图片
	 */
	public SerialRecord lastPic = null;
	/**
	 * 是否拍照
	 */
	public boolean fromCamera = false;
	/**
	 * 压缩后保存的图片路径
	 */
	public String savedPath = "";
	/**
	 * 上传图片等待队列
	 */
	public ArrayList<String> pendingPaths = new ArrayList<String>();
	public PushImageAdapter picAdapter;
	/**
	 * 页面是否已销毁
	 */
	public boolean destroyed = false;
	/**
	 * 记录当前上传的图片地址
	 */
	public String currentPicPath;
	/**
	 * 图片上传类型
	 */
	public String type = TYPE_POST_SHOP_PINGJIA;
	/**
	 * 已上传成功的图片个数
	 */
	public int uploadedCount;
	public String orderId;
	public String draftId;
	public String shopId;
	/**
	 * 拍照图片保存路径
	 */
	public String cameraPath = "";
	/**
	 * 图片序号，用于拼接图片名
	 */
	public int picIndex = 0;
	/**
	 * onCreate returns early when restoring saved state and then never registers the receiver, so
	 * onDestroy checks this flag before unregistering.
	 */
	private boolean receiverRegistered = false;

	/**
	 * 初始化带图Act界面
	 */
	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		// picManager is created only for the shop review type.
		if (type.equals(TYPE_POST_SHOP_PINGJIA)) {
			picManager = new PicturePicker(this, "shop_pingjia");
		}
		gridView = (MyGridView) findViewById(R.id.push_pic_gridview);
		// ColorDrawable(0) is fully transparent, which hides the default press highlight on grid
		// cells.
		gridView.setSelector(new ColorDrawable(0));
		postButtonLayout = (LinearLayout) findViewById(R.id.ll_post);
		postButtonLayout.setOnClickListener(this);
	}

	/**
	 * 初始化相关子类的定制化<br>
	 * 空方法
	 */
	public void initExtra() {
	}

	/**
	 * 加载各个子类adapter
	 */
	public void setupAdapter() {
		if (type.equals(TYPE_POST_SHOP_PINGJIA)) {
			// The adapter gets the same pics list, picker and uploader, so any change to pics
			// shows after notifyDataSetChanged.
			picAdapter = new PushImageAdapter(this, gridView, pics, picManager, uploader, shopId, "dianpu_pingjia");
		}
		gridView.setAdapter(picAdapter);
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据,只是简单初始化变量.<br>
	 * 从intent获取type.
	 */
	public void initData() {
		// The intent must carry a "type" extra, because the next line calls equals on it.
		type = getIntent().getStringExtra("type");
		if (type.equals(TYPE_POST_SHOP_PINGJIA)) {
			//发布点评
			if (PostPingjia.instance != null) {
				//图片集合的桥接
				pics = PostPingjia.instance.picList;
			}
		}
		//图片上传类
		uploader = new PicUploader(this);
		/**
		 * 添加最后一个“请添加图片”
		 */
		if (pics != null) {
			// Appends one trailing null placeholder unless the last element is already null. For
			// example, [] becomes [null], [A,B] becomes [A,B,null], and [A,null] is left
			// unchanged.
			if (pics.size() == 0 || pics.get(pics.size() - 1) != null) {
				if (pics.size() == 0) {
					pics.add(0, null);
				} else {
					pics.add(pics.size(), null);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// On restore from saved state nothing below runs: no layout, no receiver, and pics and
		// uploader stay null.
		if (arg0 != null) {
			return;
		}
		// Finishes any earlier instance of this page so only one stays open.
		MyApplication.getInstance().finishActivitiesOfClass(CommonPicAct.class);
		setContentView(R.layout.act_post_pic);
		//动画
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		/**
		 * 设置状态栏
		 */
		ActivityHelper sa = new ActivityHelper();
		sa.attach(this);
		initImmersionBar(sa);
		MyApplication.getInstance().addActivity(CommonPicAct.this);
		prefs = new PrefsStore(this);
		submitting = false;
		instance = this;
		// Picker limits for this page: at most 9 photos per pick and 30 in total.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;
		publishing = false;
		// Order matters here. initData builds pics and uploader, initViews builds gridView and
		// picManager, and setupAdapter needs all of them.
		initData();
		initViews();
		// 调用子类定制
		initExtra();
		setupAdapter();
		/**
		 * （一）注册  来自MyGridView的删除图片的通知ImgDeleted<br>
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("ImgDeleted");
		registerReceiver(imgDeletedReceiver, filter);
		receiverRegistered = true;
		//刷新数量
		updateCount(pics.size());
		//没有已上传的图片时，打开选图弹窗
		if (uploadedCount == 0) {
			// When nothing is uploaded yet, the picker dialog opens straight away.
			uploader.ready = false;
			picManager.showPickerDialog();
		}
	}

	/**
	 * 判断是否安全关闭   (正在上传图片时，不能关闭本页面)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			if (canLeave()) {
				finish();
			}
			break;
		case R.id.ll_post:
			// Posting uses the same two checks as canLeave. The global upload flag is checked
			// first, then any non-null record not yet in state "2".
			if (PicUploader.uploading) {
				showToast("图片正在上传...");
				return;
			}
			boolean hasUploading = false;
			for (int i = 0; i < pics.size(); i++) {
				SerialRecord shopP = pics.get(i);
				if (shopP != null && !shopP.getState().equals("2")) {
					hasUploading = true;
					break;
				}
			}
			if (hasUploading) {
				ToastUtil.show(CommonPicAct.this, "图片正在上传...");
				return;
			}
			if (submitting) {
				return;
			}
			// canPublish always returns true, so once uploads are finished posting just marks
			// publishing and closes the page. The photos already sit in PostPingjia's list.
			if (canPublish()) {
				publishing = true;
				close();
			}
			break;
		}
	}

	/**
	 * 关闭页面
	 */
	public void close() {
		finish();
	}

	public final boolean canPublish() {
		return true;
	}

	/**
	 * 是否可以离开？<br>
	 * 图片正在上传时，返回false
	 * @return
	 */
	public final boolean canLeave() {
		// Leaving is refused while the shared upload flag is set or any record is unfinished. A
		// toast explains why.
		if (PicUploader.uploading) {
			showToast("图片正在上传...");
			return false;
		}
		boolean hasUploading = false;
		for (int i = 0; i < pics.size(); i++) {
			SerialRecord shopP = pics.get(i);
			// Null entries are the add-picture slot and are skipped.
			if (shopP != null && !shopP.getState().equals("2")) {
				hasUploading = true;
				break;
			}
		}
		if (hasUploading) {
			ToastUtil.show(CommonPicAct.this, "图片正在上传...");
			return false;
		}
		return true;
	}

	/**
	 * 打开拍照页面
	 */
	public void openCamera() {
		Intent intent = new Intent(this, MyCamera.class);
		intent.putExtra("type", "shop_pingjia");
		startActivity(intent);
	}

	/**
	 * 统计已上传成功的图片数并显示<br>
	 * 该方法，在下列地方被调用： <br>
	 * （一）上传成功，调用updateCount（1） <br>
	 * （二）图片删除通知，调用updateCount（-1）
	 * @param flag
	 * 标志位，1:上传成功 -1:图片删除
	 */
	public void updateCount(int flag) {
		// Recounts from scratch instead of adding flag. For example, states [2, 1, 2, null] give
		// 2, and the title shows "2张".
		uploadedCount = 0;
		for (int i = 0; i < pics.size(); i++) {
			SerialRecord shopP = pics.get(i);
			if (shopP != null && shopP.getState().equals("2")) {
				uploadedCount += 1;
			}
		}
		titleText.setText(uploadedCount + "张");
	}

	/**
	 * （二）来自MyGridView的删除图片的通知ImgDeleted<br>
	 * 该事件由MyGridView发出，然后调用本方法
	 */
	public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String name = CommonPicAct.this.getClass().getName();
			// Only deletions sent by this activity's runtime class cause a recount.
			if (intent.getStringExtra("activity").equals(name)) {
				updateCount(-1);
			}
		}
	};

	/**
	 * 拍照返回后，添加图片并上传
	 */
	public void onPhotoTaken(String imgPath) {
		// A photo from the camera goes in directly as state "1" and starts uploading at once,
		// without waiting in the "0" queue.
		pendingCount = 1;
		if (AppUtils.isNotBlank(imgPath)) {
			fromCamera = true;
			currentPicPath = imgPath;
			cameraPath = imgPath;
			SerialRecord shopP = new SerialRecord();
			shopP.setNickname(imgPath);
			shopP.setAvatar(imgPath);
			shopP.setNote(imgPath);
			shopP.setState("1");
			// Inserting at size - 1 keeps the null placeholder last. This relies on the
			// placeholder being present.
			pics.add(pics.size() - 1, shopP);
			/**
			 * 上传图片
			 */
			uploadPic(shopP, shopP.getNickname(), true);
			picAdapter.notifyDataSetChanged();
		} else {
			showToast("拍照失败");
		}

	}

	/**
	 * 提示用户放弃发表的对话框
	 */
	public final void showDiscardDialog() {
		// Cancel only dismisses the dialog. Confirm dismisses it and finishes the page.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n" + "是否取消发表？");
		dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

	}

	/**
	 * 页面销毁时，设置为已销毁.
	 */
	@Override
	public void onDestroy() {
		// The receiver is unregistered only when onCreate registered it. It must stay
		// before super.onDestroy.
		if (imgDeletedReceiver != null && receiverRegistered) {
			// The flag is cleared before unregistering, so a second onDestroy call cannot
			// unregister twice.
			receiverRegistered = false;
			unregisterReceiver(imgDeletedReceiver);
		}
		super.onDestroy();
		// Set after super.onDestroy. Upload callbacks and the delayed loader check it through
		// isDestroyed and drop any late results.
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canLeave()) {
				finish();
			}
			// The back key never reaches super.onKeyDown, so the page closes only through
			// canLeave.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// Removes this page from the app's activity list before finishing. The exit animation
		// mirrors the entry animation.
		MyApplication.getInstance().removeActivity(CommonPicAct.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

	}

	/**
	 * 重置上传状态<br>
	 * 清理多选的图片
	 */
	public void resetUploadState() {
		// Clears the picker's shared selection and the global upload flag.
		PicSelection.selectedPaths.clear();
		PicSelection.selectedItems.clear();
		PicSelection.selectedCount = 0;
		dirty = false;
		PicUploader.uploading = false;
	}

	/**
	 * 是否是已经存在等待上传的图片
	 * @param path
	 * @return
	 */
	public boolean containsPendingPath(String path) {
		boolean result = false;
		int size = pendingPaths.size();
		// Linear scan over the waiting paths. Blank entries are skipped, so a blank entry never
		// counts as a match.
		for (int i = 0; i < size; i++) {
			String currentPicpath = pendingPaths.get(i);
			if (!AppUtils.isNotBlank(currentPicpath)) {
				continue;
			}
			if (currentPicpath.equals(path)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 延迟200毫秒后，加载相册选中的图片并开始上传
	 */
	public void loadSharedPics() {
		// The Handler binds to the calling thread's looper, and the 200 ms delay defers loading
		// the gallery picks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CommonPicAct.isDestroyed(CommonPicAct.this)) {
					return;
				}
				SerialRecord shopP1 = null;
				// pendingCount is set to the number of gallery picks.
				pendingCount = PicSelection.selectedPaths.size();
				fromCamera = false;
				if (PicSelection.selectedPaths.size() > 0) {
					//依次添加图片到显示队列中
					for (int i = 0; i < PicSelection.selectedPaths.size(); i++) {
						//从相册选择的是绝对路径，所以此时这就是图片显示的路径
						String path = PicSelection.selectedPaths.get(i);
						shopP1 = new SerialRecord();
						shopP1.setNote(path);
						shopP1.setNickname(path);
						shopP1.setAvatar(path);
						// The nickname keeps the original path, which uploadPic later reads as its
						// source. Inserting before the placeholder keeps it last.
						pics.add(pics.size() - 1, shopP1);
					}
					shopP1 = null;
					//找到第一个等待上传的图片，将其状态改为 1 并上传
					for (int i = 0; i < pics.size(); i++) {
						SerialRecord shopP = pics.get(i);
						if (shopP != null && shopP.getState().equals("0")) {
							shopP.setState("1");
							shopP1 = shopP;
							break;
						}
					}
					if (shopP1 != null) {
						picAdapter.notifyDataSetChanged();
						uploadPic(shopP1, shopP1.getNickname(), false);
					}
				}
				//保存好添加的图片之后，清空选中的图片
				PicSelection.selectedPaths.clear();
				PicSelection.selectedItems.clear();
				PicSelection.selectedCount = 0;

			}
		}, 200L);// 200ms
	}

	/**
	 * 替换最后1截拼装地址
	 * @param path 绝对路径
	 * @param str  替换最后一个"/"的字符串
	 * @return
	 */
	public String replaceLastSegment(String path, String str) {
		StringBuffer sb = new StringBuffer();
		// Replaces the last "/" with str. For example, ("/a/b.jpg", "/_small") gives
		// "/a/_smallb.jpg". A path with no "/" gives index -1, and replace then throws
		// StringIndexOutOfBoundsException.
		int index = path.lastIndexOf("/");
		sb.append(path);
		sb.replace(index, index + 1, str);
		return sb.toString();
	}

	/**
	 * 上传图片 <br>
	 * 每次只上传1张，多张图片时依次上传
	 * @param pic
	 * 当前图片对象
	 * @param path
	 * 拍照或者相册选择的绝对路径
	 * @param fromcamera
	 * 是否来自拍照
	 */
	public synchronized void uploadPic(final SerialRecord pic, String path, boolean fromcamera) {
		// Increments on every call, including failures, so files saved within the same second
		// still get distinct names.
		picIndex++;
		if (path == null) {
			showToast("获取图片失败");
			// A null path is reported as an upload error with "null&". onError removes the record
			// and moves on to the next queued one.
			new UploadCallback().onError(null, pic, fromcamera, path + "&");
			return;
		}
		//图片名称 20201103152456_1.jpg
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		//文件保存目录+文件名称
		String savePath = PicturePicker.getSaveDir() + name + "_" + picIndex + ".jpg";
		//文件保存目录+_+文件名称
		savePath = replaceLastSegment(savePath, "/_");
		//保存的路径+保存后的路径
		if (PicturePicker.compressAndSave(path, savePath, 800.0f, false)) {
			File compressFile = new File(savePath);
			if (compressFile.exists()) {
				pic.setAvatar(savePath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the image size without building a bitmap. The
				// width and height go into level and tier.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(savePath, opts);
				pic.setLevel(opts.outWidth);
				pic.setTier(opts.outHeight);
				// The thumbnail goes to the same folder with "_small" in front of the name, for
				// example ".../_X.jpg" becomes ".../_small_X.jpg". If that compression fails, note
				// keeps the original path.
				String smallPath = replaceLastSegment(savePath, "/_small");
				if (PicturePicker.compressAndSave(savePath, smallPath, 100.0f, false)) {
					pic.setNote(smallPath);
				}
				pic.setCode("");
				pic.setContent("");
				lastPic = pic;
				currentPicPath = path;
				this.savedPath = savePath;
				/*
				 * 如果是相册来的图片，从选中列表中移除
				 */
				if (!fromcamera) {
					if (PicSelection.selectedPaths.size() > 0) {
						PicSelection.selectedPaths.remove(path);
					}
				}
				//这里开始去上传了
				if (type.equals(TYPE_POST_SHOP_PINGJIA)) {
					// The path argument joins the original and compressed paths with "&". The
					// callbacks split it on that character.
					uploader.uploadFile("0", pic, new UploadCallback(), fromcamera, path + "&" + savePath, "shop_pingjia");
				} 
			} else {
				new UploadCallback().onError(null, pic, fromcamera, path + "&" + savePath);
			}
		} else {
			new UploadCallback().onError(null, pic, fromcamera, path + "&" + savePath);
		}
	}

	/**
	 * 上传图片回调
	 */
	public class UploadCallback implements PicUploader.PicUploadListener {

		/**
		 * 图片上传成功
		 * <p>
		 * path：原路径&保存路径
		 * <p>
		 */
		@Override
		public void onSuccess2(SerialRecord shopP, boolean fromcamera, String path) {
			if (CommonPicAct.isDestroyed(CommonPicAct.this)) {
				return;
			}
			String[] pathArr = path.split("&");
			String fileName = pathArr[0];
			if (pathArr.length == 2) {
				String savedName = pathArr[1];
			}
			for (int i = 0; i < pics.size(); i++) {
				SerialRecord shopP1 = pics.get(i);
				// The record is matched by identity. If it has already left pics, nothing happens,
				// and no further queued upload is started from here.
				if (shopP1 != null && shopP1 == shopP) {
					shopP.setState("2");
					// Starts the next waiting record, which keeps the upload chain going until no
					// "0" items remain.
					for (int ii = 0; ii < pics.size(); ii++) {
						SerialRecord shopP2 = pics.get(ii);
						if (shopP2 != null && shopP2.getState().equals("0")) {
							shopP2.setState("1");
							/**
							 * 上传下一张图片
							 * @see
							 * onPhotoTaken
							 * @see
							 * loadSharedPics
							 */
							uploadPic(shopP2, shopP2.getNickname(), fromcamera);
							break;
						}
					}
					// Refreshes the "N张" title and the grid after each success.
					updateCount(1);
					picAdapter.notifyDataSetChanged();
					return;
				}
			}
		}

		/**
		 * 图片上传失败
		 * @param error
		 * @param shopP
		 * @param fromcamera
		 * @param path
		 */
		@Override
		public void onError(String error, SerialRecord shopP, boolean fromcamera, String path) {
			if (CommonPicAct.isDestroyed(CommonPicAct.this)) {
				return;
			}
			String[] pathArr = path.split("&");
			String fileName = pathArr[0];
			if (pathArr.length == 2) {
				String savedName = pathArr[1];
			}
			for (int i = 0; i < pics.size(); i++) {
				SerialRecord shopP2 = pics.get(i);
				if (shopP2 != null && shopP2 == shopP) {
					if (error == null) {
						showToast("图片上传失败，请稍后再试");
					} else {
						showToast(error);
					}
					// The failed record is dropped, and then the next waiting one starts, so one
					// failure does not stall the queue.
					pics.remove(shopP);
					for (int ii = 0; ii < pics.size(); ii++) {
						SerialRecord shopP1 = pics.get(ii);
						if (shopP1 != null && shopP1.getState().equals("0")) {
							shopP1.setState("1");
							uploadPic(shopP1, shopP1.getNickname(), fromcamera);
							break;
						}
					}
					picAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * 发布请求回调
	 */
	public class RequestCallback implements ResultCallback {
		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			submitting = false;
		}

		/**
		 * 处理返回的错误信息<br>
		 * forceRelogin：重新登录；forceloginauto：自动登录
		 */
		@Override
		public void handleErrorStr(String error) {
			submitting = false;
			// Clears the stored login fields and opens LoginAct.
			if (error.equals("forceRelogin")) {
				prefs.put("loginautokey", "");
				prefs.put("uid", "");
				prefs.put("user_name", "");
				prefs.put("userSessionID", "");
				Intent intent = new Intent(CommonPicAct.this, LoginAct.class);
				startActivity(intent);
				finish();
			} else if (error.equals("forceloginauto")) {
				prefs.put("userSessionID", "");
				// submitting stays true during auto-login, which blocks a second post. The handler
				// resets it, and message 2 closes the page.
				submitting = true;
				AppUtils.autoLogin(CommonPicAct.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						submitting = false;
						switch (msg.what) {
						case 0: {
							showToast(msg.getData().getString("errorStr"));
							break;
						}
						case 1: {
							showToast("请求超时，请检查网络后重试");
							break;
						}
						case 2: {
							close();
							break;
						}
						case 3: {
							String error = msg.getData().getString("errorStr");
							showToast(error);
							break;
						}
						}
					}
				});
			} else {
				showToast(error);
			}
		}

		@Override
		public void handleUnknowResult(String error) {
			submitting = false;
			showToast(error);
		}

		/**
		 * 返回成功
		 */
		@Override
		public void handleOkResult(JSONObject r) {
			// On success the right button is hidden again and the page finishes.
			submitting = false;
			rightButton.setVisibility(View.INVISIBLE);
			showToast("传图片成功");
			finish();
		}
	}

	/**
	 * 页面是否已销毁
	 * @param act
	 * @return
	 */
	public static boolean isDestroyed(CommonPicAct act) {
		// Static accessors that let other classes read or set this page's state when they hold an
		// instance.
		return act.destroyed;
	}

	public static boolean setSubmitting(CommonPicAct act, boolean submitting) {
		return act.submitting = submitting;
	}

	public static int setPendingCount(CommonPicAct act, int count) {
		return act.pendingCount = count;
	}

	public static boolean setFromCamera(CommonPicAct act, boolean fromCamera) {
		return act.fromCamera = fromCamera;
	}

	public static PushImageAdapter getPicAdapter(CommonPicAct act) {
		return act.picAdapter;
	}

}
