/*
 * Shows the detail page for one property. onCreate sets up the views through initViews, then posts
 * a "house/getView" request for the house id. HouseDetailCallback fills in the header, tags,
 * developer block, floor-plan list, map WebView, school list and nearby-property list, and only
 * then shows the scroll view. The destroyed flag, set in onDestroy, makes every late callback do
 * nothing. picCount and huxingPicMaps are filled by the response and read later by the click
 * handlers. initViews must run before the request, because the callback writes into the view
 * fields it assigns.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.FlowLayoutView;
import com.view.MyLinearLayoutForListView;
import com.view.MyScrollView;

import app.model.ContactRecord;
import app.model.NameHolder;
import app.model.PairHolder;
import app.model.SchoolInfo2;
import app.model.TitleRecord;

import app.adapter.GuwenAdapter;
import app.adapter.HouseImageAdapter;
import app.adapter.HuodongAdapter;
import app.adapter.LoupanAdapter;
import app.adapter.SchoolAdapter2;

import app.config2.ApiConstants;
import app.popup.SharePopupWindow;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.WebViewManager;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：楼盘详情 */

public class HouseDetailAct extends BaseActivity implements View.OnClickListener {

    public RelativeLayout imgScrollLayout; // 滑动图片容器
    public LinearLayout arrowUpLayout;    //up arrow
    /**
     * Built once in onCreate and used only when loading the cover image. It caches on disk but not
     * in memory, and decodes as RGB_565.
     */
    public DisplayImageOptions coverOptions = null;   //封面图
    public DisplayImageOptions picOptions = null;
    public ImageLoader imageLoader = ImageLoader.getInstance();  //imageloader
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
    public Context appContext;
    public SharePopupWindow shareHelper;
    public PrefsStore appConfig;

    public boolean isPushIntent = false;   //是否从push开启activity
    /**
     * Scroll threshold in pixels, taken from AppUtils.getDoubleDisplayHeight. The up-arrow shows
     * once the vertical scroll offset reaches this value.
     */
    public int topOffset = 0;

    public boolean loadFinished = false;
    /**
     * Set to true in onDestroy. Every HouseDetailCallback method checks it first, so a response
     * that arrives after teardown touches no views or dialogs.
     */
    public boolean destroyed = false;  //activity是否销毁了

    public LinearLayout scrollContentLayout;
    public MyScrollView scrollView;
    public MyLinearLayoutForListView huxingListView;
    /**
     * Filled in the same loop as huxingPicMaps, one entry each per element, so index i in both
     * lists refers to the same floor plan. This list keeps the URL exactly as received.
     */
    public ArrayList<NameHolder> huxingPics = new ArrayList<NameHolder>();  //户型图
    public HouseImageAdapter huxingAdapter;    //户型图adapter
    public MyLinearLayoutForListView guwenListView;
    public ArrayList<TitleRecord> guwenItems = new ArrayList<TitleRecord>();    //顾问签名
    public GuwenAdapter guwenAdapter;
    public MyLinearLayoutForListView schoolListView;
    public ArrayList<SchoolInfo2> schoolItems = new ArrayList<SchoolInfo2>();
    public SchoolAdapter2 schoolAdapter;
    public MyLinearLayoutForListView huodongListView;
    public ArrayList<PairHolder> huodongItems = new ArrayList<PairHolder>();
    public HuodongAdapter huodongAdapter;
    public MyLinearLayoutForListView loupanListView;
    public ArrayList<ContactRecord> loupanItems = new ArrayList<ContactRecord>();
    public LoupanAdapter loupanAdapter;

    public String houseId = "";
    public String houseName = "";
    public String lat = "";
    public String lng = "";
    /**
     * Each map holds one "pic" entry: the floor-plan URL with any "_500." removed. The whole list
     * is passed to the full-screen viewer.
     */
    public ArrayList<HashMap<String, String>> huxingPicMaps = new ArrayList<HashMap<String, String>>();

    public LinearLayout nearbyLayout;
    public TextView nearbyMoreText;
    public WebView mapWebView;
    public boolean mapLoaded = false;

    public TextView houseNameText;
    public TextView houseTypeText;
    public TextView houseStatusText;
    public LinearLayout tagsLayout;
    public FlowLayoutView tagsFlowLayout;
    public ImageView coverImage;
    public TextView allPicNumText;
    public TextView priceText;
    public TextView openTimeText;
    public TextView addressText;
    public TextView moreDetailText;

    public LinearLayout developerLayout;
    public TextView developerMoreText;
    public TextView developerNameText;
    public TextView developerIntroText;
    public TextView huxingNumText;
    public LinearLayout huxingLayout;
    public TextView allHuxingPicText;
    public TextView allHuxingPicMoreText;
    public TextView huxingNoneText;

    public LinearLayout nearbySchoolLayout;
    public TextView schoolMoreText;
    public TextView schoolNumText;

    public LinearLayout nearbyLoupanLayout;

    public LinearLayout backLayout;
    /**
     * Set by the first SSL error the map WebView reports and never reset here. Only that first
     * error goes to WebViewManager.cancelSsl; every later one is cancelled directly.
     */
    public boolean sslErrorHandled = false;
    /**
     * Picture count as a string from the response, with blank replaced by "0". onClick compares it
     * to "0" before opening the all-pictures page.
     */
    public String picCount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // When the login check fails, a tip is shown and the page closes before any layout is
        // inflated.
        if (!isLoggedIn()) {
        	showNoNetworkTip();
            finish();
            return;
        }
        destroyed = false;
        mapLoaded = false;
        // shareReady is declared further down with the other share fields and is reset here for
        // each new page.
        shareReady = false;
        setContentView(R.layout.act_house_detail);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        appConfig = new PrefsStore(this);
        MyApplication.getInstance().addActivity(this);  //添加到activity栈

        coverOptions = new DisplayImageOptions.Builder()  //封面图options
                .showImageOnLoading(R.drawable.info_detail_nopic_big)
                .showImageForEmptyUri(R.drawable.info_detail_nopic_big)
                .showImageOnFail(R.drawable.info_detail_nopic_big).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        isPushIntent = getIntent().getBooleanExtra("isPush", false);

        topOffset = AppUtils.getDoubleDisplayHeight(this);

        houseId = getIntent().getStringExtra("houseid");   //楼盘的id
        // Without a "houseid" extra the page falls back to a fixed id, so the request below always
        // has an id.
        if (houseId == null) {
            houseId = "17";
        }

        // The order matters. Views must be bound before the request, and each callback path
        // dismisses the progress dialog opened here.
        initViews();         //初始化view
        showProgressDialog();   //开启loadingdialog
        HashMap<String, String> params = new HashMap<String, String>();   //通过楼盘id请求楼盘详情
        params.put("controlAction", "house/getView");
        params.put("id", houseId);
        // The request names the action "house/getView" and the house id. Its outcome arrives in
        // one of the four methods of HouseDetailCallback.
        HttpHelper.postDefault(HouseDetailAct.this, params, 15000, new HouseDetailCallback());
    }

    /**
     * Every exit path funnels through here: the back button, the back key and the JSON error path.
     * The activity is removed from the application stack before the system finish, and the
     * animation mirrors the one set in onCreate.
     */
    public void finish() {
        MyApplication.getInstance().removeActivity(HouseDetailAct.class);  //从堆栈里面移除
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Receives the outcome of the detail request. The timeout, error-string and unknown-result
     * paths only dismiss the dialog and toast. The ok path fills the page.
     */
    public class HouseDetailCallback implements ResultCallback {

        public void handleTimeOut() {
            if (destroyed) return;
            dismissProgressDialog();
            showToast("请求超时，请稍后再试");
        }

        public void handleErrorStr(String error) {
            if (destroyed) return;
            dismissProgressDialog();
            showToast(error);
        }

        @SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
        public void handleOkResult(JSONObject jsonObject) {
            if (destroyed) return;
            try {
                //封面
                String coverPic = jsonObject.getString("coverpic");
                if (AppUtils.isNotBlank(coverPic)) {
                    imageLoader.displayImage(coverPic, coverImage, coverOptions, imageLoadingListener);
                }

                // The count is shown as "共N张". A blank value shows as 0.
                picCount = jsonObject.getString("picnum");
                if (AppUtils.isBlank(picCount)) {
                    picCount = "0";
                }
                allPicNumText.setText("共" + picCount + "张");

                //houseinfo
                houseName = jsonObject.getString("name");
                // The name is rendered as HTML. The raw string stays in houseName for the map URL,
                // where it is URL-encoded.
                houseNameText.setText(Html.fromHtml(houseName));

                // Type and status each hide their own label when blank, so there are no empty gaps
                // in the header.
                String houseType = jsonObject.getString("leixing");
                if (AppUtils.isBlank(houseType)) {
                    houseTypeText.setVisibility(View.GONE);
                } else {
                    houseTypeText.setVisibility(View.VISIBLE);
                    houseTypeText.setText(houseType);
                }

                String housestatus = jsonObject.getString("housestatus");
                if (AppUtils.isBlank(housestatus)) {
                    houseStatusText.setVisibility(View.GONE);
                } else {
                    houseStatusText.setVisibility(View.VISIBLE);
                    houseStatusText.setText(housestatus);
                }

                //标签
                String houseTag = jsonObject.getString("houseTag");
                // The key is first read as a string to test for blank and then read again as an
                // array. A non-blank value that is not a JSON array throws here.
                ArrayList<String> tagsArray = new ArrayList<String>();
                if (AppUtils.isNotBlank(houseTag)) {
                	JSONArray jsonArray = jsonObject.getJSONArray("houseTag");
                	if (jsonArray != null && jsonArray.length() > 0) {
    					int count = jsonArray.length();
    					for (int i = 0; i < count; i++) {
    						String tag = jsonArray.getString(i);
    						tagsArray.add(tag);
    					}
                    }
                }
                // Called even with an empty list, so the tags row is hidden when there are no
                // tags.
                showTags(tagsArray);

                //价格
            	String price = jsonObject.getString("price");
                priceText.setText(price);

                //开盘时间
                String newTime = jsonObject.getString("newTime");
                openTimeText.setText(newTime);

                //楼盘地址
                String houseLocation = jsonObject.getString("houseLocation");
                addressText.setText(houseLocation);

                //开发商
                String kaifashang = jsonObject.getString("kaifashang");
                String kaifashangcon = jsonObject.getString("kaifashangcon");
                String kaifashangcon_cn = jsonObject.getString("kaifashangcon_cn");
                // The developer block hides only when both name and content are blank. For the
                // intro, kaifashangcon_cn wins over kaifashangcon. For example, cn blank and con
                // "abc" shows "abc" as HTML.
                if (AppUtils.isBlank(kaifashang) && AppUtils.isBlank(kaifashangcon)) {
					developerLayout.setVisibility(View.GONE);
				} else {
					developerLayout.setVisibility(View.VISIBLE);
					if (AppUtils.isBlank(kaifashang)) {
						developerNameText.setVisibility(View.GONE);
					} else {
						developerNameText.setVisibility(View.VISIBLE);
						developerNameText.setText(kaifashang);
					}
					if (AppUtils.isNotBlank(kaifashangcon_cn)) {
						developerIntroText.setVisibility(View.VISIBLE);
						developerIntroText.setText(Html.fromHtml(kaifashangcon_cn));
					} else if (AppUtils.isBlank(kaifashangcon)) {
						developerIntroText.setVisibility(View.GONE);
					} else {
						developerIntroText.setVisibility(View.VISIBLE);
						developerIntroText.setText(Html.fromHtml(kaifashangcon));
					}
				}

                //户型图
                String huxingimgnum = jsonObject.getString("huxingimgnum");
                // A blank count becomes "0". The check below is string equality, so only exactly
                // "0" selects the empty layout.
                if (AppUtils.isBlank(huxingimgnum)) {
                	huxingimgnum = "0";
                }
                if (huxingimgnum.equals("0")) {
                	huxingNumText.setText("主导户型");
                	allHuxingPicMoreText.setVisibility(View.GONE);
                	huxingNoneText.setVisibility(View.VISIBLE);
                	huxingListView.setVisibility(View.GONE);
                	allHuxingPicText.setVisibility(View.GONE);
				} else {
					// A count of "3", for example, gives the header "主导户型（3）" and shows the list
					// and both "all" links.
					huxingNumText.setText("主导户型（" + huxingimgnum + "）");
					allHuxingPicMoreText.setVisibility(View.VISIBLE);
                	huxingNoneText.setVisibility(View.GONE);
                	huxingListView.setVisibility(View.VISIBLE);
                	allHuxingPicText.setVisibility(View.VISIBLE);
                	// Both parallel lists are cleared together, so a repeated response cannot
                	// leave them with different lengths.
                	huxingPics.clear();
                	huxingPicMaps.clear();
					//户型图列表
                	String huxingimg = jsonObject.getString("huxingimg");
                	if (AppUtils.isNotBlank(huxingimg)) {
                		JSONArray jsonArray = jsonObject.getJSONArray("huxingimg");
                		if (jsonArray != null && jsonArray.length() > 0) {
        					int count = jsonArray.length();
        					for (int i = 0; i < count; i++) {
        						NameHolder nameHolder = new NameHolder();
        						String pic = jsonArray.getString(i);
        						nameHolder.setName(pic);
        						// Only the copy put into huxingPicMaps loses "_500.". The
        						// NameHolder already holds the unmodified URL.
        						if (pic.indexOf("_500.") != -1) {
        							pic = pic.replace("_500.", "");
								}
        						huxingPics.add(nameHolder);
        						HashMap<String, String> map = new HashMap<String, String>();
        						map.put("pic", pic);
        						huxingPicMaps.add(map);
        					}
                        }
                    }
                	//显示户型图列表
                	showHuxingList();
				}

                //位置信息
                lat = jsonObject.getString("lat");
                lng = jsonObject.getString("lng");
                // The map section shows only when both coordinates are non-blank.
                if (!AppUtils.isBlank(lat) && !AppUtils.isBlank(lng)) {
                	nearbyLayout.setVisibility(View.VISIBLE);
                	//加载学区图
                	String url = ApiConstants.appUrl + "v" + appConfig.getString("appVersion_big") + "/house/schoolmap.php?id=" + houseId + "&lat=" + lat + "&lng=" + lng + "&name=" + URLEncoder.encode(houseName);
                	url = AppUtils.appendUserParamsUrl(url);
        			mapWebView.loadUrl(url);
				} else {
					nearbyLayout.setVisibility(View.GONE);
				}

                //附近学区
                schoolItems.clear();
                String schoolStrArr = jsonObject.getString("schoolStrArr");
                if (AppUtils.isNotBlank(schoolStrArr)) {
                	JSONArray jsonArray = jsonObject.getJSONArray("schoolStrArr");
                	if (jsonArray != null && jsonArray.length() > 0) {
    					int count = jsonArray.length();
    					for (int i = 0; i < count; i++) {
    						JSONObject jObj = jsonArray.getJSONObject(i);
    						SchoolInfo2 schoolInfo = new SchoolInfo2();
    						String id = jObj.getString("id");
    						String name = jObj.getString("name");
    						String distance = jObj.getString("distance");
    						schoolInfo.setId(id);
    						schoolInfo.setName(name);
    						schoolInfo.setDistance(distance);
    						schoolItems.add(schoolInfo);
    					}
                    }
                }
                //显示学校列表
                showSchoolList();

                //附近楼盘
                loupanItems.clear();
                String houseArrOther = jsonObject.getString("houseArrOther");
                if (AppUtils.isNotBlank(houseArrOther)) {
                	JSONArray jsonArray = jsonObject.getJSONArray("houseArrOther");
                	if (jsonArray != null && jsonArray.length() > 0) {
    					int count = jsonArray.length();
    					for (int i = 0; i < count; i++) {
    						JSONObject jObj = jsonArray.getJSONObject(i);
    						ContactRecord contactRecord = new ContactRecord();
    						
    						String id = jObj.getString("id");
    						String coverpic = jObj.getString("coverpic");
    						String name = jObj.getString("name");
    						String status = jObj.getString("status");
    						String areaLocation = jObj.getString("areaLocation");
    						String huxing = jObj.getString("huxing");
    						String housePrice = jObj.getString("price");
    						
    						contactRecord.setFirstName(id);
    						contactRecord.setLastName(coverpic);
    						contactRecord.setEmail(name);
    						contactRecord.setCompany(status);
    						contactRecord.setMobile(areaLocation);
    						contactRecord.setFax(huxing);
    						contactRecord.setWebsite(housePrice);
    						
    						loupanItems.add(contactRecord);
    					}
                    }
                }
                showLoupanList();

                dismissProgressDialog();

                // The page becomes visible only here, after every section has been filled without
                // an exception.
                scrollView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // A JSON failure closes the page after toasting the exception text. It does not
                // leave a half-filled screen.
                if (destroyed) return;
                e.printStackTrace();
                dismissProgressDialog();
                showToast(e.toString());
                finish();
            }
        }

        public void handleUnknowResult(String msg) {
            if (destroyed) return;
            dismissProgressDialog();
            showToast(msg);
        }
    }

    /**
     * The analytics resume call runs on every resume. The status bar and loading cleanup are
     * skipped while savedState is non-null.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (savedState != null) {
            return;
        }
        initStatusBar(true, "#ffffff");
        dismissLoading();
    }

    /**
     * Paired with the MobclickAgent.onResume call in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Adds one blank TitleRecord and binds it. The entry is not filled from the response, and the
     * method runs once, from loadAllLists.
     */
    public final void initGuwenList() {
        for (int i = 0; i < 1; i++) {
        	TitleRecord titleRecord = new TitleRecord();
        	guwenItems.add(titleRecord);
        }
        guwenAdapter = new GuwenAdapter(this, guwenItems);
        guwenListView.setAdapter(guwenAdapter);
    }

    /**
     * Adds two blank PairHolder entries, also not filled from the response.
     */
    public final void initHuodongList() {
        for (int i = 0; i < 2; i++) {
        	PairHolder pairHolder = new PairHolder();
        	huodongItems.add(pairHolder);
        }
        huodongAdapter = new HuodongAdapter(this, huodongItems);
        huodongListView.setAdapter(huodongAdapter);
    }
    
    /**
     * A new adapter is built on every call. The click hands the viewer the whole of huxingPicMaps
     * plus the tapped position. Because both lists were filled together, that position points at
     * the same image.
     */
    public final void showHuxingList() {
    	if (AppUtils.isListEmpty(huxingPics)) {
			huxingListView.setVisibility(View.GONE);
		} else {
			huxingListView.setVisibility(View.VISIBLE);
			huxingAdapter = new HouseImageAdapter(this, huxingPics);
			huxingListView.setAdapter(huxingAdapter);
			huxingListView.setOnItemClickListener(new MyLinearLayoutForListView.ItemClickListener() {
				
				@Override
				public void onItemClick(View view, Object object, int position) {
					Intent intent = new Intent(HouseDetailAct.this, ViewPicsFullScreenActivity.class);
					intent.putExtra("pics", huxingPicMaps);
					intent.putExtra("index", position);
					intent.putExtra("type", "house_detail_pic");
					startActivity(intent);
				}
			});
		}
    }
    
    /**
     * Tapping a nearby property starts another instance of this activity with that property's id.
     * The new instance runs its own onCreate and request.
     */
    public final void showLoupanList() {
    	if (AppUtils.isListEmpty(loupanItems)) {
    		nearbyLoupanLayout.setVisibility(View.GONE);
		} else {
			nearbyLoupanLayout.setVisibility(View.VISIBLE);
			loupanAdapter = new LoupanAdapter(this, loupanItems);
			loupanListView.setAdapter(loupanAdapter);
			loupanListView.setOnItemClickListener(new MyLinearLayoutForListView.ItemClickListener() {
				
				@Override
				public void onItemClick(View view, Object object, int position) {
					ContactRecord contactRecord = (ContactRecord) object;
					String id = contactRecord.getFirstName();
					Intent detailIntent = new Intent(HouseDetailAct.this, HouseDetailAct.class);
	                detailIntent.putExtra("houseid", id);
	                startActivity(detailIntent);
				}
			});
		}
    }

    /**
     * The header counts every school, but at most the first five reach the adapter. For example, 8
     * schools show "附近学区（8）" with 5 rows.
     */
    public final void showSchoolList() {
    	if (AppUtils.isListEmpty(schoolItems)) {
    		nearbySchoolLayout.setVisibility(View.GONE);
		} else {
			nearbySchoolLayout.setVisibility(View.VISIBLE);
			schoolNumText.setText("附近学区（" + schoolItems.size() + "）");
			//最多显示5个学校
			ArrayList<SchoolInfo2> list = new ArrayList<SchoolInfo2>();
			if (schoolItems.size() <= 5) {
				// With five or fewer schools the adapter gets schoolItems itself, not a copy.
				list = schoolItems;
			} else {
				for (int i = 0; i < 5; i++) {
					list.add(schoolItems.get(i));
				}
			}
			schoolAdapter = new SchoolAdapter2(this, list);
			schoolListView.setAdapter(schoolAdapter);
		}
    }

    /**
     * Runs at the end of initViews, before any response, so these two lists hold only their
     * placeholder entries.
     */
    public final void loadAllLists() {
        initGuwenList();
        initHuodongList();
    }

    /**
     * Each tag becomes a TextView appended to tagsFlowLayout, with padding of 6dp horizontal and
     * 1dp vertical, and margins of 10dp top and 8dp right. Existing children are not removed
     * first.
     */
    public final void showTags(ArrayList<String> tagsList) {
    	if (AppUtils.isListNotEmpty(tagsList)) {
			tagsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < tagsList.size(); i++) {
				TextView textView = new TextView(this);
				textView.setText(tagsList.get(i));
				textView.setPadding(DisplayUtils.dpToPx(this, 6), DisplayUtils.dpToPx(this, 1), DisplayUtils.dpToPx(this, 6), DisplayUtils.dpToPx(this, 1));
				textView.setTextColor(Color.parseColor("#a4a9ad"));
				textView.setBackgroundResource(R.drawable.border_house_detail_tags);
				textView.setTextSize(13);
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(DisplayUtils.dpToPx(this, 0), DisplayUtils.dpToPx(this, 10), DisplayUtils.dpToPx(this, 8), DisplayUtils.dpToPx(this, 0));
				textView.setLayoutParams(params);
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				tagsFlowLayout.addView(textView);
			}
		} else {
			tagsLayout.setVisibility(View.GONE);
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                exitActivity();
                break;
            case R.id.tv_show_all_pic:   //看所有图片
            	// Opens the all-pictures page only when the count from the response is not "0",
            	// and passes no house id.
            	if (!picCount.equals("0")) {
					startActivity(new Intent(this, HouseDetailAllPic.class));
				}
				break;
            case R.id.btn_share:
                share();
                break;

            case R.id.include_arrow_up:
                if (scrollView.getVisibility() == View.VISIBLE) {
    				scrollView.scrollTo(0, 0);
    				arrowUpLayout.setVisibility(View.GONE);
    			}
                break;
                
            case R.id.img_cover:
            case R.id.tv_all_pic_num:
            	// The cover and the picture-count label share one action: the all-pictures page
            	// for this house id.
            	startActivity(new Intent(this, HouseDetailAllPic.class).putExtra("houseid", houseId));
            	break;
            case R.id.tv_more_house_detail:
            	startActivity(new Intent(this, HouseMoreDetailAct.class).putExtra("houseid", houseId));
            	break;
            case R.id.tv_kaifashang_more_info:
            	// Same details page as "more detail", plus a "position" extra of "kaifashang".
            	startActivity(new Intent(this, HouseMoreDetailAct.class).putExtra("position", "kaifashang").putExtra("houseid", houseId));
            	break;
            case R.id.tv_school_more:
            	startActivity(new Intent(this, HouseDetailSchool.class).putExtra("houseid", houseId));
            	break;
            case R.id.tv_all_pic_huxing:
            case R.id.tv_all_pic_huxing_more:
            	// The floor-plan "all" link and its "more" link both open the all-pictures page
            	// with type "huxing".
            	Intent intent = new Intent(this, HouseDetailAllPic.class);
            	intent.putExtra("houseid", houseId);
            	intent.putExtra("type", "huxing");
            	startActivity(intent);
            	break;
        }
    }
    
    /**
     * Forwards every activity result to UMShareAPI so a share flow started from the popup can
     * complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The share fields start empty. The popup captures their values once, on its first creation in
     * share(), so later changes do not reach it.
     */
    public boolean shareInited = false;
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";
    public String shareImageUrl = "";
    public boolean shareReady = false;

    /**
     * Builds the popup lazily on the first call. Every call then toggles it, anchored to
     * backLayout.
     */
    public final void share() {
        if (!shareInited) {
            shareInited = true;
            appContext = getApplicationContext();
            shareHelper = new SharePopupWindow(this, shareTitle, shareContent, shareUrl, shareImageUrl);
        }
        shareHelper.togglePopup(backLayout);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * When the page came from a push and is the only activity on the stack, the tab-host screen is
	 * started with CLEAR_TOP before this one finishes, so a main screen follows.
	 */
	public final void exitActivity() {
		if (isPushIntent && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(HouseDetailAct.this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

    /**
     * destroyed is set first, so pending callbacks skip their work. The share API is then released
     * and the map WebView torn down, if it was bound.
     */
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    	UMShareAPI.get(this).release();
    	if (mapWebView != null) {
    		mapWebView.destroyDrawingCache();
    		mapWebView.removeAllViews();
    		mapWebView.destroy();
		}
    }

    @SuppressLint("NewApi")
    public final void initViews() {
    	
    	scrollContentLayout = (LinearLayout) findViewById(R.id.ll_scrollview);
    	scrollView = (MyScrollView) findViewById(R.id.scrollview);
    	scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// t is the new vertical scroll offset. The arrow shows at or beyond topOffset and
				// hides above it.
				if (t >= topOffset) {
					arrowUpLayout.setVisibility(View.VISIBLE);
				} else {
					arrowUpLayout.setVisibility(View.GONE);
				}
			}
		});
    	// Kept hidden until handleOkResult has filled every section.
    	scrollView.setVisibility(View.GONE);
    	backLayout = (LinearLayout) findViewById(R.id.ll_back);
    	backLayout.setOnClickListener(this);
    	
        imgScrollLayout = (RelativeLayout) findViewById(R.id.rl_img_scrollview);
        
        arrowUpLayout = (LinearLayout) findViewById(R.id.include_arrow_up);
        arrowUpLayout.setVisibility(View.GONE);
        arrowUpLayout.setOnClickListener(this);

        huxingListView = (MyLinearLayoutForListView) findViewById(R.id.listview_huxing);
        
        guwenListView = (MyLinearLayoutForListView) findViewById(R.id.listview_guwen);
        schoolListView = (MyLinearLayoutForListView) findViewById(R.id.listview_xueque);
        huodongListView = (MyLinearLayoutForListView) findViewById(R.id.listview_huodong);
        loupanListView = (MyLinearLayoutForListView) findViewById(R.id.listview_loupan);

        coverImage = (ImageView) findViewById(R.id.img_cover);
        coverImage.setOnClickListener(this);
        allPicNumText = (TextView) findViewById(R.id.tv_all_pic_num);
        allPicNumText.setOnClickListener(this);
        houseNameText = (TextView) findViewById(R.id.tv_house_name);
        houseTypeText = (TextView) findViewById(R.id.tv_house_type);
        houseStatusText = (TextView) findViewById(R.id.tv_house_status);
        tagsLayout = (LinearLayout) findViewById(R.id.ll_flow_tags);
        tagsLayout.setVisibility(View.GONE);
        tagsFlowLayout = (FlowLayoutView) findViewById(R.id.flow_tags);
        priceText = (TextView) findViewById(R.id.tv_house_price);
        openTimeText = (TextView) findViewById(R.id.tv_kaipan_time);
        addressText = (TextView) findViewById(R.id.tv_house_address);
        moreDetailText = (TextView) findViewById(R.id.tv_more_house_detail);
        moreDetailText.setOnClickListener(this);
        
        developerLayout = (LinearLayout) findViewById(R.id.ll_kaifashang_intro);
        developerMoreText = (TextView) findViewById(R.id.tv_kaifashang_more_info);
        developerMoreText.setOnClickListener(this);
        developerNameText = (TextView) findViewById(R.id.tv_kaifashang_name);
        developerIntroText = (TextView) findViewById(R.id.tv_kaifashang_intro);
        
        huxingLayout = (LinearLayout) findViewById(R.id.ll_huxing);
        huxingNumText = (TextView) findViewById(R.id.tv_huxing_num);
        allHuxingPicText = (TextView) findViewById(R.id.tv_all_pic_huxing);
        allHuxingPicText.setOnClickListener(this);
        allHuxingPicMoreText = (TextView) findViewById(R.id.tv_all_pic_huxing_more);
        allHuxingPicMoreText.setOnClickListener(this);
        huxingNoneText = (TextView) findViewById(R.id.tv_huxing_none);
        
        //地图
        nearbyLayout = (LinearLayout) findViewById(R.id.ll_weizhi_zhoubian);
        nearbyMoreText = (TextView) findViewById(R.id.tv_weizhi_zhoubain_more);
        nearbyMoreText.setOnClickListener(this);
		mapWebView = (WebView) findViewById(R.id.webview_zhoubian);
		// JavaScript and DOM storage are enabled for the map page. Zoom works by gesture with the
		// on-screen buttons hidden, and text zoom is fixed at 100 percent.
		final WebSettings settings = mapWebView.getSettings();
		settings.setJavaScriptEnabled(true);//支持JS
		settings.setDefaultTextEncodingName("UTF-8");//设置字体编码  
		settings.setSupportZoom(true); //支持缩放  
		settings.setBuiltInZoomControls(true); //设置出现缩放工具
		settings.setDisplayZoomControls(false);//显示或隐藏缩放按钮
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true); // 设置可以访问文件
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setTextZoom(100);  //使用文字缩放的百分比
		// Color 0 is fully transparent, so the layout behind shows until the page draws.
		mapWebView.setBackgroundColor(0);
		mapWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(final WebView v, final SslErrorHandler handler, final SslError error) {
				if (!sslErrorHandled) {
					sslErrorHandled = true;
					WebViewManager.cancelSsl(HouseDetailAct.this, v, handler, error);
				} else {
					handler.cancel();
				}
			}
			
			// Every link followed inside the map is loaded in this same WebView, and returning
			// true stops the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        });
		//附近学区
		nearbySchoolLayout = (LinearLayout) findViewById(R.id.ll_nearby_school);
		schoolMoreText = (TextView) findViewById(R.id.tv_school_more);
		schoolMoreText.setOnClickListener(this);
		schoolNumText = (TextView) findViewById(R.id.tv_school_num);
		//附近楼盘
		nearbyLoupanLayout = (LinearLayout) findViewById(R.id.ll_nearby_loupan);
		
        // Runs last, after the list views above are bound, since both list setups call setAdapter
        // on them.
        loadAllLists();
    }

}
