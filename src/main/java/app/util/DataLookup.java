/*
 * Maps between ids and display names held in YellowPageData's parallel static arrays: area ids
 * with English and Chinese names, main category ids with names, five sub-category id and name
 * lists, and service ids with long and short names. Each lookup is a linear scan that returns the
 * value at the matching index of a sibling array, so each pair of arrays must stay aligned index
 * by index. Misses return a fallback (0, an empty string, a default label or null) instead of
 * throwing. subTypeName, indexOfSubtype and pairAt map main category positions 0 to 4 to the
 * goods, house, job, misc and lecture lists in that order.
 */
package app.util;

import app.config2.YellowPageData;

public class DataLookup {

    /**
     * Matches the name case-insensitively against the English area names and parses the id at the
     * same index, so a non-numeric id throws NumberFormatException. A null or unknown name returns
     * 0.
     */
    public static int parseCode(String areaName) {
        for (int i = 0; i < YellowPageData.areaNamesEn.length; i++) {
            if (YellowPageData.areaNamesEn[i].equalsIgnoreCase(areaName))
                return Integer.parseInt(YellowPageData.areaIds[i]);
        }
        return 0;
    }

    /**
     * Works the other way from parseCode: compares ids case-insensitively and returns the English
     * name at that index. An unknown or null code gives an empty string, and areaNamesEn must be
     * at least as long as areaIds.
     */
    public static String nameFromCode(String code) {
        for (int i = 0; i < YellowPageData.areaIds.length; i++) {
            if (YellowPageData.areaIds[i].equalsIgnoreCase(code))
                return YellowPageData.areaNamesEn[i];
        }
        return "";
    }

    /**
     * Same scan as nameFromCode, but returns the Chinese name from areaNamesZh; the result is also
     * empty when nothing matches.
     */
    public static String descFromCode(String code) {
        for (int i = 0; i < YellowPageData.areaIds.length; i++) {
            if (YellowPageData.areaIds[i].equalsIgnoreCase(code))
                return YellowPageData.areaNamesZh[i];
        }
        return "";
    }

    /**
     * The id "0" and any unknown id both give position 0, so the caller lands on the first main
     * category in either case. A null id throws NullPointerException because equals is called on
     * it.
     */
    public static int indexOfType(String categoryId) {
        if (categoryId.equals("0")) {
            return 0;
        } else {
            for (int i = 0; i < YellowPageData.mainCategoryIds.length; i++) {
                if (categoryId.equals(YellowPageData.mainCategoryIds[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Finds the position of type among the main category ids, then looks for subCategoryId in the
     * sub-id list for that position and returns its index within that list. Positions beyond 4
     * match no case and drop to the final 0, as do unknown types and ids found in no list.
     */
    public static int indexOfSubtype(String type, String subCategoryId) {
        for (int i = 0; i < YellowPageData.mainCategoryIds.length; i++) {
            if (YellowPageData.mainCategoryIds[i].equals(type)) {
                // 未找到时继续在后面的分类中查找
                switch (i) {
                    // No case before the lecture one ends with break. A type at position 1 whose
                    // id is not in houseCategoryIds therefore goes on to search jobCategoryIds,
                    // miscCategoryIds and lectureCategoryIds, and returns the index from whichever
                    // list matches first.
                    case 0:
                        for (int k = 0; k < YellowPageData.goodsCategoryIds.length; k++) {
                            if (YellowPageData.goodsCategoryIds[k].equals(subCategoryId)) {
                                return k;
                            }
                        }
                    case 1:
                        for (int k = 0; k < YellowPageData.houseCategoryIds.length; k++) {
                            if (YellowPageData.houseCategoryIds[k].equals(subCategoryId)) {
                                return k;
                            }
                        }
                    case 2:
                        for (int k = 0; k < YellowPageData.jobCategoryIds.length; k++) {
                            if (YellowPageData.jobCategoryIds[k].equals(subCategoryId)) {
                                return k;
                            }
                        }
                    case 3:
                        for (int k = 0; k < YellowPageData.miscCategoryIds.length; k++) {
                            if (YellowPageData.miscCategoryIds[k].equals(subCategoryId)) {
                                return k;
                            }
                        }
                    case 4:
                        for (int k = 0; k < YellowPageData.lectureCategoryIds.length; k++) {
                            if (YellowPageData.lectureCategoryIds[k].equals(subCategoryId)) {
                                String subNameNew = YellowPageData.lectureCategoryNames[k];

                                return k;
                            }
                        }
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Gives the main category name for an id. "0" and unknown ids get the generic label "分类", so
     * the caller always has a string to display.
     */
    public static String typeName(String categoryId) {
        if (categoryId.equals("0")) {
            return "分类";
        } else {
            for (int i = 0; i < YellowPageData.mainCategoryIds.length; i++) {
                if (categoryId.equals(YellowPageData.mainCategoryIds[i])) {
                    return YellowPageData.mainCategoryNames[i];
                }
            }
        }
        return "分类";
    }

    /**
     * Searches every group of categoryIdGroups for the sub id and turns the first hit's group and
     * position into a [main name, sub name] pair via pairAt. Returns null when no group holds the
     * id, or when the hit lies in a group past index 4, which pairAt does not map.
     */
    public static String[] findPair(String subCategoryId) {
        for (int i = 0; i < YellowPageData.categoryIdGroups.length; i++) {
            for (int j = 0; j < YellowPageData.categoryIdGroups[i].length; j++) {
                if (YellowPageData.categoryIdGroups[i][j].equals(subCategoryId)) {
                    return pairAt(i, j);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same search as indexOfSubtype, including the carry-on into later lists, but returns
     * the sub category name instead of its index. "全部信息" is the fallback for unknown types,
     * positions beyond 4 and ids found nowhere.
     */
    public static String subTypeName(String type, String subCategoryId) {
        for (int i = 0; i < YellowPageData.mainCategoryIds.length; i++) {
            if (YellowPageData.mainCategoryIds[i].equals(type)) {
                // 未找到时继续在后面的分类中查找
                switch (i) {
                    case 0:
                        for (int k = 0; k < YellowPageData.goodsCategoryIds.length; k++) {
                            if (YellowPageData.goodsCategoryIds[k].equals(subCategoryId))
                                return YellowPageData.goodsCategoryNames[k];
                        }
                    case 1:
                        for (int k = 0; k < YellowPageData.houseCategoryIds.length; k++) {
                            if (YellowPageData.houseCategoryIds[k].equals(subCategoryId))
                                return YellowPageData.houseCategoryNames[k];
                        }
                    case 2:
                        for (int k = 0; k < YellowPageData.jobCategoryIds.length; k++) {
                            if (YellowPageData.jobCategoryIds[k].equals(subCategoryId))
                                return YellowPageData.jobCategoryNames[k];
                        }
                    case 3:
                        for (int k = 0; k < YellowPageData.miscCategoryIds.length; k++) {
                            if (YellowPageData.miscCategoryIds[k].equals(subCategoryId))
                                return YellowPageData.miscCategoryNames[k];
                        }
                    case 4:
                        for (int k = 0; k < YellowPageData.lectureCategoryIds.length; k++) {
                            if (YellowPageData.lectureCategoryIds[k].equals(subCategoryId)) {
                                String subNameNew = YellowPageData.lectureCategoryNames[k];
                                // A lecture name longer than two characters that starts with "全部"
                                // loses that prefix, so "全部X" comes back as "X". A name of exactly
                                // "全部" is returned unchanged because its length is not above 2.
                                if (subNameNew.length() > 2 && subNameNew.substring(0, 2).equals("全部")) {
                                    return YellowPageData.lectureCategoryNames[k].substring(2);
                                } else {
                                    return YellowPageData.lectureCategoryNames[k];
                                }
                            }
                        }
                        break;
                }
            }
        }
        return "全部信息";
    }

    /**
     * Returns the position of the label in areaIdsWithPrompt, or 0 for a miss, so an unknown label
     * selects the first entry.
     */
    public static int indexOfLabel(String serviceLabel) {
        for (int i = 0; i < YellowPageData.areaIdsWithPrompt.length; i++) {
            if (YellowPageData.areaIdsWithPrompt[i].equals(serviceLabel))
                return i;
        }
        return 0;
    }

    /**
     * Reads serviceIds and serviceCategoryNames as parallel arrays; the result is an empty string
     * when the id is absent.
     */
    public static String serviceCategoryName(String serviceLabelId) {
        for (int i = 0; i < YellowPageData.serviceIds.length; i++) {
            if (YellowPageData.serviceIds[i].equals(serviceLabelId)) {
                return YellowPageData.serviceCategoryNames[i];
            }
        }
        return "";
    }

    /**
     * Same scan as serviceCategoryName, but reads serviceShortNames at the matched index.
     */
    public static String serviceShortName(String serviceLabelId) {
        for (int i = 0; i < YellowPageData.serviceIds.length; i++) {
            if (YellowPageData.serviceIds[i].equals(serviceLabelId)) {
                return YellowPageData.serviceShortNames[i];
            }
        }
        return "";
    }

    /**
     * pos0 picks which sub-name list pos1 indexes, and every non-null result starts with the main
     * category name at pos0. A pos0 outside 0 to 4 gives null, and a pos1 beyond the chosen list's
     * length throws ArrayIndexOutOfBoundsException.
     */
    public static String[] pairAt(int pos0, int pos1) {
        switch (pos0) {
            case 0:
                return new String[]{YellowPageData.mainCategoryNames[pos0], YellowPageData.goodsCategoryNames[pos1]};

            case 1:
                return new String[]{YellowPageData.mainCategoryNames[pos0], YellowPageData.houseCategoryNames[pos1]};

            case 2:
                return new String[]{YellowPageData.mainCategoryNames[pos0], YellowPageData.jobCategoryNames[pos1]};

            case 3:
                return new String[]{YellowPageData.mainCategoryNames[pos0], YellowPageData.miscCategoryNames[pos1]};

            case 4:
                return new String[]{YellowPageData.mainCategoryNames[pos0], YellowPageData.lectureCategoryNames[pos1]};

            default:
                return null;
        }
    }

    /** The yellow-page category name of a service id (the name some screens call it by). */
    public static String labelG(String serviceLabelId) {
        return serviceCategoryName(serviceLabelId);
    }

    /** The short yellow-page category name of a service id (the tag on list rows). */
    public static String labelI(String serviceLabelId) {
        return serviceShortName(serviceLabelId);
    }
}
