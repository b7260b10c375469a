/*
 * Shows a filterable list of shops for one category. A header scrolls with the list and holds
 * type, sort and area tabs above a horizontal strip of sub-types. Each filter change builds a
 * query key from category, sub-type, order, area id and nearby mode, compares it with the key
 * saved in preferences under tempParams_shop, and reloads only when the two differ. When nearby
 * mode is "0" and order is not "2", pages are loaded one at a time through ShopActivityLoader.
 * Otherwise the whole id list is fetched into pendingShops, filtered by distance and cut into
 * 20-id slices that go to the same loader, and ShopListMessageHandler applies each result.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.config.MyApplication;
import com.quarevex.FragmentShopAreaList_2023;
import com.quarevex.FragmentShopSortList_New;
import com.quarevex.FragmentShopTypeList_Meishi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.InfosPerYpAreaButton_NoBottomLine;
import com.view.LoadingImageView;

import app.adapter.ShopListAdapter4;
import callback.ResultCallback;
import app.common.FilterState;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;
import app.dialog.DimDialog;
import restore.ActivityRestoreHelper;
import listener.EndlessScrollListener;
import app.captcha.ShopActivityLoader;
import model.ActivityHelper;
import app.model.MapPoi;
import app.model.ScoredItem;
import util.AppUtils;
import util.DensityUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StatusBarDialog;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSpecialList extends BaseFragment 
	implements View.OnClickListener,FragmentShopTypeList_Meishi.MeishiTypeSelectListener,FragmentShopSortList_New.OnSortSelectedListener ,FragmentShopAreaList_2023.OnAreaSelectedListener
{
	
	/**
	 * Preferences store; holds the last displayed query key (tempParams_shop), the login keys, the
	 * last saved location and the persisted next-page flag.
	 */
	public PrefsStore prefs;
	/**
	 * The three header tab buttons; their check boxes make up tabCheckBoxes in the order type,
	 * sort, area.
	 */
	public InfosPerYpAreaButton_NoBottomLine typeButton, sortButton, areaButton;
	public LinearLayout subTypeBar;
	public LinearLayout subTypeContainer;
	public HorizontalScrollView subTypeScroll;
	public RelativeLayout horizontalScrollParent;
	public RelativeLayout moveButton;
	/**
	 * Parallel arrays filled by buildSubTypeBar, one entry per strip item; entry k holds element k
	 * + 1 of the chosen FilterOptions2 group.
	 */
	public String[] subTypeIds;
	public String[] subTypeNames;
	public String[] subTypeLabels;
	public RelativeLayout headerImageLayout;
	public ImageView headerImage;
	public ImageView headerTitleImage;
	public LinearLayout buttonLayout;
	public LinearLayout loadingLayout;
	public LoadingImageView loadingImage;
	public LinearLayout noWifiLayout;
	public TextView refreshText;
	public FrameLayout fragmentContainer;
	/**
	 * Filter fields start from the static FilterState values, so a new screen opens with the last
	 * saved filter.
	 */
	public String areaLabel = FilterState.regionLabel;
	public int areaSubIndex = 0;
	public String lastTabValue;
	/**
	 * Last header button tapped; toggleTabSelection compares the new tap against it to decide
	 * between toggling one panel and switching panels.
	 */
	public InfosPerYpAreaButton_NoBottomLine activeTabButton;
	public FragmentShopTypeList_Meishi typeFragment;
	public FragmentShopAreaList_2023 areaFragment;
	public FragmentShopSortList_New sortFragment;
	/**
	 * Both arrays use index 0 for type, 1 for sort and 2 for area; the selection callbacks hide
	 * panels by these fixed indexes.
	 */
	public CheckBox tabCheckBoxes[];
	public Fragment tabFragments[];
	/**
	 * "0" lists shops by district, "1" by distance from the last saved location; it is the last
	 * part of every query key.
	 */
	public String nearbyMode = "0";
	public int screenWidthDp = 0;
	public int screenWidthPx = 0;
	public int scrollStep = 0;
	/**
	 * Set in onDestroy; the comment flow checks it so late auto-login results do nothing.
	 */
	public boolean destroyed = false;
	public String currentAreaKey = "all_city";
	public static final String NEARBY_TAG = "nearby";
	public static final String ALL_CITY_TAG = "all_city";
	
	
	/**
	 * Assigned in onCreate to the most recently created instance.
	 */
	public static ShopSpecialList currentInstance;

	public static final String TAG_YULE_DAREN = "yule_daren_tandian";
	public static final String TAG_YULE_REMEN = "yule_remen_xindian";
	public static final String TAG_SHOPPING_RENQI = "shopping_renqi_haodian";
	public static final String TAG_SHOPPING_REMEN = "shopping_remen_xindian";

	public String sessionId = "";
	public String categoryId = FilterState.statusCode;
	public String subCategoryId = FilterState.sourceCode;
	public String orderBy = FilterState.versionCode;
	public String areaId = FilterState.regionId;
	public String subAreaId = FilterState.regionName;
	public ListView listView;
	public ShopListAdapter4 adapter;
	public View footerView;

	public MyApplication app;
	public TextView footerText;
	public ProgressBar footerProgress;
	/**
	 * Number of ids in each locally sliced page in filterShopsByArea.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * One-based page number; reset to 1 on every new query.
	 */
	public int pageIndex = FilterState.pageIndex;
	/**
	 * Rows bound to the adapter; refilled from filteredShopList after each load or filter.
	 */
	public ArrayList<MapPoi> shopList;
	/**
	 * Collects the loaded shops; ShopActivityLoader receives this list and the handler copies it
	 * into shopList.
	 */
	public ArrayList<MapPoi> filteredShopList;
	public boolean hasNextPage = FilterState.hasMore;
	/**
	 * Concatenation of categoryId, subCategoryId, orderBy, areaId and nearbyMode, e.g.
	 * "1"+"0"+"0"+"5"+"0" gives "10050". When it equals the stored tempParams_shop, that query is
	 * already on screen and is not loaded again.
	 */
	public String paramsKey;
	public Handler handler;
	public RelativeLayout rl_left_button;
	public View headView;
	/**
	 * Guards the favorite flow while an auto-login or favorite request is running.
	 */
	public boolean requesting = false;
	/**
	 * Indexes into the FilterOptions2 tables; -1 means nothing is chosen, and onClick turns -1
	 * into 0 before using it.
	 */
	public int typeSelected = FilterState.levelId;
	public int subTypeSelected = FilterState.areaId;
	public int sortSelected = FilterState.orderId;
	public int areaSelected = FilterState.districtId;
	public int areaTabIndex = FilterState.streetId;

	public String listTag = "";
	/**
	 * Visible range whose images onScroll last loaded; -1 makes the next pass reload them.
	 */
	public int firstVisibleIndex = -1;
	public int lastVisibleIndex = -1;
	/**
	 * In the comment flow this guards the auto-login step, while commentRequesting guards the
	 * guestbook post itself.
	 */
	public boolean favoriteRequesting = false;
	public boolean commentRequesting = false;
	public boolean pendingRefresh = false;
	/**
	 * True when the intent carried isPush; finishWithTabHost reads it.
	 */
	public boolean isPushLaunch = false;
	public boolean firstResume = true;

	/**
	 * True when the intent carried isHaveArea; the area id then comes from the intent.
	 */
	public boolean hasArea = false;
	public ShopActivityLoader shopLoader;
	public DimDialog loadingDialog;
	public TextView loadingText;
	/**
	 * pendingShops holds every id and distance from the list request, filteredPageShops the subset
	 * inside the chosen distance range, and pageShops the current slice of up to PAGE_SIZE items.
	 */
	public ArrayList<ScoredItem> pendingShops = new ArrayList<ScoredItem>();
	public ArrayList<ScoredItem> pageShops = new ArrayList<ScoredItem>();
	public ArrayList<ScoredItem> filteredPageShops = new ArrayList<ScoredItem>();
	/**
	 * Comma-joined ids of pageShops, passed to the loader.
	 */
	public String shopIdsCsv = "";
	public Message msg = new Message();
	/**
	 * Bounds of the current slice in filteredPageShops, with end exclusive.
	 */
	public int startIndex = 0;
	public int endIndex = 0;
	/**
	 * Values taken from each load result and passed into the next ShopActivityLoader; reset to
	 * empty for every new query.
	 */
	public String topStr = "";
	public String noReviewsStr="";
	/**
	 * Second page counter that moves with pageIndex; it is also passed to the loader and
	 * overwritten from each result.
	 */
	public int otherPageIndex = 1;
	/**
	 * Reused by isPointInView so touch checks do not allocate a Rect each time.
	 */
	public Rect rectCache = null;

	
	/**
	 * Rebuilds the sub-type strip for a main category code. Code "0" hides the strip. Otherwise it
	 * finds the row in FilterOptions2.mainCategoryCodes that matches, starting the search at row
	 * 1, and copies that row's name and code groups without their first element, so strip item k
	 * is group element k + 1. A code that matches no row leaves empty arrays and an empty strip.
	 */
	public final void buildSubTypeBar(final String categoryCode) {
        // Cleared first so repeated calls do not stack items.
        subTypeContainer.removeAllViews();
        
        
        if(categoryCode.equals("0")){
         subTypeBar.setVisibility(View.GONE);
         horizontalScrollParent.setVisibility(View.GONE);
        } else {
         subTypeBar.setVisibility(View.VISIBLE);
         
         String[] names = null;
         String[] ids = null;
         for (int i = 1; i < FilterOptions2.mainCategoryCodes.length; i++) {
          if (FilterOptions2.mainCategoryCodes[i].equals(categoryCode)) {
           names = FilterOptions2.nameGroups[i];
           ids = FilterOptions2.codeGroups[i];
           break;
          }
         }
         // Each array is one shorter than the group because element 0 is skipped; e.g. a group of
         // 6 names yields 5 strip items.
         int len = names != null ? names.length - 1 : 0;
         int fullLen = names != null ? names.length : 0;
         
         subTypeNames = new String[len];
         subTypeIds = new String[len];
         subTypeLabels = new String[len];
         for (int i = 1; i < fullLen; i++) {
          int idx = i - 1;
          subTypeNames[idx] = names[i];
          subTypeIds[idx] = ids[i];
          subTypeLabels[idx] = names[i];
         }

         // Position of the item whose id equals subCategoryId; it stays 0 when none matches and is
         // handed to the arrow updater after layout.
         int indexSelected = 0;
         
         for (int i = 0; i < subTypeNames.length; i++) {
          final int position = i;
          final String subTypeName = subTypeNames[i];
          final String subTypeId = subTypeIds[i];
          final View subTypeView = View.inflate(this, R.layout.info_index_type_item_small,null);
          final TextView tv = (TextView) subTypeView.findViewById(R.id.tv_title);
          tv.setText(subTypeName);
          
          String subId = subTypeId;
          // Same highlight rule the handler and filterShopsByArea apply later: the matching id
          // gets the highlight color and all others grey.
          if(subId.equals(subCategoryId)) {
           tv.setTextColor(getResources().getColor(R.color.tabhost_yellow));
           indexSelected = position;
          } else {
           tv.setTextColor(0xFF4F4F4F);
          }
          
          
          subTypeContainer.addView(subTypeView, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

          subTypeView.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View arg0) {
                       String subId = subTypeIds[position];
                       String typeName = subTypeLabels[position];
                       
                       // "-1" marks the entry that opens the full class list
                       boolean isGengDuo = subId.equals("-1");
                       
                       // An id of "-1" opens the class screen with the current category code
                       // instead of filtering.
                       if (isGengDuo) {
                        Intent intent = new Intent(ShopSpecialList.this, PersonAYellowClass.class);
                        intent.putExtra("type", "shop");
                        intent.putExtra("pid", categoryCode);
                        String subStr="";
                        // The current sub-type name is sent only when both indexes are set; -1 in
                        // either leaves it empty.
                        if(typeSelected>=0&&subTypeSelected>=0)
                        {  subStr = FilterOptions2.nameGroups[typeSelected][subTypeSelected];}
                        intent.putExtra("subStr", subStr);
                        startActivity(intent);
                       } else {
                        // Clears the shared filter state before the new type choice is written
                        // into it.
                        FilterState.reset();
                        
                        categoryId = categoryCode;
                        subCategoryId = subId;

                        // Row index of the category in mainCategoryCodes, or 0 when no row
                        // matches; with subTypeIndex it points into FilterOptions2.nameGroups.
                        int levelId = 0;
                        for (int j = 1; j < FilterOptions2.mainCategoryCodes.length; j++) {
                         if (FilterOptions2.mainCategoryCodes[j].equals(categoryCode)) {
                          levelId = j;
                          break;
                         }
                        }

                        // Plus one because strip position 0 shows group element 1.
                        int subTypeIndex = position + 1;
                        
                        FilterState.levelId = levelId;
                        FilterState.areaId = subTypeIndex;
                        ShopSpecialList.this.typeSelected = levelId;
                        ShopSpecialList.this.subTypeSelected = subTypeIndex;
                        subAreaId = "";

                        // Key for the new choice; if it equals the stored key, this sub-type is
                        // already displayed.
                        paramsKey = categoryCode + subId + orderBy + areaId + nearbyMode;

                        if (!paramsKey.equals(prefs.getString("tempParams_shop"))) {
                         adapter.enabled = true;
                         typeButton.setText(typeName);
                         
                         // Paged loading for district mode with any order but "2"; otherwise the
                         // full id list is fetched.
                         if(nearbyMode.equals("0") && !orderBy.equals("2")){
                          resetAndLoadPage();
                         } else {
                          resetAndRequestList();
                         }
                         
                         // Scrolls the strip to centre the tapped item. totalWidth is the item's
                         // right edge plus 9dp, so the item's centre sits at totalWidth -
                         // itemWidth/2, and subtracting half the screen gives scrollX. E.g. five
                         // 200px items, position 4, 9dp = 27px on a 1080px screen: 1027 - (1080 +
                         // 200)/2 = 387.
                         int childCount = subTypeContainer.getChildCount();
                         if (childCount > 0 && position < childCount) {
                             int totalWidth = 0;
                             int townWidth = 0;
                             for (int i = 0; i <= position; i++) {
                                 View route = subTypeContainer.getChildAt(i);
                                 if (route != null) {
                                     totalWidth += route.getWidth();
                                     if (i == position) {
                                         townWidth = route.getWidth();
                                     }
                                 }
                             }
                             
                             totalWidth+=DensityUtils.dpToPx(ShopSpecialList.this, 9.0f);
                             
                             int scrollX = (int) (totalWidth - (screenWidthPx + townWidth) / 2.0f);
                             subTypeScroll.smoothScrollTo(scrollX, 0);
                         }
                         
                        } else {
                         // Tapping the sub-type already shown switches back to the whole category:
                         // sub id "0", index 0, and the main category name on the button.
                         adapter.enabled = true;
                            typeButton.setText(FilterOptions2.mainCategories[levelId]);
                            subCategoryId = "0";
                            subTypeSelected = 0;
                            paramsKey = categoryId + subCategoryId
                                    + orderBy + areaId + nearbyMode;
                            
                            if(nearbyMode.equals("0") && !orderBy.equals("2")){
                             resetAndLoadPage();
                            } else {
                             resetAndRequestList();
                            }
                         }
                       }
                      }
                     });
         }
         // Posted so it runs after the items just added, with the highlighted position.
         subTypeContainer.post(new ShopSpecialList$ArrowUpdater(this, indexSelected));
        }
       }
	
	/**
	 * Records whether the list is nearby or all-city, and calls onTabKeyChanged only when the
	 * value changes.
	 */
	public final void setAreaKey(String key) {
		if (!currentAreaKey.equals(key)) {
			currentAreaKey = key;
			onTabKeyChanged(key);
		}
	}

	public final void onTabKeyChanged(String key) {

	}

	/**
	 * Entry point of the favorite flow. isLoggedIn here only checks for a network; without one, a
	 * no-network toast is shown. With a stored uid and auto-login key, an auto-login runs first,
	 * and a success (what 2) refreshes sessionId and then toggles the favorite, while other
	 * results show their error. Without the keys, the login screen opens.
	 */
	public void checkLoginThenFavorite(final MapPoi mapPoi,
			final ImageView typeIcon) {
		boolean loginFlag = isLoggedIn();
		if (!loginFlag) {
			openLogin();
		} else {
			// Ignores taps while an auto-login or favorite request is running.
			if (requesting) {
				return;
			}

			String uid = prefs.getString("uid");
			String autoKey = prefs.getString("loginautokey");
			if (uid.equals("") || autoKey.equals("")) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
				requesting = true;
				AppUtils.autoLogin(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Cleared before the switch so the requesting guard in toggleFavorite
						// accepts the call made in case 2.
						requesting = false;

						switch (msg.what) {
						case 0:
							navigateTo(msg.getData().getString("errorStr"));
							break;
						case 1:
							navigateTo("请求超时，请检查网络后重试");
							break;
						case 2:
							sessionId = prefs.getString("userSessionID");
							toggleFavorite(mapPoi, typeIcon);
							break;
						case 3:

							navigateTo(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Level 1 marks a shop already in favorites (onResume sets it from the local liked record), so
	 * a delete is posted; any other level posts an add. requesting is set here and is not cleared
	 * in this method.
	 */
	public void toggleFavorite(final MapPoi mapPoi, final ImageView typeIcon) {
		if (requesting) {
			return;
		}
		requesting = true;
		if (mapPoi.getLevel() == 1) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", mapPoi.getKey());
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("controlAction", "dianpu/favoritesDelete");
			HttpHelper.postDefault(this, params, 0, new ShopSpecialList$UnfavoriteCallback(
					this, mapPoi, typeIcon));
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", mapPoi.getKey());
			params.put("sessionid", prefs.getString("userSessionID"));
			params.put("username", prefs.getString("user_name"));
			params.put("controlAction", "dianpu/favoritesAdd");
			HttpHelper.postDefault(this, params, 0, new ShopSpecialList$FavoriteCallback(this,
					mapPoi, typeIcon));
		}

	}


	/**
	 * Same auto-login pattern as the favorite flow, with two guards: favoriteRequesting covers the
	 * auto-login and commentRequesting covers the guestbook post. Each result branch clears
	 * favoriteRequesting, and the destroyed checks stop work after onDestroy.
	 */
	public void checkLoginThenComment(final MapPoi mapPoi) {
		boolean loginFlag = isLoggedIn();
		if (!loginFlag) {
			openLogin();
		} else {
			if (favoriteRequesting) {
				return;
			}
			if(commentRequesting){
				return;
			}
			String uid = prefs.getString("uid");
			String autoKey = prefs.getString("loginautokey");
			if (uid.equals("") || autoKey.equals("")) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
				favoriteRequesting = true;
				AppUtils.autoLogin(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (destroyed) {
							return;
						}
						switch (msg.what) {
						case 0:
							navigateTo(msg.getData().getString("errorStr"));
							favoriteRequesting = false;
							break;
						case 1:
							navigateTo("请求超时，请检查网络后重试");
							favoriteRequesting = false;
							break;
						case 2:
							favoriteRequesting = false;
							if (destroyed) {
								return;
							}
							submitGuestbook(mapPoi);
							break;
						case 3:

							navigateTo(msg.getData().getString("errorStr"));
							favoriteRequesting = false;
							break;
						default:
							break;
						}

					}
				});
			}
		}
	}

	/**
	 * Posts a guestbook entry of type "1" for the shop with the current session id.
	 * commentRequesting is set here and is not cleared in this method, so further posts wait until
	 * it is reset.
	 */
	public void submitGuestbook(final MapPoi mapPoi) {
		if (!isLoggedIn()) {
			openLogin();
			return;
		}
		if(commentRequesting){
			return;
		}
		commentRequesting = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", mapPoi.getKey());
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("type", "1");
		params.put("controlAction", "dianpu/saveGuestbook5.8.6");
		HttpHelper.postDefault(this, params, 0, new ShopSpecialList$CommentCheckCallback(this,
				mapPoi));
	}

	/**
	 * Rebuilds shopList from filteredShopList using the selected pair in
	 * YellowPageData.distanceRanges against each shop's weight. {-1,-1} keeps every shop, an upper
	 * bound of -1 keeps weights above the lower bound, and any other pair keeps low < weight <=
	 * high. E.g. with {2, 5}, weights 3 and 5 pass and 2 does not. The footer then shows the
	 * end-of-data text.
	 */
	public final void filterShopsByPrice(int selection) {
		shopList.clear();
		int[] range = YellowPageData.distanceRanges[selection];
		int low = range[0];
		int high = range[1];

		if (low == -1 && high == -1) {
			shopList.addAll(filteredShopList);
		} else {
			int size = filteredShopList.size();
			if (high == -1) {
				for (int i = 0; i < size; i++) {
					MapPoi m = filteredShopList.get(i);
					if (m.getWeight() > low) {
						shopList.add(m);
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					MapPoi m = filteredShopList.get(i);
					float price = m.getWeight();
					if (price > low && price <= high) {
						shopList.add(m);
					}
				}
			}
		}
		footerProgress.setVisibility(View.GONE);
		footerText.setText("没有更多数据了");
		loadingLayout.setVisibility(View.GONE);
		// Rebinding is posted so it runs after the current message finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
			}
		}, 1);
	}

	/**
	 * Distance filter and local pager for list mode. On page 1 it rebuilds filteredPageShops from
	 * pendingShops using the selected range; later pages reuse that filtered list. It then cuts
	 * page pageIndex into pageShops and a comma list of ids and hands them to loadShopPage.
	 */
	public void filterShopsByArea(int selection) {
		if (pageIndex == 1) {
			filteredShopList.clear();
			filteredPageShops.clear();
			int[] range = YellowPageData.distanceRanges[selection];
			int low = range[0];
			int high = range[1];

			if (low == -1 && high == -1) {
				filteredPageShops.addAll(pendingShops);
			} else {
				int size = pendingShops.size();
				if (high == -1) {
					for (int i = 0; i < size; i++) {
						ScoredItem scoredItem = pendingShops.get(i);
						float distance = scoredItem.getWeight();
						// Shops without a distance carry weight -1 from the response callback; an
						// open-ended range keeps them, and a bounded range drops them.
						if (distance > low || distance == -1) {
							filteredPageShops.add(scoredItem);
						}
					}
				} else {
					for (int i = 0; i < size; i++) {
						ScoredItem scoredItem = pendingShops.get(i);
						float distance = scoredItem.getWeight();
						if (distance > low && distance <= high) {
							filteredPageShops.add(scoredItem);
						}
					}
				}
			}
		}
		// Nothing is in range: the key is stored as displayed, the list is emptied with the
		// end-of-data footer, and the strip highlight is redrawn to match subCategoryId.
		if (filteredPageShops.size() == 0) {
			prefs.putString("tempParams_shop", paramsKey);
			shopList.clear();
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);

			int childCount = subTypeContainer.getChildCount();
			int subTypeIdsLen = subTypeIds != null ? subTypeIds.length : 0;
			if (childCount > 0 && subTypeIdsLen > 0) {
				for (int i = 0; i < childCount && i < subTypeIdsLen; i++) {
					View child = subTypeContainer.getChildAt(i);
					if (child != null) {
						TextView tv = (TextView) child.findViewById(R.id.tv_title);
						String subId = subTypeIds[i];

						if (subId.equals(subCategoryId)) {
							tv.setTextColor(getResources().getColor(R.color.tabhost_yellow));
						} else {
							tv.setTextColor(0xFF4F4F4F);
						}
					}
				}
			}
		} else {
			// Page bounds over the filtered list; e.g. with 45 matches, page 1 takes 0..19, page 2
			// takes 20..39, page 3 takes 40..44, and page 4 starts at 60 and takes nothing.
			startIndex = (pageIndex - 1) * PAGE_SIZE;
			endIndex = pageIndex * PAGE_SIZE;
			int size = filteredPageShops.size();

			shopIdsCsv = "";
			pageShops.clear();
			for (int i = startIndex; i < endIndex && i < size; i++) {
				ScoredItem pageInfo = filteredPageShops.get(i);
				if (i == startIndex) {
					shopIdsCsv += pageInfo.getName();
				} else {
					shopIdsCsv += "," + pageInfo.getName();
				}
				pageShops.add(pageInfo);
			}
			// An empty id list means the slice ran past the end, so paging stops instead of
			// calling the loader.
			if (AppUtils.isBlank(shopIdsCsv)) {
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				loadingLayout.setVisibility(View.GONE);
				hasNextPage = false;
			} else {
				loadShopPage();
			}
		}
	}

	/**
	 * Back handling: closes any open tab panel, and finishes the screen only when no panel was
	 * open. isHidden still reports the state before this uncommitted transaction, so it shows
	 * which panel was visible.
	 */
	public void closeTabsOrFinish() {
		boolean closed = false;
		if (tabFragments != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < tabFragments.length; i++) {
				ft.hide(tabFragments[i]);
				if (!tabFragments[i].isHidden()) {
					ft.hide(tabFragments[i]);
					tabCheckBoxes[i].setChecked(false);
					closed = true;
				}
			}
			ft.commit();
		}
		if (closed) {
			return;
		}
		finishWithTabHost();
	}
	
	/**
	 * Callback from the type panel. It writes the choice into the fields and FilterState, closes
	 * the panel, and returns early when the new key equals the stored one. Otherwise it rebuilds
	 * the strip and reloads. District mode pages through the loader, except order "1" with a valid
	 * location; that case, nearby mode and order "2" fetch the full id list.
	 */
	@Override
	public void onTypeSelected(String category, String subCategory, int levelId, int areaId, String typeName) {
		FilterState.reset();
		categoryId = category;
		subCategoryId = subCategory;
		FilterState.levelId = levelId;
		FilterState.areaId = areaId;
		ShopSpecialList.this.typeSelected = levelId;
		ShopSpecialList.this.subTypeSelected = areaId;
		subAreaId = "";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(tabFragments[0]);
		// Allows state loss, so the hide still commits if the callback arrives after the activity
		// state was saved.
		ft.commitAllowingStateLoss();
		tabCheckBoxes[0].setChecked(false);
		paramsKey = categoryId + subCategoryId + orderBy + this.areaId + nearbyMode;
		
		if (paramsKey.equals(prefs.getString("tempParams_shop"))) {
			return;
		}

		buildSubTypeBar(category);
        FilterState.statusCode = categoryId;
        FilterState.sourceCode = subCategoryId;
        FilterState.levelId = typeSelected;
        FilterState.areaId = subTypeSelected;
        FilterState.versionCode = orderBy;
        FilterState.regionName = "";
        adapter.enabled = true;
        typeButton.setText(typeName);
        if(nearbyMode.equals("0")&&!orderBy.equals("2")){
        	if(orderBy.equals("1")){
        		if(isLocationValid()){
        			resetAndRequestList();
        		} else {
        			resetAndLoadPage();
        		}
        	} else {
         resetAndLoadPage();
        	}
        } else {
         resetAndRequestList();
        }
	}


	/**
	 * Order id 1 needs a usable location and is refused with a GPS toast otherwise; this check
	 * runs before any state changes. The parameter orderBy shadows the field, which is why the
	 * field is assigned through ShopSpecialList.this.
	 */
	@Override
	public void onSortSelected(String orderBy, String sortName, int orderId) {
		if (orderId == 1 && !isLocationValid()) {
			navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
			return;
		}
		
		FilterState.reset();
		
		ShopSpecialList.this.orderBy = orderBy;
		FilterState.orderId = orderId;
		ShopSpecialList.this.sortSelected = orderId;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(tabFragments[1]);
		ft.commit();
		tabCheckBoxes[1].setChecked(false);

		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyMode;
		
		if (paramsKey.equals(prefs.getString("tempParams_shop"))) {
			return;
		}
		
		FilterState.statusCode = categoryId;
        FilterState.versionCode = orderBy;
        FilterState.regionName = "";
        adapter.enabled = true;
        sortButton.setText(sortName);
        if(nearbyMode.equals("0")&&!orderBy.equals("2")){
        	if(orderBy.equals("1")){
        		if(isLocationValid()){
        			resetAndRequestList();
        		} else {
        			resetAndLoadPage();
        		}
        	} else {
        		resetAndLoadPage();
        	}
        } else {
         resetAndRequestList();
        }
	}

	/**
	 * tabType "0" selects a district and "1" a distance ring around the last saved location.
	 * Nearby mode requires the stored country not to be "CN" and at least one saved coordinate to
	 * be non-zero. The key is rebuilt and the area panel closed before the key is compared with
	 * the stored one.
	 */
	@Override
	public void onAreaSelected(String tabType, String tabName, int tabIndex, int resMoneyId,String strValue) {
		if(tabType.equals("1"))
		{
			if(prefs.getString("locationCountry").equals("CN"))
			{
				navigateTo("您所在的国家不支持");
				return;
			}
			String loLong = prefs.getString("lastLocationLongitude");
			String loLa = prefs.getString("lastLocationLatitude");
			float longitude = 0;
			float latitude = 0;
			if(AppUtils.isNotBlank(loLong))
				longitude = Float.parseFloat(loLong);
			if(AppUtils.isNotBlank(loLa))
				latitude = Float.parseFloat(loLa);
			if(longitude==0&&latitude==0)
			{
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
			
		}
		
		
		if (tabType.equals("0")) {
			nearbyMode = "0";
			areaId = tabName;
			
		} else if(tabType.equals("1")) {
			nearbyMode = "1";
			areaId = "0";
			
		}
		
		
		paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyMode;

	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.hide(tabFragments[2]);
	    ft.commit();
	    tabCheckBoxes[2].setChecked(false);
	    
		// Same key in nearby mode: the id list is already fetched, so choosing a different ring
		// (resMoneyId) only restarts local paging from page 1 over pendingShops, with no new
		// request.
		if (paramsKey.equals(prefs.getString("tempParams_shop"))) {
			if(nearbyMode.equals("1"))
			{
				if(prefs.getString("locationCountry").equals("CN"))
				{
					navigateTo("您所在的国家不支持");
					return;
				}
				
				String loLong = prefs.getString("lastLocationLongitude");
				String loLa = prefs.getString("lastLocationLatitude");
				float longitude = 0;
				float latitude = 0;
				if(AppUtils.isNotBlank(loLong))
					longitude = Float.parseFloat(loLong);
				if(AppUtils.isNotBlank(loLa))
					latitude = Float.parseFloat(loLa);
				if(longitude==0&&latitude==0)
				{
					navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
					return;
				}
				
								
				if(this.areaSubIndex!=resMoneyId)
				{
					pageIndex = 1;
					hasNextPage = true;
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					areaSubIndex = resMoneyId;
					areaButton.setText(strValue);
					areaLabel = "所有地区";
					topStr="";
					otherPageIndex = 1;
					filterShopsByArea(areaSubIndex);
				}
			}
			return;
		}
		
		this.areaTabIndex = tabIndex;
		if(tabType.equals("0"))
		{ 
			// A district chosen while order is "2": nearbyMode stays "0", but the full id list is
			// fetched after the same location checks.
			if(orderBy.equals("2"))
			{
				
				if(prefs.getString("locationCountry").equals("CN"))
				{
					navigateTo("您所在的国家不支持");
					return;
				}
				
				String loLong = prefs.getString("lastLocationLongitude");
				String loLa = prefs.getString("lastLocationLatitude");
				float longitude = 0;
				float latitude = 0;
				if(AppUtils.isNotBlank(loLong))
					longitude = Float.parseFloat(loLong);
				if(AppUtils.isNotBlank(loLa))
					latitude = Float.parseFloat(loLa);
				if(longitude==0&&latitude==0)
				{
					navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
					return;
				}
				
						
				areaSubIndex = 0;
				subAreaId = "";
				adapter.enabled = true;
				areaButton.setText(strValue);
				areaLabel = "所有地区";
				
				resetAndRequestList();
				
			}
			else
			{
				nearbyMode = "0";
				areaId = tabName;
				areaSelected = resMoneyId;
				subAreaId = "";
				adapter.enabled = true;
		        areaButton.setText(strValue);
		        areaLabel = strValue;
		        
		        // Order "1" uses the full list when a location is available and falls back to
		        // paged loading otherwise.
		        if(orderBy.equals("1")){
		        	if(isLocationValid()){
		        		resetAndRequestList();
		        	} else {
		        		resetAndLoadPage();
		        	}
		        } else {
		        resetAndLoadPage();
		        }
			}
		}
		else
		{
			
			if(prefs.getString("locationCountry").equals("CN"))
			{
				navigateTo("您所在的国家不支持");
				return;
			}
			
			String loLong = prefs.getString("lastLocationLongitude");
			String loLa = prefs.getString("lastLocationLatitude");
			float longitude = 0;
			float latitude = 0;
			if(AppUtils.isNotBlank(loLong))
				longitude = Float.parseFloat(loLong);
			if(AppUtils.isNotBlank(loLa))
				latitude = Float.parseFloat(loLa);
			if(longitude==0&&latitude==0)
			{
				navigateTo("GPS定位失败，请检查手机是否开启后再次重试");
				return;
			}
			
			
			// Nearby: clears the district selection to -1 and fetches the full list with
			// distances.
			nearbyMode = "1";
			areaId = "0";
			areaSelected = -1;
			areaSubIndex = resMoneyId;
			subAreaId = "";
			adapter.enabled = true;
	        areaButton.setText(strValue);
	        areaLabel = "所有地区";
			
	        resetAndRequestList();
		}
	}

	/**
	 * A press on the header image closes all tab panels. A move over the header while any panel is
	 * open is consumed, so the list under the panel does not scroll. All other events pass
	 * through.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (isPointInView(headerImage, x, y)) {
				if(tabFragments!=null){
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					for (int i = 0; i < tabFragments.length; i++) {
						ft.hide(tabFragments[i]);
						if (!tabFragments[i].isHidden()) {
							ft.hide(tabFragments[i]);
							tabCheckBoxes[i].setChecked(false);
						}
					}
					ft.commit();
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (isPointInView(headView, x, y)) {
				if(tabFragments!=null){
					getSupportFragmentManager().beginTransaction();
					boolean needToHide = false;
					for (int i = 0; i < tabFragments.length; i++) {
						if (!tabFragments[i].isHidden()) {
							needToHide = true;
						}
					}
					if (needToHide) {
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * Builds the view's rectangle in screen coordinates: getDrawingRect supplies the size plus
	 * scroll offset, left and top become the screen position, and right and bottom are shifted by
	 * it. E.g. a 1080x400 view at (0, 300) with no scroll gives (0,300)-(1080,700).
	 */
	public final boolean isPointInView(View view, int x, int y) {
		if (rectCache == null) {
			rectCache = new Rect();
		}

		view.getDrawingRect(rectCache);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		rectCache.left = location[0];
		rectCache.top = location[1];
		rectCache.right += location[0];
		rectCache.bottom += location[1];

		return rectCache.contains(x, y);
	}
	
	public final void validateLocation() {
		boolean isCN = prefs.getString("locationCountry").equals("CN") ? false : true;
		if (isCN) {
			String loLong = prefs.getString("lastLocationLongitude");
			String loLa = prefs.getString("lastLocationLatitude");
			float longitude = 0;
			float latitude = 0;
			if(AppUtils.isNotBlank(loLong))
				longitude = Float.parseFloat(loLong);
			if(AppUtils.isNotBlank(loLa))
				latitude = Float.parseFloat(loLa);
		}
	}
	
	/**
	 * True only when the stored country is not "CN" and at least one saved coordinate parses to
	 * non-zero; blank strings count as 0, so a missing location returns false.
	 */
	public final boolean isLocationValid() {
		if (prefs.getString("locationCountry").equals("CN")) {
			return false;
		} else {
			String loLong = prefs.getString("lastLocationLongitude");
			String loLa = prefs.getString("lastLocationLatitude");
			float longitude = 0;
			float latitude = 0;
			if(AppUtils.isNotBlank(loLong))
				longitude = Float.parseFloat(loLong);
			if(AppUtils.isNotBlank(loLa))
				latitude = Float.parseFloat(loLa);
			if(longitude==0&&latitude==0)
				return false;
			return true;
		}
	}
	
	/**
	 * Hides every panel and unchecks the ones that were open, using the same isHidden check as
	 * closeTabsOrFinish.
	 */
	public void hideAllFragments(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabFragments.length; i++) {
			ft.hide(tabFragments[i]);
			if (!tabFragments[i].isHidden()) {
				ft.hide(tabFragments[i]);
				tabCheckBoxes[i].setChecked(false);
			}
		}
		ft.commit();
	}
	
	/**
	 * Unchecks every tab and adds a hide for every panel to the caller's transaction; the caller
	 * commits it.
	 */
	public void hideAllTabs(FragmentTransaction ft){
		for (int i = 0; i < tabCheckBoxes.length; i++) {
			tabCheckBoxes[i].setChecked(false);
		}
		for (int i = 0; i < tabFragments.length; i++) {
			ft.hide(tabFragments[i]);
		}
	}
	/**
	 * Moves the panel container down to the header's bottom edge (top plus height), which changes
	 * as the header scrolls with the list. With no previous tab, this panel opens. The same tab
	 * toggles its panel and check box. A different tab hides all panels and opens this one. The
	 * tapped view then becomes activeTabButton.
	 */
	public void toggleTabSelection(View v,
			InfosPerYpAreaButton_NoBottomLine tabButton, CheckBox checkBox,Fragment tabFragment) {
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
		mParams.setMargins(0, headView.getHeight() + headView.getTop(), 0, 0);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		boolean isChecked = checkBox.isChecked();

		if (activeTabButton == null) {
			checkBox.setChecked(true);
			ft.show(tabFragment);
		} else {
			if (activeTabButton == tabButton) {
				if(tabFragment.isHidden()){
					ft.show(tabFragment);
				}else{
					ft.hide(tabFragment);
				}
				checkBox.setChecked(!isChecked);
			} else {
				hideAllTabs(ft);
				ft.show(tabFragment);
				checkBox.setChecked(true);
			}
		}
		activeTabButton = (InfosPerYpAreaButton_NoBottomLine) v;
		ft.commit();
	}
	
	/**
	 * Finds the fixed views and wires their clicks. The footer is added as non-selectable, and the
	 * endless scroll listener drives paging through ScrollLoadController.
	 */
	public void initViews() {
		currentAreaKey = ALL_CITY_TAG;
		lastTabValue = "0";
		rl_left_button = (RelativeLayout) findViewById(R.id.btn_left);
		rl_left_button.setOnClickListener(this);

		subTypeBar = (LinearLayout) findViewById(R.id.include_class);
		subTypeContainer = (LinearLayout) findViewById(R.id.hsv_view);
		subTypeScroll = (HorizontalScrollView) findViewById(R.id.hsv_view_parent);
		horizontalScrollParent = (RelativeLayout) findViewById(R.id.rl_horizontal_scroll_view);
		moveButton = (RelativeLayout) findViewById(R.id.rl_move);
		moveButton.setOnClickListener(this);
		
		noWifiLayout = (LinearLayout) findViewById(R.id.include_nowifi);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
		refreshText.setOnClickListener(this);
		loadingImage = (LoadingImageView) findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();
		listView = (ListView) findViewById(R.id.infos_list_view);		
		footerView = View.inflate(this, R.layout.listview_footer, null);

		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView
				.findViewById(R.id.getmore_textview);
		
		app = MyApplication.getInstance();

		listView.setOnScrollListener(new EndlessScrollListener(new ScrollLoadController()));
		
		listView.addFooterView(footerView,null,false);
		listView.setVisibility(View.VISIBLE);
		// Calls onTabKeyChanged directly because setAreaKey only calls it when the key changes.
		onTabKeyChanged(currentAreaKey);

        fragmentContainer=(FrameLayout) findViewById(R.id.fragment_container);
	}

	/**
	 * Creates the handler, the list and the adapter. List tags "2", TAG_YULE_DAREN and
	 * TAG_SHOPPING_RENQI use the "renqi_canting" style; every other tag uses "remen_xindian". It
	 * then starts the first load: with a preset area it follows the usual mode rule, and otherwise
	 * it goes straight to the paged loader.
	 */
	public void initData() {
		handler = new ShopListMessageHandler();
		shopList = new ArrayList<MapPoi>();
		if (listTag.equals("1")) {
			adapter = new ShopListAdapter4(this, shopList, "remen_xindian");
		} else if (listTag.equals("2")) {
			adapter = new ShopListAdapter4(this, shopList, "renqi_canting");
		} else if (listTag.equals(TAG_YULE_DAREN)) {
			adapter = new ShopListAdapter4(this, shopList, "renqi_canting");
		} else if (listTag.equals(TAG_YULE_REMEN)) {
			adapter = new ShopListAdapter4(this, shopList, "remen_xindian");
		} else if (listTag.equals(TAG_SHOPPING_RENQI)) {
			adapter = new ShopListAdapter4(this, shopList, "renqi_canting");
		} else if (listTag.equals(TAG_SHOPPING_REMEN)) {
			adapter = new ShopListAdapter4(this, shopList, "remen_xindian");
		} else {
			adapter = new ShopListAdapter4(this, shopList, "remen_xindian");
		}
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);

		filteredShopList = new ArrayList<MapPoi>();
		if (hasArea) {
			paramsKey = categoryId + subCategoryId + orderBy + areaId
					+ nearbyMode;
			
			if(nearbyMode.equals("0")&&!orderBy.equals("2")){
				if(orderBy.equals("1")){
					if(isLocationValid()){
						resetAndRequestList();
					} else {
						loadShopPage();
					}
				} else {
					loadShopPage();
				}
			} else {
	           // Ids already fetched are filtered locally instead of being requested again.
	           if(pendingShops.size()==0){
	            resetAndRequestList();
	           } else {
	            filterShopsByArea(areaSubIndex);
	           }
			}
			
		} else {
			paramsKey = categoryId + subCategoryId + orderBy + areaId
					+ nearbyMode;
			loadShopPage();
		}
	}

	/**
	 * The banner and the three tab buttons sit in a list header, so they scroll with the rows;
	 * this is why toggleTabSelection and dispatchTouchEvent read the header position when they
	 * run. The banner images depend on listTag, and any other tag hides the banner.
	 */
	public void addHeaderView() {
		headView = View.inflate(this, R.layout.include_shop_special_list_header,
				null);
		listView.addHeaderView(headView);
		headerImageLayout = (RelativeLayout) headView.findViewById(R.id.rl_img);
		headerImageLayout.setVisibility(View.VISIBLE);

		headerImage = (ImageView) headView.findViewById(R.id.img);
		headerTitleImage = (ImageView) headView.findViewById(R.id.img_title);
		if (listTag.equals("1")) {
			headerImage.setImageResource(R.drawable.shop_remen_xindian_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_remen_xindian_title);
		} else if (listTag.equals("2")) {
			headerImage.setImageResource(R.drawable.shop_renqi_canting_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_renqi_canting_title);
		} else if (listTag.equals(TAG_YULE_DAREN)) {
			headerImage.setImageResource(R.drawable.shop_yule_daren_tandian_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_yule_daren_tandian_title);
		} else if (listTag.equals(TAG_YULE_REMEN)) {
			headerImage.setImageResource(R.drawable.shop_yule_remen_xindian_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_yule_remen_xindian_title);
		} else if (listTag.equals(TAG_SHOPPING_RENQI)) {
			headerImage.setImageResource(R.drawable.shop_shopping_renqi_haodian_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_shopping_renqi_haodian_title);
		} else if (listTag.equals(TAG_SHOPPING_REMEN)) {
			headerImage.setImageResource(R.drawable.shop_shopping_remen_xindian_header_bg);
			headerTitleImage.setBackgroundResource(R.drawable.shop_shopping_remen_xindian_title);
		} else {
			headerImageLayout.setVisibility(View.GONE);
		}
		
		buttonLayout = (LinearLayout) headView.findViewById(R.id.ll_btn);
		typeButton = (InfosPerYpAreaButton_NoBottomLine) headView.findViewById(R.id.btn1);
		sortButton = (InfosPerYpAreaButton_NoBottomLine) headView.findViewById(R.id.btn2);
		areaButton = (InfosPerYpAreaButton_NoBottomLine) headView.findViewById(R.id.btn3);
		
		
		// The button label is chosen by category rows 1, 2 or 3 of mainCategoryCodes; other codes
		// keep the layout text.
		if (categoryId.equals(FilterOptions2.mainCategoryCodes[1]))
		{
			typeButton.setText("美食");
		}
		else if(categoryId.equals(FilterOptions2.mainCategoryCodes[2]))
		{
			typeButton.setText("休闲娱乐");
		}
		else if(categoryId.equals(FilterOptions2.mainCategoryCodes[3]))
        {
            typeButton.setText("购物");
        }
		
		sortButton.setText("智能排序");
		areaButton.setText("全部商区");
		
		sortButton.setRightLineGone();

		// Must match the order of tabFragments in setupFragments: type, sort, area.
		tabCheckBoxes = new CheckBox[] {
				typeButton.getCheckBtn(),
				sortButton.getCheckBtn(),
				areaButton.getCheckBtn(),
				};
		typeButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
	}
	
	/**
	 * Adds all three panels hidden into one container; their visibility is toggled later. The type
	 * panel gets a category name chosen from the same rows 1..3 as the header label.
	 */
	public void setupFragments(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

	    typeFragment = new FragmentShopTypeList_Meishi();
	    if(categoryId.equals(FilterOptions2.mainCategoryCodes[1]))
		{
	    	typeFragment.setCategory("meishi");
		}
		else if(categoryId.equals(FilterOptions2.mainCategoryCodes[2]))
		{
			typeFragment.setCategory("yule");
		}
		else if(categoryId.equals(FilterOptions2.mainCategoryCodes[3]))
        {
			typeFragment.setCategory("gouwu");
        }
	    areaFragment = new FragmentShopAreaList_2023();
	    sortFragment = new FragmentShopSortList_New();

	    
	    ft.add(R.id.fragment_container, typeFragment);
	    ft.add(R.id.fragment_container, areaFragment);
	    ft.add(R.id.fragment_container, sortFragment);
	    ft.hide(areaFragment);
	    ft.hide(typeFragment);
	    ft.hide(sortFragment);
	    
	    // The array order (type, sort, area) pairs with tabCheckBoxes; the order of the add calls
	    // above does not matter.
	    tabFragments=new Fragment[]{typeFragment,sortFragment,areaFragment};

	    ft.commit();
	}

	/**
	 * Fetches the full id list, with distances, for the current filters. isLoggedIn only checks
	 * for a network; without one, the no-network layout is shown. The static
	 * ShopActivityLoader.loading flag blocks this while any load runs. The flag is set before
	 * posting, and ShopListResponseCallback clears it for every outcome.
	 */
	public void requestShopList() {
		if (!isLoggedIn()) {
			listView.setVisibility(View.GONE);
			openLogin();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (!ShopActivityLoader.loading) {
			if (filteredShopList.size() == 0 && listView.getVisibility() == View.GONE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startSpinning();
			}
			FilterState.statusCode = categoryId;
			FilterState.sourceCode = subCategoryId;
			FilterState.versionCode = orderBy;
			FilterState.regionId = areaId;
			FilterState.regionName = "";
			validateLocation();
			ShopActivityLoader.loading = true;
			// Cleared before the request so stale ids never mix with the new response.
			pendingShops.clear();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("controlAction", "dianpu/listhuodong");
			params.put("pid", categoryId);
			params.put("catid", subCategoryId);
			params.put("orderby", orderBy);
			params.put("areaid", areaId);
			params.put("nearby", nearbyMode);
			String loLong = prefs.getString("lastLocationLongitude");
			String loLa = prefs.getString("lastLocationLatitude");
			params.put("longitude", loLong);
			params.put("latitude", loLa);
			// the server expects "1" for the new-shop lists and "2" for the popular ones
			String tag = listTag;
			if (!tag.equals(TAG_YULE_DAREN) && !tag.equals(TAG_SHOPPING_RENQI)) {
				if (tag.equals(TAG_YULE_REMEN) || tag.equals(TAG_SHOPPING_REMEN)) {
					tag = "1";
				}
			} else {
				tag = "2";
			}
			params.put("tag", tag);
			ShopActivityLoader.loading = true;
			HttpHelper.postDefault(this, params, 0, new ShopListResponseCallback());
		}
	}

	/**
	 * Starts one paged load with ShopActivityLoader. It does nothing when hasNextPage is false or
	 * another load holds the static loading flag. Each call builds a new loader from the current
	 * page numbers, the id slice and the values returned by the previous result, and passes it
	 * filteredShopList and the handler.
	 */
	public final void loadShopPage() {
		if (!isLoggedIn()) {
			listView.setVisibility(View.GONE);
			openLogin();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}
		noWifiLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (!hasNextPage) {
			return;
		}
		if (!ShopActivityLoader.loading) {
			if (filteredShopList.size() == 0 && listView.getVisibility() == View.GONE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startSpinning();
			}
			FilterState.statusCode = categoryId;
			FilterState.sourceCode = subCategoryId;
			FilterState.versionCode = orderBy;
			FilterState.regionId = areaId;
			FilterState.regionName = "";
			validateLocation();
			ShopActivityLoader.loading = true;
			shopLoader = new ShopActivityLoader(this, filteredShopList, handler, categoryId, subCategoryId,
					areaId, orderBy, "" + pageIndex, nearbyMode, shopIdsCsv, pageShops, topStr,
					noReviewsStr, otherPageIndex, listTag);
			shopLoader.loadActivities();
		}
	}


	@Override
	public void finish() {
		// Removes this screen from the application's activity stack before finishing, then plays
		// the reverse slide.
		MyApplication.getInstance().removeActivity(ShopSpecialList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	
	/**
	 * When the screen was opened from a push and is the only activity on the app stack, starts the
	 * tab host with CLEAR_TOP before finishing, so the app stays on the tab host when this screen
	 * closes.
	 */
	public final void finishWithTabHost() {
		if (isPushLaunch && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(this, TabHostAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * A restored instance is handed to ActivityRestoreHelper, and none of the setup below runs.
	 * Otherwise the setup fetches server urls when there is no token, sets up the layout and
	 * status bar, reads screen metrics and resets the stored key to "" so the first load never
	 * matches it. It then reads the intent extras and calls initViews, buildSubTypeBar,
	 * addHeaderView, setupFragments, updateTabLabels and initData in that order, each step using
	 * views or arrays made by an earlier one.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			ActivityRestoreHelper.handleRestore(this);
		    return;
		  }
		
		if(ApiConstants.userToken.equals(""))
		{
			AppUtils.initServerUrls(this);
		}
		
		pendingRefresh = false;
		this.setContentView(R.layout.act_special_shop_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		setImmersionBarConfig(helper);
		
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);
		// E.g. 1080px at density 3.0 gives 360dp; the pixel width is used to centre strip items.
		screenWidthDp = (int) (d.widthPixels / d.density);
		screenWidthPx = getWindowManager().getDefaultDisplay().getWidth();
		scrollStep = DensityUtils.dpToPx(this, 90.0f);
		currentInstance = this;

		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		prefs.putString("tempParams_shop", "");
		sessionId = prefs.getString("userSessionID");

		Intent intent = getIntent();
		listTag = intent.getStringExtra("tag");
		
		// A missing or blank tag falls back to "0", which picks the default adapter style and
		// hides the banner.
		if(AppUtils.isBlank(listTag))
		{
			listTag = "0";
		}
		isPushLaunch = intent.getBooleanExtra("isPush", false);

		hasArea = intent.getBooleanExtra("isHaveArea", false);
		// With a preset area, district mode is forced, and the area id and district index come
		// from the extras.
		if (hasArea) {
			intent.getStringExtra("nearby");
			nearbyMode = "0";
			int subAreaLock = intent.getIntExtra("subAreaLock", 0);
			if (nearbyMode.equals("0")) {
				areaTabIndex = 0;
				areaId = intent.getStringExtra("aid");
				areaSelected = subAreaLock;
				areaSubIndex = 0;
			}
		}
		initViews();
		buildSubTypeBar(categoryId);
		addHeaderView();
		setupFragments();
		updateTabLabels();
		initData();
	}

	/**
	 * On every resume after the first, a changed session id means a login or logout happened
	 * elsewhere. Each row's favorite level is then rebuilt: 0 for every shop when logged out,
	 * otherwise 1 for shops in the local liked record.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// A restored instance skipped setup in onCreate, so nothing below runs for it.
		if (savedState != null) {
			return;
		}
		dismissLoadingDialog();

		if (firstResume) {
			firstResume = false;
		} else {
			String newSessionId = prefs.getString("userSessionID");
			if (!newSessionId.equals(sessionId)) {
				sessionId = newSessionId;
				if (adapter != null && AppUtils.isListNotEmpty(shopList)) {
					boolean isLogin = !prefs.getString("uid").equals("")
							&& !prefs.getString("loginautokey").equals("");
					int len = shopList.size();
					for (int i = 0; i < len; i++) {
						MapPoi mapPoi = shopList.get(i);
						if (!isLogin) {
							mapPoi.setLevel(0);
						} else {
							if (AppUtils.isLiked(this, "shoucang_shop", mapPoi.getKey())) {
								mapPoi.setLevel(1);
							} else {
								mapPoi.setLevel(0);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}


	/**
	 * Tab buttons open their panel and move its list to the saved index, turning -1 into 0 first.
	 * The left button leaves the screen, rl_move scrolls the strip by 90dp, and refresh retries
	 * using the mode rule, reusing fetched ids when there are any.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			toggleTabSelection(v, typeButton, tabCheckBoxes[0],tabFragments[0]);
			
			if(typeSelected==-1){
				typeSelected = 0;
			}
			if(subTypeSelected==-1){
				subTypeSelected = 0;
			}
			typeFragment.typeAdapter.selectedPosition = subTypeSelected;
			typeFragment.typeAdapter.notifyDataSetChanged();
			typeFragment.typeList.setSelection(subTypeSelected);
			break;
		case R.id.btn2:
			toggleTabSelection(v, sortButton, tabCheckBoxes[1],tabFragments[1]);
			if(sortSelected==-1){
				sortSelected = 0;
			}
			sortFragment.areaAdapter.selectedPosition = sortSelected;
			sortFragment.areaAdapter.notifyDataSetChanged();
			sortFragment.areaListView.setSelection(sortSelected);
			break;
		case R.id.btn3:
			toggleTabSelection(v, areaButton, tabCheckBoxes[2],tabFragments[2]);
			
			if(areaSelected==-1){
				areaSelected = 0;
			}
			if(areaTabIndex==-1){
				areaTabIndex = 0;
			}
			// Area panel tab 0 lists districts and uses areaSelected; tab 1 lists distance rings
			// and uses areaSubIndex.
			if(areaTabIndex==0){
				areaFragment.subAdapter.setSelectedPosition(areaSelected);
				areaFragment.subAreaList.setSelection(areaSelected);
			} else if(areaTabIndex==1){
				areaFragment.subAdapter.setSelectedPosition(areaSubIndex);
				areaFragment.subAreaList.setSelection(areaSubIndex);
			}
			break;
		case R.id.btn_left:
			finishWithTabHost();
			break;
		case R.id.btn_map:
			
			Intent intent = new Intent();
			intent.setClass(this, MyGoogleMapShop.class);
			intent.putExtra("pid", categoryId);
			intent.putExtra("sid", subCategoryId);
			this.startActivity(intent);
			
			break;
		case R.id.rl_move:
			if (horizontalScrollParent.getVisibility() == View.VISIBLE) {
				subTypeScroll.smoothScrollTo(subTypeScroll.getScrollX() + scrollStep, 0);
			}
			break;
		case R.id.tv_refresh:
			if (nearbyMode.equals("0") && !orderBy.equals("2")) {
				loadShopPage();
			} else {
               if (pendingShops.size() == 0) {
               resetAndRequestList();
               } else {
               filterShopsByArea(areaSubIndex);
               }
			}
			break;
		default:
			break;
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel first; only with no panel open does the screen finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 closeTabsOrFinish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The dialog is built once and reused until dismissLoadingDialog drops it; the next show then
	 * builds a new one.
	 */
	@Override
	public void showLoadingDialog(String msg)
	{
		if(loadingDialog==null) {
		loadingDialog = new DimDialog(this,R.style.dialog_loading);
		loadingDialog.setContentViewWithDim(R.layout.dialog_loading,0.6f);
		loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
		}
		if(loadingText!=null) {
			loadingText.setText(msg);
		}
	    loadingDialog.show();
	}
	
	@Override
	public void dismissLoadingDialog()
	{
		if(loadingDialog!=null) {
		loadingDialog.dismiss();
		loadingDialog = null;
		}
	}

	
	/**
	 * With fitsSystemWindowsBoolean true, the system status bar is tinted. Otherwise a placeholder
	 * bar in the layout is coloured and, when MyApplication.launchCount is positive, given that
	 * many pixels of height. The value "default" means white.
	 */
	@Override
	public void initStatusBar(boolean fitsSystemWindowsBoolean,String colorStr)
	{
		
			if(fitsSystemWindowsBoolean)
			{
				StatusBarDialog mStatusBarDialog = new StatusBarDialog(this);
				mStatusBarDialog.setStatusBarTintEnabled(true);
				mStatusBarDialog.setNavigationBarTintEnabled(false);
				if(colorStr.equals("default"))
					mStatusBarDialog.setStatusBarTintColor(Color.parseColor("#ffffff"));
				else
					mStatusBarDialog.setStatusBarTintColor(Color.parseColor(colorStr));
			}
			else
			{
				LinearLayout ll_statusbar = (LinearLayout) findViewById(R.id.base_statusbar);
				if(colorStr.equals("default"))
					ll_statusbar.setBackgroundColor(Color.parseColor("#ffffff"));
				else
					ll_statusbar.setBackgroundColor(Color.parseColor(colorStr));
				ll_statusbar.setVisibility(View.VISIBLE);
				if(MyApplication.launchCount>0)
				{
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							MyApplication.launchCount);
					ll_statusbar.setLayoutParams(layout);
				}
			}
	}
	
	/**
	 * Result of the full id request. Each item in "res" becomes a ScoredItem named by its sid,
	 * with its distance as weight or -1 when it has none. An empty list stores the key and shows
	 * an empty list; otherwise paging restarts at page 1 through filterShopsByArea. Failures clear
	 * the loading flag and post message 2, 5 or 0 to the handler.
	 */
	public class ShopListResponseCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject json) {
			try {
				pendingShops.clear();
				if (!json.isNull("topstr")) {
					topStr = json.getString("topstr");
				}
				JSONArray array = new JSONArray(json.getString("res"));
				int len = array.length();
				for (int i = 0; i < len; i++) {
					ScoredItem scoredItem = new ScoredItem();
					JSONObject obj = (JSONObject) array.get(i);
					
					scoredItem.setName(obj.getString("sid"));
					
					if(!obj.isNull("distance"))
					{
						scoredItem.setWeight(obj.getInt("distance"));
					}
					else
						scoredItem.setWeight(-1.0f);
					
					
					pendingShops.add(scoredItem);
				}
				// Cleared before filterShopsByArea so the loadShopPage call inside it is not
				// blocked.
				ShopActivityLoader.loading = false;
				if (len == 0) {
					prefs.putString("tempParams_shop", paramsKey);
					shopList.clear();
					filteredShopList.clear();
					shopList.addAll(filteredShopList);
					hasNextPage = false;
					
					if (!ShopSpecialList.this.hasNextPage) {
						footerProgress.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
				} else {
					pageIndex = 1;
					filterShopsByArea(areaSubIndex);
				}
			} catch (JSONException e) {
				ShopActivityLoader.loading = false;
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("json", json.toString());
				msg.setData(bundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void handleUnknowResult(String resultStr) {
			ShopActivityLoader.loading = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("json", resultStr);
			msg.setData(bundle);
			msg.what = 2;
			handler.sendMessage(msg);
		}

		@Override
		public void handleErrorStr(String errorStr) {
			ShopActivityLoader.loading = false;
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", errorStr);
			msg.setData(bundle);
			msg.what = 5;
			handler.sendMessage(msg);
		}

		@Override
		public void handleTimeOut() {
			ShopActivityLoader.loading = false;
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Applies load outcomes: 0 timeout, 1 first page loaded, 4 later page loaded, 2 unreadable
	 * data, 5 server error text.
	 */
	@SuppressLint("HandlerLeak")
	public class ShopListMessageHandler extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// On timeout the list is replaced by the no-network layout, whose refresh text
				// retries.
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				listView.setVisibility(View.GONE);
				noWifiLayout.setVisibility(View.VISIBLE);
				
				ToastUtil.showTimeout(ShopSpecialList.this);
				
				break;
			case 1:
				// Marks this query as displayed, so choosing the same filter again is skipped.
				prefs.putString("tempParams_shop", paramsKey);
				// The next-page flag from the message is persisted. When the message has none, the
				// persisted value decides, and anything other than "1" ends paging.
				if (msg.getData().getString("ifHaveNextPage") != null) {
					if (msg.getData().getString("ifHaveNextPage").equals("no")) {
						prefs.putString("ifHaveNextPage", "0");
						hasNextPage = false;
					} else {
						prefs.putString("ifHaveNextPage", "1");
						hasNextPage = true;
					}
				} else {
					String nextPageFlag = prefs.getString("ifHaveNextPage");
					if (AppUtils.isNotBlank(nextPageFlag) && nextPageFlag.equals("1")) {
						hasNextPage = true;
					} else {
						hasNextPage = false;
					}
				}

				topStr = msg.getData().getString("topstr");
				noReviewsStr = msg.getData().getString("noreviews");
				otherPageIndex = msg.getData().getInt("otherPageIndex");
				
				// Redraws the strip highlight so it matches the sub-type that was actually loaded.
				int childCount = subTypeContainer.getChildCount();
				int subTypeIdsLen = subTypeIds != null ? subTypeIds.length : 0;
				if (childCount > 0 && subTypeIdsLen > 0) {
					for (int i = 0; i < childCount && i < subTypeIdsLen; i++) {
						View child = subTypeContainer.getChildAt(i);
						if (child != null) {
							TextView tv = (TextView) child.findViewById(R.id.tv_title);
							String subId = subTypeIds[i];
							
							if (subId.equals(subCategoryId)) {
								tv.setTextColor(getResources().getColor(R.color.tabhost_yellow));
							} else {
								tv.setTextColor(0xFF4F4F4F);
							}
						}
					}
				}
				
			  int areaMode;
			  
			  if (nearbyMode.equals("0") && !orderBy.equals("2")) {
				areaMode = 0;
			  } else {
				areaMode = 1;
			  }
			  
			  switch (areaMode) {
				  case 0:
					shopList.clear();
					shopList.addAll(filteredShopList);
					
					loadingLayout.setVisibility(View.GONE);
					
					// Setting the adapter again returns the list to the top, as suits a first
					// page.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							if (!hasNextPage) {
								footerProgress.setVisibility(View.GONE);
								footerText.setText("没有更多数据了");
							}
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							// In paged mode the page counters advance after a page is shown. Order
							// "1" with a valid location pages through filterShopsByArea instead,
							// and onReachBottom advances the counters before that call.
							if(!orderBy.equals("1") || !isLocationValid()){
								pageIndex++;
								otherPageIndex++;
							}
						}
					}, 1);
				  	break;
				  default:
					shopList.clear();
					shopList.addAll(filteredShopList);
					
					if (!hasNextPage) {
						footerProgress.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}
					loadingLayout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							listView.setAdapter(adapter);
						}
					}, 1);
					break;
			  } 
			  
			  // Reports the list scope to setAreaKey from the mode that was just loaded.
			  if (nearbyMode.equals("0")) {
				  setAreaKey(ALL_CITY_TAG);
			  } else if (nearbyMode.equals("1")) {
				  setAreaKey(NEARBY_TAG);
			  }
				break;
			case 2:
				hasNextPage = false;
				footerProgress.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
				loadingLayout.setVisibility(View.GONE);
				
				openHome();
				
				break;
			// Later pages only notify the adapter and do not set it again, so the scroll position
			// is kept.
			case 4:
				if (msg.getData().getString("ifHaveNextPage").equals("no")) {
					hasNextPage = false;
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				}
				
				topStr = msg.getData().getString("topstr");
				noReviewsStr = msg.getData().getString("noreviews");
				otherPageIndex = msg.getData().getInt("otherPageIndex");
				
				if (nearbyMode.equals("0") && !orderBy.equals("2")) {
					shopList.clear();
					shopList.addAll(filteredShopList);
					
					loadingLayout.setVisibility(View.GONE);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							
							adapter.notifyDataSetChanged();
							if(!orderBy.equals("1") || !isLocationValid()){
								pageIndex++;
								otherPageIndex++;
							}
						}
					}, 1);
				} else {
					shopList.clear();
					shopList.addAll(filteredShopList);
					
					if (!hasNextPage) {
						footerProgress.setVisibility(View.GONE);
						footerText.setText("没有更多数据了");
					}
					loadingLayout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
							
							adapter.notifyDataSetChanged();
						}
					}, 1);
				}
				
				break;
			case 5:
				loadingLayout.setVisibility(View.GONE);
				
				ToastUtil.showMessage(ShopSpecialList.this, msg.getData().getString("errorStr"));
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Connects the endless scroll listener to paging and to image loading.
	 */
	public class ScrollLoadController implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScrollStateChanged(int totalItemCount) {

		}

		@Override
		public void onReachBottom(boolean idle) {
			if (idle) {
				if (nearbyMode.equals("0") && !orderBy.equals("2")) {
					if (!ShopActivityLoader.loading) {
						if(orderBy.equals("1")){
							if(isLocationValid()){
								if (hasNextPage) {
									pageIndex++;
									otherPageIndex++;
									filterShopsByArea(areaSubIndex);
								}
							} else {
							  loadShopPage();
							}
						} else {
						   loadShopPage();
						}
					}
				} else {
					if (!ShopActivityLoader.loading) {
						if (hasNextPage) {
							pageIndex++;
							otherPageIndex++;
							filterShopsByArea(areaSubIndex);
						}
					}
				}
			}
		}

		@Override
		public void onFlingChanged(boolean scrolling) {
			// Images are paused during a fling; onScroll loads the visible ones once it ends.
			adapter.setImagesDisabled(scrolling);
		}

		@Override
		public void onScrollStarted() {
			adapter.enabled = false;
		}

		/**
		 * Runs only after a fling paused images: it turns images back on and, unless the visible
		 * range is unchanged, loads the thumbnails of the visible rows directly.
		 */
		@Override
		public void onScroll(int first, int last) {
			if (!adapter.imagesDisabled) {
				firstVisibleIndex = -1;
				lastVisibleIndex = -1;
				return;
			}
			adapter.setImagesDisabled(false);
			if (first == firstVisibleIndex && last == lastVisibleIndex) {
				return;
			}
			// List position 0 is the header, so list position p shows shop p - 1; the loop starts
			// at first - 1, clamped to 0.
			int i = first - 1;
			if (i < 0) {
				i = 0;
			}
			if (adapter != null) {
				for (; i < last && i < shopList.size(); i++) {
					MapPoi shop = shopList.get(i);
					String nicheng = shop.getCity();
					if (AppUtils.isNotBlank(nicheng)) {
						// getCity holds photo paths separated by '|'; path n fills the thumbnail
						// tagged "<index>_<n+1>", prefixed with ApiConstants.deviceId, and a blank
						// path loads null to clear that image.
						String[] photos = nicheng.split("\\|");
						if (photos != null && photos.length > 0) {
							ImageView img1 = (ImageView) listView.findViewWithTag(i + "_1");
							ImageView img2 = (ImageView) listView.findViewWithTag(i + "_2");
							ImageView img3 = (ImageView) listView.findViewWithTag(i + "_3");
							if (img1 != null && img2 != null && img3 != null) {
								ImageView[] imgArr = {img1, img2, img3};
								int photosLen = photos.length;
								for (int j = 0; j < photosLen; j++) {
									String photo = photos[j];
									if (AppUtils.isNotBlank(photo)) {
										String imgpath = ApiConstants.deviceId + photo;
										adapter.imageLoader.displayImage(
												imgpath,
												imgArr[j],
												adapter.displayOptions,
												adapter.imageLoadingListener);
									} else {
										adapter.imageLoader.displayImage(
												null,
												imgArr[j],
												adapter.displayOptions,
												adapter.imageLoadingListener);
									}
								}
							}
						}
					}
				}
				firstVisibleIndex = first;
				lastVisibleIndex = last;
			}
		}
	}

	/**
	 * Static accessors expose single fields or methods of the given instance; each one only reads,
	 * writes or delegates, and every setter returns the value it stored.
	 */
	public static String getOrderBy(ShopSpecialList inst) {
		return inst.orderBy;
	}

	public static boolean isLocationValidOf(ShopSpecialList inst) {
		return inst.isLocationValid();
	}

	public static ListView getListView(ShopSpecialList inst) {
		return inst.listView;
	}

	public static String getParamsKey(ShopSpecialList inst) {
		return inst.paramsKey;
	}

	public static String setParamsKey(ShopSpecialList inst, String value) {
		inst.paramsKey = value;
		return value;
	}

	public static String setTopStr(ShopSpecialList inst, String value) {
		inst.topStr = value;
		return value;
	}

	public static String setNoReviewsStr(ShopSpecialList inst, String value) {
		inst.noReviewsStr = value;
		return value;
	}

	public static LinearLayout getSubTypeContainer(ShopSpecialList inst) {
		return inst.subTypeContainer;
	}

	public static String[] getSubTypeIds(ShopSpecialList inst) {
		return inst.subTypeIds;
	}

	public static String getSubCategoryId(ShopSpecialList inst) {
		return inst.subCategoryId;
	}

	public static String setSubCategoryId(ShopSpecialList inst, String value) {
		inst.subCategoryId = value;
		return value;
	}

	public static ArrayList getFilteredShops(ShopSpecialList inst) {
		return inst.filteredShopList;
	}

	public static ProgressBar getFooterProgress(ShopSpecialList inst) {
		return inst.footerProgress;
	}

	public static TextView getFooterText(ShopSpecialList inst) {
		return inst.footerText;
	}

	public static boolean hasNextPageOf(ShopSpecialList inst) {
		return inst.hasNextPage;
	}

	public static void setAreaKeyOf(ShopSpecialList inst, String key) {
		inst.setAreaKey(key);
	}

	public static boolean setHasNextPage(ShopSpecialList inst, boolean value) {
		inst.hasNextPage = value;
		return value;
	}

	public static Handler getHandler(ShopSpecialList inst) {
		return inst.handler;
	}

	public static ArrayList getPendingShops(ShopSpecialList inst) {
		return inst.pendingShops;
	}

	public static String[] getSubTypeLabels(ShopSpecialList inst) {
		return inst.subTypeLabels;
	}

	public static String getCategoryId(ShopSpecialList inst) {
		return inst.categoryId;
	}

	public static String setCategoryId(ShopSpecialList inst, String value) {
		inst.categoryId = value;
		return value;
	}

	public static String setSubAreaId(ShopSpecialList inst, String value) {
		inst.subAreaId = value;
		return value;
	}

	public static String getAreaId(ShopSpecialList inst) {
		return inst.areaId;
	}

	public static InfosPerYpAreaButton_NoBottomLine getTypeButton(ShopSpecialList inst) {
		return inst.typeButton;
	}

	public static int getScreenWidthPx(ShopSpecialList inst) {
		return inst.screenWidthPx;
	}

	public static HorizontalScrollView getSubTypeScroll(ShopSpecialList inst) {
		return inst.subTypeScroll;
	}

	public static boolean isDestroyedOf(ShopSpecialList inst) {
		return inst.destroyed;
	}

	public static int setPageIndex(ShopSpecialList inst, int value) {
		inst.pageIndex = value;
		return value;
	}

	/**
	 * Post-increment: returns the old page number, e.g. 3 returns 3 and leaves 4.
	 */
	public static int nextPageIndex(ShopSpecialList inst) {
		return inst.pageIndex++;
	}

	public static RelativeLayout getMoveButton(ShopSpecialList inst) {
		return inst.moveButton;
	}

	public static boolean setRequesting(ShopSpecialList inst, boolean value) {
		inst.requesting = value;
		return value;
	}

	public static String setSessionId(ShopSpecialList inst, String value) {
		inst.sessionId = value;
		return value;
	}

	public static boolean setFavoriteRequesting(ShopSpecialList inst, boolean value) {
		inst.favoriteRequesting = value;
		return value;
	}

	public static boolean setCommentRequesting(ShopSpecialList inst, boolean value) {
		inst.commentRequesting = value;
		return value;
	}

	public static int setOtherPageIndex(ShopSpecialList inst, int value) {
		inst.otherPageIndex = value;
		return value;
	}

	/**
	 * Post-increment, like nextPageIndex.
	 */
	public static int nextOtherPageIndex(ShopSpecialList inst) {
		return inst.otherPageIndex++;
	}

	public static void loadShopPageOf(ShopSpecialList inst) {
		inst.loadShopPage();
	}

	public static ShopListAdapter4 getAdapter(ShopSpecialList inst) {
		return inst.adapter;
	}

	public static int getFirstVisibleIndex(ShopSpecialList inst) {
		return inst.firstVisibleIndex;
	}

	public static int setFirstVisibleIndex(ShopSpecialList inst, int value) {
		inst.firstVisibleIndex = value;
		return value;
	}

	public static int getLastVisibleIndex(ShopSpecialList inst) {
		return inst.lastVisibleIndex;
	}

	public static int setLastVisibleIndex(ShopSpecialList inst, int value) {
		inst.lastVisibleIndex = value;
		return value;
	}

	public static ArrayList getShopList(ShopSpecialList inst) {
		return inst.shopList;
	}

	/**
	 * Shows the data-error toast; handler case 2 calls it for unreadable results.
	 */
	@Override
	public void openHome()
	{
		 ToastUtil.showDataError(this);
	}

	@Override
	public void navigateTo(String message)
	{
		ToastUtil.showMessage(this, message);
	}

	/**
	 * Returns true whenever a network type is reported; every request here is gated on it.
	 */
	@Override
	public boolean isLoggedIn()
	{
		return !NetworkUtils.getNetworkType(this).equals("");
	}

	/**
	 * Shows the no-network toast; called wherever isLoggedIn returns false.
	 */
	@Override
	public void openLogin()
	{
		ToastUtil.showNoNetwork(this);
	}
	
    /**
     * Empties the list and resets paging, the id slice and the loader result values, then loads
     * page 1 through the paged loader. Setting the adapter again after clearing returns the list
     * to the top.
     */
    public void resetAndLoadPage() {
        if (adapter != null) {
            shopList.clear();
            adapter.notifyDataSetChanged();
            adapter.setImagesDisabled(false);
            listView.setAdapter(adapter);
        }
        
        pageIndex = 1;
        otherPageIndex = 1;
        hasNextPage = true;

        filteredShopList.clear();
        shopIdsCsv = "";
        topStr = "";
        noReviewsStr = "";
        
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        
        loadShopPage();
    }
    
    /**
     * Same reset, then fetches the full id list; requestShopList itself clears pendingShops.
     */
    public void resetAndRequestList() {
        if (adapter != null) {
            shopList.clear();
            adapter.notifyDataSetChanged();
            adapter.setImagesDisabled(false);
            listView.setAdapter(adapter);
        }
        
        pageIndex = 1;
        otherPageIndex = 1;
        hasNextPage = true;
        shopIdsCsv = "";
        topStr = "";
        noReviewsStr = "";
        
        filteredShopList.clear();
        
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("努力加载中...");
        
        requestShopList();
    }

	/**
	 * Same selection logic as a strip tap, without the FilterState reset or the strip scrolling;
	 * selecting the sub-type already shown falls back to the whole category.
	 */
	public void onSubTypeSelected(String subId, String subName, int position) {
		subCategoryId = subId;
		// Both fields get position + 1 because strip position 0 shows group element 1.
		subTypeSelected = FilterState.areaId = position + 1;
		subAreaId = "";
		paramsKey = categoryId + subId + orderBy + areaId + nearbyMode;
		if (!paramsKey.equals(prefs.getString("tempParams_shop"))) {
			adapter.enabled = true;
			typeButton.setText(subName);
			if (nearbyMode.equals("0") && !orderBy.equals("2")) {
				resetAndLoadPage();
			} else {
				resetAndRequestList();
			}
		} else {
			adapter.enabled = true;
			typeButton.setText(FilterOptions2.mainCategories[typeSelected]);
			subCategoryId = "0";
			subTypeSelected = 0;
			paramsKey = categoryId + subCategoryId + orderBy + areaId + nearbyMode;
			if (nearbyMode.equals("0") && !orderBy.equals("2")) {
				resetAndLoadPage();
			} else {
				resetAndRequestList();
			}
		}
	}
	
	/**
	 * Restores the three button labels from the saved indexes. When both type indexes are -1, a
	 * fixed default label is used; sub-type index 0 shows the main category name. In the else
	 * branch a local areaLabel shadows the field, while the area branch below writes to the field.
	 */
	public void updateTabLabels() {
		if(typeSelected==-1&&subTypeSelected==-1){
			typeButton.setText("美食");
		} else {
			String areaLabel = "";
			if (subTypeSelected == 0) {
				areaLabel = FilterOptions2.mainCategories[typeSelected];
			} else {
				areaLabel = FilterOptions2.nameGroups[typeSelected][subTypeSelected];
			}
			typeButton.setText(areaLabel);
		}
		
		if(nearbyMode.equals("0")) {
			if (areaSelected!=-1) {
				areaButton.setText(FilterOptions2.districtNamesEn[areaSelected]);
				areaLabel = FilterOptions2.districtNamesEn[areaSelected];
			}
		} else if(nearbyMode.equals("1")) {
			if (areaSubIndex!=-1) {
				areaButton.setText(YellowPageData.distanceLabels[areaSubIndex]);
				areaLabel = YellowPageData.distanceLabels[areaSubIndex];
			}
		}
		
        // sortSelected indexes FilterOptions2.sortOptions; -1 keeps the default label set in
        // addHeaderView.
        if (sortSelected != -1) {
        	sortButton.setText(FilterOptions2.sortOptions[sortSelected]);
        }
	}
}
