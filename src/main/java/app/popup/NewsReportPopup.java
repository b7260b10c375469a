/*
 * Full-screen popup for reporting one news item with up to four reasons. Tapping a reason row
 * flips its flag in reasonChecked and swaps its tick image. A tap on tv_jubao first checks
 * zan_news through isReported; if no report is recorded, submitReport joins the checked reasons,
 * closes this popup and posts them to news/newsreport. On success, recordReport inserts the row
 * that isReported later finds, and ReportSuccessPopup is shown with the reason text. The caller
 * sets infoId before toggle, and the submitting flag blocks a second request until a callback
 * arrives.
 */
package app.popup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import database.AppDbHelper;
import callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsReportPopup extends PopupWindow implements OnClickListener
{

	public BaseActivity activity;
	public PrefsStore prefs;
	
	public static final String TYPE_REPORT = "2";
	
	/**
	 * Id of the item being reported; it stays empty until the opener calls setInfoId.
	 */
	public String infoId = "";
	
	public NewsReportPopup(BaseActivity activity)
	{
        super(activity);
        this.activity = activity;
        this.prefs = new PrefsStore(activity);
        
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popupwindow_news_jubao, null);
        setContentView(v);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);
        
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_root);
        layout.setOnClickListener(this);
        // ll_content gets a listener with no case in onClick, so taps inside the dialog body are
        // consumed here and never reach ll_root, which would dismiss.
        layout = (LinearLayout) v.findViewById(R.id.ll_content);
        layout.setOnClickListener(this);
        
        TextView tv = (TextView) v.findViewById(R.id.tv_cancel);
        tv.setOnClickListener(this);
        tv = (TextView) v.findViewById(R.id.tv_jubao);
        tv.setOnClickListener(this);
        
        layoutReason1 = (RelativeLayout) v.findViewById(R.id.rl_yuanyin_1);
        layoutReason1.setOnClickListener(this);
        imgReason1 = (ImageView) v.findViewById(R.id.img_yuanyin_1);
        layoutReason2 = (RelativeLayout) v.findViewById(R.id.rl_yuanyin_2);
        layoutReason2.setOnClickListener(this);
        imgReason2 = (ImageView) v.findViewById(R.id.img_yuanyin_2);
        layoutReason3 = (RelativeLayout) v.findViewById(R.id.rl_yuanyin_3);
        layoutReason3.setOnClickListener(this);
        imgReason3 = (ImageView) v.findViewById(R.id.img_yuanyin_3);
        layoutReason4 = (RelativeLayout) v.findViewById(R.id.rl_yuanyin_4);
        layoutReason4.setOnClickListener(this);
        imgReason4 = (ImageView) v.findViewById(R.id.img_yuanyin_4);
        
        submitting = false;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Inserts an (infoid, type) row. With TYPE_REPORT this is the type 2 row that isReported looks
	 * up, so the same item is refused next time. Nothing is written when the database can't be
	 * opened.
	 */
	public void recordReport(String infoId, String type)
	{
		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if(db != null)
		{
			ContentValues values = new ContentValues();
			values.put("infoid", infoId);
			values.put("type", type);
			db.insert("zan_news", null, values);
			db.close();
		}
	}
	
	/**
	 * Returns true when zan_news holds a type 2 row for this id. The cursor and database are
	 * closed on both paths, and the method returns false when the database can't be opened.
	 */
	public final boolean isReported(String infoId)
	{
		Cursor cursor = null;
		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if(db != null)
		{
			cursor = db.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 2", new String[]{infoId}, null, null, null);
			if(cursor.moveToFirst())
			{
				cursor.close();
				db.close();
				return true;
			}
			else
			{
				cursor.close();
				db.close();
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Same lookup as isReported, but for type 1 rows.
	 */
	public final boolean isLiked(String infoId)
	{
		Cursor cursor = null;
		SQLiteDatabase db = AppDbHelper.openDatabase(activity, 2);
		if(db != null)
		{
			cursor = db.query("zan_news", new String[]{"infoid"}, "infoid=? and type = 1", new String[]{infoId}, null, null, null);
			if(cursor.moveToFirst())
			{
				cursor.close();
				db.close();
				return true;
			}
			else
			{
				cursor.close();
				db.close();
				return false;
			}

		}
		else
		{
			return false;
		}

	}
	
	//举报原因
	public String[] reasons = new String[]{"标题过于夸张", "旧闻重复", "对封面反感", "内容质量差"};
	/**
	 * Parallel to reasons and to the four reason rows: index i is true while reasons[i] is
	 * selected, so both arrays must keep the same length and order.
	 */
	public boolean[] reasonChecked = new boolean[]{false, false, false, false};
	/**
	 * Comma-joined text of the checked reasons, rebuilt on each submit and later handed to
	 * ReportSuccessPopup.
	 */
	public String selectedReasons = "";
	
	
	
	public boolean submitting = false;
	
	
	
	public final void submitReport(final String infoId, final String type)
	{
		// Joins the checked reasons in index order. Example: flags {true, false, true, false} give
		// reasons[0] + "," + reasons[2]; no checked flags give an empty string and the toast
		// below.
		selectedReasons = "";
		for (int i = 0; i < reasonChecked.length; i++) {
			if (reasonChecked[i]) {
				if (AppUtils.isBlank(selectedReasons)) {
					selectedReasons = reasons[i];
				} else {
					selectedReasons = selectedReasons + "," + reasons[i];
				}
			}
		}

		if (AppUtils.isBlank(selectedReasons)) {
			activity.showToast("请选择举报原因");
			return;
		}

		
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}
		
		// Reasons are validated before the login and in-flight checks, and the popup is dismissed
		// only after all three pass, so a missing reason leaves it open for the user to pick one.
		if (submitting) return;
		
		this.dismiss();
		
		activity.showLoading2("请稍后...");
		submitting = true;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("infoid", infoId);
		params.put("type", type);
		
		// The server receives the reasons separated by '|', while selectedReasons keeps commas for
		// the success popup; for example, "a,b" is sent as "a|b". From here on, this local name
		// hides the reasons field.
		String reasons = selectedReasons.replace(",", "|");
		params.put("jubao", reasons);
		
		params.put("controlAction", "news/newsreport");
		params.put("sessionid", prefs.getString("userSessionID"));
		
		HttpHelper.postDefault(activity, params, 0, new ResultCallback() {
			
			@Override
			public void handleUnknowResult(String result) {
				activity.showToast(result);
				submitting = false;
				if (activity != null) activity.dismissLoading();
			}
			
			@Override
			public void handleTimeOut() {
				activity.showToast("请求超时，请检查网络后再试");
				submitting = false;
				if (activity != null) activity.dismissLoading();
			}
			
			@Override
			public void handleOkResult(JSONObject json) {
				// Recorded first, so the local store reflects the report whether or not the
				// activity is still there to show the result.
				recordReport(infoId, type);
				
				if (activity != null) {
					activity.dismissLoading();
					
					// The loading indicator is hidden before the result popup opens, and that
					// popup gets the comma-joined reasons.
					ReportSuccessPopup resultPopup = new ReportSuccessPopup(activity);
					resultPopup.setReason(selectedReasons);
					resultPopup.toggle();
				}
				
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				activity.showToast(errorStr);
				submitting = false;
				if (activity != null) activity.dismissLoading();
			}
		});
	}
	
	

	public void toggle()
	{
		if (isShowing()) {
          this.dismiss();
        } else {
			// Anchored to the activity's decor view, so the opener needs no view of its own.
			showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
	}
	
	public RelativeLayout layoutReason1;
	public ImageView imgReason1;
	public RelativeLayout layoutReason2;
	public ImageView imgReason2;
	public RelativeLayout layoutReason3;
	public ImageView imgReason3;
	public RelativeLayout layoutReason4;
	public ImageView imgReason4;
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ll_root:
		case R.id.tv_cancel:
			this.dismiss();
			break;
		// Each reason row flips its flag and sets the matching image to the selected or unselected
		// drawable, which keeps flag and image in step.
		case R.id.rl_yuanyin_1:
			if (reasonChecked[0]) {
				reasonChecked[0] = false;
				imgReason1.setBackgroundResource(R.drawable.info_tips_select_no);
			} else {
				reasonChecked[0] = true;
				imgReason1.setBackgroundResource(R.drawable.info_tips_select_yes);					
			}
			break;
		case R.id.rl_yuanyin_2:
			if (reasonChecked[1]) {
				reasonChecked[1] = false;
				imgReason2.setBackgroundResource(R.drawable.info_tips_select_no);					
			} else {
				reasonChecked[1] = true;
				imgReason2.setBackgroundResource(R.drawable.info_tips_select_yes);					
			}
			break;
		case R.id.rl_yuanyin_3:
			if (reasonChecked[2]) {
				reasonChecked[2] = false;
				imgReason3.setBackgroundResource(R.drawable.info_tips_select_no);					
			} else {
				reasonChecked[2] = true;
				imgReason3.setBackgroundResource(R.drawable.info_tips_select_yes);					
			}
			break;
		case R.id.rl_yuanyin_4:
			if (reasonChecked[3]) {
				reasonChecked[3] = false;
				imgReason4.setBackgroundResource(R.drawable.info_tips_select_no);					
			} else {
				reasonChecked[3] = true;
				imgReason4.setBackgroundResource(R.drawable.info_tips_select_yes);					
			}
			break;
		case R.id.tv_jubao:
			// A stored report blocks a new one; this check runs before submitReport validates the
			// reasons.
			if(isReported(infoId)){
				activity.showToast("您已举报!");
			}
			else{
				submitReport(infoId, TYPE_REPORT);
			}
			break;
		}
	}



	@Override
	public void dismiss()
	{
	 super.dismiss();
	}
	
	public void setInfoId(String infoid)
	{
		infoId = infoid;
	}
}
