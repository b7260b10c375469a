/*
 * Binds a list of MapPoi shops to list rows. Each row shows up to three photos, stars, review
 * count, price, tags, address, distance and a favourite toggle. listType chooses the lower part of
 * the row: TYPE_HOT_NEW shows detail, review and share buttons, and TYPE_POPULAR_DINING shows a
 * tappable brand-story line instead. Because rows are recycled through a view holder, each
 * conditional view has its visibility set on every bind, so state from the previous shop does not
 * carry over. Photos load through Universal Image Loader, and taps start activities or call into
 * the hosting Activity when it is a ShopSpecialList.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopPinpaiGushiDetail;
import com.selmevia.www.ShopSpecialList;
import com.view.RoundAngleFrameLayout;
import com.view.TextViewNotLongClick;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.MapPoi;
import app.popup.SharePopupWindow;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShopListAdapter4 extends BaseAdapter {
    /**
     * getView compares these values with listType to pick the action bar or the brand-story line.
     */
    public static final String TYPE_HOT_NEW = "remen_xindian";
    public static final String TYPE_POPULAR_DINING = "renqi_canting";

    public Activity activity;
    public ImageView badgeView;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    public boolean enabled = true;
    public ImageLoader imageLoader = ImageLoader.getInstance();	//延迟加载图片
    /**
     * One shared listener receives the load callbacks for every photo.
     */
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public DisplayImageOptions displayOptions;
    /**
     * When true, photo slots still appear, but they get a null URI and so show the placeholder.
     */
    public boolean imagesDisabled = false;

    public List<MapPoi> shops;
    public String listType = TYPE_HOT_NEW;

    public ShopListAdapter4(Activity activity, List<MapPoi> shops, String listType) {
        this.dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.imagesDisabled = false;
        this.shops = shops;
        this.activity = activity;
        this.listType = listType;
        // The same placeholder drawable is shown while loading, for an empty URI and on failure.
        // Photos are cached on disk but not in memory, and are decoded subsampled as RGB_565 to
        // cut bitmap memory.
        displayOptions = new DisplayImageOptions.Builder()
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
    }

    /**
     * Wraps every case-insensitive match of target in an orange font tag, keeping the original
     * casing. For example, content "Pizza Pie" and target "pi" give "<font…>Pi</font>zza
     * <font…>Pi</font>e". An empty content returns early and leaves tv's current text unchanged.
     */
    public void highlightText(String content,String target,TextView tv){
        String text="";
        if(content.equals("") || content.equals(null))
        {
            return;
        }
        int start = 0;
        // Both sides are lowercased so the search ignores case, while the substrings come from the
        // original content and keep their casing.
        int index = content.toLowerCase().indexOf(target.toLowerCase(), 0);
        // start marks the end of the last match, so each search resumes after it and matches never
        // overlap. For example, content "aaa" and target "aa" give one match at index 0 and a
        // plain tail "a".
        while(index != -1){
            text += content.substring(start, index);
            text += "<font color=\"#ff7f00\">"+content.substring(index, index+target.length())+"</font>";
            start = index+target.length();
            index = content.toLowerCase().indexOf(target.toLowerCase(), start);
        }
        // Appends the text after the last match, or all of content when nothing matched.
        if(start<content.length()){
            text += content.substring(start, content.length());
        }
        tv.setText(Html.fromHtml(text));
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "NewApi", "CutPasteId" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MapPoi shop = shops.get(position);
        ShopViewHolder viewHolder = null;

        // Only a new row is inflated and all its children looked up. A recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.shop_listview_item_special, null);
            viewHolder = new ShopViewHolder();

            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.star1 = (ImageView) convertView.findViewById(R.id.img_star1);
            viewHolder.star2 = (ImageView) convertView.findViewById(R.id.img_star2);
            viewHolder.star3 = (ImageView) convertView.findViewById(R.id.img_star3);
            viewHolder.star4 = (ImageView) convertView.findViewById(R.id.img_star4);
            viewHolder.star5 = (ImageView) convertView.findViewById(R.id.img_star5);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.numsLayout = (LinearLayout) convertView.findViewById(R.id.ll_nums);
            viewHolder.numsText = (TextView) convertView.findViewById(R.id.tv_nums);
            viewHolder.xindianBadge = (ImageView) convertView.findViewById(R.id.include_xindian);
            viewHolder.shoucangLayout = (LinearLayout) convertView.findViewById(R.id.ll_shoucang);
            viewHolder.shoucangIcon = (ImageView) convertView.findViewById(R.id.img_shoucang);
            viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.ll_img);
            viewHolder.imageFrame1 = (RoundAngleFrameLayout) convertView.findViewById(R.id.rl_img_shop_1);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.img_1);
            viewHolder.imageFrame2 = (RoundAngleFrameLayout) convertView.findViewById(R.id.rl_img_shop_2);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.img_2);
            viewHolder.imageFrame3 = (RoundAngleFrameLayout) convertView.findViewById(R.id.rl_img_shop_3);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.img_3);
            viewHolder.addressLayout = (LinearLayout) convertView.findViewById(R.id.ll_address);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.ll_operate_btn);
            viewHolder.detailButton = (RelativeLayout) convertView.findViewById(R.id.rl_xiangqing);
            viewHolder.dianpingButton = (RelativeLayout) convertView.findViewById(R.id.rl_dianping);
            viewHolder.shareButton = (RelativeLayout) convertView.findViewById(R.id.rl_fenxiang);
            viewHolder.youzhiLayout = (LinearLayout) convertView.findViewById(R.id.ll_youzhi);
            viewHolder.renqiLayout = (LinearLayout) convertView.findViewById(R.id.ll_renqi);
            viewHolder.pinpaiGushiText = (TextViewNotLongClick) convertView.findViewById(R.id.tv_pinpai_gushi);
            viewHolder.dividerText = (TextView) convertView.findViewById(R.id.tv_shop_item_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShopViewHolder) convertView.getTag();
        }

        // Each photo view is tagged with the position and slot, such as "4_2" for the second photo
        // of row 4.
        viewHolder.image1.setTag(position+"_1");
        viewHolder.image2.setTag(position+"_2");
        viewHolder.image3.setTag(position+"_3");
        // getCity holds the photo paths joined by "|".
        String cityImgs = shop.getCity();
        String extra=shop.getExtra();	//用于分享

        if(AppUtils.isNotBlank(cityImgs)){
            RoundAngleFrameLayout[] imageFrames = new RoundAngleFrameLayout[]{viewHolder.imageFrame1,viewHolder.imageFrame2,viewHolder.imageFrame3};
            ImageView[] imageViews = new ImageView[]{viewHolder.image1, viewHolder.image2, viewHolder.image3};
            // A recycled row may still show the previous shop's photos, so all three frames are
            // hidden before any are shown again.
            for(int i = 0; i < 3; i++){
                imageFrames[i].setVisibility(View.INVISIBLE);
            }
            // The split uses the regex "\\|" because a bare "|" is alternation. Trailing empty
            // parts are dropped, so "|" alone gives zero parts and the photo strip is hidden.
            String[] imgs = cityImgs.split("\\|");
            if(imgs != null && imgs.length > 0) {
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                // At most three paths are used. A blank path leaves its frame INVISIBLE, so
                // "a.jpg||c.jpg" shows frames 1 and 3 and keeps the gap of frame 2.
                for (int i = 0, length = Math.min(imgs.length, imageFrames.length); i < length; i++) {
                    String image = imgs[i];
                    if (AppUtils.isNotBlank(image)) {
                        imageFrames[i].setVisibility(View.VISIBLE);
                        if (!imagesDisabled) {
                            // Each relative path is joined to the ApiConstants.deviceId prefix to
                            // form the URL to load.
                            String imgUrl = ApiConstants.deviceId + image;
                            imageLoader.displayImage(imgUrl, imageViews[i], displayOptions, imageLoadingListener);
                        } else {
                            // A null URI makes the loader show the empty-URI placeholder and
                            // clears any earlier image from the recycled view.
                            imageLoader.displayImage(null, imageViews[i], displayOptions, imageLoadingListener);
                        }
                    }
                }
            } else {
                viewHolder.imageLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.imageLayout.setVisibility(View.GONE);
        }

        String regionName = FilterState.regionName;

        final String shopName = shop.getName();
        // Shop names are parsed as HTML, so markup in them is rendered.
        viewHolder.nameText.setText(Html.fromHtml(shopName));

        String value = shop.getArea();
        // The value from getArea drives the five star images, and half stars are allowed.
        AppUtils.setStarRatingHalf(
                new ImageView[]{
                        viewHolder.star1, viewHolder.star2, viewHolder.star3, viewHolder.star4, viewHolder.star5

                }, value);
        // 点评数
        value = shop.getRating();
        // getRating must not be null. A value of exactly "0" hides the review-count block.
        if (value.equals("0")) {
            viewHolder.numsLayout.setVisibility(View.GONE);
        } else {
            viewHolder.numsLayout.setVisibility(View.VISIBLE);
            viewHolder.numsText.setText(value);
        }
        // 均价
        value = shop.getBrief();
        // A blank or "0" price hides the label. "25" shows as "$25/人".
        if (AppUtils.isNotBlank(value) && !value.equals("0")) {
            viewHolder.priceText.setText("$" + value + "/人");
            viewHolder.priceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.priceText.setVisibility(View.GONE);
        }
        // 新店
        viewHolder.xindianBadge.setVisibility(View.GONE);
        value = shop.getRate();
        if (AppUtils.isNotBlank(value) && value.equals("1")) {
            viewHolder.xindianBadge.setVisibility(View.VISIBLE);
        }

        // 如果是人气餐厅，设置标签
        value = shop.getReviews();
        // The popular tag takes priority. The quality tag from getCount is checked only when
        // getReviews is not "1", so a row never shows both.
        if (AppUtils.isNotBlank(value) && value.equals("1")) {
            viewHolder.renqiLayout.setVisibility(View.VISIBLE);
            viewHolder.youzhiLayout.setVisibility(View.GONE);
        } else {
            viewHolder.renqiLayout.setVisibility(View.GONE);
            value = shop.getCount();
            if (AppUtils.isNotBlank(value) && value.equals("1")) {
                viewHolder.youzhiLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.youzhiLayout.setVisibility(View.GONE);
            }
        }

        String areaDesc = shop.getImageUrl();
        String addressDetail = shop.getAddressLine();
        viewHolder.typeText.setText(addressDetail);

        // Level 0 shows the not-favourited icon. Any other level shows the favourited one.
        if (shop.getLevel() == 0) {
            viewHolder.shoucangIcon.setBackgroundResource(R.drawable.shop_special_list_shoucang_no);
        } else {
            viewHolder.shoucangIcon.setBackgroundResource(R.drawable.shop_special_list_shoucang_yes);
        }
        ImageView shoucangIcon = viewHolder.shoucangIcon;
        // The favourite tap is handled only when the host is a ShopSpecialList. The icon view is
        // passed along so the host can change it after login and saving.
        viewHolder.shoucangLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getActivity() instanceof ShopSpecialList) {
                    ((ShopSpecialList)getActivity()).checkLoginThenFavorite(shop, shoucangIcon);
                }
            }
        });


        String tel ;
        String address = shop.getSub();
        // A blank getSub hides the whole address block. In that case the share text gets no
        // address line.
        if(AppUtils.isNotBlank(address)){
            viewHolder.addressLayout.setVisibility(View.VISIBLE);
            // getImageUrl must not be null here. The area is added only when the address does not
            // already contain it, ignoring case. "12 Main St, Richmond" with area "Richmond" stays
            // as it is, while "12 Main St" becomes "12 Main St, Richmond".
            if (address.toLowerCase().contains(areaDesc.toLowerCase())) {// 有地区
                areaDesc = address;
            } else {
                areaDesc = address + ", " + areaDesc;
            }

            viewHolder.addressText.setText(Html.fromHtml("地址: " + areaDesc));
            // The share text starts with the raw address and two trailing spaces, and a phone line
            // may follow.
            tel = "地址:" + address + "  ";

            // getWeight is in metres. A value of -1 or 1,000,000 and over hides the distance.
            float dis = shop.getWeight();
            if (dis == -1 || dis >= 1000 * 1000) {
                viewHolder.distanceText.setVisibility(View.GONE);
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                float kmDis = dis / 1000;
                String disDesc;
                // Under 1 km the distance shows as whole metres, and 999 gives "999m". From 1 km
                // up it shows with one decimal, and 2500 gives "2.5km".
                if (kmDis < 1) {
                    disDesc = (int) dis + "m";
                } else {
                    disDesc = df.format(kmDis) + "km";
                }
                viewHolder.distanceText.setText(disDesc);
                viewHolder.distanceText.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.addressLayout.setVisibility(View.GONE);
            tel = "";
        }
        // 电话再加一行
        value = shop.getSubCategory();
        // A blank phone or "-" adds nothing. Otherwise the phone line goes after the address, on a
        // new line only if an address line is already there.
        if(AppUtils.isNotBlank(value)&&!value.equals("-")){
            if (!tel.equals("")) {
                tel += "\n";
            }
            tel = tel + "电话:" + value;
        }
        final String shareText = tel;
        // The share link is built from the shop key alone.
        final String shareUrl = "https://dp.listing.example/item-" + shop.getKey() + ".html";
        // The hot-new layout shows the action bar and hides the brand story. Its listeners are set
        // again on each bind, so they point at the current shop.
        if (listType.equals(TYPE_HOT_NEW)) {
            viewHolder.pinpaiGushiText.setVisibility(View.GONE);
            viewHolder.operateLayout.setVisibility(View.VISIBLE);
            viewHolder.detailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens shop details with the shop key as "sid" and its code as "catid", the
                    // same as a tap on the whole row.
                    Intent intent = new Intent(getActivity(), ShopDetailAct.class);
                    intent.putExtra("sid", shop.getKey());
                    intent.putExtra("catid",shop.getCode());
                    getActivity().startActivity(intent);
                }
            });



            viewHolder.dianpingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reviewing is handed to the host only when it is a ShopSpecialList, which
                    // checks login first.
                    if (getActivity() instanceof ShopSpecialList) {
                        ((ShopSpecialList)getActivity()).checkLoginThenComment(shop);
                    }
                }
            });

            final RelativeLayout shareButtonView = viewHolder.shareButton;
            shareButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share popup gets the name, the address-and-phone text, the link and the
                    // getExtra value.
                    SharePopupWindow popupWindow = new SharePopupWindow(getActivity(), shopName, shareText, shareUrl,extra);

                    popupWindow.togglePopup(shareButtonView);
                }
            });
        } else if (listType.equals(TYPE_POPULAR_DINING)) {

            // The popular-dining layout hides the action bar. The brand-story line stays hidden
            // unless the note is valid.
            viewHolder.operateLayout.setVisibility(View.GONE);
            String pinpaiGushi = shop.getNote();
            viewHolder.pinpaiGushiText.setVisibility(View.GONE);

            if(AppUtils.isNotBlank(pinpaiGushi)) {
                // The note has the form "text@@id". Both parts must be non-blank for the line to
                // appear, and any parts after the second are ignored.
                String[] segs = pinpaiGushi.split("@@");
                if(segs != null && segs.length >= 2) {
                    String pinpaiText = segs[0];
                    final String pinpaiId = segs[1];

                    if (AppUtils.isNotBlank(pinpaiText) && AppUtils.isNotBlank(pinpaiId)) {
                        viewHolder.pinpaiGushiText.setVisibility(View.VISIBLE);
                        // The body is built as "探 品牌故事《text》...全文". Every span below uses fixed
                        // offsets in this string, so changing its prefix or suffix moves them.
                        String body = "探 品牌故事《" + pinpaiText + "》...全文";
                        SpannableString pinpaiSpan = new SpannableString(body);
                        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.shop_list_icon_tan);
                        drawable.setBounds(0,
                                0,
                                DisplayUtils.dpToPx(getActivity(), 12.0F),
                                DisplayUtils.dpToPx(getActivity(), 14.0F));
                        // Character 0, "探", is drawn as a 12×14 dp icon that sits on the text
                        // baseline.
                        pinpaiSpan.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
                        // Range 1 to 6 covers the space and the four characters "品牌故事", which are
                        // drawn black and bold.
                        pinpaiSpan.setSpan(colorSpan, 1, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        pinpaiSpan.setSpan(boldSpan, 1, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Only the last two characters, "全文", can be tapped. They open the brand
                        // story with its id, the shop name and getIcon as "liangdian".
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ShopPinpaiGushiDetail.class);
                                intent.putExtra("id", pinpaiId);
                                intent.putExtra("shopName", shopName);
                                intent.putExtra("liangdian", shop.getIcon());

                                getActivity().startActivity(intent);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The link is drawn in a fixed blue with no underline, instead of
                                // the default link style.
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#4c729f"));
                            }
                        };
                        pinpaiSpan.setSpan(clickSpan, body.length() - 2, body.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        viewHolder.pinpaiGushiText.setText(pinpaiSpan);
                        // A ClickableSpan receives taps only when the TextView uses
                        // LinkMovementMethod.
                        viewHolder.pinpaiGushiText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }

        // The last row hides its divider line, and every other row shows it.
        if (position == shops.size() - 1) {
            viewHolder.dividerText.setVisibility(View.GONE);
        } else {
            viewHolder.dividerText.setVisibility(View.VISIBLE);
        }

        // Tapping anywhere on the row opens the same details screen as the detail button.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopDetailAct.class);
                intent.putExtra("sid", shop.getKey());
                intent.putExtra("catid",shop.getCode());
                getActivity().startActivity(intent);
            }
        });

        return convertView;
    }

    private Activity getActivity() {
        return this.activity;
    }

    /**
     * Only stores the flag. Rows already bound keep their photos until they are bound again.
     */
    public void setImagesDisabled(boolean imagesDisabled) {
        this.imagesDisabled = imagesDisabled;
    }

    /**
     * Holds every child view of one row, so a recycled row can be filled again without
     * findViewById.
     */
    public class ShopViewHolder {
        public LinearLayout rootLayout;
        public TextView nameText;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public TextView priceText;
        public TextView typeText;
        public TextView distanceText;
        public LinearLayout numsLayout;
        public TextView numsText;
        public ImageView xindianBadge;
        public LinearLayout shoucangLayout;
        public LinearLayout youzhiLayout;
        public LinearLayout renqiLayout;
        public ImageView shoucangIcon;
        public LinearLayout imageLayout;
        public RoundAngleFrameLayout imageFrame1;
        public ImageView image1;
        public RoundAngleFrameLayout imageFrame2;
        public ImageView image2;
        public RoundAngleFrameLayout imageFrame3;
        public ImageView image3;
        public TextViewNotLongClick pinpaiGushiText;
        public LinearLayout operateLayout;
        public RelativeLayout detailButton;
        public RelativeLayout dianpingButton;
        public RelativeLayout shareButton;
        public LinearLayout addressLayout;
        public TextView addressText;
        public TextView dividerText;
    }
}
