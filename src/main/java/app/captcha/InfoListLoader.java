/*
 * Loads one page of personal or yellow-page listings, chosen by ypFlag, and merges them into the
 * caller's List<AdItem3>. It then reports to the caller's Handler with the same codes as
 * HouseListLoader: 1 for a first fill, 4 for an append, 2 for a bad reply, 0 on timeout, 5 for an
 * error. configure() must run before loadInfos(), because it creates prefs and sets every filter.
 * On page 1 the list is cleared and the duplicate filter reset. Pinned grtoplist and toplist rows
 * are inserted at the top in personal mode, and the ads string goes to the hosting PersonList or
 * YellowpageList.
 */
package app.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selmevia.www.PersonList;
import com.selmevia.www.YellowpageList;

import callback.ResultCallback;
import app.model.AdItem3;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListLoader {
    public List<AdItem3> infos;
    public Handler handler;
    public Message pendingMessage;
    public Context context;
    public PrefsStore prefs;
    public String bigSortId;
    public String sortId;
    public String areaId;
    /**
     * A decimal string starting at "1". Many branches compare it with "1" to spot the first page.
     */
    public String pageIndex = "1";
    public String ypFlag;
    /**
     * Per-instance, unlike the static flag in HouseListLoader; cleared in each of the four
     * callbacks.
     */
    public boolean loading;
    public String nearby = "0";
    public String selectInfo = "";
    // comma-separated ids already added, used to skip duplicates across pages
    public String seenIds = ",";
    public String privateCarFlag;

    public InfoListLoader(Context context) {
        this.context = context;
        this.loading = false;
    }

    /**
     * Only page "1" resets seenIds. Later pages keep it, so rows the server repeats on later pages
     * are skipped.
     */
    public void configure(List<AdItem3> infos, Handler handler, String bigSortId, String sortId, String areaId, String pageIndex, String businessId, String image, String ypFlag, String nearby, String selectInfo, String privateCarFlag) {
        this.prefs = new PrefsStore(this.context);
        this.infos = infos;
        this.handler = handler;
        this.bigSortId = bigSortId;
        this.sortId = sortId;
        this.areaId = areaId;
        this.pageIndex = pageIndex;
        this.ypFlag = ypFlag;
        this.nearby = nearby;
        this.selectInfo = selectInfo;
        if (pageIndex.equals("1")) {
            this.seenIds = ",";
        }
        this.privateCarFlag = privateCarFlag;
    }

    public void loadInfos() {
        this.loading = true;
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("os", "android");
        parms.put("bigV", this.prefs.get("appVersion_big"));
        parms.put("isyp", this.ypFlag);
        parms.put("nearby", this.nearby);
        // With ypFlag "1", bigsortid is fixed to "31", the loader's bigSortId and sortId move down
        // to sortid and tagid, and the stored location is added. Otherwise the ids are sent as
        // they are.
        if (this.ypFlag.equals("1")) {
            parms.put("controlAction", "infos/listYp5.8");
            parms.put("bigsortid", "31");
            parms.put("sortid", this.bigSortId);
            parms.put("tagid", this.sortId);
            parms.put("locationCountry", this.prefs.get("locationCountry"));
            parms.put("locationCityId", this.prefs.get("locationCityId"));
        } else {
            parms.put("controlAction", "infos/listPersion5.9.1");
            parms.put("bigsortid", this.bigSortId);
            parms.put("sortid", this.sortId);
        }
        // In yellow-page mode with a specific bigSortId the area is forced to "0". The field is
        // also overwritten, so later pages keep it.
        if (this.ypFlag.equals("1") && !this.bigSortId.equals("0")) {
            this.areaId = "0";
            parms.put("areaid", "0");
        } else {
            parms.put("areaid", this.areaId);
        }
        parms.put("pageIndex", this.pageIndex);
        // "{}" is sent as an empty string, and the field is rewritten so later pages send the
        // same.
        if (this.selectInfo.equals("{}")) {
            this.selectInfo = "";
        }
        parms.put("selectinfo", this.selectInfo);
        parms.put("is_see_private_car", this.privateCarFlag);
        HttpHelper.postDefault(this.context, parms, 0, new ResultCallback(){

            @Override
            public void handleOkResult(JSONObject json) {
                try {
                    // Clearing before oldSize is read makes oldSize 0, so page 1 is always
                    // reported with code 1.
                    if (InfoListLoader.this.pageIndex.equals("1")) {
                        InfoListLoader.this.infos.clear();
                    }
                    int oldSize = InfoListLoader.this.infos.size();
                    int size = 0;
                    if (AppUtils.isNotBlank(json.getString("res"))) {
                        // res is parsed again from its string form. A blank res skips the loop and
                        // size stays 0.
                        JSONArray jsonArray = new JSONArray(json.getString("res"));
                        // size counts the rows the server returned, skipped duplicates included,
                        // so paging depends on server rows, not on rows added.
                        size = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject sub = (JSONObject)jsonArray.get(i);
                            AdItem3 adItem = new AdItem3();
                            String id = sub.getString("id").trim();
                            adItem.setAdId(id);
                            String title = sub.getString("title").trim();
                            adItem.setTitle(title);
                            String coverImageUrl = sub.optString("cover").trim();
                            adItem.setImageUrlRaw(coverImageUrl);
                            // viewCount gets a mode marker: 0 for personal rows, 1 for yellow-page
                            // rows when bigSortId is "128", otherwise 2. Tags come from areaid or
                            // areaid_hy to match.
                            if (InfoListLoader.this.ypFlag.equals("0")) {
                                adItem.setViewCount(0);
                                String intro = sub.optString("areaid").trim();
                                adItem.setTagsFromCsv(intro);
                            } else {
                                if (InfoListLoader.this.bigSortId.equals("128")) {
                                    adItem.setViewCount(1);
                                } else {
                                    adItem.setViewCount(2);
                                }
                                String tagsStr = sub.optString("areaid_hy").trim();
                                adItem.setTagsFromCsv(tagsStr);
                            }
                            // isNull is also true for a missing key, so price is optional. When
                            // present it must be an object holding price and label.
                            if (!sub.isNull("price")) {
                                JSONObject jsonObject = sub.getJSONObject("price");
                                String priceStr = jsonObject.getString("price");
                                String labelStr = jsonObject.getString("label");
                                adItem.setNote(priceStr);
                                adItem.setZone(labelStr);
                            }
                            if (!sub.isNull("plus1")) {
                                String plus1 = sub.getString("plus1");
                                // In personal mode a blank plus1 is replaced with a fixed default
                                // string.
                                if (InfoListLoader.this.ypFlag.equals("0") && AppUtils.isBlank(plus1)) {
                                    plus1 = "\u533f\u540d\u7528\u6237";
                                }
                                adItem.setRawTags(plus1);
                            }
                            adItem.setSource(sub.optString("language"));
                            // optString gives the array's JSON text, so this only checks that tags
                            // has content before reading it as an array.
                            if (AppUtils.isNotBlank(sub.optString("tags"))) {
                                JSONArray tagJsonArray = sub.optJSONArray("tags");
                                if (tagJsonArray != null && tagJsonArray.length() > 0) {
                                    ArrayList<String> tagList = new ArrayList<String>();
                                    for (int j = 0; j < tagJsonArray.length(); ++j) {
                                        tagList.add(tagJsonArray.getString(j));
                                    }
                                    adItem.setImageList(tagList);
                                }
                            }
                            adItem.setPrevId(sub.optString("packtags"));
                            String picnum = sub.optString("picnum");
                            if (AppUtils.isBlank(picnum)) {
                                picnum = "0";
                            }
                            adItem.setNextId(picnum);
                            adItem.setParentName(sub.optString("topmark"));
                            // The leading and trailing commas make the match exact: with seenIds
                            // ",112," a row with id 12 searches for ",12," and is still added.
                            if (InfoListLoader.this.seenIds.contains("," + id + ",")) continue;
                            InfoListLoader.this.seenIds = InfoListLoader.this.seenIds + id + ",";
                            InfoListLoader.this.infos.add(adItem);
                        }
                    }
                    // Pinned lists are read only in personal mode on page 1. getJSONArray throws
                    // if grtoplist or toplist is absent, and the reply then goes to code 2 after
                    // the normal rows were already added.
                    if (InfoListLoader.this.ypFlag.equals("0") && AppUtils.isNotBlank(new StringBuilder().append(InfoListLoader.this.pageIndex).append("").toString()) && InfoListLoader.this.pageIndex.equals("1")) {
                        int i;
                        AdItem3 adItem;
                        JSONArray jsonArray = json.getJSONArray("grtoplist");
                        int grsize = jsonArray.length();
                        // grtoplist rows are not checked against or added to seenIds.
                        if (grsize > 0) {
                            JSONObject sub;
                            String picnum;
                            String plus1;
                            String labelStr;
                            String priceStr;
                            JSONObject jsonObject;
                            String tagsStr;
                            ArrayList<AdItem3> grInfos = new ArrayList<AdItem3>();
                            for (i = 0; i < grsize; ++i) {
                                sub = (JSONObject)jsonArray.get(i);
                                adItem = new AdItem3();
                                adItem.setAdId(sub.getString("id").trim());
                                adItem.setTitle(sub.getString("title").trim());
                                tagsStr = sub.optString("cover").trim();
                                adItem.setImageUrlRaw(tagsStr);
                                adItem.setViewCount(0);
                                tagsStr = sub.optString("areaid").trim();
                                adItem.setTagsFromCsv(tagsStr);
                                if (!sub.isNull("price")) {
                                    jsonObject = sub.getJSONObject("price");
                                    priceStr = jsonObject.getString("price");
                                    labelStr = jsonObject.getString("label");
                                    adItem.setNote(priceStr);
                                    adItem.setZone(labelStr);
                                }
                                if (!sub.isNull("plus1")) {
                                    plus1 = sub.getString("plus1");
                                    if (InfoListLoader.this.ypFlag.equals("0") && AppUtils.isBlank(plus1)) {
                                        plus1 = "\u533f\u540d\u7528\u6237";
                                    }
                                    adItem.setRawTags(plus1);
                                }
                                adItem.setSource(sub.optString("language"));
                                if (AppUtils.isNotBlank(sub.optString("tags"))) {
                                    JSONArray tagJsonArray = sub.optJSONArray("tags");
                                    if (tagJsonArray != null && tagJsonArray.length() > 0) {
                                        ArrayList<String> tagList = new ArrayList<String>();
                                        for (int j = 0; j < tagJsonArray.length(); ++j) {
                                            tagList.add(tagJsonArray.getString(j));
                                        }
                                        adItem.setImageList(tagList);
                                    }
                                }
                                adItem.setPrevId(sub.optString("packtags"));
                                picnum = sub.optString("picnum");
                                if (AppUtils.isBlank(picnum)) {
                                    picnum = "0";
                                }
                                adItem.setNextId(picnum);
                                adItem.setParentName(sub.optString("topmark"));
                                grInfos.add(adItem);
                            }
                            // Inserting at index 0 from last to first keeps server order: for
                            // [A,B], B goes in first and A in front of it, leaving A,B on top.
                            if (grInfos.size() > 0) {
                                i = grInfos.size() - 1;
                                while (i >= 0) {
                                    InfoListLoader.this.infos.add(0, grInfos.get(i));
                                    --i;
                                }
                            }
                        }
                        // toplist is inserted after grtoplist with the same reverse loop, so the
                        // final order is toplist rows, grtoplist rows, then the normal rows.
                        i = (jsonArray = json.getJSONArray("toplist")).length();
                        if (i > 0) {
                            ArrayList<AdItem3> zhiInfos = new ArrayList<AdItem3>();
                            for (int j = 0; j < i; ++j) {
                                JSONObject sub = (JSONObject)jsonArray.get(j);
                                AdItem3 adItem3 = new AdItem3();
                                adItem3.setAdId(sub.getString("id").trim());
                                adItem3.setTitle(sub.getString("title").trim());
                                String coverImageUrl = sub.optString("cover").trim();
                                adItem3.setImageUrlRaw(coverImageUrl);
                                // Each toplist row carries its own isyp, blank counting as "0". It
                                // selects the tag source and the viewCount marker and is stored as
                                // the yellowPage number.
                                String topIsyp = sub.getString("isyp");
                                if (AppUtils.isBlank(topIsyp)) {
                                    topIsyp = "0";
                                }
                                if (topIsyp.equals("0")) {
                                    String areaidStr = sub.optString("areaid").trim();
                                    adItem3.setTagsFromCsv(areaidStr);
                                } else {
                                    String areaidStr = sub.optString("areaid_hy").trim();
                                    adItem3.setTagsFromCsv(areaidStr);
                                }
                                if (!sub.isNull("plus1")) {
                                    String plus1 = sub.getString("plus1");
                                    if (InfoListLoader.this.ypFlag.equals("0") && AppUtils.isBlank(plus1)) {
                                        plus1 = "\u533f\u540d\u7528\u6237";
                                    }
                                    adItem3.setRawTags(plus1);
                                }
                                if (topIsyp.equals("0")) {
                                    adItem3.setViewCount(0);
                                } else {
                                    adItem3.setViewCount(2);
                                }
                                adItem3.setYellowPage(Integer.parseInt(topIsyp));
                                // Status "1" is set only on toplist rows.
                                adItem3.setStatus("1");
                                adItem3.setSource(sub.optString("language"));
                                adItem3.setParentName(sub.optString("topmark"));
                                zhiInfos.add(adItem3);
                            }
                            if (zhiInfos.size() > 0) {
                                for (int z = zhiInfos.size() - 1; z >= 0; --z) {
                                    InfoListLoader.this.infos.add(0, zhiInfos.get(z));
                                }
                            }
                        }
                    }
                    // The ad goes to the host screen only on page 1, and only when context is one
                    // of these two activity types.
                    if (InfoListLoader.this.pageIndex.equals("1")) {
                        String ad = json.optString("ads");
                        if (InfoListLoader.this.context instanceof PersonList) {
                            ((PersonList)InfoListLoader.this.context).showHeaderAd(ad);
                        } else if (InfoListLoader.this.context instanceof YellowpageList) {
                            ((YellowpageList)InfoListLoader.this.context).showAd(ad);
                        }
                    }
                    // Fewer than 20 server rows marks the last page, and yellow-page mode always
                    // reports "no".
                    String ifHaveNextPage = size < 20 ? "no" : "yes";
                    if (InfoListLoader.this.ypFlag.equals("1")) {
                        ifHaveNextPage = "no";
                    }
                    InfoListLoader.this.pendingMessage = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("ifHaveNextPage", ifHaveNextPage);
                    InfoListLoader.this.pendingMessage.setData(b);
                    // oldSize was read after the page-1 clear and before the pinned rows went in,
                    // so it reflects earlier pages only.
                    if (oldSize == 0) {
                        InfoListLoader.this.pendingMessage.what = 1;
                        InfoListLoader.this.handler.sendMessage(InfoListLoader.this.pendingMessage);
                    } else {
                        InfoListLoader.this.pendingMessage.what = 4;
                        InfoListLoader.this.handler.sendMessage(InfoListLoader.this.pendingMessage);
                    }
                }
                catch (JSONException e) {
                    // Rows added before the parse error stay in infos, and the raw JSON is sent
                    // with code 2.
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("json", json.toString());
                    msg.setData(b);
                    msg.what = 2;
                    InfoListLoader.this.handler.sendMessage(msg);
                }
                // Reset after either message, so a new load can start once the handler has been
                // notified.
                InfoListLoader.this.loading = false;
            }

            @Override
            public void handleUnknowResult(String unknownStr) {
                InfoListLoader.this.loading = false;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("json", unknownStr);
                msg.setData(b);
                msg.what = 2;
                InfoListLoader.this.handler.sendMessage(msg);
            }

            @Override
            public void handleTimeOut() {
                InfoListLoader.this.loading = false;
                InfoListLoader.this.handler.sendEmptyMessage(0);
            }

            @Override
            public void handleErrorStr(String errorStr) {
                InfoListLoader.this.loading = false;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorStr", errorStr);
                msg.setData(b);
                msg.what = 5;
                InfoListLoader.this.handler.sendMessage(msg);
            }
        });
    }

}
