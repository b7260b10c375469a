/*
 * Collects a complaint about the shop whose id arrives as the sid extra and posts it to the
 * server. onCreate binds the views, then initReasons fills a list of six fixed reasons with codes
 * 1 to 6, and a tap marks one of them with status "1". Submitting checks, in order, a non-blank
 * email, its format, a chosen reason, non-blank content, login, and the submitting flag. It then
 * sends a form through HttpHelper.postDefault. On success it opens ShopBaocuoSuccess with from set
 * to shop_tousu and finishes. The back button and the back key open a BackTipsPopup instead of
 * leaving directly.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.MyLinearLayoutForListView;

import model.ActivityHelper;
import app.model.StatusRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;

import org.json.JSONObject;

import app.adapter.ComplaintTypeAdapter;

import app.popup.BackTipsPopup;

import callback.ResultCallback;

public class ShopTousuAct extends BaseActivity implements View.OnClickListener {
	//内容限制的最大字数
	public static final int MAX_CONTENT_LENGTH = 200;
	public static final String NULL_STRING = "null";
	
	public static final String FLAG_ONE = "1";
	public static final String FLAG_TWO = "2";
	public static final String FLAG_THREE = "3";
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvRight;
	public TextView tvTitle;
	public EditText edtUsername;
	public EditText edtEmail;
	public EditText edtContent;

	public TextView tvTips;
	public TextView tvSubmit;
	// 投诉原因
	public LinearLayout llContent;
	public PrefsStore userPrefs;
	//类型
	public String defaultSort = NULL_STRING;

	public String username;
	public String email;
	public String content = "";
	public String shopId = "";// 商户id
	/**
	 * Set when a post starts and cleared in every ResultCallback branch, so a second tap cannot
	 * send a duplicate.
	 */
	public boolean submitting = false;
	/**
	 * Lets the first onResume skip the keyboard logic; later resumes may reopen the keyboard.
	 */
	public boolean firstResume = true;
	public String selectedReason = "";
	public MyLinearLayoutForListView reasonListView;
	public ComplaintTypeAdapter reasonAdapter;
	public ArrayList<StatusRecord> reasons = new ArrayList<StatusRecord>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore, onCreate returns before any view or list is set up.
		if (null != savedInstanceState) {
			return;
		}
		setContentView(R.layout.act_shop_tousu);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
        ActivityHelper demo=new ActivityHelper();
        demo.attach(this);
        initImmersionBar(demo);
		app = MyApplication.getInstance();
		app.addActivity(this);

		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");

		submitting = false;
		firstResume = true;
		userPrefs = new PrefsStore(this);
		initViews();
		initReasons();
	}

	/**
	 * Must run after initViews, because reasonListView is assigned there.
	 */
	public final void initReasons() {
		String[] reasonstrings = { "违规炒作", "虚假广告", "商户骚扰", "内容抄袭", "食品安全","其他原因" };

		for (int i = 0; i < reasonstrings.length; i++) {
			StatusRecord item = new StatusRecord();
			item.setOwner(reasonstrings[i]);
			// Codes follow list position starting at 1, so the fifth reason gets code "5", which
			// is later sent as sort.
			item.setCode("" + (i + 1));
			reasons.add(item);
		}

		reasonAdapter = new ComplaintTypeAdapter(this, reasons);
		reasonListView.setAdapter(reasonAdapter);
		// 设置点击监听器
		reasonListView
				.setOnItemClickListener(new MyLinearLayoutForListView.ItemClickListener() {
					@Override
					public void onItemClick(View v, Object itemData,
							int position) {
						StatusRecord item = reasons.get(position);
						String code = item.getCode();
						// Marks the tapped item "1" and resets every item with a different code to
						// "0", keeping at most one selected.
						item.setStatus("1");

						// 恢复之前的状态
						for (int i = 0; i < reasons.size(); i++) {
							StatusRecord otherItem = reasons.get(i);
							if (!otherItem.getCode().equals(code)) {
								otherItem.setStatus("0");
							}
						}
						
						// Setting the same adapter again rebinds every row, so the new statuses
						// are drawn.
						reasonListView.setAdapter(reasonAdapter);
					}
				});

	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.INVISIBLE);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("投诉商户");
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText("提交");

		tvTips = (TextView) findViewById(R.id.tv_tips);

		edtUsername = (EditText) findViewById(R.id.edit_username);
		//填入用户名
		if (!userPrefs.getString("uid").equals("")&& !userPrefs.getString("loginautokey").equals("") )
			edtUsername.setText(userPrefs.getString("user_name"));
		edtEmail = (EditText) findViewById(R.id.edit_email);
		edtContent = (EditText) findViewById(R.id.edit_content);

		edtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String currentText = s.toString();
				// Pasting 250 characters cuts the text to 200 and moves the cursor to the end;
				// that setText fires the watcher again, this time taking the else branch and
				// showing 200/200.
				if (currentText.length() > MAX_CONTENT_LENGTH) {
					edtContent.setText(currentText.substring(0,
							MAX_CONTENT_LENGTH));
					edtContent.setSelection(MAX_CONTENT_LENGTH);
					showToast("字数超过限制,最大字数为" + MAX_CONTENT_LENGTH);
				} else {
					tvTips.setText(currentText.length() + "/" + MAX_CONTENT_LENGTH);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//让edittext照样可以滑动。
		edtContent.setOnTouchListener(new View.OnTouchListener(){
			int lineCount;
			public boolean onTouch(View view,MotionEvent ev){
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Line count is captured on touch-down and used for the whole gesture.
					lineCount = ((EditText) view).getLineCount();
					break;

				case MotionEvent.ACTION_MOVE:
					// With more than six lines, asks the grandparent view not to intercept the
					// move, so the field scrolls its own text; returning false lets the EditText
					// still handle the touch.
					if (lineCount > 6)
						view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});
		
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);

		llContent = (LinearLayout) findViewById(R.id.ll_content);
		llContent.setVisibility(View.VISIBLE);
		reasonListView = (MyLinearLayoutForListView) findViewById(R.id.listview_tousu);

	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopTousuAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			goBack();
			break;
		case R.id.btn_right:
		case R.id.tv_submit:
			username = edtUsername.getText().toString().trim();
			email = edtEmail.getText().toString().trim();
			content = edtContent.getText().toString().trim();
			

			if (AppUtils.isBlank(email)) {
				showToast("请填写电子邮件");
				edtEmail.requestFocus();
				return;
			}

			String regEx_email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

			Pattern p_email = Pattern.compile(regEx_email);

			Matcher m_email = p_email.matcher(email);

			boolean rs_email = m_email.matches();
			if (!rs_email) {
				showToast("请填写正确的电子邮件!   如：admin@admin.com");
				edtEmail.requestFocus();
				edtEmail.setSelection(edtEmail.getText().toString().length());
				return;
			}
			
			// 得到投诉理由
			selectedReason = "";
			// Takes the first record with status "1"; the click handler leaves at most one such
			// record.
			for (int i=0; i < reasons.size(); i++) {
				StatusRecord selectedReasonItem = reasons.get(i);
				if (selectedReasonItem.getStatus().equals("1")) {
					selectedReason = selectedReasonItem.getCode();
					break;
				}
			}
			
			// 未选择的情况下
			if (AppUtils.isBlank(selectedReason)) {
				showToast("请选择投诉原因");
				return;
			}

			if (AppUtils.isBlank(content)) {
				showToast("请详细描述商户具体违规行为，您的描述将作为处罚商户的依据。");
				edtContent.requestFocus();
				return;
			}

			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			// Checked after login, so a repeat tap while posting is dropped only once all checks
			// have passed.
			if (submitting)
				return;
			submitComplaint();
			break;
		}
	}

	/**
	 *  提交投诉
	 */
	public final void submitComplaint() {
		submitting = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("email", email);
		map.put("content", content);
		map.put("sid", shopId);
		map.put("sort", selectedReason);
		// A logged-in user with a stored userSessionID sends it; a logged-in user without one
		// sends no sessionid key; a logged-out user sends an empty sessionid.
		if (!userPrefs.getString("uid").equals("")&& !userPrefs.getString("loginautokey").equals("")){
			if (!userPrefs.getString("userSessionID").equals("")){
				map.put("sessionid", userPrefs.getString("userSessionID"));
			}
		}else{
			map.put("sessionid", "");
		}
		// Tells postDefault which server action handles this form.
		map.put("controlAction", "dianpu/dianpujb");

		HttpHelper.postDefault(this, map, 0, new ResultCallback() {

			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}

			@Override
			public void handleOkResult(JSONObject json) {
				Intent intent = new Intent();
				intent.setClass(ShopTousuAct.this, ShopBaocuoSuccess.class);
				intent.putExtra("from", "shop_tousu");
				startActivity(intent);
				// Opens the success screen first, then finishes this one.
				finish();
				submitting = false;
			}

			@Override
			public void handleErrorStr(String errorStr) {
				showToast(errorStr);
				submitting = false;
			}

			@Override
			public void handleUnknowResult(String origin) {
				showToast(origin);
				submitting = false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super is not called, so the press only opens the confirm popup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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

		// savedState comes from the base class; when it is set, the keyboard handling is skipped.
		if (null != savedState) {
			return;
		}

		if (firstResume) {
			firstResume = false;
		} else {
			// On a later resume, reopens the soft keyboard if the content field still has focus.
			if (edtContent.isFocused()) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtContent, 0);
			}
		}
	}

	/**
	 * 返回
	 */
	public final void goBack() {
		// Leaving goes through the popup instead of calling finish here.
		new BackTipsPopup(this).toggleShow();
	}
}
