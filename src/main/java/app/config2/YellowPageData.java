/*
 * Holds the lookup tables for areas, distances, listing categories and a service directory as
 * parallel static arrays, where entry i of a names array labels entry i of the matching ids array,
 * and turns them into row lists. The static initializer fills every table once. attachPendingItems
 * can then append extra subcategories to a few services, and resetCategoryGroups puts the
 * subcategory groups back to their initial arrays. buildCategoryItems flattens five posting groups
 * into records with a running index. buildCategoryRows walks topCategoryMemberIds to emit header,
 * service and subcategory rows, and also refills topCategoryList and the idx list on
 * FragmentYellowpageList_New, so its output depends on what attachPendingItems or
 * resetCategoryGroups last left in the subcategory groups.
 */
package app.config2;

import com.quarevex.FragmentYellowpageList_New;
import com.selmevia.www.R;

import app.model.CardInfo;
import app.model.TimedRetryConfig;
import app.model.BaseRecord;

import java.util.ArrayList;

public class YellowPageData {
    /**
     * areaNamesEn, areaNamesZh and areaIds are parallel 20-entry arrays with the all-areas choice
     * at index 0 (id "0"); the ids are not in numeric order, so match names to ids by position,
     * not by value.
     */
    public static String[] areaNamesEn;
    public static String[] areaNamesZh;
    public static String[] areaIds;
    /**
     * Both scope pairs map two labels to the same values "0" and "1".
     */
    public static final String[] cityScopeLabels;
    public static final String[] cityScopeValues;
    public static final String[] scopeLabels;
    public static final String[] scopeValues;
    /**
     * distanceLabels, distanceRanges and distanceValues are parallel five-entry arrays; every
     * range pair starts with -1, and its second number equals the distance value except at index
     * 0, where the range is {-1, -1} while the value is "0".
     */
    public static final String[] distanceLabels;
    public static final int[][] distanceRanges;
    public static final String[] distanceValues;
    /**
     * Same area list with a prompt at index 0 (id "-1"), but 19 entries and no Sunshine Coast or
     * id "20", so positions match areaIds only up to Victoria at 17; Other is index 19 in areaIds
     * and 18 here.
     */
    public static String[] areaNamesWithPrompt;
    public static String[] areaIdsWithPrompt;
    /**
     * The order goods, housing, jobs, other, lectures is also the order of categoryIdGroups and
     * categoryNameGroups, so index k here selects group k there.
     */
    public static String[] mainCategoryNames;
    public static String[] mainCategoryIds;
    public static String[] goodsCategoryNames;
    public static String[] goodsCategoryIds;
    public static String[] houseCategoryNames;
    public static String[] houseCategoryIds;
    /**
     * houseSubCategoryNames, houseSubCategoryIds and houseIconIds are parallel three-entry arrays,
     * and every id also appears in houseCategoryIds.
     */
    public static final String[] houseSubCategoryNames;
    public static final String[] houseSubCategoryIds;
    public static final int[] houseIconIds;
    public static String[] jobCategoryNames;
    public static String[] jobCategoryIds;
    /**
     * jobShortNames, jobShortIds and jobIconIds are parallel six-entry arrays; their ids all come
     * from jobCategoryIds, with "电脑相关" sharing id "68" with "IT/互联网".
     */
    public static final String[] jobShortNames;
    public static final String[] jobShortIds;
    public static final int[] jobIconIds;
    public static String[] miscCategoryNames;
    public static String[] miscCategoryIds;
    public static String[] lectureCategoryNames;
    public static String[] lectureCategoryIds;
    /**
     * The groups hold references to the arrays above, not copies, so writing an element through a
     * group changes the named array too.
     */
    public static String[][] categoryIdGroups;
    public static String[][] categoryNameGroups;
    /**
     * serviceCategoryNames, serviceSubcategoryNames, serviceShortNames and serviceIds are parallel
     * 39-entry arrays; the service at index i owns slot i of subcategoryNameGroups and
     * subcategoryIdGroups.
     */
    public static String[] serviceCategoryNames;
    public static String[] serviceSubcategoryNames;
    public static String[] serviceShortNames;
    public static String[] serviceIds;
    /**
     * Each per-service names array below has an ids array of the same length; the ids only mean
     * something within their own service and repeat elsewhere, e.g. "42" is a language subcategory
     * and also a house category.
     */
    public static final String[] accommodationNames;
    public static final String[] accommodationIds;
    public static final String[] movingNames;
    public static final String[] movingIds;
    public static final String[] driverServiceNames;
    public static final String[] driverServiceIds;
    public static final String[] cleaningNames;
    public static final String[] cleaningIds;
    public static final String[] carRentalNames;
    public static final String[] carRentalIds;
    public static final String[] drivingSchoolNames;
    public static final String[] drivingSchoolIds;
    public static final String[] carRepairNames;
    public static final String[] carRepairIds;
    public static final String[] plumbingNames;
    public static final String[] plumbingIds;
    public static final String[] babyCareNames;
    public static final String[] babyCareIds;
    public static final String[] logisticsNames;
    public static final String[] logisticsIds;
    public static final String[] phoneServiceNames;
    public static final String[] phoneServiceIds;
    public static final String[] webDesignNames;
    public static final String[] webDesignIds;
    public static final String[] weddingNames;
    public static final String[] weddingIds;
    public static final String[] travelNames;
    public static final String[] travelIds;
    public static final String[] immigrationNames;
    public static final String[] immigrationIds;
    public static final String[] languageNames;
    public static final String[] languageIds;
    public static final String[] schoolNames;
    public static final String[] schoolIds;
    public static final String[] tutoringNames;
    public static final String[] tutoringIds;
    public static final String[] musicTrainingNames;
    public static final String[] musicTrainingIds;
    public static final String[] artTrainingNames;
    public static final String[] artTrainingIds;
    public static final String[] sportsTrainingNames;
    public static final String[] sportsTrainingIds;
    public static final String[] financeNames;
    public static final String[] financeIds;
    public static final String[] propertyNames;
    public static final String[] propertyIds;
    public static final String[] securityNames;
    public static final String[] securityIds;
    public static final String[] interiorNames;
    public static final String[] interiorIds;
    public static final String[] antiqueNames;
    public static final String[] antiqueIds;
    public static final String[] religionNames;
    public static final String[] religionIds;
    public static final String[] gardeningNames;
    public static final String[] gardeningIds;
    public static final String[] taxNames;
    public static final String[] taxIds;
    public static final String[] insuranceNames;
    public static final String[] insuranceIds;
    public static final String[] legalNames;
    public static final String[] legalIds;
    public static final String[] phoneRepairNames;
    public static final String[] phoneRepairIds;
    public static final String[] healthProductNames;
    public static final String[] healthProductIds;
    public static final String[] foodDeliveryNames;
    public static final String[] foodDeliveryIds;
    public static final String[] petServiceNames;
    public static final String[] petServiceIds;
    public static final String[] petTradeNames;
    public static final String[] petTradeIds;
    public static final String[] medicalNames;
    public static final String[] medicalIds;
    public static final String[] massageNames;
    public static final String[] massageIds;
    public static final String[] beautyNames;
    public static final String[] beautyIds;
    public static final String[] adultNames;
    public static final String[] adultIds;
    /**
     * Slot i must stay aligned with serviceIds[i], so the order differs from declaration order at
     * the pet entries: petTradeNames is slot 33 and petServiceNames slot 34; attachPendingItems
     * replaces slots in these outer arrays.
     */
    public static String[][] subcategoryNameGroups;
    public static String[][] subcategoryIdGroups;
    /**
     * Five ids, each also present in houseCategoryIds.
     */
    public static final String[] houseShortcutIds;
    /**
     * pendingParentIds, propertyInsuranceNames and pendingLabels are read in step by
     * attachPendingItems, so the last two must be at least as long as the first;
     * pendingCategoryIds and pendingSubcategoryIds are not read by any method here.
     */
    public static String[] pendingParentIds;
    public static String[] pendingCategoryIds;
    public static String[] pendingSubcategoryIds;
    public static String[] propertyInsuranceNames;
    public static String[] pendingLabels;
    /**
     * In each names/ids/flags triple the flag is one of mainCategoryIds ("1" housing, "4" goods,
     * "60" jobs, "100" other, "164" lectures), which buildCategoryItems stores through setName;
     * houseRentIds repeats houseCategoryIds in the same order.
     */
    public static String[] houseRentNames;
    public static String[] houseRentIds;
    public static String[] houseRentFlags;
    /**
     * Three parallel 24-entry arrays, every flag "4".
     */
    public static String[] secondHandGoodsNames;
    public static String[] secondHandGoodsIds;
    public static String[] secondHandFlags;
    /**
     * Five car entries, also flagged "4" as goods.
     */
    public static String[] carNames;
    public static String[] carIds;
    public static String[] carFlags;
    /**
     * jobIds repeats jobCategoryIds in the same order, 20 entries, all flagged "60".
     */
    public static String[] jobNames;
    public static String[] jobIds;
    public static String[] jobFlags;
    /**
     * Only the first activity carries the lecture flag "164"; the other eight carry "100".
     */
    public static String[] activityNames;
    public static String[] activityIds;
    public static String[] activityFlags;
    /**
     * topCategoryNames, topCategoryIconIds and topCategoryMemberIds are parallel 11-entry arrays;
     * each member list holds service ids, and its order sets the order of service rows under that
     * header in buildCategoryRows.
     */
    public static final String[] topCategoryNames;
    /**
     * Replaced by buildCategoryRows, after which it holds only the names of top categories that
     * produced a header row.
     */
    public static ArrayList<String> topCategoryList;
    public static final int[] topCategoryIconIds;
    public static final String[][] topCategoryMemberIds;
    public static String currentKeyword;

    static {
        areaNamesEn = new String[]{"所有地区", "Burnaby", "Richmond", "Vancouver", "West Vancouver", "North Vancouver", "Surrey", "New Westminster", "Coquitlam", "Port Coquitlam", "Delta", "Langley", "Port Moody", "Maple Ridge", "Abbotsford", "Whistler", "White Rock", "Victoria", "Sunshine Coast", "Other"};
        areaNamesZh = new String[]{"全部区域", "本拿比", "列治文", "温哥华", "西温", "北温", "素里", "新西敏", "高桂林", "高桂林港", "三角洲", "兰里", "满地宝", "枫树岭", "阿博斯福", "威士拿", "白石镇", "维多利亚", "阳光海岸", "其他地区"};
        areaIds = new String[]{"0", "1", "4", "5", "6", "7", "10", "3", "2", "13", "8", "9", "17", "14", "15", "16", "11", "18", "20", "12"};
        cityScopeLabels = new String[]{"全城", "附近"};
        cityScopeValues = new String[]{"0", "1"};
        scopeLabels = new String[]{"商区", "附近"};
        scopeValues = new String[]{"0", "1"};
        distanceLabels = new String[]{"附近", "500米", "1000米", "2000米", "5000米"};
        distanceRanges = new int[][]{new int[]{-1, -1}, new int[]{-1, 500}, new int[]{-1, 1000}, new int[]{-1, 2000}, new int[]{-1, 5000}};
        distanceValues = new String[]{"0", "500", "1000", "2000", "5000"};
        areaNamesWithPrompt = new String[]{"请选择区域", "Burnaby", "Richmond", "Vancouver", "West Vancouver", "North Vancouver", "Surrey", "New Westminster", "Coquitlam", "Port Coquitlam", "Delta", "Langley", "Port Moody", "Maple Ridge", "Abbotsford", "Whistler", "White Rock", "Victoria", "Other"};
        areaIdsWithPrompt = new String[]{"-1", "1", "4", "5", "6", "7", "10", "3", "2", "13", "8", "9", "17", "14", "15", "16", "11", "18", "12"};
        mainCategoryNames = new String[]{"物品买卖", "房屋信息", "求职招聘", "其他信息", "讲座/活动/演唱会赛事"};
        mainCategoryIds = new String[]{"4", "1", "60", "100", "164"};
        goodsCategoryNames = new String[]{"二手汽车", "汽车短租", "汽车配件", "品牌新车", "自行车/摩托", "电脑及配件", "数码产品", "手机通讯", "游戏装备", "家具家居", "办公/设备", "建材/工具", "家用电器", "书籍课本", "票务/礼卡", "乐器", "艺术收藏", "微商商品", "服饰/化妆", "休闲运动", "母婴/儿童", "宠物/周边", "花草植物", "食品/海农", "手表/首饰", "求购/免费"};
        goodsCategoryIds = new String[]{"183", "234", "230", "215", "187", "50", "188", "51", "189", "52", "192", "193", "115", "116", "117", "190", "191", "207", "104", "182", "105", "163", "216", "186", "229", "98"};
        houseCategoryNames = new String[]{"租房/合租", "求租", "商业租赁", "车位仓库", "地产出售", "土农地转让", "地产求购", "转让/投资", "楼花转让", "楼花预售"};
        houseCategoryIds = new String[]{"42", "48", "45", "194", "44", "219", "195", "196", "213", "218"};
        houseSubCategoryNames = new String[]{"出租/合租", "商业租赁", "楼花预售"};
        houseSubCategoryIds = new String[]{"42", "45", "218"};
        houseIconIds = new int[]{R.drawable.house_chuzu, R.drawable.house_bangong, R.drawable.house_dichan};
        jobCategoryNames = new String[]{"餐饮行业", "保姆看护", "保洁清洁", "美容护理", "普工技工", "司机", "仓储物流", "人事行政", "销售客服", "市场营销", "IT/互联网", "美工设计", "文案助理", "教育培训", "医疗护理", "金融财会", "校招职位", "其他工作", "义工/志愿", "求职"};
        jobCategoryIds = new String[]{"65", "66", "121", "122", "123", "124", "222", "220", "67", "221", "68", "214", "94", "69", "125", "126", "223", "70", "197", "99"};
        jobShortNames = new String[]{"餐饮行业", "保洁清洁", "销售客服", "文案助理", "电脑相关", "教育培训"};
        jobShortIds = new String[]{"65", "121", "67", "94", "68", "69"};
        jobIconIds = new int[]{R.drawable.jobs_canyin, R.drawable.jobs_baojie, R.drawable.jobs_xiaoshou, R.drawable.jobs_wenmi, R.drawable.jobs_diannao, R.drawable.jobs_jiaoyu};
        miscCategoryNames = new String[]{"回国带物", "外币兑换", "寻求服务", "同乡会", "结伴出游", "出行拼车", "寻人寻物", "其他广告"};
        miscCategoryIds = new String[]{"109", "103", "154", "225", "185", "155", "102", "101"};
        lectureCategoryNames = new String[]{"讲座/活动/演唱会赛事"};
        lectureCategoryIds = new String[]{"164"};
        // These group arrays store the current values of the fields they list, so they must be
        // built after those fields are assigned; placed earlier they would hold nulls.
        categoryIdGroups = new String[][]{goodsCategoryIds, houseCategoryIds, jobCategoryIds, miscCategoryIds, lectureCategoryIds};
        categoryNameGroups = new String[][]{goodsCategoryNames, houseCategoryNames, jobCategoryNames, miscCategoryNames, lectureCategoryNames};
        serviceCategoryNames = new String[]{"短租旅馆/学生寄宿", "搬家搬运/运输", "接送/代驾/周边游", "清洁/地毯/垃圾", "车行经销商/租车/运车", "驾照教练/练车/路试/考牌", "汽车维修/拖车/改装/保养", "水暖电工/通渠/维修", "月子/托儿/保姆", "物流快递/报关/仓储", "手机/网络/电视数码", "网站建设/设计印刷", "摄影视频/美妆/婚庆", "旅游/机票/出海", "移民/留学/签证", "语言辅导", "公立/私立院校", "辅导/补习/培训", "音乐/舞蹈培训", "美术绘画培训", "瑜伽/健身/运动培训", "汇款换汇/金融/数字货币", "地产/贷款/物业经纪", "验屋/监控/开锁服务", "建筑装修/新屋承建", "家居家具/电器/建材", "风水/命理/福地", "园艺/除虫", "会计税务", "理财投资/各类保险", "法律索赔/告票/公证翻译", "电脑手机维修/生意设备", "精品店/鲜花/保健品/特产", "宠物买卖/用品", "宠物美容/寄养/宠物医院", "医疗诊所/中医/牙医", "推拿按摩/足疗保健", "医美/美容/美发/美甲", "餐饮美食/外卖私厨"};
        serviceSubcategoryNames = new String[]{"短租旅馆/学生寄宿", "搬家搬运/运输", "接送/代驾/周边游", "清洁/地毯/垃圾", "车行经销商/租车/运车", "驾照教练/练车/路试/考牌", "汽车维修/拖车/改装/保养", "水暖电工/通渠/维修", "月子/托儿/保姆", "物流快递/报关/仓储", "手机/网络/电视数码", "网站建设/设计印刷", "摄影视频/美妆/婚庆", "旅游/机票/出海", "移民/留学/签证", "语言辅导", "公立/私立院校", "辅导/补习/培训", "音乐/舞蹈培训", "美术绘画培训", "瑜伽/健身/运动培训", "汇款换汇/金融/数字货币", "地产/贷款/物业经纪", "验屋/监控/开锁服务", "建筑装修/新屋承建", "家居家具/电器/建材", "风水/命理/福地", "园艺/除虫", "会计税务", "理财投资/各类保险", "法律索赔/告票/公证翻译", "电脑手机维修/生意设备", "精品店/鲜花/保健品/特产", "宠物买卖/用品", "宠物美容/寄养/宠物医院", "医疗诊所/中医/牙医", "推拿按摩/足疗保健", "医美/美容/美发/美甲", "餐饮美食/外卖私厨"};
        serviceShortNames = new String[]{"短租旅馆", "搬家运输", "接送包车", "清洁服务", "买车租车", "驾照教练", "汽车维修", "水暖电工", "托儿保姆", "仓储物流", "手机网络", "网站设计", "摄影婚庆", "机票游艇", "留学移民", "雅思托福", "高中大学", "辅导补习", "音乐舞蹈", "美术绘画", "运动培训", "金融换汇", "地产相关", "房屋安全", "建筑装修", "家居建材", "风水命理", "园艺除虫", "会计报税", "理财保险", "律师公证", "数码维修", "礼物商品", "宠物买卖", "宠物相关", "医疗诊所", "按摩足疗", "医美美容", "私厨外卖"};
        serviceIds = new String[]{"128", "96", "210", "81", "150", "82", "169", "135", "129", "202", "151", "211", "173", "133", "79", "145", "171", "168", "165", "203", "204", "174", "162", "180", "132", "212", "209", "161", "142", "181", "170", "175", "160", "227", "172", "83", "167", "226", "201"};
        accommodationNames = new String[]{"短租旅馆", "学生寄宿"};
        accommodationIds = new String[]{"95", "126"};
        movingNames = new String[]{"搬家搬运", "精搬钢琴"};
        movingIds = new String[]{"4", "5"};
        driverServiceNames = new String[]{"机场接送", "周边游", "酒后代驾", "外出包车"};
        driverServiceIds = new String[]{"6", "7", "186", "187"};
        cleaningNames = new String[]{"室内清洁", "清理垃圾", "室外清洁"};
        cleaningIds = new String[]{"21", "24", "226"};
        carRentalNames = new String[]{"车行4S店", "租车服务", "运车回国"};
        carRentalIds = new String[]{"11", "12", "13"};
        drivingSchoolNames = new String[]{"练车考牌", "商业驾照"};
        drivingSchoolIds = new String[]{"64", "228"};
        carRepairNames = new String[]{"维修保养", "汽车防盗", "改装贴膜", "拖车服务"};
        carRepairIds = new String[]{"10", "15", "16", "71"};
        plumbingNames = new String[]{"水暖通渠", "电工煤气", "家居维修"};
        plumbingIds = new String[]{"23", "97", "131"};
        babyCareNames = new String[]{"月嫂月子餐", "保姆家政", "幼教托儿"};
        babyCareIds = new String[]{"50", "51", "52"};
        logisticsNames = new String[]{"快递服务", "仓库仓储", "物流运输"};
        logisticsIds = new String[]{"80", "94", "149"};
        phoneServiceNames = new String[]{"手机计划", "网络/电视", "电器数码"};
        phoneServiceIds = new String[]{"36", "104", "169"};
        webDesignNames = new String[]{"平面/软件设计", "设计印刷", "网站建设", "软件制作"};
        webDesignIds = new String[]{"37", "67", "92", "188"};
        weddingNames = new String[]{"摄影摄像", "婚纱租赁", "婚礼策划", "化妆跟妆"};
        weddingIds = new String[]{"82", "173", "191", "192"};
        travelNames = new String[]{"旅游机票", "代办签证", " 游艇出海"};
        travelIds = new String[]{"96", "105", "168"};
        immigrationNames = new String[]{"留学移民"};
        immigrationIds = new String[]{"39"};
        languageNames = new String[]{"雅思/托福/思培", "其他语种"};
        languageIds = new String[]{"42", "230"};
        schoolNames = new String[]{"大学院校", "中小学"};
        schoolIds = new String[]{"115", "229"};
        tutoringNames = new String[]{"补习学校", "私人家教", "论文辅导", "职业培训"};
        tutoringIds = new String[]{"45", "107", "127", "231"};
        musicTrainingNames = new String[]{"音乐兴趣班", "舞蹈兴趣班", "专业乐器买卖"};
        musicTrainingIds = new String[]{"106", "110", "195"};
        artTrainingNames = new String[]{"绘画培训/升学", "书法班"};
        artTrainingIds = new String[]{"150", "151"};
        sportsTrainingNames = new String[]{"瑜伽塑身", "健身搏击", "球类培训", "滑雪滑冰", "户外运动"};
        sportsTrainingIds = new String[]{"152", "153", "154", "181", "225"};
        financeNames = new String[]{"汇款换汇", "各类贷款"};
        financeIds = new String[]{"66", "161"};
        propertyNames = new String[]{"贷款按揭", "房产经纪", "家居美化", "物业管理"};
        propertyIds = new String[]{"87", "99", "197", "232"};
        securityNames = new String[]{"紧急开锁", "验屋服务", "防盗监控"};
        securityIds = new String[]{"29", "88", "144"};
        interiorNames = new String[]{"室内装修", "屋顶水槽", "油漆粉刷", "门窗围栏", "室内设计", "持牌建商", "地板地毯"};
        interiorIds = new String[]{"25", "26", "27", "28", "135", "223", "227"};
        antiqueNames = new String[]{"艺术收藏", "家具专卖", "专业建材"};
        antiqueIds = new String[]{"177", "189", "190"};
        religionNames = new String[]{"佛牌", "占卜/风水", "风水福地"};
        religionIds = new String[]{"159", "184", "185"};
        gardeningNames = new String[]{"园艺", "除虫除鼠"};
        gardeningIds = new String[]{"85", "86"};
        taxNames = new String[]{"报税退税", "政府补助申请"};
        taxIds = new String[]{"53", "54"};
        insuranceNames = new String[]{"投资理财", "各类保险"};
        insuranceIds = new String[]{"55", "119"};
        legalNames = new String[]{"律师事务所", "公证/认证翻译"};
        legalIds = new String[]{"56", "118"};
        phoneRepairNames = new String[]{"手机维修", "电脑维修/组装", "生意电子设备"};
        phoneRepairIds = new String[]{"34", "35", "103"};
        healthProductNames = new String[]{"保健品", "食品/特产/海产", "鲜花植物", "精品店"};
        healthProductIds = new String[]{"129", "163", "180", "233"};
        foodDeliveryNames = new String[]{"外卖送餐", "私厨美食", "美食餐厅"};
        foodDeliveryIds = new String[]{"146", "147", "148"};
        petServiceNames = new String[]{"宠物美容", "宠物医院", "宠物寄养/训练"};
        petServiceIds = new String[]{"100", "194", "198"};
        petTradeNames = new String[]{"宠物买卖", "宠物用品买卖"};
        petTradeIds = new String[]{"200", "203"};
        medicalNames = new String[]{"医疗诊所", "牙医诊所", "听力诊所", "针灸医师", "验光配镜"};
        medicalIds = new String[]{"60", "61", "62", "63", "171"};
        massageNames = new String[]{"推拿按摩", "足疗保健"};
        massageIds = new String[]{"89", "124"};
        beautyNames = new String[]{"皮肤护理", "美睫纹绣", "美甲美发", "医学美容"};
        beautyIds = new String[]{"98", "120", "121", "196"};
        adultNames = new String[]{"成人娱乐", "成人商店", "娱乐博彩"};
        adultIds = new String[]{"90", "91", "158"};
        // Built after all per-service arrays for the same reason; resetCategoryGroups repeats this
        // exact list and must be kept in the same order.
        subcategoryNameGroups = new String[][]{accommodationNames, movingNames, driverServiceNames, cleaningNames, carRentalNames, drivingSchoolNames, carRepairNames, plumbingNames, babyCareNames, logisticsNames, phoneServiceNames, webDesignNames, weddingNames, travelNames, immigrationNames, languageNames, schoolNames, tutoringNames, musicTrainingNames, artTrainingNames, sportsTrainingNames, financeNames, propertyNames, securityNames, interiorNames, antiqueNames, religionNames, gardeningNames, taxNames, insuranceNames, legalNames, phoneRepairNames, healthProductNames, petTradeNames, petServiceNames, medicalNames, massageNames, beautyNames, foodDeliveryNames};
        subcategoryIdGroups = new String[][]{accommodationIds, movingIds, driverServiceIds, cleaningIds, carRentalIds, drivingSchoolIds, carRepairIds, plumbingIds, babyCareIds, logisticsIds, phoneServiceIds, webDesignIds, weddingIds, travelIds, immigrationIds, languageIds, schoolIds, tutoringIds, musicTrainingIds, artTrainingIds, sportsTrainingIds, financeIds, propertyIds, securityIds, interiorIds, antiqueIds, religionIds, gardeningIds, taxIds, insuranceIds, legalIds, phoneRepairIds, healthProductIds, petTradeIds, petServiceIds, medicalIds, massageIds, beautyIds, foodDeliveryIds};
        houseShortcutIds = new String[]{"42", "45", "194", "44", "196"};
        pendingParentIds = new String[]{"162", "82", "133"};
        pendingCategoryIds = new String[]{"181", "181", "181"};
        pendingSubcategoryIds = new String[]{"119", "119", "119"};
        propertyInsuranceNames = new String[]{"房屋保险", "汽车保险", "旅游保险"};
        pendingLabels = new String[]{"other_1", "other_2", "other_3"};
        houseRentNames = new String[]{"租房/合租", "房屋求租", "办公室/商铺出租", "车位仓库", "地产出售", "土地/农地转让", "地产求购", "生意转让/投资", "楼花转让", "楼花预售"};
        houseRentIds = new String[]{"42", "48", "45", "194", "44", "219", "195", "196", "213", "218"};
        houseRentFlags = new String[]{"1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
        secondHandGoodsNames = new String[]{"电脑及配件", "家用电器", "手机通讯", "自行车/摩托", "数码产品", "游戏装备", "办公/设备", "免费物品", "建材/工具", "家具家居", "书籍课本", "花草植物", "艺术收藏", "服饰箱包/鞋/化妆品", "乐器", "宠物/用品", "票务/礼卡", "母婴/儿童/玩具", "食品/海农产品", "休闲运动", "手表/首饰/奢侈品", "微商商品", "其他物品（含电子烟）", "求购物品"};
        secondHandGoodsIds = new String[]{"50", "115", "51", "187", "188", "189", "192", "224", "193", "52", "116", "216", "191", "104", "190", "163", "117", "105", "186", "182", "229", "207", "48", "98"};
        secondHandFlags = new String[]{"4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4", "4"};
        carNames = new String[]{"二手汽车", "汽车配件", "转lease", "汽车短租", "品牌新车"};
        carIds = new String[]{"183", "230", "231", "234", "215"};
        carFlags = new String[]{"4", "4", "4", "4", "4"};
        jobNames = new String[]{"餐饮行业", "保姆看护", "保洁清洁", "美容护理", "普工/技工", "司机", "仓储物流", "人事行政", "销售客服", "市场营销", "IT/互联网", "美工设计", "文案助理", "教育培训", "医疗护理", "金融财会", "校招职位", "其他工作", "义工/志愿者", "求职"};
        jobIds = new String[]{"65", "66", "121", "122", "123", "124", "222", "220", "67", "221", "68", "214", "94", "69", "125", "126", "223", "70", "197", "99"};
        jobFlags = new String[]{"60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60", "60"};
        activityNames = new String[]{"讲座/活动", "回国带物", "外币兑换", "寻求服务", "同乡会", "结伴出游", "出行拼车", "寻人寻物", "其他广告"};
        activityIds = new String[]{"164", "109", "103", "154", "225", "185", "155", "102", "101"};
        activityFlags = new String[]{"164", "100", "100", "100", "100", "100", "100", "100", "100"};
        topCategoryNames = new String[]{"生活家政", "装修维护", "搬运物流", "车辆出行", "移民留学", "教育培训", "地产服务", "商务服务", "健康生活", "丽人医美", "其他分类"};
        // Empty until buildCategoryRows fills it.
        topCategoryList = new ArrayList<>();
        topCategoryIconIds = new int[]{R.drawable.yellow_page_list_shenghuo, R.drawable.yellow_page_list_zhuangxiu, R.drawable.yellow_page_list_banyun, R.drawable.yellow_page_list_cheliang, R.drawable.yellow_page_list_yiming, R.drawable.yellow_page_list_shenghuo, R.drawable.yellow_page_list_shangwu, R.drawable.yellow_page_list_shangwu, R.drawable.yellow_page_list_shenghuo, R.drawable.yellow_page_list_liren, R.drawable.yellow_page_list_yiming};
        topCategoryMemberIds = new String[][]{new String[]{"128", "81", "129", "173", "201"}, new String[]{"135", "180", "132", "212", "161"}, new String[]{"96", "202"}, new String[]{"210", "150", "82", "169"}, new String[]{"79", "171"}, new String[]{"145", "168", "165", "203"}, new String[]{"162"}, new String[]{"151", "211", "133", "174", "142", "181", "170", "175"}, new String[]{"204", "83", "167"}, new String[]{"226"}, new String[]{"209", "160", "227", "172"}};
        currentKeyword = "";
    }

    // Appends each pending entry as an extra subcategory to the service whose id matches its parent id.
    public static void attachPendingItems() {
        // Service count comes from serviceIds, which must match the number of subcategory group
        // slots.
        int serviceCount = serviceIds.length;
        String[] parentIds = YellowPageData.pendingParentIds;
        if (parentIds != null) {
            int pendingCount = parentIds.length;
            for (int i2 = 0; i2 < pendingCount; i2++) {
                String parentId = pendingParentIds[i2];
                String pendingName = propertyInsuranceNames[i2];
                String pendingLabel = pendingLabels[i2];
                int i3 = 0;
                // Linear search of serviceIds for the parent id; a parent id that matches no
                // service is skipped without any change.
                while (i3 < serviceCount) {
                    if (!parentId.equals(serviceIds[i3])) {
                        i3++;
                        continue;
                    }
                    // Fresh arrays one longer are built and swapped into the slot, leaving the
                    // original per-service arrays untouched, which is what lets
                    // resetCategoryGroups restore them; e.g. parent "162" is serviceIds[22], so
                    // slot 22 goes from propertyIds' four entries to five, ending with id
                    // "other_1" and name "房屋保险".
                    String[] oldIds = subcategoryIdGroups[i3];
                    String[] oldNames = subcategoryNameGroups[i3];
                    int oldLength = oldIds.length;
                    int newLength = oldLength + 1;
                    String[] newIds = new String[newLength];
                    String[] newNames = new String[newLength];
                    System.arraycopy(oldIds, 0, newIds, 0, oldLength);
                    System.arraycopy(oldNames, 0, newNames, 0, oldLength);
                    // The label goes into the ids array, so the appended subcategory's id is the
                    // label string itself.
                    newIds[oldLength] = pendingLabel;
                    newNames[oldLength] = pendingName;
                    subcategoryIdGroups[i3] = newIds;
                    subcategoryNameGroups[i3] = newNames;
                    // Stops at the first matching service; each call appends again, so two calls
                    // without resetCategoryGroups between them leave two copies in each matched
                    // service.
                    break;
                }
            }
        }
    }

    /**
     * Builds one BaseRecord array per posting group in the fixed order housing, second-hand goods,
     * cars, jobs, activities, storing name as title, flag via setName, id via setCode and group
     * number via setSize; the bound 5 must equal the row count of the three local tables.
     */
    public static BaseRecord[][] buildCategoryItems() {
        String[][] groupNames = {houseRentNames, secondHandGoodsNames, carNames, jobNames, activityNames};
        String[][] groupIds = {houseRentIds, secondHandGoodsIds, carIds, jobIds, activityIds};
        String[][] groupFlags = {houseRentFlags, secondHandFlags, carFlags, jobFlags, activityFlags};
        BaseRecord[][] arrayOfArrays = new BaseRecord[5][];

        // running index also counts one slot per group before its items
        int i3 = 0;
        for (int i2 = 0; i2 < 5; i2++) {
            i3++;
            // The length comes from the names array only, so each group's ids and flags arrays
            // must be at least as long.
            int j = groupNames[i2].length;
            arrayOfArrays[i2] = new BaseRecord[j];

            for (int i1 = 0; i1 < j; i1++) {
                BaseRecord entry = new BaseRecord();
                entry.setTitle(groupNames[i2][i1]);
                entry.setName(groupFlags[i2][i1]);
                entry.setCode(groupIds[i2][i1]);
                entry.setSize(i2);
                // Worked numbers: housing items get indexes 1 to 10, goods 12 to 35, cars 37 to
                // 41, jobs 43 to 62 and activities 64 to 72, so 0, 11, 36, 42 and 63 belong to no
                // record.
                entry.setIndex(i3);
                arrayOfArrays[i2][i1] = entry;
                ++i3;
            }
        }

        return arrayOfArrays;
    }

    // Row types: 0 = top category header, 1 = service, 2 = subcategory of that service.
    public static ArrayList<TimedRetryConfig> buildCategoryRows() {
        ArrayList<TimedRetryConfig> allItems = new ArrayList<>();
        int topCategoryCount = topCategoryMemberIds.length;
        ArrayList<CardInfo> cardsTemp = new ArrayList<>();
        // The count comes from serviceCategoryNames while labels come from
        // serviceSubcategoryNames, so both must stay as long as serviceIds.
        int memberCount = serviceCategoryNames.length;
        topCategoryList = new ArrayList<>();
        int absoluteIndex = 0;
        // setRank keeps each service's original index, which still finds its subcategory slot
        // after earlier cards have been removed from cardsTemp.
        for (int i = 0; i < memberCount; ++i) {
            CardInfo alpha = new CardInfo();
            alpha.setLabel(serviceSubcategoryNames[i]);
            alpha.setRank(i);
            alpha.setCode(serviceIds[i]);
            cardsTemp.add(alpha);
        }
        // Replaced on each call; it collects the list position of every header row.
        FragmentYellowpageList_New.idx = new ArrayList<>();

        int topCategoryLoopIndex = 0;
        int titleIndex = 0;
        // Worked example: top category 0 lists "128", "81", "129", "173", "201", i.e. services 0,
        // 3, 8, 12 and 38 with 2, 3, 3, 4 and 3 subcategories, so its header sits at 0, service
        // rows at 1, 4, 8, 12 and 17, and the next header lands at 21, giving idx [0, 21, ...].
        while (topCategoryLoopIndex < topCategoryCount) {
            String[] memberIds = topCategoryMemberIds[topCategoryLoopIndex];
            int memberCountPerCategory = memberIds.length;

            int i0 = 0;
            int deltaStored = 0;

            while (i0 < memberCountPerCategory) {
                String targetId = memberIds[i0];
                int j1 = 0;

                // Searches only the cards not yet used; a member id with no remaining card
                // produces no rows.
                while (j1 < cardsTemp.size()) {
                    CardInfo candidate = cardsTemp.get(j1);
                    if (!targetId.equals(candidate.getCode())) {
                        ++j1;
                        // Resetting here is one of several places that keep absoluteIndex at 0
                        // when the subcategory loop starts.
                        absoluteIndex = 0;
                        continue;
                    }

                    // The header waits for the first matching member, so a top category whose ids
                    // match no remaining service gets no header, no topCategoryList name and no
                    // idx entry.
                    if (deltaStored == 0) {
                        TimedRetryConfig entry = new TimedRetryConfig();
                        entry.setSize(topCategoryLoopIndex);
                        entry.setIndex(titleIndex);
                        String topCategoryName = topCategoryNames[topCategoryLoopIndex];
                        entry.setTitle(topCategoryName);
                        entry.setRetryCount(0);
                        // Only the first top category's header is marked enabled.
                        if (topCategoryLoopIndex == 0) {
                            entry.setEnabled(true);
                        }
                        allItems.add(entry);
                        topCategoryList.add(topCategoryName);
                        FragmentYellowpageList_New.idx.add(titleIndex);
                        ++titleIndex;
                        deltaStored = 1;
                    }

                    TimedRetryConfig entry = new TimedRetryConfig();
                    entry.setSize(topCategoryLoopIndex);
                    entry.setIndex(titleIndex);
                    entry.setTitle(candidate.getLabel());
                    entry.setRetryCount(1);
                    // A service row carries its top category's icon resource id through setDelayMs
                    // and its own service id through setName.
                    entry.setDelayMs(topCategoryIconIds[topCategoryLoopIndex]);
                    entry.setName(targetId);
                    allItems.add(entry);
                    ++titleIndex;
                    int sizeIndex = candidate.getRank();
                    // getRank gives the service's original index, selecting its slot in both
                    // subcategory group arrays.
                    String[] currentNames = subcategoryNameGroups[sizeIndex];
                    String[] currentIds = subcategoryIdGroups[sizeIndex];
                    int entryCount = currentNames.length;
                    for (; absoluteIndex < entryCount; absoluteIndex++) {
                        TimedRetryConfig subEntry = new TimedRetryConfig();
                        subEntry.setSize(topCategoryLoopIndex);
                        subEntry.setIndex(titleIndex);
                        subEntry.setTitle(currentNames[absoluteIndex]);
                        subEntry.setRetryCount(2);
                        // Each subcategory row keeps its parent service id in name and its own id
                        // in code.
                        subEntry.setName(candidate.getCode());
                        subEntry.setCode(currentIds[absoluteIndex]);
                        // The first subcategory of each service is enabled and the last is marked
                        // last in group, so a service with one subcategory gets both flags on one
                        // row.
                        if (absoluteIndex == 0) {
                            subEntry.setEnabled(true);
                        }
                        int lastIndex = entryCount - 1;
                        if (absoluteIndex == lastIndex) {
                            subEntry.setLastInGroup(true);
                        }
                        // Last-in-section is tied to the position of the member id in the list, so
                        // it lands on the final subcategory of the last listed service only when
                        // that id matched a card.
                        if (i0 == memberCountPerCategory - 1 && absoluteIndex == lastIndex) {
                            subEntry.setLastInSection(true);
                        }
                        allItems.add(subEntry);
                        ++titleIndex;
                    }
                    // Removing the card means a service id listed under two top categories appears
                    // only under the first.
                    cardsTemp.remove(j1);
                    break;
                }

                ++i0;
                absoluteIndex = 0;
            }

            ++topCategoryLoopIndex;
            absoluteIndex = 0;
        }

        return allItems;
    }

    /**
     * Assigns new outer arrays built from the unchanged per-service arrays, which drops everything
     * attachPendingItems appended; code still holding the old outer arrays keeps the appended
     * entries.
     */
    public static void resetCategoryGroups() {
        subcategoryNameGroups = new String[][]{accommodationNames, movingNames, driverServiceNames, cleaningNames, carRentalNames, drivingSchoolNames, carRepairNames, plumbingNames, babyCareNames, logisticsNames, phoneServiceNames, webDesignNames, weddingNames, travelNames, immigrationNames, languageNames, schoolNames, tutoringNames, musicTrainingNames, artTrainingNames, sportsTrainingNames, financeNames, propertyNames, securityNames, interiorNames, antiqueNames, religionNames, gardeningNames, taxNames, insuranceNames, legalNames, phoneRepairNames, healthProductNames, petTradeNames, petServiceNames, medicalNames, massageNames, beautyNames, foodDeliveryNames};
        subcategoryIdGroups = new String[][]{accommodationIds, movingIds, driverServiceIds, cleaningIds, carRentalIds, drivingSchoolIds, carRepairIds, plumbingIds, babyCareIds, logisticsIds, phoneServiceIds, webDesignIds, weddingIds, travelIds, immigrationIds, languageIds, schoolIds, tutoringIds, musicTrainingIds, artTrainingIds, sportsTrainingIds, financeIds, propertyIds, securityIds, interiorIds, antiqueIds, religionIds, gardeningIds, taxIds, insuranceIds, legalIds, phoneRepairIds, healthProductIds, petTradeIds, petServiceIds, medicalIds, massageIds, beautyIds, foodDeliveryIds};
    }
}
