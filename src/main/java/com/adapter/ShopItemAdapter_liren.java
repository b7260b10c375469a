/*
 * Binds a list of MapPoi shop entries into a RecyclerView, choosing for each row between a plain
 * shop card, a promoted card with a strip of three pictures, and a footer row. getItemViewType
 * picks the kind from each item, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the card from the item's getters. Taps on a card open ShopDetailAct, and
 * taps on a promo line open ZhuantiAct. Both card kinds repeat nearly the same steps: the name is
 * drawn according to the adapter's type and the shared FilterState.regionName search text, then
 * badges, star rating, price, a tag row, distance and up to two promo lines are filled. The badge
 * checks set visibility for both outcomes, and the tag and picture containers are cleared first,
 * because holders are recycled between positions.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.model.MapPoi;
import app.model.ProfileBean;
import util.AppUtils;
import app.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter_New;

import image.ImageOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in must be an Activity, because the constructor reads its WindowManager to
 * size the promoted pictures. The item list is kept by reference and read on every count and bind,
 * so any change to it must be followed by the usual RecyclerView notify calls before the next
 * layout.
 */
@SuppressLint("DefaultLocale")
public class ShopItemAdapter_liren extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public ImageView imageView;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    /**
     * One drawable serves as the placeholder, the error image and the fallback image, so every
     * Glide load with these options shows that same picture while loading, when the load fails and
     * when the source is null.
     */
    public ImageOptions options;
    /**
     * Holds the Activity given to the constructor. It is used to inflate rows and tags, to start
     * Glide loads and to launch activities from the click listeners.
     */
    public Context context;
    public boolean enabled = true;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public boolean loading = false;
    /**
     * The caller's list itself, stored without copying; getItemCount and every bind index into it
     * directly.
     */
    public List<MapPoi> items;


    //列表类型，决定店铺名称的显示方式
    public static final String TYPE_LIST = "dianpu_list";
    /**
     * Only TYPE_SEARCH_LIST switches the name to keyword highlighting. The other four values all
     * render the name as HTML.
     */
    public static final String TYPE_SEARCH_LIST = "dianpu_search_list";
    public static final String TYPE_MAP_LIST = "dianpu_map_list";
    public static final String TYPE_DETAIL_LIST = "dianpu_detail_list";
    public static final String TYPE_MEISHI_HOME_LIST = "dianpu_meishi_home_list";

    /**
     * Replaced by the constructor argument. A value other than the five constants leaves the name
     * TextView untouched when a row is bound, so it keeps whatever a recycled holder last showed.
     */
    public String type = TYPE_LIST;
    /**
     * Pixel side length of each square picture in the promoted card's three-picture strip, filled
     * in by the constructor.
     */
    public int itemWidth = 0;


    /**
     * The Activity type is required because getWindowManager is only available on Activity, not on
     * a plain Context.
     */
    public ShopItemAdapter_liren(Activity context, List<MapPoi> items, String type) {
        super();
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.loading = false;
        this.items = items;
        this.context = context;
        this.type = type;
        options = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);


        WindowManager wm = context.getWindowManager();
        // Splits the screen width, minus 84dp converted to pixels, into three equal columns. For
        // example, on a 1080px-wide screen where 84dp converts to 252px, (1080 - 252) / 3 gives
        // 276px per picture, and the cast truncates any fraction.
        int width3 = (int) ((wm.getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(context, 84.0F)) / 3.0F);
        itemWidth = width3;

    }


    /**
     * 搜索高亮
     *
     * @param content 大文本
     * @param key     需要高亮的字符
     */
    public void highlightText(String content, String key, TextView txtview) {
        String text = "";
        // An empty content string returns without setting any text, so the TextView keeps its
        // previous contents.
        if (content.equals("") || content.equals(null)) {
            return;
        }
        int index = 0;
        // Matching ignores case by searching the lowercased content for the lowercased key, while
        // the slices appended to text come from the original content, so the displayed letters
        // keep their case. Each pass copies the unmatched stretch before the hit, wraps the hit in
        // an orange font tag and moves index past it. For example, content "Sushi House" with key
        // "su" matches at 0, giving <font color="#ff7f00">Su</font>, and index becomes 2. The
        // search from 2 finds nothing, so the loop ends. onBindViewHolder only calls this with a
        // non-empty key.
        for (int index_old = content.toLowerCase().indexOf(key.toLowerCase(), index); index_old != -1; index_old = content.toLowerCase().indexOf(key.toLowerCase(), index)) {
            text += content.substring(index, index_old);
            text += "<font color=\"#ff7f00\">"
                    + content.substring(index_old, index_old + key.length()) + "</font>";

            index = index_old + key.length();
        }
        // Appends whatever follows the last match. Continuing the example, "shi House" is added,
        // so the final markup reads as a highlighted "Su" followed by "shi House".
        if (index < content.length()) {
            text += content.substring(index, content.length());
        }

        // The assembled string is parsed as HTML, so markup already inside content is interpreted
        // as well, not only the inserted font tags.
        txtview.setText(Html.fromHtml(text));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 goes to the footer layout in onCreateViewHolder. A null entry therefore never
        // reaches the card binding code, which would call getters on it.
        MapPoi businessItem = items.get(position);
        if (businessItem == null || businessItem.isVisible()) {
            return 1;
        } else {
            String is_tuiguang = businessItem.getReviews();
            ArrayList<String> tuiguang_tagList = businessItem.getTags();
            boolean needTuiguang = false;
            // A row becomes promoted (type 2) only when getReviews is exactly "1" and getTags
            // holds at least three entries, because the promoted binding reads tags 0, 1 and 2 as
            // picture paths. For example, reviews "1" with two tags falls back to the plain card
            // (type 0).
            if (AppUtils.isNotBlank(is_tuiguang) && is_tuiguang.equals("1") && AppUtils.isListNotEmpty(tuiguang_tagList) && tuiguang_tagList.size() >= 3) {
                needTuiguang = true;
            }
            if (needTuiguang) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Plain card binding, used for view type 0.
        if (holder instanceof ViewHolder) {
            final MapPoi businessItem = items.get(position);

            final ViewHolder viewHolder = (ViewHolder) holder;
            // The listener is replaced on every bind so that it captures the item at the current
            // position, not the one this holder showed before. The detail screen receives the
            // item's getKey as "sid" and getCode as "catid".
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ShopDetailAct.class);
                    intent.putExtra("sid", businessItem.getKey());
                    intent.putExtra("catid", businessItem.getCode());
                    context.startActivity(intent);

                }
            });

            // The value from getCity is treated as an image path and prefixed with
            // ApiConstants.deviceId before Glide loads it. When it is blank, the no-picture
            // drawable is set directly so a recycled holder does not show the previous shop's
            // image.
            String itemImageUrl = businessItem.getCity();
            if (AppUtils.isNotBlank(itemImageUrl)) {
                itemImageUrl = ApiConstants.deviceId + itemImageUrl;
                Glide.with(context)
                        .load(itemImageUrl)
                        .apply(options)
                        .into(viewHolder.image);
            } else {
                viewHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }
            // Shared, static search text. It decides whether names are highlighted in search
            // lists, so every row reads the same value at bind time.
            String regionName = FilterState.regionName;

            String itemName = businessItem.getName();

            if (type.equals(TYPE_LIST) || type.equals(TYPE_MAP_LIST) || type.equals(TYPE_DETAIL_LIST) || type.equals(TYPE_MEISHI_HOME_LIST)) {
                viewHolder.name.setText(Html.fromHtml(itemName));
            } else if (type.equals(TYPE_SEARCH_LIST)) {
                // With no search text the name is shown like in the other list types. Otherwise
                // every case-insensitive occurrence of the search text is highlighted.
                if (regionName.equals("")) {//    就没搜索词
                    viewHolder.name.setText(Html.fromHtml(itemName));
                } else {
                    highlightText(itemName, regionName, viewHolder.name);
                }
            }

            String itemAddress = businessItem.getZone();
            String itemCategory = businessItem.getCategory();
            String isCall = businessItem.getPhone();
            // The order icon is shown only when getPhone is exactly "1". Any other value, blank or
            // null hides it.
            if (AppUtils.isNotBlank(isCall) && isCall.equals("1")) {
                viewHolder.orderImage.setVisibility(View.VISIBLE);// 1 为能在线下单
            } else {
                viewHolder.orderImage.setVisibility(View.GONE);
            }
            //置顶标志
            if (businessItem.getScore() == 1) {
                viewHolder.topImage.setVisibility(View.VISIBLE);
                viewHolder.topLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topImage.setVisibility(View.GONE);
                viewHolder.topLayout.setVisibility(View.GONE);
            }


            String starsString = businessItem.getArea();
            // 评价星级显示
            ImageView[] stars = {viewHolder.star1, viewHolder.star2,
                    viewHolder.star3, viewHolder.star4, viewHolder.star5};
            // The five star views are passed in display order, and the getArea string is handed to
            // AppUtils.setStarRatingHalf to decide what each star shows.
            AppUtils.setStarRatingHalf(stars, starsString);

            String ratingToShow = businessItem.getRating();
            // A getRating value of "0" hides the count block. Any other string, including an empty
            // one, is shown as given.
            if (ratingToShow.equals("0")) {
                viewHolder.numsLayout.setVisibility(View.GONE);
            } else {
                viewHolder.numsLayout.setVisibility(View.VISIBLE);
                viewHolder.nums.setText(ratingToShow);
            }


            String priceString = businessItem.getBrief();
            // Price is hidden when blank or exactly "0". Otherwise it is wrapped as "$" + value +
            // "/人", so "25" becomes "$25/人".
            if (!AppUtils.isNotBlank(priceString) || priceString.equals("0")) {
                viewHolder.price.setVisibility(View.GONE);
            } else {
                viewHolder.price.setText("$" + priceString + "/人");
                viewHolder.price.setVisibility(View.VISIBLE);
            }

            //连锁标志
            if (businessItem.getRank() > 0) {
                viewHolder.chainImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chainImage.setVisibility(View.GONE);
            }

            //新店标志
            viewHolder.newShopBadge.setVisibility(View.GONE);
            String is_xindian = businessItem.getRate();
            if (AppUtils.isNotBlank(is_xindian)) {
                if (is_xindian.equals("1")) {
                    viewHolder.newShopBadge.setVisibility(View.VISIBLE);
                }
            }


            //标签显示
            viewHolder.tagFlow.removeAllViews();

            //人气标签
            String renqi_tag = businessItem.getReviews();
            if (AppUtils.isNotBlank(renqi_tag)) {
                if (renqi_tag.equals("1")) {
                    View renqiview = View.inflate(context, R.layout.include_shop_item_tag_renqi_list_new, null);
                    viewHolder.tagFlow.addView(renqiview);
                }
            }

            //优质标签
            String youzhi_tag = businessItem.getCount();
            if (AppUtils.isNotBlank(youzhi_tag)) {
                if (youzhi_tag.equals("1")) {
                    View youzhiview = View.inflate(context, R.layout.include_shop_item_tag_youzhi_list_new, null);
                    viewHolder.tagFlow.addView(youzhiview);
                }
            }

            //安心标签
            String anxin_tag = businessItem.getSortKey();
            boolean hasAnxin = false;
            if (AppUtils.isNotBlank(anxin_tag)) {
                if (anxin_tag.equals("1")) {
                    hasAnxin = true;
                }
            }
            if (hasAnxin) {
                View anxinview = View.inflate(context, R.layout.include_shop_item_tag_anxin_shangjia_list, null);
                viewHolder.tagFlow.addView(anxinview);
            }



            //畀吃榜标签
            String bi_chi_bang_tag = businessItem.getPinType();
            if (AppUtils.isNotBlank(bi_chi_bang_tag)) {
                if (bi_chi_bang_tag.equals("1")) {
                    View bichibang = View.inflate(context, R.layout.include_shop_item_tag_bichibang, null);
                    viewHolder.tagFlow.addView(bichibang);
                }
            }

            //概述标签
            String gaishu_string = businessItem.getSummary();
            if (AppUtils.isNotBlank(gaishu_string)) {
                View gaishu_view = View.inflate(context, R.layout.include_shop_item_tag_normal_new, null);
                TextView gaishu_content_TextView = (TextView) gaishu_view.findViewById(R.id.tv_tag);
                gaishu_content_TextView.setText(gaishu_string);
                viewHolder.tagFlow.addView(gaishu_view);
            }

            //特色标签
            String set_tags = businessItem.getLink();
            if (AppUtils.isNotBlank(set_tags)) {
                // Every comma-separated piece becomes its own tag. For example, "Parking,Wifi"
                // adds two tags. Trailing empty pieces are dropped by split, but an empty middle
                // piece such as "A,,B" still yields an empty tag. The holder limits this flow
                // layout to one line through setMaxLine(1).
                String[] tagList = set_tags.split(",");
                if (tagList != null) {
                    for (int i = 0, len = tagList.length; i < len; i++) {
                        View biaoqianview = View.inflate(context, R.layout.include_shop_item_tag_special_new, null);
                        TextView biaoqian = (TextView) biaoqianview.findViewById(R.id.tv_tag);
                        biaoqian.setText(tagList[i] + "");


                        viewHolder.tagFlow.addView(biaoqianview);
                    }
                }
            }


            // In the plain card an empty tag row is made INVISIBLE, not GONE, so it keeps its
            // layout space and cards with and without tags stay the same height.
            if (viewHolder.tagFlow.getChildCount() > 0) {
                viewHolder.tagFlow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagFlow.setVisibility(View.INVISIBLE);
            }


            String areaString = businessItem.getImageUrl();
            viewHolder.area.setText(areaString);
            String typeString = businessItem.getAddressLine();
            viewHolder.type.setText(typeString);

            //距离展示逻辑控制
            float distanceNumber = businessItem.getWeight();
            // getWeight of -1 or of 1,000,000 and above hides the distance.
            if (distanceNumber == -1 || distanceNumber >= 1000000) {
                //隐藏
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                //显示
                DecimalFormat df = new DecimalFormat("#.0");
                String distance;
                // Below 1000 the value is truncated to whole metres, so 850.7 shows "850m". From
                // 1000 up it is divided by 1000 and formatted with one decimal place, so 1234
                // shows "1.2km" and 12345 shows "12.3km". DecimalFormat rounds half-even by
                // default.
                if ((distanceNumber / 1000) < 1) {
                    distance = (int) distanceNumber + "m";
                } else {
                    distance = df.format(distanceNumber / 1000) + "km";
                }
                viewHolder.distance.setText(distance);
                viewHolder.distance.setVisibility(View.VISIBLE);
            }




            // Promo lines come from getPhotos. Each line shows getBio as HTML and opens ZhuantiAct
            // with getLocation as the "url" extra. With one entry the second line is hidden. With
            // two or more, only the first two are shown and the rest are ignored.
            ArrayList<ProfileBean> promoList = businessItem.getPhotos();
            if(AppUtils.isListNotEmpty(promoList)) {
                viewHolder.promoLayout.setVisibility(View.VISIBLE);
                if(promoList.size() == 1){
                    final ProfileBean promo1 = promoList.get(0);
                    String text1 = promo1.getBio();
                    viewHolder.promo1Text.setText(Html.fromHtml(text1));
                    viewHolder.promo2Layout.setVisibility(View.GONE);
                    viewHolder.promo1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo1.getLocation()));
                        }
                    });
                }else{
                    // The second line is made visible again here because a recycled holder may
                    // have hidden it while showing a one-promo item.
                    viewHolder.promo2Layout.setVisibility(View.VISIBLE);
                    final ProfileBean promo1 = promoList.get(0);
                    String text1 = promo1.getBio();
                    viewHolder.promo1Text.setText(Html.fromHtml(text1));
                    viewHolder.promo1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo1.getLocation()));
                        }
                    });
                    final ProfileBean promo2 = promoList.get(1);
                    String text2 = promo2.getBio();
                    viewHolder.promo2Text.setText(Html.fromHtml(text2));
                    viewHolder.promo2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo2.getLocation()));
                        }
                    });
                }
            }else{
                viewHolder.promoLayout.setVisibility(View.GONE);
            }
        }



        // Promoted card binding, used for view type 2. It repeats the plain card's steps, adds the
        // picture strip and omits the order icon.
        if(holder instanceof ViewHolder_tuiguang) {
            final MapPoi businessItem = items.get(position);

            ViewHolder_tuiguang viewHolder = (ViewHolder_tuiguang) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ShopDetailAct.class);
                    intent.putExtra("sid", businessItem.getKey());
                    intent.putExtra("catid", businessItem.getCode());
                    context.startActivity(intent);

                }
            });

            String itemImageUrl = businessItem.getCity();

            // The strip is rebuilt from scratch on every bind, so views left by the previous
            // position are removed first.
            viewHolder.picLayout.removeAllViews();
            final ArrayList<String> picUrlList =  businessItem.getTags();
            // View type 2 is only given when getTags has at least three entries, so this branch
            // normally runs, and exactly the first three entries are used even when there are
            // more.
            if(AppUtils.isListNotEmpty(picUrlList) && picUrlList.size() >= 3) {
                viewHolder.picLayout.setVisibility(View.VISIBLE);
                for(int j = 0;j<3;j++) {
                    View picView = View.inflate(context, R.layout.shop_list_home_liren_pic_item, null);
                    ImageView img = (ImageView) picView.findViewById(R.id.img);

                    // The cast requires the img view in shop_list_home_liren_pic_item to sit
                    // inside a FrameLayout. The params are changed before the view is attached, so
                    // the first layout already uses the square itemWidth size.
                    FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) img.getLayoutParams();
                    imgParams.height = itemWidth;
                    imgParams.width = itemWidth;
                    String picUrl = picUrlList.get(j);

                    // Each tag entry is a picture path that gets the same ApiConstants.deviceId
                    // prefix as the plain card's main image.
                    String itemImageUrl2 = ApiConstants.deviceId + picUrl;
                    Glide.with(context)
                            .load(itemImageUrl2)
                            .apply(options)
                            .into(img);
                    viewHolder.picLayout.addView(picView);
                    // A 12dp spacer goes after the first and second pictures only, so the strip
                    // holds five children: picture, gap, picture, gap, picture.
                    if (j != 2) {
                        final TextView paddingView = new TextView(context);
                        paddingView.setWidth(DisplayUtils.dpToPx(context,12.0F));
                        viewHolder.picLayout.addView(paddingView);
                    }


                }


            }else{
                viewHolder.picLayout.setVisibility(View.GONE);
            }

            String regionName = FilterState.regionName;

            String itemName = businessItem.getName();

            if (type.equals(TYPE_LIST) || type.equals(TYPE_MAP_LIST) || type.equals(TYPE_DETAIL_LIST) || type.equals(TYPE_MEISHI_HOME_LIST)) {
                viewHolder.name.setText(Html.fromHtml(itemName));
            } else if (type.equals(TYPE_SEARCH_LIST)) {
                if (regionName.equals("")) {//    就没搜索词
                    viewHolder.name.setText(Html.fromHtml(itemName));
                } else {
                    highlightText(itemName, regionName, viewHolder.name);
                }
            }

            String itemAddress = businessItem.getZone();
            String itemCategory = businessItem.getCategory();
            //置顶标志
            if (businessItem.getScore() == 1) {
                viewHolder.topImage.setVisibility(View.VISIBLE);
                viewHolder.topLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topImage.setVisibility(View.GONE);
                viewHolder.topLayout.setVisibility(View.GONE);
            }


            String starsString = businessItem.getArea();
            // 评价星级显示
            ImageView[] stars = {viewHolder.star1, viewHolder.star2,
                    viewHolder.star3, viewHolder.star4, viewHolder.star5};
            AppUtils.setStarRatingHalf(stars, starsString);

            String ratingToShow = businessItem.getRating();
            if (ratingToShow.equals("0")) {
                viewHolder.numsLayout.setVisibility(View.GONE);
            } else {
                viewHolder.numsLayout.setVisibility(View.VISIBLE);
                viewHolder.nums.setText(ratingToShow);
            }


            String priceString = businessItem.getBrief();
            if (!AppUtils.isNotBlank(priceString) || priceString.equals("0")) {
                viewHolder.price.setVisibility(View.GONE);
            } else {
                viewHolder.price.setText("$" + priceString + "/人");
                viewHolder.price.setVisibility(View.VISIBLE);
            }

            //连锁标志
            if (businessItem.getRank() > 0) {
                viewHolder.chainImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chainImage.setVisibility(View.GONE);
            }

            //新店标志
            viewHolder.newShopBadge.setVisibility(View.GONE);
            String is_xindian = businessItem.getRate();
            if (AppUtils.isNotBlank(is_xindian)) {
                if (is_xindian.equals("1")) {
                    viewHolder.newShopBadge.setVisibility(View.VISIBLE);
                }
            }


            //标签显示
            viewHolder.tagFlow.removeAllViews();

            //人气标签
            String renqi_tag = businessItem.getReviews();
            if (AppUtils.isNotBlank(renqi_tag)) {
                if (renqi_tag.equals("1")) {
                    View renqiview = View.inflate(context, R.layout.include_shop_item_tag_renqi_list_new, null);
                    viewHolder.tagFlow.addView(renqiview);
                }
            }

            //优质标签
            String youzhi_tag = businessItem.getCount();
            if (AppUtils.isNotBlank(youzhi_tag)) {
                if (youzhi_tag.equals("1")) {
                    View youzhiview = View.inflate(context, R.layout.include_shop_item_tag_youzhi_list_new, null);
                    viewHolder.tagFlow.addView(youzhiview);
                }
            }

            //安心标签
            String anxin_tag = businessItem.getSortKey();
            boolean hasAnxin = false;
            if (AppUtils.isNotBlank(anxin_tag)) {
                if (anxin_tag.equals("1")) {
                    hasAnxin = true;
                }
            }
            if (hasAnxin) {
                View anxinview = View.inflate(context, R.layout.include_shop_item_tag_anxin_shangjia_list, null);
                viewHolder.tagFlow.addView(anxinview);
            }



            //畀吃榜标签
            String bi_chi_bang_tag = businessItem.getPinType();
            if (AppUtils.isNotBlank(bi_chi_bang_tag)) {
                if (bi_chi_bang_tag.equals("1")) {
                    View bichibang = View.inflate(context, R.layout.include_shop_item_tag_bichibang, null);
                    viewHolder.tagFlow.addView(bichibang);
                }
            }

            //概述标签
            String gaishu_string = businessItem.getSummary();
            if (AppUtils.isNotBlank(gaishu_string)) {
                View gaishu_view = View.inflate(context, R.layout.include_shop_item_tag_normal_new, null);
                TextView gaishu_content_TextView = (TextView) gaishu_view.findViewById(R.id.tv_tag);
                gaishu_content_TextView.setText(gaishu_string);
                viewHolder.tagFlow.addView(gaishu_view);
            }

            //特色标签
            String set_tags = businessItem.getLink();
            if (AppUtils.isNotBlank(set_tags)) {
                String[] tagList = set_tags.split(",");
                if (tagList != null) {
                    for (int i = 0, len = tagList.length; i < len; i++) {
                        View biaoqianview = View.inflate(context, R.layout.include_shop_item_tag_special_new, null);
                        TextView biaoqian = (TextView) biaoqianview.findViewById(R.id.tv_tag);
                        biaoqian.setText(tagList[i] + "");

                        viewHolder.tagFlow.addView(biaoqianview);
                    }
                }
            }

            // Unlike the plain card, an empty tag row here is GONE, so the promoted card collapses
            // that space.
            if (viewHolder.tagFlow.getChildCount() > 0) {
                viewHolder.tagFlow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagFlow.setVisibility(View.GONE);
            }


            String areaString = businessItem.getImageUrl();
            viewHolder.area.setText(areaString);
            String typeString = businessItem.getAddressLine();
            viewHolder.type.setText(typeString);

            //距离展示逻辑控制
            float distanceNumber = businessItem.getWeight();
            // Ends true when the distance is shown or when at least one promo line is bound. It
            // controls the product row below.
            boolean hasdistance = false;
            if (distanceNumber == -1 || distanceNumber >= 1000000) {
                //隐藏
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                //显示
                DecimalFormat df = new DecimalFormat("#.0");
                String distance;
                if ((distanceNumber / 1000) < 1) {
                    distance = (int) distanceNumber + "m";
                } else {
                    distance = df.format(distanceNumber / 1000) + "km";
                }
                viewHolder.distance.setText(distance);
                viewHolder.distance.setVisibility(View.VISIBLE);
                hasdistance = true;
            }




            ArrayList<ProfileBean> promoList = businessItem.getPhotos();
            if(AppUtils.isListNotEmpty(promoList)) {
                viewHolder.promoLayout.setVisibility(View.VISIBLE);
                if(promoList.size() == 1){
                    final ProfileBean promo1 = promoList.get(0);
                    String text1 = promo1.getBio();
                    viewHolder.promo1Text.setText(Html.fromHtml(text1));
                    viewHolder.promo2Layout.setVisibility(View.GONE);
                    viewHolder.promo1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo1.getLocation()));
                        }
                    });
                    // A single promo line also keeps the product row visible, even if the distance
                    // was hidden above.
                    hasdistance = true;
                }else{
                    viewHolder.promo2Layout.setVisibility(View.VISIBLE);
                    final ProfileBean promo1 = promoList.get(0);
                    String text1 = promo1.getBio();
                    viewHolder.promo1Text.setText(Html.fromHtml(text1));
                    viewHolder.promo1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo1.getLocation()));
                        }
                    });
                    hasdistance = true;
                    final ProfileBean promo2 = promoList.get(1);
                    String text2 = promo2.getBio();
                    viewHolder.promo2Text.setText(Html.fromHtml(text2));
                    viewHolder.promo2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class)
                                    .putExtra("url", promo2.getLocation()));
                        }
                    });
                }
            }else{
                viewHolder.promoLayout.setVisibility(View.GONE);
            }

            // The product row is hidden only when there is neither a distance nor any promo line
            // to show.
            if(hasdistance) {
                viewHolder.productLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.productLayout.setVisibility(View.GONE);
            }

        }

        // Footer rows have nothing to bind.
        if(holder instanceof  FooterViewHolder){

        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type numbers here must match those returned by getItemViewType: 0 gives the
        // plain card, 2 gives the promoted card, and any other value, including 1, gives the
        // footer.
        if(viewType == 0) {
            // Passing the parent with attachToRoot false lets the inflated root keep its layout
            // params from the parent without being added to it, which RecyclerView requires.
            View view = LayoutInflater.from(context).inflate(R.layout.shop_listview_item_liren_normal, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        } else if(viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_listview_item_liren_tuiguang, viewGroup, false);
            ViewHolder_tuiguang viewHolder = new ViewHolder_tuiguang(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_list_footer_liren, viewGroup, false);
            FooterViewHolder viewHolder = new FooterViewHolder(view);
            return viewHolder;

        }

    }

    /**
     * Holder for the footer layout. It keeps no view references because nothing is bound into it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches every view the plain card binding touches, so lookups happen once per holder and not
     * on each bind. It is an inner class, so each holder keeps a reference to the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout rootLayout;
        public ImageView image;
        public TextView name;
        public ImageView topImage;
        public LinearLayout topLayout;
        public ImageView star1, star2, star3, star4, star5;
        public TextView price;
        public TextView area;
        public TextView type;
        public TextView distance;
        public LinearLayout numsLayout;
        public TextView nums;
        public FlowLayoutViewCenter_New tagFlow;
        public ImageView newShopBadge;
        public ImageView chainImage;
        public ImageView orderImage;

        //优惠
        public LinearLayout promoLayout;
        public LinearLayout promo1Layout;
        public TextView promo1Text;
        public LinearLayout promo2Layout;
        public TextView promo2Text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            rootLayout = (LinearLayout)itemView.findViewById(R.id.ll_root);
            image = (ImageView) view.findViewById(R.id.img);
            name = (TextView) view.findViewById(R.id.tv_name);
            topImage = (ImageView) view.findViewById(R.id.img_top);
            topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
            star1 = (ImageView) view.findViewById(R.id.img_star1);
            star2 = (ImageView) view.findViewById(R.id.img_star2);
            star3 = (ImageView) view.findViewById(R.id.img_star3);
            star4 = (ImageView) view.findViewById(R.id.img_star4);
            star5 = (ImageView) view.findViewById(R.id.img_star5);
            price = (TextView) view.findViewById(R.id.tv_price);
            area = (TextView) view.findViewById(R.id.tv_area);
            type = (TextView) view.findViewById(R.id.tv_type);
            distance = (TextView) view.findViewById(R.id.tv_distance);
            numsLayout = (LinearLayout) view.findViewById(R.id.ll_nums);
            nums = (TextView) view.findViewById(R.id.tv_nums);
            tagFlow = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
            // Limits the tag flow to a single line, so long tag lists are cut off by
            // FlowLayoutViewCenter_New and never make the row taller.
            tagFlow.setMaxLine(1);
            newShopBadge = (ImageView) view.findViewById(R.id.include_xindian);
            chainImage = (ImageView) view.findViewById(R.id.img_lian);
            orderImage = (ImageView) view.findViewById(R.id.img_diandan);

            promoLayout = (LinearLayout) view.findViewById(R.id.ll_youhui);
            promo1Layout = (LinearLayout) view.findViewById(R.id.ll_youhui_1);
            promo1Text = (TextView) view.findViewById(R.id.tv_youhui_1);
            promo2Layout = (LinearLayout) view.findViewById(R.id.ll_youhui_2);
            promo2Text = (TextView) view.findViewById(R.id.tv_youhui_2);


        }
    }

    /**
     * Holds the same views as the plain holder, minus the order icon, plus the picture strip and
     * the product row. Field names match the plain holder so the two binding blocks read alike.
     */
    public class ViewHolder_tuiguang extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout rootLayout;
        public ImageView image;
        public TextView name;
        public ImageView topImage;
        public LinearLayout topLayout;
        public ImageView star1, star2, star3, star4, star5;
        public TextView price;
        public TextView area;
        public TextView type;
        public TextView distance;
        public LinearLayout numsLayout;
        public TextView nums;
        public FlowLayoutViewCenter_New tagFlow;
        public ImageView newShopBadge;
        public ImageView chainImage;


        //优惠
        public LinearLayout promoLayout;
        public LinearLayout promo1Layout;
        public TextView promo1Text;
        public LinearLayout promo2Layout;
        public TextView promo2Text;

        //图片
        public LinearLayout picLayout;
        /**
         * Container for the distance and promo area. The bind step toggles it through the
         * hasdistance flag.
         */
        public RelativeLayout productLayout;

        public ViewHolder_tuiguang(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            rootLayout = (LinearLayout)itemView.findViewById(R.id.ll_root);
            image = (ImageView) view.findViewById(R.id.img);
            name = (TextView) view.findViewById(R.id.tv_name);
            topImage = (ImageView) view.findViewById(R.id.img_top);
            topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
            star1 = (ImageView) view.findViewById(R.id.img_star1);
            star2 = (ImageView) view.findViewById(R.id.img_star2);
            star3 = (ImageView) view.findViewById(R.id.img_star3);
            star4 = (ImageView) view.findViewById(R.id.img_star4);
            star5 = (ImageView) view.findViewById(R.id.img_star5);
            price = (TextView) view.findViewById(R.id.tv_price);
            area = (TextView) view.findViewById(R.id.tv_area);
            type = (TextView) view.findViewById(R.id.tv_type);
            distance = (TextView) view.findViewById(R.id.tv_distance);
            numsLayout = (LinearLayout) view.findViewById(R.id.ll_nums);
            nums = (TextView) view.findViewById(R.id.tv_nums);
            tagFlow = (FlowLayoutViewCenter_New) view.findViewById(R.id.flow_tag);
            tagFlow.setMaxLine(1);
            newShopBadge = (ImageView) view.findViewById(R.id.include_xindian);
            chainImage = (ImageView) view.findViewById(R.id.img_lian);

            promoLayout = (LinearLayout) view.findViewById(R.id.ll_youhui);
            promo1Layout = (LinearLayout) view.findViewById(R.id.ll_youhui_1);
            promo1Text = (TextView) view.findViewById(R.id.tv_youhui_1);
            promo2Layout = (LinearLayout) view.findViewById(R.id.ll_youhui_2);
            promo2Text = (TextView) view.findViewById(R.id.tv_youhui_2);

            //图片
            picLayout = (LinearLayout) view.findViewById(R.id.ll_pic);

            //商品  （距离和商品string）
            productLayout = (RelativeLayout) view.findViewById(R.id.rl_product);


        }
    }

    /**
     * Only stores the flag. Nothing in the adapter's binding reads it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null and footer-type entries, because each one is given
        // its own row.
        return items.size();
    }
}
