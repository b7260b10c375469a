/*
 * Runs a paged listing screen with category, service and area pickers, an optional web-based
 * filter panel and a header with ads and service shortcuts. Three tab buttons show or hide the
 * picker fragments, and the fragments report choices back through the listener methods. Each new
 * choice updates the id fields and the FilterState statics. reloadList then resets paging, and
 * requestList hands the lists, ids and MessageHandler to an InfoListLoader2. MessageHandler copies
 * pageItems into the adapter's lists on each result and advances pageNumber, while ScrollListener
 * requests further pages at the bottom and toggles a header shadow. A concatenated id key, saved
 * after each successful load, lets the pickers skip reloading an unchanged selection, and
 * dataLoader.loading blocks most actions while a request is running.
 */
package com.selmevia.www;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.davidsu.library.HorizontalDragMoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.entitynew.HomeYpItem;
import com.quarevex.FragmentAreaList_New;
import com.quarevex.FragmentCategoryList_New;
import com.quarevex.FragmentYellowpageList_New;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosButton;
import com.view.LoadingImageView;
import com.view.PullToRefreshListView;
import com.view.RoundAngleFrameLayout;
import com.view.x5WebView.X5WebView;

import app.adapter.PersonListAdapter;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.YellowPageData;
import app.dialog.ContactDialog;
import app.dialog.DimDialog;
import image.ImageOptions;
import app.captcha.InfoListLoader2;
import model.ActivityHelper;
import app.model.AdItem3;
import app.model.BaseRecord;
import app.popup.PostPersonPopup;
import restore.ActivityRestoreHelper;
import app.shop.YpMoreItem;
import cn.davidsu.library.OnMoreClickListener;
import app.util.AppInfo;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StatusBarDialog;
import app.util.ToastUtil;
import app.util.WebViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click and item listener for its own views and as the callback target of the three picker
 * fragments; PersonList.instance lets other code reach the live screen.
 */
public class PersonList extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FragmentCategoryList_New.CategoryPickListener, FragmentYellowpageList_New.OnYellowpageSelectedListener, FragmentAreaList_New.AreaPickListener {
    /**
     * listType holds one of these two values; toggleShowType flips between them, resetFilterLayout
     * returns to LIST_TYPE_NORMAL, and onItemClick uses it to choose between normalItems and
     * normalItemsAlt.
     */
    public static final String LIST_TYPE_NORMAL = "1";
    public static final String LIST_TYPE_ALT = "2";
    /**
     * Possible values of parentFrom, read from the intent's "from" extra; they decide which "from"
     * extra LifeServiceAct receives and which way onYellowpageSelected leaves the screen.
     */
    public static final String TAB_HOME_FROM = "tab_home";
    public static final String TAB_PERSON_FROM = "tab_person";
    public static final String YELLOW_PAGE_FROM = "yellow_page_list";

    /**
     * Set in onCreate and again in onResume, and cleared in onDestroy, so it is null whenever no
     * live instance exists.
     */
    public static PersonList instance;

    public WebViewManager webViewManager;
    public ImageOptions loadingOptions;
    public ImageOptions itemOptions;
    public MyApplication appInstance;
    public ImageView postImage;
    public LottieAnimationView mapAnimation;
    public TextView titleText;
    public LinearLayout loadingLayout;
    public TextView loadingTextView;
    public TextView refreshText;
    public TextView loadingText4;
    public LoadingImageView loadingImage;
    public PullToRefreshListView listView;
    public ProgressBar footerProgress;
    public View footerView;
    /**
     * Rows the adapter actually shows; MessageHandler replaces their contents with pageItems and
     * pageItemsAlt on every successful load, and reloadList(false) empties them.
     */
    public ArrayList<AdItem3> normalItems;
    public ArrayList<AdItem3> normalItemsAlt;
    public PersonListAdapter listAdapter;
    public View headerView;
    public InfosButton categoryButton;
    public InfosButton serviceButton;
    public InfosButton areaButton;
    public InfosButton activeButton;
    public TextView filterSpaceText;
    public RelativeLayout filterLayout;
    public TextView filterText;
    public ImageView filterIcon;
    /**
     * Its loading flag is set true by requestList just before a request; tab clicks,
     * pull-to-refresh, the siren toggle and bottom-reached all return early while it is true.
     */
    public InfoListLoader2 dataLoader;
    public Handler handler;
    public LinearLayout sirenLayout;
    public TextView postText;
    public LinearLayout sirenParentLayout;
    public LinearLayout noNetLayout;
    public LinearLayout noWifiShaixuanLayout;
    public TextView shaixuanRefreshText;
    public X5WebView webView;
    public RelativeLayout shaixuanPopup;
    public RelativeLayout backLayout;
    public RelativeLayout searchLayout;
    public RelativeLayout showTypeContainer;
    public LinearLayout showTypeLayout;
    public TextView shadowText;
    public TextView ypTitle1;
    public TextView ypTitle2;
    public TextView ypTitle3;
    public TextView ypTitle4;
    public TextView ypTitle5;
    public TextView ypTitle6;

    /**
     * These selection fields start from the FilterState statics, using the same pairings that
     * requestList and the pickers write back, so a new screen resumes the selection last stored
     * there.
     */
    public String keyword = FilterState.regionName;
    public PrefsStore tempStore;

    /**
     * Filled by dataLoader, which receives these lists in configure; MessageHandler then copies
     * them into normalItems and normalItemsAlt, and bannerList and gridAdList go to the adapter on
     * the first page.
     */
    public ArrayList<AdItem3> pageItems;
    public ArrayList<AdItem3> pageItemsAlt;
    public ArrayList<AdItem3> bannerList;
    public ArrayList<AdItem3> gridAdList;
    public boolean needsRefresh = false;
    /**
     * Comes from the "isPush" intent extra; exitPage uses it to decide whether to open TabHostAct
     * before finishing.
     */
    public boolean fromPush = false;
    public LinearLayout adsListLayout;//广告图
    public TextView houseNumText;//房源数
    public RoundAngleFrameLayout adFrame; //广告frame
    public ImageView adImage;
    /**
     * Display width in pixels. It sizes the siren banner, and the popup checks compare it with
     * shaixuanPopup's width to tell the expanded filter panel from the 1x1 preload state.
     */
    public int screenWidth = 0;
    public int popupHeight = 0;
    /**
     * Both arrays use the same index order: 0 category, 1 service (yellow page), 2 area. Picker
     * callbacks hide tabFragments[i] and uncheck tabButtons[i] by that index.
     */
    public InfosButton[] tabButtons;
    public Fragment[] tabFragments;
    /**
     * Set in onDestroy; both handlers and the delayed highlight runnable return early once it is
     * true, so they don't touch views after the screen is gone.
     */
    public boolean destroyed = false;
    //分类选择
    public FragmentCategoryList_New categoryFragment;
    //城市选择
    public FragmentAreaList_New areaFragment;
    //服务选择
    public FragmentYellowpageList_New yellowPageFragment;

    /**
     * The default applies only until onCreate overwrites it with the intent extra, which can leave
     * it null when the extra is missing.
     */
    public String parentFrom = TAB_PERSON_FROM;//标示来自哪里
    /**
     * These padding values are converted from dp in onCreate and are used only by showAdsList to
     * space the header ad rows.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int firstPaddingTop;
    public int adPaddingTop;
    public int adPaddingBottom;
    public int adFirstPaddingTop;
    //分类
    public BaseRecord[][] regionTable;
    public int lastSelectedA = -1;
    public int lastSelectedB = -1;

    public String[] sortIds;
    public String[] sortTitles;
    public String[] tabTitles;

    /**
     * Gates requestList. reloadList sets it true, and MessageHandler sets it from the
     * "ifHaveNextPage" extra or from the stored copy of that flag.
     */
    public boolean hasNextPage = FilterState.hasMore;
    /**
     * cityId and categoryId carry the pid and sid pair that the category pickers deliver. They are
     * sent to the loader, matched against regionTable by resolveSelection, and joined into
     * tempParams.
     */
    public String cityId = FilterState.categoryId;
    public String categoryId = FilterState.categoryName;
    public int categoryIndex = FilterState.minPrice;
    /**
     * Title written into titleText when a load succeeds; set from the matching regionTable record
     * or from the picker's title.
     */
    public String regionName;

    /**
     * Area id from onAreaPicked or applyCategoryAndArea; it forms the third part of tempParams and
     * is passed to the loader.
     */
    public String subCategoryId = FilterState.regionId;
    public int subCategoryIndex = FilterState.maxPrice;

    /**
     * Set to "0" in bindViews and passed unchanged to the loader.
     */
    public String sortType;
    public String listType = LIST_TYPE_NORMAL;

    public HorizontalDragMoreView ypDragView;
    public LinearLayout ypContainer;
    /**
     * The category pickers reset sortIndex and cityIndex to -1; requestList stores sortIndex in
     * FilterState.sortField.
     */
    public int sortIndex = FilterState.sortField;
    public int cityIndex = FilterState.cityId;

    //地址
    public int districtIndex = FilterState.districtId;
    /**
     * Area label shown on areaButton through setFilterText; refreshTitles replaces it from
     * YellowPageData.areaNamesEn when districtIndex is not -1.
     */
    public String regionLabel = FilterState.regionLabel;

    /**
     * Key made by plain concatenation of cityId, categoryId and the area id, for example "12" +
     * "34" + "0" gives "12340". MessageHandler stores it under "tempParams" after a successful
     * load, and the pickers reload only when their new key differs from the stored one.
     */
    public String tempParams;
    /**
     * Page sent to the loader as a string. reloadList resets it to 1, and the runnable posted
     * after each successful load increments it.
     */
    public int pageNumber = FilterState.pageIndex;// 页码

    /**
     * True means no show or hide animation is running. showFilterPopup and hidePopup clear it for
     * 300 ms so repeated taps during an animation are ignored; it does not say whether the popup
     * is visible.
     */
    public boolean popupHidden = true;
    /**
     * Receives 1 when the filter page starts loading and 2 when it finishes, both posted by the
     * web view's page listener set up in bindViews.
     */
    public Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) return;
            switch (msg.what) {
                case 1:
                    // Shows the image loading dialog only when the popup is expanded to full
                    // width; during the 1x1 background preload set by resetFilterLayout, the page
                    // loads without a dialog.
                    if (shaixuanPopup != null && shaixuanPopup.getVisibility() == View.VISIBLE && shaixuanPopup.getWidth() == screenWidth) {
                        showImageLoadingDialog();
                    }
                    break;
                case 2:
                    dismissImageLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * "0" or "1", flipped by toggleSiren, reset to "0" by resetFilterLayout and passed to the
     * loader.
     */
    public String sirenState = "0";
    /**
     * Last filter JSON reported by the web page through JsBridge.selectinfo; "{}" means no filter,
     * and category changes reset it to that before reloading.
     */
    public String selectInfoJson = "{}";
    /**
     * Latest value from ScrollListener.computeScrollOffset, in pixels from the list top.
     */
    public int scrollOffset = 0;
    /**
     * 10 dp in pixels, set in onCreate; the header shadow appears once the scroll offset is
     * greater than this.
     */
    public int headerHeight = 0;
    /**
     * True while no list-type animation is running; toggleShowType sets it false, and va3's end
     * listener sets it back, so taps during the 300 ms animation are ignored.
     */
    public boolean showTypeAnimating = true;
    public PostPersonPopup listHelper;
    /**
     * Created lazily by showLoadingDialog and set back to null on dismiss, so each later show
     * builds a new dialog.
     */
    public DimDialog loadingDialog5;

    @Override
    public void initStatusBar(boolean needCustomStatusBar, String statusBarColor) {
        // With a custom status bar the StatusBarDialog draws the color; otherwise the placeholder
        // layout base_statusbar is colored and made visible.
        if (needCustomStatusBar) {
            // 需要自定义状态栏
            StatusBarDialog statusBarDialog = new StatusBarDialog(this);
            // 设置字体图标为深色
            statusBarDialog.setDarkIcons(true);
            // 设置非透明效果
            statusBarDialog.setTranslucent(false);
            // "default" maps to white; any other string goes to Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse.
            if(statusBarColor.equals("default")){
                statusBarDialog.setColor(Color.parseColor("#ffffff"));
            }else{
                //自定义色值
                statusBarDialog.setColor(Color.parseColor(statusBarColor));
            }
        } else {
            //需要展示状态栏占位布局
            LinearLayout statusLayout = (LinearLayout) findViewById(R.id.base_statusbar);
            if(statusBarColor.equals("default")){
                statusLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                //自定义色值
                statusLayout.setBackgroundColor(Color.parseColor(statusBarColor));
            }
            //显示这个状态栏高度布局
            statusLayout.setVisibility(View.VISIBLE);
            // A positive MyApplication.launchCount is used as the placeholder's height in pixels;
            // otherwise the height from the layout stays.
            if (MyApplication.launchCount > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyApplication.launchCount);
                statusLayout.setLayoutParams(params);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state, only ActivityRestoreHelper.restore
        // runs, and none of the view or data setup below is repeated.
        if (savedInstanceState != null) {
            ActivityRestoreHelper.restore(this);
        } else {
            // Server URLs are set up only while ApiConstants.userToken is the empty string.
            if (ApiConstants.userToken.equals("")) {
                AppUtils.initServerUrls(this);
            }
            // Must exist before bindViews, which uses it to configure the web view.
            webViewManager = new WebViewManager(PersonList.this);
            headerHeight = DisplayUtils.dpToPx(this, 10);
            // Initialize variables
            needsRefresh = false;
            loadingOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
            itemOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
            // The layout has to be set before bindViews and the other init methods look up views
            // with findViewById.
            setContentView(R.layout.act_person_list);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

            ActivityHelper activityHelper = new ActivityHelper();
            activityHelper.attachTo(this);
            setImmersionBarConfig(activityHelper);

            // Published before the loader and views are created, so other code can reach this
            // screen from this point on.
            PersonList.instance = this;
            dataLoader = new InfoListLoader2(this);
            MyApplication.getInstance().addActivity(PersonList.this);
            tempStore = new PrefsStore(PersonList.this);
            // Clears the stored selection key, so no picker can treat its choice as unchanged
            // until a load here succeeds and stores a new key.
            tempStore.putString("tempParams","");

            parentFrom = getIntent().getStringExtra("from");
            fromPush = getIntent().getBooleanExtra("isPush", false);
            // regionTable must be built before resolveSelection, which searches it and falls back
            // to its first record.
            regionTable = YellowPageData.buildCategoryItems();
            resolveSelection(cityId, categoryId);

            // Set before bindViews because the siren banner height is computed there from the
            // screen width.
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            popupHeight = DisplayUtils.dpToPx(this, 90);

            // The header is inflated before bindViews, which attaches it to the list and looks up
            // the ad and list-type views inside it.
            headerView = View.inflate(this, R.layout.person_header_ad_2022, null);
            // Order matters: bindViews creates the list and header views, initTabButtons finds the
            // buttons and filter views, refreshTitles writes into those buttons, and initData
            // needs all of them because it calls resetFilterLayout and requestList.
            bindViews();
            initTabButtons();
            initFragments();
            refreshTitles();
            initData();
            listHelper = new PostPersonPopup(this);
            // These paddings are only read by showAdsList when header ads arrive.
            paddingLeft = DisplayUtils.dpToPx(this, 15);
            paddingRight = DisplayUtils.dpToPx(this, 15);
            paddingTop = DisplayUtils.dpToPx(this, 15);
            paddingBottom = DisplayUtils.dpToPx(this, 15);
            firstPaddingTop = DisplayUtils.dpToPx(this, 10);
            adPaddingTop = DisplayUtils.dpToPx(this, 20);
            adPaddingBottom = DisplayUtils.dpToPx(this, 20);
            adFirstPaddingTop = DisplayUtils.dpToPx(this, 15);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and setting destroyed lets pending handler messages and
        // delayed runnables see that the screen is gone.
        PersonList.instance = null;
        destroyed = true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<AdItem3> localAdItem;
        localAdItem = normalItems;
        if (listType.equals(LIST_TYPE_ALT)) {
            localAdItem = normalItemsAlt;
        }
        // The list has two rows before the data rows, so positions 0 and 1 give a negative index
        // and are ignored; position 2 maps to item 0.
        position = position - 2;
        if (position >= 0) {
            AdItem3 bady = localAdItem.get(position);
            int adType = bady.getViewCount();
            // The value from getViewCount is used as a type code: 5 opens the ad through
            // AppUtils.openAd with the shop-name value, 7 and 8 do nothing, and any other code
            // opens AdDetailAct with the ad id.
            if (adType == 5) {
                String mobileNumber = bady.getShopName();
                if (AppUtils.isNotBlank(mobileNumber)) {
                    String phone = "";
                    String phoneExt = "";
                    // A value with "|" is split into phone and extension and the plain number is
                    // cleared, for example "123|45" gives phone "123" and phoneExt "45". The -1
                    // limit keeps a trailing empty part, so "123|" still has a second element.
                    if(mobileNumber.indexOf("|")!=-1){
                        String[] mobileInfo = mobileNumber.split("\\|", -1);
                        phone = mobileInfo[0];
                        phoneExt = mobileInfo[1];
                        mobileNumber = "";
                    }

                    AppUtils.openAd(PersonList.this,phone,phoneExt,mobileNumber);
                }
            } else if (adType == 7) {
            } else if (adType == 8) {

            } else {
                Intent intent = new Intent(PersonList.this, AdDetailAct.class);
                intent.putExtra("adId", bady.getAdId());
                startActivity(intent);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Keeps the MobclickAgent analytics session in step with the activity's pause and resume.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the static reference again on resume, in case another instance took it.
        PersonList.instance = this;
    }

    /**
     * Looks up every view of the activity and the list header, attaches listeners and configures
     * the filter web view; webViewManager, screenWidth and headerView must already be set.
     */
    public void bindViews() {
        sortType = "0";
        backLayout = (RelativeLayout) findViewById(R.id.btn_left);
        backLayout.setOnClickListener(this);
        searchLayout = (RelativeLayout) findViewById(R.id.btn_search);
        searchLayout.setOnClickListener(this);
        postImage = (ImageView) findViewById(R.id.img_post);
        postImage.setOnClickListener(this);
        mapAnimation= (LottieAnimationView) findViewById(R.id.img_map);
        mapAnimation.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("");
        noNetLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        loadingImage = ((LoadingImageView) findViewById(R.id.img_loading));
        // The loading animation is prepared here, and requestList starts and MessageHandler stops
        // the spinning.
        loadingImage.loadListAnimation();

        listView = (PullToRefreshListView) findViewById(R.id.infos_list_view);
        footerView = View.inflate(this, R.layout.listview_footer_new, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        loadingText4 = (TextView) footerView.findViewById(R.id.getmore_textview);
        appInstance = MyApplication.getInstance();

        // ScrollListener requests the next page when the bottom is reached and updates the header
        // shadow while scrolling.
        listView.setOnLoadListener(new ScrollListener());
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is refused when isLoggedIn is false or a request is already
                // running; onRefreshComplete must still be called so the pull header resets.
                if (!isLoggedIn()) {
                    openLogin();
                    listView.onRefreshComplete();
                    return;
                }
                if (dataLoader.loading) {
                    listView.onRefreshComplete();
                    return;
                }
                // Passing true keeps the rows on screen and resets only paging; MessageHandler
                // replaces them when the first page arrives.
                reloadList(true);
            }
        });
        // The footer is added as non-selectable; it shows either progress or the "no more data"
        // text set by MessageHandler.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        listView.addHeaderView(headerView);

        adImage = (ImageView) headerView.findViewById(R.id.img_ads);
        adFrame = (RoundAngleFrameLayout) headerView.findViewById(R.id.rf_ads);
        adsListLayout = (LinearLayout) headerView.findViewById(R.id.ll_ads_list);
        // The ad list and the list-type switch start hidden; showAdsList shows them depending on
        // the data and the category.
        adsListLayout.setVisibility(View.GONE);
        showTypeContainer = (RelativeLayout) headerView.findViewById(R.id.rl_change_show_type);
        showTypeContainer.setVisibility(View.GONE);
        houseNumText = (TextView) headerView.findViewById(R.id.tv_house_num);
        showTypeLayout = (LinearLayout) headerView.findViewById(R.id.ll_change_show_type);
        showTypeLayout.setOnClickListener(this);
        showTypeLayout.setVisibility(View.VISIBLE);
        ypTitle1 = (TextView) headerView.findViewById(R.id.tv_1);
        ypTitle2 = (TextView) headerView.findViewById(R.id.tv_2);
        ypTitle3 = (TextView) headerView.findViewById(R.id.tv_3);
        ypTitle4 = (TextView) headerView.findViewById(R.id.tv_4);
        ypTitle5 = (TextView) headerView.findViewById(R.id.tv_5);
        ypTitle6 = (TextView) headerView.findViewById(R.id.tv_6);
        shadowText = (TextView) findViewById(R.id.tv_shadow);
        //筛选弹出框。
        shaixuanPopup = (RelativeLayout) findViewById(R.id.rl_shaixuan_pop);
        shaixuanPopup.setOnClickListener(this);
        noWifiShaixuanLayout = (LinearLayout) findViewById(R.id.include_nowifi_shaixuan);
        // Retry button of the filter panel's own no-network layout; it restores the web view and
        // reloads the filter page.
        shaixuanRefreshText = (TextView) noWifiShaixuanLayout.findViewById(R.id.tv_refresh);
        shaixuanRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                noWifiShaixuanLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadSelectInfo();
            }
        });
        webView = (X5WebView) findViewById(R.id.webview);
        // The filter page calls selectinfo and closeselectinfo on the object registered under the
        // name "android".
        webView.addJavascriptInterface(new JsBridge(), "android");
        webViewManager.configureSettings(webView);
        // On a load error the web view is cleared to about:blank and replaced by the retry layout;
        // page start and finish post 1 and 2 to popupHandler to show or dismiss the loading
        // dialog.
        webViewManager.bindWebViewClient(webView, new WebViewManager.PageListener() {
            @Override
            public void onReceivedError() {
                webView.loadUrl("about:blank");
                webView.setVisibility(View.GONE);
                noWifiShaixuanLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished() {
                popupHandler.sendEmptyMessage(2);
            }

            @Override
            public void onPageStarted(String url) {
                popupHandler.sendEmptyMessage(1);
            }
        });
        webViewManager.bindChromeClient(webView, new WebViewManager.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onReceivedTitle(String title) {
            }
        });

        sirenLayout = (LinearLayout) findViewById(R.id.ll_show_siren);
        sirenLayout.setOnClickListener(this);

        sirenParentLayout = (LinearLayout) findViewById(R.id.ll_show_siren_parent);
        sirenParentLayout.setVisibility(View.GONE);
        sirenParentLayout.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sirenParentLayout.getLayoutParams();
        // Keeps the banner at a 339:75 width-to-height ratio after a 36 dp margin. For example, a
        // 1080 px screen at density 3 gives (1080 - 108) * 75 / 339 ≈ 215 px.
        params.height = (int) ((screenWidth - DisplayUtils.dpToPx(this, 36)) * 75 / 339.0f);
        sirenParentLayout.setLayoutParams(params);
        postText = (TextView) findViewById(R.id.tv_post);
        postText.setOnClickListener(this);
        ypDragView = (HorizontalDragMoreView) findViewById(R.id.hdm_yp);
        // Dragging the service strip past its end opens LifeServiceAct with a "from" value that
        // depends on parentFrom, and then scrolls the strip back after 1000 ms.
        ypDragView.setLoadMoreView(new YpMoreItem("yp")).setLoadMoreCallBack(new OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                if (parentFrom.equals(YELLOW_PAGE_FROM)) {
                    startActivity(new Intent(PersonList.this, LifeServiceAct.class).putExtra("from", "from_yellowpage"));
                } else {
                    startActivity(new Intent(PersonList.this, LifeServiceAct.class).putExtra("from", "from_personlist"));
                }
                ypDragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ypDragView.scrollBackToOrigin();
                    }


                }, 1000);
            }
        });
        ypContainer = (LinearLayout) findViewById(R.id.ll_yp);
        // Builds the shuffled service shortcuts inside ypContainer, which must be looked up first.
        initYellowPageEntries();

    }

    /**
     * Linear search that returns the first index whose element equals value, or -1 when none does
     * or the array is empty.
     */
    public int indexOfString(String[] collection, String value) {
        int collectionSize = collection.length;
        for (int index = 0; index < collectionSize; index++) {
            if (collection[index].equals(value)) return index;
        }
        return -1;
    }

    /**
     * Back key behaviour: closes any open picker fragment, and leaves the page only when no
     * fragment was open and the filter panel is not expanded.
     */
    public void handleBack() {
        boolean inputHandled = false;
        if (tabFragments != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every fragment is added to the hide transaction. One that is not hidden yet also has
            // its button unchecked and marks the back press as handled.
            for (int i = 0; i < tabFragments.length; i++) {
                transaction.hide(tabFragments[i]);
                if (!tabFragments[i].isHidden()) {
                    transaction.hide(this.tabFragments[i]);
                    tabButtons[i].setChecked(false);
                    inputHandled = true;
                }
            }
            transaction.commit();
        }

        // Exits only when the popup is missing, not visible, or only at its 1x1 preload size. With
        // the panel expanded, back does nothing here; the panel is closed by the page through
        // closeselectinfo.
        if (shaixuanPopup==null||shaixuanPopup.getVisibility() != View.VISIBLE || (shaixuanPopup.getVisibility() == View.VISIBLE && shaixuanPopup.getWidth() != screenWidth)) {
            //一级页面返回
            if (!inputHandled) exitPage();
        }
    }
    /**
     * Finds the three tab buttons and the filter controls; it must run before refreshTitles and
     * resetFilterLayout, which write into these views.
     */
    public void initTabButtons() {
        categoryButton = ((InfosButton) findViewById(R.id.btn1));
        serviceButton = ((InfosButton) findViewById(R.id.btn2));
        areaButton = ((InfosButton) findViewById(R.id.btn3));
        categoryButton.setText("分类信息");
        categoryButton.setHighlighted(true);
        serviceButton.setText("本地服务");
        // A districtIndex of 0 or less shows the neutral "选择区域" label; otherwise the stored
        // regionLabel is shown.
        if (districtIndex <= 0) {
            setFilterText("选择区域");
        } else {
            //地区选择
            setFilterText(regionLabel);
        }
        // Array order decides the index each picker callback uses: category 0, service 1, area 2.
        tabButtons = new InfosButton[]{categoryButton, serviceButton, areaButton};
        categoryButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        //筛选
        filterSpaceText = (TextView) findViewById(R.id.tv_shaixuan_space);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_shaixuan);
        filterLayout.setOnClickListener(this);
        filterText = (TextView) findViewById(R.id.tv_shaixuan);
        filterIcon = (ImageView) findViewById(R.id.img_shaixuan);
    }
    /**
     * Adds all three picker fragments into one container, all hidden; switchTab shows one at a
     * time, and tabFragments uses the same order as tabButtons.
     */
    public void initFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        categoryFragment = new FragmentCategoryList_New();
        areaFragment = new FragmentAreaList_New();
        yellowPageFragment = new FragmentYellowpageList_New();
        transaction.add(R.id.fragment_container, categoryFragment);
        transaction.add(R.id.fragment_container, areaFragment);
        transaction.add(R.id.fragment_container, yellowPageFragment);
        transaction.hide(areaFragment);
        transaction.hide(categoryFragment);
        transaction.hide(yellowPageFragment);
        tabFragments = new Fragment[]{categoryFragment, yellowPageFragment, areaFragment};
        transaction.commit();
    }
    /**
     * The category title is set only for an index inside categoryNames. A districtIndex other than
     * -1 takes its label from areaNamesEn, so districtIndex must be within that array.
     */
    public void refreshTitles() {
        if (categoryIndex != -1 && categoryIndex < FragmentCategoryList_New.categoryNames.length)
            categoryButton.setText(FragmentCategoryList_New.categoryNames[categoryIndex]);
        if (districtIndex != -1) {
            regionLabel = YellowPageData.areaNamesEn[districtIndex];
            setFilterText(regionLabel);
        }
    }
    /**
     * Creates the handler, lists and adapter, then either opens JiaoyouActivity or resets the
     * filter UI and requests the first page; resetToDefaultCategory calls it again, which replaces
     * these objects.
     */
    public void initData() {
        handler = new MessageHandler();
        normalItems = new ArrayList<AdItem3>();
        normalItemsAlt = new ArrayList<AdItem3>();
        listAdapter = new PersonListAdapter(this, normalItems, "个人");
        pageItems = new ArrayList<AdItem3>();
        pageItemsAlt = new ArrayList<AdItem3>();
        bannerList = new ArrayList<AdItem3>();
        gridAdList = new ArrayList<AdItem3>();
        // For the selections matched by needJiaoyouRedirect, no list is requested here and
        // JiaoyouActivity opens with isfirst true instead.
        boolean isFromJiaoyouActivity = needJiaoyouRedirect(cityId, categoryId);
        if (isFromJiaoyouActivity) {
            Intent intent = new Intent(PersonList.this, JiaoyouActivity.class);
            intent.putExtra("isfirst", true);
            intent.putExtra("pid", cityId);
            intent.putExtra("sid", categoryId);
            startActivity(intent);
        } else {
            // The initial key is built the same way as in the pickers, so MessageHandler stores a
            // key the pickers can compare with later.
            tempParams = cityId + categoryId + subCategoryId;
            resetFilterLayout();
            requestList();
        }
    }
    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Checked first so that messages arriving after onDestroy don't touch views that are
            // gone.
            if (destroyed) return;
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides both the spinner and the list and shows the no-network layout with its
                // retry button.
                case 0: //没有网络
                    loadingLayout.setVisibility(View.GONE);
                    loadingImage.stopSpinning();
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showNetworkError(PersonList.this);
                    listView.onRefreshComplete();
                    break;

                case 1: //成功获取数据1
                    listView.onRefreshComplete();
                    // The selection key is stored only here, on success, so pickers compare
                    // against the last selection that actually loaded.
                    tempStore.putString("tempParams", tempParams);
                    // A present "ifHaveNextPage" extra sets hasNextPage ("no" gives false) and is
                    // stored as "0" or "1"; when it is missing, the stored flag is used and
                    // anything other than "1" counts as no next page.
                    if (msg.getData().getString("ifHaveNextPage") != null) {
                        if (msg.getData().getString("ifHaveNextPage").equals("no")) {
                            tempStore.putString("ifHaveNextPage", "0");
                            hasNextPage = false;
                        } else {
                            tempStore.putString("ifHaveNextPage", "1");
                            hasNextPage = true;
                        }
                    } else {
                        String ifHaveNextPage = tempStore.getString("ifHaveNextPage");
                        if (AppUtils.isNotBlank(ifHaveNextPage) && ifHaveNextPage.equals("1")) {
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }
                    }
                    titleText.setText(regionName);
                    // The shown lists are replaced, not appended to; pageItems and pageItemsAlt
                    // hold every row to show.
                    normalItems.clear();
                    normalItemsAlt.clear();
                    normalItems.addAll(pageItems);
                    normalItemsAlt.addAll(pageItemsAlt);
                    loadingLayout.setVisibility(View.GONE);
                    // Banner and grid ads, category, image mode, filtered list, list type and
                    // channel go to the adapter only with the first page.
                    if (pageNumber == 1) {
                        listAdapter.updateLists(bannerList,gridAdList);
                        listAdapter.setCategoryId(cityId);
                        listAdapter.setImageScaleMode(categoryIndex);
                        listAdapter.setFilteredList(normalItemsAlt);
                        listAdapter.setListType(listType);
                        listAdapter.setChannelId(categoryId);
                    }
                    // Visibility, adapter binding and the page increment run 1 ms later through a
                    // new Handler, so pageNumber moves on only after this runnable has run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            // When the last page is reached, the footer shows "no more data" and
                            // the list gets 91 dp of bottom padding.
                            if (!hasNextPage) {
                                footerProgress.setVisibility(View.GONE);
                                loadingText4.setText("没有更多数据了");
                                listView.setPadding(0, DisplayUtils.dpToPx(PersonList.this,0), 0, DisplayUtils.dpToPx(PersonList.this,91));
                            }
                            listAdapter.notifyDataSetChanged();
                            listView.setAdapter(listAdapter);
                            pageNumber++;
                        }
                    }, 1);
                    break;
                // With no data, paging ends with the same footer state as the last page, and
                // openHome is called.
                case 2: //没有数据
                    hasNextPage = false;
                    footerProgress.setVisibility(View.GONE);
                    loadingText4.setText("没有更多数据了");
                    listView.setPadding(0, DisplayUtils.dpToPx(PersonList.this,0), 0, DisplayUtils.dpToPx(PersonList.this,91));
                    loadingLayout.setVisibility(View.GONE);
                    openHome();
                    listView.onRefreshComplete();
                    break;

                // Next-page success. It expects the "ifHaveNextPage" extra and ends paging when it
                // equals "no"; unlike case 1 it keeps the current adapter and only notifies it.
                case 4://有数据了  成功获取数据2

                    if (msg.getData().getString("ifHaveNextPage").equals("no")) {

                        hasNextPage = false;
                        footerProgress.setVisibility(View.GONE);
                        loadingText4.setText("没有更多数据了");
                        listView.setPadding(0, DisplayUtils.dpToPx(PersonList.this,0), 0, DisplayUtils.dpToPx(PersonList.this,91));

                    }
                    normalItems.clear();
                    normalItemsAlt.clear();
                    normalItems.addAll(pageItems);
                    normalItemsAlt.addAll(pageItemsAlt);
                    loadingLayout.setVisibility(View.GONE);
                    // 页数加一
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            pageNumber++;
                        }
                    }, 1);

                    listView.onRefreshComplete();//反馈刷新完毕
                    break;

                // Hides the loading layout and shows the "errorStr" text from the message as a
                // toast.
                case 5:
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(PersonList.this, msg.getData().getString("errorStr"));
                    listView.onRefreshComplete();

                    break;
            }
        }
    }
    /**
     * Restarts paging at page 1. With append false it also empties the shown and loaded lists and
     * rebinds the adapter with paging off; with true the old rows stay until MessageHandler
     * replaces them.
     */
    public void reloadList(boolean append) {
        if (listAdapter != null && !append) {
            normalItems.clear();
            normalItemsAlt.clear();
            listAdapter.notifyDataSetChanged();
            listAdapter.setPaging(false);
            listView.setAdapter(listAdapter);
        }
        pageNumber = 1;
        hasNextPage = true;
        if(!append){
            pageItems.clear();
            pageItemsAlt.clear();
        }
        // Puts the footer back in its loading state and removes the end-of-list bottom padding
        // that MessageHandler added.
        footerProgress.setVisibility(View.VISIBLE);
        loadingText4.setText("努力加载中...");
        listView.setPadding(0, 0, 0, 0);
        requestList();
    }
    /**
     * Returns true only for the matching id pairs, and then only when more than 172800000 ms (48
     * hours) have passed since the time stored under "person_tips_time". A blank stored value
     * counts as 0, so the first check always passes.
     */
    public boolean needJiaoyouRedirect(String cityCode, String categoryCode) {
        boolean match = cityCode.equals("60") || (cityCode.equals("100") && categoryCode.equals("184"));
        if (match) {
            String storedTimeStr = tempStore.getString("person_tips_time");
            if (AppUtils.isBlank(storedTimeStr)) {
                storedTimeStr = "0";
            }
            long storedTs = Long.parseLong(storedTimeStr);
            long currentTs = System.currentTimeMillis();
            return currentTs - storedTs > 172800000L;
        }
        return false;
    }
    /**
     * The shadow is hidden while the offset is at most headerHeight and shown beyond it.
     */
    public void updateShadowVisibility(int scrollY) {
        try {
            if (scrollY <= headerHeight) {
                shadowText.setVisibility(View.GONE);
            } else {
                shadowText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens, switches or toggles picker tabs: the first use just checks and shows the target; a
     * different tab closes all and opens the target; the same tab again flips the fragment and its
     * button.
     */
    public void switchTab(View eventSource, InfosButton fromTab, InfosButton toTab, Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (activeButton == null) {
            if (toTab != null) toTab.setChecked(true);
            if (targetFragment != null) transaction.show(targetFragment);
        } else if (fromTab == null || activeButton != fromTab) {
            hideAllTabs(transaction);
            if (targetFragment != null) transaction.show(targetFragment);
            if (toTab != null) toTab.setChecked(true);
        } else {
            if (targetFragment != null) {
                if (targetFragment.isHidden()) {
                    transaction.show(targetFragment);
                } else {
                    transaction.hide(targetFragment);
                }
            }
            if (toTab != null) toTab.setChecked(!toTab.isChecked());
        }
        // The event view becomes the active button; with a null source the previous active button
        // stays.
        if (eventSource != null) activeButton = (InfosButton) eventSource;
        transaction.commit();
    }

    @Override
    public void onClick(View eventView) {
        switch (eventView.getId()) {
            case R.id.btn_left:
                exitPage();
                break;
            case R.id.btn_search:
                Intent searchIntent = new Intent();
                searchIntent.setClass(this, SearchAct.class);
                searchIntent.putExtra("tab", "个人");
                this.startActivity(searchIntent);
                break;
            case R.id.btn1:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (dataLoader.loading) {
                    return;
                }
                // After the category tab opens, its adapters are moved to the current
                // categoryIndex and subCategoryIndex.
                switchTab(eventView, categoryButton, tabButtons[0], tabFragments[0]);
                categoryFragment.leftAdapter.setSelectedPosition(categoryIndex);
                categoryFragment.rightAdapter.scrollToSection(subCategoryIndex);
                break;
            case R.id.btn2:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (dataLoader.loading) {
                    return;
                }
                switchTab(eventView, serviceButton, tabButtons[1], tabFragments[1]);
                // The service tab always opens with no category and no item selected.
                yellowPageFragment.categoryAdapter.setSelectedPosition(-1);
                yellowPageFragment.yellowpageAdapter.selectPosition(-1);
                break;
            case R.id.btn3:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (dataLoader.loading) {
                    return;
                }
                switchTab(eventView, areaButton, tabButtons[2], tabFragments[2]);
                // An unset area index of -1 becomes 0 before it goes to the area adapter.
                if(districtIndex==-1){
                    districtIndex = 0;
                }
                areaFragment.leftAdapter.setSelectedIndex(districtIndex);
                break;
            case R.id.img_post:
            case R.id.tv_post:
                openPost();
                break;
            case R.id.tv_refresh:
                // Retry from the no-network layout calls requestList directly, keeping the current
                // page number and hasNextPage.
                requestList();
                break;
            case R.id.ll_show_siren:
                toggleSiren();
                break;
            case R.id.rl_shaixuan://筛选
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (dataLoader.loading) {
                    return;
                }
                // Closes any open picker tab before the filter panel expands.
                switchTab(null, null, null, null);
                showFilterPopup();
                break;
            case R.id.img_map:
                startActivity(new Intent(PersonList.this, ZhuantiAct.class).putExtra("url", "https://map.listings.example/m/index.html"));
                break;
            case R.id.ll_change_show_type:
                toggleShowType();
                break;
        }
    }
    /**
     * Expands the preloaded filter panel to full size and slides it in; popupHidden blocks further
     * calls during the 300 ms animation.
     */
    public final void showFilterPopup() {
        if (popupHidden) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shaixuanPopup.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            shaixuanPopup.setLayoutParams(params);
            shaixuanPopup.setVisibility(View.VISIBLE);
            popupHidden = false;
            Animation showAnim = AnimationUtils.loadAnimation(PersonList.this, R.anim.in_from_top);
            shaixuanPopup.startAnimation(showAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupHidden = true;
                }
            }, 300);
        }
    }
    /**
     * Slides the panel out and sets it to GONE when the 300 ms animation ends; it is only re-shown
     * at full size by showFilterPopup or at 1x1 by resetFilterLayout.
     */
    public final void hidePopup() {
        if (popupHidden) {
            popupHidden = false;
            Animation hideAnim = AnimationUtils.loadAnimation(PersonList.this, R.anim.out_from_top);
            shaixuanPopup.startAnimation(hideAnim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupHidden = true;
                    shaixuanPopup.setVisibility(View.GONE);
                }
            }, 300);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(PersonList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
    /**
     * Methods called by the filter page's JavaScript; they run on a background thread, so every UI
     * change is posted to the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void selectinfo(String info) {
            System.out.println("print info selectinfo = " + info);
            PersonList.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a filter that differs from the current one restyles the filter button
                    // and reloads the list; the popup is closed in both cases.
                    if (!info.equals(selectInfoJson)) {
                        // A blank string or "{}" counts as no filter and gives the plain grey
                        // style; anything else gives the bold yellow style.
                        if (AppUtils.isBlank(info)||info.equals("{}")) {
                            filterText.getPaint().setFakeBoldText(false);
                            filterText.setTextColor(0xff333333);
                            filterIcon.setBackgroundResource(R.drawable.person_list_shaixuan_icon);
                        } else {
                            filterText.getPaint().setFakeBoldText(true);
                            filterText.setTextColor(getResources().getColor(R.color.color_yellow));
                            filterIcon.setBackgroundResource(R.drawable.person_list_shaixuan_icon_yellow);
                        }
                        selectInfoJson = info;
                        // The adapter flag is re-enabled before the reload, since onScrollStarted
                        // turns it off.
                        listAdapter.enabled = true;
                        reloadList(false);
                    }
                    hidePopup();
                }
            });
        }
        @JavascriptInterface
        public void closeselectinfo(){
            PersonList.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hidePopup();
                }
            });
        }
    }
    /**
     * Switches between the two list types and animates the small indicator blocks in the header to
     * match; the whole switch takes 300 ms, and further taps are ignored until va3 ends.
     */
    public final void toggleShowType() {
        if (showTypeAnimating) {
            showTypeAnimating = false;
            if (listType.equals(LIST_TYPE_NORMAL)) {
                listType = LIST_TYPE_ALT;
                listAdapter.setListType(LIST_TYPE_ALT);
            } else {
                listType = LIST_TYPE_NORMAL;
                listAdapter.setListType(LIST_TYPE_NORMAL);
            }
            listAdapter.notifyDataSetChanged();
            highlightVisibleItems();
            ypTitle1 = (TextView) findViewById(R.id.tv_1);
            // Target sizes: the alternate type uses widths of 9 dp and 9 dp, heights of 11 dp and
            // 7 dp; the normal type uses widths of 5 dp and 13 dp, with 5 dp heights, matching the
            // sizes resetFilterLayout sets.
            int mw = DisplayUtils.dpToPx(PersonList.this, 18);
            int sw = DisplayUtils.dpToPx(PersonList.this, 9);
            int mh = DisplayUtils.dpToPx(PersonList.this, 11);
            int sh = DisplayUtils.dpToPx(PersonList.this, 7);
            if (listType.equals(LIST_TYPE_NORMAL)) {
                sw = DisplayUtils.dpToPx(PersonList.this, 5);
                sh = DisplayUtils.dpToPx(PersonList.this, 5);
                mh = DisplayUtils.dpToPx(PersonList.this, 5);
            }

            // tv_1 and tv_3 grow or shrink toward sw, and tv_2 and tv_4 take the rest of the 18
            // dp; switching to normal ends with 5 dp and 13 dp, and switching to alternate ends
            // with 9 dp and 9 dp.
            ValueAnimator va1 = ValueAnimator.ofInt(ypTitle1.getWidth(), sw).setDuration(300);
            //使用更新监听器
            final int finalMw1 = mw;
            final int finalMw3 = mw;
            va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();

                    ypTitle1.getLayoutParams().width = currentValue;
                    ypTitle3.getLayoutParams().width = currentValue;

                    ypTitle2.getLayoutParams().width = finalMw1 - currentValue;
                    ypTitle4.getLayoutParams().width = finalMw3 - currentValue;
                }
            });
            va1.start();

            final int finalMh = mh;
            ValueAnimator va2 = ValueAnimator.ofInt(ypTitle1.getHeight(), finalMh).setDuration(300);
            //使用更新监听器
            va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();

                    ypTitle1.getLayoutParams().height = currentValue;
                    ypTitle4.getLayoutParams().height = currentValue;
                }
            });
            va2.start();

            final int finalSh = sh;
            // Only this listener calls requestLayout; the size changes from the other two
            // animators show up when that layout pass runs.
            ValueAnimator va3 = ValueAnimator.ofInt(ypTitle2.getHeight(), finalSh).setDuration(300);
            //使用更新监听器
            va3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();

                    ypTitle2.getLayoutParams().height = currentValue;
                    ypTitle3.getLayoutParams().height = currentValue;
                    ypTitle3.requestLayout();
                }
            });
            va3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only va3's end clears the guard, so all three animators must keep the same
                    // 300 ms duration.
                    showTypeAnimating = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va3.start();

            // In normal mode tv_5 and tv_6 fade in from 0 to 1, and in the alternate mode they
            // fade out from 1 to 0.
            float a = 0;
            float b = 1;

            if (!listType.equals(LIST_TYPE_NORMAL)) {
                a = 1;
                b = 0;
            }
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(ypTitle5, "alpha", a, b);
            animator1.setDuration(300);
            animator1.start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ypTitle6, "alpha", a, b);
            animator2.setDuration(300);
            animator2.start();
        }
    }
    /**
     * After 100 ms, lets the adapter update its rows, then plays the fade-in animation on every
     * visible data row.
     */
    public final void highlightVisibleItems() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                int firstVisibleItem = listView.getFirstVisiblePosition(); //第一个可见的位置
                int lastVisibleItem = listView.getLastVisiblePosition(); //最后一个可见的位置
                // Child indexes are relative to the first visible position, so i +
                // firstVisibleItem is the list position; the two leading rows (positions 0 and 1)
                // are skipped.
                for (int i = 0; i <= lastVisibleItem - firstVisibleItem; i++) {

                    if (i < listView.getChildCount()) {
                        View itemView = listView.getChildAt(i);
                        if (itemView != null) {
                            if(i+firstVisibleItem>=2){
                                Animation animation = AnimationUtils.loadAnimation(PersonList.this, R.anim.alpha_show_person_home);//加载动画资源文件
                                itemView.startAnimation(animation); //开始动画
                            }

                        }
                    }
                }
            }
        }, 100);
    }
    /**
     * When the screen came from a push and is the only entry on MyApplication.activityStack,
     * TabHostAct is opened with CLEAR_TOP before finishing.
     */
    public final void exitPage() {
        if (fromPush) {
            if (MyApplication.activityStack.size() <= 1) {
                Intent intent = new Intent(PersonList.this, TabHostAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PersonList.this.startActivity(intent);
            }
        }
        finish();
    }
    /**
     * Unchecks every tab button and hides every picker fragment in the caller's transaction; the
     * caller commits it.
     */
    public void hideAllTabs(FragmentTransaction transaction) {
        for (int i = 0; i < tabButtons.length; i++) {
            this.tabButtons[i].setChecked(false);
        }
        for (int i = 0; i < tabFragments.length; i++) {
            transaction.hide(tabFragments[i]);
        }
    }
    /**
     * Flips sirenState between "0" and "1", updates the banner image to match and reloads from
     * page 1.
     */
    public final void toggleSiren() {
        if (!isLoggedIn()) {
            openLogin();
            return;
        }
        if (dataLoader.loading) {
            return;
        }
        if (sirenState.equals("0")) {
            sirenState = "1";
            sirenParentLayout.setBackgroundResource(R.drawable.person_list_ershouche_yes);
        } else {
            sirenState = "0";
            sirenParentLayout.setBackgroundResource(R.drawable.person_list_ershouche_no);
        }
        listAdapter.enabled = true;
        reloadList(false);
    }
    /**
     * Starts loading the current page. It gives up early when isLoggedIn is false, when there is
     * no next page or when a request is running, and always ends the pull-refresh state on those
     * paths.
     */
    public final void requestList() {
        if (!isLoggedIn()) {
            // With isLoggedIn false the list is hidden, the no-network layout is shown and
            // openLogin is called.
            listView.setVisibility(View.GONE);
            openLogin();
            noNetLayout.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            return;
        }
        noNetLayout.setVisibility(View.GONE);
        if (!hasNextPage) {
            listView.onRefreshComplete();//反馈刷新完毕
            return;
        }
        if (!dataLoader.loading) {
            // The full-screen spinner appears only when nothing has been loaded yet for the
            // current list type; later pages keep the list visible and use the footer.
            if (listType == LIST_TYPE_NORMAL) {

                if (pageItems.size() == 0) {
                    listView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingImage.startSpinning();
                    updateShadowVisibility(0);
                }

            } else if (listType == LIST_TYPE_ALT) {
                if (pageItemsAlt.size() == 0) {
                    listView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingImage.startSpinning();
                    updateShadowVisibility(0);
                }
            }
            // The current selection is saved to FilterState with the same pairings the field
            // initialisers read.
            FilterState.categoryId = cityId;
            FilterState.categoryName = categoryId;
            FilterState.regionId = subCategoryId;
            FilterState.regionName = keyword;
            FilterState.minPrice = categoryIndex;
            FilterState.maxPrice = subCategoryIndex;
            FilterState.sortField = sortIndex;


            // Marked as loading before the request starts, so the guards elsewhere refuse
            // overlapping requests.
            dataLoader.loading = true;
            // The loader receives the lists to fill and the handler to post results to, together
            // with the ids, page number, keyword, sort type, filter JSON, siren state and list
            // type.
            dataLoader.configure(pageItems, handler, cityId, categoryId, subCategoryId, "" + pageNumber, keyword, sortType, "0", "0", selectInfoJson, sirenState, bannerList, gridAdList, pageItemsAlt, listType);
            dataLoader.setLoadState(categoryIndex);
            dataLoader.requestList();
        } else {
            listView.onRefreshComplete();//反馈刷新完毕
        }
    }
    public final void openPost() {
        listHelper.toggle();
    }
    public final void openPostAlt() {
        listHelper.toggle();
    }
    @Override
    public void showLoadingDialog(String prompt) {
        if (loadingDialog5 == null) {
            loadingDialog5 = new DimDialog(this, R.style.dialog_loading);
            loadingDialog5.setContentViewWithDim(R.layout.dialog_loading, 0.6F);
            loadingTextView = (TextView) loadingDialog5.findViewById(R.id.loading_textview);
        }
        if (loadingTextView != null) {
            loadingTextView.setText(prompt);
        }
        loadingDialog5.show();

    }
    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog5 != null) {
            loadingDialog5.dismiss();
            loadingDialog5 = null;
        }
    }
    @Override
    public void openHome() {
        ToastUtil.openHome(this);
    }
    @Override
    public void navigateTo(String message) {
        ToastUtil.showToast(this, message);
    }

    @Override
    public boolean isLoggedIn() {
        return !NetworkUtils.checkNetwork(this).equals("");
    }

    @Override
    public void openLogin() {
        ToastUtil.openLogin(this);
    }
    /**
     * Either of the two "all areas" labels becomes "选择区域", which turns off the area button's
     * highlight; any other text turns it on.
     */
    public void setFilterText(String text) {
        if (text.equals("全部区域") || text.equals("所有地区")) {
            text = "选择区域";
        }
        if (text.equals("选择区域")) {
            areaButton.setHighlighted(false);
        } else {
            areaButton.setHighlighted(true);
        }
        areaButton.setText(text);
    }
    @Override
    public void onCategoryPicked(String pid, String sid, int index, int subIndex, String title) {
        boolean redirect = needJiaoyouRedirect(pid, sid);
        if (redirect) {
            Intent intent = new Intent(PersonList.this, JiaoyouActivity.class);
            intent.putExtra("isfirst", false);
            intent.putExtra("pid", pid);
            intent.putExtra("sid", sid);
            startActivity(intent);
        } else {
            cityId = pid;
            categoryId = sid;
            categoryIndex = index;
            subCategoryIndex = subIndex;
            // Picking a category clears the sort and city indexes and the keyword.
            sortIndex = -1;
            cityIndex = -1;

            regionName = title;
            keyword = "";

            // commitAllowingStateLoss lets the fragment hide even if the activity state was
            // already saved, because the callback can arrive at any time.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(tabFragments[0]);
            transaction.commitAllowingStateLoss();
            tabButtons[0].setChecked(false);

            tempParams = pid + sid + subCategoryId;

            // The selection key is unchanged from the last successful load, so the current list
            // stays and nothing reloads.
            if (tempParams.equals(tempStore.getString("tempParams"))) {

            } else {
                // The stored key is cleared before reloading, so if this load fails, choosing the
                // same selection again still reloads.
                tempStore.putString("tempParams","");
                resetFilterLayout();
                selectInfoJson = "{}";

                FilterState.categoryId = pid;
                FilterState.categoryName = sid;
                FilterState.minPrice = index;
                FilterState.maxPrice = subIndex;
                FilterState.sortField = -1;
                FilterState.cityId = -1;
                // typeName is looked up with index, so index must be a valid position in
                // mainCategoryNames.
                FilterState.typeName = YellowPageData.mainCategoryNames[index];
                FilterState.keyword = title;
                FilterState.regionName = "";
                listAdapter.enabled = true;

                if (categoryIndex != -1 && categoryIndex < FragmentCategoryList_New.categoryNames.length)
                    categoryButton.setText(FragmentCategoryList_New.categoryNames[categoryIndex]);

                reloadList(false);
            }
        }
    }
    /**
     * Same as onCategoryPicked but also sets the area id, index and label, and uses the given area
     * id in the key rather than the current one.
     */
    public void applyCategoryAndArea(String pid, String sid, int index, int subIndex, String title, String areaId, int areaIndex, String areaLabel) {
        boolean redirect = needJiaoyouRedirect(pid, sid);
        if (redirect) {
            Intent intent = new Intent(PersonList.this, JiaoyouActivity.class);
            intent.putExtra("isfirst", false);
            intent.putExtra("pid", pid);
            intent.putExtra("sid", sid);
            startActivity(intent);
        } else {
            cityId = pid;
            categoryId = sid;
            categoryIndex = index;
            subCategoryIndex = subIndex;
            sortIndex = -1;
            cityIndex = -1;

            regionName = title;
            keyword = "";
            subCategoryId = areaId;
            districtIndex = areaIndex;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(tabFragments[0]);
            transaction.commitAllowingStateLoss();
            tabButtons[0].setChecked(false);

            tempParams = pid + sid + areaId;

            if (!tempParams.equals(tempStore.getString("tempParams"))) {
                tempStore.putString("tempParams","");
                resetFilterLayout();
                selectInfoJson = "{}";

                FilterState.categoryId = pid;
                FilterState.categoryName = sid;
                FilterState.minPrice = index;
                FilterState.maxPrice = subIndex;
                FilterState.sortField = -1;
                FilterState.cityId = -1;
                FilterState.typeName = YellowPageData.mainCategoryNames[index];
                FilterState.keyword = title;
                FilterState.regionName = "";
                listAdapter.enabled = true;
                // Makes the list visible again, since a no-network state may have hidden it.
                listView.setVisibility(View.VISIBLE);

                if (index != -1 && index < FragmentCategoryList_New.categoryNames.length)
                    categoryButton.setText(FragmentCategoryList_New.categoryNames[index]);

                setFilterText(areaLabel);
                reloadList(false);
            }
        }
    }
    /**
     * Applies a raw id pair: resolveSelection fills the indexes and title, or replaces both ids
     * with the first record's when the pair is unknown; then it reloads only when the key changed.
     */
    public void applyCategoryIds(String pid, String sid) {
        cityId = pid;
        categoryId = sid;
        resolveSelection(pid, sid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[0]);
        transaction.commitAllowingStateLoss();
        tabButtons[0].setChecked(false);

        tempParams = pid + sid + subCategoryId;
        if (!tempParams.equals(tempStore.getString("tempParams"))) {
            tempStore.putString("tempParams","");
            resetFilterLayout();
            selectInfoJson = "{}";
            listAdapter.enabled = true;
            int index = categoryIndex;
            if (index != -1 && index < FragmentCategoryList_New.categoryNames.length)
                categoryButton.setText(FragmentCategoryList_New.categoryNames[index]);
            reloadList(false);
        }
    }
    /**
     * Picks the first record of the first group with indexes 0 and 1, refreshes the titles and
     * runs initData again, which rebuilds the lists and adapter.
     */
    public void resetToDefaultCategory() {
        BaseRecord record = regionTable[0][0];
        cityId = record.getParentId();
        categoryId = record.getSubId();
        regionName = record.getTitle();
        categoryIndex = 0;
        subCategoryIndex = 1;
        refreshTitles();
        initData();
    }
    // 按传入的分类id查找对应的分类，找不到时使用第一个分类
    public final void resolveSelection(String pid, String sid) {
        boolean found = false;
        // A blank pid or "0" skips the search and goes straight to the default.
        if (AppUtils.isNotBlank(pid) && !pid.equals("0")) {
            int groupCount = regionTable.length;
            for (int i = 0; i < groupCount; i++) {
                int itemCount = regionTable[i].length;
                // With a usable sid, each record in every group is compared on both ids; the inner
                // break leaves only the current group, and the outer loop goes on scanning.
                if (AppUtils.isNotBlank(sid) && !sid.equals("0")) {
                    for (int j = 0; j < itemCount; j++) {
                        BaseRecord record = regionTable[i][j];
                        String recordPid = record.getParentId();
                        String recordSid = record.getSubId();
                        if (pid.equals(recordPid) && sid.equals(recordSid)) {
                            regionName = record.getTitle();
                            categoryIndex = record.getSize();
                            subCategoryIndex = record.getSubIndex();
                            found = true;
                            break;
                        }
                    }
                } else {
                    // Without a usable sid, only the first record of each group is compared, and
                    // its sid then replaces categoryId.
                    BaseRecord record = regionTable[i][0];
                    if (pid.equals(record.getParentId())) {
                        categoryId = record.getSubId();
                        regionName = record.getTitle();
                        categoryIndex = record.getSize();
                        subCategoryIndex = record.getSubIndex();
                        found = true;
                        break;
                    }
                }
            }
        }
        // If nothing matched, both ids are replaced by the first record's, with index 0 and
        // sub-index 1.
        if (!found) {
            BaseRecord record = regionTable[0][0];
            cityId = record.getParentId();
            categoryId = record.getSubId();
            regionName = record.getTitle();
            categoryIndex = 0;
            subCategoryIndex = 1;
        }
    }
    /**
     * Resets everything that depends on the category: the filter panel, siren, map button, list
     * type and indicator sizes.
     */
    public final void resetFilterLayout() {

        // Only these categoryId values show the filter button and load the filter page.
        String[] supportScreen = {"42","183","231","234","215"};
        //筛选
        boolean flag = false;
        for (int i = 0; i < supportScreen.length; i++) {
            if (categoryId.equals(supportScreen[i])) {
                flag = true;
                break;
            }
        }
        if (flag) {
            filterLayout.setVisibility(View.VISIBLE);
            filterSpaceText.setVisibility(View.VISIBLE);
            // The panel is kept visible at 1x1 px, so loadSelectInfo's page loads in the
            // background and popupHandler does not show its dialog; showFilterPopup later expands
            // it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shaixuanPopup.getLayoutParams();
            layoutParams.width = 1;
            layoutParams.height = 1;
            shaixuanPopup.setLayoutParams(layoutParams);
            shaixuanPopup.setVisibility(View.VISIBLE);
            filterText.getPaint().setFakeBoldText(false);
            filterText.setTextColor(0xff333333);
            filterIcon.setBackgroundResource(R.drawable.person_list_shaixuan_icon);
            loadSelectInfo();
        } else {
            filterLayout.setVisibility(View.GONE);
            filterSpaceText.setVisibility(View.GONE);
        }
        // The siren state returns to "0" with its banner hidden on each category reset.
        sirenState = "0";
        sirenParentLayout.setBackgroundResource(R.drawable.person_list_ershouche_no);
        sirenParentLayout.setVisibility(View.GONE);
        postImage.setVisibility(View.VISIBLE);
        if (categoryId.equals("42")) {
            mapAnimation.setVisibility(View.VISIBLE);
        } else {
            mapAnimation.setVisibility(View.GONE);
        }
        listType = LIST_TYPE_NORMAL;//初始化一个普通类型
        // These sizes (5 dp squares and 13 dp bars) are the normal-type end values that
        // toggleShowType also animates to.
        int mw = DisplayUtils.dpToPx(this, 5);
        int mh = DisplayUtils.dpToPx(this, 5);

        ypTitle1.getLayoutParams().width = mw;
        ypTitle1.getLayoutParams().height = mh;
        ypTitle3.getLayoutParams().width = mw;
        ypTitle3.getLayoutParams().height = mh;
        ypTitle5.getLayoutParams().width = mw;
        ypTitle5.getLayoutParams().height = mh;

        int sw = DisplayUtils.dpToPx(this, 13);
        int sh = DisplayUtils.dpToPx(this, 5);

        ypTitle2.getLayoutParams().width = sw;
        ypTitle2.getLayoutParams().height = sh;

        ypTitle4.getLayoutParams().width = sw;
        ypTitle4.getLayoutParams().height = sh;

        ypTitle6.getLayoutParams().width = sw;
        ypTitle6.getLayoutParams().height = sh;

        ypTitle5.setAlpha(1);
        ypTitle6.setAlpha(1);
        ypTitle6.requestLayout();
    }
    @Override
    public void onYellowpageSelected(String pid, String sid, int index, int subIndex, String title) {

        // FilterState is cleared before the service fields are set, so no category or area values
        // from earlier remain.
        FilterState.reset();
        FilterState.categoryId = pid;
        FilterState.categoryName = sid;
        FilterState.sortField = index;
        FilterState.cityId = subIndex;
        FilterState.regionId = "0";
        FilterState.districtId = 0;
        // A subIndex of 0 means the title names the whole group, so typeName is the title and the
        // keyword is empty.
        if (subIndex == 0) {
            FilterState.typeName = title;
            FilterState.keyword = "";
        } else {
            FilterState.typeName = YellowPageData.serviceCategoryNames[index];
            FilterState.keyword = title;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[1]);
        transaction.commit();
        tabButtons[1].setChecked(false);
        // For this pid, with AppConstants.IS_PUSH_ENABLED_FLAG false, the stored "locationCountry"
        // value decides the path: "CN" only shows a message; otherwise, if both stored coordinates
        // parse to 0 (including when blank), a location-failure message appears, and if not,
        // EighteenActivity opens.
        if (pid.equals("139") && !AppConstants.IS_PUSH_ENABLED_FLAG) {
            //判断定位 放行 18岁进入个人
            String country = tempStore.getString("locationCountry");
            if (!country.equals("CN")) {
                String longitude = tempStore.getString("lastLocationLongitude");
                String latitude = tempStore.getString("lastLocationLatitude");
                float fdlongitude = 0f;
                if (AppUtils.isNotBlank(longitude)) {
                    fdlongitude = Float.parseFloat(longitude);
                }
                float fdlatitude = 0f;
                if (AppUtils.isNotBlank(latitude)) {
                    fdlatitude = Float.parseFloat(latitude);
                }
                if (fdlongitude == 0f && fdlatitude == 0f) {
                    navigateTo("定位失败");
                } else {
                    country = tempStore.getString("locationCountry");
                    if (!country.equals("CN")) {
                        Intent intent = new Intent(PersonList.this, EighteenActivity.class);
                        intent.putExtra("from", "person_list");
                        intent.putExtra("parentFrom", parentFrom);
                        startActivity(intent);
                    } else {
                        navigateTo("您所在区域由于法律原因，无法显示该内容");
                    }
                }
            } else {
                navigateTo("您所在区域由于法律原因，无法显示该内容");
            }

        } else if (parentFrom.equals(TAB_PERSON_FROM) || parentFrom.equals(TAB_HOME_FROM)) {
            Intent intent = new Intent();
            intent.setClass(this, YellowpageList.class);
            intent.putExtra("from", "person_list");
            startActivity(intent);
        } else if (parentFrom.equals(YELLOW_PAGE_FROM)) {
            YellowpageList list = YellowpageList.instance;
            if (list != null) {
                list.applyAreaSelection(pid, sid, index, subIndex, title, "0", 0, "选择区域");
            }
            finish();
        }

    }
    @Override
    public void onAreaPicked(String did, String ddn, int index) {
        subCategoryId = did;
        districtIndex = index;
        tempParams = cityId + categoryId + subCategoryId;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabFragments[2]);
        transaction.commit();
        tabButtons[2].setChecked(false);
        if (tempParams.equals(tempStore.getString("tempParams"))) {

        } else {
            tempStore.putString("tempParams","");

            FilterState.districtId = index;

            listAdapter.enabled = true;

            regionLabel = ddn;
            setFilterText(ddn);
            reloadList(false);
        }
    }
    /**
     * Loads the filter page into the web view, with categoryId as the sort id plus build and
     * version values, and AppUtils adds the user parameters.
     */
    public final void loadSelectInfo() {
        String big = tempStore.getString("appVersion_big");
        String version = new AppInfo().getBuild(this);

        String url = ApiConstants.appUrl + "v" + tempStore.getString("appVersion_big") + "/infos/selectInfo5.8.9.php?sortid=" + categoryId + "&fromapp=1&os=android&build=" + version + "&bigV=" + big + "&clearselect=1";
        url = AppUtils.appendUserParamsUrl(url);
        webView.loadUrl(url);
    }

    // 头部广告图，数据为JSON数组，取第一项的pic和url
    public void showHeaderAd(String adJson) {
        String picUrl = "";
        String linkUrl = "";
        if (AppUtils.isNotBlank(adJson)) {
            JSONObject adObject = null;
            try {
                JSONArray array = new JSONArray(adJson);
                if (array.length() > 0) {
                    adObject = array.getJSONObject(0);
                }
                if (adObject != null) {
                    picUrl = adObject.getString("pic");
                }
            } catch (Exception e) {
                adObject = null;
                picUrl = "";
            }
            // The link is read only when an object was parsed, and a failure there leaves an empty
            // link while still showing the picture.
            if (adObject != null) {
                try {
                    picUrl = AppUtils.resolveImageUrl(this, picUrl);
                    linkUrl = adObject.getString("url");
                } catch (Exception e) {
                    linkUrl = "";
                }
            }
        }
        if (AppUtils.isNotBlank(picUrl)) {
            adFrame.setVisibility(View.VISIBLE);
            Glide.with(this).load(picUrl).apply(loadingOptions).into(adImage);
            final String adLink = linkUrl;
            adFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad link uses the same "phone|ext" rule as onItemClick before it goes to
                    // AppUtils.openAd.
                    String mobileNumber = adLink;
                    if (AppUtils.isNotBlank(mobileNumber)) {
                        String phone = "";
                        String phoneExt = "";
                        if (mobileNumber.indexOf("|") != -1) {
                            String[] mobileInfo = mobileNumber.split("\\|", -1);
                            phone = mobileInfo[0];
                            phoneExt = mobileInfo[1];
                            mobileNumber = "";
                        }
                        AppUtils.openAd(PersonList.this, phone, phoneExt, mobileNumber);
                    }
                }
            });
        } else {
            adFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one header row per ad item with title, image, mark, contact and language. The
     * list-type switch and the result count appear only for categoryId "42", even when the list is
     * empty.
     */
    public void showAdsList(List<AdItem3> list, String houseCount) {
        if (AppUtils.isEmptyList(list)) {
            adsListLayout.setVisibility(View.GONE);
        } else {
            adsListLayout.setVisibility(View.VISIBLE);
            adsListLayout.removeAllViews();
            for (int position = 0; position < list.size(); position++) {
                final AdItem3 adItem = list.get(position);
                View itemView = View.inflate(this, R.layout.yellow_listview_item_other_new, null);
                RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
                ImageView image = (ImageView) itemView.findViewById(R.id.img);
                TextView topmarkText = (TextView) itemView.findViewById(R.id.tv_pic_num);
                TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
                TextView contactNameText = (TextView) itemView.findViewById(R.id.tv_contacter);
                TextView languageText = (TextView) itemView.findViewById(R.id.tv_language);
                TextView adsHelp = (TextView) itemView.findViewById(R.id.tv_ads_help);
                TextView lineView = (TextView) itemView.findViewById(R.id.tv_line);

                //1文章标题
                String title = adItem.getTitle();
                if (AppUtils.isNotBlank(title)) {
                    titleView.setText(Html.fromHtml(title));
                } else {
                    titleView.setText("");
                }
                //2文章图片
                String imageUrl = adItem.getImageUrl();
                if (AppUtils.isNotBlank(imageUrl)) {
                    // Image names are joined to ApiConstants.userAvatarUrl, and a blank name shows
                    // the no-picture image.
                    Glide.with(this).load(ApiConstants.userAvatarUrl + imageUrl).apply(itemOptions).into(image);
                } else {
                    image.setImageResource(R.drawable.pic_loading_nopic);
                }

                String shoparm = adItem.getParentName();
                if (AppUtils.isNotBlank(shoparm)) {
                    topmarkText.setText(shoparm);
                    topmarkText.setVisibility(View.VISIBLE);
                    topmarkText.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
                } else {
                    topmarkText.setVisibility(View.GONE);
                }

                //联系人
                String msgRaw2 = adItem.getRawTags();
                if (AppUtils.isNotBlank(msgRaw2)) {
                    contactNameText.setText(msgRaw2);
                    contactNameText.setVisibility(View.VISIBLE);
                } else {
                    contactNameText.setVisibility(View.GONE);
                }

                //语言
                String msgRaw3 = adItem.getSource();
                if (AppUtils.isNotBlank(msgRaw3)) {
                    languageText.setText(msgRaw3);
                    languageText.setVisibility(View.VISIBLE);
                } else {
                    languageText.setVisibility(View.GONE);
                }
                // For cityId values other than "60" and "100" the rows use 15 dp padding with 10
                // dp above the first row and no divider; for those two they use 20 dp padding, 15
                // dp above the first row, and a divider.
                if (!cityId.equals("60") && !cityId.equals("100")) {
                    if (position == 0) {
                        rootLayout.setPadding(paddingLeft, firstPaddingTop, paddingRight, paddingBottom);
                    } else {
                        rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                    lineView.setVisibility(View.GONE);
                } else {
                    if (position == 0) {
                        rootLayout.setPadding(paddingLeft, adFirstPaddingTop, paddingRight, adPaddingBottom);
                    } else {
                        rootLayout.setPadding(paddingLeft, adPaddingTop, paddingRight, adPaddingBottom);
                    }
                    lineView.setVisibility(View.VISIBLE);
                }
                // Flagged items get a help link that opens a ContactDialog; for categoryId "42"
                // its bottom margin is 15 dp, otherwise 5 dp.
                if (adItem.getFavorite()) {
                    adsHelp.setVisibility(View.VISIBLE);
                    adsHelp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ContactDialog(PersonList.this).toggle();
                        }
                    });
                    lineView.setVisibility(View.GONE);
                    if (categoryId.equals("42")) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adsHelp.getLayoutParams();
                        params.setMargins(paddingLeft, DisplayUtils.dpToPx(PersonList.this, 5), paddingRight, paddingBottom);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adsHelp.getLayoutParams();
                        params.setMargins(paddingLeft, DisplayUtils.dpToPx(PersonList.this, 5), paddingRight, DisplayUtils.dpToPx(PersonList.this, 5));
                    }
                } else {
                    adsHelp.setVisibility(View.GONE);
                }
                adsListLayout.addView(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonList.this, AdDetailAct.class);
                        intent.putExtra("adId", adItem.getAdId());
                        PersonList.this.startActivity(intent);
                    }
                });
            }
        }
        if (categoryId.equals("42")) {
            showTypeContainer.setVisibility(View.VISIBLE);
            houseNumText.setText("为您找到" + houseCount + "个房源");
        } else {
            showTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the service shortcut strip: ten fixed entries in shuffled order followed by a
     * "more" item.
     */
    public final void initYellowPageEntries() {
        int[] icons = {R.drawable.tab_home_jiazheng, R.drawable.tab_home_zhuangxiu, R.drawable.tab_home_banyunwuliu,
                R.drawable.tab_home_cheliangchux, R.drawable.tab_home_liuxueyim, R.drawable.tab_home_jiaoyupeixun,
                R.drawable.tab_home_shangwufuwu, R.drawable.tab_home_shangwufuwu, R.drawable.tab_home_jiangkanshenghuo,
                R.drawable.tab_home_lierenyimei};
        String[] titles = {"生活家政", "装修维护", "搬运物流", "车辆出行", "移民留学", "教育培训",
                "地产服务", "商务服务", "健康生活", "丽人医美"};
        String[] details = {"短租/清洁/保姆/婚庆",
                "电工/装修/维护/除虫",
                "搬家/代购/仓储/物流",
                "接送/租车/考牌/保养",
                "签证/入籍/公私院校",
                "雅思/托福/私教/兴趣",
                "按揭/经纪/物业/保险",
                "理财/律师/设计/编程",
                "健身/看诊/推拿/按摩",
                "医美/脱毛/纹身/美发"};
        ypContainer.removeAllViews();
        ArrayList<HomeYpItem> items = new ArrayList<>();
        // The count of 10 matches the lengths of the icons, titles and details arrays.
        for (int i = 0; i < 10; i++) {
            HomeYpItem item = new HomeYpItem();
            item.setTitle(titles[i]);
            item.setDrawableId(icons[i]);
            item.setDetail(details[i]);
            item.setPosition(i);
            items.add(item);
        }
        // 打乱入口顺序
        Random random = new Random();
        ArrayList<HomeYpItem> shuffledItems = new ArrayList<>();
        if (AppUtils.isNotEmptyList(items)) {
            int size = items.size();
            // Each step moves a random remaining entry into the new list, so every order is
            // equally likely; with three entries A, B, C, drawing 1 then 0 then 0 gives B, A, C.
            for (int i = 0; i < size; i++) {
                int randomIndex = random.nextInt(items.size());
                shuffledItems.add(items.get(randomIndex));
                items.remove(randomIndex);
            }
        }
        for (int i = 0; i < shuffledItems.size(); i++) {
            View itemView = View.inflate(this, R.layout.home_yp_item_new_personlist, null);
            TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
            HomeYpItem item = shuffledItems.get(i);
            titleView.setText(item.getTitle());
            ((TextView) itemView.findViewById(R.id.tv_title_2)).setText(item.getDetail());
            ((ImageView) itemView.findViewById(R.id.img)).setBackgroundResource(item.getDrawableId());
            // Each entry keeps its original index, so a click sends the unshuffled position to
            // LifeServiceAct.
            final int itemPosition = item.getPosition();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PersonList.this, LifeServiceAct.class);
                    intent.putExtra("position", itemPosition);
                    if (parentFrom.equals(YELLOW_PAGE_FROM)) {
                        intent.putExtra("from", "from_yellowpage");
                    } else {
                        intent.putExtra("from", "from_personlist");
                    }
                    PersonList.this.startActivity(intent);
                }
            });
            ypContainer.addView(itemView);
        }
        // The "more" item at the end opens LifeServiceAct without a position, choosing the "from"
        // value the same way as the drag-more callback.
        View moreView = View.inflate(this, R.layout.include_home_yp_item_more, null);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentFrom.equals(YELLOW_PAGE_FROM)) {
                    startActivity(new Intent(PersonList.this, LifeServiceAct.class).putExtra("from", "from_yellowpage"));
                } else {
                    startActivity(new Intent(PersonList.this, LifeServiceAct.class).putExtra("from", "from_personlist"));
                }
            }
        });
        ypContainer.addView(moreView);
    }

    /**
     * Receives the list's load and scroll events: it requests the next page at the bottom and
     * tracks row heights to work out the scroll offset.
     */
    public class ScrollListener implements PullToRefreshListView.OnLoadListener {
        /**
         * Height and top of a row, recorded when it was the first visible row.
         */
        public class ItemHeight {
            public int height = 0;
            public int top = 0;
        }

        /**
         * Keyed by list position; a row's entry is written only when it is the first visible one,
         * so rows skipped by fast scrolling have no entry.
         */
        public SparseArray heights = new SparseArray(0);
        public int firstVisibleIndex = 0;

        @Override
        public void onBottomReached(boolean arg0) {
            if (arg0) {
                if (!dataLoader.loading) {
                    requestList();
                }
            }
        }
        @Override
        public void onRangeChanged(int firstVisibleItem, int visibleItemCount) {

        }
        @Override
        public void onScrollState(int newState) {

        }
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleIndex = firstVisibleItem;
            View firstVisibleItemView = view.getChildAt(0);
            if (firstVisibleItemView != null) {
                ItemHeight itemHeight = (ItemHeight) heights.get(firstVisibleItem);
                if (itemHeight == null) itemHeight = new ItemHeight();
                itemHeight.height = firstVisibleItemView.getHeight();
                itemHeight.top = firstVisibleItemView.getTop();
                // SparseArray.append falls back to put when the key is not larger than the last
                // one, so revisiting a position replaces its entry.
                heights.append(firstVisibleItem, itemHeight);
                int scrollY = computeScrollOffset();
                scrollOffset = scrollY;
                updateShadowVisibility(scrollY);
            }
        }
        /**
         * Sums the recorded heights of every row above the first visible one and subtracts that
         * row's top. For example, heights 100 and 200 with row 2's top at -30 give 300 + 30 = 330
         * px.
         */
        public final int computeScrollOffset() {
            int scrollOffset = 0;
            for (int i = 0; i < firstVisibleIndex; i++) {
                ItemHeight itemHeight = (ItemHeight) heights.get(i);
                if (itemHeight != null) scrollOffset += itemHeight.height;
            }

            ItemHeight itemHeight = (ItemHeight) heights.get(firstVisibleIndex);
            if (itemHeight == null) itemHeight = new ItemHeight();

            return scrollOffset - itemHeight.top;
        }

        @Override
        public void onFlingSpeed(boolean fast) {

        }

        @Override
        public void onScrollStarted() {
            listAdapter.enabled = false;
        }
    }
}
