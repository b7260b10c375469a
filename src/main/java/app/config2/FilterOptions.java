package app.config2;

/**
 * Filter tables of the new-condo list (HouseList and its three drop-down panels
 * FragmentHouseAreaList, FragmentHouseStatusList, FragmentHousePriceList). Each label array is
 * parallel to its code array; index 0 is "all" with code "0", the value house/list receives when
 * nothing is picked. The codes are sent as the "area", "status" and "price" parameters.
 */
public class FilterOptions {
    /**
     * The cities of the classified infos (YellowPageData.areaNamesZh / areaIds), so that a house
     * and an info of one city carry the same area code.
     */
    public static final String[] CITY_LABELS = YellowPageData.areaNamesZh;
    public static final String[] CITY_CODES = YellowPageData.areaIds;

    public static final String[] STATUS_LABELS = {"全部状态", "在售", "即将开盘", "售罄"};
    public static final String[] STATUS_CODES = {"0", "1", "2", "3"};

    /**
     * Total price bands in Canadian dollars (万 = 10,000).
     */
    public static final String[] PRICE_LABELS = {"不限", "60万以下", "60-100万", "100-150万", "150-200万", "200万以上"};
    public static final String[] PRICE_CODES = {"0", "1", "2", "3", "4", "5"};
}
