/*
 * Shows a shop's picture album as a paged list with two pictures per row, fetched page by page
 * from the server and opened full screen when tapped. onCreate reads the shop id, user id and type
 * from the Intent, then loadFirstPage sends the first request. ShopPicResultListener parses each
 * reply into two-slot rows plus per-picture maps, and ScrollLoadListener calls loadNextPage when
 * the list reaches its bottom. The fields pageIndex, hasNextPage, firstPage and loading carry
 * paging state between these calls: loading blocks a second request while one is in flight, and
 * firstPage decides whether a reply sets up the adapter and footer or appends to them.
 * ShopPicAdapter draws rows from displayedItems, while picMaps keeps every picture in arrival
 * order for the full-screen viewer.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import app.adapter.BaseListAdapter;
import callback.ResultCallback;
import app.config2.ApiConstants;
import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import model.ActivityHelper;
import app.model.EightFieldRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPingjiaPicList extends BaseActivity implements View.OnClickListener,
         AdapterView.OnItemClickListener {
    public PrefsStore contextHelper;
    public RelativeLayout leftButtonLayout, rightButtonLayout;
    public TextView rightTextView, titleTextView;
    public ListView picListView;
    public ProgressBar footerProgressBar;
    public TextView footerTextView;
    public View footerView;
    public ShopPicAdapter picAdapter;
    /**
     * Rows the adapter draws; loadFirstPage builds the adapter on this list, so after that it is
     * only cleared, refilled or appended to, never replaced.
     */
    public ArrayList<EightFieldRecord> displayedItems = new ArrayList<EightFieldRecord>();
    /**
     * Rows parsed from the latest reply; loadNextPage clears it before each request, and since
     * replies copy its elements into displayedItems, clearing it does not remove rows already
     * shown.
     */
    public ArrayList<EightFieldRecord> pendingItems = new ArrayList<EightFieldRecord>();
    /**
     * Built once in loadFirstPage and reused by loadNextPage, which only overwrites pageIndex, so
     * sid and uid carry over to later pages.
     */
    public HashMap<String, String> requestParams = new HashMap<String, String>();
    /**
     * Holds the server's ifHaveNextPage value; only the exact string "no" stops paging, and any
     * other value counts as more to come.
     */
    public String hasNextPage = "yes";
    /**
     * firstPage is true until the first reply has set the adapter and footer; loading is true
     * while a request is in flight.
     */
    public boolean firstPage = true, loading = false;
    /**
     * One-based page to request next; it advances only after a reply reports more pages, e.g. page
     * 1 answers "yes" so it becomes 2, then page 2 answers "no" so it stays 2.
     */
    public int pageIndex = 1;
    /**
     * One map per picture (miaoshu, pic, smallpic) in arrival order across all pages; the whole
     * list goes to the full-screen viewer together with a position in it.
     */
    public ArrayList<HashMap<String, String>> picMaps = new ArrayList<HashMap<String, String>>();
    /**
     * type decides whether uid is sent and which type extra the viewer receives.
     */
    public String shopId = "", type;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public final static String SHOP_PIC_TYPE = "shop_pic",SHOP_PINGJIA_PIC_TYPE="shop_pingjia_pic";
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

    public String userId="";

    /**
     * Binds the title bar and list and builds the footer, which is not attached here; the first
     * reply adds it. The list starts GONE and becomes visible only once a first page with rows
     * arrives.
     */
    public void initViews() {
        leftButtonLayout = (RelativeLayout) findViewById(R.id.btn_left);
        leftButtonLayout.setOnClickListener(this);
        rightButtonLayout = (RelativeLayout) findViewById(R.id.btn_right);
        rightButtonLayout.setOnClickListener(this);
        rightButtonLayout.setVisibility(View.INVISIBLE);
        rightTextView = (TextView) findViewById(R.id.tv_right);

        titleTextView = (TextView) findViewById(R.id.tv_title);

        picListView = (ListView) findViewById(R.id.mine_listview);

        footerView = View.inflate(ShopPingjiaPicList.this, R.layout.listview_footer,
                null);
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.getmore_progressbar);
        footerTextView = (TextView) footerView.findViewById(R.id.getmore_textview);
        // 对listview添加下拉加载监听
        AbsListView.OnScrollListener onScroll = new EndlessScrollListener(
                new ScrollLoadListener());
        picListView.setOnScrollListener(onScroll);
        // A zero-colour drawable is transparent, so pressed rows get no highlight.
        picListView.setSelector(new ColorDrawable(0));
        picListView.setOnItemClickListener(this);
        picListView.setVisibility(View.GONE);

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Only the left button is handled; the right button is registered but its clicks do
        // nothing here.
        int id = v.getId();
        if (id == R.id.btn_left) {  // 返回
            finish();
        }
    }
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // When the activity is recreated from saved state, it returns right after super.onCreate,
        // so no layout, extras or request are set up.
        if (arg0 != null) {
            return;
        }
        setContentView(R.layout.act_shop_pic_list);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.setActivity(this);
        initImmersionBar(helper);
        MyApplication.getInstance().addActivity(ShopPingjiaPicList.this);
        contextHelper = new PrefsStore(ShopPingjiaPicList.this);
        Intent i = getIntent();
        shopId = i.getStringExtra("sid");
        userId = i.getStringExtra("uid");
        type = i.getStringExtra("type");
        // One placeholder serves loading, empty URI and failure. Images are cached on disk only,
        // decoded at an integer subsample size, and held as RGB_565, which takes 2 bytes per pixel
        // instead of 4.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)
                .showImageOnFail(R.drawable.pic_loading_nopic).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initViews must run first, because loadFirstPage writes titleTextView and the reply later
        // uses picListView and the footer.
        initViews();
        loadFirstPage();
    }
    public void onPause() {
        super.onPause();
        // Pauses the analytics session for this screen; onResume restarts it.
        MobclickAgent.onPause(ShopPingjiaPicList.this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(ShopPingjiaPicList.this);
    }

    public void loadFirstPage() {
        // Without a login the screen closes at once and shows the tip instead of sending a
        // request.
        if (!isLoggedIn()) {
            finish();
            showNoNetworkTip();
            return;
        }
        titleTextView.setText("相册");
        rightTextView.setVisibility(View.INVISIBLE);

        // Fresh lists each time, and the adapter is bound to the new displayedItems.
        displayedItems = new ArrayList<EightFieldRecord>();
        pendingItems = new ArrayList<EightFieldRecord>();
        picAdapter = new ShopPicAdapter(displayedItems);
        showLoading2("加载中...");
        requestParams = new HashMap<String, String>();
        requestParams.put("controlAction", "dianpu/shopPicturesList");
        requestParams.put("pageIndex", "" + pageIndex);
        requestParams.put("sid", shopId);
        // uid is sent only for evaluation pictures; type must be non-null here, since equals is
        // called on it.
        if (type.equals(SHOP_PINGJIA_PIC_TYPE)){
            requestParams.put("uid", userId);
        }

        // Set before posting so a bottom-reach during the first request does not start a second
        // one.
        loading = true;
        HttpHelper.postDefault(ShopPingjiaPicList.this, requestParams, 0,
                new ShopPicResultListener());
    }

    /**
     * Adds 20 empty records to pendingItems and 40 maps whose pic is "1" or "2" to picMaps, then
     * runs the same first-page or append branching as the reply handler without any request. The
     * empty records have blank fields, so each row shows the placeholder image with its second
     * slot hidden.
     */
    public final void refreshList() {
        for (int i = 0; i < 20; i++) {
            EightFieldRecord record = new EightFieldRecord();
            pendingItems.add(record);

            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("miaoshu", "");
            map1.put("pic", "1");
            picMaps.add(map1);
            HashMap<String, String> map2 = new HashMap<String, String>();
            map2.put("miaoshu", "");
            map2.put("pic", "2");
            picMaps.add(map2);
        }

        if (firstPage) {
            picListView.addFooterView(footerView, null, false);
            // With no further page, the right button shows only if the page brought any rows.
            if (hasNextPage.equals("no")) {
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("没有更多数据了");
                if (pendingItems.size() == 0) {
                    rightButtonLayout.setVisibility(View.INVISIBLE);
                } else {
                    rightButtonLayout.setVisibility(View.VISIBLE);
                }
            } else {
                footerProgressBar.setVisibility(View.VISIBLE);
                footerTextView.setText("努力加载中...");
                rightButtonLayout.setVisibility(View.VISIBLE);
                pageIndex++;
            }
            displayedItems.clear();
            displayedItems.addAll(pendingItems);
            if (displayedItems.size() > 0) {
                picListView.setVisibility(View.VISIBLE);
            }
            picListView.setAdapter(picAdapter);
            firstPage = false;
        } else { // 当前不是第一页
            if (hasNextPage.equals("no")) {// 服务器没有数据，footer为已加载完毕，停止下拉
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText("没有更多数据了");
            } else {
                pageIndex++;
            }
            displayedItems.addAll(pendingItems);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives callbacks from EndlessScrollListener; only the bottom-reach callback drives
     * loading, and the other three are left empty.
     */
    public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback {

        @Override
        public void onScrollStarted() {
            // Clears the adapter's scrollEnabled flag as soon as the user starts scrolling.
            picAdapter.scrollEnabled = false;
        }

        @Override
        public void onReachBottom(boolean arg0) {
            // arg0 is true when the bottom is reached; the loading check keeps one request at a
            // time.
            if (arg0) {
                if (!loading) {
                    loadNextPage();
                }
            }
        }

        @Override
        public void onScroll(int arg0, int arg1) {
        }

        @Override
        public void onScrollStateChanged(int arg0) {
        }

        @Override
        public void onFlingChanged(boolean arg0) {
        }

    }

    public void loadNextPage() {
        // The last-page check runs before the login check, so the footer switches to its final
        // text even without a login.
        if (hasNextPage.equals("no")) {// 服务器没有数据，footer为已加载完毕，停止下拉
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setText("没有更多数据了");
            return;
        }
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }
        // Clearing here makes the next reply append only its own rows to displayedItems.
        pendingItems.clear();
        requestParams.put("pageIndex", "" + pageIndex);
        loading = true;
        HttpHelper.postDefault(ShopPingjiaPicList.this, requestParams, 0,
                new ShopPicResultListener());
    }

    public class ShopPicResultListener implements ResultCallback {

        @SuppressLint("SimpleDateFormat")
		@Override
        public void handleOkResult(JSONObject result) {
            try {
                // A missing, empty or literal "null" res adds no rows, but ifHaveNextPage is still
                // read and the list still updates.
                if (!result.isNull("res")
                        && (!result.getString("res").equals(""))
                        && !result.get("res").equals("null")) {
                    String temp = result.getString("res");
                    // Entries are separated by ";@;", and each entry splits on "@#@" into
                    // description, small picture path and picture path.
                    String[] temp_obj = temp.split(";@;");
                    int length = temp_obj.length;
                    // Rows are needed for length entries rounded up: 5 entries give 5 / 2 = 2,
                    // plus 1 for the odd count, so 3 rows, with the third row holding only entry 4
                    // in its first slot.
                    int temp_length = (int) length / 2;
                    if (length % 2 == 1) {
                        temp_length += 1;
                    }
                    for (int i = 0; i < temp_length; i++) {
                        // Entry 2i fills the first slot (title, editor, year); entry 2i + 1, if
                        // present, fills the second slot (author, publisher, isbn). Both are also
                        // appended to picMaps in that order.
                        int j = i * 2;
                        String[] temp_ite = temp_obj[j].split("@#@");
                        EightFieldRecord record = new EightFieldRecord();
                        String miaoshu1 = temp_ite[0];
                        String smallpic1 = temp_ite[1];
                        String pic1 = temp_ite[2];

                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("miaoshu", miaoshu1);
                        map1.put("pic", pic1);
                        map1.put("smallpic", smallpic1);
                        picMaps.add(map1);
                        record.setTitle(miaoshu1);
                        record.setEditor(smallpic1);
                        record.setYear(pic1);

                        int k = j + 1;
                        if (k < length) {
                            String[] temp_ite2 = temp_obj[k].split("@#@");
                            String miaoshu2 = temp_ite2[0];
                            String smallpic2 = temp_ite2[1];
                            String pic2 = temp_ite2[2];

                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("miaoshu", miaoshu2);
                            map2.put("pic", pic2);
                            map2.put("smallpic", smallpic2);
                            picMaps.add(map2);
                            record.setAuthor(miaoshu2);
                            record.setPublisher(smallpic2);
                            record.setIsbn(pic2);
                        }

                        pendingItems.add(record);
                    }
                }
                // If this key or a value above is missing, the JSONException is caught.
                // hasNextPage keeps its old value, rows parsed before the error stay in
                // pendingItems, and the update below still runs.
                hasNextPage = result.getString("ifHaveNextPage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The footer is attached only once, in the first-page branch, because firstPage turns
            // false right after.
            dismissLoading();
            if (firstPage) {
                picListView.addFooterView(footerView, null, false);
                if (hasNextPage.equals("no")) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText("没有更多数据了");
                    if (pendingItems.size() == 0) {
                        rightButtonLayout.setVisibility(View.INVISIBLE);
                    } else {
                        rightButtonLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerTextView.setText("努力加载中...");
                    rightButtonLayout.setVisibility(View.VISIBLE);
                    pageIndex++;
                }
                displayedItems.clear();
                displayedItems.addAll(pendingItems);
                if (displayedItems.size() > 0) {
                    // The Handler posts to the current looper, so the list becomes visible only
                    // after setAdapter below and the rest of this callback have run.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            picListView.setVisibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(r, 1);
                }
                picListView.setAdapter(picAdapter);
                firstPage = false;
            } else { // 当前不是第一页
                if (hasNextPage.equals("no")) {// 服务器没有数据，footer为已加载完毕，停止下拉

                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText("没有更多数据了");
                } else {
                    // Later pages append to the shared list and notify the adapter instead of
                    // setting it again.
                    pageIndex++;
                }
                displayedItems.addAll(pendingItems);
                picAdapter.notifyDataSetChanged();
            }
            // loading is cleared only after the lists are updated, so a bottom-reach during the
            // update cannot request a page twice.
            loading = false;
        }

        @Override
        public void handleErrorStr(String msg) {
            loading = false;
            dismissLoading();
            showToast(msg);
        }

        @Override
        public void handleUnknowResult(String result) {
            loading = false;
            dismissLoading();
            showToast(result);
        }

        @Override
        public void handleTimeOut() {
            loading = false;
            dismissLoading();
            showToast("请求超时，请检查网络后重试");
        }

    }

    /**
     * Draws one row per record, holding up to two pictures with their descriptions.
     */
    public class ShopPicAdapter extends BaseListAdapter {

        /**
         * Set to false by ScrollLoadListener when scrolling starts.
         */
        public boolean scrollEnabled = true;

        public ShopPicAdapter(ArrayList<EightFieldRecord> items) {
            super(items);
        }

        @SuppressLint({"ViewHolder", "InflateParams", "NewApi"})
		@Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, but its child views are looked up again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShopPingjiaPicList.this).inflate(
                        R.layout.shop_pic_item, null);
            }
            final RelativeLayout layout1 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_img1);
            final RelativeLayout layout2 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_img2);
            final   ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
            final ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);

            final EightFieldRecord record = displayedItems.get(position);
            String pic1 = record.getEditor();
            String pic2 = record.getPublisher();

            // The small picture path is joined to ApiConstants.deviceId to form the image URL,
            // using the same rule for both types.
            if (AppUtils.isNotBlank(pic1)) {
                String smallPic1="";
                if(type.equals(SHOP_PIC_TYPE)){
                    smallPic1 = ApiConstants.deviceId + pic1;
                }else if(type.equals(SHOP_PINGJIA_PIC_TYPE)){
                    smallPic1 = ApiConstants.deviceId + pic1;
                }
                imageLoader.displayImage(smallPic1, img1, displayOptions,
                        imageLoadingListener);
            } else {
                img1.setImageResource(R.drawable.pic_loading_nopic);
            }

            final TextView desc1 = (TextView) convertView.findViewById(R.id.tv_desc1);
            String miaoshu1 = record.getTitle();
            String miaoshu2 = record.getAuthor();
            if (AppUtils.isNotBlank(miaoshu1)) {
                desc1.setText(miaoshu1);
                desc1.setVisibility(View.VISIBLE);
            } else {
                desc1.setVisibility(View.GONE);
            }

            final  TextView desc2 = (TextView) convertView.findViewById(R.id.tv_desc2);
            // With no second picture, the slot is made INVISIBLE rather than GONE, so it still
            // takes up its space in the row layout.
            if (AppUtils.isNotBlank(pic2)) {
                layout2.setVisibility(View.VISIBLE);
                String smallPic2="";
                if(type.equals(SHOP_PIC_TYPE)){
                    smallPic2 = ApiConstants.deviceId + pic2;
                }else if(type.equals(SHOP_PINGJIA_PIC_TYPE)){
                    smallPic2 = ApiConstants.deviceId + pic2;
                }
                imageLoader.displayImage(smallPic2, img2, displayOptions,
                        imageLoadingListener);
                if (AppUtils.isNotBlank(miaoshu2)) {
                    desc2.setText(miaoshu2);
                    desc2.setVisibility(View.VISIBLE);
                } else {
                    desc2.setVisibility(View.GONE);
                }
            } else {
                layout2.setVisibility(View.INVISIBLE);
            }

            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopPingjiaPicList.this,
                            ViewPicsFullScreenActivity.class);
                    intent.putExtra("pics", picMaps);
                    // position * 2 matches this picture's place in picMaps only while every
                    // earlier row holds two pictures; for example, row 3's first picture is index
                    // 6.
                    intent.putExtra("index", position * 2);
                    if (type.equals(SHOP_PIC_TYPE)){
                        intent.putExtra("type",SHOP_PIC_TYPE);
                    }else if(type.equals(SHOP_PINGJIA_PIC_TYPE)){
                        intent.putExtra("type",SHOP_PINGJIA_PIC_TYPE);
                    }
                    startActivity(intent);
                }
            });
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShopPingjiaPicList.this,
                            ViewPicsFullScreenActivity.class);
                    intent.putExtra("pics", picMaps);
                    // The second picture sits right after the row's first one in picMaps.
                    intent.putExtra("index", position * 2 + 1);
                    if (type.equals(SHOP_PIC_TYPE)){
                        intent.putExtra("type",SHOP_PIC_TYPE);
                    }else if(type.equals(SHOP_PINGJIA_PIC_TYPE)){
                        intent.putExtra("type",SHOP_PINGJIA_PIC_TYPE);
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    public void onReload() {

    }

    @Override
    public void finish() {
        // The activity leaves the application's activity list before finishing, and the reverse
        // slide runs after super.finish.
        MyApplication.getInstance().removeActivity(ShopPingjiaPicList.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

}
