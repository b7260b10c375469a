/*
 * An Android screen for writing a new forum thread or editing an existing one, covering the title,
 * a body with inline emoticons, a forum and category choice, and attached pictures. Pictures are
 * held in `pictures`, a list that ends with a null placeholder. Each record's state string moves
 * from "0" (queued) to "1" (uploading) to "2" (uploaded), and the upload callbacks start the next
 * queued record, so only one upload runs at a time. The emoticon panel is a single ViewPager
 * holding the pages of every set in turn, and pageCounts and pageStarts map a pager position back
 * to a set and a dot. onCreate must call readIntentExtras, initViews, initImageGrid and
 * selectForum in that order, and submitPost hands its result to PostResultCallback, which opens
 * ForumDetail.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.adapter.ForumViewPagerAdapter;
import com.config.MyApplication;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;

import app.adapter.FaceGridAdapter;
import app.adapter.PushImageAdapter;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;
import app.dialog.ConfirmDialog;
import app.dialog.PostSuccessDialog;
import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.SettingsBean;
import app.model.TaggedMessage;
import app.popup.ThemePickerPopup;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;

import restore.ActivityRestoreHelper;
import callback.ResultCallback;
import picker.PicSelection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PostForumAct extends BaseActivity implements OnClickListener {
	/**
	 * Set to the newest screen in onCreate so other code can reach it; nothing in this class
	 * clears it.
	 */
	public static PostForumAct instance;

	/**
	 * Preference key under which getKeyboardHeight stores the last measured keyboard height;
	 * showFacePanel reads it back when the keyboard is currently hidden.
	 */
	public static final String SOFT_INPUT_HEIGHT_KEY = "soft_input_height";
	// 键盘的输入工具
	public InputMethodManager inputMethodManager;
	/**
	 * Toolbar shown above the keyboard while the content box is in use; the layout listener, the
	 * content touch handler, the complete button and dispatchTouchEvent all toggle it.
	 */
	public LinearLayout faceKeyboardLayout;
	public LinearLayout faceParent;
	public RelativeLayout faceContainer;
	public ViewPager facePager;
	public LinearLayout faceDotsContainer;

	public ForumViewPagerAdapter faceAdapter;
	// 根布局
	public LinearLayout rootLayout;
	/**
	 * Created the first time a post succeeds and reused after that.
	 */
	public PostSuccessDialog tipDialog;
	/**
	 * Drawable chosen in handleOkResult for the success dialog, depending on whether jinbi was
	 * returned and on edit mode.
	 */
	public int tipIconRes;
	public boolean ignoreResult = false;
	// 图片选择器
	public PicturePicker pictureSelector;
	public PrefsStore preferences;
	public RelativeLayout backButton;
	public RelativeLayout rightButton;
	public TextView titleText;
	/* 完成按钮 */
	public TextView completeText;
	public LinearLayout faceToolButton;
	public LinearLayout faceButton;
	// 图片容器
	public LinearLayout pictureContainer;
	public LinearLayout photoButton;
	/** 主题按钮 */
	public LinearLayout themeButton;
	/** 主题名 */
	public TextView themeNameText;
	/** 主题分类按钮 */
	public LinearLayout themeClassButton;
	// 主题分类名
	public TextView themeClassNameText;
	/** 表情图标 */
	public ImageView faceIcon;
	/** 红包图标 */
	public ImageView redPacketIcon;
	// 已经此前选择了的，未删除的 图片
	public ArrayList<SerialRecord> pictures;
	// 图片网格
	public MyGridView pictureGrid;
	public PushImageAdapter pictureAdapter;
	/** 带主题名的主题选择器 */
	public ThemePickerPopup themeDialog;
	// 等待上传中的图片数量
	public int pendingCount = 0;
	public boolean resetFlag = false;
	public String pendingText = "";
	// 当前上传中的图片
	public SerialRecord currentPicture = null;
	// 从照相阶段切回界面，加入了一张照片
	public boolean cameraPhotoTaken = false;
	// 图片保存的文件路径
	public String currentPath = "";
	// 现在正在上传的贴图序号
	public int uploadIndex = 0;
	// 图片上传成功的数量
	public int uploadedCount;
	// 现在正在上传的贴图路径
	public String currentUploadPath = "";
	// 已经传输完的图片列表
	public ArrayList<String> uploadedPaths = new ArrayList<String>();
	// 发表的主题
	public String titleContent = "";
	// 发表的贴子内容
	public String contentText = "";
	// 发表的论坛
	public String forumName = "";
	// 发表到的版面
	public String forumId = "";
	// 发表到的分类名
	public String classLabel = "";
	// 发表到的分类ID
	public String typeId = "0";
	/** 标题编辑框 */
	public EditText titleEdit;
	/** 内容编辑框 */
	public EditText contentEdit;
	// 上传图片工具类
	public PicUploader pictureUploader;
	// 上一次手机图片保存地址
	public String lastImagePath;
	// 分类主题名列表
	public String[] classNames;
	// 分类ID列表
	public String[] classIds;
	/** 主题类型名列表 */
	public String[] themeNames;
	// 主题类型ID列表
	public String[] themeIds;
	// QQ表情水平排列个数
	public int qqFacesPerRow = 9;
	// QQ表情垂直排列个数
	public int qqRows = 3;
	// 自定义表情水平排列个数
	public int otherFacesPerRow = 5;
	// 自定义表情垂直排列个数
	public int otherRows = 2;
	// 每个表情子类的页数
	public int[] pageCounts = new int[7];
	// 每个表情子类的第一页总页码中的索引
	public int[] pageStarts = new int[7];
	// 当前表情选中的页码索引
	public int currentPageIndex = 0;
	// 表情分组
	public TaggedMessage[][][] faceGroups = new TaggedMessage[7][][];
	// 当前类别(qq、a、b)的表情
	public int currentTypeIndex = 0;
	// 是否在发表主题过程中
	public boolean isPosting = false;
	// 帖子ID
	public String editTid = "";
	// 是否在编辑主题过程中
	public boolean isEditing = false;
	// 编辑的帖子pid
	public String editPid = "";
	// 原本的图片数量，1为有图片，为0则没有原始图片
	public String hasEditPics = "0";
	// 返回的抽奖机会说明
	public String chanceText = "";
	/** 界面被销毁的标识 */
	public boolean isDestroyed = false;
	public int pageState = 0;
	// 按下时的触摸坐标
	public float touchDownX = 0, touchDownY = 0;
	// intent传递过来的论坛ID
	public String fidFromIntent = "";

	/** 表情分类区域的宽度 */
	public int faceTypeWidth = 0;

	/** 表情分类的一个item的宽度 */
	public float faceTypeTabWidth = 0;

	/** 表情分类名称 */
	public String[] faceTypeNames = { "QQ", "阿哩", "洋葱头", "秋裤猫", "蘑菇头", "嗷大喵", "小猪佩奇" };
	/** 表情分类水平滚动视图对象 */
	public HorizontalScrollView faceTypeScroll;
	/**
	 * Receives one inflated tab per entry of faceTypeNames in initFaceTypeTabs.
	 */
	public LinearLayout faceTypeContainer;

	/** 当前的表情分类 */
	public String faceType = "QQ";

	/**
	 * These seven tab labels are assigned by index in initFaceTypeTabs, and selectFaceType
	 * recolours them in the same order, so that order must match faceTypeNames.
	 */
	public TextView qqTypeView;
	public TextView aliTypeView;
	public TextView yangcongtouTypeView;
	public TextView qkmTypeView;
	public TextView mogutouTypeView;
	public TextView aodamiaoTypeView;
	public TextView peiqiTypeView;

	/**
	 * Recounts uploaded pictures when an "ImgDeleted" broadcast names this class in its "activity"
	 * extra. The -1 passed on is ignored because updatePictureCount always recounts from the list.
	 */
	public BroadcastReceiver imageDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String clsName = PostForumAct.this.getClass().getName();
			if (intent.getStringExtra("activity").equals(clsName)) {
				updatePictureCount(-1);
			}
		}
	};

	/** 打开拍照界面 */
	public void openCamera() {
		// The camera screen is told it serves the forum through the "type" extra.
		Intent intent = new Intent(this, MyCamera.class);
		intent.putExtra("type", "forum");
		startActivity(intent);
	}

	/**
	 * 外部相机拍摄后调用此收尾方法
	 * 
	 * @param imgPath
	 *            拍完照后的图片路径
	 */
	public void addCapturedPicture(String imgPath) {
		if (isDestroyed) {
			return;
		}
		// Set before the checks below, so a failed capture still leaves the count at 1.
		pendingCount = 1;
		if (!AppUtils.isNotBlank(imgPath) || pictures.size() <= 0) {
			showToast("拍照失败");
			return;
		}
		// 拍照后的图片路径
		String path = imgPath;
		cameraPhotoTaken = true;
		lastImagePath = imgPath;
		currentPath = path;
		pictureContainer.setVisibility(View.VISIBLE);
		// 将照相获取的图片添加到图片列表中
		final SerialRecord galleryImage = new SerialRecord();
		// All three paths start as the original file; uploadPicture later points the avatar at the
		// compressed copy and the note at the thumbnail.
		galleryImage.setNickname(path);
		galleryImage.setAvatar(path);
		galleryImage.setNote(path);
		// 上传状态（准备上传）
		galleryImage.setState("1");
		// State "1" must be set before this insert so the callbacks' scan for state "0" does not
		// start this record a second time.
		pictures.add(pictures.size() - 1, galleryImage);
		// replaceCurrent is true here, so uploadPicture leaves PicSelection.selectedPaths
		// untouched.
		uploadPicture(galleryImage, galleryImage.getNickname(), true);
		pictureAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers the deletion receiver, binds the grid adapter to the shared list, picker and
	 * uploader, and appends the null placeholder. Other methods rely on that placeholder: inserts
	 * go at size() - 1 and submitPost skips the last entry. Both branches append at the end,
	 * because add(0, null) on an empty list is also an append.
	 */
	public void initImageGrid() {
		IntentFilter filter = new IntentFilter();
		// 图片被删除的广播
		filter.addAction("ImgDeleted");
		registerReceiver(imageDeletedReceiver, filter);
		this.pictureAdapter = new PushImageAdapter(this, this.pictureGrid, this.pictures, this.pictureSelector, this.pictureUploader, "0", "forum_pic");
		this.pictureGrid.setAdapter(this.pictureAdapter);
		if (this.pictures.size() == 0) {
			this.pictures.add(0, null);
		} else {
			this.pictures.add(pictures.size(), null);
		}
		updatePictureCount(this.pictures.size());
		// This overrides the visibility chosen in updatePictureCount. The grid stays hidden until
		// at least one record is in state "2", even when edited pictures are listed in another
		// state.
		if (uploadedCount == 0) {
			this.pictureContainer.setVisibility(View.GONE);
		} else {
			this.pictureContainer.setVisibility(View.VISIBLE);
		}
		this.pictureAdapter.notifyDataSetChanged();
	}

	/**
	 * 重新统计已上传的图片数量
	 * 
	 * @param changeValue
	 *            加图片为-1 传图片为1
	 */
	public void updatePictureCount(int changeValue) {
		uploadedCount = 0;
		for (int i = 0; i < pictures.size(); i++) {
			SerialRecord g = pictures.get(i);
			if (g != null) {
				if (g.getState().equals("2")) {
					uploadedCount++;
				}
			}
		}
		if (pictures.size() > 1) {
			pictureContainer.setVisibility(View.VISIBLE);
		} else {
			pictureContainer.setVisibility(View.GONE);
		}
	}

	/*****************************************************************
	 * 抽象出来的每个Activity都有的公用方法
	 ******************************************************************/
	@Override
	public void onPause() {
		// 友盟统计 结束时间
		super.onPause();
		// Umeng analytics session timing paired with the onResume call.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 有保存的状态时直接返回
		if (this.savedState != null) {
			return;
		}
		hideKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after the base teardown; the upload callbacks, capture handler and delayed runnables
		// check it and skip UI work once the screen is gone.
		this.isDestroyed = true;
		if (this.savedState != null) {
			return;
		}
		if (this.imageDeletedReceiver != null) {
			try {
				unregisterReceiver(imageDeletedReceiver);
			} catch (IllegalArgumentException e) {
				// The receiver was not registered, as when onCreate closed the screen early.
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through canSubmit instead of the default handling, so a non-empty draft
		// asks for confirmation before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canSubmit()) {
				exitActivity();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A re-created instance returns right here, before any layout or field setup, so every
		// later step runs only for a fresh launch.
		super.onCreate(savedInstanceState);
		// step1:重新初始化全局变量
		if (savedInstanceState != null) {
			return;
		}
		// 先关闭之前所有的发表论坛动作
		MyApplication.getInstance().finishActivitiesOfClass(PostForumAct.class);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 清理文件目录
			String sdDir = AppConstants.POST_IMAGE_DIR;
			File sdDirFile = new File(sdDir);
			if (sdDirFile.exists()) {
				File[] images = sdDirFile.listFiles();
				for (int i = 0; images != null && i < images.length; i++) {
					images[i].delete();
				}
				// 清理媒体数据库
				try {
					String oldFilter = MediaStore.Images.Media.DATA + " LIKE '" + sdDir + "%'";
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oldFilter, null);
				} catch (Exception e) {
				}
			}
		}
		MyApplication.getInstance().addActivity(this);
		// step2:加载布局
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		setContentView(R.layout.act_forum_post);
		// 加入activity切换动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		// 沉浸状态栏
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		if (savedInstanceState != null) {
			ActivityRestoreHelper.restore(this);
			return;
		}
		// 全局变量
		instance = this;
		// 全局变量
		this.preferences = new PrefsStore(this);
		this.isPosting = false;
		this.ignoreResult = false;
		ImageGridActivity.clearOnConfirm = false;
		// 单次最大选9张，共选30张
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;
		this.themeDialog = new ThemePickerPopup(this);
		// forumId defaults to the first sub-forum. readIntentExtras may replace it with the edited
		// post's forum or the "fid" extra.
		this.themeNames = ForumQuotaManager.subForumNames;
		this.themeIds = ForumQuotaManager.subForumIds;
		this.forumId = this.themeIds[0];
		// step3:读取intent传参
		readIntentExtras();
		// step4:绑定控件事件动作
		initViews();
		this.initImageGrid();
		selectForum(forumId, typeId);
	}

	/**
	 * 读intent传参
	 */
	@SuppressWarnings("unchecked")
	public void readIntentExtras() {
		Intent intent = getIntent();
		isEditing = intent.getBooleanExtra("isRemoteData", false);
		if (isEditing) {
			editTid = intent.getStringExtra("tid");
			editPid = intent.getStringExtra("pid");
			SettingsBean bean = (SettingsBean) intent.getSerializableExtra("publishBean");
			// 标题
			titleContent = bean.getName();
			// 内容
			contentText = bean.getTheme();
			// 论坛ID
			forumId = bean.getLanguage();
			// 分类ID
			typeId = bean.getTimezone();
			// 图片列表
			pictures = (ArrayList<SerialRecord>) intent.getSerializableExtra("picList");
			if (AppUtils.isListNotEmpty(pictures)) {
				if (pictures.size() < 1) {
					hasEditPics = "0";
				} else {
					hasEditPics = "1";
				}
			} else {
				hasEditPics = "0";
			}
		} else {
			pictures = new ArrayList<SerialRecord>();
			fidFromIntent = getIntent().getStringExtra("fid");
			if (AppUtils.isNotBlank(fidFromIntent)) {
				forumId = fidFromIntent;
			}
		}
		// Created here so it exists before initImageGrid hands it to the grid adapter.
		pictureUploader = new PicUploader(this);
	}

	/**
	 * 绑定控件事件动作
	 */
	public final void initViews() {
		redPacketIcon = (ImageView) findViewById(R.id.img_hongbao);
		rootLayout = (LinearLayout) this.findViewById(R.id.ll_parent);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				// The gap between the root view's height and the bottom of the visible frame is
				// taken as the keyboard height. For example, 1920 - 1100 = 820 px is over 200, so
				// the toolbar appears if the content box has focus. When the gap is small the
				// toolbar hides, unless the emoticon panel is open.
				int rest = rootLayout.getRootView().getHeight() - r.bottom;
				// 可见区域与根视图高度差超过200时视为键盘已弹出
				if (rest > 200) {
					if (PostForumAct.this.contentEdit.isFocused()) {
						PostForumAct.this.faceKeyboardLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (PostForumAct.this.faceKeyboardLayout.isShown()) {
						if (!PostForumAct.this.faceContainer.isShown()) {
							PostForumAct.this.faceKeyboardLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		// 左上角的返回按钮
		this.backButton = (RelativeLayout) this.findViewById(R.id.btn_left);
		this.backButton.setOnClickListener(this);
		// 发表按钮
		this.rightButton = (RelativeLayout) this.findViewById(R.id.btn_right);
		this.rightButton.setVisibility(View.VISIBLE);
		this.rightButton.setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_right)).setText("发表");
		// 标题
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		if (isEditing) {
			// 调用修改帖子
			titleText.setText("修改话题");
			redPacketIcon.setVisibility(View.GONE);
		} else {
			titleText.setText("发表话题");
			// Only new posts show the red packet icon, and only when the "chouhongbao_year"
			// preference is "1".
			if (preferences.get("chouhongbao_year").equals("1")) {// 今年是否有抽红包活动
				redPacketIcon.setVisibility(View.VISIBLE);
			} else {
				redPacketIcon.setVisibility(View.GONE);
			}
		}
		// 标题编辑框
		this.titleEdit = (EditText) this.findViewById(R.id.edit_title);
		this.titleEdit.setText(this.titleContent);
		// Caps the title at 120 bytes in the platform default charset. The search starts at 40
		// characters, which assumes up to 3 bytes per character. It grows until it reaches at
		// least 120 bytes and steps back one character if that overshoots. For example, 50 CJK
		// characters in UTF-8 are 150 bytes and are cut to 40 characters, which is exactly 120
		// bytes. 130 ASCII characters are cut to 120. The setText call fires this listener again,
		// but the text is then within the cap.
		this.titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public synchronized void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = titleEdit.getText().toString();
				int len = editable.getBytes().length;
				int selection = titleEdit.getSelectionEnd();
				int leastLen = 120;
				if (len > leastLen) {
					int num = (int) (leastLen / 3);
					if (num > editable.length()) {
						num = editable.length();
					}
					String newStr = editable.substring(0, num);
					while (newStr.getBytes().length < leastLen) {
						num++;
						newStr = editable.substring(0, num);
					}
					if (newStr.getBytes().length > leastLen) {
						num--;
						newStr = editable.substring(0, num);
					}
					titleEdit.setText(newStr);
					// 新字符串的长度
					int newLen = newStr.length();
					// 旧光标位置超过字符串长度
					if (selection > newLen) {
						selection = newLen;
					}
					// 设置新光标所在的位置
					titleEdit.setSelection(selection);
				}
			}
		});
		// 内容编辑框
		this.contentEdit = (EditText) this.findViewById(R.id.edit_content);
		this.contentEdit.setText(contentText);
		// A tap focuses the body, shows the toolbar, closes the emoticon panel and raises the
		// keyboard. A drag in a body of more than 5 lines stops the outer scroll container from
		// intercepting, so the box scrolls its own text.
		this.contentEdit.setOnTouchListener(new View.OnTouchListener() {
			int lineCount;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					lineCount = ((EditText) v).getLineCount();
					break;
				case MotionEvent.ACTION_MOVE:
					if (lineCount > 5) {
						v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						return false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Any movement between down and up, even one pixel, consumes the up event, so
					// a scroll does not count as a tap.
					if (touchDownX != event.getX() || touchDownY != event.getY()) {
						return true;
					}
					contentEdit.setFocusable(true);
					contentEdit.requestFocus();
					faceKeyboardLayout.setVisibility(View.VISIBLE);
					hideFacePanel(faceContainer, true);
					break;
				}
				return false;
			}
		});
		this.faceButton = (LinearLayout) this.findViewById(R.id.ll_face);
		this.faceButton.setOnClickListener(this);
		this.photoButton = (LinearLayout) this.findViewById(R.id.ll_photo);
		this.photoButton.setOnClickListener(this);
		// Created here because initImageGrid passes it to the grid adapter.
		pictureSelector = new PicturePicker(this, "forum");
		this.pictureContainer = (LinearLayout) this.findViewById(R.id.ll_gridview);
		this.pictureGrid = (MyGridView) this.findViewById(R.id.push_pic_gridview);
		this.pictureGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.themeButton = (LinearLayout) this.findViewById(R.id.ll_theme);
		// In edit mode the forum and category rows get no listeners, so a post cannot be moved to
		// another forum or category.
		if (!isEditing) {
			this.themeButton.setOnClickListener(this);
		}
		this.themeNameText = (TextView) this.findViewById(R.id.tv_theme_name);
		this.themeNameText.setText("");
		this.themeClassButton = (LinearLayout) this.findViewById(R.id.ll_theme_class);
		if (!isEditing) {
			this.themeClassButton.setOnClickListener(this);
		}
		this.themeClassNameText = (TextView) this.findViewById(R.id.tv_theme_class_name);
		this.faceKeyboardLayout = (LinearLayout) this.findViewById(R.id.include_face);
		this.faceKeyboardLayout.setVisibility(View.GONE);
		// This toolbar button shares the id ll_face with faceButton, so both reach the same
		// emoticon case in onClick.
		this.faceToolButton = (LinearLayout) faceKeyboardLayout.findViewById(R.id.ll_face);
		this.faceToolButton.setOnClickListener(this);
		// 表情图标
		this.faceIcon = (ImageView) this.findViewById(R.id.img_face);
		this.faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		// 表情主容器及子视图 ，在这里初始化，方便操控
		this.faceParent = (LinearLayout) PostForumAct.this.findViewById(R.id.ll_face_parent);
		this.faceParent.setOnClickListener(this);
		this.faceContainer = (RelativeLayout) this.findViewById(R.id.rl_face_container);
		this.faceContainer.setVisibility(View.GONE);
		/** 表情viewpager对象 */
		this.facePager = (ViewPager) this.findViewById(R.id.viewpager_face);
		/** 表情点 */
		this.faceDotsContainer = (LinearLayout) this.findViewById(R.id.face_dots_container);
		/** 表情分类滚动视图 */
		this.faceTypeScroll = (HorizontalScrollView) this.findViewById(R.id.hsv_face_type);
		/** 表情分类父容器 */
		this.faceTypeContainer = (LinearLayout) this.findViewById(R.id.ll_face_type);
		// 表情分类点的调用以及初始化
		initFaceTypeTabs();
		// 表情viewpager的Adapter初始化
		initFacePager();
		// 输入法管理器
		this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 完成按键
		this.completeText = (TextView) this.findViewById(R.id.tv_complete);
		this.completeText.setOnClickListener(this);
	}

	/**
	 * 选择主题ID
	 * 
	 * @param id
	 *            分类ID
	 */
	public void selectTypeId(String id) {
		this.typeId = id;
		for (int i = 0, len = classIds.length; i < len; i++) {
			if (classIds[i].equals(id)) {
				classLabel = classNames[i];
				themeClassNameText.setText(classLabel);
				return;
			}
		}
	}

	/**
	 * 选择主题，适配此主题的分类列表
	 * 
	 * @param fid
	 *            主题缩写
	 * @param typeIdDft
	 *            默认选择类别[可选]
	 */
	public void selectForum(String fid, String typeIdDft) {
		this.forumId = fid;
		this.forumName = ForumQuotaManager.forumNameById(fid);
		this.themeNameText.setText(forumName);
		for (int i = 0, len = ForumQuotaManager.subForumIds.length; i < len; i++) {
			if (ForumQuotaManager.subForumIds[i].equals(fid)) {
				this.classIds = ForumQuotaManager.threadTypeIdsByForum[i];
				this.classNames = ForumQuotaManager.threadTypeNamesByForum[i];
				break;
			}
		}
		if (classIds != null) {
			this.themeClassButton.setVisibility(View.VISIBLE);
			if (AppUtils.isBlank(typeIdDft)) {
				typeId = classIds[0];
				classLabel = classNames[0];
			} else {
				for (int i = 0, len = classIds.length; i < len; i++) {
					if (typeIdDft.equals(classIds[i])) {
						typeId = typeIdDft;
						classLabel = classNames[i];
					}
				}
			}
			this.themeClassNameText.setText(classLabel);
		} else {
			this.typeId = "0";
			this.themeClassButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 将路径中最后一个“/”替换为指定的字符串
	 * 
	 * @param fileName
	 *            文件路径
	 * @param append
	 *            替换“/”的字符串
	 * @return 替换后的路径
	 */
	public String replaceFileName(String fileName, String append) {
		StringBuffer buffer = new StringBuffer();
		int dotIndex = fileName.lastIndexOf("/");
		buffer.append(fileName);
		buffer.replace(dotIndex, dotIndex + 1, append);
		return buffer.toString();
	}

	/**
	 * Linear match against uploadedPaths, skipping blank entries.
	 */
	public boolean containsUploaded(String imagePath) {
		int len = uploadedPaths.size();
		for (int i = 0; i < len; i++) {
			String s = uploadedPaths.get(i);
			if (AppUtils.isNotBlank(s) && s.equals(imagePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A new instance is made for each upload. Both handlers find their record by identity, so a
	 * record already removed from the list is ignored and starts no further upload. Each handler
	 * starts the first record still in state "0", which keeps uploads running one at a time.
	 */
	public class PicUploadCallback implements PicUploader.PicUploadListener {

		@SuppressWarnings("unused")
		@Override
		public void onSuccess2(SerialRecord galleryImage, boolean replaceCurrent, String message) {
			if (isDestroyed) {
				return;
			}
			String[] s = message.split("&");
			// 原图
			String fullPath = s[0];
			// 优化后的图片
			String compressPath = null;
			if (s.length == 2) {
				compressPath = s[1];
			}
			for (int i = 0; i < pictures.size(); i++) {
				SerialRecord g = pictures.get(i);
				if (g == null || g != galleryImage) {
					continue;
				}
				// The next queued record is set to "1" before its upload starts, so a later
				// callback cannot pick it again.
				galleryImage.setState("2");
				for (int j = 0; j < pictures.size(); j++) {
					SerialRecord g2 = pictures.get(j);
					if (g2 != null && g2.getState().equals("0")) {
						g2.setState("1");
						uploadPicture(g2, g2.getNickname(), replaceCurrent);
						break;
					}
				}
				updatePictureCount(1);
				pictureAdapter.notifyDataSetChanged();
				break;
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void onError(String msg, SerialRecord galleryImage, boolean replaceCurrent, String fullPath) {
			if (isDestroyed) {
				return;
			}
			String[] s = fullPath.split("&");
			String sourcePath = s[0];
			String filePath = null;
			if (s.length == 2) {
				filePath = s[1];
			}
			for (int i = 0; i < pictures.size(); i++) {
				SerialRecord g = pictures.get(i);
				if (g == null || g != galleryImage) {
					continue;
				}
				// uploadPicture also calls this handler synchronously for local failures (a null
				// path or a failed compression), so a bad file is dropped and the queue still
				// moves on.
				if (msg == null) {
					showToast("图片上传失败，请稍后再试");
				} else {
					showToast(msg);
				}
				pictures.remove(galleryImage);
				for (int j = 0; j < pictures.size(); j++) {
					SerialRecord g2 = pictures.get(j);
					if (g2 != null && g2.getState().equals("0")) {
						g2.setState("1");
						uploadPicture(g2, g2.getNickname(), replaceCurrent);
						break;
					}
				}
				pictureAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/** 压缩图片并开始上传 */
	public void uploadPicture(SerialRecord galleryImage, String imagePath, boolean replaceCurrent) {
		uploadIndex++;
		String filename = "";
		if (imagePath == null) {
			new PicUploadCallback().onError("获取图片失败", galleryImage, replaceCurrent, "");
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		filename = df.format(new Date(System.currentTimeMillis())) + "_" + uploadIndex + ".jpg";
		String filename2src = PicturePicker.getSaveDir() + filename;
		filename2src = replaceFileName(filename2src, "/_");
		// 新图片创建成功，则在这里将原路径替换
		boolean isOk = PicturePicker.compressAndSave(imagePath, filename2src, 3000f, false);
		File checkF = new File(filename2src);
		// Without the upload copy the record is reported as failed, using the original path.
		if (!isOk || !checkF.exists()) {
			new PicUploadCallback().onError(null, galleryImage, replaceCurrent, imagePath);
			return;
		}
		String filename3src = replaceFileName(filename2src, "/_small");
		isOk = PicturePicker.compressAndSave(filename2src, filename3src, 100f, false);
		// A failed thumbnail is tolerated: the note keeps its previous path and the upload goes
		// ahead.
		if (isOk) {
			galleryImage.setNote(filename3src);
		}
		galleryImage.setAvatar(filename2src);
		currentPicture = galleryImage;
		lastImagePath = imagePath;
		currentUploadPath = filename2src;
		// For gallery picks the original path is taken out of the shared selection. Camera
		// captures pass true and leave the selection alone.
		if (!replaceCurrent && PicSelection.selectedPaths.size() > 0) {
			PicSelection.selectedPaths.remove(imagePath);
		}
		// The tag "original&copy" is passed through to the callback along with the record.
		pictureUploader.uploadFile("0", galleryImage, new PicUploadCallback(), replaceCurrent, imagePath + "&" + filename2src, "forum");
	}

	/** 清空图片选择状态 */
	public void resetState() {
		PicSelection.selectedPaths.clear();
		PicSelection.pickedItems.clear();
		PicSelection.pickedCount = 0;
		this.resetFlag = false;
		PicUploader.uploading = false;
	}

	/** 延迟将选中的图片加入列表并开始上传 */
	public void restoreDraftsLater() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}
				pictureContainer.setVisibility(View.VISIBLE);
				// Counts the paths about to be added; captures set this to 1 instead.
				pendingCount = PicSelection.selectedPaths.size();
				cameraPhotoTaken = false;
				if (PicSelection.selectedPaths.size() > 0) {
					for (int i = 0, len = PicSelection.selectedPaths.size(); i < len; i++) {
						String path = PicSelection.selectedPaths.get(i);
						SerialRecord g = new SerialRecord();
						g.setNote(path);
						g.setNickname(path);
						g.setAvatar(path);
						pictures.add(pictures.size() - 1, g);
					}
					SerialRecord g = null;
					for (int i = 0; i < pictures.size(); i++) {
						SerialRecord item = pictures.get(i);
						if ((item != null) && item.getState().equals("0")) {
							item.setState("1");
							g = item;
							break;
						}
					}
					if (g != null) {
						pictureAdapter.notifyDataSetChanged();
						uploadPicture(g, g.getNickname(), false);
					}
				}
				PicSelection.selectedPaths.clear();
				PicSelection.pickedItems.clear();
				PicSelection.pickedCount = 0;
			}
		}, 200);
	}

	/**
	 * 判断是否可以直接退出，有未保存的内容时弹出确认框
	 */
	public final boolean canSubmit() {
		if (isPosting) {
			showToast("请稍后...");
			return false;
		}
		boolean result = true;
		this.titleContent = this.titleEdit.getText().toString().trim();
		this.contentText = this.contentEdit.getText().toString().trim();
		if (AppUtils.isNotBlank(this.titleContent) || AppUtils.isNotBlank(this.contentText)) {
			result = false;
		}
		// 已上传 张图片
		if (uploadedCount > 0) {
			result = false;
		}
		if (result == false) {
			showDiscardDialog();
		}
		return result;
	}

	/** 询问是否取消发表 */
	public final void showDiscardDialog() {
		// Cancel only closes the dialog; confirm closes the screen as well.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发表？");
		dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exitActivity();
			}
		});
	}

	/**
	 * 关闭该界面
	 */
	public final void exitActivity() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every button is ignored while a post is in flight, which also stops a second submit.
		if (isPosting) {
			showToast("请稍后...");
			return;
		}
		switch (v.getId()) {
		/** 头部返回按钮 */
		case R.id.btn_left:
			if (canSubmit()) {
				exitActivity();
			}
			break;
		/** 头部发表按钮 */
		case R.id.btn_right:
			// A missing uid or login key sends the user to log in instead of posting.
			if (preferences.get("uid").equals("") || preferences.get("loginautokey").equals("")) {
				startActivity(new Intent(this, LoginAct.class));
				return;
			}
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			// Posting waits both for the uploader's static flag and for every listed record to
			// reach state "2". The body is required and the title may be empty.
			if (PicUploader.uploading) {
				showToast("图片正在上传...");
				return;
			}
			boolean picUploading = false;
			for (int i = 0; i < pictures.size(); i++) {
				SerialRecord g = pictures.get(i);
				if (g == null) {
					continue;
				}
				if (!g.getState().equals("2")) {
					picUploading = true;
					break;
				}
			}
			if (picUploading) {
				ToastUtil.show(this, "图片正在上传...");
				return;
			}
			this.titleContent = this.titleEdit.getText().toString().trim();
			this.contentText = this.contentEdit.getText().toString().trim();
			if (AppUtils.isBlank(this.contentText)) {
				showToast("请填写你这一刻的想法");
				contentEdit.requestFocus();
				return;
			}
			submitPost();
			break;
		/** 表情按钮 */
		case R.id.ll_face:
			// Toggles the emoticon panel. Hiding it also brings the keyboard back; showing it
			// takes the keyboard's place.
			if (faceContainer != null && faceContainer.isShown()) {
				clearFaceState();
				hideFacePanel(faceContainer, true);
				onFacePanelShown();
			} else {
				clearFaceState();
				showFacePanel(faceContainer);
				onFacePanelShown();
			}
			break;
		/** 图片按钮 */
		case R.id.ll_photo:
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			if (PicUploader.uploading) {
				showToast("图片正在上传...");
				return;
			}
			this.pictureUploader.ready = false;
			// The count includes the null placeholder. With 29 pictures the size is 30 and picking
			// is allowed; with 30 pictures the size is 31 and it is refused.
			if (pictures.size() > 30) {
				ToastUtil.show(this, "最多只能上传30张图片");
				return;
			}
			boolean uploading = false;
			for (int i = 0; i < pictures.size(); i++) {
				SerialRecord g = pictures.get(i);
				if (g == null) {
					continue;
				}
				if (!g.getState().equals("2")) {
					uploading = true;
					break;
				}
			}
			if (uploading) {
				ToastUtil.show(this, "图片正在上传...");
				return;
			}
			/** 选择图片，弹出对话框 */
			pictureSelector.showPickerDialog();
			break;
		/** 论坛号的点击选择事件 */
		case R.id.ll_theme:
			// The same popup serves both rows, anchored on the back button. A tag string tells it
			// whether forum or category arrays are bound.
			this.themeDialog.bindData("theme", this.themeNames, this.themeIds);
			this.themeDialog.toggleCenter(backButton);
			break;
		/** 主题分类的点击事件 */
		case R.id.ll_theme_class:
			this.themeDialog.bindData("theme_class", this.classNames, this.classIds);
			this.themeDialog.toggleCenter(backButton);
			break;
		/** 键盘工具栏的完成按钮 */
		case R.id.tv_complete:
			// Hides the toolbar and keyboard but leaves the emoticon panel as it is.
			faceKeyboardLayout.setVisibility(View.GONE);
			hideKeyboard();
			break;
		}
	}

	/** 表情相关的程序 */
	public Rect touchRect = null;

	/**
	 * 判断触摸位置是否在某个view上面
	 * 
	 * @param v
	 *            要判断的view
	 * @param x
	 *            x轴
	 * @param y
	 *            y轴
	 * @return boolean
	 */
	public final boolean isTouchInside(View v, int x, int y) {
		if (touchRect == null) {
			this.touchRect = new Rect();
		}
		v.getDrawingRect(touchRect);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		touchRect.left = location[0];
		touchRect.top = location[1];
		touchRect.right += location[0];
		touchRect.bottom += location[1];
		return touchRect.contains(x, y);
	}

	/**
	 * 分发事件，点击内容框和表情工具栏以外的区域时隐藏工具栏和键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (faceKeyboardLayout.isShown()) {
				if (!isTouchInside(contentEdit, (int) ev.getX(), (int) ev.getY()) && !isTouchInside(faceKeyboardLayout, (int) ev.getX(), (int) ev.getY())) {
					faceKeyboardLayout.setVisibility(View.GONE);
					hideKeyboard();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void clearFaceState() {
	}

	public final void onFacePanelShown() {
	}

	/**
	 * 删除表情前边的一个字符
	 */
	public final void deleteFaceBeforeCursor() {
		if (contentEdit.getText().length() == 0) {
			return;
		}
		int selectionEnd = Selection.getSelectionEnd(contentEdit.getText());
		int selectionStart = Selection.getSelectionStart(contentEdit.getText());
		if (selectionEnd <= 0) {
			return;
		}
		if (selectionEnd == selectionStart) {
			String[] checkArrs = findFaceCodeBeforeCursor(selectionEnd);
			if (AppUtils.isNotBlank(checkArrs[0]) && checkArrs[0].equals("1")) {
				String faceCode = checkArrs[1];
				contentEdit.getText().delete(selectionEnd - faceCode.length(), selectionEnd);
			} else {
				contentEdit.getText().delete(selectionEnd - 1, selectionEnd);
			}
		} else {
			contentEdit.getText().delete(selectionStart, selectionEnd);
		}
	}

	/**
	 * 判断光标前1个是不是表情
	 * 
	 * @return [表情标识,表情字符串]
	 */
	public final String[] findFaceCodeBeforeCursor(int pos) {
		String[] ret = new String[2];
		String substring = contentEdit.getText().toString().substring(0, pos);
		for (int i = 0; i < FaceTable.allFaceSets.length; i++) {
			for (int j = 0; j < FaceTable.allFaceSets[i].length; j++) {
				TaggedMessage item = FaceTable.allFaceSets[i][j];
				String str = item.getTitle();
				int checkPos = substring.length() - str.length();
				if (checkPos >= 0) {
					if (substring.substring(checkPos, substring.length()).equals(str)) {
						ret[0] = "1";
						ret[1] = str;
						return ret;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 显示表情面板
	 * 
	 * @param panel
	 */
	public final void showFacePanel(View panel) {
		int softKeyboardHeight = getKeyboardHeight();
		if (softKeyboardHeight == 0) {
			String panelheight = this.preferences.get(SOFT_INPUT_HEIGHT_KEY);
			if (AppUtils.isBlank(panelheight)) {
				softKeyboardHeight = DisplayUtils.dpToPx(this, 250);
			} else {
				softKeyboardHeight = Integer.parseInt(panelheight);
			}
		}
		hideKeyboard();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ViewGroup.LayoutParams params = panel.getLayoutParams();
		params.height = softKeyboardHeight;
		this.faceIcon.setBackgroundResource(R.drawable.forum_detail_face_on);
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取底部键盘的高度
	 * 
	 * @return 高度，0表示键盘不可见
	 */
	public final int getKeyboardHeight() {
		Rect r = new Rect();
		/*
		 * decorView是window中的最顶层view 可以从window中通过getDecorView获取到decorView。
		 */
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		/*
		 * 获取屏幕的高度
		 */
		int screenHeight = getWindow().getDecorView().getRootView().getHeight();
		/*
		 * 屏幕高度减去r.bottom就是键盘的高度
		 */
		int keyBoardHeight = screenHeight - r.bottom;
		if (keyBoardHeight < 0) {
			Log.w("EmotionKeyboard", "Warning: value of softInputHeight is below zero!");
		}
		if (keyBoardHeight > 0) {
			this.preferences.put("soft_input_height", "" + keyBoardHeight);
		}
		return keyBoardHeight;
	}

	public final void showKeyboard() {
		// Posted so the request runs after pending focus and layout changes on the content box.
		contentEdit.post(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(contentEdit, 0);
			}
		});
	}

	public final void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	public final void hideFacePanel(View panel, boolean showKeyboard) {
		// Switches back to ADJUST_RESIZE, which showFacePanel replaced with ADJUST_PAN.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		if (panel.isShown()) {
			panel.setVisibility(View.GONE);
		}
		if (showKeyboard) {
			showKeyboard();
		}
	}

	/** 初始化表情类别 */
	public final void initFaceTypeTabs() {
		this.faceTypeWidth = getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
		this.faceTypeTabWidth = faceTypeWidth / 4.5f;
		for (int i = 0, len = faceTypeNames.length; i < len; i++) {
			View item = View.inflate(this, R.layout.face_type_item, null);
			TextView f = (TextView) item.findViewById(R.id.tv_type);
			f.setText(faceTypeNames[i]);
			item.setTag(i);
			if (i == 0) {
				qqTypeView = f;
			} else if (i == 1) {
				aliTypeView = f;
			} else if (i == 2) {
				yangcongtouTypeView = f;
			} else if (i == 3) {
				qkmTypeView = f;

			} else if (i == 4) {
				mogutouTypeView = f;
			} else if (i == 5) {
				aodamiaoTypeView = f;
			} else if (i == 6) {
				peiqiTypeView = f;
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch ((Integer) v.getTag()) {
					case 0:
						if (!faceType.equals("QQ")) {
							selectFaceType(0, true);
						}
						break;
					case 1:
						if (!faceType.equals("ali")) {
							selectFaceType(1, true);
						}
						break;
					case 2:
						if (!faceType.equals("yangcongtou")) {
							selectFaceType(2, true);
						}
						break;
					case 3:
						if (!faceType.equals("qkm")) {
							selectFaceType(3, true);
						}
						break;
					case 4:
						if (!faceType.equals("mogutou")) {
							selectFaceType(4, true);
						}
						break;
					case 5:
						if (!faceType.equals("aodamiao")) {
							selectFaceType(5, true);
						}
						break;
					case 6:
						if (!faceType.equals("peiqi")) {
							selectFaceType(6, true);
						}
						break;
					}
				}
			});
			faceTypeContainer.addView(item, (int) faceTypeTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * 切换表情类别
	 * 
	 * @param type
	 *            表情类别索引
	 * @param scroll
	 *            是否将表情页切换到该类别的第一页
	 */
	@SuppressWarnings("deprecation")
	public void selectFaceType(int type, boolean scroll) {
		TextView views[] = { qqTypeView, aliTypeView, yangcongtouTypeView, qkmTypeView, mogutouTypeView, aodamiaoTypeView, peiqiTypeView };
		if (type == 0) {
			faceType = "QQ";
		} else if (type == 1) {
			faceType = "ali";
		} else if (type == 2) {
			faceType = "yangcongtou";
		} else if (type == 3) {
			faceType = "qkm";
		} else if (type == 4) {
			faceType = "mogutou";
		} else if (type == 5) {
			faceType = "aodamiao";
		} else if (type == 6) {
			faceType = "peiqi";
		}
		// 表情按钮背景重绘
		for (int i = 0; i < 7; i++) {
			TextView iconText = views[i];
			if (i == type) {
				iconText.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_black));
				iconText.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_black));
			} else {
				iconText.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_gray));
				iconText.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_gray));
			}
		}
		faceDotsContainer.removeAllViews();
		int count = pageCounts[type];
		for (int i = 0; i < count; i++) {
			faceDotsContainer.addView(createDotView(i));
		}
		int pos = (int) (faceTypeTabWidth * (type + 1) - faceTypeWidth);
		if (pos < 0) {
			pos = 0;
		}
		faceTypeScroll.smoothScrollTo(pos, 0);
		if (scroll) {
			int currentPageIndex = faceType.equals("QQ") ? pageStarts[0] : faceType.equals("ali") ? pageStarts[1] : faceType.equals("qkm") ? pageStarts[3] : faceType.equals("mogutou") ? pageStarts[4]
					: faceType.equals("yangcongtou") ? pageStarts[2] : faceType.equals("aodamiao") ? pageStarts[5] : faceType.equals("peiqi") ? pageStarts[6] : 0;
			currentTypeIndex = type;
			facePager.setCurrentItem(currentPageIndex, false);
		} else {
			// This path runs after a swipe. Moving back into an earlier set selects that set's
			// last dot, pageStarts[type + 1] - pageStarts[type] - 1. With starts {0, 4}, swiping
			// from page 4 to page 3 selects QQ dot 3. Moving forward selects dot 0.
			if (currentTypeIndex == type) {
				return;
			} else if (currentTypeIndex > type) {
				int index = 0;
				index = faceType.equals("QQ") ? pageStarts[1] - pageStarts[0] - 1 : faceType.equals("ali") ? pageStarts[2] - pageStarts[1] - 1 : faceType.equals("yangcongtou") ? pageStarts[3]
						- pageStarts[2] - 1 : faceType.equals("qkm") ? pageStarts[4] - pageStarts[3] - 1
						: faceType.equals("mogutou") ? pageStarts[5] - pageStarts[4] - 1 : faceType.equals("aodamiao") ? pageStarts[6] - pageStarts[5] - 1 : faceType.equals("peiqi") ? pageStarts[7]
								- pageStarts[6] - 1 : 0;
				currentTypeIndex = type;
				View dotItem = faceDotsContainer.getChildAt(index);
				if (dotItem != null) {
					dotItem.setSelected(true);
				}
				currentPageIndex = index;
			} else {
				currentTypeIndex = type;
				faceDotsContainer.getChildAt(0).setSelected(true);
				currentPageIndex = 0;
			}
		}
	}

	/**
	 * 创建每个类别的表情页
	 * 
	 * @param type
	 *            当前类别
	 * @param faceset
	 *            当前类别的表情
	 * @param pageIndex
	 *            当前类别当前页
	 * @return 表情网格
	 */
	public final View createFacePage(final int type, TaggedMessage[] faceset, int pageIndex) {
		View root = null;
		GridView gridview = null;
		if (type == 0) {
			root = View.inflate(this, R.layout.forum_detail_comment_face_child_item_qq, null);
		} else {
			root = View.inflate(this, R.layout.forum_detail_comment_face_child_item_other, null);
		}
		gridview = (GridView) root.findViewById(R.id.gridview);
		int currentPageStart = 0;
		int currentPageEnd = 0;
		if (type == 0) {
			currentPageStart = (qqFacesPerRow * qqRows - 1) * pageIndex;
			if ((qqFacesPerRow * qqRows - 1) * (pageIndex + 1) > faceset.length) {
				currentPageEnd = faceset.length;
			} else {
				currentPageEnd = (qqFacesPerRow * qqRows - 1) * (pageIndex + 1);
			}
		} else {
			currentPageStart = (otherFacesPerRow * otherRows - 1) * pageIndex;
			if ((otherFacesPerRow * otherRows - 1) * (pageIndex + 1) > faceset.length) {
				currentPageEnd = faceset.length;
			} else {
				currentPageEnd = (otherFacesPerRow * otherRows - 1) * (pageIndex + 1);
			}
		}
		int count = currentPageEnd - currentPageStart;
		TaggedMessage[] item = new TaggedMessage[count + 1];
		int j = 0;
		for (int i = currentPageStart; i < currentPageEnd && j < count; i++, j++) {
			item[j] = faceset[i];
		}
		// 每页最后一个为删除按钮
		item[count] = FaceTable.deleteFace;
		faceGroups[type][pageIndex] = item;
		FaceGridAdapter adapter = new FaceGridAdapter(type, item, this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					TaggedMessage item1 = faceGroups[currentTypeIndex][currentPageIndex][position];
					if (!item1.getTitle().equals(FaceTable.deleteFace.getTitle())) {
						SpannableStringBuilder span = buildFaceSpan(item1);
						insertAtCursor(span);
					} else {
						deleteFaceBeforeCursor();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/**
	 * 计算某类表情的页数
	 * 
	 * @param type
	 *            当前类别
	 * @param faceset
	 *            当前类别表情
	 */
	public final int countFacePages(int type, TaggedMessage[] faceset) {
		int totalPageCounts = 0;
		int totalCount = faceset.length;
		if (type == 0) {
			totalPageCounts = totalCount % (qqFacesPerRow * qqRows - 1) == 0 ? totalCount / (qqFacesPerRow * qqRows - 1) : totalCount / (qqFacesPerRow * qqRows - 1) + 1;
		} else {
			totalPageCounts = totalCount % (otherFacesPerRow * otherRows - 1) == 0 ? totalCount / (otherFacesPerRow * otherRows - 1) : totalCount / (otherFacesPerRow * otherRows - 1) + 1;
		}
		return totalPageCounts;
	}

	/** 初始化表情viewPager */
	public final void initFacePager() {
		ArrayList<View> views = new ArrayList<View>();
		int facesets = FaceTable.allFaceSets.length;
		for (int i = 0; i < facesets; i++) {
			TaggedMessage[] faceset = FaceTable.allFaceSets[i];
			pageCounts[i] = countFacePages(i, faceset);
			faceGroups[i] = new TaggedMessage[pageCounts[i]][];
			if (i == 0) {
				pageStarts[i] = 0;
			} else {
				pageStarts[i] = pageStarts[i - 1] + pageCounts[i - 1];
			}
			for (int k = 0; k < pageCounts[i]; k++) {
				View root = createFacePage(i, faceset, k);
				views.add(root);
			}
		}
		faceAdapter = new ForumViewPagerAdapter(views);
		facePager.setAdapter(faceAdapter);
		facePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Finds the set whose page range holds position. A position past pageStarts[6]
				// falls through to the default, the last set. Changing set goes through
				// selectFaceType; staying in a set only moves the selected dot.
				int itemIndex = pageStarts.length;
				int newTypeIndex = 0;
				newTypeIndex = itemIndex - 1;
				for (int i = 1; i < itemIndex; i++) {
					if (position >= pageStarts[i - 1] && position < pageStarts[i]) {
						newTypeIndex = i - 1;
						break;
					}
				}
				if (newTypeIndex != currentTypeIndex) {
					selectFaceType(newTypeIndex, false);
				} else {
					int childCount = faceDotsContainer.getChildCount();
					for (int i = 0; i < childCount; i++) {
						faceDotsContainer.getChildAt(i).setSelected(false);
					}
					int i = 0;
					if (faceType.equals("QQ")) {
						i = position - pageStarts[0];
					} else if (faceType.equals("ali")) {
						i = position - pageStarts[1];
					} else if (faceType.equals("qkm")) {
						i = position - pageStarts[3];
					} else if (faceType.equals("mogutou")) {
						i = position - pageStarts[4];
					} else if (faceType.equals("yangcongtou")) {
						i = position - pageStarts[2];
					} else if (faceType.equals("aodamiao")) {
						i = position - pageStarts[5];
					} else if (faceType.equals("peiqi")) {
						i = position - pageStarts[6];
					}
					if (i < 0) {
						i = 0;
					}
					faceDotsContainer.getChildAt(i).setSelected(true);
					currentPageIndex = i;
				}
			}
		});
		this.facePager.setCurrentItem(0);
		// Selects QQ and its first page once all pages exist; selectFaceType needs the dots and
		// tab labels made earlier.
		selectFaceType(0, true);
		this.faceDotsContainer.getChildAt(0).setSelected(true);
	}

	public final View createDotView(int position) {
		View view = View.inflate(this, R.layout.forum_dot_image, null);
		return view;
	}

	/**
	 * 获取选中的表情后选定的Item span(图片代替字符串)
	 * 
	 * @param face
	 *            表情
	 * @return
	 */
	public final SpannableStringBuilder buildFaceSpan(TaggedMessage face) {
		SpannableStringBuilder span = new SpannableStringBuilder();
		try {
			String faceTagName = face.getTitle();
			span.append(faceTagName);
			Drawable drawable = getResources().getDrawable(face.getSize());
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			int a = DisplayUtils.dpToPx(this, 24);
			float rate1 = a;
			float rate2 = h;
			if (rate2 != rate1) {
				float newW = rate1;
				float newH = rate1;
				newW = w * (rate1 / rate2);
				w = (int) newW;
				h = (int) newH;
			}
			drawable.setBounds(0, 0, w, h);
			span.setSpan(new ImageSpan(drawable), 0, faceTagName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return span;
	}

	/**
	 * 在光标处插入表情字符串
	 * 
	 * @param span
	 *            要插入的Span
	 */
	public final void insertAtCursor(CharSequence span) {
		int selectionStart = Selection.getSelectionStart(contentEdit.getText());
		int selectionEnd = Selection.getSelectionEnd(contentEdit.getText());
		if (selectionStart != selectionEnd) {
			contentEdit.getText().replace(selectionStart, selectionEnd, "");
		}
		selectionEnd = Selection.getSelectionEnd(contentEdit.getText());
		contentEdit.getText().insert(selectionEnd, span);
	}

	/** 将文本中的表情字符串转换为图片 */
	public CharSequence toFaceSpannable(String value) {
		String text = value;
		boolean isFace = false;
		if (AppUtils.isNotBlank(text)) {
			for (int i = 0; i < FaceTable.allFaceSets.length; i++) {
				for (int j = 0; j < FaceTable.allFaceSets[i].length; j++) {
					TaggedMessage item = FaceTable.allFaceSets[i][j];
					String str = item.getTitle();
					if (text.indexOf(str) != -1) {
						text = text.replace(str, "<img src='" + item.getSize() + "'/>");
						isFace = true;
					}
				}
			}
		}
		if (isFace) {
			CharSequence span = Html.fromHtml(text, new ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					@SuppressWarnings("deprecation")
					Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
					int w = drawable.getIntrinsicWidth();
					int h = drawable.getIntrinsicHeight();
					int a = DisplayUtils.dpToPx(PostForumAct.this, 24);
					float rate1 = a;
					float rate2 = h;
					if (rate2 != rate1) {
						float newW = rate1;
						float newH = rate1;
						newW = w * (rate1 / rate2);
						w = (int) newW;
						h = (int) newH;
					}
					drawable.setBounds(0, 0, w, h);
					return drawable;
				}
			}, null);
			return span;
		} else {
			return value;
		}
	}

	@Override
	public void finish() {
		// The screen is taken out of the application's registry before finishing. The reverse
		// slide animation mirrors the one in onCreate.
		MyApplication.getInstance().removeActivity(PostForumAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Sends the post or edit request. The picture string joins every record except the trailing
	 * placeholder, using toRecordScoreString in edit mode and toPipeString otherwise, and then
	 * drops its last character. The loading view cannot be cancelled and isPosting blocks buttons
	 * and back until a callback clears it. The request times out after 30000 ms.
	 */
	public final void submitPost() {
		HashMap<String, String> params = new HashMap<String, String>();
		// 会话ID
		if (!this.preferences.get("userSessionID").equals("")) {
			params.put("sessionid", this.preferences.get("userSessionID"));
		}
		String images = "";
		String sImage;
		if (isEditing) {
			for (int i = 0; i < pictures.size() - 1; i++) {
				images += pictures.get(i).toRecordScoreString();
			}
		} else {
			for (int i = 0; i < pictures.size() - 1; i++) {
				images += pictures.get(i).toPipeString();
			}
		}
		if (!images.equals("")) {
			sImage = images.substring(0, images.length() - 1);
		} else {
			sImage = images;
		}
		params.put("sessionid", this.preferences.get("userSessionID"));
		params.put("fid", this.forumId);
		params.put("typeid", this.typeId);
		params.put("subject", this.titleContent);
		params.put("message", this.contentText);
		params.put("username", this.preferences.get("user_name"));
		params.put("pics", sImage);
		if (isEditing) {
			params.put("controlAction", "forum/saveEdit");
			params.put("tid", editTid);
			params.put("pid", editPid);
			params.put("ifpic", hasEditPics);
		} else {
			params.put("controlAction", "forum/postThread");
		}
		this.showLoading2("发表中...");
		this.setLoadingCancelable(false);
		this.setLoadingKeyListener();
		this.isPosting = true;
		HttpHelper.loadAtDefault(this, params, 30000, new PostResultCallback());
	}

	/**
	 * Every failure path clears isPosting and hides the loading view so the user can try again.
	 */
	public class PostResultCallback implements ResultCallback {
		@Override
		public void handleTimeOut() {
			isPosting = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String unknowResult) {
			isPosting = false;
			dismissLoading();
			showToast("unknowResult--" + unknowResult);
		}

		@Override
		public void handleErrorStr(String error) {
			isPosting = false;
			dismissLoading();
			// "forceRelogin" wipes the stored credentials and opens the login screen.
			// "forceloginauto" clears only the session id and keeps isPosting true while
			// auto-login runs. Result 2 resubmits, and the other results show a message.
			if (error.equals("forceRelogin")) {
				preferences.put("loginautokey", "");
				preferences.put("uid", "");
				preferences.put("user_name", "");
				preferences.put("userSessionID", "");
				startActivity(new Intent(PostForumAct.this, LoginAct.class));
			} else if (error.equals("forceloginauto")) {
				preferences.put("userSessionID", "");
				isPosting = true;
				AppUtils.autoLogin(PostForumAct.this, new Handler() {
					@Override
					public void handleMessage(Message result) {
						super.handleMessage(result);
						isPosting = false;
						String errorStr;
						switch (result.what) {
						case 0:
							errorStr = result.getData().getString("errorStr");
							showToast(errorStr);
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							submitPost();
							break;
						case 3:
							errorStr = result.getData().getString("errorStr");
							showToast(errorStr);
							break;
						}
					}
				});
			} else {
				showToast(error);
			}
		}

		@Override
		public void handleOkResult(JSONObject object) {
			dismissLoading();
			String choujiangchance = null;
			String year_chance = "0";
			String alertType = "";
			try {
				String display = object.getString("display");
				chanceText = object.optString("choujiang_chance");
				year_chance = object.optString("year_chance");
				alertType = object.optString("alert_type");
				if (!isEditing) {
					JSONObject tipstr = object.optJSONObject("tipstr");
					String str = "";
					String weiwang = "", fengye = "", jinbi = "";
					if (tipstr != null) {
						str = tipstr.optString("str");
						weiwang = tipstr.optString("weiwang");
						fengye = tipstr.optString("fengye");
						jinbi = tipstr.optString("jinbi");
					}
					// A new post takes its tid from the response; edits keep the tid from the
					// intent. A JSONException before this line leaves the old value for the detail
					// screen opened below.
					editTid = object.getString("tid");
					if (display.equals("1")) {
						if (!jinbi.equals("")) {
							choujiangchance = "金币<font color='#ffde00'>" + jinbi + "</font><br />";
							choujiangchance += str;
							tipIconRes = R.drawable.forum_tip_jinbi;
						} else {
							choujiangchance = "";
							choujiangchance += str;
							tipIconRes = R.drawable.forum_tip_scs;
						}
						if (!weiwang.equals("") || !fengye.equals("")) {
							choujiangchance += "<br />";
						}
						if (!weiwang.equals("")) {
							choujiangchance += "威望<font color='#ff7e02'>" + weiwang + "</font>";
						}
						if (!weiwang.equals("") && !fengye.equals("")) {
							choujiangchance += "  ";
						}
						if (!fengye.equals("")) {
							choujiangchance += "枫叶币<font color='#ff7e02'>" + fengye + "</font>";
						}
					} else {
						choujiangchance = "";
						choujiangchance += "感谢发布 !<br />帖子需审核 请耐心等待";
						tipIconRes = R.drawable.forum_tip_scs;
					}
				} else {
					tipIconRes = R.drawable.forum_tip_scs;
					if (display.equals("1")) {// 修改帖子通过
						choujiangchance = "";
						choujiangchance += "帖子修改成功";
					} else {// 修改后需审核
						choujiangchance = "";
						choujiangchance += "修改成功 !<br />帖子需审核 请耐心等待";
					}
				}
				if (tipDialog == null) {
					tipDialog = new PostSuccessDialog(PostForumAct.this);
				}
				tipDialog.setTipsText(choujiangchance);
				tipDialog.setTipsImage(tipIconRes);
				ForumDetail detail = ForumDetail.forumAct;
				if (detail != null) {
					detail.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only new posts are counted against the posting quota, and the count is recorded even
			// if the reply was missing fields.
			if (!isEditing) {
				ForumQuotaManager.recordPostCount(PostForumAct.this);
			}
			final String yearChance = AppUtils.isBlank(year_chance) ? "0" : year_chance;
			final String alertValue = alertType;
			Handler handler = new Handler();
			// After 400 ms the detail screen opens with the tid and the chance and alert values
			// from the reply, and this screen closes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(PostForumAct.this, ForumDetail.class);
					intent.putExtra("tid", editTid);
					intent.putExtra("choujiang_chance", chanceText);
					intent.putExtra("year_chance", yearChance);
					intent.putExtra("alert_type", alertValue);
					startActivity(intent);
					finish();
				}
			}, 400);
		}
	}
}
