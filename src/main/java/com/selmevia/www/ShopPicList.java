/*
 * Shows one shop's photo album as swipeable pages with an optional tab strip. onCreate reads the
 * shop, category and start-tab extras, builds the views in initViews, then loadData posts one list
 * request. PicListCallback splits the reply into all, product, environment and price groups and
 * reads the official and video arrays. Each group is then stored twice: as one map per picture,
 * and as EightFieldRecord rows that hold two pictures each. setupPages turns the non-empty groups
 * into pager pages and tab views, kept index-aligned through tabKeys. Afterwards currentTab, the
 * pager position and highlightTab stay in sync through tab clicks and TabPageListener.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.model.EightFieldRecord;
import app.shop.ShopPicPage;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家相册页
 * 
 */
public class ShopPicList extends BaseActivity implements OnClickListener{
	
	/**
	 * Tab keys. "1", "2" and "5" are the same codes the server sends in each picture's type field,
	 * which is how handleOkResult sorts pictures into the environment, product and price groups.
	 */
	public final static String TAB_ALL = "0";
	public final static String TAB_PRODUCT = "2";
	public final static String TAB_ENVIRONMENT = "1";
	public final static String TAB_OTHER = "3";
	public final static String TAB_PRICE = "5";
	/**
	 * Negative keys never come from the server; only setupPages uses them, for the official and
	 * video pages.
	 */
	public final static String TAB_OFFICIAL = "-1";
	public final static String TAB_VIDEO = "-2";
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
	 */
	public static ShopPicList instance = null;
	public RelativeLayout btnLeft,btnRight;
	public TextView titleView;
	public LinearLayout contentLayout, noWifiLayout, loadingLayout,noDataLayout;
	public TextView refreshView, noDataMsgView;
	public LoadingImageView loadingImage;
	public HorizontalScrollView typeScrollView;//tab类型
	public LinearLayout typeContainer;
	public ViewPager viewPager;
	/**
	 * Rebuilt by every setupPages call; position i here is the page for tabKeys.get(i).
	 */
	public List<View> pageViews;
	/**
	 * Starts from the "tab" intent extra, or TAB_ALL when that is blank; it is updated by tab
	 * clicks, page swipes and the tv_* buttons.
	 */
	public String currentTab = TAB_ALL;
	public final static String WANGYOU_TYPE = "wangyou";
	public final static String OFFICIAL_TYPE = "guanfang";
	public ShopPicPage allPage,productPage,environmentPage,officialPage,priceListPage;
	public PrefsStore prefs;
	public String shopId = "";
	public String productId = "";
	public String sourceType = WANGYOU_TYPE;
	/**
	 * Set before the auto-login call for posting and cleared by the handler's message cases, so
	 * repeated taps on the right button are ignored while one is pending.
	 */
	public boolean posting = false;
	/**
	 * Set in onDestroy; the auto-login handler checks it so it does not toast or open pages after
	 * the activity is gone.
	 */
	public boolean destroyed = false;
	public String shopName= "";
	public String userType = "normal";
	public String cuid = "";
	
	/**
	 * Row lists: each EightFieldRecord holds two pictures side by side (title/editor/year, then
	 * author/publisher/isbn), so a list of n pictures becomes ceil(n/2) records.
	 */
	public ArrayList<EightFieldRecord>allItems = new ArrayList<EightFieldRecord>();
	public ArrayList<EightFieldRecord>productItems = new ArrayList<EightFieldRecord>();
	public ArrayList<EightFieldRecord>environmentItems = new ArrayList<EightFieldRecord>();
	public ArrayList<EightFieldRecord>priceItems = new ArrayList<EightFieldRecord>();//菜单-》价目
	public ArrayList<EightFieldRecord>officialItems = new ArrayList<EightFieldRecord>();//官方图片
	public ArrayList<EightFieldRecord> videoItems = new ArrayList<EightFieldRecord>();
	
	/**
	 * Flat lists with one map per picture (keys miaoshu, pic, smallpic, time, id and, for
	 * pictures, username and isjubao), handed to ShopPicPage together with the matching row list.
	 */
	public ArrayList<HashMap<String, String>>allMaps = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>>productMaps = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>>environmentMaps = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>>priceMaps = new ArrayList<HashMap<String,String>>();//菜单-》价目
	public ArrayList<HashMap<String, String>>officialMaps = new ArrayList<HashMap<String,String>>();//官方图片
	public ArrayList<HashMap<String, String>>videoMaps = new ArrayList<HashMap<String,String>>();
	
	/**
	 * True from the request until any callback runs, so a second loadData call returns early.
	 */
	public boolean requesting = false;
	/**
	 * Copied from the reply's ifHaveNextPage; when it is "no", loadData sends nothing.
	 */
	public String hasNextPage = "yes";
	/**
	 * Dates are shown as yyyy-MM-dd; onCreate replaces this with the formatter returned by
	 * AppUtils.withVancouverTimeZone before any reply is parsed.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Page order as built by setupPages; page listeners and highlightTab map a pager index to a
	 * key through this list.
	 */
	public ArrayList<String>tabKeys = new ArrayList<String>();

    /**
     * Fills both lists from a video array, emptying them first. Video entries use url as the full
     * file, thumb as the preview and posttime as the timestamp.
     */
    public final void parseVideos(JSONArray videoArr,ArrayList<EightFieldRecord>items,ArrayList<HashMap<String, String>> maps){
        //1.先清空原数据
        items.clear();
        maps.clear();
        //2.解析acrr
        if(videoArr != null && videoArr.length() > 0){
            int count = videoArr.length() > 0 ? videoArr.length():0;
            // Rows of two, rounded up: 5 videos give 5/2 = 2, plus 1 for the odd one, so 3 rows
            // and the last row's second half stays empty.
            int pages = count / 2;
            if(count % 2 == 1){
                pages ++;
            }
            for(int i = 0; i < pages; i ++){
                try {
                    int index = i * 2;
                    // Row i starts at element 2*i: row 0 uses elements 0 and 1, row 2 uses element
                    // 4.
                    JSONObject itemDic = videoArr.getJSONObject(index);
                    EightFieldRecord record = new EightFieldRecord();

                    String miaoshu1 = itemDic.getString("title");
                    String picFileName1 = itemDic.getString("thumb");
                    String videoFileName1  = itemDic.getString("url");
                    String timeStr1 = itemDic.getString("posttime");


                    HashMap<String, String> item1 = new HashMap<String, String>();
                    item1.put("miaoshu", miaoshu1);
                    item1.put("pic", videoFileName1);
                    item1.put("smallpic", picFileName1);
                    // The server time is in seconds; multiplying by 1000 gives the milliseconds
                    // SimpleDateFormat expects.
                    long timeLong1 = Long.parseLong(timeStr1) * 1000;
                    String time1 = dateFormat.format(timeLong1);
                    item1.put("time",time1);
                    item1.put("id",itemDic.getString("id"));
                    maps.add(item1);

                    // The first picture goes into title/editor/year, matching the
                    // miaoshu/smallpic/pic map keys noted beside each call.
                    record.setTitle(miaoshu1);//miaoshu
                    record.setEditor(picFileName1);//smallpic
                    record.setYear(videoFileName1);//pic

                    int index2 = index + 1;
                    // Only an odd-length array reaches a row with no second element; the 5-video
                    // example stops at index 5.
                    if(index2 < count){
                        JSONObject itemDic2 = videoArr.getJSONObject(index2);
                        String miaoshu2 = itemDic2.getString("title");
                        String picFileName2 = itemDic2.getString("thumb");
                        String videoFileName2 = itemDic2.getString("url");
                        String timeStr2 = itemDic2.getString("posttime");

                        HashMap<String, String> item2 = new HashMap<String, String>();
                        item2.put("miaoshu", miaoshu2);
                        item2.put("pic", videoFileName2);
                        item2.put("smallpic", picFileName2);
                        long timeLong2 = Long.parseLong(timeStr2) * 1000;
                        String time2 = dateFormat.format(timeLong2);
                        item2.put("time",time2);
                        item2.put("id",itemDic2.getString("id"));
                        maps.add(item2);

                        record.setAuthor(miaoshu2);//miaoshu
                        record.setPublisher(picFileName2);//smallpic
                        record.setIsbn(videoFileName2);//pic
                    }
                    items.add(record);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad element stops parsing; rows already built stay in the lists.
                    break;
                }
            }
        }
    }
	
	/**
	 * 解析图片列表
     *
	 * @param picArr 图片列表数据
	 * @param items 图片数据model列表
	 */
    public final void parsePics(JSONArray picArr,ArrayList<EightFieldRecord>items,ArrayList<HashMap<String, String>> maps,boolean fromYouzhiArr) {

		//1.先清空原数据
		items.clear();
		// maps may be null: handleOkResult passes null for the per-type groups because it has
		// already filled those map lists itself.
		if (maps != null) {
			maps.clear();
		}

		//2.解析acrr
		if (picArr != null && picArr.length() > 0) {
			// Same rounding as parseVideos: 7 pictures become 4 rows.
			int count = picArr.length() > 0 ? picArr.length() : 0;
			int pages = count / 2;
			if (count % 2 == 1) {
				pages++;
			}
			for (int i = 0; i < pages; i++) {
				try {
					int index = i * 2;
					JSONObject itemDic = picArr.getJSONObject(index);
					EightFieldRecord record = new EightFieldRecord();

					String miaoshu1 = itemDic.getString("title");
					String picFileName1 = itemDic.getString("thumb");
					String bigFileName1 = itemDic.getString("filename");
					String type = itemDic.getString("type");

					HashMap<String, String> item1 = new HashMap<String, String>();
					item1.put("miaoshu", miaoshu1);
					item1.put("pic", bigFileName1);
					item1.put("smallpic", picFileName1);
					long timeLong1 = Long.parseLong(itemDic.getString("addtime")) * 1000;
					String time1 = dateFormat.format(timeLong1);
					//是否从官方图片
					if(fromYouzhiArr){
						//如果是优质图片-》不显示用户名
						item1.put("username","");
					}else{
						// Official pictures get an empty username, so their pages show no
						// uploader.
						item1.put("username",itemDic.getString("username"));
					}
					item1.put("time",time1);
					item1.put("id",itemDic.getString("picid"));
					// Every parsed picture starts with isjubao "0".
					item1.put("isjubao","0");
					if (maps != null) {
						maps.add(item1);
					}

					record.setTitle(miaoshu1);//miaoshu
					record.setEditor(picFileName1);//smallpic
					record.setYear(bigFileName1);//pic

					int index2 = index + 1;
					if (index2 < count) {
						JSONObject itemDic2 = picArr.getJSONObject(index2);
						String miaoshu2 = itemDic2.getString("title");
						String picFileName2 = itemDic2.getString("thumb");
						String bigFileName2 = itemDic2.getString("filename");

						HashMap<String, String> item2 = new HashMap<String, String>();
						item2.put("miaoshu", miaoshu2);
						item2.put("pic", bigFileName2);
						item2.put("smallpic", picFileName2);
						long timeLong2 = Long.parseLong(itemDic2.getString("addtime")) * 1000;
						String time2 = dateFormat.format(timeLong2);
						//是否从官方图片
						if(fromYouzhiArr){
							//如果是优质图片-》不显示用户名
							item2.put("username","");
						}else{
							item2.put("username",itemDic2.getString("username"));
						}
						item2.put("time",time2);
						item2.put("id",itemDic2.getString("picid"));
						item2.put("isjubao","0");
						if (maps != null) {
							maps.add(item2);
						}

						record.setAuthor(miaoshu2);//miaoshu
						record.setPublisher(picFileName2);//smallpic
						record.setIsbn(bigFileName2);//pic
					}
					// The row is added only after both halves parse, so a failure in the second
					// picture drops the whole row.
					items.add(record);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**初始化控件*/
	public final void initViews(){
		// Looks up the views and attaches this activity as the click listener. It must run after
		// setContentView and before loadData, which uses the layouts and the loading image.
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("相册");
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		refreshView = (TextView) findViewById(R.id.tv_refresh);
		refreshView.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		
		// Replaces the row list with a new empty one, so loadData's first request always shows the
		// spinner.
		allItems = new ArrayList<EightFieldRecord>();
		
		noDataLayout = (LinearLayout)findViewById(R.id.include_nodata);
		noDataMsgView = (TextView)findViewById(R.id.tv_nodata_msg);
		noDataLayout.setVisibility(View.GONE);
		noDataMsgView.setText("无网友图片");
		
		typeScrollView = (HorizontalScrollView)findViewById(R.id.hs_type);
		typeContainer = (LinearLayout)findViewById(R.id.ll_type);
		
		// The tab strip starts empty; setupPages appends one child per tab.
		typeContainer.removeAllViews();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one alive, so most tabs switch
		// without rebuilding views.
		viewPager.setOffscreenPageLimit(3);
	}
	
	/**
	 * Builds one page per non-empty group, in a fixed order, and adds matching entries to tabKeys,
	 * so a tab's position always equals its page index. It then installs the adapter, moves to
	 * currentTab and highlights it.
	 */
	public final void setupPages() {
		//1.页卡视图和 type标签 数据源
		tabKeys.clear();
		// A new list each call; the adapter installed below receives this list.
		pageViews = new ArrayList<View>();


		//全部 page
		if (allItems.size() > 0) {
			// The last constructor argument is false for every picture page and true only for the
			// video page.
			allPage = new ShopPicPage(ShopPicList.this, allMaps, allItems, false);
			pageViews.add(allPage.getRootView());
			tabKeys.add(TAB_ALL);
		}
		// The tab strip is hidden unless productId is one of mainCategoryCodes[1] to [5] or there are
		// videos. When it is hidden, only the all page (if it has items) goes into the pager, or
		// the official page when the all page is empty.
		if (!(productId.equals(FilterOptions2.mainCategoryCodes[1])
				||productId.equals(FilterOptions2.mainCategoryCodes[2])
				||productId.equals(FilterOptions2.mainCategoryCodes[3])
				||productId.equals(FilterOptions2.mainCategoryCodes[4])
				||productId.equals(FilterOptions2.mainCategoryCodes[5])
				) && videoItems.size() <= 0) {
			// highlightTab returns early while the strip is hidden, so this branch shows no
			// highlighted tab.
			typeScrollView.setVisibility(View.GONE);
			if (allItems.size() == 0 && officialItems.size() > 0) {
				ShopPicPage officialListPage = new ShopPicPage(ShopPicList.this, officialMaps, officialItems, false);
				pageViews.add(officialListPage.getRootView());
				tabKeys.add(TAB_OFFICIAL);
			}
		}else {
	
			// Tab order in the visible branch: all, environment, price, product, video, official.
			// Empty groups are skipped, so the indexes shift; with no price pictures, product
			// becomes index 2.
			if (environmentItems.size() > 0) {
				environmentPage = new ShopPicPage(ShopPicList.this, environmentMaps, environmentItems, false);
				pageViews.add(environmentPage.getRootView());
				tabKeys.add(TAB_ENVIRONMENT);
			}
			
			if (priceItems.size() > 0) {
				priceListPage = new ShopPicPage(ShopPicList.this, priceMaps, priceItems, false);
				pageViews.add(priceListPage.getRootView());
				tabKeys.add(TAB_PRICE);
			}
			
			if (productItems.size() > 0) {
				productPage = new ShopPicPage(ShopPicList.this, productMaps, productItems, false);
				pageViews.add(productPage.getRootView());
				tabKeys.add(TAB_PRODUCT);
			}
			
			if(videoItems.size()>0){
				// The only page created with true, the flag that sets videos apart from pictures.
				ShopPicPage videoPage = new ShopPicPage(ShopPicList.this, videoMaps, videoItems, true);
				pageViews.add(videoPage.getRootView());
				tabKeys.add(TAB_VIDEO);
			}
			
			//官方图片
			if (officialItems.size() > 0) {
				ShopPicPage officialListPage = new ShopPicPage(ShopPicList.this, officialMaps, officialItems, false);
				pageViews.add(officialListPage.getRootView());
				tabKeys.add(TAB_OFFICIAL);
			}
			
		
			// Shown even when only one group has items, so that case gets a single tab.
			typeScrollView.setVisibility(View.VISIBLE);
		}
		
		//动态添加 type标签
		if (typeScrollView.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < tabKeys.size(); i++) {
				// Each key gets its own tab view; the loop index i is also that tab's page index.
				View contentView = View.inflate(ShopPicList.this, R.layout.shop_pic_list_type_item, null);
				TextView typeTitle = (TextView)contentView.findViewById(R.id.tv_item_title);
				String tabKey = tabKeys.get(i);
				if (tabKey.equals(TAB_ALL)) {
					typeTitle.setText("全部");
				}else if(tabKey.equals(TAB_PRODUCT)){
					// Product and price labels depend on the shop category: mainCategoryCodes[1]
					// gives dish/menu labels, [2], [4] and [5] give item/price-list labels, and
					// [3] gives product/price-list labels.
					if (productId.equals(FilterOptions2.mainCategoryCodes[1])) {
						typeTitle.setText("菜品");
					}else if(productId.equals(FilterOptions2.mainCategoryCodes[2])
							||productId.equals(FilterOptions2.mainCategoryCodes[4])
							||productId.equals(FilterOptions2.mainCategoryCodes[5])){
						typeTitle.setText("项目");
					}else if (productId.equals(FilterOptions2.mainCategoryCodes[3])) {
						typeTitle.setText("产品");
					}
					
				}else if(tabKey.equals(TAB_PRICE)){
					if (productId.equals(FilterOptions2.mainCategoryCodes[1])) {
						typeTitle.setText("菜单");
					}else if(productId.equals(FilterOptions2.mainCategoryCodes[2])
							||productId.equals(FilterOptions2.mainCategoryCodes[4])
							||productId.equals(FilterOptions2.mainCategoryCodes[5])){
						typeTitle.setText("价目");
					}else if (productId.equals(FilterOptions2.mainCategoryCodes[3])) {
						typeTitle.setText("价目");
					}
					
				}else if(tabKey.equals(TAB_ENVIRONMENT)){
					typeTitle.setText("环境");
				}else if(tabKey.equals(TAB_OFFICIAL)){
					typeTitle.setText("官方图片");
				}else if(tabKey.equals(TAB_VIDEO)){
					typeTitle.setText("视频");
				}
				// Captured per tab so the click moves the pager to this tab's page; tapping the
				// current tab does nothing.
				final int tabIndex = i;
				contentView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!currentTab.equals(tabKeys.get(tabIndex))) {
							currentTab = tabKeys.get(tabIndex);
							viewPager.setCurrentItem(tabIndex);
							highlightTab(currentTab);
						}
					}
				});
				typeContainer.addView(contentView);
			}
		}

		// setOnPageChangeListener replaces any earlier listener, so each setupPages call leaves
		// exactly one TabPageListener on the pager.
		SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
		adapter.setViews(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TabPageListener());
		
		// Honors a start tab from the intent. If that key has no page, for example its group is
		// empty, the index stays 0 and the first page is shown, while currentTab keeps the missing
		// key.
		if (!currentTab.equals(TAB_ALL)) {
			int tabIndex = 0;
			for (int i = 0; i < tabKeys.size(); i++) {
				if(tabKeys.get(i).equals(currentTab)){
					tabIndex = i;
					break;
				}
			}
			viewPager.setCurrentItem(tabIndex);
		}
		highlightTab(currentTab);
	}
	
	/**
	 * Keeps currentTab and the tab highlight in step when the user swipes; only onPageSelected
	 * does anything.
	 */
	public class TabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// Relies on tabKeys being index-aligned with pageViews.
			currentTab = tabKeys.get(index);
			highlightTab(currentTab);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}
	
	/**
	 * Restyles every tab child: the one at tabKey's position gets the yellow color, bold text and
	 * its underline, and all others are reset.
	 */
	public final void highlightTab(String tabKey){
		if (typeScrollView.getVisibility() == View.GONE) {
			return ;
		}
		// A key that is not in tabKeys leaves index 0, so the first tab is highlighted.
		int tabIndex = 0;
		for (int i = 0; i < tabKeys.size(); i++) {
			if(tabKey.equals(tabKeys.get(i))){
				tabIndex = i;
				break;
			}
		}
		
		int itemCount = typeContainer.getChildCount();
		Resources resources = getResources();
		int selectedTextColor = resources.getColor(R.color.color_yellow);
		for (int i = 0; i < itemCount; i++) {
			View child = typeContainer.getChildAt(i);
			TextView textView = (TextView)child.findViewById(R.id.tv_item_title);
			TextView lineView = (TextView)child.findViewById(R.id.tv_item_line);
			Paint innerPaint = textView.getPaint();
			if (i == tabIndex) {
				textView.setTextColor(selectedTextColor);
				lineView.setVisibility(View.VISIBLE);
				innerPaint.setFakeBoldText(true);
			}else {
				// Unselected tabs use opaque dark gray (alpha ff, RGB 333333).
				textView.setTextColor(0xff333333);
				// INVISIBLE rather than GONE, so the underline still takes up space and unselected
				// tabs stay the same height.
				lineView.setVisibility(View.INVISIBLE);
				innerPaint.setFakeBoldText(false);
			}
		}
	}

	/**
	 * Opens the upload screen for this shop with an empty starting picture list, the shop id,
	 * category id and name, and the source tag "shop_pic_list".
	 */
	public void openPostPage(){
		Intent intent = new Intent();
		intent.setClass(ShopPicList.this, PostShopPicAct.class);
		intent.putExtra("sid", shopId);
		// An empty ArrayList<String> is sent so PostShopPicAct receives a list, not a missing
		// extra.
		intent.putExtra("picList", new ArrayList<String>());
		intent.putExtra("pid", productId);
		intent.putExtra("from", "shop_pic_list");
		intent.putExtra("shopName",shopName);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		// Stays 0 when the wanted key is not in tabKeys, so those buttons then move to the first
		// page.
		int tabIndex = 0;
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
			
		case R.id.btn_right:
            // The right button runs these checks in order: isLoggedIn, the pending-post guard,
            // stored uid/loginautokey (empty leads to LoginAct), then logintype (non-empty leads
            // to BindingSkipAct).
            if(!isLoggedIn()) {
                showNoNetworkTip();
                return;
            }
            if (posting) {
                return;
            }
            if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                Intent loginIntent = new Intent(ShopPicList.this,LoginAct.class);
                startActivity(loginIntent);
                return;
            }
            if (!prefs.getString("logintype").equals("")){
                Intent bindingSkipIntent = new Intent(ShopPicList.this,BindingSkipAct.class);
                startActivity(bindingSkipIntent);
                return;
            }
            // Set only after every early return, so a redirect to login or binding never leaves
            // the flag stuck.
            posting = true;
            AppUtils.autoLogin(this,new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // autoLogin answers asynchronously through this Handler, so the activity may
                    // already be destroyed when a message arrives.
                    if(destroyed){
                        return;
                    }
                    // what values: 0 and 3 carry an errorStr in the bundle, 1 is a timeout, 2 is
                    // success. Any other value leaves posting true.
                    switch (msg.what){
                        case 0:
                            Bundle data0 = msg.getData();
                            String errorStr = data0.getString("errorStr");
                            showToast(errorStr);
                            posting = false;
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            posting = false;
                            break;
                        // Success clears posting before opening the upload page, so returning from
                        // it allows another post.
                        case 2:
                            posting = false;
                            if(destroyed){
                                return;
                            }
                            openPostPage();
                            break;
                        case 3:
                            Bundle data1 = msg.getData();
                            String errorStr1 = data1.getString("errorStr");
                            showToast(errorStr1);
                            posting = false;
                            break;
                    }
                }

            });
			break;

		// These ids are not looked up in initViews, so these cases only run when the layout itself
		// wires them to this listener. Each one searches tabKeys for the key's page index.
		case R.id.tv_all:
			if (!currentTab.equals(TAB_ALL)) {
				currentTab = TAB_ALL;
				viewPager.setCurrentItem(0);
				highlightTab(currentTab);
			}
			break;

		// Same lookup pattern as the next two cases: switch only when the key changes, then find
		// the index, move the pager and restyle the tabs.
		case R.id.tv_cai:
			if (!currentTab.equals(TAB_PRODUCT)) {
				currentTab = TAB_PRODUCT;
				for (int i = 0; i < tabKeys.size(); i++) {
					if (tabKeys.get(i).equals(TAB_PRODUCT)) {
						tabIndex = i;
						break;
					}
				}
				viewPager.setCurrentItem(tabIndex);
				highlightTab(currentTab);
			}
			break;

		case R.id.tv_caidan:
			if (!currentTab.equals(TAB_PRICE)) {
				currentTab = TAB_PRICE;
				for (int i = 0; i < tabKeys.size(); i++) {
					if (tabKeys.get(i).equals(TAB_PRICE)) {
						tabIndex = i;
						break;
					}
				}
				viewPager.setCurrentItem(tabIndex);
				highlightTab(currentTab);
			}
			break;

		case R.id.tv_huanjing:
			if (!currentTab.equals(TAB_ENVIRONMENT)) {
				currentTab = TAB_ENVIRONMENT;
				for (int i = 0; i < tabKeys.size(); i++) {
					if (tabKeys.get(i).equals(TAB_ENVIRONMENT)) {
						tabIndex = i;
						break;
					}
				}
				viewPager.setCurrentItem(tabIndex);
				highlightTab(currentTab);
			}
			break;

		// Retry from the no-network view. It runs the same request as the first load, with the
		// same guards.
		case R.id.tv_refresh:
			loadData();
			break;

		default:
			break;
		}
	}

	/**
	 * Setup order matters: layout and transition, registration with MyApplication, date formatter,
	 * intent extras, prefs, then initViews and the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state bundle returns here, before setContentView and before any loading.
		if (savedInstanceState != null) {
			return;
		}
		// Without isLoggedIn the screen closes at once and shows the tip instead of loading.
		if(!isLoggedIn()){
			finish();
			showNoNetworkTip();
			return;
		}
		setContentView(R.layout.act_shop_pic_list_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);
		instance = this;
		// Replaced before any reply is parsed, so every formatted time in every list uses this
		// formatter.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		productId = intent.getStringExtra("pid");
		shopName = intent.getStringExtra("shopname");
		sourceType = intent.getStringExtra("type");
		cuid = intent.getStringExtra("cuid");
		// A blank or missing "type" extra falls back to WANGYOU_TYPE.
		if (AppUtils.isBlank(sourceType)) {
			sourceType = WANGYOU_TYPE;
		}
		// Any type other than WANGYOU_TYPE is treated as official, and loadData then sends
		// youzhi=1.
		if(sourceType.equals(WANGYOU_TYPE)){
			userType = "normal";
		}else{
			//是官方的
			userType = "guangfang";
		}

		prefs = new PrefsStore(this);
		// An explicit start tab; setupPages moves the pager to it once the pages exist.
		currentTab = intent.getStringExtra("tab");
		if (AppUtils.isBlank(currentTab)) {
			currentTab = TAB_ALL;
		}

		initViews();
		loadInitial();
	}

	/**
	 * Sets the destroyed flag that the auto-login handler checks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		destroyed = true;
	}
	
	/**
	 * First load; it just delegates to loadData.
	 */
	public final void loadInitial(){

        loadData();
	}
	
	/**
	 * Sends one request for the shop's whole album and toggles the content, no-network and loading
	 * views. PicListCallback handles the reply and resets requesting.
	 */
	public void loadData(){

        // Offline or logged out: shows the no-network layout, which has the refresh button that
        // calls this method again.
        if(!isLoggedIn()) {
            contentLayout.setVisibility(View.GONE);
            showNoNetworkTip();
            noWifiLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return;
        }

		// Once the server has said there is no next page, no further request is sent.
		if (hasNextPage.equals("no")) {
			return;
		}
		
		contentLayout.setVisibility(View.VISIBLE);
		noWifiLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		
		// Checked after the layouts are reset, so a second call during a request still shows the
		// content view but sends nothing.
		if (requesting) {
			return;
		}
		
		// The full-screen spinner appears only when nothing has loaded yet.
		if (allItems.size() == 0) {
			contentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction","dianpu/shopPicturesList5.8");
		params.put("sid",shopId);
		params.put("type","0");
		params.put("cuid",cuid);
		// youzhi=1 asks for official pictures. userType is only ever set to "normal" or
		// "guangfang" in onCreate, so the "vip" case is not reached from it.
		if(userType.equals("vip")||userType.equals("guangfang")){
			params.put("youzhi","1");
		}else{
			params.put("youzhi","0");
		}
		params.put("isguanfang","0");

        // Set just before posting; each of the four callback methods clears it.
        requesting = true;
        HttpHelper.postDefault(this, params, 0, new PicListCallback());

	}

	/**
	 * Turns the list reply into the group lists and then into pages, or into the no-data,
	 * no-network or error states.
	 */
	public class PicListCallback implements ResultCallback {

		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleOkResult(JSONObject json) {
			try {
				// res must be present, non-empty and not the text "null"; an empty or "[]" value
				// skips straight to the official and video arrays.
				if(!json.isNull("res")){
					if (!json.getString("res").equals("")&&!json.get("res").equals("null")){
						String resString = json.getString("res");
						if(!AppUtils.isNotBlank(resString)||resString.equals("[]")){
							//1.有 res key，但值为空，结束 解析
						}else {
							JSONArray picArr = json.getJSONArray("res");
							//2.分组图片数据
							int count = picArr != null && picArr.length() > 0 ? picArr.length() : 0;
							// Rows of two again: 3 pictures typed 1, 2 and 1 become 2 all rows.
							// The two type-1 pictures go to environment and the type-2 picture to
							// product.
							int pages = count / 2;
							if (count % 2 == 1) {
								pages++;
							}
							JSONArray productEncodeArr = new JSONArray();
							JSONArray enviEncodeArr = new JSONArray();
							JSONArray priceListEncodeArr = new JSONArray();
							// Each picture goes into allMaps, plus at most one of the product,
							// environment or price lists by its type. Other types appear only on
							// the all page.
							for (int i = 0; i < pages; i++) {
								int index = i * 2;
								JSONObject itemDic = picArr.getJSONObject(index);
								EightFieldRecord record = new EightFieldRecord();

								String miaoshu1 = itemDic.getString("title");
								String picFileName1 = itemDic.getString("thumb");
								String bigFileName1 = itemDic.getString("filename");
								//图片类型 1环境/2产品/5价目
								String type1 = itemDic.getString("type");

								HashMap<String, String> item1 = new HashMap<String, String>();
								item1.put("miaoshu", miaoshu1);
								item1.put("pic", bigFileName1);
								item1.put("smallpic", picFileName1);
								long timeLong1 = Long.parseLong(itemDic.getString("addtime")) * 1000;
								String time1 = dateFormat.format(timeLong1);
								item1.put("username", itemDic.getString("username"));
								item1.put("time", time1);
								item1.put("id", itemDic.getString("picid"));
								item1.put("isjubao", "0");

								//3-1.归属于哪一组 环境/产品/价目 页卡
								allMaps.add(item1);
								
								// The raw JSON of each typed picture is also collected so
								// parsePics can pair the pictures within each group.
								if (type1.equals("2")) {
									productMaps.add(item1);
									productEncodeArr.put(itemDic);//产品图片
									
								} else if (type1.equals("1")) {
									environmentMaps.add(item1);
									enviEncodeArr.put(itemDic);//环境-》
									
								}else if (type1.equals("5")) {
									//菜单-》价目
									priceMaps.add(item1);
									priceListEncodeArr.put(itemDic);
								}

								record.setTitle(miaoshu1);//miaoshu
								record.setEditor(picFileName1);//smallpic
								record.setYear(bigFileName1);//pic

								int index2 = index + 1;
								// An odd total leaves the last all row half-filled.
								if (index2 < count) {
									JSONObject itemDic2 = picArr.getJSONObject(index2);
									String miaoshu2 = itemDic2.getString("title");
									String picFileName2 = itemDic2.getString("thumb");
									String bigFileName2 = itemDic2.getString("filename");
									String type2 = itemDic2.getString("type");
									HashMap<String, String> item2 = new HashMap<String, String>();
									item2.put("miaoshu", miaoshu2);
									item2.put("pic", bigFileName2);
									item2.put("smallpic", picFileName2);
									long timeLong2 = Long.parseLong(itemDic2.getString("addtime")) * 1000;
									String time2 = dateFormat.format(timeLong2);
									item2.put("username", itemDic2.getString("username"));
									item2.put("time", time2);
									item2.put("id", itemDic2.getString("picid"));

									item2.put("isjubao", "0");

									//3-2.归属于哪一组 环境/产品/价目 页卡
									allMaps.add(item2);
									
									if (type2.equals("2")) {
										productMaps.add(item2);
										productEncodeArr.put(itemDic2);//产品图片
										
									} else if (type2.equals("1")) {
										environmentMaps.add(item2);
										enviEncodeArr.put(itemDic2);//环境
										
									}else if (type2.equals("5")) {
										//菜单-》价目
										priceMaps.add(item2);
										priceListEncodeArr.put(itemDic2);
									}

									record.setAuthor(miaoshu2);//miaoshu
									record.setPublisher(picFileName2);//smallpic
									record.setIsbn(bigFileName2);//pic
								}

								allItems.add(record);
							}


							// Re-pairs each group on its own: in the 1/2/1 example, environment
							// gets one full row and product gets one half row. null maps keeps
							// parsePics from clearing or refilling the map lists already built
							// above.
							if (productEncodeArr.length() > 0) {
								//产品图片解析
								parsePics(productEncodeArr,productItems,null,false);
							}
							
							if (enviEncodeArr.length() > 0) {
								//环境图片解析
								parsePics(enviEncodeArr,environmentItems,null,false);
							}
							
							if (priceListEncodeArr.length() > 0) {
								//菜单-》价目图片解析
								parsePics(priceListEncodeArr,priceItems,null,false);
							}
						
						}
					}
				}

                //4.官方图片
                JSONArray officialArr = json.optJSONArray("youzhiarr");
                // Official pictures come from youzhiarr and are parsed with usernames blanked;
                // videos come from video.
                if(officialArr != null && officialArr.length() > 0){
                    parsePics(officialArr, officialItems, officialMaps, true);
                }
				//5.视频
				JSONArray videoArr = json.optJSONArray("video");
				if(videoArr != null && videoArr.length() > 0){
					parseVideos(videoArr, videoItems, videoMaps);
				}

				//6.是否有下一页
                hasNextPage = json.getString("ifHaveNextPage");
			} catch (Exception e) {
				// Any JSON or number error is caught here, which skips the remaining steps,
				// including ifHaveNextPage, so hasNextPage keeps its old value. The UI update
				// below still runs.
				e.printStackTrace();
			}
			
			// Runs whether or not parsing succeeded, so the spinner always stops on a reply.
			loadingLayout.setVisibility(View.GONE);
            loadingImage.stopSpinning();
			
			// Only all, official and video are checked: typed groups are part of all, so they
			// cannot be non-empty while all is empty.
			if (allItems.size() <= 0&&officialItems.size()<=0&&videoItems.size()<=0) {
				noDataLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}else{
				
				setupPages();
				contentLayout.setVisibility(View.VISIBLE);
			}
			// Cleared last, so a loadData call made during the page build still returns early.
			requesting = false;

		}

		@Override
		public void handleErrorStr(String errorStr) {
			// Failure: the no-network view appears only if nothing was loaded before; otherwise
			// the existing pages stay on screen and only the toast shows.
			requesting = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			
			if (allItems.size() == 0) {
				contentLayout.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}

			showToast(errorStr);
		}

		@Override
		public void handleTimeOut() {
			requesting = false;
			loadingLayout.setVisibility(View.GONE);
            loadingImage.stopSpinning();
			
			if (allItems.size() == 0) {
				contentLayout.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
			}
			showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			// Unlike the other failures, this one leaves the content and no-network layouts as
			// they are.
			requesting = false;
			loadingLayout.setVisibility(View.GONE);
            loadingImage.stopSpinning();

			showToast(errorStr);
		}

	}

    /**
     * Removes the activity from MyApplication's list before finishing and plays the reverse of the
     * opening slide animation.
     */
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopPicList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

	/**
	 * Pauses and resumes the MobclickAgent analytics session together with the activity lifecycle.
	 */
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
}
