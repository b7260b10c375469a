/*
 * Holds the label, id, icon and size tables that drive the category grids and tabs, as static
 * arrays kept in step by index. Arrays with initialisers are set at class load. The other name and
 * id arrays start null and are built by loadCategories from ChannelTable, CategoryData2,
 * FilterOptions2 and ForumQuotaManager, which must already hold their data. The two group tables,
 * categoryIconGroups, topNames, topIcons and tileSizes all have twelve entries, so one index picks
 * a name list, its id list, its icon list, a top label and icon, and a size pair. loadCategories
 * must run before the name or id groups are read, since until then ten of their twelve slots are
 * null.
 */
package app.config2;

import com.selmevia.www.R;

public class CategoryData {
    /**
     * Each array here without an initialiser stays null until loadCategories allocates it, and
     * names and ids of a pair always get the same length there. loadCategories replaces these
     * arrays on every call rather than refilling them, so a caller holding an old reference keeps
     * the old contents.
     */
    public static String[] foodCategoryNames;
    public static String[] foodCategoryIds;
    public static String[] entertainmentCategoryNames;
    public static String[] entertainmentCategoryIds;
    public static String[] shoppingCategoryNames;
    public static String[] shoppingCategoryIds;
    public static String[] forumTabNames;
    public static String[] forumTabIds;
    public static final int pageSize = 13;
    public static String[] monthlyRecommendNames;
    public static String[] monthlyRecommendIds;
    public static String[] channelNames;
    public static String[] channelIds;
    public static String[] serviceNames;
    public static String[] serviceIds;
    public static String[] newsNames;
    public static String[] newsIds;
    public static String[] marketNames;
    public static String[] marketIds;
    public static String[] eventNames;
    public static String[] eventIds;
    /**
     * homeTabNames and homeTabColors each hold 16 entries and are read by the same index, so
     * adding a tab means adding a colour at the same position.
     */
    public static final String[] homeTabNames = {"为你推荐", "新闻", "频道", "物品买卖", "爱车", "房屋", "求职招聘", "其他信息", "讲座/活动", "美食", "休闲娱乐", "购物", "丽人", "健身", "景点", "社区论坛"};
    public static final int[] homeTabColors = {-33280, -769226, -1499549, -6543440, -12409355, -16728876, -13312, -12933043, -1, -2818048, -10827526, -53931, -1, -1, -12552417, -33280};
    /**
     * homeTabKeys, homeTabIds and homeTabIcons form a separate six-entry parallel set. The ids are
     * not unique: indexes 0 and 4 both hold "1", so a lookup by id alone cannot tell those two
     * entries apart.
     */
    public static final String[] homeTabKeys = {"美食", "休闲娱乐", "购物", "丽人", "房屋", "求职招聘"};
    public static final String[] homeTabIds = {"1", "16", "17", "130", "1", "60"};
    public static final int[] homeTabIcons = {R.drawable.all_icon_tuijian_meishi, R.drawable.all_icon_tuijian_yule, R.drawable.all_icon_tuijian_gouwu, R.drawable.all_icon_tuijian_liren, R.drawable.all_icon_tuijian_fangwu, R.drawable.all_icon_tuijian_zhaopin};
    public static final int[] newsIcons = {R.drawable.all_icon_xinwen_tuijian, R.drawable.all_icon_xinwen_bendi, R.drawable.all_icon_xinwen_jiaguo_xinwen, R.drawable.all_icon_xinwen_huanqiu, R.drawable.all_icon_xinwen_tiyu, R.drawable.all_icon_xinwen_jiaguo_huaren};
    public static final int[] channelIcons = {R.drawable.all_icon_pindao_liuxue, R.drawable.all_icon_pindao_yimin, R.drawable.all_icon_pindao_dichan, R.drawable.all_icon_pindao_jiaoyu, R.drawable.all_icon_pindao_qiche, R.drawable.all_icon_pindao_lvyou, R.drawable.all_icon_pindao_meishi, R.drawable.all_icon_pindao_huodong, R.drawable.all_icon_pindao_muying, R.drawable.all_icon_pindao_shishang, R.drawable.all_icon_pindao_shuiwu, R.drawable.all_icon_pindao_jiuye, R.drawable.all_icon_pindao_yiliao};
    public static final int[] secondHandIcons = {R.drawable.all_icon_ershou_diannao, R.drawable.all_icon_ershou_shuma, R.drawable.all_icon_ershou_shouji, R.drawable.all_icon_ershou_youxi, R.drawable.all_icon_ershou_jiaju, R.drawable.all_icon_ershou_bangong, R.drawable.all_icon_ershou_jiancai, R.drawable.all_icon_ershou_jiayong, R.drawable.all_icon_ershou_shuben, R.drawable.all_icon_ershou_piaowu, R.drawable.all_icon_ershou_yueqi, R.drawable.all_icon_ershou_yishu, R.drawable.all_icon_ershou_fushi_huazhuang, R.drawable.all_icon_ershou_daigou, R.drawable.all_icon_ershou_xiuxian, R.drawable.all_icon_ershou_muying, R.drawable.all_icon_ershou_chongwu_yongpin, R.drawable.all_icon_ershou_huacao, R.drawable.all_icon_ershou_shipin, R.drawable.all_icon_ershou_shoubiao, R.drawable.all_icon_ershou_qiugou};
    /**
     * carCategoryNames, carCategoryIds and carIcons each have 12 entries matched by index. Unlike
     * most name and id lists they are set here rather than in loadCategories, so they are already
     * present in the group tables before loading.
     */
    public static final String[] carCategoryNames = {"4S店", "租车", "维修保养", "改装贴膜", "拖车服务", "二手汽车", "汽车配件", "转lease", "品牌新车", "自行车/摩托", "交通", "加油站"};
    public static final String[] carCategoryIds = {"11", "12", "10", "16", "71", "183", "230", "231", "215", "187", "69", "179"};
    public static final int[] carIcons = {R.drawable.all_icon_car_4s, R.drawable.all_icon_car_zuche, R.drawable.all_icon_car_weixiu, R.drawable.all_icon_car_gaizhuang, R.drawable.all_icon_car_tuoche, R.drawable.all_icon_car_siren, R.drawable.all_icon_car_peijian, R.drawable.all_icon_car_zhuan_lease, R.drawable.all_icon_car_newcar, R.drawable.all_icon_car_motuo, R.drawable.all_icon_car_jiaotong, R.drawable.all_icon_car_jiayouzhan};
    public static final int[] houseIcons = {R.drawable.all_icon_house_chuzu, R.drawable.all_icon_house_qiuzu, R.drawable.all_icon_house_bangong, R.drawable.all_icon_house_chewei, R.drawable.all_icon_house_dichan_chushou, R.drawable.all_icon_house_tudi_zhuanrang, R.drawable.all_icon_house_dichan_qiugou, R.drawable.all_icon_house_zhuanrang_touzi, R.drawable.all_icon_house_shangpu, R.drawable.all_icon_house_louhua_zhuanrang, R.drawable.all_icon_house_louhua_yushou};
    public static final int[] jobIcons = {R.drawable.all_icon_job_canyin, R.drawable.all_icon_job_baomu, R.drawable.all_icon_job_baojie, R.drawable.all_icon_job_meirong, R.drawable.all_icon_job_pugong, R.drawable.all_icon_job_siji, R.drawable.all_icon_job_cangchu, R.drawable.all_icon_job_renshi, R.drawable.all_icon_job_xiaoshou, R.drawable.all_icon_job_shichang, R.drawable.all_icon_job_it, R.drawable.all_icon_job_meigong, R.drawable.all_icon_job_wenmi, R.drawable.all_icon_job_jiaoyu, R.drawable.all_icon_job_yiliao, R.drawable.all_icon_job_jinrong, R.drawable.all_icon_job_xiaozhao, R.drawable.all_icon_job_qita, R.drawable.all_icon_job_yigong, R.drawable.all_icon_job_qiuzhi};
    public static final int[] otherIcons = {R.drawable.all_icon_other_tongcheng, R.drawable.all_icon_other_huiguo, R.drawable.all_icon_other_waibi, R.drawable.all_icon_other_xunqiu, R.drawable.all_icon_other_tongxiang, R.drawable.all_icon_other_jieban, R.drawable.all_icon_other_pinche, R.drawable.all_icon_other_xunren, R.drawable.all_icon_other_qita};
    public static final int[] foodIcons = {R.drawable.all_icon_meishi_yuecai, R.drawable.all_icon_meishi_chuancai, R.drawable.all_icon_meishi_beifangcai, R.drawable.all_icon_meishi_shanghai, R.drawable.all_icon_meishi_taiwan, R.drawable.all_icon_meishi_naicha, R.drawable.all_icon_meishi_gangshi, R.drawable.all_icon_meishi_shaokao, R.drawable.all_icon_meishi_huoguo, R.drawable.all_icon_meishi_yexiao, R.drawable.all_icon_meishi_zhou, R.drawable.all_icon_meishi_sushi, R.drawable.all_icon_meishi_zizhu, R.drawable.all_icon_meishi_xishi_kuaican, R.drawable.all_icon_meishi_dongnanya, R.drawable.all_icon_meishi_hanguo, R.drawable.all_icon_meishi_riben, R.drawable.all_icon_meishi_xicanting, R.drawable.all_icon_meishi_mianbao, R.drawable.all_icon_meishi_kafei, R.drawable.all_icon_meishi_fengwei, R.drawable.all_icon_meishi_qita};
    public static final int[] entertainmentIcons = {R.drawable.all_icon_yule_ktv, R.drawable.all_icon_yule_mishi, R.drawable.all_icon_yule_zuliao, R.drawable.all_icon_yule_zhuoyou, R.drawable.all_icon_yule_yedian, R.drawable.all_icon_yule_jiuba, R.drawable.all_icon_yule_duchang, R.drawable.all_icon_yule_dianyingyuan, R.drawable.all_icon_yule_wangba, R.drawable.all_icon_yule_youlechang, R.drawable.all_icon_yule_cs, R.drawable.all_icon_yule_dalie, R.drawable.all_icon_yule_yingdie, R.drawable.all_icon_yule_gengduo};
    /**
     * The mall name and id lists have 23 entries each, matching the 23 mallCategoryIcons. Although
     * not final, they are set at class load, so index 9 of the group tables is usable before
     * loadCategories.
     */
    public static String[] mallCategoryNames = {"综合商场", "服饰鞋包", "化妆品店", "珠宝饰品店", "数码产品", "乐器/音响店", "书店", "眼镜店", "运动户外", "酒类店/酒庄", "花店", "宠物店", "母婴儿童", "超市/便利店", "药店", "礼品/玩具店", "家居/装饰品", "保健品", "汽车用品", "生鲜海鲜", "其他", "零食甜品", "成人用品"};
    public static String[] mallCategoryIds = {"65", "52", "53", "57", "61", "63", "56", "62", "58", "55", "59", "107", "60", "66", "174", "235", "237", "236", "238", "241", "67", "242", "243"};
    public static final int[] mallCategoryIcons = {R.drawable.all_icon_gouwu_zonghe, R.drawable.all_icon_gouwu_fushi, R.drawable.all_icon_gouwu_huazhuangpin, R.drawable.all_icon_gouwu_zhubao, R.drawable.all_icon_gouwu_shuma, R.drawable.all_icon_gouwu_yueqi, R.drawable.all_icon_gouwu_shudian, R.drawable.all_icon_gouwu_yanjing, R.drawable.all_icon_gouwu_yundong, R.drawable.all_icon_gouwu_jiulei, R.drawable.all_icon_gouwu_huadian, R.drawable.all_icon_gouwu_chongwu, R.drawable.all_icon_gouwu_muying, R.drawable.all_icon_gouwu_chaoshi, R.drawable.all_icon_gouwu_yaodian, R.drawable.all_icon_gouwu_lipin, R.drawable.all_icon_gouwu_jiaju, R.drawable.all_icon_gouwu_baojianpin, R.drawable.all_icon_gouwu_qiche, R.drawable.all_icon_gouwu_shengxian, R.drawable.all_icon_gouwu_qita, R.drawable.all_icon_gouwu_lingshi, R.drawable.all_icon_gouwu_chengren};
    public static final int[] sightseeingIcons = {R.drawable.all_icon_jingdian_ziran, R.drawable.all_icon_jingdian_gongyuan, R.drawable.all_icon_jingdian_tese, R.drawable.all_icon_jingdian_chengshi, R.drawable.all_icon_jingdian_zhanguan, R.drawable.all_icon_jingdian_dongzhiwu, R.drawable.all_icon_jingdian_qita};
    /**
     * forumNames holds 31 labels while forumIcons holds 33. forumNames is not part of the group
     * tables, but forumIcons sits at index 11 of categoryIconGroups beside forumTabNames, which
     * loadCategories starts with two fixed tabs.
     */
    public static final String[] forumNames = {"欢乐灌水", "大温生活", "疫情讨论", "美食天地", "留学互助", "移民申请", "车行天下", "交友聚会", "互助问答", "摄影美拍", "网友相册", "地产楼市", "工作求职", "宠物天地", "时尚美容", "跳蚤市场", "旅游度假", "网店商城", "学习交流", "英语沙龙", "新闻讨论", "视频贴图", "体育运动", "情感日记", "游戏频道", "育婴天地", "野战CLUB", "数码电脑", "彩弹CLUB", "网站活动", "意见箱"};
    public static int[] forumIcons = {R.drawable.all_icon_luntan_xintie, R.drawable.all_icon_luntan_retie, R.drawable.all_icon_luntan_huanle, R.drawable.all_icon_luntan_dawen, R.drawable.all_icon_luntan_baoliao, R.drawable.all_icon_luntan_meishi, R.drawable.all_icon_luntan_liuxue, R.drawable.all_icon_luntan_yimin, R.drawable.all_icon_luntan_chexing, R.drawable.all_icon_luntan_jiaoyou, R.drawable.all_icon_luntan_huzhu, R.drawable.all_icon_luntan_sheying, R.drawable.all_icon_luntan_wangyou, R.drawable.all_icon_luntan_dichan, R.drawable.all_icon_luntan_gongzuo, R.drawable.all_icon_luntan_chongwu, R.drawable.all_icon_luntan_shishang, R.drawable.all_icon_luntan_tiaozao, R.drawable.all_icon_luntan_lvyou, R.drawable.all_icon_luntan_wangdian, R.drawable.all_icon_luntan_xuexi, R.drawable.all_icon_luntan_yingyu, R.drawable.all_icon_luntan_xinwen, R.drawable.all_icon_luntan_shipin, R.drawable.all_icon_luntan_tiyu, R.drawable.all_icon_luntan_qinggan, R.drawable.all_icon_luntan_youxi, R.drawable.all_icon_luntan_yuying, R.drawable.all_icon_luntan_yezhan, R.drawable.all_icon_luntan_shuma, R.drawable.all_icon_luntan_caidan, R.drawable.all_icon_luntan_wangzhan, R.drawable.all_icon_luntan_yijian};
    // The null entries here are filled in by loadCategories().
    public static String[][] categoryNameGroups = {monthlyRecommendNames, channelNames, serviceNames, carCategoryNames, newsNames, marketNames, eventNames, foodCategoryNames, entertainmentCategoryNames, mallCategoryNames, shoppingCategoryNames, forumTabNames};
    /**
     * These initialisers copy the field values at class load. At that point only the car and mall
     * arrays are set, so just indexes 3 and 9 are non-null. Later assignments to the fields do not
     * reach into these arrays, which is why loadCategories builds new ones.
     */
    public static String[][] categoryIdGroups = {monthlyRecommendIds, channelIds, serviceIds, carCategoryIds, newsIds, marketIds, eventIds, foodCategoryIds, entertainmentCategoryIds, mallCategoryIds, shoppingCategoryIds, forumTabIds};
    /**
     * categoryIconGroups is final and built once, since every icon array it lists already has its
     * values. Its order must match the twelve-slot order of the name and id groups, topNames,
     * topIcons and tileSizes. For example, index 10 pairs sightseeingIcons with
     * shoppingCategoryNames, which loadCategories fills from FilterOptions2.scenicShortNames.
     */
    public static final int[][] categoryIconGroups = {newsIcons, channelIcons, secondHandIcons, carIcons, houseIcons, jobIcons, otherIcons, foodIcons, entertainmentIcons, mallCategoryIcons, sightseeingIcons, forumIcons};
    public static final int[] topIcons = {R.drawable.all_icon_top_xinwen, R.drawable.all_icon_top_pindao, R.drawable.all_icon_top_ershou, R.drawable.all_icon_top_car, R.drawable.all_icon_top_house, R.drawable.all_icon_top_job, R.drawable.all_icon_top_qita, R.drawable.all_icon_top_food, R.drawable.all_icon_top_yule, R.drawable.all_icon_top_gouwu, R.drawable.all_icon_top_jingdian, R.drawable.all_icon_top_luntan};
    public static final String[] topNames = {"新闻", "频道", "物品买卖", "爱车", "房屋", "求职招聘", "其他信息", "美食", "休闲娱乐", "购物", "景点", "社区论坛"};
    /**
     * Twelve two-int pairs, one per group index; the second value is 39 everywhere except index
     * 10, which has 33. Reading an index past 11 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][] tileSizes = {new int[]{84, 39}, new int[]{138, 39}, new int[]{219, 39}, new int[]{135, 39}, new int[]{84, 39}, new int[]{57, 39}, new int[]{96, 39}, new int[]{78, 39}, new int[]{123, 39}, new int[]{150, 39}, new int[]{69, 33}, new int[]{102, 39}};

    /**
     * Builds the ten non-final name and id pairs by copying slices from the source tables, adding
     * fixed leading entries and label overrides, then rebuilds both group tables so they point at
     * the new arrays. Each pair is sized from its names source but also reads the matching ids
     * source at the same positions, so an ids array shorter than its names array throws
     * ArrayIndexOutOfBoundsException. Calling it again allocates fresh arrays.
     */
    public static void loadCategories() {
        // Slot 0 of the source is not copied; it is overwritten with a fixed label and id "0", so
        // the result has the same length as allLabelsNews. An empty allLabelsNews makes the write
        // to slot 0 throw.
        int noOfMonthlyRecommend = ChannelTable.allLabelsNews.length;
        monthlyRecommendNames = new String[noOfMonthlyRecommend];
        monthlyRecommendIds = new String[noOfMonthlyRecommend];
        monthlyRecommendNames[0] = "本月推荐";
        monthlyRecommendIds[0] = "0";
        for (int i = 1; i < noOfMonthlyRecommend; ++i) {
            monthlyRecommendNames[i] = ChannelTable.allLabelsNews[i];
            monthlyRecommendIds[i] = ChannelTable.allIdsNews[i];
        }
        // The first study entry is dropped, so the result is one shorter than the source. An empty
        // source gives a size of -1 and a NegativeArraySizeException.
        int noOfChannels = ChannelTable.allLabelsStudy.length - 1;
        channelNames = new String[noOfChannels];
        channelIds = new String[noOfChannels];
        for (int i = 0; i < noOfChannels; ++i) {
            // replace removes every occurrence of the substring, so a label "X频道" becomes "X",
            // while a label that does not contain it is kept unchanged.
            channelNames[i] = ChannelTable.allLabelsStudy[i + 1].replace(
                    "频道", "");
            channelIds[i] = ChannelTable.allIdsStudy[i + 1];
        }
        // The first five service entries are skipped. With 12 source entries, serviceNames gets 7,
        // taken from indexes 5 to 11; fewer than five entries make the size negative and the
        // allocation throws.
        int noOfServices = CategoryData2.serviceNamesAll.length - 5;
        serviceNames = new String[noOfServices];
        serviceIds = new String[noOfServices];
        for (int i = 0; i < noOfServices; ++i) {
            serviceNames[i] = CategoryData2.serviceNamesAll[i + 5];
            serviceIds[i] = CategoryData2.serviceIdsAll[i + 5];
        }
        // News and market lists are copied element by element into new arrays of the same length,
        // so changing a slot of newsNames or marketNames does not affect the CategoryData2 arrays.
        int noOfNews = CategoryData2.newsNamesAll.length;
        newsNames = new String[noOfNews];
        newsIds = new String[noOfNews];
        for (int i = 0; i < noOfNews; ++i) {
            newsNames[i] = CategoryData2.newsNamesAll[i];
            newsIds[i] = CategoryData2.newsIdsAll[i];
        }
        int noOfMarket = CategoryData2.marketNamesAll.length;
        marketNames = new String[noOfMarket];
        marketIds = new String[noOfMarket];
        for (int i = 0; i < noOfMarket; ++i) {
            marketNames[i] = CategoryData2.marketNamesAll[i];
            marketIds[i] = CategoryData2.marketIdsAll[i];
        }
        // Events get one leading slot more than the source. With 3 source events, eventNames has 4
        // entries: slot 0 holds the fixed label and the first leadEventIds entry, and
        // eventNamesAll[0] lands in slot 1. leadEventIds must have at least one entry.
        int noOfEvent = CategoryData2.eventNamesAll.length + 1;
        eventNames = new String[noOfEvent];
        eventIds = new String[noOfEvent];
        eventNames[0] = "讲座/活动";
        eventIds[0] = CategoryData2.leadEventIds[0];
        for (int i = 0; i < noOfEvent - 1; ++i) {
            eventNames[i + 1] = CategoryData2.eventNamesAll[i];
            eventIds[i + 1] = CategoryData2.eventIdsAll[i];
        }
        // The first food filter entry is skipped, so output index i reads source index i + 1.
        int noOfFoodCategory = FilterOptions2.foodCategoryNames.length - 1;
        foodCategoryNames = new String[noOfFoodCategory];
        foodCategoryIds = new String[noOfFoodCategory];
        for (int i = 0; i < noOfFoodCategory; ++i) {
            foodCategoryNames[i] = FilterOptions2.foodCategoryNames[i + 1];
            // The overrides test the output index, so they replace source entries 1, 19 and 21.
            // Only the name changes; the id at that slot is still copied from the source, and an
            // override whose index lies past the end never runs.
            if (i == 0)
                foodCategoryNames[i] = "粤菜早茶";// 修改名称
            if (i == 18)
                foodCategoryNames[i] = "面包/甜品店";
            if (i == 20)
                foodCategoryNames[i] = "风味小吃";
            foodCategoryIds[i] = FilterOptions2.foodCategoryIds[i + 1];
        }
        // The first two entertainment labels are skipped, so output index i reads source index i +
        // 2, and the overrides at 6 and 12 replace source labels 8 and 14. A source with fewer
        // than two entries makes the size negative.
        int noOfEntertainmentCategory = FilterOptions2.entertainmentLabels.length - 2;
        entertainmentCategoryNames = new String[noOfEntertainmentCategory];
        entertainmentCategoryIds = new String[noOfEntertainmentCategory];
        for (int i = 0; i < noOfEntertainmentCategory; ++i) {
            entertainmentCategoryNames[i] = FilterOptions2.entertainmentLabels[i + 2];
            if (i == 6)
                entertainmentCategoryNames[i] = "赌场";
            if (i == 12)
                entertainmentCategoryNames[i] = "影碟租售";
            entertainmentCategoryIds[i] = FilterOptions2.entertainmentLabelCodes[i + 2];
        }
        // The shopping lists come from scenicShortNames and scenicShortCodes, again skipping the
        // first entry, so output index i reads source index i + 1.
        int noOfShoppingCategory = FilterOptions2.scenicShortNames.length - 1;
        shoppingCategoryNames = new String[noOfShoppingCategory];
        shoppingCategoryIds = new String[noOfShoppingCategory];
        for (int i = 0; i < noOfShoppingCategory; ++i) {
            shoppingCategoryNames[i] = FilterOptions2.scenicShortNames[i + 1];
            shoppingCategoryIds[i] = FilterOptions2.scenicShortCodes[i + 1];
        }
        // Two fixed tabs come first, both with id "0", followed by every sub-forum shifted up by
        // two; for example, sub-forum 0 lands at tab 2. Because the ids repeat, callers have to
        // tell the two fixed tabs apart by index.
        int noOfForumTab = ForumQuotaManager.subForumNames.length + 2;
        forumTabNames = new String[noOfForumTab];
        forumTabIds = new String[noOfForumTab];
        forumTabNames[0] = "新帖";
        forumTabNames[1] = "热帖";
        forumTabIds[0] = "0";
        forumTabIds[1] = "0";
        for (int i = 2; i < noOfForumTab; ++i) {
            forumTabNames[i] = ForumQuotaManager.subForumNames[i - 2];
            forumTabIds[i] = ForumQuotaManager.subForumIds[i - 2];
        }
        // This rebuild must stay after every assignment above, since the arrays are read from the
        // fields at this point. Its order must match categoryIconGroups, topNames, topIcons and
        // tileSizes, so a new group needs an entry at the same index in each of them.
        categoryNameGroups = new String[][]{monthlyRecommendNames, channelNames, serviceNames, carCategoryNames, newsNames, marketNames, eventNames, foodCategoryNames, entertainmentCategoryNames, mallCategoryNames, shoppingCategoryNames, forumTabNames};
        categoryIdGroups = new String[][]{monthlyRecommendIds, channelIds, serviceIds, carCategoryIds, newsIds, marketIds, eventIds, foodCategoryIds, entertainmentCategoryIds, mallCategoryIds, shoppingCategoryIds, forumTabIds};
    }
}
