/*
 * Binds ItemDetail records to list rows in four layouts: a promoted row when the item's state is
 * "1", a one-image row, a three-image row, or a text-only row. getItemViewType picks the layout
 * from the state and the comma-separated image names in the label. getView must make the same
 * choice, because a recycled view's tag is cast to the matching holder. The constructor derives
 * the thumbnail height from the screen width, and viewMode and listType decide the layout and how
 * titles and dates are shown.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.shop.InfoIndexPage;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.common.FilterState;
import app.config2.ApiConstants;
import image.ImageOptions;
import app.listener.ImageLoadListener;
import app.model.ItemDetail;
import app.model.NamePair;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter2 extends BaseAdapter {

	public static final int MAX_LIST_SIZE = 1000;

	/**
	 * Names that setTagIcon compares with equals to choose an icon and its size.
	 */
	public static final String TAG_RECOMMEND = "荐";
	public static final String TAG_HOT = "热";
	public static final String TAG_PROMOTE = "推广";
	public static final String TAG_PINNED = "置顶";

	public static final int COLOR_DARK = 0xff333333;
	public static final int COLOR_LIGHT = 0xffa0a0a0;

	public static final String TYPE_INDEX = "info_index";			// 首页列表
	public static final String TYPE_SEARCH = "info_search";			// 搜索列表
	public static final String TYPE_LIST = "info_list";				// 列表
	public static final String TYPE_RELATION = "relation_list";		// 关联列表
	public static final String TYPE_RECOMMEND = "info_recommend";	// 推荐列表

	/**
	 * Results of getItemViewType; text-only rows use the literal 3, so getViewTypeCount must stay
	 * 4.
	 */
	public static final int VIEW_TYPE_AD = 0;
	public static final int VIEW_TYPE_ONE_IMG = 1;
	public static final int VIEW_TYPE_THREE_IMG = 2;

	public List<ItemDetail> items = new ArrayList<>();
	public BaseActivity activity;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public ImageOptions bigPicOptions;
	public ImageOptions smallPicOptions;

	/**
	 * The constructor replaces both with what AppUtils.withVancouverTimeZone returns; only
	 * fullDateFormat is used when binding rows.
	 */
	public SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd");
	public SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public String listType = TYPE_INDEX;

	public boolean flagEnabled = false;
	public int tagRecommendColor = 0xffd93131;
	public int tagHotColor = 0xfffd8023;
	public int tagPromoteColor = 0xffc9c9c9;
	public int tagPinnedColor = 0xff79a736;
	public static final int COLUMN_COUNT = 3;

	public int titleWidth = 0;
	public int screenWidth = 0;
	public int thumbHeight = 0;


	/**
	 * Read on every getItemViewType call; only InfoIndexPage.TYPE_MIX lets items with three or
	 * more images use the three-image layout.
	 */
	public String viewMode = InfoIndexPage.TYPE_LIST;

	public InfoListAdapter2(BaseActivity activity, List<ItemDetail> items, String type) {
		shortDateFormat = AppUtils.withVancouverTimeZone(shortDateFormat);
		fullDateFormat = AppUtils.withVancouverTimeZone(fullDateFormat);
		flagEnabled = false;

		this.activity = activity;
		this.items = items;
		this.listType = type;

		smallPicOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
		bigPicOptions = new ImageOptions().placeholder(R.drawable.info_detail_nopic_big)
				.error(R.drawable.info_detail_nopic_big).fallback(R.drawable.info_detail_nopic_big);
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Example: with a 1080 px screen and 30 dp converting to 90 px, this is (1080 - 90) * 240
		// / 580 = 409 after truncation.
		titleWidth = (int) ((screenWidth-DisplayUtils.dpToPx(activity, 30))*240/580f);

		// Divides the width left after subtracting 36 dp into COLUMN_COUNT columns, then scales by
		// 85/113; with 1080 px and 36 dp = 108 px, 972 / 3 = 324 and 324 * 85 / 113 = 243.
		thumbHeight = (int) ((screenWidth-DisplayUtils.dpToPx(activity, 36))/(float) COLUMN_COUNT);
		thumbHeight = (int) (thumbHeight*85/113f);

	}

	/**
	 * View holders stored as each row's tag; which one a recycled view carries depends on the
	 * layout inflated for its view type.
	 */
	public class TextHolder {
		public TextView titleView, typeView, timeView, lineView;
	}

	public class OneImageHolder {
		public ImageView image;
		public TextView titleView, typeView, timeView, lineView;
		public LinearLayout rootLayout;
	}
	public class ThreeImageHolder {
		public ImageView image1, image2, image3;
		public TextView titleView, typeView, timeView, lineView;
		public LinearLayout rootLayout;
	}
	public class AdHolder {
		public ImageView image;
		public TextView titleView;
		public ImageView statusIcon;
		public TextView typeView, timeView;
	}

	/**
	 * Writes source into tv as HTML with each case-insensitive match of keywords wrapped in a font
	 * tag, keeping the original casing. For "Big bigger" and "big", matches at 0 and 4 give
	 * <font>Big</font> <font>big</font>ger. An empty source returns without touching tv, leaving
	 * the text set earlier; callers only pass a non-empty keyword.
	 */
	public void highlightKeyword(String source, String keywords, TextView tv) {
		String markup = "";

		if (source.equals("")||source.equals(null)) {
			return;
		}

		int last = 0;
		int current = source.toLowerCase().indexOf(keywords.toLowerCase(), 0);

		// Each pass copies the unmatched text since last, then the match, and resumes right after
		// the match, so matches never overlap.
		while (current != -1) {
			markup += source.substring(last, current);
			markup += "<font color=\"#ff7f00\">" + source.substring(current, keywords.length() + current) + "</font>";
			last = current + keywords.length();
			current = source.toLowerCase().indexOf(keywords.toLowerCase(), last);
		}

		if (last < source.length()) {
			markup += source.substring(last, source.length());
		}

		tv.setText(Html.fromHtml(markup));
	}
	/**
	 * ListView requires each getItemViewType result to lie in 0..3 here: the three constants plus
	 * the literal 3 for text rows.
	 */
	public int getViewTypeCount() {
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		// A state of "1" always means the promoted layout whatever the images, matching the early
		// branch in getView.
		ItemDetail item = items.get(position);

		if (item.getState().equals("1")) {
			item.getAdInfo();
			return VIEW_TYPE_AD;
		} else {
			String imgUrl = item.getLabel();
			if (AppUtils.isNotBlank(imgUrl)) {
				// String.split drops trailing empty pieces, so "a,b," counts as two images and
				// ",,," as none; the latter falls through to the text type 3.
				String[] images = imgUrl.split(",");
				if (images.length == 1 || images.length == 2) {
					return VIEW_TYPE_ONE_IMG;
				} else if (images.length >= 3) {
					if (viewMode.equals(InfoIndexPage.TYPE_MIX)) {
						return VIEW_TYPE_THREE_IMG;
					} else {
						return VIEW_TYPE_ONE_IMG;
					}
				} else {
					return 3;
				}
			} else {
				return 3;
			}
		}
	}


	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemDetail item = items.get(position);
		OneImageHolder holder = null;
		ThreeImageHolder holder2 = null;
		TextHolder textHolder = null;

		NamePair creator = item.getAccount();
		if (creator != null) {
			String creatorName = creator.getKey();
			String userId= creator.getValue();
		}

		// The literal text "null" is treated like a blank extra so it never reaches the type line.
		String extra = item.getExtra();
		if (AppUtils.isBlank(extra)||extra.equals("null")) {
			extra = "";
		}

		String imgUrl = item.getLabel();
		String contentType = item.getMode();
		String summary = item.getSummary();
		String createdBy = item.getCreatedBy();
		Long createdStamp = item.getCreatedAt();
		String contentSubject = item.getUrl();
		String secondKey = item.getAlias();
		String hasRead = item.getState();
		String isHot = item.getFlag();
		// Computed before inflating, so the branches below can build the layout that matches the
		// recycled view the ListView hands back for this type.
		int viewType = getItemViewType(position);

		// Same state test that getItemViewType uses for VIEW_TYPE_AD, so any convertView here was
		// built by this branch and carries an AdHolder.
		if (hasRead.equals("1")) {
			AdHolder adHolder;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.info_index_list_item_ad_2022, null);
				adHolder = new AdHolder();
				adHolder.image = (ImageView) convertView.findViewById(R.id.img1);
				adHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				adHolder.statusIcon = (ImageView) convertView.findViewById(R.id.img_status);
				adHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				adHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(adHolder);
			} else {
				adHolder = (AdHolder) convertView.getTag();
			}

			adHolder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// The promoted image URL is loaded as given, without the prefix the thumbnails below
			// get.
			if (AppUtils.isNotBlank(imgUrl)) {
				Glide.with(activity).load(imgUrl).apply(bigPicOptions)
						.into(adHolder.image);
			} else {
				adHolder.image.setImageResource(R.drawable.info_detail_nopic_big);
			}

			if (viewType == VIEW_TYPE_AD) {
				if (!AppUtils.isBlank(summary) && !summary.equals("null")) {
					adHolder.titleView.setText(Html.fromHtml(summary));
				} else {
					adHolder.titleView.setText(Html.fromHtml(""));
				}

				setTagIcon(adHolder.statusIcon, TAG_PROMOTE);			// 图标

				if (AppUtils.isBlank(secondKey)||secondKey.equals("null")) {
					secondKey = "";
				}
				adHolder.typeView.setText(Html.fromHtml(secondKey));	// 分类

				adHolder.timeView.setVisibility(View.GONE);				// 时间
			}

			return convertView;
		}


		// A blank label always gets the text layout, matching getItemViewType's type 3.
		if (AppUtils.isNotBlank(imgUrl)) {
			String[] images = imgUrl.split(",");
			// Items with three or more images also land here when viewMode is not TYPE_MIX, since
			// getItemViewType then returns VIEW_TYPE_ONE_IMG; only the first image is shown.
			if(images.length == 1 || images.length == 2 || viewType == VIEW_TYPE_ONE_IMG) {
				if (convertView == null) {
					convertView = View.inflate(activity,
							R.layout.info_index_list_item_one_img_2022, null);
					holder = new OneImageHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.img1);
					holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
					holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
					holder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
					holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
					convertView.setTag(holder);
				} else {
					holder = (OneImageHolder) convertView.getTag();
				}

				// The cast means ll_root must sit in a LinearLayout in this layout, while the
				// three-image layout needs a FrameLayout parent.
				LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
				lp.height = thumbHeight;
				holder.rootLayout.setLayoutParams (lp);

				if (AppUtils.isNotBlank(images[0])) {
					// Each image name is appended to ApiConstants.userPhone to form the URL; a
					// blank first name shows the placeholder directly.
					Glide.with(activity).load(ApiConstants.userPhone+images[0]).apply(smallPicOptions)
							.into(holder.image);
				} else {
					holder.image.setImageResource(R.drawable.pic_loading_nopic);
				}
			} else if (viewType == VIEW_TYPE_THREE_IMG) {
				if (convertView == null) {
					convertView = View.inflate(activity,
							R.layout.info_index_list_item_three_img_2022, null);
					holder2 = new ThreeImageHolder();
					holder2.image1 = (ImageView) convertView.findViewById(R.id.img1);
					holder2.image2 = (ImageView) convertView.findViewById(R.id.img2);
					holder2.image3 = (ImageView) convertView.findViewById(R.id.img3);
					holder2.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder2.typeView = (TextView) convertView.findViewById(R.id.tv_type);
					holder2.timeView = (TextView) convertView.findViewById(R.id.tv_time);
					holder2.lineView = (TextView) convertView.findViewById(R.id.tv_line);
					holder2.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
					convertView.setTag(holder2);
				} else {
					holder2 = (ThreeImageHolder) convertView.getTag();
				}

				FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) holder2.rootLayout.getLayoutParams();
				lp.height = thumbHeight;
				holder2.rootLayout.setLayoutParams (lp);

				// images[0..2] exist because this type is only chosen for three or more pieces; a
				// blank piece, such as the middle one in "a,,c", gets the placeholder.
				if (AppUtils.isNotBlank(images[0])) {
					Glide.with(activity).load(ApiConstants.userPhone+images[0]).apply(smallPicOptions)
							.into(holder2.image1);
				} else {
					holder2.image1.setImageResource(R.drawable.pic_loading_nopic);
				}
				if (AppUtils.isNotBlank(images[1])) {
					Glide.with(activity).load(ApiConstants.userPhone+images[1]).apply(smallPicOptions)
							.into(holder2.image2);
				} else {
					holder2.image2.setImageResource(R.drawable.pic_loading_nopic);
				}
				if (AppUtils.isNotBlank(images[2])) {
					Glide.with(activity).load(ApiConstants.userPhone+images[2]).apply(smallPicOptions)
							.into(holder2.image3);
				} else {
					holder2.image3.setImageResource(R.drawable.pic_loading_nopic);
				}

				holder = null;
			} else {
				// Reached with a non-blank label only when splitting left no pieces, where
				// getItemViewType returned the text type 3.
				if (convertView == null) {
					convertView = View.inflate(activity,
							R.layout.info_index_list_item_text_2021, null);
					textHolder = new TextHolder();
					textHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					textHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
					textHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
					textHolder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
					convertView.setTag(textHolder);
				} else {
					textHolder = (TextHolder) convertView.getTag();
				}
			}
		} else {
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.info_index_list_item_text_2021, null);
				textHolder = new TextHolder();
				textHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				textHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				textHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				textHolder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
				convertView.setTag(textHolder);
			} else {
				textHolder = (TextHolder) convertView.getTag();
			}
		}

		// The branches above leave non-null only the holder that matches viewType, so each case
		// below reads just its own holder.
		switch (viewType) {
		// Promoted rows return early above, so this case binds nothing.
		case VIEW_TYPE_AD:
			break;
		case VIEW_TYPE_ONE_IMG:
			holder.titleView.setText(Html.fromHtml(summary));

			// Only a flag of exactly "0" gets the dark title; any other value gets the light one.
			if (isHot.equals("0")) {
				holder.titleView.setTextColor(COLOR_DARK);
			} else {
				holder.titleView.setTextColor(COLOR_LIGHT);
			}

			// Search lists rewrite the title with FilterState.regionName highlighted; an empty
			// keyword keeps the plain HTML, and a null one would throw here.
			if (listType.equals(TYPE_SEARCH)) {
				String keyWord = FilterState.regionName;
				if (keyWord.equals("")) {
					holder.titleView.setText(Html.fromHtml(summary));
				} else {
					highlightKeyword(summary, keyWord, holder.titleView);
				}
			}

			holder.typeView.setText(Html.fromHtml(extra));

			// The time line shows the item's region; search lists overwrite it with the creation
			// date.
			String content = item.getRegion();
			holder.timeView.setText(content);

			// Only relation and search lists change visibility; other list types keep whatever the
			// layout or a recycled row had.
			if (listType.equals(TYPE_RELATION)) {
				holder.timeView.setVisibility(View.VISIBLE);
			} else if (listType.equals(TYPE_SEARCH)) {
				holder.timeView.setVisibility(View.VISIBLE);
				// format takes the Long as epoch milliseconds; a null createdAt makes it throw
				// IllegalArgumentException.
				String date = fullDateFormat.format(createdStamp);
				holder.timeView.setText(date);
			}

			break;
		case VIEW_TYPE_THREE_IMG:
			holder2.titleView.setText(Html.fromHtml(summary));

			if (isHot.equals("0")) {
				holder2.titleView.setTextColor(COLOR_DARK);
			} else {
				holder2.titleView.setTextColor(COLOR_LIGHT);
			}

			if (listType.equals(TYPE_SEARCH)) {
				String keyWord = FilterState.regionName;
				if (keyWord.equals("")) {
					holder2.titleView.setText(Html.fromHtml(summary));
				} else {
					highlightKeyword(summary, keyWord, holder2.titleView);
				}
			}

			holder2.typeView.setText(Html.fromHtml(extra));

			String content2 = item.getRegion();
			holder2.timeView.setText(content2);

			if (listType.equals(TYPE_RELATION)) {
				holder2.timeView.setVisibility(View.VISIBLE);
			} else if (listType.equals(TYPE_SEARCH)) {
				holder2.timeView.setVisibility(View.VISIBLE);
				String date = fullDateFormat.format(createdStamp);
				holder2.timeView.setText(date);
			}

			break;
		// Text-only rows, the literal type 3, are bound the same way through TextHolder.
		case 3:
			textHolder.titleView.setText(Html.fromHtml(summary));
			if (isHot.equals("0")) {
				textHolder.titleView.setTextColor(COLOR_DARK);
			} else {
				textHolder.titleView.setTextColor(COLOR_LIGHT);
			}

			if (listType.equals(TYPE_SEARCH)) {
				String keyWord = FilterState.regionName;
				if (keyWord.equals("")) {
					textHolder.titleView.setText(Html.fromHtml(summary));
				} else {
					highlightKeyword(summary, keyWord, textHolder.titleView);
				}
			}

			textHolder.typeView.setText(Html.fromHtml(extra));

			String content3 = item.getRegion();
			textHolder.timeView.setText(content3);

			if (listType.equals(TYPE_RELATION)) {
				textHolder.timeView.setVisibility(View.VISIBLE);
			} else if (listType.equals(TYPE_SEARCH)) {
				textHolder.timeView.setVisibility(View.VISIBLE);
				String date = fullDateFormat.format(createdStamp);
				textHolder.timeView.setText(date);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Sets the icon and its size: 14 by 14 dp for recommend and hot, 24 by 14 dp for promote and
	 * pinned. Any other name keeps the current image and sets both sizes to 0. The cast requires
	 * the icon's parent to be a RelativeLayout.
	 */
	public final void setTagIcon(ImageView tagIcon, String type) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagIcon.getLayoutParams();

		int width = 0, height = 0;
		if (type.equals(TAG_RECOMMEND)) {
			tagIcon.setImageResource(R.drawable.news_list_jian_icon);
			width = DisplayUtils.dpToPx(activity, 14);
			height = DisplayUtils.dpToPx(activity, 14);
		} else if (type.equals(TAG_HOT)) {
			tagIcon.setImageResource(R.drawable.news_list_re_icon);
			width = DisplayUtils.dpToPx(activity, 14);
			height = DisplayUtils.dpToPx(activity, 14);
		} else if (type.equals(TAG_PROMOTE)) {
			tagIcon.setImageResource(R.drawable.news_list_tuiguang_icon);
			width = DisplayUtils.dpToPx(activity, 24);
			height = DisplayUtils.dpToPx(activity, 14);
		} else if (type.equals(TAG_PINNED)) {
			tagIcon.setImageResource(R.drawable.news_list_zhiding_icon);
			width = DisplayUtils.dpToPx(activity, 24);
			height = DisplayUtils.dpToPx(activity, 14);
		}
		lp.width = width;
		lp.height = height;
		tagIcon.setLayoutParams(lp);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Affects only view types computed after the call; the adapter does not request a redraw
	 * itself.
	 */
	public void setViewMode(String mode) {
		this.viewMode = mode;
	}

	public void setFlagEnabled(boolean enable) {
		this.flagEnabled  = enable;
	}
}
