/*
 * Builds a small wrap-content dropdown of shop actions: add a shop, report an error, file a
 * complaint, return to the main tab screen, and permanently block the shop. addShop, reportShop
 * and complainShop follow one path. If activity.isLoggedIn passes and a stored uid or loginautokey
 * is empty, the target screen opens at once; otherwise AppUtils.autoLogin runs and its handler
 * opens the screen on message 2. The private requesting flag stops a second autoLogin from
 * starting while one is pending, and finished, set by the host through setFinished, makes pending
 * callbacks do nothing. openPayOptions uses the same login path with data from setPayInfo.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.PostNeedPayActivity_Shop;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopBaocuoAct_New;
import com.selmevia.www.ShopDetailAct;
import com.selmevia.www.ShopTousuAct_One;
import com.selmevia.www.TabHostAct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import app.model.PlaceInfo;
import util.AppUtils;
import app.util.PrefsStore;

public class ShopMorePopup2 extends PopupWindow implements OnClickListener {

	protected LinearLayout container;
	protected LinearLayout addShopLayout;
	protected LinearLayout reportLayout;
	protected LinearLayout complaintLayout;
	protected LinearLayout toHomeLayout;
	protected LinearLayout blockLayout;
	protected TextView blockLineView;
	protected View contentView;
	/**
	 * xOffset is computed once in the constructor and reused by showAt each time the menu is
	 * shown.
	 */
	protected int screenWidth = 0, screenHeight = 0, xOffset = 0;
	/**
	 * requesting is true while an autoLogin started here has not yet reported a handled result;
	 * finished silences those results once the host sets it.
	 */
	private boolean requesting = false, finished = false;
	/**
	 * tip holds the freePayTime passed to setPayInfo, and only the value "0" lets openPayOptions
	 * proceed; payOptionsJson is a JSON array of price options.
	 */
	private String tip = "", payOptionsJson = "";
	protected String shopName = "";

	public PrefsStore userPrefs;

	protected BaseActivity activity;
	protected String shopId;

	/**
	 * Only builds and wires the menu; showAt displays it.
	 */
	public ShopMorePopup2(BaseActivity activity, String shopId) {
		super(activity);
		this.activity = activity;
		this.shopId = shopId;
		userPrefs = new PrefsStore(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_shop_detail_more_new, null);

		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(0);

        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // getWidth here returns the WRAP_CONTENT constant (-2) set above, not a measured width, so
        // on a 1080-pixel-wide display xOffset is 1082.
        xOffset = screenWidth - getWidth();

		addShopLayout = (LinearLayout) contentView.findViewById(R.id.ll_add_shop);
		addShopLayout.setOnClickListener(this);

		reportLayout = (LinearLayout) contentView.findViewById(R.id.ll_baocuo_shop);
		reportLayout.setOnClickListener(this);
		
		complaintLayout = (LinearLayout) contentView.findViewById(R.id.ll_tousu_shop);
		complaintLayout.setOnClickListener(this);
		
		toHomeLayout = (LinearLayout) contentView.findViewById(R.id.ll_to_home);
		toHomeLayout.setOnClickListener(this);
		
		blockLayout = (LinearLayout) contentView.findViewById(R.id.ll_pingbi_shop);
		blockLayout.setOnClickListener(this);
		blockLineView = (TextView) contentView.findViewById(R.id.tv_line_pingbi);
	}

	@Override
	public void onClick(View view) {
		// The menu closes before any action, so the screens and dialogs below open without it.
		dismiss();
		switch (view.getId()) {
		case R.id.ll_add_shop:
			addShop();
			break;
		case R.id.ll_baocuo_shop:
			reportShop();
			break;
		case R.id.ll_tousu_shop:
			complainShop();
			break;
		case R.id.ll_to_home:
			// CLEAR_TOP brings an existing TabHostAct to the front and finishes the activities
			// above it in the task.
			activity.startActivity(new Intent(activity, TabHostAct.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.ll_pingbi_shop:
			// Blocking runs only after the user confirms; the negative button just closes the
			// dialog.
			final ConfirmDialog dialog = new ConfirmDialog(activity);
			dialog.setMessage("是否需要永久屏蔽该内容？");
			dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
			dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // 屏蔽
                    AppUtils.blockContent(activity, "pingbi_forum_shop", shopId);

                    // 不在商家详情页时，关闭已打开的商家详情页
                    if (!(activity instanceof ShopDetailAct)) {
                        if (null!= ShopDetailAct.instance) {
                            ShopDetailAct.instance.finish();
                        }
                    }
                }
            });
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the shop-posting screen with an unpublished PlaceInfo and an empty picture list.
	 */
	public final void addShop() {
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		// With no stored uid or auto-login key the screen opens directly and autoLogin is skipped.
		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
			Intent intent = new Intent();
			intent.setClass(activity, PostShopActivity.class);
			PlaceInfo publishBean = new PlaceInfo();
			publishBean.setPublished(false);
			intent.putExtra("publishBean", publishBean);
			intent.putExtra("picList", new ArrayList<>());
			activity.startActivity(intent);
			return;
		} else {
			// A tap while an earlier autoLogin is still pending is dropped.
			if (requesting)
				return;
			requesting = true;
		}
		AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Once setFinished(true) has been called, any late result is ignored, including
                // error toasts.
                if (finished) {
                    return;
                }

                // Code 1 shows a timeout toast, 2 opens the screen, and 3 and 0 show errorStr from
                // the message data; each of these clears requesting so the next tap can retry.
                switch (msg.what) {
                    case 1:
                        activity.showToast("请求超时，请检查网络后重试");
                        requesting = false;
                        break;
                    case 2:
                        requesting = false;
                        if (finished) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(activity, PostShopActivity.class);
                        PlaceInfo publishBean = new PlaceInfo();
                        publishBean.setPublished(false);
                        intent.putExtra("publishBean", publishBean);
                        intent.putExtra("picList", new ArrayList<>());
                        activity.startActivity(intent);

                        break;

                    case 3:
                        Bundle b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    case 0:
                        b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    default:
                        break;
                }
            }
        });
	}

	/**
	 * Same flow as addShop, but the target is the error-report screen, which receives the shop id
	 * as sid.
	 */
	public final void reportShop() {
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
			Intent intent = new Intent();
			intent.setClass(activity, ShopBaocuoAct_New.class);
			intent.putExtra("sid", shopId);
			activity.startActivity(intent);
			return;
		} else {
			if (requesting)
				return;
			requesting = true;
		}
		AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (finished) {
                    return;
                }

                switch (msg.what) {
                    case 1:
                        activity.showToast("请求超时，请检查网络后重试");
                        requesting = false;
                        break;
                    case 2:
                        requesting = false;
                        if (finished) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(activity, ShopBaocuoAct_New.class);
                        intent.putExtra("sid", shopId);
                        activity.startActivity(intent);

                        break;

                    case 3:
                        Bundle b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    case 0:
                        b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    default:
                        break;
                }
            }
        });
	}

	/**
	 * freePayTime is stored as tip and decides the branch openPayOptions takes; payOptions must be
	 * a JSON array string for the paid path.
	 */
	public void setPayInfo(String shopName, String freePayTime, String payOptions) {
		this.shopName = shopName;
		this.tip = freePayTime;
		this.payOptionsJson = payOptions;
	}
	
	/**
	 * Opens the payment screen for this shop after autoLogin, passing the parsed price options;
	 * otherwise explains by toast why it cannot.
	 */
	public final void openPayOptions() {
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}

		// Only a tip of exactly "0" goes on to payment; any other non-blank tip is shown as the
		// toast, and a blank one shows a generic wait message.
		if (AppUtils.isNotBlank(tip) && tip.equals("0")) {
			if (requesting) {
				return;
			}
			try {
				// A blank string or the literal text "null" counts as having no prices.
				if (AppUtils.isNotBlank(payOptionsJson) && !payOptionsJson.equals("null")) {
					// Unlike the other actions, a missing uid or key here opens the login screen
					// instead of the target screen.
					if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
						Intent intent = new Intent(activity, LoginAct.class);
						activity.startActivity(intent);
						return;
					} else {
						JSONArray jsonArray = new JSONArray(payOptionsJson);
						// Declared final so the handler below can put it into the intent after
						// login succeeds.
						final Bundle payBundle = new Bundle();
						// Each array element becomes payOptionN holding price, month, an empty
						// slot, payprice and serviceprice, in that order; a two-element array
						// gives payOption0 and payOption1. A missing key throws and lands in the
						// catch below.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							payBundle.putStringArray(
									"payOption" + i,
									new String[] { jsonObject.getString("price"), jsonObject.getString("month"), "",
											jsonObject.getString("payprice"), jsonObject.getString("serviceprice") });
						}
						// Set only after parsing succeeds, so malformed JSON never leaves
						// requesting stuck on true.
						requesting = true;

						AppUtils.autoLogin(activity, new Handler() {
	                        @Override
	                        public void handleMessage(Message msg) {
	                            super.handleMessage(msg);
	                            if (finished) {
	                                return;
	                            }

	                            switch (msg.what) {
	                                case 1:
	                                    activity.showToast("请求超时，请检查网络后重试");
	                                    requesting = false;
	                                    break;
	                                case 2:
	                                    requesting = false;
	                                    if (finished) {
	                                        return;
	                                    }
	                                    Intent intent = new Intent();
	                                    intent.setClass(activity, PostNeedPayActivity_Shop.class);
	                                    intent.putExtra("shopName", shopName);
	                                    intent.putExtra("shopId", shopId);
	                                    intent.putExtra("payBundle", payBundle);
	                                    activity.startActivity(intent);
	                                    break;

	                                case 3:
	                                    Bundle b = msg.getData();
	                                    activity.showToast(b.getString("errorStr"));
	                                    requesting = false;
	                                    break;

	                                case 0:
	                                    b = msg.getData();
	                                    activity.showToast(b.getString("errorStr"));
	                                    requesting = false;
	                                    break;

	                                default:
	                                    break;
	                            }
	                        }
	                    });
					}
				} else {
					activity.showToast("无支付价格");
				}
			} catch (Exception e) {
				// A JSON parse error is shown to the user as the exception's text.
				activity.showToast(e.toString());
			}
		} else {
			if (AppUtils.isNotBlank(tip)) {
				activity.showToast(tip);
			} else {
				activity.showToast("请稍后");
			}
		}
	}

	/**
	 * Shows the menu below view, shifted by xOffset horizontally and y vertically, or closes it if
	 * it is already open.
	 */
	public void showAt(final View view, final int y) {
		if (!isShowing()) {
			showAsDropDown(view, xOffset, y);
		} else {
			dismiss();
		}
	}
	
	/**
	 * Same flow as addShop, but the target is the complaint screen, which receives the shop id as
	 * sid.
	 */
	public final void complainShop() {
		if (!activity.isLoggedIn()) {
			activity.showNoNetworkTip();
			return;
		}
		if (userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals("")) {
			Intent intent = new Intent();
			intent.setClass(activity, ShopTousuAct_One.class);
			intent.putExtra("sid", shopId);
			activity.startActivity(intent);
			return;
		} else {
			if (requesting) {
				return;
			}
			requesting = true;
		}
		AppUtils.autoLogin(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (finished) {
                    return;
                }

                switch (msg.what) {
                    case 1:
                        activity.showToast("请求超时，请检查网络后重试");
                        requesting = false;
                        break;
                    case 2:
                        requesting = false;
                        if (finished) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(activity, ShopTousuAct_One.class);
                        intent.putExtra("sid", shopId);
                        activity.startActivity(intent);

                        break;

                    case 3:
                        Bundle b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    case 0:
                        b = msg.getData();
                        activity.showToast(b.getString("errorStr"));
                        requesting = false;
                        break;

                    default:
                        break;
                }
            }
        });
	}

	/**
	 * Passing true makes each pending autoLogin handler created here return without acting.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
}
