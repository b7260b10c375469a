/*
 * Builds and drives one browsing-history list for a given visitType: item ids are read 20 at a
 * time from a local SQLite table, sent to the server, and the returned records become string maps
 * that VisitAdapter draws with a row layout per type. initList resets paging and fetches the first
 * batch; ListScrollListener calls getListData at the bottom for the next, and VisitDataCallback
 * applies each result, moving page and offset_ forward only while full pages arrive. The flags
 * isLoadingDB and isDeleting keep list and delete requests from overlapping, and the result
 * callbacks return without touching views once isIsDesory is set. Nothing loads until loadData or
 * initList is called.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.selmevia.www.MyVisitList_New;
import com.selmevia.www.PersonList;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopTeseBangdanDetailAct;
import com.selmevia.www.YellowpageList;

import app.adapter.BaseListAdapter;
import app.adapter.ForumPicAdapter;
import callback.ResultCallback;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FaceTable;
import database.DbHelper;
import app.dialog.CancelOrNotAltDialog;
import app.dialog.ConfirmDialog;
import app.image.CircleTransform;
import app.listener.ImageLoadListener;
import listener.EndlessScrollListener;
import app.model.TaggedMessage;
import image.ImageOptions;
import app.popup.SharePopupWindow;
import app.shop.CenteredImageSpan2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the empty-state button and the item listener for the ListView;
 * all state lives in public fields so helper classes such as DeleteFavoriteCallback can read and
 * reset it.
 */
public class MyVisitListView implements View.OnClickListener, AdapterView.OnItemClickListener {

	public BaseActivity activity;
	public LinearLayout loadingLayout;
	public View rootView;
	public VisitAdapter adapter;
	/**
	 * Selects the SQLite table, endpoint, JSON parser and row layout; expected to be one of the
	 * TYPE_ constants below, and the constructor turns null into "" so the equals chains do not
	 * throw, matching no branch instead.
	 */
	public String visitType = "news";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public static final String TYPE_DIANPU = "dianpu";
	public static final String TYPE_FORUM = "forum";
	public SharePopupWindow popup;
	public String popupTitle = "";
	public String popupContent = "";
	public String popupHint = "";
	public String popupFooter = "";
	/**
	 * Backing list shared with the adapter: VisitAdapter is built over this list and getItemView
	 * reads it directly, so initList recreates the adapter every time it replaces this list.
	 */
	public ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for the latest response: VisitDataCallback fills it and then copies it into
	 * items; getListData clears it before each follow-up request so earlier pages are not appended
	 * twice.
	 */
	public ArrayList<Map<String, String>> itemsNext = new ArrayList<Map<String, String>>();
	/**
	 * Request parameters kept across pages: initList sets controlAction once, and getListData
	 * reuses the map and only overwrites ids.
	 */
	public HashMap<String, String> mPostParams = new HashMap<String, String>();
	/**
	 * String flag "yes" or "no"; becomes "no" when a response brings fewer than 20 rows, when the
	 * table has no further ids, or after clearHistory, after which getListData only shows the
	 * end-of-list footer.
	 */
	public String isHaveMore = "yes";
	/**
	 * True until the first response is applied; decides whether VisitDataCallback replaces items
	 * and attaches the adapter or appends to the existing list.
	 */
	public boolean firstin = true;
	/**
	 * Starts at 1 and rises with each full page; loadData treats page 1 as a fresh load through
	 * initList.
	 */
	public int page = 1;
	public String sort = "0";
	/**
	 * Set while a list request is in flight; loadData and onReachBottom return early on it so
	 * scrolling cannot start a second request, and every result path clears it.
	 */
	public boolean isLoadingDB = false;
	public SQLiteDatabase sqLiteDatabase;
	public LoadingImageView loadingImg;
	public View loadMoreView;
	public ProgressBar loadMoreProgress;
	public TextView loadMoreText;
	public LinearLayout include_nodata;
	public TextView tv_nodata_msg;
	public TextView tv_btn;
	public ListView mineBS_shoucang_listview;
	public PrefsStore prefs;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public ImageOptions options;
	/**
	 * Guards the delete flows: the confirm dialogs set it while they are open and the delete
	 * methods set it for the duration of the request, so repeated taps return early.
	 */
	public boolean isDeleting = false;
	public ImageOptions optionsHead;
	/**
	 * Thumbnail width for forum images, computed in the constructor and handed to ForumPicAdapter
	 * with mas_height.
	 */
	public int mas_width = 0;
	public int mas_height = 0;
	/**
	 * Set by VisitDataCallback after a response is parsed; loadData does nothing while it is true.
	 */
	public boolean requesting_data = false;
	/**
	 * Teardown flag set through setIsDestroy; the request result callbacks and onScroll return
	 * early when it is true.
	 */
	public boolean isIsDesory = false;
	public boolean hidePull = false;
	public boolean isSelect = false;
	/**
	 * SQLite table for the current type, set in initList; getAdIdsInDB and clearHistory read it,
	 * so initList has to run before them.
	 */
	public String tableName = "";
	/**
	 * Row offset for the next LIMIT query; reset to 0 by initList and raised by 20 with each full
	 * page.
	 */
	public int offset_ = 0;

	/**
	 * Inflates the container layout, prepares Glide options for plain and round avatar images,
	 * sizes forum thumbnails from the screen width and wires the child views; no data is loaded
	 * here.
	 */
	public MyVisitListView(BaseActivity activity, String visitType) {
		this.activity = activity;
		this.rootView = View.inflate(activity, R.layout.my_visit_list_view_item, null);
		this.prefs = new PrefsStore(activity);

		hidePull = false;
		isDeleting = false;
		this.visitType = visitType;
		if (visitType == null) {
			this.visitType = "";
		}
		this.options = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		this.optionsHead = ImageOptions.withTransform(new CircleTransform()).placeholder(R.drawable.tab_mine_avatar_default).error(R.drawable.tab_mine_avatar_default).fallback(R.drawable.tab_mine_avatar_default);

		WindowManager wm = this.activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Three thumbnails per row with 36dp of padding taken off the screen width; e.g. 1080px at
		// density 3 gives (1080 - 108) / 3 = 324px wide.
		this.mas_width = (int) ((width - DisplayUtils.dpToPx(this.activity, 36.0F)) / 3.0F);
		// Height keeps a 113:79 aspect; with the 324px width above, 324 * 79 / 113 = 226.5,
		// truncated to 226px.
		this.mas_height = (int) (mas_width * 79 / 113.0F);

		this.initView();
	}

	/**
	 * Entry point for the host: returns early while a request is in flight or once requesting_data
	 * is set, otherwise starts fresh on page 1 or continues with the next page.
	 */
	public void loadData() {
		if (this.isLoadingDB) {
			return;
		}
		if (this.requesting_data) {
			return;
		}
		if (this.page == 1) {
			this.initList();
		} else {
			this.getListData();
		}
	}

	/**
	 * Finds the child views of the inflated root; the list and the empty-state block start hidden
	 * so only the loading animation shows until the first result arrives.
	 */
	public void initView() {
		this.mineBS_shoucang_listview = (ListView) rootView.findViewById(R.id.mine_listview);
		this.loadMoreView = View.inflate(this.activity, R.layout.listview_footer_new, null);
		this.loadMoreProgress = (ProgressBar) this.loadMoreView.findViewById(R.id.getmore_progressbar);
		this.loadMoreText = (TextView) this.loadMoreView.findViewById(R.id.getmore_textview);
		// EndlessScrollListener turns raw scroll events into the ListScrollListener callbacks that
		// drive paging and image pausing.
		this.mineBS_shoucang_listview.setOnScrollListener(new EndlessScrollListener(new ListScrollListener()));
		// A transparent selector so tapped rows show no highlight.
		this.mineBS_shoucang_listview.setSelector(new ColorDrawable(0));
		this.mineBS_shoucang_listview.setOnItemClickListener(this);

		this.mineBS_shoucang_listview.setVisibility(View.GONE);

		// listview 设置footview
		this.mineBS_shoucang_listview.addFooterView(this.loadMoreView, null, false);


		// The empty-state block shows the no-history message and a button that onClick routes by
		// visitType.
		this.include_nodata = (LinearLayout) rootView.findViewById(R.id.include_nodata);
		this.tv_nodata_msg = (TextView) rootView.findViewById(R.id.tv_nodata_msg);
		this.tv_nodata_msg.setText("暂无浏览记录");

		this.tv_btn = (TextView) include_nodata.findViewById(R.id.tv_btn);
		this.tv_btn.setOnClickListener(this);

		this.include_nodata.setVisibility(View.GONE);

		this.loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		this.loadingImg = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		this.loadingImg.loadListAnimation();
	}

	/**
	 * Reads the next 20 history rows (newest first by _id, skipping offset_) from tableName and
	 * joins their id column with commas; e.g. rows with ids 5, blank and 7 give "5,7". Returns ""
	 * when queryRows returns null or no row has a non-blank id, which callers treat as no more
	 * data.
	 */
	public final String getAdIdsInDB() {
		String queryString = "";
		if (this.visitType.equals(MyVisitListView.TYPE_NEWS)) {
			// SQLite LIMIT offset,count form: with offset_ 20 this reads rows 21 to 40 in
			// descending _id order.
			queryString = "SELECT * FROM " + this.tableName + " ORDER BY _id DESC Limit " + this.offset_ + ",20";
		} else {
			if (this.visitType.equals(MyVisitListView.TYPE_PERSON)) {
				// Person and yellowpage share one table and are told apart by the isyp column, 0
				// for person and 1 for yellowpage.
				queryString = "SELECT * FROM " + this.tableName + " WHERE isyp = 0 ORDER BY _id DESC Limit " + this.offset_ + ",20";
			} else {
				if (this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
					queryString = "SELECT * FROM " + this.tableName + " WHERE isyp = 1 ORDER BY _id DESC Limit " + this.offset_ + ",20";
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_DIANPU)) {
						queryString = "SELECT * FROM " + this.tableName + " ORDER BY _id DESC Limit " + this.offset_ + ",20";
					} else {
						if (this.visitType.equals(MyVisitListView.TYPE_FORUM)) {
							queryString = "SELECT * FROM " + this.tableName + " ORDER BY _id DESC Limit " + this.offset_ + ",20";
						}
					}
				}
			}
		}
		List<Map<String, String>> list = this.queryRows(queryString);
		String idVal = "";
		if (list != null) {
			String tempStr = "adId";
			// The id column differs by table: adId for news, person and yellowpage, tId for forum
			// and sid for dianpu.
			if (this.visitType.equals(MyVisitListView.TYPE_NEWS) || this.visitType.equals(MyVisitListView.TYPE_PERSON) || this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
				tempStr = "adId";
			} else {
				if (this.visitType.equals(MyVisitListView.TYPE_FORUM)) {
					tempStr = "tId";
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_DIANPU)) {
						tempStr = "sid";
					} else {
						tempStr = "";
					}
				}
			}
			for (int i = 0, icount = list.size(); i < icount; i++) {
				String aid = list.get(i).get(tempStr);
				if (AppUtils.isNotBlank(aid)) {
					// The first non-blank id is taken as is; later ones are prefixed with a comma,
					// so blank ids leave no empty slots.
					if (!AppUtils.isBlank(idVal)) {
						idVal = idVal + "," + aid;
					} else {
						idVal = aid;
					}
				}
			}
		}
		return idVal;
	}

	/**
	 * Resets all paging state, shows the loading animation, picks the table for visitType and
	 * sends the first batch of ids; when the table holds no ids it shows the empty view and sends
	 * nothing.
	 */
	public void initList() {
		this.itemsNext = new ArrayList<Map<String, String>>();
		this.items = new ArrayList<Map<String, String>>();
		this.isLoadingDB = false;
		this.page = 1;
		this.isHaveMore = "yes";
		this.firstin = true;
		this.offset_ = 0;
		// A new adapter over the fresh items list; it is attached to the ListView only when the
		// first response arrives in VisitDataCallback.
		this.adapter = new VisitAdapter(this.items);
		this.mineBS_shoucang_listview.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.loadingImg.startSpinning();
		if (this.visitType.equals(MyVisitListView.TYPE_NEWS)) {
			this.tableName = "browsing_history_news";
		} else {
			if (this.visitType.equals(MyVisitListView.TYPE_PERSON)) {
				this.tableName = "browsing_history_person_yellowpage";
			} else {
				if (this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
					this.tableName = "browsing_history_person_yellowpage";
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_DIANPU)) {
						this.tableName = "browsing_history_dianpu";
					} else {
						if (this.visitType.equals(MyVisitListView.TYPE_FORUM)) {
							this.tableName = "browsing_history_forum";
						}
					}
				}
			}
		}
		// The ids sent to the server come from the local table, so the server returns details only
		// for items recorded on this device.
		String ids = this.getAdIdsInDB();
		if (AppUtils.isBlank(ids)) {
			this.loadingLayout.setVisibility(View.GONE);
			this.loadingImg.stopSpinning();
			this.include_nodata.setVisibility(View.VISIBLE);
			this.mineBS_shoucang_listview.setVisibility(View.GONE);
			return;
		}
		this.mPostParams = new HashMap<String, String>();
		// The endpoint is stored in mPostParams once here and reused by every later getListData
		// call.
		if (this.visitType.equals(MyVisitListView.TYPE_NEWS)) {
			this.mPostParams.put("controlAction", "my/history/news");
		} else {
			if (this.visitType.equals(MyVisitListView.TYPE_PERSON)) {
				this.mPostParams.put("controlAction", "my/history/person");
			} else {
				if (this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
					this.mPostParams.put("controlAction", "my/history/yp");
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_FORUM)) {
						this.mPostParams.put("controlAction", "my/history/tie");
					} else {
						if (this.visitType.equals(MyVisitListView.TYPE_DIANPU)) {
							this.mPostParams.put("controlAction", "my/history/shop");
						}
					}
				}
			}
		}
		this.mPostParams.put("ids", ids);
		// Set before posting so loadData and onReachBottom cannot start a second request while
		// this one is open.
		this.isLoadingDB = true;
		HttpHelper.postDefault(this.activity, this.mPostParams, 0, new VisitDataCallback());
	}

	/**
	 * Loads the next page by reusing mPostParams from initList with the next 20 local ids; when
	 * isHaveMore is "no" it only shows the end-of-list footer.
	 */
	public void getListData() {
		if (this.isHaveMore.equals("no")) {
			this.loadMoreProgress.setVisibility(View.GONE);
			this.loadMoreText.setText("没有更多的内容了");
			return;
		}

		// No request is made unless the activity reports isLoggedIn; otherwise its no-network tip
		// is shown.
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}

		String ids = this.getAdIdsInDB();

		if (AppUtils.isBlank(ids)) {
			// No ids at offset 0 means the table is empty, so the empty view shows; at a later
			// offset it means the end was reached.
			if (this.offset_ == 0) {
				this.include_nodata.setVisibility(View.VISIBLE);
				this.mineBS_shoucang_listview.setVisibility(View.GONE);
			} else {
				this.isHaveMore = "no";
				this.loadMoreProgress.setVisibility(View.GONE);
				this.loadMoreText.setText("没有更多的内容了");
			}
			return;
		}

		this.loadMoreProgress.setVisibility(View.VISIBLE);
		this.loadMoreText.setText("努力加载中...");
		// Cleared so VisitDataCallback appends only this page's rows to items.
		this.itemsNext.clear();
		this.mPostParams.put("ids", ids);
		this.isLoadingDB = true;
		HttpHelper.postDefault(this.activity, this.mPostParams, 0, new VisitDataCallback());
	}

	/**
	 * Runs sql on the database from DbHelper.openDatabase(activity, 2) and turns each cursor row
	 * into a column-name to string-value map. Returns an empty list when the database does not
	 * open and null when any exception is thrown; the database is closed in finally in both cases,
	 * so callers must handle null.
	 */
	public List<Map<String, String>> queryRows(String sql) {
		List<Map<String, String>> lrData = new ArrayList<Map<String, String>>();
		try {
			this.sqLiteDatabase = DbHelper.openDatabase(this.activity, 2);
			if (sqLiteDatabase != null) {
				Cursor localCursor = this.sqLiteDatabase.rawQuery(sql, null);
				int columnCount = localCursor.getColumnCount();
				while (localCursor.moveToNext()) {
					Map<String, String> mapValue = new HashMap<String, String>();
					for (int i = 0; i < columnCount; i++) {
						String keyStr = localCursor.getColumnName(i);
						String valueStr = localCursor.getString(localCursor.getColumnIndex(keyStr));
						if (valueStr == "") {
							valueStr = "";
						}
						mapValue.put(keyStr, valueStr);
					}
					lrData.add(mapValue);
				}
				localCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (this.sqLiteDatabase != null) {
				this.sqLiteDatabase.close();
			}
		}
		return lrData;
	}

	/**
	 * BaseListAdapter over items whose getItemView picks a row binder by visitType; each binder
	 * uses the holder pattern and rebinds every field, because recycled views still carry the
	 * previous row's values.
	 */
	public class VisitAdapter extends BaseListAdapter {
		/**
		 * Set true before each change to the list and false when a scroll starts.
		 */
		public boolean lock = true;
		public boolean pending = false;

		public VisitAdapter(ArrayList<Map<String, String>> list) {
			super(list);
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final Map<String, String> item = MyVisitListView.this.items.get(position);
			if (MyVisitListView.this.visitType.equals(TYPE_NEWS)) {
				view = bindStyleNewsDetail(view, item, position);
			} else {
				if (MyVisitListView.this.visitType.equals(TYPE_PERSON)) {
					view = bindStylePersonDetail(view, item);
				} else {
					if (MyVisitListView.this.visitType.equals(TYPE_YELLOWPAGE)) {
						view = bindStyleYellowpageDetail(view, item);
					} else {
						if (MyVisitListView.this.visitType.equals(TYPE_FORUM)) {
							view = bindStyleForumDetail(view, item, position);
						} else {
							if (MyVisitListView.this.visitType.equals(TYPE_DIANPU)) {
								view = bindStyleDiannpuDetail(view, item, position);
							}
						}
					}
				}
			}
			return view;
		}

		/**
		 * Inflates and tags the row once, then reuses the holder; the click listener is set on
		 * every bind so a recycled row opens the detail for its current item.
		 */
		private View bindStylePersonDetail(View view, final Map<String, String> item) {
			PersonViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_visit_listview_item_person, null);
				holder = new PersonViewHolder();
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.picNum = (TextView) view.findViewById(R.id.tv_pic_num);
				holder.price = (TextView) view.findViewById(R.id.tv_price);
				holder.priceUnit = (TextView) view.findViewById(R.id.tv_price_unit);
				holder.flowTag = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
				view.setTag(holder);
			} else {
				holder = (PersonViewHolder) view.getTag();
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, AdDetailAct.class);
					i.putExtra("adId", item.get("infoid"));
					activity.startActivity(i);
				}
			});

			final String title = item.get("title");
			// Titles may contain HTML markup, so they go through Html.fromHtml.
			holder.title.setText(Html.fromHtml(title));

			final String pic = item.get("pic");
			// The image URL is ApiConstants.userAvatarUrl followed by the pic value from the
			// server.
			Glide.with(view).load(ApiConstants.userAvatarUrl + pic).apply(options).into(holder.img);

			final String pic_n = item.get("pic_n");
			// pic_n is defaulted to "0" by the parser, so a row always shows a count such as "0图".
			holder.picNum.setText(pic_n + "图");

			final String price = item.get("price");
			if (AppUtils.isNotBlank(price)) {
				holder.price.setText(Html.fromHtml(price));
				holder.price.setVisibility(View.VISIBLE);
			} else {
				holder.price.setVisibility(View.GONE);
			}

			final String unit = item.get("unit");
			if (AppUtils.isNotBlank(unit)) {
				holder.priceUnit.setText(Html.fromHtml(unit));
				holder.priceUnit.setVisibility(View.VISIBLE);
			} else {
				holder.priceUnit.setVisibility(View.GONE);
			}

			// Tags are rebuilt on each bind, and removeAllViews drops the recycled row's tags; at
			// most two tags, the category first and then the area.
			holder.flowTag.removeAllViews();
			holder.flowTag.setMaxLine(1);
			ArrayList<String> words = new ArrayList<String>();
			final String sortsname = item.get("sortsname");
			if (AppUtils.isNotBlank(sortsname)) {
				words.add(sortsname);
			}

			final String area = item.get("area");
			if (AppUtils.isNotBlank(area)) {
				words.add(area);
			}

			if (words.size() > 0) {
				for (int k = 0; k < words.size(); k++) {
					String word = words.get(k);
					if (AppUtils.isNotBlank(word)) {
						View tag = View.inflate(MyVisitListView.this.activity, R.layout.include_person_list_tag, null);
						TextView tv_tag = (TextView) tag.findViewById(R.id.tv_tag);
						tv_tag.setText(word);
						holder.flowTag.addView(tag);
						// The first tag gets the yellow border and orange text, the rest the gray
						// style, so the category stands out when present.
						if (k == 0) {
							tv_tag.setBackgroundResource(R.drawable.bg_border_yellow_person_visit);
							tv_tag.setTextColor(0xFFFD8023);
						} else {
							tv_tag.setBackgroundResource(R.drawable.bg_border_gray_person_home);
							tv_tag.setTextColor(0xFF8C8C8C);
						}
					}
				}
			}

			return view;
		}

		/**
		 * Same holder pattern; plus and language are set INVISIBLE rather than GONE when blank, so
		 * they keep their space and the layout does not shift between rows.
		 */
		private View bindStyleYellowpageDetail(View view, final Map<String, String> item) {
			YpViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_visit_listview_item_yp, null);
				holder = new YpViewHolder();
				holder.root = (RelativeLayout) view.findViewById(R.id.rl_root);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.plus = (TextView) view.findViewById(R.id.tv_plus);
				holder.language = (TextView) view.findViewById(R.id.tv_language);
				view.setTag(holder);
			} else {
				holder = (YpViewHolder) view.getTag();
			}
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, AdDetailAct.class);
					i.putExtra("adId", item.get("infoid"));
					activity.startActivity(i);
				}
			});

			final String title = item.get("title");
			holder.title.setText(Html.fromHtml(title));

			final String plus = item.get("plus");
			if (AppUtils.isNotBlank(plus)) {
				holder.plus.setVisibility(View.VISIBLE);
				holder.plus.setText(plus);
			} else {
				holder.plus.setVisibility(View.INVISIBLE);
			}

			final String pic = item.get("pic");
			Glide.with(view).load(ApiConstants.userAvatarUrl + pic).apply(options).into(holder.img);

			final String language = item.get("language");
			if (AppUtils.isNotBlank(language)) {
				holder.language.setVisibility(View.VISIBLE);
				holder.language.setText(language);
			} else {
				holder.language.setVisibility(View.INVISIBLE);
			}

			return view;
		}

		/**
		 * Binds a ranking-list row: a tap opens ShopTeseBangdanDetailAct with the row's url, and
		 * the delete area asks confirmDeleteItem about this position; nums must be present, since
		 * equals is called on it.
		 */
		private View bindStyleBangdanDetail(View view, final Map<String, String> item, final int position) {
			BangdanViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_favorite_listview_item_bangdan_new, null);
				holder = new BangdanViewHolder();
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.num = (TextView) view.findViewById(R.id.tv_num);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.time = (TextView) view.findViewById(R.id.tv_time_shoucang);
				holder.delete = (LinearLayout) view.findViewById(R.id.ll_delete);
				view.setTag(holder);
			} else {
				holder = (BangdanViewHolder) view.getTag();
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = item.get("url");
					activity.startActivity(new Intent(activity, ShopTeseBangdanDetailAct.class).putExtra("url", url));
				}
			});

			Glide.with(activity).load(ApiConstants.deviceId + item.get("pic")).apply(options).into(holder.img);
			final String num = item.get("nums");
			// A count of "0" hides the count label; any other value is shown with the fixed
			// suffix.
			if (num.equals("0")) {
				holder.num.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(num + "家入榜");
			}

			String titleString = item.get("title");
			holder.title.setText(Html.fromHtml(titleString));
			String dateString = item.get("date");
			String sortsname = item.get("sortsname");
			// When a category is present it is appended to the date after a fixed label, otherwise
			// the date shows alone.
			if (AppUtils.isNotBlank(sortsname)) {
				dateString = dateString + " 收藏于 " + sortsname;
			}
			holder.time.setText(dateString);

			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDeleteItem(position);
				}
			});

			return view;
		}

		/**
		 * Binds a forum post row: round avatar, author, date, category, counters, a title with an
		 * optional badge, text with face images and up to three thumbnails.
		 */
		private View bindStyleForumDetail(View view, final Map<String, String> item, final int position) {
			ForumViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_visit_listview_item_forum, null);
				holder = new ForumViewHolder();
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
				holder.username = (TextView) view.findViewById(R.id.tv_username);
				holder.time = (TextView) view.findViewById(R.id.tv_time);
				holder.type = (TextView) view.findViewById(R.id.tv_type);
				holder.zanLayout = (LinearLayout) view.findViewById(R.id.ll_zan);
				holder.zanNum = (TextView) view.findViewById(R.id.tv_zan_num);
				holder.viewLayout = (LinearLayout) view.findViewById(R.id.ll_view);
				holder.viewNum = (TextView) view.findViewById(R.id.tv_view_num);
				holder.replyLayout = (LinearLayout) view.findViewById(R.id.ll_reply);
				holder.replyNum = (TextView) view.findViewById(R.id.tv_reply_num);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.content = (TextView) view.findViewById(R.id.tv_content);
				holder.rfImg = (RoundAngleFrameLayout) view.findViewById(R.id.rf_img_forum);
				holder.gridImg = (MyGridView) view.findViewById(R.id.gridview_img);
				view.setTag(holder);
			} else {
				holder = (ForumViewHolder) view.getTag();
			}
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tid = item.get("infoid");
					Intent i = new Intent(MyVisitListView.this.activity, ForumDetail.class);
					i.putExtra("tid", tid);
					MyVisitListView.this.activity.startActivity(i);
				}
			});

			final String avatar = item.get("avatar");
			// The avatar URL arrives complete from the parser (with the query suffix added there),
			// so no prefix is added here.
			Glide.with(MyVisitListView.this.activity).load(avatar).apply(optionsHead).into(holder.avatar);

			holder.username.setText(item.get("username"));
			holder.time.setText(item.get("date"));
			holder.type.setText(item.get("sortsname"));

			// recommend, views and replies are defaulted to "0" by the parser, so equals does not
			// throw for parsed rows; a zero hides the whole counter block.
			final String recommend = item.get("recommend");
			if (recommend.equals("0")) {
				holder.zanLayout.setVisibility(View.GONE);
			} else {
				holder.zanLayout.setVisibility(View.VISIBLE);
				holder.zanNum.setText(recommend + "");
			}

			final String views = item.get("views");
			if (views.equals("0")) {
				holder.viewLayout.setVisibility(View.GONE);
			} else {
				holder.viewLayout.setVisibility(View.VISIBLE);
				holder.viewNum.setText(views + "");
			}

			final String replies = item.get("replies");
			if (replies.equals("0")) {
				holder.replyLayout.setVisibility(View.GONE);
			} else {
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.replyNum.setText(replies + "");
			}

			String title = item.get("title");
			// digest is defaulted to "0" by the parser so parseInt succeeds; a positive value puts
			// an inline badge in front of the title.
			int digest = Integer.parseInt(item.get("digest"));
			if (digest > 0) {
				SpannableString spannableString = new SpannableString("精华 ");
				Drawable drawable = activity.getResources().getDrawable(R.drawable.my_forum_list_jinghua);
				drawable.setBounds(0, 0, DisplayUtils.dpToPx(activity, 28.0F), DisplayUtils.dpToPx(activity, 16.0F));
				CenteredImageSpan2 span = new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
				// The image span covers the two characters of "精华", leaving the trailing space as
				// a gap before the HTML title appended next.
				spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.title.setText(spannableString);
				holder.title.append(Html.fromHtml(title));
			} else {
				holder.title.setText(Html.fromHtml(title));
			}

			/* 帖子内容开始 */
			String content = item.get("content");
			CharSequence spanableInfo = null;
			// Face substitution is tried first; buildEmojiText returns null when no face title
			// appears, and the content then falls back to plain HTML.
			if (AppUtils.isNotBlank(content)) {
				spanableInfo = buildEmojiText(content);
			}
			if (spanableInfo != null) {
				holder.content.setText(spanableInfo);
				holder.content.setVisibility(View.VISIBLE);
			} else {
				if (AppUtils.isNotBlank(content)) {
					holder.content.setText(Html.fromHtml(content));
					holder.content.setVisibility(View.VISIBLE);
				} else {
					holder.content.setVisibility(View.GONE);
				}
			}

			String pic = item.get("pic");
			ArrayList<String> imgs = new ArrayList<String>();
			if (AppUtils.isNotBlank(pic)) {
				// pic holds up to three URLs joined with '&' by the parser; e.g. "a.jpg&b.jpg"
				// gives two thumbnails, and an empty value hides the image block.
				String[] imgs_str = pic.split("&");
				if (imgs_str != null && imgs_str.length > 0) {
					for (int k = 0; k < imgs_str.length; k++) {
						imgs.add(imgs_str[k]);
					}
				}
			}
			if (imgs.size() == 0) {
				holder.rfImg.setVisibility(View.GONE);
			} else {
				holder.rfImg.setVisibility(View.VISIBLE);
				// A new ForumPicAdapter is built on each bind with the thumbnail size from the
				// constructor.
				ForumPicAdapter adapter = new ForumPicAdapter(MyVisitListView.this.activity, imgs);
				adapter.setImageSize(mas_width, mas_height);
				holder.gridImg.setAdapter(adapter);
				holder.gridImg.setClickable(false);
				holder.gridImg.setPressed(false);
				holder.gridImg.setEnabled(false);
			}

			return view;
		}

		/**
		 * Binds a news row; the tap opens InfoDetail with the same infoId, catName and catId
		 * extras that onItemClick sends.
		 */
		private View bindStyleNewsDetail(View view, final Map<String, String> item, final int position) {
			NewsViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_visit_listview_item_news, null);
				holder = new NewsViewHolder();
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.time = (TextView) view.findViewById(R.id.tv_time);
				holder.type = (TextView) view.findViewById(R.id.tv_type);
				holder.img = (ImageView) view.findViewById(R.id.img);
				view.setTag(holder);
			} else {
				holder = (NewsViewHolder) view.getTag();
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, InfoDetail.class);
					intent.putExtra("infoId", item.get("infoid"));
					intent.putExtra("catName", (String) item.get("sortsname"));
					intent.putExtra("catId", item.get("catId"));
					activity.startActivity(intent);
				}
			});

			String title = item.get("title");
			holder.title.setText(Html.fromHtml(title));

			final String date = item.get("date");
			final String sortsname = item.get("sortsname");
			holder.time.setText(date);
			// The category label is hidden when blank instead of showing an empty box.
			if (AppUtils.isNotBlank(sortsname)) {
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText(sortsname);
			} else {
				holder.type.setVisibility(View.GONE);
			}

			final String pic = item.get("pic");
			Glide.with(view).load(ApiConstants.userPhone + pic).apply(options).into(holder.img);

			return view;
		}

		/**
		 * Binds a shop row: avgsort (defaulted to "0" by the parser) is handed to
		 * AppUtils.showStars with the five star images, and a tap opens ShopDetailAct with sid and
		 * catid.
		 */
		private View bindStyleDiannpuDetail(View view, final Map<String, String> item, final int position) {
			ShopViewHolder holder;
			if (view == null) {
				view = View.inflate(MyVisitListView.this.activity, R.layout.my_visit_listview_item_shop, null);
				holder = new ShopViewHolder();
				holder.root = (LinearLayout) view.findViewById(R.id.ll_root);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.star1 = (ImageView) view.findViewById(R.id.img_star1);
				holder.star2 = (ImageView) view.findViewById(R.id.img_star2);
				holder.star3 = (ImageView) view.findViewById(R.id.img_star3);
				holder.star4 = (ImageView) view.findViewById(R.id.img_star4);
				holder.star5 = (ImageView) view.findViewById(R.id.img_star5);
				holder.area = (TextView) view.findViewById(R.id.tv_area);
				holder.type = (TextView) view.findViewById(R.id.tv_type);
				view.setTag(holder);
			} else {
				holder = (ShopViewHolder) view.getTag();
			}

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShopDetailAct.class);
					intent.putExtra("sid", item.get("infoid"));
					intent.putExtra("catid", item.get("catid"));
					activity.startActivity(intent);
				}
			});

			Glide.with(activity).load(ApiConstants.deviceId + item.get("pic")).apply(options).into(holder.img);

			String title = item.get("title");
			holder.title.setText(Html.fromHtml(title));

			String avgsort = item.get("avgsort");
			AppUtils.showStars(new ImageView[] { holder.star1, holder.star2, holder.star3, holder.star4, holder.star5 }, avgsort);
			holder.area.setText(item.get("areaStr"));
			holder.type.setText(item.get("sortsname"));

			return view;
		}
	}

	/**
	 * Connects EndlessScrollListener events to paging and image loading: Glide requests pause
	 * while the list is flung and resume on scroll, and reaching the end loads the next page.
	 */
	public class ListScrollListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstVisibleItem, int visibleCount) {
			if (MyVisitListView.this.isIsDesory) {
				return;
			}
			// Resumes the image requests paused by onFlingChanged once the list moves under
			// control again.
			Glide.with(MyVisitListView.this.activity).resumeRequests();
		}

		@Override
		public void onReachBottom(boolean atEnd) {
			// Only the final bottom event loads more; intermediate bottom events are ignored.
			if (!atEnd) {
				return;
			}
			// A request already in flight wins; getListData is not called again until
			// VisitDataCallback clears isLoadingDB.
			if (MyVisitListView.this.isLoadingDB) {
				return;
			}
			// getListData itself shows the end-of-list text when isHaveMore is "no", so no check
			// is needed here.
			getListData();
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onFlingChanged(boolean hasDrag) {
			if (hasDrag) {
				Glide.with(MyVisitListView.this.activity).pauseRequests();
			}
		}

		@Override
		public void onScrollStarted() {
			// adapter is created in initList, so this relies on initList having run before the
			// list can scroll.
			MyVisitListView.this.adapter.lock = false;
		}
	}

	public View getContentView() {
		return this.rootView;
	}

	/**
	 * Builds a new SharePopupWindow from the four popup strings on each call, so those fields must
	 * be set beforehand.
	 */
	public final void showItemPopup() {
		this.popup = new SharePopupWindow(this.activity, this.popupTitle, this.popupContent, this.popupHint, this.popupFooter);
		this.popup.togglePopup(this.rootView);
	}

	/**
	 * The host sets this on teardown so pending request callbacks stop touching views.
	 */
	public void setIsDestroy(boolean destroy) {
		this.isIsDesory = destroy;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Only the empty-state button is handled: it opens the browsing screen for visitType,
		// resetting FilterState first for person and dianpu lists.
		switch (v.getId()) {
		case R.id.tv_btn:
			if (this.visitType.equals(MyVisitListView.TYPE_NEWS)) {
				this.activity.startActivity(new Intent(this.activity, InfoIndex.class));
			} else {
				if (this.visitType.equals(MyVisitListView.TYPE_PERSON)) {
					FilterState.reset();
					Intent intent = new Intent();
					intent.setClass(this.activity, PersonList.class);
					intent.putExtra("from", "tab_home");
					this.activity.startActivity(intent);
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
						Intent intent = new Intent();
						intent.setClass(this.activity, YellowpageList.class);
						intent.putExtra("from", "tab_home");
						this.activity.startActivity(intent);
					} else {
						if (this.visitType.equals(MyVisitListView.TYPE_FORUM)) {
							this.activity.startActivity(new Intent(this.activity, ForumHome.class));
						} else {
							if (this.visitType.equals(MyVisitListView.TYPE_DIANPU)) {
								FilterState.reset();
								Intent intent = new Intent(this.activity, ShopList.class);
								this.activity.startActivity(intent);
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items directly because the footer was added as not selectable. For
		// person and yellowpage the position and a fromTab marker go along so
		// MineShoucangAdDeleteReceiver can drop the row if the item is deleted on the detail
		// screen.
		if (this.visitType.equals(TYPE_PERSON) || this.visitType.equals(TYPE_YELLOWPAGE)) {
			Intent intent = new Intent(this.activity, AdDetailAct.class);
			intent.putExtra("adId", this.items.get(position).get("infoid"));
			intent.putExtra("fromTab", "MineShoucang");
			intent.putExtra("position", position);
			this.activity.startActivity(intent);
		} else {
			if (this.visitType.equals(TYPE_NEWS)) {
				Intent intent = new Intent();
				intent.setClass(this.activity, InfoDetail.class);
				intent.putExtra("infoId", this.items.get(position).get("infoid"));
				intent.putExtra("catName", (String) this.items.get(position).get("sortsname"));
				intent.putExtra("catId", this.items.get(position).get("catId"));
				this.activity.startActivity(intent);
			} else {
				if (this.visitType.equals(TYPE_DIANPU)) {
					Intent intent = new Intent(this.activity, ShopDetailAct.class);
					// toString is called on the map values, so infoid and catid must be present
					// for shop rows.
					intent.putExtra("sid", this.items.get(position).get("infoid").toString());
					intent.putExtra("catid", this.items.get(position).get("catid").toString());
					this.activity.startActivity(intent);
				} else {
					if (this.visitType.equals(TYPE_FORUM)) {
						Intent intent = new Intent(this.activity, ForumDetail.class);
						intent.putExtra("tid", this.items.get(position).get("infoid").toString());
						this.activity.startActivity(intent);
					}
				}
			}
		}
	}

	public boolean hasItems() {
		return this.items.size() > 0;
	}

	/**
	 * Shows a two-button dialog whose description names the history type; only the positive button
	 * calls clearHistory, and an unknown type gets an empty description.
	 */
	public void showClearConfirm() {
		String msgString = "";
		if (this.visitType.equals(TYPE_NEWS)) {
			msgString = "您将清空您的新闻浏览记录，清空后将无法恢复。";
		} else {
			if (this.visitType.equals(TYPE_PERSON)) {
				msgString = "您将清空您的分类浏览记录，清空后将无法恢复。";
			} else {
				if (this.visitType.equals(TYPE_YELLOWPAGE)) {
					msgString = "您将清空您的服务浏览记录，清空后将无法恢复。";
				} else {
					if (this.visitType.equals(TYPE_DIANPU)) {
						msgString = "您将清空您的商户浏览记录，清空后将无法恢复。";
					} else {
						if (this.visitType.equals(TYPE_FORUM)) {
							msgString = "您将清空您的论坛浏览记录，清空后将无法恢复。";
						}
					}
				}
			}
		}
		final CancelOrNotAltDialog clearHistoryAlertDialog = new CancelOrNotAltDialog(this.activity);
		clearHistoryAlertDialog.setMessageText("清空浏览记录");
		clearHistoryAlertDialog.setDescriptionText(msgString);
		clearHistoryAlertDialog.setNegativeButtonText("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearHistoryAlertDialog.dismiss();
			}
		});
		clearHistoryAlertDialog.setPositiveButtonText("清空").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearHistoryAlertDialog.dismiss();
				clearHistory();
			}
		});
	}

	/**
	 * Empties the list on screen, then deletes history rows from tableName: the whole table for
	 * news, dianpu and forum, and only the matching isyp rows for person (0) and yellowpage (1),
	 * since those two share a table. isHaveMore is then "no" so scrolling fetches nothing, and the
	 * empty view shows.
	 */
	public void clearHistory() {
		this.mineBS_shoucang_listview.setVisibility(View.GONE);
		this.items.clear();
		if (this.activity instanceof MyVisitList_New) {
			((MyVisitList_New) this.activity).updateClearButton();
		}
		// The database is opened per call and closed in each branch; if it does not open, no rows
		// are deleted but the UI is still cleared.
		this.sqLiteDatabase = DbHelper.openDatabase(this.activity, 2);
		if (this.sqLiteDatabase != null) {
			if (this.visitType.equals(TYPE_NEWS)) {
				this.sqLiteDatabase.delete(this.tableName, null, null);
				this.sqLiteDatabase.close();
			} else if (this.visitType.equals(TYPE_DIANPU)) {
				this.sqLiteDatabase.delete(this.tableName, null, null);
				this.sqLiteDatabase.close();
			} else if (this.visitType.equals(TYPE_FORUM)) {
				this.sqLiteDatabase.delete(this.tableName, null, null);
				this.sqLiteDatabase.close();
			} else {
				String ypId = "";
				if (this.visitType.equals(MyVisitListView.TYPE_PERSON)) {
					ypId = "0";
				} else {
					if (this.visitType.equals(MyVisitListView.TYPE_YELLOWPAGE)) {
						ypId = "1";
					}
				}
				this.sqLiteDatabase.delete(this.tableName, "isyp=?", new String[] { ypId });
				this.sqLiteDatabase.close();
			}
		}
		this.isHaveMore = "no";
		this.isLoadingDB = false;
		this.include_nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the batch delete confirm and sets isDeleting while it is open, so a second tap returns
	 * early; every outcome, including back-press cancel, clears the flag.
	 */
	public void showDeleteConfirm() {
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.isDeleting) {
			return;
		}
		final ConfirmDialog batchAlertDialog = new ConfirmDialog(this.activity);
		batchAlertDialog.setMessage("确定删除该信息？");
		batchAlertDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				batchAlertDialog.dismiss();
				// Cleared before the call because deleteSelectedFavorites returns at its own
				// isDeleting check.
				isDeleting = false;
				deleteSelectedFavorites();
			}
		});
		batchAlertDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				batchAlertDialog.dismiss();
				isDeleting = false;
			}
		});
		batchAlertDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isDeleting = false;
			}
		});
		this.isDeleting = true;
	}

	/**
	 * Sends one delete request whose endpoint and id key depend on visitType, together with the
	 * stored session id. On success each id in deleteIds is removed from the matching local
	 * favorites list, then the adapter refreshes and an empty list triggers initList.
	 */
	public final void deleteSelectedFavorites() {
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.isDeleting) {
			return;
		}
		this.isDeleting = true;
		this.activity.showLoading2("删除中...");
		int count = MyVisitListView.this.items.size();
		final ArrayList<String> deleteIds = new ArrayList<String>();
		final HashMap<String, String> params = new HashMap<String, String>();
		if (MyVisitListView.this.visitType.equals(TYPE_NEWS)) {
			params.put("ids", "");
			params.put("controlAction", "my/collect/del/news");
		} else if (MyVisitListView.this.visitType.equals(TYPE_PERSON) || MyVisitListView.this.visitType.equals(TYPE_YELLOWPAGE)) {
			params.put("ids", "");
			params.put("controlAction", "my/collect/del/c");
		} else if (MyVisitListView.this.visitType.equals(TYPE_DIANPU)) {
			params.put("sid", "");
			params.put("controlAction", "dianpu/favoritesDelete");
		} else if (MyVisitListView.this.visitType.equals(TYPE_FORUM)) {
			params.put("tid", "");
			params.put("controlAction", "forum/favoritesDelete");
		}
		params.put("sessionid", MyVisitListView.this.prefs.getString("userSessionID"));
		// isDeleting stays set from here until one of the callbacks below clears it.
		HttpHelper.postDefault(MyVisitListView.this.activity, params, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				if (MyVisitListView.this.isIsDesory) {
					return;
				}
				activity.dismissLoading();
				isDeleting = false;
				// The server asked for a full login: the stored login keys are blanked and
				// LoginAct is opened.
				if (errorStr.equals("forceRelogin")) {
					prefs.putString("loginautokey", "");
					prefs.putString("uid", "");
					prefs.putString("user_name", "");
					prefs.putString("userSessionID", "");
					activity.startActivity(new Intent(activity, LoginAct.class));
					return;
				}
				// Clears the stale session and keeps isDeleting set during the auto-login; the
				// handler clears it first, so the retry on what 2 passes the guard in
				// deleteSelectedFavorites.
				if (errorStr.equals("forceloginauto")) {
					prefs.putString("userSessionID", "");
					isDeleting = true;
					AppUtils.autoLogin(activity, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							isDeleting = false;
							switch (msg.what) {
							case 0:
								activity.showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								activity.showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								deleteSelectedFavorites();
								break;
							case 3:
								activity.showToast(msg.getData().getString("errorStr"));
								break;
							}
						}
					});
					return;
				}
				activity.showToast(errorStr);
			}

			@Override
			public void handleOkResult(JSONObject jsonObject) {
				isDeleting = false;
				for (int k = 0, kcount = deleteIds.size(); k < kcount; k++) {
					String id = deleteIds.get(k);
					if (MyVisitListView.this.visitType.equals("news")) {
						AppUtils.updateListEntry(activity, "shoucang_news", id, "delete");

					} else if (MyVisitListView.this.visitType.equals("person")) {
						AppUtils.updateListEntry(activity, "shoucang_person", id, "delete");

					} else if (MyVisitListView.this.visitType.equals("yellowpage")) {
						AppUtils.updateListEntry(activity, "shoucang_yellowpage", id, "delete");

					} else if (MyVisitListView.this.visitType.equals("dianpu")) {
						AppUtils.updateListEntry(activity, "shoucang_shop", id, "delete");

					} else if (MyVisitListView.this.visitType.equals("forum")) {
						AppUtils.updateListEntry(activity, "shoucang_forum", id, "delete");

					}
				}
				// Local list updates run before this check, so they happen even after teardown;
				// only the UI work is skipped.
				if (MyVisitListView.this.isIsDesory) {
					return;
				}
				MyVisitListView.this.activity.showToast("删除成功");
				MyVisitListView.this.adapter.lock = true;
				MyVisitListView.this.adapter.notifyDataSetChanged();
				MyVisitListView.this.activity.dismissLoading();
				// An empty list after the delete reloads from the local table instead of leaving a
				// blank screen.
				if (MyVisitListView.this.items.size() == 0) {
					MyVisitListView.this.initList();
				}
			}

			@Override
			public void handleTimeOut() {
				if (MyVisitListView.this.isIsDesory) {
					return;
				}
				MyVisitListView.this.activity.showToast("请求超时，请检查网络后再试");
				isDeleting = false;
				MyVisitListView.this.activity.dismissLoading();
			}

			@Override
			public void handleUnknowResult(String errorStr) {
				if (MyVisitListView.this.isIsDesory) {
					return;
				}
				MyVisitListView.this.activity.showToast(errorStr);
				isDeleting = false;
				MyVisitListView.this.activity.dismissLoading();
			}
		});
	}

	/**
	 * Same confirm pattern as showDeleteConfirm but for one row: isDeleting is held while the
	 * dialog is open and cleared on every outcome, and the positive button clears it before
	 * deleteFavoriteItem so that method's guard passes.
	 */
	public void confirmDeleteItem(final int position) {
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.isDeleting) {
			return;
		}
		final ConfirmDialog batchAlertDialog = new ConfirmDialog(this.activity);
		batchAlertDialog.setMessage("确定删除该信息？");
		batchAlertDialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				batchAlertDialog.dismiss();
				isDeleting = false;
				deleteFavoriteItem(position);
			}
		});
		batchAlertDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				batchAlertDialog.dismiss();
				isDeleting = false;
			}
		});
		batchAlertDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isDeleting = false;
			}
		});
		this.isDeleting = true;
	}

	/**
	 * Reads infoid at position before sending, so position must be a valid index into items. Only
	 * forum and dianpu get an endpoint; other types send id and sessionid without controlAction.
	 * DeleteFavoriteCallback receives infoId and position to update local lists and remove the
	 * row.
	 */
	public final void deleteFavoriteItem(final int position) {
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.isDeleting) {
			return;
		}
		this.isDeleting = true;
		this.activity.showLoading2("删除中...");
		final String infoId = this.items.get(position).get("infoid");
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", infoId);
		if (this.visitType.equals(TYPE_FORUM)) {
			params.put("controlAction", "my/collect/del/tie");
		} else if (this.visitType.equals(TYPE_DIANPU)) {
			params.put("controlAction", "my/collect/del/shop");
		}
		params.put("sessionid", this.prefs.getString("userSessionID"));
		HttpHelper.postDefault(this.activity, params, 0, new DeleteFavoriteCallback(this, infoId, position));
	}

	/**
	 * Result handler for list requests from initList and getListData; error, timeout and unknown
	 * paths clear isLoadingDB and hide the spinner so the next scroll can retry.
	 */
	public class VisitDataCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr) {
			if (MyVisitListView.this.isIsDesory) {
				return;
			}
			isLoadingDB = false;
			MyVisitListView.this.loadingLayout.setVisibility(View.GONE);
			MyVisitListView.this.loadingImg.stopSpinning();
			// On forceRelogin the stored login keys are blanked, LoginAct is opened and the host
			// activity is finished.
			if (errorStr.equals("forceRelogin")) {
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				activity.startActivity(new Intent(activity, LoginAct.class));
				activity.finish();
				return;
			}
			// isLoadingDB stays set during the auto-login so scrolling starts nothing; on what 2
			// getListData re-sends with mPostParams, which still holds the endpoint.
			if (errorStr.equals("forceloginauto")) {
				prefs.putString("userSessionID", "");
				isLoadingDB = true;
				AppUtils.autoLogin(activity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						isLoadingDB = false;
						switch (msg.what) {
						case 0:
							activity.showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							activity.showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							getListData();
							break;
						case 3:
							activity.showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
				return;
			}
			activity.showToast(errorStr);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject jsonObject) {
			if (MyVisitListView.this.isIsDesory) {
				return;
			}
			try {
				// res is read as a string first so a blank value skips the array parse; count then
				// stays 0, which marks the end of the list.
				String dataStr = jsonObject.getString("res");
				int count = 0;
				if (AppUtils.isNotBlank(dataStr)) {
					JSONArray dataArray = jsonObject.getJSONArray("res");
					if (dataArray != null) {
						count = dataArray.length();
						if (MyVisitListView.this.visitType.equals(TYPE_PERSON) || MyVisitListView.this.visitType.equals(TYPE_YELLOWPAGE)) {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject item = (JSONObject) dataArray.get(i);
								HashMap<String, String> maps = new HashMap<String, String>();
								maps.put("title", item.getString("title"));
								maps.put("infoid", item.getString("id"));
								maps.put("pic", item.optString("cover"));
								if (MyVisitListView.this.visitType.equals(TYPE_PERSON)) {
									maps.put("sortsname", item.getString("sortname_short"));
									String area = "";
									// city is read as an array and its second element (index 1)
									// becomes the area, e.g. ["A","B"] gives "B"; shorter arrays
									// leave the area blank.
									if (AppUtils.isNotBlank(item.getString("city")) && item.getJSONArray("city") != null && item.getJSONArray("city").length() >= 2) {
										area = item.getJSONArray("city").getString(1);
									}
									maps.put("area", area);
									String pic_n = item.optString("pic_n");
									if (AppUtils.isBlank(pic_n)) {
										pic_n = "0";
									}
									maps.put("pic_n", pic_n);
									String price = "";
									String unit = "";
									// isNull is true for a missing key or a JSON null, so rows
									// without a price object get blank price and unit and the
									// binder hides both.
									if (!item.isNull("price")) {
										JSONObject priceJson = item.getJSONObject("price");
										price = priceJson.getString("price");
										unit = priceJson.getString("label");
									}
									maps.put("price", price);
									maps.put("unit", unit);
								} else {
									maps.put("plus", item.getString("plus1"));
									maps.put("language", item.optString("lang"));
								}
								MyVisitListView.this.itemsNext.add(maps);
							}
						} else {
							if (MyVisitListView.this.visitType.equals(TYPE_NEWS)) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject item = (JSONObject) dataArray.get(i);
									HashMap<String, String> maps = new HashMap<String, String>();
									String infoId = maps.put("infoid", item.getString("itemid"));
									String titleString = item.getString("subject");
									maps.put("title", titleString);
									String dateString = item.getString("create_time_format");
									maps.put("date", dateString);
									String catName = item.getString("catname");
									maps.put("sortsname", catName);
									String catId = item.getString("cats");
									maps.put("catId", catId);
									String pic = item.optString("cover");
									maps.put("pic", pic);
									MyVisitListView.this.itemsNext.add(maps);
								}
							} else {
								if (MyVisitListView.this.visitType.equals(TYPE_DIANPU)) {
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject item = (JSONObject) dataArray.get(i);
										HashMap<String, String> maps = new HashMap<String, String>();
										String title = item.getString("name");
										maps.put("title", title);
										String infoId = item.getString("sid");
										maps.put("infoid", infoId);
										String catName = item.getString("catname");
										maps.put("sortsname", catName);
										String catId = item.getString("catid");
										maps.put("catid", catId);
										String pic = item.optString("thumb");
										maps.put("pic", pic);
										String avgsort = item.getString("stars");
										if (AppUtils.isBlank(avgsort)) {
											avgsort = "0";
										}
										maps.put("avgsort", avgsort);
										String areaStr = item.getString("area");
										maps.put("areaStr", areaStr);
										MyVisitListView.this.itemsNext.add(maps);
									}
								} else {
									if (MyVisitListView.this.visitType.equals(TYPE_FORUM)) {
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject item = (JSONObject) dataArray.get(i);
											HashMap<String, String> maps = new HashMap<String, String>();
											String titleString = item.getString("title");
											maps.put("title", titleString);
											String tidString = item.getString("id");
											maps.put("infoid", tidString);
											String publishtime_format = item.getString("publishtime_format");
											maps.put("date", publishtime_format);
											String catname = item.getString("catname");
											maps.put("sortsname", catname);
											String content = item.getString("message");
											maps.put("content", content);

											String pics_str = "";
											JSONArray pics = null;
											String pic = item.optString("pics");
											if (AppUtils.isNotBlank(pic)) {
												pics = item.getJSONArray("pics");
												if (pics != null && pics.length() > 0) {
													// At most three pictures are kept; e.g.
													// ["a","b","c","d"] becomes "a&b&c", which the forum
													// binder splits on '&'.
													for (int k = 0; k < pics.length() && k < 3; k++) {
														String pic_str = pics.getString(k);
														if (k == 0) {
															pics_str = pic_str;
														} else {
															pics_str = pics_str + "&" + pic_str;
														}
													}
												}
											}
											maps.put("pic", pics_str);
											String avatar = item.getString("avatar");
											// AppConstants.CURRENT_SHARE_TITLE (the avatar version) is appended as a query
											// string, so "x.png" becomes "x.png?" followed by that
											// value.
											avatar = avatar + "?" + AppConstants.CURRENT_SHARE_TITLE;
											avatar = AppUtils.identity(activity, avatar);
											maps.put("avatar", avatar);
											String username = item.getString("username");
											maps.put("username", username);
											String recommend = item.getString("recommend");
											// Blank counters become "0" because the forum binder
											// calls equals on them and parseInt on digest.
											if (AppUtils.isBlank(recommend)) {
												recommend = "0";
											}
											maps.put("recommend", recommend);
											String views = item.getString("views");
											if (AppUtils.isBlank(views)) {
												views = "0";
											}
											maps.put("views", views);
											String replies = item.getString("replies");
											if (AppUtils.isBlank(replies)) {
												replies = "0";
											}
											maps.put("replies", replies);
											String digest = item.getString("digest");
											if (AppUtils.isBlank(digest)) {
												digest = "0";
											}
											maps.put("digest", digest);
											MyVisitListView.this.itemsNext.add(maps);
										}
									}
								}
							}
						}
					}
				}
				// Fewer than 20 rows means the table is exhausted; exactly 20 keeps isHaveMore
				// "yes", and the next getListData finding no ids sets "no" instead.
				if (count < 20) {
					MyVisitListView.this.isHaveMore = "no";
				}
				MyVisitListView.this.requesting_data = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// First response: set the footer state, replace items with the staged rows and attach
			// the adapter, which was not on the ListView before.
			if (MyVisitListView.this.firstin) {
				if (MyVisitListView.this.isHaveMore.equals("no")) {
					MyVisitListView.this.loadMoreProgress.setVisibility(View.GONE);
					MyVisitListView.this.loadMoreText.setText("没有更多的内容了");
				} else {
					MyVisitListView.this.loadMoreProgress.setVisibility(View.VISIBLE);
					MyVisitListView.this.loadMoreText.setText("努力加载中...");
					// The next page begins 20 rows further into the local table.
					MyVisitListView.this.page++;
					MyVisitListView.this.offset_ += 20;
				}
				MyVisitListView.this.items.clear();
				MyVisitListView.this.items.addAll(MyVisitListView.this.itemsNext);
				if (MyVisitListView.this.items.size() > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							MyVisitListView.this.mineBS_shoucang_listview.setVisibility(View.VISIBLE);
						}
					}, 1);
				} else {
					// With no rows the empty view replaces the list.
					if (MyVisitListView.this.page == 1 && MyVisitListView.this.items.size() == 0) {
						MyVisitListView.this.include_nodata.setVisibility(View.VISIBLE);
						MyVisitListView.this.mineBS_shoucang_listview.setVisibility(View.GONE);
					}
				}
				MyVisitListView.this.mineBS_shoucang_listview.setAdapter(MyVisitListView.this.adapter);
				MyVisitListView.this.firstin = false;
			} else {
				if (MyVisitListView.this.isHaveMore.equals("no")) {
					MyVisitListView.this.loadMoreProgress.setVisibility(View.GONE);
					MyVisitListView.this.loadMoreText.setText("没有更多的内容了");
				} else {
					MyVisitListView.this.page++;
					MyVisitListView.this.offset_ += 20;
				}
				// Appends only this page's rows, because getListData cleared itemsNext before
				// sending.
				MyVisitListView.this.items.addAll(MyVisitListView.this.itemsNext);
				MyVisitListView.this.adapter.notifyDataSetChanged();
			}
			// Clearing the flag here lets the next bottom-of-list event request more.
			MyVisitListView.this.isLoadingDB = false;
			MyVisitListView.this.loadingLayout.setVisibility(View.GONE);
			MyVisitListView.this.loadingImg.stopSpinning();
			if (MyVisitListView.this.activity instanceof MyVisitList_New) {
				((MyVisitList_New) MyVisitListView.this.activity).updateClearButton();
			}
		}

		@Override
		public void handleTimeOut() {
			if (MyVisitListView.this.isIsDesory) {
				return;
			}else{
				MyVisitListView.this.loadingLayout.setVisibility(View.GONE);
				MyVisitListView.this.loadingImg.stopSpinning();
			}
			isLoadingDB = false;
			MyVisitListView.this.activity.showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			if (MyVisitListView.this.isIsDesory) {
				return;
			}
			MyVisitListView.this.loadingLayout.setVisibility(View.GONE);
			MyVisitListView.this.loadingImg.stopSpinning();
			isLoadingDB = false;
			MyVisitListView.this.activity.showToast(errorStr);
		}

	}

	/**
	 * Holder classes cache each row layout's child views once, so rebinding a recycled row avoids
	 * repeated findViewById calls.
	 */
	public class YpViewHolder {
		public RelativeLayout root;
		public TextView title;
		public ImageView img;
		public TextView plus;
		public TextView language;
	}

	public class NewsViewHolder {
		public LinearLayout root;
		public TextView title;
		public TextView time;
		public TextView type;
		public ImageView img;
	}

	public class PersonViewHolder {
		public LinearLayout root;
		public TextView title;
		public ImageView img;
		public TextView picNum;
		public TextView price;
		public TextView priceUnit;
		public FlowLayoutViewCenter_New flowTag;
	}

	public class ForumViewHolder {
		public LinearLayout root;
		public ImageView avatar;
		public TextView username;
		public TextView time;
		public TextView type;
		public LinearLayout zanLayout;
		public TextView zanNum;
		public LinearLayout viewLayout;
		public TextView viewNum;
		public LinearLayout replyLayout;
		public TextView replyNum;
		public TextView title;
		public TextView content;
		public RoundAngleFrameLayout rfImg;
		public MyGridView gridImg;
	}

	public class ShopViewHolder {
		public LinearLayout root;
		public ImageView img;
		public TextView title;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public TextView area;
		public TextView type;
	}

	/**
	 * Holder for the ranking-list layout, including the delete area that calls confirmDeleteItem.
	 */
	public class BangdanViewHolder {
		public LinearLayout root;
		public ImageView img;
		public TextView num;
		public TextView title;
		public TextView time;
		public LinearLayout delete;
	}

	/**
	 * Replaces each known face title in content with an img tag whose src is the face's drawable
	 * resource id, then renders the result through Html.fromHtml with an ImageGetter that loads
	 * that id. Returns null when content is blank or contains no face title, so the caller falls
	 * back to plain HTML.
	 */
	public CharSequence buildEmojiText(String content) {
		CharSequence spanableInfo = null;
		boolean hasMatch = false;
		if (AppUtils.isNotBlank(content)) {
			for (TaggedMessage[] facelist : FaceTable.allFaceSets) {
				for (TaggedMessage face : facelist) {
					String title = face.getTitle();
					// Every face set is scanned and all occurrences of a matching title are
					// replaced in one pass of String.replace.
					if (content.indexOf(title) != -1) {
						content = content.replace(title, "<img src='" + face.getResId() + "'/>");
						hasMatch = true;
					}
				}
			}
		}
		if (hasMatch) {
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						// src is parsed back into the resource id; a non-numeric src makes the
						// getter return null, so that image is left out.
						drawable = activity.getResources().getDrawable(Integer.parseInt(source));
					} catch (NumberFormatException e) {
						return null;
					}
					int w = drawable.getIntrinsicWidth();
					int h = drawable.getIntrinsicHeight();
					int size = (int) DisplayUtils.dpToPx(activity, 20.0F);
					// Scales to a 20dp height while keeping the aspect ratio; e.g. with size 60px
					// an 80x40 drawable becomes 120x60, and one already 60px high keeps its width.
					if (h != size) {
						w = (int) (w * (size / (float) h));
						h = size;
					}
					drawable.setBounds(0, 0, w, h);
					return drawable;
				}
			};
			spanableInfo = Html.fromHtml(content, imgGetter, null);
		}
		return spanableInfo;
	}

	// Drops an entry that was deleted from the detail screen opened from this list.
	public class MineShoucangAdDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// fromTab and position are the extras onItemClick puts on the detail intent; a missing
			// position (-1) is ignored. The index refers to items as it was at the click, so the
			// removed row is correct only if the list has not changed since.
			if (intent.getStringExtra("fromTab").equals("MineShoucang")) {
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					MyVisitListView.this.adapter.lock = true;
					MyVisitListView.this.items.remove(position);
					MyVisitListView.this.adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
