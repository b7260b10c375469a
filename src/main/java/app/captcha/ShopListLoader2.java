/*
 * Requests one page of the filtered shop list and appends the parsed rows to the caller's list.
 * Callers construct it, call setParams (which clears filters that do not apply to some
 * categories), optionally set forceTop, then call loadShops. loadShops turns "-1" filter values
 * into empty parameters and adds coordinates only when hasLocation allows. It posts the request,
 * maps each row of "res" to a MapPoi, and signals the Handler with what codes 0, 1, 2, 4 and 5,
 * like the activity loader. Here the loading flag belongs to each instance.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.MapPoi;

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

public class ShopListLoader2 {
    public List<MapPoi> shops;
    public Handler handler;
    public Message message;
    public PrefsStore configStore;
    public Context context;
    /**
     * An instance field, true from the start of loadShops until a callback finishes.
     */
    public boolean loading = false;
    public String shopCategory;
    public String categoryId;
    public String orderBy;
    public String areaId;
    public String pageIndex;
    public String nearby = "0";
    /**
     * "-1" means no filter for each of these five values; loadShops sends it as an empty string.
     */
    public String listTime = "-1";
    public String listType = "-1";
    public String price = "-1";
    public String openFilter = "-1";
    public String serviceFilter = "-1";
    /**
     * Not set by setParams. When true, every row's top is forced to 1 whatever the server returns.
     */
    public boolean forceTop = false;
    /**
     * Sent only when non-blank.
     */
    public String distance = "";

    public ShopListLoader2(Context context){
        this.context = context;
        configStore = new PrefsStore(context);
        loading = false;
    }

    /**
     * Returns false when locationCountry is "CN" or both stored coordinates are blank or zero.
     * Example: longitude "0" with latitude "31.2" returns true. A stored value that is not a
     * number makes parseFloat throw.
     */
    public final boolean hasLocation() {
        if(configStore.get("locationCountry").equals("CN")){
            return false;
        }
        String longitudeStr = configStore.get("lastLocationLongitude");
        String latitudeStr = configStore.get("lastLocationLatitude");
        float longitude = (AppUtils.isNotBlank(longitudeStr))? Float.parseFloat(longitudeStr): 0;
        float latitude = (AppUtils.isNotBlank(latitudeStr))? Float.parseFloat(latitudeStr): 0;
        if(longitude==0 && latitude==0){
            return false;
        }
        return true;
    }

    /**
     * Overwrites every filter, then clears those that category rules exclude. Example: category
     * "99" with listTime "2", listType "1" and openFilter "1" leaves all three as "-1". Category
     * "18" clears only listTime and listType. The codes at indexes 6 and 7 of
     * FilterOptions2.mainCategoryCodes also clear serviceFilter.
     */
    public void setParams(List<MapPoi> shops, Handler handler, String shopCategory, String categoryId, String areaId, String orderBy,
            String pageIndex, String nearby, String listTime, String listType, String price,
            String openFilter, String serviceFilter, String distance) {
        this.shops = shops;
        this.handler = handler;
        this.shopCategory = shopCategory;
        this.categoryId = categoryId;
        this.orderBy = orderBy;
        this.areaId = areaId;
        this.pageIndex = pageIndex;
        this.nearby = nearby;
        this.listTime = listTime;
        this.listType = listType;
        this.price = price;
        this.openFilter = openFilter;
        this.serviceFilter = serviceFilter;
        this.distance = distance;
        if(shopCategory.equals("18")){
            this.listTime = "-1";
            this.listType = "-1";
        }else if(shopCategory.equals("99")){
            this.listTime = "-1";
            this.listType = "-1";
            this.openFilter = "-1";
        }
        if(shopCategory.equals(FilterOptions2.mainCategoryCodes[6]) || shopCategory.equals(FilterOptions2.mainCategoryCodes[7])){
            this.serviceFilter = "-1";
        }
    }

    /**
     * Must follow setParams, since every field it reads (shops, handler, filters) comes from there
     * and null filters would fail on equals.
     */
    public void loadShops(){
        loading = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("os", "android");
        hashMap.put("bigV", configStore.get("appVersion_big"));
        hashMap.put("controlAction", "dianpu/list5.9.3");
        // This rewrites the field itself, so later calls also send "1" for a category of "0".
        if(shopCategory.equals("0")){
            shopCategory = "1";
        }
        hashMap.put("pid", shopCategory);
        hashMap.put("catid", categoryId);
        hashMap.put("orderby", orderBy);
        hashMap.put("areaid", areaId);
        hashMap.put("pageIndex", ""+pageIndex);
        hashMap.put("nearby", nearby);
        // list_search is "1" when any of the five filters is set. A listType of "3" counts as set
        // even though it is sent through list_time below.
        if(listTime.equals("-1") && listType.equals("-1") && price.equals("-1") && openFilter.equals("-1") && serviceFilter.equals("-1")){
            hashMap.put("list_search", "");
        }else{
            hashMap.put("list_search", "1");
        }
        if(listTime.equals("-1")){
            hashMap.put("list_time", "");
        }else{
            hashMap.put("list_time", listTime);
        }
        if(listType.equals("-1")) {
            hashMap.put("list_type", "");
        }else if(listType.equals("3")){
            // type "3" is sent as list_time when no time filter is chosen
            hashMap.put("list_type", "");
            // Example: listTime "-1" with listType "3" sends list_type "" and list_time "3". With
            // listTime "2", list_time stays "2" and the type is dropped.
            if(listTime.equals("-1")){
                hashMap.put("list_time", "3");
            }
        }else{
            hashMap.put("list_type", listType);
        }
        if(price.equals("-1")){
            hashMap.put("list_pirce", "");
        }else{
            hashMap.put("list_pirce", price);
        }
        if(openFilter.equals("-1")){
            hashMap.put("list_open", "");
        }else{
            hashMap.put("list_open", openFilter);
        }
        if(serviceFilter.equals("-1")){
            hashMap.put("list_service", "");
        }else{
            hashMap.put("list_service", serviceFilter);
        }
        // The raw stored strings are sent as they are, and only when hasLocation() allows it, so
        // no coordinates go out for "CN" or when both values are zero.
        String longitudeStr = configStore.get("lastLocationLongitude");
        String latitudeStr = configStore.get("lastLocationLatitude");
        if(AppUtils.isNotBlank(distance)) {
            hashMap.put("distance", distance);
        }
        if(hasLocation()){
            hashMap.put("longitude", longitudeStr);
            hashMap.put("latitude", latitudeStr);
        }
        System.out.println("print info ShopListThread_202109 hashMap = " + hashMap.toString());
        ApiClient.postDefault(context, hashMap, 0, new ResultCallback() {
            @Override
            public void handleOkResult(JSONObject resp) {
                try {
                    Integer originLength = shops.size();
                    message = Message.obtain();
                    Bundle data = new Bundle();
                    // A blank "res" counts as an empty last page, handled in the else branch. A
                    // missing key, or a non-blank value that is not an array, throws JSONException
                    // and takes the what 2 path.
                    if(AppUtils.isNotBlank(resp.getString("res"))){
                        JSONArray jsonArray = resp.getJSONArray("res");
                        int length = jsonArray != null ? jsonArray.length() : 0;
                        // Pages hold 20 rows; fewer means there is no next page.
                        if(length < 20){
                            data.putString("ifHaveNextPage", "no");
                        }else{
                            data.putString("ifHaveNextPage", "yes");
                        }
                        message.setData(data);
                        String longitudeStr = configStore.get("lastLocationLongitude");
                        String latitudeStr = configStore.get("lastLocationLatitude");
                        float longitude = (AppUtils.isNotBlank(longitudeStr))? Float.parseFloat(longitudeStr): 0;
                        float latitude = (AppUtils.isNotBlank(latitudeStr))? Float.parseFloat(latitudeStr): 0;
                        boolean hasLocation = false;
                        if(longitude!=0 || latitude!=0){
                            hasLocation = true;
                        }
                        for(int i=0; i<length; i++){
                            JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                            MapPoi poi = new MapPoi();
                            String shopId = jsonObject.getString("sid").trim();
                            poi.setKey(shopId);
                            poi.setName(jsonObject.getString("name").trim());
                            poi.setCity(jsonObject.getString("thumb").trim());
                            // pics is optional. Tags are set only when it is a non-empty array,
                            // and each element is read with getString.
                            JSONArray picsArray = jsonObject.optJSONArray("pics");
                            if(picsArray!=null && picsArray.length()>0){
                                ArrayList<String> pics = new ArrayList<String>();
                                for(int a=0; a<picsArray.length(); a++){
                                    pics.add(picsArray.getString(a));
                                }
                                poi.setTags(pics);
                            }
                            String starsStr = jsonObject.getString("stars");
                            if(AppUtils.isBlank(starsStr) || starsStr.equals("0.00") || starsStr.equals("0")){
                                starsStr = "0";
                            }
                            poi.setArea(starsStr);
                            poi.setLogo(jsonObject.getString("areaid").trim());
                            poi.setImageUrl(jsonObject.getString("areaname"));
                            // forceTop overrides the server value before it is stored as the
                            // score.
                            int top = jsonObject.getInt("top");
                            if(forceTop){
                                top = 1;
                            }
                            poi.setScore(top);
                            poi.setBrief(jsonObject.getString("price"));
                            String catId = jsonObject.getString("catid");
                            poi.setCode(catId);
                            poi.setAddressLine(FilterOptions2.getCategoryName(catId));
                            String reviewsStr = jsonObject.getString("reviews");
                            reviewsStr = (AppUtils.isBlank(reviewsStr))? "0": reviewsStr;
                            poi.setRating(reviewsStr);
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
                            // bichibang and gid are required: getString and getInt throw if either
                            // is missing, failing the page. axdd is optional.
                            poi.setPinType(jsonObject.getString("bichibang"));
                            poi.setRank(jsonObject.getInt("gid"));
                            poi.setSortKey(jsonObject.optString("axdd"));
                            String dingcan = jsonObject.optString("dingcan");
                            String waimai = jsonObject.optString("waimai");
                            String cuxiao = jsonObject.optString("cuxiao");
                            // The optional dingcan, waimai and cuxiao strings are stored in zone,
                            // category and address; a missing key gives "".
                            poi.setZone(dingcan);
                            poi.setCategory(waimai);
                            poi.setAddress(cuxiao);
                            // Products are built only when the field is non-blank and parses as a
                            // non-empty array; otherwise setPhotos receives null.
                            String productsStr = jsonObject.optString("products");
                            ArrayList<app.model.ProfileBean> products = null;
                            if(AppUtils.isNotBlank(productsStr)){
                                JSONArray productsArray = jsonObject.optJSONArray("products");
                                if(productsArray!=null && productsArray.length()>0){
                                    products = new ArrayList<app.model.ProfileBean>();
                                    // at most two products per shop
                                    for(int a=0; a<productsArray.length()&&a<2; a++){
                                        JSONObject productJsonObj = productsArray.getJSONObject(a);
                                        String pname = productJsonObj.optString("name");
                                        String pprice = productJsonObj.optString("price");
                                        String poriginal_price = productJsonObj.optString("original_price");
                                        String pdiscount_txt = productJsonObj.optString("discount_txt");
                                        String purl = productJsonObj.optString("url");
                                        // Each product's fields go into ProfileBean setters: name
                                        // to bio, price to nickname, original_price to email,
                                        // discount_txt to avatarUrl and url to location.
                                        app.model.ProfileBean product = new app.model.ProfileBean();
                                        product.setBio(pname);
                                        product.setNickname(pprice);
                                        product.setEmail(poriginal_price);
                                        product.setAvatarUrl(pdiscount_txt);
                                        product.setLocation(purl);
                                        products.add(product);
                                    }
                                }
                            }
                            poi.setPhotos(products);
                            poi.setPhone(jsonObject.optString("ordering"));
                            // The server's distance is used directly. A blank or missing value
                            // gives -1, and "350" gives 350. A non-numeric value makes getInt
                            // throw and fails the page.
                            poi.setWeight((AppUtils.isBlank(jsonObject.optString("distance")))? -1: jsonObject.getInt("distance"));
                            shops.add(poi);
                        }
                    }else{
                        // An empty result still sends what 1 or 4 below, with only the
                        // no-next-page flag.
                        data.putString("ifHaveNextPage", "no");
                        message.setData(data);
                    }
                    if(originLength == 0){
                        message.what = 1;
                        handler.sendMessage(message);
                    }else{
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    System.out.println("print info exception = " + e.toString());
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("json", resp.toString());
                    message.setData(data);
                    message.what = 2;
                    handler.sendMessage(message);
                }
                // Cleared after both the parse success and parse failure paths.
                loading = false;
            }

            @Override
            public void handleErrorStr(String errorStr) {
                // Forwards the error text under "errorStr" with what 5.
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
                // Forwards the raw result under "json" with what 2, the same code used for parse
                // failures.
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
