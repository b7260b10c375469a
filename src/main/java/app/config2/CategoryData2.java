package app.config2;

import java.util.Arrays;

/**
 * The classified-info category tables as the home screens read them, taken from YellowPageData
 * (whose arrays Start replaces with the server's class list); refresh() takes them again after
 * such a change. categoryIds are the main categories (goods, house, job, other, lecture); the
 * "All" tables are the sub-categories of goods (serviceNamesAll), house (newsNamesAll), job
 * (marketNamesAll) and other infos (eventNamesAll); leadEventIds/subCategoryIds the lecture ones;
 * typeNames the yellow-page services' short names after "全部信息"; titles, descriptions and
 * iconIds the goods grid (without the five car categories, which have their own tiles).
 */
public class CategoryData2 {

    public static String[] categoryIds;
    public static String[] typeNames;
    public static String[] subCategoryIds;
    public static String[] serviceNamesAll;
    public static String[] serviceIdsAll;
    public static String[] newsNamesAll;
    public static String[] newsIdsAll;
    public static String[] marketNamesAll;
    public static String[] marketIdsAll;
    public static String[] eventNamesAll;
    public static String[] eventIdsAll;
    public static String[] leadEventIds;
    public static String[] titles;
    public static String[] descriptions;
    public static int[] iconIds;

    /** The goods categories before this index are the car ones. */
    public static final int FIRST_GOODS_INDEX = 5;

    static {
        refresh();
    }

    public static void refresh() {
        categoryIds = YellowPageData.mainCategoryIds;
        String[] shortNames = YellowPageData.serviceShortNames;
        typeNames = new String[shortNames.length + 1];
        typeNames[0] = "全部信息";
        System.arraycopy(shortNames, 0, typeNames, 1, shortNames.length);
        subCategoryIds = YellowPageData.lectureCategoryIds;
        leadEventIds = YellowPageData.lectureCategoryIds;
        serviceNamesAll = YellowPageData.goodsCategoryNames;
        serviceIdsAll = YellowPageData.goodsCategoryIds;
        newsNamesAll = YellowPageData.houseCategoryNames;
        newsIdsAll = YellowPageData.houseCategoryIds;
        marketNamesAll = YellowPageData.jobCategoryNames;
        marketIdsAll = YellowPageData.jobCategoryIds;
        eventNamesAll = YellowPageData.miscCategoryNames;
        eventIdsAll = YellowPageData.miscCategoryIds;
        int from = Math.min(FIRST_GOODS_INDEX, serviceNamesAll.length);
        titles = Arrays.copyOfRange(serviceNamesAll, from, serviceNamesAll.length);
        descriptions = Arrays.copyOfRange(serviceIdsAll, from, serviceIdsAll.length);
        iconIds = CategoryData.secondHandIcons;
    }
}
