/*
 * Fetches one page of a category listing from the server and turns the JSON reply into two display
 * lists that the caller owns: allItems, a flat sequence, and rows, where normal items are paired
 * into wrapper entries. The caller must call init before loadList, and loadList edits the passed
 * lists in place from the network callback, then posts a Handler message whose what code reports
 * the outcome. Counters kept across pages decide when inserted ads and groups of pinned items go
 * into the stream. Page "1" resets those counters and rebuilds the pinned, personal-pinned and ad
 * lists, and seenIds skips ids already shown on earlier pages.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selmevia.www.PersonHome;

import app.model.AdItem3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.ApiClient;
import app.config2.YellowPageData;
import app.util.CityIdLookup;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListLoader{


	/**
	 * Used for the settings store, for the request and, on page 1, for passing the "ads" string to
	 * the host screen when it is a PersonHome.
	 */
	public Context context;
	/**
	 * Set true when a request starts and back to false on every callback path, so callers can
	 * check it to avoid overlapping requests.
	 */
	public boolean loading;

	public Handler handler;
	
	public List<AdItem3> allItems;//承载所有page的记录   最后的展示数据
	/**
	 * Holds three kinds of entry: pair wrappers whose related items are one or two list items,
	 * group entries whose children are up to four pinned items (house category only), and inserted
	 * ads added as they are.
	 */
	public List<AdItem3> rows;//每行显示的数据项
	public List<AdItem3> topItems;//置顶的内容
	public List<AdItem3> grTopItems;//个人置顶的内容

	public List<AdItem3> adItems = new ArrayList<AdItem3>();//插在列表中的广告项
	
	/**
	 * Kept as a string; the value "1" means a refresh, which clears the lists, resets every
	 * counter and reparses the pinned and ad sections.
	 */
	public String pageIndex = "1";
	public PrefsStore store;
	/**
	 * Comma-delimited id set that starts and ends with a comma, so a lookup of ",id," matches
	 * whole ids only: with ",12,7," the id "2" is not found.
	 */
	public String seenIds = ",";

	/**
	 * Counts new list items since the last inserted pinned group; when it reaches 20, the next
	 * group of pinned items is inserted.
	 */
	public int loadedCount=0;
	/**
	 * Pairing state for rows: 0 means the next item opens a new wrapper, 1 means it fills the
	 * second slot of the last wrapper.
	 */
	public int groupStep = 0;
	/**
	 * Counts new list items since the last inserted ad and is compared with adInterval.
	 */
	public int itemCounter = 0;
	/**
	 * Index of the next block of four pinned items to insert; block n covers topItems[4n .. 4n+3].
	 */
	public int groupIndex = 0;
	public int sectionIndex = 0;
	/**
	 * Next ad to insert; it wraps to 0 at the end of adItems, so ads repeat in turn.
	 */
	public int adCursor = 0;
	
	public boolean autoLoad = false;//首次加载时候，置为true
	public boolean loadingMore = false;
	public boolean showHeader = true;
	/**
	 * The first ad comes after 10 items and each later one after 20, so with two ads, ad 0 follows
	 * the 10th item, ad 1 the 30th and ad 0 the 50th.
	 */
	public int adInterval = 10;
	
	public String category = "house";//房産、二手、車、招聘、、、
	public boolean mergeMode = true;//为true时按allItems判断是否首次加载，否则按rows
	
	/**
	 * Holds the last success message built, with the "ifHaveNextPage" flag set to "yes" or "no".
	 */
	public Message resultMessage;
	
	public ListLoader(Context context){
		this.context = context;
		this.loading = false;
	}
	
	/**
	 * Stores references to the caller's lists rather than copies, so later changes show up in the
	 * caller's adapters. loadList reads every value set here, so this must run first. seenIds is
	 * cleared only when a refresh starts.
	 */
	public void init(List<AdItem3> items, Handler handler,String pageIndex, ArrayList<AdItem3> topItems, ArrayList<AdItem3> grTopItems,List<AdItem3> rows,boolean mergeMode){
		this.store = new PrefsStore(context);
		this.allItems = items;
		this.rows = rows;
		this.topItems = topItems;
		this.grTopItems = grTopItems;
		this.handler = handler;
		this.pageIndex = pageIndex;
		if(pageIndex.equals("1")){
			this.seenIds = ",";
		}
		this.mergeMode = mergeMode;
	}
	
	/**
	 * Sends the listing request for the current page and category; the result comes back
	 * asynchronously through the callback below.
	 */
	public void loadList(){
		loading = true;
		
		HashMap info = new HashMap();
		info.put("controlAction","public/listClass5.9");
		info.put("pageIndex", "" + pageIndex);
		
		
		String bigsortId = "car";
		// Maps the category to the server's big-sort id: house, ershou and job use entries 1, 0
		// and 2 of mainCategoryIds, car sends "car", and any other category sends "0".
		if(category.equals("house"))bigsortId = YellowPageData.mainCategoryIds[1];
		else if(category.equals("ershou"))bigsortId = YellowPageData.mainCategoryIds[0];
		else if(category.equals("job"))bigsortId = YellowPageData.mainCategoryIds[2];
		else if(category.equals("car"))bigsortId = "car";
		else bigsortId = "0";
		info.put("bigsortid",bigsortId);
		
		ApiClient.postDefault(context, info, 0,new ResultCallback() {
			
			@Override
			public void handleOkResult(JSONObject result) {
				
				try {
					
					// The lists are cleared before originalCount is read, so a refresh always
					// reports what = 1; a later page reports 1 only when the chosen list was
					// already empty.
					if(pageIndex.equals("1")){
						allItems.clear();
						rows.clear();
					}
					int originalCount = allItems.size();
					
					// mergeMode picks which list decides refresh or load-more, since rows can be
					// empty while allItems is not, or the other way round.
					if(mergeMode)originalCount = allItems.size();
					else originalCount = rows.size();
					
					if(AppUtils.isNotBlank(pageIndex + "") && pageIndex.equals("1")){//下拉刷新 ---------------------------------------------------------------------------
						loadedCount = 0;
						itemCounter = 0;
						groupStep = 0;
						groupIndex = 0;
						sectionIndex = 0;
						adCursor = 0;
						// autoLoad stays true only if pinned items exist; it is cleared further
						// down when toplist is empty, which turns off pinned-group insertion.
						autoLoad = true;
						loadingMore = true;
						showHeader = true;
						adInterval = 10;
						if(AppUtils.isListNotEmpty(topItems))topItems.clear();
						if(AppUtils.isListNotEmpty(grTopItems))grTopItems.clear();
						if(AppUtils.isListNotEmpty(adItems))adItems.clear();
						
						//------------------------------------------表头置顶信息------------------------------------------------------------
						JSONArray jlay = result.getJSONArray("toplist");
						// toplist and grtoplist are read with getJSONArray, so a refresh reply
						// without them throws and ends as an error message with what = 5.
						JSONObject jObj = null;
						int len = jlay.length();
						
						for (int i = 0; len > 0 && i < len; i++) {
							jObj = (JSONObject) jlay.get(i);
		
							AdItem3 adItem = new AdItem3();
							adItem.setAdId(jObj.optString("id").trim());
							adItem.setTitle(jObj.getString("title").trim());
							
							String itemCatId = jObj.optString("sortid");
							if(AppUtils.isNotBlank(itemCatId)){
								String secondaryTag = CityIdLookup.labelI(itemCatId);
								adItem.setSecondaryTag(secondaryTag);//分类标签
							} else{
								adItem.setSecondaryTag("");
							}

							
							adItem.setImageUrlRaw(jObj.optString("cover").trim());//封面图
							adItem.setParentName(jObj.optString("topmark"));//头部置顶图标

							String cityCode = jObj.optString("areaid").trim();
							String areaDesc = "";
							// The area is described only for a non-blank code other than "0"; any
							// other code gives an empty description and an empty image list.
							if(!AppUtils.isBlank(cityCode) && !cityCode.equals("0")){
								if(AppUtils.isNotBlank(cityCode)){
									areaDesc = CityIdLookup.descFromCode(cityCode);
								}else{
									areaDesc = "";
								}
							} else{
								areaDesc = "";
							}
							adItem.setTagsFromCsv(areaDesc);
							
							ArrayList<String> all = new ArrayList<String>();
							
							if(AppUtils.isNotBlank(areaDesc)) all.add(areaDesc);
							
							adItem.setImageList(all);
							
							//------------------plus1信息---------------------------------
							if(!jObj.isNull("plus1")){
								adItem.setRawTags(jObj.getString("plus1"));
							}

							// Each kind of entry built in this method gets its own constant here:
							// 2 for pinned, 0 for personal-pinned and normal items, 8 for pair
							// wrappers, 4 and 3 for groups, 5 for ads.
							adItem.setViewCount(2);

							//------------------价格信息-----------------------------------
							if(!jObj.isNull("price")){
								JSONObject jo = jObj.getJSONObject("price");
								String note = jo.getString("price");
								String zone = jo.getString("label");
								adItem.setNote(note);
								adItem.setZone(zone);
							}
							
							adItem.setSource(jObj.optString("language"));
							adItem.setGroupId("1");	//组类型
							
							topItems.add(adItem);

						}
						//------------------------------------------表头置顶信息------------------------------------------------------------
						
						//------------------------------------------个人置顶信息------------------------------------------------------------
						JSONArray jlay1 = result.getJSONArray("grtoplist");
						JSONObject jObj1 = null;
						int len1 = jlay1.length();
						
						for (int i = 0; len1 > 0 && i < len1; i++) {
							jObj1 = (JSONObject) jlay1.get(i);

							AdItem3 adItem = new AdItem3();
							
							String id = jObj1.optString("id").trim();
							// Personal-pinned ids go into seenIds, so the same id later in "res"
							// is skipped and not shown twice.
							seenIds += id + ",";
						
							adItem.setAdId(id);
							
								//------------------价格信息-----------------------------------
							if(!jObj1.isNull("price")){
								JSONObject jo = jObj1.optJSONObject("price");
								if(jo != null){
									String note = jo.getString("price");
									String zone = jo.getString("label");
									adItem.setNote(note);
									adItem.setZone(zone);
								}
								
							}
							//------------------------------------------------------------------
							
							String sortid = jObj1.optString("sortid");
							String secondaryTag = "";
							if(AppUtils.isNotBlank(sortid)){
								// The second element of the lookup pair is used as the tag, and
								// the tag stays empty when the lookup returns null.
								String[] cat = CityIdLookup.findPair(sortid);
								if(cat != null){
								secondaryTag = cat[1];
								}
							}
							adItem.setSecondaryTag(secondaryTag);
							
							adItem.setImageUrlRaw(jObj1.optString("cover").trim());//封面图
							adItem.setTitle(jObj1.getString("title").trim());
							adItem.setContactPhone(jObj1.optString("title1").trim());
							String picnum = jObj1.optString("picnum");
							// A blank picture count is stored as "0".
							if(AppUtils.isBlank(picnum))picnum = "0";
							adItem.setNextId(picnum);
							
							adItem.setViewCount(0);
							
							adItem.setTagsFromCsv(jObj1.optString("areaid").trim());
							
							if(AppUtils.isNotBlank(jObj1.optString("tags"))){
								JSONArray tagsArray=jObj1.optJSONArray("tags");
								if (tagsArray!=null && tagsArray.length()>0) {
									ArrayList<String> alList = new ArrayList<String>();
									for (int j=0;j<tagsArray.length();j++) {
										alList.add(tagsArray.getString(j));
									}
									adItem.setImageList(alList);
								}
							}
								
							adItem.setPrevId(jObj1.optString("packtags"));
							adItem.setParentName(jObj1.optString("topmark"));	//标志
							String areaId = jObj1.optString("areaid");
							String communityName = jObj1.optString("community");
							
							// Builds the location text from the area description and the community
							// name: "Area" and "Garden" give "Area - Garden", a community alone
							// gives "Garden", and neither gives "".
							String finalCs = "";
							if(AppUtils.isNotBlank(areaId)){
								finalCs = CityIdLookup.descFromCode(areaId);
							}else{
								finalCs = "";
							}
							if(AppUtils.isNotBlank(finalCs)){
								finalCs = finalCs;
							}else{
								finalCs = "";
							}
							
							if(AppUtils.isNotBlank(communityName)){//有小区名
								if(AppUtils.isNotBlank(finalCs)){
									finalCs += " - ";
								}
								finalCs += communityName;
							}
							adItem.setBranch(finalCs);
							
							adItem.setGroupId("0");
							grTopItems.add(adItem);

						} 
						//------------------------------------------个人置顶信息------------------------------------------------------------
						
						//------------------------------------------前4个置顶项放在列表顶部------------------------------------------
						if(AppUtils.isListNotEmpty(topItems)){
							
							// Places up to the first four pinned items at the head of the list,
							// paired two per row.
							for(int i=0;i<4 && i<topItems.size();i++){
								AdItem3 adItem = topItems.get(i);
								// The fourth item, or the last one when there are fewer, is
								// flagged only when no personal-pinned items follow it, so the
								// flag lands on the final entry of the top block.
								if(((i==3) || i==(topItems.size()-1)) && AppUtils.isListEmpty(grTopItems)){
									adItem.setFavorite(true);
								}
								allItems.add(adItem);
								if(groupStep == 0){
									AdItem3 adModel = new AdItem3();
									adModel.setViewCount(8);
									ArrayList<AdItem3> adModels = new ArrayList<AdItem3>();
									adModels.add(adItem);
									adModel.setRelatedItems(adModels);
									rows.add(adModel);
									groupStep++;
								}else if(groupStep == 1){
									AdItem3 adModel = rows.get(rows.size()-1);
									adModel.getRelatedItems().add(adItem);
									groupStep = 0;
								}
							}
							
								// The first block of four has already been placed, so later
								// insertions start at block 1; with four or fewer pinned items the
								// index goes back to 0 and later groups repeat that same block.
								groupIndex++;
							
							if(topItems.size() <= 4)groupIndex = 0;
						}else{
							autoLoad = false;
						}
						
						if(AppUtils.isListNotEmpty(grTopItems)){
							AdItem3 adItem = new AdItem3();
							adItem.setViewCount(4);
							adItem.setSection(sectionIndex);
							ArrayList<AdItem3> adModels = new ArrayList<AdItem3>();
							ArrayList<AdItem3> origanalItems = new ArrayList<AdItem3>();
							// Takes up to four personal-pinned items into one group entry, with
							// the same random shuffle used for pinned groups.
							for(int j=0;j<4 && j<grTopItems.size();j++){
								origanalItems.add(grTopItems.get(j));
							}
							
							Random r = new Random();
							// Drawing a random index from the remaining copy and removing it gives
							// a random order of the up-to-four items, so the order can change on
							// each refresh.
							while(origanalItems.size() > 0){
								int index = r.nextInt(origanalItems.size());
								adModels.add(origanalItems.get(index));
								origanalItems.remove(index);
							}
							adItem.setChildren(adModels);
							allItems.add(adItem);
							
							// For house the group is one row entry; other categories split its
							// members into pair wrappers using the shared groupStep.
							if(category.equals("house")){
								rows.add(adItem);
							}else{
								if(AppUtils.isListNotEmpty(adModels)){
									for(int i=0;i<adModels.size();i++){
										AdItem3 adModel = null;
										if(groupStep == 0){
											adModel = new AdItem3();
											adModel.setViewCount(8);
											ArrayList<AdItem3> adModels3 = new ArrayList<AdItem3>();
											adModels3.add(adModels.get(i));
											adModel.setRelatedItems(adModels3);
											rows.add(adModel);
											groupStep++;
										}else if(groupStep == 1){
											adModel = rows.get(rows.size()-1);
											adModel.getRelatedItems().add(adModels.get(i));
											groupStep = 0;
										}
									}
								}
							}
						}
						// Resetting here makes the first normal item open a new wrapper, even if
						// the last wrapper holds only one item.
						groupStep = 0;
						
						//-------------------------------------------列表中插入的广告--------------------------------
						JSONArray jlay2 = result.optJSONArray("list_ads");
						if(jlay2 != null && jlay2.length() > 0){
							JSONObject jObj2 = null;
							for(int i=0;i<jlay2.length();i++){
								jObj2 = (JSONObject) jlay2.get(i);
								
								AdItem3 adItem = new AdItem3();
								adItem.setImageUrlRaw(jObj2.optString("pic").trim());
								adItem.setShopName(jObj2.optString("url").trim());
								adItem.setViewCount(5);
								adItems.add(adItem);
							}
						}
						//-------------------------------------------列表中插入的广告--------------------------------
					}
					
					
					//-------------------------------------------查询的主数据--------------------------------
					JSONArray jlay = result.optJSONArray("res");
					JSONObject jObj;
					int len = 0;
					if(jlay != null){
						len = jlay.length();
						
						for (int i = 0; i < jlay.length(); i++) {
							jObj = (JSONObject) jlay.get(i);

							AdItem3 adItem = new AdItem3();

							String id = jObj.getString("id").trim();
							adItem.setAdId(id);

							//------------------价格信息-----------------------------------
							if(!jObj.isNull("price")){
								JSONObject jo = jObj.optJSONObject("price");	//price 价格信息		
								if(jo != null){
									String note = jo.getString("price");
									String zone = jo.getString("label");
									adItem.setNote(note);
									adItem.setZone(zone);
								}
								
							}
							//------------------------------------------------------------------
							//用于存放最终的tags标签到组中
							String secondaryTag = jObj.optString("sortname");
							adItem.setSecondaryTag(secondaryTag);

							adItem.setImageUrlRaw(jObj.optString("pics").trim());//封面图

							adItem.setTitle(jObj.getString("title").trim());
							adItem.setContactPhone(jObj.optString("title1").trim());
							String picnum = jObj.optString("picnum");
							if(AppUtils.isBlank(picnum))picnum = "0";
							adItem.setNextId(picnum);
							
							ArrayList<String> all = new ArrayList<String>();
							
							if(AppUtils.isNotBlank(secondaryTag)){
								all.add(secondaryTag);
							}
							
							// The tag list starts with the sort name, but it is stored only when a
							// non-empty tags array is present, so a sort name alone is not put in
							// the image list.
							if(AppUtils.isNotBlank(jObj.optString("tags"))){
								JSONArray tagsArray=jObj.optJSONArray("tags");
								if (tagsArray!=null && tagsArray.length()>0) {
									
									for (int j=0;j<tagsArray.length();j++) {
										all.add(tagsArray.getString(j));
									}
									adItem.setImageList(all);
								}
							}
							
							//二手信息和招聘信息显示发布时间
							if(category.equals("ershou") || category.equals("job")){
								// posttime is in seconds and is multiplied by 1000 to get
								// milliseconds; a missing value gives 0 and no time text is set.
								long timestamp = jObj.optLong("posttime");
								timestamp = timestamp * 1000l;
								if(timestamp != 0)adItem.setCity(AppUtils.formatTimeAgoLong(timestamp));
							}

							adItem.setViewCount(0);
						
							adItem.setPrevId(jObj.optString("packtags"));
							adItem.setParentName(jObj.optString("topmark"));	//标志
							if(category.equals("ershou") || category.equals("job")){
								long timestamp = jObj.optLong("posttime");
								timestamp = timestamp * 1000l;
								if(timestamp != 0)adItem.setCity(AppUtils.formatTimeAgoLong(timestamp));
							}
							
							
							
							String areaId = jObj.optString("areaid");
							String communityName = jObj.optString("community");
							
							String finalCs = "";
							if(AppUtils.isNotBlank(areaId)){
								finalCs = CityIdLookup.descFromCode(areaId);
							}else{
								finalCs = "";
							}
							if(AppUtils.isNotBlank(finalCs)){
								finalCs = finalCs;
							}else{
								finalCs = "";
							}
							
							if(AppUtils.isNotBlank(communityName)){//有小区名
								if(AppUtils.isNotBlank(finalCs)){
									finalCs += " - ";
								}
								finalCs += communityName;
							}
							adItem.setBranch(finalCs);
							
							// Only ids not seen before are added, paired, counted and given a
							// chance to trigger ad or pinned-group insertion.
							if(!seenIds.contains(","+id+",")){
								seenIds += id + ",";
								
								allItems.add(adItem);
								
								if(groupStep == 0){
									AdItem3 adModel = new AdItem3();
									adModel.setViewCount(8);
									ArrayList<AdItem3> adModels = new ArrayList<AdItem3>();
									adModels.add(adItem);
									adModel.setRelatedItems(adModels);
									rows.add(adModel);
									groupStep++;
								}else if(groupStep == 1){
									AdItem3 adModel = rows.get(rows.size()-1);
									adModel.getRelatedItems().add(adItem);
									groupStep = 0;
								}
								
								loadedCount++;
								itemCounter++;
								
								// Ads go into both lists as they are, outside the pairing;
								// groupStep is not reset, so the next item may fill the open slot
								// of the wrapper that comes before the ad.
								if(itemCounter == adInterval && AppUtils.isListNotEmpty(adItems)){
									if(adCursor < adItems.size()){
										allItems.add(adItems.get(adCursor));
										rows.add(adItems.get(adCursor));
										adCursor++;
										if(adCursor >= adItems.size())adCursor = 0;
										
										itemCounter = 0;
										adInterval = 20;
									}
								}
								
								// With ten pinned items, page 1 places items 0 to 3, the 20th new
								// item brings in 4 to 7, the 40th brings in 8 and 9, and then
								// groupIndex goes back to 0 because 10 <= 12.
								if(autoLoad && loadedCount == 20 && AppUtils.isListNotEmpty(topItems) && topItems.size() > groupIndex*4){
									AdItem3 adItem2 = new AdItem3();
									adItem2.setViewCount(3);
									
									adItem2.setSection(groupIndex);
									
									ArrayList<AdItem3> adModels = new ArrayList<AdItem3>();
									ArrayList<AdItem3> origanalItems = new ArrayList<AdItem3>();
									for(int j=groupIndex*4;j<groupIndex*4+4 && j<topItems.size();j++){
										origanalItems.add(topItems.get(j));
									}
									
									Random r = new Random();
									while(origanalItems.size() > 0){
										int index = r.nextInt(origanalItems.size());
										adModels.add(origanalItems.get(index));
										origanalItems.remove(index);
									}
									adItem2.setChildren(adModels);
									allItems.add(adItem2);
									
									if(category.equals("house")){
										rows.add(adItem2);
									}else{
										if(AppUtils.isListNotEmpty(adModels)){
											for(int k=0;k<adModels.size();k++){
												AdItem3 adModel = null;
												if(groupStep == 0){
													adModel = new AdItem3();
													adModel.setViewCount(8);
													ArrayList<AdItem3> adModels3 = new ArrayList<AdItem3>();
													adModels3.add(adModels.get(k));
													adModel.setRelatedItems(adModels3);
													rows.add(adModel);
													groupStep++;
												}else if(groupStep == 1){
													adModel = rows.get(rows.size()-1);
													adModel.getRelatedItems().add(adModels.get(k));
													groupStep = 0;
												}
											}
										}
									}
									groupStep = 0;
									
									groupIndex++;
									loadedCount = 0;
									
									//-------------------------置顶项用完后从头开始
									if(topItems.size() <= groupIndex*4) groupIndex = 0;
								}

							}
						}
					}
					
					if(pageIndex.equals("1")){//下拉刷新 
						String topAds = result.optString("ads");
						// Only a host that is a PersonHome gets the top-ads string; other contexts
						// ignore it.
						if(context instanceof PersonHome){
							PersonHome home = (PersonHome)context;
							home.showTopAds(topAds);
						}
					}
					
					String more = null;
					// len counts every raw "res" entry, including skipped duplicates, so a full
					// page of 20 reports "yes" even if some entries were dropped.
					if(len < 20){
						more = "no";
					}else{
						more = "yes";
					}
					
					resultMessage = Message.obtain();
					Bundle bundle=new Bundle();
					bundle.putString("ifHaveNextPage", more);
					resultMessage.setData(bundle);
					
					// what = 1 tells the handler the list was filled from empty, and what = 4
					// tells it items were appended.
					if(originalCount == 0){//下拉刷新 ---------------------------------------------------------------------------
						resultMessage.what = 1;
						handler.sendMessage(resultMessage);
					}else{//上拉加载 ---------------------------------------------------------------------------
						resultMessage.what = 4;
						handler.sendMessage(resultMessage);
					}

				} catch (Exception e) {
					Message message = Message.obtain();
					Bundle bundle=new Bundle();
					bundle.putString("errorStr", e.toString());
					message.setData(bundle);
					
					message.what = 5;
					handler.sendMessage(message);
				}
				// Reached after both success and caught failure, so the flag always clears once a
				// reply has been handled.
				loading = false;
			}
			
			/**未知的错误*/
			@Override
			public void handleUnknowResult(String result) {
				// Errors from the request layer reuse what = 5 with the raw result as errorStr.
				loading = false;
				
				Message message = Message.obtain();
				Bundle bundle=new Bundle();
				bundle.putString("errorStr", result);
				message.setData(bundle);
				
				message.what = 5;
				handler.sendMessage(message);
			}
			
			/**超时的处理*/
			@Override
			public void handleTimeOut() {
				loading = false;
				
				// A timeout posts only the empty what = 0 message, with no bundle.
				handler.sendEmptyMessage(0);
			}
			
			/**出错的情况*/
			@Override
			public void handleErrorStr(String result) {
				System.out.println("print info errorStr = " + result);
				loading = false;
				
				Message message = Message.obtain();
				Bundle bundle=new Bundle();
				bundle.putString("errorStr", result);
				message.setData(bundle);
				
				message.what = 5;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Takes effect on the next loadList call, which reads the category when it builds the request
	 * and again while it parses the reply.
	 */
	public void setCategory(String category){
		this.category = category;
	}
}
