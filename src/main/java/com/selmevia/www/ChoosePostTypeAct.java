/*
 * Shows the top-level publishing menu. Six rows open ChoosePostSubTypeAct with a fixed type
 * string, rows 7 and 8 open forum or 动态 posting after a login check and an auto-login, and row 9
 * opens the shop publishing form. The header opens the main menu popup and the user's own posts.
 * onCreate loads prefs, the menu and the hotline number, then initViews wires each row to onClick.
 * The requesting flag stops a second auto-login from starting while one is pending, and destroyed
 * makes the shop path's Handler ignore replies after onDestroy. openCategory runs the checks and
 * the auto-login, and openCategoryPage starts the screen once it succeeds.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.config2.AppConstants;
import app.config2.ForumQuotaManager;
import app.model.PlaceInfo;
import app.popup.MainMenuPopup;
import app.popup.TelNumPopup;
import util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;

/**
 * 选择发布的一二级类别，例如物品买卖/手机例表等
 * 
 */
public class ChoosePostTypeAct extends BaseActivity implements View.OnClickListener{
	//==控件变量============================================
	public RelativeLayout leftButton, rightButton;	//左侧，右侧
	public TextView titleView, rightTextView;		//标题，右上角文字
	public RelativeLayout categoryRow1;			//类别1
	public RelativeLayout categoryRow2;			//类别2
	public RelativeLayout categoryRow3;			//类别3
	public RelativeLayout categoryRow4;			//类别4
	public RelativeLayout categoryRow5;			//类别5
	public RelativeLayout categoryRow6;			//类别6
	public RelativeLayout forumRow;				//类别7
	public RelativeLayout dynamicRow;				//类别8
	public RelativeLayout publishRow;				//类别9
	
	public TextView telView;						//服务热线
	public RelativeLayout contactRow;				//点我致电
	//==常量===================================================
	public final static String CATEGORY_GOODS = "物品买卖";
	public final static String CATEGORY_HOUSE = "房屋信息";
	public final static String CATEGORY_JOB = "求职招聘";
	public final static String CATEGORY_OTHER = "其他信息";
	public final static String CATEGORY_ACTIVITY = "活动讲座";
	public final static String CATEGORY_LOCAL_SERVICE = "生活服务";
	/**
	 * Used only for the forum and 动态 rows, through openCategory and openCategoryPage.
	 */
	public final static String CATEGORY_FORUM = "论坛";
	public final static String CATEGORY_DYNAMIC = "动态";
	//==本地变量==============================
	public PrefsStore userPrefs;
	/**
	 * Created in onCreate; the left button toggles it, so it must exist before any click.
	 */
	public MainMenuPopup menu;
	public LinearLayout headerLayout;
	/**
	 * The shop path's Handler clears it inside cases 0 to 3, and openCategory's Handler clears it
	 * on every reply.
	 */
	public boolean requesting = false; //整个登录线程控制变量，防止用户快速重复多次点击按钮
	public boolean destroyed = false; //记录是否被销毁
	/**
	 * Loaded in onCreate, shown in telView as stored, and dialed with its dashes removed.
	 */
	public String telNumber = ""; //电话号码
	//==方法==================================================================================
	
	/**
	 * 销毁当前Activity
	 */
	@Override
	public void finish() 
	{
		//从Activity列表中删除自己
		MyApplication.getInstance().removeActivity(ChoosePostTypeAct.class);
		
		// The slide animation set after super.finish() replaces the default exit transition.
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	//监听按钮和点击事件
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// 点击左侧，弹出主菜单
		case R.id.btn_left:
			// The main menu drops down anchored to the header layout.
			menu.toggleAtAnchor(headerLayout);
			break;
		
		// 点击我的发布，判断登录状态，跳转到我的发布页面
		case R.id.btn_right:
			// The network check comes first; only then does missing login info send the user to
			// LoginAct instead of MyPost.
			if(isLoggedIn() == false)
			{
				showNoNetworkTip();
				return;
			}
			if(userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals(""))
			{
				Intent intent = new Intent(ChoosePostTypeAct.this, LoginAct.class);
				startActivity(intent);
			}
			
			else
			{
				Intent intent = new Intent(ChoosePostTypeAct.this, MyPost.class);
				startActivity(intent);
			}
			break;
		
		case R.id.rl1:
			// The static AppConstants value is set before each launch, to "person" for rows 1 to 5
			// and "yellowpage" for row 6, so it keeps the value of the last row tapped until it is
			// set again.
			AppConstants.NULL_DEFAULT_VALUE = "person";
			Intent intent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			intent.putExtra("type", CATEGORY_GOODS);
			startActivity(intent);
			break;
		case R.id.rl2:
			AppConstants.NULL_DEFAULT_VALUE = "person";
			Intent houseIntent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			houseIntent.putExtra("type", CATEGORY_HOUSE);
			startActivity(houseIntent);
			break;
		case R.id.rl3:
			AppConstants.NULL_DEFAULT_VALUE = "person";
			Intent jobIntent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			jobIntent.putExtra("type", CATEGORY_JOB);
			startActivity(jobIntent);
			break;
		case R.id.rl4:
			AppConstants.NULL_DEFAULT_VALUE = "person";
			Intent otherIntent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			otherIntent.putExtra("type", CATEGORY_OTHER);
			startActivity(otherIntent);
			break;
		case R.id.rl5:
			AppConstants.NULL_DEFAULT_VALUE = "person";
			Intent activityIntent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			activityIntent.putExtra("type", CATEGORY_ACTIVITY);
			startActivity(activityIntent);
			break;
		case R.id.rl6:
			AppConstants.NULL_DEFAULT_VALUE = "yellowpage";
			Intent localServiceIntent = new Intent(ChoosePostTypeAct.this, ChoosePostSubTypeAct.class);
			localServiceIntent.putExtra("type", CATEGORY_LOCAL_SERVICE);
			startActivity(localServiceIntent);
			break;
		
		//点击论坛位置，跳转到论坛发帖
		case R.id.rl7:
			// Forum and 动态 share the login and auto-login flow in openCategory.
			this.openCategory(CATEGORY_FORUM);
			break;
		//点击动态位置，跳转发布动态
		case R.id.rl8:
			this.openCategory(CATEGORY_DYNAMIC);
			break;
			
		//发布店家
		case R.id.rl9:
			//判断网络
			if(isLoggedIn() == false)
			{
				// When isLoggedIn() returns false, only the no-network tip is shown.
				this.showNoNetworkTip();
				return;
			}
			
			//已经在登录中，就不继续请求了
			if(this.requesting == true)
			{
				// A tap made while an auto-login is pending is ignored, so the shop form cannot be
				// opened twice.
				return;
			}
			
			//没有登录
			if(userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals(""))
			{
				// Without stored login info, the shop form opens at once with a new PlaceInfo
				// marked unpublished and an empty picture list.
				Intent postShopIntent = new Intent();
				postShopIntent.setClass(ChoosePostTypeAct.this, PostShopActivity.class);
				
				PlaceInfo publishBean = new PlaceInfo();
				publishBean.setPublished(false); //未发布过，首次发布
				postShopIntent.putExtra("publishBean", publishBean);	
				postShopIntent.putExtra("picList", new ArrayList<String>());
				
				startActivity(postShopIntent);
				return;
			}
			
			//开始登录
			this.requesting = true;
			// With login info an auto-login runs first, and the shop form opens only on reply code
			// 2.
			AppUtils.autoLogin(ChoosePostTypeAct.this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// A reply after onDestroy returns before any case runs, so requesting is not
					// cleared for it.
					if(destroyed == true) //当前页面已经被销毁完毕
				    {
						return;
				    }
					
					switch(msg.what)
					{
						//请求发生错误
						case 0:
							//弹出错误提示
							String errorStr = msg.getData().getString("errorStr");
							showToast(errorStr);
							requesting = false; //自动登录结束，请求标记恢复
							break;
							
							//请求超时
						case 1:
							showToast("请求超时，请检查网络后重试");
							requesting = false; //自动登录结束，请求标记恢复
							break;
							
							//自动登录成功
						case 2:
							requesting = false; //自动登录结束，请求标记恢复
							
							if(destroyed == true) //当前页面已经被销毁完毕
						    {
								return;
						    }
							
							Intent postShopIntent = new Intent();
							postShopIntent.setClass(ChoosePostTypeAct.this, PostShopActivity.class);
							
							PlaceInfo publishBean = new PlaceInfo();
							publishBean.setPublished(false); //未发布过，首次发布
							postShopIntent.putExtra("publishBean", publishBean);	
							postShopIntent.putExtra("picList", new ArrayList<String>());
							
							startActivity(postShopIntent);
							break;
							
							//请求发生错误
						case 3:
							showToast(msg.getData().getString("errorStr"));
							requesting = false; //自动登录结束，请求标记恢复
							break;
					}
				}
			});
			break;
			
		// 点击电话区域，弹出电话小键盘
		case R.id.rl_contact:
			// Dashes are stripped before the number goes to TelNumPopup, so "12-34-56" is passed
			// as "123456".
			TelNumPopup telPopup = new TelNumPopup(this, telNumber.replaceAll("-", ""), "dial", "");
			telPopup.toggle(contactRow);
			break;
		default:break;
	}
	}

	/**
	 * 创建Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A recreated instance skips all setup, so no layout, menu, prefs or listeners are set on
		// it.
		if(savedInstanceState != null)
		{
			return;
		}
		
		setContentView(R.layout.act_choose_post_type);
		this.overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		
		MyApplication.getInstance().addActivity(this);
		// userPrefs, menu and telNumber are set before initViews, which shows telNumber and wires
		// the buttons whose handlers use userPrefs and menu.
		this.userPrefs = new PrefsStore(this);
		
		this.menu = new MainMenuPopup(this,"发布");
		
		this.requesting = false; //每次创建的时候恢复这个参数
		
		// Both flags start cleared, so the first tap on a new instance may start an auto-login.
		this.destroyed = false;
		
		//获取服务热线
		this.telNumber = AppUtils.getContactInfo(this, "tel");
		
		//初始化页面控件和内容
		initViews();
	}

	//页面被销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy(); Handler replies handled later on the main thread still see
		// it.
		this.destroyed = true; //已被销毁
	}
	
	/**
	 * Umeng session tracking pairs this onPause call with the onResume call below.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);
	}
		
	//==内部方法=================================================================
	
	//初始化页面内容
	public final void initViews()
	{	
		// Anchor for the main menu popup.
		this.headerLayout = (LinearLayout)findViewById(R.id.ll_header);
		
		//左侧按钮
		this.leftButton = (RelativeLayout)findViewById(R.id.btn_left);
		this.leftButton.setOnClickListener(this);

		//右侧按钮
		this.rightButton = (RelativeLayout)findViewById(R.id.btn_right);
		this.rightButton.setOnClickListener(this);
		this.rightTextView = (TextView)findViewById(R.id.tv_right);
		// The right header button is labelled 我的发布 and leads to MyPost or LoginAct.
		this.rightTextView.setText("我的发布");
		
		//标题文字
		this.titleView = (TextView)findViewById(R.id.tv_title);
		this.titleView.setText("选择发布类别");
		
		//类别1
		this.categoryRow1 = (RelativeLayout)findViewById(R.id.rl1);
		this.categoryRow1.setOnClickListener(this);
		//类别2
		this.categoryRow2 = (RelativeLayout)findViewById(R.id.rl2);
		this.categoryRow2.setOnClickListener(this);
		//类别3
		this.categoryRow3 = (RelativeLayout)findViewById(R.id.rl3);
		this.categoryRow3.setOnClickListener(this);
		//类别4
		this.categoryRow4 = (RelativeLayout)findViewById(R.id.rl4);
		this.categoryRow4.setOnClickListener(this);
		//类别5
		this.categoryRow5 = (RelativeLayout)findViewById(R.id.rl5);
		this.categoryRow5.setOnClickListener(this);
		//类别6
		this.categoryRow6 = (RelativeLayout)findViewById(R.id.rl6);
		this.categoryRow6.setOnClickListener(this);
		//类别7
		this.forumRow = (RelativeLayout)findViewById(R.id.rl7);
		this.forumRow.setOnClickListener(this);
		//类别8
		this.dynamicRow = (RelativeLayout)findViewById(R.id.rl8);
		this.dynamicRow.setOnClickListener(this);
		
		//服务热线
		this.telView = (TextView)findViewById(R.id.tv_tel);
		// Shown as stored, dashes included; dialing strips them.
		this.telView.setText(this.telNumber);
		
		this.contactRow = (RelativeLayout)findViewById(R.id.rl_contact);
		this.contactRow.setOnClickListener(this);
		
		//类别9
		this.publishRow = (RelativeLayout)findViewById(R.id.rl9);
		// Shop publishing row, handled by the rl9 case in onClick.
		this.publishRow.setOnClickListener(this);
	}
	
	/**
	 * 打开论坛版块或动态版块
	 * <p/>
	 * 主要步骤为：
	 * 1、判断当前是否为登录状态，没有登录则跳转到登录界面；
	 * 2、如果已经登录，自动验证是否还处于登录中。
	 * 3、自动登录成功后，跳转到相关界面
	 * <p/>
	 * 如果第三步登录失败，弹出登录失败提示
	 * @param category 论坛 还是 动态
	 */
	public void openCategory(final String category)
	{
		//如果没有设置登录信息，则跳转到登录界面
		if(this.userPrefs.getString("uid").equals("") || this.userPrefs.getString("loginautokey").equals(""))
		{
			// Login info is checked before the network here, the reverse of the rl9 and
			// right-button paths, so without it the login screen opens even when isLoggedIn() is
			// false.
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			return;
		}
		
		//判断网络
		if(isLoggedIn() == false)
		{
			this.showNoNetworkTip();
			return;
		}
		
		//如果是论坛的话，判断是否还可以发贴
		if(category.equals(CATEGORY_FORUM) && ForumQuotaManager.canPostThread(this) == false)
		{
			// For the forum, posting stops here when ForumQuotaManager.canPostThread returns
			// false; 动态 skips this check.
			return;
		}
		
		//已经在登录中，就不继续请求了
		if(this.requesting == true)
		{
			// Ignores the tap while an auto-login is pending, so at most one request is open at a
			// time.
			return;
		}
		
		//自动登录
		this.requesting = true;
		AppUtils.autoLogin(ChoosePostTypeAct.this, new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Cleared before the switch, so every reply code frees the flag for the next tap.
				requesting = false; //恢复登录标记
				
				// Codes 0 and 3 toast the errorStr from the message data, 1 toasts a timeout, and
				// 2 opens the chosen page.
				switch(msg.what)
				{
					case 0: //发生错误
						String errorStr = msg.getData().getString("errorStr");
						showToast(errorStr);
						break;
					case 1: //超时
						showToast("请求超时，请检查网络后重试");
						break;
					case 2: //自动登录成功
						// category is the final parameter captured by this Handler, so the row
						// tapped before login decides the page.
						openCategoryPage(category);
						break;
					case 3: //发生错误
						showToast(msg.getData().getString("errorStr"));
						break;
				}
			}
		});
	}
	
	/**
	 * 跳转到相应页面
	 * @param category	论坛 还是 动态
	 */
	public final void openCategoryPage(final String category)
	{	
		//发布论坛帖子
		if(category.equals(CATEGORY_FORUM))
		{
			Intent intent = new Intent();
			intent.setClass(ChoosePostTypeAct.this, PostForumAct.class);
			startActivity(intent);
		}
		//发布动态
		else if(category.equals(CATEGORY_DYNAMIC))
		{
			Intent intent = new Intent();
			intent.setClass(ChoosePostTypeAct.this, PostDongtaiAct.class);
			startActivity(intent);
		}
	}	
}
