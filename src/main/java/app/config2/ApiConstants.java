/*
 * Holds the client's server endpoints and some app-wide state as public static fields. Most fields
 * are final relative paths such as "news/newsList5.9", with no host and no leading slash. A
 * version-like tail is just part of the path string, and where variants exist, such as shopList
 * and shopListV54, each is its own constant. The non-final fields are shared mutable state: url
 * bases and the signed-in user's values start empty, and any code that assigns them changes what
 * every reader sees. Fields built from other fields are computed once, in textual order, when the
 * class initializes, so later assignments to their inputs do not reach them.
 */
package app.config2;

import java.util.UUID;

/**
 * Every member is static, so callers read and assign the fields through the class name and never
 * need an instance.
 */
public class ApiConstants {
    public static final String appName = "demoApp"; // 应用名称
    /**
     * Starts empty. appUrl, phpApiUrl and verifyCodeImageUrl are concatenated from it during class
     * initialization, so assigning rootUrl later leaves those three unchanged unless they are
     * reassigned as well.
     */
    public static String rootUrl = "";
    /**
     * Starts empty. Only dianpuManageUrl and dianpuManageBase read it, and only once, at class
     * initialization.
     */
    public static String siteUrl = "";
    /**
     * Ends in "/", so appending a relative path gives exactly one separator. webCategoryBaseUrl
     * repeats this host as its own literal, so editing this value does not change it.
     */
    public static final String webBaseUrl = "https://www.site.example/";
    /**
     * A fixed host alongside appHostUrl. Both end in "/" and use http, and no field in this class
     * selects between them.
     */
    public static final String appHostUrlAlt = "http://app-alt.example/";
    public static final String appHostUrl = "http://app.example/";
    /**
     * Evaluated while rootUrl is still empty, so the value is "app/" until something reassigns it.
     */
    public static String appUrl = rootUrl + "app/";
    /**
     * Built from appUrl at init, giving "app/static/php/". A later change to appUrl does not
     * update it.
     */
    public static String phpApiUrl = appUrl + "static/php/";
    /**
     * Already includes the "app/" segment that appUrl adds. Joining it onto appUrl would give
     * "app/app/static/php/getcountry/index.php", so it lines up with a bare host or rootUrl-style
     * base instead.
     */
    public static final String countryPhp = "app/static/php/getcountry/index.php";
    /**
     * The trailing "5.4.1" is a literal part of the server path, not a parameter, so a different
     * value means a new constant.
     */
    public static final String checkAppUpdate = "public/checkAppUpdate5.4.1";
    /**
     * Written relative to appUrl. With appUrl at its initial "app/", the joined path is
     * "app/static/php/update/forceUpdate.php", the same directory as phpApiUrl.
     */
    public static final String forceUpdateUrl = "static/php/update/forceUpdate.php";
    /**
     * Mutable and empty until assigned. Nothing in this class fills it.
     */
    public static String shareUrlPrefix = "";
    public static final String weather = "public/weather";
    public static String dianpuManageBase;
    /**
     * A chained assignment. siteUrl + "app/static/dianpumanage/" is evaluated once, stored in
     * dianpuManageBase, then stored in dianpuManageUrl. With siteUrl empty, both hold
     * "app/static/dianpumanage/". Afterwards they are independent fields, so assigning one does
     * not change the other.
     */
    public static String dianpuManageUrl = dianpuManageBase = siteUrl + "app/static/dianpumanage/";
    public static final String newsSearch = "news/newsSearch";
    public static final String newsFavoriteDelete = "news/favoritesDelete";
    public static final String newsFavoriteList = "news/favoritesList";
    public static final String newsFavoriteAdd = "news/favoritesAdd";
    public static final String newsList = "news/newsList5.9";
    public static final String indexNews = "public/indexnews";
    public static final String indexNewsTop = "news/indexNewsTop";
    public static final String newsRelatedArticles = "news/newsRelationArticle";
    public static final String newsReportOrLike = "news/newsTipoffOrGood";
    public static final String newsContent = "news/newsContent5.7";
    public static final String newsRecommend = "news/newsRecommend5.9";
    public static final String newsTop = "news/newsTop";
    public static final String newsReport = "news/newsreport";
    /**
     * Not final, unlike the endpoint paths around it. It is a relative path and gets no host
     * prefix from this class.
     */
    public static String appIconPath = "public/img/share/app.icon.png";
    public static final String newsAds = "news/getNewsAds";
    public static final String newsClass = "news/newsClass";
    /**
     * newsIndex and newsIndexV588 differ only in the version tail, so a caller chooses the server
     * path by choosing the constant.
     */
    public static final String newsIndex = "news/newsIndex5.8.7";
    public static final String newsIndexV588 = "news/newsIndex5.8.8";
    public static final String infoSearch = "infos/listSearch";
    public static final String infoMyPostList = "infos/listMyPost";
    public static final String forumUnreadMessages = "forum/noreadmessage";
    public static final String myDeleteInfos = "my/publish/del/infos";
    public static final String infoPersonList = "infos/listPersion";
    public static final String infoYpList = "infos/listYp";
    public static final String infoYpListV58 = "infos/listYp5.8";
    public static final String infoPersonListV591 = "infos/listPersion5.9.1";
    public static final String infoDelete = "infos/delete";
    public static final String infoReport = "infos/jubao";
    public static final String infoDetail = "infos/getoneView";
    public static final String infoFeedback = "infos/yijian";
    /**
     * getProfile reads the profile and saveProfile writes it. Both sit under "public/" rather than
     * "my/".
     */
    public static final String getProfile = "public/getprofile";
    public static final String infoSavePayment = "infos/savePayment";
    public static final String searchPublic = "public/search5.8";
    public static final String infoStripeIndex = "infos/stripe/index";
    public static final String infoSavePaypal = "infos/savePaypal";
    public static final String infoFavoriteAdd = "infos/favoritesAdd";
    public static final String infoFavoriteDelete = "infos/favoritesDelete";
    public static final String saveProfile = "public/saveprofile";
    /**
     * The user fields here and below (userName, userToken, userId, userAvatarUrl) start as empty
     * strings rather than null. Concatenation and equals checks on them therefore work before any
     * value is set, without a null check.
     */
    public static String userPhone = "";
    public static final String infoSaveAdd = "infos/saveAdd5.6";
    public static final String infoRefresh = "infos/refresh";
    public static final String saveAvatar = "public/saveEditAvatar";
    public static final String logout = "public/loginout";
    public static final String checkInInfo = "qiandao/getInfo";
    public static String userName = "";
    public static final String infoSaveEdit = "infos/saveEdit5.6";
    public static final String myUserInfo = "my/user/userinfo";
    public static final String myRefreshInfos = "my/publish/infosRefresh";
    public static final String myPublishPersonList = "my/publish/getPersonList";
    public static final String infoUploadPic = "infos/uploadPicSave";
    public static final String infoGetForEdit = "infos/getoneEdit";
    /**
     * A plain static field, not volatile. A write on one thread is guaranteed visible to another
     * thread only through other synchronization between the two.
     */
    public static String userToken = "";
    public static final String houseList = "house/list";
    public static final String shareFoodRanking = "dianpu/sharefood_paihang";
    public static String userId = "";
    public static final String houseDetail = "house/getView";
    public static final String infoShowPic = "infos/showPic";
    public static String userAvatarUrl = "";
    public static final String houseViewImage = "house/viewimg";
    public static final String houseNeighborSchool = "house/nbschool";
    public static final String houseViewMore = "house/viewmore";
    public static String shareUrl = "";
    /**
     * The standard value for an HTTP Connection header, asking the server to keep the connection
     * open for reuse.
     */
    public static final String connectionKeepAlive = "keep-alive";
    /**
     * deviceId and channelId are mutable and start empty. Whatever code assigns them sets the
     * value for every reader in the process.
     */
    public static String deviceId = "";
    public static String channelId = "";
    public static final String myDeletePost = "my/publish/del/tie";
    public static final String myHistoryNews = "my/history/news";
    public static final String myCollectNews = "my/collect/news";
    public static final String myDeleteCollectNews = "my/collect/del/news";
    public static final String myCollectPerson = "my/collect/person";
    public static final String myPublishPosts = "my/publish/loadTie";
    public static final String myCollectPosts = "my/collect/tie";
    public static final String myDeleteCollectPosts = "my/collect/del/tie";
    public static final String myHistoryShops = "my/history/shop";
    public static final String myPublishShops = "my/publish/shop";
    public static final String myCollectShops = "my/collect/shop";
    public static final String myDeleteCollectShops = "my/collect/del/shop";
    public static final String myHistoryPosts = "my/history/tie";
    public static final String myHistoryPersons = "my/history/person";
    public static final String myPublishYpList = "my/publish/getYpList";
    public static final String myDeleteCollectThemes = "my/collect/del/theme";
    public static final String myCollectThemes = "my/collect/theme";
    public static final String myCollectYp = "my/collect/yp";
    public static final String myHistoryYp = "my/history/yp";
    public static final String myDeleteCollectComment = "my/collect/del/c";
    public static final String myPublishShopReviews = "my/publish/loadDianping";
    public static final String myDeleteShopReview = "my/publish/del/dianping";
    public static final String myCollectShopReviews = "my/collect/dp";
    public static final String myDeleteCollectShopReviews = "my/collect/del/dp";
    public static final String shopMore = "dianpu/dianpumore";
    public static final String shopMoreV58 = "dianpu/dianpumore5.8";
    public static final String shopTopList = "dianpu/toplist5.3";
    public static final String shopBiguang = "dianpu/biguang";
    public static final String shopMagazines = "dianpu/gethuabao";
    public static final String shopOneView = "dianpu/getOneView5.8";
    public static final String shopOneViewV55 = "dianpu/getOneView5.5";
    /**
     * shopList, shopListV54 and shopListV593 are three distinct server paths that differ only in
     * their version tail.
     */
    public static final String shopList = "dianpu/list5.3";
    public static final String shopListV54 = "dianpu/list5.4";
    public static final String shopListV593 = "dianpu/list5.9.3";
    /**
     * Map variants of the shop list follow the same pattern: shopMapList and shopMapListV59 differ
     * only in the tail.
     */
    public static final String shopMapList = "dianpu/maplist5.3";
    public static final String shopMapListV59 = "dianpu/maplist5.9";
    public static final String shopFavorite = "dianpu/dianpubc";
    public static final String shopReport = "dianpu/dianpujb";
    public static final String shopCheckIn = "dianpu/qiandao";
    public static final String shopCheckInList = "dianpu/qiandaoList";
    public static final String shopCheckInListV52 = "dianpu/qiandaoList5.2";
    public static final String shopLikeList = "dianpu/zanlist";
    public static final String shopNews = "dianpu/newsdianpu";
    public static final String shopNewsList = "dianpu/getNewsdianpu";
    public static final String shopActivityList = "dianpu/listhuodong";
    public static final String shopActivityListV53 = "dianpu/huodonglist5.3";
    public static final String shopLike = "dianpu/zan";
    public static final String shopFindFoods = "dianpu/findfoods";
    public static final String shopPictureList = "dianpu/shopPicturesList";
    public static final String shopPictureListV58 = "dianpu/shopPicturesList5.8";
    public static final String shopCookbookList = "dianpu/cookbookList";
    public static final String shopMyRenling = "dianpu/myrenling";
    public static final String shopGuestbookList = "dianpu/guestbookList";
    public static final String shopGuestbookListV52 = "dianpu/guestbookList5.2";
    /**
     * shopGroupBuyList returns the list, and shopGroupBuyProduct and shopViewGroupBuy address
     * single group-buy entries.
     */
    public static final String shopGroupBuyList = "dianpu/get_tuan_list";
    public static final String shopGroupBuyProduct = "dianpu/gettuanpro";
    public static final String shopMyGuestbookList = "dianpu/guestbookMyList";
    public static final String shopGuestbookReportOrLike = "dianpu/guestbookTipoffOrGood";
    public static final String shopGuestbookDelete = "dianpu/guestbookDelete";
    /**
     * The order endpoints (flash order mall and index, shop order index, list and product) sit
     * together under "dianpu/". shopOrderList carries its own "5.8.6" tail.
     */
    public static final String shopFlashOrderMall = "dianpu/flashorderMall";
    public static final String shopFlashOrderIndex = "dianpu/flashorderIndex";
    public static final String shopOrderIndex = "dianpu/orderShopIndex";
    public static final String shopOrderList = "dianpu/orderShopList5.8.6";
    public static final String shopOrderProduct = "dianpu/getOrderPro";

    /**
     * The account endpoints that follow cover email, phone registration and login, phone binding,
     * SMS and password recovery, all under "public/".
     */
    public static final String sendEmail = "public/sendemail";
    public static final String registerByPhone = "public/regist_phone";
    /**
     * loginByPhone and the plain login constant both carry "5.4" as a literal path suffix.
     */
    public static final String loginByPhone = "public/loginphone5.4";
    public static final String bindPhone = "public/bindphone";
    public static final String sendSms = "public/sendsms";
    public static final String findPassword = "public/findpwd";
    /**
     * Pairs with myShopRankingList, which lists the same user's entries under "dianpu/".
     */
    public static final String shopRankingDelete = "dianpu/bangdanDelete";

    public static final String appStart = "public/start5.5";

    /**
     * The MIME type alone. multipartContentType appends the boundary parameter to it.
     */
    public static final String multipartFormData = "multipart/form-data";

    // multipart 请求的分隔符
    public static final String requestUuid = UUID.randomUUID().toString();

    /**
     * Fixed once at class init as "multipart/form-data;boundary=" followed by the 36-character
     * UUID string. Every multipart request in the process shares this boundary. Each body part
     * must therefore be delimited by "--" plus requestUuid, and the body closed by "--" plus
     * requestUuid plus "--", or the server cannot split the parts.
     */
    public static final String multipartContentType = multipartFormData + ";boundary=" + requestUuid;

    /**
     * A standard charset name accepted by Charset.forName and String.getBytes(String).
     */
    public static final String chargsetUtf8 = "UTF-8";

    /**
     * registerUrl posts a new account. checkUsername and verifyCodeUrl are the checks around that
     * registration flow.
     */
    public static final String registerUrl = "public/regist";

    public static final String verifyCodeUrl = "public/yzm";

    public static final String checkUsername = "public/checkusername";

    /**
     * socialLoginCheck, socialLogin, socialBindLogin and the two remove-bind constants make up the
     * third-party login set. socialBindRemove and socialBindRemoveV58 differ only in the version
     * tail.
     */
    public static final String socialLoginCheck = "public/openLoginGetBindStatus";

    public static final String socialLogin = "public/openLoginDo5.7";

    public static final String socialBindLogin = "public/openLoginBindUser";

    public static final String socialBindRemove = "public/openLoginRemoveBind";

    public static final String socialBindRemoveV58 = "public/openLoginRemoveBind5.8";

    public static final String foodRankingList = "dianpu/hotReviewsByType";

    /**
     * shopReviewList lists reviews, and shopReviewReport and shopReviewShareValid act on single
     * reviews.
     */
    public static final String shopReviewList = "dianpu/reviewlist5.3";
    public static final String shopReviewReport = "dianpu/jubaopic";
    public static final String shopReviewShareValid =  "dianpu/review_shop";

    /**
     * editShopReview fetches an existing review for editing. submitShopReview stores the edited
     * version, so the two are used in that order.
     */
    public static final String editShopReview = "dianpu/guestbookEditGet";

    public static final String submitShopReview = "dianpu/guestbookEditSave";

    /**
     * Mutable and empty until assigned, like the user fields. Readers see whatever value was last
     * written.
     */
    public static String cityCode = "";

    public static final String getClassList = "public/getClass";
    public static final String hotSearch = "public/searchhot";
    public static final String getCoinsAndPoints = "public/get_jinbi_jifen";
    public static final String getForumField = "public/getforumfield";
    public static final String indexHeaderAds = "public/indexHeaderAds";
    public static final String indexForum = "public/indexforum";
    /**
     * login and autoLogin are separate paths. The first carries the "5.4" tail and the second has
     * none.
     */
    public static final String login = "public/login5.4";
    public static final String autoLogin = "public/loginAuto";
    public static final String exchangeGift = "public/exchange_gift";
    public static final String appIndex = "public/appindex";
    /**
     * appIndexShops and appIndexShopsV59 are distinct paths that differ only in the "5.9" tail.
     */
    public static final String appIndexShops = "public/appindexdp";
    public static final String appIndexShopsV59 = "public/appindexdp5.9";
    public static final String appIndexNum = "public/appindexnum";
    public static final String classList = "public/listClass5.9";
    public static final String startAds = "public/startads";
    public static final String exchangeRate = "public/huilv";
    public static final String setDynamic = "public/setdongtai";
    public static final String get2020HbBbsImg = "public/get_2020_hb_bbsimg";
    public static final String adClick = "public/adclick";
    public static final String share = "public/share";
    public static final String adCount = "public/adCount";

    /**
     * Completes infoFavoriteAdd and infoFavoriteDelete with the matching list call under "infos/".
     */
    public static final String infoFavoriteList = "infos/favoritesList";
    public static final String infoCreateCache = "infos/createcache";

    public static final String shopGuestbookLimit = "dianpu/guestbookLimit5.1";
    public static final String shopViewMore = "dianpu/viewMore";
    public static final String shopLikeV53 = "dianpu/like5.3";
    public static final String shopSearch = "dianpu/search5.8";
    /**
     * shopFavoriteList carries "5.3", while shopFavoriteAdd and shopFavoriteDelete have no version
     * tail.
     */
    public static final String shopFavoriteList = "dianpu/favoritesList5.3";
    public static final String myShopRankingList = "dianpu/mybangdanList";
    public static final String shopFavoriteAdd = "dianpu/favoritesAdd";
    public static final String shopFavoriteDelete = "dianpu/favoritesDelete";
    public static final String shopSaveGuestbook = "dianpu/saveGuestbook5.8.6";
    public static final String shopUploadPic = "dianpu/uploadPicSave";
    public static final String shopRecommendCookbook = "dianpu/recommendCookbook";
    /**
     * saveShopPic/saveShopPicV58 and saveShop/saveShopV58 are pairs that differ only in the
     * version tail.
     */
    public static final String saveShopPic = "dianpu/saveDianpuPic";
    public static final String saveShopPicV58 = "dianpu/saveDianpuPic5.8";
    public static final String saveShop = "dianpu/savedianpu";
    public static final String saveShopV58 = "dianpu/savedianpu5.8";
    public static final String shopAds = "dianpu/getAds";
    public static final String shopSaveCookbook = "dianpu/savecookbook";
    public static final String myShop = "dianpu/mydianpu";
    public static final String hotReviewedShopsByCategory = "dianpu/hotReviewedShopsByCat";
    public static final String shopReviewDetails = "dianpu/reviewDetails";
    public static final String shopReviewFavoriteAdd = "dianpu/reviewFavoritesAdd";
    public static final String shopReviewFavoriteDelete = "dianpu/reviewFavoritesDelete";
    public static final String shopViewGroupBuy = "dianpu/dpviewtuan";

    public static final String forumFieldInfo = "forum/forumfieldInfo";
    /**
     * forumDisplay and forumDisplayDigest share the "5.7" tail, and differ only by the "digest"
     * part of the path.
     */
    public static final String forumDisplay = "forum/forumdisplay5.7";
    public static final String forumDisplayDigest = "forum/forumdisplaydigest5.7";
    public static final String forumFavoriteAdd = "forum/favoritesAdd";
    public static final String forumFavoriteDelete = "forum/favoritesDelete";
    public static final String forumFavoriteList = "forum/favoritesList";
    public static final String forumSearch = "forum/search";
    public static final String forumField = "forum/forumfield";
    public static final String forumPostThread = "forum/postThread";
    public static final String forumPostReply = "forum/postNewreply";
    public static final String forumUploadPic = "forum/uploadPicSave";
    public static final String forumPrivateMessageList = "forum/pmlist";
    public static final String forumPrivateMessageDelete = "forum/pmdelete";
    public static final String forumNotice = "forum/notice5.9";
    public static final String forumNoticeIgnore = "forum/noticeIgnore";
    public static final String forumNoticeClear = "forum/noticeClear";
    public static final String forumPostReport = "forum/postReport";
    public static final String forumMyPostList = "forum/listMyPost";
    /**
     * forumGetForEdit loads a thread for editing and forumSaveEdit stores it. forumReplyEdit and
     * forumSaveEditReply do the same for replies and share the "5.6" tail.
     */
    public static final String forumGetForEdit = "forum/getoneEdit";
    public static final String forumSaveEdit = "forum/saveEdit";
    public static final String forumDeleteThread = "forum/deleteThread";
    public static final String forumModerator = "forum/banzhu";
    public static final String forumReplyEdit = "forum/replyEdit5.6";
    public static final String forumDeleteReply = "forum/deleteReply";
    public static final String forumSaveEditReply = "forum/saveEditReply5.6";
    public static final String forumAds = "forum/ads";
    public static final String forumRecommend = "forum/recommend";
    public static final String forumMerchant = "forum/forummerchant";
    public static final String forumPrivateMessage = "forum/pm";
    public static final String forumPostDynamic = "forum/postdongtai";
    public static final String forumDynamic = "forum/dongtai";
    /**
     * forumSystemNotice lists notices, forumSystemNoticeViews records views and
     * forumDeleteSystemNotice removes one.
     */
    public static final String forumSystemNotice = "forum/systemnotice";
    public static final String forumSystemNoticeViews = "forum/systemnoticeviews";
    public static final String forumDeleteSystemNotice = "forum/delsystem";
    public static final String forumUserReport = "forum/userjubao";
    public static final String forumV = "forum/v";
    public static final String forumGetLottery = "forum/getlottery";
    public static final String forumShareAddChance = "forum/share_addchance";
    public static final String forumShareNewYearAddChance = "forum/share_newyear_addchance";
    public static final String forumGetGroup = "forum/getgroup";

    /**
     * Includes the "app/" segment, like countryPhp, so it is written relative to a bare host
     * rather than to appUrl.
     */
    public static final String activityIndexPage = "app/static/huodong/index.php";
    /**
     * Spells out webBaseUrl plus "c/" as a separate literal, so the two must be edited together to
     * stay consistent.
     */
    public static final String webCategoryBaseUrl = "https://www.site.example/c/";

    /**
     * The check-in endpoints all share the "qiandao/" prefix. myUserCheckIn is the one variant
     * under "my/user/".
     */
    public static final String checkInDo = "qiandao/do";
    public static final String checkInPointsLog = "qiandao/jifen_log";
    public static final String checkInExchange = "qiandao/duihuan";
    public static final String checkInExchangePoints = "qiandao/duihuanjifen";
    public static final String checkInAds = "qiandao/getAds";

    public static final String myUserCheckIn = "my/user/qiandao";

    /**
     * appUrl is already initialized here as "app/", so this holds "app/static/img/yzm.png/". A
     * later change to appUrl does not reach it.
     */
    public static String verifyCodeImageUrl = appUrl + "static/img/yzm.png/";

    /**
     * Hosts put in front of relative picture paths. The server gives full urls, so they stay
     * empty (AppUtils.initServerUrls sets them so).
     */
    public static String imageBaseUrl = "";
    /**
     * A separate field from imageBaseUrl. Assigning one leaves the other at its own value.
     */
    public static String IMAGE_BASE_URL = "";
    /**
     * Each host field in this block is independent. Setting one does not fill the others, so each
     * one that is read must be assigned on its own.
     */
    public static String infoImageUrl = "";
    public static String forumAttachHost = "";
    public static String newsImageHost = "";
    public static String infoIndexImgUrl = "";
    public static String publicImgUrl = "";
    public static String vipImgUrl = "";
    public static String rankImgUrl = "";
    public static String iconMaterialUrl = "";
    public static String splashImgUrl = "";
    public static String dialogAdImgUrl = "";
    public static String forumLogoUrl = "";
    /** The server-side proxy of the Google Maps web API, set by AppUtils.initServerUrls. */
    public static String googleMapApiUrl = "";

}
