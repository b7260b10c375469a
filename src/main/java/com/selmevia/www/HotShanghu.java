/*
 * Lists hot merchant forum threads fetched from the server and opens a thread's detail screen when
 * a row is tapped. loadThreads shows the loading view and posts the forum/forummerchant action
 * through HttpHelper. ResponseCallback turns the reply into ContactItem rows appended to
 * pendingMerchants and reports the outcome to ResultHandler as Message code 0 (timeout), 4 (parsed
 * reply) or 5 (error text). ResultHandler copies pendingMerchants into merchants, the list given
 * to ForumListAdapter, and switches between the loading, no-network and list views. The destroyed
 * flag set in onDestroy makes late callbacks return without sending anything.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.view.LoadingImageView;

import model.ActivityHelper;
import app.model.ContactItem;
import app.model.TaggedMessage;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import app.config2.AppConstants;
import app.config2.FaceTable;
import app.config2.ForumQuotaManager;

import app.adapter.ForumListAdapter;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotShanghu extends BaseActivity
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public ListView listView;
	public MyApplication app;
	public PrefsStore prefs;
	/**
	 * Set in onDestroy; every ResponseCallback method checks it first, so replies arriving after
	 * the screen is gone touch no views.
	 */
	public boolean destroyed = false;
	public LinearLayout noWifiLayout;
	public LinearLayout loadingLayout;
	public TextView footerText;
	public String keyword = "";
	public View footerView;
	public ProgressBar footerProgress;
	public LoadingImageView loadingImage;
	public TextView refreshView;
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public String title = "";
	public LinearLayout headLayout;
	/**
	 * Rows currently shown; ResultHandler clears it and refills it from pendingMerchants in place.
	 */
	public ArrayList<ContactItem> merchants = new ArrayList();
	/**
	 * Staging list that ResponseCallback appends parsed rows to before the handler copies them
	 * into merchants.
	 */
	public List<ContactItem> pendingMerchants = new ArrayList();
	public ForumListAdapter adapter;
	public Handler handler;
	/**
	 * Points at the live screen; onDestroy clears it only if it still refers to this object, so a
	 * newer screen's reference survives.
	 */
	public static HotShanghu instance;
	/**
	 * True when the starting Intent carries isPush=true; goBack uses it to decide whether to open
	 * TabHostAct first.
	 */
	public boolean fromPush = false; 

	@Override
	public void finish()
	{
		MyApplication.getInstance().removeActivity(HotShanghu.class);
		super.finish();
		// Applied after super.finish(), reversing the slide animation used on entry in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			goBack();
			break;
		case R.id.tv_refresh:
			this.loadThreads();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// After a restore from saved state nothing below runs: no layout, handler, adapter or
		// request is set up.
		if (savedInstanceState != null)
		{
			return;
		} else
		{
			setContentView(R.layout.act_hot_shanghu);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			ActivityHelper helper = new ActivityHelper();
			helper.bind(this);
			initImmersionBar(helper);

			this.app = MyApplication.getInstance();
			this.app.addActivity(this);
			this.prefs = new PrefsStore(this);
			instance = this;
			
			if (getIntent().getExtras() != null) {
				this.fromPush = getIntent().getBooleanExtra("isPush", false);
			}
			
			this.title = "热门商户";
			// 初始化视图对象
			this.initViews();
			
			// Created on the thread running onCreate, so every message the callbacks send is
			// handled on that thread's Looper.
			this.handler = new ResultHandler();
			this.merchants = new ArrayList();
			this.pendingMerchants = new ArrayList();

			// Later updates change the contents of merchants in place and call
			// notifyDataSetChanged rather than building a new adapter.
			this.adapter = new ForumListAdapter(this, this.merchants,
					new String());
			this.listView.setAdapter(this.adapter);

			this.loadThreads();
		}
	}

	public final void goBack() {
		// Only when the screen came from a push and MyApplication.activityStack holds at most one
		// entry is TabHostAct started first, with FLAG_ACTIVITY_CLEAR_TOP; in every case the
		// screen then finishes.
		if (this.fromPush && MyApplication.activityStack.size() <= 1) {
			Intent intent = new Intent(HotShanghu.this, TabHostAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            startActivity(intent);
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		if (instance == this)
			instance = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes merchants directly, and kind holds the thread id that
		// handleOkResult stored from tid.
		String tid = this.merchants.get(position).getKind();
		Intent intent = new Intent(HotShanghu.this, ForumDetail.class);
		intent.putExtra("tid", tid);
		this.startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always goes through goBack, and returning false here skips super.onKeyDown for that
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Replaces each face code from FaceTable.allFaceSets found in text with an img tag whose
	 * source is the face's size value, then renders the HTML with an ImageGetter. Returns null
	 * when text is blank or when no code matched, so callers get a Spanned only if at least one
	 * replacement happened.
	 */
	public CharSequence parseEmoji(String text)
	{
		boolean tag = false;
		if (AppUtils.isNotBlank(text))
		{
			int i = 0;
			while (true)
			{
				// After the last set: with no match tag is still false, so the loop breaks and the
				// method returns null.
				if (i >= FaceTable.allFaceSets.length)
				{
					if (!tag)
						break;
					Html.ImageGetter imageGetter = new Html.ImageGetter()
					{
						@Override
						public Drawable getDrawable(String source)
						{
							int resId;
							try
							{
								// The img source must parse as a numeric drawable resource id; any
								// other source yields no drawable for that tag.
								resId = Integer.parseInt(source);
							} catch (NumberFormatException e)
							{
								return null;
							}
							Drawable drawable = (Drawable) getResources()
									.getDrawable(resId);
							int width = drawable.getIntrinsicWidth();
							int height = drawable.getIntrinsicHeight();
							float sizeDp = 20.0F;
							float size = DisplayUtils.dpToPx(HotShanghu.this, sizeDp);
							// Scales to a 20 dp height keeping the aspect ratio: a 40×30 drawable,
							// when dpToPx gives 60 px, becomes (int)(40 × 60 / 30) = 80 wide and
							// 60 high.
							if (height != size)
							{
								width = (int) (width * (size / height));
								height = (int) size;
							}
							drawable.setBounds(0, 0, width, height);
							return drawable;
						}
					};
					return Html.fromHtml(text, imageGetter, null);
				}
				for (int j = 0;; j++)
				{
					if (j >= FaceTable.allFaceSets[i].length)
					{
						i++;
						break;
					}
					TaggedMessage face = FaceTable.allFaceSets[i][j];
					String code = face.getTitle();
					// String.replace swaps every occurrence of the code at once, not just the
					// first.
					if (text.indexOf(code) != -1)
					{
						text = text.replace(
								code,
								"<img src='" + face.getSize()
										+ "'/>");
						tag = true;
					}
				}
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public final void initViews()
	{
		this.leftButton = ((RelativeLayout) findViewById(R.id.btn_left));
		this.leftButton.setOnClickListener(this);

		this.rightButton = ((RelativeLayout) findViewById(R.id.btn_right));
		this.rightButton.setVisibility(View.INVISIBLE);

		this.titleView = ((TextView) findViewById(R.id.tv_title));
		this.titleView.setText(this.title);

		this.headLayout = ((LinearLayout) findViewById(R.id.head));
		this.noWifiLayout = ((LinearLayout) findViewById(R.id.include_nowifi));
		this.loadingLayout = ((LinearLayout) findViewById(R.id.include_loading));

		this.refreshView = ((TextView) findViewById(R.id.tv_refresh));
		this.refreshView.setOnClickListener(this);

		this.loadingImage = ((LoadingImageView) findViewById(R.id.img_loading));
		this.loadingImage.loadListAnimation();

		this.listView = ((ListView) findViewById(R.id.infos_list_view));

		this.footerView = View.inflate(this, R.layout.listview_footer, null);
		this.footerProgress = ((ProgressBar) this.footerView
				.findViewById(R.id.getmore_progressbar));
		this.footerText = ((TextView) this.footerView
				.findViewById(R.id.getmore_textview));
		// Passing false makes the footer non-selectable, so taps on it never reach onItemClick
		// with a position past the end of merchants.
		this.listView.addFooterView(this.footerView, null, false);
		this.listView.setOnItemClickListener(this);
	}

	public final void loadThreads()
	{
		// The request is made only when isLoggedIn() is true; otherwise the list is hidden and the
		// no-network layout shown without any request.
		if(isLoggedIn())
		{
			this.noWifiLayout.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.loadingImage.startSpinning();

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("controlAction", "forum/forummerchant");
			HttpHelper.postDefault(this, param, 30000, new ResponseCallback());
		} else
		{
			this.listView.setVisibility(View.GONE);
			this.showNoNetworkTip();
			this.noWifiLayout.setVisibility(View.VISIBLE);
		}
	}

	public class JsBridge
	{
		@JavascriptInterface
		public void onItemClick(String tid)
		{
			Intent intent = new Intent();
			intent.setClass(HotShanghu.this, ForumDetail.class);
			intent.putExtra("tid", tid);
			HotShanghu.this.startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	public class ResultHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Timeout, sent by handleTimeOut: stops the spinner, hides the list, shows the
			// no-network layout and a timeout toast.
			case 0:
				HotShanghu.this.loadingLayout.setVisibility(View.GONE);
				HotShanghu.this.loadingImage.stopSpinning();
				HotShanghu.this.listView.setVisibility(View.GONE);
				HotShanghu.this.noWifiLayout.setVisibility(View.VISIBLE);

				ToastUtil.showTimeout(HotShanghu.this);
				break;
			// Same as code 4, except that the adapter is also set on the list again when the list
			// is shown.
			case 1:
			{
				if (msg.getData().getString("ifHaveNextPage")
						.equals("no"))
				{
					HotShanghu.this.footerProgress.setVisibility(View.GONE);
					HotShanghu.this.footerText.setText("没有更多数据了");
				}
				HotShanghu.this.merchants.clear();
				HotShanghu.this.merchants.addAll(pendingMerchants);
				HotShanghu.this.loadingLayout.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						HotShanghu.this.listView.setVisibility(View.VISIBLE);
						HotShanghu.this.adapter.notifyDataSetChanged();
						HotShanghu.this.listView.setAdapter(HotShanghu.this.adapter);
					}
				}, 1L);
			}
				break;
			// Switches to the no-network layout only when nothing has been parsed yet.
			case 2:
				if (HotShanghu.this.pendingMerchants.size() <= 0)
				{
					HotShanghu.this.loadingLayout.setVisibility(View.GONE);
					HotShanghu.this.loadingImage.stopSpinning();
					HotShanghu.this.listView.setVisibility(View.GONE);
					HotShanghu.this.noWifiLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Sent by handleOkResult, where ifHaveNextPage is always "no", so the footer spinner
			// is hidden and its text says there is no more data before the parsed rows are shown.
			case 4:
				if (msg.getData().getString("ifHaveNextPage").equals("no"))
				{
					HotShanghu.this.footerProgress.setVisibility(View.GONE);
					HotShanghu.this.footerText.setText("没有更多数据了");
				}
				HotShanghu.this.merchants.clear();
				HotShanghu.this.merchants.addAll(pendingMerchants);
				HotShanghu.this.loadingLayout.setVisibility(View.GONE);

				// The list is made visible and refreshed in a runnable posted 1 ms later, after
				// loadingLayout has already been hidden.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						HotShanghu.this.listView.setVisibility(View.VISIBLE);
						HotShanghu.this.adapter.notifyDataSetChanged();
					}
				}, 1L);
				break;
			// Error text from the server or from a parse failure: with no parsed rows the
			// no-network layout is shown, otherwise whatever was parsed is shown; the error text
			// is toasted in both cases.
			case 5:
				if (HotShanghu.this.pendingMerchants.size() <= 0)
				{
					HotShanghu.this.loadingLayout.setVisibility(View.GONE);
					HotShanghu.this.loadingImage.stopSpinning();
					HotShanghu.this.listView.setVisibility(View.GONE);
					HotShanghu.this.noWifiLayout.setVisibility(View.VISIBLE);
				} else
				{
					HotShanghu.this.merchants.clear();
					HotShanghu.this.merchants.addAll(pendingMerchants);
					HotShanghu.this.loadingLayout.setVisibility(View.GONE);
					HotShanghu.this.loadingImage.stopSpinning();
					HotShanghu.this.listView.setVisibility(View.VISIBLE);
					HotShanghu.this.adapter.notifyDataSetChanged();
				}
				ToastUtil.showMessage(HotShanghu.this, msg.getData().getString("errorStr"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each method returns at once if the screen is destroyed, and otherwise packs its outcome into
	 * a Message for ResultHandler.
	 */
	public class ResponseCallback
	implements ResultCallback
	{
		@Override
		public void handleErrorStr(String error)
		{
			if (HotShanghu.this.destroyed)
				return;
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", error);
			message.setData(bundle);
			message.what = 5;
			HotShanghu.this.handler.sendMessage(message);
		}

		@Override
		public void handleOkResult(JSONObject result)
		{
			if (HotShanghu.this.destroyed)
				return;

			try
			{
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("ifHaveNextPage", "no");
				message.setData(bundle);

				// forum_threadlist holds the thread array as a JSON string, so it is read with
				// getString and parsed again; a blank string adds no rows but still sends code 4.
				JSONObject res = result.getJSONObject("res");
				String threadList = res.getString("forum_threadlist");
				if (AppUtils.isNotBlank(threadList))
				{
					JSONArray threads = new JSONArray(threadList);
					int i = 0;
					while (true)
					{
						if (i >= threads.length())
						{
							break;
						}
						// getString throws JSONException for any missing key, which sends code 5
						// from the catch block; rows added before the bad entry stay in
						// pendingMerchants and case 5 shows them.
						JSONObject obj = threads.getJSONObject(i);
						String tid = obj.getString("tid");
						String authorId = obj.getString("authorid");
						String author = obj.getString("author");
						String dateline = obj.getString("dateline");
						String forumName = ForumQuotaManager.forumNameById(obj.getString("fid"));
						String replies = obj.getString("replies");
						// Blank replies, recommend, views and groupid values each fall back to
						// "0".
						if (AppUtils.isBlank(replies))
							replies = "0";
						String digest = obj.getString("digest");
						String displayOrder = obj.getString("displayorder");
						String highlight = obj.getString("highlight");
						String subject = obj.getString("subject");
						String description = "";
						if (!obj.isNull("description"))
							description = obj.getString("description");
						ContactItem item = new ContactItem();
						// attachs is used only when present and non-blank; each element's
						// attachment value becomes an item string, and items are set only if at
						// least one was found.
						if ((!obj.isNull("attachs")) && AppUtils.isNotBlank(obj.getString("attachs")))
						{
							JSONArray arrayItems = obj.getJSONArray("attachs");
							ArrayList<String> items = new ArrayList<String>();
							for (int k = 0; k < arrayItems.length(); k++)
							{
								items.add(arrayItems.getJSONObject(k).getString("attachment"));
							}
							if (items.size() > 0)
							{
								item.setItems(items);
							}
						}
						item.setKind(tid);
						item.setDetail(authorId);
						item.setExtra(author);
						item.setFooter(dateline);
						item.setHint(forumName);
						item.setPhone(replies);
						item.setAddress(digest);
						item.setRegion(displayOrder);
						item.setLevel("0");
						item.setHighlight(highlight);
						item.setNote(subject);
						// The summary is set only for a non-blank description and holds
						// parseEmoji's result, which is null when no face code occurs; origin
						// always keeps the raw text.
						if (AppUtils.isNotBlank(description))
							item.setSummary(HotShanghu.this

									.parseEmoji(description));
						item.setOrigin(description);
						String recommend = obj.getString("recommend");
						if (AppUtils.isBlank(recommend))
							recommend = "0";
						String views = obj.getString("views");
						if (AppUtils.isBlank(views))
							views = "0";
						item.setStatus(recommend);
						item.setTagline(views);

						String groupId = obj.getString("groupid");
						if (AppUtils.isBlank(groupId))
							groupId = "0";
						item.setUrl(groupId);

						// The avatar URL gets "?" plus AppConstants.CURRENT_SHARE_TITLE appended
						// before going through AppUtils.identity.
						String avatarUrl = obj.getString("avatar") + "?" + AppConstants.CURRENT_SHARE_TITLE;
						item.setSourceName(AppUtils
								.identity(HotShanghu.this, avatarUrl));

						HotShanghu.this.pendingMerchants.add(item);
						i++;
					}
				} else {
					bundle.putString("ifHaveNextPage", "no");
				}
				message.what = 4;
				HotShanghu.this.handler.sendMessage(message);

			} catch (JSONException e) {
				// On a parse error, the whole reply text becomes the error message toasted by case
				// 5.
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("errorStr", result.toString());
				message.setData(bundle);
				message.what = 5;
				HotShanghu.this.handler.sendMessage(message);
			}
		}

		@Override
		public void handleTimeOut()
		{
			if (HotShanghu.this.destroyed)
				return;
			// Code 0 carries no data; the handler shows the timeout toast and the no-network
			// layout.
			HotShanghu.this.handler.sendEmptyMessage(0);

		}

		@Override
		public void handleUnknowResult(String result)
		{
			// An unrecognized reply is passed on as error text with code 5, the same as
			// handleErrorStr.
			if (HotShanghu.this.destroyed)
				return;
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("errorStr", result);
			message.setData(bundle);
			message.what = 5;
			HotShanghu.this.handler.sendMessage(message);
		}
	}
}
