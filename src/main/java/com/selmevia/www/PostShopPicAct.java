/*
 * Lets the user add shop pictures from the gallery selection or the camera, compresses and uploads
 * each one in turn, and then hands the finished list to the intro screen. picList is shared with
 * the grid adapter and always ends in a null entry. Entries in state "0" wait, "1" are uploading
 * and "2" are done. loadCachedPics and addCameraPic add entries and start one upload through
 * compressAndUpload. PicUploadCallback then marks the result and starts the next waiting entry, so
 * uploads run one after another. updateSelectedCount counts finished entries, and that count gates
 * posting and the exit prompt.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;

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

import restore.ActivityRestoreHelper;

import org.json.JSONObject;

import app.adapter.ShopPicGridAdapter;

import picker.PicSelection;

import app.config2.AppConstants;
import app.config2.FilterOptions2;

public class PostShopPicAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Static handle to the live screen; onCreate and onResume set it and onDestroy clears it.
	 */
	public static PostShopPicAct instance = null;
	/**
	 * Blocks repeat posts; every UploadResultListener outcome clears it, except while auto-login
	 * runs, when it stays true until the handler replies.
	 */
	public boolean posting = false;
	public String pid;
	public String shopId;

	public ShopPicGridAdapter gridAdapter;

	public String currentPath;// 当前图片地址
	public boolean submitting = false;// 标记正在提交
	public ArrayList<SerialRecord> picList;// 图片数据源
	/**
	 * Despite being set from the list, it holds the number of entries in state "2";
	 * updateSelectedCount recomputes it from scratch.
	 */
	public int selectedCount;// 已上传完成个数
	public PicturePicker picCache;// 缓存
	public PrefsStore prefs;
	public RelativeLayout rightButton, leftButton;
	public TextView  rightTxt, titleTxt;
	public GridView picGridView;// 上传的图片
	public PicUploader uploader;
	// 当前上传的图片个数
	public int pendingTaskCount = 0;
	// 是否刷新标记
	public boolean needsRefresh = false;
	// 当前上传的图片地址
	public String pendingPicPath = "";
	public SerialRecord currentPic = null;// 当前图片截图数据
	public LinearLayout postLayout;
	// 相机回调是否完成
	public boolean pendingCamera = false;
	// 上一次相机结果地址
	public String lastCameraPath = "";
	// 图片计数
	public int picCounter = 0;
	// 保存地址
	public String savedPath = "";
	/**
	 * Only containsPic reads this list; the code here never adds to it.
	 */
	public ArrayList<String> uploadedPaths = new ArrayList<String>();
	/**
	 * Set in onDestroy so that the delayed runnable and upload callbacks arriving afterwards do
	 * nothing.
	 */
	public boolean destroyed = false;// 页面销毁标志
	public String fromPage = "shop_detail";
	public String shopName = "";

/**
 * 将最后一个"/"替换为指定字符串
 */
	public String replaceLastSegment(String str, String last) {

		// Replaces only the last "/" with the given text, e.g. "/dir/a.jpg" with "/_" gives
		// "/dir/_a.jpg"; the input is expected to contain a "/".
		StringBuffer sb = new StringBuffer();
		// 定位
		int index = str.lastIndexOf("/");
		sb.append(str);
		// 替代
		sb.replace(index, index + 1, last);
		str = sb.toString();
		return str;
	}

/**
 * 是否已在已上传列表中
 */
	public boolean containsPic(String path) {
		// Exact string match; blank stored entries are skipped rather than compared.
		int size = uploadedPaths.size();
		for (int i = 0; i < size; i++) {
			String uploadedPath = uploadedPaths.get(i);
			if (AppUtils.isNotBlank(uploadedPath)) {
				if (uploadedPath.equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows a prompt and returns false when no picture has finished uploading.
	 */
	public final boolean checkSelected() {
		if (selectedCount < 1) {
			showToast("请先选择图片");
			return false;
		}
		return true;
	}

/**
 * 压缩图片并上传
 */
	public synchronized void compressAndUpload(SerialRecord pic, String path,
			boolean isCamera)
	{
		// 照片处理
		picCounter++;
		// A null source is reported through the same error path, with an empty path, so the entry
		// is removed and the next waiting one starts.
		if (path == null) {
			new PicUploadCallback().onError("获取图片失败", pic, isCamera, "");
			return;
		}
		// The per-call counter is appended so that two pictures handled in the same second still
		// get distinct names, e.g. "yyyyMMddHHmmss_3.jpg".
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis()));
		String savePath = PicturePicker.getSaveDir() + currentTime + "_"
				+ picCounter + ".jpg";
		// Puts "_" in front of the file name, giving ".../_<time>_3.jpg" as the compressed
		// full-size copy.
		String originalPath = replaceLastSegment(savePath, "/_");
		// 压缩图片
		if (PicturePicker.compressAndSave(path, originalPath, 1500f, false)) {
			File temp = new File(originalPath);
			if (temp.exists()) {
				// 设置载体
				pic.setAvatar(originalPath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decode reads the width and height without loading pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(originalPath, options);
				pic.setLevel(options.outWidth);// 图片宽
				pic.setTier(options.outHeight);// 图片高
				// 缩略图
				String thumbPath = replaceLastSegment(originalPath, "/_small");
				// 压缩图片
				if (PicturePicker.compressAndSave(originalPath, thumbPath, 100f,
						false)) {
					pic.setNote(thumbPath);
				}
				pic.setCode("");// 标题
				pic.setContent("");// 内容
				// The type is set to "1" only when pid matches none of category codes 1 to 5;
				// otherwise the existing type is left as it is.
				if (!pid.equals(FilterOptions2.mainCategoryCodes[1])
						&& !pid.equals(FilterOptions2.mainCategoryCodes[2])
						&& !pid.equals(FilterOptions2.mainCategoryCodes[3])
						&& !pid.equals(FilterOptions2.mainCategoryCodes[4])
						&& !pid.equals(FilterOptions2.mainCategoryCodes[5])) {
					pic.setType("1");
				}
				currentPic = pic;
				currentPath = path;
				savedPath = originalPath;
				// Drops the gallery path from the shared selection so a later pass over it won't
				// queue the picture again.
				if (!isCamera && PicSelection.selectedPaths.size() > 0) {
					PicSelection.selectedPaths.remove(path);
				}
				// 上传
				uploader.uploadFile("0", pic, new PicUploadCallback(), isCamera,
						path + "&" + originalPath, "shop_pic");
				return;
			}
		}
		// Reached when compression fails or produces no file; the raw source path is passed to the
		// error callback.
		new PicUploadCallback().onError(null, pic, isCamera, path);
	}



/**
 * 控件绑定初始化
 */
	public void initViews() {
		// 标题栏
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		rightTxt = (TextView) findViewById(R.id.tv_right);
		titleTxt = (TextView) findViewById(R.id.tv_title);
		titleTxt.setText("上传图片");
		picCache = new PicturePicker(this, "shop_pic");

		picGridView = (GridView) findViewById(R.id.push_pic_gridview);
		// A transparent selector, so grid taps show no highlight.
		picGridView.setSelector(new ColorDrawable(0));
		postLayout = (LinearLayout) findViewById(R.id.ll_post);
		postLayout.setOnClickListener(this);
		postLayout.setAlpha(0.5f);
	}

/**
 * 适配器初始化
 */
	public void initAdapter() {
		// The adapter receives the same picList object, so changes made here show up after
		// notifyDataSetChanged.
		gridAdapter = new ShopPicGridAdapter(PostShopPicAct.this, picGridView,
				picList, picCache, uploader, shopId, "dianpu_pic", pid);

		picGridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
	}

/**
 * 从上个页面接收传递过来的信息
 */
	public void readIntentExtras() {
		// Must run before initViews and initAdapter because the adapter needs picList and
		// uploader; the caller must supply the "picList" extra.
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		shopId = intent.getStringExtra("sid");
		picList = (ArrayList<SerialRecord>) intent
				.getSerializableExtra("picList");
		uploader = new PicUploader(PostShopPicAct.this);
		// Both branches append a trailing null, which loadCachedPics, addCameraPic and goToIntro
		// rely on being last.
		if (picList.size() == 0) {
			picList.add(0, null);
		} else {
			picList.add(picList.size(), null);
		}

		// 传递过来的页面标识
		fromPage = intent.getStringExtra("from");
		if (AppUtils.isBlank(fromPage)) {
			fromPage = "shop_detail";
		}
		shopName = intent.getStringExtra("shopName");

	}

	/**
	 * Returns true when nothing has uploaded; otherwise it opens the discard dialog, whose confirm
	 * button finishes the screen, and returns false.
	 */
	public final boolean shouldConfirmExit() {
		boolean shouldExit = selectedCount > 0 ? false : true;
		if (!shouldExit) {
			showDiscardDialog();
		}
		return shouldExit;
	}

	public void initListeners() {

	}

	/**
	 * The 200 ms delay defers work to the main thread; all selected paths are queued, but only the
	 * first waiting entry is started, and the callbacks continue the chain.
	 */
	public void loadCachedPics() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (PostShopPicAct.isDestroyed(PostShopPicAct.this)) {
					return;
				}

				pendingTaskCount = PicSelection.selectedPaths.size();
				pendingCamera = false;
				if (PicSelection.selectedPaths.size() > 0) {
					for (int i = 0; i < PicSelection.selectedPaths.size(); i++) {
						String path = PicSelection.selectedPaths.get(i);
						SerialRecord pic = new SerialRecord();
						pic.setNote(path);
						// 初始状态待上传
						pic.setNickname(path);// 本地地址
						pic.setAvatar(path);// 载体地址
						// Inserting at size-1 keeps the null placeholder last.
						picList.add(picList.size() - 1, pic);
					}
					SerialRecord task = null;
					for (int i = 0; i < picList.size(); i++) {
						SerialRecord pic = picList.get(i);
						if (pic != null
								&& pic.getState().equals("0")) {
							pic.setState("1");
							task = pic;
							break;
						}
					}

					if (task != null) {
						getAdapter(PostShopPicAct.this).notifyDataSetChanged();
						compressAndUpload(task, task.getNickname(), false);
					}
				}
				// The shared picker state is reset even when nothing was selected.
				PicSelection.selectedPaths.clear();
				PicSelection.selectedNames.clear();
				PicSelection.pickCount = 0;
			}

		}, 200);
	}

	/**
	 * 清楚缓存
	 */
	public void clearCaches() {
		PicSelection.selectedPaths.clear();
		PicSelection.selectedNames.clear();
		PicSelection.pickCount = 0;
		needsRefresh = false;
		PicUploader.uploading = false;
	}

	/**
	 * 选中数量计算
	 */
	public void updateSelectedCount(int pos) {
		// The argument isn't read; the count is rebuilt from the list on every call.
		selectedCount = 0;
		for (int i = 0; i < picList.size(); i++) {
			SerialRecord pic = picList.get(i);
			if (pic != null && pic.getState().equals("2")) {
				selectedCount++;
			}
		}
		if (selectedCount > 0) {
			postLayout.setAlpha(1f);
		} else {
			postLayout.setAlpha(0.5f);
		}
	}

/**
 * 询问用户是否放弃发布
 */
	public final void showDiscardDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发布？");
		dialog.setNegativeButton("取消").setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton("确定").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PostShopPicAct.this.finish();
					}
				});
	}

	@Override
	public void finish() {
		// Deregisters from the application's activity list, then plays the reverse slide.
		MyApplication.getInstance().removeActivity(PostShopPicAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Registered in onCreate for the "ImgDeleted" action; it recounts only when the broadcast
	 * names this class, so the post area's opacity follows deletions.
	 */
	public BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String clsName = PostShopPicAct.this.getClass().getName();
			String activityName = intent.getStringExtra("activity");
			if (activityName.equals(clsName)) {
				updateSelectedCount(-1);
			}
		}
	};

	@Override
	public void onDestroy() {
		// A restored screen returned before registering it.
		if (cameraReceiver != null && savedState == null) {
			unregisterReceiver(cameraReceiver);
		}
		super.onDestroy();
		destroyed = true;
		instance = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			if (shouldConfirmExit()) {
				finish();
			}
			break;
		case R.id.ll_post:
			// Posting is refused while the uploader flag is set, while any non-null entry hasn't
			// reached state "2", or while a post is in progress.
			if (PicUploader.uploading) {
				showToast("图片正在上传...");
				return;
			}
			boolean flag = false;
			for (int i = 0; i < picList.size(); i++) {
				SerialRecord pic = picList.get(i);
				if (pic == null) {
					continue;
				}
				if (pic.getState().equals("2")) {
					continue;
				}
				flag = true;
				break;
			}
			if (flag) {
				ToastUtil.show(PostShopPicAct.this, "图片正在上传...");
				return;
			}
			if (posting) {
				return;
			}

			if (checkSelected()) {
				submitting = true;
				goToIntro();// 编辑内容
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same exit prompt as the left button instead of the default
		// handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (shouldConfirmExit()) {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 发布请求结果回调
	public class UploadResultListener implements callback.ResultCallback {
		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			posting = false;
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			posting = false;
			showToast(errorStr);
		}

		@Override
		public void handleErrorStr(String errorStr) {
			posting = false;
			// "forceRelogin" clears the stored login keys and opens LoginAct; "forceloginauto"
			// clears only the session and retries goToIntro when auto-login replies with what ==
			// 2.
			if (errorStr.equals("forceRelogin")) {
				prefs.put("loginautokey", "");
				prefs.put("uid", "");
				prefs.put("user_name", "");
				prefs.put("userSessionID", "");
				Intent loginIntent = new Intent(PostShopPicAct.this, LoginAct.class);
				startActivity(loginIntent);
				finish();
				return;
			} else if (errorStr.equals("forceloginauto")) {
				prefs.put("userSessionID", "");
				posting = true;
				AppUtils.autoLogin(PostShopPicAct.this, new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						posting = false;
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							goToIntro();
							break;
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject obj) {
			posting = false;
			rightButton.setVisibility(View.INVISIBLE);
			finish();
			Intent intent = new Intent(PostShopPicAct.this,
					ShopPostPicSuccess.class);
			intent.putExtra("from", getFromPage(PostShopPicAct.this));
			intent.putExtra("shopName", getShopName(PostShopPicAct.this));
			intent.putExtra("sid", getSid(PostShopPicAct.this));
			intent.putExtra("pid", getPid(PostShopPicAct.this));
			startActivity(intent);
		}
	}

	/**
	 * 打开相机
	 */
	public void openCamera()
	{
		// The camera screen is told the "shop_pic" type; a captured path comes back through
		// addCameraPic.
		Intent intent = new Intent(this, MyCamera.class);
		intent.putExtra("type", "shop_pic");
		startActivity(intent);

	}

	public void addCameraPic(String path)// camera
	{
		// Unlike gallery entries, a camera entry is set straight to state "1" and uploaded at
		// once, without waiting for a queue.
		pendingTaskCount = 1;
		if (AppUtils.isNotBlank(path)) {
			pendingCamera = true;
			currentPath = path;
			lastCameraPath = path;
			SerialRecord takePic = new SerialRecord();
			// 设置本地地址
			takePic.setNickname(path);
			takePic.setAvatar(path);
			takePic.setNote(path);
			takePic.setState("1");
			picList.add(picList.size() - 1, takePic);
			compressAndUpload(takePic, takePic.getNickname(), true);
			gridAdapter.notifyDataSetChanged();
		} else {
			// A blank path means capture failed, and no entry is added.
			showToast("拍照失败");
		}
	}

	// 图片上传回调
	public class PicUploadCallback implements PicUploader.PicUploadListener {
		@Override
		public void onError(String err, SerialRecord pic, boolean camera,
				String path) {
			// The failed entry is found by identity, reported, removed from the list, and the next
			// waiting entry is started with the same camera flag.
			if (PostShopPicAct.isDestroyed(PostShopPicAct.this)) {
				return;
			}
			String[] strArray = path.split("&");
			String localPath = strArray[0];
			String avatarPath = null;
			if (strArray.length == 2) {
				avatarPath = strArray[1];
			}

			for (int i = 0; i < picList.size(); i++) {
				SerialRecord file = picList.get(i);
				if (file == null) {
					continue;
				}

				if (file == pic) {
					// A null message comes from compressAndUpload's own failure path and gets the
					// generic text.
					if (err == null) {
						showToast("图片上传失败，请稍后再试");
					} else {
						showToast(err);
					}
					picList.remove(pic);
					SerialRecord task = null;
					for (int k = 0; k < picList.size(); k++) {
						SerialRecord nextPic = picList.get(k);
						if (nextPic != null
								&& nextPic.getState().equals("0")) {
							nextPic.setState("1");
							task = nextPic;
							break;
						}

					}
					if (task != null) {
						compressAndUpload(task, task.getNickname(), camera);
					}
					getAdapter(PostShopPicAct.this).notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public void onSuccess2(SerialRecord pic, boolean isCamera, String path) {
			if (PostShopPicAct.isDestroyed(PostShopPicAct.this)) {
				return;
			}
			String[] strArray = path.split("&");
			String localPath = strArray[0];
			String avatarPath = null;
			if (strArray.length == 2) {
				avatarPath = strArray[1];
			}
			for (int i = 0; i < picList.size(); i++) {
				SerialRecord file = picList.get(i);
				if (file == null) {
					continue;
				}
				if (file == pic) {
					pic.setState("2");
					// 标记为已完成
					SerialRecord task = null;
					for (int k = 0; k < picList.size(); k++) {
						SerialRecord nextPic = picList.get(k);
						if (nextPic != null && nextPic.getState().equals("0")) {
							nextPic.setState("1");
							task = nextPic;
							break;
						}

					}
					if (task != null) {
						compressAndUpload(task, task.getNickname(), isCamera);
					}
					updateSelectedCount(1);
					getAdapter(PostShopPicAct.this).notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * A failed login check shows the no-network tip and leaves the list untouched.
	 */
	public void goToIntro() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// Removes the trailing null so the next screen receives only real pictures; onResume puts
		// it back when the user returns.
		picList.remove(picList.size() - 1);
		Intent intent = new Intent(this, PostShopPicIntroActivity.class);
		intent.putExtra("sid", shopId);
		intent.putExtra("pid", pid);
		intent.putExtra("picItemList", picList);
		intent.putExtra("from", fromPage);
		intent.putExtra("shopName", shopName);
		startActivity(intent);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Restored instances skip setup, as onCreate did.
		if (this.savedState != null) {
			return;
		}

		// Keeps exactly one trailing null, re-adding it after goToIntro removed it.
		if (picList.size() == 0) {
			picList.add(0, null);
		} else {
			if (picList.get(picList.size() - 1) == null) {

			} else {
				picList.add(picList.size(), null);
			}

		}
		updateSelectedCount(picList.size());
		submitting = false;
		instance = this;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		// Closes any other open copies of this screen first.
		MyApplication.getInstance().finishActivitiesOfClass(
				PostShopPicAct.class);
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			// Deletes every file in the post image folder and its MediaStore rows, ignoring any
			// failure of the delete query.
			String dirpath = AppConstants.POST_IMAGE_DIR;
			File dir = new File(dirpath);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				// 删除数据库的图片索引
				try {
					String where = MediaStore.Images.Media.DATA + " LIKE '"
							+ dirpath + "%'";
					this.getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							where, null);
				} catch (Exception e) {

				}

			}
		}
		if (savedInstanceState != null) {
			ActivityRestoreHelper.restore(this);
			return;
		}

		setContentView(R.layout.act_post_pic_new);
		// 调用左右滑动动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		// 沉浸式代码(透明状态栏启用)

		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(PostShopPicAct.this);
		posting = false;
		instance = this;
		// Sets the shared picker's static options before any picking starts from this screen.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;
		submitting = false;
		readIntentExtras();
		initViews();
		initListeners();
		initAdapter();
		// 监听图片删除广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ImgDeleted");
		registerReceiver(cameraReceiver, filter);
		updateSelectedCount(picList.size());

	}

	/**
	 * Static accessors used by the inner callback classes to read this screen's fields.
	 */
	public static ShopPicGridAdapter getAdapter(PostShopPicAct activity) {
		return activity.gridAdapter;
	}

	public static String getPid(PostShopPicAct activity) {
		return activity.pid;
	}

	public static String getSid(PostShopPicAct activity) {
		return activity.shopId;
	}

	public static String getShopName(PostShopPicAct activity) {
		return activity.shopName;
	}

	public static String getFromPage(PostShopPicAct activity) {
		return activity.fromPage;
	}

	public static boolean isDestroyed(PostShopPicAct activity) {
		return activity.destroyed;
	}

	/**
	 * Each setter returns the value it assigned.
	 */
	public static boolean setPosting(PostShopPicAct activity, boolean posting) {
		activity.posting = posting;
		return posting;
	}

	public static int setPendingTaskCount(PostShopPicAct activity, int count) {
		activity.pendingTaskCount = count;
		return count;
	}

	public static boolean setPendingCamera(PostShopPicAct activity,
			boolean pendingCamera) {
		activity.pendingCamera = pendingCamera;
		return pendingCamera;
	}
}
