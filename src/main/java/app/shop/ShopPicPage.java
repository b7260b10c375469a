/*
 * Presents a page of pictures in a ListView through a MediaGridAdapter, using picture and raw-data
 * lists supplied by the caller. It also acts as a HeaderScrollHelper container by exposing that
 * ListView as its scrollable view. The constructor does all the setup: it inflates the page, finds
 * the no-network, loading and no-data panels, starts the loading animation, picks the no-data text
 * and binds the adapter. The footer is set to its end-of-list state, and AdapterCallback turns the
 * adapter off once a scroll begins.
 */
package app.shop;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.view.LoadingImageView;

import app.model.EightFieldRecord;
import app.adapter.MediaGridAdapter;
import util.AppUtils;
import app.util.ToastUtil;
import app.util.PrefsStore;
import app.util.NetworkUtils;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopPicPage  implements View.OnClickListener, com.lzy.widget.HeaderScrollHelper.ScrollableContainer {

    /**
     * userType is compared against TYPE_OFFICIAL to pick the no-data message; any other value gets
     * the non-official text.
     */
    public static final String TYPE_OFFICIAL = "guangfang";
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_VIP = "vip";
    public BaseActivity activity;
    public View rootView;
    public boolean compact = false;
    public MediaGridAdapter adapter;
    public ArrayList<EightFieldRecord> pictures = new ArrayList<>();
    public ArrayList<EightFieldRecord> cachedPictures = new ArrayList<>();
    public LinearLayout searchListContainer;
    public HashMap<String, String> params = new HashMap<>();
    public String hasMoreFlag = "yes";
    public int pageNumber = 1;

    public boolean canLoadMore = true;
    public ListView listView;
    public View footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public boolean loading = false;
    public LinearLayout noWifiView;
    public TextView refreshButton;
    public LinearLayout loadingView;
    public LoadingImageView loadingImage;
    public LinearLayout noDataView;
    public TextView noDataText;
    public ArrayList<HashMap<String, String>> rawData = new ArrayList<>();

    public String keyword = "";
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoadingListener loadingListener = new ImageLoadListener();

    public String sourceTag = "";
    public DisplayImageOptions displayOptions;

    public String searchText = "";
    public String filter = "";
    public PrefsStore helper;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String userType = TYPE_VIP;

    /**
     * The two lists are stored as the caller's references and handed to the adapter unchanged, so
     * the caller and the adapter share the same list objects.
     */
    public ShopPicPage(BaseActivity activity, ArrayList<HashMap<String, String>> rawData,ArrayList<EightFieldRecord> pictures, boolean compact) {
        // The formatter is replaced by the one returned from AppUtils.withVancouverTimeZone before
        // anything else uses it.
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.activity = activity;
        this.rawData=rawData;
        this.pictures = pictures;
        this.compact = compact;
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached on disk only and decoded as RGB_565, which takes two bytes per pixel
        // instead of four for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.pic_loading_nopic) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片的解码类型

        helper = new PrefsStore(activity);

        rootView = View.inflate(activity, R.layout.shop_pic_view_pager_item_new, null);

        searchListContainer = (LinearLayout) rootView.findViewById(R.id.ll_search_list);
        searchListContainer.setVisibility(View.VISIBLE);


        listView = (ListView) rootView.findViewById(R.id.listview);

        // A ColorDrawable of 0 is fully transparent, so tapping a row shows no selector highlight.
        listView.setSelector(new ColorDrawable(0));

        footerView = View.inflate(activity, R.layout.listview_footer, null);

        footerProgress = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);

        footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

        noWifiView = (LinearLayout) rootView.findViewById(R.id.include_nowifi);

        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);

        refreshButton.setOnClickListener(this);

        loadingView = (LinearLayout) rootView.findViewById(R.id.include_loading);

        loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);

        // The loading animation starts at construction, even though no request is made in this
        // class.
        loadingImage.loadListAnimation();

        noDataView = (LinearLayout) rootView.findViewById(R.id.include_nodata);

        noDataText = (TextView) rootView.findViewById(R.id.tv_nodata_msg);

        noDataView.setVisibility(View.GONE);
        // At this point userType still holds its initial TYPE_VIP, so the else branch sets the
        // text.
        if (userType.equals(TYPE_OFFICIAL)) {
            noDataText.setText("无官方图片");
        } else {
            noDataText.setText("无网友图片");
        }

        // The adapter is created only after all views are wired, and it receives the same list
        // references held by this page.
        adapter = new MediaGridAdapter(activity, pictures, this.rawData,compact);

        listView.setAdapter(adapter);
        // The footer is put into its final state, with the spinner hidden and the "没有更多数据了" text
        // shown.
        footerProgress.setVisibility(View.GONE);
        footerText.setText("没有更多数据了");
    }

    /**
     * HeaderScrollHelper uses this view to decide whether the inner list or the header should take
     * the scroll.
     */
    @Override
    public View getScrollableView() {
        return listView;
    }




    /**
     * onScrollStarted is the only callback method with a body: it sets adapter.enabled to false
     * when scrolling begins.
     */
    public class AdapterCallback implements EndlessScrollListener.ScrollCallback {

        @Override
        public void onScroll(int currentPage, int totalItem) {
        }

        @Override
        public void onScrollStateChanged(int currentPage) {
        }

        @Override
        public void onReachBottom(boolean hasMore) {
        }

        @Override
        public void onFlingChanged(boolean canloadMore) {
        }

        @Override
        public void onScrollStarted() {
            adapter.enabled = false;
        }
    }


    /**
     * As BaseActivity.isLoggedIn: false when there is no network connection.
     */
    public boolean isLoggedIn() {
        // An empty string from NetworkUtils.checkNetwork counts as no connection; any other value
        // returns true.
        return !NetworkUtils.checkNetwork(activity).equals("");
    }


    @Override
    public void onClick(View v) {
    }

    public void showMessage(String message) {
        ToastUtil.showMessage(activity, message);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Delegates to ToastUtil.reload with this page's activity.
     */
    public void reload() {
        ToastUtil.reload(activity);
    }


    public void release() {

    }
}
