/*
 * Runs a search screen that shows one list page inside a ViewPager, with a keyword box and three
 * drop-down panels for area, sort and filter choices. onCreate inflates the layout, then calls
 * initViews, initSortButtons, initFragments, updateButtonTexts and initExtras in that order, and
 * finally hands the start keyword to the current page. The panel callbacks onAreaSelected,
 * onSortSelected and applyFilter update shared criteria fields and build a combined key in
 * QUARY_S. They then call refreshSearch, which pushes every criterion to currentPage. The page
 * reports back through onLoadFinished, which switches between the loading, result and no-data
 * views, and most user actions open the login screen instead when isLoggedIn fails.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_Shangou;
import com.quarevex.FragmentShopShaixuan_Shangou;
import com.quarevex.FragmentShopSortList_Shangou;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.ShopHomeMorePaixuBtn;

import model.ActivityHelper;
import app.model.AdItem2;

import app.adapter.ShopSortAdapter;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.shop.HomeShopTuangouListView;
import util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import appbar.AppBarOffsetListener;

import image.ImageOptions;

public class TuangouSearch extends BaseFragment implements
        View.OnClickListener,
        FragmentShopAreaList_Shangou.OnAreaSelectedListener,
        FragmentShopSortList_Shangou.OnShangouSortSelectedListener,
        FragmentShopShaixuan_Shangou.FilterListener {

    /**
     * Fonts loaded in onCreate; updateTabStyles gives the selected tab the medium face and the
     * other tabs the regular face.
     */
    public Typeface regularTypeface;
    public Typeface mediumTypeface;

    /**
     * Set in onDestroy and checked by the auto-login handler, so a late reply does not start an
     * activity or show a message for a screen that is gone.
     */
    public boolean destroyed = false;
    /**
     * Guards openReviewList against a second auto-login request while one is pending; it is
     * cleared in the handler before anything else runs.
     */
    public boolean requesting = false;

    /**
     * Tab headers styled by updateTabStyles; each one must contain a tv_title text view and an
     * img_line image view.
     */
    public RelativeLayout[] tabs = new RelativeLayout[3];

    /** 当前页索引 */
    public int currentIndex = 0;

    /**
     * List page objects, index-aligned with the page views in pageViews; onPageSelected uses the
     * pager position to index this list.
     */
    public List<HomeShopTuangouListView> videolist = new ArrayList<>();
    public List<View> videolisviewny = new ArrayList<>();
    public List<View> pageViewsnHead = new ArrayList<>();

    public ViewPager viewPager;
    public List<View> pageViews;

    public List<AdItem2> items = new ArrayList<>();

    public long timestamp = 0L;

    public PrefsStore preferenceStore;
    public ImageOptions imageOptions;
    public int screenWidth = 0;

    public LinearLayout loadingContainer;
    public LoadingImageView loadingImage;
    public RelativeLayout backButton;
    public RelativeLayout rightButton;
    public EditText searchEdit;
    public LinearLayout clearButton;

    public NestedScrollView scrollView;
    public LinearLayout ll_nodata;
    public LinearLayout contentLayout;

    /**
     * The three header buttons that open the area, sort and filter panels; their check boxes fill
     * buttons in the same order.
     */
    public ShopHomeMorePaixuBtn videoButton,sortButton, filterButton;
    /**
     * Button whose panel was last toggled; switchPanel compares against it to decide between
     * opening, closing and switching panels.
     */
    public  ShopHomeMorePaixuBtn currentButton;

    public FragmentShopAreaList_Shangou areaFragment;
    public FragmentShopSortList_Shangou sortFragment;
    public FragmentShopShaixuan_Shangou shaixuanFragment;

    /**
     * Panels in the order area, sort, filter; index i must match buttons[i], because the callbacks
     * uncheck buttons[i] after hiding fragments[i].
     */
    public Fragment[] fragments;
    public CheckBox[] buttons;
    public AppBarOffsetListener.CollapseState collapseState;

    public String keywords = "";

    /**
     * Sort key that onSortSelected sets from the chosen sort name; it is the first part of the
     * QUARY_S key.
     */
    public String leibie1 = "1";
    /**
     * District id for the district list; onAreaSelected resets it to "0" whenever the distance
     * list is used.
     */
    public String areaId = "0";
    /**
     * Distance value taken from YellowPageData.distanceValues when listType is "1", and empty for
     * the district list.
     */
    public String categoryId0 = "";
    /**
     * Filter ids, where "-1" means no choice; refreshSearch lights the filter button when any of
     * the four differs from "-1".
     */
    public String typeId0 = "-1";
    public String typeId = "-1";
    public String typeId2 = "-1";
    public String typeId3 = "-1";


    /**
     * Selected sort row, where -1 means none yet; the sort button click turns -1 into 0 before
     * highlighting the row.
     */
    public int sortIndex = -1;
    /**
     * Selected district row, where -1 means none; updateButtonTexts only relabels the area button
     * when it is not -1.
     */
    public int videoIndex = -1;
    /**
     * Which sub-list the area panel last confirmed: 0 selects rows by videoIndex, 1 selects them
     * by distanceIndex, and -1 is treated as 0.
     */
    public int areaPage = -1;
    public int distanceIndex = 0;
    /**
     * Area mode, where "0" is the district list and "1" is the distance list; updateButtonTexts
     * reads the label from a different table for each.
     */
    public String listType = "0";
    public String area = "区域";
    public boolean autoLoad = true;
    public String cityId = "-1";

    /**
     * Parallel arrays: categories[i] is the label for the id in catid[i], so both must keep the
     * same length and order.
     */
    public String[] categories = {"推荐", "美食", "娱乐", "购物", "丽人", "健身"};
    public String[] catid = {"0", "1", "16", "17", "130", "142"};
    public boolean loaded = false;

    /**
     * Called when the list page finishes a load. A failed network load only passes the message to
     * navigateTo and leaves the content views as they were. A successful load shows the list when
     * count is above zero, and the no-data layout when count is zero.
     */
    public void onLoadFinished(boolean isNetworkLoaded,String message,int count) {
        //修改显示内容

        loadingContainer.setVisibility(View.GONE);
        loadingImage.stopSpinning();
        if(isNetworkLoaded){
            contentLayout.setVisibility(View.VISIBLE);
            if (count > 0) {
                scrollView.setVisibility(View.VISIBLE);
                ll_nodata.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.GONE);
                ll_nodata.setVisibility(View.VISIBLE);
            }
        }else {
            navigateTo(message);
        }
    }

    /**
     * Toggles one drop-down panel inside a single transaction. With no previous button, the panel
     * is shown and checked. A second tap on the same button flips the panel between hidden and
     * shown and inverts the check state. A tap on a different button hides all panels and unchecks
     * all boxes, then shows and checks the new one. Example: area is open and sort is tapped, so
     * area is hidden and unchecked while sort is shown and checked.
     */
    public void switchPanel(
            ShopHomeMorePaixuBtn button,
            final CheckBox checkBox,
            Fragment fragment
    ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction xxxx = fragmentManager.beginTransaction();
        // Read before any change, so the same-button branch can invert the state the box had at
        // the moment of the tap.
        final boolean wasChecked = checkBox.isChecked();
        if(currentButton == null){
            checkBox.setChecked(true);
            setFilterOpen(true);
            setSortOpen(true);
            xxxx.show(fragment);
        }else if(currentButton == button){
            if (fragment.isHidden()) {
                setFilterOpen(true);
                setSortOpen(true);
                xxxx.show(fragment);
            } else {
                xxxx.hide(fragment);
                setFilterOpen(false);
                setSortOpen(false);
            }
            checkBox.setChecked(!wasChecked);
        }else{
            hidePanels(xxxx);
            setSortOpen(true);
            setFilterOpen(true);
            xxxx.show(fragment);
            checkBox.setChecked(true);
        }
        // Recorded before commit so that the next call can tell a repeat tap from a switch.
        currentButton = button;
        xxxx.commit();
    }

    /**
     * Returns false at once when the stored locationCountry is "CN". Otherwise it returns true
     * when either stored coordinate parses to a non-zero value. Example: a longitude of "0" with
     * an empty latitude gives 0 and 0, so the result is false. A non-numeric stored value makes
     * Float.parseFloat throw NumberFormatException.
     */
    public final boolean isLocationAvailable() {
        if (preferenceStore.getString("locationCountry").equals("CN")) {
            return false;
        } else {
            String longitudeStr = preferenceStore.getString("lastLocationLongitude");
            String latitudeStr = preferenceStore.getString("lastLocationLatitude");
            float longitude = 0.0F;
            float latitude = 0.0F;
            if (AppUtils.isNotEmpty(longitudeStr)) {
                longitude = Float.parseFloat(longitudeStr);
            }
            if (AppUtils.isNotEmpty(latitudeStr)) {
                latitude = Float.parseFloat(latitudeStr);
            }
            if (longitude != 0.0F || latitude != 0.0F) {
                return true;
            }
            return false;
        }
    }

    /**
     * Hides every panel in one transaction and unchecks the button of each panel that was still
     * visible, then clears the open flags.
     */
    public void hideAllPanels() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int index = 0; index < this.fragments.length; index++) {
            fragmentTransaction.hide(this.fragments[index]);
            if (!this.fragments[index].isHidden()) {
                fragmentTransaction.hide(this.fragments[index]);
                this.buttons[index].setChecked(false);
            }
        }
        fragmentTransaction.commit();
        setFilterOpen(false);
        setSortOpen(false);
    }


    /**
     * Unchecks all buttons and adds a hide for every panel to the caller's transaction without
     * committing it; switchPanel commits it together with its show step.
     */
    public void hidePanels(FragmentTransaction fragmentTransaction) {
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].setChecked(false);
        }
        for (int i = 0; i < this.fragments.length; i++) {
            fragmentTransaction.hide(this.fragments[i]);
        }
    }

    public LinearLayout buttonLayout;

    /**
     * Binds the views and wires their listeners, then builds the pager with a single list page and
     * makes that page currentPage. doSearch, refreshSearch and onCreate all depend on currentPage
     * being set here.
     */
    public final void initViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        this.contentLayout.setVisibility(View.GONE);
        this.scrollView = (NestedScrollView) findViewById(R.id.NestedScrollView);
        this.scrollView.setVisibility(View.GONE);
        this.ll_nodata = (LinearLayout) findViewById(R.id.include_nodata);
        this.ll_nodata.setVisibility(View.GONE);
        TextView tv_back = (TextView) this.ll_nodata.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(this);
        this.searchEdit = (EditText) findViewById(R.id.edit_search_head);
        this.clearButton = (LinearLayout) findViewById(R.id.ll_clear_head);
        this.clearButton.setVisibility(View.GONE);
        this.clearButton.setOnClickListener(this);
        // Shows the clear button only while the box holds text, and updates it on every edit.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TuangouSearch.this.searchEdit.getText().toString().equals("")) {
                    TuangouSearch.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    TuangouSearch.this.clearButton.setVisibility(View.GONE);
                }
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Acts only on the IME search action (EditorInfo.IME_ACTION_SEARCH is 3) or the
                // Enter key (KeyEvent.KEYCODE_ENTER is 66); any other action is left to the
                // default handling.
                if (actionId != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66)) {
                    return false;
                }
                String keyword = TuangouSearch.this.searchEdit.getText().toString().trim();
                if (!isLoggedIn()) {
                    TuangouSearch.this.openLogin();
                    return true;
                }
                // An empty keyword still searches, and so does any keyword of two or more
                // characters. Example: "a" shows the two-character prompt, while "" and "ab" both
                // call doSearch.
                if (!AppUtils.isNotEmpty(keyword) || keyword.length() >= 2) {
                    TuangouSearch.this.doSearch(keyword);
                    return true;
                }
                TuangouSearch.this.navigateTo("最少输入2个有效字符");
                return true;
            }
        });
        // Puts the keyword passed in the start intent back into the box; onCreate fills keywords
        // before calling this method.
        if (AppUtils.isNotEmpty(this.keywords)) {
            this.searchEdit.setText(this.keywords);
        }
        this.loadingContainer = (LinearLayout) findViewById(R.id.include_loading);
        this.loadingContainer.setVisibility(View.GONE);
        this.loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
        this.loadingImage.loadListAnimation();

        setFilterOpen(false);
        setSortOpen(false);

        buttonLayout = this.findViewById(R.id.ll_btn_show);
        videoButton = (ShopHomeMorePaixuBtn) buttonLayout.findViewById(R.id.btn_area);
        sortButton = (ShopHomeMorePaixuBtn) buttonLayout.findViewById(R.id.btn_sort);
        filterButton = (ShopHomeMorePaixuBtn) buttonLayout.findViewById(R.id.btn_shaixuan);

        videoButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pageViews = new ArrayList<>();
        {
            HomeShopTuangouListView page = new HomeShopTuangouListView(this);
            pageViews.add(page.getRootView());
            videolist.add(page);
            this.currentPage = page;
        }

        SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
        adapter.setViews(this.pageViews);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOnPageChangeListener(new ViewPageChangeListener());
        // Keeps currentIndex inside the page list, which here has one entry, so any stored index
        // above 0 falls back to 0.
        if (this.currentIndex >= this.videolist.size()) {
            this.currentIndex = 0;
        }

    }

    public HomeShopTuangouListView currentPage;

    /**
     * Ignored while the current page is loading, so two searches cannot overlap. Otherwise it
     * hides the keyboard, stores the keyword, drops focus from the box and hands the keyword to
     * the page.
     */
    public final void doSearch(String keyword) {
        if(currentPage.loading){
            navigateTo("请稍后...");
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
        }
        this.keywords = keyword;
        this.searchEdit.clearFocus();

        currentPage.setKeywords(keyword);

    }

    /**
     * Hides one panel in its own transaction; a null fragment skips the transaction, but the open
     * flags are still cleared.
     */
    public final void hidePanel(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
        setFilterOpen(false);
        setSortOpen(false);
    }

    /**
     * Pager adapter that repeats a list of views endlessly once it holds more than one view.
     */
    public class SearchPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public SearchPagerAdapter(ArrayList<View> arrayList) {
            this.views = arrayList;
        }

        public int getCount() {
            // With zero or one view, the count is the real size, so no wrapping or swiping
            // happens.
            if (this.views.size() <= 1) {
                return this.views.size();
            }
            return Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Maps the virtual position back to a real view index with a modulo, and adds the size
         * back when the result is negative. Example: with 3 views, position 7 gives index 1. A
         * view that still sits in another parent is detached first, because one view cannot have
         * two parents.
         */
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            int size = i % this.views.size();
            if (size < 0) {
                size += this.views.size();
            }
            View relativeLayout = this.views.get(size);
            ViewParent expandView = relativeLayout.getParent();
            if (expandView != null) {
                ((ViewGroup) expandView).removeView(relativeLayout);
            }
            viewGroup.addView(relativeLayout);
            return relativeLayout;
        }

        /**
         * Views are left in place, because instantiateItem reuses the same view objects and moves
         * them between parents.
         */
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        }
    }

    public final void setFilterOpen(boolean open) {
    }


    public final void setSortOpen(boolean open){
    }

    /**
     * Styles every tab so that only selectedIndex is emphasised with a visible underline, 20sp
     * text and the medium font; the other tabs get 16sp text, the regular font and a hidden
     * underline.
     */
    public final void updateTabStyles(int selectedIndex) {
        for (int i = 0; i < this.tabs.length; i++) {
            RelativeLayout relativeLayout = this.tabs[i];
            TextView tvTitle = (TextView) relativeLayout.findViewById(R.id.tv_title);
            ImageView lineImageView = (ImageView) relativeLayout.findViewById(R.id.img_line);
            if (i == selectedIndex) {
                tvTitle.setTextColor(-163805);
                lineImageView.setVisibility(View.VISIBLE);
                tvTitle.setTypeface(this.mediumTypeface);
                tvTitle.setTextSize(20.0F);
            } else {
                tvTitle.setTextColor(-13421773);
                lineImageView.setVisibility(View.INVISIBLE);
                tvTitle.setTypeface(this.regularTypeface);
                tvTitle.setTextSize(16.0F);
            }
        }
    }

    public class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        public ViewPageChangeListener() {
        }

        public void onPageScrollStateChanged(int i) {
        }

        public void onPageScrolled(int i, float f, int i2) {
        }

        /**
         * Keeps currentIndex and the tab styles in step with the pager, and lets the newly shown
         * page reload if it needs to.
         */
        public void onPageSelected(int i) {
            TuangouSearch.this.currentIndex = i;
            TuangouSearch.this.updateTabStyles(TuangouSearch.this.currentIndex);
            videolist.get(i).refreshIfNeeded();
        }
    }

    /**
     * Sets the default button labels and collects the three check boxes in area, sort, filter
     * order, matching fragments.
     */
    public void initSortButtons(){
        this.videoButton.setText("全部商区");
        this.sortButton.setText("智能排序");
        this.filterButton.setText("筛选");
        this.buttons = new CheckBox[] { videoButton.getCheckBtn(), sortButton.getCheckBtn(),filterButton.getCheckBtn() };
        this.videoButton.setOnClickListener(this);
        this.sortButton.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
    }

    /**
     * Adds the three panels to one container, all hidden, so switchPanel only has to show or hide
     * them. Their array order defines the indices used everywhere else.
     */
    public void initFragments(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        areaFragment = new FragmentShopAreaList_Shangou();
        sortFragment = new FragmentShopSortList_Shangou();
        shaixuanFragment = new FragmentShopShaixuan_Shangou();
        fragmentTransaction.add(R.id.fragment_container, this.areaFragment);
        fragmentTransaction.add(R.id.fragment_container, this.sortFragment);
        fragmentTransaction.add(R.id.fragment_container, this.shaixuanFragment);
        fragmentTransaction.hide(this.areaFragment);
        fragmentTransaction.hide(this.sortFragment);
        fragmentTransaction.hide(this.shaixuanFragment);
        this.fragments = new Fragment[] { this.areaFragment, this.sortFragment, this.shaixuanFragment };
        fragmentTransaction.commit();
    }
    public void initExtras(){

    }

    /**
     * Lights the filter button when any filter id is set, then sends all criteria to the current
     * page. The argument order is typeId, typeId0, typeId3, typeId2, so it must stay in step with
     * the page's applyFilter parameter list.
     */
    public void refreshSearch(){
        if (!typeId0.equals("-1")
                || !typeId.equals("-1")
                || !typeId2.equals("-1")
                || !typeId3.equals("-1")) {
            filterButton.setActive(true);
        } else {
            filterButton.setActive(false);
        }
        this.currentPage.applyFilter(
                this.cityId,this.leibie1, this.areaId, this.typeId, this.typeId0, this.typeId3, this.typeId2, this.categoryId0);
    }

    /**
     * Relabels the area button from FilterOptions2.districtNamesEn in district mode, or from
     * YellowPageData.distanceLabels in distance mode, and relabels the sort button from
     * FilterOptions2.sortOptions. An index of -1 keeps the defaults from initSortButtons, which is
     * the case at startup.
     */
    public void updateButtonTexts(){
        if (this.listType.equals("0")) {
            if (this.videoIndex != -1) {
                this.videoButton.setText(FilterOptions2.districtNamesEn[this.videoIndex]);
                this.area = FilterOptions2.districtNamesEn[this.videoIndex];
            }
        } else if (this.listType.equals("1")) {
            if (this.distanceIndex != -1) {
                this.videoButton.setText(YellowPageData.distanceLabels[this.distanceIndex]);
                this.area = YellowPageData.distanceLabels[this.distanceIndex];
            }
        }
        if (this.sortIndex != -1) {
            this.sortButton.setText(FilterOptions2.sortOptions[this.sortIndex]);
        }
    }

    /**
     * Criteria key built as sort key + areaId + listType + "&" + four filter ids + "&" +
     * categoryId0. Example with the defaults: "1" + "0" + "0" + "&" + "-1-1-1-1" + "&" + "" gives
     * "100&-1-1-1-1&".
     */
    public String QUARY_S; //当前筛选条件组合

    //同一区域确认
    @Override
    public void onAreaSelected(String titleString1, String areaValue, int AreaFilterPage, int areaPosition, String areaName) {
        if(!isLoggedIn()){
            openLogin();
            return;
        }
        if (titleString1.equals("1")) {
            if (this.preferenceStore.getString("locationCountry").equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }
            float longitude = 0.0f;
            float latitude = 0.0f;
            String longitudeStr = this.preferenceStore.getString("lastLocationLongitude");
            String latitudeStr = this.preferenceStore.getString("lastLocationLatitude");

            if (AppUtils.isNotEmpty(longitudeStr)) {
                longitude = Float.parseFloat(longitudeStr);
            }
            if (AppUtils.isNotEmpty(latitudeStr)) {
                latitude = Float.parseFloat(latitudeStr);
            }

            //手机未开启GPS
            if (longitude == 0.0f && latitude == 0.0f) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
        }
        // Sets the mode fields first, so that the QUARY_S key below reflects the new choice.
        if (titleString1.equals("0")) {
            this.listType = "0";
            this.areaId = areaValue;
            this.categoryId0 = "";
        } else if (titleString1.equals("1")) {
            this.listType = "1";
            this.areaId = "0";
            this.categoryId0 = YellowPageData.distanceValues[areaPosition];
        }
        this.QUARY_S = this.leibie1 + this.areaId + this.listType + "&" + this.typeId0 + this.typeId + this.typeId2 + this.typeId3 + "&" + this.categoryId0;
        hidePanel(this.fragments[0]);
        this.buttons[0].setChecked(false);
        // The page is only refreshed when the new key differs from lastQuery; otherwise only the
        // panel closes.
        if (!this.QUARY_S.equals(this.lastQuery)) {
            this.areaPage = AreaFilterPage;
            if (titleString1.equals("0")) {
                this.listType = "0";
                this.areaId = areaValue;
                this.videoIndex = areaPosition;
                this.videoButton.setText(areaName);
                this.area = areaName;

                refreshSearch();
                return;
            }
            // Repeats the country and coordinate checks for the distance branch before the
            // distance mode is stored.
            if (preferenceStore.getString("locationCountry").equals("CN")) {
                navigateTo("您所在的国家不支持");
                return;
            }
            float longitude = 0.0f;
            float latitude = 0.0f;
            String longitudeStr = this.preferenceStore.getString("lastLocationLongitude");
            String latitudeStr = this.preferenceStore.getString("lastLocationLatitude");
            if (AppUtils.isNotEmpty(longitudeStr)) {
                longitude = Float.parseFloat(longitudeStr);
            }
            if (AppUtils.isNotEmpty(latitudeStr)) {
                latitude = Float.parseFloat(latitudeStr);
            }
            if (longitude == 0.0f && latitude == 0.0f) {
                navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
                return;
            }
            this.listType = "1";
            this.areaId = "0";
            // Distance mode clears the district selection and records the distance row, so the
            // next panel open highlights the distance list.
            this.videoIndex = -1;
            this.distanceIndex = areaPosition;
            this.videoButton.setText(areaName);
            this.area = "所有地区";

            refreshSearch();
        }
    }

    /**
     * Users without a stored uid or loginautokey go straight to the review list. Everyone else
     * first runs AppUtils.autoLogin, and the handler reacts to message.what: 2 opens the list, 1
     * shows a timeout message, 0 and 3 show the errorStr from the message data, and any other
     * value does nothing.
     */
    public final void openReviewList(){
        if(!isLoggedIn()){
            openLogin();
            return;
        }
        if (this.preferenceStore.getString("uid").equals("") || this.preferenceStore.getString("loginautokey").equals("")){
            Intent intent = new Intent();
            intent.setClass(this, ShopListPingjia.class);
            startActivity(intent);
            return;
        }
        if(requesting) return;;
        requesting = true;
        AppUtils.autoLogin(this, new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                requesting = false;
                if(destroyed){
                    return;
                }
                switch (message.what) {
                    case 0:
                        navigateTo(message.getData().getString("errorStr"));
                        return;
                    case 1:
                        navigateTo("请求超时，请检查网络后重试");
                        return;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(TuangouSearch.this, ShopListPingjia.class);
                        TuangouSearch.this.startActivity(intent);
                        return;
                    case 3:
                        navigateTo(message.getData().getString("errorStr"));
                        return;
                    default:
                        return;
                }
            }
        });
    }


    /**
     * Shows the results only once loading has finished, meaning the loading container is gone.
     */
    public void showScrollContent(){
        if (this.loadingContainer.getVisibility() == View.GONE) {
            this.scrollView.setVisibility(View.VISIBLE);
            this.ll_nodata.setVisibility(View.GONE);
        }
    }

    public String lastQuery;
    //同一排序确认
    @Override
    public void onSortSelected(String sortname, String sortlabel, int index) {
        if(!isLoggedIn()){
            openLogin();
            return;
        }
        if (index == 1 && !isLocationAvailable()) {
            navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
            return;
        }
        this.leibie1 = sortname;
        this.sortIndex = index;
        hidePanel(this.fragments[1]);
        this.buttons[1].setChecked(false);
        // Built with the new sortname; leibie1 already holds the same value at this point.
        this.QUARY_S = sortname + this.areaId + this.listType + "&" + this.typeId0 + this.typeId + this.typeId2 + this.typeId3 + "&" + this.categoryId0;
        if (!this.QUARY_S.equals(this.lastQuery)) {
            this.sortButton.setText(sortlabel);
            refreshSearch();
        }
    }

    //筛选确认
    @Override
    public void applyFilter(String req2, String filID1, String req1, String req0){
        if(!isLoggedIn()){
            openLogin();
            return;
        }
        typeId0 = req2;
        typeId = filID1;
        typeId2 = req1;
        typeId3 = req0;

        hidePanel(this.fragments[2]);
        this.buttons[2].setChecked(false);
        this.QUARY_S = this.leibie1 + this.areaId + this.listType + "&" + req2 + filID1 + req1 + this.typeId3 + "&" + this.categoryId0;
        if (!this.QUARY_S.equals(this.lastQuery)) {
            refreshSearch();
        }
    }

    /**
     * Removes this screen from the application's activity registry and plays the reverse of the
     * slide-in animation used in onCreate.
     */
    public void finish() {
        MyApplication.getInstance().removeActivity(TuangouSearch.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Panel buttons need a login and do nothing while the current page is loading. After a panel
     * is toggled, the matching list is scrolled to, and highlights, the stored selection.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_area:
                if(!isLoggedIn()){
                    openLogin();
                    return;
                }
                if(currentPage.loading) return;
                switchPanel(videoButton,buttons[0],this.fragments[0]);
                // Defaults: -1 becomes 0 here, so the first open highlights row 0 of the district
                // list.
                if (this.videoIndex == -1) {
                    this.videoIndex = 0;
                }
                if (this.areaPage == -1) {
                    this.areaPage = 0;
                }
                if (this.areaPage == 0) {
                    this.areaFragment.subAdapter.setSelectedIndex(this.videoIndex);
                    this.areaFragment.subAreaList.setSelection(this.videoIndex);
                    return;
                } else if (this.areaPage == 1) {
                    this.areaFragment.subAdapter.setSelectedIndex(this.distanceIndex);
                    this.areaFragment.subAreaList.setSelection(this.distanceIndex);
                    return;
                } else {
                    return;
                }
            case R.id.btn_left:
            case R.id.tv_back:
            case R.id.tv_cancel:
                finish();
                return;
            case R.id.btn_shaixuan:
                if(!isLoggedIn()){
                    openLogin();
                    return;
                }
                if(currentPage.loading) return;
                switchPanel(filterButton,buttons[2],this.fragments[2]);
                // Lets the filter panel mark the four ids that are currently applied.
                shaixuanFragment.selectItems(this.typeId0,this.typeId,this.typeId2,this.typeId3);
                return;
            case R.id.btn_sort:
                if(!isLoggedIn()){
                    openLogin();
                    return;
                }
                if(currentPage.loading) return;
                switchPanel(sortButton,buttons[1],this.fragments[1]);
                if (this.sortIndex == -1) {
                    this.sortIndex = 0;
                }
                // Writes the stored index straight into the adapter and notifies it, so the
                // highlighted row matches the last confirmed sort.
                ShopSortAdapter sortAdapter = this.sortFragment.areaAdapter;
                sortAdapter.selectedIndex = this.sortIndex;
                sortAdapter.notifyDataSetChanged();
                this.sortFragment.areaListView.setSelection(this.sortIndex);
                return;
            case R.id.ll_clear_head:
                if(!isLoggedIn()){
                    openLogin();
                    return;
                }
                // Clears both the box and the stored keyword; the text watcher then hides the
                // clear button.
                this.searchEdit.setText("");
                this.keywords = "";
                return;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if(b != null){
            return;
        }
        this.app = MyApplication.getInstance();
        this.app.addActivity(this);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        setContentView(R.layout.act_shop_tuangou_search);
        ActivityHelper immersionBar = new ActivityHelper();
        immersionBar.setActivity(this);
        immersionBar.setHeaderViewId(R.id.ll_header);
        setImmersionBarConfig(immersionBar);

        this.preferenceStore = new PrefsStore(this);

        this.imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        this.regularTypeface = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_regular);
        this.mediumTypeface = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_medium);

        keywords = getIntent().getStringExtra("keywords");
        if(AppUtils.isEmpty(keywords)){
            keywords = "";
        }

        initViews();

        initSortButtons();

        initFragments();

        updateButtonTexts();

        initExtras();


        // The first load only starts after login; the loading spinner runs until onLoadFinished
        // hides it.
        if(!isLoggedIn()) {
            openLogin();
        }else{
            loadingContainer.setVisibility(View.VISIBLE);
            loadingImage.startSpinning();
            this.currentPage.setKeywords(keywords);
        }
    }

    /**
     * Marks the screen destroyed so pending handlers can stop early. Unless savedState is set,
     * every list page is also marked detached.
     */
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if( savedState != null ){
            return;
        }
        for(int i=0;i< this.videolist.size();i++){
            this.videolist.get(i).setDetached(true);
        }
    }

    /**
     * Pairs with onResume so the MobclickAgent analytics sessions match this screen's visible
     * time.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
