/*
 * onCreate reads the extras, builds the views and calls loadFirstPage, which builds requestParams
 * once; loadNextPage reuses that map with only page changed. ReplyUserCallback parses each reply
 * into newList, appends it to dataList and attaches the adapter on the first result only. The
 * loading flag is set before each request and cleared by every callback outcome, so the scroll
 * listener cannot send a second page while one is pending. Once moreFlag becomes "no",
 * loadNextPage sends nothing more.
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

/**
 * Everyone who replied to one thread (opened from ForumDetail's "allreplyuser" bridge call with the
 * extras tid, authorid and tv_title). Built like BanzhuList: the members come page by page from
 * forum/allreplyuser, are shown with MemberListAdapter, and a tap opens the member's profile.
 */
public class ForumDetailAllReplayUser extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** A page shorter than this is the last one. */
	public static final int PAGE_SIZE = 20;

	public RelativeLayout btnLeft, btnRight;
	public TextView tvRight, tvTitle;
	/**
	 * The list the adapter shows; loadFirstPage replaces it, and each result appends newList to
	 * it.
	 */
	public ArrayList<TextBundle> dataList = new ArrayList<>();
	/**
	 * Rows of the response being handled; cleared before each next-page request so only that page
	 * is appended.
	 */
	public ArrayList<TextBundle> newList = new ArrayList<>();
	public MemberListAdapter adapter;
	public ListView listView;
	public View footerView;
	public ProgressBar progressBar;
	public TextView footerText;
	public HashMap<String, String> requestParams = new HashMap<>();
	public String moreFlag = "yes";
	public boolean firstLoad = true;
	/**
	 * Next page to request; it moves forward only after a full page, so a failed request repeats
	 * the same number.
	 */
	public int page = 1;
	public boolean loading = false;
	public PrefsStore prefs;
	public String tid = "";
	public String authorId = "";
	public String threadTitle = "";

	/**
	 * Scroll callbacks for the list: avatars are loaded once scrolling settles, the next page is
	 * asked for near the end of the list.
	 */
	public class ScrollImageLoader implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstItem, int lastItem) {
			// Avatars are filled in only while the adapter has them hidden. The range starts one
			// row above firstItem, clamped to 0, and skips indexes past dataList such as the
			// footer; for firstItem 3 and lastItem 8, rows 2 to 7 are loaded.
			if (adapter.avatarHidden) {
				adapter.setAvatarHidden(false);
				firstItem = firstItem - 1;
				if (firstItem < 0) firstItem = 0;
				for (int i = firstItem; i < lastItem; i++) {
					if (i < dataList.size()) {
						TextBundle obj = dataList.get(i);
						// Each row's avatar is looked up by the tag i+"avatar"; a row with no such
						// view is skipped.
						ImageView avatar = (ImageView) listView.findViewWithTag(i + "avatar");
						if (avatar != null) {
							adapter.imageLoader.displayImage(obj.getFourth(), avatar, adapter.displayOptions, adapter.loadingListener);
						}
					}
				}
			}
		}

		@Override
		public void onReachBottom(boolean moreLoading) {
			// The loading check keeps a second request from going out while one is pending.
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
		btnRight.setVisibility(View.INVISIBLE);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		// The footer carries the load-more spinner and text, and is added before setAdapter, which
		// older Android versions require for ListView footers.
		footerView = View.inflate(this, R.layout.listview_footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollImageLoader()));
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.GONE);
	}

	public void loadFirstPage() {
		// Without a login the screen closes before any request is made.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			finish();
			return;
		}
		// Falls back to a fixed title when the tv_title extra is blank.
		tvTitle.setText(AppUtils.isNotBlank(threadTitle) ? threadTitle : "回复用户");
		dataList = new ArrayList<>();
		newList = new ArrayList<>();
		// The adapter wraps dataList but is attached to the list only when the first result
		// arrives.
		adapter = new MemberListAdapter(this, dataList);
		showLoading2("加载中...");
		page = 1;
		requestParams = new HashMap<>();
		requestParams.put("controlAction", "forum/allreplyuser");
		requestParams.put("tid", tid);
		requestParams.put("authorid", authorId);
		requestParams.put("sessionid", prefs.getString("userSessionID"));
		requestParams.put("page", "" + page);
		loading = true;
		HttpHelper.postDefault(this, requestParams, 0, new ReplyUserCallback());
	}

	public void loadNextPage() {
		if (moreFlag.equals("no")) {
			progressBar.setVisibility(View.GONE);
			footerText.setText("没有更多数据了");
			return;
		}
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		newList.clear();
		loading = true;
		// The session id in requestParams is the one from loadFirstPage unless the auto-login path
		// has refreshed it.
		requestParams.put("page", "" + page);
		HttpHelper.postDefault(this, requestParams, 0, new ReplyUserCallback());
	}

	@Override
	public void finish() {
		// Drops this screen from MyApplication's activity list before closing, then plays the
		// reverse slide animation.
		MyApplication.getInstance().removeActivity(ForumDetailAllReplayUser.class);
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
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		authorId = intent.getStringExtra("authorid");
		threadTitle = intent.getStringExtra("tv_title");
		// Missing extras become empty strings so no request parameter is null; threadTitle is left
		// as is and checked with AppUtils.isNotBlank in loadFirstPage.
		if (tid == null) tid = "";
		if (authorId == null) authorId = "";
		initViews();
		loadFirstPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no member behind it.
		if (position >= dataList.size()) return;
		TextBundle to = dataList.get(position);
		Intent intent = new Intent(this, ZiliaoDetail.class);
		// The uid is the member's second field, filled from the "uid" key in ReplyUserCallback.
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

	public class ReplyUserCallback implements ResultCallback {

		@Override
		public void handleTimeOut() {
			loading = false;
			dismissLoading();
			showToast("请求超时，请检查网络后重试");
		}

		@Override
		public void handleOkResult(JSONObject json) {
			try {
				int count = 0;
				// res counts as empty when it is null, "" or the text "null"; count then stays 0,
				// which marks the last page.
				if (!json.isNull("res") && !json.getString("res").equals("") && !json.get("res").equals("null")) {
					JSONArray jsonArray = json.getJSONArray("res");
					count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						// Each member maps username to first, uid to second, credits (0 when
						// missing) to third, and the avatar URL with CURRENT_SHARE_TITLE as its
						// query, passed through AppUtils.identity, to fourth.
						TextBundle bundle = new TextBundle();
						bundle.setFirst(jsonobj.getString("username"));
						bundle.setSecond(jsonobj.getString("uid"));
						bundle.setThird(jsonobj.optString("credits", "0"));
						String avatar = jsonobj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
						bundle.setFourth(AppUtils.identity(ForumDetailAllReplayUser.this, avatar));
						newList.add(bundle);
					}
				}
				// A page of 20 rows keeps moreFlag "yes" and page goes from 1 to 2; a page of 7
				// sets it to "no". A JSONException skips this line, so moreFlag keeps its old
				// value while rows parsed before the failure are still appended.
				moreFlag = count < PAGE_SIZE ? "no" : "yes";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dismissLoading();
			if (moreFlag.equals("no")) {
				progressBar.setVisibility(View.GONE);
				footerText.setText("没有更多数据了");
			} else {
				progressBar.setVisibility(View.VISIBLE);
				footerText.setText("努力加载中...");
				page++;
			}
			dataList.addAll(newList);
			// The first result decides the screen: members make the list visible, and none closes
			// it with a toast. The adapter is attached in both cases; later results only notify
			// it.
			if (firstLoad) {
				firstLoad = false;
				if (dataList.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else {
					showToast("暂无回复用户");
					finish();
				}
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			loading = false;
		}

		@Override
		public void handleErrorStr(String errorStr) {
			loading = false;
			dismissLoading();
			// "forceRelogin" wipes the stored login data and opens LoginAct.
			if (errorStr.equals("forceRelogin")) {
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(ForumDetailAllReplayUser.this, LoginAct.class));
				finish();
			} else if (errorStr.equals("forceloginauto")) {
				prefs.putString("userSessionID", "");
				loading = true;
				AppUtils.autoLogin(ForumDetailAllReplayUser.this, new Handler() {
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
								requestParams.put("sessionid", prefs.getString("userSessionID"));
								loadNextPage();
								break;
							case 3:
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
		public void handleUnknowResult(String errorStr) {
			loading = false;
			dismissLoading();
			showToast(errorStr);
		}

	}

}
