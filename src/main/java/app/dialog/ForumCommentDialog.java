/*
 * A bottom-anchored comment dialog for a forum thread, where the user types text, inserts face
 * images from a paged picker, attaches photos that are compressed and uploaded one at a time, then
 * posts the reply over HTTP. The constructor shows the dialog, builds the face tabs and one flat
 * face ViewPager that holds every type's pages, and puts a placeholder at index 0 of commentItems
 * that the upload and send loops skip by starting at 1. Photo records move through the state
 * strings "0", "1" and "2". UploadListener moves the queue on after each result, and
 * refreshPhotoPager rebuilds the photo pages after every change. Sending runs from onClick through
 * checkLoginAndSubmit and submitReply, and ReplyCallback updates the host page, shows a tip and
 * resets the dialog, while static fields of PicSelection, PicUploader and ImageGridActivity carry
 * shared state and the destroyed flag stops late callbacks.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import app.adapter.CommentPhotoAdapter;
import app.adapter.FaceGridAdapter;
import app.config2.FaceTable;
import app.model.SerialRecord;
import app.model.TaggedMessage;
import callback.ResultCallback;
import picker.PicSelection;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PicUploader;
import app.util.PicturePicker;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.adapter.ForumViewPagerAdapter;
import com.solreTor.BitmapCache;
import com.solreTor.ImageGridActivity;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.LoginAct;
import com.selmevia.www.MyCamera;
import com.selmevia.www.R;
import com.view.LoadingImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumCommentDialog implements OnClickListener{
	/**
	 * Static reference to the most recently constructed dialog; each construction overwrites it.
	 */
	public static ForumCommentDialog instance;

	public BaseActivity activity;

	public AlertDialog dialog;
	/**
	 * Tab labels, one per face type; their index order must match the type numbers used by
	 * selectFaceType, initFacePager and FaceTable.allFaceSets.
	 */
	public String[] faceTypeNames = { "QQ", "阿哩", "洋葱头", "秋裤猫", "蘑菇头", "嗷大喵", "小猪佩奇" };
	public LoadingImageView loadingImage;
	public TextView loadingText;
	public EditText inputEdit;
	public LinearLayout faceButton;
	public ImageView faceIcon;
	public LinearLayout photoButton;
	public ImageView photoIcon;
	public TextView sendButton;

	public LinearLayout faceTypeLayout;
	public HorizontalScrollView faceTypeScroll;
	public LinearLayout faceDots;
	public TextView completeButton;
	public TextView tabQq;
	public TextView tabAli;
	public TextView tabYangcongtou;
	public TextView tabQkm;
	public TextView tabMogutou;
	public TextView tabAodamiao;
	public TextView tabPeiqi;
	public RelativeLayout faceContainer;
	public ViewPager facePager;
	public ForumViewPagerAdapter facePagerAdapter;
	public ViewPager photoPager;
	public ForumViewPagerAdapter photoPagerAdapter;
	public LinearLayout photoDots;
	/**
	 * Key string of the highlighted face type; the tab click handler and the pager listener
	 * compare against it, so the keys must match those assigned in selectFaceType.
	 */
	public String selectedFaceType = "QQ";
	/**
	 * Grid size for type 0: 9 × 3 = 27 cells per page, with one cell kept for the delete face, so
	 * 26 faces per page; other types use 5 × 2 = 10 cells, so 9 faces per page.
	 */
	public int qqFaceCount = 9;
	public int qqFaceRows = 3;
	public int otherFaceCount = 5;
	public int otherFaceRows = 2;
	/**
	 * Per-type page counts, and the flat pager index where each type's pages begin. Both are sized
	 * 7 to match the seven tabs, so allFaceSets may hold at most seven sets.
	 */
	public int[] pageCountPerType = new int[7];
	public int[] pageStartPerType = new int[7];
	/**
	 * Type shown now, and the page within that type; the face grid click handler reads both to
	 * find the tapped face, so they must follow the pager.
	 */
	public int currentFaceType = 0;
	public int currentFacePage = 0;
	/**
	 * faceGrids[type][page] holds that page's faces with the delete face last; createFacePage
	 * fills it.
	 */
	public TaggedMessage[][][] faceGrids = new TaggedMessage[7][][];
	/**
	 * Visible width of the tab strip (5/6 of the screen) and the width of one tab (that width /
	 * 4.5). Both are set in initFaceTypes and used to scroll the tabs.
	 */
	public int faceTypeWidth = 0;
	public float faceTabStep = 0;

	/**
	 * Message 0 opens the soft keyboard and focuses the input, but only while the dialog is
	 * showing. It is posted with a 100 ms delay after each show so the window is attached first.
	 */
	public Handler focusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (null != dialog && dialog.isShowing()) {
					InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					inputEdit.requestFocus();
				}
			}
		};
	};
	/**
	 * Photo grid of 5 × 2 = 10 items per page, placeholder included.
	 */
	public int photoColumns = 5;
	public int photoRows = 2;

	public DimDialog loadingDialog;
	public PostSuccessDialog tipDialog;
	public int tipIcon;
	public ReplySuccessDialog replyCallback;

	public PicturePicker imageLoader;
	public BitmapCache bitmapCache = new BitmapCache();
	public PicUploader photoUploader;

	public int pendingCount;
	public int photoMode = 0;

	/**
	 * Photo records for the comment, with an add placeholder (weight 0) at index 0. Other records
	 * keep their source path as nickname and a state string: "0" waits in the queue, "1" is
	 * uploading and "2" is uploaded.
	 */
	public ArrayList<SerialRecord> commentItems;

	public boolean pendingSubmit = false;

	public String replyText = "";
	public PrefsStore userPrefs;
	public String lastUploadPath = "";
	public ArrayList<String> selectedPaths = new ArrayList<>();

	public SerialRecord currentPhotoItem = null;

	public String photoPath;
	public boolean hasCameraPhoto = false;
	public String cameraPhotoPath = "";
	public int photoSeq = 0;
	public boolean loginChecking = false;
	public boolean replySending = false;
	public String threadId = "";
	public String forumId = "";
	public String messageText = "";
	public String replyPid = "";
	public String lastPostTime = "";
	public String picsText = "";
	public String replyUid = "";

	/**
	 * Set through setDestroyed. Once true, upload results and the delayed draft restore return
	 * without touching the views.
	 */
	public boolean destroyed = false;

	public ForumCommentDialog(BaseActivity activity) {
		// Resets the per-instance flags and registers this object in the static field before any
		// view work.
		destroyed = false;
		instance = this;
		this.activity = activity;
		replySending = false;
		lastPostTime = "";
		userPrefs = new PrefsStore(activity);

		dialog = new AlertDialog.Builder(activity, R.style.MyDialog_edit).create();
		// Gives the AlertDialog an editable view so its window accepts soft-keyboard input. The
		// layout set after show replaces the content the dialog installs while showing.
		dialog.setView(new EditText(activity));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(R.layout.dialog_forum_detail_comment);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		// Full-width, content-height window pinned to the bottom, with no window animation.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(0);

		// Sets the picker screen's static options before any picking starts.
		ImageGridActivity.clearOnConfirm = false;
		ImageGridActivity.maxSinglePick = 9;
		ImageGridActivity.maxTotalPick = 30;

		LinearLayout llRootRoot = (LinearLayout) dialogWindow.findViewById(R.id.ll_root_root);
		// A tap on the outer root dismisses the dialog.
		llRootRoot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout llRoot = (LinearLayout) dialogWindow.findViewById(R.id.ll_root);
		// The inner panel has its own click listener, so taps inside it are consumed there and
		// never reach the outer root's dismiss handler.
		llRoot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		inputEdit = (EditText) dialogWindow.findViewById(R.id.input_info);
		inputEdit.addTextChangedListener(new TextWatcher() {

			// Recolors the send button on every edit: yellow when the trimmed text is non-blank,
			// gray otherwise. sendButton is assigned below, which works because the watcher fires
			// only after construction.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				if (AppUtils.isNotBlank(text)) {
					sendButton.setBackgroundResource(R.drawable.bg_btn_forum_detail_yellow);
				} else {
					sendButton.setBackgroundResource(R.drawable.bg_btn_forum_detail_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Opens the keyboard 100 ms after the first show.
		focusHandler.sendEmptyMessageDelayed(0, 100);
		inputEdit.setOnClickListener(this);
		faceButton = (LinearLayout) dialogWindow.findViewById(R.id.ll_face);
		faceButton.setOnClickListener(this);
		photoButton = (LinearLayout) dialogWindow.findViewById(R.id.ll_photo);
		photoButton.setOnClickListener(this);
		sendButton = (TextView) dialogWindow.findViewById(R.id.tv_send);
		sendButton.setOnClickListener(this);

		faceIcon = (ImageView) dialogWindow.findViewById(R.id.img_face);
		faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		photoIcon = (ImageView) dialogWindow.findViewById(R.id.img_photo);
		photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);

		faceContainer = (RelativeLayout) dialogWindow.findViewById(R.id.rl_face_container);
		faceContainer.setVisibility(View.GONE);
		facePager = (ViewPager) dialogWindow.findViewById(R.id.viewpager_face);
		faceDots = (LinearLayout) dialogWindow.findViewById(R.id.face_dots_container);
		faceTypeScroll = (HorizontalScrollView) dialogWindow.findViewById(R.id.hsv_face_type);
		faceTypeLayout = (LinearLayout) dialogWindow.findViewById(R.id.ll_face_type);
		// initFaceTypes must run before initFacePager, whose closing selectFaceType call colors
		// the tab views it creates and fills faceDots.
		initFaceTypes();
		completeButton = (TextView) dialogWindow.findViewById(R.id.tv_complete);
		completeButton.setOnClickListener(this);
		initFacePager();


		// Picker and uploader use the tag "forum_comment", the same tag that openCamera and every
		// upload pass on.
		imageLoader = new PicturePicker(activity, "forum_comment");
		photoUploader = new PicUploader(activity);
		photoContainer = (RelativeLayout) dialogWindow.findViewById(R.id.rl_photo_container);
		photoContainer.setVisibility(View.GONE);
		photoPager = (ViewPager) dialogWindow.findViewById(R.id.viewpager_photo);
		photoDots = (LinearLayout) dialogWindow.findViewById(R.id.photo_dots_container);
		// Puts the placeholder at index 0; every later reset must put it back, as ReplyCallback
		// does.
		commentItems = new ArrayList<>();
		SerialRecord addItem = new SerialRecord();
		addItem.setWeight(0);
		commentItems.add(addItem);

		// Builds the first photo page, which holds only the placeholder.
		refreshPhotoPager();
		// Both panels close when the input gains focus, so the keyboard and a panel are never
		// shown together.
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (faceContainer.getVisibility() == View.VISIBLE) {
						faceContainer.setVisibility(View.GONE);
						faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
					}

					if (photoContainer.getVisibility() == View.VISIBLE) {
						photoContainer.setVisibility(View.GONE);
						photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);
					}
				}
			}
		});
	}

	/** Returns the text with every character written as a backslash-u escape in hex. */
	public static String toUnicodeEscapes(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			sb.append(String.format("\\u%04x", (int) text.charAt(i)));
		}
		return sb.toString();
	}

	public final void initFaceTypes() {
		// Example: a 1080 px screen gives faceTypeWidth 900 and faceTabStep 200, so four and a
		// half tabs fit in view at once.
		double screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		faceTypeWidth = (int) (screenWidth * 5 / 6);
		faceTabStep = (float) faceTypeWidth / 4.5f;
		int len = faceTypeNames.length;
		for (int i = 0; i < len; i++) {
			final View typeView = View.inflate(activity, R.layout.face_type_item, null);
			TextView typeName = (TextView) typeView.findViewById(R.id.tv_type);
			typeName.setText(faceTypeNames[i]);
			// The tag is the type number, and the shared click handler reads it back.
			typeView.setTag(i);
			// Keeps each label in its tab field; selectFaceType recolors these fields to mark the
			// chosen tab.
			if (i == 0) {
				tabQq = typeName;
			} else if (i == 1) {
				tabAli = typeName;
			} else if (i == 2) {
				tabYangcongtou = typeName;
			} else if (i == 3) {
				tabQkm = typeName;
			} else if (i == 4) {
				tabMogutou = typeName;
			} else if (i == 5) {
				tabAodamiao = typeName;
			} else if (i == 6) {
				tabPeiqi = typeName;
			}

			typeView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Each case skips the call when its key already equals selectedFaceType, so a
					// tap on the highlighted tab does not move the pager.
					int tag = (Integer) v.getTag();
					switch (tag) {
					case 0:
						if (!selectedFaceType.equals("QQ")) {
							selectFaceType(0, true);
						}
						break;
					case 1:
						if (!selectedFaceType.equals("ali")) {
							selectFaceType(1, true);
						}
						break;
					case 2:
						if (!selectedFaceType.equals("yangcongtou")) {
							selectFaceType(2, true);
						}
						break;
					case 3:
						if (!selectedFaceType.equals("qkm")) {
							selectFaceType(3, true);
						}
						break;
					case 4:
						if (!selectedFaceType.equals("mogutou")) {
							selectFaceType(4, true);
						}
						break;
					case 5:
						if (!selectedFaceType.equals("aodamiao")) {
							selectFaceType(5, true);
						}
						break;
					case 6:
						if (!selectedFaceType.equals("peiqi")) {
							selectFaceType(6, true);
						}
						break;
					}
				}
			});
			// Each tab is faceTabStep wide and fills the strip's height.
			faceTypeLayout.addView(typeView, (int) faceTabStep, LayoutParams.MATCH_PARENT);
		}
	}

	public final void initFacePager() {
		ArrayList<View> pagesView = new ArrayList<>();
		// Every type's pages go into one flat list for one ViewPager, and pageStartPerType records
		// where each type begins.
		int len = FaceTable.allFaceSets.length;

		for (int i = 0; i < len; i++) {
			TaggedMessage[] copyFaces = FaceTable.allFaceSets[i];

			pageCountPerType[i] = countFacePages(i, copyFaces);
			faceGrids[i] = new TaggedMessage[pageCountPerType[i]][];
			if (i == 0) {
				pageStartPerType[i] = 0;
			} else {
				// Running sum: if type 0 has 2 pages and type 1 has 3, the starts are 0, 2 and
				// then 5 for type 2.
				pageStartPerType[i] = pageStartPerType[i - 1] + pageCountPerType[i - 1];
			}
			// createFacePage also stores into faceGrids[i][j], so that row must exist first.
			for (int j = 0; j < pageCountPerType[i]; j++) {
				pagesView.add(createFacePage(i, copyFaces, j));
			}
		}

		facePagerAdapter = new ForumViewPagerAdapter(pagesView);
		facePager.setAdapter(facePagerAdapter);
		facePager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// pages past the last start offset belong to the last face type
				int plen = pageStartPerType.length;
				int type = plen - 1;
				// Example with starts 0, 2, 5: position 3 is ≥ 2 and < 5, so it belongs to type 1.
				for (int i = 1; i < plen; i++) {
					if (position >= pageStartPerType[i - 1] && position < pageStartPerType[i]) {
						type = i - 1;
						break;
					}
				}
				// Crossing into another type rebuilds the dots through selectFaceType; within the
				// same type only the selected dot moves.
				if (type != currentFaceType) {
					selectFaceType(type, false);
				} else {
					int childCount = faceDots.getChildCount();
					for (int j = 0; j < childCount; j++) {
						faceDots.getChildAt(j).setSelected(false);
					}

					// Page within the type = flat position minus the type's start, clamped to 0.
					// It becomes currentFacePage, which the grid click handler uses.
					int index = 0;
					if (selectedFaceType.equals("QQ")) {
						index = position - pageStartPerType[0];
					} else if (selectedFaceType.equals("ali")) {
						index = position - pageStartPerType[1];
					} else if (selectedFaceType.equals("qkm")) {
						index = position - pageStartPerType[3];
					} else if (selectedFaceType.equals("mogutou")) {
						index = position - pageStartPerType[4];
					} else if (selectedFaceType.equals("yangcongtou")) {
						index = position - pageStartPerType[2];
					} else if (selectedFaceType.equals("aodamiao")) {
						index = position - pageStartPerType[5];
					} else if (selectedFaceType.equals("peiqi")) {
						index = position - pageStartPerType[6];
					}
					if (index < 0) {
						index = 0;
					}
					faceDots.getChildAt(index).setSelected(true);
					currentFacePage = index;
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// Starts on the first type. selectFaceType with scrollType true selects no dot, so the
		// first dot is selected here.
		facePager.setCurrentItem(0);
		selectFaceType(0, true);
		faceDots.getChildAt(0).setSelected(true);
	}

	public final View createFacePage(int faceType, TaggedMessage[] faces, int index) {
		View parent = null;
		// Type 0 uses its own layout for the 9-column grid; all other types share the 5-column
		// layout.
		if (faceType == 0) {
			parent = View.inflate(activity, R.layout.forum_detail_comment_face_child_item_qq, null);
		} else {
			parent = View.inflate(activity, R.layout.forum_detail_comment_face_child_item_other, null);
		}
		GridView gridView = (GridView) parent.findViewById(R.id.gridview);
		int start = 0;
		int end = 0;
		if (faceType == 0) {
			// Each page takes cells − 1 faces, clamped to the end of the set. Example for type 0
			// with 30 faces, page 1: start 26, end min(52, 30) = 30, so 4 faces plus the delete
			// face in a 5-slot array.
			start = (qqFaceCount * qqFaceRows - 1) * index;
			end = (qqFaceCount * qqFaceRows - 1) * (index + 1) > faces.length ? faces.length : (qqFaceCount * qqFaceRows - 1) * (index + 1);
		} else {
			start = (otherFaceCount * otherFaceRows - 1) * index;
			end = (otherFaceCount * otherFaceRows - 1) * (index + 1) > faces.length ? faces.length : (otherFaceCount * otherFaceRows - 1) * (index + 1);
		}
		int len = end - start;
		TaggedMessage[] currentPageFaces = new TaggedMessage[len + 1];
		for (int i = start, j = 0; i < end && j < len; i++, j++) {
			currentPageFaces[j] = faces[i];
		}
		// The delete face always fills the last slot, even on a short final page.
		currentPageFaces[len] = FaceTable.deleteFace;
		faceGrids[faceType][index] = currentPageFaces;

		FaceGridAdapter adapter = new FaceGridAdapter(faceType, currentPageFaces, activity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Looks the face up through currentFaceType and currentFacePage, not through
					// this page's own type and index, so it depends on the pager listener keeping
					// those fields current. The delete face is recognised by its title, and any
					// exception is printed and the tap ignored.
					TaggedMessage face = faceGrids[currentFaceType][currentFacePage][position];
					if (!face.getTitle().equals(FaceTable.deleteFace.getTitle())) {
						insertAtCursor(buildFaceSpan(face));
					} else {
						deleteBeforeCursor();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return gridView;
	}

	public final SpannableStringBuilder buildFaceSpan(TaggedMessage face) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		try {

			// The title becomes the span's text, so the input holds face titles that findFaceAt
			// can recognise later, while an ImageSpan over the title shows the drawable.
			String fullName = face.getTitle();
			spanBuilder.append(fullName);
			// getSize() serves as the drawable resource id.
			Drawable sourceDrawable = activity.getResources().getDrawable(face.getSize());
			int sourceWidth = sourceDrawable.getIntrinsicWidth();
			int sourceHeight = sourceDrawable.getIntrinsicHeight();
			// Scales to 24 dp high and keeps the aspect ratio. Example: a 48 × 32 drawable at
			// density 3 gets a target of 72 px, so width 48 × 72/32 = 108 and height 72.
			float targetHeight = DisplayUtils.dpToPx(activity, 24);
			if (sourceHeight != targetHeight) {
				sourceWidth = (int) (sourceWidth * (targetHeight / sourceHeight));
				sourceHeight = (int) targetHeight;
			}
			sourceDrawable.setBounds(0, 0, sourceWidth, sourceHeight);
			ImageSpan imgSpan = new ImageSpan(sourceDrawable);
			spanBuilder.setSpan(imgSpan, 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spanBuilder;
	}

	public final int countFacePages(int faceType, TaggedMessage[] faces) {
		// Ceiling division by the faces per page (26 for type 0, 9 otherwise): 52 faces give 2
		// pages, 53 give 3, and an empty set gives 0.
		int loc = faces.length;
		if (faceType == 0) {
			if (loc % (qqFaceCount * qqFaceRows - 1) == 0) {
				return loc / (qqFaceCount * qqFaceRows - 1);
			} else {
				return loc / (qqFaceCount * qqFaceRows - 1) + 1;
			}
		} else {
			if (loc % (otherFaceCount * otherFaceRows - 1) == 0) {
				return loc / (otherFaceCount * otherFaceRows - 1);
			} else {
				return loc / (otherFaceCount * otherFaceRows - 1) + 1;
			}
		}
	}

	public void selectFaceType(int type, boolean scrollType) {
		// Array order matches the type numbers 0–6.
		TextView[] tvs = new TextView[] { tabQq, tabAli, tabYangcongtou, tabQkm, tabMogutou, tabAodamiao, tabPeiqi };
		// Maps the type number to its key string, which the tab and pager handlers compare
		// against.
		if (type == 0) {
			selectedFaceType = "QQ";
		} else if (type == 1) {
			selectedFaceType = "ali";
		} else if (type == 2) {
			selectedFaceType = "yangcongtou";
		} else if (type == 3) {
			selectedFaceType = "qkm";
		} else if (type == 4) {
			selectedFaceType = "mogutou";
		} else if (type == 5) {
			selectedFaceType = "aodamiao";
		} else if (type == 6) {
			selectedFaceType = "peiqi";
		}
		for (int i = 0, len = tvs.length; i < len; i++) {
			TextView tv = tvs[i];
			if (i == type) {
				tv.setBackgroundColor(activity.getResources().getColor(R.color.forum_face_type_bg_black));
				tv.setTextColor(activity.getResources().getColor(R.color.forum_face_type_text_color_black));
			} else {
				tv.setBackgroundColor(activity.getResources().getColor(R.color.forum_face_type_bg_gray));
				tv.setTextColor(activity.getResources().getColor(R.color.forum_face_type_text_color_gray));
			}
		}
		// Rebuilds one dot per page of the chosen type; only the swipe branch below selects a dot.
		faceDots.removeAllViews();
		int faceCount = pageCountPerType[type];
		for (int i = 0; i < faceCount; i++) {
			faceDots.addView(createDot(i));
		}
		// Scrolls the tab strip so the chosen tab's right edge meets the visible right edge.
		// Example: width 900, step 200 and type 5 give 1200 − 900 = 300; types 0–3 give a negative
		// value, clamped to 0.
		int scrollX = (int) (faceTabStep * (type + 1) - faceTypeWidth);
		if (scrollX < 0) {
			scrollX = 0;
		}
		faceTypeScroll.smoothScrollTo(scrollX, 0);
		// scrollType true comes from a tab tap and jumps the pager to the type's first page
		// without animation. If the page changes, the pager listener then finds the same type and
		// selects the dot.
		if (scrollType) {
			int page = 0;
			if (selectedFaceType.equals("QQ")) {
				page = pageStartPerType[0];
			} else if (selectedFaceType.equals("ali")) {
				page = pageStartPerType[1];
			} else if (selectedFaceType.equals("qkm")) {
				page = pageStartPerType[3];
			} else if (selectedFaceType.equals("mogutou")) {
				page = pageStartPerType[4];
			} else if (selectedFaceType.equals("yangcongtou")) {
				page = pageStartPerType[2];
			} else if (selectedFaceType.equals("aodamiao")) {
				page = pageStartPerType[5];
			} else if (selectedFaceType.equals("peiqi")) {
				page = pageStartPerType[6];
			}
			currentFaceType = type;
			facePager.setCurrentItem(page, false);
		} else {
			// scrollType false comes from a swipe across a type boundary. Swiping back lands on
			// the new type's last page, so its last dot is chosen (next start − this start − 1 =
			// page count − 1). Swiping forward lands on its first page and first dot.
			if (currentFaceType == type) {
				return;
			}
			if (currentFaceType > type) {
				int index = 0;
				if (selectedFaceType.equals("QQ")) {
					index = pageStartPerType[1] - pageStartPerType[0] - 1;
				} else if (selectedFaceType.equals("ali")) {
					index = pageStartPerType[2] - pageStartPerType[1] - 1;
				} else if (selectedFaceType.equals("yangcongtou")) {
					index = pageStartPerType[3] - pageStartPerType[2] - 1;
				} else if (selectedFaceType.equals("qkm")) {
					index = pageStartPerType[4] - pageStartPerType[3] - 1;
				} else if (selectedFaceType.equals("mogutou")) {
					index = pageStartPerType[5] - pageStartPerType[4] - 1;
				} else if (selectedFaceType.equals("aodamiao")) {
					index = pageStartPerType[6] - pageStartPerType[5] - 1;
				} else if (selectedFaceType.equals("peiqi")) {
					index = pageStartPerType[7] - pageStartPerType[6] - 1;
				}
				currentFaceType = type;
				faceDots.getChildAt(index).setSelected(true);
				currentFacePage = index;
			} else {
				currentFaceType = type;
				faceDots.getChildAt(0).setSelected(true);
				currentFacePage = 0;
			}
			return;
		}
	}

	public final View createDot(int index) {
		// The index is not used; each call inflates a fresh dot view.
		return View.inflate(activity, R.layout.forum_dot_image, null);
	}

	public final void insertAtCursor(CharSequence face) {
		int start = Selection.getSelectionStart(inputEdit.getText());
		int end = Selection.getSelectionEnd(inputEdit.getText());
		// Any selection is deleted first, then the face goes in at the cursor. Example: "abcd"
		// with 1–3 selected becomes "ad", and the face is inserted at 1.
		if (start != end) {
			inputEdit.getText().replace(start, end, "");
		}
		int index = Selection.getSelectionEnd(inputEdit.getText());
		inputEdit.getText().insert(index, face);
	}

	public final void deleteBeforeCursor() {
		if (inputEdit.getText().length() != 0) {
			int endIndex = Selection.getSelectionEnd(inputEdit.getText());
			int startIndex = Selection.getSelectionStart(inputEdit.getText());
			// There is nothing to delete before position 0.
			if (endIndex <= 0) {
				return;
			}
			if (endIndex == startIndex) {
				// With a bare cursor, a face title that ends right at the cursor is deleted whole,
				// so one tap removes an image span; otherwise one character goes. Example: a
				// 5-character title just before cursor 9 removes the range 4–9.
				String[] res = findFaceAt(endIndex);
				if (!AppUtils.isNotBlank(res[0]) || !res[0].equals("1")) {
					inputEdit.getText().delete(endIndex - 1, endIndex);
				} else {
					String face = res[1];
					inputEdit.getText().delete(endIndex - face.length(), endIndex);
				}
			} else {
				// A selection is simply deleted.
				inputEdit.getText().delete(startIndex, endIndex);
			}
		}
	}

	public final String[] findFaceAt(int endIndex) {
		String[] res = new String[2];
		// Tests every title of every set, in set order, as a suffix of the text before the cursor.
		// The first match wins, so a title that ends another title can shadow it. Returns {"1",
		// title} on a match, otherwise two nulls.
		String text = inputEdit.getText().toString().substring(0, endIndex);
		int lang1 = FaceTable.allFaceSets.length;
		for (int i = 0; i < lang1; i++) {
			TaggedMessage[] innerArray = FaceTable.allFaceSets[i];
			int lang2 = innerArray.length;
			for (int j = 0; j < lang2; j++) {
				String faceTitle = FaceTable.allFaceSets[i][j].getTitle();
				int len = faceTitle.length();
				int startIndex = text.length() - len;
				if (startIndex < 0) {
					continue;
				}
				String tmp = text.substring(startIndex, text.length());
				if (tmp.equals(faceTitle)) {
					res[0] = "1";
					res[1] = faceTitle;
					return res;
				}
			}
		}
		return res;
	}

	public RelativeLayout photoContainer;

	public void resetState() {
		// Clears the shared static picker selection and the global upload flag, which outlive this
		// dialog.
		PicSelection.pickedPaths.clear();
		PicSelection.pickedItems.clear();
		PicSelection.pickedCount = 0;
		pendingSubmit = false;
		PicUploader.uploading = false;
	}

	public int currentPhotoPage = 0;
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both null checks let this run before the views exist.
        if (null != inputManager) {
            if (null != inputEdit) {
                inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

	/**
	 * Hook that receives 1 after each successful upload and −1 after a removal; here it does
	 * nothing.
	 */
	public void onUploadStatus(int type) {
	}

	public void uploadPhoto(final SerialRecord item, String path, final boolean isType) {
		// Goes up on every call, so two files saved in the same second get different names.
		photoSeq++;
		// A null path goes straight to the error handler, which removes the record and starts the
		// next waiting one.
		if (path == null) {
			new UploadListener().onError("获取图片失败", item, isType, "");
			return;
		}
		String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		// Example: dir/T_3.jpg, with T the timestamp, becomes dir/_T_3.jpg once the last slash is
		// replaced with "/_".
		String savePath = PicturePicker.getSaveDir() + dateStr + "_" + photoSeq + ".jpg";
		savePath = replaceLastSegment(savePath, "/_");

		// The first pass writes the working copy. Only if that file exists is a second copy made
		// at dir/_small_T_3.jpg, which becomes the note if it succeeds, while the avatar gets the
		// working copy.
		if (PicturePicker.compressAndSave(path, savePath, 3000.0f, false)) {
			File file = new File(savePath);
			if (file.exists()) {
				String smallSavePath = replaceLastSegment(savePath, "/_small");
				if (PicturePicker.compressAndSave(savePath, smallSavePath, 100.0f, false)) {
					item.setNote(smallSavePath);
				}
				item.setAvatar(savePath);
				currentPhotoItem = item;
				this.photoPath = path;
				lastUploadPath = savePath;
				// Gallery picks (isType false) are dropped from the shared picked list once taken;
				// camera photos are never in it.
				if (!isType && PicSelection.pickedPaths.size() > 0) {
					PicSelection.pickedPaths.remove(path);
				}
				if (!isType) {
					PicSelection.pickedPaths.size();
				}
				// The local path is sent as "source&saved", which the listener splits on "&".
				photoUploader.uploadFile("0", item, new UploadListener(), isType,
						path + "&" + savePath, "forum_comment");
				return;
			}
		}
		// Any compression failure reports with a null message, so the generic failure toast is
		// shown.
		new UploadListener().onError(null, item, isType, path + "&" + savePath);
	}

	public String replaceLastSegment(String sourcePath, String newLastSegment) {
		StringBuffer sb = new StringBuffer();
		// Replaces only the last "/" character with the given text. The path must contain a slash:
		// with none, lastIndexOf gives −1 and the replace call throws.
		int from = sourcePath.lastIndexOf("/");
		sb.append(sourcePath);
		sb.replace(from, from + 1, newLastSegment);
		return sb.toString();
	}

	public boolean containsPhoto(String path) {
		// Linear scan of selectedPaths that skips blank entries.
		int len = selectedPaths.size();
		for (int i = 0; i < len; i++) {
			String selectedPath = selectedPaths.get(i);
			if (AppUtils.isNotBlank(selectedPath)) {
				if (selectedPath.equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Receives upload results and drives the queue. Every result, success or failure, starts the
	 * first record in state "0", so uploads run one after another in list order.
	 */
	public class UploadListener implements PicUploader.PicUploadListener {
		public synchronized void onSuccess2(SerialRecord item, boolean isType, String localPath) {
			// Results that arrive after the dialog is destroyed are dropped.
			if (destroyed) {
				return;
			}
			String[] tempArr = localPath.split("&");
			String finalPath = tempArr[0];
			String info = "";
			if (tempArr.length == 2) {
				info = tempArr[1];
			}
			// Records are matched by identity from index 1. A record the user already removed is
			// not found, so nothing happens, and removePhoto starts the next upload itself.
			for (int i = 1; i < commentItems.size(); i++) {
				SerialRecord object = commentItems.get(i);
				if (null != object) {
					if (object == item) {
						item.setState("2");

						// Marks the next waiting record as uploading and starts it from the source
						// path kept in its nickname.
						for (int j = 1; j < commentItems.size(); j++) {
							SerialRecord uploadData = commentItems.get(j);
							if (uploadData != null) {
								if (uploadData.getState().equals("0")) {
									uploadData.setState("1");

									uploadPhoto(uploadData, uploadData.getNickname(), isType);
									break;
								}
							}
						}
						onUploadStatus(1);
						refreshPhotoPager();
						break;
					}
				}
			}
		}

		public void onError(String errorStr, SerialRecord item, boolean isType, String localPath) {
			if (destroyed) {
				return;
			}

			String[] tempArr = localPath.split("&");
			String finalPath = tempArr[0];
			String info = "";
			if (tempArr.length == 2) {
				info = tempArr[1];
			}

			// Same lookup as onSuccess2, but the failed record leaves the list before the next
			// waiting one starts; a null errorStr shows the generic failure text.
			for (int i = 1; i < commentItems.size(); i++) {
				SerialRecord object = commentItems.get(i);
				if (null != object) {
					if (object == item) {
						if (errorStr == null) {
							showToast("图片上传失败，请稍后再试");
						} else {
							showToast(errorStr);
						}

						commentItems.remove(item);

						for (int j = 1; j < commentItems.size(); j++) {
							SerialRecord uploadData = commentItems.get(j);
							if (uploadData != null) {
								if (uploadData.getState().equals("0")) {
									uploadData.setState("1");

									uploadPhoto(uploadData, uploadData.getNickname(), isType);
									break;
								}
							}
						}

						refreshPhotoPager();
						break;
					}
				}
			}
		}
	}

	public void removePhoto(SerialRecord item) {
		// The loop breaks right after remove, so the cached length is never used once the list has
		// changed.
		for (int i = 0, len = commentItems.size(); i < len; i++) {
			SerialRecord uploadData = commentItems.get(i);
			if (uploadData == item) {
				commentItems.remove(uploadData);
				// Removing the record that is uploading clears the global flag and starts the next
				// waiting one, because that record's own result will no longer match anything.
				if (uploadData.getState().equals("1")) {
					PicUploader.uploading = false;
					for (int j = 1; j < commentItems.size(); j++) {
						SerialRecord nextItem = commentItems.get(j);
						if (null != nextItem) {
							if (nextItem.getState().equals("0")) {
								nextItem.setState("1");
								uploadPhoto(nextItem, nextItem.getNickname(), false);
								break;
							}
						}
					}
				}
				onUploadStatus(-1);
				break;
			}
		}
		refreshPhotoPager();
	}

	public void dismissLoading() {
		// Nulling the field makes the next showLoading build a fresh dialog.
		if (loadingDialog != null) {
			loadingImage.stopSpinning();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public final int countPhotoPages() {
		int loc = commentItems.size();
		// Ceiling of items / 10, placeholder included: the placeholder plus 9 photos is 1 page,
		// plus 10 photos is 2.
		if (loc % (photoColumns * photoRows) == 0) {
			return loc / (photoColumns * photoRows);
		} else {
			return loc / (photoColumns * photoRows) + 1;
		}
	}

	public final View createPhotoPage(int index) {
		View parent = View.inflate(activity, R.layout.forum_detail_comment_photo_child_item, null);
		GridView gridView = (GridView) parent.findViewById(R.id.gridview);
		// Page index takes items from 10·index to the list end, and each item's weight is set to
		// the page it sits on.
		int start = photoColumns * photoRows * index;
		int end = photoColumns * photoRows * (index + 1) > commentItems.size() ? commentItems.size() : photoColumns * photoRows * (index + 1);
		ArrayList<SerialRecord> currentPageItems = new ArrayList<>();
		for (int i = start; i < end; i++) {
			SerialRecord item = commentItems.get(i);
			item.setWeight(index);
			currentPageItems.add(item);
		}

        CommentPhotoAdapter adapter = new CommentPhotoAdapter(activity, currentPageItems, imageLoader, photoUploader, this, bitmapCache);
		gridView.setAdapter(adapter);

		return gridView;
	}

	public final synchronized void refreshPhotoPager() {
		// Each change rebuilds every page, every dot and a new adapter.
		int count = 0;
		ArrayList<View> pagesView = new ArrayList<>();
		count = countPhotoPages();
		photoDots.removeAllViews();
		for (int i = 0; i < count; i++) {
			pagesView.add(createPhotoPage(i));
			photoDots.addView(createDot(i));
		}
		photoPagerAdapter = new ForumViewPagerAdapter(pagesView);
		photoPager.setAdapter(photoPagerAdapter);
		photoPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Tracks swipes so that a rebuild returns to the same page.
				currentPhotoPage = position;
				int childCount = photoDots.getChildCount();
				for (int i = 0; i < childCount; i++) {
					photoDots.getChildAt(i).setSelected(false);
				}
				photoDots.getChildAt(position).setSelected(true);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});

		// After removals the saved page may be past the new count, so it is clamped to the last
		// page. Example: on page 1 with 11 items, removing one leaves 10 items and one page, so
		// page 0 is shown.
		if (currentPhotoPage > photoPagerAdapter.getCount() - 1) {
			photoPager.setCurrentItem(photoPagerAdapter.getCount() - 1);
			photoDots.getChildAt(photoPagerAdapter.getCount() - 1).setSelected(true);
		} else {
			photoPager.setCurrentItem(currentPhotoPage);
			photoDots.getChildAt(currentPhotoPage).setSelected(true);
		}
	}

    public void openCamera() {
        // Clears ForumDetail.isForeground before opening the camera screen with the same
        // "forum_comment" type tag.
        ForumDetail.isForeground = false;
        Intent intent = new Intent(activity, MyCamera.class);
        intent.putExtra("type", "forum_comment");
        activity.startActivity(intent);
    }

	public void onCameraPhoto(String picPath) {
		photoMode = 1;
		// The record gets state "1" and uploads at once with isType true, so the shared picked
		// list is left alone; a blank path only shows a toast.
		if (AppUtils.isNotBlank(picPath)) {

			hasCameraPhoto = true;
			photoPath = picPath;
			cameraPhotoPath = picPath;
			SerialRecord newData = new SerialRecord();
			newData.setNickname(picPath);
			newData.setAvatar(picPath);
			newData.setNote(picPath);
			newData.setState("1");
			commentItems.add(newData);
			uploadPhoto(newData, newData.getNickname(), true);

			refreshPhotoPager();
		} else {
			showToast("拍照失败");
		}
	}

	/** Logs in again automatically and posts the reply once that succeeds. */
	public final void checkLoginAndSubmit() {
		// Needs a stored uid and auto-login key, otherwise the login screen opens. isLoggedIn must
		// pass, and loginChecking blocks a second auto-login until the first one replies.
		if (!userPrefs.getString("uid").equals("") && !userPrefs.getString("loginautokey").equals("")) {
			if (!isLoggedIn()) {
				showLoginPrompt();
				return;
			}
			if (loginChecking) {
				return;
			}
			loginChecking = true;
			// Message codes: 2 posts the reply, 1 shows a timeout toast, and 0 and 3 show the
			// server's errorStr.
			AppUtils.autoLogin(activity, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					loginChecking = false;
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:
						submitReply();
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					}
				}
			});
		} else {
			Intent intent = new Intent(activity, LoginAct.class);
			activity.startActivity(intent);
		}
	}

	public final void submitReply() {
        HashMap<String, String> params = new HashMap<>();
        if (!userPrefs.getString("userSessionID").equals("")) {
            params.put("sessionid", userPrefs.getString("userSessionID"));
        }

        // Joins the toPipeString of every photo record after the placeholder, then drops the last
        // character of the joined text; the empty check avoids a substring on an empty string.
        picsText = "";
        for (int i = 1; i < commentItems.size(); i++) {
            picsText += commentItems.get(i).toPipeString();
        }
        if (!picsText.equals("")) {
            picsText = picsText.substring(0, picsText.length() - 1);
        }

        params.put("sessionid", userPrefs.getString("userSessionID"));
        params.put("username", userPrefs.getString("user_name"));
        params.put("tid", threadId);
        params.put("fid", forumId);
        // messageText is the trimmed input captured in onClick and is not read again here.
        params.put("message", messageText);
        params.put("replypid", replyPid);
        params.put("replyuid", replyUid);
        params.put("lastposttime", lastPostTime);
        params.put("pics", picsText);
        params.put("controlAction", "forum/postNewreply");
        // Shows a loading dialog that cannot be cancelled or closed with back, then posts with a
        // 15000 ms timeout. ReplyCallback clears replySending on the failure paths.
        showLoading("发表中...");
        setLoadingCancelable(false);
        setLoadingKeyListener();
        replySending = true;
        HttpHelper.postDefault(activity, params, 15000, new ReplyCallback());
    }

	public void hideInputKeyboard() {
		 // Unlike hideKeyboard, this assumes the manager and inputEdit are non-null.
		 InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		 inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}
	public void setLoadingCancelable(boolean cancelable) {
		// Both loading setters take effect only after showLoading has created the dialog.
		if (loadingDialog != null) {
			loadingDialog.setCancelable(cancelable);
		}
	}

	public void setLoadingKeyListener() {
		if (loadingDialog != null) {
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes back-key events whose repeat count is 0, so a press of back does
					// not close the dialog while posting.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	public void setReplyTarget(String tid, String fid, String pid, String uid, String name) {
		// Stores the thread, forum, replied-post and user ids that submitReply sends, and puts the
		// name into the hint; any text already typed is kept.
		threadId = tid;
		forumId = fid;
		replyPid = pid;
		replyUid = uid;
		inputEdit.setHint("回复" + name);
	}

	/** Aims the dialog at a thread or a reply (setReplyTarget) and opens it (showCommentDialog). */
	public void showReply(String tid, String fid, String pid, String uid, String name) {
		setReplyTarget(tid, fid, pid, uid, name);
		showCommentDialog();
	}

	public void showCommentDialog() {
		// Shows the same dialog again, reopens the keyboard after 100 ms and closes both panels,
		// so it always opens in typing mode.
		dialog.show();
		focusHandler.sendEmptyMessageDelayed(0, 100);

		if (faceContainer.getVisibility() == View.VISIBLE) {
			faceContainer.setVisibility(View.GONE);
			faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
		}
		if (photoContainer.getVisibility() == View.VISIBLE) {
			photoContainer.setVisibility(View.GONE);
			photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);
		}
	}

	public void showLoading(String text) {
		// Created once with a 0.6 dim and reused until dismissLoading nulls it; the text is
		// updated on every call.
		if (loadingDialog == null) {
			loadingDialog = new DimDialog(activity, R.style.dialog_loading);
			loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);

			loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
			loadingImage = (LoadingImageView) loadingDialog.findViewById(R.id.loading_progressbar);
			loadingImage.loadDialogAnimation();
			loadingImage.startSpinning();
		} else {
			loadingImage.startSpinning();
		}

		if (loadingText != null) {
			loadingText.setText(text);
		}

		loadingDialog.show();
	}

	public void restoreDrafts() {
		// Runs after 200 ms and returns if the dialog was destroyed in the meantime.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (destroyed) {
					return;
				}
				int length = PicSelection.pickedPaths.size();
				photoMode = length;
				hasCameraPhoto = false;
				// Appends one record per shared picked path, starts only the first record found in
				// state "0", and leaves the rest to the listener chain.
				if (length > 0) {
					for (int i = 0; i < PicSelection.pickedPaths.size(); i++) {
						String model = PicSelection.pickedPaths.get(i);
						SerialRecord newData = new SerialRecord();
						newData.setNote(model);
						newData.setNickname(model);
						newData.setAvatar(model);
						commentItems.add(newData);
					}
					SerialRecord item = null;
					for (int i = 1; i < commentItems.size(); i++) {
						SerialRecord object = commentItems.get(i);
						if (null != object) {
							if (object.getState().equals("0")) {
								object.setState("1");
								item = object;
								break;
							}
						}
					}
					if (item != null) {
						refreshPhotoPager();
						uploadPhoto(item, item.getNickname(), false);
					}
				}
				// The shared lists are cleared even when empty, so the same picks are never added
				// twice.
				PicSelection.pickedPaths.clear();
				PicSelection.pickedItems.clear();
				PicSelection.pickedCount = 0;
			}
		}, 200);
	}

	public class ReplyCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject json) {
            try {
				// getString throws when a key is missing and jumps to the catch; the reset after
				// the catch still runs.
				lastPostTime = json.getString("lastposttime");
				String type = json.getString("type");
				String pid = json.getString("pid");
				if (activity instanceof ForumDetail) {
					// With type "1" on a ForumDetail host, the new reply is pushed into the page's
					// web view by a JavaScript call, and the comment count goes up by one.
					if (AppUtils.isNotBlank(type) && type.equals("1")) {
						String uid = userPrefs.getString("uid");
						// Quotes are swapped for marker text before backslashes are doubled, and
						// then newlines and "&" get markers, so the values can sit inside the
						// single-quoted JavaScript arguments.
						String username = userPrefs.getString("user_name").replace("\'", "|wylmq-dyh|");
						username = username.replace("\\", "\\\\");
						String message = messageText.replace("\'", "|wylmq-dyh|");
						message = message.replace("\\", "\\\\");
						message = message.replace("\n", "|wylmq-hhf|");
						message = message.replace("&", "|vanpp-lianjie|");
						((ForumDetail) activity).mFaceBookView.loadUrl("javascript:reply_success_new('" + uid + "','" + username + "','" + message + "','" + picsText
								+ "','" + pid + "')");
						((ForumDetail) activity).updateCommentNum(1);
					}
				}

				String weiwang = "";
				String fengye = "";
				String tipText = "";
				String jinbi = "";
				JSONObject tipJson = json.optJSONObject("tipstr");
				if (tipJson != null) {
					tipText = tipJson.optString("str");
					weiwang = tipJson.optString("weiwang");
					fengye = tipJson.optString("fengye");
					jinbi = tipJson.optString("jinbi");
				}
				String choujiang_chance = "";
				if (!json.isNull("choujiang_chance")) {
					choujiang_chance = json.getString("choujiang_chance");
				}
				String year_chance = json.optString("year_chance");
				String alert_type = json.optString("alert_type");
				String tipstr = "";
				// A chance that is non-blank and not "0" shows the prize dialog instead of the
				// tip, with jinbi defaulting to "0".
				if (AppUtils.isNotBlank(choujiang_chance) && !choujiang_chance.equals("0")) {
					String str_jinbi = "0";
					if (!AppUtils.isBlank(jinbi)) {
						str_jinbi = jinbi;
					}
					new PrizeGoldDialog(activity).showPrize(alert_type, choujiang_chance, str_jinbi);
				} else {
					// For type "1" the HTML tip is the coin line plus tip text (or the tip text
					// alone), then a break and the weiwang and fengye values joined by two spaces
					// where present. Example: jinbi "5", weiwang "2" and an empty fengye give the
					// coin label with 5, a break, the tip text, a break and the weiwang label with
					// 2.
					if (type.equals("1")) {
						if (!jinbi.equals("")) {
							tipstr += "金币<font color='#ffde00'>" + jinbi + "</font><br />" + tipText;
							tipIcon = R.drawable.forum_tip_jinbi;
						} else {
							tipstr += tipText;
							tipIcon = R.drawable.forum_tip_scs;
						}

						if (!weiwang.equals("") || !fengye.equals("")) {
							tipstr += "<br />";
						}

						if (!weiwang.equals("")) {
							tipstr += "威望<font color='#ff7e02'>" + weiwang + "</font>";
						}
						if (!weiwang.equals("") && !fengye.equals("")) {
							tipstr += "  ";
						}
						if (!fengye.equals("")) {
							tipstr += "枫叶币<font color='#ff7e02'>" + fengye + "</font>";
						}
					} else {
						// Any other type gets a fixed text saying the reply awaits review.
						tipstr += "回复成功 !<br />帖子需审核 请耐心等待";
						tipIcon = R.drawable.forum_tip_scs;
					}

					// Created once, then dismissed and nulled 2800 ms later.
					if (tipDialog == null) {
						tipDialog = new PostSuccessDialog(activity);
					}
					tipDialog.setTipsText(tipstr);
					tipDialog.setTipsImage(tipIcon);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (tipDialog != null) {
								tipDialog.dismiss();
							}
							tipDialog = null;
						}
					}, 2800);
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Resets for the next reply: empty text, a photo list holding only the placeholder on
            // page 0, and the face pager back on its first page and dot, after which both dialogs
            // close.
            inputEdit.setText("");
            commentItems.clear();
            SerialRecord item = new SerialRecord();
            item.setWeight(0);
            commentItems.add(item);
            currentPhotoPage = 0;
            refreshPhotoPager();
            facePager.setCurrentItem(0);
            for (int i = 0; i < faceDots.getChildCount(); i++) {
                if (i == 0) {
                    faceDots.getChildAt(i).setSelected(true);
                } else {
                    faceDots.getChildAt(i).setSelected(false);
                }
            }
            currentFaceType = 0;
            currentFacePage = 0;
            dialog.dismiss();
            dismissLoading();

        }

		@Override
		public void handleErrorStr(String errorStr) {
			replySending = false;
			dismissLoading();
			// forceRelogin wipes all stored credentials and opens the login screen. forceloginauto
			// drops only the session id, logs in again and resubmits on code 2, keeping
			// replySending true meanwhile. Anything else is shown as a toast.
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				activity.startActivity(new Intent(activity, LoginAct.class));
			} else if (errorStr.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				replySending = true;
				AppUtils.autoLogin(activity, new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						replySending = false;
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							submitReply();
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
		public void handleUnknowResult(String result) {
			// Each failure path clears replySending and the loading dialog before the toast.
			replySending = false;
			dismissLoading();
			showToast("unknowResult--" + result);
		}

		@Override
		public void handleTimeOut() {
			replySending = false;
			dismissLoading();
			showToast("发布超时，请稍后再试");
		}
	}

	public void showToast(String text) {
		ToastUtil.showToast(activity, text);
	}

	public void showLoginPrompt() {
		ToastUtil.showLoginPrompt(activity);
	}

	public boolean isLoggedIn() {
		// True whenever NetworkUtils.checkNetwork returns a non-empty string.
		String logid = NetworkUtils.checkNetwork(activity);
		if (logid.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public void setDestroyed(boolean value) {
		destroyed = value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Without a stored uid and auto-login key, the login screen opens and no text is
			// captured.
			if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
				Intent intent = new Intent(activity, LoginAct.class);
				activity.startActivity(intent);
				return;
			}
			messageText = inputEdit.getText().toString().trim();
			if (!isLoggedIn()) {
				showLoginPrompt();
				return;
			}
			// Sending waits until no upload is running and every photo record after the
			// placeholder is in state "2".
			if (PicUploader.uploading) {
				showToast("图片正在上传...");
				return;
			}

			boolean flag = false;
			for (int i = 1; i < commentItems.size(); i++) {
				SerialRecord object = commentItems.get(i);
				if (null != object) {
					if (!object.getState().equals("2")) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				ToastUtil.showToast(activity, "图片正在上传...");
				return;
			}

			// Blank text is refused even when photos are attached.
			if (AppUtils.isBlank(messageText)) {
				showToast("请填写评论内容");
				inputEdit.requestFocus();
				return;
			}
			// checkLoginAndSubmit repeats the credential and isLoggedIn checks before it logs in
			// automatically.
			checkLoginAndSubmit();
			break;
		case R.id.input_info:
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
			}
			if (photoContainer.getVisibility() == View.VISIBLE) {
				photoContainer.setVisibility(View.GONE);
				photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);
			}
			break;
		case R.id.ll_face:
			// The face and photo buttons hide the keyboard, close the other panel and toggle their
			// own, so at most one panel is open.
			hideInputKeyboard();
			if (photoContainer.getVisibility() == View.VISIBLE) {
				photoContainer.setVisibility(View.GONE);
				photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);
			}
            if (faceContainer.getVisibility() == View.GONE) {
                faceContainer.setVisibility(View.VISIBLE);
                faceIcon.setBackgroundResource(R.drawable.forum_detail_face_on);
            } else {
                faceContainer.setVisibility(View.GONE);
                faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
            }
			break;
		case R.id.ll_photo:
			hideInputKeyboard();

            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                faceIcon.setBackgroundResource(R.drawable.forum_detail_face_off);
            }
			if (photoContainer.getVisibility() == View.GONE) {
				photoContainer.setVisibility(View.VISIBLE);
				photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_on);
			} else {
				photoContainer.setVisibility(View.GONE);
				photoIcon.setBackgroundResource(R.drawable.forum_detail_photo_off);
			}
			break;
		case R.id.tv_complete:
			// Only closes the dialog; text and photos stay, and showCommentDialog brings them
			// back.
			dialog.dismiss();
			break;
		}
	}
}
