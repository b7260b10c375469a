/*
 * Shows the user's favorites as seven swipeable pages, one per category, with a row of seven tab
 * headers above them. setupTabs builds one MyFavoriteListView per entry of tabKeys, gives their
 * root views to the ViewPager adapter, and wires each header to jump to the page with the same
 * index. Page changes go through onPageSelected, which keeps currentIndex, header styling, data
 * loading and the "管理" button in step. The right header button then acts on the view at
 * currentIndex. initViews must run before setupTabs, because setupTabs uses viewPager.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.adapter.InfoViewPagerAdapter;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyFavoriteListView;

import model.ActivityHelper;

import java.util.ArrayList;

public class MyFavoriteList_New extends BaseActivity implements View.OnClickListener {
    public Typeface normalTypeface;
    public Typeface selectedTypeface;
    public ViewPager viewPager;
    public InfoViewPagerAdapter pagerAdapter;
    public RelativeLayout btnLeft;
    public TextView titleView;
    public RelativeLayout btnRight;
    public TextView rightTextView;
    /**
     * The two arrays here and layoutIds in setupTabs are matched by index and must each hold
     * exactly seven entries, because the loops are fixed at 7. For example, index 3 ties together
     * the fourth header, the title "论坛", the key "forum" and the fourth page.
     */
    public String[] tabTitles = {"新闻", "分类", "服务", "论坛", "商户", "榜单", "点评"};
    public String[] tabKeys = {"news", "person", "yellowpage", "forum", "dianpu", "bangdan", "dianping"};
    public ArrayList<View> pageViews = new ArrayList<View>();
    public ArrayList<MyFavoriteListView> favoriteViews = new ArrayList<MyFavoriteListView>();
    public String currentKey = tabKeys[0];
    public RelativeLayout[] tabLayouts = new RelativeLayout[7];
    /**
     * Index of the page on screen. Only setupTabs and onPageSelected write it, and onClick and
     * updateManageButton read it to pick the matching MyFavoriteListView.
     */
    public int currentIndex = 0;

    @Override
    public void finish() {
        // Removes this activity from the application's tracked list before finishing. The
        // transition is set after super.finish() so that it applies to this exit.
        MyApplication.getInstance().removeActivity(MyFavoriteList_New.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to the base class and also to the Umeng share API.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // 触发编辑模式切换
                favoriteViews.get(currentIndex).toggleEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is restored, setup stops right after super.onCreate, so the views,
        // tabs and pages below are not built.
        if (savedInstanceState != null)
            return;

        normalTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_regular);
        selectedTypeface = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.alibaba_puhuiti_medium);

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.act_my_favorite_list_new);

        ActivityHelper helperImmersionBarUtil = new ActivityHelper();
        helperImmersionBarUtil.attach(this);
        initImmersionBar(helperImmersionBarUtil);

        initViews();
        // Order matters: setupTabs looks up the tab layouts and uses viewPager, which initViews
        // assigns.
        setupTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when the base class holds a saved state. Otherwise every page view is flagged
        // with setDetached(true).
        if (savedState != null)
            return;
        for (int i = 0; i < favoriteViews.size(); i++) {
            MyFavoriteListView fv = favoriteViews.get(i);
            fv.setDetached(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the call in onResume so that Umeng analytics can time each visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的收藏");
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightTextView.setText("管理");
        // 默认隐藏管理按钮
        btnRight.setVisibility(View.INVISIBLE);
        app = MyApplication.getInstance();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * 统一设置所有 Tab 的选中样式
     */
    public final void styleTabs(int selectedIndex) {
        // Walks all seven headers so that exactly one gets the selected look. For selectedIndex 2,
        // the header "服务" turns orange and shows its line and medium font, and the other six go
        // back to grey.
        for (int j = 0; j < 7; j++) {
            RelativeLayout layout = tabLayouts[j];
            TextView tv = (TextView) layout.findViewById(R.id.tv_title);
            ImageView line = (ImageView) layout.findViewById(R.id.img_line);

            if (j == selectedIndex) {
                // 选中状态：#FFFD8023，显示指示线，中粗字体
                tv.setTextColor(0xFFFD8023);
                line.setVisibility(View.VISIBLE);

                tv.setTypeface(selectedTypeface);

            } else {
                // 未选中：#FF333333（深灰色），隐藏指示线

                tv.setTextColor(0xFF333333);
                line.setVisibility(View.INVISIBLE);


                tv.setTypeface(normalTypeface);

            }
        }
    }


    /**
     * Each call clears pageViews and favoriteViews and creates seven new MyFavoriteListView
     * objects, so it is meant to run once per onCreate.
     */
    public void setupTabs() {
        int[] layoutIds = {R.id.shoucang_type_1, R.id.shoucang_type_2, R.id.shoucang_type_3,
                R.id.shoucang_type_4, R.id.shoucang_type_5, R.id.shoucang_type_6, R.id.shoucang_type_7};

        for (int i = 0; i < 7; i++) {
            RelativeLayout layout = (RelativeLayout) findViewById(layoutIds[i]);
            tabLayouts[i] = layout;
            TextView titleTV = (TextView) layout.findViewById(R.id.tv_title);
            titleTV.setText(tabTitles[i]);

            final int tabIndex = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only moves the pager, with no animation. Styling and loading happen in
                    // onPageSelected, so tapping the header already shown does nothing.
                    if (currentIndex != tabIndex) {
                        viewPager.setCurrentItem(tabIndex, false);

                    }
                }
            });
        }

        // 默认选中第一个
        currentIndex = 0;
        // Selection for page 0 is set by hand, because the ViewPager does not call onPageSelected
        // for the page it shows first.
        styleTabs(0);

        // 初始化 ViewPager
        pageViews.clear();
        favoriteViews.clear();

        pagerAdapter = new InfoViewPagerAdapter();
        for (int i = 0; i < 7; i++) {
            MyFavoriteListView mf = new MyFavoriteListView(this, tabKeys[i]);
            pageViews.add(mf.getRootView());
            favoriteViews.add(mf);
        }
        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 5 sets currentIndex to 5, highlights "榜单", calls
                // loadData on the sixth view (key "bangdan"), and then recomputes the manage
                // button for that page.
                String selectedKey = tabKeys[position];
                currentIndex = position;

                // 调用统一的样式管理方法
                styleTabs(currentIndex);

                MyFavoriteListView fv = favoriteViews.get(position);
                fv.loadData();
                // 更新管理按钮显示状态
                updateManageButton();
            }
        });

        // 加载第一个数据
        favoriteViews.get(0).loadData();
    }

    /**
     * 更新管理按钮的显示状态
     * 有数据时显示"管理"，无数据时隐藏
     */
    public void updateManageButton() {
        // Reads the page at currentIndex, so it must run after onPageSelected has updated that
        // index. The button is visible only while hasItems() is true for that page.
        MyFavoriteListView fv = favoriteViews.get(currentIndex);
        if (fv != null) {
            if (fv.hasItems()) {
                btnRight.setVisibility(View.VISIBLE);
            } else {
                btnRight.setVisibility(View.INVISIBLE);
            }
        }
    }
}
