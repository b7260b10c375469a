/*
 * Shows a swipeable guide of four image pages with a row of indicator dots, then opens TabHostAct.
 * onCreate sets the layout, builds GuideAdapter over the shared pageViews list, and calls
 * initViews and then initGuide. initGuide fills dots and pageViews and only then attaches the
 * adapter, so the pager sees every page the first time. A page-change listener keeps the yellow
 * dot on the selected page and hides the dot row on the last page. The skip row and the enter text
 * both store is_show_guide as "1" in PrefsStore as they leave.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;

public class GuideAct extends BaseActivity {
	public PrefsStore prefs;
	public ViewPager viewPager;
	public LinearLayout dotLayout;
	/**
	 * Shared with GuideAdapter, which keeps this same list and reads it on each call, so pages
	 * added in initGuide show up in the adapter.
	 */
	public List<View> pageViews = new ArrayList<View>();
	public List<View> dots;
	public List<Integer> imageIds = new ArrayList<Integer>();
	public GuideAdapter adapter;

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so the application-wide registry drops this screen
		// when it closes.
		MyApplication.getInstance().removeActivity(GuideAct.class);
		super.finish();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore from saved state the method returns before setContentView, so no guide is
		// built and none of the fields below are set.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_guide);
		MyApplication.getInstance().addActivity(this);
		
		// The cast holds because pageViews is created as an ArrayList; the list is still empty
		// here and is filled by initGuide.
		adapter = new GuideAdapter((ArrayList<View>) pageViews);

		prefs = new PrefsStore(GuideAct.this);

		initViews();
		initGuide();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public final void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
	}

	@SuppressLint("NewApi")
	public final void initGuide() {
		dots = new ArrayList<View>();
		this.imageIds.add((R.drawable.start_new));
		this.imageIds.add((R.drawable.start_new));
		this.imageIds.add((R.drawable.start_new));
		this.imageIds.add((R.drawable.start_new));

		int dotlen = this.imageIds.size();
		float scale = getResources().getDisplayMetrics().density;
		// Dot side of 8 dp rounded to pixels: at density 2.0, 8 × 2 + 0.5 = 16.5, truncated to 16
		// px; the 3 dp side margins come out as 6 px the same way.
		int wh = (int) (8.0F * scale + 0.5F);
		for (int i = 0; i < dotlen; i++) {
			ImageView dot = new ImageView(GuideAct.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					wh, wh);
			params.setMargins((int) (3.0F * scale + 0.5F), 0,
					(int) (3.0F * scale + 0.5F), 0);
			dot.setLayoutParams(params);
			dot.setBackgroundResource(R.drawable.point_yellow);
			dotLayout.addView(dot);
			this.dots.add(dot);
		}
		if (this.imageIds.size() > 0) {
			int i = this.imageIds.size();
			for (int y = 0; y < i; y++) {
				View item = View.inflate(GuideAct.this, R.layout.guide_item,
						null);
				ImageView img = (ImageView) item.findViewById(R.id.img);
				img.setImageResource(this.imageIds.get(y).intValue());
				LinearLayout skip = (LinearLayout) item
						.findViewById(R.id.ll_skip);
				TextView enter = (TextView) item.findViewById(R.id.tv_enter);
				// Only the last page (y == 3 with four images) shows the enter text; every earlier
				// page shows the skip row instead.
				if (y == i - 1) {
					skip.setVisibility(View.GONE);
					enter.setVisibility(View.VISIBLE);
				} else {
					skip.setVisibility(View.VISIBLE);
					enter.setVisibility(View.GONE);
				}
				skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuideAct.this,
								TabHostAct.class);
						GuideAct.this.startActivity(intent);
						GuideAct.this.finish();
						// Here and in the enter listener, the flag is written after finish(),
						// which only schedules the teardown, so the write still runs.
						GuideAct.this.prefs.put("is_show_guide", "1");
					}
				});
				enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuideAct.this,
								TabHostAct.class);
						GuideAct.this.startActivity(intent);
						GuideAct.this.finish();
						GuideAct.this.prefs.put("is_show_guide", "1");
						
					}
				});
				pageViews.add(item);
			}
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// With exactly two dots, positions 0 and 2 light the first dot and any other
					// position the second; with any other dot count, the dot whose index equals
					// the position is lit and the rest turn white.
					if (dots.size() == 2) {
						if (position == 0 || 2 == position) {
							dots.get(0)
									.setBackgroundResource(R.drawable.point_yellow);
							dots.get(1)
									.setBackgroundResource(R.drawable.point_white);
						} else {
							dots.get(1)
									.setBackgroundResource(R.drawable.point_yellow);
							dots.get(0)
									.setBackgroundResource(R.drawable.point_white);
						}
					} else {
						for (int i = 0; i < dots.size(); i++) {
							if (i == position) {
								dots.get(position)
										.setBackgroundResource(R.drawable.point_yellow);
							} else {
								dots.get(i)
										.setBackgroundResource(R.drawable.point_white);
							}
						}
					}
					// The dot row is hidden on the final page (position 3 of four) and shown again
					// when swiping back.
					if (position == pageViews.size() - 1) {
						dotLayout.setVisibility(View.GONE);
					}else {
						dotLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			viewPager.setCurrentItem(0);
			// Paints the starting state directly: dot 0 yellow, the rest white.
			for (int z = 0; z < dots.size(); z++) {
				if (z == viewPager.getCurrentItem()) {
					dots.get(z)
							.setBackgroundResource(R.drawable.point_yellow);
				} else {
					dots.get(z)
							.setBackgroundResource(R.drawable.point_white);
				}
			}
		}
	}
	
	public class GuideAdapter extends PagerAdapter {
		public ArrayList<View> views;
		
		public GuideAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wraps the position into range: with four views 5 % 4 gives 1, while -1 % 4 stays -1,
			// which the next step turns into 3.
			position %= views.size();  
	        if (position<0){  
	            position = views.size()+position;  
	        }  
	          
	        View view = views.get(position);
	        //如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。  
	        ViewParent vp =view.getParent();  
	        if (vp!=null){  
	            ViewGroup parent = (ViewGroup)vp;  
	            parent.removeView(view);  
	        }  
	        container.addView(views.get(position));
	        return views.get(position);
		}

		/**
		 * Leaves pages attached when they scroll out of range; re-adding one later goes through
		 * the detach step in instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches each key to its view.
			return view == object;
		}
	}
	
}
