/*
 * Static lookup tables for a listing filter, read as parallel arrays: index i of a label array,
 * its code array and, where present, its drawable array all describe one option. Codes are decimal
 * strings compared with equals, so matches are exact; only parseDistrictCode matches names
 * ignoring case. Every lookup method scans front to back and returns at the first hit, so when a
 * code appears twice the earlier entry wins. The grouped tables codeGroups and nameGroups are
 * built once at class initialization from the per-category arrays. getCategoryName and
 * findCategoryPosition walk those grouped tables in row order.
 */
package app.config2;

import com.selmevia.www.R;

/**
 * Holds only static members, so all state is shared class-wide. Arrays declared without final can
 * be replaced or edited in place by any caller.
 */
public class FilterOptions2 {
    /**
     * Index i pairs with districtNamesCn[i] and districtCodes[i]. getDistrictName and
     * parseDistrictCode read this array, so it must stay at least as long as districtCodes. For
     * example, code "9" sits at index 2, which maps to "W. Vancouver".
     */
    public static final String[] districtNamesEn = {"\u5168\u90e8\u5546\u533a", "Vancouver", "W. Vancouver", "N. Vancouver",
            "Burnaby", "Richmond", "New West", "Coquitlam", "Surrey", "Langley", "Delta", "Port Moody", "White Rock", "Maple Ridge"};
    /**
     * Uses the same fourteen positions as districtNamesEn, so a view can swap label language by
     * index without changing the code it sends. None of the shown methods read this array.
     */
    public static final String[] districtNamesCn = {"\u5168\u90e8\u5546\u533a", "\u6e29\u54e5\u534e\u5e02", "\u897f\u6e29",
            "\u5317\u6e29 ", "\u672c\u62ff\u6bd4", "\u5217\u6cbb\u6587", "\u65b0\u654f\u897f", "\u9ad8\u8d35\u6797",
            "\u7d20\u91cc", "\u84dd\u91cc", "\u4e09\u89d2\u6d32", "\u7a46\u7b1b\u6e2f", "\u767d\u77f3\u9547",
            "\u67ab\u6811\u5cad"};
    /**
     * Codes are not in numeric order; a code's position, not its value, ties it to its label.
     * Index 0 holds "0", which is also what parseDistrictCode returns when no name matches, so a
     * match on the first entry and a miss both give 0.
     */
    public static final String[] districtCodes = {"0", "3", "9", "10", "4", "8", "20", "12", "13", "16", "14", "15", "21", "22"};

    /**
     * Index 0 differs from districtNamesEn; the remaining thirteen entries equal districtNamesEn
     * from index 1 on.
     */
    public static final String[] districtNamesWithHint = {"\u8bf7\u9009\u62e9\u533a\u57df", "Vancouver", "W. Vancouver", "N. Vancouver",
            "Burnaby", "Richmond", "New West", "Coquitlam", "Surrey", "Langley", "Delta", "Port Moody", "White Rock", "Maple Ridge"};
    /**
     * Index 0 holds "-1" instead of "0". findCodeIndex searches districtCodes, not this array, so
     * passing "-1" to it returns -1.
     */
    public static final String[] districtCodesWithHint = {"-1", "3", "9", "10", "4", "8", "20", "12", "13", "16", "14", "15", "21", "22"};

    /**
     * Paired by index with radiusLabels, so "2000" at index 2 goes with radiusLabels[2].
     */
    public static final String[] radiusValues = {"500", "1000", "2000", "5000"};
    public static final String[] radiusLabels = {"500\u7c73", "1000\u7c73", "2000\u7c73", "5000\u7c73"};

    /**
     * Index-aligned with mainCategoryCodes, which findMainCategoryIndex searches.
     */
    public static final String[] mainCategories = {"\u5168\u90e8", "\u7f8e\u98df", "\u4f11\u95f2\u5a31\u4e50", "\u8d2d\u7269",
            "\u4e3d\u4eba", "\u8fd0\u52a8\u5065\u8eab", "\u666f\u70b9", "\u516c\u5171\u8bbe\u65bd"};
    /**
     * Index 0 holds "0", and 0 is also the fallback in findMainCategoryIndex, so an unknown code
     * and "0" both return 0.
     */
    public static final String[] mainCategoryCodes = {"0", "1", "16", "17", "130", "142", "99", "18"};
    public static final String[] retailTypes = {"\u7f8e\u98df\u81ea\u63d0", "\u96f6\u98df\u597d\u7269",
            "\u7f8e\u5986\u4e3d\u4eba", "\u5bb6\u5c45\u751f\u6d3b", "\u767e\u8d27\u96f6\u552e"};
    /**
     * "17" appears at indexes 1, 3 and 4. findRetailTypeIndex stops at the first match, so code
     * "17" always yields 1 and the later two entries can't be reached by a code lookup.
     */
    public static final String[] retailTypeCodes = {"1", "17", "130", "17", "17"};

    public static final String[] sortOptions = {"\u667a\u80fd\u6392\u5e8f", "\u79bb\u6211\u6700\u8fd1",
            "\u8bc4\u4ef7\u6700\u597d", "\u4eba\u6c14\u6700\u9ad8", "\u6d4f\u89c8\u4eba\u6570",
            "\u4eba\u5747\u6700\u9ad8", "\u4eba\u5747\u6700\u4f4e"};
    /**
     * Codes run "1" to "7" in order, so findSortIndex returns the code minus one; for example, "3"
     * gives 2.
     */
    public static final String[] sortCodes = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * One-element table used as the first row of nameGroups, with allCode as its code twin.
     * Because it is scanned first, getCategoryName("0") resolves here before any category's own
     * "0" entry.
     */
    public static final String[] allMerchants = {"\u5168\u90e8\u5546\u5bb6"};
    public static final String[] allCode = {"0"};

    /**
     * Not final, but nameGroups captured this array reference at class initialization. Assigning a
     * new array to the field later leaves nameGroups pointing at the old one, while an edit to an
     * element in place is seen through both.
     */
    public static String[] foodCategories = {"\u5168\u90e8\u7f8e\u98df", "\u7ca4\u83dc/\u6d77\u9c9c/\u65e9\u8336",
            "\u5ddd\u83dc/\u6e58\u83dc", "\u5317\u65b9\u83dc", "\u4e0a\u6d77\u83dc", "\u53f0\u5f0f", "\u5976\u8336",
            "\u6e2f\u5f0f\u8336\u9910\u5385", "\u70e7\u70e4", "\u706b\u9505", "\u591c\u5bb5/\u5916\u5356",
            "\u7ca5/\u9762\u9986", "\u7d20\u98df", "\u81ea\u52a9\u9910", "\u897f\u5f0f\u5feb\u9910",
            "\u4e1c\u5357\u4e9a\u9910", "\u97e9\u56fd\u6599\u7406", "\u65e5\u672c\u6599\u7406",
            "\u897f\u9910\u5385", "\u9762\u5305\u897f\u997c/\u751c\u70b9", "\u5496\u5561\u5e97",
            "\u98ce\u5473\u5c0f\u5403/Food Court", "\u5176\u4ed6"};
    /**
     * Index-aligned with foodCategories. foodCategoryIds lists the same 23 codes in the same
     * order.
     */
    public static String[] foodCategoryCodes = {"0", "14", "13", "10", "9", "7", "240", "96", "15", "6", "31", "5", "113", "24",
            "30", "29", "28", "27", "26", "33", "234", "233", "34"};
    /**
     * Holds a separate final array whose labels are written out the same as foodCategories. It is
     * not a row of nameGroups, so edits to foodCategories don't reach it.
     */
    public static final String[] foodCategoryNames = {"\u5168\u90e8\u7f8e\u98df", "\u7ca4\u83dc/\u6d77\u9c9c/\u65e9\u8336",
            "\u5ddd\u83dc/\u6e58\u83dc", "\u5317\u65b9\u83dc", "\u4e0a\u6d77\u83dc", "\u53f0\u5f0f", "\u5976\u8336",
            "\u6e2f\u5f0f\u8336\u9910\u5385", "\u70e7\u70e4", "\u706b\u9505", "\u591c\u5bb5/\u5916\u5356",
            "\u7ca5/\u9762\u9986", "\u7d20\u98df", "\u81ea\u52a9\u9910", "\u897f\u5f0f\u5feb\u9910",
            "\u4e1c\u5357\u4e9a\u9910", "\u97e9\u56fd\u6599\u7406", "\u65e5\u672c\u6599\u7406",
            "\u897f\u9910\u5385", "\u9762\u5305\u897f\u997c/\u751c\u70b9", "\u5496\u5561\u5e97",
            "\u98ce\u5473\u5c0f\u5403/Food Court", "\u5176\u4ed6"};
    public static final String[] foodCategoryIds = {"0", "14", "13", "10", "9", "7", "240", "96", "15",
            "6", "31", "5", "113", "24", "30", "29", "28", "27", "26", "33", "234", "233", "34"};
    /**
     * Holds the same set of codes as foodCategoryCodes but in a different order.
     * getFoodSubcategoryName reads this array first, so any code found here, including "0" at
     * index 0, never reaches the shopping fallback.
     */
    public static String[] foodSubcategoryCodes = {"0", "13", "15", "6", "240", "33", "30", "10", "9", "14", "7", "96", "31", "5",
            "233", "29", "28", "27", "26", "234", "24", "113", "34"};
    /**
     * Paired by index with foodSubcategoryCodes; reordering one array without the other changes
     * which label a code returns.
     */
    public static String[] foodSubcategoryNames = {"\u5168\u90e8", "\u5ddd\u6e58", "\u70e7\u70e4", "\u706b\u9505", "\u5976\u8336",
            "\u751c\u70b9", "\u897f\u5f0f\u5feb\u9910", "\u5317\u65b9\u83dc", "\u4e0a\u6d77\u83dc", "\u7ca4\u5f0f",
            "\u53f0\u5f0f", "\u6e2f\u5f0f", "\u591c\u5bb5\u5916\u5356", "\u7ca5/\u9762\u9986",
            "\u98ce\u5473\u5c0f\u5403", "\u4e1c\u5357\u4e9a\u9910", "\u97e9\u56fd\u6599\u7406",
            "\u65e5\u672c\u6599\u7406", "\u897f\u9910\u5385", "\u5496\u5561\u5e97", "\u81ea\u52a9\u9910",
            "\u7d20\u98df", "\u5176\u4ed6"};
    /**
     * Ten quick-pick entries; quickFoodCodes and foodIcons use the same ten positions, with the
     * "0" entry last.
     */
    public static final String[] quickFoodNames = {"\u7ca4\u83dc/\u65e9\u8336", "\u706b\u9505", "\u5ddd\u83dc/\u6e58\u83dc",
            "\u7ca5/\u9762\u9986", "\u591c\u5bb5", "\u70e7\u70e4", "\u4e0a\u6d77\u83dc", "\u5976\u8336",
            "\u6e2f\u5f0f\u8336\u9910\u5385", "\u5168\u90e8\u7f8e\u98df"};
    public static final String[] quickFoodCodes = {"14", "6", "13", "5", "31", "15", "9", "240", "96", "0"};
    /**
     * The trailing comma inside the initializer is legal Java and adds no element, so the length
     * stays 10 to match quickFoodCodes.
     */
    public static final int[] foodIcons = {R.drawable.meishi_yuecai_new, R.drawable.meishi_huoguo_new, R.drawable.meishi_chuancai_new, R.drawable.meishi_zhou_new,
            R.drawable.meishi_yexiao_new, R.drawable.meishi_shaokao_new, R.drawable.meishi_shanghaicai_new, R.drawable.meishi_naicha_new,
            R.drawable.meishi_chacanting_new, R.drawable.meishi_all_new,};
    /**
     * Uses ten positions; foodMenuCodes repeats quickFoodCodes in the same order, and
     * foodMenuSmallIcons follows the same positions.
     */
    public static final String[] foodMenuNames = {"\u7ca4\u5f0f", "\u706b\u9505", "\u5ddd\u6e58", "\u7ca5\u9762", "\u591c\u5bb5", "\u70e7\u70e4",
            "\u4e0a\u6d77\u83dc", "\u5976\u8336", "\u6e2f\u5f0f", "\u66f4\u591a"};
    public static final String[] foodMenuCodes = {"14", "6", "13", "5", "31", "15", "9", "240", "96", "0"};
    public static final int[] foodMenuSmallIcons = {R.drawable.shop_list_home_meishi_yueshi, R.drawable.shop_list_home_meishi_huoguo, R.drawable.shop_list_home_meishi_chuan,
            R.drawable.shop_list_home_meishi_zhoumian, R.drawable.shop_list_home_meishi_yexiao, R.drawable.shop_list_home_meishi_shaokao,
            R.drawable.shop_list_home_meishi_shanghaicai, R.drawable.shop_list_home_meishi_naicha, R.drawable.shop_list_home_meishi_gangshi, R.drawable.shop_list_home_meishi_more};

    public static String[] entertainmentNames = {"\u5168\u90e8\u4f11\u95f2\u5a31\u4e50", "VR", "KTV", "\u5bc6\u5ba4\u9003\u8131",
            "\u8db3\u7597\u6309\u6469/\u6d17\u6d74", "\u684c\u6e38/\u6f2b\u753b", "\u591c\u5e97", "\u9152\u5427",
            "\u8d4c\u573aCasino", "\u7535\u5f71\u9662", "\u7f51\u5427\u7f51\u5496",
            "\u6e38\u4e50\u573a/\u7535\u73a9", "\u771f\u4ebaCS", "\u6253\u730e/\u9493\u9c7c",
            "\u5f71\u789f\u5f71\u5e26\u79df\u552e", "\u66f4\u591a\u4f11\u95f2\u5a31\u4e50"};
    /**
     * Index-aligned with entertainmentNames and a row of codeGroups. getCategoryName("35") misses
     * allCode and foodCategoryCodes, then hits index 2 here, so findCategoryPosition("35") returns
     * {2, 2}.
     */
    public static String[] entertainmentCodes = {"0", "239", "35", "126", "127", "50", "48", "47", "43", "42", "128", "41", "129", "102", "103", "104"};
    public static final String[] entertainmentLabels = {"\u5168\u90e8\u4f11\u95f2\u5a31\u4e50", "VR", "KTV", "\u5bc6\u5ba4\u9003\u8131",
            "\u8db3\u7597\u6309\u6469/\u6d17\u6d74", "\u684c\u6e38/\u6f2b\u753b", "\u591c\u5e97", "\u9152\u5427",
            "\u8d4c\u573aCasino", "\u7535\u5f71\u9662", "\u7f51\u5427\u7f51\u5496",
            "\u6e38\u4e50\u573a/\u7535\u73a9", "\u771f\u4ebaCS", "\u6253\u730e/\u9493\u9c7c",
            "\u5f71\u789f\u5f71\u5e26\u79df\u552e", "\u66f4\u591a\u4f11\u95f2\u5a31\u4e50"};
    /**
     * Holds the same codes in the same order as entertainmentCodes, paired with
     * entertainmentLabels. It is final and outside codeGroups, so the grouped lookups never read
     * it.
     */
    public static final String[] entertainmentLabelCodes = {"0", "239", "35", "126", "127", "50", "48", "47", "43", "42", "128", "41", "129", "102", "103", "104"};
    /**
     * 16 entries. The last one is -1, which is not a drawable id, so a caller must test for it
     * before loading the resource.
     */
    public static final int[] entertainmentIcons = {R.drawable.yule_all, R.drawable.yule_vr_new, R.drawable.yule_ktv, R.drawable.yule_mishi, R.drawable.yule_zuliao, R.drawable.yule_zhuoyou,
            R.drawable.yule_yedian, R.drawable.yule_jiuba, R.drawable.yule_duchang, R.drawable.yule_dianying, R.drawable.yule_wangba,
            R.drawable.yule_dianwan, R.drawable.yule_cs, R.drawable.yule_diaoyu, R.drawable.yule_yingdie, -1};
    /**
     * Four featured entries; entertainmentShortCodes, entertainmentBigIcons and
     * entertainmentSmallIcons all follow these four positions.
     */
    public static final String[] entertainmentShortNames = {"\u591c\u5e97", "KTV", "\u8db3\u7597\u6309\u6469", "\u5bc6\u5ba4\u9003\u8131"};
    public static final String[] entertainmentShortCodes = {"48", "35", "127", "126"};
    public static final int[] entertainmentBigIcons = {R.drawable.yule_yedian_big_new, R.drawable.yule_ktv_big_new, R.drawable.yule_zuliao_big_new, R.drawable.yule_mishi_big_new};
    public static final int[] entertainmentSmallIcons = {R.drawable.shop_list_home_yule_yedian, R.drawable.shop_list_home_yule_ktv,
            R.drawable.shop_list_home_yule_zuliao, R.drawable.shop_list_home_yule_mishi};

    /**
     * Ten entries aligned with leisureCodes and leisureIcons, with the "0" entry last.
     */
    public static final String[] leisureNames = {"\u7f51\u5427\u7f51\u5496", "VR", "\u684c\u6e38/\u6f2b\u753b", "\u9152\u5427",
            "\u8d4c\u573aCasino", "\u7535\u5f71\u9662", "\u771f\u4ebaCS", "\u6253\u730e/\u9493\u9c7c",
            "\u6e38\u4e50/\u7535\u73a9", "\u5168\u90e8\u5a31\u4e50"};
    public static final String[] leisureCodes = {"128", "239", "50", "47", "43", "42", "129", "102", "41", "0"};
    public static final int[] leisureIcons = {R.drawable.yule_wangba_new, R.drawable.yule_vr_new, R.drawable.yule_zhuoyou_new, R.drawable.yule_jiuba_new,
            R.drawable.yule_duchang_new, R.drawable.yule_dianying_new, R.drawable.yule_cs_new, R.drawable.yule_dalie_new, R.drawable.yule_youle_new,
            R.drawable.yule_all_new};
    public static final String[] leisureShortNames = {"\u7f51\u5427\u7f51\u5496", "VR", "\u684c\u6e38/\u6f2b\u753b", "\u9152\u5427", "\u8d4c\u573a",
            "\u7535\u5f71\u9662", "\u771f\u4ebaCS", "\u6253\u730e/\u9493\u9c7c", "\u6e38\u4e50/\u7535\u73a9",
            "\u66f4\u591a"};
    /**
     * Holds the same codes in the same order as leisureCodes, paired with leisureShortNames and
     * leisureSmallIcons.
     */
    public static final String[] leisureShortCodes = {"128", "239", "50", "47", "43", "42", "129", "102", "41", "0"};
    public static final int[] leisureSmallIcons = {R.drawable.shop_list_home_yule_wangba, R.drawable.shop_list_home_yule_vr,
            R.drawable.shop_list_home_yule_manhua, R.drawable.shop_list_home_yule_jiuba, R.drawable.shop_list_home_yule_duchang,
            R.drawable.shop_list_home_yule_dianying, R.drawable.shop_list_home_yule_cs, R.drawable.shop_list_home_yule_dalie,
            R.drawable.shop_list_home_yule_dianwan, R.drawable.shop_list_home_yule_more};

    public static String[] shoppingNames = {"\u5168\u90e8\u8d2d\u7269", "\u7efc\u5408\u8d2d\u7269\u8857\u533a",
            "\u670d\u9970\u978b\u5305", "\u5316\u5986\u54c1\u5e97", "\u73e0\u5b9d\u9970\u54c1\u5e97",
            "\u6570\u7801\u4ea7\u54c1", "\u4e50\u5668/\u97f3\u54cd\u5e97", "\u4e66\u5e97", "\u773c\u955c\u5e97",
            "\u8fd0\u52a8\u6237\u5916", "\u9152\u7c7b\u5e97/\u9152\u5e84", "\u82b1\u5e97", "\u5ba0\u7269\u5e97",
            "\u6bcd\u5a74\u513f\u7ae5\u5e97", "\u8d85\u5e02/\u4fbf\u5229\u5e97", "\u836f\u5e97",
            "\u793c\u54c1/\u73a9\u5177\u5e97", "\u4fdd\u5065\u54c1/\u5065\u5eb7\u98df\u54c1",
            "\u5bb6\u5c45/\u88c5\u9970\u54c1", "\u6c7d\u8f66\u7528\u54c1", "\u751f\u9c9c\u6d77\u9c9c",
            "\u5176\u4ed6", "\u96f6\u98df\u751c\u54c1", "\u6210\u4eba\u7528\u54c1"};
    /**
     * Paired by index with shoppingNames and a row of codeGroups, so getCategoryName and
     * findCategoryPosition resolve these codes.
     */
    public static String[] shoppingCodes = {"0", "65", "52", "53", "57", "61", "63", "56", "62", "58", "55", "59", "107", "60", "66",
            "174", "235", "236", "237", "238", "241", "67", "242", "243"};
    /**
     * Equals shoppingCodes except that "237" and "236" trade places at indexes 17 and 18. It is
     * read together with shoppingLabels in getFoodSubcategoryName and in altCodeGroups. For
     * example, "237" is found at index 17 here and returns shoppingLabels[17].
     */
    public static String[] shoppingCodeAlt = {"0", "65", "52", "53", "57", "61", "63", "56", "62", "58", "55", "59", "107", "60", "66",
            "174", "235", "237", "236", "238", "241", "67", "242", "243"};
    public static String[] shoppingLabels = {"\u5168\u90e8\u8d2d\u7269", "\u7efc\u5408\u5546\u573a",
            "\u670d\u9970\u978b\u5305", "\u5316\u5986\u54c1\u5e97", "\u73e0\u5b9d\u9970\u54c1",
            "\u6570\u7801\u4ea7\u54c1", "\u4e50\u5668/\u97f3\u54cd", "\u4e66\u5e97", "\u773c\u955c\u5e97",
            "\u8fd0\u52a8\u6237\u5916", "\u9152\u7c7b/\u9152\u5e84", "\u82b1\u5e97", "\u5ba0\u7269\u5e97",
            "\u6bcd\u5a74/\u513f\u7ae5", "\u8d85\u5e02/\u4fbf\u5229\u5e97", "\u836f\u5e97",
            "\u793c\u54c1/\u73a9\u5177", "\u5bb6\u5c45/\u88c5\u9970", "\u4fdd\u5065\u54c1",
            "\u6c7d\u8f66\u7528\u54c1", "\u751f\u9c9c\u6d77\u9c9c", "\u5176\u4ed6", "\u96f6\u98df\u751c\u54c1",
            "\u6210\u4eba\u7528\u54c1"};
    /**
     * Four featured shopping entries; shoppingDistrictCodes and shoppingDistrictIcons follow the
     * same positions.
     */
    public static final String[] shoppingDistrictNames = {"\u7efc\u5408\u8857\u533a", "\u670d\u9970\u978b\u5305", "\u6570\u7801\u4ea7\u54c1",
            "\u5316\u5986\u54c1\u5e97"};
    public static final String[] shoppingDistrictCodes = {"65", "52", "61", "53"};
    public static final int[] shoppingDistrictIcons = {R.drawable.shopping_jiequ, R.drawable.shopping_fushi, R.drawable.shopping_shuma, R.drawable.shopping_huazhuang};
    /**
     * Ten entries aligned with shoppingSubCodes, shoppingIcons and shoppingSmallIcons, with "0"
     * last.
     */
    public static final String[] shoppingSubNames = {"\u670d\u9970\u978b\u5305", "\u4fbf\u5229\u8d85\u5e02", "\u5bb6\u5c45\u88c5\u9970",
            "\u6570\u7801\u7535\u5b50", "\u73e0\u5b9d\u9996\u9970", "\u8fd0\u52a8\u88c5\u5907",
            "\u533b\u836f\u7528\u54c1", "\u5ba0\u7269\u5546\u5e97", "\u7f8e\u5986\u62a4\u80a4",
            "\u5168\u90e8\u5206\u7c7b"};
    public static final String[] shoppingSubCodes = {"52", "66", "237", "61", "57", "58", "174", "107", "53", "0"};
    public static final int[] shoppingIcons = {R.drawable.shopping_fushi_new, R.drawable.shopping_bianli_new, R.drawable.shopping_jiaju_new,
            R.drawable.shopping_shuma_new, R.drawable.shopping_zhubao_new, R.drawable.shopping_yundong_new,
            R.drawable.shopping_yiyao_new, R.drawable.shopping_chongwu_new, R.drawable.shopping_meizhuang_new, R.drawable.shopping_all_new};
    public static final int[] shoppingSmallIcons = {R.drawable.shop_list_home_gouwu_fushi, R.drawable.shop_list_home_gouwu_chaoshi,
            R.drawable.shop_list_home_gouwu_jiaju, R.drawable.shop_list_home_gouwu_shuma, R.drawable.shop_list_home_gouwu_zhubao,
            R.drawable.shop_list_home_gouwu_yundong, R.drawable.shop_list_home_gouwu_yiyao, R.drawable.shop_list_home_gouwu_chongwu,
            R.drawable.shop_list_home_gouwu_hufu, R.drawable.shop_list_home_gouwu_all};

    public static String[] beautyNames = {"\u5168\u90e8\u4e3d\u4eba", "\u7f8e\u53d1", "\u745c\u4f3d", "\u821e\u8e48", "\u7f8e\u5bb9/SPA",
            "\u7eb9\u8eab/\u7eb9\u7ee3/\u7eb9\u7709", "\u4e2a\u6027\u5199\u771f", "\u7626\u8eab/\u5851\u5f62",
            "\u5fae\u6574\u5f62", "\u795b\u75d8", "\u7f8e\u7532\u7f8e\u776b"};
    /**
     * Index-aligned with beautyNames. The same array object is a row of both codeGroups and
     * altCodeGroups, so an in-place edit shows up through both.
     */
    public static String[] beautyCodes = {"0", "131", "132", "133", "134", "136", "137", "138", "139", "140", "141"};
    /**
     * Ten entries in a different order from beautyNames, aligned with beautyShortCodes and
     * beautyIcons; "0" has no entry here.
     */
    public static final String[] beautyShortNames = {"\u7f8e\u53d1", "\u7f8e\u5bb9/SPA", "\u533b\u5b66\u7f8e\u5bb9", "\u7f8e\u7532\u7f8e\u776b",
            "\u821e\u8e48", "\u745c\u4f3d", "\u4e2a\u6027\u5199\u771f", "\u7eb9\u8eab/\u7eb9\u7ee3",
            "\u7626\u8eab/\u5851\u5f62", "\u795b\u75d8"};
    public static final String[] beautyShortCodes = {"131", "134", "139", "141", "133", "132", "137", "136", "138", "140"};
    public static final int[] beautyIcons = {R.drawable.shop_list_home_liren_meifa, R.drawable.shop_list_home_liren_spa,
            R.drawable.shop_list_home_liren_yixue, R.drawable.shop_list_home_liren_meijia,
            R.drawable.shop_list_home_liren_wudao, R.drawable.shop_list_home_liren_yujia,
            R.drawable.shop_list_home_liren_xiezhen, R.drawable.shop_list_home_liren_wenshen,
            R.drawable.shop_list_home_liren_shoushen, R.drawable.shop_list_home_liren_qudou};

    public static String[] sportsNames = {"\u5168\u90e8\u8fd0\u52a8\u5065\u8eab", "\u6e38\u6cf3\u9986",
            "\u7fbd\u6bdb\u7403\u9986", "\u53f0\u7403\u9986", "\u4f53\u80b2\u573a\u9986",
            "\u6b66\u672f\u573a\u9986", "\u7bee\u7403\u573a", "\u4fdd\u9f84\u7403\u9986",
            "\u9ad8\u5c14\u592b\u573a", "\u8db3\u7403\u573a", "\u6ed1\u96ea\u573a", "\u7f51\u7403\u573a",
            "\u4e52\u4e53\u7403\u9986", "\u9a6c\u672f\u573a", "\u58c1\u7403\u9986", "\u6500\u5ca9\u9986",
            "\u5c04\u7bad\u9986", "\u6e9c\u51b0\u573a", "\u5065\u8eab\u4e2d\u5fc3", "\u7403\u7c7b\u8fd0\u52a8",
            "\u66f4\u591a\u8fd0\u52a8\u573a\u9986"};
    /**
     * Paired with sportsNames. "143" and "232" sit near the end rather than in numeric order, so
     * position, not value, links a code to its label.
     */
    public static String[] sportsCodes = {"0", "144", "147", "148", "149", "150", "151", "152", "153", "154", "155", "156", "157", "158", "159", "160", "161", "162",
            "143", "232", "163"};
    public static final String[] sportsShortNames = {"\u5065\u8eab\u4e2d\u5fc3", "\u6b66\u672f\u573a\u9986", "\u7bee\u7403\u573a",
            "\u9ad8\u5c14\u592b\u573a", "\u4e52\u4e53\u7403\u9986", "\u6e38\u6cf3\u9986", "\u7f51\u7403\u573a",
            "\u9a6c\u672f\u573a", "\u6e9c\u51b0\u573a", "\u8db3\u7403\u573a", "\u4f53\u80b2\u573a\u9986",
            "\u7fbd\u6bdb\u7403\u9986", "\u58c1\u7403\u9986", "\u4fdd\u9f84\u7403\u9986",
            "\u5168\u90e8\u5206\u7c7b"};
    /**
     * Fifteen entries aligned with sportsShortNames and sportsIcons, ending with "0".
     */
    public static final String[] sportsShortCodes = {"143", "150", "151", "153", "157", "144", "156", "158", "162", "154", "149", "147", "159", "152", "0"};
    public static final int[] sportsIcons = {R.drawable.shop_list_home_jianshen_zhongxin, R.drawable.shop_list_home_jianshen_wushu,
            R.drawable.shop_list_home_jianshen_lanqiu, R.drawable.shop_list_home_jianshen_gaoerfu,
            R.drawable.shop_list_home_jianshen_ppqiu, R.drawable.shop_list_home_jianshen_yongyou,
            R.drawable.shop_list_home_jianshen_wangqiu, R.drawable.shop_list_home_jianshen_mashu,
            R.drawable.shop_list_home_jianshen_liubing, R.drawable.shop_list_home_jianshen_zuqiu,
            R.drawable.shop_list_home_jianshen_tiyu, R.drawable.shop_list_home_jianshen_yumao,
            R.drawable.shop_list_home_jianshen_biqiu, R.drawable.shop_list_home_jianshen_baoling,
            R.drawable.shop_list_home_jianshen_all};

    public static String[] scenicNames = {"\u5168\u90e8\u666f\u70b9", "\u81ea\u7136\u98ce\u5149", "\u516c\u56ed",
            "\u7279\u8272\u666f\u533a", "\u57ce\u5e02\u89c2\u5149", "\u5c55\u9986\u5c55\u89c8",
            "\u52a8\u690d\u7269\u56ed", "\u5176\u4ed6\u666f\u70b9"};
    public static String[] scenicCodes = {"0", "164", "165", "166", "167", "168", "172", "100"};
    public static final String[] scenicShortNames = {"\u5168\u90e8\u666f\u70b9", "\u81ea\u7136\u98ce\u5149", "\u516c\u56ed",
            "\u7279\u8272\u666f\u533a", "\u57ce\u5e02\u89c2\u5149", "\u5c55\u9986\u5c55\u89c8",
            "\u52a8\u690d\u7269\u56ed", "\u5176\u4ed6\u666f\u70b9"};
    /**
     * Holds the same codes in the same order as scenicCodes; it is final and not referenced by the
     * grouped tables.
     */
    public static final String[] scenicShortCodes = {"0", "164", "165", "166", "167", "168", "172", "100"};

    public static String[] publicFacilityNames = {"\u5168\u90e8\u516c\u5171\u8bbe\u65bd", "\u793e\u533a\u4e2d\u5fc3",
            "\u533b\u9662", "\u8bca\u6240", "\u94f6\u884c", "\u56fe\u4e66\u9986", "\u5bfa\u5e99", "\u4ea4\u901a",
            "\u52a0\u6cb9\u7ad9", "\u901a\u4fe1\u8425\u4e1a\u5385", "\u5927\u5b66", "\u4e13\u79d1\u9662\u6821",
            "ESL\u9662\u6821", "\u5c0f\u5b66", "\u4e2d\u5b66", "\u653f\u5e9c\u673a\u6784",
            "\u91d1\u878d\u673a\u6784", "\u533b\u7597\u673a\u6784"};
    /**
     * Paired by index with publicFacilityNames, 18 entries each, and placed last in codeGroups, so
     * a code missing from every earlier row is checked here last.
     */
    public static String[] lifeServiceCodes = {"0", "68", "173", "175", "176", "177", "178", "69", "179", "180", "70", "227", "228", "230", "229", "71", "72", "73"};

    // Code and name tables per main category, in the order of mainCategories
    public static String[][] codeGroups = {allCode, foodCategoryCodes, entertainmentCodes, shoppingCodes, beautyCodes, sportsCodes, scenicCodes, lifeServiceCodes};
    /**
     * Must keep the same shape as codeGroups. getCategoryName reads nameGroups[i][j] at the
     * position where codeGroups[i][j] matched, so a shorter inner array here would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String[][] nameGroups = {allMerchants, foodCategories, entertainmentNames, shoppingNames, beautyNames, sportsNames, scenicNames, publicFacilityNames};
    /**
     * Two of its five rows are null and none of the shown methods read it, so any loop over it has
     * to skip the null rows.
     */
    public static String[][] altCodeGroups = {foodSubcategoryCodes, null, beautyCodes, null, shoppingCodeAlt};
    /**
     * Row-by-row partner of altCodeGroups, with null in the same two slots; each non-null row has
     * the same length as the code row beside it.
     */
    public static String[][] altNameGroups = {foodSubcategoryNames, null, beautyNames, null, shoppingLabels};

    /**
     * Linear scan of districtCodes that returns the position of code, or -1 when absent. A null
     * code never matches, because equals on a non-null string returns false for null. For example,
     * "4" is at index 4, so the result is 4.
     */
    public static int findCodeIndex(String code) {
        for (int i = 0, len = districtCodes.length; i < len; i++) {
            if (districtCodes[i].equals(code)) return i;
        }
        return -1;
    }

    /**
     * Same scan as findCodeIndex, but returns the English name at the match, or an empty string
     * when there is none. "20" is found at index 6 and yields "New West".
     */
    public static String getDistrictName(String code) {
        for (int i = 0, len = districtCodes.length; i < len; i++) {
            if (districtCodes[i].equals(code)) return districtNamesEn[i];
        }
        return "";
    }

    /**
     * Walks the rows in order, and the codes within each row in order, then returns the name at
     * the same [i][j] in nameGroups. Because allCode comes first, "0" resolves to allMerchants[0].
     * "14" misses row 0 and matches foodCategoryCodes[1], returning foodCategories[1]. An unknown
     * or null code gives an empty string.
     */
    public static String getCategoryName(String code) {
        for (int i = 0; i < codeGroups.length; i++) {
            for (int j = 0; j < codeGroups[i].length; j++) {
                if (codeGroups[i][j].equals(code)) return nameGroups[i][j];
            }
        }
        return "";
    }

    /**
     * Returns the position of code in mainCategoryCodes, defaulting to 0 on a miss, so the result
     * is never negative and can index mainCategories directly. For example, "130" gives 4.
     */
    public static int findMainCategoryIndex(String code) {
        int index = 0;
        for (int i = 0, len = mainCategoryCodes.length; i < len; i++) {
            if (mainCategoryCodes[i].equals(code)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Follows the same pattern over retailTypeCodes: a miss gives 0, and "130" gives 2.
     */
    public static int findRetailTypeIndex(String code) {
        int index = 0;
        for (int i = 0, len = retailTypeCodes.length; i < len; i++) {
            if (retailTypeCodes[i].equals(code)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns a new two-element array {row, index} locating code in codeGroups, or null when it is
     * absent, so callers must check for null before reading it. "0" always gives {0, 0} because
     * allCode is scanned first. The row index lines up with nameGroups, so
     * nameGroups[pos[0]][pos[1]] is the matching label.
     */
    public static int[] findCategoryPosition(String code) {
        for (int i = 0; i < codeGroups.length; i++) {
            for (int j = 0; j < codeGroups[i].length; j++) {
                if (codeGroups[i][j].equals(code)) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    /**
     * Looks up a label in two stages: foodSubcategoryCodes with foodSubcategoryNames first, then
     * shoppingCodeAlt with shoppingLabels, returning an empty string if neither holds the code.
     * The calls are code.equals(...), so unlike the other lookups a null code throws
     * NullPointerException. For example, "14" is found at index 9 of the food array, while "237"
     * misses it and is found at index 17 of shoppingCodeAlt.
     */
    public static String getFoodSubcategoryName(String code) {
        for (int i = 0, len = foodSubcategoryCodes.length; i < len; i++) {
            if (code.equals(foodSubcategoryCodes[i])) return foodSubcategoryNames[i];
        }
        for (int i = 0, len = shoppingCodeAlt.length; i < len; i++) {
            if (code.equals(shoppingCodeAlt[i])) return shoppingLabels[i];
        }
        return "";
    }

    /**
     * Matches name against districtNamesEn ignoring case and parses the code at that index, so
     * "richmond" hits index 5 and returns 8. A miss, a null name or a match on the first entry all
     * return 0, since that entry's code is "0". Integer.parseInt would throw NumberFormatException
     * if a district code were not a plain integer string.
     */
    public static int parseDistrictCode(String name) {
        for (int i = 0; i < districtNamesEn.length; i++) {
            if (districtNamesEn[i].equalsIgnoreCase(name)) {
                return Integer.parseInt(districtCodes[i]);
            }
        }
        return 0;
    }

    /**
     * Returns the position of code in sortCodes, or -1 when it is absent; a non-negative result
     * indexes sortOptions directly.
     */
    public static int findSortIndex(String code) {
        for (int i = 0; i < sortCodes.length; i++) {
            if (sortCodes[i].equals(code)) return i;
        }
        return -1;
    }
}
