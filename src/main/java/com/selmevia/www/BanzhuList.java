/*
 * Lists the moderators of one forum, given by the fid extra, and opens ZiliaoDetail with the uid
 * of a tapped row. onCreate finds the views, then loadFirstPage posts the forum/banzhu request
 * through HttpHelper. ForumListCallback parses the reply into newList, copies it into dataList and
 * binds MemberListAdapter to dataList. The loading flag is set before each request and cleared by
 * each callback, so ScrollImageLoader.onReachBottom starts no second request while one is pending.
 * ScrollImageLoader also resumes avatar loading for the visible rows after scrolling.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.TextBundle;

import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MemberListAdapter;

import app.config2.AppConstants;

import listener.EndlessScrollListener;

import callback.ResultCallback;

//板主列表
public class BanzhuList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public RelativeLayout btnLeft, btnRight;
	public TextView tvRight, tvTitle;
	/**
	 * The adapter holds this same list object, so later rows are added to it in place. Assigning a
	 * new list without also building a new adapter would leave the adapter showing the old list.
	 */
	public ArrayList<TextBundle> dataList = new ArrayList<>();
	/**
	 * Collects the rows of one reply before they are copied into dataList. loadNextPage clears it
	 * before each further request.
	 */
	public ArrayList<TextBundle> newList = new ArrayList<>();
	public MemberListAdapter adapter;
	public ListView listView;
	public View footerView;
	public ProgressBar progressBar;
	public TextView footerText;
	/**
	 * Built by loadFirstPage and sent again unchanged by loadNextPage.
	 */
	public HashMap<String, String> requestParams = new HashMap<>();
	/**
	 * Becomes "no" once a reply has been handled. From then on loadNextPage only updates the
	 * footer.
	 */
	public String moreFlag = "yes"; // control to show or hide to refresh more
	public boolean firstLoad = true;// on load first req
	public int page = 1;
	public boolean loading = false;// cannot send more req now
	public PrefsStore prefs;
	public String fid ="";

	/**
	 * Links list scrolling to avatar loading and to paging.
	 */
	public class ScrollImageLoader implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstItem, int lastItem) {
			// Acts only after the adapter has set avatarHidden, and clears that flag first so one
			// scroll event reloads the rows only once. The range starts one row before firstItem
			// and is clamped at 0: firstItem 0 and lastItem 5 load rows 0 to 4, while firstItem 3
			// loads rows 2 to 4.
			if (adapter.avatarHidden) {
				adapter.setAvatarHidden(false);
				firstItem = firstItem - 1;
				if (firstItem < 0) firstItem = 0;
				if (adapter != null) {
					for (int i = firstItem; i < lastItem; i++) {
						if (i < dataList.size()) {
							TextBundle obj = dataList.get(i);
							// Row views are found by the tag position+"avatar", such as "3avatar".
							// A row that is no longer on screen returns null and is skipped, and
							// the image URL comes from the bundle's fourth field.
							ImageView avatar = (ImageView) listView.findViewWithTag(i + "avatar");
							if (avatar != null) {
								String url = obj.getFourth();
								adapter.imageLoader.displayImage(url, avatar, adapter.displayOptions, adapter.loadingListener);
							}
						}
					}
				}
			}
		}

		@Override
		public void onReachBottom(boolean moreLoading) {
			// The loading check stops a bottom reached during a pending request from sending a
			// second one.
			if (moreLoading && !loading) loadNextPage();
		}

		@Override
		public void onScrollStateChanged(int loadState) {
		}

		@Override
		public void onScrollStarted() {
			adapter.avatarEnabled = false;
		}

		@Override
		public void onFlingChanged(boolean firstCellVisible) {
		}

	}

	public void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.INVISIBLE);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		footerView = View.inflate(this, R.layout.listview_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollImageLoader()));
		// The transparent selector means pressed rows show no highlight.
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setOnItemClickListener(this);
		// Stays hidden until the first reply has rows, and handleOkResult then makes it visible.
		listView.setVisibility(View.GONE);
	}

	public void loadFirstPage() {
		// isLoggedIn is false when NetworkUtils.checkNetwork returns an empty value, and the
		// screen then closes instead of loading.
		if (!isLoggedIn()) {
			finish();
			return;
		}
		tvTitle.setText("版主");
		// A fresh adapter is bound to the fresh dataList, so the adapter and the callback share
		// one list.
		dataList= new ArrayList<>();
		newList= new ArrayList<>();
		adapter = new MemberListAdapter(this, dataList);
		showLoading2("加载中...");
		requestParams = new HashMap<>();
		requestParams.put("controlAction", "forum/banzhu");
		requestParams.put("fid", fid);
		// Set before posting so that reaching the bottom during the request does not start another
		// one.
		loading = true;
		HttpHelper.postDefault(this, requestParams, 0, new ForumListCallback());
	}

	public void loadNextPage() {
		if (moreFlag.equals("no")) {
			progressBar.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		} else {
			// Unlike loadFirstPage, a failed check here only shows a toast and keeps the screen
			// open.
			if (!isLoggedIn()) {
				showNoNetworkTip();
				return;
			}
			// Emptied so that this reply's rows are not mixed with rows from the previous reply.
			newList.clear();
			loading = true;
			HttpHelper.postDefault(this, requestParams, 0, new ForumListCallback());
		}

	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(BanzhuList.class);
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@SuppressLint("NewApi")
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
		if (savedInstanceState != null) return;
		setContentView(R.layout.act_banzhu_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper ah = new ActivityHelper();
		ah.setActivity(this);
		initImmersionBar(ah);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		fid = getIntent().getStringExtra("fid");
		initViews();
		loadFirstPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes dataList directly, and the uid comes from the row's second field.
		TextBundle to = this.dataList.get(position);
		Intent intent = new Intent(this, ZiliaoDetail.class);
		intent.putExtra("uid", to.getSecond());
		startActivity(intent);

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
	}

	public class ForumListCallback implements ResultCallback {

		@Override
		public void handleTimeOut() {
			loading = false;
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleOkResult(JSONObject json) {
			try {
				// res must be present, not the empty string and not the text "null" before it is
				// read as an array. Otherwise no rows are added and newList stays empty.
				if (!json.isNull("res") && !json.getString("res").equals("") && !json.get("res").equals("null")) {
	
						JSONArray jsonArray = json.getJSONArray("res");
	
						int len = jsonArray.length();
	
						for (int i = 0; i < len; i++) {
							JSONObject jsonobj = (JSONObject) jsonArray.get(i);
							TextBundle bundle = new TextBundle();
							bundle.setSecond(jsonobj.getString("uid"));
							bundle.setThird(jsonobj.getString("credits"));// gongxian
							bundle.setFirst(jsonobj.getString("username"));
							// The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE
							// appended and is then passed through AppUtils.identity. The result is
							// the URL that onScroll loads.
							String avatar = jsonobj.getString("avatar")+"?"+ AppConstants.CURRENT_SHARE_TITLE;
							bundle.setFourth(AppUtils.identity(BanzhuList.this, avatar));
							newList.add(bundle);
						}

				}
				// Every response that parses marks the list as complete. The footer then shows "no
				// more data", and loadNextPage returns at its first check. A JSONException also
				// marks the list as complete.
				moreFlag = "no";
			} catch (JSONException e) {
				e.printStackTrace();
				moreFlag = "no";
			}
			dismissLoading();
			// On the first reply dataList is replaced rather than appended to. An empty first
			// reply shows a toast and closes the screen.
			if (firstLoad) {
				if (moreFlag.equals("no")) {
					progressBar.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
					if (newList.size() == 0) {
						btnRight.setVisibility(View.INVISIBLE);
					} else {
						btnRight.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					btnRight.setVisibility(View.VISIBLE);
					page++;
				}
				dataList.clear();
				dataList.addAll(newList);
				if (dataList.size() > 0) {
					// Showing the list is posted to run after this callback returns, rather than
					// at once.
					new Handler().postDelayed(new Runnable() {//loading -> list
						@Override
						public void run() {
							listView.setVisibility(View.VISIBLE);
						}
					}, 1);
				} else {
					showToast("没有版主");
					finish();
				}
				// The adapter is bound only here, once dataList holds the first rows.
				listView.setAdapter(adapter);
				firstLoad = false;

			} else {
				if (moreFlag.equals("no")) {
					progressBar.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					page++;
				}

				// Later replies append to the shared dataList and notify the adapter.
				dataList.addAll(newList);
				adapter.notifyDataSetChanged();
			}
			loading = false;
		}

		@Override
		public void handleErrorStr(String errorStr) {
			loading = false;
			dismissLoading();
			// forceRelogin clears the stored login values and opens LoginAct. forceloginauto
			// clears only the session id and tries AppUtils.autoLogin. Any other string is shown
			// as a toast.
			if (errorStr.equals("forceRelogin")) {
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(BanzhuList.this, LoginAct.class));
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				prefs.putString("userSessionID", "");
				// Kept true during the automatic login so that reaching the bottom sends no
				// request, and the handler clears it.
				loading = true;
				AppUtils.autoLogin(BanzhuList.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								// Code 2 retries through loadNextPage with the same requestParams.
								// If a first request failed, firstLoad is still true, so the
								// retry's reply takes the first-load branch.
								loadNextPage();
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					}
				}); // try re-login

			} else {
				showToast(errorStr);
			}
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			loading = false;
			dismissLoading();
			showToast(errorStr);
		}

	}

}
