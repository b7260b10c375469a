/*
 * Shows the signed-in user's comment notifications as a paged list and lets the user clear them on
 * the server. onCreate builds the views and calls loadNotices, which posts the first page request;
 * LoadCallback parses each response into records and either sets up the list or appends to it.
 * When the user drags to the bottom, ImageScrollListener calls loadNextPage, which reuses the same
 * parameter map. The right button opens a confirm dialog whose positive button calls clearNotices,
 * and ClearCallback handles that reply. The loading and clearing flags keep requests from
 * overlapping, while page, pageFlag and firstLoad carry the paging state between responses.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.adapter.NotificationListAdapter;
import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.dialog.ConfirmDialog;
import app.model.TwelveSlotRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import listener.EndlessScrollListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationList extends BaseActivity implements OnClickListener, OnItemClickListener {

	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView rightText;

	public TextView titleText;
	public ListView listView;
	/**
	 * items is the list the adapter shows; newItems collects only the records parsed from one
	 * response before they are copied into items.
	 */
	public ArrayList<TwelveSlotRecord> items = new ArrayList<TwelveSlotRecord>();
	public ArrayList<TwelveSlotRecord> newItems = new ArrayList<TwelveSlotRecord>();
	public NotificationListAdapter adapter;
	/**
	 * Kept across requests, so loadNextPage only overwrites page and sessionid while controlAction
	 * stays as loadNotices set it.
	 */
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	public View footerView;
	public ProgressBar progressBar;
	public TextView footerText;
	public LinearLayout emptyView;
	public TextView emptyMsgView;
	public PrefsStore userPrefs;
	/**
	 * Holds "yes" or "no"; it turns "no" once a response has fewer than 30 raw records, and
	 * nothing sets it back, so no later page is fetched.
	 */
	public String pageFlag = "yes";
	public boolean firstLoad = true;
	/**
	 * Page number sent with the next request; it only goes up after a response that leaves more
	 * pages expected.
	 */
	public int page = 1;
	public String lastId = "0";
	/**
	 * True while a page request or its auto-login retry is running; onReachBottom skips loading
	 * while it is set.
	 */
	public boolean loading = false;
	/**
	 * True while the confirm dialog is open or a clear request is running, so a second dialog or
	 * request can't start.
	 */
	public boolean clearing = false;
	public boolean pending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, this returns before the layout,
		// registration and first load.
		if (savedInstanceState != null)
			return;
		setContentView(R.layout.act_my_notification_list);
		
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		// Registers with the application-wide activity list; finish removes it again by class.
		MyApplication.getInstance().addActivity(this);
		
		userPrefs = new PrefsStore(this);
		clearing = false;
		initViews();
		loadNotices();
	}
	
	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		// The clear button stays hidden until the first response shows there are records.
		rightButton.setVisibility(View.INVISIBLE);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		footerView = View.inflate(this, R.layout.listview_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		
		ImageScrollListener scrollListener = new ImageScrollListener();
		// Scroll events pass through EndlessScrollListener, which calls back into
		// ImageScrollListener for image pausing and bottom detection.
		listView.setOnScrollListener(new EndlessScrollListener(scrollListener));
		listView.setSelector(new ColorDrawable(0)); // 去掉系统点击背景色
		listView.setOnItemClickListener(this);
		
		// The list and the empty view both start hidden; the first response decides which one
		// appears.
		listView.setVisibility(View.GONE);
		emptyView = (LinearLayout) findViewById(R.id.include_nodata);
		emptyMsgView = (TextView) findViewById(R.id.tv_nodata_msg);
		emptyMsgView.setText("暂无评论");
		emptyView.setVisibility(View.GONE);
	}
	
	public void loadNotices() {
		// isLoggedIn and showNoNetworkTip come from BaseActivity; without a login the activity
		// closes at once.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		initExtras();
		titleText.setText("评论");
		rightText.setText("清空");
		items = new ArrayList<TwelveSlotRecord>();
		newItems = new ArrayList<TwelveSlotRecord>();
		
		// The adapter keeps this items instance, so later code changes items in place with clear
		// and addAll rather than assigning a new list.
		adapter = new NotificationListAdapter(this, items);
		
		showProgressDialog();
		
		requestParams = new HashMap<String, String>();
		requestParams.put("controlAction", "forum/notice5.9");
		requestParams.put("page", page+"");
		requestParams.put("sessionid", userPrefs.getString("userSessionID"));
		loading = true;
		// The reply arrives through LoadCallback, which clears loading on every path except the
		// auto-login retry.
		HttpHelper.postDefault(this, requestParams, 0, new LoadCallback());
	}

	public void loadNextPage() {
		// Once the last page is known, the footer shows the end message and no request is sent.
		if (pageFlag.equals("no")) {
			progressBar.setVisibility(View.GONE);
			footerText.setText("没有更多评论了");
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		
		// Emptied so that the callback appends only this page's records; items already holds the
		// earlier pages.
		newItems.clear();
		requestParams.put("page", page+"");
		requestParams.put("sessionid", userPrefs.getString("userSessionID"));
		loading = true;
		HttpHelper.postDefault(this, requestParams, 0, new LoadCallback());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyNotificationList.class);
		super.finish();
		// The reverse slide animation mirrors the one set in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if (!clearing) {
				// A visible list means there are notices to clear; otherwise only a toast saying
				// they are cleared is shown.
				if (listView.getVisibility() == View.VISIBLE) {
					clearing = true;
					final ConfirmDialog dialog = new ConfirmDialog(this);
					dialog.setMessage("清空评论");
					dialog.setDescription("评论通知会被清空，但评论不会丢失");
					dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							clearing = false;
						}
					});
					dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// clearing is reset before the call because clearNotices only sends
							// when the flag is false, and it then sets the flag again for the
							// request.
							clearing = false;
							clearNotices();
						}
					});
					// Back or an outside touch cancels the dialog, and the flag is reset so the
					// button works again.
					dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							clearing = false;
						}
					});
					
				} else {
					showToast("评论已清空");
				}
			}
			break;
		}
	}
	
	public void clearNotices() {
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		// The flag stays true until one of ClearCallback's handlers resets it.
		if (!clearing) {
			clearing = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("controlAction", "forum/noticeClear");
			params.put("sessionid", userPrefs.getString("userSessionID"));
			HttpHelper.postDefault(this, params, 0, new ClearCallback());
		}
	}
	
	public class LoadCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			loading = false;
			dismissProgressDialog();
			// A forced relogin wipes the stored credentials and session and opens the login
			// screen.
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				Intent intent = new Intent(MyNotificationList.this,LoginAct.class);
				startActivity(intent);
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				loading = true;
				AppUtils.autoLogin(MyNotificationList.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						switch (msg.what) {
						case 0: // 返回错误信息
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1: // 连接超时
							showToast("请求超时，请检查网络后重试");
							break;
						case 2: // 自动登录成功
							loadNextPage();
							break;
						case 3: // 自动登陆返回错误信息
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
			} else {
				showToast(errorStr);
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject result) {
			int size = 0;
			try {
				// "res" must be present, non-empty and not the text "null" before it is read as an
				// array.
				if (!result.isNull("res") && !result.getString("res").equals("")
						&& !result.get("res").equals("null")) {
					JSONArray newRecords = result.getJSONArray("res");
					size = newRecords.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = (JSONObject) newRecords.get(i);
						String ishow = jsonObject.getString("ishow"); // 是否显示
						// size counts every raw record, hidden ones too. For example, 30 records
						// with 5 not marked "1" show 25 rows, yet pageFlag stays "yes".
						if (AppUtils.isNotBlank(ishow) && ishow.equals("1")) {
							TwelveSlotRecord twelveSlotRecord = new TwelveSlotRecord();
							twelveSlotRecord.setSecond(jsonObject.getString("author"));
							twelveSlotRecord.setFourth(jsonObject.getString("tid"));
							twelveSlotRecord.setThird(jsonObject.getString("dateline"));
							String from_idtype = jsonObject.getString("from_idtype");
							// When from_idtype is "0" the note text is stored; any other value
							// stores the subject.
							if (AppUtils.isNotBlank(from_idtype) && from_idtype.equals("0")) {
								twelveSlotRecord.setFifth(jsonObject.getString("note"));
							} else {
								twelveSlotRecord.setFifth(jsonObject.getString("subject"));	
							}
							twelveSlotRecord.setFirst(jsonObject.getString("authorid"));
							twelveSlotRecord.setSixth(jsonObject.getString("pid"));
							twelveSlotRecord.setFlag(jsonObject.getString("gift"));
							String imgUrlStr = jsonObject.getString("thumb");
							// The seventh slot is only filled when there is a thumb; onScroll
							// checks the same before loading that image.
							if (AppUtils.isNotBlank(imgUrlStr)) {
								twelveSlotRecord.setSeventh(imgUrlStr);
							}
							twelveSlotRecord.setEighth(jsonObject.getString("rsubject"));
							// The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE, then
							// passes through AppUtils.identity; onScroll later reads the result
							// back for loading.
							String avatarUrl = jsonObject.getString("avatar")+
								"?"+AppConstants.CURRENT_SHARE_TITLE;
							twelveSlotRecord.setNinth(AppUtils.identity(MyNotificationList.this, avatarUrl));
							newItems.add(twelveSlotRecord);
						}
					}
				}
				// If a JSONException cuts parsing short, this check is skipped, but records parsed
				// before the failure are still shown.
				if (size < 30) {
					pageFlag = "no";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			dismissProgressDialog();
			if (firstLoad) {
				// Passing false makes the footer unselectable, so onItemClick positions match
				// items; it is removed again below when there is only one page.
				listView.addFooterView(footerView, null, false);
				if (pageFlag.equals("no")) {
					progressBar.setVisibility(View.GONE);
					footerText.setText("没有更多评论了");
					
					if (newItems.size() == 0) {
						rightButton.setVisibility(View.INVISIBLE);
					} else {
						rightButton.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					rightButton.setVisibility(View.VISIBLE);
					// For example, a first page of 30 records sets page to 2 for the next request.
					page++;
				}
				items.clear();
				items.addAll(newItems);
				if (pageFlag.equals("no")) {
					listView.removeFooterView(footerView);
				}
				if (items.size() > 0) {
					// The posted runnable runs after this method returns, so the list becomes
					// visible only once setAdapter below has run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE); // 隐藏消息显示框
				}
				listView.setAdapter(adapter);
				firstLoad = false;
			} else {
				// Later pages only update the footer and append; the adapter sees the additions
				// through notifyDataSetChanged.
				if (pageFlag.equals("no")) {
					progressBar.setVisibility(View.GONE);
					footerText.setText("没有更多评论了");
				} else {
					page++;
				}
				items.addAll(newItems);
				adapter.notifyDataSetChanged();
			}
			loading = false;
		}
		
		@Override
		public void handleTimeOut() {
			loading = false;
			dismissProgressDialog();
			showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String result) {
			loading = false;
			dismissProgressDialog();
			showToast(result);
		}
	}	
	
	public class ClearCallback implements ResultCallback {
		@Override
		public void handleErrorStr(String errorStr) {
			clearing = false;
			if (errorStr.equals("forceRelogin")) {
				userPrefs.putString("loginautokey", "");
				userPrefs.putString("uid", "");
				userPrefs.putString("user_name", "");
				userPrefs.putString("userSessionID", "");
				Intent intent = new Intent(MyNotificationList.this,LoginAct.class);
				startActivity(intent);
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				userPrefs.putString("userSessionID", "");
				// clearing stays true during auto-login and is reset in the handler before case 2
				// calls clearNotices, which would otherwise refuse to send.
				clearing = true;
				AppUtils.autoLogin(MyNotificationList.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						clearing = false;
						switch (msg.what) {
						case 0: // 返回错误信息
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1: // 连接超时
							showToast("请求超时，请检查网络后重试");
							break;
						case 2: // 自动登录成功
							clearNotices();
							break;
						case 3: // 自动登陆返回错误信息
							showToast(msg.getData().getString("errorStr"));
							break;
						}
					}
				});
			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleOkResult(JSONObject result) {
			clearing = false;
			// items is not emptied; hiding the list makes a later press of the clear button only
			// show the toast.
			rightButton.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE); // 隐藏消息显示框
			showToast("评论已清空");
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE); // 隐藏消息显示框
		}
		
		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			clearing = false;
		}

		@Override
		public void handleUnknowResult(String result) {
			clearing = false;
			showToast(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TwelveSlotRecord twelveSlotRecord = items.get(position);
		String tid = twelveSlotRecord.getFourth();
		String pid = twelveSlotRecord.getSixth();
		String flag = twelveSlotRecord.getFlag();
		// A gift flag of "1" opens the gift center, whatever tid holds.
		if (AppUtils.isNotBlank(flag) && flag.equals("1")) {
			Intent intent = new Intent(this, ForumGiftCenter.class);
			startActivity(intent);
			return;
		}
		// A blank tid counts as "0", and a "0" tid opens nothing.
		if (AppUtils.isBlank(tid)) {
			tid = "0";
		}
		if (tid.equals("0")) {
			return;
		}
		Intent intent = new Intent(this, ForumDetail.class);
		intent.putExtra("tid", tid);
		intent.putExtra("pid", pid);
		intent.putExtra("isNotice", "1");
		startActivity(intent);
	}
	
	public class ImageScrollListener implements EndlessScrollListener.ScrollCallback {
		@Override
		public void onScrollStateChanged(int scrollState) {
		}
		
		@Override
		public void onScroll(int view, int totalItemCount) {
			// 启动图片加载
			if (adapter.imagesPaused) {
				adapter.setImagesPaused(false);
				// view is the first visible index, stepped back one and clamped at zero; for
				// example, 5 becomes 4 and 0 stays 0.
				view = view - 1 < 0 ? 0 : view - 1;
				if (adapter != null) {
					// Rows are found by tags made of the index plus a suffix; rows not on screen
					// return null and are skipped.
					for (int i = view; i < totalItemCount && i < items.size(); i++) {
						TwelveSlotRecord twelveSlotRecord = items.get(i);
						ImageView avatarView = 
								(ImageView) listView.findViewWithTag(i+"avatar");
						if (avatarView != null) {
							String avatarUrl = twelveSlotRecord.getNinth();
							adapter.imageLoader.displayImage(avatarUrl, avatarView, adapter.avatarOptions,
									adapter.loadingListener);
						}
						String imageUrl = twelveSlotRecord.getSeventh();
						if (AppUtils.isNotBlank(imageUrl)) {
							ImageView imageView = 
								(ImageView) listView.findViewWithTag(i+"subimg");
							if (imageView != null) {
								// The full image URL is ApiConstants.channelId followed by the
								// stored thumb path.
								String fullImageUrl = ApiConstants.channelId + imageUrl;
								adapter.imageLoader.displayImage(fullImageUrl, imageView, 
										adapter.subImageOptions, adapter.loadingListener);
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onFlingChanged(boolean paused) {
			adapter.setImagesPaused(paused);
		}
		
		@Override
		public void onScrollStarted() {
			// Sets the adapter's loadImages field to false as soon as scrolling begins.
			adapter.loadImages = false;
		}
		@Override
		public void onReachBottom(boolean hasDraged) {
			// Only a bottom reached by dragging loads more, and never while a page request is
			// running.
			if (hasDraged) {
				if (!loading) {
					loadNextPage();
				}
			}
		}
	};
	
	/**
	 * Has an empty body; loadNotices calls it before building the first request.
	 */
	public final void initExtras() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
