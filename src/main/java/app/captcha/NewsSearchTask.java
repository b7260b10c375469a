/*
 * Posts a news keyword search for one page and converts each row into an ItemDetail holding an id,
 * subject, post time and a NamePair of type id and category name. The items are appended to the
 * caller's list before the Handler is notified. Whether another page exists is inferred from the
 * row count: under 20 means no. Each callback clears the shared static loading flag and sends one
 * message: what 1 when the list was empty before, 4 when appending, 2 for bad JSON or an unknown
 * reply, 0 for a timeout and 5 for a network error.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.ItemDetail;
import app.model.NamePair;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchTask {
	
	public Context               context;
	public PrefsStore            prefs;
    public ArrayList<ItemDetail> items;
    public Handler               handler;
    public String                pageIndex;
    public String                keywords;
    /**
     * One flag shared by every NewsSearchTask. It is set on request and cleared by whichever
     * callback fires.
     */
    public static boolean        loading = false;
    public Message               message;
    
    public NewsSearchTask(Context context, ArrayList<ItemDetail> items, Handler handler, String pageIndex, String keywords)
    {
        this.context      = context; 
        this.prefs        = new PrefsStore(context);
        this.items        = items;
        this.handler      = handler;
        this.pageIndex    = pageIndex;
        this.keywords     = keywords;
    }
    
    public void requestNewsSearch()
    {
		loading = true;		
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("os", "android");
		options.put("bigV", prefs.getString("appVersion_big"));
		options.put("controlAction", "news/newsSearch");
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
							// The list size before this page is added decides between what 1 and
							// what 4 below.
							int countSaved = items.size();
                            int realAddCount = 0;
							ArrayList<ItemDetail> parsed = new ArrayList<ItemDetail>();
							JSONArray rawPois = json.optJSONArray("res");
							if (rawPois != null) {
								for (int i = 0; i < rawPois.length(); i++) {
									JSONObject rawPoi = (JSONObject) rawPois.get(i);
		                            							                        
									ItemDetail poi = new ItemDetail();
									// The item id is stored through setUrl and the subject through
									// setSummary, so code reading ItemDetail finds them under
									// those names.
									poi.setUrl(rawPoi.getString("itemid").trim());
									poi.setSummary(rawPoi.getString("subject").trim());
									Long newTime = rawPoi.getLong("dateline"); //服/1000 客戶端*1000
									newTime =newTime * 1000l;
									poi.setCreatedAt(newTime);									
									// The type id is kept as the key and its display name from
									// AppUtils.getCategoryName as the value, so both travel with
									// the item.
									NamePair np = new NamePair();
									String ctId = rawPoi.getString("type").trim();
									np.setKey(ctId);
									np.setValue(AppUtils.getCategoryName(ctId));
									poi.setPair(np);
									
									parsed.add(poi);
									// After a clean loop this equals the length of res, and it
									// stays 0 when res is absent.
									realAddCount++;
								}
							}
							// Runs only after every row parsed, so items gains either the whole
							// page or nothing.
							items.addAll(parsed);
                            // For example, 20 rows gives "yes" and 7 gives "no". A last page of
                            // exactly 20 rows needs one more empty request before "no" is
                            // reported.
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
							
							// Rows parsed before the failure are not added to items.
							Message msg = Message.obtain();
							Bundle data = new Bundle();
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
