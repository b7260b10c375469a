/*
 * Popup of actions for one news item: the ll_bugan_xingqu row hides the item and the ll_jubao row
 * opens NewsReportPopup. The caller sets infoId through setInfoId and then calls toggle. onClick
 * first checks local state, which is hidden ids in PrefsStore and reports and likes in the
 * zan_news table, and sends a request only when nothing is recorded. submitReport posts to
 * news/newsreport; on success, saveHiddenId appends the id so that isHidden finds it next time.
 * The submitting flag, shared by submitReport and its callback, blocks a second request while one
 * is in flight.
 */
package app.popup;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import database.AppDbHelper;
import callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsOperatePopup extends PopupWindow implements OnClickListener
{

	public BaseActivity activity;
	public PrefsStore prefs;
	
	public static final String TYPE_HIDE = "1";
	public static final String TYPE_REPORT = "2";
	
	/**
	 * Id of the item being acted on; it stays empty until setInfoId is called, and every action
	 * row uses it.
	 */
	public String infoId = "";
	
	public NewsOperatePopup(BaseActivity activity)
	{
        super(activity);
        this.activity = activity;
        this.prefs = new PrefsStore(activity);
        
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popupwindow_news_list_operate, null);
        setContentView(v);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);
        
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_root);
        layout.setOnClickListener(this);
        layout = (LinearLayout) v.findViewById(R.id.ll_bugan_xingqu);
        layout.setOnClickListener(this);
        layout = (LinearLayout) v.findViewById(R.id.ll_jubao);
        layout.setOnClickListener(this);
        
        submitting = false;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Keeps hidden ids in one preference string with commas at both ends. Example: an empty store
	 * plus id 42 gives ",42,", and then id 17 gives ",42,17,". Only TYPE_HIDE is stored; any other
	 * type leaves the string untouched.
	 */
	public void saveHiddenId(String infoId, String type)
	{
		if(type.equals(TYPE_HIDE)){
			String bugan = prefs.getString("news_bugan_xingqu");
			if(AppUtils.isBlank(bugan)){
				bugan = String.format(",%s,", infoId);
			}else{
				bugan = bugan + infoId + ",";
			}

			prefs.putString("news_bugan_xingqu", bugan);
		}
	}
	
	
	
	public final boolean isHidden(String infoId)
	{
		String bugan = prefs.getString("news_bugan_xingqu");
		// Wrapping the id in commas matches whole entries only. With ",42,17," stored, id 1 looks
		// for ",1," and is not found, while id 17 is found.
		if(bugan.contains(String.format(",%s,", infoId)))
			return true;
		else
			return false;
	}
	
	/**
	 * Looks for a zan_news row with this id and type 2, and any match means reported. Cursor and
	 * database are closed before either return, and a null database from AppDbHelper counts as not
	 * reported.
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
	
	/**
	 * Set while a request is in flight. Each of the four callback branches clears it, so another
	 * submit is possible afterwards.
	 */
	public boolean submitting = false;
	
	
	
	public final void submitReport(final String infoId, final String type)
	{
		// No request is built without a logged-in session, because the session id from prefs is
		// sent with it.
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}
		
		if (submitting) return;
		
		
		activity.showLoading2("请稍后...");
		submitting = true;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("infoid", infoId);
		params.put("type", type);
		params.put("controlAction", "news/newsreport");
        params.put("sessionid", prefs.getString("userSessionID"));

		// Every callback branch shows a toast, clears submitting and hides the loading indicator;
		// only the OK branch records the id locally.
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
				// Stores the id only for TYPE_HIDE, so a later tap on the hide row hits the
				// isHidden check instead of posting again.
				saveHiddenId(infoId, type);
				
				activity.showToast("提交成功!");
				
				submitting = false;
				if (activity != null) activity.dismissLoading();
			}
			
			@Override
			public void handleErrorStr(String errorStr) {
				activity.showToast(errorStr);
				submitting = false;
				if (activity != null) activity.dismissLoading();
			}
		});
	}
	
	

	public void toggle(View parent)
	{
		// Centred on the given parent view; calling this again while shown closes the popup.
		if (isShowing()) {
          this.dismiss();
        } else {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ll_root:
			this.dismiss();
			break;
		case R.id.ll_bugan_xingqu:
			if(isHidden(infoId)){
				activity.showToast("请勿重复提交!");
			}
			else{
				submitReport(infoId, TYPE_HIDE);
			}
			// The popup closes after every action row tap, whether a request was sent, a toast was
			// shown or the report popup was opened.
			this.dismiss();
			break;
		case R.id.ll_jubao:
			if(isReported(infoId)){
				activity.showToast("您已举报!");
			}
			else{
				// The report popup gets the same infoId and is shown over the activity's decor
				// view on its own, while this popup is dismissed right after.
				NewsReportPopup layout2 = new NewsReportPopup(activity);
				layout2.setInfoId(infoId);
				layout2.toggle();
			}
			this.dismiss();
			break;
		case R.id.ll_zan:
			if(isLiked(infoId)){
				activity.showToast("您已赞过!");
			}
			else{
				submitReport(infoId, TYPE_HIDE);
			}
			this.dismiss();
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
