/*
 * Lets the user add shop photos from the camera or a picker, compresses each into a full and a
 * small copy, uploads them one after another, and then posts the uploaded list to a save endpoint.
 * The items list holds one entry per picture and ends with a null placeholder. Entries go from
 * state "0" (waiting) to "1" (being processed) to "2" (uploaded). processPhoto hands a picture to
 * PicUploader, and UploadCallback, on success or failure, starts the next waiting entry, so
 * uploads run as a chain. Posting needs PicUploader.uploading to be false and every real entry in
 * "2"; leaving with uploaded pictures asks for confirmation first.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.HashMap;
import java.util.Map;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicUploader.PicUploadListener;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;

import app.config2.ApiConstants;
import app.config2.AppConstants;

import app.adapter.PushPicAdapter;

import picker.PicSelection;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONObject;

public class PostShopOaPicAct extends BaseActivity implements OnClickListener
{
	public RelativeLayout leftButton;
	public TextView titleText;
	public RelativeLayout rightButton;
	public TextView rightText;
	/**
	 * Set while a save request is in flight so a second tap on post sends nothing; every
	 * SaveResultListener outcome clears it again.
	 */
	public boolean saving = false;
	public String shopId;
	public MyGridView picGrid;
	public PicturePicker imageStore;
	public String currentPhotoPath;
	public PushPicAdapter adapter;
	public static PostShopOaPicAct instance;
	public PicUploader uploader;
	/**
	 * Real pictures are always inserted at size() - 1, so the null added in readIntent stays last;
	 * submitPics relies on that by stopping one short of the end.
	 */
	public ArrayList<SerialRecord> items = new ArrayList<SerialRecord>();
	/**
	 * Recomputed from scratch by refreshCount as the number of entries in state "2"; checkHasPics
	 * and canLeave both read it.
	 */
	public int uploadedCount;
	public LinearLayout postLayout;
	public PrefsStore prefs;
	public boolean postRequested = false;
	public int pendingCount = 0;
	public boolean hasPendingPics = false;
	public String tempDir = "";
	public SerialRecord lastItem = null;
	public boolean photoTaken = false;
	public String lastPhoto = ""; // 最后拍的照片路径
	/**
	 * Incremented before the null check in processPhoto, so even failed attempts use up a number.
	 */
	public int photoSeq = 0; // 每次处理图片递增，用于文件名去重（避免同秒多张覆盖）
	public String lastSavedPath = ""; // processPhoto保存的图片路径
	public ArrayList<String> selectedPaths = new ArrayList<String>();

	public void readIntent()
	{
		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		type = intent.getStringExtra("type");
		uploader = new PicUploader(this);
		// Both branches append the null at the end; on an empty list, index 0 is the end.
		if (items.size() == 0)
		{
			items.add(0, null);
		} else
		{
			items.add(items.size(), null);
		}
		fromPage = intent.getStringExtra("from");
		if (AppUtils.isBlank(fromPage))
		{
			fromPage = "shop_detail";
		}
		shopName = intent.getStringExtra("shopName");
	}

	public void initViews()
	{
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		imageStore = new PicturePicker(this, "shop_oa_pic");
		picGrid = (MyGridView) findViewById(R.id.push_pic_gridview);
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		postLayout = (LinearLayout) findViewById(R.id.ll_post);
		postLayout.setOnClickListener(this);
	}

	public void initAdapter()
	{
		// The adapter gets the same items list, so later changes to items only show after
		// notifyDataSetChanged.
		adapter = new PushPicAdapter(this, picGrid, items, imageStore, uploader, shopId, "dianpu_oa_pic", "-1");
		picGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public String fromPage = "shop_detail";
	public String shopName = "";
	public String type = "";

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				if (canLeave())
				{
					finish();
				}
				break;
			case R.id.ll_post:
				boolean picloadFinish = true;
				// The static uploader flag is checked first; the per-item loop below also catches
				// entries still in state "0" or "1".
				if (PicUploader.uploading)
				{
					showToast("图片正在上传...");
				} else
				{
					for (int i = 0; i < items.size(); i++)
					{
						SerialRecord item = items.get(i);
						// The trailing null placeholder is skipped, so a list with no pictures
						// counts as finished here and is then stopped by checkHasPics.
						if (item != null)
						{
							if (!item.getState().equals("2"))
							{
								picloadFinish = false;
								break;
							}
						}
					}
					if (picloadFinish)
					{
						if (saving)
						{
							// 提交请求过程中，正在提交中
						} else
						{
							boolean hasPics = checkHasPics();
							if (hasPics)
							{
								postRequested = true;
								submitPics();
							}
						}
					} else
					{
						ToastUtil.show(this, "图片正在上传...");
					}

				}
				break;
		}
	}

	public void submitPics()
	{
		// The check returns before saving is set, so a later tap can try again.
		if (!isLoggedIn())
		{
			showNoNetworkTip();
			return;
		}
		if (!saving)
		{
			saving = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionid", prefs.getString("userSessionID"));
			map.put("sid", shopId);
			map.put("type", type);
			map.put("username", prefs.getString("user_name"));
			String str = "";
			// Stops before the last element because that is the null placeholder; calling
			// toSimpleString on it would throw.
			for (int i = 0; i < items.size() - 1; i++)
			{
				SerialRecord item = items.get(i);
				str += item.toSimpleString();
			}
			// The last three characters are cut only from a non-blank string, so an empty list
			// posts an empty pics value instead of failing in substring.
			if (AppUtils.isNotBlank(str))
			{
				str = str.substring(0, str.length() - 3);
			}
			map.put("pics", str);
			String url = ApiConstants.appUrl + "static/dianpumanage/saveDianpuPic.php";
			HttpHelper.postToUrl(this, url, map, 0, new SaveResultListener());
		}
	}

	public class SaveResultListener implements ResultCallback
	{

		@Override
		public void handleTimeOut()
		{
			showToast("请求超时，请检查网络后再试");
			saving = false;
		}

		@Override
		public void handleErrorStr(String errorStr)
		{
			saving = false;
			if (errorStr.equals("forceRelogin"))
			{
				// Clears the stored login keys and session before opening LoginAct, so the login
				// screen starts without the old credentials.
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				Intent intent = new Intent(PostShopOaPicAct.this, LoginAct.class);
				startActivity(intent);
				finish();
			} else if (errorStr.equals("forceloginauto"))
			{
				prefs.putString("userSessionID", "");
				// saving is set back to true while auto-login runs so the post button can't start
				// a parallel save; the handler clears it before acting on the result.
				saving = true;
				AppUtils.autoLogin(PostShopOaPicAct.this, new Handler()
				{
					@Override
					public void handleMessage(android.os.Message msg)
					{
						super.handleMessage(msg);
						saving = false;
						switch (msg.what)
						{
							case 2:
								// what 2 resubmits, and submitPics reads the session from prefs
								// again; what 1 shows a timeout message; what 0 and 3 show the
								// errorStr from the message data.
								submitPics();
								break;
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					};
				});
			} else
			{
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject json)
		{
			saving = false;
			rightButton.setVisibility(View.INVISIBLE);
			showToast("传图片成功");
			finish();
		}

		@Override
		public void handleUnknowResult(String result)
		{
			saving = false;
			showToast(result);
		}
	}

	/**
	 * @return 有图片待提交时返回true，否则提示并返回false
	 */
	public final boolean checkHasPics()
	{
		if (uploadedCount < 1)
		{
			showToast("请先选择图片");
			return false;
		}
		return true;
	}

	/**
	 * 点击返回时，判断是否有已上传的图片；有的话提示，否则直接返回
	 * 
	 * @return false：需要提示确认返回；true：直接返回
	 */
	public final boolean canLeave()
	{
		// Any uploaded picture blocks an immediate exit; with zero uploaded, the caller finishes
		// at once.
		boolean canLeave = uploadedCount > 0 ? false : true;
		if (!canLeave)
		{
			showDiscardDialog();
		}
		return canLeave;
	}

	/**
	 * 放弃上传确认框
	 */
	public final void showDiscardDialog()
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发表？");
		dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the confirm button finishes the screen; cancel just closes the dialog and
				// the screen stays.
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void finish()
	{
		// Removes the screen from the app-wide activity registry before finishing, so the registry
		// keeps no closed screen.
		MyApplication.getInstance().removeActivity(PostShopOaPicAct.class);
		super.finish();
		// Called after super.finish so the closing animation is the reverse of the opening one set
		// in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void initData()
	{
	}

	/**
	 * 初次启动的界面
	 */
	@Override
	public void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// When the screen is recreated from saved state it returns before the layout, receiver and
		// lists are set up.
		if (arg0 != null)
		{
			return;
		}

		// Closes any other open copy of this screen first, so only this instance works with the
		// cache folder and the static picker state.
		MyApplication.getInstance().finishActivitiesOfClass(PostShopOaPicAct.class);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File cache = new File(AppConstants.POST_IMAGE_DIR);
			if (cache.exists())
			{
				// 先清空文件，再删除数据库里的东西
				File[] fs = cache.listFiles();
				// fs can be null when the folder can't be listed; the loop condition then skips
				// the deletes.
				for (int i = 0; fs != null && i < fs.length; i++)
				{
					fs[i].delete();
				}
				try
				{
					// Removes the media-store rows whose file path starts with the cache folder,
					// so the gallery drops the files just deleted; any exception is ignored so
					// startup goes on.
					String where = MediaStore.Images.Media.DATA + " LIKE '" + AppConstants.POST_IMAGE_DIR + "%'";
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
				} catch (Exception e)
				{

				}
			}
		}
		if (arg0 != null)
		{
			ActivityRestoreHelper.restart(this);
			return;
		}
		setContentView(R.layout.act_post_pic);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		{
			ActivityHelper helper = new ActivityHelper();
			helper.init(this);
			initImmersionBar(helper);
		}
		MyApplication.getInstance().addActivity(this);

		prefs = new PrefsStore(this);
		saving = false;
		instance = this;
		// These are static fields of the picker screen, so the limits set here hold for any later
		// use of it until changed again.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;
		postRequested = false;
		readIntent();
		initViews();
		initData();
		initAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ImgDeleted");
		// Registered only on this normal path; onDestroy unregisters it, because
		// unregisterReceiver throws for a receiver that was never registered.
		registerReceiver(imgDeletedReceiver, filter);

		refreshCount(items.size());
	}

	public boolean destroyed = false;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyed = true;

		if (savedState != null) return;

		if (imgDeletedReceiver != null)
		{
			unregisterReceiver(imgDeletedReceiver);
		}
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// super.onKeyDown is not called for back, so leaving by the back key goes only through
			// canLeave and the dialog.
			if (canLeave())
			{
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 友盟
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void openCamera()
	{
		Intent intent = new Intent(this, MyCamera.class);
		intent.putExtra("type", "shop_oa_pic");
		startActivity(intent);
	}

	public void onPhotoTaken(String path)
	{
		// A camera shot always adds one picture, unlike restoreCachedPics, which sets the count to
		// the picker's selection size.
		pendingCount = 1;
		if (AppUtils.isNotBlank(path))
		{
			photoTaken = true;
			currentPhotoPath = path;
			lastPhoto = path;
			SerialRecord item = new SerialRecord();
			item.setNickname(path);
			item.setAvatar(path);
			item.setNote(path);
			item.setState("1");
			// Goes in with state "1" and is processed at once, without waiting for the chain.
			items.add(items.size() - 1, item);
			processPhoto(item, item.getNickname(), true);
			adapter.notifyDataSetChanged();
		} else
		{
			showToast("拍照失败");
		}
	}

	/**
	 * 压缩图片并生成缩略图，然后交给上传器上传
	 */
	public synchronized void processPhoto(SerialRecord item, String path, boolean isFromPhoto)
	{
		// The timestamp has only second precision, so the counter keeps names apart: two shots in
		// the same second become T_1.jpg and T_2.jpg.
		photoSeq++;
		if (path == null)
		{
			new UploadCallback().onError("获取图片失败", item, isFromPhoto, "");
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		String source = PicturePicker.getSaveDir() + timeStamp + "_" + photoSeq + ".jpg";
		// Puts "_" before the file name: a/T_1.jpg becomes a/_T_1.jpg. The small copy below turns
		// that into a/_small_T_1.jpg.
		String path2 = replaceLastSegment(source, "/_");
		boolean success = PicturePicker.compressAndSave(path, path2, 3000.0F, false);
		if (success)
		{
			File file = new File(path2);
			if (file.exists())
			{
				item.setAvatar(path2);
				Options opts = new Options();
				// With inJustDecodeBounds only the size is read, not the pixels, so width and
				// height are stored without loading the bitmap.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path2, opts);
				item.setLevel(opts.outWidth);
				item.setTier(opts.outHeight);
				String path3 = replaceLastSegment(path2, "/_small");
				if (PicturePicker.compressAndSave(path2, path3, 100.0F, false))
				{
					item.setNote(path3);
				}
				item.setCode("");
				item.setContent("");
				item.setType("1");
				lastItem = item;
				currentPhotoPath = path;
				lastSavedPath = path2;
				// A picker path is taken out of the shared selection once it is compressed; camera
				// paths were never in it.
				if (!isFromPhoto && PicSelection.paths.size() > 0)
				{
					PicSelection.paths.remove(path);
				}
				// Both the source and the compressed path go along joined by "&", and the
				// callbacks split them again.
				uploader.uploadFile("0", item, new UploadCallback(), isFromPhoto, path + "&" + path2, "shop_oa_pic");
				return;
			}
		}
		// Reached when compression fails or the output file is missing; a null errorStr makes
		// onError show the generic failure message.
		new UploadCallback().onError(null, item, isFromPhoto, path + "&" + path2);
	}

	public String replaceLastSegment(String source, String rep)
	{
		StringBuffer sb = new StringBuffer();
		// source must contain "/": otherwise lastIndexOf returns -1 and StringBuffer.replace
		// throws.
		int position = source.lastIndexOf("/");
		sb.append(source);
		sb.replace(position, position + 1, rep);
		return sb.toString();

	}

	public class UploadCallback implements PicUploadListener
	{

		@Override
		public void onSuccess2(SerialRecord item, boolean isFromPhoto, String paths)
		{
			// Callbacks can arrive after the screen is destroyed; returning here leaves the
			// adapter and views alone.
			if (destroyed) return;
			String[] pathsForRemove = paths.split("&");
			String oldPath = pathsForRemove[0];
			String newPath = pathsForRemove.length == 2 ? pathsForRemove[1] : null;
			for (int i = 0; i < items.size(); i++)
			{
				SerialRecord item1 = items.get(i);
				// Matched by reference, not equals, so only the exact record sent to the uploader
				// is updated.
				if (item1 != null && item1 == item)
				{
					item.setState("2");
					// 上传成功后把下一张状态为0的改为1并开始处理
					for (int j = 0; j < items.size(); j++)
					{
						item1 = items.get(j);
						if (item1 != null && item1.getState().equals("0"))
						{
							item1.setState("1");
							processPhoto(item1, item1.getNickname(), isFromPhoto);
							break;
						}
					}
					refreshCount(1);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public void onError(String errorStr, SerialRecord item, boolean isFromPhoto, String paths)
		{
			if (destroyed) return;
			String[] pathsForRemove = paths.split("&");
			String oldPath = pathsForRemove[0];
			String newPath = pathsForRemove.length == 2 ? pathsForRemove[1] : null;
			for (int i = 0; i < items.size(); i++)
			{
				SerialRecord item1 = items.get(i);
				// If the record is no longer in items, nothing happens: no message and no next
				// upload starts.
				if (item1 != null && item1 == item)
				{
					if (errorStr == null)
					{
						showToast("图片上传失败，请稍后再试");
					} else
					{
						showToast(errorStr);
					}
					// The failed picture is dropped from the list rather than kept for a retry.
					items.remove(item);
					// 上传错误后改为1的是下一个状态为0的
					for (int j = 0; j < items.size(); j++)
					{
						item1 = items.get(j);
						if (item1 != null && item1.getState().equals("0"))
						{
							item1.setState("1");
							processPhoto(item1, item1.getNickname(), isFromPhoto);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void refreshCount(int diff)
	{
		// The count is rebuilt by scanning items each time, so calling it repeatedly can't make it
		// drift; the title shows the result.
		uploadedCount = 0;
		for (int i = 0; i < items.size(); i++)
		{
			SerialRecord item = items.get(i);
			if (item != null && item.getState().equals("2"))
			{
				uploadedCount++;
			}
		}
		titleText.setText(uploadedCount + "张");
	}

	public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String fromWhere = PostShopOaPicAct.this.getClass().getName();
			String broadcaster = intent.getStringExtra("activity");
			// Only deletions announced with this class name trigger a recount; broadcasts from
			// other screens are ignored.
			if (broadcaster.equals(fromWhere))
			{
				refreshCount(-1);
			}
		}
	};

	/**
	 * 把缓存中选中的图片加入列表并开始上传
	 */
	public void restoreCachedPics()
	{
		// The list is filled on a 200 ms delay, and the destroyed check covers the screen closing
		// in that time.
		new android.os.Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (destroyed) return;

				pendingCount = PicSelection.paths.size();
				photoTaken = false;
				// Every selected path is queued before the placeholder; only the first entry found
				// in state "0" is then started, and the upload chain takes care of the rest.
				if (PicSelection.paths.size() > 0)
				{
					// 先把所有缓存路径放进 items
					for (int i = 0; i < PicSelection.paths.size(); i++)
					{
						String path = PicSelection.paths.get(i);
						SerialRecord item = new SerialRecord();
						item.setNote(path);
						item.setNickname(path);
						item.setAvatar(path);
						items.add(items.size() - 1, item);
					}
					// 取第一张 state==0 的进入上传链路
					SerialRecord first = null;
					for (int j = 0; j < items.size(); j++)
					{
						SerialRecord it = items.get(j);
						if (it != null && it.getState().equals("0"))
						{
							first = it;
							it.setState("1");
							break;
						}
					}
					if (first != null)
					{
						adapter.notifyDataSetChanged();
						processPhoto(first, first.getNickname(), false);
					}
				}
				// The shared selection is cleared even when it was empty, so the same paths are
				// never added twice.
				PicSelection.paths.clear();
				PicSelection.cache.clear();
				PicSelection.count = 0;
			}
		}, 200);
	}

	public void clearPickCache()
	{
		PicSelection.paths.clear();
		PicSelection.cache.clear();
		PicSelection.count = 0;
		hasPendingPics = false;
		// Also resets the static uploading flag, which otherwise keeps the post button reporting
		// an upload in progress.
		PicUploader.uploading = false;
	}

	public boolean isPathSelected(String path)
	{
		int size = selectedPaths.size();
		for (int i = 0; i < size; i++)
		{
			String path1 = selectedPaths.get(i);
			// Blank entries are skipped, so a blank path never matches: "" against ["", "x"]
			// returns false.
			if (AppUtils.isNotBlank(path1))
			{
				if (path1.equals(path))
				{
					return true;
				}
			}
		}
		return false;
	}
}
