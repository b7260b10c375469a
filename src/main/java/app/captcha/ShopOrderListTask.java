/*
 * Posts a request for one page of shop entries, sending the city id in the keywords field, maps
 * each row into a MapPoi, then notifies the Handler. Rows are added to items one by one inside the
 * loop. A JSONException part way through therefore leaves the earlier rows of that page in the
 * list while the handler receives what 2. The next-page flag is "no" when fewer than 20 rows
 * arrive. The static loading flag is cleared on every callback path.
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

public class ShopOrderListTask {
	
	public Context               context;
	public PrefsStore prefs;
    public ArrayList<MapPoi>     items;
    public Handler               handler;
    public String                pageIndex;
    public String                cityid;
    /**
     * Static, so it is shared across all instances and reflects any shop order request in flight.
     */
    public static boolean        loading = false;
    public Message message;
    
    public ShopOrderListTask(Context context, ArrayList<MapPoi> items, Handler handler, String pageIndex,  String cityid) {
        this.context      = context; 
        this.prefs        = new PrefsStore(context);
        this.items        = items;
        this.handler      = handler;
        this.pageIndex    = pageIndex;
        this.cityid       = cityid;
    }
    
    public void requestShopOrders() {
		loading = true;		
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("os", "android");
		options.put("controlAction", "dianpu/orderShopList5.8.6");
		// The city id is sent under keywords rather than a city field.
		options.put("keywords", cityid);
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
							// Taken before any row is added; 0 selects what 1 below and anything
							// else selects what 4.
							int countSaved = items.size();
                            int realAddCount = 0;
							JSONArray rawPois = json.optJSONArray("res");
							if (rawPois != null) {
								for (int i = 0; i < rawPois.length(); i++) {
									JSONObject rawPoi = (JSONObject) rawPois.get(i);
		                            							                        
									MapPoi poi = new MapPoi();
									poi.setKey(rawPoi.getString("sid").trim());
									poi.setName(rawPoi.getString("name").trim());
									// Several MapPoi setters hold fields unrelated to their names:
									// thumb goes to city, stars to area, area id to logo, district
									// name to imageUrl, price to brief, category id to code and
									// category name to addressLine.
									poi.setCity(rawPoi.getString("thumb").trim());
                                    String stars = rawPoi.getString("stars");
                                    // Blank, "0.00" and "0" all become "0", while "4.50" stays as
                                    // sent. stars is not trimmed, so " 0" is kept unchanged.
                                    if (AppUtils.isBlank(stars) || stars.equals("0.00") || stars.equals("0")) {
                                        stars = "0";
                                    }
									poi.setArea(stars);
									String areaId = rawPoi.getString("areaid").trim();
									poi.setLogo(areaId);
									// FilterOptions2 turns the area id and category id into
									// display names; the raw ids are stored alongside them.
									poi.setImageUrl(FilterOptions2.getDistrictName(areaId));
									poi.setBrief(rawPoi.getString("price"));
                                    String catId = rawPoi.getString("catid");
                                    poi.setCode(catId);
                                    poi.setAddressLine(FilterOptions2.getCategoryName(catId));
                                    // Added straight to the shared list, so rows parsed before a
                                    // failure stay in it.
                                    items.add(poi);
                                    realAddCount++;
								}
							}

                            // For example, 20 rows gives "yes" and 12 gives "no". realAddCount
                            // counts only rows that parsed, so it stays 0 when res is missing.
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
							// The whole response is returned under json, so the handler sees the
							// reply that failed.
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
