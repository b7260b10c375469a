/*
 * Shows a fixed error screen with two tappable lines: one closes the screen, and the other asks
 * the running TabHostAct, if there is one, to open its posting panel after a delay. The activity
 * registers itself with MyApplication on create and removes itself in finish, and it slides in and
 * out in opposite directions.
 */
package com.selmevia.www;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.TextViewNotLongClick;

import model.ActivityHelper;

public class InfoDeletedActivity extends BaseActivity implements
		View.OnClickListener {

	public RelativeLayout rightButton;
	public RelativeLayout leftButton;
	public TextView titleView;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(InfoDeletedActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored from saved state nothing is set up: no layout, no registration and no
		// listeners.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_info_deleted);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper ac = new ActivityHelper();
		ac.setActivity(this);
		ac.setHeaderViewId(R.id.ll_header);
		initImmersionBar(ac);

		// Matched by removeActivity in finish.
		MyApplication.getInstance().addActivity(this);
		initViews();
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

	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE hides the button but keeps its layout space, unlike GONE.
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("访问出错");
		
		TextView gotoPost = (TextViewNotLongClick) findViewById(R.id.goto_post);
		TextView goBack = (TextView) findViewById(R.id.go_back);
		// Html.fromHtml colors only the trailing phrase, in the same blue the clickable span uses
		// below.
		goBack.setText(Html.fromHtml("\u2461 点击<font color='#5090EC'>返回上级页面</font>"));
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InfoDeletedActivity.this.finish();
			}
		});
		
        String msg = "\u2460 免费发布一条广告";
        SpannableString ss = new SpannableString(msg);
        // only the text after the leading marker is clickable
        ss.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
            	// TabHostAct.instance is a static reference that is checked for null; when it is
            	// null the tap does nothing.
            	TabHostAct temp = TabHostAct.instance;
    			if (temp != null) {
    				temp.openPostPanelDelayed();
    			}
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with no underline and a fixed blue.
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#5090EC"));
            }
        }, 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gotoPost.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        gotoPost.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
