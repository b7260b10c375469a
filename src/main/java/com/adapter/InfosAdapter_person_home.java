/*
 * Renders a mixed RecyclerView list of AdItem3 rows: listing rows with image, price and tags, grid
 * rows holding up to two cells, member rows with an optional promotion note, single-image ads and
 * ad carousels. Each item's getViewCount value is its view type; onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder back and fills it from the
 * item's getters. The rows come from mainList or filteredList, chosen by useMainList, and
 * getItemCount, getItemViewType and onBindViewHolder all follow that choice. The setters for
 * categoryId, houseType and typeCode change padding, dividers, image scaling and the carousel
 * flag, but only for rows bound after the call. Carousel holders are recorded by position in
 * adsViews, and setData pauses and forgets all of them before it stores new ad lists.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.R;
import com.view.FlowLayoutViewCenter_New;
import com.view.PersonAdsView_PersonHome_New;
import com.view.RoundAngleFrameLayout;

import app.config2.ApiConstants;
import app.dialog.ContactDialog;
import app.listener.ImageLoadListener;
import app.model.AdItem3;
import image.ImageOptions;
import app.image.RoundedCornersTransform;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holders are typed as RecyclerView.ViewHolder and cast in onBindViewHolder to the subclass that
 * onCreateViewHolder built for the same view type. The two methods must therefore map each TYPE_
 * value to the same holder class, or binding throws ClassCastException.
 */
@SuppressLint("DefaultLocale")
public class InfosAdapter_person_home extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the context for Glide requests, for inflating layouts and tag views, and for
     * starting AdDetailAct. The adapter holds it for its whole lifetime.
     */
    public Activity activity;
    public ImageView imageView;
    /**
     * Both formats are passed through AppUtils.configureDateFormat in the constructor, and the
     * returned instances replace these initial ones.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    public boolean showImages = true;

    /**
     * Shared request options for every non-ad image. The constructor sets the same drawable for
     * placeholder, error and fallback, so an image that is loading, that failed or that has a null
     * URL all look the same.
     */
    public ImageOptions picOptions;
    public ImageOptions adOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public boolean enabled = false;

    /**
     * The constructor stores the caller's list reference, not a copy, so changes the caller makes
     * are seen at the next getItemCount and bind.
     */
    public List<AdItem3> mainList;
    /**
     * Stays null until setFilteredList is called. getItemCount and onBindViewHolder read it
     * without a null check once useMainList is false.
     */
    public List<AdItem3> filteredList;

    /**
     * Maps an adapter position to the carousel holder last bound there. Before a position is
     * rebound, the holder stored for it gets setPaused(true), and setData pauses and clears every
     * entry.
     */
    public HashMap<Integer, PersonAdsView_PersonHome_New> adsViews = new HashMap<>();

    /**
     * A carousel row is bound only while the matching list here is non-empty, but the row's
     * content comes from the item's own getChildren, not from this list.
     */
    public List<AdItem3> topAdsList;
    public List<AdItem3> bottomAdsList;

    /**
     * When this equals "60" or "100", listing, member and ad rows switch to the ad paddings and
     * show the divider; the empty default takes the other branch. It must not be null, because
     * equals is called on it.
     */
    public String categoryId = "";

    /**
     * Pixel values computed once in the constructor from dp, so binding does not repeat the
     * conversion.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int smallSpacing;
    public int firstItemPaddingTop;

    /**
     * Ad-style vertical padding used by rows in the "60" and "100" categories; firstAdsPaddingTop
     * replaces adsPaddingTop on position 0.
     */
    public int adsPaddingTop;
    public int adsPaddingBottom;
    public int firstAdsPaddingTop;

    public int imageSize = 0;
    public int extraPadding = 0;

    /**
     * "ershou" makes listing and grid images use FIT_CENTER and passes flag 1 to the second
     * carousel; any other value leaves the image scale as it is and passes -1.
     */
    public String houseType = "house"; // "ershou" 或 "house"

    /**
     * Chooses mainList (true) or filteredList (false) as the source of rows.
     */
    public boolean useMainList = true;

    /**
     * When this equals "42", the promotion note on a member row gets paddingBottom as its bottom
     * margin instead of smallSpacing. It must not be null.
     */
    public String typeCode = "";

    /**
     * These values are compared with each item's getViewCount. onCreateViewHolder gives any value
     * not listed there the ViewHolder_Ads layout. onBindViewHolder has no branch for
     * TYPE_PERSON_ALT or for unlisted values, so such a row keeps whatever its recycled views last
     * showed.
     */
    public final static int TYPE_PERSON = 0;  // 信息
    public final static int TYPE_PERSON_ALT = 1;
    public final static int TYPE_YELLOW_OTHER = 2;  // 会员企业
    public final static int TYPE_ADS_TOP = 3;
    public final static int TYPE_ADS_SECOND = 4;
    public final static int TYPE_ADS = 5;
    public final static int TYPE_HOUSE = 6;  // 租房
    public final static int TYPE_HOUSE_GRID = 7;  // 租房grid
    public final static int TYPE_LIST_GRID = 8;  // grid

    /**
     * Converts every spacing to pixels with the activity's display and builds the two image option
     * sets. It keeps the list reference and starts with enabled false.
     */
    public InfosAdapter_person_home(Activity activity, List<AdItem3> list) {
        monthDayFormat = AppUtils.configureDateFormat(monthDayFormat);
        yearFormat = AppUtils.configureDateFormat(yearFormat);
        enabled = false;
        mainList = list;
        this.activity = activity;
        imageSize = DisplayUtils.dpToPx(activity, 100.0F);
        // The second assignment wins, so imageSize ends as the 76 dp value.
        imageSize = DisplayUtils.dpToPx(activity, 76.0F);
        int radius = DisplayUtils.dpToPx(activity, 4.0F);
        new RoundedCornersTransform(radius);
        // One drawable is used in all three states here, while adOptions below uses a different
        // drawable for ad images.
        picOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
        adOptions = new ImageOptions().placeholder(R.drawable.pic_loading_3).error(R.drawable.pic_loading_3).fallback(R.drawable.pic_loading_3);
        paddingLeft = DisplayUtils.dpToPx(activity, 15.0F);
        paddingRight = DisplayUtils.dpToPx(activity, 15.0F);
        paddingTop = DisplayUtils.dpToPx(activity, 15.0F);
        paddingBottom = DisplayUtils.dpToPx(activity, 15.0F);
        smallSpacing = DisplayUtils.dpToPx(activity, 5.0F);
        firstItemPaddingTop = DisplayUtils.dpToPx(activity, 10.0F);

        // Ad rows get 20 dp above and below, except the first row, which gets 15 dp on top
        // (firstAdsPaddingTop).
        adsPaddingTop = DisplayUtils.dpToPx(activity, 20.0F);
        adsPaddingBottom = DisplayUtils.dpToPx(activity, 20.0F);
        firstAdsPaddingTop = DisplayUtils.dpToPx(activity, 15.0F);
    }

    /**
     * Picks the same list that getItemCount uses, reads the item and branches on its type. Each
     * branch sets the text and visibility of every optional view, both shown and hidden. Holders
     * are recycled, so a view left untouched would keep the previous item's state.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        List<AdItem3> tempList;
        if (useMainList) tempList = mainList;
        else tempList = filteredList;
        AdItem3 adItem3 = tempList.get(position);
        // The type is read from the item again rather than from the holder. It matches the holder
        // only while the item is unchanged since getItemViewType ran for this position.
        int viewType = adItem3.getViewCount();
        if (viewType == TYPE_PERSON) {
            ViewHolder_Person holderPerson = (ViewHolder_Person) holder;
            String title = adItem3.getTitle();
            String title2 = adItem3.getContactPhone();
            // getContactPhone takes precedence over getTitle as the title text, and both pass
            // through Html.fromHtml so markup in them is styled. When both are blank the text is
            // set to "" to clear recycled content.
            if (AppUtils.isNotBlank(title2)) {
                holderPerson.titleView.setText(Html.fromHtml(title2));
            } else {
                if (AppUtils.isNotBlank(title)) {
                    holderPerson.titleView.setText(Html.fromHtml(title));
                } else {
                    holderPerson.titleView.setText("");
                }
            }

            // In these two categories the row drops its image frame and becomes a text row with a
            // divider and the ad paddings.
            if (categoryId.equals("60") || categoryId.equals("100")) {
                holderPerson.imageFrame.setVisibility(View.GONE);
                holderPerson.lineView.setVisibility(View.VISIBLE);

                // 列表第一项使用不同的顶部间距
                if (position == 0) {
                    holderPerson.rootLayout.setPadding(paddingLeft, firstAdsPaddingTop, paddingRight, adsPaddingBottom);
                } else {
                    holderPerson.rootLayout.setPadding(paddingLeft, adsPaddingTop, paddingRight, adsPaddingBottom);
                }

                // 下一项是广告时隐藏分割线
                if (position != tempList.size() - 1) {
                    // The size check keeps the last row from reading past the end, so the last row
                    // always keeps its divider.
                    AdItem3 nextAdItem3 = tempList.get(position + 1);
                    int nextViewType = nextAdItem3.getViewCount();
                    if (nextViewType == TYPE_ADS_SECOND || nextViewType == TYPE_ADS_TOP) {
                        // The divider was made visible just above, so it is hidden only when the
                        // next row is a carousel.
                        holderPerson.lineView.setVisibility(View.GONE);
                    }
                }

            } else {
                // Outside those categories, the image frame and the normal paddings are restored,
                // and the divider is hidden.
                holderPerson.imageFrame.setVisibility(View.VISIBLE);
                String imageUrl = adItem3.getImageUrl();

                // 二手使用 FIT_CENTER
                if (houseType.equals("ershou")) {
                    // Nothing in this branch sets any other scale type, so a holder that once got
                    // FIT_CENTER keeps it, even after houseType changes.
                    holderPerson.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (AppUtils.isNotBlank(imageUrl)) {
                    // getImageUrl is a path appended to ApiConstants.userAvatarUrl.
                    // Glide.with(activity) ties the request to the activity's lifecycle.
                    Glide.with(activity).load(ApiConstants.userAvatarUrl + imageUrl)
                            .apply(picOptions)
                            .into(holderPerson.imageView);
                } else {
                    holderPerson.imageView.setImageResource(R.drawable.pic_loading_nopic);
                }

                holderPerson.lineView.setVisibility(View.GONE);

                // 列表第一项使用不同的顶部间距
                if (position == 0) {
                    holderPerson.rootLayout.setPadding(paddingLeft, firstItemPaddingTop, paddingRight, paddingBottom);
                } else {
                    holderPerson.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }

            // A non-blank getParentName is shown as a mark on the red background. Otherwise
            // getStatus is shown as a picture count with the 图 suffix: "5" gives "5图", and blank
            // gives "0图". In this row type the view is visible in both cases.
            String picNum = adItem3.getParentName();
            if (AppUtils.isNotBlank(picNum)) {
                holderPerson.picNumView.setText(picNum);
                holderPerson.picNumView.setVisibility(View.VISIBLE);
                holderPerson.picNumView.setBackgroundResource(R.drawable.bg_person_topmark_red);
            } else {
                String picCount = adItem3.getStatus();
                if (AppUtils.isBlank(picCount)) picCount = "0";
                holderPerson.picNumView.setText(picCount + "图");
                holderPerson.picNumView.setVisibility(View.VISIBLE);
                holderPerson.picNumView.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
            }

            // The price comes from getNote and its unit from getZone, both rendered through
            // Html.fromHtml, and each view is hidden when its value is blank.
            String note = adItem3.getNote();
            if (AppUtils.isNotBlank(note)) {
                holderPerson.priceView.setText(Html.fromHtml(note));
                holderPerson.priceView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.priceView.setVisibility(View.GONE);
            }

            String priceUnit = adItem3.getZone();
            if (AppUtils.isNotBlank(priceUnit)) {
                holderPerson.priceUnitView.setText(Html.fromHtml(priceUnit));
                holderPerson.priceUnitView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.priceUnitView.setVisibility(View.GONE);
            }

            String houseTag = adItem3.getPrevId();
            if (AppUtils.isNotBlank(houseTag)) {
                holderPerson.tagView.setText(houseTag);
                holderPerson.tagView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.tagView.setVisibility(View.GONE);
            }

            // The flow layout is emptied first because recycled holders still hold the previous
            // item's tag views, and new tags would otherwise pile up after them. setMaxLine is
            // called with 1.
            holderPerson.tagLayout.removeAllViews();
            holderPerson.tagLayout.setMaxLine(1);

            // Each non-blank string from getImageList becomes one inflated include_person_list_tag
            // view. A null or empty list leaves the flow layout empty.
            ArrayList<String> tagList = adItem3.getImageList();

            if (tagList != null && tagList.size() > 0) {
                for (int k = 0; k < tagList.size(); k++) {
                    String tagStr = tagList.get(k);
                    if (AppUtils.isNotBlank(tagStr)) {
                        View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
                        TextView tagTextView = (TextView) tagView.findViewById(R.id.tv_tag);
                        tagTextView.setText(tagStr);
                        holderPerson.tagLayout.addView(tagView);
                        // Only index 0 gets the highlighted style. If the first string is blank it
                        // is skipped, so no tag is highlighted: ["", "a", "b"] gives "a" and "b",
                        // both gray.
                        if (k == 0) {
                            tagTextView.setBackgroundResource(R.drawable.bg_border_yellow_person_home_new);
                            // Colours are ARGB ints with full alpha (0xFF in the top byte).
                            tagTextView.setTextColor(0xFFFD8023);
                        } else {
                            tagTextView.setBackgroundResource(R.drawable.bg_border_gray_person_home);
                            tagTextView.setTextColor(0xFF8C8C8C);
                        }
                    }
                }
            }

            // The time text comes from getCity and is hidden when blank.
            String time = adItem3.getCity();
            if (AppUtils.isNotBlank(time)) {
                holderPerson.timeView.setText(time);
                holderPerson.timeView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.timeView.setVisibility(View.GONE);
            }


            // 列表中，各种情况点击进入详情页
            holderPerson.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adItem3 is captured when the row is bound. Rebinding the holder installs a
                    // new listener, so a click opens the item last bound into it, passing its
                    // getAdId under the "adId" extra.
                    String adId = adItem3.getAdId();
                    Intent intent = new Intent(activity, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    activity.startActivity(intent);
                }
            });
        } else if (viewType == TYPE_HOUSE) {
            // Same as TYPE_PERSON, except there is no category branch: the image frame always
            // shows, the divider is always hidden, and the normal paddings apply. It adds
            // community and type text.
            ViewHolder_Person_Zufang holderPerson = (ViewHolder_Person_Zufang) holder;
            String title = adItem3.getTitle();
            String title2 = adItem3.getContactPhone();
            if (AppUtils.isNotBlank(title2)) {
                holderPerson.titleView.setText(Html.fromHtml(title2));
            } else {
                if (AppUtils.isNotBlank(title)) {
                    holderPerson.titleView.setText(Html.fromHtml(title));
                } else {
                    holderPerson.titleView.setText("");
                }
            }

            holderPerson.imageFrame.setVisibility(View.VISIBLE);
            String imageUrl = adItem3.getImageUrl();
            if (AppUtils.isNotBlank(imageUrl)) {
                Glide.with(activity).load(ApiConstants.userAvatarUrl + imageUrl)
                        .apply(picOptions)
                        .into(holderPerson.imageView);
            } else {
                holderPerson.imageView.setImageResource(R.drawable.pic_loading_nopic);
            }

            holderPerson.lineView.setVisibility(View.GONE);

            // 列表第一项使用不同的顶部间距
            if (position == 0) {
                holderPerson.rootLayout.setPadding(paddingLeft, firstItemPaddingTop, paddingRight, paddingBottom);
            } else {
                holderPerson.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            String picNum = adItem3.getParentName();
            if (AppUtils.isNotBlank(picNum)) {
                holderPerson.picNumView.setText(picNum);
                holderPerson.picNumView.setVisibility(View.VISIBLE);
                holderPerson.picNumView.setBackgroundResource(R.drawable.bg_person_topmark_red);
            } else {
                String picCount = adItem3.getStatus();
                if (AppUtils.isBlank(picCount)) picCount = "0";
                holderPerson.picNumView.setText(picCount + "图");
                holderPerson.picNumView.setVisibility(View.VISIBLE);
                holderPerson.picNumView.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
            }

            String note = adItem3.getNote();
            if (AppUtils.isNotBlank(note)) {
                holderPerson.priceView.setText(Html.fromHtml(note));
                holderPerson.priceView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.priceView.setVisibility(View.GONE);
            }

            String priceUnit = adItem3.getZone();
            if (AppUtils.isNotBlank(priceUnit)) {
                holderPerson.priceUnitView.setText(Html.fromHtml(priceUnit));
                holderPerson.priceUnitView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.priceUnitView.setVisibility(View.GONE);
            }

            String houseTag = adItem3.getPrevId();
            if (AppUtils.isNotBlank(houseTag)) {
                holderPerson.tagView.setText(houseTag);
                holderPerson.tagView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.tagView.setVisibility(View.GONE);
            }

            // getBranch is shown through Html.fromHtml and is hidden when blank.
            String communityName = adItem3.getBranch();
            if (AppUtils.isNotBlank(communityName)) {
                holderPerson.communityView.setText(Html.fromHtml(communityName)); // 租房 小区名
                holderPerson.communityView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.communityView.setVisibility(View.GONE);
            }

            // This local shadows the houseType field inside this branch, so the field plays no
            // part in TYPE_HOUSE rows.
            String houseType = adItem3.getSecondaryTag();
            if (AppUtils.isNotBlank(houseType)) {
                holderPerson.typeView.setText(houseType);
                holderPerson.typeView.setVisibility(View.VISIBLE);
            } else {
                holderPerson.typeView.setVisibility(View.GONE);
            }

            // 列表中，各种情况点击进入详情页
            holderPerson.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adId = adItem3.getAdId();
                    Intent intent = new Intent(activity, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    activity.startActivity(intent);
                }
            });
        } else if (viewType == TYPE_HOUSE_GRID) {
            // One grid row shows up to two items taken from getRelatedItems, one per cell.
            ViewHolder_Person_Zufang_GRID holder2 = (ViewHolder_Person_Zufang_GRID) holder;

            // 分组
            ArrayList<AdItem3> grouplist = adItem3.getRelatedItems();
            // 默认先隐藏，数据为空时不会绑定
            holder2.item1Layout.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps an empty cell's space in the layout. A group with
            // one item therefore leaves the second cell blank instead of letting the first cell
            // reflow.
            holder2.item2Layout.setVisibility(View.INVISIBLE);

            if (AppUtils.isListNotEmpty(grouplist)) {
                // Only indexes 0 and 1 are bound, so a group of three shows its first two items
                // and the third is never displayed.
                for (int n = 0; n < grouplist.size(); n++) {
                    if (n == 0) {
                        // 第一项
                        AdItem3 item = grouplist.get(n);
                        bindHouseGridItem(holder2.item1Layout, item);
                    } else if (n == 1) {
                        // 第二项
                        AdItem3 item = grouplist.get(n);
                        bindHouseGridItem(holder2.item2Layout, item);
                    }
                }
            }

            // 下一项也是网格时，使用小间距
            if (position != tempList.size() - 1) {
                // The last row calls no setPadding, so it keeps whatever padding its layout or an
                // earlier binding of the recycled holder left.
                AdItem3 nextAdItem3 = tempList.get(position + 1);
                int nextViewType = nextAdItem3.getViewCount();
                // Between two consecutive grid rows, the bottom padding shrinks to smallSpacing so
                // the grid reads as one block; before any other row type, the full paddingBottom
                // applies.
                if (nextViewType != TYPE_HOUSE_GRID && nextViewType != TYPE_LIST_GRID) {
                    holder2.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    holder2.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, smallSpacing);
                }
            }

        } else if (viewType == TYPE_LIST_GRID) {
            // Same grouping and spacing as TYPE_HOUSE_GRID, but each cell is filled by
            // bindGridItem with its tag and time rules.
            ViewHolder_Person_GRID holder2 = (ViewHolder_Person_GRID) holder;
            // 分组
            ArrayList<AdItem3> grouplist = adItem3.getRelatedItems();
            // 默认先隐藏，数据为空时不会绑定
            holder2.item1Layout.setVisibility(View.INVISIBLE);
            holder2.item2Layout.setVisibility(View.INVISIBLE);

            if (AppUtils.isListNotEmpty(grouplist)) {
                for (int n = 0; n < grouplist.size(); n++) {
                    if (n == 0) {
                        // 第一项
                        AdItem3 item = grouplist.get(n);
                        bindGridItem(holder2.item1Layout, item);
                    } else if (n == 1) {
                        // 第二项
                        AdItem3 item = grouplist.get(n);
                        bindGridItem(holder2.item2Layout, item);
                    }
                }
            }

            // 下一项也是网格时，使用小间距
            if (position != tempList.size() - 1) {
                AdItem3 nextAdItem3 = tempList.get(position + 1);
                int nextViewType = nextAdItem3.getViewCount();
                if (nextViewType != TYPE_HOUSE_GRID && nextViewType != TYPE_LIST_GRID) {
                    holder2.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    holder2.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, smallSpacing);
                }
            }

        } else if (viewType == TYPE_YELLOW_OTHER) {
            // Member row: title, image, an optional mark on a yellow background, and contact and
            // language lines.
            ViewHolder_Yellow_Other holder2 = (ViewHolder_Yellow_Other) holder;
            // 标题
            String title = adItem3.getTitle();
            if (AppUtils.isNotBlank(title)) {
                holder2.titleView.setText(Html.fromHtml(title));
            } else {
                holder2.titleView.setText("");
            }

            // 大图
            String imageUrl = adItem3.getImageUrl();
            if (AppUtils.isNotBlank(imageUrl)) {
                Glide.with(activity).load(ApiConstants.userAvatarUrl + imageUrl)
                        .apply(picOptions)
                        .into(holder2.imageView);
            } else {
                holder2.imageView.setImageResource(R.drawable.pic_loading_nopic);
            }

            // Unlike listing rows, a blank getParentName hides the mark here instead of showing a
            // picture count.
            String picNum = adItem3.getParentName();
            if (AppUtils.isNotBlank(picNum)) {
                holder2.picNumView.setText(picNum);
                holder2.picNumView.setVisibility(View.VISIBLE);
                holder2.picNumView.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
            } else {
                holder2.picNumView.setVisibility(View.GONE);
            }

            // 联系人
            String contacter = adItem3.getHeadline();
            if (AppUtils.isNotBlank(contacter)) {
                holder2.contacterView.setText(contacter);
                holder2.contacterView.setVisibility(View.VISIBLE);
            } else {
                holder2.contacterView.setVisibility(View.GONE);
            }

            // 服务语言
            String language = adItem3.getLanguage();
            if (AppUtils.isNotBlank(language)) {
                holder2.languageView.setText(language);
                holder2.languageView.setVisibility(View.VISIBLE);
            } else {
                holder2.languageView.setVisibility(View.GONE);
            }

            // 列表第一项使用不同的顶部间距
            if (categoryId.equals("60") || categoryId.equals("100")) {
                if (position == 0) {
                    holder2.rootLayout.setPadding(paddingLeft, firstAdsPaddingTop, paddingRight, adsPaddingBottom);
                } else {
                    holder2.rootLayout.setPadding(paddingLeft, adsPaddingTop, paddingRight, adsPaddingBottom);
                }
                holder2.lineView.setVisibility(View.VISIBLE);
            } else {
                if (position == 0) {
                    holder2.rootLayout.setPadding(paddingLeft, firstItemPaddingTop, paddingRight, paddingBottom);
                } else {
                    holder2.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
                holder2.lineView.setVisibility(View.GONE);
            }

            // 推广时显示推广说明并调整间距
            if (adItem3.isFavorite()) {
                // A promoted item shows the help note, and tapping it calls toggle on a new
                // ContactDialog for the activity.
                holder2.adsHelpView.setVisibility(View.VISIBLE);
                holder2.adsHelpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ContactDialog(activity).toggle();
                    }
                });

                // Promoted rows never show the divider, whatever the category branch set.
                holder2.lineView.setVisibility(View.GONE);
                if (typeCode.equals("42")) {
                    // The cast requires the help view's parent to be a LinearLayout. The margins
                    // are written into the existing params object: bottom paddingBottom when
                    // typeCode is "42", smallSpacing otherwise.
                    LinearLayout.LayoutParams helpParams = (LinearLayout.LayoutParams) holder2.adsHelpView.getLayoutParams();
                    helpParams.setMargins(paddingLeft, smallSpacing, paddingRight, paddingBottom);
                } else {
                    LinearLayout.LayoutParams helpParams = (LinearLayout.LayoutParams) holder2.adsHelpView.getLayoutParams();
                    helpParams.setMargins(paddingLeft, smallSpacing, paddingRight, smallSpacing);
                }
            } else {
                // Without promotion, the divider keeps the category branch's setting unless the
                // next row is a carousel.
                holder2.adsHelpView.setVisibility(View.GONE);

                // 下一项是广告时隐藏分割线
                if (position != tempList.size() - 1) {
                    AdItem3 nextAdItem3 = tempList.get(position + 1);
                    int nextViewType = nextAdItem3.getViewCount();
                    if (nextViewType == TYPE_ADS_SECOND || nextViewType == TYPE_ADS_TOP) {
                        holder2.lineView.setVisibility(View.GONE);
                    }
                }
            }

            // 点击黄页会员企业
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the listing rows, the listener captures the bound item and opens
                    // AdDetailAct with its getAdId.
                    String adId = adItem3.getAdId();
                    Intent intent = new Intent(activity, AdDetailAct.class);
                    intent.putExtra("adId", adId);
                    activity.startActivity(intent);
                }
            });

        } else if (viewType == TYPE_ADS_TOP) {
            // The carousel's holder class is PersonAdsView_PersonHome_New itself. Any exception
            // while binding is caught and printed, so one bad carousel item does not abort binding
            // of the list.
            PersonAdsView_PersonHome_New holder2 = (PersonAdsView_PersonHome_New) holder;
            try {
                // Gets the holder last recorded for this position, which may be this same holder
                // or another one, and pauses it before the position is rebound.
                PersonAdsView_PersonHome_New adsView = adsViews.get(position);

                if (adsView != null) adsView.setPaused(true);

                // While topAdsList is null or empty, the holder is neither bound nor recorded in
                // adsViews, so setData cannot pause it later.
                if (AppUtils.isListNotEmpty(topAdsList)) {
                    int priority = adItem3.getPriority();
                    int rate = priority / topAdsList.size();
                    ArrayList<AdItem3> sublist = new ArrayList<AdItem3>();
                    ArrayList<AdItem3> childList = adItem3.getChildren();
                    // Binds the item's getChildren with flag -1 and records this holder under the
                    // position for later pausing.
                    holder2.bind(activity, childList, categoryId, -1, position);
                    adsViews.put(position, holder2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewType == TYPE_ADS_SECOND) {
            // Same procedure as the top carousel, but gated on bottomAdsList and with a flag that
            // depends on houseType.
            PersonAdsView_PersonHome_New holder2 = (PersonAdsView_PersonHome_New) holder;
            try {
                PersonAdsView_PersonHome_New adsView = adsViews.get(position);

                if (adsView != null) adsView.setPaused(true);

                if (AppUtils.isListNotEmpty(bottomAdsList)) {
                    int priority = adItem3.getPriority();
                    int rate = priority / bottomAdsList.size();
                    ArrayList<AdItem3> sublist = new ArrayList<AdItem3>();
                    ArrayList<AdItem3> childList = adItem3.getChildren();
                    // The flag passed to bind is 1 for houseType "ershou" and -1 for everything
                    // else.
                    int flag = -1;
                    if (houseType.equals("ershou")) {
                        flag = 1;
                    }
                    holder2.bind(activity, childList, categoryId, flag, position);
                    adsViews.put(position, holder2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewType == TYPE_ADS) {
            ViewHolder_Ads holderAds = (ViewHolder_Ads) holder;

            // Ad rows in the "60" and "100" categories always use adsPaddingTop, with no special
            // case for position 0, and show a divider unless a carousel follows.
            if (categoryId.equals("60") || categoryId.equals("100")) {
                holderAds.rootLayout.setPadding(paddingLeft, adsPaddingTop, paddingRight, adsPaddingBottom);
                holderAds.lineView.setVisibility(View.VISIBLE);

                // 下一项是广告时隐藏分割线
                if (position != tempList.size() - 1) {
                    AdItem3 nextAdItem3 = tempList.get(position + 1);
                    int nextViewType = nextAdItem3.getViewCount();
                    if (nextViewType == TYPE_ADS_SECOND || nextViewType == TYPE_ADS_TOP) {
                        holderAds.lineView.setVisibility(View.GONE);
                    }
                }
            } else {
                holderAds.lineView.setVisibility(View.GONE);
                holderAds.rootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            String imageUrl = adItem3.getImageUrl();
            if (AppUtils.isNotBlank(imageUrl)) {
                // Ad images are loaded from getImageUrl as given, without the
                // ApiConstants.userAvatarUrl prefix the other rows add, and with the ad
                // placeholder options. A blank URL shows the ad placeholder image.
                Glide.with(activity).load(imageUrl)
                        .apply(adOptions)
                        .into(holderAds.imageView);
            } else {
                // clear cancels any Glide request still pending on this recycled view, so a late
                // image for the previous item cannot replace the placeholder set next.
                Glide.with(activity).clear(holderAds.imageView);
                holderAds.imageView.setImageResource(R.drawable.pic_loading_3);
            }

            // 点击打开广告
            holderAds.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getShopName holds the ad target. Text containing "|" is split into type and
                    // title, and content is emptied. "x|y" gives type "x" and title "y". Because
                    // the limit is -1, "x|" keeps an empty title. "a|b|c" uses "a" and "b" and
                    // drops "c". Without "|", type and title stay empty and the whole text is
                    // passed as content.
                    String content = adItem3.getShopName();
                    if (AppUtils.isNotBlank(content)) {
                        // content 为 type|title 时拆分
                        String type = "";
                        String title = "";
                        int index = content.indexOf("|");
                        if (index != -1) {
                            // 说明含有分隔符，切割
                            String[] atagArray = content.split("\\|", -1);
                            type = atagArray[0];
                            title = atagArray[1];
                            content = "";
                        }
                        // A blank getShopName makes the tap do nothing.
                        AppUtils.openAd(activity, type, title, content);
                    }
                }
            });
        }
    }

    /**
     * Fills one cell of a TYPE_HOUSE_GRID row. It is used for both cells despite the parameter
     * name. Child views are looked up by id on every call, because the grid holder caches only the
     * two cell layouts. The visible data matches a TYPE_HOUSE row, minus the tag and the divider.
     */
    public final void bindHouseGridItem(LinearLayout item1Layout, AdItem3 adItem3) {
        // The caller hid both cells first, so only cells that receive an item become visible.
        item1Layout.setVisibility(View.VISIBLE);

        ImageView coverImageView = item1Layout.findViewById(R.id.img);
        TextView picNumView = item1Layout.findViewById(R.id.tv_pic_num);
        TextView titleView = item1Layout.findViewById(R.id.tv_title);
        TextView priceView = item1Layout.findViewById(R.id.tv_price);
        TextView priceUnitView = item1Layout.findViewById(R.id.tv_price_unit);
        TextView communityView = item1Layout.findViewById(R.id.tv_community);
        TextView typeView = item1Layout.findViewById(R.id.tv_type);

        // 标题
        String title = adItem3.getTitle();
        if (AppUtils.isNotBlank(title)) {
            titleView.setText(Html.fromHtml(title));
        } else {
            titleView.setText("");
        }

        // 大图
        String imageUrl = adItem3.getImageUrl();
        if (AppUtils.isNotBlank(imageUrl)) {
            Glide.with(activity).load(ApiConstants.userAvatarUrl + imageUrl)
                    .apply(picOptions)
                    .into(coverImageView);
        } else {
            coverImageView.setImageResource(R.drawable.pic_loading_nopic);
        }

        // Same mark rule as the listing rows: getParentName on red, else the getStatus count with
        // 图, where blank gives "0图".
        String picNum = adItem3.getParentName();
        if (AppUtils.isNotBlank(picNum)) {
            picNumView.setText(picNum);
            picNumView.setVisibility(View.VISIBLE);
            picNumView.setBackgroundResource(R.drawable.bg_person_topmark_red);
        } else {
            String picCount = adItem3.getStatus();
            if (AppUtils.isBlank(picCount)) picCount = "0";
            picNumView.setText(picCount + "图");
            picNumView.setVisibility(View.VISIBLE);
            picNumView.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
        }

        String note = adItem3.getNote();
        if (AppUtils.isNotBlank(note)) {
            priceView.setText(Html.fromHtml(note));
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        String priceUnit = adItem3.getZone();
        if (AppUtils.isNotBlank(priceUnit)) {
            priceUnitView.setText(Html.fromHtml(priceUnit));
            priceUnitView.setVisibility(View.VISIBLE);
        } else {
            priceUnitView.setVisibility(View.GONE);
        }

        // getBranch and getSecondaryTag fill the community and type lines, and each is hidden when
        // blank.
        String communityName = adItem3.getBranch();
        if (AppUtils.isNotBlank(communityName)) {
            communityView.setText(Html.fromHtml(communityName)); // 租房 小区名
            communityView.setVisibility(View.VISIBLE);
        } else {
            communityView.setVisibility(View.GONE);
        }

        String typeName = adItem3.getSecondaryTag();
        if (AppUtils.isNotBlank(typeName)) {
            typeView.setText(typeName);
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        // 列表中，各种情况点击进入详情页
        item1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on the cell, not on the row, so each of the two cells opens
                // its own item's detail page.
                String adId = adItem3.getAdId();
                Intent intent = new Intent(activity, AdDetailAct.class);
                intent.putExtra("adId", adId);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Fills one cell of a TYPE_LIST_GRID row. Like a listing row, it shows an image, a mark, a
     * price and tags, but getGroupId decides the mark colour, whether the time shows, and whether
     * getSecondaryTag is put in front of the tags.
     */
    public final void bindGridItem(LinearLayout layout, AdItem3 adItem3) {
        layout.setVisibility(View.VISIBLE);

        ImageView coverImageView = layout.findViewById(R.id.img);
        TextView picNumView = layout.findViewById(R.id.tv_pic_num);
        TextView titleView = layout.findViewById(R.id.tv_title);
        TextView priceView = layout.findViewById(R.id.tv_price);
        TextView priceUnitView = layout.findViewById(R.id.tv_price_unit);
        FlowLayoutViewCenter_New tagLayout = layout.findViewById(R.id.flow_tag);
        TextView timeView = layout.findViewById(R.id.tv_time);

        int viewCount = adItem3.getViewCount();

        // 标题
        String title = adItem3.getTitle();
        if (AppUtils.isNotBlank(title)) {
            titleView.setText(Html.fromHtml(title));
        } else {
            titleView.setText("");
        }

        // 大图
        String imageUrl = adItem3.getImageUrl();
        // 二手使用 FIT_CENTER
        if (houseType.equals("ershou")) {
            // As in the listing rows, the scale type is only ever set to FIT_CENTER here, so a
            // recycled cell keeps it.
            coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (AppUtils.isNotBlank(imageUrl)) {
            Glide.with(activity).load(ApiConstants.userAvatarUrl + imageUrl)
                    .apply(picOptions)
                    .into(coverImageView);
        } else {
            coverImageView.setImageResource(R.drawable.pic_loading_nopic);
        }

        String picNum = adItem3.getParentName();
        String picStr = adItem3.getStatus();
        // With a mark text, group id "0" gives the red background and any other id gives yellow.
        // getGroupId is dereferenced without a null check here and below, so a null group id
        // throws NullPointerException.
        if (AppUtils.isNotBlank(picNum)) {
            picNumView.setText(picNum);
            picNumView.setVisibility(View.VISIBLE);
            if (adItem3.getGroupId().equals("0")) {
                picNumView.setBackgroundResource(R.drawable.bg_person_topmark_red);

            } else {
                picNumView.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
            }
        } else {
            // Without a mark text, the picture count shows with the 图 suffix, and blank counts as
            // "0".
            picNumView.setVisibility(View.VISIBLE);
            if (AppUtils.isBlank(picStr)) picStr = "0";
            picNumView.setText(picStr + "图");
            picNumView.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
        }

        String note = adItem3.getNote();
        if (AppUtils.isNotBlank(note)) {
            priceView.setText(Html.fromHtml(note));
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        String priceUnit = adItem3.getZone();
        if (AppUtils.isNotBlank(priceUnit)) {
            priceUnitView.setText(Html.fromHtml(priceUnit));
            priceUnitView.setVisibility(View.VISIBLE);
        } else {
            priceUnitView.setVisibility(View.GONE);
        }

        // 时间
        String groupId = adItem3.getGroupId();
        // Group ids "0" and "1" always hide the time. Other ids show getCity when it is not blank.
        if (groupId.equals("0") || groupId.equals("1")) {
            timeView.setVisibility(View.GONE);
        } else {
            String time = adItem3.getCity();
            if (AppUtils.isNotBlank(time)) {
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }

        tagLayout.removeAllViews();
        tagLayout.setMaxLine(1);

        ArrayList<String> tagList = adItem3.getImageList();
        // A null tag list is treated as empty, so the loop below needs no null check.
        if (tagList == null) tagList = new ArrayList<String>();
        // The same "0"/"1" test as the time: these cells put getSecondaryTag in front of the list
        // tags and give it the highlighted style.
        boolean isTop = groupId.equals("0") || groupId.equals("1");
        if (isTop) {
            String secondaryTag = adItem3.getSecondaryTag();
            if (AppUtils.isNotBlank(secondaryTag)) {
                View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
                TextView tagTextView = (TextView) tagView.findViewById(R.id.tv_tag);
                tagTextView.setText(secondaryTag);
                tagLayout.addView(tagView);
                tagTextView.setBackgroundResource(R.drawable.bg_border_yellow_person_home_new);
                tagTextView.setTextColor(0xFFFD8023);
            }
        }

        if (tagList.size() > 0) {
            for (int k = 0; k < tagList.size(); k++) {
                String tagStr = tagList.get(k);
                if (AppUtils.isNotBlank(tagStr)) {
                    View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
                    TextView tagTextView = (TextView) tagView.findViewById(R.id.tv_tag);
                    tagTextView.setText(tagStr);
                    tagLayout.addView(tagView);
                    // A list tag is highlighted only when it is index 0 and the first view added.
                    // With secondary tag "S" and tags ["a","b"], "S" is highlighted and "a" and
                    // "b" are gray. Without "S", "a" is highlighted. A blank first tag leaves
                    // every list tag gray.
                    if (k == 0 && tagLayout.getChildCount() == 1) {
                        tagTextView.setBackgroundResource(R.drawable.bg_border_yellow_person_home_new);
                        tagTextView.setTextColor(0xFFFD8023);
                    } else {
                        tagTextView.setBackgroundResource(R.drawable.bg_border_gray_person_home);
                        tagTextView.setTextColor(0xFF8C8C8C);
                    }
                }
            }
        }

        // 列表中，各种情况点击进入详情页
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell's listener opens AdDetailAct for that cell's item, passed under the
                // "adId" extra.
                String adId = adItem3.getAdId();
                Intent intent = new Intent(activity, AdDetailAct.class);
                intent.putExtra("adId", adId);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Replaces both carousel lists. Every recorded carousel holder is paused first and the map is
     * emptied, so no holder from the old data stays registered. The map fills again as carousel
     * rows are rebound.
     */
    public void setData(ArrayList<AdItem3> ads1, ArrayList<AdItem3> ads2) {
        for (Map.Entry<Integer, PersonAdsView_PersonHome_New> entry : adsViews.entrySet()) {
            PersonAdsView_PersonHome_New adsView = entry.getValue();
            if (adsView != null) adsView.setPaused(true);
        }
        adsViews.clear();

        // Stored by reference; the lists are only checked for emptiness when a carousel row is
        // bound.
        this.topAdsList = ads1;
        this.bottomAdsList = ads2;
    }

    /**
     * When useMainList is false this requires setFilteredList to have been called, otherwise
     * size() is called on null.
     */
    @Override
    public int getItemCount() {
        if (useMainList) return mainList.size();
        else return filteredList.size();
    }

    /**
     * Returns the item's getViewCount, which must be one of the TYPE_ constants for
     * onCreateViewHolder to pick a matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        AdItem3 adItem3 = mainList.get(position);
        if (!useMainList) {
            adItem3 = filteredList.get(position);
        }
        return adItem3.getViewCount();
    }

    /**
     * Inflates with attachToRoot false, as RecyclerView requires, so the parent's layout params
     * apply without adding the view to the parent. Any type not matched, including TYPE_ADS, falls
     * to the final ad layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PERSON) {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_listview_item_new, parent, false);
            ViewHolder_Person personHolder = new ViewHolder_Person(view);
            return personHolder;
        } else if (viewType == TYPE_HOUSE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_home_item_house, parent, false);
            ViewHolder_Person_Zufang personHolder = new ViewHolder_Person_Zufang(view);
            return personHolder;
        } else if (viewType == TYPE_HOUSE_GRID) {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_home_house_grid, parent, false);
            ViewHolder_Person_Zufang_GRID holder = new ViewHolder_Person_Zufang_GRID(view);
            return holder;
        } else if (viewType == TYPE_LIST_GRID) {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_home_list_grid, parent, false);
            ViewHolder_Person_GRID holder = new ViewHolder_Person_GRID(view);
            return holder;
        }  else if (viewType == TYPE_YELLOW_OTHER) {
            View view = LayoutInflater.from(activity).inflate(R.layout.yellow_listview_item_other_new, parent, false);
            ViewHolder_Yellow_Other ViewHolder = new ViewHolder_Yellow_Other(view);
            return ViewHolder;
        } else if (viewType == TYPE_ADS_TOP) {
            // The top and second carousels share a layout and a holder class; they differ only in
            // onBindViewHolder, by the list that gates them and by the flag.
            View view = LayoutInflater.from(activity).inflate(R.layout.person_ads_item_2022, parent, false);
            PersonAdsView_PersonHome_New ViewHolder = new PersonAdsView_PersonHome_New(view);

            return ViewHolder;
        } else if (viewType == TYPE_ADS_SECOND) {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_ads_item_2022, parent, false);
            PersonAdsView_PersonHome_New ViewHolder = new PersonAdsView_PersonHome_New(view);

            return ViewHolder;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.person_listview_item_ads, parent, false);
            ViewHolder_Ads ViewHolder = new ViewHolder_Ads(view);
            return ViewHolder;
        }
    }

    /**
     * Resolves the listing row's child views once per inflated view, so binding does no lookups.
     * An id missing from the layout leaves its field null.
     */
    public class ViewHolder_Person extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView imageView;
        public TextView picNumView;
        public TextView titleView;
        public TextView priceView;
        public TextView priceUnitView;
        public TextView tagView;
        public FlowLayoutViewCenter_New tagLayout;
        public TextView timeView;

        public RoundAngleFrameLayout imageFrame;

        public TextView lineView;

        public ViewHolder_Person(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            imageView = itemView.findViewById(R.id.img);
            picNumView = itemView.findViewById(R.id.tv_pic_num);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            priceUnitView = itemView.findViewById(R.id.tv_price_unit);
            tagView = itemView.findViewById(R.id.tv_tag);
            tagLayout=itemView.findViewById(R.id.flow_tag);
            timeView = itemView.findViewById(R.id.tv_time);

            imageFrame = itemView.findViewById(R.id.rf_img);

            lineView = itemView.findViewById(R.id.tv_line);
        }
    }

    /**
     * Holder for TYPE_HOUSE rows: the listing fields without the tag flow layout and time, plus
     * community and type text.
     */
    public class ViewHolder_Person_Zufang extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView imageView;
        public TextView picNumView;
        public TextView titleView;
        public TextView priceView;
        public TextView priceUnitView;
        public TextView tagView;

        public RoundAngleFrameLayout imageFrame;

        public TextView lineView;

        public TextView communityView;
        public TextView typeView;

        public ViewHolder_Person_Zufang(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            imageView = itemView.findViewById(R.id.img);
            picNumView = itemView.findViewById(R.id.tv_pic_num);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            priceUnitView = itemView.findViewById(R.id.tv_price_unit);
            tagView = itemView.findViewById(R.id.tv_tag);

            imageFrame = itemView.findViewById(R.id.rf_img);

            lineView = itemView.findViewById(R.id.tv_line);

            communityView = itemView.findViewById(R.id.tv_community);
            typeView = itemView.findViewById(R.id.tv_type);
        }
    }


    /**
     * Caches only the root and the two cell layouts; bindHouseGridItem looks up each cell's
     * children by id itself.
     */
    public class ViewHolder_Person_Zufang_GRID extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout item1Layout;
        public LinearLayout item2Layout;

        public ViewHolder_Person_Zufang_GRID(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            item1Layout = itemView.findViewById(R.id.ll_item1);
            item2Layout = itemView.findViewById(R.id.ll_item2);
        }
    }

    /**
     * Same cell layout ids as the house grid holder, but bound through bindGridItem.
     */
    public class ViewHolder_Person_GRID extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout item1Layout;
        public LinearLayout item2Layout;

        public ViewHolder_Person_GRID(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            item1Layout = itemView.findViewById(R.id.ll_item1);
            item2Layout = itemView.findViewById(R.id.ll_item2);
        }
    }

    /**
     * adsHelpView's parent must be a LinearLayout, because onBindViewHolder casts its layout
     * params to LinearLayout.LayoutParams.
     */
    public class ViewHolder_Yellow_Other extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView imageView;
        public TextView picNumView;
        public TextView titleView;
        public TextView contacterView;
        public TextView languageView;
        public TextView adsHelpView;
        public TextView lineView;

        public ViewHolder_Yellow_Other(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            imageView = itemView.findViewById(R.id.img);
            picNumView = itemView.findViewById(R.id.tv_pic_num);
            titleView = itemView.findViewById(R.id.tv_title);
            contacterView = itemView.findViewById(R.id.tv_contacter);
            languageView = itemView.findViewById(R.id.tv_language);
            adsHelpView = itemView.findViewById(R.id.tv_ads_help);
            lineView = itemView.findViewById(R.id.tv_line);
        }
    }


    /**
     * Holder for single-image ad rows and for any view type onCreateViewHolder does not match.
     */
    public class ViewHolder_Ads extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public RoundAngleFrameLayout imageFrame;
        public ImageView imageView;
        public TextView lineView;

        public ViewHolder_Ads(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            imageFrame = itemView.findViewById(R.id.rf_ads);
            imageView = itemView.findViewById(R.id.img_ads);
            lineView = itemView.findViewById(R.id.tv_line);
        }
    }

    /**
     * Resolves a layout containing rl_root, img, title, price, unit, flow_tag, contacter and
     * tv_tuiguang views; onCreateViewHolder creates no instance of it.
     */
    public class ViewHolder_Yellow extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView imageView;
        public TextView titleView;
        public TextView priceView;
        public TextView priceUnitView;
        public FlowLayoutViewCenter_New tagLayout;
        public TextView contacterView;
        public TextView tuiguangView;

        public ViewHolder_Yellow(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            imageView = itemView.findViewById(R.id.img);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            priceUnitView = itemView.findViewById(R.id.tv_price_unit);
            tagLayout= itemView.findViewById(R.id.flow_tag);
            contacterView = itemView.findViewById(R.id.tv_contacter);
            tuiguangView = itemView.findViewById(R.id.tv_tuiguang);
        }
    }

    /**
     * Highlights every case-insensitive, non-overlapping occurrence of key in text with a yellow
     * background and sets the result on view. Example: "Big big BIG" with key "big" gives spans
     * 0-3, 4-7 and 8-11, and "aaaa" with "aa" gives 0-2 and 2-4. An empty text returns before view
     * is touched.
     */
    public void highlightKeyword(String text, String key, TextView view) {
        // text = 消息   key = 关键词
        // 关键词用不同颜色表示

        if (text.equals("") || text.equals(null)) return;
        int index = 0;
        SpannableString msp = new SpannableString(text);
        // Both strings are lowercased, and the match index found in the lowercased text is used as
        // a span offset in the original text.
        index = text.toLowerCase().indexOf(key.toLowerCase(), index);
        // The length check stops an empty key: index would not advance, and the loop would match
        // the same place forever. An empty key leaves the text without spans.
        while ((index) != (-1) && key.length() > 0) {
            msp.setSpan(new BackgroundColorSpan(Color.parseColor("#ffee00")), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index + key.length();
            // 重新找起始坐标
            index = text.toLowerCase().indexOf(key.toLowerCase(), index);
        }

        // The text is set even when nothing matched, so the view always ends up showing the text.
        view.setText(msp);
    }

    /**
     * Read only while rows are bound, so rows already on screen keep the old styling until they
     * are rebound.
     */
    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    /**
     * Stored by reference. It must be set before setUseMainList(false), since the count and
     * binding then read this list.
     */
    public void setFilteredList(ArrayList<AdItem3> filteredList) {
        this.filteredList = filteredList;
    }

    /**
     * Only stores the value; no shown method reads it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ids equal positions, so an item's id changes whenever it moves or rows are inserted above
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * "60" and "100" switch listing, member and ad rows to the ad paddings with a divider; rows
     * bound earlier keep their old look.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Switches the row source. Already bound rows and the positions recorded in adsViews still
     * refer to the old list until the rows are rebound.
     */
    public void setUseMainList(boolean useMainList) {
        this.useMainList = useMainList;
    }

    /**
     * Only "42" has an effect: a bottom margin of paddingBottom on the promotion note of promoted
     * member rows.
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
