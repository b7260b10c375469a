/*
 * Shows a two-pane category browser: a narrow left list of tab names and a wide right list that
 * starts with a grid header and then, for each category group, has a title row followed by rows of
 * up to three entries. buildSections flattens CategoryData's groups into sectionItems and records
 * in sectionStarts the right-list position of each group's title. A tap in the left list uses
 * those positions to scroll the right list, and scrolling the right list goes back through
 * ScrollListener to highlight the matching left entry and fill the pinned top bar. Opening a
 * category resets the shared static FilterState, fills its fields with codes and with indexes
 * looked up in the config arrays, and then starts the list activity that reads them. onCreate must
 * run initViews, then load the category data, then setupLists, because each step uses what the one
 * before it built.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BaseListAdapter;
import app.adapter.CategoryGridAdapter2;
import app.adapter.HomeAllAdapter;
import app.common.FilterState;
import app.config2.AppConstants;
import app.config2.CategoryData;
import app.config2.CategoryData2;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import model.ActivityHelper;
import app.model.Category;
import app.model.CategoryItem2;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;

import listener.InfiniteScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back button, the search box, the map button and the pinned top bar in
 * onClick.
 */
public class HomeAll_New extends BaseActivity implements View.OnClickListener {

    /**
     * Strings for the "position" extra; setupLists compares the same literal values to jump to the
     * food, entertainment and shopping sections.
     */
    public static final String FOOD_TAB = "meishi";
    public static final String ENTERTAINMENT_TAB = "yule";
    public static final String SHOPPING_TAB = "gouwu";
    public MyApplication app17;
    /**
     * True while the right list is flinging, as reported through ScrollListener.onFlingChanged;
     * ScrollListener.onScroll sets it back to false.
     */
    public boolean scrolling = false;

    /**
     * Left tab list, sized to a quarter of the screen width in initViews.
     */
    public ListView classListView;
    /**
     * Right content list; its position 0 is the grid header, so each list position is one more
     * than the matching sectionItems index.
     */
    public ListView subClassListView;

    public RelativeLayout listContainer;

    public ClassAdapter classAdapter;
    public List<Category> categories;
    public LinearLayout topBar;

    public View headerView;
    public TextView topTitle;
    public ImageView topIcon;

    public RelativeLayout leftButton;
    public LinearLayout headerLayout;
    public LinearLayout searchLayout;
    public RelativeLayout mapButton;

    public PrefsStore prefs;

    /**
     * Holds one more slot than there are groups: slot 0 is position 0 (the grid header), and slot
     * g+1 is the right-list position of group g's title row.
     */
    public int[] sectionStarts;
    /**
     * Width in pixels of each group's top-bar icon, scaled from tileSizes so the icon keeps its
     * proportions at a height of unitHeightPx.
     */
    public int[] sectionHeights;

    /**
     * Group index that the top bar currently shows, or -1 when the grid header is at the top;
     * tapping the top bar opens this group.
     */
    public int selectedClass;
    /**
     * 13dp converted to pixels; used as the top-bar icon height and as the scale for
     * sectionHeights.
     */
    public float unitHeightPx;

    /**
     * One element per right-list row after the header; the first item of each row carries its
     * groupIndex, which onScrolled reads to find the visible group.
     */
    public ArrayList<ArrayList<CategoryItem2>> sectionItems = new ArrayList<>();
    /**
     * Section name from the launching intent; set to "" when blank so setupLists can compare it
     * directly.
     */
    public String position = "";

    public int pendingSelection = 0;

    public int lastSelection = 0;
    public int visibleCount = 0;
    /**
     * Reused by isTouchInView so that no new Rect is allocated on each call.
     */
    public Rect drawingRect = null;
    /**
     * Binds the views, sets click listeners, attaches the grid header to the right list and splits
     * the screen width between the two panes.
     */
    public final void initViews() {
        this.headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        this.searchLayout.setOnClickListener(this);
        this.mapButton = (RelativeLayout) findViewById(R.id.btn_map);
        this.mapButton.setOnClickListener(this);
        this.listContainer = (RelativeLayout) findViewById(R.id.rl_list);
        this.classListView = (ListView) findViewById(R.id.list_class1);
        // A transparent selector, so a pressed row shows no default highlight; ClassAdapter draws
        // its own selected state.
        this.classListView.setSelector(new ColorDrawable(0));
        this.subClassListView = (ListView) findViewById(R.id.list_class2);
        this.subClassListView.setSelector(new ColorDrawable(0));

        this.headerView = View.inflate(this, R.layout.include_all_type_item_header, null);


        CategoryGridAdapter2 adapter = new CategoryGridAdapter2(this);
        MyGridView gridView = (MyGridView) this.headerView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        // The header is added here, before setupLists sets the adapter, because older Android
        // releases reject addHeaderView after setAdapter.
        this.subClassListView.addHeaderView(this.headerView);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The left list gets a quarter of the screen and the right container the remainder; on a
        // 1080 px wide screen that is 270 and 810.
        int listViewWidth = (int) ((float) screenWidth / 4.0f);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) this.classListView.getLayoutParams();
        listParams.width = listViewWidth;
        this.classListView.setLayoutParams(listParams);
        RelativeLayout classContainer = (RelativeLayout) findViewById(R.id.rl_class2);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) classContainer.getLayoutParams();
        containerParams.width = screenWidth - listViewWidth;
        classContainer.setLayoutParams(containerParams);
        this.topBar = (LinearLayout) findViewById(R.id.ll_top);
        // Hidden until onScrolled finds a group title past the grid header.
        this.topBar.setVisibility(View.GONE);
        this.topBar.setOnClickListener(this);
        this.topTitle = (TextView) this.topBar.findViewById(R.id.tv_title);
        this.topIcon = (ImageView) this.topBar.findViewById(R.id.img_title);
    }

    /**
     * Opens the listing for group category, where column indexes into that group's CategoryData id
     * array and -1 stands for the whole group, as the top-bar click sends it. Most branches reset
     * FilterState, store a category code together with the position of the chosen code in the
     * matching FilterOptions2 or YellowPageData array, and then start PersonList, YellowpageList
     * or ShopList. Groups 0, 1 and 11 start news or forum screens instead. A category value
     * outside 0 to 11 does nothing.
     */
    public void openCategory(int category, int column) {
        int itemIndex;
        String tab_label;
        if (category == 0) {
            if (column == -1) {
                startActivity(new Intent(this, InfoIndex.class).putExtra("type", "news"));
            } else {
                AppUtils.openInfoCategory(this, CategoryData.monthlyRecommendIds[column]);
            }
        } else if (category == 1) {
            if (column == -1) {
                startActivity(new Intent(this, InfoIndex.class).putExtra("type", "arc"));
            } else {
                AppUtils.openInfoCategory(this, CategoryData.channelIds[column]);
            }
        } else if (category == 2) {
            // A column of -1 uses "0" as the code, the same whole-list value used in the other
            // groups.
            tab_label = column != -1 ? CategoryData.serviceIds[column] : "0";
            FilterState.reset();
            FilterState.categoryId = CategoryData2.categoryIds[0];
            FilterState.categoryName = tab_label;
            Intent intent = new Intent();
            intent.setClass(this, PersonList.class);
            intent.putExtra("from", "tab_person");
            startActivity(intent);
        } else if (category == 3) {
            // Group 3 splits its columns by range: -1 and 0 to 1 open yellow pages under "150", 2
            // to 4 open yellow pages under "169", 5 to 9 open the person list, and 10 and up open
            // the shop list under mainCategoryCodes[7].
            if (column == -1) {
                FilterState.reset();
                FilterState.categoryId = "150";
                FilterState.categoryName = "0";
                // sortField is the position of "150" in serviceIds; the later branches also use it
                // to pick the subcategory id group.
                FilterState.sortField = indexOfString(YellowPageData.serviceIds, "150");
                FilterState.cityId = 0;
                FilterState.typeName = CategoryData2.typeNames[5];
                FilterState.keyword = "";
                Intent intent = new Intent();
                intent.setClass(this, YellowpageList.class);
                intent.putExtra("from", "tab_yellow_page");
                startActivity(intent);
            } else if (column == 0 || column == 1) {
                tab_label = CategoryData.carCategoryIds[column];
                FilterState.reset();
                FilterState.categoryId = "150";
                FilterState.categoryName = tab_label;
                FilterState.sortField = indexOfString(YellowPageData.serviceIds, "150");
                // cityId becomes -1 when tab_label is not in the selected subcategory group.
                FilterState.cityId = indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField], tab_label);
                FilterState.typeName = CategoryData2.typeNames[5];
                FilterState.keyword = CategoryData.carCategoryNames[column];
                Intent intent = new Intent();
                intent.setClass(this, YellowpageList.class);
                intent.putExtra("from", "tab_yellow_page");
                startActivity(intent);
            } else if (column == 2 || column == 3 || column == 4) {
                tab_label = CategoryData.carCategoryIds[column];
                Intent intent;
                FilterState.reset();
                FilterState.categoryId = "169";
                FilterState.categoryName = tab_label;
                FilterState.sortField = indexOfString(YellowPageData.serviceIds, "169");
                FilterState.cityId = indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField], tab_label);
                FilterState.typeName = CategoryData2.typeNames[7];
                FilterState.keyword = CategoryData.carCategoryNames[column];
                intent = new Intent();
                intent.setClass(this, YellowpageList.class);
                intent.putExtra("from", "tab_yellow_page");
                startActivity(intent);
            } else if (column > 4 && column < 10) {
                tab_label = CategoryData.carCategoryIds[column];
                FilterState.reset();
                FilterState.categoryId = CategoryData2.categoryIds[0];
                FilterState.categoryName = tab_label;
                Intent intent = new Intent();
                intent.setClass(this, PersonList.class);
                intent.putExtra("from", "tab_person");
                startActivity(intent);
            } else {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[7];
                tab_label = CategoryData.carCategoryIds[column];
                FilterState.sourceCode = tab_label;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[7]);
                FilterState.areaId = indexOfString(FilterOptions2.lifeServiceCodes, tab_label);
                startActivity(new Intent(this, ShopList.class));
            }
        } else if (category == 4) {
            if (column == -1) {
                startActivity(new Intent(this, PersonHome.class).putExtra("type", "house"));
            } else {
                tab_label = CategoryData.newsIds[column];
                FilterState.reset();
                FilterState.categoryId = CategoryData2.categoryIds[1];
                FilterState.categoryName = tab_label;
                Intent intent = new Intent();
                intent.setClass(this, PersonList.class);
                intent.putExtra("from", "tab_person");
                startActivity(intent);
            }
        } else if (category == 5) {
            if (column == -1) {
                startActivity(new Intent(this, PersonHome.class).putExtra("type", "job"));
            } else {
                tab_label = CategoryData.marketIds[column];
                FilterState.reset();
                FilterState.categoryId = CategoryData2.categoryIds[2];
                FilterState.categoryName = tab_label;
                Intent intent = new Intent();
                intent.setClass(this, PersonList.class);
                intent.putExtra("from", "tab_person");
                startActivity(intent);
            }
        } else if (category == 6) {
            // A column of -1 and a column of 0 both go to categoryIds[4], with "0" and eventIds[0]
            // as their codes; every other column uses categoryIds[3].
            if (column == -1) {
                tab_label = "0";
                itemIndex = 0;
            } else {
                tab_label = CategoryData.eventIds[column];
                itemIndex = column;
            }
            FilterState.reset();
            if (itemIndex == 0) {
                FilterState.categoryId = CategoryData2.categoryIds[4];
                FilterState.categoryName = tab_label;
            } else {
                FilterState.categoryId = CategoryData2.categoryIds[3];
                FilterState.categoryName = tab_label;
            }
            Intent intent = new Intent();
            intent.setClass(this, PersonList.class);
            intent.putExtra("from", "tab_person");
            startActivity(intent);
        } else if (category == 7) {
            // Groups 7 to 10 use the same shop pattern with a different main code slot and code
            // array. For example, group 8 with column 2 stores mainCategoryCodes[2] and
            // entertainmentCategoryIds[2], and levelId gets the first position of that main code,
            // which is 2 when the codes are distinct.
            if (column == -1) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[1];
                FilterState.sourceCode = "0";
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[1]);
                FilterState.areaId = indexOfString(FilterOptions2.foodCategoryCodes, "0");
                startActivity(new Intent(this, ShopList.class));
            } else {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[1];
                tab_label = CategoryData.foodCategoryIds[column];
                FilterState.sourceCode = tab_label;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[1]);
                FilterState.areaId = indexOfString(FilterOptions2.foodCategoryCodes, tab_label);
                startActivity(new Intent(this, ShopList.class));
            }
        } else if (category == 8) {
            if (column == -1) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                FilterState.sourceCode = "0";
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[2]);
                FilterState.areaId = indexOfString(FilterOptions2.entertainmentCodes, "0");
                startActivity(new Intent(this, ShopList.class));
            } else {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[2];
                tab_label = CategoryData.entertainmentCategoryIds[column];
                FilterState.sourceCode = tab_label;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[2]);
                FilterState.areaId = indexOfString(FilterOptions2.entertainmentCodes, tab_label);
                startActivity(new Intent(this, ShopList.class));
            }
        } else if (category == 9) {
            if (column == -1) {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                FilterState.sourceCode = "0";
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[3]);
                FilterState.areaId = indexOfString(FilterOptions2.shoppingCodes, "0");
                startActivity(new Intent(this, ShopList.class));
            } else {
                FilterState.reset();
                FilterState.statusCode = FilterOptions2.mainCategoryCodes[3];
                tab_label = CategoryData.mallCategoryIds[column];
                FilterState.sourceCode = tab_label;
                FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[3]);
                FilterState.areaId = indexOfString(FilterOptions2.shoppingCodes, tab_label);
                startActivity(new Intent(this, ShopList.class));
            }
        } else if (category == 10) {
            if (column == -1) {
                tab_label = "0";
            } else {
                tab_label = CategoryData.shoppingCategoryIds[column];
            }
            FilterState.reset();
            FilterState.statusCode = FilterOptions2.mainCategoryCodes[6];
            FilterState.sourceCode = tab_label;
            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[6]);
            FilterState.areaId = indexOfString(FilterOptions2.scenicCodes, tab_label);
            startActivity(new Intent(this, ShopList.class));
        } else if (category == 11) {
            // Columns -1 and 0 both open the forum home, column 1 opens it with the hot-posts
            // type, and other columns open a single forum by its id.
            if (column == -1 || column == 0) {
                startActivity(new Intent(this, ForumHome.class));
            } else if (column == 1) {
                startActivity(new Intent(this, ForumHome.class).putExtra("type", "热帖"));
            } else {
                tab_label = CategoryData.forumTabIds[column];
                startActivity(new Intent(this, ForumList.class).putExtra("fid", tab_label));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_home_all_new);
        // The entry animation; finish plays the mirrored pair on exit.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);


        this.app17 = MyApplication.getInstance();
        // Registers with the application's activity list; finish removes this class again.
        this.app17.addActivity(this);
        this.prefs = new PrefsStore(this);
        this.position = getIntent().getStringExtra("position");
        // Whenever AppUtils.isBlank reports the extra as blank it becomes "", so later equals
        // calls have a non-null receiver.
        if (AppUtils.isBlank(this.position)) {
            this.position = "";
        }
        // initViews must come before setupLists, which uses both lists, and the category data is
        // loaded before section building reads CategoryData's arrays.
        initViews();
        CategoryData.loadCategories();
        setupLists();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume calls pair up for the Umeng analytics page session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the shared CACHED_VALUE to "tab_news" each time this screen comes to the front.
        AppConstants.CACHED_VALUE = "tab_news";
    }




    @Override
    public void finish() {
        // Removes the activity from the application's list before finishing and then plays the
        // exit animation.
        MyApplication.getInstance().removeActivity(HomeAll_New.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                return;
            case R.id.ll_search:
                intent = new Intent();
                intent.setClass(this, SearchAct.class);
                intent.putExtra("tab", "所有");
                startActivity(intent);
                return;
            case R.id.btn_map:
                intent = new Intent();
                intent.setClass(this, MyGoogleMapShop.class);
                intent.putExtra("pid", FilterOptions2.mainCategoryCodes[1]);
                intent.putExtra("sid", "0");
                startActivity(intent);
                return;
            case R.id.ll_top:
                 if (isLoggedIn()) {
                     // Opens the whole group shown in the top bar by passing -1 as the column;
                     // when isLoggedIn is false it shows showNoNetworkTip instead.
                     openCategory(this.selectedClass, -1);
                 } else {
                     showNoNetworkTip();
                 }

            default:
                return;
        }
    }

    /**
     * Linear scan that returns the first index whose element equals name, or -1 when there is
     * none; for {"150","169"} and "169" it returns 1. equals is called on each element, so a null
     * entry throws before a later match is reached.
     */
    public int indexOfString(String[] array, String name) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the rows, attaches the content adapter and the left tab adapter (built from
     * homeTabNames), and wraps ScrollListener in an InfiniteScrollListener.
     */
    public final void setupLists() {
        buildSections();
        HomeAllAdapter contentAdapter = new HomeAllAdapter(this, this.sectionItems);
        this.subClassListView.setAdapter(contentAdapter);
        ArrayList<String> classNames = new ArrayList();
        for (String homeTabName : CategoryData.homeTabNames) {
            classNames.add(homeTabName);
        }
        this.classAdapter = new ClassAdapter(classNames);
        this.classListView.setAdapter(this.classAdapter);
        this.subClassListView.setOnScrollListener(new InfiniteScrollListener(new ScrollListener()));
        // Posting delays the jump until the list has been laid out with its adapter. For example,
        // "meishi" selects sectionStarts[8], the title row of group 7.
        this.subClassListView.post(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isNotBlank(position)) {
                    if (position.equals("meishi")) {
                        subClassListView.setSelection(sectionStarts[8]);
                    } else if (position.equals("yule")) {
                        subClassListView.setSelection(sectionStarts[9]);
                    } else if (position.equals("gouwu")) {
                        subClassListView.setSelection(sectionStarts[10]);
                    }
                }
            }
        });
    }

    /**
     * Fills sectionItems and sectionStarts. Example: if group 0 has 5 entries, its title is row 0,
     * sectionStarts[1] becomes 1 and its entries fill rows 1 and 2. Group 1's title is then row 3
     * and sectionStarts[2] is 4, which is that title's right-list position once the header shift
     * is counted.
     */
    public final void buildSections() {
        int groupCount = CategoryData.categoryNameGroups.length;
        // No clearing happens here, so calling this again would append a second copy after the
        // rows already in sectionItems.
        this.sectionStarts = new int[(groupCount + 1)];
        this.sectionStarts[0] = 0;
        this.sectionHeights = new int[groupCount];
        this.unitHeightPx = DisplayUtils.dpToPx(this, 13.0f);
        int groupIndex = 0;
        while (groupIndex < groupCount) {
            CategoryItem2 headerItem = new CategoryItem2();
            headerItem.setType("title");
            headerItem.setGroupIndex(groupIndex);
            // The integer cast truncates. With tileSizes {3, 1} and a unitHeightPx of 39, the icon
            // width is 117.
            this.sectionHeights[groupIndex] = (int) ((CategoryData.tileSizes[groupIndex][0] * this.unitHeightPx) / CategoryData.tileSizes[groupIndex][1]);
            ArrayList<CategoryItem2> headerRow = new ArrayList();
            headerRow.add(headerItem);
            sectionItems.add(headerRow);
            // Storing the size just after adding the title gives the title's own right-list
            // position, because the grid header takes position 0.
            this.sectionStarts[groupIndex + 1] = sectionItems.size();
            int itemCount = CategoryData.categoryNameGroups[groupIndex].length;
            // three items per row, the last row may be partial
            int rows = itemCount / 3;
            // Rounds up: 7 entries give 2 full rows plus a third row with one entry.
            if (itemCount % 3 != 0) {
                rows++;
            }
            for (int row = 0; row < rows; row++) {
                ArrayList<CategoryItem2> rowItems = new ArrayList();
                for (int column = 0; column < 3; column++) {
                    int itemIndex = (row * 3) + column;
                    // Slots past the last entry are skipped, so a final row holds fewer than three
                    // items and is not padded.
                    if (itemIndex < itemCount) {
                        CategoryItem2 item = new CategoryItem2();
                        item.setType("item");
                        item.setGroupIndex(groupIndex);
                        item.setItemIndex(itemIndex);
                        rowItems.add(item);
                    }
                }
                sectionItems.add(rowItems);
            }
            groupIndex++;
        }
    }

    /**
     * Hides the top bar for -1. Otherwise it shows topNames and topIcons for that group and sizes
     * the icon sectionHeights[g] wide and unitHeightPx high, so the index must be a valid group.
     */
    public void showTopBar(int selectedIndex) {
        this.selectedClass = selectedIndex;
        if (selectedIndex == -1) {
            this.topBar.setVisibility(View.GONE);
            return;
        }
        this.topBar.setVisibility(View.VISIBLE);
        String groupName = CategoryData.topNames[selectedIndex];
        int iconResId = CategoryData.topIcons[selectedIndex];
        this.topTitle.setText(groupName);
        this.topIcon.setImageResource(iconResId);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) this.topIcon.getLayoutParams();
        iconParams.width = this.sectionHeights[selectedIndex];
        iconParams.height = (int) this.unitHeightPx;
        this.topIcon.setLayoutParams(iconParams);
    }

    /**
     * Turns the view's drawing rect into screen coordinates and tests the point against it. With
     * no scroll offset, a 200x100 view at screen (50, 300) becomes 50, 300, 250, 400.
     */
    public final boolean isTouchInView(View target, int x, int y) {
        if (this.drawingRect == null) {
            this.drawingRect = new Rect();
        }
        target.getDrawingRect(this.drawingRect);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        this.drawingRect.left = location[0];
        this.drawingRect.top = location[1];
        // right and bottom still include the view's own scroll offset from getDrawingRect, while
        // left and top are replaced outright.
        this.drawingRect.right += location[0];
        this.drawingRect.bottom += location[1];
        return this.drawingRect.contains(x, y);
    }

    /**
     * Sends a tapped entry to the screen for its tab kind. pid is the parent code, id the child
     * code ("0" for all), added the type name and typeName the entry's label.
     */
    public void handleTabClick(String tab, String pid, String id, String added, String typeName) {
        if (tab.equals("tab_yellow_page")) {
            FilterState.reset();
            FilterState.categoryId = pid;
            FilterState.categoryName = id;
            // Unless id is "0", pid must appear in serviceIds; otherwise the -1 index throws when
            // it is used to pick the subcategory group.
            FilterState.sortField = indexOfString(YellowPageData.serviceIds, pid);
            if (id.equals("0")) {
                FilterState.cityId = 0;
            } else {
                FilterState.cityId = indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField], id);
            }
            // A keyword is set only when a subcategory was found at a nonzero index; -1, for an id
            // that is not found, also takes the keyword branch.
            if (FilterState.cityId == 0) {
                FilterState.typeName = added;
                FilterState.keyword = "";
            } else {
                FilterState.typeName = added;
                FilterState.keyword = typeName;
            }
            // Parent "139" opens the normal list only while IS_PUSH_ENABLED_FLAG is set; otherwise
            // the stored country and then the stored location decide what happens.
            if (!pid.equals("139") || AppConstants.IS_PUSH_ENABLED_FLAG) {
                Intent intent = new Intent();
                intent.setClass(this, YellowpageList.class);
                intent.putExtra("from", "tab_yellow_page");
                startActivity(intent);
            } else if (this.prefs.getString("locationCountry").equals("CN")) {
                ToastUtil.show(this, "您所在区域由于法律原因，无法显示该内容");
            } else {
                String longitudeText = this.prefs.getString("lastLocationLongitude");
                String latitudeText = this.prefs.getString("lastLocationLatitude");
                // A missing value counts as 0, and non-blank text must parse as a float or
                // parseFloat throws NumberFormatException.
                float longitude2 = AppUtils.isNotBlank(longitudeText) ? Float.parseFloat(longitudeText) : 0.0f;
                float latitude = AppUtils.isNotBlank(latitudeText) ? Float.parseFloat(latitudeText) : 0.0f;
                // Both coordinates at zero means no stored location, so a toast is shown instead
                // of opening the screen.
                if (longitude2 == 0.0f && latitude == 0.0f) {
                    ToastUtil.show(this, "定位失败");
                    return;
                }
                Intent eighteenIntent = new Intent(this, EighteenActivity.class);
                eighteenIntent.putExtra("from", "tab_yellow_page");
                eighteenIntent.putExtra("parentFrom", "");
                startActivity(eighteenIntent);
            }
        } else if (tab.equals("tab_news")) {
            if (id.equals("0")) {
                // The condition reduces to "arc" only when pid is "1"; pid "0" or "7" gives
                // "news".
                startActivity(new Intent(this, InfoIndex.class).putExtra("type", (pid.equals("0") || !pid.equals("1")) ? "news" : "arc"));
            } else {
                AppUtils.openInfoCategory(this, id);
            }
        } else if (tab.equals("tab_person")) {
            FilterState.reset();
            FilterState.categoryId = pid;
            FilterState.categoryName = id;
            // pid must be numeric or Integer.valueOf throws NumberFormatException. Parents 1, 4,
            // 60 and 100 store a type code in minPrice and the id's index in that type's id array
            // in maxPrice; 164 stores 5 and 0, and any other pid leaves both as reset set them.
            switch (Integer.valueOf(pid).intValue()) {
                case 1:
                    FilterState.minPrice = 2;
                    FilterState.maxPrice = indexOfString(YellowPageData.houseCategoryIds, id);
                    break;
                case 4:
                    FilterState.minPrice = 1;
                    FilterState.maxPrice = indexOfString(YellowPageData.goodsCategoryIds, id);
                    break;
                case 60:
                    FilterState.minPrice = 3;
                    FilterState.maxPrice = indexOfString(YellowPageData.jobCategoryIds, id);
                    break;
                case 100:
                    FilterState.minPrice = 4;
                    FilterState.maxPrice = indexOfString(YellowPageData.miscCategoryIds, id);
                    break;
                case 164:
                    FilterState.minPrice = 5;
                    FilterState.maxPrice = 0;
                    break;
                default:
                    break;
            }
            FilterState.typeName = added;
            // The entry's label becomes the keyword only when it lacks "全部" and a specific id was
            // picked; otherwise the type name is used.
            if (typeName.indexOf("全部") == -1 && !id.equals("0")) {
                FilterState.keyword = typeName;
            } else {
                FilterState.keyword = added;
            }
            Intent intent = new Intent();
            intent.setClass(this, PersonList.class);
            intent.putExtra("from", "tab_home");
            startActivity(intent);
        } else if (tab.equals("tab_shop")) {
            FilterState.reset();
            FilterState.statusCode = pid;
            FilterState.sourceCode = id;
            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, pid);
            // The child code goes into sourceCode while areaId stays at 0, unlike openCategory,
            // which looks the code up.
            FilterState.areaId = 0;
            startActivity(new Intent(this, ShopList.class));
        } else if (tab.equals("tab_forum")) {
            if (pid.equals("新帖")) {
                startActivity(new Intent(this, ForumHome.class));
            } else if (pid.equals("热帖")) {
                startActivity(new Intent(this, ForumHome.class).putExtra("type", "热帖"));
            } else {
                startActivity(new Intent(this, ForumList.class).putExtra("fid", pid));
            }
        }
    }


    /**
     * Connects the right list's scroll callbacks to the scrolling flag, the top bar and the
     * left-list highlight; the callbacks with empty bodies ignore their events.
     */
    public class ScrollListener implements InfiniteScrollListener.ScrollCallback {

        @Override
        public void onFlingChanged(boolean scrolling) {
            // Qualified with HomeAll_New.this because the parameter has the same name as the
            // field.
            HomeAll_New.this.scrolling = scrolling;
        }

        @Override
        public void onReachBottom(boolean value) {
        }

        @Override
        public void onScrolled() {
            // At position 0 the grid header is at the top, so the top bar hides and tab 0 is
            // highlighted.
            int firstVisible = subClassListView.getFirstVisiblePosition();
            if (firstVisible == 0) {
                showTopBar(-1);
                classAdapter.setSelectedPosition(0);
                return;
            }
            // position 0 is the grid header view
            CategoryItem2 item = (CategoryItem2) ((ArrayList) sectionItems.get(firstVisible - 1)).get(0);
            item.getType();
            int groupIndex = item.getGroupIndex();
            showTopBar(groupIndex);
            // The inverse of the tab-to-section mapping in ClassAdapter: groups 0 to 6 go to tabs
            // 1 to 7, groups 7 to 9 to tabs 9 to 11, and group 10 onward to tab 14 onward. Group
            // 8, for example, highlights tab 10, and tabs 8, 12 and 13 have no section.
            if (groupIndex < 7) {
                classAdapter.setSelectedPosition(groupIndex + 1);
            } else if (groupIndex < 7 || groupIndex > 9) {
                classAdapter.setSelectedPosition(groupIndex + 4);
            } else {
                classAdapter.setSelectedPosition(groupIndex + 2);
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
        }

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            // Refers to the outer activity's field, since this inner class declares no field of
            // that name.
            scrolling = false;
        }

        @Override
        public void onScrollStarted() {
        }
    }

    /**
     * Adapter for the left tab list; selectedIndex is the highlighted row, which taps and
     * ScrollListener both change.
     */
    public class ClassAdapter extends BaseListAdapter {
        public int selectedIndex = 0;

        /**
         * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public RelativeLayout rootLayout;
            public TextView leftText;
            public TextView centerText;
            public TextView rightText;
        }

        public ClassAdapter(ArrayList<?> items) {
            super(items);
        }


        @Override
        @SuppressLint({"ViewHolder"})
        public View getItemView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(HomeAll_New.this, R.layout.list_class1_all_item, null);
                holder = new ViewHolder();
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
                holder.leftText = (TextView) convertView.findViewById(R.id.textview_left);
                holder.centerText = (TextView) convertView.findViewById(R.id.list_item_textview2);
                holder.rightText = (TextView) convertView.findViewById(R.id.textview_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.centerText.setText(this.listItems.get(position).toString());
            // A fresh listener is set on each bind so that it captures the row's current position
            // for recycled views.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    int itemPosition = 0;
                    // entries 8, 12 and 13 open their lists directly instead of scrolling
                    if (index == 8 || index == 12 || index == 13) {
                        if (index == 8) {
                            FilterState.reset();
                            FilterState.categoryId = CategoryData2.categoryIds[4];
                            FilterState.categoryName = CategoryData2.subCategoryIds[0];
                            Intent intent = new Intent();
                            intent.setClass(HomeAll_New.this, PersonList.class);
                            intent.putExtra("from", "tab_person");
                            startActivity(intent);
                        } else if (index == 12) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[4];
                            FilterState.sourceCode = "0";
                            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[4]);
                            FilterState.areaId = 0;
                            startActivity(new Intent(HomeAll_New.this, ShopList.class));
                        } else if (index == 13) {
                            FilterState.reset();
                            FilterState.statusCode = FilterOptions2.mainCategoryCodes[5];
                            FilterState.sourceCode = "0";
                            FilterState.levelId = indexOfString(FilterOptions2.mainCategoryCodes, FilterOptions2.mainCategoryCodes[5]);
                            FilterState.areaId = 0;
                            startActivity(new Intent(HomeAll_New.this, ShopList.class));
                        }
                    } else {
                        // Tabs 0 to 7 use sectionStarts[p] (0 is the grid header, 1 to 7 are
                        // groups 0 to 6), tabs 9 to 11 use sectionStarts[p-1] (groups 7 to 9), and
                        // tab 14 onward uses sectionStarts[p-3]. Tab 10, for example, scrolls to
                        // the title of group 8.
                        selectedIndex = index;
                        if (position < 8) {
                            itemPosition = sectionStarts[position];
                        } else if (position > 8 && position < 12) {
                            itemPosition = sectionStarts[position - 1];
                        } else if (position > 13) {
                            itemPosition = sectionStarts[position - 3];
                        }
                        subClassListView.setSelection(itemPosition);
                        // Redraws the highlight at once; the scroll that follows may move it again
                        // through setSelectedPosition.
                        notifyDataSetChanged();
                    }
                }
            });
            // The selected row shows its colored left strip from homeTabColors and bold text on a
            // light gray background; other rows hide the strip and reset the colors, because
            // recycled views keep their last styling.
            if (position == this.selectedIndex) {
                holder.leftText.setVisibility(View.VISIBLE);
                holder.leftText.setBackgroundColor(CategoryData.homeTabColors[position]);
                holder.centerText.setBackgroundColor(Color.parseColor("#f4f4f6"));
                holder.centerText.getPaint().setFakeBoldText(true);
                holder.rightText.setBackgroundColor(Color.parseColor("#f4f4f6"));
            } else {
                holder.leftText.setVisibility(View.INVISIBLE);
                holder.centerText.setBackgroundColor(-1);
                holder.centerText.getPaint().setFakeBoldText(false);
                holder.rightText.setBackgroundColor(-3289646);
            }
            return convertView;
        }

        /**
         * Stores the highlighted row, redraws the list and scrolls the left list so that row stays
         * visible as the right list moves.
         */
        public void setSelectedPosition(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
            classListView.setSelection(position);
        }
    }



}
