/*
 * Shows browsing history as five tabs in a ViewPager, with one MyVisitListView per entry in
 * tabTypes and tabNames as the matching labels. setupPager builds the tab headers and pages.
 * Tapping a tab and swiping both end in onPageSelected, which restyles the tabs, asks that page to
 * load and sets the clear button from whether the page has rows. currentIndex is the shared state
 * that the clear button and the tab clicks read, and onDestroy marks every page as destroyed.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyVisitListView;

import model.ActivityHelper;

import java.util.ArrayList;

public class MyVisitList_New extends BaseActivity implements OnClickListener {

	public RelativeLayout rightButton;
	public RelativeLayout leftButton;
	public TextView titleText;
	public TextView rightText;

	public ViewPager viewPager;
	public InfoViewPagerAdapter pagerAdapter;

	/**
	 * tabNames and tabTypes are parallel arrays: index i labels and feeds page i. The loops below
	 * assume exactly five of each, matching the size of tabLayouts.
	 */
	public String[] tabNames = { "新闻", "分类", "服务", "论坛", "商户" };
	public String[] tabTypes = { "news", "person", "yellowpage", "forum", "dianpu" };
	public ArrayList<View> pageViews = new ArrayList<View>();
	public ArrayList<MyVisitListView> pageLists = new ArrayList<MyVisitListView>();
	public Typeface regularFont;
	public Typeface mediumFont;
	public String currentType = tabTypes[0];

	public RelativeLayout[] tabLayouts = new RelativeLayout[5];
	public int currentIndex = 0;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyVisitList_New.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the share SDK so it can handle the outcome of flows it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("最近浏览");

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);

		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setText("清空");
		// Hidden until updateClearButton finds rows on the selected page.
		rightButton.setVisibility(View.INVISIBLE);

		app = MyApplication.getInstance();
		viewPager = findViewById(R.id.viewpager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_my_visit_list_new);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		regularFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
		mediumFont = ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);
		initViews();
		setupPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When savedState is set, the pages are left as they are; otherwise each MyVisitListView
		// is told setIsDestroy(true).
		if (this.savedState != null)
			return;
		for (int i = 0; i < pageLists.size(); i++) {
			MyVisitListView temp = pageLists.get(i);
			temp.setIsDestroy(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_right) {
			// Clearing is delegated to the page that is currently selected.
			pageLists.get(currentIndex).showClearConfirm();
		}

	}

	/**
	 * Highlights the tab at index type with orange text, a visible underline and the medium font.
	 * The other four tabs get grey text, the regular font and a hidden underline.
	 */
	public final void updateTabs(int type) {
		for (int i = 0; i < 5; i++) {
			RelativeLayout layout = tabLayouts[i];
			TextView title = layout.findViewById(R.id.tv_title);
			ImageView line = layout.findViewById(R.id.img_line);
			if (i == type) {
				title.setTextColor(0xfffd8023);
				line.setVisibility(View.VISIBLE);
				title.setTypeface(mediumFont);
			} else {
				title.setTextColor(0xff333333);
				line.setVisibility(View.INVISIBLE);
				title.setTypeface(regularFont);
			}
		}
	}

	public void setupPager() {

		int[] ids = new int[] { R.id.visit_type_1, R.id.visit_type_2, R.id.visit_type_3, R.id.visit_type_4, R.id.visit_type_5 };
		for (int i = 0; i < 5; i++) {
			RelativeLayout layout = findViewById(ids[i]);
			// Copied to a local so the click listener captures this tab's index; the loop variable
			// itself cannot be captured.
			int index = i;
			tabLayouts[i] = layout;
			TextView title = layout.findViewById(R.id.tv_title);
			title.setText(tabNames[i]);

			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentIndex != index) {
						// Switches without a smooth scroll. The resulting page change runs
						// onPageSelected, which does the restyle and the load.
						viewPager.setCurrentItem(index, false);
					}
				}
			});
		}
		currentIndex = 0;
		updateTabs(currentIndex);

		pageViews.clear();
		pageLists.clear();
		pagerAdapter = new InfoViewPagerAdapter();

		for (int i = 0; i < 5; i++) {
			MyVisitListView infoView = new MyVisitListView(this, tabTypes[i]);
			pageViews.add(infoView.getContentView());
			pageLists.add(infoView);
		}
		pagerAdapter.setViews(pageViews);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				String type = tabTypes[index];
				currentIndex = index;
				updateTabs(currentIndex);
				MyVisitListView view = pageLists.get(index);
				view.loadData();
				updateClearButton();
			}
		});

		// Page 0 starts out selected without any page change, so its data is loaded here directly.
		pageLists.get(0).loadData();
	}

	/**
	 * Shows the clear button only when the current page reports that it has rows.
	 */
	public void updateClearButton() {
		MyVisitListView view = pageLists.get(currentIndex);
		if (view != null) {
			if (view.hasItems()) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
