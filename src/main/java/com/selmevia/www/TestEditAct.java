/*
 * Shows a test layout whose back button closes the screen, and provides fetchContent, which runs
 * an HTTP GET through OkHttp with a desktop browser User-Agent and returns the body as text.
 * Errors do not propagate; they become fixed message strings.
 */
package com.selmevia.www;

import android.os.Bundle;
import android.view.View;

import model.ActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TestEditAct extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.init(this);

        initImmersionBar(activityHelper);
    }



    /**
     * The request runs on its own thread, and its body is only printed there. This method then
     * sends the same request again and returns its body, line by line. If building the request
     * fails, for example on a malformed url, the exception text is returned instead.
     */
    public String fetchContent(String url1)

    {

        final Call call;

        try {
            // A new OkHttpClient is built for each call. Request.Builder.url throws
            // IllegalArgumentException on a malformed url, which the outer catch turns into the
            // returned message.
            call = new OkHttpClient().newCall(new Request.Builder().url(url1).addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:45.0) Gecko/20100101 Firefox/45.0").build());

            // 在子线程中执行请求并打印返回内容
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Response response = call.execute();

                        final String posturl = response.body().string();
                        System.out.println("print info MyWeixinLuru posturl: "+posturl);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch (Exception e) {
            return "Fail to establish http connection!" + e.toString();
        }

        BufferedReader in;
        StringBuilder sb;

        try {
            in = new BufferedReader(new InputStreamReader(call.clone().execute().body().byteStream(), "utf-8"));
            sb = new StringBuilder();
            String str;
            while ((str = in.readLine()) != null) {
                // Every line gets "\n", including the last, so a body "a\r\nb" comes back as
                // "a\nb\n".
                sb.append(str + "\n");

            }

            return sb.toString();

        }
        catch (Exception e) {
            // Any failure while executing or reading the cloned call yields this fixed text.
            return "Fail to convert net stream!";
        }

    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
