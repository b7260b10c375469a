/*
 * Keeps a fixed catalogue of TaggedMessage entries in static arrays, one array per group. Each
 * entry is built from a group prefix, an R.drawable value, a code string and, outside the QQ
 * group, a fourth string. All arrays are filled once, in the order they appear, while the class is
 * initialized, through TaggedMessage.create or TaggedMessage.createFull. allFaceSets then bundles
 * seven of these arrays into a two-level table, and deleteFace is one more entry kept outside that
 * table. There are no methods: callers read the fields directly, so array order and the prefix
 * each entry carries are the only structure offered.
 */
package app.config2;

import app.model.TaggedMessage;
import com.selmevia.www.R;

/**
 * Holds only static fields and declares no constructor, so Java supplies a public no-argument one,
 * though there is no instance state to use. The String prefixes below are constant variables, so
 * reading one from another class is inlined at compile time and does not initialize FaceTable. The
 * first read of any array field does initialize it, and that runs every create and createFull call
 * in the class, deleteFace included. If one of those calls throws, initialization fails with
 * ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
 */
public class FaceTable {
    /**
     * Prefix passed as the first argument to every qqFaces entry and used nowhere else here. QQ
     * entries are the only group built with the three-argument create, so they carry no fourth
     * string. Position follows the lines as written, not drawable numbering: qqFaces[0] is qq_0
     * with "{:4_752:}", but qqFaces[1] is qq_102. As a compile-time constant, the value is copied
     * into each class that reads it, so changing it means recompiling those readers as well;
     * otherwise they keep comparing against the old text while new entries carry the new one.
     */
    public static final String qqPrefix = "QQ";
    /**
     * Prefix given to each aliFaces entry. The ali code strings come in several shapes, such as
     * "yct(110)", "yct (51)", "al(100)" and "{:1_653:}". They are stored exactly as typed, so code
     * that looks an entry up by its code must match spaces and brackets character for character;
     * "yct (51)" is not equal to "yct(51)". The fourth strings here also repeat those of other
     * groups: "大哭" appears in aliFaces, yangcongtouFaces and aodamiaoFaces, so that string alone
     * does not identify an entry without its prefix.
     */
    public static final String aliPrefix = "ali";
    /**
     * Prefix given to each qkmFaces entry. Its drawables run in sequence from qiukumao_1_1 to
     * qiukumao_6_5: nine for each leading number 1 to 5 and five for 6, which makes 50 entries at
     * indexes 0 to 49. Their codes all take the "{:16_n:}" shape, but array order follows the
     * drawable names, not the numbers inside the codes: qkmFaces[0] carries "{:16_2039:}" while
     * qkmFaces[1] carries "{:16_2070:}".
     */
    public static final String qkmPrefix = "qkm";
    /**
     * Prefix given to each mogutouFaces entry, whose drawables are named mogu_* and whose codes
     * use the "{:14_n:}" shape. The array order follows neither the drawable numbering nor the
     * code numbering: mogutouFaces[0] is mogu_26 with "{:14_1531:}" and mogutouFaces[1] is mogu_39
     * with "{:14_1547:}". Anything that picks an entry by position therefore depends on the
     * sequence as written, and reordering lines changes what each index returns. Each array ends
     * with a trailing comma, which Java accepts without adding an element, so a new entry can go
     * after it.
     */
    public static final String mogutouPrefix = "mogutou";
    /**
     * Prefix given to each yangcongtouFaces entry. That group mixes two code shapes within one
     * array, square-bracket codes such as "[:9901299:]" and brace codes such as "{:6_624:}", so a
     * consumer cannot assume one format per group. In allFaceSets this array sits at index 2,
     * ahead of qkmFaces, even though it is declared after both the qkm and mogutou arrays.
     */
    public static final String yangcongtouPrefix = "yangcongtou";
    /**
     * Prefix given to each aodamiaoFaces entry. Its drawables run from mdam1_1 to mdam5_9, nine
     * for each leading number, so the array holds 45 entries at indexes 0 to 44, all with
     * "{:15_n:}" codes. Strings such as "大哭", "坏笑" and "恭喜发财" also occur as the fourth argument in
     * other groups, so the prefix is what keeps these entries apart.
     */
    public static final String aodamiaoPrefix = "aodamiao";
    /**
     * Prefix given to each peiqiFaces entry. The drawables run peiqi_1 to peiqi_56 in order, so
     * peiqiFaces[i] uses peiqi_(i+1). Index 0 is peiqi_1 with "{:17_2770:}" and "mua", and the
     * last index, 55, is peiqi_56 with "{:17_2753:}" and "走了". The numbers inside the codes do not
     * follow that order.
     */
    public static final String peiqiPrefix = "peiqi";
    /**
     * Prefix used only by deleteFace and by no entry reachable through allFaceSets, so a prefix
     * check against this value separates that single entry from every entry of the seven groups.
     */
    public static final String delPrefix = "del";

    // QQ表情
    public static final TaggedMessage[] qqFaces = new TaggedMessage[] {
            TaggedMessage.create(qqPrefix, R.drawable.qq_0, "{:4_752:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_102, "{:4_954:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_2, "{:4_764:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_3, "{:4_775:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_4, "{:4_786:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_5, "{:4_1793:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_6, "{:4_808:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_7, "{:4_819:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_8, "{:4_830:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_9, "{:4_841:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_10, "{:4_754:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_11, "{:4_1932:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_12, "{:4_756:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_13, "{:4_757:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_14, "{:4_758:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_15, "{:4_759:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_17, "{:4_761:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_18, "{:4_762:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_19, "{:4_763:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_20, "{:4_765:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_21, "{:4_766:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_22, "{:4_767:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_23, "{:4_768:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_25, "{:4_770:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_26, "{:4_771:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_27, "{:4_772:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_28, "{:4_773:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_29, "{:4_774:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_30, "{:4_776:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_31, "{:4_777:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_32, "{:4_778:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_33, "{:4_779:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_34, "{:4_780:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_36, "{:4_782:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_37, "{:4_783:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_38, "{:4_784:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_39, "{:4_785:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_40, "{:4_787:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_41, "{:4_788:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_42, "{:4_789:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_44, "{:4_791:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_45, "{:4_792:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_46, "{:4_793:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_47, "{:4_794:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_48, "{:4_795:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_49, "{:4_796:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_50, "{:4_798:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_51, "{:4_1953:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_52, "{:4_800:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_54, "{:4_802:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_55, "{:4_803:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_56, "{:4_804:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_57, "{:4_805:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_60, "{:4_809:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_62, "{:4_811:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_63, "{:4_812:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_64, "{:4_813:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_65, "{:4_814:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_66, "{:4_815:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_67, "{:4_816:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_68, "{:4_817:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_70, "{:4_820:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_74, "{:4_824:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_75, "{:4_825:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_76, "{:4_826:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_78, "{:4_828:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_79, "{:4_829:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_80, "{:4_831:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_81, "{:4_832:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_82, "{:4_833:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_83, "{:4_834:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_84, "{:4_835:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_85, "{:4_836:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_89, "{:4_840:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_92, "{:4_944:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_93, "{:4_1902:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_94, "{:4_946:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_95, "{:4_947:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153554, "{:4_1580:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_104, "{:4_1974:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f602, "{:4_1589:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_14_3, "{:4_2684:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f633, "{:4_1576:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f631, "{:4_1591:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f614, "{:4_1575:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_103, "{:4_1971:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f61d, "{:4_1590:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153615, "{:4_1572:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153627, "{:4_1588:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153639, "{:4_1573:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153654, "{:4_1592:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623153727, "{:4_1574:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f612, "{:4_1581:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f637, "{:4_1579:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_1111, "{:4_1969:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_106, "{:4_1978:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_11_1, "{:4_2719:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_11_2, "{:4_2701:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623163341, "{:4_1586:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_qq20170623163237, "{:4_1903:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f389, "{:4_1587:}"), TaggedMessage.create(qqPrefix, R.drawable.qq_111, "{:4_1973:}"),
            TaggedMessage.create(qqPrefix, R.drawable.qq_0x1f47b, "{:4_1582:}"),
    };

    // ali表情
    public static final TaggedMessage[] aliFaces = new TaggedMessage[] {
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_071, "yct(110)", "抱"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_019, "yct (51)", "大哭"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_103hh_11, "{:1_653:}", "顶"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_004, "yct (44)", "鼓掌"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_100, "yct(1)", "哈哈哈"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_009, "yct (50)", "可怜"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_095, "yct(134)", "冷汗"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_011, "yct (83)", "什么"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_045, "yct (22)", "推倒"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_016, "yct (32)", "嘚瑟"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_048, "yct (20)", "嗯"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_008, "yct (88)", "愤怒"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_078, "yct(117)", "高兴"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_027, "yct (49)", "害羞"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_101, "yct(2)", "可怜兮兮"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_025, "yct (87)", "瀑布汗"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_082, "yct(121)", "凄惨"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_103hh_2, "{:1_656:}", "捂脸"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_069, "yct(109)", "冰冻"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_003, "yct (84)", "不要"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_037, "yct (31)", "吃惊"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_185824nxytk3k78ykkvvto, "{:1_1694:}", "大笑"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_0523, "{:1_1650:}", "恭喜发财"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_070, "al(100)", "幻想"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_063, "yct(102)", "囧"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_101543dksff5d6di6jzs2w, "{:1_1618:}", "伤心"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_015, "yct (19)", "哇"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_185752w1zsk17m7hphi6sm, "{:1_1640:}", "吃西瓜"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_0847, "{:1_1740:}", "得意"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_044, "yct (18)", "好可怜"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_0851, "{:1_1687:}", "贱笑"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_085, "yct(124)", "捏"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_023, "yct (92)", "捏耳朵"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_151000i055uu6fifpf3vfp, "{:1_1712:}", "捏脸"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_088, "yct(127)", "爬"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_0875, "{:1_1736:}", "走开"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_104250bnhnp3tlktqternj, "{:1_1683:}", "打飞你"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_081, "yct(120)", "你"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_0872, "{:1_1662:}", "扇舞"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_021, "yct (94)", "神经病"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_060, "yct (43)", "小花"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_0865, "{:1_1693:}", "秀恩爱"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_104308bfpaaj8yf2npg8of, "{:1_1676:}", "需要冷静"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_007, "{:1_1133:}", "No"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_073, "yct(112)", "扮鬼"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_153510ej10mvfqg05m20g0, "{:1_1679:}", "恶作剧"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_0855, "{:1_1665:}", "发财啦"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_0849, "{:1_1705:}", "你说什么"),
            TaggedMessage.createFull(aliPrefix, R.drawable.ali_104244g3zq3a2r3s7ix2x2, "{:1_1638:}", "摇头"), TaggedMessage.createFull(aliPrefix, R.drawable.ali_115806hki129mvxxnzj3hh, "{:1_1713:}", "摇尾巴"),
    };

    // qiukumao
    public static final TaggedMessage[] qkmFaces = new TaggedMessage[] {
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_1, "{:16_2039:}", "看我白眼"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_2, "{:16_2070:}", "撒浪嘿"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_3, "{:16_2067:}", "么了个哒"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_4, "{:16_2055:}", "爱你"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_5, "{:16_2074:}", "吃药"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_6, "{:16_2052:}", "啊啊"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_7, "{:16_2042:}", "抽你丫"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_8, "{:16_2043:}", "一个傻子"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_1_9, "{:16_2054:}", "哇啊"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_1, "{:16_2048:}", "捏脸"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_2, "{:16_2059:}", "请你吃屁"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_3, "{:16_2075:}", "一动不动"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_4, "{:16_2069:}", "发功"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_5, "{:16_2060:}", "观看"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_6, "{:16_2047:}", "接心"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_7, "{:16_2032:}", "找到了"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_8, "{:16_2056:}", "撑裤子"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_2_9, "{:16_2035:}", "奥特曼"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_1, "{:16_2066:}", "嗯嗯"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_2, "{:16_2061:}", "心里苦"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_3, "{:16_2050:}", "撒浪嘿哟"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_4, "{:16_2072:}", "哦了"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_5, "{:16_2076:}", "我最美"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_6, "{:16_2051:}", "你说什么"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_7, "{:16_2034:}", "滚粗"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_8, "{:16_2068:}", "不想理你"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_3_9, "{:16_2037:}", "一起摇摆"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_1, "{:16_2073:}", "太穷了"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_2, "{:16_2078:}", "又胖了"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_3, "{:16_2036:}", "想吃肉"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_4, "{:16_2044:}", "不想动"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_5, "{:16_2079:}", "不想上班"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_6, "{:16_2046:}", "不想上学"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_7, "{:16_2040:}", "没对象"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_8, "{:16_2045:}", "我这么美"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_4_9, "{:16_2065:}", "等快递"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_1, "{:16_2053:}", "啊哈"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_2, "{:16_2058:}", "偷偷看"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_3, "{:16_2064:}", "偷偷观察"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_4, "{:16_2071:}", "吐舌头"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_5, "{:16_2063:}", "做鬼脸"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_6, "{:16_2033:}", "biubiu"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_7, "{:16_2030:}", "敲键盘"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_8, "{:16_2041:}", "一起睡觉"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_5_9, "{:16_2077:}", "很生气"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_6_1, "{:16_2038:}", "嗷嗷嗷"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_6_2, "{:16_2049:}", "可爱"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_6_3, "{:16_2057:}", "快快领走"),
            TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_6_4, "{:16_2031:}", "变脸"), TaggedMessage.createFull(qkmPrefix, R.drawable.qiukumao_6_5, "{:16_2062:}", "摸摸头"),
    };

    // 蘑菇头
    public static final TaggedMessage[] mogutouFaces = new TaggedMessage[] {
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_26, "{:14_1531:}", "唉声叹气"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_39, "{:14_1547:}", "互相伤害"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_42, "{:14_1522:}", "来打我呀"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_51, "{:14_1550:}", "怦然心动"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_63, "{:14_1557:}", "无话可说"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_66, "{:14_1501:}", "心好累"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_67, "{:14_1554:}", "心情愉快"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_70, "{:14_1520:}", "有杀气"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_74, "{:14_1497:}", "装逼能量"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_29, "{:14_1540:}", "不说话"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_31, "{:14_1504:}", "吹头发"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_33, "{:14_1566:}", "大便超人"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_37, "{:14_1508:}", "好无聊"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_43, "{:14_1510:}", "来吗"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_44, "{:14_1527:}", "老司机"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_54, "{:14_1564:}", "上吊自杀"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_57, "{:14_1498:}", "竖中指"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_64, "{:14_1503:}", "膝盖中箭"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_32, "{:14_1568:}", "打屁股"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_35, "{:14_1509:}", "嘚瑟"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_38, "{:14_1519:}", "和服"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_40, "{:14_1530:}", "杰克逊"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_48, "{:14_1526:}", "你真棒"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_49, "{:14_1560:}", "扭脖子"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_50, "{:14_1555:}", "女司机"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_53, "{:14_1529:}", "人生啊"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_61, "{:14_1535:}", "我不听"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_36, "{:14_1533:}", "读书多"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_41, "{:14_1512:}", "咳咳"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_45, "{:14_1524:}", "离我远点"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_58, "{:14_1523:}", "体操"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_62, "{:14_1495:}", "污眼睛"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_65, "{:14_1558:}", "想你大爷"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_68, "{:14_1507:}", "旋转跳跃"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_73, "{:14_1500:}", "装逼就跑"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_75, "{:14_1525:}", "自寻死路"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_28, "{:14_1553:}", "不能原创"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_30, "{:14_1549:}", "吹你麻痹"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_34, "{:14_1502:}", "盗图王"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_47, "{:14_1569:}", "你想错了"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_52, "{:14_1514:}", "前凸后翘"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_56, "{:14_1528:}", "施主开门"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_59, "{:14_1548:}", "玩手机"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_69, "{:14_1543:}", "有故事"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_71, "{:14_1518:}", "在一起"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_27, "{:14_1551:}", "背锅啦你"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_46, "{:14_1563:}", "你的黑锅"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_55, "{:14_1506:}", "生日快乐"),
            TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_60, "{:14_1516:}", "我不背"), TaggedMessage.createFull(mogutouPrefix, R.drawable.mogu_72, "{:14_1565:}", "只卖身"),
    };

    // 洋葱头
    public static final TaggedMessage[] yangcongtouFaces = new TaggedMessage[] {
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_012, "[:9901299:]", "大笑"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_002, "[:9900299:]", "大哭"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_133, "{:6_624:}", "坏笑"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_073, "{:6_850:}", "不要啊"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_22123200, "{:6_636:}", "得意"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_011, "[:9901199:]", "惊吓"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_069, "[:9906999:]", "赞"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_021, "[:9902199:]", "好奇"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_023, "[:9902399:]", "郁闷"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_020, "[:9902099:]", "尴尬"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_027, "[:9902799:]", "无语"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_031, "[:9903199:]", "幸灾乐祸"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_037, "[:9903799:]", "指点"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_048, "[:9904899:]", "不开心"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_059, "[:9905999:]", "石化"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_061, "[:9906199:]", "落寞"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_089, "[:9908999:]", "哭崩"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_068, "[:9906899:]", "不高兴"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_10450, "{:6_606:}", "星星眼"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_1200, "{:6_618:}", "毛"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_010, "[:9901099:]", "不会吧"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_166, "{:6_634:}", "晕"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_015, "{:6_842:}", "幸福"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_082, "{:6_855:}", "愤怒"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_013, "[:9901399:]", "抽烟"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_016, "[:9901699:]", "画圈圈"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_009, "[:9900999:]", "X"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_026, "[:9902699:]", "喜欢"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_029, "[:9902999:]", "bye"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_053, "[:9905399:]", "爱"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_055, "[:9905599:]", "鬼魂"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_058, "[:9905899:]", "哼哼"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_063, "[:9906399:]", "大怒"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_065, "[:9906599:]", "倒地不起"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_081, "[:9908199:]", "吐"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_014, "[:9901499:]", "哦呵呵呵"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_160, "{:6_633:}", "拿来"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_028, "[:9902899:]", "掀桌子"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_033, "[:9903399:]", "警告"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_046, "[:9904699:]", "撞飞"),

            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_112333, "{:6_615:}", "酷"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_120, "{:6_617:}", "踢"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_100, "{:6_599:}", "鬼脸"), TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_078, "{:6_853:}", "冰冻"),
            TaggedMessage.createFull(yangcongtouPrefix, R.drawable.yangcong_084, "{:6_856:}", "哦呵呵"),
    };

    // aodamiao
    public static final TaggedMessage[] aodamiaoFaces = new TaggedMessage[] {
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_1, "{:15_1994:}", "墨镜"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_2, "{:15_2006:}", "大哭"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_3, "{:15_2008:}", "坏笑"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_4, "{:15_2015:}", "比心"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_5, "{:15_2021:}", "桃心"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_6, "{:15_2027:}", "什么"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_7, "{:15_1985:}", "朕来了"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_8, "{:15_2022:}", "大胆刁民"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam1_9, "{:15_2001:}", "谢主隆恩"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_1, "{:15_1998:}", "点头"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_2, "{:15_1996:}", "摇啊摇"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_3, "{:15_2002:}", "落泪"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_4, "{:15_2020:}", "小目标"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_5, "{:15_2029:}", "吃土"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_6, "{:15_1986:}", "买买买"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_7, "{:15_2014:}", "摔"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_8, "{:15_2028:}", "祝福"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam2_9, "{:15_2023:}", "红包"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_1, "{:15_1993:}", "睡不着"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_2, "{:15_2018:}", "看气质"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_3, "{:15_2010:}", "上天"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_4, "{:15_2011:}", "怪我咯"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_5, "{:15_1988:}", "心里苦"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_6, "{:15_2024:}", "叫我暖男"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_7, "{:15_2005:}", "友谊小船"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_8, "{:15_2017:}", "小妖精"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam3_9, "{:15_2003:}", "愚人节"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_1, "{:15_2012:}", "光棍节"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_2, "{:15_2007:}", "想死吗"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_3, "{:15_2025:}", "抠鼻"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_4, "{:15_2016:}", "加油"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_5, "{:15_1997:}", "恭喜发财"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_6, "{:15_1989:}", "活跃气氛"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_7, "{:15_1992:}", "准备红包"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_8, "{:15_2004:}", "等红包"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam4_9, "{:15_2019:}", "你太客气"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_1, "{:15_2009:}", "抽脸"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_2, "{:15_1990:}", "打脸"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_3, "{:15_1987:}", "游泳圈"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_4, "{:15_1991:}", "富强"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_5, "{:15_2026:}", "爱国"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_6, "{:15_1999:}", "和谐"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_7, "{:15_2000:}", "敬业"), TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_8, "{:15_2013:}", "友善"),
            TaggedMessage.createFull(aodamiaoPrefix, R.drawable.mdam5_9, "{:15_1995:}", "集齐了"),
    };

    // 佩奇
    public static final TaggedMessage[] peiqiFaces = new TaggedMessage[] {
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_1, "{:17_2770:}", "mua"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_2, "{:17_2786:}", "巴啦啦"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_3, "{:17_2778:}", "拜拜"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_4, "{:17_2783:}", "报警"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_5, "{:17_2747:}", "抱抱我"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_6, "{:17_2769:}", "蹦迪"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_7, "{:17_2767:}", "别说话"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_8, "{:17_2782:}", "不惧危难"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_9, "{:17_2787:}", "不理你"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_10, "{:17_2766:}", "不玩了"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_11, "{:17_2743:}", "不要"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_12, "{:17_2794:}", "不知所措"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_13, "{:17_2749:}", "打王者"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_14, "{:17_2780:}", "发红包"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_15, "{:17_2742:}", "法拉利"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_16, "{:17_2793:}", "尴尬"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_17, "{:17_2771:}", "鼓掌"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_18, "{:17_2764:}", "挂电话"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_19, "{:17_2781:}", "观察"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_20, "{:17_2748:}", "广场舞"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_21, "{:17_2765:}", "哈哈哈"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_22, "{:17_2768:}", "哈喽"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_23, "{:17_2772:}", "害羞"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_24, "{:17_2751:}", "好好笑"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_25, "{:17_2745:}", "好丧"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_26, "{:17_2788:}", "嘿嘿嘿"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_27, "{:17_2784:}", "嫉妒"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_28, "{:17_2774:}", "加餐"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_29, "{:17_2759:}", "开黑"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_30, "{:17_2741:}", "开心"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_31, "{:17_2777:}", "看不到我"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_32, "{:17_2757:}", "哭着跑"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_33, "{:17_2740:}", "困了"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_34, "{:17_2775:}", "来接我"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_35, "{:17_2763:}", "来呀"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_36, "{:17_2789:}", "厉害"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_37, "{:17_2754:}", "脸红"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_38, "{:17_2762:}", "略略略"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_39, "{:17_2760:}", "没偷吃"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_40, "{:17_2756:}", "没有钱"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_41, "{:17_2785:}", "气死我"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_42, "{:17_2779:}", "亲亲"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_43, "{:17_2744:}", "上车"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_44, "{:17_2791:}", "谁叫我"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_45, "{:17_2750:}", "太棒了"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_46, "{:17_2739:}", "偷笑"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_47, "{:17_2773:}", "突然出现"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_48, "{:17_2776:}", "哇哦"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_49, "{:17_2792:}", "我不"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_50, "{:17_2755:}", "我要下车"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_51, "{:17_2790:}", "呜呜"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_52, "{:17_2746:}", "仙女开心"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_53, "{:17_2758:}", "小姐姐"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_54, "{:17_2752:}", "笑昏"),
            TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_55, "{:17_2761:}", "友谊"), TaggedMessage.createFull(peiqiPrefix, R.drawable.peiqi_56, "{:17_2753:}", "走了"),
    };

    /**
     * Bundles seven arrays in a fixed order: 0 qqFaces, 1 aliFaces, 2 yangcongtouFaces, 3
     * qkmFaces, 4 mogutouFaces, 5 aodamiaoFaces, 6 peiqiFaces, which differs from the declaration
     * order. The initializer stores references, so allFaceSets[2][0] is the same object as
     * yangcongtouFaces[0] (yangcong_012, "[:9901299:]", "大笑"), not qkmFaces[0]. This field must
     * stay below the seven arrays: static fields initialize top to bottom, and moving it above
     * them would capture null for each set. Row lengths differ, so loops must read each row's own
     * length.
     */
    public static final TaggedMessage[][] allFaceSets = new TaggedMessage[][] {
        qqFaces, aliFaces, yangcongtouFaces, qkmFaces, mogutouFaces, aodamiaoFaces, peiqiFaces
    };

    /**
     * Built last, with the three-argument create, delPrefix, the forum_detail_face_del drawable
     * and the code "face_del". It lies outside allFaceSets, so code that walks every group never
     * meets it and must add it separately where it is wanted. A check of its prefix against
     * delPrefix, or of its code against "face_del", tells it apart from the group entries, since
     * none of them uses either value.
     */
    public static final TaggedMessage deleteFace = TaggedMessage.create(delPrefix, R.drawable.forum_detail_face_del, "face_del");
}
