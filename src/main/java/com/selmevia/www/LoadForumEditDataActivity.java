/*
 * Loads a forum post for editing and opens PostForumAct with it. loadForumEditData posts the
 * thread id taken from the Intent. ForumEditDataCallback reads the reply's "res" object into a
 * SettingsBean and its "attachment" array into SerialRecords, then calls launchForumEditor.
 * Parsing runs in two stages: the post fields must parse before any attachment is read, and a
 * failure at either stage shows a toast and closes the screen.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.SettingsBean;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadForumEditDataActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * tid comes from the "tid" extra. pid is filled from the reply's "pid" and forwarded to the
	 * editor.
	 */
	public String tid, pid;
	public Intent resultIntent;
	public SettingsBean publishBean;
	public ArrayList<SerialRecord> picList;
	public PrefsStore prefs;
	public boolean pushMode = false;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		prefs = new PrefsStore(this);
		setContentView(R.layout.act_load_publish_data);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityhelper = new ActivityHelper();
		activityhelper.bind(this);
		initImmersionBar(activityhelper);
		overridePendingTransition(0, 0);
		loadForumEditData();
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

	/**
	 * The request carries only the thread id and the stored session. This method runs again when
	 * auto-login reports success with code 2.
	 */
	public void loadForumEditData() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		showLoading2("加载中...");
		setLoadingCancelable(false);
		HashMap<String, String> map = new HashMap<String, String>();
		Intent intent = getIntent();
		this.tid = intent.getStringExtra("tid");
		pushMode = getIntent().getBooleanExtra("isPush", false);

		map.put("tid", this.tid);
		map.put("sessionid", prefs.getString("userSessionID"));

		map.put("controlAction", "forum/getoneEdit");

		ApiClient.postDefault(this, map, 15000,
				new ForumEditDataCallback());
	}

	/**
	 * Call this only after handleOkResult has created resultIntent. The target class, ids and the
	 * "isRemoteData" flag are set here, so the callback only has to add "isPush".
	 */
	public void launchForumEditor() {
		resultIntent.setClass(LoadForumEditDataActivity.this,
				PostForumAct.class);
		resultIntent.putExtra("tid", this.tid);
		resultIntent.putExtra("pid", this.pid);
		resultIntent.putExtra("isRemoteData", true);

		this.resultIntent.putExtra("picList", this.picList);
		this.resultIntent.putExtra("publishBean", this.publishBean);
		dismissLoading();
		startActivity(resultIntent);
		finish();

	}

	@Override
	public void onClick(View view) {
	}

	public static PrefsStore getPrefs(LoadForumEditDataActivity activity) {
		return activity.prefs;
	}

	public static SettingsBean getPublishBean(
			LoadForumEditDataActivity activity) {
		return activity.publishBean;
	}

	public static SettingsBean setPublishBean(
			LoadForumEditDataActivity activity, SettingsBean publishInfo) {
		activity.publishBean = publishInfo;
		return publishInfo;
	}

	public static String setPid(LoadForumEditDataActivity activity, String pid) {
		activity.pid = pid;
		return pid;
	}

	public static ArrayList getPicList(LoadForumEditDataActivity activity) {
		return activity.picList;
	}

	public static ArrayList setPicList(LoadForumEditDataActivity activity,
			ArrayList picList) {
		activity.picList = picList;
		return picList;
	}

	public static Intent getResultIntent(LoadForumEditDataActivity activity) {
		return activity.resultIntent;
	}

	public static Intent setResultIntent(LoadForumEditDataActivity activity,
			Intent resultIntent) {
		activity.resultIntent = resultIntent;
		return resultIntent;
	}

	public static boolean isPushMode(LoadForumEditDataActivity activity) {
		return activity.pushMode;
	}

	public class ForumEditDataCallback implements ResultCallback {
		public ForumEditDataCallback() {
		}

		@Override
		public void handleErrorStr(String errorStr) {
			dismissLoading();
			// "forceRelogin" clears four login keys and opens LoginAct. "forceloginauto" clears
			// only the session and retries through auto-login. Any other text is shown as a toast
			// before the screen closes.
			if (errorStr.equals("forceRelogin")) {
				getPrefs(LoadForumEditDataActivity.this).putString(
						"loginautokey", "");
				getPrefs(LoadForumEditDataActivity.this).putString("uid", "");
				getPrefs(LoadForumEditDataActivity.this).putString("user_name",
						"");
				getPrefs(LoadForumEditDataActivity.this).putString(
						"userSessionID", "");
				getIntent();
				startActivity(new Intent(LoadForumEditDataActivity.this,
						LoginAct.class));
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				getPrefs(LoadForumEditDataActivity.this).putString(
						"userSessionID", "");
				AppUtils.autoLogin(LoadForumEditDataActivity.this,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// Code 2 repeats the load, codes 0, 1 and 3 show a message and
								// close the screen, and any other code is ignored.
								switch (msg.what) {
								case 0:
									showToast(msg.getData().getString(
											"errorStr"));
									finish();
									break;

								case 3:
									showToast(msg.getData().getString(
											"errorStr"));
									finish();
									break;

								case 2:
									loadForumEditData();
									break;

								case 1:
									showToast("请求超时，请检查网络后重试");
									finish();
									break;

								default:
									break;
								}
							}
						});
			} else {
				showToast(errorStr);
				finish();
			}
		}

		@Override
		public void handleOkResult(JSONObject obj) {
			String subj, theme, fid, typeid;
			publishBean = new SettingsBean();

			SerialRecord serialRecord;
			try {
				// "res" is first read as text. A blank value or the literal "[]" means there is no
				// editable post, so a toast is shown and the screen closes.
				String strRes = obj.getString("res");
				if (AppUtils.isBlank(strRes) || strRes.equals("[]")) {
					dismissLoading();
					showToast("该帖不支持手机端编辑");
					finish();
					return;
				}

				// If "res" is not an object, this throws, and the exception text is shown before
				// the screen closes.
				JSONObject objRes = obj.getJSONObject("res");

				subj = objRes.getString("subject");
				theme = objRes.getString("message");
				fid = objRes.getString("fid");
				typeid = objRes.getString("typeid");
				pid = objRes.getString("pid");
				publishBean.setName(subj);
				publishBean.setTheme(theme);
				publishBean.setLanguage(fid);// 这里只是别用来临时存论坛板块号
				publishBean.setTimezone(typeid);// 这里只是别用来临时存主题分类号
			} catch (JSONException e) {
				e.printStackTrace();
				dismissLoading();
				showToast(e.toString());
				finish();
				return;
			}

			// Resets the shared list. The local picList declared below shadows this field, so
			// records are added through LoadForumEditDataActivity.this.picList.
			picList = new ArrayList<SerialRecord>();

			resultIntent = new Intent();

			resultIntent.putExtra("isPush", isPushMode(LoadForumEditDataActivity.this));

			JSONArray picList = null;
			try {
				// "attachment" is required. Each entry must have "attachment", "small_attachment"
				// and "aid", and a missing key stops the whole load. For aid "123", the record
				// gets the small image as remark, the original as record id, score 123 and state
				// "2".
				picList = obj.getJSONArray("attachment");

				for (int i = 0, count = picList.length(); i < count; i++) {
					JSONObject objtmp = picList.getJSONObject(i);
					serialRecord = new SerialRecord();

					String st1 = objtmp.getString("attachment");
					String st2 = objtmp.getString("small_attachment");
					String st3 = objtmp.getString("aid");

					serialRecord.setRemark(st2);// small
					serialRecord.setRecordId(st1);// origin
					serialRecord.setScore(Integer.parseInt(st3));// aid 临时存放在这里
					serialRecord.setState("2");

					LoadForumEditDataActivity.this.picList.add(serialRecord);
				}

				// Runs only after every attachment has parsed. An empty array still opens the
				// editor, with an empty picture list.
				launchForumEditor();

			} catch (JSONException e) {
				e.printStackTrace();
				dismissLoading();
				showToast(e.toString());
				finish();
			}

		}

		@Override
		public void handleTimeOut() {
			// Timeouts and unknown results both dismiss the dialog, show a toast and close the
			// screen without opening the editor.
			dismissLoading();
			showToast("请求超时，请检查网络后再试");
			finish();
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			dismissLoading();
			showToast(errorStr);
			finish();
		}
	}
}
