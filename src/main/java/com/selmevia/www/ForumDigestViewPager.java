/*
 * Shows a forum's posts filtered by a digest kind, with one ViewPager page per forum section, a
 * horizontal tab strip above the pages, and a grid popup for jumping to a section. onCreate reads
 * the "fid" and "digest" extras, binds views in initViews, wires the popup grid, and then initData
 * pads the section list for the grid and calls loadTypeNav to build tabs and pages. The lists
 * navItems, pageViews and pageHandlers are filled in step and share their indices with typeIds, so
 * a tab, a page and a grid cell with the same index name the same section. Page changes drive
 * highlighting and centring through scrollToType, which also updates currentTypeId and
 * selectedView.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.ForumDigestView;
import com.view.LoadingImageView;

import app.adapter.ForumTypeAdapter;
import app.config2.ForumQuotaManager;
import model.ActivityHelper;
import app.popup.DigestTypePopupWindow;
import app.popup.NewsLikeReportPopup;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ForumDigestViewPager extends BaseActivity implements View.OnClickListener {
    public LinearLayout parentLayout;
    public RelativeLayout leftButton;
    public TextView titleView;

    public DigestTypePopupWindow popupHelper;

    public HorizontalScrollView typeScrollView;
    public LinearLayout typeContainer;
    public ViewPager pager;

    public RelativeLayout showAllButton;
    public LinearLayout headerLayout;

    public GridView gridView;
    public ForumTypeAdapter gridAdapter;
    /**
     * Section names and ids come from ForumQuotaManager as parallel arrays; their index order
     * fixes the tab and page order.
     */
    public String[] typeNames;
    public String[] typeIds;

    /**
     * These copies feed only the popup grid and are padded to a length that is a multiple of 4,
     * with filler cells after the real sections.
     */
    public String[] paddedTypeNames;
    public String[] paddedTypeIds;
    public static final String ALL_TYPE_ID = "-1";
    public static final String PLACEHOLDER_ID = "-3";

    public InfoViewPagerAdapter pagerAdapter;
    public ArrayList<View> pageViews = new ArrayList<View>();
    public ArrayList<ForumDigestView> pageHandlers = new ArrayList<ForumDigestView>();

    public boolean destroyed = false;

    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public LoadingImageView loadingImage;
    public TextView refreshButton;

    /**
     * Width of one tab in pixels, set in loadTypeNav so that about 4.4 tabs fit across the screen.
     */
    public float itemWidth = 0;
    public int screenWidth = 0;

    public List<View> navItems = new ArrayList<View>();
    /**
     * Starts as the forum id from the intent and is then updated by scrollToType whenever a page
     * is selected.
     */
    public String currentTypeId = "";

    public int selectedIndex = -1;
    /**
     * Tab whose title is currently red; scrollToType resets its colour when another tab takes
     * over.
     */
    public View selectedView = null;

    /*
     * 初始化版块分类导航与分页
     */
    @SuppressLint("NewApi")
    public void loadTypeNav() {
        // Everything is cleared first so that a rebuild does not leave extra tabs or pages behind.
        typeContainer.removeAllViews();
        int typeCount = typeNames.length;

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // For example, a 1080-pixel-wide screen gives 1080 / 4.4 ≈ 245.45 pixels per tab.
        itemWidth = screenWidth / 4.4f;

        navItems.clear();
        pageViews.clear();
        pageHandlers.clear();

        pagerAdapter = new InfoViewPagerAdapter();

        View initView = null;
        int initIndex = 0;

        for (int i = 0; i < typeCount; i++) {
            String typeName = typeNames[i];
            String typeId = typeIds[i];

            View view = View.inflate(this, R.layout.forum_nav_type_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(typeName);

            // A page handler is created for every section up front, but its content is only
            // fetched when lazyLoad is called on selection.
            ForumDigestView handler = new ForumDigestView(this, typeId, typeName, digestType);

            if (typeId.equals(currentTypeId)) {
                textView.setTextColor(getResources().getColor(
                        R.color.info_type_text_red));
                initIndex = i;
                initView = view;
            }

            typeContainer.addView(view, (int) itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            navItems.add(view);

            pageViews.add(handler.getRootView());
            pageHandlers.add(handler);

            final int pos = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String typeId = typeIds[pos];
                    // A tap on the tab that is already current does nothing; other tabs switch
                    // pages without animation, and onPageSelected then does the highlighting.
                    if (!currentTypeId.equals(typeId)) {
                        pager.setCurrentItem(pos, false);
                    }
                }
            });
        }

        pagerAdapter.setViews(pageViews);
        pager.setAdapter(pagerAdapter);
        // Any page change, whether from a swipe, a tab tap or a grid tap, ends here and centres
        // and highlights the tab before loading that page's content.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String typeId = typeIds[position];
                View view = navItems.get(position);
                scrollToType(false, view, position, typeId, "");

                ForumDigestView handler = pageHandlers.get(position);
                handler.lazyLoad();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final String typeId = currentTypeId;
        final String categoryName = AppUtils.getCategoryName(typeId);
        final int selected = initIndex;
        // If no section id matches the intent's forum id, initIndex stays 0 and the first tab
        // stands in as the initial one.
        final View initialView = initView != null ? initView : navItems.get(0);

        if (initIndex == 0) {
            View view = navItems.get(0);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setTextColor(getResources().getColor(R.color.info_type_text_red));
        }

        // Selection is posted 500 ms later and skipped if the activity has been destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                pager.setCurrentItem(selected, false);

                // Index 0 is already the pager's current item, so setCurrentItem does not report a
                // page change; the highlight and the first load are therefore done here by hand.
                if (selected == 0) {
                    scrollToType(true, initialView, selected, typeId, categoryName);
                    ForumDigestView handler = pageHandlers.get(0);
                    handler.lazyLoad();
                }
            }
        }, 500);
    }

    public void scrollToType(boolean direct, View newView,
            int position, String typeId, String categoryName) {
        // The tab is centred by scrolling to its left edge minus half of the remaining screen
        // width. With a width of 1080 and position 5: 5 × 245.45 − (1080 − 245.45) / 2 = 810; with
        // position 1 the result is negative and clamps to 0.
        int left = (int) ((position * itemWidth) - ((screenWidth - itemWidth) / 2));
        if (left < 0) {
            left = 0;
        }

        final int scrollTo = left;
        // On the initial call the scroll is posted 100 ms later instead of being done at once.
        if (direct) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeScrollView.smoothScrollTo(scrollTo, 0);
                }
            }, 100);
        } else {
            typeScrollView.smoothScrollTo(scrollTo, 0);
        }

        if (newView != null) {
            TextView currentTitle = (TextView)newView.findViewById(R.id.tv_title);
            currentTitle.setTextColor(getResources().getColor(R.color.info_type_text_red));
        }

        // The previous tab is greyed after the new one turns red, and then both fields are updated
        // so that the next call knows which tab to reset.
        if (selectedView != null) {
            TextView oldTitle = (TextView) selectedView.findViewById(R.id.tv_title);
            oldTitle.setTextColor(0xFF222222);
        }

        currentTypeId = typeId;
        selectedView = newView;
    }

    public NewsLikeReportPopup tracker;

    /**
     * Fills the tracker popup with the given post's id, title and type fields and shows it
     * anchored to the given view.
     */
    public void refreshDigests(View view, String id, String title, String type, String infoType) {
        tracker.setInfo(id, title, type, infoType);
        tracker.showAt(view);
    }

    @Override
    public void finish() {
        // Unregisters from the application's activity list before finishing and then plays a
        // slide-to-the-right exit.
        MyApplication.getInstance().removeActivity(ForumDigestViewPager.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_show_all:
            // The grid's highlighted cell is synced to the current section before the popup opens,
            // because swipes change currentTypeId without touching the adapter.
            gridAdapter.setSelectedId(currentTypeId);
            gridAdapter.notifyDataSetChanged();
            popupHelper.toggle(headerLayout);
            break;

        case R.id.btn_left:
            this.finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen setup runs only when there is no saved instance state.
        if (savedInstanceState != null) {
            return;
        }

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.act_forum_digest_view_pager);
        destroyed= false;

        forumId = getIntent().getStringExtra("fid");

        digestType = getIntent().getStringExtra("digest");

        // The intent's forum id becomes the initially selected section, which loadTypeNav looks up
        // among the section ids.
        currentTypeId = forumId;

        ActivityHelper pageTool = new ActivityHelper();
        pageTool.bind(this);
        initImmersionBar(pageTool);

        // initViews reads digestType for the title, so the extras are read first. initData runs
        // last because it needs gridView from the popup and the pager from initViews.
        initViews();

        popupHelper = new DigestTypePopupWindow(this, parentLayout);
        gridView = popupHelper.getGridView();
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Grid positions below the real section count equal pager positions, so position
                // can be passed straight to the pager. The filler cells beyond that count are
                // ignored here or only close the popup.
                String typeId = paddedTypeIds[position];
                if (typeId.equals(PLACEHOLDER_ID)) {
                    return;
                }

                if (!typeId.equals(ALL_TYPE_ID) && !currentTypeId.equals(typeId)) {
                    pager.setCurrentItem(position, false);
                }
                popupHelper.dismiss();
            }
        });

        tracker = new NewsLikeReportPopup(this, "info_index");
        initData();
    }

    public String forumId = "";
    public String digestType = "";

    @Override
    public void onDestroy() {
        // Each page handler is told to shut down. The destroyed flag then makes the delayed
        // selection in loadTypeNav return without acting.
        for (int i = 0; i < pageHandlers.size(); i++) {
            pageHandlers.get(i).destroy();
        }

        super.onDestroy();
        destroyed = true;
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

    public final void initViews() {
        parentLayout = (LinearLayout)findViewById(R.id.ll_parent);
        leftButton = (RelativeLayout)findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.tv_title);
        // Digest "1" and "2" pick the title; any other value keeps the layout's own title text.
        if (digestType.equals("1")) {
            titleView.setText("精华帖");
        } else if (digestType.equals("2")) {
            titleView.setText("高亮帖");
        }

        headerLayout = (LinearLayout)findViewById(R.id.ll_header);
        leftButton = (RelativeLayout)findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        noWifiLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        loadingLayout.setVisibility(View.VISIBLE);

        loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
        refreshButton.setOnClickListener(this);

        app = MyApplication.getInstance();

        typeScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        typeContainer = (LinearLayout) findViewById(R.id.hsv_content);
        pager = (ViewPager) findViewById(R.id.viewpager);

        showAllButton = (RelativeLayout) findViewById(R.id.rl_show_all);
        showAllButton.setOnClickListener(this);
    }

    public final void initData() {
        typeNames = ForumQuotaManager.allForumNames;
        typeIds = ForumQuotaManager.allForumIds;

        int typeCount = typeIds.length;
        // always pad to the next full row of 4, the last slot being the "all" entry
        typeCount = 4 - typeCount % 4 + typeCount;

        paddedTypeNames = new String[typeCount];
        paddedTypeIds = new String[typeCount];

        for (int i = 0; i < typeCount; i++) {
            // The last padded slot gets ALL_TYPE_ID and the other extra slots get PLACEHOLDER_ID,
            // all with empty names.
            if (i >= typeIds.length) {
                if (i == typeCount - 1) {
                    paddedTypeNames[i] = "";
                    paddedTypeIds[i] = ALL_TYPE_ID;
                } else {
                    paddedTypeNames[i] = "";
                    paddedTypeIds[i] = PLACEHOLDER_ID;
                }
                continue;
            }
            paddedTypeNames[i] = typeNames[i];
            paddedTypeIds[i] = typeIds[i];
        }

        gridAdapter = new ForumTypeAdapter(this, paddedTypeNames, paddedTypeIds);
        gridAdapter.setSelectedId(currentTypeId);
        gridView.setAdapter(gridAdapter);

        // The tabs and pages are built from the unpadded arrays, so the filler ids never get a
        // page.
        loadTypeNav();
    }
}
