/*
 * Receives a push notification's extras and sends the user to the screen they name, then closes
 * itself without any transition animation. onCreate copies the extras with trimmed keys and values
 * and reads "targetActivity". It then either starts a screen at once, or asks AppUtils.autoLogin
 * first and launches from the Handler callback, or shows a toast. For list targets,
 * resolveCategory first checks the parent and sub ids against the YellowPageData arrays. openList
 * then writes the shared static FilterState fields that the list screens read, and starts the
 * list. Some targets require the pushed "uid" to equal the "uid" stored in PrefsStore; otherwise
 * unbindAlias is called for the pushed uid.
 */
package com.selmevia.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.common.FilterState;
import app.config2.AppConstants;
import app.config2.YellowPageData;
import model.ActivityHelper;
import util.AppUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;
import app.util.UpdateChecker;

import java.util.List;

/**
 * The activity's job ends with finish() at the end of onCreate, so it opens and closes within one
 * creation pass. The autoLogin handlers call finish() again when their reply arrives. A Handler
 * built with the no-argument constructor is bound to the main thread's looper, so those replies
 * still run after the activity has finished.
 */
public class PushSkipActivity extends BaseActivity {
    /**
     * Value of the "isyp" extra and of resolveCategory's type argument that selects the five main
     * category ids and their sub-id arrays.
     */
    public final static String TYPE_PERSON = "0";
    /**
     * Value that selects the serviceIds table and its per-service sub-id groups in
     * resolveCategory, and "yellowpage" as the MyPostList type.
     */
    public final static String TYPE_YELLOWPAGE = "1";

    /**
     * Created in onCreate before any dispatch, and read there for "uid" and by openList for
     * location keys. If onCreate returns early on a restored instance, it stays null.
     */
    public PrefsStore dataStore;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is recreating the activity, so the push is not
        // dispatched a second time and no layout is set.
        if (savedInstanceState != null) {
            return;
        }
        // Also suppresses the opening animation, matching the zero animations in finish().
        overridePendingTransition(0, 0);
        setContentView(R.layout.act_load_publish_data);
        ActivityHelper ah = new ActivityHelper();
        ah.attach(this);
        initImmersionBar(ah);
        dataStore = new PrefsStore(this);
        // When the intent has no extras, nothing is dispatched and the activity only reaches the
        // final finish().
        Bundle extras = getIntent().getExtras();
        Bundle data = new Bundle();
        if (extras != null) {
            String targetActivity;
            for (String key : extras.keySet()) {
                // Keys and values are trimmed into a fresh Bundle, so a key sent as " uid " is
                // found by the later data.getString("uid") and an id sent as "12 " compares equal
                // to "12".
                data.putString(key.trim(), extras.getString(key).trim());
            }
            // Only exact matches of the names below do anything; a non-blank name matching no
            // branch falls through silently to finish(), while a blank one gets the "no target
            // page" toast.
            targetActivity = data.getString("targetActivity");
            if (AppUtils.isNotBlank(targetActivity)) {
                // 关闭栈顶与目标同名的页面
                List<Activity> activityStack = MyApplication.activityStack;
                // Walks from the top of the stack (last index) downward and finishes consecutive
                // activities whose simple class name equals the target, stopping at the first one
                // that differs. Example: stack [TabHostAct, InfoDetail, InfoDetail] with target
                // "InfoDetail" finishes both InfoDetail entries, while [InfoDetail, TabHostAct]
                // finishes nothing.
                if (activityStack != null && activityStack.size() > 0) {
                    for (int i = activityStack.size() - 1; i >= 0; i--) {
                        Activity currActivity = activityStack.get(i);
                        if (targetActivity.equals(currActivity.getClass().getSimpleName())) {
                            currActivity.finish();
                        } else {
                            break;
                        }
                    }
                }
                // With a "uid" extra, the web page opens only after autoLogin succeeds and only if
                // that uid matches the stored one. Without a "uid", the url is opened directly.
                if (targetActivity.equals("AdWebviewAct")) {
                    final String url = data.getString("url");
                    String uid = data.getString("uid");
                    if (AppUtils.isNotBlank(uid)) {
                        String locUid = dataStore.get("uid");
                        if (AppUtils.isNotBlank(locUid) && uid.equals(locUid)) {
                            // autoLogin reports through message codes: 0 and 3 carry an "errorStr"
                            // to show, 1 means a timeout, and 2 means the login succeeded and the
                            // destination can open. The handler calls finish() before acting on
                            // any code.
                            AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message m) {
                                    super.handleMessage(m);
                                    finish();
                                    switch (m.what) {
                                        case 0:
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                        case 1:
                                            // 请求超时
                                            showToast("请求超时，请检查网络后重试");
                                            break;
                                        case 2:
                                            String finalEvokeUrl = url;
                                            AppUtils.openUrl(PushSkipActivity.this, finalEvokeUrl);
                                            break;
                                        case 3:
                                            // 错误信息提示
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                    }
                                }
                            });
                        } else {
                            // A pushed uid that is absent locally or differs from the stored uid
                            // is unbound from push, and the user sees the "user has logged out"
                            // toast instead of the page.
                            unbindAlias(uid);
                            showToast("此用户已退出");
                        }
                    } else {
                        AppUtils.openUrl(this, url);
                    }
                } else if (targetActivity.equals("PersonList")) {
                    String parentId = data.getString("parentId");
                    String subId = data.getString("subId");
                    // resolveCategory returns null unless both the parent and the sub id are
                    // found. On success, element 0 is the parent name and element 1 is the sub
                    // name, passed on as typeName and subCateName.
                    String[] tmpStr = resolveCategory(TYPE_PERSON, parentId, subId);
                    if (tmpStr == null) {
                        showToast("无此分类列表");
                    } else {
                        openList("tab_person", parentId, tmpStr[0], subId, tmpStr[1]);
                    }
                } else if (targetActivity.equals("YellowpageList")) {
                    String parentId = data.getString("parentId");
                    String subId = data.getString("subId");
                    String[] tmpStr = resolveCategory(TYPE_YELLOWPAGE, parentId, subId);
                    if (tmpStr == null) {
                        showToast("无此黄页列表");
                    } else {
                        openList("tab_yellow_page", parentId, tmpStr[0], subId, tmpStr[1]);
                    }
                } else if (targetActivity.equals("AdDetailAct")) {
                    String adId = data.getString("adId");
                    if (AppUtils.isNotBlank(adId)) {
                        Intent intent = new Intent(PushSkipActivity.this, AdDetailAct.class);
                        intent.putExtra("adId", adId);
                        intent.putExtra("isPush", true);
                        startActivity(intent);
                    } else {
                        showToast("无adId");
                    }
                } else if (targetActivity.equals("InfoDetail")) {
                    String infoId = data.getString("infoId");
                    if (AppUtils.isNotBlank(infoId)) {
                        Intent intent = new Intent();
                        intent.setClass(PushSkipActivity.this, InfoDetail.class);
                        intent.putExtra("infoId", infoId);
                        intent.putExtra("isPush", true);
                        startActivity(intent);
                    } else {
                        showToast("无infoId");
                    }
                } else if (targetActivity.equals("MyPostList")) {
                    // Unlike the ad branch, a blank pushed uid is not treated as "open anyway"
                    // here; it falls to the unbind-and-toast path.
                    String pushUid = data.getString("uid");
                    String locUid = dataStore.get("uid");
                    String isyp = data.getString("isyp");
                    String type = "";
                    // isyp "0" gives "person", "1" gives "yellowpage", and any other value,
                    // including a missing one, leaves type as "" in the MyPostList extra.
                    if (TYPE_PERSON.equals(isyp)) {
                        type = "person";
                    } else if (TYPE_YELLOWPAGE.equals(isyp)) {
                        type = "yellowpage";
                    }
                    if (AppUtils.isNotBlank(pushUid) && AppUtils.isNotBlank(locUid) && pushUid.equals(locUid)) {
                        // Copied into a final local because the anonymous Handler can only capture
                        // effectively final variables, and type is reassigned above.
                        final String listType = type;
                        AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                super.handleMessage(m);
                                finish();
                                switch (m.what) {
                                    case 0:
                                        showToast(m.getData().getString("errorStr"));
                                        break;
                                    case 1:
                                        // 请求超时
                                        showToast("请求超时，请检查网络后重试");
                                        break;
                                    case 2: {
                                        Intent intent = new Intent();
                                        intent.setClass(PushSkipActivity.this, MyPostList.class);
                                        intent.putExtra("type", listType);
                                        intent.putExtra("isPush", true);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 3:
                                        // 错误信息提示
                                        showToast(m.getData().getString("errorStr"));
                                        break;
                                }
                            }
                        });
                    } else {
                        unbindAlias(pushUid);
                        showToast("此用户已退出");
                    }
                } else if (targetActivity.equals("PostPerInfosActivity")) {
                    String pushUid = data.getString("uid");
                    String locUid = dataStore.get("uid");
                    // 处理推送用户的状态
                    if (AppUtils.isNotBlank(pushUid) && AppUtils.isNotBlank(locUid) && pushUid.equals(locUid)) {
                        String parentId = data.getString("parentId");
                        String subId = data.getString("subId");
                        String type = data.getString("type");
                        // A missing "type" becomes "" so the equals checks below cannot throw; any
                        // type other than "add" or "edit" starts nothing and the activity just
                        // finishes.
                        if (type == null) {
                            type = "";
                        }
                        String id = data.getString("id");
                        if (type.equals("add")) {// 新发
                            // For "add", the "id" extra is used as the parent id. The pair must
                            // resolve as a person category, and neither value may be blank or "0".
                            // Otherwise the "no such category type" toast is shown and autoLogin
                            // is never called.
                            if (null == resolveCategory(TYPE_PERSON, id, subId) || !AppUtils.isNotBlank(id) || !AppUtils.isNotBlank(subId) || id.equals("0") || subId.equals("0")) {
                                showToast("无此分类类型");
                            } else {
                                AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                                    @Override
                                    public void handleMessage(Message m) {
                                        super.handleMessage(m);
                                        finish();
                                        switch (m.what) {
                                            case 0:
                                                showToast(m.getData().getString("errorStr"));
                                                break;
                                            case 1:
                                                // 请求超时
                                                showToast("请求超时，请检查网络后重试");
                                                break;
                                            case 2: {
                                                // The publish page address is the domain from
                                                // getVppDomain with "c", followed by "m/publish-",
                                                // the id, "/", the subId and ".html". For example,
                                                // id "4" and subId "12" append
                                                // "m/publish-4/12.html".
                                                String requestUrl = AppUtils.getVppDomain(PushSkipActivity.this, "c") + "m/publish-" + id + "/" + subId + ".html";
                                                Intent intent = new Intent(PushSkipActivity.this, PersonWebviewAct.class);
                                                intent.putExtra("url", requestUrl);
                                                startActivity(intent);
                                                break;
                                            }
                                            case 3:
                                                // 错误信息提示
                                                showToast(m.getData().getString("errorStr"));
                                                break;
                                        }
                                    }
                                });
                            }
                        } else if (type.equals("edit")) {// 编辑
                            // "edit" performs no category check, since the edit URL is built from
                            // the id alone.
                            AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message m) {
                                    super.handleMessage(m);
                                    finish();
                                    switch (m.what) {
                                        case 0:
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                        case 1:
                                            // 请求超时
                                            showToast("请求超时，请检查网络后重试");
                                            break;
                                        case 2: {
                                            // Only the id goes into the edit address, as
                                            // "m/publish-edit/" + id + ".html", so the subId extra
                                            // has no effect on this path.
                                            String requestUrl = AppUtils.getVppDomain(PushSkipActivity.this, "c") + "m/publish-edit/" + id + ".html";
                                            Intent intent = new Intent(PushSkipActivity.this, PersonWebviewAct.class);
                                            intent.putExtra("url", requestUrl);
                                            startActivity(intent);
                                            break;
                                        }
                                        case 3:
                                            // 错误信息提示
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        unbindAlias(pushUid);
                        showToast("此用户已退出");
                    }
                } else if (targetActivity.equals("PostYpInfosActivity")) {
                    String pushUid = data.getString("uid");
                    String locUid = dataStore.get("uid");
                    // 处理推送用户的状态
                    if (AppUtils.isNotBlank(pushUid) && AppUtils.isNotBlank(locUid) && pushUid.equals(locUid)) {
                        String parentId = data.getString("parentId");
                        String subId = data.getString("subId");
                        String type = data.getString("type");
                        if (type == null) {
                            type = "";
                        }
                        String id = data.getString("id");
                        if (type.equals("add")) {// 新发
                            // Yellow-page "add" validates only the id, against serviceIds through
                            // findCategoryName; subId is not checked and goes into the URL as
                            // received, even if null.
                            if (null == findCategoryName(id) || !AppUtils.isNotBlank(id) || id.equals("0")) {
                                showToast("无此分类类型");
                            } else {
                                AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                                    @Override
                                    public void handleMessage(Message m) {
                                        super.handleMessage(m);
                                        finish();
                                        switch (m.what) {
                                            case 0:
                                                showToast(m.getData().getString("errorStr"));
                                                break;
                                            case 1:
                                                // 请求超时
                                                showToast("请求超时，请检查网络后重试");
                                                break;
                                            case 2: {
                                                // Same page shape as the person "add" URL, but with
                                                // the fixed segment "publish-31/" in front of the id
                                                // and subId.
                                                String requestUrl = AppUtils.getVppDomain(PushSkipActivity.this, "c") + "m/publish-31/" + id + "/" + subId + ".html";
                                                Intent intent = new Intent(PushSkipActivity.this, PersonWebviewAct.class);
                                                intent.putExtra("url", requestUrl);
                                                startActivity(intent);
                                                break;
                                            }
                                            case 3:
                                                // 错误信息提示
                                                showToast(m.getData().getString("errorStr"));
                                                break;
                                        }
                                    }
                                });
                            }
                        } else if (type.equals("edit")) {// 编辑
                            AppUtils.autoLogin(PushSkipActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message m) {
                                    super.handleMessage(m);
                                    finish();
                                    switch (m.what) {
                                        case 0:
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                        case 1:
                                            // 请求超时
                                            showToast("请求超时，请检查网络后重试");
                                            break;
                                        case 2: {
                                            // Builds the same edit address as the person-info
                                            // branch, so both info kinds open one edit page keyed
                                            // by id.
                                            String requestUrl = AppUtils.getVppDomain(PushSkipActivity.this, "c") + "m/publish-edit/" + id + ".html";
                                            Intent intent = new Intent(PushSkipActivity.this, PersonWebviewAct.class);
                                            intent.putExtra("url", requestUrl);
                                            startActivity(intent);
                                            break;
                                        }
                                        case 3:
                                            // 错误信息提示
                                            showToast(m.getData().getString("errorStr"));
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        unbindAlias(pushUid);
                        showToast("此用户已退出");
                    }
                } else if (targetActivity.equals("ShopDetailAct")) {
                    String sid = data.getString("sid");
                    String catid = data.getString("catid");
                    // Both ids are required; sid is tested first, so a push missing both shows
                    // only the "no sid" toast.
                    if (AppUtils.isNotBlank(sid)) {
                        if (AppUtils.isNotBlank(catid)) {
                            Intent intent = new Intent(PushSkipActivity.this, ShopDetailAct.class);
                            intent.putExtra("sid", sid);
                            intent.putExtra("catid", catid);
                            intent.putExtra("isPush", true);
                            startActivity(intent);
                        } else {
                            showToast("无catid");
                        }
                    } else {
                        showToast("无sid");
                    }
                } else if (targetActivity.equals("ForumDetail")) {
                    String tid = data.getString("tid");
                    if (AppUtils.isNotBlank(tid)) {
                        Intent intent = new Intent(this, ForumDetail.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("isPush", true);
                        startActivity(intent);
                    } else {
                        showToast("无tid");
                    }

                } else if (targetActivity.equals("TabHostAct")) {
                    String isUpdate = data.getString("isUpdate");
                    // A blank or missing "isUpdate" defaults to "0"; only the exact value "1"
                    // triggers the update path.
                    isUpdate = (!AppUtils.isBlank(isUpdate)) ? isUpdate : "0";
                    if (isUpdate.equals("1")) {
                        // The stored last-update time is cleared before the check is started.
                        dataStore.put("appLastUpdateTime", "");
                        // The update check runs only when a TabHostAct instance already exists,
                        // because it borrows that instance's storagePermissionHelper. TabHostAct
                        // is started in every case.
                        TabHostAct tabHostAct = TabHostAct.instance;
                        if (tabHostAct != null) {
                            UpdateChecker uc = new UpdateChecker(tabHostAct.storagePermissionHelper, tabHostAct, false);
                            uc.startUpdateCheck(true);
                        }
                    }
                    Intent intent = new Intent(PushSkipActivity.this, TabHostAct.class);
                    startActivity(intent);
                }
            } else {
                showToast("无跳转的页面");
            }
        }
        // Reached by every branch, including the ones waiting on autoLogin, so this screen never
        // stays on top of the screen it launches.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the Umeng analytics session timing for this page is opened and
        // closed with the activity's visible lifetime.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Linear search returning the first index whose element equals searchtext, or -1 when none
     * does. A null searchtext therefore gives -1, while arr itself and each element must be
     * non-null. Example: {"3","7","7"} with "7" returns 1.
     */
    public int findIndex(String[] arr, String searchtext) {
        int index = -1;
        int i = 0;
        int len = arr.length;
        for (i = 0; i < len; ++i) {
            if (arr[i].equals(searchtext)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Looks up the id in serviceIds and returns the name at the same index of
     * serviceCategoryNames, so the two arrays are read as parallel. A null id is searched as "",
     * and no match returns null.
     */
    public final String findCategoryName(String id) {
        int size = YellowPageData.serviceIds.length;
        String categoryName = null;
        if (id == null) {
            id = "";
        }
        for (int i = 0; i < size; i++) {
            if (id.equals(YellowPageData.serviceIds[i])) {
                categoryName = YellowPageData.serviceCategoryNames[i];
                break;
            }
        }
        return categoryName;
    }

    // 返回{分类名, 子分类名}，父或子分类找不到时返回null
    public final String[] resolveCategory(String type, String parentId, String subId) {
        // Null arguments become "" so the equals calls below never throw; an empty id simply fails
        // to match unless a table holds "".
        String categoryName = "";
        type = type == null ? "" : type;
        parentId = parentId == null ? "" : parentId;
        subId = subId == null ? "" : subId;
        String subCategoryName = "";
        // verifyP1 records that the parent id was found and verifyP2 that the sub id was found
        // under it. The names are kept only when both flags end up true.
        boolean verifyP1 = false;
        boolean verifyP2 = false;
        // Each of the five mainCategoryIds entries selects its own sub table: goods, house, job,
        // misc and lecture. The parent name comes from mainCategoryNames at the same position.
        // Example: a parent equal to mainCategoryIds[1] with a subId at houseCategoryIds[j] yields
        // {mainCategoryNames[1], houseCategoryNames[j]}.
        if (type.equals(PushSkipActivity.TYPE_PERSON)) {
            if (parentId.equals(YellowPageData.mainCategoryIds[0])) {
                verifyP1 = true;
                categoryName = YellowPageData.mainCategoryNames[0];
                int size2 = YellowPageData.goodsCategoryIds.length;
                for (int j = 0; j < size2; j++) {
                    if (subId.equals(YellowPageData.goodsCategoryIds[j])) {
                        verifyP2 = true;
                        subCategoryName = YellowPageData.goodsCategoryNames[j];
                        break;
                    }
                }
            } else if (parentId.equals(YellowPageData.mainCategoryIds[1])) {
                verifyP1 = true;
                categoryName = YellowPageData.mainCategoryNames[1];
                int size2 = YellowPageData.houseCategoryIds.length;
                for (int j = 0; j < size2; j++) {
                    if (subId.equals(YellowPageData.houseCategoryIds[j])) {
                        verifyP2 = true;
                        subCategoryName = YellowPageData.houseCategoryNames[j];
                        break;
                    }
                }
            } else if (parentId.equals(YellowPageData.mainCategoryIds[2])) {
                verifyP1 = true;
                categoryName = YellowPageData.mainCategoryNames[2];
                int size2 = YellowPageData.jobCategoryIds.length;
                for (int j = 0; j < size2; j++) {
                    if (subId.equals(YellowPageData.jobCategoryIds[j])) {
                        verifyP2 = true;
                        subCategoryName = YellowPageData.jobCategoryNames[j];
                        break;
                    }
                }
            } else if (parentId.equals(YellowPageData.mainCategoryIds[3])) {
                verifyP1 = true;
                categoryName = YellowPageData.mainCategoryNames[3];
                int size2 = YellowPageData.miscCategoryIds.length;
                for (int j = 0; j < size2; j++) {
                    if (subId.equals(YellowPageData.miscCategoryIds[j])) {
                        verifyP2 = true;
                        subCategoryName = YellowPageData.miscCategoryNames[j];
                        break;
                    }
                }
            } else if (parentId.equals(YellowPageData.mainCategoryIds[4])) {
                verifyP1 = true;
                categoryName = YellowPageData.mainCategoryNames[4];
                int size2 = YellowPageData.lectureCategoryIds.length;
                // When the lecture table has exactly one entry, any subId, even "" or an unknown
                // one, is accepted and mapped to that single name.
                if (YellowPageData.lectureCategoryIds.length == 1) {
                    verifyP2 = true;
                    subCategoryName = YellowPageData.lectureCategoryNames[0];
                } else {
                    for (int j = 0; j < size2; j++) {
                        if (subId.equals(YellowPageData.lectureCategoryIds[j])) {
                            verifyP2 = true;
                            subCategoryName = YellowPageData.lectureCategoryNames[j];
                            break;
                        }
                    }
                }
            }
        } else if (type.equals(PushSkipActivity.TYPE_YELLOWPAGE)) {
            // The parent's position i in serviceIds selects the matching row of
            // subcategoryIdGroups and subcategoryNameGroups, which are read as parallel to
            // serviceIds and to each other.
            int size = YellowPageData.serviceIds.length;
            for (int i = 0; i < size; i++) {
                if (parentId.equals(YellowPageData.serviceIds[i])) {
                    verifyP1 = true;
                    categoryName = YellowPageData.serviceCategoryNames[i];
                    String[] pidGroup = YellowPageData.subcategoryIdGroups[i];
                    String[] pnameGroup = YellowPageData.subcategoryNameGroups[i];
                    int ppslen = pidGroup.length;
                    for (int k = 0; k < ppslen; k++) {
                        if (subId.equals(pidGroup[k])) {
                            verifyP2 = true;
                            subCategoryName = pnameGroup[k];
                            break;
                        }
                    }
                }
                // The loop stops at the first matching parent even when its sub id was not found,
                // so a sub id absent from that group returns null rather than being searched in
                // other groups.
                if (verifyP1) {
                    break;
                }
            }
        }
        // A known parent with an unknown sub id, or an unknown type, returns null rather than a
        // partial pair.
        if (verifyP1 && verifyP2) {
            return new String[]{categoryName, subCategoryName};
        }
        return null;
    }

    /**
     * from chooses the destination. "tab_yellow_page" fills FilterState and opens the yellow-page
     * list, or the special path below. "tab_news" opens InfoIndex or an info category. Any other
     * value, including the "tab_person" passed from onCreate, fills FilterState for PersonList.
     */
    public void openList(String from, String parentId, String typeName, String subId, String subCateName) {
        if (from.equals("tab_yellow_page")) {
            // FilterState is static and shared with the list screens, so it is reset first to keep
            // fields from an earlier list from leaking into this one.
            FilterState.reset();
            FilterState.categoryId = parentId;
            FilterState.categoryName = subId;
            // sortField is the parent's index in serviceIds. It is later used as the row into
            // subcategoryIdGroups, which needs it to be a valid index rather than -1.
            FilterState.sortField = findIndex(YellowPageData.serviceIds, parentId);
            // A subId of "0" forces cityId to 0; otherwise cityId is subId's index in the parent's
            // group, and a subId first in its group also gives 0.
            if (subId.equals("0")) {
                FilterState.cityId = 0;
            } else {
                FilterState.cityId = findIndex(YellowPageData.subcategoryIdGroups[FilterState.sortField], subId);
            }
            // cityId 0 leaves keyword empty, while any other index uses the sub name as keyword;
            // typeName is the parent name either way.
            if (FilterState.cityId == 0) {
                FilterState.typeName = typeName;
                FilterState.keyword = "";
            } else {
                FilterState.typeName = typeName;
                FilterState.keyword = subCateName;
            }

            // Parent "139" takes a separate path only while AppConstants.IS_PUSH_ENABLED_FLAG is
            // false, and it depends on the stored location.
            if (parentId.equals("139") && !AppConstants.IS_PUSH_ENABLED_FLAG) {
                String locationCountry = dataStore.get("locationCountry");
                // The stored country is compared to "CN"; equal values get a toast, and other
                // values go on to check the stored coordinates.
                if (!locationCountry.equals("CN")) {
                    String longitude = dataStore.get("lastLocationLongitude");
                    String latitude = dataStore.get("lastLocationLatitude");
                    float longitudeF = 0;
                    float latitudeF = 0;
                    if (AppUtils.isNotBlank(longitude)) {
                        longitudeF = Float.parseFloat(longitude);
                    }
                    if (AppUtils.isNotBlank(latitude)) {
                        latitudeF = Float.parseFloat(latitude);
                    }
                    // Blank coordinates stay 0, so both missing, or both stored as zero, show the
                    // "location failed" toast instead of opening EighteenActivity.
                    if (longitudeF == 0 && latitudeF == 0) {
                        ToastUtil.show(this, "定位失败");
                    } else {
                        Intent intent = new Intent(this, EighteenActivity.class);
                        intent.putExtra("from", "tab_yellow_page");
                        intent.putExtra("parentFrom", "");
                        intent.putExtra("isPush", true);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.show(this, "您所在区域由于法律原因，无法显示该内容");
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, YellowpageList.class);
                intent.putExtra("from", "tab_yellow_page");
                intent.putExtra("isPush", true);
                startActivity(intent);
            }
        } else if (from.equals("tab_news")) {
            if (subId.equals("0")) {
                // parentId "1" gives "arc" and every other value, "0" included, gives "news".
                String type = (!parentId.equals("0")) ? (parentId.equals("1") ? "arc" : "news") : "news";
                Intent intent = new Intent(this, InfoIndex.class).putExtra("type", type);
                startActivity(intent);
            } else {
                // A non-"0" subId is opened as an info category directly, and parentId is not
                // used.
                AppUtils.openInfoCategory(this, subId);
            }
        } else {
            FilterState.reset();
            FilterState.categoryId = parentId;
            FilterState.categoryName = subId;
            // parentId must be numeric here; Integer.valueOf throws NumberFormatException on
            // anything else.
            int currTypeInt = Integer.valueOf(parentId);
            // Known parents set minPrice to a fixed code and maxPrice to subId's index in that
            // parent's table. For example, parent 60 with subId at jobCategoryIds[2] gives 3 and
            // 2. Parents not listed keep the values set by reset().
            switch (currTypeInt) {
                case 1:
                    FilterState.minPrice = 2;
                    FilterState.maxPrice = (findIndex(YellowPageData.houseCategoryIds, subId));
                    break;
                case 4:
                    FilterState.minPrice = 1;
                    FilterState.maxPrice = findIndex(YellowPageData.goodsCategoryIds, subId);
                    break;
                case 60:
                    FilterState.minPrice = 3;
                    FilterState.maxPrice = (findIndex(YellowPageData.jobCategoryIds, subId));
                    break;
                case 100:
                    FilterState.minPrice = 4;
                    FilterState.maxPrice = findIndex(YellowPageData.miscCategoryIds, subId);
                    break;
                case 164:
                    FilterState.minPrice = 5;
                    // Parent 164 has no sub table lookup, so maxPrice is always 0.
                    FilterState.maxPrice = 0;
                    break;
            }
            FilterState.typeName = typeName;

            // When the sub name contains 全部, the parent name is used as the keyword instead of the
            // sub name.
            if (subCateName.indexOf("全部") != -1) {
                FilterState.keyword = typeName;
            } else {
                FilterState.keyword = subCateName;
            }
            Intent intent = new Intent();
            intent.setClass(this, PersonList.class);
            // PersonList is always told it came from "tab_home", whatever value from held.
            intent.putExtra("from", "tab_home");
            intent.putExtra("isPush", true);
            startActivity(intent);
        }
    }

    /**
     * The alias of type "selmevia" is deleted for this uid. The callback only prints the result,
     * so a failure is neither retried nor shown to the user.
     */
    public final void unbindAlias(String pushUid) {
        PushAgent mPushAgent = PushAgent.getInstance(MyApplication.getInstance());
        mPushAgent.deleteAlias(pushUid, "selmevia", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                System.out.println("print info deleteAlias:" + isSuccess);
            }
        });
    }
}
