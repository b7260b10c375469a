/*
 * Lets a logged-in user write a new forum reply or edit an existing one, using an emoji keyboard
 * and attached pictures. onCreate deletes leftover post images, then initData reads the edit-mode
 * extras, initView wires the views and builds the emoji pager, and initPushImageGrid binds the
 * picture grid. Pictures sit in selectedPics ahead of a trailing null slot and upload one at a
 * time: compressAndUpload sends one record, and PicUploadCallback marks it "2" (or drops it on
 * error) before starting the next record whose status is "0". The submit button checks login and
 * upload state before submitReply posts the text and picture parameters, and SubmitCallback then
 * opens the thread detail screen. Emoji paging state (pageCounts, pageStarts, faceItemsPages,
 * currentTypeIndex, currentPageInType) is shared between updateTypeBtn, the pager listener and the
 * grid click handler.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.FaceGridAdapter;
import app.adapter.PushImageAdapter;
import callback.ResultCallback;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.dialog.ConfirmDialog;
import app.dialog.PostSuccessDialog;
import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.SettingsBean;
import app.model.TaggedMessage;
import picker.PicSelection;
import restore.ActivityRestoreHelper;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.adapter.ForumViewPagerAdapter;
import com.config.MyApplication;
import com.solreTor.ImageGridActivity;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the toolbar, emoji, photo and done buttons, all routed
 * through onClick.
 */
public class PostForumReplyAct extends BaseActivity
	implements View.OnClickListener {

	/**
	 * Preference key under which getSoftInputHeight stores the last positive keyboard height in
	 * pixels, as a string; showFacePanel reads it back when the keyboard is closed.
	 */
	public static final String SOFT_INPUT_HEIGHT_KEY = "soft_input_height";
	
	/**
	 * Assigned only on the fresh-start path of onCreate, after the login check has passed.
	 */
	public static PostForumReplyAct instance;
	
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public RelativeLayout faceContainer;
	public EditText contentEdit;
	public LinearLayout faceButton;
	public LinearLayout photoButton;
	
	/** 图片选择器 */
	public PicturePicker picChooser;

	public boolean faceLoaded = false;

	/** 表示是否拍照 */
	public boolean photoTaken = false;

	/** 拍照源路径 */
	public String currentPhotoPath;

	/** 整个界面的根视图 */
	public LinearLayout rootLayout;

	/** 已经选择的图片集合 */
	public ArrayList<SerialRecord> selectedPics;

	/** 待发表的图片总数 */
	public int pendingCount = 0;

	/** 图片上传管理工具 */
	public PicUploader uploadManager;

	public boolean isInsert = false;
	
	/** 表示是否预填内容 */
	public boolean isEditMode = false;
	// 以下 2 个属性只是用于预填数据时
	
	public String topicId = "";
	
	/** 表示具体的某一个评论 */
	public String postId = "";

	/** 表示是否含有图片，含图片的预填规则不同于不含图片时 */
	public String hasPicFlag = "0";

	/** 提示框的小图标 */
	public int tipIconRes;

	/** 表情键盘容器 */
	public LinearLayout faceKeyboardPanel;

	/** 图片路径集合 */
	public ArrayList<String> addedPaths = new ArrayList<>();

	public MyGridView picGridView;

	/** 图片列表适配器 */
	public PushImageAdapter picGridAdapter;

	/**
	 * 底部发表前的附加图片显示容器
	 */
	public LinearLayout picGridContainer;

	/** 表情键盘内部表情按钮 */
	public LinearLayout faceButtonInPanel;

	/**
	 * 底部表情头像
	 */
	public ImageView faceIcon;

	/**
	 * 表情viewpager容器
	 */
	public ViewPager faceViewPager;

	/** ViewPager滑动到第几dot */
	public int currentPageInType = 0;

	/**
	 * 表情dots
	 */
	public LinearLayout faceDotsContainer;

	/**
	 * Scrolls horizontally over the type tabs; updateTypeBtn scrolls it so that the selected tab
	 * stays in view.
	 */
	public HorizontalScrollView faceTypeScroll;

	/** 第一类 qq 小表情 */
	public TextView tabQq;

	/** 阿哩表情 */
	public TextView tabAli;

	/** 秋裤猫表情 */
	public TextView tabQkm;

	/** 蘑菇头表情 */
	public TextView tabMogutou;

	/** 洋葱头表情 */
	public TextView tabYangcongtou;

	/** 嗷大喵表情 */
	public TextView tabAodamiao;

	/** 小猪佩奇表情 */
	public TextView tabPeiqi;

	/**
	 * initFaceTypes adds one inflated tab per faceTypeNames entry to this container.
	 */
	public LinearLayout faceTypeContainer;

	public ForumViewPagerAdapter faceAdapter;

	/**
	 * Holds the login fields uid, loginautokey, user_name and userSessionID, plus the stored
	 * keyboard height.
	 */
	public PrefsStore userPrefs;

	/** QQ表情每页的列数 */
	public int firstPageCols = 9;

	/**
	 * QQ pages have 9 × 3 = 27 cells, and one cell is kept for the delete key, so 26 emoji fit on
	 * a page.
	 */
	public int firstPageRows = 3;

	/** 其他表情每页的列数 */
	public int otherPageCols = 5;

	/**
	 * Other sets have 5 × 2 = 10 cells per page: 9 emoji plus the delete key.
	 */
	public int otherPageRows = 2;

	/** 每类表情占几页 */
	public int[] pageCounts = new int[7];

	/** 每类表情的起始页 */
	public int[] pageStarts = new int[7];

	/** 当前类型标签 */
	public int currentTypeIndex = 0;

	public int faceItemsPagesCount = 0;

	/**
	 * 主要是存储每个gridview中的数据，保存格式为 faceItemsPages[类型][页]=该页表情
	 */
	public TaggedMessage[][][] faceItemsPages = new TaggedMessage[7][][];

	/** 记录表情类型 */
	public String faceTypeName = "QQ";

	/**
	 * Set in onDestroy; the upload callbacks and the delayed draft runnable check it so that they
	 * don't touch views after destruction.
	 */
	public boolean isDestroyed = false;
	
	/**
	 * Tab i shows faceTypeNames[i] and pages of FaceTable.allFaceSets[i], so this order must agree
	 * with the set order and with the type indices in updateTypeBtn (2 is yangcongtou, 3 is qkm).
	 */
	public String[] faceTypeNames = { "QQ", "阿哩", "洋葱头", "秋裤猫", "蘑菇头", "嗷大喵", "小猪佩奇" };

	/**
	 * 防止重复提交
	 */
	public boolean isSubmitting = false;

	/**
	 * Recorded on ACTION_DOWN in the editor's touch listener, together with touchDownY; ACTION_UP
	 * compares exact float equality, so any movement at all counts as a drag.
	 */
	public float touchDownX = 0f;

	public float touchDownY = 0f;

	/** 提交的回复内容 */
	public String replyMessage = "";
	
	public String faceUrl = "";

	/**
	 * Five sixths of the screen width, set in initFaceTypes; updateTypeBtn uses it as the visible
	 * tab-strip width when it computes the scroll offset.
	 */
	public int faceTypeWidth = 0;

	/**
	 * Width of one tab in pixels, faceTypeWidth / 4.5.
	 */
	public float faceScrollStep = 0f;
	
	public TextView completeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With a saved-state bundle, onCreate returns right after super.onCreate and does no view
		// setup.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		
		// Runs before addActivity below, so the close request for this class is made before the
		// new instance is added to the application's tracking.
		MyApplication.getInstance().closeActivity(PostForumReplyAct.class);
		
		// 清除上次留下的图片
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Cleanup of the previous session's images runs only while external storage is
			// mounted.
			String storagePath = AppConstants.POST_IMAGE_DIR;
			File file = new File(storagePath);
			if (file.exists()) {
				File[] imgFiles = file.listFiles();
				// listFiles returns null on an I/O error, so the count falls back to 0 and no file
				// is deleted.
				for (int i = 0, count = imgFiles == null ? 0 : imgFiles.length; i < count; i++) {
					imgFiles[i].delete();
				}
				try {
					// The trailing % makes the LIKE match every media row whose DATA path starts
					// with the post image directory; any exception from the resolver is swallowed,
					// so cleanup can't stop the screen from opening.
					String selection = MediaStore.Images.Media.DATA + " LIKE '" + storagePath + "%'";
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, null);
				} catch (Exception e) {
				}
			}
		}
		
		MyApplication.getInstance().addActivity(this);
		
		// When isLoggedIn reports false, the activity shows the tip and finishes before
		// setContentView, so none of the view fields get set.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		
		setContentView(R.layout.act_forum_reply_post);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setup(this);
		initImmersionBar(helper);

		if (savedInstanceState != null) {
			ActivityRestoreHelper.handleRestore(this);
			return;
		}

		// Reached only when no saved state exists; the restore call above is not reached either,
		// because of the early return at the top.
		instance = this;
		userPrefs = new PrefsStore(this);
		isSubmitting = false;
		faceLoaded = false;
		
		//其他图片选择参数设置-- 最多9张,最多加30张，含已经选择的
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;
		
		// The order matters: initView fills the editor from contentText and sets the title from
		// isEditMode, both of which initData sets first; initPushImageGrid needs picChooser and
		// picGridView from initView and selectedPics and uploadManager from initData.
		initData();
		initView();
		initPushImageGrid();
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
		// When savedState is non-null, the keyboard is left as it is; otherwise it is hidden on
		// every resume.
		if (savedState != null) {
			return;
		}
		hideKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	public void finish() {
		// Deregisters from the application before finishing; the transition mirrors the entry
		// animation used in onCreate.
		MyApplication.getInstance().removeActivity(PostForumReplyAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 切换表情类型
	 */
	public void updateTypeBtn(int type, boolean fromClick) {
		// The tabs follow the faceTypeNames order, with yangcongtou at index 2 and qkm at index 3.
		TextView[] faceTypeViews = { tabQq, tabAli, tabYangcongtou, tabQkm, tabMogutou, tabAodamiao, tabPeiqi };
		// Maps the type index to the key string that the later branches and the tab click handlers
		// compare against; any index outside 0..6 leaves faceTypeName unchanged.
		if (type == 0) {
			faceTypeName = "QQ";
		} else if (type == 1) {
			faceTypeName = "ali";
		} else if (type == 2) {
			faceTypeName = "yangcongtou";
		} else if (type == 3) {
			faceTypeName = "qkm";
		} else if (type == 4) {
			faceTypeName = "mogutou";
		} else if (type == 5) {
			faceTypeName = "aodamiao";
		} else if (type == 6) {
			faceTypeName = "peiqi";
		}

		// The selected tab gets the black colors and every other tab gets the gray ones.
		for (int i = 0; i < 7; i++) {
			TextView faceTypeView = faceTypeViews[i];
			if (i == type) {
				faceTypeView.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_black));
				faceTypeView.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_black));
			} else {
				faceTypeView.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_gray));
				faceTypeView.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_gray));
			}
		}

		// Rebuilds the page dots for the new type, one dot per page from pageCounts; the branches
		// below, or the pager listener, then select one of them.
		faceDotsContainer.removeAllViews();

		int typePageCount = pageCounts[type];
		for (int i = 0; i < typePageCount; i++) {
			faceDotsContainer.addView(createDotView(i));
		}

		// Scrolls so that the right edge of the selected tab lines up with the visible width,
		// clamped at 0. For example, on a 1080px screen faceTypeWidth is 900 and the step is 200:
		// type 6 gives 200 × 7 − 900 = 500, and type 3 gives 800 − 900 = −100, which becomes 0.
		int moveX = (int) (faceScrollStep * (type + 1) - faceTypeWidth);
		if (moveX < 0) {
			moveX = 0;
		}
		faceTypeScroll.smoothScrollTo(moveX, 0);

		// A tab click jumps the pager to the first page of the type without animation.
		// currentTypeIndex is updated first, so onPageSelected sees the same type and only moves
		// the dot selection.
		if (fromClick) {
			int targetPageStart = 0;
			if (faceTypeName.equals("QQ")) {
				targetPageStart = pageStarts[0];
			} else if (faceTypeName.equals("ali")) {
				targetPageStart = pageStarts[1];
			} else if (faceTypeName.equals("qkm")) {
				targetPageStart = pageStarts[3];
			} else if (faceTypeName.equals("mogutou")) {
				targetPageStart = pageStarts[4];
			} else if (faceTypeName.equals("yangcongtou")) {
				targetPageStart = pageStarts[2];
			} else if (faceTypeName.equals("aodamiao")) {
				targetPageStart = pageStarts[5];
			} else if (faceTypeName.equals("peiqi")) {
				targetPageStart = pageStarts[6];
			}
			currentTypeIndex = type;

			faceViewPager.setCurrentItem(targetPageStart, false);
		} else {
			if (currentTypeIndex == type) {
				return;
			}
			// Swiping backward enters the type at its last page, so the last dot is selected. The
			// index is the next type's start minus this type's start minus 1; for example, QQ with
			// 4 pages and pageStarts[1] = 4 gives 3.
			if (currentTypeIndex > type) { // 向前滑动
				int previousPageIndex = 0;

				// 计算出该类型表情最后一个标记的索引
				if (faceTypeName.equals("QQ")) {
					previousPageIndex = pageStarts[1] - pageStarts[0] - 1;
				} else if (faceTypeName.equals("ali")) {
					previousPageIndex = pageStarts[2] - pageStarts[1] - 1;
				} else if (faceTypeName.equals("yangcongtou")) {
					previousPageIndex = pageStarts[3] - pageStarts[2] - 1;
				} else if (faceTypeName.equals("qkm")) {
					previousPageIndex = pageStarts[4] - pageStarts[3] - 1;
				} else if (faceTypeName.equals("mogutou")) {
					previousPageIndex = pageStarts[5] - pageStarts[4] - 1;
				} else if (faceTypeName.equals("aodamiao")) {
					previousPageIndex = pageStarts[6] - pageStarts[5] - 1;
				} else if (faceTypeName.equals("peiqi")) {
					previousPageIndex = pageStarts[7] - pageStarts[6] - 1;
				}

				currentTypeIndex = type;
				faceDotsContainer.getChildAt(previousPageIndex).setSelected(true);
				currentPageInType = previousPageIndex;
			} else { // 默认选择第一个
				currentTypeIndex = type;
				faceDotsContainer.getChildAt(0).setSelected(true);
				currentPageInType = 0;
			}
		}
	}

	/**
	 * The position argument is not used; every dot is a fresh inflate of the same layout, and its
	 * selected state marks the current page.
	 */
	public final View createDotView(int position) {
		return View.inflate(this, R.layout.forum_dot_image, null);
	}

	public void initData() {
		Intent intent = getIntent();
		// The boolean extra "isRemoteData" switches the screen into edit mode, which pre-fills the
		// text and pictures.
		isEditMode = intent.getBooleanExtra("isRemoteData", false);

		// 是否是预填数据
		if (isEditMode) {
			topicId = intent.getStringExtra("tid");
			postId = intent.getStringExtra("pid");
			// In edit mode the publishBean extra must be present, because getMessage is called on
			// it directly.
			SettingsBean publishBean = (SettingsBean) intent.getSerializableExtra("publishBean");
			contentText = publishBean.getMessage();
			selectedPics = (ArrayList<SerialRecord>) intent.getSerializableExtra("picList");

			// 修改规则是 含图片的预填和不含图片的不同
			if (AppUtils.isListNotEmpty(selectedPics) && selectedPics.size() >= 1) {
				hasPicFlag = "1";
			} else {
				hasPicFlag = "0";
			}
			// Sent back unchanged as reply_msg by submitReply.
			replyMessage = publishBean.getReplyMessage();

		} else {
			// New replies start with an empty list; initPushImageGrid then appends the null slot.
			selectedPics = new ArrayList<>();
		}

		uploadManager = new PicUploader(PostForumReplyAct.this);
	}

	public final void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_parent);
		// Detects the soft keyboard by measuring the gap between the root view's height and the
		// bottom of the visible frame; a gap above 200px counts as shown. For example, a root
		// height of 2000 and a visible bottom of 1200 give 800, so the keyboard counts as shown.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override public void onGlobalLayout() {
				// 应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
				Rect rect = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(rect);
				// 键盘的高度=整个布局的高度 - 应用可以显示的区域高度
				int keyboardHeight = rootLayout.getRootView()
					.getHeight() - rect.bottom;
				boolean hasShow = (keyboardHeight > 200);

				if (hasShow) {
					// 当键盘是弹出状态，并且输入框已经获取焦点时
					if (contentEdit.isFocused()) {
						faceKeyboardPanel.setVisibility(View.VISIBLE);
					}
				} else {
					// When the keyboard closes, the panel is hidden unless the emoji grid is open,
					// because the grid takes the keyboard's place.
					if (faceKeyboardPanel.isShown() && !faceContainer.isShown()) {
						faceKeyboardPanel.setVisibility(View.GONE);
					}
				}
			}
		});
		
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		TextView textView = (TextView) findViewById(R.id.tv_right);
		textView.setText("发表");

		titleView = (TextView) findViewById(R.id.tv_title);
		if (isEditMode) {
			titleView.setText("修改主题");
		}

		contentEdit = (EditText) findViewById(R.id.edit_content);
		// Pre-filled text goes in as plain text; no emoji spans are applied here.
		contentEdit.setText(contentText);
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			// Captured on ACTION_DOWN so that ACTION_MOVE knows whether the editor has more than 5
			// lines to scroll.
			public int lineCount;

			/**
			 * 输入框超过5行时，在ACTION_MOVE中让父布局不拦截事件，使输入框自身可以滚动
			 */
			@SuppressLint("ClickableViewAccessibility")
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = motionEvent.getX();
						touchDownY = motionEvent.getY();
						lineCount = ((EditText) view).getLineCount();
						break;
					case MotionEvent.ACTION_MOVE:
						if (lineCount > 5) {
							// The request goes to the grandparent, not the direct parent, so that
							// this ancestor stops intercepting moves while the editor scrolls
							// itself.
							view.getParent()
								.getParent()
								.requestDisallowInterceptTouchEvent(true);
						}

						break;
					case MotionEvent.ACTION_UP:
						// Returning true on a drag consumes the up event, so the focus and panel
						// steps below run only for a tap made without any movement.
						if (touchDownX != motionEvent.getX() || touchDownY != motionEvent.getY()) {
							return true;
						}

						contentEdit.setFocusable(true);     // 此处需要重新允许获取焦点
						contentEdit.requestFocus();
						faceKeyboardPanel.setVisibility(View.VISIBLE);
						// A tap closes the emoji grid and, because setFocus is true, brings the
						// soft keyboard back.
						hideFacePanel(faceContainer, true);
						break;
				}
				return false;
			}
		});


		// The toolbar's face button; faceButtonInPanel below has the same id inside the panel, so
		// both reach the same onClick case.
		faceButton = (LinearLayout) findViewById(R.id.ll_face);
		faceButton.setOnClickListener(this);

		photoButton = (LinearLayout) findViewById(R.id.ll_photo);
		photoButton.setOnClickListener(this);

		// 选择图片
		picChooser = new PicturePicker(this, "forum_reply");

		picGridContainer = (LinearLayout) findViewById(R.id.ll_gridview);
		picGridView = (MyGridView) findViewById(R.id.push_pic_gridview);
		// A transparent selector, so grid cells show no highlight when pressed.
		picGridView.setSelector(new ColorDrawable(0));

		// 表情键盘面板
		faceKeyboardPanel = (LinearLayout) findViewById(R.id.include_face);
		// The panel stays hidden until the layout listener sees the keyboard open while the editor
		// has focus.
		faceKeyboardPanel.setVisibility(View.GONE);
		faceButtonInPanel = (LinearLayout) faceKeyboardPanel.findViewById(R.id.ll_face);
		faceButtonInPanel.setOnClickListener(this);

		faceIcon = (ImageView) findViewById(R.id.img_face);
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		// Given a click listener, which makes the view clickable; onClick has no case for its id,
		// so a click there only passes through the isSubmitting check.
		faceParentLayout = (LinearLayout) findViewById(R.id.ll_face_parent);
		faceParentLayout.setOnClickListener(this);
		faceContainer = (RelativeLayout) findViewById(R.id.rl_face_container);
		faceContainer.setVisibility(View.GONE);
		faceViewPager = (ViewPager) findViewById(R.id.viewpager_face);
		faceDotsContainer = (LinearLayout) findViewById(R.id.face_dots_container);
		faceTypeScroll = (HorizontalScrollView) findViewById(R.id.hsv_face_type);
		faceTypeContainer = (LinearLayout) findViewById(R.id.ll_face_type);
		// initFaceTypes must run before initFacePager, because initFacePager ends with
		// updateTypeBtn, which reads the tab views and faceScrollStep that initFaceTypes sets.
		initFaceTypes();

		initFacePager();

		// Must be set before the first onResume, because hideKeyboard uses it there.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		completeButton = (TextView) findViewById(R.id.tv_complete);
		completeButton.setOnClickListener(this);
	}
	// 表情键盘
	
	/** 表情包外层容器 */
	public LinearLayout faceParentLayout;
	
	public InputMethodManager inputMethodManager;

	/**
	 * 把文字中的表情代码替换为表情图片
	 */
	public SpannableStringBuilder buildFaceText(String text) {
		// Finds every occurrence of every emoji code across all sets and covers each one with an
		// ImageSpan, so the text keeps the codes but displays images. Blank text is returned
		// unspanned.
		SpannableStringBuilder spb = new SpannableStringBuilder(text);
		if (AppUtils.isNotBlank(text)) {
			for (int faceTypeIndex = 0, faceTypeCount = FaceTable.allFaceSets.length;
					faceTypeIndex < faceTypeCount; faceTypeIndex++) {
				for (int faceIndex = 0, faceCount = FaceTable.allFaceSets[faceTypeIndex].length;
						faceIndex < faceCount; faceIndex++) {
					TaggedMessage taggedMessage = FaceTable.allFaceSets[faceTypeIndex][faceIndex];
					String faceText = taggedMessage.getCode();
					int fromIndex = 0;
					while (true) {
						int index = text.indexOf(faceText, fromIndex);
						if (index == -1) {
							break;
						}
						// A drawable is fetched for each occurrence so that each span gets its own
						// Drawable object and bounds.
						Drawable drawable = getResources().getDrawable(taggedMessage.getResId());

						int w = drawable.getIntrinsicWidth();
						int h = drawable.getIntrinsicHeight();

						// Scales to a 24dp height while keeping the aspect ratio; for example, a
						// 48×48 drawable at density 3 (72px target) becomes 72×72.
						float gifHeight = DisplayUtils.dpToPx(this, 24.0F);
						float height = h;
						if (height != gifHeight) {
							w = (int) (w * (gifHeight / height));
							h = (int) gifHeight;
						}
						drawable.setBounds(0, 0, w, h);
						spb.setSpan(new ImageSpan(drawable), index, faceText.length() + index,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Continues the search after the end of this match, so the same occurrence
						// isn't spanned twice and the loop ends once no more are found.
						fromIndex = index + faceText.length();
					}
				}
			}
		}
		return spb;
	}

	/**
	 * 设置输入内容的图片
	 */
	public final SpannableStringBuilder buildFaceSpan(TaggedMessage taggedMessage) {
		// Builds the emoji code text with one ImageSpan over it, so the editor stores the code
		// while showing the image. If anything throws, whatever has been appended so far is
		// returned, which may be the bare code or nothing.
		SpannableStringBuilder spb = new SpannableStringBuilder();
		try {
			String faceText = taggedMessage.getCode();
			spb.append(faceText);

			Drawable drawable = getResources().getDrawable(taggedMessage.getResId());

			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();

			float gifHeight = DisplayUtils.dpToPx(this, 24.0F);
			float height = h;
			// Uses the same 24dp height scaling as buildFaceText.
			if (height != gifHeight) {
				w = (int) (w * (gifHeight / height));
				h = (int) gifHeight;
			}
			drawable.setBounds(0, 0, w, h);

			ImageSpan span = new ImageSpan(drawable);
			spb.setSpan(span, 0, faceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spb;
	}

	public void initPushImageGrid() {
		// 注册删除广播
		IntentFilter deletedIntent = new IntentFilter();
		// Listens for "ImgDeleted" broadcasts so the grid visibility is recomputed when a picture
		// is removed.
		deletedIntent.addAction("ImgDeleted");
		registerReceiver(imgDeletedReceiver, deletedIntent);

		// The adapter is given the same selectedPics list object, so later inserts and removals
		// show after notifyDataSetChanged.
		picGridAdapter = new PushImageAdapter(PostForumReplyAct.this, picGridView, selectedPics, picChooser,
			uploadManager, "0", "forum_pic");
		picGridView.setAdapter(picGridAdapter);

		// Both branches put the null slot at the end of the list. Other code inserts pictures at
		// size() − 1 to keep them before it, and submitReply skips the last entry.
		if (selectedPics.size() == 0) {
			// 如果集合中为空则，集合起始位置插入 null
			selectedPics.add(0, null);
		} else {
			// 如果集合中有集合，则在集合最后位置插入 null
			selectedPics.add(selectedPics.size(), null);
		}
		updatePicVisibility(selectedPics.size());

		// Overrides the visibility just set: the grid is hidden unless a picture already has
		// status "2", so pre-filled edit pictures show only when they arrive in that state.
		if (completedPicCount == 0) {
			picGridContainer.setVisibility(View.GONE);
		} else {
			picGridContainer.setVisibility(View.VISIBLE);
		}

		picGridAdapter.notifyDataSetChanged();
	}

	public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cls = PostForumReplyAct.this.getClass().getName();
			// Reacts only to broadcasts whose "activity" extra equals this class name; the −1
			// argument is not read by updatePicVisibility.
			if (intent.getStringExtra("activity").equals(cls)) {
				updatePicVisibility(-1);
			}
		}
	};

	/**
	 * 统计已上传完成的图片数，并按列表内容显示或隐藏图片区域
	 */
	public void updatePicVisibility(int operate) {
		// Counts the records with status "2"; the null slot is skipped. For example, [status 2,
		// status 1, null] gives completedPicCount 1, and with a size of 3 the grid is shown.
		completedPicCount = 0;
		for (int i = 0; i < selectedPics.size(); i++) {
			SerialRecord computed = selectedPics.get(i);
			if (computed != null && computed.getStatus()
				.equals("2")) {
				completedPicCount++;
			}
		}

		// A size of 1 means only the null slot remains, so the grid is hidden.
		if (selectedPics.size() > 1) {
			picGridContainer.setVisibility(View.VISIBLE);
		} else {
			picGridContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏表情面板，可选地重新弹出软键盘
	 */
	public final void hideFacePanel(View faceContainer, boolean setFocus) {
		// 软键盘与表情键盘切换时的协调
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);

		// The parameter shadows the field of the same name; callers pass that field.
		if (faceContainer.isShown()) {
			faceContainer.setVisibility(View.GONE);
		}

		// 是否重新弹出软键盘
		if (setFocus) {
			showKeyboardDelayed();
		}
	}

	@Override public void onClick(View view) {
		// 如果由于卡顿用户在提交时可以多次点击
		if (isSubmitting) {
			showToast("请稍后...");
			return;
		}

		switch (view.getId()) {
			case R.id.btn_left:
				// canExit either allows a direct close or opens the confirm dialog itself.
				if (canExit()) {
					closePage();
				}
				break;
			case R.id.btn_right:

				// 检查用户是否登陆
				if (!userPrefs.getString("uid")
					.equals("") && !userPrefs.getString("loginautokey")
					.equals("")) {
					if (!isLoggedIn()) {
						showNoNetworkTip();
						return;
					}
				} else {
					startActivity(new Intent(this, LoginAct.class));
					return;
				}

				// 判断图片上次是否上传完成
				if (PicUploader.uploading) {
					showToast("图片正在上传...");
					return;
				}
				boolean imgStaus = false;
				// Any picture whose status is not "2" blocks submission; the null slot is skipped.
				for (int i = 0; i < selectedPics.size(); i++) {
					SerialRecord computed = selectedPics.get(i);
					if (computed != null && !computed.getStatus()
						.equals("2")) {// 上传状态
						imgStaus = true;
						break;
					}
				}
				// 上传状态
				if (imgStaus) {
					ToastUtil.show(PostForumReplyAct.this, "图片正在上传...");
					return;
				}

				// The trimmed text is stored in contentText, which submitReply sends as message.
				contentText = contentEdit.getText()
					.toString()
					.trim();
				if (AppUtils.isBlank(contentText)) {
					showToast("请填写你这一刻的想法");
					contentEdit.requestFocus();
					return;
				}

				submitReply();
				break;
			case R.id.ll_face:// 表情
				// Toggles the emoji grid. The before and after hooks are empty, so the work is
				// done by hideFacePanel and showFacePanel.
				if (faceContainer != null && faceContainer.isShown()) {
					beforeFacePanelChange();
					hideFacePanel(faceContainer, true);
					afterFacePanelChange();
				} else {
					beforeFacePanelChange();

					showFacePanel(faceContainer);
					afterFacePanelChange();
				}
				break;
			case R.id.ll_photo:// 选择图片

				if (!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				// 判断是否上传活动
				if (PicUploader.uploading) {
					showToast("图片正在上传...");
					return;
				} else {
					// Clears the uploader's ready flag before the picker opens.
					uploadManager.ready = false;
				}

				// The size includes the null slot: 29 pictures plus the slot (30) still open the
				// picker, while 30 pictures plus the slot (31) are refused.
				if (selectedPics.size() > 30) {
					ToastUtil.show(PostForumReplyAct.this, "最多只能上传30张图片");
					return;
				} else {// 选择图片
					picChooser.showPicker();
				}
				break;
			case R.id.tv_complete: {
				// Done closes both the toolbar panel and the keyboard.
				faceKeyboardPanel.setVisibility(View.GONE);
				hideKeyboard();
				break;
			}
		}// ~ end switch
	}

	public void compressAndUpload(final SerialRecord img, String filePath, final boolean isReupload) {
		// Incremented on every call, failures included, so names created within the same second
		// stay distinct.
		++picCounter;

		// A null path is reported through onError with an empty path string, which the callback
		// splits to [""].
		if (filePath == null) {
			new PicUploadCallback().onError("获取图片失败", img, isReupload, "");
			return;
		}

		// 压缩大图片
		String bigFilePath;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前系统时间
		//重命名	id和时间唯一数标记
		String filePathStr = PicturePicker.getSaveDir() + formatter.format(curDate) + "_" + picCounter + ".jpg";

		bigFilePath = replaceLastSlash(filePathStr, "/_");
		// Both the boolean result and the file's existence on disk must hold before the large copy
		// is used.
		boolean compressStatus = PicturePicker.compressAndSave(filePath, bigFilePath, 3000f, false);
		File file = new File(bigFilePath);
		// If the large copy fails, nothing is uploaded and the record is dropped through onError.
		if (!compressStatus || !file.exists()) {
			new PicUploadCallback().onError(null, img, isReupload, filePath);
			return;
		}

		// 生成缩略图
		String smallFilePath = replaceLastSlash(bigFilePath, "/_small");
		compressStatus = PicturePicker.compressAndSave(bigFilePath, smallFilePath, 100f, false);
		if (compressStatus) {
			img.setSmallPath(smallFilePath);// 如果成功了就说明是这个路径
		}
		img.setBigPath(bigFilePath);
		currentPic = img;
		currentPhotoPath = filePath;
		lastSavedPath = bigFilePath;

		// 是否拍照
		if (!isReupload && PicSelection.paths.size() > 0) {
			PicSelection.paths.remove(filePath);
		}


		// Both paths are joined with "&" so the callbacks can split them back into the source and
		// the compressed path.
		uploadManager.upload("0", img, new PicUploadCallback(), isReupload, filePath + "&" + bigFilePath, "forum_reply");
	}

	/**
	 * Replaces the last "/" in origPath with extSuffix, so origPath must contain a slash.
	 */
	public String replaceLastSlash(String origPath, String extSuffix) {
		StringBuffer insertName = new StringBuffer();
		int index = origPath.lastIndexOf("/");
		insertName.append(origPath);
		insertName.replace(index, index + 1, extSuffix);
		return insertName.toString();
	}
	
	public String contentText = "";

	/**
	 * Handles the server reply to submitReply. On success it shows a result message and then moves
	 * to the thread detail screen; on failure it clears isSubmitting, and for the auto-login case
	 * it retries the post.
	 */
	public class SubmitCallback implements ResultCallback {

		@Override
		public void handleOkResult(JSONObject rootJson) {
			dismissLoading();
			try {
				// display "1" means the reply is visible at once: the open ForumDetail (a static
				// reference) is finished so that a fresh one opens. Any other value gets the
				// review-pending message.
				String display = rootJson.getString("display");

				if (!isEditMode) {
					// 获取tid
					topicId = rootJson.getString("tid");
				}

				// 弹出的小图标
				tipIconRes = R.drawable.forum_tip_scs;

				String toastMsg = "";
				if (display.equals("1")) {
					ForumDetail detail = ForumDetail.forumAct;
					if (detail != null) {
						detail.finish();
					}

					toastMsg += "回复修改成功";
				} else {
					toastMsg += "修改成功 !" + "<br />" + "回复需审核 请耐心等待";
				}

				if (resultDialog == null) {
					resultDialog = new PostSuccessDialog(PostForumReplyAct.this);
				}
				resultDialog.setTipsText(toastMsg);
				resultDialog.setTipsImage(tipIconRes);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs 400ms later even if JSON parsing failed, using whatever topicId holds.
			// isSubmitting stays true here, so clicks remain blocked until finish.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 跳转到帖子详情
					Intent intent = new Intent();
					intent.setClass(PostForumReplyAct.this, ForumDetail.class);
					intent.putExtra("tid", topicId);
					startActivity(intent);
					finish();
				}
			}, 400);
		}

		@Override
		public void handleTimeOut() {
			isSubmitting = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}

		@Override
		public void handleErrorStr(String errStr) {
			isSubmitting = false;
			dismissLoading();
			// "forceRelogin" wipes the four stored login fields and opens the login screen.
			if (errStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				startActivity(new Intent(PostForumReplyAct.this, LoginAct.class));
			} else if (errStr.equals("forceloginauto")) {// 自动登录
				userPrefs.putString("userSessionID", "");
				isSubmitting = true;
				AppUtils.autoLogin(PostForumReplyAct.this, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						isSubmitting = false;

						switch (msg.what) {
							case 0: {
								showToast(msg.getData()
									.getString("errorStr"));
								break;
							}
							case 1: {
								showToast("请求超时，请检查网络后重试");
								break;
							}
							case 2: {
								submitReply();
								break;
							}
							case 3: {
								showToast(msg.getData()
									.getString("errorStr"));
								break;
							}
						}
					}
				});
			} else {
				showToast(errStr);
			}
		}

		@Override
		public void handleUnknowResult(String msg) {
			isSubmitting = false;
			dismissLoading();
			showToast("unknowResult--" + msg);
		}
	}

	/**
	 * Builds the request parameters and posts them, with a loading dialog that can't be cancelled.
	 * Picture fragments come from every entry except the last, which is the null slot.
	 */
	public final void submitReply() {
		int selectedSize = selectedPics.size();
		String attachList = "";

		HashMap<String, String> paramsMap = new HashMap<>();

		if(!userPrefs.getString("userSessionID").equals("")){
			paramsMap.put("sessionid", userPrefs.getString("userSessionID"));
		}

		if (isEditMode) {
			// Edit mode takes each record's getEditPicsParam; new replies use getPicsParam. A list
			// holding only the null slot adds no fragments.
			if (selectedSize > 1) {
				for (int i = 0, count = selectedSize - 1; i < count; i++) {
					SerialRecord graphic = selectedPics.get(i);

					attachList += graphic.getEditPicsParam();
				}
			}
		} else {// 新增
			if (selectedSize > 1) {
				for (int i = 0, count = selectedSize - 1; i < count; i++) {
					SerialRecord graphic = selectedPics.get(i);
					attachList += graphic.getPicsParam();
				}
			}
		}

		// Removes the last character of the joined fragments; for example, "a,b," would be sent as
		// "a,b".
		if (!attachList.equals("")) {
			attachList = attachList.substring(0, attachList.length() - 1);
		}
		paramsMap.put("sessionid", userPrefs.getString("userSessionID"));
		paramsMap.put("message", contentText);
		paramsMap.put("username", userPrefs.getString("user_name"));
		paramsMap.put("pics", attachList);
		paramsMap.put("reply_msg", replyMessage);

		// 如果是预填数据的判断条件
		if (isEditMode) {
			paramsMap.put("controlAction", "forum/saveEditReply5.6");
			paramsMap.put("tid", topicId);
			paramsMap.put("pid", postId);
			paramsMap.put("ifpic", hasPicFlag);
		}

		showLoading2("发表中...");
		setLoadingCancelable(false);
		setLoadingKeyListener();

		// Set just before the request so that onClick and canExit refuse input until a callback
		// clears it.
		isSubmitting = true;
		HttpHelper.postDefault(this, paramsMap, 15000, new SubmitCallback());
	}

	public class PicUploadCallback implements PicUploader.PicUploadListener {
		@Override
		public void onSuccess2(SerialRecord picModel, boolean isLast, String nonObfaPath) {
			// Callbacks that arrive after onDestroy are ignored so that no views or adapters are
			// touched.
			if (isDestroyed) {
				return;
			}

			String[] pathArray = nonObfaPath.split("&");
			String filePath = pathArray[0];
			String bigFilePath = "";
			if (pathArray.length == 2) {
				bigFilePath = pathArray[1];
			}

			// 上传成功再进行设置数据与显示
			for (int i = 0, count = selectedPics.size(); i < count; i++) {
				SerialRecord computed = selectedPics.get(i);
				// Records are matched by identity, not equality, so only the exact object that was
				// uploaded is marked.
				if (computed != null && computed == picModel) {
					//上传完成
					picModel.setStatus("2");

					// Starts the next record with status "0", marking it "1" first so that a later
					// scan doesn't pick it twice. Uploads therefore run one after another, each
					// success triggering the next.
					for (int index = 0, total = selectedPics.size(); index < total; index++) {
						SerialRecord item = selectedPics.get(index);
						if (item != null && item.getStatus()
							.equals("0")) {
							item.setStatus("1");
							compressAndUpload(item, item.getLocalPath(), isLast);
							break;
						}
					}
					updatePicVisibility(1);
					picGridAdapter.notifyDataSetChanged();
					break;
				}
			}

		}

		@Override
		public void onError(String errStr, SerialRecord picModel, boolean isLast, String nonObfaPath) {
			if (isDestroyed) {
				return;
			}

			String[] pathArray = nonObfaPath.split("&");
			String filePath = pathArray[0];
			String bigFilePath = "";
			if (pathArray.length == 2) {
				bigFilePath = pathArray[1];
			}

			// Same identity match as onSuccess2; if the record is no longer in the list, nothing
			// happens.
			for (int i = 0, count = selectedPics.size(); i < count; i++) {
				SerialRecord computed = selectedPics.get(i);
				if (computed != null && computed == picModel) {
					if (errStr == null) {
						showToast("图片上传失败，请稍后再试");
					} else {
						showToast(errStr);
					}

					// The failed record is removed before the next pending one starts, and the
					// outer loop breaks at once, so the changed list isn't iterated further.
					// Because compressAndUpload reports early failures here synchronously, several
					// failing records can cascade through this method in one call chain.
					selectedPics.remove(picModel);
					for (int index = 0, total = selectedPics.size(); index < total; index++) {
						SerialRecord item = selectedPics.get(index);
						if (item != null && item.getStatus()
							.equals("0")) {
							item.setStatus("1");
							compressAndUpload(item, item.getLocalPath(), isLast);
							break;
						}
					}

					picGridAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Recomputed only by updatePicVisibility; initPushImageGrid and canExit read it.
	 */
	public int completedPicCount;

	public String lastPhotoPath = "";

	/**
	 * 图片计数器
	 */
	public int picCounter = 0;

	public String lastSavedPath = "";

	/** 当前处理的图片 */
	public SerialRecord currentPic = null;

	/**
	 * 发表结果对话框
	 */
	public PostSuccessDialog resultDialog;

	public void openCamera() {
		// Opens the app's own camera screen, tagged with the type "forum_reply".
		Intent cameraIntent = new Intent(this, MyCamera.class);
		cameraIntent.putExtra("type", "forum_reply");
		startActivity(cameraIntent);
	}

	public void addCapturedPhoto(String path) {
		// A captured photo is always a single pending picture.
		pendingCount = 1;

		if (AppUtils.isNotBlank(path)) {
			photoTaken = true;
			currentPhotoPath = path;
			lastPhotoPath = path;
			picGridContainer.setVisibility(View.VISIBLE);

			// 拿上传的数据进行处理
			SerialRecord img = new SerialRecord();
			img.setLocalPath(path);
			img.setBigPath(path);
			img.setSmallPath(path);
			// Status "1" marks the photo as in progress, so the "0" scans in the callbacks don't
			// start it again.
			img.setStatus("1");

			// 插入到最后的 null 之前
			selectedPics.add(selectedPics.size() - 1, img);
			// Passing true as isReupload leaves PicSelection.paths untouched for camera photos.
			compressAndUpload(img, img.getLocalPath(), true);
			picGridAdapter.notifyDataSetChanged();
		} else {
			showToast("拍照失败");
		}
	}

	/**
	 * Resets the static picker selection and the static upload flag, which other screens share.
	 */
	public void clearPicSelection() {

		// 清空所有标记选择
		PicSelection.paths.clear();
		PicSelection.items.clear();
		PicSelection.count = 0;

		isInsert = false;
		PicUploader.uploading = false;
	}

	/**
	 * Linear search; blank entries never match.
	 */
	public boolean isPathAdded(String path) {
		for (int i = 0, count = addedPaths.size(); i < count; i++) {
			String computed = addedPaths.get(i);
			if (AppUtils.isNotBlank(computed) && computed.equals(path)) {
				return true;
			}
		}
		return false;
	}

	public void restoreDraftPics() {
		// 延迟处理从图库选择的图片
		Handler handler = new Handler();
		// Runs 200ms later. Each selected gallery path becomes a record inserted before the null
		// slot, then only the first record with status "0" is started; the rest follow through
		// PicUploadCallback.
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}

				picGridContainer.setVisibility(View.VISIBLE);
				pendingCount = PicSelection.paths.size();
				photoTaken = false;
				String path = "";
				if (PicSelection.paths.size() > 0) {
					for (int i = 0; i < PicSelection.paths.size(); i++) {
						path = PicSelection.paths.get(i);
						SerialRecord img = new SerialRecord();
						img.setSmallPath(path);
						img.setLocalPath(path);
						img.setBigPath(path);
						// Inserting at size() − 1 keeps the null slot last, matching what
						// submitReply and the callbacks expect.
						selectedPics.add(selectedPics.size() - 1, img);
					}

					SerialRecord startPic = null;
					for (int index = 0; index < selectedPics.size(); index++) {
						SerialRecord item = selectedPics.get(index);
						if (item != null && item.getStatus()
							.equals("0")) {
							// 获取第一张即可
							startPic = item;
							startPic.setStatus("1");
							break;
						}
					}

					// No upload starts if no record has status "0", for example when the new
					// records don't report that status.
					if (startPic != null) {
						picGridAdapter.notifyDataSetChanged();
						compressAndUpload(startPic, startPic.getLocalPath(), false);
					}
				}

				// 清空所有标记选择
				PicSelection.paths.clear();
				PicSelection.items.clear();
				PicSelection.count = 0;
			}
		};
		handler.postDelayed(doit, 200);
	}

	public final void showKeyboardDelayed() {
		// Posted to the editor's queue so the keyboard is requested after pending layout and focus
		// changes.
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

	/**
	 * Empty hook called before the emoji grid is toggled.
	 */
	public final void beforeFacePanelChange() {
	}

	/**
	 * 重写了dispatchTouchEvent：当显示表情Panel时，点击输入框和panel以外的区域，隐藏panel
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is examined. A touch outside both the editor and the panel hides them,
		// and the event is still passed on normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (faceKeyboardPanel.isShown()) {
				if (!isTouchInside(contentEdit, (int) event.getX(), ((int) event.getY()))
					&& !isTouchInside(faceKeyboardPanel, (int) event.getX(), ((int) event.getY()))) {
					faceKeyboardPanel.setVisibility(View.GONE);
					hideKeyboard();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 触摸判断时复用的矩形
	 */
	public Rect viewRect = null;

	/**
	 * 判断坐标是否落在视图的屏幕区域内
	 */
	public final boolean isTouchInside(View child, int rawX, int rawY) {

		// The rectangle is created once and reused on every touch check.
		if (viewRect == null) {
			viewRect = new Rect();
		}
		// The drawing rect supplies the width and height, and the screen location then shifts it.
		// For example, a 1080×200 view at (0, 1500) gives (0, 1500)–(1080, 1700).
		child.getDrawingRect(viewRect);

		int[] location = new int[2];
		child.getLocationOnScreen(location);
		viewRect.left = location[0];
		viewRect.top = location[1];
		viewRect.right = viewRect.right + location[0];
		viewRect.bottom = viewRect.bottom + location[1];

		return viewRect.contains(rawX, rawY);
	}

	/**
	 * 显示表情面板，高度与软键盘一致
	 */
	public final void showFacePanel(View faceContainer) {
		// The height comes from the live keyboard if it is open, otherwise from the stored
		// preference, otherwise 250dp (750px at density 3).
		int softInputHeight = getSoftInputHeight();
		if (softInputHeight == 0) {
			String temp = userPrefs.getString(SOFT_INPUT_HEIGHT_KEY);
			if (AppUtils.isBlank(temp)) {
				softInputHeight = DisplayUtils.dpToPx(this, 250.0F);
			} else {
				softInputHeight = Integer.parseInt(temp);
			}
		}

		hideKeyboard();
		// ADJUST_PAN keeps the window from resizing while the grid replaces the keyboard;
		// hideFacePanel restores ADJUST_RESIZE.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ViewGroup.LayoutParams params = faceContainer.getLayoutParams();
		// The params object is changed in place, and setVisibility below triggers the layout pass
		// that applies the new height.
		params.height = softInputHeight;
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_on);
		faceContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取软件盘的高度
	 *
	 * @return 返回0，表示没有软键盘
	 */
	public final int getSoftInputHeight() {
		Rect r = new Rect();
		Window window = getWindow();
		// 应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
		window.getDecorView()
			.getWindowVisibleDisplayFrame(r);
		// The same measurement as the layout listener: root view height minus the bottom of the
		// visible frame. For example, 2000 − 1200 = 800, which is saved as "800".
		int softInputHeight = window.getDecorView()
			.getRootView()
			.getHeight() - r.bottom;

		if (softInputHeight < 0) {
			Log.w("EmotionKeyboard", "Warning: value of softInputHeight is below zero!");
		}

		// Only positive values are stored, so a closed keyboard never overwrites the last good
		// height.
		if (softInputHeight > 0) {
			userPrefs.putString(SOFT_INPUT_HEIGHT_KEY, "" + softInputHeight);
		}
		return softInputHeight;
	}

	public final void afterFacePanelChange() {
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through canExit instead of super.onKeyDown, so leaving with unsaved input
		// goes through the confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canExit()) {
				closePage();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public final void closePage() {
		finish();
	}

	public final void initFaceTypes() {
		// 每个类型标签宽度为可视区域的 1/4.5
		double width = getWindowManager().getDefaultDisplay().getWidth();
		// On a 1080px screen this gives 900px for the strip and 200px per tab.
		faceTypeWidth = (int) ((5.0 * width) / 6);
		faceScrollStep = faceTypeWidth / 4.5f;
		int faceTypeCount = faceTypeNames.length;
		for (int i = 0; i < faceTypeCount; i++) {
			View faceTypeBtn = View.inflate(this, R.layout.face_type_item, null);
			TextView faceType = (TextView) faceTypeBtn.findViewById(R.id.tv_type);
			faceType.setText(faceTypeNames[i]);
			// The tag carries the type index that the click handler switches on.
			faceTypeBtn.setTag(i);

			if (i == 0) {
				tabQq = faceType;
			} else if (i == 1) {
				tabAli = faceType;
			} else if (i == 2) {
				tabYangcongtou = faceType;
			} else if (i == 3) {
				tabQkm = faceType;
			} else if (i == 4) {
				tabMogutou = faceType;
			} else if (i == 5) {
				tabAodamiao = faceType;
			} else if (i == 6) {
				tabPeiqi = faceType;
			}

			faceTypeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					switch ((Integer) v.getTag()) {
						case 0:
							// Clicking the tab that is already selected does nothing.
							if (!faceTypeName.equals("QQ")) {
								updateTypeBtn(0, true);
							}
							break;
						case 1:
							if (!faceTypeName.equals("ali")) {
								updateTypeBtn(1, true);
							}
							break;
						case 2:
							if (!faceTypeName.equals("yangcongtou")) {
								updateTypeBtn(2, true);
							}
							break;
						case 3:
							if (!faceTypeName.equals("qkm")) {
								updateTypeBtn(3, true);
							}
							break;
						case 4:
							if (!faceTypeName.equals("mogutou")) {
								updateTypeBtn(4, true);
							}
							break;
						case 5:
							if (!faceTypeName.equals("aodamiao")) {
								updateTypeBtn(5, true);
							}
							break;
						case 6:
							if (!faceTypeName.equals("peiqi")) {
								updateTypeBtn(6, true);
							}
							break;
					}
				}
			});
			// Each tab is faceScrollStep wide and fills the strip's height.
			faceTypeContainer.addView(faceTypeBtn, (int) faceScrollStep, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * 1.添加 Viewpager 中的GridView，并根据表情设置监听 2.设置监听器 3.设置GridAdapter，每个表情GridView一个Adapter 4.加入ViewPager容器，并设置容器监听
	 */
	public final void initFacePager() {
		ArrayList<View> pagerViewList = new ArrayList<>();
		for (int faceTypeIndex = 0, faceTypeCount = FaceTable.allFaceSets.length;
				faceTypeIndex < faceTypeCount; faceTypeIndex++) { // 7个表情(1+6)

			TaggedMessage[] faceSet = FaceTable.allFaceSets[faceTypeIndex];
			// Pages are appended in set order, so a pager position equals pageStarts[type] plus
			// the page within that type. For example, a 100-emoji QQ set gives 4 pages and a
			// 20-emoji set gives 3, so pageStarts begins 0, 4, 7.
			pageCounts[faceTypeIndex] = getPageCount(faceTypeIndex, faceSet);
			faceItemsPages[faceTypeIndex] = new TaggedMessage[pageCounts[faceTypeIndex]][];

			if (faceTypeIndex == 0) { // 初始化开始标记
				pageStarts[faceTypeIndex] = 0;
			} else {
				pageStarts[faceTypeIndex] = pageStarts[faceTypeIndex - 1] + pageCounts[faceTypeIndex - 1];
			}

			for (int pageIndex = 0; pageIndex < pageCounts[faceTypeIndex]; pageIndex++) {
				pagerViewList.add(createFacePage(faceTypeIndex, faceSet, pageIndex));
			}
		}

		faceAdapter = new ForumViewPagerAdapter(pagerViewList);
		faceViewPager.setAdapter(faceAdapter);
		faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Finds the type whose page range contains the position and defaults to the last
				// type. For example, with starts 0, 4 and 7, position 5 matches at i = 2 and gives
				// type 1.
				int currentTypeTemp = pageStarts.length - 1;
				for (int i = 1, count = pageStarts.length; i < count; i++) {
					if (position >= pageStarts[i - 1] && position < pageStarts[i]) {
						currentTypeTemp = i - 1;
						break;
					}
				}

				// Entering another type rebuilds the dots through updateTypeBtn; otherwise only
				// the dot selection moves.
				if (currentTypeTemp != currentTypeIndex) {
					updateTypeBtn(currentTypeTemp, false);
				} else {
					int ll_count = faceDotsContainer.getChildCount();
					for (int i = 0; i < ll_count; i++) {
						faceDotsContainer.getChildAt(i)
							.setSelected(false);
					}
					int dotIndex = 0;
					if (faceTypeName.equals("QQ")) {
						dotIndex = position - pageStarts[0];
					} else if (faceTypeName.equals("ali")) {
						dotIndex = position - pageStarts[1];
					} else if (faceTypeName.equals("qkm")) {
						dotIndex = position - pageStarts[3];
					} else if (faceTypeName.equals("mogutou")) {
						dotIndex = position - pageStarts[4];
					} else if (faceTypeName.equals("yangcongtou")) {
						dotIndex = position - pageStarts[2];
					} else if (faceTypeName.equals("aodamiao")) {
						dotIndex = position - pageStarts[5];
					} else if (faceTypeName.equals("peiqi")) {
						dotIndex = position - pageStarts[6];
					}
					// Clamps the dot index so that it can never be negative.
					if (dotIndex < 0) {// 防止索引为负
						dotIndex = 0;
					}
					faceDotsContainer.getChildAt(dotIndex)
						.setSelected(true);
					currentPageInType = dotIndex;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		faceViewPager.setCurrentItem(0);
		// Starts on the QQ tab at page 0 with its first dot selected.
		updateTypeBtn(0, true);
		faceDotsContainer.getChildAt(0).setSelected(true);

	}

	/**
	 * 由当前类型faceSet得到当前类型的总的页数
	 *
	 * @param faceType 当前类型
	 * @param faceSet  当前分类别的表情
	 */
	public final int getPageCount(int faceType, TaggedMessage[] faceSet) {
		int gridViewItemCount = faceSet.length;

		if (faceType == 0) {
			// Ceiling division by 26 for QQ (9 emoji for the others, below): 100 emoji gives 3
			// remainder 22, so 4 pages; exactly 26 gives 1 page; an empty set gives 0.
			int pageCount1 = gridViewItemCount / (firstPageCols * firstPageRows - 1);
			if (gridViewItemCount % (firstPageCols * firstPageRows - 1) == 0) {// 一页显示26个表情+一个删除键
				return pageCount1;
			} else {
				return pageCount1 + 1;
			}
		} else { // 一页显示9个表情+一个删除键
			int pageCount2 = gridViewItemCount / (otherPageCols * otherPageRows - 1);
			if (gridViewItemCount % (otherPageCols * otherPageRows - 1) == 0) {
				return pageCount2;
			} else {
				return pageCount2 + 1;
			}
		}
	}

	/**
	 * 生成 faceType 类表情的第 pageIndex 页，末尾附加删除键
	 */
	public final View createFacePage(int faceType, TaggedMessage[] faceSet, int pageIndex) {
		GridView gridView = (GridView) (faceType == 0
			? View.inflate(this, R.layout.forum_detail_comment_face_child_item_qq, null)
			: View.inflate(this, R.layout.forum_detail_comment_face_child_item_other, null))
			.findViewById(R.id.gridview);
		int faceTotal = faceSet.length;
		int curPageCount;
		int startIndex;
		int endIndex;

		if (faceType == 0) {
			// Each page skips one cell for the delete key, so QQ page p starts at 26 × p. For
			// example, page 3 of a 100-emoji set covers 78 to 100: 22 emoji plus the delete key.
			startIndex = firstPageCols * firstPageRows * pageIndex - pageIndex;
			endIndex = firstPageCols * firstPageRows * (pageIndex + 1) - (pageIndex + 1);
			if (endIndex > faceTotal) {
				endIndex = faceTotal;
			}
			curPageCount = endIndex - startIndex;
		} else {
			startIndex = otherPageCols * otherPageRows * pageIndex - pageIndex;
			endIndex = otherPageCols * otherPageRows * (pageIndex + 1) - (pageIndex + 1);
			if (endIndex > faceTotal) {
				endIndex = faceTotal;
			}
			curPageCount = endIndex - startIndex;
		}

		TaggedMessage[] page = new TaggedMessage[curPageCount + 1];
		int pageItemIndex = 0;
		while (startIndex < endIndex && pageItemIndex < curPageCount) {
			page[pageItemIndex] = faceSet[startIndex];
			pageItemIndex++;
			startIndex++;
		}

		// The last slot always holds the delete entry, so each page array is one longer than its
		// emoji count.
		page[curPageCount] = FaceTable.deleteFace;
		faceItemsPages[faceType][pageIndex] = page;

		FaceGridAdapter adapter = new FaceGridAdapter(faceType, page, PostForumReplyAct.this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The item is looked up through currentTypeIndex and currentPageInType, not
					// through the page captured here, so those fields must track the visible page.
					// Any exception is caught and printed.
					TaggedMessage itemEntity = faceItemsPages[currentTypeIndex][currentPageInType][position];
					if (!itemEntity.getCode()
						.equals(FaceTable.deleteFace.getCode())) {
						CharSequence ssb = buildFaceSpan(itemEntity);
						insertFace(ssb);
					} else { // 删除点击操作
						deleteFace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridView;
	}

	/**
	 * 插入图片，在光标位置插入，如果是插入到选中的部分，那么该部分首先被删除
	 */
	public final void insertFace(CharSequence c) {
		// Any selected text is removed first, then the emoji text is inserted where the cursor
		// ends up.
		int iCursorStart = Selection.getSelectionStart(contentEdit.getText());
		int iCursorEnd = Selection.getSelectionEnd(contentEdit.getText());
		if (iCursorStart != iCursorEnd) {
			contentEdit.getText()
				.replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(contentEdit.getText());
		contentEdit.getText()
			.insert(iCursor, c); // 光标所在位置插入文字
	}

	/**
	 * 处理删除键点击事件 光标前是表情时整段表情文字一起删除，否则仅仅删除最后一个文字，有选中内容时删除选中部分
	 */
	public final void deleteFace() {
		// An empty editor is left unchanged.
		if (contentEdit.getText()
			.length() == 0) {
			return;
		}
		int iCursorEnd = Selection.getSelectionEnd(contentEdit.getText());
		int iCursorStart = Selection.getSelectionStart(contentEdit.getText());
		// Nothing is deleted when the cursor is at position 0. A collapsed cursor removes a whole
		// emoji code that ends at the cursor (for example, 4 characters for a 4-character code),
		// otherwise 1 character; a selection removes the selected range.
		if (iCursorEnd > 0) {
			if (iCursorEnd == iCursorStart) {
				String[] haveContent = findFaceBeforeCursor(iCursorEnd);
				if (AppUtils.isNotBlank(haveContent[0]) && haveContent[0].equals("1")) {
					String code = haveContent[1];
					contentEdit.getText()
						.delete(iCursorEnd - code.length(), iCursorEnd);
				} else {
					contentEdit.getText()
						.delete(iCursorEnd - 1, iCursorEnd);
				}
			} else {
				contentEdit.getText()
					.delete(iCursorStart, iCursorEnd);
			}

		}
	}

	/**
	 * 判断最后字符是否存在表情标签
	 */
	public final String[] findFaceBeforeCursor(int iCursorEnd) {
		// Returns {"1", code} for the first code, in table order, that the text up to the cursor
		// ends with; otherwise both entries stay null.
		String[] faceText = new String[2];

		String text = contentEdit.getText()
			.toString();
		text = text.substring(0, iCursorEnd);
		for (int faceTypeIndex = 0, faceTypeCount = FaceTable.allFaceSets.length;
				faceTypeIndex < faceTypeCount; faceTypeIndex++) {
			for (int faceIndex = 0, faceCount = FaceTable.allFaceSets[faceTypeIndex].length;
					faceIndex < faceCount; faceIndex++) {

				String face = FaceTable.allFaceSets[faceTypeIndex][faceIndex].getCode();
				int fromIndex = text.length() - face.length();
				if (fromIndex >= 0 && text.substring(fromIndex, text.length())
					.equals(face)) {
					faceText[0] = "1";
					faceText[1] = face;
					return faceText;
				}
			}
		}
		return faceText;
	}

	/**
	 * 是否可以直接退出，否则弹出询问框
	 */
	public final boolean canExit() {

		// 提交中不允许返回
		if (isSubmitting) {
			showToast("请稍后...");
			return false;
		}

		// Also refreshes contentText from the editor as a side effect.
		contentText = contentEdit.getText()
			.toString()
			.trim();
		// isChanged here is true only when the text is blank. A finished picture forces it to
		// false, so any text or any uploaded picture opens the dialog, and only a blank editor
		// with no finished picture allows a direct exit.
		boolean isChanged = !AppUtils.isNotBlank(contentText);

		// 有已上传完成的图片时也需要询问
		if (completedPicCount > 0) {
			isChanged = false;
		}

		// 填写过数据的话就询问是否退出
		if (!isChanged) {
			showExitDialog();
			return false;
		} else {
			return true;
		}
	}

	public final void showExitDialog() {
		// Cancel only dismisses the dialog; confirm dismisses it and closes the page.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发表？");
		dialog.getCancelButton("取消")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.getConfirmButton("确定")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					PostForumReplyAct.this.closePage();
				}
			});
	}
}
