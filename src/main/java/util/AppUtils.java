/*
 * Shared static helpers for the app's screens, and much of their state lives in PrefsStore string
 * values: login keys, cached ads, the domain config, per-user id lists, block lists and posting
 * counters. Most of those values are parsed as JSON whenever they are read. Navigation helpers
 * turn ids, channel codes and URLs into Intents; openUrl tests URL markers in a fixed order before
 * falling back to a web view. Server calls go through HttpHelper. They either ignore the reply or
 * report to a Handler using numeric what codes, as autoLogin and the place resolvers do. Some
 * pairs must be called in order: getPostLimitMessage before recordPostAttempt, and initServerUrls
 * after the base-domain preferences are stored. A block of short methods near the end forwards to
 * these helpers under other names.
 */
package util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.config.MyApplication;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.AdWebviewAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.Choujiang2018;
import com.selmevia.www.FoodPaihangAct;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.InfoIndex;
import com.selmevia.www.InfoList;
import com.selmevia.www.JinliAct;
import com.selmevia.www.LoginAct;
import com.selmevia.www.MyMsg_New_Two;
import com.selmevia.www.PersonList;
import com.selmevia.www.PersonWebviewAct;
import com.selmevia.www.PhoneBindingAct;
import com.selmevia.www.R;
import com.selmevia.www.ShangouList;
import com.selmevia.www.ShangouList_Meishi;
import com.selmevia.www.ShopBiguangBang;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopHuodongAct;
import com.selmevia.www.ShopHuodongDetailAct;
import com.selmevia.www.ShopTeseBangdanAct;
import com.selmevia.www.TabHostAct;
import com.selmevia.www.TuangouHome;
import com.selmevia.www.YellowpageList;
import com.selmevia.www.ZhuantiAct;

import app.image.CenterCropTransform;
import app.image.RoundedCornersTransform;
import app.model.TaggedList;
import callback.ResultCallback;
import image.ImageOptions;
import app.permission.PermissionHelper;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.ChannelTable;
import app.config2.ForumQuotaManager;
import app.config2.FilterOptions2;
import app.util.AppInfo;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.SaveImagePermissionCallback;
import app.util.ToastUtil;
import k5.StringDecoder;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Its only fields are static constants, so callers share state only
 * through PrefsStore values and through the static fields of ApiConstants and AppConstants that
 * initServerUrls and initDeviceId write.
 */
public class AppUtils {
     /**
     * 获取flash配置里的相应值
     */
    public static String getFlashValue(Context context, String paramsName){
        // Reads the cached "flash" JSON object, takes the sub-object for the stored site code and
        // returns its paramsName value. For example, with site blank and flash {"ca":{"order":X}},
        // asking for "order" returns X. A missing layer (no flash string, no site entry, no key)
        // or unparsable JSON gives the empty string, so callers test the result with isNotBlank
        // rather than for null.
        String value = "";
        String flash = "";
        PrefsStore prefsStore = new PrefsStore(context);
        flash = prefsStore.get("flash");
        String city = prefsStore.get("site");
        // A blank site code falls back to "ca", so the lookup still finds a section before any
        // site has been chosen.
        if (isBlank(city)) {
            city = "ca";
        }
        if (isNotBlank(flash)) {
            try {
                JSONObject jsonObject = new JSONObject(flash);
                JSONObject cityJson = jsonObject.optJSONObject(city);
                if (cityJson != null) {
                    value = cityJson.optString(paramsName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 打开 个人设置页面
     */
    public static void openProfile(Context context) {
        //个人设置页面
        String url2 = getVppDomain(context, "my")+"m/profile.html?openset=phone";
        // The URL is the "my" domain from getVppDomain followed by a fixed path. If appdomains
        // lacks that key, the domain part is empty and ZhuantiAct receives only the relative path.
        context.startActivity(new Intent(context, ZhuantiAct.class).putExtra("url", url2));
    }

    /**
     * 从本地缓存的广告中获取符合当前时间的广告
     * @param page p_index
     */
    public static String getHomeDialogAd(Context context, String page){
        // Picks one home-dialog ad for the page from the JSON object saved by saveHomeDialogAds,
        // stamps its next allowed display time and writes the whole object back. It returns the ad
        // as a JSON string, or "" when none qualifies or parsing fails. Times are Unix seconds and
        // frequency is counted in days.
        String adJson = "";
        PrefsStore prefsStore = new PrefsStore(context);
        String homeDialogAdAll = prefsStore.get("home_dialog_ads");
        //需要判断homeDialogAdAll中存在 开始时间，结束时间 和 下次弹出时间
        if (isNotBlank(homeDialogAdAll)) {
            try {
                JSONObject adAllJson = new JSONObject(homeDialogAdAll);
                JSONArray adArr = adAllJson.optJSONArray(page);
                JSONArray useAdArr = new JSONArray(); //用于筛选后的广告
                //筛选逻辑
                if (adArr != null && adArr.length() > 0) {
                    // An ad qualifies when start_time <= now <= end_time and now >= next_time.
                    // optLong gives 0 for a missing field, so an ad without end_time never
                    // qualifies, while one without next_time is not held back.
                    long currentTime = System.currentTimeMillis()/1000; //秒
                    for (int i=0; i< adArr.length(); i++) {
                        JSONObject jsonItem = adArr.getJSONObject(i);
                        long start_time = jsonItem.optLong("start_time");
                        long end_time = jsonItem.optLong("end_time");
                        long next_time = jsonItem.optLong("next_time");
                        //如果当前时间在开始和结束时间之中，且当前时间已大于下次显示时间
                        if (currentTime >= start_time && currentTime <= end_time && currentTime >= next_time) {
                            useAdArr.put(jsonItem);
                        }
                    }
                }
                //挑选出一个广告后，需要算出下次显示广告的时间，再把数据保存到本地
                if (useAdArr.length() > 0) {
                    JSONObject adJsonItem;
                    // With several candidates, one is drawn uniformly with Random; a single
                    // candidate is taken directly.
                    if (useAdArr.length() == 1) {
                        adJsonItem = useAdArr.getJSONObject(0);
                    } else {
                        Random random = new Random();
                        int ran = random.nextInt(useAdArr.length());
                        adJsonItem = useAdArr.getJSONObject(ran);
                    }
                    if (adJsonItem != null) {
                        int frequency = adJsonItem.optInt("frequency");
                        long currentTime = System.currentTimeMillis()/1000; //秒
                        // The chosen object is the same instance held inside adAllJson, so setting
                        // next_time here changes the data saved below. Example: frequency 3 at
                        // now=1000 gives next_time 1000+3*86400 = 260200. Frequency 0 leaves the
                        // ad eligible on the very next call.
                        adJsonItem.put("next_time", currentTime+frequency*86400L);
                        //再更新到本地
                        prefsStore.put("home_dialog_ads",adAllJson.toString());
                        adJson = adJsonItem.toString();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adJson;
    }

    /**
     * 创建资讯缓存
     */
    public static void createInfoCache(Context context, String infoId){
        // Fire-and-forget POST of this id to the infos/createcache action. Every callback is
        // empty, so timeouts, errors and results are all ignored and the caller gets no signal.
        HashMap<String, String> params = new HashMap();
        params.put("id", infoId);
        params.put("controlAction", "infos/createcache");
        HttpHelper.postDefault(context, params, 0, new ResultCallback() {
            @Override
            public void handleTimeOut() {

            }
            @Override
            public void handleErrorStr(String errorStr) {
            }
            @Override
            public void handleOkResult(JSONObject jsonObject) {
            }

            @Override
            public void handleUnknowResult(String unknownStr) {
            }
        });
    }

    /**
     * Opens the URL stream and decodes it on the calling thread, so it blocks for the whole
     * download. Only MalformedURLException and IOException are caught, and either gives null. A
     * stream BitmapFactory cannot decode also gives null.
     */
    public static Bitmap loadBitmap(String imageUri) {
        Bitmap bitmap = null;
        InputStream in;
        try {
            in = new URL(imageUri).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Action strings that updateListEntry compares with equals. Any other action value leaves the
     * stored list unchanged.
     */
    public static final String ACTION_DELETE ="delete";
    public static final String ACTION_ADD ="add";
    /**
     *
     * @param storeName table_liked_ids 点赞
     * @param infoId resid  这里是为了对比 添加和删除的
     * @param action 添加 或 删除
     */
    public synchronized static void updateListEntry(Context mContext,String storeName,String infoId,String action){
        // Keeps, under storeName, a JSON list of TaggedList entries whose title is a uid and whose
        // items are ids, so each logged-in user has a separate id list inside one preference.
        // static synchronized locks on the AppUtils class and serializes concurrent calls of this
        // read-modify-write method.
        PrefsStore prefsStore = new PrefsStore(mContext);

        // Works only when both uid and loginautokey are non-empty; for a logged-out user nothing
        // changes.
        if (!(prefsStore.get("uid").equals("")) && !(prefsStore.get("loginautokey").equals(""))) {
            String likedPostIds = prefsStore.get(storeName);
            List<TaggedList> likedPosts = new ArrayList<>();
            String uid = prefsStore.get("uid");
            Gson gson = new Gson();
            if (isNotBlank(likedPostIds)) {
                // Gson rebuilds the list from the stored JSON, and each entry's title is compared
                // against the current uid.
                List<TaggedList> list = gson.fromJson(likedPostIds, new TypeToken<List<TaggedList>>() {}.getType());
                boolean hasHistory =false;
                if(isListNotEmpty(list)){
                    for(int i=0;i<list.size();i++){
                        TaggedList item = list.get(i);
                        String u=item.getTitle();
                        //在点赞中是 点赞到的详情的id,历史和存储中是  历史的resid
                        List<String> resids = item.getItems();
                        if (u.equals(uid)) {
                            hasHistory =true;
                            //在点赞和历史中是循环,方便删除,   删除后需要把存储进行保存更新 , 存储中是优先使用
                            if (isListNotEmpty(resids)) {
                                int len = resids.size();
                                // isExist records whether infoId is already present; add appends
                                // only when it is false, so adding twice keeps one copy. Example:
                                // user 7 with ids [a]: add b gives [a, b], and adding a again
                                // leaves [a, b].
                                boolean isExist =false;
                                for (int j=0;j<len;j++) {
                                    String rid=resids.get(j);
                                    // Only the first matching id is considered. A delete removes
                                    // it at index j and saves at once, and the break stops the
                                    // loop before any shifted index is read.
                                    if (rid.equals(infoId)) {
                                        isExist = true;
                                        if (action.equals(ACTION_DELETE)) {
                                            //执行删除 更新本地
                                            resids.remove(j);
                                            prefsStore.put(storeName,gson.toJson(list));
                                        }
                                        break;
                                    }
                                }
                                //如果是想添加，本身 不存在，那么可以添加
                                if (!isExist && action.equals(ACTION_ADD)) {
                                    //后续添加
                                    resids.add(infoId);
                                    // Prints the whole serialized list to standard output before
                                    // saving it.
                                    System.out.println("print info 点赞信息="+gson.toJson(list));
                                    prefsStore.put(storeName,gson.toJson(list));
                                }
                            } else {
                                //没有历史，只在赞和存储中有
                                if (action.equals(ACTION_ADD)) {
                                    // The user's entry exists but its id list is null or empty
                                    // (isListEmpty also counts a single null element as empty). An
                                    // add starts a fresh one-element list; a delete has nothing to
                                    // remove.
                                    List<String> resids2 =new ArrayList();
                                    resids2.add(infoId);
                                    item.setItems(resids2);
                                    prefsStore.put(storeName,gson.toJson(list));
                                }
                            }
                            // The loop stops at the first entry whose title equals the uid, so
                            // only that entry is ever changed.
                            break;
                        }
                    }
                }

                // No entry for this user yet: an add appends a new entry holding just infoId, and
                // a delete leaves storage untouched.
                if (!hasHistory && action.equals(ACTION_ADD)) {
                    //创建新的 用户对象
                    TaggedList newUser =new TaggedList();
                    newUser.setTitle(uid);
                    List<String> resids =new ArrayList();
                    resids.add(infoId);
                    newUser.setItems(resids);

                    list.add(newUser);
                    prefsStore.put(storeName,gson.toJson(list));
                }
            }else {
                // Nothing is stored yet: an add writes a one-entry list for this user containing
                // only infoId.
                if (action.equals(ACTION_ADD)) {
                    //创建新的 用户对象
                    TaggedList newUser =new TaggedList();
                    newUser.setTitle(uid);
                    List<String> resids =new ArrayList();
                    resids.add(infoId);
                    newUser.setItems(resids);

                    likedPosts.add(newUser);
                    prefsStore.put(storeName,gson.toJson(likedPosts));
                }
            }
        }
    }

    /**
     * 缩放 bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h){
        // Scales each axis on its own, so the result follows the requested size rather than the
        // aspect ratio. For example, 200x100 to 100x100 gives factors 0.5 and 1.0 and squeezes
        // only the width. The filter flag passed to createBitmap smooths the scaled pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
}

    /**
     * Returns null, not an empty array, for null, blank or "null" input (see isBlank). Otherwise
     * it encodes with the platform default charset, which is UTF-8 on Android.
     */
    public static byte[] toBytes(String s) {
        byte[] bytes = null;
        if(isNotBlank(s)) {
            bytes = s.getBytes();
        }
        return bytes;
    }

    /**
     * 转化时间显示，包括显示小时前
     */
    public static String formatTimeAgo(long time){
        // Turns an epoch-millisecond time into a short Chinese label. day is daysSince plus one: 0
        // for today or a future time, 1 for the previous calendar day, 2 for the day before that,
        // and so on, all in the America/Vancouver zone. A time of 0 or less returns "".
        String f = "";
        if (time > 0) {
            int day = daysSince(time)+1;
            // Same calendar day: under an hour shows "刚刚", otherwise whole hours, e.g. 7300 s ago
            // gives 7300/3600 = 2 hours.
            if (day == 0) {
                long refreshSecond = (System.currentTimeMillis() - time) / 1000;
                if (refreshSecond < 3600) {
                    f="刚刚";
                } else {
                    f=(refreshSecond/3600)+"小时前";
                }
            } else if (day == 1) {
                // The previous calendar day can still be less than 24 hours ago, so elapsed
                // seconds decide first. For example, 23:50 last night seen at 00:30 is 2400 s and
                // shows "刚刚"; only 86400 s or more shows "昨天".
                long refreshSecond = (System.currentTimeMillis() - time) / 1000;
                if (refreshSecond < 3600) {
                    f="刚刚";
                } else if (refreshSecond >= 3600 && refreshSecond <86400) {
                    f=(refreshSecond/3600)+"小时前";
                } else {
                    f = "昨天";
                }
            } else if (day == 2) {
                // Two calendar days back. Days 3 to 6 then show the count, e.g. day 5 gives "5天前".
                f = "前天";
            } else if (day > 2 && day <= 6) {
                f = day+"天前";
            } else {
                // Seven or more days back: the date is formatted yyyy/MM/dd in the same zone. When
                // its first four characters equal the current year, substring(5) drops the "yyyy/"
                // part and leaves MM/dd.
                SimpleDateFormat sdf = withVancouverTimeZone(new SimpleDateFormat("yyyy/MM/dd"));
                f = sdf.format(time);
                String today = sdf.format(new Date());
                if (isNotBlank(f) && isNotBlank(today) && f.length()>=4 && today.length()>=4) {
                    //同一年时不显示年份
                    if (f.substring(0,4).equals(today.substring(0,4))) {
                        f = f.substring(5);
                    }
                } else {
                    // Reached only when a formatted string is blank or shorter than four
                    // characters; the label is then empty.
                    f = "";
                }
            }
        }
        return f;
    }

    /**
     * 根据View(主要是TextView)的宽度，与字符传的长度获取当前字符传要显示的字符的个数
     */
    public static int countFittingChars(Paint paint,String testStr, float textViewWidth){
        // Finds how many leading characters of testStr fit in textViewWidth pixels, as measured by
        // paint. Strings under ten characters are returned whole without measuring. Longer ones
        // start at ten characters and grow one at a time while the measured prefix is narrower
        // than the width.
        int count = 10;//默认显示10个字符
        String countStr = "";
        if (testStr.length() <10) {
            count = testStr.length();
        } else {
            countStr = testStr.substring(0,count);
            int len = testStr.length();
            while (paint.measureText(countStr) < textViewWidth) {
                if (count < len) {
                    count++;
                    countStr = testStr.substring(0,count); //截取到哪里
                } else {
                    break;
                }
            }
            // When growth stops, the prefix may overshoot, so one character is taken back. Example
            // with 8 px per character and width 100: 10 chars = 80, 11 = 88, 12 = 96, and 13 = 104
            // stops the loop; 104 > 100 gives 12. With 12 px per character, the first ten already
            // measure 120, so the loop never runs and the result is 9.
            if (paint.measureText(countStr) > textViewWidth) {
                count = count-1;
            }
        }
        return count;
    }


    /**
     * 转化时间显示，包括秒、分钟、月、年前
     */
    public static String formatTimeAgoLong(long time){
        // Under a day, the label comes from elapsed seconds: 45 s gives "45秒前", 150 s gives "2分钟前"
        // and 7300 s gives "2小时前". From 86400 s on, it switches to calendar days from daysSince
        // plus one. A month counts as 30 days and a year as 360, so day 45 gives "1月前" and day 400
        // gives "1年前".
        String f = "";
        if (time > 0) {
            long refreshSecond = (System.currentTimeMillis() - time) / 1000;
            if (refreshSecond < 60) {
                f = refreshSecond+"秒前";
            } else if (refreshSecond < 3600) {
                f = (refreshSecond/60)+"分钟前";
            } else if (refreshSecond < 86400) {
                f = (refreshSecond/3600)+"小时前";
            } else {
                int day = daysSince(time)+1;
                // A day or more elapsed that still falls on the previous calendar day shows "昨天";
                // days 2 to 29 show the count.
                if (day == 1) {
                    f = "昨天";
                } else if (day < 30) {
                    f = day+"天前";
                } else if (day < 360) {
                    f = (day/30)+"月前";
                } else {
                    f = (day/360)+"年前";
                }
            }
        }
        return f;
    }

    /**
     * 显示简单一些的时间
     */
    public static String formatTimeAgoShort(long time){
        // Like formatTimeAgo, but it never shows "刚刚": under 60 s it keeps the preset "1分钟前", then
        // shows minutes, then hours. day is daysSince plus one, as in formatTimeAgo.
        String f = "";
        if (time > 0) {
            int day = daysSince(time)+1;
            // Preset label for anything under a minute, which the empty branches below leave in
            // place.
            f = "1分钟前";
            if (day == 0) {
                long refreshSecond = (System.currentTimeMillis() - time) / 1000;
                if (refreshSecond < 3600) {
                    if (refreshSecond < 60) {
                        //保持默认的1分钟前
                    } else {
                        f = (refreshSecond/60)+"分钟前";
                    }
                } else {
                    f=(refreshSecond/3600)+"小时前";
                }
            } else if (day == 1) {
                // Previous calendar day: seconds decide first, and 86400 s or more gives "1天前"
                // rather than "昨天".
                long refreshSecond = (System.currentTimeMillis() - time) / 1000;
                if (refreshSecond < 3600) {
                    if (refreshSecond < 60) {
                        //保持默认的1分钟前
                    } else {
                        f = (refreshSecond/60)+"分钟前";
                    }
                } else if (refreshSecond >= 3600 && refreshSecond <86400) {
                    f=(refreshSecond/3600)+"小时前";
                } else {
                    f = day+"天前";
                }
            } else if (day <= 30) {
                // Days 2 through 30 show the count, e.g. day 30 gives "30天前". From day 31 on, the
                // full yyyy/MM/dd date is shown, year included.
                f = day+"天前";
            } else {
                SimpleDateFormat sdf = withVancouverTimeZone(new SimpleDateFormat("yyyy/MM/dd"));
                f = sdf.format(time);
            }
        }
        return f;
    }


    /**
     * 获取count个不同的随机数，范围是max
     */
    public static int[] randomDistinctInts(int max , int count){
        // Draws values in [0, max) with Random until count distinct ones are in a HashSet; a
        // duplicate draw simply does not grow the set. When count exceeds max it is cut to max, so
        // max 3 with count 5 returns 0, 1 and 2. max 0 returns an empty array without drawing.
        if(max<count){
            count = max;
        }
        int[] result = new int[count];//产生的不同的随机数
        Set<Integer> set = new HashSet<>();//由于set集合特性用来判断随机数是否已经存在
        Random random = new Random();//生成随机数的api
        while (set.size() < count) {
            //得到随机数
            int i = random.nextInt(max);
            //将不同的随机数添加到集合中
            set.add(i);
        }
        int i = 0;
        //遍历集合将随机数存到数组当中并返回
        for (Integer integer : set) {
            result[i] = integer;
            i++;
        }
        return result;
    }

    /**
     * 获取设备的高度
     */
    public static int getScreenHeight(Context context){
        // Reads the default display's metrics through WindowManager and returns heightPixels as
        // getMetrics reports it.
        WindowManager wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * System property name that isMiuiV6 passes to SystemProperties.get.
     */
    public static final String MIUI_VERSION_KEY = "ro.miui.ui.version.name";

    /**
     * 自动登录，并根据msg值进行相应的提示
     * @param showLoading 默认显示loading，不显示为false
     */
    public static void autoLogin(Activity context, Handler mHandler, boolean... showLoading){
        //如果自动登录，跳转到相应的页面
        boolean needShowLoading = true;
        // Makes sure a server session exists before the caller goes on, reporting through
        // mHandler. what 2 means success, 1 a timeout, 3 a server error with errorStr, and 0 an
        // unrecognized reply with errorStr. Only the first showLoading value counts; leaving it
        // out keeps the loading indicator on.
        if (showLoading != null && showLoading.length >= 1) {
            needShowLoading = showLoading[0];
        }
        PrefsStore prefsStore = new PrefsStore(context);
        String uid = prefsStore.get("uid");
        String loginautokey = prefsStore.get("loginautokey");
        String logintype = prefsStore.get("logintype");
        // Without uid or loginautokey, no request is made and no message is sent. The login screen
        // opens instead, so callers get no callback on this path.
        if ((uid.equals(""))||(loginautokey.equals(""))) {
            //如果用户id或loginautokey为空，跳转到登录界面
            context.startActivity(new Intent(context, LoginAct.class));
        } else {
            String userSessionID = prefsStore.get("userSessionID");
            // Succeeds at once when either userSessionID or logintype is non-empty; the auto-login
            // request runs only when both are empty.
            if (!(userSessionID.equals("") && logintype.equals(""))) { //session不为空或logintype不为空时直接成功
                mHandler.sendEmptyMessage(2);
            } else {
                //显示请求中(session为空)
                if (needShowLoading) {
                    // PersonList and YellowpageList are tested before BaseActivity, so their own
                    // showLoading is used, and any other Activity shows nothing. The same order is
                    // repeated in each of the four callbacks to hide the indicator.
                    if (context instanceof PersonList) {
                        ((PersonList) context).showLoading("请求中...");
                    } else if (context instanceof YellowpageList) {
                        ((YellowpageList) context).showLoading("请求中...");
                    } else if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showLoading("请求中...");
                    }
                }
                //开始请求自动登录接口
                HashMap<String, String> params = new HashMap();
                // The stored uid and loginautokey are posted to public/loginAuto; the sessionid in
                // a good reply replaces userSessionID.
                params.put("uid", prefsStore.get("uid"));
                params.put("loginautokey", prefsStore.get("loginautokey"));
                params.put("controlAction", "public/loginAuto");
                HttpHelper.postDefault(context, params, 0, new ResultCallback() {
                    @Override
                    public void handleTimeOut() {
                        if (context instanceof PersonList) {
                            ((PersonList) context).hideLoading();
                        } else if (context instanceof YellowpageList) {
                            ((YellowpageList) context).hideLoading();
                        } else if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                        // A timeout reports what 1 with no data attached.
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void handleErrorStr(String errorStr) {
                        if (context instanceof PersonList) {
                            ((PersonList) context).hideLoading();
                        } else if (context instanceof YellowpageList) {
                            ((YellowpageList) context).hideLoading();
                        } else if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                        // forceRelogin clears the stored login keys, user name and session, then
                        // opens the login screen without sending a message. Later autoLogin calls
                        // go straight to the login screen until the user signs in again.
                        if (errorStr.equals("forceRelogin")) {
                            //强制跳转到登录页面
                            prefsStore.put("loginautokey", "");
                            prefsStore.put("uid", "");
                            prefsStore.put("user_name", "");
                            prefsStore.put("userSessionID", "");
                            context.startActivity(new Intent(context, LoginAct.class));
                        } else {
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("errorStr", errorStr);
                            message.setData(bundle);
                            // Any other error string travels in the Bundle under errorStr, with
                            // what 3.
                            message.what = 3;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void handleOkResult(JSONObject jsonObject) {
                        try {
                            if (context instanceof PersonList) {
                                ((PersonList) context).hideLoading();
                            } else if (context instanceof YellowpageList) {
                                ((YellowpageList) context).hideLoading();
                            } else if (context instanceof BaseActivity) {
                                ((BaseActivity) context).hideLoading();
                            }
                            // getString throws when sessionid is missing. The catch only prints,
                            // so the loading indicator is already hidden but no message reaches
                            // mHandler.
                            String new_sessionid = jsonObject.getString("sessionid");
                            prefsStore.put("userSessionID", new_sessionid);
                            mHandler.sendEmptyMessage(2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleUnknowResult(String unknownStr) {
                        if (context instanceof PersonList) {
                            ((PersonList) context).hideLoading();
                        } else if (context instanceof YellowpageList) {
                            ((YellowpageList) context).hideLoading();
                        } else if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                        // An unrecognized reply reaches the handler as what 0, with the raw text
                        // under errorStr.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorStr", unknownStr);
                        message.setData(bundle);
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * 根据喜欢的资讯里是否保存了当前资讯的 信息和 点赞的论坛帖子信息帖子id查看当前帖子或资讯id是否被点赞
     */
    public static boolean isLiked(Context mContext,String storeName,String postId){
        // Reports whether postId is in the current user's id list under storeName, in the
        // TaggedList layout that updateListEntry writes. Being logged out, having nothing stored,
        // having no entry for this uid, or having an empty id list all give false.
        boolean isLiked = false;
        PrefsStore prefsStore = new PrefsStore(mContext);
        if ((prefsStore.get("uid").equals(""))||(prefsStore.get("loginautokey").equals(""))) {
            return isLiked;
        } else {
            String likedPostIds = prefsStore.get(storeName);
            if (isNotBlank(likedPostIds)) {
                String uid = prefsStore.get("uid");
                List<TaggedList> likedPosts = new ArrayList<>();
                Gson gson = new Gson();
                List<TaggedList> list = gson.fromJson(likedPostIds, new TypeToken<List<TaggedList>>() {
                }.getType());
                if(isListNotEmpty(list)){
                    for(int i=0;i<list.size();i++){
                        TaggedList item = list.get(i);
                        String u=item.getTitle();
                        List<String> resids = item.getItems();
                        if (u.equals(uid)) {
                            if (isListNotEmpty(resids)) {
                                // Ids are compared with equals as strings, so "12" and "012" do
                                // not match.
                                for (String rid:resids) {
                                    if (rid.equals(postId)) {
                                        return true;
                                    }
                                }
                            } else {
                                return isLiked;
                            }
                            break;
                        }
                    }
                } else {
                    return isLiked; //没有就是false；
                }
            }
        }
        return isLiked;
    }

    /**
     * 获取屏幕的两倍屏幕高度
     */
    public static int getDoubleDisplayHeight(Activity context){
        // Doubles the default display's height from Display.getHeight, e.g. 1920 px gives 3840.
        Display display = context.getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        return height * 2;
    }

    /**
     * 获取联系方式等详情，siteinfoConfig中有值时优先使用
     */
    public static String getContactInfo(Context context,String key){
        // Starts from a built-in value for each known key, then lets a non-blank value for the
        // same key in the cached siteinfoConfig JSON override it. An unknown key yields "" unless
        // siteinfoConfig supplies it; a blank key yields "" without any lookup.
        String value ="";
        if (isNotBlank(key)) {
            PrefsStore prefsStore = new PrefsStore(context);

            if (key.equals("tel")) {
                value = "555-555-0100";
            } else if (key.equals("supportemail")) {
                value = "support@company.example";
            } else if (key.equals("adsemail")) {
                value = "ads@company.example";
            } else if (key.equals("newsemail")) {
                value = "news@company.example";
            } else if (key.equals("GST")) {
                value = "GST No.#:000000000RT0001";
            } else if (key.equals("Company")) {
                value = "Example Media Ltd.";
            } else if (key.equals("address") || key.equals("address1")) {
                value = "#100 - 123 Sample Street, Anytown, BC, Canada, A1A 1A1";
            } else if (key.equals("name")) {
                value = "Alex";
            } else if (key.equals("abouttext")) {
                value = "示例网站创建于2008年，现已成为包括网站、移动端手机APP、微信订阅号、今日头条号和微博号的全方位网络平台。平台每月超过50万次独立IP访问，超过3000家本地商户入驻，已服务百万移民留学生。我们将根据您的要求，为您制定出一套效果最好、价格最优的广告方案。";
            } else if (key.equals("downimg")) {
                value = "https://www.company.example/app/static/img/app/down.png";
            } else if (key.equals("wechatkefu")) {
                value = "example_com";
            } else if (key.equals("wechatkefupic")) {
                value = "https://www.company.example/app/static/img/app/wechat_kefu.png";
            } else if (key.equals("wechatnews")) {
                value = "ExampleTopNews";
            } else if (key.equals("wechatnewspic")) {
                value = "https://www.company.example/app/static/img/app/wechat_topnews.png";
            } else if (key.equals("wechatdingyue")) {
                value = "examplesub";
            } else if (key.equals("wechatdingyuepic")) {
                value = "https://www.company.example/app/static/img/app/wechat_vpp.png";
            } else if (key.equals("wechatfuwu")) {
                value = "EXAMPLEcom";
            } else if (key.equals("wechatfuwupic")) {
                value = "https://www.company.example/app/static/img/app/wechat_service.png";
            } else if (key.equals("weibo")) {
                value = "@Example示例网";
            } else if (key.equals("toutiao")) {
                value = "示例网Example";
            } else if (key.equals("indexclasstip")) {
                value = "超过3000家本地认证商户";
            } else if (key.equals("flashordertel")) {
                value = "(555) 555-0101";
            } else if (key.equals("flashordertelwx")) {
                value = "ExampleVIP";
            } else if (key.equals("c_tel")) {
                value = "5555550100";
            } else if (key.equals("c_wx")) {
                value = "example_com";
            }

            //获取siteinfoConfig中的联系方式值
            String siteinfoConfig = prefsStore.get("siteinfoConfig");
            // A malformed siteinfoConfig is ignored after its stack trace is printed, so the
            // built-in value stays.
            if (isNotBlank(siteinfoConfig)) {
                try {
                    JSONObject json = new JSONObject(siteinfoConfig);
                    String jsonValue = json.optString(key);
                    if (isNotBlank(jsonValue)) {
                        value = jsonValue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 输出距离当前时间的天数
     */
    public static int daysSince(long firstTime){
        // Counts whole calendar days between firstTime and now, minus one, in the
        // America/Vancouver zone. Both instants are formatted as yyyy-MM-dd and parsed back, which
        // truncates each to midnight of its day before they are subtracted.
        long day = 0L;
        try {
            SimpleDateFormat sdf = withVancouverTimeZone(new SimpleDateFormat("yyyy-MM-dd"));
            String laterDay = sdf.format(new Date(firstTime));
            Date firstDate = sdf.parse(laterDay);
            Date today = sdf.parse(sdf.format(new Date()));
            long diff = today.getTime() - firstDate.getTime();
            // The same day or a later day returns -1, so callers that add one get 0 for today.
            if (diff <= 0) {
                return -1; //如果为负数，则日期是 明天以后
            }
            long remain = diff % (24 * 60 * 60 * 1000);
            // Subtracting one makes the previous day 0: a diff of one 86400000 ms day gives 1-1 =
            // 0, and two such days give 1.
            day = (diff / (24 * 60 * 60 * 1000)) - 1;
            if (day < -1) {
                day = -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns -1, the same value as for today.
            return -1;
        }
        return (int)day;
    }

    /**
     * 输出信息或论坛的分类
     */
    public static String mapCategoryName(String postCatId,String threadTypeid){
        // Looks up a forum thread type's display name through ForumQuotaManager's parallel arrays.
        // The position of postCatId in subForumIds selects a row in threadTypeIdsByForum and in
        // threadTypeNamesByForum. A blank or "0" thread type, an unknown forum, or a forum whose
        // row is null gives "".
        String categoryName ="";
        if (isNotBlank(threadTypeid) && !threadTypeid.equals("0")) {
            //获取所有的分类名称
            int len = ForumQuotaManager.subForumIds.length;
            for (int i=0; i < len; i++) {
                if (ForumQuotaManager.subForumIds[i].equals(postCatId)) {
                    String[] typeIds = ForumQuotaManager.threadTypeIdsByForum[i];
                    String[] typeNames = null;
                    if (typeIds != null) {
                        //有分类
                        typeNames = ForumQuotaManager.threadTypeNamesByForum[i];
                        int typeLen = typeIds.length;
                        // The loop has no break, so if an id repeats within a row, the last
                        // matching name wins.
                        for (int j=0; j<typeLen; j++) {
                            String typeid = typeIds[j];
                            if (threadTypeid.equals(typeid)) {
                                categoryName = typeNames[j];
                            }
                        }
                    }
                    break;
                }
            }

            //防止分类名称太长，主要对活动、情报、求助等字段进行缩短
            if (isNotBlank(categoryName)) {
                // Listed long names are shortened to two characters, e.g. "情报帖" becomes "情报"; any
                // other name passes through unchanged.
                if (categoryName.equals("论坛活动")) {
                    categoryName = "活动";
                } else if (categoryName.equals("情报帖")) {
                    categoryName = "情报";
                } else if (categoryName.equals("求助帖")) {
                    categoryName = "求助";
                } else if (categoryName.equals("时尚服装")) {
                    categoryName = "服装";
                } else if (categoryName.equals("精美首饰")) {
                    categoryName = "首饰";
                } else if (categoryName.equals("化妆用品")) {
                    categoryName = "化妆";
                } else if (categoryName.equals("名牌包包")) {
                    categoryName = "包包";
                } else if (categoryName.equals("其他商品")) {
                    categoryName = "其他";
                } else if (categoryName.equals("护肤保养")) {
                    categoryName = "护肤";
                } else if (categoryName.equals("房屋出租")) {
                    categoryName = "出租";
                } else if (categoryName.equals("房屋求租")) {
                    categoryName = "求租";
                }
            }
        }
        return categoryName;
    }
    /**
     * 将view截屏生成图片
     */
    public static Bitmap captureViewBitmap(View view) {
        // Renders a view into a bitmap even if it has not been laid out on screen. Measuring with
        // UNSPECIFIED lets the view take its full content size. layout(0, 0, ...) then places it
        // at the origin with that size, replacing whatever bounds it had before.
        view.setDrawingCacheEnabled(true);
        //计算View的宽高,保证一定有宽高，才能使保存为图片的时候有由于宽高不够而显示的内容不完整.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        //获取bitmap
        view.buildDrawingCache();
        // The drawing cache stays enabled on the view after this call returns.
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * 根据preference中的base_domain_ip 和 base_domain_pic_ip 初始化服务器地址
     */
    public static void initServerUrls(Context context){
        // Rebuilds the static server URLs in ApiConstants and AppConstants from the stored
        // base_domain_ip and base_domain_pic_ip. It must run after those preferences are written
        // and before code reads the URL fields. rootUrl and siteUrl are assigned first because the
        // later values are built from them or from appUrl.
        PrefsStore prefsStore = new PrefsStore(context);

        ApiConstants.rootUrl = prefsStore.get("base_domain_ip");
        ApiConstants.siteUrl = prefsStore.get("base_domain_pic_ip");

        ApiConstants.appUrl = ApiConstants.rootUrl + "app/";
        // These image prefixes are set to empty strings, so anything concatenated after them is
        // left exactly as given.
        ApiConstants.infoIndexImgUrl = "";
        ApiConstants.publicImgUrl = "";
        ApiConstants.vipImgUrl = "";
        ApiConstants.rankImgUrl = "";
        ApiConstants.iconMaterialUrl = "";
        ApiConstants.splashImgUrl = "";
        ApiConstants.dialogAdImgUrl = "";
        ApiConstants.forumLogoUrl = "";
        ApiConstants.dianpuManageUrl = ApiConstants.siteUrl + "app/static/dianpumanage/";
        ApiConstants.dianpuManageBase = ApiConstants.dianpuManageUrl;

        ApiConstants.phpApiUrl = ApiConstants.appUrl + "static/php/";
        ApiConstants.verifyCodeImageUrl = ApiConstants.appUrl + "static/img/yzm.png/";
        // userToken embeds the stored appVersion_big: a value of 3 gives appUrl + "v/3.php", while
        // an empty value gives "v/.php".
        ApiConstants.userToken = ApiConstants.appUrl + "v/" + prefsStore.get("appVersion_big")+".php";

        AppConstants.HELP_PAGE_LOCAL_URL=ApiConstants.appUrl + "static/html/help.html";
        AppConstants.POLICY_PAGE_URL=ApiConstants.appUrl + "static/html/policy.html";
        AppConstants.HELP_PAGE_URL=ApiConstants.rootUrl + "c/help.html";
        ApiConstants.googleMapApiUrl= ApiConstants.appUrl + "static/php/map/googleapi.php";
        // appIconPath comes from the cdn section of appdomains rather than from rootUrl, so it
        // also depends on that preference being loaded.
        ApiConstants.appIconPath= getCdnDomain(context, "static")+"public/img/share/app.icon.png"; //分享用的icon
        AppConstants.WEATHER_ICON_PATH= ApiConstants.siteUrl + "app/static/img/public/weather.share.icon.png"; //天气分享用的图标
    }

    //安装已下载的更新apk
    public static void installApk(Context context){
        //判断SD Card是否插入
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//SD Card已插入
            // Looks for a downloaded APK at a fixed path under the external cache directory. When
            // external storage is mounted and the file exists, it starts the system installer;
            // otherwise nothing happens and nothing is reported.
            File file = new File(context.getExternalCacheDir().getPath() + "/SelmeVia.com/updateApk/SelmeVia.apk");
            if (file.exists()) {//如果文件存在，提示用户安装
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    Uri apkUri = FileProvider.getUriForFile(context, "com.selmevia.www.fileprovider", file);//在AndroidManifest中的android:authorities值
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }else{
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Uppercase hex without leading zeros, built lowest digit first and reversed at the end. The
     * unsigned shift makes negatives come out as eight digits: -1 gives "FFFFFFFF" and 255 gives
     * "FF". The do-while makes 0 give "0".
     */
    public static String toHexString(int i){
        StringBuilder buffer = new StringBuilder(8);
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        do {
            buffer.append(digits[i & 0xF]);
            i >>>= 4;
        } while (i != 0);
        return buffer.reverse().toString();
    }


    /**
     * Returns why the user may not post now, or "" when posting is allowed, using the timestamps
     * and counter that recordPostAttempt saves. Check here before posting and call
     * recordPostAttempt after a post. Missing values count as 0, so a first post passes.
     */
    public static String getPostLimitMessage(Context context){
        String message = "";
        PrefsStore prefsStore = new PrefsStore(context);
        String managePostTimeHour;
        Long vmPostTimeHour;
        managePostTimeHour = prefsStore.get("per_yp_post_time_hour");
        if (isNotBlank(managePostTimeHour)) {
            // parseLong is not guarded, so a non-numeric stored value throws out of this method.
            vmPostTimeHour = Long.parseLong(managePostTimeHour);
        } else {
            vmPostTimeHour = 0L;
        }
        String managePostTimeMinute;
        Long vmPostTimeMinute;
        managePostTimeMinute = prefsStore.get("per_yp_post_time_minute");
        if (isNotBlank(managePostTimeMinute)) {
            vmPostTimeMinute = Long.parseLong(managePostTimeMinute);
        } else {
            vmPostTimeMinute = 0L;
        }
        //每分钟只能发一个帖子开始，默认第一次发的时候不受限制
        long currentTime = System.currentTimeMillis();
        long remainTimeSpaceHour = currentTime - vmPostTimeHour; //1小时
        long remainTimeSpaceMinute = currentTime - vmPostTimeMinute;//1分钟
        String managePostCountHour = prefsStore.get("per_yp_post_count_hour");
        int vmPostCountHour = 0;
        if (isNotBlank(managePostCountHour)) {
            vmPostCountHour = Integer.parseInt(managePostCountHour);
        }
        //限制 一分钟 和一小时内可以发布消息的条数
        if (remainTimeSpaceMinute > 60*1000) {
            // Hourly rule: a count of 10 or more blocks only while the window that
            // recordPostAttempt opened is under an hour old. Example: window opened at minute 0
            // and tenth post at minute 50; an attempt at minute 55 is refused, but at minute 61
            // the window has expired and it passes.
            if (remainTimeSpaceHour < 60*60*1000) {
                //超过一个小时就从新计数
                if (vmPostCountHour >=10) {
                    message = "一小时内只能发布10条信息";
                }
            }
        } else {
            // The per-minute rule wins: within 60000 ms of the last post, this message is returned
            // whatever the hourly count is.
            message = "一分钟内只能发布一条信息";
        }
        return message;
    }

    //判断集合是否为空
    public static boolean isListEmpty(List<?> list){
        // Besides null and empty, a list holding exactly one null element counts as empty; [null,
        // null] does not.
        return list == null || list.isEmpty() || list.size() == 1 && list.get(0) == null;
    }

    /**
     * Reads the system property named by MIUI_VERSION_KEY through reflection on the hidden
     * android.os.SystemProperties class. It returns true only for the exact value "V6"; a
     * reflection failure or any other value gives false.
     */
    public static boolean isMiuiV6() {
        try {
            Class<?> clPro = Class.forName("android.os.SystemProperties");
            Method method = clPro.getDeclaredMethod("get", String.class);
            String miui_version = (String) method.invoke(clPro,MIUI_VERSION_KEY);
            if ("V6".equals(miui_version)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    //是否有新通知 true 需要重新加载
    public static boolean shouldRefreshForumNoti(Context context){
        // Only reads state. It returns true when the cached forum_noti_num_str is blank or
        // last_time_forum_noti_num (epoch ms) is more than 60000 ms old. Nothing here updates
        // either value, so unless they are stored elsewhere it returns true on every call.
        PrefsStore prefsStore = new PrefsStore(context);
        //从缓存里获取,没有则为空
        String lastTimeForumNotiNumStr = prefsStore.get("last_time_forum_noti_num");
        long last_time_forum_noti_num = 0;
        if (isNotBlank(lastTimeForumNotiNumStr)) {
            // parseLong is unguarded, so a non-numeric stored timestamp throws.
            last_time_forum_noti_num = Long.parseLong(lastTimeForumNotiNumStr);
        }
        String forum_noti_num_str = prefsStore.get("forum_noti_num_str");
        Long timeSpace = System.currentTimeMillis() - last_time_forum_noti_num;
        //如果有缓存数据,要判断时间间隔是否大于一分钟,大于才获取
        if (timeSpace > 1*60*1000 || isBlank(forum_noti_num_str)) {
            return true;
        }
        return false;
    }

    /**
     * @param host
     * @return host转ip
     */
    public static String resolveHostAddress(String host) {
        // Resolves a host name with InetAddress.getByName and returns the address as text; an
        // unknown host gives "". A name lookup can go out to the network and blocks the calling
        // thread while it runs.
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 检测粘贴板是否有信息，如果有则提示并清空
     */
    public static void handleClipboardLink(Context context){
        // Shows any non-blank clipboard text in a toast, then clears the clipboard by copying an
        // empty string, so the same text is shown once. Failures are printed and ignored.
        try {
            String clipboard = getClipboardText(context);
            if(isNotBlank(clipboard)){
                ToastUtil.show(context, clipboard);
                //清空粘贴板里的信息
                copyToClipboard("", context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 字符串为空 或者 为null 或者 trim后是""都返回true
     * @param str 字符串
     * @return boolean
     */
    public static boolean isBlank(String str) {
        // The literal text "null" after trimming also counts as blank, so " null " returns true,
        // as does any whitespace-only string.
        return (str == null || str.trim().equals("") || str.trim().equals("null"));
    }

    /**
     * Posts the ad id and type to public/adclick only when aid is not blank. Like createInfoCache,
     * it ignores every outcome of the request.
     */
    public static void reportAdClick(Context context, String aid, String type) {
        if (isNotBlank(aid)) {
            HashMap<String, String> params = new HashMap();
            params.put("aid", aid);
            params.put("type", type);
            params.put("controlAction", "public/adclick");

            HttpHelper.postDefault(context, params, 0, new ResultCallback() {
                @Override
                public void handleTimeOut() {
                }
                @Override
                public void handleErrorStr(String errorStr) {
                }
                @Override
                public void handleOkResult(JSONObject jsonObject) {
                }
                @Override
                public void handleUnknowResult(String unknownStr) {

                }
            });
        }
    }


    /**
     * Builds, but does not start, a Glide request for a drawable resource. Center-crop runs first,
     * then the corners are rounded with newBoarder converted from dp to px. Nothing loads until
     * the caller finishes the request with into().
     */
    public static RequestBuilder<Drawable> loadCircleImage(Context context, @DrawableRes int resId, float newBoarder){
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(DisplayUtils.dpToPx(context, newBoarder));
        return Glide.with(context).load(resId).apply(
                new ImageOptions().applyDefaults().transforms(new CenterCropTransform(), roundedCornersTransform)
        );
    }

    /**
     * 给h5的链接附上手机信息
     */
    public static String appendUserParams(String finalUrl){
        // Appends the package name and device, session and login values from PrefsStore as query
        // parameters. It always starts with "&", so the input should already contain a query part
        // or be a parameter string; appendUserParamsUrl chooses "?" or "&" instead.
        if (isNotBlank(finalUrl)) {
            finalUrl = finalUrl + "&packagename=com.selmevia.www";
            //附加手机信息
            String detail = "";
            // Without the application instance, only the packagename parameter is added.
            Application application = MyApplication.getInstance();
            if (application != null) {
                Context context = application.getApplicationContext();
                AppInfo appInfo = new AppInfo();
                String version = appInfo.getVersionName(context);
                PrefsStore prefsStore = new PrefsStore(context);
                //拼接信息格式例如?from=app&version=2.4.0&language=en&statusHeight=60
                String phone_model = prefsStore.get("phone_model"); //型号
                String phone_system_version = prefsStore.get("phone_system._version"); //手机系统版本
                String sessionId = prefsStore.get("userSessionID");
                String useruid = prefsStore.get("uid"); //uid
                String loginkey = prefsStore.get("loginautokey"); //可以自动登录用
                String language = Locale.getDefault().getLanguage();
                String statusHeight = prefsStore.get("statusHeightPx");
                String country = prefsStore.get("server_country");
                // Only phone_model passes through the one-argument URLEncoder.encode, which uses
                // the platform default charset; the other values are concatenated as stored.
                // isgoogleplay is fixed at 1.
                detail = "&phone_model="+ URLEncoder.encode(phone_model) +"&phone_system_version="+phone_system_version +"&sessionid="+sessionId+"&useruid="+useruid+"&loginkey="+loginkey+"&from=app&version="+version+"&language="+language+"&statusHeight="+statusHeight+"&isgoogleplay=1&country="+country;

                finalUrl = finalUrl + detail;
            }
        }
        return finalUrl;
    }

    /**
     * 获取粘贴板的内容
     */
    @SuppressLint("NewApi")
    public static String getClipboardText(Context mContext) {
        // Returns the first clip item's text, or null when the item has no text or anything
        // throws. When there is no clip, getPrimaryClip returns null and the resulting exception
        // lands in the catch block.
        String clipboard = null;
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0)
                    .getText();
            clipboard = clipText == null ? null : clipText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipboard;
    }

    /**
     * 每分钟只能发一个帖子，每一个小时只能发十个
     */
    public static void recordPostAttempt(Context context){
        // Counts a post toward the limits that getPostLimitMessage reads. If the hour window began
        // more than 3600000 ms ago, or never (stored 0), a new window starts now with count 1;
        // otherwise the count rises by one.
        PrefsStore prefsStore = new PrefsStore(context);
        String managePostTimeHour;
        Long vmPostTimeHour;
        managePostTimeHour = prefsStore.get("per_yp_post_time_hour");
        if (isNotBlank(managePostTimeHour)) {
            vmPostTimeHour = Long.parseLong(managePostTimeHour);
        } else {
            vmPostTimeHour = 0L;
        }
        long currentTime = System.currentTimeMillis();
        long remainTimeSpaceHour = currentTime - vmPostTimeHour; //1小时
        //限制 一分钟 和一小时内可以发布消息的条数
        if (remainTimeSpaceHour > 60*60*1000) { //超过一个小时，重新开始计数
            prefsStore.put("per_yp_post_time_hour",""+currentTime);
            prefsStore.put("per_yp_post_count_hour",""+1);
        } else {
            String managePostCountHour = prefsStore.get("per_yp_post_count_hour");
            int vmPostCountHour = 0;
            if (isNotBlank(managePostCountHour)) {
                vmPostCountHour = Integer.parseInt(managePostCountHour);
            }

            //还没到一个小时，就+1
            vmPostCountHour += 1;
            prefsStore.put("per_yp_post_count_hour",""+vmPostCountHour);
        }
        // The per-minute timestamp is set to now in both branches, so a check within the next 60 s
        // reports the per-minute limit.
        prefsStore.put("per_yp_post_time_minute",""+currentTime);
    }

    /**
     * 屏蔽相应类型的页面
     */
    public static void blockContent(Activity context, String type, String id){
        // Adds id to a comma-delimited block list in PrefsStore, then shows a toast and finishes
        // the activity. Lists are kept as ",id1,id2,", so contains(","+id+",") matches whole ids
        // only; for example ",12,345," does not contain ",34,".
        try {
            PrefsStore prefsStore = new PrefsStore(context);
            String typeListPre = "";
            // Two types map to keys without "forum_": pingbi_forum_shop reads and writes
            // pingbi_shop, and pingbi_forum_shop_pingjia uses pingbi_shop_pingjia.
            // isContentBlocked uses the same mapping.
            if (type.equals("pingbi_news")) {
                typeListPre = prefsStore.get("pingbi_news");
            } else if (type.equals("pingbi_info")) {
                typeListPre = prefsStore.get("pingbi_info");
            } else if (type.equals("pingbi_forum")) {
                typeListPre = prefsStore.get("pingbi_forum");
            } else if (type.equals("pingbi_forum_ziliao")) {
                typeListPre = prefsStore.get("pingbi_forum_ziliao");
            } else if (type.equals("pingbi_forum_shop")) {
                typeListPre = prefsStore.get("pingbi_shop");
            } else if (type.equals("pingbi_forum_shop_pingjia")) {
                typeListPre = prefsStore.get("pingbi_shop_pingjia");
            }
            // A blank list starts as ",", so the first stored id gives ",id,".
            if (isBlank(typeListPre)) {
                typeListPre = ",";
            }
            //判断列表中是否有当前id,如果没有则添加
            if (!typeListPre.contains(","+id+",")) {
                typeListPre += id+",";
            }
            // An unknown type matches no branch here, so nothing is saved, yet the toast and
            // finish below still run.
            if (type.equals("pingbi_news")) {
                prefsStore.put("pingbi_news",typeListPre);
            } else if (type.equals("pingbi_info")) {
                prefsStore.put("pingbi_info",typeListPre);
            } else if (type.equals("pingbi_forum")) {
                prefsStore.put("pingbi_forum",typeListPre);
            } else if (type.equals("pingbi_forum_ziliao")) {
                prefsStore.put("pingbi_forum_ziliao",typeListPre);
            } else if (type.equals("pingbi_forum_shop")) {
                prefsStore.put("pingbi_shop",typeListPre);
            } else if (type.equals("pingbi_forum_shop_pingjia")) {
                prefsStore.put("pingbi_shop_pingjia",typeListPre);
            }
            //屏蔽成功
            ToastUtil.showMessage(context, "您已永久屏蔽该内容，内容无法展示");
            context.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给h5的链接附上手机信息(2)
     */
    public static String appendUserParamsUrl(String finalUrl){
        // Adds the same parameters as appendUserParams, but joins the package name with "?" when
        // the URL has none and with "&" otherwise. So a URL without a query gains
        // "?packagename=..." followed by the &-joined device values.
        if (isNotBlank(finalUrl)) {
            //附加手机信息
            String detail = "";
            if (finalUrl.indexOf("?") != -1) {
                finalUrl = finalUrl + "&packagename=com.selmevia.www";
            } else {
                finalUrl = finalUrl + "?packagename=com.selmevia.www";
            }
            Application application = MyApplication.getInstance();
            if (application != null) {
                Context context = application.getApplicationContext();
                AppInfo appInfo = new AppInfo();
                String version = appInfo.getVersionName(context);
                PrefsStore prefsStore = new PrefsStore(context);
                //拼接信息格式例如?from=app&version=2.4.0&language=en&statusHeight=6
                String phone_model = prefsStore.get("phone_model"); //型号
                String phone_system_version = prefsStore.get("phone_system._version"); //手机系统版本
                String sessionId = prefsStore.get("userSessionID");
                String useruid = prefsStore.get("uid"); //uid
                String loginkey = prefsStore.get("loginautokey"); //可以自动登录用
                String language = Locale.getDefault().getLanguage();
                String statusHeight = prefsStore.get("statusHeightPx");
                String country = prefsStore.get("server_country");
                detail = "&phone_model="+ URLEncoder.encode(phone_model) +"&phone_system_version="+phone_system_version +"&sessionid="+sessionId+"&useruid="+useruid+"&loginkey="+loginkey+"&from=app&version="+version+"&language="+language+"&statusHeight="+statusHeight+"&isgoogleplay=1&country="+country;
                finalUrl = finalUrl +  detail;
            }
        }
        return finalUrl;
    }

    /**
     * 打开发布页面
     */
    public static void openPublish(Activity activity) {
        // Opens the publish web page and, for a logged-in user, makes sure a session exists first.
        // Offline, it only shows the network error. Logged out, it opens the page directly without
        // a login step.
        final Activity finalActivity = activity;
        if(NetworkUtils.checkNetwork(finalActivity).equals("")){
            ToastUtil.showNetworkError(finalActivity);
            return;
        }

        PrefsStore prefsStore_yiew = new PrefsStore(finalActivity);
        if ((prefsStore_yiew.get("uid").equals("")) || (prefsStore_yiew.get("loginautokey").equals(""))) {
            //如果用户id或loginautokey为空，直接跳转到发布页面
            String newUrl = getVppDomain(finalActivity, "c")+"m/publish-31.html";
            finalActivity.startActivity(new Intent(finalActivity, PersonWebviewAct.class).putExtra("url", newUrl));
            return;
        }


        // For a logged-in user, autoLogin decides: what 2 (session present or refreshed) opens the
        // page, 1 shows a timeout toast, and 0 and 3 show the server's errorStr. The no-argument
        // Handler binds to the calling thread's Looper, so this has to be called from a thread
        // that has one, such as the main thread.
        autoLogin(finalActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(finalActivity == null){
                    return;
                }
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(finalActivity,msg.getData().getString("errorStr"));
                        break;
                    case 1:
                        ToastUtil.show(finalActivity, "请求超时，请检查网络后重试");
                        break;
                    case 2: //重新登录成功（自动登录后直接打开发布页面 ）
                        String newUrl = getVppDomain(finalActivity, "c")+"m/publish-31.html";
                        finalActivity.startActivity(new Intent(finalActivity, PersonWebviewAct.class).putExtra("url", newUrl));
                        break;
                    case 3: // 自动登录错误，返回错误信息
                        ToastUtil.show(finalActivity, msg.getData().getString("errorStr"));
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 打开推送对应的详情
     * @param type 1广告，2资讯，3论坛，4商家
     */
    public static void openDetailByType(Context context, String type, String id){
        // Maps a push type code to a detail screen: "1" ad, "2" info, "3" forum thread, "4" shop
        // with catid "0". Each of the four Intents carries isPush=true, and any other code starts
        // nothing.
        if (type.equals("1")) {
            Intent adIntent = new Intent(context, AdDetailAct.class);
            adIntent.putExtra("adId", id);
            adIntent.putExtra("isPush", true);
            context.startActivity(adIntent);
        } else if (type.equals("2")) {
            Intent infoIntent = new Intent();
            infoIntent.setClass(context, InfoDetail.class);
            infoIntent.putExtra("infoId", id);
            infoIntent.putExtra("isPush", true);
            context.startActivity(infoIntent);
        } else if (type.equals("3")) {
            Intent forumIntent = new Intent(context, ForumDetail.class);
            forumIntent.putExtra("tid", id);
            forumIntent.putExtra("isPush", true);
            context.startActivity(forumIntent);
        } else if (type.equals("4")) {
            Intent shopIntent = new Intent(context, ShopDetailAct.class);
            shopIntent.putExtra("sid", id);
            shopIntent.putExtra("catid", "0");
            shopIntent.putExtra("isPush", true);
            context.startActivity(shopIntent);
        }
    }

    /**
     * 根据url链接获取内容
     */
    public static String fetchUrlContent(String url){
        // Performs a blocking OkHttp GET with a fixed desktop browser User-Agent and returns the
        // body text, whatever the HTTP status. A failure comes back as text starting with "Fail to
        // establish http connection!" followed by the exception. On the main thread, Android's
        // network check throws and that failure text is returned.
        try{
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:45.0) Gecko/20100101 Firefox/45.0")
                    .build();
            return httpClient.newCall(request).execute().body().string();
        }catch(Exception ex){
            return "Fail to establish http connection!"+ex.toString();
        }
    }

    /**
     * 计算两经纬度间的距离，单位是米
     * @param latitude1 纬度1
     * @param longitude1 经度1
     * @param latitude2 纬度2
     * @param longitude2 经度2
     */
    public static float calcDistanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Great-circle distance by the spherical law of cosines on a sphere of radius 6371 km,
        // converted to meters. Example: two points one degree of latitude apart on the same
        // meridian give 6371000 * pi/180, about 111195 m.
        double radLat1 = (latitude1 * (Math.PI/180.0));
        double radLat2 = (latitude2 * (Math.PI/180.0));

        double radLon1 = (longitude1 * (Math.PI/180.0));
        double radLon2 = (longitude2 * (Math.PI/180.0));

        // Math.min(1.0, ...) clips rounding error: for identical points the sum can exceed 1
        // slightly, and acos would then return NaN. With the clip the result is 0.
        double distance = Math.acos(Math.min(1.0, Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.cos(radLon2 - radLon1))) * 6371;

        return (float) (distance * 1000);
    }

    /**
     * 解码字符串
     */
    public static String decodeString(String encoded){
        // Blank input, including null and "null", is returned unchanged; anything else goes to
        // StringDecoder.decode.
        if (isNotBlank(encoded)) {
            return StringDecoder.decode(encoded);
        } else {
            return encoded;
        }
    }

    /**
     * 如果文件存在则删除，并保存图片
     */
    public static boolean saveBitmapToFile(Bitmap mBitmap,String strFileName){
        // Writes the bitmap as a JPEG at quality 90 to the given path, deleting any existing file
        // first. Any exception returns false, including a missing parent directory, which makes
        // FileOutputStream throw FileNotFoundException.
        try{
            File myCaptureFile = new File(strFileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG,90, bos);
                bos.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws, before
                // the outer catch turns the failure into false.
                bos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断当前指定的页面是否屏蔽了，屏蔽了则提示并关闭页面
     */
    public static boolean isContentBlocked(Activity context, String type, String id) {
        // Checks the comma-delimited lists that blockContent writes. When id is listed, it shows
        // the toast, finishes the activity and returns true. An unknown type leaves the list empty
        // and returns false, and any exception is printed and also returns false.
        try {
            PrefsStore prefsStore = new PrefsStore(context);
            String typeListPre = "";
            if (type.equals("pingbi_news")) {
                typeListPre = prefsStore.get("pingbi_news");
            } else if (type.equals("pingbi_info")) {
                typeListPre = prefsStore.get("pingbi_info");
            } else if (type.equals("pingbi_forum")) {
                typeListPre = prefsStore.get("pingbi_forum");
            } else if (type.equals("pingbi_forum_ziliao")) {
                typeListPre = prefsStore.get("pingbi_forum_ziliao");
            } else if (type.equals("pingbi_forum_shop")) {
                typeListPre = prefsStore.get("pingbi_shop");
            } else if (type.equals("pingbi_forum_shop_pingjia")) {
                typeListPre = prefsStore.get("pingbi_shop_pingjia");
            }

            if (typeListPre.contains("," + id + ",")) {
                //存在则表示已经屏蔽
                ToastUtil.showMessage(context, "您已永久屏蔽该内容，内容无法展示");
                context.finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存bitmap 到 path路径,如果文件存在，先删除文件
     */
    public static boolean saveBitmapToGallery(Context mContext, Bitmap mBitmap,String filePath,String strFileName){
        // android 10及以下的
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Android 10 and lower use a direct file path. filePath and strFileName are joined
            // with no separator added, so filePath must end with one.
            try{
                File myCaptureFile = new File(filePath+strFileName);
                if (myCaptureFile.exists()) {
                    myCaptureFile.delete();
                }
                FileOutputStream bos = new FileOutputStream(myCaptureFile);
                try {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG,90, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Newer versions go through MediaStore, with filePath used as RELATIVE_PATH, such as the
        // Pictures relative path that getPictureFileInfo returns there. IS_PENDING=1 hides the
        // entry from other apps until writing has finished.
        Long current= System.currentTimeMillis();
        //ContentValues值通过Uri存入MediaStore
        ContentValues values=new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, filePath);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, strFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, current / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, current / 1000);
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        ContentResolver resolver=mContext.getContentResolver();
        Uri insertUri=resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri == null) {
            return false;
        }
        try {
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                // Quality here is 100, against 90 in the file branch. A false return from compress
                // is turned into an IOException so the cleanup in the catch block runs.
                if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    throw new IOException("Failed to compress");
                }
            }
            // Clearing IS_PENDING publishes the image, and setting DATE_EXPIRES to null leaves the
            // finished entry with no expiry time.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(insertUri, values, null, null);

            return true;
        } catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Only IOException is handled here; other exceptions from the write or the update
                // propagate to the caller.
                resolver.delete(insertUri, null);
            }
            System.out.println("Exception "+e.toString());
        }
        return false;
    }

    /**
     * 移除当前用户在列表中的项
     */
    public static void removeListItem(Context context,String storagePathName){
        // Drops the current user's whole entry from the TaggedList list under storagePathName and
        // saves the rest, so that user's ids are cleared while other users' lists remain. Being
        // logged out, having nothing stored, or having no entry for this uid changes nothing.
        PrefsStore prefsStore = new PrefsStore(context);

        if ((prefsStore.get("uid").equals(""))||(prefsStore.get("loginautokey").equals(""))) {
            return;
        } else {
            String listItemIds = prefsStore.get(storagePathName);
            List<TaggedList> listItems = new ArrayList<>();
            String uid = prefsStore.get("uid");
            if (isNotBlank(listItemIds)) {
                Gson gson = new Gson();
                List<TaggedList> list = gson.fromJson(listItemIds, new TypeToken<List<TaggedList>>() {
                }.getType());
                if(isListNotEmpty(list)){
                    for(int i=0;i<list.size();i++){
                        TaggedList item = list.get(i);
                        String u=item.getTitle();
                        List<String> ids = item.getItems();
                        if (u.equals(uid)) {
                            // Removing during the indexed loop is followed at once by a break, so
                            // no shifted index is visited.
                            list.remove(item);
                            prefsStore.put(storagePathName,gson.toJson(list));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 复制文本到粘贴板
     */
    @SuppressLint("NewApi")
    public static boolean copyToClipboard(String strTxt,Context mContext ) {
        // Trims the text and sets it as a plain-text clip labelled "TSMS". It returns false on any
        // exception, including a null strTxt.
        try {
            strTxt = strTxt.trim();
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData selcClip = ClipData.newPlainText("TSMS", strTxt);
            clipboard.setPrimaryClip(selcClip);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * APP的Home弹框广告保存功能，涉及到保留之前广告的下次显示的时间
     */
    public static void saveHomeDialogAds(Context context, String jString){
        // Replaces the stored home-dialog ads with the server's new set, carrying over next_time
        // for ads that existed before, so getHomeDialogAd's frequency spacing survives a refresh.
        // A blank string or "[]" clears the store.
        PrefsStore prefsStore = new PrefsStore(context);
        //如果返回的字符串 是"[]",则不需要存储
        if (!isBlank(jString) && !jString.equals("[]")) {
            //需要遍历下，如果存在广告id相等的，则保留之前的下次显示时间
            try {
                String homeDialogAdsAll = prefsStore.get("home_dialog_ads");
                // First save, so there is nothing to merge and the string is stored as received.
                if (isBlank(homeDialogAdsAll)) { //如果没有以前的广告
                    prefsStore.put("home_dialog_ads",jString);
                } else {
                    JSONObject nowAds = new JSONObject(jString);
                    JSONObject oldAdsAll = new JSONObject(homeDialogAdsAll);

                    Iterator<String> nowAdKey = nowAds.keys();
                    while (nowAdKey.hasNext()) {
                        String key = nowAdKey.next();
                        JSONArray nowAdArr = nowAds.optJSONArray(key);
                        JSONArray oldAdArr = oldAdsAll.optJSONArray(key);
                        //判断当前广告存在老广告里
                        if (nowAdArr != null && nowAdArr.length() > 0 && oldAdArr != null && oldAdArr.length() > 0) {
                            // Matching is per page key and by the ad's id string. Ads found only
                            // in the old data are dropped, because nowAds replaces it wholesale.
                            // Example: old page A [id 5, next_time 900] and new page A [id 5, id
                            // 6] store id 5 with next_time 900 and id 6 with whatever the server
                            // sent.
                            for (int i=0; i<nowAdArr.length(); i++) {
                                JSONObject nowItemJson = nowAdArr.getJSONObject(i);
                                String nowItemId = nowItemJson.optString("id");
                                for (int j=0; j<oldAdArr.length(); j++) {
                                    JSONObject oldItemJson = oldAdArr.getJSONObject(j);
                                    if (nowItemId.equals(oldItemJson.optString("id"))) {
                                        //需要把 next_time保留上一值
                                        nowItemJson.put("next_time", oldItemJson.optLong("next_time"));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    prefsStore.put("home_dialog_ads",nowAds.toString());
                }
            } catch (Exception e) {
                // Input that is not a JSON object, such as a non-empty array, throws here, and the
                // earlier stored data stays as it was.
                e.printStackTrace();
            }
        } else {
            //如果没有就清除
            prefsStore.put("home_dialog_ads","");
        }
    }

    //星期几
    public static String[] getWeekdayNames(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五","星期六"};
        String[] weeks2 = {"周日", "周一", "周二", "周三", "周四", "周五","周六"};
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parses a yyyy-MM-dd date in the default zone and returns {short name, long name} for its
        // weekday. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes both
        // arrays from Sunday. If parsing fails, the calendar keeps the current time and today's
        // weekday is returned.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0){
            week_index = 0;
        }
        String[] weekdayNames = {weeks2[week_index],weeks[week_index]};
        return weekdayNames;
    }

    /**
     * 五个基准星玩法，判断星级
     */
    public static void setStarRating(ImageView[] imgViews, int firstStar){
        // Does nothing unless there are exactly five views. The first firstStar views get the
        // filled star and the rest the empty one; values above five fill all five.
        if (imgViews != null && imgViews.length==5) {
            for (int i=0; i<firstStar; i++) {
                if (i <5) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_one);
                }
            }
            if (firstStar < 5) {
                for (int i=firstStar; i<5; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_none);
                }
            }
        }
    }


    /**
     * Sets America/Vancouver on the given formatter and returns that same instance, so it both
     * changes the formatter and allows chaining. daysSince and the date branches of formatTimeAgo
     * and formatTimeAgoShort format through it.
     */
    public static SimpleDateFormat withVancouverTimeZone(SimpleDateFormat dateFormat) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Vancouver"));
        return dateFormat;
    }

    /**
     * Deletes each character in the range U+4E00 to U+9FA5 (common CJK unified ideographs); other
     * characters, including CJK punctuation such as fullwidth commas, stay.
     */
    public static String removeChineseChars(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 五个基准星玩法，按星级显示不同颜色
     */
    public static void setStarRatingColor(ImageView[] imgViews, int firstStar){
        // Colours by the whole-number rating: 0 makes all five gray, 1 to 3 fill that many yellow,
        // 4 fills four orange, and 5 or more fill all five red, with the rest gray. Anything other
        // than exactly five views is ignored.
        if (imgViews != null && imgViews.length==5) {
            if (firstStar == 0) {
                for (int i=0; i<imgViews.length; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                }
                return;
            }
            if (firstStar <=3) {
                for (int i=0; i<firstStar; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_yellow);
                }
            } else if (firstStar == 4) {
                for (int i=0; i<firstStar; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_orange);
                }
            } else if (firstStar >=5) {
                for (int i=0; i<firstStar; i++) {
                    if (i<5) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_red);
                    }
                }
            }

            if (firstStar < imgViews.length) {
                for (int i=firstStar; i<imgViews.length; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                }
            }
        }
    }

    /**
     * 获取标签名称
     */
    public static String getCategoryName(String catId){
        // Finds the display label for a category id. "474" has a fixed label; otherwise
        // channelIdsTop is searched with channelLabelsTop as its parallel labels. Failing that,
        // each group of labelGroupsC is searched, with the same position in labelGroupsB giving
        // the label. An id found nowhere gives "".
        String postCatName = "";
        boolean isFinded = false;
        if (catId.equals("474")) {
            return "疫情资讯"; //特殊处理疫情
        }
        int len = ChannelTable.channelIdsTop.length;
        for (int i=0; i< len; i++) {
            String item = ChannelTable.channelIdsTop[i];
            if (item.equals(catId)) {
                postCatName = ChannelTable.channelLabelsTop[i];
                isFinded = true;
                break;
            }
        }
        if (!isFinded) {
            len = ChannelTable.labelGroupsC.length;
            for (int i=0; i< len; i++) {
                String[] arr = ChannelTable.labelGroupsC[i];
                int len2 = arr.length;
                for (int j=0; j< len2; j++) {
                    String catItem = arr[j];
                    if (catItem.equals(catId)) {
                        postCatName = ChannelTable.labelGroupsB[i][j];
                        isFinded = true;
                        break;
                    }
                }
                if (isFinded) {
                    break;
                }
            }
        }
        return postCatName;
    }

    /**
     * 五个基准星玩法，判断星级
     * @param imgViews 从低到高发送所有星级对象
     * @param stars star值比如4.5
     */
    public static void setStarRatingString(ImageView[] imgViews, String stars){
        // Shows a decimal rating on five views with half stars. A '-' anywhere in the string makes
        // it 0. The part after the point is read as an integer: below 50 adds a half star, and 50
        // or more rounds the count up.
        if (imgViews != null && imgViews.length==5) {
            if (isBlank(stars)) {
                stars = "0";
            }
            //注意负数时处理为0星，且不显示半星值
            if (stars.indexOf("-") != -1) {
                stars = "0";
            }
            boolean hasHalf = false;
            String intNumStr = "0";
            String floatNumStr = "0";
            int starNum = 0;
            //判断是都有半星值
            int starIndex = stars.indexOf(".");
            if (starIndex == -1) { //没有小数点,是整数
                // A non-numeric rating makes parseInt throw to the caller.
                starNum = Integer.parseInt(stars);
            }  else {
                intNumStr = stars.substring(0,starIndex);
                floatNumStr = stars.substring(starIndex+1,stars.length());
                starNum = Integer.parseInt(intNumStr);
                // The fraction is compared as written, not as a decimal: "4.5" reads 5 and shows
                // four full stars plus a half, "4.75" reads 75 and shows five full, and "4.50"
                // reads 50 and also shows five full.
                int floatNum = Integer.parseInt(floatNumStr);
                if (floatNum >= 0 && floatNum < 50) {
                    hasHalf = true;
                } else {
                    starNum = starNum + 1;
                    hasHalf = false;
                }
            }

            //规则，不能小于0
            if(starNum < 0) {
                starNum =0;
            }

            for (int i=0; i<starNum && i<5; i++) {
                imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_one);
            }
            // Ratings of five or more skip this block, so any half flag is ignored and all five
            // stay full.
            if (starNum < 5) {
                if (!hasHalf) {
                    for (int i=starNum; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_none);
                    }
                } else {
                    // starNum is below five here, so the half star falls inside the array, and
                    // empty stars fill the positions after it.
                    imgViews[starNum].setBackgroundResource(R.drawable.shop_pingjia_star_half); //如果有半星
                    //判断半星是不是到了最后一个
                    if ((starNum+1*1) < 5) {
                        for (int i=starNum+1; i<5; i++) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_none);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保留两位小数（截断）
     */
    public static String formatFloat(float num) {
        // Truncates rather than rounds to two decimals by cutting the text of Float.toString:
        // 3.14159f gives "3.14", 2.999f gives "2.99", 2.5f gives "2.50", and 7f (printed "7.0")
        // gives "7.00".
        String numStr = num+"";
        String[] splitStr = numStr.split("\\.");
        numStr = splitStr[0];
        if (splitStr.length > 1) {
            String floatStr = "";
            if (splitStr[1].length() >= 2) {
                floatStr = splitStr[1].substring(0,2);
            } else {
                floatStr = splitStr[1].substring(0,1)+"0";
            }
            numStr = splitStr[0]+"."+floatStr;
        }
        return numStr;
    }

    /**
     * 五个基准星玩法，半星模式，且判断星级
     * @param imgViews 从低到高发送所有星级对象
     * @param stars 评分值 如5
     */
    public static void setStarRatingHalf(ImageView[] imgViews, String stars){
        // Like setStarRatingString, but any non-zero fraction means a half star, and colour
        // depends on the whole part. Below 3 is yellow; 3 is yellow when whole and orange with an
        // orange half otherwise; 4 uses a different orange pair when half; 5 or more is all red.
        // Example: "3.5" shows three orange, one orange half and one gray; "2" shows two yellow
        // and three gray.
        if (imgViews != null && imgViews.length==5) {
            if (isBlank(stars)) {
                stars = "0";
            }
            //注意负数时处理为0星，且不显示半星值
            if (stars.indexOf("-") != -1) {
                stars = "0";
            }
            boolean hasHalf = false;
            String intNumStr = "0";
            String floatNumStr = "0";
            int starNum = 0;
            //判断是都有半星值
            int starIndex = stars.indexOf(".");
            if (starIndex == -1) { //没有小数点,是整数
                starNum = Integer.parseInt(stars);
            }  else {
                intNumStr = stars.substring(0,starIndex);
                floatNumStr = stars.substring(starIndex+1,stars.length());
                starNum = Integer.parseInt(intNumStr);
                // Any fraction digits other than all zeros count, so "4.1" and "4.9" both show a
                // half star while "4.0" does not.
                if (Integer.parseInt(floatNumStr) > 0) { //有半星
                    hasHalf = true;
                }
            }

            //规则，不能小于0
            if(starNum < 0) {
                starNum =0;
            }

            if (starNum >= 0 && starNum < 3) { //低于3分显示黄色
                for (int i=0; i<starNum; i++) {
                    if (i <5) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_yellow);
                    }
                }
                if (!hasHalf) {
                    //其余显示灰色 星星
                    for (int i=starNum; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                    }
                } else {
                    // starNum is 0, 1 or 2 here, so the half-star index stays inside the five
                    // views.
                    imgViews[starNum].setBackgroundResource(R.drawable.shop_pingjia_star_yellow_half); //如果有半星
                    //判断半星是不是到了最后一个
                    if ((starNum+1*1) < 5) {
                        for (int i=starNum+1; i<5; i++) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                        }
                    }
                }
            } else if (starNum == 3) {
                if (!hasHalf) {
                    //显示黄色 星星
                    for (int i=0; i<starNum; i++) {
                        if (i <5) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_yellow);
                        }
                    }
                    //其余显示灰色 星星
                    for (int i=starNum; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                    }
                } else {
                    //半星以下显示橙色 星星
                    for (int i=0; i<starNum; i++) {
                        if (i <5) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_orange);
                        }
                    }

                    imgViews[starNum].setBackgroundResource(R.drawable.shop_pingjia_star_orange_half); //如果有半星
                    for (int i=starNum+1; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                    }
                }
            } else if (starNum == 4) { //4分橙色
                if (!hasHalf) {
                    //显示橙色 星星
                    for (int i=0; i<starNum; i++) {
                        if (i <5) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_orange);
                        }
                    }
                    //其余显示灰色 星星
                    for (int i=starNum; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                    }
                } else {
                    //半星以下显示橙色 星星
                    for (int i=0; i<starNum; i++) {
                        if (i <5) {
                            imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_orange_2);
                        }
                    }

                    imgViews[starNum].setBackgroundResource(R.drawable.shop_pingjia_star_orange_half_2); //如果有半星
                    for (int i=starNum+1; i<5; i++) {
                        imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_gray);
                    }
                }
            } else {
                //全部显示红色 星星
                for (int i=0; i<5; i++) {
                    imgViews[i].setBackgroundResource(R.drawable.shop_pingjia_star_red);
                }

            }
        }
    }

    /**
     * Upper bound for incrementCounter: 0x00ffffff is 16777215, the largest 24-bit value.
     */
    private static final int MAX_VALUE = 0x00ffffff;
    public static int incrementCounter(AtomicInteger atomic) {
        // compareAndSet fails if another thread changed the value after get, and the loop then
        // retries with the fresh value, so concurrent callers each receive a distinct step.
        for (;;) {
            int current = atomic.get();
            // Returns the value before incrementing and wraps to 1 rather than 0 past the bound:
            // at 16777215 it stores 1 and returns 16777215, and starting from 0 it returns 0 and
            // stores 1.
            int next = (current + 1) > MAX_VALUE ? 1 : current + 1;
            if (atomic.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    /**
     * 设置MIUI状态栏样式
     * @param mode 0 透明，1 透明且深色文字，其他 深色文字
     */
   public static boolean setStatusBarMode(Activity activity, int mode) {
        // Applies status bar flags through reflection on the class
        // android.view.MiuiWindowManager$LayoutParams and the window's setExtraFlags(int, int)
        // method. It returns true only when the lookups and the call succeed; where those members
        // are absent, the exception is swallowed and false is returned.
        boolean result = false;
        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int EXTRA_FLAG_STATUS_BAR_TRANSPARENT = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
            int EXTRA_FLAG_STATUS_BAR_DARK_MODE = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (mode == 0) {
                //清除黑色字体
                extraFlagField.invoke(window, EXTRA_FLAG_STATUS_BAR_TRANSPARENT, EXTRA_FLAG_STATUS_BAR_TRANSPARENT);
            } else if (mode == 1){
                //文字变成黑色, 状态栏背景透明
                extraFlagField.invoke(window, EXTRA_FLAG_STATUS_BAR_TRANSPARENT | EXTRA_FLAG_STATUS_BAR_DARK_MODE, EXTRA_FLAG_STATUS_BAR_TRANSPARENT | EXTRA_FLAG_STATUS_BAR_DARK_MODE);
            } else {
                //文字变成黑色
                extraFlagField.invoke(window, 0, EXTRA_FLAG_STATUS_BAR_DARK_MODE);
            }
            result = true;
        } catch (Exception e) {
        }
       return result;
   }


    /**
     * 根据places的值解析城市和地址，结果通过Handler返回
     * @param aHandler 接收结果的Handler, what为2成功, 3失败
     */
   public static void resolveCityFromPlace(Activity context, final Handler aHandler, Place place){
       // Turns a Places result into a city name, city id and street part, and delivers the outcome
       // only through aHandler. It first requires a component typed "country" with short name CA.
       // Then the first "locality" component names the city, and FilterOptions2.parseDistrictCode
       // gives its id; 0 is reported as city "Other" with id "12".
       String chooseCity="";String chooseCityId="";String chooseAddress="";
       String city = "";
       boolean isCanada = false;
       // Set to false once a Canadian address is found, and back to true only when a non-empty
       // locality is reached. False after the component loops therefore means the block near the
       // end still has to send the result.
       boolean isGetAddress = true; //为false时执行下面的补充处理
       try{
           AddressComponents components = place.getAddressComponents();
           List<AddressComponent> list = new ArrayList<>();
           if (components != null) {
               list = components.asList();
           }
           String address = place.getAddress();
           if (list.size() > 0) {
               //判断国家
               for (int i=0; i<list.size(); i++) {
                   AddressComponent component = list.get(i);
                   List<String> tps = component.getTypes();
                   if (tps != null && tps.size() > 0) {
                       for (int j=0; j<tps.size(); j++) {
                           String tp = tps.get(j);
                           if (tp.equals("country")) {
                               String countryShort = component.getShortName();
                               // city is set to the country component's name and later serves as
                               // the second marker for cutting the address.
                               city = component.getName();
                               if (isNotBlank(countryShort) && countryShort.equalsIgnoreCase("CA")) { //等于"CA"
                                   isCanada = true;
                                   break;
                               }
                           }
                       }
                   }
                   if (isCanada) {
                       break;
                   }
               }

               //如果是加拿大地址才执行，其它地方地址不执行
               if (isCanada) {
                   isGetAddress = false;
                   //判断城市
                   for (int i=0; i<list.size(); i++) {
                       AddressComponent component = list.get(i);
                       List<String> tps = component.getTypes();
                       boolean isBr = false; //是否需要跳出点循环
                       if (tps != null && tps.size() > 0) {
                           for (int j=0; j<tps.size(); j++) {
                               String tp = tps.get(j);
                               if (tp.equals("locality")) {
                                   isBr = true;
                                   String cityStr = component.getName();
                                   chooseCity = cityStr;
                                   // A null locality name throws here and ends in the catch
                                   // block's failure message. An empty one leaves chooseCity ""
                                   // and isGetAddress false, handing the result to the final
                                   // block.
                                   if (!cityStr.equals(null) && !cityStr.equals("")) {
                                       isGetAddress = true;
                                       int chooseCityIdInt = FilterOptions2.parseDistrictCode(cityStr);
                                       if (chooseCityIdInt != 0) {
                                           chooseCityId = chooseCityIdInt+"";
                                           if (isNotBlank(address)) { //如果地址不为空
                                               // The street part is everything before the locality
                                               // name, or before the country name if the locality
                                               // is not in the text, with a trailing ", " removed.
                                               // Example: "A, B, C" with locality B gives "A, " and
                                               // then "A". If neither name occurs, the whole
                                               // address is kept.
                                               int cityPosInAddress = address.indexOf(cityStr); //-1为都不包含
                                               if (cityPosInAddress == -1) {
                                                   cityPosInAddress = address.indexOf(city);
                                               }
                                               if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                                                   chooseAddress = address.substring(0, cityPosInAddress);
                                                   //去除最后的, 字符
                                                   if (isNotBlank(chooseAddress)) {
                                                       if (chooseAddress.length()>2) {
                                                           String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                                           if (stt.equals(", ")) {
                                                               chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                                           }
                                                       }
                                                   }
                                               } else {
                                                   chooseAddress = address;
                                               }
                                               // Chinese ideographs are removed after the cut, so
                                               // an address written in Chinese script can shrink to
                                               // partial text or to nothing.
                                               chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                                               Message msg = Message.obtain();
                                               Bundle bundle = new Bundle();
                                               bundle.putString("chooseCity",chooseCity);
                                               bundle.putString("chooseCityId",chooseCityId);
                                               bundle.putString("chooseAddress",chooseAddress);
                                               msg.setData(bundle);
                                               // Success: what 2 with chooseCity, chooseCityId and
                                               // chooseAddress in the Bundle.
                                               msg.what = 2;
                                               aHandler.sendMessage(msg);
                                           } else { //地址为空，不自动填写
                                               // A Canadian locality with a blank address string
                                               // still fails, with what 3.
                                               Message msg = Message.obtain();
                                               Bundle bundle = new Bundle();
                                               bundle.putString("errorStr","获取地址失败");
                                               msg.setData(bundle);
                                               msg.what = 3;
                                               aHandler.sendMessage(msg);
                                           }
                                       } else { //找不到社区时，使用Other
                                           if (isNotBlank(address)) { //如果地址不为空
                                               int cityPosInAddress = address.indexOf(cityStr); //-1为都不包含
                                               if (cityPosInAddress == -1) {
                                                   cityPosInAddress = address.indexOf(city);
                                               }
                                               if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                                                   chooseAddress = address.substring(0, cityPosInAddress);
                                                   //去除最后的, 字符
                                                   if (isNotBlank(chooseAddress)) {
                                                       if (chooseAddress.length()>2) {
                                                           String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                                           if (stt.equals(", ")) {
                                                               chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                                           }
                                                       }
                                                   }
                                               } else {
                                                   chooseAddress = address;
                                               }
                                               chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                                               Message msg = Message.obtain();
                                               Bundle bundle = new Bundle();
                                               // parseDistrictCode returned 0, so the city becomes
                                               // "Other" and the id "12", while the street part is
                                               // cut the same way.
                                               bundle.putString("chooseCity","Other");
                                               bundle.putString("chooseCityId","12");
                                               bundle.putString("chooseAddress",chooseAddress);
                                               msg.setData(bundle);
                                               msg.what = 2;
                                               aHandler.sendMessage(msg);
                                           } else { //地址为空，不自动填写
                                               Message msg = Message.obtain();
                                               Bundle bundle = new Bundle();
                                               bundle.putString("errorStr","获取地址失败");
                                               msg.setData(bundle);
                                               msg.what = 3;
                                               aHandler.sendMessage(msg);
                                           }
                                       }
                                   }
                                   break;
                               }
                           }
                       }
                       if (isBr) {
                           break;
                       }
                   }
               } else {
                   // A non-Canadian place, or one with no country component, fails with a message
                   // asking for another address.
                   Message msg = Message.obtain();
                   Bundle bundle = new Bundle();
                   bundle.putString("errorStr","非加拿大地址请重新选择");
                   msg.setData(bundle);
                   msg.what = 3;
                   aHandler.sendMessage(msg);
               }
           } else { //找不到地址，地址为空，不自动填写
               // An empty component list fails before any country check. isGetAddress is still
               // true, so the final block does not send a second message.
               Message msg = Message.obtain();
               Bundle bundle = new Bundle();
               bundle.putString("errorStr","获取地址失败");
               msg.setData(bundle);
               msg.what = 3;
               aHandler.sendMessage(msg);
           }
           // A Canadian address without a usable locality arrives here with chooseCity blank. The
           // address is therefore cut at the country name and reported as "Other" with id "12".
           if (!isGetAddress) {
               if (isCanada) {
                   if (isNotBlank(address)) { //如果地址不为空
                       int cityPosInAddress = -1;
                       if (isNotBlank(chooseCity)) {
                           cityPosInAddress = address.indexOf(chooseCity); //-1为都不包含
                       }
                       if (cityPosInAddress == -1) {
                           cityPosInAddress = address.indexOf(city);
                       }
                       if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                           chooseAddress = address.substring(0, cityPosInAddress);
                           //去除最后的, 字符
                           if (isNotBlank(chooseAddress)) {
                               if (chooseAddress.length()>2) {
                                   String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                   if (stt.equals(", ")) {
                                       chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                   }
                               }
                           }
                       } else {
                           chooseAddress = address;
                       }
                       chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                       Message msg = Message.obtain();
                       Bundle bundle = new Bundle();
                       bundle.putString("chooseCity","Other");
                       bundle.putString("chooseCityId","12");
                       bundle.putString("chooseAddress",chooseAddress);
                       msg.setData(bundle);
                       msg.what = 2;
                       aHandler.sendMessage(msg);
                   } else { //地址为空，不自动填写
                       Message msg = Message.obtain();
                       Bundle bundle = new Bundle();
                       bundle.putString("errorStr","获取地址失败");
                       msg.setData(bundle);
                       msg.what = 3;
                       aHandler.sendMessage(msg);
                   }
               } else {
                   Message msg = Message.obtain();
                   Bundle bundle = new Bundle();
                   bundle.putString("errorStr","获取地址失败");
                   msg.setData(bundle);
                   msg.what = 3;
                   aHandler.sendMessage(msg);
               }
           }
       } catch (Exception e){
           e.printStackTrace();
           // Any exception reports the generic failure as what 3.
           Message msg = Message.obtain();
           Bundle bundle = new Bundle();
           bundle.putString("errorStr","获取地址失败");
           msg.setData(bundle);
           msg.what = 3;
           aHandler.sendMessage(msg);
       }
   }

    /**
     * 根据places的值解析城市和地址，结果通过Handler返回；找不到城市id时使用-1
     * @param aHandler 接收结果的Handler, what为2成功, 3失败
     */
    public static void resolveCityFromPlaceV2(Activity context, final Handler aHandler, Place place){
        // Follows the same flow as resolveCityFromPlace, except that an unmatched or missing
        // locality is reported with city id "-1" instead of "12".
        String chooseCity="";String chooseCityId="";String chooseAddress="";
        String city = "";
        boolean isCanada = false;
        boolean isGetAddress = true; //为false时执行下面的补充处理
        try{
            AddressComponents components = place.getAddressComponents();
            List<AddressComponent> list = new ArrayList<>();
            if (components != null) {
                list = components.asList();
            }
            String address = place.getAddress();
            if (list.size() > 0) {
                //判断国家
                for (int i=0; i<list.size(); i++) {
                    AddressComponent component = list.get(i);
                    List<String> tps = component.getTypes();
                    // Component type lists are used here without a null check, so a null list
                    // throws and ends in the catch block's failure message.
                    if (tps.size() > 0) {
                        for (int j=0; j<tps.size(); j++) {
                            String tp = tps.get(j);
                            if (tp.equals("country")) {
                                String countryShort = component.getShortName();
                                city = component.getName();
                                if (isNotBlank(countryShort) && countryShort.equalsIgnoreCase("CA")) { //等于"CA"
                                    isCanada = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isCanada) {
                        break;
                    }
                }

                //如果是加拿大地址才执行，其它地方地址不执行
                if (isCanada) {
                    isGetAddress = false;
                    //判断城市
                    for (int i=0; i<list.size(); i++) {
                        AddressComponent component = list.get(i);
                        List<String> tps = component.getTypes();
                        boolean isBr = false; //是否需要跳出点循环
                        if (tps.size() > 0) {
                            for (int j=0; j<tps.size(); j++) {
                                String tp = tps.get(j);
                                if (tp.equals("locality")) {
                                    isBr = true;
                                    String cityStr = component.getName();
                                    chooseCity = cityStr;
                                    if (!cityStr.equals(null) && !cityStr.equals("")) {
                                        isGetAddress = true;
                                        int chooseCityIdInt = FilterOptions2.parseDistrictCode(cityStr);
                                        if (chooseCityIdInt != 0) {
                                            chooseCityId = chooseCityIdInt+"";
                                            if (isNotBlank(address)) { //如果地址不为空
                                                int cityPosInAddress = address.indexOf(cityStr); //-1为都不包含
                                                if (cityPosInAddress == -1) {
                                                    cityPosInAddress = address.indexOf(city);
                                                }
                                                if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                                                    chooseAddress = address.substring(0, cityPosInAddress);
                                                    //去除最后的, 字符
                                                    if (isNotBlank(chooseAddress)) {
                                                        if (chooseAddress.length()>2) {
                                                            String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                                            if (stt.equals(", ")) {
                                                                chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    chooseAddress = address;
                                                }
                                                chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("chooseCity",chooseCity);
                                                bundle.putString("chooseCityId",chooseCityId);
                                                bundle.putString("chooseAddress",chooseAddress);
                                                msg.setData(bundle);
                                                msg.what = 2;
                                                aHandler.sendMessage(msg);
                                            } else { //地址为空，不自动填写
                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("errorStr","获取地址失败");
                                                msg.setData(bundle);
                                                msg.what = 3;
                                                aHandler.sendMessage(msg);
                                            }
                                        } else { //找不到城市时，使用Other
                                            if (isNotBlank(address)) { //如果地址不为空
                                                int cityPosInAddress = address.indexOf(cityStr); //-1为都不包含
                                                if (cityPosInAddress == -1) {
                                                    cityPosInAddress = address.indexOf(city);
                                                }
                                                if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                                                    chooseAddress = address.substring(0, cityPosInAddress);
                                                    //去除最后的, 字符
                                                    if (isNotBlank(chooseAddress)) {
                                                        if (chooseAddress.length()>2) {
                                                            String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                                            if (stt.equals(", ")) {
                                                                chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    chooseAddress = address;
                                                }
                                                chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("chooseCity","Other");
                                                // An unmatched locality is reported as "Other" with
                                                // id "-1".
                                                bundle.putString("chooseCityId","-1");
                                                bundle.putString("chooseAddress",chooseAddress);
                                                msg.setData(bundle);
                                                msg.what = 2;
                                                aHandler.sendMessage(msg);
                                            } else { //地址为空，不自动填写
                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("errorStr","获取地址失败");
                                                msg.setData(bundle);
                                                msg.what = 3;
                                                aHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if (isBr) {
                            break;
                        }
                    }
                } else {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorStr","非加拿大地址请重新选择");
                    msg.setData(bundle);
                    msg.what = 3;
                    aHandler.sendMessage(msg);
                }
            } else { //找不到地址，地址为空，不自动填写
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("errorStr","获取地址失败");
                msg.setData(bundle);
                msg.what = 3;
                aHandler.sendMessage(msg);
            }
            if (!isGetAddress) {
                if (isCanada) {
                    if (isNotBlank(address)) { //如果地址不为空
                        int cityPosInAddress = -1;
                        if (isNotBlank(chooseCity)) {
                            cityPosInAddress = address.indexOf(chooseCity); //-1为都不包含
                        }
                        if (cityPosInAddress == -1) {
                            cityPosInAddress = address.indexOf(city);
                        }
                        if (cityPosInAddress != -1) { //如果找到了，不要城市名称后面的,不找到可能是简写字符
                            chooseAddress = address.substring(0, cityPosInAddress);
                            //去除最后的, 字符
                            if (isNotBlank(chooseAddress)) {
                                if (chooseAddress.length()>2) {
                                    String stt = chooseAddress.substring(chooseAddress.length() - 2, chooseAddress.length());
                                    if (stt.equals(", ")) {
                                        chooseAddress = chooseAddress.substring(0, chooseAddress.length() - 2);
                                    }
                                }
                            }
                        } else {
                            chooseAddress = address;
                        }
                        chooseAddress = removeChineseChars(chooseAddress);//去除地址中的中文
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("chooseCity","Other");
                        // The no-locality case uses the same "-1" id.
                        bundle.putString("chooseCityId","-1");
                        bundle.putString("chooseAddress",chooseAddress);
                        msg.setData(bundle);
                        msg.what = 2;
                        aHandler.sendMessage(msg);
                    } else { //地址为空，不自动填写
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorStr","获取地址失败");
                        msg.setData(bundle);
                        msg.what = 3;
                        aHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorStr","获取地址失败");
                    msg.setData(bundle);
                    msg.what = 3;
                    aHandler.sendMessage(msg);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("errorStr","获取地址失败");
            msg.setData(bundle);
            msg.what = 3;
            aHandler.sendMessage(msg);
        }
    }

    /**
     * Routes a category id to its list screen. "474", or any id in ChannelTable.channelIdsNews,
     * opens InfoIndex with type "news"; an id in allChannelIds opens InfoIndex with type "arc";
     * anything else opens InfoList. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing instance of the target in the task.
     */
    public static void openInfoCategory(Context context, String catId){
        boolean isNews = false;
        if (catId.equals("474")) {
            isNews = true;
        } else {
            int len = ChannelTable.channelIdsNews.length;
            for (int i=0; i< len; i++) {
                String item = ChannelTable.channelIdsNews[i];
                if (catId.equals(item)) {
                    isNews = true;
                    break;
                }
            }
        }
        if (isNews) {
            //如果属于资讯里新闻的子频道，执行控制器InfoIndex
            Intent intent = new Intent(context, InfoIndex.class);
            intent.putExtra("type", "news");
            intent.putExtra("catId",catId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            //判断是否有arc对应的 频道id
            int arcLen = ChannelTable.allChannelIds.length;
            boolean isArc = false;
            for (int i=0; i< arcLen; i++) {
                String arcCatId = ChannelTable.allChannelIds[i];
                if (catId.equals(arcCatId)) {
                    isArc = true;
                    break;
                }
            }
            if (isArc) {
                //如果属于资讯里arc的子频道，执行控制器InfoIndex
                Intent intent = new Intent(context, InfoIndex.class);
                intent.putExtra("type", "arc");
                intent.putExtra("catId",catId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                //如果属于资讯其它列表型频道，执行控制器InfoList
                Intent intent = new Intent(context, InfoList.class);
                intent.putExtra("catId",catId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }
    /**
     * 获取网站domain
     * @param key vpp,shop,m,my,c,api,static,img
     */
    public static String getVppDomain(Context context, String key) {
        // Looks up key in the "vpp" object of the cached appdomains JSON. A missing preference,
        // section or key, or bad JSON, yields "", and callers concatenate it with a path directly.
        PrefsStore prefsStore = new PrefsStore(context);
        String appdomains = prefsStore.get("appdomains");
        String domain = "";
        if (isNotBlank(appdomains)) {
            try {
                JSONObject jsonObject = new JSONObject(appdomains);
                JSONObject vppJson = jsonObject.optJSONObject("vpp");
                if (vppJson != null) {
                    domain = vppJson.optString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return domain;
    }

    /**
     * 网址是否在网站自己的域名上 (appdomains 的 vpp 各域名)
     */
    public static boolean isVppDomainUrl(Context context, String url) {
        // Compares the URL's host, ignoring case, with the host of each value in the vpp object of
        // appdomains, returning true on the first match. A parse failure, a missing vpp object, or
        // a URL without a host gives false. Only hosts are compared, so scheme, port and path do
        // not matter.
        try {
            String host = Uri.parse(url).getHost();
            JSONObject vppJson = new JSONObject(new PrefsStore(context).get("appdomains")).getJSONObject("vpp");
            for (Iterator<String> keys = vppJson.keys(); keys.hasNext(); ) {
                if (host != null && host.equalsIgnoreCase(Uri.parse(vppJson.getString(keys.next())).getHost())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开 加入页面
     */
    public static void openJoinPage(Context context) {
        // Built from the "my" domain like openProfile, so an empty domain leaves only the relative
        // path.
        String url2 = getVppDomain(context, "my")+"m/join/index.html";
        context.startActivity(new Intent(context, ZhuantiAct.class).putExtra("url", url2));
    }

    /**
     * Returns the index of the first element equal to value, and also 0 when no element matches. A
     * null element throws when it is compared.
     */
    public static int indexOfString (String[] array, String value){
        int len = array.length;
        for (int i=0; i<len; i++){
            String item = array[i];
            if (item.equals(value)){
                return i;
            }
        }
        return 0;
    }

    //处理广告链接，是否打开此APP里的原生设定
    public static void openUrl(Context mContext,String url){
        // Sends an ad or banner link to a native screen when the URL contains one of a fixed set
        // of markers. The markers are checked in order and the first match wins; otherwise the URL
        // opens in AdWebviewAct. For example, a URL with both openbrowser=1 and redirectlist=1
        // goes to the external browser. Any exception is printed and swallowed.
        try {
            if(isBlank(url)){
                ToastUtil.show(mContext, "无广告链接");
                return;
            }
            // Offline, only the network error toast is shown and nothing opens.
            if(NetworkUtils.checkNetwork(mContext).equals("")){
                ToastUtil.showNetworkError(mContext);
                return;
            }

            //点击 餐厅 项
            if (isNotBlank(url) && url.contains("orderFoodCanting")) {
                mContext.startActivity(new Intent(mContext, ShangouList_Meishi.class));
                return;
            }

            //点击 好菜门店 项
            if (isNotBlank(url) && url.contains("orderFoodHaocai")) {
                mContext.startActivity(new Intent(mContext, ShangouList_Meishi.class).putExtra("tab", "haocai"));
                return;
            }

            //团购 项
            if (isNotBlank(url) && url.contains("apptuanindex")) {
                mContext.startActivity(new Intent(mContext, TuangouHome.class));
                return;
            }

            //在外部浏览器打开
            if (isNotBlank(url) && url.contains("openbrowser=1")) {
                // An implicit ACTION_VIEW lets the system choose a browser. If none exists, the
                // ActivityNotFoundException is caught below and the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                return;
            }

            //统一处理H5的广告跳转原生商家列表 redirectlist=1
            if (isNotBlank(url) && url.contains("redirectlist=1")) {
                mContext.startActivity(new Intent(mContext, ShangouList.class).putExtra("url", url));
                return;
            }

            //统一处理H5的广告跳转外卖店铺或者商城主页面 orderSupport=yes
            if (isNotBlank(url) && url.contains("orderSupport=yes")) {
                // The shop id comes from the first &-separated piece that contains "shopId=". With
                // "...?a=1&shopId=88&orderSupport=yes", the pieces are "?a=1", "shopId=88" and
                // "orderSupport=yes", giving id "88". Without '?', the whole URL is split.
                int qPos = url.indexOf("?");
                if (qPos < 0) {
                    qPos = 0;
                }
                String fromPos = url.substring(qPos);
                String orderNewUrl = "";
                if (isNotBlank(fromPos)) {
                    String splitStr = "&";
                    String itemStr = "shopId=";
                    String[] fromPosArr = fromPos.split(splitStr);
                    if (fromPosArr != null) {
                        for (int i = 0; i < fromPosArr.length; i++) {
                            String fitem = fromPosArr[i];
                            if (isNotBlank(fitem)) {
                                if (fitem.contains(itemStr)) {
                                    String[] fkV = fitem.split("=");
                                    String shopid = "";
                                    if (fkV != null && fkV.length >= 2) {
                                        shopid =  fkV[1];
                                    }
                                    // The order domain comes from the "order" entry of the cached
                                    // flash config. When that is blank, no shop URL is built and
                                    // the shop tab opens instead.
                                    final String orderHome = getFlashValue(mContext,"order");
                                    if (isNotBlank(orderHome)) {
                                        orderNewUrl = orderHome+"m/shop-"+shopid+".html";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isNotBlank(orderNewUrl)) {
                    mContext.startActivity(new Intent(mContext, ZhuantiAct.class).putExtra("url", orderNewUrl));
                } else {
                    // A running TabHostAct switches tabs in place; otherwise a new TabHostAct
                    // starts with currentTab set to the shop tab.
                    if (TabHostAct.instance != null) {
                        TabHostAct.instance.switchToShopTab();
                    } else {
                        Intent intentShop = new Intent(mContext, TabHostAct.class);
                        intentShop.putExtra("currentTab", "tab_shop_shangou");
                        mContext.startActivity(intentShop);
                    }
                }
                return;
            }

            //统一处理H5的广告跳转到专题页面
            if (url.contains("vppcomzhuanti")) {
                // From here on, the markers are tested without isNotBlank, since the early return
                // at the top already rules out a blank url.
                mContext.startActivity(new Intent(mContext, ZhuantiAct.class).putExtra("url", url));
                return;
            }

            if (url.contains("2020hb")) {
                mContext.startActivity(new Intent(mContext, Choujiang2018.class));
                return;
            }

            if (url.contains("2020jinli")) {
                mContext.startActivity(new Intent(mContext, JinliAct.class));
                return;
            }

            if (url.contains("food_paihang")) {
                mContext.startActivity(new Intent(mContext, FoodPaihangAct.class));
                return;
            }

            //活动详情页面
            if (url.contains("app=vpphuodong")) {
                mContext.startActivity(new Intent(mContext, ShopHuodongDetailAct.class).putExtra("url", url));
                return;
            }

            //最新活动列表
            if (url.contains("dianpu_huodong")) {
                mContext.startActivity(new Intent(mContext, ShopHuodongAct.class));
                return;
            }

            //排行榜单
            if (url.contains("bangdan")) {
                Intent bangdan = new Intent(mContext, ShopTeseBangdanAct.class);
                bangdan.putExtra("url", url);
                mContext.startActivity(bangdan);
                return;
            }

            if (url.contains("biguangbang")) {
                mContext.startActivity(new Intent(mContext, ShopBiguangBang.class));
                return;
            }

            // No marker matched, so the link opens in AdWebviewAct with the URL under "url" in the
            // extras.
            Intent intent = new Intent();
            intent.setClass(mContext, AdWebviewAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取cdn domain
     * @param key cdn,cdnwww,awss3,baidu
     */
    public static String getCdnDomain(Context context, String key) {
        // Same lookup as getVppDomain, but in the "cdn" section of appdomains; any miss returns
        // "".
        PrefsStore prefsStore = new PrefsStore(context);
        String appdomains = prefsStore.get("appdomains");
        String domain = "";
        if (isNotBlank(appdomains)) {
            try {
                JSONObject jsonObject = new JSONObject(appdomains);
                JSONObject vppJson = jsonObject.optJSONObject("cdn");
                if (vppJson != null) {
                    domain = vppJson.optString(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return domain;
    }

    /**
     * Uses the same channel codes as openDetailByType ("1" ad, "2" info, "3" forum, "4" shop with
     * catid "0") but without the isPush flag; other codes do nothing.
     */
    public static void openDetailIntent(Context context, String channel, String resid) {
        //需要根据列表类型跳转到相应的详情页
        if (channel.equals("1")) {
            //广告
            Intent aDInt = new Intent(context, AdDetailAct.class);
            aDInt.putExtra("adId", resid);
            context.startActivity(aDInt);
        } else if (channel.equals("2")) {
            //资讯
            Intent intent = new Intent();
            intent.setClass(context, InfoDetail.class);
            intent.putExtra("infoId", resid);
            context.startActivity(intent);
        } else if (channel.equals("3")) {
            Intent fDInt = new Intent(context, ForumDetail.class);
            fDInt.putExtra("tid", resid);
            context.startActivity(fDInt);
        } else if (channel.equals("4")) {
            //商家
            Intent sDInt = new Intent(context, ShopDetailAct.class);
            sDInt.putExtra("sid", resid);
            sDInt.putExtra("catid", "0");
            context.startActivity(sDInt);
        }
    }

    /**
     * 构建 WebSocket URL
     */
    public static String buildWebSocketUrl(Context context, String host) {
        // Appends host as the path of a fixed wss address that carries an explicit port.
        return "wss://ws.company.example:7557/" + host;
    }

    /**
     * Like openDetailIntent, except that the shop screen receives shopCatId as catid instead of
     * "0".
     */
    public static void openDetailWithCategory(Context context, String channel, String resid, String shopCatId) {
        //需要根据列表类型跳转到相应的详情页
        if (channel.equals("1")) {
            //广告
            Intent aDInt = new Intent(context, AdDetailAct.class);
            aDInt.putExtra("adId", resid);
            context.startActivity(aDInt);
        } else if (channel.equals("2")) {
            //资讯
            Intent intent = new Intent();
            intent.setClass(context, InfoDetail.class);
            intent.putExtra("infoId", resid);
            context.startActivity(intent);
        } else if (channel.equals("3")) {
            Intent fDInt = new Intent(context, ForumDetail.class);
            fDInt.putExtra("tid", resid);
            context.startActivity(fDInt);
        } else if (channel.equals("4")) {
            //商家
            Intent sDInt = new Intent(context, ShopDetailAct.class);
            sDInt.putExtra("sid", resid);
            sDInt.putExtra("catid", shopCatId);
            context.startActivity(sDInt);
        }
    }

    public static String getExternalPicDir() {
        // Returns AppConstants.picSaveDir, creating the directory if needed, only while external
        // storage is mounted; otherwise it returns null. The path is returned even if mkdirs
        // fails.
        String filePath = null;
        //判断SD Card是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = AppConstants.picSaveDir;
            //检测是否存在目录
            File saveDir = new File(filePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        return filePath;
    }

    /**
     * Opens an ad. A non-blank weblink goes through openUrl. Otherwise a non-blank resid opens the
     * detail screen for channel, and with neither, a toast says there is no ad link.
     */
    public static void openAd(Context context, String channel, String resid, String weblink){
        //再判断weblink是否是无效地址，空或者null
        if (isBlank(weblink)) {
            //先看是否有resid，如果有直接打开详情
            if (isNotBlank(resid)) {
                openDetailIntent(context, channel, resid);
            } else {
                ToastUtil.show(context,"无广告链接");
            }
        } else {
            //有地址直接打开连接
            openUrl(context,weblink);
        }
    }

    /*
     * @return
     * {0:文件存放路径,1文件名}
     */
    public static String[] getPictureFileInfo(){
        // Returns {directory, file name} for a new picture, or null when external storage is not
        // mounted. The directory form changes at the same Android 10 boundary as
        // saveBitmapToGallery: a directory created on disk up to Q, and a MediaStore relative path
        // under Pictures afterward.
        String[] info = null;
        //判断SD Card是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            info = new String[2];
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                info[0] = AppConstants.picSaveDir;
                //检测是否存在目录
                File saveDir = new File(info[0]);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
            } else {
                //使用MediaStore的相对路径
                info[0] = Environment.DIRECTORY_PICTURES+File.separator+"SelmeVia.com"+File.separator;
            }

            // The name is the local time down to the millisecond, which the SSSS pattern zero-pads
            // to four digits, plus ".jpg". Two calls in the same millisecond get the same name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
            String timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
            info[1] = timestamp + ".jpg";
        }
        return info;
    }

    //打开market
    public static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(goToMarket);
            } else {
                ToastUtil.show(context,"请安装谷歌商店");
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context,"请安装谷歌商店");
        } catch (Exception e) {
            ToastUtil.show(context,"请安装谷歌商店");
        }
    }

    /**
     * Maps the EXIF orientation tag to rotation degrees 90, 180 or 270. An unreadable file, a
     * missing tag (default -1) and any other orientation value, including the mirrored ones, give
     * 0.
     */
    public static int getExifRotation(String path){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {

        }
        if (exif != null) {
            final int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if(o != -1){
                if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Starts MyMsg_New_Two with no extras.
     */
    public static void openMessages(Activity context) {
        Intent fastBackIntent = new Intent();
        fastBackIntent.setClass(context, MyMsg_New_Two.class);
        context.startActivity(fastBackIntent);
    }

    /**
     * Resolves a drawable by name in this package. getIdentifier returns 0 for a name that does
     * not exist, so the fallback drawable is used only when the call throws.
     */
    public static int getDrawableId(Context mContext, String drawableName){
        try {
            return mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            return R.drawable.tianqi_w44;
        }
    }

    /**
     * 集合不为空返回true
     */
    public static boolean isListNotEmpty(List<?> list){
        // Negation of isListEmpty, so a list whose only element is null counts as empty here too.
        return !isListEmpty(list);
    }

    /**
     * 字符串不为空返回true
     * @param str 字符串
     * @return boolean
     */
    public static boolean isNotBlank(String str) {
        // Negation of isBlank: null, whitespace-only text and "null" all give false.
        return !isBlank(str);
    }

    /**
     * 原样返回responseData
     */
    public static String identity(Context context, String responseData) {
        // Returns responseData unchanged and does not use context; complete, getImageUrl and
        // resolveImageUrl forward here.
        return responseData;
    }

    public static void submitRequest(PermissionHelper acMerchant, BaseActivity baseActivity, String itemHouse, String message){
        // Wraps the item, screen and message in a SaveImagePermissionCallback and hands it to
        // requestPermission; the same helper instance is also passed into the callback.
        acMerchant.requestPermission(new SaveImagePermissionCallback(itemHouse, baseActivity, message, acMerchant));
    }

    // The other names the screens call these helpers by

    public static boolean isEmpty(String str) {
        // The aliases from here on forward unchanged to the helper called in their body, so a
        // change in behaviour belongs in that target method.
        return isBlank(str);
    }

    public static boolean isNotEmpty(String str) {
        return isNotBlank(str);
    }

    /**
     * isNotEmpty is overloaded by argument type: the String form uses isNotBlank and the List form
     * uses isListNotEmpty.
     */
    public static boolean isNotEmpty(List<?> list) {
        return isListNotEmpty(list);
    }

    public static boolean hasItems(List<?> list) {
        return isListNotEmpty(list);
    }

    public static boolean isNotEmptyList(List<?> list) {
        return isListNotEmpty(list);
    }

    public static boolean isEmptyList(List<?> list) {
        return isListEmpty(list);
    }

    public static SimpleDateFormat withTimeZone(SimpleDateFormat dateFormat) {
        // All three date-format aliases set the America/Vancouver zone on the passed formatter and
        // return it.
        return withVancouverTimeZone(dateFormat);
    }

    public static SimpleDateFormat applyTimeZone(SimpleDateFormat dateFormat) {
        return withVancouverTimeZone(dateFormat);
    }

    public static SimpleDateFormat configureDateFormat(SimpleDateFormat dateFormat) {
        return withVancouverTimeZone(dateFormat);
    }

    public static String formatPostTime(long time) {
        // formatPostTime and formatTime give formatTimeAgo's labels, while getSimpleDate gives
        // formatTimeAgoShort's.
        return formatTimeAgo(time);
    }

    public static String formatTime(long time) {
        return formatTimeAgo(time);
    }

    public static String getSimpleDate(long time) {
        return formatTimeAgoShort(time);
    }

    public static int getFitCharCount(Paint paint, String testStr, float textViewWidth) {
        return countFittingChars(paint, testStr, textViewWidth);
    }

    public static float getDistance(float latitude1, float longitude1, Double latitude2, Double longitude2) {
        // The float coordinates widen to double and the Double ones unbox, so a null latitude2 or
        // longitude2 throws NullPointerException.
        return calcDistanceMeters(latitude1, longitude1, latitude2, longitude2);
    }

    public static String[] getWeekLabels(String date) {
        return getWeekdayNames(date);
    }

    public static Bitmap viewToBitmap(View view) {
        return captureViewBitmap(view);
    }

    public static void setStarImages(ImageView[] imgViews, String stars) {
        // setStarImages and showStars both use setStarRatingString's rule (fraction below 50 means
        // a half star), not setStarRatingHalf's colours.
        setStarRatingString(imgViews, stars);
    }

    public static void showStars(ImageView[] imgViews, String stars) {
        setStarRatingString(imgViews, stars);
    }

    public static String getCategoryTitle(String catId) {
        return getCategoryName(catId);
    }

    public static String getNewsTypeName(String catId) {
        return getCategoryName(catId);
    }

    public static String getTypeTitle(String forumId, String threadTypeId) {
        // Argument order matches mapCategoryName: the forum id first, then the thread type id.
        return mapCategoryName(forumId, threadTypeId);
    }

    /** Urls given by the server are complete already. */
    public static String complete(Context context, String url) {
        return identity(context, url);
    }

    public static String getImageUrl(Context context, String url) {
        return identity(context, url);
    }

    public static String resolveImageUrl(Context context, String url) {
        return identity(context, url);
    }

    public static String getDomain(Context context, String key) {
        return getVppDomain(context, key);
    }

    public static String getSiteDomain(Context context, String key) {
        return getVppDomain(context, key);
    }

    public static String getHost(Context context, String key) {
        return getVppDomain(context, key);
    }

    /** Adds the phone and session details to a url or a parameter string. */
    public static String formatUrl(String url) {
        // formatUrl, signUrl and encodeParams all append starting with "&", so the input should
        // already have a query or be a bare parameter string.
        return appendUserParams(url);
    }

    public static String signUrl(String url) {
        return appendUserParams(url);
    }

    public static String encodeParams(String params) {
        return appendUserParams(params);
    }

    public static void printParams(String params) {
        System.out.println("print info params = " + params);
    }

    public static void initServer(Context context) {
        // initServer and reloadConfig both rebuild each URL field from the current preferences, so
        // calling one after the base domains change refreshes those fields.
        initServerUrls(context);
    }

    public static void reloadConfig(Context context) {
        initServerUrls(context);
    }

    public static void openPost(Activity activity) {
        openPublish(activity);
    }

    /**
     * ApiConstants.deviceId is the host put in front of shop picture paths, so it takes the image
     * host, as the other picture hosts do.
     */
    public static void initDeviceId(Context context) {
        // Copies the value imageBaseUrl holds at call time; a later change to imageBaseUrl does
        // not reach deviceId until this runs again.
        ApiConstants.deviceId = ApiConstants.imageBaseUrl;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Treats an empty result from NetworkUtils.checkNetwork as offline, the same test that
        // openUrl and openPublish make.
        return !NetworkUtils.checkNetwork(context).equals("");
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels from the resources' display metrics, whereas getScreenHeight asks
        // WindowManager.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenDensity(Context context) {
        // densityDpi is the density bucket in dots per inch, e.g. 480 for xxhdpi.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static void reLogin(Activity context, Handler mHandler, boolean... showLoading) {
        // reLogin, checkLogin and refreshSession all run autoLogin with the same handler codes and
        // showLoading varargs.
        autoLogin(context, mHandler, showLoading);
    }

    public static void checkLogin(Activity context, Handler mHandler, boolean... showLoading) {
        autoLogin(context, mHandler, showLoading);
    }

    public static void refreshSession(Activity context, Handler mHandler, boolean... showLoading) {
        autoLogin(context, mHandler, showLoading);
    }

    public static boolean hasRecord(Context context, String storeName, String id) {
        // hasRecord, containsListEntry and isStoredInList check the per-user id lists exactly as
        // isLiked does.
        return isLiked(context, storeName, id);
    }

    public static boolean containsListEntry(Context context, String storeName, String id) {
        return isLiked(context, storeName, id);
    }

    public static boolean isStoredInList(Context context, String storeName, String id) {
        return isLiked(context, storeName, id);
    }

    public static void updateRecord(Context context, String storeName, String id, String action) {
        // Pass ACTION_ADD or ACTION_DELETE as action; any other value leaves the list untouched.
        updateListEntry(context, storeName, id, action);
    }

    public static void updateLocalList(Context context, String storeName, String id, String action) {
        updateListEntry(context, storeName, id, action);
    }

    public static void addBlockedContent(Activity context, String type, String id) {
        // Stores the id and then finishes the activity, exactly as blockContent does.
        blockContent(context, type, id);
    }

    /** Closes the screen (with a tip) when the user has blocked this content. */
    public static void markRecord(Activity context, String type, String id) {
        // The boolean from isContentBlocked is discarded, so the caller cannot tell from this call
        // whether the screen is closing.
        isContentBlocked(context, type, id);
    }

    public static String getPopupAdJson(Context context, String page) {
        // Each call that finds an ad rewrites its stored next_time, so calling it only to peek
        // uses up a display.
        return getHomeDialogAd(context, page);
    }

    public static String getPublishLimitPrompt(Context context) {
        // An empty string means posting is allowed.
        return getPostLimitMessage(context);
    }

    /** Counts a new post towards the posting limits. */
    public static void markNewPost(Context context) {
        // Also stamps the per-minute time, so a check within 60 s afterward is refused.
        recordPostAttempt(context);
    }

    /** A new post: the server rebuilds its cached page. */
    public static void recordAdId(Context context, String infoId) {
        // Sends infoId to infos/createcache through createInfoCache, and the reply is ignored.
        createInfoCache(context, infoId);
    }

    public static void openAdLink(Context context, String channel, String resid, String weblink) {
        // openAdLink and openLink both follow openAd's order: weblink first, then resid.
        openAd(context, channel, resid, weblink);
    }

    public static void openLink(Context context, String channel, String resid, String weblink) {
        openAd(context, channel, resid, weblink);
    }

    public static void openNewsList(Context context, String catId) {
        // Same routing as openInfoCategory, including the fixed "474" news case.
        openInfoCategory(context, catId);
    }

    public static void showMessageCenter(Activity context) {
        openMessages(context);
    }

    public static void joinSupplier(Context context) {
        // joinSupplier and openZzsPage open the same join page.
        openJoinPage(context);
    }

    public static void openZzsPage(Context context) {
        openJoinPage(context);
    }

    public static void startBindPhone(Context context) {
        // Starts PhoneBindingAct directly with no extras and no login check.
        context.startActivity(new Intent(context, PhoneBindingAct.class));
    }

    public static void resolvePlaceAddress(Activity context, final Handler aHandler, Place place) {
        // Uses the V2 resolver, so an unmatched locality is reported with id "-1".
        resolveCityFromPlaceV2(context, aHandler, place);
    }
}
