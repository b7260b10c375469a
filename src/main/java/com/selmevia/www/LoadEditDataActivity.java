/*
 * Fetches an existing listing's editable data from the server and opens the right editor screen
 * with it. onCreate calls loadEditData, which posts a request built from the launching Intent's
 * extras. EditDataCallback turns the JSON reply into a PublishInfo and a list of SerialRecord
 * pictures, builds resultIntent and hands off to launchEditor, or closes the screen on any error.
 * The activity and its callback share adId, publishBean, picList, resultIntent and pushMode, and
 * handleOkResult must fill all of them before launchEditor reads them.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.PublishInfo;
import app.model.SerialRecord;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.DataLookup;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.YellowPageData;

public class LoadEditDataActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * adId comes from the "adId" extra and is also copied into the PublishInfo. verifyCode comes
	 * from the "yzm" extra and is replaced by an empty string when that extra is absent.
	 */
	public String adId, verifyCode;
	/**
	 * Created in handleOkResult; whether it targets the personal or the yellow-page editor depends
	 * on the reply's "isyp" value.
	 */
	public Intent resultIntent;
	public PublishInfo publishBean;
	public ArrayList<SerialRecord> picList;
	public PrefsStore prefs;
	/**
	 * Copied from the "isPush" extra, defaulting to false, and forwarded unchanged to whichever
	 * editor is opened.
	 */
	public boolean pushMode = false;

	@Override
	public void finish() {
		System.out.println("activity name finish LoadEditData");
		super.finish();
		// Passing zero for both resources turns off the exit animation, so the screen disappears
		// without a slide.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance returns here without sending a request, so prefs and the data fields
		// stay unset.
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
		loadEditData();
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
	 * Sends one of two request shapes. With a "fromUserList" extra it relies on the session only;
	 * otherwise it sends the listing password and verification code as well. The call waits 15000
	 * ms, and the reply goes to a new EditDataCallback. The method also runs again after a
	 * successful auto-login, which re-reads every extra.
	 */
	public void loadEditData() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		showLoading2("加载中...");
		setLoadingCancelable(false);
		HashMap<String, String> map = new HashMap<String, String>();
		Intent intent = getIntent();
		this.adId = intent.getStringExtra("adId");
		this.verifyCode = intent.getStringExtra("yzm");
		pushMode = getIntent().getBooleanExtra("isPush", false);

		// Ensures the "yzm" parameter carries an empty string rather than null.
		if (this.verifyCode == null) {
			verifyCode = "";
		}
		map.put("infoid", this.adId);
		// Any non-null value of this extra selects the session-only branch, which always sends
		// "1".
		if (intent.getStringExtra("fromUserList") != null) {
			map.put("fromUserList", "1");
			map.put("sessionid", prefs.getString("userSessionID"));
		} else {
			map.put("pwd", intent.getStringExtra("pwd"));
			map.put("yzm", this.verifyCode);
			map.put("sessionid", prefs.getString("userSessionID"));
		}

		// Tells the shared ApiClient endpoint which server action to run.
		map.put("controlAction", "infos/getoneEdit");

		ApiClient
				.postDefault(this, map, 15000, new EditDataCallback());
	}

	/**
	 * Call this only after handleOkResult has set resultIntent, picList and publishBean. The
	 * loading dialog is dismissed before the editor starts, and ModifyEntryActivity is then
	 * removed through app.
	 */
	public void launchEditor() {
		this.resultIntent.putExtra("picList", this.picList);
		this.resultIntent.putExtra("publishBean", this.publishBean);
		dismissLoading();
		startActivity(resultIntent);
		finish();
		app.removeActivity(ModifyEntryActivity.class);

	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Lets the inner callback reach the activity's fields through an explicit instance. Each
	 * setter in this group returns the value it stored.
	 */
	public static PrefsStore getPrefs(LoadEditDataActivity activity) {
		return activity.prefs;
	}

	public static PublishInfo getPublishBean(LoadEditDataActivity activity) {
		return activity.publishBean;
	}

	public static PublishInfo setPublishBean(LoadEditDataActivity activity,
			PublishInfo publishInfo) {
		activity.publishBean = publishInfo;
		return publishInfo;
	}

	public static String getAdId(LoadEditDataActivity activity) {
		return activity.adId;
	}

	public static ArrayList getPicList(LoadEditDataActivity activity) {
		return activity.picList;
	}

	public static ArrayList setPicList(LoadEditDataActivity activity,
			ArrayList picList) {
		activity.picList = picList;
		return picList;
	}

	public static Intent getResultIntent(LoadEditDataActivity activity) {
		return activity.resultIntent;
	}

	public static Intent setResultIntent(LoadEditDataActivity activity,
			Intent resultIntent) {
		activity.resultIntent = resultIntent;
		return resultIntent;
	}

	public static boolean isPushMode(LoadEditDataActivity activity) {
		return activity.pushMode;
	}

	/**
	 * Every path either dismisses the loading dialog or hands off to launchEditor.
	 */
	public class EditDataCallback implements ResultCallback {
		/**
		 * Set only in the yellow-page branch, where it holds the reply's "pics" array from the
		 * latest parse.
		 */
		public JSONArray picsArray;

		public EditDataCallback() {
		}

		@Override
		public void handleErrorStr(String errorStr) {
			dismissLoading();
			if (errorStr.equals("forceRelogin")) {
				getPrefs(LoadEditDataActivity.this).putString("loginautokey",
						"");
				getPrefs(LoadEditDataActivity.this).putString("uid", "");
				getPrefs(LoadEditDataActivity.this).putString("user_name", "");
				getPrefs(LoadEditDataActivity.this).putString("userSessionID",
						"");
				getIntent();
				startActivity(new Intent(LoadEditDataActivity.this,
						LoginAct.class));
				finish();
				app.removeActivity(com.selmevia.www.AdDetailAct.class);
				app.removeActivity(com.selmevia.www.ModifyEntryActivity.class);
				app.removeActivity(com.selmevia.www.MyPostList.class);
				app.removeActivity(com.selmevia.www.PostNeedVerifyActivity.class);
			} else if (errorStr.equals("forceloginauto")) {
				getPrefs(LoadEditDataActivity.this).putString("userSessionID",
						"");
				AppUtils.autoLogin(LoadEditDataActivity.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Code 2 means auto-login worked and repeats the whole load. Codes 0 and 3
						// show the server message and code 1 shows a timeout toast, each then
						// closing the screen. Any other code leaves the activity as it is.
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							finish();
							break;

						case 3:
							showToast(msg.getData().getString("errorStr"));
							finish();
							break;

						case 2:
							loadEditData();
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

			publishBean = new PublishInfo();

			publishBean.setRemoteDate(true);
			publishBean.setAdId(adId);

			String pwd = "";
			String userid = "";
			String str7 = "";
			String[] seqArr;
			String[] seqMiddleArr;
			SerialRecord serialRecord;
			try {
				// A blank uid or blocktype is stored as an empty string.
				userid = obj.getString("uid");

				if (AppUtils.isBlank(userid)) {
					userid = "";
				}
				pwd = obj.getString("blocktype");
				if (AppUtils.isBlank(pwd))
				{
					pwd = "";
				}
				publishBean.setBlockType(pwd);
				publishBean.setUserId(userid);// userid可能为空
				// The reply's "pwd" value is stored as the ad tag.
				publishBean.setAdTag(obj.getString("pwd"));
				publishBean.setYp(obj.getString("isyp"));
				publishBean.setBigSortId(obj.getString("bigsortid"));
				publishBean.setSortId(obj.getString("sortid"));
				publishBean.setEditKey(obj.getString("editKey"));
				publishBean.setTitle(obj.getString("title"));
				publishBean.setContacter(obj.getString("plus1"));
				publishBean.setPrice(obj.getString("price"));
				// A null or empty "address" is skipped. Otherwise it is read as an array, and at
				// most its first three entries are joined with ";#;" and the trailing separator is
				// cut off. For ["A","B","C","D"] the result is "A;#;B;#;C".
				if (( (obj.isNull("address")) ||  (obj.getString("address").equals(""))) )
				{ 
					
				}
				else
				{
					JSONArray addressArr = obj.getJSONArray("address");

					if (addressArr != null) {
						for (int i = 0; i < addressArr.length(); i++) {
							if (i < 3) {
								str7 += addressArr.getString(i) + ";#;";
							}

						}

					}

				}
				if (!str7.equals(""))
					str7 = str7.substring(0, str7.length() - 3);
				publishBean.setAddress(str7);
				publishBean.setContent(obj.getString("content"));
				publishBean.setIntro(obj.getString("intro"));
				publishBean.setBeginDate(obj.getString("begindate"));
				publishBean.setEndDate(obj.getString("enddate"));

				// "endhour" is read only when "beginhour" is present and not null.
				if (!obj.isNull("beginhour")) {
					publishBean.setBeginHour(obj.getString("beginhour"));
					publishBean.setEndHour(obj.getString("endhour"));
				}
				publishBean.setTel(obj.getString("tel"));
				publishBean.setTel2(obj.getString("tel2"));
				publishBean.setEmail(obj.getString("email"));
				publishBean.setQq(obj.getString("qq"));
				publishBean.setWechat(obj.getString("wechat"));
				// Each language flag is true only for the exact string "1".
				if (obj.getString("en").equals("1"))
					publishBean.setLanguageEn(true);
				else
					publishBean.setLanguageEn(false);
				if (obj.getString("sc").equals("1"))
					publishBean.setLanguageSc(true);
				else
					publishBean.setLanguageSc(false);
				if (obj.getString("tc").equals("1"))
					publishBean.setLanguageTc(true);
				else
					publishBean.setLanguageTc(false);
				picList = new ArrayList<SerialRecord>();
				// "ispaid" becomes the priority and "gerentop" becomes the status, with "0" used
				// when either is blank.
				String str8 = obj.getString("ispaid");
				if (AppUtils.isBlank(str8))
				{
					str8 = "0";
				}
				publishBean.setPriority(str8);

				str8 = obj.getString("gerentop");
				if (AppUtils.isBlank(str8))
				{
					str8 = "0";
				}
				publishBean.setStatus(str8);

				resultIntent = new Intent();

				// Every "isyp" value other than "1" opens PostPerInfosActivity.
				if (!publishBean.getYp().equals("1")) {
					// 这些分类必须选择地区
					int i = 0;
					// Matching stops at the first equal id. With no match, the area flag is not
					// set here.
					for (i = 0; i < YellowPageData.houseShortcutIds.length; i++) {
						if (publishBean.getSortId().equals(
								YellowPageData.houseShortcutIds[i])) {
							publishBean.setAreaMustChoose(true);
							break;
						}
					}

					getResultIntent(LoadEditDataActivity.this)
							.putExtra(
									"category",
									DataLookup.subTypeName(
											publishBean.getBigSortId(),
											publishBean.getSortId()));
					getResultIntent(LoadEditDataActivity.this).putExtra("userid", userid);
					getResultIntent(LoadEditDataActivity.this).setClass(LoadEditDataActivity.this,
							PostPerInfosActivity.class);
					getResultIntent(LoadEditDataActivity.this).putExtra("isPush", isPushMode(LoadEditDataActivity.this));

					// In this branch "pics" is a comma-separated string and "pics_middle" is split
					// the same way and paired by index. For "a.jpg,b.jpg" with "am.jpg,bm.jpg",
					// the first record gets remark a.jpg, record id am.jpg, score 1 and state "2".
					if (!obj.isNull("pics") && !obj.getString("pics").equals("")) {
						seqArr = obj.getString("pics").split(",");
						seqMiddleArr = obj.optString("pics_middle").split(",");
						for (int i1 = 0; i1 < seqArr.length; i1++) {
							serialRecord = new SerialRecord();
							serialRecord.setRemark(seqArr[i1]);
							serialRecord.setRecordId(seqMiddleArr[i1]);
							serialRecord.setScore(1);
							serialRecord.setState("2");
							picList.add(serialRecord);
						}
					}

					launchEditor();

					// Each successful branch returns inside the try block, so the final return is
					// reached only after the catch block has run.
					return;
				} else {
					// yp
					publishBean.setAreaMustChoose(true);
					getResultIntent(LoadEditDataActivity.this).putExtra(
							"category",
							DataLookup.labelG(publishBean.getSortId()));
					getResultIntent(LoadEditDataActivity.this).setClass(LoadEditDataActivity.this,
							PostYpInfosActivity.class);
					getResultIntent(LoadEditDataActivity.this).putExtra("isPush", isPushMode(LoadEditDataActivity.this));

					if (!obj.isNull("pics") && !obj.getString("pics").equals("")) {
						// Here "pics" must be a JSON array, because optJSONArray gives null for a
						// plain string and no pictures are added. Each entry splits on "@#@" into
						// remark, code, content, a selected flag and an integer score. For
						// example, "x.jpg@#@c1@#@t@#@1@#@5" gives selected true and score 5.
						picsArray = obj.optJSONArray("pics");
						JSONArray mipArr = obj.optJSONArray("pics_middle");
						if (picsArray != null) {
							for (int i = 0; i < picsArray.length(); i++) {
								String seqStr[] = picsArray.getString(i)
										.split("@#@");
								SerialRecord serialRecord1 = new SerialRecord();
								serialRecord1.setRemark(seqStr[0]);
								// The middle image is taken from "pics_middle" at the same index,
								// and only when that array exists.
								if (mipArr != null) {
									serialRecord1.setRecordId(mipArr
											.optString(i));
								}
								serialRecord1.setCode(seqStr[1]);
								serialRecord1.setContent(seqStr[2]);
								if (seqStr[3].equals("1"))
									serialRecord1.setSelected(true);
								else
									serialRecord1.setSelected(false);
								serialRecord1.setScore(Integer
										.parseInt(seqStr[4]));
								serialRecord1.setState("2");
								picList.add(serialRecord1);
							}
						}
					}
					launchEditor();
					return;
				}
			} catch (JSONException jsonexception) {
				// A missing key ends parsing here. The editor is not launched and the screen closes.
				jsonexception.printStackTrace();
				dismissLoading();
				finish();
			}
			return;

		}

		@Override
		public void handleTimeOut() {
			// Every failure path dismisses the dialog, shows a toast and closes the screen, so the
			// user returns to the previous screen.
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
