/*
 * Shows a listing's supplementary text read-only: the content extra is wrapped in a small HTML
 * page and rendered in a WebView built in code, with a toast telling the user to edit it on the
 * desktop site. The back button calls finish, which plays the reversed slide animation.
 */
package com.selmevia.www;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.util.ToastUtil;

public class PostYpShowContentActivity extends BaseActivity {

    public WebView contentWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A saved state makes onCreate return after super, so no layout or WebView is built.
        if (savedInstanceState != null) {
            return;
        }
        setContentView(R.layout.act_post_yp_content);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.attach(this);
        initImmersionBar(activityHelper);
        MyApplication.getInstance().addActivity(this);

        ToastUtil.show(this, "补充说明请使用电脑版编辑");

        LinearLayout webLayout = (LinearLayout) findViewById(R.id.content_webview);
        // The WebView is created here and added to the content_webview container, so onDestroy
        // must tear it down.
        contentWebView = new WebView(PostYpShowContentActivity.this);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);     //不加载使用缓存
        contentWebView.getSettings().setTextZoom(100);                  //不允许字体变大
        webLayout.addView(contentWebView);

        // The content extra is placed as-is inside the contentBox div, so its markup renders;
        // images are scaled to 98% width and long words break.
        String htmlBody = "<!doctype html><html><head><meta charset='utf-8'><title>classifieds.example</title>"
                + "<style type='text/css'>body {padding:0px;margin:0px;}"
                + "#contentBox {font-size:16px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}"
                + "#contentBox img {width:98%;height:auto}"
                + "</style>"
                + "</head>"
                + "<body>" + "<div "
                + "id='contentBox'>"
                + getIntent().getStringExtra("content")
                + "</div>"
                + "</body></html>";


        // about:blank is the base URL, and no history URL is given.
        contentWebView.loadDataWithBaseURL("about:blank", htmlBody, "text/html", "utf-8", null);

        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(PostYpShowContentActivity.class);
        super.finish();
        // 添加Activity切换效果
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an early return from onCreate, where no WebView was made.
        if (contentWebView != null) {
            contentWebView.destroyDrawingCache();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
    }


}
