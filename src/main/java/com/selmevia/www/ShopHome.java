/*
 * Shop home screen. onCreate builds the views through initViews, which draws placeholder cards in
 * the group-buy strip, and then calls loadTuangouList. That method posts one request, and
 * ShopDataCallback turns the reply into up to ten cards and an optional banner ad. Category cells
 * write the static FilterState before opening a list screen, and a second grid is built from the
 * JSON stored under "dp_index". Two tab headers and a two-page ViewPager share currentTab: a tab
 * tap only moves the pager, and TabPageListener then restyles the tabs and loads the page. The
 * destroyed flag set in onDestroy stops late callbacks from touching views.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;

import app.adapter.HomeTabAdapter;
import app.adapter.ShopHomeAdapter;
import callback.ResultCallback;
import app.config2.FilterOptions2;
import app.shop.ShopListView;
import app.dialog.AdPopupDialog;
import app.common.FilterState;
import image.ImageOptions;
import appbar.AppBarOffsetListener;
import model.ActivityHelper;
import app.model.AdItem2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopHome extends BaseActivity implements OnClickListener {
    // 布尔变量在onDestroy()方法中赋值为真
    // 使得在异步请求回调中对应的下标为真就不再对UI层的属性进行赋值,避免空指针异常
    public boolean destroyed = false;
    // 是否已经暂停的标志
    public boolean isPause = false;
    // 是否正在自动登录
    public boolean isRequesting = false;
	
    public RelativeLayout leftButton,rightButton,searchLayout;
    public MyGridView hot_grid_view_1,hot_grid_view_2;
    //团购栏目
    public LinearLayout ll_head,ll_shop_tuangou,ll_shop_tuangou_root;
	public LinearLayout tuangouhead_bg,ll_all_tuangou;
    public HorizontalScrollView hs_shop_tuangou;
    /**
     * Index of the selected pager page, 0 or 1. It matches the order of typeTabs and pageViews.
     */
    public int currentTab = 0;
    public PrefsStore prefs;
    
    /**
     * Filled only by ShopDataCallback and capped at ten entries. renderTuangou reads it.
     */
    public ArrayList<JSONObject> tuangouList = new ArrayList<>();
    public float margin = 0;
    
    //广告图片容器
    public LinearLayout ll_img_ads;
    /**
     * Stays null until a reply carries an "orderRu" ad. The banner's click listener ignores taps
     * while it is null.
     */
    public AdItem2 adData;

    public Typeface regularFont,mediumFont;

    public ImageView img_ads;
    public LinearLayout shop_type_bar;
	public TextView shadow;
    public AppBarLayout appBarLayout;

    public ImageOptions imageOptions2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a saved state, everything after super.onCreate is skipped, including
        // setContentView, so no view fields are assigned on that path.
        if (savedInstanceState != null) {
            return;
        }
        regularFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
        mediumFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);
        margin = DisplayUtils.dpToPx(this,10);

        app = MyApplication.getInstance();
        app.addActivity(this);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        setContentView(R.layout.act_shop_home_2022);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        activityHelper.setHeaderId(R.id.ll_header);
        initImmersionBar(activityHelper);
        // The same placeholder is used for loading, empty and failed images. These options are
        // applied to every Glide load in this class.
        imageOptions2 = new ImageOptions().showImageOnLoading(R.drawable.pic_loading_nopic)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)
                .showImageOnFail(R.drawable.pic_loading_nopic);
        prefs = new PrefsStore(this);
        
	    getIntent();
        // initViews must run before loadTuangouList, because the reply handler writes to
        // ll_img_ads, img_ads and ll_shop_tuangou, which initViews assigns.
        initViews();
        loadTuangouList();
        
        // An optional popup ad is read through AppUtils under key "2". A malformed JSON string or
        // a missing "pic" or "url" key throws, and the exception is caught here, so setup is not
        // affected.
        try {
	        String homeDialogAdStr = AppUtils.getHomeDialogAd(this, "2");
	        if(AppUtils.isNotBlank(homeDialogAdStr)){
                JSONObject dialogAdJson = new JSONObject(homeDialogAdStr);
                AdPopupDialog adPopupDialog = new AdPopupDialog(this,"2");
                adPopupDialog.showAd(dialogAdJson.getString("pic"),dialogAdJson.getString("url"));
            }
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

    /**
     * Returns false whenever the stored country is "CN". Otherwise it returns true when either
     * stored coordinate parses to a nonzero value, and a blank string counts as 0.
     */
    public final boolean hasLocation(){
	    if(prefs.getString("locationCountry").equals("CN")){
            return false;
        }
        String longitudeStr = prefs.getString("lastLocationLongitude");
        String latitudeStr = prefs.getString("lastLocationLatitude");
        float longitude = 0;
        float latitude = 0;
        if( AppUtils.isNotBlank(longitudeStr)){
            longitude = Float.parseFloat(longitudeStr);
        }
        if( AppUtils.isNotBlank(latitudeStr) ){
            latitude =Float.parseFloat(latitudeStr);
        }
        // Example: longitude "0" and latitude "" both give 0, so the result is false. Latitude
        // "22.3" alone is enough for true.
        if(longitude != 0 || latitude != 0){
            return true;
        }
        return false;
    }

    public final void initViews() {
        shadow = ((TextView)findViewById(R.id.tv_shadow));
        shop_type_bar = ((LinearLayout)findViewById(R.id.ll_shop_type));
        appBarLayout = findViewById(R.id.appBarLayout);
        // Only collapse-state changes matter here. The raw offset callback is left empty.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffset(AppBarLayout appBarLayout, int i) {
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, CollapseState currentState) {
                // Only the fully collapsed state shows the shadow and switches the tab bar to its
                // second color. Expanded and any in-between state share the first color with the
                // shadow hidden.
                if(currentState == CollapseState.EXPANDED){
                    shop_type_bar.setBackgroundColor(0xFFF6F6F6);
                    shadow.setVisibility(View.GONE);
                }else if(currentState == CollapseState.COLLAPSED){
                    shop_type_bar.setBackgroundColor(0xFFFFFFFF);
                    shadow.setVisibility(View.VISIBLE);
                }else{
                    shop_type_bar.setBackgroundColor(0xFFF6F6F6);
                    shadow.setVisibility(View.GONE);
                }
            }
        });
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        //商家列表查询按钮
        this.searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        //右侧按钮
        this.rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        //监听Tab栏点击事件
        hot_grid_view_1 = (MyGridView) findViewById(R.id.gridview_1);
        hot_grid_view_1.setSelector(new ColorDrawable(0));
        HomeTabAdapter hta = new HomeTabAdapter(this,"shop_home");
        hot_grid_view_1.setAdapter(hta);
        // The tapped grid position is used directly as the index into this array, so its order
        // must line up with the cells of the grid. The last entry is never read as a code, because
        // the last position always opens ShopHomeMore.
        final String[] kindArr = {
            "1",
            "240",
            "17",
            "130",
            "139",
            "16",
            "142",
            "99",
            "18",
            "-1"};
        hot_grid_view_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                String kindStr = kindArr[arg2];
                // Positions 1 and 4 are resolved through FilterOptions2.findCategoryPosition,
                // which returns a pair {main, sub}. For a pair {a, b}, statusCode becomes
                // mainCategoryCodes[a], sourceCode becomes codeGroups[a][b], levelId becomes a and
                // areaId becomes b. A null pair only shows a toast.
                if(arg2 == 1 || arg2 == 4){
                    int[] catePosition = FilterOptions2.findCategoryPosition(kindStr);
                    if(catePosition == null){
                        showToast("未找到此分类");
                    }else{
                        // FilterState holds static fields, so every branch resets it before
                        // writing. Otherwise values from an earlier choice would stay behind.
                        FilterState.reset();
                        FilterState.statusCode = FilterOptions2.mainCategoryCodes[catePosition[0]];
                        FilterState.sourceCode = FilterOptions2.codeGroups[catePosition[0]][ catePosition[1] ];
                        FilterState.levelId = catePosition[0];
                        FilterState.areaId = catePosition[1];
                        Intent intent = new Intent(ShopHome.this, ShopList.class);
                        startActivity(intent);
                    }
                    return;
                } else if(arg2 == kindArr.length-1){
                    startActivity(new Intent(ShopHome.this, ShopHomeMore.class));
                } else if(kindStr.equals("1")){
                    FilterState.reset();
                    startActivity(new Intent(ShopHome.this, ShopListHome.class).putExtra("type", "meishi"));
                } else if(kindStr.equals("16")){
                    FilterState.reset();
                    FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                    FilterState.levelId = 2;
                    FilterState.areaId = 0;
                    startActivity(new Intent(ShopHome.this, ShopListHome.class).putExtra("type", "yule"));
                } else if(kindStr.equals("17")){
                    FilterState.reset();
                    FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                    FilterState.levelId = 3;
                    FilterState.areaId = 0;
                    startActivity(new Intent(ShopHome.this, ShopListHome.class).putExtra("type", "gouwu"));
                } else if(kindStr.equals("130")){
                    FilterState.reset();
                    FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                    FilterState.levelId = 4;
                    FilterState.areaId = 0;
                    startActivity(new Intent(ShopHome.this, ShopListHome.class).putExtra("type", "liren"));
                } else if(kindStr.equals("142")){
                    FilterState.reset();
                    FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                    FilterState.levelId = 5;
                    FilterState.areaId = 0;
                    startActivity(new Intent(ShopHome.this, ShopListHome.class).putExtra("type", "jianshen"));
                } else {
                    FilterState.reset();
                    FilterState.statusCode = kindStr;
                    FilterState.sourceCode = "0";
                    FilterState.levelId = FilterOptions2.findMainCategoryIndex(FilterState.statusCode);
                    FilterState.areaId = 0;
                    Intent intent = new Intent(ShopHome.this, ShopList.class);
                    startActivity(intent);
                }
            }
        });

        // Hidden by default. It is shown only when the stored "dp_index" JSON parses to a
        // non-empty array, and any parse error leaves it hidden.
        hot_grid_view_2 = (MyGridView) findViewById(R.id.gridview_2);
        hot_grid_view_2.setVisibility(View.GONE);
        String dpIndexJson = prefs.getString("dp_index");
        if(AppUtils.isNotBlank(dpIndexJson)) {
            JSONArray tm = null;
            try {
                tm = new JSONArray(dpIndexJson);
                if(tm.length()>0){
                    // The same list goes to the adapter and to the click listener, so a click
                    // position maps straight to the JSON item the cell shows.
                    final ArrayList items = new ArrayList();
                    for(int j = 0;j<tm.length();j++){
                        JSONObject item = tm.getJSONObject(j);
                        items.add(item);
                    }
                    hot_grid_view_2.setVisibility(View.VISIBLE);
                    hot_grid_view_2.setSelector(new ColorDrawable(0));
                    ShopHomeAdapter adapter = new ShopHomeAdapter(this);
                    adapter.setItems(items);
                    hot_grid_view_2.setAdapter(adapter);
                    hot_grid_view_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            try {
                                JSONObject item = (JSONObject)items.get(arg2);
                                if(item != null){
                                    String url = item.getString("url");
                                    if(AppUtils.isNotBlank(url)){
                                        // matches() needs the whole string to be digits. For
                                        // example, "123" goes to the review flow, while "shop|5"
                                        // goes to AppUtils.openAd.
                                        Pattern pattern = Pattern.compile("^[0-9]*");
                                        Matcher matcher = pattern.matcher(url);
                                        if(matcher.matches()){
                                            openReviewIfLoggedIn();
                                        }else{
                                            String target = "";
                                            String param = "";
                                            // A "|" splits the value into target and param and
                                            // empties url. Without one, target and param stay
                                            // empty and url is passed through as it is.
                                            if(url.indexOf("|") != -1){
                                                // With limit -1, trailing empty strings are kept, so
                                                // temp[1] exists whenever a "|" is present. For
                                                // example, "shop|" gives target "shop" and param "".
                                                // Any parts after a second "|" are ignored.
                                                String[] temp = url.split("\\|", -1);
                                                target = temp[0];
                                                param = temp[1];
                                                url = "";
                                            }
                                            AppUtils.openAd(ShopHome.this, target, param, url);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //团购
        ll_shop_tuangou_root = ((LinearLayout)findViewById(R.id.ll_shop_tuangou_root));
	    Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
	    // The header keeps a 345:39 ratio against the screen width minus 30dp. Example: a width of
	    // 1080px at density 3 gives 990 * 39 / 345 = 111.9, truncated to 111px.
	    int page_tg_bg_height = (int)(((screenWidth-DisplayUtils.dpToPx(this,30))*39/345.0f));
		tuangouhead_bg = ((LinearLayout)findViewById(R.id.ll_tuangou_head_bg));
		tuangouhead_bg.getLayoutParams().height = page_tg_bg_height;
		ll_all_tuangou = ((LinearLayout)findViewById(R.id.ll_all_tuangou));
		ll_all_tuangou.setOnClickListener(this);
		//团购
	    ll_shop_tuangou = ((LinearLayout)findViewById(R.id.ll_shop_tuangou));
	    hs_shop_tuangou = ((HorizontalScrollView)findViewById(R.id.hs_shop_tuangou));
	    
	    // Shows the three loading cards until ShopDataCallback replaces them with real items.
	    renderTuangou(true);

        ll_img_ads = ((LinearLayout)findViewById(R.id.ll_img_ads));
        img_ads = ((ImageView)findViewById(R.id.img_ads));
        FrameLayout.LayoutParams layoutParams_img_ads = (FrameLayout.LayoutParams)img_ads.getLayoutParams();
        // Same width basis with a 345:100 ratio. For 990px this gives 990 * 100 / 345 = 286.9,
        // truncated to 286px.
        layoutParams_img_ads.height =  (int)(((screenWidth-DisplayUtils.dpToPx(this,30))*100/345.0f));
        img_ads.setLayoutParams(layoutParams_img_ads);
        //监听广告图片点击事件
        img_ads.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adData != null){
                    AppUtils.openAd(ShopHome.this, adData.getTarget(), adData.getParam(), adData.getUrl());
                }
            }
        });
        // Hidden until a reply supplies an ad. ShopDataCallback decides whether it is shown.
        ll_img_ads.setVisibility(View.GONE);

        // typeTabs has exactly two slots, and the loop below reads one title per slot from
        // shopTypeArr, so both arrays must keep the same length.
        typeTabs[0] = ((RelativeLayout)findViewById(R.id.shop_type_1));
        typeTabs[1] = ((RelativeLayout)findViewById(R.id.shop_type_2));
        String[] shopTypeArr = {"内容推荐", "商户推荐"};
        int i = 0;
        for (final RelativeLayout tab : typeTabs) {
            TextView title = ((TextView)tab.findViewById(R.id.tv_title));
            title.setText(shopTypeArr[i]);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab tap only moves the pager, without animation. currentTab and the tab
                    // styling are updated afterwards in TabPageListener.onPageSelected.
                    if(currentTab != index){
                        viewPager.setCurrentItem(index, false);
                    }
                }
            });
            i++;
        }
        currentTab = 0;
        // Styles the tabs directly, because onPageSelected does not fire for the page the pager
        // starts on.
        updateTabs(0);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        // Page 0 uses app.shop.ShopListView and page 1 uses the ShopListView in this package.
        // Their order here must match the order of typeTabs.
        homeTab = new ShopListView(this,"0");
        pageViews.add(homeTab.getView());
        shopTab = new com.selmevia.www.ShopListView(this);
        pageViews.add(shopTab.getRootView());
        SearchViewPagerAdapter searchViewPagerAdapter = new SearchViewPagerAdapter();
        searchViewPagerAdapter.setViews(pageViews);
        viewPager.setAdapter(searchViewPagerAdapter);
        viewPager.setOnPageChangeListener(new TabPageListener());
		if (currentTab >= 2) {
			currentTab = 0;
        }
		// The first page has to be loaded explicitly, since the page listener only reacts to later
		// page changes.
		homeTab.ensureLoaded();
    }

    public List<View> pageViews;

    public ShopListView homeTab;

    public com.selmevia.www.ShopListView shopTab;


    public final void loadTuangouList(){
        // When isLoggedIn() returns false, no request is sent and the strip keeps its placeholder
        // cards.
        if(!isLoggedIn()) return;
        // Asks for the first page with every list filter left empty.
        Map<String, String> postparams = new HashMap<String, String>();
        postparams.put("controlAction", "dianpu/get_tuan_list");
        postparams.put("page", "1");
        postparams.put("pid", "-1");
        postparams.put("catid", "0");
        postparams.put("orderby", "1");
        postparams.put("areaid", "0");
        postparams.put("list_search", "");
        postparams.put("list_time", "");
        postparams.put("list_type", "");
        postparams.put("list_pirce", "");
        postparams.put("list_open", "");

        String longitude = prefs.getString("lastLocationLongitude");
        String latitude = prefs.getString("lastLocationLatitude");
        // Both coordinates and a distance value are added only when hasLocation() returns true.
        // Otherwise the request carries no position.
        if(hasLocation()){
            postparams.put("longitude",longitude);
            postparams.put("latitude",latitude);
            postparams.put("distance","0");
        }

        // The reply is handled by ShopDataCallback, whose error and timeout methods do nothing, so
        // failures leave the placeholders in place.
        HttpHelper.postDefault(this, postparams, 0, new ShopDataCallback());
    }

    /**
     * The selected tab gets the accent color, the medium font and a visible underline. The other
     * tab gets the default color and the regular font, and its underline becomes INVISIBLE rather
     * than GONE, so it keeps its space and the title does not shift.
     */
    public final void updateTabs(int currentIndex) {
        TextView tabName;
        ImageView line;
		int i = 0;
		for (RelativeLayout tab : typeTabs) {
			tabName = (TextView) tab.findViewById(R.id.tv_title);
            line = (ImageView) tab.findViewById(R.id.img_line);
            if (i == currentIndex) {
                tabName.setTextColor(0xFFFD8023);
				line.setVisibility(View.VISIBLE);
                tabName.setTypeface(mediumFont);
			} else {
                tabName.setTextColor(0xFF333333);
				line.setVisibility(View.INVISIBLE);
                tabName.setTypeface(regularFont);
			}
			i++;
		}
	}
	 /**
     * 视图分页管理器
     */

	public ViewPager viewPager;
    public RelativeLayout[] typeTabs = new RelativeLayout[2];

    /**
     * 视图分页监听器
     */
    public class TabPageListener implements ViewPager.OnPageChangeListener {

        @Override
        /**
         * 滑动后触发
         */
        public void onPageSelected(int index) {
            // Both swipes and tab taps arrive here. Page 0 is loaded through ensureLoaded, and
            // page 1 is refreshed every time it is shown.
            currentTab = index;
            updateTabs(currentTab);
            if (currentTab == 0) {
				homeTab.ensureLoaded();
            } else {
				shopTab.refreshOnShow();
            }
        }

        @Override
        /**
         * 滑动时触发
         */
        public void onPageScrolled(int index, float arg1, int arg2) { }

        @Override
        /**
         * 滑动状态改变时触发
         */
        public void onPageScrollStateChanged(int arg0) { }

    }

    public final void renderTuangou(boolean loading){
        // The strip is rebuilt from scratch on every call, and scrolling it back to the start
        // keeps a new list from opening at an old position.
        ll_shop_tuangou.removeAllViews();
        //还原团购列表为最左侧
        hs_shop_tuangou.scrollTo(0,0);
        // An empty list is drawn the same way as the loading state: three placeholder cards with a
        // 5dp spacer between each pair, for five child views in total.
        if(loading || tuangouList.size() == 0){
            int page_size = 3;
            for(int i = 0;i<page_size;i++){
                View tuangou_loading = View.inflate(this,R.layout.shop_home_shop_tuangou_loading_item, null);
                ll_shop_tuangou.addView(tuangou_loading);
                if(i!=page_size-1){
                    TextView tv_spare_space = new TextView(this);
                    tv_spare_space.setWidth(DisplayUtils.dpToPx(this,5));
                    ll_shop_tuangou.addView(tv_spare_space);
                }
            }
        } else {
            try{
                for(int i = 0;i<tuangouList.size();i++){
                    final JSONObject item = tuangouList.get(i);
                    View tuangou_item = View.inflate(this,R.layout.shop_home_shop_tuangou_item, null);
                    ImageView img = ((ImageView)tuangou_item.findViewById(R.id.img));
                    // The cover address passes through AppUtils.identity before Glide loads it. A
                    // missing "cover" or "name" key throws and ends the loop.
                    String identityStr = AppUtils.identity(this,item.getString("cover"));
                    Glide.with(this)
                            .load(identityStr)
                            .apply(imageOptions2)
                            .into(img);

                    TextView tv_discount = (TextView)tuangou_item.findViewById(R.id.tv_discount);
                    //折扣信息，为空时隐藏
                    String discountExt = item.optString("discount_ext");
                    if(AppUtils.isNotBlank(discountExt)){
                        tv_discount.setText(Html.fromHtml(discountExt));
                        tv_discount.setVisibility(View.VISIBLE);
                    } else {
                        tv_discount.setVisibility(View.GONE);
                    }
                    TextView tv_shop_name = (TextView)tuangou_item.findViewById(R.id.tv_shop_name);
                    tv_shop_name.setText(Html.fromHtml(item.getString("name")));
                    TextView tv_price = (TextView)tuangou_item.findViewById(R.id.tv_price);
                    TextView tv_price_origin = (TextView)tuangou_item.findViewById(R.id.tv_price_origin);

                    String price = item.optString("price");
                    String oprice = item.optString("oprice");
                    // A "$" is added only when it is missing, so a price that already has one is
                    // left as it is.
                    if(AppUtils.isNotBlank(price) && price.indexOf("$")==-1){
                        price = "$"+price;
                    }
                    if(AppUtils.isNotBlank(oprice) && oprice.indexOf("$")==-1){
                        oprice = "$"+oprice;
                    }
                    // Example: "$12.50" has its dot at index 3, so ".50" (indices 3 to 6) is drawn
                    // at 12dp. An empty price has no dot and is set as plain text.
                    int offset = price.indexOf(".");
                    if(offset!=-1){
                        SpannableString ss = new SpannableString(price);
                        ss.setSpan(new AbsoluteSizeSpan(12, true), offset, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_price.setText(ss);
                    } else{
                        tv_price.setText(price);
                    }

                    if(AppUtils.isNotBlank(oprice) && !oprice.equals("0")){
                        tv_price_origin.setVisibility(View.VISIBLE);
                        tv_price_origin.setText(oprice);
                        // The original price is struck through by setting the paint flags of that
                        // view.
                        tv_price_origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tv_price_origin.setVisibility(View.GONE);
                    }
                    // Each card captures its own url for its click listener, which opens
                    // ZhuantiAct with it.
                    final String url = item.optString("url");
                    tuangou_item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ShopHome.this, ZhuantiAct.class).putExtra("url", url));
                        }
                    });
                    ll_shop_tuangou.addView(tuangou_item);
                    //生成间隔，分割item
                    if(i!=tuangouList.size()-1){
                        TextView tv_spare_space = new TextView(this);
                        tv_spare_space.setWidth(DisplayUtils.dpToPx(this,5));
                        ll_shop_tuangou.addView(tv_spare_space);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                // On any failure the strip is cleared completely, so it shows neither cards nor
                // placeholders.
                ll_shop_tuangou.removeAllViews();
            }
        }
    }

    public class ShopDataCallback implements ResultCallback {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleOkResult(JSONObject jsonObject) {
            try {
                // The reply can arrive after the activity is gone, and in that case nothing is
                // touched.
                if (destroyed) return;
                tuangouList.clear();
                // If the "list" key is missing, getString throws and the whole handler stops here,
                // so neither the ad nor the strip is updated.
                if(AppUtils.isNotBlank(jsonObject.getString("list"))) {
                    JSONArray dataArray = jsonObject.getJSONArray("list");
                    if(dataArray != null && dataArray.length() > 0 ){
                        for(int i = 0;i<dataArray.length();i++){
                            // Keeps at most the first ten items, whatever length the server
                            // returns.
                            if(i >= 10){
                                break;
                            }
                            JSONObject item = dataArray.getJSONObject(i);
                            tuangouList.add(item);
                        }
                    }
                }
                // Cleared first so that an ad from an earlier reply is never kept when this reply
                // has none.
                adData = null;
                if(!jsonObject.isNull("orderRu")){
                    if(AppUtils.isNotBlank(jsonObject.getString("orderRu"))){
                        JSONObject orderRu =  jsonObject.optJSONObject("orderRu");
                        String picStr = orderRu.optString("pic");
                        String identityStr = AppUtils.identity(ShopHome.this,picStr);
                        String urlStr = orderRu.optString("url");
                        String target = "";
                        String param = "";
                        // Same "target|param" split as the second grid uses, and the url is
                        // dropped whenever a "|" is present.
                        if(urlStr.indexOf("|") != -1){
                            String[] temp = urlStr.split("\\|", -1);
                            target = temp[0];
                            param = temp[1];
                            urlStr = "";
                        }
                        AdItem2 adItem = new AdItem2();
                        adItem.setPic(identityStr);
                        adItem.setUrl(urlStr);
                        adItem.setParam(param);
                        adItem.setTarget(target);
                        adData = adItem;
                        // The image is loaded only for a non-blank address, but the ad row is made
                        // visible either way.
                        if(AppUtils.isNotBlank(identityStr)){
                            Glide.with(ShopHome.this)
                                    .load(identityStr)
                                    .apply(imageOptions2)
                                    .into(img_ads);
                        }
                        ll_img_ads.setVisibility(View.VISIBLE);
                    } else{
                        ll_img_ads.setVisibility(View.GONE);
                    }
                }else{
                    ll_img_ads.setVisibility(View.GONE);
                }
                // An empty result hides the whole group-buy section, header included, instead of
                // leaving the placeholders showing.
                if(AppUtils.isListNotEmpty(tuangouList)){
                    renderTuangou(false);
                } else {
                    ll_shop_tuangou_root.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleErrorStr(String error) {
        }

        @Override
        public void handleUnknowResult(String result) {
        }

        @Override
        public void handleTimeOut() {
        }
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // homeTab is only detached when savedState is null. homeTab is assigned only in initViews,
        // which onCreate skips when it receives a saved state.
        if (savedState != null) return;
		homeTab.setDetached(true);
	}

    @Override
    public void onPause(){
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics SDK can time how long this page is
        // visible.
        MobclickAgent.onPause(this);
        isPause = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isPause = false;
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity list before finishing, and then
        // plays the reverse of the entry animation used in onCreate.
        MyApplication.getInstance().removeActivity(ShopHome.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for the four views that initViews registers with this listener. Any other
        // id is ignored.
        switch (v.getId()) {
            //btn_back
	        case R.id.btn_left:
                finish();
            break;
	        case R.id.rl_search:
		        startActivity(new Intent(this,SearchAct.class).putExtra("tab","店铺"));
	        break;
            case R.id.btn_right:
                Intent intent = new Intent();
                intent.setClass(this, MyGoogleMapShop.class);
                // Opens the map screen with the second main category code as "pid" and "0" as
                // "sid".
                intent.putExtra("pid", FilterOptions2.mainCategoryCodes[1]);
                intent.putExtra("sid", "0");
                startActivity(intent);
            break;

            case R.id.ll_all_tuangou:
                startActivity(new Intent(this, TuangouHome.class));
                break;
            default:
            break;
        }
    }

    public final void openReviewIfLoggedIn(){
        // Gives three outcomes: a tip when isLoggedIn() is false, a direct open when credentials
        // are missing, and otherwise an auto-login first.
        if(!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // If either the stored "uid" or the stored "loginautokey" is empty, ShopListPingjia opens
        // at once without trying an auto-login.
        if (prefs.getString("uid").equals("")
	        || prefs.getString("loginautokey").equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, ShopListPingjia.class);
            startActivity(intent);
        } else {
            if (!isRequesting) {
                isRequesting = true;
                AppUtils.autoLogin(this, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The flag is cleared before the destroyed check, so it is reset even when
                        // the activity is already gone.
                        isRequesting = false;
                        if (destroyed) return;
                        // Codes 0 and 3 both show the error string from the message data. Codes
                        // without a case are ignored.
                        switch (msg.what) {
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1: //onTimeOut
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2: //onOk
                                Intent intent = new Intent();
                                intent.setClass(ShopHome.this, ShopListPingjia.class);
                                startActivity(intent);
                                break;
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                        }
                    }
                });
            }
        }
    }
}
