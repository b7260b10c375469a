/*
 * Binds a list of ItemDetail records to list rows in six layouts, choosing each row's layout from
 * the item's state, level and image label. getItemViewType and getView apply the same
 * classification, so a recycled convertView always carries the holder class that getView casts its
 * tag to. Images load asynchronously through the shared ImageLoader with one of two option sets,
 * or are replaced by placeholder drawables while imageDisabled is set. Title colour, badge, region
 * or date text and a per-row click action are then applied, and listType decides which host
 * activity handles that click.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.InfoIndex;
import com.selmevia.www.InfoList;
import com.selmevia.www.InfoRecommend;
import com.selmevia.www.R;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.ItemDetail;
import app.model.NamePair;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be the subclass that matches listType, because the row click handlers
 * cast activity to InfoIndex, InfoList or InfoRecommend.
 */
public class InfoListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, convert dp to pixels, read the screen width and receive row clicks.
	 */
	public BaseActivity activity;
	/**
	 * Held by reference from the constructor; getCount, getItem and getView all read this same
	 * list, so a caller that changes it must notify the adapter before the next layout pass.
	 */
	public List<ItemDetail> items = new ArrayList<ItemDetail>();
	/**
	 * Compared by equals with the TYPE_ constants; any other value shows the showTypeLayout with a
	 * click handler that does nothing.
	 */
	public String listType = TYPE_INFO_INDEX;

	/**
	 * Universal Image Loader needs init() called on this singleton before displayImage is used.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Thumbnail options: the same small placeholder for loading, empty URI and failure, disk cache
	 * only, and RGB_565 decoding, which needs 2 bytes per pixel instead of 4.
	 */
	public DisplayImageOptions imageOptions;
	/**
	 * Used only for the large single-image advert row, where a larger placeholder fits the wider
	 * image.
	 */
	public DisplayImageOptions adImageOptions;
	/**
	 * One listener instance is shared by every displayImage call made by this adapter.
	 */
	public ImageLoadingListener loadingListener = new ImageLoadListener();

	public static final String TYPE_INFO_INDEX = "info_index";
	public static final String TYPE_INFO_LIST = "info_list";
	public static final String TYPE_INFO_RECOMMEND = "info_recommend";
	public static final String TYPE_RELATION_LIST = "relation_list";
	public static final String TYPE_INFO_SEARCH = "info_search";

	/**
	 * Both formatters are replaced in the constructor by the result of
	 * AppUtils.withVancouverTimeZone before any row is bound; dateFormat renders createdAt in
	 * search lists.
	 */
	public SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd");
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * When true, every image view gets its placeholder drawable and no load starts; rows already
	 * on screen change only after the adapter is notified.
	 */
	public boolean imageDisabled = false;
	public int screenWidth = 0;
	/**
	 * Both values are computed once in the constructor; thumbHeight is the fixed height given to
	 * the single-image advert, one-image and three-image rows.
	 */
	public int thumbWidth = 0,thumbHeight = 0;

	public int colorPrimary = 0xffd93131;
	public int colorSecondary = 0xfffd8023;
	public int colorTertiary = 0xffc9c9c9;
	public int colorQuaternary = 0xff79a736;

	/**
	 * These ids must stay within 0 to getViewTypeCount() - 1, because the list uses them to index
	 * its pools of recycled views.
	 */
	public static final int VIEW_TYPE_AD_LARGE = 0;
	public static final int VIEW_TYPE_ONE_IMAGE = 1;
	public static final int VIEW_TYPE_THREE_IMAGE = 2;
	public static final int VIEW_TYPE_TEXT = 3;

	public static final int VIEW_TYPE_AD_ONE_IMAGE = 4;
	public static final int VIEW_TYPE_AD_THREE_IMAGE = 5;

	/**
	 * The popular badge needs limit strictly above this value: 1001 earns BADGE_TAG_SECOND, 1000
	 * does not.
	 */
	public static final int HOT_COUNT_THRESHOLD = 1000;
	public static final int TEXT_COLOR_LIGHT = 0xffa0a0a0;
	public static final int TEXT_COLOR_DARK = 0xff333333;

	/**
	 * Keys accepted by applyBadge, each of which picks a drawable and a size there; getView passes
	 * BADGE_TAG_THIRD for adverts, BADGE_TAG_FOURTH for pinned items, and the other two by author
	 * or limit.
	 */
	public static final String BADGE_TAG_FIRST = "荐";
	public static final String BADGE_TAG_SECOND = "热";
	public static final String BADGE_TAG_THIRD = "推广";
	public static final String BADGE_TAG_FOURTH = "置顶";

	/**
	 * The constructor stores the list by reference and builds the image options. It also measures
	 * the screen once, so the thumbnail sizes keep the width the adapter was created with.
	 */
	public InfoListAdapter(BaseActivity context, List<ItemDetail> items, String type) {
		this.activity = context;
		this.items = items;
		this.listType = type;
		// Each call returns a formatter that is assigned back to the field, so the zone change
		// takes effect only through this assignment.
		shortDateFormat = AppUtils.withVancouverTimeZone(shortDateFormat);
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		imageDisabled = false;

		// IN_SAMPLE_INT decodes with an integer subsampling factor, and considerExifParams applies
		// the EXIF orientation, keeping large photos small in memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Identical to imageOptions except for the larger placeholder, which is shown while
		// loading, for an empty URI and on failure.
		adImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.info_detail_nopic_big)
				.showImageForEmptyUri(R.drawable.info_detail_nopic_big)
				.showImageOnFail(R.drawable.info_detail_nopic_big)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Width in pixels of the default display at construction time.
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// For example, if the width is 1080 and dpToPx(30) returns 90, then (1080 - 90) * 240 /
		// 580 = 409.6, truncated to 409.
		thumbWidth = (int)((screenWidth - DisplayUtils.dpToPx(activity,30))*240/580f);
		// Roughly a third of the width minus margins, scaled by 79/113; the inner cast truncates
		// before scaling. For example, if dpToPx(36) returns 108 on a 1080 screen, 972 / 3 = 324
		// and 324 * 79 / 113 = 226.5, giving 226.
		thumbHeight = (int)((int)((screenWidth - DisplayUtils.dpToPx(activity,36))/3f)*79/113f);
	}

	/**
	 * Rebuilds strResult as HTML with every case-insensitive occurrence of strKey wrapped in an
	 * orange font tag, then sets it on textView. getView calls it only when the search keyword is
	 * non-empty.
	 */
	public void highlightKeyword(String strResult, String strKey, TextView textView) {
		String strColor = "#ff7f00";
		int lastPos = 0;
		// For an empty strResult nothing is set, so the text view keeps the title that getView
		// assigned just before.
		if (strResult.equals("") || strResult.equals(null))
		{}
		else {
			int pos = 0;
			String strHtml = "";
			String strEnd = "";
			// Both strings are lower-cased only for searching; the highlighted piece is cut from
			// the original text, so "Java" searched as "java" stays "Java".
			pos = strResult.toLowerCase().indexOf(strKey.toLowerCase(), lastPos);
			while (pos != -1) {
				strEnd = strResult.substring(lastPos, pos);
				strHtml = strHtml + strEnd;
				String strFind = strResult.substring(pos, pos + strKey.length());
				strHtml = strHtml + "<font color=\"" + strColor + "\">" + strFind + "</font>";
				// The search resumes after the whole match, so matches never overlap: "aaa" with
				// key "aa" highlights only the first two letters.
				lastPos = pos + strKey.length();
				pos = strResult.toLowerCase().indexOf(strKey.toLowerCase(), lastPos);
			}
			// 到达最后剩下的尾部;
			if (lastPos < strResult.length()) {
				strEnd = strResult.substring(lastPos, strResult.length());
				strHtml = strHtml + strEnd;
			}
			// 功能：设置html文本
			textView.setText(Html.fromHtml(strHtml));
		}
	}

	/**
	 * Sets the badge drawable and its pixel size for the given tag; both 14 dp badges are square,
	 * while the two 24 dp badges are wider than tall.
	 */
	public final void applyBadge(ImageView badge, String badgeTag) {
		// The cast requires the badge view's parent to be a RelativeLayout in every row layout.
		RelativeLayout.LayoutParams badgeLp = (RelativeLayout.LayoutParams) badge.getLayoutParams();
		int width = 0,height = 0;

		if (badgeTag.equals(BADGE_TAG_FIRST)) {
			badge.setImageResource(R.drawable.news_list_jian_icon);
			width = DisplayUtils.dpToPx(activity, 14);
			height = DisplayUtils.dpToPx(activity, 14);
		}else if (badgeTag.equals(BADGE_TAG_SECOND)) {
			badge.setImageResource(R.drawable.news_list_re_icon);
			width = DisplayUtils.dpToPx(activity, 14);
			height = DisplayUtils.dpToPx(activity, 14);
		} else if (badgeTag.equals(BADGE_TAG_THIRD)) {
			badge.setImageResource(R.drawable.news_list_tuiguang_icon);
			width = DisplayUtils.dpToPx(activity,24);
			height = DisplayUtils.dpToPx(activity,14);
		} else if (badgeTag.equals(BADGE_TAG_FOURTH)) {
			badge.setImageResource(R.drawable.news_list_zhiding_icon);
			width = DisplayUtils.dpToPx(activity,24);
			height = DisplayUtils.dpToPx(activity,14);
		}

		// For a tag matching none of the four constants, the size stays 0 by 0 and the previous
		// drawable is kept, so the badge takes no space.
		badgeLp.width = width;
		badgeLp.height = height;
		badge.setLayoutParams(badgeLp);
	}

	/**
	 * Adverts (state "1") map level 1 to the large layout, level 2 to the three-image layout and
	 * any other level to the one-image layout. Other items count the comma-separated label:
	 * "a.jpg,b.jpg" gives one-image, "a,b,c,d" gives three-image, and a blank label gives text.
	 */
	@Override
	public int getItemViewType(int position) {
		ItemDetail itemDetail = items.get(position);

		if (itemDetail.getState().equals("1")) {
			int level = itemDetail.getLevel();
			if (level == 1) {
				return VIEW_TYPE_AD_LARGE;
			} else if (level == 2) {
				return VIEW_TYPE_AD_THREE_IMAGE;
			} else {
				return VIEW_TYPE_AD_ONE_IMAGE;
			}
		} else {
			String imagesStr = itemDetail.getLabel();
			if(AppUtils.isNotBlank(imagesStr)) {
				String[] images = imagesStr.split(",");
				// A label such as ",," splits to zero elements, so it falls through to
				// VIEW_TYPE_TEXT even though it is not blank.
				if(images.length == 1 || images.length == 2) {
					return VIEW_TYPE_ONE_IMAGE;
				} else if(images.length >= 3) {
					return VIEW_TYPE_THREE_IMAGE;
				} else {
					return VIEW_TYPE_TEXT;
				}
			} else {
				return VIEW_TYPE_TEXT;
			}
		}
	}

	/**
	 * Builds or reuses the row in the same branch order as getItemViewType, so the holder fetched
	 * from convertView's tag matches the layout. Image loading happens first; a second switch on
	 * the view type then fills the title, badge and labels of whichever holder was set.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemDetail itemDetail = items.get(position);
		final NamePair account = itemDetail.getAccount();
		// The row's type label is the account's value, or empty when the item has no account.
		String type = "";
		if (account != null) {
			account.getKey();
			type = account.getValue();
		}

		final String images = itemDetail.getLabel();
		String mode = itemDetail.getMode();
		final String summary = itemDetail.getSummary();
		String createdBy = itemDetail.getCreatedBy();
		final Long createdAt = itemDetail.getCreatedAt();
		final String pageUrl = itemDetail.getUrl();
		String alias = itemDetail.getAlias();
		final String state = itemDetail.getState();
		String flag = itemDetail.getFlag();

		int type_view = getItemViewType(position);

		int level = 0,limit = 0;
		// Adverts use level to choose their layout; other items use limit for the popular badge. A
		// blank limit counts as 0, and a non-numeric limit makes Integer.parseInt throw.
		if (state.equals("1")) {
			level = itemDetail.getLevel();
		} else {
			String str_limit = itemDetail.getLimit();
			limit = Integer.parseInt(AppUtils.isBlank(str_limit) ? "0" : str_limit);
		}

		// Exactly one of the holders below becomes non-null, the one for the branch taken.
		View view;//列表区分了六种view

		AdLargeHolder adLargeHolder = null;
		OneImageHolder oneImageHolder = null;
		TextHolder textHolder = null;
		AdThreeImageHolder adThreeImageHolder = null;
		AdOneImageHolder adOneImageHolder = null;

		if (state.equals("1")) {//广告
			if (level == 1) {//1种view 大图

				// A new row inflates its layout once and caches the child views in a holder on the
				// view's tag, so later binds avoid findViewById.
				if (convertView == null) {
					view = View.inflate(activity, R.layout.info_index_list_item_ad_new, null);
					adLargeHolder = new AdLargeHolder();
					adLargeHolder.image = (ImageView) view.findViewById(R.id.img1);
					adLargeHolder.title = (TextView) view.findViewById(R.id.tv_title);
					adLargeHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
					adLargeHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
					adLargeHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
					adLargeHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
					adLargeHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
					view.setTag(adLargeHolder);
				} else {
					view = convertView;
					adLargeHolder = (AdLargeHolder) view.getTag();
				}

				// The large advert image is drawn on a software layer.
				adLargeHolder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// Each image view is tagged before its load starts, and is tagged again on every
				// bind so that a recycled view carries the current position.
				adLargeHolder.image.setTag("" + position);
				if (!imageDisabled) {
					if (AppUtils.isNotBlank(images)) {
						// For a level-1 advert the whole label is one image URL, loaded as is
						// without splitting or prefixing.
						imageLoader.displayImage(images, adLargeHolder.image, adImageOptions, loadingListener);
					} else {
						adLargeHolder.image.setImageResource(R.drawable.info_detail_nopic_big);
					}
				}else {
					adLargeHolder.image.setImageResource(R.drawable.info_detail_nopic_big);
				}

			} else if (level == 2) {
				// Level-2 adverts separate their URLs with "|", whereas other items use commas.
				String[] imagesStr = null;
				if(AppUtils.isNotBlank(images)) {
					imagesStr = images.split("\\|");
				}

				if (convertView == null) {
					view = View.inflate(activity, R.layout.info_index_list_item_three_img_new, null);
					adThreeImageHolder = new AdThreeImageHolder();
					adThreeImageHolder.image1 = (ImageView) view.findViewById(R.id.img1);
					adThreeImageHolder.image2 = (ImageView) view.findViewById(R.id.img2);
					adThreeImageHolder.image3 = (ImageView) view.findViewById(R.id.img3);
					adThreeImageHolder.title = (TextView) view.findViewById(R.id.tv_title);
					adThreeImageHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
					adThreeImageHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
					adThreeImageHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
					adThreeImageHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
					adThreeImageHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
					adThreeImageHolder.line = (TextView) view.findViewById(R.id.tv_line);
					adThreeImageHolder.rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
					view.setTag(adThreeImageHolder);
				} else {
					view = convertView;
					adThreeImageHolder = (AdThreeImageHolder) view.getTag();
				}

				// Anything other than exactly three URLs hides the whole image strip. The title
				// and labels are still filled in by the switch below.
				if(imagesStr!=null && imagesStr.length==3){
					adThreeImageHolder.rootLayout.setVisibility(View.VISIBLE);
					android.widget.FrameLayout.LayoutParams rootLayoutLp =(android.widget.FrameLayout.LayoutParams) adThreeImageHolder.rootLayout.getLayoutParams();
					rootLayoutLp.height = thumbHeight;
					adThreeImageHolder.rootLayout.setLayoutParams(rootLayoutLp);
					// Each image view gets its own tag, position followed by _1, _2 or _3, so the
					// three loads of one row are distinguishable.
					final String tag = position + "_1";
					final String tag2 = position + "_2";
					final String tag3 = position + "_3";

					adThreeImageHolder.image1.setTag(tag);
					adThreeImageHolder.image2.setTag(tag2);
					adThreeImageHolder.image3.setTag(tag3);

					if (!imageDisabled) {
						if (AppUtils.isNotBlank(imagesStr[0])) {
							imageLoader.displayImage(imagesStr[0], adThreeImageHolder.image1, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image1.setImageResource(R.drawable.pic_loading_nopic);
						}
						if (AppUtils.isNotBlank(imagesStr[1])) {
							imageLoader.displayImage(imagesStr[1], adThreeImageHolder.image2, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image2.setImageResource(R.drawable.pic_loading_nopic);
						}
						if (AppUtils.isNotBlank(imagesStr[2])) {
							imageLoader.displayImage(imagesStr[2], adThreeImageHolder.image3, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image3.setImageResource(R.drawable.pic_loading_nopic);
						}
					} else {
						adThreeImageHolder.image1.setImageResource(R.drawable.pic_loading_nopic);
						adThreeImageHolder.image2.setImageResource(R.drawable.pic_loading_nopic);
						adThreeImageHolder.image3.setImageResource(R.drawable.pic_loading_nopic);
					}
				} else {
					adThreeImageHolder.rootLayout.setVisibility(View.GONE);
				}
			} else {
				if (convertView == null) {//4种view 广告+1图
					view = View.inflate(activity, R.layout.info_index_list_item_one_img_ad_new, null);
					adOneImageHolder = new AdOneImageHolder();
					adOneImageHolder.image = (ImageView) view.findViewById(R.id.img1);
					adOneImageHolder.title = (TextView) view.findViewById(R.id.tv_title);
					adOneImageHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
					adOneImageHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
					adOneImageHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
					adOneImageHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
					adOneImageHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
					adOneImageHolder.rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
					view.setTag(adOneImageHolder);
				} else {
					view = convertView;
					adOneImageHolder = (AdOneImageHolder) view.getTag();
				}

				// Despite the variable name, the fixed height goes on the image itself, whose
				// parent must be a FrameLayout for this cast.
				android.widget.FrameLayout.LayoutParams rootLayoutLp =(android.widget.FrameLayout.LayoutParams) adOneImageHolder.image.getLayoutParams();
				rootLayoutLp.height = thumbHeight;
				adOneImageHolder.image.setLayoutParams(rootLayoutLp);

				adOneImageHolder.image.setTag(""+position);

				if(!imageDisabled) {
					if(AppUtils.isNotBlank(images)) {
						// Like the large advert, the label is used whole as one URL, but with the
						// smaller thumbnail options.
						imageLoader.displayImage(images, adOneImageHolder.image,imageOptions,loadingListener);
					}else {
						adOneImageHolder.image.setImageResource(R.drawable.pic_loading_nopic);
					}
				} else {
					adOneImageHolder.image.setImageResource(R.drawable.pic_loading_nopic);
				}

			}
			// type_view comes from getItemViewType, which uses the same state and level tests as
			// the branches above, so the holder used in each case has just been assigned.
			switch (type_view) {
				case VIEW_TYPE_AD_LARGE:
					// The literal text "null" is treated the same as a blank summary and clears
					// the title.
					if (AppUtils.isBlank(summary) || summary.equals("null")) {
						adLargeHolder.title.setText("");
					} else {
						adLargeHolder.title.setText(Html.fromHtml(summary));
					}
					//名给名称加上“广告”标志
					applyBadge(adLargeHolder.statusIcon,BADGE_TAG_THIRD);

					if (AppUtils.isBlank(alias) || alias.equals("null")) {//判断是否有标签
						adLargeHolder.typeLabel.setText("");
					} else {
						adLargeHolder.typeLabel.setText(alias);
					}
					// Advert rows never show the time label or the show-type control; both are
					// hidden on each bind because a recycled view may have left them visible.
					adLargeHolder.timeLabel.setVisibility(View.GONE);
					if (listType.equals(TYPE_RELATION_LIST)) {
						adLargeHolder.showTypeLayout.setVisibility(View.GONE);
					} else {
						adLargeHolder.showTypeLayout.setVisibility(View.GONE);
					}
					break;
				case VIEW_TYPE_AD_ONE_IMAGE:
					if(AppUtils.isBlank(summary) || summary.equals("null")) {
						adOneImageHolder.title.setText("");
					}else {
						adOneImageHolder.title.setText(Html.fromHtml(summary));
					}
					applyBadge(adOneImageHolder.statusIcon,BADGE_TAG_THIRD);

					if(AppUtils.isBlank(alias) || alias.equals("null")) {
						adOneImageHolder.typeLabel.setText("");
					}else {
						adOneImageHolder.typeLabel.setText(alias);
					}
					adOneImageHolder.timeLabel.setVisibility(View.GONE);
					if(listType.equals(TYPE_RELATION_LIST)){
						adOneImageHolder.showTypeLayout.setVisibility(View.GONE);
					}else {
						adOneImageHolder.showTypeLayout.setVisibility(View.GONE);
					}
					break;
				case VIEW_TYPE_AD_THREE_IMAGE:
					if(AppUtils.isBlank(summary) || summary.equals("null")) {
						adThreeImageHolder.title.setText("");
					}else {
						adThreeImageHolder.title.setText(Html.fromHtml(summary));
					}
					applyBadge(adThreeImageHolder.statusIcon,BADGE_TAG_THIRD);

					if(AppUtils.isBlank(alias) || alias.equals("null")) {
						adThreeImageHolder.typeLabel.setText("");
					}else {
						adThreeImageHolder.typeLabel.setText(alias);
					}
					adThreeImageHolder.timeLabel.setVisibility(View.GONE);
					adThreeImageHolder.showTypeLayout.setVisibility(View.GONE);
					break;
			}
		}
		else {//不是广告
			// For ordinary items the label holds comma-separated image paths, the same rule
			// getItemViewType applies.
			if(AppUtils.isNotBlank(images)){
				String[] imageArray = images.split(",");
				// A label with two paths still uses the one-image layout and shows only the first
				// path.
				if(imageArray.length==1 || imageArray.length==2){
					if (convertView == null) {//1种view 1张图
						view = View.inflate(activity, R.layout.info_index_list_item_one_img_new, null);

						oneImageHolder = new OneImageHolder();
						oneImageHolder.image = (ImageView) view.findViewById(R.id.img1);
						oneImageHolder.title = (TextView) view.findViewById(R.id.tv_title);
						oneImageHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
						oneImageHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
						oneImageHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
						oneImageHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
						oneImageHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
						oneImageHolder.line = (TextView) view.findViewById(R.id.tv_line);
						oneImageHolder.rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
						view.setTag(oneImageHolder);
					}else {
						view = convertView;
						oneImageHolder = (OneImageHolder) view.getTag();
					}

					// Fixes the thumbnail height; the cast requires the image's parent to be a
					// FrameLayout.
					android.widget.FrameLayout.LayoutParams rootLayoutLp = (android.widget.FrameLayout.LayoutParams) oneImageHolder.image.getLayoutParams();
					rootLayoutLp.height = thumbHeight;
					oneImageHolder.image.setLayoutParams(rootLayoutLp);

					// Pinned items (mode "1") tag their images "-1" instead of the position.
					if (AppUtils.isNotBlank(mode) && mode.equals("1")) {
						oneImageHolder.image.setTag("-1");
					} else {
						oneImageHolder.image.setTag("" + position);
					}

					if (!imageDisabled) {
						if (AppUtils.isNotBlank(imageArray[0])) {
							// Ordinary item paths are loaded with ApiConstants.userPhone
							// prepended, unlike the advert URLs above.
							imageLoader.displayImage(ApiConstants.userPhone+imageArray[0], oneImageHolder.image, imageOptions, loadingListener);
						} else {
							oneImageHolder.image.setImageResource(R.drawable.pic_loading_nopic);
						}
					} else {
						oneImageHolder.image.setImageResource(R.drawable.pic_loading_nopic);
					}
				}else if(imageArray.length>=3){
					if (convertView == null) {//2种
						view = View.inflate(activity, R.layout.info_index_list_item_three_img_new, null);
						adThreeImageHolder = new AdThreeImageHolder();
						adThreeImageHolder.image1 = (ImageView) view.findViewById(R.id.img1);
						adThreeImageHolder.image2 = (ImageView) view.findViewById(R.id.img2);
						adThreeImageHolder.image3 = (ImageView) view.findViewById(R.id.img3);
						adThreeImageHolder.title = (TextView) view.findViewById(R.id.tv_title);
						adThreeImageHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
						adThreeImageHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
						adThreeImageHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
						adThreeImageHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
						adThreeImageHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
						adThreeImageHolder.line = (TextView) view.findViewById(R.id.tv_line);
						adThreeImageHolder.rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
						view.setTag(adThreeImageHolder);
					}else {
						view = convertView;
						adThreeImageHolder = (AdThreeImageHolder) view.getTag();
					}
					android.widget.FrameLayout.LayoutParams rootLayoutLp =(android.widget.FrameLayout.LayoutParams) adThreeImageHolder.rootLayout.getLayoutParams();
					rootLayoutLp.height = thumbHeight;
					adThreeImageHolder.rootLayout.setLayoutParams(rootLayoutLp);
					// For pinned items all three images share the "-1" tag; otherwise the tags are
					// position_1 to position_3, as for three-image adverts.
					if (AppUtils.isNotBlank(mode) && mode.equals("1")){
						adThreeImageHolder.image1.setTag("-1");
						adThreeImageHolder.image2.setTag("-1");
						adThreeImageHolder.image3.setTag("-1");
					}else {
						final String tag = position + "_1";
						final String tag2 = position + "_2";
						final String tag3 = position + "_3";

						adThreeImageHolder.image1.setTag(tag);
						adThreeImageHolder.image2.setTag(tag2);
						adThreeImageHolder.image3.setTag(tag3);
					}
					if (!imageDisabled) {
						if (AppUtils.isNotBlank(imageArray[0])) {
							imageLoader.displayImage(ApiConstants.userPhone+imageArray[0], adThreeImageHolder.image1, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image1.setImageResource(R.drawable.pic_loading_nopic);
						}
						if (AppUtils.isNotBlank(imageArray[1])) {
							imageLoader.displayImage(ApiConstants.userPhone+imageArray[1], adThreeImageHolder.image2, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image2.setImageResource(R.drawable.pic_loading_nopic);
						}
						if (AppUtils.isNotBlank(imageArray[2])) {
							imageLoader.displayImage(ApiConstants.userPhone+imageArray[2], adThreeImageHolder.image3, imageOptions, loadingListener);
						} else {
							adThreeImageHolder.image3.setImageResource(R.drawable.pic_loading_nopic);
						}
					} else {
						adThreeImageHolder.image1.setImageResource(R.drawable.pic_loading_nopic);
						adThreeImageHolder.image2.setImageResource(R.drawable.pic_loading_nopic);
						adThreeImageHolder.image3.setImageResource(R.drawable.pic_loading_nopic);
					}
				}else {
					// Reached when the label is not blank but splits into no elements; the text
					// layout is used, matching VIEW_TYPE_TEXT.
					if (convertView != null) {//文字列表
						view = convertView;
						textHolder = (TextHolder) view.getTag();
					} else {
						view = View.inflate(activity, R.layout.info_index_list_item_text_new, null);
						textHolder = new TextHolder();
						textHolder.title = (TextView) view.findViewById(R.id.tv_title);
						textHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
						textHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
						textHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
						textHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
						textHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
						textHolder.line = (TextView) view.findViewById(R.id.tv_line);
						view.setTag(textHolder);
					}
				}

			}else {//文字列表
				if (convertView != null) {
					view = convertView;
					textHolder = (TextHolder) view.getTag();
				} else {
					view = View.inflate(activity, R.layout.info_index_list_item_text_new, null);
					textHolder = new TextHolder();
					textHolder.title = (TextView) view.findViewById(R.id.tv_title);
					textHolder.statusIcon = (ImageView) view.findViewById(R.id.img_status);
					textHolder.typeLabel = (TextView) view.findViewById(R.id.tv_type);
					textHolder.timeLabel = (TextView) view.findViewById(R.id.tv_time);
					textHolder.showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
					textHolder.showTypeIcon = (ImageView) view.findViewById(R.id.img_show_type);
					textHolder.line = (TextView) view.findViewById(R.id.tv_line);
					view.setTag(textHolder);
				}
			}

			// All three cases apply the same rules to different holders: title and colour, search
			// highlighting, badge priority, type label, and then either region, date or the
			// show-type control.
			switch (type_view) {
				case VIEW_TYPE_ONE_IMAGE://1种
					// The summary is parsed as HTML, so tags in it are rendered instead of shown
					// as text.
					oneImageHolder.title.setText(Html.fromHtml(summary));

					// A flag of "0" gives dark title text; any other value gives light text. The
					// colour is set on every bind, so a recycled row never keeps the previous
					// item's colour.
					if (flag.equals("0")) {
						oneImageHolder.title.setTextColor(TEXT_COLOR_DARK);
					} else {
						oneImageHolder.title.setTextColor(TEXT_COLOR_LIGHT);
					}

					// In search lists the title is replaced again: with the keyword highlighted,
					// or parsed as HTML when FilterState.keyword is empty.
					if(listType.equals(TYPE_INFO_SEARCH)) {
						String strKey = FilterState.keyword;
						if(strKey.equals("")) {
							oneImageHolder.title.setText(Html.fromHtml(summary));
						} else {
							highlightKeyword(summary, strKey, oneImageHolder.title);
						}
					}

					// Badge priority: pinned (mode "1") shows BADGE_TAG_FOURTH and hides the
					// divider line. Otherwise createdBy "1", "2" or "3" shows BADGE_TAG_FIRST,
					// then limit above 1000 shows BADGE_TAG_SECOND. For example, createdBy "5"
					// with limit 1500 gets BADGE_TAG_SECOND, and with limit 900 no badge.
					if (AppUtils.isNotBlank(mode) && mode.equals("1")) {//是否置顶
						oneImageHolder.statusIcon.setVisibility(View.VISIBLE);
						applyBadge(oneImageHolder.statusIcon,BADGE_TAG_FOURTH);
						oneImageHolder.line.setVisibility(View.GONE);
					} else {
						oneImageHolder.line.setVisibility(View.VISIBLE);
						if (AppUtils.isNotBlank(createdBy) && (createdBy.equals("1") || createdBy.equals("2") || createdBy.equals("3"))) {
							oneImageHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(oneImageHolder.statusIcon,BADGE_TAG_FIRST);
						} else if (limit > HOT_COUNT_THRESHOLD) {//标签
							oneImageHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(oneImageHolder.statusIcon,BADGE_TAG_SECOND);
						} else {
							oneImageHolder.statusIcon.setVisibility(View.GONE);
						}
					}

					oneImageHolder.typeLabel.setText(type);

					// The time label holds the region text, which search lists then overwrite with
					// the creation date.
					final String  region = itemDetail.getRegion();
					oneImageHolder.timeLabel.setText(region);
					final ImageView showTypeIcon = oneImageHolder.showTypeIcon;
					if(listType.equals(TYPE_RELATION_LIST)) {
						oneImageHolder.showTypeLayout.setVisibility(View.GONE);
						oneImageHolder.timeLabel.setVisibility(View.VISIBLE);
					}else if(listType.equals(TYPE_INFO_SEARCH)){
						oneImageHolder.showTypeLayout.setVisibility(View.GONE);
						oneImageHolder.timeLabel.setVisibility(View.VISIBLE);
						// createdAt is a Long and is formatted as epoch milliseconds through
						// Format.format(Object); a null createdAt would throw.
						String dateStr = dateFormat.format(createdAt);
						oneImageHolder.timeLabel.setText(dateStr);
					}else {
						oneImageHolder.showTypeLayout.setVisibility(View.VISIBLE);
						// A new listener is attached on every bind, so a recycled row always
						// reports the current item's pageUrl and icon.
						oneImageHolder.showTypeLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The index list calls reportPageAction and the other two list
								// types call reportAd; each cast assumes the host activity matches
								// listType.
								if(listType.equals(TYPE_INFO_INDEX)) {
									((InfoIndex)activity).reportPageAction(showTypeIcon,pageUrl);
								}else if(listType.equals(TYPE_INFO_LIST)) {
									((InfoList)activity).reportAd(showTypeIcon,pageUrl);
								}else if(listType.equals(TYPE_INFO_RECOMMEND)) {
									((InfoRecommend)activity).reportAd(showTypeIcon,pageUrl);
								}
							}
						});
					}
					break;

				case VIEW_TYPE_THREE_IMAGE://2种
					// Same rules as the one-image case, applied to the three-image holder.
					adThreeImageHolder.title.setText(Html.fromHtml(summary));

					if(flag.equals("0")) {
						adThreeImageHolder.title.setTextColor(TEXT_COLOR_DARK);
					}else {
						adThreeImageHolder.title.setTextColor(TEXT_COLOR_LIGHT);
					}
					if(listType.equals(TYPE_INFO_SEARCH)) {
						String strKey = FilterState.keyword;
						if(strKey.equals("")) {
							// With an empty keyword in search lists this case sets the summary as
							// plain text, so any HTML tags in it appear literally.
							adThreeImageHolder.title.setText(summary);
						} else {
							highlightKeyword(summary, strKey, adThreeImageHolder.title);
						}
					}
					if(AppUtils.isNotBlank(mode) && mode.equals("1")) {//是否置顶
						adThreeImageHolder.statusIcon.setVisibility(View.VISIBLE);
						applyBadge(adThreeImageHolder.statusIcon,BADGE_TAG_FOURTH);
						adThreeImageHolder.line.setVisibility(View.GONE);
					}else {
						adThreeImageHolder.line.setVisibility(View.VISIBLE);
						if(AppUtils.isNotBlank(createdBy) && (createdBy.equals("1") || createdBy.equals("2") || createdBy.equals("3"))) {
							adThreeImageHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(adThreeImageHolder.statusIcon,BADGE_TAG_FIRST);
						}else if(limit > HOT_COUNT_THRESHOLD) {
							adThreeImageHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(adThreeImageHolder.statusIcon,BADGE_TAG_SECOND);
						}else {
							adThreeImageHolder.statusIcon.setVisibility(View.GONE);
						}
					}

					adThreeImageHolder.typeLabel.setText(type);

					String region1 = itemDetail.getRegion();
					adThreeImageHolder.timeLabel.setText(region1);
					final ImageView showTypeIcon2 = adThreeImageHolder.showTypeIcon;
					if(listType.equals(TYPE_RELATION_LIST)) {
						adThreeImageHolder.showTypeLayout.setVisibility(View.GONE);
						adThreeImageHolder.timeLabel.setVisibility(View.VISIBLE);
					} else if(listType.equals(TYPE_INFO_SEARCH)){
						adThreeImageHolder.showTypeLayout.setVisibility(View.GONE);
						adThreeImageHolder.timeLabel.setVisibility(View.VISIBLE);
						String dateStr = dateFormat.format(createdAt);
						adThreeImageHolder.timeLabel.setText(dateStr);
					}else {
						adThreeImageHolder.showTypeLayout.setVisibility(View.VISIBLE);
						// Reattached on every bind so the captured pageUrl and showTypeIcon2
						// belong to the current item.
						adThreeImageHolder.showTypeLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listType.equals(TYPE_INFO_INDEX)) {
									((InfoIndex)activity).reportPageAction(showTypeIcon2,pageUrl);
								}else if(listType.equals(TYPE_INFO_LIST)) {
									((InfoList)activity).reportAd(showTypeIcon2,pageUrl);
								}else if(listType.equals(TYPE_INFO_RECOMMEND)) {
									((InfoRecommend)activity).reportAd(showTypeIcon2,pageUrl);
								}
							}
						});
					}
					break;

				case VIEW_TYPE_TEXT://3种
					// Text-only rows follow the same title, colour, badge and label rules as the
					// image rows.
					textHolder.title.setText(Html.fromHtml(summary));

					if(flag.equals("0")) {
						textHolder.title.setTextColor(TEXT_COLOR_DARK);
					}else {
						textHolder.title.setTextColor(TEXT_COLOR_LIGHT);
					}
					if(listType.equals(TYPE_INFO_SEARCH)) {
						String strKey = FilterState.keyword;
						if(strKey.equals("")) {
							textHolder.title.setText(summary);
						} else {
							highlightKeyword(summary, strKey, textHolder.title);
						}
					}
					if(AppUtils.isNotBlank(mode) && mode.equals("1")) {
						textHolder.statusIcon.setVisibility(View.VISIBLE);
						applyBadge(textHolder.statusIcon,BADGE_TAG_FOURTH);
						textHolder.line.setVisibility(View.GONE);
					}else {
						textHolder.line.setVisibility(View.VISIBLE);
						if(AppUtils.isNotBlank(createdBy) && (createdBy.equals("1") || createdBy.equals("2") || createdBy.equals("3"))) {
							textHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(textHolder.statusIcon,BADGE_TAG_FIRST);
						}else if(limit > HOT_COUNT_THRESHOLD) {
							textHolder.statusIcon.setVisibility(View.VISIBLE);
							applyBadge(textHolder.statusIcon,BADGE_TAG_SECOND);
						}else {
							textHolder.statusIcon.setVisibility(View.GONE);
						}
					}

					textHolder.typeLabel.setText(type);

					String region2 = itemDetail.getRegion();
					textHolder.timeLabel.setText(region2);
					final ImageView showTypeIcon3 = textHolder.showTypeIcon;
					if(listType.equals(TYPE_RELATION_LIST)) {
						textHolder.showTypeLayout.setVisibility(View.GONE);
						textHolder.timeLabel.setVisibility(View.VISIBLE);
					} else if(listType.equals(TYPE_INFO_SEARCH)){
						textHolder.showTypeLayout.setVisibility(View.GONE);
						textHolder.timeLabel.setVisibility(View.VISIBLE);
						String dateStr = dateFormat.format(createdAt);
						textHolder.timeLabel.setText(dateStr);
					}else {
						textHolder.showTypeLayout.setVisibility(View.VISIBLE);
						// Reattached on every bind so the captured pageUrl and showTypeIcon3
						// belong to the current item.
						textHolder.showTypeLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listType.equals(TYPE_INFO_INDEX)) {
									((InfoIndex)activity).reportPageAction(showTypeIcon3,pageUrl);
								}else if(listType.equals(TYPE_INFO_LIST)) {
									((InfoList)activity).reportAd(showTypeIcon3,pageUrl);
								}else if(listType.equals(TYPE_INFO_RECOMMEND)) {
									((InfoRecommend)activity).reportAd(showTypeIcon3,pageUrl);
								}
							}
						});

					}
					break;
			}
		}

		// Every branch above assigns view, either a freshly inflated layout or the recycled
		// convertView.
		return view;
	}

	/**
	 * Must equal the number of VIEW_TYPE_ constants (0 to 5); the list sizes its recycling pools
	 * from this value.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Only stores the flag; rows already on screen keep their images until the adapter is notified
	 * and getView runs again.
	 */
	public void setImageDisabled(boolean disabled) {
		this.imageDisabled = disabled;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	/**
	 * Holds the child views of the large advert layout; it is stored as the row view's tag.
	 */
	public class AdLargeHolder {
		public ImageView image;
		public TextView title, typeLabel, timeLabel;
		public ImageView statusIcon, showTypeIcon;
		public LinearLayout showTypeLayout;
	}

	/**
	 * Shared by three-image adverts and ordinary three-image items, which inflate the same layout.
	 */
	public class AdThreeImageHolder {
		public ImageView image1, image2, image3;
		public TextView title, typeLabel, timeLabel, line;
		public ImageView statusIcon, showTypeIcon;
		public LinearLayout showTypeLayout, rootLayout;
	}

	/**
	 * Holds the views of the ordinary one-image layout, including the divider line that is hidden
	 * for pinned items.
	 */
	public class OneImageHolder {
		public ImageView image;
		public TextView title, typeLabel, timeLabel, line;
		public ImageView statusIcon, showTypeIcon;
		public LinearLayout showTypeLayout, rootLayout;
	}

	/**
	 * Holds the views of the text-only layout, which has no image view.
	 */
	public class TextHolder {
		public TextView title, typeLabel, timeLabel, line;
		public ImageView statusIcon, showTypeIcon;
		public LinearLayout showTypeLayout;
	}

	/**
	 * Holds the views of the one-image advert layout, which has no divider line.
	 */
	public class AdOneImageHolder {
		public ImageView image;
		public TextView title, typeLabel, timeLabel;
		public ImageView statusIcon, showTypeIcon;
		public LinearLayout showTypeLayout, rootLayout;
	}

}
