/*
 * Posts a listing search limited to the country and city stored in prefs, turns each row into an
 * AdItem3 appended to the caller's list, then reports to the Handler. The next-page decision is
 * made locally: fewer than 20 rows means there is no next page. The noyp and nopersion values are
 * sent with the request, and the response's values are copied into the bundle under noyp and
 * noperson; the second key is spelled differently from the request field. Message codes are 1 for
 * filling an empty list, 4 for appending, 2 for a bad reply, 0 for a timeout and 5 for a network
 * error.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.config.MyApplication;

import app.model.AdItem3;
import app.util.HttpHelper;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoSearchTask {
	
	public Context context; 
	public PrefsStore prefs;
    public ArrayList<AdItem3> items;
    public Handler handler;
    public String pageIndex;    
    public String keywords;
    /**
     * Static and shared by all instances; it is true from requestInfoSearch until any callback
     * runs.
     */
    public static boolean loading = false;
    public String noYp;
    public String noPerson;
    public Message message;
    
    public InfoSearchTask(Context context, ArrayList<AdItem3> items, Handler handler, String pageIndex, String keywords, String noYp, String noPerson) 
    {
        this.context      = context; 
        this.prefs        = new PrefsStore(context);
        this.items        = items;
        this.handler      = handler;
        this.pageIndex    = pageIndex;
        this.keywords     = keywords;
        this.noYp         = noYp;
        this.noPerson     = noPerson;
    }
    
    public void requestInfoSearch()
    {
		loading = true;		
		HashMap<String, String> options = new HashMap<String, String>();
        MyApplication.getInstance();
		options.put("os", "android");
		options.put("bigV", prefs.getString("appVersion_big"));
		options.put("controlAction", "infos/listSearch");
		// The stored country and city ids scope the search to the user's saved location.
		options.put("locationCountry", prefs.getString("locationCountry"));
		options.put("locationCityId", prefs.getString("locationCityId"));
		options.put("keywords", keywords);
		options.put("pageIndex", pageIndex);
		options.put("noyp", noYp);
		options.put("nopersion", noPerson);
        
		HttpHelper.postDefault(context, options,  0, new ResultCallback() {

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
				// Catches any Exception, not only JSONException. Parsed rows reach items only
				// after the whole array is read, so a failure on one row adds none of them.
				try {		
					int countSaved = items.size();
                	int countFetched = 0;
					loading = false;
					
                	JSONArray rawItems = json.optJSONArray("res");
					if (rawItems != null) {
						// countFetched stays 0 when res is missing, so such a reply reports no
						// next page.
						countFetched = rawItems.length();
						ArrayList<AdItem3> parsed = new ArrayList<AdItem3>();
                        for (int i = 0; i < rawItems.length(); i++) {
							JSONObject rawItem = (JSONObject) rawItems.get(i);
							
                            AdItem3 infoItem = new AdItem3();		
                            infoItem.setAdId(rawItem.getString("id").trim());
                            infoItem.setTitle(rawItem.getString("title").trim());
                            infoItem.setImageUrlRaw(rawItem.getString("pics").trim());
                            infoItem.setTelephone(rawItem.getString("tel").trim());	                            
                            infoItem.setTagsFromCsv(rawItem.getString("area").trim());
                            // Price is copied only when present and non-null; otherwise the note
                            // is left as AdItem3 sets it.
                            if (!rawItem.isNull("price")) {
                                infoItem.setNote(rawItem.getString("price"));
                            }

                            // Read before the contacter check because both the placeholder rule
                            // and the date branch depend on it; a missing isyp throws and ends in
                            // what 2.
                            String isyp = rawItem.getString("isyp");
                            if (!rawItem.isNull("contacter")) {
                            	String contacter = rawItem.getString("contacter");
                            	// Only rows with isyp "0" get a fixed anonymous placeholder name
                            	// when the contacter is blank. Other rows keep the text as sent,
                            	// and a null contacter leaves the raw tags unset.
                            	if (isyp.equals("0") && AppUtils.isBlank(contacter)) {
                                    contacter = "匿名用户";
                                }
                            	infoItem.setRawTags(contacter);
                            }
                            
                            // Rows with isyp "1" are marked as yellow-page entries and carry no
                            // date. Any other value reads posttime in seconds and stores
                            // milliseconds, so 60 becomes 60000.
                            if (isyp.equals("1")) {
                            	infoItem.setYellowPage(1);
                            } else {
                            	infoItem.setDate(rawItem.getLong("posttime") * 1000l);
                                infoItem.setYellowPage(0);
                            }
                            
							parsed.add(infoItem);							
						}
						items.addAll(parsed);
					}

                    message = Message.obtain();
                    Bundle data = new Bundle();
                    // optString yields an empty string when a key is absent, so these lines never
                    // throw.
                    String noyp = json.optString("noyp");
                    String nopersion = json.optString("nopersion");
                    data.putString("noyp", noyp);
                    data.putString("noperson", nopersion);
                    
                    // For example, 20 rows gives "yes" and 19 gives "no". A final page of exactly
                    // 20 rows reports "yes", and the following request returns 0 rows and reports
                    // "no".
                    if (countFetched < 20) {
                        // 返回不足20条时视为没有下一页
                        data.putString("ifHaveNextPage", "no");
                    } else {
                        data.putString("ifHaveNextPage", "yes");
                    }
                    
                    message.setData(data);

                    // countSaved was taken before addAll, so what 1 means the list was empty
                    // before this response and what 4 means rows were appended.
                    if (countSaved == 0) {
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        message.what = 4;
                        handler.sendMessage(message);
                    }

				} catch (Exception e) {
					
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
