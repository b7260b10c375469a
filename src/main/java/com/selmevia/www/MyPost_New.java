/*
 * Provides the "my posts" menu screen with six entries that each open a post list of a given type.
 * Tapping an entry first calls isLoggedIn(); when that is false, a tip is shown and nothing else
 * happens. When no uid or loginautokey is stored, the login screen opens instead. Otherwise
 * AppUtils.autoLogin runs with a Handler whose callback opens MyPostList_New or MyPostList_Person
 * with a "type" extra. The loading and destroyed flags are shared by all six callbacks.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.PrefsStore;

/**
 * Registers itself as the click listener for the back button and all six entries, so onClick
 * dispatches on the view id.
 */
public class MyPost_New extends BaseActivity implements View.OnClickListener{
	public TextView titleView;
	public RelativeLayout leftButton, rightButton;
	/**
	 * Created in onCreate and read on every entry tap for the stored "uid" and "loginautokey"
	 * values.
	 */
	public PrefsStore userSession;
	/**
	 * loading is shared by all entries, so while one autoLogin is pending, taps on any entry are
	 * ignored until its handler runs; destroyed stops a late callback from showing toasts or
	 * starting activities after onDestroy.
	 */
	public boolean loading = false, destroyed = false;
	
	public RelativeLayout personLayout;
	public RelativeLayout yellowPageLayout;
	public RelativeLayout reviewLayout;
	public RelativeLayout forumLayout;
	public RelativeLayout shopRenlingLayout;
	public RelativeLayout shopLayout;

	@Override
	public void finish() {
		// Undoes the addActivity registration made in onCreate before the activity actually
		// finishes.
		MyApplication.getInstance().removeActivity(MyPost_New.class);
		super.finish();
		// Mirrors the entry animation set in onCreate (in from right, out to left) so the screen
		// slides back out the way it came.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onClick(View v) {
		// Each case below repeats one pattern and differs only in the target list activity and the
		// "type" extra it passes.
		switch(v.getId()){
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.rl_forum:
			// Runs before the stored-credential check, so a false result short-circuits the tap
			// even when credentials exist.
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				// Either empty value is enough to send the user to LoginAct, and no autoLogin call
				// is made in that case.
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				// Set before the call and cleared first thing in the handler, whatever the result
				// code.
				loading = true;
				// The Handler is created on the UI thread inside onClick, so handleMessage runs on
				// that thread and may touch views.
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						// loading has already been cleared, but no UI work is done once the
						// activity is gone.
						if(destroyed)
							return;
						// Codes 0 and 3 both show the "errorStr" string from the message data, 1
						// shows a fixed timeout toast, and 2 means success; any other code does
						// nothing.
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_New.class);
							// "forum" is the value read by MyPostList_New; the person and
							// yellow-page entries use MyPostList_Person instead.
							intent.putExtra("type", "forum");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;
		case R.id.rl_person:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				loading = true;
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						if(destroyed)
							return;
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_Person.class);
							// Unlike the other entries, this one sends the literal "个人" to
							// MyPostList_Person.
							intent.putExtra("type", "个人");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;
		case R.id.rl_pingjia:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				loading = true;
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						if(destroyed)
							return;
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_New.class);
							// The review entry reuses MyPostList_New with type "shop_pingjia".
							intent.putExtra("type", "shop_pingjia");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;
		case R.id.rl_shop:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				loading = true;
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						if(destroyed)
							return;
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_New.class);
							// Plain shop posts use type "shop" on MyPostList_New.
							intent.putExtra("type", "shop");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;
		case R.id.rl_shop_renling:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				loading = true;
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						if(destroyed)
							return;
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_New.class);
							// Same list activity as the shop entry, but with type "shop_renling".
							intent.putExtra("type", "shop_renling");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;	
		case R.id.rl_yellowpage:
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			//检查是否已经登录，若没有，跳到登录页面
			if(userSession.get("uid").equals("") || userSession.get("loginautokey").equals("")){//如果没有保留登录信息，需要先登录
				Intent intent = new Intent(MyPost_New.this, LoginAct.class);
				startActivity(intent);
			}else if(!loading){
				loading = true;
				AppUtils.autoLogin(MyPost_New.this, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loading = false;
						if(destroyed)
							return;
						switch(msg.what){
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							Intent intent = new Intent();
							intent.setClass(MyPost_New.this, MyPostList_Person.class);
							// Shares MyPostList_Person with the person entry, told apart only by
							// the "黄页" type value.
							intent.putExtra("type", "黄页");
							startActivity(intent);
							break;
						case 3:
							Bundle data = msg.getData();
							showToast(data.getString("errorStr"));
							break;
						}
					}
				});
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a restore, the method returns right after super.onCreate, so the layout,
		// registration, userSession and views below are not set up.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_my_post_new);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		// Paired with removeActivity in finish.
		MyApplication.getInstance().addActivity(this);
		userSession = new PrefsStore(MyPost_New.this);
		// Both flags are reset here so every new instance starts ready to accept taps.
		loading = false;
		destroyed = false;
		// Must come after setContentView, since it looks up views by id in that layout.
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy, so any autoLogin callback still in the queue sees it and
		// returns early.
		destroyed = true;
	}
	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause call pairs with the onResume call below to bound the time this
		// screen is visible.
		MobclickAgent.onPause(this);// 友盟提供
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟提供
	}
	public final void initViews(){
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout)findViewById(R.id.btn_right);
		// INVISIBLE keeps the right button's space in the title bar, so the title stays centred
		// without an action on the right.
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的发布");
		
		// Each entry's id must match a case in onClick; an entry that is wired here but has no
		// case does nothing when tapped.
		personLayout = (RelativeLayout)findViewById(R.id.rl_person);
		personLayout.setOnClickListener(this);
		yellowPageLayout = (RelativeLayout)findViewById(R.id.rl_yellowpage);
		yellowPageLayout.setOnClickListener(this);
		reviewLayout = (RelativeLayout)findViewById(R.id.rl_pingjia);
		reviewLayout.setOnClickListener(this);
		forumLayout = (RelativeLayout)findViewById(R.id.rl_forum);
		forumLayout.setOnClickListener(this);
		shopRenlingLayout = (RelativeLayout)findViewById(R.id.rl_shop_renling);
		shopRenlingLayout.setOnClickListener(this);
		shopLayout = (RelativeLayout)findViewById(R.id.rl_shop);
		shopLayout.setOnClickListener(this);
	}
}
