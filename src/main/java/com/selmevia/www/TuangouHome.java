/*
 * Runs a shop listing home screen made of a search box, a row of category tabs, an auto-scrolling
 * ad banner and three filter panels (area, sort, filter) that all feed one list view. onCreate
 * builds the views, then the filter buttons, then the hidden panel fragments, and then either
 * opens login or starts the first list load from the default filter fields. Each panel callback
 * writes the shared filter fields, builds requestKey from them and reloads the list only when the
 * key differs from lastRequestKey. loadHomeData fills the tabs and the banner from JSON arrays,
 * once. AppBarLayout dragging is switched on and off as panels open and close and as the bar
 * collapses.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.adapter.SearchViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_Shangou;
import com.quarevex.FragmentShopShaixuan_Shangou;
import com.quarevex.FragmentShopSortList_Shangou;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;
import com.view.RoundAngleFrameLayout;
import com.view.ShopHomeMorePaixuBtn;

import app.dialog.AdPopupDialog;

import model.ActivityHelper;
import app.model.AdItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import appbar.AppBarOffsetListener;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shop.HomeShopTuangouListView;

import app.adapter.ShopSortAdapter;

import app.config2.YellowPageData;
import app.config2.FilterOptions2;

/***
 * 商购首页
 */
public class TuangouHome extends BaseFragment implements OnClickListener, 
	FragmentShopAreaList_Shangou.OnAreaSelectedListener, FragmentShopSortList_Shangou.OnShangouSortSelectedListener, FragmentShopShaixuan_Shangou.FilterListener{
	/**
	 * Search field; a non-empty search is handed to the search screen and then the field is
	 * emptied, while searchKeyword keeps the submitted text.
	 */
	public EditText searchEdit;
	public LinearLayout clearSearchLayout;
	public ViewPager homePager;
	/**
	 * The one list view that receives every filter change; its loading flag is checked before tab,
	 * panel and search actions are allowed to proceed.
	 */
	public HomeShopTuangouListView shopController;
	
	/**
	 * List views in ViewPager page order; PageChangeListener indexes this list by page position,
	 * so a page and its entry must be added together, as initViews does.
	 */
	public List<HomeShopTuangouListView> presenters = new ArrayList<HomeShopTuangouListView>();
	
	/**
	 * Reaches the screen only through a weak reference; handleMessage drops every message once
	 * that reference is cleared or destroyed is set.
	 */
	public BannerHandler bannerHandler = new BannerHandler(new WeakReference<TuangouHome>(this));
	
	public ViewPager bannerPager;
	public RelativeLayout bannerLayout;
	public LinearLayout dotLayout;
	public BannerAdapter bannerAdapter;
	/**
	 * Backing list handed to bannerAdapter in onCreate while still empty; setupAdBanner appends
	 * the pages here later, so the adapter sees them without being rebuilt.
	 */
	public List<View> bannerViews = new ArrayList<View>();
	/**
	 * One indicator per ad as received, created before two-ad duplication, so its size can be
	 * smaller than the banner page list.
	 */
	public List<View> dotViews = new ArrayList<View>();
	public RoundAngleFrameLayout adContainer;
	public LinearLayout typeContainer;
	
	/**
	 * Parsed banner ads; setupAdBanner may append copies of the first two entries.
	 */
	public List<AdItem2> adItems = new ArrayList<AdItem2>();
	public ImageOptions imageOptions;
	
	/**
	 * Time in ms of the last banner page selection; automatic scrolling waits until
	 * SCROLL_DELAY_MS has passed since then.
	 */
	public long lastTouchTime = 0;
	/**
	 * Screen width in pixels, read in onCreate before initViews, which needs it to size the
	 * banner.
	 */
	public int screenWidth = 0;

	/******** 筛选操作 ********/
	// 筛选类型
	public LinearLayout btnContainer;
	/**
	 * Filter buttons; after initNavBarPaixu their check boxes sit in filterCheckBoxes as area 0,
	 * sort 1, filter 2.
	 */
	public ShopHomeMorePaixuBtn areaBtn, sortBtn, filterBtn;
	public RelativeLayout backLayout;
	public List<View> pageViews;
	public AppBarLayout appBar;
	// 当前选中的哪个筛选
	public ShopHomeMorePaixuBtn selectedBtn;
	// checkBox
	public CheckBox filterCheckBoxes[];
	// fragments
	public FragmentShopAreaList_Shangou areaFragment;
	/**
	 * Sort panel; onClick syncs its adapter selection to sortIndex each time the panel is toggled.
	 */
	public FragmentShopSortList_Shangou sortFragment;
	/**
	 * Filter panel; reports choices back through applyFilter.
	 */
	public FragmentShopShaixuan_Shangou filterFragment;
	public Typeface fontRegular, fontMedium;
	/**
	 * Same order as filterCheckBoxes (0 area, 1 sort, 2 filter); callbacks and clicks use these
	 * fixed indices, so the two arrays must stay aligned.
	 */
	public Fragment[] panelFragments;
	public PrefsStore preferences;
	/**
	 * Set in onDestroy; handler callbacks check it and do nothing afterwards.
	 */
	public boolean destroyed = false;
	public LoadingImageView loadingImage;
	public LinearLayout loadingLayout;
	public TextView shadowView;
	public CoordinatorLayout contentLayout;
	/**
	 * AppBarLayout 当前的折叠状态
	 */
	public AppBarOffsetListener.CollapseState offsetState;
	/**
	 * True while a login check is in flight, so repeated taps start only one check.
	 */
	public boolean loginChecking = false;
	/**
	 * Category tab views, null until loadHomeData replaces the array with one entry per category;
	 * updateTabHighlight skips null slots.
	 */
	public RelativeLayout[] typeItems=new RelativeLayout[3];
	/**
	 * Index of the selected category tab, into typeIds and typeItems.
	 */
	public int typeIndex=0;
	public RelativeLayout spareLayout;
	/** 最近一次 setDragEnabled 的参数 **/
	public boolean dragEnabled = true;

	/**
	 * Removes the screen from the application's activity list before finishing, then plays the
	 * reverse slide animation.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TuangouHome.class);
		super.finish();
		 overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Keeps the tab highlight and typeIndex in step with the list pager and asks that page's list
	 * to refresh when needed.
	 */
	public class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int pageIndex) {
			// pageIndex also indexes presenters, which holds one entry per pager page.
			typeIndex = pageIndex;
			updateTabHighlight(typeIndex);
			presenters.get(pageIndex).refreshIfNeeded();
		}
	}
	/**
	 * Pager adapter over a fixed list of banner views that appears endless when there are two or
	 * more views.
	 */
	public class BannerAdapter extends PagerAdapter{
		public ArrayList<View> items;
		public BannerAdapter(ArrayList<View> items){
			this.items = items;
		}
		@Override
		public int getCount() {
			// With zero or one view the banner does not loop, so the count is the real size.
			if(items.size()<=1){
				return items.size();
			}
			// Two or more views give a near-endless count; instantiateItem wraps every position
			// back onto the real list.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		//将布局加入容器中
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wraps the virtual position onto the real list, e.g. position 2001 with 4 views gives
			// 1; the next check only matters if the remainder were negative.
			int i = position % items.size();
			if (i<0){ 
				i = i + items.size(); 
			}
			View view = items.get(i);

			/**
			 * 先从父组件中移除
			 * **/
			ViewParent vp = view.getParent();
			// destroyItem leaves views attached, so a view can still sit in the pager at an old
			// position; it is detached first because a view can have only one parent.
			if(vp!=null){
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		// 视图复用，这里不移除
        @Override
         public void destroyItem(ViewGroup container, int position, Object object) { 
         } 
	}
	
	/**
	 * 自动滚动广告位的轮询Handler
	 *
	 */
	@SuppressLint("HandlerLeak")
	public class BannerHandler extends Handler {
		/**
		 * Page the next automatic scroll moves on from; MSG_USER_TOUCH resets it to the page
		 * actually shown, so scrolling resumes from where a swipe ended.
		 */
		public int currentBannerPage = 0;
		public WeakReference<TuangouHome>home;
		
	    public static final int MSG_SCROLL = 1;
	    public static final int MSG_STOP = 2;
	    public static final int MSG_RESTART = 3;
	    public static final int MSG_USER_TOUCH = 4;
	    
	    /**
	     * Minimum idle time after the last page selection before an automatic advance, and the
	     * interval between MSG_SCROLL checks.
	     */
	    public final static long SCROLL_DELAY_MS = 3000;
	     
	    public BannerHandler(WeakReference<TuangouHome>home) {
	    	this.home = home;
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	    	TuangouHome mainActivity = home.get();
	    	// Stops all banner work once the screen is gone, including re-arming the scroll loop.
	    	if(mainActivity==null||destroyed)return;
	        
	        switch (msg.what) {
	            case MSG_SCROLL:
	            	// Advances only if no page was selected within the last SCROLL_DELAY_MS;
	            	// otherwise this tick only re-arms.
	            	if(System.currentTimeMillis() - lastTouchTime>= SCROLL_DELAY_MS){
		            	currentBannerPage++;
		            	mainActivity.bannerPager.setCurrentItem(currentBannerPage);
	            	}
	            	
	                // Clears any other pending MSG_SCROLL before re-arming, so duplicate schedules
	                // collapse into a single loop.
	                if (mainActivity.bannerHandler.hasMessages(MSG_SCROLL)) {
	                	mainActivity.bannerHandler.removeMessages(MSG_SCROLL);
	                }
	                mainActivity.bannerHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
	                break;
	            case MSG_STOP:
	            	if(mainActivity.bannerHandler.hasMessages(MSG_SCROLL)){
	            		mainActivity.bannerHandler.removeMessages(MSG_SCROLL);
	            	}
	                break;
	            case MSG_RESTART:
	            	if(mainActivity.bannerHandler.hasMessages(MSG_SCROLL)){
	            		mainActivity.bannerHandler.removeMessages(MSG_SCROLL);
	            	}
	            	mainActivity.bannerHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
	                break;
	            case MSG_USER_TOUCH:
	            	// arg1 carries the selected pager position sent from the banner's
	            	// onPageSelected.
	            	currentBannerPage = msg.arg1;
	            	lastTouchTime = System.currentTimeMillis();
	            	break;
	        }
	    }
	}

	/**
	 * 列表加载结束：隐藏加载动画，成功时显示内容，失败时提示信息
	 */
	public void showLoadResult(boolean success, String message){
		// Hides the loading spinner in both outcomes; on failure the content area stays hidden and
		// only the message is passed to navigateTo.
		loadingLayout.setVisibility(View.GONE);
		loadingImage.stopSpinning();
		if(success){
			contentLayout.setVisibility(View.VISIBLE);
		}
		else {
			navigateTo(message);
		}
	}

	public void initNavBarPaixu(){
		areaBtn.setText("全部商区");
		sortBtn.setText("智能排序");
		filterBtn.setText("筛选");
		// Fixes the check box order to area, sort, filter, matching panelFragments; initViews must
		// already have found the three buttons.
		this.filterCheckBoxes = new CheckBox[]{areaBtn.getCheckBtn(), sortBtn.getCheckBtn(), filterBtn.getCheckBtn()};
		areaBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
	}

	/**
	 * Adds all three panel fragments to one container and hides them in the same transaction, so
	 * every panel starts closed; toggleFilterPanel and hidePanel then only show or hide them.
	 */
	public void initFragmentPanels(){
		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		areaFragment = new FragmentShopAreaList_Shangou();
		sortFragment = new FragmentShopSortList_Shangou();
		filterFragment = new FragmentShopShaixuan_Shangou();
		transaction.add(R.id.fragment_container, areaFragment);
		transaction.add(R.id.fragment_container, sortFragment);
		transaction.add(R.id.fragment_container, filterFragment);
		// 初始化的时候关闭
		transaction.hide(areaFragment);
		transaction.hide(sortFragment);
		transaction.hide(filterFragment);
		// Same order as filterCheckBoxes; callers address panels by these indices.
		this.panelFragments = new Fragment[]{
				areaFragment, sortFragment, filterFragment
		};
		transaction.commit();
	}

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When restored from saved state, setup is skipped entirely and the method returns right
        // after super.onCreate.
        if(savedInstanceState!=null){
            return;
        }
        app = MyApplication.getInstance();
        app.addActivity(this);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		setContentView(R.layout.act_shop_tuangou_home);

        ActivityHelper builder = new ActivityHelper();
        builder.setActivity(this);
        builder.setHeaderId(R.id.ll_header);
        // Gives the header view id to the base class's immersive status bar setup.
        setImmersionBarConfig(builder);

        preferences = new PrefsStore(this);
		imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getWidth is deprecated, hence the suppression on this method; the value is in
		// pixels.
		screenWidth = display.getWidth();
		
		fontRegular = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
		fontMedium = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);
		// The cast holds because bannerViews is created as an ArrayList; the adapter shares that
		// same list.
		bannerAdapter = new BannerAdapter((ArrayList<View>) bannerViews);

		// Order matters: initViews finds the buttons that initNavBarPaixu labels and wires, and
		// refreshPaixuLabel writes to those buttons.
		initViews();
		initNavBarPaixu();
		initFragmentPanels();
		this.refreshPaixuLabel();
		onSetupExtra();

		// Without login no list is loaded and the content stays hidden; with login the spinner
		// shows until the list reports back through showLoadResult.
		if(!isLoggedIn()){
			openLogin();
		}
		else {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
			// Argument order is typeId, sourceType, areaSubId, filterA, sortId, filterC, filterB,
			// areaCode, the same order refreshShopList uses.
			shopController.applyFilter(typeId,sourceType,areaSubId,filterA,sortId,filterC,filterB,areaCode);
		}

		// 广告
		{
			try {
				// Reads popup ad JSON for slot "4"; a missing "pic" or "url" key makes getString
				// throw, which the catch below prints, and no popup is shown.
				String json = AppUtils.getPopupAdJson(this,"4");
				if(AppUtils.isNotEmpty(json)){
					JSONObject jsonObject = new JSONObject(json);
					String pic = jsonObject.getString("pic");
					String linkUrl = jsonObject.getString("url");
					new AdPopupDialog(this,"4").showAd(pic,linkUrl);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
    }

	@Override
	public void onDestroy(){
	    super.onDestroy();
	    destroyed = true;
        // When saved state exists, the list views are not marked detached.
        if(this.savedState!=null){
            return;
        }

	    // Marks every list view detached once the screen is destroyed.
	    for(int i=0;i<presenters.size();i++){
	    	HomeShopTuangouListView presenter = presenters.get(i);
	    	presenter.setDetached(true);
	    }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Paired with onPause for page analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public final void initViews(){
		backLayout = (RelativeLayout)findViewById(R.id.btn_left);
		backLayout.setOnClickListener(this);

		searchEdit = (EditText)findViewById(R.id.edit_search_head);
		// Restores a previously submitted search term into the field.
		if(AppUtils.isNotEmpty(searchKeyword)){
			searchEdit.setText(searchKeyword);
		}
		clearSearchLayout = (LinearLayout)findViewById(R.id.ll_clear_head);
		clearSearchLayout.setVisibility(View.GONE);
		clearSearchLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the focused view is an EditText and the field
				// is non-empty.
				View v = getCurrentFocus();
				
				String searchQuery = searchEdit.getText().toString();
				if(v!=null && v instanceof EditText && !searchQuery.equals("")){
					clearSearchLayout.setVisibility(View.VISIBLE);
				}
				else {
					clearSearchLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		searchEdit.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard search action and a hardware Enter key.
				if(actionId==EditorInfo.IME_ACTION_SEARCH||(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					// A key event arrives for both press and release; only ACTION_DOWN goes on and
					// the other is consumed, so one key press searches once.
					if(event!=null && event.getAction()!=KeyEvent.ACTION_DOWN){
						return true;
					}
					String searchQuery = searchEdit.getText().toString().trim();
					if(!isLoggedIn()){
						openLogin();
						return true;
					}

					// Rejects a non-empty query shorter than 2 characters after trimming; an empty
					// query still reaches submitSearch, which then only hides the keyboard.
					if(AppUtils.isNotEmpty(searchQuery) && searchQuery.length()<2){
						navigateTo("最少输入2个有效字符");
						return true;
					}
					submitSearch(searchQuery);
					
					return true;
				}
				return false;
			}});
		loadingLayout = (LinearLayout)findViewById(R.id.include_loading);
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (LoadingImageView)findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		shadowView = (TextView)findViewById(R.id.tv_shadow);
		shadowView.setVisibility(View.GONE);
		
		contentLayout = (CoordinatorLayout)findViewById(R.id.cdl_content);
		contentLayout.setVisibility(View.GONE);

		appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
		appBar.addOnOffsetChangedListener(new AppBarOffsetListener(){
			@Override
			public void onStateChanged(AppBarLayout appBarLayout, CollapseState state) {
				// Stored so other code can read the latest collapse state.
				offsetState = state;

				// Expanded or moving: default dragging and no shadow. Collapsed: dragging blocked,
				// and the shadow shows only while the list's RecyclerView is visible.
				if(state== CollapseState.EXPANDED){
					setDragEnabled(false);
					shadowView.setVisibility(View.GONE);
				}
				else if(state== CollapseState.COLLAPSED){
					setDragEnabled(true);
					if(TuangouHome.this.shopController.recyclerView.getVisibility()==View.VISIBLE){
						shadowView.setVisibility(View.VISIBLE);
					} else {
						shadowView.setVisibility(View.GONE);
					}
				}
				else {
					setDragEnabled(false);
					shadowView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onOffset(AppBarLayout appBarLayout, int offset) {

			}
		});
		// 判断 AppBarLayout 是否被测量过
		if(ViewCompat.isLaidOut(appBar)){
			// The AppBarLayout's Behavior exists only after layout, so the callback that always
			// allows dragging is set now or after the first layout pass.
			setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
				@Override
				public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
					return true;
				}
			});
		}else {
			// One-shot listener: it removes itself on the first layout pass before setting the
			// callback.
			appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
						@Override
						public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
							return true;
						}
					});
				}
			});
		}
		setPanelOpen(false);
		// dragEnabled starts true, so this call is not skipped and installs the default drag
		// behaviour.
		setDragEnabled(false);
		
		//分区分类按钮初始化
		btnContainer = findViewById(R.id.ll_btn_show);
		// Listeners are set here and again in initNavBarPaixu; both point to this screen's
		// onClick.
		areaBtn = btnContainer.findViewById(R.id.btn_area);areaBtn.setOnClickListener(this);
		sortBtn = btnContainer.findViewById(R.id.btn_sort);sortBtn.setOnClickListener(this);
		filterBtn = btnContainer.findViewById(R.id.btn_shaixuan);filterBtn.setOnClickListener(this);
		// banner 初始化
		adContainer = (RoundAngleFrameLayout)findViewById(R.id.rf_ads_top);
		bannerPager = (ViewPager)findViewById(R.id.imgScrollView);
		bannerPager.setFocusable(false);
		dotLayout = (LinearLayout)findViewById(R.id.ll_dot);
		
		bannerLayout = (RelativeLayout)findViewById(R.id.rl_imgScrollView);
		bannerLayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bannerLayout.getLayoutParams();
		// banner 宽度为屏幕宽度减去 30dp，按 345:180 的比例计算高度
		int contentWidth = screenWidth - DisplayUtils.dpToPx(this, 30.0f);
		params.height = (int) (contentWidth * 180 / 345.0f);
		bannerLayout.setLayoutParams(params);
		
		typeContainer = (LinearLayout)findViewById(R.id.ll_type);
		typeContainer.removeAllViews();

		homePager = (ViewPager)findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();

		// The pager holds one page, this list view, so shopController and presenters.get(0) are
		// the same object.
		HomeShopTuangouListView controller = new HomeShopTuangouListView(this);
		pageViews.add(controller.getRootView());
		presenters.add(controller);
		shopController = controller;
		SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
		adapter.setViews(pageViews);
		homePager.setAdapter(adapter);
		homePager.setOnPageChangeListener(new PageChangeListener());
		// Keeps typeIndex inside presenters; with one page it becomes 0.
		if(typeIndex>=presenters.size()){
			typeIndex = 0;
		}
	}

	/**
	 * 切换 AppBarLayout 的拖动回调：为 true 时禁止拖动，为 false 时恢复默认行为
	 * @param enabled 开关
	 */
	public final void setDragEnabled(boolean enabled) {
		// Repeated calls with the same value do nothing, which also stops extra layout listeners
		// from piling up.
		if(enabled==dragEnabled) return;
		// true installs a callback that refuses every drag, so the user cannot drag the bar while
		// a panel is open or the bar is collapsed.
		if (enabled) {
			dragEnabled = true;
			if (ViewCompat.isLaidOut(appBar)) {
				setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
					@Override
					public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
						return false;
					}
				});
			} else {
				// AppBarLayout 尚未测量，等布局完成后再设置
				appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
							@Override
							public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
								return false;
							}
						});
					}
				});
			}
		} else {
			dragEnabled = false;
			if (ViewCompat.isLaidOut(appBar)) {
				// null returns the Behavior to its default dragging.
				setAppBarDragCallback(null);
			} else {
				// AppBarLayout 尚未测量，等布局完成后再设置
				appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setAppBarDragCallback(null);
					}
				});
			}
		}
	}
	
	public String searchKeyword = "";
	public final void submitSearch(String query){
		// Refused while the list is loading; the field keeps its text.
		if(shopController.loading){
			navigateTo("请稍后...");
			return;
		}

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the search screen opens or focus is cleared.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		// Stored even when empty, so clearing the field also resets the kept keyword.
		searchKeyword = query;
		
		searchEdit.clearFocus();

		// An empty query only hides the keyboard and clears focus; nothing is loaded.
		if(AppUtils.isNotEmpty(query)){
			// 查询
			Intent intent = new Intent(this, TuangouSearch.class);
			intent.putExtra("keywords", query);
			startActivity(intent);
			
			searchEdit.setText("");
		}
	}
	
	/**
	 * 切换到第二个分类
	 */
	public void resetToDefaultType(){
		// Closes any open panel first, even when login or loading stops the switch.
		hideAllPanels();
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		if(shopController.loading){
			return;
		}
		// Switches only if not already on index 1 and a non-empty second id exists; the list then
		// reloads for that category.
		if(typeIndex!=1 && typeIds.length>1 && AppUtils.isNotEmpty(typeIds[1])){
			typeId = typeIds[1];
			typeIndex = 1;
			updateTabHighlight(1);

			shopController.changeCategory(typeId);
		}
	}

	/**
	 * Shared filter fields read by refreshShopList and requestKey; "-1", "0" and "" are the unset
	 * defaults.
	 */
	public String sourceType="1";
	public String typeId="-1";
	
	public String areaSubId = "0";	
	
	public String sortId = "-1";	
	public String filterA = "-1";
	public String filterB = "-1";
	public String filterC = "-1";
	public String areaCode = "";
	
	/**
	 * Saved list positions used to restore button labels and panel selections; -1 means nothing
	 * chosen yet.
	 */
	public int sortIndex=-1;
	public int areaIndex=-1;
	public int areaTabIndex=-1;
	public int secondAreaIndex=0;
	
	public String tabType="0";
	public String selectedAreaName="区域";
	
	@Override
	public void onAreaSelected(String areaTab, String subAreaId, int areaTabIndex,
							   int areaSubIndex, String areaName) {
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		// The distance tab ("1") needs a usable location and is refused when the stored country is
		// "CN".
		if(areaTab.equals("1")){
			if(preferences.getString("locationCountry").equals("CN")){
				navigateTo("您所在的国家不支持");
				return;
			}
			if(!hasValidLocation()){
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
		}
		// Area tab "0" filters by sub-area id and clears areaCode; distance tab "1" resets the
		// sub-area to "0" and takes areaCode from distanceValues at areaSubIndex.
		if(areaTab.equals("0")){
			tabType = "0";
			areaSubId = subAreaId;
			areaCode = "";
		} else if(areaTab.equals("1")){
			tabType = "1";
			areaSubId = "0";
			areaCode = YellowPageData.distanceValues[areaSubIndex];
		}
		// e.g. defaults give "1" + "0" + "0" + "&" + "-1-1-1-1" + "&" + "" = "100&-1-1-1-1&".
		this.requestKey = sourceType+areaSubId+tabType+"&"+sortId+filterA+filterB+filterC+"&"+areaCode;

		// The panel closes and its check box clears even when the selection is unchanged.
		hidePanel(panelFragments[0]);
		filterCheckBoxes[0].setChecked(false);

		// An unchanged key skips the reload and the label update.
		if(requestKey.equals(lastRequestKey)){
			return;
		}
		this.areaTabIndex = areaTabIndex;
		if(areaTab.equals("0")){
			tabType = "0";
			areaSubId = subAreaId;
			
			this.areaIndex = areaSubIndex;
			
			areaBtn.setText(areaName);
			this.selectedAreaName = areaName;

			refreshShopList();
		}
		else {
			// Repeats the country and location checks from above before the distance selection is
			// applied.
			if(preferences.getString("locationCountry").equals("CN")){
				navigateTo("您所在的国家不支持");
				return;
			}
			if(!hasValidLocation()){
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
			
			tabType = "1";
			areaSubId = "0";
			
			this.areaIndex = -1;
			this.secondAreaIndex = areaSubIndex;
			
			areaBtn.setText(areaName);
			this.selectedAreaName = "所有地区";

			refreshShopList();
		}
	}
	
	@Override
	public void onSortSelected(String areaTab, String sortCateName, int sortIndex) {
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		// Sort option 1 needs a stored location; without one a message is shown and the panel
		// stays open.
		if(sortIndex==1 && !hasValidLocation()){
			navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
			return;
		}
		// The sort panel's first argument replaces sourceType, so it becomes part of the request
		// key and of the list query.
		this.sourceType = areaTab;
		this.sortIndex = sortIndex;

		hidePanel(panelFragments[1]);
		filterCheckBoxes[1].setChecked(false);

		// Built from areaTab, which now equals sourceType, in the same layout as the other
		// callbacks.
		this.requestKey = areaTab+areaSubId+tabType+"&"+sortId+filterA+filterB+filterC+"&"+areaCode;
		if(requestKey.equals(lastRequestKey)){
			return;
		}
		sortBtn.setText(sortCateName);
		refreshShopList();
	}

	public final boolean hasValidLocation(){
		String city = preferences.getString("locationCountry");
		// Returns false for country "CN", or when both stored coordinates are zero or missing; a
		// missing coordinate counts as 0, and a non-numeric one makes parseFloat throw.
		if(city.equals("CN")){
			return false;
		}

		String lon = preferences.getString("lastLocationLongitude");
		String lat =preferences.getString("lastLocationLatitude");
		float loni=0;
		float lati=0;
		if(AppUtils.isNotEmpty(lon)){
			loni = Float.parseFloat(lon);
		}
		if(AppUtils.isNotEmpty(lat)){
			lati = Float.parseFloat(lat);
		}

		return !(loni==0&&lati==0);
	}

	// 面板打开或关闭时调用，目前为空实现
	public final void setPanelOpen(boolean open){

	}

	/**
	 * 设置 AppBarLayout 行为的拖动回调，传 null 时恢复默认拖动
	 * @param dragCallback 拖动回调
	 */
	public final void setAppBarDragCallback(AppBarLayout.Behavior.DragCallback dragCallback){
		// Requires the AppBarLayout to sit in a CoordinatorLayout with an AppBarLayout.Behavior
		// set, which is only guaranteed after layout; callers check ViewCompat.isLaidOut first.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
		behavior.setDragCallback(dragCallback);
	}
	
	@Override
	public void applyFilter(String sortCate, String filter_a,
								String filter_b, String filter_c) {
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		// The new values are stored before the key check, so they stand even if no reload follows.
		sortId = sortCate;
		filterA = filter_a;
		filterB = filter_b;
		filterC = filter_c;
		hidePanel(panelFragments[2]);
		filterCheckBoxes[2].setChecked(false);

		this.requestKey = sourceType+areaSubId+tabType+"&"+sortId+filterA+filterB+filterC+"&"+areaCode;
		if(requestKey.equals(lastRequestKey)){
			return;
		}
		refreshShopList();
	}

	public void refreshShopList(){
		// The filter button shows as active when the sort or any filter differs from its "-1"
		// default.
		if(!sortId.equals("-1") || !filterA.equals("-1") || !filterB.equals("-1") || !filterC.equals("-1")){
			filterBtn.setActive(true);
		}
		else {
			filterBtn.setActive(false);
		}
		// Same argument order as the first load in onCreate.
		shopController.applyFilter(typeId, sourceType, areaSubId, filterA, sortId,filterC, filterB, areaCode);
	}

	public void onSetupExtra(){

	}

	/**
	 * 切换筛选面板的显示
	 * @param toShow - 显示的面板
	 */
	public void toggleFilterPanel(ShopHomeMorePaixuBtn cur,CheckBox checkBox,Fragment toShow){
		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Checked state is read before any change, so case 2 can flip it.
		boolean isChecked = checkBox.isChecked();
		// No panel opened yet: collapse the bar at once, block dragging and show the requested
		// panel.
		if(selectedBtn==null){ // 情况1 第一次
			checkBox.setChecked(true);
			appBar.setExpanded(false, false);
			setPanelOpen(true);
			setDragEnabled(true);
			transaction.show(toShow);
		}
		else if(selectedBtn == cur){ // 情况2 屏幕上存在Fragment, 并且是点击的选择按钮与当前选中的一致
			// Same button as last time: show the panel if hidden, otherwise hide it and restore
			// default dragging.
			if(toShow.isHidden()){
				// 显示
				appBar.setExpanded(false, false);
				setPanelOpen(true);
				setDragEnabled(true);
				transaction.show(toShow);
			}
			else {
				// 隐藏
				transaction.hide(toShow);
				setPanelOpen(false);
				setDragEnabled(false);
			}
			// Flips the check box in both directions, matching the panel's new state.
			checkBox.setChecked(!isChecked);
		}
		else { // 情况3 当前选中的面板是别的面板，清空所有面板，选中当前
			// 将其他面板全部隐藏
			hidePanelsIn(transaction);
			// Another panel was open: every check box was cleared and every panel hidden in this
			// same transaction, then the new panel is shown.
			appBar.setExpanded(false, false);
			setDragEnabled(true);
			setPanelOpen(true);
			transaction.show(toShow);
			checkBox.setChecked(true);
		}

		// 把当前再赋值为新选中的Btn
		selectedBtn = cur;

		// All show and hide steps commit together, so two panels are never shown at once.
		transaction.commit();
	}

	public final void hidePanel(Fragment fragment){
		// A null fragment skips the transaction; drag and panel state are reset either way.
		if(fragment!=null){
			FragmentManager fm = super.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.hide(fragment);
			transaction.commit();
		}
		setPanelOpen(false);
		setDragEnabled(false);
	}
	
	/**
	 * 隐藏所有面板，并取消已显示面板对应复选框的选中
	 */
	public void hideAllPanels() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Every panel is hidden; the check box is cleared only for panels that are visible before
		// this transaction commits.
		for(int i=0;i<panelFragments.length;i++){
			transaction.hide(panelFragments[i]);
			if(!panelFragments[i].isHidden()){
				transaction.hide(panelFragments[i]);
				filterCheckBoxes[i].setChecked(false);
			}
		}

		transaction.commit();
		setPanelOpen(false);
		setDragEnabled(false);
	}
	
	public void hidePanelsIn(FragmentTransaction transaction){
		// Adds hide steps to the caller's transaction without committing it; the caller commits.
		for(int i=0;i<this.filterCheckBoxes.length;i++){
			filterCheckBoxes[i].setChecked(false);
		}

		for(int i=0;i<panelFragments.length;i++){
			transaction.hide(panelFragments[i]);
		}
	}
	
	public void refreshPaixuLabel(){
		// Restores the area label from the saved index for the active tab type: areaIndex for "0",
		// secondAreaIndex for "1".
		if(tabType.equals("0")){
			if(this.areaIndex!=-1){
				areaBtn.setText(FilterOptions2.districtNamesEn[this.areaIndex]);
				this.selectedAreaName = FilterOptions2.districtNamesEn[this.areaIndex];
			}
		}
		else if(tabType.equals("1")){
			if(this.secondAreaIndex!=-1){
				areaBtn.setText(YellowPageData.distanceLabels[this.secondAreaIndex]);
				this.selectedAreaName = YellowPageData.distanceLabels[this.secondAreaIndex];
			}
		}
		
		// sortIndex -1 keeps the default sort label.
		if(this.sortIndex!=-1){
			sortBtn.setText(FilterOptions2.sortOptions[this.sortIndex]);
		}
	}

	public final void checkLoginForReview(){
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		String uid = preferences.getString("uid");
		String loginAutoKey = preferences.getString("loginautokey");
		// An empty uid or auto-login key opens the review list directly; otherwise a login check
		// runs first.
		if(uid.equals("")||loginAutoKey.equals("")){
			Intent intent = new Intent();
			intent.setClass(this, ShopListPingjia.class);
			startActivity(intent);
		}
		else {
			// Only one check at a time; loginChecking clears in the reply handler.
			if(!loginChecking){
				loginChecking = true;
				AppUtils.checkLogin(this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						// Cleared before the destroyed check, so the flag resets even when the
						// reply arrives after destroy.
						loginChecking = false;
						if(destroyed)return;

						int what = msg.what;

						// Reply codes: 2 opens the review list, 1 reports a timeout, 0 and 3 show
						// the errorStr from the message data.
						switch (what) {
							case 3:
								String error = msg.getData().getString("errorStr");
								navigateTo(error);
								break;
							case 2:
								{
									Intent intent = new Intent();
									intent.setClass(TuangouHome.this, ShopListPingjia.class);
									startActivity(intent);
								}
								break;
							case 1:
								// 连接超时
								navigateTo("请求超时，请检查网络后重试");
								break;
							case 0:
								String error2 = msg.getData().getString("errorStr");
								navigateTo(error2);
								break;
						}

					}
				});
			}
		}
	}

	public final void updateTabHighlight(int index){
		for(int i=0;i<typeItems.length;i++){
			RelativeLayout layout=typeItems[i];
			// Skips unfilled slots, such as the three null defaults before loadHomeData runs.
			if(layout==null)continue;
			TextView tv=layout.findViewById(R.id.tv_title);
			ImageView img=layout.findViewById(R.id.img_line);
			// The selected tab gets the accent color, the underline image, the medium font and
			// 20sp; the others use 16sp and the regular font, with the underline INVISIBLE so it
			// still takes up space.
			if(i==index){
				tv.setTextColor(Color.parseColor("#fffd8023"));
				img.setVisibility(View.VISIBLE);
				tv.setTypeface(this.fontMedium);
				tv.setTextSize(20);
			}
			else {
				tv.setTextColor(Color.parseColor("#ff333333"));
				img.setVisibility(View.INVISIBLE);
				tv.setTypeface(this.fontRegular);
				tv.setTextSize(16);
			}
		}
	}
	
	/**
	 * Compared against requestKey in every panel callback; an equal key skips the reload.
	 */
	public String lastRequestKey;
	public String requestKey;
	/**
	 * Default tab names and ids, in matching order; loadHomeData replaces both when typeArray is
	 * non-empty.
	 */
	public String[] typeNames={"推荐","美食","娱乐","购物","丽人","健身"};
	public String[] typeIds={"0","1","16","17","130","142"};
	public boolean dataLoaded = false;

	public void loadHomeData(JSONArray typeArray,JSONArray adsArray){
		// Runs only once; dataLoaded is set before parsing, so a JSON error part way through still
		// blocks a second run.
		if(dataLoaded)return;

		try {
			dataLoaded = true;
			typeIndex = 0;

			typeContainer.removeAllViews();

			if(typeArray!=null && typeArray.length()>0){
				int total = typeArray.length();

				// All three arrays are resized to the server's count, so indices stay aligned
				// across names, ids and tab views.
				this.typeNames = new String[total];
				this.typeIds = new String[total];
				this.typeItems = new RelativeLayout[total];
				RelativeLayout layout;

				for(int i=0;i<total;i++){
					JSONObject object = typeArray.getJSONObject(i);
					String name = object.optString("name");
					String catalogId = object.optString("pid");

					typeNames[i] = name;
					typeIds[i] = catalogId;
					// Keeps the current category selected if it appears in the new list; otherwise
					// typeIndex stays 0.
					if(catalogId.equals(typeId)){
						typeIndex = i;
					}

					layout = (RelativeLayout) View.inflate(this,R.layout.tuangou_home_type_item,null);
					typeItems[i] = layout;
					TextView textView = layout.findViewById(R.id.tv_title);
					textView.setText(name);
					final int index = i;

					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							hideAllPanels();
							if(!isLoggedIn()){
								openLogin();
								return;
							}
							// Tab taps are ignored while the list loads; a tap on the current tab
							// or on one with an empty id does nothing.
							if(shopController.loading){
								return;
							}
							if(typeIndex!=index && AppUtils.isNotEmpty(typeIds[index])){
								typeId = typeIds[index];
								typeIndex = index;
								updateTabHighlight(typeIndex);

								shopController.changeCategory(typeId);
							}
						}
					});

					typeContainer.addView(layout);

					// 添加分隔view
					if(i!=total-1){
						// A blank 25dp TextView spaces out neighbouring tabs, with none after the
						// last.
						TextView tx = new TextView(this);
						tx.setWidth(DisplayUtils.dpToPx(this, 25.0f));
						typeContainer.addView(tx);
					}
				}
			}
			// Also runs when typeArray is empty, so the default tab arrays stay in use with
			// typeIndex 0.
			updateTabHighlight(typeIndex);

			if(adsArray!=null && adsArray.length()>0){
				adContainer.setVisibility(View.VISIBLE);

				int total = adsArray.length();
				for(int i=0;i<total;i++){
					JSONObject object = adsArray.getJSONObject(i);
					String photoUrl = AppUtils.getImageUrl(this, object.optString("pic"));
					String fullUrl = object.optString("url");
					String type = "";
					String keyword = "";

					// 形如 "a|b" 的链接拆成两段
					int index = fullUrl.indexOf("|");
					// A link holding "|" is split into type and keyword and the plain url is
					// cleared; split with -1 keeps empty parts, so "x|" gives type "x" and keyword
					// "".
					if(index!=-1){
						String[] fullUrlArray = fullUrl.split("\\|", -1);
						type = fullUrlArray[0];
						keyword = fullUrlArray[1];
						fullUrl = "";
					}

					// Each ad keeps pic, url, keyword and type; the click handler passes the last
					// three on to openAdLink.
					AdItem2 item = new AdItem2();

					item.setPic(photoUrl);
					item.setUrl(fullUrl);
					item.setKeyword(keyword);
					item.setType(type);
					
					adItems.add(item);
				}

				setupAdBanner();
			}
			else{
				adContainer.setVisibility(View.GONE);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 商家框广告
	 */
	@SuppressLint("NewApi")
	public final void setupAdBanner(){
		// One indicator dot per ad, created before any duplication.
		int total = adItems.size();
		
		for (int i = 0; i < total; i++) {
			ImageView iv = new ImageView(this);
			final float scale = getResources().getDisplayMetrics().density;
			// 5dp converted to pixels and rounded, e.g. density 3 gives (int)(15.5) = 15 px; the
			// side margins use 2.5dp the same way.
			int dotWidth = (int) (5.0f*scale+0.5f);
			int dotHeight = (int) (5.0f*scale+0.5f);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotHeight);
			int margin = (int) (2.5d * scale + 0.5f);
			params.setMargins(margin, 0, margin, 0);
			iv.setLayoutParams(params);
			iv.setBackgroundResource(R.drawable.point_meishi_transparent);
			
			dotLayout.addView(iv);
			dotViews.add(iv);
		}
		
		// 只有两张时各复制一份
		if(dotViews.size()==2){
			// Copies the two ads to make four pages; with only two views, both neighbours of the
			// current page would be the same View, and instantiateItem would pull it out of one
			// slot to fill the other.
			AdItem2 item1 = adItems.get(0);
			AdItem2 item1_copy = new AdItem2();
			item1_copy.setPic(item1.getPic());
			item1_copy.setUrl(item1.getUrl());
			item1_copy.setKeyword(item1.getKeyword());
			item1_copy.setType(item1.getType());

			adItems.add(item1_copy);
			
			AdItem2 item2 = adItems.get(1);
			AdItem2 item2_copy = new AdItem2();
			item2_copy.setPic(item2.getPic());
			item2_copy.setUrl(item2.getUrl());
			item2_copy.setKeyword(item2.getKeyword());
			item2_copy.setType(item2.getType());
			
			adItems.add(item2_copy);
		}
		
		if (adItems.size() > 0) {
			int count = adItems.size();
			DisplayUtils.dpToPx(this, 8.0f);
			// 添加控件,图片
			for (int i = 0; i < count; i++) {
				// Builds one banner page per ad, including the copies.
				View view = View.inflate(this, R.layout.qiandao_ads_item, null);
				ImageView iv = (ImageView)view.findViewById(R.id.img_jinli);
				iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				final AdItem2 ad = adItems.get(i);
				String imgUrl = ad.getPic();
				final String url = ad.getUrl();
				final String keywords = ad.getKeyword();
				final String ztype = ad.getType();
				if (AppUtils.isNotEmpty(imgUrl)) {

					Glide.with(this).load(imgUrl).apply(imageOptions).into(iv);
				}
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The values were captured per page when it was built.
						AppUtils.openAdLink(TuangouHome.this, ztype, keywords, url);

					}
				});

				bannerViews.add(view);
			}

			adContainer.setVisibility(View.VISIBLE);
			
			// The adapter already shares bannerViews, so the pages added above are visible to it.
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Every page change, swiped or automatic, updates currentBannerPage and
					// lastTouchTime through the handler.
					TuangouHome.this.bannerHandler.sendMessage(Message.obtain(bannerHandler, BannerHandler.MSG_USER_TOUCH,position,0));
					// Maps the page to its dot, e.g. 4 pages and 2 dots: position 2002 shows the
					// copy of the first ad and lights dot 0.
					int dotPosition = position % dotViews.size();

					if(dotViews.size()==2){
						if(dotPosition==0 || 2==dotPosition){
							dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_white);
							dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_transparent);
						}
						else {
							dotViews.get(1).setBackgroundResource(R.drawable.point_meishi_white);
							dotViews.get(0).setBackgroundResource(R.drawable.point_meishi_transparent);
						}
					}
					else {
						for (int i = 0; i < dotViews.size(); i++) {
							if (i == dotPosition) {
								dotViews.get(dotPosition)
										.setBackgroundResource(
												R.drawable.point_meishi_white);
							} else {
								dotViews.get(i)
										.setBackgroundResource(
												R.drawable.point_meishi_transparent);
							}
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {			
					// State 0 (idle) schedules the next scroll after 5 s; state 1 (dragging) stops
					// automatic scrolling while the user swipes.
					switch (arg0) {
					case 0: // 切换完毕
						bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_SCROLL,5000L);
						break;
					case 1: // 开始滑动
						bannerHandler.sendEmptyMessage(BannerHandler.MSG_STOP);
						break;
					}
				}
			});

			// A single ad does not loop and shows no dots.
			if (dotViews.size() == 1) {
				bannerPager.setCurrentItem(0);
				dotLayout.setVisibility(View.GONE);
			}
			else {
				// Starts far into the virtual range so the user can swipe backwards; size·1000 is
				// a multiple of the page count, e.g. 3 ads: 3000 % 3 = 0, so the first ad shows.
				bannerPager.setCurrentItem(dotViews.size() * 1000);

				dotLayout.setVisibility(View.VISIBLE);
			}
			
			// 开始自动滚屏
			bannerHandler.sendEmptyMessageDelayed(BannerHandler.MSG_SCROLL,
					5000L);
		}
		else{
			adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every filter button needs login and an idle list before its panel toggles.
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.ll_clear_head:{
				if(!isLoggedIn()){
					openLogin();
					return;
				}

				searchEdit.setText("");
				searchKeyword = "";
				// Submitting an empty keyword only hides the keyboard and clears focus.
				submitSearch(searchKeyword);
			}break;
			case R.id.btn_area: {
				if(!isLoggedIn()){
					openLogin();
					return;
				}
				if(shopController.loading){
					return;
				}
				this.toggleFilterPanel(areaBtn, filterCheckBoxes[0], panelFragments[0]);
				// Unset indices default to 0 so the panel always has a row to highlight.
				if(this.areaIndex==-1){
					this.areaIndex=0;
				}
				if(this.areaTabIndex==-1){
					this.areaTabIndex = 0;
				}
				// Tab 0 highlights the saved sub-area row and tab 1 the saved distance row.
				if(this.areaTabIndex==0){
					this.areaFragment.subAdapter.setSelectedIndex(this.areaIndex);
					this.areaFragment.subAreaList.setSelection(this.areaIndex);
				}
				else if(this.areaTabIndex==1){
					this.areaFragment.subAdapter.setSelectedIndex(this.secondAreaIndex);
					this.areaFragment.subAreaList.setSelection(this.secondAreaIndex);
				}
			}break;
			case R.id.btn_shaixuan: {
				if(!isLoggedIn()){
					openLogin();
					return;
				}
				if(shopController.loading){
					return;
				}
				this.toggleFilterPanel(filterBtn, filterCheckBoxes[2], panelFragments[2]);
				// Pre-selects the current sort and filter values in the panel.
				this.filterFragment.selectItems(sortId,filterA,filterB,filterC);
			}break;
			case R.id.btn_sort: {
				if(!isLoggedIn()){
					openLogin();
					return;
				}
				if(shopController.loading){
					return;
				}
				this.toggleFilterPanel(sortBtn, filterCheckBoxes[1], panelFragments[1]);
				if(this.sortIndex==-1){
					this.sortIndex=0;
				}
				// Sets the saved sort row on the adapter, redraws the list and scrolls it to that
				// row.
				ShopSortAdapter sortAdapter = this.sortFragment.areaAdapter;
				sortAdapter.selectedIndex = this.sortIndex;
				sortAdapter.notifyDataSetChanged();
				this.sortFragment.areaListView.setSelection(this.sortIndex);
			}break;
			default:
				break;
		}
	}
}
