/*
 * Binds a list of MapPoi records to recycled rows of one item layout for an Android list widget.
 * The constructor stores the context, list and list type and builds two image option sets. getView
 * then inflates a row or reuses one, caches its child views in a ViewHolder, and fills each view
 * from the item's getters, showing or hiding parts by string flags that mostly must equal "1". The
 * list type decides how the name is rendered and which separator line is managed, and in
 * SEARCH_LIST the shared FilterState.regionName is highlighted inside names through
 * highlightKeyword. setImageLoadingDisabled makes every later bind show placeholders instead of
 * fetching images.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.selmevia.www.ShopNewsDetail;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter;
import app.config2.ApiConstants;
import app.common.FilterState;
import app.listener.ImageLoadListener;
import app.model.MapPoi;
import app.model.ProfileBean;
import app.shop.CircleBitmapDisplayer;
import util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter whose count, items and ids come straight from the items list it was given, so
 * changes to that list show on the next bind.
 */
@SuppressLint("DefaultLocale")
public class ShopListAdapter3 extends BaseAdapter {
    public Context context;
    public List<MapPoi> items;
    public ImageView imageView;
    public @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    public boolean enabled = true;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener;
    public DisplayImageOptions listOptions;
    public DisplayImageOptions thumbOptions;
    public boolean imageLoadingDisabled = false;
    /**
     * Chooses the name rendering and separator handling in getView; it must equal one of the
     * constants below, since getView compares it with equals and a null value would throw there.
     */
    public String listType = SHOP_LIST;
    
    /**
     * Keys compared against listType; SEARCH_LIST alone enables keyword highlighting, while
     * DETAIL_LIST, SHOP_LIST and MEISHI_HOME_LIST each manage a separator line.
     */
    public static final String SHOP_LIST = "dianpu_list";
    public static final String SEARCH_LIST = "dianpu_search_list";
    public static final String MAP_LIST = "dianpu_map_list";
    public static final String DETAIL_LIST = "dianpu_detail_list";
    public static final String MEISHI_HOME_LIST = "dianpu_meishi_home_list";
    
	public ShopListAdapter3(Context context, List<MapPoi> objects, String listType) {
		this.imageLoadingListener = new ImageLoadListener();
		// Replaces the formatter with the one AppUtils returns for the named time zone, so any
		// date formatted through this field uses that zone rather than the device default.
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		this.imageLoadingDisabled = false;
		this.items = objects;
		this.context = context;
		this.listType = listType;
		// Options for the main shop picture: disk-cached but not memory-cached, decoded in RGB_565
		// with power-of-two subsampling to save memory, and shown unchanged, with one placeholder
		// for the loading, empty-URI and failed states.
		listOptions = new DisplayImageOptions.Builder()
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
		// Same caching and decoding as listOptions, but the small logo pictures are drawn through
		// CircleBitmapDisplayer and use a different placeholder drawable.
		thumbOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}
	
	/**
	 * Builds an HTML string in which every case-insensitive occurrence of keyword in text is
	 * wrapped in an orange font tag, then sets it on textView. The original casing of the text is
	 * kept because the substrings are cut from text, not from the lowercased copy.
	 */
	public void highlightKeyword(String text, String keyword, TextView textView) {
		if (text.equals("") || text.equals(null)) {
			return;
		}
		String modifiedString = "";
		int index = 0;
		// Searches in lowercased copies but uses the match index on the original text, e.g. text
		// "Noodle House" and keyword "house" give pos 7.
		int pos = text.toLowerCase().indexOf(keyword.toLowerCase(), index);
		while (pos != -1) {
			modifiedString += text.substring(index, pos);
			// For the example, this appends "Noodle " from the line above and then "House" wrapped
			// in the font tag.
			modifiedString += "<font color=\"#ff7f00\">" + text.substring(pos, pos + keyword.length()) + "</font>";
			// Continues the search after the match, so matches never overlap; in the example index
			// becomes 12, the full length, and the next search returns -1.
			index = pos + keyword.length();
			pos = text.toLowerCase().indexOf(keyword.toLowerCase(), index);
		}
		// Appends whatever follows the last match; with no match at all, index stays 0 and the
		// whole text is copied.
		if (index < text.length()) {
			modifiedString += text.substring(index, text.length());
		}
		// Modified the text.
		textView.setText(Html.fromHtml(modifiedString));
	}
	
	/**
	 * Fills one row. Because rows are recycled, every view whose state depends on the item is set
	 * in both branches of its condition, otherwise a reused row would keep the previous shop's
	 * visibility, text or click listener.
	 */
	@SuppressLint({"NewApi", "CutPasteId" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapPoi item = items.get(position);
		ViewHolder holder;
		// Only a new row pays for inflation and the findViewById lookups; the holder is stored as
		// the row's tag and read back on reuse.
		if (convertView == null) {
			convertView = View.inflate(context,	R.layout.shop_listview_item_202005, null);
			holder = new ViewHolder();
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.imageBackground = (ImageView) convertView.findViewById(R.id.img_bg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			
			holder.topImage = (ImageView) convertView.findViewById(R.id.img_top);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
			holder.star1 = (ImageView) convertView.findViewById(R.id.img_star1);
			holder.star2 = (ImageView) convertView.findViewById(R.id.img_star2);
			holder.star3 = (ImageView) convertView.findViewById(R.id.img_star3);
			holder.star4 = (ImageView) convertView.findViewById(R.id.img_star4);
			holder.star5 = (ImageView) convertView.findViewById(R.id.img_star5);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.numsLayout = (LinearLayout) convertView.findViewById(R.id.ll_nums);
			holder.nums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.itemLine = (TextView) convertView.findViewById(R.id.tv_shop_item_line);

			holder.timeStatus = (TextView) convertView.findViewById(R.id.tv_time_status);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tagFlow = (FlowLayoutViewCenter) convertView.findViewById(R.id.flow_tag);
			// Limits the tag flow to two lines once per inflated row, since this setting does not
			// depend on the item.
			holder.tagFlow.setMaxLine(2);
			
			holder.xindianImage = (ImageView) convertView.findViewById(R.id.include_xindian);
			holder.lineTop = (TextView) convertView.findViewById(R.id.tv_line_top);
			
			holder.lianImage = (ImageView) convertView.findViewById(R.id.img_lian);
			holder.tanLayout = (LinearLayout) convertView.findViewById(R.id.ll_tan);
			holder.tanImage = (ImageView) convertView.findViewById(R.id.img_tan);
			
			holder.logoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_logo_pic);
			holder.pic1 = (ImageView) convertView.findViewById(R.id.img_1);
			holder.pic2 = (ImageView) convertView.findViewById(R.id.img_2);
			holder.pic3 = (ImageView) convertView.findViewById(R.id.img_3);
			holder.pic4 = (ImageView) convertView.findViewById(R.id.img_4);
			holder.pic5 = (ImageView) convertView.findViewById(R.id.img_5);
			holder.pic6 = (ImageView) convertView.findViewById(R.id.img_6);
			
			holder.newTagLayout = (LinearLayout) convertView.findViewById(R.id.ll_tag_new);
			holder.dingImage = (ImageView) convertView.findViewById(R.id.img_ding);
			holder.waiImage = (ImageView) convertView.findViewById(R.id.img_wai);
			holder.diandanImage = (ImageView) convertView.findViewById(R.id.img_diandan);
			
			holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.ll_youhui);
			holder.discount1Layout = (LinearLayout) convertView.findViewById(R.id.ll_youhui_1);
			holder.discount1Text = (TextView) convertView.findViewById(R.id.tv_youhui_1);
			holder.discount2Layout = (LinearLayout) convertView.findViewById(R.id.ll_youhui_2);
			holder.discount2Text = (TextView) convertView.findViewById(R.id.tv_youhui_2);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags the image views with the row position, and the six small pictures with the position
		// plus a suffix, e.g. row 4's third picture gets "4_3".
		holder.image.setTag(position);
		holder.pic1.setTag(position + "_1");
		holder.pic2.setTag(position + "_2");
		holder.pic3.setTag(position + "_3");
		holder.pic4.setTag(position + "_4");
		holder.pic5.setTag(position + "_5");
		holder.pic6.setTag(position + "_6");
		
		// The background image behind the main picture shows only when the pin type is exactly
		// "1".
		String pinType = item.getPinType();
		if (AppUtils.isNotBlank(pinType) && pinType.equals("1")) {
			holder.imageBackground.setVisibility(View.VISIBLE);
		} else {
			holder.imageBackground.setVisibility(View.GONE);
		}
		
		// The value from getCity is used as the main image path and prefixed with
		// ApiConstants.deviceId; a blank path or disabled loading passes null, which makes the
		// loader show the empty-URI placeholder instead of keeping a recycled bitmap.
		String imageUrl = item.getCity();
		if (!imageLoadingDisabled) {
			if (AppUtils.isNotBlank(imageUrl)) {
				imageUrl = ApiConstants.deviceId + imageUrl;
				imageLoader.displayImage(imageUrl, holder.image, listOptions, imageLoadingListener);
			} else {
				imageLoader.displayImage(null, holder.image, listOptions, imageLoadingListener);
			}
		} else {
			imageLoader.displayImage(null, holder.image, listOptions, imageLoadingListener);
		}
		
		// The shared filter region name doubles as the search keyword; it is read on every bind,
		// so changing it takes effect when the list next redraws.
		String regionName = FilterState.regionName;
		String shopName = item.getName();
		// dianpu
		if (listType.equals(SHOP_LIST) || listType.equals(MAP_LIST) || listType.equals(DETAIL_LIST) || listType.equals(MEISHI_HOME_LIST)) {
			holder.name.setText(Html.fromHtml(shopName));
			// In the detail list the bottom line is hidden on the last row only, e.g. with 5 items
			// row 4 hides it.
			if (listType.equals(DETAIL_LIST)) {
				// dianpu_detail
				if (position == items.size() - 1) {
					holder.itemLine.setVisibility(View.GONE);
				} else {
					holder.itemLine.setVisibility(View.VISIBLE);
				}
			} else if (listType.equals(MEISHI_HOME_LIST) || listType.equals(SHOP_LIST)) {
				// meishi_home item_top
				if(position==0){
					holder.lineTop.setVisibility(View.GONE);
				}else{
					holder.lineTop.setVisibility(View.VISIBLE);
				}
			}
		} else 
		// search
		if (listType.equals(SEARCH_LIST)) {
			// An empty keyword skips highlighting and renders the name as HTML directly.
			if (regionName.equals("")) {
				holder.name.setText(Html.fromHtml(shopName));
			} else {
				highlightKeyword(shopName, regionName, holder.name);
			}
		}
		
		// Each of the three flags shows its own icon when it equals "1"; the counters record which
		// ones are shown so the container can be hidden when none are.
		String isDanding = item.getZone();
		String isWaifu = item.getCategory();
		String isDiandan = item.getPhone();
		int hasDing = 0;
		int hasWai = 0;
		int hasDian = 0;
		if (AppUtils.isNotBlank(isDanding) && isDanding.equals("1")) {
			holder.dingImage.setVisibility(View.VISIBLE);
			hasDing = 1;
		} else {
			holder.dingImage.setVisibility(View.GONE);
			hasDing = 0;
		}
		if (AppUtils.isNotBlank(isWaifu) && isWaifu.equals("1")) {
			holder.waiImage.setVisibility(View.VISIBLE);
			hasWai = 1;
		} else {
			holder.waiImage.setVisibility(View.GONE);
			hasWai = 0;
		}
		if (AppUtils.isNotBlank(isDiandan) && isDiandan.equals("1")) {
			holder.diandanImage.setVisibility(View.VISIBLE);
			hasDian = 1;
		} else {
			holder.diandanImage.setVisibility(View.GONE);
			hasDian = 0;
		}
		
		if (hasDing == 0 && hasWai == 0 && hasDian == 0) {
			holder.newTagLayout.setVisibility(View.GONE);
		} else {
			holder.newTagLayout.setVisibility(View.VISIBLE);
		}
		
		// A score of exactly 1 shows both the top badge and its layout.
		if(item.getScore()==1){
			holder.topImage.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.VISIBLE);
		}else {
			holder.topImage.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.GONE);
		}
		
		// The string from getArea is handed with the five star views, in order, to AppUtils for
		// half-star rendering.
		String rating = item.getArea();
		ImageView[] stars = {holder.star1, holder.star2, holder.star3, holder.star4, holder.star5};
		AppUtils.setStarRatingHalf(stars, rating);
		
		// A count of "0" hides the whole count layout; any other string is shown as it is.
		String commentNums = item.getRating();
		if (commentNums.equals("0")) {
			holder.numsLayout.setVisibility(View.GONE);
		} else {
			holder.numsLayout.setVisibility(View.VISIBLE);
			holder.nums.setText(commentNums);
		}
		
		// A blank or "0" price hides the label; otherwise e.g. "25" is shown as "$25/人".
		String priceStr = item.getBrief();
		if (AppUtils.isNotBlank(priceStr) && !priceStr.equals("0")) {
			holder.price.setText("$" + priceStr + "/人");
			holder.price.setVisibility(View.VISIBLE);
		} else {
			holder.price.setVisibility(View.GONE);
		}
		
		// Any positive rank shows the link icon; zero or below hides it.
		int couponNum = item.getRank();
		if (couponNum>0) {
			holder.lianImage.setVisibility(View.VISIBLE);
		}else{
			holder.lianImage.setVisibility(View.GONE);
		}
		
		// Hidden first and shown only for "1", which resets a recycled row in one step.
		holder.xindianImage.setVisibility(View.GONE);
		String isXindian = item.getRate();
		if (AppUtils.isNotBlank(isXindian) && isXindian.equals("1")) {
			holder.xindianImage.setVisibility(View.VISIBLE);
		}
		
		// Clears tags left from the previous item before adding this item's tags, in the order:
		// popularity, quality, trusted-merchant, summary text, then the comma-separated special
		// tags.
		holder.tagFlow.removeAllViews();
		
		boolean hanRenqi = false;
		String renqiFlag = item.getReviews();
		if (AppUtils.isNotBlank(renqiFlag) && renqiFlag.equals("1")) {
			hanRenqi = true;
			View inflate = View.inflate(context,	R.layout.include_shop_item_tag_renqi_list, null);
			holder.tagFlow.addView(inflate);
			
			// The news link is clickable only when the popularity flag is "1" and a news id
			// exists; the click opens ShopNewsDetail with the id and the shop name captured at
			// bind time.
			final String newsId = item.getNewsId();
			if (AppUtils.isNotBlank(newsId)) {
				holder.tanImage.setVisibility(View.VISIBLE);
				holder.tanLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopListAdapter3.this.context, ShopNewsDetail.class);
						intent.putExtra("id", newsId);
						intent.putExtra("shopName", shopName);
						context.startActivity(intent);
					}
				});
			} else {
				// Removing the listener and the clickable flag keeps a recycled row from opening
				// the previous shop's news.
				holder.tanLayout.setOnClickListener(null);
				holder.tanLayout.setClickable(false);
				holder.tanImage.setVisibility(View.GONE);
			}
		} else {
			holder.tanLayout.setOnClickListener(null);
			holder.tanLayout.setClickable(false);
			holder.tanImage.setVisibility(View.GONE);
		}
		
		boolean hasYouzhi = false;
		String youzhi = item.getCount();
		if (AppUtils.isNotBlank(youzhi) && youzhi.equals("1")) {
			hasYouzhi = true;
			View inflate = View.inflate(context,	R.layout.include_shop_item_tag_youzhi_list, null);
			holder.tagFlow.addView(inflate);
		}
		
		boolean hasAnxin = false;
		String anxin = item.getSortKey();
		if (AppUtils.isNotBlank(anxin) && anxin.equals("1")) {
			hasAnxin = true;
		}
		if (hasAnxin) {
			View inflate = View.inflate(context,	R.layout.include_shop_item_tag_anxin_shangjia, null);
			holder.tagFlow.addView(inflate);
		}
		
		boolean hasTag = false;
		String tagText = item.getSummary();
		if (AppUtils.isNotBlank(tagText)) {
			hasTag = true;
			View inflate = View.inflate(context,	R.layout.include_shop_item_tag_normal, null);
			TextView tagView = (TextView) inflate.findViewById(R.id.tv_tag);
			tagView.setText(tagText);
			holder.tagFlow.addView(inflate);
		}
		
		boolean hasSpecialTag = false;
		String specialTags = item.getLink();
		if(AppUtils.isNotBlank(specialTags)){
			hasSpecialTag = true;
			// Each comma-separated piece becomes its own tag, e.g. "a,b" adds two views; empty
			// pieces between commas still add a tag with empty text.
			String tag[] = specialTags.split(",");
			if(tag!=null){
				for (String str : tag) {
					View inflate = View.inflate(context,	R.layout.include_shop_item_tag_special, null);
					TextView specialTag  = (TextView) inflate.findViewById(R.id.tv_tag);
					specialTag.setText(""+str);
					holder.tagFlow.addView(inflate);
				}
			}
		}
		
		// The flow view is hidden only when none of the five tag sources added anything.
		if (!hasTag && !hanRenqi && !hasYouzhi && !hasAnxin && !hasSpecialTag) {
			holder.tagFlow.setVisibility(View.GONE);
		}else {
			holder.tagFlow.setVisibility(View.VISIBLE);
		}

		// area
		String area = item.getImageUrl();
		holder.area.setText(area);
		// shop type
		String type = item.getAddressLine();
		holder.type.setText(type);
		
		// A distance of -1 or at least 1,000,000 hides the label.
		float distance = item.getWeight();
		if (distance==-1 || distance>=1000000) {
			holder.distance.setVisibility(View.GONE);
		}else{
			// "#.0" keeps one decimal and always prints it, e.g. 1000 shows "1.0km".
			DecimalFormat df = new DecimalFormat("#.0");
			String distanceStr = "";
			// Below 1000 the value is truncated to whole metres, e.g. 999.9 shows "999m"; from
			// 1000 up it is shown in kilometres, e.g. 2345 shows "2.3km".
			if ((float)(distance/1000) < 1 ) {
				int nearbyDistance = (int)distance;
				distanceStr = nearbyDistance+"m";
			} else {
				distanceStr = df.format(distance/1000) + "km";
			}
			holder.distance.setText(distanceStr);
			holder.distance.setVisibility(View.VISIBLE);
		}
		
		String isOpen = item.getThumbnail();
		if (AppUtils.isNotBlank(isOpen)) {
			// Only "0" and "1" set the status text; a blank status clears both labels.
			if (isOpen.equals("0")) {
				// The closing and opening time strings are rendered as HTML, and a blank one
				// clears the time label so a recycled row shows no stale time.
				String closeTime = item.getShortDesc();
				holder.timeStatus.setText("休息中");
				if (AppUtils.isNotBlank(closeTime)) {
					holder.time.setText(Html.fromHtml(closeTime));
				}else {
					holder.time.setText("");
				}
			} else if (isOpen.equals("1")) {
				String openTime = item.getUnit();
				holder.timeStatus.setText("营业中");
				if (AppUtils.isNotBlank(openTime)) {
					holder.time.setText(Html.fromHtml(openTime+""));
				}else {
					holder.time.setText("");
				}
			}
			
		} else {
			holder.timeStatus.setText("");
			holder.time.setText("");
		}
		
		// Hidden first, so a blank logo string leaves the whole logo block hidden; the six picture
		// views are then not touched.
		String logoPic = item.getLogoPics();
		holder.logoLayout.setVisibility(View.GONE);
		if (AppUtils.isNotBlank(logoPic)) {
			// Pictures are separated by "@@", and within each the part before the first "|" is the
			// URL, e.g. "a.jpg|x@@b.jpg" gives a.jpg and b.jpg.
			String pics[] = logoPic.split("@@");
			int length = 0;
			ImageView picArr[] = {holder.pic1, holder.pic2, holder.pic3, holder.pic4, holder.pic5, holder.pic6};
			if (pics!=null && pics.length>0) {
				holder.logoLayout.setVisibility(View.VISIBLE);
				length = pics.length;
				// At most six pictures are bound, because the holder has six picture views; extra
				// entries are ignored.
				for (int i=0; i<length && i<6; i++) {
					picArr[i].setVisibility(View.VISIBLE);
					String picItem = pics[i];
					if (AppUtils.isNotBlank(picItem)) {
						// A blank entry leaves its view visible but does not reload it.
						String arr[] = picItem.split("\\|");
						if (arr!=null && arr.length>0) {
							String url = arr[0];
							if (!imageLoadingDisabled) {
								if (AppUtils.isNotBlank(url)) {
									url = ApiConstants.deviceId + url;
									imageLoader.displayImage(url, picArr[i], thumbOptions, imageLoadingListener);
								} else {
									imageLoader.displayImage(null, picArr[i], thumbOptions, imageLoadingListener);
								}
							} else {
								imageLoader.displayImage(null, picArr[i], thumbOptions, imageLoadingListener);
							}
						}
					}
				}
			}
			
			// Hides the views beyond the entry count, e.g. two entries hide pictures 3 to 6, so a
			// recycled row shows no leftover pictures.
			if (length < 6) {
				for (int i=length; i<6; i++) {
					picArr[i].setVisibility(View.GONE);
				}
			}
		}

		// One entry fills only the first discount line and hides the second; two or more fill both
		// lines from the first two entries. Each click opens ZhuantiAct with that entry's URL.
		ArrayList<ProfileBean> list = item.getPhotos();
		if (AppUtils.isListNotEmpty(list)) {
			holder.discountLayout.setVisibility(View.VISIBLE);
			if (list.size() == 1) {
				final ProfileBean bean = list.get(0);
				String name = bean.getTitle();
				holder.discount1Text.setText(Html.fromHtml(name));
				holder.discount2Layout.setVisibility(View.GONE);
				holder.discount1Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ZhuantiAct.class)
								.putExtra("url", bean.getUrl()));
					}
				});
			} else {
				holder.discount2Layout.setVisibility(View.VISIBLE);
				final ProfileBean bean1 = list.get(0);
				String name = bean1.getTitle();
				holder.discount1Text.setText(Html.fromHtml(name));
				holder.discount1Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ZhuantiAct.class)
								.putExtra("url", bean1.getUrl()));
					}
				});
				final ProfileBean bean2 = list.get(1);
				String name2 = bean2.getTitle();
				holder.discount2Text.setText(Html.fromHtml(name2));
				holder.discount2Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ZhuantiAct.class)
								.putExtra("url", bean2.getUrl()));
					}
				});
			}
		} else {
			holder.discountLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, so a reused row is filled without repeating the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView image;
		public LinearLayout rootLayout;
		public RelativeLayout logoLayout;
		public ImageView pic1, pic2, pic3, pic4, pic5, pic6;
		public TextView name;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public TextView area;
		public TextView type;
		public TextView distance;
		public TextView price;
		public TextView nums;
		public LinearLayout numsLayout;
		public TextView itemLine;

		public LinearLayout newTagLayout;
		public ImageView dingImage;
		public ImageView waiImage;
		public ImageView diandanImage;
		
		public TextView timeStatus;
		public TextView time;
		public FlowLayoutViewCenter tagFlow;
		
		public ImageView xindianImage;
		public TextView lineTop;
		
		public ImageView lianImage;
		public LinearLayout tanLayout;
		public ImageView tanImage;
		public LinearLayout discountLayout;
		public LinearLayout discount1Layout;
		public TextView discount1Text;
		public LinearLayout discount2Layout;
		public TextView discount2Text;
		
		public ImageView topImage;
		public LinearLayout topLayout;
		public ImageView imageBackground;
	}
	
	/**
	 * Affects only rows bound after the call; rows already on screen change on their next bind.
	 */
	public void setImageLoadingDisabled(boolean disabled) {
		this.imageLoadingDisabled = disabled;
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
		// The id is the row position, not an identifier from the item.
		return position;
	}
}
