package app.config2;

import com.selmevia.www.R;

/**
 * 分类常量类
 */
public class CategoryConstants {

    // ==================== 信息发布类型（租房、房产等）====================
    // 名称数组
    public static String[] listingTypeLabels = new String[]{"租房/合租", "房屋求租", "商业租赁", "车位/仓库", "地产出售", "土农地转让", "地产求购", "生意转让", "楼花转让", "楼花预售"};
    // 编码数组
    public static String[] listingTypeCodes = new String[]{"42", "48", "45", "194", "44", "219", "195", "196", "213", "218"};

    // ==================== 商品分类（闲置交易）====================
    // 名称数组
    public static String[] goodsCategoryLabels = new String[]{"电脑及配件", "家用电器", "手机及配件", "自行车摩托", "数码产品", "游戏装备", "办公/设备", "建材/工具", "家具家居", "书籍课本", "花草植物", "艺术收藏", "服饰/化妆", "乐器", "宠物/周边", "票务/礼卡", "母婴/儿童", "食品/海农", "休闲运动", "手表首饰", "微商商品", "求购/免费"};
    // 编码数组
    public static String[] goodsCategoryCodes = new String[]{"50", "115", "51", "187", "188", "189", "192", "193", "52", "116", "216", "191", "104", "190", "163", "117", "105", "186", "182", "229", "207", "98"};

    // ==================== 求职分类 ====================
    // 名称数组
    public static String[] jobCategoryLabels = new String[]{"餐饮行业", "保姆看护", "普工技工", "司机", "IT/互联网", "保洁清洁", "教育培训", "销售客服", "其他工作", "金融财会", "文案助理", "美容护理", "仓储物流", "医疗护理", "人事行政", "美工设计", "市场营销", "校招职位", "义工/志愿", "求职"};
    // 编码数组
    public static String[] jobCategoryCodes = new String[]{"65", "66", "123", "124", "68", "121", "69", "67", "70", "126", "94", "122", "222", "125", "220", "214", "221", "223", "197", "99"};

    // ==================== 车辆分类 ====================
    // 名称数组
    public static String[] carCategoryLabels = new String[]{"二手汽车", "品牌新车", "汽车短租", "车转lease", "汽车配件", "汽车保险", "维修保养", "驾照考牌"};

    // ==================== 图标资源映射 ====================
    // 图标资源ID数组
    public static int[] categoryIconResIds = new int[]{R.drawable.list_person_183, R.drawable.list_person_215, R.drawable.list_person_234, R.drawable.list_person_231, R.drawable.list_person_230, R.drawable.car_list_baoxian, R.drawable.car_list_qiche, R.drawable.car_list_jiazhao};
    // 与图标对应的编码数组
    public static String[] categoryIconNames = new String[]{"183", "215", "234", "231", "230", "119", "169", "64"};
}
