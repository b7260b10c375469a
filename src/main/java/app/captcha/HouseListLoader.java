/*
 * Posts a house/list request with area, status, price and page filters. It appends the parsed rows
 * to a list owned by the caller, then reports to the caller's Handler. Handler codes: 1 when the
 * list was empty before this page, 4 when rows were appended to existing ones, 2 with the raw
 * reply when parsing fails, 0 on timeout, 5 with an error string. Codes 1 and 4 carry
 * ifHaveNextPage. The loading flag is static, so every instance shares it; it is set when a
 * request starts and cleared in each of the four callbacks.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import callback.ResultCallback;
import app.model.ContactRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseListLoader {
    public String area;
    public String status;
    public String price;
    public String pageIndex;
    public List<ContactRecord> houses;
    public Handler handler;
    public Message pendingMessage;
    public Context context;
    public PrefsStore prefs;
    public static boolean loading = false;

    public HouseListLoader(Context context, List<ContactRecord> houses, Handler handler, String area, String status, String price, String pageIndex) {
        this.context = context;
        this.prefs = new PrefsStore(context);
        this.houses = houses;
        this.handler = handler;
        this.area = area;
        this.status = status;
        this.price = price;
        this.pageIndex = pageIndex;
    }

    /**
     * Returns at once; houses is changed only inside handleOkResult.
     */
    public void loadHouses() {
        loading = true;
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("os", "android");
        parms.put("bigV", this.prefs.get("appVersion_big"));
        parms.put("controlAction", "house/list");
        parms.put("area", this.area);
        parms.put("status", this.status);
        parms.put("price", this.price);
        parms.put("pageIndex", this.pageIndex);
        HttpHelper.postDefault(this.context, parms, 0, new ResultCallback(){

            @Override
            public void handleOkResult(JSONObject json) {
                try {
                    // oldSize is read before appending, so a page added to an empty list is
                    // reported as 1 and later pages as 4.
                    int oldSize = HouseListLoader.this.houses.size();
                    HouseListLoader.this.pendingMessage = Message.obtain();
                    Bundle b = new Bundle();
                    JSONArray jsonArray = null;
                    int size = 0;
                    // getString throws when res is missing, which leads to the code-2 path. A
                    // blank res skips parsing and leaves size at 0.
                    if (AppUtils.isNotBlank(json.getString("res"))) {
                        jsonArray = json.getJSONArray("res");
                        size = jsonArray != null ? jsonArray.length() : 0;
                        for (int i = 0; i < size; ++i) {
                            JSONObject sub = (JSONObject)jsonArray.get(i);
                            ContactRecord houseModel = new ContactRecord();
                            String id = sub.getString("id");
                            String pic = sub.getString("pic");
                            String name = sub.getString("name");
                            String areaLocation = sub.getString("areaLocation");
                            String price = sub.getString("price");
                            String leixing = sub.getString("leixing");
                            String status = sub.getString("status");
                            // The generic ContactRecord fields carry house data: firstName=id,
                            // lastName=pic, email=name, mobile=areaLocation, website=price,
                            // note=leixing, company=status. Code reading the list must use this
                            // mapping.
                            houseModel.setFirstName(id);
                            houseModel.setLastName(pic);
                            houseModel.setEmail(name);
                            houseModel.setMobile(areaLocation);
                            houseModel.setWebsite(price);
                            houseModel.setNote(leixing);
                            houseModel.setCompany(status);
                            // houseTagArr must be present, since getString throws otherwise. A
                            // blank value leaves tags unset.
                            if (AppUtils.isNotBlank(sub.getString("houseTagArr"))) {
                                JSONArray tagJsonArray = sub.getJSONArray("houseTagArr");
                                int tagSize = tagJsonArray != null ? tagJsonArray.length() : 0;
                                ArrayList<String> tagList = new ArrayList<String>();
                                for (int j = 0; j < tagSize; ++j) {
                                    tagList.add(tagJsonArray.getString(j));
                                }
                                houseModel.setTags(tagList);
                            }
                            HouseListLoader.this.houses.add(houseModel);
                        }
                    }
                    // Fewer than 30 rows marks the last page. Exactly 30 reports "yes", so one
                    // final empty page can follow.
                    if (size < 30) {
                        b.putString("ifHaveNextPage", "no");
                    } else {
                        b.putString("ifHaveNextPage", "yes");
                    }
                    HouseListLoader.this.pendingMessage.setData(b);
                    if (oldSize == 0) {
                        HouseListLoader.this.pendingMessage.what = 1;
                        HouseListLoader.this.handler.sendMessage(HouseListLoader.this.pendingMessage);
                    } else {
                        HouseListLoader.this.pendingMessage.what = 4;
                        HouseListLoader.this.handler.sendMessage(HouseListLoader.this.pendingMessage);
                    }
                }
                catch (JSONException e) {
                    // A missing key stops the page partway. Rows already appended stay in houses,
                    // and the raw JSON is sent with code 2.
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("json", json.toString());
                    msg.setData(b);
                    msg.what = 2;
                    HouseListLoader.this.handler.sendMessage(msg);
                }
                // Cleared only after the message is sent, on both the success and parse-failure
                // paths.
                HouseListLoader.loading = false;
            }

            @Override
            public void handleUnknowResult(String unknownStr) {
                HouseListLoader.loading = false;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("json", unknownStr);
                msg.setData(b);
                msg.what = 2;
                HouseListLoader.this.handler.sendMessage(msg);
            }

            @Override
            public void handleTimeOut() {
                HouseListLoader.loading = false;
                // A timeout sends an empty message 0 with no bundle.
                HouseListLoader.this.handler.sendEmptyMessage(0);
            }

            @Override
            public void handleErrorStr(String errorStr) {
                HouseListLoader.loading = false;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorStr", errorStr);
                msg.setData(b);
                msg.what = 5;
                HouseListLoader.this.handler.sendMessage(msg);
            }
        });
    }
}
