/*
 * Holds fixed navigation tables for a channel list as parallel string arrays, where the label at
 * index i names the channel whose id string sits at index i of its paired id array. A top bar
 * lists every channel with id "0" first, and each of 13 channels has a detail bar given as a Top
 * label array, a Channel label array and an id array of one length. For the four channels whose
 * Top labels repeat a word, the Short, Full and IdsFull arrays keep only the first entry of each
 * repeated run, and idGroups lists the ids of those runs. The labelGroups and idGroups arrays
 * index the detail tables in one fixed channel order, the order of allChannelIds; all tables are
 * built once when the class initializes.
 */
package app.config2;

/**
 * Declares no constructor, so Java supplies a public no-argument one; every field is static, so an
 * instance carries no state.
 */
public class ChannelTable {
    // ==================== TAB结构 ====================
    public static final String labelPrimary = "\u6297\u75ab";
    public static final String labelSecondary = "\u75ab\u60c5\u8d44\u8baf";
    public static final String idCode = "474";

    // ==================== 一级导航栏 ====================
    public static final String[] channelLabelsTop = new String[]{"\u63a8\u8350", "\u672c\u5730\u65b0\u95fb", "\u52a0\u56fd\u65b0\u95fb", "\u73af\u7403\u70ed\u70b9", "\u4f53\u5a31\u660e\u661f", "\u52a0\u56fd\u534e\u4eba", "\u7559\u5b66\u9891\u9053", "\u79fb\u6c11\u9891\u9053", "\u5730\u4ea7\u9891\u9053", "\u6559\u80b2\u9891\u9053", "\u7a0e\u52a1\u9891\u9053", "\u5c31\u4e1a\u9891\u9053", "\u6bcd\u5a74\u9891\u9053", "\u533b\u7597\u9891\u9053", "\u65f6\u5c1a\u9891\u9053", "\u6c7d\u8f66\u9891\u9053", "\u7f8e\u98df\u9891\u9053", "\u65c5\u6e38\u9891\u9053", "\u6d3b\u52a8\u9891\u9053"};
    /**
     * Index 0 is id "0" ahead of the 18 channel ids; the first six entries reappear as
     * channelIdsNews and allIdsNews.
     */
    public static final String[] channelIdsTop = new String[]{"0", "52", "51", "50", "47", "403", "79", "209", "75", "287", "93", "65", "90", "135", "145", "76", "339", "84", "396"};

    /**
     * Same 19 positions as channelLabelsTop with shorter labels; its first six entries are
     * regionLabelsShort.
     */
    public static final String[] channelLabelsShort = new String[]{"\u63a8\u8350", "\u672c\u5730", "\u52a0\u56fd", "\u73af\u7403", "\u4f53\u5a31", "\u534e\u4eba", "\u7559\u5b66", "\u79fb\u6c11", "\u5730\u4ea7", "\u6559\u80b2", "\u7a0e\u52a1", "\u5c31\u4e1a", "\u5a74\u7ae5", "\u533b\u7597", "\u65f6\u5c1a", "\u6c7d\u8f66", "\u7f8e\u98df", "\u65c5\u6e38", "\u6d3b\u52a8"};
    /**
     * Holds the same ids in the same order as channelIdsTop, so either may pair with either label
     * array; they are separate arrays, so an edit to one leaves the other unchanged.
     */
    public static final String[] channelIdsShort = new String[]{"0", "52", "51", "50", "47", "403", "79", "209", "75", "287", "93", "65", "90", "135", "145", "76", "339", "84", "396"};

    /**
     * First six entries of channelLabelsShort, matching channelIdsNews position by position.
     */
    public static final String[] regionLabelsShort = new String[]{"\u63a8\u8350", "\u672c\u5730", "\u52a0\u56fd", "\u73af\u7403", "\u4f53\u5a31", "\u534e\u4eba"};
    /**
     * First six entries of channelLabelsTop; newsLabelsFull at the end of the class points at this
     * same array object.
     */
    public static final String[] newsLabelsShort = new String[]{"\u63a8\u8350", "\u672c\u5730\u65b0\u95fb", "\u52a0\u56fd\u65b0\u95fb", "\u73af\u7403\u70ed\u70b9", "\u4f53\u5a31\u660e\u661f", "\u52a0\u56fd\u534e\u4eba"};
    public static final String[] channelIdsNews = new String[]{"0", "52", "51", "50", "47", "403"};

    /**
     * Fourteen labels in a different order from the top bar: after index 0 come the 13 detail
     * channels in the order of allChannelIds and labelGroupsA, not the order of
     * channelLabelsShort.
     */
    public static final String[] studyLabels = new String[]{"\u63a8\u8350", "\u7559\u5b66", "\u79fb\u6c11", "\u5730\u4ea7", "\u6559\u80b2", "\u6c7d\u8f66", "\u65c5\u6e38", "\u7f8e\u98df", "\u6d3b\u52a8", "\u6bcd\u5a74", "\u65f6\u5c1a", "\u7a0e\u52a1", "\u5c31\u4e1a", "\u533b\u7597"};
    /**
     * Same 14 positions as studyLabels with longer labels; it differs from allLabelsStudy only at
     * index 0.
     */
    public static final String[] studyChannelLabels = new String[]{"\u63a8\u8350", "\u7559\u5b66\u9891\u9053", "\u79fb\u6c11\u9891\u9053", "\u5730\u4ea7\u9891\u9053", "\u6559\u80b2\u9891\u9053", "\u6c7d\u8f66\u9891\u9053", "\u65c5\u6e38\u9891\u9053", "\u7f8e\u98df\u9891\u9053", "\u6d3b\u52a8\u9891\u9053", "\u6bcd\u5a74\u9891\u9053", "\u65f6\u5c1a\u9891\u9053", "\u7a0e\u52a1\u9891\u9053", "\u5c31\u4e1a\u9891\u9053", "\u533b\u7597\u9891\u9053"};
    /**
     * Id "0" then exactly the ids of allChannelIds in that order, so studyChannelIds[i + 1] equals
     * labelGroupsC[i][0]; for example index 1 holds "79", the first id of visaIdsChannel.
     */
    public static final String[] studyChannelIds = new String[]{"0", "79", "209", "75", "287", "76", "84", "339", "396", "90", "145", "93", "65", "135"};

    // ==================== 全部频道(含header标签) ====================
    public static final String[] allLabelsNews = new String[]{"\u5168\u90e8", "\u672c\u5730\u65b0\u95fb", "\u52a0\u56fd\u65b0\u95fb", "\u73af\u7403\u70ed\u70b9", "\u4f53\u5a31\u660e\u661f", "\u52a0\u56fd\u534e\u4eba"};
    /**
     * Same six ids as channelIdsNews, held in a separate array.
     */
    public static final String[] allIdsNews = new String[]{"0", "52", "51", "50", "47", "403"};
    /**
     * Equal to studyChannelLabels except at index 0, which carries the same header label as
     * allLabelsNews.
     */
    public static final String[] allLabelsStudy = new String[]{"\u5168\u90e8", "\u7559\u5b66\u9891\u9053", "\u79fb\u6c11\u9891\u9053", "\u5730\u4ea7\u9891\u9053", "\u6559\u80b2\u9891\u9053", "\u6c7d\u8f66\u9891\u9053", "\u65c5\u6e38\u9891\u9053", "\u7f8e\u98df\u9891\u9053", "\u6d3b\u52a8\u9891\u9053", "\u6bcd\u5a74\u9891\u9053", "\u65f6\u5c1a\u9891\u9053", "\u7a0e\u52a1\u9891\u9053", "\u5c31\u4e1a\u9891\u9053", "\u533b\u7597\u9891\u9053"};
    /**
     * Same 14 ids as studyChannelIds, held in a separate array.
     */
    public static final String[] allIdsStudy = new String[]{"0", "79", "209", "75", "287", "76", "84", "339", "396", "90", "145", "93", "65", "135"};

    // ==================== 二级导航栏 - 留学 ====================
    public static final String[] visaLabelsTop = new String[]{"\u6700\u65b0", "\u5feb\u8baf", "\u653f\u7b56", "\u5927\u7b7e", "\u5c0f\u7b7e", "\u8bbf\u5ba2", "\u7f8e\u7b7e", "\u5de5\u7b7e", "\u65c5\u7b7e", "\u5176\u4ed6", "\u62a4\u7167", "\u5927\u5b66", "\u7533\u8bf7", "\u7533\u8bf7", "\u5b66\u9662", "\u8bfe\u7a0b", "\u8bfe\u7a0b", "\u9ad8\u4e2d", "\u751f\u6d3b", "\u8bed\u8a00"};
    /**
     * Long labels, one per id of visaIdsChannel, which tell apart the positions whose Top labels
     * repeat.
     */
    public static final String[] visaLabelsChannel = new String[]{"\u7559\u5b66\u9891\u9053", "\u7559\u5b66\u5feb\u8baf", "\u7559\u5b66\u653f\u7b56", "\u5927\u7b7e\u529e\u7406", "\u5c0f\u7b7e\u5b66\u7b7e", "\u8bbf\u5ba2\u7b7e\u8bc1", "\u7f8e\u56fd\u7b7e\u8bc1", "\u5de5\u4f5c\u7b7e\u8bc1", "\u65c5\u6e38\u7b7e\u8bc1", "\u5176\u4ed6\u7b7e\u8bc1", "\u62a4\u7167\u5ef6\u671f", "\u5927\u5b66\u4ecb\u7ecd", "\u5927\u5b66\u653b\u7565", "\u9ad8\u4e2d\u653b\u7565", "\u5b66\u9662\u4ecb\u7ecd", "\u8854\u63a5\u8bfe\u7a0b", "\u5c31\u4e1a\u8bfe\u7a0b", "\u672c\u5730\u9ad8\u4e2d", "\u7559\u5b66\u751f\u6d3b", "\u8bed\u8a00\u5b66\u4e60"};
    /**
     * Index 0, "79", is this channel's id in the top bar; each detail id array in labelGroupsC
     * likewise starts with its channel's top-level id.
     */
    public static final String[] visaIdsChannel = new String[]{"79", "195", "266", "149", "267", "268", "269", "270", "271", "272", "197", "147", "196", "276", "198", "274", "277", "200", "148", "275"};
    /**
     * Ids at positions 12 and 13 of visaIdsChannel, which share one Top label; visaIdsFull keeps
     * "196" and drops "276".
     */
    public static final String[] visaIdsPairA = new String[]{"196", "276"};
    /**
     * Ids at positions 15 and 16 of visaIdsChannel; visaIdsFull keeps "274" and drops "277".
     */
    public static final String[] visaIdsPairB = new String[]{"274", "277"};

    /**
     * visaLabelsTop with the second entry of each repeated pair removed, so 20 - 2 = 18 labels,
     * matching visaLabelsFull and visaIdsFull index for index.
     */
    public static final String[] visaLabelsShort = new String[]{"\u6700\u65b0", "\u5feb\u8baf", "\u653f\u7b56", "\u5927\u7b7e", "\u5c0f\u7b7e", "\u8bbf\u5ba2", "\u7f8e\u7b7e", "\u5de5\u7b7e", "\u65c5\u7b7e", "\u5176\u4ed6", "\u62a4\u7167", "\u5927\u5b66", "\u7533\u8bf7", "\u5b66\u9662", "\u8bfe\u7a0b", "\u9ad8\u4e2d", "\u751f\u6d3b", "\u8bed\u8a00"};
    public static final String[] visaLabelsFull = new String[]{"\u7559\u5b66\u9891\u9053", "\u7559\u5b66\u5feb\u8baf", "\u7559\u5b66\u653f\u7b56", "\u5927\u7b7e\u529e\u7406", "\u5c0f\u7b7e\u5b66\u7b7e", "\u8bbf\u5ba2\u7b7e\u8bc1", "\u7f8e\u56fd\u7b7e\u8bc1", "\u5de5\u4f5c\u7b7e\u8bc1", "\u65c5\u6e38\u7b7e\u8bc1", "\u5176\u4ed6\u7b7e\u8bc1", "\u62a4\u7167\u5ef6\u671f", "\u5927\u5b66\u4ecb\u7ecd", "\u5927\u5b66\u653b\u7565", "\u5b66\u9662\u4ecb\u7ecd", "\u8854\u63a5\u8bfe\u7a0b", "\u672c\u5730\u9ad8\u4e2d", "\u7559\u5b66\u751f\u6d3b", "\u8bed\u8a00\u5b66\u4e60"};
    /**
     * visaIdsChannel minus "276" and "277"; the first id of each pair now stands alone under its
     * shared label.
     */
    public static final String[] visaIdsFull = new String[]{"79", "195", "266", "149", "267", "268", "269", "270", "271", "272", "197", "147", "196", "198", "274", "200", "148", "275"};

    // ==================== 二级导航栏 - 移民 ====================
    public static final String[] immigrationLabelsTop = new String[]{"\u6700\u65b0", "\u5feb\u8baf", "\u653f\u7b56", "\u7701\u63d0\u540d", "\u7701\u63d0\u540d", "\u7701\u63d0\u540d", "\u7701\u63d0\u540d", "\u7701\u63d0\u540d", "\u5546\u4e1a", "\u7ecf\u9a8c", "\u6280\u672f", "\u6280\u5de5", "\u56e2\u805a", "\u81ea\u96c7", "\u9b41\u7701", "\u767b\u9646", "\u798f\u5229", "PR\u5361", "\u5165\u7c4d"};
    public static final String[] immigrationLabelsChannel = new String[]{"\u79fb\u6c11\u9891\u9053", "\u79fb\u6c11\u65b0\u95fb", "\u79fb\u6c11\u653f\u7b56", "\u7701\u63d0\u540d(\u6280\u672f)", "\u7701\u63d0\u540d(\u6bd5\u4e1a)", "\u7701\u63d0\u540d(\u7855\u535a)", "\u7701\u63d0\u540d(\u533b\u62a4)", "\u7701\u63d0\u540d(\u4f4e\u6280\u672f)", "\u7701\u63d0\u540d(\u5546\u4e1a)", "\u8054\u90a6(\u7ecf\u9a8c)", "\u8054\u90a6(\u6280\u672f)", "\u8054\u90a6(\u6280\u5de5)", "\u8054\u90a6(\u56e2\u805a)", "\u8054\u90a6(\u81ea\u96c7)", "\u9b41\u7701\u79fb\u6c11", "\u767b\u9646\u6307\u5357", "\u798f\u5229\u8865\u8d34", "\u67ab\u53f6\u5361\u66f4\u65b0", "\u5165\u7c4d\u7533\u8bf7"};
    /**
     * Starts with "209", the id channelIdsTop holds at index 7.
     */
    public static final String[] immigrationIdsChannel = new String[]{"209", "278", "170", "206", "279", "280", "171", "282", "215", "283", "203", "284", "202", "205", "210", "211", "285", "286", "172"};
    /**
     * Five ids, positions 3 to 7 of immigrationIdsChannel; only the first, "206", remains in
     * immigrationIdsFull.
     */
    public static final String[] immigrationIdsA = new String[]{"206", "279", "280", "171", "282"};

    /**
     * Collapses the five-entry run to one, so 19 - 4 = 15 entries, matching immigrationLabelsFull
     * and immigrationIdsFull.
     */
    public static final String[] immigrationLabelsShort = new String[]{"\u6700\u65b0", "\u5feb\u8baf", "\u653f\u7b56", "\u7701\u63d0\u540d", "\u5546\u4e1a", "\u7ecf\u9a8c", "\u6280\u672f", "\u6280\u5de5", "\u56e2\u805a", "\u81ea\u96c7", "\u9b41\u7701", "\u767b\u9646", "\u798f\u5229", "PR\u5361", "\u5165\u7c4d"};
    public static final String[] immigrationLabelsFull = new String[]{"\u79fb\u6c11\u9891\u9053", "\u79fb\u6c11\u65b0\u95fb", "\u79fb\u6c11\u653f\u7b56", "\u7701\u63d0\u540d(\u6280\u672f)", "\u7701\u63d0\u540d(\u5546\u4e1a)", "\u8054\u90a6(\u7ecf\u9a8c)", "\u8054\u90a6(\u6280\u672f)", "\u8054\u90a6(\u6280\u5de5)", "\u8054\u90a6(\u56e2\u805a)", "\u8054\u90a6(\u81ea\u96c7)", "\u9b41\u7701\u79fb\u6c11", "\u767b\u9646\u6307\u5357", "\u798f\u5229\u8865\u8d34", "\u67ab\u53f6\u5361\u66f4\u65b0", "\u5165\u7c4d\u7533\u8bf7"};
    /**
     * immigrationIdsChannel with "279", "280", "171" and "282" removed.
     */
    public static final String[] immigrationIdsFull = new String[]{"209", "278", "170", "206", "215", "283", "203", "284", "202", "205", "210", "211", "285", "286", "172"};

    // ==================== 二级导航栏 - 地产(9标签) ====================
    public static final String[] propertyLabelsTop = new String[]{"\u6700\u65b0", "\u6e29\u54e5\u534e", "\u8d44\u8baf", "\u5e02\u573a", "\u5546\u4e1a", "\u8d37\u6b3e", "\u4fdd\u517b", "\u81ea\u5efa", "\u88c5\u4fee"};
    public static final String[] propertyLabelsChannel = new String[]{"\u5730\u4ea7\u9891\u9053", "\u6e29\u54e5\u534e", "\u697c\u76d8\u8d44\u8baf", "\u5e02\u573a\u52a8\u6001", "\u5546\u4e1a\u5730\u4ea7", "\u623f\u5c4b\u8d37\u6b3e", "\u9a8c\u5c4b\u4fdd\u517b", "\u81ea\u5efa\u623f\u5c4b", "\u623f\u5c4b\u88c5\u4fee"};
    /**
     * Starts with "75", matching channelIdsTop[8].
     */
    public static final String[] propertyIds = new String[]{"75", "477", "155", "338", "402", "225", "224", "223", "233"};

    // ==================== 二级导航栏 - 教育(10标签) ====================
    public static final String[] educationLabelsTop = new String[]{"\u6700\u65b0", "\u65b0\u95fb", "\u7701\u8003", "SAT", "AP", "\u96c5\u601d", "LPI", "\u540d\u6821", "\u540d\u6821", "\u7279\u957f"};
    public static final String[] educationLabelsChannel = new String[]{"\u6559\u80b2\u9891\u9053", "\u6559\u80b2\u65b0\u95fb", "\u8003\u8bd5(\u7701\u8003)", "\u8003\u8bd5(SAT)", "\u8003\u8bd5(AP)", "\u8003\u8bd5(\u96c5\u601d)", "\u8003\u8bd5(LPI)", "\u89c4\u5212(\u52a0\u62ff\u5927)", "\u89c4\u5212(\u7f8e\u56fd)", "\u7279\u957f"};
    public static final String[] educationIds = new String[]{"287", "288", "289", "290", "291", "292", "81", "293", "294", "478"};
    /**
     * Ids at positions 7 and 8 of educationIds; educationIdsFull keeps "293" only.
     */
    public static final String[] educationIdsPair = new String[]{"293", "294"};

    /**
     * Ten labels less the repeat leaves nine, matching educationLabelsFull and educationIdsFull.
     */
    public static final String[] educationLabelsShort = new String[]{"\u6700\u65b0", "\u65b0\u95fb", "\u7701\u8003", "SAT", "AP", "\u96c5\u601d", "LPI", "\u540d\u6821", "\u7279\u957f"};
    public static final String[] educationLabelsFull = new String[]{"\u6559\u80b2\u9891\u9053", "\u6559\u80b2\u65b0\u95fb", "\u8003\u8bd5(\u7701\u8003)", "\u8003\u8bd5(SAT)", "\u8003\u8bd5(AP)", "\u8003\u8bd5(\u96c5\u601d)", "\u8003\u8bd5(LPI)", "\u89c4\u5212(\u52a0\u62ff\u5927)", "\u7279\u957f"};
    public static final String[] educationIdsFull = new String[]{"287", "288", "289", "290", "291", "292", "81", "293", "478"};

    // ==================== 二级导航栏 - 税务(14标签) ====================
    public static final String[] taxLabelsTop = new String[]{"\u6700\u65b0", "\u8d44\u8baf", "\u4e2a\u4eba", "\u516c\u53f8", "\u516c\u53f8", "\u7a0e\u52a1", "\u94f6\u884c", "\u4fe1\u7528\u5361", "RRSP", "RRSP", "\u514d\u7a0e", "\u7406\u8d22", "\u4fdd\u9669", "\u4fdd\u9669"};
    public static final String[] taxLabelsChannel = new String[]{"\u7a0e\u52a1\u9891\u9053", "\u5934\u6761\u8d44\u8baf", "\u4e2a\u4eba\u7a0e\u52a1", "\u516c\u53f8\u6ce8\u518c", "\u516c\u53f8\u6210\u7acb", "\u516c\u53f8\u7a0e\u52a1", "\u94f6\u884c\u8d44\u8baf", "\u4fe1\u7528\u5361", "\u9000\u4f11\u50a8\u84c4", "\u6559\u80b2\u50a8\u84c4", "\u514d\u7a0e\u50a8\u84c4", "\u7406\u8d22\u4ea7\u54c1", "\u4eba\u5bff\u4fdd\u9669", "\u533b\u7597\u4fdd\u9669"};
    /**
     * Starts with "93", this channel's top-level id, placed at index 10 of the group arrays.
     */
    public static final String[] taxIds = new String[]{"93", "139", "422", "428", "429", "181", "430", "431", "432", "433", "434", "143", "435", "436"};
    public static final String[] taxIdsPairA = new String[]{"428", "429"};
    public static final String[] taxIdsPairB = new String[]{"432", "433"};
    /**
     * The tax entry of idGroups holds all three pairs, the only entry with three runs.
     */
    public static final String[] taxIdsPairC = new String[]{"435", "436"};

    /**
     * Fourteen labels less one from each of the three pairs gives 11, matching taxLabelsFull and
     * taxIdsFull.
     */
    public static final String[] taxLabelsShort = new String[]{"\u6700\u65b0", "\u8d44\u8baf", "\u4e2a\u4eba", "\u516c\u53f8", "\u7a0e\u52a1", "\u94f6\u884c", "\u4fe1\u7528\u5361", "RRSP", "\u514d\u7a0e", "\u7406\u8d22", "\u4fdd\u9669"};
    public static final String[] taxLabelsFull = new String[]{"\u7a0e\u52a1\u9891\u9053", "\u5934\u6761\u8d44\u8baf", "\u4e2a\u4eba\u7a0e\u52a1", "\u516c\u53f8\u6ce8\u518c", "\u516c\u53f8\u7a0e\u52a1", "\u94f6\u884c\u8d44\u8baf", "\u4fe1\u7528\u5361", "\u9000\u4f11\u50a8\u84c4", "\u514d\u7a0e\u50a8\u84c4", "\u7406\u8d22\u4ea7\u54c1", "\u4eba\u5bff\u4fdd\u9669"};
    /**
     * taxIds without "429", "433" and "436", the second id of each pair.
     */
    public static final String[] taxIdsFull = new String[]{"93", "139", "422", "428", "181", "430", "431", "432", "434", "143", "435"};

    // ==================== 二级导航栏 - 就业 ====================
    public static final String[] jobLabelsTop = new String[]{"\u6700\u65b0", "\u8d44\u8baf"};
    public static final String[] jobLabelsChannel = new String[]{"\u5c31\u4e1a\u9891\u9053", "\u5c31\u4e1a\u8d44\u8baf"};
    public static final String[] jobIds = new String[]{"65", "217"};

    // ==================== 二级导航栏 - 母婴 ====================
    public static final String[] maternityLabelsTop = new String[]{"\u6700\u65b0", "\u8d44\u8baf", "\u5b55\u4ea7", "\u80b2\u513f", "\u6d25\u8d34"};
    public static final String[] maternityLabelsChannel = new String[]{"\u6bcd\u5a74\u9891\u9053", "\u6bcd\u5a74\u65b0\u95fb", "\u5b55\u4ea7", "\u80b2\u513f", "\u6d25\u8d34"};
    public static final String[] maternityIds = new String[]{"90", "173", "480", "481", "482"};

    // ==================== 二级导航栏 - 医疗 ====================
    public static final String[] medicalLabelsTop = new String[]{"\u6700\u65b0", "\u533b\u7597", "\u6574\u5f62", "\u4fdd\u9669", "\u4fdd\u5065"};
    public static final String[] medicalLabelsChannel = new String[]{"\u533b\u7597\u9891\u9053", "\u52a0\u56fd\u533b\u7597", "\u6574\u5f62", "\u4fdd\u9669\u8d44\u8baf", "\u52a0\u56fd\u4fdd\u5065"};
    public static final String[] medicalIds = new String[]{"135", "186", "484", "408", "185"};

    // ==================== 二级导航栏 - 时尚(2标签) ====================
    public static final String[] carLabelsTop = new String[]{"\u6700\u65b0", "\u8d44\u8baf"};
    public static final String[] carLabelsChannel = new String[]{"\u65f6\u5c1a\u9891\u9053", "\u65f6\u5c1a\u8d44\u8baf"};
    public static final String[] carIds = new String[]{"145", "409"};

    // ==================== 二级导航栏 - 汽车(6标签) ====================
    public static final String[] autoLabelsTop = new String[]{"\u6700\u65b0", "\u8d44\u8baf", "\u8003\u724c", "\u8d2d\u8f66", "\u4fdd\u517b", "\u4fdd\u9669"};
    public static final String[] autoLabelsChannel = new String[]{"\u6c7d\u8f66\u9891\u9053", "\u6c7d\u8f66\u8d44\u8baf", "\u9a7e\u7167\u8003\u724c", "\u8d2d\u8f66\u653b\u7565", "\u6c7d\u8f66\u4fdd\u517b", "\u4fdd\u9669\u544a\u7968"};
    public static final String[] autoIds = new String[]{"76", "175", "222", "176", "179", "220"};

    // ==================== 二级导航栏 - 美食(2标签) ====================
    public static final String[] foodLabelsTop = new String[]{"\u6700\u65b0", "\u60c5\u62a5"};
    public static final String[] foodLabelsChannel = new String[]{"\u7f8e\u98df\u9891\u9053", "\u7f8e\u98df\u60c5\u62a5"};
    public static final String[] foodIds = new String[]{"339", "340"};

    // ==================== 二级导航栏 - 旅游(6标签) ====================
    public static final String[] travelLabelsTop = new String[]{"\u6700\u65b0", "\u6e38\u8bb0", "\u8d44\u8baf", "\u4e0d\u9650", "\u5883\u5185", "\u5317\u7f8e"};
    public static final String[] travelLabelsChannel = new String[]{"\u65c5\u6e38\u9891\u9053", "\u6e29\u54e5\u534e\u6e38\u8bb0", "\u65c5\u6e38\u8d44\u8baf", "\u6e38\u8bb0(\u4e0d\u9650)", "\u6e38\u8bb0(\u5883\u5185)", "\u65c5\u6e38(\u5317\u7f8e)"};
    public static final String[] travelIds = new String[]{"84", "475", "301", "381", "188", "187"};

    // ==================== 二级导航栏 - 活动(4标签) ====================
    public static final String[] eventLabelsTop = new String[]{"\u6700\u65b0", "\u8baf\u606f", "\u53bb\u5904", "\u7535\u5f71"};
    public static final String[] eventLabelsChannel = new String[]{"\u6d3b\u52a8\u9891\u9053", "\u6d3b\u52a8\u8baf\u606f", "\u63a8\u8350\u53bb\u5904", "\u70ed\u6620\u7535\u5f71"};
    public static final String[] eventIds = new String[]{"396", "397", "53", "398"};

    // ==================== 所有频道ID汇总 ====================
    public static final String[] allChannelIds = new String[]{"79", "209", "75", "287", "76", "84", "339", "396", "90", "145", "93", "65", "135"};

    // ==================== 各频道页面TAB对照表 ====================
    public static final String[][] labelGroupsA = new String[][]{visaLabelsTop, immigrationLabelsTop, propertyLabelsTop, educationLabelsTop, autoLabelsTop, travelLabelsTop, foodLabelsTop, eventLabelsTop, maternityLabelsTop, carLabelsTop, taxLabelsTop, jobLabelsTop, medicalLabelsTop};
    /**
     * Long labels in the same group order; these are the Channel arrays rather than the Full ones,
     * so labels that repeat in the Top arrays stay distinct here.
     */
    public static final String[][] labelGroupsB = new String[][]{visaLabelsChannel, immigrationLabelsChannel, propertyLabelsChannel, educationLabelsChannel, autoLabelsChannel, travelLabelsChannel, foodLabelsChannel, eventLabelsChannel, maternityLabelsChannel, carLabelsChannel, taxLabelsChannel, jobLabelsChannel, medicalLabelsChannel};
    /**
     * Uncollapsed id arrays in group order; none of the IdsFull arrays appears in any group.
     */
    public static final String[][] labelGroupsC = new String[][]{visaIdsChannel, immigrationIdsChannel, propertyIds, educationIds, autoIds, travelIds, foodIds, eventIds, maternityIds, carIds, taxIds, jobIds, medicalIds};
    /**
     * For each of the 13 groups, the runs of ids that share one Top label; groups with no repeats
     * get a zero-length array, never null, so a loop over idGroups[i] does nothing for them. Only
     * indexes 0, 1, 3 and 10 are non-empty, the visa, immigration, education and tax groups.
     */
    public static final String[][][] idGroups = new String[][][]{{visaIdsPairA, visaIdsPairB}, {immigrationIdsA}, new String[0][], {educationIdsPair}, new String[0][], new String[0][], new String[0][], new String[0][], new String[0][], new String[0][], {taxIdsPairA, taxIdsPairB, taxIdsPairC}, new String[0][], new String[0][]};

    /**
     * The names the info lists read these tables by: the 13 channels with "推荐" first (short and
     * full labels, ids), and the news labels.
     */
    public static final String[] arcLabelsShort = studyLabels;
    /**
     * Plain assignment shares the array object, so an element changed through arcLabelsFull shows
     * through studyChannelLabels too; final fixes only the reference, not the contents.
     */
    public static final String[] arcLabelsFull = studyChannelLabels;
    /**
     * Same array object as studyChannelIds, 14 ids with "0" first.
     */
    public static final String[] channelIdsArc = studyChannelIds;
    /**
     * Same six-entry array object as newsLabelsShort.
     */
    public static final String[] newsLabelsFull = newsLabelsShort;
}
