/*
 * Presents six favorite categories and, on a tap, opens MyFavoriteList with a "type" extra naming
 * the tapped category. Each category click passes through the same gates in order. First comes the
 * inherited isLoggedIn check, then a reentry guard on the loading flag. Next, "uid" and
 * "loginautokey" must be stored in PrefsStore, or LoginAct opens, and "logintype" must be empty,
 * or a ConfirmDialog offers BindingSkipAct. Only then is loading set and AppUtils.autoLogin called
 * with a main-thread Handler, whose reply code either toasts an error or launches the list. The
 * click path and those later replies share the loading and destroyed fields through the static
 * checkDestroyed and setLoading helpers.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;

import app.util.PrefsStore;
import util.AppUtils;

/**
 * Activity that is also the click listener for the back button and all six category rows, so
 * onClick dispatches on the clicked view's id.
 */
public class MyFavorite extends BaseActivity implements OnClickListener{
    
    // 左右按钮
    public RelativeLayout leftButton;
    /**
     * Right header slot; initViews hides it with INVISIBLE, which keeps its layout space, and
     * attaches no listener, so it never reaches onClick.
     */
    public RelativeLayout rightButton;
    public TextView titleView;
    
    /**
     * Category rows; each is registered with this activity as listener, and its id selects the
     * onClick branch and the "type" extra passed on: news, person, yellowpage, dianpu, forum or
     * bangdan.
     */
    public RelativeLayout newsLayout;
    public RelativeLayout personLayout;
    public RelativeLayout yellowPageLayout;
    public RelativeLayout dianpuLayout;
    public RelativeLayout forumLayout;
    public RelativeLayout bangdanLayout;
    
    /**
     * Read in every category branch for the "uid", "loginautokey" and "logintype" values that
     * decide between login, binding and the autoLogin request; it is created in onCreate and stays
     * null until then.
     */
    public PrefsStore prefs;
    /**
     * True from the moment a branch calls AppUtils.autoLogin until its handler processes reply
     * code 0, 1, 2 or 3; while true, every category tap returns early, so at most one request is
     * pending at a time.
     */
    public boolean loading = false;
    /**
     * Set in onDestroy and read by the reply handlers through checkDestroyed, so a reply arriving
     * after the activity is gone neither toasts nor starts a new screen.
     */
    public boolean destroyed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the activity is recreated from saved state, the method stops here: no layout is
        // set, initViews does not run and the view fields and prefs stay null.
        if(savedInstanceState != null)
            return;
        
        setContentView(R.layout.act_my_favorite);
        // Slide-in pair for entering; finish plays the mirrored pair on exit.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);
        // Registers this instance in the application-wide activity list; finish removes it again
        // by class.
        MyApplication.getInstance().addActivity(MyFavorite.this);
        
        prefs = new PrefsStore(MyFavorite.this);
        // Both flags are reset explicitly on each fresh creation, matching their field
        // initialisers.
        loading = false;
        destroyed = false;
        initViews();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set after the superclass call; handlers that run later see it and return
        // before touching the UI.
        destroyed = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics pairs this call with the onResume one below to track time on this page,
        // so each must stay in its matching lifecycle callback.
        MobclickAgent.onPause(MyFavorite.this);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(MyFavorite.this);
    }


    /**
     * Looks up the header views and the six category rows and points every clickable one at this
     * activity; it must run after setContentView, since findViewById searches the content set
     * there.
     */
    public final void initViews(){
        // 左右按钮
        leftButton = (RelativeLayout)this.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (RelativeLayout)this.findViewById(R.id.btn_right);
        rightButton.setVisibility(View.INVISIBLE);
        
        // 标题
        titleView = (TextView)this.findViewById(R.id.tv_title);
        titleView.setText("我的收藏");
        
        // 新闻收藏
        newsLayout = (RelativeLayout)this.findViewById(R.id.rl_news);
        newsLayout.setOnClickListener(this);
        
        // 个人收藏
        personLayout = (RelativeLayout)this.findViewById(R.id.rl_person);
        personLayout.setOnClickListener(this);
        
        // 黄页收藏
        yellowPageLayout = (RelativeLayout)this.findViewById(R.id.rl_yellowpage);
        yellowPageLayout.setOnClickListener(this);
        
        // 店铺收藏
        dianpuLayout = (RelativeLayout)this.findViewById(R.id.rl_dianpu);
        dianpuLayout.setOnClickListener(this);
        
        // 论坛收藏
        forumLayout = (RelativeLayout)this.findViewById(R.id.rl_forum);
        forumLayout.setOnClickListener(this);
        
        // 排行榜
        bangdanLayout = (RelativeLayout)this.findViewById(R.id.rl_bangdan);
        bangdanLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Undoes the addActivity from onCreate before the activity finishes.
        MyApplication.getInstance().removeActivity(MyFavorite.class);
        super.finish();
        // The exit animation is applied right after super.finish, the order Android needs for
        // overridePendingTransition to affect the closing transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
    
    /**
     * Every category branch checks the loading guard before the stored login values, so a tap
     * during a pending request opens neither LoginAct nor the binding dialog.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // 返回按钮
        case R.id.btn_left:
            // The back button goes through the overridden finish, so the activity-list removal and
            // reverse animation apply here too.
            finish();
            break;
        case R.id.rl_news:  // 新闻收藏
            
            // A failing inherited isLoggedIn check shows the inherited no-network tip and stops
            // before the loading flag is touched.
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            // An empty stored uid or loginautokey sends the user to LoginAct instead of
            // requesting; loading stays false, so the row can be tapped again on return.
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            // A non-empty "logintype" blocks the request: the positive button opens
            // BindingSkipAct, the negative one only dismisses, and in both cases loading remains
            // false.
            if( !prefs.getString("logintype").equals("") ){
	        	// A new dialog is built for each tap; the final local lets both button listeners
	        	// dismiss that same instance.
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            // Raised before the asynchronous call, so any tap arriving before the reply is stopped
            // by the guard above.
            loading = true;
            // The Handler is built with the no-argument constructor on the UI thread, so it binds
            // to the main Looper and handleMessage runs on the main thread, where showToast and
            // startActivity may be called.
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    
                    // Checked first, so a reply arriving after onDestroy changes nothing; in that
                    // case loading is left as it was.
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    // Codes 0 and 3 both show the "errorStr" string from the message's Bundle,
                    // code 1 shows a fixed timeout toast and code 2 opens the list; each of these
                    // four clears loading, while any other code leaves it set.
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        showToast(errorStr);
                        setLoading(MyFavorite.this, false);
                        
                        break;
                    case 1:
                        showToast("请求超时，请检查网络后重试");
                        setLoading(MyFavorite.this, false);
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        if(checkDestroyed(MyFavorite.this))
                            return;
                        // Success path: the list screen starts with type "news"; each other
                        // category branch passes its own type string at this point.
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "news"); // 收藏新闻
                        startActivity(intent);
                        break;
                    case 3:
                        String errorStr2 = msg.getData().getString("errorStr");
                        showToast(errorStr2);
                        setLoading(MyFavorite.this, false);
                        break;
                    }
                }
            });
            
            break;
        // Same gate chain and reply handling as the news branch, with "person" as the type extra
        // and no second destroyed check before starting the list.
        case R.id.rl_person:    // 个人收藏
            
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            if( !prefs.getString("logintype").equals("") ){
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            loading = true;
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    super.handleMessage(msg);
                    
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        showToast(errorStr);
                        setLoading(MyFavorite.this, false);
                        break;
                    case 1: // 请求超时
                        showToast("请求超时，请检查网络后重试");
                        setLoading(MyFavorite.this, false);
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "person"); // 收藏个人
                        startActivity(intent);
                        
                        break;
                    case 3:
                        setLoading(MyFavorite.this, false);
                        String errorStr3 = msg.getData().getString("errorStr");
                        showToast(errorStr3);
                        break;
                    }
                }
            });
            
            break;
        // Same flow for the yellow-page row, passing type "yellowpage".
        case R.id.rl_yellowpage:    // 黄页收藏
            
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            if( !prefs.getString("logintype").equals("") ){
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            loading = true;
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    super.handleMessage(msg);
                    
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    // Here loading is cleared before each toast; both run within the same
                    // main-thread message, so the order makes no visible difference.
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        setLoading(MyFavorite.this, false);
                        showToast(errorStr);
                        break;
                    case 1: // 请求超时
                        setLoading(MyFavorite.this, false);
                        showToast("请求超时，请检查网络后重试");
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "yellowpage"); // 收藏黄页
                        startActivity(intent);
                        break;
                    case 3:
                        setLoading(MyFavorite.this, false);
                        String errorStr3 = msg.getData().getString("errorStr");
                        showToast(errorStr3);
                        break;
                    }
                }
            });
            
            break;
        // Same flow for the dianpu row, passing type "dianpu".
        case R.id.rl_dianpu:    // 店铺收藏   
            
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            if( !prefs.getString("logintype").equals("") ){
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            loading = true;
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    super.handleMessage(msg);
                    
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        showToast(errorStr);
                        setLoading(MyFavorite.this, false);
                        break;
                    case 1: // 请求超时
                        showToast("请求超时，请检查网络后重试");
                        setLoading(MyFavorite.this, false);
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        if(checkDestroyed(MyFavorite.this))
                            return;
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "dianpu"); // 收藏店铺
                        startActivity(intent);
                        break;
                    case 3:
                        String errorStr3 = msg.getData().getString("errorStr");
                        showToast(errorStr3);
                        setLoading(MyFavorite.this, false);
                        break;
                    }
                }
            });
            
            break;
        // Same flow for the forum row, passing type "forum".
        case R.id.rl_forum:
            
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            if( !prefs.getString("logintype").equals("") ){
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            loading = true;
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    super.handleMessage(msg);
                    
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        showToast(errorStr);
                        setLoading(MyFavorite.this, false);
                        break;
                    case 1: // 请求超时
                        showToast("请求超时，请检查网络后重试");
                        setLoading(MyFavorite.this, false);
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        if(checkDestroyed(MyFavorite.this))
                            return;
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "forum"); // 收藏论坛
                        startActivity(intent);
                        break;
                    case 3:
                        String errorStr3 = msg.getData().getString("errorStr");
                        showToast(errorStr3);
                        setLoading(MyFavorite.this, false);
                        break;
                    }
                }
            });
            
            break;
        // Last branch, passing type "bangdan"; with no default case, clicks on any other id leave
        // the switch without effect.
        case R.id.rl_bangdan:   // 排行榜收藏
            if(!this.isLoggedIn()){
                this.showNoNetworkTip();
                return;
            }
            
            // 请求未返回时，不可点击
            if(loading == true)
                return;
            
            if(prefs.getString("uid").equals("") || prefs.getString("loginautokey").equals("")){
                startActivity(new Intent(MyFavorite.this, LoginAct.class));
                return;
            }
            if( !prefs.getString("logintype").equals("") ){
	        	final ConfirmDialog dialog = new ConfirmDialog(MyFavorite.this);
				dialog.setMessage("必须绑定官方账号才能查看收藏信息,是否现在绑定？");
				dialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyFavorite.this, BindingSkipAct.class);
						startActivity(intent);
					}
				});
            	return;          	
            }
            
            loading = true;
            AppUtils.autoLogin(MyFavorite.this, new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    super.handleMessage(msg);
                    
                    if(checkDestroyed(MyFavorite.this))
                        return;
                    
                    // Example: a reply with what equal to 1 shows the timeout toast and sets
                    // loading to false, so the next tap on any row passes the guard again.
                    switch (msg.what) {
                    case 0:
                        String errorStr = msg.getData().getString("errorStr");
                        showToast(errorStr);
                        setLoading(MyFavorite.this, false);
                        break;
                    case 1: // 请求超时
                        showToast("请求超时，请检查网络后重试");
                        setLoading(MyFavorite.this, false);
                        break;
                    case 2:
                        setLoading(MyFavorite.this, false);
                        if(checkDestroyed(MyFavorite.this))
                            return;
                        Intent intent = new Intent();
                        intent.setClass(MyFavorite.this, MyFavoriteList.class);
                        intent.putExtra("type", "bangdan"); // 收藏排行榜
                        startActivity(intent);
                        break;
                    case 3:
                        String errorStr3 = msg.getData().getString("errorStr");
                        showToast(errorStr3);
                        setLoading(MyFavorite.this, false);
                        break;
                    }
                }
            });
            break;
        }
    }

    /**
     * Static accessor that lets the anonymous Handler subclasses read the destroyed flag of the
     * given instance; the writer (onDestroy) and the readers (the handlers) all run on the main
     * thread.
     */
    public static boolean checkDestroyed(MyFavorite favorite) {
        return favorite.destroyed;
    }

    /**
     * Writes the given value into the instance's loading flag and returns that same value; for
     * example, setLoading(this, false) returns false and reopens the rows to taps, and callers
     * here ignore the result.
     */
    public static boolean setLoading(MyFavorite favorite, boolean loading) {
        favorite.loading = loading;
        return loading;
    }
}
