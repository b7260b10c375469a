/*
 * Shows two forum preferences on one screen: the default sort order for the new-posts forum home,
 * which is kept only in local preferences, and the personal activity range, which is saved to the
 * server. refreshSortLabel and refreshDongtaiLabel draw both labels from PrefsStore, and each
 * dialog's confirm action writes the store before a label is redrawn. Picking an activity range
 * first runs autoLogin, then opens the range dialog, then saveDongtai posts the choice;
 * SettingCallback stores it locally only after the server accepts it. The loading, saving and
 * destroyed flags are shared across these steps so that repeated taps and late callbacks are
 * ignored.
 */
package com.selmevia.www;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.DynamicTimeRangeDialog;
import app.dialog.ForumOrderDialog;
import app.dialog.TipsDialog;

import model.ActivityHelper;

import java.util.HashMap;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONObject;

public class ForumSetting extends BaseActivity implements View.OnClickListener{

	public RelativeLayout btnLeft,btnRight;
	public TextView tvTitle;
	// 动态
	public LinearLayout dongtaiTimeParent;
	public RelativeLayout rlDongtaiTime;
	public TextView  tvDongtaiTime;
	public LinearLayout helpDongtaiTime;
	// 排序
	public RelativeLayout rlBbsPaixuDefault;
	public	TextView tvBbsPaixu;
	public LinearLayout helpBbsPaixuDefault;

	
	/**
	 * Preferences wrapper read by both label refreshes and written by the dialogs and
	 * SettingCallback; it is created in onCreate before initViews, which needs it.
	 */
	public PrefsStore store;
	/**
	 * True from the start of autoLogin until its handler runs, so a second tap on the activity row
	 * is dropped meanwhile.
	 */
	public boolean loading = false;
	/**
	 * Set in onDestroy and checked by the autoLogin handlers, which can arrive after the screen is
	 * gone, so they skip UI work.
	 */
	public boolean destroyed = false;
	/**
	 * Guards the activity-range flow: it is held while the range dialog is open and while the save
	 * request is in flight, and every dialog button, the cancel listener and each callback outcome
	 * clear it.
	 */
	public boolean saving = false;
	/**
	 * Range chosen in the dialog; saveDongtai sends it and SettingCallback stores it after
	 * success.
	 */
	public String dongtaiType = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// On recreation from saved state this returns before setContentView, so no views, store or
		// listeners are set up.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_forum_setting);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);// 把activity加入stack
		store = new PrefsStore(this);
		
		loading = false;
		destroyed = false;
		initViews();
	}

	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void finish() {
		// The activity is removed from the application stack before super.finish, and the reverse
		// slide animation is applied after it.
		MyApplication.getInstance().removeActivity(ForumSetting.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

		
	public final void initViews(){
		
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);//返回按钮
		btnLeft.setOnClickListener(this);//添加监听事件
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);//只保留返回按钮，其余的隐藏点
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("论坛设置");
		
		// 动态
		this.dongtaiTimeParent = (LinearLayout) findViewById(R.id.ll_dongtai_time_parent);
		this.rlDongtaiTime = (RelativeLayout) findViewById(R.id.rl_dongtai_time);
		this.rlDongtaiTime.setOnClickListener(this);
		this.tvDongtaiTime = (TextView) findViewById(R.id.tv_dongtai_time);
		this.helpDongtaiTime = (LinearLayout) findViewById(R.id.ll_help_dongtai_time);
		this.helpDongtaiTime.setOnClickListener(this);
		refreshDongtaiLabel();
		// 排序
		this.rlBbsPaixuDefault = (RelativeLayout) findViewById(R.id.rl_bbs_paixu_default);
		this.rlBbsPaixuDefault.setOnClickListener(this);
		this.tvBbsPaixu = (TextView) findViewById(R.id.img_bbs_paixu_textview);
		this.helpBbsPaixuDefault = (LinearLayout) findViewById(R.id.ll_help_bbs_paixu_default);
		this.helpBbsPaixuDefault.setOnClickListener(this);
		refreshSortLabel();
		
	}

	/**
	 * Maps the stored value to its label: "3" gives smart order, "1" post time and "2" reply time;
	 * a blank or any other value leaves the layout's text unchanged.
	 */
	public void refreshSortLabel() {
		String paixu = store.getString("key_bbs_xintie_order_default");
		if (AppUtils.isNotBlank(paixu))
		{
			if (paixu.equals("3"))
			{
				this.tvBbsPaixu.setText("智能排序");
			}
			else if (paixu.equals("1"))
			{
				this.tvBbsPaixu.setText("发布时间");
			}
			else if (paixu.equals("2"))
			{
				this.tvBbsPaixu.setText("回复时间");
			}
		}
	}

	/**
	 * The activity row is shown only when a login auto key is stored; otherwise its whole parent
	 * is hidden.
	 */
	public void refreshDongtaiLabel() {
		String loginautokey = store.getString("loginautokey");
		if (AppUtils.isNotBlank(loginautokey)) 
		{
			dongtaiTimeParent.setVisibility(View.VISIBLE);
			String type = store.getString("dongtai");
			// A missing value counts as "4", so a user who never saved a range sees the
			// ten-most-recent label; a value outside 0 to 4 leaves the label as it was.
			if (AppUtils.isBlank(type)) {
				type = "4";
			}
			if (type.equals("1")) {
				tvDongtaiTime.setText("全部");
			} else if (type.equals("2")) {
				tvDongtaiTime.setText("最近半年");
			} else if (type.equals("0")) {
				tvDongtaiTime.setText("不显示");
			} else if (type.equals("4")) {
				tvDongtaiTime.setText("最近十条");
			} else if (type.equals("3")) {
				tvDongtaiTime.setText("最近三天");
			}
		} 
		else 
		{
			dongtaiTimeParent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		
		case R.id.ll_help_bbs_paixu_default:
		{
			// The help icon opens a tips dialog explaining the sort setting; its confirm button
			// only dismisses it.
			final TipsDialog dialog = new TipsDialog(this);
			dialog.setMessage("访问论坛首页(新帖)时，默认的帖子排序方式");
			dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		
		}
			break;
		
		
		case R.id.ll_help_dongtai_time:
		{
			final TipsDialog dialog = new TipsDialog(this);
			dialog.setMessage("用户访问您论坛个人主页时，显示的最多个人动态数量");
			dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		
		}
			break;
			
				
		case R.id.rl_bbs_paixu_default:
		{
			// The sort order is saved only to preferences, with no server call: confirm reads
			// getSortType, stores it and redraws the label.
			final ForumOrderDialog dialog = new ForumOrderDialog(this);
			dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String
					type = dialog.getSortType();
					dialog.dismiss();
					
					store.putString("key_bbs_xintie_order_default", type);
					
					refreshSortLabel();
				}
			});

			dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			
			
		
		}
			break;
		case R.id.rl_dongtai_time: {
			// Without a login the row does nothing but show the no-network tip.
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			// While saving is set, a range dialog is already open or a save is in flight, so the
			// tap is ignored.
			if (saving) {
				return;
			}
			
			if (loading) {
				return;
			}
			// Set before autoLogin so repeated taps are dropped until the handler clears it.
			loading = true;
			AppUtils.autoLogin(this,new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Cleared before the destroyed check so the row is re-enabled whatever the
					// outcome.
					loading = false;
					if (destroyed) {
						return;
					}
					// Cases 0 and 3 show the bundle's errorStr, case 1 shows a timeout toast and
					// case 2 opens the range dialog.
					switch (msg.what) {
					case 0:
						showToast(msg.getData().getString("errorStr"));
						break;
					case 1:
						showToast("请求超时，请检查网络后重试");
						break;
					case 2:
						// Held while the dialog is open so that another tap cannot open a second
						// one.
						saving=true;
						final DynamicTimeRangeDialog dlg = new DynamicTimeRangeDialog(ForumSetting.this);
						dlg.setPositiveButtonText("确定").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String temp = dlg.getSelectedOption();
								dlg.dismiss();
								// Must be cleared before saveDongtai, which returns immediately
								// while saving is true; it then sets the flag again for the
								// request.
								saving = false;
								dongtaiType = temp;
								saveDongtai();
							}
						});
						dlg.setNegativeButtonText("取消").setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								saving = false;
							}
						});
						// A back press or outside tap also releases the flag.
						dlg.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								saving = false;
							}
						});
						break;
					case 3:
						showToast(msg.getData().getString("errorStr"));
						break;
					}
				}
			});
		}
			break;
			default :
		}
	}

	
	

	/**
	 * Posts the stored session id and the chosen range as action public/setdongtai with a 15000 ms
	 * timeout; the loading dialog is made non-cancellable, and SettingCallback dismisses it.
	 */
	public void saveDongtai() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (saving) {
			return;
		}
		saving = true;
		
		showLoading2("设置中...");
		setLoadingCancelable(false);
		setLoadingKeyListener();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", store.getString("userSessionID"));
		map.put("type", this.dongtaiType);
		map.put("controlAction", "public/setdongtai");

		HttpHelper.postDefault(this,map, 15000, new SettingCallback());
	}

	/**
	 * Each of the four outcomes dismisses the loading dialog and clears saving; only
	 * handleOkResult stores dongtaiType, so a failed save keeps the old label.
	 */
	public class SettingCallback implements ResultCallback {

		@Override
		
		public void handleOkResult(JSONObject result) {
			
			dismissLoading();
			saving = false;

			showToast("设置成功");
			
			store.putString("dongtai", dongtaiType);
			refreshDongtaiLabel();
		}

		@Override
		public void handleErrorStr(String error) {
			dismissLoading();
			saving = false;
			
			// The stored login fields are cleared and the login screen is opened.
			if (error.equals("forceRelogin")) {
				store.putString("loginautokey", "");
				store.putString("uid", "");
				store.putString("user_name", "");
				store.putString("userSessionID", "");
				getIntent();
				startActivity(new Intent(ForumSetting.this, LoginAct.class));
			} else if (error.equals("forceloginauto")) {
				store.putString("userSessionID", "");
				AppUtils.autoLogin(ForumSetting.this,new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (destroyed) {
							return;
						}
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString(
									"errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							finish();
							break;
						case 2:
							saveDongtai();
							break;
						case 3:
							showToast(msg.getData().getString(
									"errorStr"));
							finish();
							break;
						}
					}
				});
			} else {
				showToast(error);
			}
		}

		@Override
		public void handleTimeOut() {
			dismissLoading();
			saving = false;
			showToast("请求超时，请检查网络后再试");
		}

		@Override
		public void handleUnknowResult(String error) {
			dismissLoading();
			saving = false;
			showToast(error);
		}
	}
	
}
