/*
 * Builds an auto-scrolling, endlessly swipeable pager of ad cards from a list of AdItem3 records
 * and hands out the inflated root through getRootView. The constructor inflates the container,
 * wires the help, previous and next controls, then calls populateViews. populateViews turns each
 * item into a card whose layout depends on its view count, gives the cards to AdPagerAdapter and
 * starts AdHandler. AdHandler moves the outer ViewPager forward through a MSG_SCROLL message that
 * reposts itself, and the page-change listener reports each selected position back so automatic
 * scrolling goes on from the page the user reached. The outer paused flag is read on every
 * message, and once it is set nothing is handled and the scroll chain ends.
 */
package app.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config2.ApiConstants;
import app.dialog.ContactDialog;
import app.model.AdItem3;
import util.AppUtils;
import app.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.PersonList;
import com.selmevia.www.R;
import com.view.FlowLayoutViewCenter_New;
import com.view.RoundAngleFrameLayout;

import image.ImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One instance owns one inflated banner and is itself the click listener for its help, previous
 * and next controls.
 */
public class AdBannerView implements View.OnClickListener {
	/**
	 * The caller's list is stored as given; populateViews pads only its own local copy, so this
	 * list never holds the duplicated items.
	 */
	public ArrayList<AdItem3> items;
	public View rootView;
	public ViewPager viewPager;

	public TextView helpLabel;
	public LinearLayout prevButton;
	public LinearLayout nextButton;
	public TextView pageIndicator;

	/**
	 * Holds one card view per entry of populateViews' local list, so four views when two items
	 * were given; the adapter works on this same list object.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Counts the original items only, and is set before populateViews pads the list; the page
	 * indicator, the starting position and the previous button all rely on it.
	 */
	public int adCount = 0;
	public Activity activity;
	public AdHandler handler;
	public AdPagerAdapter adapter;

	public ImageOptions imageOptions;
	public int paddingLeft;	// The value of dp when converted to px
	public int paddingRight;	// The value of dp when converted to px
	public int paddingTop; // The value of dp when converted to px
	public int paddingBottom; // The value of dp when converted to px
	public int innerMarginTop;	// The value of dp when converted to px
	public int innerMarginBottom;	// The value of dp when converted to px
	/**
	 * Compared as a string, so it must not be null; "60" and "100" switch the root to a 5 dp
	 * vertical padding.
	 */
	public String layoutType;
	/**
	 * Only the value 1 has an effect: view count 0 cards then show their image with FIT_CENTER.
	 */
	public int scaleMode;

	/**
	 * AdHandler checks this before every message; while it is true no message is acted on and
	 * MSG_SCROLL is not posted again.
	 */
	public boolean paused = false;

	public AdBannerView(Activity activity, ArrayList<AdItem3> items,
			String layoutType, int scaleMode) {
		this.activity = activity;
		this.items = items;
		this.layoutType = layoutType;
		this.scaleMode = scaleMode;

		// An empty list leaves this at 0, and populateViews then installs no listener, so the
		// modulo by adCount never runs.
		adCount = items.size();

		// The handler reaches the activity only through a weak reference, so a queued message does
		// not keep a closed screen alive.
		handler = new AdHandler(new WeakReference<Activity>(activity));
		// The same drawable shows while loading, on a failed load and when Glide is given a null
		// model.
		imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic);

		paddingLeft = DisplayUtils.dpToPx(this.activity, 15.0F);
		paddingRight = DisplayUtils.dpToPx(this.activity, 15.0F);
		paddingTop = DisplayUtils.dpToPx(this.activity, 15.0F);
		paddingBottom = DisplayUtils.dpToPx(this.activity, 15.0F);
		innerMarginTop = DisplayUtils.dpToPx(this.activity, 20.0F);
		innerMarginBottom = DisplayUtils.dpToPx(this.activity, 20.0F);

		rootView = View.inflate(this.activity, R.layout.person_ads_item_2022,
				null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		helpLabel = (TextView) rootView.findViewById(R.id.tv_ads_help);
		helpLabel.setOnClickListener(this);
		prevButton = (LinearLayout) rootView.findViewById(R.id.ll_pre);
		prevButton.setOnClickListener(this);
		nextButton = (LinearLayout) rootView.findViewById(R.id.ll_next);
		nextButton.setOnClickListener(this);
		pageIndicator = (TextView) rootView.findViewById(R.id.tv_page);

		LinearLayout llRoot = (LinearLayout) rootView
				.findViewById(R.id.ll_root);

		// Both values drop the root padding to 5 dp on top and bottom with no horizontal padding.
		if (layoutType.equals("60") || layoutType
				.equals("100")) {
			llRoot.setPadding(0, DisplayUtils.dpToPx(this.activity, 5.0F), 0,
					DisplayUtils.dpToPx(this.activity, 5.0F));
		}

		// Runs last because it needs the pager and page indicator found above.
		populateViews();
	}

	/**
	 * pageViews is never cleared here, so every call appends a further set of cards to the list
	 * the adapter shares.
	 */
	public final void populateViews() {
		int itemSize = this.items.size();
		ArrayList<AdItem3> datas = new ArrayList<AdItem3>();
		for (int i = 0; i < itemSize; i++) {
			AdItem3 model = items.get(i);
			datas.add(model);
		}

		// Exactly two items are padded to four in the order A, B, A, B. The pager keeps a
		// neighbour attached on each side of the current page, and with two views both neighbours
		// would need the same view.
		if (itemSize == 2) {
			AdItem3 item = datas.get(0);
			// Copy of the first item
			AdItem3 item2 = new AdItem3();
			item2.setImageUrlRaw(item.getImageUrl());
			item2.setParentName(item.getParentName());
			item2.setTitle(item.getTitle());
			item2.setRemark(item.getRemark());
			item2.setContactPhone(item.getContactPhone());
			item2.setAdId(item.getAdId());
			item2.setSource(item.getSource());
			item2.setViewCount(item.getViewCount());
			item2.setNote(item.getNote());
			item2.setZone(item.getZone());
			item2.setPrevId(item.getPrevId());
			item2.setNextId(item.getNextId());
			item2.setBranch(item.getBranch());
			item2.setImageList(item.getImageList());
			datas.add(item2);
			AdItem3 item3 = datas.get(1);
			// Copy of the second item
			AdItem3 item4 = new AdItem3();
			item4.setImageUrlRaw(item3.getImageUrl());
			item4.setParentName(item3.getParentName());
			item4.setTitle(item3.getTitle());
			item4.setRemark(item3.getRemark());
			item4.setContactPhone(item3.getContactPhone());
			item4.setAdId(item3.getAdId());
			item4.setSource(item3.getSource());
			item4.setViewCount(item3.getViewCount());
			item4.setNote(item3.getNote());
			item4.setZone(item3.getZone());
			item4.setPrevId(item3.getPrevId());
			item4.setNextId(item3.getNextId());
			item4.setBranch(item3.getBranch());
			item4.setImageList(item3.getImageList());
			datas.add(item4);
		}

		// An empty list builds nothing: no adapter, no listener and no scheduled scroll.
		if (datas.size() > 0) {
			int datasSize = datas.size();
			for (int i = 0; i < datasSize; i++) {
				final AdItem3 item = datas.get(i);
				int viewCount = item.getViewCount();
				View view = null;
				// The layout follows the item's view count. A value of 2 shows title, image,
				// badge, contact and source. A value of 0 adds price, unit, tag and a tag row. A
				// value of 6 adds price, unit, tag and a community line.
				if (viewCount == 2) {
					view = View.inflate(activity, R.layout.yellow_listview_item_other, null);
					RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView tvPicNum = (TextView) view.findViewById(R.id.tv_pic_num);
					TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
					TextView tvContacter = (TextView) view.findViewById(R.id.tv_contacter);
					TextView tvLanguage = (TextView) view.findViewById(R.id.tv_language);
					String rawTitle = item.getTitle();
					if (AppUtils.isNotBlank(rawTitle)) {
						tvTitle.setText(Html.fromHtml(rawTitle));
					} else {
						tvTitle.setText("");
					}
					String imagePath = item.getImageUrl();
					if (AppUtils.isNotBlank(imagePath)) {
						// The full image address is the fixed base from ApiConstants with the
						// item's path appended.
						Glide.with(activity).load(
										ApiConstants.userAvatarUrl + imagePath)
								.apply(imageOptions).into(img);
					} else {
						img.setImageResource(R.drawable.pic_loading_nopic);
					}

					// Badge text
					String parentName = item.getParentName();
					if (AppUtils.isNotBlank(parentName)) {
						tvPicNum.setText(parentName);
						tvPicNum.setVisibility(View.VISIBLE);
						tvPicNum.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
					} else {
						tvPicNum.setVisibility(View.GONE);
					}
					// Contact
					String contactPhone = item.getContactPhone();
					if (AppUtils.isNotBlank(contactPhone)) {
						tvContacter.setText(contactPhone);
						tvContacter.setVisibility(View.VISIBLE);
					} else {
						tvContacter.setVisibility(View.GONE);
					}
					// language
					String source = item.getSource();
					if (AppUtils.isNotBlank(source)) {
						tvLanguage.setText(source);
						tvLanguage.setVisibility(View.VISIBLE);
					} else {
						tvLanguage.setVisibility(View.GONE);
					}

					rlRoot.setPadding(paddingLeft, paddingTop, paddingRight,
							paddingBottom);

				} else if (viewCount == 0) {
					view = View.inflate(activity, R.layout.person_listview_item_new, null);
					RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView tvPicNum = (TextView) view.findViewById(R.id.tv_pic_num);
					TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
					TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
					TextView tvPriceUnit = (TextView) view.findViewById(R.id.tv_price_unit);
					TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
					FlowLayoutViewCenter_New flTag = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
					TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

					String rawTitle = item.getTitle();
					String remark = item.getRemark();
					// Cards with view count 0 or 6 show the remark ahead of the title, while view
					// count 2 shows only the title.
					if (AppUtils.isNotBlank(remark)) {
						tvTitle.setText(Html.fromHtml(remark));
					} else if (AppUtils.isNotBlank(rawTitle)) {
						tvTitle.setText(Html.fromHtml(rawTitle));
					} else {
						tvTitle.setText("");
					}
					
					String imagePath = item.getImageUrl();

					// scaleMode is applied only to this layout; other cards keep the scale type
					// set in their XML.
					if (scaleMode == 1) {
						img.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					if (AppUtils.isNotBlank(imagePath)) {
						Glide.with(activity).load(ApiConstants.userAvatarUrl + imagePath)
								.apply(imageOptions).into(img);
					} else {
						img.setImageResource(R.drawable.pic_loading_nopic);
					}

					// Badge text, or the picture count when there is none
					String parentName = item.getParentName();
					if (AppUtils.isNotBlank(parentName)) {
						tvPicNum.setText(parentName);
						tvPicNum.setVisibility(View.VISIBLE);
						tvPicNum.setBackgroundResource(R.drawable.bg_person_topmark_red);
					} else {
						// A blank nextId is shown as 0, so the badge reads "0图" rather than
						// showing only the suffix.
						String nextId = item.getNextId();
						if (AppUtils.isBlank(nextId)) {
							nextId = "0";
						}
						tvPicNum.setText(nextId + "图");
						tvPicNum.setVisibility(View.VISIBLE);
						tvPicNum.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
					}
					// price
					String note = item.getNote();
					if (AppUtils.isNotBlank(note)) {
						tvPrice.setText(Html.fromHtml(note));
						tvPrice.setVisibility(View.VISIBLE);
					} else {
						tvPrice.setVisibility(View.GONE);
					}
					// price unit
					String zone = item.getZone();
					if (AppUtils.isNotBlank(zone)) {
						tvPriceUnit.setText(Html.fromHtml(zone));
						tvPriceUnit.setVisibility(View.VISIBLE);
					} else {
						tvPriceUnit.setVisibility(View.GONE);
					}
					// Tag
					String tag = item.getPrevId();
					if (AppUtils.isNotBlank(tag)) {
						tvTag.setText(tag);
						tvTag.setVisibility(View.VISIBLE);
					} else {
						tvTag.setVisibility(View.GONE);
					}
					// Tag list, limited to one line
					flTag.removeAllViews();
					flTag.setMaxLine(1);

					ArrayList<String> tags = item.getImageList();
					if ((null != tags) && (tags.size() > 0)) {
						for (int j = 0; j < tags.size(); j++) {
							String tempTag = tags.get(j);
							if (AppUtils.isNotBlank(tempTag)) {
								View tagView = View.inflate(activity,
										R.layout.include_person_list_tag, null);
								TextView tvName = (TextView) tagView
										.findViewById(R.id.tv_tag);
								tvName.setText(tempTag);

								flTag.addView(tagView);
							}

						}
					}

					rlRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				} else if (viewCount == 6) {
					view = View.inflate(activity,
							R.layout.person_listview_item_zufang, null);
					RelativeLayout rlRoot = (RelativeLayout) view
							.findViewById(R.id.rl_root);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView tvPicNum = (TextView) view
							.findViewById(R.id.tv_pic_num);
					TextView tvTitle = (TextView) view
							.findViewById(R.id.tv_title);
					TextView tvPrice = (TextView) view
							.findViewById(R.id.tv_price);
					TextView tvPriceUnit = (TextView) view
							.findViewById(R.id.tv_price_unit);
					TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
					RoundAngleFrameLayout rfImg = (RoundAngleFrameLayout) view
							.findViewById(R.id.rf_img);
					TextView tvLine = (TextView) view.findViewById(R.id.tv_line);
					TextView tvCommunity = (TextView) view
							.findViewById(R.id.tv_community);
					String rawTitle = item.getTitle();
					String remark = item.getRemark();
					if (AppUtils.isNotBlank(remark)) {
						tvTitle.setText(Html.fromHtml(remark));
					} else if (AppUtils.isNotBlank(rawTitle)) {
						tvTitle.setText(Html.fromHtml(rawTitle));
					} else {
						tvTitle.setText("");
					}

					// This layout always shows the rounded image frame and always hides the line
					// view below.
					rfImg.setVisibility(View.VISIBLE);
					String imagePath = item.getImageUrl();
					if (AppUtils.isNotBlank(imagePath)) {
						Glide.with(activity).load(
										ApiConstants.userAvatarUrl + imagePath)
								.apply(imageOptions).into(img);
					} else {
						img.setImageResource(R.drawable.pic_loading_nopic);
					}
					
					// Hide the line view
					tvLine.setVisibility(View.GONE);
					// Badge text, or the picture count when there is none
					String parentName = item.getParentName();
					if (AppUtils.isNotBlank(parentName)) {
						tvPicNum.setText(parentName);
						tvPicNum.setVisibility(View.VISIBLE);
						tvPicNum.setBackgroundResource(R.drawable.bg_person_topmark_red);
					} else {
						String nextId = item.getNextId();
						if (AppUtils.isBlank(nextId)) {
							nextId = "0";
						}
						tvPicNum.setText(nextId + "图");
						tvPicNum.setVisibility(View.VISIBLE);
						tvPicNum.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
					}
					// price
					String note = item.getNote();
					if (AppUtils.isNotBlank(note)) {
						tvPrice.setText(Html.fromHtml(note));
						tvPrice.setVisibility(View.VISIBLE);
					} else {
						tvPrice.setVisibility(View.GONE);
					}
					// price unit
					String zone = item.getZone();
					if (AppUtils.isNotBlank(zone)) {
						tvPriceUnit.setText(Html.fromHtml(zone));
						tvPriceUnit.setVisibility(View.VISIBLE);
					} else {
						tvPriceUnit.setVisibility(View.GONE);
					}
					// Tag
					String tag = item.getPrevId();
					if (AppUtils.isNotBlank(tag)) {
						tvTag.setText(tag);
						tvTag.setVisibility(View.VISIBLE);
					} else {
						tvTag.setVisibility(View.GONE);
					}
					// housing estate name
					String branch = item.getBranch();
					if (AppUtils.isNotBlank(branch)) {
						// The community name is parsed as HTML like the title, price and unit,
						// while the tag and badge are set as plain text.
						tvCommunity.setText(Html.fromHtml(branch));
						tvCommunity.setVisibility(View.VISIBLE);
					} else {
						tvCommunity.setVisibility(View.GONE);
					}
				}
				// Each card opens AdDetailAct with its item's ad id, so a padded copy opens the
				// same ad as its original.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, AdDetailAct.class);
						intent.putExtra("adId", item.getAdId());
						activity.startActivity(intent);
					}
				});

				pageViews.add(view);
			}

			// The adapter shares pageViews rather than copying it, so later additions to the list
			// change what the pager shows.
			adapter = new AdPagerAdapter(pageViews);

			// Bound before the first MSG_SCROLL is queued, since a tick with no pager only
			// increments currentPage.
			handler.bindViewPager(viewPager);

			viewPager.setAdapter(adapter);

			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int i) {
							// Tell the handler which page is now shown
							handler.sendMessage(
									Message.obtain(handler,
											AdHandler.MSG_PAGE_CHANGED, i, 0));

							// Maps the virtual position back to an item number. With three items,
							// position 3001 gives 1 and shows 2/3. With two items, position 2001
							// gives 1 and shows 2/2, which matches view 2001 % 4 = 1, the second
							// item.
							int idx = i % adCount;
							if (adCount == 2) {
								if (idx == 0 || idx == 2) {
									pageIndicator.setText("1/2");
								} else {
									pageIndicator.setText("2/2");
								}
							} else {
								pageIndicator.setText(
										(idx + 1) + "/" + adCount);
							}

						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// State 2 (settling) is ignored. The idle post adds a tick, and
							// because the page change just updated lastSwipeTime, the next tick
							// waits out the full delay before it moves the pager.
							switch (state) {
							case 1:// The user started dragging
								handler.sendEmptyMessage(AdHandler.MSG_PAUSE);// Pause auto-scrolling
								break;
							case 0:// Idle again, schedule the next automatic scroll
								handler.sendEmptyMessageDelayed(AdHandler.MSG_SCROLL,
										2000);
								break;
							}
						}
					});

			// A single item stays at position 0 because the adapter count is 1. Otherwise the
			// pager starts at adCount * 1000, for example 3000 for three items. That is a multiple
			// of adCount, and of 4 when two items were padded, so the first item shows first.
			if (adCount == 1) {
				viewPager.setCurrentItem(0);
			} else {
				// Start far from zero so the pager can also be swiped backwards
				viewPager.setCurrentItem(adCount * 1000);
			}
			handler.sendEmptyMessageDelayed(AdHandler.MSG_SCROLL, 2000);// Start auto-scrolling after 2 seconds

		}
	}

	/**
	 * Scrolls the pager automatically every 2 seconds. Page changes are reported back so that
	 * automatic scrolling continues from the page the user swiped to.
	 */
	public class AdHandler extends Handler {
		public static final int MSG_SCROLL = 1;
		public static final int MSG_PAUSE = 2;
		public static final int MSG_RESUME = 3;
		/**
		 * MSG_PAGE_CHANGED carries the new pager position in arg1; the other three messages carry
		 * no data.
		 */
		public static final int MSG_PAGE_CHANGED = 4;

		/**
		 * Serves both as the tick interval and as the quiet period after any page change before a
		 * tick moves the pager again.
		 */
		public static final long SCROLL_DELAY_MS = 2000L;

		/**
		 * Virtual pager position, not an item index. It is kept in step by MSG_PAGE_CHANGED and
		 * incremented by each tick that moves the pager.
		 */
		public int currentPage = 0;
		/**
		 * Records the last reported page change of any kind, automatic ones included, because
		 * setCurrentItem also triggers onPageSelected.
		 */
		public long lastSwipeTime = 0;
		public WeakReference<Activity> activityRef;
		public ViewPager viewPager;

		public AdHandler(WeakReference<Activity> activityRef) {
			this.activityRef = activityRef;
		}

		/**
		 * Clears position, timing and every queued message of the four kinds; it leaves the outer
		 * paused flag and the bound pager as they are.
		 */
		public void reset() {
			this.currentPage = 0;
			this.lastSwipeTime = 0;
			removeMessages(MSG_SCROLL);
			removeMessages(MSG_PAUSE);
			removeMessages(MSG_RESUME);
			removeMessages(MSG_PAGE_CHANGED);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The activity is held weakly. Once it is gone or finishing every message is ignored
			// and the scroll chain ends.
			Activity activity = activityRef.get();

			// Stop handling messages for good once the person list has been destroyed
			if (activity instanceof PersonList && ((PersonList) activity).destroyed) {
				// Sets the outer flag rather than a local one, so this message and every later one
				// fail the check below.
				paused = true;
			}

			if ((activity != null) && !activity.isFinishing() && !paused) {
				switch (msg.what) {
				case MSG_SCROLL:
					// Advance to the next page unless the page changed recently
					if (((System.currentTimeMillis() - lastSwipeTime) >= SCROLL_DELAY_MS)) {
						currentPage++;
						if (viewPager != null) {
							viewPager.setCurrentItem(currentPage);
						}
					}
					// Removing any pending tick before posting keeps a single MSG_SCROLL queued,
					// even when the idle listener or MSG_RESUME has added one.
					if (hasMessages(MSG_SCROLL))
						removeMessages(MSG_SCROLL);
					sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
					break;
				case MSG_PAGE_CHANGED:
					// Taking the pager's own position lets the next tick continue from the page
					// the user swiped to.
					currentPage = msg.arg1;
					lastSwipeTime = System.currentTimeMillis();
					break;
				case MSG_PAUSE:
					// The chain stays stopped until the idle listener or MSG_RESUME posts a new
					// MSG_SCROLL.
					if (hasMessages(MSG_SCROLL)) {
						removeMessages(MSG_SCROLL);
					}
					break;
				case MSG_RESUME:
					if (hasMessages(MSG_SCROLL)) {
						removeMessages(MSG_SCROLL);
					}
					sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
					break;
				}
			}
		}

		public void bindViewPager(ViewPager viewPager) {
			this.viewPager = viewPager;
		}
	}

	/**
	 * Presents the card views as a near-endless sequence by mapping each position onto the list
	 * with a modulo.
	 */
	public class AdPagerAdapter extends PagerAdapter {

		public ArrayList<View> pageViews;

		public AdPagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			// One view gives a count of 1, so there is nothing to swipe. More views give
			// Integer.MAX_VALUE, which keeps the starting position adCount * 1000 far from both
			// ends. No views give 0.
			return pageViews.size() > 1 ? Integer.MAX_VALUE : pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views stay attached here; instantiateItem detaches a reused view from its old parent
		 * before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// With four views, position 2003 gives 3. The negative check shifts a negative
			// remainder into range, since Java's % keeps the sign of the dividend.
			int realPosition = (position % pageViews.size());

			if (realPosition < 0) {
				realPosition = realPosition + pageViews.size();
			}
			View view = pageViews.get(realPosition);
			// Detach the view from its previous parent if necessary
			ViewParent parent = view.getParent();
			// A view can have only one parent, and adding it while it is still attached throws
			// IllegalStateException.
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ads_help:
			ContactDialog contactDialog = new ContactDialog(activity);
			contactDialog.toggle();
			break;
		case R.id.ll_pre:
			// Wraps from position 0 to adCount * 1000 - 1. For two items that is 1999, and 1999 %
			// 4 = 3 is the copy of the second item, so previous still lands on the last ad.
			if (adCount > 1) {
				int curPos = viewPager.getCurrentItem();
				if (curPos == 0) {
					curPos = adCount * 1000;
				}
				int newIndex = curPos - 1;
				viewPager.setCurrentItem(newIndex);
			}
			break;
		case R.id.ll_next:
			// Moves one position forward with no upper check, relying on the huge adapter count.
			if (adCount > 1) {
				int curPos = viewPager.getCurrentItem();
				int newIndex = curPos + 1;
				viewPager.setCurrentItem(newIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the caller's list as stored, without the copies added for two items.
	 */
	public ArrayList<AdItem3> getItems() {
		return items;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Setting false lets messages be handled again, but a chain that ended while paused restarts
	 * only when a new MSG_SCROLL or MSG_RESUME arrives.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
