/*
 * Holds the current listing filter as static fields shared across the whole process, so any screen
 * can read or change category, region, keyword, price range, sort, paging and the numeric id
 * selectors, while reset() reassigns them all.
 */
package app.common;

public class FilterState {	
	public static String categoryId = "0";
	public static String categoryName = "";
	public static String regionId = "0";
	public static String regionName = "";
	public static String typeName = "全部信息";
	public static String keyword = "";
	public static int pageIndex = 1;
	public static boolean hasMore = true;
	
	
	public static int minPrice = 0;
	public static int maxPrice = 0;
	public static int sortField = -1;
	
	public static int cityId = -1;
	public static int districtId = -1;
	public static int streetId = -1;
	public static String regionLabel = "区域";
	
	public static int levelId = -1;
	public static int areaId = -1;
	public static int orderId = -1;
	
	public static String statusCode = "0";
	public static String sourceCode = "0";
	public static String versionCode = "1";
	
	
	
	/**
	 * Call before building a new query so no earlier selection leaks into it; the numeric ids go
	 * back to -1, pageIndex to 1 and hasMore to true.
	 */
	public static void reset(){
		categoryId = "0";
		categoryName = "0";
		regionId = "0";
		regionName = "";
		typeName = "全部信息";
		keyword = "";
		pageIndex = 1;
		hasMore = true;
		
		minPrice = 0;
		maxPrice = 0;
		sortField = -1;
		
		cityId = -1;
		districtId = -1;
		streetId = -1;
		regionLabel = "区域";
		
		levelId = -1;
		areaId = -1;
		orderId = -1;
		
		
		statusCode = "0";
		sourceCode = "0";
		versionCode = "1";
	}
}
