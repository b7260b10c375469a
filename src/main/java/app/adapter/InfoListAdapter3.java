/*
 * Binds a list of ItemDetail records to list rows in five layouts: large and small promoted
 * entries, and ordinary entries with one image, three images or text only. getItemViewType picks
 * the layout from the item's state, level and comma-separated label, and getView repeats that same
 * decision, so a recycled view always carries the holder class that its tag cast expects. Images
 * load through the shared ImageLoader with one of two option sets, or fall back to placeholder
 * drawables when noImageMode is on or a path is blank. sourceType then decides the date format,
 * keyword highlighting, whether the type strip shows and which activity method its click calls.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.model.ItemDetail;
import app.model.NamePair;
import util.AppUtils;
import app.util.DisplayUtils;
import app.listener.ImageLoadListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rendering state is prepared once in the constructor (date formats, both image option sets, the
 * large-ad height) and then read by every getView call, so building the adapter is the only setup
 * needed before the list asks for rows.
 */
public class InfoListAdapter3 extends BaseAdapter {
    /**
     * Rows whose parsed limit value is strictly greater than this show the "热" status, so a limit
     * of exactly 1000 shows nothing. A pinned or recommended state takes precedence over it.
     */
    public static final int HOT_THRESHOLD = 1000;
    /**
     * Accepted values for sourceType, compared with equals in getView. Any other value makes the
     * type strip visible, but its click then reaches none of the three activity calls.
     */
    public static final String SOURCE_INDEX = "info_index";
    public static final String SOURCE_LIST = "info_list";
    public static final String SOURCE_RELATION = "relation_list";
    public static final String SOURCE_RECOMMEND = "info_recommend";
    public static final String SOURCE_SEARCH = "info_search";
    
    /**
     * Returned by getItemViewType. The values run from 0 to 4 so they stay below getViewTypeCount,
     * which ListView requires before it can recycle views by type.
     */
    public static final int VIEW_TYPE_AD_LARGE = 0;
    public static final int VIEW_TYPE_ONE_IMAGE = 1;
    public static final int VIEW_TYPE_THREE_IMAGE = 2;
    public static final int VIEW_TYPE_TEXT = 3;
    public static final int VIEW_TYPE_AD_SMALL = 4;
    
    /**
     * The constructor replaces this default with the caller's list reference itself, so later
     * edits to that list are what getCount, getItem and getView read.
     */
    public List<ItemDetail> items = new ArrayList<>();
    public String sourceType = SOURCE_INDEX;
    public BaseActivity activity;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed to every displayImage call, for large ads, small ads and ordinary rows alike.
     */
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    /**
     * thumbOptions serves small ads and every ordinary row image. bigNopicOptions serves only the
     * large ad image.
     */
    public DisplayImageOptions thumbOptions;
    public DisplayImageOptions bigNopicOptions;
    /**
     * Both formats receive the item's createdAt milliseconds. monthDayFormat is the default row
     * time, and fullDateFormat overwrites it for search results.
     */
    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * When true, every image view gets its placeholder drawable and no image is requested.
     */
    public boolean noImageMode = false;
    /**
     * Both sizes are computed once in the constructor and never updated afterwards, so every large
     * ad row uses the same height.
     */
    public int screenWidth = 0;
    public int imageHeight = 0;
    
    /**
     * Only flips the flag. Rows already on screen keep what they show until getView binds them
     * again.
     */
    public void setNoImageMode(boolean noImageMode) {
        this.noImageMode = noImageMode;
    }

    /**
     * Static accessors that return the adapter's source string and owning activity unchanged.
     */
    public static String getSourceType(InfoListAdapter3 adapter) {
        return adapter.sourceType;
    }

    public static BaseActivity getActivity(InfoListAdapter3 adapter) {
        return adapter.activity;
    }

    /**
     * activity must be non-null, because the constructor reads its window manager. For clicks from
     * the normal list sources it must also be the activity class that getView casts to.
     */
    public InfoListAdapter3(BaseActivity activity, List<ItemDetail> items, String sourceType) {
        // Each format is replaced by whatever AppUtils.withVancouverTimeZone returns, and every
        // later format call uses that result.
        this.monthDayFormat = AppUtils.withVancouverTimeZone(this.monthDayFormat);
        this.fullDateFormat = AppUtils.withVancouverTimeZone(this.fullDateFormat);
        this.noImageMode = false;
        this.activity = activity;
        this.items = items;
        this.sourceType = sourceType;

        // On loading, empty URI and failure alike, the small placeholder shows. Images are cached
        // on disk but not in memory, decoded with an integer inSampleSize, and held as RGB_565 at
        // two bytes per pixel.
        this.thumbOptions = new DisplayImageOptions.Builder()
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

        // Same settings as thumbOptions except for the larger placeholder drawable, which matches
        // the wide large-ad image.
        this.bigNopicOptions =
                new DisplayImageOptions.Builder()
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


        // Width in pixels of the default display. Worked example for the height below: with a
        // width of 1080 and dpToPx returning 72 for 24dp, (1080 - 72) * 240 / 580.0 = 417.1,
        // truncated to 417 pixels.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); // Deprecated
        // large ad image height: width minus 24dp margins, scaled to a 580:240 ratio
        imageHeight = (int) ((screenWidth - DisplayUtils.dpToPx(activity, 24.0F)) * 240 / 580.0F);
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
        // The id is just the position, so ids change whenever rows are inserted or removed ahead
        // of an item.
        return position;
    }

    /**
     * Rebuilds title as HTML with each case-insensitive match of keyword wrapped in an orange font
     * tag, then sets it on textView. getView calls this only with a non-empty keyword, after
     * already setting the plain title.
     */
    public void highlightKeyword(String title,String keyword,TextView textView){
        // On an empty title the view is left untouched, so it keeps the plain title that getView
        // set just before.
        if(!title.equals("") && !title.equals(null)){
            int start = 0;
            // Both strings are lowercased for searching only; the substrings copied into html come
            // from the original title, so the matched text keeps its case.
            int index = title.toLowerCase().indexOf(keyword.toLowerCase(),start);
            String html = "";
            while(index !=-1 ){
                // Example: title "Big Sale sale" with keyword "SALE" first copies "Big ", wraps
                // "Sale", moves start to 8, then copies " " and wraps "sale". After that no match
                // remains, and index is -1.
                html = html + title.substring(start,index);
                html = html+"<font color=\"#ff7f00\">"+title.substring(index,keyword.length() + index)+"</font>";
                start = index+keyword.length();
                index = title.toLowerCase().indexOf(keyword.toLowerCase(),start);
            }
            // Appends the text after the last match, or the whole title when nothing matched,
            // since start then stays 0.
            if(start < title.length()){
                html = html + title.substring(start,title.length());
            }
            textView.setText(Html.fromHtml(html));
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants, because ListView keeps one recycle pool
        // per type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // getState must not return null here, since equals is called on it.
        ItemDetail itemdetail = items.get(position);
        // State "1" marks a promoted entry: level 1 uses the large layout, and any other level the
        // small one.
        if (itemdetail.getState().equals("1")) {
            if(itemdetail.getLevel() == 1){
                return VIEW_TYPE_AD_LARGE;
            } else {
                return VIEW_TYPE_AD_SMALL;
            }
        } else {
            String label = itemdetail.getLabel();
            if (AppUtils.isNotBlank(label)) {
                // Examples: "a.jpg" and "a.jpg,b.jpg" give one image; "a,,b" gives three parts,
                // one blank; ",," splits to zero parts because trailing empty strings are dropped,
                // so it falls to text.
                String[] images = label.split(",");
                if (images.length == 1 || images.length == 2) {
                    return VIEW_TYPE_ONE_IMAGE;
                } else if (images.length >= 3) {
                    return VIEW_TYPE_THREE_IMAGE;
                } else {
                    return VIEW_TYPE_TEXT;
                }
            } else {
                return VIEW_TYPE_TEXT;
            }
        }
    }

    @SuppressLint("NewApi") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        OneImageHolder oneImageHolder = null;
        ThreeImageHolder threeImageHolder = null;
        TextHolder textHolder = null;
        AdLargeHolder adHolderLarge = null;
        AdSmallHolder adHolderSmall = null;
        final ItemDetail itemdetail = items.get(position);
        // With no account, typeKey and typeName fall back to empty strings, so the type text is
        // blank and the click passes empty values.
        NamePair namePairTmp = itemdetail.getAccount();
        final String typeName;
        final String typeKey;
        if (namePairTmp != null) {
            typeKey = namePairTmp.getKey();
            typeName = namePairTmp.getValue();
        } else {
            typeKey = "";
            typeName = "";
        }
        final String label = itemdetail.getLabel();
        String isTop = itemdetail.getMode();
        final String title = itemdetail.getSummary();
        final String isRecommend = itemdetail.getCreatedBy();
        final Long lastEditTime = itemdetail.getCreatedAt();
        final String itemUrl = itemdetail.getUrl();
        final String postId = itemdetail.getAlias();
        final String state = itemdetail.getState();
        // Computed once. The binding switches below key on it, while layout selection re-derives
        // the same answer from state, level and label.
        int viewType = getItemViewType(position);

        if (state.equals("1")) {
            if(itemdetail.getLevel() == 1){
                final ImageView img;
                // A new row inflates its layout and caches its child views in a holder stored as
                // the view's tag. A recycled row reads that holder back, skipping findViewById.
                if (convertView == null) {
                    view = View.inflate(activity, R.layout.info_index_list_item_ad, null);
                    adHolderLarge = new AdLargeHolder();
                    adHolderLarge.img = (ImageView) view
                            .findViewById(R.id.img1);
                    adHolderLarge.tvTitle = (TextView) view
                            .findViewById(R.id.tv_title);
                    adHolderLarge.tvStatus = (TextView) view
                            .findViewById(R.id.tv_status);
                    adHolderLarge.tvType = (TextView) view
                            .findViewById(R.id.tv_type);
                    adHolderLarge.tvTime = (TextView) view.findViewById(R.id.tv_time);
                    adHolderLarge.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                    adHolderLarge.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);

                    view.setTag(adHolderLarge);
                } else {
                    view = convertView;
                    adHolderLarge = (AdLargeHolder) view.getTag();
                }
                img = adHolderLarge.img;
                // The height is forced on every bind. The cast requires img's parent in this
                // layout to be a LinearLayout.
                LinearLayout.LayoutParams zoomParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                zoomParams.height = imageHeight;
                img.setLayoutParams(zoomParams);
                // Draws this image view with a software layer on each bind.
                img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // The tag carries the row position as a string, set before the image is requested.
                img.setTag(position + "");
                // A placeholder also replaces any bitmap a recycled row still shows. Ad labels are
                // used as the image address directly, without the ApiConstants.userPhone prefix
                // that ordinary rows add.
                if (!noImageMode) {
                    if(AppUtils.isNotBlank(label)){
                        imageLoader.displayImage(label, img, bigNopicOptions, imageLoadingListener);
                    } else {
                        img.setImageResource(R.drawable.info_detail_nopic_big);
                    }
                } else {
                    img.setImageResource(R.drawable.info_detail_nopic_big);
                }
            } else {
                final ImageView img;
                if (convertView == null) {
                    // Small ads use a one-image ad layout and the small placeholder, but are
                    // otherwise built and recycled like large ads.
                    view = View.inflate(activity, R.layout.info_index_list_item_one_img_ad, null);
                    adHolderSmall = new AdSmallHolder();
                    adHolderSmall.img = (ImageView) view
                            .findViewById(R.id.img1);
                    adHolderSmall.tvTitle = (TextView) view
                            .findViewById(R.id.tv_title);
                    adHolderSmall.tvStatus = (TextView) view
                            .findViewById(R.id.tv_status);
                    adHolderSmall.tvType = (TextView) view
                            .findViewById(R.id.tv_type);
                    adHolderSmall.tvTime = (TextView) view.findViewById(R.id.tv_time);
                    adHolderSmall.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                    adHolderSmall.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);

                    view.setTag(adHolderSmall);
                } else {
                    view = convertView;
                    adHolderSmall = (AdSmallHolder) view.getTag();
                }
                img = adHolderSmall.img;
                img.setTag(position + "");
                if (!noImageMode) {
                    if (AppUtils.isNotBlank(label)) {
                        imageLoader.displayImage(label, img, thumbOptions, imageLoadingListener);
                    } else {
                        img.setImageResource(R.drawable.pic_loading_nopic);
                    }
                } else {
                    img.setImageResource(R.drawable.pic_loading_nopic);
                }
            }

            // viewType here can only be one of the two ad types, matching the holder just filled
            // in the branch above.
            switch (viewType) {
                case VIEW_TYPE_AD_LARGE:
                    // A blank title or the literal text "null" clears the title, so a recycled row
                    // does not keep the previous item's text.
                    if(AppUtils.isBlank(title) || title.equals("null")){
                        adHolderLarge.tvTitle.setText(Html.fromHtml(""));
                    } else {
                        adHolderLarge.tvTitle.setText(Html.fromHtml(title));
                    }
                    // Ads always show the fixed "推广" status on a grey background, whatever the
                    // item's mode, creator or limit.
                    adHolderLarge.tvStatus.setText("推广");
                    adHolderLarge.tvStatus.setBackgroundColor(0xffaaaaaa);
                    // For ads, the type field shows the item's alias rather than the account name.
                    // Blank or "null" clears it.
                    if(AppUtils.isBlank(postId) || postId.equals("null")){
                        adHolderLarge.tvType.setText("");
                    } else {
                        adHolderLarge.tvType.setText(postId);
                    }
                    // Ad rows hide both the time and the type strip for every source; both
                    // branches of the check set GONE.
                    adHolderLarge.tvTime.setVisibility(View.GONE);
                    if (sourceType.equals(SOURCE_RELATION)) {
                        adHolderLarge.llShowType.setVisibility(View.GONE);
                    } else {
                        adHolderLarge.llShowType.setVisibility(View.GONE);
                    }
                    break;
                case VIEW_TYPE_AD_SMALL:
                    if(AppUtils.isBlank(title) || title.equals("null")){
                        adHolderSmall.tvTitle.setText(Html.fromHtml(""));
                    } else {
                        adHolderSmall.tvTitle.setText(Html.fromHtml(title));
                    }
                    adHolderSmall.tvStatus.setText("推广");
                    adHolderSmall.tvStatus.setBackgroundColor(0xffaaaaaa);
                    if(AppUtils.isBlank(postId) || postId.equals("null")){
                        adHolderSmall.tvType.setText("");
                    } else {
                        adHolderSmall.tvType.setText(postId);
                    }
                    adHolderSmall.tvTime.setVisibility(View.GONE);
                    if (sourceType.equals(SOURCE_RELATION)) {
                        adHolderSmall.llShowType.setVisibility(View.GONE);
                    } else {
                        adHolderSmall.llShowType.setVisibility(View.GONE);
                    }
                    break;
            }

        } else {
            // Ordinary rows pick their layout from the number of comma-separated parts in label,
            // as getItemViewType does.
            if (AppUtils.isNotBlank(label)) {
                String[] images = label.split(",");
                // With one or two parts, only images[0] is loaded; a second part is ignored.
                if (images.length == 1 || images.length == 2) {
                    final ImageView img;

                    if (convertView == null) {
                        view = View.inflate(activity, R.layout.info_index_list_item_one_img, null);
                        oneImageHolder = new OneImageHolder();
                        oneImageHolder.img = (ImageView) view
                                .findViewById(R.id.img1);
                        oneImageHolder.tvTitle = (TextView) view
                                .findViewById(R.id.tv_title);
                        oneImageHolder.tvStatus = (TextView) view
                                .findViewById(R.id.tv_status);
                        oneImageHolder.tvType = (TextView) view
                                .findViewById(R.id.tv_type);
                        oneImageHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                        oneImageHolder.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                        oneImageHolder.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);
                        oneImageHolder.tvLine = (TextView) view.findViewById(R.id.tv_line);

                        view.setTag(oneImageHolder);
                    } else {
                        view = convertView;
                        oneImageHolder = (OneImageHolder) view.getTag();
                    }
                    img = oneImageHolder.img;
                    // Pinned rows, where mode is "1", tag their image with "-1" instead of the
                    // position.
                    if (AppUtils.isNotBlank(isTop) && isTop.equals("1")){
                        img.setTag("-1");
                    }else{
                        img.setTag(position + "");
                    }
                    if (!noImageMode) {
                        if (AppUtils.isNotBlank(images[0])) {
                            // The image address is ApiConstants.userPhone followed by the part. A
                            // blank part shows the placeholder instead.
                            imageLoader.displayImage(ApiConstants.userPhone + images[0], img, thumbOptions, imageLoadingListener);
                        } else {
                            img.setImageResource(R.drawable.pic_loading_nopic);
                        }
                    } else {
                        img.setImageResource(R.drawable.pic_loading_nopic);
                    }

                } else if (images.length >= 3) {
                    final ImageView img1;
                    final ImageView img2;
                    final ImageView img3;
                    if (convertView == null) {
                        view = View.inflate(activity, R.layout.info_index_list_item_three_img, null);
                        threeImageHolder = new ThreeImageHolder();
                        threeImageHolder.img1 = (ImageView) view
                                .findViewById(R.id.img1);
                        threeImageHolder.img2 = (ImageView) view
                                .findViewById(R.id.img2);
                        threeImageHolder.img3 = (ImageView) view
                                .findViewById(R.id.img3);
                        threeImageHolder.tvTitle = (TextView) view
                                .findViewById(R.id.tv_title);
                        threeImageHolder.tvStatus = (TextView) view
                                .findViewById(R.id.tv_status);
                        threeImageHolder.tvType = (TextView) view
                                .findViewById(R.id.tv_type);
                        threeImageHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                        threeImageHolder.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                        threeImageHolder.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);
                        threeImageHolder.tvLine = (TextView) view.findViewById(R.id.tv_line);

                        view.setTag(threeImageHolder);
                    } else {
                        view = convertView;
                        threeImageHolder = (ThreeImageHolder) view.getTag();
                    }
                    img1 = threeImageHolder.img1;
                    img2 = threeImageHolder.img2;
                    img3 = threeImageHolder.img3;

                    if (AppUtils.isNotBlank(isTop) && isTop.equals("1")){
                        img1.setTag("-1");
                        img2.setTag("-1");
                        img3.setTag("-1");
                    }else{
                        // Each of the three images gets the position plus its own suffix, so the
                        // three tags differ; pinned rows use "-1" on all three.
                        img1.setTag(position + "_1");
                        img2.setTag(position + "_2");
                        img3.setTag(position + "_3");
                    }

                    // Each slot is checked separately. For "a,,b" the middle slot shows the
                    // placeholder while the outer two load.
                    if (!noImageMode) {
                        if (AppUtils.isNotBlank(images[0])) {
                            imageLoader.displayImage(ApiConstants.userPhone + images[0], img1, thumbOptions, imageLoadingListener);
                        } else {
                            img1.setImageResource(R.drawable.pic_loading_nopic);
                        }
                        if (AppUtils.isNotBlank(images[1])) {
                            imageLoader.displayImage(ApiConstants.userPhone + images[1], img2, thumbOptions, imageLoadingListener);
                        } else {
                            img2.setImageResource(R.drawable.pic_loading_nopic);
                        }
                        if (AppUtils.isNotBlank(images[2])) {
                            imageLoader.displayImage(ApiConstants.userPhone + images[2], img3, thumbOptions, imageLoadingListener);
                        } else {
                            img3.setImageResource(R.drawable.pic_loading_nopic);
                        }
                    } else {
                        img1.setImageResource(R.drawable.pic_loading_nopic);
                        img2.setImageResource(R.drawable.pic_loading_nopic);
                        img3.setImageResource(R.drawable.pic_loading_nopic);
                    }
                } else {
                    // Reached when a non-blank label splits to zero parts, such as ",,". This
                    // matches the text type that getItemViewType returns for it.
                    if (convertView != null) {
                        view = convertView;
                        textHolder = (TextHolder) view.getTag();
                        
                    } else {
                        view = View.inflate(activity, R.layout.info_index_list_item_text, null);
                        textHolder = new TextHolder();

                        textHolder.tvTitle = (TextView) view
                                .findViewById(R.id.tv_title);
                        textHolder.tvStatus = (TextView) view
                                .findViewById(R.id.tv_status);
                        textHolder.tvType = (TextView) view
                                .findViewById(R.id.tv_type);
                        textHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                        textHolder.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                        textHolder.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);
                        textHolder.tvLine = (TextView) view.findViewById(R.id.tv_line);
                        view.setTag(textHolder);
                    }
                }
            } else {
                // A blank or missing label also gives the text-only layout, with no image views to
                // fill.
                if (convertView != null) {
                    view = convertView;
                    textHolder = (TextHolder) view.getTag();
                    
                } else {
                    view = View.inflate(activity, R.layout.info_index_list_item_text, null);
                    textHolder = new TextHolder();
                    textHolder.tvTitle = (TextView) view
                            .findViewById(R.id.tv_title);
                    textHolder.tvStatus = (TextView) view
                            .findViewById(R.id.tv_status);
                    textHolder.tvType = (TextView) view
                            .findViewById(R.id.tv_type);
                    textHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                    textHolder.llShowType = (LinearLayout) view.findViewById(R.id.ll_show_type);
                    textHolder.imgShowType = (ImageView) view.findViewById(R.id.img_show_type);
                    textHolder.tvLine = (TextView) view.findViewById(R.id.tv_line);
                    view.setTag(textHolder);
                }
            }
        
            // The three cases apply the same title, status, type, time and strip rules to
            // different holders, so a rule changed in one case must be changed in all three to
            // keep rows consistent.
            switch (viewType) {
                case VIEW_TYPE_ONE_IMAGE:
                    // The plain title is set first; for search results a non-empty
                    // FilterState.regionName then replaces it with the highlighted version.
                    oneImageHolder.tvTitle.setText(Html.fromHtml(title));
                    if (sourceType.equals(SOURCE_SEARCH)){
                        String highlightWords = FilterState.regionName;
                        if(highlightWords.equals("")){
                            oneImageHolder.tvTitle.setText(Html.fromHtml(title));
                        }else{
                            highlightKeyword(title,highlightWords,oneImageHolder.tvTitle);
                        }
                    }
                    // A blank limit counts as 0. Any other value goes straight to
                    // Integer.parseInt, which throws NumberFormatException for non-numeric text.
                    String commentCount = "0";
                    String limit = itemdetail.getLimit();
                    if (!AppUtils.isBlank(limit)) {
                        commentCount = limit;
                    }
                    int tempheat = Integer.parseInt(commentCount);
                    // Status precedence: pinned shows "置顶", then a creator of "1", "2" or "3"
                    // shows "荐", then a limit above HOT_THRESHOLD shows "热"; otherwise the status
                    // is hidden. Example: limit "1500" with no pin or recommendation shows "热".
                    if (AppUtils.isNotBlank(isTop) && isTop.equals("1")) {
                        oneImageHolder.tvStatus.setVisibility(View.VISIBLE);
                        oneImageHolder.tvStatus.setText("置顶");
                        oneImageHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        // Pinned rows also hide tvLine; all other rows make it visible again,
                        // which resets recycled views.
                        oneImageHolder.tvLine.setVisibility(View.GONE);
                    } else {
                        oneImageHolder.tvLine.setVisibility(View.VISIBLE);
                        if (AppUtils.isNotBlank(isRecommend) && (isRecommend.equals("1") || isRecommend.equals("2") || isRecommend.equals("3"))) {
                            oneImageHolder.tvStatus.setVisibility(View.VISIBLE);
                            oneImageHolder.tvStatus.setText("荐");
                            oneImageHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        } else if (tempheat > HOT_THRESHOLD) {
                            oneImageHolder.tvStatus.setVisibility(View.VISIBLE);
                            oneImageHolder.tvStatus.setText("热");
                            oneImageHolder.tvStatus.setBackgroundColor(0xfff05c5c);
                        } else {
                            oneImageHolder.tvStatus.setVisibility(View.GONE);
                        }
                    }

                    oneImageHolder.tvType.setText(typeName);
                    // createdAt is formatted as epoch milliseconds, which DateFormat.format
                    // accepts as a Number. A null value makes format throw
                    // IllegalArgumentException.
                    String time1 = monthDayFormat.format(lastEditTime);
                    oneImageHolder.tvTime.setText(time1);
                    final ImageView img_show_type = oneImageHolder.imgShowType;
                    // Related lists show the month-day time with no type strip. Search shows the
                    // full date, overwriting the text set above. Every other source shows the
                    // strip and wires its click.
                    if (sourceType.equals(SOURCE_RELATION)) {
                        oneImageHolder.llShowType.setVisibility(View.GONE);
                        oneImageHolder.tvTime.setVisibility(View.VISIBLE);
                    } else if(sourceType.equals(SOURCE_SEARCH)) {
                        oneImageHolder.llShowType.setVisibility(View.GONE);
                        oneImageHolder.tvTime.setVisibility(View.VISIBLE);
                        String time = fullDateFormat.format(lastEditTime);
                        oneImageHolder.tvTime.setText(time);
                    }
                        else {
                        oneImageHolder.llShowType.setVisibility(View.VISIBLE);
                        // A new listener replaces the previous one on each bind. It captures this
                        // row's final values, so a recycled view never reports an old item.
                        oneImageHolder.llShowType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity cast must match sourceType: the index source calls
                                // reportClick, while the list and recommend sources call
                                // reportExposure, each with "type_normal" and the item URL.
                                if (sourceType.equals(SOURCE_INDEX)){
                                    ((InfoIndex) activity).reportClick(img_show_type,typeName,typeKey,"type_normal",itemUrl);
                                } else if (sourceType.equals(SOURCE_LIST)){
                                    ((InfoList) activity).reportExposure(img_show_type,typeName,typeKey,"type_normal",itemUrl);
                                }else if(sourceType.equals(SOURCE_RECOMMEND)){
                                    ((InfoRecommend) activity).reportExposure(img_show_type,typeName,typeKey,"type_normal",itemUrl);
                                }
                                
                            }
                        });
                    }
                    break;
                // Same rules as the one-image case, applied to the three-image holder.
                case VIEW_TYPE_THREE_IMAGE:
                    threeImageHolder.tvTitle.setText(Html.fromHtml(title));
                    if (sourceType.equals(SOURCE_SEARCH)){
                        String highlightWords = FilterState.regionName;
                        if(highlightWords.equals("")){
                            threeImageHolder.tvTitle.setText(Html.fromHtml(title));
                        }else{
                            highlightKeyword(title,highlightWords,threeImageHolder.tvTitle);
                        }
                    }
                    String commentCount2 = "0";
                    String limit2 = itemdetail.getLimit();
                    if (!AppUtils.isBlank(limit2)) {
                        commentCount2 = limit2;
                    }
                    int tempheat2 = Integer.parseInt(commentCount2);
                    if (AppUtils.isNotBlank(isTop) && isTop.equals("1")) {
                        threeImageHolder.tvStatus.setVisibility(View.VISIBLE);
                        threeImageHolder.tvStatus.setText("置顶");
                        threeImageHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        threeImageHolder.tvLine.setVisibility(View.GONE);
                    } else {
                        threeImageHolder.tvLine.setVisibility(View.VISIBLE);
                        if (AppUtils.isNotBlank(isRecommend) && (isRecommend.equals("1") || isRecommend.equals("2") || isRecommend.equals("3"))) {
                            threeImageHolder.tvStatus.setVisibility(View.VISIBLE);
                            threeImageHolder.tvStatus.setText("荐");
                            threeImageHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        } else if (tempheat2 > HOT_THRESHOLD) {
                            threeImageHolder.tvStatus.setVisibility(View.VISIBLE);
                            threeImageHolder.tvStatus.setText("热");
                            threeImageHolder.tvStatus.setBackgroundColor(0xfff05c5c);
                        } else {
                            threeImageHolder.tvStatus.setVisibility(View.GONE);
                        }
                    }

                    threeImageHolder.tvType.setText(typeName);
                    String time2 = monthDayFormat.format(lastEditTime);
                    threeImageHolder.tvTime.setText(time2);
                    final ImageView img_show_type2 = threeImageHolder.imgShowType;

                    if (sourceType.equals(SOURCE_RELATION)) {
                        threeImageHolder.llShowType.setVisibility(View.GONE);
                        threeImageHolder.tvTime.setVisibility(View.VISIBLE);
                    } else if(sourceType.equals(SOURCE_SEARCH)) {
                        threeImageHolder.llShowType.setVisibility(View.GONE);
                        threeImageHolder.tvTime.setVisibility(View.VISIBLE);
                        String time = fullDateFormat.format(lastEditTime);
                        threeImageHolder.tvTime.setText(time);
                    } else {
                        threeImageHolder.llShowType.setVisibility(View.VISIBLE);
                        threeImageHolder.llShowType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (sourceType.equals(SOURCE_INDEX)){
                                    ((InfoIndex) activity).reportClick(img_show_type2,typeName,typeKey,"type_normal",itemUrl);
                                } else if(sourceType.equals(SOURCE_LIST)) {
                                    ((InfoList) activity).reportExposure(img_show_type2,typeName,typeKey,"type_normal",itemUrl);
                                }else if(sourceType.equals(SOURCE_RECOMMEND)){
                                    ((InfoRecommend) activity).reportExposure(img_show_type2,typeName,typeKey,"type_normal",itemUrl);
                                }
                            }
                        });
                    }
                    break;
                // Same rules again for the text-only holder, which has no image view to load.
                case VIEW_TYPE_TEXT:
                    textHolder.tvTitle.setText(Html.fromHtml(title));
                    if (sourceType.equals(SOURCE_SEARCH)){
                        String highlightWords = FilterState.regionName;
                        if(highlightWords.equals("")){
                            textHolder.tvTitle.setText(Html.fromHtml(title));
                        }else{
                            highlightKeyword(title,highlightWords,textHolder.tvTitle);
                        }
                    }
                    String commentCount3 = "0";
                    String limit3 = itemdetail.getLimit();
                    if (!AppUtils.isBlank(limit3)) {
                        commentCount3 = limit3;
                    }
                    int tempheat3 = Integer.parseInt(commentCount3);
                    if (AppUtils.isNotBlank(isTop) && isTop.equals("1")) {
                        textHolder.tvStatus.setVisibility(View.VISIBLE);
                        textHolder.tvStatus.setText("置顶");
                        textHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        textHolder.tvLine.setVisibility(View.GONE);
                    } else {
                        textHolder.tvLine.setVisibility(View.VISIBLE);
                        if (AppUtils.isNotBlank(isRecommend) && (isRecommend.equals("1") || isRecommend.equals("2") || isRecommend.equals("3"))) {
                            textHolder.tvStatus.setVisibility(View.VISIBLE);
                            textHolder.tvStatus.setText("荐");
                            textHolder.tvStatus.setBackgroundColor(0xff2a90d8);
                        } else if (tempheat3 > HOT_THRESHOLD) {
                            textHolder.tvStatus.setVisibility(View.VISIBLE);
                            textHolder.tvStatus.setText("热");
                            textHolder.tvStatus.setBackgroundColor(0xfff05c5c);
                        } else {
                            textHolder.tvStatus.setVisibility(View.GONE);
                        }
                    }

                    textHolder.tvType.setText(typeName);
                    String time3 = monthDayFormat.format(lastEditTime);
                    textHolder.tvTime.setText(time3);
                    final ImageView img_show_type3 = textHolder.imgShowType;
                    if (sourceType.equals(SOURCE_RELATION)) {
                        textHolder.llShowType.setVisibility(View.GONE);
                        textHolder.tvTime.setVisibility(View.VISIBLE);
                    } else if(sourceType.equals(SOURCE_SEARCH)) {
                        textHolder.llShowType.setVisibility(View.GONE);
                        textHolder.tvTime.setVisibility(View.VISIBLE);
                        String time = fullDateFormat.format(lastEditTime);
                        textHolder.tvTime.setText(time);
                    } else {
                        textHolder.llShowType.setVisibility(View.VISIBLE);
                        textHolder.llShowType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (sourceType.equals(SOURCE_INDEX)){
                                    ((InfoIndex) activity).reportClick(img_show_type3,typeName,typeKey,"type_normal",itemUrl);
                                } else if(sourceType.equals(SOURCE_LIST)) {
                                    ((InfoList) activity).reportExposure(img_show_type3,typeName,typeKey,"type_normal",itemUrl);
                                }else if(sourceType.equals(SOURCE_RECOMMEND)){
                                    ((InfoRecommend) activity).reportExposure(img_show_type3,typeName,typeKey,"type_normal",itemUrl);
                                }
                            }
                        });
                    }
                    break;
            }
        }
        // Every branch above assigns view, either freshly inflated or the recycled convertView.
        return view;
    }

    /**
     * Cached child views for the three-image layout, stored as the row view's tag.
     */
    public class ThreeImageHolder {
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public TextView tvTitle;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvTime;
        public LinearLayout llShowType;
        public ImageView imgShowType;
        public TextView tvLine;
    }

    /**
     * Cached child views for the one-image layout.
     */
    public class OneImageHolder {
        public ImageView img;
        public TextView tvTitle;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvTime;
        public LinearLayout llShowType;
        public ImageView imgShowType;
        public TextView tvLine;
    }

    /**
     * Cached child views for the text-only layout; it has no image views to load.
     */
    public class TextHolder {
        public TextView tvTitle;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvTime;
        public LinearLayout llShowType;
        public ImageView imgShowType;
        public TextView tvLine;
    }

    /**
     * Cached child views for the large ad layout. Unlike the ordinary holders, it has no tvLine.
     */
    public class AdLargeHolder{
        public ImageView img;
        public TextView tvTitle;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvTime;
        public LinearLayout llShowType;
        public ImageView imgShowType;
    }

    /**
     * Cached child views for the small ad layout, with the same fields as the large ad holder.
     */
    public class AdSmallHolder{
        public ImageView img;
        public TextView tvTitle;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvTime;
        public LinearLayout llShowType;
        public ImageView imgShowType;
    }
    
}
