/*
 * Shows a shop's reviews as a paged list inside a host activity and handles the actions on each
 * row. The constructor inflates the content view, measures text widths and reads the stored login
 * state. loadReviews requests the first page and loadMoreReviews the pages after it; both report
 * to ReviewLoadCallback, which splits each review's text into a first line and a foldable
 * remainder, parses its images and fills the reviews list that ReviewAdapter renders. From a row
 * the user can open the author's profile, the review detail or a full-screen image, like, favorite
 * or share the review, and reach a ShopReviewMenu on their own reviews. Delete, like and favorite
 * each keep a boolean flag that blocks overlapping requests, and several actions first run
 * AppUtils.autoLogin and continue only on message code 2.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ImageFullScreenActivity_Shop;
import com.selmevia.www.LoadPingjiaEditDataActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail_New;
import com.selmevia.www.ShopPingjiaList;
import com.selmevia.www.ZiliaoDetail;
import com.view.LoadingImageView;
import com.view.MyGridView;
import com.view.RoundAngleFrameLayout;
import com.wapchief.likestarlibrary.like.TCHeartLayout;

import app.adapter.BaseListAdapter;
import app.adapter.ShopGlidePicAdapter;
import callback.ResultCallback;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.dialog.CancelOrNotDialog;
import app.image.CircleTransform;
import image.ImageOptions;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import app.model.ItemRecord;
import app.popup.ShopReviewMenu;
import app.popup.SharePopup5;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import database.AppDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a View or Activity itself: it owns contentView, which getContentView hands out, and acts as
 * the click listener for the refresh text and as the list's item click listener.
 */
public class ShopReviewList2 implements OnClickListener,
		OnItemClickListener, com.lzy.widget.HeaderScrollHelper.ScrollableContainer {

	public ListView listView;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	public LinearLayout noWifiLayout;
	public TextView refreshText;
	public LinearLayout loadingLayout;
	public LoadingImageView loadingImage;
	public LinearLayout noDataLayout;
	public TextView noDataText;

	public ReviewAdapter adapter;

	/**
	 * Backing list given to ReviewAdapter in initLists; it is changed in place (clear, addAll,
	 * remove) so the adapter sees every change, and reassigning it without rebuilding the adapter
	 * would detach the two.
	 */
	public ArrayList<ItemRecord> reviews = new ArrayList<ItemRecord>();
	/**
	 * Staging list for the page being parsed; cleared before each request and copied into reviews
	 * when the response is handled.
	 */
	public ArrayList<ItemRecord> newReviews = new ArrayList<ItemRecord>();
	/**
	 * Built by loadReviews and reused by loadMoreReviews, which only rewrites pageIndex, sessionid
	 * and type, so controlAction and sid come from the first request; loadReviews therefore has to
	 * run before any loadMoreReviews call.
	 */
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	/**
	 * Holds the server's ifHaveNextPage value; once it equals "no", both load methods stop at the
	 * footer's end message instead of sending a request.
	 */
	public String nextPageFlag = "yes";
	/**
	 * True until the first successful response, which replaces the list, attaches the adapter and
	 * footer and scrolls to the selected review; later responses append instead.
	 */
	public boolean firstPageLoad = true;
	/**
	 * Page number for the next request; it is raised only after a response reports more pages, so
	 * page 1 goes first and a failed request repeats the same page.
	 */
	public int pageIndex = 1;
	/**
	 * Set before each list request and cleared in every ReviewLoadCallback method; loadReviews and
	 * ScrollCallback check it so two page requests never overlap.
	 */
	public boolean loading = false;
	/**
	 * Formats post times for the image entries; the constructor replaces it with the instance
	 * AppUtils.withVancouverTimeZone returns.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public int selectedPosition = 0;
	public View contentView;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	public String shopId;
	public BaseActivity activity;
	/**
	 * Computed once in the constructor: false when uid or loginautokey is empty, or when logintype
	 * is not empty; rows use it to decide whether the owner menu can appear.
	 */
	public boolean loggedIn = true;
	public PrefsStore userStorage;
	/**
	 * Blocks a second delete while the confirm dialog, an auto-login or the delete request is
	 * pending.
	 */
	public boolean deleteInProgress = false;
	public String reviewType = "";
	public String listType = "1";
	public String shopName = "";
	/**
	 * Review id to scroll to after the first page loads; "-1" means none.
	 */
	public String selectedReviewId;
	public boolean requestingDetail = false;
	public boolean likeInProgress = false;
	/**
	 * likeIcon and likeCountText hold the views of the row whose like button was tapped last; the
	 * like callback updates these, so they point at one row at a time.
	 */
	public ImageView likeIcon = null;
	public TextView likeCountText = null;
	public String categoryId = "0";
	public Paint textPaint;
	/**
	 * contentWidth is the width one line of review text may use; contentWidthLimit is that width
	 * minus the measured widths of "全文" and "...", used for the shortened second line so both
	 * still fit beside it.
	 */
	public float contentWidth = 0;
	public float contentWidthLimit = 0;
	/**
	 * Cell height passed to each row's image grid. Example: a 1080px screen at density 3 gives
	 * (1080 − 108) / 3 = 324.
	 */
	public int imageSize = 0;
	public SharePopup5 shareHelper;
	/**
	 * Favorite icon of the row tapped last, switched when a favorite request succeeds.
	 */
	public ImageView favoriteIcon = null;
	public boolean favoriteInProgress = false;
	/**
	 * Sent as the list request's type and used to pick the empty-list message.
	 */
	public static final String LIST_TYPE_SELECTED = "1";
	public static final String LIST_TYPE_ALL = "2";
	public static final int MODE_COUNT = 4;
	/**
	 * Type values stored in the local zan_shop_pingjia table and sent to the like-or-report
	 * endpoint.
	 */
	public static final String TYPE_LIKE = "1";
	public static final String TYPE_REPORT = "2";
	public ImageOptions imageRequestOptions;

	// -----------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------
	public ShopReviewList2(BaseActivity activity, String sid,
						   String pid, String title, String selectedPid, String listType, String categoryId) {
		// Display.getWidth gives the screen width in pixels, from which the text and image sizes
		// below are derived.
		Display d = activity.getWindowManager().getDefaultDisplay();
		// 屏幕宽度
		int screenWidth = (int) d.getWidth();

		// A row is inflated only to borrow tv_desc_1's Paint, so text measured here uses the same
		// font size and style as the real rows.
		View v = View.inflate(activity, R.layout.shop_pingjia_item2, null);
		TextView tv = v.findViewById(R.id.tv_desc_1);
		textPaint = tv.getPaint();

		// 点评内容
		contentWidth = screenWidth - DisplayUtils.dpToPx(activity, 30);//左右间隔均为15dp
		// Example: a 1080px screen at density 3 gives contentWidth 1080 − 90 = 990; if "全文"
		// measures 60 and "..." 20, contentWidthLimit becomes 910.
		float quanwenWidth = textPaint.measureText("全文");
		float dianwenWidth = textPaint.measureText("...");
		//除去“全文”和“...”后的可用宽度
		contentWidthLimit = contentWidth - (quanwenWidth + dianwenWidth);

		// 图片宽度
		imageSize = (int) ((screenWidth - DisplayUtils.dpToPx(activity, 36)) / 3.0f);


		this.activity = activity;
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		contentView = View.inflate(activity, R.layout.pingjia_list_view, null);
		userStorage = new PrefsStore(activity);
		requestingDetail = false;
		shopId = sid;
		reviewType = pid;
		shopName = title;
		selectedReviewId = selectedPid;
		// A blank selected id becomes "-1" so the first-page handler can compare it with equals
		// and no null check.
		if (AppUtils.isBlank(selectedReviewId)) {
			selectedReviewId = "-1";
		}
		this.categoryId = categoryId;

		this.listType = listType;


		// An account with a non-empty logintype is treated the same as a logged-out one when
		// deciding on the owner menu.
		if (userStorage.getString("uid").equals("")
				|| userStorage.getString("loginautokey").equals("")) {
			loggedIn = false;
		} else if (!userStorage.getString("logintype").equals("")) {
			loggedIn = false;
		}

		// Avatar requests use a circular transform and show the default avatar while loading, for
		// an empty URL and on failure.
		imageRequestOptions = ImageOptions
				.withTransform(new CircleTransform())
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default);


		// initViews looks up every view the load methods touch, so it runs here before any load
		// can be requested.
		initViews();
		initLists();

		// The share popup is built only for a ShopPingjiaList host, from its share fields; the
		// row's share button checks the same type before using it.
		if (activity instanceof ShopPingjiaList) {
			ShopPingjiaList currentActivity = (ShopPingjiaList) activity;
			shareHelper = new SharePopup5(activity,
					currentActivity.shareTitle, currentActivity.shareContent,
					currentActivity.shareUrl, currentActivity.sharePic, sid);
		}
	}

	/**
	 * Records a like (type "1") or report (type "2") for a review in the local zan_shop_pingjia
	 * table; if the database cannot be opened, nothing is recorded. Each call inserts a new row.
	 */
	public void saveLikeRecord(String rid, String type) {
		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if (null != db) {
			ContentValues values = new ContentValues();
			values.put("rid", rid);
			values.put("type", type);
			db.insert("zan_shop_pingjia", null, values);
			db.close();
		}
	}

	/**
	 * Returns true when at least one local record with this rid and type 2 exists; a database that
	 * cannot be opened counts as not reported. Cursor and database are closed on both paths.
	 */
	public final boolean hasReported(String rid) {
		boolean found = false;
		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if (db == null) {
			return found;
		}

		String condition = "rid=? and type = 2";
		Cursor c = db.query("zan_shop_pingjia", new String[]{
				"rid"}, condition, new String[]{rid}, null,
				null, null);
		if (!c.moveToFirst()) {
			c.close();
			db.close();
			return found;
		}
		c.close();
		db.close();
		return true;
	}

	/**
	 * Same lookup for type 1; ReviewLoadCallback calls it once per parsed review to set the row's
	 * state code to "1".
	 */
	public final boolean hasLiked(String rid) {
		boolean found = false;

		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if (db == null) {
			return found;
		}

		String condition = "rid=? and type = 1";
		Cursor c = db.query("zan_shop_pingjia",
				new String[]{"rid"}, condition,
				new String[]{rid}, null, null, null);
		if (!c.moveToFirst()) {
			c.close();
			db.close();
			return found;
		}
		c.close();
		db.close();
		return true;
	}

	/**
	 * Returns early with no network tip or while a delete is pending, then builds a confirm dialog
	 * whose positive button runs AppUtils.autoLogin and deletes only on code 2. deleteInProgress
	 * is set last, and both buttons and cancel clear it.
	 */
	@SuppressLint("HandlerLeak")
	public void showDeleteConfirm(final ItemRecord item) {
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		if (deleteInProgress) {
			return;
		}

		final CancelOrNotDialog dialog = new CancelOrNotDialog(activity);
		dialog.setMessageText("确认删除");
		dialog.setDescriptionText(
				"是否确认删除此点评？点评一经删除，不可恢复，且已奖励的金币会被扣除。");
		dialog.setPositiveButtonText("确认").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				AppUtils.autoLogin(activity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Cleared before deleteReview runs, because deleteReview returns at once
						// while the flag is set.
						deleteInProgress = false;
						final int msgWhat = msg.what;
						// 0/3: 出错, 1: 超时, 2: 登录成功
						switch (msgWhat) {
							case 2:
								deleteReview(item);
								break;
							case 1:
								activity.showToast("请求超时，请检查网络后重试");
								break;
							case 0:
							case 3:
								Bundle data = msg.getData();
								String errorStr = data.getString("errorStr");
								activity.showToast(errorStr);
								break;
							default:
								break;
						}
					}
				});
			}
		});
		dialog.setNegativeButtonText("返回").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteInProgress = false;
			}
		});
		// A back press or outside touch cancels without either button, so the flag is cleared here
		// too, or no later delete could start.
		dialog.getDialog().setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				deleteInProgress = false;
			}
		});
		deleteInProgress = true;
	}

	@SuppressLint("HandlerLeak")
	public void openEditReview(final ItemRecord item) {
		// Refreshes the session with autoLogin and, on code 2, opens the edit loader with this
		// review's rid plus the shop id, review type and shop name from the constructor;
		// requestingDetail blocks repeats until the handler runs.
		if (requestingDetail) {
			return;
		}

		requestingDetail = true;
		AppUtils.autoLogin(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				requestingDetail = false;
				final int msgWhat = msg.what;
				switch (msgWhat) {
					case 2:
						String rid = item.getFileRef();
						Intent intent = new Intent(activity,
								LoadPingjiaEditDataActivity.class);
						intent.putExtra("rid", rid);
						intent.putExtra("sid", shopId);
						intent.putExtra("pid", reviewType);
						intent.putExtra("shopName", shopName);
						activity.startActivity(intent);
						break;
					case 1:
						activity.showToast("请求超时，请检查网络后重试");
						break;
					case 0:
					case 3:
						Bundle data = msg.getData();
						String errorStr = data.getString("errorStr");
						activity.showToast(errorStr);
						break;
					default:
						break;
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public void toggleFavoriteAfterLogin(final ItemRecord item) {
		// Favorite button entry: without a stored uid and loginautokey it opens LoginAct instead;
		// otherwise it refreshes the session and hands off to toggleFavorite.
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		if (favoriteInProgress) {
			return;
		}

		if (userStorage.getString("uid").equals("")
				|| userStorage.getString("loginautokey").equals("")) {
			Intent intent = new Intent(activity, LoginAct.class);
			activity.startActivity(intent);
			return;
		}

		favoriteInProgress = true;
		AppUtils.autoLogin(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Released before toggleFavorite, which returns early while the flag is set.
				favoriteInProgress = false;
				final int msgWhat = msg.what;
				switch (msgWhat) {
					case 2:
						toggleFavorite(item);
						break;
					case 1:
						activity.showToast("请求超时，请检查网络后重试");
						break;
					case 0:
					case 3:
						Bundle data = msg.getData();
						String errorStr = data.getString("errorStr");
						activity.showToast(errorStr);
						break;
					default:
						break;
				}
			}
		});
	}

	public void deleteReview(final ItemRecord item) {
		// Posts guestbookDelete with the rid, shop id, the item's label text as status and the
		// session id. On success the row leaves the shared list, MyApplication.finishShopDetail
		// gets the shop id and a second request goes out with no callback; forceRelogin and
		// forceloginauto get their own handling and any other failure shows a message.
		if (deleteInProgress) {
			return;
		}

		deleteInProgress = true;
		activity.showLoading2("删除中...");

		HashMap<String, String> requestParams2 = new HashMap<String, String>();
		requestParams2.put("controlAction", "dianpu/guestbookDelete");
		requestParams2.put("rid", item.getFileRef());
		requestParams2.put("sid", shopId);
		requestParams2.put("status", item.getLabelText());
		requestParams2.put("sessionid", userStorage.getString("userSessionID"));

		HttpHelper.postDefault(activity, requestParams2, 0,
				new ResultCallback() {
					@Override
					public void handleOkResult(JSONObject result) {
						activity.dismissLoading();
						deleteInProgress = false;
						activity.showToast("删除成功");

						// Removes the same object the row was bound to, then redraws the list.
						reviews.remove(item);
						adapter.notifyDataSetChanged();
						MyApplication.getInstance().finishShopDetail(shopId);

						HashMap<String, String> hotListParams = new HashMap<String, String>();
						hotListParams.put("rid", item.getFileRef());
						hotListParams.put("sid", shopId);
						Md5Hasher hasher = new Md5Hasher();
						// The key is the MD5 helper's result for a fixed salt prefix joined with
						// the rid; it goes with rid and sid to update_review_app.php.
						String hashedKey = hasher.md5(
								("YOUR_REVIEW_KEY_SALT" + item.getFileRef()), 16);
						hotListParams.put("key", hashedKey);
						HttpHelper
								.postToUrl(activity, ApiConstants.rootUrl
												+ "dianpu/php/update_review_app.php",
										hotListParams, 0, null);

						// When the last review is gone, the empty-state view replaces the list.
						if (reviews.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void handleErrorStr(String result) {
						activity.dismissLoading();
						deleteInProgress = false;
						// forceRelogin wipes the stored login fields, opens LoginAct and finishes
						// the host activity.
						if (result.equals("forceRelogin")) {
							userStorage.putString("loginautokey", "");
							userStorage.putString("uid", "");
							userStorage.putString("user_name", "");
							userStorage.putString("userSessionID", "");
							activity.startActivity(new Intent(activity,
									LoginAct.class));
							activity.finish();
						} else if (result.equals("forceloginauto")) {
							deleteInProgress = true;
							userStorage.putString("userSessionID", "");

							AppUtils.autoLogin(activity, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									final int msgWhat = msg.what;
									switch (msgWhat) {
										case 2:
											deleteInProgress = false;
											deleteReview(item);
											break;
										case 1:
											deleteInProgress = false;
											activity.showToast("请求超时，请检查网络后重试");
											break;
										case 0:
										case 3:
											deleteInProgress = false;
											Bundle data = msg.getData();
											String errorStr = data
													.getString("errorStr");
											activity.showToast(errorStr);
											break;
										default:
											break;
									}
								}
							});
						} else {
							activity.showToast(result);
						}
					}

					@Override
					public void handleTimeOut() {
						activity.dismissLoading();
						deleteInProgress = false;
						activity.showToast("请求超时，请检查网络后再试");
					}

					@Override
					public void handleUnknowResult(String result) {
						activity.dismissLoading();
						deleteInProgress = false;
						activity.showToast(result);
					}
				});
	}

	// -----------------------------------------------------------------------
	// Helpers
	// -----------------------------------------------------------------------

	/**
	 * Setup views
	 */
	public void initViews() {
		// Looks up the list, footer, no-network, loading and empty-state views inside contentView;
		// the list starts hidden and the load methods decide which of these is shown.
		listView = (ListView) contentView.findViewById(R.id.mine_listview);

		// The footer is inflated here but attached only by the first-page handler, and only when
		// more pages exist.
		footerView = View.inflate(activity, R.layout.listview_footer_shop, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		// EndlessScrollListener reports reaching the bottom to ScrollCallback, which starts
		// loadMoreReviews.
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollCallback()));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(this);

		// no wifi
		listView.setVisibility(View.GONE);
		noWifiLayout = (LinearLayout) contentView.findViewById(R.id.include_nowifi);
		refreshText = (TextView) contentView.findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);

		// loading
		loadingLayout = (LinearLayout) contentView.findViewById(R.id.include_loading);
		loadingImage = (LoadingImageView) contentView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		// nodata
		noDataLayout = (LinearLayout) contentView.findViewById(R.id.include_nodata);

		noDataText = (TextView) contentView.findViewById(R.id.tv_nodata_msg);
		// listType "1" and "2" pick the empty message; any other value keeps the layout's own
		// text.
		if (listType.equals(LIST_TYPE_SELECTED)) {
			noDataText.setText("暂无精选点评");
		} else if (listType.equals(LIST_TYPE_ALL)) {
			noDataText.setText("暂无点评");
		}

		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Requests the first page only while no reviews are held, so repeated calls after a successful
	 * load do nothing.
	 */
	public void loadIfEmpty() {
		if (reviews.size() == 0) {
			loadReviews();
		}
	}

	/**
	 * Replaces both lists and the adapter together, since the adapter is built around this exact
	 * reviews list.
	 */
	public void initLists() {
		reviews = new ArrayList<ItemRecord>();
		newReviews = new ArrayList<ItemRecord>();
		adapter = new ReviewAdapter(reviews);
	}

	/**
	 * load the first page of reviews
	 */
	public void loadReviews() {
		// When activity.isLoggedIn() returns false, the no-network state is shown and nothing is
		// requested; otherwise the state layouts are hidden before the checks below.
		if (!activity.isLoggedIn()) {
			listView.setVisibility(View.GONE);
			activity.showNoNetworkTip();
			noWifiLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			return;
		} else {
			listView.setVisibility(View.VISIBLE);
			noWifiLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}

		// nextPageFlag
		if (nextPageFlag.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}

		// loading
		if (loading) {
			return;
		}

		// With nothing shown yet, the list is swapped for the spinning loading view; with rows
		// present, the footer alone signals loading.
		if (reviews.size() == 0) {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}

		// Cleared before the request so the response handler fills it with this page only.
		newReviews.clear();

		// request body
		requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "dianpu/guestbookList5.2");
		requestParams.put("pageIndex", "" + pageIndex);
		requestParams.put("sid", shopId);
		requestParams.put("type", listType);
		requestParams.put("sessionid", userStorage.getString("userSessionID"));

		loading = true;

		HttpHelper.postDefault(activity, requestParams, 0,
				new ReviewLoadCallback());
	}

	/**
	 * load more reviews
	 */
	public void loadMoreReviews() {
		// nextPageFlag
		if (nextPageFlag.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}
		// The loading check lives in ScrollCallback, which calls this only while loading is false;
		// only three keys of the map from loadReviews are rewritten here.
		newReviews.clear();
		requestParams.put("pageIndex", "" + pageIndex);
		requestParams.put("sessionid", userStorage.getString("userSessionID"));
		requestParams.put("type", listType);
		loading = true;
		HttpHelper.postDefault(activity, requestParams, 0,
				new ReviewLoadCallback());
	}

	/**
	 * Renders each review row from the reviews list; canLoadMore is set false by ScrollCallback
	 * when scrolling starts.
	 */
	@SuppressLint("InflateParams")
	public class ReviewAdapter extends BaseListAdapter {
		public boolean canLoadMore = true;

		public ReviewAdapter(ArrayList<ItemRecord> list) {
			super(list);
		}

		@SuppressLint({"ViewHolder", "InflateParams", "NewApi"})
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so each optional view below is set visible or
			// hidden on every bind; a missing branch would show a previous review's state in a
			// reused row.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.shop_pingjia_item2, null);
			}

			final ItemRecord item = reviews.get(position);

			final ImageView avatarImage = (ImageView) view.findViewById(R.id.img_avatar);
			// getEndTime holds the avatar URL built by the load callback; blank means the default
			// avatar.
			final String avatarUrl = item.getEndTime();
			if (AppUtils.isNotBlank(avatarUrl)) {
				Glide.with(activity).load(avatarUrl).apply(imageRequestOptions)
						.into(avatarImage);
			} else {
				avatarImage.setImageResource(R.drawable.tab_mine_avatar_default);
			}
			avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,
							ZiliaoDetail.class).putExtra(
							"uid", item.getBucket()));
				}
			});

			final String username = item.getCodeValue();
			TextView usernameText = (TextView) view.findViewById(R.id.tv_username);
			usernameText.setText(username);

			ImageView jingxuanImage = (ImageView) view.findViewById(R.id.img_jingxuan);
			String jxStr = item.getPhaseCode();
			// Only a phase code of "1", from the digest field, shows img_jingxuan.
			if (AppUtils.isNotBlank(jxStr) && jxStr.equals("1")) {
				jingxuanImage.setVisibility(View.VISIBLE);
			} else {
				jingxuanImage.setVisibility(View.GONE);
			}

			TextView shangouText = (TextView) view.findViewById(R.id.tv_shangou);
			String shangouStr = item.getLevelCode();
			// Only a level code of "1", from the optional isorder field, shows tv_shangou.
			if (AppUtils.isNotBlank(shangouStr) && shangouStr.equals("1")) {
				shangouText.setVisibility(View.VISIBLE);
			} else {
				shangouText.setVisibility(View.GONE);
			}

			ImageView star1Image = (ImageView) view.findViewById(R.id.img_star1);
			ImageView star2Image = (ImageView) view.findViewById(R.id.img_star2);
			ImageView star3Image = (ImageView) view.findViewById(R.id.img_star3);
			ImageView star4Image = (ImageView) view.findViewById(R.id.img_star4);
			ImageView star5Image = (ImageView) view.findViewById(R.id.img_star5);
			ImageView[] stars = new ImageView[]{star1Image, star2Image,
					star3Image, star4Image, star5Image};
			// Grid size holds the review's best value; AppUtils.setStarRatingColor colors the five
			// stars from it.
			int gridSize = item.getGridSize();
			AppUtils.setStarRatingColor(stars, gridSize);

			TextView startAllView = (TextView) view.findViewById(R.id.tv_start_all);
			String ratingText = "";
			// Labels exist only for mainCategoryCodes 1 through 5; for any other review type the
			// sub-score line is hidden.
			if (reviewType.equals(FilterOptions2.mainCategoryCodes[1])) {
				ratingText = "口味";
			} else if (reviewType.equals(FilterOptions2.mainCategoryCodes[2])) {
				ratingText = "项目";
			} else if (reviewType.equals(FilterOptions2.mainCategoryCodes[3])) {
				ratingText = "产品";
			} else if (reviewType.equals(FilterOptions2.mainCategoryCodes[4])) {
				ratingText = "效果";
			} else if (reviewType.equals(FilterOptions2.mainCategoryCodes[5])) {
				ratingText = "设施";
			}

			if (AppUtils.isNotBlank(ratingText)) {
				startAllView.setVisibility(View.VISIBLE);
				String startStr = ratingText + ": " + item.getRowIndex()
						+ "  环境: " + item.getTierLevel() + "  服务: "
						+ item.getSegmentCount() + "  总体: ";
				// Overall score 1 to 5 maps to a word; any other value leaves the text ending in
				// "总体: ". Example: sort1 4, sort3 5, sort2 3 and best 4, with the type matching
				// mainCategoryCodes[1], give "口味: 4  环境: 5  服务: 3  总体: 满意".
				int totalStar = item.getUnitCount();
				if (totalStar == 1) {
					startStr += "极差";
				} else if (totalStar == 2) {
					startStr += "欠佳";
				} else if (totalStar == 3) {
					startStr += "一般";
				} else if (totalStar == 4) {
					startStr += "满意";
				} else if (totalStar == 5) {
					startStr += "推荐";
				}
				startAllView.setText(startStr);
			} else {
				startAllView.setVisibility(View.GONE);
			}

			final String watermark = item.getWatermark();
			TextView timeText = (TextView) view.findViewById(R.id.tv_time);
			timeText.setText(watermark);

			final TextView desc1Text = (TextView) view.findViewById(R.id.tv_desc_1);

			final TextView desc2Text = (TextView) view.findViewById(R.id.tv_desc_2);
			final RelativeLayout desc2Layout = (RelativeLayout) view.findViewById(R.id.rl_desc_2);
			final TextView expandView = (TextView) view.findViewById(R.id.tv_xiangqing);

			final LinearLayout toggleLayout = (LinearLayout) view.findViewById(R.id.ll_toggle);

			// alias holds the text after the first line, jumpTarget the first line, and inputText
			// the shortened second line ending in "..." (or the whole remainder when it fits one
			// line); all three are set in the load callback.
			final String fullDesc = item.getAlias();
			String smallDesc = item.getJumpTarget();
			final String bigDesc = item.getInputText();

			// hidden is true only when the remainder needed shortening; enabled records whether
			// the user expanded it and is written back by the two click handlers, so the state
			// survives recycling.
			boolean couldFold = item.getHidden();
			boolean isFolded = item.getEnabled();
			if (couldFold) {
				desc1Text.setVisibility(View.VISIBLE);
				desc1Text.setText(Html.fromHtml(smallDesc));
				desc2Layout.setVisibility(View.VISIBLE);
				// Expanded shows the whole remainder and the collapse control; collapsed shows the
				// shortened line and the expand control.
				if (isFolded) {
					desc2Text.setText(Html.fromHtml(fullDesc));
					expandView.setVisibility(View.GONE);
					toggleLayout.setVisibility(View.VISIBLE);
				} else {
					desc2Text.setText(Html.fromHtml(bigDesc));
					expandView.setVisibility(View.VISIBLE);
					toggleLayout.setVisibility(View.GONE);
				}
				expandView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						item.setEnabled(true);
						desc2Text.setText(Html.fromHtml(fullDesc));
						expandView.setVisibility(View.GONE);
						toggleLayout.setVisibility(View.VISIBLE);
					}
				});
				toggleLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						item.setEnabled(false);
						desc2Text.setText(Html.fromHtml(bigDesc));
						expandView.setVisibility(View.VISIBLE);
						toggleLayout.setVisibility(View.GONE);
					}
				});
			} else {
				// Text that cannot fold shows its first line plus, if there is one, the remainder
				// that fit on a single line.
				desc1Text.setText(Html.fromHtml(smallDesc));
				expandView.setVisibility(View.GONE);
				toggleLayout.setVisibility(View.GONE);

				if (AppUtils.isBlank(bigDesc)) {
					desc2Layout.setVisibility(View.GONE);
				} else {
					desc2Layout.setVisibility(View.VISIBLE);
					desc2Text.setText(Html.fromHtml(bigDesc));
				}
			}

			String _tuijian = item.getViewTag();
			LinearLayout cookbookLayout = (LinearLayout) view.findViewById(R.id.ll_tuijian);
			TextView cookbookText = (TextView) view.findViewById(R.id.tv_tuijian);
			if (AppUtils.isNotBlank(_tuijian)) {
				cookbookLayout.setVisibility(View.VISIBLE);
				// Pipe-separated recommendations are shown with two spaces between them; example
				// "a|b|" becomes "a  b  " and then "a  b" after trim.
				_tuijian = _tuijian.replaceAll("\\|", "  ");
				_tuijian = _tuijian.trim();
				cookbookText.setText(_tuijian);
			} else {
				cookbookLayout.setVisibility(View.GONE);
			}

			final String rid = item.getFileRef();
			LinearLayout moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
			final LinearLayout operateLayout = (LinearLayout) view.findViewById(R.id.ll_my_operate);

			// The owner menu appears only when loggedIn and the review's uid equals the stored
			// uid; it gives ShopReviewMenu this object and the item and is anchored to the operate
			// layout. The more layout is visible in every case.
			if (loggedIn) {
				if (item.getBucket().equals(userStorage.getString("uid"))) {
					moreLayout.setVisibility(View.VISIBLE);
					operateLayout.setVisibility(View.VISIBLE);
					operateLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ShopReviewMenu shopReviewMenu = new ShopReviewMenu(
									activity);
							shopReviewMenu.setCallback(ShopReviewList2.this,
									item);
							shopReviewMenu.toggle(operateLayout);
						}
					});
				} else {
					operateLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.VISIBLE);
				}
			} else {
				operateLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
			}

			// 赞
			LinearLayout zanLayout = (LinearLayout) view.findViewById(R.id.ll_zan);
			// 分享
			LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);

			final ImageView zanImage = (ImageView) view.findViewById(R.id.img_zan);
			final TextView zanText = (TextView) view.findViewById(R.id.tv_zan_num);

			// 点赞数量
			int zanNum = item.getSlotIndex();
			// 是否被点赞
			String zanState = item.getStateCode();
			// A liked review shows its count, at least 1 even when the server count is 0;
			// otherwise the label 点赞 replaces the number.
			if (zanState.equals("1")) {
				zanImage.setBackgroundResource(R.drawable.shop_pingjia_list_zan_yes);
				if (zanNum == 0) {
					zanNum = 1;
				}
				zanText.setText("" + zanNum);
			} else {
				zanImage.setBackgroundResource(R.drawable.shop_pingjia_list_zan_no);
				zanText.setText("点赞");
			}

			final TCHeartLayout heartLayout = (TCHeartLayout) view.findViewById(R.id.heart_layout);

			zanLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an already liked review only plays eight heart animations and a
					// toast; otherwise this row's icon and count views go into the shared fields
					// before likeOrReport so its success callback updates them.
					if (item.getStateCode().equals("1")) {
						if (null != heartLayout) {
							for (int i = 0; i < 8; i++) {
								heartLayout.addFavor();
							}

						}
						activity.showToast("您已赞过!");
					} else {
						likeIcon = zanImage;
						likeCountText = zanText;
						likeOrReport(item, rid, TYPE_LIKE, heartLayout);
					}
				}
			});
			shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same host type check as the one under which the constructor created
					// shareHelper.
					if (activity instanceof ShopPingjiaList) {
						shareHelper.setIds(item.getFileRef(), item.getBucket());
						shareHelper.toggle(v);
					}
				}
			});

			final ImageView favoriteImage = (ImageView) view.findViewById(R.id.img_shoucang);
			LinearLayout favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_shoucang);
			// locked holds the favorite state read from the local list at load time and flipped by
			// toggleFavorite.
			if (item.getLocked()) {
				favoriteImage.setBackgroundResource(R.drawable.shop_pingjia_list_shoucang_yes);
			} else {
				favoriteImage.setBackgroundResource(R.drawable.shop_pingjia_list_shoucang_no);
			}
			favoriteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's icon is saved so toggleFavorite's callback can switch its
					// drawable.
					favoriteIcon = favoriteImage;
					toggleFavoriteAfterLogin(item);
				}
			});


			if (zanState.equals("1")) {
				zanImage.setBackgroundResource(R.drawable.shop_pingjia_list_zan_yes);
				if (zanNum == 0) {
					zanNum = 1;
				}
				zanText.setText("" + zanNum);
			} else {
				zanImage.setBackgroundResource(R.drawable.shop_pingjia_list_zan_no);
				zanText.setText("点赞");
			}

			// 图片
			int picNum = item.getRetryCount();
			// retryCount holds the parsed image count; zero hides the image frame, otherwise a new
			// grid adapter is built for this row's images with cells of height imageSize.
			final ArrayList<HashMap<String, String>> pics = item.getRowList();
			GridView gridView = (MyGridView) view.findViewById(R.id.gridview_img);
			FrameLayout image_shop = (RoundAngleFrameLayout) view.findViewById(R.id.rf_img_shop);
			if (picNum == 0) {
				image_shop.setVisibility(View.GONE);
			} else {
				image_shop.setVisibility(View.VISIBLE);
				ShopGlidePicAdapter imageAdapter = new ShopGlidePicAdapter(activity, pics, "dianpu_pingjia");
				imageAdapter.setHeight(imageSize);
				gridView.setAdapter(imageAdapter);

				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The viewer gets all images, the tapped index and the tapped cell's
						// screen position and size.
						Intent intent = new Intent(activity, ImageFullScreenActivity_Shop.class);
						intent.putExtra("pics", pics);
						intent.putExtra("index", position);
						intent.putExtra("type", "shop_pic");

						//获取当前点击图片的屏幕坐标
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						intent.putExtra("x", location[0]);
						intent.putExtra("y", location[1]);

						intent.putExtra("w", view.getWidth());
						intent.putExtra("h", view.getHeight());
						activity.startActivity(intent);
					}
				});


			}


			TextView lineText = (TextView) view.findViewById(R.id.tv_line);
			// The divider below the last row is hidden.
			if (position == reviews.size() - 1) {
				lineText.setVisibility(View.GONE);
			} else {
				lineText.setVisibility(View.VISIBLE);
			}

			// Whole-row taps open the detail screen with rid and categoryId; the item is read
			// again from reviews by position when the tap happens.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemRecord item = reviews.get(position);
					activity.startActivity(new Intent(activity, ShopPingjiaDetail_New.class).putExtra("rid", item.getFileRef()).putExtra("catid", categoryId));
				}
			});

			return view;
		}

	}

	/**
	 * Only onReachBottom and onScrollStarted act; reaching the bottom while no page request is
	 * pending starts the next page.
	 */
	public class ScrollCallback implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onReachBottom(boolean isEnd) {
			if (isEnd && !loading) {
				loadMoreReviews();
			}
		}

		@Override
		public void onScroll(int firstItem, int visibleItems) {
		}

		@Override
		public void onScrollStateChanged(int state) {
		}

		@Override
		public void onFlingChanged(boolean isLoading) {
		}

		@Override
		public void onScrollStarted() {
			adapter.canLoadMore = false;
		}
	}

	/**
	 * Shared by first-page and later-page requests; firstPageLoad decides which path
	 * handleOkResult takes, and each method clears loading.
	 */
	public class ReviewLoadCallback implements ResultCallback {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject result) {
			try {
				// res counts as empty when null, an empty string or the text "null"; otherwise it
				// must be an array of review objects.
				if (!result.isNull("res") && !result.getString("res").equals("") && !result.get("res").equals("null")) {
					JSONArray resultArray = result.getJSONArray("res");
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject reviewData = resultArray.getJSONObject(i);
						try {

						//点评内容
						String content = reviewData.getString("content");
						// Splits text for a two-line preview. Example: 100 chars of which 40 fit
						// in contentWidth give desc1 chars 0–39 and desc2 the other 60; if those
						// 60 do not fit one line and 35 fit in contentWidthLimit, desc3 is chars
						// 40–74 plus "..." and hasDesc3 is true. Either way content becomes the
						// 60-char remainder.
						int totalCounts = content.length();
						int counts1 = AppUtils.countFittingChars(textPaint, content, contentWidth);
						String desc1, desc3;
						boolean hasDesc3;
						if (counts1 < totalCounts) {
							//超出可显示宽度：拆分为前段和剩余部分
							int pos1 = counts1;
							String desc2 = content.substring(pos1);
							if (AppUtils.countFittingChars(textPaint, desc2, contentWidth) < desc2.length()) {
								//剩余部分仍超出：截断并加省略号
								int counts2 = AppUtils.countFittingChars(textPaint, desc2, contentWidthLimit);
								desc3 = content.substring(pos1, pos1 + counts2) + "...";
								desc1 = content.substring(0, pos1);
								hasDesc3 = true;
							} else {
								//剩余部分不超出：完整显示
								desc1 = content.substring(0, pos1);
								desc3 = desc2;
								hasDesc3 = false;
							}
							content = desc2;
						} else {
							// Text that fits one line is kept whole in desc1, with no second line.
							desc3 = "";
							desc1 = content;
							hasDesc3 = false;
						}


						String username = reviewData.getString("username");
						String reviewId = reviewData.getString("rid");
						long time = reviewData.getLong("posttime");
						// posttime is in seconds, so it is multiplied by 1000 for milliseconds;
						// this formatted date goes into image entries, while the row shows the
						// string AppUtils.getSimpleDate returns.
						String watermark = dateFormat.format(time * 1000);
						String diffTime = AppUtils.getSimpleDate(time * 1000);
						String uid = reviewData.getString("uid");
						// The avatar URL given to Glide is whatever AppUtils.identity returns for
						// the avatar value with a query string appended.
						String accessKey = reviewData.getString("avatar")
								+ "?" + AppConstants.CURRENT_SHARE_TITLE;
						String endTime = AppUtils.identity(activity, accessKey);

						ItemRecord item = new ItemRecord();

						// 点评内容
						item.setAlias(content);
						item.setInputText(desc3);
						item.setJumpTarget(desc1);
						item.setHidden(hasDesc3);

						// 基本信息
						item.setCodeValue(username);
						item.setFileRef(reviewId);
						// best feeds both the star coloring and the overall word.
						item.setGridSize(reviewData.getInt("best"));
						item.setRowIndex(reviewData.getInt("sort1"));
						item.setSegmentCount(reviewData.getInt("sort2"));
						item.setTierLevel(reviewData.getInt("sort3"));
						item.setUnitCount(reviewData.getInt("best"));
						item.setTicks(time * 1000);
						item.setWatermark(diffTime);
						item.setBucket(uid);
						item.setEndTime(endTime);
						item.setViewTag(reviewData.getString("cookbook"));// 推荐内容

						// 点赞数量
						String flowers = reviewData.getString("flowers");
						// A blank flowers value counts as 0 likes.
						if (AppUtils.isBlank(flowers)) {
							flowers = "0";
						}
						item.setSlotIndex(Integer.parseInt(flowers));

						// 是否赞过
						boolean zaned = hasLiked(reviewId);
						if (zaned) {
							item.setStateCode("1");
						}

						// 图片
						item.setRetryCount(0);
						if (!reviewData.isNull("pic")) {
							ArrayList<HashMap<String, String>> imgs = new ArrayList<HashMap<String, String>>();
							String imageStr = reviewData.getString("pic");
							if (AppUtils.isNotBlank(imageStr)) {
								// pic holds entries separated by ";@;", each with fields separated
								// by "@#@": description, small image, large image, and an id at
								// index 5 when there are at least six fields. Only the first nine
								// entries are kept. Example: "d@#@s.jpg@#@b.jpg" gives one entry
								// with miaoshu d, smallpic s.jpg and pic b.jpg.
								String[] arr1 = imageStr.split(";@;");
								int len = arr1.length;
								for (int j = 0; j < len; j++) {
									if (j < 9) {
										String[] arr2 = arr1[j].split("@#@");
										String miaoshu = arr2[0];
										String s_pic = arr2[1];
										String b_pic = arr2[2];

										HashMap<String, String> data = new HashMap<String, String>();
										data.put("miaoshu", miaoshu);
										data.put("pic", b_pic);
										data.put("smallpic", s_pic);
										data.put("username", username);
										data.put("time", watermark);
										if (arr2.length >= 6) {
											data.put("id", arr2[5]);
										}
										data.put("isjubao", "0");
										imgs.add(data);
									}
								}
								item.setRowList(imgs);
							}
							item.setRetryCount(imgs.size());
						}

						item.setPhaseCode(reviewData.getString("digest"));
						// optString gives "" for a missing isorder, and blank values are
						// normalized to "".
						String isorderStr = reviewData.optString("isorder");
						if (AppUtils.isBlank(isorderStr)) {
							isorderStr = "";
						}
						item.setLevelCode(isorderStr);

						// Favorite state comes from the locally kept list through isFavorited.
						item.setLocked(isFavorited(reviewId));

						newReviews.add(item);
						} catch (JSONException e) {
							// A review missing a field is skipped, and the rest of the page is kept.
							e.printStackTrace();
						}
					}
				}

				// If ifHaveNextPage is missing, the catch below leaves nextPageFlag at its
				// previous value.
				nextPageFlag = result.getString("ifHaveNextPage");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			if (firstPageLoad) {
				// nextPageFlag
				if (nextPageFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					// The footer is attached only here, once, as a non-selectable view, and
					// pageIndex moves to 2 for the next scroll-triggered request.
					listView.addFooterView(footerView, null, false);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					pageIndex++;
				}
				// reviews
				reviews.clear();
				// Contents are copied into the adapter's list instead of reassigning it.
				reviews.addAll(newReviews);
				if (reviews.size() > 0) {
					// The posted runnable runs after this callback returns, so the list becomes
					// visible after setAdapter and setSelection below have run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				listView.setAdapter(adapter);

				// Scrolls to the requested review if it is on the first page; otherwise
				// selectedPosition keeps its earlier value, 0 on a new instance.
				if (!selectedReviewId.equals("-1")) {
					int length = reviews.size();
					for (int i = 0; i < length; i++) {
						if (reviews.get(i).getFileRef().equals(selectedReviewId)) {
							selectedPosition = i;
							break;
						}
					}
				} else {
					selectedPosition = 0;
				}
				listView.setSelection(selectedPosition);

				firstPageLoad = false;
			} else {
				// Later pages append and redraw; the footer switches to its end message once the
				// server reports no more pages.
				if (nextPageFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					pageIndex++;
				}
				reviews.addAll(newReviews);
				adapter.notifyDataSetChanged();
			}

			loading = false;
		}

		@Override
		public void handleErrorStr(String result) {
			// Errors and timeouts swap an empty list for the no-network view, whose refresh text
			// calls loadReviews; with rows present, only a toast appears.
			loading = false;

			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			if (reviews.size() == 0) {
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}

			activity.showToast(result);
		}

		@Override
		public void handleUnknowResult(String result) {
			// Unlike handleErrorStr, this leaves the list and no-network view as they are and only
			// hides the loading layout.
			loading = false;

			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			activity.showToast(result);
		}

		@Override
		public void handleTimeOut() {
			loading = false;

			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			if (reviews.size() == 0) {
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}

			activity.showToast("请求超时，请检查网络后重试");
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only the no-network view's refresh text is registered with this listener.
		switch (v.getId()) {
			case R.id.tv_refresh:
				loadReviews();
				break;
		}
	}

	/**
	 * Does nothing; rows set their own click listeners in getItemView.
	 */
	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {

	}

	/**
	 * 点赞或者举报
	 *
	 * @param rid
	 * @param type     1.点赞 2.举报
	 * @param heartLayout
	 */
	public final void likeOrReport(final ItemRecord item, final String rid, final String type, final TCHeartLayout heartLayout) {
		// No session id is sent here. On success the record is saved locally first; type "1" then
		// updates the last tapped row's icon and count and marks the item liked, while type "2"
		// switches that icon to the report drawable and sets the mode flag.
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		if (likeInProgress) {
			return;
		}

		likeInProgress = true;

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("rid", rid);
		requestParams.put("type", type);
		requestParams.put("controlAction", "dianpu/guestbookTipoffOrGood");

		HttpHelper.postDefault(activity, requestParams, 0,
				new ResultCallback() {

					@Override
					public void handleOkResult(JSONObject result) {
						saveLikeRecord(rid, type);

						if (type.equals(TYPE_LIKE)) {
							activity.showToast("点赞成功!");
							if (likeIcon != null) {
								likeIcon.setBackgroundResource(R.drawable.shop_pingjia_list_zan_yes);
							}

							// The count rises from the item's own value so a later rebind shows
							// the same number; example: 3 becomes 4.
							int likeCount = item.getSlotIndex();
							likeCount++;
							item.setSlotIndex(likeCount);
							if (likeCountText != null) {
								likeCountText.setText("" + likeCount);
							}
							if (heartLayout != null) {
								for (int i = 0; i < 8; i++) {
									heartLayout.addFavor();
								}
							}
							item.setStateCode("1");
						} else if (type.equals(TYPE_REPORT)) {
							activity.showToast("举报成功!");
							if (likeIcon != null) {
								likeIcon.setBackgroundResource(R.drawable.shop_pingjia_jubao_1);
							}
							item.setModeFlag("1");
						}
						likeInProgress = false;
					}

					@Override
					public void handleErrorStr(String result) {
						activity.showToast(result);
						likeInProgress = false;
					}

					@Override
					public void handleUnknowResult(String result) {
						activity.showToast(result);
						likeInProgress = false;
					}

					@Override
					public void handleTimeOut() {
						activity.showToast("请求超时，请检查网络后再试");
						likeInProgress = false;
					}

				});
	}

	/**
	 * Returns the view inflated in the constructor, which holds the list and its state layouts.
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * 是否收藏过
	 *
	 * @param rid
	 */
	public final boolean isFavorited(String rid) {
		// Checks the locally stored list named shoucang_shop_pingjia for this rid through
		// AppUtils.
		return AppUtils.containsListEntry(activity, "shoucang_shop_pingjia", rid);
	}

	/**
	 * 收藏或取消收藏
	 *
	 * @param item
	 */
	public void toggleFavorite(final ItemRecord item) {
		// Calls the remove or add endpoint depending on the item's locked state; on success it
		// flips locked, the saved icon and the local favorite list, so the next tap takes the
		// other branch.
		if (favoriteInProgress) {
			return;
		}

		favoriteInProgress = true;

		// 如果已经收藏，调接口取消收藏；否则调接口添加收藏
		if (item.getLocked()) {
			// 取消收藏
			HashMap<String, String> requestParams1 = new HashMap<String, String>();
			requestParams1.put("sid", shopId);
			requestParams1.put("rid", item.getFileRef());
			requestParams1
					.put("sessionid", userStorage.getString("userSessionID"));
			requestParams1.put("controlAction",
					"dianpu/reviewFavoritesDelete");

			HttpHelper.postDefault(activity, requestParams1, 0,
					new ResultCallback() {
						@Override
						public void handleOkResult(JSONObject result) {
							favoriteInProgress = false;

							item.setLocked(false);
							if (favoriteIcon != null) {
								favoriteIcon
										.setBackgroundResource(R.drawable.shop_pingjia_list_shoucang_no);
							}

							// update favorite list
							AppUtils.updateListEntry(activity,
									"shoucang_shop_pingjia",
									item.getFileRef(), "delete");
							activity.showToast("取消收藏成功");
						}

						@Override
						public void handleErrorStr(String result) {
							favoriteInProgress = false;
							// forceRelogin clears the stored login and opens LoginAct without
							// finishing the host; forceloginauto clears the session id, keeps the
							// flag set during auto-login, then clears it and retries on code 2.
							if (result.equals("forceRelogin")) {
								userStorage.putString("loginautokey", "");
								userStorage.putString("uid", "");
								userStorage.putString("user_name", "");
								userStorage.putString("userSessionID", "");
								activity.startActivity(new Intent(activity,
										LoginAct.class));
							} else if (result.equals("forceloginauto")) {
								userStorage.putString("userSessionID", "");
								favoriteInProgress = true;

								AppUtils.autoLogin(activity, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										favoriteInProgress = false;
										final int msgWhat = msg.what;
										switch (msgWhat) {
											case 2:
												toggleFavorite(item);
												break;
											case 1:
												activity.showToast("请求超时，请检查网络后重试");
												break;
											case 0:
											case 3:
												Bundle data = msg.getData();
												String errorStr = data
														.getString("errorStr");
												activity.showToast(errorStr);
												break;
											default:
												break;
										}
									}
								});
							} else {
								activity.showToast(result);
							}
						}

						@Override
						public void handleTimeOut() {
							activity.showToast("请求超时，请检查网络后再试");
							favoriteInProgress = false;
						}

						@Override
						public void handleUnknowResult(String result) {
							activity.showToast(result);
							favoriteInProgress = false;
						}

					});

		} else {
			// 收藏
			HashMap<String, String> requestParams1 = new HashMap<String, String>();
			requestParams1.put("sid", shopId);
			requestParams1.put("rid", item.getFileRef());
			requestParams1
					.put("sessionid", userStorage.getString("userSessionID"));
			// Adding also sends the stored user name.
			requestParams1.put("username", userStorage.getString("user_name"));
			requestParams1.put("controlAction",
					"dianpu/reviewFavoritesAdd");

			HttpHelper.postDefault(activity, requestParams1, 0,
					new ResultCallback() {
						@Override
						public void handleOkResult(JSONObject result) {
							favoriteInProgress = false;

							item.setLocked(true);
							if (favoriteIcon != null) {
								favoriteIcon
										.setBackgroundResource(R.drawable.shop_pingjia_list_shoucang_yes);
							}

							// update favorite list
							AppUtils.updateListEntry(activity,
									"shoucang_shop_pingjia",
									item.getFileRef(), "add");
							activity.showToast("收藏成功");
						}

						@Override
						public void handleErrorStr(String result) {
							favoriteInProgress = false;
							// Same relogin handling as the removal branch.
							if (result.equals("forceRelogin")) {
								userStorage.putString("loginautokey", "");
								userStorage.putString("uid", "");
								userStorage.putString("user_name", "");
								userStorage.putString("userSessionID", "");
								activity.startActivity(new Intent(activity,
										LoginAct.class));
							} else if (result.equals("forceloginauto")) {
								userStorage.putString("userSessionID", "");
								favoriteInProgress = true;

								AppUtils.autoLogin(activity, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										favoriteInProgress = false;
										final int msgWhat = msg.what;
										switch (msgWhat) {
											case 2:
												toggleFavorite(item);
												break;
											case 1:
												activity.showToast("请求超时，请检查网络后重试");
												break;
											case 0:
											case 3:
												Bundle data = msg.getData();
												String errorStr = data
														.getString("errorStr");
												activity.showToast(errorStr);
												break;
											default:
												break;
										}
									}
								});
							} else {
								activity.showToast(result);
							}
						}

						@Override
						public void handleTimeOut() {
							activity.showToast("请求超时，请检查网络后再试");
							favoriteInProgress = false;
						}

						@Override
						public void handleUnknowResult(String result) {
							activity.showToast(result);
							favoriteInProgress = false;
						}

					});
		}
	}

	@Override
	public View getScrollableView() {
		// Gives HeaderScrollHelper the review list as this container's scrollable view.
		return listView;
	}


}
