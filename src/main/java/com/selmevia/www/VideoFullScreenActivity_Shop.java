/*
 * Shows the shop pictures passed in through the launching Intent as full-screen swipeable pages,
 * and lets a picture be reported to the server. onCreate reads the "pics" list and the start
 * "index", attaches PicPagerAdapter and keeps the "n/total" title in step with the selected page.
 * Each page is its own inflated view whose web view loads the picture URL and is destroyed when
 * the pager drops the page. Reporting runs checkLoginThenReport, then an auto login, then
 * reportPicture, which posts with a ReportCallback. isRequesting guards each step, and
 * ReportCallback reaches it and the prefs through the static setRequesting and getUserPrefs.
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

import model.ActivityHelper;
import app.popup.ShopPicMorePopup;
import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.WebViewManager;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.x5WebView.X5WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import image.ImageOptions;

public class VideoFullScreenActivity_Shop extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;
    public PicPagerAdapter pagerAdapter;
    public LinearLayout moreButton;
    public ImageOptions requestHelper;
    public LinearLayout closeButton;
    public TextView titleView;
    public ShopPicMorePopup taskHelper;
    public LinearLayout titleLayout;
    public ArrayList<HashMap<String, String>> pics;
    public int statusBarHeight;
    public int startIndex;
    public LinearLayout picsLayout;
    /**
     * Zero-based position of the page on screen; starts at startIndex and is updated by the
     * page-change listener.
     */
    public int index;
    public PrefsStore userPrefs;
    /**
     * Filled by collectPicUrls with one entry per picture in the same order, using "" for a blank
     * URL so positions still match pics.
     */
    public List<String> picUrls = new ArrayList<>();
    /**
     * True while a login or report request is pending; checkLoginThenReport and reportPicture
     * return at once while it is set.
     */
    public boolean isRequesting = false;
    public boolean isDestroyed = false;
    public boolean isReady;

    @Override
    public void finish() {
        // Removes this screen from the application's activity registry, undoing the addActivity
        // call in onCreate.
        MyApplication.getInstance().removeActivity(VideoFullScreenActivity_Shop.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance stops here, so no layout, prefs, pictures or adapter are set up for
        // it.
        if (null != savedInstanceState) {
            return;
        }
        setContentView(R.layout.act_shop_video);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        helper.setColor("#000000");
        helper.setDarkFont(false);
        initImmersionBar(helper);
        MyApplication.getInstance().addActivity(this);
        userPrefs = new PrefsStore(this);
        this.statusBarHeight = AppUtils.getScreenHeight(this);
        Intent intent = getIntent();
        pics = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pics");
        startIndex = intent.getIntExtra("index", 0);
        index = startIndex;
        taskHelper = new ShopPicMorePopup(this);
        // Views must be bound before the adapter is attached and the title set, since both use
        // viewPager and titleView.
        bindViews();
        collectPicUrls(pics);
        pagerAdapter = new PicPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        // index + 1 is added as numbers before the string concatenation, so index 2 of 5 pictures
        // shows "3/5", not "21/5".
        titleView.setText(index + 1 + "/" + pics.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                VideoFullScreenActivity_Shop.this.index = i;
                titleView.setText(index + 1 + "/" + pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (null != taskHelper) {
            taskHelper.setDetached(true);
        }
    }

    /**
     * Turns an opacity into a black ARGB color: alpha is clamped to 0..1, scaled to 0..255 and
     * written as two hex digits. For 0.5, 127.5 truncates to 127, "7f", giving #7f000000; for
     * 0.01, 2.55 truncates to 2 and is padded to "02".
     */
    public int alphaToColor(float alpha) {
        alpha = Math.min(1.0f, Math.max(0.0f, alpha));
        int intAlpha = (int) (255.0f * alpha);
        String str = Integer.toHexString(intAlpha).toLowerCase();
        if (str.length() < 2)
            str = "0" + str;
        return Color.parseColor("#" + str + "000000");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void reserved() {
    }

    /**
     * Copies each item's "pic" value into picUrls in order, putting "" in place of blank values so
     * there is exactly one entry per item of picList.
     */
    public void collectPicUrls(ArrayList<HashMap<String, String>> picList) {
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            String pic = picList.get(i).get("pic");
            if (AppUtils.isNotBlank(pic)) {
                picUrls.add(pic);
            } else {
                picUrls.add("");
            }
        }
    }

    /**
     * The more button is made invisible but still has this activity as its listener; onClick acts
     * only on ll_close.
     */
    public void bindViews() {
        picsLayout = (LinearLayout) findViewById(R.id.pics_layout);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        viewPager = (ViewPager) findViewById(R.id.img_viewpager);
        closeButton = (LinearLayout) findViewById(R.id.ll_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreButton = (LinearLayout) findViewById(R.id.ll_more);
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setOnClickListener(this);
    }

    public class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (null != pics) {
                return pics.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HashMap<String, String> hashMap = pics.get(position);
            // A fresh view is inflated for each position, so every page owns its own web view,
            // which destroyItem later destroys.
            View viewItem = View.inflate(VideoFullScreenActivity_Shop.this, R.layout.video_viewpager_item_shop, null);
            LinearLayout bottomLayout = (LinearLayout) viewItem.findViewById(R.id.ll_bottom);
            // set desc
            String miaoshu = hashMap.get("miaoshu");
            TextView descView = (TextView) viewItem.findViewById(R.id.tv_desc);
            // Description, picture and upload time are each set to GONE when blank, so the page
            // closes up around missing fields.
            if (AppUtils.isNotBlank(miaoshu)) {
                descView.setText(miaoshu);
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
            // set image
            String pic = hashMap.get("pic");
            System.out.println("print info pic url = " + pic);
            X5WebView webView = (X5WebView)viewItem.findViewById(R.id.webivew);
            new WebViewManager<>(VideoFullScreenActivity_Shop.this).configureSettings(webView);
            if (AppUtils.isNotBlank(pic)) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(pic);
            } else {
                webView.setVisibility(View.GONE);
            }
            TextView timeView = (TextView) viewItem.findViewById(R.id.tv_time);
            String timeDesc = hashMap.get("time");
            if (AppUtils.isNotBlank(timeDesc)) {
                timeView.setText("上传于 " + timeDesc);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page and destroys its web view, since a new one is built if the position
            // is shown again.
            container.removeView((View) object);
            X5WebView webView = (X5WebView) ((View) object).findViewById(R.id.webivew);
            if (null != webView) {
                webView.destroy();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the very view it added
            // to the container.
            return view == object;
        }
    }

    /**
     * Downloads and decodes an image synchronously; a malformed URL or I/O failure is logged and
     * gives null, as does a stream BitmapFactory cannot decode. It opens a network connection, so
     * it must not run on the main thread.
     */
    public Bitmap loadBitmap(String url) {
        URL imageUrl = null;
        Bitmap bitmap = null;
        try {
            imageUrl = new URL(url);
            InputStream is = imageUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * First step of a report: checks the logged-in state and stored credentials, then runs auto
     * login, and only its success code 2 calls reportPicture with the same map.
     */
    public void checkLoginThenReport(final HashMap<String, String> map) {
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        if (isRequesting) {
            return;
        }
        String uid = userPrefs.getString("uid");
        String loginAutoKey = userPrefs.getString("loginautokey");
        // With no stored uid or auto-login key the user is sent to LoginAct and no request is
        // made.
        if ((uid.equals("")) || (loginAutoKey.equals(""))) {
            startActivity(new Intent(this, LoginAct.class));
            return;
        }
        isRequesting = true;
        AppUtils.autoLogin(this, new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before dispatching, because reportPicture returns early while
                // isRequesting is true and would otherwise never send the report.
                isRequesting = false;
                int what = msg.what;
                Bundle data = msg.getData();
                switch (what) {
                    // Codes 0 and 3 show the handler's "errorStr" and 1 shows a timeout toast; any
                    // other code does nothing.
                    case 0:
                        String errorInfoStr = data.getString("errorStr");
                        showToast(errorInfoStr);
                        break;
                    case 2:
                        reportPicture(map);
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 3:
                        String errorStr = data.getString("errorStr");
                        showToast(errorStr);
                        break;
                }
            }
        });
    }

    public void reportPicture(HashMap<String, String> map) {
        String jubao = map.get("isjubao");
        // An "isjubao" of "1" gives only an already-reported notice; this check comes before the
        // isRequesting guard, so it shows even during a pending request.
        if (AppUtils.isNotBlank(jubao) && jubao.equals("1")) {
            showToast("您已举报过该图片，我们正在核实。");
            return;
        }
        String id = map.get("id");
        if (isRequesting)
            return;
        // Set before posting; ReportCallback's handlers reset it through setRequesting.
        isRequesting = true;
        HashMap<String, String> requestParamas = new HashMap<String, String>();
        requestParamas.put("picid", id);
        requestParamas.put("username", userPrefs.getString("user_name"));
        requestParamas.put("sessionid", userPrefs.getString("userSessionID"));
        requestParamas.put("controlAction", "dianpu/jubaopic");
        ApiClient.postDefault(this, requestParamas, 0, new ReportCallback(VideoFullScreenActivity_Shop.this, map));
    }

    /**
     * Static accessors let ReportCallback change the flag and read the prefs; setRequesting
     * returns the value it stored.
     */
    public static boolean setRequesting(VideoFullScreenActivity_Shop shop, boolean requesting) {
        shop.isRequesting = requesting;
        return requesting;
    }

    public static PrefsStore getUserPrefs(VideoFullScreenActivity_Shop shop) {
        return shop.userPrefs;
    }
}
