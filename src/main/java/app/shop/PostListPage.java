/*
 * One page of a listing list whose entries are requested from the server page by page, using the
 * personal action or the other one depending on listType. refresh resets page and items, then
 * loadNextPage posts the request and ListResponseHandler parses the reply into SettingsBlock
 * items, appends them and advances page. The scroll callback asks for the next page at the bottom
 * of the list and pauses Glide during flings. loading and hasMore gate each request, and paused
 * makes each response handler stop early.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.view.LoadingImageView;

import app.model.SettingsBlock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import util.AppUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.MyPostAdapter;
import listener.EndlessScrollListener;
import callback.ResultCallback;

public class PostListPage implements View.OnClickListener {
	public BaseActivity activity; // 父类Activity对象
	public View rootView; // 本页面对应的View
	public ListView listView; // 本页面的ListView
	public View footerView;
	public ProgressBar footerProgress; // ListView底部View
	public TextView footerText; // ListView底部View
	/**
	 * Set after the first successful parse; ensureLoaded refreshes only while it is false, and
	 * nothing here resets it.
	 */
	public boolean loaded = false; // 页面是否已经加载
	/**
	 * Set through setPaused; while true, each response handler returns before touching the views.
	 */
	public boolean paused = false; // Activity是否在暂停状态
	/**
	 * Next page number to request; it starts at 1, is reset to 1 by refresh and is incremented
	 * only after a successful parse.
	 */
	public int page = 1;
	public String status = "";

	/* -- ListView相关的数据存储 -- */
	public ArrayList<SettingsBlock> items = new ArrayList<>();
	/**
	 * Cleared when a reply holds fewer than 20 items; loadNextPage does nothing while it is false.
	 */
	public boolean hasMore = true;
	/**
	 * loadNextPage returns early while this is true; refresh forces it back to false before it
	 * loads.
	 */
	public boolean loading = false;
	public HashMap<String, String> params = new HashMap<>();
	public MyPostAdapter adapter;
	public LinearLayout loadingLayout; // 加载进度对应的Loading视图
	public LoadingImageView loadingImage; // loading里面的菊花View
	public SimpleDateFormat dateFormat = AppUtils.configureDateFormat(new SimpleDateFormat("yyyy/MM/dd")); // 到期时间的显示格式
	public String listType = ""; // 分类列表使用的查询参数
	public int pendingPosition = -1;
	public int scrollPosition = -1;
	public PrefsStore preferences;
	/**
	 * 构造函数，初始化页面视图、ListView及适配器
	 */
	public PostListPage(BaseActivity activity, String status, String type) {
		this.activity = activity;
		this.status = status;
		this.listType = type;
		preferences = new PrefsStore(activity);
		rootView = View.inflate(this.activity, R.layout.my_post_person_pager_item, null);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// A color of 0 is fully transparent, so tapped rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is added as non-selectable and there is no header, so position
				// indexes items directly.
				final SettingsBlock item = items.get(position);
				Intent intent = new Intent(activity, AdDetailAct.class);
				intent.putExtra("adId", item.getCode());
				activity.startActivity(intent);

			}
		});
		footerView = View.inflate(activity, R.layout.listview_footer_new, null);
		footerProgress = footerView.findViewById(R.id.getmore_progressbar);
		footerText = footerView.findViewById(R.id.getmore_textview);

		listView.setOnScrollListener(new EndlessScrollListener(new ListScrollCallback()));
		// The footer shows either the loading message or the end-of-list text.
		listView.addFooterView(footerView, null, false);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.include_loading);
		loadingImage = (LoadingImageView) rootView.findViewById(R.id.img_loading);
		loadingImage.loadListAnimation();

		// 初始化适配器并填充到ListView
		adapter = new MyPostAdapter(activity, items, listType, this);
		// items is only changed in place (clear, addAll) and never reassigned, so the list handed
		// to the adapter here stays the one the handlers fill.
		listView.setAdapter(adapter);
	}

	/**
	 * 页面未加载过时加载页面数据
	 */
	public void ensureLoaded() {
		// 只有未加载过才执行加载操作
		if (!loaded) {
			refresh();
		}
	}

	/**
	 * 根据当前页码加载后续页码的数据
	 */
	public void loadNextPage() {
		// The checks run in order: no more pages, then the login check (which prompts), then a
		// request in flight. loading is set only after all of them pass.
		if (!hasMore) {
			return;
		}
		if (!this.isLoggedIn()) {
			this.promptLogin();
			return;
		}
		if (loading) {
			return;
		}
		// The first page swaps the list for the full-screen spinner; later pages show progress in
		// the footer instead.
		if (page == 1) {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startSpinning();
		} else {
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText("努力加载中...");
		}
		loading = true;
		params = new HashMap<>();
		// The personal list type uses a different server action; page and status are sent either
		// way.
		if (listType.equals("个人")) {
			params.put("controlAction", "my/publish/getPersonList");
		} else {
			params.put("controlAction", "my/publish/getYpList");
		}

		params.put("page", page + "");
		params.put("status", status);

		// The reply arrives in ListResponseHandler, which clears loading on every path except a
		// paused timeout, error or unknown result.
		HttpHelper.postDefault(this.activity, params, 0, new ListResponseHandler());
	}

	/**
	 * 点击事件处理函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the saved search history preference; other view ids are ignored.
		case R.id.ll_clear_history:
			preferences.putString("search_history", "");
			break;
		}
	}

	/**
	 * 刷新函数，清理内部Adapter的数据并将page复位后，重新发起当前页面的网络请求
	 */
	public void refresh() {
		// Nothing is reset when the login check fails, so the old items and page stay.
		if (!this.isLoggedIn()) {
			this.promptLogin();
			return;
		}
		this.hasMore = true;
		this.page = 1;
		this.items.clear();
		// Forcing loading to false lets a refresh start even while an earlier request is
		// outstanding or was left unfinished by a paused handler.
		this.loading = false;
		// Scrolls back to the top before the list is refilled from page 1.
		listView.setSelection(0);
		loadNextPage();
	}

	public class ListResponseHandler implements ResultCallback {

		@Override
		public void handleTimeOut() {
			// When paused, loading is left true, so loadNextPage stays blocked until refresh
			// resets it.
			if (isPaused(PostListPage.this)) {
				return;
			}

			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			showToast("请求超时，请检查网络后重试");
		}

		/**
		 * 网络请求返回错误信息时的处理函数
		 */
		@Override
		public void handleErrorStr(String errorStr) {
			if (isPaused(PostListPage.this)) {
				return;
			}
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();

			// forceRelogin wipes the stored login key, uid, user name and session, opens LoginAct
			// and finishes this activity.
			if (errorStr.equals("forceRelogin")){
				preferences.putString("loginautokey", "");
				preferences.putString("uid", "");
				preferences.putString("user_name", "");
				preferences.putString("userSessionID", "");
				activity.startActivity(new Intent(activity, LoginAct.class));
				activity.finish();
			}else if(errorStr.equals("forceloginauto")){
				preferences.putString("userSessionID", "");
				AppUtils.autoLogin(activity, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 1:
								showToast("请求超时，请检查网络后重试");
								break;
							case 2:
								// loading was already cleared above, so this retry is not blocked
								// and requests the same page again.
								loadNextPage();
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								break;
							case 0:
								showToast(msg.getData().getString("errorStr"));
								break;
						}
					}
				});
			}else{
				showToast(errorStr);
			}
		}

		/**
		 * 网络请求成功后的处理函数，进行核心数据的处理，正确时渲染ListView进行显示，错误时进行提示
		 */
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleOkResult(JSONObject response) {
			try {
				// When paused, the reply is dropped without touching items or page, so the next
				// load requests the same page.
				if (isPaused(PostListPage.this)) {
					loading = false;
					return;
				}

	
					// A missing res key throws here and lands in the catch; a blank res yields an
					// empty page, and a res that is not an array throws at getJSONArray.
					String resElement = response.getString("res");
					ArrayList<SettingsBlock> newMails = new ArrayList<SettingsBlock>();
					if (AppUtils.isNotBlank(resElement)) {
						JSONArray mails = response.getJSONArray("res");
						if (mails != null && mails.length() > 0) {
							for (int i = 0; i < mails.length(); i++) {
								JSONObject object = mails.getJSONObject(i);
								// Fields read with getString (id, isshow, title, intro,
								// nextrefresh) are required and throw if absent, which fails the
								// whole page; fields read with optString fall back to an empty
								// string.
								String code = object.getString("id");
								String sharePic = object.optString("cover");
								String versionStr = object.getString("isshow");
								// A blank isshow is stored as 0.
								if (AppUtils.isBlank(versionStr)) {
									versionStr = "0";
								}
								String title = object.getString("title");
								String content = object.getString("intro");
								String keywords = object.getString("nextrefresh");
								String sortName_C = "";
								String time_C = "";
								String category_C = "";
								String owner_C = "";
								String priority_C = "";
								String ispaid_C = "0";
								String checksum_C = "";
								String extendpayoption_C = "";
								String extendexpiretime_C = "";
								String sharePicStr = "";

								if (getListType(PostListPage.this).equals("个人")) {
									sortName_C = object.getString("sortname_short");

									time_C = object.optString("posttime");
									if (AppUtils.isNotBlank(time_C)) {
										// posttime is in seconds and is multiplied by 1000 to get
										// milliseconds, so 120 becomes 120000 before it is
										// formatted as a short relative time. A non-numeric value
										// throws NumberFormatException into the catch.
										long a = Long.parseLong(time_C);
										long b = a * 1000;
										time_C = AppUtils.formatTimeAgoShort(b);
									} else {
										time_C = "";
									}
									extendpayoption_C = object.optString("extendpayoption");
									extendexpiretime_C = object.optString("extendexpiretime");
									checksum_C = object.optString("gerentop");
								} else {
									sortName_C = object.optString("bigsortname_short");
									time_C = object.optString("lastupdate");
									if (AppUtils.isNotBlank(time_C)) {
										long a = Long.parseLong(time_C);
										long b = a * 1000;
										time_C = AppUtils.formatTimeAgoShort(b);
									} else {
										time_C = "";
									}
									// Only the non-personal list reads status, pay_option,
									// expiretime and ispaid; the personal list leaves the first
									// three empty and ispaid at 0.
									category_C = object.getString("status");//帖子状态
									owner_C = object.getString("pay_option");//帖子的付款方式
									priority_C = object.optString("expiretime");//帖子可能的到期时间
									// An expiretime that is absent, blank or the text false gives
									// an empty date; otherwise its seconds are converted to
									// milliseconds and formatted as yyyy/MM/dd.
									if(AppUtils.isNotBlank(priority_C) && !priority_C.equals("false")){
										long a = Long.parseLong(priority_C);
										long b = a * 1000;
										priority_C = dateFormat.format(Long.valueOf(b));
									}else{
										priority_C = "";
									}

									ispaid_C = object.optString("ispaid");
								}

								sharePicStr = object.optString("sharepic");
								if (AppUtils.isBlank(sharePicStr)) {
									sharePicStr = "";
								}

								// Values go into SettingsBlock slots whose names do not match:
								// cover goes to title, isshow to description, title to checksum,
								// and so on. MyPostAdapter has to read the same slots.
								SettingsBlock item = new SettingsBlock();
								item.setCode(code);
								item.setTitle(sharePic);
								item.setDescription(versionStr);
								item.setChecksum(title);
								item.setEndTime(content);
								item.setLocation(keywords);
								item.setCapacity(time_C);
								item.setStatus(sortName_C);
								item.setCategory(category_C);
								item.setOwner(owner_C);
								item.setExpireTime(priority_C);
								item.setPaidFlag(ispaid_C);
								item.setRemark(sharePicStr);
								item.setReference(extendpayoption_C);
								item.setSource(extendexpiretime_C);
								item.setPromoteFlag(checksum_C);
								newMails.add(item);
							}
						}
					}


	            // 合并得到的新数据到已有Adapter的数据list
				items.addAll(newMails);
				// 设置标记位为已加载
				loaded = true;
				// 检测本次获取的数据是否页面满
				if (newMails.size() < 20) {
					// A reply of 20 items keeps hasMore true, while 7 or 0 items end paging and
					// switch the footer to the end-of-list text.
					hasMore = false;
				}else{
					hasMore = true;
				}
				
				if(!hasMore){
					getFooterProgress(PostListPage.this).setVisibility(View.GONE);
					getFooterText(PostListPage.this).setText("没有更多数据了");
				}

				// 将加载页面Loading去除，ListView显示出来
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
					loadingImage.stopSpinning();
					listView.setVisibility(View.VISIBLE);
				}
				if (page == 1) {
					// Page 1 re-attaches the adapter, which resets the list position; later pages
					// only notify the adapter, so the scroll position is kept.
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// 页码+1，下次刷新时加载更多页码的数据
				page++;
			} catch (Exception e) {
				// Any parse or format error hides the spinner and shows the exception text. Items
				// parsed before the failure are not added, page is not advanced, and on page 1 the
				// list stays hidden.
				e.printStackTrace();
				loadingLayout.setVisibility(View.GONE);
				loadingImage.stopSpinning();
				showToast(e.toString());
			}
			// Cleared after both the normal path and the catch, so a failed page can be requested
			// again.
			loading = false;

		}

		/**
		 * 网络请求返回数据时的处理函数-未知异常时用于提示
		 */
		@Override
		public void handleUnknowResult(String errorStr) {
			if (isPaused(PostListPage.this)) {
				return;
			}
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			showToast(errorStr);
		}
	}

	public boolean isLoggedIn() {
		// Any non-empty result from NetworkUtils.checkNetwork counts as logged in; an empty string
		// sends callers to promptLogin.
		return !NetworkUtils.checkNetwork(activity).equals("");
	}

	public View getRootView() {
		return rootView;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * 显示Toast通知
	 */
	public void showToast(String message) {
		ToastUtil.show(activity, message);
	}

	public void promptLogin() {
		ToastUtil.promptLogin(activity);
	}

	public void promptNetwork() {
		ToastUtil.promptNetwork(activity);
	}

	public class ListScrollCallback implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int first, int count) {
			if (isPaused(PostListPage.this)) {
				return;
			}

			// Resumes the image requests that onFlingChanged paused, unless the activity is
			// paused.
			Glide.with(activity).resumeRequests();
		}

		@Override
		public void onReachBottom(boolean allLoaded) {
			// 到达底部且当前未在加载时，继续拉取数据
			if (allLoaded && !isLoading(PostListPage.this)) {
				// loadNextPage checks loading and hasMore again itself, so the outer check only
				// skips a redundant call.
				loadNextPage();
			}
		}

		@Override
		public void onScrollStateChanged(int scrollState) {

		}

		@Override
		public void onFlingChanged(boolean scrollTop) {
			if (scrollTop) {
				// Glide requests stay paused from a fling with scrollTop true until the next
				// onScroll.
				Glide.with(activity).pauseRequests();
			}
		}

		@Override
		public void onScrollStarted() {
		}
	}

	/**
	 * Static accessors used by the inner classes to read or set a page's fields; each setter
	 * returns the value it just stored.
	 */
	public static boolean isLoading(PostListPage object ){
		return object.loading;
	}

	public static boolean setLoading(PostListPage object,boolean flag){
		object.loading = flag;
		return object.loading;
	}

	public static boolean isPaused(PostListPage object ){
		return object.paused;
	}

	public static String getListType(PostListPage object ){
		return object.listType;
	}

	public static SimpleDateFormat getDateFormat(PostListPage object ){
		return object.dateFormat;
	}

	public static boolean setLoaded(PostListPage object,boolean flag){
		object.loaded = flag;
		return object.loaded;
	}

	public static boolean isHasMore(PostListPage object ){
		return object.hasMore;
	}

	public static boolean setHasMore(PostListPage object,boolean flag){
		object.hasMore = flag;
		return object.hasMore;
	}

	public static ProgressBar getFooterProgress(PostListPage object ){
		return object.footerProgress;
	}
	public static TextView getFooterText(PostListPage object){
		return object.footerText;
	}
}
