/*
 * Shows a shop's picture album as a paged list of two-picture rows, fetched from the server, and
 * opens a full-screen viewer when a picture is tapped. onCreate reads the shop id, user id and
 * picture type from the intent, builds the views and calls loadFirstPage, which sends the first
 * request; the bottom-of-list callback from EndlessScrollListener then drives loadNextPage. Both
 * requests report to PicListCallback, which parses each page into rows in loadedPics, appends them
 * to picList and appends every picture to the flat picParams list, advancing pageIndex while the
 * server reports more pages. The loading flag allows one request at a time, and firstLoad decides
 * whether the list is set up or only refreshed.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import app.adapter.BaseListAdapter;
import app.config2.ApiConstants;
import model.ActivityHelper;
import app.model.EightFieldRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺相册列表
 */
public class ShopPingjiaPicList_New extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public RelativeLayout leftButton, rightButton;
	public TextView rightText, titleText;
	public ListView listView;
	public PicAdapter adapter;
	public View footerView;
	public ProgressBar footerProgress;
	public TextView footerText;

	public PrefsStore activityHelper;

	/**
	 * picList holds every row shown so far across all pages; loadedPics holds only the rows parsed
	 * from the latest response.
	 */
	public ArrayList<EightFieldRecord> picList = new ArrayList<EightFieldRecord>();
	public ArrayList<EightFieldRecord> loadedPics = new ArrayList<EightFieldRecord>();

	/**
	 * Built once in loadFirstPage and reused by loadNextPage, which changes only pageIndex.
	 */
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	/**
	 * Holds the server's ifHaveNextPage string; only "no" is compared, so any other value counts
	 * as more pages.
	 */
	public String hasNextPage = "yes";
	public boolean firstLoad = true;
	/**
	 * Next page number to request; it starts at 1 and grows only after a response that reports
	 * another page.
	 */
	public int pageIndex = 1;
	/**
	 * Set before each request and cleared on every callback path, so reaching the bottom again
	 * cannot start a second request.
	 */
	public boolean loading = false;

	/**
	 * One map per picture (miaoshu, pic, smallpic) in arrival order, passed whole to the viewer;
	 * with full rows, row p's left picture sits at 2p and its right picture at 2p+1.
	 */
	public ArrayList<HashMap<String, String>> picParams = new ArrayList<HashMap<String, String>>();

	public String shopId = "";

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public DisplayImageOptions displayOptions;

	public String userId = "";             //记录用户ID

	/**
	 * The values accepted from the "type" extra; only SHOP_PINGJIA_PIC_TYPE adds uid to the
	 * request.
	 */
	public final static String SHOP_PIC_TYPE = "shop_pic";
	public final static String SHOP_PINGJIA_PIC_TYPE = "shop_pingjia_pic";

	public String picType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state, returns before setContentView, so no views are built and
		// nothing is loaded.
		if (savedInstanceState != null) {
			return;
		}

		setContentView(R.layout.act_shop_pic_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper h = new ActivityHelper();
		h.setActivity(this);
		initImmersionBar(h);
		MyApplication.getInstance().addActivity(this);

		activityHelper = new PrefsStore(this);

		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");

		userId = intent.getStringExtra("uid");

		picType = intent.getStringExtra("type");

		// Disk-only caching, in-sample scaling and RGB_565 keep memory per thumbnail low; one
		// placeholder covers loading, an empty URI and failure.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initViews();

		loadFirstPage();
	}

	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// Stays hidden until a first response shows whether there are pictures.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		listView.setOnScrollListener(new EndlessScrollListener(
				new ScrollListener()));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(this);
		// Stays hidden until the first response yields at least one row.
		listView.setVisibility(View.GONE);
	}

	/**
	 * Appends 20 empty records to loadedPics and 40 maps with empty descriptions to picParams,
	 * then runs the same first-load or next-page display steps as handleOkResult; since loadedPics
	 * is then non-empty, a first load always shows rightButton.
	 */
	public final void showPicList() {
		EightFieldRecord eightFieldRecord;
		for (int k = 0; k < 20; k++) {
			eightFieldRecord = new EightFieldRecord();
			loadedPics.add(eightFieldRecord);

			HashMap<String, String> p = new HashMap<String, String>();
			p.put("miaoshu", "");
			p.put("pic", "1");

			picParams.add(p);

			HashMap<String, String> p2 = new HashMap<String, String>();
			p2.put("miaoshu", "");
			p2.put("pic", "2");

			picParams.add(p2);
		}

		// 首次获得数据
		if (firstLoad) {
			// The footer is added before setAdapter, as ListView needs on older Android releases;
			// false makes it unselectable.
			listView.addFooterView(footerView, null, false);
			if (hasNextPage.equals("no")) {
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				
				if(loadedPics.size() == 0) {
					rightButton.setVisibility(View.INVISIBLE);
				}
				else {
					rightButton.setVisibility(View.VISIBLE);
				}
			} else {
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText("努力加载中...");
				rightButton.setVisibility(View.VISIBLE);
				pageIndex++;
			}
			picList.clear();
			picList.addAll(loadedPics);
			if (picList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
			}
			listView.setAdapter(adapter);
			firstLoad = false;
		} else {
			if (hasNextPage.equals("no")) {
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
			} else {
				pageIndex++;
			}
			picList.addAll(loadedPics);
			adapter.notifyDataSetChanged();
		}
	}

	public class ScrollListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onReachBottom(boolean dataNotEnd) {
			if (dataNotEnd) {
				if (!loading) {
					loadNextPage();
				}
			}
		}

		@Override
		public void onScroll(int arg0, int arg1) {
		}

		@Override
		public void onScrollStarted() {
			// Marks the adapter once scrolling begins.
			adapter.loadMoreEnabled = false;
		}

		@Override
		public void onScrollStateChanged(int arg0) {
		}

		@Override
		public void onFlingChanged(boolean arg0) {
		}

	}

	public void loadFirstPage() {
		// Without a login, the screen closes and shows the network tip instead of requesting.
		if (!isLoggedIn()) {
			finish();
			showNoNetworkTip();
			return;
		}
		titleText.setText("相册");
		rightText.setVisibility(View.INVISIBLE);
		// Fresh lists and adapter for this screen; getItemView reads picList directly rather than
		// the adapter's copy.
		picList = new ArrayList<EightFieldRecord>();
		loadedPics = new ArrayList<EightFieldRecord>();

		adapter = new PicAdapter(picList);

		showLoading2("加载中...");
		requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "dianpu/shopPicturesList");
		requestParams.put("pageIndex", "" + pageIndex);
		requestParams.put("sid", this.shopId);

		if (this.picType.equals(ShopPingjiaPicList_New.SHOP_PINGJIA_PIC_TYPE)) {
			requestParams.put("uid", this.userId);
		}

		loading = true;
		HttpHelper.postDefault(this, requestParams, 0,
				new PicListCallback()
			);
	}

	public void loadNextPage() {
		// After a "no" response, only the end-of-data footer is shown and no request is sent.
		if (hasNextPage.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
		} else {
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}

			// Empties the per-page buffer so that handleOkResult appends only this page's rows to
			// picList.
			loadedPics.clear();

			// requestParams still holds controlAction, sid and possibly uid from loadFirstPage.
			requestParams.put("pageIndex", "" + pageIndex);
			loading = true;
			HttpHelper.postDefault(this, requestParams, 0,
					new PicListCallback());
		}
	}

	public class PicListCallback implements ResultCallback {

		@Override
		public void handleTimeOut() {
			loading = false;
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleOkResult(JSONObject jsonObject) {
			try {
				// A missing, empty or literal "null" res means this page has no pictures, but
				// ifHaveNextPage is still read below.
				if (!jsonObject.isNull("res") && !jsonObject.getString("res").equals("")
						&& !jsonObject.get("res").equals("null")) {
					EightFieldRecord eightFieldRecord;
					// For example, "a@#@s1@#@p1;@;b@#@s2@#@p2;@;c@#@s3@#@p3" gives 3 entries, and
					// each entry's "@#@" parts are description, small picture and large picture.
					String[] allPics = jsonObject.getString("res").split(";@;"); // 获取所有图片
					int allPicsLen = allPics.length;
					// Rows are entries divided by two, rounded up: 3 entries give 1 + 1 = 2 rows,
					// and the second row holds only entry c.
					int loadPicsLen = allPicsLen / 2;
					if (allPicsLen % 2 == 1) {
						loadPicsLen = loadPicsLen + 1;
					}

					for (int i = 0; i < loadPicsLen; i++) {
						// The even-index entry becomes the row's left picture in title, editor and
						// year.
						String[] preArr = allPics[i * 2].split("@#@");

						eightFieldRecord = new EightFieldRecord();

						String miaoshu_1 = preArr[0];
						String smallPic_1 = preArr[1];
						String pic_1 = preArr[2];

						HashMap<String, String> pic1Params = new HashMap<String, String>();
						pic1Params.put("miaoshu", miaoshu_1);
						pic1Params.put("pic", pic_1);
						pic1Params.put("smallpic", smallPic_1);

						picParams.add(pic1Params);

						eightFieldRecord.setTitle(miaoshu_1);
						eightFieldRecord.setEditor(smallPic_1);
						eightFieldRecord.setYear(pic_1);

						// The right picture is filled only if an odd-index entry exists; with 3
						// entries and i = 1, 3 < 3 fails, so author, publisher and isbn stay unset
						// and getItemView hides the right cell.
						if (i * 2 + 1 < allPicsLen) {
							String[] preArr2 = allPics[i * 2 + 1]
									.split("@#@");
							String miaoshu_2 = preArr2[0];
							String smallPic_2 = preArr2[1];
							String pic_2 = preArr2[2];

							HashMap<String, String> pic2Params = new HashMap<String, String>();
							pic2Params.put("miaoshu", miaoshu_2);
							pic2Params.put("pic", pic_2);
							pic2Params.put("smallpic", smallPic_2);

							picParams.add(pic2Params);

							eightFieldRecord.setAuthor(miaoshu_2);
							eightFieldRecord.setPublisher(smallPic_2);
							eightFieldRecord.setIsbn(pic_2);
						}

						loadedPics.add(eightFieldRecord);
					}
				}

				// Read after parsing; if a JSONException is thrown earlier, hasNextPage keeps its
				// previous value.
				hasNextPage = jsonObject.getString("ifHaveNextPage");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			dismissLoading();
			// On the first response the footer and adapter are attached; later responses only
			// append rows and notify the adapter.
			if (firstLoad) {
				listView.addFooterView(footerView, null, false);
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					
					if(loadedPics.size() == 0) {
						rightButton.setVisibility(View.INVISIBLE);
					}
					else {
						rightButton.setVisibility(View.VISIBLE);
					}
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					rightButton.setVisibility(View.VISIBLE);
					// pageIndex moves on only when another page exists, so the next request asks
					// for the following page.
					pageIndex++;
				}
				picList.clear();
				picList.addAll(loadedPics);

				if (picList.size() > 0) {
					// Posted to the current thread's looper, so the list becomes visible after the
					// setAdapter call below.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				}

				listView.setAdapter(adapter);
				firstLoad = false;
			} else {
				if (hasNextPage.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					pageIndex++;
				}
				picList.addAll(loadedPics);
				adapter.notifyDataSetChanged();
			}
			// Cleared only after picList is updated, so a scroll callback during processing cannot
			// start another request.
			loading = false;
		}

		@Override
		public void handleUnknowResult(String message) {
			loading = false;
			dismissLoading();

			showToast(message);
		}

		@Override
		public void handleErrorStr(String message) {
			loading = false;
			dismissLoading();

			showToast(message);
		}
	}

	/**
	 * Each item is one row of up to two pictures from one EightFieldRecord: editor and title for
	 * the left cell, publisher and author for the right cell.
	 */
	public class PicAdapter extends BaseListAdapter {
		public boolean loadMoreEnabled = true;

		public PicAdapter(ArrayList<EightFieldRecord> arrayList) {
			super(arrayList);
		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopPingjiaPicList_New.this)
						.inflate(R.layout.shop_pic_item, null);
			}

			RelativeLayout rl_img1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_img1);
			RelativeLayout rl_img2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_img2);

			ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
			ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);

			final EightFieldRecord eightFieldRecord = picList
					.get(position);

			String editor = eightFieldRecord.getEditor();
			String pub = eightFieldRecord.getPublisher();

			// editor holds the small-picture path, prefixed with ApiConstants.deviceId; for any
			// other picType url stays "" and the loader shows its empty-URI drawable.
			if (AppUtils.isNotBlank(editor)) {
				String url = "";

				if (picType.equals(SHOP_PIC_TYPE)) {
					url = ApiConstants.deviceId
							+ editor;
				} else if (picType.equals(SHOP_PINGJIA_PIC_TYPE)) {
					url = ApiConstants.deviceId
							+ editor;
				}

				imageLoader.displayImage(url, img1,
						displayOptions, imageLoadingListener);

			} else {
				// A blank path sets the placeholder directly, without going through the loader.
				img1.setImageResource(R.drawable.pic_loading_nopic);
			}

			TextView tv_desc1 = (TextView) convertView
					.findViewById(R.id.tv_desc1);
			String title = eightFieldRecord.getTitle();
			String author = eightFieldRecord.getAuthor();
			if (AppUtils.isNotBlank(title)) {
				tv_desc1.setText(title);
				tv_desc1.setVisibility(View.VISIBLE);
			} else {
				tv_desc1.setVisibility(View.GONE);
			}

			TextView tv_desc2 = (TextView) convertView
					.findViewById(R.id.tv_desc2);

			// When there is no right picture, INVISIBLE rather than GONE keeps the right cell's
			// space in the row layout.
			if (AppUtils.isNotBlank(pub)) {
				rl_img2.setVisibility(View.VISIBLE);

				String url = "";

				if (picType.equals(SHOP_PIC_TYPE)) {
					url = ApiConstants.deviceId
							+ pub;
				} else if (picType.equals(SHOP_PINGJIA_PIC_TYPE)) {
					url = ApiConstants.deviceId + pub;
				}

				imageLoader.displayImage(url, img2,
						displayOptions, imageLoadingListener);

				if (AppUtils.isNotBlank(author)) {
					tv_desc2.setText(author);
					tv_desc2.setVisibility(View.VISIBLE);
				} else {
					tv_desc2.setVisibility(View.GONE);
				}
			} else {
				rl_img2.setVisibility(View.INVISIBLE);
			}

			// Opens the viewer with the whole picParams list and the flat index position * 2; the
			// right picture below uses position * 2 + 1.
			img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopPingjiaPicList_New.this,
							ViewPicsFullScreenActivity.class);
					intent.putExtra("pics", picParams);
					intent.putExtra("index", position * 2);

					if (picType.equals(SHOP_PIC_TYPE)) {
						intent.putExtra("type", "shop_pic");
					} else if (picType.equals(SHOP_PINGJIA_PIC_TYPE)) {
						intent.putExtra("type", "shop_pingjia_pic");
					}

					startActivity(intent);
				}
			});

			img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopPingjiaPicList_New.this,
							ViewPicsFullScreenActivity.class);
					intent.putExtra("pics", picParams);
					intent.putExtra("index", position * 2 + 1);

					if (picType.equals(SHOP_PIC_TYPE)) {
						intent.putExtra("type", "shop_pic");
					} else if (picType.equals(SHOP_PINGJIA_PIC_TYPE)) {
						intent.putExtra("type", "shop_pingjia_pic");
					}

					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	@Override
	public void finish() {
		// Unregisters this screen from MyApplication before finishing, then plays the reverse
		// slide animation; loadFirstPage also calls this when the user is not logged in.
		MyApplication.getInstance().removeActivity(
				ShopPingjiaPicList_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onLoadComplete() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
