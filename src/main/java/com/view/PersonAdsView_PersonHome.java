/*
 * A RecyclerView row that shows TreeNode ads as a looping, self-advancing carousel with prev/next
 * buttons and a page label. bind tears down the previous adapter and queued messages, makes a new
 * AutoScrollHandler, looks up the row's views and calls buildPages. buildPages inflates one card
 * per ad, gives the cards to an AdPagerAdapter whose count is effectively endless, and starts a
 * MSG_SCROLL loop that repeats every two seconds. The pager's page-change listener feeds the
 * selected position back into the handler, so a swipe delays the next automatic advance. While the
 * outer paused flag is true, the handler drops every message.
 */
package com.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bumptech.glide.Glide;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.dialog.ContactDialog;
import app.model.TreeNode;
import util.AppUtils;
import app.util.DisplayUtils;

import image.ImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the click listener for the prev, next and help views that bind registers.
 */
public class PersonAdsView_PersonHome extends RecyclerView.ViewHolder implements OnClickListener {

	public View rootView;

	public ViewPager viewPager;
	/**
	 * The row's own copy of the list from bind; buildPages may append copies to it, so it can hold
	 * 4 entries while adCount is 2.
	 */
	public ArrayList<TreeNode> ads;
	/**
	 * Replaced on every bind; the page-change listener reads this field when it fires, so it
	 * always posts to the newest handler.
	 */
	public AutoScrollHandler  handler;
	public ImageOptions requestOptions;
	/**
	 * Pixel value of 15dp, applied to every card's rl_root by buildPages.
	 */
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int marginLeft;
	public int marginRight;

	public AdPagerAdapter adapter;
	/**
	 * One inflated card per entry of ads, in the same order; the adapter is given this same list.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	public Activity activity;

	/**
	 * Number of ads passed to bind, before any duplication; drives the page label, the start
	 * position and the prev wrap.
	 */
	public int adCount = 0;
	/**
	 * Read by the handler before every message; bind clears it.
	 */
	public boolean paused = false;
	public String type;

	public TextView helpView;
	public LinearLayout prevButton;
	public LinearLayout nextButton;
	public TextView pageText;
	
	public TextView topLine;
	/**
	 * A value of 0 hides the top divider line; any other value shows it.
	 */
	public int line_visiblity = View.VISIBLE;

	/**
	 * A value of 1 switches images in non-level-1 cards to FIT_CENTER.
	 */
	public int style = -1;

	public PersonAdsView_PersonHome(@NonNull View itemView) {
		super(itemView);
		rootView = itemView;
	}


	public class AdPagerAdapter extends PagerAdapter
	{
		public ArrayList<View> views;

		public AdPagerAdapter(ArrayList<View> views)
		{
			this.views = views;
		}

		@Override
		public int getCount()
		{
			// With zero or one view the real size is returned, so a lone card can't be swiped;
			// otherwise Integer.MAX_VALUE lets the pager run on and instantiateItem wraps each
			// position.
			if (this.views.size() <= 1)
			{
				return this.views.size();
			}

			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Maps the large pager position onto a real view, e.g. 4 views and position 4001 give
			// index 1; Java's % keeps the sign, hence the correction for negatives.
			int indexOfView = position % this.views.size();
			if (indexOfView < 0)
			{
				indexOfView = indexOfView + this.views.size();
			}

			View view = this.views.get(indexOfView);
			// The view may still sit in the container from an earlier position with the same
			// index, and addView throws if a child already has a parent, so it is detached first.
			ViewParent viewParent = view.getParent();
			ViewGroup parent = (ViewGroup) viewParent;
			if (parent != null)
			{
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		/**
		 * Pages are never removed here; instantiateItem moves a view when its index comes around
		 * again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Can't be destroy.
		}
	}

	public class AutoScrollHandler extends Handler
	{
		public static final int MSG_SCROLL = 1;
		public static final int MSG_PAUSE = 2;
		public static final int MSG_RESUME = 3;
		public static final int MSG_PAGE_SELECTED = 4;

		/**
		 * Both the interval between advances and the quiet time needed after a page selection.
		 */
		public static final long SCROLL_DELAY_MS = 2 * 1000;

		/**
		 * Time of the last MSG_PAGE_SELECTED; 0 lets the first scroll pass the delay check.
		 */
		public long lastTouchTime = 0;
		public int currentPage = 0;
		/**
		 * Held weakly; once the activity is gone, messages are dropped and the loop stops
		 * re-posting.
		 */
		public WeakReference<Activity> activityRef;

		public ViewPager viewPager;

		public AutoScrollHandler(WeakReference<Activity> activityRef)
		{
			this.activityRef = activityRef;
		}

		public void setViewPager(ViewPager viewPager)
		{
			this.viewPager = viewPager;
		}

		/**
		 * Clears both counters and every one of the four message kinds queued on this handler.
		 */
		public void reset()
		{
			this.currentPage = 0;
			this.lastTouchTime = 0;
			this.removeMessages(MSG_SCROLL);
			this.removeMessages(MSG_PAUSE);
			this.removeMessages(MSG_RESUME);
			this.removeMessages(MSG_PAGE_SELECTED);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Activity activity = this.activityRef.get();
			

			// A destroyed PersonHome sets the outer paused flag, which stops this and all later
			// messages.
			if (activity instanceof com.selmevia.www.PersonHome) {
				com.selmevia.www.PersonHome parent = (com.selmevia.www.PersonHome) activity;
				if (parent.destroyed) {
					paused = true;
				}
			}
			// A dropped MSG_SCROLL is not re-posted, so the loop ends until something posts a new
			// one.
			if (activity != null && !paused)
			{
				switch (msg.what)
				{
					case MSG_SCROLL:
						// Advances only after two quiet seconds; e.g. a swipe at 10.0s and a
						// scroll message at 11.5s skip the advance but still reschedule.
						if ((System.currentTimeMillis() - this.lastTouchTime) >= SCROLL_DELAY_MS)
						{
							this.currentPage++;
							if (this.viewPager != null)
							{
								this.viewPager.setCurrentItem(this.currentPage);
								// currentPage already matches the selected page, so the message
								// posted by onPageSelected is dropped and not counted as a touch.
								this.removeMessages(MSG_PAGE_SELECTED);
							}
						}

						// Drops any other pending scroll, such as one posted by the idle-state
						// listener, so only one is ever queued.
						if (this.hasMessages(MSG_SCROLL))
						{
							this.removeMessages(MSG_SCROLL);
						}

						// Re-posting here keeps the loop running every two seconds.
						this.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
						break;

					// Sent when the user starts dragging; the later idle state posts a new scroll.
					case MSG_PAUSE:
						if (this.hasMessages(MSG_SCROLL))
						{
							this.removeMessages(MSG_SCROLL);
						}
						break;

					// Restarts the loop with a full delay from now.
					case MSG_RESUME:
						if (this.hasMessages(MSG_SCROLL))
						{
							this.removeMessages(MSG_SCROLL);
						}

						this.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
						break;

					// Keeps currentPage in step with the pager and counts the change as user
					// activity.
					case MSG_PAGE_SELECTED:
						this.currentPage = msg.arg1;
						this.lastTouchTime = System.currentTimeMillis();
						break;
				}
			}
		}
	}

	/**
	 * Called for each row bind; copying ads keeps buildPages' duplication away from the caller's
	 * list.
	 */
	public void bind(Activity activity, ArrayList<TreeNode> ads, String type, int style, int line_visiblity) {
		this.line_visiblity = line_visiblity;
		this.activity = activity;
		this.ads = new ArrayList<TreeNode>(ads);
		this.type = type;
		this.style = style;
		paused = false;
		adCount = ads.size();
		// The old adapter is backed by pageViews, so it is detached before that list is cleared.
		if (adapter != null) {
			viewPager.setAdapter(null);
		}
		pageViews.clear();
		if (handler != null) {
			// The old handler still holds the pager, so its queued scrolls would otherwise keep
			// moving the new pages.
			handler.removeMessages(AutoScrollHandler.MSG_SCROLL);
			handler.removeMessages(AutoScrollHandler.MSG_PAUSE);
			handler.removeMessages(AutoScrollHandler.MSG_RESUME);
			handler.removeMessages(AutoScrollHandler.MSG_PAGE_SELECTED);
		}

		// Starts with currentPage 0 and no pager; buildPages attaches the pager.
		handler = new AutoScrollHandler(new WeakReference<>(activity));

		requestOptions = new ImageOptions()
				.placeholder(R.drawable.pic_loading_nopic)
		.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic)
				;


		{
			// Determine padding and margins, based on viewport density
			int padding = 15;
			// All four sides get 15dp converted to pixels for the screen density.
			paddingLeft = DisplayUtils.dpToPx(this.activity, padding);
			paddingRight = DisplayUtils.dpToPx(this.activity, padding);
			paddingTop = DisplayUtils.dpToPx(this.activity, padding);
			paddingBottom = DisplayUtils.dpToPx(this.activity, padding);
			int margin = 20;
			marginLeft = DisplayUtils.dpToPx(this.activity, margin);
			marginRight = DisplayUtils.dpToPx(this.activity, margin);
		}

		this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		this.helpView = (TextView) rootView.findViewById(R.id.tv_ads_help);
		helpView.setOnClickListener(this);

		this.prevButton = (LinearLayout) rootView.findViewById(R.id.ll_pre);
		this.prevButton.setOnClickListener(this);
		
		this.nextButton = (LinearLayout) rootView.findViewById(R.id.ll_next);
		this.nextButton.setOnClickListener(this);

		this.pageText = (TextView) rootView.findViewById(R.id.tv_page);
		
		this.topLine = (TextView) rootView.findViewById(R.id.tv_line_top);
		// 0 is the value that hides the line; everything else shows it.
		if (this.line_visiblity == 0) {
			topLine.setVisibility(View.GONE);
		}else {
			topLine.setVisibility(View.VISIBLE);
		}
		
		
		LinearLayout ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
		// type must not be null here; "60" and "100" get 5dp of vertical padding on the root.
		if (type.equals("60")||type.equals("100")) {
			ll_root.setPadding(0, DisplayUtils.dpToPx(this.activity, 5), 0, DisplayUtils.dpToPx(this.activity, 5));
		}
		
		buildPages();
	}

	/**
	 * Needs bind to have set activity, handler, viewPager and pageText; with an empty list no
	 * adapter is set and no scroll loop starts.
	 */
	public final void buildPages() {
		// Two ads are doubled to four views so the looping pager never needs the same view on both
		// sides of the current page. This adds to the row's own copy of the list, but adCount
		// stays 2 for the label.
		if (this.ads.size() == 2)
		{
			//复制ads变成4个元素.
			ads.add(copy(ads.get(0)));
			// The copies are new TreeNode objects made by copy.
			ads.add(copy(ads.get(1)));
		}

		if (this.ads.size() > 0)
		{
			for (final TreeNode node : this.ads)
			{
				View view;
				
				// Level "1" gets the simpler card layout; getLevel must not return null.
				if (node.getLevel().equals("1")) {
					view = View.inflate(this.activity, R.layout.yellow_listview_item_other, null);
					RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView tv_pic_num = (TextView) view.findViewById(R.id.tv_pic_num);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_contacter = (TextView) view.findViewById(R.id.tv_contacter);
					TextView tv_language = (TextView) view.findViewById(R.id.tv_language);
					
					//标题
					String title = node.getCategory();
					if (AppUtils.isNotEmpty(title)) {//标题
						tv_title.setText(Html.fromHtml(title));
					}else {
						tv_title.setText("");
					}
					//图片
					String imageUrl = node.getDate();
					if (AppUtils.isNotEmpty(imageUrl)) {
						// The stored value is a relative path joined to userAvatarUrl;
						// requestOptions shows the no-picture drawable while loading and on error.
						Glide.with(activity).load(ApiConstants.userAvatarUrl+imageUrl).apply(requestOptions).into(img);
					}else {
						img.setImageResource(R.drawable.pic_loading_nopic);
					}
					//图片数
					String pictureNum = node.getType();
					if (AppUtils.isNotEmpty(pictureNum)) {
						tv_pic_num.setText(pictureNum);
						tv_pic_num.setVisibility(View.VISIBLE);
						tv_pic_num.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
					}else {
						tv_pic_num.setVisibility(View.GONE);
					}
					//联系人
					String hint = node.getHint();
					if (AppUtils.isNotEmpty(hint)) {
						tv_contacter.setText(hint);
						tv_contacter.setVisibility(View.VISIBLE);
					}else {
						tv_contacter.setVisibility(View.GONE);
					}
					//语言
					String langugeStr = node.getExtra();
					if (AppUtils.isNotEmpty(langugeStr)) {
						tv_language.setText(langugeStr);
						tv_language.setVisibility(View.VISIBLE);
					}else {
						tv_language.setVisibility(View.GONE);
					}
					
					rl_root.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
				}else {
					view = View.inflate(this.activity, R.layout.person_listview_item_new, null);
					RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView tv_pic_num = (TextView) view.findViewById(R.id.tv_pic_num);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					TextView tv_unit = (TextView) view.findViewById(R.id.tv_price_unit);
					TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
					FlowLayoutViewCenter_New flow_tag = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					
					
					String tvtitle = node.getCategory();
					//标题
					String newtitle = node.getImageUrl();
					if (AppUtils.isNotEmpty(newtitle)) {//标题
						tv_title.setText(Html.fromHtml(newtitle));
					}else if(AppUtils.isNotEmpty(tvtitle)){//标题
						tv_title.setText(Html.fromHtml(tvtitle));
					}else {
						tv_title.setText("");
					}
					//图片
					String imageUrl = node.getDate();
					if (style == 1) {
						img.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					if (AppUtils.isNotEmpty(imageUrl)) {
						Glide.with(activity).load(ApiConstants.userAvatarUrl+imageUrl).apply(requestOptions).into(img);
					}else {
						img.setImageResource(R.drawable.pic_loading_nopic);
					}
					//图片数
					String pictureNum = node.getType();
					if (AppUtils.isNotEmpty(pictureNum)) {
						tv_pic_num.setText(pictureNum);
						tv_pic_num.setVisibility(View.VISIBLE);
						tv_pic_num.setBackgroundResource(R.drawable.bg_person_topmark_red);
					}else {
						// Without a picture count, the badge shows the icon name, or "0" if it is
						// empty, followed by "图".
						String iconName = node.getIconName();
						if (AppUtils.isEmpty(iconName)) {
							iconName = "0";
						}
						tv_pic_num.setText(iconName+"图");
						tv_pic_num.setVisibility(View.VISIBLE);
						tv_pic_num.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
					}
					//价格
					String price = node.getTitle();
					if (AppUtils.isNotEmpty(price)) {
						tv_price.setText(Html.fromHtml(price));
						tv_price.setVisibility(View.VISIBLE);
					}else {
						tv_price.setVisibility(View.GONE);
					}
					//单位
					String unit = node.getDescription();
					if (AppUtils.isNotEmpty(unit)) {
						tv_unit.setText(Html.fromHtml(unit));
						tv_unit.setVisibility(View.VISIBLE);
					}else {
						tv_unit.setVisibility(View.GONE);
					}
					
					//标签
					String tag = node.getPrefix();
					if (AppUtils.isNotEmpty(tag)) {
						tv_tag.setText(tag);
						tv_tag.setVisibility(View.VISIBLE);
					}else {
						tv_tag.setVisibility(View.GONE);
					}
					//标签
					flow_tag.removeAllViews();
					// Tags are limited to a single line.
					flow_tag.setMaxLine(1);
					ArrayList<String> tags = node.getTags();
					if (tags != null && tags.size() > 0) {
						for (int i2 = 0; i2 < tags.size(); i2++) {
							String tagstr = tags.get(i2);
							if (AppUtils.isNotEmpty(tagstr)) {
								View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
								TextView tagTV = (TextView) tagView.findViewById(R.id.tv_tag);
								tagTV.setText(tagstr);
								flow_tag.addView(tagView);
							}
						}
					}
					
					rl_root.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
				} 
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Open up the ad.
						Intent intent = new Intent(PersonAdsView_PersonHome.this.activity, AdDetailAct.class);
						// Copies keep the same node id, so a duplicated card opens the same ad.
						intent.putExtra("adId", node.getNodeId());
						PersonAdsView_PersonHome.this.activity.startActivity(intent);
					}
				});
				this.pageViews.add(view);
			}
			// The adapter shares pageViews rather than a copy.
			this.adapter = new AdPagerAdapter(this.pageViews);
			this.handler.setViewPager(this.viewPager);
			this.viewPager.setAdapter(this.adapter);
			this.viewPager.setOnPageChangeListener(new OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state)
				{
					switch (state)
					{
						case ViewPager.SCROLL_STATE_DRAGGING:
							handler.sendEmptyMessage(AutoScrollHandler.MSG_PAUSE);
							break;

						case ViewPager.SCROLL_STATE_IDLE:
							// When a drag settles, a scroll is scheduled two seconds out; the
							// MSG_SCROLL case removes any duplicate.
							handler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SCROLL, 2000);
							break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					handler.sendMessage(Message.obtain(handler, AutoScrollHandler.MSG_PAGE_SELECTED, position, 0));

					// adCount is at least 1 here because ads is non-empty; e.g. 5 ads at position
					// 5002 give index 2 and the label "3/5".
					int index = position % adCount;
					
					// With two ads the four pages alternate ad 0, ad 1, copy 0, copy 1, so the
					// parity of the position picks the label.
					if(adCount == 2) {
						if(index == 0 || 2 == index) {
							pageText.setText("1/2");
						}else {
							pageText.setText("2/2");
						}
					}else {
						pageText.setText((index+1)+"/"+adCount);
					}
				}
			});

			// If there is only one ad, set the view pager to be under index 0, otherwise set it some where in the middle.
			if (this.adCount == 1)
			{
				// A single ad has a page count of 1, so it stays at item 0 with a fixed label.
				this.viewPager.setCurrentItem(0);
				this.pageText.setText("1/1");
			}
			else
			{
				// adCount*1000 leaves a thousand rounds to swipe back and starts on the first ad;
				// for 2 ads and 4 views, 2000 % 4 is 0.
				this.viewPager.setCurrentItem(this.adCount * 1000);
			}

			// Start the scrolling handler.
			this.handler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SCROLL, AutoScrollHandler.SCROLL_DELAY_MS);

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_pre:
				// At position 0 the index jumps forward before the decrement, e.g. 3 ads: 0
				// becomes 2999, and 2999 % 3 is 2, the last ad.
				if (this.adCount > 1 ) {
					int index = this.viewPager.getCurrentItem();
					if (index == 0) {
						index = this.adCount * 1000;
					}

					index = index - 1;
					this.viewPager.setCurrentItem(index);
				}
				
				break;
	        case R.id.ll_next:
	        	// Moves one page forward; the onPageSelected callback updates the label and the
	        	// handler.
	        	if (this.adCount > 1 ) {
	        		int index = this.viewPager.getCurrentItem();
					index = index + 1;
					this.viewPager.setCurrentItem(index);
				}
				
				break;
	        case R.id.tv_ads_help:
	        	(new ContactDialog(this.activity)).toggle();
				break;
		}
	}


	/**
	 * Copies field by field each value that the cards and the click handler read.
	 */
	private TreeNode copy(TreeNode node) {
		TreeNode node_temp = new TreeNode();
		node_temp.setDate(node.getDate());

		node_temp.setType(node.getType());
		node_temp.setCategory(node.getCategory());
		node_temp.setImageUrl(node.getImageUrl());
		node_temp.setHint(node.getHint());

		node_temp.setNodeId(node.getNodeId());
		node_temp.setLevel(node.getLevel());
		node_temp.setTitle(node.getTitle());
		node_temp.setDescription(node.getDescription());
		node_temp.setPrefix(node.getPrefix());
		node_temp.setTags(node.getTags());
		node_temp.setExtra(node.getExtra());
		node_temp.iconName = node.getIconName();
		return node_temp;
	}

	/**
	 * Setting false does not post a new scroll; the loop restarts only when a later MSG_SCROLL
	 * comes, such as after a drag or a new bind.
	 */
	public void setPaused(boolean paused){
		this.paused = paused;
	}

	public  View getRootView(){
		return rootView;
	}

	/**
	 * Returns the row's list, including the appended copies when there are two ads.
	 */
	public ArrayList<TreeNode> getAds(){
		return ads;
	}

}
