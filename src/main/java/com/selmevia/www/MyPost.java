/*
 * Shows a "my posts" menu whose six rows each open MyPostList with a different "type" extra, after
 * checking the stored login state in PrefsStore. A tap first checks isLoggedIn(), then requires
 * non-empty "uid" and "loginautokey" values (otherwise LoginAct opens). For the first four rows, a
 * non-empty "logintype" raises a confirm dialog that leads to BindingSkipAct instead. Otherwise
 * AppUtils.autoLogin is called with a Handler, and only its success case starts MyPostList. The
 * shared flags requesting and destroyed keep one autoLogin call in flight and stop callbacks from
 * acting after onDestroy.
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

public class MyPost extends BaseActivity implements OnClickListener{
	public RelativeLayout btnLeft,btnRight;
	public TextView titleView;
	public PrefsStore session;
	/**
	 * Set just before any autoLogin call and cleared first thing in its Handler, so while a
	 * request is pending, taps on any of the six rows that reach the autoLogin branch do nothing.
	 */
	public boolean requesting = false;
	/**
	 * Set in onDestroy and read by every autoLogin Handler, so a reply that arrives after the
	 * activity is gone shows no toast and starts no activity.
	 */
	public boolean destroyed = false;
	/**
	 * Each of the six row views is bound in initViews, with this activity as the click listener,
	 * and is dispatched by its view id in onClick.
	 */
	public RelativeLayout personLayout,yellowPageLayout,pingjiaLayout,forumLayout,shopRenlingLayout,shopLayout;

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so the application-wide activity registry no longer
		// holds this screen once it closes.
		MyApplication.getInstance().removeActivity(MyPost.class);
		super.finish();
		// Called after super.finish() so the closing slide runs opposite to the entry animation
		// set in onCreate.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View v) {
		// All six rows run the same gate chain and differ only in the "type" extra they send to
		// MyPostList and in whether the "logintype" binding check applies.
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.rl_person:
			// When isLoggedIn() returns false, none of the session checks run, and
			// showNoNetworkTip() is called instead.
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					// Reached when either "uid" or "loginautokey" is an empty string; both must be
					// present before a binding check or an auto-login is tried.
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					// A non-empty "logintype" means the session came from a non-official login, so
					// the list is not opened; the user is asked to bind an account instead.
					if(!session.getString("logintype").equals("")){
						// The dialog's buttons each dismiss it themselves; "cancel" just closes
						// it, and "confirm" closes it and then opens BindingSkipAct.
						final ConfirmDialog dialog = new ConfirmDialog(MyPost.this);
						dialog.setMessage("必须绑定官方账号才能查看发布的信息,是否现在绑定？");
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
								Intent intent = new Intent();
								intent.setClass(MyPost.this,BindingSkipAct.class);
								MyPost.this.startActivity(intent);
							}
						});
					}else{
						// Guards against a second autoLogin while one is pending; without it,
						// repeated taps could open MyPostList more than once.
						if (!requesting) {
							requesting = true;
							// A Handler built with no arguments binds to the looper of the thread
							// creating it; here that is the UI thread in onClick, so handleMessage
							// can show toasts and start activities directly.
							AppUtils.autoLogin(MyPost.this, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									// Cleared before the destroyed check, so the flag is reset
									// even when the reply is dropped.
									requesting = false;
									if (destroyed) {
										return;
									}
									// Case 2 is the only one that opens MyPostList. Cases 0 and 3
									// show the "errorStr" string from the message data, case 1
									// shows a fixed timeout text, and any other value is ignored.
									switch (msg.what) {
									case 0:
										showToast(msg.getData().getString("errorStr"));
										break;
									case 1:
										// timeout error
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:
										//success
										Intent intent = new Intent();
										intent.setClass(MyPost.this,MyPostList.class);
										// MyPostList receives "person" here; the other rows send
										// "yellowpage", "shop_pingjia", "forum", "shop_renling"
										// and "shop".
										intent.putExtra("type","person");
										MyPost.this.startActivity(intent);
										break;
									case 3:
										//error str...
										showToast(msg.getData().getString("errorStr"));
										break;
									default:
										break;
									}
								}
							});
						}
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;
		// Same flow as the person row, including the binding dialog, but the success case opens
		// MyPostList with type "yellowpage".
		case R.id.rl_yellowpage:
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					if(!session.getString("logintype").equals("")){
						final ConfirmDialog dialog = new ConfirmDialog(MyPost.this);
						dialog.setMessage("必须绑定官方账号才能查看发布的信息,是否现在绑定？");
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
								Intent intent = new Intent();
								intent.setClass(MyPost.this,BindingSkipAct.class);
								MyPost.this.startActivity(intent);
							}
						});
					}else{
						if (!requesting) {
							requesting = true;
							AppUtils.autoLogin(MyPost.this, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									requesting = false;
									if (destroyed) {
										return;
									}
									switch (msg.what) {
									case 0:
										showToast(msg.getData().getString("errorStr"));
										break;
									case 1:
										// timeout error
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:
										//success
										Intent intent = new Intent();
										intent.setClass(MyPost.this,MyPostList.class);
										intent.putExtra("type","yellowpage");
										MyPost.this.startActivity(intent);
										break;
									case 3:
										//error str...
										showToast(msg.getData().getString("errorStr"));
										break;
									default:
										break;
									}
								}
							});
						}
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;
		// The binding dialog here asks about shop reviews rather than posts; on success MyPostList
		// gets type "shop_pingjia".
		case R.id.rl_pingjia:
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					if(!session.getString("logintype").equals("")){
						final ConfirmDialog dialog = new ConfirmDialog(MyPost.this);
						dialog.setMessage("必须绑定官方账号才能查看店铺评论,是否现在绑定？");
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
								Intent intent = new Intent();
								intent.setClass(MyPost.this,BindingSkipAct.class);
								MyPost.this.startActivity(intent);
							}
						});
					}else{
						if (!requesting) {
							requesting = true;
							AppUtils.autoLogin(MyPost.this, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									requesting = false;
									if (destroyed) {
										return;
									}
									switch (msg.what) {
									case 0:
										showToast(msg.getData().getString("errorStr"));
										break;
									case 1:
										// timeout error
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:
										//success
										Intent intent = new Intent();
										intent.setClass(MyPost.this,MyPostList.class);
										intent.putExtra("type","shop_pingjia");
										MyPost.this.startActivity(intent);
										break;
									case 3:
										//error str...
										showToast(msg.getData().getString("errorStr"));
										break;
									default:
										break;
									}
								}
							});
						}
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;
		// Uses the same dialog text as the review row; on success MyPostList gets type "forum".
		case R.id.rl_forum:
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					if(!session.getString("logintype").equals("")){
						final ConfirmDialog dialog = new ConfirmDialog(MyPost.this);
						dialog.setMessage("必须绑定官方账号才能查看店铺评论,是否现在绑定？");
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
								Intent intent = new Intent();
								intent.setClass(MyPost.this,BindingSkipAct.class);
								MyPost.this.startActivity(intent);
							}
						});
					}else{
						if (!requesting) {
							requesting = true;
							AppUtils.autoLogin(MyPost.this, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									requesting = false;
									if (destroyed) {
										return;
									}
									switch (msg.what) {
									case 0:
										showToast(msg.getData().getString("errorStr"));
										break;
									case 1:
										// timeout error
										showToast("请求超时，请检查网络后重试");
										break;
									case 2:
										//success
										Intent intent = new Intent();
										intent.setClass(MyPost.this,MyPostList.class);
										intent.putExtra("type","forum");
										MyPost.this.startActivity(intent);
										break;
									case 3:
										//error str...
										showToast(msg.getData().getString("errorStr"));
										break;
									default:
										break;
									}
								}
							});
						}
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;
		// Unlike the first four rows, this row and the shop row skip the "logintype" check, so a
		// session with non-empty uid and loginautokey goes straight to autoLogin.
		case R.id.rl_shop_renling:
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					if (!requesting) {
						requesting = true;
						AppUtils.autoLogin(MyPost.this, new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								requesting = false;
								if (destroyed) {
									return;
								}
								switch (msg.what) {
								case 0:
									showToast(msg.getData().getString("errorStr"));
									break;
								case 1:
									// timeout error
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									//success
									Intent intent = new Intent();
									intent.setClass(MyPost.this,MyPostList.class);
									// For example, with non-empty uid and loginautokey, no request
									// pending and a reply whose what is 2, MyPostList opens with
									// type "shop_renling".
									intent.putExtra("type","shop_renling");
									MyPost.this.startActivity(intent);
									break;
								case 3:
									//error str...
									showToast(msg.getData().getString("errorStr"));
									break;
								default:
									break;
								}
							}
						});
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;
		// Same flow as the shop_renling row: no binding check, and on success the type is "shop".
		case R.id.rl_shop:
			if(isLoggedIn()){
				//判断登录状态，如果需要绑定则进入绑定页面
				if((session.getString("uid").equals("")) || (session.getString("loginautokey").equals(""))){
					Intent loginIntent = new Intent(MyPost.this,LoginAct.class);
					MyPost.this.startActivity(loginIntent);
				}else{
					if (!requesting) {
						requesting = true;
						AppUtils.autoLogin(MyPost.this, new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								requesting = false;
								if (destroyed) {
									return;
								}
								switch (msg.what) {
								case 0:
									showToast(msg.getData().getString("errorStr"));
									break;
								case 1:
									// timeout error
									showToast("请求超时，请检查网络后重试");
									break;
								case 2:
									//success
									Intent intent = new Intent();
									intent.setClass(MyPost.this,MyPostList.class);
									intent.putExtra("type","shop");
									MyPost.this.startActivity(intent);
									break;
								case 3:
									//error str...
									showToast(msg.getData().getString("errorStr"));
									break;
								default:
									break;
								}
							}
						});
					}
				}
			}else{
				showNoNetworkTip();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a non-null saved state, the method returns right after super.onCreate, and none of
		// the setup below runs.
		if (savedInstanceState != null) {
			return;
		}
		this.setContentView(R.layout.act_my_post);
		// Sets the slide-in transition that finish() reverses when this screen closes.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		//沉浸式头部
		ActivityHelper mActivityHelper = new ActivityHelper();
		mActivityHelper.init(this);
		initImmersionBar(mActivityHelper);
		// Registers with the application's activity list; finish() removes it again by class.
		MyApplication.getInstance().addActivity(this);
		// The session must exist before any row is tapped, because every click path reads its
		// "uid", "loginautokey" or "logintype" values.
		session = new PrefsStore(this);
		// Resets both flags for this new instance, so a stale true value cannot block the rows or
		// silence autoLogin replies.
		requesting = false;
		destroyed = false;
		// Runs after setContentView so that findViewById can find the title bar and row views in
		// the inflated layout.
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy(); any autoLogin Handler that replies later sees it and
		// returns early.
		destroyed = true;
	}
	
	public void onPause() {
		super.onPause();
		// MobclickAgent.onPause here pairs with MobclickAgent.onResume in onResume, so the
		// analytics agent sees matching start and end events for this screen.
		MobclickAgent.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public final void initViews() {
		// Only the left title-bar button gets a listener; its click calls finish().
		btnLeft = (RelativeLayout)findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		
		btnRight = (RelativeLayout)findViewById(R.id.btn_right);
		// The right title-bar button is hidden but keeps its layout space, so the title stays
		// centred.
		btnRight.setVisibility(View.INVISIBLE);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("我的发布");
		
		personLayout = (RelativeLayout)findViewById(R.id.rl_person);
		personLayout.setOnClickListener(this);
		
		yellowPageLayout = (RelativeLayout)findViewById(R.id.rl_yellowpage);
		yellowPageLayout.setOnClickListener(this);
		
		pingjiaLayout = (RelativeLayout)findViewById(R.id.rl_pingjia);
		pingjiaLayout.setOnClickListener(this);
		
		forumLayout = (RelativeLayout)findViewById(R.id.rl_forum);
		forumLayout.setOnClickListener(this);
		
		shopRenlingLayout = (RelativeLayout)findViewById(R.id.rl_shop_renling);
		shopRenlingLayout.setOnClickListener(this);
		
		shopLayout = (RelativeLayout)findViewById(R.id.rl_shop);
		// The shop row is the last of the six to get this activity as its click listener; every
		// listener set here dispatches through onClick by view id.
		shopLayout.setOnClickListener(this);
	}
}
