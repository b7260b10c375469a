/*
 * Small drop-down with edit and delete entries for one review, which it hands on to a
 * ShopReviewList. The caller passes the review and the list through bindOperator before opening
 * the menu with toggleDropDown. Each tap calls the matching list method and then closes the popup.
 * The class also has helpers that insert and look up like or report rows in the local zan_news
 * table, keyed by info id and type.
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

import com.selmevia.www.R;

import app.model.ItemRecord;
import app.shop.ShopReviewList;
import app.util.DisplayUtils;
import database.VanPeopleDbHelper;

public class MyCommentOperatePopup extends PopupWindow implements View.OnClickListener{

    /**
     * Values for zan_news's type column; the lookups below use the matching literals 1 and 2 in
     * their selection strings.
     */
    public static final String ACTION_LIKE = "1";
    public static final String ACTION_REPORT = "2";
    public static final String LABEL_DEFAULT = "服务黄页";
    public static final String TYPE_NORMAL = "type_normal";
    public static final String TYPE_ADS = "type_ads";

    public Context context;
    public String newsId = "";
    public boolean busy = false;
    public String itemType = TYPE_NORMAL;
    /**
     * The review the menu acts on; while it is null, taps only close the popup.
     */
    public ItemRecord comment;
    /**
     * Receives edit and delete requests; onClick calls it without a null check whenever comment is
     * set, so the two must be bound together.
     */
    public ShopReviewList presenter;
    public String userId;
    public static final String KEY_INFO_LIST = "info_list";
    public static final String KEY_INFO_INDEX = "info_index";
    public static final String NO_INDEX = "-1";

    public MyCommentOperatePopup(Context context, String userId){
        super(context);
        this.context = context;
        this.userId = userId;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.popupwindow_my_pingjia_operate, null);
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
        LinearLayout editLayout = (LinearLayout) menuView.findViewById(R.id.ll_edit);
        editLayout.setOnClickListener((android.view.View.OnClickListener) this);

        LinearLayout deleteLayout = (LinearLayout) menuView.findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener( (android.view.View.OnClickListener) this);

        busy = false;
    }

    /**
     * Opens database version 2, inserts one (infoid, type) row into zan_news and closes the
     * database; nothing happens when the helper returns null.
     */
    public void saveZanRecord(String infoId, String type){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ) {
            ContentValues values = new ContentValues();
            values.put("infoid", infoId);
            values.put("type", type);
            database.insert("zan_news", null, values);
            database.close();
        }
    }

    /**
     * True when a type 2 row exists for infoId, and false when the database can't be opened; the
     * cursor and the database are closed on both branches.
     */
    public final boolean hasReported(String infoId){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ){
            Cursor cursor = database.query("zan_news", new String[]{"infoid"},"infoid=? and type = 2", new String[]{infoId},null,null,null);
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
     * Same query as hasReported, but for type 1 rows.
     */
    public final boolean hasLiked(String infoId){
        SQLiteDatabase database = VanPeopleDbHelper.openDatabase(context, 2);
        if( database!=null ){
            Cursor cursor = database.query("zan_news", new String[]{"infoid"},"infoid=? and type = 1", new String[]{infoId},null,null,null);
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
     * Stores only the news id and item type.
     */
    public void setItemInfo(String id, String label, String itemType, String newsId){
        this.newsId = newsId;
        this.itemType = itemType;
    }

    /**
     * Call this before showing the menu, because onClick reads both fields.
     */
    public void bindOperator(ShopReviewList presenter, ItemRecord comment){
        this.comment = comment;
        this.presenter = presenter;
    }

    public void toggleDropDown(View anchor){
        if(!isShowing()){
            // 以下拉方式显示popupwindow
            showAsDropDown(anchor, 0, -DisplayUtils.dpToPx(context, 8.0F));
        }else{
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ){
            case R.id.ll_edit:{
                if( comment!=null ) {
                    // Editing is left to the list, and the popup closes right after the call
                    // returns.
                    presenter.editReview(comment);
                }
                dismiss();
            }
            break;

            case R.id.ll_delete:{
                if( comment!=null ){
                    // Deletion goes through the list's confirmDelete; this popup removes nothing
                    // itself.
                    presenter.confirmDelete(comment);
                }
                dismiss();
            }
            break;
        }
    }
}
