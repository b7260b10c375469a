/*
 * Shows shops for one category, sort, area and filter set, a page at a time, and lets four hidden
 * drop-down panels change those choices. onCreate takes the preset choices, clears the stored key
 * of the last loaded list, builds views, panels and adapter, then calls reloadShops. Each panel
 * callback writes its choice into the request fields, closes its panel, and reloads only when
 * paramsChanged reports a key different from the stored one. loadShops copies the choices back
 * into FilterState and hands them, with allShops and the handler, to ShopListLoader2.
 * ListMessageHandler handles each reply: it rebuilds the shown list from allShops, switches
 * between the loading, error and list views, and advances pageIndex.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ShopItemAdapter_new;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_2021_bak;
import com.quarevex.FragmentShopShaixuan_2021;
import com.quarevex.FragmentShopSortList_2021;
import com.quarevex.FragmentShopTypeList_2021;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.view.InfosPerYpAreaButton_2021;

import java.util.ArrayList;

import app.captcha.ShopListLoader2;
import app.common.FilterState;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.model.MapPoi;
import app.util.PrefsStore;
import app.util.ToastUtil;
import model.ActivityHelper;
import util.AppUtils;

/**
 * The generic shop list: every shop of one category, area, sort order and filter, a page at a
 * time (dianpu/list5.9.3 through ShopListLoader2), with the four drop-down panels of the 2021
 * shop lists (type, sort, area, filter) to change them. A tapped shop opens ShopDetailAct.
 *
 * Callers preset the category and sort in FilterState before starting it (statusCode = main
 * category code, sourceCode = sub category code, levelId / areaId = their row indices, versionCode
 * = sort code, orderId = its row). The area comes in the extras isHaveArea, nearby ("0" a
 * district, "1" a distance), aid (the district code) and subAreaLock (the row in the district or
 * distance list). The panels read the selection back through instance.
 */
public class ShopList extends BaseFragment implements View.OnClickListener,
        FragmentShopTypeList_2021.OnTypeSelected2021Listener,
        FragmentShopSortList_2021.SortListenerNew,
        FragmentShopAreaList_2021_bak.OnAreaSelectedListener,
        FragmentShopShaixuan_2021.FilterListener {

    /** The screen on show; the panels and PersonAYellowClass reach it here. Null once it is gone. */
    public static ShopList instance;

    public RelativeLayout backButton;
    public TextView titleView;
    public InfosPerYpAreaButton_2021 typeButton;
    public InfosPerYpAreaButton_2021 sortButton;
    public InfosPerYpAreaButton_2021 areaButton;
    public InfosPerYpAreaButton_2021 filterButton;
    /**
     * The last filter button tapped; toggleFilterPanel compares against it to choose between
     * toggling one panel and switching to another.
     */
    public InfosPerYpAreaButton_2021 selectedButton;
    public CheckBox[] checkBoxes;
    // 0 type, 1 sort, 2 area, 3 filter; the same order as checkBoxes
    public Fragment[] fragments;
    public FragmentShopTypeList_2021 typeListFragment;
    public FragmentShopSortList_2021 sortListFragment;
    public FragmentShopAreaList_2021_bak areaListFragment;
    public FragmentShopShaixuan_2021 filterFragment;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;
    public LinearLayout noWifiLayout;
    public LinearLayout loadingLayout;
    public TextView refreshText;

    /**
     * Its loading flag is checked before every request and every panel tap, so only one request
     * runs at a time.
     */
    public ShopListLoader2 listLoader;
    public ShopItemAdapter_new shopAdapter;
    // allShops holds every loaded shop; shops is what the adapter shows (allShops plus the
    // end-of-list row)
    public ArrayList<MapPoi> allShops = new ArrayList<>();
    public ArrayList<MapPoi> shops = new ArrayList<>();
    public Handler handler;
    public PrefsStore preferences;
    public MyApplication application;

    // request parameters
    public String pid = FilterState.statusCode;// 一级分类
    public String catid = FilterState.sourceCode;// 二级分类
    public String orderBy = FilterState.versionCode;// 排序
    public String areaId = FilterState.regionId;// 商区
    /**
     * With nearby "1", areaId is "0" and distance holds the range; with "0", distance stays empty.
     */
    public String nearby = "0";// "1" 按距离
    public String distance = "";// 距离范围（米）
    /**
     * Each filter is "-1" while unset.
     */
    public String timeFilter = "-1";
    public String typeFilter = "-1";
    public String priceFilter = "-1";
    public String openFilter = "-1";
    public String serviceFilter = "-1";

    // rows chosen in the panels; -1 nothing chosen yet
    public int typeIndex = FilterState.levelId;
    public int subTypeIndex = FilterState.areaId;
    public int sortIndex = FilterState.orderId;
    /**
     * Picks which of areaIndex and areaSubIndex describes the current area; the other keeps its
     * last value.
     */
    public int areaMode = 0;// 0 商区, 1 附近
    public int areaIndex = -1;// row of the district list
    public int areaSubIndex = -1;// row of the distance list

    /**
     * The next page to ask for; the handler adds one after each page arrives.
     */
    public int pageIndex = 1;
    public boolean hasMore = true;
    /**
     * Set in onDestroy so late loader messages are dropped.
     */
    public boolean isDestroyed = false;
    /**
     * Key of the current choices, rebuilt by each paramsChanged call.
     */
    public String paramsKey = "";
    /**
     * Preference name under which the key of the list on screen is stored.
     */
    public String tempParamsKey = "tempParams_shop_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_shop_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        setImmersionBarConfig(activityHelper);
        instance = this;
        isDestroyed = false;
        application = MyApplication.getInstance();
        application.addActivity(this);
        preferences = new PrefsStore(this);
        listLoader = new ShopListLoader2(this);

        Intent intent = getIntent();
        // Without isHaveArea, nearby stays "0" and areaId keeps the FilterState value.
        if (intent.getBooleanExtra("isHaveArea", false)) {
            String nearbyExtra = intent.getStringExtra("nearby");
            int subAreaLock = intent.getIntExtra("subAreaLock", 0);
            if ("1".equals(nearbyExtra)) {
                // 附近：距离范围
                nearby = "1";
                areaMode = 1;
                areaId = "0";
                areaSubIndex = subAreaLock;
                // subAreaLock indexes the distance table directly; for example, 2 gives
                // distanceValues[2] and highlights row 2, while areaIndex stays -1.
                distance = YellowPageData.distanceValues[subAreaLock];
            } else {
                // 某个商区
                nearby = "0";
                areaMode = 0;
                areaId = intent.getStringExtra("aid");
                areaIndex = subAreaLock;
                distance = "";
            }
        }
        // 清空保存的条件参数, so the first load always runs
        preferences.putString(tempParamsKey, "");
        initViews();
        initFilterButtons();
        initFragments();
        restoreButtonTexts();

        // The handler and adapter must exist before reloadShops, which notifies the adapter and
        // passes the handler to the loader.
        handler = new ListMessageHandler();
        // The adapter holds the shops list itself, so the handler changes shops in place and then
        // notifies it.
        shopAdapter = new ShopItemAdapter_new(this, shops, ShopItemAdapter_new.TYPE_LIST);
        listView.setAdapter(shopAdapter);
        reloadShops();
    }

    public void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off; only load-more at the bottom fetches pages. The list stays
        // hidden until the first page arrives.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setVisibility(View.GONE);
        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // A pull during a running request is ignored, and loadShops itself stops the
                // footer once hasMore is false.
                if (!listLoader.loading) {
                    loadShops();
                }
            }
        });
        ClassicsFooter footer = (ClassicsFooter) refreshLayout.getRefreshFooter();
        footer.setFinishDuration(0);

        listView = (RecyclerView) findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    public void initFilterButtons() {
        typeButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn1);
        sortButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn2);
        areaButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn3);
        filterButton = (InfosPerYpAreaButton_2021) findViewById(R.id.btn_shaixuan);
        checkBoxes = new CheckBox[]{typeButton.getCheckBtn(), sortButton.getCheckBtn(), areaButton.getCheckBtn(), filterButton.getCheckBtn()};
        InfosPerYpAreaButton_2021[] buttons = {typeButton, sortButton, areaButton, filterButton};
        for (InfosPerYpAreaButton_2021 button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while logged out opens the login and leaves every panel as it was.
                    if (!isLoggedIn()) {
                        openLogin();
                        return;
                    }
                    // 数据加载时，点击筛选无效
                    if (listLoader.loading) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.btn1:// 分类
                            toggleFilterPanel(v, checkBoxes[0], fragments[0]);
                            // The panel highlights the chosen rows; with nothing chosen, the first.
                            typeListFragment.levelTwoAdapter.selected = subTypeIndex == -1 ? 0 : subTypeIndex;
                            typeListFragment.levelOneAdapter.setSelection3(typeIndex == -1 ? 0 : typeIndex, true);
                            break;
                        case R.id.btn2:// 排序
                            toggleFilterPanel(v, checkBoxes[1], fragments[1]);
                            sortListFragment.adapter.setSelected(sortIndex == -1 ? 0 : sortIndex);
                            sortListFragment.listView.setSelection(sortIndex == -1 ? 0 : sortIndex);
                            break;
                        case R.id.btn3:// 商圈
                            toggleFilterPanel(v, checkBoxes[2], fragments[2]);
                            // In distance mode the row comes from areaSubIndex; for example,
                            // areaMode 1 with areaSubIndex 2 highlights row 2.
                            int row = areaMode == 0 ? areaIndex : areaSubIndex;
                            areaListFragment.subAdapter.selected = row == -1 ? 0 : row;
                            areaListFragment.areaAdapter.restoreSelection(areaMode, true);
                            break;
                        case R.id.btn_shaixuan:// 筛选
                            toggleFilterPanel(v, checkBoxes[3], fragments[3]);
                            // The filter panel gets the current main category before the five
                            // saved options.
                            filterFragment.updateVisibility(pid);
                            filterFragment.selectOptions(timeFilter, typeFilter, priceFilter, openFilter, serviceFilter);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void initFragments() {
        // All four panels are added and hidden in one transaction; after that they are only shown
        // or hidden, so each keeps its state between openings.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        typeListFragment = new FragmentShopTypeList_2021();
        sortListFragment = new FragmentShopSortList_2021();
        areaListFragment = new FragmentShopAreaList_2021_bak();
        filterFragment = new FragmentShopShaixuan_2021();
        fragments = new Fragment[]{typeListFragment, sortListFragment, areaListFragment, filterFragment};
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fragment_container, fragment);
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    /** Shows the current choices on the title and the four buttons. */
    public void restoreButtonTexts() {
        // Index 0 or -1 means "all". For example, typeIndex 3 and subTypeIndex 2 set the title to
        // mainCategories[3] and the button to nameGroups[3][2]. A subTypeIndex of 0 or past that
        // group's length leaves the button on the main name.
        String typeLabel = FilterOptions2.allMerchants[0];
        if (typeIndex > 0) {
            typeLabel = FilterOptions2.mainCategories[typeIndex];
            titleView.setText(typeLabel);
            if (subTypeIndex > 0 && subTypeIndex < FilterOptions2.nameGroups[typeIndex].length) {
                typeLabel = FilterOptions2.nameGroups[typeIndex][subTypeIndex];
            }
        } else {
            titleView.setText(typeLabel);
        }
        typeButton.setText(typeLabel);
        // A sortIndex of -1 or 0 both show sortOptions[0].
        sortButton.setText(FilterOptions2.sortOptions[sortIndex > 0 ? sortIndex : 0]);
        // Distance mode with no distance row chosen falls through to the district check.
        if (areaMode == 1 && areaSubIndex >= 0) {
            areaButton.setText(YellowPageData.distanceLabels[areaSubIndex]);
        } else if (areaIndex > 0) {
            areaButton.setText(FilterOptions2.districtNamesEn[areaIndex]);
        } else {
            areaButton.setText("\u5168\u90e8\u5546\u533a");// 全部商区
        }
        filterButton.setText("\u7b5b\u9009");// 筛选
    }

    /**
     * A second tap on the open panel's button closes it; a tap on another button closes every
     * panel and opens that one.
     */
    public void toggleFilterPanel(View view, CheckBox checkBox, Fragment target) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The box state is read before anything changes, so a same-button tap flips it exactly
        // once.
        boolean isChecked = checkBox.isChecked();
        if (selectedButton == view) {
            if (target.isHidden()) {
                // The same button again: the panel's visibility and its box both flip. A panel
                // closed by hidePanel therefore reopens and rechecks on the next tap.
                transaction.show(target);
            } else {
                transaction.hide(target);
            }
            checkBox.setChecked(!isChecked);
        } else {
            // Another button: every box is cleared and every panel hidden before the target opens,
            // so at most one panel is visible.
            for (int i = 0; i < fragments.length; i++) {
                checkBoxes[i].setChecked(false);
                transaction.hide(fragments[i]);
            }
            transaction.show(target);
            checkBox.setChecked(true);
        }
        selectedButton = (InfosPerYpAreaButton_2021) view;
        transaction.commit();
    }

    /**
     * 隐藏所有fragment， 并变更对应按钮状态
     */
    public void hideAllFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Only the boxes of visible panels are cleared, but every panel is hidden.
            if (!fragments[i].isHidden()) {
                checkBoxes[i].setChecked(false);
            }
            transaction.hide(fragments[i]);
        }
        transaction.commit();
    }

    public final void hidePanel(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[index]);
        // Allows the commit after state is saved, so a panel callback arriving then does not
        // throw; the hide may not survive a restore.
        transaction.commitAllowingStateLoss();
        checkBoxes[index].setChecked(false);
    }

    /**
     * 判断是否有可用的定位信息: none in China, and none while both stored coordinates are 0.
     */
    public final boolean hasLocation() {
        // Country "CN" rules out location whatever the coordinates.
        if (preferences.getString("locationCountry").equals("CN")) {
            return false;
        }
        String longStr = preferences.getString("lastLocationLongitude");
        String latStr = preferences.getString("lastLocationLatitude");
        // A blank value counts as 0; a non-numeric value makes parseFloat throw. For example, "0"
        // and "12.5" give true, while "" and "0" give false.
        float longitude = AppUtils.isNotBlank(longStr) ? Float.parseFloat(longStr) : 0f;
        float latitude = AppUtils.isNotBlank(latStr) ? Float.parseFloat(latStr) : 0f;
        return longitude != 0f || latitude != 0f;
    }

    /**
     * The key of every request parameter; a choice that leaves it as the last loaded one does not
     * reload.
     */
    public final boolean paramsChanged() {
        // For example, pid "5", catid "12", orderBy "1", areaId "0", nearby "1", all filters "-1"
        // and distance "3000" give "512101&-1-1-1-1-1&3000". Since the key always holds two "&",
        // it never equals the empty value stored in onCreate.
        paramsKey = pid + catid + orderBy + areaId + nearby + "&" + timeFilter + typeFilter + priceFilter + openFilter + serviceFilter + "&" + distance;
        // The stored value is the key from the last first page that loaded, so choosing the same
        // options again does not reload.
        return !paramsKey.equals(preferences.getString(tempParamsKey));
    }

    /**
     * 分类列表点击之后的回调函数
     */
    @Override
    public void onTypeSelected(String mainCode, String subCode, int mainIndex, int subIndex, String levelTwoLabel) {
        // The panel closes and the fields are assigned even when nothing changed; only the labels
        // and the reload depend on the check.
        hidePanel(0);
        pid = mainCode;
        catid = subCode;
        typeIndex = mainIndex;
        subTypeIndex = subIndex;
        if (paramsChanged()) {
            typeButton.setText(levelTwoLabel);
            titleView.setText(mainIndex > 0 ? FilterOptions2.mainCategories[mainIndex] : FilterOptions2.allMerchants[0]);
            reloadShops();
        }
    }

    /**
     * A sub category picked in the full class list (PersonAYellowClass): its code, its name and
     * its row there, which skips the list's first entry.
     */
    public void onParamsChanged(String subCode, String label, int position) {
        catid = subCode;
        // typeIndex is left unchanged; for example, position 0 makes subTypeIndex 1.
        subTypeIndex = position + 1;
        if (paramsChanged()) {
            typeButton.setText(label);
            reloadShops();
        }
    }

    /**
     * 排序列表点击之后的回调函数
     */
    @Override
    public void onSortSelected(String code, String sort, int position) {
        // 离我最近 needs a location
        if (position == 1 && !hasLocation()) {
            // Returns before hidePanel, so the panel stays open and no request field changes.
            navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
            return;
        }
        hidePanel(1);
        orderBy = code;
        sortIndex = position;
        if (paramsChanged()) {
            sortButton.setText(sort);
            reloadShops();
        }
    }

    /**
     * 地区列表点击之后的回调函数: level 0 a district (scopeValue its code), level 1 a distance
     * (indexSub its row in the distance list).
     */
    @Override
    public void onAreaSelected(String scopeLabel, String scopeValue, int indexLevel, int indexSub, String subString) {
        if (indexLevel == 1) {
            // Checked before hasLocation, which would also refuse this case, so the country case
            // gets its own message.
            if (preferences.getString("locationCountry").equals("CN")) {
                navigateTo("\u60a8\u6240\u5728\u7684\u56fd\u5bb6\u4e0d\u652f\u6301");// 您所在的国家不支持
                return;
            }
            if (!hasLocation()) {
                navigateTo("GPS\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u5f00\u542f\u540e\u518d\u6b21\u91cd\u8bd5");
                return;
            }
        }
        hidePanel(2);
        // Only the index of the chosen mode is updated; the other mode's row is kept for when the
        // panel reopens.
        areaMode = indexLevel;
        if (indexLevel == 1) {
            nearby = "1";
            areaId = "0";// 全部商圈的值
            areaSubIndex = indexSub;
            distance = YellowPageData.distanceValues[indexSub];
        } else {
            nearby = "0";
            areaId = scopeValue;
            areaIndex = indexSub;
            distance = "";
        }
        if (paramsChanged()) {
            areaButton.setText(subString);
            reloadShops();
        }
    }

    /**
     * 筛选选项发生变化之后的回调函数; "-1" means a filter is unset.
     */
    @Override
    public void onFilterChanged(String cuisineCode, String sortCode, String priceCode, String statusCode, String serviceCode) {
        hidePanel(3);
        timeFilter = cuisineCode;
        typeFilter = sortCode;
        priceFilter = priceCode;
        openFilter = statusCode;
        serviceFilter = serviceCode;
        // The button is highlighted when any filter is set; for example, only priceFilter "2"
        // turns it on. This happens even when nothing reloads.
        filterButton.setHighlighted(!(timeFilter.equals("-1") && typeFilter.equals("-1") && priceFilter.equals("-1")
                && openFilter.equals("-1") && serviceFilter.equals("-1")));
        if (paramsChanged()) {
            reloadShops();
        }
    }

    /**
     * Starts the list again from page 1 for the current choices.
     */
    public void reloadShops() {
        // Both lists are emptied and the adapter notified first, so old rows disappear before the
        // request starts.
        allShops.clear();
        shops.clear();
        shopAdapter.notifyDataSetChanged();
        pageIndex = 1;
        hasMore = true;
        // Called only to refresh paramsKey; the handler stores that key once page 1 arrives.
        paramsChanged();
        loadShops();
    }

    /**
     * Requests the next page. The full-screen loading view shows only while no shop is held.
     */
    public final void loadShops() {
        if (!isLoggedIn()) {
            // 没有网络
            refreshLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noWifiLayout.setVisibility(View.VISIBLE);
            openLogin();
            // The footer is finished so a pull that got here stops its spinner.
            refreshLayout.finishLoadMore();
            return;
        }
        noWifiLayout.setVisibility(View.GONE);
        // After the last page, further pulls only close the footer.
        if (!hasMore) {
            refreshLayout.finishLoadMore();
            return;
        }
        if (pageIndex == 1) {
            // Load-more was switched off when the previous list ended, so page 1 turns it back on
            // and clears the no-more state.
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        }
        // While a request runs, the call does nothing more than hide the error view.
        if (!listLoader.loading) {
            // The full-screen loading view appears only for an empty list; later pages show only
            // the footer.
            if (allShops.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // The current choices go back into the shared FilterState, so other screens open
            // with them.
            FilterState.statusCode = pid;
            FilterState.sourceCode = catid;
            FilterState.versionCode = orderBy;
            FilterState.regionId = areaId;
            FilterState.levelId = typeIndex;
            FilterState.areaId = subTypeIndex;
            FilterState.orderId = sortIndex;
            // The page number goes as text. The loader gets allShops and the handler, and the
            // handler later copies allShops into shops.
            listLoader.setParams(allShops, handler, pid, catid, areaId, orderBy, pageIndex + "", nearby,
                    timeFilter, typeFilter, priceFilter, openFilter, serviceFilter, distance);
            listLoader.loadShops();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_refresh:
                // Retries the same page without clearing, so a failed first page is asked for
                // again.
                loadShops();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回时，如果有筛选Fragment在显示，就隐藏；否则退出当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK && fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                if (!fragments[i].isHidden()) {
                    hideAllFragments();
                    return true;
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopList.class);
        super.finish();
        // Plays the reverse of the slide used in onCreate.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Cleared only if it still points here, so a newer instance registered since is kept.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Message codes of ShopListLoader2: 0 a network failure or timeout, 1 the first page, 4 a
     * later page, 2 an unreadable response, 5 a server error text under "errorStr".
     */
    @SuppressLint("HandlerLeak")
    public class ListMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Views may be gone after destroy, so replies are dropped before anything touches
            // them.
            if (isDestroyed) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.finishLoadMore();
                    // The error view replaces the list only when nothing is loaded; otherwise the
                    // shops stay and just the toast appears.
                    if (allShops.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noWifiLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showNetworkError(ShopList.this);
                    break;
                case 1:
                case 4:
                    if (msg.what == 1) {
                        // Records which choices are now on screen.
                        preferences.putString(tempParamsKey, paramsKey);
                    }
                    // Only "no" ends paging.
                    hasMore = !"no".equals(msg.getData().getString("ifHaveNextPage"));
                    // shops is rebuilt from allShops on each page, which drops any end-of-list row
                    // left from before.
                    shops.clear();
                    shops.addAll(allShops);
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    if (!hasMore) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        refreshLayout.setEnableLoadMore(false);
                        // The end-of-list row is only in shops, so the next rebuild drops it.
                        MapPoi noMore = new MapPoi();
                        // The visible flag marks this placeholder as the end-of-list row.
                        noMore.setVisible(true);
                        shops.add(noMore);
                    }
                    refreshLayout.finishLoadMore();
                    shopAdapter.notifyDataSetChanged();
                    // For example, a successful page 1 makes the next load ask for page 2.
                    pageIndex++;
                    break;
                case 5:
                    // Unlike success, this leaves pageIndex and hasMore unchanged, so the next
                    // pull asks for the same page.
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(ShopList.this, msg.getData().getString("errorStr"));
                    refreshLayout.finishLoadMore();
                    if (allShops.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        noWifiLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
