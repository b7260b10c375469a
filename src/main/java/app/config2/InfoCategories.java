/*
 * Holds the fixed Chinese labels, on/off flag strings and paired name/ID arrays for the
 * classified-ads categories. Each NAMES array lines up by index with the IDS array under it, so
 * the label at index i goes with the ID at index i. For example, goods index 1 "家具/家居" pairs with
 * "52". The car-type pair reuses goods entries 12 and 13 ("49" and "183").
 */
package app.config2;

/**
 * Static category data for the classified ads (info) module.
 *
 * 信息分类相关静态数据
 */
public class InfoCategories {

    /** 分类名称 */
    public static final String NEWS_LABEL = "新闻";
    public static final String CHANNEL_LABEL = "频道";
    public static final String HOUSE_LABEL = "房产";
    public static final String GOODS_LABEL = "物品买卖";
    public static final String JOB_LABEL = "求职招聘";
    public static final String SECOND_HAND_CAR_LABEL = "二手车";
    public static final String OTHER_LABEL = "其他";
    public static final String ACTIVITY_LABEL = "活动";

    /**
     * Flags are kept as the strings "0" and "1", so callers compare them as strings, not as
     * numbers.
     */
    public static final String FLAG_OFF = "0";
    public static final String FLAG_ON = "1";
    public static final String HOT_SERVICE_SHOW_KEY = "hot_service_show";
    public static final String HOT_SERVICE_HIDE_KEY = "hot_service_hide";

    /** 物品买卖二级分类 */
    public static final String[] GOODS_CATEGORY_NAMES = {"全部物品", "家具/家居", "办公/设备",
            "手机通讯", "数码/平板", "电脑及配件", "家用/日用", "母婴/儿童", "宠物/周边",
            "服饰/化妆", "书本/课本", "自行车/摩托", "私人汽车", "车行汽车", "更多分类"};
    /**
     * This array and the names above both have 15 entries. Adding, removing or reordering an entry
     * in one without the other shifts every later label onto the wrong ID.
     */
    public static final String[] GOODS_CATEGORY_IDS = {"0", "52", "192", "51", "188", "50",
            "115", "105", "163", "104", "116", "187", "49", "183", "-1"};

    /** 求职招聘的二级分类 */
    public static final String[] JOB_CATEGORY_NAMES = {"全部工作", "餐饮行业", "保姆看护",
            "销售客服", "电脑相关", "教育培训", "各类工人", "保洁清洁", "美容护理", "文案助理",
            "金融财会", "其他工作"};
    /**
     * This array and the job names both have 12 entries, paired by index. Index 0 "0" goes with
     * "全部工作", and the last entry "70" goes with "其他工作".
     */
    public static final String[] JOB_CATEGORY_IDS = {"0", "65", "66", "67", "68", "69",
            "123", "121", "122", "94", "126", "70"};

    /** 二手车分类ID 私人汽车 车行汽车*/
    public static final String[] CAR_TYPE_NAMES = {"私人汽车", "车行汽车"};
    /**
     * These two IDs are the same as the goods entries for "私人汽车" and "车行汽车", so both lists point
     * to the same categories.
     */
    public static final String[] CAR_TYPE_IDS = {"49", "183"};

    /** 其他广告分类的名称和ID */
    public static final String[] AD_TYPE_NAMES = {"回国带物", "外币兑换",
            "拼车/搭车", "交友征婚", "寻人寻物", "寻求服务", "结伴出游", "其他广告"};
    /**
     * There are 8 IDs, paired by index with the 8 ad type names. For example, index 2 "155" goes
     * with "拼车/搭车".
     */
    public static final String[] AD_TYPE_IDS = {"109", "103", "155", "184", "102", "154", "185", "101"};

}
