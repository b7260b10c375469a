/*
 * Counts ad impressions and chooses which ads to show per forum board, limits how often a user may
 * post threads, and holds static lookup tables of board and thread-type ids with their names. All
 * state is kept in PrefsStore as Gson JSON strings under fixed keys. List-page ads and detail-page
 * ads each have a monthly per-ad total and a daily list of per-board groups. Each group is seeded
 * by selectAds or pickDetailAd with counts of 0, and raised by recordAdView or recordDetailAdView
 * once the ad is shown. loadAdCounts and loadDetailAdCounts apply the day and month resets and
 * copy the stored lists into the static fields. Posting limits keep one record per uid under
 * "forum_post_count", written by recordPostCount and checked by canPostThread.
 */
package app.config2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.AdItem;
import app.model.MetricsBean;
import app.model.NamedCount;
import app.model.NamedGroup;

import util.AppUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Every member is static, so no instance is needed; the synchronized static methods all share the
 * class lock, which makes each ad read-modify-write run as one step.
 */
public class ForumQuotaManager {
    /**
     * The only place this id appears in the tables is position 4 of forumIds, paired with the name
     * at the same position in forumNames; subForumIds and allForumIds do not contain it.
     */
    public static String unsetForumId = "-1";

    //广告次数统计
    public static synchronized void recordAdView(Context context, String id, String forumId) {
        // Apply any day or month reset before reading, so the counts written below are kept.
        loadAdCounts(context);
        // Raises two stored counts for ad id. The monthly total under "forum_ads_id_count" is
        // raised by one, and an entry with count 1 is added if the id is absent. The member for
        // this ad in forumId's daily group is raised only if selectAds already created that group
        // and member. The nested loadAdCounts calls take the same class lock, which Java lets this
        // thread enter again.
        PrefsStore prefsStore = new PrefsStore(context);
        ArrayList<NamedCount> list = new ArrayList<>();
        String dataStr = prefsStore.get("forum_ads_id_count");
        Gson gson = new Gson();
        if (AppUtils.isNotBlank(dataStr)) {
            // A blank or unset stored value leaves the empty list, so the first view of any ad
            // falls through to the else branch below.
            list = gson.fromJson(dataStr, new TypeToken<List<NamedCount>>(){}.getType());
        }

        boolean flag = false;
        if (AppUtils.isListNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                NamedCount namedCount = list.get(i);
                String name = namedCount.getName();
                if (name.equals(id)) {
                    // 找到该广告，停止添加
                    flag = true;
                    // Only the first entry with an equal name is raised. For example, stored
                    // [{A,2}] becomes [{A,3}] for id A; for id B it becomes [{A,2},{B,1}].
                    namedCount.setCount(namedCount.getCount() + 1);
                    break;
                }
            }
            // 没找到该广告，将广告加入列表
            if (!flag) {
                NamedCount namedCount = new NamedCount();
                namedCount.setName(id);
                namedCount.setCount(1);
                list.add(namedCount);
            }
        } else {
            // 没找到任何列表
            NamedCount namedCount = new NamedCount();
            namedCount.setName(id);
            namedCount.setCount(1);
            list.add(namedCount);
        }
        // The whole list is written back as JSON, replacing the previous value under the key.
        prefsStore.put("forum_ads_id_count", gson.toJson(list));

        // 每日统计
        ArrayList<NamedGroup> groupList = new ArrayList<>();
        String dataStr2 = prefsStore.get("forum_ads_id_count_day");
        if (AppUtils.isNotBlank(dataStr2)) {
            groupList = gson.fromJson(dataStr2, new TypeToken<List<NamedGroup>>(){}.getType());
        }
        // Unlike the monthly list, nothing is added here. If forumId has no group, or its group
        // lacks this id, the same JSON is written back unchanged. A member going from 0 to 1 is
        // what later makes selectAds drop that ad for this board for the rest of the day.
        if (AppUtils.isListNotEmpty(groupList)) {
            int size = groupList.size();
            for (int i = 0; i < size; i++) {
                NamedGroup namedGroup = groupList.get(i);
                String name = namedGroup.getName();
                if (name.equals(forumId)) {
                    ArrayList<NamedCount> groupData = namedGroup.getMembers();
                    if (AppUtils.isListNotEmpty(groupData)) {
                        int size_data = groupData.size();
                        for (int j = 0; j < size_data; j++) {
                            NamedCount tmpNameCount = groupData.get(j);
                            String tmpName = tmpNameCount.getName();
                            if (tmpName.equals(id)) {
                                tmpNameCount.setCount(tmpNameCount.getCount() + 1);
                                break;
                            }
                        }
                    }
                    // This stops after the first group named forumId, even when the id was not
                    // among its members.
                    break;
                }
            }
        }
        prefsStore.put("forum_ads_id_count_day", gson.toJson(groupList));
        // Reloaded so adCounts and dailyAdCounts include the counts just stored.
        loadAdCounts(context);
    }

    //详情页广告次数统计
    public static synchronized void recordDetailAdView(Context context, String id, String forumId) {
        // Does the same two updates as recordAdView, but on the detail-page keys. It does not call
        // loadDetailAdCounts before or after, so no day or month reset is applied here, and
        // detailAdCounts and detailDailyAdCounts in memory keep their old contents until
        // loadDetailAdCounts runs.
        PrefsStore prefsStore = new PrefsStore(context);
        ArrayList<NamedCount> list = new ArrayList<>();
        String dataStr = prefsStore.get("forum_ads_id_count_detail");
        Gson gson = new Gson();
        if (AppUtils.isNotBlank(dataStr)) {
            list = gson.fromJson(dataStr, new TypeToken<List<NamedCount>>(){}.getType());
        }

        boolean flag = false;
        if (AppUtils.isListNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                NamedCount namedCount = list.get(i);
                String name = namedCount.getName();
                if (name.equals(id)) {
                    // 找到该广告，停止添加
                    flag = true;
                    namedCount.setCount(namedCount.getCount() + 1);
                    break;
                }
            }
            // 没找到该广告，将广告加入列表
            if (!flag) {
                NamedCount namedCount = new NamedCount();
                namedCount.setName(id);
                namedCount.setCount(1);
                list.add(namedCount);
            }
        } else {
            // 没找到任何列表
            NamedCount namedCount = new NamedCount();
            namedCount.setName(id);
            namedCount.setCount(1);
            list.add(namedCount);
        }
        // This monthly detail total is what pickDetailAd compares against its cap of 10, after
        // loadDetailAdCounts has read it into detailAdCounts.
        prefsStore.put("forum_ads_id_count_detail", gson.toJson(list));

        // 每日统计
        ArrayList<NamedGroup> groupList = new ArrayList<>();
        String dataStr2 = prefsStore.get("forum_ads_id_count_day_detail");
        if (AppUtils.isNotBlank(dataStr2)) {
            groupList = gson.fromJson(dataStr2, new TypeToken<List<NamedGroup>>(){}.getType());
        }
        // The member is found only if pickDetailAd has already stored a group for forumId that
        // contains this id; pickDetailAd stores the group before calling here so that the shown id
        // goes from 0 to 1.
        if (AppUtils.isListNotEmpty(groupList)) {
            int size = groupList.size();
            for (int i = 0; i < size; i++) {
                NamedGroup namedGroup = groupList.get(i);
                String name = namedGroup.getName();
                if (name.equals(forumId)) {
                    ArrayList<NamedCount> groupData = namedGroup.getMembers();
                    if (AppUtils.isListNotEmpty(groupData)) {
                        int size_data = groupData.size();
                        for (int j = 0; j < size_data; j++) {
                            NamedCount tmpNameCount = groupData.get(j);
                            String tmpName = tmpNameCount.getName();
                            if (tmpName.equals(id)) {
                                tmpNameCount.setCount(tmpNameCount.getCount() + 1);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The list is written back even when nothing matched, which leaves the stored value as it
        // was read.
        prefsStore.put("forum_ads_id_count_day_detail", gson.toJson(groupList));

    }
    
    /**
     * Uids are matched against the stored "uid" by exact string comparison; a match skips
     * recording in recordPostCount and bypasses both limits in canPostThread.
     */
    public final static String[] exemptUids = {"1", "2", "3", "27", "31", "36", "45", "28", "29", "34"};

    //记录发帖次数和时间
    public static void recordPostCount(Context context) {
        //豁免名单内的用户不做记录
        PrefsStore prefsStore = new PrefsStore(context);
        // Before anything else the stored uid is checked against exemptUids, and an exempt user
        // returns at once with nothing written.
        String uid = prefsStore.get("uid");
        int size = exemptUids.length;
        for (int i = 0; i < size; i++) {
            if (uid.equals(exemptUids[i])) {
                return;
            }
        }

        boolean flag = false;

        // The stored list holds one MetricsBean per uid. Its label is the uid, unit is the day as
        // yyyyMMdd, and count is the number of posts that day. startTime and endTime are
        // millisecond times of the last two posts inside the one-hour window, and endTime 0 means
        // only one post is in the window.
        String dataStr = prefsStore.get("forum_post_count");
        Gson gson = new Gson();
        List<MetricsBean> metricsBeans = new ArrayList<>();
        if (AppUtils.isNotBlank(dataStr)) {
            metricsBeans = gson.fromJson(dataStr, new TypeToken<List<MetricsBean>>(){}.getType());
            // SimpleDateFormat uses the device's default time zone, so the day in unit changes at
            // local midnight.
            SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
            String time_s = dt.format(new Date());
            long currentTime = System.currentTimeMillis();
            int metrics_size = metricsBeans.size();

            for (int i = 0; i < metrics_size; i++) {
                MetricsBean metricsBean = metricsBeans.get(i);
                if (metricsBean.getLabel().equals(uid)) {
                    String unit = metricsBean.getUnit();
                    // A stored day equal to today means this post adds to today's count; any other
                    // day starts a fresh record below.
                    if (unit.equals(time_s)) {
                        metricsBean.setCount(metricsBean.getCount() + 1);
                        // 超过一个小时，则更新记录。
                        long startTime = metricsBean.getStartTime();
                        long endTime = metricsBean.getEndTime();
                        // Keeps the last two posts within an hour. For example, a post at 10:00
                        // gives start 10:00, end 0. At 10:20 start is under an hour old, so end
                        // becomes 10:20. At 11:05 start is 65 minutes old but end only 45, so the
                        // window slides to start 10:20, end 11:05. If both are an hour or more
                        // old, the window restarts with just this post.
                        if (currentTime - startTime < 3600000) {
                            metricsBean.setEndTime(currentTime);
                        } else if (currentTime - endTime < 3600000){
                            metricsBean.setStartTime(endTime);
                            metricsBean.setEndTime(currentTime);
                        } else {
                            metricsBean.setStartTime(currentTime);
                            metricsBean.setEndTime(0);
                        }

                    } else {
                        // First post on a new day: the count restarts at 1 and the window holds
                        // only this post, so yesterday's posts no longer count.
                        metricsBean.setUnit(time_s);
                        metricsBean.setStartTime(currentTime);
                        metricsBean.setEndTime(0);
                        metricsBean.setCount(1);
                    }
                    // Setting flag keeps the code below from appending a second bean for the same
                    // uid.
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // This uid has no record yet, so one is appended with this post as its only entry;
                // beans for other uids are left as they are.
                MetricsBean metricsBean = new MetricsBean();
                metricsBean.setLabel(uid);
                metricsBean.setUnit(time_s);
                metricsBean.setStartTime(currentTime);
                metricsBean.setEndTime(0);
                metricsBean.setCount(1);
                metricsBeans.add(metricsBean);
            }
        } else {
            // With nothing stored, the list starts with this uid's bean alone.
            SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
            String time_s = dt.format(new Date());
            long currentTime = System.currentTimeMillis();
            MetricsBean metricsBean = new MetricsBean();
            metricsBean.setLabel(uid);
            metricsBean.setUnit(time_s);
            metricsBean.setStartTime(currentTime);
            metricsBean.setEndTime(0);
            metricsBean.setCount(1);
            metricsBeans.add(metricsBean);
        }


        // The whole list, with other uids' beans unchanged, replaces the stored value.
        prefsStore.put("forum_post_count",gson.toJson(metricsBeans));
    }

    /**
     * In-memory copy of the monthly per-ad totals. loadAdCounts replaces the reference with a
     * newly parsed list on each call, so a caller holding the old list does not see later changes.
     */
    public static ArrayList<NamedCount> adCounts = new ArrayList<>();
    //每日统计 分区对应各广告次数
    public static ArrayList<NamedGroup> dailyAdCounts = new ArrayList<>();




    //加载缓存广告次数数据
    public static synchronized void loadAdCounts(Context context) {
        // Applies resets before reading, so the static fields never hold data from a past day or
        // month. "forum_ads_time" holds the last day seen, as yyyyMMdd.
        PrefsStore prefsStore = new PrefsStore(context);
        String saveTime = prefsStore.get("forum_ads_time");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = simpleDateFormat.format(new Date());
        if (AppUtils.isNotBlank(saveTime)) {
            // The first six characters compare year and month. If the month differs, both the
            // monthly totals and the daily groups are cleared. If only the day differs within the
            // same month, just the daily groups are cleared. Either way the stored day becomes
            // today.
            if (!dateStr.substring(0, 6).equals(saveTime.substring(0, 6))) {
                prefsStore.put("forum_ads_id_count","");
                prefsStore.put("forum_ads_id_count_day","");
                prefsStore.put("forum_ads_time",dateStr);
            } else if (!dateStr.equals(saveTime)) {
                prefsStore.put("forum_ads_id_count_day", "");
                prefsStore.put("forum_ads_time", dateStr);
            }
        } else {
            // On first use only today's day is stored; there is nothing to clear.
            prefsStore.put("forum_ads_time", dateStr);
        }
        ArrayList<NamedCount> list = new ArrayList<>();
        String dataStr = prefsStore.get("forum_ads_id_count");
        Gson gson = new Gson();
        if (AppUtils.isNotBlank(dataStr)) {
            list = gson.fromJson(dataStr, new TypeToken<List<NamedCount>>(){}.getType());
        }
        // The field gets the newly parsed list, or an empty one when the stored value is blank,
        // which includes right after a reset.
        adCounts = list;


        ArrayList<NamedGroup> groupList = new ArrayList<>();
        String dataStr2 = prefsStore.get("forum_ads_id_count_day");
        if (AppUtils.isNotBlank(dataStr2)) {
            groupList = gson.fromJson(dataStr2, new TypeToken<List<NamedGroup>>(){}.getType());
        }
        // The daily per-board groups are copied into the second static field the same way.
        dailyAdCounts = groupList;
    }

    //详情页广告次数缓存数据
    public static ArrayList<NamedCount> detailAdCounts = new ArrayList<>();
    //详情页每日统计 分区对应各广告次数
    public static ArrayList<NamedGroup> detailDailyAdCounts = new ArrayList<>();
    //加载详情页广告次数缓存数据
    public static synchronized void loadDetailAdCounts(Context context) {
        // Uses the same reset rules as loadAdCounts, but on the detail keys and their own day key
        // "forum_ads_time_detail", so list-page and detail-page counts reset independently.
        // pickDetailAd reads detailAdCounts as this method last filled it.
        PrefsStore prefsStore = new PrefsStore(context);
        String saveTime = prefsStore.get("forum_ads_time_detail");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = simpleDateFormat.format(new Date());
        if (AppUtils.isNotBlank(saveTime)) {
            if (!dateStr.substring(0, 6).equals(saveTime.substring(0, 6))) {
                prefsStore.put("forum_ads_id_count_detail","");
                prefsStore.put("forum_ads_id_count_day_detail","");
                prefsStore.put("forum_ads_time_detail",dateStr);
            } else if (!dateStr.equals(saveTime)) {
                prefsStore.put("forum_ads_id_count_day_detail", "");
                prefsStore.put("forum_ads_time_detail", dateStr);
            }
        } else {
            prefsStore.put("forum_ads_time_detail", dateStr);
        }
        ArrayList<NamedCount> list = new ArrayList<>();
        String dataStr = prefsStore.get("forum_ads_id_count_detail");
        Gson gson = new Gson();
        if (AppUtils.isNotBlank(dataStr)) {
            list = gson.fromJson(dataStr, new TypeToken<List<NamedCount>>(){}.getType());
        }
        // The detail monthly totals, replaced by reference just as adCounts is.
        detailAdCounts = list;


        ArrayList<NamedGroup> groupList = new ArrayList<>();
        String dataStr2 = prefsStore.get("forum_ads_id_count_day_detail");
        if (AppUtils.isNotBlank(dataStr2)) {
            groupList = gson.fromJson(dataStr2, new TypeToken<List<NamedGroup>>(){}.getType());
        }
        // The detail daily groups, filled here and not read by pickDetailAd, which reads the
        // stored value instead.
        detailDailyAdCounts = groupList;
    }


    /**
     * Parallel to forumNames by position, 34 entries each. It includes "0" at position 0 and
     * unsetForumId at position 4.
     */
    public final static String[] forumIds = new String[]{"0", "48", "2", "89", unsetForumId, "59", "10", "7", "26", "15", "77", "63", "13", "9", "75", "68", "21", "55", "86", "53", "74", "78", "67", "16", "23", "27", "25", "83", "80", "87", "79", "17", "19", "72"};
    /**
     * getForumName reads this by the index found in forumIds, so the two arrays must keep the same
     * length and order.
     */
    public static String[] forumNames = new String[]{"新帖", "欢乐灌水", "大温生活", "爆料版", "更多", "美食天地", "留学互助", "移民申请", "车行天下", "交友聚会", "互助问答", "摄影美拍", "网友相册", "地产楼市", "工作求职", "宠物天地", "时尚美容", "跳蚤市场", "旅游度假", "网店商城", "学习交流", "英语沙龙", "新闻讨论", "视频贴图", "体育运动", "情感日记", "游戏频道", "育婴天地", "野战CLUB", "数码电脑", "彩弹CLUB", "网站活动", "意见箱", "版主专版"
    };
    /**
     * Both arrays have 31 entries. Their order is forumIds with "0", unsetForumId and "72"
     * removed, and each name sits at the same position as its id.
     */
    public final static String[] subForumNames = new String[]{"欢乐灌水", "大温生活", "爆料版", "美食天地", "留学互助", "移民申请", "车行天下", "交友聚会", "互助问答", "摄影美拍", "网友相册", "地产楼市", "工作求职", "宠物天地", "时尚美容", "跳蚤市场", "旅游度假", "网店商城", "学习交流", "英语沙龙", "新闻讨论", "视频贴图", "体育运动", "情感日记", "游戏频道", "育婴天地", "野战CLUB", "数码电脑", "彩弹CLUB", "网站活动", "意见箱"};
    public final static String[] subForumIds = new String[]{"48", "2", "89", "59", "10", "7", "26", "15", "77", "63", "13", "9", "75", "68", "21", "55", "86", "53", "74", "78", "67", "16", "23", "27", "25", "83", "80", "87", "79", "17", "19"};

    /**
     * Both arrays have 31 entries. Their order is forumIds with unsetForumId, "19" and "72"
     * removed, with "0" first and each name at the same position as its id.
     */
    public static String[] allForumNames = new String[]{"全部新帖", "欢乐灌水", "大温生活", "爆料版", "美食天地", "留学互助", "移民申请", "车行天下", "交友聚会", "互助问答", "摄影美拍", "网友相册", "地产楼市", "工作求职", "宠物天地", "时尚美容", "跳蚤市场", "旅游度假", "网店商城", "学习交流", "英语沙龙", "新闻讨论", "视频贴图", "体育运动", "情感日记", "游戏频道", "育婴天地", "野战CLUB", "数码电脑", "彩弹CLUB", "网站活动"};
    public static String[] allForumIds = new String[]{"0", "48", "2", "89", "59", "10", "7", "26", "15", "77", "63", "13", "9", "75", "68", "21", "55", "86", "53", "74", "78","67", "16", "23", "27", "25", "83", "80", "87", "79", "17"};

    // 根据板块Id查找板块名称，找不到时返回空串
    public static String getForumName(String forumId) {
        // Scans forumIds in order and returns the name at the first matching position. For
        // example, "48" is at index 1, giving forumNames[1]. An id not in the table returns "".
        for (int i = 0; i < forumIds.length; i++) {
            if (forumId.equals(forumIds[i])) {
                return forumNames[i];
            }
        }
        return "";
    }

    /**
     * Each threadTypeNamesN array pairs by position with threadTypeIdsN. Position 0 is always the
     * placeholder entry with id "0", and the real types follow.
     */
    public final static String[] threadTypeNames1 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds1 = new String[]{"0", "86", "59", "5"};
    public final static String[] threadTypeNames2 = new String[]{"选择主题分类", "论坛活动", "求助帖", "情报帖"};
    public final static String[] threadTypeIds2 = new String[]{"0", "76", "1", "53"};
    public final static String[] threadTypeNames3 = new String[]{"选择主题分类", "求助帖", "情报帖"};
    public final static String[] threadTypeIds3 = new String[]{"0", "93", "94"};
    public final static String[] threadTypeNames4 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds4 = new String[]{"0", "80", "65", "32"};
    public final static String[] threadTypeNames5 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds5 = new String[]{"0", "67", "4"};
    public final static String[] threadTypeNames6 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds6 = new String[]{"0", "66", "2"};
    public final static String[] threadTypeNames7 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds7 = new String[]{"0", "85", "60", "13"};
    public final static String[] threadTypeNames8 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds8 = new String[]{"0", "83", "62", "63"};
    public final static String[] threadTypeNames9 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds9 = new String[]{"0", "77", "51", "31"};
    public final static String[] threadTypeNames10 = new String[]{"选择主题分类", "论坛活动", "正妹", "帅哥"};
    public final static String[] threadTypeIds10 = new String[]{"0", "81", "6", "82"};
    public final static String[] threadTypeNames11 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds11 = new String[]{"0", "84", "61", "3"};
    public final static String[] threadTypeNames12 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds12 = new String[]{"0", "69", "8"};
    public final static String[] threadTypeNames13 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds13 = new String[]{"0", "78", "52", "45"};
    public final static String[] threadTypeNames14 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds14 = new String[]{"0", "89", "75", "9"};
    public final static String[] threadTypeNames15 = new String[]{"选择主题分类", "论坛活动", "求助帖", "情报帖"};
    public final static String[] threadTypeIds15 = new String[]{"0", "87", "50", "88"};
    public final static String[] threadTypeNames16 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds16 = new String[]{"0", "68", "7"};
    public final static String[] threadTypeNames17 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds17 = new String[]{"0", "70", "46"};
    public final static String[] threadTypeNames18 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds18 = new String[]{"0", "91", "72", "10"};
    public final static String[] threadTypeNames19 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds19 = new String[]{"0", "73", "74"};
    public final static String[] threadTypeNames20 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds20 = new String[]{"0", "90", "71", "14"};
    public final static String[] threadTypeNames21 = new String[]{"选择主题分类", "情报帖", "求助帖"};
    public final static String[] threadTypeIds21 = new String[]{"0", "58", "12"};
    public final static String[] threadTypeNames22 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds22 = new String[]{"0", "79", "54", "55"};
    public final static String[] threadTypeNames23 = new String[]{"选择主题分类", "求助帖"};
    public final static String[] threadTypeIds23 = new String[]{"0", "47"};

    public final static String[] threadTypeNames24 = new String[]{"选择主题分类", "论坛活动", "情报帖", "求助帖"};
    public final static String[] threadTypeIds24 = new String[]{"0", "92", "56", "57"};

    /**
     * Same layout as the thread-type pairs: sale types pair with saleTypeIds, shop types with
     * shopTypeIds, and both have a placeholder "0" first.
     */
    public final static String[] saleTypeNames = new String[]{"选择主题分类", "出售", "求购", "转让", "免费", "招聘", "求职", "房屋出租", "房屋求租", "其他"};
    public final static String[] saleTypeIds = new String[]{"0", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
    public final static String[] shopTypeNames = new String[]{"选择主题分类", "时尚服装", "精美首饰", "化妆用品", "名牌包包", "其他商品", "数码", "护肤保养"};
    public final static String[] shopTypeIds = new String[]{"0", "15", "16", "17", "18", "19", "20", "21"};


    /**
     * Has 31 rows, the same count as subForumIds, and lines up with it by position. For example,
     * row 15 is saleTypeNames where subForumIds[15] is "55", and row 17 is shopTypeNames where
     * subForumIds[17] is "53". A null row means that board has no type list.
     */
    public final static String[][] threadTypeNamesByForum = new String[][]{threadTypeNames1, threadTypeNames2, threadTypeNames3, threadTypeNames4, threadTypeNames5, threadTypeNames6, threadTypeNames7, threadTypeNames8, null, threadTypeNames9, threadTypeNames10, threadTypeNames11, threadTypeNames12, threadTypeNames13, threadTypeNames14, saleTypeNames, threadTypeNames15, shopTypeNames, threadTypeNames16, threadTypeNames17, null, null, threadTypeNames18, threadTypeNames20, threadTypeNames21, threadTypeNames22, threadTypeNames23, threadTypeNames24,  null, null, null};
    /**
     * Has the same row order and null rows as threadTypeNamesByForum, so a type chosen from one
     * row's names takes its id from the same row and position here.
     */
    public final static String[][] threadTypeIdsByForum = new String[][]{threadTypeIds1, threadTypeIds2, threadTypeIds3, threadTypeIds4, threadTypeIds5, threadTypeIds6, threadTypeIds7, threadTypeIds8, null, threadTypeIds9, threadTypeIds10, threadTypeIds11, threadTypeIds12, threadTypeIds13, threadTypeIds14, saleTypeIds, threadTypeIds15, shopTypeIds, threadTypeIds16, threadTypeIds17, null, null, threadTypeIds18, threadTypeIds20, threadTypeIds21, threadTypeIds22, threadTypeIds23, threadTypeIds24,  null, null, null};


    public final static String[] unusedTypeNames = null;
    public final static String[] unusedTypeIds = null;
    public final static String[] unusedTypeNames2 = null;
    public final static String[] unusedTypeIds2 = null;
    public final static String[] unusedTypeNames3 = null;
    public final static String[] unusedTypeIds3 = null;
    public final static String[] unusedTypeNames4 = null;
    public final static String[] unusedTypeIds4 = null;
    public final static String[] unusedTypeNames5 = null;
    public final static String[] unusedTypeIds5 = null;
    public final static String[] unusedTypeNames6 = null;
    public final static String[] unusedTypeIds6 = null;



    /**
     * Returns false, after showing a message through ToastUtil, when the stored record for this
     * uid blocks a new thread; otherwise it returns true. Exempt uids always return true.
     */
    public static boolean canPostThread(Context context) {
        //豁免名单内的用户不做限制
        PrefsStore prefsStore = new PrefsStore(context);
        String uid = prefsStore.get("uid");
        int size = exemptUids.length;
        for (int i = 0; i < size; i++) {
            if (uid.equals(exemptUids[i])) {
                return true;
            }
        }


        // With no stored record at all, the method reaches the final return true.
        String dataStr = prefsStore.get("forum_post_count");
        Gson gson = new Gson();
        List<MetricsBean> metricsBeans;
        if (AppUtils.isNotBlank(dataStr)) {
            metricsBeans = gson.fromJson(dataStr, new TypeToken<List<MetricsBean>>(){}.getType());
            int metrics_size = metricsBeans.size();
            SimpleDateFormat dt = new SimpleDateFormat("yyyyMMdd");
            String time_s = dt.format(new Date());
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < metrics_size; i++) {
                MetricsBean metricsBean = metricsBeans.get(i);
                if (uid.equals(metricsBean.getLabel())) {
                    String unit = metricsBean.getUnit();
                    long startTime = metricsBean.getStartTime();
                    long endTime = metricsBean.getEndTime();
                    // A record from another day returns true, since recordPostCount restarts the
                    // count on the next post.
                    if (unit.equals(time_s)) {
                        // Reaching 15 posts on the same day blocks further threads, whatever the
                        // hourly window holds.
                        if (metricsBean.getCount() >= 15) {
                            ToastUtil.show(context, "每天最多只能发15个主题帖");
                            return false;
                        }

                        // Blocks only when both of the last two posts are under an hour old. For
                        // example, with start 10:00 and end 10:20, a check at 10:40 is blocked,
                        // and a check at 11:05 passes because start is 65 minutes old. An endTime
                        // of 0 makes the inner test false, so a single recent post never blocks.
                        if (currentTime - startTime < 3600 * 1000L) {
                            if (currentTime - endTime < 3600 * 1000L) {
                                ToastUtil.show(context, "1个小时以内只能发2个主题帖");
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
            }
        }
        // A uid with no record in the list is allowed.
        return true;
    }

    // 随机数生成
    public static int[] randomDistinctIndices(int length, int targetCount) {
        // Returns min(length, targetCount) distinct indices in [0, length). For example, length 17
        // and target 10 gives 10 distinct values from 0 to 16; length 4 and target 10 gives all of
        // 0 to 3. The order follows the HashSet's iteration, not the order of the draws. With
        // length 0 the loop never draws and an empty array comes back.
        int[] nums = new int[length];
        int finalCount = length;
        if (length < targetCount){
            finalCount = length;
        } else {
            finalCount = targetCount;
            nums = new int[finalCount];
        }

        // set 用于判断重复
        Set<Integer> set = new HashSet<Integer>();
        Random random = new Random();

        //当set的size达到目标数时，停止生成随机数
        while (set.size() < finalCount) {
            int r = random.nextInt(length);
            set.add(r);
        }
        int i = 0;
        Iterator<Integer> iterator = set.iterator();
        while(iterator.hasNext()){
            nums[i] = iterator.next();
            i++;
        }
        return nums;
    }

    // 随机展示广告
    public static synchronized void selectAds(Context context, String threadForumId, List<AdItem> fullAdList, List<AdItem> showAds) {
        // Changes both lists in place. showAds becomes the ads to display and fullAdList is
        // replaced by the same selection. For a board with no group yet, a new daily group of at
        // most 10 ads is also stored.
        Gson gson = new Gson();
        PrefsStore prefsStore = new PrefsStore(context);
        boolean flag = false;
        List<NamedGroup> groupList = new ArrayList<>();
        // The daily groups are read from the store rather than from dailyAdCounts.
        String dataStr = prefsStore.get("forum_ads_id_count_day");
        if (AppUtils.isNotBlank(dataStr)) {
            groupList = gson.fromJson(dataStr, new TypeToken<List<NamedGroup>>(){}.getType());
        }

        ArrayList<NamedCount> groupMembers = new ArrayList<>();
        if (AppUtils.isListNotEmpty(groupList)) {
            int group_size = groupList.size();
            // 先查找该Id板块的随机值集合
            for (int i = 0; i < group_size; i++) {
                NamedGroup namedGroup = groupList.get(i);
                String name = namedGroup.getName();
                if (name.equals(threadForumId)) {
                    flag = true;
                    groupMembers = namedGroup.getMembers();
                    break;
                }
            }
        }

        // 如果存在该数据
        if (flag) {
            // The board's group exists but has no members, so both lists are left untouched.
            if (!AppUtils.isListNotEmpty(groupMembers)) {
                return;
            }
            int memberSize = groupMembers.size();
            int fullAdSize = fullAdList.size();
            List<AdItem> mediumAdList = new ArrayList<>();

            // Keeps only ads listed in this board's group with count 0. For example, group {A:0,
            // B:1, C:0} and fullAdList [A, B, C, D] leave both lists as [A, C]; B was already
            // counted today and D belongs to no entry here.
            showAds.clear();
            // 筛选出次数为0的广告
            for (int i = 0; i < fullAdSize; i++) {
                AdItem adItem = fullAdList.get(i);
                String adId = adItem.getId();
                for (int j = 0; j < memberSize; j++) {
                    NamedCount groupMember = groupMembers.get(j);
                    String name = groupMember.getName();
                    if (adId.equals(name)) {
                        int count = groupMember.getCount();
                        if (count == 0) {
                            mediumAdList.add(adItem);
                            showAds.add(adItem);
                        }
                        break;
                    }
                }
            }

            // fullAdList is cleared and refilled rather than replaced, so callers holding the same
            // list object see the filtered result.
            fullAdList.clear();
            int mediumAdSize = mediumAdList.size();

            for (int i = 0; i < mediumAdSize; i++) {
                AdItem adItem = mediumAdList.get(i);
                fullAdList.add(adItem);
            }
        } else {
            // 如果不存在该Id板块的数据，则要新建
            if (!AppUtils.isListNotEmpty(fullAdList)) {
                // No ads were offered, so no group is created and nothing is stored.
                return;
            }
            // 先移除已分配到其他板块的广告
            if (AppUtils.isListNotEmpty(groupList)) {
                // Removes every ad already held by any existing group, so the new group for this
                // board uses ads no other board has today; each removed ad is also taken out of
                // showAds. The decrement makes the next pass read the ad that moved into the freed
                // index, and fullAdList.size() is re-read each pass because the list shrinks.
                int groupSize = groupList.size();
                for (int i = 0; i < fullAdList.size(); i++) {
                    AdItem adItem = fullAdList.get(i);
                    String adId = adItem.getId();
                    for (int j = 0; j < groupSize; j++) {
                        NamedGroup namedGroup = groupList.get(j);
                        ArrayList<NamedCount> members = namedGroup.getMembers();
                        int memberSize = members.size();
                        for (int k = 0; k < memberSize; k++) {
                            NamedCount namedCount = members.get(k);
                            String name = namedCount.getName();
                            if (name.equals(adId)) {
                                fullAdList.remove(adItem);
                                showAds.remove(adItem);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }

            // More than 10 remaining ads are cut to 10 chosen at random; 10 or fewer are kept as
            // they are.
            int size = fullAdList.size();
            if (size > 10) {
                List<AdItem> showAdList = new ArrayList<>();

                showAds.clear();
                // For example, 17 remaining ads give 10 distinct random positions, and the ads at
                // those positions become both showAds and fullAdList.
                int[] nums = randomDistinctIndices(size,10);
                int nums_size = nums.length;
                for (int i = 0; i < nums_size; i++) {
                    int index = nums[i];
                    showAdList.add(fullAdList.get(index));
                    showAds.add(fullAdList.get(index));
                }

                fullAdList.clear();
                int showAdSize = showAdList.size();
                for (int i = 0; i < showAdSize; i++) {
                    AdItem adItem = showAdList.get(i);
                    fullAdList.add(adItem);
                }


                int adListSize = fullAdList.size();

                // The chosen ads become this board's group with every count at 0, so recordAdView
                // can raise them as they are shown.
                NamedGroup namedGroup = new NamedGroup();
                namedGroup.setName(threadForumId);
                ArrayList<NamedCount> groupData = new ArrayList<>();
                for (int i = 0; i < adListSize; i++) {
                    AdItem adItem = fullAdList.get(i);
                    NamedCount namedCount = new NamedCount();
                    namedCount.setName(adItem.getId());
                    namedCount.setCount(0);
                    groupData.add(namedCount);
                }
                namedGroup.setMembers(groupData);
                groupList.add(namedGroup);

            } else if (AppUtils.isListNotEmpty(fullAdList)){
                // With 1 to 10 ads left, all of them form the group. showAds is not cleared on
                // this path; only the ads removed above are taken out of it. If every ad was
                // removed, no group is added.
                NamedGroup namedGroup = new NamedGroup();
                namedGroup.setName(threadForumId);
                ArrayList<NamedCount> groupData = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    AdItem adItem = fullAdList.get(i);
                    NamedCount namedCount = new NamedCount();
                    namedCount.setName(adItem.getId());
                    namedCount.setCount(0);
                    groupData.add(namedCount);
                }
                namedGroup.setMembers(groupData);
                groupList.add(namedGroup);
            }

            if (AppUtils.isListNotEmpty(groupList)) {
                // The groups are stored only when at least one exists, so an empty result does not
                // overwrite the stored value.
                prefsStore.put("forum_ads_id_count_day", gson.toJson(groupList));
            }

            // Refreshes adCounts and dailyAdCounts from the store. Because this also applies the
            // day and month resets, a change of day since the last load clears the daily groups,
            // including the one just written.
            loadAdCounts(context);
        }

    }


    // 选出详情页要展示的广告
    public static synchronized String pickDetailAd(Context context, String threadForumId, String fullAdIdStr) {
        // Returns one ad id to show on a detail page, or "" when none qualifies, and counts a
        // returned id through recordDetailAdView.
        String[] fullAdIds = null;
        List<String> smallAdIdList = new ArrayList<>();
        if (AppUtils.isNotBlank(fullAdIdStr)) {
            // A blank input leaves fullAdIds null, so there are no candidates and "" is returned
            // without reading or writing the store.
            fullAdIds = fullAdIdStr.split(",");
        }
        if (fullAdIds != null) {
            // Drops ids whose monthly detail total in detailAdCounts has reached 10; ids with no
            // entry are kept. For example, "A,B,C" with B at 10 and C at 3 gives candidates [A,
            // C].
            int detailAdCountsSize = detailAdCounts.size();
            for (String fullAdId : fullAdIds) {
                int adCount = 10;
                boolean flag = true;
                for (int i = 0; i < detailAdCountsSize; i++) {
                    NamedCount namedCount = detailAdCounts.get(i);
                    adCount = namedCount.getCount();
                    String name = namedCount.getName();
                    if (fullAdId.equals(name)) {
                        if (adCount >= 10) {
                            flag = false;
                        }
                        break;
                    }
                }
                if (flag) {
                    smallAdIdList.add(fullAdId);
                }
            }

        }
        // Stays "" unless a branch below picks an id; returning it blank also skips
        // recordDetailAdView.
        String groupAdId = "";

        if (!AppUtils.isListEmpty(smallAdIdList)) {
            Gson gson = new Gson();
            PrefsStore prefsStore = new PrefsStore(context);
            boolean flag = false;
            List<NamedGroup> groupList = new ArrayList<>();
            // The daily detail groups are read from the store rather than from
            // detailDailyAdCounts.
            String dataStr = prefsStore.get("forum_ads_id_count_day_detail");
            if (AppUtils.isNotBlank(dataStr)) {
                groupList = gson.fromJson(dataStr, new TypeToken<List<NamedGroup>>(){}.getType());
            }

            ArrayList<NamedCount> groupMembers = new ArrayList<>();
            if (AppUtils.isListNotEmpty(groupList)) {
                int group_size = groupList.size();
                // 先查找该Id板块的随机值集合
                for (int i = 0; i < group_size; i++) {
                    NamedGroup namedGroup = groupList.get(i);
                    String name = namedGroup.getName();
                    if (name.equals(threadForumId)) {
                        flag = true;
                        groupMembers = namedGroup.getMembers();
                        break;
                    }
                }
            }

            // 如果存在该数据
            if (flag) {
                if (!AppUtils.isListNotEmpty(groupMembers)) {
                    // This board's group exists but is empty, so no ad is returned.
                    return groupAdId;
                }

                // Picks the first candidate, in input order, whose member count in this board's
                // group is 0. Ids missing from the group or already shown today are passed over.
                // For example, group {A:1, C:0} with candidates [A, C] gives C. If none qualifies,
                // "" is returned and nothing is stored.
                int smallAdCount = smallAdIdList.size();
                int memberSize = groupMembers.size();
                for (int i = 0; i < smallAdCount; i++) {
                    String adId = smallAdIdList.get(i);
                    boolean isFind = false;
                    int findCount = 0;
                    for (int j = 0; j < memberSize; j++) {
                        NamedCount groupMember = groupMembers.get(j);
                        String name = groupMember.getName();
                        if (adId.equals(name)) {
                            isFind = true;
                            findCount = groupMember.getCount();
                            break;
                        }
                    }
                    if (isFind && findCount == 0) {
                        groupAdId = adId;
                        break;
                    }
                }

            } else {
                // 如果不存在该Id板块的数据，则要新建
                if (!AppUtils.isListNotEmpty(smallAdIdList)) {
                    return groupAdId;
                }
                // 先移除已分配到其他板块的广告
                if (AppUtils.isListNotEmpty(groupList)) {
                    // As in selectAds, ids held by any board's existing group are removed, so a
                    // new group only takes ids unused elsewhere today. remove(adId) drops the
                    // first equal string, and the decrement re-reads the shifted index.
                    int groupSize = groupList.size();
                    for (int i = 0; i < smallAdIdList.size(); i++) {
                        String adId = smallAdIdList.get(i);
                        for (int j = 0; j < groupSize; j++) {
                            NamedGroup namedGroup = groupList.get(j);
                            ArrayList<NamedCount> members = namedGroup.getMembers();
                            int memberSize = members.size();
                            for (int k = 0; k < memberSize; k++) {
                                NamedCount namedCount = members.get(k);
                                String name = namedCount.getName();
                                if (name.equals(adId)) {
                                    smallAdIdList.remove(adId);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                }

                int size = smallAdIdList.size();
                // More than 10 candidates are cut to 10 random ones; the first of those in result
                // order is the id returned.
                if (size > 10) {
                    List<String> groupAdList = new ArrayList<>();
                    int[] nums = randomDistinctIndices(size, 10);
                    int nums_size = nums.length;
                    for (int i = 0; i < nums_size; i++) {
                        int index = nums[i];
                        groupAdList.add(smallAdIdList.get(index));
                    }

                    int adListSize = groupAdList.size();

                    NamedGroup namedGroup = new NamedGroup();
                    namedGroup.setName(threadForumId);
                    ArrayList<NamedCount> groupData = new ArrayList<>();
                    for (int i = 0; i < adListSize; i++) {
                        NamedCount namedCount = new NamedCount();
                        namedCount.setName(groupAdList.get(i));
                        namedCount.setCount(0);
                        groupData.add(namedCount);
                        if (i == 0) {
                            groupAdId = groupAdList.get(i);
                        }
                    }
                    namedGroup.setMembers(groupData);
                    groupList.add(namedGroup);

                } else if (AppUtils.isListNotEmpty(smallAdIdList)){
                    // With 1 to 10 candidates, each pass draws a random position from the
                    // shrinking list and moves that id out. The loop count was fixed before the
                    // loop, so the list ends empty and groupAdList is a random order of all
                    // candidates. For example, 3 ids draw from 3, then 2, then 1 positions.
                    Random random = new Random();
                    List<String> groupAdList = new ArrayList<>();

                    for (int i = 0; i < size; i++) {
                        int num = random.nextInt(smallAdIdList.size());
                        groupAdList.add(smallAdIdList.get(num));
                        smallAdIdList.remove(num);
                    }

                    NamedGroup namedGroup = new NamedGroup();
                    namedGroup.setName(threadForumId);
                    ArrayList<NamedCount> groupData = new ArrayList<>();
                    int adListSize = groupAdList.size();
                    for (int i = 0; i < adListSize; i++) {
                        NamedCount namedCount = new NamedCount();
                        namedCount.setName(groupAdList.get(i));
                        namedCount.setCount(0);
                        groupData.add(namedCount);
                        // The first id in the new group is the one returned and counted.
                        if (i == 0) {
                            groupAdId = groupAdList.get(i);
                        }
                    }
                    namedGroup.setMembers(groupData);
                    groupList.add(namedGroup);
                }

                if (AppUtils.isListNotEmpty(groupList)) {
                    // The group is stored before recordDetailAdView runs, because that method
                    // reads this key from the store to raise the shown id from 0 to 1. Without
                    // that, a later call would see count 0 and pick the same id again.
                    prefsStore.put("forum_ads_id_count_day_detail", gson.toJson(groupList));
                }

            }
        }


        if (AppUtils.isNotBlank(groupAdId)) {
            // Raises the monthly detail total, which counts toward the cap of 10 once
            // loadDetailAdCounts reloads it, and the daily member for this board.
            recordDetailAdView(context, groupAdId, threadForumId);
        }

        return groupAdId;
    }

    // The names some screens call these by

    public static String forumNameById(String forumId) {
        // Gives the same result as getForumName, including "" for an unknown id.
        return getForumName(forumId);
    }

    public static String getAdsId(Context context, String threadForumId, String fullAdIdStr) {
        // Has the same effect and result as pickDetailAd, including recording the returned id as
        // shown.
        return pickDetailAd(context, threadForumId, fullAdIdStr);
    }
}
