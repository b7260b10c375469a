package com.selmevia.www;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.NoScrollListView;

import model.ActivityHelper;
import app.model.ItemData;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

import app.adapter.TabPersonGridAdapter;
import app.common.FilterState;

import app.popup.MainMenuPopup;

import app.config2.AppConstants;
import app.config2.YellowPageData;

/**
 * Classified infos (个人) tab, opened from the main menu. One row per main category of
 * YellowPageData with a grid of its sub categories; a tapped cell opens PersonList filtered to it.
 */
public class TabPerson extends BaseActivity implements View.OnClickListener {

	/** Row icons, in the order of YellowPageData.mainCategoryNames. */
	public static final int[] mainCategoryIcons = {R.drawable.all_icon_top_ershou, R.drawable.all_icon_top_house,
			R.drawable.all_icon_top_job, R.drawable.all_icon_top_qita, R.drawable.all_icon_pindao_huodong};

	public MyApplication app;

	public RelativeLayout menuButton;
	public LinearLayout searchButton;
	public RelativeLayout publishButton;

	public LinearLayout headerLayout;

	public NoScrollListView listView;

	public List<ItemData> items;

	public MainMenuPopup menuPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		setContentView(R.layout.act_tab_person);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);

		app = MyApplication.getInstance();
		app.addActivity(this);

		initViews();

		menuPopup = new MainMenuPopup(TabPerson.this, MainMenuPopup.TAB_PERSON);

		initList();
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TabPerson.class);
		super.finish();

		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		AppConstants.CACHED_VALUE = "tab_person";
	}

	public final void initViews() {
		headerLayout = (LinearLayout) findViewById(R.id.ll_header);

		menuButton = (RelativeLayout) findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(this);

		searchButton = (LinearLayout) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		publishButton = (RelativeLayout) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);

		listView = (NoScrollListView) findViewById(R.id.listview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * One ItemData per main category: name and code are the category's, images hold the sub
	 * category names (the cell labels), tags their ids, links the highlight flags, and count the
	 * row icon.
	 */
	public final void initList() {
		items = new ArrayList<ItemData>();

		for (int i = 0, count = YellowPageData.mainCategoryNames.length; i < count; i++) {
			String[] names = YellowPageData.categoryNameGroups[i];
			String[] ids = YellowPageData.categoryIdGroups[i];
			String[] flags = new String[names.length];
			for (int j = 0; j < flags.length; j++) {
				flags[j] = "0";
			}

			ItemData item = new ItemData();
			item.setName(YellowPageData.mainCategoryNames[i]);
			item.setCode(YellowPageData.mainCategoryIds[i]);
			item.setImages(names);
			item.setTags(ids);
			item.setLinks(flags);
			item.setCount(mainCategoryIcons[i % mainCategoryIcons.length]);

			items.add(item);
		}

		TabPersonGridAdapter adapter = new TabPersonGridAdapter(this);
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			menuPopup.toggleAtAnchor(headerLayout);
			break;

		case R.id.btn_search:
			Intent intent = new Intent();
			intent.setClass(TabPerson.this, SearchAct.class);
			intent.putExtra("tab", MainMenuPopup.TAB_PERSON);
			startActivity(intent);
			break;

		case R.id.btn_publish:
			if (TabHostAct.instance != null) {
				TabHostAct.instance.openPostPanelDelayed();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the infos list of one sub category, with the filter SearchAct sets for the same
	 * choice: category and sub category ids, the main category's slot and the sub category's
	 * index, its names as type and keyword ("全部..." searches by the main category's name).
	 */
	public void openPersonDetail(String tabKey, String tab1Id, String tab1Name, String tab2Id, String tab2Name) {
		FilterState.reset();
		FilterState.categoryId = tab1Id;
		FilterState.categoryName = tab2Id;
		switch (Integer.valueOf(tab1Id)) {
			case 1: {
				FilterState.minPrice = 2;
				FilterState.maxPrice = AppUtils.indexOfString(YellowPageData.houseCategoryIds, tab2Id);
				break;
			}
			case 4: {
				FilterState.minPrice = 1;
				FilterState.maxPrice = AppUtils.indexOfString(YellowPageData.goodsCategoryIds, tab2Id);
				break;
			}
			case 60: {
				FilterState.minPrice = 3;
				FilterState.maxPrice = AppUtils.indexOfString(YellowPageData.jobCategoryIds, tab2Id);
				break;
			}
			case 164: {
				FilterState.minPrice = 5;
				FilterState.maxPrice = 0;
				break;
			}
			case 100: {
				FilterState.minPrice = 4;
				FilterState.maxPrice = AppUtils.indexOfString(YellowPageData.miscCategoryIds, tab2Id);
				break;
			}
		}

		FilterState.typeName = tab1Name;
		if (tab2Name.indexOf("全部") != -1) {
			FilterState.keyword = tab1Name;
		} else {
			FilterState.keyword = tab2Name;
		}

		Intent intent = new Intent();
		intent.setClass(TabPerson.this, PersonList.class);
		intent.putExtra("from", tabKey);
		intent.putExtra("isPush", false);
		startActivity(intent);
	}
}
