/*
 * Runs an endless upload test screen: each pass posts a fixed multipart form on a background
 * thread and turns the server reply into a message code. A main-thread Handler adds that code to
 * four counters and schedules the next pass five seconds later. The worker thread reaches the UI
 * only through that Handler and runOnUiThread. The destroyed flag set in onDestroy is what ends
 * the cycle. postMultipartForm is the HTTP step: it writes the text parts, any file parts and the
 * closing boundary, then returns the whole response body as a string.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.util.PrefsStore;
import util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;

public class TestUploadPic extends BaseActivity implements View.OnClickListener {

	public RelativeLayout leftButton;
	public TextView titleView;
	public RelativeLayout rightButton;

	public TextView totalNumView;
	public TextView failNumView;
	public TextView exceptionNumView;
	public TextView successNumView;

	public TextView failMsgView;
	public TextView exceptionMsgView;

	/**
	 * Set true in onDestroy and checked first in handleMessage, so once it is set no result is
	 * counted and no further pass is scheduled.
	 */
	public boolean destroyed = false;
	
	public PrefsStore config;
	
	/**
	 * totalCount rises on every handled result, so it can exceed the sum of the other three; for
	 * example, a reply with errorStr "333" adds to totalCount only.
	 */
	public int totalCount = 0;
	public int failCount = 0;
	public int exceptionCount = 0;
	public int successCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 系统内存不足，activity被回收时
		if (savedInstanceState != null) {
			return;
		}
		
		MyApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.act_test_upload_pic);
		
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper helper = new ActivityHelper();
		helper.init(this);
		initImmersionBar(helper);
		
		destroyed = false;
		config = new PrefsStore(this);
		
		totalCount = 0;
		failCount = 0;
		exceptionCount = 0;
		successCount = 0;
		

		initViews();
		// Must run after initViews, because the result handler writes into the count and message
		// views.
		startUpload();
	}

	public final void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("测试");

		totalNumView = (TextView) findViewById(R.id.tv_total_num);
		failNumView = (TextView) findViewById(R.id.tv_fail_num);
		exceptionNumView = (TextView) findViewById(R.id.tv_exception_num);
		successNumView = (TextView) findViewById(R.id.tv_success_num);
		failMsgView = (TextView) findViewById(R.id.tv_fail_msg);
		exceptionMsgView = (TextView) findViewById(R.id.tv_exception_msg);

	}

	// 循环上传测试：每次结果返回后5秒再发起下一次
	public final void startUpload() {
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (destroyed) {
						return;
					}
					
					// The next pass is scheduled before the result is counted, and for every
					// message code including unknown ones. This plain Handler also binds to the
					// main looper, so the next startUpload again creates its result handler on the
					// main thread.
					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							startUpload();
						}
					},5000);
					
					
					totalCount++;

					// Code 0 carries the server's errorStr in the bundle, -1 means an exception or
					// a marker string, and 1 means success.
					switch (msg.what) {
					case 0:
						String errorStr = msg.getData().getString("error");
						failMsgView.append(errorStr + "\n");
						showToast(errorStr);
						// Every code-0 reply is logged and toasted, but only errorStr "111" counts
						// as a failure; any other value raises totalCount alone.
						if (AppUtils.isNotBlank(errorStr) && errorStr.equals("111")){
							failCount++;
						}
						break;
					case -1:
						exceptionCount++;
						showToast("异常或超时");
						break;
					case 1:
						successCount++;
						showToast("成功");
						break;
					default:
						break;
					}

					totalNumView.setText(""+totalCount);
					failNumView.setText(""+failCount);
					exceptionNumView.setText(""+exceptionCount);
					successNumView.setText(""+successCount);
				}
			};

			public void run() {
				try {
					Map<String, String> textParams = new HashMap<String, String>();
					textParams.put("controlAction", "dianpu/uploadPicSave");
					textParams.put("os","android");

					textParams.put("bigV", config.getString("appVersion_big"));

					// Passing null for fileParams makes postMultipartForm send text parts only.
					String resultsFromServer = postMultipartForm(ApiConstants.userToken, textParams, null);
					
					// A blank body is counted as success (code 1) without any JSON parsing.
					if (AppUtils.isBlank(resultsFromServer)){
						resultsFromServer = "success";
						handler.sendEmptyMessage(1);
						return;
					}
					
					// These two exact strings are handled like an exception: code -1 is sent, and
					// the text is appended to the exception log on the UI thread.
					if (resultsFromServer.equals("TIMEOUTERROR") || resultsFromServer.equals("OTHERERROR")){
						handler.sendEmptyMessage(-1);
						final String errorMessage = resultsFromServer;
						runOnUiThread(new Runnable() {
							public void run() {
								exceptionMsgView.append(errorMessage + "\n");
							}
						});
						return;
					}
					
					// Text that is not JSON, or JSON without an errorStr key, throws JSONException
					// and falls into the -1 path below.
					JSONObject jObjRoot = new JSONObject(resultsFromServer);
					String errorStr = jObjRoot.get("errorStr").toString();

					// errorStr "222" is counted as success; any other value is sent as code 0 with
					// the string in the bundle under "error".
					if (errorStr.equals("222")) {
						// 标为成功
						handler.sendEmptyMessage(1);
					} else {
						
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("error", errorStr);
						msg.what = 0;
						msg.setData(bundle);
						handler.sendMessage(msg);
						
					}

				} catch (final JSONException e) {
					// Both catch blocks send -1 and log the exception text. An exception of any
					// other type ends the thread without sending a message, so no next pass is
					// scheduled.
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							exceptionMsgView.append(e.toString() + "\n");
						}
					});
				} catch (final IOException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							exceptionMsgView.append(e.toString() + "\n");
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A startUpload already posted with the 5-second delay still fires once and sends its
		// request, but handleMessage then returns at once, so the loop stops there.
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Unregisters from the app's activity list before finishing; the reverse transition pairs
		// with the one set in onCreate.
		MyApplication.getInstance().removeActivity(TestUploadPic.class);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// 返回
			finish();
			break;
		default:
			break;
		}
		
	}


	// 以multipart/form-data方式提交文本参数和文件
	public static String postMultipartForm(String postUrl, Map<String, String> textParams, Map<String, File> fileParams) throws IOException {
		// The body is built in three stages. Each text entry gets a boundary line, a disposition
		// line, text headers, a blank line and its value. Each file gets a boundary, a filename
		// header, its raw bytes and a CRLF. The body ends with the boundary followed by "--". The
		// boundary is ApiConstants.requestUuid, and the Content-Type header comes from
		// ApiConstants.multipartContentType.
		URL url = new URL(postUrl);
		// 连接并发送HTTP请求
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// Only a 20-second read timeout is set; connecting uses the connection's default timeout.
		urlConn.setReadTimeout(20000);
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setRequestMethod("POST");
		// 设置UA
		urlConn.setRequestProperty("User-Agent", "exampleApp");
		urlConn.setRequestProperty("connection", "keep-alive");
		urlConn.setRequestProperty("Charsert", "UTF-8");
		urlConn.setRequestProperty("Content-Type", ApiConstants.multipartContentType);

		StringBuilder paramSb = new StringBuilder();
		// Text parts go out in HashMap iteration order, not in the order the entries were put.
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			paramSb.append("--").append(ApiConstants.requestUuid).append("\r\n");
			paramSb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"").append("\r\n");
			paramSb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
			paramSb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
			paramSb.append("\r\n");
			paramSb.append(entry.getValue()).append("\r\n");
		}
		// 发送数据流
		DataOutputStream dos = null;
		InputStream is = null;
		try {
			dos = new DataOutputStream(urlConn.getOutputStream());
			// getBytes() with no argument encodes with the platform default charset.
			dos.write(paramSb.toString().getBytes());
			// 写入文件
			if (fileParams != null) {
				for (Map.Entry<String, File> entry : fileParams.entrySet()) {
					StringBuilder fileSb = new StringBuilder();
					fileSb.append("--").append(ApiConstants.requestUuid).append("\r\n");
					fileSb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ entry.getValue().getName() + "\"").append("\r\n");
					fileSb.append("Content-Type: application/octet-stream; charset=" + "UTF-8").append("\r\n");
					fileSb.append("\r\n");
					dos.write(fileSb.toString().getBytes());
					InputStream fis = new FileInputStream(entry.getValue());
					try {
						// Copies each file in 1024-byte chunks; the inner finally closes the file
						// stream even if a write fails.
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = fis.read(buf)) != -1) {
							dos.write(buf, 0, len);
						}
					} finally {
						fis.close();
					}
					dos.write("\r\n".getBytes());
				}
			}
			// 结束标志
			dos.write(("--" + ApiConstants.requestUuid + "--\r\n").getBytes());
			dos.flush();
			is = urlConn.getInputStream();
			// 读取响应
			int ch;
			StringBuffer sb2 = new StringBuffer();
			// Reads one byte at a time and casts each to char, so ASCII comes back intact but a
			// multi-byte UTF-8 character becomes several chars.
			while ((ch = is.read()) != -1) {
				sb2.append((char) ch);
			}
			return sb2.toString();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			urlConn.disconnect();
		}
	}
	
};
