/*
 * Feeds a ListView of classified-ad rows from AdItem3 lists, choosing one of nine row layouts per
 * item from the value the item returns for getViewCount. getCount, getItem, getItemViewType and
 * getView read rows from primaryList or filteredList, as chosen by listType. If the filtered list
 * is wanted, setFilteredList and setListType must be called before the list binds. getView
 * inflates each layout once and keeps its child views in a holder stored as the view's tag. On
 * every call it then rebinds text, Glide images, tag views and padding. The two grid types hand
 * each half to bindZufangCell or bindHomeCell, and the two ad-banner types build shuffled
 * AdBannerView rows from adList or secondAdList, cached by position until updateLists replaces
 * those lists.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.R;
import com.view.FlowLayoutViewCenter_New;
import com.view.RoundAngleFrameLayout;

import app.config2.ApiConstants;
import app.dialog.ContactDialog;
import app.image.RoundedCornersTransform;
import app.listener.ImageLoadListener;
import app.model.AdItem3;
import image.ImageOptions;
import app.shop.AdBannerView;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Adapter for mixed listing and ad rows. It holds the Activity used to inflate views, load images
 * and start detail screens. It also holds the two ad lists and a per-position banner cache, all of
 * which outlive single getView calls.
 */
@SuppressLint("DefaultLocale")
public class PersonListAdapter extends BaseAdapter {
	/**
	 * Serves as the context for View.inflate, Glide.with, dp-to-pixel conversion, the detail
	 * Intent and ContactDialog, so it must stay valid for as long as the list is shown.
	 */
	public Activity activity;
	public ImageView imageView;
	/**
	 * Row source when listType is "1". It is the list passed to the constructor and is stored by
	 * reference, so changes to it appear after notifyDataSetChanged.
	 */
	public List<AdItem3> primaryList;
	/**
	 * Ads for TYPE_AD_LIST rows, set by updateLists. Each such row takes a slice of up to four
	 * items from this list, chosen by the row item's priority.
	 */
	public List<AdItem3> secondAdList;
	/**
	 * Ads for TYPE_AD_RANDOM rows, set by updateLists from its first argument and sliced four at a
	 * time in the same way as secondAdList.
	 */
	public List<AdItem3> adList;
	/**
	 * Row source when listType is not "1". It must be set through setFilteredList before listType
	 * changes, because getCount reads its size.
	 */
	public List<AdItem3> filteredList;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public boolean enabled = true;
	/**
	 * Options for listing photos, with one no-picture drawable as placeholder, error image and
	 * fallback alike.
	 */
	public ImageOptions photoOptions;
	/**
	 * Options for TYPE_AD rows, built on pic_loading_3. getView also sets that drawable directly
	 * when an ad URL is blank.
	 */
	public ImageOptions adOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public String sourceLabel = "";
	/**
	 * Starts false and changes only through setPaging.
	 */
	public boolean paging = false;

	static final public String SOURCE_PERSONAL = "个人";
	static final public String SOURCE_YELLOW_PAGES = "黄页";

	/**
	 * Holds one banner per list position for the two ad-banner row types. A later getView for the
	 * same position pauses the cached banner and reuses its item order, so the shuffle stays the
	 * same while scrolling. updateLists pauses every entry and empties the map.
	 */
	public HashMap<Integer, AdBannerView> adViewCache = new HashMap<Integer, AdBannerView>();

	/**
	 * Compared with "60" and "100" to switch house, yellow-other and single-ad rows to the larger
	 * paddings and a visible divider. It is also passed to each AdBannerView.
	 */
	public String categoryId = "";
	public int imageSize = 0;
	/**
	 * Pixel sizes computed once in the constructor from dp values. The Large variants apply when
	 * categoryId is "60" or "100", and the first-row variants apply only at position 0.
	 */
	public int paddingLeft;
	public int paddingRight;
	public int itemTopPadding;
	public int itemBottomPadding;
	public int gridMargin;
	public int firstTopPadding;
	public int topPaddingLarge;
	public int bottomPaddingLarge;
	public int firstTopPaddingLarge;
	public int pageIndex = 0;
	/**
	 * Stays -1 until setImageScaleMode is called. A value of 1 switches house photos to
	 * FIT_CENTER, and the value is passed unchanged to every AdBannerView.
	 */
	public int imageScaleMode = -1;
	/**
	 * Selects the row source: "1" means primaryList, and any other value means filteredList in
	 * getCount, getItem and getView.
	 */
	public String listType = "1";
	/**
	 * Compared with "42" to give the contact-help text of favorite rows a bottom margin of
	 * itemBottomPadding instead of gridMargin.
	 */
	public String channelId = "";

	/**
	 * Stores the row list, Activity and source label, then converts every dp dimension to pixels
	 * for this Activity once, so getView only reads ints.
	 */
	public PersonListAdapter(Activity act, List<AdItem3> dataList, String source) {
		// Both date formats are replaced by whatever AppUtils.withVancouverTimeZone returns for
		// them before any use.
		monthDayFormat = AppUtils.withVancouverTimeZone(monthDayFormat);
		yearFormat = AppUtils.withVancouverTimeZone(yearFormat);
		this.paging = false;
		primaryList = dataList;
		activity = act;
		sourceLabel = source;

		imageSize = DisplayUtils.dpToPx(activity, 100);
		imageSize = DisplayUtils.dpToPx(activity, 76);

		RoundedCornersTransform transform = new RoundedCornersTransform(
				DisplayUtils.dpToPx(activity, 4));

		photoOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic);
		adOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
		paddingLeft = DisplayUtils.dpToPx(activity, 15);
		paddingRight = DisplayUtils.dpToPx(activity, 15);
		itemTopPadding = DisplayUtils.dpToPx(activity, 15);
		itemBottomPadding = DisplayUtils.dpToPx(activity, 15);
		gridMargin = DisplayUtils.dpToPx(activity, 5);
		firstTopPadding = DisplayUtils.dpToPx(activity, 10);
		topPaddingLarge = DisplayUtils.dpToPx(activity, 20);
		bottomPaddingLarge = DisplayUtils.dpToPx(activity, 20);
		firstTopPaddingLarge = DisplayUtils.dpToPx(activity, 15);
	}

	// 填充首页网格中的单个条目
	public final void bindHomeCell(LinearLayout layout, final AdItem3 item) {
		// Fills one half of a TYPE_HOME_GRID row with item and makes that half visible again after
		// getView hid it. It also sets a click that opens AdDetailAct with the item's adId. Child
		// views are looked up on every call rather than kept in a holder.
		layout.setVisibility(View.VISIBLE);
		ImageView picImage = (ImageView) layout.findViewById(R.id.img);
		TextView picCountText = (TextView) layout
				.findViewById(R.id.tv_pic_num);
		TextView titleText = (TextView) layout.findViewById(R.id.tv_title);
		TextView priceText = (TextView) layout.findViewById(R.id.tv_price);
		TextView priceUnitText = (TextView) layout
				.findViewById(R.id.tv_price_unit);
		FlowLayoutViewCenter_New tagFlow = (FlowLayoutViewCenter_New) layout
				.findViewById(R.id.flow_tag);
		TextView timeText = (TextView) layout.findViewById(R.id.tv_time);
		item.getViewCount();
		String title = item.getTitle();
		// The title is parsed as HTML, so any markup in it is rendered. A blank title clears text
		// left over from a recycled cell.
		if (AppUtils.isNotBlank(title)) {
			titleText.setText(Html.fromHtml(title));
		} else {
			titleText.setText("");
		}
		String img = item.getImageUrl();
		// Image paths are relative and are appended to ApiConstants.userAvatarUrl. A blank path
		// sets the no-picture drawable directly, which also replaces any image left in a recycled
		// cell.
		if (AppUtils.isNotBlank(img)) {
			com.bumptech.glide.Glide.with(activity)
					.load(ApiConstants.userAvatarUrl + img)
					.apply(photoOptions).into(picImage);
		} else {
			picImage.setImageResource(R.drawable.pic_loading_nopic);
		}
		String hot = item.getParentName();
		String status = item.getStatus();
		// A non-blank parent name is shown as a badge, red when groupId is "0" and yellow
		// otherwise, so getGroupId must not return null here. Otherwise the badge shows the status
		// as a photo count: status "5" gives "5图" and a blank status gives "0图".
		if (AppUtils.isNotBlank(hot)) {
			picCountText.setText(hot);
			picCountText.setVisibility(View.VISIBLE);
			if (item.getGroupId().equals("0")) {
				picCountText.setBackgroundResource(R.drawable.bg_person_topmark_red);
			} else {
				picCountText.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
			}
		} else {
			picCountText.setVisibility(View.VISIBLE);
			picCountText.setText((AppUtils.isBlank(status) ? "0" : status) + "图");
			picCountText.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
		}
		// 描述
		String usage = item.getNote();
		// The note and zone views are hidden when their text is blank, so no empty line takes
		// space.
		if (AppUtils.isNotBlank(usage)) {
			priceText.setText(Html.fromHtml(usage));
			priceText.setVisibility(View.VISIBLE);
		} else {
			priceText.setVisibility(View.GONE);
		}
		// 地区区域
		String userZone = item.getZone();
		if (AppUtils.isNotBlank(userZone)) {
			priceUnitText.setText(Html.fromHtml(userZone));
			priceUnitText.setVisibility(View.VISIBLE);
		} else {
			priceUnitText.setVisibility(View.GONE);
		}

		String groupId = item.getGroupId();
		// Groups "0" and "1" hide the city line. Other groups show the city when it is not blank.
		if (groupId.equals("0") || groupId.equals("1")) {
			timeText.setVisibility(View.GONE);
		} else {
			String userCity = item.getCity();
			if (AppUtils.isNotBlank(userCity)) {
				timeText.setText(userCity);
				timeText.setVisibility(View.VISIBLE);
			} else {
				timeText.setVisibility(View.GONE);
			}
		}
		// The flow must be emptied first because the cell may be reused from another row. Without
		// this, tags from earlier binds would pile up.
		tagFlow.removeAllViews();
		tagFlow.setMaxLine(1);
		// A null tag list is treated as empty.
		ArrayList<String> tags = item.getImageList();
		if (tags == null) {
			tags = new ArrayList<String>();
		}

		//标题修饰
		if (groupId.equals("0") || groupId.equals("1")) {
			final String secondaryTag = item.getSecondaryTag();
			if (AppUtils.isNotBlank(secondaryTag)) {
				View tagView = View.inflate(activity,
						R.layout.include_person_list_tag, null);
				TextView tagText = (TextView) tagView
						.findViewById(R.id.tv_tag);
				tagText.setText(secondaryTag);
				tagFlow.addView(tagView);
				tagText.setBackgroundResource(R.drawable.bg_border_yellow_person_home_new);
				tagText.setTextColor(0xfffd8023);
			}
		}

		// Each non-blank entry of getImageList becomes one gray tag view, and blank entries are
		// skipped.
		if (tags.size()>0) {
			for (int i = 0; i < tags.size(); i++) {
				final String tagTitle = tags.get(i);
				if (AppUtils.isNotBlank(tagTitle)) {
					View tagView = View.inflate(activity,
							R.layout.include_person_list_tag, null);
					TextView tagText = (TextView) tagView
							.findViewById(R.id.tv_tag);
					tagText.setText(tagTitle);
					tagFlow.addView(tagView);
					tagText.setBackgroundResource(R.drawable.bg_border_gray_person_home);
					tagText.setTextColor(0xff8c8c8c);
				}
			}
		}

		// The listener captures item, so each rebind replaces it with one for the new item.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(activity, AdDetailAct.class);
				intent.putExtra("adId", item.getAdId());
				activity.startActivity(intent);
			}
		});
	}

	// 填充租房网格中的单个条目
	public final void bindZufangCell(LinearLayout layout, final AdItem3 item) {
		// Fills one half of a TYPE_ZUFANG_GRID row and makes it visible, with a click that opens
		// AdDetailAct with the item's adId. Unlike bindHomeCell, the badge is always red, there
		// are no tags or city, and a community line from getBranch shows when it is not blank.
		layout.setVisibility(View.VISIBLE);
		ImageView picImage = (ImageView) layout.findViewById(R.id.img);
		TextView picCountText = (TextView) layout
				.findViewById(R.id.tv_pic_num);
		TextView titleText = (TextView) layout.findViewById(R.id.tv_title);
		TextView priceText = (TextView) layout.findViewById(R.id.tv_price);
		TextView priceUnitText = (TextView) layout
				.findViewById(R.id.tv_price_unit);
		TextView communityText = (TextView) layout
				.findViewById(R.id.tv_community);
		String title = item.getTitle();
		if (AppUtils.isNotBlank(title)) {
			titleText.setText(Html.fromHtml(title));
		} else {
			titleText.setText("");
		}
		String img = item.getImageUrl();
		if (AppUtils.isNotBlank(img)) {
			com.bumptech.glide.Glide.with(activity)
					.load(ApiConstants.userAvatarUrl + img)
					.apply(photoOptions).into(picImage);
		} else {
			picImage.setImageResource(R.drawable.pic_loading_nopic);
		}
		String hot = item.getParentName();
		// A non-blank parent name shows as a red badge. Otherwise the status count is shown with
		// "图" appended, using "0" when the status is blank.
		if (AppUtils.isNotBlank(hot)) {
			picCountText.setText(hot);
			picCountText.setVisibility(View.VISIBLE);
			picCountText.setBackgroundResource(R.drawable.bg_person_topmark_red);
		} else {
			String status = item.getStatus();
			picCountText.setText((AppUtils.isBlank(status) ? "0" : status) + "图");
			picCountText.setVisibility(View.VISIBLE);
			picCountText.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
		}
		// 描述
		String usage = item.getNote();
		if (AppUtils.isNotBlank(usage)) {
			priceText.setText(Html.fromHtml(usage));
			priceText.setVisibility(View.VISIBLE);
		} else {
			priceText.setVisibility(View.GONE);
		}
		// 地区区域
		String userZone = item.getZone();
		if (AppUtils.isNotBlank(userZone)) {
			priceUnitText.setText(Html.fromHtml(userZone));
			priceUnitText.setVisibility(View.VISIBLE);
		} else {
			priceUnitText.setVisibility(View.GONE);
		}
		// 小区
		String community = item.getBranch();
		// Community text is HTML-parsed like the title and hidden when blank.
		if (AppUtils.isNotBlank(community)) {
			communityText.setText(Html.fromHtml(community));
			communityText.setVisibility(View.VISIBLE);
		} else {
			communityText.setVisibility(View.GONE);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(activity, AdDetailAct.class);
				intent.putExtra("adId", item.getAdId());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Supplies rows for any listType other than "1". The list is stored by reference, so the
	 * caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setFilteredList(ArrayList<AdItem3> placeList) {
		filteredList = placeList;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	@Override
	public int getCount() {
		// "1" counts primaryList; any other value counts filteredList, which must then be
		// non-null.
		if (listType.equals("1")) {
			return primaryList.size();
		} else {
			return filteredList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// position must be within the list chosen by listType.
		if (listType.equals("1")) {
			return primaryList.get(position);
		} else {
			return filteredList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids do not stay attached to items when the data
		// changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Nine layouts, matching TYPE_HOUSE through TYPE_HOME_GRID (0 to 8). The ListView keeps a
		// separate recycle pool for each type.
		return 9;
	}

	/**
	 * Row view types returned by getItemViewType. Each item's getViewCount value must be one of
	 * these, so that recycling hands getView a view built for the same layout.
	 */
	public static final int TYPE_HOUSE = 0;
	public static final int TYPE_YELLOW = 1;
	public static final int TYPE_YELLOW_OTHER = 2;
	public static final int TYPE_AD_RANDOM = 3;
	public static final int TYPE_AD_LIST = 4;
	public static final int TYPE_AD = 5;
	public static final int TYPE_ZUFANG = 6;
	public static final int TYPE_ZUFANG_GRID = 7;
	public static final int TYPE_HOME_GRID = 8;

	@Override
	public int getItemViewType(int position) {
		AdItem3 info;
		// Only listType "2" reads filteredList here; every other value reads primaryList.
		if (listType.equals("2")) {
			info = filteredList.get(position);
		} else {
			info = primaryList.get(position);
		}
		// The item's getViewCount value is returned unchanged as the view type. BaseAdapter
		// requires it to lie between 0 and getViewTypeCount() - 1, which here is 0 to 8.
		return info.getViewCount();
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取数据
		List<AdItem3> resultList = primaryList;
		if (listType.equals("1")) {
			resultList = primaryList;
		} else {
			resultList = filteredList;
		}
		final AdItem3 item = resultList.get(position);
		// The type comes from the item, not from convertView. The cast of convertView's tag to a
		// holder below relies on the ListView passing back only views of the same type.
		final int viewType = item.getViewCount();

		// Holder-based types reuse convertView. The ad-banner types replace it with a new banner
		// view unless no ads are loaded.
		View view = convertView;
		switch (viewType) {
		// House row: the holder is filled from a fresh inflate once, then taken from the view's
		// tag each time the view is reused.
		case TYPE_HOUSE:
			final HouseItemHolder houseItemHolder;
			if (view == null) {
				houseItemHolder = new HouseItemHolder();
				view = View.inflate(activity,
						R.layout.person_listview_item_new, null);
				houseItemHolder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_root);
				houseItemHolder.picImage = (ImageView) view
						.findViewById(R.id.img);
				houseItemHolder.picCountText = (TextView) view
						.findViewById(R.id.tv_pic_num);
				houseItemHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
				houseItemHolder.priceText = (TextView) view
						.findViewById(R.id.tv_price);
				houseItemHolder.priceUnitText = (TextView) view
						.findViewById(R.id.tv_price_unit);
				houseItemHolder.tagText = (TextView) view
						.findViewById(R.id.tv_tag);
				houseItemHolder.tagFlow = (FlowLayoutViewCenter_New) view
						.findViewById(R.id.flow_tag);
				houseItemHolder.timeText = (TextView) view
						.findViewById(R.id.tv_time);

				houseItemHolder.imageFrame = (RoundAngleFrameLayout) view
						.findViewById(R.id.rf_img);
				houseItemHolder.lineView = (TextView) view
						.findViewById(R.id.tv_line);
				houseItemHolder.adsHelpText = (TextView) view
						.findViewById(R.id.tv_ads_help);

				view.setTag(houseItemHolder);
			} else {
				houseItemHolder = (HouseItemHolder) view.getTag();
			}
			// 属性设置
			String house_title = item.getTitle();
			// A non-blank contact phone is shown in place of the title. The title is used only
			// when the phone is blank.
			String house_title_p = item.getContactPhone();
			if(AppUtils.isNotBlank(house_title_p)){
				houseItemHolder.titleText.setText(Html.fromHtml(house_title_p));
			}else{
				if (AppUtils.isNotBlank(house_title)) {
					houseItemHolder.titleText.setText(Html.fromHtml(house_title));
				} else {
					houseItemHolder.titleText.setText("");
				}
			}
			// In categories "60" and "100", items with groupId "-1" hide the image frame, use the
			// large paddings and show a divider. All other items show the photo with the normal
			// paddings and no divider.
			if ((categoryId.equals("60") || categoryId.equals("100"))
					&& item.getGroupId().equals("-1")) {
				houseItemHolder.imageFrame.setVisibility(View.GONE);
				houseItemHolder.lineView.setVisibility(View.VISIBLE);
				// Position 0 gets its own top padding, for example 15 dp instead of 20 dp in this
				// branch.
				if (position == 0) {
					houseItemHolder.rootLayout.setPadding(paddingLeft,
							firstTopPaddingLarge, paddingRight,
							bottomPaddingLarge);
				} else {
					houseItemHolder.rootLayout.setPadding(paddingLeft,
							topPaddingLarge, paddingRight, bottomPaddingLarge);
				}

				// The divider is hidden when the next row is an ad banner. The last row has no
				// next row, so it is not checked.
				if (position != resultList.size() - 1) {
					AdItem3 afterItem = resultList.get(position + 1);
					int afterType = afterItem.getViewCount();
					if (afterType == TYPE_AD_LIST || afterType == TYPE_AD_RANDOM) {
						houseItemHolder.lineView.setVisibility(View.GONE);
					}
				}
			} else {
				houseItemHolder.imageFrame.setVisibility(View.VISIBLE);
				String img = item.getImageUrl();
				// Only mode 1 changes the scale type; other values leave whatever the layout or an
				// earlier bind set.
				if (imageScaleMode == 1) {
					houseItemHolder.picImage
							.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				if (AppUtils.isNotBlank(img)) {
					com.bumptech.glide.Glide.with(activity)
							.load(ApiConstants.userAvatarUrl + img)
							.apply(photoOptions).into(houseItemHolder.picImage);
				} else {
					houseItemHolder.picImage
							.setImageResource(R.drawable.pic_loading_nopic);
				}
				houseItemHolder.lineView.setVisibility(View.GONE);
				if (position == 0) {
					houseItemHolder.rootLayout.setPadding(paddingLeft,
							firstTopPadding, paddingRight, itemBottomPadding);
				} else {
					houseItemHolder.rootLayout.setPadding(paddingLeft,
							itemTopPadding, paddingRight, itemBottomPadding);
				}
			}
			// Favorite items show a help text that opens a ContactDialog when tapped, and they
			// hide the divider. The top margin is gridMargin. The bottom margin is
			// itemBottomPadding for channel "42" and gridMargin otherwise, written into the view's
			// existing layout params.
			if (item.getFavorite()) {
				houseItemHolder.adsHelpText.setVisibility(View.VISIBLE);
				houseItemHolder.adsHelpText
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ContactDialog ad = new ContactDialog(
										activity);
								ad.toggle();
							}
						});
				houseItemHolder.lineView.setVisibility(View.GONE);
				if(channelId.equals("42")){
					LinearLayout.LayoutParams mainlayoutParam = (LinearLayout.LayoutParams) houseItemHolder.adsHelpText
							.getLayoutParams();
					mainlayoutParam.setMargins(paddingLeft, gridMargin,
							paddingRight, itemBottomPadding);
				}else{
					LinearLayout.LayoutParams mainlayoutParam = (LinearLayout.LayoutParams) houseItemHolder.adsHelpText
							.getLayoutParams();
					mainlayoutParam.setMargins(paddingLeft, gridMargin,
							paddingRight, gridMargin);
				}
			} else {
				// Non-favorite items hide the help text and, as above, drop the divider when an ad
				// banner row comes next.
				houseItemHolder.adsHelpText.setVisibility(View.GONE);
				if (position != resultList.size() - 1) {
					AdItem3 afterItem = resultList.get(position + 1);
					int afterType = afterItem.getViewCount();
					if (afterType == TYPE_AD_LIST || afterType == TYPE_AD_RANDOM) {
						houseItemHolder.lineView.setVisibility(View.GONE);
					}
				}
			}
			// 标签数目
			String hot = item.getParentName();
			// Uses the same badge rule as the grid cells: the parent name in red when present,
			// otherwise the status count plus "图", for example "3图".
			if (AppUtils.isNotBlank(hot)) {
				houseItemHolder.picCountText.setText(hot);
				houseItemHolder.picCountText.setVisibility(View.VISIBLE);
				houseItemHolder.picCountText.setBackgroundResource(R.drawable.bg_person_topmark_red);
			} else {
				String status = item.getStatus();
				if (AppUtils.isBlank(status)) {
					status = "0";
				}
				houseItemHolder.picCountText.setText(status + "图");
				houseItemHolder.picCountText.setVisibility(View.VISIBLE);
				houseItemHolder.picCountText.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
			}

			// 描述
			String usage = item.getNote();
			if (AppUtils.isNotBlank(usage)) {
				houseItemHolder.priceText.setText(Html.fromHtml(usage));
				houseItemHolder.priceText.setVisibility(View.VISIBLE);
			} else {
				houseItemHolder.priceText.setVisibility(View.GONE);
			}
			// 地区区域
			String userZone = item.getZone();
			if (AppUtils.isNotBlank(userZone)) {
				houseItemHolder.priceUnitText.setText(Html.fromHtml(userZone));
				houseItemHolder.priceUnitText.setVisibility(View.VISIBLE);
			} else {
				houseItemHolder.priceUnitText.setVisibility(View.GONE);
			}
			// getPrevId fills the single tag label, which is hidden when the value is blank.
			String prevId = item.getPrevId();
			if (AppUtils.isNotBlank(prevId)) {
				houseItemHolder.tagText.setText(prevId);
				houseItemHolder.tagText.setVisibility(View.VISIBLE);
			} else {
				houseItemHolder.tagText.setVisibility(View.GONE);
			}

			// The tag flow is cleared on every bind so a reused view starts empty. Each non-blank
			// image-list entry then becomes one tag with the layout's default styling.
			houseItemHolder.tagFlow.removeAllViews();
			houseItemHolder.tagFlow.setMaxLine(1);
			ArrayList<String> tags = item.getImageList();
			if (tags != null && tags.size() > 0) {
				for (int i = 0; i < tags.size(); i++) {
					final String tagTitle = tags.get(i);
					if (AppUtils.isNotBlank(tagTitle)) {
						View tagView = View.inflate(activity,
								R.layout.include_person_list_tag, null);
						TextView tagText = (TextView) tagView
								.findViewById(R.id.tv_tag);
						tagText.setText(tagTitle);
						houseItemHolder.tagFlow.addView(tagView);
					}
				}
			}

			// The city goes into the time view and is hidden when blank.
			String userCity = item.getCity();
			if (AppUtils.isNotBlank(userCity)) {
				houseItemHolder.timeText.setText(userCity);
				houseItemHolder.timeText.setVisibility(View.VISIBLE);
			} else {
				houseItemHolder.timeText.setVisibility(View.GONE);
			}
			break;
		
		// Rental row: title, image, badge, note, zone and prevId work as in the house row, plus a
		// community line. It always shows the image and never the divider.
		case TYPE_ZUFANG:
			final ZufangItemHolder zufangItemHolder;
			if (view == null) {
				zufangItemHolder = new ZufangItemHolder();
				view = View.inflate(activity,
						R.layout.person_listview_item_zufang, null);
				zufangItemHolder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_root);
				zufangItemHolder.picImage = (ImageView) view
						.findViewById(R.id.img);
				zufangItemHolder.picCountText = (TextView) view
						.findViewById(R.id.tv_pic_num);
				zufangItemHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
				zufangItemHolder.priceText = (TextView) view
						.findViewById(R.id.tv_price);
				zufangItemHolder.priceUnitText = (TextView) view
						.findViewById(R.id.tv_price_unit);
				zufangItemHolder.tagText = (TextView) view
						.findViewById(R.id.tv_tag);
				zufangItemHolder.imageFrame = (RoundAngleFrameLayout) view
						.findViewById(R.id.rf_img);
				zufangItemHolder.lineView = (TextView) view
						.findViewById(R.id.tv_line);
				zufangItemHolder.communityText = (TextView) view
						.findViewById(R.id.tv_community);
				view.setTag(zufangItemHolder);
			} else {
				zufangItemHolder = (ZufangItemHolder) view.getTag();
			}
			// 属性设置
			String zufang_title = item.getTitle();
			String zufang_title_p = item.getContactPhone();
			if(AppUtils.isNotBlank(zufang_title_p)){
				zufangItemHolder.titleText.setText(Html.fromHtml(zufang_title_p));
			}else{
				if (AppUtils.isNotBlank(zufang_title)) {
					zufangItemHolder.titleText.setText(Html.fromHtml(zufang_title));
				} else {
					zufangItemHolder.titleText.setText("");
				}
			}
			
			zufangItemHolder.imageFrame.setVisibility(View.VISIBLE);
			String zufang_img = item.getImageUrl();
			if (AppUtils.isNotBlank(zufang_img)) {
				com.bumptech.glide.Glide.with(activity).load(ApiConstants.userAvatarUrl + zufang_img)
						.apply(photoOptions).into(zufangItemHolder.picImage);
			} else {
				zufangItemHolder.picImage
						.setImageResource(R.drawable.pic_loading_nopic);
			}
			// Padding here depends only on whether this is the first row, never on categoryId.
			zufangItemHolder.lineView.setVisibility(View.GONE);
			if (position == 0) {
				zufangItemHolder.rootLayout.setPadding(paddingLeft,
						firstTopPadding, paddingRight, itemBottomPadding);
			} else {
				zufangItemHolder.rootLayout.setPadding(paddingLeft,
						itemTopPadding, paddingRight, itemBottomPadding);
			}
			// 标签数目
			final String zufangHot = item.getParentName();
			if (AppUtils.isNotBlank(zufangHot)) {
				zufangItemHolder.picCountText.setText(zufangHot);
				zufangItemHolder.picCountText.setVisibility(View.VISIBLE);
				zufangItemHolder.picCountText.setBackgroundResource(R.drawable.bg_person_topmark_red);
			} else {
				String status = item.getStatus();
				if (AppUtils.isBlank(status)) {
					status = "0";
				}
				zufangItemHolder.picCountText.setText(status + "图");
				zufangItemHolder.picCountText.setVisibility(View.VISIBLE);
				zufangItemHolder.picCountText.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
			}

			// 描述
			String zufangUsage = item.getNote();
			if (AppUtils.isNotBlank(zufangUsage)) {
				zufangItemHolder.priceText.setText(Html.fromHtml(zufangUsage));
				zufangItemHolder.priceText.setVisibility(View.VISIBLE);
			} else {
				zufangItemHolder.priceText.setVisibility(View.GONE);
			}
			// 地区区域
			String zufangUserZone = item.getZone();
			if (AppUtils.isNotBlank(zufangUserZone)) {
				zufangItemHolder.priceUnitText
						.setText(Html.fromHtml(zufangUserZone));
				zufangItemHolder.priceUnitText.setVisibility(View.VISIBLE);
			} else {
				zufangItemHolder.priceUnitText.setVisibility(View.GONE);
			}
			String zufangPrevId = item.getPrevId();
			if (AppUtils.isNotBlank(zufangPrevId)) {
				zufangItemHolder.tagText.setText(zufangPrevId);
				zufangItemHolder.tagText.setVisibility(View.VISIBLE);
			} else {
				zufangItemHolder.tagText.setVisibility(View.GONE);
			}

			// 小区
			String zufangCommunity = item.getBranch();
			if (AppUtils.isNotBlank(zufangCommunity)) {
				zufangItemHolder.communityText.setText(Html.fromHtml(zufangCommunity));
				zufangItemHolder.communityText.setVisibility(View.VISIBLE);
			} else {
				zufangItemHolder.communityText.setVisibility(View.GONE);
			}
			break;
		
		// Two-cell rental grid. The row item carries its cells in getRelatedItems.
		case TYPE_ZUFANG_GRID:
			final ZufangGridHolder zufangGridHolder;
			if (view == null) {
				zufangGridHolder = new ZufangGridHolder();
				view = View.inflate(activity,
						R.layout.person_list_zufang_grid, null);
				zufangGridHolder.rootLayout = (LinearLayout) view
						.findViewById(R.id.ll_root);
				zufangGridHolder.leftItem = (LinearLayout) view
						.findViewById(R.id.ll_item1);
				zufangGridHolder.rightItem = (LinearLayout) view
						.findViewById(R.id.ll_item2);
				view.setTag(zufangGridHolder);
			} else {
				zufangGridHolder = (ZufangGridHolder) view.getTag();
			}
			
			ArrayList<AdItem3> itemList = item.getRelatedItems();
			// Both halves start INVISIBLE so a recycled row does not show stale cells. INVISIBLE
			// keeps their width, so a row with one related item still fills only the left half.
			// bindZufangCell makes each filled half visible.
			zufangGridHolder.leftItem.setVisibility(View.INVISIBLE);
			zufangGridHolder.rightItem.setVisibility(View.INVISIBLE);
			
			// Only the first two related items are bound; any further entries are ignored.
			if (AppUtils.isListNotEmpty(itemList)) {
				for (int i = 0; i < itemList.size(); i++) {
					final AdItem3 oneItem = itemList.get(i);
					if (i == 0) {
						bindZufangCell(zufangGridHolder.leftItem, oneItem);
					} else if (i == 1) {
						bindZufangCell(zufangGridHolder.rightItem, oneItem);
					}
				}
			}
			
			// The bottom padding shrinks to gridMargin when the next row is also a grid row, so
			// stacked grid rows sit closer together. Otherwise itemBottomPadding is used; with
			// these values that is 5 dp versus 15 dp. The last row's padding is not set here.
			if (position != resultList.size() - 1) {
				AdItem3 afterItem = resultList.get(position + 1);
				int afterType = afterItem.getViewCount();
				if (afterType == TYPE_ZUFANG_GRID || afterType == TYPE_HOME_GRID) {
					zufangGridHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight,
							gridMargin);
				} else {
					zufangGridHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight,
							itemBottomPadding);
				}
			}
			
			break;
			
		// Works like the rental grid, but inflates person_home_list_grid and binds each half with
		// bindHomeCell.
		case TYPE_HOME_GRID:
			final HomeGridHolder homeGridHolder;
			if (view == null) {
				homeGridHolder = new HomeGridHolder();
				view = View.inflate(activity,
						R.layout.person_home_list_grid, null);
				homeGridHolder.rootLayout = (LinearLayout) view
						.findViewById(R.id.ll_root);
				homeGridHolder.leftItem = (LinearLayout) view
						.findViewById(R.id.ll_item1);
				homeGridHolder.rightItem = (LinearLayout) view
						.findViewById(R.id.ll_item2);
				view.setTag(homeGridHolder);
			} else {
				homeGridHolder = (HomeGridHolder) view.getTag();
			}
			
			ArrayList<AdItem3> homeItemList = item.getRelatedItems();
			// Both halves are hidden before binding so that a reused row with fewer related items
			// leaves no stale cell visible.
			homeGridHolder.leftItem.setVisibility(View.INVISIBLE);
			homeGridHolder.rightItem.setVisibility(View.INVISIBLE);
			
			if (AppUtils.isListNotEmpty(homeItemList)) {
				for (int i = 0; i < homeItemList.size(); i++) {
					final AdItem3 oneItem = homeItemList.get(i);
					if (i == 0) {
						bindHomeCell(homeGridHolder.leftItem, oneItem);
					} else if (i == 1) {
						bindHomeCell(homeGridHolder.rightItem, oneItem);
					}
				}
			}
			
			// Applies the same spacing rule as the rental grid: gridMargin before another grid
			// row, itemBottomPadding before anything else.
			if (position != resultList.size() - 1) {
				AdItem3 afterItem = resultList.get(position + 1);
				int afterType = afterItem.getViewCount();
				if (afterType == TYPE_ZUFANG_GRID || afterType == TYPE_HOME_GRID) {
					homeGridHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight,
							gridMargin);
				} else {
					homeGridHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight,
							itemBottomPadding);
				}
			}
			
			break;
			
		// Yellow-page row: the photo is center-cropped, the parent name shows as a yellow badge or
		// is hidden, and getRawTags fills the contact line.
		case TYPE_YELLOW:
			final YellowItemHolder yellowItemHolder;
			if (view == null) {
				yellowItemHolder = new YellowItemHolder();
				view = View.inflate(activity,
						R.layout.yellow_listview_item_new, null);
				yellowItemHolder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_root);
				yellowItemHolder.picImage = (ImageView) view
						.findViewById(R.id.img);

				yellowItemHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
				yellowItemHolder.priceText = (TextView) view
						.findViewById(R.id.tv_price);
				yellowItemHolder.priceUnitText = (TextView) view
						.findViewById(R.id.tv_price_unit);
				yellowItemHolder.tagFlow = (FlowLayoutViewCenter_New) view
						.findViewById(R.id.flow_tag);
				yellowItemHolder.contacterText = (TextView) view
						.findViewById(R.id.tv_contacter);
				yellowItemHolder.tuiguangText = (TextView) view
						.findViewById(R.id.tv_tuiguang);

				view.setTag(yellowItemHolder);
			} else {
				yellowItemHolder = (YellowItemHolder) view.getTag();
			}
			String yellowImg = item.getImageUrl();
			// centerCrop is applied on top of photoOptions before the image is loaded into the
			// holder's view.
			if (AppUtils.isNotBlank(yellowImg)) {
				((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).load(ApiConstants.userAvatarUrl + yellowImg)
						.apply(photoOptions).centerCrop()).into(yellowItemHolder.picImage);
			} else {
				yellowItemHolder.picImage
						.setImageResource(R.drawable.pic_loading_nopic);
			}
			// 属性设置
			String title = item.getTitle();
			if (AppUtils.isNotBlank(title)) {
				yellowItemHolder.titleText.setText(Html.fromHtml(title));
			} else {
				yellowItemHolder.titleText.setText("");
			}

			String recommend = item.getParentName();
			if (AppUtils.isNotBlank(recommend)) {
				yellowItemHolder.tuiguangText.setText(recommend);
				yellowItemHolder.tuiguangText.setVisibility(View.VISIBLE);
				yellowItemHolder.tuiguangText.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
			} else {
				yellowItemHolder.tuiguangText.setVisibility(View.GONE);
			}
			// 描述
			String yellowUsage = item.getNote();
			if (AppUtils.isNotBlank(yellowUsage)) {
				yellowItemHolder.priceText.setText(Html.fromHtml(yellowUsage));
				yellowItemHolder.priceText.setVisibility(View.VISIBLE);
			} else {
				yellowItemHolder.priceText.setVisibility(View.GONE);
			}
			// 地区区域
			String yellowUserZone = item.getZone();
			if (AppUtils.isNotBlank(yellowUserZone)) {
				yellowItemHolder.priceUnitText.setText(Html.fromHtml(yellowUserZone));
				yellowItemHolder.priceUnitText.setVisibility(View.VISIBLE);
			} else {
				yellowItemHolder.priceUnitText.setVisibility(View.GONE);
			}

			String subtitle = item.getRawTags();
			if (AppUtils.isNotBlank(subtitle)) {
				yellowItemHolder.contacterText.setText(subtitle);
				yellowItemHolder.contacterText.setVisibility(View.VISIBLE);
			} else {
				// A blank contact line is made INVISIBLE rather than GONE, so it keeps its space
				// in the layout.
				yellowItemHolder.contacterText.setVisibility(View.INVISIBLE);
			}

			yellowItemHolder.tagFlow.removeAllViews();
			yellowItemHolder.tagFlow.setMaxLine(1);

			ArrayList<String> yellowTags = item.getImageList();
			if (yellowTags != null && yellowTags.size() > 0) {
				for (int i = 0; i < yellowTags.size(); i++) {
					final String tagTitle = yellowTags.get(i);
					if (AppUtils.isNotBlank(tagTitle)) {
						View tagView = View.inflate(activity,
								R.layout.include_person_list_tag, null);
						TextView tagText = (TextView) tagView
								.findViewById(R.id.tv_tag);
						tagText.setText(tagTitle);
						yellowItemHolder.tagFlow.addView(tagView);
					}
				}
			}
			// Uses the normal paddings whatever the categoryId.
			if (position == 0) {
				yellowItemHolder.rootLayout.setPadding(paddingLeft,
						firstTopPadding, paddingRight, itemBottomPadding);
			} else {
				yellowItemHolder.rootLayout.setPadding(paddingLeft,
						itemTopPadding, paddingRight, itemBottomPadding);
			}
			break;
			
		// Second yellow-page layout, without a tag flow. getRawTags fills the contact line and
		// getSource the language line, and each is hidden when blank.
		case TYPE_YELLOW_OTHER:
			final YellowOtherHolder yellowOtherHolder;
			if (view == null) {
				yellowOtherHolder = new YellowOtherHolder();
				view = View.inflate(activity,
						R.layout.yellow_listview_item_other_new, null);
				yellowOtherHolder.rootLayout = (RelativeLayout) view
						.findViewById(R.id.rl_root);
				yellowOtherHolder.picImage = (ImageView) view
						.findViewById(R.id.img);
				yellowOtherHolder.picCountText = (TextView) view
						.findViewById(R.id.tv_pic_num);

				yellowOtherHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
				yellowOtherHolder.contacterText = (TextView) view
						.findViewById(R.id.tv_contacter);
				yellowOtherHolder.languageText = (TextView) view
						.findViewById(R.id.tv_language);

				yellowOtherHolder.adsHelpText = (TextView) view
						.findViewById(R.id.tv_ads_help);
				yellowOtherHolder.lineView = (TextView) view
						.findViewById(R.id.tv_line);

				view.setTag(yellowOtherHolder);
			} else {
				yellowOtherHolder = (YellowOtherHolder) view.getTag();
			}

			// 标题
			String yellow_other_title = item.getTitle();
			if (AppUtils.isNotBlank(yellow_other_title)) {
				yellowOtherHolder.titleText.setText(Html
						.fromHtml(yellow_other_title));
			} else {
				yellowOtherHolder.titleText.setText("");
			}
			// 图片
			String yellowOtherImg = item.getImageUrl();
			if (AppUtils.isNotBlank(yellowOtherImg)) {
				com.bumptech.glide.Glide.with(activity)
						.load(ApiConstants.userAvatarUrl + yellowOtherImg)
						.apply(photoOptions).into(yellowOtherHolder.picImage);
			} else {
				yellowOtherHolder.picImage
						.setImageResource(R.drawable.pic_loading_nopic);
			}
			// 标签文字
			String hot_value = item.getParentName();
			if (AppUtils.isNotBlank(hot_value)) {
				yellowOtherHolder.picCountText.setText(hot_value);
				yellowOtherHolder.picCountText.setVisibility(View.VISIBLE);
				yellowOtherHolder.picCountText
						.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
			} else {
				yellowOtherHolder.picCountText.setVisibility(View.GONE);
			}
			// 联系人
			String rawTags = item.getRawTags();
			if (AppUtils.isNotBlank(rawTags)) {
				yellowOtherHolder.contacterText.setText(rawTags);
				yellowOtherHolder.contacterText.setVisibility(View.VISIBLE);
			} else {
				yellowOtherHolder.contacterText.setVisibility(View.GONE);
			}
			// 语言
			String language = item.getSource();
			if (AppUtils.isNotBlank(language)) {
				yellowOtherHolder.languageText.setText(language);
				yellowOtherHolder.languageText.setVisibility(View.VISIBLE);
			} else {
				yellowOtherHolder.languageText.setVisibility(View.GONE);
			}

			// Categories "60" and "100" use the large paddings and show a divider. Others use the
			// normal paddings with the divider hidden. The favorite check below can hide the
			// divider again.
			if (categoryId.equals("60") || categoryId.equals("100")) {
				if (position == 0) {
					yellowOtherHolder.rootLayout.setPadding(paddingLeft,
							firstTopPaddingLarge, paddingRight,
							bottomPaddingLarge);
				} else {
					yellowOtherHolder.rootLayout.setPadding(paddingLeft,
							topPaddingLarge, paddingRight, bottomPaddingLarge);
				}
				yellowOtherHolder.lineView.setVisibility(View.VISIBLE);
			} else {
				if (position == 0) {
					yellowOtherHolder.rootLayout.setPadding(paddingLeft,
							firstTopPadding, paddingRight, itemBottomPadding);
				} else {
					yellowOtherHolder.rootLayout.setPadding(paddingLeft,
							itemTopPadding, paddingRight, itemBottomPadding);
				}
				yellowOtherHolder.lineView.setVisibility(View.GONE);
			}
			
			// Handles the help text as in the house row: favorites show the ContactDialog trigger
			// and hide the divider, and channel "42" selects itemBottomPadding for the bottom
			// margin.
			if (item.getFavorite()) {
				yellowOtherHolder.adsHelpText.setVisibility(View.VISIBLE);
				yellowOtherHolder.adsHelpText
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ContactDialog ad = new ContactDialog(
										activity);
								ad.toggle();
							}
						});
				yellowOtherHolder.lineView.setVisibility(View.GONE);
				if(channelId.equals("42")){
					LinearLayout.LayoutParams mainlayoutParam = (LinearLayout.LayoutParams) yellowOtherHolder.adsHelpText
							.getLayoutParams();
					mainlayoutParam.setMargins(paddingLeft, gridMargin, paddingRight, itemBottomPadding);
				}else{
					LinearLayout.LayoutParams mainlayoutParam = (LinearLayout.LayoutParams) yellowOtherHolder.adsHelpText
							.getLayoutParams();
					mainlayoutParam.setMargins(paddingLeft, gridMargin, paddingRight, gridMargin);
				}
			} else {
				yellowOtherHolder.adsHelpText.setVisibility(View.GONE);
				if (position != resultList.size() - 1) {
					AdItem3 afterItem = resultList.get(position + 1);
					int afterType = afterItem.getViewCount();
					if (afterType == TYPE_AD_LIST || afterType == TYPE_AD_RANDOM) {
						yellowOtherHolder.lineView.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Random-ad banner, built from a slice of up to four items of adList chosen by the row
		// item's priority. The slice is shuffled once and then kept per position in adViewCache.
		case TYPE_AD_RANDOM:
			try {
				// If a banner is cached for this position, it is paused and its items reused, so
				// revisiting the row shows the same order instead of a new shuffle. A new
				// AdBannerView is still created on every call.
				AdBannerView adBanner = adViewCache.get(position);
				ArrayList<AdItem3> adInfoRandomList = null;
				if (adBanner != null) {
					adBanner.setPaused(true);
					adInfoRandomList = adBanner.getItems();
				}
				// With no ads loaded, the row returns convertView, or an empty view when there is
				// none, and nothing is cached for this position.
				if (!AppUtils.isListNotEmpty(adList)) {
					return view != null ? view : new View(activity);
				}
				// Slice bounds: priority p selects indices 4p to 4p+3, cut off at the end of the
				// list. For example, priority 2 with 10 ads gives indices 8 and 9, so two ads.
				// Priority 3 gives start 12 and an empty slice.
				int adsPriority = item.getPriority();
				int start = adsPriority * 4;
				int end = adList.size();
				int end_real = start + 4;
				ArrayList<AdItem3> result = new ArrayList<AdItem3>();

				if (adInfoRandomList == null) {
					ArrayList<AdItem3> targetAdInfoList = new ArrayList<AdItem3>();
					for (int a = start; a < end_real && a < end; a++) {
						AdItem3 adInfo = adList.get(a);
						targetAdInfoList.add(adInfo);
					}

					// Repeatedly picks a random remaining element and removes it until none are
					// left. This yields every order of the slice with equal chance.
					final Random random = new Random();
					int index = 0;
					AdItem3 adInfo = null;
					while (targetAdInfoList.size() > 0) {
						index = random.nextInt(targetAdInfoList.size());
						adInfo = targetAdInfoList.get(index);
						result.add(adInfo);
						targetAdInfoList.remove(index);
					}
					adInfoRandomList = result;
				}
				// The banner's root view replaces convertView, so convertView is never reused for
				// this type. The new banner also replaces this position's cache entry.
				AdBannerView adBannerView = new AdBannerView(activity,
						adInfoRandomList, categoryId, imageScaleMode);
				view = adBannerView.getRootView();
				adViewCache.put(position, adBannerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same as the random banner, but drawing from secondAdList. Both banner types share
		// adViewCache, keyed by position.
		case TYPE_AD_LIST:
			try {
				AdBannerView adBanner = adViewCache.get(position);
				ArrayList<AdItem3> adInfoRandomList = null;
				if (adBanner != null) {
					adBanner.setPaused(true);
					adInfoRandomList = adBanner.getItems();
				}
				// With no second-list ads, the row returns convertView or an empty View and caches
				// nothing.
				if (!AppUtils.isListNotEmpty(secondAdList)) {
					return view != null ? view : new View(activity);
				}
				// Priority maps to a slice of up to four ads exactly as in the random banner:
				// priority 1 with 6 ads selects indices 4 and 5.
				int adsPriority = item.getPriority();
				int start = adsPriority * 4;
				int end = secondAdList.size();
				int end_real = start + 4;
				ArrayList<AdItem3> result = new ArrayList<AdItem3>();

				if (adInfoRandomList == null) {
					ArrayList<AdItem3> targetAdInfoList = new ArrayList<AdItem3>();
					for (int a = start; a < end_real && a < end; a++) {
						AdItem3 adInfo = secondAdList.get(a);
						targetAdInfoList.add(adInfo);
					}

					final Random random = new Random();
					int index = 0;
					AdItem3 adInfo = null;
					while (targetAdInfoList.size() > 0) {
						index = random.nextInt(targetAdInfoList.size());
						adInfo = targetAdInfoList.get(index);
						result.add(adInfo);
						targetAdInfoList.remove(index);
					}
					adInfoRandomList = result;
				}
				AdBannerView adBannerView = new AdBannerView(activity,
						adInfoRandomList, categoryId, imageScaleMode);
				view = adBannerView.getRootView();
				adViewCache.put(position, adBannerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Single-image ad row: layout and divider follow categoryId, but the URL is loaded as
		// given, with adOptions.
		case TYPE_AD:
			final AdItemHolder adItemHolder;
			if (view == null) {
				adItemHolder = new AdItemHolder();
				view = View.inflate(activity,
						R.layout.person_listview_item_ads, null);
				adItemHolder.rootLayout = (LinearLayout) view
						.findViewById(R.id.ll_root);
				adItemHolder.adFrame = (RoundAngleFrameLayout) view
						.findViewById(R.id.rf_ads);
				adItemHolder.adImage = (ImageView) view
						.findViewById(R.id.img_ads);
				adItemHolder.lineView = (TextView) view
						.findViewById(R.id.tv_line);
				view.setTag(adItemHolder);
			} else {
				adItemHolder = (AdItemHolder) view.getTag();
			}
			// In "60" and "100", the large paddings apply with no first-row special case, and the
			// divider shows unless the next row is an ad banner. Other categories hide the divider
			// and use the normal paddings.
			if (categoryId.equals("60") || categoryId.equals("100")) {
				adItemHolder.lineView.setVisibility(View.VISIBLE);
				adItemHolder.rootLayout.setPadding(paddingLeft, topPaddingLarge,
						paddingRight, bottomPaddingLarge);

				if (position != resultList.size() - 1) {
					AdItem3 afterItem = resultList.get(position + 1);
					int afterType = afterItem.getViewCount();
					if (afterType == TYPE_AD_LIST || afterType == TYPE_AD_RANDOM) {
						adItemHolder.lineView.setVisibility(View.GONE);
					}
				}
			} else {
				adItemHolder.lineView.setVisibility(View.GONE);
				adItemHolder.rootLayout.setPadding(paddingLeft, itemTopPadding,
						paddingRight, itemBottomPadding);
			}
			// The ad image URL is used exactly as given, without the userAvatarUrl prefix that the
			// other rows add. A blank URL shows the placeholder image.
			String cat_id_ad = item.getImageUrl();
			if (AppUtils.isNotBlank(cat_id_ad)) {
				com.bumptech.glide.Glide.with(activity).load(cat_id_ad).apply(adOptions)
						.into(adItemHolder.adImage);
			} else {
				// Clearing the Glide request first stops a load started for a previous item from
				// landing in this recycled view after the placeholder is set.
				com.bumptech.glide.Glide.with(activity).clear(adItemHolder.adImage);
				adItemHolder.adImage.setImageResource(R.drawable.pic_loading_3);
			}
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Replaces both ad lists. Every cached banner is paused and the cache emptied first, so
	 * banners built from the old lists are not reused, and the next getView for an ad row builds
	 * and shuffles anew. The primaryList parameter hides the field of the same name and is stored
	 * in adList, so the row list stays unchanged. notifyDataSetChanged is not called here.
	 */
	public void updateLists(ArrayList<AdItem3> primaryList,
			ArrayList<AdItem3> secondList) {
		for (Map.Entry<Integer, AdBannerView> entry : adViewCache.entrySet()) {
			AdBannerView adBanner = entry.getValue();
			if (adBanner != null) {
				adBanner.setPaused(true);
			}
		}
		adViewCache.clear();

		adList = primaryList;
		this.secondAdList = secondList;
	}

	/**
	 * View holder for house rows, filled once when person_listview_item_new is inflated and stored
	 * as the view's tag.
	 */
	public class HouseItemHolder {
		public RelativeLayout rootLayout;
		public ImageView picImage;
		public TextView picCountText;
		public TextView titleText;
		public TextView priceText;
		public TextView priceUnitText;
		public TextView tagText;
		public FlowLayoutViewCenter_New tagFlow;
		public TextView timeText;

		public RoundAngleFrameLayout imageFrame;
		public TextView lineView;
		public TextView adsHelpText;
	}
	

	/**
	 * View holder for rental rows. Unlike the house holder, it has a community line and no tag
	 * flow, time text or help text.
	 */
	public class ZufangItemHolder {
		public RelativeLayout rootLayout;
		public ImageView picImage;
		public TextView picCountText;
		public TextView titleText;
		public TextView priceText;
		public TextView priceUnitText;
		public TextView tagText;
		public TextView communityText;

		public RoundAngleFrameLayout imageFrame;
		public TextView lineView;
	}
	
	/**
	 * Holder for rental grid rows: the root view for padding and the two halves that
	 * bindZufangCell fills.
	 */
	public class ZufangGridHolder {
		public LinearLayout rootLayout;
		public LinearLayout leftItem;
		public LinearLayout rightItem;
	}
	
	/**
	 * Holder for home grid rows: the root view for padding and the two halves that bindHomeCell
	 * fills.
	 */
	public class HomeGridHolder {
		public LinearLayout rootLayout;
		public LinearLayout leftItem;
		public LinearLayout rightItem;
	}

	/**
	 * View holder for the first yellow-page layout, including its tag flow and badge text.
	 */
	public class YellowItemHolder {
		public RelativeLayout rootLayout;
		public ImageView picImage;
		public TextView titleText;
		public TextView priceText;
		public TextView priceUnitText;
		public FlowLayoutViewCenter_New tagFlow;
		public TextView contacterText;
		public TextView tuiguangText;
	}

	/**
	 * View holder for the second yellow-page layout, which adds the language line, help text and
	 * divider.
	 */
	public class YellowOtherHolder {
		public RelativeLayout rootLayout;
		public ImageView picImage;
		public TextView titleText;
		public TextView contacterText;
		public TextView languageText;
		public TextView picCountText;
		public TextView adsHelpText;
		public TextView lineView;
	}

	/**
	 * View holder for the single-image ad row.
	 */
	public class AdItemHolder {
		public LinearLayout rootLayout;
		public RoundAngleFrameLayout adFrame;
		public ImageView adImage;
		public TextView lineView;
	}

	/**
	 * Takes effect only when rows are next bound; this setter does not redraw existing rows.
	 */
	public void setImageScaleMode(int mode) {
		imageScaleMode = mode;
	}

	/**
	 * Changes padding, dividers and banner construction on each row's next bind.
	 */
	public void setCategoryId(String id) {
		categoryId = id;
	}

	/**
	 * Switches the row source. filteredList must already be set before any value other than "1" is
	 * used.
	 */
	public void setListType(String type) {
		listType = type;
	}
	
	/**
	 * Read only when a favorite row's help-text margins are set.
	 */
	public void setChannelId(String id) {
		channelId = id;
	}
	
	/**
	 * Highlights every case-insensitive occurrence of substr in text with a yellow background. Each
	 * search resumes after the end of the previous match, so overlapping matches are skipped. For
	 * example, "aaa" with "aa" highlights only the first two characters. An empty text leaves the
	 * title unchanged.
	 */
	public void highlightKeyword(String text, String substr,
			TextView title) {
		if(!text.equals("")&&!text.equals(null)){
			int beginIndex = 0;
			int endIndex = 0;
			int num = 0;
			int start = 0;
			SpannableString ss = new SpannableString(text);
			// The search runs on lowercased copies of text and substr, and the indices it finds
			// are used for spans on the original text.
			beginIndex = text.toLowerCase().indexOf(substr.toLowerCase(), 0);
			// The length check stops an empty substr at once; otherwise it would match at the same
			// index forever.
			while (beginIndex != -1 && substr.length() > 0) {
				num = beginIndex;
				endIndex = num + substr.length();
				ss.setSpan(new BackgroundColorSpan(Color.parseColor("#ffee00")),
						num, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = num + substr.length();
				beginIndex = text.toLowerCase().indexOf(substr.toLowerCase(),
						start);
			}
			title.setText(ss);
		}
	}
}
