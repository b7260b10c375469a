/*
 * Posts a paged shop query for the dianpu/biguang action, turns each entry of the response's res
 * array into a MapPoi appended to the caller's shops list, and reports the outcome to the caller's
 * Handler as a Message. setParams must run before loadBiguangShops, because it creates the
 * PrefsStore that the request and the parsing read. The loading flag is raised when the request
 * starts and lowered again in every callback. Message what codes are 0 for timeout, 1 for a page
 * parsed into an empty list, 4 for a further page, 2 for an unparseable or unknown response
 * carrying the raw text, and 5 for an error string.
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
import java.util.Random;

import app.config2.FilterOptions2;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiguangShopLoader {
	/**
	 * True from the start of loadBiguangShops until one of the four callbacks lowers it.
	 */
	public boolean loading = false;
	/**
	 * Caller-owned list that each response appends to; its size before parsing decides between
	 * what 1 and what 4.
	 */
	public List<MapPoi> shops;
	public Handler handler;
	public String parentId;
	public String catId;
	public String areaId;
	public String orderBy;
	public String topStr;
	public String noReviews;
	public String extraKey;

	public java.lang.String nearby;//是否只看附近
	public java.lang.String sidStr;//id集合
	public java.util.ArrayList<ScoredItem> extraItems;
	public int pageIndex;
	public String extraInfo;
	public PrefsStore prefs;

	/**
	 * Reused for each successful response, while the error paths obtain their own local Message.
	 */
	public Message message;

	public Context context;

	/**
	 * Only context, nearby and sidStr get values here; every other field stays null or 0 until
	 * setParams runs.
	 */
	public BiguangShopLoader(Context context) {
		this.context = context;
		nearby = "0";
		sidStr = "";

	}

	public void setParams(List<MapPoi> shops, Handler handler, String parentId,
			String catId, String areaId, String orderBy, String extraKey,
			String nearby, String sidStr, ArrayList<ScoredItem> extraItems,
			String topStr, String noReviews, int pageIndex, String extraInfo) {
		// A new PrefsStore is made on each call, and loadBiguangShops reads prefs, so it cannot
		// run before setParams.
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
		this.extraInfo = extraInfo;
	}//_end setParams

	/**
	 * Builds the form map from the current fields and posts it; the result arrives later through
	 * the callback, not as a return value.
	 */
	public void loadBiguangShops() {

		loading = true;
		HashMap<String, String> _postMap = new HashMap<String, String>();

		_postMap.put("os", "android");
		_postMap.put("bigV", prefs.getString("appVersion_big"));//提交版本号

		_postMap.put("controlAction", "dianpu/biguang");

		_postMap.put("pid", parentId);
		_postMap.put("catid", catId);
		_postMap.put("orderby", orderBy);

		_postMap.put("areaid", areaId);

		_postMap.put("pageIndex", "" + pageIndex);
		_postMap.put("nearby", nearby);
		_postMap.put("sidstr", sidStr);
		_postMap.put("topstr", topStr);
		_postMap.put("noreviews", noReviews);

		HttpHelper.postDefault(context, _postMap, 0, new ResultCallback() {

			@Override
			public void handleTimeOut() {

				// A timeout sends a bare what 0 message that carries no Bundle.
				loading = false;

				handler.sendEmptyMessage(0);
			}

			@Override
			public void handleOkResult(JSONObject json) {

				try {

					boolean hasUser = false;

					// Favourite flags are looked up only when both a uid and an auto-login key are
					// stored; otherwise every shop gets level 0.
					if (!(prefs.getString("uid").equals(""))
							&& !(prefs.getString("loginautokey").equals(""))) {
						hasUser = true;
					}

					int old = shops.size();

					message = Message.obtain();

					Bundle b = new Bundle();

					JSONArray ss = new JSONArray(json.getString("res"));

					// A full page is 20 entries, so 15 results give "no" and 20 give "yes".
					if (ss.length() < 20) {
						b.putString("ifHaveNextPage", "no");
					} else {
						b.putString("ifHaveNextPage", "yes");
					}
					String _topstr = topStr;
					String _noreviews = noReviews;
					int _pageindex = pageIndex;
					// A value the caller already holds wins; topstr and noreviews from the
					// response are used only when the request sent an empty value.
					if (AppUtils.isEmpty(topStr)) {
						if (!json.isNull("topstr")) {
							_topstr = json.getString("topstr");
						}
					}

					if (AppUtils.isEmpty(noReviews)) {
						if (!json.isNull("noreviews")) {
							_noreviews = json.getString("noreviews");

							// A returned "0" counts as no value, while any other non-empty
							// noreviews resets otherPageIndex to 0, e.g. "12" with pageIndex 3
							// reports 0.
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

					// Stored coordinates default to 0 when absent, and both being 0 counts as no
					// location, which makes every computed weight -1.
					float local_lng = (AppUtils.isNotEmpty(lng)) ? Float
							.parseFloat(lng) : 0;
					float local_lat = (AppUtils.isNotEmpty(lat)) ? Float
							.parseFloat(lat) : 0;

					boolean locateOk = true;
					if (local_lng == 0 && local_lat == 0) {
						locateOk = false;
					}

					for (int i = 0; i < ss.length(); i++) {
						JSONObject e = (JSONObject) ss.get(i);

						MapPoi o = null;
						o = new MapPoi();

						String sid = e.getString("sid").trim();
						o.setKey(sid);
						o.setName(e.getString("name").trim());
						o.setCity(e.getString("pic").trim());

						// Stars of "", "0" or "0.00" all collapse to "0"; other text such as
						// "4.50" is kept as is.
						String xx = e.getString("stars");
						if (AppUtils.isEmpty(xx) || xx.equals("0.00")
								|| xx.equals("0")) {
							xx = "0";
						}
						o.setArea(xx);

						String areaid = e.getString("areaid").trim();
						o.setLogo(areaid);

						o.setImageUrl(e.getString("areaname"));

						int top = e.getInt("top");
						o.setScore(top);

						o.setBrief(e.getString("price"));

						String catid = e.getString("catid");
						o.setCode(catid);
						o.setAddressLine(FilterOptions2.getCategoryName(catid));

						String reviews = e.getString("reviews");
						reviews = (AppUtils.isEmpty(reviews)) ? "0" : reviews;
						o.setRating(reviews);

						// Opening info is read only for a non-null, non-empty isopen: "0" adds
						// nexttime, "1" adds hours, and any other value sets only the thumbnail.
						if (!(e.isNull("isopen"))) {
							String twoOpt = e.getString("isopen");

							//是否营业
							if (AppUtils.isNotEmpty(twoOpt)) {
								o.setThumbnail(twoOpt);

								if (twoOpt.equals("0")) {
									o.setShortDesc(e.getString("nexttime"));
								} else {
									if (twoOpt.equals("1")) {
										o.setUnit(e.getString("hours"));
									}
								}
							}
						}

						Random r = new Random();
						o.setCount(e.getString("youzhi"));
						o.setReviews(e.getString("renqi"));
						o.setRate(e.getString("newopen"));

						o.setSummary(e.getString("tag"));

						String others = e.getString("othertag");

						o.setLink(others);

						//是否收藏了该店：1为收藏，0为没收藏
						if (!hasUser) {
							o.setLevel(0);
						} else {

							boolean isvip = false;
							if (AppUtils.isStoredInList(context,
									"shoucang_shop", sid)) {
								isvip = true;
							}

							if (!isvip) {
								o.setLevel(0);
							} else {
								o.setLevel(1);
							}
						}

						o.setSub(e.getString("address"));

						o.setSubCategory(e.getString("phone"));

						o.setNote(e.optString("content"));

						o.setIcon(e.optString("liangdian"));

						String zan = e.getString("zan");
						zan = AppUtils.isEmpty(zan) ? "0" : zan;
						o.setCover(zan);

						String picnum = e.getString("picnum");
						picnum = AppUtils.isEmpty(picnum) ? "0" : picnum;
						o.setLang(picnum);

						// sharepic is optional, and when it is missing or empty the extra field is
						// not set.
						String sharepic = e.optString("sharepic");
						if (AppUtils.isNotEmpty(sharepic)) {
							o.setExtra(sharepic);
						}

						// Weight holds the distance in meters from the stored location. It is
						// computed for every entry when nearby is "0" and only for top == 1
						// entries otherwise; an unknown location or a shop coordinate that is
						// empty or 0 gives -1, and the remaining entries are left without a weight
						// here.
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

					// For nearby "1", distances from extraItems overwrite weights by id; the scan
					// covers the whole shops list, earlier pages included, and stops at the first
					// matching key, so an item with id "7" and distance 350 sets weight 350 on the
					// first shop keyed "7".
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

					// what 1 means the list was empty before this response, and 4 means a page was
					// added to existing entries.
					if (old == 0) {
						message.what = 1;//为0时
						handler.sendMessage(message);
					} else {

						message.what = 4;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					// Any missing or wrongly typed field ends up here; shops added before the
					// failure stay in the list, and the raw response is sent under "json" with
					// what 2.
					Message message = Message.obtain();
					Bundle b = new Bundle();
					b.putString("json", json.toString());
					message.setData(b);
					message.what = 2;
					handler.sendMessage(message);
				}

				// Cleared after either the result message or the what 2 failure message has been
				// sent.
				loading = false;

			}//_end handleOkResult

			@Override
			public void handleErrorStr(String errorStr) {

				// The error text travels under "errorStr" with what 5.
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

				// Unrecognised results reuse what 2 with the raw text under "json", the same as a
				// parse failure.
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
