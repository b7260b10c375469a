/*
 * Lets a user pick recommended dishes for a shop, shown as tappable chips in a flow layout.
 * onCreate reads the shop id and origin from the intent. It then either restores state through
 * ActivityRestoreHelper or loads dishes from PostPingjia's saved tags or from the server into the
 * shared dishes list, which renderDishes turns into rows. The select listeners flip each holder's
 * detail flag, canSelectMore caps selections at 20, and updateAddButton dims the add button when
 * nothing is selected. Submitting either hands the list back to PostPingjia or serializes the
 * selected active dishes and posts them through saveCookbook.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.henley.shadowlayout.ShadowLayout;
import com.umeng.analytics.MobclickAgent;
import com.view.FlowLayoutViewCenter_New;

import model.ActivityHelper;
import app.model.StatusHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.ApiClient;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.PrefsStore;

import app.dialog.RecommendInputDialog;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTuijianCaiAct_Add extends BaseActivity implements OnClickListener {
	public PrefsStore sessionPrefs;
	public boolean destroyed = false;
	public TextView tvTitle;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
    public TextView tvRight;
	public FlowLayoutViewCenter_New flowLayout;;
	/**
	 * Shared with the select and delete listeners, which read it and remove holders from it
	 * directly. Each holder's detail is "1" when selected and "0" otherwise.
	 */
	public List<StatusHolder> dishes = new ArrayList<StatusHolder>();
	
	public String sid = "";
	public String pid = "";
	public String shopName = "";
	/**
	 * Set once dishes have been loaded in this activity. submitSelection checks it before handing
	 * the list back to PostPingjia.
	 */
	public boolean loadedFromPingjia = false;
	/**
	 * Stops saveCookbook from sending a second request while one is in flight. The callback paths
	 * clear it again.
	 */
	public boolean saving = false;
	public String cookbookText = "";
    public static final String FROM_POST_PINGJIA = "post_pingjia";
    public static final String FROM_OTHER = "other";
	public String from = "";
    /**
     * Screen width minus 77dp, used as the maximum width of each chip's text. For example, a
     * 1080px screen at density 3 gives 1080 - 231 = 849px.
     */
    public int flowMaxWidth = 0;
    public TextView tvAddDish;
    public ShadowLayout shadowView;

    /**
     * Returns true at the first holder whose detail is "1". An empty list returns false.
     */
    public boolean hasSelectedDish() {
        int length = dishes.size();
        for (int i = 0; i < length; i++) {
            StatusHolder sh = dishes.get(i);
            if (sh.getDetail().equals("1")) {
                return true;
            }
        }
        return false;
    }

    public final void submitSelection() {
        if (hasSelectedDish()) {
            if (from.equals(FROM_POST_PINGJIA)) {
                if (loadedFromPingjia) {
                    if (PostPingjia.instance != null) {
                        PostPingjia.instance.restored = true;
                        PostPingjia.instance.setTags(dishes);
                    }
                }
                finish();
            } else {
                cookbookText = "";
                int dishesLen = dishes.size();
                for (int i = 0; i < dishesLen; i++) {
                    StatusHolder sh = dishes.get(i);
                    if (sh.getDetail().equals("1") && sh.getActive()) {
                        StatusHolder sh2 = new StatusHolder();
                        sh2.setSummary(sh.getSummary());
                        sh2.setDetail(sh.getDetail());
                        cookbookText = cookbookText + sh.getTitle() + "##" + sh.getSummary() + "##" + sh.getStatus() + "@#@";
                    }
                }
                if (AppUtils.isNotBlank(cookbookText)) {
                    // 去掉最后一个@#@
                    cookbookText = cookbookText.substring(0, cookbookText.length() - 3);
                }
                // When no dish is both selected and active, the text stays empty and the activity
                // closes without a request.
                if (AppUtils.isBlank(cookbookText)) finish(); else saveCookbook();
            }
        }
    }
	/**
	 * Looks up and wires the header buttons, the flow layout and the add button. It must run
	 * before renderDishes or updateAddButton, since both use flowLayout and tvAddDish. The add
	 * button starts at half opacity because nothing is selected yet.
	 */
	public final void initViews() {
		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) this.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("添加");
		tvTitle = ((TextView) findViewById(R.id.tv_title));
		tvTitle.setText("网友推荐");

		flowLayout = (FlowLayoutViewCenter_New) findViewById(R.id.flow_layout_tuijian_cai);

        tvAddDish = findViewById(R.id.tv_add_cai);
        tvAddDish.setOnClickListener(this);
        tvAddDish.setAlpha(0.5f);

        shadowView = findViewById(R.id.shadow_view);
        shadowView.setShadowRadius(DisplayUtils.dpToPx(this, 15.0f));
	}

    /**
     * 填充菜式列表
     */
	public final void fillDishes() {
		// Reads PostPingjia.instance without a null check, so that instance must exist. When
		// restoring, it copies the original tags and marks each one "1" if a tag with the same
		// summary is in the current tagList.
		if (PostPingjia.instance.restored) {
			List<StatusHolder> originalTags = PostPingjia.instance.originalTags;
			dishes.addAll(originalTags);
			int length = dishes.size();
			for (int index = 0;index < length;index ++) {
				StatusHolder sh = dishes.get(index);
				String name = sh.getSummary();
				sh.setDetail("0");
				int o_tag_length = PostPingjia.instance.tagList.size();
				for (int i = 0; i < o_tag_length; i ++) {
					if (name.equals(PostPingjia.instance.tagList.get(i).getSummary())) {
						sh.setDetail("1");
						break;
					}
				}
				
			}
		} else {
			// Otherwise it builds 20 placeholder dishes whose names end in index + 1, so they run
			// from 1 to 20, and marks them selected in the same way.
			for (int index = 0; index < 20; index ++) {
				StatusHolder sh = new StatusHolder();
				String name = "推荐菜" + (index + 1);
				sh.setSummary(name);
				sh.setDetail("0");
				int o_tag_length = PostPingjia.instance.tagList.size();
				int i = 0;
				for (; i < o_tag_length; i ++) {
					if (name.equals(PostPingjia.instance.tagList.get(i).getSummary())) {
						sh.setDetail("1");
						break;
					}
				}
				dishes.add(sh);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The left button closes the activity, the add button submits the selection, and the right
		// button builds a RecommendInputDialog for this activity.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

            case R.id.tv_add_cai:
                submitSelection();
                break;
            case R.id.btn_right:
                RecommendInputDialog dialog = new RecommendInputDialog(this);
                break;
		}
	}

    public final void loadRecommendDishes() {
        // Without a login it shows the no-network tip and loads nothing.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            return;
        }

        // When returning to a restoring PostPingjia, it reuses that screen's original tags instead
        // of sending a request. Each tag's detail is copied from the entry in tagList with a
        // matching summary, so both selected and unselected states carry over. Tags with no match
        // end as "0".
        if (from.equals(FROM_POST_PINGJIA) && PostPingjia.instance != null && PostPingjia.instance.restored) {
            dishes.addAll(PostPingjia.instance.originalTags);
            int dishesLen = dishes.size();
            for (int i = 0;i < dishesLen;i ++) {
                StatusHolder sh = dishes.get(i);
                String name = sh.getSummary();
                sh.setDetail("0");
                int o_tag_length = PostPingjia.instance.tagList.size();
                for (int j = 0; j < o_tag_length; j ++) {
                    StatusHolder currSH = PostPingjia.instance.tagList.get(j);
                    if (name.equals(currSH.getSummary())) {
                        sh.setDetail(currSH.getDetail());
                        break;
                    }
                }
                sh.getActive();

            }
            loadedFromPingjia = true;
            renderDishes();
        } else {
            // Otherwise it asks the server for this shop's recommended dishes, sending the stored
            // session id.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sid", sid);// 店铺ID
            params.put("controlAction", "dianpu/recommendCookbook");
            params.put("sessionid", sessionPrefs.getString("userSessionID"));

            ApiClient.postDefault(this, params, 0, new ResultCallback() {

                @Override
                public void handleOkResult(JSONObject jsonObject) {
                    try {
                        // getString throws JSONException when res is missing, and the catch turns
                        // that into a toast.
                        String jsonstr = jsonObject.getString("res");
                        // Clearing first makes the list reflect only this response, even when the
                        // load runs again after auto-login.
                        dishes.clear();
                        if (AppUtils.isNotBlank(jsonstr)) {
                            JSONObject resJsonobj = jsonObject.getJSONObject("res");
                            // res is an object with arbitrary keys. Each value supplies id, title
                            // and lid, which are stored as title, summary and status. Every server
                            // dish starts unselected and inactive, so it never gets a delete
                            // control.
                            for (Iterator it = resJsonobj.keys(); it.hasNext(); ) {
                                String title = it.next().toString();
                                JSONObject nestedObj = resJsonobj.getJSONObject(title);
                                String id = nestedObj.getString("id");
                                String cookbook_name = nestedObj.getString("title");
                                String status = nestedObj.getString("lid");

                                StatusHolder sh = new StatusHolder();
                                sh.setTitle(id);
                                sh.setSummary(cookbook_name);
                                sh.setDetail("0");
                                sh.setStatus(status);
                                sh.setActive(false);

                                dishes.add(sh);
                            }
                        }
                        // From the review-posting screen, dishes whose summary matches a tag
                        // already in PostPingjia's tagList take that tag's detail, which
                        // preselects them.
                        if (from.equals(FROM_POST_PINGJIA)) {
                            int dishesLen = AppUtils.isListNotEmpty(dishes) ? dishes.size() : 0;
                            for (int i = 0;i < dishesLen;i ++) {
                                StatusHolder sh = dishes.get(i);
                                String name = sh.getSummary();
                                sh.setDetail("0");
                                int o_tag_length = PostPingjia.instance.tagList.size();
                                for (int j = 0; j < o_tag_length; j ++) {
                                    StatusHolder currSH = PostPingjia.instance.tagList.get(j);
                                    if (name.equals(currSH.getSummary())) {
                                        sh.setDetail(currSH.getDetail());
                                        break;
                                    }
                                }

                            }
                        }
                        // Set even after an empty response, so submitSelection will still hand the
                        // list back to PostPingjia.
                        loadedFromPingjia = true;
                        renderDishes();
                    } catch (JSONException e) {
                        showToast(e.toString());
                    }
                }

                @Override
                public void handleErrorStr(final String errorStr) {
                    // forceRelogin wipes the stored credentials and sends the user to the login
                    // screen. forceloginauto clears only the session id and retries login in the
                    // background.
                    if (errorStr.equals("forceRelogin")) {
                        sessionPrefs.putString("loginautokey", "");
                        sessionPrefs.putString("uid", "");
                        sessionPrefs.putString("user_name", "");
                        sessionPrefs.putString("userSessionID", "");

                        Intent intent = new Intent(ShopTuijianCaiAct_Add.this, LoginAct.class);
                        startActivity(intent);
                        finish();
                    } else if (errorStr.equals("forceloginauto")) {
                        sessionPrefs.putString("userSessionID", "");
                        AppUtils.autoLogin(ShopTuijianCaiAct_Add.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Messages 0 and 3 carry an error text in their data bundle, 1
                                // means a timeout, and 2 means login succeeded, so the dishes are
                                // loaded again.
                                switch (msg.what) {
                                    case 0:
                                        showToast(msg.getData().getString("errorStr"));
                                        break;
                                    case 1:
                                        showToast("请求超时，请检查网络后重试");
                                        break;
                                    case 2:
                                        loadRecommendDishes();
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
                public void handleUnknowResult(final String str) {
                    showToast(str);
                }

                @Override
                public void handleTimeOut() {
                    showToast("请求超时，请检查网络后再试");
                }
            });
        }
    }

	/**
	 * Counts holders whose detail is "1" and returns false, with a toast, as soon as the count
	 * reaches 20. For example, with 19 selected the loop ends at 19 and the method returns true.
	 * Callers check this before flipping a holder to "1", so the holder being added is never part
	 * of the count.
	 */
	public boolean canSelectMore() {
        if (AppUtils.isListNotEmpty(dishes)) {
            int dishesLen = dishes.size();
            int selectedCount = 0;
            for (int i = 0; i < dishesLen; i++) {
                StatusHolder sh = dishes.get(i);
                String isChecked = sh.getDetail();
                if (AppUtils.isNotBlank(isChecked) && isChecked.equals("1")) {
                    selectedCount++;
                    if (selectedCount >= 20) {
                        showToast("最多只能选择20个");
                        return false;
                    }
                }
            }
        }
		return true;
	}

	public final void saveCookbook() {
		// Requires a login and uses the saving flag to ignore repeated taps while a save is in
		// flight. It posts cookbookText as built by submitSelection, so submitSelection must run
		// first.
		if (!isLoggedIn()) {
			showNoNetworkTip();
			return;
		}
		if (saving) return;
		saving = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/savecookbook");
		params.put("sid", sid);
		params.put("sessionid", sessionPrefs.getString("userSessionID"));
		params.put("cookbook", this.cookbookText);
        ApiClient.postDefault(this, params, 0, new SaveCookbookCallback());
	
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(ShopTuijianCaiAct_Add.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On recreation from saved state it returns right after super, leaving the views, the
        // intent fields and the dishes unset.
        if (savedInstanceState != null) return;
		setContentView(R.layout.act_shop_tuijiancai_add_new);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		destroyed = false;
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		pid = intent.getStringExtra("pid");
		shopName = intent.getStringExtra("shopName");
		from = intent.getStringExtra("from");
        // A missing origin defaults to FROM_OTHER, so the later from.equals calls are not made on
        // null.
        if (AppUtils.isBlank(from)) {
            from = FROM_OTHER;
        }
		sessionPrefs = new PrefsStore(this);

		loadedFromPingjia = false;
        flowMaxWidth = this.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(this, 77.0f);

        initViews();
		// If it came from the review-posting screen but no PostPingjia instance is alive, the
		// helper restores the state instead, because the load path reads that instance.
		if (from.equals(FROM_POST_PINGJIA) && PostPingjia.instance == null) {
            ActivityRestoreHelper.restore(this);
		} else {
            loadRecommendDishes();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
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
	
	public final void renderDishes() {
		// Rebuilds every chip from dishes, clearing the old views first so repeated calls don't
		// duplicate rows. Rows are styled by selection and made tappable only for the
		// FROM_POST_PINGJIA origin. Rows from any other origin stay plain and have no click
		// listener.
		flowLayout.removeAllViews();
		if (AppUtils.isListNotEmpty(dishes)) {
			int dishesLen = dishes.size();
			for (int i = 0; i < dishesLen; i++) {
				final StatusHolder sh = dishes.get(i);
				final View row = View.inflate(this, R.layout.include_shop_tuijiancai_item_new, null);
				final TextView tv_cai = (TextView) row.findViewById(R.id.tv_cai);
                tv_cai.setMaxWidth(flowMaxWidth);
				tv_cai.setText(sh.getSummary());
				final LinearLayout ll_delete = (LinearLayout) row.findViewById(R.id.ll_delete);
				final ImageView img_delete = (ImageView) row.findViewById(R.id.img_delete);
                img_delete.setVisibility(View.GONE);
				flowLayout.addView(row);
				row.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
				if (from.equals(FROM_POST_PINGJIA)) {
					final String status = sh.getDetail();
					if (AppUtils.isNotBlank(status) && status.equals("1")) {
						row.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
						tv_cai.setTextColor(0xfffd8023);
						// An inline delete handler removes the holder and the row, then refreshes
						// the add button, in the same way as NewItemDeleteListener.
						if (sh.getActive()) {
                            img_delete.setVisibility(View.VISIBLE);
							ll_delete.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dishes.remove(sh);
									flowLayout.removeView(row);
									updateAddButton();
								}
							});
						} else {
                            img_delete.setVisibility(View.GONE);
							ll_delete.setOnClickListener(null);
						}
					} else {
						row.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
						tv_cai.setTextColor(0xff8c8c8c);
                        img_delete.setVisibility(View.GONE);
						ll_delete.setOnClickListener(null);
					}
					row.setOnClickListener(new ItemSelectListener(this, sh));
				}
				
			}
		}
        // Brings the add button's opacity in line with the selection that was just rendered.
        updateAddButton();
	}

	/**
	 * Handles the save response. Success shows the server's str message and closes the activity;
	 * the error, unknown and timeout paths clear the saving flag so another save can start.
	 */
	public class SaveCookbookCallback implements ResultCallback {
		@Override
		public void handleOkResult(JSONObject jsonObject) {
			String str;
			try {
				str = jsonObject.getString("str");
				saving = false;
				showToast(str);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.toString());
				saving = false;
			}
			
		}

		@Override
		public void handleErrorStr(final String errorStr) {
			saving = false;
			if (errorStr.equals("forceRelogin")) {
				sessionPrefs.putString("loginautokey", "");
				sessionPrefs.putString("uid", "");
				sessionPrefs.putString("user_name", "");
				sessionPrefs.putString("userSessionID", "");

				Intent intent = new Intent(ShopTuijianCaiAct_Add.this, LoginAct.class);
				startActivity(intent);
				finish();
			} else if(errorStr.equals("forceloginauto")){
				sessionPrefs.putString("userSessionID", "");
                // Stays true during the background re-login so taps cannot start a parallel save.
                // The handler clears it before a possible retry, because saveCookbook would
                // otherwise return early.
                saving = true;
                AppUtils.autoLogin(ShopTuijianCaiAct_Add.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                         saving = false;
                        switch (msg.what) {
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                            case 2:
                                saveCookbook();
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
		public void handleUnknowResult(final String str) {
			saving = false;
			showToast(str);
		}

		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			saving = false;
		}
	}

    /**
     * 通过文字添加浮层行
     */
    public void addDishByName(String text) {
        // Ignores blank text and names that already exist (exact match, shown with a toast). A new
        // dish is added selected and active, so it gets a delete control, but only if
        // canSelectMore allows another selection.
        if (AppUtils.isNotBlank(text)) {
            boolean existed = false;
            int dishesLen = dishes.size();
            for (int i = 0; i < dishesLen; i++) {
                StatusHolder sh = dishes.get(i);
                String currDishName = sh.getSummary();
                if (currDishName.equals(text)) {
                    existed = true;
                    showToast("已存在!");
                    break;
                }
            }
            if (!existed) {
                if (canSelectMore()) {
                    final StatusHolder sh = new StatusHolder();
                    sh.setSummary(text);
                    sh.setDetail("1");
                    sh.setActive(true);
                    addDishView(sh);
                }
            }
        }

    }

    public final void addDishView(final StatusHolder sh) {
        // Appends one holder and its chip without rebuilding the others. When isListEmpty reports
        // the list empty, a fresh list is assigned first.
        if (AppUtils.isListEmpty(dishes)) dishes = new ArrayList<>();
        dishes.add(sh);
        final View row = View.inflate(this, R.layout.include_shop_tuijiancai_item_new, null);
        final TextView tv_cai = (TextView) row.findViewById(R.id.tv_cai);
        tv_cai.setText(sh.getSummary());
        tv_cai.setMaxWidth(flowMaxWidth);
        final String status = sh.getDetail();
        final LinearLayout ll_delete = (LinearLayout) row.findViewById(R.id.ll_delete);
        final ImageView img_delete = (ImageView) row.findViewById(R.id.img_delete);
        if (AppUtils.isNotBlank(status) && status.equals("1")) {
            row.setBackgroundResource(R.drawable.bg_shop_tuijiancai_item_selected);
            tv_cai.setTextColor(0xfffd8023);
            if (sh.getActive()) {
                img_delete.setVisibility(View.VISIBLE);
                ll_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dishes.remove(sh);
                        flowLayout.removeView(row);
                        updateAddButton();
                    }
                });
            } else {
                img_delete.setVisibility(View.GONE);
                ll_delete.setOnClickListener(null);
            }
        } else {
            row.setBackgroundResource(R.drawable.bg_border_eaeaea_19);
            tv_cai.setTextColor(0xff8c8c8c);
            img_delete.setVisibility(View.GONE);
            ll_delete.setOnClickListener(null);
        }
        // Unlike the rows from renderDishes, rows added here are always tappable, and their delete
        // path also refreshes the add button.
        row.setOnClickListener(new NewItemSelectListener(this, sh));
        flowLayout.addView(row);
        updateAddButton();
    }

    /**
     * Sets full opacity when any dish is selected and half opacity otherwise. The select listeners
     * and the add and remove paths call it after they change the list or the selection.
     */
    public void updateAddButton() {
        if (hasSelectedDish()) {
            tvAddDish.setAlpha(1f);
        } else {
            tvAddDish.setAlpha(0.5f);
        }
    }
}
