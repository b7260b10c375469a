/*
 * Shows one of six lists of the signed-in user's own content, chosen by the "type" intent extra:
 * personal posts, yellow-page posts, shop reviews, forum threads, claimed shops or published
 * shops. loadData resets paging and posts the first request. InfoListCallback parses each JSON
 * page into the type's temp list and then replaces or extends the visible list, and
 * ListScrollCallback calls reloadData for the next page when the list reaches its bottom.
 * PostListAdapter reads whichever list matches type, binds its rows and wires row buttons to
 * editItem, confirmDelete, refreshInfo, the pay screens and the share popups. The deleting flag is
 * shared by refresh, delete and the row menu, so a new operation is refused while one is marked in
 * progress; the MyPostList_New$...Callback classes reach back into this screen through the static
 * helpers at the end.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyGridView;
import com.view.RoundAngleFrameLayout;

import app.adapter.ForumPicAdapter;
import app.adapter.ShopGlidePicAdapter;
import callback.ResultCallback;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.FilterOptions2;
import app.config2.ForumQuotaManager;
import app.dialog.ConfirmDialog;
import image.ImageOptions;
import app.listener.ImageLoadListener;
import listener.EndlessScrollListener;
import model.ActivityHelper;
import app.model.AddressRecord;
import app.model.AdItem3;
import app.model.ContactItem;
import app.model.TaggedMessage;
import app.model.ItemRecord;
import app.model.PlaceInfo;
import app.model.SevenPartRecord;
import app.popup.MoreOperatePopup;
import app.popup.SharePopup5;
import app.popup.SharePopupWindow;
import app.shop.CenteredImageSpan2;
import app.image.CenterCropTransform;
import app.image.CircleTransform;
import app.image.RoundedCornersTransform;
import util.AppUtils;
import app.util.DataLookup;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * showLoading, dismissLoading, showToast, isNetworkAvailable, showNetworkError, initImmersionBar
 * and savedState are not declared here, so they come from BaseActivity or its ancestors; the click
 * handler for btn_left and the publish buttons is this activity itself.
 */
public class MyPostList_New extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "type" extra, compared with equals throughout. A missing or empty extra
     * becomes TYPE_PERSON in onCreate. Any other unknown value leaves the title empty and falls
     * into the personal/yellow-page else branches of loadData, the adapter and the callbacks.
     */
    public static final String TYPE_PERSON = "person";
    public static final String TYPE_YELLOWPAGE = "yellowpage";
    public static final String TYPE_SHOP_PINGJIA = "shop_pingjia";
    public static final String TYPE_FORUM = "forum";
    public static final String TYPE_SHOP_RENLING = "shop_renling";
    public static final String TYPE_SHOP = "shop";
    private RelativeLayout leftButton;
    private TextView titleView;
    private ListView listView;
    private View footerView;
    private RelativeLayout loadingLayout;
    private LinearLayout noDataFootLayout;
    private TextView footTextView;
    /**
     * Chosen once in onCreate and never changed afterwards, so every per-type branch in the
     * adapter, the callbacks and the click handlers sees the same value for the life of the
     * screen.
     */
    private String type = TYPE_PERSON;
    private Context appContext;

    /**
     * Review share popup, created anew on each review share click in bindPingjiaItem.
     */
    public SharePopup5 sharePopup5;
    /**
     * Share popup used by person rows (through initShare) and by forum rows; each share click
     * replaces it with a new instance.
     */
    private SharePopupWindow shareHelper;
    private TextView tipsText;
    private PostListAdapter adapter;
    /**
     * Each list kind comes as a pair: the visible list that PostListAdapter reads and positions
     * index into, and a temp list that InfoListCallback fills from a single response before
     * copying it into the visible list. Only the pair that matches type is ever filled.
     */
    private ArrayList<AdItem3> personList = new ArrayList<>();
    private ArrayList<AdItem3> personListTemp = new ArrayList<>();
    private ArrayList<ItemRecord> pingjiaList = new ArrayList<>();
    private ArrayList<ItemRecord> pingjiaListTemp = new ArrayList<>();
    private ArrayList<ContactItem> forumList = new ArrayList<>();
    private ArrayList<ContactItem> forumListTemp = new ArrayList<>();
    private ArrayList<AddressRecord> renlingList = new ArrayList<>();
    private ArrayList<AddressRecord> renlingListTemp = new ArrayList<>();
    private ArrayList<SevenPartRecord> shopList = new ArrayList<>();
    private ArrayList<SevenPartRecord> shopListTemp = new ArrayList<>();
    private boolean dataChanged;
    /**
     * Used to format claimed-shop paid times. onCreate replaces both formatters with the result of
     * AppUtils.withVancouverTimeZone, so every date shown or compared here goes through that zone
     * setting.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats person and yellow-page post dates as day only in getView.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private PrefsStore prefs;
    /**
     * Sent unchanged as the "status" parameter on every list request; loadData and reloadData both
     * put it.
     */
    private String status = "all";
    /**
     * Sent as "isyp"; initViews sets "0" for personal and "1" for yellow-page lists, and other
     * types keep the default "0".
     */
    private String ypFlag = "0";
    /**
     * One-based page number, sent as "pageIndex" for personal and yellow-page lists and as "page"
     * for the rest. InfoListCallback increments it only after a response of 20 or more rows, so a
     * short page leaves it unchanged.
     */
    private int page = 1;

    /**
     * Built in loadData and kept between requests. reloadData overwrites only the paging, status,
     * isyp and sessionid entries, so the controlAction chosen in loadData carries over to every
     * later page.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Either "yes" or "no". Set from the size of the latest response; reloadData sends nothing
     * while it is "no" and only shows the end-of-list footer.
     */
    private String hasMoreFlag = "yes";
    /**
     * True from the moment a list request is posted until any InfoListCallback method runs;
     * onReachBottom checks it so scrolling to the bottom cannot start a second request for the
     * same page.
     */
    private boolean loadingMore = false;

    private ProgressBar moreProgress;
    private TextView moreText;
    /**
     * Footer text shown once no further page will be requested.
     */
    private final String emptyText = "没有更多的内容了";
    private boolean sharePending = false;
    private String shareTitle = "", shareContent = "", shareUrl = "", shareImage = "";
    private boolean initialLoad = true;
    /**
     * Busy flag for refresh and delete. refreshInfo and the delete methods refuse to start while
     * it is true, confirmDelete holds it while its dialog is open, and the person "more" menu will
     * not open during an operation. The callbacks clear it through setDeleting.
     */
    private boolean deleting = false;
    /**
     * From the "isPush" extra; goBack reads it to decide whether to open TabHostAct before
     * finishing.
     */
    private boolean isPush = false;
    private LinearLayout noDataLayout;
    private TextView noDataMsg;
    private TextView noDataButton;

    /**
     * Removes a personal post from the list when the detail screen broadcasts "AdDeleted";
     * registered in onCreate and unregistered in onDestroy.
     */
    private MineFabuAdDeleteReceiver deleteReceiver;

    /**
     * Universal Image Loader instance used only for the rows built directly in getView (personal,
     * yellow-page and claimed-shop rows); the bind* methods load with Glide instead.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public DisplayImageOptions displayOptions;
    /**
     * True while the list is being flung, as reported by onFlingChanged. getView then loads no URL
     * and shows only the placeholder from displayOptions.
     */
    private boolean scrollingFlag;
    private int lastPosition = -1, lastTop = -1;

    /**
     * Pixel width of one line of review text and the narrower width left for a second line once
     * "..." and "全文" are reserved; both are set in onCreate and used by InfoListCallback to fold
     * review content.
     */
    private float contentWidth = 0, contentEllipsisWidth = 0;
    private Paint textPaint;
    /**
     * Pixel size of one picture cell in the review and forum picture grids, three cells across;
     * computed in onCreate.
     */
    private int imageWidthIndex = 0, imageHeightIndex = 0;
    /**
     * Glide option sets. forumImageOptions center-crops with 4 dp rounded corners and is used for
     * the shop image in review rows; avatarOptions crops to a circle for review and forum avatars;
     * defaultImageOptions only sets placeholders and is used for published-shop thumbnails.
     */
    private ImageOptions forumImageOptions, avatarOptions, defaultImageOptions;

    /**
     * Lets onResume tell the resume right after onCreate apart from later ones.
     */
    private boolean firstResume = true;
    /**
     * Raw "pay_option" JSON array from the first claimed-shop response that carries one;
     * startRenlingPay and startShopPay turn it into a Bundle of pay choices.
     */
    private String payOptionJson = "";
    private LinearLayout renlingTipsLayout;
    /**
     * Link from the first claimed-shop response that carries one; copyUrlView copies it to the
     * clipboard and the claim tips layout is visible only when it is non-empty.
     */
    private String shopUrl;
    private TextView copyUrlView;

    /**
     * Created on the first "more" click of a personal row and reused for every row after that,
     * rebound to the tapped row each time.
     */
    private MoreOperatePopup popupMenu;

    /**
     * Guard for the autoLogin round trips in publishPingjia and the shop publish branch of
     * onClick, so repeated taps do not start several logins.
     */
    private boolean requesting = false;
    /**
     * Set in onDestroy; the autoLogin handlers check it so they do not show toasts or start
     * screens after the activity is gone.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the screen is recreated from saved state, setup stops here: no layout, receiver or
        // request is set up, and deleteReceiver stays null, which is why onDestroy checks it.
        if (savedInstanceState != null) {
            return;
        }
        dateTimeFormat = AppUtils.withVancouverTimeZone(dateTimeFormat);
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        setContentView(R.layout.act_my_post_list_new);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setup(this);
        initImmersionBar(activityHelper);

        // Adds this screen to the application's activity stack; finish removes it again, and
        // goBack reads the stack size.
        MyApplication.getInstance().addActivity(this);
        prefs = new PrefsStore(this);

        // getStringExtra gives null when the extra is absent; AppUtils.isEmpty below turns that
        // into TYPE_PERSON before any equals call on type.
        type = getIntent().getStringExtra("type");
        isPush = getIntent().getBooleanExtra("isPush", false);
        deleting = false;
        if (AppUtils.isEmpty(type)) {
            type = TYPE_PERSON;
        }

        // Registered before the network check. If there is no network the screen finishes at once,
        // and onDestroy still unregisters the receiver because deleteReceiver is set by then.
        deleteReceiver = new MineFabuAdDeleteReceiver();
        IntentFilter deleteFilter = new IntentFilter();
        deleteFilter.addAction("AdDeleted");
        registerReceiver(deleteReceiver, deleteFilter);
        if (!isNetworkAvailable()) {
            finish();
            return;
        }
        // The 4 dp corner radius is converted to pixels once here and shared by forumImageOptions.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(DisplayUtils.dpToPx(MyPostList_New.this, 4.0F));
        forumImageOptions = new ImageOptions()
                .transform(new CenterCropTransform(), // 缩放
                        roundedCornersTransform) // 圆角
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);
        avatarOptions = ImageOptions.bitmapTransform(new CircleTransform())
                .placeholder(R.drawable.tab_mine_avatar_default)
                .error(R.drawable.tab_mine_avatar_default)
                .fallback(R.drawable.tab_mine_avatar_default);
        defaultImageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        // For example, with a 1080 px window and 36 dp converting to 108 px, each of the three
        // picture cells is (1080 - 108) / 3 = 324 px wide, and the height keeps a 113:79 ratio:
        // 324 * 79 / 113 = 226.5, truncated to 226 px.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int windowWidth = display.getWidth();
        imageWidthIndex = (int) ((windowWidth - DisplayUtils.dpToPx(MyPostList_New.this, 36.0F)) / 3.0F);
        imageHeightIndex = (int) (imageWidthIndex * 79 / 113f);
        // The review row layout is inflated only to borrow the Paint of tv_desc_1, so the folding
        // in InfoListCallback measures with the same text size the rows use.
        View distMeasureView = View.inflate(this, R.layout.shop_pingjia_item_my, null);
        TextView tvDesc1 = (TextView) distMeasureView.findViewById(R.id.tv_desc_1);

        textPaint = tvDesc1.getPaint();
        // With the same 1080 px window and 30 dp converting to 90 px, one review line is 990 px
        // wide. The ellipsis width subtracts the measured widths of "全文" and "..." so that a
        // truncated second line still leaves room for them.
        contentWidth = windowWidth - DisplayUtils.dpToPx(MyPostList_New.this, 30.0F);
        float width2 = textPaint.measureText("全文");
        float widthElipsis = textPaint.measureText("...");
        contentEllipsisWidth = contentWidth - (width2 + widthElipsis); // ... 全文
        // Options for the Universal Image Loader rows. The same placeholder covers loading, an
        // empty URI and failure, so displayImage(null, ...) during a fling shows it. Images are
        // cached on disk but not in memory and decoded as RGB_565.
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
        // initViews must come first: loadData touches listView, moreProgress and moreText, which
        // it looks up.
        initViews();
        loadData();
    }

    /**
     * Looks up and configures the title bar, list, footer, tips header, claim-link copy button and
     * no-data layout for the current type. It also sets ypFlag, so it must run before loadData
     * builds the first request.
     */
    private void initViews() {
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        String titleStr = "";
        titleView = (TextView) findViewById(R.id.tv_title);
        // Only the two post types set ypFlag; the others leave it at "0".
        if (type.equals(TYPE_PERSON)) {
            ypFlag = "0";
            titleStr = "个人发布";
        } else if (type.equals(TYPE_YELLOWPAGE)) {
            ypFlag = "1";
            titleStr = "黄页发布";
        } else if (type.equals(TYPE_SHOP_PINGJIA)) {
            titleStr = "我的点评";
        } else if (type.equals(TYPE_FORUM)) {
            titleStr = "论坛主题";
        } else if (type.equals(TYPE_SHOP_RENLING)) {
            titleStr = "认领的店铺";
        } else if (type.equals(TYPE_SHOP)) {
            titleStr = "发布的店铺";
        }
        titleView.setText(titleStr);

        listView = (ListView) findViewById(R.id.post_listview);
        // Personal and yellow-page lists get a footer with a loading area, a separate end-of-list
        // area and a tappable tv_post_foot that leads to the publish branch of onClick. Other
        // types get a plain progress-and-text footer. Both footers provide the getmore_progressbar
        // and getmore_textview views used below.
        if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
            footerView = View.inflate(this, R.layout.listview_footer_person_post_list, null);
            loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);
            noDataFootLayout = (LinearLayout) footerView.findViewById(R.id.ll_nodata_foot);
            noDataFootLayout.setVisibility(View.GONE);
            footTextView = (TextView) footerView.findViewById(R.id.tv_post_foot);
            footTextView.setOnClickListener(this);
        } else {
            footerView = View.inflate(this, R.layout.listview_footer_new, null);
        }
        moreProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
        moreText = (TextView) footerView.findViewById(R.id.getmore_textview);
        // EndlessScrollListener reports bottom reached, flings and scroll starts to
        // ListScrollCallback, which drives paging and image pausing.
        listView.setOnScrollListener(new EndlessScrollListener(new ListScrollCallback()));
        // The footer is added as not selectable, so taps on it never reach onItemClick with a
        // position past the data. The list stays hidden until the first page arrives.
        listView.addFooterView(footerView, null, false);
        listView.setVisibility(View.GONE);
        // This adapter is replaced by a new one in loadData; the replacement is attached to
        // listView only when the first page is handled.
        adapter = new PostListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the visible list of the current type; the footer is not
                // selectable, so it never arrives here.
                if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                    // 个人、黄页发布的列表
                    AdItem3 curItem = personList.get(position);
                    // isShow is -1 for both expired and deleted posts, as set in InfoListCallback,
                    // so either opens InfoDeletedActivity instead of the detail page.
                    if (curItem.getIsShow() == -1) {
                        // 已删除
                        Intent deletedIntent = new Intent(MyPostList_New.this, InfoDeletedActivity.class);
                        startActivity(deletedIntent);
                    } else {
                        Intent intent = new Intent(MyPostList_New.this, AdDetailAct.class);
                        intent.putExtra("adId", curItem.getInfoId());
                        // "fromTab" and "position" are the values MineFabuAdDeleteReceiver later
                        // checks, so a delete broadcast carrying them back removes the right row
                        // here.
                        intent.putExtra("fromTab", "MineFabu");
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } else {
                    if (type.equals(TYPE_SHOP_PINGJIA)) {
                        ItemRecord curItem = pingjiaList.get(position);
                        // Review rows also set their own root click listener in bindPingjiaItem
                        // that opens the same screen with the same rid and catid.
                        startActivity(new Intent(MyPostList_New.this, ShopPingjiaDetail_New.class).putExtra("rid", curItem.getRid()).putExtra("catid", curItem.getCatId()));
                    } else if (type.equals(TYPE_SHOP_RENLING)) {
                        AddressRecord curItem = renlingList.get(position);
                        Intent renlingIntent = new Intent(MyPostList_New.this, ShopDetailAct.class);
                        renlingIntent.putExtra("sid", curItem.getShopId());
                        // Claimed and published shop rows open the shop page with catid fixed to
                        // "0"; review rows pass the shop's real category instead.
                        renlingIntent.putExtra("catid", "0");
                        startActivity(renlingIntent);
                    } else if (type.equals(TYPE_SHOP)) {
                        SevenPartRecord curItem = shopList.get(position);
                        Intent shopIntent = new Intent(MyPostList_New.this, ShopDetailAct.class);
                        shopIntent.putExtra("sid", curItem.getShopId());
                        shopIntent.putExtra("catid", "0");
                        startActivity(shopIntent);
                    } else if (type.equals(TYPE_FORUM)) {
                        ContactItem item = forumList.get(position);
                        String tid = item.getTid();
                        Intent forumIntent = new Intent(MyPostList_New.this, ForumDetail.class);
                        forumIntent.putExtra("tid", tid);
                        startActivity(forumIntent);
                    }
                }
            }
        });
        // 提示
        tipsText = (TextView) findViewById(R.id.tv_tips);
        LinearLayout tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        // Only the personal list shows the tips bar; the span colours characters 0 and 1 of the
        // tip text in tabhost_yellow.
        if (type.equals(TYPE_PERSON)) {
            tipsLayout.setVisibility(View.VISIBLE);
            SpannableString tipsStr = new SpannableString("刷新能让您的信息顺序更靠前！");
            tipsStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsText.setText(tipsStr);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
        renlingTipsLayout = (LinearLayout) findViewById(R.id.ll_tips_renling);
        copyUrlView = (TextView) findViewById(R.id.tv_fuzhi_url);
        // shopUrl is filled only by a claimed-shop response, so on other lists this button always
        // reports that there is no link.
        copyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNotEmpty(shopUrl)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(shopUrl);
                    showToast("复制成功");
                } else {
                    showToast("无链接");
                }
            }
        });

        // no data ,btn
        noDataLayout = (LinearLayout) findViewById(R.id.include_nodata);
        noDataMsg = (TextView) noDataLayout.findViewById(R.id.tv_nodata_msg);
        noDataButton = (TextView) noDataLayout.findViewById(R.id.tv_btn);
        noDataButton.setOnClickListener(this);
        if (type.equals(TYPE_SHOP_PINGJIA)) {
            noDataMsg.setText("暂无发布记录");
            noDataButton.setText("去发布");
        } else if (type.equals(TYPE_SHOP_RENLING)) {
            noDataMsg.setText("暂无认领记录");
            noDataButton.setText("去认领");
        } else if (type.equals(TYPE_SHOP)) {
            noDataMsg.setText("暂无发布记录");
            noDataButton.setText("去发布");
        } else if (type.equals(TYPE_FORUM)) {
            noDataMsg.setText("暂无发布记录");
            noDataButton.setText("去发布");
        }
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // Starts the list over: resets paging, shows the loading dialog and posts the page-1
        // request. Fresh list objects mean rows from an earlier load are gone once the response is
        // handled.
        page = 1;
        hasMoreFlag = "yes";
        loadingMore = false;
        listView.setVisibility(View.GONE);
        showLoading("加载中...");
        personList = new ArrayList<>();
        personListTemp = new ArrayList<>();
        pingjiaList = new ArrayList<>();
        pingjiaListTemp = new ArrayList<>();
        forumList = new ArrayList<>();
        forumListTemp = new ArrayList<>();
        shopList = new ArrayList<>();
        shopListTemp = new ArrayList<>();

        requestParams = new HashMap<>();
        // The new adapter reads the new list fields. listView keeps the previous adapter until the
        // first-page runnable in InfoListCallback calls setAdapter with this one.
        adapter = new PostListAdapter();
        // Each type has its own server action; personal and yellow-page lists share
        // infos/listMyPost and are told apart by isyp.
        if (type.equals(TYPE_SHOP_PINGJIA)) {
            requestParams.put("controlAction", "my/publish/loadDianping");
        } else if (type.equals(TYPE_FORUM)) {
            requestParams.put("controlAction", "my/publish/loadTie");
        } else if (type.equals(TYPE_SHOP_RENLING)) {
            requestParams.put("controlAction", "dianpu/myrenling");
        } else if (type.equals(TYPE_SHOP)) {
            requestParams.put("controlAction", "my/publish/shop");
        } else {
            requestParams.put("controlAction", "infos/listMyPost");
        }
        requestParams.put("status", status);
        requestParams.put("isyp", ypFlag);
        // The paging key differs by type, and reloadData repeats the same split for later pages.
        if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
            requestParams.put("pageIndex", page + "");
        } else {
            requestParams.put("page", page + "");
        }
        // The session id is read from prefs on every request, so a session renewed by autoLogin is
        // picked up by the next request.
        requestParams.put("sessionid", prefs.getString("userSessionID"));
        // Set before posting so that a bottom-reached event during the first request does not call
        // reloadData.
        loadingMore = true;
        moreProgress.setVisibility(View.VISIBLE);
        moreText.setText("努力加载中...");
        HttpHelper.postDefault(MyPostList_New.this, requestParams, 0, new InfoListCallback());
    }

    /**
     * 去发布点评
     */
    private void publishPingjia() {
        // Users with no stored uid or loginautokey go straight to ShopListPingjia. Logged-in users
        // first renew their session through AppUtils.autoLogin, and the shop picker opens only
        // when the handler reports success.
        if (!isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
            // 跳转到到搜索店铺点评页面
            Intent selectShopIntent = new Intent();
            selectShopIntent.setClass(MyPostList_New.this, ShopListPingjia.class);
            startActivity(selectShopIntent);
            return;
        }
        // requesting blocks repeated taps until the login handler runs.
        if (requesting) {
            return;
        }
        requesting = true;
        AppUtils.autoLogin(MyPostList_New.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before any other check, so every reply from autoLogin, including one
                // after the screen is destroyed, releases the guard.
                requesting = false;
                if (destroyed) {
                    return;
                }
                // What codes the handler reacts to: 1 is a timeout, 0 and 3 carry an "errorStr" in
                // the message data to show, and 2 is success. Any other code does nothing.
                switch (msg.what) {
                    case 1: // time out
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 0:
                        Bundle debugBundle = msg.getData();
                        showToast(debugBundle.getString("errorStr"));
                        break;
                    case 2: // success
                        Intent selectShopIntent = new Intent();
                        selectShopIntent.setClass(MyPostList_New.this, ShopListPingjia.class);
                        startActivity(selectShopIntent);
                        break;
                    case 3:
                        Bundle debugBundle2 = msg.getData();
                        String errorStr2 = debugBundle2.getString("errorStr");
                        showToast(errorStr2);
                        break;
                }
            }
        });
    }

    /**
     * 发布的店铺 续费支付
     */
    private void startShopPay(int position) {
        if (!isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        SevenPartRecord curShopRecord = shopList.get(position);
        String shopName = curShopRecord.getName();
        String sid = curShopRecord.getShopId();
        try {
            // org.json's getString turns a JSON null into the text "null", so that text is treated
            // the same as no options.
            if (AppUtils.isNotEmpty(payOptionJson)
                    && !payOptionJson.equals("null")) {
                JSONArray payArray = new JSONArray(payOptionJson);
                Bundle payOptionBundle = new Bundle();
                for (int i = 0; i < payArray.length(); i++) {
                    JSONObject itemObject = payArray.getJSONObject(i);
                    String price = itemObject.getString("price");
                    String month = itemObject.getString("month");
                    String days = "";
                    String payPrice = itemObject.getString("payprice");
                    String serviceprice = itemObject.getString("serviceprice");
                    // Each option becomes a five-element array {price, month, "", payprice,
                    // serviceprice} stored under "payOption" plus its index. For example, a
                    // two-entry array gives payOption0 and payOption1; days is always empty here.
                    String[] itemOption = new String[]{price, month, days, payPrice, serviceprice};
                    payOptionBundle.putStringArray("payOption" + i, itemOption);
                }
                Intent startPayIntent = new Intent();
                startPayIntent.setClass(MyPostList_New.this, PostNeedPayActivity_Shop.class);
                startPayIntent.putExtra("shopName", shopName);
                startPayIntent.putExtra("shopId", sid);
                startPayIntent.putExtra("payBundle", payOptionBundle);
                startActivity(startPayIntent);
            } else {
                showToast("无支付价格");
            }
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    /**
     * 认领的店铺 续费支付
     */
    private void startRenlingPay(int position) {
        if (!isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        AddressRecord curAddressRecord = renlingList.get(position);
        String shopName = curAddressRecord.getTitle();
        String sid = curAddressRecord.getShopId();
        try {
            if (AppUtils.isNotEmpty(payOptionJson)
                    && !payOptionJson.equals("null")) {
                JSONArray array = new JSONArray(payOptionJson);
                Bundle payOptionBundle = new Bundle();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObject = array.getJSONObject(i);
                    String price = itemObject.getString("price");
                    String month = itemObject.getString("month");
                    String days = "";
                    String payPrice = itemObject.getString("payprice");
                    String serviceprice = itemObject.getString("serviceprice");
                    String[] itemOption = new String[]{price, month, days, payPrice, serviceprice};
                    payOptionBundle.putStringArray("payOption" + i, itemOption);
                }
                Intent startPayIntent = new Intent();
                startPayIntent.setClass(MyPostList_New.this, PostNeedPayActivity_Shop.class);
                startPayIntent.putExtra("shopName", shopName);
                startPayIntent.putExtra("shopId", sid);
                startPayIntent.putExtra("payBundle", payOptionBundle);
                startActivity(startPayIntent);
            } else {
                showToast("无支付价格");
            }
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    /**
     * 把文本里的表情代码替换成表情图片
     */
    public CharSequence parseEmoji(String str) {
        // Each face title found in the text is replaced everywhere by an img tag whose src is the
        // face's resource id. The result stays null when the text is empty or contains no face
        // title, and bindForumItem then falls back to the raw message.
        CharSequence targetCharSequence = null;
        boolean change = false;
        String imageStr = "";
        if (AppUtils.isNotEmpty(str)) {
            int groupCount = FaceTable.allFaceSets.length;
            // Faces are tried group by group in FaceTable order, so when one title contains
            // another, whichever comes first is replaced first.
            for (int i = 0; i < groupCount; i++) {
                int subCount = FaceTable.allFaceSets[i].length;
                for (int j = 0; j < subCount; j++) {
                    TaggedMessage faceItem = FaceTable.allFaceSets[i][j];
                    String s0 = faceItem.getTitle();
                    if (str.indexOf(s0) != -1) {
                        imageStr = "<img src='" + faceItem.getResId() + "'/>";
                        str = str.replace(s0, imageStr);
                        change = true;
                    }
                }
            }
        }
        // Html.fromHtml runs only when something was replaced, so a message with no faces is not
        // parsed as HTML here.
        if (change) {
            CharSequence charSequence = Html.fromHtml(str, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable d = null;
                    // The src is the resource id written in the img tag above. An img tag already
                    // in the message may not parse, and then gets no drawable.
                    int id;
                    try {
                        id = Integer.parseInt(source);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    d = getResources().getDrawable(id);
                    int width = d.getIntrinsicWidth();
                    int height = d.getIntrinsicHeight();
                    // 固定高度
                    float defaultHeight = DisplayUtils.dpToPx(MyPostList_New.this, 20.0F);
                    float curHeight = height;
                    if (curHeight != defaultHeight) {
                        width = (int) (width * (defaultHeight / curHeight));
                        height = (int) defaultHeight;
                    }
                    d.setBounds(0, 0, width, height);
                    return d;
                }
            }, null);
            targetCharSequence = charSequence;
        }
        return targetCharSequence;
    }

    private void initShare() {
        // The four share fields must already be set by the caller (the person row's share click
        // does so just before calling this); the popup is anchored on the back button.
        sharePending = true;
        appContext = getApplicationContext();
        shareHelper = new SharePopupWindow(MyPostList_New.this, shareTitle, shareContent, shareUrl, shareImage);
        shareHelper.togglePopup(leftButton);
    }

    @Override
    public void finish() {
        // Removes this screen from the application's stack before finishing and plays the reverse
        // of the slide used on entry.
        MyApplication.getInstance().removeActivity(MyPostList_New.class);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so a share started from this screen can
        // complete.
        UMShareAPI.get(MyPostList_New.this).onActivityResult(requestCode, resultCode, data);
    }

    private void goBack() {
        // When the screen was opened from a push and is the only tracked activity, TabHostAct is
        // started with CLEAR_TOP first, so finishing does not leave the user with no screen of the
        // app.
        if (isPush && MyApplication.activityStack.size() <= 1) {
            Intent backIntent = new Intent(MyPostList_New.this, TabHostAct.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent selectShopIntent = null;
        switch (v.getId()) {
            case R.id.btn_left:
                goBack();
                break;
            case R.id.btn_publish:
            case R.id.tv_btn:
            case R.id.tv_post_foot:
                if (type.equals(TYPE_FORUM)) {
                    if (!isNetworkAvailable()) {
                        showNetworkError();
                        return;
                    }
                    // ForumQuotaManager decides whether another thread may be posted now; when it
                    // refuses, nothing more happens here.
                    if (!ForumQuotaManager.canPostThread(this)) {
                        return;
                    }
                    // 发帖
                    Intent postForumIntent = new Intent();
                    postForumIntent.setClass(MyPostList_New.this, PostForumAct.class);
                    startActivity(postForumIntent);
                } else if (type.equals(TYPE_SHOP)) {
                    // 去发布，判断是否需要登录
                    if (!isNetworkAvailable()) {
                        showNetworkError();
                        return;
                    }
                    if (requesting) {
                        return;
                    }
                    // Without a stored uid or loginautokey the shop form opens at once with a new,
                    // non-edit PlaceInfo and an empty picture list; otherwise the session is
                    // renewed first.
                    if (prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
                        selectShopIntent = new Intent();
                        selectShopIntent.setClass(MyPostList_New.this, PostShopActivity.class);
                        PlaceInfo bean = new PlaceInfo();
                        bean.setEdit(false);
                        selectShopIntent.putExtra("publishBean", bean);
                        selectShopIntent.putExtra("picList", new ArrayList());
                        startActivity(selectShopIntent);
                        return;
                    }
                    requesting = true;
                    AppUtils.autoLogin(MyPostList_New.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (destroyed) {
                                return;
                            }
                            // Codes 0 to 3 each clear requesting; code 2 then opens the same shop
                            // form as the logged-out path.
                            switch (msg.what) {
                                case 1: // time out
                                    showToast("请求超时，请检查网络后重试");
                                    requesting = false;
                                    return;
                                case 0:
                                    Bundle debugBundle = msg.getData();
                                    showToast(debugBundle.getString("errorStr"));
                                    requesting = false;
                                    return;
                                case 2: // success
                                    Intent selectShopIntent = new Intent();
                                    requesting = false;
                                    if (destroyed) {
                                        return;
                                    }
                                    selectShopIntent.setClass(MyPostList_New.this, PostShopActivity.class);
                                    PlaceInfo bean = new PlaceInfo();
                                    bean.setEdit(false);
                                    selectShopIntent.putExtra("publishBean", bean);
                                    selectShopIntent.putExtra("picList", new ArrayList());
                                    startActivity(selectShopIntent);
                                    break;
                                case 3:
                                    Bundle debugBundle2 = msg.getData();
                                    String errorStr2 = debugBundle2.getString("errorStr");
                                    showToast(errorStr2);
                                    requesting = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                } else if (type.equals(TYPE_SHOP_PINGJIA)) {
                    publishPingjia();
                } else if (type.equals(TYPE_SHOP_RENLING)) {
                } else {
                    // TabHostAct.instance is a static reference that may be null if the tab host
                    // is not alive, so the post panel is opened only when it exists.
                    if (TabHostAct.instance != null) {
                        TabHostAct.instance.openPostPanelDelayed();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired in onPause and onResume.
        MobclickAgent.onPause(MyPostList_New.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(MyPostList_New.this);
        // A screen restored from saved state skipped setup in onCreate, so it stops here as well.
        if (savedState != null) {
            return;
        }
        // The first resume follows onCreate, where loadData has just shown the loading dialog, so
        // it is left up. On later resumes, such as returning from a detail or edit screen, any
        // loading dialog is dismissed.
        if (firstResume) {
            firstResume = false;
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onDestroy() {
        // deleteReceiver is null when onCreate returned early on saved state, and unregistering a
        // receiver that was never registered would throw.
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
        }
        super.onDestroy();
        // From here on, the autoLogin handlers return without touching the UI.
        destroyed = true;
        UMShareAPI.get(MyPostList_New.this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack so the push case reopens TabHostAct; returning false keeps the
        // default back handling from finishing the screen a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    class PostListAdapter extends BaseAdapter {

        private boolean firstLoad = true;

        public static void setFirstLoad(PostListAdapter postListAdapter, boolean firstLoad) {
            postListAdapter.firstLoad = firstLoad;
        }

        public void clearTempLists() {
            // Clears only the temp list of the current type and marks the adapter as freshly
            // loaded.
            if (type.equals(TYPE_SHOP_PINGJIA)) {
                pingjiaListTemp.clear();
            } else if (type.equals(TYPE_SHOP_RENLING)) {
                renlingListTemp.clear();
            } else if (type.equals(TYPE_SHOP)) {
                shopListTemp.clear();
            } else if (type.equals(TYPE_FORUM)) {
                forumListTemp.clear();
            } else {
                personListTemp.clear();
            }
            adapter.firstLoad = true;
        }

        @Override
        public int getCount() {
            int getCount = 0;
            if (type.equals(TYPE_SHOP_PINGJIA)) {
                getCount = pingjiaList.size();
            } else if (type.equals(TYPE_SHOP_RENLING)) {
                getCount = renlingList.size();
            } else if (type.equals(TYPE_SHOP)) {
                getCount = shopList.size();
            } else if (type.equals(TYPE_FORUM)) {
                getCount = forumList.size();
            } else {
                getCount = personList.size();
            }
            return getCount;
        }

        @Override
        public Object getItem(int position) {
            Object itemObject = null;
            if (type.equals(TYPE_SHOP_PINGJIA)) {
                itemObject = pingjiaList.get(position);
            } else if (type.equals(TYPE_SHOP_RENLING)) {
                itemObject = renlingList.get(position);
            } else if (type.equals(TYPE_SHOP)) {
                itemObject = shopList.get(position);
            } else if (type.equals(TYPE_FORUM)) {
                itemObject = forumList.get(position);
            } else {
                itemObject = personList.get(position);
            }
            return itemObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContactItem forumItem = null;
            ItemRecord pingjiaItem = null;
            AddressRecord renlingItem = null;
            SevenPartRecord shopItem = null;
            AdItem3 personItem = null;
            if (type.equals(TYPE_SHOP_PINGJIA)) {
                pingjiaItem = pingjiaList.get(position);
            } else if (type.equals(TYPE_SHOP_RENLING)) {
                renlingItem = renlingList.get(position);
            } else if (type.equals(TYPE_SHOP)) {
                shopItem = shopList.get(position);
            } else if (type.equals(TYPE_FORUM)) {
                forumItem = forumList.get(position);
            } else {
                personItem = personList.get(position);
            }
            ImageView imageView = null;
            TextView payPriceTextView = null;

            // Personal, yellow-page and claimed-shop rows ignore convertView and inflate a new
            // view on each call, so no text, visibility or listener from an earlier row carries
            // over.
            if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                convertView = View.inflate(
                        MyPostList_New.this, R.layout.my_post_listview_item_person_yellowpage, null);
                imageView = (ImageView) convertView.findViewById(R.id.img);
                payPriceTextView = (TextView) convertView.findViewById(R.id.tv_price);
            } else if (type.equals(TYPE_SHOP_RENLING)) {
                convertView = View.inflate(
                        MyPostList_New.this, R.layout.my_post_listview_item_shop_renling, null);
                imageView = (ImageView) convertView.findViewById(R.id.img);
            }

            if (type.equals(TYPE_SHOP_PINGJIA)) {
                convertView = bindPingjiaItem(convertView, pingjiaItem, position);
            } else if (type.equals(TYPE_FORUM)) {
                convertView = bindForumItem(convertView, forumItem, position);
            } else if (type.equals(TYPE_SHOP)) {
                convertView = bindShopItem(convertView, shopItem);
            } else {
                // Inline branch: reached for personal, yellow-page and claimed-shop rows.
                final TextView status = (TextView) convertView.findViewById(R.id.tv_status);
                final TextView titleTextView = (TextView) convertView.findViewById(R.id.tv_title);
                TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
                TextView contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                String statusStr = "";
                if (type.equals(TYPE_SHOP_PINGJIA)) {
                    statusStr = pingjiaItem.getStatusText();
                } else if (type.equals(TYPE_SHOP_RENLING)) {
                    statusStr = renlingItem.getStatusText();
                } else if (type.equals(TYPE_SHOP)) {
                    statusStr = shopItem.getStatusText();
                } else if (type.equals(TYPE_FORUM)) {
                    statusStr = forumItem.getStatusText();
                    if (statusStr.equals("0")) {
                        statusStr = "已发布";
                    } else if (statusStr.equals("-2")) {
                        statusStr = "待审核";
                    }
                } else {
                    statusStr = personItem.getStatusText();
                }
                // A null status becomes "", so the equals checks below never run on null.
                if (AppUtils.isEmpty(statusStr)) {
                    statusStr = "";
                }
                if (statusStr != null) {
                    // Claimed-shop status is shown with "支付" in front of it, for example "支付已通过".
                    if (type.equals(TYPE_SHOP_RENLING)) {
                        status.setText(Html.fromHtml("支付" + statusStr));
                    } else {
                        status.setText(Html.fromHtml(statusStr));
                    }
                    // Expired, deleted and pending statuses get the review-style background,
                    // except that expired and deleted personal posts use the expired background.
                    // Every other status on personal and claimed-shop rows gets the published
                    // background.
                    if (statusStr.equals("已过期") || statusStr.equals("已删除") || statusStr.equals("待审核")) {
                        if (type.equals(TYPE_FORUM)) {
                            status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
                        } else if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                            if (statusStr.equals("已过期") || statusStr.equals("已删除")) {
                                status.setBackgroundResource(R.drawable.bg_my_post_listview_item_status_guoqi);
                            } else {
                                status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
                            }
                        } else {
                            status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
                        }
                    } else {
                        if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                            status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
                        } else if (type.equals(TYPE_FORUM)) {
                            if (!statusStr.equals("已发布")) {
                                status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
                            } else {
                                status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
                            }
                        } else {
                            status.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
                        }
                    }
                }

                // The row's position is stored as the image's tag. During a fling no URL is
                // loaded, and the placeholder shows until onFlingChanged refreshes the list.
                if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                    String avatarPath = personItem.getCover();
                    imageView.setTag(Integer.valueOf(position));
                    if (scrollingFlag) {
                        imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                    } else {
                        if (AppUtils.isNotEmpty(avatarPath)) {
                            imageLoader.displayImage(ApiConstants.infoImageUrl + avatarPath, imageView, displayOptions, imageLoadingListener);
                        } else {
                            imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                        }
                    }
                } else if (type.equals(TYPE_SHOP_PINGJIA)) {
                    String pjPicUrl = pingjiaItem.getShopThumb();
                    imageView.setTag(Integer.valueOf(position));
                    if (scrollingFlag) {
                        imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                    } else {
                        if (AppUtils.isNotEmpty(pjPicUrl)) {
                            imageLoader.displayImage(ApiConstants.deviceId + pjPicUrl, imageView, displayOptions, imageLoadingListener);
                        } else {
                            imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                        }
                    }
                } else if (type.equals(TYPE_SHOP_RENLING)) {
                    String renlingPicUrl = renlingItem.getThumb();
                    imageView.setTag(Integer.valueOf(position));
                    if (scrollingFlag) {
                        imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                    } else {
                        if (AppUtils.isNotEmpty(renlingPicUrl)) {
                            imageLoader.displayImage(ApiConstants.deviceId + renlingPicUrl, imageView, displayOptions, imageLoadingListener);
                        } else {
                            imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                        }
                    }
                    // Shows pay type and price joined by a full-width colon, e.g. "年费：100" for
                    // paytype "年费" and payprice "100".
                    TextView payDataTextView = (TextView) convertView.findViewById(R.id.tv_pay_data);
                    payDataTextView.setText(renlingItem.getPayType() + "：" + renlingItem.getPayPrice());
                    // 提示
                    TextView tipTextView = (TextView) convertView.findViewById(R.id.tv_tip);
                    TextView xufeiTextView = (TextView) convertView.findViewById(R.id.tv_xufei);
                    // A pending claim hides both the tip and the renew button; otherwise the tip
                    // shows when present and renew shows only when the server flag is "1".
                    if (statusStr.equals("待审核")) {
                        tipTextView.setVisibility(View.GONE);
                        xufeiTextView.setVisibility(View.GONE);
                    } else {
                        String tipStr = renlingItem.getTip();
                        if (AppUtils.isNotEmpty(tipStr)) {
                            tipTextView.setVisibility(View.VISIBLE);
                            tipTextView.setText(Html.fromHtml(tipStr));
                        } else {
                            tipTextView.setVisibility(View.GONE);
                        }
                        // 续费
                        final String isxufei = renlingItem.getRenew();
                        if (AppUtils.isNotEmpty(isxufei) && isxufei.equals("1")) {
                            xufeiTextView.setVisibility(View.VISIBLE);
                            xufeiTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 续费
                                    startRenlingPay(position);
                                }
                            });
                        } else {
                            xufeiTextView.setVisibility(View.GONE);
                        }
                    }
                } else if (type.equals(TYPE_SHOP)) {
                    String shopIcon = shopItem.getThumb();
                    imageView.setTag(Integer.valueOf(position));
                    if (scrollingFlag) {
                        imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                    } else {
                        if (AppUtils.isNotEmpty(shopIcon)) {
                            imageLoader.displayImage(ApiConstants.deviceId + shopIcon, imageView, displayOptions, imageLoadingListener);
                        } else {
                            imageLoader.displayImage(null, imageView, displayOptions, imageLoadingListener);
                        }
                    }
                    // 金币
                    TextView shopJinbiView = (TextView) convertView.findViewById(R.id.tv_jinbi_tips);
                    String renlingJinbi = shopItem.getCoins();
                    if (AppUtils.isEmpty(renlingJinbi)) {
                        shopJinbiView.setVisibility(View.GONE);
                    } else {
                        shopJinbiView.setVisibility(View.VISIBLE);
                        shopJinbiView.setText(renlingJinbi + "");
                    }
                    // 认领
                    TextView shopRenlingView = (TextView) convertView.findViewById(R.id.tv_renling_tips);
                    String isrenling = shopItem.getClaimed();
                    if (AppUtils.isNotEmpty(isrenling) && isrenling.equals("0")) {
                        shopRenlingView.setVisibility(View.GONE);
                    } else {
                        shopRenlingView.setVisibility(View.VISIBLE);
                    }
                }
                if (type.equals(TYPE_SHOP_PINGJIA)) {
                    String tvPingjiaTitle = pingjiaItem.getName();
                    titleTextView.setSingleLine(true);
                    titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    titleTextView.setIncludeFontPadding(false);
                    contentTextView.setText(Html.fromHtml(pingjiaItem.getContent()));
                    contentTextView.setVisibility(View.VISIBLE);
                    RelativeLayout shopLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shop);
                    final ItemRecord pingjiaItem2 = pingjiaItem;
                    shopLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent shopIntent = new Intent(MyPostList_New.this, ShopDetailAct.class);
                            shopIntent.putExtra("sid", pingjiaItem2.getShopId());
                            shopIntent.putExtra("catid", pingjiaItem2.getCatId());
                            startActivity(shopIntent);
                        }
                    });
                    titleTextView.setText(Html.fromHtml(tvPingjiaTitle));
                } else if (type.equals(TYPE_FORUM)) {
                    titleTextView.setText(Html.fromHtml(forumItem.getSubject()));
                } else if (type.equals(TYPE_SHOP_RENLING)) {
                    titleTextView.setText(Html.fromHtml(renlingItem.getTitle()));
                } else if (type.equals(TYPE_SHOP)) {
                    titleTextView.setText(Html.fromHtml(shopItem.getName()));
                } else {
                    titleTextView.setText(Html.fromHtml(personItem.getTitle()));
                }
                // Personal post times are stored in milliseconds and formatted as day only;
                // claimed-shop paid times were already formatted when parsed.
                if (type.equals(TYPE_SHOP_PINGJIA)) {
                    timeView.setText("评论于  " + pingjiaList.get(position).getPostTime());
                } else if (type.equals(TYPE_FORUM)) {
                    timeView.setText("发布于  " + forumList.get(position).getTimeText());
                } else if (type.equals(TYPE_SHOP_RENLING)) {
                    timeView.setText(renlingList.get(position).getPaidTime() + "支付");
                } else if (type.equals(TYPE_SHOP)) {
                    timeView.setText(shopList.get(position).getAddTime() + "发布");
                } else {
                    timeView.setText(dateFormat.format(personList.get(position).getPostTime()) + "发布");
                }
                RelativeLayout operateLayout = (RelativeLayout) convertView.findViewById(R.id.rl_operate);
                if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                    TextView dollarTextView = (TextView) convertView.findViewById(R.id.tv_dollar);
                    if (type.equals(TYPE_PERSON)) {
                        // Personal rows with no price or a price of "0" hide the dollar sign and
                        // show "面议"; any other value is shown as given, e.g. "25" with the dollar
                        // sign.
                        String getPrice = personItem.getPrice();
                        if (AppUtils.isEmpty(getPrice) || getPrice.equals("0")) {
                            dollarTextView.setVisibility(View.GONE);
                            payPriceTextView.setText("面议");
                        } else {
                            dollarTextView.setVisibility(View.VISIBLE);
                            payPriceTextView.setText(getPrice);
                        }
                    } else {
                        // Yellow-page rows never show the dollar sign: they show the price label,
                        // else the category label, else nothing.
                        dollarTextView.setVisibility(View.GONE);
                        String getPrice = personItem.getPriceLabel();
                        if (AppUtils.isEmpty(getPrice)) {
                            String getPrice2 = personItem.getCategoryLabel();
                            if (!AppUtils.isEmpty(getPrice2)) {
                                payPriceTextView.setText(getPrice2);
                            } else {
                                payPriceTextView.setText("");
                            }
                        } else {
                            payPriceTextView.setText(getPrice);
                        }
                    }
                } else if (type.equals(TYPE_SHOP_PINGJIA)) {
                    if (statusStr.equals("已过期") || statusStr.equals("已删除")) {
                        operateLayout.setVisibility(View.GONE);
                    } else {
                        operateLayout.setVisibility(View.VISIBLE);
                    }
                }

                TextView deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
                TextView editView = (TextView) convertView.findViewById(R.id.tv_edit);
                TextView refreshView = (TextView) convertView.findViewById(R.id.tv_refresh);
                TextView shareView = (TextView) convertView.findViewById(R.id.tv_share);

                // Personal rows replace edit and delete with a "more" menu. Taps are ignored with
                // no network or while a refresh or delete is running.
                if (type.equals(TYPE_PERSON)) {
                    final LinearLayout morellayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
                    final ImageView morebuview = (ImageView) convertView.findViewById(R.id.img_more);
                    editView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    morellayout.setVisibility(View.VISIBLE);
                    morellayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isNetworkAvailable()) {
                                return;
                            }
                            if (deleting) {
                                return;
                            }
                            if (popupMenu == null) {
                                popupMenu = new MoreOperatePopup(MyPostList_New.this);
                            }
                            // The shared popup is rebound to this row's position and views before
                            // it is toggled, anchored on the title bar.
                            popupMenu.bindItem(position, morellayout, morebuview);
                            popupMenu.toggle(titleView);
                        }
                    });
                } else if (type.equals(TYPE_YELLOWPAGE)) {
                    // Yellow-page rows show edit and delete directly and have no refresh button or
                    // menu.
                    refreshView.setVisibility(View.GONE);
                    LinearLayout morellayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
                    editView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    morellayout.setVisibility(View.GONE);
                } else if (type.equals(TYPE_SHOP_PINGJIA)) {
                    TextView pingjiaAreaView = (TextView) convertView.findViewById(R.id.tv_area);
                    pingjiaAreaView.setText(pingjiaItem.getArea());
                    ImageView[] ratingViews = new ImageView[]{
                            (ImageView) convertView.findViewById(R.id.img_star1),
                            (ImageView) convertView.findViewById(R.id.img_star2),
                            (ImageView) convertView.findViewById(R.id.img_star3),
                            (ImageView) convertView.findViewById(R.id.img_star4),
                            (ImageView) convertView.findViewById(R.id.img_star5),
                    };
                    int printBest = pingjiaItem.getBest();
                    System.out.println("print info best = " + printBest);
                    if (printBest > 5) {
                        printBest = 5;
                    }
                    AppUtils.setStarRating(ratingViews, printBest);
                }
                // The null checks let layouts without a delete or edit view skip wiring it;
                // findViewById returns null for an id the inflated layout does not contain.
                if (deleteView != null) {
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDelete(position);
                        }
                    });
                }
                if (editView != null) {
                    editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editItem(position);
                        }
                    });
                }
                // Refresh and share are wired only for personal and yellow-page rows.
                if (!type.equals(TYPE_FORUM)
                        && !type.equals(TYPE_SHOP_PINGJIA)
                        && !type.equals(TYPE_SHOP_RENLING)
                        && !type.equals(TYPE_SHOP)) {
                    refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isNetworkAvailable()) {
                                return;
                            }
                            AdItem3 curAd = personList.get(position);
                            // Pending posts cannot be refreshed.
                            if (curAd.getStatusText().equals("待审核")) {
                                showToast("待审核状态无法刷新");
                                return;
                            }
                            String adId = curAd.getInfoId();
                            Long postTime = curAd.getPostTime();
                            long timeOver = 0L;
                            // A post may be refreshed once three days have passed since its
                            // posting day. Both times are cut to the day before comparing: posted
                            // on the 1st, refreshing on the 3rd gives 1st + 3 days = 4th, which is
                            // after the 3rd, so it is refused; on the 4th the check fails and the
                            // refresh goes ahead.
                            long intervals3Days = 1000 * 60 * 60 * 24 * 3L;

                            SimpleDateFormat sDateFormat = AppUtils.withVancouverTimeZone(new SimpleDateFormat("yyyy-MM-dd"));
                            String curDate = sDateFormat.format(new Date());
                            try {
                                timeOver = sDateFormat.parse(sDateFormat.format(new Date(postTime))).getTime();
                                if (timeOver + intervals3Days > sDateFormat.parse(curDate).getTime()) {
                                    showToast("请勿在3天内重复刷新相同广告内容!");
                                    return;
                                }
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            refreshInfo(adId, position);
                        }
                    });
                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The share fields are set on the activity first because initShare
                            // builds the popup from them; a post with no cover shares an empty
                            // image.
                            AdItem3 curAd = personList.get(position);
                            String adId = curAd.getInfoId();
                            String contentTitle = curAd.getTitle();
                            String content = curAd.getIntro();
                            String img = curAd.getCover();
                            shareUrl = "https://www.classifieds.example/c/" + adId + ".html";
                            shareTitle = contentTitle;
                            shareContent = content;
                            if (AppUtils.isNotEmpty(img)) {
                                shareImage = ApiConstants.infoImageUrl + img;
                            } else {
                                shareImage = "";
                            }
                            initShare();
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Uses a view holder so recycled review rows skip the lookups. Everything is reset on each
         * bind, including the click listeners, because a recycled view may carry another review's
         * state and listeners.
         */
        private View bindPingjiaItem(View convertView, ItemRecord pingjiaItemData, final int position) {
            final ItemRecord curItem = pingjiaItemData;
            final ShopPingjiaViewHolder pingjiaViewHolder;
            if (convertView == null) {
                convertView = View.inflate(MyPostList_New.this, R.layout.shop_pingjia_item_my, null);
                pingjiaViewHolder = new ShopPingjiaViewHolder();
                pingjiaViewHolder.setLlRoot((LinearLayout) convertView.findViewById(R.id.ll_root));
                pingjiaViewHolder.setImgAvatar((ImageView) convertView.findViewById(R.id.img_avatar));
                pingjiaViewHolder.setTvUsername((TextView) convertView.findViewById(R.id.tv_username));
                pingjiaViewHolder.setTvTime((TextView) convertView.findViewById(R.id.tv_time));
                pingjiaViewHolder.setLlStarPingjia((LinearLayout) convertView.findViewById(R.id.star_pingjia));
                pingjiaViewHolder.setImgStar1((ImageView) pingjiaViewHolder.getLlStarPingjia().findViewById(R.id.img_star1));
                pingjiaViewHolder.setImgStar2((ImageView) pingjiaViewHolder.getLlStarPingjia().findViewById(R.id.img_star2));
                pingjiaViewHolder.setImgStar3((ImageView) pingjiaViewHolder.getLlStarPingjia().findViewById(R.id.img_star3));
                pingjiaViewHolder.setImgStar4((ImageView) pingjiaViewHolder.getLlStarPingjia().findViewById(R.id.img_star4));
                pingjiaViewHolder.setImgStar5((ImageView) pingjiaViewHolder.getLlStarPingjia().findViewById(R.id.img_star5));
                pingjiaViewHolder.setTvDesc1((TextView) convertView.findViewById(R.id.tv_desc_1));
                pingjiaViewHolder.setRlDesc2((RelativeLayout) convertView.findViewById(R.id.rl_desc_2));
                pingjiaViewHolder.setTvDesc2((TextView) convertView.findViewById(R.id.tv_desc_2));
                pingjiaViewHolder.setTvXiangqing((TextView) convertView.findViewById(R.id.tv_xiangqing));
                pingjiaViewHolder.setLlToggle((LinearLayout) convertView.findViewById(R.id.ll_toggle));
                pingjiaViewHolder.setRfImgShop((RoundAngleFrameLayout) convertView.findViewById(R.id.rf_img_shop));
                pingjiaViewHolder.setGridviewImg((MyGridView) convertView.findViewById(R.id.gridview_img));
                pingjiaViewHolder.setLlShop((LinearLayout) convertView.findViewById(R.id.ll_shop));
                pingjiaViewHolder.setImgShop((ImageView) convertView.findViewById(R.id.img_shop));
                pingjiaViewHolder.setTvShopName((TextView) convertView.findViewById(R.id.tv_shop_name));
                pingjiaViewHolder.setLlArea((LinearLayout) convertView.findViewById(R.id.ll_area));
                pingjiaViewHolder.setTvArea((TextView) convertView.findViewById(R.id.tv_area));
                pingjiaViewHolder.setTvType((TextView) convertView.findViewById(R.id.tv_type));
                pingjiaViewHolder.setLlShare((LinearLayout) convertView.findViewById(R.id.ll_share));
                pingjiaViewHolder.setLlZan((LinearLayout) convertView.findViewById(R.id.ll_zan));
                pingjiaViewHolder.setTvZanNum((TextView) convertView.findViewById(R.id.tv_zan_num));
                pingjiaViewHolder.setTvStatus((TextView) convertView.findViewById(R.id.tv_status));
                pingjiaViewHolder.setImgDigest((ImageView) convertView.findViewById(R.id.img_digest));
                pingjiaViewHolder.setLlEdit((LinearLayout) convertView.findViewById(R.id.ll_edit));
                pingjiaViewHolder.setLlDelete((LinearLayout) convertView.findViewById(R.id.ll_delete));
                convertView.setTag(pingjiaViewHolder);
            } else {
                pingjiaViewHolder = (ShopPingjiaViewHolder) convertView.getTag();
            }
            pingjiaViewHolder.getLlRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pingjiaIntent = new Intent(MyPostList_New.this, ShopPingjiaDetail_New.class);
                    pingjiaIntent.putExtra("rid", curItem.getRid()).putExtra("catid", curItem.getCatId());
                    startActivity(pingjiaIntent);
                }
            });

            String strShopDigest = curItem.getDigest();
            // Only a digest value of "1" shows the featured badge.
            if (AppUtils.isNotEmpty(strShopDigest) && strShopDigest.equals("1")) {
                pingjiaViewHolder.getImgDigest().setVisibility(View.VISIBLE);
            } else {
                pingjiaViewHolder.getImgDigest().setVisibility(View.GONE);
            }
            Glide.with(MyPostList_New.this).load(curItem.getAvatar()).apply(avatarOptions).into(pingjiaViewHolder.getImgAvatar());
            pingjiaViewHolder.getTvUsername().setText(curItem.getUserName());
            pingjiaViewHolder.getTvTime().setText(curItem.getPostTime());
            int bestRate = curItem.getBest();
            AppUtils.setStarRating(new ImageView[]{pingjiaViewHolder.getImgStar1(),
                            pingjiaViewHolder.getImgStar2(),
                            pingjiaViewHolder.getImgStar3(),
                            pingjiaViewHolder.getImgStar4(),
                            pingjiaViewHolder.getImgStar5()},
                    bestRate);
            // 赞
            int zanNum = curItem.getFlowers();
            // A count of zero hides the likes block instead of showing 0.
            if (zanNum == 0) {
                pingjiaViewHolder.getLlZan().setVisibility(View.GONE);
            } else {
                pingjiaViewHolder.getLlZan().setVisibility(View.VISIBLE);
                pingjiaViewHolder.getTvZanNum().setText(zanNum + "");
            }
            final String contentDesc2 = curItem.getContent();
            final String contentDesc1 = curItem.getFirstContent();
            final String contentDescNew = curItem.getFoldedContent();
            // For foldable reviews tv_desc_1 shows the first line, and tv_desc_2 shows either the
            // folded second line with a "全文" link or the whole remainder with a collapse control.
            // The expanded state is kept on the item, so a recycled row shows the same state after
            // scrolling.
            boolean isToggle = curItem.isFoldable();
            if (isToggle) {
                pingjiaViewHolder.getTvDesc1().setVisibility(View.VISIBLE);
                pingjiaViewHolder.getTvDesc1().setText(Html.fromHtml(contentDesc1));
                pingjiaViewHolder.getRlDesc2().setVisibility(View.VISIBLE);
                boolean curItemFullContent = curItem.isExpanded();
                if (curItemFullContent) {
                    pingjiaViewHolder.getTvDesc2().setText(Html.fromHtml(contentDesc2));
                    pingjiaViewHolder.getTvXiangqing().setVisibility(View.GONE);
                    pingjiaViewHolder.getLlToggle().setVisibility(View.VISIBLE);
                } else {
                    pingjiaViewHolder.getTvDesc2().setText(Html.fromHtml(contentDescNew));
                    pingjiaViewHolder.getTvXiangqing().setVisibility(View.VISIBLE);
                    pingjiaViewHolder.getLlToggle().setVisibility(View.GONE);
                }
                pingjiaViewHolder.getTvXiangqing().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curItem.setExpanded(true);
                        pingjiaViewHolder.getTvDesc2().setText(Html.fromHtml(contentDesc2));
                        pingjiaViewHolder.getTvXiangqing().setVisibility(View.GONE);
                        pingjiaViewHolder.getLlToggle().setVisibility(View.VISIBLE);
                    }
                });
                pingjiaViewHolder.getLlToggle().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curItem.setExpanded(false);
                        pingjiaViewHolder.getTvDesc2().setText(Html.fromHtml(contentDescNew));
                        pingjiaViewHolder.getTvXiangqing().setVisibility(View.VISIBLE);
                        pingjiaViewHolder.getLlToggle().setVisibility(View.GONE);
                    }
                });
            } else {
                pingjiaViewHolder.getTvDesc1().setText(Html.fromHtml(contentDesc1));
                pingjiaViewHolder.getTvXiangqing().setVisibility(View.GONE);
                pingjiaViewHolder.getLlToggle().setVisibility(View.GONE);
                // For non-foldable reviews the second block shows the remainder as stored by
                // InfoListCallback, and is hidden when the review fits on one line, because then
                // that remainder is empty.
                if (AppUtils.isEmpty(contentDescNew)) {
                    pingjiaViewHolder.getRlDesc2().setVisibility(View.GONE);
                } else {
                    pingjiaViewHolder.getRlDesc2().setVisibility(View.VISIBLE);
                    pingjiaViewHolder.getTvDesc2().setText(Html.fromHtml(contentDescNew));
                }
            }
            // 九图
            int picCount = curItem.getPicCount();
            final ArrayList<HashMap<String, String>> picourlsforaction = curItem.getPics();
            // The picture grid is shown only when the review has pictures; its adapter gets the
            // cell width as the picture height.
            if (picCount == 0) {
                pingjiaViewHolder.getRfImgShop().setVisibility(View.GONE);
            } else {
                pingjiaViewHolder.getRfImgShop().setVisibility(View.VISIBLE);
                ShopGlidePicAdapter picsAdapter = new ShopGlidePicAdapter(MyPostList_New.this, picourlsforaction, "dianpu_pingjia");
                picsAdapter.setHeight(imageWidthIndex);
                pingjiaViewHolder.getGridviewImg().setAdapter(picsAdapter);
                // The grid is made non-clickable and disabled so it does not handle touches meant
                // for the row.
                pingjiaViewHolder.getGridviewImg().setClickable(false);
                pingjiaViewHolder.getGridviewImg().setPressed(false);
                pingjiaViewHolder.getGridviewImg().setEnabled(false);
            }

            pingjiaViewHolder.getLlShop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shopIntent = new Intent(MyPostList_New.this, ShopDetailAct.class);
                    shopIntent.putExtra("sid", curItem.getShopId());
                    shopIntent.putExtra("catid", curItem.getCatId());
                    startActivity(shopIntent);
                }
            });
            String pjshopurl = curItem.getShopThumb();
            Glide.with(MyPostList_New.this).load(ApiConstants.deviceId + pjshopurl).apply(forumImageOptions).into(pingjiaViewHolder.getImgShop());
            pingjiaViewHolder.getTvShopName().setText(Html.fromHtml(curItem.getName()));
            String area = curItem.getArea();
            if (AppUtils.isEmpty(area)) {
                pingjiaViewHolder.getLlArea().setVisibility(View.GONE);
            } else {
                pingjiaViewHolder.getLlArea().setVisibility(View.VISIBLE);
                pingjiaViewHolder.getTvArea().setText(area);
            }
            String catName = curItem.getCatName();
            pingjiaViewHolder.getTvType().setText(catName);
            String statusStr = curItem.getStatusText();
            pingjiaViewHolder.getTvStatus().setText(statusStr);
            // Only "已显示" gets the green border and text; every other status is grey.
            if (statusStr.equals("已显示")) {
                pingjiaViewHolder.getTvStatus().setBackgroundResource(R.drawable.bg_border_pingjia_status_green);
                pingjiaViewHolder.getTvStatus().setTextColor(0xff77af26);
            } else {
                pingjiaViewHolder.getTvStatus().setBackgroundResource(R.drawable.bg_border_pingjia_status_gray);
                pingjiaViewHolder.getTvStatus().setTextColor(0xffb7b7b7);
            }

            pingjiaViewHolder.getLlShare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share text lists the shop address and phone on separate lines, skipping
                    // either when empty and the phone when it is "-". For example, an address and
                    // a phone give "地址:..." then a newline then "电话:...".
                    String area = curItem.getAddress();
                    String shareContent = "";
                    if (AppUtils.isNotEmpty(area)) {
                        shareContent = "地址:" + area;
                    }
                    String tel = curItem.getPhone();
                    if (AppUtils.isNotEmpty(tel)) {
                        if (!tel.equals("-")) {
                            if (!shareContent.equals("")) {
                                shareContent += "\n";
                            }
                            shareContent += "电话:" + tel;
                        }
                    }
                    String pingjiaShareUrl = "https://dp.classifieds.example/item-" + curItem.getShopId() + ".html";
                    String shareImg = curItem.getSharePic();
                    sharePopup5 = new SharePopup5(MyPostList_New.this, curItem.getName(), shareContent, pingjiaShareUrl, shareImg, curItem.getShopId());
                    // The popup is given the review id and the current user's uid.
                    sharePopup5.setIds(curItem.getRid(), prefs.getString("uid"));
                    sharePopup5.toggle(view);
                }
            });
            pingjiaViewHolder.getLlEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editItem(position);
                }
            });
            pingjiaViewHolder.getLlDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(position);
                }
            });
            return convertView;
        }

        /**
         * Holds the views of one review row, stored as the row's tag so bindPingjiaItem can reuse
         * them when the view is recycled.
         */
        private class ShopPingjiaViewHolder {
            private LinearLayout unusedLayout;
            private LinearLayout llRoot;
            private ImageView imgAvatar;
            private TextView tvUsername;
            private TextView tvTime;
            private LinearLayout llStarPingjia;
            private ImageView imgStar1;
            private ImageView imgStar2;
            private ImageView imgStar3;
            private ImageView imgStar4;
            private ImageView imgStar5;
            private TextView tvDesc1;
            private RelativeLayout rlDesc2;
            private TextView tvDesc2;
            private TextView tvXiangqing;
            private LinearLayout llToggle;
            private RoundAngleFrameLayout rfImgShop;
            private MyGridView gridviewImg;
            private LinearLayout llShop;
            private ImageView imgShop;
            private TextView tvShopName;
            private LinearLayout llArea;
            private TextView tvArea;
            private TextView tvType;
            private LinearLayout llShare;
            private LinearLayout llZan;
            private TextView tvZanNum;
            private TextView tvStatus;
            private ImageView imgDigest;
            private LinearLayout llEdit;
            private LinearLayout llDelete;

            public LinearLayout getLlRoot() {
                return llRoot;
            }

            public void setLlRoot(LinearLayout llRoot) {
                this.llRoot = llRoot;
            }

            public ImageView getImgAvatar() {
                return imgAvatar;
            }

            public void setImgAvatar(ImageView imgAvatar) {
                this.imgAvatar = imgAvatar;
            }

            public TextView getTvUsername() {
                return tvUsername;
            }

            public void setTvUsername(TextView tvUsername) {
                this.tvUsername = tvUsername;
            }

            public TextView getTvTime() {
                return tvTime;
            }

            public void setTvTime(TextView tvTime) {
                this.tvTime = tvTime;
            }

            public LinearLayout getLlStarPingjia() {
                return llStarPingjia;
            }

            public void setLlStarPingjia(LinearLayout llStarPingjia) {
                this.llStarPingjia = llStarPingjia;
            }

            public ImageView getImgStar1() {
                return imgStar1;
            }

            public void setImgStar1(ImageView imgStar1) {
                this.imgStar1 = imgStar1;
            }

            public ImageView getImgStar2() {
                return imgStar2;
            }

            public void setImgStar2(ImageView imgStar2) {
                this.imgStar2 = imgStar2;
            }

            public ImageView getImgStar3() {
                return imgStar3;
            }

            public void setImgStar3(ImageView imgStar3) {
                this.imgStar3 = imgStar3;
            }

            public ImageView getImgStar4() {
                return imgStar4;
            }

            public void setImgStar4(ImageView imgStar4) {
                this.imgStar4 = imgStar4;
            }

            public ImageView getImgStar5() {
                return imgStar5;
            }

            public void setImgStar5(ImageView imgStar5) {
                this.imgStar5 = imgStar5;
            }

            public TextView getTvDesc1() {
                return tvDesc1;
            }

            public void setTvDesc1(TextView tvDesc1) {
                this.tvDesc1 = tvDesc1;
            }

            public RelativeLayout getRlDesc2() {
                return rlDesc2;
            }

            public void setRlDesc2(RelativeLayout rlDesc2) {
                this.rlDesc2 = rlDesc2;
            }

            public TextView getTvDesc2() {
                return tvDesc2;
            }

            public void setTvDesc2(TextView tvDesc2) {
                this.tvDesc2 = tvDesc2;
            }

            public TextView getTvXiangqing() {
                return tvXiangqing;
            }

            public void setTvXiangqing(TextView tvXiangqing) {
                this.tvXiangqing = tvXiangqing;
            }

            public LinearLayout getLlToggle() {
                return llToggle;
            }

            public void setLlToggle(LinearLayout llToggle) {
                this.llToggle = llToggle;
            }

            public RoundAngleFrameLayout getRfImgShop() {
                return rfImgShop;
            }

            public void setRfImgShop(RoundAngleFrameLayout rfImgShop) {
                this.rfImgShop = rfImgShop;
            }

            public MyGridView getGridviewImg() {
                return gridviewImg;
            }

            public void setGridviewImg(MyGridView gridviewImg) {
                this.gridviewImg = gridviewImg;
            }

            public LinearLayout getLlShop() {
                return llShop;
            }

            public void setLlShop(LinearLayout llShop) {
                this.llShop = llShop;
            }

            public ImageView getImgShop() {
                return imgShop;
            }

            public void setImgShop(ImageView imgShop) {
                this.imgShop = imgShop;
            }

            public TextView getTvShopName() {
                return tvShopName;
            }

            public void setTvShopName(TextView tvShopName) {
                this.tvShopName = tvShopName;
            }

            public LinearLayout getLlArea() {
                return llArea;
            }

            public void setLlArea(LinearLayout llArea) {
                this.llArea = llArea;
            }

            public TextView getTvArea() {
                return tvArea;
            }

            public void setTvArea(TextView tvArea) {
                this.tvArea = tvArea;
            }

            public TextView getTvType() {
                return tvType;
            }

            public void setTvType(TextView tvType) {
                this.tvType = tvType;
            }

            public LinearLayout getLlShare() {
                return llShare;
            }

            public void setLlShare(LinearLayout llShare) {
                this.llShare = llShare;
            }

            public LinearLayout getLlZan() {
                return llZan;
            }

            public void setLlZan(LinearLayout llZan) {
                this.llZan = llZan;
            }

            public TextView getTvZanNum() {
                return tvZanNum;
            }

            public void setTvZanNum(TextView tvZanNum) {
                this.tvZanNum = tvZanNum;
            }

            public TextView getTvStatus() {
                return tvStatus;
            }

            public void setTvStatus(TextView tvStatus) {
                this.tvStatus = tvStatus;
            }

            public ImageView getImgDigest() {
                return imgDigest;
            }

            public void setImgDigest(ImageView imgDigest) {
                this.imgDigest = imgDigest;
            }

            public LinearLayout getLlEdit() {
                return llEdit;
            }

            public void setLlEdit(LinearLayout llEdit) {
                this.llEdit = llEdit;
            }

            public LinearLayout getLlDelete() {
                return llDelete;
            }

            public void setLlDelete(LinearLayout llDelete) {
                this.llDelete = llDelete;
            }
        }

        /**
         * Forum counterpart of bindPingjiaItem: the holder caches the views, and each bind resets
         * texts, visibility and listeners for the current thread.
         */
        private View bindForumItem(View convertView, ContactItem forumItem, final int position) {
            final ForumViewHolder itemViewHolder;
            if (convertView == null) {
                convertView = View.inflate(MyPostList_New.this, R.layout.forum_item_my, null);
                itemViewHolder = new ForumViewHolder();
                itemViewHolder.setLlRoot((LinearLayout) convertView.findViewById(R.id.ll_root));
                itemViewHolder.setImgAvatar((ImageView) convertView.findViewById(R.id.img_avatar));
                itemViewHolder.setTvUsername((TextView) convertView.findViewById(R.id.tv_username));
                itemViewHolder.setTvTime((TextView) convertView.findViewById(R.id.tv_time));
                itemViewHolder.setTvType((TextView) convertView.findViewById(R.id.tv_type));
                itemViewHolder.setLlZan((LinearLayout) convertView.findViewById(R.id.ll_zan));
                itemViewHolder.setTvZanNum((TextView) convertView.findViewById(R.id.tv_zan_num));
                itemViewHolder.setLlView((LinearLayout) convertView.findViewById(R.id.ll_view));
                itemViewHolder.setTvViewNum((TextView) convertView.findViewById(R.id.tv_view_num));
                itemViewHolder.setLlReply((LinearLayout) convertView.findViewById(R.id.ll_reply));
                itemViewHolder.setTvReplyNum((TextView) convertView.findViewById(R.id.tv_reply_num));

                itemViewHolder.setTvTitle((TextView) convertView.findViewById(R.id.tv_title));
                itemViewHolder.setTvContent((TextView) convertView.findViewById(R.id.tv_content));
                itemViewHolder.setRfImgForum((RoundAngleFrameLayout) convertView.findViewById(R.id.rf_img_forum));
                itemViewHolder.setGridviewImg((MyGridView) convertView.findViewById(R.id.gridview_img));

                itemViewHolder.setLlShare((LinearLayout) convertView.findViewById(R.id.ll_share));
                itemViewHolder.setTvStatus((TextView) convertView.findViewById(R.id.tv_status));
                itemViewHolder.setLlEdit((LinearLayout) convertView.findViewById(R.id.ll_edit));
                itemViewHolder.setLlDelete((LinearLayout) convertView.findViewById(R.id.ll_delete));

                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ForumViewHolder) convertView.getTag();
            }

            final ContactItem curItem = forumItem;
            itemViewHolder.getLlRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tid = curItem.getTid();
                    Intent forumIntent = new Intent(MyPostList_New.this, ForumDetail.class);
                    forumIntent.putExtra("tid", tid);
                    startActivity(forumIntent);
                }
            });
            Glide.with(MyPostList_New.this).load(curItem.getAvatar()).apply(avatarOptions).into(itemViewHolder.getImgAvatar());
            itemViewHolder.getTvUsername().setText(curItem.getAuthor());
            itemViewHolder.getTvTime().setText(curItem.getTimeText());
            itemViewHolder.getTvType().setText(curItem.getCatName());
            // InfoListCallback turns empty counts into "0", so each count block is hidden at zero
            // and shows the raw text otherwise.
            String viewNum = curItem.getRecommend();
            if (viewNum.equals("0")) {
                itemViewHolder.getLlZan().setVisibility(View.GONE);
            } else {
                itemViewHolder.getLlZan().setVisibility(View.VISIBLE);
                itemViewHolder.getTvZanNum().setText(viewNum + "");
            }

            String collectNum = curItem.getViews();
            if (collectNum.equals("0")) {
                itemViewHolder.getLlView().setVisibility(View.GONE);
            } else {
                itemViewHolder.getLlView().setVisibility(View.VISIBLE);
                itemViewHolder.getTvViewNum().setText(collectNum + "");
            }

            String replyNum = curItem.getReplies();
            if (replyNum.equals("0")) {
                itemViewHolder.getLlReply().setVisibility(View.GONE);
            } else {
                itemViewHolder.getLlReply().setVisibility(View.VISIBLE);
                itemViewHolder.getTvReplyNum().setText(replyNum + "");
            }

            String titleStr = curItem.getSubject();
            // Digest is parsed as a number and defaults to "0" when empty; any value above zero
            // marks the thread as featured.
            int isJinghua = Integer.parseInt(curItem.getDigest());
            if (isJinghua > 0) {
                SpannableString spannMessage = new SpannableString("精华 ");
                Drawable img = getResources().getDrawable(R.drawable.my_forum_list_jinghua);
                img.setBounds(0, 0, DisplayUtils.dpToPx(MyPostList_New.this, 28.0F), DisplayUtils.dpToPx(MyPostList_New.this, 16.0F)); //设置图片参数
                CenteredImageSpan2 span5 = new CenteredImageSpan2(img, 1);
                // The featured image is drawn over the first two characters of "精华 ", and the
                // title is appended after the trailing space.
                spannMessage.setSpan(span5, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                itemViewHolder.getTvTitle().setText(spannMessage);
                itemViewHolder.getTvTitle().append(Html.fromHtml(titleStr));
            } else {
                itemViewHolder.getTvTitle().setText(Html.fromHtml(titleStr));
            }
            // Text with faces already replaced by parseEmoji is preferred; otherwise the raw
            // message is rendered as HTML, and the block is hidden when there is no message at
            // all.
            CharSequence forumDesc = curItem.getMessageText();
            if (forumDesc != null) {
                itemViewHolder.getTvContent().setText(forumDesc);
                itemViewHolder.getTvContent().setVisibility(View.VISIBLE);
            } else {
                String forumDelDesc = curItem.getMessage();
                if (AppUtils.isNotEmpty(forumDelDesc)) {
                    itemViewHolder.getTvContent().setText(Html.fromHtml(forumDelDesc));
                    itemViewHolder.getTvContent().setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.getTvContent().setVisibility(View.GONE);
                }
            }
            // InfoListCallback keeps at most three picture URLs per thread, so the grid shows at
            // most three cells.
            final ArrayList<String> picArray = curItem.getPics();
            if (picArray.size() == 0) {
                itemViewHolder.getRfImgForum().setVisibility(View.GONE);
            } else {
                itemViewHolder.getRfImgForum().setVisibility(View.VISIBLE);
                ForumPicAdapter forumPicAdapter = new ForumPicAdapter(MyPostList_New.this, picArray);
                forumPicAdapter.setImageSize(imageWidthIndex, imageHeightIndex);
                itemViewHolder.getGridviewImg().setAdapter(forumPicAdapter);
                itemViewHolder.getGridviewImg().setClickable(false);
                itemViewHolder.getGridviewImg().setPressed(false);
                itemViewHolder.getGridviewImg().setEnabled(false);
            }
            String statusStr = curItem.getStatusText();
            itemViewHolder.getTvStatus().setText(statusStr);
            if (statusStr.equals("已显示")) {
                itemViewHolder.getTvStatus().setBackgroundResource(R.drawable.bg_border_pingjia_status_green);
                itemViewHolder.getTvStatus().setTextColor(0xff77af26);
            } else {
                itemViewHolder.getTvStatus().setBackgroundResource(R.drawable.bg_border_pingjia_status_gray);
                itemViewHolder.getTvStatus().setTextColor(0xffb7b7b7);
            }

            itemViewHolder.getLlShare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String shareTitle = curItem.getSubject();
                    String shareContent = curItem.getMessage();
                    // Shared text is cut to the first 60 characters of the raw message.
                    if (AppUtils.isNotEmpty(shareContent) && shareContent.length() > 60) {
                        shareContent = shareContent.substring(0, 60);
                    }
                    String shareUrl = "https://forum.classifieds.example/showtopic-" + curItem.getTid() + ".php";
                    String shareImg = curItem.getSharePic();
                    shareHelper = new SharePopupWindow(MyPostList_New.this, shareTitle, shareContent, shareUrl, shareImg);
                    shareHelper.togglePopup(leftButton);
                }
            });
            itemViewHolder.getLlEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editItem(position);
                }
            });
            itemViewHolder.getLlDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(position);
                }
            });
            return convertView;
        }

        /**
         * Holds the views of one forum row, stored as the row's tag for reuse by bindForumItem.
         */
        private class ForumViewHolder {
            private LinearLayout llRoot;
            private ImageView imgAvatar;
            private TextView tvUsername;
            private TextView tvTime;
            private TextView tvType;
            private LinearLayout llZan;
            private TextView tvZanNum;
            private LinearLayout llView;
            private TextView tvViewNum;
            private LinearLayout llReply;
            private TextView tvReplyNum;

            private TextView tvTitle;
            private TextView tvContent;
            private RoundAngleFrameLayout rfImgForum;
            private MyGridView gridviewImg;

            private LinearLayout llShare;
            private TextView tvStatus;
            private LinearLayout llEdit;
            private LinearLayout llDelete;

            public LinearLayout getLlRoot() {
                return llRoot;
            }

            public void setLlRoot(LinearLayout llRoot) {
                this.llRoot = llRoot;
            }

            public ImageView getImgAvatar() {
                return imgAvatar;
            }

            public void setImgAvatar(ImageView imgAvatar) {
                this.imgAvatar = imgAvatar;
            }

            public TextView getTvUsername() {
                return tvUsername;
            }

            public void setTvUsername(TextView tvUsername) {
                this.tvUsername = tvUsername;
            }

            public TextView getTvTime() {
                return tvTime;
            }

            public void setTvTime(TextView tvTime) {
                this.tvTime = tvTime;
            }

            public TextView getTvType() {
                return tvType;
            }

            public void setTvType(TextView tvType) {
                this.tvType = tvType;
            }

            public LinearLayout getLlZan() {
                return llZan;
            }

            public void setLlZan(LinearLayout llZan) {
                this.llZan = llZan;
            }

            public TextView getTvZanNum() {
                return tvZanNum;
            }

            public void setTvZanNum(TextView tvZanNum) {
                this.tvZanNum = tvZanNum;
            }

            public LinearLayout getLlView() {
                return llView;
            }

            public void setLlView(LinearLayout llView) {
                this.llView = llView;
            }

            public TextView getTvViewNum() {
                return tvViewNum;
            }

            public void setTvViewNum(TextView tvViewNum) {
                this.tvViewNum = tvViewNum;
            }

            public LinearLayout getLlReply() {
                return llReply;
            }

            public void setLlReply(LinearLayout llReply) {
                this.llReply = llReply;
            }

            public TextView getTvReplyNum() {
                return tvReplyNum;
            }

            public void setTvReplyNum(TextView tvReplyNum) {
                this.tvReplyNum = tvReplyNum;
            }

            public TextView getTvTitle() {
                return tvTitle;
            }

            public void setTvTitle(TextView tvTitle) {
                this.tvTitle = tvTitle;
            }

            public TextView getTvContent() {
                return tvContent;
            }

            public void setTvContent(TextView tvContent) {
                this.tvContent = tvContent;
            }

            public RoundAngleFrameLayout getRfImgForum() {
                return rfImgForum;
            }

            public void setRfImgForum(RoundAngleFrameLayout rfImgForum) {
                this.rfImgForum = rfImgForum;
            }

            public MyGridView getGridviewImg() {
                return gridviewImg;
            }

            public void setGridviewImg(MyGridView gridviewImg) {
                this.gridviewImg = gridviewImg;
            }

            public LinearLayout getLlShare() {
                return llShare;
            }

            public void setLlShare(LinearLayout llShare) {
                this.llShare = llShare;
            }

            public TextView getTvStatus() {
                return tvStatus;
            }

            public void setTvStatus(TextView tvStatus) {
                this.tvStatus = tvStatus;
            }

            public LinearLayout getLlEdit() {
                return llEdit;
            }

            public void setLlEdit(LinearLayout llEdit) {
                this.llEdit = llEdit;
            }

            public LinearLayout getLlDelete() {
                return llDelete;
            }

            public void setLlDelete(LinearLayout llDelete) {
                this.llDelete = llDelete;
            }
        }

        /**
         * Binds a published-shop row with a small view holder; the thumbnail URL is
         * ApiConstants.deviceId followed by the thumb path.
         */
        private View bindShopItem(View convertView, SevenPartRecord shopItem) {
            // 商家 发布的店铺
            ShopItemViewHolder shopViewHolder;
            if (convertView == null) {
                convertView = View.inflate(MyPostList_New.this, R.layout.shop_item_my, null);
                shopViewHolder = new ShopItemViewHolder();
                shopViewHolder.setImg((ImageView) convertView.findViewById(R.id.img));
                shopViewHolder.setTvStatus((TextView) convertView.findViewById(R.id.tv_status));
                shopViewHolder.setTvTitle((TextView) convertView.findViewById(R.id.tv_title));
                shopViewHolder.setLlJinbiTips((LinearLayout) convertView.findViewById(R.id.ll_jinbi_tips));
                shopViewHolder.setTvJinbiTips((TextView) convertView.findViewById(R.id.tv_jinbi_tips));
                shopViewHolder.setTvTime((TextView) convertView.findViewById(R.id.tv_time));
                convertView.setTag(shopViewHolder);
            } else {
                shopViewHolder = (ShopItemViewHolder) convertView.getTag();
            }
            String shopPicUrl = shopItem.getThumb();
            Glide.with(MyPostList_New.this).load(ApiConstants.deviceId + shopPicUrl).apply(defaultImageOptions).into(shopViewHolder.getImg());

            String status = shopItem.getStatusText();
            shopViewHolder.getTvStatus().setText(status);
            // Status colours: green for shown, amber for pending, grey for anything else.
            if (status.equals("已显示")) {
                shopViewHolder.getTvStatus().setBackgroundColor(0xff77af26);
            } else if (status.equals("待审核")) {
                shopViewHolder.getTvStatus().setBackgroundColor(0xffffba00);
            } else {
                shopViewHolder.getTvStatus().setBackgroundColor(0xffb7b7b7);
            }
            shopViewHolder.getTvTitle().setText(Html.fromHtml(shopItem.getName()));


            // The coin reward appears only for shown shops, written with a leading plus, e.g.
            // "+10".
            if (status.equals("已显示")) {
                shopViewHolder.getLlJinbiTips().setVisibility(View.VISIBLE);
                shopViewHolder.getTvJinbiTips().setText("+" + shopItem.getCoins());
            } else {
                shopViewHolder.getLlJinbiTips().setVisibility(View.GONE);
            }

            shopViewHolder.getTvTime().setText(shopItem.getAddTime());

            return convertView;
        }

        /**
         * Holds the views of one published-shop row, stored as the row's tag for reuse by
         * bindShopItem.
         */
        private class ShopItemViewHolder {
            private ImageView img;
            private TextView tvStatus;
            private TextView tvTitle;
            private LinearLayout llJinbiTips;
            private TextView tvJinbiTips;
            private TextView tvTime;

            public TextView getTvTime() {
                return tvTime;
            }

            public void setTvTime(TextView tvTime) {
                this.tvTime = tvTime;
            }

            public ImageView getImg() {
                return img;
            }

            public void setImg(ImageView img) {
                this.img = img;
            }

            public TextView getTvStatus() {
                return tvStatus;
            }

            public void setTvStatus(TextView tvStatus) {
                this.tvStatus = tvStatus;
            }

            public TextView getTvTitle() {
                return tvTitle;
            }

            public void setTvTitle(TextView tvTitle) {
                this.tvTitle = tvTitle;
            }

            public LinearLayout getLlJinbiTips() {
                return llJinbiTips;
            }

            public void setLlJinbiTips(LinearLayout llJinbiTips) {
                this.llJinbiTips = llJinbiTips;
            }

            public TextView getTvJinbiTips() {
                return tvJinbiTips;
            }

            public void setTvJinbiTips(TextView tvJinbiTips) {
                this.tvJinbiTips = tvJinbiTips;
            }
        }
    }

    /**
     * Handles every list response, first or later page. It parses the "res" array into records of
     * the current type, adds them to that type's temp list, then either replaces the visible list
     * (page 1) or appends to it, and finally decides from the row count whether another page
     * exists. Every handler clears loadingMore.
     */
    private class InfoListCallback implements ResultCallback {
        @Override
        public void handleOkResult(JSONObject jsonObject) {
            try {
                int curSize = 0;
                // "res" is read as a string first, so both an empty value and a JSON null (seen as
                // "null") take the no-data path below instead of failing on getJSONArray.
                String rtnStatus = jsonObject.getString("res");
                if (!rtnStatus.equals("") && !rtnStatus.equals("null")) {
                    JSONArray itemArray = jsonObject.getJSONArray("res");
                    // An empty array switches the footer to the end-of-list state right away; the
                    // code below still runs and replaces or extends the list with nothing.
                    if (itemArray.length() == 0) {
                        moreProgress.setVisibility(View.GONE);
                        moreText.setText(emptyText);
                        if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataFootLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    curSize = itemArray.length();
                    String year = dateTimeFormat.format(new Date()).substring(0, 4);
                    if (type.equals(TYPE_SHOP_PINGJIA)) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject contentObject = itemArray.getJSONObject(i);
                            String content = contentObject.getString("content");
                            int contentLength = content.length();
                            // 按一行的宽度拆分点评内容，超过两行时截断并加省略号
                            int firstLength = AppUtils.getFitCharCount(textPaint, content, contentWidth);
                            String firstContent;
                            String casePart1;
                            boolean isShow;
                            // A remainder that fits on a single line is kept whole and the review
                            // is not foldable; text that fits on one line leaves an empty folded
                            // part.
                            if (firstLength < contentLength) {
                                String curCase = content.substring(firstLength);
                                if (AppUtils.getFitCharCount(textPaint, curCase, contentWidth) < curCase.length()) {
                                    casePart1 = content.substring(firstLength, AppUtils.getFitCharCount(textPaint, curCase, contentEllipsisWidth) + firstLength) + "...";
                                    firstContent = content.substring(0, firstLength);
                                    isShow = true;
                                } else {
                                    firstContent = content.substring(0, firstLength);
                                    casePart1 = curCase;
                                    isShow = false;
                                }
                                // From here content holds only the text after the first line, so
                                // the expanded view shows the first line in tv_desc_1 and this
                                // remainder in tv_desc_2 without repeating it.
                                content = curCase;
                            } else {
                                firstContent = content;
                                casePart1 = "";
                                isShow = false;
                            }
                            String userName = contentObject.getString("username");
                            String rid = contentObject.getString("rid");
                            // Server times are in seconds and are scaled to milliseconds before
                            // formatting.
                            long publishTimeLong = contentObject.getLong("posttime") * 1000;
                            String postTime = AppUtils.formatPostTime(publishTimeLong);
                            String imgPath = contentObject.getString("avatar");
                            String imgPathNew = AppUtils.resolveImageUrl(MyPostList_New.this, imgPath + "?" + AppConstants.CURRENT_SHARE_TITLE);
                            String status = contentObject.getString("status");
                            // Any status other than "1", including an empty one, is shown as
                            // pending.
                            String statusStr = "待审核";
                            if (AppUtils.isNotEmpty(status) && status.equals("1")) {
                                statusStr = "已显示";
                            }
                            ItemRecord itemRecord = new ItemRecord();
                            itemRecord.setStatusText(statusStr);
                            itemRecord.setContent(content);
                            itemRecord.setFoldedContent(casePart1);
                            itemRecord.setFirstContent(firstContent);
                            itemRecord.setFoldable(isShow);

                            itemRecord.setUserName(userName);
                            itemRecord.setRid(rid);
                            itemRecord.setBest(contentObject.getInt("best"));
                            itemRecord.setPostTime(postTime);
                            itemRecord.setAvatar(imgPathNew);
                            String flowerStr = contentObject.getString("flowers");
                            // An empty flower count is read as zero so Integer.parseInt does not
                            // throw.
                            if (AppUtils.isEmpty(flowerStr)) {
                                flowerStr = "0";
                            }
                            itemRecord.setFlowers(Integer.parseInt(flowerStr));

                            itemRecord.setPicCount(0);
                            // optString gives an empty string when "pics" is missing, so the array
                            // is read only when something is there; each URL is stored under the
                            // key "smallpic" for ShopGlidePicAdapter.
                            String picsStr = contentObject.optString("pics");
                            if (AppUtils.isNotEmpty(picsStr)) {
                                JSONArray picsArray = contentObject.getJSONArray("pics");
                                if (picsArray != null && picsArray.length() > 0) {
                                    ArrayList<HashMap<String, String>> picsList = new ArrayList<>();
                                    for (int k = 0; k < picsArray.length(); k++) {
                                        HashMap<String, String> itemHashMap = new HashMap<>();
                                        itemHashMap.put("smallpic", picsArray.getString(k));
                                        picsList.add(itemHashMap);
                                    }
                                    itemRecord.setPics(picsList);
                                    itemRecord.setPicCount(picsList.size());
                                }
                            }
                            String digestType = contentObject.getString("digest");
                            itemRecord.setDigest(digestType);

                            //  shop
                            JSONObject shopObject = contentObject.optJSONObject("shop");
                            if (shopObject != null) {
                                String sid = shopObject.getString("sid");
                                String name = shopObject.getString("name");
                                String thumb = shopObject.optString("thumb");
                                String area = shopObject.getString("area");
                                String catName = shopObject.getString("catname");
                                String catId = shopObject.getString("catid");
                                String address = shopObject.optString("address");
                                String telephone = shopObject.optString("phone");
                                itemRecord.setShopId(sid);
                                itemRecord.setName(name);
                                itemRecord.setShopThumb(thumb);
                                itemRecord.setArea(area);
                                itemRecord.setCatName(catName);
                                itemRecord.setCatId(catId);
                                itemRecord.setAddress(address);
                                itemRecord.setPhone(telephone);
                                // sharepic
                                String sharepic = shopObject.optString("sharepic");
                                if (AppUtils.isEmpty(sharepic)) {
                                    sharepic = "";
                                }
                                itemRecord.setSharePic(sharepic);
                            }
                            pingjiaListTemp.add(itemRecord);
                        }
                    } else if (type.equals(TYPE_SHOP_RENLING)) {
                        // The pay options and the claim link are taken from the first response
                        // that has them and kept for later pages and for the pay screens.
                        if (AppUtils.isEmpty(payOptionJson)) {
                            payOptionJson = jsonObject.getString("pay_option");
                        }
                        if (AppUtils.isEmpty(shopUrl)) {
                            shopUrl = jsonObject.getString("url");
                            boolean isSetVisible = AppUtils.isNotEmpty(shopUrl);
                            renlingTipsLayout.setVisibility(isSetVisible ? View.VISIBLE : View.GONE);
                        }
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject contentObject = itemArray.getJSONObject(i);
                            AddressRecord itemRecord = new AddressRecord();
                            itemRecord.setShopId(contentObject.getString("sid"));
                            itemRecord.setTitle(contentObject.getString("title"));

                            long publishTimeLong = contentObject.getLong("paidtime") * 1000;
                            String postTime = dateTimeFormat.format(publishTimeLong);
                            String curYear = postTime.substring(0, 4);
                            itemRecord.setPaidTime(postTime);
                            // 审核
                            String isCheck = contentObject.getString("ischeck");
                            // Claims with ischeck "1" are shown as passed and "0" as pending; any
                            // other value leaves the status text unset.
                            if (isCheck.equals("1")) {
                                itemRecord.setStatusText("已通过");
                            } else if (isCheck.equals("0")) {
                                itemRecord.setStatusText("待审核");
                            }
                            itemRecord.setThumb(contentObject.optString("thumb"));
                            itemRecord.setPayType(contentObject.getString("paytype"));
                            itemRecord.setPayPrice(contentObject.getString("payprice"));
                            itemRecord.setTip(contentObject.getString("tip"));
                            itemRecord.setRenew(contentObject.getString("xufei"));
                            renlingListTemp.add(itemRecord);
                        }
                    } else if (type.equals(TYPE_SHOP)) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject contentObject = itemArray.getJSONObject(i);
                            SevenPartRecord itemRecord = new SevenPartRecord();
                            itemRecord.setShopId(contentObject.getString("sid"));
                            itemRecord.setName(contentObject.getString("name"));

                            long publishTimeLong = contentObject.getLong("addtime") * 1000;
                            String postTime = AppUtils.formatPostTime(publishTimeLong);
                            itemRecord.setAddTime(postTime);
                            // 审核
                            String isCheck = contentObject.getString("status");
                            if (isCheck.equals("1")) {
                                itemRecord.setStatusText("已显示");
                            } else if (isCheck.equals("0")) {
                                itemRecord.setStatusText("待审核");
                            } else if (isCheck.equals("-1")) {
                                itemRecord.setStatusText("未通过");
                            }
                            itemRecord.setThumb(contentObject.optString("thumb"));
                            itemRecord.setClaimed(contentObject.getString("renling"));
                            itemRecord.setCoins(contentObject.getString("jinbi"));
                            shopListTemp.add(itemRecord);
                        }
                    } else if (type.equals(TYPE_FORUM)) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject contentObject = itemArray.getJSONObject(i);
                            ContactItem itemRecord = new ContactItem();
                            // This raw isshow value is replaced further down by the shown or
                            // pending text.
                            itemRecord.setStatusText(contentObject.getString("isshow"));
                            String tagTitle = contentObject.getString("subject");
                            itemRecord.setSubject(tagTitle);
                            itemRecord.setTid(contentObject.getString("tid"));

                            long time = contentObject.getLong("publishtime");
                            itemRecord.setPublishTime(time * 1000);

                            itemRecord.setIsMobile(contentObject.getString("ismobile"));
                            itemRecord.setTimeText(AppUtils.formatPostTime(time * 1000));
                            itemRecord.setAuthor(contentObject.getString("author"));
                            itemRecord.setAvatar(AppUtils.resolveImageUrl(MyPostList_New.this, contentObject.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE));
                            itemRecord.setCatName(contentObject.getString("catname"));
                            // Empty counts become "0", matching the hide-at-zero checks in
                            // bindForumItem.
                            String recommendNum = contentObject.getString("recommend");
                            if (AppUtils.isEmpty(recommendNum)) {
                                recommendNum = "0";
                            }
                            itemRecord.setRecommend(recommendNum);
                            String viewNum = contentObject.getString("views");
                            if (AppUtils.isEmpty(viewNum)) {
                                viewNum = "0";
                            }
                            itemRecord.setViews(viewNum);
                            String replyNum = contentObject.getString("replies");
                            if (AppUtils.isEmpty(replyNum)) {
                                replyNum = "0";
                            }
                            itemRecord.setReplies(replyNum);
                            String showFaceStr = contentObject.getString("message");
                            // Faces are replaced once here while parsing, so binding a row does no
                            // HTML work for the message.
                            if (AppUtils.isNotEmpty(showFaceStr)) {
                                itemRecord.setMessageText(parseEmoji(showFaceStr));
                            }
                            itemRecord.setMessage(showFaceStr);
                            String jinghua = contentObject.getString("digest");
                            if (AppUtils.isEmpty(jinghua)) {
                                jinghua = "0";
                            }
                            itemRecord.setDigest(jinghua);

                            final ArrayList<String> imgArray = new ArrayList<>();
                            // Only the first three picture URLs are kept, even when the thread has
                            // more.
                            if (AppUtils.isNotEmpty(contentObject.optString("pics"))) {
                                JSONArray pictureUrlArray = contentObject.getJSONArray("pics");
                                for (int i1 = 0; i1 < pictureUrlArray.length(); i1++) {
                                    if (i1 < 3) {
                                        String curImgUrl = pictureUrlArray.getString(i1);
                                        imgArray.add(curImgUrl);
                                    }
                                }
                            }
                            itemRecord.setPics(imgArray);
                            String postStatus = contentObject.getString("isshow");
                            if (AppUtils.isNotEmpty(postStatus) && postStatus.equals("1")) {
                                itemRecord.setStatusText("已显示");
                            } else {
                                itemRecord.setStatusText("待审核");
                            }

                            String shareImgUrl = contentObject.optString("sharepic");
                            if (AppUtils.isEmpty(shareImgUrl)) {
                                shareImgUrl = "";
                            }
                            itemRecord.setSharePic(shareImgUrl);
                            forumListTemp.add(itemRecord);
                        }
                    } else {
                        // 个人、黄页
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject contentObject = itemArray.getJSONObject(i);
                            AdItem3 itemRecord = new AdItem3();
                            itemRecord.setInfoId(contentObject.getString("infoid"));
                            itemRecord.setCover(contentObject.optString("cover"));
                            itemRecord.setTitle(contentObject.getString("title"));

                            itemRecord.setPostTime(contentObject.getLong("posttime") * 1000);
                            itemRecord.setTel(contentObject.getString("tel"));
                            itemRecord.setSortId(contentObject.getString("sortid"));
                            itemRecord.setIntro(contentObject.getString("intro").trim());
                            itemRecord.setPrice(contentObject.getString("price"));
                            // isshow 0 is pending and 1 is published; -1 is expired when "expired"
                            // is 1 and deleted otherwise. onItemClick sends both -1 cases to
                            // InfoDeletedActivity.
                            int isshow = contentObject.getInt("isshow");
                            itemRecord.setIsShow(isshow);
                            if (isshow == 0) {
                                itemRecord.setStatusText("待审核");
                            } else if (isshow == 1) {
                                itemRecord.setStatusText("已发布");
                            } else if (isshow == -1) {
                                boolean isGuoqi = contentObject.getInt("expired") == 1;
                                if (isGuoqi) {
                                    itemRecord.setStatusText("已过期");
                                } else {
                                    itemRecord.setStatusText("已删除");
                                }
                            }
                            itemRecord.setTel(contentObject.getString("tel"));
                            itemRecord.setEmail(contentObject.getString("email"));

                            // 类目id/文本
                            String cateId = contentObject.getString("sortid");
                            // DataLookup.findPair gives the top category id and title as a pair,
                            // or null for an unknown sort id, in which case both fields stay
                            // unset.
                            if (AppUtils.isNotEmpty(cateId)) {
                                String[] catArray = DataLookup.findPair(cateId);
                                if (catArray != null) {
                                    String firstcatId = catArray[0];
                                    String firstcatTitle = catArray[1];
                                    itemRecord.setFirstCatId(firstcatId);
                                    itemRecord.setFirstCatTitle(firstcatTitle);
                                }
                            }
                            personListTemp.add(itemRecord);
                        }
                    }
                } else {
                    // A missing or null "res" is treated like an empty page: footer at end of list
                    // and a size of zero, which also stops paging below.
                    moreProgress.setVisibility(View.GONE);
                    moreText.setText(emptyText);
                    if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                        loadingLayout.setVisibility(View.GONE);
                        noDataFootLayout.setVisibility(View.VISIBLE);
                    }
                    curSize = 0;
                }
                // Page 1 replaces the visible list with this response, and later pages append to
                // it. The temp list should hold only the rows from this response. loadData creates
                // fresh temp lists, and reloadData empties every temp list before each further
                // request.
                if (page == 1) {
                    if (type.equals(TYPE_SHOP_PINGJIA)) {
                        pingjiaList.clear();
                        pingjiaList.addAll(pingjiaListTemp);
                    } else if (type.equals(TYPE_SHOP_RENLING)) {
                        renlingList.clear();
                        renlingList.addAll(renlingListTemp);
                    } else if (type.equals(TYPE_SHOP)) {
                        shopList.clear();
                        shopList.addAll(shopListTemp);
                    } else if (type.equals(TYPE_FORUM)) {
                        forumList.clear();
                        forumList.addAll(forumListTemp);
                    } else {
                        personList.clear();
                        personList.addAll(personListTemp);
                    }
                    // Fewer than 20 rows on the first page means no second page, so the footer
                    // changes at once instead of showing the loading state.
                    if (listView.getFooterViewsCount() > 0 && curSize < 20) {
                        moreProgress.setVisibility(View.GONE);
                        moreText.setText(emptyText);
                        if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                            loadingLayout.setVisibility(View.GONE);
                            noDataFootLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    Handler delayHandler = new Handler();
                    // Posted to run a moment later. It shows the list, attaches the adapter
                    // created in loadData, and for the four types other than personal and
                    // yellow-page swaps in the no-data layout when the list is empty.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView.getVisibility() == View.GONE) {
                                listView.setVisibility(View.VISIBLE);
                            }
                            listView.setAdapter(adapter);
                            if (type.equals(TYPE_SHOP_PINGJIA)) {
                                if (pingjiaList.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else if (type.equals(TYPE_SHOP_RENLING)) {
                                if (renlingList.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else if (type.equals(TYPE_SHOP)) {
                                if (shopList.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else if (type.equals(TYPE_FORUM)) {
                                if (forumList.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 1);

                    dismissLoading();
                } else {
                    if (type.equals(TYPE_SHOP_PINGJIA)) {
                        pingjiaList.addAll(pingjiaListTemp);
                    } else if (type.equals(TYPE_SHOP_RENLING)) {
                        renlingList.addAll(renlingListTemp);
                    } else if (type.equals(TYPE_SHOP)) {
                        shopList.addAll(shopListTemp);
                    } else if (type.equals(TYPE_FORUM)) {
                        forumList.addAll(forumListTemp);
                    } else {
                        personList.addAll(personListTemp);
                    }
                    // Later pages only notify the already attached adapter; positions of rows
                    // already shown do not change.
                    adapter.notifyDataSetChanged();
                }
                // A full page of 20 or more allows another request and moves page on; anything
                // shorter ends paging. For example, 20 rows then 7 rows leaves page at 2 and
                // hasMoreFlag at "no".
                if (curSize < 20) {
                    hasMoreFlag = "no";
                } else {
                    hasMoreFlag = "yes";
                }
                if (hasMoreFlag.equals("no")) {
                    moreProgress.setVisibility(View.GONE);
                    moreText.setText(emptyText);
                    if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                        loadingLayout.setVisibility(View.GONE);
                        noDataFootLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    page++;
                }
            } catch (Exception e) {
                // A parse error dismisses the loading dialog and shows a toast; records already
                // added to the temp list are not copied to the visible list.
                dismissLoading();
                showToast("json解析错误");
            }
            loadingMore = false;
        }

        @Override
        public void handleErrorStr(String errorStr) {
            dismissLoading();//取消弹窗
            loadingMore = false;
            // Clears the stored login and session, opens LoginAct and closes this screen.
            if (errorStr.equals("forceRelogin")) {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                startActivity(new Intent(MyPostList_New.this, LoginAct.class));
                finish();
            } else if (errorStr.equals("forceloginauto")) {
                prefs.putString("userSessionID", "");
                AppUtils.autoLogin(MyPostList_New.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1: // time out
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 0:
                                Bundle debugBundle = msg.getData();
                                showToast(debugBundle.getString("errorStr"));
                                break;
                            case 2: // success
                                reloadData();
                                break;
                            case 3:
                                Bundle debugBundle2 = msg.getData();
                                showToast(debugBundle2.getString("errorStr"));
                                break;
                        }
                    }
                });
            } else {
                showToast(errorStr);
            }
        }

        @Override
        public void handleUnknowResult(String errorStr) {
            // Unknown results and timeouts only end the request and show a message; page and
            // hasMoreFlag stay as they were, so the next bottom-reached event retries the same
            // page.
            dismissLoading();
            loadingMore = false;
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            dismissLoading();
            loadingMore = false;
            showToast("请求超时，请检查网络后再试");
        }
    }

    /**
     * Turns scroll events into paging and image-loading control for this screen.
     */
    private class ListScrollCallback implements EndlessScrollListener.ScrollCallback {

        @Override
        public void onReachBottom(boolean isBottom) {
            // A new page is requested only when no request is running; reloadData itself checks
            // hasMoreFlag and the network.
            if (isBottom && !loadingMore) {
                reloadData();
            }
        }

        @Override
        public void onFlingChanged(boolean isScrolling) {
            // Glide requests pause during a fling. When it stops they resume and the list is
            // redrawn, so Universal Image Loader rows drawn with only a placeholder load their
            // real images.
            scrollingFlag = isScrolling;
            if (scrollingFlag) {
                Glide.with(MyPostList_New.this).pauseRequests();
            } else {
                Glide.with(MyPostList_New.this).resumeRequests();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScrollStateChanged(int firstVisibleItem) {

        }

        @Override
        public void onScroll(int top, int bottom) {
            // Any scroll movement resumes Glide, so images are not left paused after a slow
            // scroll.
            Glide.with(MyPostList_New.this).resumeRequests();
        }

        @Override
        public void onScrollStarted() {
            adapter.firstLoad = false;
        }
    }

    /**
     * Requests the next page with the controlAction set by loadData, or shows the end-of-list
     * footer when hasMoreFlag is "no". The forceloginauto path also calls it to retry after a
     * session renewal.
     */
    public void reloadData() {
        if (hasMoreFlag.equals("yes")) {
            if (!isNetworkAvailable()) {
                showNetworkError();
                return;
            }
            // Every temp list is emptied, not only the current type's, so the next response holds
            // just its own rows before being appended.
            personListTemp.clear();
            pingjiaListTemp.clear();
            forumListTemp.clear();
            renlingListTemp.clear();
            shopListTemp.clear();
            requestParams.put("isyp", ypFlag);
            requestParams.put("status", status);
            if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                requestParams.put("pageIndex", page + "");
            } else {
                requestParams.put("page", page + "");
            }
            requestParams.put("sessionid", prefs.getString("userSessionID"));
            moreProgress.setVisibility(View.VISIBLE);
            moreText.setText("努力加载中...");
            loadingMore = true;
            HttpHelper.postDefault(MyPostList_New.this, requestParams, 0, new InfoListCallback());
        } else {
            moreProgress.setVisibility(View.GONE);
            moreText.setText(emptyText);
            if (type.equals(TYPE_PERSON) || type.equals(TYPE_YELLOWPAGE)) {
                loadingLayout.setVisibility(View.GONE);
                noDataFootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server to refresh one post, marking deleting so no other refresh or delete starts
     * until MyPostList_New$RefreshCallback, built with this screen, the position and the id,
     * handles the reply.
     */
    public void refreshInfo(String infoId, int position) {
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading("刷新中...");
        HashMap<String, String> pParams = new HashMap<>();
        pParams.put("controlAction", "infos/refresh");
        pParams.put("infoid", infoId);
        pParams.put("sessionid", prefs.getString("userSessionID"));
        pParams.put("fromUserList", "1");
        HttpHelper.postDefault(MyPostList_New.this, pParams, 0, new MyPostList_New$RefreshCallback(MyPostList_New.this, position, infoId));
    }

    /**
     * Looks up the ids the delete needs for the row at position and opens a confirmation dialog;
     * only the positive button calls deleteDianping, deleteForumTopic or deleteInfo. Nothing
     * happens with no network or while deleting is set.
     */
    public void confirmDelete(final int position) {
        if (!isNetworkAvailable()) {
            return;
        }
        if (deleting) {
            return;
        }

        ItemRecord pingjiaItem = null;
        ContactItem forumItem = null;
        AdItem3 postItem = null;
        // Reviews and forum threads read their own lists; every other type reads personList.
        if (type.equals(TYPE_SHOP_PINGJIA)) {
            pingjiaItem = pingjiaList.get(position);
        } else if (type.equals(TYPE_FORUM)) {
            forumItem = forumList.get(position);
        } else {
            postItem = personList.get(position);
        }
        String infoid;
        String pingjiaId;
        String rid;
        if (type.equals(TYPE_SHOP_PINGJIA)) {
            // For reviews the shop id, the review id and the review's status text are captured;
            // the status text is passed on as the "status" parameter of deleteDianping.
            rid = pingjiaItem.getRid();
            pingjiaId = pingjiaItem.getShopId();
            infoid = pingjiaItem.getStatusText();
        } else {
            rid = type.equals(TYPE_FORUM) ? forumItem.getTid() : postItem.getInfoId();
            pingjiaId = "";
            infoid = "";
        }
        final String shopId = pingjiaId;
        final String itemId = rid;
        final String statusParam = infoid;

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("您确定要删除这条信息吗？");
        dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // deleting is cleared before the delete call because each delete method returns at
                // once while it is set.
                deleting = false;
                if (type.equals(TYPE_SHOP_PINGJIA)) {
                    deleteDianping(shopId, itemId, position, statusParam);
                } else if (type.equals(TYPE_FORUM)) {
                    deleteForumTopic(itemId, position);
                } else {
                    deleteInfo(itemId, position);
                }
            }
        });
        dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = false;
            }
        });
        // Dismissing the dialog with back or an outside tap also releases the flag.
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                deleting = false;
            }
        });
        // Set after the dialog is prepared, so any other refresh, delete or menu tap is refused
        // while it is open.
        deleting = true;
    }

    public void editItem(final int position) {
        // Reviews open LoadPingjiaEditDataActivity with review id, shop id, top category code and
        // shop name; forum threads open LoadForumEditDataActivity unless ismobile is "0"; every
        // other type opens LoadEditDataActivity for the post.
        if (type.equals(TYPE_SHOP_PINGJIA)) {
            ItemRecord pingjiaItem = pingjiaList.get(position);
            String rid = pingjiaItem.getRid();
            String sid = pingjiaItem.getShopId();
            // findCategoryPosition gives null for an unknown category id, and then an empty pid is
            // sent. Otherwise its first element indexes FilterOptions2.mainCategoryCodes.
            int[] pp = FilterOptions2.findCategoryPosition(pingjiaItem.getCatId());
            String pid = pp == null ? "" : FilterOptions2.mainCategoryCodes[pp[0]];
            String shopName = pingjiaItem.getName();

            Intent editPingjiaItentent = new Intent(this, LoadPingjiaEditDataActivity.class);
            editPingjiaItentent.putExtra("rid", rid);
            editPingjiaItentent.putExtra("sid", sid);
            editPingjiaItentent.putExtra("pid", pid);
            editPingjiaItentent.putExtra("shopName", shopName);
            startActivity(editPingjiaItentent);
        } else if (type.equals(TYPE_FORUM)) {
            ContactItem forumItem = forumList.get(position);
            String tid = forumItem.getTid();
            String ismobile = forumItem.getIsMobile();
            // Threads whose ismobile flag is "0" only show a toast and open no editor.
            if (ismobile.equals("0")) {
                showToast("该帖不支持手机端编辑");
            } else {
                Intent editIntent = new Intent(MyPostList_New.this, LoadForumEditDataActivity.class);
                editIntent.putExtra("tid", tid);
                startActivity(editIntent);
            }
        } else {
            AdItem3 curAd = personList.get(position);
            String adId = curAd.getInfoId();

            Intent editDataIntent = new Intent(MyPostList_New.this, LoadEditDataActivity.class);
            editDataIntent.putExtra("adId", adId);
            editDataIntent.putExtra("fromUserList", "1");
            startActivity(editDataIntent);
        }
    }

    //删除个人黄页的帖子
    public void deleteInfo(String infoId, int position) {
        // Posts the infos/delete request for one personal or yellow-page post;
        // MyPostList_New$RemoveItemCallback gets this screen, the position and the id to handle
        // the reply.
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading("删除中...");

        HashMap<String, String> delParams = new HashMap<>();
        delParams.put("controlAction", "infos/delete");
        delParams.put("infoid", infoId);
        delParams.put("fromUserList", "1");
        delParams.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(MyPostList_New.this, delParams, 0, new MyPostList_New$RemoveItemCallback(MyPostList_New.this, position, infoId));
    }

    //删除论坛帖子
    public void deleteForumTopic(String tid, int position) {
        // Posts the forum delete request with the thread id as "id";
        // MyPostList_New$DeleteItemCallback gets the screen, position and thread id.
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading("删除中...");

        HashMap<String, String> delParams = new HashMap<>();
        delParams.put("controlAction", "my/publish/del/tie");
        delParams.put("id", tid);
        delParams.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(MyPostList_New.this, delParams, 0, new MyPostList_New$DeleteItemCallback(MyPostList_New.this, position, tid));
    }

    /**
     * Posts the review delete request; the first argument is the shop id, sent as "sid", and the
     * last is the status text, sent as "status". MyPostList_New$DeleteReviewCallback receives all
     * of them with the position.
     */
    public void deleteDianping(String pingjiaId, String rid, int position, String infoId) {
        if (deleting) {
            return;
        }
        deleting = true;
        showLoading("删除中...");

        HashMap<String, String> pParams = new HashMap<>();
        pParams.put("controlAction", "my/publish/del/dianping");
        pParams.put("sid", pingjiaId);
        pParams.put("rid", rid);
        pParams.put("status", infoId);
        pParams.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(MyPostList_New.this, pParams, 0, new MyPostList_New$DeleteReviewCallback(MyPostList_New.this, position, rid, pingjiaId, infoId));
    }

    /**
     * Removes a personal row when the broadcast carries fromTab "MineFabu", the value onItemClick
     * passes to AdDetailAct along with the row position.
     */
    public class MineFabuAdDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("fromTab") != null && intent.getStringExtra("fromTab").equals("MineFabu")) {
                int position = intent.getIntExtra("position", -1);
                // The position is checked against the current list size, so a missing extra (-1)
                // or a position past the end of a since-reloaded list is ignored.
                if (position >= 0 && position < personList.size()) {
                    adapter.firstLoad = true;
                    personList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * These static helpers read or write the given screen's fields for the delete and refresh
     * callbacks (MyPostList_New$DeleteItemCallback and the others beside it).
     */
    public static void setDeleting(MyPostList_New list, boolean deleting) {
        list.deleting = deleting;
    }

    public static PrefsStore getUserPrefs(MyPostList_New list) {
        return list.prefs;
    }

    public static PostListAdapter getAdapter(MyPostList_New list) {
        return list.adapter;
    }

    public static ArrayList<AdItem3> getPersonList(MyPostList_New list) {
        return list.personList;
    }

    /**
     * Returns forumList, the list shown for TYPE_FORUM.
     */
    public static ArrayList<ContactItem> getPostList(MyPostList_New list) {
        return list.forumList;
    }

    public static ArrayList<ItemRecord> getReviewList(MyPostList_New list) {
        return list.pingjiaList;
    }

    /**
     * Shows the no-data layout in place of the list, as the first page does for an empty list.
     */
    public static void showEmptyState(MyPostList_New list) {
        list.noDataLayout.setVisibility(View.VISIBLE);
        list.listView.setVisibility(View.GONE);
    }
}
