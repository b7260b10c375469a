/*
 * Shows a menu of browsing-history categories. Each of the news, person, dianpu, yellowpage and
 * forum rows opens MyVisitList with that word as the "type" extra, and the left header button
 * closes the screen. The activity registers itself with MyApplication on creation and unregisters
 * in finish.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

public class MyVisit extends BaseActivity implements View.OnClickListener {
    public TextView forumLine;
    public RelativeLayout forumLayout;
    public RelativeLayout leftButton;
    public RelativeLayout newsLayout;
    public RelativeLayout personLayout;
    public RelativeLayout yellowPageLayout;
    public RelativeLayout shopLayout;
    public RelativeLayout rightButton;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, it returns right after super.onCreate, so no layout or
        // listeners are set up.
        if (savedInstanceState != null) return;
        setContentView(R.layout.act_my_visit);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        // Registered here and removed again in finish.
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    public final void initViews() {
        this.leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        // The right header button is hidden, but it still takes up its space because it is
        // INVISIBLE rather than GONE.
        this.rightButton.setVisibility(View.INVISIBLE);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.titleText.setText("\u6d4f\u89c8\u5386\u53f2");
        this.newsLayout = (RelativeLayout) findViewById(R.id.rl_news);
        this.newsLayout.setOnClickListener(this);
        this.personLayout = (RelativeLayout) findViewById(R.id.rl_person);
        this.personLayout.setOnClickListener(this);
        this.yellowPageLayout = (RelativeLayout) findViewById(R.id.rl_yellowpage);
        this.yellowPageLayout.setOnClickListener(this);
        this.shopLayout = (RelativeLayout) findViewById(R.id.rl_dianpu);
        this.shopLayout.setOnClickListener(this);
        // forumLine is only looked up; this file gives it no listener or text.
        this.forumLine = (TextView) findViewById(R.id.tv_line_forum);
        this.forumLayout = (RelativeLayout) findViewById(R.id.rl_forum);
        this.forumLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Unregisters before finishing; the animation pair is the reverse of the one used in
        // onCreate.
        MyApplication.getInstance().removeActivity(MyVisit.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the category branches set its target and its "type"
        // extra.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_news:
                intent.setClass(this, MyVisitList.class);
                intent.putExtra("type", "news");
                startActivity(intent);
                return;
            case R.id.btn_left:
                finish();
                return;
            case R.id.rl_person:
                intent.setClass(this, MyVisitList.class);
                intent.putExtra("type", "person");
                startActivity(intent);
                return;
            case R.id.rl_dianpu:
                intent.setClass(this, MyVisitList.class);
                intent.putExtra("type", "dianpu");
                startActivity(intent);
                return;
            case R.id.rl_yellowpage:
                intent.setClass(this, MyVisitList.class);
                intent.putExtra("type", "yellowpage");
                startActivity(intent);
                return;
            case R.id.rl_forum:
                intent.setClass(this, MyVisitList.class);
                intent.putExtra("type", "forum");
                startActivity(intent);
                return;
            // Clicks from any other view are ignored.
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
