/*
 * Shows a disclaimer screen with two texts, each with a tapped link that opens the policy page.
 * The enter buttons read the current filter from static FilterState fields and route it according
 * to the "from" and "parentFrom" intent extras. A route may start a new YellowpageList, hand the
 * filter to an already open YellowpageList instance, or close PersonList. The leave buttons, the
 * title back button and the back key all go through returnToHome. returnToHome may reopen the main
 * tab screen before this one closes.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.TextViewNotLongClick;

import app.util.PrefsStore;

import app.common.FilterState;

import app.config2.AppConstants;

public class EighteenActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These strings are matched against the "from" extra in openTarget, and some are forwarded
	 * unchanged as the "from" extra of YellowpageList.
	 */
	public static final String TAB_HOME = "tab_home";
	public static final String TAB_YELLOW_PAGE = "tab_yellow_page";
	public static final String YELLOW_PAGE_LIST = "yellow_page_list";
	public static final String PERSON_LIST = "person_list";

	public MyApplication app4;

	// 标题栏控件
	public TextView titleView;
	public RelativeLayout leftButton, rightButton;

	public PrefsStore sessionStore;

	// 变量
	public String fromTab = TAB_HOME; // 从首页过来,或从约他
	/**
	 * Read only when fromTab is PERSON_LIST; "tab_person", "tab_home" and YELLOW_PAGE_LIST each
	 * pick a different route.
	 */
	public String parentFrom = ""; // 只在从约他过来时使用
	public boolean isPush = false; // 是否从通知栏跳转过来

	@Override
	public void finish() {
		// Unregisters from the application's activity list before closing, and plays the reverse
		// of the slide used in onCreate.
		MyApplication.getInstance().removeActivity(EighteenActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 处理按钮点击事件
	 * 
	 * @param v
	 *            视图
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter1:
		case R.id.enter2:
			openTarget();
			break;
		case R.id.leave1:
		case R.id.leave2:
		case R.id.btn_left:
			returnToHome();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is restored from saved state it stops here, so the extras, layout and
		// views are not set up again.
		if (savedInstanceState != null) {
			return;
		}

		// 获取跳转本页面的页面来源信息
		fromTab = getIntent().getStringExtra("from");
		// The preceding line overwrites the TAB_HOME default with the "from" extra; isPush falls
		// back to false when the extra is absent.
		isPush = getIntent().getBooleanExtra("isPush", false);
		parentFrom = getIntent().getStringExtra("parentFrom");

		// 导入布局文件
		setContentView(R.layout.act_eighteen);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		initStatusBar(true, "#ffffff");
		app4 = MyApplication.getInstance();
		// Registration here is what MyApplication.activityStack counts in returnToHome; finish
		// removes it again.
		app4.addActivity(this);
		// 初始化
		sessionStore = new PrefsStore(EighteenActivity.this);
		initViews();
	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the leave buttons, so a screen opened from a
		// notification still falls back to the main tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToHome();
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
	}

	/**
	 * 携带筛选项, 进入黄页列表
	 */
	public final void openTarget() {
		AppConstants.IS_PUSH_ENABLED_FLAG = true;
		String categoryId = FilterState.categoryId;
		String categoryName = FilterState.categoryName;
		int sortField = FilterState.sortField;
		int cityId = FilterState.cityId;
		String typeOrKeyword;
		// A cityId of 0 sends typeName; any other value sends keyword. For example, cityId 5
		// forwards FilterState.keyword.
		if (cityId == 0) {
			typeOrKeyword = FilterState.typeName;
		} else {
			typeOrKeyword = FilterState.keyword;
		}
		// A new YellowpageList gets only the "from" extra. Routes that reuse an existing list pass
		// all five filter values through onYellowpageSelected.
		if (fromTab.equals(TAB_HOME)) {
			// 从首页过来
			Intent intent = new Intent();
			intent.setClass(EighteenActivity.this, YellowpageList.class);
			intent.putExtra("from", TAB_HOME);
			startActivity(intent);
		} else if (fromTab.equals(TAB_YELLOW_PAGE)) {
			// 从黄页过来
			Intent intent = new Intent();
			intent.setClass(EighteenActivity.this, YellowpageList.class);
			intent.putExtra("from", TAB_YELLOW_PAGE);
			startActivity(intent);
		} else if (fromTab.equals(PERSON_LIST)) {
			// 从约他过来的,判断是从[从TAB进入]还是[从首页、黄页进入]
			if (parentFrom.equals("tab_person") || parentFrom.equals("tab_home")) {
				// 从TAB过来,跳转黄页
				Intent intent = new Intent();
				intent.setClass(EighteenActivity.this, YellowpageList.class);
				intent.putExtra("from", PERSON_LIST);
				startActivity(intent);
			} else if (parentFrom.equals(YELLOW_PAGE_LIST)) {
				if (PersonList.instance != null) {
					PersonList.instance.finish();
				}
				if (YellowpageList.instance != null) {
					YellowpageList.instance.onYellowpageSelected(categoryId, categoryName, sortField, cityId, typeOrKeyword);
				}
			}
		} else if (fromTab.equals(YELLOW_PAGE_LIST)) {
			// 从黄页列表过来
			if (YellowpageList.instance != null) {
				YellowpageList.instance.onYellowpageSelected(categoryId, categoryName, sortField, cityId, typeOrKeyword);
			}
		}
		// Runs on every route, including when no branch matched or the target instance was null.
		finish();
	}

	/**
	 * @Description initViews：初始化控件,设置监听器
	 */
	public void initViews() {
		// 初始化标题栏里的返回
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		// 初始化标题栏里的下一步
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);

		// 初始化标题
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.tag_adult));

		// 初始化页内其他控件
		TextViewNotLongClick disclaimerText_1 = (TextViewNotLongClick) findViewById(R.id.disclaimer_text1);
		TextViewNotLongClick disclaimerText_2 = (TextViewNotLongClick) findViewById(R.id.disclaimer_text2);
		Button btnEnter1 = (Button) findViewById(R.id.enter1);
		Button btnEnter2 = (Button) findViewById(R.id.enter2);
		Button btnLeave1 = (Button) findViewById(R.id.leave1);
		Button btnLeave2 = (Button) findViewById(R.id.leave2);

		btnEnter1.setOnClickListener(this);
		btnEnter2.setOnClickListener(this);
		btnLeave1.setOnClickListener(this);
		btnLeave2.setOnClickListener(this);

		// 为中文免责做超链接
		SpannableString text_1 = new SpannableString("3、我同意报告任何违法或违反Northpeak免责声明的信息。");
		// Opens AppConstants.POLICY_PAGE_URL through an ACTION_VIEW intent; updateDrawState
		// replaces the default link look with an underline and a fixed colour.
		ClickableSpan span_1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.POLICY_PAGE_URL)));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.setColor(Color.parseColor("#5090EC"));
			}
		};
		// 23 and 27 are character offsets into the literal above, with the end excluded; if that
		// text changes, the offsets must be recounted.
		text_1.setSpan(span_1, 23, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimerText_1.setText(text_1);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		disclaimerText_1.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString text_2 = new SpannableString("3.I agree to flag as \"prohibited\" anything illegal or in violation of the northpeak terms of use.");
		ClickableSpan span_2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.POLICY_PAGE_URL)));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.setColor(Color.parseColor("#5090EC"));
			}
		};
		// 84 and 96 are end-exclusive offsets into the English literal, tied to its exact wording
		// like the pair above.
		text_2.setSpan(span_2, 84, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimerText_2.setText(text_2);
		disclaimerText_2.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 如果是从通知栏打开且没有其他页面, 则先打开主页面, 然后关闭本页
	 */
	public final void returnToHome() {
		// A size of 1 or less means this screen is the only tracked one; opening TabHostAct first
		// keeps the user inside the app after finish().
		if (isPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(EighteenActivity.this, TabHostAct.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing TabHostAct and closes the activities
			// above it instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
