/*
 * Shows one shop review and lets the user act on it. onCreate reads the "rid" and "catid" extras
 * and the local like record, then calls initView and getDetail. getDetail posts
 * dianpu/reviewDetails, and ReviewDetailCallback fills the reviewer header, image pager, text,
 * star rows, shop card and recommendation grid. Once a shop arrives it stores sid and pid and
 * starts the order-product and group-buy requests. Like, favorite and write-review actions each
 * use a boolean in-flight flag, and favorite and review first go through AppUtils.autoLogin. The
 * destroyed flag lets the detail and product callbacks drop responses that arrive after onDestroy.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adapter.CommonViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.MyGridView;

import app.image.CenterCropTransform;
import app.image.CircleTransform;
import app.image.RoundedCornersTransform;

import model.ActivityHelper;
import app.model.MapPoi;
import app.model.ProfileRecord;

import database.DbHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.popup.ShopReviewMorePopup;
import app.popup.SharePopup5;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import image.ImageOptions;

import callback.ResultCallback;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.FilterOptions2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPingjiaDetail_New extends BaseActivity implements View.OnClickListener{
	/**
	 * Set only in onDestroy. The three request callbacks and the toPingjia login handler check it
	 * first, so a late response does not write into views of a closed screen.
	 */
	public boolean destroyed = false;//是否已销毁

	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public LinearLayout llUserInfo;
	public ImageView imgAvatar;
	public TextView tvUsername;//用户名
	public TextView tvTime;//时间
	public RelativeLayout rlContent;
	public LinearLayout llImg;
	public ViewPager viewPager;
	public LinearLayout dotsContainer;
	public ImageView imgJingxuan;//精选标签
	public TextView tvContent;//评论内容
	public LinearLayout llReviewStars;
	public ImageView imgReviewStar1;
	public ImageView imgReviewStar2;
	public ImageView imgReviewStar3;
	public ImageView imgReviewStar4;
	public ImageView imgReviewStar5;
	public TextView tvScoreAll;//总体评级分数
	public LinearLayout llTuijian;
	public TextView tvTuijian;//推荐
	public LinearLayout llShop;
	public ImageView imgShop;
	public TextView tvShopName;
	public LinearLayout llShopStars;
	public ImageView imgShopStar1;
	public ImageView imgShopStar2;
	public ImageView imgShopStar3;
	public ImageView imgShopStar4;
	public ImageView imgShopStar5;
	public LinearLayout llArea;
	public TextView tvArea;//area
	public TextView tvType;//type
	public TextView tvGiftLine;//优惠的横线
	public RelativeLayout rlGift;
	public ImageView imgGift;
	public TextView tvGiftName;
	public TextView tvGiftPrice;
	public TextView tvGiftPriceOrigin;
	public MyGridView gridLike;
	public TextView tvToPingjia;//去评价
	public LinearLayout llZan;
	public ImageView imgZan;//点赞
	public TextView tvZanNum;//点赞数
	/**
	 * Built in onCreate before initView and getDetail, because the callbacks apply them right
	 * away. avatarOptions crops to a circle. roundImageOptions center-crops with 4dp corners and
	 * serves the shop thumb, group-buy products and gift. detailImageOptions is for pager pages
	 * and shopImageOptions for the recommendation grid.
	 */
	public ImageOptions shopImageOptions,avatarOptions,detailImageOptions,roundImageOptions;
	/**
	 * Filled by ReviewDetailCallback from data.shop_recommend, and read by both
	 * ShopRecommendAdapter and the grid click listener, so list position equals grid position.
	 * MapPoi fields carry other data here: key=sid, code=sub-category catid, city=thumb path,
	 * area=star string, imageUrl=area name, brief=price, addressLine=sub-category name,
	 * weight=distance.
	 */
	public List<MapPoi> recommendShops = new ArrayList<MapPoi>();
	/**
	 * Taken from the launching intent. It is the only key used for the detail request, the like
	 * request, the local like table and the share popup ids.
	 */
	public String rid = "";//rid
	/**
	 * From the intent extra, replaced by "" when blank, so the detail request and the shop-link
	 * extra never carry null.
	 */
	public String catid = "";//catid
	/**
	 * shareTitle, shareContent, shareUrl and sharePic stay empty until data.shop is parsed. The
	 * share button is invisible until then.
	 */
	public String shareTitle = "";//分享时的标题
	public String shareContent = "";//分享时的描述（地址、电话）
	public String shareUrl = "";//分享时的URL
	public String sharePic = "";//分享时的图片地址
	/**
	 * Filled from data.shop.sid. The favorite check, favorite add/delete, review check, gift link,
	 * shop link and both product requests all send it. While it is empty, refreshShoucangState
	 * does nothing.
	 */
	public String sid = "";//跳转时的sid
	/**
	 * Read from data.review.uid and handed to SharePopup5.setIds together with rid.
	 */
	public String reviewerUid = "";//评论人的UID
	/**
	 * Parent category of the shop. It chooses the label of the score line and is passed to
	 * PostPingjia.
	 */
	public String pid = "";//pid
	public String shopName = "";//shopname;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set before autoLogin in toPingjia and cleared in every handled message code. While it is
	 * set, extra taps on the review button are ignored.
	 */
	public boolean pingjiaRequesting = false;// 是否正在走点评前的登录流程
	/**
	 * True while a saveGuestbook check, or its retry login, is running. checkPingjia clears it
	 * again before it calls itself, so its own guard lets the retry pass.
	 */
	public boolean checkingPingjia = false;// 是否正在检查能否点评
	public boolean zanRequesting = false;// 是否正在点赞
	/**
	 * Starts from the "flowers" value of the detail response and goes up by one locally after each
	 * successful like.
	 */
	public int zanCount = 0; //点赞数
	/**
	 * Read from the local table in onCreate before getDetail, so the detail callback already knows
	 * it when it colors the like count. onClick uses it to refuse a second like.
	 */
	public boolean hasZanned = false;//是否赞过
	public LinearLayout llShoucang;
	public ImageView imgShoucang;//收藏图标	
	/**
	 * Guards both clickShoucang and toggleFavorite. clickShoucang's login handler clears it before
	 * calling toggleFavorite; if it were still set, toggleFavorite's guard would return without
	 * sending anything.
	 */
	public boolean shoucangRequesting = false;//收藏按钮是否已经按过一次
	/**
	 * Chooses between favoritesDelete and favoritesAdd in toggleFavorite. It is set by
	 * refreshShoucangState from the local list and by each successful request.
	 */
	public boolean isShoucang = false;//是否收藏过门店

	public ShopReviewMorePopup morePopup;//更多
	public LinearLayout llHeader;//title root
	public LinearLayout llTuangouRoot;
	public LinearLayout llAllTuangou;
	public LinearLayout llTuangouHeadBg;
	public LinearLayout llProduct1;
	public LinearLayout llProduct2;
	public ImageView imgProduct1;
	public ImageView imgProduct2;
	public TextView tvProductName1;
	public TextView tvProductName2;
	public TextView tvProductPrice1;
	public TextView tvProductPrice2;
	
	/**
	 * Created in onCreate before the first prefs read. It holds uid, loginautokey, userSessionID,
	 * user_name and the last location.
	 */
	public PrefsStore prefs;


	// 从本地数据库中查询是否被点赞过了
	public final boolean isZanned(String rid){
		// Opens database 2 and looks in zan_shop_pingjia for a row with this rid and type = 1.
		// moveToFirst is true when at least one row matches, so duplicate rows still give true.
		// Returns false when the database cannot be opened. Cursor and database are closed before
		// returning.
		SQLiteDatabase requestDb = DbHelper.openDatabase(this, 2);
		if (requestDb != null) {
			Cursor cursor = requestDb.query("zan_shop_pingjia", new String[] { "rid" },
					"rid=? and type = 1", new String[] { rid }, null, null, null);
			boolean status = cursor.moveToFirst();
			cursor.close();
			requestDb.close();
			return status;
		}
		return false;
	}

	/**
	 * Adds one row with no duplicate check. zan stores type "1", which matches the type = 1 filter
	 * in isZanned. If the database cannot be opened, nothing is stored, and the like is not
	 * remembered after the screen is reopened.
	 */
	public void saveZanRecord(String rid, String type){
		SQLiteDatabase requestDb = DbHelper.openDatabase(this, 2);
		if (requestDb != null) {
			ContentValues values = new ContentValues();
			values.put("rid", rid);
			values.put("type", type);
			requestDb.insert("zan_shop_pingjia", null, values);
			// 关闭数据库
			requestDb.close();
		}
	}

	/**
	 * Runs three checks before any request. The isLoggedIn check shows the tip and stops, the
	 * in-flight flag drops repeat taps, and missing stored credentials open LoginAct. Only then
	 * does autoLogin run, and toggleFavorite is called only on message 2.
	 */
	public void clickShoucang() {
		
		if(!isLoggedIn()) {
			this.showNoNetworkTip();
			return;
		}
		
		if (shoucangRequesting) {
			return;
		}

		// 先判断是否登录过
		if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
			startActivity(new Intent(this, LoginAct.class));
			return;
		} // 直接触发自动登录流程
		shoucangRequesting = true;
		// The handler clears the flag before the switch. Codes 0 and 3 toast the error string from
		// the message bundle, 1 toasts a timeout, and 2 calls toggleFavorite, which sets the flag
		// again for its own request.
		AppUtils.autoLogin(this, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				shoucangRequesting = false;
				switch (msg.what) {
				case 0:// 尝试重新自动登录时遇到异常，提示给用户
					String errorStr_0 = msg.getData().getString("errorStr");
					showToast(errorStr_0);
					break;
				case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户
					showToast("请求超时，请检查网络后重试");
					break;
				case 2:// 自动登录成功，执行收藏或取消收藏
					toggleFavorite();
					break;
				case 3:// 尝试自动登录时失败
					String errorStr_3 = msg.getData().getString("errorStr");
					showToast(errorStr_3);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Posts rid with type 1 to dianpu/guestbookTipoffOrGood. Every callback clears zanRequesting,
	 * so a failed request can be tried again. Only the success path writes the local record and
	 * sets hasZanned.
	 */
	public final void zan(){
		if(!isLoggedIn()) {
			this.showNoNetworkTip();
			return;
		}
		
		if (zanRequesting) {
			return;
		}
		zanRequesting = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("rid", this.rid);
		params.put("type", "1");
		params.put("controlAction", "dianpu/guestbookTipoffOrGood");
		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			@Override
			public void handleOkResult(JSONObject jsonObject) {
				
				// 将被点赞的点评rid缓存到本地
				saveZanRecord(rid, "1");
				showToast("点赞成功!");
				// 尝试刷新界面
				imgZan.setBackgroundResource(R.drawable.shop_rendidp_zan_yes);
				// For example, a count of 3 becomes 4, and the number is made visible in yellow
				// even if the detail response had hidden it for zero.
				zanCount++;
				tvZanNum.setVisibility(View.VISIBLE);
				tvZanNum.setText("" + zanCount);
				tvZanNum.setTextColor(getResources().getColor(R.color.color_yellow));
				hasZanned = true; // 将本地标志设置为已点赞
				zanRequesting = false; // 设置正在点赞标志为假
			}
			@Override
			public void handleErrorStr(String errorStr) {
				showToast(errorStr);
				zanRequesting = false;
			}
			@Override
			public void handleUnknowResult(String errorStr) {
				showToast(errorStr);
				zanRequesting = false;
			}

			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				zanRequesting = false;
			}

		});
		
	}
	
	
	/**
	 * Binds every view and wires click listeners to onClick. It hides the content block, user
	 * info, share button, gift row and group-buy block, which the detail and product callbacks
	 * show later. The pager height and group-buy header height are computed from the screen width.
	 */
	public final void initView(){
		llHeader = findViewById(R.id.ll_header);
		//初始化左边的按钮
		btnLeft = findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		//初始化头部信息---用户头像,昵称，点评时间
		imgAvatar = findViewById(R.id.img_avatar);
		llUserInfo = findViewById(R.id.ll_user_info);
		llUserInfo.setVisibility(View.INVISIBLE);
		tvUsername = findViewById(R.id.tv_username);
		tvTime = findViewById(R.id.tv_time);
		btnRight = findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.INVISIBLE);
		//初始化评论内容----图片/精选标识/评论内容
		rlContent = findViewById(R.id.rl_content);
		rlContent.setVisibility(View.GONE);
		llImg = findViewById(R.id.ll_img);
		//按500:375的比例设置图片高度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((viewPager = (ViewPager) findViewById(R.id.viewpager))).getLayoutParams();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// For example, a 750 px wide screen gives 500*750/375 = 1000 px of pager height. The float
		// result is cut to int on the next line.
		float ret = ((float) (500 * screenWidth) / 375);
		lp.height = (int) ret;
		viewPager.setLayoutParams(lp);
		dotsContainer = findViewById(R.id.dots_container);
		imgJingxuan = findViewById(R.id.img_jingxuan);
		tvContent = findViewById(R.id.tv_content);
		//初始化总体评级
		llReviewStars = findViewById(R.id.ll_pingjia_star);
		// Both star rows use the same ids img_star1 to img_star5. Each row is therefore looked up
		// inside its own container, not from the activity root.
		imgReviewStar1 = llReviewStars.findViewById(R.id.img_star1);
		imgReviewStar2 = llReviewStars.findViewById(R.id.img_star2);
		imgReviewStar3 = llReviewStars.findViewById(R.id.img_star3);
		imgReviewStar4 = llReviewStars.findViewById(R.id.img_star4);
		imgReviewStar5 = llReviewStars.findViewById(R.id.img_star5);
		tvScoreAll = (TextView) findViewById(R.id.tv_start_all);
		llTuijian = findViewById(R.id.ll_tuijian);
		tvTuijian = findViewById(R.id.tv_tuijian);
		//初始化点击跳转商家信息
		llShop = findViewById(R.id.ll_shop);
		llShop.setOnClickListener(this);
		imgShop = findViewById(R.id.img_shop);
		tvShopName = findViewById(R.id.tv_shop_name);
		//初始化门店评级
		llShopStars = findViewById(R.id.star_shop);
		imgShopStar1 = llShopStars.findViewById(R.id.img_star1);
		imgShopStar2 = llShopStars.findViewById(R.id.img_star2);
		imgShopStar3 = llShopStars.findViewById(R.id.img_star3);
		imgShopStar4 = llShopStars.findViewById(R.id.img_star4);
		imgShopStar5 = llShopStars.findViewById(R.id.img_star5);
		llArea = findViewById(R.id.ll_area);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvGiftLine = (TextView) findViewById(R.id.tv_youhui_line);
		rlGift = findViewById(R.id.rl_gift);
		rlGift.setOnClickListener(this);
		tvGiftLine.setVisibility(View.GONE);
		rlGift.setVisibility(View.GONE);
		imgGift = (ImageView) findViewById(R.id.img_gift);
		tvGiftName = (TextView) findViewById(R.id.tv_gift_name);
		tvGiftPrice = (TextView) findViewById(R.id.tv_price);
		tvGiftPriceOrigin = (TextView) findViewById(R.id.tv_price_origin);
		gridLike = (MyGridView) findViewById(R.id.gridview_like);
		// 删除GridView被点击后默认背景色
		gridLike.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes recommendShops directly. The item's key is passed on as sid and
				// its code, the sub-category catid, as catid.
				MapPoi poi = recommendShops.get(position);
				Intent intent = new Intent(ShopPingjiaDetail_New.this, ShopDetailAct.class);
				intent.putExtra("sid", poi.getKey());
				intent.putExtra("catid", poi.getCode());
				startActivity(intent);				
			}
		});
		//去点评
		tvToPingjia = findViewById(R.id.tv_to_pingjia);
		tvToPingjia.setOnClickListener(this);
		//点赞相关
		llZan = findViewById(R.id.ll_zan);
		llZan.setOnClickListener(this);
		imgZan = findViewById(R.id.img_zan);
		tvZanNum = findViewById(R.id.tv_zan_num);
		// Starts blank. The detail callback later sets its text and visibility from the flowers
		// count.
		tvZanNum.setText("");
		//收藏
		llShoucang = findViewById(R.id.ll_shoucang);
		llShoucang.setOnClickListener(this);
		imgShoucang = findViewById(R.id.img_shoucang);
		//更多
		RelativeLayout moreBtn = (RelativeLayout) this.findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(this);
		
		llTuangouRoot = findViewById(R.id.ll_shop_tuangou_root);
		llTuangouRoot.setVisibility(View.GONE);
		
		//设置团购头部背景的高度
		int headHeight = (int) ((screenWidth - DisplayUtils.dpToPx(this, 30)) * 39 / 345.0F);
		llTuangouHeadBg = findViewById(R.id.ll_tuangou_head_bg);
		llTuangouHeadBg.getLayoutParams().height = headHeight;
		//团购
		llAllTuangou = findViewById(R.id.ll_all_tuangou);
		llAllTuangou.setOnClickListener(this);
		//产品1
		llProduct1 = findViewById(R.id.ll_product_1);
		imgProduct1 = findViewById(R.id.img_product_1);
		tvProductName1 = findViewById(R.id.tv_product_name_1);
		tvProductPrice1 = findViewById(R.id.tv_product_price_1);
		//产品2
		llProduct2 = findViewById(R.id.ll_product_2);
		imgProduct2 = findViewById(R.id.img_product_2);
		tvProductName2 = findViewById(R.id.tv_product_name_2);
		tvProductPrice2 = findViewById(R.id.tv_product_price_2);
		
	}
	public final void initImagePager(ArrayList<HashMap<String, String>> pics) {
		// Expects a non-null list whose maps hold a "pic" path. Each entry adds one 6dp dot with
		// 2.5dp side margins to dotsContainer and one inflated page. Only the first dot starts
		// selected.
		if (pics.size()>0) {
			//初始化viewpager及小点点数据
			ArrayList<View> pageViews = new ArrayList<View>();
			
			List<View> dots = new ArrayList<View>();
			for (int i = 0; i < pics.size(); i++) {
				//添加点
				View dot = new ImageView(ShopPingjiaDetail_New.this);
				
				LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, 6), DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, 6));
				lpDot.setMargins(DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, 2.5f),0, DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, 2.5f),0);
				dot.setLayoutParams(lpDot);
				
				if (i == 0) {					
					dot.setBackgroundResource(R.drawable.bg_person_home_point_selected);
				}else {
					dot.setBackgroundResource(R.drawable.bg_pingjia_detail_point_selected_no);
				}
				dotsContainer.addView(dot);
				dots.add(dot);
				
				// "pic" holds a path relative to ApiConstants.imageBaseUrl. When it is blank,
				// Glide is not called and the page keeps whatever the item layout shows.
				String itemUrl = pics.get(i).get("pic");
				View imgLayout = View.inflate(ShopPingjiaDetail_New.this, R.layout.pingjia_detail_img_viewpager_item, null);
				ImageView img = (ImageView) imgLayout.findViewById(R.id.img);
				if (AppUtils.isNotBlank(itemUrl)) {
					itemUrl =ApiConstants.imageBaseUrl + itemUrl;
					Glide.with(ShopPingjiaDetail_New.this).load(itemUrl).apply(detailImageOptions).into(img);
				}
				// A final copy of the loop index, so each page's tap opens the full-screen viewer
				// at its own position. The whole pics list is sent along so the viewer can page
				// through all of them.
				final int index = i;
				img.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopPingjiaDetail_New.this, ImageFullScreenActivity_Shop.class);
						intent.putExtra("pics", pics);
						intent.putExtra("index", index);
						intent.putExtra("type", "shop_pic");
						startActivity(intent);
					}
				});
				pageViews.add(imgLayout);
			}
			if (AppUtils.isListNotEmpty(pageViews)) {
				//设置viewpager
				if (pageViews.size()<=1) {
					dotsContainer.setVisibility(View.GONE);
				}
				CommonViewPagerAdapter vpAdapter = new CommonViewPagerAdapter();
				vpAdapter.setPages(pageViews);
				viewPager.setAdapter(vpAdapter);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					@Override
					public void onPageSelected(int arg0) {
						// Every dot is reset on each page change, so only the dot at the selected
						// position uses the selected drawable.
						for (int i = 0; i < dots.size(); i++) {
							if (i == arg0) {
								dots.get(arg0).setBackgroundResource(R.drawable.bg_person_home_point_selected);
							}else {
								dots.get(i).setBackgroundResource(R.drawable.bg_pingjia_detail_point_selected_no);
							}
						}
					}
				});
				llImg.setVisibility(View.VISIBLE);
			}else {
				llImg.setVisibility(View.VISIBLE);
			}
		}else {//没有图片
			llImg.setVisibility(View.GONE);
		}
	}
	//得到详情
		public final void getDetail(){
			// The request needs a session. If uid and loginautokey are stored but userSessionID is
			// blank, autoLogin runs first and getDetail is called again on success; the retry then
			// sees a session and takes the request branch. With no stored account, the request is
			// sent directly without a session.
			if (!prefs.get("uid").equals("") && !prefs.get("loginautokey").equals("") && AppUtils.isBlank(prefs.get("userSessionID"))) {
				// 如果UID和loginautokey都有效但会话为空，那么先启动自动登录流程
				AppUtils.autoLogin(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Codes 0 and 1 close the screen, because the review cannot be loaded
						// without the login. Code 3 only shows the error and leaves the screen in
						// its hidden initial state.
						case 0:// 尝试重新自动登录时遇到异常，提示给用户，待退出此界面
							String errorStr_0 = msg.getData().getString("errorStr");
							showToast(errorStr_0);
							ShopPingjiaDetail_New.this.finish();
							break;
						case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户，待退出此界面
							showToast("请求超时，请检查网络后重试");
							ShopPingjiaDetail_New.this.finish();
							break;
						case 2:// 自动登录成功的话，那么从缓存中获取对应的uid，执行请求即可
							getDetail();
							break;
						case 3:// 尝试自动登录时失败
							String errorStr_3 = msg.getData().getString("errorStr");
							showToast(errorStr_3);
							break;
						default:
							break;
						}
					}
				}, false);
				return;
			} else {
				
				// Every path of ReviewDetailCallback dismisses this dialog, including the
				// blank-data path and the catch block.
				showProgressDialog();
				HashMap<String, String> params = new HashMap<>();
				params.put("rid", this.rid);
				params.put("catid", this.catid);
				// The stored location strings are forwarded unchanged as longitude and latitude.
				String lng = prefs.get("lastLocationLongitude");//经度
				String lat = prefs.get("lastLocationLatitude");//纬度
				params.put("longitude", lng);
				params.put("latitude", lat);
				params.put("controlAction", "dianpu/reviewDetails");
				// The detail request passes 15000 as its timeout argument, where the like,
				// review-check and favorite requests pass 0.
				HttpHelper.postDefault(this, params, 15000, new ReviewDetailCallback());
			}
		}
		//点评详情请求的回调
		public class ReviewDetailCallback implements ResultCallback {
			/**
			 * Parses data.review, then data.shop, then data.shop_recommend. Any required key read
			 * with getString or getInt that is missing throws. The catch below then shows the
			 * exception text and closes the screen, so a partial response never stays on screen
			 * half-filled.
			 */
			@Override
			@SuppressLint("SimpleDateFormat")
			public void handleOkResult(JSONObject jsonObject) {
				try {
					if(destroyed) return;
					String resultStatus;
					// The string form of "data" is only a presence test. Blank means there is
					// nothing to show; otherwise the same key is read again as an object.
					resultStatus = jsonObject.getString("data");
					if (AppUtils.isNotBlank(resultStatus)) {//data
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String resultStatus_e;
						if (AppUtils.isNotBlank(jsonData.getString("review"))) {//data.review
							JSONObject jsonReview = jsonData.getJSONObject("review");
							//点评用户信息处理
							String avatar = jsonReview.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
							avatar = AppUtils.identity(ShopPingjiaDetail_New.this, avatar);
							Glide.with(ShopPingjiaDetail_New.this).load(avatar)
								.apply(avatarOptions).into(imgAvatar);
							String userName = jsonReview.getString("username");
							tvUsername.setText(Html.fromHtml(userName));
							// posttime is in seconds and is multiplied by 1000 to give
							// milliseconds; for example, 1700000000 becomes 1700000000000. The
							// same value later stamps every picture's date.
							long time = jsonReview.getLong("posttime") * 1000;
							String postTime = AppUtils.formatTimeAgo(time);
							tvTime.setText(postTime);
							reviewerUid = jsonReview.getString("uid");
							//点评信息
							resultStatus_e = jsonReview.getString("digest");
							// Only the exact string "1" shows the badge. Any other value, or a
							// blank one, hides it.
							if (AppUtils.isNotBlank(resultStatus_e) && resultStatus_e.equals("1")) {
								imgJingxuan.setVisibility(View.VISIBLE);
							}else {
								imgJingxuan.setVisibility(View.GONE);
							}
							//图片
							resultStatus_e = jsonReview.getString("images");
							
							// The image area is hidden first. Only initImagePager shows it, and
							// only when at least one picture entry was read.
							llImg.setVisibility(View.GONE);
							
							// The raw string is compared with "[]" so an empty array skips
							// getJSONArray and the loop entirely.
							if (AppUtils.isNotBlank(resultStatus_e) && resultStatus_e.equals("[]") == false) {//Is not blank							
								JSONArray jsonImgs = jsonReview.getJSONArray("images");
								if (jsonImgs != null && jsonImgs.length() > 0) {
									ArrayList<HashMap<String, String>> pics = new ArrayList<HashMap<String,String>>();
									for (int i = 0; i < jsonImgs.length(); i++) {
										JSONObject jsonPost = jsonImgs.getJSONObject(i);
										if (jsonPost != null) {											
											String miaoshu = jsonPost.getString("comments");
											String smallPicUrl = jsonPost.getString("thumb");
											String picUrl = jsonPost.getString("filename");
											String picId = jsonPost.getString("picid");
											// All pictures get the same date, taken from the
											// review post time, and a fixed "isjubao" of "0". The
											// full-screen viewer receives these maps as they are.
											String timeStr = dateFormat.format(time);
											HashMap<String, String> picBean = new HashMap<String, String>();
											picBean.put("miaoshu", miaoshu);
											picBean.put("pic", picUrl);
											picBean.put("smallpic", smallPicUrl);
											picBean.put("username", userName);
											picBean.put("time", timeStr);
											picBean.put("id", picId);
											picBean.put("isjubao", "0");
											pics.add(picBean);
										}
									}
									initImagePager(pics);
								}
							}
							String reviewContent = jsonReview.getString("content");
							if (AppUtils.isNotBlank(reviewContent)) {
								// Html.fromHtml folds raw newlines into spaces, so they are turned
								// into <br /> first to keep the line breaks.
								reviewContent = reviewContent.replaceAll("\n", "<br />");
							}
							tvContent.setText(Html.fromHtml(reviewContent));
							// The integer "best" drives the five review stars through
							// AppUtils.setStarRatingColor.
							int start = jsonReview.getInt("best");
							ImageView[] stars = { imgReviewStar1, imgReviewStar2, imgReviewStar3, imgReviewStar4, imgReviewStar5 };
							AppUtils.setStarRatingColor(stars, start);
							resultStatus_e = jsonData.getString("shop");
							// The shop card stays hidden unless data.shop is non-blank, and so do
							// sid, pid and the share data.
							llShop.setVisibility(View.GONE);
							if (AppUtils.isNotBlank(resultStatus_e)) {//data.shop
								JSONObject jsonShop = jsonData.getJSONObject("shop");
								//门店跳转的信息记得存下来
								sid = jsonShop.getString("sid");
								// Runs as soon as sid is known. The onResume call happened earlier
								// with an empty sid and left the favorite icon unchanged.
								refreshShoucangState();
								pid = jsonShop.getString("pid");
								llShop.setVisibility(View.VISIBLE);
								resultStatus_e = jsonShop.getString("thumb");
								// The thumb path is relative and is prefixed with
								// ApiConstants.imageBaseUrl.
								Glide.with(ShopPingjiaDetail_New.this).load(ApiConstants.imageBaseUrl + resultStatus_e).apply(roundImageOptions).into(imgShop);
								shopName = jsonShop.getString("name");
								shareTitle = shopName;
								shareContent = "";
								//详细地址
								resultStatus_e = jsonShop.getString("address");
								// shareContent is built line by line. Address "A" and phone "123"
								// give "地址:A\n电话:123". Phone "-" is skipped. With no address, the
								// phone line has no leading newline.
								if (AppUtils.isNotBlank(resultStatus_e)) {
									shareContent = shareContent + "地址:" + resultStatus_e;
								}
								resultStatus_e = jsonShop.getString("phone");
								if (AppUtils.isNotBlank(resultStatus_e) && resultStatus_e.equals("-") == false) {
									if (shareContent.equals("") == false) {
										shareContent = shareContent + "\n";
									}
									shareContent = shareContent + "电话:" + resultStatus_e;
								}
								// The share link is built only from sid.
								shareUrl = "https://dp.shopreviews.example/item-" + sid + ".html";
								//sharepic---这里只是记录了下来，分享时根据情况使用
								sharePic = jsonShop.optString("sharepic");
								// optString gives "" for a missing key; blank values are
								// normalized to "" as well.
								if (AppUtils.isBlank(sharePic)) {
									sharePic = "";
								}
								tvShopName.setText(Html.fromHtml(shopName));
								resultStatus_e = jsonShop.getString("star");
								ImageView[] shopStars = { imgShopStar1, imgShopStar2, imgShopStar3, imgShopStar4, imgShopStar5 };
								AppUtils.setStarRatingHalf(shopStars, resultStatus_e);
								//区域
								resultStatus_e = jsonShop.getString("area_name");
								if (AppUtils.isNotBlank(resultStatus_e)) {
									tvArea.setText(resultStatus_e);
									llArea.setVisibility(View.VISIBLE);
								}else {
									llArea.setVisibility(View.GONE);
								}
								//子类
								String subCategories = jsonShop.optString("sub_category");
								// Only the first sub_category's name is shown. A missing, empty or
								// "[]" value leaves the type text empty.
								String subCategoryName = "";
								if (AppUtils.isNotBlank(subCategories) && subCategories.equals("[]") == false) {
									JSONArray jsonSubCat = jsonShop.getJSONArray("sub_category");
									if (jsonSubCat != null && jsonSubCat.length() > 0) {
										JSONObject subCatElement = jsonSubCat.getJSONObject(0);
										subCategoryName = subCatElement.getString("name");
									}
								}
								tvType.setText(subCategoryName);
								// Both product requests send sid, so they are started only here,
								// after sid has been set from the shop.
								getOrderProducts();
								getTuangou();
							}
							//type对应的3项评价
							String sortName = "";
							// pid is only filled when data.shop is present. Without a shop, or
							// with a pid not in mainCategoryCodes[1..5], sortName stays empty and the
							// score line is hidden.
							if (pid.equals(FilterOptions2.mainCategoryCodes[1])) {
								sortName = "口味";
							}else if (pid.equals(FilterOptions2.mainCategoryCodes[2])) {
								sortName = "项目";
							}else if (pid.equals(FilterOptions2.mainCategoryCodes[3])) {
								sortName = "产品";
							}else if (pid.equals(FilterOptions2.mainCategoryCodes[4])) {
								sortName = "效果";
							}else if (pid.equals(FilterOptions2.mainCategoryCodes[5])) {
								sortName = "设施";
							}
							// All three scores are read even when the line is hidden, so a missing
							// key still goes to the catch. In the shown text, sort1 follows
							// sortName, sort3 is labeled 环境 and sort2 is labeled 服务.
							String sort1 = jsonReview.getString("sort1");
							String sort2 = jsonReview.getString("sort2");
							String sort3 = jsonReview.getString("sort3");
							if (AppUtils.isNotBlank(sortName)) {
								tvScoreAll.setVisibility(View.VISIBLE);
								String sortStr = sortName + ": " +sort1+ "  环境: " + sort3 + "  服务: " + sort2;
								tvScoreAll.setText(sortStr);
							}else {
								tvScoreAll.setVisibility(View.GONE);
							}
							//推荐菜
							resultStatus_e = jsonReview.getString("cookbook");
							// The recommended-dish line starts hidden and is shown only when the
							// array has entries.
							llTuijian.setVisibility(View.GONE);
							if (AppUtils.isNotBlank(resultStatus_e) && resultStatus_e.equals("[]") == false) {
								JSONArray jsonCook = jsonReview.getJSONArray("cookbook");
								if (jsonCook != null && jsonCook.length() > 0) {
									int lengthCook = jsonCook.length();
									String recommendFood = "";
									// Entries are joined with one space and no trailing space;
									// ["a","b","c"] gives "a b c".
									for(int i = 0; i < lengthCook; i++) {
										if (i != lengthCook - 1) {//不是最后一个
											recommendFood += jsonCook.getString(i) + " ";
										}else {
											recommendFood += jsonCook.getString(i);
										}
									}
									llTuijian.setVisibility(View.VISIBLE);
									tvTuijian.setText(recommendFood);
								}							
							}
							//猜你喜欢
							resultStatus_e = jsonData.optString("shop_recommend");//data.shop_recommend
							// optString makes a missing shop_recommend count as blank, so the
							// recommendation list stays empty instead of throwing.
							if (AppUtils.isNotBlank(resultStatus_e)) {
								JSONArray jsonShops = jsonData.getJSONArray("shop_recommend");
								for (int i = 0; i < jsonShops.length(); i++) {
									JSONObject jsonShopElement = jsonShops.getJSONObject(i);
									// Each recommendation is copied into a MapPoi using the field
									// layout described at recommendShops, with name, sid and thumb
									// trimmed.
									MapPoi poi = new MapPoi();
									resultStatus = jsonShopElement.getString("sid");
									poi.setKey(resultStatus.trim());
									resultStatus = jsonShopElement.getString("name");
									poi.setName(resultStatus.trim());
									resultStatus = jsonShopElement.getString("thumb");
									poi.setCity(resultStatus.trim());
									resultStatus = jsonShopElement.getString("stars");
									// Blank, "0.00" and "0" all become "0" before the star string
									// is stored.
									if (AppUtils.isBlank(resultStatus) || resultStatus.equals("0.00") || resultStatus.equals("0")) {
										resultStatus = "0";
									}
									poi.setArea(resultStatus);
									resultStatus = jsonShopElement.getString("area_name");
									poi.setImageUrl(resultStatus);//设置了区域
									resultStatus_e = jsonShopElement.getString("price");
									poi.setBrief(resultStatus_e);//暂时在brief里面存放价格
									
									String subCategoryName_s = "";
									String subCategory_sid_s = "";
									// For recommendation items, sub_category is read with
									// getString, so a missing key throws. The main shop reads it
									// with optString.
									if (AppUtils.isNotBlank(jsonShopElement.getString("sub_category"))) {
										JSONArray jsonSubCatElement = jsonShopElement.getJSONArray("sub_category");
										if (jsonSubCatElement!=null && jsonSubCatElement.length()>0) {
											JSONObject subCatElement = jsonSubCatElement.getJSONObject(0);
											if (subCatElement != null) {
												subCategory_sid_s = subCatElement.getString("catid");
												subCategoryName_s = subCatElement.getString("name");
											}
										}
									}
									poi.setCode(subCategory_sid_s);
									poi.setAddressLine(subCategoryName_s);//子类名；
									int distance;
									resultStatus_e = jsonShopElement.getString("distance");
									// A blank distance is stored as -1, which the adapter treats
									// as "no distance".
									if (AppUtils.isBlank(resultStatus_e)) {
										distance = -1;
									} else {
										distance = jsonShopElement.getInt("distance");
									}
									poi.setWeight(distance);
									recommendShops.add(poi);
								}
							}
							// The adapter is attached only when at least one recommendation was
							// parsed; otherwise the grid gets no adapter.
							if (recommendShops.size() > 0) {//设置相关推荐
								ShopRecommendAdapter recommendAdapter = new ShopRecommendAdapter();
								gridLike.setAdapter(recommendAdapter);
							}
							//点赞数据---接口返回的赞数为0但本地记录已赞过时，赞数计为1
							resultStatus_e = jsonReview.getString("flowers");
							if (AppUtils.isBlank(resultStatus_e)) {
								resultStatus_e = "0";
							}
							// parseInt throws on a non-numeric value, and the catch below then
							// closes the screen.
							zanCount = Integer.parseInt(resultStatus_e);
							if (zanCount == 0 && hasZanned) {//如果没有赞数但是以前赞过的话
								zanCount++;//如果以前点过赞，但是接口中没有获取到赞数量，那本来应手动添加个1进去表示点赞
							}
							// A count of zero hides the number and leaves the like icon as the
							// layout draws it, whatever hasZanned says.
							if (zanCount == 0) {//暂时无赞
								tvZanNum.setVisibility(View.GONE);
							}else {
								tvZanNum.setVisibility(View.VISIBLE);
								tvZanNum.setText("" + zanCount);
								if (hasZanned) {
									tvZanNum.setTextColor(getResources().getColor(R.color.color_yellow));
									imgZan.setBackgroundResource(R.drawable.shop_rendidp_zan_yes);
								}else {
									tvZanNum.setTextColor(getResources().getColor(R.color.text_color_black_202005));
									imgZan.setBackgroundResource(R.drawable.shop_rendidp_zan_no);
								}
							}
							// These three views are shown only after the whole review has been
							// parsed. Any exception before this point leaves them hidden.
							rlContent.setVisibility(View.VISIBLE);
							llUserInfo.setVisibility(View.VISIBLE);
							btnRight.setVisibility(View.VISIBLE);
						}
					}
					// Also reached when data or data.review is blank. The dialog closes and the
					// screen stays in its hidden initial state.
					dismissProgressDialog();
				} catch (Exception e) {
					// Catches every exception from parsing, including number format errors. If the
					// screen is still alive, it shows the exception text and finishes.
					e.printStackTrace();
					if(destroyed) return;
					e.printStackTrace();
					dismissProgressDialog();
					showToast(e.toString());
					finish();
				}
			}
			/**
			 * Server errors and timeouts only close the dialog and show a message. Unlike a parse
			 * failure, the screen stays open.
			 */
			@Override
			public void handleErrorStr(String errorStr) {
				if(destroyed) return;
				dismissProgressDialog();
				showToast(errorStr);
			}
			@Override
			public void handleUnknowResult(String errorStr) {
				if(destroyed) return;
				dismissProgressDialog();
				showToast(errorStr);
			}
			@Override
			public void handleTimeOut() {
				if(destroyed) return;
				dismissProgressDialog();
				showToast("请求超时，请稍后再试");
			}
		}


		
		  @Override
		  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
		        // Forwards every activity result to UMShareAPI so it receives results of
		        // activities it started.
		        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		  }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_to_pingjia://跳转评级
				toPingjia();
				break;
			case R.id.ll_zan://点赞
				// After a successful like, hasZanned is true, so further taps only show a toast
				// and send nothing.
				if(hasZanned) {
					this.showToast("您已赞过!");
				}else {
					zan();
				}
				break;
			case R.id.ll_shoucang:
				clickShoucang();
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_more:
				// The popup is anchored on the header with a -17dp offset.
				morePopup.toggle(llHeader,DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, -17));
				break;
			case R.id.btn_right:
				share();
				break;
			case R.id.ll_shop:
				// Sends the catid from the launching intent, not a category from the shop
				// response. If sid is still empty, the shop screen receives an empty sid.
				startActivity(new Intent(ShopPingjiaDetail_New.this, ShopDetailAct.class).putExtra("sid", sid).putExtra("catid", catid));
				break;
			case R.id.rl_gift:
				// The link is the "order" flash value plus "m/shop-" + sid + ".html". A value "X/"
				// with sid "42" gives "X/m/shop-42.html". If either part is blank, nothing opens.
				String giftUrl = "";
				String item = AppUtils.getFlashValue(this, "order");
				if (AppUtils.isNotBlank(item) && AppUtils.isNotBlank(sid)) {
					giftUrl = item + "m/shop-" + sid + ".html";
				}
				if (AppUtils.isNotBlank(giftUrl)) {
					Intent intent_gift = new Intent(ShopPingjiaDetail_New.this, ZhuantiAct.class);
					intent_gift.putExtra("url", giftUrl);
					startActivity(intent_gift);
				}
				break;
			
			
				
			case R.id.ll_all_tuangou:
				Intent intent = new Intent(ShopPingjiaDetail_New.this,TuangouHome.class);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if(savedInstanceState != null) return;
			if (!this.isLoggedIn()) {
				this.showNoNetworkTip();
				this.finish();
				return;
			}
			app = MyApplication.getInstance();
			app.addActivity(this);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			setContentView(R.layout.act_shop_pingjia_detail_new);
			ActivityHelper aHelper = new ActivityHelper();
			aHelper.setActivity(this);
			aHelper.setTitleBarId(R.id.ll_header);
			this.initImmersionBar(aHelper);
			// The formatter returned by AppUtils.withVancouverTimeZone replaces the field before
			// getDetail runs.
			dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
			
			// All four option sets fall back to placeholder drawables for loading, error and null
			// URLs.
			shopImageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
			CenterCropTransform centerCrop = new CenterCropTransform();
			RoundedCornersTransform roundedCornres_picture = new RoundedCornersTransform(DisplayUtils.dpToPx(ShopPingjiaDetail_New.this, 4));
			roundImageOptions = new ImageOptions().transform(centerCrop, roundedCornres_picture).placeholder(R.drawable.pic_loading_nopic).error(R.drawable.pic_loading_nopic).fallback(R.drawable.pic_loading_nopic);
			detailImageOptions = new ImageOptions().placeholder(R.drawable.pic_loading_nopic_detail).error(R.drawable.pic_loading_nopic_detail).fallback(R.drawable.pic_loading_nopic_detail);
			avatarOptions = ImageOptions.bitmapTransform(new CircleTransform()).placeholder(R.drawable.tab_mine_avatar_default).error(R.drawable.tab_mine_avatar_default).fallback(R.drawable.tab_mine_avatar_default);
			prefs = new PrefsStore(this);
			Intent intent = getIntent();
			//判断屏蔽的内容
			rid = intent.getStringExtra("rid");
			// When AppUtils.isContentBlocked matches this rid, onCreate returns after the layout
			// is set. initView and getDetail then never run, so no listeners are attached and no
			// request is sent.
			if (AppUtils.isContentBlocked(this, "pingbi_forum_shop_pingjia", rid)) {
				return;
			}
			catid = intent.getStringExtra("catid");
			
			morePopup = new ShopReviewMorePopup(ShopPingjiaDetail_New.this, rid);
			// Blank becomes "", so the detail params and the shop-link extra never hold null.
			if (AppUtils.isBlank(catid)) {
				catid = "";
			}
			// Must run before getDetail, because the detail callback reads hasZanned when it
			// decides the like count's color and icon.
			hasZanned = isZanned(rid);
			initView();
			getDetail();
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Set after super.onDestroy; every callback that checks it then returns without
			// touching views.
			destroyed = true;
		}
		@Override
		public void finish() {
			// Removes this activity from the application's list before finishing, then plays the
			// reverse slide animation.
			MyApplication.getInstance().removeActivity(ShopPingjiaDetail_New.class);
			super.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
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
			// The favorite icon is not refreshed when savedState is set.
			if (savedState != null) {
				return;
			}
			dismissLoading();
			// Brings the favorite icon in line with the local list when returning from another
			// screen. Before the first detail response, sid is empty and this does nothing.
			refreshShoucangState();
		}		

		public final void toPingjia(){
			if(!isLoggedIn()) {
				this.showNoNetworkTip();
				return;
			}
			
			// Either flag blocks a new attempt, so a tap during the login step or during the
			// review check is ignored.
			if (pingjiaRequesting) {
				return;
			}
			if(checkingPingjia) {
				return;
			}
			// 先判断是否登录过
			if (prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")) {
				// No stored account opens LoginAct. pingjiaRequesting has not been set yet, so
				// nothing needs clearing.
				startActivity(new Intent(this, LoginAct.class));
				return;
			}
			// 直接触发自动登录流程
			pingjiaRequesting = true;
			// Every handled code clears pingjiaRequesting. Only code 2 goes on to checkPingjia,
			// and only while the screen is alive; a login that ends after onDestroy is dropped.
			AppUtils.autoLogin(this, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(destroyed) return;
					switch (msg.what) {
					case 0:// 尝试重新自动登录时遇到异常，提示给用户
						String errorStr_0 = msg.getData().getString("errorStr");
						showToast(errorStr_0);
						pingjiaRequesting = false; // 登录失败时需要设置此标志
						break;
					case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户
						showToast("请求超时，请检查网络后重试");
						pingjiaRequesting = false; // 登录失败时需要设置此标志
						break;
					case 2:// 自动登录成功，检查能否点评
						pingjiaRequesting = false; // 关闭流程标志
						if(destroyed) return;
						checkPingjia();
						break;
					case 3:// 尝试自动登录时失败
						String errorStr_3 = msg.getData().getString("errorStr");
						showToast(errorStr_3);
						pingjiaRequesting = false; // 登录失败时需要设置此标志
						break;
					default:
						break;
					}
				}
			});
		}
		
		//获取门店的团购产品
		public final void getTuangou(){
			// Sends sid to dianpu/dpviewtuan with a timeout argument of 30000. It is called only
			// from the detail callback, after sid is set.
			if(!isLoggedIn()) {
				this.showNoNetworkTip();
				finish();
				return;
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("sid", sid);
			params.put("controlAction", "dianpu/dpviewtuan");
			HttpHelper.postDefault(this, params, 30000, new TuangouCallback());
		}
		
		/**
		 * Shows at most two group-buy products in fixed slots. Index 0 fills slot 1, index 1 fills
		 * slot 2, and the default case ignores the rest. The whole block is hidden first and shown
		 * only when "res" is a non-empty array.
		 */
		public class TuangouCallback implements ResultCallback{
			@Override
			@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
			public void handleOkResult(JSONObject jsonObject) {
				try {
					if(destroyed) return;
					String resultStatus;
					resultStatus = jsonObject.getString("res");
					
					llTuangouRoot.setVisibility(View.GONE);//头部
					
					if (AppUtils.isNotBlank(resultStatus)) {//res
						//判断res里面有没有东西
						JSONArray jsonProducts = jsonObject.getJSONArray("res");
						
						// Both slots start INVISIBLE, not GONE, so with one product the empty
						// second slot still takes its place in the row.
						llProduct1.setVisibility(View.INVISIBLE);
						llProduct2.setVisibility(View.INVISIBLE);
						
						if (jsonProducts != null && jsonProducts.length() > 0) {
							llTuangouRoot.setVisibility(View.VISIBLE);
							//只选取最多两个
							for (int i = 0; i < jsonProducts.length(); i++) {
								// name is required through getString, while price, url and pic
								// fall back to "" through optString.
								JSONObject jsonProductElement = jsonProducts.getJSONObject(i);
								String productName = jsonProductElement.getString("name");
								String productPrice = jsonProductElement.optString("price");
								final String productUrl = jsonProductElement.optString("url");
								String productImgUrl = jsonProductElement.optString("pic");
								switch (i) {
								case 0:
									//第一个产品的
									llProduct1.setVisibility(View.VISIBLE);
									Glide.with(ShopPingjiaDetail_New.this).load(productImgUrl).apply(roundImageOptions).into(imgProduct1);
									tvProductName1.setText(Html.fromHtml(productName));
									if (AppUtils.isNotBlank(productPrice)) {
										SpannableString productPriceSS = new SpannableString(productPrice);
										// From the first "." to the end, the price is drawn at
										// 12dip; "19.99" shows ".99" smaller. A price with no "."
										// stays at one size.
										int pricePointNum = productPrice.indexOf(".");
										if (pricePointNum != -1) {
											productPriceSS.setSpan(new AbsoluteSizeSpan(12, true), pricePointNum, productPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
										tvProductPrice1.setText(productPriceSS);
										tvProductPrice1.setVisibility(View.VISIBLE);
									}else {
										tvProductPrice1.setVisibility(View.GONE);
									}
									//链接
									if (AppUtils.isNotBlank(productUrl)) {
										// A click listener is attached only when the product has a
										// non-blank url; the click opens it in ZhuantiAct.
										llProduct1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(ShopPingjiaDetail_New.this, ZhuantiAct.class).putExtra("url", productUrl));
											}
										});
									}
									break;
								case 1:
									//第二个产品的
									llProduct2.setVisibility(View.VISIBLE);
									Glide.with(ShopPingjiaDetail_New.this).load(productImgUrl).apply(roundImageOptions).into(imgProduct2);
									tvProductName2.setText(Html.fromHtml(productName));
									if (AppUtils.isNotBlank(productPrice)) {
										SpannableString productPriceSS = new SpannableString(productPrice);
										int pricePointNum = productPrice.indexOf(".");
										if (pricePointNum != -1) {
											productPriceSS.setSpan(new AbsoluteSizeSpan(12, true), pricePointNum, productPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
										tvProductPrice2.setText(productPriceSS);
										tvProductPrice2.setVisibility(View.VISIBLE);
									}else {
										tvProductPrice2.setVisibility(View.GONE);
									}
									//链接
									if (AppUtils.isNotBlank(productUrl)) {
										llProduct2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(ShopPingjiaDetail_New.this, ZhuantiAct.class).putExtra("url", productUrl));
											}
										});
									}
									break;
								default:
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged, so the group-buy block keeps whatever
					// visibility it had, hidden at first.
					if(destroyed) return;
					e.printStackTrace();
				} 
			}
			@Override
			public void handleErrorStr(String errorStr) {
				// Server errors and timeouts are dropped silently; the section stays hidden.
				if(destroyed) return;
			}
			@Override
			public void handleUnknowResult(String errorStr) {
				if(destroyed) return;
			}
			@Override
			public void handleTimeOut() {
				if(destroyed) return;
			}
		}
		//获取门店的销售产品
		public final void getOrderProducts(){
			if(!isLoggedIn()) {
				this.showNoNetworkTip();
				finish();
				return;
			}
			// Sends sid to dianpu/getOrderPro with a timeout argument of 30000. Like getTuangou,
			// it is started only from the detail callback.
			HashMap<String, String> params = new HashMap<>();
			params.put("sid", sid);
			params.put("controlAction", "dianpu/getOrderPro");
			HttpHelper.postDefault(this, params, 30000, new OrderProductsCallback());
		}
		
		//销售产品请求的回调，随机展示其中一个产品
		public class OrderProductsCallback implements ResultCallback {
			
			/**
			 * Shows one product from "res" in the gift row. The row and its divider stay hidden
			 * unless a product is parsed. Errors and timeouts change nothing on screen.
			 */
			@Override
			@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
			public void handleOkResult(JSONObject jsonObject) {
				try {
					if(destroyed) return;

					String resultStatus;
					resultStatus = jsonObject.getString("res");
					if (AppUtils.isNotBlank(resultStatus)) {//res
						//判断res里面有没有东西
						JSONArray jsonProducts = jsonObject.getJSONArray("res");
						if (jsonProducts != null && jsonProducts.length() > 0) {
							int jsonProductsNum = jsonProducts.length();
							// nextInt(n) picks an index from 0 to n-1, so with 3 products each of
							// 0, 1 and 2 can appear. A new pick is made on each response.
							JSONObject jsonProductElement = jsonProducts.getJSONObject(new Random().nextInt(jsonProductsNum));
							// "id" must be present; a missing key throws, and the gift row stays
							// hidden.
							jsonProductElement.getString("id");
							String productName = jsonProductElement.getString("name");
							String productCover = jsonProductElement.optString("cover");
							productCover = AppUtils.identity(ShopPingjiaDetail_New.this, productCover);
							String productOriginalPrice = jsonProductElement.getString("original_price");
							String productPrice = jsonProductElement.getString("price");
							
							Glide.with(ShopPingjiaDetail_New.this).load(productCover).apply(roundImageOptions).into(imgGift);
							tvGiftName.setText(Html.fromHtml(productName));
							if (AppUtils.isNotBlank(productPrice)) {
								// Only a leading "$" is drawn at 14dip; "$25" shows a smaller "$"
								// before "25". A non-blank price has at least one character, so
								// substring(0, 1) has something to read.
								if (productPrice.substring(0, 1).equals("$")) {
									SpannableString str=new SpannableString(productPrice);
									str.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									tvGiftPrice.setText(str);
								}else {
									tvGiftPrice.setText(productPrice);
								}
								tvGiftPrice.setVisibility(View.VISIBLE);
							}else {
								tvGiftPrice.setVisibility(View.GONE);
							}
							if (AppUtils.isBlank(productOriginalPrice)) {
								tvGiftPriceOrigin.setVisibility(View.GONE);
							}else {
								tvGiftPriceOrigin.setVisibility(View.VISIBLE);
								tvGiftPriceOrigin.setText(productOriginalPrice);
								// setFlags replaces the paint's whole flag set with
								// STRIKE_THRU_TEXT_FLAG rather than adding it to the current
								// flags.
								tvGiftPriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							// The divider and gift row are shown only after a product has been
							// parsed.
							tvGiftLine.setVisibility(View.VISIBLE);
							rlGift.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					if(destroyed) return;
					e.printStackTrace();
				}
			}
			@Override
			public void handleErrorStr(String errorStr) {				
				if(destroyed) return;
			}
			@Override
			public void handleUnknowResult(String errorStr) {
				if(destroyed) return;
			}
			@Override
			public void handleTimeOut() {
				if(destroyed) return;
			}
		}
		
		/**
		 * Asks dianpu/saveGuestbook5.8.6 whether this user may review shop sid. A non-null "save"
		 * means a review already exists; otherwise PostPingjia opens with sid, pid, shopName, an
		 * empty ProfileRecord and an empty picture list. The flag is cleared on each outcome
		 * except during the retry login.
		 */
		public void checkPingjia() {
			if(!isLoggedIn()) {
				this.showNoNetworkTip();
				return;
			}
			
			if(checkingPingjia) return;

			checkingPingjia = true;
			HashMap<String, String> params = new HashMap<>();
			params.put("sid", sid);
			params.put("sessionid", prefs.get("userSessionID"));
			params.put("type", "1");
			params.put("controlAction", "dianpu/saveGuestbook5.8.6");
			HttpHelper.postDefault(this, params, 0, new ResultCallback() {
				@Override
				public void handleErrorStr(String errorStr) {
					checkingPingjia = false;
					// "forceRelogin" clears the four stored login keys and opens LoginAct.
					// "forceloginauto" clears only the session and retries after autoLogin. Any
					// other string is shown as is.
					if(errorStr.equals("forceRelogin")){
						prefs.put("loginautokey", "");
						prefs.put("uid", "");
						prefs.put("user_name", "");
						prefs.put("userSessionID", "");
						startActivity(new Intent(ShopPingjiaDetail_New.this, LoginAct.class));
					}else if(errorStr.equals("forceloginauto")){
						prefs.put("userSessionID", "");
						// Set again so taps stay blocked during the retry login. The handler
						// clears it before calling checkPingjia, otherwise the guard at the top
						// would return at once.
						checkingPingjia = true;
						AppUtils.autoLogin(ShopPingjiaDetail_New.this, new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								checkingPingjia = false;
								switch (msg.what) {
								case 0:// 尝试重新自动登录时遇到异常，提示给用户
									String errorStr_0 = msg.getData().getString("errorStr");
									showToast(errorStr_0);
									break;
								case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:// 自动登录成功，重新调用接口
									checkPingjia();
									break;
								case 3:// 尝试自动登录时失败
									String errorStr_3 = msg.getData().getString("errorStr");
									showToast(errorStr_3);
									break;
								default:
									break;
								}
							}
						});
					}else{
						showToast(errorStr);
					}
				}

				@Override
				public void handleOkResult(JSONObject jsonObject) {
					// isNull is true both for a missing "save" key and for a JSON null, and either
					// case counts as "not yet reviewed".
					if(!jsonObject.isNull("save")) {
						showToast("您已经点评过！");
					}else {
						Intent intent=new Intent();
						intent.setClass(ShopPingjiaDetail_New.this, PostPingjia.class);
						intent.putExtra("sid", sid);
						intent.putExtra("pid", pid);
						intent.putExtra("shopName", shopName);
						intent.putExtra("publishBean", new ProfileRecord());
						intent.putExtra("picList", new ArrayList<HashMap<String, String>>());
						intent.putExtra("from", "shop_other");
						startActivity(intent);
					}
					checkingPingjia = false;
				}
				@Override
				public void handleUnknowResult(String errorStr) {
					showToast(errorStr);
					checkingPingjia = false;
				}

				@Override
				public void handleTimeOut() {
					showToast("请求超时，请检查网络后再试");
					checkingPingjia = false;
				}

			});
			
		}

		public final void refreshShoucangState() {
			// Reads the local "shoucang_shop" list through AppUtils.isLiked. With a blank sid,
			// neither the flag nor the icon changes.
			if (AppUtils.isNotBlank(sid)) {
				boolean isLiked = AppUtils.isLiked(this, "shoucang_shop", sid);
				if(isLiked){
					isShoucang = true;
					imgShoucang.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_yes);
				}else{
					isShoucang = false;
					imgShoucang.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_no);
				}
			}
		}
		
		public void toggleFavorite(){
			// Sets the flag itself, so a second call made while a request or retry login is
			// running returns without a request.
			if(shoucangRequesting) {
				return;
			}else {
				shoucangRequesting = true;
			}
			// Sends the current session with sid. On success, isShoucang, the icon and the local
			// "shoucang_shop" list change together, so a later refreshShoucangState agrees with
			// what was shown.
			if(isShoucang) {//已经收藏过了
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sid", this.sid);
				params.put("sessionid", prefs.get("userSessionID"));
				params.put("controlAction", "dianpu/favoritesDelete");
				HttpHelper.postDefault(this, params, 0, new ResultCallback() {
					@Override
					public void handleOkResult(JSONObject jsonObject) {
						shoucangRequesting = false;
						isShoucang = false;
						imgShoucang.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_no);
						AppUtils.updateListEntry(ShopPingjiaDetail_New.this, "shoucang_shop", sid, "delete");
						showToast("取消收藏成功");
					}

					@Override
					public void handleErrorStr(String errorStr) {
						shoucangRequesting = false;
						// Same error handling as checkPingjia. A forced relogin clears the stored
						// keys. A forced auto-login clears the session, keeps the flag set during
						// login, and calls toggleFavorite again on success, which then repeats the
						// delete.
						if(errorStr.equals("forceRelogin")){
							prefs.put("loginautokey", "");
							prefs.put("uid", "");
							prefs.put("user_name", "");
							prefs.put("userSessionID", "");
							startActivity(new Intent(ShopPingjiaDetail_New.this, LoginAct.class));
						}else if(errorStr.equals("forceloginauto")){
							prefs.put("userSessionID", "");
							shoucangRequesting = true;
							AppUtils.autoLogin(ShopPingjiaDetail_New.this, new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
							
									shoucangRequesting = false;
									switch (msg.what) {
									case 0:// 尝试重新自动登录时遇到异常，提示给用户
										String errorStr_0 = msg.getData().getString("errorStr");
										showToast(errorStr_0);
										break;
									case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:// 自动登录成功的话，那么从缓存中获取对应的uid，此时应该可以调用接口刚才做的事，比如收藏
										toggleFavorite();
										break;
									case 3:// 尝试自动登录时失败
										String errorStr_3 = msg.getData().getString("errorStr");
										showToast(errorStr_3);
										break;
									default:
										break;
									}
								}
							});
						}else{
							showToast(errorStr);
						}
					}

					@Override
					public void handleUnknowResult(String errorStr) {
						showToast(errorStr);
						shoucangRequesting = false;
					}

					@Override
					public void handleTimeOut() {
						showToast("请求超时，请检查网络后再试");
						shoucangRequesting = false;
					}

				});
			}else {//没有收藏过
				// 开始收藏的任务
				HashMap<String, String> params = new HashMap<String, String>();
				// The add request also sends the stored user_name. The delete request sends only
				// sid and session.
				params.put("sid", this.sid);
				params.put("sessionid", prefs.get("userSessionID"));
				params.put("username", prefs.get("user_name"));
				params.put("controlAction", "dianpu/favoritesAdd");
				HttpHelper.postDefault(this, params, 0, new ResultCallback() {
					@Override
					public void handleOkResult(JSONObject jsonObject) {
						shoucangRequesting = false;
						isShoucang = true;
						imgShoucang.setBackgroundResource(R.drawable.shop_pinpaigushi_shoucang_yes);
						// Writes "add" to the local list so the icon stays filled after returning
						// to this screen.
						AppUtils.updateListEntry(ShopPingjiaDetail_New.this, "shoucang_shop", sid, "add");
						showToast("收藏成功");
					}

					@Override
					public void handleErrorStr(String errorStr) {
						shoucangRequesting = false;
						if(errorStr.equals("forceRelogin")){
							prefs.put("loginautokey", "");
							prefs.put("uid", "");
							prefs.put("user_name", "");
							prefs.put("userSessionID", "");
							startActivity(new Intent(ShopPingjiaDetail_New.this, LoginAct.class));
						}else if(errorStr.equals("forceloginauto")){
							prefs.put("userSessionID", "");
							shoucangRequesting = true;
							AppUtils.autoLogin(ShopPingjiaDetail_New.this, new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									shoucangRequesting = false;
									switch (msg.what) {
									case 0:// 尝试重新自动登录时遇到异常，提示给用户
										String errorStr_0 = msg.getData().getString("errorStr");
										showToast(errorStr_0);
										break;
									case 1:// 尝试重新自动登录时遇到网络延迟，提示给用户
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:// 自动登录成功的话，那么从缓存中获取对应的uid，此时应该可以调用接口刚才做的事，比如收藏
										toggleFavorite();
										break;
									case 3:// 尝试自动登录时失败
										String errorStr_3 = msg.getData().getString("errorStr");
										showToast(errorStr_3);
										break;
									default:
										break;
									}
								}
							});
						}else{
							showToast(errorStr);
						}
					}

					@Override
					public void handleUnknowResult(String errorStr) {
						showToast(errorStr);
						shoucangRequesting = false;
					}

					@Override
					public void handleTimeOut() {
						showToast("请求超时，请检查网络后再试");
						shoucangRequesting = false;
					}

				});
			}
			
		}
		public final void share(){
			// A new popup is built on each tap from the current share fields. The share button
			// becomes visible only after the detail response, so these fields are filled by the
			// time it can be tapped.
			SharePopup5 sharePopup = new SharePopup5(this, shareTitle, shareContent, shareUrl, sharePic, sid);
			sharePopup.setIds(rid, reviewerUid);
			sharePopup.toggle(null);
		}
		
		public class ShopRecommendAdapter extends BaseAdapter{
			/**
			 * Each call reads straight from recommendShops, so the count and rows follow that
			 * list.
			 */
			@SuppressLint("SimpleDateFormat")
			public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			public ShopRecommendAdapter(){
				this.dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
			}
			@Override
			public int getCount() {
				return recommendShops.size();
			}

			@Override
			public Object getItem(int position) {
				return recommendShops.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertview, ViewGroup parent) {
				// Recycled rows are reused. Every text, image and visibility below is set on each
				// call, so a reused row does not keep another shop's values.
				if (convertview == null) {
					convertview = View.inflate(ShopPingjiaDetail_New.this, R.layout.pingjia_xihuan_item, null);
				}
				MapPoi shop = recommendShops.get(position);
				
				ImageView img = (ImageView) convertview.findViewById(R.id.img_shop);
				String imgUrl = shop.getCity();
				Glide.with(ShopPingjiaDetail_New.this).load(ApiConstants.imageBaseUrl + imgUrl).apply(shopImageOptions).into(img);
				
				String shopName = shop.getName();
				TextView tvShopName = (TextView) convertview.findViewById(R.id.tv_shop_name);
				tvShopName.setText(Html.fromHtml(shopName));
				
				ImageView img_star1 = (ImageView) convertview.findViewById(R.id.img_star1);
				ImageView img_star2 = (ImageView) convertview.findViewById(R.id.img_star2);
				ImageView img_star3 = (ImageView) convertview.findViewById(R.id.img_star3);
				ImageView img_star4 = (ImageView) convertview.findViewById(R.id.img_star4);
				ImageView img_star5 = (ImageView) convertview.findViewById(R.id.img_star5);
				ImageView[]stars = {img_star1, img_star2, img_star3, img_star4, img_star5};
				
				// The area field of MapPoi holds the star string, normalized to "0" when blank or
				// zero.
				String score = shop.getArea();
				AppUtils.setStarRatingHalf(stars, score);
				
				String area = shop.getImageUrl();
				TextView tvArea = (TextView) convertview.findViewById(R.id.tv_area);
				tvArea.setText(area);
				
				String price = shop.getBrief();
				TextView tvPrice = (TextView) convertview.findViewById(R.id.tv_price);
				// Blank or "0" hides the price but keeps its space; "30" shows as "$30/人".
				if (AppUtils.isNotBlank(price) && !price.equals("0")) {
					tvPrice.setText("$" + price + "/人");
					tvPrice.setVisibility(View.VISIBLE);
				}else {
					tvPrice.setVisibility(View.INVISIBLE);
				}
				
				String type = shop.getAddressLine();
				TextView tvType = (TextView) convertview.findViewById(R.id.tv_type);
				tvType.setText(type);


				TextView tvDistance = (TextView) convertview.findViewById(R.id.tv_distance);
				float distance = shop.getWeight();
				// weight is treated as meters. -1, meaning unknown, and values of 1000000 or more
				// are hidden.
				if (distance == -1||distance >= 1000000) {//暂无距离
					tvDistance.setVisibility(View.GONE);
				}else {
					DecimalFormat  df   = new DecimalFormat("#.0");
					distance = distance/1000;
					String distanceStr = "";
					// Below 1000 the raw meters are shown as an integer, so 850 gives "850m".
					// Otherwise "#.0" keeps one decimal, so 2360 gives "2.4km" and 1000 gives
					// "1.0km".
					if (distance < 1) {//不足1km时以m为单位
						distance = shop.getWeight();
						distanceStr = (int)distance + "m";
					}else {//单位=km
						distanceStr = df.format(distance) +"km";
					}				
					tvDistance.setText(distanceStr);
					tvDistance.setVisibility(View.VISIBLE);
				}
				
				return convertview;
			}
			
		}
	}
