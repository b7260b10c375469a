/*
 * Posts a shop keyword search for one page, maps each row into a MapPoi, appends the page to the
 * caller's list, then notifies the Handler. The page is built in a separate list and added only
 * after every row parses. A malformed row therefore leaves items untouched and sends what 2. Fewer
 * than 20 rows means there is no next page. Each callback clears the static loading flag and sends
 * one message: 1 for filling an empty list, 4 for appending, 0 for a timeout and 5 for a network
 * error.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.config2.FilterOptions2;
import app.model.MapPoi;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSearchTask {
	
	public Context               context;
	public PrefsStore            prefs;
    public ArrayList<MapPoi>     items;
    public Handler               handler;
    public String                pageIndex;
    public String                keywords;
    /**
     * Static, so it is shared by every ShopSearchTask and true only between a request and its
     * callback.
     */
    public static boolean        loading = false;
    public Message               message;
    
    public ShopSearchTask(Context context, ArrayList<MapPoi> items, Handler handler, String pageIndex, String keywords)
    {
        this.context      = context; 
        this.prefs        = new PrefsStore(context);
        this.items        = items;
        this.handler      = handler;
        this.pageIndex    = pageIndex;
        this.keywords     = keywords;
    }
    
    public void requestShopSearch()
    {
		loading = true;		
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("os", "android");
		options.put("controlAction", "dianpu/search5.8");
		options.put("keywords", keywords);
		options.put("pageIndex", pageIndex);
		
        HttpHelper.postDefault(context, options,  0, new ResultCallback(){
							
					// 网络请求错误
					@Override
					public void handleErrorStr(String err) {
						loading = false;
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("errorStr", err);
						msg.setData(data);
						msg.what = 5;
						handler.sendMessage(msg);
					}
					
					// 处理成功的结果
					@Override
					public void handleOkResult(JSONObject json) {
						loading = false;
						try {
							// The size before this page decides what 1, the first fill, versus
							// what 4, an append.
							int countSaved = items.size();
                            int realAddCount = 0;
							ArrayList<MapPoi> parsed = new ArrayList<MapPoi>();
							JSONArray rawPois = json.optJSONArray("res");
							if (rawPois != null) {
								for (int i = 0; i < rawPois.length(); i++) {
									JSONObject rawPoi = (JSONObject) rawPois.get(i);
		                            							                        
									MapPoi poi = new MapPoi();
									poi.setKey(rawPoi.getString("sid").trim());
									poi.setName(rawPoi.getString("name").trim());
									// MapPoi fields are reused: thumb goes into city, stars into
									// area, area id into logo, district name into imageUrl, price
									// into brief, category id into code and category name into
									// addressLine.
									poi.setCity(rawPoi.getString("thumb").trim());
                                    String stars = rawPoi.getString("stars");
                                    // Normalises zero ratings: blank, "0.00" and "0" all become
                                    // "0". Untrimmed text such as " 0" passes through as sent.
                                    if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
                                        stars = "0";
                                    }
									poi.setArea(stars);
									String areaId = rawPoi.getString("areaid").trim();
									poi.setLogo(areaId);
									// The area id and category id stay in logo and code, while
									// FilterOptions2 supplies the display names stored next to
									// them.
									poi.setImageUrl(FilterOptions2.getDistrictName(areaId));
									poi.setBrief(rawPoi.getString("price"));
                                    String catId = rawPoi.getString("catid");
                                    poi.setCode(catId);
                                    poi.setAddressLine(FilterOptions2.getCategoryName(catId));
                                    parsed.add(poi);
                                    realAddCount++;
								}
							}
							// Runs only after the loop completes, so items never holds part of a
							// page.
							items.addAll(parsed);

                            // For example, 20 rows gives "yes" and 3 gives "no". realAddCount is 0
                            // when res is absent, which also reports "no".
                            if (realAddCount < 20) {
                                // 返回不足20条时视为没有下一页
                                message = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("ifHaveNextPage", "no");
                                message.setData(data);

                            } else {
                                message = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("ifHaveNextPage", "yes");
                                message.setData(data);
                            }

                            // what 1 when the list was empty before this response, otherwise what
                            // 4.
                            if (countSaved == 0) {
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                message.what = 4;
                                handler.sendMessage(message);
                            }

						} catch (JSONException e) {
							
							Message msg = Message.obtain();
							Bundle data = new Bundle();
							// The failing response text is sent under json for the handler.
							data.putString("json", json.toString());
							msg.setData(data);
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void handleTimeOut() {
						loading = false;
						handler.sendEmptyMessage(0);
					}

					@Override
					public void handleUnknowResult(String result) {
						// Unrecognised replies also use what 2, carrying the raw string under the
						// same json key as a parse failure.
						loading = false;
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("json", result);
						msg.setData(data);
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
        		
	}
}
