/*
 * Runs a report screen where the user picks one of three report types and submits it for the item
 * whose id arrives in the "adId" intent extra. onCreate builds the layout and calls initViews,
 * which wires every row, the text box and the submit button to onClick or to selectType.
 * selectType keeps the icons, labels and the two panels in step with the chosen reportType. A
 * submit tap checks that a type is chosen and that no request is in flight, then submitReport
 * posts the fields. Each of its four result callbacks clears the shared submitting flag.
 */
package com.selmevia.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;

import app.util.ApiClient;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * 举报页面
 */
public class JuBaoAct extends BaseActivity implements View.OnClickListener {
	// layout类定义对象
	public RelativeLayout backLayout;
	public RelativeLayout rightLayout;
	public TextView titleView;
	public LinearLayout type1Layout;
	public LinearLayout type2Layout;
	public LinearLayout type3Layout;
	public LinearLayout otherLayout;
	public LinearLayout reasonLayout;
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public TextView label1;
	public TextView label2;
	public TextView label3;
	public EditText otherEdit;
	public TextView submitView;
	// 公共变量
	public String reportType = "null";
	public String otherText = "";
	public String adId = "";
	/**
	 * Set by submitReport before posting and cleared by each of the four callbacks; onClick
	 * ignores submit taps while it is true, so repeated taps send only one request.
	 */
	public boolean submitting = false;
	/**
	 * Lets onResume skip the keyboard logic on the resume that directly follows onCreate.
	 */
	public boolean firstResume = true;
	// 常量
	public static final int MAX_LENGTH = 100;
	public static final String TYPE_NONE = "null";
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 恢复状态时不再初始化页面
		if (savedInstanceState != null)
			return;
		setContentView(R.layout.act_jubao);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);// 从右侧进入，从左侧退出
		// 顶部导航辅助设置
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.init(this);
		setActivityHelper(activityHelper);
		// 全局变量
		app = MyApplication.getInstance();
		// 将当前activity加入到myapplication类的activity列表中，可以通过myapplication访问
		app.addActivity(this);
		// 数据-----------------------------------------------------------
		// 读取被举报的信息id
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent; the value is later sent unchanged as
		// "infoid".
		adId = intent.getStringExtra("adId");
		submitting = false;
		firstResume = true;

		// 初始化界面对象-----------------------------------------------------------
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计页面启动
		MobclickAgent.onResume(this);
		// 恢复状态时不作处理
		if (savedState != null) {
			return;
		}
		// The first resume after creation returns here, so the keyboard is not forced open when
		// the screen appears; later resumes reopen it only if the text box still holds focus.
		if (firstResume){
			firstResume = false;
			return;
		}
		// 在edittext获取焦点的情况下，恢复页面触发resume事件,将键盘弹出
		if (otherEdit.isFocused()){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(otherEdit, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计页面结束
		MobclickAgent.onPause(this);
	}

	// 初始化界面对象
	public final void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.btn_left); // 返回按钮
		backLayout.setOnClickListener(this);
		rightLayout = (RelativeLayout) findViewById(R.id.btn_right); // 右侧按钮
		rightLayout.setVisibility(View.INVISIBLE); // 不显示（仍占位）
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("举报");

		type1Layout = (LinearLayout)findViewById(R.id.ll_1);
		type1Layout.setOnClickListener(this);
		type2Layout = (LinearLayout)findViewById(R.id.ll_2);
		type2Layout.setOnClickListener(this);
		type3Layout = (LinearLayout)findViewById(R.id.ll_3);
		type3Layout.setOnClickListener(this);
		otherLayout = (LinearLayout) findViewById(R.id.ll3_parent);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_4);
		reasonLayout.setOnClickListener(this);
		// Starting state with no type chosen: the reason row shows and the free-text panel is
		// hidden, until selectType(TYPE_3) swaps the two.
		otherLayout.setVisibility(View.GONE);
		reasonLayout.setVisibility(View.VISIBLE);
		
		icon1 = (ImageView)findViewById(R.id.img_1);
		icon2 = (ImageView)findViewById(R.id.img_2);
		icon3 = (ImageView)findViewById(R.id.img_3);
		
		label1 = (TextView)findViewById(R.id.tv_1);
		label2 = (TextView)findViewById(R.id.tv_2);
		label3 = (TextView)findViewById(R.id.tv_3);
		otherEdit = (EditText)findViewById(R.id.edit_other);
		otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editStr = s.toString();
                // Example: pasting text that makes 105 characters keeps the first 100, puts the
                // cursor at 100 and shows a toast. The setText call fires this watcher again with
                // 100 characters, which passes the check, so it does not loop.
                if (editStr.length()>MAX_LENGTH){
                	// 截到最大长度
                    otherEdit.setText(editStr.substring(0,MAX_LENGTH));
                    otherEdit.setSelection(MAX_LENGTH);
                    showToast("字数超过限制,最大字数为" + MAX_LENGTH);
                }
            }
 
			@Override
            public void afterTextChanged(Editable s) {
            }
        });
		// Focusing or tapping the box both select type 3, so typed text always belongs to the
		// "other" type; if type 3 is already chosen, selectType does nothing.
		otherEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获取焦点时选中"其他"类型

	        @Override
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	            if (hasFocus) {
	                selectType(TYPE_3);
	            }
	        }
	    });
		otherEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectType(TYPE_3);
			}
		});
		submitView = (TextView)findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
	}

	// 页面关闭函数 注意不是onstop回调
	@Override
	public void finish() {
		// 将当前activity从myapplication类的activity列表中删除
		MyApplication.getInstance().removeActivity(JuBaoAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);// 从左侧进入，从右侧退出
	}
	
	// 点击监听接口函数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish(); // 关闭当前页面
			return;
		case R.id.tv_submit:
			// A missing type is reported before the in-flight check, so that toast shows even
			// during a pending request.
			if (reportType.equals(TYPE_NONE)) {
				showToast("请选择举报类型");
				return;
			}
			if (submitting){
				// 提交动作正在持续中，不作响应
				return;
			}
			// Only type 3 sends the typed text. Types 1 and 2 send an empty reason even if the
			// hidden box still holds text.
			if (reportType.equals(TYPE_3))
			{
				otherText = otherEdit.getText().toString();
			}else{
				// 其他举报方式不发送原因
				otherText = "";
			}
			submitReport();
			return;
		// Clearing the text box's focus and hiding the keyboard matters because onResume reopens
		// the keyboard whenever the box is focused; focus then moves to this row.
		case R.id.ll_1: {
			otherEdit.clearFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()){
            	// 隐藏软键盘
            	imm.hideSoftInputFromWindow(otherEdit.getWindowToken(), 0);
            }
            type1Layout.requestFocus();
            selectType(TYPE_1);
			return;
		}
		case R.id.ll_2: {
			otherEdit.clearFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()){
            	// 隐藏软键盘
            	imm.hideSoftInputFromWindow(otherEdit.getWindowToken(), 0);
            }
            type2Layout.requestFocus();
            selectType(TYPE_2);
			return;
		}
		// Both rows lead to type 3; ll_4 is the reason row that shows while type 1 or 2 is chosen,
		// so tapping it switches to the free-text panel.
		case R.id.ll_3:
			selectType(TYPE_3);
			return;
		case R.id.ll_4:
			selectType(TYPE_3);
			return;
		}
	}

	// 选择框
	public final void selectType(String tag) {
		// Choosing the type that is already set does nothing. Because reportType is assigned
		// before otherEdit.requestFocus, the focus listener's nested selectType(TYPE_3) call
		// returns at once instead of redrawing again.
		if (!reportType.equals(tag)) {
			reportType = tag;
			// Each branch gives exactly one row the selected icon and text color and resets the
			// other two to the unselected ones.
			if (reportType.equals(TYPE_1)) {
				icon1.setBackgroundResource(R.drawable.jubao_choose_yes);
				label1.setTextColor(0xffff7101);
				icon2.setBackgroundResource(R.drawable.jubao_choose_no);
				label2.setTextColor(0xff666666);
				icon3.setBackgroundResource(R.drawable.jubao_choose_no);
				label3.setTextColor(0xff666666);
				reasonLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
			} else if (reportType.equals(TYPE_2)) {
				icon1.setBackgroundResource(R.drawable.jubao_choose_no);
				label1.setTextColor(0xff666666);
				icon2.setBackgroundResource(R.drawable.jubao_choose_yes);
				label2.setTextColor(0xffff7101);
				icon3
						.setBackgroundResource(R.drawable.jubao_choose_no);
				label3.setTextColor(0xff666666);
				reasonLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
			} else if (reportType.equals(TYPE_3)) {
				icon1.setBackgroundResource(R.drawable.jubao_choose_no);
				label1.setTextColor(0xff666666);
				icon2.setBackgroundResource(R.drawable.jubao_choose_no);
				label2.setTextColor(0xff666666);
				icon3.setBackgroundResource(R.drawable.jubao_choose_yes);
				label3.setTextColor(0xffff7101);
				otherEdit.requestFocus();
				reasonLayout.setVisibility(View.GONE);
				otherLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 提交举报
	public final void submitReport() {
		// Raised before the request is built so that taps arriving while the post is pending are
		// ignored in onClick.
		submitting = true;
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("jubao_type", reportType);
		data.put("jubao_other_str", otherText);
		data.put("infoid", adId);
		data.put("controlAction", "infos/jubao");
		
		// All four handlers show a toast and lower submitting; only the success handler also
		// closes the screen through finish, which removes it from the application's activity list.
		ApiClient.post(this, data, 0, new ResultCallback() {
			
			@Override
			public void handleOkResult(JSONObject json) {
				showToast("举报成功");
				finish(); // 关闭当前页面
				submitting = false;
			}
			
			@Override
			public void handleErrorStr(String errorstr) {
				showToast(errorstr);
				submitting = false;
			}

			@Override
			public void handleUnknowResult(String responseStr) {
				showToast(responseStr);
				submitting = false;
			}

			@Override
			public void handleTimeOut() {
				showToast("请求超时，请检查网络后再试");
				submitting = false;
			}
		});
	}

}
