/*
 * Builds a paged listing request from the configured filters, posts it through ApiClient, and
 * turns the JSON reply into AdItem3 entries that it appends to caller-owned lists. configure must
 * run before requestList, because it creates prefs and binds the lists and Handler that
 * requestList uses. Listings go both into a flat list (items) and a display list (sections) where
 * they are paired two per row, and ad entries and placeholders are mixed in at counted intervals.
 * Counters, ad sources and seen ids are fields, so they carry over from one page to the next and
 * restart on page "1". Every outcome reaches the caller as a Handler message.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selmevia.www.PersonList;
import com.selmevia.www.YellowpageList;

import app.model.AdItem3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.ApiClient;
import app.util.CityIdLookup;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListLoader2 {

	public Context context;
	public boolean loading;
	public PrefsStore prefs;
	/**
	 * Flat result list owned by the caller; each new listing and each inserted ad or placeholder
	 * is appended here.
	 */
	public List<AdItem3> items;
	public List<AdItem3> topList;
	public List<AdItem3> priceList;
	/**
	 * Display list: paired rows (setViewCount(8), holding up to two listings in related items)
	 * plus the same ads and placeholders that go into items.
	 */
	public List<AdItem3> sections;
	/**
	 * Up to the first four topList entries; rebuilt on each non-isYp first page and passed to
	 * PersonList.showAdsList.
	 */
	public List<AdItem3> banners = new ArrayList<AdItem3>();
	/**
	 * Entries from "list_ads", inserted in turn after every pageSize new listings, wrapping back
	 * to the first.
	 */
	public List<AdItem3> adList = new ArrayList<AdItem3>();
	public Handler handler;
	public String bigSortId;
	public String tagId;
	public String areaId;
	public String pageIndex = "1";
	public String isYp;
	public String nearby = "0";
	public String selectInfo = "";
	// comma-wrapped ids of listings already added, used to skip duplicates
	public String seenIds = ",";
	public String seePrivateCar;
	public String sortOrder;
	/**
	 * Counts new listings since the last adList insertion; compared with pageSize, which starts at
	 * 10 and becomes 20 after the first insertion.
	 */
	public int bannerCounter;
	public int groupCounter;
	/**
	 * Pairing state for priceList rows: 0 means the next item opens a new row, 1 means it fills
	 * the last row.
	 */
	public int groupState;
	/**
	 * Counts new listings toward the every-20 placeholder check; reset only when a placeholder is
	 * inserted.
	 */
	public int itemCounter;
	/**
	 * Index of the next four-item topList group that a placeholder shows; banners take group 0.
	 */
	public int topGroupCount;
	public int gridGroupCount;
	public int adIndex;
	public boolean needTopAd;
	public boolean needGridAd;
	public boolean topAdsEnabled;
	/**
	 * Only values 1 and 3 make listings get a relative post time; starts at -1 until setLoadState.
	 */
	public int loadState;
	public int pageSize;
	public String totalCount;
	public Message message;
	/**
	 * Sets counter defaults only; prefs and the list references stay null until configure is
	 * called.
	 */
	public InfoListLoader2(Context context) {
		bannerCounter = 0;
		groupCounter = 0;
		groupState = 0;
		itemCounter = 0;
		topGroupCount = 0;
		gridGroupCount = 0;
		adIndex = 0;
		needTopAd = false;
		needGridAd = false;
		topAdsEnabled = true;
		loadState = -1;
		pageSize = 10;
		totalCount = "";
		sortOrder = "";
		this.context = context;
		loading = false;

	}
	/**
	 * Keeps references to the caller's lists, not copies, so later parsing fills the caller's own
	 * lists; pageIndex must not be null because it is compared at once.
	 */
	public void configure(List<AdItem3> items,
						  Handler handler, String bigSortId, String tagId,
						  String areaId, String pageIndex, String recommendFlag,
						  String walletFlag, String isyp, String nearby,
						  String selectinfo, String is_see_private_car, ArrayList<AdItem3> list1,
						  ArrayList<AdItem3> list2, List<AdItem3> items22, String sortOrder) {

		prefs = new PrefsStore(context);

		this.items = items;
		this.sections = items22;
		this.topList = list1;
		this.priceList = list2;
		this.handler = handler;
		this.bigSortId = bigSortId;
		this.tagId = tagId;
		this.areaId = areaId;
		this.pageIndex = pageIndex;
		this.isYp = isyp;
		this.nearby = nearby;
		this.selectInfo = selectinfo;
		// Seen ids are kept across later pages, so a listing repeated on page 2 is skipped; only a
		// first-page request starts a new set.
		if (pageIndex.equals("1"))
			seenIds = ",";
		this.seePrivateCar = is_see_private_car;
		this.sortOrder = sortOrder;

	}
	/**
	 * Sets loading to true, then sends the request; every callback clears loading again.
	 */
	public void requestList() {

		loading = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("bigV", prefs.getString("appVersion_big"));
		map.put("isyp", isYp);
		map.put("nearby", nearby);
		// With isYp "1" the request uses a fixed bigsortid of 31, sends bigSortId as sortid and
		// tagId as tagid, and adds the stored location; otherwise bigSortId and tagId go out as
		// bigsortid and sortid.
		if (isYp.equals("1")) {
			map.put("controlAction", "infos/listYp5.8");
			map.put("bigsortid", "31");
			map.put("sortid", bigSortId);
			map.put("tagid", tagId);
			map.put("locationCountry", prefs.getString("locationCountry"));
			map.put("locationCityId", prefs.getString("locationCityId"));
		} else {
			map.put("controlAction", "infos/listPersion5.9.1");
			map.put("bigsortid", bigSortId);
			map.put("sortid", tagId);
		}

		// A specific isYp category ignores the area filter and also overwrites the areaId field,
		// so later pages keep sending "0".
		if (isYp.equals("1") && !bigSortId.equals("0")) {
			areaId = "0";
			map.put("areaid", "0");
		} else {
			map.put("areaid", areaId);
		}
		map.put("pageIndex", pageIndex);

		// An empty JSON object is sent as an empty selectinfo string instead.
		if (selectInfo.equals("{}"))
			selectInfo = "";
		map.put("selectinfo", selectInfo);
		map.put("is_see_private_car", seePrivateCar);

		ApiClient.postDefault(context, map, 0, new ResultCallback() {

			@Override
			public void handleErrorStr(String errorStr) {
				System.out.println("print info errorStr = " + errorStr);
				loading = false;
				Message errM = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("errorStr", errorStr);
				errM.setData(bundle);
				errM.what = 5;
				handler.sendMessage(errM);
			}
			@Override
			public void handleOkResult(JSONObject result) {
				int i, j;
				try {
					// Page one replaces the list contents and starts pairing from a fresh row.
					if (pageIndex.equals("1")) {
						items.clear();
						sections.clear();
						groupCounter = 0;
					}
					// Size before this page's entries are added; 0 selects message 1, anything
					// else message 4. With sortOrder "2" the sections size is used instead.
					int origin = items.size();
					if (sortOrder.equals("2")) origin = sections.size();
					// The other counters and ad sources restart only for the first page of a
					// non-yellow-page list; later pages continue the same count.
					if (isYp.equals("0") && AppUtils.isNotBlank("" + pageIndex) && pageIndex.equals("1")) {
						bannerCounter = 0;
						itemCounter = 0;
						groupCounter = 0;
						groupState = 0;
						topGroupCount = 0;
						gridGroupCount = 0;
						adIndex = 0;
						needTopAd = true;
						needGridAd = true;
						topAdsEnabled = true;
						pageSize = 10;
						if (AppUtils.isListNotEmpty(topList))
							topList.clear();
						if (AppUtils.isListNotEmpty(priceList))
							priceList.clear();
						if (AppUtils.isListNotEmpty(adList)) {
							adList.clear();
						}
						// getJSONArray and getString throw when a key is missing, which ends
						// parsing in the catch and sends message 5.
						JSONArray ja = result.getJSONArray("toplist");
						int ti = ja.length();
						if (ti > 0) {
							for (int h = 0; h < ti; h++) {
								JSONObject jo2 = (JSONObject) ja.get(h);
								AdItem3 item = new AdItem3();
								item.setAdId(jo2.getString("id").trim());
								item.setTitle(jo2.getString("title").trim());
								item.setImageUrlRaw(jo2.optString("cover").trim());
								String isyp = jo2.getString("isyp");
								if (AppUtils.isBlank(isyp))
									isyp = "0";
								if (isyp.equals("0")) {
									item.setTagsFromCsv(jo2.optString("areaid").trim());
								} else {
									item.setTagsFromCsv(jo2.optString("areaid_hy").trim());
								}
								// Null plus1 leaves raw tags unset; a blank one becomes a fixed
								// placeholder name, but only when isYp is "0".
								if (!jo2.isNull("plus1")) {
									String plus1 = jo2.getString("plus1");
									if (isYp.equals("0")) {
										if (AppUtils.isBlank(plus1)) {
											plus1 = "匿名用户";
										}
									}
									item.setRawTags(plus1);
								}
								if (isyp.equals("0")) {
									item.setViewCount(0);
								} else {
									item.setViewCount(2);
								}
								// A non-numeric isyp value throws here and is reported as message
								// 5 as well.
								item.setYellowPage(Integer.parseInt(isyp));
								item.setStatus("1");
								item.setSource(jo2.optString("language"));
								item.setParentName(jo2.optString("topmark"));
								item.setGroupId("1");
								topList.add(item);
							}
						}
						ja = result.getJSONArray("grtoplist");
						ti = ja.length();

						if (ti > 0) {
							for (int h = 0; h < ti; h++) {
								JSONObject jo2 = (JSONObject) ja.get(h);
								AdItem3 item = new AdItem3();
								String id = jo2.getString("id").trim();
								// priceList ids are marked as seen, so the same ids arriving in
								// "res" are skipped; topList ids are not marked.
								seenIds += id + ",";
								item.setAdId(id);
								item.setTitle(jo2.getString("title").trim());
								item.setContactPhone(jo2.optString("title1").trim());

								item.setImageUrlRaw(jo2.optString("cover").trim());

								item.setViewCount(0);
								item.setTagsFromCsv(jo2.optString("areaid").trim());
								// Price text goes to note and its label to zone; a price value
								// that is not an object is ignored.
								if (!jo2.isNull("price")) {
									JSONObject price = jo2.optJSONObject("price");
									if (price != null) {
										String price1 = price.getString("price");
										String label = price.getString("label");
										item.setNote(price1);
										item.setZone(label);
									}
								}
								if (!jo2.isNull("plus1")) {
									String plus1 = jo2.getString("plus1");
									if (isYp.equals("0")) {
										if (AppUtils.isBlank(plus1))
											plus1 = "匿名用户";
									}
									item.setRawTags(plus1);
								}
								item.setSource(jo2.optString("language"));
								// Image list is set only when "tags" is a non-empty JSON array; a
								// plain string there is skipped.
								if (AppUtils.isNotBlank(jo2.optString("tags"))) {
									JSONArray pictures = jo2.optJSONArray("tags");
									if (pictures != null && pictures.length() > 0) {
										ArrayList<String> tags = new ArrayList<String>();
										for (int tii = 0; tii < pictures.length(); tii++) {
											tags.add(pictures.getString(tii));
										}
										item.setImageList(tags);
									}
								}
								item.setPrevId(jo2.optString("packtags"));
								String nextId = jo2.optString("picnum");
								// A missing or blank picture count is stored as "0".
								if (AppUtils.isBlank(nextId))
									nextId = "0";
								item.setNextId(nextId);
								item.setParentName(jo2.optString("topmark"));
								String area = jo2.optString("areaid");
								String community = jo2.optString("community");

								// Joins the looked-up area description and the community with " -
								// ", e.g. description "A" and community "B" give "A - B"; with no
								// description the result is just "B", and with neither it is "".
								String areaname = "";
								if (AppUtils.isNotBlank(area)) {
									areaname = CityIdLookup.descFromCode(area);
								}
								if (!AppUtils.isNotBlank(areaname)) {
									areaname = "";
								}
								if (AppUtils.isNotBlank(community)) {

									if (AppUtils.isNotBlank(areaname))
										areaname += " - ";

									areaname += community;
								}
								item.setBranch(areaname);
								item.setGroupId("0");
								priceList.add(item);

							}

						}
						totalCount = result.optString("totalCount");
						banners.clear();

						// Takes indexes 0 to 3. The last one taken (index 3, or the final index of
						// a shorter list) gets setFavorite(true), but only when priceList is
						// empty.
						if (AppUtils.isListNotEmpty(topList)) {
							for (int ti2 = 0; ti2 < 4; ti2++) {

								if (ti2 < topList.size()) {
									AdItem3 item = topList.get(ti2);
									if (ti2 == 3 || ti2 == topList.size() - 1) {
										if (AppUtils.isListEmpty(priceList)) {
											item.setFavorite(true);
										}
									}

									banners.add(item);

								}
							}
							// Banners used group 0, so the first placeholder shows group 1; a list
							// of four or fewer has no second group, so the count goes back to 0.
							topGroupCount++;
							if (topList.size() <= 4) {
								topGroupCount = 0;
							}
						} else {
							needTopAd = false;
						}
						// priceList entries lead the flat list and are paired into rows like
						// regular listings; only the last one gets setFavorite(true).
						if (AppUtils.isListNotEmpty(priceList)) {
							items.addAll(priceList);
							for (int ti2 = 0; ti2 < priceList.size(); ti2++) {
								AdItem3 item = priceList.get(ti2);
								if (ti2 == priceList.size()-1) item.setFavorite(true);
								// two listings share one grouped row
								if (groupState == 0) {

									AdItem3 item3 = new AdItem3();
									item3.setViewCount(8);
									ArrayList<AdItem3> items22 = new ArrayList<>();
									items22.add(item);
									item3.setRelatedItems(items22);
									sections.add(item3);
									groupState++;
								} else if (groupState == 1) {

									ArrayList<AdItem3> items22 = sections.get(sections.size()-1).getRelatedItems();
									items22.add(item);
									groupState = 0;
								}
							}
						}

						// From here on, placeholders for this list come only from the topList
						// branch below, because needGridAd stays false.
						needGridAd = false;
						topAdsEnabled = false;
						// Optional; when missing, adList stays empty and no ads are inserted by
						// the pageSize rule.
						JSONArray listAds = result.optJSONArray("list_ads");
						if (listAds != null && listAds.length() > 0) {
							for (i = 0; i < listAds.length(); i++) {
								JSONObject jo2 = (JSONObject) listAds.get(i);
								AdItem3 item = new AdItem3();
								item.setImageUrlRaw(jo2.optString("pic").trim());
								item.setShopName(jo2.optString("url").trim());
								item.setViewCount(5);
								adList.add(item);
							}
						}

					}
					// Missing "res" counts as zero results, which ends paging.
					JSONArray ja1 = result.optJSONArray("res");
					if (ja1 != null) {
						i = ja1.length();
						for (j = 0; j < ja1.length(); j++) {
							JSONObject jo2 = (JSONObject) ja1.get(j);

							AdItem3 item = new AdItem3();
							String id = jo2.getString("id").trim();
							item.setAdId(id);
							item.setTitle(jo2.getString("title").trim());

							item.setContactPhone(jo2.optString("title1").trim());

							item.setImageUrlRaw(jo2.optString("cover").trim());
							// setViewCount values in this class: 0 for isYp "0" listings, 1 for
							// bigSortId "128", 2 for other isYp listings, 3 and 4 for
							// placeholders, 5 for list ads, 8 for paired rows.
							if (isYp.equals("0")) {

								item.setViewCount(0);
								item.setTagsFromCsv(jo2.optString("areaid").trim());
							} else {
								if (bigSortId.equals("128"))
									item.setViewCount(1);
								else
									item.setViewCount(2);
								item.setTagsFromCsv(jo2.optString("areaid_hy").trim());
							}
							if (!jo2.isNull("price")) {
								JSONObject price = jo2.optJSONObject("price");
								if (price != null) {
									String price1 = price.getString("price");
									String label = price.getString("label");
									item.setNote(price1);
									item.setZone(label);
								}
							}
							if (!jo2.isNull("plus1")) {
								String plus1 = jo2.getString("plus1");
								if (isYp.equals("0")) {
									if (AppUtils.isBlank(plus1))
										plus1 = "匿名用户";
								}
								item.setRawTags(plus1);
							}
							item.setSource(jo2.optString("language"));
							if (AppUtils.isNotBlank(jo2.optString("tags"))) {
								JSONArray pictures = jo2.optJSONArray("tags");
								if (pictures != null && pictures.length() > 0) {
									ArrayList<String> tags = new ArrayList<String>();
									for (int tii = 0; tii < pictures.length(); tii++) {
										tags.add(pictures.getString(tii));
									}
									item.setImageList(tags);
								}
							}
							item.setPrevId(jo2.optString("packtags"));
							String nextId = jo2.optString("picnum");
							if (AppUtils.isBlank(nextId))
								nextId = "0";
							item.setNextId(nextId);
							item.setParentName(jo2.optString("topmark"));
							// posttime is in seconds, so it is multiplied by 1000 before
							// formatting; 0 or missing leaves the city text unset.
							if (loadState == 1 || loadState == 3) {
								long time = jo2.optLong("posttime");

								if (time != 0) {
									long time2 = time * 1000;
									String city = AppUtils.formatTimeAgoLong(time2);
									item.setCity(city);
								}
							}
							String area = jo2.optString("area");
							String community = jo2.optString("community");

							String areaname = "";
							if (AppUtils.isNotBlank(area)) {
								areaname = CityIdLookup.descFromCode(area);
							}
							if (!AppUtils.isNotBlank(areaname)) {
								areaname = "";
							}
							if (AppUtils.isNotBlank(community)) {

								if (AppUtils.isNotBlank(areaname))
									areaname += " - ";

								areaname += community;
							}
							item.setBranch(areaname);

							// Ids are wrapped in commas so only whole ids match: with ",12,345,"
							// id "34" is not found and id "345" is.
							if (!seenIds.contains("," + id + ",")) {

								seenIds += id + ",";
								items.add(item);

								// two listings share one grouped row
								if (groupCounter == 0) {
									AdItem3 item3 = new AdItem3();
									item3.setViewCount(8);
									ArrayList<AdItem3> items22 = new ArrayList<>();
									items22.add(item);
									item3.setRelatedItems(items22);
									sections.add(item3);

									groupCounter++;
								} else if (groupCounter == 1) {
									// groupCounter is not reset between pages, so a half-filled
									// row from the last page gets the first listing of the next
									// page.
									ArrayList<AdItem3> items22 = sections.get(sections.size()-1).getRelatedItems();
									items22.add(item);
									groupCounter = 0;
								}

								itemCounter++;
								bannerCounter++;
								// With 3 ads, the first ad comes after the 10th new listing and
								// the next ones after every 20 more (30, 50, ...), in the order 0,
								// 1, 2, 0. The counter resets only when an ad is inserted.
								if (bannerCounter == pageSize) {
									if (AppUtils.isListNotEmpty(adList)) {
										if (adIndex < adList.size()) {
											items.add(adList.get(adIndex));
											sections.add(adList.get(adIndex));
											adIndex++;
											if (adIndex >= adList.size())
												adIndex = 0;
											bannerCounter = 0;
											pageSize = 20;
										}
									}
								}
								boolean ifAllAd = false;
								// Every 20 new listings, a grid placeholder (4) or top placeholder
								// (3) may be added, carrying the group index to show; a grid one
								// is tried first and a top one only if no grid one was added.
								if (needTopAd || needGridAd) {
									if (itemCounter == 20) {
										if (topAdsEnabled) {
											if (needGridAd && AppUtils.isListNotEmpty(priceList)
													&& priceList.size() > gridGroupCount * 4) {
												AdItem3 adx = new AdItem3();
												adx.setViewCount(4);
												adx.setGroupSize(gridGroupCount);
												items.add(adx);
												sections.add(adx);
												gridGroupCount++;
												itemCounter = 0;
												ifAllAd = true;
												if (AppUtils.isListNotEmpty(topList))
													topAdsEnabled = false;
												// Wraps to group 0 once all groups of four are used:
												// with 10 top entries the groups shown are 1, then
												// 2, then back to 0.
												if (priceList.size() <= gridGroupCount*4)
													gridGroupCount = 0;
											}
										}
										if (!ifAllAd) {
											if (needTopAd && AppUtils.isListNotEmpty(topList) && topList.size() > topGroupCount * 4) {
												AdItem3 adx = new AdItem3();
												adx.setViewCount(3);
												adx.setGroupSize(topGroupCount);
												items.add(adx);
												sections.add(adx);
												topGroupCount++;
												itemCounter = 0;
												if (needGridAd && AppUtils.isListNotEmpty(priceList)) topAdsEnabled = true;
												if (topList.size() <= topGroupCount*4)
													topGroupCount = 0;
											}
										}

									}
								}
							}
						}
					} else {
						// No "res" array means no results, so there is no next page.
						i = 0;
					}

					// Header ads and banners are handed straight to the hosting screen, chosen by
					// the runtime type of context; other contexts get nothing.
					if (pageIndex.equals("1")) {
						String ads = result.optString("ads");
						if (context instanceof PersonList) {
							((PersonList) context).showHeaderAd(ads);
							((PersonList) context).showAdsList(banners, totalCount);
						} else if (context instanceof YellowpageList) {
							((YellowpageList) context).showAd(ads);
						}
					}
					// i holds the raw "res" length before duplicates are removed, so a full page
					// of 20 means more may follow; isYp lists never page.
					String ifHaveNextPage = "yes";
					if (i < 20 || isYp.equals("1"))
						ifHaveNextPage = "no";
					message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("ifHaveNextPage", ifHaveNextPage);
					message.setData(bundle);
					// Message 1 signals a fresh list and message 4 an appended page; both carry
					// ifHaveNextPage.
					if (origin == 0) {
						message.what = 1;
						handler.sendMessage(message);
					} else {
						message.what = 4;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Any parse or cast failure is sent as message 5 with the exception text, the
					// same code used for server errors.
					Message errM = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("errorStr", e.toString());
					errM.setData(bundle);
					errM.what = 5;
					handler.sendMessage(errM);
				}
				// Runs after both success and failure, so loading is cleared in either case.
				loading = false;
			}

			@Override
			public void handleTimeOut() {
				loading = false;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void handleUnknowResult(String unknownStr) {
				loading = false;
				Message errM = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("errorStr", unknownStr);
				errM.setData(bundle);
				errM.what = 5;
				handler.sendMessage(errM);
			}
		});
	}

	/**
	 * Affects only later parsing, in deciding whether post times are shown; it does not trigger a
	 * request.
	 */
	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}


}
