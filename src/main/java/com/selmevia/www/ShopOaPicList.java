/*
 * Shows a paged list of shop pictures, two per row, and lets the user open them full screen or
 * delete them. loadFirstPage sends the first request with sid, type and pageIndex. PicListCallback
 * parses each reply into picMapList (one map per picture, used by the viewer and by deletes) and
 * into EightFieldRecord rows, and ScrollLoadListener calls loadNextPage at the list bottom. The
 * loading and deleting flags keep page loads and deletes apart: confirmDelete refuses while either
 * flag is set, and loadNextPage refuses while deleting. A delete passes through confirmDelete,
 * deletePic and DeletePicCallback, which rebuilds every row from picMapList.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import app.adapter.BaseListAdapter;
import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import model.ActivityHelper;
import app.model.EightFieldRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOaPicList extends BaseActivity implements
		OnClickListener, OnItemClickListener{
	// 顶部控件
	public RelativeLayout btnLeft;// 返回按钮区域
	public RelativeLayout btnRight;// 右边按钮
	public TextView tvRight;
	public TextView tvTitle;// 标题控件

	// 列表相关：
	public ListView listView;// 列表控件
	/**
	 * The adapter is built on this list. Only loadFirstPage replaces it; after that it is cleared
	 * and refilled in place, so the adapter always sees the same object.
	 */
	public ArrayList<EightFieldRecord> dataList = new ArrayList<EightFieldRecord>();// 当前列表的数据集合
	/**
	 * Rows parsed from the latest reply, later appended to dataList. loadNextPage clears it before
	 * each request, and DeletePicCallback reuses it while rebuilding.
	 */
	public ArrayList<EightFieldRecord> newDataList = new ArrayList<EightFieldRecord>();// 新加载的集合
	public ShopOaPicAdapter adapter;// 列表适配器
	/**
	 * Created by loadFirstPage and reused by loadNextPage, which changes only "pageIndex".
	 */
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	
	/**
	 * Copied from the reply's "ifHaveNextPage"; the value "no" stops further page requests.
	 */
	public String nextPageFlag = "yes";
	/**
	 * True until the first reply is shown. That reply adds the footer and sets the adapter, and
	 * later replies only append rows.
	 */
	public boolean firstLoad = true;
	/**
	 * Page to request next. It goes up after a successful reply only while nextPageFlag is not
	 * "no", so a failed request is asked for again on the next scroll.
	 */
	public int pageIndex = 1;
	/**
	 * True while a page request is in flight. It blocks scroll loading and delete confirmation.
	 */
	public boolean loading = false;
	/* 底部状态布局 */
	public View footerView;// 列表底部加载布局
	public ProgressBar footerProgress;
	public TextView footerText;

	public PrefsStore prefs;
	
	// 用于查看大图：
	public ArrayList<HashMap<String, String>> picMapList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Taken from the launching Intent and sent with every page request.
	 */
	public String sid = "";
	/**
	 * Taken from the launching Intent and sent with both page and delete requests.
	 */
	public String picType = "";

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Set by deletePic. Cleared by DeletePicCallback and PicDeleteRetryHandler.
	 */
	public boolean deleting = false;
	/**
	 * Sent only with delete requests.
	 */
	public String groupId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restoring from saved state the method returns right after super.onCreate, so no
		// layout, views or request are set up.
		if(savedInstanceState!=null){
			return;
		}
		setContentView(R.layout.act_shop_pic_list);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		final ActivityHelper p = new ActivityHelper();
		p.setActivity(this);

        initImmersionBar(p);
		
		MyApplication.getInstance().addActivity(this);
		
		// Reassigned before any request is sent, because PicListCallback formats every picture
		// timestamp with this formatter.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		
		prefs = new PrefsStore(this);

		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		picType = intent.getStringExtra("type");
		groupId = intent.getStringExtra("groupid");
		
        // Images are cached on disk but not in memory and decoded as RGB_565 with sample scaling.
        // The same placeholder is used while loading, for an empty URL and on failure.
        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pic_loading_nopic)
        .showImageForEmptyUri(R.drawable.pic_loading_nopic)
        .showImageOnFail(R.drawable.pic_loading_nopic)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .displayer(new SimpleBitmapDisplayer())
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		// Views must exist before loadFirstPage, which writes to tvTitle and tvRight.
		initViews();
		loadFirstPage();
	}

	public void initViews(){
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(ShopOaPicList.this);

		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		// Stays hidden until the first reply decides whether any pictures exist.
		btnRight.setVisibility(View.INVISIBLE);
		
		tvRight = (TextView) findViewById(R.id.tv_right);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);

		// The footer is inflated here but added to the list only when the first reply arrives.
		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollLoadListener()));
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(this);
		
		// The list stays hidden until the first reply brings at least one row.
		listView.setVisibility(View.GONE);
	}

	public void onLoadFinished() {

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
	}

	public final void fillList() {
		EightFieldRecord re = null;
		/* 填充假数据 */
		for (int i = 0; i < 20; i++) {
			re = new EightFieldRecord();
			newDataList.add(re);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("miaoshu", "");
			map.put("pic", "1");
			picMapList.add(map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("miaoshu", "");
			map2.put("pic", "2");
			picMapList.add(map2);
		}
		if (firstLoad) {
			listView.addFooterView(footerView, null, false);

			if (nextPageFlag.equals("no")) {
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				if (newDataList.size() == 0) {
					btnRight.setVisibility(View.INVISIBLE);
				}else{
					btnRight.setVisibility(View.VISIBLE);
				}
			} else {
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText("努力加载中...");
				btnRight.setVisibility(View.VISIBLE);
				pageIndex++;
			}
			dataList.clear();
			dataList.addAll(newDataList);
			if(dataList.size() > 0){
				listView.setVisibility(View.VISIBLE);
			}
			listView.setAdapter(adapter);
			firstLoad = false;
		} else {
			if (nextPageFlag.equals("no")) {
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
			} else {
				pageIndex++;
			}
			dataList.addAll(newDataList);
			adapter.notifyDataSetChanged();
		}

	}

	public class ShopOaPicAdapter extends BaseListAdapter{
		public boolean loadImages=true;
		
		public ShopOaPicAdapter(ArrayList<EightFieldRecord> list) {
			super(list);

		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view state that differs between rows is set on each
			// call. For example, rl_img2 gets a visibility in both branches below, so a reused row
			// does not keep an earlier second picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopOaPicList.this).inflate(
						R.layout.shop_oa_pic_item, null);
			}
			
			RelativeLayout rl_img1 = (RelativeLayout)convertView.findViewById(R.id.rl_img1);
			RelativeLayout rl_img2 = (RelativeLayout)convertView.findViewById(R.id.rl_img2);
			
			ImageView img1 = (ImageView)convertView.findViewById(R.id.img1);
			ImageView img2 = (ImageView)convertView.findViewById(R.id.img2);
			
			//删除：
			LinearLayout ll_delete_btn_1 = (LinearLayout)convertView.findViewById(R.id.ll_delete_btn_1);
			LinearLayout ll_delete_btn_2 = (LinearLayout)convertView.findViewById(R.id.ll_delete_btn_2);

			// Each record holds two pictures: the left one is picMapList index position*2 and the
			// right one is position*2+1.
			final EightFieldRecord record = dataList.get(position);

			final String pic1 = record.getSmallPic1();
			final String pic2 = record.getSmallPic2();
			
			if(AppUtils.isNotBlank(pic1)){
				// The small picture values are joined onto dianpuManageUrl to form the image
				// address.
				String imageUrl = ApiConstants.dianpuManageUrl + pic1;
				imageLoader.displayImage(imageUrl, img1, displayOptions, imageLoadingListener);
			}else{
				img1.setImageResource(R.drawable.pic_loading_nopic);
			}
	
			
			TextView tv_desc1 = (TextView)convertView.findViewById(R.id.tv_desc1);
			String desc1 = record.getDesc1();
			String desc2 = record.getDesc2();
			if(AppUtils.isNotBlank(desc1)){
				tv_desc1.setText(desc1);
				tv_desc1.setVisibility(View.VISIBLE);
			}else{
				tv_desc1.setVisibility(View.GONE);
			}
			
			TextView tv_desc2 = (TextView)convertView.findViewById(R.id.tv_desc2);
			if(AppUtils.isNotBlank(pic2)){
				//只有在第二张图片存在时，才显示它：
				rl_img2.setVisibility(View.VISIBLE);
				String imageUrl = ApiConstants.dianpuManageUrl + pic2;
				imageLoader.displayImage(imageUrl, img2, displayOptions, imageLoadingListener);
				
				if(AppUtils.isNotBlank(desc2)){
					tv_desc2.setText(desc2);
					tv_desc2.setVisibility(View.VISIBLE);
				}else{
					tv_desc2.setVisibility(View.GONE);
				}
			}else{
				// INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
				rl_img2.setVisibility(View.INVISIBLE);
			}
			
			//第1张：
			img1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopOaPicList.this,ViewPicsFullScreenActivity.class);
					intent.putExtra("pics", picMapList);
					// Row 3's left picture opens the viewer at index 6 and its right picture at 7.
					// The viewer receives the whole flat picMapList.
					int currentPos = position * 2;
					intent.putExtra("index", currentPos);
					intent.putExtra("type", "shop_oa_pic");
					startActivity(intent);
				}
			});
			//第2张：
			img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopOaPicList.this,ViewPicsFullScreenActivity.class);
					intent.putExtra("pics", picMapList);
					int currentPos = position * 2 + 1;
					intent.putExtra("index", currentPos);
					intent.putExtra("type", "shop_oa_pic");
					startActivity(intent);
				}
			});
			
			//第1张图片的删除：
			ll_delete_btn_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids come from the record captured for this position, so a recycled view
					// always deletes the picture it currently shows.
					confirmDelete(record.getId1());
				}
			});
			//第2张图片的删除：
			ll_delete_btn_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(record.getId2());
				}
			});
			
			return convertView;
		}
	}

	public void loadFirstPage() {
		//第一步：
		if(!isLoggedIn()){
			finish();
			showNoNetworkTip();
			return;
		}
		tvTitle.setText("相册");
		tvRight.setVisibility(View.INVISIBLE);
		// Fresh lists and a new adapter are built on the new dataList. The adapter is attached to
		// the ListView only when the first reply arrives.
		dataList = new ArrayList<EightFieldRecord>();
		newDataList = new ArrayList<EightFieldRecord>();
		adapter = new ShopOaPicAdapter(dataList);
		
		//第二步：
		/* 显示加载动画 */
		showLoading2("加载中...");
		
		requestParams = new HashMap<String, String>();
		// On the first call pageIndex still holds its initial value of 1.
		requestParams.put("pageIndex", pageIndex + "");

		requestParams.put("sid", sid);
		requestParams.put("type", picType);
		
		loading = true;
		HttpHelper.postToUrl(ShopOaPicList.this, ApiConstants.appUrl + "static/dianpumanage/piclist.php", requestParams,0,
				new PicListCallback());
	}

	public void loadNextPage() {
		//加载下一页
    	if (deleting) {
			return;
		}
		if (nextPageFlag.equals("no")) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		
		// Cleared so that only this page's rows are appended to dataList when the reply arrives.
		newDataList.clear();
		
		requestParams.put("pageIndex", pageIndex + "");
		
		loading = true;
		HttpHelper.postToUrl(ShopOaPicList.this, ApiConstants.appUrl + "static/dianpumanage/piclist.php", requestParams,0,
				new PicListCallback());
	}

	@Override
	public void finish() {
		// Removes the screen from the application's activity registry before finishing. The exit
		// animation is set after super.finish.
		MyApplication.getInstance().removeActivity(ShopOaPicList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			
			finish();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public class PicListCallback implements ResultCallback{
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject result) {
			try {
				// When "res" is missing, null, empty or the text "null", nothing is parsed, but
				// "ifHaveNextPage" is still read below.
				if(!result.isNull("res") && !result.getString("res").equals("") && !result.get("res").equals("null")){
				//直接解析分割后的内容
					String res = result.getString("res");
					
					// Records are split by ";@;". Each record's fields are split by "@#@" in the
					// order text, id, timestamp in seconds, picture, small picture.
					String[] suoyin = res.split(";@;");
					
					// Row count rounds up: 7 records give 7/2 = 3, plus 1 for the odd one, which
					// makes 4 rows.
					int pairLength =  suoyin.length/2;
					if(suoyin.length%2==1){
						pairLength=pairLength+1;
					}
					for (int i = 0; i < pairLength; i++) {
						
						String[] datearr = suoyin[i*2].split("@#@");
						
						EightFieldRecord re = new EightFieldRecord();
						
						String picText1 = datearr[0];
						String picId1 = datearr[1];
						String picTime1 = datearr[2];
						
						// Seconds are turned into milliseconds for the formatter; for example,
						// 1500000000 becomes 1500000000000.
						long timeLong1 = Long.parseLong(picTime1)* 1000;
						String picTimeStr1 = dateFormat.format(timeLong1);
						
						String picUrl1 = datearr[3];
						String smallpic1 = datearr[4];
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("miaoshu", picText1+" | "+ picTimeStr1);
						map.put("pic", picUrl1);
						map.put("smallpic", smallpic1);
						map.put("id", picId1);
						
						// Every picture is appended in server order, across all pages, so its
						// index in picMapList always equals row*2 plus its slot.
						picMapList.add(map);
						
						re.setDesc1(picText1+" | "+ picTimeStr1);
						re.setSmallPic1(smallpic1);
						re.setPic1(picUrl1);
						re.setId1(picId1);
						
						//判断越界，有第二个时，把它合并到同一个对象里，一起加入列表：
						if((i*2 + 1) < suoyin.length){
							String[] datearr2 = suoyin[i*2 + 1].split("@#@");
							
							String picText2 = datearr2[0];
							String picId2 = datearr2[1];
							String picTime2 = datearr2[2];
							
							long timeLong2 = Long.parseLong(picTime2)* 1000;
							String picTimeStr2 = dateFormat.format(timeLong2);
							
							String picUrl2 = datearr2[3];
							String smallpic2 = datearr2[4];
							
							HashMap<String, String> map2 = new HashMap<String, String>();
							map2.put("miaoshu", picText2+" | "+ picTimeStr2);
							map2.put("pic", picUrl2);
							map2.put("smallpic", smallpic2);
							map2.put("id", picId2);
							
							picMapList.add(map2);
							
							re.setDesc2(picText2+" | "+ picTimeStr2);
							re.setSmallPic2(smallpic2);
							re.setPic2(picUrl2);
							re.setId2(picId2);
							
						}
						newDataList.add(re);
					}
				}
				// On a JSONException the rest of the try block is skipped. Rows already parsed are
				// still shown, and nextPageFlag keeps its previous value.
				nextPageFlag = result.getString("ifHaveNextPage");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			dismissLoading();
			
			// The first reply adds the footer, sets the right button and attaches the adapter.
			// Later replies only append rows and refresh.
			if (firstLoad) {
				listView.addFooterView(footerView, null, false);

				if (nextPageFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					// On a single-page result the right button shows only when at least one row
					// came back.
					if (newDataList.size() == 0) {
						btnRight.setVisibility(View.INVISIBLE);
					}else{
						btnRight.setVisibility(View.VISIBLE);
					}
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					btnRight.setVisibility(View.VISIBLE);
					pageIndex++;
				}
				dataList.clear();
				dataList.addAll(newDataList);
				if(dataList.size() > 0){
					// The list is shown on a later turn of the message loop, after setAdapter
					// below has run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
						//稍微延迟出现ListView
					}, 1);
					
				}
				listView.setAdapter(adapter);
				firstLoad = false;
			} else {
				if (nextPageFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					// Only advance the page when the server says another page exists.
					pageIndex++;
				}
				dataList.addAll(newDataList);
				adapter.notifyDataSetChanged();
			}
			
			// Cleared last, so a bottom scroll during this update cannot start another request.
			loading = false;
		}

		@Override
		public void handleTimeOut() {
			// Error paths leave pageIndex unchanged, so the next bottom scroll requests the same
			// page again.
			loading = false;
			dismissLoading();

			showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleErrorStr(String errorStr) {
			loading = false;
			dismissLoading();
			showToast(errorStr);
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			loading = false;
			dismissLoading();
			showToast(unknownStr);
		}
		
	}

	//滚动加载的监听器：
	public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback{
		//如果滚动到底部，则自动加载下一页
		@Override
		public void onReachBottom(boolean hasToBottom) {
			// A load starts only at the bottom with no request in flight. loadNextPage then checks
			// deleting, nextPageFlag and login itself.
			if (hasToBottom) {
				if (!loading) {
					loadNextPage();
				}
			}
		}

		@Override
		public void onScrollStarted() {
			adapter.loadImages = false;
		}

		@Override
		public void onScroll(int speed, int oldSpeed) {
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onFlingChanged(boolean isTopMostItemInList) {
		}

	}
	
	public final void deletePic(String picIdStr){
		
		// The login check comes before the deleting guard, so a retry from PicDeleteRetryHandler
		// also shows the tip when the user is logged out.
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		
		if(deleting){
			return;
		}
		
		// Set before the request is sent so a second tap is ignored. The same id goes to
		// DeletePicCallback so it can remove the picture locally.
		deleting = true;
		showLoading2("删除中...");
		
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("id", picIdStr);
		requestParam.put("type", picType);
		requestParam.put("groupid", groupId);
		// Reads the session at call time. On the "forceloginauto" path it was emptied first and
		// may be refreshed before the retry.
		requestParam.put("sessionid", prefs.getString("userSessionID"));
		
		HttpHelper.postToUrl(ShopOaPicList.this, ApiConstants.appUrl + "static/dianpumanage/deletepic.php", requestParam, 0, new DeletePicCallback(this, picIdStr));
	}
	
	public final void confirmDelete(final String picId){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		
		if(deleting){
			return;
		}
		// No delete is offered while a page request is in flight, so a delete and a page append
		// never overlap.
		if(loading){
			return;
		}
		
		// Cancel only dismisses the dialog. Confirm dismisses it and calls deletePic, which
		// repeats the login and deleting checks.
		final ConfirmDialog dialog = new ConfirmDialog(ShopOaPicList.this);
		dialog.setMessage("确定删除图片？");
		dialog
			.setNegativeButton("取消")
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog
			.setPositiveButton("确定")
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deletePic(picId);
				}
			});
	}
}
