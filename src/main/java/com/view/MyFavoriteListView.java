/*
 * Shows one category of the signed-in user's saved items (news, person, yellowpage, dianpu, forum,
 * bangdan or dianping) as a paged ListView inside a host BaseActivity, with an edit mode for
 * choosing rows and deleting them. reload and loadNextPage post the category's controlAction with
 * a page number and the stored session id, and ResponseHandler turns each JSON "res" array into
 * string maps in newItems before moving them into items, which FavoriteAdapter renders with a row
 * layout per category. The flags loading, deleting, refreshing, finished and detached are shared
 * between the callers and the request callbacks, and they decide whether a new request may start.
 * Each row map's "choose" entry holds that row's selection state for edit mode. Deletes go from
 * confirmDelete or confirmDeleteItem to deleteSelected or deleteItem, whose success callbacks
 * remove rows locally and call reload once the list is empty.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.ForumHome;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.InfoIndex;
import com.selmevia.www.LoginAct;
import com.selmevia.www.MyFavoriteList_New;
import com.selmevia.www.PersonList;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopHome;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopPingjiaDetail_New;
import com.selmevia.www.ShopTeseBangdanAct;
import com.selmevia.www.ShopTeseBangdanDetailAct;
import com.selmevia.www.YellowpageList;

import app.adapter.BaseListAdapter;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import app.image.CircleTransform;
import app.model.TaggedMessage;
import app.popup.SharePopupWindow;
import app.shop.CenteredImageSpan2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.listener.ImageLoadListener;
import callback.ResultCallback;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏 列表视图
 * 
 * 新闻、人才、黄页、店铺、论坛、榜单、点评等收藏内容的列表都由这个模块显示
 */
public class MyFavoriteListView implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Host screen for every request and click handled here: it supplies login state, toasts,
	 * loading dialogs and starts the detail or browse screens.
	 */
	public BaseActivity activity;
	/**
	 * Inflated once in the constructor; initViews finds every child view inside it, and showPopup
	 * anchors the share popup to it.
	 */
	public View rootView;

	// 管理页面必须参数
	public PrefsStore sessionStore;

	// 列表相关变量
	public String category = "news";
	/**
	 * Rows currently shown by the adapter. Each map holds string fields under shared keys (infoid,
	 * title, date, pic and so on) plus the choose flag. reload replaces this list object, so code
	 * must read the field each time rather than keep an old reference.
	 */
	public ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one response: ResponseHandler appends the parsed rows here and then copies
	 * them into items. loadNextPage clears it before each request and reload replaces it.
	 */
	public ArrayList<Map<String, String>> newItems = new ArrayList<Map<String, String>>();
	/**
	 * Request parameters for the list. reload rebuilds this map with the category's controlAction,
	 * so loadNextPage only needs to update page and sessionid before sending it again.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Holds "yes" or "no". It becomes "no" when a response carries fewer than 20 rows, and only
	 * reload sets it back to "yes".
	 */
	public String hasMore = "yes";
	/**
	 * True while the next successful response is the first page; ResponseHandler then refills
	 * items and binds the adapter instead of appending, and clears this flag afterwards.
	 */
	public boolean refreshing = true;
	/**
	 * Next page number to request. It starts at 1 and is increased only after a response that
	 * still reports more rows.
	 */
	public int page = 1;
	public FavoriteAdapter adapter;
	public ListView listView;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	public String lastId = "0";
	public LinearLayout noDataLayout;
	public TextView noDataText;
	public TextView noDataButton;
	public LinearLayout loadingLayout;
	public LoadingImageView loadingImage;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public ImageOptions imageOptions;
	public ImageOptions avatarOptions;
	/**
	 * Set while a list request is in flight; loadData and the scroll listener skip starting
	 * another request until a callback clears it.
	 */
	public boolean loading = false;
	/**
	 * Set while a delete confirm dialog is open or a delete request runs, so a second dialog or a
	 * duplicate request cannot start; the dialog buttons and the delete callbacks clear it.
	 */
	public boolean deleting = false;
	/**
	 * Changed through setDetached; while true, the request callbacks return before touching views
	 * or rows.
	 */
	public boolean detached = false;
	/**
	 * Width of one tile in a three-column grid, computed from the screen width in the constructor;
	 * itemHeight is derived from it.
	 */
	public int itemWidth = 0;
	public int itemHeight = 0;
	/**
	 * Set after a response is parsed without an exception. From then on loadData returns at once,
	 * while reload and loadNextPage do not check it.
	 */
	public boolean finished = false;
	/**
	 * Browse page URL for the bangdan category, taken from bangdan_index of the first response
	 * that carries it and passed on by the no-data button.
	 */
	public String bangdanIndex = "";
	/**
	 * True after select-all. Rows parsed while it is set start out chosen, so pages loaded later
	 * join the selection.
	 */
	public boolean allChosen = false;
	/**
	 * While true, rows show a checkbox and a tap on a row toggles its selection instead of opening
	 * the detail screen.
	 */
	public boolean editMode = false;

	// 分享相关
	public String shareTitle = "";
	public String shareText = "";
	public String shareUrl = "";
	public String shareImage = "";
	public SharePopupWindow sharePopup;

	// 底部有关
	public final String chooseKey = "choose";
	/**
	 * Bottom bar with the select-all toggle and the delete button; shown only in edit mode.
	 */
	public RelativeLayout deleteLayout;
	public TextView deleteText;
	public LinearLayout chooseLayout;
	public ImageView chooseImage;

	/**
	 * Category codes. The same values also appear as string literals in the request, delete and
	 * click code, so changing one of these means changing those literals as well.
	 */
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public static final String TYPE_SHOP = "dianpu";
	public static final String TYPE_FORUM = "forum";
	public static final String TYPE_BANGDAN = "bangdan";
	public static final String TYPE_DIANPING = "dianping";

	/**
	 * Builds the view for one category and wires its widgets. No request is sent here; the list
	 * loads only when loadData or reload is called.
	 */
	public MyFavoriteListView(BaseActivity activity, String category) {
		this.activity = activity;
		this.category = category;
		// Inflated without a parent, so the host places it through getRootView.
		this.rootView = View.inflate(this.activity, R.layout.my_favorite_list_view_item, null);
		this.sessionStore = new PrefsStore(activity);

		editMode = false;
		// A null category becomes empty so the many category.equals calls cannot throw; an empty
		// category matches no branch, sends no controlAction and renders no rows.
		if (this.category == null) {
			this.category = "";
		}

		deleting = false;

		// The same placeholder drawable is used while loading, on error and for a null URL, so a
		// missing picture always shows the no-picture image.
		imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);

		// Avatars are cropped to a circle by CircleTransform and fall back to the default avatar
		// drawable in all three cases.
		avatarOptions = ImageOptions.bitmapTransform(new CircleTransform()).placeholder(R.drawable.tab_mine_avatar_default)
				.error(R.drawable.tab_mine_avatar_default).fallback(R.drawable.tab_mine_avatar_default);

		@SuppressWarnings("deprecation")
		int mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		// Splits the screen into three columns after 36dp of margins. E.g. a 1080px screen at
		// density 3 gives (1080 - 108) / 3 = 324, and itemHeight = 324 * 79 / 113 = 226 after
		// truncation.
		itemWidth = (int) ((mScreenWidth - DisplayUtils.dpToPx(activity, 36)) / 3.0f);
		itemHeight = (int) (itemWidth * 79 / 113.0f);

		// Must run last, because it looks up views inside the rootView inflated above.
		this.initViews();
	}

	/**
	 * Creates a new popup from the current share fields on every call and toggles it against
	 * rootView.
	 */
	public final void showPopup() {
		sharePopup = new SharePopupWindow(this.activity, shareTitle, shareText, shareUrl, shareImage);
		sharePopup.togglePopup(this.rootView);
	}

	/**
	 * 将文本中的表情标记替换成图片
	 */
	public CharSequence parseEmoji(String message) {
		// Returns null when no face marker matched, which includes a blank message, so callers
		// fall back to plain HTML text.
		boolean needParse = false;

		if (AppUtils.isNotBlank(message)) {
			// Scans every face of every set in FaceTable and swaps each title marker for an img
			// tag whose src is the value from getSize; the ImageGetter below parses that src back
			// into a drawable resource id.
			int imageSetSize = FaceTable.allFaceSets.length;
			for (int i = 0; i < imageSetSize; i++) {
				int imageSetRowSize = FaceTable.allFaceSets[i].length;
				for (int j = 0; j < imageSetRowSize; j++) {
					TaggedMessage face = FaceTable.allFaceSets[i][j];
					String findIt = face.getTitle();

					int position = message.indexOf(findIt);
					if (position != -1) {
						String replaceIt = "<img src='" + face.getSize() + "'/>";
						// replace swaps every occurrence of the marker, not only the one found by
						// indexOf.
						message = message.replace(findIt, replaceIt);

						needParse = true;
					}
				}
			}
		}

		if (needParse) {
			// Html.fromHtml also interprets any other markup or entities already present in the
			// message, not only the img tags added above.
			CharSequence charSequence = Html.fromHtml(message, new Html.ImageGetter() {
				@Override
				@SuppressWarnings("deprecation")
				public Drawable getDrawable(String imageId) {
					Drawable d;
					// A src that does not parse as an integer makes the getter return null for
					// that image.
					try {
						d = activity.getResources().getDrawable(Integer.parseInt(imageId));
					} catch (NumberFormatException e) {
						return null;
					}

					int originalWidth = d.getIntrinsicWidth();
					int originalHeight = d.getIntrinsicHeight();

					// Scales each face to 20dp high while keeping its aspect ratio. E.g. a 48x48
					// face at density 3 has a 60px target, scale 1.25, and gets bounds 60x60.
					float newHeight = DisplayUtils.dpToPx(activity, 20);
					if (originalHeight != newHeight) {
						float scale = newHeight / originalHeight;

						originalHeight = (int) newHeight;
						originalWidth = (int) (originalWidth * scale);
					}

					d.setBounds(0, 0, originalWidth, originalHeight);

					return d;
				}
			}, null);

			return charSequence;
		}

		return null;
	}

	/**
	 * Toggle chooseAll button
	 */
	public final void toggleSelectAll() {
		// Flips allChosen and writes the matching choose value into every loaded row, then redraws
		// the rows and swaps the select-all icon to match.
		if (allChosen) {
			allChosen = false;

			int size = items.size();
			for (int i = 0; i < size; i++) {
				items.get(i).put(chooseKey, "0");
			}

			adapter.notifyDataSetChanged();
			chooseImage.setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
		} else {
			allChosen = true;

			int size = items.size();
			for (int i = 0; i < size; i++) {
				items.get(i).put(chooseKey, "1");
			}

			adapter.notifyDataSetChanged();
			chooseImage.setBackgroundResource(R.drawable.shop_tousu_type_choose);
		}
	}

	/**
	 * Confirm delete
	 */
	public void confirmDelete() {
		// When not logged in, the host's no-network tip is shown instead of a dialog.
		if (false == this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
		} else {
			// A dialog or delete already in progress makes this call do nothing.
			if (deleting) {
				return;
			}

			final ConfirmDialog dialog = new ConfirmDialog(this.activity);
			dialog.setMessage("确定删除该信息？");
			dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// deleting is cleared before deleteSelectedFor runs, because deleteSelected
					// returns early while the flag is set.
					setDeleting(MyFavoriteListView.this, false);
					deleteSelectedFor(MyFavoriteListView.this);
				}
			});
			dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setDeleting(MyFavoriteListView.this, false);
				}
			});

			// Dismissing by back press or outside tap also clears the flag; without it no later
			// delete could start.
			dialog.getDialog().setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					setDeleting(MyFavoriteListView.this, false);
				}
			});

			// Set last, once all three ways of closing the dialog are wired to clear it again.
			this.deleting = true;
		}
	}

	/**
	 * Confirm delete Item
	 *
	 */
	public void confirmDeleteItem(final int position) {
		// Same flow as confirmDelete but for a single row; position is kept by the positive
		// listener and handed to deleteItem on confirmation.
		if (false == this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
		} else {
			if (deleting) {
				return;
			}

			final ConfirmDialog dialog = new ConfirmDialog(this.activity);
			dialog.setMessage("确定删除该信息？");
			dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setDeleting(MyFavoriteListView.this, false);
					deleteItemFor(MyFavoriteListView.this, position);
				}
			});
			dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setDeleting(MyFavoriteListView.this, false);
				}
			});

			dialog.getDialog().setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					setDeleting(MyFavoriteListView.this, false);
				}
			});

			this.deleting = true;
		}
	}

	/**
	 * 切换编辑模式
	 */
	public void toggleEditMode() {
		// Leaving edit mode clears every row's choose flag and allChosen. Entering it shows the
		// delete bar and resets the select-all icon, while the rows keep their choose values,
		// which the previous exit left at "0".
		if (editMode) {
			// turn to normal mode
			deleteLayout.setVisibility(View.GONE);
			listView.setPadding(0, DisplayUtils.dpToPx(this.activity, 5), 0, 0);

			int size = items.size();
			for (int i = 0; i < size; i++) {
				items.get(i).put(chooseKey, "0");
			}

			adapter.notifyDataSetChanged();
			editMode = false;
			allChosen = false;
		} else {
			// turn to edit mode
			editMode = true;
			deleteLayout.setVisibility(View.VISIBLE);
			// The 91dp bottom padding is set only while deleteLayout is shown; the branch above
			// restores a zero bottom padding.
			listView.setPadding(0, DisplayUtils.dpToPx(this.activity, 5), 0, DisplayUtils.dpToPx(this.activity, 91));

			chooseImage.setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据选择删除收藏
	 */
	public final void deleteSelected() {
		// Not logged in shows the no-network tip; a delete already running makes this call do
		// nothing.
		if (false == this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
		} else {
			if (deleting) {
				return;
			}

			// Set before the request is sent so a second tap cannot post the same delete twice.
			deleting = true;
			this.activity.showLoading2("删除中...");

			int size = items.size();

			String ids = "";

			// Joins the infoid of each chosen row with commas. E.g. rows 12 (chosen), 15 and 31
			// (chosen) give ids "12,31" and idArr [12, 31]; idArr is kept for the local store
			// update after success.
			final ArrayList<String> idArr = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				Map<String, String> item = items.get(i);

				String choose = item.get(chooseKey);
				String id = item.get("infoid");

				if (choose.equals("1")) {
					if (AppUtils.isBlank(ids)) {
						ids = id;
					} else {
						ids += "," + id;
					}

					idArr.add(id);
				}
			}

			HashMap<String, String> params = new HashMap<String, String>();

			// Person and yellowpage share one endpoint. A category outside these six adds no
			// controlAction, so only ids and sessionid are posted.
			if (this.category.equals("news")) {
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/news");
			} else if (this.category.equals("person") || this.category.equals("yellowpage")) {
				// 人才和黄页的删除
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/c");
			} else if (this.category.equals("dianpu")) {
				// 店铺的删除
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/shop");
			} else if (this.category.equals("forum")) {
				// 论坛帖子的删除
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/tie");
			} else if (this.category.equals("bangdan")) {
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/theme");
			} else if (this.category.equals("dianping")) {
				params.put("ids", ids);
				params.put("controlAction", "my/collect/del/dp");
			}

			params.put("sessionid", this.sessionStore.getString("userSessionID"));

			HttpHelper.postDefault(activity, params, 0, new ResultCallback() {
				@Override
				public void handleOkResult(JSONObject jsonObject) {
					// Cleared first so a later delete is not blocked by this one.
					setDeleting(MyFavoriteListView.this, false);
					// Removes each deleted id from the locally stored favorite list for the
					// category; bangdan has no branch here and is skipped. This runs before the
					// detached check, so the store is updated even after the view is detached.
					int size = idArr.size();
					for (int i = 0; i < size; i++) {
						String deletedId = idArr.get(i);

						if (MyFavoriteListView.this.category.equals("news")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_news", deletedId, "delete");
						} else if (MyFavoriteListView.this.category.equals("person")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_person", deletedId, "delete");
						} else if (MyFavoriteListView.this.category.equals("yellowpage")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_yellowpage", deletedId, "delete");
						} else if (MyFavoriteListView.this.category.equals("dianpu")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_shop", deletedId, "delete");
						} else if (MyFavoriteListView.this.category.equals("forum")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_forum", deletedId, "delete");
						} else if (MyFavoriteListView.this.category.equals("dianping")) {
							AppUtils.updateListEntry(MyFavoriteListView.this.activity, "shoucang_shop_pingjia", deletedId, "delete");
						}
					}

					// Past this point the callback changes views and items, so a detached view
					// stops here.
					if (isDetached(MyFavoriteListView.this)) {
						return;
					}

					MyFavoriteListView.this.activity.showToast("删除成功");

					// delete from the listView
					adapter.dataChanged = true;

					// Drops every chosen row. Stepping i back after a removal re-checks the index
					// that the following row has just shifted into.
					for (int i = 0; i < items.size(); i++) {
						if (((String) (items.get(i).get("choose")))
							.equals("1")) {
							items.remove(i);
							i -= 1;
						}
					}

					adapter.notifyDataSetChanged();
					MyFavoriteListView.this.activity.dismissLoading();

					// An emptied list triggers reload, which requests page 1 again and shows the
					// no-data layout if nothing comes back.
					if (items.size() == 0) {
						reload();
					}
				}

				@Override
				public void handleErrorStr(String errorStr) {
					if (isDetached(MyFavoriteListView.this)) {
						return;
					}

					MyFavoriteListView.this.activity.dismissLoading();
					setDeleting(MyFavoriteListView.this, false);

					// forceRelogin wipes the four stored login keys and opens the login screen;
					// forceloginauto clears only the session id and tries an automatic login
					// before retrying.
					if (errorStr.equals("forceRelogin")) {
						sessionStore.putString("loginautokey", "");
						sessionStore.putString("uid", "");
						sessionStore.putString("user_name", "");
						sessionStore.putString("userSessionID", "");

						Intent intent = new Intent(MyFavoriteListView.this.activity, LoginAct.class);
						MyFavoriteListView.this.activity.startActivity(intent);

					} else if (errorStr.equals("forceloginauto")) {
						sessionStore.putString("userSessionID", "");
						// Held true while the automatic login runs so no other delete starts; the
						// handler clears it before acting on the result.
						setDeleting(MyFavoriteListView.this, true);
						AppUtils.autoLogin(MyFavoriteListView.this.activity, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								setDeleting(MyFavoriteListView.this, false);
								// Code 2 retries the whole delete from the rows' current choose
								// flags; 0 and 3 show the error text from the message bundle and 1
								// shows a timeout toast.
								switch (msg.what) {
								case 0:
									Bundle bundle = msg.getData();
									String errorStr = bundle.getString("errorStr");

									MyFavoriteListView.this.activity.showToast(errorStr);
									break;
								case 1:
									MyFavoriteListView.this.activity.showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									deleteSelected();
									break;
								case 3:
									Bundle bundle1 = msg.getData();
									String errorStr1 = bundle1.getString("errorStr");

									MyFavoriteListView.this.activity.showToast(errorStr1);
									break;
								default:
									break;
								}
							}
						});
					} else {
						MyFavoriteListView.this.activity.showToast(errorStr);
					}
				}

				@Override
				public void handleTimeOut() {
					if (isDetached(MyFavoriteListView.this)) {
						return;
					}

					// Timeout and unknown results only show a toast, clear deleting and hide the
					// loading dialog; items and the choose flags stay as they were.
					MyFavoriteListView.this.activity.showToast("请求超时，请检查网络后再试");
					setDeleting(MyFavoriteListView.this, false);
					MyFavoriteListView.this.activity.dismissLoading();
				}

				@Override
				public void handleUnknowResult(String errorStr) {
					if (isDetached(MyFavoriteListView.this)) {
						return;
					}

					MyFavoriteListView.this.activity.showToast(errorStr);
					setDeleting(MyFavoriteListView.this, false);
					MyFavoriteListView.this.activity.dismissLoading();
				}
			});
		}
	}

	/**
	 * Delete Item
	 *
	 */
	public final void deleteItem(final int position) {
		// Deletes one row. The id is sent under the key id rather than ids, and only forum, dianpu
		// and bangdan set a controlAction here.
		if (false == this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
		} else {
			if (deleting) {
				return;
			}

			// Set before the request so a second confirmation cannot post again while this one
			// runs.
			deleting = true;
			this.activity.showLoading2("删除中...");

			// position must be a valid index into items when this runs; it is read once here.
			String id = items.get(position).get("infoid");

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("id", id);

			if (this.category.equals("forum")) {
				params.put("controlAction", "my/collect/del/tie");
			} else if (this.category.equals("dianpu")) {
				params.put("controlAction", "my/collect/del/shop");
			} else if (this.category.equals("bangdan")) {
				params.put("controlAction", "my/collect/del/theme");
			}

			params.put("sessionid", this.sessionStore.getString("userSessionID"));

			// The callback keeps the id and removes rows by matching infoid rather than by index,
			// so rows that shift while the request runs do not cause a different row to be
			// removed.
			HttpHelper.postDefault(activity, params, 0, new FavoriteRequestCallback(this, id,
				position));

		}
	}

	public void initViews() {
		// listView and footerView init
		listView = (ListView) rootView.findViewById(R.id.mine_listview);

		// The footer row reports paging state through its progress bar and text; ResponseHandler
		// and loadNextPage switch it between loading and no-more text.
		footerView = View.inflate(activity, R.layout.listview_footer_new, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		// The row-level scroll callbacks come from the inner ScrollListener below, wrapped by
		// listener.EndlessScrollListener.
		listView.setOnScrollListener(new listener.EndlessScrollListener(new ScrollListener()));
		// A transparent selector removes the list's own press highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
		// Added as a non-selectable row, so tapping the footer does not reach onItemClick as an
		// item.
		listView.addFooterView(footerView, null, false);

		// if no data
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.include_nodata);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_msg);
		// The list, the no-data layout and the delete bar all start hidden; a response or edit
		// mode reveals them.
		noDataText.setText("暂无收藏记录");
		noDataButton = (TextView) noDataLayout.findViewById(R.id.tv_btn);
		noDataButton.setOnClickListener(this);
		noDataLayout.setVisibility(View.GONE);

		// loadingLayout
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete);
		chooseLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose);
		chooseLayout.setOnClickListener(this);
		chooseImage = (ImageView) rootView.findViewById(R.id.img_choose);
		deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(this);
		deleteLayout.setVisibility(View.GONE);
	}

	public final void updateSelectAll() {
		// Recomputes allChosen after a single row is toggled, and only in edit mode. An empty list
		// counts as all chosen, so allChosen becomes true.
		if (editMode) {
			boolean isAllSelected = true;

			int size = items.size();
			for (int i = 0; i < size; i++) {
				Map<String, String> item = items.get(i);
				if (!item.get(chooseKey).equals("1")) {
					isAllSelected = false;
				}
			}

			// The select-all icon is redrawn here in both cases so it always matches allChosen.
			if (isAllSelected == true) {
				allChosen = true;
				chooseImage.setBackgroundResource(R.drawable.shop_tousu_type_choose);
			} else {
				allChosen = false;
				chooseImage.setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
			}
		}
	}

	/**
	 * 重新加载列表数据
	 */
	public void reload() {
		// Starts over at page 1 with fresh lists and a new adapter; the adapter is attached to
		// listView only when the first successful response arrives. finished, editMode and
		// allChosen are left as they were.
		items = new ArrayList<Map<String, String>>();
		newItems = new ArrayList<Map<String, String>>();
		loading = false;

		page = 1;

		hasMore = "yes";
		refreshing = true;

		adapter = new FavoriteAdapter(items);

		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startSpinning();

		// Fresh params carry only controlAction, page and sessionid; loadNextPage reuses this map
		// for every later page.
		params = new HashMap<String, String>();

		if (this.category.equals("news")) {
			params.put("controlAction", "my/collect/news");
		} else if (this.category.equals("person")) {
			params.put("controlAction", "my/collect/person");
		} else if (this.category.equals("yellowpage")) {
			params.put("controlAction", "my/collect/yp");
		} else if (this.category.equals("forum")) {
			params.put("controlAction", "my/collect/tie");
		} else if (this.category.equals("dianpu")) {
			params.put("controlAction", "my/collect/shop");
		} else if (this.category.equals("bangdan")) {
			params.put("controlAction", "my/collect/theme");
		} else if (this.category.equals("dianping")) {
			params.put("controlAction", "my/collect/dp");
		}

		// Always page 1 here, because page was reset above.
		params.put("page", "" + page);
		params.put("sessionid", this.sessionStore.getString("userSessionID"));

		// Set just before sending so loadData and the scroll listener do not start a second
		// request.
		loading = true;

		HttpHelper.postDefault(activity, params, 0, new ResponseHandler());
	}

	/**
	 * Load data
	 */
	public void loadData() {
		// Entry point for the first load: nothing happens while a request runs or once finished is
		// set.
		if (loading) {
			return;
		}

		if (finished) return;

		// Page 1 means nothing has loaded yet, so a full reload sets up params; a later page goes
		// straight to loadNextPage.
		if (page == 1) {
			reload();
		} else {
			loadNextPage();
		}
	}

	public void loadNextPage() {
		// With no more pages only the footer text changes and nothing is sent.
		if (hasMore.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多的内容了");

			return;
		}
		
		// Not logged in shows the no-network tip and leaves page and the footer unchanged.
		if (this.activity.isLoggedIn() == false) {
			this.activity.showNoNetworkTip();

			return;
		}

		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("努力加载中...");

		// newItems must start empty because ResponseHandler appends this page's rows to it and
		// then adds all of it to items.
		newItems.clear();
		// Only page and sessionid change; controlAction stays as reload set it, so reload must
		// have run before the first call.
		params.put("page", "" + page);
		params.put("sessionid", this.sessionStore.getString("userSessionID"));

		loading = true;
		HttpHelper.postDefault(activity, params, 0, new ResponseHandler());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Handles the select-all toggle, the delete button and the no-data button; other ids fall
		// through to default.
		switch (view.getId()) {
		case R.id.ll_choose: {
			toggleSelectAll();
			break;
		}

		case R.id.tv_delete: {
			if (deleting) {
				return;
			}

			// Builds the id string only to check that at least one row is chosen; deleteSelected
			// collects the ids again after confirmation.
			int size = items.size();

			String ids = "";
			for (int i = 0; i < size; i++) {
				Map<String, String> item = items.get(i);

				String choose = item.get(chooseKey);
				String id = item.get("infoid");
				if (choose.equals("1")) {
					if (AppUtils.isBlank(ids)) {
						ids = id;
					} else {
						ids += "," + id;
					}
				}
			}

			// With nothing chosen a toast asks for a selection and no dialog is opened.
			if (AppUtils.isBlank(ids)) {
				this.activity.showToast("请选择需要删除的内容");
				return;
			}

			confirmDelete();
			
			break;
		}

		case R.id.tv_btn: {
			// The no-data button opens the browse screen that matches the category; person and
			// shop reset FilterState before starting it.
			if (TYPE_NEWS.equals(category)) {
				this.activity.startActivity(new Intent(this.activity, InfoIndex.class));
			} else if (TYPE_PERSON.equals(category)) {
				FilterState.reset();

				Intent intent = new Intent();
				intent.setClass(this.activity, PersonList.class);
				intent.putExtra("from", "tab_home");
				this.activity.startActivity(intent);
			} else if (TYPE_YELLOWPAGE.equals(category)) {
				Intent intent = new Intent();
				intent.setClass(this.activity, YellowpageList.class);
				intent.putExtra("from", "tab_home");
				this.activity.startActivity(intent);
			} else if (TYPE_FORUM.equals(category)) {
				this.activity.startActivity(new Intent(this.activity, ForumHome.class));
			} else if (TYPE_SHOP.equals(category)) {
				FilterState.reset();

				Intent intent = new Intent(this.activity, ShopList.class);
				this.activity.startActivity(intent);
			} else if (TYPE_BANGDAN.equals(category)) {
				Intent intent = new Intent(this.activity, ShopTeseBangdanAct.class);
				// bangdanIndex comes from the first response and is empty until one has arrived.
				intent.putExtra("url", bangdanIndex);
				this.activity.startActivity(intent);
			} else if (TYPE_DIANPING.equals(category)) {
				this.activity.startActivity(new Intent(this.activity, ShopHome.class));
			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Person and yellowpage rows pass fromTab "MineShoucang" and position, the same extras
		// MineShoucangAdDeleteReceiver reads to remove a row by index.
		if (category.equals("person") || category.equals("yellowpage")) {
			Intent intent = new Intent(activity, AdDetailAct.class);
			intent.putExtra("adId", items.get(position).get("infoid"));
			intent.putExtra("fromTab", "MineShoucang");
			intent.putExtra("position", position);

			this.activity.startActivity(intent);
		} else if (category.equals("news")) {
			// news
			Intent intent = new Intent();
			intent.setClass(activity, InfoDetail.class);
			intent.putExtra("infoId", items.get(position).get("infoid"));
			intent.putExtra("catName", items.get(position).get("sortsname"));
			intent.putExtra("catId", items.get(position).get("catId"));

			activity.startActivity(intent);
		} else if (category.equals("dianpu")) {
			// shop
			Intent intent = new Intent(activity, ShopDetailAct.class);
			// Shop rows need both sid and catid; the catid key is lowercase here, unlike catId for
			// news.
			intent.putExtra("sid", items.get(position).get("infoid").toString());
			intent.putExtra("catid", items.get(position).get("catid").toString());

			activity.startActivity(intent);
		} else if (category.equals("forum")) {
			// forum
			Intent intent = new Intent(activity, ForumDetail.class);
			intent.putExtra("tid", items.get(position).get("infoid").toString());

			activity.startActivity(intent);
		} else if (category.equals("bangdan")) {
			// Bangdan rows open the detail page by the url field saved at parse time.
			String url = items.get(position).get("url").toString();

			activity.startActivity(new Intent(activity, ShopTeseBangdanDetailAct.class).putExtra("url", url));
		} else if (category.equals("dianping")) {
			// 评价
		}
	}

	/**
	 * Handles list responses for both reload and loadNextPage. Unless the view is detached, each
	 * path hides the loading layout and clears loading, except that forceloginauto keeps loading
	 * set until the auto-login handler runs.
	 */
	@SuppressLint("SimpleDateFormat")
	public class ResponseHandler implements ResultCallback {
		@Override
		public void handleUnknowResult(String errorStr) {
			if (isDetached(MyFavoriteListView.this)) {
				return;
			}

			// Unknown results and timeouts keep items and page as they were, so reaching the
			// bottom again requests the same page.
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			loading = false;
			activity.showToast(errorStr);
		}

		@Override
		public void handleTimeOut() {
			if (isDetached(MyFavoriteListView.this)) {
				return;
			}

			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			loading = false;
			activity.showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (isDetached(MyFavoriteListView.this)) {
				return;
			}

			// loading is cleared before the error is handled so a later scroll can request again.
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			// forceRelogin wipes the stored login keys and opens the login screen, and here also
			// finishes the host activity.
			if (errorStr.equals("forceRelogin")) {
				sessionStore.putString("loginautokey", "");
				sessionStore.putString("uid", "");
				sessionStore.putString("user_name", "");
				sessionStore.putString("userSessionID", "");

				Intent intent = new Intent(activity, LoginAct.class);
				activity.startActivity(intent);
				activity.finish();
			} else if (errorStr.equals("forceloginauto")) {
				sessionStore.putString("userSessionID", "");

				// Keeps loading set so scroll events cannot fire requests during the automatic
				// login.
				loading = true;
				AppUtils.autoLogin(activity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						loading = false;
						// Code 2 retries with loadNextPage, which reuses params and page; 0 and 3
						// show the bundle's error text and 1 a timeout toast.
						switch (msg.what) {
						case 0:
							Bundle bundle = msg.getData();
							String errorStr = bundle.getString("errorStr");

							activity.showToast(errorStr);
							break;
						case 1:
							activity.showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							loadNextPage();
							break;
						case 3:
							Bundle bundle1 = msg.getData();
							String errorStr1 = bundle1.getString("errorStr");

							activity.showToast(errorStr1);
							break;
						}
					}
				});
			} else {
				activity.showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject json) {
			if (isDetached(MyFavoriteListView.this)) {
				return;
			}

			try {
				// res is read as a string first: blank means no rows, otherwise it is read again
				// as an array. A missing res throws, which skips the hasMore and finished updates,
				// but the list update after the try still runs with whatever newItems holds.
				String res = json.getString("res");

				// bangdan_index is kept only from the first response that has one.
				if (category.equals("bangdan")) {
					if (AppUtils.isBlank(bangdanIndex)) {
						bangdanIndex = json.optString("bangdan_index");
					}
				}

				// size stays 0 when res is blank, which marks this as the last page below.
				int size = 0;

				if (false == AppUtils.isNotBlank(res)) {
					// 无数据
				} else {
					JSONArray jsonArray = json.getJSONArray("res");

					if (jsonArray != null) {
						size = jsonArray.length();

						// Each branch maps the category's JSON fields onto the shared row keys the
						// adapter reads. getString throws on a missing field, which stops parsing
						// the rest of the page; rows parsed before that are still shown.
						if (category.equals(TYPE_PERSON) || category.equals(TYPE_YELLOWPAGE)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("title", item.getString("title"));
								map.put("infoid", item.getString("id"));
								map.put("date", item.getString("collect_time_format"));

								String typeName = "";

								// 人才取分类简称, 黄页取第一个标签的名称
								if (category.equals(TYPE_PERSON)) {
									typeName = item.getString("sortname_short");
								} else {
									// tagids is checked as a string before being read as an array,
									// so a blank value leaves typeName empty.
									if (AppUtils.isNotBlank(item.getString("tagids"))) {
										JSONArray tagids = item.getJSONArray("tagids");
										if (tagids != null && tagids.length() > 0) {
											typeName = tagids.getJSONObject(0).getString("name");
										}
									}
								}

								map.put("sortsname", typeName);

								map.put("pic", item.optString("cover"));
								String picNumber = item.optString("pic_n");

								// A blank pic_n becomes "0", so the row shows a count of 0 rather
								// than an empty one.
								map.put("pic_n", !AppUtils.isBlank(picNumber) ? picNumber : "0");

								// add choose member
								if (allChosen) {
									// Rows arrive chosen while select-all is on, which keeps the
									// selection complete across pages; every branch below repeats
									// this.
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						} else if (category.equals(TYPE_NEWS)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("infoid", item.getString("itemid"));
								map.put("title", item.getString("subject"));

								// create_time is in seconds and is scaled to milliseconds before
								// formatting; e.g. 90 becomes 90000.
								String date = AppUtils.formatTimeAgo(Long.parseLong(item.getString("create_time")) * 1000L);
								map.put("date", date);
								map.put("sortsname", item.getString("catname"));
								// News stores the category id as catId, the key that onItemClick
								// and getNewsView read for news.
								map.put("catId", item.getString("cats"));
								map.put("pic", item.optString("cover"));

								// add choose member
								if (allChosen) {
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						} else if (category.equals(TYPE_SHOP)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("title", item.getString("name"));
								map.put("infoid", item.getString("sid"));
								map.put("date", item.getString("collect_time_format"));

								String typeName = item.getString("catname");

								map.put("sortsname", typeName);
								map.put("catid", item.getString("catid"));
								map.put("pic", item.optString("thumb"));
								String stars = item.getString("stars");
								// A blank stars value becomes "0" so the half-star helper gets a
								// number string.
								map.put("avgsort", !AppUtils.isBlank(stars) ? stars : "0");

								// add choose member
								if (allChosen) {
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						} else if (category.equals(TYPE_FORUM)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("title", item.getString("title"));
								map.put("infoid", item.getString("id"));

								String date = AppUtils.formatTimeAgo(Long.parseLong(item.getString("dateline")) * 1000L);
								map.put("date", date);

								String message = item.getString("message");

								if (AppUtils.isNotBlank(message)) {
									// content_span keeps only the plain text of the parsed
									// message; getForumView parses content again to get the face
									// images.
									CharSequence cs = parseEmoji(message);
									if (cs != null) {
										map.put("content_span", cs.toString());
									} else {
										map.put("content_span", "");
									}
								}

								map.put("content", message);

								// The avatar URL gets a query suffix from
								// AppConstants.CURRENT_SHARE_TITLE and is then passed through
								// AppUtils.complete.
								String avatarUrl = item.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
								map.put("avatar", AppUtils.complete(activity, avatarUrl));
								map.put("username", item.getString("username"));

								String digest = item.getString("digest");
								// A blank digest becomes "0" because getForumView parses it with
								// Integer.parseInt.
								map.put("digest", !AppUtils.isBlank(digest) ? digest : "0");

								// add choose member
								if (allChosen) {
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						} else if (category.equals(TYPE_BANGDAN)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("title", item.getString("title"));
								map.put("infoid", item.getString("id"));
								map.put("date", item.getString("collect_time_format"));
								map.put("pic", item.optString("pic"));
								map.put("url", item.getString("url"));

								// add choose member
								if (allChosen) {
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						} else if (category.equals(TYPE_DIANPING)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);

								Map<String, String> map = new HashMap<String, String>();

								String avatarUrl = item.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
								map.put("avatar", AppUtils.complete(activity, avatarUrl));

								map.put("username", item.getString("username"));
								map.put("title", item.getString("content"));
								map.put("infoid", item.getString("rid"));
								map.put("date", item.getString("posttime_format"));

								String best = item.optString("best");
								map.put("best", AppUtils.isBlank(best) ? "0" : best);

								String quality1 = item.optString("sort1");
								map.put("sort1", AppUtils.isBlank(quality1) ? "0" : quality1);
								String quality2 = item.optString("sort2");
								map.put("sort2", AppUtils.isBlank(quality2) ? "0" : quality2);
								String quality3 = item.optString("sort3");
								map.put("sort3", AppUtils.isBlank(quality3) ? "0" : quality3);

								JSONObject shop = item.optJSONObject("shop");
								// pid comes from the nested shop object, or is empty when the
								// object is absent; getDianpingView picks the sub-score label from
								// it.
								map.put("pid", shop != null ? shop.optString("pid") : "");

								// add choose member
								if (allChosen) {
									map.put(chooseKey, "1");
								} else {
									map.put(chooseKey, "0");
								}

								newItems.add(map);
							}
						}
					}
				}

				// A short page ends paging: 20 rows leave hasMore at "yes", 19 or fewer set it to
				// "no". A final page of exactly 20 costs one more request, whose shorter result
				// then sets "no".
				if (size < 20) {
					hasMore = "no";
				}
				// Set after every parse that did not throw, which makes later loadData calls
				// return at once.
				finished = true;
			} catch (Exception e) {
				// A parse failure is only logged; the list update below still runs.
				e.printStackTrace();
			}

			// First page: page advances only when more rows remain, so the next request asks for
			// page 2.
			if (refreshing) {
				if (hasMore.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多的内容了");
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					page++;
				}

				// items is cleared before the copy so a retried first page does not duplicate
				// rows; it is refilled in place because the adapter created in reload holds this
				// list.
				items.clear();
				items.addAll(newItems);

				// With rows, a 1ms delayed post makes the list visible after setAdapter below has
				// run. With none, page is still 1 (an empty page sets hasMore to "no" and skips
				// page++), so the no-data layout shows.
				if (items.size() > 0) {
					// 延迟显示列表
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				}
				else if (page == 1 && items.size() == 0) {
					// 没有数据
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.GONE);
				}
				
				// Bound on every refresh because reload created a new adapter each time.
				listView.setAdapter(adapter);
				refreshing = false;
			} else {
				// Later pages append and notify; page advances unless this response was the last
				// page.
				if (hasMore.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多的内容了");
				} else {
					page++;
				}

				// Appends this page's rows after those already shown.
				items.addAll(newItems);
				adapter.notifyDataSetChanged();
			}

			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			
			// Lets the host update its manage button once the rows have changed.
			BaseActivity activity = MyFavoriteListView.this.activity;
			if (activity instanceof MyFavoriteList_New) {
				((MyFavoriteList_New) activity).updateManageButton();
			}
		}
	}

	/**
	 * List entry adapter
	 */
	public class FavoriteAdapter extends BaseListAdapter {
		/**
		 * Set to true whenever rows are removed and to false when the user starts scrolling.
		 */
		public boolean dataChanged = true;
		public boolean loadedOnce = false;

		/**
		 * Caches a news row's child views in the row's tag so a recycled row skips findViewById.
		 */
		public class NewsHolder {
			public LinearLayout root;
			public ImageView chooseImage;
			public TextView title;
			public TextView date;
			public TextView type;
			public ImageView image;

			public static LinearLayout getRoot(NewsHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(NewsHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getChooseImage(NewsHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(NewsHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}
			public static TextView getTitle(NewsHolder view){
				return view.title;
			}
			public static TextView setTitle(NewsHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static TextView getDate(NewsHolder view){
				return view.date;
			}
			public static TextView setDate(NewsHolder view, TextView value){
				view.date = value;
				return value;
			}
			public static TextView getType(NewsHolder view){
				return view.type;
			}
			public static TextView setType(NewsHolder view, TextView value){
				view.type = value;
				return value;
			}
			public static ImageView getImage(NewsHolder view){
				return view.image;
			}
			public static ImageView setImage(NewsHolder view, ImageView value){
				view.image = value;
				return value;
			}

		}

		/**
		 * Child views of a shop row, including the five star images passed together to the
		 * half-star helper.
		 */
		public class ShopHolder {
			public LinearLayout root;
			public ImageView image;
			public TextView title;
			public ImageView star1;
			public ImageView star2;
			public ImageView star3;
			public ImageView star4;
			public ImageView star5;
			public TextView time;
			public ImageView chooseImage;

			public static LinearLayout getRoot(ShopHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(ShopHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getImage(ShopHolder view){
				return view.image;
			}
			public static ImageView setImage(ShopHolder view, ImageView value){
				view.image = value;
				return value;
			}
			public static TextView getTitle(ShopHolder view){
				return view.title;
			}
			public static TextView setTitle(ShopHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static ImageView getStar1(ShopHolder view){
				return view.star1;
			}
			public static ImageView setStar1(ShopHolder view, ImageView value){
				view.star1 = value;
				return value;
			}
			public static ImageView getStar2(ShopHolder view){
				return view.star2;
			}
			public static ImageView setStar2(ShopHolder view, ImageView value){
				view.star2 = value;
				return value;
			}
			public static ImageView getStar3(ShopHolder view){
				return view.star3;
			}
			public static ImageView setStar3(ShopHolder view, ImageView value){
				view.star3 = value;
				return value;
			}
			public static ImageView getStar4(ShopHolder view){
				return view.star4;
			}
			public static ImageView setStar4(ShopHolder view, ImageView value){
				view.star4 = value;
				return value;
			}
			public static ImageView getStar5(ShopHolder view){
				return view.star5;
			}
			public static ImageView setStar5(ShopHolder view, ImageView value){
				view.star5 = value;
				return value;
			}
			public static TextView getTime(ShopHolder view){
				return view.time;
			}
			public static TextView setTime(ShopHolder view, TextView value){
				view.time = value;
				return value;
			}
			public static ImageView getChooseImage(ShopHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(ShopHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}

		}

		/**
		 * Child views of a person or yellowpage row; typeLayout wraps the type badge text.
		 */
		public class PersonHolder {
			public LinearLayout root;
			public ImageView chooseImage;
			public TextView title;
			public ImageView image;
			public LinearLayout typeLayout;
			public TextView typeText;
			public TextView timeText;
			public TextView picCount;

			public static LinearLayout getRoot(PersonHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(PersonHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getChooseImage(PersonHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(PersonHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}
			public static TextView getTitle(PersonHolder view){
				return view.title;
			}
			public static TextView setTitle(PersonHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static ImageView getImage(PersonHolder view){
				return view.image;
			}
			public static ImageView setImage(PersonHolder view, ImageView value){
				view.image = value;
				return value;
			}
			public static LinearLayout getTypeLayout(PersonHolder view){
				return view.typeLayout;
			}
			public static LinearLayout setTypeLayout(PersonHolder view, LinearLayout value){
				view.typeLayout = value;
				return value;
			}
			public static TextView getTypeText(PersonHolder view){
				return view.typeText;
			}
			public static TextView setTypeText(PersonHolder view, TextView value){
				view.typeText = value;
				return value;
			}
			public static TextView getTime(PersonHolder view){
				return view.timeText;
			}
			public static TextView setTime(PersonHolder view, TextView value){
				view.timeText = value;
				return value;
			}
			public static TextView getPicCount(PersonHolder view){
				return view.picCount;
			}
			public static TextView setPicCount(PersonHolder view, TextView value){
				view.picCount = value;
				return value;
			}

		}

		/**
		 * Child views of a forum row: avatar, user name, title, message text and saved time.
		 */
		public class ForumHolder {
			public LinearLayout root;
			public ImageView avatar;
			public TextView username;
			public TextView title;
			public TextView content;
			public TextView time;
			public ImageView chooseImage;

			public static LinearLayout getRoot(ForumHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(ForumHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getAvatar(ForumHolder view){
				return view.avatar;
			}
			public static ImageView setAvatar(ForumHolder view, ImageView value){
				view.avatar = value;
				return value;
			}
			public static TextView getUsername(ForumHolder view){
				return view.username;
			}
			public static TextView setUsername(ForumHolder view, TextView value){
				view.username = value;
				return value;
			}
			public static TextView getTitle(ForumHolder view){
				return view.title;
			}
			public static TextView setTitle(ForumHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static TextView getContent(ForumHolder view){
				return view.content;
			}
			public static TextView setContent(ForumHolder view, TextView value){
				view.content = value;
				return value;
			}
			public static TextView getTime(ForumHolder view){
				return view.time;
			}
			public static TextView setTime(ForumHolder view, TextView value){
				view.time = value;
				return value;
			}
			public static ImageView getChooseImage(ForumHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(ForumHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}

		}

		/**
		 * Child views of a bangdan row: picture, title and saved time.
		 */
		public class BangdanHolder {
			public LinearLayout root;
			public ImageView image;
			public TextView title;
			public TextView time;
			public ImageView chooseImage;

			public static LinearLayout getRoot(BangdanHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(BangdanHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getImage(BangdanHolder view){
				return view.image;
			}
			public static ImageView setImage(BangdanHolder view, ImageView value){
				view.image = value;
				return value;
			}
			public static TextView getTitle(BangdanHolder view){
				return view.title;
			}
			public static TextView setTitle(BangdanHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static TextView getTime(BangdanHolder view){
				return view.time;
			}
			public static TextView setTime(BangdanHolder view, TextView value){
				view.time = value;
				return value;
			}
			public static ImageView getChooseImage(BangdanHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(BangdanHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}

		}

		/**
		 * Child views of a review row, with five star images and the sub-score line in totalScore.
		 */
		public class DianpingHolder {
			public LinearLayout root;
			public ImageView avatar;
			public TextView username;
			public TextView time;
			public ImageView star1;
			public ImageView star2;
			public ImageView star3;
			public ImageView star4;
			public ImageView star5;
			public TextView totalScore;
			public TextView title;
			public ImageView chooseImage;

			public static LinearLayout getRoot(DianpingHolder view){
				return view.root;
			}
			public static LinearLayout setRoot(DianpingHolder view, LinearLayout value){
				view.root = value;
				return value;
			}
			public static ImageView getAvatar(DianpingHolder view){
				return view.avatar;
			}
			public static ImageView setAvatar(DianpingHolder view, ImageView value){
				view.avatar = value;
				return value;
			}
			public static TextView getUsername(DianpingHolder view){
				return view.username;
			}
			public static TextView setUsername(DianpingHolder view, TextView value){
				view.username = value;
				return value;
			}
			public static TextView getTime(DianpingHolder view){
				return view.time;
			}
			public static TextView setTime(DianpingHolder view, TextView value){
				view.time = value;
				return value;
			}
			public static ImageView getStar1(DianpingHolder view){
				return view.star1;
			}
			public static ImageView setStar1(DianpingHolder view, ImageView value){
				view.star1 = value;
				return value;
			}
			public static ImageView getStar2(DianpingHolder view){
				return view.star2;
			}
			public static ImageView setStar2(DianpingHolder view, ImageView value){
				view.star2 = value;
				return value;
			}
			public static ImageView getStar3(DianpingHolder view){
				return view.star3;
			}
			public static ImageView setStar3(DianpingHolder view, ImageView value){
				view.star3 = value;
				return value;
			}
			public static ImageView getStar4(DianpingHolder view){
				return view.star4;
			}
			public static ImageView setStar4(DianpingHolder view, ImageView value){
				view.star4 = value;
				return value;
			}
			public static ImageView getStar5(DianpingHolder view){
				return view.star5;
			}
			public static ImageView setStar5(DianpingHolder view, ImageView value){
				view.star5 = value;
				return value;
			}
			public static TextView getTotalScore(DianpingHolder view){
				return view.totalScore;
			}
			public static TextView setTotalScore(DianpingHolder view, TextView value){
				view.totalScore = value;
				return value;
			}
			public static TextView getTitle(DianpingHolder view){
				return view.title;
			}
			public static TextView setTitle(DianpingHolder view, TextView value){
				view.title = value;
				return value;
			}
			public static ImageView getChooseImage(DianpingHolder view){
				return view.chooseImage;
			}
			public static ImageView setChooseImage(DianpingHolder view, ImageView value){
				view.chooseImage = value;
				return value;
			}

		}

		/**
		 * Hands the row list to BaseListAdapter; each row is built in getItemView.
		 */
		public FavoriteAdapter(ArrayList<Map<String, String>> items) {
			super(items);
		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// Picks the row builder by category; a category matching none returns convertView
			// unchanged. Each category uses its own holder type in the tag, which relies on one
			// list showing a single category.
			Map<String, String> item = items.get(position);

			if (category.equals(TYPE_NEWS)) {
				convertView = getNewsView(convertView, item, position);
			} 
			else if (category.equals(TYPE_PERSON) || category.equals(TYPE_YELLOWPAGE)) {
				convertView = getPersonView(convertView, item);
			} 
			else if (category.equals(TYPE_FORUM)) {
				convertView = getForumView(convertView, item, position);
			} 
			else if (category.equals(TYPE_SHOP)) {
				convertView = getShopView(convertView, item, position);
			} 
			else if (category.equals(TYPE_BANGDAN)) {
				convertView = getBangdanView(convertView, item, position);
			} 
			else if (category.equals(TYPE_DIANPING)) {
				convertView = getDianpingView(convertView, item, position);
			}

			return convertView;
		}

		/**
		 * News rows: title, category badge, saved time and thumbnail; a normal tap opens
		 * InfoDetail with the id and category.
		 */
		public final View getNewsView(View convertView, final Map<String, String> item, final int position) {
			// 新闻资讯 类列表
			final NewsHolder holder;
			final View view;

			// A new row is inflated only when there is nothing to recycle; otherwise its holder
			// comes from the tag set at inflation.
			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_news_new, null);

				holder = new NewsHolder();
				NewsHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				NewsHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));
				NewsHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				NewsHolder.setDate(holder, (TextView) view.findViewById(R.id.tv_date));
				NewsHolder.setType(holder, (TextView) view.findViewById(R.id.tv_type));
				NewsHolder.setImage(holder, (ImageView) view.findViewById(R.id.img));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (NewsHolder) view.getTag();
			}

			// The listener is set again on every bind because a recycled row now shows a different
			// item map.
			NewsHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a tap flips this map's choose flag and its icon directly, then
					// updateSelectAllFor syncs the select-all state without redrawing every row.
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							NewsHolder.getChooseImage(holder).setBackgroundResource(
									R.drawable.shop_tousu_type_choose);
						} else {
							item.put(chooseKey, "0");

							NewsHolder.getChooseImage(holder).setBackgroundResource(
									R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						Intent intent = new Intent();
						intent.setClass(activity, InfoDetail.class);
						intent.putExtra("infoId", item.get("infoid"));
						intent.putExtra("catName", item.get("sortsname"));
						intent.putExtra("catId", item.get("catId"));

						activity.startActivity(intent);
					}
				}
			});

			// The checkbox is redrawn from the map on every bind so a recycled row does not keep
			// another item's icon.
			if (editMode) {
				NewsHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					NewsHolder.getChooseImage(holder).setBackgroundResource(
							R.drawable.shop_tousu_type_choose_no);
				} else {
					NewsHolder.getChooseImage(holder).setBackgroundResource(
							R.drawable.shop_tousu_type_choose);
				}
			} else {
				NewsHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			// adjust layout
			String title = item.get("title");
			// Html.fromHtml renders any markup or entities in the title sent by the server.
			NewsHolder.getTitle(holder).setText(Html.fromHtml(title));

			String date = item.get("date");
			String sortName = item.get("sortsname");
			if (AppUtils.isNotBlank(sortName)) {
				NewsHolder.getType(holder).setText(sortName);
				NewsHolder.getType(holder).setVisibility(View.VISIBLE);
			} else {
				NewsHolder.getType(holder).setVisibility(View.GONE);
			}

			String text = " 收藏于 " + date;
			NewsHolder.getDate(holder).setText(text);

			String pic = item.get("pic");
			// The thumbnail URL is ApiConstants.userPhone followed by the row's pic value.
			Glide.with(view).load(ApiConstants.userPhone + pic)
					.apply(imageOptions)
					.into(NewsHolder.getImage(holder));

			return view;
		}

		/**
		 * Person and yellowpage rows: title, saved time and thumbnail; a normal tap opens
		 * AdDetailAct with the row's id.
		 */
		public final View getPersonView(View convertView, final Map<String, String> item) {
			// 人才 和 黄页 类列表
			final PersonHolder holder;
			final View view;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_person_new, null);

				holder = new PersonHolder();
				PersonHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				PersonHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));
				PersonHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				PersonHolder.setImage(holder, (ImageView) view.findViewById(R.id.img));
				PersonHolder.setTypeLayout(holder, (LinearLayout) view.findViewById(R.id.ll_type));
				PersonHolder.setTypeText(holder, (TextView) view.findViewById(R.id.tv_type));
				PersonHolder.setTime(holder, (TextView) view.findViewById(R.id.tv_time));
				PersonHolder.setPicCount(holder, (TextView) view.findViewById(R.id.tv_pic_num));

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (PersonHolder) view.getTag();
			}

			PersonHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							PersonHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
						}
						else {
							item.put(chooseKey, "0");

							PersonHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						Intent intent = new Intent(activity, AdDetailAct.class);
						intent.putExtra("adId", item.get("infoid"));
						activity.startActivity(intent);
					}
				}
			});

			if (editMode) {
				PersonHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					PersonHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
				}
				else {
					PersonHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
				}
			} else {
				PersonHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			String title = item.get("title");
			PersonHolder.getTitle(holder).setText(Html.fromHtml(title));

			String date = item.get("date");
			PersonHolder.getTime(holder).setText("收藏于 " + date);

			String pic = item.get("pic");
			// Thumbnails for these rows are prefixed with ApiConstants.userAvatarUrl.
			Glide.with(view).load(ApiConstants.userAvatarUrl + pic).apply(imageOptions).into(PersonHolder.getImage(holder));

			// The first branch shows the picture count (e.g. "3图") and the type badge, hiding the
			// badge with INVISIBLE so its space stays; the else branch removes both with GONE.
			if (category == TYPE_PERSON) {
				// show pic and number
				PersonHolder.getPicCount(holder).setVisibility(View.VISIBLE);
				PersonHolder.getPicCount(holder).setText(item.get("pic_n") + "图");

				// show sort_name
				String sortName = item.get("sortsname");
				if (AppUtils.isNotBlank(sortName)) {
					PersonHolder.getTypeLayout(holder).setVisibility(View.VISIBLE);
					PersonHolder.getTypeText(holder).setText(sortName);
				} else {
					PersonHolder.getTypeLayout(holder).setVisibility(View.INVISIBLE);
				}
			} else {
				PersonHolder.getPicCount(holder).setVisibility(View.GONE);
				PersonHolder.getTypeLayout(holder).setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * Shop rows: thumbnail, half-star rating and saved time; a normal tap opens ShopDetailAct
		 * with sid and catid.
		 */
		public final View getShopView(View convertView, final Map<String, String> item, final int position) {
			// 店铺列表
			final ShopHolder holder;
			final View view;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_shop_new, null);

				holder = new ShopHolder();
				ShopHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				ShopHolder.setImage(holder, (ImageView) view.findViewById(R.id.img));
				ShopHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				ShopHolder.setStar1(holder, (ImageView) view.findViewById(R.id.img_star1));
				ShopHolder.setStar2(holder, (ImageView) view.findViewById(R.id.img_star2));
				ShopHolder.setStar3(holder, (ImageView) view.findViewById(R.id.img_star3));
				ShopHolder.setStar4(holder, (ImageView) view.findViewById(R.id.img_star4));
				ShopHolder.setStar5(holder, (ImageView) view.findViewById(R.id.img_star5));
				ShopHolder.setTime(holder, (TextView) view.findViewById(R.id.tv_time_shoucang));
				ShopHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ShopHolder) view.getTag();
			}

			ShopHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							ShopHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
						}
						else {
							item.put(chooseKey, "0");

							ShopHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						Intent intent = new Intent(activity, ShopDetailAct.class);
						intent.putExtra("sid", item.get("infoid"));
						intent.putExtra("catid", item.get("catid"));

						activity.startActivity(intent);
					}
				}
			});

			if (editMode) {
				ShopHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					ShopHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
				}
				else {
					ShopHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
				}
			} else {
				ShopHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			// Shop thumbnails use ApiConstants.deviceId as the URL prefix, as do bangdan pictures.
			Glide.with(activity).load(ApiConstants.deviceId + item.get("pic")).apply(imageOptions).into(ShopHolder.getImage(holder));

			String title = item.get("title");
			ShopHolder.getTitle(holder).setText(Html.fromHtml(title));

			String avgSort = item.get("avgsort");

			ImageView[] earlyicons = { ShopHolder.getStar1(holder), ShopHolder.getStar2(holder), ShopHolder.getStar3(holder), ShopHolder.getStar4(holder), ShopHolder.getStar5(holder) };
			// avgsort is passed to the half-star helper as a string, "0" when the server sent
			// none.
			AppUtils.setStarRatingHalf(earlyicons, avgSort);

			ShopHolder.getTime(holder).setText("收藏于 " + item.get("date"));

			return view;
		}

		/**
		 * Forum rows: avatar, user name, title with an optional essence badge, message with faces
		 * and saved time.
		 */
		public final View getForumView(View convertView, final Map<String, String> item, final int position) {
			// 论坛帖子
			final ForumHolder holder;
			final View view;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_forum_new, null);

				holder = new ForumHolder();
				ForumHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				ForumHolder.setAvatar(holder, (ImageView) view.findViewById(R.id.img_avatar));
				ForumHolder.setUsername(holder, (TextView) view.findViewById(R.id.tv_username));
				ForumHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				ForumHolder.setContent(holder, (TextView) view.findViewById(R.id.tv_content));
				ForumHolder.setTime(holder, (TextView) view.findViewById(R.id.tv_time_shoucang));
				ForumHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ForumHolder) view.getTag();
			}

			ForumHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							ForumHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
						}
						else {
							item.put(chooseKey, "0");

							ForumHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						String tid = item.get("infoid");

						// forum
						Intent intent = new Intent(activity, ForumDetail.class);
						intent.putExtra("tid", tid);

						activity.startActivity(intent);
					}
				}
			});

			if (editMode) {
				ForumHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					ForumHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
				}
				else {
					ForumHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
				}
			} else {
				ForumHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			// Forum avatars load the already completed URL with the circular avatarOptions.
			Glide.with(activity).load(item.get("avatar")).apply(avatarOptions).into(ForumHolder.getAvatar(holder));

			ForumHolder.getUsername(holder).setText(item.get("username"));

			String title = item.get("title");
			String digest = item.get("digest");
			// A digest above 0 puts an image span over the first two characters of "精华 ", sized
			// 28x16dp, and appends the title after the trailing space.
			if (Integer.parseInt(digest) > 0) {
				SpannableString string = new SpannableString("精华 ");

				Drawable imagedrawable = activity.getResources().getDrawable(R.drawable.my_forum_list_jinghua);
				imagedrawable.setBounds(0, 0, DisplayUtils.dpToPx(activity, 28), DisplayUtils.dpToPx(activity, 16));
				CenteredImageSpan2 span = new CenteredImageSpan2(imagedrawable, 1);
				string.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ForumHolder.getTitle(holder).setText(string);
				ForumHolder.getTitle(holder).append(Html.fromHtml(title));
			} else {
				ForumHolder.getTitle(holder).setText(Html.fromHtml(title));
			}

			// Content prefers the face-parsed text, falls back to plain HTML when no face matched,
			// and hides the view when the message is blank.
			CharSequence cs = null;
			String message = item.get("content");

			if (AppUtils.isNotBlank(message)) {
				cs = parseEmoji(message);
			}

			if (cs != null) {
				ForumHolder.getContent(holder).setText(cs);

				ForumHolder.getContent(holder).setVisibility(View.VISIBLE);
			} else if (AppUtils.isNotBlank(message)) {
				ForumHolder.getContent(holder).setText(Html.fromHtml(message));

				ForumHolder.getContent(holder).setVisibility(View.VISIBLE);
			} else {
				ForumHolder.getContent(holder).setVisibility(View.GONE);
			}

			ForumHolder.getTime(holder).setText("收藏于 " + item.get("date"));

			return view;
		}

		/**
		 * Bangdan rows: picture, title and saved time; a normal tap opens the detail page by url.
		 */
		public final View getBangdanView(View convertView, final Map<String, String> item, final int position) {
			// 榜单
			final BangdanHolder holder;
			final View view;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_bangdan_new, null);

				holder = new BangdanHolder();
				BangdanHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				BangdanHolder.setImage(holder, (ImageView) view.findViewById(R.id.img));
				BangdanHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				BangdanHolder.setTime(holder, (TextView) view.findViewById(R.id.tv_time_shoucang));
				BangdanHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (BangdanHolder) view.getTag();
			}

			BangdanHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							BangdanHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
						}
						else {
							item.put(chooseKey, "0");

							BangdanHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						String url = item.get("url");

						// Opens the detail screen with the url saved for this row.
						activity.startActivity(new Intent(activity, ShopTeseBangdanDetailAct.class).putExtra("url", url));
					}
				}
			});

			if (editMode) {
				BangdanHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					BangdanHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
				}
				else {
					BangdanHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
				}
			} else {
				BangdanHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			Glide.with(activity).load(ApiConstants.deviceId + item.get("pic")).apply(imageOptions).into(BangdanHolder.getImage(holder));

			String title = item.get("title");
			BangdanHolder.getTitle(holder).setText(Html.fromHtml(title));

			String text = " 收藏于 " + item.get("date");
			BangdanHolder.getTime(holder).setText(text);

			return view;
		}

		/**
		 * Review rows: avatar, user name, time, a colored star rating, an optional sub-score line
		 * and the review text as title.
		 */
		public final View getDianpingView(View convertView, final Map<String, String> item, final int position) {
			// 评价
			final DianpingHolder holder;
			final View view;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.my_favorite_listview_item_dianping, null);

				holder = new DianpingHolder();
				DianpingHolder.setRoot(holder, (LinearLayout) view.findViewById(R.id.ll_root));
				DianpingHolder.setAvatar(holder, (ImageView) view.findViewById(R.id.img_avatar));
				DianpingHolder.setUsername(holder, (TextView) view.findViewById(R.id.tv_username));
				DianpingHolder.setTime(holder, (TextView) view.findViewById(R.id.tv_time));

				DianpingHolder.setStar1(holder, (ImageView) view.findViewById(R.id.img_star1));
				DianpingHolder.setStar2(holder, (ImageView) view.findViewById(R.id.img_star2));
				DianpingHolder.setStar3(holder, (ImageView) view.findViewById(R.id.img_star3));
				DianpingHolder.setStar4(holder, (ImageView) view.findViewById(R.id.img_star4));
				DianpingHolder.setStar5(holder, (ImageView) view.findViewById(R.id.img_star5));

				DianpingHolder.setTotalScore(holder, (TextView) view.findViewById(R.id.tv_start_all));

				DianpingHolder.setTitle(holder, (TextView) view.findViewById(R.id.tv_title));
				DianpingHolder.setChooseImage(holder, (ImageView) view.findViewById(R.id.img_choose));

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (DianpingHolder) view.getTag();
			}

			DianpingHolder.getRoot(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						if (item.get(chooseKey).equals("0")) {
							item.put(chooseKey, "1");

							DianpingHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
						}
						else {
							item.put(chooseKey, "0");

							DianpingHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
						}

						updateSelectAllFor(MyFavoriteListView.this);
					} else {
						// do page transition
						Map<String, String> item = items.get(position);

						// A normal tap opens ShopPingjiaDetail_New with the review id held in
						// infoid.
						String rid = item.get("infoid");
						Intent intent = new Intent(activity, ShopPingjiaDetail_New.class).putExtra("rid", rid);
						activity.startActivity(intent);
					}
				}
			});

			if (editMode) {
				DianpingHolder.getChooseImage(holder).setVisibility(View.VISIBLE);

				if (item.get(chooseKey).equals("0")) {
					DianpingHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose_no);
				}
				else {
					DianpingHolder.getChooseImage(holder).setBackgroundResource(R.drawable.shop_tousu_type_choose);
				}
			} else {
				DianpingHolder.getChooseImage(holder).setVisibility(View.GONE);
			}

			// Review avatars use the completed URL and the circular avatarOptions.
			Glide.with(activity).load(item.get("avatar")).apply(avatarOptions).into(DianpingHolder.getAvatar(holder));
			DianpingHolder.getUsername(holder).setText(item.get("username"));

			DianpingHolder.getTime(holder).setText(item.get("date"));

			String score = item.get("best");
			score = AppUtils.isBlank(score) ? "0" : score;

			// best is parsed to an int for the star helper; a blank value has already been turned
			// into "0" here and at parse time.
			int goodLevel = Integer.parseInt(score);

			// 星星计算
			ImageView[] earlyicons = { DianpingHolder.getStar1(holder), DianpingHolder.getStar2(holder), DianpingHolder.getStar3(holder), DianpingHolder.getStar4(holder), DianpingHolder.getStar5(holder) };
			AppUtils.setStarRatingColor(earlyicons, goodLevel);

			String sort_name = "";
			String pid = item.get("pid");

			// A pid equal to one of mainCategoryCodes entries 1 to 5 picks the first sub-score
			// label; any other pid, including empty, hides the score line.
			if (pid.equals(FilterOptions2.mainCategoryCodes[1])) {
				sort_name = "口味";
			}
			else if (pid.equals(FilterOptions2.mainCategoryCodes[2])) {
				sort_name = "项目";
			}
			else if (pid.equals(FilterOptions2.mainCategoryCodes[3])) {
				sort_name = "产品";
			}
			else if (pid.equals(FilterOptions2.mainCategoryCodes[4])) {
				sort_name = "效果";
			}
			else if (pid.equals(FilterOptions2.mainCategoryCodes[5])) {
				sort_name = "设施";
			}
			else {
				sort_name = "";
			}

			if (AppUtils.isNotBlank(sort_name)) {
				DianpingHolder.getTotalScore(holder).setVisibility(View.VISIBLE);

				String quality1Text = item.get("sort1");
				String quality2Text = item.get("sort2");
				String quality3Text = item.get("sort3");

				// E.g. 口味 with sort1 4, sort3 5, sort2 3 and best 4 gives "口味: 4  环境: 5  服务: 3
				// 总体: 满意"; a best outside 1 to 5 leaves nothing after 总体.
				String text = sort_name + ": " + quality1Text + "  环境: " + quality3Text + "  服务: " + quality2Text + "  总体: ";
				int goodLevelText = Integer.parseInt(score);
				if (goodLevelText == 1) {
					text += "极差";
				} else if (goodLevelText == 2) {
					text += "欠佳";
				} else if (goodLevelText == 3) {
					text += "一般";
				} else if (goodLevelText == 4) {
					text += "满意";
				} else if (goodLevelText == 5) {
					text += "推荐";
				}

				DianpingHolder.getTotalScore(holder).setText(text);
			} else {
				DianpingHolder.getTotalScore(holder).setVisibility(View.GONE);
			}

			String title = item.get("title");
			DianpingHolder.getTitle(holder).setText(Html.fromHtml(title));

			return view;
		}
	}

	/**
	 * Receives callbacks from listener.EndlessScrollListener; only reaching the bottom and
	 * starting a scroll change any state here.
	 */
	public class ScrollListener implements listener.EndlessScrollListener.ScrollCallback {
		@Override
		public void onReachBottom(boolean bottomReached) {
			// Requests the next page at the bottom when no request runs; loadNextPage itself stops
			// when hasMore is "no".
			if (bottomReached && !isLoading(MyFavoriteListView.this)) {
				loadNextPage();
			}
		}

		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {
			if (detached) {
				return;
			}
		}

		@Override
		public void onScrollStateChanged(int lastVisibleItem) {

		}

		@Override
		public void onFlingChanged(boolean topReached) {

		}

		@Override
		public void onScrollStarted() {
			// Clears the adapter's dataChanged flag once scrolling begins.
			adapter.dataChanged = false;
		}

	}

	/**
	 * Handles the response to deleteItem for one row, keeping its id for the local removal and its
	 * position for a retry after automatic login.
	 */
	private class FavoriteRequestCallback implements ResultCallback {
		private MyFavoriteListView self;
		private String id;
		private int position;

		public FavoriteRequestCallback(MyFavoriteListView self, String id, int position) {
			this.self = self;
			this.id = id;
			this.position = position;
		}

		@Override
		public void handleOkResult(JSONObject jsonObject) {
			// Here the detached check comes before the local store update, so a detached view
			// leaves the store unchanged.
			if (isDetached(self)) {
				return;
			}

			setDeleting(self, false);

			// Drops the id from the locally stored list for the category; bangdan has no branch
			// and is skipped.
			if (self.category.equals("news")) {
				AppUtils.updateListEntry(self.activity, "shoucang_news", id, "delete");
			} else if (self.category.equals("person")) {
				AppUtils.updateListEntry(self.activity, "shoucang_person", id, "delete");
			} else if (self.category.equals("yellowpage")) {
				AppUtils.updateListEntry(self.activity, "shoucang_yellowpage", id, "delete");
			} else if (self.category.equals("dianpu")) {
				AppUtils.updateListEntry(self.activity, "shoucang_shop", id, "delete");
			} else if (self.category.equals("forum")) {
				AppUtils.updateListEntry(self.activity, "shoucang_forum", id, "delete");
			} else if (category.equals("dianping")) {
				AppUtils.updateListEntry(self.activity, "shoucang_shop_pingjia", id, "delete");
			}

			if (isDetached(self)) {
				return;
			}

			self.activity.showToast("删除成功");

			// delete from the listView
			adapter.dataChanged = true;

			// Removes every row whose infoid equals the deleted id; i steps back so the row
			// shifted into index i is checked too.
			for (int i = 0; i < items.size(); i++) {
				if (id.equals(items.get(i).get("infoid"))) {
					items.remove(i);
					i -= 1;
				}
			}

			adapter.notifyDataSetChanged();
			self.activity.dismissLoading();

			if (items.size() == 0) {
				reload();
			}
		}

		@Override
		public void handleErrorStr(String errorStr) {
			if (isDetached(self)) {
				return;
			}

			// Rows are redrawn before the error is handled; items itself is not changed on
			// failure.
			adapter.notifyDataSetChanged();

			self.activity.dismissLoading();
			setDeleting(self, false);

			if (errorStr.equals("forceRelogin")) {
				sessionStore.putString("loginautokey", "");
				sessionStore.putString("uid", "");
				sessionStore.putString("user_name", "");
				sessionStore.putString("userSessionID", "");

				Intent intent = new Intent(self.activity, LoginAct.class);
				self.activity.startActivity(intent);
			} else if (errorStr.equals("forceloginauto")) {
				sessionStore.putString("userSessionID", "");

				// Held true while the automatic login runs; the handler clears it before acting on
				// the result.
				setDeleting(self, true);
				AppUtils.autoLogin(self.activity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						setDeleting(self, false);
						switch (msg.what) {
						case 0:
							Bundle bundle = msg.getData();
							String errorStr = bundle.getString("errorStr");

							self.activity.showToast(errorStr);
							break;
						case 1:
							self.activity.showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							// Code 2 retries deleteItem with the saved position, so the row is
							// looked up again by that index.
							deleteItem(position);
							break;
						case 3:
							Bundle bundle1 = msg.getData();
							String errorStr1 = bundle1.getString("errorStr");

							self.activity.showToast(errorStr1);
							break;
						}
					}
				});
			} else {
				self.activity.showToast(errorStr);
			}
		}

		@Override
		public void handleTimeOut() {
			if (isDetached(self)) {
				return;
			}

			// Timeout and unknown results redraw the rows, show a toast, clear deleting and hide
			// the loading dialog.
			adapter.notifyDataSetChanged();
			self.activity.showToast("请求超时，请检查网络后再试");
			setDeleting(self, false);
			self.activity.dismissLoading();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if (isDetached(self)) {
				return;
			}

			adapter.notifyDataSetChanged();
			self.activity.showToast(errorStr);
			setDeleting(self, false);
			self.activity.dismissLoading();
		}
	}

	/**
	 * Removes a row when a broadcast names it: fromTab must be "MineShoucang", the value
	 * onItemClick passes to AdDetailAct, and position the index that was sent.
	 */
	public class MineShoucangAdDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("fromTab").equals("MineShoucang")) {
				int position = intent.getIntExtra("position", -1);

				// A missing position defaults to -1 and removes nothing.
				if (position != -1) {
					adapter.dataChanged = true;

					// Removal is by index, so the position must still point at the same row when
					// the broadcast arrives.
					items.remove(position);

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public View getRootView() {
		return this.rootView;
	}

	public boolean hasItems() {
		return items.size() > 0;
	}

	/**
	 * Set detached value
	 *
	 * @param isDetached
	 */
	public void setDetached(boolean isDetached) {
		// Callbacks check this flag first and return without touching views or rows while it is
		// true.
		this.detached = isDetached;
	}

	/**
	 * The static accessors below read or write fields of the given instance; each setter returns
	 * the value it stored.
	 */
	public static String getHasMore(MyFavoriteListView instance) {
		return instance.hasMore;
	}

	public static String setHasMore(MyFavoriteListView instance, String value) {
		instance.hasMore = value;
		return value;
	}

	public static int getPage(MyFavoriteListView instance) {
		return instance.page;
	}

	/**
	 * Post-increment: returns the page before the increase, e.g. page 2 returns 2 and leaves page
	 * at 3.
	 */
	public static int incrementPage(MyFavoriteListView instance) {
		return instance.page++;
	}

	public static LinearLayout getLoadingLayout(MyFavoriteListView instance) {
		return instance.loadingLayout;
	}

	public static LoadingImageView getLoadingImage(MyFavoriteListView instance) {
		return instance.loadingImage;
	}

	public static ArrayList getItems(MyFavoriteListView instance) {
		return instance.items;
	}

	public static ListView getListView(MyFavoriteListView instance) {
		return instance.listView;
	}

	public static LinearLayout getNoDataLayout(MyFavoriteListView instance) {
		return instance.noDataLayout;
	}

	public static RelativeLayout getDeleteLayout(MyFavoriteListView instance) {
		return instance.deleteLayout;
	}

	public static FavoriteAdapter getAdapter(MyFavoriteListView instance) {
		return instance.adapter;
	}

	public static boolean isEditMode(MyFavoriteListView instance) {
		return instance.editMode;
	}

	public static void updateSelectAllFor(MyFavoriteListView instance) {
		instance.updateSelectAll();
	}

	public static ImageOptions getImageOptions(MyFavoriteListView instance) {
		return instance.imageOptions;
	}

	public static String setBangdanIndex(MyFavoriteListView instance, String value) {
		instance.bangdanIndex = value;
		return value;
	}

	public static String getBangdanIndex(MyFavoriteListView instance) {
		return instance.bangdanIndex;
	}

	public static ImageOptions getAvatarOptions(MyFavoriteListView instance) {
		return instance.avatarOptions;
	}

	public static boolean isLoading(MyFavoriteListView instance) {
		return instance.loading;
	}

	public static boolean setLoading(MyFavoriteListView instance, boolean value) {
		instance.loading = value;
		return value;
	}

	public static boolean isRefreshing(MyFavoriteListView instance) {
		return instance.refreshing;
	}

	public static boolean setRefreshing(MyFavoriteListView instance, boolean value) {
		instance.refreshing = value;
		return value;
	}

	public static ProgressBar getFooterProgress(MyFavoriteListView instance) {
		return instance.footerProgress;
	}

	public static TextView getFooterText(MyFavoriteListView instance) {
		return instance.footerText;
	}

	/**
	 * Checked at the start of every request callback before any view or row is touched.
	 */
	public static boolean isDetached(MyFavoriteListView instance) {
		return instance.detached;
	}

	/**
	 * The dialog listener in confirmDeleteItem calls this wrapper to run deleteItem on the outer
	 * instance.
	 */
	public static void deleteItemFor(MyFavoriteListView instance, int position) {
		instance.deleteItem(position);
	}

	/**
	 * The confirm dialogs and the delete callbacks change the flag through this setter.
	 */
	public static boolean setDeleting(MyFavoriteListView instance, boolean value) {
		instance.deleting = value;
		return value;
	}

	public static void deleteSelectedFor(MyFavoriteListView instance) {
		instance.deleteSelected();
	}

	public static boolean isAllChosen(MyFavoriteListView instance) {
		return instance.allChosen;
	}

	public static ArrayList getNewItems(MyFavoriteListView instance) {
		return instance.newItems;
	}

	/**
	 * Setting false lets loadData send requests again after the first successful parse.
	 */
	public static boolean setFinished(MyFavoriteListView instance, boolean value) {
		instance.finished = value;
		return value;
	}
}
