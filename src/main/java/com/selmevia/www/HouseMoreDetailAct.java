/*
 * Shows the extended details of one housing project: onCreate reads the house id and an optional
 * target section from the intent, binds the views, then posts one request whose HouseInfoCallback
 * fills the page. The scroll view stays hidden until a successful response has been rendered. An
 * error, timeout, unknown reply or parsing exception shows a toast and finishes the screen. Tags
 * become TextViews in a flow layout, and same-area projects are packed into ContactRecord objects
 * for LoupanAdapter; tapping one replaces this screen with HouseDetailAct. The destroyed flag, set
 * in onDestroy, makes each callback ignore replies that arrive after the screen is gone.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.FlowLayoutView;
import com.view.MyLinearLayoutForListView;
import com.view.MyScrollView;

import app.adapter.LoupanAdapter;
import app.model.ContactRecord;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back button, the developer link and the scroll-to-top arrow
 * through the single onClick switch.
 */
public class HouseMoreDetailAct extends BaseActivity implements
        View.OnClickListener {
    public RelativeLayout backButton;
    /**
     * Scroll offset in pixels, taken from AppUtils in onCreate, at or beyond which the up arrow is
     * shown.
     */
    public int scrollThreshold = 0;// 滚动距离记录
    public LinearLayout arrowUpLayout;// 箭头向上
    /**
     * Set true in onDestroy; each network callback checks it first, so a late reply does not touch
     * the views or call finish again.
     */
    public boolean destroyed = false;
    /**
     * Section to jump to after loading, read from the "position" extra; only a value equal to
     * KAIFASHANG_POSITION triggers a scroll.
     */
    public String position = "";

	/**
	 * 开发商的位置
	 */
	public static final String KAIFASHANG_POSITION = "kaifashang";

	/**
	 * 滚动到开发商位置
	 */
	public boolean scrolledToDeveloper = false;

	/**
	 * scrollview
	 */
	public MyScrollView scrollView = null;
	public ScrollView contentScrollView;
	/**
	 * houseId
	 */
	public String houseId = "";

	/**
	 * 楼盘名和房源标签
	 */
	public TextView houseNameView = null;
	public LinearLayout tagsLayout =null;
	public FlowLayoutView tagsFlowLayout = null;

	/**
	 * 房屋信息
	 */
	public TextView statusView = null;// 销售状态
	public TextView priceView = null;// 销售价格
	public TextView openingTimeView = null;// 开盘时间
	public TextView deliveryTimeView = null;// 交房时间
	public TextView areaView = null;// 区域位置
	public TextView addressView = null;// 楼盘地址
	public TextView houseTypeView = null;// 楼盘类型
	public TextView structureView = null;// 楼盘结构
	public TextView floorHeightView = null;// 楼盘楼高
	public TextView scaleView = null;// 楼盘规模
	public TextView layoutView = null;// 楼盘房型

	/**
	 * 开发商
	 */
	public LinearLayout developerLayout = null;
	public String developerName = "";
	public TextView developerNameView = null;
	/**
	 * Kept after the response so onClick can open it; the link view is hidden when this is blank.
	 */
	public String developerUrl = "";
	public TextView developerUrlView = null;
	public TextView developerIntroView = null;

	/**
	 * 同区楼盘集合
	 */
	public LinearLayout nearbyLayout = null;
	public MyLinearLayoutForListView nearbyListView = null;
	public MyLinearLayoutForListView loupanListView;
	/**
	 * Cleared and refilled on each successful response, then handed to LoupanAdapter by
	 * renderNearbyHouses.
	 */
	public ArrayList<ContactRecord> nearbyHouses = new ArrayList<ContactRecord>();// 同区房源
	public LoupanAdapter adapter = null;



	/**
	 * Removes this screen from the application's activity registry before finishing. The
	 * transition is set after super.finish so the exit slide mirrors the slide-in set in onCreate.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(HouseMoreDetailAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, nothing below runs, so neither the
		// layout nor the request is set up here.
		if(savedInstanceState!=null){
			return;
		}
		// Without a login, the screen shows the no-network tip and closes before any layout is
		// set.
		if(!isLoggedIn()){
			showNoNetworkTip();
			finish();
			return;
		}
		destroyed = false;
		setContentView(R.layout.act_house_more_detail);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		position = intent.getStringExtra("position");
		houseId = intent.getStringExtra("houseid");
		scrollThreshold = AppUtils.getDoubleDisplayHeight(this);

		// Views must be bound before the request is posted, because the callback writes into them.
		initViews();

		showProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", houseId);
		params.put("controlAction", "house/viewmore");
		// Posts with a 15000 ms timeout. Each callback path that runs while the screen is alive
		// dismisses the progress dialog shown above.
		HttpHelper.postDefault(this, params, 15000, new HouseInfoCallback());
	}

	@SuppressLint("NewApi")
	public final void initViews() {
		scrollView = (MyScrollView) this.findViewById(R.id.scrollview);
		// Shows the up arrow once the offset y reaches scrollThreshold and hides it below that;
		// with a threshold of 2000 px, y = 1999 hides it and y = 2000 shows it.
		scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				if (y >= scrollThreshold) {
					arrowUpLayout.setVisibility(View.VISIBLE);
				} else {
					arrowUpLayout.setVisibility(View.GONE);
				}
			}
		});
		// Kept hidden until a response has filled the fields.
		scrollView.setVisibility(View.GONE);
		backButton = (RelativeLayout) findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		arrowUpLayout = (LinearLayout) findViewById(R.id.include_arrow_up);
		arrowUpLayout.setVisibility(View.GONE);
		arrowUpLayout.setOnClickListener(this);

		scrollView = (MyScrollView) this.findViewById(R.id.scrollview);

		//楼盘名和房源标签
		houseNameView = (TextView)findViewById(R.id.tv_house_name);
		tagsLayout =(LinearLayout)findViewById(R.id.ll_flow_tags);
		// Stays hidden unless renderTags receives at least one tag.
		tagsLayout.setVisibility(View.GONE);
		tagsFlowLayout = (FlowLayoutView)findViewById(R.id.flow_tags);

		//楼盘信息
		statusView = (TextView)findViewById(R.id.tv_status);
		priceView = (TextView)findViewById(R.id.tv_price);
		openingTimeView = (TextView)findViewById(R.id.tv_kaipan_time);
		deliveryTimeView = (TextView)findViewById(R.id.tv_jiaofang_time);
		areaView = (TextView)findViewById(R.id.tv_area);
		addressView = (TextView)findViewById(R.id.tv_address);

		houseTypeView = (TextView)findViewById(R.id.tv_house_type);
		structureView = (TextView)findViewById(R.id.tv_jiegou);
		floorHeightView = (TextView)findViewById(R.id.tv_lougao);
		scaleView = (TextView)findViewById(R.id.tv_guimo);
		layoutView = (TextView)findViewById(R.id.tv_huxing);

		developerLayout = (LinearLayout)findViewById(R.id.ll_kaifashang);
		developerNameView = (TextView)findViewById(R.id.tv_kaifashang_name);
		developerNameView.setOnClickListener(this);
		developerUrlView = (TextView)findViewById(R.id.tv_kaifashang_url);
		developerUrlView.setOnClickListener(this);

		developerIntroView = (TextView)findViewById(R.id.tv_kaifashang_jianjie);
		nearbyLayout = (LinearLayout)findViewById(R.id.ll_nearby_loupan);
		nearbyListView = (MyLinearLayoutForListView)findViewById(R.id.listview_loupan);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回按钮
			goBack();
			break;
		// Opens the developer site in AdWebviewAct, passing the URL under the "url" key; a blank
		// URL does nothing.
		case R.id.tv_kaifashang_url:
			if (AppUtils.isNotBlank(developerUrl)) {
				Intent intent = new Intent();
				intent.setClass(this, AdWebviewAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", developerUrl);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			break;
		case R.id.include_arrow_up:// 滚动层按钮
			// The arrow acts only while the content is visible: it resets the scroll to the top
			// and hides itself, and the scroll listener keeps it hidden below the threshold.
			if (scrollView.getVisibility() == View.VISIBLE) {
				scrollView.scrollTo(0, 0);
				arrowUpLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	public final void goBack() {
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Receives the outcome of the single request; each handler returns at once when destroyed is
	 * set.
	 */
	public class HouseInfoCallback implements ResultCallback {

		@Override
		@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
		public void handleOkResult(JSONObject result) {
			if (destroyed)
				return;
			try {
				// 楼盘名和房源标签
				String name = result.getString("name");
				houseNameView.setText(name);
				ArrayList<String> itemsList = new ArrayList<String>();
				// org.json's getString returns an array's JSON text, so an empty array passes this
				// test and then yields zero tags. A value that is not an array makes getJSONArray
				// throw into the catch.
				if (AppUtils.isNotBlank(result.getString("houseTag"))) {
					JSONArray houseTagArr = result.getJSONArray("houseTag");
					if (houseTagArr != null && houseTagArr.length() > 0) {
						int n = houseTagArr.length();
						for (int i = 0; i < n; i++) {
							itemsList.add(houseTagArr.getString(i));
						}
					}
				}
				renderTags(itemsList);

				//楼盘信息
				String status = result.getString("housestatus");
				if(AppUtils.isBlank(status)){
					status = "";
				}
				statusView.setText(status);
				String price = result.getString("price");
				if(AppUtils.isBlank(price)){
					price = "";
				}
				priceView.setText(price);
				String newTime = result.getString("newTime");
				if(AppUtils.isBlank(newTime)){
					newTime = "";
				}
				openingTimeView.setText(newTime);
				String doneTime = result.getString("doneTime");
				if(AppUtils.isBlank(doneTime)){
					doneTime = "";
				}
				deliveryTimeView.setText(doneTime);
				String areaLocation = result.getString("areaLocation");
				if(AppUtils.isBlank(areaLocation)){
					areaLocation = "";
				}
				areaView.setText(areaLocation);
				String houseLocation = result.getString("houseLocation");
				if(AppUtils.isBlank(houseLocation)){
					houseLocation = "";
				}
				addressView.setText(houseLocation);
				String leixing = result.getString("leixing");
				if(AppUtils.isBlank(leixing)){
					leixing = "";
				}
				houseTypeView.setText(leixing);
				String jiegou = result.getString("jiegou");
				if(AppUtils.isBlank(jiegou)){
					jiegou = "";
				}
				structureView.setText(jiegou);
				String high = result.getString("high");
				if(AppUtils.isBlank(high)){
					high = "";
				}
				floorHeightView.setText(high);
				String guimo = result.getString("guimo");
				if(AppUtils.isBlank(guimo)){
					guimo = "";
				}
				scaleView.setText(guimo);
				String huxing = result.getString("huxing");
				if(AppUtils.isBlank(huxing)){
					huxing = "";
				}
				layoutView.setText(huxing);
				//开发商
				developerName = result.getString("kaifashang");
				if(AppUtils.isBlank(developerName)){
					developerNameView.setVisibility(View.GONE);
				}else{
					developerNameView.setVisibility(View.VISIBLE);
					developerNameView.setText(developerName);
				}
				developerUrl = result.getString("kaifashangurl");
				if(AppUtils.isBlank(developerUrl)){
					developerUrlView.setVisibility(View.GONE);
				}else{
					developerUrlView.setVisibility(View.VISIBLE);
					developerUrlView.setText(developerUrl);
				}
				String kaifashangcon = result.getString("kaifashangcon");
				if(AppUtils.isBlank(kaifashangcon)){
					kaifashangcon = "";
				}
				// The developer introduction is parsed as HTML, so markup in kaifashangcon becomes
				// styled text.
				developerIntroView.setText(Html.fromHtml(kaifashangcon));

				//同区楼盘
				nearbyHouses.clear();
				if (AppUtils.isNotBlank(result.getString("houseArrOther"))) {
                    JSONArray arr = result.getJSONArray("houseArrOther");
                    if (arr != null && arr.length() > 0) {
                        int n = arr.length();
                        for (int i = 0; i < n; i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            ContactRecord record = new ContactRecord();
                            // 房源ID、图片、名称、状态、位置、户型、价格
                            String houseid = jo.getString("id");
                            String imageurl = jo.getString("coverpic");
                            String housename = jo.getString("name");
                            String housestatus = jo.getString("status");
                            String housearea = jo.getString("areaLocation");
                            String housetype = jo.getString("huxing");
                            String houseprice = jo.getString("price");

                            // ContactRecord's fields are reused as slots: first name holds the
                            // house id, last name the cover image, email the name, company the
                            // status, mobile the area, fax the layout and website the price. The
                            // click handler in renderNearbyHouses reads the id back from the
                            // first-name slot.
                            record.setFirstName(houseid);
                            record.setLastName(imageurl);
                            record.setEmail(housename);
                            record.setCompany(housestatus);
                            record.setMobile(housearea);
                            record.setFax(housetype);
                            record.setWebsite(houseprice);

                            nearbyHouses.add(record);
                        }
                    }
                }
                renderNearbyHouses();

				dismissProgressDialog();
				scrollView.setVisibility(View.VISIBLE);
				//处理scrollview和开发商等的位置
				developerLayout.post(new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isNotBlank(position)&&!scrolledToDeveloper) {
							if (position.equals(KAIFASHANG_POSITION)) {// 开发商
								int top = developerLayout.getTop();
								scrollView.scrollTo(0, developerLayout.getTop());
								scrolledToDeveloper = true;
							}
						}
					}
				});
			} catch (final Exception e) {
				if (destroyed)
					return;
				dismissProgressDialog();

				showToast(e.toString());
				finish();
			}
		}

		@Override
		public void handleErrorStr(final String errStr) {
			if (destroyed)
				return;
			dismissProgressDialog();

			showToast(errStr);
			finish();
		}

		@Override
		public void handleUnknowResult(final String returnString) {
			if (destroyed)
				return;
			dismissProgressDialog();

			showToast(returnString);
			finish();
		}

		@Override
		public void handleTimeOut() {
			if (destroyed)
				return;
			dismissProgressDialog();

			showToast("请求超时，请稍后再试");
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		UMShareAPI.get(this).release();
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
		// When BaseActivity's savedState is set, the status bar setup and loading cleanup are
		// skipped, matching the early return in onCreate.
		if(savedState!=null){
			return;
		}
		initStatusBar(true, "#ffffff");
		dismissLoading();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key goes through goBack, so the registry removal and exit animation in finish
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Adds one styled TextView per tag to the flow layout, with 4 dp horizontal and 2 dp vertical
	 * padding plus a 10 dp top and 8 dp right margin. An empty list hides the tag row.
	 */
	public final void renderTags(final ArrayList<String> itemsList) {
		if (AppUtils.isListNotEmpty(itemsList) ) {
			tagsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < itemsList.size(); i++) {
				TextView view = new TextView(this);
				view.setText(itemsList.get(i));
				view.setPadding(DisplayUtils.dpToPx(this, 4), DisplayUtils.dpToPx(this, 2), DisplayUtils.dpToPx(this, 4), DisplayUtils.dpToPx(this, 2));
				view.setTextColor(Color.parseColor("#666666"));
				view.setBackgroundResource(R.drawable.bg_gridview_white);
				view.setTextSize(13);
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(DisplayUtils.dpToPx(this, 0), DisplayUtils.dpToPx(this, 10), DisplayUtils.dpToPx(this, 8), DisplayUtils.dpToPx(this, 0));
				view.setLayoutParams(params);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				tagsFlowLayout.addView(view);
			}

		} else {
			tagsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the section when the list is empty. Otherwise it builds a new LoupanAdapter over the
	 * current list on each call and binds it to the list view.
	 */
	public final void renderNearbyHouses() {
		if (AppUtils.isListEmpty(nearbyHouses)) {
			nearbyLayout.setVisibility(View.GONE);
		} else {
			nearbyLayout.setVisibility(View.VISIBLE);
			adapter = new LoupanAdapter(this, nearbyHouses);
			nearbyListView.setAdapter(adapter);
            nearbyListView.setOnItemClickListener(new MyLinearLayoutForListView.ItemClickListener() {
                @Override
                public void onItemClick(View view, Object obj, int pos) {
                    // Tapping a project closes this screen and opens HouseDetailAct with the house
                    // id read from the record's first-name slot.
                    finish();
                    ContactRecord record = (ContactRecord) obj;
                    String houseId = record.getFirstName();
                    Intent intent = new Intent(HouseMoreDetailAct.this, HouseDetailAct.class);
                    intent.putExtra("houseid", houseId);
                    startActivity(intent);
                }
            });
		}

	}

	/**
	 * Re-renders from the list already held; it sends no new request.
	 */
	public final void refreshNearbyHouses() {
		renderNearbyHouses();
	}

}
