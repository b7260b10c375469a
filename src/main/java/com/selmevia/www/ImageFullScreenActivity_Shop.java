/*
 * Shows the pictures passed in the starting Intent full screen in a ViewPager, with a page
 * counter, previous/next, close and a "more" menu, and lets the user report a picture. onCreate
 * reads the picture list, start index, type and the tapped thumbnail's size and position, then
 * builds the pager. PicPagerAdapter inflates one page per map entry, turns its "pic" value into a
 * URL by type and loads it with Universal Image Loader or Glide. Drag callbacks from
 * TouchImageViewShop fade the black background and hide the bars. Reporting runs
 * checkLoginAndReport, then doReport, with the requesting flag allowing one request in flight.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.view.TouchImageViewShop;

import model.ActivityHelper;
import app.popup.ShopPicMorePopup;
import app.config2.ApiConstants;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.listener.ImageLoadListener;
import callback.ResultCallback;
import image.ImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 图片浏览 */
public class ImageFullScreenActivity_Shop extends BaseActivity implements View.OnClickListener {

    private LinearLayout picsLayout, titleLayout, preImgLayout, nextImgLayout, closeLayout, moreLayout;
    private ViewPager viewPager;
    private TextView titleView;
    private ShopPicMorePopup moreMenu;
    private PicPagerAdapter adapter;
    /**
     * One map per page, read through the keys "pic", "miaoshu", "username", "time", "id" and
     * "isjubao"; its order sets page order and the counter total.
     */
    private ArrayList<HashMap<String, String>> pics;
    private PrefsStore userPrefs;

    /**
     * currentIndex tracks the shown page and is kept in step by onPageSelected and the
     * previous/next buttons. screenWidth is only used to scale the drag fade.
     */
    private int currentIndex, screenWidth;//初始数据
    /**
     * Size and on-screen position of the thumbnail that opened this screen; only the page at
     * initialIndex uses them as its starting frame.
     */
    private int initialIndex, imageWidth, imageHeight, locationX, locationY; // 进入第一页的动画效果
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    /**
     * Overwritten in onCreate by the Intent's "type" extra; it is compared with equals, so it must
     * be one of the TYPE_ constants to get an image URL.
     */
    private String picType = "class_pic";
    /**
     * displayOptions decodes at full size with ImageScaleType.NONE, while sampleOptions uses
     * IN_SAMPLE_INT. Both skip the memory cache, keep the disk cache and decode as RGB_565.
     */
    private DisplayImageOptions displayOptions, sampleOptions;
    public static final String TYPE_CLASS_PIC = "class_pic";
    public static final String TYPE_INFO_PIC = "info_pic";
    public static final String TYPE_SHOP_PIC = "shop_pic";
    public static final String TYPE_SHOP_PINGJIA_PIC = "shop_pingjia_pic";
    public static final String TYPE_FORUM_DETAIL_PIC = "forum_detail_pic";
    private ImageOptions loadOptions;
    public static final String TYPE_GIFT_CENTER_PIC = "gift_center_pic";
    public static final String TYPE_HOUSE_DETAIL_PIC = "house_detail_pic";
    /** 是否已销毁 */
    private boolean destroyed = false;
    private boolean isYp;// 是否是预览图片
    /**
     * Parallel to pics: entry i is the full URL for pics[i], or "" when that entry has no picture
     * name.
     */
    private List<String> picUrls = new ArrayList<String>();
    /**
     * Set while an auto-login or report call is pending; checkLoginAndReport and doReport return
     * early while it is true, and each callback clears it.
     */
    private boolean requesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created from saved state, the method stops right after super, before any layout
        // or field is set up.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_view_pics_shop_new);
    // Slides in from the right; finish plays the mirror pair so the screen slides back out.
    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        //补充沉浸式
        ActivityHelper ah = new ActivityHelper();
        ah.attach(this);
        ah.setStatusBarColor("#000000");
        ah.setDarkFont(false);
        initImmersionBar(ah);
        MyApplication.getInstance().addActivity(this);
        userPrefs = new PrefsStore(this);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic_detail)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
                .showImageOnFail(R.drawable.pic_loading_nopic_detail).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        loadOptions = new ImageOptions()
                .setLoadingPlaceholder(R.drawable.pic_loading_nopic_detail)
                .setErrorPlaceholder(R.drawable.pic_loading_nopic_detail)
                .setEmptyPlaceholder(R.drawable.pic_loading_nopic_detail);
        sampleOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Stored as screenWidth; the drag fade treats half of it as the distance at which the
        // background becomes fully transparent.
        screenWidth = AppUtils.getScreenHeight(this);
        Intent intent = getIntent();
        pics = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pics");
        currentIndex = intent.getIntExtra("index", 0);
        // 是否是预览图片
        isYp = intent.getBooleanExtra("isYp", false);
        // type不能为空
        picType = intent.getStringExtra("type");
        imageWidth = intent.getIntExtra("w", 0);
        imageHeight = intent.getIntExtra("h", 0);
        locationX = intent.getIntExtra("x", 0);
        locationY = intent.getIntExtra("y", 0);
        // Remembered separately because currentIndex changes with paging, while the entry
        // animation must stay on the page that was first opened.
        initialIndex = currentIndex;
        // --------------------------初始化参数完毕------------------------------------
        moreMenu = new ShopPicMorePopup(this);
        // --------------------------初始化控件---------------------------------------
        initViews();
        // Must run after picType is read, because the URL prefix depends on the type.
        buildPicUrls(pics);
        adapter = new PicPagerAdapter();
        // 1.data
        // 2.adapter
        viewPager.setAdapter(adapter);
        // 3.currentIndex
        viewPager.setCurrentItem(currentIndex);
        // Set by hand because the page listener is attached below, after setCurrentItem, so it
        // does not fire for the starting page. Example: index 2 of 5 pictures shows "3/5".
        titleView.setText((currentIndex + 1) + "/" + pics.size());
        // 4. listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                titleView.setText((currentIndex + 1) + "/" + pics.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds a fresh page view for each position and returns that root view as the page key, so
     * isViewFromObject can compare by identity.
     */
    public class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A missing "pics" extra gives an empty pager here, although onCreate and buildPicUrls
            // still call pics.size().
            if (pics != null) {
                return pics.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final HashMap<String, String> picInfo = pics.get(position);

            View parent = View.inflate(ImageFullScreenActivity_Shop.this, R.layout.detail_img_viewpager_item_shop_new, null);
            final LinearLayout bottomLayout = (LinearLayout) parent.findViewById(R.id.ll_bottom);

            final TouchImageViewShop image = (TouchImageViewShop) parent.findViewById(R.id.img);
            // Only the first-opened page gets the thumbnail frame, and only when a width was
            // passed. The x value is shifted left by 12dp and the y value up by 60dp. Because the
            // test is by position, the page gets the same frame again if the pager re-creates it.
            if (position == initialIndex && imageWidth != 0) {
                image.setLocation(imageWidth, imageHeight, new int[]{locationX - DisplayUtils.dpToPx(ImageFullScreenActivity_Shop.this, 12), locationY - DisplayUtils.dpToPx(ImageFullScreenActivity_Shop.this, 60)}); //上边减去头部栏
            } else {
                image.setLocation(0, 0, new int[]{0, 0});
            }
            image.setViewCall(new TouchImageViewShop.ViewCallback() {
                @Override
                public void onShow() {
                    // Full-opacity black, the same as alphaToColor(1).
                    titleLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    picsLayout.setBackgroundColor(alphaToColor(1));
                }

                @Override
                public void onDrag(float pro, float rel) {
                    // Only a positive rel fades the view. Example with a stored screenWidth of
                    // 2000 and rel 500: 1 - 500 / 1000 = 0.5, giving "#7f000000". Once rel reaches
                    // 1000 the value drops to 0 or below and is clamped to fully transparent.
                    if (rel > 0) {
                        titleLayout.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.INVISIBLE);
                        float futou = 1 - (Math.abs(rel) / (screenWidth / 2));
                        picsLayout.setBackgroundColor(alphaToColor(futou));
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        picsLayout.setBackgroundColor(alphaToColor(1));
                    }
                }

                @Override
                public void onHide() {
                    titleLayout.setVisibility(View.INVISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    picsLayout.setBackgroundColor(alphaToColor(0));
                }
            });
            TextView textView = (TextView) parent.findViewById(R.id.tv_desc);
            // The optional "miaoshu" caption is shown only when not blank; otherwise it is removed
            // with GONE so it takes no space.
            String desc = picInfo.get("miaoshu");
            if (AppUtils.isNotBlank(desc)) {
                textView.setText(desc);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            String picName = picInfo.get("pic");
            if (AppUtils.isNotBlank(picName)) {
                // Starts as the bare ApiConstants.userAvatarUrl prefix. When picType matches none
                // of the branches, nothing is loaded into the image and it keeps whatever the
                // layout gives it.
                String netPic = ApiConstants.userAvatarUrl;
                if (picType.equals(TYPE_CLASS_PIC)) {
                    netPic = ApiConstants.userAvatarUrl + picName;
                    imageLoader.displayImage(netPic, image, displayOptions, imageLoadingListener);
                } else if (picType.equals(TYPE_INFO_PIC)) {
                    netPic = ApiConstants.userPhone + picName;
                    imageLoader.displayImage(netPic, image, displayOptions, imageLoadingListener);
                } else if (picType.equals(TYPE_SHOP_PIC)) {
                    netPic = ApiConstants.deviceId + picName;
                    // Both shop types are loaded with Glide and loadOptions, which use the same
                    // placeholder for loading, error and empty; every other type goes through the
                    // shared ImageLoader with displayOptions.
                    Glide.with(ImageFullScreenActivity_Shop.this)
                            .load(netPic)
                            .apply(loadOptions)
                            .into(image);
                } else if (picType.equals(TYPE_SHOP_PINGJIA_PIC)) {
                    netPic = ApiConstants.deviceId + picName;
                    Glide.with(ImageFullScreenActivity_Shop.this)
                            .load(netPic)
                            .apply(loadOptions)
                            .into(image);
                } else if (picType.equals(TYPE_FORUM_DETAIL_PIC)) {
                    netPic = ApiConstants.rootUrl + picName;
                    imageLoader.displayImage(netPic, image, displayOptions, imageLoadingListener);
                } else if (picType.equals(TYPE_GIFT_CENTER_PIC)) {
                    // For the gift-center and house-detail types, the "pic" value is used as the
                    // complete URL with no prefix.
                    imageLoader.displayImage(picName, image, displayOptions, imageLoadingListener);
                } else if (picType.equals(TYPE_HOUSE_DETAIL_PIC)) {
                    imageLoader.displayImage(picName, image, displayOptions, imageLoadingListener);
                }
            }
            TextView usernameTextView = (TextView) parent.findViewById(R.id.tv_username);
            TextView timeTextView = (TextView) parent.findViewById(R.id.tv_time);
            String username = picInfo.get("username");
            String time = picInfo.get("time");
            if (AppUtils.isNotBlank(username)) {
                usernameTextView.setVisibility(View.VISIBLE);
                usernameTextView.setText(username);
            } else {
                usernameTextView.setVisibility(View.GONE);
            }
            if (AppUtils.isNotBlank(time)) {
                // The upload time is shown after the fixed label "上传于 ".
                timeTextView.setText("上传于 " + time);
                timeTextView.setVisibility(View.VISIBLE);
            } else {
                timeTextView.setVisibility(View.GONE);
            }
            // The view must be added to the container here, because ViewPager only keeps the
            // returned key and adds nothing itself.
            container.addView(parent);
            return parent;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TouchImageViewShop image = ((View) object).findViewById(R.id.img);
            // Lets the touch image view release its resources before its page leaves the pager, so
            // pages scrolled far away do not keep their bitmaps.
            image.recycle();
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Maps an opacity from 0 to 1 onto black with that alpha. Out-of-range input is clamped first.
     * Example: 0.5 gives base 127, hex "7f", colour "#7f000000"; 0.03 gives 7, which is padded to
     * "07".
     */
    public int alphaToColor(float alpha) {
        alpha = Math.min(1f, Math.max(0f, alpha));
        int base = (int) (alpha * 255);
        String cc = Integer.toHexString(base).toLowerCase();
        String d = cc.length() < 2 ? "0" : "";
        cc = "#" + d + cc + "000000";
        return Color.parseColor(cc);
    }

    private void initViews() {
        picsLayout = (LinearLayout) findViewById(R.id.pics_layout);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        viewPager = (ViewPager) findViewById(R.id.img_viewpager);
        preImgLayout = (LinearLayout) findViewById(R.id.ll_pre_img);
        preImgLayout.setOnClickListener(this);
        nextImgLayout = (LinearLayout) findViewById(R.id.ll_next_img);
        nextImgLayout.setOnClickListener(this);
        // Both arrow buttons start invisible; onClick still handles them if they are shown later.
        preImgLayout.setVisibility(View.INVISIBLE);
        nextImgLayout.setVisibility(View.INVISIBLE);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        moreLayout.setOnClickListener(this);
    }

    /**
     * 从服务器取得原始图片
     */
    private Bitmap loadBitmap(String imageUrl) {
        // Reads the whole stream on the calling thread and returns null when the URL is malformed
        // or reading fails; the stream is not closed if decoding throws.
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            InputStream in = url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Mirrors the prefix choice in instantiateItem, except that an unmatched type falls back to
     * the userAvatarUrl prefix plus the name. Entries are appended to picUrls without clearing it
     * first.
     */
    private void buildPicUrls(ArrayList<HashMap<String, String>> pics2) {
        ArrayList<String> m = new ArrayList<>();
        for (int i = 0; i < pics2.size(); i++) {
            HashMap<String, String> map = pics2.get(i);

            String url = map.get("pic");
            if (AppUtils.isNotBlank(url)) {
                String netPic = ApiConstants.userAvatarUrl + url;
                if (picType.equals(TYPE_CLASS_PIC)) {
                    netPic = ApiConstants.userAvatarUrl + url;
                } else if (picType.equals(TYPE_INFO_PIC)) {
                    netPic = ApiConstants.userPhone + url;
                } else if (picType.equals(TYPE_SHOP_PIC)) {
                    netPic = ApiConstants.deviceId + url;
                } else if (picType.equals(TYPE_SHOP_PINGJIA_PIC)) {
                    netPic = ApiConstants.deviceId + url;
                } else if (picType.equals(TYPE_FORUM_DETAIL_PIC)) {
                    netPic = ApiConstants.rootUrl + url;
                } else if (picType.equals(TYPE_GIFT_CENTER_PIC)) {
                    netPic = url;
                } else if (picType.equals(TYPE_HOUSE_DETAIL_PIC)) {
                    netPic = url;
                }
                picUrls.add(netPic);
            } else {
                picUrls.add("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pre_img:
                // Both directions are bounds-checked so the index stays within 0 to pics.size() -
                // 1; setCurrentItem then fires onPageSelected, which sets the same index and
                // updates the counter.
                if (currentIndex > 0) {
                    currentIndex--;
                    viewPager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.ll_next_img:
                if (currentIndex < pics.size() - 1) {
                    currentIndex++;
                    viewPager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.ll_close:
                finish();
                break;
            case R.id.ll_more:
                // The popup acts on the "id" of the picture currently shown and is shown or hidden
                // relative to the "more" button.
                String shopPicId = pics.get(currentIndex).get("id");
                moreMenu.setShopId(shopPicId);
                moreMenu.toggle(moreLayout);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics SDK records this screen's visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as gone and detaches the popup, so its later callbacks can tell that
        // this screen has been destroyed.
        destroyed = true;
        if (moreMenu != null) {
            moreMenu.setDetached(true);
        }
    }


    public void reset() {

    }

    @Override
    public void finish() {
        // Removes this screen from the app's activity list before closing; the reverse slide
        // animation is set after super.finish so it applies to this exit.
        MyApplication.getInstance().removeActivity(ImageFullScreenActivity_Shop.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 登录后处理举报信息
     *
     * @param map
     */
    public void checkLoginAndReport(final HashMap<String, String> map) {
        //网络检查
        if (!isLoggedIn()) {
            // The gate here is isLoggedIn(); when it returns false, the user sees the no-network
            // tip and nothing else happens.
            showNoNetworkTip();
            return;
        }
        if (requesting) {
            return;
        }
        // Empty stored "uid" or "loginautokey" sends the user to LoginAct; nothing is retried
        // after logging in.
        if (userPrefs.get("uid").equals("") || userPrefs.get("loginautokey").equals("")) {
            Intent intent = new Intent(ImageFullScreenActivity_Shop.this, LoginAct.class);
            startActivity(intent);
        } else {
            requesting = true;
            AppUtils.autoLogin(ImageFullScreenActivity_Shop.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Cleared before the switch so that case 2 can start doReport, which sets the
                    // flag again. Cases 0 and 3 show the server's "errorStr", case 1 shows a
                    // timeout message, and only case 2 goes on to report.
                    requesting = false;
                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            doReport(map);
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            });
        }
    }

    /**
     * 举报图片
     *
     * @param map
     */
    public void doReport(HashMap<String, String> map) {
        String isJuBao = map.get("isjubao");
        // A picture already flagged with "isjubao" equal to "1" is refused locally without any
        // request and without touching requesting.
        if (AppUtils.isNotBlank(isJuBao) && isJuBao.equals("1")) {
            showToast("您已举报过该图片，我们正在核实。");
            return;
        }
        String picId = map.get("id");

        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("picid", picId);
        parameters.put("username", userPrefs.get("user_name"));
        parameters.put("sessionid", userPrefs.get("userSessionID"));
        // The controlAction value "dianpu/jubaopic" selects the server action; the picture id,
        // stored user name and session id go with it.
        parameters.put("controlAction", "dianpu/jubaopic");

        HttpHelper.postDefault(ImageFullScreenActivity_Shop.this, parameters, 0, new ResultCallback() {
            @Override
            public void handleOkResult(JSONObject result) {
                requesting = false;
                try {
                    // The server's "str" message is shown as it is; if that field is missing, the
                    // exception text is shown instead.
                    String str = result.getString("str");
                    showToast(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.toString());
                }
            }

            @Override
            public void handleErrorStr(String errorStr) {
                requesting = false;
                // "forceRelogin" clears all four stored login values and opens LoginAct.
                // "forceloginauto" clears only the session and auto-logs in again through
                // LoginRetryHandler. Any other string is shown as a toast.
                if (errorStr.equals("forceRelogin")) {
                    // 需要重新登录
                    userPrefs.put("loginautokey", "");
                    userPrefs.put("uid", "");
                    userPrefs.put("user_name", "");
                    userPrefs.put("userSessionID", "");
                    Intent intent = new Intent(ImageFullScreenActivity_Shop.this, LoginAct.class);
                    startActivity(intent);
                } else if (errorStr.equals("forceloginauto")) {
                    userPrefs.put("userSessionID", "");
                    // Set again right after being cleared, so no new report can start while the
                    // auto-login runs.
                    requesting = true;
                    AppUtils.autoLogin(ImageFullScreenActivity_Shop.this, new LoginRetryHandler());
                } else {
                    showToast(errorStr);
                }
            }

            @Override
            public void handleUnknowResult(String unknow) {
                showToast(unknow);
                requesting = false;
            }

            // Handles the auto-login result with the same codes as checkLoginAndReport; on success
            // it repeats doReport with the same map, so each further "forceloginauto" answer leads
            // to another login and another attempt.
            private class LoginRetryHandler extends Handler {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    requesting = false;
                    switch (msg.what) {
                        case 0:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                        case 1:
                            showToast("请求超时，请检查网络后重试");
                            break;
                        case 2:
                            doReport(map);
                            break;
                        case 3:
                            showToast(msg.getData().getString("errorStr"));
                            break;
                    }
                }
            }

            @Override
            public void handleTimeOut() {
                showToast("请求超时，请检查网络后再试");
                requesting = false;
            }
        });
    }

}
