/*
 * Gathers the string keys under which values are saved in and read back from SharedPreferences. It
 * also holds two millisecond constants: ONE_MINUTE_MS is 1000 × 60 = 60000 and FIVE_MINUTES_MS is
 * 300000. Finally, it holds one process-wide list. Values in SharedPreferences are looked up only
 * by key string, so changing a key's text leaves anything saved under the old text unreachable.
 * Two constants with the same text would read and overwrite one shared value. Most keys are final,
 * but a few are plain static fields whose value is whatever was last assigned.
 */
package app.config2;

import app.model.FiveSlotRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Keys for SharedPreferences values.
 *
 * 用于保存SharedPreferences键值的类
 */
public class PrefKeys {

    /**
     * One mutable list shared by every caller in the process. It starts empty, and anything added
     * stays until code removes it. ArrayList is not synchronized, so adding from several threads
     * at once needs outside coordination.
     */
    public static List<FiveSlotRecord> entryList = new ArrayList<FiveSlotRecord>();

    /** 一分钟的毫秒数 */
    public static final int ONE_MINUTE_MS = 1000 * 60;

    /** 五分钟的毫秒数 */
    public static final int FIVE_MINUTES_MS = 1000 * 60 * 5;

    /** SharedPreferences 保存上次点击shangou的时间 */
    public static String LAST_TIME_CLICK_SHANGOU = "last_time_click_shangou";
    /** SharedPreferences 保存本地页面ID */
    public static final String LOCAL_PAGE_ID = "local_page_id";
    /** SharedPreferences 保存本地页面 */
    public static final String LOCAL_PAGE = "local_page";
    /** SharedPreferences 保存flashorder广告 */
    public static final String FLASHORDER_ADS = "flashorderAds";
    /** SharedPreferences 保存flashorder类型排序 */
    public static final String FLASHORDER_TYPE_SORT = "flashorderTypeSort";
    /** SharedPreferences 保存商户购物列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP_GOUWU = "tempParams_shop_gouwu";
    /** SharedPreferences 保存商户美食列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP_MEISHI = "tempParams_shop_meishi";
    /** SharedPreferences 保存商户leren列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP_LEREN = "tempParams_shop_leren";
    /** SharedPreferences 保存商户娱乐列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP_YULE = "tempParams_shop_yule";
    /** SharedPreferences 保存商户健身列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP_JIANSHEN = "tempParams_shop_jianshen";
    /** SharedPreferences 保存黄页列表的临时参数 */
    public static final String TEMP_PARAMS_YELLOW_PAGE = "tempParams_yellowPage";
    /** SharedPreferences 保存登录成功时间 */
    public static final String LAST_LOGIN_TIME = "last_login_time";
    /** SharedPreferences 保存登录成功的时间 */
    public static final String LAST_LOGIN_TIME_MILLIS = "last_login_time_millis";
    /** SharedPreferences 保存jinli 2020分享 */
    public static final String JINLI_SHARE_2020 = "jinli_share_2020";
    /** SharedPreferences 保存发送时间 */
    public static final String SEND_TIME = "send_time";
    /** SharedPreferences 保存app是否已安装apk */
    public static String installApkFlag = "is_install_apk";
    /** SharedPreferences 保存app是否显示通知提示 */
    public static final String IS_SHOW_NOTIFICATION_TIPS = "is_show_notification_tips";
    /** SharedPreferences 保存是否可以看新闻 */
    public static final String CAN_LOOK_NEWS = "can_look_news";
    /** SharedPreferences 保存app底部底部tab首页图片记录 */
    public static final String TAB_HOME_IMG_INFO = "tab_home_img_info";
    /** SharedPreferences 保存app底部底部tab首页图片上次显示时间 */
    public static final String TAB_HOME_IMG_TIME = "tab_home_img_time";
    /** SharedPreferences 保存app底部tab首页热门话题 */
    public static final String TAB_HOME_HOT_HUATI_INFO = "tab_home_hot_huati_info";
    /** SharedPreferences 保存app底部tab首页热门话题时间 */
    public static final String TAB_HOME_HOT_HUATI_TIME = "tab_home_hot_huati_time";
    /** SharedPreferences 保存上次热搜时间 */
    public static final String HOT_SEARCH_LAST_TIME = "hot_search_last_time";
    /** SharedPreferences 保存上次热搜内容 */
    public static final String HOT_SEARCH = "hot_search";
    /** SharedPreferences 保存yiqing是否显示 */
    public static final String YIQING_IS_SHOW = "yiqing_is_show";
    /** SharedPreferences 保存yiqing地址 */
    public static final String YIQING_URL = "yiqing_url";
    /** SharedPreferences 保存论坛发帖个数 */
    public static final String FORUM_POST_COUNT = "forum_post_count";
    /** 上次论坛通知数量的时间 */
    public static final String LAST_TIME_FORUM_NOTI_NUM = "last_time_forum_noti_num";
    /** 论坛通知数量 */
    public static final String FORUM_NOTI_NUM_STR = "forum_noti_num_str";
    /** SharedPreferences 保存2018抽奖活动数据 */
    public static final String KEY_CHOUJIANG_2018 = "key_choujiang_2018";
    /** SharedPreferences 保存抽红包年份 */
    public static final String CHOUHONGBAO_YEAR = "chouhongbao_year";
    /** 搜索历史记录 */
    public static final String SEARCH_HISTORY = "search_history";
    /** 搜索自动补全数据 */
    public static final String SEARCH_AUTO_DATA = "search_auto_data";
    /** 新闻Index页广告 */
    public static final String NEWS_INDEX_ADS = "news_index_ads";
    /** 论坛Index页广告 */
    public static final String BBS_INDEX_ADS = "bbs_index_ads";
    /** 设备ID */
    public static final String DEVICE_ID = "device_id";
    /** 首页广告数据 */
    public static final String APP_INDEX_ADS = "app_index_ads";
    /** app域名缓存 */
    public static final String APPDOMAINS = "appdomains";
    /** 站点缓存 */
    public static final String SITE = "site";
    /** 国内图片域名 */
    public static String CN_PIC_DOMAIN_KEY = "cnPicDomain";
    /** 服务器所在国家 */
    public static final String SERVER_COUNTRY = "server_country";
    /** 首页数据缓存 */
    public static final String HOME_DATA = "home_data";
    /** 首页分类数组缓存 */
    public static final String CLASS_ARRAY_DATA = "class_array_data";
    /** 首页分类数组缓存版本 */
    public static final String CLASS_ARRAY_VERSION = "class_array_version";
    /** 论坛分类数组缓存 */
    public static final String FORUM_ARRAY_DATA = "forum_array_data";
    /** 论坛分类数组缓存版本 */
    public static final String FORUM_ARRAY_VERSION = "forum_array_version";
    /** 论坛头部 */
    public static final String FORUM_HEADER = "forum_header";
    /** 不感兴趣的新闻 */
    public static final String NEWS_BUGAN_XINGQU = "news_bugan_xingqu";
    /** 已读新闻 */
    public static final String NEWS_READ = "news_read";
    /** 扩展用户组ID */
    public static final String KEY_EXTGROUPIDS = "key_extgroupids";
    /** 论坛新帖默认排序 */
    public static final String KEY_BBS_XINTIE_ORDER_DEFAULT = "key_bbs_xintie_order_default";
    /** 用户信息的Session ID */
    public static final String USER_SESSION_ID = "userSessionID";
    /** 用户信息的GroupId */
    public static final String GROUPID = "groupid";
    /** 用户信息中的用户头像 */
    public static final String AVATAR_URL = "avatar_url";
    /** 用户信息中的其他人的用户头像 */
    public static final String USER_OTHER_AVATAR = "user_other_avatar";
    /** 用户信息的UID */
    public static final String UID = "uid";
    /** 用户绑定的手机 */
    public static final String BIND_PHONE = "bind_phone";
    /** 用户信息的昵称 */
    public static final String USER_NICK_NAME = "user_nick_name";
    /** 用户信息的用户名 */
    public static final String USER_NAME = "user_name";
    /** 配置信息缓存 */
    public static final String SITEINFO_CONFIG = "siteinfoConfig";
    /** 是否同意隐私协议 */
    public static final String YINSI_XIEYI_AGREE = "yinsi_xieyi_agree";
    /** 隐私协议版本 */
    public static final String YINSI_XIEYI_VERSION = "yinsi_xieyi_version";
    /** 信息分类 */
    public static final String INFO_CLASS = "info_class";
    /** 新闻字体大小 */
    public static final String NEWS_TEXT_SIZE = "news_text_size";
    /** 手机型号 */
    public static final String PHONE_MODEL = "phone_model";
    /** 手机系统版本 */
    public static final String PHONE_SYSTEM_VERSION = "phone_system._version";
    /** 收藏的新闻 */
    public static final String SHOUCANG_NEWS = "shoucang_news";
    /** 收藏的论坛 */
    public static final String SHOUCANG_FORUM = "shoucang_forum";
    /** 动态 */
    public static final String DONGTAI = "dongtai";
    /** 收藏的用户 */
    public static final String SHOUCANG_PERSON = "shoucang_person";
    /** 收藏的黄页 */
    public static final String SHOUCANG_YELLOWPAGE = "shoucang_yellowpage";
    /** 登陆方式 */
    public static final String LOGINTYPE = "logintype";
    /** 自动登陆 */
    public static final String LOGIN_AUTO_KEY = "loginautokey";
    /** 验证码MD5 */
    public static final String YZM_MD5 = "yzmMD5";
    /** 首页弹窗广告 */
    public static final String HOME_DIALOG_ADS = "home_dialog_ads";
    /** 谷歌地图搜索历史 */
    public static final String GOOGLE_MAP_SEARCH_HISTROY = "google_map_search_histroy";
    /** 是否提示五星好评 */
    public static final String IS_TIPS_FIVE_GOOD = "is_tips_five_good";
    /** 下次提示五星好评的时间 */
    public static final String NEXT_TIPS_FIVE_GOOD_TIME = "next_tips_five_good_time";
    /** 基础域名IP */
    public static final String BASE_DOMAIN_IP = "base_domain_ip";
    /** 个人页表情提示 */
    public static final String PERSON_EMOJI_TIPS = "person_emoji_tips";
    /** 个人页提示时间 */
    public static final String PERSON_TIPS_TIME = "person_tips_time";
    /** 图片基础域名IP */
    public static final String BASE_DOMAIN_PIC_IP = "base_domain_pic_ip";
    /** 签到提示 */
    public static final String QIANDAO_TIPS = "qiandao_tips";
    /** 天气提示 */
    public static final String TIANQI_TIPS = "tianqi_tips";
    /** 汇率数据 */
    public static final String HUILV_DATA = "huilv_data";
    /** 天气数据 */
    public static final String TIANQI_DATA = "tianqi_data";
    /** 汇率数据上次获取时间 */
    public static final String HUILV_DATA_LAST_TIME = "huilv_data_last_time";
    /** 首页订单信息 */
    public static final String INDEX_ORDER_INFO = "index_order_info";
    /** 天气数据上次获取时间 */
    public static final String TIANQI_DATA_LAST_TIME = "tianqi_data_last_time";
    /** 首页活动 */
    public static final String INDEX_HUODONG = "index_huodong";
    /** 首页单个活动 */
    public static final String INDEX_HUODONG_ONE = "index_huodong_one";
    /** 定位国家 */
    public static final String LOCATION_COUNTRY = "locationCountry";
    /** 定位城市 */
    public static final String LOCATION_CITY = "locationCity";
    /** 定位城市ID */
    public static final String LOCATION_CITY_ID = "locationCityId";
    /** 定位地址 */
    public static final String LOCATION_ADDRESS = "locationAddress";
    /** APP更新版本比较的值 */
    public static final String APP_VERSION = "appVersion";
    /** APP更新版本比较的值 */
    public static final String APP_VERSION_BIG = "appVersion_big";
    /** APP更新版本比较的值 */
    public static final String APP_VERSION_CODE = "appVersion_code";
    /** APP上次更新时间 */
    public static final String APP_LAST_UPDATE_TIME = "appLastUpdateTime";
    /** 上次登录名 */
    public static final String LAST_LOGIN_NAME = "lastLoginName";
    /** 上次登录手机号 */
    public static final String LAST_LOGIN_PHONE = "lastLoginPhone";
    /** APP检查更新时间间隔 */
    public static final String APP_UPDATE_CHECK_TIME_SPACE = "appUpdateCheckTimeSpace";
    /** 绑定手机提示次数 */
    public static final String PHONE_BIND_TIPS_NUMS = "phoneBindTipsNums";
    /** 论坛广告位置缓存 */
    public static final String FORUM_ADS_ID_COUNT = "forum_ads_id_count";
    /** 论坛广告位置详情缓存 */
    public static final String FORUM_ADS_ID_COUNT_DETAIL = "forum_ads_id_count_detail";
    /** 论坛广告今日位置缓存 */
    public static final String FORUM_ADS_ID_COUNT_DAY = "forum_ads_id_count_day";
    /** 论坛广告今日位置详情缓存 */
    public static final String FORUM_ADS_ID_COUNT_DAY_DETAIL = "forum_ads_id_count_day_detail";
    /** 论坛广告位置缓存时间 */
    public static final String FORUM_ADS_TIME = "forum_ads_time";
    /** 论坛广告位置缓存时间详情 */
    public static final String FORUM_ADS_TIME_DETAIL = "forum_ads_time_detail";
    /** 论坛金币地址 */
    public static final String FORUM_JINBI_URL = "forum_jinbi_url";
    /**
     * Key text "flash" differs from "flashorderAds" and "flashorderTypeSort", so this value is
     * stored apart from the flashorder entries.
     */
    public static final String FLASH = "flash";
    /** 状态栏高度(px) */
    public static final String STATUS_HEIGHT_PX = "statusHeightPx";
    /** 信息首页头部新闻 */
    public static final String INFO_INDEX_NEWS_HEAD_NEWS = "info_index_news_head_news";
    /**
     * Stored under its own key next to INFO_INDEX_NEWS_HEAD_NEWS, so the two head caches are saved
     * and cleared separately.
     */
    public static final String INFO_INDEX_NEWS_HEAD_ARC = "info_index_news_head_arc";
    /** 首页上方广告缓存 */
    public static final String INFO_INDEX_AD_LIST = "info_index_ad_list";
    /** 首页上方广告缓存 新闻频道 */
    public static final String INFO_INDEX_AD_LIST_NEWS = "info_index_ad_list_news";
    /** 首页上方广告缓存 文章 */
    public static final String INFO_INDEX_AD_LIST_ARTICLE = "info_index_ad_list_article";
    /** 信息详情页上方广告缓存 */
    public static final String INFO_DETAIL_AD_TOP = "info_detail_ad_top";
    /** 信息详情页下方广告缓存 */
    public static final String INFO_DETAIL_AD_BOTTOM = "info_detail_ad_bottom";
    /** 信息详情页相关广告缓存 */
    public static final String INFO_DETAIL_AD_RELATION = "info_detail_ad_relation";
    /** dp首页 */
    public static final String DP_INDEX = "dp_index";
    /** 店铺首页 */
    public static final String DIANPU_INDEX = "dianpuindex";
    /** 每小时黄页发布数量 */
    public static final String PER_YP_POST_COUNT_HOUR = "per_yp_post_count_hour";
    /** 黄页发布时间(小时) */
    public static final String PER_YP_POST_TIME_HOUR = "per_yp_post_time_hour";
    /** 黄页发布时间(分钟) */
    public static final String PER_YP_POST_TIME_MINUTE = "per_yp_post_time_minute";
    /** 获取用户组时间 */
    public static final String GET_GROUP_TIME = "get_group_time";
    /** 底部信息 */
    public static final String FOOT_INFO = "foot_info";
    /** 新闻显示类型 */
    public static final String NEWS_SHOW_TYPE = "news_show_type";
    /** 屏蔽新闻 */
    public static final String PINGBI_NEWS = "pingbi_news";
    /** 屏蔽信息 */
    public static final String PINGBI_INFO = "pingbi_info";
    /** 屏蔽论坛 */
    public static final String PINGBI_FORUM = "pingbi_forum";
    /** 屏蔽资料库 */
    public static final String PINGBI_FORUM_ZILIAO = "pingbi_forum_ziliao";
    /** 屏蔽商户 */
    public static final String PINGBI_SHOP = "pingbi_shop";
    /** 屏蔽商户评价 */
    public static final String PINGBI_SHOP_PINGJIA = "pingbi_shop_pingjia";
    /** 是否显示引导 */
    public static final String IS_SHOW_GUIDE = "is_show_guide";
    /** 是否显示礼品中心引导 */
    public static final String SHOW_GIFT_CENTER_GUIDE = "show_gift_center_guide";
    /** 首页shangou引导 */
    public static final String HOME_SHANGOU_GUIDE = "home_shangou_guide";
    /** 收藏的商户 */
    public static final String SHOUCANG_SHOP = "shoucang_shop";
    /** 收藏的商户评价 */
    public static final String SHOUCANG_SHOP_PINGJIA = "shoucang_shop_pingjia";
    /** 点赞的商户 */
    public static final String ZAN_SHOP = "zan_shop";
    /** 点赞的论坛 */
    public static final String ZAN_FORUM = "zan_forum";
    /** 商户访问时间 */
    public static final String SHOP_VISIT_TIME = "shop_visit_time";
    /** 新闻活动ID */
    public static final String NEWS_HUODONG_ID = "news_huodong_id";
    /** 商户活动 */
    public static final String SHOP_HUODONG = "shop_huodong";
    /** 商户活动关闭 */
    public static final String SHOP_HUODONG_CLOSE = "shop_huodong_close";
    /** 美食活动 */
    public static final String FOOD_HUODONG = "food_huodong";
    /** 专题商户 */
    public static final String ZHUANTI_SHOP_KEY = "zhuanti_shop_key";
    /** 专题网页 */
    public static final String ZHUANTI_WEBVIEW_KEY = "zhuanti_webview_key";
    /** 论坛活动ID */
    public static final String FORUM_HUODONG_ID = "forum_huodong_id";
    /** 首页活动ID */
    public static final String HOME_HUODONG_ID = "home_huodong_id";
    /** shangou类型 */
    public static final String SHANGOU_TYPE = "shangou_type";
    /** 首页shangou图标地址 */
    public static String SHANGOU_ICON_URL = "home_shangou_icon_url";
    /** 首页shangou底部图标地址 */
    public static String SHANGOU_BOTTOM_ICON_URL = "home_shangou_bottom_icon_url";
    /** 启动广告 */
    public static final String START_ADS = "start_ads";
    /** 启动广告是否已获取 */
    public static final String START_ADS_HAVE_GET = "start_ads_have_get";
    /** 启动广告时间 */
    public static final String START_ADS_TIME = "start_ads_time";
    /** 上次显示启动广告 */
    public static final String LAST_SHOW_START_ADS = "last_show_start_ads";
    /** 页数获取是否还有更多 */
    public static final String IF_HAVE_NEXT_PAGE = "ifHaveNextPage";
    /** 临时参数 */
    public static final String TEMP_PARAMS = "tempParams";
    /** 上次定位纬度 */
    public static final String LAST_LOCATION_LATITUDE = "lastLocationLatitude";
    /** 上次定位经度 */
    public static final String LAST_LOCATION_LONGITUDE = "lastLocationLongitude";
    /** 商户列表的临时参数 */
    public static final String TEMP_PARAMS_SHOP = "tempParams_shop";
    /** 房产列表的临时参数 */
    public static final String TEMP_PARAMS_HOUSE = "tempParams_house";

}
