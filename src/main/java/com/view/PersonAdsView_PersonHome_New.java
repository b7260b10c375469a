/*
 * Shows a holder's list of ads as a carousel in a ViewPager that seems endless and scrolls by
 * itself. bind() stores the activity, the ads and the settings, makes a fresh AutoScrollHandler,
 * finds the child views and then calls populateAds(). populateAds() inflates one page per ad, with
 * a layout chosen by ad type, and installs ViewPagerAdapter, which maps any pager position onto
 * the page list by modulo. A page listener, the AutoScrollHandler messages and the prev and next
 * buttons all move the same ViewPager. The handler keeps the current index and the time of the
 * last position change, and it stops once the paused flag is set.
 */
package com.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.PersonHome;
import com.selmevia.www.R;

import app.dialog.ContactDialog;

import app.model.AdItem3;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import util.AppUtils;
import app.util.DisplayUtils;

import image.ImageOptions;

import app.config2.ApiConstants;

/**
 * A holder can be bound many times. Each bind() call clears the page list, drops the old handler's
 * pending messages and rebuilds everything from the new ad list.
 */
public class PersonAdsView_PersonHome_New extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rootView;
    public Activity activity;
    public ViewPager viewPager;
    /**
     * The ads as passed to bind(). populateAds() reads them but never changes this list.
     */
    public ArrayList<AdItem3> ads;
    public String adType;
    /**
     * Built anew by each populateAds() that has at least one ad, around the same views list this
     * holder keeps.
     */
    public ViewPagerAdapter adapter;
    /**
     * One inflated page per entry of the ad list that populateAds() builds, in the same order. The
     * adapter holds this same list object, so clearing it also empties the adapter's pages.
     */
    public ArrayList<View> views = new ArrayList<View>();
    /**
     * Number of ads originally passed in, not the number of pages. With two ads there are four
     * pages but this stays 2, and the page indicator and the start position both depend on that.
     */
    public int adCount = 0;
    /**
     * When it is 1, images on type 0 pages use FIT_CENTER. Any other value keeps the scale type
     * set by the layout.
     */
    public int scaleType = -1;
    public TextView helpView;
    public LinearLayout prevButton;
    public LinearLayout nextButton;
    public TextView pageIndicator;
    public int style = 0;
    public AutoScrollHandler handler;
    public ImageOptions glideOptions;
    /**
     * Read by AutoScrollHandler on every message. Once true, the handler ignores messages and
     * stops scheduling scrolls. bind() sets it back to false.
     */
    public boolean paused = false;

    // padding
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int spacingTop;
    public int spacingBottom;

    /**
     * Only keeps the item view. Child views are looked up in bind(), because the holder is reused.
     */
    public PersonAdsView_PersonHome_New(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
    }

    /**
     * Pages are the prebuilt views themselves. Positions wrap around the view list, so the pager
     * can be swiped in either direction far beyond the number of ads.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // With zero or one page the count is exact, so a single ad cannot be swiped. With more
            // pages, Integer.MAX_VALUE makes the loop practically endless.
            if (views.size() <= 1) return views.size();
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wraps any pager position onto the view list. For example, position 3001 with 3 views
            // gives index 3001 % 3 = 2. The negative branch only matters if a negative position
            // ever arrives.
            position %= views.size();
            if (position < 0) {
                position = views.size() + position;
            }
            View view = views.get(position);
            // A view may still be attached to the pager from an earlier position, because
            // destroyItem leaves it in place, or to another parent. It has to be detached first,
            // because addView on a view that already has a parent throws.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Leaves the page attached. The next instantiateItem for the same view detaches it before
         * adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Needs activity, ads, handler, viewPager, pageIndicator and glideOptions to be set, which
     * bind() does before calling it. An empty ad list builds no pages, sets no adapter and starts
     * no auto-scroll.
     */
    public final void populateAds() {
        int num = ads.size();
        // Works on a shallow copy, so the duplicates added below never enter the caller's list.
        final ArrayList<AdItem3> newAds = new ArrayList<AdItem3>();
        for (int i = 0; i < num; i++) {
            newAds.add(ads.get(i));
        }
        //如果只有2张轮播图片 则重复一次
        if (num == 2) {
            //将第1个复制至第3个
            AdItem3 item2 = newAds.get(0);
            // The ViewPager keeps the page on each side of the current one by default. With only
            // two views, both neighbours would be the same View, which a parent can hold only
            // once. The copy of the first item and the copy of the second follow, giving four
            // pages in the order original 0, original 1, copy 0, copy 1.
            AdItem3 item2_2 = new AdItem3();
            item2_2.setImageUrlRaw(item2.getPicUrl());
            item2_2.setParentName(item2.getCategory());
            item2_2.setTitle(item2.getTitle());
            item2_2.setContactPhone(item2.getBriefTitle());
            item2_2.setRawTags(item2.getContacter());
            item2_2.setAdId(item2.getAdId());
            item2_2.setViewCount(item2.getType());
            item2_2.setNote(item2.getPrice());
            item2_2.setZone(item2.getPriceUnit());
            item2_2.setPrevId(item2.getTag());
            item2_2.setNextId(item2.getPicNum());
            item2_2.setImageList(item2.getTags());
            item2_2.setSource(item2.getLanguage());
            item2_2.setBranch(item2.getCommunity());
            item2_2.setSecondaryTag(item2.getSecondaryTag());
            newAds.add(item2_2);
            //将第2个复制至第4个
            AdItem3 item3 = newAds.get(1);
            AdItem3 item3_2 = new AdItem3();
            item3_2.setImageUrlRaw(item3.getPicUrl());
            item3_2.setParentName(item3.getCategory());
            item3_2.setTitle(item3.getTitle());
            item3_2.setContactPhone(item3.getBriefTitle());
            item3_2.setRawTags(item3.getContacter());
            item3_2.setAdId(item3.getAdId());
            item3_2.setViewCount(item3.getType());
            item3_2.setNote(item3.getPrice());
            item3_2.setZone(item3.getPriceUnit());
            item3_2.setPrevId(item3.getTag());
            item3_2.setNextId(item3.getPicNum());
            item3_2.setImageList(item3.getTags());
            item3_2.setSource(item3.getLanguage());
            item3_2.setBranch(item3.getCommunity());
            item3_2.setSecondaryTag(item3.getSecondaryTag());
            newAds.add(item3_2);
        }
        // From here num is the page count, which is 4 for two ads, while adCount stays at the
        // original count.
        if (newAds.size() > 0) {
            num = newAds.size();
            for (int i = 0; i < num; i++) {
                final AdItem3 item = newAds.get(i);
                View itemView;
                int type = item.getType();
                // Layout and bindings are chosen by ad type: 0 uses the person item layout, 2 uses
                // the yellow page layout, and every other value uses the house layout.
                if (type == 0) {
                    itemView = android.widget.FrameLayout.inflate(activity, R.layout.person_listview_item_new, null);
                    RelativeLayout rl_root = itemView.findViewById(R.id.rl_root);
                    ImageView img = itemView.findViewById(R.id.img);
                    TextView tv_pic_num = itemView.findViewById(R.id.tv_pic_num);
                    TextView tv_title = itemView.findViewById(R.id.tv_title);
                    TextView tv_price = itemView.findViewById(R.id.tv_price);
                    TextView tv_price_unit = itemView.findViewById(R.id.tv_price_unit);
                    TextView tv_tag = itemView.findViewById(R.id.tv_tag);
                    FlowLayoutViewCenter_New flow_tag = itemView.findViewById(R.id.flow_tag);
                    TextView tv_time = itemView.findViewById(R.id.tv_time);

                    String title = item.getTitle();
                    String brief_title = item.getBriefTitle();

                    //广告标题
                    if (AppUtils.isNotBlank(brief_title)) {
                        // A non-blank brief title wins over the full title. Both are rendered as
                        // HTML, and if both are blank the text is cleared.
                        tv_title.setText(Html.fromHtml(brief_title));
                    } else {
                        if (AppUtils.isNotBlank(title)) {
                            tv_title.setText(Html.fromHtml(title));
                        } else {
                            tv_title.setText("");
                        }
                    }

                    //图片
                    String picUrl = item.getPicUrl();
                    // The view is freshly inflated, so when scaleType is not 1 it keeps whatever
                    // scale type the layout declares.
                    if (scaleType == 1) {
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    if (AppUtils.isNotBlank(picUrl)) {
                        // The picture value is a path appended to ApiConstants.userAvatarUrl. A
                        // blank path shows the no-picture drawable without any request.
                        Glide.with(activity).load(ApiConstants.userAvatarUrl + picUrl).apply(glideOptions).into(img);
                    } else {
                        img.setImageResource(R.drawable.pic_loading_nopic);
                    }

                    //图片数量
                    String category = item.getCategory();
                    // One badge does two jobs. A non-blank category is shown on a red mark, and
                    // otherwise the badge shows the picture count.
                    if (AppUtils.isNotBlank(category)) {
                        tv_pic_num.setText(category);
                        tv_pic_num.setVisibility(View.VISIBLE);
                        tv_pic_num.setBackgroundResource(R.drawable.bg_person_topmark_red);
                    } else {
                        String picNum = item.getPicNum();
                        // A blank picture count is shown as zero, so the badge reads "0图" and not
                        // just "图".
                        if (AppUtils.isBlank(picNum)) picNum = "0";
                        tv_pic_num.setText(picNum + "图");
                        tv_pic_num.setVisibility(View.VISIBLE);
                        tv_pic_num.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
                    }

                    //价格
                    String price = item.getPrice();
                    if (AppUtils.isNotBlank(price)) {
                        tv_price.setText(Html.fromHtml(price));
                        tv_price.setVisibility(View.VISIBLE);
                    } else {
                        tv_price.setVisibility(View.GONE);
                    }

                    String price_unit = item.getPriceUnit();
                    if (AppUtils.isNotBlank(price_unit)) {
                        tv_price_unit.setText(Html.fromHtml(price_unit));
                        tv_price_unit.setVisibility(View.VISIBLE);
                    } else {
                        tv_price_unit.setVisibility(View.GONE);
                    }

                    String time = item.getTag();
                    if (AppUtils.isNotBlank(time)) {
                        tv_tag.setText(time);
                        tv_tag.setVisibility(View.VISIBLE);
                    } else {
                        tv_tag.setVisibility(View.GONE);
                    }

                    // The flow layout is capped at one line. The secondary tag is added first, so
                    // it stays visible when the plain tags overflow.
                    flow_tag.removeAllViews();
                    flow_tag.setMaxLine(1);

                    //二级标签
                    String secondaryTag = item.getSecondaryTag();
                    if (AppUtils.isNotBlank(secondaryTag)) {
                        // Uses the same chip layout as the plain tags below, but gets its own
                        // border and text colour.
                        View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
                        TextView tv_tag_name = tagView.findViewById(R.id.tv_tag);
                        tv_tag_name.setText(secondaryTag);
                        flow_tag.addView(tagView);
                        tv_tag_name.setBackgroundResource(R.drawable.bg_border_yellow_person_home_new);
                        tv_tag_name.setTextColor(0xFFFD8023);
                    }

                    //标签
                    ArrayList<String> tags = item.getTags();
                    // A null or empty tag list adds nothing. Blank entries are skipped one by one.
                    if (tags != null) {
                        if (tags.size() > 0) {
                            for (int i1 = 0; i1 < tags.size(); i1++) {
                                String s = tags.get(i1);
                                if (AppUtils.isNotBlank(s)) {
                                    View tagView = View.inflate(activity, R.layout.include_person_list_tag, null);
                                    TextView tv_tag_name = tagView.findViewById(R.id.tv_tag);
                                    tv_tag_name.setText(s);
                                    flow_tag.addView(tagView);
                                }
                            }
                        }
                    }
                    // Inner padding of 15 dp on each side, computed once in bind().
                    rl_root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else if (type == 2) {//黄页
                    // Yellow page items show only the title, a title badge, the contact and the
                    // language. They have no price, time or tags.
                    itemView = android.widget.FrameLayout.inflate(activity, R.layout.yellow_listview_item_other, null);
                    RelativeLayout rl_root = itemView.findViewById(R.id.rl_root);
                    ImageView img = itemView.findViewById(R.id.img);
                    TextView tv_pic_num = (TextView) itemView.findViewById(R.id.tv_pic_num);
                    TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                    TextView tv_contacter = (TextView) itemView.findViewById(R.id.tv_contacter);
                    TextView tv_language = (TextView) itemView.findViewById(R.id.tv_language);

                    //广告标题
                    String title = item.getTitle();
                    // Unlike the other two layouts, there is no brief-title fallback here: only
                    // the full title is used.
                    if (AppUtils.isNotBlank(title)) {
                        tv_title.setText(Html.fromHtml(title));
                    } else {
                        tv_title.setText("");
                    }

                    //图片
                    String picUrl = item.getPicUrl();
                    if (AppUtils.isNotBlank(picUrl)) {
                        Glide.with(activity).load(ApiConstants.userAvatarUrl + picUrl).apply(glideOptions).into(img);
                    } else {
                        img.setImageResource(R.drawable.pic_loading_nopic);
                    }

                    //头衔
                    String category = item.getCategory();
                    // The category is shown on a yellow mark here, and the badge is hidden when
                    // the category is blank. Unlike types 0 and others, there is no picture-count
                    // fallback.
                    if (AppUtils.isNotBlank(category)) {
                        tv_pic_num.setText(category);
                        tv_pic_num.setVisibility(View.VISIBLE);
                        tv_pic_num.setBackgroundResource(R.drawable.bg_person_topmark_yellow);
                    } else {
                        tv_pic_num.setVisibility(View.GONE);
                    }

                    //联系人
                    String brief = item.getContacter();
                    if (AppUtils.isNotBlank(brief)) {
                        tv_contacter.setText(brief);
                        tv_contacter.setVisibility(View.VISIBLE);
                    } else {
                        tv_contacter.setVisibility(View.GONE);
                    }

                    //语言
                    String source = item.getLanguage();
                    if (AppUtils.isNotBlank(source)) {
                        tv_language.setText(source);
                        tv_language.setVisibility(View.VISIBLE);
                    } else {
                        tv_language.setVisibility(View.GONE);
                    }
                    rl_root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {//其他类型广告
                    // Fallback layout for every type other than 0 and 2. Title, image, badge,
                    // price and time follow the same rules as type 0, with a community line and a
                    // secondary tag label in place of the tag chips.
                    itemView = android.widget.FrameLayout.inflate(activity, R.layout.person_home_item_house, null);
                    RelativeLayout rl_root = itemView.findViewById(R.id.rl_root);
                    ImageView img = itemView.findViewById(R.id.img);
                    TextView tv_pic_num = itemView.findViewById(R.id.tv_pic_num);
                    TextView tv_title = itemView.findViewById(R.id.tv_title);
                    TextView tv_price = itemView.findViewById(R.id.tv_price);
                    TextView tv_price_unit = itemView.findViewById(R.id.tv_price_unit);
                    TextView tv_tag = itemView.findViewById(R.id.tv_tag);
                    FrameLayout rf_img = itemView.findViewById(R.id.rf_img);
                    TextView tv_line = itemView.findViewById(R.id.tv_line);
                    TextView tv_community = itemView.findViewById(R.id.tv_community);
                    TextView tv_type = itemView.findViewById(R.id.tv_type);

                    String title = item.getTitle();
                    String brief_title = item.getBriefTitle();

                    //广告标题
                    if (AppUtils.isNotBlank(brief_title)) {
                        tv_title.setText(Html.fromHtml(brief_title));
                    } else {
                        if (AppUtils.isNotBlank(title)) {
                            tv_title.setText(Html.fromHtml(title));
                        } else {
                            tv_title.setText("");
                        }
                    }

                    // The image frame and the line are set explicitly so the page does not depend
                    // on the layout's default visibility.
                    rf_img.setVisibility(View.VISIBLE);

                    //图片
                    String picUrl = item.getPicUrl();
                    if (AppUtils.isNotBlank(picUrl)) {
                        Glide.with(activity).load(ApiConstants.userAvatarUrl + picUrl).apply(glideOptions).into(img);
                    } else {
                        img.setImageResource(R.drawable.pic_loading_nopic);
                    }

                    tv_line.setVisibility(View.GONE);

                    //图片数量
                    String category = item.getCategory();
                    if (AppUtils.isNotBlank(category)) {
                        tv_pic_num.setText(category);
                        tv_pic_num.setVisibility(View.VISIBLE);
                        tv_pic_num.setBackgroundResource(R.drawable.bg_person_topmark_red);
                    } else {
                        String picNum = item.getPicNum();
                        if (AppUtils.isBlank(picNum)) picNum = "0";
                        tv_pic_num.setText(picNum + "图");
                        tv_pic_num.setVisibility(View.VISIBLE);
                        tv_pic_num.setBackgroundResource(R.drawable.bg_person_home_item_picnum);
                    }

                    //价格
                    String price = item.getPrice();
                    if (AppUtils.isNotBlank(price)) {
                        tv_price.setText(Html.fromHtml(price));
                        tv_price.setVisibility(View.VISIBLE);
                    } else {
                        tv_price.setVisibility(View.GONE);
                    }

                    String price_unit = item.getPriceUnit();
                    if (AppUtils.isNotBlank(price_unit)) {
                        tv_price_unit.setText(Html.fromHtml(price_unit));
                        tv_price_unit.setVisibility(View.VISIBLE);
                    } else {
                        tv_price_unit.setVisibility(View.GONE);
                    }

                    String time = item.getTag();
                    if (AppUtils.isNotBlank(time)) {
                        tv_tag.setText(time);
                        tv_tag.setVisibility(View.VISIBLE);
                    } else {
                        tv_tag.setVisibility(View.GONE);
                    }

                    // The community text is rendered as HTML and hidden when blank.
                    String tv_community_val = item.getCommunity();
                    if (AppUtils.isNotBlank(tv_community_val)) {
                        tv_community.setText(Html.fromHtml(tv_community_val));
                        tv_community.setVisibility(View.VISIBLE);
                    } else {
                        tv_community.setVisibility(View.GONE);
                    }

                    //二级标签
                    String secondaryTag = item.getSecondaryTag();
                    // Here the secondary tag goes into a plain label, not a chip in a flow layout.
                    if (AppUtils.isNotBlank(secondaryTag)) {
                        tv_type.setText(secondaryTag);
                        tv_type.setVisibility(View.VISIBLE);
                    } else {
                        tv_type.setVisibility(View.GONE);
                    }
                }
                // Each page captures its own item, so a tap opens the detail screen for that ad's
                // id. Duplicated pages carry the id copied from their original.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        intent = new Intent(getActivity(PersonAdsView_PersonHome_New.this), AdDetailAct.class);
                        intent.putExtra("adId", item.getAdId());
                        getActivity(PersonAdsView_PersonHome_New.this).startActivity(intent);
                    }
                });
                // Appended in newAds order, so a page's index in views is the same as the item's
                // index in newAds.
                views.add(itemView);
            }
            // The adapter gets the holder's own views list, not a copy.
            adapter = new ViewPagerAdapter(views);
            // Gives the handler the pager it will advance. It must happen before the first
            // MSG_SCROLL below is handled, or that scroll only advances the index.
            handler.setViewPager(viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every selection, whether a swipe, a button or the auto-scroll, reports the
                    // raw position to the handler. The handler takes it as the current index and
                    // as the time of the last change.
                    getHandler(PersonAdsView_PersonHome_New.this).sendMessage(Message.obtain(getHandler(PersonAdsView_PersonHome_New.this), AutoScrollHandler.MSG_SET_POSITION, position, 0));
                    // Reduced modulo the original ad count, not the page count. That way the
                    // duplicated pages show the same number as their originals.
                    position = position % getAdCount(PersonAdsView_PersonHome_New.this);
                    // With two ads, 0 % 2 gives "1/2" and 1 % 2 gives "2/2". For example, position
                    // 2001 shows page index 2001 % 4 = 1, which is the second ad, and reads "2/2".
                    if (getAdCount(PersonAdsView_PersonHome_New.this) == 2) {
                        if (0 == position || 2 == position) {
                            getPageIndicator(PersonAdsView_PersonHome_New.this).setText("1/2");
                        } else {
                            getPageIndicator(PersonAdsView_PersonHome_New.this).setText("2/2");
                        }
                    } else {
                        // For example, with 3 ads and position 3002 the text is (3002 % 3 + 1) +
                        // "/3", which is "3/3".
                        getPageIndicator(PersonAdsView_PersonHome_New.this).setText((position + 1) + "/" + getAdCount(PersonAdsView_PersonHome_New.this));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A drag cancels the pending auto-scroll. Reaching the idle state schedules
                    // another one after SCROLL_DELAY_MS.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING: // 用户拖拽
                            // 停止滚动
                            getHandler(PersonAdsView_PersonHome_New.this).sendEmptyMessage(AutoScrollHandler.MSG_STOP_SCROLL);
                            break;
                        case ViewPager.SCROLL_STATE_IDLE: // 空闲状态
                            // 开始滚动
                            getHandler(PersonAdsView_PersonHome_New.this).sendEmptyMessageDelayed(AutoScrollHandler.MSG_SCROLL, AutoScrollHandler.SCROLL_DELAY_MS);
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING: // 拖拽后状态
                            break;
                    }
                }
            });
            // A single ad has a page count of 1, so the pager starts at 0 and the indicator is set
            // directly.
            if (adCount == 1) {
                viewPager.setCurrentItem(0);
                pageIndicator.setText("1/1");
            } else {
                // Starts far into the wrapped range so both directions can be swiped. For example,
                // 3 ads start at 3000, which is page 3000 % 3 = 0, and onPageSelected sets "1/3".
                // For two ads, 2000 maps to view 2000 % 4 = 0.
                viewPager.setCurrentItem(adCount * 1000);
            }
            // Starts the scroll loop. Each MSG_SCROLL schedules the next one until the holder is
            // paused or the activity is gone.
            handler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SCROLL, AutoScrollHandler.SCROLL_DELAY_MS);
        }
    }

    /**
     * Runs on the thread whose Looper is current when it is created, which is the thread calling
     * bind(). It drives the auto-scroll through the message codes below.
     */
    public class AutoScrollHandler extends Handler {
        public static final int MSG_SCROLL = 1;
        public static final int MSG_STOP_SCROLL = 2;  // 停止滚动
        public static final int MSG_RESTART = 3;      // 重新开始
        public static final int MSG_SET_POSITION = 4;  // 设置当前位置
        /**
         * Time between automatic page moves, and also how long after the last position change an
         * automatic move is held back.
         */
        public static final long SCROLL_DELAY_MS = 2000;

        /**
         * Holds the activity weakly, so queued messages do not keep it alive. Once it has been
         * collected, every message is ignored.
         */
        public WeakReference<Activity> activityRef;
        public ViewPager viewPager;
        /**
         * Pager position the next auto-scroll moves from. MSG_SET_POSITION sets it to the position
         * actually selected.
         */
        public int currentIndex = 0;
        /**
         * Time in milliseconds of the last MSG_SET_POSITION, and 0 until the first one. MSG_SCROLL
         * compares the current time against it.
         */
        public long lastTouchTime = 0;

        public AutoScrollHandler(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Clears the index, the timestamp and all four message kinds, leaving the handler idle
         * until a new MSG_SCROLL is sent.
         */
        public void reset() {
            currentIndex = 0;
            lastTouchTime = 0;
            removeMessages(MSG_SCROLL);
            removeMessages(MSG_STOP_SCROLL);
            removeMessages(MSG_RESTART);
            removeMessages(MSG_SET_POSITION);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A PersonHome whose destroyed flag is set pauses the holder for good, until the next
            // bind(). Other activity types are never paused here.
            Activity activity = activityRef.get();
            if (activity instanceof PersonHome) {
                PersonHome personHome = (PersonHome) activity;
                if (personHome.destroyed) {
                    markPaused(PersonAdsView_PersonHome_New.this, true); // 在消息处理入口处检查
                }
            }
            // Returning without scheduling a new MSG_SCROLL is what ends the auto-scroll loop.
            if (activity == null || isPaused(PersonAdsView_PersonHome_New.this)) {
                return;
            }
            switch (msg.what) {
                case MSG_SCROLL:
                    // 检查用户是否最近操作过
                    if (System.currentTimeMillis() - lastTouchTime < SCROLL_DELAY_MS) {
                        // 用户操作后暂停一段时间不自动滚动
                        removeMessages(MSG_SCROLL);
                        // The scroll is deferred by a full delay instead of the time left. For
                        // example, a change 500 ms ago gives a wait of 2000 ms, not 1500 ms.
                        sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                        return;
                    }

                    // The index is the raw pager position, so the increments keep moving forward
                    // into the wrapped range.
                    currentIndex++;
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentIndex);
                        // currentIndex already matches the selected page, so the position message
                        // posted by onPageSelected is dropped and not counted as a touch.
                        removeMessages(MSG_SET_POSITION);
                    }
                    // 清除未处理的消息，避免堆积
                    removeMessages(MSG_SCROLL);
                    sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                    break;
                case MSG_STOP_SCROLL:
                    // Only the pending scroll is dropped. Nothing reschedules it until the pager
                    // goes idle again or MSG_RESTART arrives.
                    removeMessages(MSG_SCROLL);
                    break;

                case MSG_RESTART:
                    // Replaces any pending scroll with one a full delay from now.
                    removeMessages(MSG_SCROLL);
                    sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                    break;
                case MSG_SET_POSITION:
                    // arg1 carries the raw position from onPageSelected.
                    currentIndex = msg.arg1;
                    lastTouchTime = System.currentTimeMillis();
                    break;
            }
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    /**
     * adType must not be null, because equals is called on it below. Every call replaces the
     * handler and rebuilds all pages from the given ads.
     */
    public void bind(Activity activity, ArrayList<AdItem3> ads, String adType,int scaleType,int style) {
        this.style = style;
        this.activity = activity;
        this.ads = ads;
        this.adType = adType;
        this.scaleType = scaleType;
        // Cleared so that a holder paused in an earlier binding auto-scrolls again.
        paused = false;
        adCount = ads.size();
        // Detaches the previous adapter before its shared views list is cleared and refilled, so
        // the pager never sees a list that is being changed under it.
        if (adapter != null) {
            viewPager.setAdapter(null);
        }
        views.clear();
        // Clears the old handler's queue. Without this, its pending MSG_SCROLL would keep moving
        // the pager, since the old handler still refers to it.
        if (handler != null) {
            // 彻底停止所有消息
            handler.removeMessages(AutoScrollHandler.MSG_SCROLL);
            handler.removeMessages(AutoScrollHandler.MSG_STOP_SCROLL);
            handler.removeMessages(AutoScrollHandler.MSG_RESTART);
            handler.removeMessages(AutoScrollHandler.MSG_SET_POSITION);
        }
        // 初始化handler
        handler = new AutoScrollHandler(new WeakReference<>(activity));
        // 初始化glide options
        glideOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);
        // 预先计算padding值
        paddingLeft = DisplayUtils.dpToPx(activity, 15.0F);
        paddingRight = DisplayUtils.dpToPx(activity, 15.0F);
        paddingTop = DisplayUtils.dpToPx(activity, 15.0F);
        paddingBottom = DisplayUtils.dpToPx(activity, 15.0F);

        spacingTop = DisplayUtils.dpToPx(activity, 20.0F);
        spacingBottom = DisplayUtils.dpToPx(activity, 20.0F);

        // Lookups are repeated on every bind, and the click listeners are set again on the same
        // views.
        viewPager = rootView.findViewById(R.id.viewpager);
        helpView = rootView.findViewById(R.id.tv_ads_help);
        helpView.setOnClickListener(this);
        prevButton = rootView.findViewById(R.id.ll_pre);
        prevButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.ll_next);
        nextButton.setOnClickListener(this);
        pageIndicator = rootView.findViewById(R.id.tv_page);
        LinearLayout ll_root = rootView.findViewById(R.id.ll_root);
        // Ad types "60" and "100" get 5 dp of vertical padding on the outer layout. Other types
        // keep the layout's padding.
        if (adType.equals("60") || adType.equals("100")) {
            ll_root.setPadding(0, DisplayUtils.dpToPx(activity, 5.0F), 0, DisplayUtils.dpToPx(activity, 5.0F));
        }
        // Must run last, because it uses the handler, the image options, the paddings and the
        // child views set above.
        populateAds();
    }

    /**
     * The help label toggles a contact dialog. The prev and next buttons move the pager by one
     * page only when there is more than one ad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ads_help:
                new ContactDialog(activity).toggle();
                break;
            case R.id.ll_pre:
                if (adCount > 1) {
                    int index = viewPager.getCurrentItem();
                    if (index == 0) {
                        // At position 0 the pager jumps back to the same wrapped start used in
                        // populateAds, so stepping back never goes below zero. For example, 3 ads
                        // give 3000 - 1 = 2999, which is the last ad, "3/3".
                        index = adCount * 1000;
                    }
                    viewPager.setCurrentItem(index - 1);
                }
                break;
            case R.id.ll_next:
                // Steps forward through the wrapped range. The resulting onPageSelected updates
                // the indicator and the handler's index.
                if (adCount > 1) {
                    int index = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(index + 1);
                }
                break;
        }
    }

    /**
     * Static accessors on a given holder, used by the anonymous listener and by the handler.
     */
    public static boolean isPaused(PersonAdsView_PersonHome_New view) {
        return view.paused;
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    public static boolean markPaused(PersonAdsView_PersonHome_New view, boolean paused) {
        view.paused = paused;
        return paused;
    }

    public static Activity getActivity(PersonAdsView_PersonHome_New view) {
        return view.activity;
    }

    public static AutoScrollHandler getHandler(PersonAdsView_PersonHome_New view) {
        return view.handler;
    }

    public static int getAdCount(PersonAdsView_PersonHome_New view) {
        return view.adCount;
    }

    public static TextView getPageIndicator(PersonAdsView_PersonHome_New view) {
        return view.pageIndicator;
    }

    public ArrayList<AdItem3> getAds() {
        return ads;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Setting it to true stops the auto-scroll at the handler's next message. Setting it back to
     * false does not restart it by itself: another bind() does.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
