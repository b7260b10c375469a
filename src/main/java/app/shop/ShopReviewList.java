/*
 * Builds and drives a paged, scrollable list of one shop's reviews, inflated into rootView for a
 * host BaseActivity that embeds it through getRootView and getScrollableView. loadReviews posts
 * the first page request and loadMore reuses its parameters for later pages. ReviewLoadCallback
 * parses each JSON page into ItemRecord objects and appends them to reviews. ReviewAdapter renders
 * those records with ratings, pictures, likes, sharing and an expand/collapse toggle. Likes,
 * reports and deletes go to the server through HttpHelper, and likes and reports are also recorded
 * in the local zan_shop_pingjia table; the flags loading, deleting, posting and voting each block
 * a second overlapping request of their kind.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ImageFullScreenActivity_Shop;
import com.selmevia.www.LoadPingjiaEditDataActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaDetail_New;
import com.selmevia.www.ShopPingjiaList_New;
import com.selmevia.www.ZiliaoDetail;
import com.view.LoadingImageView;
import com.view.MyGridView;
import com.wapchief.likestarlibrary.like.TCHeartLayout;

import app.adapter.BaseListAdapter;
import app.adapter.ShopPicAdapter;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import app.model.ItemRecord;
import app.popup.MyCommentOperatePopup;
import app.popup.SharePopup5;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;
import database.VanPeopleDbHelper;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * @Description: 店点下的评价列表
 * @文件名: ShopReviewList
 */
@SuppressLint("SimpleDateFormat")
public class ShopReviewList implements OnClickListener,OnItemClickListener,com.lzy.widget.HeaderScrollHelper.ScrollableContainer{

	public static final int MAX_PICS = 4;
	// like or report
	public static final String LIKE_TYPE = "1";
	/**
	 * Both values are sent as the type parameter of the tipoff-or-good request and stored in the
	 * type column of zan_shop_pingjia, where isLikedLocal looks for 1 and isReported looks for 2.
	 */
	public static final String REPORT_TYPE = "2";

	public BaseActivity activity;

	private View rootView;

	private ListView listView;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;

	private TextView noDataText;

	/**
	 * Backing list of the adapter. Pages are merged into it in place with clear and addAll, so
	 * ReviewAdapter keeps reading the same instance, and deleteReview removes entries from it.
	 */
	public ArrayList<ItemRecord> reviews = new ArrayList<ItemRecord>();
	/**
	 * Buffer for one page's parsed reviews. It is cleared before every list request and merged
	 * into reviews only after the whole page has parsed.
	 */
	private ArrayList<ItemRecord> newReviews = new ArrayList<ItemRecord>();
	/**
	 * Built by loadReviews with the action, shop id and type. loadMore updates only the page,
	 * session and type entries, so loadReviews must run before loadMore or the request lacks its
	 * action and shop id.
	 */
	private HashMap<String, String> requestParams = new HashMap<String, String>();
	/**
	 * Copied from the server's ifHaveNextPage. Once it reads no, loadReviews and loadMore stop
	 * requesting and only show the end-of-list footer text.
	 */
	private String hasNextPage = "yes";
	private ReviewAdapter adapter;
	/**
	 * True until the first page is handled. That branch adds the footer, sets the adapter and
	 * scrolls to the target review, and later pages must not repeat any of it.
	 */
	private boolean firstLoad = true;
	/**
	 * Next page to request. It starts at 1 and is incremented only after a response reporting more
	 * pages.
	 */
	private int pageIndex = 1;
	/**
	 * Set while a list request is in flight; each outcome in ReviewLoadCallback clears it.
	 */
	private boolean loading = false;
	private SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Row the list scrolls to after the first page: the index of targetRid on that page, otherwise
	 * 0.
	 */
	private int selectedPosition = 0;
	private ImageLoader imageLoader;
	private ImageLoadingListener imageListener;
	private DisplayImageOptions displayOptions;

	private LinearLayout noWifiLayout;
	private TextView refreshText;

	private LinearLayout loadingLayout;
	private LoadingImageView loadingImage;

	private LinearLayout noDataLayout;

	private PrefsStore userPrefs;
	/**
	 * Starts true. The constructor clears it unless uid and loginautokey are both stored and
	 * logintype is empty. ReviewAdapter shows owner operations only while it stays true.
	 */
	private boolean loggedIn = true;

	/**
	 * Guards confirmDelete and deleteReview, and is also held while the confirm dialog is open.
	 */
	private boolean deleting = false;

	public String shopId;
	public String productId = "";
	public String shopName = "";
	/**
	 * Review id to scroll to on first load. A blank value is stored as -1, which means none.
	 */
	public String targetRid;

	/**
	 * Guards editReview's auto-login so a second tap during the call is ignored; voting does the
	 * same for likeOrReport's request.
	 */
	private boolean posting = false;
	private boolean voting = false;

	/**
	 * Like icon and count views of the row whose like button was tapped last. The adapter sets
	 * them just before calling likeOrReport, so its success callback can update that row.
	 */
	private ImageView likeImage = null;
	private TextView likeCountText = null;
	
	// 精选点评:type=1
	public static final String TYPE_ESSENCE = "1";
	// 全部点评:type=2
	public static final String TYPE_ALL = "2";
	/**
	 * Either TYPE_ESSENCE or TYPE_ALL. It is sent as the list request's type and chooses the
	 * empty-list message.
	 */
	private String type = TYPE_ESSENCE;

	// 分享调用接口需要
	private SharePopup5 shareHelper;
	/**
	 * Passed as catid to the review detail screen when a row is tapped.
	 */
	private String catId = "0";

	/**
	 * Stores the identifiers, derives loggedIn from saved preferences and configures circular
	 * avatar loading, then builds the views and the adapter. initViews needs type already set to
	 * pick its empty message. shareHelper is created only when the host is ShopPingjiaList_New,
	 * whose share fields it copies.
	 */
	public ShopReviewList(BaseActivity activity,String shopId,String productId,String shopName,String targetRid,String type,String catid) {
		this.activity = activity;
		// The formatter is passed through AppUtils before any date is formatted, so every
		// displayed date uses the formatter it returns.
		this.dtf = AppUtils.withVancouverTimeZone(dtf);
		rootView = View.inflate(activity, R.layout.pingjia_list_view, null);
		userPrefs = new PrefsStore(activity);
		posting = false;
		this.shopId = shopId;
		this.productId = productId;
		this.shopName = shopName;
		this.targetRid = targetRid;
		if(AppUtils.isBlank(targetRid)){
			this.targetRid = "-1";
		}
		this.catId = catid;
		this.type = type;
		// For example, uid and key stored with an empty logintype keep loggedIn true. The same
		// with any non-empty logintype, or with a missing uid or key, makes it false.
		if(!userPrefs.getString("uid").equals("")
				&& !userPrefs.getString("loginautokey").equals("")){
			if(!userPrefs.getString("logintype").equals("")){
				loggedIn = false;
			}
		}else{
			loggedIn = false;
		}

		// Avatars show the default avatar while loading, for empty URLs and on failure. They are
		// cached on disk but not in memory and drawn round by CircleBitmapDisplayer.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.tab_mine_avatar_default)
		.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
		.showImageOnFail(R.drawable.tab_mine_avatar_default).cacheInMemory(false).cacheOnDisk(true)
		.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		imageListener = new ImageLoadListener();

		initViews();
		initData();
		if(activity instanceof ShopPingjiaList_New){
			ShopPingjiaList_New spln = (ShopPingjiaList_New)activity;
			this.shareHelper = new SharePopup5(activity, spln.shareTitle, spln.shareContent, spln.shareUrl, spln.sharePic, shopId);
		}
	}


	/**
	 * Records that this device liked (type 1) or reported (type 2) the review rid, so later loads
	 * can mark it. Nothing is written when the database cannot be opened.
	 */
	public void saveLikeLocal(String rid,String type){
		SQLiteDatabase mydb = VanPeopleDbHelper.openDatabase(activity, 2);
		if(mydb != null){
			ContentValues cv = new ContentValues();
			cv.put("rid", rid);
			cv.put("type", type);// 1表示已赞, 2表示已举报
			mydb.insert("zan_shop_pingjia", null, cv);
			mydb.close();
		}
	}




	/**
	 * Asks for confirmation, then runs an auto-login and deletes the review only when that reports
	 * success (what 2). deleting is raised once the dialog is set up; it is cleared on cancel, on
	 * the negative button and when the auto-login answers.
	 */
	public void confirmDelete(final ItemRecord item){
		if(!activity.isLoggedIn()){
			activity.showNoNetworkTip();
			return;
		}

		if(deleting){
			return;
		}

		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("确定删除该评论？");
		dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppUtils.autoLogin(activity, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Cleared before the result is handled because deleteReview returns at
						// once while deleting is set; without this the confirmed delete would
						// never start.
						deleting = false;
						switch (msg.what) {
						case 0:
							activity.showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							activity.showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							deleteReview(item);
							break;
						case 3:
							activity.showToast(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}
					}
				});
			}
		});
		dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleting = false;
			}
		});
		dialog.getDialog().setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				deleting = false;
			}
		});
		// Set last so that a repeated call while the dialog is open returns at the guard above.
		deleting = true;
	}


	/**
	 * Refreshes the login through AppUtils.autoLogin, then opens the edit screen with the review
	 * id, shop id, product id and shop name. posting blocks repeated taps until the auto-login
	 * answers.
	 */
	public void editReview(final ItemRecord item){
		if(posting){
			return;
		}
		posting = true;
		// 发布前先进行自动登录
		AppUtils.autoLogin(activity,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				posting = false;
				switch (msg.what) {
				case 0:
					activity.showToast(msg.getData().getString("errorStr"));
					break;
				case 1:
					activity.showToast("请求超时，请检查网络后重试");
					break;
				case 2:
					String rid = item.getFileRef();
					Intent intent = new Intent(activity, LoadPingjiaEditDataActivity.class);
					intent.putExtra("rid", rid);
					intent.putExtra("sid", shopId);
					intent.putExtra("pid", productId);
					intent.putExtra("shopName", shopName);
					activity.startActivity(intent);
					break;
				case 3:
					activity.showToast(msg.getData().getString("errorStr"));
					break;
				default:
					break;
				}
			}
		});
	}



	/**
	 * Posts the delete with the review id, the shop id, the item's label text as status and the
	 * session id. On success the item leaves reviews, any open detail for this shop is finished, a
	 * second keyed request is posted, and the empty layout appears if nothing is left. A
	 * forceloginauto error clears the session, auto-logs in and retries once login succeeds.
	 */
	public void deleteReview(final ItemRecord item){
		if(deleting){
			return;
		}
		deleting = true;
		activity.showLoading2("删除中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/guestbookDelete");
		params.put("rid", item.getFileRef());
		params.put("sid", shopId);
		params.put("status", item.getLabelText());
		params.put("sessionid", userPrefs.getString("userSessionID"));
		HttpHelper.postDefault(activity, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String string) {
				activity.dismissLoading();
				deleting = false;
				// Stored credentials are cleared before LoginAct opens, so the next screen starts
				// logged out.
				if (string.equals("forceRelogin")) {
					userPrefs.putString("loginautokey", "");
					userPrefs.putString("uid", "");
					userPrefs.putString("user_name", "");
					userPrefs.putString("userSessionID", "");

					Intent intent = new Intent(activity, LoginAct.class);
					activity.startActivity(intent);
					activity.finish();
				}else if(string.equals("forceloginauto")){
					// Kept set during the auto-login so that another delete cannot start in
					// between.
					deleting = true;
					userPrefs.putString("userSessionID", "");
					AppUtils.autoLogin(activity, new Handler(){
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								deleting = false;
								activity.showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								deleting = false;
								activity.showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								// Reset before the retry because deleteReview would otherwise
								// return at its guard.
								deleting = false;
								deleteReview(item);
								break;
							case 3:
								deleting = false;
								activity.showToast(msg.getData().getString("errorStr"));
								break;
							default:
								break;
							}
						}
					});
				}else{
					activity.showToast(string);
				}
			}

			@Override
			public void handleOkResult(JSONObject dataObject) {
				activity.dismissLoading();
				deleting = false;
				activity.showToast("删除成功");
				// 从集合中移除该条评论
				reviews.remove(item);
				// Removing by object and then notifying keeps the adapter, which reads reviews by
				// position, in step with the list.
				adapter.notifyDataSetChanged();
				
				//把店点的详情关掉
				MyApplication.getInstance().finishShopDetail(shopId);

				// 更新网站
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("rid", item.getFileRef());
				params2.put("sid", shopId);
				Md5Hasher md5 = new Md5Hasher();
				// The key is Md5Hasher's digest of a fixed prefix joined with the review id, with
				// 16 as the second argument. The response is ignored because no callback is given.
				String key = md5.md5("vppdianpurv" + item.getFileRef(), 16);
				params2.put("key", key);
				HttpHelper.postToUrl(activity, ApiConstants.rootUrl + "dianpu/php/update_review_app.php", params2, 0, null);

				// 如果删除后没有评论了，则隐藏
				if(reviews.size() == 0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void handleTimeOut() {
				activity.dismissLoading();
				deleting = false;
				activity.showToast("请求超时，请检查网络后再试");
			}

			@Override
			public void handleUnknowResult(String string) {
				activity.dismissLoading();
				deleting = false;
				activity.showToast(string);
			}
		});
	}





	/**
	 * Finds the list and its state layouts in rootView, hides the list and the empty layout, and
	 * prepares the loading animation. The footer is inflated here but added to the list only on
	 * the first successful page. Bottom-of-list detection flows from EndlessScrollListener to
	 * ScrollLoadListener.
	 */
	private void initViews(){
		listView = (ListView) rootView.findViewById(R.id.mine_listview);
		footerView = View.inflate(activity, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollLoadListener()));
		// A transparent selector, so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);


		noWifiLayout = (LinearLayout) rootView.findViewById(R.id.include_nowifi);
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		noDataLayout = (LinearLayout) rootView.findViewById(R.id.include_nodata);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_msg);
		if(type.equals(TYPE_ESSENCE)){
			// 精选点评
			noDataText.setText("暂无精选点评");
		}else if(type.equals(TYPE_ALL)){
			// 全部点评
			noDataText.setText("暂无点评");
		}
		noDataLayout.setVisibility(View.GONE);
	}


	/**
	 * Requests the first page only while no reviews are held, so a host can call it repeatedly
	 * without refetching.
	 */
	public void loadIfEmpty(){
		if(reviews.size() == 0){
			loadReviews();
		}
	}


	/**
	 * Creates empty lists and an adapter bound to the new reviews list. The adapter is attached to
	 * the list view only on the first successful page.
	 */
	public void initData(){
		reviews = new ArrayList<ItemRecord>();
		newReviews = new ArrayList<ItemRecord>();
		adapter = new ReviewAdapter(reviews);
	}


	/**
	 * True when zan_shop_pingjia holds a type 2 row for rid, that is, saveLikeLocal recorded a
	 * report. It is also false when the database cannot be opened. The cursor and the database are
	 * closed on both paths.
	 */
	private boolean isReported(String rid){
		SQLiteDatabase mydb = VanPeopleDbHelper.openDatabase(activity, 2);
		if(mydb != null){
			Cursor c = mydb.query("zan_shop_pingjia", new String[]{"rid"}, "rid=? and type = 2", new String[]{rid}, null, null, null);
			if(c.moveToFirst()){
				c.close();
				mydb.close();
				return true;
			}
			c.close();
			mydb.close();
		}
		return false;
	}


	/**
	 * Same query for type 1 rows; ReviewLoadCallback uses it to mark reviews already liked on this
	 * device.
	 */
	private boolean isLikedLocal(String rid){
		SQLiteDatabase mydb = VanPeopleDbHelper.openDatabase(activity, 2);
		if(mydb != null){
			Cursor c = mydb.query("zan_shop_pingjia", new String[]{"rid"}, "rid=? and type = 1", new String[]{rid}, null, null, null);
			if(c.moveToFirst()){
				c.close();
				mydb.close();
				return true;
			}
			c.close();
			mydb.close();
		}
		return false;
	}

	/**
	 * Sends a like (LIKE_TYPE) or a report (REPORT_TYPE) for rid. On success it records the action
	 * locally and updates the item and the row views held in likeImage and likeCountText. Every
	 * outcome clears voting.
	 */
	private void likeOrReport(final ItemRecord item,final String rid,final String type,final TCHeartLayout heartLayout){
		if(!activity.isLoggedIn()){
			activity.showNoNetworkTip();
			return;
		}

		if(voting){
			return;
		}
		voting = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", rid);
		params.put("type", type);
		params.put("controlAction", "dianpu/guestbookTipoffOrGood");
		HttpHelper.postDefault(activity, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String string) {
				activity.showToast(string);
				voting = false;
			}

			@Override
			public void handleOkResult(JSONObject dataObject) {
				saveLikeLocal(rid, type);
				if(type.equals(LIKE_TYPE)){
					activity.showToast("点赞成功!");
					if(likeImage != null){
						likeImage.setBackgroundResource(R.drawable.shop_footerbar_zan_yes_new);
					}
					// For example, a review showing 3 likes becomes 4 and its label reads 已赞 (4).
					// -33280 is the same ARGB int as 0xFFFF7E00, which getItemView uses for liked
					// rows.
					int zanCount = item.getSlotIndex() + 1;
					item.setSlotIndex(zanCount);
					if(likeCountText != null){
						likeCountText.setText("已赞 ("+zanCount+")");
						likeCountText.setTextColor(-33280);
					}
					if(heartLayout != null){
						// Launches eight hearts, the same animation played when an already liked
						// review is tapped again.
						for (int i = 0; i < 8; i++) {
							heartLayout.addFavor();
						}
					}
					// Marks the item liked, so rebinding shows the liked state and a further tap
					// only animates.
					item.setStateCode("1");
				}else if(type.equals(REPORT_TYPE)){
					activity.showToast("举报成功!");
					if(likeImage != null){
						likeImage.setBackgroundResource(R.drawable.shop_pingjia_jubao_1);
					}
					item.setModeFlag("1");
				}
				voting = false;
			}

			@Override
			public void handleTimeOut() {
				activity.showToast("请求超时，请检查网络后再试");
				voting = false;
			}

			@Override
			public void handleUnknowResult(String string) {
				activity.showToast(string);
				voting = false;
			}
		});
	}


	/**
	 * Starts loading the page in pageIndex with a fresh parameter map. When activity.isLoggedIn()
	 * is false it shows the no-network tip and layout instead. After the last page it only updates
	 * the footer, and while a load runs it does nothing. With no reviews yet, the full-screen
	 * loading animation replaces the list until ReviewLoadCallback hides it.
	 */
	public void loadReviews(){
		if(!activity.isLoggedIn()){
			listView.setVisibility(View.GONE);
			activity.showNoNetworkTip();
			noWifiLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			return;
		}
		listView.setVisibility(View.VISIBLE);
		noWifiLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		// 看下一页是否存在
		if(hasNextPage.equals("no")){
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		if(loading){
			return;
		}
		//如果没有数据的话，显示loadingImage
		if(reviews.size() == 0){
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}
		// Cleared before each request because the callback appends into it and then copies it into
		// reviews.
		newReviews.clear();
		requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "dianpu/guestbookList5.2");
		requestParams.put("pageIndex", pageIndex + "");
		requestParams.put("sid", shopId);
		requestParams.put("type", type);
		requestParams.put("sessionid",userPrefs.getString("userSessionID"));
		loading = true;
		// Both loading paths share ReviewLoadCallback, which uses firstLoad to tell the first page
		// from later ones.
		HttpHelper.postDefault(activity, requestParams, 0, new ReviewLoadCallback());
	}


	/**
	 * Requests the next page by updating pageIndex, session and type in the map that loadReviews
	 * built. It does not check loading itself; ScrollLoadListener calls it only when no load is
	 * running.
	 */
	public void loadMore(){
		// 看下一页是否存在
		if(hasNextPage.equals("no")){
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}

		if(!activity.isLoggedIn()){
			activity.showNoNetworkTip();
			return;
		}
		newReviews.clear();
		requestParams.put("pageIndex", pageIndex + "");
		requestParams.put("sessionid", userPrefs.getString("userSessionID"));
		requestParams.put("type", type);
		loading = true;
		HttpHelper.postDefault(activity, requestParams, 0, new ReviewLoadCallback());
	}



	/**
	 * Reacts to EndlessScrollListener: reaching the bottom loads the next page unless a load is
	 * running, and a scroll start clears the adapter's autoScroll flag.
	 */
	public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback{

		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {
		}

		@Override
		public void onScrollStateChanged(int state) {
		}

		@Override
		public void onReachBottom(boolean isReachBottom) {
			if(isReachBottom){
				if(!loading){
					loadMore();
				}
			}
		}

		@Override
		public void onFlingChanged(boolean isScrolUp) {
		}

		@Override
		public void onScrollStarted() {
			adapter.autoScroll =false;
		}

	}


	/**
	 * Handles list responses for both loadReviews and loadMore. Error and timeout clear loading,
	 * hide the spinner and show the no-network layout when nothing is loaded yet.
	 * handleUnknowResult only clears loading, hides the spinner and shows the message.
	 */
	public class ReviewLoadCallback implements ResultCallback{

		@Override
		public void handleErrorStr(String string) {
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			//如果没有数据的话，显示无网络
			if(reviews.size() == 0){
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}
			activity.showToast(string);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleOkResult(JSONObject dataObject) {
			// A page whose res is null, empty or the text null adds no reviews but still reads
			// ifHaveNextPage, so an empty first page ends on the empty layout.
			try {
				if(!dataObject.isNull("res")
						&& !dataObject.getString("res").equals("")
						&& !dataObject.get("res").equals("null")){
					JSONArray resArray = dataObject.getJSONArray("res");
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject reviewObject = resArray.getJSONObject(i);
						String reviewContent = reviewObject.getString("content");
						String userName = reviewObject.getString("username");
						String rid = reviewObject.getString("rid");
						long timestamp = reviewObject.getLong("posttime");
						// posttime arrives in seconds and Date needs milliseconds; for example,
						// 1700000000 becomes 1700000000000.
						timestamp *= 1000;
						String reviewTime = dtf.format(new Date(timestamp));
						String uid = reviewObject.getString("uid");
						// A query string built from AppConstants.CURRENT_SHARE_TITLE is appended
						// to the avatar URL before AppUtils.identity processes it.
						String randomSeed = "?" + AppConstants.CURRENT_SHARE_TITLE;
						String avatar = reviewObject.getString("avatar") + randomSeed;
						avatar = AppUtils.identity(activity, avatar);

						// Response fields are kept in ItemRecord's generic setters, which
						// ReviewAdapter reads back by these names: content in alias, username in
						// codeValue, rid in fileRef, best in both gridSize and unitCount. sort1,
						// sort2 and sort3 go to rowIndex, segmentCount and tierLevel; posttime to
						// ticks, uid to bucket, avatar to endTime, cookbook to viewTag and digest
						// to phaseCode.
						ItemRecord review = new ItemRecord();
						review.setAlias(reviewContent);
						review.setCodeValue(userName);
						review.setFileRef(rid);
						review.setGridSize(reviewObject.getInt("best"));
						review.setRowIndex(reviewObject.getInt("sort1"));
						review.setSegmentCount(reviewObject.getInt("sort2"));
						review.setTierLevel(reviewObject.getInt("sort3"));
						review.setUnitCount(reviewObject.getInt("best"));
						review.setTicks(timestamp);
						review.setBucket(uid);
						review.setEndTime(avatar);
						review.setViewTag(reviewObject.getString("cookbook"));
						// A blank flowers value counts as 0 likes.
						String hasZan = reviewObject.getString("flowers");
						if(AppUtils.isBlank(hasZan)){
							hasZan = "0";
						}
						review.setSlotIndex(Integer.parseInt(hasZan));
						if (isLikedLocal(rid)) {
							review.setStateCode("1");// 表示已赞
						}
						// retryCount holds the number of pictures; it stays 0 when pic is null or
						// blank.
						review.setRetryCount(0);
						if (!reviewObject.isNull("pic")) {
							ArrayList<HashMap<String, String>> rowList = new ArrayList<HashMap<String, String>>();
							String picStr = reviewObject.getString("pic");
							if(AppUtils.isNotBlank(picStr)){
								// Entries are separated by ;@;, and each splits on @#@ into
								// description, small picture and large picture, which needs at
								// least three parts; an id is taken from index 5 when six or more
								// parts exist. At most nine entries are kept. For example,
								// a@#@s1@#@l1;@;b@#@s2@#@l2 yields two maps with descriptions a
								// and b.
								String[] pics = picStr.split(";@;");
								int picSize = pics.length;
								// 在adapter中如果有图片，则显示图片时要用到.
								for (int k = 0; k < picSize && k < 9; k++) {
									String[] picArr = pics[k].split("@#@");
									String miaoshu = picArr[0];
									String smallpic = picArr[1];
									String pic = picArr[2];
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("miaoshu", miaoshu);
									map.put("pic", pic);
									map.put("smallpic", smallpic);
									map.put("username", userName);
									map.put("time", reviewTime);
									if(picArr.length >= 6){
										map.put("id", picArr[5]);
									}
									// Every picture starts as not reported.
									map.put("isjubao", "0");
									rowList.add(map);
								}
								review.setRowList(rowList);
							}
							review.setRetryCount(rowList.size());
						}
						review.setPhaseCode(reviewObject.getString("digest"));
						newReviews.add(review);
					}
				}
				// Read after the loop, so a response without ifHaveNextPage fails as a parse error
				// even when res parsed.
				hasNextPage = dataObject.getString("ifHaveNextPage");

			} catch (JSONException e) {
				e.printStackTrace();
				// Routes parse failures to the error path, which clears loading and shows the
				// no-network layout while the list is still empty. Reviews already parsed from
				// this page are dropped.
				handleErrorStr("数据解析错误");
				return;
			}

			//隐藏loadingImage
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			if (firstLoad) {
				// Added before setAdapter below and only on the first page, so the footer appears
				// once and is not selectable.
				listView.addFooterView(footerView, null, false);
				if(hasNextPage.equals("no")){
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}else{
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					// Advanced only when more pages exist; for example, after page 1 reports yes,
					// the next request asks for page 2.
					pageIndex++;
				}
				reviews.clear();
				reviews.addAll(newReviews);
				if(reviews.size() > 0){
					// Shows the list on a later pass of the message queue, after setAdapter below
					// has run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				}else{
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				listView.setAdapter(adapter);
				// Scans the loaded page for targetRid. If it is not on the first page,
				// selectedPosition keeps its initial 0.
				if(!targetRid.equals("-1")){
					int size = reviews.size();
					for (int i = 0 ; i < size; i++) {
						if(reviews.get(i).getFileRef().equals(targetRid)){
							selectedPosition = i;
							break;
						}
					}
				}else{
					selectedPosition = 0;
				}
				listView.setSelection(selectedPosition);
				firstLoad = false;
			} else {
				if(hasNextPage.equals("no")){
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}else{
					pageIndex++;
				}
				// Later pages are appended to the list the adapter already holds, then the adapter
				// redraws.
				reviews.addAll(newReviews);
				adapter.notifyDataSetChanged();
			}
			loading = false;
		}

		@Override
		public void handleTimeOut() {
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			//如果没有数据的话，显示无网络
			if(reviews.size() == 0){
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}
			activity.showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String string) {
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			activity.showToast(string);
		}
	}



	/**
	 * Binds one ItemRecord to a shop_pingjia_item2_new row. It reads from the outer reviews list
	 * by position, so the list passed to the constructor must be that same instance.
	 */
	public class ReviewAdapter extends BaseListAdapter{

		/**
		 * Cleared by ScrollLoadListener when scrolling starts.
		 */
		public boolean autoScroll = true;

		public ReviewAdapter(ArrayList<ItemRecord> items) {
			super(items);
		}

		@SuppressWarnings("deprecation")
		@SuppressLint({"ViewHolder", "InflateParams", "NewApi"})
		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every view is looked up and every visibility and listener is
			// reset on each bind, not only on inflation.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.shop_pingjia_item2_new, null);
			}
			final ItemRecord item = reviews.get(position);

			//userIcon
			ImageView userIcon = (ImageView)convertView.findViewById(R.id.img_avatar);
			String userImgURL = item.getEndTime();
			if(AppUtils.isNotBlank(userImgURL)){
				imageLoader.displayImage(userImgURL, userIcon, displayOptions, imageListener);
			}else{
				userIcon.setImageResource(R.drawable.tab_mine_avatar_default);
			}

			userIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// uid就是bucket
					Intent t = new Intent(activity, ZiliaoDetail.class);
					t.putExtra("uid", item.getBucket());
					activity.startActivity(t);
				}
			});
			//用户名
			TextView userName = (TextView)convertView.findViewById(R.id.tv_username);
			final String userNameStr = item.getCodeValue();
			userName.setText(userNameStr);
			//标签
			ImageView jingxuanImgV = (ImageView)convertView.findViewById(R.id.img_jingxuan);
			String phaseCode = item.getPhaseCode();
			if(AppUtils.isNotBlank(phaseCode) && phaseCode.equals("1")){
				jingxuanImgV.setVisibility(View.VISIBLE);
			}else{
				jingxuanImgV.setVisibility(View.GONE);
			}

			//各种星
			ImageView star1 = (ImageView)convertView.findViewById(R.id.img_star1);
			ImageView star2 = (ImageView)convertView.findViewById(R.id.img_star2);
			ImageView star3 = (ImageView)convertView.findViewById(R.id.img_star3);
			ImageView star4 = (ImageView)convertView.findViewById(R.id.img_star4);
			ImageView star5 = (ImageView)convertView.findViewById(R.id.img_star5);
			ImageView[] stars = new ImageView[]{star1,star2,star3,star4,star5};

			//改变五个星星的颜色
			int finalVal = item.getGridSize();
			// gridSize holds the response's best score, and AppUtils colours the five stars from
			// it.
			AppUtils.setStarRatingColor(stars, finalVal);
			//星星后面的文字
			TextView start_all = (TextView)convertView.findViewById(R.id.tv_start_all);
			String ratingStr = "";
			// A rating line appears only when productId equals mainCategoryCodes entry 1 to 5,
			// each entry giving its own first label. For example, entry 1 with rowIndex 4,
			// tierLevel 5, segmentCount 3 and unitCount 4 reads 口味: 4  环境: 5  服务: 3  总体: 很好. A
			// unitCount outside 1 to 5 leaves the overall word empty.
			if(productId.equals(FilterOptions2.mainCategoryCodes[1])){
				ratingStr = "口味";

			}else if(productId.equals(FilterOptions2.mainCategoryCodes[2])){
				ratingStr = "项目";

			}else if(productId.equals(FilterOptions2.mainCategoryCodes[3])){
				ratingStr = "产品";

			}else if(productId.equals(FilterOptions2.mainCategoryCodes[4])){
				ratingStr = "效果";

			}else if(productId.equals(FilterOptions2.mainCategoryCodes[5])){
				ratingStr = "设施";
			}
			if(AppUtils.isNotBlank(ratingStr)){
				start_all.setVisibility(View.VISIBLE);
				String revalStr = ratingStr + ": " + item.getRowIndex()
				 + "  环境: " + item.getTierLevel() +
				 "  服务: " + item.getSegmentCount() + "  总体: ";
				int unitCount = item.getUnitCount();
				if(unitCount == 1){
					//差
					revalStr += "差";
				}else if(unitCount == 2){
					//一般
					revalStr += "一般";
				}else if(unitCount == 3){
					//好
					revalStr += "好";
				}else if(unitCount == 4){
					//很好
					revalStr += "很好";
				}else if(unitCount == 5){
					//非常好
					revalStr += "非常好";
				}
				start_all.setText(revalStr);
			}else{
				start_all.setVisibility(View.GONE);
			}

			//发布于：
			TextView timeText = (TextView)convertView.findViewById(R.id.tv_time);
			long timestamp = item.getTicks();
			// ticks was stored in milliseconds by ReviewLoadCallback and is shown as yyyy-MM-dd.
			String reviewTime = dtf.format(new Date(timestamp));
			timeText.setText("发布于: " + reviewTime);

			//review text
			final String reviewContent = item.getAlias();
			final TextView desc_text = (TextView)convertView.findViewById(R.id.tv_desc);
			final LinearLayout toggleLayout = (LinearLayout)convertView.findViewById(R.id.ll_toggle);
			final TextView toggleText = (TextView)convertView.findViewById(R.id.tv_toggle);
			final TextView lineView = (TextView)convertView.findViewById(R.id.tv_line);
			// Review content is rendered as HTML.
			desc_text.setText(Html.fromHtml(reviewContent));
			
			//推荐菜
			String recommend = item.getViewTag();
			final LinearLayout recommendLayout = (LinearLayout)convertView.findViewById(R.id.ll_tuijian);
			final TextView tuijian_tv = (TextView)convertView.findViewById(R.id.tv_tuijian);
			if(AppUtils.isNotBlank(recommend)){
				recommendLayout.setVisibility(View.VISIBLE);
				// Pipe separators become two spaces and the ends are trimmed; for example, A|B|
				// shows as A  B.
				tuijian_tv.setText(recommend.replaceAll("\\|", "  ").trim());
			}else{
				recommendLayout.setVisibility(View.GONE);
			}

			//点赞和分享按钮栏
			final String rid = item.getFileRef();

			//已登录 - 且属于我的，显示我的操作
			//未登录或登录但不属于我的，显示一般操作
			final LinearLayout moreLayout = (LinearLayout)convertView.findViewById(R.id.ll_more);
			final LinearLayout operateLayout = (LinearLayout)convertView.findViewById(R.id.ll_my_operate);

			// The owner operations button shows only when loggedIn is true and the review's uid
			// matches the stored uid. The popup receives this list and the item through
			// bindOperator.
			if(!loggedIn){
				operateLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
			}else{
				//已登录 是我的
				if(item.getBucket().equals(userPrefs.getString("uid"))){
					moreLayout.setVisibility(View.VISIBLE);
					operateLayout.setVisibility(View.VISIBLE);
					operateLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyCommentOperatePopup operatePopup = new MyCommentOperatePopup(activity, "");
							operatePopup.bindOperator(ShopReviewList.this, item);
							operatePopup.toggleDropDown(operateLayout);
						}
					});
				}else{
					operateLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.VISIBLE);
				}
			}

			LinearLayout zan_ll = (LinearLayout)convertView.findViewById(R.id.ll_zan);
			LinearLayout share_ll = (LinearLayout)convertView.findViewById(R.id.ll_share);

			final ImageView zanImage = (ImageView)convertView.findViewById(R.id.img_zan);
			final TextView zanCountText = (TextView)convertView.findViewById(R.id.tv_zan_num);

			int zanCount = item.getSlotIndex();

			// stateCode 1 marks a liked review, set from the local table at load time or by a
			// successful like. The count is shown only when it is above zero.
			if(item.getStateCode().equals("1")){
				zanImage.setBackgroundResource(R.drawable.shop_footerbar_zan_yes_new);
				if(zanCount > 0){
					zanCountText.setText("已赞 (" + zanCount + ")");
				}else{
					zanCountText.setText("已赞");
				}
				zanCountText.setTextColor(0xFFFF7E00);
			}else{
				zanImage.setBackgroundResource(R.drawable.shop_footerbar_zan_new);
				if(zanCount > 0){
					zanCountText.setText("点赞 (" + zanCount + ")");
				}else{
					zanCountText.setText("点赞");
				}
				zanCountText.setTextColor(0xFFA5ABA5);
			}

			final TCHeartLayout heartLayout = (TCHeartLayout)convertView.findViewById(R.id.heart_layout);
			
			zan_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(item.getStateCode().equals("1")){
						if(heartLayout != null){
							for (int i = 0; i < 8; i++) {
								heartLayout.addFavor();
							}
						}
						activity.showToast("您已赞过!");
					}else{
						// This row's views are stored first because likeOrReport's success
						// callback updates likeImage and likeCountText rather than the row
						// directly.
						likeImage = zanImage;
						likeCountText = zanCountText;
						likeOrReport(item, rid, ShopReviewList.LIKE_TYPE, heartLayout);
					}
				}
			});
			share_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// shareHelper exists only when the host is ShopPingjiaList_New, so the same
					// check keeps it from being used otherwise.
					if(activity instanceof ShopPingjiaList_New){
						shareHelper.setIds(item.getFileRef(), item.getBucket());
						shareHelper.toggle(v);
					}
				}
			});

			/**********
			 * 
			 * 九宫图
			 * 
			 */
			//九宫图 获取图片集合
			int picCount = item.getRetryCount();
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> pics = (ArrayList<HashMap<String,String>>) item.getRowList();

			// 不足3张图片时，显示数量不超过实际图片数
			if(AppUtils.isListNotEmpty(pics)){
				// picCount starts from retryCount and, for lists under three pictures, is lowered
				// to the list size; for example, retryCount 2 with one stored picture gives 1. A
				// null or empty list gives 0 and hides the grid.
				if(pics.size() < 3){
					int size = pics.size();
					if(size < picCount){
						picCount = size;
					}
				}
			}else{
				picCount = 0;
			}

			// 通过9宫图显示
			GridView gridview = (MyGridView) convertView.findViewById(R.id.gridview_img);
			// 隐藏没有图片的评论中的小图标
			if(picCount == 0){
				gridview.setVisibility(View.GONE);
			}else{
				gridview.setVisibility(View.VISIBLE);
				// The grid adapter receives the whole pics list; picCount only decides whether the
				// grid is visible.
				gridview.setAdapter(new ShopPicAdapter(activity, pics, "dianpu_pingjia"));
				final ArrayList<HashMap<String,String>> finalPics = pics;
				
				gridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int postion,
							long id) {
						// The full-screen viewer receives the whole picture list, the tapped
						// index, and the tapped cell's screen position and size.
						Intent intent = new Intent(activity, ImageFullScreenActivity_Shop.class);
						intent.putExtra("pics", finalPics);
						intent.putExtra("index", postion);
						intent.putExtra("type", "shop_pic");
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

			//展开或收起
			/*
			 * 判断点评内容的行数，大于4行时显示展开/收起按钮，小于或等于4行时隐藏它
			 */
			//延迟取行数，是因为渲染太快，还没有画完 line_count就开始取值，就会为0
			if(item.getQualityLevel() == 0){
				// qualityLevel caches the measured line count, with 0 meaning not measured yet.
				// After the delayed measurement the count is stored, so later binds of the same
				// item choose a branch at once.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(desc_text == null){
							return;
						}
						int lineCount = desc_text.getLineCount();
						item.setQualityLevel(lineCount);
						if(lineCount <= 4){
							// 只有当它大于4行的时候才有这个展开按钮，否则不显示
							toggleLayout.setVisibility(View.GONE);
							desc_text.setMaxLines(5);
							lineView.setVisibility(View.VISIBLE);
						}else{
							// enabled on the item records whether the user expanded this review,
							// so a recycled row restores the same collapsed or expanded state.
							if(!item.getEnabled()){
								//1.desc_text文字折叠
								desc_text.setMaxLines(4);
								//2.显示"展开"按钮
								toggleLayout.setVisibility(View.VISIBLE);
								toggleText.setText("全文");
							}else{
								//1.desc_text文字展开
								desc_text.setMaxLines(Integer.MAX_VALUE);
								//2.显示"收起"按钮
								toggleLayout.setVisibility(View.VISIBLE);
								toggleText.setText("收起");
							}
							toggleLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The toggle flips enabled and the line limit together; for
									// example, a collapsed six-line review opens to all lines and
									// shows 收起.
									if(item.getEnabled()){
										item.setEnabled(false);
										//1.desc_text文字折叠
										desc_text.setMaxLines(4);
										//2.显示"展开"按钮
										toggleLayout.setVisibility(View.VISIBLE);
										toggleText.setText("全文");
									}else{
										item.setEnabled(true);
										//1.desc_text文字展开
										desc_text.setMaxLines(Integer.MAX_VALUE);
										//2.显示"收起"按钮
										toggleLayout.setVisibility(View.VISIBLE);
										toggleText.setText("收起");
									}
								}
							});
						}
					}
				}, 100);
			}else if(item.getQualityLevel() <= 4){
				// Already measured at four lines or fewer: the same layout as the delayed branch,
				// without waiting.
				toggleLayout.setVisibility(View.GONE);
				desc_text.setMaxLines(5);
				lineView.setVisibility(View.VISIBLE);
			}else{
				// Already measured as longer than four lines: restores the state from enabled and
				// rebinds the toggle for this recycled row.
				if(!item.getEnabled()){
					//1.desc_text文字折叠
					desc_text.setMaxLines(4);
					//2.显示"展开"按钮
					toggleLayout.setVisibility(View.VISIBLE);
					toggleText.setText("全文");
				}else{
					//1.desc_text文字展开
					desc_text.setMaxLines(Integer.MAX_VALUE);
					//2.显示"收起"按钮
					toggleLayout.setVisibility(View.VISIBLE);
					toggleText.setText("收起");
				}
				toggleLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(item.getEnabled()){
							item.setEnabled(false);
							//1.desc_text文字折叠
							desc_text.setMaxLines(4);
							//2.显示"展开"按钮
							toggleLayout.setVisibility(View.VISIBLE);
							toggleText.setText("全文");
						}else{
							item.setEnabled(true);
							//1.desc_text文字展开
							desc_text.setMaxLines(Integer.MAX_VALUE);
							//2.显示"收起"按钮
							toggleLayout.setVisibility(View.VISIBLE);
							toggleText.setText("收起");
						}
					}
				});
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 直接启动新acitivty
					ItemRecord myItem = reviews.get(position);
					Intent t = new Intent(activity,ShopPingjiaDetail_New.class);
					t.putExtra("rid", myItem.getFileRef());
					t.putExtra("catid", catId);
					activity.startActivity(t);
				}
			});
			return convertView;
		}


	}




	/**
	 * Host screens add this view to their layout; it holds the list and the no-network, loading
	 * and empty layouts.
	 */
	public View getRootView() {
		return rootView;
	}


	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		int vId = v.getId();
		// The refresh text in the no-network layout retries the first page through loadReviews.
		if(vId == R.id.tv_refresh){
			loadReviews();
		}
	}

	/**
	 * Row taps are handled by each row's own click listener set in getItemView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Returns the list view as the scrollable container that HeaderScrollHelper requires.
	 */
	@Override
	public View getScrollableView() {
		return listView;
	}

}
