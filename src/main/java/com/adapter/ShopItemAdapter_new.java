/*
 * Binds a list of MapPoi records to shop rows in a RecyclerView, mapping generic MapPoi getters
 * onto row widgets: picture, name, icons, stars, count, price, tag chips, distance, opening status
 * and up to two discount links. listType, fixed at construction, picks how the name is rendered
 * and which separator line is hidden; the search type highlights FilterState.regionName inside the
 * name. getItemViewType picks a full row or a footer row per entry, and onCreateViewHolder and
 * onBindViewHolder branch on that choice. Tapping a row opens ShopDetailAct, and tapping a
 * discount opens ZhuantiAct with that discount's link.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ZhuantiAct;
import com.view.FlowLayoutViewCenter_New;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.model.MapPoi;
import app.model.ProfileBean;
import util.AppUtils;

import image.ImageOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShopItemAdapter_new extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Month-day formatter; the constructor replaces it with whatever
     * AppUtils.withVancouverTimeZone returns for it.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

    /**
     * Possible values of listType; onBindViewHolder compares against them to choose name rendering
     * and separator-line handling.
     */
    public static final String TYPE_LIST = "dianpu_list";
    public static final String TYPE_SEARCH_LIST = "dianpu_search_list";
    public static final String TYPE_MAP_LIST = "dianpu_map_list";
    public static final String TYPE_DETAIL_LIST = "dianpu_detail_list";
    public static final String TYPE_MEISHI_HOME_LIST = "dianpu_meishi_home_list";
    public boolean isEnable = true;
    public Context context;
    /**
     * Read by position in every bind and sized by getItemCount, so it must not be null.
     */
    public List<MapPoi> shops;
    public ImageLoader imageLoader;
    public ImageOptions imageOptions;
    public boolean isLoading = false;
    public String listType = TYPE_LIST;

    public ImageView imageView;


    /**
     * listType must be non-null because onBindViewHolder calls equals on it.
     */
    public ShopItemAdapter_new(Context context, List<MapPoi> shops, String listType) {
        super();
        imageLoader = ImageLoader.getInstance();
        sdf = AppUtils.withVancouverTimeZone(sdf);
        this.isLoading = false;
        this.shops = shops;
        this.context = context;
        this.listType = listType;

        // The same no-picture drawable is used while loading, for an empty address and for a
        // failed load.
        imageOptions = new ImageOptions().setLoadingResource(R.drawable.pic_loading_nopic)
                .setEmptyUriResource(R.drawable.pic_loading_nopic).setFailResource(R.drawable.pic_loading_nopic);

    }


    /**
     * 高亮显示
     * <p/>
     * s 需要显示的字符串
     * <p/>
     * s1 需要高亮的字符
     */
    public void highlightText(String s, String s1, TextView mTextView) {
        // Builds HTML by scanning s case-insensitively for each occurrence of s1 and wrapping the
        // match, in the original casing of s, in an orange font tag. Example: s "Noodle House", s1
        // "noo": the match at 0 appends "" and then the tagged "Noo", pIndex becomes 3, the next
        // search finds nothing, and the tail "dle House" is appended.
        String s3 = "";

        // An empty s returns at once and leaves the TextView as it was.
        if (s.equals("") || s.equals(null)) {
            return;
        }
        int pIndex = 0;
        for (int mIndex = s.toLowerCase().indexOf(s1.toLowerCase(), 0); mIndex != -1; mIndex = s.toLowerCase().indexOf(s1.toLowerCase(), pIndex)) {
            s3 += s.substring(pIndex, mIndex);
            s3 += "<font color=\"#ff7f00\">" + s.substring(mIndex, s1.length() + mIndex) + "</font>";
            // The search resumes just past the match, so matches never overlap; "aaa" with "aa"
            // tags only the first two letters.
            pIndex = mIndex + s1.length();
        }
        // Appends whatever text follows the last match, or the whole string when nothing matched.
        if (pIndex < s.length()) {
            s3 += s.substring(pIndex, s.length());
        }

        mTextView.setText(Html.fromHtml(s3));
    }


    /**
     * Row type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    static class MyViewType {
        static final int NORMAL = 0;//普通加载
        static final int FOOTER = 1;//脚布局
    }

    @Override
    public int getItemViewType(int position) {
        MapPoi shop = shops.get(position);
        if (shop != null && !shop.isVisible()) {
            return MyViewType.NORMAL;
        } else {
            return MyViewType.FOOTER;
        }
    }

    // 创建新View，被LayoutManager所调用
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than NORMAL gets the footer layout.
        if (viewType == MyViewType.NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_listview_item_202302, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_list_footer_new, viewGroup, false);
            FooterViewHolder vh = new FooterViewHolder(view);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only shop rows are bound; footer holders carry no data and stay as they were created.
        if (holder instanceof ViewHolder) {//ViewHolder 用于保存界面上的控件
            final MapPoi shop = shops.get(position);

            ViewHolder myHolder = (ViewHolder) holder;


            // The listener is set again on every bind so a recycled row opens the shop it now
            // shows; shop is final so the anonymous listener can capture it.
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopDetailAct.class);
                    intent.putExtra("sid", shop.getKey());
                    intent.putExtra("catid", shop.getCode());
                    context.startActivity(intent);
                }
            });

            // getCity supplies the image path, which is prefixed with ApiConstants.deviceId to
            // form the address; a blank value shows the no-picture drawable directly and starts no
            // load.
            String faceUrl = shop.getCity();
            if (AppUtils.isNotBlank(faceUrl)) {
                faceUrl = ApiConstants.deviceId + faceUrl;
                Glide.with(context).load(faceUrl).apply(imageOptions).into(myHolder.image);
            } else {
                myHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }
            // Read at bind time, so each bind uses whatever region name FilterState holds at that
            // moment.
            String cityName = FilterState.regionName;
            String name = shop.getName();
            // The four non-search types all render the name as HTML.
            if (listType.equals(TYPE_LIST) || listType.equals(TYPE_MAP_LIST) || listType.equals(TYPE_DETAIL_LIST) || listType.equals(TYPE_MEISHI_HOME_LIST)) {
                myHolder.name.setText(Html.fromHtml(name));
                if (listType.equals(TYPE_DETAIL_LIST)) {
                    // Detail lists hide the line only on the last row and show it on every other
                    // row.
                    if (position == shops.size() - 1) {
                        myHolder.line.setVisibility(View.GONE);
                    } else {
                        myHolder.line.setVisibility(View.VISIBLE);
                    }
                } else if (listType.equals(TYPE_MEISHI_HOME_LIST) || listType.equals(TYPE_LIST)) {
                    // Plain and home lists hide the top line only above the first row.
                    if (position == 0) {
                        myHolder.topLine.setVisibility(View.GONE);
                    } else {
                        myHolder.topLine.setVisibility(View.VISIBLE);
                    }
                }
            } else if (listType.equals(TYPE_SEARCH_LIST)) {
                // With an empty region name, the name is shown as HTML without highlighting.
                if (cityName.equals("")) {
                    myHolder.name.setText(Html.fromHtml(name));
                } else {
                    highlightText(name, cityName, myHolder.name);
                }
            }
            // Each of these three fields shows its icon only when it is exactly "1". Both branches
            // set visibility because rows are recycled and would otherwise keep the previous
            // shop's icons.
            String archive = shop.getZone();
            String fans = shop.getCategory();
            String dell = shop.getPhone();
            if (AppUtils.isNotBlank(archive) && archive.equals("1")) {
                myHolder.bookingImage.setVisibility(View.VISIBLE);
            } else {
                myHolder.bookingImage.setVisibility(View.GONE);
            }

            if (AppUtils.isNotBlank(fans) && fans.equals("1")) {
                myHolder.outsideImage.setVisibility(View.VISIBLE);
            } else {
                myHolder.outsideImage.setVisibility(View.GONE);
            }
            if (AppUtils.isNotBlank(dell) && dell.equals("1")) {
                myHolder.orderImage.setVisibility(View.VISIBLE);
            } else {
                myHolder.orderImage.setVisibility(View.GONE);
            }


            //今日推介

            if (shop.getScore() == 1) {
                // A score of exactly 1 shows both the top image and its layout; any other score
                // hides both.
                myHolder.topImage.setVisibility(View.VISIBLE);
                myHolder.topLayout.setVisibility(View.VISIBLE);
            } else {
                myHolder.topImage.setVisibility(View.GONE);
                myHolder.topLayout.setVisibility(View.GONE);
            }

            //星级判断
            String starsText = shop.getArea();
            // getArea supplies the star text, and the five star views are passed in order from
            // first to fifth.
            AppUtils.setStarRatingHalf(new ImageView[]{myHolder.star1, myHolder.star2, myHolder.star3, myHolder.star4, myHolder.star5}, starsText);

            String numsText = shop.getRating();
            // A count of "0" hides the whole count layout rather than showing zero.
            if (numsText.equals("0")) {
                myHolder.numsLayout.setVisibility(View.GONE);
            } else {
                myHolder.numsLayout.setVisibility(View.VISIBLE);
                myHolder.nums.setText(numsText);
            }
            String priceText = shop.getBrief();
            // A blank or "0" price hides the label; for example, "25" is shown as "$25/人".
            if (AppUtils.isNotBlank(priceText) && !priceText.equals("0")) {
                myHolder.price.setText("$" + priceText + "/人");
                myHolder.price.setVisibility(View.VISIBLE);
            } else {
                myHolder.price.setVisibility(View.GONE);
            }
            // Any positive rank shows the chain icon.
            if (shop.getRank() > 0) {
                myHolder.chainImage.setVisibility(View.VISIBLE);
            } else {
                myHolder.chainImage.setVisibility(View.GONE);
            }


            // Hidden first, so the check below only has to turn it on for a "1" value.
            myHolder.newShopBadge.setVisibility(View.GONE);
            String newShop = shop.getRate();
            if (AppUtils.isNotBlank(newShop) && newShop.equals("1")) {
                myHolder.newShopBadge.setVisibility(View.VISIBLE);
            }

            // Chips are rebuilt on every bind, since a recycled row would otherwise keep chips
            // from earlier shops. They are added in a fixed order: popularity, quality, assured
            // merchant, bichibang, the summary tag, then the link tags.
            myHolder.tagFlow.removeAllViews();

            //人气
            String renqi = shop.getReviews();
            if (AppUtils.isNotBlank(renqi) && renqi.equals("1")) {
                View tagView = View.inflate(context, R.layout.include_shop_item_tag_renqi_list_new, null);
                myHolder.tagFlow.addView(tagView);
            }
            //优质
            String youzhi = shop.getCount();
            if (AppUtils.isNotBlank(youzhi) && youzhi.equals("1")) {
                View tagView = View.inflate(context, R.layout.include_shop_item_tag_youzhi_list_new, null);
                myHolder.tagFlow.addView(tagView);
            }
            //安心商家
            String anxin = shop.getSortKey();
            boolean anxinBoolean = AppUtils.isNotBlank(anxin) && anxin.equals("1");
            if (anxinBoolean) {//安心
                View tagView = View.inflate(context, R.layout.include_shop_item_tag_anxin_shangjia_list, null);
                myHolder.tagFlow.addView(tagView);
            }
            String bichibang = shop.getPinType();
            if (AppUtils.isNotBlank(bichibang) && bichibang.equals("1")) {
                View tagView = View.inflate(context, R.layout.include_shop_item_tag_bichibang, null);
                myHolder.tagFlow.addView(tagView);
            }
            String tag = shop.getSummary();
            if (AppUtils.isNotBlank(tag)) { //normal
                View tagView = View.inflate(context, R.layout.include_shop_item_tag_normal_new, null);
                TextView tagText = tagView.findViewById(R.id.tv_tag);

                tagText.setText(tag);
                myHolder.tagFlow.addView(tagView);
            }
            String shopsTag = shop.getLink();
            if (AppUtils.isNotBlank(shopsTag)) {
                // Each comma-separated piece becomes its own chip; for example, "a,b" gives the
                // chips "a" and "b".
                String[] tags = shopsTag.split(",");
                if (tags != null) {
                    for (String tag2 : tags) {
                        View tagView = View.inflate(context, R.layout.include_shop_item_tag_special_new, null);
                        TextView tagText = tagView.findViewById(R.id.tv_tag);
                        tagText.setText("" + tag2);
                        myHolder.tagFlow.addView(tagView);
                    }
                }
            }
            // The flow is shown only when at least one chip was added above.
            if (myHolder.tagFlow.getChildCount() > 0) {
                myHolder.tagFlow.setVisibility(View.VISIBLE);
            } else {
                myHolder.tagFlow.setVisibility(View.GONE);
            }

            //区域
            String area = shop.getImageUrl();
            // getImageUrl supplies the area text and getAddressLine the category text.
            myHolder.area.setText(area);
            String cate = shop.getAddressLine();
            myHolder.type.setText(cate);


            //距离
            float distance = shop.getWeight();
            // Distance is in meters; -1, or one million and above, hides the label. Below 1000 it
            // shows whole meters, so 850 gives "850m"; otherwise it shows kilometers with one
            // decimal, so 2340 becomes 2.34 and is shown as "2.3km".
            if (distance == -1 || distance >= 1E06F) {
                myHolder.distance.setVisibility(View.GONE);
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                float kilometer = distance / 1000;
                if (kilometer < 1.0f) {
                    myHolder.distance.setText((int) distance + "m");
                } else {
                    myHolder.distance.setText(df.format(kilometer) + "km");
                }
                myHolder.distance.setVisibility(View.VISIBLE);
            }


            //营业状态
            String statusCode = shop.getThumbnail();

            // "0" shows a red resting label with getShortDesc as the HTML time text, "1" shows a
            // green open label with getUnit, and a blank code clears both texts.
            if (AppUtils.isNotBlank(statusCode)) {
                if (statusCode.equals("0")) {//休息
                    String timeValue = shop.getShortDesc();

                    myHolder.timeStatus.setText("休息中");
                    myHolder.timeStatus.setTextColor(0xffd93131);
                    if (AppUtils.isNotBlank(timeValue)) {
                        myHolder.time.setText(Html.fromHtml(timeValue));
                    } else {
                        myHolder.time.setText("");
                    }
                } else if (statusCode.equals("1")) {//营业
                    String timeValue = shop.getUnit();

                    myHolder.timeStatus.setText("营业中");
                    myHolder.timeStatus.setTextColor(0xff1eb33a);
                    if (AppUtils.isNotBlank(timeValue)) {
                        myHolder.time.setText(Html.fromHtml("" + timeValue));
                    } else {
                        myHolder.time.setText("");
                    }
                }
            } else {
                myHolder.timeStatus.setText("");
                myHolder.time.setText("");
            }


            //优惠图标
            ArrayList<ProfileBean> discounts = shop.getPhotos();


            // At most the first two discounts are shown, and with exactly one the second slot is
            // hidden. Each slot's listener opens ZhuantiAct with that discount's getLocation as
            // the "url" extra.
            if (AppUtils.isListNotEmpty(discounts)) {
                myHolder.discountLayout.setVisibility(View.VISIBLE);
                if (discounts.size() == 1) {
                    ProfileBean discount = discounts.get(0);
                    String discountTitle = discount.getBio();
                    myHolder.discount1.setText(Html.fromHtml(discountTitle));
                    myHolder.discount2Layout.setVisibility(View.GONE);
                    myHolder.discount1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class).putExtra("url", discount.getLocation()));
                        }
                    });
                } else {
                    // With two or more discounts, both slots are filled from indexes 0 and 1, and
                    // any further entries are ignored.
                    myHolder.discount2Layout.setVisibility(View.VISIBLE);

                    ProfileBean discount = discounts.get(0);
                    String discountTitle = discount.getBio();
                    myHolder.discount1.setText(Html.fromHtml(discountTitle));

                    myHolder.discount1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class).putExtra("url", discount.getLocation()));
                        }
                    });

                    ProfileBean discount2 = discounts.get(1);
                    String discountTitle2 = discount2.getBio();
                    myHolder.discount2.setText(Html.fromHtml(discountTitle2));

                    myHolder.discount2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ZhuantiAct.class).putExtra("url", discount2.getLocation()));
                        }
                    });

                }
            } else {
                myHolder.discountLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof FooterViewHolder) {

        }
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public int getItemCount() {
        // Counts every entry in shops, including those that getItemViewType turns into footer
        // rows.
        return shops.size();
    }

    /**
     * Holds every widget of a shop row, each looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public View root;
        public ImageView image;
        public TextView name;
        public ImageView topImage;
        public LinearLayout topLayout;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public TextView price;
        public TextView area;
        public TextView type;
        public TextView distance;
        public LinearLayout numsLayout;
        public TextView nums;
        public TextView line;
        public TextView timeStatus;
        public TextView time;
        public FlowLayoutViewCenter_New tagFlow;
        public ImageView newShopBadge;
        public TextView topLine;
        public ImageView chainImage, bookingImage, outsideImage, orderImage;

        public LinearLayout discountLayout;
        public LinearLayout discount1Layout;
        public TextView discount1;


        public LinearLayout discount2Layout;
        public TextView discount2;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            rootLayout = root.findViewById(R.id.ll_root);
            image = root.findViewById(R.id.img);
            name = root.findViewById(R.id.tv_name);
            topImage = root.findViewById(R.id.img_top);
            topLayout = root.findViewById(R.id.ll_top);
            star1 = root.findViewById(R.id.img_star1);
            star2 = root.findViewById(R.id.img_star2);
            star3 = root.findViewById(R.id.img_star3);
            star4 = root.findViewById(R.id.img_star4);
            star5 = root.findViewById(R.id.img_star5);
            price = root.findViewById(R.id.tv_price);
            area = root.findViewById(R.id.tv_area);
            type = root.findViewById(R.id.tv_type);
            distance = root.findViewById(R.id.tv_distance);
            numsLayout = root.findViewById(R.id.ll_nums);
            nums = root.findViewById(R.id.tv_nums);
            line = root.findViewById(R.id.tv_shop_item_line);
            timeStatus = root.findViewById(R.id.tv_time_status);
            time = root.findViewById(R.id.tv_time);
            tagFlow = (FlowLayoutViewCenter_New) root.findViewById(R.id.flow_tag);
            // The tag flow is set up once per holder with setMaxLine(1) rather than on every bind.
            tagFlow.setMaxLine(1);
            newShopBadge = root.findViewById(R.id.include_xindian);
            topLine = root.findViewById(R.id.tv_line_top);
            chainImage = root.findViewById(R.id.img_lian);

            bookingImage = root.findViewById(R.id.img_ding);
            outsideImage = root.findViewById(R.id.img_wai);
            orderImage = root.findViewById(R.id.img_diandan);


            discountLayout = root.findViewById(R.id.ll_youhui);
            discount1Layout = root.findViewById(R.id.ll_youhui_1);
            discount1 = root.findViewById(R.id.tv_youhui_1);

            discount2Layout = root.findViewById(R.id.ll_youhui_2);
            discount2 = root.findViewById(R.id.tv_youhui_2);
        }
    }

    /**
     * Holder for the footer row; nothing is bound into it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View view) {
            super(view);
        }

    }
}
