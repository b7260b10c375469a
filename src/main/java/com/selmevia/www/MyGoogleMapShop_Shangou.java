/*
 * Shows shops on a Google map, lets the user narrow them with type, area and filter panels, and
 * lists them in a bottom sheet. onCreate reads the stored location and type configuration and
 * builds the views and the three hidden panel fragments. onMapReady then wires the ClusterManager
 * and ShopClusterRenderer and loads shops around the stored point. loadShops posts the current
 * filter state, parses each shop into a MapPoi, replaces shops and calls refreshMarkers to rebuild
 * the map items. Marker clicks collect the drawn markers into clusterItems and clusterMarkers, and
 * selectClusterItem moves the chosen shop to the top of the list. The shared fields loading,
 * autoMoveCamera and selectedMarker decide when reloads run, when the area choice resets and which
 * info window stays open.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.config.MyApplication;
import com.quarevex.FragmentShopMapArea;
import com.quarevex.FragmentShopShaixuan_map;
import com.quarevex.FragmentShopTypeList_map_shangou;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.SquareTextView;
import com.henley.shadowlayout.ShadowLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.InfosPerYpAreaButton_2022;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.dialog.ConfirmDialog;
import model.ActivityHelper;
import app.model.MapAppInfo;
import app.model.MapPoi;
import app.model.ProfileBean;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.permission.PermissionHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyGoogleMapShop_Shangou extends BaseFragment implements OnMapReadyCallback,ClusterManager.OnClusterItemClickListener<MapPoi>,ClusterManager.OnClusterClickListener<MapPoi>,GoogleMap.OnMapClickListener,GoogleMap.OnInfoWindowClickListener, View.OnClickListener,FragmentShopTypeList_map_shangou.OnTypeSelectedListener, FragmentShopMapArea.AreaSelectListener,FragmentShopShaixuan_map.FilterListener,LocationSource {

	/**
	 * Set in onCreate and again in onResume, and cleared in onDestroy, so it is null whenever no
	 * live instance of this screen exists.
	 */
	public static MyGoogleMapShop_Shangou instance = null;

	/**
	 * Set at the start of onDestroy; every shop-request callback returns early when it is true, so
	 * a late response never touches views that are gone.
	 */
	public boolean destroyed = false;

	public RelativeLayout backButton;

	public ShadowLayout shadowLayout;

	/**
	 * Created in onMapReady and null before that; the click handlers, onClustersChanged and
	 * ClusterInfoWindowAdapter all read it, so they only work once the map is ready.
	 */
	public ShopClusterRenderer clusterRenderer;

	public PermissionHelper permissionHelper;

	public ConfirmDialog permissionDialog;

	/**
	 * Handed in by the map's my-location layer through activate and cleared by deactivate;
	 * moveToLastLocation pushes the stored coordinates into it to draw the location dot.
	 */
	public LocationSource.OnLocationChangedListener locationListener;

	/**
	 * True from onPause until the next onResume; activate and moveToLastLocation skip moving the
	 * camera while it is set.
	 */
	public boolean paused;

	public LinearLayout buttonLayout;
	public InfosPerYpAreaButton_2022 typeButton;
	public InfosPerYpAreaButton_2022 areaButton;
	public InfosPerYpAreaButton_2022 filterButton;
	/**
	 * The panel fragments, checkBoxes and fragments share one index order: 0 type, 1 area, 2
	 * filter. hideAllPanels, dismissOverlays and hideAllFragments pair checkBoxes[i] with
	 * fragments[i], so the two arrays must keep this order.
	 */
	public FragmentShopTypeList_map_shangou typeFragment;
	public FragmentShopMapArea areaFragment;
	public FragmentShopShaixuan_map filterFragment;
	public Fragment[] fragments;
	public CheckBox[] checkBoxes;

	public CoordinatorLayout shopListDrawer;
	public LinearLayout shopListLayout;
	public RecyclerView listView;
	public LinearLayout listHeadLayout;
	public MyAdapter adapter;

	/**
	 * Controls shopListLayout inside shopListDrawer; setBottomSheetVisible and the ll_more click
	 * set its peek height and state.
	 */
	public BottomSheetBehavior bottomSheet;

	/**
	 * Starts true and is cleared by whichever runs first, the second branch of onResume or the
	 * renderer's onCameraIdle; onCameraIdle only shows the search text once this is false.
	 */
	public boolean firstLoad = true;
	public PrefsStore prefs;
	public RelativeLayout searchLayout;
	public TextView searchTextView;

	/**
	 * Indexed by areaIndex; entry 0 is null because area 0 uses the stored device location instead
	 * of a fixed point.
	 */
	public LatLng[] cityCenters;
	/**
	 * shops holds the last successful result, tempShops is filled while a response is parsed and
	 * copied into shops only after the whole array parses, and listShops is the list the adapter
	 * draws.
	 */
	public ArrayList<MapPoi> shops;
	public ArrayList<MapPoi> tempShops;
	public ArrayList<MapPoi> listShops;

	public Marker selectedMarker;
	public Marker otherMarker;

	/**
	 * Read from prefs once in onCreate; 0 for both means no stored location, and onMapReady then
	 * skips the first load.
	 */
	public String lastLongitudeText = "";
	public String lastLatitudeText = "";
	public float lastLongitude = 0;
	public float lastLatitude = 0;

	/**
	 * Zoom used for the first camera move in onMapReady.
	 */
	public int defaultZoom = 13;

	/**
	 * True while a shop request is in flight; loadShops and the three panel buttons return early
	 * while it is set, and each response callback clears it.
	 */
	public boolean loading = false;

	public GoogleMap map;
	public ClusterManager<MapPoi> clusterManager;
	public UiSettings uiSettings;

	public float density;
	public ShapeDrawable yellowOval;

	/**
	 * Code that moves the camera itself sets this false first. onCameraIdle flips it on every
	 * stop, and only when it was true does it reset the area choice to all cities, so a
	 * programmatic move uses up one idle without losing the chosen area.
	 */
	public boolean autoMoveCamera = true;

	/**
	 * typeIndex and typeSubIndex are row positions in the type panel's two lists; -1 is turned
	 * into 0 before they are handed to that panel.
	 */
	public int typeIndex = 0;
	public int typeSubIndex = 0;

	public int areaIndex = 0;

	/**
	 * parentId and categoryId go to the server as pid and catid; parentId "0" means all types and
	 * is sent as "1".
	 */
	public String parentId = "0";
	public String categoryId = "0";
	public String typeName = "";

	/**
	 * Sent as areaid; onCameraIdle resets it to "0" when the user moves the map.
	 */
	public String areaId = "0";

	/**
	 * Built in onCreate from the flash value "order"; stays empty when that value is blank, and
	 * the search box then shows an error in ordering mode.
	 */
	public String searchUrl = "";

	/**
	 * handleOkResult sets page to 1 for every response; refreshMarkers clears the map only when
	 * page is 1 and increments page after adding items. firstPage is cleared on the first
	 * camera-enabled refresh and never set again.
	 */
	public int page = 1;
	public boolean firstPage = true;

	public Animation inAnimation;
	public Animation outAnimation;

	public boolean sheetEnabled = true;

	/**
	 * Only read by containsId.
	 */
	public ArrayList<String> idList = new ArrayList<String>();

	public Rect padding = null;

	public LinearLayout moreLayout;
	public LinearLayout myLocationLayout;

	public boolean locationGranted = false;

	/**
	 * Button of the last panel toggled; toggleFilterPanel compares it with the pressed button to
	 * decide between toggling one panel and switching panels.
	 */
	public InfosPerYpAreaButton_2022 selectedButton;

	/**
	 * Comes from the isOrdering extra; it changes where the search box and list rows lead and is
	 * sent as ordering 1 or 0.
	 */
	public boolean ordering = false;
	public boolean shopFlag = false;

	/**
	 * The value "-1" means a filter is not set; loadShops turns "-1" into an empty or "0"
	 * parameter and uses these values to decide the filter button highlight.
	 */
	public String timeFilter = "-1";
	public String priceFilter = "-1";
	public String openFilter = "-1";
	public String serviceFilter = "-1";
	public String distanceFilter = "-1";

	public Typeface regularFont;
	public Typeface mediumFont;

	/**
	 * maxZoom is read from the map in onMapReady; clicking a cluster with no representative shop
	 * zooms to maxZoom minus 2.
	 */
	public float currentZoom = 0f;
	public float maxZoom = 0f;

	/**
	 * itemByCluster is rebuilt in onClustersChanged and maps a cluster to the shop drawn for it.
	 * clusterItems and clusterMarkers are parallel lists rebuilt on each marker click, so position
	 * i in one matches position i in the other.
	 */
	public Map<Cluster<MapPoi>, MapPoi> itemByCluster = new HashMap<>();
	public ArrayList<MapPoi> clusterItems = new ArrayList<>();
	public ArrayList<Marker> clusterMarkers = new ArrayList<>();

	/**
	 * Filled by loadMapApps with the installed map apps found there.
	 */
	public List<MapAppInfo> mapApps = new ArrayList<>();

	/**
	 * Linear scan with equals, so a missing id costs a pass over the whole list and returns false.
	 */
	public final boolean containsId(String id){
		boolean found = false;
		for(int i = 0;i < idList.size();i++){
			if(idList.get(i).equals(id)){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Sets up the whole screen in one pass; views, fragments and lists must exist before the map
	 * callback and the first network load use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns right after super, so none of the fields below are set;
		// onKeyDown guards on fragments being null for this case.
		if(savedInstanceState != null) return;
		setContentView(R.layout.act_google_map_shop_2022_new);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		setImmersionBarConfig(helper);

		MyApplication.getInstance().addActivity(this);
		// The login check comes before any view lookup, so a logged-out user is sent to login and
		// this screen finishes without building anything.
		if(!isLoggedIn()){
			openLogin();
			finish();
			return;
		}

		regularFont = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_regular);
		mediumFont = ResourcesCompat.getFont(this,R.font.alibaba_puhuiti_medium);

		String orderDomain = AppUtils.getFlashValue(this,"order");
		if(AppUtils.isNotBlank(orderDomain)){
			searchUrl = orderDomain + "m/indexSearch.html";
		}

		instance = this;
		firstLoad = true;
		prefs = new PrefsStore(this);

		backButton = (RelativeLayout)this.findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		// Float.parseFloat throws on malformed text; blank values leave the coordinate at 0.
		lastLongitudeText = prefs.getString("lastLocationLongitude");
		lastLatitudeText = prefs.getString("lastLocationLatitude");
		if(AppUtils.isNotBlank(lastLongitudeText)){
			lastLongitude = Float.parseFloat(lastLongitudeText);
		}
		if(AppUtils.isNotBlank(lastLatitudeText)){
			lastLatitude = Float.parseFloat(lastLatitudeText);
		}

		density = getResources().getDisplayMetrics().density;

		tempShops = new ArrayList<MapPoi>();
		shops = new ArrayList<MapPoi>();
		listShops = new ArrayList<MapPoi>();

		searchLayout = (RelativeLayout)this.findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(this);
		searchTextView = (TextView)this.findViewById(R.id.tv_search);
		searchTextView.setOnClickListener(this);
		searchTextView.setVisibility(View.GONE);

		shadowLayout = (ShadowLayout)this.findViewById(R.id.shadow_view);
		shadowLayout.setShadowRadius(DisplayUtils.dpToPx(this,15));
		shadowLayout.setVisibility(View.GONE);

		selectedMarker = null;

		inAnimation = AnimationUtils.loadAnimation(this,R.anim.in_from_bottom);
		outAnimation = AnimationUtils.loadAnimation(this,R.anim.out_from_top_google_map_shop_list);

		// The stored type configuration is parsed before initTypeSelection so the FilterOptions2
		// arrays it fills are current when type names are looked up.
		String sortValues = prefs.getString("flashorderTypeSort");
		if(AppUtils.isNotBlank(sortValues)){
			parseTypeConfig(sortValues);
		}

		Intent i = getIntent();
		parentId = i.getStringExtra("pid");
		categoryId = i.getStringExtra("sid");
		ordering = i.getBooleanExtra("isOrdering",false);

		// Only blank extras are defaulted; an explicit "0" for pid survives and selects the
		// all-types entry in initTypeSelection.
		if(AppUtils.isBlank(parentId)) parentId = "1";
		if(AppUtils.isBlank(categoryId)) categoryId = "0";

		// Must run before initButtons, which writes typeName into the type button.
		initTypeSelection();

		// buttonLayout rests 60dp above the bottom; setBottomSheetVisible raises it to 150 or
		// 250dp while the sheet shows and puts it back to 60 when it hides.
		buttonLayout = (LinearLayout)this.findViewById(R.id.ll_btn);

		myLocationLayout = (LinearLayout)this.findViewById(R.id.ll_my_location);
		myLocationLayout.setOnClickListener(this);

		moreLayout = (LinearLayout)this.findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(this);

		((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,60));

		initButtons();
		// initFragments builds the fragments array in the same order as the checkBoxes array that
		// initButtons just built.
		initFragments();
		initCityCenters();

		shopListLayout = (LinearLayout)this.findViewById(R.id.ll_shop_list_all);
		listHeadLayout = (LinearLayout)this.findViewById(R.id.ll_all_list_head);
		// The adapter keeps a reference to listShops, so later changes to that list show only
		// after notifyDataSetChanged.
		adapter	= new MyAdapter(listShops);

		listView = (RecyclerView)this.findViewById(R.id.listview_all);
		LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		listView.setLayoutManager(manager);
		listView.setAdapter(adapter);

		shopListDrawer = (CoordinatorLayout)this.findViewById(R.id.shop_list_drawer);
		shopListDrawer.setVisibility(View.GONE);

		bottomSheet = BottomSheetBehavior.from(shopListLayout);
		// Only the background reacts to state: plain white when fully expanded, the rounded
		// drawable in every other state.
		bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if(newState == BottomSheetBehavior.STATE_EXPANDED){
					shopListLayout.setBackgroundColor(Color.WHITE);
				}
				else{
					shopListLayout.setBackgroundResource(R.drawable.bg_google_map_shop_choose);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});
		// The drawer is made visible before the sheet is set hidden, so the behavior applies the
		// hidden state to a laid-out view.
		shopListDrawer.setVisibility(View.VISIBLE);
		bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

		// FlashSortCallback applies the returned type configuration only when it differs from the
		// stored copy.
		loadShopIndex();
	}

	/**
	 * The screen is removed from the application's list before super.finish, and the exit
	 * animation is set after it; any exception is printed and swallowed.
	 */
	@Override
	public void finish() {
		try {
			MyApplication.getInstance().removeActivity(MyGoogleMapShop_Shangou.class);
			super.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			destroyed = true;
			instance = null;
			super.onDestroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forwards results to permissionHelper so the callback passed in requestLocationPermission
	 * gets called.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Pauses the Umeng session and sets paused, which stops location pushes into the map.
	 */
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		paused = true;
	}
	
	/**
	 * The first resume only clears firstLoad; later resumes turn the my-location layer back on
	 * when both location permissions are held and the map is ready.
	 */
	@Override  
	public void onResume() {  
		super.onResume();
	    //友盟
		MobclickAgent.onResume(this);
		// Returns before touching paused or instance when savedState is set, matching the early
		// return in onCreate.
		if(savedState != null) return;
		paused = false;
		instance = this;

		if (firstLoad) {
			firstLoad = false;
		} else {
			if(permissionHelper != null && permissionHelper.hasPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"})) {
				if(map != null) {
					map.setMyLocationEnabled(true);
				}
			}
		}
	}
	
	@Override
	public void onStop() {
	    try {
	         super.onStop();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		event.getAction();
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Back is always consumed once the panels exist: dismissOverlays closes any open panel, or
	 * calls exitScreen when none was open, so super never handles it.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
         // A restored screen that skipped its setup has no panels to close.
         if (keyCode == KeyEvent.KEYCODE_BACK && fragments != null) {
             //不执行父类点击事件
        	 dismissOverlays();
        	 return false;
         }
         return super.onKeyDown(keyCode, event);
    }

	/**
	 * Handles a tap on a single shop marker. A marker outside the visible bounds only re-shows the
	 * current selection's window; a new marker triggers a rebuild of clusterItems and
	 * clusterMarkers from what is drawn at the current zoom; tapping the selected marker again
	 * just re-centres on it.
	 */
	@Override
	public boolean onClusterItemClick(MapPoi item) {
		System.out.println("print info onClusterItemClick");

		Marker marker = clusterRenderer.getMarker(item);
		LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

		LatLng p = marker.getPosition();
		System.out.println("print info item.id = " + item.getKey() + ", item.shopName = " + item.getName());
		if(latLngBounds.contains(p)){
			int selectedIndex = 0;
			if(marker != selectedMarker){
				marker.showInfoWindow();

				ArrayList<Marker> tempClusterMarkers = new ArrayList<>();

				// The algorithm's clusters at the current zoom are the same set the renderer drew,
				// so each marker found here is on screen.
				Set<? extends Cluster<MapPoi>> clusters = clusterManager.getAlgorithm().getClusters(map.getCameraPosition().zoom);

				clusterItems.clear();
				clusterMarkers.clear();

				for (Cluster<MapPoi> c : clusters) {
					// A cluster with a representative adds that shop with the cluster's marker;
					// any other cluster adds each of its shops with their own markers.
					MapPoi tempItem = itemByCluster.get(c);

					if (tempItem != null) {
						LatLng p2 = tempItem.getPosition();
						Marker m2 = clusterRenderer.getMarker(c);
						if (m2 != null) {
							clusterItems.add(tempItem);
							clusterMarkers.add(m2);
							if(tempItem == item){
								selectedIndex = clusterItems.size() - 1;
							}
						}
					} else {
						// ShopClusterRenderer.shouldRenderAsCluster always returns false, so with
						// that renderer this continue is never taken.
						if (clusterRenderer.shouldRenderAsCluster(c)) {
							continue;
						}
						Collection<MapPoi> c2 = c.getItems();
						for (MapPoi o : c2) {
							LatLng p2 = o.getPosition();
							Marker m2 = clusterRenderer.getMarker(o);
							if (m2 != null) {
								clusterItems.add(o);
								clusterMarkers.add(m2);
								if(o == item){
									selectedIndex = clusterItems.size() - 1;
								}
							}
						}
					}
				}
				// prefer the last listed item at the clicked position
				if(AppUtils.isListNotEmpty(clusterItems)){
					// Example: if shops A and B share a position and sit at indexes 2 and 5,
					// tapping A selects index 5, so B is the one moved to the top of the list.
					LatLng p2 = item.getPosition();
					for(int i = clusterItems.size() - 1;i >= 0;i--){
						MapPoi o = clusterItems.get(i);
						if(o.getPosition().equals(p2)){
							selectedIndex = i;
							break;
						}
					}
				}
				selectClusterItem(selectedIndex);
			}
			else{
				marker.showInfoWindow();
				// autoMoveCamera is cleared before moving so the next camera idle keeps the chosen
				// area instead of resetting it.
				autoMoveCamera = false;
				map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			}
		}
		else{
			if(selectedMarker != null){
				selectedMarker.showInfoWindow();
			}
		}
		// Returning true tells the map the tap was handled, so its default centring and
		// info-window display do not run.
		return true;
	}

	/**
	 * Handles a tap on a cluster marker. A cluster with a representative shop is treated like a
	 * shop tap, without the same-position scan; a plain cluster clears the selection and zooms in
	 * on it.
	 */
	@Override
	public boolean onClusterClick(Cluster<MapPoi> cluster) {
		System.out.println("print info onClusterClick");

		MapPoi item = itemByCluster.get(cluster);
		if(item != null) {
			Marker marker = clusterRenderer.getMarker(cluster);
			LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
			LatLng p = marker.getPosition();
			if (latLngBounds.contains(p)) {
				int selectedIndex = 0;
				if (marker != selectedMarker) {
					marker.showInfoWindow();

					Set<? extends Cluster<MapPoi>> clusters = clusterManager.getAlgorithm().getClusters(map.getCameraPosition().zoom);

					clusterItems.clear();
					clusterMarkers.clear();

					for (Cluster<MapPoi> c : clusters) {
						MapPoi tempItem = itemByCluster.get(c);

						if (tempItem != null) {
							LatLng p2 = tempItem.getPosition();
							Marker m2 = clusterRenderer.getMarker(c);
							if (m2 != null) {
								clusterItems.add(tempItem);
								clusterMarkers.add(m2);

								if(tempItem == item){
									selectedIndex = clusterItems.size() - 1;
								}
							}
						} else {
							if (clusterRenderer.shouldRenderAsCluster(c)) {
								continue;
							}
							Collection<MapPoi> c2 = c.getItems();
							for (MapPoi o : c2) {
								LatLng p2 = o.getPosition();
								Marker m2 = clusterRenderer.getMarker(o);
								if (m2 != null) {
									clusterItems.add(o);
									clusterMarkers.add(m2);

									if(o == item){
										selectedIndex = clusterItems.size() - 1;
									}
								}
							}
						}
					}

					selectClusterItem(selectedIndex);

				} else {
					marker.showInfoWindow();
					autoMoveCamera = false;
					map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				}
			} else {
				if (selectedMarker != null) {
					selectedMarker.showInfoWindow();
				}
			}
		}
		else{
			if(selectedMarker != null){
				selectedMarker.hideInfoWindow();
				selectedMarker = null;
			}

			// Example: a map whose maximum zoom is 21 moves to zoom 19 at the cluster's first
			// shop.
			currentZoom = maxZoom - 2;

			Collection<MapPoi> c2 = cluster.getItems();
			// Relies on the cluster holding at least one item; iterator().next() throws on an
			// empty one.
			LatLng p = c2.iterator().next().getPosition();

			autoMoveCamera = false;
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(p,currentZoom));
		}
		return true;
	}

	/**
	 * Fills exactly five star views from a rating string; any other array length is ignored.
	 * Examples: "3.5" gives three full, one half and one empty star; "2.05" also gets a half star
	 * because fraction "05" parses to 5; "4.0" gives four full and one empty; "-2" and blank both
	 * count as zero.
	 */
	public void setStarViews(ImageView[] views, String starText){
		if(views != null && views.length == 5){
			if(AppUtils.isBlank(starText)){
				starText = "0";
			}
			// negative values count as zero stars
			String value = "0";
			if(starText.indexOf("-") == -1){
				value = starText;
			}
			int dotIndex = value.indexOf(".");
			int fullCount;
			boolean half;
			if(dotIndex == -1){
				fullCount = Integer.parseInt(value);
				half = false;
			}
			else{
				String intPart = value.substring(0,dotIndex);
				String fraction = value.substring(dotIndex + 1,value.length());
				fullCount = Integer.parseInt(intPart);
				half = Integer.parseInt(fraction) > 0;
			}
			if(fullCount < 0){
				fullCount = 0;
			}
			for(int i = 0;i < fullCount && i < 5;i++){
				views[i].setBackgroundResource(R.drawable.shop_map_star_full);
			}
			if(!half){
				for(int i = fullCount;i < 5;i++){
					views[i].setBackgroundResource(R.drawable.shop_map_star_none);
				}
			}
			else{
				views[fullCount].setBackgroundResource(R.drawable.shop_map_star_half);
				for(int i = fullCount + 1;i < 5;i++){
					views[i].setBackgroundResource(R.drawable.shop_map_star_none);
				}
			}
		}
	}

	/**
	 * Builds the helper once, for both location permissions with request code 100, and reuses it;
	 * onRequestPermissionsResult feeds it the results.
	 */
	public final void requestLocationPermission() {
		if(permissionHelper == null) {
			permissionHelper = new PermissionHelper(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"}, 100);
		}
		permissionHelper.request(new PermissionHelper.PermissionCallback() {
			@Override
			public void onPermissionDeniedBySystem(List<String> perms) {
				// A system-level denial opens the helper's dialog, and its negative button only
				// dismisses it.
				permissionDialog = permissionHelper.showDeniedDialog(MyGoogleMapShop_Shangou.this, perms);
				permissionDialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
					}
				});
			}

			@Override
			@SuppressLint("MissingPermission")
			public void onPermissionGranted() {
				locationGranted = true;
				if(TabHostAct.instance != null) {
					TabHostAct.instance.reloadLocation();
				}
				if(map == null) return;
				map.setMyLocationEnabled(true);
			}

			@Override
			public void onIndividualPermissionGranted(String[] grantedPermission) {
			}

			@Override
			public void onPermissionDenied() {
				navigateTo("无" + getResources().getString(R.string.permission_name_location) + "权限");
			}
		});
	}

	/**
	 * Runs once when the map is ready; it sets up styling, clustering and listeners, then does the
	 * first camera move and load.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		MapStyleOptions styleOptions = new MapStyleOptions(getResources().getString(R.string.style_json));
		map.setMapStyle(styleOptions);

		// Kept for onClusterClick, which zooms to two levels below this maximum.
		maxZoom = map.getMaxZoomLevel();
		
		uiSettings = map.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);

		map.setInfoWindowAdapter(new ClusterInfoWindowAdapter());
		// The ClusterManager receives camera-idle and marker-click events from the map; it
		// forwards idle events to a renderer that implements OnCameraIdleListener, which is how
		// ShopClusterRenderer.onCameraIdle runs.
		clusterManager = new ClusterManager<MapPoi>(this, map);
		map.setOnCameraIdleListener(clusterManager);
		map.setOnMarkerClickListener(clusterManager);
		map.setOnMapClickListener(this);
		clusterManager.setOnClusterClickListener(this);
		clusterManager.setOnClusterItemClickListener(this);

		// Must come after clusterManager is set, because the renderer's constructor passes the map
		// and clusterManager fields to its super.
		clusterRenderer = new ShopClusterRenderer();
		clusterManager.setRenderer(clusterRenderer);
		clusterManager.cluster();

		// With no stored location the camera only zooms in place and nothing is loaded;
		// autoMoveCamera stays true, so the first idle resets the area to all cities.
		if(lastLongitude == 0 && lastLatitude == 0){
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target,defaultZoom));
		}
		else{
			LatLng p = new LatLng(lastLatitude,lastLongitude);
			autoMoveCamera = false;
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(p,defaultZoom));
			loadShops(lastLatitude,lastLongitude,true);
		}

		// The location source is set before asking for permission, so enabling the my-location
		// layer later calls activate.
		map.setLocationSource(this);
		requestLocationPermission();
	}

	/**
	 * A tap on empty map hides the sheet, and that hide path also clears the selected marker.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if(selectedMarker != null){
			selectedMarker.hideInfoWindow();
		}
		setBottomSheetVisible(false);
		selectedMarker = null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}
	
	public final void exitScreen(){
		finish();
	}
	
	/**
	 * typeButton starts with typeName from initTypeSelection; the other two use fixed labels.
	 * checkBoxes keeps type, area and filter order to match the fragments array.
	 */
	public void initButtons(){
		typeButton = (InfosPerYpAreaButton_2022)this.findViewById(R.id.btn_type);
		areaButton = (InfosPerYpAreaButton_2022)this.findViewById(R.id.btn_area);
		filterButton = (InfosPerYpAreaButton_2022)this.findViewById(R.id.btn_shaixuan);

		typeButton.setText(typeName);
		areaButton.setText("全部城市");
		filterButton.setText("筛选");

		checkBoxes = new CheckBox[] { typeButton.getCheckBtn(),areaButton.getCheckBtn(), filterButton.getCheckBtn() };

		typeButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
	}

	/**
	 * Routes every clickable view on the screen; the three panel buttons require login and do
	 * nothing while a load is running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In ordering mode the search box opens searchUrl in a web screen and needs login;
		// otherwise it opens the search screen on its shop tab.
		case R.id.rl_search:
			if(ordering){
				if(AppUtils.isBlank(searchUrl)){
					navigateTo("请求失败");
					return;
				}
				if(!isLoggedIn()){
					openLogin();
					return;
				}
				startActivity(new Intent(this,ZhuantiAct.class).putExtra("url", searchUrl));

				return;
			}
			else{
				startActivity(new Intent(this, SearchAct.class).putExtra("tab", "店铺"));
			}

			break;
		// Reloads around the current camera target and hides itself; onCameraIdle shows it again
		// after the camera next stops.
		case R.id.tv_search:
			if(selectedMarker != null){
				selectedMarker.hideInfoWindow();
			}
			selectedMarker = null;

			searchTextView.setVisibility(View.GONE);

			LatLng p = map.getCameraPosition().target;
			loadShops(p.latitude,p.longitude,true);
			break;
		case R.id.btn_type:
			if(!isLoggedIn()){
				openLogin();
				return;
			}
			// The panel is toggled first, then its lists are set to the stored selection, with -1
			// mapped to row 0.
			if(loading) return;
			toggleFilterPanel(v,typeButton,checkBoxes[0],fragments[0]);
			if(typeIndex == -1){
				typeIndex = 0;
			}
			if(typeSubIndex == -1){
				typeSubIndex = 0;
			}
			typeFragment.typeAdapter.select(typeIndex,true);
			typeFragment.subAdapter.setSelectedPosition(typeSubIndex);
			typeFragment.class2List.setSelection(typeSubIndex);
			break;
		case R.id.btn_area:
			if(!isLoggedIn()){
				openLogin();
				return;
			}
			if(loading) return;
			// The area list is set to areaIndex so the panel shows the area that is currently
			// applied.
			toggleFilterPanel(v,areaButton,checkBoxes[1],fragments[1]);
			if(areaIndex == -1){
				areaIndex = 0;
			}
			areaFragment.areaAdapter.selectedIndex = areaIndex;
			areaFragment.areaAdapter.notifyDataSetChanged();
			areaFragment.areaList.setSelection(areaIndex);
			break;
		case R.id.btn_shaixuan:
			if(!isLoggedIn()){
				openLogin();
				return;
			}
			if(loading) return;
			// The filter panel is given the five stored values so its options match what the last
			// load used.
			toggleFilterPanel(v,filterButton,checkBoxes[2],fragments[2]);
			filterFragment.selectOptions(timeFilter,priceFilter,openFilter,serviceFilter,distanceFilter);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_close:
			if(selectedMarker != null){
				selectedMarker.hideInfoWindow();
			}
			selectedMarker = null;
			break;
		case R.id.ll_more:
			// The list is refilled from shops only when the drawer is hidden, so an open list
			// keeps its order, for example after selectClusterItem moved a shop to the top.
			if (shopListDrawer.getVisibility() == View.GONE) {
				listShops.clear();
				listShops.addAll(shops);
				adapter.notifyDataSetChanged();
				listView.scrollToPosition(0);
			}
			if (shopListDrawer.getVisibility() == View.GONE) {
				if (shops.size() > 0) {
					// One shop gets a 135dp peek with buttons at 150dp; two or more get 235dp with
					// buttons at 250dp, keeping the buttons 15dp above the sheet.
					if (shops.size() == 1) {
						((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,150));

						bottomSheet.setPeekHeight(DisplayUtils.dpToPx(this,135));
					} else {
						((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,250));
						bottomSheet.setPeekHeight(DisplayUtils.dpToPx(this,235));
					}

					shopListDrawer.setVisibility(View.VISIBLE);
					bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			} else {
				if (shops.size() > 0) {
					if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			}
			break;
		case R.id.ll_my_location:
			// permissionHelper is null until the first request, so before that this always asks
			// for permission.
			if((permissionHelper != null) && permissionHelper.hasPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"})) {
				moveToLastLocation();
				break;
			}
			requestLocationPermission();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the map when the my-location layer turns on; the stored location is pushed at once
	 * unless the screen is paused.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		if(locationListener != null && !paused) {
			moveToLastLocation();
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
	}
	
	/**
	 * Stores the new type, closes the type panel and reloads around the unchanged camera target;
	 * autoMoveCamera is not touched because the camera does not move.
	 */
	@Override
	public void onTypeSelected(String typeId1, String typeId2, int typeIndex1, int typeIndex2, String typeText) {
		if (map == null) {
			navigateTo("地图未加载");
			return;
		}
		parentId = typeId1;
		categoryId = typeId2;
		typeIndex = typeIndex1;
		typeSubIndex = typeIndex2;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[0]);
		// commitAllowingStateLoss lets the hide go through even if the state has already been
		// saved.
		transaction.commitAllowingStateLoss();
		checkBoxes[0].setChecked(false);
		//类型改变
		typeButton.setText(typeText);
		typeName = typeText;
		//点消失
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		selectedMarker = null;
		LatLng p = map.getCameraPosition().target;
		loadShops(p.latitude, p.longitude, true);
	}

	/**
	 * Stores the five filter values, closes the filter panel and reloads around the camera target;
	 * loadShops then updates the filter button highlight from the new values.
	 */
	@Override
	public void applyFilters(String time, String price, String open, String service, String distance) {
		if (map == null) {
			navigateTo("地图未加载");
			return;
		}
		timeFilter = time;
		priceFilter = price;
		openFilter = open;
		serviceFilter = service;
		distanceFilter = distance;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[2]);
		transaction.commitAllowingStateLoss();
		checkBoxes[2].setChecked(false);
		//点消失
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		selectedMarker = null;
		LatLng p = map.getCameraPosition().target;
		loadShops(p.latitude, p.longitude, true);
	}

	//fragment选择区域
	@Override
	public void onAreaSelected(String areaId1, String areaText, int areaIndex1) {
		// Area 0 centres on the stored device location and stops with a message when none is
		// stored; any other index uses cityCenters, which has 14 entries, so areaIndex must stay
		// below 14.
		if (map == null) {
			navigateTo("地图未加载");
			return;
		}
		areaId = areaId1;
		areaIndex = areaIndex1;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[1]);
		transaction.commitAllowingStateLoss();
		checkBoxes[1].setChecked(false);
		//类型改变
		areaButton.setText(areaText);
		//点消失
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		selectedMarker = null;
		//加载数据
		LatLng p;
		if (areaIndex == 0) {
			String longitudeText1 = prefs.getString("lastLocationLongitude");
			String latitudeText1 = prefs.getString("lastLocationLatitude");
			float longitude1 = 0;
			float latitude1 = 0;
			if (AppUtils.isNotBlank(longitudeText1)) {
				longitude1 = Float.parseFloat(longitudeText1);
			}
			if (AppUtils.isNotBlank(latitudeText1)) {
				latitude1 = Float.parseFloat(latitudeText1);
			}
			if (longitude1 != 0 || latitude1 != 0) {
				p = new LatLng(latitude1, longitude1);
			} else {
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
		} else {
			p = cityCenters[areaIndex];
		}
		if (p == null) return;
		// Cleared before moving so the idle that follows keeps this area instead of resetting it
		// to all cities.
		autoMoveCamera = false;
		map.moveCamera(CameraUpdateFactory.newLatLng(p));
		loadShops(p.latitude, p.longitude, true);
	}

	/**
	 * Rebuilds cluster items from shops. The map and cluster items are cleared only on page 1,
	 * which handleOkResult sets before each call, so a reload replaces the markers rather than
	 * adding to them.
	 */
	public final void refreshMarkers(boolean camera){
		if(map != null && page == 1){
			map.clear();
			clusterManager.clearItems();
		}
		int size = shops.size();
		if(size > 0){
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (int i = 0;i < size;i++) {
				MapPoi shop = shops.get(i);
				shop.setPosition(shop.getPosition());
				shop.setName(shop.getName());
				clusterManager.addItem(shop);
				builder.include(shop.getPosition());
			}
			// cluster() triggers the renderer, whose onClustersChanged also hides the bottom
			// sheet.
			clusterManager.cluster();
			// Runs for the first camera-enabled refresh only; it records the current zoom and
			// clears autoMoveCamera.
			if(camera && page == 1 && firstPage) {
				firstPage = false;
				LatLngBounds bounds = builder.build();
				try {
					autoMoveCamera = false;
					currentZoom = map.getCameraPosition().zoom;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			page++;
		}
		else{
			navigateTo("搜索结果为空");
		}
	}

	/**
	 * Null or empty package names return false; otherwise the result depends only on whether the
	 * package manager finds the package.
	 */
	public boolean isAppInstalled(Context context, String packageName){
		if(packageName != null && !"".equals(packageName)){
			try {
				context.getPackageManager().getApplicationInfo(packageName, 8192);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * All three panels go into one container and start hidden in a single commit; the fragments
	 * array order is what the index-based loops and checkBoxes rely on.
	 */
	public void initFragments(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		typeFragment = new FragmentShopTypeList_map_shangou();
		areaFragment = new FragmentShopMapArea();
		filterFragment = new FragmentShopShaixuan_map();

		transaction.add(R.id.fragment_container,typeFragment);
		transaction.add(R.id.fragment_container,areaFragment);
		transaction.add(R.id.fragment_container,filterFragment);

		transaction.hide(typeFragment);
		transaction.hide(areaFragment);
		transaction.hide(filterFragment);

		fragments = new Fragment[] { typeFragment,areaFragment, filterFragment };

		transaction.commit();
	}

	/**
	 * Three cases: first press shows the panel; pressing the same button toggles its panel and
	 * checkbox; pressing another button hides every panel and shows the new one. isHidden reads
	 * the state from before this transaction commits.
	 */
	public void toggleFilterPanel(View button, InfosPerYpAreaButton_2022 clickButton, CheckBox checkBox, Fragment selectedFragment){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		boolean checked = checkBox.isChecked();
		boolean shown = true;
		if(selectedButton == null){
			checkBox.setChecked(true);
			transaction.show(selectedFragment);
		}
		else{
			if(selectedButton == clickButton){
				if(selectedFragment.isHidden()){
					transaction.show(selectedFragment);
				}
				else{
					transaction.hide(selectedFragment);
					shown = false;
				}
				checkBox.setChecked(!checked);
			}
			else{
				hideAllPanels(transaction);
				transaction.show(selectedFragment);
				checkBox.setChecked(true);
			}
		}
		// Recorded after the decision so the next press compares against this button; closing
		// panels elsewhere does not reset it.
		selectedButton = (InfosPerYpAreaButton_2022)button;
		// the filter panel adjusts its layout to the current type whenever it opens
		if(shown && selectedFragment == filterFragment){
			// Runs only when the filter panel ends up shown, passing parentId so it can lay out
			// the options for the current type.
			filterFragment.updateLayoutVisibility(parentId);
		}
		transaction.commit();
	}

	public void closeFilterPanels(){
		hideAllFragments();
	}

	/**
	 * Adds hide operations to the caller's transaction and unchecks every checkbox; the caller
	 * commits.
	 */
	public void hideAllPanels(FragmentTransaction transaction){
		for(int i = 0;i < checkBoxes.length;i++){
			checkBoxes[i].setChecked(false);
		}
		for(int i = 0;i < fragments.length;i++){
			transaction.hide(fragments[i]);
		}
	}

	// closes an open panel first; leaves the screen only if none was open
	public void dismissOverlays() {
		// isHidden still reflects the state before this transaction, so flag is true only if some
		// panel was open before Back was pressed; hiding a panel that is already hidden changes
		// nothing.
		boolean flag = false;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.hide(fragments[i]);
			if(!fragments[i].isHidden()){
				transaction.hide(fragments[i]);
				checkBoxes[i].setChecked(false);
				flag = true;
			}
		}
		transaction.commit();
		if(flag) return;
		exitScreen();
	}

	/**
	 * Same as dismissOverlays without leaving the screen; onCameraIdle calls it, so any camera
	 * stop closes open panels.
	 */
	public final void hideAllFragments(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.hide(fragments[i]);
			if(!fragments[i].isHidden()){
				transaction.hide(fragments[i]);
				checkBoxes[i].setChecked(false);
			}
		}
		transaction.commit();
	}

	// index 0 stands for the current location and has no fixed center
	public final void initCityCenters(){
		// Entries 1 to 13 are fixed coordinates that onAreaSelected centres on for the matching
		// area row.
		cityCenters = new LatLng[]{null,new LatLng(49.24942291195168,-123.09884303246139),new LatLng(49.33697641668247,-123.16220077113253),new LatLng(49.31886133311862,-123.0718442266686),new LatLng(49.22718641600732,-122.96160427100153),new LatLng(49.16398603380505,-123.1298270200477),new LatLng(49.20646713353156,-122.92142764090427),new LatLng(49.2558834070238,-122.84688707432448),new LatLng(49.14209724454616,-122.85391799163648),new LatLng(49.103002458915,-122.66352785783577),new LatLng(49.09322236191938,-123.06789691535133),new LatLng(49.282457111404504,-122.87523900864106),new LatLng(49.0266849920594,-122.80462916982073),new LatLng(49.224040331609324,-122.6141769315084)};
	}

	/**
	 * A null array counts as empty and returns -1; the first exact match wins.
	 */
	public int indexOfString(String[] values, String value){
		int length = values != null ? values.length : 0;
		for(int i = 0;i < length;i++){
			if(values[i].equals(value)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds mapApps from two known packages; if the first lookup throws, the shared catch also
	 * skips the second one.
	 */
	public final void loadMapApps(){
		mapApps.clear();
		PackageManager packageManager = getPackageManager();
		boolean googleInstalled = isAppInstalled(this, "com.google.android.apps.maps");
		try {
			if(googleInstalled){
				PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.apps.maps", 0);
				packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
				Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				MapAppInfo app = new MapAppInfo();
				app.setName("谷歌地图");
				app.setIcon(icon);
				app.setPackageName("com.google.android.apps.maps");
				mapApps.add(app);
			}
			if(isAppInstalled(this, "com.baidu.BaiduMap")){
				PackageInfo packageInfo = packageManager.getPackageInfo("com.baidu.BaiduMap", 0);
				packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
				Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				MapAppInfo app = new MapAppInfo();
				app.setName("百度地图");
				app.setIcon(icon);
				app.setPackageName("com.baidu.BaiduMap");
				mapApps.add(app);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws every shop as its own marker and keeps itemByCluster in step with each re-clustering;
	 * it also gets camera-idle events through the ClusterManager.
	 */
	public class ShopClusterRenderer extends DefaultClusterRenderer<MapPoi> implements GoogleMap.OnCameraIdleListener{
        public ShopClusterRenderer() {
            super(getApplicationContext(), map, clusterManager);
        }
		 
        @Override  
        public void onBeforeClusterItemRendered(MapPoi shop, MarkerOptions markerOptions) {  
			View v = View.inflate(MyGoogleMapShop_Shangou.this,R.layout.google_map_shop_marker_2022_normal_new,null);
			TextView scoreTextView = (TextView)v.findViewById(R.id.tv_score);
			String score = shop.getArea();
			if(AppUtils.isBlank(score)){
				score = "0";
			}
			scoreTextView.setText(score);

			ImageView imgTuangou = (ImageView)v.findViewById(R.id.img_tuangou);

			String tuanFlag = shop.getOpenTime();
			if(AppUtils.isNotBlank(tuanFlag) && tuanFlag.equals("1")){
				imgTuangou.setVisibility(View.VISIBLE);
			}
			else{
				imgTuangou.setVisibility(View.GONE);
			}

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(v))).title(shop.getName()).infoWindowAnchor(0.5f,1.0f);
        }  
       
        /**
         * A cluster with a representative shop shows its name and rating; any other cluster shows
         * its size, capped so 150 items read "99+". The size is also stored as the snippet, which
         * ClusterInfoWindowAdapter reads back.
         */
        @Override  
        public void onBeforeClusterRendered(Cluster<MapPoi> cluster, MarkerOptions markerOptions) {
        	MapPoi shop = itemByCluster.get(cluster);
        	if(shop != null){
				View v = View.inflate(MyGoogleMapShop_Shangou.this,R.layout.google_map_shop_marker_2022,null);

				TextView title = (TextView)v.findViewById(R.id.tv_shop_name);
				title.setText(Html.fromHtml(shop.getName()));
				TextView star = (TextView)v.findViewById(R.id.tv_shop_star);
				star.setText(" ★" + shop.getArea());

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(v))).title(shop.getName()).infoWindowAnchor(0.5f,1.0f);
			} else {
                int size = cluster.getSize();
                String text = size + "";
                if (size > 99) {
                    text = "99+";
                }
				View v = View.inflate(MyGoogleMapShop_Shangou.this,R.layout.google_map_shop_cluster_2022,null);
				TextView title = (TextView)v.findViewById(R.id.tv_num);
				title.setText(text);

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(v))).title(text).snippet(text).infoWindowAnchor(0.5f,1.0f);
			}
        }

        /**
         * Runs after each camera stop. Example: onAreaSelected clears autoMoveCamera and moves,
         * the idle flips it to true and keeps the area; a later user drag finds it true, resets
         * the area to all cities and clears it again.
         */
        @Override
		public void onCameraIdle(){
    		if(firstLoad){
				firstLoad = false;
			}
			else{
				searchTextView.setVisibility(View.VISIBLE);
			}
			currentZoom = map.getCameraPosition().zoom;
			if(autoMoveCamera){
    			areaId = "0";
    			areaIndex = 0;
				areaButton.setText("全部城市");
    			autoMoveCamera = false;
			}
    		else{
    			autoMoveCamera = true;
    		}
			hideAllFragments();
		}
       
        /**
         * Always false, so shops are never merged; the representative search in onClustersChanged
         * therefore finds nothing and itemByCluster stays empty.
         */
        @Override  
        public boolean shouldRenderAsCluster(Cluster cluster) {//判断是否需要聚合的方法  
            return false;
        }

		/**
		 * For each merged cluster, a shop whose phone field, filled from "ordering", is "1"
		 * becomes the representative; failing that, one whose score, filled from "top", is 1. When
		 * several match, the last one in iteration wins.
		 */
		@Override
		public void onClustersChanged(Set<? extends Cluster<MapPoi>> clusters) {
			super.onClustersChanged(clusters);

			// a cluster is shown by its ordering shop, otherwise by its top shop
			itemByCluster.clear();
			boolean isHot = false;
			for (Cluster<MapPoi> c : clusters) {
				if (clusterRenderer.shouldRenderAsCluster(c)) {
					isHot = false;
					Collection<MapPoi> items = c.getItems();
					for (MapPoi item : items) {
						String hot = item.getPhone();
						if (AppUtils.isNotBlank(hot) && hot.equals("1")) {
							itemByCluster.put(c, item);
							isHot = true;
						}
					}
					if (!isHot) {
						for (MapPoi item : items) {
							int hot = item.getScore();
							if (hot == 1) {
								itemByCluster.put(c, item);
							}
						}
					}
				}
			}
			// Every re-clustering, including the one after each load, closes the bottom sheet and
			// clears the selected marker.
			setBottomSheetVisible(false);
		}
	}

	/**
	 * Handles the type-configuration response; timeouts and errors are ignored, and any exception
	 * while applying the configuration is swallowed.
	 */
	public class FlashSortCallback implements ResultCallback {
		@Override
		public void handleTimeOut() {

		}

		@Override
		public void handleErrorStr(String msg) {

		}

		@Override
		public void handleOkResult(JSONObject result) {
			try {
				String flashorderTypeSort = result.optString("flashorderTypeSort");
				// Only a changed configuration is re-parsed, applied to the type selection and
				// written back to prefs, so an equal response does no work.
				if(!prefs.getString("flashorderTypeSort").equals(flashorderTypeSort)){
					parseTypeConfig(flashorderTypeSort);
					initTypeSelection();
					System.out.println("print info is equal no");
					prefs.putString("flashorderTypeSort",flashorderTypeSort);
				}
				else{
					System.out.println("print info is equal");
				}
			} catch (Exception ignored) {

			}

		}

		@Override
		public void handleUnknowResult(String errMsg) {

		}
	}

	/**
	 * Posts the orderShopIndex action with FlashSortCallback; a logged-out user gets no request.
	 */
	public void loadShopIndex(){
		if(!isLoggedIn()) return;
		HashMap<String,String> params = new HashMap<>();
		params.put("controlAction", "dianpu/orderShopIndex");
		HttpHelper.postDefault(this,params,15000,new FlashSortCallback());
	}
	
	/**
	 * Guards on login, map readiness and an in-flight load, hides the sheet, updates the filter
	 * highlight, then posts the filter state around the given point.
	 */
	public final void loadShops(double latitude,double longitude,boolean camera){
		if(!isLoggedIn()){
			openLogin();
			return;
		}
		if(map == null){
			navigateTo("地图未加载");
			return;
		}
		if(loading) return;
		setBottomSheetVisible(false);

		// Highlight rules by type: "18" checks distance and open; "99" adds price; "0" and "1"
		// check all five filters; any other type checks price only. Example: parentId "1" with
		// only timeFilter "2" set lights the button.
		if(parentId.equals("18")){
			if(distanceFilter.equals("-1") && openFilter.equals("-1")){
				filterButton.setHighlighted(false);
			}else{
				filterButton.setHighlighted(true);
			}
		}else if(parentId.equals("99")){
			if(distanceFilter.equals("-1") && openFilter.equals("-1") && priceFilter.equals("-1")){
				filterButton.setHighlighted(false);
			}else{
				filterButton.setHighlighted(true);
			}
		}
		else{
			if(parentId.equals("0") || parentId.equals("1")){
				if(timeFilter.equals("-1") && distanceFilter.equals("-1") && priceFilter.equals("-1") && openFilter.equals("-1") && serviceFilter.equals("-1"))
					filterButton.setHighlighted(false);
				else {
					filterButton.setHighlighted(true);
				}
			}else{
				if(!priceFilter.equals("-1")){
					filterButton.setHighlighted(true);
				}else {
					filterButton.setHighlighted(false);
				}
			}
		}

		showLoadingDialog("正在加载...");
		loading = true;

		HashMap<String,String> params = new HashMap<>();
		params.put("controlAction", "dianpu/maplist5.9");
		params.put("areaid", areaId);
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		// pid "0" is sent as "1"; a price of "-1" is sent as an empty string.
		if(parentId.equals("0")){
			params.put("pid", "1");
		}else{
			params.put("pid", parentId);
		}
		params.put("catid", categoryId);
		if(priceFilter.equals("-1")){
			params.put("list_pirce", "");
		} else {
			params.put("list_pirce", priceFilter);
		}
		// Only types "0" and "1" send their own distance, time, open and service values; every
		// other type sends distance "0" and empty strings, whatever is stored.
		if(parentId.equals("0") || parentId.equals("1")) {
			if(distanceFilter.equals("-1")){
				params.put("distance", "0");
			} else {
				params.put("distance", distanceFilter);
			}
			if(timeFilter.equals("-1")){
				params.put("list_time", "");
			} else {
				params.put("list_time", timeFilter);
			}
			if(openFilter.equals("-1")){
				params.put("list_open", "");
			} else {
				params.put("list_open", openFilter);
			}
			if(serviceFilter.equals("-1")){
				params.put("list_service", "");
			} else {
				params.put("list_service", serviceFilter);
			}
		}else{
			params.put("distance","0");
			params.put("list_time","");
			params.put("list_open","");
			params.put("list_service","");
		}
		if(ordering){
			params.put("ordering", "1");
		}else{
			params.put("ordering", "0");
		}

		HttpHelper.postDefault(this, params, 0, new ResultCallback() {
			
			@Override
			public void handleTimeOut() {
				if(destroyed) return;
				loading = false;
				dismissLoadingDialog();
				navigateTo("请求超时，请稍后再试");
			}
			
			@Override
			public void handleOkResult(JSONObject result) {
				// Maps each JSON object onto MapPoi setters whose names do not match the data:
				// thumb to city, stars to area, areaid to logo, district name to imageUrl, catid
				// to code, category name to addressLine, ordering to phone, top to score, tuan to
				// openTime, address to sub, phone to subCategory, isopen to thumbnail, kabudache
				// to tel, renqi to reviews, chucan to description, discount to detailLink and
				// ziti_eatin to closeFlag.
				if(destroyed) return;
				try {
					tempShops.clear();
					page = 1;
					JSONArray res = new JSONArray(result.getString("res"));
					for (int i = 0; i < res.length(); i++) {
						JSONObject obj = (JSONObject) res.get(i);
						MapPoi shop = new MapPoi();
						// getString throws JSONException when a key is missing, which aborts the
						// whole parse and shows the error; optString returns an empty string
						// instead.
						shop.setKey(obj.getString("sid").trim()); //sid
						shop.setName(obj.getString("name").trim()); //name
						shop.setCity(obj.getString("thumb").trim()); //thumb
						String stars = obj.getString("stars"); //stars
						// A rating of "0.00" is normalised to "0" so the marker and the list treat
						// it as no rating.
						if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
							stars = "0";
						}
						shop.setArea(stars);
						String areaid = obj.optString("areaid").trim(); //areaid
						shop.setLogo(areaid);
						String areaName = FilterOptions2.getDistrictName(areaid);
						shop.setImageUrl(areaName);

						final String listPrice = obj.getString("price");
						shop.setBrief(listPrice);

						final String cat = obj.getString("catid");
						final String catName = FilterOptions2.getCategoryName(cat);
						shop.setCode(cat);
						shop.setAddressLine(catName);

						String reviews = obj.getString("reviews"); //reviews
						String score = "0";
						if (!AppUtils.isBlank(reviews)) {
							score = reviews;
						}
						shop.setRating(score);
						String longitudeText = obj.getString("longitude");
						String latitudeText = obj.getString("latitude");
						float lon = 0;
						if(AppUtils.isNotBlank(longitudeText)){
							lon = Float.parseFloat(longitudeText);//longitude
						}
						float lat = 0;
						if(AppUtils.isNotBlank(latitudeText)){
							lat = Float.parseFloat(latitudeText);
						}
						shop.setPosition(new LatLng(lat,lon));
						String showShopThumb = obj.optString("ordering");
						int goodFlag = obj.optInt("top");
						shop.setPhone(showShopThumb);
						shop.setScore(goodFlag);
						shop.setCategory(obj.optString("waimai"));

						shop.setOpenTime(obj.optString("tuan"));

						String openHours = obj.optString("price");

						// brief is set from "price" a second time here, so it holds the same value
						// as before.
						shop.setBrief(openHours);

						String shopAddress = obj.optString("address");
						shop.setSub(shopAddress);

						String phoneNumber = obj.optString("phone");
						shop.setSubCategory(phoneNumber);

						if(!obj.isNull("isopen")){
							String shopOpenStatus = obj.getString("isopen");
							if(AppUtils.isNotBlank(shopOpenStatus)){
								shop.setThumbnail(shopOpenStatus);
							}
						}

						final String productJsonStr = obj.optString("products");

						// Only the first product is kept, paired with the shop's price; photos
						// stays null when there are no products.
						ArrayList<ProfileBean> arrayList = null;
						if(AppUtils.isNotBlank(productJsonStr)){
							JSONArray productArray = obj.optJSONArray("products");
							if(productArray != null && productArray.length() > 0){
								arrayList = new ArrayList<>();
								for(int idx = 0;idx < productArray.length();idx++){
									if(idx >= 1) break;
									JSONObject productJson = productArray.getJSONObject(idx);
									String productName = productJson.optString("name");
									String productPrice = productJson.optString("discount_txt");
									ProfileBean product = new ProfileBean();
									product.setBio(productName);
									product.setNickname(openHours);
									product.setAvatarUrl(productPrice);
									arrayList.add(product);
								}
							}
						}
						shop.setPhotos(arrayList);

						shop.setTel(obj.optString("kabudache"));
						shop.setReviews(obj.optString("renqi"));

						// The stored device location is read again for each shop. Distance in
						// metres goes into weight, and weight is -1 when no location is stored or
						// the shop's latitude or longitude is 0, which makes the adapter hide the
						// distance.
						String lastLongitudeText = prefs.getString("lastLocationLongitude");
						String lastLatitudeText = prefs.getString("lastLocationLatitude");
						float longitude = 0;
						if(AppUtils.isNotBlank(lastLongitudeText)){
							longitude = Float.parseFloat(lastLongitudeText);
						}
						float latitude = 0;
						if(AppUtils.isNotBlank(lastLatitudeText)){
							latitude = Float.parseFloat(lastLatitudeText);
						}
						boolean hasLocation = (longitude != 0 || latitude != 0);

						if (hasLocation) {
							Double lat1 = 0.0;
							Double lon1 = 0.0;
							if(AppUtils.isNotBlank(latitudeText)){
								lat1 = Double.parseDouble(latitudeText);
							}
							if(AppUtils.isNotBlank(longitudeText)){
								lon1 = Double.parseDouble(longitudeText);
							}
							if (lat1 == 0 || lon1 == 0) {
								shop.setWeight(-1);
							}
							else{
								float distance = AppUtils.calcDistanceMeters((float)latitude,(float)longitude,lat1,lon1);
								shop.setWeight(distance);
							}

						} else {
							shop.setWeight(-1);
						}

						shop.setDescription(obj.optString("chucan"));
						String discountStr = obj.optString("discount");
						String takeOut = obj.optString("ziti_eatin");
						shop.setDetailLink(discountStr);
						shop.setCloseFlag(takeOut);
						tempShops.add(shop);
					}
					// shops is replaced only after every object parsed, so a JSONException leaves
					// the previous shops in place.
					shops.clear();
					shops.addAll(tempShops);

					adapter.notifyDataSetChanged();
					listView.scrollToPosition(0);

					System.out.println("print info templist.size = " + tempShops.size());
					refreshMarkers(camera);
				}catch (JSONException e) {
					navigateTo(e.toString());
				}
				// Runs after both a good parse and a parse error, so the dialog and loading flag
				// are always released on this path.
				dismissLoadingDialog();
				loading = false;

			}

			@Override
			public void handleErrorStr(String errStr) {
				loading = false;
				if(destroyed) return;
				loading = false;
				dismissLoadingDialog();
				navigateTo(errStr);
			}
			
			@Override
			public void handleUnknowResult(String errMsg) {
				if(destroyed) return;
				loading = false;
				dismissLoadingDialog();
				navigateTo(errMsg);
			}
		});
	}

	/**
	 * Expects an object whose keys "1" and "17" hold arrays of [code, name] pairs; shorter entries
	 * are skipped. Example: {"1":[["10","A"],["11","B"]]} sets the food codes to {"10","11"} and
	 * names to {"A","B"}. A missing key keeps the previous arrays for that group.
	 */
	public final void parseTypeConfig(String typeConfig1){
		if(AppUtils.isNotBlank(typeConfig1)){
			try {
				JSONObject typeObj = new JSONObject(typeConfig1);

				JSONArray objArr = typeObj.optJSONArray("1");
				if(objArr != null && objArr.length() > 0){
					int size = objArr.length();

					ArrayList<String> codeList = new ArrayList<>();
					ArrayList<String> nameList = new ArrayList<>();

					String catId1;
					String catName1;
					for(int i = 0;i < size;i++){
						JSONArray obj = objArr.getJSONArray(i);
						if(obj != null && obj.length() >= 2){
							catId1 = obj.getString(0);
							catName1 = obj.getString(1);
							codeList.add(catId1);
							nameList.add(catName1);
						}
					}
					size = codeList.size();
					String[] names = new String[size];
					String[] codes = new String[size];
					String code;
					String name;
					for(int i = 0;i < size;i++){
						code = codeList.get(i);
						name = nameList.get(i);
						codes[i] = code;
						names[i] = name;
					}

					FilterOptions2.foodSubcategoryCodes = codes;
					FilterOptions2.foodSubcategoryNames = names;
				}

				JSONArray objArr2 = typeObj.optJSONArray("17");
				if(objArr2 != null && objArr2.length() > 0){
					int size = objArr2.length();

					ArrayList<String> codeList2 = new ArrayList<>();
					ArrayList<String> nameList2 = new ArrayList<>();

					String catId2;
					String catName2;
					for(int i = 0;i < size;i++){
						JSONArray obj = objArr2.getJSONArray(i);
						if(obj != null && obj.length() >= 2){
							catId2 = obj.getString(0);
							catName2 = obj.getString(1);
							codeList2.add(catId2);
							nameList2.add(catName2);
						}
					}

					size = codeList2.size();
					String[] codes2 = new String[size];
					String[] names2 = new String[size];
					String code2;
					String name2;
					for(int i = 0;i < size;i++){
						code2 = codeList2.get(i);
						name2 = nameList2.get(i);
						codes2[i] = code2;
						names2[i] = name2;
					}

					FilterOptions2.shoppingCodeAlt = codes2;
					FilterOptions2.shoppingLabels = names2;
				}

				// The groups are indexed by typeIndex; positions 1 and 3 are null, so those types
				// have no sub-list here.
				FilterOptions2.altCodeGroups = new String[][]{FilterOptions2.foodSubcategoryCodes,null,FilterOptions2.beautyCodes,null,FilterOptions2.shoppingCodeAlt};
				FilterOptions2.altNameGroups = new String[][]{FilterOptions2.foodSubcategoryNames,null,FilterOptions2.beautyNames,null,FilterOptions2.shoppingLabels};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Derives typeIndex, typeSubIndex and typeName from parentId and categoryId. A categoryId
	 * missing from its group falls back to row 0 and resets categoryId to "0"; indexOfString
	 * returns -1 for a null group as well.
	 */
	public final void initTypeSelection(){
		if(parentId.equals("0")){
			typeIndex = 0;
			typeSubIndex = 0;
			typeName = "全部分类";
		} else {
			typeIndex = FilterOptions2.findRetailTypeIndex(parentId);
			if (categoryId.equals("0")) {
				typeSubIndex = 0;
				// The three special type names get fixed all-labels; every other name gets the
				// same prefix in front of it.
				typeName = FilterOptions2.retailTypes[typeIndex];
				if (typeName.equals("美食自提")) {
					typeName = "全部美食";
				} else if (typeName.equals("百货零售")) {
					typeName = "全部百货";
				} else if (typeName.equals("美妆丽人")) {
					typeName = "全部丽人";
				} else {
					typeName = "全部" + typeName;
				}
			} else {
				typeSubIndex = indexOfString(FilterOptions2.altCodeGroups[typeIndex], categoryId);
				if (typeSubIndex == -1) {
					typeSubIndex = 0;
					categoryId = "0";
				}
				typeName = FilterOptions2.altNameGroups[typeIndex][typeSubIndex];
			}
		}
	}

	/**
	 * Reads the stored location fresh from prefs, centres the camera on it and feeds it to the
	 * my-location layer with 100 m accuracy. Nothing moves while the listener is missing or the
	 * screen is paused, but a missing location always shows the error message.
	 */
	public final void moveToLastLocation(){
		if (map == null) {
			navigateTo("地图未加载");
			return;
		}

		String longitudeText1 = prefs.getString("lastLocationLongitude");
		String latitudeText1 = prefs.getString("lastLocationLatitude");

		float longitude = 0;
		float latitude = 0;

		if(AppUtils.isNotBlank(longitudeText1)){
			longitude = Float.parseFloat(longitudeText1);
		}
		if(AppUtils.isNotBlank(latitudeText1)){
			latitude = Float.parseFloat(latitudeText1);
		}

		if(longitude != 0 || latitude != 0){
			if (locationListener != null && !paused) {
				LatLng latLng = new LatLng(latitude,longitude);
				map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
				Location location = new Location("LongPressLocationProvider");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setAccuracy(100);
				locationListener.onLocationChanged(location);
				setBottomSheetVisible(false);
			}
		}
		else{
			navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
			return;
		}
	}

	/**
	 * Showing sizes the sheet from the shop count (one shop: 135dp peek, buttons at 150dp; more:
	 * 235dp and 250dp) and collapses it, or expands a sheet that is already visible. Hiding puts
	 * the buttons back to 60dp and clears the selected marker.
	 */
	public final void setBottomSheetVisible(boolean show){
		if(show){
			if(shopListDrawer.getVisibility() == View.GONE && shops.size() > 0){
				if(shopListDrawer.getVisibility() == View.GONE){
					// Repeats the check made just above; with the drawer still gone this branch is
					// always the one taken.
					if (shops.size() == 1) {
						((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,150));
						bottomSheet.setPeekHeight(DisplayUtils.dpToPx(this,135));
					} else {
						((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,250));
						bottomSheet.setPeekHeight(DisplayUtils.dpToPx(this,235));
					}
					shopListDrawer.setVisibility(View.VISIBLE);
					bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
				else{
					if(bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED){
						bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			}
			else{
				if(shops.size() > 0){
					if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			}
		}
		else{
			shopListDrawer.setVisibility(View.GONE);
			bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();
			layoutParams.setMargins(0,0,DisplayUtils.dpToPx(this,20),DisplayUtils.dpToPx(this,60));

			if (selectedMarker != null) {
				selectedMarker.hideInfoWindow();
			}
			selectedMarker = null;
		}
	}

	/**
	 * Both views are inflated once and reused for every window, so each call must set every field
	 * it shows. getInfoWindow never returns null, so the map never asks getInfoContents.
	 */
	public class ClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		public View clusterView = MyGoogleMapShop_Shangou.this.getLayoutInflater().inflate(R.layout.google_map_shop_infowindow_cluster, null);
		public View itemView = MyGoogleMapShop_Shangou.this.getLayoutInflater().inflate(R.layout.google_map_shop_infowindow_cluster_item_2022_normal_new, null);

		public ClusterInfoWindowAdapter(){

		}
		@Override
		public View getInfoWindow(@NonNull Marker marker) {
			// Cluster markers with a representative reuse the item view with name and rating;
			// other clusters show the count from the snippet on a two-layer circle; a single-shop
			// marker gets its rating and badge.
			Cluster<MapPoi> cluster = clusterRenderer.getCluster(marker);
			if(cluster != null){
				MapPoi item = itemByCluster.get(cluster);
				if(item != null){
					((TextView)itemView.findViewById(R.id.tv_shop_name)).setText(Html.fromHtml(marker.getTitle()));
					((TextView)itemView.findViewById(R.id.tv_shop_star)).setText(" ★" + item.getArea());
					return itemView;
				}
				else{
					((TextView)clusterView.findViewById(R.id.tv_shop_name)).setText(Html.fromHtml(marker.getTitle()));
					((SquareTextView)clusterView.findViewById(R.id.tv_num)).setText(marker.getSnippet());
					LinearLayout layout = (LinearLayout)clusterView.findViewById(R.id.ll_bg_num);

					LayerDrawable layerDrawable = createMarkerBackground();

					layout.setBackgroundDrawable(layerDrawable);
					Rect rect = new Rect();
					layerDrawable.getPadding(rect);
					layout.setPadding(rect.left,rect.top,rect.right,rect.bottom);

					return clusterView;

				}
			}
			else{
				MapPoi clusterItem = clusterRenderer.getClusterItem(marker);
				if(clusterItem != null){
					TextView scoreTextView = (TextView)itemView.findViewById(R.id.tv_score);
					String score = clusterItem.getArea();
					if(AppUtils.isBlank(score)){
						score = "0";
					}
					scoreTextView.setText(score);

					ImageView imgTuangou = (ImageView)itemView.findViewById(R.id.img_tuangou);
					String tuanFlag = clusterItem.getOpenTime();
					if(AppUtils.isNotBlank(tuanFlag) && tuanFlag.equals("1")){
						imgTuangou.setVisibility(View.VISIBLE);
					}
					else{
						imgTuangou.setVisibility(View.GONE);
					}
				}
			}
			return itemView;
		}

		@Override
		public View getInfoContents(@NonNull Marker marker) {
			return itemView;
		}

	}

	/**
	 * A white oval with a yellow oval inset by 3dp on every side, giving a white ring; at density
	 * 2.75 the inset is 8px after truncation. Each call replaces yellowOval.
	 */
	public final LayerDrawable createMarkerBackground(){
		yellowOval = new ShapeDrawable(new OvalShape());
		yellowOval.getPaint().setColor(getResources().getColor(R.color.tabhost_yellow));

		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(Color.WHITE);

		Drawable[] layers = { circle, yellowOval };
		LayerDrawable layer = new LayerDrawable(layers);

		int margin = (int)(density * 3);
		layer.setLayerInset(1,margin,margin,margin,margin);
		return layer;
	}

	/**
	 * An index outside clusterItems only hides the sheet. Otherwise the list is rebuilt from shops
	 * with the chosen key first, for example [A, B, C] with B chosen becomes [B, A, C], and the
	 * marker is selected and centred.
	 */
	public final void selectClusterItem(int itemIndex){
		listShops.clear();
		if(AppUtils.isListNotEmpty(clusterItems) && clusterItems.size() > 0 && itemIndex < clusterItems.size()){
			// the selected shop goes to the top of the list
			String shopId = clusterItems.get(itemIndex).getKey();
			// Every shop with a matching key is inserted at index 0, so duplicate keys all end up
			// at the top.
			for(int j = 0;j < shops.size();j++){
				MapPoi shop = shops.get(j);
				if(shop.getKey().equals(shopId)){
					listShops.add(0,shop);
				}
				else{
					listShops.add(shop);
				}
			}
			adapter.notifyDataSetChanged();
			listView.scrollToPosition(0);

			Marker m2 = clusterMarkers.get(itemIndex);
			if(m2 != null && m2 != selectedMarker){
				selectedMarker = m2;

				m2.showInfoWindow();
				autoMoveCamera = false;
				map.moveCamera(CameraUpdateFactory.newLatLng(m2.getPosition()));
			}
			// The drawer is set gone first so setBottomSheetVisible(true) takes its sizing path
			// and re-measures the peek height.
			shopListDrawer.setVisibility(View.GONE);
			setBottomSheetVisible(true);
		}
		else{
			setBottomSheetVisible(false);
		}
	}

	/**
	 * Draws listShops, which it holds by reference. margin is 20dp converted to pixels once in the
	 * constructor.
	 */
	public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		public ArrayList<MapPoi> data;

		public int margin = 0;

		public ImageOptions imageOptions = new ImageOptions()
				.placeholder(R.drawable.pic_loading_nopic)
				.error(R.drawable.pic_loading_nopic)
				.fallback(R.drawable.pic_loading_nopic);

		public MyAdapter(ArrayList<MapPoi> data1){
			new ArrayList<String>();
			data = data1;
			margin = DisplayUtils.dpToPx(MyGoogleMapShop_Shangou.this,20);
		}

		@Override
		public int getItemCount(){
			return data.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parent, int position) {
			ShopViewHolder holder = (ShopViewHolder)parent;

			final MapPoi shop = data.get(position);

			// The first row has no top margin; the others get 20dp above and below.
			if(position == 0){
				((LinearLayout.LayoutParams)holder.rootLayout.getLayoutParams()).setMargins(0,0,0,margin);
			}
			else{
				((LinearLayout.LayoutParams)holder.rootLayout.getLayoutParams()).setMargins(0,margin,0,margin);
			}

			String thumb = shop.getCity();
			if(AppUtils.isNotBlank(thumb)){
				// The image URL is ApiConstants.deviceId followed by the thumb path; a blank thumb
				// shows the placeholder instead.
				Glide.with(MyGoogleMapShop_Shangou.this).load(ApiConstants.deviceId + thumb).apply(imageOptions).into(holder.image);
			}
			else{
				holder.image.setImageResource(R.drawable.pic_loading_nopic);
			}

			String tuanFlag = shop.getOpenTime();
			if(AppUtils.isNotBlank(tuanFlag) && tuanFlag.equals("1")){
				holder.tuanText.setVisibility(View.VISIBLE);
			}
			else{
				holder.tuanText.setVisibility(View.GONE);
			}

			String state = shop.getThumbnail();
			holder.restLayout.setVisibility(View.GONE);
			// The rest label shows only when thumbnail, filled from "isopen", is exactly "0".
			if(AppUtils.isNotBlank(state) && state.equals("0")){
				holder.restLayout.setVisibility(View.VISIBLE);
				holder.statusText.setText("休息中");
			}

			String scoreText = shop.getArea();
			if(AppUtils.isBlank(scoreText)){
				scoreText = "0";
			}
			holder.starText.setText(scoreText);
			// Float.valueOf throws on a non-numeric rating. Tiers: below 0.5, below 3, below 4,
			// below 4.5, then 4.5 and up; example 3.7 gets star3 and its orange text, and 0 shows
			// the no-rating text in grey with the regular font.
			float score = Float.valueOf(scoreText);
			if(score == 0){
				holder.starIcon.setVisibility(View.GONE);
				holder.starText.setText("暂无评分");
				holder.starText.setTextColor(0xff8c8c8c);
				holder.starText.setTypeface(regularFont);
			}
			else{
				holder.starIcon.setVisibility(View.VISIBLE);
				holder.starText.setTypeface(mediumFont);
				if(score < 0.5){
					holder.starIcon.setBackgroundResource(R.drawable.star1);
					holder.starText.setTextColor(0xffeaeaea);
				}
				else if(score < 3){
					holder.starIcon.setBackgroundResource(R.drawable.star2);
					holder.starText.setTextColor(0xfffee3a7);
				}
				else if(score < 4){
					holder.starIcon.setBackgroundResource(R.drawable.star3);
					holder.starText.setTextColor(0xfffcb823);
				}
				else if(score < 4.5){
					holder.starIcon.setBackgroundResource(R.drawable.star4);
					holder.starText.setTextColor(0xfffd8023);
				}
				else if(score >= 4.5){
					holder.starIcon.setBackgroundResource(R.drawable.star5);
					holder.starText.setTextColor(0xffd93131);
				}
			}

			String typeTextStr = shop.getAddressLine();
			if(AppUtils.isNotBlank(typeTextStr)){
				holder.typeText.setText(typeTextStr);
				holder.typeText.setVisibility(View.VISIBLE);
			}
			else{
				holder.typeText.setVisibility(View.GONE);
			}

			String takeoutSupport = shop.getCloseFlag();
			if(AppUtils.isNotBlank(takeoutSupport)){
				holder.zitiText.setText(takeoutSupport);
				holder.zitiText.setVisibility(View.VISIBLE);
			}
			else{
				holder.zitiText.setVisibility(View.GONE);
			}

			// The separator shows only when both the type and the ziti labels are visible.
			if(holder.typeText.getVisibility() == View.VISIBLE && holder.zitiText.getVisibility() == View.VISIBLE){
				holder.dianText.setVisibility(View.VISIBLE);
			}
			else{
				holder.dianText.setVisibility(View.GONE);
			}

			String discountStr = shop.getDetailLink();
			if(AppUtils.isNotBlank(discountStr)){
				holder.discountText.setText(discountStr);
				holder.discountText.setVisibility(View.VISIBLE);
			}
			else{
				holder.discountText.setVisibility(View.GONE);
			}

			ArrayList<ProfileBean> profiles = shop.getPhotos();
			if(AppUtils.isListNotEmpty(profiles)){
				holder.productText.setVisibility(View.VISIBLE);

				ProfileBean product = profiles.get(0);
				String productName = product.getBio();
				String productPrice = product.getAvatarUrl();
				String productText = productName;
				// The product line reads price, a space, then name, rendered as HTML; without a
				// price it is the name alone.
				if(AppUtils.isNotBlank(productPrice)){
					productText = productPrice + " " + productName;
				}
				holder.productText.setText(Html.fromHtml(productText));
			}
			else{
				holder.productText.setVisibility(View.GONE);
			}

			if(holder.discountText.getVisibility() == View.VISIBLE || holder.productText.getVisibility() == View.VISIBLE){
				holder.discountLayout.setVisibility(View.VISIBLE);
			}
			else{
				holder.discountLayout.setVisibility(View.GONE);
			}

			String shopName = shop.getName();
			holder.shopNameText.setText(Html.fromHtml(shopName));

			String renqi = shop.getReviews();
			if(AppUtils.isNotBlank(renqi) && renqi.equals("1")){
				holder.renqiIcon.setVisibility(View.VISIBLE);
			}
			else{
				holder.renqiIcon.setVisibility(View.GONE);
			}

			String description = shop.getDescription();
			if(AppUtils.isNotBlank(description)){
				holder.chucanText.setText(Html.fromHtml(description));
				holder.chucanText.setVisibility(View.VISIBLE);
			}
			else{
				// INVISIBLE rather than GONE keeps the row height the same whether or not this
				// text exists.
				holder.chucanText.setVisibility(View.INVISIBLE);
			}

			final float weight = shop.getWeight();

			// -1 and any distance of 1,000,000 m or more hide the label. Below 1 km it shows whole
			// metres, so 850.6 gives "850m"; otherwise one decimal in km, so 1500 gives "1.5km".
			if (weight != -1 && !(weight >= 1000000)) {
				DecimalFormat decimalFormat = new DecimalFormat("#.0");
				float weightKm = weight / 1000;
				String weightFormat = "";

				if (weightKm < 1) {
					weightFormat = (int)weight + "m";
				} else {
					weightFormat = decimalFormat.format(weightKm) + "km";
				}

				holder.distanceText.setText(weightFormat);
				holder.distanceText.setVisibility(View.VISIBLE);
			} else {
				holder.distanceText.setVisibility(View.GONE);
			}

			if (position == data.size() - 1) {
				holder.lineText.setVisibility(View.GONE);
			} else {
				holder.lineText.setVisibility(View.VISIBLE);
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In ordering mode the row opens a web page built from the flash domain and
					// the shop key, with an empty URL when the domain is blank; otherwise it opens
					// the shop detail screen with sid and catid.
					if(ordering){
						String orderDomain = AppUtils.getFlashValue(MyGoogleMapShop_Shangou.this,"order");
						String shopUrl = "";
						if(AppUtils.isNotBlank(orderDomain)){
							shopUrl = orderDomain + "m/shop-" + shop.getKey() + ".html";
						}
						startActivity(new Intent(MyGoogleMapShop_Shangou.this,ZhuantiAct.class).putExtra("url", shopUrl));
					}
					else{
						Intent i = new Intent(MyGoogleMapShop_Shangou.this, ShopDetailAct.class);
						i.putExtra("sid", shop.getKey());
						i.putExtra("catid",shop.getCode());
						startActivity(i);
					}
				}
			});
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(MyGoogleMapShop_Shangou.this).inflate(R.layout.shop_map_shop_item_shangou_new,parent,false);
			return new ShopViewHolder(v);
		}
	}

	/**
	 * Looks up every row view once per holder so onBindViewHolder can set them without further
	 * searches.
	 */
	public class ShopViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout rootLayout;
		public ImageView image;
		public TextView tuanText;
		public RelativeLayout restLayout;
		public TextView statusText;
		public ImageView starIcon;
		public TextView starText;
		public TextView shopNameText;
		public ImageView renqiIcon;
		public TextView chucanText;
		public TextView distanceText;
		public TextView lineText;
		public TextView typeText;
		public TextView dianText;
		public TextView zitiText;
		public LinearLayout discountLayout;
		public TextView discountText;
		public TextView productText;

		public ShopViewHolder(View v) {
			super(v);

			rootLayout = (LinearLayout)v.findViewById(R.id.ll_root);

			image = (ImageView) v.findViewById(R.id.img);

			tuanText = (TextView)v.findViewById(R.id.tv_tuan);

			restLayout = (RelativeLayout)v.findViewById(R.id.rl_xiuxi);
			statusText = (TextView)v.findViewById(R.id.tv_status);

			starIcon = (ImageView)v.findViewById(R.id.img_star);
			starText = (TextView)v.findViewById(R.id.tv_star);

			shopNameText = (TextView)v.findViewById(R.id.tv_shop_name);
			renqiIcon = (ImageView)v.findViewById(R.id.img_renqi);
			chucanText = (TextView)v.findViewById(R.id.tv_time_chucan);

			distanceText = (TextView) v.findViewById(R.id.tv_distance);
			lineText = (TextView)v.findViewById(R.id.tv_line);

			typeText = (TextView)v.findViewById(R.id.tv_type);
			dianText = (TextView)v.findViewById(R.id.tv_dian);
			zitiText = (TextView)v.findViewById(R.id.tv_ziti);

			discountLayout = (LinearLayout)v.findViewById(R.id.ll_discount);
			discountText = (TextView)v.findViewById(R.id.tv_discount);
			productText = (TextView)v.findViewById(R.id.tv_product);
		}
	}

}
