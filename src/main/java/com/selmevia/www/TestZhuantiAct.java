/*
 * Lets the user enter a web address, prefilled with a default, and opens it in PersonWebviewAct
 * when the save button is tapped; the back button closes the screen. fetchUrl separately sends a
 * GET request with OkHttp on a background thread and prints the response body to standard output.
 * The string that fetchUrl returns never depends on that response.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import util.AppUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TestZhuantiAct extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds the address field; its text is read again on each save tap.
	 */
	public TextView edTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_zhuanti);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		RelativeLayout btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		edTextView = (TextView) findViewById(R.id.edit_title);
		// Prefilled so that tapping save works without typing anything.
		edTextView.setText("http://192.168.0.221/m/publish-4/115.html");
		findViewById(R.id.tv_save).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.tv_save:
			// Trimming makes whitespace-only input count as blank, so it gets the toast instead of
			// launching the web view.
			String url = edTextView.getText().toString().trim();
			if (AppUtils.isBlank(url)) {
				showToast("请输入url");
				return;
			}
			// The web view screen reads the address from the "url" extra; this screen stays on the
			// back stack beneath it.
			startActivity(new Intent(this, PersonWebviewAct.class).putExtra("url", url));
			break;

		default:
			break;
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
	
	public String fetchUrl(String url){

        Call call;
		try{
			OkHttpClient client=new OkHttpClient();
			Request request=new Request.Builder().url(url).header("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64; rv:45.0) Gecko/20100101 Firefox/45.0").build();
			call=client.newCall(request);

	        // execute() blocks, so it runs on a new thread; fetchUrl goes on without waiting, and
	        // the body only reaches standard output.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    String   response   =   call.execute().body().string();
	                    System.out.println("print info MyWeixinLuru posturl: "+response);
	                } catch (IOException e) {

	                    e.printStackTrace();
	                }

	            }
	        }).start();
		}catch(Exception e){
			// Reached when building the request fails, for example when the Request builder
			// rejects a malformed address; the exception text is added to the message.
			return "Fail to establish http connection!"+e.toString();
		}

        // No stream is ever attached here, so this always ends in the failure result.
        BufferedReader reader;
        StringBuilder   stringBuilder;
        try {
            reader   =   new BufferedReader(new InputStreamReader(null,"utf-8"));
            stringBuilder   =   new   StringBuilder();
        } catch (Exception e) {
            return "Fail to convert net stream!";
        }
        while (true) {
            String   line;
            try {
                line = reader.readLine();
            } catch (Exception e) {
                break;
            }
            Objects.requireNonNull(line);
            try {
                stringBuilder.append(line   +"\n");
            } catch (Exception e) {
                break;
            }
        }

        return "Fail to convert net stream!";

    }
}
