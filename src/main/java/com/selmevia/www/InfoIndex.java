/*
 * Hosts a news screen whose category tab strip, ViewPager pages and category grid popup share one
 * index space: entry i of typeIds is tab i, page i and grid cell i. onCreate reads the "from",
 * "type" and "catId" extras and stored preferences. It then calls findViews and updateTypeIndex
 * and builds the popup, all before initTypeList, because initTypeList sets the grid adapter and
 * buildTypeTabs reads typeIndex through isRelatedType. Tab clicks, grid clicks and swipes all
 * change the pager page, and onPageSelected sends each change through selectTab, which records
 * currentTypeId and restyles the tabs. The start-up and popup handlers check the destroyed flag so
 * they do nothing after onDestroy.
 */
package com.selmevia.www;

import static app.config2.ChannelTable.allChannelIds;
import static app.config2.ChannelTable.channelIdsNews;
import static app.config2.ChannelTable.channelIdsShort;
import static app.config2.ChannelTable.channelIdsTop;
import static app.config2.ChannelTable.channelLabelsShort;
import static app.config2.ChannelTable.channelLabelsTop;
import static app.config2.ChannelTable.idGroups;
import static app.config2.ChannelTable.labelGroupsB;
import static app.config2.ChannelTable.labelGroupsC;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.NewsTypeAdapter;
import app.dialog.ActivityPromoDialog;
import model.ActivityHelper;
import app.popup.NewsLikeReportPopup;
import app.popup.NewsOperatePopup;
import app.popup.NewsTypeGridPopup;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import app.shop.InfoIndexPage;
import com.view.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InfoIndex extends BaseActivity implements View.OnClickListener {

    /**
     * newsType starts as NEWS_TYPE, but onCreate replaces it with the "type" extra or with
     * resolveTypeKind, and falls back to NEWS_TYPE only when the result is blank.
     */
    public String fromActivity = "", newsType = NEWS_TYPE; // 来自、新闻类型
    public TextView headTitleText, refreshText, titleView;// 头部标题
    public LinearLayout headerLayout, showAllLayout, noWifiLayout, loadingLayout;
    public RelativeLayout scrollContainer, leftButton;
    public LinearLayout rightButton, typeContainer, typeLayout, parentLayout;
    public GridView typeGrid; // 点击显示全部
    public NewsTypeGridPopup typePopup; // 点击显示全部弹窗
    public ImageView lotteryImage, underlineLeft, underlineRight; // 抽红包图片、下划线左右
    public Typeface regularFont, mediumFont; // 字体样式
    public LoadingImageView loadingImage; // 正在加载图片
    public InfoViewPagerAdapter pagerAdapter; // 数据适配器
    public NewsTypeAdapter gridAdapter; // 适配器
    public ViewPager viewPager; // 片段视图器
    public NewsLikeReportPopup statHelper;
    public NewsOperatePopup actionHelper;
    public HorizontalScrollView typeScrollView; // 类型滚动视图
    public PrefsStore preferences; // 系统首选项

    // 标志
    public boolean loaded = false, destroyed = false, refreshing = false, autoScroll = true, pendingInit = false; // 已加载、已销毁、正在刷新、自动滚动
    /**
     * After onCreate, currentTypeId changes only in selectTab, so it names the category of the tab
     * that selectTab last handled. yiqingShowFlag is read from preferences, and only the value "1"
     * adds the extra "474" tab.
     */
    public String currentTypeId = "", yiqingShowFlag = "0"; // 当前类型ID、疫情显示标志
    /**
     * A blank or missing catId extra becomes rootId, which updateTypeIndex maps to typeIndex -1.
     */
    public static final String rootId = "0"; // 根ID

    // 关联字段
    public String[] typeNames, typeIds, displayNames, displayIds; // 类型名称ID、显示名称ID
    /**
     * newsFragment backs pager page 0 and is kept out of fragmentList, so fragmentList.get(i - 1)
     * is the page for tab i.
     */
    public InfoIndexPage newsFragment; // 首页片段

    // 列表字段
    public ArrayList<InfoIndexPage> fragmentList = new ArrayList<>(); // 类型页面列表
    /**
     * buildTypeTabs fills tabViews and pageViews in tab order, so index i in either list matches
     * typeIds[i] and pager page i.
     */
    public List<View> tabViews = new ArrayList<>(); // 视图列表
    public ArrayList<View> pageViews = new ArrayList<>(); // 视图列表
    public static final String ALL_TYPE = "all"; // 全部
    public static final int PAGE_SIZE = 5; // 每页大小
    /**
     * A grid cell with this id closes the popup without changing the page.
     */
    public static final String NOT_SET_ID = "-1"; // 未设置
    public static final String HEADER_ID = "-2"; // 标题
    /**
     * Grid cells with this id are blank fillers; clicks on them are ignored and the popup stays
     * open.
     */
    public static final String PADDING_ID = "-3"; // 填充
    public static final String NEWS_TYPE = "news"; // 新闻类型
    /**
     * resolveTypeKind returns this for any id that is neither "474" nor in channelIdsNews.
     */
    public static final String ARC_TYPE = "arc";
    /**
     * When the "from" extra equals this value, onCreate plays no enter animation.
     */
    public static String SELF_SOURCE = "self"; // 自来源

    // 参数字段
    public float spacing = 0.0F, itemWidth = 0.0F; // 空格、项宽
    /**
     * screenWidth is read in buildTypeTabs and used by selectTab to centre tabs. A typeIndex of -1
     * means no idGroups group applies, so isRelatedType returns false.
     */
    public int screenWidth = 0, typeIndex = -1; // 屏幕宽、类型索引
    /**
     * clickEnabled debounces the show-all button: each toggle clears it and a handler sets it
     * again 300 ms later.
     */
    public boolean clickEnabled = true; // 点击启用
    /**
     * currentTabView is the tab that selectTab last highlighted; the next selectTab call greys it.
     */
    public View currentTabView = null; // 当前标签视图

    /**
     * 初始化视图
     */
    public final void findViews() {

        // 根据id获取控件
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        // Needs setContentView to have run first. The header buttons, the retry text and the
        // show-all row send their clicks to onClick, and the screen starts with the loading view
        // shown and the no-network view hidden.
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (LinearLayout) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        noWifiLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        loadingImage.loadListAnimation();// 加载正在加载动画

        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);

        app = MyApplication.getInstance();

        scrollContainer = (RelativeLayout) findViewById(R.id.rl_horizontal_scroll_view);

        // 获取新闻类型TAB的控件
        typeScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        typeContainer = (LinearLayout) findViewById(R.id.hsv_content);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        showAllLayout = (LinearLayout) findViewById(R.id.rl_show_all);
        showAllLayout.setOnClickListener(this);

        underlineLeft = (ImageView) findViewById(R.id.img_line_2);
        underlineRight = (ImageView) findViewById(R.id.img_line_3);

        lotteryImage = (ImageView) findViewById(R.id.chouhongbao_2018);

        headTitleText = (TextView) findViewById(R.id.tv_title_head);
        headTitleText.setText("新闻资讯");

        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
    }

    /**
     * 更新类型索引
     */
    public final void updateTypeIndex(String catId) {

        // Sets typeIndex, which picks the idGroups group that isRelatedType searches. The root id,
        // "474" and any call while newsType is NEWS_TYPE all give -1.
        if (catId.equals(rootId) || catId.equals("474")) {
            typeIndex = -1;
        } else {
            if (newsType.equals(NEWS_TYPE)) {
                typeIndex = -1;
            } else {
                // The scan has no break, so if catId appears in several groups the last group
                // index wins; with no match, typeIndex keeps its previous value. labelGroupsC must
                // hold at least allChannelIds.length groups.
                int length = allChannelIds.length;
                for (int i = 0; i < length; i++) {
                    String[] ids = labelGroupsC[i];
                    for (String id : ids) {
                        if (id.equals(catId)) {
                            typeIndex = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取类型名称
     */
    public String getTypeName(String catId) {

        // Looks the id up in the top channels first, then in labelGroupsC, taking the label at the
        // same [group][position] in labelGroupsB. Returns an empty string when the id is not found
        // anywhere.
        String name = "";
        boolean finded = false;

        // 在首页按钮中查找
        int length = channelIdsTop.length;
        for (int i = 0; i < length; i++) {
            if (channelIdsTop[i].equals(catId)) {
                name = channelLabelsTop[i];// 获取名称
                finded = true;
                break;
            }
        }

        // 在其他分类查找
        if (!finded) {
            int size0 = labelGroupsC.length;
            for (int i0 = 0; i0 < size0; i0++) {
                String[] ids = labelGroupsC[i0];
                int size1 = ids.length;
                for (int i1 = 0; i1 < size1; i1++) {
                    if (ids[i1].equals(catId)) {
                        name = labelGroupsB[i0][i1];// 获取名称
                        // This break leaves only the inner loop, so later groups are still scanned
                        // and a later match replaces the name.
                        break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * 获取类型
     */
    public final String resolveTypeKind(String catId) {

        // "474" and every id in channelIdsNews count as NEWS_TYPE; anything else, including
        // unknown ids, is ARC_TYPE.
        String kind = NEWS_TYPE;
        boolean finded = false;
        if (catId.equals("474")) {
            finded = true;
        } else {
            int length = channelIdsNews.length;
            for (int i = 0; i < length; i++) {
                if (catId.equals(channelIdsNews[i])) {
                    finded = true;
                    break;
                }
            }
        }
        if (!finded) {
            kind = ARC_TYPE;
        }
        return kind;
    }

    /**
     * 获取默认类型名称
     */
    public String getDefaultTypeName(String catId) {

        // Uses the same search as getTypeName, but a labelGroupsC hit returns the first label of
        // the matching group instead of the label at the hit's position: a match at [2][3] yields
        // labelGroupsB[2][0].
        String name = "";
        boolean finded = false;

        // 在首页按钮中查找
        int length = channelIdsTop.length;
        for (int i = 0; i < length; i++) {
            if (channelIdsTop[i].equals(catId)) {
                name = channelLabelsTop[i];// 获取名称
                finded = true;
                break;
            }
        }
        // 在其他分类查找
        if (!finded) {
            int size0 = labelGroupsC.length;
            for (int i0 = 0; i0 < size0; i0++) {
                String[] ids = labelGroupsC[i0];
                int size1 = ids.length;
                for (int i1 = 0; i1 < size1; i1++) {
                    if (ids[i1].equals(catId)) {
                        name = labelGroupsB[i0][0];// 获取名称
                        break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * 初始化种类列表
     */
    public final void initTypeList() {

        // typeGrid must already exist, which is why onCreate builds the popup first. Builds the
        // tab arrays, the padded grid arrays and the grid adapter, then rebuilds the tabs.
        boolean yiqingAvailable = AppUtils.isNotBlank(yiqingShowFlag); // 疫情显示
        if (yiqingAvailable && yiqingShowFlag.equals("1")) {
            // With the flag set to "1", the "474" tab is inserted at position 1 and the short list
            // shifts right by one; a five-entry list becomes short[0], "474", short[1] to
            // short[4].
            typeNames = new String[channelLabelsShort.length + 1];
            typeIds = new String[channelLabelsShort.length + 1];
            for (int i = 0; i < typeNames.length; i++) {
                if (i == 0) {
                    typeNames[i] = channelLabelsShort[i];
                    typeIds[i] = channelIdsShort[i];
                } else if (i == 1) {
                    typeNames[i] = "抗疫";
                    typeIds[i] = "474";
                } else {
                    typeNames[i] = channelLabelsShort[i - 1];
                    typeIds[i] = channelIdsShort[i - 1];
                }
            }
        } else {
            // Without the flag, the shared arrays are assigned directly, so typeNames and typeIds
            // refer to the ChannelTable arrays themselves.
            typeNames = channelLabelsShort;
            typeIds = channelIdsShort;
        }

        int length = typeIds.length;
        // Pads the grid to a multiple of four: 10 ids give 4 - 2 = 2 blanks and 12 cells; 8 ids
        // give 4, which is reset to 0, so no blanks.
        int pl = 4 - length % 4; // 填充的空白位
        if (pl == 4) {
            pl = 0;
        }
        int newLength = length + pl; // 调整后新的长度
        displayNames = new String[newLength];
        displayIds = new String[newLength];

        for (int i = 0; i < length; i++) {
            displayNames[i] = typeNames[i];
            displayIds[i] = typeIds[i];
        }

        // 填充数据
        for (int i = length; i < newLength; i++) {
            displayNames[i] = "";
            displayIds[i] = PADDING_ID;
        }

        // The first length cells copy typeIds in order, so for every real cell the grid position
        // equals the pager index.
        gridAdapter = new NewsTypeAdapter(this, displayNames, displayIds);

        gridAdapter.setSelectedType(currentTypeId);

        typeGrid.setAdapter(gridAdapter);

        buildTypeTabs();
    }

    /**
     * Clears the tab strip, pager views and page list before rebuilding them from typeNames and
     * typeIds, so their indexes stay aligned. Tab 0 always shows newsFragment; tabs 1 onward each
     * get a new InfoIndexPage for their id.
     */
    @SuppressLint("NewApi")
    public void buildTypeTabs() {

        typeContainer.removeAllViews(); // 先清空

        int count = typeNames.length;

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

        tabViews.clear();

        pageViews.clear();

        fragmentList.clear();

        pagerAdapter = new InfoViewPagerAdapter();

        newsFragment = new InfoIndexPage(this, NEWS_TYPE);

        // Tab 0 is built outside the loop because its page is newsFragment, not a page created for
        // its id.
        String name = typeNames[0];
        final String catId = typeIds[0];
        final View itemView = View.inflate(this, R.layout.info_index_type_item,
                null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tab click only changes the page; the highlight and currentTypeId then follow
                // from onPageSelected.
                String id = typeIds[0];
                if (!currentTypeId.equals(id)) {
                    viewPager.setCurrentItem(0, false);
                }
            }
        });
        TextView titleText = (TextView) itemView.findViewById(R.id.tv_title);
        titleText.setText(name);

        typeContainer.addView(itemView, (int) itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tabViews.add(itemView);
        pageViews.add(newsFragment.getRootView());

        View targetView = itemView;
        int currentIndex = 0;
        for (int i = 1; i < count; i++) {
            name = typeNames[i];
            final String id = typeIds[i];

            final View tabView = View.inflate(this, R.layout.info_index_type_item, null);

            TextView titleView = (TextView) tabView.findViewById(R.id.tv_title);
            titleView.setText(name);

            ImageView linkView = (ImageView) tabView.findViewById(R.id.img_line);
            linkView.setVisibility(View.INVISIBLE);

            final InfoIndexPage fragment = new InfoIndexPage(this, id);
            // The last tab whose id is current or shares an idGroups group with the current id
            // is highlighted and becomes the start page.
            if (id.equals(currentTypeId) || isRelatedType(id, currentTypeId)) {
                // Greys the earlier match so that only one tab stays highlighted. Tab 0 needs no
                // reset because it is not styled until after the loop.
                if (currentIndex != 0) {
                    styleTabIdle(targetView);
                }
                titleView.setTextColor(0xfffd8023);
                titleView.setTextSize(16);
                titleView.setTypeface(mediumFont);
                linkView.setVisibility(View.VISIBLE);
                targetView = tabView;
                currentIndex = i;
            }

            typeContainer.addView(tabView, (int) itemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            tabViews.add(tabView);

            pageViews.add(fragment.getRootView());

            fragmentList.add(fragment);

            // Copied into a final local so that each listener keeps its own index.
            final int tabIndex = i;
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tmpCatId = typeIds[tabIndex];
                    if (!currentTypeId.equals(tmpCatId)) {
                        viewPager.setCurrentItem(tabIndex, false);
                    }
                }
            });
        }

        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // Every page change, whether from a swipe, a tab click or a grid click, passes
                // through here and updates the highlight and currentTypeId.
                String catId = typeIds[index];
                View tabView = tabViews.get(index);
                selectTab(false, tabView, index, catId, "");

                // Page 0 uses loadOnce; any other page maps to fragmentList.get(index - 1) because
                // newsFragment is not in that list.
                if (index == 0) {
                    newsFragment.loadOnce();
                } else {
                    InfoIndexPage fragment = fragmentList.get(index - 1);
                    fragment.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // 选中当前的类型id
        final int startIndex = currentIndex;
        final String typeId = currentTypeId;
        final String typeName = AppUtils.getCategoryName(typeId);

        // When no tab matched the current id, tab 0 is highlighted as the start tab.
        if (currentIndex == 0) {
            View tabView = tabViews.get(0);
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_title);
            titleView.setTextColor(0xfffd8023);
            titleView.setTextSize(16);
            titleView.setTypeface(mediumFont);
            ImageView linkView = (ImageView) tabView.findViewById(R.id.img_line);
            linkView.setVisibility(View.VISIBLE);
        }

        final View selectedView = targetView;

        // After 500 ms, unless the activity is destroyed, jumps to the start page. For page 0 the
        // pager is already there, so onPageSelected does not fire and the selection and first load
        // are done here by hand; any other start page reaches selectTab through onPageSelected.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                if (destroyed)
                    return;
                viewPager.setCurrentItem(startIndex, false);
                if (startIndex == 0) {
                    selectTab(true, selectedView, startIndex, typeId, typeName);
                    newsFragment.loadOnce();
                }
            }
        }, 500);
    }

    /**
     * 是否关联了类型
     */
    public final boolean isRelatedType(String id1, String id2) {

        // Two ids are related only when one inner array of idGroups[typeIndex] contains both. A
        // typeIndex of -1 or out of range gives false, so in news mode only an exact id match
        // highlights a tab.
        boolean related = false;
        String[][][] idsGroups = idGroups;
        int binTypeIndex = typeIndex;
        int typeCount = idsGroups.length;
        if (binTypeIndex >= 0 && binTypeIndex < typeCount) {
            String[][] idsGroup = idsGroups[binTypeIndex];
            int groupCount = idsGroup.length;

            if (groupCount > 0) {
                for (int i = 0; i < groupCount; i++) {
                    String[] ids = idsGroup[i];
                    int count = ids.length;
                    boolean note1 = false;
                    boolean note2 = false;

                    for (int j = 0; j < count; j++) {
                        String id = ids[j];
                        // Because of the else-if, equal ids set only note1, so this test never
                        // relates an id to itself; buildTypeTabs checks equality separately.
                        if (id.equals(id1)) {
                            note1 = true;
                        } else if (id.equals(id2)) {
                            note2 = true;
                        }
                    }

                    if (note1 && note2) {
                        related = true;
                        break;
                    }
                }
            }
        }

        return related;
    }

    /**
     * 点击某个栏目
     *
     * @param f 是否延时滚动
     */
    public void selectTab(boolean f, View v, int index, String catId, String name) {

        // 将选中TAB页显示到中间位置
        int scrollX = 0;
        // Centres the chosen tab: the widths of tabs 0 to index are summed, then half of the
        // screen width plus the tab's width is subtracted and 9 dp is added. Example: six 100 px
        // tabs up to index 5 on a 1080 px screen give 600 - 590 = 10 px plus 9 dp. Negative
        // results are clamped to 0.
        int scrollItemWidth = 0;
        int count = index + 1;
        for (int i = 0; i < count; i++) {
            View tab = tabViews.get(i);
            int tmpWidth = tab.getWidth();
            scrollX += tmpWidth;
            if (i == index) {
                scrollItemWidth = tmpWidth;
            }
        }

        scrollX = (int) (scrollX - (screenWidth + scrollItemWidth) / 2.0f + DisplayUtils.dpToPx(this, 9));
        if (scrollX < 0) {
            scrollX = 0;
        }
        // When f is true the scroll runs 100 ms later; in this class only the start-up handler in
        // buildTypeTabs passes true. The offset itself uses the tab widths as they are at call
        // time.
        if (f) {
            final int scrollToX = scrollX;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    typeScrollView.smoothScrollTo(scrollToX, 0);
                }
            }, 100);
        } else {
            typeScrollView.smoothScrollTo(scrollX, 0);
        }

        // The new tab is highlighted before the previous tab is greyed, and then both
        // currentTypeId and currentTabView are replaced.
        if (v != null) {
            TextView titleText = (TextView) v.findViewById(R.id.tv_title);
            ImageView linkView = (ImageView) v.findViewById(R.id.img_line);
            titleText.setTextColor(0xfffd8023);
            titleText.setTextSize(16);
            titleText.setTypeface(mediumFont);
            linkView.setVisibility(View.VISIBLE);
        }

        if (currentTabView != null) {
            styleTabIdle(currentTabView);
        }

        currentTypeId = catId;
        currentTabView = v;
    }

    /** Greys a tab's title and hides its underline. */
    private void styleTabIdle(View tab) {
        // Idle and selected tabs share the 16 size; only the colour, typeface and underline
        // visibility differ.
        TextView titleText = (TextView) tab.findViewById(R.id.tv_title);
        ImageView linkView = (ImageView) tab.findViewById(R.id.img_line);
        titleText.setTextColor(0xff333333);
        titleText.setTextSize(16);
        titleText.setTypeface(regularFont);
        linkView.setVisibility(View.INVISIBLE);
    }

    public final void applyTypeFilter(String type) {

    }

    /**
     * 点击显示全部
     */
    public void toggleTypePopup() {

        // Clicks are ignored while clickEnabled is false, which lasts 300 ms after each open or
        // close, so a second click inside that window does nothing.
        if (clickEnabled) {

            // 初始化点击状态
            clickEnabled = false;

            if (typePopup.isShowing()) {
                // The reverse underline animation is left to the dismiss listener set in onCreate.
                typePopup.dismiss();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (destroyed)
                            return;
                        clickEnabled = true; // 第一次点击关闭之后可以再点击了
                    }
                }, 300); // 延时300毫秒

            } else {
                // Marks the current category in the grid before showing it, because swiping may
                // have changed the selection since the popup was last open.
                gridAdapter.setSelectedType(currentTypeId); // 设置选中类型
                gridAdapter.notifyDataSetChanged(); // 刷新数据
                animateUnderline(true); // 驱动下划线

                typePopup.toggle(scrollContainer); // 切换弹窗

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (destroyed)
                            return;
                        clickEnabled = true; // 第一次点击打开之后可以再点击了
                    }
                }, 300); // 延时300毫秒
            }
        }
    }

    /**
     * 驱动下划线左右动画
     */
    public final void animateUnderline(boolean slide) {

        // true plays the two leftward animations with fillAfter, so the lines stay where the
        // animation ends while the popup is open. false plays the rightward set without fillAfter,
        // so the lines return to their layout position once it finishes.
        if (slide) {
            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.info_index_type_line_toleft_2);
            anim2.setFillAfter(true);
            underlineLeft.startAnimation(anim2);

            Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.info_index_type_line_toleft_3);
            anim3.setFillAfter(true);
            underlineRight.startAnimation(anim3);
        } else {
            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.info_index_type_line_toright_2);
            underlineLeft.startAnimation(anim2);

            Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.info_index_type_line_toright_3);
            underlineRight.startAnimation(anim3);
        }
    }

    /**
     * Loads the item's id, title, image and url into the shared popup, then shows it at the tapped
     * view. The popup is created in onCreate, so this must not run earlier.
     */
    public void reportClick(View v, String infoId, String newsTitle,
                            String newsImg, String url) {

        statHelper.setInfo(infoId, newsTitle, newsImg, url);
        statHelper.showAt(v);
    }

    /**
     * 通知页面执行操作
     */
    public void reportPageAction(View v, String infoId) {

        // One operate popup is reused for every item; its id is replaced before each toggle.
        actionHelper.setInfoId(infoId);
        actionHelper.toggle(v);
    }

    /**
     * Removes this activity from the application's activity list before finishing, and sets the
     * exit animation right after super.finish so that it applies to this close.
     */
    @Override
    public void finish() {

        MyApplication.getInstance().removeActivity(InfoIndex.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * The lottery image is registered here only by onResume, and only when its stored flag is "1".
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chouhongbao_2018:
                Intent intent = new Intent();
                intent.setClass(this, JinliAct.class);
                startActivity(intent);
                break;
            case R.id.btn_left: // 关闭当前页面
                finish();
                break;
            case R.id.btn_right:
                intent = new Intent();
                intent.setClass(this, SearchAct.class);
                intent.putExtra("tab", "资讯");
                startActivity(intent);
                break;
            case R.id.rl_show_all: // 点击全部按钮显示或者隐藏对话框
                toggleTypePopup();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A recreated activity skips all setup here; onResume and onDestroy check the inherited
        // savedState and return early when it is set.
        if (savedInstanceState != null) {
            return;
        }

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.act_info_index);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(InfoIndex.this);
        activityHelper.setHeaderId(R.id.ll_header);// 设置头标签id
        initImmersionBar(activityHelper);

        regularFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
        mediumFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);

        destroyed = false;

        Intent intent = getIntent();

        fromActivity = intent.getStringExtra("from"); // 当前页面的来源
        newsType = intent.getStringExtra("type");
        currentTypeId = intent.getStringExtra("catId");
        // A missing or blank catId falls back to rootId. Any other id sets newsType from the id
        // itself, overriding the "type" extra.
        if (AppUtils.isBlank(currentTypeId)) {
            currentTypeId = rootId;
        }

        if (!currentTypeId.equals(rootId)) {
            newsType = resolveTypeKind(currentTypeId);
        }

        preferences = new PrefsStore(this);

        // Unless the stored flag is "1", a start id of "474" is replaced by rootId, since
        // initTypeList builds that tab only when the flag is "1".
        yiqingShowFlag = preferences.getString("yiqing_is_show");
        boolean yiqingAvailable = AppUtils.isNotBlank(yiqingShowFlag);
        if (yiqingAvailable) { // 判断是否显示疫情
            if (!yiqingShowFlag.equals("1")) {
                if (currentTypeId.equals("474")) {
                    currentTypeId = rootId;
                }
            }
        } else {
            if (currentTypeId.equals("474")) {
                currentTypeId = rootId;
            }
        }

        if (AppUtils.isBlank(newsType)) { // 初始类型
            newsType = NEWS_TYPE;
        }

        if (AppUtils.isNotBlank(fromActivity)) { // 如果来源是自身，不执行动画
            if (fromActivity.equals(SELF_SOURCE)) {
                overridePendingTransition(0, 0);
            } else { // 否则正常进入动画
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        } else { // 正常进入动画
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }

        // 间隔
        spacing = DisplayUtils.dpToPx(this, 10);

        findViews();

        applyTypeFilter(newsType);

        // Must come before initTypeList, because buildTypeTabs reads typeIndex through
        // isRelatedType.
        updateTypeIndex(currentTypeId);

        // The popup and its grid must exist before initTypeList, which sets the grid adapter on
        // typeGrid.
        typePopup = new NewsTypeGridPopup(this, parentLayout);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateUnderline(false);
            }
        });// 设置下划线动画
        typeGrid = typePopup.getGridView();
        typeGrid.setSelector(new ColorDrawable(0x00000000));
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For real cells, the grid position matches the pager page because displayIds
                // begins with typeIds in order.
                String curTypeId = displayIds[position];
                if (!curTypeId.equals(PADDING_ID)) { // 跳过空数据

                    // Picking the current category, or a NOT_SET_ID cell, only closes the popup.
                    if (!curTypeId.equals(NOT_SET_ID) && !currentTypeId.equals(curTypeId)) {
                        viewPager.setCurrentItem(position, false);
                    }

                    typePopup.dismiss();
                }
            }
        });

        initTypeList();

        statHelper = new NewsLikeReportPopup(this, "info_index");
        actionHelper = new NewsOperatePopup(this);

        // 活动弹窗
        String active_json = preferences.getString("news_index_ads");
        // Shows the promo dialog once per id. The stored "news_huodong_id" is set to the new id
        // before the dialog is shown, so the same id is not shown again. Any JSON error is caught
        // and only printed.
        if (AppUtils.isNotBlank(active_json)) {// 加载广告页面
            try {
                JSONObject jsonObject = new JSONObject(active_json);
                String id = jsonObject.getString("id");
                String huodongId = preferences.getString("news_huodong_id");
                if (AppUtils.isNotBlank(id)) {// 如果id存在-加载广告页面
                    if (AppUtils.isBlank(huodongId) || !id.equals(huodongId)) {
                        preferences.putString("news_huodong_id", id);
                        new ActivityPromoDialog(this).show(jsonObject.getString("pic"), jsonObject.getString("url"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cleanup is skipped when the inherited savedState is set, matching the early return in
        // onCreate.
        if (savedState != null) {
            return;
        }

        if (newsFragment != null) {
            newsFragment.setDestroyed(true);
        }

        // 设置内容显示状态
        for (int i = 0, l = fragmentList.size(); i < l; i++) {
            // Marks each per-id page's content visible after newsFragment has been flagged
            // destroyed. Setting destroyed afterwards makes the pending start-up and popup
            // handlers do nothing.
            InfoIndexPage fragment = fragmentList.get(i);
            fragment.setContentVisible(true);
        }
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent and sets newsFragment's touching state to
        // true; onResume sets it back to false.
        MobclickAgent.onPause(this);
        if (newsFragment != null) {
            newsFragment.setTouching(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The analytics call comes before this check, so it runs even when setup was skipped.
        if (savedState != null) {
            return;
        }

        if (newsFragment != null) {
            newsFragment.setTouching(false);
        }

        // Checked on every resume, so the lottery image shows or hides as the stored flag changes,
        // and it gets a click listener only when shown.
        if (preferences.getString("key_choujiang_2018").equals("1")) {
            lotteryImage.setVisibility(View.VISIBLE);
            lotteryImage.setOnClickListener(this);
        } else {
            lotteryImage.setVisibility(View.GONE);
        }
    }

    public void onInitComplete() {
    }

    public void openTypeCategory(String categoryId) {

        // Opens the category through AppUtils without changing this screen's tabs or
        // currentTypeId.
        AppUtils.openInfoCategory(this, categoryId); // 直接打开类别
    }
}
