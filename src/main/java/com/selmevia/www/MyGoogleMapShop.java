/*
 * Shows shops from a server request as markers on a Google map, with a bottom-sheet list of shops
 * and three drop-down panels for type, area and filter. onCreate reads the starting category from
 * the intent and the saved position from PrefsStore. onMapReady wires the cluster manager and
 * renderer and may issue the first requestShops; each later panel callback, or a tap on the
 * search-here text, calls requestShops again at the camera target. A successful response replaces
 * shops, refreshShopMarkers puts the qualifying shops on the map, and marker taps go through
 * focusShopAt, which reorders visibleShops for the adapter. Flags such as loading,
 * ignoreCameraIdle, skipNextIdle and selectedMarker are shared by these callbacks and keep their
 * steps in order.
 */
package com.selmevia.www;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentShopMapArea;
import com.quarevex.FragmentShopShaixuan_map_normal;
import com.quarevex.FragmentShopTypeList_map;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.SquareTextView;
import com.henley.shadowlayout.ShadowLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton_2022;

import app.dialog.ConfirmDialog;
import app.dialog.RichConfirmDialog;

import model.ActivityHelper;
import app.model.MapAppInfo;
import app.model.MapPoi;
import app.model.ProfileBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AreaListAdapter;

import app.permission.PermissionHelper;

import app.popup.MapChooserPopup;
import app.popup.ShopContactPopup;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import callback.ResultCallback;

/**
 * Implements the map, cluster-click, location-source and all three panel-listener interfaces
 * itself, so one instance receives every callback and they all work through the fields below.
 */
public class MyGoogleMapShop extends BaseFragment implements OnMapReadyCallback,
        ClusterManager.OnClusterItemClickListener<MapPoi>, ClusterManager.OnClusterClickListener<MapPoi>,
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener,
        FragmentShopTypeList_map.MapTypeSelectListener, FragmentShopMapArea.AreaSelectListener,
        FragmentShopShaixuan_map_normal.FilterListener, LocationSource {
    /**
     * Set in onDestroy; each request callback checks it first, so a response that arrives after
     * the screen is gone leaves the views alone.
     */
    public boolean destroyed = false;
    public RelativeLayout backButton;
    public RecyclerView shopRecyclerView;
    public MyAdapter shopAdapter;
    /**
     * Holds every shop of the last successful response in server order, including those that
     * refreshShopMarkers leaves off the map.
     */
    public ArrayList<MapPoi> shops;
    /**
     * Parse buffer that requestShops fills before copying it into shops, so shops changes only
     * once a whole response has been read.
     */
    public ArrayList<MapPoi> tempShops;
    /**
     * This exact list object is handed to MyAdapter, so clearing or refilling it and then calling
     * notifyDataSetChanged is how the bottom-sheet list is redrawn.
     */
    public ArrayList<MapPoi> visibleShops;
    /**
     * Saved position strings from PrefsStore; onCreate parses them into lastLng and lastLat, and
     * both being 0 means no saved position, in which case onMapReady skips the first request.
     */
    public String lastLongitude = "";
    public String lastLatitude = "";
    public float lastLng = 0f;
    public float lastLat = 0f;
    /**
     * Zoom used for the first camera move in onMapReady.
     */
    public int defaultZoom = 13;
    public float density;
    /**
     * True while a requestShops call is in flight; further requestShops calls and the three panel
     * buttons return early until a result callback clears it.
     */
    public boolean loading = false;
    /**
     * Shared by onResume and ClusterRenderer.onCameraIdle. After onCreate sets it, whichever of
     * the two reads it first clears it, so the other one takes its normal branch.
     */
    public boolean skipNextIdle = true;
    /**
     * typeIndex is one below the index used in FilterOptions2.mainCategories and nameGroups (code
     * reads [typeIndex + 1]); subTypeIndex indexes within that group, and -1 is turned into 0
     * before the type panel is synced.
     */
    public int typeIndex = 0;
    public int subTypeIndex = 0;
    public int areaIndex = 0;
    /**
     * Category codes sent to the server. A pid of "0" is sent as "1"; a sid of "0" means no
     * sub-category, so each shop keeps its own catid.
     */
    public String pid = "0";
    public String sid = "0";
    public String typeName = "";
    /**
     * "0" means no area filter; ClusterRenderer.onCameraIdle resets it to "0" after a camera move
     * that the code did not start.
     */
    public String areaId = "0";
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * Filled by initCityCenters and indexed by the area panel's areaIndex.
     */
    public LatLng[] cityCenters;
    public LinearLayout shopListSheet;
    public CoordinatorLayout shopListDrawer;
    public BottomSheetBehavior bottomSheetBehavior;
    public InfosPerYpAreaButton_2022 typeButton;
    public InfosPerYpAreaButton_2022 areaButton;
    public InfosPerYpAreaButton_2022 filterButton;
    /**
     * Panel button tapped last, or null before the first tap; toggleFilterPanel compares against
     * it to decide between toggling one panel and switching to another.
     */
    public InfosPerYpAreaButton_2022 activeButton;
    /**
     * checkBoxes and fragments share the order type, area, filter: entry i of one belongs to entry
     * i of the other, and hideAllFragments and handleBackPress index both with the same i.
     */
    public CheckBox[] checkBoxes;
    public Fragment[] fragments;
    public FragmentShopTypeList_map typeFragment;
    public FragmentShopMapArea areaFragment;
    public FragmentShopShaixuan_map_normal filterFragment;
    public boolean locationPermissionGranted = false;
    public GoogleMap map;
    public UiSettings uiSettings;
    public TextView searchText;
    public RelativeLayout searchLayout;
    public ClusterManager<MapPoi> clusterManager;
    public ClusterRenderer clusterRenderer;
    /**
     * Maps a cluster to the shop that stands for it; rebuilt in onClustersChanged. A cluster with
     * an entry is drawn and handled like a single shop rather than as a count.
     */
    public Map<Cluster<MapPoi>, MapPoi> clusterItemMap = new HashMap<>();
    /**
     * Marker whose info window is open and whose shop heads the list, or null. Map clicks, hiding
     * the list and each panel selection clear it.
     */
    public Marker selectedMarker;
    public Marker pendingMarker;
    /**
     * From the intent extra; switches the "ordering" request parameter, where a row tap leads and
     * where the search bar leads.
     */
    public boolean isOrdering = false;
    public boolean cameraMoveQueued = false;
    /**
     * "-1" marks a filter as not set; requestShops sends each unset filter as an empty string.
     */
    public String sortTime = "-1";
    public String sortType = "-1";
    public String priceFilter = "-1";
    public String openFilter = "-1";
    public String serviceFilter = "-1";
    /**
     * Camera zoom recorded at each idle; onClusterClick overwrites it with its own target.
     */
    public float targetZoom = 0f;
    public float maxZoom = 0;
    public List<MapAppInfo> mapApps = new ArrayList<>();
    public ArrayList<View> views = new ArrayList<>();
    /**
     * clusterItems and clusterMarkers are parallel: clusterMarkers[i] is the marker of
     * clusterItems[i]. The click handlers fill both and focusShopAt reads both with the same
     * index.
     */
    public ArrayList<MapPoi> clusterItems = new ArrayList<>();
    public ArrayList<Marker> clusterMarkers = new ArrayList<>();
    /**
     * Starts true. Code sets it to false right before each camera move it starts itself, so the
     * idle after that move does not reset the area filter.
     */
    public boolean ignoreCameraIdle = true;
    /**
     * Empty unless the "order" flash value exists; the search bar shows a failure message instead
     * of opening an empty URL.
     */
    public String orderUrl = "";

    /**
     * Set to 1 after each successful parse so refreshShopMarkers clears the map first, then
     * incremented once markers are drawn.
     */
    public int requestPage = 1;
    /**
     * Lets only the first request with isMoveCamera set enter the bounds block in
     * refreshShopMarkers.
     */
    public boolean firstLoad = true;
    public PrefsStore prefs;
    public LinearLayout myLocationButton;
    /**
     * Listener the map passes to activate; moveToMyLocation pushes the saved position to it, and
     * it is null between deactivate and the next activate.
     */
    public LocationSource.OnLocationChangedListener locationListener;
    public PermissionHelper permissionHelper;
    public ConfirmDialog permissionDialog;
    /**
     * True between onPause and onResume; activate and moveToMyLocation do nothing while it is set.
     */
    public boolean paused;
    public LinearLayout moreButton;
    public ShadowLayout shadowView;
    public ShapeDrawable selectedDot;
    public LinearLayout bottomButtons;
    public boolean initialized = true;
    public LinearLayout allListHead;
    public Typeface plainTypeface;
    public Typeface boldTypeface;
    public ArrayList<String> selectedItems = new ArrayList<>();
    public Rect hitRect = null;
    /**
     * Static handle to the live screen, set in onCreate and onResume and cleared in onDestroy.
     */
    public static MyGoogleMapShop currentInstance;

    /**
     * Draws a score into exactly five star views: the integer part gives full stars, any non-zero
     * digits after the point give one half star, and the rest are empty. For "3.5" that is full at
     * 0 to 2, half at 3, empty at 4; for "4.0" the decimal "0" is not above zero, so 4 full and 1
     * empty. A null array or any length other than five does nothing.
     */
    public void setStarRating(ImageView views_all[], String averageScore) {

        if (views_all != null && views_all.length == 5) {

            // Blank text and any text containing "-" both count as "0", so every star ends up
            // empty.
            if (AppUtils.isBlank(averageScore)) {
                averageScore = "0";
            }

            if (averageScore.indexOf("-") != -1) {
                averageScore = "0";
            }

            int wholePart;
            boolean hasHalf;

            // Both parts go through Integer.parseInt, so text with non-digit characters throws
            // NumberFormatException, which is not caught here.
            if (averageScore.indexOf(".") == -1) {
                wholePart = Integer.parseInt(averageScore);
                hasHalf = false;

            } else {
                String wholeString = averageScore.substring(
                        0, averageScore.indexOf(".")
                );
                String decimalString = averageScore.substring(
                        averageScore.indexOf(".") + 1, averageScore.length()
                );

                wholePart = Integer.parseInt(wholeString);

                // Only whether the decimal digits are above zero matters, so "3.1" and "3.9" both
                // give the same half star.
                hasHalf = Integer.parseInt(decimalString) > 0;

            }

            if (wholePart < 0) {
                wholePart = 0;
            }

            // The i < 5 bound caps full stars at five; for "7" all five are full and the
            // empty-star loop starting at 7 runs zero times.
            for (int i = 0; i < wholePart && i < 5; i++) {
                views_all[i].setBackgroundResource(
                        R.drawable.shop_map_star_full
                );
            }

            if (!hasHalf) {

                for (int i = wholePart; i < 5; i++) {
                    views_all[i].setBackgroundResource(
                            R.drawable.shop_map_star_none
                    );
                }

            } else {

                // The half star sits right after the full ones, at index wholePart.
                views_all[wholePart].setBackgroundResource(
                        R.drawable.shop_map_star_half
                );

                if (wholePart + 1 < 5) {

                    for (int i = wholePart + 1; i < 5; i++) {
                        views_all[i].setBackgroundResource(
                                R.drawable.shop_map_star_none
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance returns here before any view, list or map callback is set up, and
        // onResume also returns early for it.
        if (savedInstanceState!=null){return;}
        setContentView(R.layout.act_google_map_shop_2022_normal_new);
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        this.setImmersionBarConfig(activityHelper);
        MyApplication.getInstance().addActivity(MyGoogleMapShop.this);
        // Without a login the screen opens the login page and closes before reading any intent
        // extra.
        if (!isLoggedIn()) {
            openLogin();
            finish();
            return;
        }

        // The "order" flash value is a base URL; the search path is appended to form orderUrl,
        // which stays empty when the value is missing.
        String order_url = AppUtils.getFlashValue(MyGoogleMapShop.this, "order");

        if (AppUtils.isNotBlank(order_url)){
            orderUrl = order_url  + "m/indexSearch.html";
        }

        currentInstance = this;
        // Reset on each fresh creation so the first resume or first camera idle is treated
        // specially.
        skipNextIdle = true;
        prefs = new PrefsStore(this);
        backButton = findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so nothing in onCreate may use map; methods that need it check
        // for null.
        mapFragment.getMapAsync(this);
        // Float.parseFloat below throws on stored text that is not a number; blank text keeps the
        // 0 default.
        lastLongitude = prefs.get("lastLocationLongitude");
        lastLatitude = prefs.get("lastLocationLatitude");

        if (AppUtils.isNotBlank(lastLongitude)) {
            lastLng = Float.parseFloat(lastLongitude);
        }

        if (AppUtils.isNotBlank(lastLatitude)) {
            lastLat = Float.parseFloat(lastLatitude);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        tempShops = new ArrayList<>();
        shops = new ArrayList<>();
        visibleShops = new ArrayList<>();
        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchText = findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        searchText.setVisibility(View.GONE);
        shadowView = findViewById(R.id.shadow_view);
        shadowView.setShadowRadius(DisplayUtils.dpToPx(MyGoogleMapShop.this, 15.0F));
        shadowView.setVisibility(View.GONE);
        selectedMarker = null;
        slideInAnimation = AnimationUtils.loadAnimation(MyGoogleMapShop.this, R.anim.in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(MyGoogleMapShop.this, R.anim.out_from_top_google_map_shop_list);
        Intent intent = getIntent();
        // Blank extras fall back to pid "1" and sid "0"; pid "99" or "18" is also forced to
        // "1"/"0", so the screen never starts with those codes, though onTypeSelected can set them
        // later.
        pid = intent.getStringExtra("pid");
        sid = intent.getStringExtra("sid");
        isOrdering = intent.getBooleanExtra("isOrdering", false);

        if (AppUtils.isBlank(pid)) {
            pid = "1";
        }

        if (AppUtils.isBlank(sid)) {
            sid = "0";
        }

        if (pid.equals("99") || pid.equals("18")) {
            pid = "1";
            sid = "0";
        }

        // pid "0" shows the all-categories label. Otherwise findMainCategoryIndex gives the main
        // index, for example 3, so typeIndex is 2 and the label comes from mainCategories[3],
        // prefixed with 全部 ("all") when sid is "0" and the label lacks it.
        if (pid.equals("0")) {
            typeIndex = 0;
            subTypeIndex = 0;
            typeName = "全部分类";
        } else {
            typeIndex = FilterOptions2.findMainCategoryIndex(pid) - 1;

            if (sid.equals("0")) {
                subTypeIndex = 0;
                typeName = FilterOptions2.mainCategories[typeIndex + 1];

                if (typeName.indexOf("全部") == -1) {
                    typeName = "全部" + typeName;
                }

            } else {
                // sid must appear in codeGroups[typeIndex + 1]; if it does not, indexOfString
                // returns -1 and nameGroups[...][-1] throws ArrayIndexOutOfBoundsException.
                subTypeIndex = indexOfString(FilterOptions2.codeGroups[typeIndex + 1], sid);
                typeName = FilterOptions2.nameGroups[typeIndex + 1][subTypeIndex];
            }
        }

        bottomButtons = findViewById(R.id.ll_btn);
        myLocationButton = findViewById(R.id.ll_my_location);
        myLocationButton.setOnClickListener(this);
        moreButton = findViewById(R.id.ll_more);
        moreButton.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 15.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 60.0F));
        // initButtons needs typeName, which is why it runs after the category lookup;
        // initFragments must run before any panel button can be tapped.
        initButtons();
        initFragments();
        initCityCenters();
        shopListSheet = findViewById(R.id.ll_shop_list_all);
        allListHead = findViewById(R.id.ll_all_list_head);
        // The adapter keeps visibleShops itself, so later changes to that list only need
        // notifyDataSetChanged.
        shopAdapter = new MyAdapter(visibleShops);
        shopRecyclerView = findViewById(R.id.listview_all);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                MyGoogleMapShop.this, RecyclerView.VERTICAL, false
        );
        shopRecyclerView.setLayoutManager(layoutManager);
        shopRecyclerView.setAdapter(shopAdapter);
        shopListDrawer = findViewById(R.id.shop_list_drawer);
        shopListDrawer.setVisibility(View.GONE);
        bottomSheetBehavior = BottomSheetBehavior.from(shopListSheet);
        // The sheet is painted white while fully expanded and with the drawable background in
        // every other state.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                System.out.println("print info state = " + newState);
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    shopListSheet.setBackgroundColor(-1);
                } else {
                    shopListSheet.setBackgroundResource(R.drawable.bg_google_map_shop_choose);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The drawer is made visible and the sheet put into the hidden state, so the list starts
        // out of view until showShopList or the more button opens it.
        shopListDrawer.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Draws one row per shop. requestShops stores server fields under MapPoi setters whose names
     * differ from their content, so each bind step below says which field a getter holds.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(MyGoogleMapShop.this).inflate(R.layout.shop_map_shop_item_new, viewGroup, false);
            return new ShopViewHolder(view);
        }

        /**
         * The same placeholder is used while loading, for an empty URI and on failure.
         */
        public ImageOptions imageOptions = new ImageOptions().showImageOnLoading(R.drawable.pic_loading_nopic).showImageForEmptyUri(R.drawable.pic_loading_nopic).showImageOnFail(R.drawable.pic_loading_nopic);
        public int itemMargin = 0;
        public ArrayList<MapPoi> items = new ArrayList<>();

        /**
         * Stores the list passed in, not a copy; rows follow later changes to that list once
         * notifyDataSetChanged is called.
         */
        public MyAdapter(ArrayList<MapPoi> list) {
            items = list;
            itemMargin = DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ShopViewHolder shopViewHolder = (ShopViewHolder) viewHolder;
            MapPoi shop = items.get(i);

            // Recycled holders keep their old layout params, so both branches set the top margin:
            // none for the first row and 20 dp for the rest.
            if (i != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopViewHolder.root.getLayoutParams();
                layoutParams.setMargins(0, itemMargin, 0, 0);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopViewHolder.root.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
            }

            // getCity holds the server's thumb path; the full URL is ApiConstants.deviceId
            // followed by that path, and a blank path shows the placeholder image.
            String picUri = shop.getCity();

            if (AppUtils.isNotBlank(picUri)) {
                String picUrl = ApiConstants.deviceId + picUri;
                Glide.with(MyGoogleMapShop.this).load(picUrl).apply(imageOptions).into(shopViewHolder.image);
            } else {
                shopViewHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }

            // getScore holds the "top" field, and 1 shows the top label.
            if (shop.getScore() == 1) {
                shopViewHolder.topLabel.setVisibility(View.VISIBLE);
            } else {
                shopViewHolder.topLabel.setVisibility(View.GONE);
            }

            // Hidden first because holders are recycled; shown only when getThumbnail, which holds
            // isopen, is "0".
            shopViewHolder.restLayout.setVisibility(View.GONE);
            String openStatus = shop.getThumbnail();
            if (AppUtils.isNotBlank(openStatus) && openStatus.equals("0")) {
                shopViewHolder.restLayout.setVisibility(View.VISIBLE);
                shopViewHolder.statusText.setText("休息中");
            }

            String tempName = shop.getName();
            shopViewHolder.nameText.setText(Html.fromHtml(tempName));

            // 人气
            String tm = shop.getReviews();

            if (AppUtils.isNotBlank(tm) && tm.equals("1")) {
                shopViewHolder.hotIcon.setVisibility(View.VISIBLE);

            } else {
                shopViewHolder.hotIcon.setVisibility(View.GONE);
            }
            // 平均分
            String averageScore = shop.getArea();

            // getArea holds the stars text; blank counts as "0", and zero shows the no-rating text
            // in the plain typeface with no icon.
            if (AppUtils.isBlank(averageScore)) {
                averageScore = "0";
            }

            shopViewHolder.starText.setText(averageScore);
            // Float.valueOf throws NumberFormatException on text that is not a number.
            float average = Float.valueOf(averageScore);

            if (average == 0) {
                shopViewHolder.starIcon.setVisibility(View.GONE);
                shopViewHolder.starText.setText("暂无评分");
                shopViewHolder.starText.setTextColor(0xff8c8c8c);
                shopViewHolder.starText.setTypeface(plainTypeface);

            } else {
                shopViewHolder.starIcon.setVisibility(View.VISIBLE);
                shopViewHolder.starText.setTypeface(boldTypeface);

                // Each band picks an icon and a colour: below 0.5, below 3, below 4, below 4.5,
                // then 4.5 and up. For example 3.7 gets star3 and 4.5 gets star5.
                if (average < 0.5) {
                    shopViewHolder.starIcon.setBackgroundResource(R.drawable.star1);
                    shopViewHolder.starText.setTextColor(0xffeaeaea);

                } else if (average < 3.0) {
                    shopViewHolder.starIcon.setBackgroundResource(R.drawable.star2);
                    shopViewHolder.starText.setTextColor(0xfffee3a7);

                } else if (average < 4.0) {
                    shopViewHolder.starIcon.setBackgroundResource(R.drawable.star3);
                    shopViewHolder.starText.setTextColor(0xfffcb823);

                } else if (average < 4.5) {
                    shopViewHolder.starIcon.setBackgroundResource(R.drawable.star4);
                    shopViewHolder.starText.setTextColor(0xfffd8023);

                } else if (average >= 4.5) {
                    shopViewHolder.starIcon.setBackgroundResource(R.drawable.star5);
                    shopViewHolder.starText.setTextColor(0xffd93131);
                }
            }

            // getRating holds the review count; blank or "0" hides the count.
            String reviewNum = shop.getRating();
            if (AppUtils.isNotBlank(reviewNum) && !reviewNum.equals("0")) {
                shopViewHolder.reviewCount.setText("(" + reviewNum + "条点评)");
                shopViewHolder.reviewCount.setVisibility(View.VISIBLE);
            } else {
                shopViewHolder.reviewCount.setVisibility(View.GONE);
            }

            // getBrief holds the price; "15" is shown as 人均$15, and blank or "0" hides it.
            String price = shop.getBrief();
            if (AppUtils.isNotBlank(price) && !price.equals("0")) {
                shopViewHolder.priceText.setVisibility(View.VISIBLE);
                shopViewHolder.priceText.setText("人均$" + price);
            } else {
                shopViewHolder.priceText.setVisibility(View.GONE);
            }

            // getOpenTime holds the tuan field and drives groupIcon; the next block does the same
            // for getCategory, which holds waimai, and takeoutIcon.
            String opentuanTmp = shop.getOpenTime();

            if (AppUtils.isNotBlank(opentuanTmp)) {

                if (opentuanTmp.equals("1")) {
                    shopViewHolder.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    shopViewHolder.groupIcon.setVisibility(View.GONE);
                }

            } else {
                shopViewHolder.groupIcon.setVisibility(View.GONE);
            }

            String cat = shop.getCategory();

            if (AppUtils.isNotBlank(cat)) {
                if (cat.equals("1")) {
                    shopViewHolder.takeoutIcon.setVisibility(View.VISIBLE);
                } else {
                    shopViewHolder.takeoutIcon.setVisibility(View.GONE);
                }
            } else {
                shopViewHolder.takeoutIcon.setVisibility(View.GONE);
            }

            // getPhotos holds at most one ProfileBean, built from the first product. The text is
            // the discount text (avatarUrl), a space, then the product name (bio), or just the
            // name when there is no discount text.
            ArrayList<ProfileBean> profiles = shop.getPhotos();
            if (AppUtils.isListNotEmpty(profiles)) {
                shopViewHolder.productText.setVisibility(View.VISIBLE);
                ProfileBean bean = profiles.get(0);

                String head = bean.getBio();

                String name = bean.getAvatarUrl();

                String str = null;

                if (AppUtils.isNotBlank(name)) {
                    str = name + " " + head;
                } else {
                    str = head;
                }

                shopViewHolder.productText.setText(Html.fromHtml(str));

            } else {
                shopViewHolder.productText.setVisibility(View.GONE);
            }

            // getSub holds the street address and getImageUrl the district name. The district is
            // appended unless the address already contains it, ignoring case: "12 Oak St" with
            // district "East" becomes "12 Oak St, East", while "1 East Rd" stays unchanged.
            String add = shop.getSub();
            String image = shop.getImageUrl();
            if (!add.toLowerCase().contains(image.toLowerCase())) {
                add = add + ", " + image;
            }
            if (AppUtils.isNotBlank(add)) {
                shopViewHolder.addressText.setText(Html.fromHtml(add));
                shopViewHolder.addressText.setVisibility(View.VISIBLE);
            } else {
                shopViewHolder.addressText.setVisibility(View.INVISIBLE);
            }
            // getWeight holds the distance that the request computed, with -1 meaning unknown;
            // values of 1,000,000 or more are hidden too. 850 shows "850m" and 1500 shows "1.5km"
            // using the "#.0" pattern.
            float dinstance = shop.getWeight();
            if (dinstance != -1f && (dinstance < 1000000f)) {
                DecimalFormat df = new DecimalFormat("#.0");
                float km = dinstance / 1000f;
                String s = "";
                if (km < 1) {
                    s = (int) dinstance + "m";
                } else {
                    s = df.format(km) + "km";
                }
                shopViewHolder.distanceText.setText(s);
                shopViewHolder.distanceText.setVisibility(View.VISIBLE);
            } else {
                shopViewHolder.distanceText.setVisibility(View.GONE);
            }

            // getSubCategory holds the phone number, and "-" counts as none. The empty listener
            // replaces any listener a recycled row still carries, so a dimmed button cannot call
            // an older shop.
            String tel = shop.getSubCategory();

            if (AppUtils.isNotBlank(tel) && !tel.equals("-")) {
                shopViewHolder.callLayout.setAlpha(1.0f);
                shopViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new ShopContactPopup(MyGoogleMapShop.this, tel, "tel").toggle();
                    }
                });
            } else {
                shopViewHolder.callLayout.setAlpha(0.5f);
                shopViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // getTel holds the kabudache URL. A tap requires a login, then shows a confirmation
            // dialog; confirming opens the URL with ACTION_VIEW.
            String kabuUrl = shop.getTel();
            if (AppUtils.isNotBlank(kabuUrl)) {
                shopViewHolder.kabuLayout.setAlpha(1.0f);
                shopViewHolder.kabuLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isLoggedIn()) {
                            openLogin();
                            return;
                        }

                        final RichConfirmDialog dialog = new RichConfirmDialog(MyGoogleMapShop.this);
                        dialog.setMessage("温馨提示");
                        dialog.setDescription("您即将离开CityLife，跳转至第三方平台应用卡布APP。是否确认离开?");
                        dialog.setPositiveButton("确认").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (AppUtils.isNotBlank(kabuUrl)) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    Uri contentUrl = Uri.parse(kabuUrl);
                                    intent.setData(contentUrl);
                                    startActivity(intent);
                                }
                            }
                        });
                        dialog.setNegativeButton("返回").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                shopViewHolder.kabuLayout.setAlpha(0.5f);
                shopViewHolder.kabuLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Navigation uses the combined address. loadInstalledMapApps puts Google Maps first
            // whenever it is installed, so that app gets a geo query; otherwise a single listed
            // app gets its own URI scheme, and with no map app listed the address goes to
            // AdMapActivity.
            if (AppUtils.isNotBlank(add)) {
                shopViewHolder.navLayout.setAlpha(1.0f);
                final String address = add;
                shopViewHolder.navLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg) {
                        loadInstalledMapApps();

                        if (AppUtils.isListNotEmpty(mapApps)) {
                            MapAppInfo app = mapApps.get(0);

                            if (app.getPackageName().equals("com.google.android.apps.maps")) {
                                Uri mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            } else if (mapApps.size() >= 2) {
                                new MapChooserPopup(MyGoogleMapShop.this, mapApps, address).toggle();
                            } else {
                                String packageName = app.getPackageName();

                                if (packageName.equals("com.autonavi.minimap")) {
                                    Uri mapUri = Uri.parse("amapuri://route/plan/?dname=" + Uri.encode(address));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                                    mapIntent.setPackage("com.autonavi.minimap");
                                    startActivity(mapIntent);
                                } else if (packageName.equals("com.baidu.BaiduMap")) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse("baidumap://map/direction?destination=" + Uri.encode(address)));
                                    startActivity(intent);
                                }
                            }
                        } else {
                            Intent intent = new Intent(MyGoogleMapShop.this, AdMapActivity.class);
                            intent.putExtra("subMapParam", address);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                shopViewHolder.navLayout.setAlpha(0.5f);
                shopViewHolder.navLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg) {

                    }
                });
            }

            // The last row has no divider below it.
            if (i == items.size() - 1) {
                shopViewHolder.divider.setVisibility(View.GONE);
            } else {
                shopViewHolder.divider.setVisibility(View.VISIBLE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // In ordering mode the row opens a shop page built from the "order" flash
                    // value and the shop key, or an empty URL when that value is missing;
                    // otherwise it opens ShopDetailAct with the shop's sid and catid.
                    if (isOrdering) {
                        String url = "";
                        String flash_url = AppUtils.getFlashValue(MyGoogleMapShop.this, "order");

                        if (AppUtils.isNotBlank(flash_url)) {
                            url = flash_url + "m/shop-" + shop.getKey() + ".html";
                        }

                        startActivity(new Intent(MyGoogleMapShop.this, ZhuantiAct.class).putExtra("url", url));

                    } else {
                        Intent intent = new Intent(MyGoogleMapShop.this, ShopDetailAct.class);
                        intent.putExtra("sid", shop.getKey());
                        intent.putExtra("catid", shop.getCode());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Order matters here: clusterManager must exist before ClusterRenderer is built, because
        // its constructor passes map and clusterManager to DefaultClusterRenderer.
        map = googleMap;
        MapStyleOptions mapStyleOptions = new MapStyleOptions(getResources().getString(R.string.style_json));
        map.setMapStyle(mapStyleOptions);
        maxZoom = map.getMaxZoomLevel();
        uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        map.setInfoWindowAdapter(new InfoWindowAdapter());
        clusterManager = new ClusterManager<>(this, map);
        // ClusterManager forwards camera idle to a renderer that implements OnCameraIdleListener
        // and then reclusters, which is how ClusterRenderer.onCameraIdle gets called.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnMapClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterRenderer = new ClusterRenderer();
        clusterManager.setRenderer(clusterRenderer);
        clusterManager.cluster();

        // With no saved position the camera only zooms where it already is, and no request is
        // made. With a saved position the idle after this move is kept from resetting the area,
        // and shops are loaded around that position.
        if (lastLng == 0f && lastLat == 0f) {
            LatLng latLng = map.getCameraPosition().target;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
        } else {
            LatLng latLng = new LatLng(lastLat, lastLng);
            ignoreCameraIdle = false;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
            requestShops(lastLat, lastLng, true);
        }

        // Once a location source is set, the map calls activate when the my-location layer is
        // enabled, which happens after the permission is granted.
        map.setLocationSource(this);
        requestLocationPermission();
    }

    /**
     * Loads shops around a point. The checks run in a fixed order: login first, then a non-null
     * map, then loading so a second call cannot overlap the first. isMoveCamera only matters for
     * the first successful load, through firstLoad.
     */
    public final void requestShops(final double latitude, final double longitude, final boolean isMoveCamera) {
        if (!isLoggedIn()) {
            openLogin();
            return;
        }

        if (map == null) {
            navigateTo("地图未加载");
            return;
        }

        if (loading) {
            return;
        }

        showShopList(false);

        // The filter button is highlighted when a filter that this pid uses is set: price and open
        // for "18", price alone for "99", and all five for other codes.
        if (pid.equals("18")) {
            if (priceFilter.equals("-1") && openFilter.equals("-1")) {
                filterButton.setHighlighted(false);
            } else {
                filterButton.setHighlighted(true);
            }
        } else if (pid.equals("99")) {
            if (priceFilter.equals("-1")) {
                filterButton.setHighlighted(false);
            } else {
                filterButton.setHighlighted(true);
            }
        } else {
            if (sortTime.equals("-1") && sortType.equals("-1") && priceFilter.equals("-1") && openFilter.equals("-1") && serviceFilter.equals("-1")) {
                filterButton.setHighlighted(false);
            } else {
                filterButton.setHighlighted(true);
            }
        }

        showLoadingDialog("正在加载...");
        loading = true;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("controlAction", "dianpu/maplist5.9");
        param.put("areaid", areaId);
        param.put("longitude", longitude + "");
        param.put("latitude", latitude + "");

        if (pid.equals("0")) {
            param.put("pid", "1");
        } else {
            param.put("pid", pid);
        }

        param.put("catid", sid);

        if (sortTime.equals("-1")) {
            param.put("list_time", "");
        } else {
            param.put("list_time", sortTime);
        }

        // Sort type "3" is sent as list_time "3" with an empty list_type, unless a time sort is
        // already set. For example sortType "3" with sortTime "-1" sends list_time "3", while
        // sortTime "1" keeps list_time "1".
        if (sortType.equals("-1")) {
            param.put("list_type", "");
        } else if (sortType.equals("3")) {
            param.put("list_type", "");
            if (sortTime.equals("-1")) {
                param.put("list_time", "3");
            }
        } else {
            param.put("list_type", sortType);
        }

        if (priceFilter.equals("-1")) {
            param.put("list_pirce", "");
        } else {
            param.put("list_pirce", priceFilter);
        }

        if (openFilter.equals("-1")) {
            param.put("list_open", "");
        } else {
            param.put("list_open", openFilter);
        }

        if (serviceFilter.equals("-1")) {
            param.put("list_service", "");
        } else {
            param.put("list_service", serviceFilter);
        }

        if (isOrdering) {
            param.put("ordering", "1");
        } else {
            param.put("ordering", "0");
        }

        System.out.println("print info hashMap = " + param.toString());

        // Each failure callback clears loading, closes the dialog and shows the message, unless
        // the screen is destroyed, in which case it returns at once.
        HttpHelper.postDefault(MyGoogleMapShop.this, param, 0, new ResultCallback() {
            @Override
            public void handleTimeOut() {
                if (destroyed) {
                    return;
                }
                loading = false;
                dismissLoadingDialog();
                navigateTo("请求超时，请稍后再试");
            }

            @Override
            public void handleUnknowResult(String unknownStr) {
                if (destroyed) {
                    return;
                }
                loading = false;
                dismissLoadingDialog();
                navigateTo(unknownStr);
            }

            @Override
            public void handleErrorStr(String errorStr) {
                loading = false;
                if (destroyed) {
                    return;
                }
                loading = false;
                dismissLoadingDialog();
                navigateTo(errorStr);
            }

            @Override
            public void handleOkResult(JSONObject object) {
                if (destroyed) {
                    return;
                }
                try {
                    // requestPage goes back to 1 so the following refreshShopMarkers clears the
                    // old markers; "res" holds the array as a JSON string, not as a nested array.
                    tempShops.clear();
                    requestPage = 1;
                    JSONArray shopsArray = null;
                    shopsArray = new JSONArray(object.getString("res"));

                    for (int i = 0; i < shopsArray.length(); i++) {
                        JSONObject shopObject = (JSONObject) shopsArray.get(i);
                        MapPoi shop = new MapPoi();
                        shop.setKey(shopObject.getString("sid").trim());
                        shop.setName(shopObject.getString("name").trim());
                        shop.setCity(shopObject.getString("thumb").trim());
                        String score = shopObject.getString("stars");

                        // Blank and "0.00" both become "0", so the adapter shows the no-rating
                        // text and refreshShopMarkers treats the shop as unrated.
                        if (AppUtils.isBlank(score)) {
                            score = "0";
                        }

                        if (score.equals("0.00")) {
                            score = "0";
                        }
                        if (score.equals("0")) {
                            score = "0";
                        }

                        shop.setArea(score);
                        // The raw areaid goes into logo and its district name from FilterOptions2
                        // into imageUrl, which the adapter appends to the address.
                        String areaid = shopObject.optString("areaid").trim();
                        shop.setLogo(areaid);
                        String areaname = FilterOptions2.getDistrictName(areaid);
                        shop.setImageUrl(areaname);
                        /**人均**/
                        String per_pirce = shopObject.getString("price");
                        shop.setBrief(per_pirce);
                        String catid = "";
                        String brief = "";
                        // With no sub-category each shop keeps its own catid and category name;
                        // otherwise every shop gets the current sid and typeName.
                        if (sid.equals("0")) {
                            catid = shopObject.getString("catid");
                            brief = FilterOptions2.getCategoryName(catid);
                        } else {
                            catid = sid;
                            brief = typeName;
                        }
                        shop.setCode(catid);
                        shop.setAddressLine(brief);
                        /**评分条数**/
                        String review_number = shopObject.getString("reviews");

                        if (AppUtils.isBlank(review_number)) {
                            review_number = "0";
                        }

                        shop.setRating(review_number);

                        // Blank coordinates stay 0, so such a shop is placed at 0,0.
                        String longStr = shopObject.getString("longitude");
                        String latStr = shopObject.getString("latitude");
                        float lat = 0, lng = 0;

                        if (AppUtils.isNotBlank(longStr)) {
                            lng = Float.parseFloat(longStr);
                        }

                        if (AppUtils.isNotBlank(latStr)) {
                            lat = Float.parseFloat(latStr);
                        }

                        LatLng latLng = new LatLng(lat, lng);
                        shop.setPosition(latLng);
                        // getPhone holds the "ordering" value, which onClustersChanged reads, and
                        // getScore holds "top".
                        String phone = shopObject.optString("ordering");
                        int score_statu = shopObject.optInt("top");

                        if (score_statu == 1) {
                            System.out.println("print info 置顶 name = " + shop.getName());
                        }

                        shop.setPhone(phone);
                        shop.setScore(score_statu);
                        shop.setCategory(shopObject.optString("waimai"));
                        shop.setOpenTime(shopObject.optString("tuan"));
                        // Brief is set a second time with optString, and this value is the one
                        // that remains.
                        String priceStr = shopObject.optString("price");
                        shop.setBrief(priceStr);
                        shop.setSub(shopObject.optString("address"));
                        shop.setSubCategory(shopObject.optString("phone"));

                        // A null isopen sets nothing. "0" also stores nexttime in shortDesc, and
                        // "1" stores hours in unit.
                        if (!shopObject.isNull("isopen")) {
                            String isName = shopObject.getString("isopen");

                            if (AppUtils.isNotBlank(isName)) {
                                shop.setThumbnail(isName);

                                if (isName.equals("0")) {
                                    shop.setShortDesc(shopObject.getString("nexttime"));
                                } else if (isName.equals("1")) {
                                    shop.setUnit(shopObject.getString("hours"));
                                }
                            }
                        }

                        shop.setWebsite(shopObject.getString("appoint"));
                        String products = shopObject.optString("products");
                        ArrayList<ProfileBean> list = null;

                        if (AppUtils.isNotBlank(products)) {
                            JSONArray productsArray = shopObject.optJSONArray("products");

                            if ((productsArray != null) && (productsArray.length() > 0)) {
                                list = new ArrayList<ProfileBean>();

                                // only the first product is shown
                                for (int k = 0; k < productsArray.length(); k++) {
                                    if (k >= 1) {
                                        break;
                                    }

                                    JSONObject productObj = productsArray.getJSONObject(k);
                                    String uri = productObj.optString("name");
                                    String name = productObj.optString("discount_txt");
                                    ProfileBean bean = new ProfileBean();
                                    bean.setBio(uri);
                                    bean.setNickname(priceStr);
                                    bean.setAvatarUrl(name);
                                    list.add(bean);
                                }
                            }
                        }

                        shop.setPhotos(list);
                        shop.setTel(shopObject.optString("kabudache"));
                        shop.setReviews(shopObject.optString("renqi"));
                        // The distance is measured from the saved position, read again for each
                        // shop; the adapter shows it as metres. It is -1 when there is no saved
                        // position or either shop coordinate is 0.
                        String preLongitude = prefs.get("lastLocationLongitude");
                        String preLatitude = prefs.get("lastLocationLatitude");
                        float lastLng = 0f;
                        float lastLat = 0f;

                        if (AppUtils.isNotBlank(preLongitude)) {
                            lastLng = Float.parseFloat(preLongitude);
                        }

                        if (AppUtils.isNotBlank(preLatitude)) {
                            lastLat = Float.parseFloat(preLatitude);
                        }

                        boolean hasLocationData = lastLat == 0f && lastLng == 0f ? false : true;

                        if (hasLocationData) {
                            Double lastLatDouble = 0.00, lastLongDouble = 0.00;

                            if (AppUtils.isNotBlank(latStr)) {
                                lastLatDouble = Double.parseDouble(latStr);
                            }

                            if (AppUtils.isNotBlank(longStr)) {
                                lastLongDouble = Double.parseDouble(longStr);
                            }

                            if (lastLatDouble == 0 || lastLongDouble == 0) {
                                shop.setWeight(-1);
                            } else {
                                float lgtDistance = AppUtils.calcDistanceMeters(lastLat, lastLng, lastLatDouble, lastLongDouble);
                                shop.setWeight(lgtDistance);
                            }
                        } else {
                            shop.setWeight(-1);
                        }

                        tempShops.add(shop);
                    }

                    // shops is replaced only after the whole array has been parsed, so a
                    // JSONException part way through leaves the earlier list in place.
                    shops.clear();

                    shops.addAll(tempShops);

                    System.out.println("print info templist.size = " + tempShops.size());

                    refreshShopMarkers(isMoveCamera);
                } catch (JSONException e) {
                    navigateTo(e.toString());
                }
                dismissLoadingDialog();
                loading = false;
            }
        });
    }

    /**
     * All three panels are hidden in one transaction. Each panel that was showing beforehand
     * (isHidden still reports the state before the commit) gets its checkbox cleared, and back is
     * consumed; with no panel showing, the screen finishes.
     */
    public void handleBackPress() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean fragmentVisible = false;
        for (int i = 0; i < fragments.length; i++) {
            ft.hide(fragments[i]);
            if (!fragments[i].isHidden()) {
                ft.hide(fragments[i]);
                checkBoxes[i].setChecked(false);
                fragmentVisible = true;
            }
        }
        ft.commit();

        if (fragmentVisible) {
            return;
        }
        finishActivity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the default dispatch unchanged.
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        try {
            // The screen is removed from the application's list before finishing, and the exit
            // animation plays after super.finish.
            MyApplication.getInstance().removeActivity(MyGoogleMapShop.class);
            super.finish();
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_from_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The flag is set before super.onDestroy so late request callbacks see it; the static
            // handle is dropped too.
            destroyed = true;
            currentInstance = null;
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and returns false without calling super, so handleBackPress alone
        // decides between closing a panel and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Makes activate and moveToMyLocation do nothing until onResume clears the flag.
        paused = true;
    }

    /**
     * When the screen was restored from a saved state (savedState set, onCreate returned early),
     * the method returns before clearing paused, so activate and moveToMyLocation stay inert.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        paused = false;
        currentInstance = this;
        // The first resume after creation only clears the flag. Later resumes turn the my-location
        // layer back on if both location permissions are held and the map exists.
        if (skipNextIdle) {
            skipNextIdle = false;
        } else {
            if (permissionHelper != null && permissionHelper.hasPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION})) {
                if (map != null) {
                    map.setMyLocationEnabled(true);
                }
            }
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so the helper can run the matching callback in
        // requestLocationPermission.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void requestLocationPermission() {
        // The helper is created once with both location permissions and request code 100, and
        // reused after that.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }
        permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDeniedBySystem(List<String> list) {
                // When the system will no longer show the prompt, a settings dialog is shown and
                // its cancel button only closes it.
                permissionDialog = permissionHelper.showSettingsDialog(MyGoogleMapShop.this, list);
                permissionDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                });
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted() {
                locationPermissionGranted = true;
                // TabHostAct.instance may be null when that screen is not alive; when present it
                // is asked to start location before the map's location layer is enabled.
                TabHostAct tabHost = TabHostAct.instance;
                if (tabHost != null) {
                    tabHost.startLocation();
                }
                if (map != null) {
                    map.setMyLocationEnabled(true);
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] permissions) {
            }

            @Override
            public void onPermissionDenied() {
                navigateTo("无" + getResources().getString(R.string.permission_name_location) + "权限");
            }
        });
    }

    /**
     * Hides every panel and clears the checkbox of each one that was showing, like handleBackPress
     * but without finishing.
     */
    public final void hideAllFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.hide(fragments[i]);
            if (!fragments[i].isHidden()) {
                ft.hide(fragments[i]);
                checkBoxes[i].setChecked(false);
            }
        }
        ft.commit();
    }

    /**
     * Each panel button supplies its own checkbox, and the array order here must match the
     * fragments order in initFragments.
     */
    public void initButtons() {
        typeButton = (InfosPerYpAreaButton_2022) findViewById(R.id.btn_type);
        areaButton = (InfosPerYpAreaButton_2022) findViewById(R.id.btn_area);
        filterButton = (InfosPerYpAreaButton_2022) findViewById(R.id.btn_shaixuan);

        typeButton.setText(typeName);
        areaButton.setText("全部城市");
        filterButton.setText("筛选");

        checkBoxes = new CheckBox[]{
                typeButton.getCheckBtn(),
                areaButton.getCheckBtn(),
                filterButton.getCheckBtn()
        };

        typeButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    /**
     * All three panels share one container and are added hidden, so showing one is just a
     * hide/show in a transaction; the array order must match checkBoxes.
     */
    public void initFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        typeFragment = new FragmentShopTypeList_map();
        areaFragment = new FragmentShopMapArea();
        filterFragment = new FragmentShopShaixuan_map_normal();
        ft.add(R.id.fragment_container, typeFragment);
        ft.add(R.id.fragment_container, areaFragment);
        ft.add(R.id.fragment_container, filterFragment);
        ft.hide(typeFragment);
        ft.hide(areaFragment);
        ft.hide(filterFragment);
        fragments = new Fragment[]{
                typeFragment,
                areaFragment,
                filterFragment
        };
        ft.commit();
    }

    // index 0 means "current location"; the others are the centres of the selectable cities
    public final void initCityCenters() {
        // 14 entries, so the area panel's areaIndex must stay below 14; index 0 stays null because
        // onAreaSelected reads the saved position for it instead.
        cityCenters = new LatLng[14];
        cityCenters[0] = null;
        cityCenters[1] = new LatLng(49.24942291195168, -123.09884303246139);
        cityCenters[2] = new LatLng(49.33697641668247, -123.16220077113253);
        cityCenters[3] = new LatLng(49.31886133311862, -123.07184422666860);
        cityCenters[4] = new LatLng(49.22718641600732, -122.96160427100153);
        cityCenters[5] = new LatLng(49.16398603380505, -123.12982702004770);
        cityCenters[6] = new LatLng(49.20646713353156, -122.92142764090427);
        cityCenters[7] = new LatLng(49.25588340702380, -122.84688707432448);
        cityCenters[8] = new LatLng(49.14209724454616, -122.85391799163648);
        cityCenters[9] = new LatLng(49.10300245891500, -122.66352785783577);
        cityCenters[10] = new LatLng(49.09322236191938, -123.06789691535133);
        cityCenters[11] = new LatLng(49.28245711140450, -122.87523900864106);
        cityCenters[12] = new LatLng(49.02668499205940, -122.80462916982073);
        cityCenters[13] = new LatLng(49.22404033160932, -122.61417693150840);
    }

    /**
     * Linear search of selectedItems by equals; an empty list gives false.
     */
    public final boolean containsItem(String key) {
        boolean isFound = false;

        for (int j = 0; j < selectedItems.size(); j++) {
            if (selectedItems.get(j).equals(key)) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    public final void refreshShopMarkers(boolean isMoveCamera) {

        // Only a fresh response (requestPage 1) clears the map and the cluster items; map.clear
        // also removes markers the renderer drew earlier.
        if (map != null && requestPage == 1) {
            map.clear();
            clusterManager.clearItems();
        }

        int size = shops.size();

        if (size > 0) {
            // The bounds builder collects the positions of the shops put on the map; the built
            // bounds are not used for a camera move here.
            LatLngBounds.Builder build = LatLngBounds.builder();

            for (int i = 0; i < size; i++) {
                MapPoi shop = shops.get(i);
                shop.setPosition(shop.getPosition());
                shop.setName(shop.getName());
                String score = shop.getArea();
                if (AppUtils.isBlank(score)) {
                    score = "0";
                }
                // only shops rated above 3 are put on the map
                if (Float.parseFloat(score) > 3f) {
                    clusterManager.addItem(shop);
                    build.include(shop.getPosition());
                }
            }
            clusterManager.cluster();

            // Runs at most once per screen because firstLoad is cleared first. build() throws
            // IllegalStateException when no position was included, for example when no shop scores
            // above 3, and the catch keeps it from escaping.
            if (isMoveCamera && requestPage == 1 && firstLoad) {
                firstLoad = false;
                try {
                    ignoreCameraIdle = false;
                    targetZoom = map.getCameraPosition().zoom;
                    build.build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            requestPage = requestPage + 1;
        } else {
            // An empty response leaves the map cleared and shows the empty-result message.
            navigateTo("搜索结果为空");
        }
    }

    /**
     * Builds the info window for every marker. Two views are inflated once and refilled on each
     * call, so an open window reflects whatever the last call wrote into them.
     */
    public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public View infoWindow;
        public View infoWindowSingleItem;

        public InfoWindowAdapter() {
            infoWindow = getLayoutInflater().inflate(R.layout.google_map_shop_infowindow_cluster, null);
            infoWindowSingleItem = getLayoutInflater().inflate(R.layout.google_map_shop_infowindow_cluster_item_2022_normal_new, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            Cluster<MapPoi> cluster = clusterRenderer.getCluster(marker);
            if (cluster != null) {
                MapPoi item = clusterItemMap.get(cluster);

                if (item != null) {
                    TextView shopNameTextView = infoWindowSingleItem.findViewById(R.id.tv_shop_name);
                    shopNameTextView.setText(Html.fromHtml(marker.getTitle()));
                    TextView shopStarTextView = infoWindowSingleItem.findViewById(R.id.tv_shop_star);
                    shopStarTextView.setText(" ★" + item.getArea());

                    return infoWindowSingleItem;
                } else {
                    TextView shopNameTextView = infoWindow.findViewById(R.id.tv_shop_name);
                    shopNameTextView.setText(Html.fromHtml(marker.getTitle()));
                    SquareTextView numberTextView = infoWindow.findViewById(R.id.tv_num);
                    numberTextView.setText(marker.getSnippet());
                    LinearLayout numberBubble = infoWindow.findViewById(R.id.ll_bg_num);
                    LayerDrawable bubbleBackground = createPopupBackground();
                    numberBubble.setBackgroundDrawable(bubbleBackground);
                    Rect padding = new Rect();
                    bubbleBackground.getPadding(padding);
                    numberBubble.setPadding(padding.left, padding.top, padding.right, padding.bottom);

                    return infoWindow;
                }
            } else {

                // A plain shop marker shows its stars (blank counts as "0") and the tuan icon when
                // getOpenTime is "1". The single-shop view is returned even when no item is found,
                // still showing its previous content.
                MapPoi item = clusterRenderer.getClusterItem(marker);
                if (item != null) {
                    TextView scoreTextView = infoWindowSingleItem.findViewById(R.id.tv_score);
                    String score = item.getArea();

                    if (AppUtils.isBlank(score)) {
                        score = "0";
                    }

                    scoreTextView.setText(score);
                    ImageView arrowTuanImageView = infoWindowSingleItem.findViewById(R.id.img_tuangou);
                    String hasTuan = item.getOpenTime();

                    if (AppUtils.isNotBlank(hasTuan) && hasTuan.equals("1")) {
                        arrowTuanImageView.setVisibility(View.VISIBLE);
                    } else {
                        arrowTuanImageView.setVisibility(View.GONE);
                    }
                }

                return infoWindowSingleItem;
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            return infoWindowSingleItem;
        }
    }

    /**
     * Null or empty names count as not installed. Otherwise getApplicationInfo either finds the
     * package or throws NameNotFoundException, which gives false.
     */
    public boolean isPackageInstalled(Context context, String packegeName) {
        if (packegeName == null || "".equals(packegeName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packegeName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public class ClusterRenderer extends DefaultClusterRenderer<MapPoi> implements GoogleMap.OnCameraIdleListener {
        public ClusterRenderer() {
            super(MyGoogleMapShop.this.getApplicationContext(), map, clusterManager);
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster cluster) {

            return false;
        }

        @Override
        public void onBeforeClusterItemRendered(MapPoi item, MarkerOptions markerOptions) {
            // The marker icon is the inflated layout turned into a bitmap; the info window is
            // anchored at the bottom centre (0.5, 1) of that icon.
            View view = View.inflate(MyGoogleMapShop.this, R.layout.google_map_shop_marker_2022_normal_new, null);
            TextView scoreTextView = view.findViewById(R.id.tv_score);
            String score = item.getArea();

            if (AppUtils.isBlank(score)) {
                score = "0";
            }

            scoreTextView.setText(score);
            ImageView arrowTuanImageView = view.findViewById(R.id.img_tuangou);
            String hasTuan = item.getOpenTime();

            if (AppUtils.isNotBlank(hasTuan) && hasTuan.equals("1")) {
                arrowTuanImageView.setVisibility(View.VISIBLE);
            } else {
                arrowTuanImageView.setVisibility(View.GONE);
            }

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(view))).title(item.getName()).infoWindowAnchor(.5f, 1f);
        }

        @Override
        public void onBeforeClusterRendered(Cluster<MapPoi> cluster, MarkerOptions markerOptions) {
            MapPoi item = clusterItemMap.get(cluster);
            if (item != null) {
                View view = View.inflate(MyGoogleMapShop.this, R.layout.google_map_shop_marker_2022, null);
                TextView shopNameTextView = view.findViewById(R.id.tv_shop_name);
                shopNameTextView.setText(Html.fromHtml(item.getName()));
                TextView scoreTextView = view.findViewById(R.id.tv_shop_star);
                scoreTextView.setText(" ★" + item.getArea());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(view))).title(item.getName()).infoWindowAnchor(.5f, 1f);
            } else {

                int size = cluster.getSize();
                String num = size + "";
                if (size > 99) {
                    num = "99+";
                }

                View view = View.inflate(MyGoogleMapShop.this, R.layout.google_map_shop_cluster_2022, null);
                TextView numberTextView = view.findViewById(R.id.tv_num);
                numberTextView.setText(num);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(view))).title(num).snippet(num).infoWindowAnchor(.5f, 1f);
            }
        }

        @Override
        public void onCameraIdle() {

            // The search-here text appears after every idle except one that consumes skipNextIdle.
            if (skipNextIdle) {
                skipNextIdle = false;
            } else {
                searchText.setVisibility(View.VISIBLE);
            }

            targetZoom = map.getCameraPosition().zoom;

            // a camera move started by the user resets the area filter; programmatic moves clear the flag first
            if (ignoreCameraIdle) {
                areaId = "0";
                areaIndex = 0;
                areaButton.setText("全部城市");
                ignoreCameraIdle = false;
            } else {
                ignoreCameraIdle = true;
            }

            // Any camera move ends by closing the filter panels.
            hideAllFragments();
        }

        @Override
        public void onClustersChanged(Set<? extends Cluster<MapPoi>> clusters) {
            super.onClustersChanged(clusters);
            clusterItemMap.clear();

            for (Cluster<MapPoi> item : clusters) {

                if (clusterRenderer.shouldRenderAsCluster(item)) {
                    boolean isWrite = false;

                    for (MapPoi i : item.getItems()) {
                        String wret = i.getPhone();

                        if (AppUtils.isNotBlank(wret) && wret.equals("1")) {
                            clusterItemMap.put(item, i);
                            isWrite = true;
                        }
                    }

                    if (!isWrite) {
                        for (MapPoi i : item.getItems()) {

                            if (i.getScore() == 1) {
                                clusterItemMap.put(item, i);
                            }
                        }
                    }
                }
            }

            // Each recluster closes the shop list and clears selectedMarker.
            showShopList(false);
        }
    }

    /**
     * Tapping empty map closes the open info window and the list and clears the selection.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }

        showShopList(false);
        selectedMarker = null;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {

    }

    /**
     * Returns true in every case, so the cluster manager reports the tap as handled and the map's
     * default marker behaviour does not run.
     */
    @Override
    public boolean onClusterItemClick(final MapPoi item) {
        System.out.println("print info onClusterItemClick");
        final Marker marker = clusterRenderer.getMarker(item);

        LatLngBounds visibleMapBounds = map.getProjection().getVisibleRegion().latLngBounds;

        int index = 0;

        LatLng markerLatLng = marker.getPosition();
        System.out.println("print info item.id = " + item.getKey() + ", item.shopName = " + item.getName());
        // A tap on a marker outside the visible region only reopens the current selection's
        // window. A tap on the marker that is already selected reopens its window and recentres
        // without resetting the area.
        if (visibleMapBounds.contains(markerLatLng)) {
            if (marker != selectedMarker) {
                List<MapPoi> items = new ArrayList<>();

                Set<? extends Cluster<MapPoi>> clusters = clusterManager.getAlgorithm().getClusters(map.getCameraPosition().zoom);
                clusterItems.clear();
                clusterMarkers.clear();

                for (Cluster<MapPoi> cluster : clusters) {
                    MapPoi clusterMapPoi = clusterItemMap.get(cluster);
                    if (clusterMapPoi != null) {
                        LatLng latLng = clusterMapPoi.getPosition();
                        Marker clusterMarker = clusterRenderer.getMarker(cluster);

                        if (clusterMarker != null) {
                            clusterItems.add(clusterMapPoi);
                            clusterMarkers.add(clusterMarker);
                            if (clusterMapPoi == item) {
                                index = clusterItems.size() - 1;
                            }
                        }
                    } else {
                        if (!clusterRenderer.shouldRenderAsCluster(cluster)) {
                            for (MapPoi i : cluster.getItems()) {
                                LatLng latLng = i.getPosition();
                                Marker itemMarker = clusterRenderer.getMarker(i);

                                if (itemMarker != null) {
                                    clusterItems.add(i);
                                    clusterMarkers.add(itemMarker);
                                    if (i == item) {
                                        index = clusterItems.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                }

                // prefer the last visible item at the same position as the tapped one
                if (AppUtils.isListNotEmpty(clusterItems)) {
                    LatLng latLng = item.getPosition();
                    for (int i = clusterItems.size() - 1; i >= 0; i--) {
                        if (clusterItems.get(i).getPosition().equals(latLng)) {
                            index = i;
                            break;
                        }
                    }
                }

                focusShopAt(index);
            } else {
                marker.showInfoWindow();
                ignoreCameraIdle = false;
                map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else {
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
            }
        }

        return true;
    }

    @Override
    public boolean onClusterClick(final Cluster<MapPoi> cluster) {
        System.out.println("print info onClusterClick");
        MapPoi item = clusterItemMap.get(cluster);

        if (item != null) {
            Marker marker = clusterRenderer.getMarker(cluster);

            LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
            LatLng markerLatLng = marker.getPosition();
            if (latLngBounds.contains(markerLatLng)) {
                if (marker != selectedMarker) {
                    marker.showInfoWindow();

                    Set<? extends Cluster<MapPoi>> clusters = clusterManager.getAlgorithm().getClusters(map.getCameraPosition().zoom);
                    clusterItems.clear();
                    clusterMarkers.clear();
                    int index = 0;

                    for (Cluster<MapPoi> cluster1 : clusters) {
                        MapPoi item1 = clusterItemMap.get(cluster1);

                        if (item1 != null) {
                            LatLng latLng = item1.getPosition();
                            Marker marker1 = clusterRenderer.getMarker(cluster1);

                            if (marker1 != null) {
                                clusterItems.add(item1);
                                clusterMarkers.add(marker1);
                                if (item1 == item) {
                                    index = clusterItems.size() - 1;
                                }

                            }

                        } else {
                            if (!clusterRenderer.shouldRenderAsCluster(cluster1)) {
                                for (MapPoi i : cluster1.getItems()) {
                                    LatLng latLng = i.getPosition();
                                    Marker marker1 = clusterRenderer.getMarker(i);
                                    if (marker1 != null) {
                                        clusterItems.add(i);
                                        clusterMarkers.add(marker1);
                                        if (item == i) {
                                            index = clusterItems.size() - 1;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    focusShopAt(index);
                } else {
                    marker.showInfoWindow();
                    ignoreCameraIdle = false;
                    map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            } else {
                if (selectedMarker != null) {
                    selectedMarker.showInfoWindow();
                }
            }
        } else {
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
                selectedMarker = null;
            }

            targetZoom = maxZoom - 2;
            MapPoi positionItem = cluster.getItems().iterator().next();
            LatLng position = positionItem.getPosition();
            ignoreCameraIdle = false;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, targetZoom));
        }
        return true;
    }

    // moves the chosen shop to the top of the list and selects its marker
    public final void focusShopAt(int index) {
        visibleShops.clear();
        if (AppUtils.isListNotEmpty(clusterItems)) {
            if (clusterItems.size() > 0) {
                if (index < clusterItems.size()) {
                    String id = clusterItems.get(index).getKey();

                    for (int i = 0; i < shops.size(); i++) {
                        MapPoi shop1 = shops.get(i);

                        if (shop1.getKey().equals(id)) {
                            visibleShops.add(0, shop1);
                        } else {
                            visibleShops.add(shop1);
                        }
                    }

                    shopAdapter.notifyDataSetChanged();
                    shopRecyclerView.scrollToPosition(0);
                    Marker marker = clusterMarkers.get(index);

                    if (marker != null) {
                        // Selecting the same marker again changes nothing here; a new one gets its
                        // window and a camera move that does not reset the area.
                        if (marker != selectedMarker) {
                            selectedMarker = marker;
                            marker.showInfoWindow();
                            ignoreCameraIdle = false;
                            map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        }
                    }

                    // Hiding the drawer first makes showShopList take its closed-drawer branch,
                    // which sets the peek height and collapses the sheet to show the top rows.
                    shopListDrawer.setVisibility(View.GONE);
                    showShopList(true);
                } else {
                    showShopList(false);
                }
            } else {
                showShopList(false);
            }
        } else {
            showShopList(false);
        }
    }

    /**
     * With show true and shops present, a closed drawer opens collapsed with the peek height set
     * by shop count: 180 dp for one shop, 235 dp otherwise, with the buttons raised above it. An
     * open drawer is expanded, and with no shops nothing happens. With show false the drawer
     * closes, the buttons drop back to 60 dp and the selection clears.
     */
    public final void showShopList(final boolean show) {
        if (show) {
            if (shopListDrawer.getVisibility() == View.GONE && shops.size() > 0) {
                if (shopListDrawer.getVisibility() == View.GONE) {
                    if (shops.size() == 1) {
                        ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 195.0F));
                        bottomSheetBehavior.setPeekHeight(DisplayUtils.dpToPx(MyGoogleMapShop.this, 180.0F));
                    } else {
                        ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 250.0F));
                        bottomSheetBehavior.setPeekHeight(DisplayUtils.dpToPx(MyGoogleMapShop.this, 235.0F));
                    }
                    shopListDrawer.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            } else if (shops.size() > 0) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        } else {
            shopListDrawer.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 60.0F));
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ll_more:
                // The more button lists every shop in server order and opens the sheet fully
                // expanded; if the drawer is already open the list is left as it is and only
                // expanded.
                if (shopListDrawer.getVisibility() == View.GONE) {
                    visibleShops.clear();
                    visibleShops.addAll(shops);
                    shopAdapter.notifyDataSetChanged();
                    shopRecyclerView.scrollToPosition(0);
                }

                if (shopListDrawer.getVisibility() == View.GONE && shops.size() > 0) {

                    if (shops.size() == 1) {
                        ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 195.0F));
                        bottomSheetBehavior.setPeekHeight(DisplayUtils.dpToPx(MyGoogleMapShop.this, 180.0F));
                    } else {
                        ((RelativeLayout.LayoutParams) bottomButtons.getLayoutParams()).setMargins(0, 0, DisplayUtils.dpToPx(MyGoogleMapShop.this, 20.0F), DisplayUtils.dpToPx(MyGoogleMapShop.this, 250.0F));
                        bottomSheetBehavior.setPeekHeight(DisplayUtils.dpToPx(MyGoogleMapShop.this, 235.0F));
                    }

                    shopListDrawer.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (shops.size() > 0) {
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                break;
            case R.id.ll_my_location:
                // Moves to the saved position when both location permissions are held; otherwise
                // asks for them again.
                if (permissionHelper != null && permissionHelper.hasPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
                    moveToMyLocation();
                } else {
                    requestLocationPermission();
                }
                break;
            case R.id.rl_search:
                // In ordering mode the search bar opens orderUrl after a login check, and a blank
                // orderUrl shows a failure message instead; otherwise it opens the shop search
                // tab.
                if (isOrdering) {
                    if (AppUtils.isBlank(orderUrl)) {
                        navigateTo("请求失败");
                        return;
                    }

                    if (!isLoggedIn()) {
                        openLogin();
                        return;
                    }

                    startActivity(new Intent(MyGoogleMapShop.this, ZhuantiAct.class).putExtra("url", orderUrl));
                } else {
                    startActivity(new Intent(MyGoogleMapShop.this, SearchAct.class).putExtra("tab", "店铺"));
                }
                break;
            // Reloads shops around the current camera target and hides the search-here text until
            // the next idle.
            case R.id.tv_search: {
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                }
                selectedMarker = null;
                searchText.setVisibility(View.GONE);
                LatLng latLng = map.getCameraPosition().target;
                requestShops(latLng.latitude, latLng.longitude, true);
                break;
            }
            case R.id.ll_close:
                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                }
                selectedMarker = null;
                break;
            // Each panel button needs a login and no request in flight, then toggles its panel and
            // syncs it with the current selection; a -1 index is turned into 0 first.
            case R.id.btn_type:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (loading) {
                    return;
                }

                toggleFilterPanel(view, typeButton, checkBoxes[0], fragments[0]);

                if (typeIndex == -1) {
                    typeIndex = 0;
                }

                if (subTypeIndex == -1) {
                    subTypeIndex = 0;
                }

                typeFragment.class1Adapter.select(typeIndex, true);
                typeFragment.class2Adapter.setSelectedPosition(subTypeIndex);
                typeFragment.class2List.setSelection(subTypeIndex);
                break;
            case R.id.btn_area: {
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }

                if (loading) {
                    return;
                }

                toggleFilterPanel(view, areaButton, checkBoxes[1], fragments[1]);

                if (areaIndex == -1) {
                    areaIndex = 0;
                }

                AreaListAdapter areaAdapter = areaFragment.areaAdapter;
                areaAdapter.selectedIndex = areaIndex;
                areaAdapter.notifyDataSetChanged();
                areaFragment.areaList.setSelection(areaIndex);
                break;
            }
            case R.id.btn_shaixuan:
                if (!isLoggedIn()) {
                    openLogin();
                    return;
                }

                if (loading) {
                    return;
                }

                toggleFilterPanel(view, filterButton, checkBoxes[2], fragments[2]);
                // The filter panel receives the five stored values so it shows the current
                // choices.
                filterFragment.applySelection(sortTime, priceFilter, openFilter, serviceFilter, sortType);
                break;
            default:
                break;
        }
    }

    /**
     * The first tap ever opens the panel. A second tap on the same button flips the panel and its
     * checkbox, and a tap on another button hides all panels and opens this one. activeButton
     * becomes the tapped view, and the filter panel refreshes its sections for pid whenever it
     * ends up shown.
     */
    public void toggleFilterPanel(View triggerView, InfosPerYpAreaButton_2022 button, CheckBox checkBox, Fragment panelFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean isExpanded = checkBox.isChecked();
        boolean switchToVisible = true;

        if (activeButton == null) {
            checkBox.setChecked(true);
            transaction.show(panelFragment);
        } else if (activeButton == button) {
            if (panelFragment.isHidden()) {
                transaction.show(panelFragment);
                switchToVisible = true;
            } else {
                transaction.hide(panelFragment);
                switchToVisible = false;
            }
            checkBox.setChecked(!isExpanded);
        } else {
            hideOtherPanels(transaction);
            transaction.show(panelFragment);
            checkBox.setChecked(true);
        }

        activeButton = (InfosPerYpAreaButton_2022) triggerView;

        if (switchToVisible && panelFragment == filterFragment) {
            filterFragment.updateSectionVisibility(pid);
        }

        transaction.commit();
    }

    /**
     * Clears every checkbox and hides every panel within the caller's transaction; the caller
     * commits it.
     */
    public void hideOtherPanels(FragmentTransaction transaction) {
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(false);
        }

        for (int i = 0; i < fragments.length; i++) {
            transaction.hide(fragments[i]);
        }
    }

    public void resetFilters() {
        hideAllFragments();
    }

    /**
     * Saves the chosen type, closes the type panel and reloads at the camera target.
     * commitAllowingStateLoss lets the hide go through even after state was saved, without
     * throwing IllegalStateException.
     */
    @Override
    public void onTypeSelected(String pid, String sid, int typeIndex, int subTypeIndex, String category) {
        if (map == null) {
            navigateTo("地图未加载");
            return;
        }

        this.pid = pid;
        this.sid = sid;
        this.typeIndex = typeIndex;
        this.subTypeIndex = subTypeIndex;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[0]);
        ft.commitAllowingStateLoss();
        checkBoxes[0].setChecked(false);
        typeButton.setText(category);
        typeName = category;
        if (selectedMarker != null) {
             selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
        LatLng latLng = map.getCameraPosition().target;
        requestShops(latLng.latitude, latLng.longitude, true);
    }

    /**
     * Index 0 centres on the saved position and shows the GPS failure message if there is none;
     * other indexes use cityCenters. The camera move is flagged as programmatic so the idle after
     * it keeps the area just chosen.
     */
    @Override
    public void onAreaSelected(String areaId, String region, int areaIndex) {
        if (map == null) {
            navigateTo("地图未加载");
            return;
        }

        this.areaId = areaId;
        this.areaIndex = areaIndex;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[1]);
        ft.commitAllowingStateLoss();
        checkBoxes[1].setChecked(false);
        areaButton.setText(region);
        if (selectedMarker != null) {
             selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
        LatLng latLng = null;

        if (areaIndex == 0) {
            String lastLongitude1 = prefs.get("lastLocationLongitude");
            String lastLatitude1 = prefs.get("lastLocationLatitude");
            float lastLng1 = 0f;
            float lastLat1 = 0f;
            if (AppUtils.isNotBlank(lastLongitude1)) {
                lastLng1 = Float.parseFloat(lastLongitude1);
            }
            if (AppUtils.isNotBlank(lastLatitude1)) {
                lastLat1 = Float.parseFloat(lastLatitude1);
            }
            if (lastLng1 == 0f && lastLat1 == 0f) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
            latLng = new LatLng(lastLat1, lastLng1);
        } else {
            latLng = cityCenters[areaIndex];
        }

        if (latLng == null) {
            return;
        }
        ignoreCameraIdle = false;
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        requestShops(latLng.latitude, latLng.longitude, true);
    }

    /**
     * Stores the five filter values, where "-1" means unset, closes the filter panel and reloads
     * at the camera target.
     */
    @Override
    public void onFilterChanged(String time, String sort, String price, String open, String service) {
        if (map == null) {
            navigateTo("地图未加载");
            return;
        }

        sortTime = time;
        priceFilter = price;
        openFilter = open;
        serviceFilter = service;
        sortType = sort;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[2]);
        ft.commitAllowingStateLoss();
        checkBoxes[2].setChecked(false);

        if (selectedMarker != null) {
             selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
        LatLng latLng = map.getCameraPosition().target;
        requestShops(latLng.latitude, latLng.longitude, true);
    }

    /**
     * Returns the first index whose text equals the given text, or -1 when none does; a null entry
     * in the array would throw.
     */
    public int indexOfString(String[] list, String text) {
        int len = list.length;
        int index = -1;
        for (int i = 0; i < len; i++) {
            if (list[i].equals(text)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Looks up each row view once per holder so onBindViewHolder does not search the layout on
     * every bind.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public ImageView image;
        public TextView topLabel;
        public RelativeLayout restLayout;
        public TextView statusText;
        public TextView nameText;
        public ImageView hotIcon;
        public TextView reviewCount;
        public TextView priceText;
        public ImageView groupIcon;
        public ImageView takeoutIcon;
        public TextView productText;
        public TextView addressText;
        public LinearLayout callLayout;
        public LinearLayout kabuLayout;
        public LinearLayout navLayout;
        public ImageView starIcon;
        public TextView starText;
        public TextView distanceText;
        public TextView divider;

        public ShopViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_root);
            image = itemView.findViewById(R.id.img);
            topLabel = itemView.findViewById(R.id.tv_top);
            restLayout = itemView.findViewById(R.id.rl_xiuxi);
            statusText = itemView.findViewById(R.id.tv_status);
            nameText = itemView.findViewById(R.id.tv_shop_name);
            hotIcon = itemView.findViewById(R.id.img_renqi);
            reviewCount = itemView.findViewById(R.id.tv_reviews);
            priceText = itemView.findViewById(R.id.tv_price);
            groupIcon = itemView.findViewById(R.id.img_tuan);
            takeoutIcon = itemView.findViewById(R.id.img_wai);
            productText = itemView.findViewById(R.id.tv_product);
            addressText = itemView.findViewById(R.id.tv_address);
            callLayout = itemView.findViewById(R.id.ll_tel);
            kabuLayout = itemView.findViewById(R.id.ll_kabu);
            navLayout = itemView.findViewById(R.id.ll_nav);
            starIcon = itemView.findViewById(R.id.img_star);
            starText = itemView.findViewById(R.id.tv_star);
            distanceText = itemView.findViewById(R.id.tv_distance);
            divider = itemView.findViewById(R.id.tv_line);
        }
    }

    /**
     * A coloured oval inset on a white one, which leaves a white ring. The inset is 3 dp converted
     * with density, so a density of 2.0 gives 6 px; each call replaces the selectedDot field.
     */
    public final LayerDrawable createPopupBackground() {
        selectedDot = new ShapeDrawable(new OvalShape());
        selectedDot.getPaint().setColor(getResources().getColor(R.color.tabhost_yellow));
        ShapeDrawable greyDot = new ShapeDrawable(new OvalShape());
        greyDot.getPaint().setColor(Color.WHITE);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{greyDot, selectedDot});
        int dotPadding = (int) (3 * density);
        drawable.setLayerInset(1, dotPadding, dotPadding, dotPadding, dotPadding);
        return drawable;
    }

    /**
     * The map calls this when its location layer turns on; the saved position is pushed at once
     * unless the screen is paused.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        if (locationListener != null && !paused) {
            moveToMyLocation();
        }
    }

    /**
     * Dropping the listener makes moveToMyLocation return before moving the camera.
     */
    @Override
    public void deactivate() {
        locationListener = null;
    }

    /**
     * Uses the saved position, not a live fix. A missing position shows the GPS failure message
     * before the listener is checked. The position is fed to the map's listener with 100 m
     * accuracy so the location dot appears there. This animated move does not touch
     * ignoreCameraIdle, so when the flag is true the following idle resets the area filter.
     */
    public final void moveToMyLocation() {
        if (map == null) {
            navigateTo("地图未加载");
            return;
        }

        String lastLongitude = prefs.get("lastLocationLongitude");
        String lastLatitude = prefs.get("lastLocationLatitude");
        float lastLng = 0;
        float lastLat = 0;
        if (AppUtils.isNotBlank(lastLongitude)) {
            lastLng = Float.parseFloat(lastLongitude);
        }
        if (AppUtils.isNotBlank(lastLatitude)) {
            lastLat = Float.parseFloat(lastLatitude);
        }
        if (lastLng == 0f && lastLat == 0f) {
            navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
            return;
        }

        if (locationListener == null || paused) {
            return;
        }

        LatLng latLng = new LatLng(lastLat, lastLng);
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        Location location = new Location("LongPressLocationProvider");
        location.setLatitude(lastLat);
        location.setLongitude(lastLng);
        location.setAccuracy(100);
        locationListener.onLocationChanged(location);
        showShopList(false);
    }

    /**
     * Kept as a separate method so handleBackPress can end the screen through the same finish path
     * as the back button.
     */
    public final void finishActivity() {
        finish();
    }

    /**
     * Rebuilds mapApps on each call, Google Maps first when installed, then one other map package.
     * A NameNotFoundException stops the scan and leaves whatever was added so far.
     */
    public final void loadInstalledMapApps() {
        mapApps.clear();
        MapAppInfo app = null;
        PackageManager pm = getPackageManager();
        boolean googleInstalled = isPackageInstalled(this, "com.google.android.apps.maps");

        try {
            if (googleInstalled) {
                PackageInfo p = pm.getPackageInfo("com.google.android.apps.maps", 0);
                String label = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                app = new MapAppInfo();
                app.setLabel("谷歌地图");
                app.setIcon(icon);
                app.setPackageName("com.google.android.apps.maps");
                this.mapApps.add(app);
            }

            boolean baiduInstalled = isPackageInstalled(this, "com.baidu.BaiduMap");

            if (baiduInstalled) {
                PackageInfo p = pm.getPackageInfo("com.baidu.BaiduMap", 0);
                String label = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                app = new MapAppInfo();
                app.setLabel("百度地图");
                app.setIcon(icon);
                app.setPackageName("com.baidu.BaiduMap");
                this.mapApps.add(app);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
