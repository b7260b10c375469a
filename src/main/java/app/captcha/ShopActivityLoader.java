/*
 * Requests one page of shop activities using the filters passed to the constructor. It appends
 * each row of the response's "res" array to the caller's shops list as a MapPoi, then reports the
 * outcome to the caller's Handler as a Message whose what code and Bundle describe the result. The
 * static loading flag is raised before the request and cleared in every callback. Distances come
 * from the stored last device location: for every shop when nearby is "0", and otherwise only for
 * top shops. When nearby is "1", weights from the distances list overwrite matching shops. The
 * Bundle returns ifHaveNextPage, topstr, noreviews and otherPageIndex for the caller's next
 * request.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.MapPoi;
import app.model.ScoredItem;

import app.config2.FilterOptions2;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivityLoader {
    public List<MapPoi> shops;
    public Handler handler;
    public Message message;
    public PrefsStore configStore;
    public Context context;
    /**
     * Static, so one flag is shared by every instance; it is true from the start of loadActivities
     * until a callback finishes.
     */
    public static boolean loading = false;
    public String shopCategory;
    public String catId;
    public String orderBy;
    public String sortTag;
    public String areaId;
    public String nearby = "0";
    public String sids = "";
    public ArrayList<ScoredItem> distances;
    public String topStr;
    public String noReviews;
    public int pageIndex;
    public String tag;

    /**
     * Only stores its arguments and opens a PrefsStore. shops is the caller's list and is appended
     * to, so it must not be null, since its size is read. tag must not be null either, because
     * loadActivities calls tag.equals on it.
     */
    public ShopActivityLoader(Context context, List<MapPoi> shops, Handler handler, String shopCategory, String catId, String areaId,
            String orderBy, String sortTag, String nearby, String sids, ArrayList<ScoredItem> distances, String topStr, String noReviews,
            int pageIndex, String tag){
        this.context = context;
        configStore = new PrefsStore(context);
        this.shops = shops;
        this.handler = handler;
        this.shopCategory = shopCategory;
        this.catId = catId;
        this.areaId = areaId;
        this.orderBy = orderBy;
        this.sortTag = sortTag;
        this.nearby = nearby;
        this.sids = sids;
        this.distances = distances;
        this.topStr = topStr;
        this.noReviews = noReviews;
        this.pageIndex = pageIndex;
        this.tag = tag;
    }

    /**
     * Builds the parameter map from the fields and posts it. The response is handled
     * asynchronously in the callback below, and that callback is the only place the shops list is
     * modified.
     */
    public void loadActivities(){
        loading = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("os", "android");
        // The version value is read from preferences on every call, not cached in a field.
        hashMap.put("bigV", configStore.get("appVersion_big"));
        hashMap.put("controlAction", "dianpu/listhuodong");
        hashMap.put("pid", shopCategory);
        hashMap.put("catid", catId);
        hashMap.put("orderby", orderBy);
        hashMap.put("areaid", areaId);
        hashMap.put("pageIndex", ""+pageIndex);
        hashMap.put("nearby", nearby);
        hashMap.put("sidstr", sids);
        hashMap.put("topstr", topStr);
        hashMap.put("noreviews", noReviews);
        // known tag keys map to the server's codes, others are sent unchanged
        String tagStr = tag;
        if(tag.equals("yule_daren_tandian") || tag.equals("shopping_renqi_haodian")) {
            tagStr = "2";
        } else if(tag.equals("yule_remen_xindian") || tag.equals("shopping_remen_xindian")) {
            tagStr = "1";
        }
        hashMap.put("tag", tagStr);
        ApiClient.postDefault(context, hashMap, 0, new ResultCallback() {
            @Override
            public void handleOkResult(JSONObject resp) {
                try {
                    boolean loggedIn = false;
                    // The user counts as logged in only when both uid and loginautokey are
                    // non-empty; this only decides each shop's level below.
                    if(!(configStore.get("uid").equals("") || configStore.get("loginautokey").equals(""))){
                        loggedIn = true;
                    }
                    // Captured before rows are appended, so the what code at the end can tell a
                    // first fill of an empty list apart from appending a further page.
                    Integer originLength = shops.size();
                    message = Message.obtain();
                    Bundle data = new Bundle();
                    // "res" is read as a string and parsed again. A missing or non-array value
                    // throws JSONException and takes the what 2 path.
                    JSONArray jsonArray = new JSONArray(resp.getString("res"));
                    // Pages hold 20 rows, so fewer than 20 marks the last page. Exactly 20 still
                    // reports "yes", even if the next page turns out empty.
                    if(jsonArray.length() < 20){
                        data.putString("ifHaveNextPage", "no");
                    }else{
                        data.putString("ifHaveNextPage", "yes");
                    }
                    // These locals shadow the fields, which stay unchanged; values from the
                    // response reach the caller only through the Bundle.
                    String topStr = ShopActivityLoader.this.topStr;
                    String noReviews = ShopActivityLoader.this.noReviews;
                    int pageIndex = ShopActivityLoader.this.pageIndex;
                    // The server's topstr is used only when the caller sent a blank one.
                    if(AppUtils.isBlank(ShopActivityLoader.this.topStr) && !resp.isNull("topstr")){
                        topStr = resp.getString("topstr");
                    }
                    // Example: with a blank noReviews sent, a response value of "12" is returned
                    // as noreviews "12" with otherPageIndex 0. A response value of "0" becomes ""
                    // and leaves pageIndex as sent.
                    if(AppUtils.isBlank(ShopActivityLoader.this.noReviews) && !resp.isNull("noreviews")){
                        noReviews = resp.getString("noreviews");
                        if(AppUtils.isNotBlank(noReviews) && noReviews.equals("0")){
                            noReviews = "";
                        }
                        if(AppUtils.isNotBlank(noReviews)){
                            pageIndex = 0;
                        }
                    }
                    data.putString("topstr", topStr);
                    data.putString("noreviews", noReviews);
                    data.putInt("otherPageIndex", pageIndex);
                    message.setData(data);
                    String longitudeStr = configStore.get("lastLocationLongitude");
                    String latitudeStr = configStore.get("lastLocationLatitude");
                    float longitude = (AppUtils.isNotBlank(longitudeStr))? Float.parseFloat(longitudeStr): 0;
                    float latitude = (AppUtils.isNotBlank(latitudeStr))? Float.parseFloat(latitudeStr): 0;
                    boolean hasLocation = false;
                    // Either coordinate being non-zero counts as a location; blank stored values
                    // parse as 0.
                    if(longitude!=0 || latitude!=0){
                        hasLocation = true;
                    }
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        MapPoi poi = new MapPoi();
                        // The trimmed sid is the key used later for the liked check and for
                        // matching entries in the distances list.
                        String shopId = jsonObject.getString("sid").trim();
                        poi.setKey(shopId);
                        poi.setName(jsonObject.getString("name").trim());
                        // The MapPoi setters carry response fields whose keys differ from the
                        // setter names: pic goes to city, stars to area, areaid to logo and
                        // areaname to imageUrl. Readers of MapPoi depend on this mapping.
                        poi.setCity(jsonObject.getString("pic").trim());
                        String starsStr = jsonObject.getString("stars");
                        // Blank, "0.00" and "0" all normalise to "0", so a shop with no rating has
                        // a single representation.
                        if(AppUtils.isBlank(starsStr) || starsStr.equals("0.00") || starsStr.equals("0")){
                            starsStr = "0";
                        }
                        poi.setArea(starsStr);
                        poi.setLogo(jsonObject.getString("areaid").trim());
                        poi.setImageUrl(jsonObject.getString("areaname"));
                        // getInt throws if top is missing or not numeric, which fails the whole
                        // page. top is stored as the score and also selects the distance branch
                        // below.
                        int top = jsonObject.getInt("top");
                        poi.setScore(top);
                        poi.setBrief(jsonObject.getString("price"));
                        String catId = jsonObject.getString("catid");
                        poi.setCode(catId);
                        // The address line holds the category name looked up from catid, not a
                        // street address; the real address goes to sub.
                        poi.setAddressLine(FilterOptions2.getCategoryName(catId));
                        String reviewsStr = jsonObject.getString("reviews");
                        reviewsStr = (AppUtils.isBlank(reviewsStr))? "0": reviewsStr;
                        poi.setRating(reviewsStr);
                        // A missing or null isopen leaves thumbnail unset. "0" stores nexttime in
                        // shortDesc and "1" stores hours in unit; any other non-blank value is
                        // kept only as the thumbnail.
                        if(!jsonObject.isNull("isopen")){
                            String isOpenStr = jsonObject.getString("isopen");
                            if (AppUtils.isNotBlank(isOpenStr)) {
                                poi.setThumbnail(isOpenStr);
                                if (isOpenStr.equals("0")) {
                                    poi.setShortDesc(jsonObject.getString("nexttime"));
                                } else if (isOpenStr.equals("1")) {
                                    poi.setUnit(jsonObject.getString("hours"));
                                }
                            }
                        }
                        Random r = new Random();
                        poi.setCount(jsonObject.getString("youzhi"));
                        poi.setReviews(jsonObject.getString("renqi"));
                        poi.setRate(jsonObject.getString("newopen"));
                        poi.setSummary(jsonObject.getString("tag"));
                        poi.setLink(jsonObject.getString("othertag"));
                        // Level 1 is given only to a logged-in user when AppUtils.isLiked reports
                        // the sid under "shoucang_shop"; otherwise the level is 0.
                        if(!loggedIn){
                            poi.setLevel(0);
                        }else{
                            if(AppUtils.isLiked(context, "shoucang_shop", shopId)){
                                poi.setLevel(1);
                            }else{
                                poi.setLevel(0);
                            }
                        }
                        poi.setSub(jsonObject.getString("address"));
                        poi.setSubCategory(jsonObject.getString("phone"));
                        // optString returns "" for a missing key, so these fields can be absent.
                        // The getString calls above throw instead, sending the page to the what 2
                        // path.
                        poi.setNote(jsonObject.optString("content"));
                        poi.setIcon(jsonObject.optString("liangdian"));
                        String sharepic = jsonObject.optString("sharepic");
                        if(AppUtils.isNotBlank(sharepic)) {
                            poi.setExtra(sharepic);
                        }
                        // The weight is a distance from calcDistanceMeters, or -1. The shop must
                        // have both coordinates non-zero, while the device needs only one, so a
                        // shop with latitude 0 and longitude 100 gets -1.
                        if(nearby.equals("0")){
                            if(hasLocation){
                                String shopLatitudeStr = jsonObject.getString("latitude").trim();
                                String shopLongitudeStr = jsonObject.getString("longitude").trim();
                                Double shopLatitude = 0.0;
                                Double shopLongitude = 0.0;
                                if(AppUtils.isNotBlank(shopLatitudeStr)){
                                    shopLatitude = Double.parseDouble(shopLatitudeStr);
                                }
                                if(AppUtils.isNotBlank(shopLongitudeStr)){
                                    shopLongitude = Double.parseDouble(shopLongitudeStr);
                                }
                                if(shopLatitude != 0 && shopLongitude != 0){
                                    poi.setWeight(AppUtils.calcDistanceMeters(latitude, longitude, shopLatitude, shopLongitude));
                                }else{
                                    poi.setWeight(-1);
                                }
                            }else{
                                poi.setWeight(-1);
                            }
                        }else if(top == 1){
                            // only top shops get a computed distance; the others take it from the distances list below
                            if(hasLocation){
                                String shopLatitudeStr = jsonObject.getString("latitude").trim();
                                String shopLongitudeStr = jsonObject.getString("longitude").trim();
                                Double shopLatitude = 0.0;
                                Double shopLongitude = 0.0;
                                if(AppUtils.isNotBlank(shopLatitudeStr)){
                                    shopLatitude = Double.parseDouble(shopLatitudeStr);
                                }
                                if(AppUtils.isNotBlank(shopLongitudeStr)){
                                    shopLongitude = Double.parseDouble(shopLongitudeStr);
                                }
                                if(shopLatitude != 0 && shopLongitude != 0){
                                    poi.setWeight(AppUtils.calcDistanceMeters(latitude, longitude, shopLatitude, shopLongitude));
                                }else{
                                    poi.setWeight(-1);
                                }
                            }else{
                                poi.setWeight(-1);
                            }
                        }
                        shops.add(poi);
                    }
                    // Each distances entry sets the weight of the first shop whose key equals the
                    // entry's name. The search covers the whole shops list, including rows from
                    // earlier pages. Non-top rows with no matching entry keep whatever weight
                    // MapPoi starts with.
                    if(nearby.equals("1")){
                        if (AppUtils.isListNotEmpty(distances) && AppUtils.isListNotEmpty(shops)) {
                            Integer distancesLength = distances.size();
                            for (int i = 0; i < distancesLength; i++) {
                                ScoredItem scoredItem = distances.get(i);
                                String scoredItemName = scoredItem.getName();
                                Integer shopsSize = shops.size();
                                for (int j = 0; j < shopsSize; j++) {
                                    MapPoi shop = shops.get(j);
                                    if (scoredItemName.equals(shop.getKey())) {
                                        shop.setWeight(scoredItem.getWeight());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // what 1 means the list was empty before this response and what 4 means rows
                    // were appended to an existing list; both carry the Bundle above.
                    if(originLength == 0){
                        message.what = 1;
                        handler.sendMessage(message);
                    }else{
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Rows appended before the failing row stay in shops. This fresh Message
                    // carries the raw response under "json" with what 2.
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("json", resp.toString());
                    message.setData(data);
                    message.what = 2;
                    handler.sendMessage(message);
                }
                // Reached after both the success path and the JSONException path, so the flag is
                // always cleared after an OK response.
                loading = false;
            }

            @Override
            public void handleErrorStr(String errorStr) {
                // A server error string is forwarded under "errorStr" with what 5.
                loading = false;
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("errorStr", errorStr);
                message.setData(data);
                message.what = 5;
                handler.sendMessage(message);
            }

            @Override
            public void handleUnknowResult(String result) {
                // A result that could not be interpreted is passed through raw under "json", with
                // the same what 2 used for parse failures.
                loading = false;
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("json", result);
                message.setData(data);
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void handleTimeOut(){
                // A timeout sends what 0 with no data.
                loading = false;
                handler.sendEmptyMessage(0);
            }

        });
    }

}
