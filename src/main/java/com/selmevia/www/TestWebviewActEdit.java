/*
 * Edits one record. onCreate copies content, title and id from the launching intent into the text
 * fields. The save button posts the edited title and text to a fixed backend URL keyed by id. The
 * saving flag blocks repeated taps until SaveCallback reports an outcome, and each of its handlers
 * clears the flag unless the activity is already destroyed.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpHelper;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONObject;

public class TestWebviewActEdit extends BaseActivity implements View.OnClickListener {
	public RelativeLayout leftButton;
	public EditText contentEdit;
	public EditText titleEdit;
	public TextView saveButton;
	public boolean destroyed;
	/**
	 * True from a save tap until a callback runs, and further taps are ignored while it is true;
	 * if the activity is destroyed mid-request, it stays true.
	 */
	public boolean saving = false;
	
	public String content;
	public String title;
	public String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 系统内存不足，activity被回收时
		if (savedInstanceState != null) {
			ActivityRestoreHelper.restore(this);
			return;
		} 
		
		// Without a login the activity finishes before setContentView, so the views are never
		// created.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		
		destroyed = false;
		setContentView(R.layout.act_test_webview_edit);
		
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		app = MyApplication.getInstance();
		app.addActivity(this);
		
		ActivityHelper helper = new ActivityHelper();
		helper.init(this);
		initImmersionBar(helper);
		
		initViews();
		
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		contentEdit.setText(content);
		
		title = intent.getStringExtra("title");
		titleEdit.setText(title);
		
		// Used only for the save URL; a missing extra gives null, which string concatenation turns
		// into the text "null" in the query.
		id = intent.getStringExtra("id");
		
	}

	/**
	 * 初始化布局控件
	 */
	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		
		contentEdit = (EditText) findViewById(R.id.edit);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		saveButton = (TextView) findViewById(R.id.tv_save);
		
		saveButton.setOnClickListener(this);
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// 返回
			finish();
			break;
		case R.id.tv_save:
			if (saving) {return;}
			saving = true;
			
			title = titleEdit.getText().toString();
			content = contentEdit.getText().toString();
			// Values are read at tap time, so the request carries what the fields hold now, not
			// what the intent delivered.
			showLoading2("保存中...");
			
			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("in_text", title);
			textParams.put("in_textarea", content);
			// in_text and in_textarea are the same keys that TestWebviewAct reads back from its
			// reply.
			HttpHelper.postToUrl(TestWebviewActEdit.this, "http://test.backend.example/magicstr/insert_update.php?resultFormat=json&id="+id, textParams, 15000, new SaveCallback());
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(TestWebviewActEdit.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	// 保存结果
	public class SaveCallback implements ResultCallback {
		@SuppressLint({"SetJavaScriptEnabled", "SimpleDateFormat"})
		public void handleOkResult(final JSONObject jObjRoot) {
			if (destroyed) {
				return;
			}
			try {
				dismissLoading();
				saving = false;
				showToast("保存成功");
			} catch (Exception e) {
				if (destroyed) return;
				e.printStackTrace();
				dismissLoading();
				saving = false;
				showToast(e.toString());
			}
		}

		public void handleTimeOut() {
			if (destroyed) return;
			// 超时操作
			dismissLoading();
			saving = false;
			showToast("请求超时，请稍后再试");
		}

		public void handleErrorStr(String errorStr) {
			if (destroyed) return;
			dismissLoading();
			saving = false;
			showToast(errorStr);
			
		}

		public void handleUnknowResult(String other) {
			if (destroyed) return;
			// 未定义类型错误
			dismissLoading();
			saving = false;
			showToast(other);
		}
	}

}
