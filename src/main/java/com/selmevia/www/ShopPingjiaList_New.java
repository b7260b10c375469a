/*
 * Shows a shop's reviews on two swipeable pages, a "jingxuan" list and an "all" list, under a
 * header of recommended dishes, and leads the user into writing a review or adding a dish.
 * onCreate reads shop ids, review counts and a "|"-separated dish list from the launching Intent.
 * initViews then binds the header and tabs, and setupViewPager builds one ShopReviewList per page.
 * Tab taps and page swipes both update currentTab, restyle the tabs and load the chosen list only
 * when it is empty. The review and add-dish actions pass through stored-credential checks and an
 * automatic login, and the flags loginPending, submitting and destroyed stop duplicate requests
 * and any UI work after the screen is gone.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import callback.ResultCallback;
import app.config2.FilterOptions2;
import model.ActivityHelper;
import app.model.MapPoi;
import app.model.ProfileRecord;
import app.shop.ShopReviewList;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import com.adapter.SearchViewPagerAdapter;
import com.config.MyApplication;
import com.lzy.widget.HeaderViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.view.FlowLayoutViewCenter;
import com.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for the back, review, tab and add-dish views
 * registered in initViews, and onClick handles all of them.
 */
public class ShopPingjiaList_New extends BaseActivity implements View.OnClickListener
{
    /**
     * Static reference to the most recently created screen; it is set in onCreate and set back to
     * null in onDestroy, so it is null before creation and after destruction.
     */
    public static ShopPingjiaList_New instance;

    // ---------- View ----------
    public RelativeLayout leftButton;
    public RelativeLayout pingjiaButton;
    public TextView titleView;
    public TextView tuijianDesc;
    public TextView tuijianCaiDesc;
    public LinearLayout tuijianCaiNoLayout;
    public LinearLayout jingxuanLayout;//精选评论
    public LinearLayout allLayout;//全部评论
    public TextView jingxuanText;//精选评论
    public TextView allText;//全部评论
    public TextView jingxuanLine;//分隔符
    public TextView allLine;//分隔符
    public LinearLayout btnLayout1;
    public LinearLayout btnLayout2;
    public TextView jingxuanNum;//精选评论
    public TextView allNum;//全部评论
    public RelativeLayout addTuijianCaiLayout;

    public FlowLayoutViewCenter tuijianCaiFlow;

    public HeaderViewPager scrollableLayout;

    /**
     * 控件
     */
    public MyViewPager viewPager;// 页卡组件

    /**
     * 页卡内容
     */
    public List<View> pageViews;// 页卡视图集合

    /**
     * fragment
     */
    public ShopReviewList jingxuanFragment, allFragment;

    // ---------- State ----------
    public PrefsStore userStore;
    /**
     * Key of the visible tab; only EVAL_TAG_JINGXUAN (page 0) and EVAL_TAG_ALL (page 1) are
     * handled by updateTabStyle and the page listener.
     */
    public String currentTab = EVAL_TAG_JINGXUAN;
    public String shopId = "";
    public String productId = "";
    public String shopName = "";
    /**
     * rid falls back to "-1" and catId to "0" when blank, and both are passed unchanged to each
     * ShopReviewList.
     */
    public String rid;
    public String catId = "";
    public String cookbook = "";
    /**
     * Dish names split from cookbook; stays null when cookbook is blank, which initViews treats as
     * having no recommendations.
     */
    public String[] cookbookNames;

    /**
     * True while an automatic login started from this screen is in flight, so repeated taps do not
     * start another; each handled handler result clears it.
     */
    public boolean loginPending = false;
    /**
     * True while the review-permission request or its re-login is running; it blocks
     * checkLoginAndBind and checkAndPostPingjia from starting a second one.
     */
    public boolean submitting = false;
    /**
     * Set in onDestroy and checked by the async handlers so they return before touching views or
     * starting screens.
     */
    public boolean destroyed = false;

    // ---------- IExtra data ----------
    public String shareTitle = "", shareContent = "", shareUrl = "", sharePic = "";
    public MapPoi shopItem;
    /**
     * When false, setupViewPager opens on the second page instead of the first.
     */
    public boolean haveJingxuan = false;
    /**
     * Filled from the review_num extra and shown as the count on the all tab.
     */
    public String jingxuanNumString = "0";
    /**
     * Filled from the digest_num extra and shown as the count on the jingxuan tab.
     */
    public String pingjiaNumString = "0";

    // ---------- Constants ----------
    public static final String EVAL_TAG_JINGXUAN = "jingxuan";//精选评论
    public static final String EVAL_TAG_ALL = "all";//全部评论

    // ==================================================================
    // ========== Activity lifecycle ====================================
    // ==================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With saved state present, onCreate returns right after super, without the layout or any
        // of the setup below.
        if (savedInstanceState != null)
            return;
        // If isLoggedIn() is false, the screen closes at once and only shows the tip from
        // showNoNetworkTip.
        if (!isLoggedIn())
        {
            finish();
            showNoNetworkTip();
        }
        else
        {
            setContentView(R.layout.act_shop_pingjia_list_new);

            // Slides in from the right; finish plays the mirrored pair of animations.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

            // 初始化沉浸式状态栏
            ActivityHelper helper = new ActivityHelper();
            helper.bind(this);
            initImmersionBar(helper);

            // Registers in the application's activity list; finish removes it again.
            MyApplication.getInstance().addActivity(this);

            instance = this;

            currentTab = EVAL_TAG_JINGXUAN; // 默认已选中"精选评论"

            Intent intent = getIntent();
            //sid,(string) 商店id
            //pid,(string)
            //rid,(string) 为空时为"-1"
            //catid,(string) 为空时为"0"
            //shopName,(string) 商店名
            //cookbook,(string) 推荐菜,以"|"分隔
            //shareTitle,(string) 分享标题
            //shareContent,(string) 分享简介
            //shareUrl,(string) 分享链接
            //sharePic,(string) 分享图片
            //shopItem,(object) 店铺信息
            //haveJingxuan,(boolean) 是否有精选评论
            //review_num,(string) 点评数量
            //digest_num,(string) 精选点评数量
            shopId = intent.getStringExtra("sid");
            productId = intent.getStringExtra("pid");
            rid = intent.getStringExtra("rid");
            if (AppUtils.isBlank(rid))
            {
                rid = "-1";
            }
            catId = intent.getStringExtra("catid");
            if (AppUtils.isBlank(catId))
            {
                catId = "0";
            }
            shopName = intent.getStringExtra("shopName");
            cookbook = intent.getStringExtra("cookbook");
            // The split is a regex on a literal pipe, so "Fish|Tofu|Rice" gives three names, and a
            // trailing "|" adds no empty entry because String.split drops trailing empty strings.
            if (AppUtils.isNotBlank(cookbook))
                cookbookNames = cookbook.split("\\|");

            shareTitle = intent.getStringExtra("shareTitle");
            shareContent = intent.getStringExtra("shareContent");
            shareUrl = intent.getStringExtra("shareUrl");
            sharePic = intent.getStringExtra("sharePic");

            shopItem = (MapPoi) intent.getSerializableExtra("shopItem");
            haveJingxuan = intent.getBooleanExtra("haveJingxuan", false);
            // Note the mapping: review_num goes into jingxuanNumString and digest_num into
            // pingjiaNumString, and each blank value becomes "0".
            jingxuanNumString = intent.getStringExtra("review_num");
            if (AppUtils.isBlank(jingxuanNumString))
            {
                jingxuanNumString = "0";
            }
            pingjiaNumString = intent.getStringExtra("digest_num");
            if (AppUtils.isBlank(pingjiaNumString))
            {
                pingjiaNumString = "0";
            }

            // Preference store read for uid, loginautokey, logintype and userSessionID in the
            // login checks.
            userStore = new PrefsStore(this);

            // initViews must run before setupViewPager, which uses viewPager, scrollableLayout and
            // the tab views that initViews binds.
            initViews();
            setupViewPager();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Marks the screen as gone for pending callbacks and drops the static reference.
        destroyed = true;
        instance = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Umeng analytics pairs onPause and onResume for each screen to record the time spent on
        // the page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        // savedState comes from the base class; when it is non-null, the loading indicator is left
        // as it is.
        if (this.savedState != null)
            return;

        dismissLoading();
    }

    @Override
    public void finish()
    {
        // Unregisters from the app-wide activity list before finishing; the transition is
        // overridden after super.finish so the exit slides toward the right.
        MyApplication.getInstance().removeActivity(ShopPingjiaList_New.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so that share flows opened from this screen
        // receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化界面布局控件
     */
    public final void initViews()
    {
        // Binds the views of act_shop_pingjia_list_new and attaches this activity as their click
        // listener; it runs once from onCreate after setContentView, because findViewById finds
        // nothing before the layout is set.
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        //左边返回按钮
        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        //右边评价按钮
        pingjiaButton = (RelativeLayout) findViewById(R.id.btn_pingjia);
        pingjiaButton.setOnClickListener(this);
        pingjiaButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        // shopName is rendered as HTML, so entities or tags in it are interpreted rather than
        // shown as literal text.
        titleView.setText(Html.fromHtml(shopName));
        tuijianDesc = (TextView) findViewById(R.id.tv_tuijian_desc);
        tuijianCaiDesc = (TextView) findViewById(R.id.tv_tuijian_cai_desc);
        tuijianCaiNoLayout = (LinearLayout) findViewById(R.id.ll_tuijian_cai_no);
        tuijianCaiNoLayout.setOnClickListener(this);
        tuijianCaiFlow = (FlowLayoutViewCenter) findViewById(R.id.flow_layout_tuijian_cai);
        // Limits the dish flow to two rows.
        tuijianCaiFlow.setMaxLine(2);

        // Only the hint text depends on whether productId matches the category code at index 1;
        // the heading is the same in both branches.
        if (productId.equals(FilterOptions2.mainCategoryCodes[1]))
        {
            tuijianDesc.setText("网友推荐");
            tuijianCaiDesc.setText("添加推荐菜换取");
        }
        else
        {
            tuijianDesc.setText("网友推荐");
            tuijianCaiDesc.setText("添加推荐换取");
        }
        // Shows either the empty-state prompt or the dish flow, never both.
        if (cookbookNames != null && cookbookNames.length > 0)
        {
            tuijianCaiNoLayout.setVisibility(View.GONE);
            tuijianCaiFlow.setVisibility(View.VISIBLE);
            populateTuijianCai();
        }
        else
        {
            tuijianCaiNoLayout.setVisibility(View.VISIBLE);
            tuijianCaiFlow.setVisibility(View.GONE);
        }

        jingxuanLayout = (LinearLayout) findViewById(R.id.ll_jingxuan);
        jingxuanLayout.setOnClickListener(this);
        jingxuanText = (TextView) findViewById(R.id.tv_jingxuan);
        jingxuanNum = (TextView) findViewById(R.id.tv_jingxuan_num);
        // The jingxuan tab shows pingjiaNumString, which comes from digest_num; for example,
        // digest_num "12" displays as "(12)".
        jingxuanNum.setText("(" + pingjiaNumString + ")");
        jingxuanLine = (TextView) findViewById(R.id.tv_jingxuan_line);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        allLayout.setOnClickListener(this);
        allText = (TextView) findViewById(R.id.tv_all);
        allNum = (TextView) findViewById(R.id.tv_all_num);
        // The all tab shows jingxuanNumString, which comes from review_num.
        allNum.setText("(" + jingxuanNumString + ")");
        allLine = (TextView) findViewById(R.id.tv_all_line);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        btnLayout1 = (LinearLayout) findViewById(R.id.ll_btn_1);
        btnLayout1.setOnClickListener(this);
        btnLayout2 = (LinearLayout) findViewById(R.id.ll_btn_2);
        btnLayout2.setOnClickListener(this);
        addTuijianCaiLayout = (RelativeLayout) findViewById(R.id.rl_add_tuijiancai);
        addTuijianCaiLayout.setOnClickListener(this);

    }

    /**
     * 风格切换
     *
     * @param tab
     */
    public final void updateTabStyle(String tab)
    {
        // The chosen tab gets the yellow resource color, bold text and a visible underline, while
        // the other gets opaque gray 0xff999999; any value other than the two constants leaves all
        // styles untouched.
        int textSelected = getResources().getColor(R.color.yellow_color_new);
        int textNormal = 0xff999999;
        if (tab.equals(EVAL_TAG_JINGXUAN))
        {
            jingxuanText.setTextColor(textSelected);
            jingxuanNum.setTextColor(textSelected);
            allText.setTextColor(textNormal);
            allNum.setTextColor(textNormal);
            jingxuanLine.setVisibility(View.VISIBLE);
            allLine.setVisibility(View.INVISIBLE);
            // setFakeBoldText bolds through the Paint, so no bold typeface is needed.
            jingxuanText.getPaint().setFakeBoldText(true);
            jingxuanNum.getPaint().setFakeBoldText(true);
            allText.getPaint().setFakeBoldText(false);
            allNum.getPaint().setFakeBoldText(false);
        }
        else if (tab.equals(EVAL_TAG_ALL))
        {
            jingxuanText.setTextColor(textNormal);
            jingxuanNum.setTextColor(textNormal);
            allText.setTextColor(textSelected);
            allNum.setTextColor(textSelected);
            jingxuanLine.setVisibility(View.INVISIBLE);
            allLine.setVisibility(View.VISIBLE);
            jingxuanText.getPaint().setFakeBoldText(false);
            jingxuanNum.getPaint().setFakeBoldText(false);
            allText.getPaint().setFakeBoldText(true);
            allNum.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * 显示推荐菜列表
     */
    public final void populateTuijianCai()
    {
        String[] foodNames = null;

        // Removes the old chips first so that a repeat call does not duplicate dishes.
        tuijianCaiFlow.removeAllViews();
        if (cookbookNames != null && cookbookNames.length > 0)
        {
            foodNames = cookbookNames;
            for (int i = 0; i < foodNames.length; ++i)
            {
                // Inflates one item layout per name, so the names "A|B" give the flow two chips.
                View view = View.inflate(this, R.layout.include_shop_detail_tuijiancai_item, null);
                TextView text = (TextView) view.findViewById(R.id.tv_cai);
                text.setText(foodNames[i]);
                tuijianCaiFlow.addView(view);
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    public final void setupViewPager()
    {
        // Styles the tabs for currentTab before the pages exist, so the header is correct even
        // before any page callback.
        updateTabStyle(currentTab);
        //创建两个子页面的实例
        pageViews = new ArrayList<View>();
        // Page 0 is the jingxuan list (argument "1") and page 1 the all list (argument "2"); this
        // order must match the position checks in PageChangeListener and the setCurrentItem
        // indexes in onClick.
        jingxuanFragment = new ShopReviewList(this, this.shopId, this.productId, this.shopName, this.rid, "1", this.catId);
        pageViews.add(jingxuanFragment.getRootView());
        allFragment = new ShopReviewList(this, this.shopId, this.productId, this.shopName, this.rid, "2", this.catId);
        pageViews.add(allFragment.getRootView());

        SearchViewPagerAdapter adapter = new SearchViewPagerAdapter();
        adapter.setViews(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener( new PageChangeListener() );
        // Only the first page loads up front; the second loads on its first selection through
        // loadIfEmpty.
        jingxuanFragment.loadIfEmpty();
        // The header scroller follows the first list unless haveJingxuan switches it to the second
        // below.
        scrollableLayout.setCurrentScrollableContainer(jingxuanFragment);
        if (!haveJingxuan)
        {
            // The page listener is already registered, so a selection callback from this jump can
            // switch currentTab to all and load the second list.
            viewPager.setCurrentItem(1);
            scrollableLayout.setCurrentScrollableContainer(allFragment);
        }

        scrollableLayout.setOnScrollListener ( new SubScrollListener() );
        // The direction listener toggles the pager's touch mode; see SubOnScrollDirectListener.
        scrollableLayout.setOnScrollDirectListener( new SubOnScrollDirectListener() );
    }

    /**
     * Entry point of the review button: it checks isLoggedIn, pending flags, stored credentials
     * and account type, then runs an automatic login and on success calls checkAndPostPingjia; any
     * pending login or submission makes repeated taps return at once.
     */
    public final void checkLoginAndBind()
    {
        // 检查是否登陆
        if (!isLoggedIn())
        {
            showNoNetworkTip();
            return;
        }
        if (loginPending)
            return;

        if (submitting)
            return;

        // A missing uid or loginautokey opens LoginAct and stops; nothing resumes on this screen
        // afterwards.
        if (userStore.get("uid").equals("") || userStore.get("loginautokey").equals(""))
        {
            //跳转到登录界面
            Intent loginIntent = new Intent(this, LoginAct.class);
            startActivity(loginIntent);
            return;
        }

        // 第三方用户
        if (!userStore.get("logintype").equals(""))
        {
            // A non-empty logintype opens BindingSkipAct instead of continuing to the review flow.
            Intent intent = new Intent();
            intent.setClass(this, BindingSkipAct.class);
            startActivity(intent);
            return;
        }

        // Set before the async call; each handled result, what 0 to 3, clears it again.
        loginPending = true;
        // 检查自动登陆
        AppUtils.autoLogin(this, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Once the screen is destroyed, the callback returns without clearing
                // loginPending, since nothing here will run again.
                if (destroyed)
                    return;
                switch (msg.what)
                {
                    case 0: // 有错误信息返回
                        showToast(msg.getData().getString("errorStr"));
                        loginPending = false;
                        break;
                    case 1: // 网络超时
                        showToast("请求超时，请检查网络后重试");
                        loginPending = false;
                        break;
                    case 2: // 自动登陆成功或者已经是登陆状态
                        loginPending = false;
                        if (destroyed)
                            return;
                        // Goes on to the server-side permission check only after a successful
                        // automatic login.
                        checkAndPostPingjia();
                        break;
                    case 3: // 自动登录失败

                        showToast(msg.getData().getString("errorStr"));
                        loginPending = false;
                        break;
                }
            }
        });
    }

    /**
     * Same guard chain as checkLoginAndBind but without the submitting check; after a successful
     * automatic login it opens ShopTuijianCaiAct_Add with sid, pid and shopName.
     */
    public final void checkLoginAndOpenTuijianCai()
    {
        // 检查是否登陆
        if (!isLoggedIn())
        {
            showNoNetworkTip();
            return;
        }
        if (loginPending)
            return;

        if (userStore.get("uid").equals("") || userStore.get("loginautokey").equals(""))
        {
            //跳转到登录界面
            Intent loginIntent = new Intent(this, LoginAct.class);
            startActivity(loginIntent);
            return;
        }

        // 第三方用户
        if (!userStore.get("logintype").equals(""))
        {
            Intent intent = new Intent();
            intent.setClass(this, BindingSkipAct.class);
            startActivity(intent);
            return;
        }

        loginPending = true;
        // 检查自动登陆
        AppUtils.autoLogin(this, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (destroyed)
                    return;
                switch (msg.what)
                {
                    case 0: // 有错误信息返回
                        showToast(msg.getData().getString("errorStr"));
                        loginPending = false;
                        break;
                    case 1: // 网络超时
                        showToast("请求超时，请检查网络后重试");
                        loginPending = false;
                        break;
                    case 2: // 自动登陆成功或者已经是登陆状态
                        loginPending = false;
                        if (destroyed)
                            return;
                        Intent intent = new Intent();
                        intent.putExtra("sid", shopId);
                        intent.putExtra("pid", productId);
                        intent.putExtra("shopName", shopName);
                        intent.setClass(ShopPingjiaList_New.this, ShopTuijianCaiAct_Add.class);
                        startActivity(intent);
                        break;
                    case 3: // 自动登录失败

                        showToast(msg.getData().getString("errorStr"));
                        loginPending = false;
                        break;
                }
            }
        });
    }

    /**
     * 检查是否有写评价的权限
     */
    public void checkAndPostPingjia()
    {
        // 检查是否登陆
        if (!isLoggedIn())
        {
            showNoNetworkTip();
            return;
        }
        // Runs one request at a time: submitting is set before the POST and cleared in each
        // callback path, and on the forceloginauto path it stays set until that login answers.
        if (submitting)
            return;

        submitting = true;

        // The request body carries the shop id, the current session id, type "1" and the
        // controlAction that selects the server action, and is sent through
        // HttpHelper.postDefault.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", shopId);
        params.put("sessionid", userStore.get("userSessionID"));
        params.put("type", "1");
        params.put("controlAction", "dianpu/saveGuestbook5.8.6");
        HttpHelper.postDefault(this, params, 0, new ResultCallback()
        {
            @Override
            public void handleErrorStr(String errorStr)
            {
                submitting = false;
                // forceRelogin wipes the stored login keys and session, so the guards in
                // checkLoginAndBind send the user to LoginAct next time, and it also opens
                // LoginAct now.
                if (errorStr.equals("forceRelogin"))// 需要重新登录
                {
                    userStore.put("loginautokey", "");
                    userStore.put("uid", "");
                    userStore.put("user_name", "");
                    userStore.put("userSessionID", "");
                    startActivity(new Intent(ShopPingjiaList_New.this, LoginAct.class));
                }
                else if (errorStr.equals("forceloginauto"))// 需要自动登录
                {
                    // Clears only the session and runs the automatic login again; on success the
                    // handler calls this method again with the new session, and submitting stays
                    // true in between so taps cannot overlap.
                    userStore.put("userSessionID", "");
                    submitting = true;
                    AppUtils.autoLogin(ShopPingjiaList_New.this, new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);
                            // Cleared before the destroyed check, so the flag is reset whatever
                            // the outcome.
                            submitting = false;
                            if (destroyed)
                                return;
                            switch (msg.what)
                            {
                                case 0: // 有错误信息返回
                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                                case 1: // 网络超时
                                    showToast("请求超时，请检查网络后重试");
                                    break;
                                case 2: // 自动登陆成功或者已经是登陆状态
                                    checkAndPostPingjia();
                                    break;
                                case 3: // 自动登录失败

                                    showToast(msg.getData().getString("errorStr"));
                                    break;
                            }
                        }
                    });
                }
                else
                {
                    showToast(errorStr);
                }
            }

            @Override
            public void handleOkResult(JSONObject data)
            {
                // JSONObject.isNull is true when "save" is absent or JSON null, which this code
                // treats as no review yet; any other value shows the already-reviewed toast.
                if (data.isNull("save"))
                {
                    Intent intent = new Intent();
                    intent.setClass(ShopPingjiaList_New.this, PostPingjia.class);
                    intent.putExtra("sid", shopId);
                    intent.putExtra("pid", productId);
                    intent.putExtra("shopName", shopName);
                    // Opens the editor with an empty ProfileRecord and an empty picture list for a
                    // fresh review, tagged as coming from shop_detail, then closes this list.
                    intent.putExtra("publishBean", new ProfileRecord());
                    intent.putExtra("picList", new ArrayList());
                    intent.putExtra("from", "shop_detail");
                    startActivity(intent);
                    finish();
                }
                else
                    showToast("您已经点评过！");
                // Reset after both branches, so the next tap can check again.
                submitting = false;
            }

            @Override
            public void handleUnknowResult(String resultStr)
            {
                // Shows the raw server string when the result fits no known shape.
                showToast(resultStr);
                submitting = false;
            }

            @Override
            public void handleTimeOut()
            {
                showToast("请求超时，请检查网络后再试");
                submitting = false;
            }
        });
    }

    /**
     * Keeps currentTab, the header's scroll target, lazy loading and tab styling in step with the
     * visible page; positions other than 0 and 1 leave currentTab unchanged.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageSelected(int position)
        {
            // 让自己的孩子拥有滚动控制权
            if (position == 0)
            {
                currentTab = EVAL_TAG_JINGXUAN;
                scrollableLayout.setCurrentScrollableContainer(jingxuanFragment);
            }
            else if (position == 1)
            {
                currentTab = EVAL_TAG_ALL;
                scrollableLayout.setCurrentScrollableContainer(allFragment);
            }
            // Loads the selected page's list only when it is empty, so swiping back and forth does
            // not fetch again.
            if (currentTab.equals(EVAL_TAG_JINGXUAN))
            {
                jingxuanFragment.loadIfEmpty();
            }
            else if (currentTab.equals(EVAL_TAG_ALL))
            {
                allFragment.loadIfEmpty();
            }
            updateTabStyle(currentTab);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
    }

    /**
     * Receives header scroll offsets but does nothing with them.
     */
    private class SubScrollListener implements HeaderViewPager.OnScrollListener
    {
        @Override
        public void onScroll(int x, int y)
        {

        }
    }

    private class SubOnScrollDirectListener implements HeaderViewPager.OnScrollDirectListener
    {
        @Override
        public void onScrollDirect(boolean isOnTop)
        {
            // Passes the inverse of isOnTop, so the pager's touch mode flips whenever the header
            // reaches or leaves the top.
            viewPager.setViewTouchMode(!isOnTop);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A tab tap does nothing when that tab is already current; otherwise it sets currentTab,
        // moves the pager and restyles, which the page listener may repeat with the same values.
        switch (v.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ll_all://全部评论
                if (!currentTab.equals(EVAL_TAG_ALL))
                {
                    currentTab = EVAL_TAG_ALL;
                    viewPager.setCurrentItem(1);
                    updateTabStyle(currentTab);
                }
                break;
            case R.id.ll_jingxuan://精选评论
                if (!currentTab.equals(EVAL_TAG_JINGXUAN))
                {
                    currentTab = EVAL_TAG_JINGXUAN;
                    viewPager.setCurrentItem(0);
                    updateTabStyle(currentTab);
                }
                break;
            case R.id.btn_pingjia:
                // The review button starts the login-check chain that ends in checkAndPostPingjia.
                checkLoginAndBind();
                break;
            case R.id.ll_tuijian_cai_no:
            // The empty-state prompt and the add button both lead to the same add-dish flow.
            case R.id.rl_add_tuijiancai:
                // 添加推荐菜
                checkLoginAndOpenTuijianCai();
                break;
            default:
                break;
        }

    }
}
