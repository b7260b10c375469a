/*
 * Small popup that offers like and report for a news entry. It sends the chosen action to the
 * server and records it locally so a repeat is refused. onClick first checks the local zan_news
 * table through isLiked or isReported, and otherwise calls submitAction. submitAction posts the
 * action and, only on success, stores it with saveAction and shows feedback. The busy flag, shared
 * by submitAction and its callbacks, blocks a second request until the first one returns a result.
 * showAt positions the popup to the left of its anchor, centred on it vertically.
 */
package app.popup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import java.util.HashMap;

import org.json.JSONObject;

import database.DbHelper;
import app.dialog.TipsToast;
import callback.ResultCallback;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

public class NewsLikeReportPopup extends PopupWindow implements OnClickListener {
    /**
     * Key and type names for use by other classes. This class itself reads only TYPE_NORMAL, as
     * the default newsType.
     */
    public static final String INFO_INDEX_KEY = "info_index";
    public static final String INFO_LIST_KEY = "info_list";
    public static final String TYPE_ADS = "type_ads";
    public static final String TYPE_NORMAL = "type_normal";
    public static final String NO_INDEX = "-1";

    /**
     * Action codes sent as the type parameter and stored in zan_news.type. isLiked and isReported
     * query with the literals 1 and 2, so these values must stay in step with those queries.
     */
    public static final String ACTION_REPORT = "2";
    public static final String ACTION_LIKE = "1";
    public static final String TITLE_CONSTANT = "服务黄页";

    public String infoId = "";
    public String infoType = "";
    public String newsType = TYPE_NORMAL;
    public Context context;
    /**
     * Supplies the stored session id that is sent with each request.
     */
    public PrefsStore sp;

    /**
     * Set when a request starts and cleared in every callback. While it is true, submitAction
     * returns at once.
     */
    public boolean busy = false;

    public NewsLikeReportPopup(Context context, String id) {
        super(context);
        this.context = context;
        sp = new PrefsStore(context);
        this.infoId = id;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow_show_news_type, null);
        this.setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置PopupWindow的宽、高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);// 设置PopupWindow可获得焦点
        setOutsideTouchable(true);// 设置PopupWindow外部可触摸
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAnimationStyle(0);

        LinearLayout ll_zan = (LinearLayout) contentView.findViewById(R.id.ll_zan);
        ll_zan.setOnClickListener(this);
        LinearLayout ll_jubao = (LinearLayout) contentView.findViewById(R.id.ll_jubao);
        ll_jubao.setOnClickListener(this);
        busy = false;
    }

    /**
     * Opens the database on each call and closes it after a single insert. If openDatabase returns
     * null, nothing is stored, and the same action will be allowed again later.
     */
    public void saveAction(String id, String action) {
        SQLiteDatabase db = DbHelper.openDatabase(this.context, 2);
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("infoid", id);
            values.put("type", action);
            db.insert("zan_news", null, values);
            db.close();
        }
    }

    /**
     * Any row with this id and type 2 counts. For example, one earlier report stored for id "42"
     * makes every later check of "42" return true.
     */
    public final boolean isReported(String id) {
        SQLiteDatabase db = DbHelper.openDatabase(this.context, 2);
        if (db != null) {
            // The id is bound as a selection argument; the type is fixed in the clause text.
            Cursor cursor = db.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 2", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.close();
        }
        return false;
    }

    /**
     * Same lookup as isReported, but with type 1. The cursor and database are closed on both
     * return paths.
     */
    public final boolean isLiked(String id) {
        SQLiteDatabase db = DbHelper.openDatabase(this.context, 2);
        if (db != null) {
            Cursor cursor = db.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 1", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.close();
        }
        return false;
    }

    /**
     * Requires the context to be a BaseActivity, since every branch casts it to that type.
     */
    public final void submitAction(final String id, final String action) {
        // Without a login, no request is sent and the busy flag is left untouched.
        if (!((BaseActivity) this.context).isLoggedIn()) {
            ((BaseActivity) context).showNoNetworkTip();
            return;
        }
        // Checked after the login test, so a second tap while a request is pending is silently
        // ignored.
        if (busy) return;
        busy = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("infoid", id);
        params.put("type", action);
        params.put("controlAction", "news/newsTipoffOrGood");
        params.put("sessionid", sp.getString("userSessionID"));
        // Each of the four callbacks below clears busy, so the flag is released only when one of
        // them runs.
        HttpHelper.postDefault(this.context, params, 0, new ResultCallback() {

            @Override
            public void handleOkResult(JSONObject jsonObject) {
                // The local record is written only after a success response, so a failed request
                // leaves the action open to retry.
                saveAction(id, action);
                if (action.equals(ACTION_LIKE)) {
                    try {
                        String integral = jsonObject.optString("jinbi");
                        // A blank reward field becomes "0", which selects the plain success toast.
                        // Any other value, for example "5", shows a TipsToast built from str1 and
                        // str2 when at least one of them is non-blank, and shows nothing when both
                        // are blank.
                        if (AppUtils.isBlank(integral)) {
                            integral = "0";
                        }
                        if (AppUtils.isNotBlank(integral) && !integral.equals("0")) {
                            String t = jsonObject.optString("str1");
                            String d = jsonObject.optString("str2");
                            if (AppUtils.isNotBlank(t) || AppUtils.isNotBlank(d))
                                new TipsToast(context, t, d);
                        } else {
                            ((BaseActivity) context).showToast("点赞成功!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_REPORT)) {
                    ((BaseActivity) context).showToast("举报成功!");
                }
                // Reached even if parsing throws, because the exception is caught above.
                busy = false;
            }

            @Override
            public void handleErrorStr(String result) {
                ((BaseActivity) context).showToast(result);
                busy = false;
            }

            @Override
            public void handleUnknowResult(String result) {
                ((BaseActivity) context).showToast(result);
                busy = false;
            }

            @Override
            public void handleTimeOut() {
                ((BaseActivity) context).showToast("请求超时，请检查网络后再试");
                busy = false;
            }
        });
    }

    /**
     * Stores infoType, which onClick uses as the key for lookups and requests, and newsType. The
     * id and title arguments are not stored.
     */
    public void setInfo(String id, String title, String type, String infoType) {
        this.infoType = infoType;
        this.newsType = type;
    }

    public void showAt(View view) {
        if (isShowing()) {
            dismiss();
        } else {
            View contentView = this.getContentView();
            int halfViewWidth = view.getWidth() / 2;
            int adHeight = view.getHeight();

            int contentWidth = 0;
            int contentHeight = 0;
            if (contentView != null) {
                // measure(0, 0) uses unspecified size specs, which gives the content's natural
                // wrap size before it has ever been shown.
                contentView.measure(0, 0);
                contentWidth = contentView.getMeasuredWidth();
                contentHeight = contentView.getMeasuredHeight();
            }

            // For example, with content of 200×100 px and an anchor 60 px high, xOffset is -200,
            // which moves the popup one content width left of the anchor's left edge. yOffset is
            // -(100+60)/2 = -80, which raises it from the anchor's bottom so the two are centred
            // on each other vertically.
            int xOffset = -contentWidth;
            int yOffset = -(contentHeight + adHeight) / 2;

            this.showAsDropDown(view, xOffset, yOffset);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_zan:// 赞一下
                // infoType is the key for both the local check and the request. dismiss follows in
                // either branch, before any network response arrives.
                if (isLiked(this.infoType)) {
                    ((BaseActivity) context).showToast("您已赞过!");
                } else {
                    submitAction(this.infoType, ACTION_LIKE);
                }
                this.dismiss();
                break;
            case R.id.ll_jubao:// 举报
                if (isReported(this.infoType)) {
                    ((BaseActivity) context).showToast("您已举报!");
                } else {
                    submitAction(this.infoType, ACTION_REPORT);
                }
                this.dismiss();
                break;
        }
    }

}
