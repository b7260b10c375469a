/*
 * Shows a warning page with a fixed title and HTML-formatted tip text, then closes it by one of
 * two paths. Accepting stores the current time in preferences, passes pid and sid to the live
 * PersonList instance if one exists, and finishes. Leaving, through the left button, the leave
 * button or the back key, may first open TabHostAct and may also close PersonList. The page
 * registers itself with MyApplication when created and unregisters in finish.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.TextViewNotLongClick;

import model.ActivityHelper;

import app.util.PrefsStore;

public class JiaoyouActivity extends BaseActivity implements View.OnClickListener {
	public MyApplication app26;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView tvTitle;
	public PrefsStore prefs;
	public boolean isPush = false;
	public boolean isFirst = false;
	/**
	 * Both ids start as "0", but onCreate overwrites them with getStringExtra, which returns null
	 * when the extra is missing.
	 */
	public String pid = "0";
	public String sid = "0";

	@Override
	public void finish() {
		// 将本Activity从Activity管理器中移除
		MyApplication.getInstance().removeActivity(JiaoyouActivity.class);
		super.finish();
		// Uses the reverse of the entry animation set in onCreate, so the page slides back out the
		// way it came in.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter1:
			acceptDisclaimer();
			break;
		case R.id.leave1:
			leavePage();
			break;
		case R.id.btn_left:
			leavePage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state, setup stops here, so extras, layout, listeners and prefs
		// are not initialised.
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = this.getIntent();
		isFirst = intent.getBooleanExtra("isfirst", false);
		isPush = intent.getBooleanExtra("isPush", false);
		pid = intent.getStringExtra("pid");
		sid = intent.getStringExtra("sid");
		setContentView(R.layout.act_jiaoyou);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper mActivityHelper = new ActivityHelper();
		mActivityHelper.bind(this);
		initImmersionBar(mActivityHelper);
		app26 = MyApplication.getInstance();
		app26.addActivity(this);
		prefs = new PrefsStore(this);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.leavePage();
			// The back key runs through leavePage so the push and first-launch rules apply; super
			// is not called for this key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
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

	public final void acceptDisclaimer() {
		// 记录接受提示的时间
		prefs.putString("person_tips_time", "" + System.currentTimeMillis());
		// The ids are applied only when a PersonList instance is alive; otherwise the page just
		// records the time and closes.
		if (PersonList.instance != null) {
			PersonList.instance.applyCategoryIds(pid, sid);
		}
		finish();
	}

	public void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("温馨提示");
		TextViewNotLongClick disclaimer_text1 = (TextViewNotLongClick) findViewById(R.id.disclaimer_text1);
		TextViewNotLongClick disclaimer_text2 = (TextViewNotLongClick) findViewById(R.id.disclaimer_text2);
		Button enter1 = (Button) findViewById(R.id.enter1);
		Button leave1 = (Button) findViewById(R.id.leave1);
		enter1.setOnClickListener(this);
		leave1.setOnClickListener(this);
		
		TextView textView = (TextView) findViewById(R.id.tv_tips);
		textView.setText(Html.fromHtml("<strong>提醒大温地区中国公民防范“杀猪盘”骗局</strong><br/>" +
				"据中国驻卡尔加里总领馆网站消息，近期，中国驻卡尔加里总领馆接到多起求助，多名当事人遭遇 “杀猪盘”骗局，被骗数万甚至数十万加元，损失惨重！现在就扒一扒“杀猪盘”到底是个什么东西。<br/>" +
				"<strong>一、什么是“杀猪盘”？</strong><br/>" +
				"“杀猪盘”是诈骗分子自己起的名字，是利用网络交友诱导受害人投资赌博的一种电信诈骗，指放长线“养猪”，养得越久，骗得越狠。<br/>" +
				"<strong>二、“杀猪盘”的套路是什么？</strong><br/>" +
				"第一步“找猪”。诈骗分子将自己伪装成“高富帅”或“白富美”、职业投资顾问、交易经理等，利用网络社交平台（QQ、微信、陌陌、抖音，Facebook、WhatsApp、Instagram、推特等），发布各类美照，吸引眼球，与受害人交友。<br/>" +
				"第二步“养猪”。诈骗分子对受害人长期嘘寒问暖，用“甜言蜜语”培养感情，直至“志趣相投”，取得受害人信任，甚至发展网恋。<br/>" +
				"第三步“杀猪”。时机成熟时，诈骗分子假装不经意透露自己掌握了投资内幕消息或利用投资平台网络漏洞等轻松赚钱的生财之道，利用受害人的信任和想挣快钱的欲望， 引诱受害人上钩。先是引导受害人少量投资并让其初尝“高额收益”甜头，进而诱导受害人购买“内部股票、不公开发行彩票、虚拟货币”等不断增加投入，直至受害人被彻底套牢，血本无归。<br/>" +
				"<strong>三、如何防范“杀猪盘”？</strong><br/>" +
				"（一）不听。所谓网络“交友群”、“投资群”实际是专职骗子群，群里诈骗高手云集；对群里讨论的所谓“币圈牛市”、“高回报”等诱饵，请务必保持定力，主动“屏蔽”这些信息。<br/>" +
				"（二）不信。网络“美女”、“帅哥”的真实身份可能是抠脚大汉。对所谓“内幕消息”、“巨额回报”、“包赚不赔”等陷阱，请务必保持头脑清醒，决不轻信。<br/>" +
				"（三）不转账。如对方要求转账或引导购买内部股票、不公开发行彩票、虚拟货币等，表明诈骗分子开始“杀猪”了。请务必捂紧钱包，无论与对方关系多么亲密也不要转账，守好这道最后防线。<br/>" +
				"中国驻卡尔加里总领馆提醒领区中国公民提高防范意识，时刻警惕各类老套电信诈骗和新型网络投资骗局，保护人身和财产安全。<br/>" +
				"如遭遇诈骗，请及时向当地警方（911）或国内居住地/户口所在地(区号+110)公安机关报案。如本人不便回国，可委托国内亲友或律师协助办理。<br/>" +
				"如需了解相关信息，可联系：<br/>" +
				"外交部全球领事保护与服务应急呼叫中心（24小时）电话：86-10-12308。"));
	}

	public final void leavePage() {
		// 从推送进入且没有其他页面时回到主页
		if (isPush) {
			// The size is checked before finish removes this page from the stack, so a size of 1
			// means this page is the only one left. TabHostAct is then opened so that closing does
			// not leave the app with no page.
			if (MyApplication.activityStack.size() <= 1) {
				Intent intent = new Intent(JiaoyouActivity.this, TabHostAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();
		// Launched with "isfirst", leaving without accepting also closes PersonList, the page
		// these ids would otherwise be applied to.
		if (isFirst) {
			if (PersonList.instance != null) {
				PersonList.instance.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
