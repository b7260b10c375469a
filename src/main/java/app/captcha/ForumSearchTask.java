/*
 * Posts a forum keyword search for one page, turns each result row into a ContactItem appended to
 * the caller's list, then reports to the caller's Handler. requestForumSearch builds the form
 * fields and passes a callback to HttpHelper.postDefault. Every callback path clears the
 * class-wide loading flag and sends exactly one message. A successful parse sends what 1 if the
 * list was empty beforehand and what 4 otherwise, carrying the server's ifHaveNextPage string. Bad
 * JSON or an unrecognised reply sends what 2, a timeout sends what 0 and a network error sends
 * what 5.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.config2.ForumQuotaManager;
import app.model.ContactItem;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumSearchTask {
	public Context               context;
	public PrefsStore            prefs;
    public ArrayList<ContactItem>items;
    public Handler               handler;
    public String                pageIndex;
    public String                keywords;
    /**
     * Static, so one flag is shared by every instance. It is set when a request starts and cleared
     * in each callback, so it tells callers whether a forum search is in flight.
     */
    public static boolean        loading = false;
    public Message               message;
    /**
     * Formats post dates as year-month-day. The constructor replaces it with the result of
     * AppUtils.withVancouverTimeZone, so dates are shown in that zone rather than in the device
     * zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public ForumSearchTask(Context context, ArrayList<ContactItem> items, Handler handler, String pageIndex, String keywords)
    
    {	dateFormat= AppUtils.withVancouverTimeZone(dateFormat);
        this.context      = context; 
        this.prefs        = new PrefsStore(context);
        this.items        = items;
        this.handler      = handler;
        this.pageIndex    = pageIndex;
        this.keywords     = keywords;
    }
    
    public void requestForumSearch()
    {
		// Set before posting so that a second trigger during the network round trip sees a search
		// already running.
		loading = true;		
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("os", "android");
		options.put("bigV", prefs.getString("appVersion_big"));
		options.put("controlAction", "forum/search");
		options.put("keywords", keywords);
		options.put("pageIndex", pageIndex);
		
        HttpHelper.postDefault(context, options, 0,new ResultCallback(){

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
							// The size before appending picks the message code: 0 means this
							// response fills an empty list.
							int countSaved = items.size();
							// Rows are collected here first, so a JSONException on any row leaves
							// items unchanged.
							ArrayList<ContactItem> parsed = new ArrayList<ContactItem>();
							JSONArray rawPois = json.optJSONArray("res");
							if (rawPois != null) {
								for (int i = 0; i < rawPois.length(); i++) {
									JSONObject rawPoi = (JSONObject) rawPois.get(i);
									
									ContactItem poi = new ContactItem();
									poi.setKind(rawPoi.getString("tid").trim()); 			// ID
									poi.setNote(rawPoi.getString("subject").trim());		// 标题
									
									// dateline is in seconds and SimpleDateFormat.format takes
									// milliseconds, so 86400 becomes 86400000, which formats as
									// the day after the epoch.
									Long newTime = rawPoi.getLong("dateline");
									newTime =newTime * 1000l;
									String time = dateFormat.format(newTime);
									poi.setFooter(time);//时间
									
									String fid = rawPoi.getString("fid").trim();
									poi.setOwner(fid); 										// 片区fid
									// The raw fid is kept as owner, and its display name from
									// ForumQuotaManager is kept as category.
									poi.setCategory(ForumQuotaManager.getForumName(fid)); 	// 片区名称
								
									parsed.add(poi);
								}
							}
							
							message = Message.obtain();
							Bundle data = new Bundle();
							// Passed through as sent. If the key is absent, getString throws, the
							// handler gets what 2 and no row is added to items.
							data.putString("ifHaveNextPage", json.getString("ifHaveNextPage"));
							items.addAll(parsed);
							message.setData(data);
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
							// The whole response text goes back under json, so the handler has the
							// reply that failed to parse.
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
