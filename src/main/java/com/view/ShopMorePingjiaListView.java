/*
 * Builds and drives a paged, load-more list of shop reviews filtered by a review type. The
 * constructor inflates the layout, measures the text and image sizes once, and wires a
 * RecyclerView adapter plus a load-more listener that calls loadReviews. loadReviews posts one
 * page request, and ReviewListCallback parses each item into an ItemRecord, splits its text to fit
 * two lines, then replaces or appends records and advances page and hasMore. Rows offer like,
 * favorite and share actions, and the likeRequesting and favoriteRequesting flags stop duplicate
 * requests until a reply resets them. Once detached is set, the scroll listeners and the response
 * handlers do nothing.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selmevia.www.BaseFragment;
import com.selmevia.www.ImageFullScreenActivity_Shop;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopPingjiaDetail_New;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.image.CenterCropTransform;
import app.image.CircleTransform;
import app.image.RoundedCornersTransform;

import app.model.ItemRecord;

import app.adapter.ShopGlidePicAdapter;

import app.popup.SharePopup5;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.config2.ApiConstants;
import app.config2.AppConstants;

import database.DbHelper;

import callback.ResultCallback;

import image.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMorePingjiaListView {
	/**
	 * Becomes false when a page returns fewer than 14 raw items, and only setOrder sets it back to
	 * true.
	 */
	public boolean hasMore = true;
	/**
	 * Page numbers start at 1 and go up by one after each successful reply. Page 1 replaces
	 * records, and later pages append to them.
	 */
	public int page = 1;//要显示的页
	/**
	 * True from the moment a request is posted until a reply path clears it, so overlapping
	 * load-more calls return early.
	 */
	public boolean loading = false;

	public BaseFragment activity;
	/**
	 * Set after the first successful reply, so loadIfNeeded loads only until then.
	 */
	public boolean loaded = false;
	/**
	 * Thumbnail height, set in the constructor to a third of the screen width less 42dp.
	 */
	public int picHeight = 0;
	public ImageOptions shopImageOptions;
	public ImageOptions avatarOptions;
	public boolean detached = false;

	public LoadingImageView loadingImage;
	public String sortOrder = "1";
	/**
	 * Replaced in the constructor by the zone-adjusted formatter, and used to stamp each picture's
	 * time.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Backs the adapter, so row i always shows records.get(i).
	 */
	public ArrayList<ItemRecord> records = new ArrayList<ItemRecord>();

	public View rootView;
	/**
	 * Pixel thresholds derived from 150dp and 1dp in the constructor, which the scroll listener
	 * uses to pause or resume image loading.
	 */
	public int fastScrollThreshold;
	public int slowScrollThreshold;
	public PrefsStore prefs;

	public NestedScrollView loadingScrollView;

	public boolean likeRequesting = false;
	public boolean favoriteRequesting = false;
	public String reviewType;
	/**
	 * Marks a review as liked. It is the stored state code, the action sent to the server and the
	 * type saved locally, and isLiked queries type = 1 for it.
	 */
	public static final String LIKE_FLAG = "1";
	public ShopMorePingjiaListView(BaseFragment baseFragment, String type) {
		// The returned formatter replaces the field, so the time zone applies to every later
		// format call.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		activity = baseFragment;
		prefs = new PrefsStore(baseFragment);
		reviewType = type;
		fastScrollThreshold = DisplayUtils.dpToPx(baseFragment,150);
		slowScrollThreshold = DisplayUtils.dpToPx(baseFragment,1);
		RoundedCornersTransform roundedCorners = new RoundedCornersTransform(DisplayUtils.dpToPx(activity, 4));
		shopImageOptions = new ImageOptions()
				.transforms(new CenterCropTransform(), roundedCorners)
				.placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic);
		avatarOptions = ImageOptions.bitmapTransform(new CircleTransform())
				.placeholder(R.drawable.tab_mine_avatar_default)
				.error(R.drawable.tab_mine_avatar_default)
				.fallback(R.drawable.tab_mine_avatar_default);
		rootView = View.inflate(baseFragment, R.layout.shop_more_pingjia_list_view, null);
		int sw = activity.getWindowManager().getDefaultDisplay().getWidth();
		// For example, a 1080px-wide screen at density 3 gives (1080 - 126) / 3 = 318px.
		picHeight = (int) ((sw - DisplayUtils.dpToPx(activity, 42)) / 3.0F);
		// A throwaway row is inflated only to borrow the Paint of its text view, so that the line
		// splitting during parsing measures with the same font as the rendered rows.
		@SuppressLint("InflateParams")
		TextView renqi1 = View.inflate(baseFragment, R.layout.shop_pingjia_item_renqi, null).findViewById(R.id.tv_desc_1);
		textPaint=renqi1.getPaint();
		// Width of one line of review text: the screen width less 30dp.
		lineWidth = sw - DisplayUtils.dpToPx(activity,30);
		float w1 = textPaint.measureText("详情");
		float w2 = textPaint.measureText("...");
		// 第二行需留出"详情"和省略号的宽度
		ellipsisLineWidth = lineWidth - (w1 + w2);
		loadingScrollView = rootView.findViewById(R.id.NestedScrollView);
		// The list starts hidden behind the loading view until the first reply arrives.
		loadingScrollView.setVisibility(View.VISIBLE);
		loadingImage = rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
		adapter = new MyAdapter();
		listView = rootView.findViewById(R.id.listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		// Pull-to-refresh is off, so only reaching the bottom triggers loadReviews.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout host) {
				loadReviews();
			}
		});
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (detached) {
					return;
				}
				// pauseRequests() runs only on a jump of more than 150dp while not idle. resumeRequests() runs below 1dp or
				// when scrolling goes idle. Between those thresholds neither is called, so the
				// previous state holds.
				if ((Math.abs(dy) > fastScrollThreshold) && listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					Glide.with(activity).pauseRequests();
				} else if (Math.abs(dy) < slowScrollThreshold) {
					Glide.with(activity).resumeRequests();
				}
			}
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if (detached) {
					return;
				}
				// Only the idle state matters here, and it always resumes image loading.
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						Glide.with(activity).resumeRequests();
						break;
				}
			}
		});
	}
	/**
	 * Replaced by a new popup on every share tap.
	 */
	@SuppressLint("StaticFieldLeak")
	public SharePopup5 sharePopup;
	/**
	 * These hold the views of the row whose like or favorite was tapped last, so that an
	 * asynchronous reply can update them; they are null before any tap.
	 */
	public ImageView currentLikeIcon = null;
	public TextView currentLikeCount = null;
	public ImageView currentFavIcon = null;

	/**
	 * Binds one row per record. Every click listener captures the record itself rather than the
	 * position.
	 */
	public class MyAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public boolean active = true;

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(activity).inflate(R.layout.shop_pingjia_item_renqi, viewGroup, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
			ViewHolder vh = (ViewHolder) viewHolder;
			final ItemRecord record = records.get(i);
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, ShopPingjiaDetail_New.class)
							.putExtra("rid", record.getFileRef())
							.putExtra("catid", record.getFooter()));
				}
			});
			Glide.with(activity).load(record.getEndTime()).apply(avatarOptions).into(vh.avatar);
			final String userName = record.getCodeValue();
			vh.username.setText(userName);
			vh.time.setText(record.getWatermark());
			// The review's own rating comes from UnitCount, on the first star row.
			AppUtils.setStarRatingColor(new ImageView[]{vh.star1,vh.star2,vh.star3,vh.star4,vh.star5},record.getUnitCount());
			final String content = record.getAlias();
			final String content1 = record.getJumpTarget();
			final String content2 = record.getInputText();
			// Hidden means the text needs more than two lines. desc1 shows the first line
			// (JumpTarget), and desc2 switches between the truncated second line with "..."
			// (InputText) and the full remaining text (Alias). Enabled stores the expanded state,
			// so it survives rebinding.
			if (record.getHidden()) {
				vh.desc1.setVisibility(View.VISIBLE);
				vh.desc1.setText(Html.fromHtml(content1));
				vh.descLayout2.setVisibility(View.VISIBLE);
				if(record.getEnabled()){
					vh.desc2.setText(Html.fromHtml(content));
					vh.detailLink.setVisibility(View.GONE);
					vh.toggleLayout.setVisibility(View.VISIBLE);
				}else{
					vh.desc2.setText(Html.fromHtml(content2));
					vh.detailLink.setVisibility(View.VISIBLE);
					vh.toggleLayout.setVisibility(View.GONE);
				}
				// Expanding shows the full remainder and swaps the "详情" link for the collapse
				// toggle, and collapsing reverses both.
				vh.detailLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						record.setEnabled(true);
						vh.desc2.setText(Html.fromHtml(content));
						vh.detailLink.setVisibility(View.GONE);
						vh.toggleLayout.setVisibility(View.VISIBLE);
					}
				});
				vh.toggleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						record.setEnabled(false);
						vh.desc2.setText(Html.fromHtml(content2));
						vh.detailLink.setVisibility(View.VISIBLE);
						vh.toggleLayout.setVisibility(View.GONE);
					}
				});

			} else {
				vh.desc1.setText(Html.fromHtml(content1));
				vh.detailLink.setVisibility(View.GONE);
				vh.toggleLayout.setVisibility(View.GONE);
				if(AppUtils.isBlank(content2)){
					vh.descLayout2.setVisibility(View.GONE);
				}else{
					vh.descLayout2.setVisibility(View.VISIBLE);
					vh.desc2.setText(Html.fromHtml(content2));
				}
			}
			// 图片
			int lengthCount = record.getRetryCount();
			// 获取本条数据对应的图片列表
			final ArrayList<HashMap<String, String>> pics = record.getRowList();
			if (AppUtils.isListNotEmpty(pics)) {
				// Fewer than 3 pictures caps the count at the list size, and a null or empty list
				// forces 0, which hides the picture frame.
				if (pics.size() < 3) {
					int length = pics.size();
					if (length < lengthCount) {
						lengthCount = length;
					}
				}
			} else {
				lengthCount = 0;
			}
			if (lengthCount == 0) {
				vh.picFrame.setVisibility(View.GONE);
			} else {
				vh.picFrame.setVisibility(View.VISIBLE);
				// Each bind builds a fresh grid adapter over all the pictures, sized to picHeight.
				ShopGlidePicAdapter adapter2 = new ShopGlidePicAdapter(activity, pics, "dianpu_pingjia");
				adapter2.setHeight(picHeight);
				vh.gridView.setAdapter(adapter2);
				vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemLayout, int position, long itemID) {
						// The viewer receives the whole list, the tapped index and the tapped
						// cell's on-screen bounds.
						Intent intent = new Intent(activity, ImageFullScreenActivity_Shop.class);
						intent.putExtra("pics", pics);
						intent.putExtra("index", position);
						intent.putExtra("type", "shop_pic");
						int[] location2 = new int[2];
						itemLayout.getLocationOnScreen(location2);
						intent.putExtra("x", location2[0]);
						intent.putExtra("y", location2[1]);
						intent.putExtra("w", itemLayout.getWidth());
						intent.putExtra("h", itemLayout.getHeight());
						activity.startActivity(intent);
					}
				});
			}
			vh.shopLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShopDetailAct.class);
					intent.putExtra("sid", record.getAnchorX());
					intent.putExtra("catid", record.getFooter());
					activity.startActivity(intent);
				}
			});
			// The shop image address is ApiConstants.deviceId followed by the record's thumb
			// value.
			Glide.with(activity).load(ApiConstants.deviceId+record.getYOffset()).apply(shopImageOptions).into(vh.shopImage);
			vh.shopName.setText(Html.fromHtml(record.getName()));
			// The shop rating string goes to the half-star variant on the second star row.
			AppUtils.setStarRatingHalf(new ImageView[]{vh.shopStar1,vh.shopStar2,vh.shopStar3,vh.shopStar4,vh.shopStar5}, record.getAuthKey());
			String areaName = record.getBodyName();
			if(AppUtils.isBlank(areaName)){
				vh.areaLayout.setVisibility(View.GONE);
			}else{
				vh.areaLayout.setVisibility(View.VISIBLE);
				vh.areaText.setText(areaName);
			}
			String typeName = record.getComment();
			vh.typeText.setText(typeName);

			//点赞数
			int lengthCount2 = record.getSlotIndex();
			// A like count of 0 is hidden rather than shown as "0".
			if(lengthCount2 == 0){
				vh.likeCount.setVisibility(View.GONE);
			}else{
				vh.likeCount.setVisibility(View.VISIBLE);
				vh.likeCount.setText(""+lengthCount2);
			}
			//是否已赞
			if(record.getStateCode().equals(LIKE_FLAG)){
				vh.likeIcon.setBackgroundResource(R.drawable.shop_rendidp_zan_yes);
			}else{
				vh.likeIcon.setBackgroundResource(R.drawable.shop_rendidp_zan_no);
			}
			//是否已收藏
			if(record.getLocked()){
				vh.favIcon.setBackgroundResource(R.drawable.shop_rendidp_shoucang_yes);
			}else{
				vh.favIcon.setBackgroundResource(R.drawable.shop_rendidp_shoucang_no);
			}

			vh.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the share text from "地址:" plus the address and "电话:" plus the phone,
					// joined by a newline. A blank or "-" phone is left out, so a blank address
					// with phone 123 gives just "电话:123".
					String content = record.getDetailText();
					if(AppUtils.isNotBlank(content)){
						content = "地址:" +content;
					}else{
						content = "";
					}
					String content2 = record.getExtraInfo();
					if(AppUtils.isNotBlank(content2) && !content2.equals("-")){
						if(!content.equals("")){
							content+="\n";
						}
						content2 = "电话:" + content2;
						content+= content2;
					}
					String link = "https://dp.localshops.example/item-"+record.getAnchorX()+".html";
					String btnText3 = record.getKeyText();
					sharePopup = new SharePopup5(activity, record.getName(), content, link,btnText3, record.getAnchorX());
					sharePopup.setIds(record.getFileRef(),record.getBucket());
					sharePopup.toggle(v);
				}
			});
			vh.likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A review already liked only shows a message. Otherwise the row's views are
					// remembered so the reply can update them.
					if(record.getStateCode().equals(LIKE_FLAG)){
						activity.navigateTo("您已赞过!");
					}else{
						currentLikeIcon=vh.likeIcon;
						currentLikeCount=vh.likeCount;
						likeReview(record,record.getFileRef(),LIKE_FLAG);
					}
				}
			});
			vh.favLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is saved before the request so that the favorite callbacks can
					// change it.
					currentFavIcon = vh.favIcon;
					handleFavoriteClick(record);
				}
			});

		}

		@Override
		public int getItemCount() {
			return records.size();
		}
	}


	/**
	 * Caches a row's views. Both star rows use the same img_star ids, so each set is looked up
	 * inside its own container to keep the two apart.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		public View itemView;
		public ImageView avatar;
		public TextView username;
		public TextView time;
		public LinearLayout starLayout;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public TextView desc1;
		public RelativeLayout descLayout2;
		public TextView desc2;
		public TextView detailLink;
		public LinearLayout toggleLayout;
		public RoundAngleFrameLayout picFrame;
		public MyGridView gridView;
		public LinearLayout shopLayout;
		public ImageView shopImage;
		public TextView shopName;
		public LinearLayout shopStarLayout;
		public ImageView shopStar1;
		public ImageView shopStar2;
		public ImageView shopStar3;
		public ImageView shopStar4;
		public ImageView shopStar5;
		public LinearLayout areaLayout;
		public TextView areaText;
		public TextView typeText;
		public LinearLayout shareLayout;
		public LinearLayout favLayout;
		public LinearLayout likeLayout;
		public TextView likeCount;
		public ImageView favIcon;
		public ImageView likeIcon;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			this.itemView=itemView;
			avatar = itemView.findViewById(R.id.img_avatar);
			username = itemView.findViewById(R.id.tv_username);
			time = itemView.findViewById(R.id.tv_time);

			starLayout = itemView.findViewById(R.id.star_pingjia);
			star1 = starLayout.findViewById(R.id.img_star1);
			star2 = starLayout.findViewById(R.id.img_star2);
			star3 = starLayout.findViewById(R.id.img_star3);
			star4 = starLayout.findViewById(R.id.img_star4);
			star5 = starLayout.findViewById(R.id.img_star5);

			desc1 = itemView.findViewById(R.id.tv_desc_1);
			descLayout2 = itemView.findViewById(R.id.rl_desc_2);
			desc2 = itemView.findViewById(R.id.tv_desc_2);
			detailLink = itemView.findViewById(R.id.tv_xiangqing);
			toggleLayout = itemView.findViewById(R.id.ll_toggle);
			picFrame = itemView.findViewById(R.id.rf_img_shop);
			gridView = itemView.findViewById(R.id.gridview_img);

			shopLayout = itemView.findViewById(R.id.ll_shop);
			shopImage = itemView.findViewById(R.id.img_shop);
			shopName = itemView.findViewById(R.id.tv_shop_name);
			shopStarLayout = itemView.findViewById(R.id.star_shop);
			shopStar1 = shopStarLayout.findViewById(R.id.img_star1);
			shopStar2 = shopStarLayout.findViewById(R.id.img_star2);
			shopStar3 = shopStarLayout.findViewById(R.id.img_star3);
			shopStar4 = shopStarLayout.findViewById(R.id.img_star4);
			shopStar5 = shopStarLayout.findViewById(R.id.img_star5);
			areaLayout = itemView.findViewById(R.id.ll_area);
			areaText = itemView.findViewById(R.id.tv_area);
			typeText = itemView.findViewById(R.id.tv_type);

			shareLayout = itemView.findViewById(R.id.ll_share);
			favLayout = itemView.findViewById(R.id.ll_shoucang);
			likeLayout = itemView.findViewById(R.id.ll_zan);
			likeCount = itemView.findViewById(R.id.tv_zan_num);
			favIcon = itemView.findViewById(R.id.img_shoucang);
			likeIcon = itemView.findViewById(R.id.img_zan);
		}
	}


	public MyAdapter adapter;
	public RecyclerView listView;
	public SmartRefreshLayout refreshLayout;

	// 已登录,点赞
	public final void likeReview(final ItemRecord record, final String ID,final String action) {
		if (!activity.isLoggedIn()) {
			activity.openLogin();
			return;
		}
		if (likeRequesting) {
			return;
		}
		likeRequesting = true;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("rid", ID);
		dataMap.put("type", action);
		dataMap.put("controlAction", "dianpu/guestbookTipoffOrGood");
		HttpHelper.postDefault(activity, dataMap, 0, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				saveLike(ID,action);
				if (action.equals(LIKE_FLAG)) {
					activity.navigateTo("点赞成功!");
					if(currentLikeIcon!=null){
						currentLikeIcon.setBackgroundResource(R.drawable.shop_rendidp_zan_yes);
					}
					int aa = record.getSlotIndex()+1;
					record.setSlotIndex(aa);
					if(currentLikeCount!=null){
						currentLikeCount.setVisibility(View.VISIBLE);
						currentLikeCount.setText(""+aa);
					}
					record.setStateCode(LIKE_FLAG);
				}
				likeRequesting = false;
			}
			@Override
			public void handleErrorStr(String errorStr) {
				activity.navigateTo(errorStr);
				likeRequesting = false;
			}
			@Override
			public void handleTimeOut() {
				activity.navigateTo("请求超时，请检查网络后再试");
				likeRequesting = false;
			}
			@Override
			public void handleUnknowResult(String unknownStr) {
				activity.navigateTo(unknownStr);
				likeRequesting = false;
			}
		});
	}

	/**
	 * Inserts one row per call into the local zan_shop_pingjia table and does nothing if the
	 * database cannot be opened.
	 */
	public void saveLike(String ID,String action) {
		SQLiteDatabase db1 = DbHelper.openDatabase(activity, 2);
		if (db1 != null) {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("rid", ID);
			localContentValues.put("type", action);
			db1.insert("zan_shop_pingjia", null, localContentValues);
			db1.close();
		}
	}
	/**
	 * True when any local row has this review id with type 1, and false when the database cannot
	 * be opened.
	 */
	public final boolean isLiked(String ID) {
		boolean result = false;
		SQLiteDatabase db1 = DbHelper.openDatabase(activity, 2);
		if (db1 != null) {
			Cursor localCursor = db1.query("zan_shop_pingjia", new String[]{"rid"}, "rid=? and type = 1", new String[]{ID}, null, null, null);
			if(localCursor.moveToFirst()){
				result = true;
			}
			localCursor.close();
			db1.close();
		}
		return result;
	}

	/**
	 * Resets paging and the no-more-data footer, then requests page 1, whose reply replaces the
	 * current records.
	 */
	public void setOrder(String order) {
		page = 1;
		refreshLayout.resetNoMoreData();
		hasMore = true;
		sortOrder = order;
		loadReviews();
	}
	// 已登录,收藏/取消
	public void handleFavoriteClick(final ItemRecord record) {
		if (!activity.isLoggedIn()) {
			activity.openLogin();
			return;
		}
		if (favoriteRequesting) {
			return;
		}
		if (!prefs.getString("uid").equals("") && !prefs.getString("loginautokey").equals("")) {
			favoriteRequesting = true;
			AppUtils.autoLogin(activity, new Handler() {
				@Override
				public void handleMessage(Message message) {
					super.handleMessage(message);
					favoriteRequesting = false;
					switch (message.what) {
						case 0:
							activity.navigateTo(message.getData().getString("errorStr"));
							break;
						case 1:
							activity.navigateTo("请求超时，请检查网络后重试");
							break;
						case 2:
							toggleFavorite(record);
							break;
						case 3:
							activity.navigateTo(message.getData().getString("errorStr"));
							break;
					}
				}
			});
		} else {
			Intent intent = new Intent(activity, LoginAct.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns while a favorite request is in flight, then sends a remove request if the record is
	 * already favorited, and an add request (which also sends the user name) if not. The flag set
	 * here is cleared by the callback.
	 */
	public void toggleFavorite(final ItemRecord record) {
		if (favoriteRequesting) {
			return;
		}
		favoriteRequesting = true;
		if (record.getLocked()) {
			// 是已经收藏的,执行取消收藏的操作
			HashMap<String, String> dataMap1 = new HashMap<String, String>();
			dataMap1.put("sid", record.getAnchorX());
			dataMap1.put("sessionid", prefs.getString("userSessionID"));
			dataMap1.put("controlAction", "dianpu/favoritesDelete");
			HttpHelper.postDefault(activity, dataMap1, 0, new FavoriteDeleteCallback(this, record));
		} else {
			// 未收藏,执行收藏操作
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("sid", record.getAnchorX());
			dataMap.put("sessionid", prefs.getString("userSessionID"));
			dataMap.put("username", prefs.getString("user_name"));
			dataMap.put("controlAction", "dianpu/favoritesAdd");
			HttpHelper.postDefault(activity, dataMap, 0, new FavoriteAddCallback(this, record));
		}
	}


	public void loadIfNeeded() {
		if (!loaded) {
			loadReviews();
		}
	}
	// 已登录:获取评论列表
	public Paint textPaint;
	public float lineWidth;
	public float ellipsisLineWidth;
	/**
	 * Stops early when no more pages remain, when the user is not logged in, or while a request is
	 * in flight. The request carries the page, the review type, the sort order and the last stored
	 * location. loading is set just before posting, and the reply clears it.
	 */
	@SuppressWarnings("deprecation")
	public void loadReviews() {
		// Every early return still calls refreshLayout.finishLoadMore(), as all the callback paths do.
		if (!hasMore) {
			activity.navigateTo("没有更多数据了");
			refreshLayout.finishLoadMore();
			return;
		}
		if (!activity.isLoggedIn()) {
			activity.openLogin();
			refreshLayout.finishLoadMore();
			return;
		}
		if (loading) {
			refreshLayout.finishLoadMore();
			return;
		}
		// Only the first page swaps the list for the loading view. The response paths swap it back.
		if (page == 1) {
			//正在加载图标显示
			loadingScrollView.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
			refreshLayout.setVisibility(View.GONE);
		}
		HashMap<String,String> dataMap0 = new HashMap<String,String>();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("controlAction", "dianpu/hotReviewsByType");
		dataMap.put("page", "" + page);
		dataMap.put("type", reviewType);
		dataMap.put("order", sortOrder);
		String longitude = prefs.getString("lastLocationLongitude");
		String latitude = prefs.getString("lastLocationLatitude");
		dataMap.put("longitude", longitude);
		dataMap.put("latitude", latitude);
		loading = true;
		HttpHelper.postDefault(activity, dataMap, 0, new ReviewListCallback());
	}

	/**
	 * Turns a page reply into records. A reply that arrives after detaching is ignored.
	 */
	public class ReviewListCallback implements ResultCallback {
		@Override
		@SuppressWarnings("deprecation")
		@SuppressLint("SimpleDateFormat")
		public void handleOkResult(JSONObject jsonObject) {
			// rawCount counts every item the server sent, including ones skipped on parse errors,
			// so paging depends on the raw count and not on addList.
			ArrayList<ItemRecord> addList = new ArrayList<ItemRecord>();
			int rawCount = 0;
			try {
				if (detached) {
					return;
				}
				JSONArray jsonArray1 = null;
				// A blank "data" value leaves the list empty and rawCount at 0, which ends paging.
				// A failure outside the item loop shows the exception text, and the update block
				// below still runs with whatever was parsed.
				if (AppUtils.isNotBlank(jsonObject.getString("data"))) {
					jsonArray1 = jsonObject.getJSONArray("data");
					if (jsonArray1 != null) {
						int length1 = jsonArray1.length();
						rawCount = length1;
						if (length1 > 0) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								// A failure on one item skips only that item.
								try {
								JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
								String content = jsonObject1.getString("content");
								String content1;
								String content2;
								boolean hidden;
								int length2 =content.length();
								// For example, with 50 characters of which 20 fit line one, the 30
								// left go on line two. If they overflow it, line two is cut to
								// what fits ellipsisLineWidth, plus "...", and hidden is true. If
								// they fit, line two is the whole rest. If all 50 fit line one,
								// there is no second line.
								int fitCount2 = AppUtils.countFittingChars(textPaint,content,lineWidth); //第一行能显示的字符数
								if(fitCount2<length2){
									String rest = content.substring(fitCount2);
									int fitCount3 = AppUtils.countFittingChars(textPaint,rest,lineWidth); //第二行能显示的字符数
									if(fitCount3<rest.length()){
										// 第二行放不下时截断,留出"详情"的位置
										content1 = content.substring(fitCount2,AppUtils.countFittingChars(textPaint, rest, ellipsisLineWidth)+fitCount2) + "...";
										content2 = content.substring(0,fitCount2);
										hidden = true;
									}else{
										content2 = content.substring(0,fitCount2);
										content1 = rest;
										hidden = false;
									}
									// From here on content is the text after the first line; it is what
									// the row shows when expanded.
									content = rest;
								}else{
									//剩余文本没有第2行
									content2 = content;
									content1 = "";
									hidden = false;
								}

								String username = jsonObject1.getString("username");//用户名
								String rid = jsonObject1.getString("rid");//点评ID
								// posttime is in seconds and is converted to milliseconds.
								long time2 = jsonObject1.getLong("posttime")*1000L;
								String time = AppUtils.formatTimeAgo(time2);
								String uid = jsonObject1.getString("uid");
								String avatar = jsonObject1.getString("avatar")+"?"+AppConstants.CURRENT_SHARE_TITLE;
								avatar = AppUtils.identity(activity,avatar);
								ItemRecord record = new ItemRecord();// 新建一个对象
								record.setAlias(content);
								record.setInputText(content1);
								record.setJumpTarget(content2);

								record.setHidden(hidden);
								record.setCodeValue(username);
								record.setFileRef(rid);
								record.setUnitCount(jsonObject1.getInt("best"));
								record.setWatermark(time);
								record.setBucket(uid);
								record.setEndTime(avatar);
								String likeNum = jsonObject1.getString("flowers");
								// A blank count becomes 0. A non-numeric count throws, and only
								// this item is skipped.
								if (AppUtils.isBlank(likeNum)) {
									likeNum = "0";
								}
								int likeNumInt = Integer.parseInt(likeNum);
								record.setSlotIndex(likeNumInt);//点赞数量
								// The liked state comes from the local like table, not from the
								// reply.
								if(isLiked(rid)){
									record.setStateCode(LIKE_FLAG);//已赞
								}
								// 图片
								record.setRetryCount(0);
								if (AppUtils.isNotBlank(jsonObject1.getString("images"))) {
									JSONArray jsonArray = jsonObject1.getJSONArray("images");
									if (jsonArray != null) {
										int length = jsonArray.length();
										if (length > 0) {
											ArrayList<HashMap<String, String>> rowList = new ArrayList<HashMap<String, String>>();
											for (int j = 0; j < jsonArray.length(); j++) {
												JSONObject jsonObject2 = jsonArray.getJSONObject(j);
												if (jsonObject2 != null) {
													String comments = jsonObject2.getString("comments");
													String thumb = jsonObject2.getString("thumb");
													String filename = jsonObject2.getString("filename");
													String picid = jsonObject2.getString("picid");
													// Every picture is stamped with the review's post
													// time, not with a time of its own.
													String time3 = dateFormat.format(time2);
													// <!-- 评论ID 评论说明 创建人
													// 创建时间 用户名 -->
													HashMap<String, String> map = new HashMap<String, String>();
													map.put("miaoshu", comments);
													map.put("pic", filename);
													map.put("smallpic", thumb);
													map.put("username", username);
													map.put("time", time3);
													map.put("id", picid);
													map.put("isjubao", "0");
													rowList.add(map);
												}
											}
											// 图片完成了
											record.setRowList(rowList);
											record.setRetryCount(rowList.size());
										}
									}
								}

								// 商家店铺的内容
								String sid = jsonObject1.getString("sid");
								String name = jsonObject1.getString("name");// 标题
								String thumb = jsonObject1.getString("thumb");// 图标
								String star = jsonObject1.getString("star");// 网友评分
								String bodyName = jsonObject1.getString("area_name");// 所在区域
								String comment = "";
								String catid = "";
								// Only the first sub-category supplies the type label and the
								// category id.
								if (AppUtils.isNotBlank(jsonObject1.getString("sub_category"))) {
									JSONArray jsonArray3 = jsonObject1.getJSONArray("sub_category");
									if (jsonArray3 != null) {
										int length3 = jsonArray3.length();
										if (length3 > 0) {
											JSONObject jsonObject3 = jsonArray3.getJSONObject(0);
											if (jsonObject3 != null) {
												comment = jsonObject3.getString("name");// 分类名称
												catid = jsonObject3.getString("catid");
											}
										}
									}
								}
								String detailText = jsonObject1.getString("address");// 地址
								String extraInfo = jsonObject1.getString("phone");// 电话
								// optString keeps a missing "sharepic" from dropping the item.
								String btnText3 = jsonObject1.optString("sharepic");
								if(AppUtils.isNotBlank(btnText3)){
									record.setKeyText(btnText3);
								}
								record.setAnchorX(sid);
								record.setName(name);
								record.setYOffset(thumb);
								record.setAuthKey(star);
								record.setBodyName(bodyName);
								record.setComment(comment);
								record.setFooter(catid);
								record.setDetailText(detailText);
								record.setExtraInfo(extraInfo);
								// The favorite state comes from the local "shoucang_shop" list.
								boolean locked = isFavorited(sid);
								record.setLocked(locked);
								addList.add(record);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.navigateTo(e.toString());
			}
			try {
				refreshLayout.finishLoadMore();
				refreshLayout.setVisibility(View.VISIBLE);
				int oldSize = records.size();
				// Page 1 replaces the list and scrolls back to the top, and later pages append at
				// the old end.
				if(page == 1){
					records.clear();
					records.addAll(addList);
					adapter.notifyDataSetChanged();
					listView.stopScroll();
					listView.scrollToPosition(0);
				}else{
					adapter.notifyItemRangeInserted(oldSize, addList.size());
					records.addAll(addList);
				}
				loaded = true;
				// A full page is 14 items. For example, 14 keeps hasMore true, while 9 ends paging
				// and shows the no-more-data footer.
				if (rawCount < 14) {
					hasMore = false;
				} else {
					hasMore = true;
				}
				// The page advances even when every item failed to parse.
				page = page + 1;
				loading = false;
				if(!hasMore){
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
				loadingScrollView.setVisibility(View.GONE);
				loadingImage.stopSpinning();
			} catch (Exception e) {
				e.printStackTrace();
				activity.navigateTo(e.toString());
			}

		}
		/**
		 * Undoes the page-1 loading view. On later pages the views are already in this state.
		 */
		private void showListAfterFailure() {
			loadingScrollView.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			refreshLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Failure paths clear loading but leave page as it was, so the next load-more asks for the
		 * same page again.
		 */
		@Override
		public void handleErrorStr(String errorStr) {
			if (detached) {
				return;
			}
			loading = false;
			refreshLayout.finishLoadMore();
			showListAfterFailure();
			activity.navigateTo(errorStr);
		}

		@Override
		public void handleTimeOut() {
			if (detached) {
				return;
			}
			loading = false;
			refreshLayout.finishLoadMore();
			showListAfterFailure();
			activity.navigateTo("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			if (detached) {
				return;
			}
			loading = false;
			refreshLayout.finishLoadMore();
			showListAfterFailure();
			activity.navigateTo(unknownStr);
		}
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Checks the local "shoucang_shop" list for this shop id.
	 */
	public final boolean isFavorited(String shopId) {
		return AppUtils.isLiked(activity, "shoucang_shop", shopId);
	}

	/**
	 * Once this is true, scroll listeners and response handlers stop touching the views.
	 */
	public void setDetached(boolean isDetached) {
		detached = isDetached;
	}
}
