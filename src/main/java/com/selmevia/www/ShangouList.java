/*
 * Shows a paged, filterable list of shops for one of two top-level categories, food (pid 1) or
 * shopping (pid 17), or runs a keyword search across them. Start-up reads the intent, the cached
 * category config and URL-style parameters into fields. loadList then posts a request, and
 * ShopListCallback fills either topItems (the paged list) or bottomItems (the list inside the
 * no-data section) for the two MyAdapter instances. Category tabs, the area, sort and filter
 * panels and the search box all change shared query fields such as typeIndex, orderBy, areaId and
 * the four list filters, then restart paging through reloadList or resetFilters. A queryKey string
 * built from those fields is compared with lastQueryKey, which is set after each successful
 * response, so picking the options already loaded does not reload. The loading, hasMore and
 * destroyed flags gate requests and keep late callbacks away from views.
 */
package com.selmevia.www;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_Shangou;
import com.quarevex.FragmentShopShaixuan_Shangou;
import com.quarevex.FragmentShopSortList_Shangou;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.ShangouRefreshHeader;
import com.view.ShopHomeMorePaixuBtn;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.image.RoundedCornersTransform;

import model.ActivityHelper;
import app.model.MapPoi;
import app.model.ProfileBean;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import appbar.AppBarOffsetListener;

import image.ImageOptions;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.ShopSortAdapter;

import app.config2.FilterOptions2;
import app.config2.YellowPageData;

/**
 * Implements the three panel listener interfaces, so the area, sort and filter fragments report a
 * choice back through onAreaSelected, onSortSelected and applyFilter. Each of those closes its
 * panel and reloads only when the query changed.
 */
public class ShangouList extends BaseFragment implements View.OnClickListener,
    FragmentShopAreaList_Shangou.OnAreaSelectedListener, FragmentShopSortList_Shangou.OnShangouSortSelectedListener, FragmentShopShaixuan_Shangou.FilterListener {
  /**
   * These values match categoryKey, but buildTypeTabs, loadList, selectType and updateTypeTabs
   * compare the literal strings rather than these constants.
   */
  public static final String CATEGORY_MEISHI = "meishi";
  public static final String CATEGORY_GOUWU = "gouwu";
  /**
   * Set in onDestroy. Every network and auto-login callback checks it first, so a response that
   * arrives after the screen is gone touches no views.
   */
  private boolean destroyed = false;
  private boolean enabled = true;
  private RelativeLayout rightButton;
  private RelativeLayout leftButton;
  private LoadingImageView loadingImage;
  private LinearLayout loadingLayout;
  private NestedScrollView scrollView;
  private LinearLayout noDataLayout;
  private LinearLayout waitOpenLayout;
  private LinearLayout waitOpenLayoutUnused;
  private LinearLayout btnShowLayout;
  private AppBarLayout appBarLayout;
  private ShopHomeMorePaixuBtn areaBtn;
  private ShopHomeMorePaixuBtn sortBtn;
  private ShopHomeMorePaixuBtn filterBtn;
  private ShopHomeMorePaixuBtn stickyAreaBtn;
  private ShopHomeMorePaixuBtn stickySortBtn;
  private ShopHomeMorePaixuBtn stickyFilterBtn;
  /**
   * Index 0 is area, 1 is sort and 2 is filter. This matches the order of hideCheckBoxes and
   * fragments, and the click handlers and panel callbacks rely on that shared indexing.
   */
  private CheckBox[] topCheckBoxes;
  /**
   * Checkboxes of the sticky copies of the three buttons. These are the ones unchecked whenever a
   * panel closes, and they are passed to toggleFilterPanel.
   */
  private CheckBox[] hideCheckBoxes;
  private EditText searchEdit;
  private LinearLayout clearSearchLayout;
  private TextView shadowView;
  private LinearLayout btnShowHideLayout;
  private int screenWidth;
  /**
   * Holds area, sort and filter panels in that order, filled by initFragments. resetFilters,
   * handleBack and hideAllPanels loop over it, so it must exist before any of them run.
   */
  private Fragment[] fragments;
  private FragmentShopAreaList_Shangou areaFragment;
  private FragmentShopSortList_Shangou sortFragment;
  private FragmentShopShaixuan_Shangou filterFragment;
  /**
   * Stays empty when no order base URL is configured, and then the right header button only shows
   * a failure message.
   */
  private String webOrderUrl = "";
  /**
   * True while an auto-login started by the right button is in flight, so repeated taps do not
   * start a second one.
   */
  private boolean requesting = false;
  /**
   * Pixel thresholds for image loading during scrolling: Glide pauses when one scroll step exceeds
   * about 100dp while moving, and resumes below about 1dp or at rest.
   */
  private int scrollThresholdUp;
  private int scrollThresholdDown;
  private PrefsStore pref;
  /**
   * 41dp in pixels. It is subtracted from the filter bar's y position to get the collapse offset
   * at which that bar sits just under the header.
   */
  private int headerOffset;
  private String title;
  private TextView titleView;
  private HorizontalScrollView typeScroll;
  private LinearLayout typeLayout;
  private HorizontalScrollView typeHideScroll;
  private LinearLayout typeHideLayout;
  // 当前选择的分类  0/1/2...
  private int typeIndex = 0;
  // 当前分类id
  private String[] typeIds;
  // 当前分类名称
  private String[] typeNames;
  /**
   * Id of the selected tab, "0" until a tab or URL catid changes it. scrollToType looks this id up
   * in typeIds to find which tab to center.
   */
  private String currentCategory = "0";
  private SmartRefreshLayout refreshLayout;
  private SmartRefreshLayout listRefreshLayout;
  private RecyclerView listView;
  /**
   * Adapter for the paged list. It shares the topItems list object, so the callback edits topItems
   * and then notifies this adapter.
   */
  private MyAdapter listAdapter;
  private RecyclerView noDataListView;
  /**
   * Adapter for the list inside the no-data section, sharing bottomItems the same way.
   */
  private MyAdapter noDataAdapter;
  // 是否还有更多数据
  private boolean hasMore = true;
  //页码
  private int pageIndex = 1;
  /**
   * True from the moment a list request is posted until one of its callbacks runs. Tab clicks,
   * panel buttons and pull-to-refresh do nothing while it is set.
   */
  private boolean loading = false;
  /**
   * The four list filters below use "-1" for "not set". loadList sends an empty string for "-1"
   * and marks list_search only when at least one is set.
   */
  private String orderBy = "1";
  private String areaId = "0";
  private String listTime = "-1";
  private String listType = "-1";
  private String listPrice = "-1";
  private String listOpen = "-1";
  private String distance = "";
  /**
   * Panel selection indices: -1 means nothing chosen yet. The button handlers fall back to 0
   * before seeding a panel's selection.
   */
  private int sortIndex = -1;
  private int areaIndex = -1;
  private int areaTabIndex = -1;
  private int areaSubIndex = 0;
  /**
   * Rows of the paged list. When the last page arrives it ends with one extra MapPoi whose visible
   * flag is true, which the adapter renders as a footer.
   */
  private ArrayList<MapPoi> topItems = new ArrayList<>();
  private ArrayList<MapPoi> bottomItems = new ArrayList<>();
  // 0商圈 1距离
  private String areaTypeFlag = "0";
  private String areaName = "区域";
  /**
   * Both keys are built by concatenating orderBy, areaId, areaTypeFlag, the four filters and
   * distance. Defaults give "100&-1-1-1-1&".
   */
  private String lastQueryKey;
  private String queryKey;
  private boolean firstResume = true;
  private long refreshInterval = 3 * 60 * 1000l;
  private long lastRequestTime = 0;
  /**
   * Comma-delimited ids of shops already added since the last reload. The leading comma lets each
   * id be matched as ",id,", so "12" never matches inside "112".
   */
  private String loadedIds = ",";
  private String categoryKey = "meishi";
  private ImageOptions imageOptions;
  // 5dp
  private int dp5;
  private boolean paused = false;
  //搜索
  private String searchKeyword = "";
  private ShopHomeMorePaixuBtn selectedBtn;
  /**
   * False means the next page-1 or no-data response does not move the app bar and only sets this
   * flag to true. From then on, such responses scroll the filter bar up under the header.
   */
  private boolean pendingScroll = false;
  // 折扣标志
  private String discountFlag = "";
  /**
   * "1" shows both category tab strips. It is "0" in search mode or when the URL carries
   * showtopcat=0, and then only the sticky filter bar stays visible.
   */
  private String showTypeBar = "1";
  /**
   * Last app bar offset, updated only while the tab strips are hidden. Pull-to-refresh is
   * re-enabled on panel close only when this is 0, meaning the bar is fully expanded.
   */
  private int scrollOffset = 0;
  private boolean searchMode = false;

  /**
   * Handles each list response. It routes the data to the wait-open view, to the no-data list or
   * to the paged list, and it keeps pageIndex, hasMore and the footer sentinel consistent.
   */
  public class ShopListCallback implements ResultCallback {
    @Override
    @SuppressLint("SimpleDateFormat")
    public void handleOkResult(JSONObject json) {
      try {
        // The screen may have been destroyed while the request was in flight, and the views must
        // not be touched then.
        if (destroyed) {
          return;
        }
        // waitopen "1" switches to the scroll view with the wait-open section and leaves
        // pageIndex, hasMore and both item lists unchanged.
        String waitopen = json.optString("waitopen");
        if (AppUtils.isNotBlank(waitopen) && waitopen.equals("1")) {
          listRefreshLayout.setVisibility(View.GONE);
          scrollView.setVisibility(View.VISIBLE);
          waitOpenLayout.setVisibility(View.VISIBLE);
          listRefreshLayout.finishLoadMore();
        } else {
          // getString throws when "recommend" or "res" is missing, which sends the whole response
          // to the catch block below.
          String recommend = json.getString("recommend");
          ArrayList<MapPoi> list = new ArrayList<>();
          int len = 0;
          // "res" is first read as a string only to test for blank. If it is present but not an
          // array, getJSONArray throws and the catch block handles it.
          String res = json.getString("res");
          if (AppUtils.isNotBlank(res)) {
            JSONArray array = json.getJSONArray("res");
            if (array != null && array.length() > 0) {
              len = array.length();
              for (int i = 0; i < array.length(); i++) {
                ////////////////////// 信息 /////////////////////
                JSONObject jsonObject = array.getJSONObject(i);
                // 店铺id
                String sid = jsonObject.getString("sid");
                // 店铺图标
                String thumb = jsonObject.getString("thumb");
                String isopen = jsonObject.getString("isopen");
                // 店铺评分
                String stars = jsonObject.getString("stars");
                // A blank rating is stored as "0" so the adapter's Float.valueOf can parse it and
                // show the no-rating state.
                if (AppUtils.isBlank(stars)) {
                  stars = "0";
                }
                // 店铺名称
                String name = jsonObject.getString("name");
                // 店铺折扣
                String discount = jsonObject.optString("discount");
                // 店铺配送信息
                String peisong = jsonObject.optString("peisong");
                // 店铺状态
                String status = jsonObject.optString("status");
                // 店铺人均消费
                String price = jsonObject.optString("price");
                // 店铺地区
                String areaname = jsonObject.getString("areaname");
                // 分类 id
                String catid = jsonObject.getString("catid");
                //店铺分类名称
                String categoryName = FilterOptions2.getCategoryName(catid);
                //距离
                int distance = -1;
                // Stays -1 when the server sends no distance. The adapter hides the distance label
                // for -1.
                if (!AppUtils.isBlank(jsonObject.optString("distance"))) {
                  distance = jsonObject.getInt("distance");
                }
                /////////////////////// 标识  //////////////////////////
                //店铺标签
                String othertag = jsonObject.optString("othertag");
                String nexttime = jsonObject.optString("nexttime");
                //店铺是否可以预约
                String appoint = jsonObject.optString("appoint");
                //new_open 1 属于新开 0 不是
                String new_open = jsonObject.optString("new_open");

                // Stays null when a shop has no products, and the adapter's list-empty check then
                // hides the product section.
                ArrayList<ProfileBean> list2 = null;
                //有商品信息
                if (AppUtils.isNotBlank(jsonObject.optString("products"))) {
                  JSONArray array2 = jsonObject.optJSONArray("products");
                  if (array2 != null && array2.length() > 0) {
                    list2 = new ArrayList<>();
                    for (int j = 0; j < array2.length(); j++) {
                      JSONObject o = array2.getJSONObject(j);
                      String pname = o.optString("name");
                      String price2 = o.optString("price");
                      String original_price = o.optString("original_price");
                      String promotion = o.optString("discount_txt");
                      String jumpurl = o.optString("url");
                      // ProfileBean fields are reused for product data: bio holds the name,
                      // nickname the price, email the original price, avatarUrl the discount text
                      // and location the jump URL. The adapter reads them back through the same
                      // getters.
                      ProfileBean b = new ProfileBean();
                      b.setBio(pname);// name
                      b.setNickname(price2);// price
                      b.setEmail(original_price);// original_price
                      b.setAvatarUrl(promotion);// discount_txt
                      b.setLocation(jumpurl);// url
                      list2.add(b);
                    }
                  }
                }
                ////////////////////// 信息 /////////////////////
                MapPoi m = new MapPoi();
                m.setKey(sid);
                m.setCity(thumb);
                m.setThumbnail(isopen);
                m.setName(name);
                m.setArea(stars);
                m.setOpenHours(peisong);
                m.setDistrict(status);
                m.setBrief(price);
                m.setDetailLink(discount);
                m.setImageUrl(areaname);
                // 店铺分类id
                m.setCode(catid);
                // 店铺分类名称
                m.setAddressLine(categoryName);
                // 店铺距离
                m.setWeight(distance);
                ////////////////////// 标签 /////////////////////
                // 店铺标签
                m.setSummary(othertag);
                m.setShortDesc(nexttime);
                ////////////////////// 商品列表/////////////////////
                m.setMenus(list2);
                ///////////////////// 标识 //////////////////////////
                m.setRate(new_open);
                m.setWebsite(appoint);
                // Drops shops already shown since the last reload. Example: with loadedIds
                // ",12,34,", a row with sid 34 is skipped, and a row with sid 5 is added and makes
                // it ",12,34,5,".
                if (!ShangouList.this.loadedIds.contains("," + sid + ",")) {
                  ShangouList.this.loadedIds = ShangouList.this.loadedIds + sid + ",";
                  list.add(m);
                }
              }
            }
          }
          // Ends any load-more animation before branching, so the footer never stays spinning
          // whichever section is shown.
          listRefreshLayout.finishLoadMore();
          // recommend "1" hides the paged list and shows these rows in the no-data section.
          // pageIndex and hasMore are not advanced on this path.
          if (AppUtils.isNotBlank(recommend) && recommend.equals("1")) {
            listRefreshLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            bottomItems.clear();
            bottomItems.addAll(list);
            noDataAdapter.notifyDataSetChanged();
            if (ShangouList.this.pendingScroll) {
              // Target collapse offset that puts the filter bar just under the header. Example:
              // filter bar at y=600 with headerOffset 123 gives 477, and setAppBarOffset moves the
              // bar to -477.
              int top = (int) btnShowLayout.getY() - ShangouList.this.headerOffset;
              setAppBarOffset(top, true);
            } else {
              ShangouList.this.pendingScroll = true;
            }
          } else {
            listRefreshLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // A page of 20 or more rows means another page may exist. len counts raw rows before
            // duplicates are dropped, so a full page of duplicates still keeps paging.
            if (len < 20) {
              hasMore = false;
            } else {
              hasMore = true;
            }
            // Page 1 replaces the list, while later pages append. A new query therefore never
            // shows stale rows above new ones.
            if (pageIndex == 1) {
              // 首页
              topItems.clear();
              topItems.addAll(list);
              // The footer sentinel is added only on the last page, so it is always the final row
              // and is never followed by data.
              if (!hasMore) {
                listRefreshLayout.finishLoadMoreWithNoMoreData();
                listRefreshLayout.setEnableLoadMore(false);
                MapPoi m = new MapPoi();
                m.setVisible(true);
                topItems.add(m);
              }
              listAdapter.notifyDataSetChanged();
              // Stops any fling before jumping to the top, so the old momentum does not carry the
              // new first page away from position 0.
              listView.stopScroll();
              listView.scrollToPosition(0);
              // 按需滚动
              if (ShangouList.this.pendingScroll) {
                int top = (int) btnShowLayout.getY() - ShangouList.this.headerOffset;
                setAppBarOffset(top, true);
              } else {
                ShangouList.this.pendingScroll = true;
              }
            } else {
              // 追加
              int positionStart = topItems.size();
              int itemCount = list.size();
              topItems.addAll(list);
              if (!hasMore) {
                listRefreshLayout.finishLoadMoreWithNoMoreData();
                listRefreshLayout.setEnableLoadMore(false);
                MapPoi m = new MapPoi();
                m.setVisible(true);
                topItems.add(m);
                itemCount++;
              }
              listAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
            // Advances only after a normal list response. A failed request therefore retries the
            // same page on the next load-more.
            pageIndex++;
          }
        }
        // Clears the in-flight flag on every successful path, including wait-open and the no-data
        // section.
        loading = false;
        if (!hasMore) {
          listRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stopSpinning();
      } catch (Exception e) {
        e.printStackTrace();
        if (destroyed) {
          return;
        }
        loading = false;
        // 隐藏加载的ui部分
        listRefreshLayout.finishLoadMore();
        loadingLayout.setVisibility(View.GONE);
        loadingImage.stopSpinning();
        navigateTo(e.toString());
      }
      // Recorded after both success and parse failure. The panel callbacks then skip a reload when
      // the user re-picks the options that produced this response.
      ShangouList.this.lastQueryKey = ShangouList.this.queryKey;
    }

    @Override
    public void handleErrorStr(String errorStr) {
      if (destroyed) {
        return;
      }
      loading = false;
      // 隐藏加载的ui部分
      listRefreshLayout.finishLoadMore();
      loadingLayout.setVisibility(View.GONE);
      loadingImage.stopSpinning();
      navigateTo(errorStr);
    }

    @Override
    public void handleUnknowResult(String error) {
      if (destroyed) {
        return;
      }
      loading = false;
      // 隐藏加载的ui部分
      listRefreshLayout.finishLoadMore();
      loadingLayout.setVisibility(View.GONE);
      loadingImage.stopSpinning();
      navigateTo(error);
    }

    @Override
    public void handleTimeOut() {
      if (destroyed) {
        return;
      }
      loading = false;
      // 隐藏加载的ui部分
      listRefreshLayout.finishLoadMore();
      loadingLayout.setVisibility(View.GONE);
      loadingImage.stopSpinning();
      navigateTo("请求超时，请检查网络后重试");
    }
  }
  /**
   * Receives the shop index config. The category tabs are rebuilt only when the flashorderTypeSort
   * value differs from the copy kept in preferences.
   */
  public class TypeConfigCallback implements ResultCallback {

    @Override
    public void handleErrorStr(String errorStr) {
      if (ShangouList.this.destroyed) {
        return;
      }
    }

    @Override
    public void handleOkResult(JSONObject json) {
      if (ShangouList.this.destroyed) {
        return;
      }
      try {
        // 检查后台下发的分类配置 flashorderTypeSort
        String flashorderTypeSort = json.optString("flashorderTypeSort");
        // Comparing with the stored copy avoids rebuilding the tab strips, and resetting their
        // scroll, when nothing changed since the last launch.
        String last = pref.getString("flashorderTypeSort");
        if (!last.equals(flashorderTypeSort)) {
          // parseConfig must run before buildTypeTabs, because the tabs read the static id and
          // name arrays it replaces. The new value is stored only after both succeed.
          parseConfig(flashorderTypeSort);
          buildTypeTabs(categoryKey);
          System.out.println("print info is equal no");
          pref.putString("flashorderTypeSort", flashorderTypeSort);
        } else {
          System.out.println("print info is equal");
        }
      } catch (Exception e) {

      }
    }

    @Override
    public void handleTimeOut() {
      if (ShangouList.this.destroyed) {
        return;
      }
    }

    @Override
    public void handleUnknowResult(String unknownStr) {
      if (ShangouList.this.destroyed) {
        return;
      }
    }

  }

  /**
   * Wires the search box: the clear button follows focus and text, the keyboard action submits,
   * and losing focus restores the last submitted keyword.
   */
  private void setupSearchBox() {
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        View focusedView = getCurrentFocus();
        String text = searchEdit.getText().toString();
        // The clear button shows only while an EditText holds focus and the text is non-empty, so
        // it disappears when the field is emptied.
        if (focusedView != null && ((focusedView instanceof EditText)) && !text.equals("")) {
          clearSearchLayout.setVisibility(View.VISIBLE);
        } else {
          clearSearchLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == 3) || ((event != null) && (event.getKeyCode() == 66))) {
          // Key events arrive for both press and release, so everything except ACTION_DOWN is
          // consumed without acting. This way one press searches once.
          if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
            return true;
          }
          String keyword = searchEdit.getText().toString().trim();
          // Searching needs a logged-in user. Otherwise the login screen opens and the keyword is
          // not applied.
          if (!isLoggedIn()) {
            openLogin();
            return true;
          }
            // In search mode an empty keyword is refused. On the category screen a blank keyword
            // is allowed and clears the search.
            if (ShangouList.this.searchMode) {
              if (AppUtils.isBlank(keyword)) {
                navigateTo("请输入商家名称");
                return true;
              }
              if (keyword.length() < 2) {
                navigateTo("最少输入2个有效字符");
                return true;
              }
            }
            // Any non-blank keyword needs at least 2 characters after trimming, so " a " is
            // refused while "ab" passes.
            if (AppUtils.isNotBlank(keyword) && keyword.length() < 2) {
              navigateTo("最少输入2个有效字符");
              return true;
            }
            onSearch(keyword);
            return true;
        } else {
          return false;
        }
      }
    });
    searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus puts back searchKeyword, the last submitted keyword, so unsubmitted edits
        // are discarded.
        if (!hasFocus) {
          searchEdit.setText(searchKeyword);
          clearSearchLayout.setVisibility(View.GONE);
        } else {
          if (!searchEdit.getText().toString().equals("")) {
            clearSearchLayout.setVisibility(View.VISIBLE);
          }
        }
      }
    });
  }
  /**
   * Submits a keyword: hides the keyboard, stores the keyword, returns to the first tab when the
   * tab bar is shown, and reloads with default filters through resetFilters.
   */
  private void onSearch(String keywords) {
    // A search during an in-flight request is refused, so loading never has two list requests
    // behind it.
    if (loading) {
      navigateTo("请稍后...");
      return;
    }
    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
    // 搜索
    searchKeyword = keywords;
    searchEdit.clearFocus();
    // 如果存在 显示分类 则置0
    if (showTypeBar.equals("1")) {
      typeIndex = 0;
      currentCategory = "0";
    }
    // Rebuilds the tabs so the highlight and scroll match typeIndex 0. It does nothing when
    // showTypeBar is "0".
    buildTypeTabs(categoryKey);
    resetFilters();
  }

  /**
   * Resets paging, area, sort and filter selections and their button labels to defaults, closes
   * every panel, recomputes queryKey and requests page 1.
   */
  public void resetFilters() {
    pageIndex = 1;
    listRefreshLayout.resetNoMoreData();
    hasMore = true;
    loadedIds = ",";
    if (searchMode) {
      areaTypeFlag = "0";
      areaId = "0";
      areaTabIndex = 0;
      areaIndex = -1;
      areaSubIndex = 0;
      distance = "";
      areaBtn.setText("全部商区");
      stickyAreaBtn.setText("全部商区");
      areaName = "所有地区";
    } else {
      areaTypeFlag = "0";
      areaId = "0";
      areaTabIndex = 0;
      areaIndex = -1;
      areaSubIndex = 0;
      distance = "";
      areaBtn.setText("全部商区");
      stickyAreaBtn.setText("全部商区");
      areaName = "所有地区";
    }
    orderBy = "1";
    listTime = "-1";
    listType = "-1";
    listPrice = "-1";
    listOpen = "-1";
    sortIndex = -1;
    sortBtn.setText("智能排序");
    stickySortBtn.setText("智能排序");
    filterBtn.setHighlighted(false);
    stickyFilterBtn.setHighlighted(false);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    // isHidden reflects the state before this transaction commits, so only panels that were open
    // get their sticky checkbox unchecked.
    for (int i = 0; i < fragments.length; i++) {
      transaction.hide(fragments[i]);
      if (!fragments[i].isHidden()) {
        transaction.hide(fragments[i]);
        hideCheckBoxes[i].setChecked(false);
      }
    }
    transaction.commit();
    setPanelsEnabled(false);
    setRefreshEnabled(false);
    // 不显示分类栏时允许下拉刷新
    if (showTypeBar.equals("0")) {
      refreshLayout.setEnableRefresh(true);
      setRefreshEnabled(true);
    }
    // Recomputed here so the next panel callback compares against the reset values. Defaults give
    // "100&-1-1-1-1&".
    queryKey = orderBy + areaId + areaTypeFlag + "&" + listTime + listType + listPrice + listOpen + "&" + distance;
    loadList();
  }
  /**
   * Back handling: if any panel is open it closes them all and stays, and only when none was open
   * does it finish the screen.
   */
  public void handleBack() {
    // 遍历隐藏所有的fragment
    boolean needRestoreRefresh = false;
    if (fragments != null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      for (int i = 0; i < fragments.length; i++) {
        if (!fragments[i].isHidden()) {
          transaction.hide(fragments[i]);
          hideCheckBoxes[i].setChecked(false);
          needRestoreRefresh = true;
        }
      }
      transaction.commit();
    }
    if (needRestoreRefresh) {
      // Pull-to-refresh returns only without the tab bar and with the app bar fully expanded
      // (scrollOffset 0).
      if (showTypeBar.equals("0") && scrollOffset == 0) {
        refreshLayout.setEnableRefresh(true);
        setRefreshEnabled(true);
      }
    } else {
      finish();
    }
  }
  /**
   * Closes every panel and unchecks the sticky checkbox of each that was open. Tab clicks call
   * this before changing category.
   */
  public void hideAllPanels() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    for (int i = 0; i < fragments.length; i++) {
      transaction.hide(fragments[i]);
      if (!fragments[i].isHidden()) {
        transaction.hide(fragments[i]);
        hideCheckBoxes[i].setChecked(false);
      }
    }
    transaction.commit();
    setPanelsEnabled(false);
    setRefreshEnabled(false);
    if (showTypeBar.equals("0") && scrollOffset == 0) {
      refreshLayout.setEnableRefresh(true);
      setRefreshEnabled(true);
    }
  }

  /**
   * Closes one panel after a selection and applies the same pull-to-refresh rule as hideAllPanels.
   * A null fragment skips only the transaction.
   */
  private void hideFragment(Fragment fragment) {
    if (fragment != null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      transaction.hide(fragment);
      transaction.commit();
    }
    setPanelsEnabled(false);
    setRefreshEnabled(false);
    // 不显示分类栏且未滚动时允许下拉刷新
    if (showTypeBar.equals("0") && scrollOffset == 0) {
      refreshLayout.setEnableRefresh(true);
      setRefreshEnabled(true);
    }
  }
  /**
   * Drives automatic paging of a ViewPager every 5 seconds. It holds the screen weakly, so pending
   * messages do not keep it alive.
   */
  public class BannerHandler extends Handler {
    private static final int MSG_AUTO_SCROLL = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_RESUME = 3;
    private static final int MSG_TOUCH = 4;
    private static final long SCROLL_DELAY_MS = 5000L;
    private ViewPager pager;
    private int currentPosition = 0;
    private long lastTouchTime = 0;
    private WeakReference<ShangouList> ownerRef;

    BannerHandler(WeakReference<ShangouList> ownerRef) {
      this.ownerRef = ownerRef;
    }

    void setPager(ViewPager pager) {
      this.pager = pager;
    }

    /**
     * Clears position, touch time and every queued message, so a new pager starts from item 0
     * without a stale auto-scroll.
     */
    void reset() {
      currentPosition = 0;
      lastTouchTime = 0;
      removeMessages(MSG_AUTO_SCROLL);
      removeMessages(MSG_PAUSE);
      removeMessages(MSG_RESUME);
      removeMessages(MSG_TOUCH);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // A null owner means the screen was collected, and the message is dropped.
      ShangouList activity = (ShangouList) ownerRef.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
      case MSG_AUTO_SCROLL:
        // Auto-advance is skipped when the user touched the pager less than 5000 ms ago. The next
        // tick is still queued, so scrolling resumes later.
        if (System.currentTimeMillis() - lastTouchTime >= SCROLL_DELAY_MS) {
          currentPosition++;
          if (pager != null) {
            pager.setCurrentItem(currentPosition);
          }
        }
        // Removing a queued tick before scheduling keeps at most one auto-scroll message pending,
        // so the interval never shortens.
        if (hasMessages(MSG_AUTO_SCROLL)) {
          removeMessages(MSG_AUTO_SCROLL);
        }
        sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY_MS);
        break;
      case MSG_PAUSE:
        if (hasMessages(MSG_AUTO_SCROLL)) {
          removeMessages(MSG_AUTO_SCROLL);
        }
        break;
      case MSG_RESUME:
        if (hasMessages(MSG_AUTO_SCROLL)) {
          removeMessages(MSG_AUTO_SCROLL);
        }
        sendEmptyMessageDelayed(MSG_AUTO_SCROLL, SCROLL_DELAY_MS);
        break;
      case MSG_TOUCH:
        // A touch message carries the pager position in arg1, so auto-scroll continues from where
        // the user left it.
        currentPosition = msg.arg1;
        lastTouchTime = System.currentTimeMillis();
        break;
      default:
        break;
      }
    }
  }

  /**
   * Pager that loops over its images. With two or more, the count is Integer.MAX_VALUE and
   * positions are mapped back onto the list.
   */
  public class LoopPagerAdapter extends PagerAdapter {
    private ArrayList<ImageView> images;

    public LoopPagerAdapter(ArrayList<ImageView> arrayList) {
      images = arrayList;
    }

    @Override
    public int getCount() {
      // With 0 or 1 images the real count is returned, so a single image does not loop.
      if (images.size() <= 1) {
        return images.size();
      }
      return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Maps a virtual position onto the image list, for example position 7 with 3 images gives
      // index 1. The negative check keeps the index in range for negative input.
      int realPos = position % images.size();
      if (realPos < 0) {
        realPos = realPos + images.size();
      }
      ImageView view = images.get(realPos);
      // The same ImageView can be requested for another position while still attached, so it is
      // detached from its old parent before being added.
      ViewParent parent = view.getParent();
      if (parent != null) {
        ViewGroup vp = (ViewGroup) parent;
        vp.removeView(view);
      }
      container.addView(view);
      return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
  }

  /**
   * True when the event falls outside the focused EditText's window bounds. Any other focused
   * view, or none, returns false, so focus is kept.
   */
  private boolean isTouchOutsideEdit(View view, MotionEvent event) {
    if (view != null && (view instanceof EditText)) {
      int[] location = { 0, 0 };
      view.getLocationInWindow(location);
      int i = location[0];
      int j = location[1];
      int k = j + view.getHeight();
      int m = i + view.getWidth();
      // The bounds are exclusive, so a touch exactly on an edge counts as outside.
      return !(event.getX() > i) || !(event.getX() < m) || !(event.getY() > j) || !(event.getY() < k);
    }
    return false;
  }

  
  // 筛选+排序，刷新listview
  public void reloadList() {
    pageIndex = 1;
    listRefreshLayout.resetNoMoreData();
    hasMore = true;
    loadedIds = ",";
    loading = false;
    loadList();
  }
  /**
   * Looks up a drawable by name in this package. getIdentifier returns 0 for an unknown name, and
   * parseConfig uses 0 to drop categories without an icon.
   */
  private int getDrawableId(String drawableName) {
    Context context = getBaseContext();
    try {
      return getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    } catch (Exception e) {
      return 0;
    }
  }
  /**
   * Finds and wires all views and adapters. It must run before initFilterButtons and
   * initFragments, which read the buttons found here.
   */
  private void initViews() {
    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText(title);
    // Search mode shows only the search box in the header, so the title is hidden.
    if (searchMode) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
    }
    rightButton = ((RelativeLayout) findViewById(R.id.btn_right));
    rightButton.setOnClickListener(this);
    leftButton = ((RelativeLayout) findViewById(R.id.btn_left));
    leftButton.setOnClickListener(this);
    waitOpenLayoutUnused = ((LinearLayout) findViewById(R.id.ll_search_head));
    appBarLayout = ((AppBarLayout) findViewById(R.id.appBarLayout));
    // Reacts to app bar collapse: it toggles the sticky tab strip and filter bar, the shadow, and
    // pull-to-refresh through onStateChanged.
    appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
      @Override
      public void onOffset(AppBarLayout appBarLayout, int offset) {
      if (showTypeBar.equals("1")) {
        int y = (int) btnShowLayout.getY();
        // The sticky copies appear once the collapse reaches the filter bar's y minus
        // headerOffset. Example: y=600 and headerOffset 123 means offsets of 477 or more.
        if (Math.abs(offset) >= y - headerOffset) {
          if (typeHideScroll.getVisibility() == View.INVISIBLE) {
            typeHideScroll.setVisibility(View.VISIBLE);
            btnShowHideLayout.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            // Re-centers the selected tab in both strips each time the sticky strip appears or
            // hides, so it is visible in whichever strip is shown.
            scrollToType(false, currentCategory);
          }
        } else {
          if (typeHideScroll.getVisibility() == View.VISIBLE) {
            typeHideScroll.setVisibility(View.INVISIBLE);
            btnShowHideLayout.setVisibility(View.INVISIBLE);
            shadowView.setVisibility(View.GONE);
            scrollToType(false, currentCategory);
          }
        }
      } else {
        // typeScroll 、 typeHideScroll gone状态
        if (Math.abs(offset) > dp5) {
          shadowView.setVisibility(View.VISIBLE);
        } else {
          shadowView.setVisibility(View.GONE);
        }
        // Recorded only in this branch. The panel and back handlers use it to allow
        // pull-to-refresh only when fully expanded.
        scrollOffset = offset;
      }
      }
  
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, CollapseState state) {
        // The outer pull-to-refresh works only with the app bar fully expanded. This stops a
        // downward drag from refreshing mid-collapse.
        if (state == CollapseState.EXPANDED) {
          refreshLayout.setEnableRefresh(true);
          setRefreshEnabled(false);
        } else if (state == CollapseState.COLLAPSED) {
          refreshLayout.setEnableRefresh(false);
          setRefreshEnabled(true);
        } else {
          refreshLayout.setEnableRefresh(false);
          setRefreshEnabled(false);
        }
      }
    });
    // setDragCallback仅在CoordinatorLayout已经使用后才可以获取到behavior对象
    if (ViewCompat.isLaidOut(appBarLayout)) {
      // 已经走完布局逻辑了
      setDragCallback2(new AppBarLayout.Behavior.DragCallback() {
        @Override
        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
          // Always allows dragging the app bar by touch, including when the list below is short or
          // empty.
          return true;
        }
      });
    } else {
      // 未走完布局逻辑
      appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Removes itself first so the callback is installed once, after the first layout gives
          // the app bar its behavior.
          appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          setDragCallback2(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
              return true;
            }
          });
        }
      });
    }  
    setPanelsEnabled(false);
    setRefreshEnabled(false);
    typeLayout = (LinearLayout) findViewById(R.id.ll_type);
    typeScroll = (HorizontalScrollView) findViewById(R.id.hs_type);
    typeHideLayout = (LinearLayout) findViewById(R.id.ll_type_hide);
    typeHideScroll = (HorizontalScrollView) findViewById(R.id.hs_type_hide);
    scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
    scrollView.setVisibility(View.VISIBLE);
    loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
    loadingLayout.setVisibility(View.GONE);
    noDataLayout = (LinearLayout) findViewById(R.id.include_no_data);
    noDataLayout.setVisibility(View.GONE);
    waitOpenLayout = (LinearLayout) findViewById(R.id.include_wait_open);
    waitOpenLayout.setVisibility(View.GONE);
    loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
    loadingImage.loadListAnimation();
    // 列表
    listRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
    listRefreshLayout.setVisibility(View.GONE);
    // Each adapter is given the field list itself, so later clear, add and addAll on topItems or
    // bottomItems are what it displays after a notify.
    listAdapter = new MyAdapter(MyAdapter.TYPE_LIST);
    listAdapter.setItems(topItems);
    listView = (RecyclerView) findViewById(R.id.listview);
    noDataAdapter = new MyAdapter(MyAdapter.TYPE_NORMAL);
    noDataAdapter.setItems(bottomItems);
    noDataListView = (RecyclerView) findViewById(R.id.listview_nodata);
    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    listView.setLayoutManager(manager);
    listView.setAdapter(listAdapter);
    LinearLayoutManager listManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    noDataListView.setLayoutManager(listManager);
    noDataListView.setAdapter(noDataAdapter);
    // 刷新
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
    // The outer refresh layout only refreshes. Paging belongs to listRefreshLayout.
    refreshLayout.setEnableLoadMore(false);
    refreshLayout.setRefreshHeader(new ShangouRefreshHeader(this));
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshView) {
        System.out.println("print info refresh.setOnRefreshListener onRefresh");
        // The header collapses immediately. Progress is shown by the loading section that loadList
        // displays for page 1.
        ShangouList.this.refreshLayout.finishRefresh(0);
        if (!isLoggedIn()) {
          openLogin();
          return;
        }
        if (loading) {
          return;
        }
        // A manual refresh keeps the app bar where it is, because pendingScroll false makes the
        // next page-1 response skip the scroll.
        ShangouList.this.pendingScroll = false;
        // Re-fetches the category config as well, so new tabs from the server appear on refresh.
        requestSortConfig();
        reloadList();
      }

    });
    // 列表刷新
    listRefreshLayout.setEnableRefresh(false);
    listRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshView) {
        navigateTo("onrefresh");
        listRefreshLayout.finishRefresh();
      }
    });
    listRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshView) {
        // Requests pageIndex, which the last normal response already advanced. loadList stops when
        // hasMore is false or a request is in flight.
        loadList();
      }
    });
    ((ClassicsFooter) listRefreshLayout.getRefreshFooter()).setFinishDuration(0);
    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
  
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (ShangouList.this.destroyed) {
          return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          Glide.with(ShangouList.this).resumeRequests();
        }
      }
  
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (ShangouList.this.destroyed) {
          return;
        }
        // Image loads pause only on fast moving steps above scrollThresholdUp and resume on slow
        // steps or at rest, which keeps fling scrolling smooth.
        if (Math.abs(dy) > scrollThresholdUp && listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
          Glide.with(ShangouList.this).pauseRequests();
        } else if (Math.abs(dy) < scrollThresholdDown) {
          Glide.with(ShangouList.this).resumeRequests();
        }
      }
    });
    // 按钮
    btnShowLayout = (LinearLayout) findViewById(R.id.ll_btn_show);
    // The top and sticky filter bars use the same child ids, so each button is looked up inside
    // its own container.
    areaBtn = (ShopHomeMorePaixuBtn) btnShowLayout.findViewById(R.id.btn_area);
    areaBtn.setOnClickListener(this);
    sortBtn = (ShopHomeMorePaixuBtn) btnShowLayout.findViewById(R.id.btn_sort);
    sortBtn.setOnClickListener(this);
    filterBtn = (ShopHomeMorePaixuBtn) btnShowLayout.findViewById(R.id.btn_shaixuan);
    filterBtn.setOnClickListener(this);
    searchEdit = (EditText) findViewById(R.id.edit_search_head);
    // In search mode the keyword from the intent is shown in the box at start.
    if (AppUtils.isNotBlank(searchKeyword)) {
      searchEdit.setText(searchKeyword);
    }
    clearSearchLayout = (LinearLayout) findViewById(R.id.ll_clear_head);
    clearSearchLayout.setVisibility(View.GONE);
    clearSearchLayout.setOnClickListener(this);
    btnShowHideLayout = (LinearLayout) findViewById(R.id.ll_btn_show_hide);
    btnShowHideLayout.setOnClickListener(this);
    // 先隐藏 滚动后显示
    btnShowHideLayout.setVisibility(View.INVISIBLE);
    stickyAreaBtn = (ShopHomeMorePaixuBtn) btnShowHideLayout.findViewById(R.id.btn_area);
    stickyAreaBtn.setOnClickListener(this);
    stickySortBtn = (ShopHomeMorePaixuBtn) btnShowHideLayout.findViewById(R.id.btn_sort);
    stickySortBtn.setOnClickListener(this);
    stickyFilterBtn = (ShopHomeMorePaixuBtn) btnShowHideLayout.findViewById(R.id.btn_shaixuan);
    stickyFilterBtn.setOnClickListener(this);
    shadowView = (TextView) findViewById(R.id.tv_shadow);
    setupSearchBox();
  }

  // 按地区距离值查找下标
  public int findDistanceIndex(String value) {
    // Linear search of the distance values. It returns the first matching index or -1 when the
    // value is not configured.
    int len = YellowPageData.distanceValues.length;
    for (int i = 0; i < len; i++) {
      if (YellowPageData.distanceValues[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Parses the category config into the static tab arrays. Key "1" holds food and "17" shopping,
   * each an array of [id, name] pairs.
   */
  private void parseConfig(String config) {
    // A blank config leaves the current arrays untouched.
    if (!AppUtils.isNotBlank(config)) return;
    try {
      JSONObject json = new JSONObject(config);
      JSONArray meishi = json.optJSONArray("1");
      if (meishi != null && meishi.length() > 0) {
        int len = meishi.length();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
          JSONArray arr = meishi.getJSONArray(i);
          // Entries with fewer than two elements are skipped rather than failing the whole config.
          if (arr == null || arr.length() < 2) {
            continue;
          }
          String id = arr.getString(0);
          String value = arr.getString(1);
          // Only categories with a bundled "_on" icon are kept. For example, with
          // [["0","All"],["5","X"]] and only the icon for "0", the result is codes ["0"] and names
          // ["All"].
          int resId = getDrawableId("shop_diandan_meishi_" + id + "_on");
          // 资源中不存在
          if (resId == 0) {
            continue;
          }
          ids.add(id);
          values.add(value);
        }
        // Copies into arrays of exactly the kept size, so ids and names stay index-aligned for
        // buildTypeTabs.
        int size = ids.size();
        String[] codes = new String[size];
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
          codes[i] = ids.get(i);
          names[i] = values.get(i);
        }
        // Replaced only when the JSON array is non-empty. A missing key keeps the previous or
        // built-in values.
        FilterOptions2.foodSubcategoryCodes = codes;
        FilterOptions2.foodSubcategoryNames = names;
      }

      JSONArray gouwu = json.optJSONArray("17");
      if (gouwu != null && gouwu.length() > 0) {
        int len = gouwu.length();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
          JSONArray arr = gouwu.getJSONArray(i);
          if (arr == null || arr.length() < 2) {
            continue;
          }
          String id = arr.getString(0);
          String value = arr.getString(1);
          int resId = getDrawableId("shop_diandan_gouwu_" + id + "_on");
          // 资源中不存在
          if (resId == 0) {
            continue;
          }
          ids.add(id);
          values.add(value);
        }
        int size = ids.size();
        String[] codes = new String[size];
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
          codes[i] = ids.get(i);
          names[i] = values.get(i);
        }
        FilterOptions2.shoppingCodeAlt = codes;
        FilterOptions2.shoppingLabels = names;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Rebuilds both tab strips from the static arrays for the given category: an icon strip and a
   * sticky text strip with an underline. Child i of each strip corresponds to typeIds[i].
   */
  private void buildTypeTabs(String key) {
    if (showTypeBar.equals("1")) {
      try {
        // 重新赋值 typeIds typeNames
        if (key.equals("meishi")) {
          // typeIds and typeNames point at the shared static arrays. loadList reads
          // typeIds[typeIndex] as catid, so typeIndex must stay within their length.
          typeIds = FilterOptions2.foodSubcategoryCodes;
          typeNames = FilterOptions2.foodSubcategoryNames;
        } else {
          typeIds = FilterOptions2.shoppingCodeAlt;
          typeNames = FilterOptions2.shoppingLabels;
        }
        int len = typeIds.length;
        // 重构前先移除重建
        typeLayout.removeAllViews();
        // Scroll is reset with the children removed. The delayed scrollToType at the end
        // re-centers a non-first selection once widths are known.
        typeScroll.scrollTo(0, 0);
        String prefix;
        if (key.equals("meishi")) {
          prefix = "shop_diandan_meishi_";
        } else {
          prefix = "shop_diandan_gouwu_";
        }
        for (int i = 0; i < len; i++) {
          String id = typeIds[i];
          View v = View.inflate(this, R.layout.shop_shangou_type_item, null);
          ImageView imageView = (ImageView) v.findViewById(R.id.img);
          TextView tv = (TextView) v.findViewById(R.id.tv_title);
            tv.setText(typeNames[i]);
            // Only typeIndex gets the "_on" icon, yellow text and bold. The rest get "_off" icons
            // and the default text style.
            if (i == typeIndex) {
              imageView.setBackgroundResource(getDrawableId(prefix + id + "_on"));
              tv.setTextColor(getResources().getColor(R.color.color_yellow));
              tv.getPaint().setFakeBoldText(true);
            } else {
              imageView.setBackgroundResource(getDrawableId(prefix + id + "_off"));
            }
          // 点击事件
          final int index = i;
          LinearLayout l = (LinearLayout) v.findViewById(R.id.ll_root);
              l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Any open panel closes first, even if the click is then refused for login or
                  // loading.
                  hideAllPanels();
                  if (!isLoggedIn()) {
                    openLogin();
                    return;
                  }
                  if (loading) {
                    return;
                  }
                  // Clicking the already-selected tab does not reload.
                  if (typeIndex != index) {
                    typeIndex = index;
                    currentCategory = id;
                    updateTypeTabs();
                    // Only the icon strip clears pendingScroll, so the app bar stays put. A click
                    // in the sticky strip keeps the flag, and the filter bar scrolls up under the
                    // header.
                    pendingScroll = false;
                    scrollToType(false, currentCategory);
                    reloadList();
                  }
                }
              });
          typeLayout.addView(v);
        }


        // 隐藏layout操作
        // 重构前先移除重建
        typeHideLayout.removeAllViews();
        typeHideScroll.scrollTo(0, 0);
        for (int i = 0; i < len; i++) {
          String id = typeIds[i];
          View v = View.inflate(this, R.layout.shangou_shop_type_item, null);
          ImageView line = (ImageView) v.findViewById(R.id.img_line);
          TextView tv = (TextView) v.findViewById(R.id.tv_title);
          String sortText = typeNames[i];
            // 第一项显示为"全部"
            if (i == 0) {
              if (key.equals("meishi")) {
                sortText = "全部美食";
              } else if (key.equals("gouwu")) {
                sortText = "全部百货";
              }
            }
            tv.setText(sortText);
            if (i == typeIndex) {
              tv.setTextColor(getResources().getColor(R.color.color_yellow));
              tv.getPaint().setFakeBoldText(true);
              line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
          // 点击事件
            final int index = i;
            RelativeLayout l = (RelativeLayout) v.findViewById(R.id.rl_root);
            l.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                hideAllPanels();
                if (!isLoggedIn()) {
                  openLogin();
                  return;
                }
                if (loading) {
                  return;
                }
                if (typeIndex != index) {
                  typeIndex = index;
                  currentCategory = id;
                  updateTypeTabs();
                  scrollToType(false, currentCategory);
                  reloadList();
                }
              }
            });
          typeHideLayout.addView(v);
        }
        // Widths are 0 until the new children are laid out, so centering a non-first tab waits 100
        // ms. The first tab is already at scroll 0.
        if (typeIndex != 0) {
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              scrollToType(true, currentCategory);
            }
          }, 100l);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * One Rect is reused across calls to avoid an allocation on every ACTION_DOWN.
   */
  private Rect tmpRect = null;
  /**
   * True when the screen point lies inside the view's on-screen rectangle, built from
   * getDrawingRect's size shifted by the view's screen location.
   */
  private boolean isPointInView(View v, int x, int y) {
    if (tmpRect == null) {
      tmpRect = new Rect();
    }
    v.getDrawingRect(tmpRect);
    int[] v1loc = new int[2];
    v.getLocationOnScreen(v1loc);
    tmpRect.left = v1loc[0];
    tmpRect.top = v1loc[1];
    tmpRect.right += v1loc[0];
    tmpRect.bottom += v1loc[1];
    if (tmpRect.contains(x, y)) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN decides focus. A press outside the focused search box, and not on its clear
    // button, drops focus and hides the keyboard.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View focusedView = getCurrentFocus();
      // The clear button is excluded so tapping it empties the field without first losing focus,
      // which would restore the old keyword.
      if (isTouchOutsideEdit(focusedView, ev) && !isPointInView(clearSearchLayout, (int)ev.getX(), (int)ev.getY())) {
        searchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
        if (imm.isActive()) {
          imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
      }
      return super.dispatchTouchEvent(ev);
    }
    // Other actions follow the normal activity path: window first, then onTouchEvent when nothing
    // consumed them.
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }

  /**
   * Scrolls both tab strips so the tab with the given id is centered. An unknown id falls back to
   * the first tab.
   */
  private void scrollToType(boolean animation, String key) {
    int len = typeIds.length;
    int index = 0;
    for (int i = 0; i < len; i++) {
      if (typeIds[i].equals(key)) {
        index = i;
        break;
      }
    }
    // globalX sums the widths of tabs 0 through index, so it is the right edge of the selected
    // tab. globalCenterX is that tab's own width. The same is done for the sticky strip.
    int globalX = 0;
    int globalCenterX = 0;
    int globalXHide = 0;
    int globalCenterXHide = 0;
    for (int i = 0; i <= index; i++) {
      View v = typeLayout.getChildAt(i);
      int viewWidth = v.getWidth();
      globalX += viewWidth;
      if (i == index) {
        globalCenterX = viewWidth;
      }
      View vHide = typeHideLayout.getChildAt(i);
      int viewHideWidth = vHide.getWidth();
      globalXHide += viewHideWidth;
      if (i == index) {
        globalCenterXHide = viewHideWidth;
      }
    }
    // 选中项在X轴居中显示
    int start = (int)(globalX - (screenWidth + globalCenterX - DisplayUtils.dpToPx(this, 15.0F)) / 2.0F);
    // start centers the tab with a 15dp shift. Example: five 200px tabs, selected index 4, screen
    // 1080 and 15dp=45px gives 1000 - (1080+200-45)/2 = 382. Negative results, for tabs near the
    // left, are clamped to 0.
    if (start < 0) {
      start = 0;
    }
    int startTmp = (int)(globalXHide - (screenWidth + globalCenterXHide - DisplayUtils.dpToPx(this, 15.0F)) / 2.0F);
    if (startTmp < 0) {
      startTmp = 0;
    }
    // The animated variant waits 100 ms so freshly added tabs have been measured.
    if (animation) {
      final int startTmpH = startTmp;
      final int startH = start;
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          typeScroll.smoothScrollTo(startH, 0);
          typeHideScroll.smoothScrollTo(startTmpH, 0);
        }
      }, 100l);
    } else {
      typeScroll.smoothScrollTo(start, 0);
      typeHideScroll.smoothScrollTo(startTmp, 0);
    }
  }
  
  /**
   * Restyles the existing tabs of both strips for the new typeIndex without rebuilding them, so
   * scroll positions are kept.
   */
  private void updateTypeTabs() {
    int len = typeLayout.getChildCount();
    String prefix;
    if (categoryKey.equals("meishi")) {
      prefix = "shop_diandan_meishi_";
    } else {
      prefix = "shop_diandan_gouwu_";
    }
    for (int i = 0; i < len; i++) {
      View v = typeLayout.getChildAt(i);
      ImageView iv = (ImageView) v.findViewById(R.id.img);
      TextView tv = (TextView) v.findViewById(R.id.tv_title);
      // Assumes both strips have as many children as typeIds, which holds because buildTypeTabs
      // builds all three from the same length.
      String id = typeIds[i];
      View vHide = typeHideLayout.getChildAt(i);
      TextView tvHide = (TextView) vHide.findViewById(R.id.tv_title);
      ImageView lineHide = (ImageView) vHide.findViewById(R.id.img_line);
      if (i == typeIndex) {
    	  int type = getDrawableId(prefix + id + "_on");
        iv.setBackgroundResource(type);
        tv.setTextColor(getResources().getColor(R.color.color_yellow));
        tv.getPaint().setFakeBoldText(true);

          tvHide.setTextColor(getResources().getColor(R.color.color_yellow));
          tvHide.getPaint().setFakeBoldText(true);
          lineHide.setVisibility(View.VISIBLE);

      } else {
    	  int type = getDrawableId(prefix + id + "_off");
        iv.setBackgroundResource(type);
        tv.setTextColor(0xff8c8c8c);
        tv.getPaint().setFakeBoldText(false);

          tvHide.setTextColor(getResources().getColor(R.color.text_color_black_202005));
          tvHide.getPaint().setFakeBoldText(false);
          lineHide.setVisibility(View.INVISIBLE);

      }
    }
  }
  
  /**
   * Adds the three panels to one container, all hidden, and stores them in area, sort, filter
   * order to match the checkbox arrays.
   */
  private void initFragments() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    areaFragment = new FragmentShopAreaList_Shangou();
    //排序界面
    sortFragment = new FragmentShopSortList_Shangou();
    //筛选界面
    filterFragment = new FragmentShopShaixuan_Shangou();
    transaction.add(R.id.fragment_container, areaFragment);
    transaction.add(R.id.fragment_container, sortFragment);

    transaction.add(R.id.fragment_container, filterFragment);

    // 初始化隐藏
    transaction.hide(areaFragment);
    transaction.hide(sortFragment);
    transaction.hide(filterFragment);
    fragments = new Fragment[3];
    fragments[0] = areaFragment;
    fragments[1] = sortFragment;
    fragments[2] = filterFragment;
    transaction.commit();
  }
  
  /**
   * Sets default labels and builds the checkbox arrays used to track which panel is open. Both
   * arrays hold three entries.
   */
  private void initFilterButtons() {
    areaBtn.setText("全部商区");
    sortBtn.setText("智能排序");
    filterBtn.setText("筛选");
    stickyAreaBtn.setText("全部商区");
    stickySortBtn.setText("智能排序");
    stickyFilterBtn.setText("筛选");
    topCheckBoxes = new CheckBox[] { areaBtn.getCheckBtn(), sortBtn.getCheckBtn(), filterBtn.getCheckBtn() };
    hideCheckBoxes = new CheckBox[] { stickyAreaBtn.getCheckBtn(), stickySortBtn.getCheckBtn(), stickyFilterBtn.getCheckBtn() };
    areaBtn.setOnClickListener(this);
    sortBtn.setOnClickListener(this);
    filterBtn.setOnClickListener(this);
  }
  private void setPanelsEnabled(boolean enabled) {
  }

  private void setRefreshEnabled(boolean enabled) {
  }

  private void initDataState() {
  }
  /**
   * Copies the area and sort labels from the saved indices. With the defaults (area flag "0",
   * areaIndex -1, sortIndex -1), neither label changes.
   */
  private void refreshFilterLabels() {
    if (areaTypeFlag.equals("0") && areaIndex != -1) {
      areaBtn.setText(FilterOptions2.districtNamesEn[areaIndex]);
      stickyAreaBtn.setText(FilterOptions2.districtNamesEn[areaIndex]);
      areaName = FilterOptions2.districtNamesEn[areaIndex];
    } else if (areaTypeFlag.equals("1") && areaSubIndex != -1) {
      areaBtn.setText(YellowPageData.distanceLabels[areaSubIndex]);
      stickyAreaBtn.setText(YellowPageData.distanceLabels[areaSubIndex]);
      areaName = YellowPageData.distanceLabels[areaSubIndex];
    }
    if (sortIndex != -1) {
      sortBtn.setText(FilterOptions2.sortOptions[sortIndex]);
      stickySortBtn.setText(FilterOptions2.sortOptions[sortIndex]);
    }
  }

  // 专题链接打开专题页
  private void openLink(String url) {
    // Links containing "vppcomzhuanti" open in ZhuantiAct. Any other non-blank URL only passes a
    // message to navigateTo, and a blank one does nothing.
    if (!isLoggedIn()) {
      openLogin();
      return;
    }
    if (AppUtils.isNotBlank(url)) {
      if (url.contains("vppcomzhuanti")) {
        startActivity(new Intent(this, ZhuantiAct.class).putExtra("url", url));
      } else {
        navigateTo("列表页");
      }
    }
  }
  
  /**
   * Installs the drag callback on the app bar's behavior, which exists only after the
   * CoordinatorLayout has laid it out.
   */
  private void setDragCallback2(AppBarLayout.Behavior.DragCallback dragCallback) {
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    ((AppBarLayout.Behavior) params.getBehavior()).setDragCallback(dragCallback);
  }
  
  /**
   * Collapses the app bar to the given offset. Example: top 477 sets the behavior's offset to
   * -477.
   */
  private void setAppBarOffset(int top, boolean force) {
    // Without force, the bar moves only while the sticky strip is still invisible, so a bar
    // already collapsed past the filter bar is not pulled back down.
    if (typeHideScroll.getVisibility() == View.INVISIBLE || force) {
      CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
      if (behavior instanceof AppBarLayout.Behavior) {
        ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-top);
      }
    }
  }
  /**
   * Holder for the last-page footer row. It binds nothing.
   */
  public class FooterViewHolder extends RecyclerView.ViewHolder {

    FooterViewHolder(@NonNull View itemView) {
      super(itemView);
    }
    
  }

  /**
   * Caches the views of one shop row so binding does not repeat findViewById.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    protected ImageView img;
    protected TextView discountTv;
    protected TextView discount2Tv;
    protected LinearLayout xiuxiTv;
    protected TextView titleTv;
    protected TextView priceTv;
    protected ImageView starImg;
    protected TextView starTv;
    protected TextView tagTv;
    protected TextView peisongTv;
    protected TextView timeTv;
    protected TextView yuyueTv;
    protected LinearLayout productListLayout;
    protected LinearLayout productLayout;
    protected TextView newTv;
    protected RelativeLayout xiuxiLayout;
    protected TextView distanceTv;
    protected TextView statusTv;
    protected TextView typeTv;
    private TextView lineTop;
    private TextView areaTv;

    ItemViewHolder(@NonNull View itemView) {
      super(itemView);
      this.itemView = itemView;
      lineTop = (TextView)itemView.findViewById(R.id.tv_line_top);
      img = (ImageView) itemView.findViewById(R.id.img);
      titleTv = (TextView) itemView.findViewById(R.id.tv_title);
      areaTv = (TextView) itemView.findViewById(R.id.tv_area);
      typeTv = (TextView) itemView.findViewById(R.id.tv_type);
      distanceTv = (TextView) itemView.findViewById(R.id.tv_distance);
      discountTv = (TextView) itemView.findViewById(R.id.tv_discount);
      discount2Tv = (TextView) itemView.findViewById(R.id.tv_discount_2);
      starImg = (ImageView) itemView.findViewById(R.id.img_star);
      starTv = (TextView) itemView.findViewById(R.id.tv_star);
      tagTv = (TextView) itemView.findViewById(R.id.tv_tag);
      peisongTv = (TextView) itemView.findViewById(R.id.tv_peisong);
      timeTv = (TextView) itemView.findViewById(R.id.tv_time);
      productLayout = (LinearLayout) itemView.findViewById(R.id.ll_product);
      productListLayout = (LinearLayout) itemView.findViewById(R.id.ll_product_list);
      priceTv = (TextView) itemView.findViewById(R.id.tv_price);
      newTv = (TextView) itemView.findViewById(R.id.tv_xin);
      xiuxiLayout = (RelativeLayout) itemView.findViewById(R.id.rl_xiuxi);
      xiuxiTv = (LinearLayout) itemView.findViewById(R.id.rl_xiuxi_content);
      statusTv = (TextView) itemView.findViewById(R.id.tv_status);
      yuyueTv = (TextView) itemView.findViewById(R.id.tv_yuyue);
    }
    
  }

  /**
   * Binds shop rows from a shared MapPoi list and adds a footer for the sentinel row. The type
   * flag decides whether the first row's top divider is hidden.
   */
  public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TYPE_LIST = "list";
    private static final String TYPE_NORMAL = "normal";
    // "list" 列表  "normal"无下拉
    private String listType = TYPE_NORMAL;
    private ArrayList<MapPoi> items = new ArrayList<MapPoi>();

    public MyAdapter(String type) {
      listType = type;
    }

    /**
     * Keeps the given list itself, not a copy, so the owner's later changes show after a notify.
     */
    public void setItems(ArrayList<MapPoi> list) {
      items = list;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
      // Footer holders need no binding and fall through to the empty branch.
      if (viewHolder instanceof ItemViewHolder) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        MapPoi item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
  
          @Override
          public void onClick(View v) {
            // A row tap opens the shop page: for key "42" the URL becomes the order base plus
            // "m/shop-42.html". Without a base URL, ZhuantiAct gets an empty string.
            String url = AppUtils.getFlashValue(ShangouList.this, "order");
            if (AppUtils.isNotBlank(url)) {
              url = url + "m/shop-" + item.getKey() + ".html";
            } else {
              url = "";
            }
            startActivity(new Intent(ShangouList.this, ZhuantiAct.class).putExtra("url", url));
          }
        });
        // 只有列表需要
        if (listType.equals(TYPE_LIST)) {
          // In the paged list the first row has no top divider, so the list does not start with a
          // line.
          if (position == 0) {
            holder.lineTop.setVisibility(View.GONE);
          } else {
            holder.lineTop.setVisibility(View.VISIBLE);
          }
        }


        String url2 = item.getCity();
        // The thumb URL was stored with setCity. The placeholder, error and fallback images come
        // from imageOptions.
        Glide.with(ShangouList.this).load(url2).apply(imageOptions).into(holder.img);

        // The discount text appears in two labels, and both hide together when blank.
        String val = item.getDetailLink();
        if (AppUtils.isNotBlank(val)) {
          holder.discountTv.setVisibility(View.VISIBLE);
          holder.discountTv.setText(val);
          holder.discount2Tv.setVisibility(View.VISIBLE);
          holder.discount2Tv.setText(val);
        } else {
          holder.discountTv.setVisibility(View.GONE);
          holder.discount2Tv.setVisibility(View.GONE);
        }

        String district = item.getDistrict();
        // 是否营业
        if (AppUtils.isNotBlank(district)) {
          // The status block appears only when the status text, stored in district, is non-blank.
          // The time and appoint lines inside it are then shown or hidden on their own.
          holder.xiuxiLayout.setVisibility(View.VISIBLE);
          holder.statusTv.setText(Html.fromHtml(district));
          // 营业时间
          String shortDesc = item.getShortDesc();
          if (AppUtils.isNotBlank(shortDesc)) {
            holder.timeTv.setText(Html.fromHtml(shortDesc));
            holder.timeTv.setVisibility(View.VISIBLE);
          } else {
            holder.timeTv.setVisibility(View.GONE);
          }
          // 预约
          String nexttime = item.getWebsite();
          // This reads the appoint value stored with setWebsite. nexttime was stored with
          // setShortDesc and is shown above.
          if (AppUtils.isNotBlank(nexttime)) {
            holder.yuyueTv.setText(Html.fromHtml(nexttime));
            holder.yuyueTv.setVisibility(View.VISIBLE);
          } else {
            holder.yuyueTv.setVisibility(View.GONE);
          }
        } else {
          holder.xiuxiLayout.setVisibility(View.GONE);
        }

        holder.titleTv.setText(Html.fromHtml(item.getName()));

        String stars = item.getArea();
        if (AppUtils.isBlank(stars)) {
          stars = "0";
        }
        holder.starTv.setText(stars);
        // Float.valueOf throws NumberFormatException on non-numeric text. Blank was already
        // replaced with "0".
        float star = Float.valueOf(stars);
        // Bands by rating: 0 hides the star icon and shows the no-rating text. For example 3.7 is
        // below 4 and gets star3, while 4.5 and above get star5.
        if (star == 0) {
          holder.starImg.setVisibility(View.GONE);
          holder.starTv.setText("暂无评分");
          holder.starTv.setTextColor(0xff8c8c8c);
          holder.starTv.getPaint().setFakeBoldText(false);
        } else {
          holder.starImg.setVisibility(View.VISIBLE);
          holder.starTv.getPaint().setFakeBoldText(true);
          if (star < 0.5) {
            holder.starImg.setBackgroundResource(R.drawable.star1);
            holder.starTv.setTextColor(0xffeaeaea);
          }
          else if (star < 3) {
            holder.starImg.setBackgroundResource(R.drawable.star2);
            holder.starTv.setTextColor(0xfffee3a7);
          }
          // 低星
          else if (star < 4) {
            holder.starImg.setBackgroundResource(R.drawable.star3);
            holder.starTv.setTextColor(0xfffcb823);
          }
          // 中等
          else if (star < 4.5) {
            holder.starImg.setBackgroundResource(R.drawable.star4);
            holder.starTv.setTextColor(0xfffd8023);
          }
          // 高分
          else if (star >= 4.5) {
            holder.starImg.setBackgroundResource(R.drawable.star5);
            holder.starTv.setTextColor(0xffd93131);
          }
        }

        String price = item.getBrief();
        if (AppUtils.isNotBlank(price)) {
          holder.priceTv.setVisibility(View.VISIBLE);
          holder.priceTv.setText("人均 " + price);
        } else {
          holder.priceTv.setVisibility(View.GONE);
        }

        String othertag = item.getSummary();
        if (AppUtils.isNotBlank(othertag)) {
          holder.tagTv.setVisibility(View.VISIBLE);
          holder.tagTv.setText(Html.fromHtml(othertag));
        } else {
          holder.tagTv.setVisibility(View.GONE);
        }

        String peisong = item.getOpenHours();
        if (AppUtils.isNotBlank(peisong)) {
          holder.peisongTv.setVisibility(View.VISIBLE);
          holder.peisongTv.setText(peisong);
        } else {
          holder.peisongTv.setVisibility(View.GONE);
        }

        // 区域名
        holder.areaTv.setText(item.getImageUrl());
        // 类型名
        holder.typeTv.setText(item.getAddressLine());

        // 距离
        float distance = item.getWeight();
        // -1 means no distance from the server. Values of 1,000,000 m and above are also hidden.
        if (distance == -1f || distance >= 1000000f) {
          holder.distanceTv.setVisibility(View.GONE);
        } else {
          // Below 1 km the distance shows in whole metres, for example 850 gives "850m". Otherwise
          // one decimal in km, for example 2345 gives "2.3km".
          DecimalFormat df = new DecimalFormat("#.0");
          float distance2 = distance / 1000;
          String final_distance = "";
          if (distance2 < 1.0) {
            final_distance = (int) distance + "m";
          } else {
            final_distance = df.format(distance2) + "km";
          }
          holder.distanceTv.setText(final_distance);
          holder.distanceTv.setVisibility(View.VISIBLE);
        }

        // 商品列表
        ArrayList<ProfileBean> list2 = item.getMenus();
        //有商品
        if (!AppUtils.isListEmpty(list2)) {
          holder.productLayout.setVisibility(View.VISIBLE);
          // 重构前先移除重建
          holder.productListLayout.removeAllViews();
          for (int i = 0; i < list2.size(); i++) {
            ProfileBean bean = list2.get(i);
            View v = View.inflate(ShangouList.this, R.layout.shop_shangou_product_item, null);
            String priceValue = bean.getNickname();
            TextView tv = (TextView) v.findViewById(R.id.tv_price);
            if (AppUtils.isBlank(priceValue)) {
              tv.setVisibility(View.GONE);
            } else {
              tv.setVisibility(View.VISIBLE);
              tv.setText(priceValue);
            }

            String promotion = bean.getAvatarUrl();
            tv = (TextView) v.findViewById(R.id.tv_discount);
            if (AppUtils.isBlank(promotion)) {
              tv.setVisibility(View.GONE);
            } else {
              tv.setVisibility(View.VISIBLE);
              tv.setText(promotion);
            }

            String original_price = bean.getEmail();
            tv = (TextView) v.findViewById(R.id.tv_price_origin);
            if (AppUtils.isBlank(original_price)) {
              tv.setVisibility(View.GONE);
            } else {
              tv.setVisibility(View.VISIBLE);
              tv.setText(original_price);
              // The original price is struck through, and the other product labels keep the
              // layout's paint.
              tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            String pname = bean.getBio();
            tv = (TextView) v.findViewById(R.id.tv_name);
            if (AppUtils.isBlank(pname)) {
              tv.setVisibility(View.GONE);
            } else {
              tv.setVisibility(View.VISIBLE);
              tv.setText(Html.fromHtml(pname));
            }
  
            String jumpurl = bean.getLocation();
            v.setOnClickListener(new View.OnClickListener() {
  
              @Override
              public void onClick(View v) {
                // A product with its own URL opens that URL. Otherwise the tap falls back to the
                // shop page built like the row tap.
                if (AppUtils.isNotBlank(jumpurl)) {
                  startActivity(new Intent(ShangouList.this, ZhuantiAct.class).putExtra("url", jumpurl));
                } else {
                  String url = AppUtils.getFlashValue(ShangouList.this, "order");
                  if (AppUtils.isNotBlank(url)) {
                    url = url + "m/shop-" + item.getKey() + ".html";
                  } else {
                    url = "";
                  }
                  startActivity(new Intent(ShangouList.this, ZhuantiAct.class).putExtra("url", url));
                }
              }
            });
            holder.productListLayout.addView(v);
          }

        } else {
          holder.productLayout.setVisibility(View.GONE);
        }

        String rate = item.getRate();
        //new_open 1 属于新开 0 不是
        if (AppUtils.isNotBlank(rate) && rate.equals("1")) {
          holder.newTv.setVisibility(View.VISIBLE);
        } else {
          holder.newTv.setVisibility(View.GONE);
        }
      } else if (viewHolder instanceof FooterViewHolder) {

      }

      
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      // Type 0 is a shop row and anything else is the footer, matching getItemViewType.
      if (viewType == 0) {
        View v = LayoutInflater.from(ShangouList.this).inflate(R.layout.shop_shangou_item_new, viewGroup, false);
        return new ItemViewHolder(v);
      } else {
        View v = LayoutInflater.from(ShangouList.this).inflate(R.layout.shangou_item_footer, viewGroup, false);
        return new FooterViewHolder(v);
      }
    }
  
    @Override
    public int getItemViewType(int position) {
      // The footer sentinel is the only MapPoi with visible set to true. A null entry is also
      // treated as a footer.
      MapPoi m = items.get(position);
      if (m != null && !m.isVisible()) {
        return 0;
      } else {
        return 1;
      }
    }
  }
  
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // When the activity is recreated from saved state, setup stops after super.onCreate, so none
    // of the views or requests below are set up.
    if (bundle != null) {
      return;
    }
    app = MyApplication.getInstance();
    app.addActivity(this);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    setContentView(R.layout.act_shop_shangou_list);
    ActivityHelper helper = new ActivityHelper();
    helper.attach(this);
    setImmersionBarConfig(helper);
    paused = false;
    pref = new PrefsStore(this);
    dp5 = DisplayUtils.dpToPx(this, 5.0F);
    // The same no-picture drawable covers placeholder, error and missing URL for all shop
    // thumbnails.
    imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
    int dp4 = DisplayUtils.dpToPx(this, 4.0F);
    RoundedCornersTransform rcTransform = new RoundedCornersTransform(dp4);
    // The height the header covers when the app bar collapses, used to stop the filter bar just
    // below it.
    headerOffset = DisplayUtils.dpToPx(this, 41.0F);
    String orderUrl = AppUtils.getFlashValue(this, "order");
    if (AppUtils.isNotBlank(orderUrl)) {
      webOrderUrl = orderUrl + "m/my/orderList.html";
    }
    scrollThresholdUp = DisplayUtils.dpToPx(this, 100.0F);
    scrollThresholdDown = DisplayUtils.dpToPx(this, 1.0F);
    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    Intent intent = getIntent();
    title = intent.getStringExtra("title");
    if (AppUtils.isBlank(title)) {
      title = "";
    }
    String url = intent.getStringExtra("url");
    // Search mode skips the URL parameters and the category tabs, and the request then omits pid
    // and catid.
    searchMode = intent.getBooleanExtra("search", false);
    if (searchMode) {
      searchKeyword = intent.getStringExtra("searchKey");
      if (AppUtils.isBlank(searchKeyword)) {
        searchKeyword = "";
      }
    }
    // Views first, then the button arrays, then the panels. Each step uses fields the previous one
    // set.
    initViews();
    initFilterButtons();
    initFragments();
    refreshFilterLabels();
    initDataState();
    // 读取已保存的分类配置
    String last = pref.getString("flashorderTypeSort");
    if (AppUtils.isNotBlank(last)) {
      parseConfig(last);
    }
    if (!searchMode) {
      parseUrlParams(url);
    } else {
      // 搜索模式下隐藏分类栏
      showTypeBar = "0";
      typeScroll.setVisibility(View.GONE);
      typeHideScroll.setVisibility(View.GONE);
      btnShowHideLayout.setVisibility(View.VISIBLE);
    }
    // Initial key from the values parseUrlParams may have set. It is compared against lastQueryKey
    // once the first response sets it.
    queryKey = orderBy + areaId + areaTypeFlag + "&" + listTime + listType + listPrice + listOpen + "&" + distance;
    requestSortConfig();
    loadList();
  }
  /**
   * Posts one page of the shop list with the current category, filters, keyword and location.
   * ShopListCallback updates paging and views afterwards.
   */
  public void loadList() {
    // Guards run in order: no more data, not logged in, request already in flight. Each ends the
    // load-more animation so the footer does not keep spinning.
    if (!hasMore) {
      navigateTo("没有更多数据了");
      listRefreshLayout.finishLoadMore();
      return;
    }
    listRefreshLayout.setEnableLoadMore(true);
    if (!isLoggedIn()) {
      openLogin();
      listRefreshLayout.finishLoadMore();
      return;
    }
    if (loading) {
      listRefreshLayout.finishLoadMore();
      return;
    }
    lastRequestTime = System.currentTimeMillis();
    // The filter buttons are highlighted whenever any of the four filters differs from "-1".
    if (listTime.equals("-1") && listType.equals("-1") && listPrice.equals("-1") && listOpen.equals("-1")) {
      filterBtn.setHighlighted(false);
      stickyFilterBtn.setHighlighted(false);
    } else {
      filterBtn.setHighlighted(true);
      stickyFilterBtn.setHighlighted(true);
    }
    // 显示加载
    if (pageIndex == 1) {
      scrollView.setVisibility(View.VISIBLE);
      loadingLayout.setVisibility(View.VISIBLE);
      loadingImage.startSpinning();
      noDataLayout.setVisibility(View.GONE);
      waitOpenLayout.setVisibility(View.GONE);
      listRefreshLayout.setVisibility(View.GONE);
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("controlAction", "dianpu/orderShopList5.8.6");
    params.put("pageIndex", pageIndex + "");
    if (!searchMode) {
      if (categoryKey.equals("meishi")) {
        params.put("pid", "1");
      } else {
        params.put("pid", "17");
      }
      // catid is the selected tab's id. This needs buildTypeTabs to have filled typeIds outside
      // search mode.
      params.put("catid", typeIds[typeIndex]);
    }
    params.put("orderby", orderBy);
    params.put("areaid", areaId);

    // list_search is "1" only when some filter is set, and each unset filter is sent as an empty
    // string.
    if (listTime.equals("-1") && listType.equals("-1") && listPrice.equals("-1") && listOpen.equals("-1")) {
      params.put("list_search", "");
    } else {
      params.put("list_search", "1");
    }

    if (listTime.equals("-1")) {
      params.put("list_time", "");
    } else {
      params.put("list_time", listTime);
    }
    if (listType.equals("-1")) {
      params.put("list_type", "");
    } else {
      params.put("list_type", listType);
    }
    if (listPrice.equals("-1")) {
      params.put("list_pirce", "");
    } else {
      params.put("list_pirce", listPrice);
    }
    if (listOpen.equals("-1")) {
      params.put("list_open", "");
    } else {
      params.put("list_open", listOpen);
    }

    if (AppUtils.isNotBlank(discountFlag) && discountFlag.equals("1")) {
      params.put("discount", discountFlag);
    }
    // Sent on every request, so an empty keyword clears a previous search on the server side.
    params.put("keywords", searchKeyword);
    String longitude = pref.getString("lastLocationLongitude");
    String latitude = pref.getString("lastLocationLatitude");
    if (AppUtils.isNotBlank(distance)) {
      params.put("distance", distance);
    }
    // Coordinates are sent only when hasValidLocation accepts the stored values.
    if (hasValidLocation()) {
      params.put("longitude", longitude);
      params.put("latitude", latitude);
    }
    params.put("flashorderfrom", "list");
    // Set just before posting. Every callback, success or failure, clears it.
    loading = true;
    HttpHelper.postDefault(this, params, 0, new ShopListCallback());
  }
  /**
   * Fetches the shop index config used to rebuild the category tabs. Skipped silently when not
   * logged in.
   */
  public void requestSortConfig() {
    if (!isLoggedIn()) {
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("controlAction", "dianpu/orderShopIndex");
    HttpHelper.postDefault(this, params, 15000, new TypeConfigCallback());
  }

  /**
   * A location counts as usable unless the stored country is "CN" or both stored coordinates are
   * zero or blank. A non-numeric stored value makes parseFloat throw.
   */
  private boolean hasValidLocation() {
    if (pref.getString("locationCountry").equals("CN")) {
      // 不支持定位
      return false;
    }
    String lastLng = pref.getString("lastLocationLongitude");
    String lastLat = pref.getString("lastLocationLatitude");
    float lng = AppUtils.isNotBlank(lastLng)?Float.parseFloat(lastLng):0f;
    float lat = AppUtils.isNotBlank(lastLat)?Float.parseFloat(lastLat):0f;
    if (lng == 0 && lat == 0) {
      return false;
    }
    return true;
  }
  /**
   * Reads an "&"-separated key=value string into category, area, sort and filter fields, then
   * builds the tabs. Keys not listed are ignored.
   */
  private void parseUrlParams(String url) {
    String pid = "";
    String areaid = "";
    String catid = "";
    String orderby = "";
    String distanceTmp = "";
    String list_time = "";
    String list_type = "";
    String list_pirce = "";
    String list_open = "";
    String discount = "";
    String showTopCat = "";
    if (AppUtils.isNotBlank(url)) {
      String[] arr = url.split("&");
      if (arr != null && arr.length > 0) {
        for (int i = 0; i < arr.length; i++) {
          String a = arr[i];
          String[] arr2 = a.split("=");
          // Only pairs that split into exactly two parts count, so "flag" or "a=b=c" are ignored.
          if (arr2 != null && arr2.length == 2) {
            String key = arr2[0];
            String val = arr2[1];
            if (key.equals("pid")) {
              pid = val;
            } else if (key.equals("areaid")) {
              areaid = val;
            } else if (key.equals("catid")) {
              catid = val;
            } else if (key.equals("orderby")) {
              orderby = val;
            } else if (key.equals("distance")) {
              distanceTmp = val;
            } else if (key.equals("list_time")) {
              list_time = val;
            } else if (key.equals("list_type")) {
              list_type = val;
            } else if (key.equals("list_pirce")) {
              list_pirce = val;
            } else if (key.equals("list_open")) {
              list_open = val;
            }  else if (key.equals("discount")) {
              discount = val;
            } else if (key.equals("showtopcat")) {
              // 是否需要显示topcat 分类
              showTopCat = val;
            } else if (key.equals("title")) {
              // The title is applied directly to the header view, overriding the intent title.
              if (AppUtils.isNotBlank(val)) {
                titleView.setText(val);
              }
            }
          }
        }
      }
    }
    // pid "17" selects shopping; any other non-blank pid selects food. With no pid, the category
    // key keeps its default and the tabs are built for it. catid moves typeIndex only if it
    // matches a configured id.
    if (AppUtils.isNotBlank(pid)) {
      if (pid.equals("17")) {
        categoryKey = "gouwu";
        // 找到分类
        if (AppUtils.isNotBlank(catid)) {
          selectType(categoryKey, catid);
        }
      } else {
        categoryKey = "meishi";
        // 找到分类
        if (AppUtils.isNotBlank(catid)) {
          selectType(categoryKey, catid);
        }
      }
    }
    // Tabs are built even without pid, for the default category, so typeIds exists before loadList
    // runs.
    buildTypeTabs(categoryKey);
    // A known areaid selects that district and clears distance mode. An unknown id leaves the
    // defaults.
    if (AppUtils.isNotBlank(areaid)) {
      int index = FilterOptions2.findCodeIndex(areaid);
      if (index != -1) {
        areaTypeFlag = "0";
        areaId = areaid;
        areaTabIndex = 0;
        areaIndex = index;
        areaSubIndex = 0;
        distance = "";
        areaName = FilterOptions2.districtNamesEn[index];
        areaBtn.setText(areaName);
        stickyAreaBtn.setText(areaName);
      }
    } else if (AppUtils.isNotBlank(distanceTmp)) {
      if (hasValidLocation()) {
        int sortIndex2 = FilterOptions2.findSortIndex("2");
        if (sortIndex2 != -1) {
          if (sortIndex2 == 1) {
            if (hasValidLocation()) {
              orderBy = "2";
              sortIndex = sortIndex2;
              sortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
              stickySortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
            }
          } else {
            orderBy = orderby;
            sortIndex = sortIndex2;
            sortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
            stickySortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
          }
        }
      }
    }
    // An explicit orderby is applied after the distance branch and replaces its result. The sort
    // at index 1 is accepted only with a usable location, matching onSortSelected.
    if (AppUtils.isNotBlank(orderby)) {
      int sortIndex2 = FilterOptions2.findSortIndex(orderby);
      if (sortIndex2 != -1) {
        if (sortIndex2 == 1) {
          if (hasValidLocation()) {
            orderBy = orderby;
            sortIndex = sortIndex2;
            sortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
            stickySortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
          }
        } else {
          orderBy = orderby;
          sortIndex = sortIndex2;
          sortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
          stickySortBtn.setText(FilterOptions2.sortOptions[sortIndex2]);
        }
      }
    }
    if (AppUtils.isNotBlank(list_type)) {
      listType = list_type;
    }
    if (AppUtils.isNotBlank(list_time)) {
      listTime = list_time;
    }
    if (AppUtils.isNotBlank(list_open)) {
      listOpen = list_open;
    }
    if (AppUtils.isNotBlank(list_pirce)) {
      listPrice = list_pirce;
    }
    if (AppUtils.isNotBlank(discount)) {
      discountFlag = discount;
    }
    // showtopcat "0" hides both tab strips and keeps the sticky filter bar visible from the start.
    if (AppUtils.isNotBlank(showTopCat)) {
      showTypeBar = showTopCat;
      if (showTopCat.equals("0")) {
        typeScroll.setVisibility(View.GONE);
        typeHideScroll.setVisibility(View.GONE);
        btnShowHideLayout.setVisibility(View.VISIBLE);
      }
    }
  }
  /**
   * Sets typeIndex and currentCategory when catid is in the category's id list. An unknown catid
   * leaves the first tab selected.
   */
  private void selectType(String key, String catid) {
    String[] ids = null;
    if (key.equals("meishi")) {
      ids = FilterOptions2.foodSubcategoryCodes;
    } else {
      ids = FilterOptions2.shoppingCodeAlt;
    }
    int len = ids.length;
    for (int i = 0; i < len; i++) {
      if (catid.equals(ids[i])) {
        typeIndex = i;
        currentCategory = catid;
        break;
      }
    }
  }
  /**
   * Routes header, filter bar and clear button taps. The top and sticky copies of each filter
   * button share an id, so both reach the same case.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.btn_right:
      // The order list needs the order base URL, a login and no auto-login already running.
      if (AppUtils.isBlank(webOrderUrl)) {
        navigateTo("请求失败");
        return;
      }
      if (!isLoggedIn()) {
        openLogin();
        return;
      }
      if (requesting) {
        return;
      }
      // With a stored uid and auto-login key, the session is renewed before the order page opens.
      // Otherwise the login screen opens.
      if (!pref.getString("uid").equals("") && !pref.getString("loginautokey").equals("")) {
        requesting = true;
        AppUtils.autoLogin(ShangouList.this, new Handler() {
  
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
              return;
            }
            // The handler gets 2 on success and opens the order page. The other handled codes pass
            // an error to navigateTo. Each handled case clears requesting.
            switch (msg.what) {
              case 0:
              navigateTo(msg.getData().getString("errorStr"));
              requesting = false;
              break;
              case 1:
              navigateTo("请求超时，请检查网络后重试");
              requesting = false;
              break;
              case 2:
                // 登录成功
              requesting = false;
              if (destroyed) {
                return;
              }
              startActivity(new Intent(ShangouList.this, ZhuantiAct.class).putExtra("url", webOrderUrl));
              break;
              case 3:
                // 登录失败
                navigateTo(msg.getData().getString("errorStr"));
                requesting = false;
              break;
              default:
            }
          }
        });
      } else {
        startActivity(new Intent(ShangouList.this, LoginAct.class));
      }
      break;
    case R.id.btn_left:
      finish();
      break;
    case R.id.btn_area:
      if (!isLoggedIn()) {
        openLogin();
        return;
      }
      if (loading) {
        return;
      }
      // 商圈
      toggleFilterPanel(areaBtn, hideCheckBoxes[0], fragments[0]);
      // On first open the panel selection defaults to the first entry.
      if (areaIndex == -1) {
        // 默认选择全部商区
        areaIndex = 0;
      }
      if (areaTabIndex == -1) {
        areaTabIndex = 0;
      }
      // Tab 0 lists districts and uses areaIndex. Tab 1 lists distances and uses areaSubIndex.
      if (areaTabIndex == 0) {
        areaFragment.subAdapter.setSelectedIndex(areaIndex);
        areaFragment.subAreaList.setSelection(areaIndex);
      } else if (areaTabIndex == 1) {
        areaFragment.subAdapter.setSelectedIndex(areaSubIndex);
        areaFragment.subAreaList.setSelection(areaSubIndex);
      }
      break;
    case R.id.btn_sort:
      if (!isLoggedIn()) {
        openLogin();
        return;
      }
      if (loading) {
        return;
      }
      // 排序
      toggleFilterPanel(sortBtn, hideCheckBoxes[1], fragments[1]);
      if (sortIndex == -1) {
        sortIndex = 0;
      }
      // Seeds the sort panel with the current sort, or the first option when none was chosen, and
      // scrolls it into view.
      ShopSortAdapter sortAdapter = sortFragment.areaAdapter;
      sortAdapter.selectedIndex = sortIndex;
      sortAdapter.notifyDataSetChanged();
      // 选中的排序滚动到可见位置
      sortFragment.areaListView.setSelection(sortIndex);
      break;
    case R.id.btn_shaixuan:
      if (!isLoggedIn()) {
        openLogin();
        return;
      }
      if (loading) {
        return;
      }
      // 筛选
      toggleFilterPanel(filterBtn, hideCheckBoxes[2], fragments[2]);
      // The filter panel is shown with the four current filter values preselected.
      filterFragment.selectItems(listTime, listType, listPrice, listOpen);
      break;
    case R.id.ll_clear_head:
      // Clears only the box. The keyword in effect stays until a new search is submitted.
      searchEdit.setText("");
      break;
    default:
      break;
    }
  }
  // 三个都需要处理
  public void toggleFilterPanel(ShopHomeMorePaixuBtn clickedBtn, CheckBox checkBox, Fragment fragment) {
    // Opens, closes or switches a filter panel for the tapped button, then makes sure the sticky
    // filter bar is visible and pull-to-refresh is off while a panel is open.
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    boolean checked = checkBox.isChecked();
    // The collapse offset that parks the filter bar under the header, so the opened panel drops
    // down from a fixed position.
    int top = (int) btnShowLayout.getY() - ShangouList.this.headerOffset;
    boolean pendingNeedRefresh = false;
    // With no button chosen before, the panel simply opens.
    if (selectedBtn == null) {
      // 没有已选按钮则直接打开
      checkBox.setChecked(true);
      setAppBarOffset(top, false);
      setPanelsEnabled(true);
      setRefreshEnabled(true);
      transaction.show(fragment);
      pendingNeedRefresh = true;
    } else {
      // 判断是不是当前的
      if (selectedBtn == clickedBtn) {
        if (fragment.isHidden()) {
          setAppBarOffset(top, false);
          setPanelsEnabled(true);
          setRefreshEnabled(true);
          transaction.show(fragment);
          pendingNeedRefresh = true;
        } else {
          transaction.hide(fragment);
          setPanelsEnabled(false);
          setRefreshEnabled(false);
        }
        checkBox.setChecked(!checked);
      } else {
        // A different button first closes all panels in the same transaction, so only one panel is
        // ever shown.
        hideFragments(transaction);
        setAppBarOffset(top, false);
        setRefreshEnabled(true);
        setPanelsEnabled(true);
        transaction.show(fragment);
        checkBox.setChecked(true);
        pendingNeedRefresh = true;
      }
    }
    // Recorded even when the panel was just closed, so the next tap on it reopens it through the
    // same-button branch.
    selectedBtn = clickedBtn;
    transaction.commit();
    // 隐藏的分类栏，重新显示   
    if (showTypeBar.equals("1")) {
      if (typeHideScroll.getVisibility() == View.INVISIBLE) {
        typeHideScroll.setVisibility(View.VISIBLE);
        btnShowHideLayout.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        scrollToType(false, currentCategory);
        refreshLayout.setEnableRefresh(false);
        setRefreshEnabled(false);
      }
    } else {
      if (btnShowHideLayout.getVisibility() == View.INVISIBLE) {
          btnShowHideLayout.setVisibility(View.VISIBLE);
      }
      // Without the tab bar, refresh is off while a panel opened and back on when one closed with
      // the app bar fully expanded.
      if (pendingNeedRefresh) {
        refreshLayout.setEnableRefresh(false);
        setRefreshEnabled(false);
      } else if (scrollOffset == 0) {
        refreshLayout.setEnableRefresh(true);
        setRefreshEnabled(true);
      }
    }
  }
  // 隐藏所有的fragment
  public void hideFragments(FragmentTransaction transaction) {
    // Unchecks the sticky checkboxes and hides every panel in the caller's transaction. The caller
    // commits it.
    for (int i = 0; i < topCheckBoxes.length; i++) {
      hideCheckBoxes[i].setChecked(false);
    }
    for (int i = 0; i < fragments.length; i++) {
      transaction.hide(fragments[i]);
    }
  }

  // 商圈页选择后回调
  @Override
  public void onAreaSelected(String flag, String areaid, int tab, int areaIndexTmp, String name) {
    // Area panel result. Flag "0" selects a district by id. Flag "1" selects a distance by index
    // and requires a usable location before anything changes.
    if (flag.equals("1")) {
      if (pref.getString("locationCountry").equals("CN")) {
        // 不支持定位
        navigateTo("您所在的国家不支持");
        return;
      }
      String lastLng = pref.getString("lastLocationLongitude");
      String lastLat = pref.getString("lastLocationLatitude");
      float lng = AppUtils.isNotBlank(lastLng)?Float.parseFloat(lastLng):0f;
      float lat = AppUtils.isNotBlank(lastLat)?Float.parseFloat(lastLat):0f;
      boolean error = (lng == 0 && lat == 0);
      if (error) {
        navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
        return;
      }
    }
    // The query fields are updated before the key check, so a repeated choice still leaves them
    // set to the same values.
    if (flag.equals("0")) {
      areaTypeFlag = "0";
      areaId = areaid;
      distance = "";
    } else if (flag.equals("1")) {
      areaTypeFlag = "1";
      areaId = "0";
      distance = YellowPageData.distanceValues[areaIndexTmp];
    }
    // Example: choosing district "7" with default sort and filters gives "170&-1-1-1-1&". If that
    // equals lastQueryKey, the panel closes without reloading.
    queryKey = orderBy + areaId + areaTypeFlag + "&" + listTime + listType + listPrice + listOpen + "&" + distance;
    hideFragment(fragments[0]);
    hideCheckBoxes[0].setChecked(false);
    if (queryKey.equals(lastQueryKey)) {
      return;
    }
    // From here on the choice is new, so labels and indices change and page 1 is requested.
    this.areaTabIndex = tab;
    if (flag.equals("0")) {
      areaTypeFlag = "0";
      areaId = areaid;
      areaIndex = areaIndexTmp;
      areaBtn.setText(name);
      stickyAreaBtn.setText(name);
      areaName = name;
      reloadList();
    } else {
      // Distance mode rechecks the location before reloading, as the check at the top of this
      // method does.
      if (pref.getString("locationCountry").equals("CN")) {
        // 不支持定位
        navigateTo("您所在的国家不支持");
        return;
      }
      String lastLng = pref.getString("lastLocationLongitude");
      String lastLat = pref.getString("lastLocationLatitude");
      float lng = AppUtils.isNotBlank(lastLng)?Float.parseFloat(lastLng):0f;
      float lat = AppUtils.isNotBlank(lastLat)?Float.parseFloat(lastLat):0f;
      boolean error = (lng == 0 && lat == 0);
      if (error) {
        navigateTo("定位失败，不支持此功能");
        return;
      }
      areaTypeFlag = "1";
      areaId = "0";
      areaIndex = -1;
      areaSubIndex = areaIndexTmp;
      areaBtn.setText(name);
      stickyAreaBtn.setText(name);
      areaName = "所有地区";
      reloadList();
    }
  }
  
  @Override
  public void onSortSelected(String orderby, String name, int index) {
      // The sort at index 1 is refused without a usable location, and the panel stays open.
      if (index == 1 && !hasValidLocation()) {
        navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
        return;
      }
    orderBy = orderby;
    sortIndex = index;
    hideFragment(fragments[1]);
    hideCheckBoxes[1].setChecked(false);
    // The key uses the new orderby. An unchanged key closes the panel without relabeling or
    // reloading.
    queryKey = orderby + areaId + areaTypeFlag + "&" + listTime + listType + listPrice + listOpen + "&" + distance;
    
    if (queryKey.equals(lastQueryKey)) {
      return;
    }
    sortBtn.setText(name);
    stickySortBtn.setText(name);
      reloadList();
  }
  
  @Override
  public void applyFilter(String time, String type, String pirce, String open) {
    // Filter panel result. "-1" in any value means not set. The panel closes and the list reloads
    // only when the query key changed.
    listTime = time;
    listType = type;
    listPrice = pirce;
    listOpen = open;
    hideFragment(fragments[2]);
    hideCheckBoxes[2].setChecked(false);
    queryKey = orderBy + areaId + areaTypeFlag + "&" + time + type + pirce + listOpen + "&" + distance;
    if (queryKey.equals(lastQueryKey)) {
      return;
    }
      reloadList();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // From here on every pending callback returns at its first check.
    destroyed = true;
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Session analytics are paused and resumed with the screen.
    MobclickAgent.onPause(this);
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // savedState comes from the base class. When it is set, the status bar update and flag changes
    // below are skipped.
    if (savedState != null) {
      return;
    }
    if (TabHostAct.instance != null) {
      TabHostAct.instance.updateStatusBar(this, "tab_shop_shangou", 0f);
    }
    if (firstResume) {
      firstResume = false;
    }
    paused = false;
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first closes any open panel and finishes the screen only when none was open.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // 先收起展开的面板
      handleBack();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void finish() {
    // Removes this screen from the application's activity list before finishing, then plays the
    // reverse slide transition.
    MyApplication.getInstance().removeActivity(ShangouList.class);
    super.finish();
    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
  }
}
