/*
 * Shows a shop's news entries page by page, with the first entry of page one moved into a header
 * banner. onCreate reads the shop id and related extras, builds the views and the adapter, and
 * then loadNews posts a paged request. NewsResponseCallback parses the reply into pendingList and
 * sends a numeric code to ResultHandler. The handler copies pendingList into newsList, switches
 * the loading, list and no-network views, and advances pageIndex. The loading flag ties these
 * steps together: it is set before each request and cleared on failure or after a page is shown,
 * so bottom-of-list and refresh triggers cannot start overlapping requests.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;

import model.ActivityHelper;
import app.model.EntryDetails;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.adapter.ShopNewsAdapter;

import app.popup.ShopMorePopup;

import app.config2.ApiConstants;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;

import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopNewsList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public static ShopNewsList instance;
	public RelativeLayout leftButton, moreButton;
	public TextView titleText;
	public TextView topLine;
	public MyApplication app47;
	public PrefsStore adapter;
	public ShopNewsAdapter newsAdapter;
	public ListView listView;
	/**
	 * Backs the adapter; after each page it is cleared and refilled from pendingList rather than
	 * appended to.
	 */
	public ArrayList<EntryDetails> newsList = new ArrayList<EntryDetails>();
	/**
	 * Collects every parsed entry across all pages except the header entry, so copying it into
	 * newsList after each page gives the full list without repeating earlier pages.
	 */
	public List<EntryDetails> pendingList = new ArrayList<EntryDetails>();
	public Handler handler;
	public View footerView, headerView;
	public ProgressBar footerProgress;
	public TextView footerText;
	/**
	 * Starts at 1 and is incremented only after a page is shown; the value 1 also marks the page
	 * whose first entry goes to the header.
	 */
	public int pageIndex = 1;
	public boolean hasMore = true;
	/**
	 * The visible range for which images were last reloaded after a fling; -1 means no range is
	 * recorded.
	 */
	public int firstVisible = -1, lastVisible = -1;
	public boolean reloading = false;
	public boolean isPush = false;
	public boolean loading = false;
	public Random random = new Random();
	public boolean destroyed = false,refreshing = false;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	
	public ShopMorePopup newsRequest;
	public LinearLayout noWifiLayout, loadingLayout;
	public LoadingImageView loadingImage;
	public TextView refreshText;
	public String shopId = "";
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
	public ImageView topImage;
	public TextView topTitle;
	public EntryDetails topNews;
	public String shopName = "";
	public String sellingPoint = "";
	public String productId;
	
	public DisplayImageOptions headerImageOptions;
	
	public DisplayImageOptions listImageOptions;

	/**
	 * When the screen was opened with isPush and it is the only activity left on MyApplication's
	 * stack, the tab host is started with CLEAR_TOP before finishing, so finishing does not leave
	 * the task with no screen.
	 */
	public final void finishWithHome() {
		if (isPush) {
			if (MyApplication.activityStack.size() <= 1) {
				Intent intent = new Intent(ShopNewsList.this,TabHostAct.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();
	}

	public void initViews() {
		topLine = (TextView) findViewById(R.id.tv_top_line);

		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		moreButton = (RelativeLayout) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
		moreButton.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("");

		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		listView = (ListView) findViewById(R.id.infos_list_view);

		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		// Passing false as isSelectable keeps the footer from being clickable, so item clicks only
		// come from the header and news rows.
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollCallback()));
		listView.addFooterView(footerView, null, false);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(ShopNewsList.this);
		
		titleText.setText("\u54c1\u724c\u6545\u4e8b");
		

		// headerView

		headerView = View.inflate(this, R.layout.shop_news_list_header, null);
		topImage = (ImageView) headerView.findViewById(R.id.img_pinpai_gushi);
		topTitle = (TextView) headerView.findViewById(R.id.tv_pinpai_gushi);
		RelativeLayout topLayout = (RelativeLayout) headerView.findViewById(R.id.rl_pinpai_gushi);
		// The banner spans the screen width minus 12 dp on each side, and its height keeps a
		// 340:160 ratio; for example, a 1080 px screen at density 3 gives 1080 - 72 = 1008 px, and
		// 1008 * 160 / 340 gives a height of 474 px.
		int width = this.getWindowManager().getDefaultDisplay().getWidth()- 2* DisplayUtils.dpToPx(this, 12.0F);
		int shopWidth=340;
		int shopHeight=160;
		FrameLayout.LayoutParams topLParams = (FrameLayout.LayoutParams)topLayout.getLayoutParams();
		topLParams.height = (int)(width * shopHeight / ((float) shopWidth));
		topLayout.setLayoutParams(topLParams);
		
		// Adding the header shifts every adapter position by one, so position 0 is the banner and
		// news row n sits at position n + 1, which onItemClick and onScroll both compensate for.
		listView.addHeaderView(headerView);
		headerImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_loading_nopic_detail)
			.showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
			.showImageOnFail(R.drawable.pic_loading_nopic_detail)
			.cacheInMemory(false).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	public void initAdapter() {
		handler = new ResultHandler();
		// Fresh lists are created here, and the adapter is bound to this newsList instance; the
		// handler later mutates it in place so the adapter keeps seeing the same object.
		newsList = new ArrayList<EntryDetails>();
		pendingList = new ArrayList<EntryDetails>();
		newsAdapter = new ShopNewsAdapter(ShopNewsList.this,newsList);
		listView.setAdapter(newsAdapter);
		ShopNewsList.this.loadNews();
	}

	public final void loadNews() {

			// When isLoggedIn fails, the no-network tip is shown and no request is sent.
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			noWifiLayout.setVisibility(View.GONE);

			// Once a reply has said there is no next page, or parsing has failed, further calls do
			// nothing.
			if (!hasMore) {
				return;
			}
		
			if (!loading) {
				// The full-screen spinner replaces the list only while nothing has been loaded
				// yet; later pages rely on the list footer instead.
				if (newsList.size() == 0) {
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					loadingImage.startSpinning();
				}
				
				// Set before the request so that a second call arriving before the reply is
				// ignored by the check above.
				loading = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sid", shopId);
				params.put("pageIndex", ""+pageIndex);
				params.put("controlAction","dianpu/newsdianpu");
				// Sends the shop id, the current page number and the action name, with a 15000 ms
				// timeout; the result arrives through NewsResponseCallback.
				HttpHelper.postDefault(ShopNewsList.this, params, 15000,
						new NewsResponseCallback());
			}
	}

	public void goBack() {
		finishWithHome();
	}

	@Override
	public void finish() {
		// Removes the screen from MyApplication's activity registry before finishing; the reverse
		// slide animation is set after super.finish so that it applies to this exit.
		MyApplication.getInstance().removeActivity(ShopNewsList.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			goBack();
			break;
		case R.id.btn_more:
			newsRequest.toggle(topLine);
			break;
		case R.id.tv_refresh:
			loadNews();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// recreated from saved state: skip setup
			return;
		}
		
		// When no user token is held yet, the server URLs are initialised before any request is
		// built.
		if(ApiConstants.userToken.equals("")){
			AppUtils.initServerUrls(this);
		}
		
		setContentView(R.layout.act_shop_news_list);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		
		
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		
		ShopNewsList.instance = this;

		loading = false;
		destroyed = false;

		Intent intent = getIntent();
		// All five extras are read once here; shopId goes into every page request, and the rest
		// are passed on to the detail screens.
		isPush = intent.getBooleanExtra("isPush", false);
		shopId = intent.getStringExtra("sid");
		shopName = intent.getStringExtra("shopName");
		sellingPoint = intent.getStringExtra("liangdian");
		productId = intent.getStringExtra("pid");
		
		newsRequest = new ShopMorePopup(this, shopId);

		app47=MyApplication.getInstance();
		app47.addActivity(this);
		
		adapter = new PrefsStore(this);
		
		listImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_loading_3)
		.showImageForEmptyUri(R.drawable.pic_loading_3)
		.showImageOnFail(R.drawable.pic_loading_3)
		.cacheInMemory(false).cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The formatter is given a fixed time zone before any reply is parsed, so the dates shown
		// do not depend on the device's zone.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		
		// initViews must run first, because initAdapter binds listView and immediately starts the
		// first request.
		initViews();

		initAdapter();
		
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by every NewsResponseCallback method, so a reply that arrives after destruction
		// changes no state and touches no views.
		destroyed = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The header holds topNews, which comes from the first page's first entry and is null
		// until that page has been parsed; it opens a detail screen only when its version is "1".
		if(position == 0){
			if (topNews == null) {
				return;
			}
			String version = topNews.getVersion();
			if(AppUtils.isNotBlank(version) && version.equals("1")){
				Intent detailIntent = new Intent(this,ShopPinpaiGushiDetail.class);
				detailIntent.putExtra("id", topNews.getTitle());
				detailIntent.putExtra("shopName", shopName);
				detailIntent.putExtra("liangdian", sellingPoint);
				detailIntent.putExtra("pid", productId);
				startActivity(detailIntent);
			}
		}else{
			// Subtracts one for the header; the entry's title field holds the server's id, which
			// is what the detail screen receives as "id".
			EntryDetails news = newsList.get(position - 1);
			Intent detailIntent = new Intent(this,ShopNewsDetail.class);
			detailIntent.putExtra("id", news.getTitle());
			detailIntent.putExtra("shopName", shopName);
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through goBack so that the push case still reaches the tab host;
		// returning false here happens after the screen is already finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the analytics session, matching the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/* Result Handler */
	
	@SuppressLint("HandlerLeak")
	public class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes come from NewsResponseCallback: 0 timeout, 2 parse failure, 4 page parsed, 5
			// error or unrecognised reply.
			switch (msg.what) {
			case 0:// timeout
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				// The no-network panel appears only when nothing has been shown yet; after a
				// failure on a later page, the existing list stays on screen.
				if (newsList.size() == 0) {
					noWifiLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				
				if(msg.getData().getString("ifHaveNextPage").equals("no")){
					hasMore = false;
					footerProgress.setVisibility(View.GONE);
					footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				}
				newsList.clear();
				newsList.addAll(pendingList);
				loadingLayout.setVisibility(View.GONE);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
						newsAdapter.notifyDataSetChanged();
						listView.setAdapter(newsAdapter);
						pageIndex++;
					}
				}, 1);
				
				break;
			case 2:// json error
				// A parse failure ends paging for this screen, since hasMore is never set back to
				// true.
				hasMore = false;
				footerProgress.setVisibility(View.GONE);
				footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				
				break;
			case 4:// page loaded
				
				if(msg.getData().getString("ifHaveNextPage").equals("no")){
					hasMore = false;
					footerProgress.setVisibility(View.GONE);
					footerText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				}
				// pendingList already holds every page so far, so replacing newsList's contents
				// with it brings the list up to date.
				newsList.clear();
				newsList.addAll(pendingList);
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				
				// The update runs as a separate message, after this one finishes; clearing loading
				// there means the next page cannot be requested until pageIndex has advanced.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
						newsAdapter.notifyDataSetChanged();
						pageIndex++;
						loading = false;
					}
				}, 1);
				
				break;
			case 5:// error
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				if (newsList.size() == 0) {
					noWifiLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public class ScrollCallback implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstVisibleItem, int lastVisibleItem) {
			// While a fling is in progress, the adapter hides images; the first scroll callback
			// after that shows them again and reloads the images of the rows on screen.
			if (newsAdapter.imagesHidden) {
				newsAdapter.setImagesHidden(false);
				if (firstVisibleItem != firstVisible
						|| lastVisibleItem != lastVisible) {
					// Converts adapter positions to list indexes by removing the header; for
					// example, positions 3 to 7 reload indexes 2 to 6, because the loop stops
					// before lastVisibleItem.
					int start = firstVisibleItem - 1;

					if (start < 0) {
						start = 0;
					}
					if (newsAdapter != null) {

						for (int index = start; index < lastVisibleItem; index++) {

							// Skips positions past the data, such as the footer.
							if (index < newsList.size()) {
								String imagePath = newsList.get(index).getAuthor();
								// Rows are found by their list index used as a view tag; rows that
								// are not currently laid out return null and are skipped.
								ImageView holderImg = (ImageView) listView.findViewWithTag(index);
								if (holderImg != null) {
									
									if(AppUtils.isNotBlank(imagePath)){
										// The image URL is ApiConstants.deviceId followed by the
										// entry's thumbnail path.
										String imageUrl = ApiConstants.deviceId+imagePath;
										newsAdapter.imageLoader.displayImage(imageUrl,holderImg,newsAdapter.displayOptions, newsAdapter.loadingListener);
									}else{
										// A null URI makes the loader apply the adapter's
										// empty-URI handling, so the row's old image is replaced.
										newsAdapter.imageLoader.displayImage(null,holderImg,newsAdapter.displayOptions, newsAdapter.loadingListener);
									}
								}
							}
						}
						
						firstVisible = firstVisibleItem;
						lastVisible = lastVisibleItem;
					}
				}
			} else {
				firstVisible = -1;
				lastVisible = -1;
			}
		}

		@Override
		public void onScrollStateChanged(int scrollState) {

		}

		@Override
		public void onReachBottom(boolean isBottom) {
			// Reaching the bottom loads the next page; loadNews itself also stops when hasMore is
			// false.
			if (isBottom && !loading) {
				loadNews();
			}
		}

		@Override
		public void onFlingChanged(boolean refreshing) {
			// The fling state sets whether the adapter hides images; onScroll undoes the hiding
			// once scrolling settles.
			newsAdapter.setImagesHidden(refreshing);
		}

		@Override
		public void onScrollStarted() {
			newsAdapter.enabled = false;
		}
	}
	
	public class NewsResponseCallback implements ResultCallback{

		@Override
		public void handleErrorStr(String errorStr) {
			if(destroyed){
				return;
			}
			loading = false;
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("errorStr", errorStr);
			msg.setData(b);
			msg.what = 5;
			handler.sendMessage(msg);
		}

		@Override
		public void handleOkResult(JSONObject jObject) {
			if(destroyed){
				return;
			}
			try {
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				// "res" holds the entries as a JSON array string, and "ifHaveNextPage" is copied
				// through for the handler to compare with "no".
				JSONArray jsonArray = new JSONArray(jObject.getString("res"));
				
				b.putString("ifHaveNextPage", jObject.getString("ifHaveNextPage"));
				msg.setData(b);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					String id=jsonObject.getString("id");
					String title = jsonObject.getString("title");
					String type=jsonObject.getString("type");
					String thumb=jsonObject.getString("thumb");
					// posttime is read in seconds and stored in milliseconds.
					long timestamp = jsonObject.getLong("posttime") * 1000L;
					
					String dateStr = dateFormat.format(timestamp);
					// The formatted date is 11 characters long: a 4-digit year, a 2-digit month
					// and a 2-digit day, each followed by a one-character suffix. The month and
					// day are rebuilt without leading zeros, so a month of 03 becomes 3.
					if(dateStr.length() == 11){
						String year = dateStr.substring(0,4);
						String month = dateStr.substring(5,7);
						if(month.length() == 2 && month.substring(0,1).equals("0")) {
							month = month.substring(1);
						}
						String day = dateStr.substring(8,10);
						if(day.length() == 2 && day.substring(0,1).equals("0")) {
							day = day.substring(1);
						}
						dateStr = year + "\u5e74" + month + "\u6708" + day + "\u65e5";
					}
					
					EntryDetails detail = new EntryDetails();
					// The fields are stored under other names: id goes into title, title into
					// summary, type into version and thumb into author, and the click and scroll
					// code read them back under those names.
					detail.setTitle(id);
					detail.setSummary(title);
					detail.setVersion(type);
					detail.setAuthor(thumb);
					detail.setTimestamp(timestamp);
					detail.setSource(dateStr);
					
					// The first entry of page one fills the header banner and is kept out of
					// pendingList, so list indexes count only the remaining entries.
					if(pageIndex == 1 && i == 0){
						topNews = detail;
						if(AppUtils.isNotBlank(thumb)){
							String imageUrl = ApiConstants.deviceId+thumb;
							imageLoader.displayImage(imageUrl, topImage, headerImageOptions, imageListener);
						}
						topTitle.setText(Html.fromHtml(title));
						
					}else{
						pendingList.add(detail);
					}
				}
				
				msg.what = 4;
				handler.sendMessage(msg);

			} catch (JSONException e) {
				// Any missing key or wrong type ends the whole page; entries parsed before the
				// failure stay in pendingList.
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				b.putString("json", jObject.toString());
				msg.setData(b);
				msg.what = 2;
				loading = false;
				handler.sendMessage(msg);
			}
			// On success, loading is cleared once the page counter has advanced.
		}

		@Override
		public void handleTimeOut() {
			if(destroyed){
				return;
			}
			loading = false;
			// The timeout sends code 0 with no data; loading was cleared first, so a refresh tap
			// can retry.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void handleUnknowResult(String unknowResult) {
			if(destroyed){
				return;
			}
			// A reply the request helper could not classify is treated like an error string, with
			// code 5.
			loading = false;
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("errorStr", unknowResult);
			msg.setData(b);
			msg.what = 5;
			handler.sendMessage(msg);
		}
		
	}
	
}
