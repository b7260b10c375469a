/*
 * Shows a listings home screen for one category, chosen by the "type" intent extra (house by
 * default, or job, ershou, car). onCreate builds the views and a category-specific header, then
 * initData creates the shared lists and the adapter and calls loadData. loadData hands those lists
 * and the MessageHandler to a ListLoader, whose messages copy the fetched rows into the displayed
 * lists and advance the page counter. App-bar scrolling drives updateHeadAlpha to cross-fade
 * between two title bars. toggleShowType switches the adapter between its main list and its extra
 * list while animating a set of small labels.
 */
package com.selmevia.www;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.InfosAdapter_person_home;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.MyGridView;
import com.view.PersonAdsView_PersonHome;
import com.view.RoundAngleFrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.adapter.HomeTabAdapter;
import app.captcha.ListLoader;
import app.common.FilterState;
import app.config2.CategoryConstants;
import app.config2.CategoryData2;
import app.config2.YellowPageData;
import app.image.RoundedCornersTransform;
import model.ActivityHelper;
import app.model.AdItem3;
import app.model.TreeNode;
import app.popup.PostPersonPopup;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.ToastUtil;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import listener.EndlessScrollListener;

import image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Setup order matters: initViews must run before initData, because loadData, which initData
 * triggers, uses refreshLayout, loadingView, dataLoader and handler.
 */
public class PersonHome extends BaseActivity implements View.OnClickListener {
	/**
	 * Possible values of the "type" intent extra. They select the header content in initHeadView,
	 * the typeId in onCreate and the branch taken in openCategory.
	 */
	public static final String TYPE_HOUSE="house";//房屋信息页面
	public static final String TYPE_JOB = "job";
	public static final String TYPE_ERSHOU = "ershou";
	public static final String TYPE_CAR = "car";
	public static final String TYPE_YELLOWPAGE_SMALL = "yellowpage_small";
	public static final String TYPE_YELLOWPAGE="yellowpage";
	public String type = TYPE_HOUSE;
	/**
	 * Rows shown in the list. The adapter is bound to this object in initData, so it is cleared
	 * and refilled in place, never replaced.
	 */
	public ArrayList<AdItem3> infos;
	public ListLoader dataLoader;
	/**
	 * Filled by ListLoader for the current request and copied into infos by the handler. topInfos,
	 * topExtraInfos and newExtraInfos are handed to the loader the same way.
	 */
	public ArrayList<AdItem3> newInfos;
	public ArrayList<AdItem3> topInfos;
	public ArrayList<AdItem3> extraInfos;
	public ArrayList<AdItem3> topExtraInfos;
	public ArrayList<AdItem3> newExtraInfos;
	public LinearLayout loadingView;
	public InfosAdapter_person_home adapter;
	public int dimmenH;
	public int dimmenH2;
	public PostPersonPopup postHelper;
	public HashMap<Integer, PersonAdsView_PersonHome> adsViews = new HashMap<>();
	public ImageView adsImage;
	public RoundAngleFrameLayout adsLayout;
	public ImageOptions options;
	public AppBarLayout appBar;
	public RelativeLayout headLayout;
	public float scrollRatio;
	public LinearLayout headShow;
	public LinearLayout headHide;
	public float elevation = 0.0f;
	public TextView descView;
	public LinearLayout headContainer;
	public ImageView iconImage;
	public LinearLayout leftButton;
	public ImageOptions options_ads;
	public ImageView postImage;
	public TextView titleView;
	public ImageView titleImage;
	public int dimmenLeft;
	public LinearLayout showTypeButton;
	public int dimmenRight;
	public TextView label1;
	public int dimmenTop;
	public TextView label2;
	public int dimmenBottom;
	public TextView label3;
	public TextView lineView;
	public TextView label4;
	public List<TreeNode> adList = new ArrayList();
	public TextView label5;
	public List<TreeNode> adListTwo=new ArrayList();
	public TextView label6;
	public int retryCount=0;
	public LinearLayout searchButton;

	/**
	 * Fades the list in, so that a switch between the main and extra lists is visible instead of
	 * instantaneous.
	 */
	public final void playFadeAnimation() {
		final Animation animation_home = AnimationUtils.loadAnimation(this, R.anim.alpha_show_person_home);
		listView.startAnimation(animation_home);
	}

	public int loadCount=0;
	/**
	 * 切换左右箭头按钮
	 * 展开则为收起，切换到扩展列表显示
	 * 收起则为展开，切换到主列表显示
	 */
	public final void toggleShowType(){
		// animating is true while idle. It is set false here and set back to true only when
		// animator4 ends, so clicks during the 300 ms animation are ignored.
		if(!animating)
			return;
		animating=false;

		// Both branches do the same thing. The adapter is pointed at the list opposite to the
		// current expanded value before that flag itself changes.
		if(expanded){
			adapter.setUseMainList(!expanded);
			playFadeAnimation();
		}else{
			adapter.setUseMainList(!expanded);
			playFadeAnimation();
		}
		adapter.notifyDataSetChanged();

		// Every expanded test in this method reads the old state, because the flag flips only in
		// animator4's end callback.
		label1=(TextView) findViewById(R.id.tv_1);
		// Target sizes in pixels. When expanded is true, label1 and label3 shrink to 9dp wide and
		// label2 and label4 get the rest of 18dp, also 9dp. When expanded is false the targets are
		// 5dp, leaving 13dp for label2 and label4.
		int dimmenWTemp = DisplayUtils.dpToPx(this, 18);
		int dimmenWTemp1 = DisplayUtils.dpToPx(this, 9);
		int dimmenHTemp = DisplayUtils.dpToPx(this, 11);
		int dimmenHTemp1 = DisplayUtils.dpToPx(this, 7);
		if(!expanded){
			dimmenWTemp1 = DisplayUtils.dpToPx(this, 5);
			dimmenHTemp = DisplayUtils.dpToPx(this, 5);
			dimmenHTemp1 = DisplayUtils.dpToPx(this, 5);
		}
		// Each animator starts from the label's current measured size, so a toggle starts from
		// whatever size the previous animation reached.
		ValueAnimator animator2 = ValueAnimator.ofInt(label1.getWidth(), dimmenWTemp1).setDuration(300l);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int tempHeight = (int) animation.getAnimatedValue();
				label1.getLayoutParams().width = tempHeight;
				label3.getLayoutParams().width = tempHeight;
				// label2 and label4 always take the remainder of the 18dp total, so each pair's
				// widths add up to 18dp on every frame.
				label2.getLayoutParams().width = dimmenWTemp - tempHeight;
				label4.getLayoutParams().width = dimmenWTemp - tempHeight;
			}
		});
		animator2.start();

		// Heights: label1 and label4 move to 11dp (or 5dp), label2 and label3 to 7dp (or 5dp). All
		// three animators last 300 ms.
		ValueAnimator animator3 = ValueAnimator.ofInt(label1.getHeight(), dimmenHTemp).setDuration(300l);
		animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int tempHeight = (int) animation.getAnimatedValue();
				label1.getLayoutParams().height = tempHeight;
				label4.getLayoutParams().height = tempHeight;
			}
		});
		animator3.start();

		ValueAnimator animator4 = ValueAnimator.ofInt(label2.getHeight(), dimmenHTemp1).setDuration(300l);
		animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int tempHeight = (int) animation.getAnimatedValue();
				label2.getLayoutParams().height = tempHeight;
				label3.getLayoutParams().height = tempHeight;
				label3.requestLayout();
			}
		});
		animator4.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {


			}

			@Override
			public void onAnimationRepeat(Animator animation) {


			}

			// This end callback is the only place that re-enables toggling and flips expanded. The
			// next toggleShowType therefore sees the new mode.
			@Override
			public void onAnimationEnd(Animator animation) {
				animating=true;

				if(expanded){
					expanded=false;
				}else{
					expanded=true;
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {


			}
		});
		animator4.start();


		// label5 and label6 fade out (1 to 0) when leaving the expanded state and fade in (0 to 1)
		// when returning to it.
		float value1 = 0.0f;
		float value2 = 1.0f;
		if(expanded){
			value1 = 1.0f;
			value2 = 0.0f;
		}
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(label5, "alpha", value1, value2);
		alphaAnimator.setDuration(300);
		alphaAnimator.start();

		ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(label6, "alpha", value1, value2);
		alphaAnimator2.setDuration(300);
		alphaAnimator2.start();
	}

	/**
	 * Two title bars share the space. headShow sits over the header image and headHide is the
	 * solid bar shown after scrolling. Their buttons use the same ids, so onClick handles both
	 * with one case each.
	 */
	public final void initViews() {

		headLayout=findViewById(R.id.head);
		headLayout.setOnClickListener(this);
		headShow=findViewById(R.id.head_show);
		headHide=findViewById(R.id.head_hide);
		headHide.setVisibility(View.GONE);
		headContainer=findViewById(R.id.ll_head_view);

		leftButton=headShow.findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		((LinearLayout)headHide.findViewById(R.id.btn_left)).setOnClickListener(this);
		((ImageView)headHide.findViewById(R.id.img_left)).setBackgroundResource(R.drawable.news_back_icon_black);
		postImage=findViewById(R.id.img_post);
		postImage.setOnClickListener(this);
		titleImage=findViewById(R.id.img_title);
		searchButton=findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		((LinearLayout)headHide.findViewById(R.id.btn_search)).setOnClickListener(this);

		((ImageView)headHide.findViewById(R.id.img_search)).setBackgroundResource(R.drawable.search_black);
		// titleView must be assigned before initHeadView, which sets its text for the chosen type.
		titleView=headHide.findViewById(R.id.tv_title);
		titleView.setVisibility(View.VISIBLE);

		initHeadView();
		showTypeButton=findViewById(R.id.ll_change_show_type);
		showTypeButton.setOnClickListener(this);
		// The list-mode toggle is hidden only for job listings. Every other type can switch lists.
		if(type.equals(TYPE_JOB))
			showTypeButton.setVisibility(View.GONE);
		else
			showTypeButton.setVisibility(View.VISIBLE);
		label1=findViewById(R.id.tv_1);
		label2=findViewById(R.id.tv_2);
		label3=findViewById(R.id.tv_3);
		label4=findViewById(R.id.tv_4);
		label5=findViewById(R.id.tv_5);
		label6=findViewById(R.id.tv_6);
		loadingView=findViewById(R.id.ll_loading);
		loadingView.setVisibility(View.VISIBLE);
		refreshLayout=findViewById(R.id.smartRefreshLayout);
		// Pull-down refresh is off. Only the load-more footer calls loadData, one page per
		// trigger.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				loadData();
			}
		});
		((ClassicsFooter)refreshLayout.getRefreshFooter()).setFinishDuration(0);
		listView = ((RecyclerView) findViewById(R.id.listview));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(linearLayoutManager);

		appBar=findViewById(R.id.appBarLayout);
		// Maps the app bar's collapse offset to the header fade. lastOffset, touching and
		// headCollapsed let the listener skip redundant or flung updates.
		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout,int offset) {
				int offset1=Math.abs(offset);
				// offsetMax is the scroll distance until the solid bar fully covers the header
				// image. Example: a header 633 px tall with a 200 px bar gives offsetMax 433.
				int offsetMax=headHeight-headLayout.getHeight();
				// No redraw in three cases: the offset equals the last nonzero one; the bar was
				// already at offsetMax and stays at or beyond it; or, without a finger down, the
				// offset jumped more than 5 px from a nonzero last value. The first branch still
				// records offsets below offsetMax and restores the header at offset 0.
				if((lastOffset!=0&&offset1==lastOffset)||((offset1<offsetMax||lastOffset==offsetMax)&&(offset1>=offsetMax||!touching&&Math.abs(offset1-lastOffset)>5&&lastOffset!=0))){
					if(offset1<offsetMax){
						lastOffset=offset1;
						if(offset1==0){
							updateHeadAlpha(offsetMax,offset1);
							headCollapsed=true;
						}
					}
				}else {
					lastOffset=offset1;
					// A negative range (bar taller than the header) is replaced by 100 so the
					// ratio stays positive.
					if(offsetMax<0)
						offsetMax=100;
					// Offsets past the range are clamped, so updateHeadAlpha never gets a ratio
					// above 1.
					if(offset1>offsetMax){
						offset1=offsetMax;
						lastOffset=offset1;
					}

					// At offset 0, headCollapsed makes the reset happen once until scrolling moves
					// away from 0 again.
					if(offset1==0&&!headCollapsed){
						updateHeadAlpha(offsetMax,offset1);
						headCollapsed=true;
					}else if(offset1!=0){
						updateHeadAlpha(offsetMax,offset1);
						headCollapsed=false;
					}
				}
			}
		});
	}

	/**
	 * Builds the header image area at a 220:375 height-to-width ratio of the screen. Example:
	 * screenWidth 1080 gives headHeight 633. It then fills the title, description, icon and
	 * shortcut grid for the current type.
	 */
	public final void initHeadView(){
		View head = View.inflate(this, R.layout.include_person_house_head_new, null);
		RelativeLayout rl_head = (RelativeLayout) head.findViewById(R.id.rl_head);
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
		layoutParam.height = headHeight = (int)(screenWidth*220/375f);
		rl_head.setLayoutParams(layoutParam);
		headContainer.addView(head);
		titleImage=head.findViewById(R.id.img_title);
		descView=head.findViewById(R.id.tv_desc);
		adsLayout=head.findViewById(R.id.rf_ads);
		adsLayout.setVisibility(View.GONE);
		adsImage=head.findViewById(R.id.img_ads);
		iconImage=head.findViewById(R.id.img);
		lineView=head.findViewById(R.id.tv_line);
		lineView.setVisibility(View.VISIBLE);

		if(type.equals(TYPE_HOUSE)){
			titleImage.setBackgroundResource(R.drawable.person_home_house_txt);
			titleView.setText("房屋信息");
			descView.setText("找房, 求租, 这里都有");
			descView.setBackgroundResource(R.drawable.bg_person_home_house);
			iconImage.setBackgroundResource(R.drawable.person_home_house);

			// Each grid's click position indexes a category-code array, so that array needs at
			// least as many entries as the HomeTabAdapter shows for the same key.
			GridView gridView = (MyGridView) head.findViewById(R.id.gridview);
			gridView.setSelector(new ColorDrawable(0));
			HomeTabAdapter tabAdapter = new HomeTabAdapter(this, "person_house");
			gridView.setAdapter(tabAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openCategory(type, CategoryConstants.listingTypeCodes[position]);
				}
			});
		}else if(type.equals(TYPE_ERSHOU)){
			titleImage.setBackgroundResource(R.drawable.person_home_ershou_txt);
			titleView.setText("物品交易");
			descView.setText("想淘宝就常来这里看看");
			descView.setBackgroundResource(R.drawable.bg_person_home_ershou);
			iconImage.setBackgroundResource(R.drawable.person_home_ershou);

			GridView gridView = (MyGridView) head.findViewById(R.id.gridview);
			gridView.setSelector(new ColorDrawable(0));
			HomeTabAdapter tabAdapter = new HomeTabAdapter(this, "person_ershou");
			gridView.setAdapter(tabAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openCategory(type, CategoryConstants.goodsCategoryCodes[position]);
				}
			});
		}else if(type.equals(TYPE_JOB)){
			titleImage.setBackgroundResource(R.drawable.person_home_job_txt);
			titleView.setText("工作相关");
			descView.setText("天天都有新工作发布");
			descView.setBackgroundResource(R.drawable.bg_person_home_job);
			iconImage.setBackgroundResource(R.drawable.person_home_job);

			GridView gridView = (MyGridView) head.findViewById(R.id.gridview);
			gridView.setSelector(new ColorDrawable(0));
			HomeTabAdapter tabAdapter = new HomeTabAdapter(this, "person_job");
			gridView.setAdapter(tabAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openCategory(type, CategoryConstants.jobCategoryCodes[position]);
				}
			});
		}else if(type.equals(TYPE_CAR)){
			titleImage.setBackgroundResource(R.drawable.person_home_car_txt);
			titleView.setText("汽车相关");
			descView.setText("本地最大的二手, 转lease");
			descView.setBackgroundResource(R.drawable.bg_person_home_car);
			iconImage.setBackgroundResource(R.drawable.person_home_car);

			GridView gridView = (MyGridView) head.findViewById(R.id.gridview);
			gridView.setSelector(new ColorDrawable(0));
			HomeTabAdapter tabAdapter = new HomeTabAdapter(this, "person_car");
			gridView.setAdapter(tabAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Car grid: positions 0 to 4 open car listings. Positions 5 and 6 open the
					// yellow-page list with fixed ids. Higher positions open the small yellow-page
					// category.
					if(position<=4) {
						openCategory(type, CategoryConstants.categoryIconNames[position]);
					}else{
						if(position==6){
							FilterState.reset();
							FilterState.categoryId = "169";
							FilterState.categoryName = "10";
							// sortField gets the position of categoryId within
							// YellowPageData.serviceIds, falling back to 0. cityId then gets the
							// position of the subcategory inside that service's group, also
							// falling back to 0.
							FilterState.sortField=AppUtils.indexOfString(YellowPageData.serviceIds, FilterState.categoryId);
							if(FilterState.sortField==-1)
								FilterState.sortField=0;
							FilterState.cityId=AppUtils.indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField],FilterState.categoryName);
							if(FilterState.cityId==-1)
								FilterState.cityId=0;
							Intent intent = new Intent();
							intent.setClass(PersonHome.this, YellowpageList.class);
							intent.putExtra("from", "tab_home");
							startActivity(intent);
						}else if(position==5){
							FilterState.reset();
							FilterState.categoryId = "181";
							FilterState.categoryName = CategoryConstants.categoryIconNames[position];
							FilterState.sortField=AppUtils.indexOfString(YellowPageData.serviceIds, FilterState.categoryId);
							if(FilterState.sortField==-1)
								FilterState.sortField=0;
							if(CategoryConstants.categoryIconNames[position].equals("0"))
								FilterState.cityId = 0;
							else{
								FilterState.cityId=AppUtils.indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField],CategoryConstants.categoryIconNames[position]);
								if(FilterState.cityId==-1)
									FilterState.cityId=0;
							}
							Intent intent = new Intent();
							intent.setClass(PersonHome.this, YellowpageList.class);
							intent.putExtra("from", "tab_home");
							startActivity(intent);
						}else {
							openCategory(TYPE_YELLOWPAGE_SMALL, CategoryConstants.categoryIconNames[position]);
						}
					}

				}
			});
		}

	}

	/**
	 * Reads a JSON array and uses only its first object's "pic" and "url". Bad JSON, missing keys
	 * or an empty array leave picUrl empty, so the banner stays hidden and the divider line stays
	 * visible.
	 */
	public void showTopAds(String result) {
		lineView.setVisibility(View.VISIBLE);
		String picUrl = "";
		String url = "";
		if (AppUtils.isNotBlank(result)) {
			try {
				JSONArray root = new JSONArray(result);
				if(root.length()>0) {
					JSONObject main = root.getJSONObject(0);
					if(main!=null) {
						picUrl = main.getString("pic");
						picUrl=AppUtils.identity(this, picUrl);
						url=main.getString("url");
					}
				}
			} catch (Exception e) {
			}
		}
		// A banner and the divider line are never shown together: the line hides while an ad image
		// is displayed.
		if(AppUtils.isNotBlank(picUrl)) {
			adsLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.GONE);
			Glide.with(this).load(picUrl).apply(options_ads).into(adsImage);
			final String finalResult = url;
			adsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String result = finalResult;
					if (AppUtils.isNotBlank(result)) {
						String className = "";
						String adId;
						// "class|id" opens by class and id, anything else is passed on as a link
						if(result.indexOf("|")!=-1) {
							// The -1 limit keeps trailing empty fields. Example: "Detail|42" gives
							// className "Detail", adId "42" and an empty link.
							String[] values = result.split("\\|", -1);
							className = values[0];
							adId = values[1];
							result = "";
						}else {
							adId = "";
						}
						AppUtils.openAd(PersonHome.this, className, adId, result);
					}
				}
			});
		}else {
			adsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The handler and lists must exist before loadData, which passes them to ListLoader. The
	 * adapter receives infos here and reads later changes to it.
	 */
	public void initData() {
		handler = new MessageHandler();
		infos = new ArrayList();
		extraInfos = new ArrayList();
		adapter = new InfosAdapter_person_home(this, infos);
		adapter.setHouseType(type);
		newInfos = new ArrayList();
		newExtraInfos = new ArrayList();
		topInfos = new ArrayList();
		topExtraInfos = new ArrayList();
		loadData();

	}

	@Override
	public void onClick(View view) {
		// Same-id buttons in both title bars reach the same case, so either back or search button
		// behaves identically.
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_search:
				this.startActivity(new Intent().setClass(this, SearchAct.class).putExtra("tab", "\u4e2a\u4eba"));
				break;
			case R.id.img_post:
				openPostPage();
				break;
			case R.id.ll_change_show_type:
				toggleShowType();
				break;
		}
	}

	public final void openPostPage() {
		postHelper.toggle();
	}

	/**
	 * Cross-fades the two title bars by scroll progress and fades the bar's white background in.
	 * Example: scrollH 300 of maxH 433 gives ratio about 0.69, so headHide shows with 10dp
	 * elevation.
	 */
	@RequiresApi(api = 21)
	public final void updateHeadAlpha(int maxH, int scrollH) {

		scrollRatio= (scrollH * 1.0f) /  (maxH * 1.0f);

		// The bar swap happens at a ratio of 0.5 or more, while the dark status-bar font below
		// needs strictly more than 0.5.
		if(scrollRatio<0.5){
			headHide.setVisibility(View.GONE);
			headShow.setVisibility(View.VISIBLE);

			if (Build.VERSION.SDK_INT >= 21) {
				headLayout.setElevation(0);
			}
		}else{
			headHide.setVisibility(View.VISIBLE);
			headShow.setVisibility(View.GONE);

			if (Build.VERSION.SDK_INT >= 21) {
				headLayout.setElevation(elevation);
			}
		}

		headHide.setAlpha(scrollRatio);
		headShow.setAlpha(1 - scrollRatio);

		// The alpha byte runs from 0 to 255. A ratio of 0.5 gives 127.
		int alpha= (int) (scrollRatio*255);



		String alphaStr=AppUtils.toHexString(alpha);


		// Padding to two characters keeps the string in the eight-digit #AARRGGBB form that
		// Color.parseColor accepts.
		if(AppUtils.isBlank(alphaStr))
			alphaStr="00";
		else if(alphaStr.length()==1)
			alphaStr="0"+alphaStr;

		String colorStr="#"+alphaStr+"ffffff";

		headLayout.setBackgroundColor(Color.parseColor(colorStr));


		boolean dark;
		if(scrollRatio > 0.5) {
			dark = true;
		}else{
			dark = false;
		}

		ImmersionBar.with(this).statusBarDarkFont(dark).init();

	}

	/**
	 * Writes the selection into FilterState's static fields and opens the matching list screen.
	 * reset() runs first on each path, so an earlier selection's filters do not carry over.
	 */
	public final void openCategory(String type, String categoryName) {

		// This test stands apart from the else-if chain below, so that chain is still evaluated
		// afterwards, but none of its tests can match the same type.
		if (type.equals(TYPE_YELLOWPAGE)) {
			FilterState.reset();
			FilterState.categoryId = categoryName;
			FilterState.categoryName = "0";
			Intent intent = new Intent();
			intent.setClass(this, YellowpageList.class);
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		}
		// Small yellow-page categories always use service id "82". A subcategory of "0" means
		// position 0 without a lookup.
		if (type.equals(TYPE_YELLOWPAGE_SMALL)) {
			FilterState.reset();
			FilterState.categoryId = "82";
			FilterState.categoryName = categoryName;
			FilterState.sortField=AppUtils.indexOfString(YellowPageData.serviceIds, FilterState.categoryId);
			if(FilterState.sortField==-1)
				FilterState.sortField=0;
			if(categoryName.equals("0"))
				FilterState.cityId = 0;
			else{
				FilterState.cityId=AppUtils.indexOfString(YellowPageData.subcategoryIdGroups[FilterState.sortField],categoryName);
				if(FilterState.cityId==-1)
					FilterState.cityId=0;
			}
			Intent intent = new Intent();
			intent.setClass(this, YellowpageList.class);
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		} else if (type.equals(TYPE_HOUSE)) {
			FilterState.reset();
			FilterState.categoryId = CategoryData2.categoryIds[1];
			FilterState.categoryName = categoryName;
			FilterState.minPrice = 1;
			Intent intent = new Intent();
			intent.setClass(this, PersonList.class);
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		} else if (type.equals(TYPE_ERSHOU) || type.equals(TYPE_CAR)) {
			FilterState.reset();
			FilterState.categoryId = CategoryData2.categoryIds[0];
			FilterState.categoryName = categoryName;
			FilterState.minPrice = 0;
			Intent intent = new Intent();
			intent.setClass(this, PersonList.class);
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		} else if (type.equals(TYPE_JOB)) {
			FilterState.reset();
			FilterState.categoryId = CategoryData2.categoryIds[2];
			FilterState.categoryName = categoryName;
			FilterState.minPrice = 2;
			Intent intent = new Intent();
			intent.setClass(this, PersonList.class);
			intent.putExtra("from", "tab_home");
			startActivity(intent);
		}
	}

	/**
	 * When restored from saved state, the method returns right after super.onCreate, so none of
	 * the setup below runs in that case.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		app = MyApplication.getInstance();
		app.addActivity(this);

		setContentView(R.layout.act_person_home_2022);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		helper.setDarkFont(false);
		helper.setTitleBarId(R.id.head);
		initImmersionBar(helper);

		RoundedCornersTransform rct = new RoundedCornersTransform(DisplayUtils.dpToPx(this,4));

		options = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		options_ads = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);

		// screenWidth must be set before initViews, because initHeadView derives headHeight from
		// it.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		type = this.getIntent().getStringExtra("type");
		if(AppUtils.isBlank(type))
			type=TYPE_HOUSE;
		// typeId goes to the adapter when the first page arrives: "1" for house, "60" for job, "4"
		// for every other type.
		if(type.equals(TYPE_HOUSE))
			typeId="1";
		else if(type.equals(TYPE_JOB))
			typeId="60";
		else
			typeId="4";
		elevation= DisplayUtils.dpToPx(this,10);

		dataLoader = new ListLoader(this);

		// The loading view covers the screen and the list stays hidden until the handler's first
		// delayed runnable shows it.
		initViews();

		loadingView.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);

		dimmenH= DisplayUtils.dpToPx(this,100);

		dimmenH2= DisplayUtils.dpToPx(this,1);
		dimmenLeft = DisplayUtils.dpToPx(this,15);
		dimmenRight = DisplayUtils.dpToPx(this,15);
		dimmenTop = DisplayUtils.dpToPx(this,20);
		dimmenBottom = DisplayUtils.dpToPx(this,20);
		postHelper=new PostPersonPopup(this);
		initData();
	}

	/**
	 * Requests the next page unless the user is not logged in, no pages remain, or a request is
	 * already running.
	 */
	public final void loadData() {
		// Each early return still calls refreshLayout.finishLoadMore(), just like the handler paths.
		if(!isLoggedIn()){
			showNoNetworkTip();
			refreshLayout.finishLoadMore();
			return ;
		}

		// hasNextPage becomes false only when a reply says "no" or on NONETWORK. After that,
		// load-more stops requesting.
		if(!hasNextPage){
			refreshLayout.finishLoadMore();
			return ;
		}
		// dataLoader.loading is set true just below, before the request starts, which prevents a
		// second overlapping request.
		if (dataLoader.loading) {
			refreshLayout.finishLoadMore();
			return;
		}
		// The full-screen loading view is shown only when the list for the current mode is still
		// empty, meaning the first load.
		if(expanded){
			if (newInfos.size() == 0) {
				refreshLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}else{
			if(newExtraInfos.size()==0){
				refreshLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}

		dataLoader.loading = true;
		// page is sent as a string and the loader fills the shared lists passed here. The handler
		// increments page only after a page has been shown.
		dataLoader.init(newInfos, this.handler, page+"", topInfos,topExtraInfos,newExtraInfos,expanded);
		dataLoader.setCategory(type);
		dataLoader.loadList();
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity list and plays the slide-out
		// transition in reverse of onCreate's.
		MyApplication.getInstance().removeActivity(PersonHome.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	/**
	 * msg.what codes the handler acts on. Any other code is ignored.
	 */
	private static final int ERROR = 0;// 加载失败
	private static final int REFRESH = 1;// 刷新
	private static final int NONETWORK = 2;// 没有网络
	private static final int LOAD = 4;// 加载更多
	private static final int REMOVEREFRESH = 5;// 取消刷新动画
	public int screenWidth=0;
	public Handler handler;

	/**
	 * Runs on the main thread and applies ListLoader results. Every case ends by stopping the
	 * load-more footer, directly or inside its posted runnable.
	 */
	@SuppressLint("HandlerLeak")
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy are dropped so they don't touch torn-down
			// views.
			if(destroyed)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
				case ERROR:
					ToastUtil.showError(PersonHome.this);
					refreshLayout.finishLoadMore();
					break;
				case REFRESH:
					// A missing "ifHaveNextPage" leaves hasNextPage unchanged. "no" clears it and
					// any other value sets it.
					if(msg.getData().getString("ifHaveNextPage")!=null) {
						if (msg.getData().getString("ifHaveNextPage").equals("no")) {
							hasNextPage = false;
						} else {
							hasNextPage = true;
						}
					}
					infos.clear();
					extraInfos.clear();
					infos.addAll(newInfos);
					extraInfos.addAll(newExtraInfos);
					loadingView.setVisibility(View.GONE);
					// The adapter is configured with the top rows, typeId, type and the extra list
					// only for the first page. Later pages reuse that setup.
					if(page==1) {
						adapter.setData(topInfos, topExtraInfos);
						adapter.setCategoryId(typeId);
						adapter.setHouseType(type);
						adapter.setFilteredList(extraInfos);
						adapter.setUseMainList(expanded);
					}

					// Showing the list, attaching the adapter and advancing page run in a later
					// main-thread message, one millisecond after this one.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(destroyed)
								return;
							refreshLayout.setVisibility(View.VISIBLE);
							if(hasNextPage){
							}else{
							}
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							page++;
							refreshLayout.finishLoadMore();
						}
					}, 1);
					break;
				case NONETWORK:
					hasNextPage=false;
					loadingView.setVisibility(View.GONE);
					showNetworkErrorTip();
					refreshLayout.finishLoadMore();
					break;
				case REMOVEREFRESH:
					loadingView.setVisibility(View.GONE);
					ToastUtil.show(PersonHome.this, msg.getData().getString("errorStr"));
					refreshLayout.finishLoadMore();
					break;
				case LOAD:
					// Unlike REFRESH, this case calls equals directly on "ifHaveNextPage" without
					// a null check, and it never sets hasNextPage back to true.
					if (msg.getData().getString("ifHaveNextPage").equals("no")) {
						hasNextPage = false;

					}
					infos.clear();
					extraInfos.clear();
					infos.addAll(newInfos);
					extraInfos.addAll(newExtraInfos);
					loadingView.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(destroyed)
								return;
							refreshLayout.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							page++;
							refreshLayout.finishLoadMore();
						}
					}, 1);
					break;
			}

		}
	}

	public boolean destroyed=false;
	public boolean expanded=true;
	public boolean animating=true;
	public boolean hasNextPage=true;
	public int page=1;
	public boolean loading=false;
	public int headHeight=0;
	public boolean adsLoaded=false;
	/**
	 * Scroll callbacks: starting a scroll sets the adapter's showImages to false, and reaching the
	 * bottom requests the next page.
	 */
	public class LoadListener implements EndlessScrollListener.ScrollCallback {


		@Override
		public void onScroll(int i, int i1) {

		}

		@Override
		public void onScrollStateChanged(int i) {

		}

		@Override
		public void onFlingChanged(boolean b) {

		}

		@Override
		public void onScrollStarted() {
			adapter.showImages=false;
		}

		@Override
		public void onReachBottom(boolean b) {
			// loadData is called only when the bottom is reached and the activity's own loading
			// flag is false.
			if(b){
				if(!loading)
					loadData();
			}
		}
	}



	/**
	 * Category id string passed to the adapter, chosen from type in onCreate.
	 */
	public String typeId="";

	// 定义SmartRefreshLayout对象
	public SmartRefreshLayout refreshLayout;

	public RecyclerView listView;
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed=true;
	}

	/**
	 * Last app-bar offset handled by the header listener. It starts at -1, which never equals a
	 * real absolute offset, so the first callback is never treated as a repeat.
	 */
	public int lastOffset=-1;
	/**
	 * True only while ACTION_MOVE events arrive, which lets the header listener tell a finger drag
	 * from a fling.
	 */
	public boolean touching=false;
	/**
	 * Set true when the header is drawn at offset 0 and false at any nonzero offset. The offset
	 * listener uses it to reset at 0 only once.
	 */
	public boolean headCollapsed=false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any action other than a move, including down and up, clears touching, so it reflects
		// only an ongoing drag.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;
		}else{
			touching = false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
