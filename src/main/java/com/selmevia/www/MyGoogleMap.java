/*
 * Map screen for picking a Canadian address: the user pans the map, and each time the camera
 * settles its centre coordinates go to a backend reverse-geocoding endpoint. That endpoint's JSON
 * (results, address_components, formatted_address) becomes an address, a city and a city id. A
 * Places autocomplete box limited to Canadian addresses, a cached "current location" row and a
 * history list all only move the camera, and the camera-idle listener then runs the same lookup.
 * The fields address, city and cityId hold the current pick: every lookup blanks them first and
 * fills them only on success, so submitting checks for a non-blank address. Submitting puts the
 * pick at the front of a JSON history in PrefsStore, hands it to the calling screen named by the
 * "from" extra, and finishes.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.view.MaxListView;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;
import app.model.PlaceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.DataLookup;
import app.util.Md5Hasher;
import app.util.AppInfo;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.PlaceAutocompleteAdapter;
import app.adapter.SearchHistoryAdapter;

import app.config2.ApiConstants;

public class MyGoogleMap extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener {

	public AutoCompleteTextView autoCompleteText;
	public LinearLayout llClear;
	public InputMethodManager inputMethodManager;

	public TextView tvAddress,tvSubmit;
	public ProgressBar progressBar;
	public GoogleMap googleMap;
	public UiSettings uiSettings;
	/**
	 * Holds the cached last location, the address and city cached for it, and the JSON search
	 * history under the key "google_map_search_histroy"; every read and write of the history here
	 * uses that exact string.
	 */
	public PrefsStore cache;
    /**
     * Coordinates of the current pick, written into history on submit; onCreate seeds them from
     * the cached last location and each camera-idle event overwrites them with the map centre.
     */
    public double latitude, longitude;

	/**
	 * Raw cached strings; onCreate parses them into the floats below, and 0 for both floats means
	 * no location fix is known.
	 */
	public String lastLongitudeText = "", lastLatitudeText = "";
	public float lastLongitude = 0, lastLatitude = 0;

	/**
	 * Current result; requestAddress clears all three before each lookup, so a blank address means
	 * there is nothing valid to submit yet.
	 */
	public String address = "", city = "", cityId="";
	/**
	 * Chooses which calling screen receives the result on submit; onCreate replaces this default
	 * with the "from" intent extra.
	 */
	public String fromSource = POST_PERSON_SOURCE;

	public RelativeLayout btnLeft, btnRight;
	public TextView tvTitle;

	//为true时跳过下一次相机停止时的地址请求
    public boolean isCameraIdle=true;

    public GoogleApiClient googleApiClient;
	/**
	 * Supplies Places predictions to autoCompleteText; itemClickListener reads the chosen
	 * prediction back from it by position.
	 */
	public PlaceAutocompleteAdapter placesAdapter;
	public PlacesClient placesClient;
	public LinearLayout llLocation;
	public TextView tvLocation;

	public LinearLayout llHistory;
	public MaxListView listView;
	public LinearLayout llClearHistory;
	public LinearLayout llLocationAndHistory;

	/**
	 * Set in onDestroy and checked by the delayed tips fade and its end callback, so neither
	 * touches views after the screen is destroyed.
	 */
	public boolean destroyed=false;

	public LinearLayout llTips;
	/**
	 * The three values expected in the "from" extra; each one selects the static instance of a
	 * different screen in the submit handler.
	 */
	public static final String POST_PERSON_SOURCE="post_person";
	public static final String POST_YELLOWPAGE_SOURCE="post_yellowpage";
	public static final String POST_SHOP_SOURCE="post_shop";

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Removes this screen from MyApplication's activity registry, then finishes with a slide out
     * to the right that reverses the entry transition set in onCreate; any exception is printed
     * and swallowed.
     */
    @Override
	public void finish() {
		try{
			MyApplication.getInstance().removeActivity(MyGoogleMap.class);
			super.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * 显示删除搜索历史记录的dialog
	 */
	public void showClearHistoryDialog() {
		// The confirm button writes an empty string rather than deleting the key; that works
		// because every reader of the history tests it with isBlank and treats blank as no
		// history.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("清空搜索历史");
		dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});;
		dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cache.put("google_map_search_histroy", "");
				// Only the history block is hidden here; the location row and the panel keep their
				// current visibility until refreshLocation runs again.
				llHistory.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//系统重建时不再重复初始化
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_google_map);

		//侧号滑出滑入效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		setImmersionBarConfig(activityHelper);
		MyApplication.getInstance().addActivity(this);
		// The login check runs before any view setup, and the return ensures nothing below runs
		// for a screen that is already finishing.
		if (!isLoggedIn()) {// 跳去登录
			openLogin();
			finish();
			return;
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Overrides the POST_PERSON_SOURCE default with whatever the caller passed as "from".
		fromSource=getIntent().getStringExtra("from");

		try{
			// Reads the Maps API key from the manifest meta-data and initialises Places only once
			// per process; if any step throws, the error is printed and placesClient stays null.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			apiKey=bundle.getString("com.google.android.geo.API_KEY");
			if (!Places.isInitialized()) {
				Places.initialize(getApplicationContext(), apiKey);
			}
			placesClient = Places.createClient(this);

		}catch (Exception e) {
			e.printStackTrace();
		}

        cache = new PrefsStore(this);//数据缓存器
        btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);//back back键
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				finish();
            }
        });

        btnRight = (RelativeLayout) this.findViewById(R.id.btn_right);
        btnRight.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvTitle.setText("地图选点");

        autoCompleteText = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);
        autoCompleteText.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.bg_google_map_search));
        autoCompleteText.setDropDownAnchor(R.id.rl_search);
        autoCompleteText.setDropDownVerticalOffset(DisplayUtils.dpToPx(this,4.0F));
        // A threshold of 1 requests predictions from the first typed character.
        autoCompleteText.setThreshold(1);
        autoCompleteText.setOnItemClickListener(itemClickListener);
        // The builder limits predictions to country "CA" and the ADDRESS type filter and is handed
        // to the adapter together with placesClient.
        FindAutocompletePredictionsRequest.Builder b=FindAutocompletePredictionsRequest.builder().setCountry("CA").setTypeFilter(TypeFilter.ADDRESS);
        placesAdapter = new PlaceAutocompleteAdapter(this, placesClient, null, b,"google_map");
        autoCompleteText.setAdapter(placesAdapter);
        llClear = (LinearLayout) findViewById(R.id.ll_clear);
        llClear.setVisibility(View.GONE);
        llClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteText.setText("");
                llClear.setVisibility(View.GONE);
            }
        });
        autoCompleteText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box hides the clear button and rebuilds the location/history panel
                // through refreshLocation; typing hides that panel so only the prediction dropdown
                // stays visible.
                if(AppUtils.isBlank(s.toString().trim())){
                    llClear.setVisibility(View.GONE);
                    refreshLocation();
                }else{
                    llClear.setVisibility(View.VISIBLE);
                    llLocationAndHistory.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the box applies the same rule as the text watcher, so tapping an empty box
        // brings the location/history panel back.
        autoCompleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isBlank(autoCompleteText.getText().toString().trim())){
                    refreshLocation();
                }else{
                    llLocationAndHistory.setVisibility(View.GONE);
                }
            }
        });
        llTips=(LinearLayout)findViewById(R.id.ll_tips);
        // After 3000 ms the tips banner fades out; fillAfter keeps the faded state, and the end
        // callback sets it GONE so it no longer takes up layout space.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(destroyed)return;
                Animation animation= AnimationUtils.loadAnimation(MyGoogleMap.this,R.anim.alpha_hide_googlemap_tips);
                llTips.startAnimation(animation);
                animation.setFillAfter(true);//保持动画完成时的状态
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(destroyed)return;
                        llTips.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        },3000);
        tvAddress=(TextView)findViewById(R.id.tv_address);
        progressBar=(ProgressBar)findViewById(R.id.loading_progressbar);
        tvSubmit=(TextView)findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is non-blank only after a successful lookup or a cached address, so
                // a pending or failed lookup falls through to the prompt below.
                if(AppUtils.isNotBlank(address)){
                	System.out.println("地址："+address+"\n城市："+city+"\n城市id:"+cityId);
                    //加入搜索历史
					String history=cache.get("google_map_search_histroy");
					ArrayList<PlaceBean> histories=new ArrayList<>();
					Gson gson=new Gson();
					if(!AppUtils.isBlank(history)){
						histories=gson.fromJson(history,new TypeToken<List<PlaceBean>>(){}.getType());
						//去掉相同的旧记录
						for (int i = 0; i < histories.size(); i++) {
							PlaceBean p=histories.get(i);
							if(p.getName().equals(address)&&p.getAddress().equals(city)){
								histories.remove(i);
								break;
							}
						}
						PlaceBean place=new PlaceBean();
						place.setName(address);
						place.setAddress(city);
                        place.setLatitude(latitude);
                        place.setLongitude(longitude);
						histories.add(0,place);
					} else{
						// With no stored history the list starts empty, so the pick is simply its
						// only element.
						PlaceBean place=new PlaceBean();
						place.setName(address);
						place.setAddress(city);
                        place.setLatitude(latitude);
                        place.setLongitude(longitude);
						histories.add(place);
					}
					cache.put("google_map_search_histroy",gson.toJson(histories));
					//第二步：返回原来activity
					if(fromSource.equals(POST_PERSON_SOURCE)){
						if(PostPerInfosActivity.instance!=null){
							PostPerInfosActivity.instance.applyPlaceSelection(address, city, cityId);
						}
					}else if(fromSource.equals(POST_YELLOWPAGE_SOURCE)){
						if(YpAddAddressAct.instance!=null){
							YpAddAddressAct.instance.fillAddressFields(address, city, cityId);
						}
					}else if(fromSource.equals(POST_SHOP_SOURCE)){
						if(PostShopActivity.instance!=null){
							PostShopActivity.instance.setAddressAndCity(address, city, cityId);
						}
					}
					finish();
                }else{
                    navigateTo("请选择正确的地址");
                }
            }
        });
		// The map loads asynchronously; the camera listeners and the initial camera move are set
		// up only once onMapReady runs.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		lastLongitudeText = cache.get("lastLocationLongitude");
        lastLatitudeText = cache.get("lastLocationLatitude");
		if(AppUtils.isNotBlank(lastLongitudeText)){
			lastLongitude = Float.parseFloat(lastLongitudeText);
		}
		if(AppUtils.isNotBlank(lastLatitudeText)){
            lastLatitude = Float.parseFloat(lastLatitudeText);
        }
		// A cached location of 0,0 counts as no fix: the GPS failure text is shown and address is
		// left blank, so submit is refused until the user pans to a place.
		if(lastLongitude==0&&lastLatitude==0){
			tvAddress.setText("GPS定位失败，请检查手机是否开启后再次重试");
			address="";
			progressBar.setVisibility(View.GONE);
		}else{
			//取缓存地址，如果没有，请求
            String lastAddress=cache.get("locationAddress");
            address=lastAddress;
            city=cache.get("locationCity");
            cityId=cache.get("locationCityId");
            latitude=lastLatitude;
            longitude=lastLongitude;
			if(AppUtils.isNotBlank(lastAddress)){
				tvAddress.setText(lastAddress);
				progressBar.setVisibility(View.GONE);
			}else{
				requestAddress(lastLatitude,lastLongitude);
			}
		}
        // The panel starts hidden; its empty click listener makes it clickable, so taps on blank
        // parts of it are consumed instead of reaching the map below.
        llLocationAndHistory=(LinearLayout)findViewById(R.id.ll_location_and_history);
        llLocationAndHistory.setVisibility(View.GONE);
        llLocationAndHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        llLocation=(LinearLayout)findViewById(R.id.ll_location);
        tvLocation=(TextView)findViewById(R.id.tv_location);
        llHistory=(LinearLayout)findViewById(R.id.ll_history);
        listView=(MaxListView)findViewById(R.id.listView);
        // Caps the history list at 180dp converted to pixels for this display.
        listView.setListViewHeight(DisplayUtils.dpToPx(this,180.0F));
        llClearHistory=(LinearLayout)findViewById(R.id.ll_clear_history);
        llClearHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showClearHistoryDialog();
            }
        });
	}

	/**
	 * Runs on every ACTION_DOWN before normal dispatch. A touch outside the visible panel hides it
	 * and the keyboard, and a touch outside the search box hides the keyboard. The event is always
	 * passed on to super, so the touched view still handles it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A restored screen that skipped its setup has no panel to hide.
		if (llLocationAndHistory == null) return super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(llLocationAndHistory.isShown()&&!isTouchInsideView(llLocationAndHistory,(int)ev.getX(),(int)ev.getY())){
                llLocationAndHistory.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), 0);
            }
			// 点击其它地方，自动隐藏键盘
			if (!isTouchInsideView(autoCompleteText,(int)ev.getX(),(int)ev.getY())) {//先判断点击位置是否在控件内
				inputMethodManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Paired with onResume so MobclickAgent records each foreground session of this screen.
	 */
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

	@Override
	public void onDestroy() {
		try{
			// The flag is set before super.onDestroy so pending tips callbacks stop even if the
			// superclass call throws.
			destroyed=true;
			super.onDestroy();
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onStop() {
        try{
            super.onStop();
        }catch(Exception e){e.printStackTrace();}

	}

    public String apiKey="";

    @Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
			    if(!isCameraIdle){
                    address = city = cityId = "";
                    tvAddress.setText("正在确认位置...");
                    progressBar.setVisibility(View.VISIBLE);
                }
			}
		});
		this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
                if(isCameraIdle)isCameraIdle=false;
			    else{
                    CameraPosition cameraPosition = MyGoogleMap.this.googleMap.getCameraPosition();
                    LatLng latlng = cameraPosition.target;
                    latitude=latlng.latitude;
                    longitude=latlng.longitude;
                    requestAddress(latlng.latitude,latlng.longitude);
                }
			}
		});
		uiSettings = this.googleMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
        // Only a cached non-zero location moves the camera; otherwise the map keeps its default
        // view until the user pans or picks a place.
        if (lastLongitude != 0 || lastLatitude != 0) {
            LatLng ll = new LatLng(lastLatitude,lastLongitude);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
        }
	}

	/**
	 * Zoom level used by every camera move on this screen: the initial one, the location row,
	 * history items and autocomplete picks.
	 */
	public int zoom=16;
	/**
	 * 接口请求地址信息
	 */
	public final void requestAddress(double lat, double lon) {
		address = city = cityId = "";
		tvAddress.setText("正在确认位置...");
		progressBar.setVisibility(View.VISIBLE);

		// Client parameters sent with the lookup: OS, the cached big version, the app version name
		// and an MD5 key from Md5Hasher, all passed through AppUtils.appendUserParams.
		String loginInfo = "&os=android" + "&bigV=" + cache.get("appVersion_big") + "&build=" + new AppInfo().getVersionName(this) + "&key=" + new Md5Hasher().md5("YOUR_API_SECRET", 32);
		String url = ApiConstants.googleMapApiUrl+"?longitude="+lon+"&latitude="+lat + AppUtils.appendUserParams(loginInfo);
		HttpHelper.postToUrl(this, url, null, 0, new ResultCallback(){
			@Override
			public void handleOkResult(JSONObject response) {
				try{
					// Only the first result is used; if "results" is absent, results is null and
					// the length call throws into the catch below, which shows the failure text.
					JSONArray results = response.optJSONArray("results");
                    boolean isBreak=false;
                    boolean isHandled=false;
                    boolean isAddressCorrect=false;
                    String formatted_address="";
                    String country_short_name="";
                    String short_name="";
                    int cityCode=0;
					if (results.length() > 0) {
						JSONObject obj0 = results.getJSONObject(0);
						JSONArray address_components = obj0.getJSONArray("address_components");
                        formatted_address = obj0.getString("formatted_address");
						// First pass: scans the components for one typed "country" whose long_name
						// equals "canada" ignoring case, and stops at that match;
						// country_short_name keeps the last country long_name seen, which the
						// trimming steps below use as a fallback cut point.
						if(address_components.length()>0){
							int len = address_components.length();
							for (int i = 0; i < len; i++) {
								JSONObject obj = address_components.getJSONObject(i);
								JSONArray types = obj.getJSONArray("types");
								if(types.length()>0){
									int l = types.length();
									for (int j = 0; j < l; j++) {
										if(types.getString(j).equals("country")){
                                            country_short_name=obj.getString("long_name");
                                            if(AppUtils.isNotBlank(country_short_name)&&country_short_name.equalsIgnoreCase("canada")){
                                                isAddressCorrect=true;
                                                break;
                                            }
                                        }
									}
								}
                                if(isAddressCorrect)break;
							}
							// Second pass over a Canadian result: only the first component typed
							// "locality" is used, and isBreak ends the scan there even if its
							// long_name is empty. DataLookup.parseCode maps that name to a city
							// code; a non-zero code keeps the locality as city, and zero becomes
							// city "Other" with cityId "12".
							if(isAddressCorrect){
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = address_components.getJSONObject(i);
                                    JSONArray types = obj.getJSONArray("types");
                                    if(types.length()>0){
                                        int l = types.length();
                                        for (int j = 0; j < l; j++) {
                                            if(types.getString(j).equals("locality")){
                                                short_name=obj.getString("long_name");
                                                isBreak=true;
                                                if(!short_name.equals(null)&&!short_name.equals("")){
                                                    cityCode=DataLookup.parseCode(short_name);
                                                    if(cityCode!=0){
                                                        city=short_name;
                                                        cityId=""+cityCode;
                                                        //截取城市(或国家)名之前的部分作为地址
                                                        if(AppUtils.isNotBlank(formatted_address)){
                                                            // Keeps only the text before the city name, or
                                                            // before the country name if the city is absent,
                                                            // then drops a trailing ", ". Example: "123 Main St,
                                                            // Toronto, ON M5V 2T6, Canada" with locality
                                                            // "Toronto" cuts at its index to "123 Main St, ",
                                                            // which becomes "123 Main St".
                                                            int city_position=formatted_address.indexOf(short_name);
                                                            if(city_position==-1)city_position=formatted_address.indexOf(country_short_name);
                                                            if(city_position!=-1){
                                                                formatted_address=formatted_address.substring(0,city_position);
                                                                if(AppUtils.isNotBlank(formatted_address)&&formatted_address.length()>2&&formatted_address.substring(formatted_address.length()-2,formatted_address.length()).equals(", ")){
                                                                    formatted_address=formatted_address.substring(0,formatted_address.length()-2);
                                                                }
                                                            }
                                                            //过滤中文
                                                            formatted_address= AppUtils.removeChineseChars(formatted_address);
                                                            address=formatted_address;
                                                            tvAddress.setText(formatted_address);
                                                            progressBar.setVisibility(View.GONE);
                                                            // Caches the address and city only when the
                                                            // coordinates equal the cached last location. The
                                                            // onCreate lookup passes exactly those values; a
                                                            // lookup for a panned camera target generally does
                                                            // not.
                                                            if(lat==lastLatitude&&lon==lastLongitude){
                                                                cache.put("locationAddress",address);
                                                                cache.put("locationCity",city);
                                                            }
                                                        }else{
                                                            tvAddress.setText("获取地址失败");
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }else{
                                                        // Same trimming and caching as the branch above, but
                                                        // the locality had no city code, so the pick is
                                                        // filed under "Other" with id "12".
                                                        city="Other";
                                                        cityId=""+12;
                                                        //截取城市(或国家)名之前的部分作为地址
                                                        if(AppUtils.isNotBlank(formatted_address)){
                                                            int city_position=formatted_address.indexOf(short_name);
                                                            if(city_position==-1)city_position=formatted_address.indexOf(country_short_name);
                                                            if(city_position!=-1){
                                                                formatted_address=formatted_address.substring(0,city_position);
                                                                if(AppUtils.isNotBlank(formatted_address)&&formatted_address.length()>2&&formatted_address.substring(formatted_address.length()-2,formatted_address.length()).equals(", ")){
                                                                    formatted_address=formatted_address.substring(0,formatted_address.length()-2);
                                                                }
                                                            }
                                                            //过滤中文
                                                            formatted_address= AppUtils.removeChineseChars(formatted_address);
                                                            address=formatted_address;
                                                            tvAddress.setText(formatted_address);
                                                            progressBar.setVisibility(View.GONE);
                                                            if(lat==lastLatitude&&lon==lastLongitude){
                                                                cache.put("locationAddress",address);
                                                                cache.put("locationCity",city);
                                                            }
                                                        }else{
                                                            tvAddress.setText("获取地址失败");
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    // Marks the result handled only when the locality
                                                    // long_name was non-empty; an empty one leaves
                                                    // isHandled false and falls through to the fallback
                                                    // below.
                                                    isHandled=true;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if(isBreak)break;
                                }
                            }else{
                                tvAddress.setText("非加拿大地址请重新选择");
                                progressBar.setVisibility(View.GONE);
                                isHandled=true;
                            }
						}else{
                            tvAddress.setText("获取地址失败");
                            progressBar.setVisibility(View.GONE);
                            isHandled=true;
                        }
					}
					// Fallback when no usable locality was found. A Canadian result still yields
					// an address filed under "Other"/"12", cut at the locality name if there is
					// one and otherwise at the country name, and it is not cached. The
					// non-Canadian else is reached only when results was empty, since every other
					// non-Canadian path set isHandled.
					if(!isHandled){
                        if(isAddressCorrect){
                            city="Other";
                            cityId=""+12;
                            //截取城市(或国家)名之前的部分作为地址
                            if(AppUtils.isNotBlank(formatted_address)){
                                int city_position=-1;
                                if(AppUtils.isNotBlank(short_name)){
                                    city_position=formatted_address.indexOf(short_name);
                                }
                                if(city_position==-1)city_position=formatted_address.indexOf(country_short_name);
                                if(city_position!=-1){
                                    formatted_address=formatted_address.substring(0,city_position);
                                    if(AppUtils.isNotBlank(formatted_address)&&formatted_address.length()>2&&formatted_address.substring(formatted_address.length()-2,formatted_address.length()).equals(", ")){
                                        formatted_address=formatted_address.substring(0,formatted_address.length()-2);
                                    }
                                }
                                //过滤中文
                                formatted_address= AppUtils.removeChineseChars(formatted_address);
                                address=formatted_address;
                                tvAddress.setText(formatted_address);
                                progressBar.setVisibility(View.GONE);
                            }else{
                                tvAddress.setText("获取地址失败");
                                progressBar.setVisibility(View.GONE);
                            }
                        }else{
                            tvAddress.setText("获取地址失败");
                            progressBar.setVisibility(View.GONE);
                        }
					}
				}catch (Exception e) {
					e.printStackTrace();
                    tvAddress.setText("获取地址失败");
                    progressBar.setVisibility(View.GONE);
				}
			}
			// Server error, timeout and unrecognised responses all show the same failure text, and
			// address stays blank from the start of requestAddress.
			@Override
			public void handleErrorStr(String errorStr) {
                tvAddress.setText("获取地址失败");
                progressBar.setVisibility(View.GONE);
			}
			@Override
			public void handleTimeOut() {
                tvAddress.setText("获取地址失败");
                progressBar.setVisibility(View.GONE);
			}
			@Override
			public void handleUnknowResult(String unknownStr) {
                tvAddress.setText("获取地址失败");
                progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds the panel under the search box. A location row appears when there is a last fix and
	 * a cached address, and a history list appears when history is stored; the panel is shown only
	 * if at least one of them is. Both kinds of click only move the camera, so the address lookup
	 * comes from the camera-idle listener.
	 */
	public final void refreshLocation() {
        boolean isShow=false;
        String locationAddress = cache.get("locationAddress");
		if(lastLongitude == 0 && lastLatitude == 0){
			llLocation.setVisibility(View.GONE);
		}else{
			if(AppUtils.isNotBlank(locationAddress)){
				llLocation.setVisibility(View.VISIBLE);
				// The row shows the cached address and city joined by ", ", the same pair that
				// requestAddress caches for the last location.
				tvLocation.setText(cache.get("locationAddress")+", "+cache.get("locationCity"));
				tvLocation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// googleMap is null until onMapReady runs, so a tap before then only shows
						// the "map not loaded" prompt.
						if (googleMap != null) {
							LatLng ll = new LatLng(lastLatitude, lastLongitude);
							googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
							llLocationAndHistory.setVisibility(View.GONE);
							inputMethodManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), 0);
						} else {
							navigateTo("地图未加载完成");
						}
					}
				});
                isShow=true;
			}
		}
		String history=cache.get("google_map_search_histroy");
		if(AppUtils.isBlank(history)){
			llHistory.setVisibility(View.GONE);
		}else{
			llHistory.setVisibility(View.VISIBLE);
			Gson gson=new Gson();
			// History is re-parsed on each call, so the list reflects the latest submit or clear;
			// the click listener captures this list, and positions index into it in newest-first
			// order.
			final ArrayList<PlaceBean> histories=gson.fromJson(history,new TypeToken<List<PlaceBean>>(){}.getType());
			//显示历史记录
			final SearchHistoryAdapter adapter=new SearchHistoryAdapter(this,histories);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (googleMap != null) {
						PlaceBean place=histories.get(position);
						double lat=place.getLatitude();
						double lon=place.getLongitude();
						LatLng ll = new LatLng(lat, lon);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
						llLocationAndHistory.setVisibility(View.GONE);
						inputMethodManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), 0);
					} else {
						navigateTo("地图未加载完成");
					}
				}
			});
            isShow=true;
		}
		if (isShow) {
			llLocationAndHistory.setVisibility(View.VISIBLE);
		} else {
			llLocationAndHistory.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard, fetches only the LAT_LNG field for the chosen prediction's place id and
	 * moves the camera there on success. The camera-idle listener then looks up the address, so a
	 * prediction never sets address directly; no failure listener is attached, so a failed fetch
	 * leaves the camera where it was.
	 */
	public AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Hiding board
			inputMethodManager.hideSoftInputFromWindow(autoCompleteText.getWindowToken(), 0);
			//Getting the place id of the selected item
			AutocompletePrediction item = placesAdapter.getItem(position);
			String placeId=item.getPlaceId();
			item.getPrimaryText(null);
			List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);
			FetchPlaceRequest fetchPlaceRequest = FetchPlaceRequest.newInstance(placeId, placeFields);
			placesClient.fetchPlace(fetchPlaceRequest).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
				@Override
				public void onSuccess(FetchPlaceResponse response) {
					Place place = response.getPlace();
					LatLng ll = place.getLatLng();
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
				}
			});
		}
	};

    /**
     * Reused across calls so each touch check does not allocate a new Rect.
     */
    public Rect tipRect=null;
    /**
     * getDrawingRect supplies the view's size, and getLocationOnScreen shifts it to screen
     * coordinates: left and top become the screen origin while the origin is added to right and
     * bottom. Example: a 200x50 view at screen (40, 300) gives (40, 300, 240, 350), so point (100,
     * 320) is inside and (100, 360) is not.
     */
    public final boolean isTouchInsideView(View view, int x, int y){
        if(tipRect==null){
            tipRect = new Rect();
        }
        view.getDrawingRect(tipRect);
        //先确定自己在屏幕上的位置
        int [] location = new int[2];
        view.getLocationOnScreen(location);
        //位置校准，我们需要的是在屏幕上的
        tipRect.left=location[0];
        tipRect.top=location[1];
        tipRect.right+=location[0];
        tipRect.bottom+=location[1];
        //看一下像素坐标点是否在控件范围内
        boolean isInside=tipRect.contains(x,y);
	    return isInside;
    }

}
