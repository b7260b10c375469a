/*
 * Builds a horizontally scrolling row of shop cards for one parent id, with the list fetched from
 * the server at most once per successful response. The constructor inflates the layout and renders
 * placeholders right away. loadIfNeeded or loadShops posts the request, and HotShopsCallback
 * appends the returned JSON objects to shops, sets loaded and renders the real cards. The loading
 * flag blocks overlapping requests and is cleared on every callback outcome, while detached lets a
 * late response be dropped without touching the views. Tapping a card opens ShopDetailAct with
 * that shop's sid and first sub-category id.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevia.www.BaseFragment;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;
import com.view.MyHorizontalScrollView;

import app.config2.ApiConstants;
import util.AppUtils;
import app.util.HttpHelper;

import callback.ResultCallback;
import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class HotShopsHolder {
    public View rootView;
    public BaseFragment fragment;
    public String parentId;
    public LinearLayout shopContainer;
    public MyHorizontalScrollView scrollView;
    public ImageOptions imageOptions;
    /**
     * True from just before the request is posted until any callback method runs; loadShops
     * returns early while it is set.
     */
    public boolean loading = false;
    /**
     * Set through setDetached; while true, a successful response is discarded and only the loading
     * flag is cleared.
     */
    public boolean detached = false;
    public HashMap<String, String> params = new HashMap<>();
    /**
     * Becomes true only when a successful response is parsed without an exception, even if the
     * data array is empty, so loadIfNeeded stops fetching after that.
     */
    public boolean loaded = false;
    /**
     * handleOkResult appends to this list, and renderShops reads it; nothing in this class removes
     * entries.
     */
    public ArrayList<JSONObject> shops = new ArrayList<>();

    public HotShopsHolder(BaseFragment fragment, String parentId) {
        this.fragment = fragment;
        this.parentId = parentId;

        imageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic)
                .error(R.drawable.pic_loading_nopic)
                .fallback(R.drawable.pic_loading_nopic);

        rootView = View.inflate(fragment, R.layout.shop_more_shop_viewpager_item, null);
        scrollView = (MyHorizontalScrollView) rootView.findViewById(R.id.hs_shop);
        shopContainer = (LinearLayout) rootView.findViewById(R.id.ll_shop);
        // Renders placeholders so the row has content before any request finishes.
        renderShops(true);
    }

    /**
     * After a successful load this does nothing; before that, loadShops still applies its own
     * login and in-flight guards.
     */
    public void loadIfNeeded() {
        if (!loaded) {
            loadShops();
        }
    }

    /**
     * Rebuilds the container from scratch on each call and scrolls back to the left edge. An empty
     * list shows the same three placeholders as the loading state, so an empty response leaves
     * placeholders on screen.
     */
    public final void renderShops(boolean loading) {
        shopContainer.removeAllViews();
        scrollView.scrollTo(0, 0);
        if (loading || (shops.size() == 0)) {
            //placeholder items while nothing is loaded
            for (int i = 0; i < 3; i++) {
                View shopLoadingItem = View.inflate(fragment, R.layout.shop_more_shop_loading_item, null);
                shopContainer.addView(shopLoadingItem);
            }
        } else {
            // A JSON error on any shop, such as a missing key, ends the loop and removes every
            // card already added. For example, if the third of five shops has no "star", the row
            // ends up empty rather than showing two cards.
            try {
                for (int i = 0; i < shops.size(); i++) {
                    JSONObject shop = shops.get(i);
                    View v = View.inflate(fragment, R.layout.shop_more_shop_item, null);
                    //img
                    ImageView shopImageView = (ImageView) v.findViewById(R.id.img);
                    // The image URL is ApiConstants.deviceId followed directly by the shop's
                    // "thumb" value.
                    String url = ApiConstants.deviceId + shop.getString("thumb");
                    Glide.with(fragment).load(url)
                            .apply(imageOptions)
                            .into(shopImageView);

                    String reviewsStr = shop.getString("reviews");
                    TextView tvReview = v.findViewById(R.id.tv_dianping_num);
                    // The review count is hidden when it is blank or exactly "0"; a value of "12"
                    // is shown as "12人在点评".
                    if (AppUtils.isBlank(reviewsStr) || reviewsStr.equals("0")) {
                        tvReview.setVisibility(View.GONE);
                    } else {
                        tvReview.setVisibility(View.VISIBLE);
                        tvReview.setText(reviewsStr + "人在点评");
                    }

                    //area
                    TextView tvArea = v.findViewById(R.id.tv_area);
                    String areaName = shop.getString("area_name");
                    if (AppUtils.isBlank(areaName)) {
                        tvArea.setVisibility(View.GONE);
                    } else {
                        tvArea.setVisibility(View.VISIBLE);
                        tvArea.setText(areaName);
                    }


                    //shop name
                    String shopName = shop.getString("name");
                    TextView shopNameTextView = (TextView) v.findViewById(R.id.tv_shop_name);
                    shopNameTextView.setText(Html.fromHtml(shopName));
                    //star rating
                    String star = shop.getString("star");
                    // Blank, "0" and "0.00" are all reduced to "0" before the five star images are
                    // filled in.
                    if (AppUtils.isBlank(star) || star.equals("0.00") || star.equals("0")) {
                        star = "0";
                    }
                    ImageView[] starImages = new ImageView[]{
                            (ImageView) v.findViewById(R.id.img_star1),
                            (ImageView) v.findViewById(R.id.img_star2),
                            (ImageView) v.findViewById(R.id.img_star3),
                            (ImageView) v.findViewById(R.id.img_star4),
                            (ImageView) v.findViewById(R.id.img_star5),
                    };

                    AppUtils.setStarRatingHalf(starImages, star);

                    // Declared final so the click listener below can capture it.
                    final String sid = shop.getString("sid");

                    //cat info
                    String catid = "";
                    String subCategoryName = "";
                    // sub_category is read as a string first to test for blankness, then read
                    // again as an array. Only its first element is used, and catid and the name
                    // stay "" when it is absent or empty.
                    String subCategory = shop.getString("sub_category");
                    if (AppUtils.isNotBlank(subCategory)) {
                        JSONArray sub_category = shop.getJSONArray("sub_category");
                        if (sub_category != null && (sub_category.length() > 0)) {
                            JSONObject subCat = sub_category.getJSONObject(0);
                            if (subCat != null) {
                                catid = subCat.getString("catid");
                                subCategoryName = subCat.getString("name");
                            }
                        }
                    }
                    // catid is reassigned above, so a final copy is needed for the anonymous
                    // listener.
                    final String catid2 = catid;
                    TextView tvCategory = v.findViewById(R.id.tv_type);
                    if (AppUtils.isNotBlank(subCategoryName)) {
                        tvCategory.setText(subCategoryName);
                        tvCategory.setVisibility(View.VISIBLE);
                    } else {
                        tvCategory.setVisibility(View.GONE);
                    }


                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(fragment, ShopDetailAct.class);
                            intent.putExtra("sid", sid);
                            intent.putExtra("catid", catid2);
                            fragment.startActivity(intent);
                        }
                    });
                    shopContainer.addView(v);

                }
            } catch (Exception e) {
                e.printStackTrace();
                shopContainer.removeAllViews();
            }
        }
    }

    public void loadShops() {
        // Without login no request is made and loading stays false, so a later call can still
        // start the fetch.
        if (!fragment.isLoggedIn()) {
            return;
        }
        if (loading) {
            return;
        }
        // A fresh map is built for each request.
        params = new HashMap<>();
        params.put("controlAction", "dianpu/hotReviewedShopsByCat");
        params.put("pid", parentId);
        // Set before posting so that a second call made while the request is pending returns at
        // the loading check.
        loading = true;
        HttpHelper.postDefault(fragment, params, 0, new HotShopsCallback());
    }

    public View getRootView() {
        return rootView;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public class HotShopsCallback implements ResultCallback {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleOkResult(JSONObject result) {
            try {
                // A detached holder only clears the loading flag; shops and the views stay as they
                // are.
                if (detached) {
                    loading = false;
                    return;
                }
                // data is read as a string first so that a blank value skips the array parse.
                String dataStr = result.getString("data");
                if (AppUtils.isNotBlank(dataStr)) {
                    JSONArray dataArr = result.getJSONArray("data");
                    if (dataArr != null && (dataArr.length() > 0)) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.getJSONObject(i);
                            shops.add(item);
                        }
                    }
                }
                // loaded is set before rendering, and renderShops(false) draws cards when at least
                // one shop was added.
                loaded = true;
                renderShops(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both the success path and the exception path, so the holder can always
            // make another request.
            loading = false;
        }

        /**
         * Error, timeout and unknown results only clear loading and leave loaded false, so a later
         * loadIfNeeded retries.
         */
        @Override
        public void handleErrorStr(String resultStr) {
            loading = false;
        }

        @Override
        public void handleTimeOut() {
            loading = false;
        }

        @Override
        public void handleUnknowResult(String resultStr) {
            loading = false;
        }
    }
}
