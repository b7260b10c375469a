/*
 * Shows a drop-down popup with a search box and a filtered list of subcategories, and opens a
 * posting screen for the subcategory the user taps. Each keystroke runs the adapter's search, and
 * its result replaces items, so list positions in the click handler index that latest result. A
 * tap either starts the posting activity at once or, after a network check, calls
 * AppUtils.autoLogin and starts it from the handler that receives the reply. The category name
 * given to the constructor picks the big category id sent along and which of two posting
 * activities opens. release() makes login replies that arrive later do nothing.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.adapter.SuggestAdapter;
import app.config2.YellowPageData;
import app.model.KeyValue;
import app.model.PublishInfo;
import util.AppUtils;
import app.util.PrefsStore;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.R;

import java.util.ArrayList;

/**
 * PopupWindow自动补全提示控件，模拟自动补全输入控件
 * */
public class ClassSearchPopup extends PopupWindow{
	private ListView resultList;
	private SuggestAdapter resultAdapter;
	private LinearLayout clearButton;
	private EditText searchInput;
	private BaseActivity activity;
	private PrefsStore prefs;
	/**
	 * Latest search result from the adapter. onItemClick reads the tapped entry from here by
	 * position, so this list must match the rows the list view shows.
	 */
	public ArrayList<KeyValue> items = new ArrayList<KeyValue>();
	/**
	 * Big category id for the posting screen, set in the constructor from one of five fixed
	 * category names; any other name leaves it empty.
	 */
	public String categoryType = "";
	// adapter所要绑定的数据，key显示的字，value传值的id
	private String[] classNames;
	private String[] classIds;
	private String categoryName;
	/**
	 * True while an autoLogin call is outstanding, so repeated taps do not start a second one; the
	 * reply handler clears it.
	 */
	private boolean requesting = false;
	/**
	 * Set by release(). Once it is true, a login reply that arrives later is ignored instead of
	 * starting an activity.
	 */
	private boolean released = false;
	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "NewApi" })
	public ClassSearchPopup(BaseActivity activity,
			String[] classNames, String[] classIds, String categoryName) {
		super(activity);
		this.activity = activity;
		this.prefs = new PrefsStore(activity);
		this.classNames = classNames;
		this.classIds = classIds;
		this.categoryName = categoryName;
		// Each known name maps by position to mainCategoryIds; for example, the fourth name
		// checked selects index 3.
		if(categoryName.equals("物品买卖")) {
			categoryType = YellowPageData.mainCategoryIds[0];
		} else if(categoryName.equals("房屋信息")) {
			categoryType = YellowPageData.mainCategoryIds[1];
		} else if(categoryName.equals("求职招聘")) {
			categoryType = YellowPageData.mainCategoryIds[2];
		} else if(categoryName.equals("其他信息")) {
			categoryType = YellowPageData.mainCategoryIds[3];
		} else if(categoryName.equals("活动讲座")) {
			categoryType = YellowPageData.mainCategoryIds[4];
		}
		
		// 加载整个大布局view
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.popupwindow_search_yp_class, null);
		// 设置大布局view为显示内容
		this.setContentView(view);
		// 设置框框的大小
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focus is needed so the EditText inside the popup can take keyboard input.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 0000 is an octal literal for zero, a fully transparent colour, so the popup draws no
		// backdrop of its own.
		this.setBackgroundDrawable(new ColorDrawable(0000));
		this.setAnimationStyle(0);
		// The popup needs the soft keyboard for the search box, and ADJUST_RESIZE below lets the
		// window resize when the keyboard appears.
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 获取输入框
		searchInput = (EditText) view.findViewById(R.id.autocomplete_class);
		// 获取结果列表
		resultList = (ListView)view.findViewById(R.id.listview);
		// 设置点击事件
		resultList.setOnItemClickListener(itemClickListener);
		// 设置adapter
		resultAdapter = new SuggestAdapter(activity, classNames, classIds);
		resultList.setAdapter(resultAdapter);
		// 隐藏X符号
		clearButton = (LinearLayout) view.findViewById(R.id.ll_clear);
		// Starts hidden because the box is empty; the text watcher shows it once non-blank text is
		// typed.
		clearButton.setVisibility(View.GONE);
		// 设置事件监听
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将输入框置空
				searchInput.setText("");
				// 隐藏X按钮
				clearButton.setVisibility(View.GONE);
			}
		});

		// 设置输入框监听
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 获取用户当前所输入的字符串
				String text = s.toString().trim();
				// 返回过滤后的结果集
				items = resultAdapter.search(text);
				// An empty result hides the list and invalidates the adapter; any match shows the
				// list and refreshes it.
				if(items.size() > 0){
					resultList.setVisibility(View.VISIBLE);
					resultAdapter.notifyDataSetChanged();
				}
				else{
					resultList.setVisibility(View.GONE);
					resultAdapter.notifyDataSetInvalidated();
				}
				// 判断文本框字符，显示与隐藏X符号
				if (AppUtils.isBlank(text)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		// 监听itemView的点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			boolean isLogin = false;
			// Logged-in state comes from two stored values; if either uid or loginautokey is an
			// empty string, the user counts as not logged in.
			if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")) {
				isLogin = false;
			} else {
				isLogin = true;
			}
			// With either stored value empty, the tapped subcategory goes straight to the posting
			// screen with no network check or autoLogin call, and the popup closes.
			if(!isLogin) {
					KeyValue keyValue = items.get(position);
					String name = keyValue.getKey();
					String id = keyValue.getValue();
					PublishInfo infoBean = new PublishInfo();
					infoBean.setSortId(id);
					infoBean.setRemoteDate(false);
					Intent intent = new Intent();
					// Every category except the one compared here opens PostPerInfosActivity with
					// the big category id worked out in the constructor.
					if(!categoryName.equals("生活服务")) {
						intent.setClass(activity, PostPerInfosActivity.class);
						infoBean.setBigSortId(categoryType);
						// Subcategories listed in houseShortcutIds require an area to be chosen.
						for(int i = 0;i < YellowPageData.houseShortcutIds.length;i++) {
							if(id.equals(YellowPageData.houseShortcutIds[i])) {
								infoBean.setAreaMustChoose(true);
								break;
							}
						}
					} else {
						// The compared category opens PostYpInfosActivity with a fixed big
						// category id and always requires an area.
						intent.setClass(activity, PostYpInfosActivity.class);
						infoBean.setBigSortId("31");
						infoBean.setAreaMustChoose(true);
					}
					intent.putExtra("category", name);
					intent.putExtra("publishBean", infoBean);
					intent.putExtra("picList", new ArrayList<String>());
					activity.startActivity(intent);
					dismiss();
					return;
				}
			// Past this point both stored login values are present. Without a connection a tip is
			// shown and the method returns before dismiss(), so the popup stays open.
			if(!activity.isNetworkConnected()) {
				activity.showNoNetworkTip();
				return;
			}
			// A tap while a login is still pending sends no new request but still reaches
			// dismiss() below.
			if(!requesting) {
				requesting = true;
				// The item is captured now because further typing may replace items before the
				// login reply arrives.
				final KeyValue clickedItem = items.get(position);
				AppUtils.autoLogin(activity, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Cleared before the released check, so the flag is reset even when the
						// reply is then ignored.
						requesting = false;
						if(released) {
							return;
						}
						// Code 2 builds the same intent as the direct path. Codes 0 and 3 show the
						// errorStr from the message data, and code 1 shows a fixed timeout text;
						// any other code does nothing.
						switch(msg.what) {
							case 2://登录成功
								KeyValue keyValue = clickedItem;
								String name = keyValue.getKey();
								String id = keyValue.getValue();
								PublishInfo infoBean = new PublishInfo();
								infoBean.setSortId(id);
								infoBean.setRemoteDate(false);
								Intent intent = new Intent();
								if(!categoryName.equals("生活服务")) {
									intent.setClass(activity, PostPerInfosActivity.class);
									infoBean.setBigSortId(categoryType);
									for(int i = 0;i < YellowPageData.houseShortcutIds.length;i++) {
										if(id.equals(YellowPageData.houseShortcutIds[i])) {
											infoBean.setAreaMustChoose(true);
											break;
										}
									}
								} else {
									intent.setClass(activity, PostYpInfosActivity.class);
									infoBean.setBigSortId("31");
									infoBean.setAreaMustChoose(true);
								}
								intent.putExtra("category", name);
								intent.putExtra("publishBean", infoBean);
								intent.putExtra("picList", new ArrayList<String>());
								activity.startActivity(intent);
								break;
							case 0:
								activity.showToast(msg.getData().getString("errorStr"));
								break;
							case 1://请求超时
								activity.showToast("请求超时，请检查网络后重试");
								break;
							case 3:
								activity.showToast(msg.getData().getString("errorStr"));
								break;
						}
						
					}
				});
			}
			// The popup closes right after the login request is sent, so on success the activity
			// is started from the handler after the popup is gone.
			dismiss();
		}
	};
	
	/**
	 * Acts as a switch: a call while the popup is showing closes it.
	 */
	public void toggleDropDown(View anchor) {
		if(isShowing()) {
			dismiss();
		} else {
			//清空内容
			searchInput.setText("");
            //打开输入法
            InputMethodManager inputMethodManager = (InputMethodManager) this.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so this opens the keyboard only if it was
            // hidden.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			// Placed directly below the anchor with no offset.
			this.showAsDropDown(anchor, 0, 0);
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Call this when the owner goes away so pending login replies are dropped; it does not dismiss
	 * the window.
	 */
	public void release() {
		this.released = true;
	}
}
