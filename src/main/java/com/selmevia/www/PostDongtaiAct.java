/*
 * An Android screen for writing and publishing a short post. The user types text, inserts face
 * images from a paged face panel and attaches pictures, which are compressed and uploaded one at a
 * time before the post is sent. onCreate deletes cached post images, reads the intent (a new post
 * or an edit of an existing one), builds the views, the face type tabs and the face pager, then
 * the picture grid. The grid's list keeps a null placeholder at its end, and new pictures are
 * inserted before it. Each SerialRecord carries an upload state: "0" waiting, "1" uploading, "2"
 * done. Each upload callback starts the next waiting record, and isPublishing blocks clicks and
 * back navigation while the publish request runs.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.TaggedMessage;
import app.model.SettingsBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.util.PrefsStore;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.DisplayUtils;

import app.dialog.ConfirmDialog;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONObject;

import app.adapter.FaceGridAdapter;
import app.adapter.PushImageAdapter;

import picker.PicSelection;

import app.config2.FaceTable;
import app.config2.AppConstants;

/**
 * 发布动态
 */
public class PostDongtaiAct extends BaseActivity implements OnClickListener {

	/**
	 * Holds the most recently created instance; it is assigned in onCreate and not cleared
	 * anywhere in this class.
	 */
	public static PostDongtaiAct instance;
	/**
	 * Preference key under which getKeyboardHeight stores the last positive keyboard height in
	 * pixels, as a decimal string; openFacePanel reads it back when no keyboard is showing.
	 */
	public static final String softInputHeightKey = "soft_input_height";

	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleText;//标题
	public TextView completeButton;//完成

	public EditText contentEdit;//动态编辑框
	public MyGridView picGridView;//图片列表
	public LinearLayout photoButton;//选择图片按钮
	public LinearLayout faceButton;//面情按钮
	public LinearLayout includedFaceButton;// 下方表情图标
	public LinearLayout parentLayout;//根布局
	public LinearLayout faceToolbar;//键盘上方的工具栏
	public LinearLayout gridLayout;//图片列表容器
	public LinearLayout faceParentLayout;
	public ImageView faceIcon;//面情选择图标

	public String subject = "个人动态";//主题 默认值  非空
	public String message = "";//动态内容
	public String fid = "88";//版块
	public String typeid = "0";
	public String tid = "";//帖子ID
	public String pid = "";
	/**
	 * Set by readIntent to "1" only when edit data carries a non-empty picture list.
	 */
	public String picCacheFlag = "0";//有无缓存图片    0代表无缓存图片 	1代表有缓存图片

	public PicUploader uploader;
	/**
	 * Shared with picAdapter. After initPictureList its last element is a null slot, so inserts
	 * use index size()-1 and the submit loops stop before the last index.
	 */
	public ArrayList<SerialRecord> pictureList;
	public PushImageAdapter picAdapter;
	public PrefsStore storage;
	public PicturePicker imagePicker;

	//是否在发布动态中
	public boolean isPublishing = false;
	//是否为修改已有动态
	public boolean isRemoteData = false;

	//获取用户输入法的类
	public InputMethodManager inputManager;

	public int tempCount = 0;
	/**
	 * Reused by isTouchInView on every touch instead of allocating a new Rect each time.
	 */
	public Rect touchRect = null;

	//面情
	public RelativeLayout faceContainer;//面情窗口容器
	public ViewPager facePager;//面情容器
	public LinearLayout dotsContainer;//注释图标（下方小圆点）
	public HorizontalScrollView faceTypeScroll;//表情类型图标滑动容器
	public LinearLayout faceTypeLayout;//表情类型布局
	public ForumViewPagerAdapter facePagerAdapter;
	/**
	 * Five sixths of the screen width, set in initFaceTypes. For example, a 1080 px screen gives
	 * 900.
	 */
	public int itemWidth = 0;//单个item标准宽度
	/**
	 * itemWidth divided by 4.5, which is the width of one type tab; 900 gives 200.
	 */
	public float typeItemWidth = 0.0F;//表情类型图标每页滑动宽度
	public String faceType = "QQ";//表情类型 标识符
	/**
	 * Each grid page holds columns × rows − 1 faces, because the last cell is the delete key: 26
	 * faces for QQ, 9 for the other types.
	 */
	public int qqColumns = 9;//QQ表情 每页列数
	public int qqRows = 3;//QQ表情 每页行数
	public int otherColumns = 5;//其余表情 每页列数
	public int otherRows = 2;//其余表情 每页行数
	/**
	 * Seven slots, one per entry of faceTypeNames and per set in FaceTable.allFaceSets.
	 */
	public int[] pageCounts = new int[7];//表情类型  每种页数
	/**
	 * pageStarts[i] is the global pager index of type i's first page, so a type's pages occupy
	 * pageStarts[i] up to pageStarts[i] + pageCounts[i] − 1.
	 */
	public int[] pageStarts = new int[7];//表情类型 从0页开始的位置     用于 页数选中返回表情类型判定
	/**
	 * Together with currentPageInType, this picks which facePages slice a grid click reads, so
	 * both must track the page actually shown.
	 */
	public int currentTypeIndex = 0;//当前查看页数 对应表情类型的下标
	public int currentPageInType = 0;//当前查看页 所在类型内下标
	/**
	 * facePages[type][page] is the exact item array given to that page's grid adapter, including
	 * the trailing delete face; createFacePage fills it.
	 */
	public TaggedMessage[][][] facePages = new TaggedMessage[7][][];//同种类型表情  集合
	/**
	 * The index order here must match the index-to-key chains in selectFaceType and initFaceTypes.
	 */
	public String[] faceTypeNames = {"QQ", "阿哩", "洋葱头", "秋裤猫", "蘑菇头", "嗷大喵", "小猪佩奇"};//表情类型名称

	/**
	 * Coordinates at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	public float touchDownX = 0.0F, touchDownY = 0.0F;

	//临时变量
	public String originalPath;
	public String cameraPath = "";
	public String completePath = "";
	public String extraText = "";
	public String tempText = "";
	public SerialRecord currentPicture = null;
	/**
	 * Incremented by every uploadPicture call, so files compressed within the same second still
	 * get distinct names.
	 */
	public int picCounter = 0;
	public boolean directUpload = false;//是否直接拍照上传
	public int directPhotoCount = 0;//直接拍照上传图片张数
	/**
	 * Recomputed by updateGridVisibility as the number of records in state "2"; shouldConfirmExit
	 * and initPictureList read it.
	 */
	public int uploadedCount;//已上传完成的图片数量
	public boolean stateFlag = false;
	public boolean hasPendingPics = false;
	public boolean isDestroyed = false;
	public ArrayList<String> selectedPaths = new ArrayList<>();

	//帖子类型图标
	public TextView qqTypeText;//QQ
	public TextView aliTypeText;//阿哩
	public TextView yangcongtouTypeText;//洋葱头
	public TextView qkmTypeText;//秋裤猫
	public TextView mogutouTypeText;//蘑菇头
	public TextView aodamiaoTypeText;
	public TextView peiqiTypeText;

	//监听图片是否删除
	public BroadcastReceiver imgDeletedReceiver = new BroadcastReceiver() {

		// Broadcasts meant for other screens are ignored by comparing the "activity" extra with
		// this class's name.
		@Override
		public void onReceive(Context context, Intent intent) {
			String activityName = PostDongtaiAct.this.getClass().getName();
			if (intent.getStringExtra("activity").equals(activityName)) {
				// Recounts finished uploads and resets the grid's visibility from the current list
				// size.
				updateGridVisibility(-1);
			}
		}
	};

	//选择类型 对应面情
	public void selectFaceType(int index, boolean hasScroll) {
		// Makes type index current. It maps the index to its key in faceType, highlights that tab
		// and grays the others, rebuilds one dot per page of the type, and scrolls the tab strip.
		// With hasScroll true (a tab was tapped) the pager jumps to the type's first page. With
		// false (a swipe crossed into another type) it selects the dot for the page just reached.
		TextView[] typeTexts = new TextView[]{qqTypeText, aliTypeText, yangcongtouTypeText, qkmTypeText,
				mogutouTypeText, aodamiaoTypeText, peiqiTypeText};
		if (index == 0)
			faceType = "QQ";
		else if (index == 1) {
			faceType = "ali";
		} else if (index == 2) {
			faceType = "yangcongtou";
		} else if (index == 3) {
			faceType = "qkm";
		} else if (index == 4) {
			faceType = "mogutou";
		} else if (index == 5) {
			faceType = "aodamiao";
		} else if (index == 6) {
			faceType = "peiqi";
		}
		for (int i = 0; i < typeTexts.length; i++) {
			TextView itemText = typeTexts[i];
			if (i == index) {
				itemText.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_black));
				itemText.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_black));
			} else {
				itemText.setBackgroundColor(getResources().getColor(R.color.forum_face_type_bg_gray));
				itemText.setTextColor(getResources().getColor(R.color.forum_face_type_text_color_gray));
			}
		}
		dotsContainer.removeAllViews();
		for (int i = 0; i < pageCounts[index]; i++) {
			dotsContainer.addView(createDotView(i));
		}
		// Scrolls only once the tab's right edge passes itemWidth. With tabs 200 wide and
		// itemWidth 900, index 3 gives 800 − 900 < 0, so 0; index 5 gives 1200 − 900 = 300.
		int curWidth = (int) ((index + 1) * typeItemWidth);
		int move = curWidth - itemWidth;
		if (move < 0)
			move = 0;
		faceTypeScroll.smoothScrollTo(move, 0);
		if (hasScroll) {
			// Resolves the type's first global page from faceType; for keys set above this equals
			// pageStarts[index].
			int page = faceType.equals("QQ") ? pageStarts[0] :
					faceType.equals("ali") ? pageStarts[1] :
					faceType.equals("qkm") ? pageStarts[3] :
					faceType.equals("mogutou") ? pageStarts[4] :
					faceType.equals("yangcongtou") ? pageStarts[2] :
					faceType.equals("aodamiao") ? pageStarts[5] :
					faceType.equals("peiqi") ? pageStarts[6] : 0;
			currentTypeIndex = index;
			// Jumps without animation; the resulting onPageSelected finds the type equal to
			// currentTypeIndex and only moves the dot.
			facePager.setCurrentItem(page, false);
		} else {
			if (currentTypeIndex != index) {
				// Swiping backward lands on the new type's last page. Its dot index is that type's
				// page count minus one: with pageStarts[0] = 0 and pageStarts[1] = 5, moving back
				// into QQ selects dot 4.
				if (currentTypeIndex > index) {
					int position = 0;
					if (faceType.equals("QQ")) {
						position = pageStarts[1] - pageStarts[0] - 1;
					} else if (faceType.equals("ali")) {
						position = pageStarts[2] - pageStarts[1] - 1;
					} else if (faceType.equals("yangcongtou")) {
						position = pageStarts[3] - pageStarts[2] - 1;
					} else if (faceType.equals("qkm")) {
						position = pageStarts[4] - pageStarts[3] - 1;
					} else if (faceType.equals("mogutou")) {
						position = pageStarts[5] - pageStarts[4] - 1;
					} else if (faceType.equals("aodamiao")) {
						position = pageStarts[6] - pageStarts[5] - 1;
					} else if (faceType.equals("peiqi")) {
						position = pageStarts[7] - pageStarts[6] - 1;
					}
					currentTypeIndex = index;
					dotsContainer.getChildAt(position).setSelected(true);
					currentPageInType = position;
				} else {
					currentTypeIndex = index;
					// Swiping forward lands on the new type's first page, so dot 0 is selected.
					dotsContainer.getChildAt(0).setSelected(true);
					currentPageInType = 0;
				}
			}
		}
	}

	/**
	 * Builds one tab per name, each typeItemWidth wide and tagged with its index, and keeps each
	 * tab's TextView in its own field for selectFaceType to recolor. A tap switches types only
	 * when the tapped type is not already current. This must run before initFacePager, whose
	 * selectFaceType call reads these fields and widths.
	 */
	public final void initFaceTypes() {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = (int) (screenWidth * 5 / 6);
		typeItemWidth = itemWidth / 4.5f;
		for (int i = 0; i < faceTypeNames.length; i++) {
			View typeView = View.inflate(this, R.layout.face_type_item, null);
			TextView typeText = (TextView) typeView.findViewById(R.id.tv_type);
			typeText.setText(faceTypeNames[i]);
			// The tag is read back as an Integer by the click listener below to choose the type.
			typeView.setTag(i);
			if (i == 0)
				qqTypeText = typeText;
			else if (i == 1)
				aliTypeText = typeText;
			else if (i == 2)
				yangcongtouTypeText = typeText;
			else if (i == 3)
				qkmTypeText = typeText;
			else if (i == 4)
				mogutouTypeText = typeText;
			else if (i == 5)
				aodamiaoTypeText = typeText;
			else if (i == 6)
				peiqiTypeText = typeText;

			typeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch ((Integer) v.getTag()) {
					case 0: // QQ
						if (!faceType.equals("QQ"))
							selectFaceType(0, true);
						break;
					case 1: // 阿哩
						if (!faceType.equals("ali"))
							selectFaceType(1, true);
						break;
					case 2: // 洋葱头
						if (!faceType.equals("yangcongtou"))
							selectFaceType(2, true);
						break;
					case 3:	// 秋裤猫
						if (!faceType.equals("qkm"))
							selectFaceType(3, true);
						break;
					case 4:	// 蘑菇头
						if (!faceType.equals("mogutou"))
							selectFaceType(4, true);
						break;
					case 5:
						if (!faceType.equals("aodamiao"))
							selectFaceType(5, true);
						break;
					case 6:
						if (!faceType.equals("peiqi"))
							selectFaceType(6, true);
						break;
					default:
						break;
					}
				}
			});
			faceTypeLayout.addView(typeView, (int) typeItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Puts every grid page of every face set, in set order, into a single ViewPager, so a global
	 * page index equals pageStarts[type] plus the page within the type. If QQ had 4 pages and the
	 * next set 3, pageStarts would begin 0, 4, 7, and page 5 would be that set's second page.
	 */
	public final void initFacePager() {
		ArrayList<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < FaceTable.allFaceSets.length; i++) {
			TaggedMessage[] faceSet = FaceTable.allFaceSets[i];
			pageCounts[i] = countPages(i, faceSet);	// 计算每种表情有多少页
			// Allocates the row of slices that createFacePage fills, one per page.
			facePages[i] = new TaggedMessage[pageCounts[i]][];
			if (i == 0)
				pageStarts[i] = 0;
			else	// 计算每类表情第一页的起始位置
				pageStarts[i] = pageStarts[i - 1] + pageCounts[i - 1];
			for (int j = 0; j < pageCounts[i]; j++) {
				pageViews.add(createFacePage(i, faceSet, j));
			}
		}
		facePagerAdapter = new ForumViewPagerAdapter(pageViews);
		facePager.setAdapter(facePagerAdapter);
		facePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Defaults to the last type and searches the pageStarts intervals; any position at
				// or past pageStarts[6] keeps the last type.
				int faceTypeIndex = pageStarts.length - 1;
				for (int i = 1; i < pageStarts.length; i++) {
					if (position >= pageStarts[i - 1] && position < pageStarts[i]) {
						faceTypeIndex = i - 1;
						break;
					}
				}
				// Crossing into another type goes through selectFaceType with hasScroll false, so
				// the pager is not moved a second time.
				if (faceTypeIndex != currentTypeIndex) {
					selectFaceType(faceTypeIndex, false);
				} else {
					// Clears every dot first, because only one dot may show as selected.
					for (int i = 0; i < dotsContainer.getChildCount(); i++) {
						dotsContainer.getChildAt(i).setSelected(false);
					}
					int currentPage = faceType.equals("QQ") ? position - pageStarts[0] :
						faceType.equals("ali") ? position - pageStarts[1] :
							faceType.equals("qkm") ? position - pageStarts[3] :
								faceType.equals("mogutou") ? position - pageStarts[4] :
									faceType.equals("yangcongtou") ? position - pageStarts[2] :
										faceType.equals("aodamiao") ? position - pageStarts[5] :
											faceType.equals("peiqi") ? position - pageStarts[6] :
							0;
					// Clamps to 0 so getChildAt below never receives a negative index.
					if (currentPage < 0)
						currentPage = 0;
					dotsContainer.getChildAt(currentPage).setSelected(true);
					currentPageInType = currentPage;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pager already sits at item 0, so no page change is reported here. The QQ dots are
		// built by selectFaceType and the first one is selected by hand.
		facePager.setCurrentItem(0);
		selectFaceType(0, true);
		dotsContainer.getChildAt(0).setSelected(true);
	}

	/**
	 * Ceiling division of the set size by faces per page. For QQ, 100 faces at 26 per page leave a
	 * remainder of 22, giving 3 + 1 = 4 pages; for another type, 18 faces at 9 per page give
	 * exactly 2; an empty set gives 0.
	 */
	public final int countPages(int i, TaggedMessage[] faceSet) {
		int faceCount = faceSet.length;
		int faceSize;
		int page;
		if (i == 0) {
			faceSize = qqColumns * qqRows - 1;
			page = faceCount % faceSize == 0 ? faceCount / faceSize : faceCount
					/ faceSize + 1;
		} else {
			faceSize = otherColumns * otherRows - 1;
			page = faceCount % faceSize == 0 ? faceCount / faceSize : faceCount
					/ faceSize + 1;
		}
		return page;
	}

	/**
	 * 根据点击的表情模型，获取SpannableStringBuilder对象，之后可将SpannableStringBuilder添加到EditText的Text中
	 */
	public final SpannableStringBuilder buildFaceSpan(TaggedMessage face) {
		// The span covers the face's own text, so the edit box holds the text token while drawing
		// the image; contentEdit.getText().toString() later yields the tokens that become message.
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		try {
			String text = face.getText();
			spannable.append(text);
			Drawable drawable = getResources().getDrawable(face.getDrawableId());
			int oldWidth = drawable.getIntrinsicWidth();
			int oldHeight = drawable.getIntrinsicHeight();
			// Scales the drawable to 24 dp tall, keeping its aspect ratio. On a 3× screen 24 dp is
			// 72 px, so a 48×36 drawable gets scale 2.0 and bounds 96×72.
			float defaultHeight = DisplayUtils.dpToPx(this, 24.0F);
			float scaleHeight = 0;
			int scaleWidth = 0;
			if (oldHeight != defaultHeight) {
				float scale = defaultHeight / ((float) oldHeight);
				scaleWidth = (int) (oldWidth * scale);
				scaleHeight = defaultHeight;
			} else {
				scaleWidth = oldWidth;
				scaleHeight = oldHeight;
			}
			drawable.setBounds(0, 0, scaleWidth, (int) scaleHeight);
			ImageSpan imageSpan = new ImageSpan(drawable);
			spannable.setSpan(imageSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannable;
	}

	/**
	 * Handles the face grid's delete cell. With no selection it removes a whole face token that
	 * ends right before the cursor, otherwise one character; with a selection it removes the
	 * selected range. Note that start holds the selection end and end the selection start, so with
	 * a forward selection delete(end, start) spans the selection.
	 */
	public final void deleteBeforeCursor() {
		if (contentEdit.getText().length() == 0)
			return;
		int start = Selection.getSelectionEnd(contentEdit.getText());
		int end = Selection.getSelectionStart(contentEdit.getText());
		if (start > 0) {
			if (start == end) {
				String[] result = findFaceTokenBefore(start);
				// If a four-character face text ends the text before the cursor, all four
				// characters are deleted together, so no broken fragment of the token remains.
				if (AppUtils.isNotBlank(result[0]) && result[0].equals("1")) {
					String str = result[1];
					contentEdit.getText().delete(start - str.length(), start);
				} else {
					contentEdit.getText().delete(start - 1, start);
				}
			} else {
				contentEdit.getText().delete(end, start);
			}
		}
	}

	/**
	 * Replaces any selection with the given text at the cursor; a span passed in keeps its image.
	 */
	public final void insertText(CharSequence text) {
		int start = Selection.getSelectionStart(contentEdit.getText());
		int end = Selection.getSelectionEnd(contentEdit.getText());
		if (start != end) {
			contentEdit.getText().replace(start, end, "");
		}
		// Read again after the replace, because removing the selection moved the cursor to the
		// selection start.
		int cursor = Selection.getSelectionEnd(contentEdit.getText());
		contentEdit.getText().insert(cursor, text);
	}

	/**
	 * 在删除键时，检测删除字符串是否是表情
	 *
	 * @param selectionEnd
	 *            当前光标位置
	 * @return 如果光标前是表情，则 result[0] = "1"，result[1] 为该表情文字
	 */
	public final String[] findFaceTokenBefore(int selectionEnd) {
		// Checks every face of every set against the end of the text before selectionEnd; the
		// first match in set order wins. With no match both elements stay null, which the caller
		// checks with isNotBlank.
		String[] result = new String[2];
		String str = contentEdit.getText().toString().substring(0, selectionEnd);
		for (int i = 0; i < FaceTable.allFaceSets.length; i++) {
			for (int j = 0; j < FaceTable.allFaceSets[i].length; j++) {
				String faceText = FaceTable.allFaceSets[i][j].getText();
				int len = faceText.length();
				int subStart = str.length() - len;
				if (subStart < 0)
					continue;
				String subStr = str.substring(subStart, str.length());
				if (subStr.equals(faceText)) {
					result[0] = "1";
					result[1] = faceText;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Builds grid page `page` of one set: the page's slice of faces plus the delete face at the
	 * end. For QQ (26 per page) with 60 faces, page 2 gets temp = min(78, 60) = 60, an array of 60
	 * − 52 + 1 = 9 entries, faces 52 to 59 and then delete. The two branches differ only in layout
	 * and faces per page.
	 */
	public final View createFacePage(int type, TaggedMessage[] faceSet, int page) {
		View view;
		if (type == 0)
			view = View.inflate(this, R.layout.forum_detail_comment_face_child_item_qq,
					null);
		else
			view = View.inflate(this, R.layout.forum_detail_comment_face_child_item_other,
					null);
		final GridView gridView = (GridView) view.findViewById(R.id.gridview);
		TaggedMessage[] faceArray;
		int faceSize;
		if (type == 0) {
			faceSize = qqColumns * qqRows - 1;
			int temp;
			if (faceSize * (page + 1) > faceSet.length) {
				temp = faceSet.length;
			} else {
				temp = faceSize * (page + 1);
			}
			faceArray = new TaggedMessage[temp - faceSize * page + 1];
			for (int i = faceSize * page, k = 0; i < temp; i++, k++) {
				faceArray[k] = faceSet[i];
			}
			faceArray[faceArray.length - 1] = FaceTable.deleteFace;
		} else {
			faceSize = otherColumns * otherRows - 1;
			int temp;
			if (faceSize * (page + 1) > faceSet.length) {
				temp = faceSet.length;
			} else {
				temp = faceSize * (page + 1);
			}
			faceArray = new TaggedMessage[temp - faceSize * page + 1];
			for (int i = faceSize * page, k = 0; i < temp; i++, k++) {
				faceArray[k] = faceSet[i];
			}
			faceArray[faceArray.length - 1] = FaceTable.deleteFace;

		}
		// Stores the slice so the click listener can map a grid position back to its face.
		facePages[type][page] = faceArray;
		FaceGridAdapter allFaceAdapter = new FaceGridAdapter(type, faceArray, this);
		gridView.setAdapter(allFaceAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int pos, long id) {
				try {
					// Looks up the face through the current type and page indexes, not through the
					// grid that was clicked, so those indexes must match the visible page.
					TaggedMessage face = facePages[currentTypeIndex][currentPageInType][pos];
					// The delete cell is recognized by text equality with FaceTable.deleteFace.
					if (!face.getText().equals(FaceTable.deleteFace.getText())) {
						insertText(buildFaceSpan(face));
					} else {
						// 如果点击了删除图标
						deleteBeforeCursor();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridView;
	}

	/**
	 * Each dot is a fresh inflation of the same layout; selected state is set later by the pager
	 * listener or selectFaceType.
	 */
	public final View createDotView(int index) {
		return View.inflate(this, R.layout.forum_dot_image, null);
	}

	/**
	 * Gives the face panel the keyboard's height so the panel takes the keyboard's place. The
	 * height comes from a live measurement first, then the stored preference, then 250 dp. The
	 * stored string is written only by getKeyboardHeight as a decimal integer, so parseInt reads
	 * it back.
	 */
	public final void openFacePanel(View container) {
		int softInputHeight = getKeyboardHeight();
		if (softInputHeight == 0) {
			String softInputHeightStr = storage.get(softInputHeightKey);
			if (AppUtils.isBlank(softInputHeightStr))
				softInputHeight = DisplayUtils.dpToPx(this, 250.0F);//default value
			else
				softInputHeight = Integer.parseInt(softInputHeightStr);
		}
		// Measured above before hiding, because once the keyboard is gone the measured difference
		// drops to zero.
		hideKeyboard();
		// ADJUST_PAN keeps the window from resizing while the keyboard hides and the panel
		// appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.height = softInputHeight;

		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_on);

		container.setVisibility(View.VISIBLE);
	}

	public final void closeFacePanel(View container, boolean showKeyboard) {
		// Restores ADJUST_RESIZE so the keyboard again shrinks the layout, which the global layout
		// listener in initViews uses to detect the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		if (container.isShown())
			container.setVisibility(View.GONE);
		if (showKeyboard) {
			showKeyboard();
		}
	}

	public final void showKeyboard() {
		// Posted to the edit box's queue so it runs after pending focus and layout changes have
		// been applied.
		contentEdit.post(new Runnable() {
			@Override
			public void run() {
				inputManager.showSoftInput(contentEdit, 0);
			}
		});
	}

	/**
	 * Keyboard height is the root view's height minus the bottom of the visible frame. A root 2340
	 * px tall with the visible frame ending at 1500 gives 840, which is also stored for
	 * openFacePanel.
	 */
	public final int getKeyboardHeight() {
		Rect r = new Rect();
		/**
		 * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
		 * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
		 */
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		//获取屏幕的高度
		int screenHeight = getWindow().getDecorView().getRootView().getHeight();
		//计算出键盘的高度
		int heightDifference = screenHeight - r.bottom;
		if (heightDifference < 0)
			Log.w("EmotionKeyboard", "Warning: value of softInputHeight is below zero!");
		if (heightDifference > 0) {
			String len = heightDifference + "";
			storage.put(softInputHeightKey, len);
		}
		return heightDifference;
	}

	public final void hideKeyboard() {
		inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	/**
	 * getDrawingRect supplies the view's width and height, and the on-screen location shifts the
	 * rectangle. For an unscrolled view at (40, 300) sized 1000×200, the rectangle is 40, 300,
	 * 1040, 500.
	 */
	public final boolean isTouchInView(View view, int x, int y) {
		if (touchRect == null) {
			touchRect = new Rect();
		}
		view.getDrawingRect(touchRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect rect = touchRect;
		rect.left = location[0];
		rect.top = location[1];
		rect.right += location[0];
		rect.bottom += location[1];
		return rect.contains(x, y);
	}

	/**
	 * Runs at activity level before any child sees the touch, and always passes the event on
	 * afterward.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 点击输入框和表情栏以外的区域时收起表情栏和键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN && faceToolbar.isShown()
				&& !isTouchInView(contentEdit, (int) event.getX(), (int) event.getY())
				&& !isTouchInView(faceToolbar, (int) event.getX(), (int) event.getY())) {
			faceToolbar.setVisibility(View.GONE);
			hideKeyboard();
		}
		return super.dispatchTouchEvent(event);
	}

	public final void exitPage() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated from saved state, nothing after super runs.
		if (savedInstanceState != null) {
			return;
		}
		MyApplication.getInstance().finishActivitiesOfClass(PostDongtaiAct.class);
		String sdStatus = Environment.getExternalStorageState();
		// With external storage mounted, deletes every file in POST_IMAGE_DIR and the MediaStore
		// image rows whose path starts with that directory (LIKE path + "%"). Errors from the
		// MediaStore delete are ignored.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {//判断SD卡状态
			String path = AppConstants.POST_IMAGE_DIR;
			File fileDirectory = new File(path);
			if (fileDirectory.exists()) {
				File[] files = fileDirectory.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				try {
					String where = MediaStore.Images.Media.DATA + " LIKE ?";
					this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where,
							new String[]{path + "%"});
				} catch (Exception e) {}
			}
		}
		MyApplication.getInstance().addActivity(this);
		// Without a login the screen shows a tip and closes before any layout is set.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		setContentView(R.layout.act_dongtai_post);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper immersionHelper = new ActivityHelper();
		immersionHelper.bind(this);
		initImmersionBar(immersionHelper);
		if (savedInstanceState != null) {
			ActivityRestoreHelper.restore(this);
			return;
		}
		instance = this;
		storage = new PrefsStore(this);
		isPublishing = false;
		stateFlag = false;
		// These picker settings are static, so they take effect for the next picker opened from
		// anywhere; here both limits are 9.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 9;
		// readIntent must come first because initViews puts message into the edit box, and
		// initPictureList needs pictureList, picGridView and imagePicker.
		readIntent();
		initViews();
		initPictureList();//初始化图片选择列表
	}

	//从上一个界面获取到的数据
	public void readIntent() {
		// For an edit (isRemoteData) the subject, text, board, type, ids and existing pictures
		// come from extras; otherwise an empty list is created. The uploader is created in both
		// cases, before initPictureList hands it to the adapter.
		Intent intent = getIntent();
		isRemoteData = intent.getBooleanExtra("isRemoteData", false);
		if (isRemoteData) {
			tid = intent.getStringExtra("tid");
			pid = intent.getStringExtra("pid");
			SettingsBean settingsBean = (SettingsBean) intent.getSerializableExtra("publishBean");
			subject = settingsBean.getSubject();
			message = settingsBean.getMessage();
			fid = settingsBean.getFid();
			typeid = settingsBean.getTypeId();
			pictureList = (ArrayList<SerialRecord>) intent.getSerializableExtra("picList");
			if (!AppUtils.isListNotEmpty(pictureList) || pictureList.size() < 1) {
				picCacheFlag = "0";
			} else {
				picCacheFlag = "1";
			}
		} else {
			pictureList = new ArrayList<SerialRecord>();
		}
		uploader = new PicUploader(this);//图片上传类
	}

	//初始化
	public final void initViews() {
		// Finds the views and wires their listeners. initFaceTypes and initFacePager run after
		// their containers are found.
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		//键盘弹出监听
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A gap above 200 px between the root and the visible frame counts as an open
				// keyboard, which shows the toolbar if the edit box has focus. Otherwise the
				// toolbar is hidden, unless the face panel is open and still needs it.
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDiff = screenHeight - r.bottom;
				if (heightDiff > 200) {
					if (contentEdit.isFocused()) {
						faceToolbar.setVisibility(View.VISIBLE);
					}
				} else {
					if (faceToolbar.isShown() && !faceContainer.isShown()) {
						faceToolbar.setVisibility(View.GONE);
					}
				}
			}
		});
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		TextView localTextView = (TextView) findViewById(R.id.tv_right);
		localTextView.setText("发布");
		titleText = (TextView) findViewById(R.id.tv_title);
		if (isRemoteData) {
			titleText.setText("修改动态");
		} else {
			titleText.setText("发表动态");
		}
		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.setText(message);
		contentEdit.setOnTouchListener(new OnTouchListener() {
			// Line count taken at ACTION_DOWN and used during ACTION_MOVE.
			public int lineNum;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					lineNum = ((EditText) v).getLineCount();
					break;
				case MotionEvent.ACTION_MOVE:
					// With more than five lines, asks the view two levels up not to intercept, so
					// the drag scrolls the text.
					if (lineNum > 5) { // 内容较多时由输入框自己处理滑动
						v.getParent().getParent()
								.requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Equal down and up coordinates count as a tap: the box takes focus and the
					// face panel gives way to the keyboard. A drag returns true, consuming the up
					// event so the edit box does not handle it.
					if (touchDownX == event.getX() && touchDownY == event.getY()) {
						contentEdit.setFocusable(true);
						contentEdit.requestFocus();
						faceToolbar.setVisibility(View.VISIBLE);
						closeFacePanel(faceContainer, true);
					} else {
						return true;
					}
					break;
				}
				return false;
			}

		});
		//选择面情
		faceButton = (LinearLayout) findViewById(R.id.ll_face);
		faceButton.setOnClickListener(this);
		//相机图标，选择图片
		photoButton = (LinearLayout) findViewById(R.id.ll_photo);
		photoButton.setOnClickListener(this);
		imagePicker = new PicturePicker(this, "dongtai");
		gridLayout = (LinearLayout) findViewById(R.id.ll_gridview);
		picGridView = (MyGridView) findViewById(R.id.push_pic_gridview);
		// A transparent selector removes the pressed highlight from grid cells.
		picGridView.setSelector(new ColorDrawable(0));
		//面情选择容器
		faceToolbar = (LinearLayout) findViewById(R.id.include_face);
		// Hidden until the layout listener sees the keyboard open.
		faceToolbar.setVisibility(View.GONE);
		// The toolbar's own ll_face view shares the ll_face branch of onClick, which toggles the
		// face panel.
		includedFaceButton = (LinearLayout) faceToolbar.findViewById(R.id.ll_face);
		includedFaceButton.setOnClickListener(this);

		faceIcon = (ImageView) findViewById(R.id.img_face);
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		faceParentLayout = (LinearLayout) findViewById(R.id.ll_face_parent);
		faceParentLayout.setOnClickListener(this);
		faceContainer = (RelativeLayout) findViewById(R.id.rl_face_container);
		faceContainer.setVisibility(View.GONE);
		facePager = (ViewPager) findViewById(R.id.viewpager_face);
		dotsContainer = (LinearLayout) findViewById(R.id.face_dots_container);
		faceTypeScroll = (HorizontalScrollView) findViewById(R.id.hsv_face_type);
		faceTypeLayout = (LinearLayout) findViewById(R.id.ll_face_type);
		initFaceTypes();
		initFacePager();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		completeButton = (TextView) findViewById(R.id.tv_complete);
		completeButton.setOnClickListener(this);
	}

	//加载已选择的图片
	public void initPictureList() {
		//注册广播  用于监听图片是否删除
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy.
		intentFilter.addAction("ImgDeleted");
		registerReceiver(imgDeletedReceiver, intentFilter);
		picAdapter = new PushImageAdapter(this, picGridView, pictureList, imagePicker, uploader, "0", "forum_pic");
		picGridView.setAdapter(picAdapter);
		//列表末尾留一个空位
		if (pictureList.size() == 0) {
			// Both branches append the null placeholder at the end of the list, after any pictures
			// from an edit.
			pictureList.add(0, null);
		} else {
			pictureList.add(pictureList.size(), null);
		}
		updateGridVisibility(pictureList.size());
		// Hides the grid whenever no record is in state "2", even if the list holds pictures.
		if (uploadedCount == 0) {
			gridLayout.setVisibility(View.GONE);
		} else {
			gridLayout.setVisibility(View.VISIBLE);
		}
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts the records in state "2" into uploadedCount. The grid shows only when the list holds
	 * more than the placeholder; a list of size 1 hides it.
	 */
	public void updateGridVisibility(int canGone) {
		uploadedCount = 0;
		for (int i = 0; i < pictureList.size(); i++) {
			SerialRecord pic = pictureList.get(i);
			if ((pic != null && pic.getUploadState().equals("2"))) {
				uploadedCount++;
			}
		}
		if (pictureList.size() > 1) {
			gridLayout.setVisibility(View.VISIBLE);
		} else {
			gridLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 描述：点击退出发表动态
	 */
	public final void confirmDiscard() {
		// The left button only dismisses; the right one dismisses and leaves the screen.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您填写了一些数据，还未保存\n是否取消发布？");
		dialog.setLeftButton("取消").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setRightButton("确定").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exitPage();
			}

		});
	}

	/**
	 * 发表动态帖子
	 */
	public final void submitPost() {

		// Builds the request fields from the current post state. message must already hold the
		// trimmed text, which onClick sets before calling this.
		HashMap<String, String> params = new HashMap<String, String>();
		if (!storage.get("userSessionID").equals("")) {
			params.put("sessionid", storage.get("userSessionID"));
		}
		String imgs = "";
		if (isRemoteData) {
			// Both loops stop before the last index, skipping the placeholder. An edit uses remote
			// names and a new post uses uploaded names. The names are joined as returned, and the
			// last character of the result is then cut off.
			for (int i = 0; i < pictureList.size() - 1; i++) {
				imgs += pictureList.get(i).getRemoteName();
			}
		} else {
			for (int i = 0; i < pictureList.size() - 1; i++) {
				imgs += pictureList.get(i).getUploadedName();
			}
		}

		if (!imgs.equals("")) {
			imgs = imgs.substring(0, imgs.length() - 1);
		}
		params.put("sessionid", storage.get("userSessionID"));
		params.put("fid", fid);
		params.put("typeid", typeid);
		params.put("subject", subject);
		params.put("message", message);
		params.put("username", storage.get("user_name"));
		params.put("pics", imgs);
		// Only a new post adds the controlAction field.
		if (!isRemoteData)
			params.put("controlAction", "forum/postdongtai");
		showLoading2("发布中...");
		setLoadingCancelable(false);
		setLoadingKeyListener();
		// Set before the request so onClick and shouldConfirmExit refuse input; every failure
		// callback clears it.
		isPublishing = true;
		HttpHelper.post(this, params,
				15000, new PublishCallback());
	}

	//发送动态
	public class PublishCallback implements ResultCallback {

		/**
		 * Receives the publish result. Each failure path clears isPublishing and the loading
		 * dialog, and success closes the screen. This handler covers the 15000 ms timeout.
		 */
		@Override
		public void handleTimeOut() {
			isPublishing = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			isPublishing = false;
			dismissLoading();
			showToast("unknowResult" + "--" + errorStr);
		}

		@Override
		public void handleOkResult(JSONObject resultObj) {
			// isPublishing stays set on success because the screen finishes right away.
			dismissLoading();
			showToast("发布成功");
			finish();
		}

		@Override
		public void handleErrorStr(String errorStr) {
			isPublishing = false;
			dismissLoading();
			// forceRelogin wipes the stored login values and opens the login screen, leaving this
			// screen open underneath.
			if (errorStr.equals("forceRelogin")) {
				storage.put("loginautokey", "");
				storage.put("uid", "");
				storage.put("user_name", "");
				storage.put("userSessionID", "");
				startActivity(new Intent(PostDongtaiAct.this, LoginAct.class));
			} else if (errorStr.equals("forceloginauto")) {
				storage.put("userSessionID", "");
				isPublishing = true;
				AppUtils.autoLogin(PostDongtaiAct.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						isPublishing = false;
						switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								//重新发送请求
								submitPost();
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

	}

	/**
	 * 读取拍照返回图片,并进行上传
	 */
	public void onPhotoTaken(String imgPath) {
		// Inserts the photo before the placeholder in state "1" and starts its upload at once; an
		// empty path only shows a toast.
		directPhotoCount = 1;
		if (AppUtils.isNotBlank(imgPath)) {
			directUpload = true;
			originalPath = imgPath;
			cameraPath = imgPath;
			gridLayout.setVisibility(View.VISIBLE);
			SerialRecord sr = new SerialRecord();
			sr.setOriginalPath(imgPath);	//原始路径（原图）
			sr.setCompletePath(imgPath);	//完整路径
			sr.setDisplayPath(imgPath);	//显示图片
			sr.setUploadState("1");	//上传中
			pictureList.add(pictureList.size() - 1, sr);
			uploadPicture(sr, sr.getSourcePath(), true);
			picAdapter.notifyDataSetChanged();
		} else
			showToast("拍照失败");
	}

	//压缩图片后上传
	public void uploadPicture(SerialRecord sr, String pathOriginal, boolean fromCamera) {
		// Compresses the source into a full-size file, then into a small display copy, and hands
		// the record to the uploader. The uploader gets both paths joined as "original&complete".
		// A file path X_3.jpg in the save directory becomes _X_3.jpg for the complete copy and
		// _smallX_3.jpg… the display path is built from the complete one, so it ends
		// _small_X_3.jpg.
		picCounter++;
		if (pathOriginal == null) {
			// A missing source path goes straight to onError with an empty path string, so nothing
			// is compressed.
			new UploadCallback().onError("获取图片失败", sr, fromCamera, "");
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = format.format(new Date(System.currentTimeMillis()));
		String tempPath = PicturePicker.getSaveDir() + fileName + "_" + picCounter + ".jpg";
		String pathComplete = replaceLastSegment(tempPath, "/_");	//完整路径
		boolean result = PicturePicker.compressAndSave(pathOriginal, pathComplete, 3000.0F, false);
		if (result) {
			if (new File(pathComplete).exists()) {
				String pathDisplay = replaceLastSegment(pathComplete, "/_small");//显示路径
				result = PicturePicker.compressAndSave(pathComplete, pathDisplay, 100.0F, false);
				if (result) {
					sr.setDisplayPath(pathDisplay);
				}
				sr.setCompletePath(pathComplete);
				currentPicture = sr;
				originalPath = pathOriginal;
				completePath = pathComplete;
				if (!fromCamera) {
					// A gallery pick is removed from the shared picker selection once it has been
					// compressed.
					if (PicSelection.selectedPaths.size() > 0) {
						//先从图片集合中移除
						PicSelection.selectedPaths.remove(pathOriginal);
					}
				}
				uploader.uploadFile("0", sr, new UploadCallback(), fromCamera, pathOriginal + "&" + pathComplete, "forum");
				return;
			}
		}
		// Any compression failure, or a missing output file, ends in onError with only the
		// original path.
		new UploadCallback().onError(null, sr, fromCamera, pathOriginal);
	}

	/**
	 * Upload results drive the chain: after each success or error, the first record still in state
	 * "0" is marked "1" and uploaded, so at most one upload from this chain runs at a time.
	 */
	public class UploadCallback implements PicUploader.PicUploadListener {

		@Override
		public void onSuccess2(
				SerialRecord sr, boolean fromCamera, String imgPath) {
			// Callbacks that arrive after onDestroy are dropped.
			if (isDestroyed)
				return;
			String[] paths = imgPath.split("&");
			String imgPathOriginal = paths[0];
			String imgPathComplete = null;
			if (paths.length == 2)
				imgPathComplete = paths[1];
			for (int n = 0; n < pictureList.size(); n++) {
				SerialRecord readPat = pictureList.get(n);
				// Matches by identity, so only the exact record that was uploaded changes state.
				if (readPat != null && readPat == sr) {
					sr.setUploadState("2");
					//继续上传下一张等待中的图片
					for (int j = 0; j < pictureList.size(); j++) {
						SerialRecord pat = pictureList.get(j);
						if (pat != null) {
							if (pat.getUploadState().equals("0")) {
								pat.setUploadState("1");
								uploadPicture(pat, pat.getSourcePath(), fromCamera);
								break;
							}
						}
					}
					// Recounts finished uploads before the adapter redraws.
					updateGridVisibility(1);
					picAdapter.notifyDataSetChanged();
					break;
				}

			}
		}

		@Override
		public void onError(String errorStr, SerialRecord sr, boolean fromCamera, String imgPath) {
			if (isDestroyed)
				return;
			// Removes the failed record from the list, shows the given error or a default message,
			// and then continues with the next waiting record.
			String[] paths = imgPath.split("&");
			String imgPathOriginal = paths[0];
			String imgPathComplete = null;
			if (paths.length == 2)
				imgPathComplete = paths[1];
			//删除图片
			for (int n = 0; n < pictureList.size(); n++) {
				SerialRecord readPat = pictureList.get(n);
				if (readPat != null && readPat == sr) {
					String hintStr = "";
					if (errorStr == null) {
						hintStr = "图片上传失败，请稍后再试";
					} else {
						hintStr = errorStr;
					}
					showToast(hintStr);
					pictureList.remove(sr);
					for (int j = 0; j < pictureList.size(); j++) {
						SerialRecord pat = pictureList.get(j);
						if (pat != null) {
							if (pat.getUploadState().equals("0")) {
								pat.setUploadState("1");
								uploadPicture(pat, pat.getSourcePath(), fromCamera);
								break;
							}
						}
					}
					picAdapter.notifyDataSetChanged();
					break;
				}

			}
		}
	}

	/**
	 * True only for an exact match among non-blank entries of selectedPaths.
	 */
	public boolean containsPath(String path) {
		for (int k = 0, len = selectedPaths.size(); k < len; k++) {
			String p = selectedPaths.get(k);
			if (AppUtils.isNotBlank(p) && p.equals(path)) {
				return true;
			}
		}
		return false;
	}

	//面情执行
	public final void clearFaceState() {
	}

	public final void resetFaceView() {
	}

	/**
	 * isDestroyed stops delayed runnables and upload callbacks from touching views. The receiver
	 * is unregistered unless savedState is set. An IllegalArgumentException is caught because
	 * onCreate can return before initPictureList registers the receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		if (savedState != null) {
			return;
		}
		BroadcastReceiver receiver = imgDeletedReceiver;
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// The receiver was never registered.
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reports the resume to the analytics agent and hides the keyboard each time the screen
	 * returns, unless savedState is set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (savedState != null) {
			return;
		}
		hideKeyboard();
	}

	/**
	 * Back never reaches the superclass. The screen leaves only through exitPage when
	 * shouldConfirmExit returns true; otherwise the dialog or the "please wait" toast appears.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shouldConfirmExit())
				exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the camera screen with type "dongtai"; it is started without expecting a result back.
	 */
	public void openCamera() {
		Intent intent = new Intent(PostDongtaiAct.this, MyCamera.class);
		intent.putExtra("type", "dongtai");
		startActivity(intent);
	}

	/**
	 * 描述：延迟读取图片选择器中选中的图片，加入列表并开始上传
	 */
	public void restorePendingPics() {
		// Runs 200 ms later. It turns every path in PicSelection.selectedPaths into a record
		// before the placeholder and starts uploading the first record in state "0"; the upload
		// callbacks continue with the rest. The shared selection is cleared afterward in every
		// case.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isDestroyed)
					return;
				gridLayout.setVisibility(View.VISIBLE);
				directPhotoCount = PicSelection.selectedPaths.size();
				directUpload = false;	//是否直接拍照上传
				if (PicSelection.selectedPaths.size() > 0) {
					for (int i = 0; i < PicSelection.selectedPaths.size(); i++) {
						String pathCompress = PicSelection.selectedPaths.get(i);
						SerialRecord sr = new SerialRecord();
						sr.setDisplayPath(pathCompress);	//显示图片
						sr.setOriginalPath(pathCompress);	//原始路径（原图）
						sr.setCompletePath(pathCompress);	//完整路径
						pictureList.add(pictureList.size() - 1, sr);
					}
					SerialRecord sr = null;
					for (int n = 0; n < pictureList.size(); n++) {
						if (pictureList.get(n) != null && pictureList.get(n).getUploadState().equals("0")) {
							sr = pictureList.get(n);
							sr.setUploadState("1");
							break;
						}
					}
					if (sr != null) {
						picAdapter.notifyDataSetChanged();
						uploadPicture(sr, sr.getSourcePath(), false);
					}
				}
				PicSelection.selectedPaths.clear();
				PicSelection.selectedItems.clear();
				PicSelection.selectedCount = 0;
			}
		};
		handler.postDelayed(runnable, 200);
	}

	/**
	 * Empties the shared picker selection and clears the static uploading flag, which affects
	 * every screen that reads them.
	 */
	public void resetState() {
		PicSelection.selectedPaths.clear();
		PicSelection.selectedItems.clear();
		PicSelection.selectedCount = 0;
		hasPendingPics = false;
		PicUploader.uploading = false;
	}

	/**
	 * Removes this screen from the application's list before finishing, then plays the slide-out
	 * animation.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PostDongtaiAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	//按钮点击执行动作
	@Override
	public void onClick(View v) {

		// While publishing, every button on this screen, including back, only shows a toast.
		if (isPublishing) {
			showToast("请稍后...");
			return;
		}
		switch (v.getId()) {
			case R.id.btn_left://退出
				if (shouldConfirmExit()) {
					exitPage();
				}
				break;
			case R.id.btn_right:
				if (!isLoggedIn()) {	//未登陆状态，提示先登陆
					showNoNetworkTip();
					return;
				}
				// Publishing needs the uploader idle and every non-null record in state "2"; a
				// waiting or uploading record blocks it.
				if (PicUploader.uploading) {
					showToast("图片正在上传...");
					return;
				}
				boolean isClick = false;
				for (int n = 0; n < pictureList.size(); n++) {
					if (pictureList.get(n) != null && !pictureList.get(n).getUploadState().equals("2")) {
						isClick = true;
						break;
					}
				}
				if (isClick) {
					ToastUtil.show(this, "图片正在上传...");
					return;
				}
				// The trimmed text is stored in message, which submitPost sends.
				message = contentEdit.getText().toString().trim();
				//内容为空
				if (AppUtils.isBlank(message)) {
					showToast("请填写你这一刻的想法");
					contentEdit.requestFocus();
					return;
				}
				submitPost();
				break;
			case R.id.ll_face:
				if (faceContainer != null && faceContainer.isShown()) {
					clearFaceState();
					closeFacePanel(faceContainer, true);
					resetFaceView();
				} else {
					clearFaceState();
					openFacePanel(faceContainer);
					resetFaceView();
				}
				break;
			case R.id.ll_photo:
				if (!isLoggedIn()) {
					showNoNetworkTip();
					return;
				}
				if (PicUploader.uploading) {
					showToast("图片正在上传...");
					break;
				}
				uploader.fromCamera = false;
				// The size counts the placeholder, so 31 entries (30 pictures) already block
				// further picking.
				if (pictureList.size() > 30) {
					ToastUtil.show(this, "最多只能上传30张图片");
					break;
				}
				boolean uploading = false;
				for (int n = 0; n < pictureList.size(); n++) {
					if (pictureList.get(n) != null && !pictureList.get(n).getUploadState().equals("2")) {
						uploading = true;
						break;
					}
				}
				if (uploading) {
					ToastUtil.show(this, "图片正在上传...");
					break;
				}
				imagePicker.showPicker();
				break;
			// The toolbar's done button hides both the toolbar and the keyboard.
			case R.id.tv_complete:
				faceToolbar.setVisibility(View.GONE);
				hideKeyboard();
				break;
			default:
				break;
		}
	}

	//没有输入内容时返回true，可直接退出；否则弹出取消框并返回false
	public final boolean shouldConfirmExit() {
		// Returns true only when the trimmed text is blank and no upload has finished, so the
		// caller can leave directly. Otherwise it shows the discard dialog and returns false. It
		// also overwrites message.
		if (isPublishing) {
			showToast("请稍后...");
			return false;
		}

		message = contentEdit.getText().toString().trim();
		// Blank text and uploadedCount 0 give true; the text "hi", or one finished picture, gives
		// false and opens the dialog.
		boolean noUserInput = !AppUtils.isNotBlank(message) && uploadedCount <= 0 ? true : false;
		if (!noUserInput)
			confirmDiscard();
		return noUserInput;
	}

	/**
	 * Replaces the last "/" with seg: "dir/a.jpg" with "/_small" becomes "dir/_smalla.jpg". The
	 * path must contain a "/", since lastIndexOf returning −1 makes StringBuffer.replace throw.
	 */
	public String replaceLastSegment(String imgPath, String seg) {
		StringBuffer input = new StringBuffer();
		int lastIndex = imgPath.lastIndexOf("/");
		input.append(imgPath);
		input.replace(lastIndex, lastIndex + 1, seg);
		return input.toString();
	}
}
