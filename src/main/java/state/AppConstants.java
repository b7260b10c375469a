package state;

/**
 * The shop list's filter choice (category, sort, area and their picked indexes) and its paging,
 * kept for the process so that the list opens again as it was left; reset() goes back to "all".
 */
public class AppConstants {

    public static String categoryId = "0";
    public static String subCategoryId = "0";
    public static String orderBy = "1";
    public static String areaId = "0";
    public static String areaName = "区域";
    public static String sortValue = "";

    public static int typeIndex = 0;
    public static int subTypeIndex = 0;
    public static int sortSubIndex = 0;
    public static int sortSubIndex2 = 0;
    public static int subAreaIndex = 0;

    public static int pageIndex = 1;
    public static boolean hasMore = true;

    public static void reset() {
        categoryId = "0";
        subCategoryId = "0";
        orderBy = "1";
        areaId = "0";
        areaName = "区域";
        sortValue = "";
        typeIndex = 0;
        subTypeIndex = 0;
        sortSubIndex = 0;
        sortSubIndex2 = 0;
        subAreaIndex = 0;
        pageIndex = 1;
        hasMore = true;
    }
}
