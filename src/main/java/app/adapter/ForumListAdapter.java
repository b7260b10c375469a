/*
 * Adapts a list of ContactItem records into rows for an Android list view, in three layouts: a
 * normal forum post, an ad with a strip of up to three images, and an ad with a single framed
 * image. getItemViewType picks the layout from the item's score and picture count, and getView
 * inflates that layout or reuses a recycled row through the holder stored in the view's tag. The
 * constructor measures the screen once, and getView uses those sizes for the image strip height
 * and for splitting long titles around badges. fitTextLength measures how much title text fits
 * beside the visible badges.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.Glide;
import com.selmevia.www.R;
import com.selmevia.www.ZiliaoDetail;
import com.view.RoundAngleFrameLayout;

import app.config2.ApiConstants;
import app.image.CircleTransform;
import app.model.ContactItem;
import util.AppUtils;
import app.util.DisplayUtils;
import image.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every branch of getView sets both the shown and the hidden state of each optional view, so a
 * recycled row never keeps badges, text or images from the item it showed before.
 */
@SuppressLint("DefaultLocale")
public class ForumListAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_AD = 1;
    public final static int TYPE_AD_ONE_IMAGE = 2;

	/**
	 * Backing list, held by reference rather than copied, so changes to it show after the list
	 * view next asks for rows.
	 */
	public List<ContactItem> items;
	public Context context;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public ImageOptions imageOptions;
	public ImageOptions avatarOptions;
    public ImageOptions adOptions;
	public ImageView placeholderView;

	public boolean imageEnabled = true;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public boolean loading = false;
	public void setLoading(boolean l){
		loading = l;
	}
	
	/**
	 * Pixel sizes of the default display, read once in the constructor and not updated afterwards,
	 * for example after a rotation.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
    public int cardImageWidth = 0;
	/**
	 * Height in pixels given to the image strip of normal and multi-image ad rows.
	 */
	public int imageHeight = 0;


	/**
	 * The context must be an Activity, because it is cast to one to reach the window manager; it
	 * is also used to inflate rows, load images and start screens.
	 */
	public ForumListAdapter(final Context context, List<ContactItem> list, final String id) {

		this.dateFormat = AppUtils.withVancouverTimeZone(this.dateFormat);

		this.loading = false;

		this.items = list;
		this.context = context;
        this.imageOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
        this.avatarOptions = ImageOptions.bitmapTransform(new CircleTransform()).placeholder(R.drawable.tab_mine_avatar_default).error(R.drawable.tab_mine_avatar_default).fallback(R.drawable.tab_mine_avatar_default);
        this.adOptions = new ImageOptions().placeholder(R.drawable.info_detail_nopic_big).error(R.drawable.info_detail_nopic_big).fallback(R.drawable.info_detail_nopic_big);

		// Display.getWidth and getHeight give pixel sizes of the default display.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		screenWidth = (int) display.getWidth();
		screenHeight =display.getHeight();

        // For example, with a 1080 px wide screen at 3x density, 24 dp is 72 px, so imageWidth is
        // 1008 and cardImageWidth is 241920 / 580f, truncated to 417.
        int imageWidth = (screenWidth - DisplayUtils.dpToPx(context, 24));
        cardImageWidth = (int) (imageWidth * 240/580f);

        // Only the second assignment takes effect: 31% of the screen width, so 1080 px gives 1080
        // / 100f * 31 = 334.8, truncated to 334.
        imageHeight = DisplayUtils.dpToPx(context, 24);
		imageHeight = (int) (screenWidth / 100f * 31);
	}

	// Number of leading characters (at least 10) of content that fit into the given width
	public final int fitTextLength(Paint paint, String content, int width){
		// Grows the prefix one character at a time from ten and stops at the first prefix that
		// reaches the width or at the end of content; content must not be null.
		int index = 10;
		
		// Content shorter than ten characters is returned whole, without being measured.
		if(content.length() >= 10) {
			String lines = content.substring(0, 10);
			while(paint.measureText(lines) < width && index < content.length()) { lines = content.substring(0, ++index); }
			// Steps back one when the last prefix overflowed. With ten-pixel characters and a
			// width of 155, the loop stops at 16 characters (160 px) and returns 15. A prefix
			// exactly as wide as the width is kept. If the first ten characters already overflow,
			// the result is 9.
			if(paint.measureText(lines) > width) index--;
		}else {
			return content.length();
		}
		
		return index;
		
	}

	/**
	 * 将搜索关键字高亮显示
	 * 
	 *            待设置的字符串
	 * @param keyWord
	 *            搜索关键字
	 */
	public void highlightKeyword(String content, String keyWord, TextView textView){
		// Empty content leaves the TextView unchanged. Otherwise the text is replaced even when
		// nothing matches.
		if (content.equals("") || content.equals(null)) {
		} else {
			SpannableString spannableString = new SpannableString(content);
			// Matching is case-insensitive because both strings are lowercased. Spans are placed
			// by index in the original content.
			int searchIndex = content.toLowerCase().indexOf(
					keyWord.toLowerCase(), 0);
			// An empty keyword makes this loop exit at once, so the text is set with no spans.
			// Otherwise each pass searches from start, and the loop ends when a search returns -1.
			for (int start = 0; searchIndex != -1 && keyWord.length() > 0;) {
				searchIndex = content.toLowerCase().indexOf(
						keyWord.toLowerCase(), start);

				if (searchIndex != -1) {
					spannableString.setSpan(
							new BackgroundColorSpan(Color.parseColor("#ffee00")),
							searchIndex, searchIndex + keyWord.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Resuming after the match gives non-overlapping highlights. For example,
					// "abcab" with keyword "AB" marks [0,2) and [3,5).
					start = searchIndex + keyWord.length();
				}
			}
			textView.setText(spannableString);
		}
	}


	/**
	 * Matches the three TYPE_ constants, so the list view keeps a separate recycle pool for each
	 * layout. This is why the casts of convertView.getTag() in getView always find the holder
	 * class of that layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Score must not be null. Only "1" marks an ad.
		ContactItem item = items.get(position);
		boolean isAd = item.getScore().equals("1");

		if (isAd) {
            // The local variable only records whether there is exactly one picture. A single
            // picture returns TYPE_AD_ONE_IMAGE; no pictures, or two or more, return TYPE_AD.
            int type = TYPE_NORMAL;
            ArrayList<String> pics = item.getItems();
            if (AppUtils.isListNotEmpty(pics) && pics.size() == 1){
                type = TYPE_AD;
            }
            if (type == TYPE_NORMAL){
                return TYPE_AD;
            }else{
                return TYPE_AD_ONE_IMAGE;
            }
		}else{
			return TYPE_NORMAL;
		}

	}

	/**
	 * Builds or reuses the row for the item's type, then rebinds every view from the item. Click
	 * listeners are set again on each call so they capture the current item, not the one the
	 * recycled row showed before.
	 */
	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ForumItemHolder holder;
		AdHolder adHolder;
		AdOneImageHolder adOneImageHolder;

		final ContactItem item = items.get(position);
		int type = getItemViewType(position);
		final String score = item.getScore();
		item.getNote();
		
		// Ad items take one of the two ad layouts. All other items use the normal post layout
		// below.
		if(score.equals("1")){

			// This layout is only chosen when the item has exactly one picture, so the frame shows
			// pics.get(0).
			if(type == TYPE_AD_ONE_IMAGE){
				if (convertView == null) {
					adOneImageHolder = new AdOneImageHolder();
					convertView = View.inflate(context, R.layout.forum_list_item_ad_oneimg, null);
					adOneImageHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
					adOneImageHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
					adOneImageHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					adOneImageHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					adOneImageHolder.imageFrame = (RoundAngleFrameLayout) convertView.findViewById(R.id.rf_1);
					adOneImageHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
					adOneImageHolder.llAds = (LinearLayout) convertView.findViewById(R.id.ll_ads);

					convertView.setTag(adOneImageHolder);
				}else{
					adOneImageHolder = (AdOneImageHolder) convertView.getTag();
				}
				adOneImageHolder.img1.setTag("" + position);

				adOneImageHolder.imgAvatar.setTag(position + "avatar");
				String sourceName = item.getSourceName();
				if(AppUtils.isNotBlank(sourceName)){
                    Glide.with(context).load(sourceName).apply(avatarOptions).into(adOneImageHolder.imgAvatar);
				}else{
					adOneImageHolder.imgAvatar.setImageResource(R.drawable.tab_mine_avatar_default);
				}

				adOneImageHolder.tvNickname.setText(item.getExtra());
				adOneImageHolder.tvTime.setText(item.getFooter());

				String note = item.getNote();
				// Titles are parsed as HTML in every layout; note must not be null.
				adOneImageHolder.tvTitle.setText(Html.fromHtml(note));

				final ArrayList<String> pics = item.getItems();
				int picCount = 0;
				if (AppUtils.isListNotEmpty(pics)) {
					picCount = pics.size();
					if (picCount > 3) {
						picCount = 3;
					}
				}
				if (picCount == 0) {
					adOneImageHolder.imageFrame.setVisibility(View.GONE);
				} else {
                    adOneImageHolder.imageFrame.setVisibility(View.VISIBLE);
                    // Ad pictures are loaded as given, while normal posts prefix
                    // ApiConstants.IMAGE_BASE_URL.
                    String pic = pics.get(0);
                    if (AppUtils.isNotBlank(pic)) {
                        Glide.with(context).load(pic).apply(adOptions).into(adOneImageHolder.img1);
                    } else {
                        adOneImageHolder.img1.setImageResource(R.drawable.info_detail_nopic_big);
                    }

				}
				// Tapping the ad area calls AppUtils.joinSupplier with this adapter's context.
				adOneImageHolder.llAds.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.joinSupplier(getContext(ForumListAdapter.this));
					}
				});


			}else{

				if (convertView == null) {
					adHolder = new AdHolder();
					convertView = View.inflate(context, R.layout.forum_list_item_ad, null);
					adHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
					adHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
					adHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					adHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					adHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					adHolder.llImg = (LinearLayout) convertView.findViewById(R.id.ll_img);
					adHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
					adHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
					adHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
					adHolder.llAds = (LinearLayout) convertView.findViewById(R.id.ll_ads);

					convertView.setTag(adHolder);
				}else{
					adHolder = (AdHolder) convertView.getTag();
				}

				adHolder.img1.setTag(position + "_1");
				adHolder.img2.setTag(position + "_2");
				adHolder.img3.setTag(position + "_3");

				adHolder.imgAvatar.setTag(position + "avatar");
				String sourceName = item.getSourceName();
				if(AppUtils.isNotBlank(sourceName)){
                    Glide.with(context).load(sourceName).apply(avatarOptions).into(adHolder.imgAvatar);
				}else{
					adHolder.imgAvatar.setImageResource(R.drawable.tab_mine_avatar_default);
				}

				adHolder.tvNickname.setText(item.getExtra());
				adHolder.tvTime.setText(item.getFooter());

				String note = item.getNote();
				adHolder.tvTitle.setText(Html.fromHtml(note));

				// A non-null summary is shown as-is and takes precedence. Otherwise the origin
				// text is parsed as HTML, and the view is hidden when both are empty.
				CharSequence contentDesc = item.getSummary();
				if (contentDesc != null) {
					adHolder.tvContent.setText(contentDesc);
					adHolder.tvContent.setVisibility(View.VISIBLE);
				} else {
					String desc = item.getOrigin();
					if (AppUtils.isNotBlank(desc)) {
						adHolder.tvContent.setText(Html.fromHtml(desc));
						adHolder.tvContent.setVisibility(View.VISIBLE);
					} else {
						adHolder.tvContent.setVisibility(View.GONE);
					}
				}


				// Same order as pics, so picture k goes to imageViews[k].
				ImageView[] imageViews = { adHolder.img1, adHolder.img2, adHolder.img3 };

				final ArrayList<String> pics = item.getItems();
				int picCount = 0;
				if (AppUtils.isListNotEmpty(pics)) {
					picCount = pics.size();
					if (picCount > 3) {
						picCount = 3;
					}
				}
				// At most three pictures are shown; extra entries in pics are ignored.
				if (picCount == 0) {
					adHolder.llImg.setVisibility(View.GONE);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adHolder.llImg
							.getLayoutParams();
					// The strip height comes from the constructor (31% of screen width), not from
					// the layout.
					params.height = imageHeight;
					adHolder.llImg.setLayoutParams(params);
					adHolder.llImg.setVisibility(View.VISIBLE);

					for (int k = 0; k < picCount; k++) {
						if (k < pics.size()) {
							imageViews[k].setVisibility(View.VISIBLE);
							String pic = pics.get(k);
							if (AppUtils.isNotBlank(pic)) {
								Glide.with(context).load(pic).apply(imageOptions).into(imageViews[k]);
							} else {
								imageViews[k].setImageResource(R.drawable.pic_loading_nopic);
							}

						}
					}
					// Unused slots are set INVISIBLE, not GONE, so they keep their space and the
					// shown images stay where they would be in a full row.
					for (int k = picCount; k < 3; k++) {
						imageViews[k].setVisibility(View.INVISIBLE);
					}
				}

				adHolder.llAds.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.joinSupplier(getContext(ForumListAdapter.this));
					}
				});

			}











		} else {
			// Normal post row: author, badges, a title that may be split over two lines, body,
			// pictures, like count and level tag.
			if (convertView == null) {
				holder = new ForumItemHolder();

				convertView = View.inflate(context, R.layout.forum_list_item, null);
				holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tvNums = (TextView) convertView.findViewById(R.id.tv_nums);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tvJing = (TextView) convertView.findViewById(R.id.tv_jing);
				holder.tvDing = (TextView) convertView.findViewById(R.id.tv_ding);
				holder.tvXin = (TextView) convertView.findViewById(R.id.tv_xin);
				holder.tvLiang = (TextView) convertView.findViewById(R.id.tv_liang);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.llImg = (LinearLayout) convertView.findViewById(R.id.ll_img);

				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder.llZan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
				holder.tvZan = (TextView) convertView.findViewById(R.id.tv_zan);
				holder.tvView = (TextView) convertView.findViewById(R.id.tv_view);
				holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);

				holder.tvThemeClass = (TextView) convertView.findViewById(R.id.tv_theme_class);

				convertView.setTag(holder);
			}else{
				holder = (ForumItemHolder) convertView.getTag();
			}

			holder.img1.setTag(position + "_1");
			holder.img2.setTag(position + "_2");
			holder.img3.setTag(position + "_3");
			
			holder.imgAvatar.setTag(position + "avatar");
			
			String sourceName = item.getSourceName();
			if(AppUtils.isNotBlank(sourceName)){
                Glide.with(context).load(sourceName).apply(avatarOptions).into(holder.imgAvatar);
			}else {
				holder.imgAvatar.setImageResource(R.drawable.tab_mine_avatar_default);
			}
			
			// The avatar and the nickname both open ZiliaoDetail with the item's detail value as
			// the "uid" extra.
			holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ZiliaoDetail.class).putExtra("uid", item.getDetail()));
				}
			});
			
			holder.tvNickname.setText(item.getExtra());
			
			holder.tvNickname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ZiliaoDetail.class).putExtra("uid", item.getDetail()));
				}
			});
			holder.tvTime.setText(item.getFooter());
			holder.tvType.setText(item.getHint());
			holder.tvNums.setText(item.getPhone());

			 // Each visible badge adds one to levels, which later narrows the room for the first
			 // title line. The address must be blank or an integer, or parseInt throws
			 // NumberFormatException.
			 String jing = item.getAddress();
			 int levels = 0;
			
			 if(AppUtils.isNotBlank(jing) && Integer.parseInt(jing) > 0) {
				 levels ++;
				 holder.tvJing.setVisibility(View.VISIBLE);
			 }else{
				 holder.tvJing.setVisibility(View.GONE);
			 }

			String region = item.getRegion();
			if(AppUtils.isNotBlank(region)
					&& (region.equals("1") || region.equals("2") || region.equals("3"))){
                levels++;
                holder.tvDing.setVisibility(View.VISIBLE);
            }else{
                holder.tvDing.setVisibility(View.GONE);
            }

			// Level and mode must not be null, because equals is called on them directly.
			String level = item.getLevel();
			if (level.equals("1")) {
				levels ++;
				holder.tvXin.setVisibility(View.VISIBLE);
			}else{
				holder.tvXin.setVisibility(View.GONE);
			}

			String mode = item.getMode();
			if (mode.equals("1")) {
				levels ++;
				holder.tvLiang.setVisibility(View.VISIBLE);
			}else{
				holder.tvLiang.setVisibility(View.GONE);
			}


			String item_theme_class = item.getWarning();
			if (AppUtils.isNotBlank(item_theme_class)){
				holder.tvThemeClass.setVisibility(View.VISIBLE);
				holder.tvThemeClass.setText(item_theme_class);
			}else{
				holder.tvThemeClass.setVisibility(View.GONE);
			}

			// Content must not be null: it is measured, split and parsed without a check.
			String content = item.getNote();

			// Splitting only happens when badges or the theme class share the first title line.
			// Otherwise the whole title goes into tvTitle.
			if(levels > 0 || AppUtils.isNotBlank(item_theme_class)) {
				int width = 0;
				int padding = 0;
				if (AppUtils.isNotBlank(item_theme_class)) padding += 40;

				// For example, two badges and a theme class reserve 24 + 52 + 40 + 2 = 118 dp.
				// That is 354 px at 3x density, leaving 726 px on a 1080 px screen.
				width = screenWidth - DisplayUtils.dpToPx(context, 24 + (26 * levels) + padding + 2);
				int index = fitTextLength(holder.tvTitle.getPaint(), content, width);
				// The first index characters go to tvTitle and the rest to tvTitle2. Each half is
				// parsed as HTML on its own.
				if (content.length() > index) {
					String subString1 = content.substring(0, index);
					holder.tvTitle.setText(Html.fromHtml(subString1));
					String subString2 = content.substring(index);
					holder.tvTitle2.setText(Html.fromHtml(subString2));
					holder.tvTitle2.setVisibility(View.VISIBLE);
				} else {
					holder.tvTitle.setText(Html.fromHtml(content));
					holder.tvTitle2.setVisibility(View.GONE);
				}
			} else {
				holder.tvTitle.setText(Html.fromHtml(content));
				holder.tvTitle2.setVisibility(View.GONE);
			}


			CharSequence desc = item.getSummary();
			if (desc != null) {
				holder.tvContent.setText(desc);
				holder.tvContent.setVisibility(View.VISIBLE);
			} else {
				String subject = item.getOrigin();
				if (AppUtils.isNotBlank(subject)) {
					holder.tvContent.setText(Html.fromHtml(subject));
					holder.tvContent.setVisibility(View.VISIBLE);
				} else {
					holder.tvContent.setVisibility(View.GONE);
				}
			}




			ImageView[] imageViews = { holder.img1, holder.img2, holder.img3 };

			final ArrayList<String> pics = item.getItems();
			int picCount = 0;
			if (AppUtils.isListNotEmpty(pics)) {
				picCount = pics.size();
				if (picCount > 3) {
					picCount = 3;
				}
			}
			if (picCount == 0) {
				holder.llImg.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llImg
						.getLayoutParams();
				params.height = imageHeight;
				holder.llImg.setLayoutParams(params);
				holder.llImg.setVisibility(View.VISIBLE);
				
				for (int k = 0; k < picCount; k++) {
					if (k < pics.size()) {
						imageViews[k].setVisibility(View.VISIBLE);
						String pic = pics.get(k);
						if (AppUtils.isNotBlank(pic)) {
                            // Picture paths for normal posts are relative and are joined to
                            // ApiConstants.IMAGE_BASE_URL.
                            Glide.with(context).load(ApiConstants.IMAGE_BASE_URL + pic).apply(imageOptions).into(imageViews[k]);
						} else {
							imageViews[k]
									.setImageResource(R.drawable.pic_loading_nopic);
						}

					}
				}
				for (int k = picCount; k < 3; k++) {
					imageViews[k].setVisibility(View.INVISIBLE);
				}
			}
			
			// A blank or "0" like count hides the like area entirely.
			String count = item.getStatus();
			if (AppUtils.isBlank(count) || count.equals("0")) {
				holder.llZan.setVisibility(View.GONE);
			} else {
				holder.llZan.setVisibility(View.VISIBLE);
				holder.tvZan.setText(count);
			}
			
			String view = item.getTagline();
			holder.tvView.setText(view);
			
			// A blank or "0" level hides the tag. Any other value must parse as an integer, or
			// parseInt throws.
			String vip = item.getUrl();
			if (AppUtils.isBlank(vip) || vip.equals("0")) {
				holder.tvLevel.setVisibility(View.GONE);
			}else{
				holder.tvLevel.setVisibility(View.VISIBLE);
				holder.tvLevel.setText("LV" + vip);
				// Levels map to colours in bands: 1-5, 6-10, 11-13, 14-15, then 16 to 19 each, and
				// 20 and above. A negative level matches no band, so the background set by an
				// earlier bind of this recycled row stays.
				int levelInt = Integer.parseInt(vip);
				if (levelInt >= 1 && levelInt <= 5) {
					holder.tvLevel.setBackgroundColor(0xffffab21);
				}else if (levelInt >= 6 && levelInt <= 10) {
					holder.tvLevel.setBackgroundColor(0xff8bb64c);
				}else if (levelInt >= 11 && levelInt <= 13) {
					holder.tvLevel.setBackgroundColor(0xff53c0e1);
				}else if (levelInt >= 14 && levelInt <= 15) {
					holder.tvLevel.setBackgroundColor(0xfff29c9f);
				}else if (levelInt == 16) {
					holder.tvLevel.setBackgroundColor(0xff007f36);
				}else if (levelInt == 17) {
					holder.tvLevel.setBackgroundColor(0xff9788c9);
				}else if (levelInt == 18) {
					holder.tvLevel.setBackgroundColor(0xffebde00);
				}else if (levelInt == 19) {
					holder.tvLevel.setBackgroundColor(0xff0169b3);
				}else if (levelInt >= 20) {
					holder.tvLevel.setBackgroundColor(0xffe60012);
				}
				
			}

		}


		return convertView;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	
	/**
	 * Holder for the normal post layout, stored in the row's tag and reused when the list view
	 * recycles the row.
	 */
	public class ForumItemHolder {
		public ImageView imgAvatar;
		public TextView tvNickname;
		public TextView tvNums;
		public TextView tvTime;
		public TextView tvType;
		public TextView tvJing;
		public TextView tvDing;
		public TextView tvXin;
		public TextView tvLiang;
		public TextView tvTitle;
		public TextView tvTitle2;
		public TextView tvContent;
		public LinearLayout llImg;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public LinearLayout llZan;
		public TextView tvZan;
		public TextView tvView;
		public TextView tvLevel;
		public TextView tvThemeClass;
	}


	
	/**
	 * Holder for the ad layout with up to three images.
	 */
	public class AdHolder {
		public ImageView imgAvatar;
		public TextView tvNickname;
		public TextView tvTime;
		public TextView tvTitle;
		public TextView tvContent;
		public LinearLayout llImg;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public LinearLayout llAds;
	}


    /**
     * Holder for the ad layout with a single framed image.
     */
    public class AdOneImageHolder {
        public ImageView imgAvatar;
        public TextView tvNickname;
        public TextView tvTime;
        public TextView tvTitle;
        public ImageView img1;
        public LinearLayout llAds;
        public RoundAngleFrameLayout imageFrame;
    }
	
	public void setLoading2Placeholder(){}

	/**
	 * Static accessor that gives the anonymous ad click listeners the adapter's context.
	 */
	public static Context getContext(ForumListAdapter adapter){
		return adapter.context;
	}



}
