/*
 * Posts a paged shop query for the dianpu/list5.3 action together with the stored last location,
 * turns each entry of the response's res array into a MapPoi appended to the caller's shops list,
 * and reports the outcome to the caller's Handler. The constructor takes every parameter and
 * creates the PrefsStore, so loadShops can run right after construction. The Message what codes
 * and Bundle keys are the same as in BiguangShopLoader, but entries here carry no favourite,
 * opening or tag data, and the area name comes from FilterOptions2 instead of the response.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.MapPoi;
import app.model.ScoredItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config2.FilterOptions2;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListLoader {
	/**
	 * Static, so one flag is shared by every ShopListLoader instance: a load started by any
	 * instance sets it and the first callback to finish clears it.
	 */
	public static boolean loading;
	public List<MapPoi> shops;
	public Handler handler;
	public String parentId;
	public String catId;
	public String areaId;
	public String orderBy;
	public String topStr;
	public String noReviews;
	public String extraKey;

	public int pageIndex;
	/**
	 * These defaults are overwritten by the constructor, with null as well if null is passed in.
	 */
	public java.lang.String nearby = "0";//是否只看附近
	public java.lang.String sidStr = "";//id集合
	public java.util.ArrayList<ScoredItem> extraItems;

	public PrefsStore prefs;

	public Message message;

	public Context context;

	public ShopListLoader(Context context, List<MapPoi> shops,
			Handler handler, String parentId, String catId,
			String areaId, String orderBy, String extraKey,
			String nearby, String sidStr, ArrayList<ScoredItem> extraItems,
			String topStr, String noReviews, int pageIndex) {

		this.context = context;
		prefs = new PrefsStore(context);
		this.shops = shops;
		this.handler = handler;
		this.parentId = parentId;
		this.catId = catId;
		this.orderBy = orderBy;
		this.areaId = areaId;
		this.extraKey = extraKey;
		this.nearby = nearby;
		this.sidStr = sidStr;
		this.extraItems = extraItems;
		this.topStr = topStr;
		this.noReviews = noReviews;
		this.pageIndex = pageIndex;
	}

	public void loadShops() {

		loading = true;
		HashMap<String, String> _postMap = new HashMap<String, String>();

		_postMap.put("os", "android");
		_postMap.put("bigV", prefs.getString("appVersion_big"));//提交版本号

		_postMap.put("controlAction", "dianpu/list5.3");

		_postMap.put("pid", parentId);
		_postMap.put("catid", catId);
		_postMap.put("orderby", orderBy);

		_postMap.put("areaid", areaId);

		_postMap.put("pageIndex", "" + pageIndex);
		_postMap.put("nearby", nearby);

		// The stored location strings are sent as they are, possibly empty; they are read again
		// and parsed after the response arrives.
		String lng = prefs.getString("lastLocationLongitude");
		String lat = prefs.getString("lastLocationLatitude");

		_postMap.put("longitude_top", lng);
		_postMap.put("latitude_top", lat);

		_postMap.put("sidstr", sidStr);
		_postMap.put("topstr", topStr);
		_postMap.put("noreviews", noReviews);

		HttpHelper.postDefault(context, _postMap, 0, new ResultCallback() {

			@Override
			public void handleTimeOut() {

				// A timeout sends a bare what 0 message with no data.
				loading = false;

				handler.sendEmptyMessage(0);
			}

			@Override
			public void handleOkResult(JSONObject json) {

				try {

					// The size before parsing: 0 selects what 1, and anything else selects what 4.
					int old = shops.size();

					message = Message.obtain();

					Bundle b = new Bundle();

					JSONArray ss = new JSONArray(json.getString("res"));

					// Fewer than 20 entries means no next page, e.g. 19 gives "no".
					if (ss.length() < 20) {
						b.putString("ifHaveNextPage", "no");
					} else {
						b.putString("ifHaveNextPage", "yes");
					}
					String _topstr = topStr;
					String _noreviews = noReviews;
					int _pageindex = pageIndex;
					// Response topstr and noreviews only fill in an empty request value; a
					// noreviews of "0" becomes "", and any other non-empty value sets
					// otherPageIndex to 0.
					if (AppUtils.isEmpty(topStr)) {
						if (!json.isNull("topstr")) {
							_topstr = json.getString("topstr");
						}
					}

					if (AppUtils.isEmpty(noReviews)) {
						if (!json.isNull("noreviews")) {
							_noreviews = json.getString("noreviews");

							if (AppUtils.isNotEmpty(_noreviews)
									&& _noreviews.equals("0")) {
								_noreviews = "";
							}

							if (AppUtils.isNotEmpty(_noreviews)) {
								_pageindex = 0;
							}

						}
					}

					b.putString("topstr", _topstr);
					b.putString("noreviews", _noreviews);
					b.putInt("otherPageIndex", _pageindex);
					message.setData(b);

					String lng = prefs.getString("lastLocationLongitude");
					String lat = prefs.getString("lastLocationLatitude");

					float local_lng = (AppUtils.isNotEmpty(lng)) ? Float
							.parseFloat(lng) : 0;
					float local_lat = (AppUtils.isNotEmpty(lat)) ? Float
							.parseFloat(lat) : 0;

					// The location counts as known unless both parsed coordinates are 0.
					boolean locateOk = true;
					if (local_lng == 0 && local_lat == 0) {
						locateOk = false;
					}

					for (int i = 0; i < ss.length(); i++) {
						JSONObject e = (JSONObject) ss.get(i);

						MapPoi o = null;
						o = new MapPoi();

						o.setKey(e.getString("sid").trim());
						o.setName(e.getString("name").trim());
						o.setCity(e.getString("thumb").trim());

						String xx = e.getString("stars");
						if (AppUtils.isEmpty(xx) || xx.equals("0.00")
								|| xx.equals("0")) {
							xx = "0";
						}
						o.setArea(xx);

						String areaid = e.getString("areaid").trim();
						o.setLogo(areaid);

						// The area name is looked up locally from areaid rather than read from the
						// response.
						o.setImageUrl(FilterOptions2.getDistrictName(areaid));

						int top = e.getInt("top");
						o.setScore(top);

						o.setBrief(e.getString("price"));

						String catid = e.getString("catid");
						o.setCode(catid);
						o.setAddressLine(FilterOptions2.getCategoryName(catid));

						String reviews = e.getString("reviews");
						reviews = (AppUtils.isEmpty(reviews)) ? "0" : reviews;
						o.setRating(reviews);

						// Distance in meters for every entry when nearby is "0", and only for top
						// == 1 entries otherwise; -1 when the location is unknown or either shop
						// coordinate is empty or 0.
						if (nearby.equals("0")) {

							if (locateOk) {

								String latText = e.getString("latitude").trim();
								String lngText = e.getString("longitude").trim();

								Double lng2 = 0.0;
								Double lat2 = 0.0;

								if (AppUtils.isNotEmpty(latText)) {
									lat2 = Double.parseDouble(latText);
								}
								if (AppUtils.isNotEmpty(lngText)) {
									lng2 = Double.parseDouble(lngText);
								}

								if (lat2 != 0 && lng2 != 0) {
									o.setWeight(AppUtils
											.calcDistanceMeters(local_lat,
													local_lng, lat2, lng2));
								} else {
									o.setWeight(-1);
								}
							} else {
								o.setWeight(-1);
							}
						} else if (top == 1) {

							if (locateOk) {

								String latText = e.getString("latitude").trim();
								String lngText = e.getString("longitude").trim();

								Double lng2 = 0.0;
								Double lat2 = 0.0;

								if (AppUtils.isNotEmpty(latText)) {
									lat2 = Double.parseDouble(latText);
								}
								if (AppUtils.isNotEmpty(lngText)) {
									lng2 = Double.parseDouble(lngText);
								}

								if (lat2 != 0 && lng2 != 0) {
									o.setWeight(AppUtils
											.calcDistanceMeters(local_lat,
													local_lng, lat2, lng2));
								} else {
									o.setWeight(-1);
								}
							} else {
								o.setWeight(-1);
							}

						}//_endif

						shops.add(o);

					}//_end for

					// When nearby is "1", each extraItems distance replaces the weight of the
					// first shop in the whole list whose key equals its id, and shops with no
					// matching item keep the weight set above.
					if (nearby.equals("1")) {
						//使用引擎排序后的结果再设定距离，填补距离用
						if (AppUtils.hasItems(extraItems)
								&& AppUtils.hasItems(shops)) {
							int count_e = extraItems.size();
							for (int i = 0; i < count_e; i++) {
								ScoredItem item = extraItems.get(i);
								String temp_id = item.getId();

								int count_s = shops.size();
								for (int c = 0; c < count_s; c++) {
									MapPoi poi = shops.get(c);
									//数据id相等
									if (temp_id.equals(poi.getKey())) {
										poi.setWeight(item.getDistance());
										break;
									}
								}
							}
						}
					}

					if (old == 0) {
						message.what = 1;//为0时
						handler.sendMessage(message);
					} else {

						message.what = 4;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					// On any JSONException the partly filled list is kept, and the raw JSON is
					// sent with what 2.
					Message message = Message.obtain();
					Bundle b = new Bundle();
					b.putString("json", json.toString());
					message.setData(b);
					message.what = 2;
					handler.sendMessage(message);
				}

				// Reset after both the result message and the failure message.
				loading = false;

			}//_end handleOkResult

			@Override
			public void handleErrorStr(String errorStr) {

				// The error text travels under errorStr with what 5.
				loading = false;

				Message message = Message.obtain();

				Bundle b = new Bundle();
				b.putString("errorStr", errorStr);

				message.setData(b);

				message.what = 5;
				handler.sendMessage(message);
			}

			@Override
			public void handleUnknowResult(String result) {

				// Unknown results are reported like parse failures, as what 2 with the raw text.
				loading = false;

				Message message = Message.obtain();

				Bundle b = new Bundle();
				b.putString("json", result);
				message.setData(b);
				message.what = 2;

				handler.sendMessage(message);
			}
		});
	}

}//_end class
