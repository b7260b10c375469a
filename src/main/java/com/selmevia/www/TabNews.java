/*
 * Shows the news tab: a non-scrolling list of sections built from the NewsTabs arrays, under a
 * header with menu, search and publish buttons. onCreate registers with the application, wires the
 * header, and then initList creates one NewsSection per title and hands the list to
 * NewsSectionAdapter. openNewsItem routes a chosen item either to InfoIndex or to a category page.
 * onResume stores "tab_news" in AppConstants.CACHED_VALUE.
 */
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
import app.model.NewsSection;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;
import util.AppUtils;

import app.adapter.NewsSectionAdapter;

import app.popup.MainMenuPopup;

import app.config2.AppConstants;
import app.config2.ChannelTable;
import app.config2.NewsTabs;

public class TabNews extends BaseActivity implements View.OnClickListener{

	public MyApplication app;
	
    public RelativeLayout menuButton;
    public LinearLayout searchButton;
    public RelativeLayout publishButton;
    
    public LinearLayout headerLayout;
    
    public NoScrollListView listView;
    
    public List<NewsSection> items;
    
    public MainMenuPopup newsLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A restored instance returns here without a layout, views or list.
        if(savedInstanceState != null){
    		return;
    	}
        
        setContentView(R.layout.act_tab_news);
        
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper helper = new ActivityHelper ();
        helper.setActivity(this);
        initImmersionBar(helper);
        
        app = MyApplication.getInstance();
        app.addActivity(this);
        
        initViews();
        
        newsLoader = new MainMenuPopup (TabNews.this, "资讯");
        
        initList();
    }

    @Override
	public void finish() {
    	// Removes this screen from the application's activity list, then slides out in the reverse
    	// direction of the opening animation.
    	MyApplication.getInstance().removeActivity(TabNews.class);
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
    	
    	// Written on each resume, overwriting whatever another screen stored there.
    	AppConstants.CACHED_VALUE = "tab_news";
    }
    
    public final void initViews(){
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
    
    public final void initList(){
    	items = new ArrayList<NewsSection> ();
    	
    	PrefsStore cache = new PrefsStore (TabNews.this);
    	
    	// TAB_KEYS and TAB_ICON_IDS are read with the same index, so each needs at least as many
    	// entries as TAB_CATEGORY_TITLES.
    	for (int i = 0, count = NewsTabs.TAB_CATEGORY_TITLES.length; i < count; i++) {
    		
    		String title = NewsTabs.TAB_CATEGORY_TITLES[i];
    		String key = NewsTabs.TAB_KEYS[i];
    		int iconId = NewsTabs.TAB_ICON_IDS[i];
    		
    		String labels[] = null;
    		String ids[] = null;
    		
    		// Only sections 0 and 1 get channel labels and ids, from the news and study tables;
    		// any later section gets null arrays.
    		if(i == 0){
    			labels = ChannelTable.allLabelsNews;
    			ids = ChannelTable.allIdsNews;
			} else if (i == 1) {
				labels = ChannelTable.allLabelsStudy;
				ids = ChannelTable.allIdsStudy;
			} 
    		
    		NewsSection section = new NewsSection ();
    		section.setIconId(iconId);
    		section.setTitle(title);
    		section.setKey(key);
    		section.setLabels(labels);
    		section.setIds(ids);
    		
    		items.add(section);
		}
    	
    	NewsSectionAdapter adapter = new NewsSectionAdapter (this);
    	adapter.setSections(items);
    	listView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
			
		case R.id.btn_search:
			Intent intent = new Intent ();
			intent.setClass(TabNews.this, SearchAct.class);
			// The tab extra carries the same title that onCreate gives to MainMenuPopup.
			intent.putExtra("tab", "资讯");
			startActivity(intent);
			break;
			
		case R.id.btn_publish:
			// Publishing is handed to the tab host; if no TabHostAct instance exists, the tap does
			// nothing.
			if(TabHostAct.instance != null){
				TabHostAct.instance.openPostPanelDelayed();
			}
			break;
			
		default:
			break;
		}
    }
    
    /**
     * With catid "0" the type is mapped: "1" becomes "arc", while "0" or any other value becomes
     * "news", and InfoIndex opens with it. Any other catid opens that category through
     * AppUtils.openInfoCategory. The title, isorder and fid arguments are not read here.
     */
    public void openNewsItem(String title, String type, String isorder, String catid, String fid){
    	if(catid.equals("0")){
    		if(type.equals("0")){
    			type = "news";
    		} else {
    			type = type.equals("1") ? "arc" : "news";
    		}
    		
    		startActivity(new Intent (TabNews.this, InfoIndex.class).putExtra("type", type));
    		
    	} else {
    		AppUtils.openInfoCategory(TabNews.this, catid);
    	}
    }
}
