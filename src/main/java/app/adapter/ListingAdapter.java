/*
 * Renders a list of AdItem3 listings in one of three row layouts, chosen by each item's type code
 * 0, 1 or 2 (TYPE_PERSON, TYPE_YELLOW, TYPE_OTHER). getItemViewType and getViewTypeCount tell the
 * list which recycled rows may be handed back for each type. getView then either inflates a row
 * and caches its child views in the matching holder stored as the row's tag, or reuses a recycled
 * row through that tag, and fills every field from the item. Images load through Glide from
 * ApiConstants.IMAGE_BASE_URL plus the item's path, with one shared placeholder drawable.
 * highlightKeyword is a separate helper that marks keyword matches in a TextView.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.image.RoundedCornersTransform;
import app.listener.ImageLoadListener;
import app.model.AdItem3;
import image.ImageOptions;
import util.AppUtils;
import app.util.DisplayUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.view.FlowLayoutViewCenter_New;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ListingAdapter extends BaseAdapter {

    /**
     * Type codes returned by AdItem3.getType. getView compares against the literals 0, 1 and 2
     * rather than these constants, so the two must stay equal.
     */
    public final static int TYPE_PERSON                            = 0;
    public final static int TYPE_YELLOW                          = 1;
    public final static int TYPE_OTHER                          = 2;

    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat monthDayFormat                                      = new SimpleDateFormat("MM月dd日");
    public SimpleDateFormat yearFormat                                       = new SimpleDateFormat("yyyy");
    public Activity activity;
    public boolean enabled=true;
    public ImageView imageView;
    public ImageLoader imageLoader 							= ImageLoader.getInstance();
    public ImageLoadingListener loadingListener 				= new ImageLoadListener();
    public String keyword="";
    public ImageOptions imageOptions;

    public static final String LABEL_FIRST                    = "个人";
    public static final String LABEL_SECOND                   = "黄页";
    public List<AdItem3> items;

    /**
     * Pixel values converted from dp once in the constructor and applied to each row's root layout
     * in getView.
     */
    public int paddingLeft,paddingRight,itemTopPadding,bottomPadding,firstItemTopPadding;//item中个view四边的Padding

    public boolean expanded=false;
    /**
     * activity must be non-null: it is used here for dp conversion and later for inflation and
     * Glide requests. items is kept by reference and getCount reads its size live, so changes to
     * the caller's list appear once the list redraws.
     */
    public ListingAdapter(Activity activity, List<AdItem3> items, String keyword) {
        monthDayFormat= AppUtils.configureDateFormat(monthDayFormat);
        yearFormat=AppUtils.configureDateFormat(yearFormat);
        this.expanded=false;
        this.items = items;
        this.activity = activity;
        this.keyword=keyword;
        new RoundedCornersTransform(DisplayUtils.dp2px( activity, 4));
        // One options object is shared by all image loads. It uses the same drawable while
        // loading, on error, and when the load model is null.
        imageOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        paddingLeft = DisplayUtils.dp2px( activity, 15);
        paddingRight = DisplayUtils.dp2px( activity, 15);
        itemTopPadding = DisplayUtils.dp2px( activity, 15);
        bottomPadding = DisplayUtils.dp2px( activity, 15);
        // The first row gets 10dp of top padding and later rows get 15dp; left, right and bottom
        // padding are 15dp for all rows.
        firstItemTopPadding = DisplayUtils.dp2px( activity, 10);
    }

    /**
     * Matches case-insensitively by lowercasing both strings, then places each span at the
     * matching index in the original text. For source "Aba ab" and keyword "ab", matches are found
     * at 0 and 4, giving spans [0,2) and [4,6). An empty source leaves the TextView's text
     * unchanged.
     */
    public void highlightKeyword(String source, String keyword, TextView textView)
    {
        if(!source.equals("")&&!source.equals(null))//source有意义
        {
            int start = 0;
            SpannableString spannableString = new SpannableString(source);
            int i = source.toLowerCase().indexOf(keyword.toLowerCase(),start);
            while(i != -1){//!=:不相等，indexOf(keyword):返回-1 说明此Str中没有它想要的查询的那个字
				spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#ffee00")),
                        i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//起始位置不包括end
                // Resuming after the whole match keeps matches from overlapping: keyword "aa" in
                // "aaa" is highlighted once, at 0, because the next search starts at 2 and finds
                // nothing.
                start = i + keyword.length();
                i = source.toLowerCase().indexOf(keyword.toLowerCase(),start);
            }
            textView.setText(spannableString);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The list's recycler expects this value in 0 to getViewTypeCount()-1, that is 0 to 2, and
        // uses it to pick which recycled row to pass as convertView.
        AdItem3 ad=items.get(position);
        return ad.getType();//自己内部逻辑进行处理数据类型
    }

    @SuppressLint({ "NewApi", "CutPasteId" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonViewHolder personHolder = null;
        YellowViewHolder yellowHolder = null;
        OtherViewHolder otherHolder = null;

        // For a type outside 0 to 2, no branch runs and convertView is returned exactly as passed
        // in, which may be null.
        AdItem3 ad = items.get(position);
        int type= ad.getType();
        if (type == 0) {
            if (convertView == null) {
                personHolder = new PersonViewHolder();
                convertView = View.inflate(activity, R.layout.person_listview_item_new, null);
                personHolder.rootLayout = convertView.findViewById(R.id.rl_root);
                personHolder.image = convertView.findViewById(R.id.img);
                personHolder.picNum = convertView.findViewById(R.id.tv_pic_num);
                personHolder.title = convertView.findViewById(R.id.tv_title);
                personHolder.price = convertView.findViewById(R.id.tv_price);
                personHolder.priceUnit = convertView.findViewById(R.id.tv_price_unit);
                personHolder.tag = convertView.findViewById(R.id.tv_tag);
                personHolder.flowTags = convertView.findViewById(R.id.flow_tag);
                convertView.setTag(personHolder);
            } else {
                // A non-null convertView comes from a row of the same view type, so its tag is a
                // PersonViewHolder. The cast relies on getItemViewType and this branch agreeing.
                personHolder = (PersonViewHolder) convertView.getTag();
            }
            String title = ad.getTitle();
            if (AppUtils.isNotEmpty(title)) {
                // The title is parsed as HTML, so its markup is rendered rather than shown
                // literally. The else branch clears text left over from a recycled row.
                personHolder.title.setText(Html.fromHtml(title));
            } else {
                personHolder.title.setText("");
            }
            String imgUrl = ad.getImage();
            if (AppUtils.isNotEmpty(imgUrl)) {
                com.bumptech.glide.Glide.with(activity)
                        .load(ApiConstants.IMAGE_BASE_URL + imgUrl)
                        .apply(imageOptions)
                        .into(personHolder.image);
            } else {
                personHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }
            // A badge, when present, replaces the picture count. Otherwise the count is shown with
            // 图 appended, so "5" becomes "5图", and the label is hidden for an empty value or "0".
            String pic = ad.getBadge();
            if (AppUtils.isNotEmpty(pic)) {
                personHolder.picNum.setText(pic);
                personHolder.picNum.setVisibility(View.VISIBLE);
            } else {
                pic = ad.getPicCount();
                if (AppUtils.isEmpty(pic) || pic.equals("0")) {
                    personHolder.picNum.setVisibility(View.GONE);
                } else {
                    personHolder.picNum.setText(pic+"图");
                    personHolder.picNum.setVisibility(View.VISIBLE);
                }
            }
            // Each optional field sets visibility in both branches, because a recycled row keeps
            // whatever the previous item showed.
            String price = ad.getPrice();
            if (AppUtils.isNotEmpty(price)) {
                personHolder.price.setText(Html.fromHtml(price));
                personHolder.price.setVisibility(View.VISIBLE);
            } else {
                personHolder.price.setVisibility(View.GONE);
            }
            String priceUnit = ad.getPriceUnit();
            if (AppUtils.isNotEmpty(priceUnit)) {
                personHolder.priceUnit.setText(Html.fromHtml(priceUnit));
                personHolder.priceUnit.setVisibility(View.VISIBLE);
            } else {
                personHolder.priceUnit.setVisibility(View.GONE);
            }
            String tag = ad.getTag();
            if (AppUtils.isNotEmpty(tag)) {
                personHolder.tag.setText(tag);
                personHolder.tag.setVisibility(View.VISIBLE);
            } else {
                personHolder.tag.setVisibility(View.GONE);
            }
            // Old tag views are cleared first, since a reused row still holds the previous item's
            // tags. Empty tag strings are skipped, and the flow layout is capped with
            // setMaxLine(1).
            personHolder.flowTags.removeAllViews();
            //添加个性化标签
            personHolder.flowTags.setMaxLine(1);
            ArrayList<String> tags =ad.getTags();
            if (tags != null && tags.size()>0) {
                for (int j = 0; j < tags.size(); j++) {
                    title = tags.get(j);
                    if (AppUtils.isNotEmpty(title)) {
                        View vTag = View.inflate(activity, R.layout.include_person_list_tag, null);
                        TextView textView = (TextView) vTag.findViewById(R.id.tv_tag);
                        textView.setText(title);
                        personHolder.flowTags.addView(vTag);
                    }
                }
            }
            // Padding is set on every bind, because a recycled row can move between position 0 and
            // later positions.
            if(position == 0) {
                personHolder.rootLayout.setPadding(paddingLeft, firstItemTopPadding, paddingRight, bottomPadding);
            }else {
                personHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight, bottomPadding);
            }
        } else if (type == 1) {
            if (convertView == null) {
                yellowHolder = new YellowViewHolder();
                convertView = View.inflate(activity, R.layout.yellow_listview_item_new, null);
                yellowHolder.rootLayout = convertView.findViewById(R.id.rl_root);
                yellowHolder.image = convertView.findViewById(R.id.img);
                yellowHolder.title = convertView.findViewById(R.id.tv_title);
                yellowHolder.price = convertView.findViewById(R.id.tv_price);
                yellowHolder.priceUnit = convertView.findViewById(R.id.tv_price_unit);
                yellowHolder.flowTags = convertView.findViewById(R.id.flow_tag);
                yellowHolder.contacter = convertView.findViewById(R.id.tv_contacter);
                yellowHolder.promotion = convertView.findViewById(R.id.tv_tuiguang);
                convertView.setTag(yellowHolder);
            } else {
                yellowHolder = (YellowViewHolder) convertView.getTag();
            }
            String imgUrl = ad.getImage();
            if (AppUtils.isNotEmpty(imgUrl)) {
                // Unlike the other two layouts, this image is center-cropped. The options are
                // applied before centerCrop in the chain.
                com.bumptech.glide.RequestBuilder
                        js = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
                        .load(ApiConstants.IMAGE_BASE_URL + imgUrl)
                        .apply(imageOptions)
                        .centerCrop();
                        js.into(yellowHolder.image);
            } else {
                yellowHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }
            String ads_title = ad.getTitle();
            if (AppUtils.isNotEmpty(ads_title)) {
                yellowHolder.title.setText(Html.fromHtml(ads_title));
            } else {
                yellowHolder.title.setText("");
            }
            // In this layout the badge fills the promotion label instead of a picture count, and
            // there is no picture-count fallback.
            String promotion = ad.getBadge();
            if (AppUtils.isNotEmpty(promotion)) {
                yellowHolder.promotion.setText(promotion);
                yellowHolder.promotion.setVisibility(View.VISIBLE);
            } else {
                yellowHolder.promotion.setVisibility(View.GONE);
            }
            String price = ad.getPrice();
            if (AppUtils.isNotEmpty(price)) {
                yellowHolder.price.setText(Html.fromHtml(price));
                yellowHolder.price.setVisibility(View.VISIBLE);
            } else {
                yellowHolder.price.setVisibility(View.GONE);
            }
            String priceUnit = ad.getPriceUnit();
            if (AppUtils.isNotEmpty(priceUnit)) {
                yellowHolder.priceUnit.setText(Html.fromHtml(priceUnit));
                yellowHolder.priceUnit.setVisibility(View.VISIBLE);
            } else {
                yellowHolder.priceUnit.setVisibility(View.GONE);
            }
            String contacter = ad.getContacter();
            if (AppUtils.isNotEmpty(contacter)) {
                yellowHolder.contacter.setText(contacter);
                yellowHolder.contacter.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the contact label's space in the layout when no
                // contact is given.
                yellowHolder.contacter.setVisibility(View.INVISIBLE);
            }
            yellowHolder.flowTags.removeAllViews();
            //添加个性化标签
            yellowHolder.flowTags.setMaxLine(1);
            // Same tag handling as the person row: previous tags are cleared, empty strings are
            // skipped, and the same include_person_list_tag layout is used for each tag.
            ArrayList<String> tags = ad.getTags();
            if (tags != null && tags.size()>0) {
                for (int j = 0; j < tags.size(); j++) {
                    ads_title = tags.get(j);
                    if (AppUtils.isNotEmpty(ads_title)) {
                        View vTag = View.inflate(activity, R.layout.include_person_list_tag, null);
                        TextView textView = (TextView) vTag.findViewById(R.id.tv_tag);
                        textView.setText(ads_title);
                        yellowHolder.flowTags.addView(vTag);
                    }
                }
            }
            if(position == 0) {
                yellowHolder.rootLayout.setPadding(paddingLeft, firstItemTopPadding, paddingRight, bottomPadding);
            }else {
                yellowHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight, bottomPadding);
            }
        } else if (type == 2) {
            if (convertView == null) {
                otherHolder = new OtherViewHolder();
                // This layout has no price, price unit or tag views; its holder adds a language
                // label instead.
                convertView = View.inflate(activity, R.layout.yellow_listview_item_other, null);
                otherHolder.rootLayout = convertView.findViewById(R.id.rl_root);
                otherHolder.image = convertView.findViewById(R.id.img);
                otherHolder.picNum = convertView.findViewById(R.id.tv_pic_num);
                otherHolder.title = convertView.findViewById(R.id.tv_title);
                otherHolder.contacter = convertView.findViewById(R.id.tv_contacter);
                otherHolder.language = convertView.findViewById(R.id.tv_language);
                convertView.setTag(otherHolder);
            } else {
                otherHolder = (OtherViewHolder) convertView.getTag();
            }
            String ads_title = ad.getTitle();
            if (AppUtils.isNotEmpty(ads_title)) {
                otherHolder.title.setText(Html.fromHtml(ads_title));
            } else {
                otherHolder.title.setText("");
            }
            String imgUrl = ad.getImage();
            if (AppUtils.isNotEmpty(imgUrl)) {
                com.bumptech.glide.Glide.with(activity)
                        .load(ApiConstants.IMAGE_BASE_URL + imgUrl)
                        .apply(imageOptions)
                        .into(otherHolder.image);
            } else {
                otherHolder.image.setImageResource(R.drawable.pic_loading_nopic);
            }
            // Only the badge fills picNum here; unlike the person row, getPicCount is not
            // consulted.
            String pic = ad.getBadge();
            if (AppUtils.isNotEmpty(pic)) {
                otherHolder.picNum.setText(pic);
                otherHolder.picNum.setVisibility(View.VISIBLE);
            } else {
                otherHolder.picNum.setVisibility(View.GONE);
            }
            String contacter = ad.getContacter();
            if (AppUtils.isNotEmpty(contacter)) {
                otherHolder.contacter.setText(contacter);
                otherHolder.contacter.setVisibility(View.VISIBLE);
            } else {
                otherHolder.contacter.setVisibility(View.GONE);
            }
            String language = ad.getLanguage();
            if (AppUtils.isNotEmpty(language)) {
                otherHolder.language.setText(language);
                otherHolder.language.setVisibility(View.VISIBLE);
            } else {
                otherHolder.language.setVisibility(View.GONE);
            }
            if (position == 0) {
                otherHolder.rootLayout.setPadding(paddingLeft, firstItemTopPadding, paddingRight, bottomPadding);
            } else {
                otherHolder.rootLayout.setPadding(paddingLeft, itemTopPadding, paddingRight, bottomPadding);
            }
        }

        return convertView;
    }

    /**
     * Child views are found once at inflation and stored in the row's tag, so rebinding a recycled
     * row skips findViewById.
     */
    public class PersonViewHolder {//个人信息
        public RelativeLayout rootLayout;//根布局容器
        public ImageView image;//图片
        public TextView picNum;//图片标签
        public TextView title;//标题标签
        public TextView price;//价格
        public TextView priceUnit;//货币单位
        public TextView tag;
        public FlowLayoutViewCenter_New flowTags;
    }

    public class YellowViewHolder {//黄页
        public RelativeLayout rootLayout;//根布局容器
        public ImageView image;//图片
        public TextView title;//标题标签
        public TextView price;//价格
        public TextView priceUnit;//货币单位
        public TextView contacter;//联系人
        public FlowLayoutViewCenter_New flowTags;
        public TextView promotion;//推广
    }

    public class OtherViewHolder {//其他
        public RelativeLayout rootLayout;//根布局容器
        public ImageView image;//图片
        public TextView picNum;//图片标签
        public TextView title;//标题标签
        public TextView contacter;//联系人
        public TextView language;//语言
    }
    /**
     * Must cover every value getItemViewType can return; three matches the type codes 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the AdItem3 itself, unlike getItemId, which returns the position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same item gets a different id if items is reordered or
        // changed.
        return position;
    }

    public void setExpanded(boolean isExpand)
    {
        this.expanded=isExpand;
    }
}
