/*
 * Offers like and report actions for one target id in a small drop-down, and records each
 * successful action in the local zan_shop_pingjia table so the same action can't be sent twice.
 * The caller sets the target with setTargetId and opens the menu with toggleDropDown. A tap first
 * checks the table through hasLiked or hasReported, and only when no matching row exists does it
 * post the action with submitAction. The server callback writes the local row on success and
 * clears the submitting flag in every one of its four outcomes, so each popup runs one request at
 * a time.
 */
package app.popup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.HttpHelper;
import database.VanPeopleDbHelper;
import callback.ResultCallback;

public class LikeReportPopup extends PopupWindow implements View.OnClickListener{

    public static final String KEY_PINGJIA_LIST = "pingjia_list";
    /**
     * Sent to the server and stored in the type column; the selection strings in hasLiked and
     * hasReported use the matching literals 1 and 2.
     */
    public static final String TYPE_LIKE = "1";
    public static final String TYPE_REPORT = "2";

    public Context context;
    /**
     * Set through setTargetId before the menu is shown; both the local checks and the post use it.
     */
    public String targetId = "";
    public String subject;
    /**
     * Blocks double submission: it is set true before the HTTP post and cleared in each callback.
     */
    public boolean submitting = false;

    public LikeReportPopup(Context context, String subject){
        super(context);
        this.context = context;
        this.subject = subject;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.popupwindow_show_more_pingjia, null);

        //设置视图
        setContentView(menuView);
        //设置宽高度
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置透明背景
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00));
        // Style 0 turns off the show and hide animation.
        setAnimationStyle(0);
        //初始化控件
        LinearLayout likeLayout = (LinearLayout) menuView.findViewById(R.id.ll_zan);
        likeLayout.setOnClickListener( (android.view.View.OnClickListener) this);

        LinearLayout reportLayout = (LinearLayout) menuView.findViewById(R.id.ll_jubao);
        reportLayout.setOnClickListener((android.view.View.OnClickListener) this);

        submitting = false;
    }

    /**
     * Opens database version 2 through the helper, inserts one (rid, type) row and closes the
     * database; nothing is written when the helper returns null.
     */
    public void saveLocalAction(String infoId, String type){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ) {
            ContentValues values = new ContentValues();
            values.put("rid", infoId);
            values.put("type", type);
            database.insert("zan_shop_pingjia", null, values);
            database.close();
        }
    }

    /**
     * Returns true when at least one type 2 row exists for infoId; a database the helper can't
     * open counts as not reported.
     */
    public final boolean hasReported(String infoId){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ){
            // The id goes in as a bound selection argument, while the type is written into the
            // selection text.
            Cursor cursor = database.query("zan_shop_pingjia", new String[]{"rid"},"rid=? and type = 2", new String[]{infoId},null,null,null);
            // moveToFirst is false for an empty result, so one match is enough; both branches
            // close the cursor and the database before returning.
            if( cursor.moveToFirst() ){
                cursor.close();
                database.close();
                return true;
            }else{
                cursor.close();
                database.close();
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Same lookup as hasReported, but for type 1 rows.
     */
    public final boolean hasLiked(String infoId){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ){
            Cursor cursor = database.query("zan_shop_pingjia", new String[]{"rid"},"rid=? and type = 1", new String[]{infoId},null,null,null);
            if( cursor.moveToFirst() ){
                cursor.close();
                database.close();
                return true;
            }else{
                cursor.close();
                database.close();
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Context must be a BaseActivity, because both this method and its callbacks cast it. The post
     * goes out only when isLoggedIn is true and no earlier request is still pending.
     */
    public final void submitAction(final String id, final String type){
        if( !((BaseActivity)context).isLoggedIn() ){
            ((BaseActivity)context).showNoNetworkTip();
            return;
        }

        // A second tap while a request is pending is ignored, not queued.
        if( submitting ){
            return;
        }
        submitting = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("rid", id);
        map.put("type", type);
        // Route name posted together with rid and type through the shared HTTP helper.
        map.put("controlAction", "dianpu/guestbookTipoffOrGood");
        HttpHelper.postDefault(context, map, 0, new ResultCallback() {
            @Override
            public void handleErrorStr(String errorStr) {
                ((BaseActivity)context).showToast(errorStr);
                submitting = false;
            }

            @Override
            public void handleOkResult(JSONObject result) {
                // The local row is written only on success, so after a failed or timed-out post
                // the item can be tried again.
                saveLocalAction(id, type);
                // A type that matches neither constant still saves the row but shows no toast.
                if( type.equals(TYPE_LIKE) ){
                    ((BaseActivity)context).showToast("点赞成功!");
                }else if( type.equals(TYPE_REPORT) ){
                    ((BaseActivity)context).showToast("举报成功!");
                }
                submitting = false;
            }

            @Override
            public void handleUnknowResult(String errorMsg) {
                ((BaseActivity)context).showToast(errorMsg);
                submitting = false;
            }

            @Override
            public void handleTimeOut() {
                ((BaseActivity)context).showToast("请求超时，请检查网络后再试");
                submitting = false;
            }
        });
    }

    public void toggleDropDown(View anchor){
        if(!isShowing()){
            // 以下拉方式显示popupwindow
            View menuView = this.getContentView();
            anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            int menuWidth = 0;
            int menuHeight = 0;
            if( menuView!=null ){
                // A spec value of 0 is MeasureSpec UNSPECIFIED, so the content reports its natural
                // wrap size.
                menuView.measure(0,0);
                menuWidth = menuView.getMeasuredWidth();
                menuHeight = menuView.getMeasuredHeight();
            }
            // The x offset -menuWidth puts the popup's right edge at the anchor's left edge. The y
            // offset centres it on the anchor: with a 40 px anchor and a 100 px menu it is -70, so
            // the popup runs from 30 px above the anchor's top to 70 px below it, and both centres
            // sit 20 px below that top.
            showAsDropDown(anchor, -menuWidth, -(menuHeight+anchorHeight)/2);
        }else{
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch closes the popup whether or not a request was started; the "already done"
        // toast relies only on the local table.
        switch( view.getId() ){
            case R.id.ll_zan:{
                if( hasLiked(targetId) ){
                    ((BaseActivity)context).showToast("您已赞过!");
                }else{
                    submitAction(targetId, TYPE_LIKE);
                }
                dismiss();
            }
            break;

            case R.id.ll_jubao:{
                if( hasReported(targetId) ){
                    ((BaseActivity)context).showToast("您已举报!");
                }else{
                    submitAction(targetId, TYPE_REPORT);
                }
                dismiss();
            }
            break;
        }
    }

    public void setTargetId(String id){
        this.targetId = id;
    }

}
