/*
 * Shows the sub-categories of one publishing category, which arrives as the "type" extra, and
 * opens the publish form for the row the user taps. onCreate matches the extra to a names array,
 * an ids array and a top-level id from YellowPageData, then initViews builds the header, title and
 * list. After that, for three categories, onCreate builds a ClassSearchPopup from copies of the
 * arrays. A row tap builds a PublishInfo and starts PostPerInfosActivity, or PostYpInfosActivity
 * for 生活服务. When a uid and loginautokey are stored but logintype is empty, an auto-login runs
 * first: the requesting flag blocks a second request until its Handler replies, and the destroyed
 * flag lets a late reply be dropped.
 */
package com.selmevia.www;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.adapter.PostSubTypeAdapter;
import app.config2.YellowPageData;
import model.ActivityHelper;
import app.model.PublishInfo;
import app.popup.ClassSearchPopup;
import util.AppUtils;
import app.util.PrefsStore;

import java.util.ArrayList;

/**
 * 选择发布的分类子类型
 */
public class ChoosePostSubTypeAct extends BaseActivity implements View.OnClickListener{
	//==控件变量=====================================
	public RelativeLayout rightButton, leftButton;	//右侧，左侧
	public TextView titleView;
	public ListView listView;
	//==引用变量=====================================
	public String[] categoryNames;
	/**
	 * Paired by index with categoryNames: list row i sends categoryNames[i] as the category extra
	 * and categoryCodes[i] as the sort id.
	 */
	public String[] categoryCodes;
	/**
	 * Stays null unless postType is 生活服务, 物品买卖 or 求职招聘, which is why onClick checks it before
	 * toggling.
	 */
	public ClassSearchPopup publisher = null;
	//==本地变量==============================
	public String postType = "";
	public PrefsStore userPrefs;
	/**
	 * Slot of YellowPageData.mainCategoryIds sent as the big sort id; it stays the empty string
	 * for 生活服务, whose publish path sends the fixed "31" instead.
	 */
	public String typeCode = "";
	/**
	 * Anchor view that the search popup drops down from.
	 */
	public LinearLayout headLayout;
	/**
	 * Set just before autoLogin and cleared as the first step of its Handler, whatever reply code
	 * arrives.
	 */
	public boolean requesting = false; //整个登录线程控制变量，防止用户快速重复多次点击按钮
	/**
	 * Read by the auto-login Handler, so a reply arriving after onDestroy opens no screen and
	 * shows no toast.
	 */
	public boolean destroyed = false; //记录是否被销毁
	
	//==方法==================================================================================

	//销毁当前Activity
	@Override
	public void finish() 
	{
		//从Activity列表中删除自己
		MyApplication.getInstance().removeActivity(ChoosePostSubTypeAct.class);
		
		// The custom slide animation is set after super.finish() so that it replaces the default
		// exit transition for this close.
		super.finish();
		this.overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
	}

	//响应按钮和点击
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		//点击左侧，返回上一页面
		case R.id.btn_left:
			finish();
			break;
		//点击右侧，弹出分类搜索popup
		case R.id.btn_right:
			// Only the three searchable categories have a popup; for the rest the button is hidden
			// and has no listener.
			if(publisher != null)
			{
				publisher.toggleDropDown(headLayout);
			}
			break;
		}
	}

	//创建Activity
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, setup stops here: no layout, fields or
		// listeners are set up on that instance.
		if(savedInstanceState != null)
		{
			return;
		}
		
		setContentView(R.layout.act_choose_post_sub_type);
		this.overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
		
		ActivityHelper helper = new ActivityHelper();
		helper.setActivity(this);
		initImmersionBar(helper);
		
		MyApplication.getInstance().addActivity(this);
		
		// Both flags start cleared, so the first row tap on a new instance may start an
		// auto-login.
		this.destroyed = false;
		this.requesting = false;
		
		this.userPrefs = new PrefsStore(this);
		
		//获取从上页面传递的发布类别信息
		this.postType = this.getIntent().getStringExtra("type");
		
		//初始分类数组数据和typecode
		if(this.postType.equals("物品买卖"))
		{
			// Each branch chooses a names array, its paired ids array and one slot of
			// mainCategoryIds, from 0 for 物品买卖 up to 4 for 活动讲座.
			this.categoryNames = YellowPageData.goodsCategoryNames;
			this.categoryCodes = YellowPageData.goodsCategoryIds;
			this.typeCode = YellowPageData.mainCategoryIds[0];
		}
		else if(this.postType.equals("房屋信息"))
		{
			this.categoryNames = YellowPageData.houseCategoryNames;
			this.categoryCodes = YellowPageData.houseCategoryIds;
			this.typeCode = YellowPageData.mainCategoryIds[1];
		}
		else if(this.postType.equals("求职招聘"))
		{
			this.categoryNames = YellowPageData.jobCategoryNames;
			this.categoryCodes = YellowPageData.jobCategoryIds;
			this.typeCode = YellowPageData.mainCategoryIds[2];
		}
		else if(this.postType.equals("其他信息"))
		{
			this.categoryNames = YellowPageData.miscCategoryNames;
			this.categoryCodes = YellowPageData.miscCategoryIds;
			this.typeCode = YellowPageData.mainCategoryIds[3];
		}
		else if(this.postType.equals("活动讲座"))
		{
			this.categoryNames = YellowPageData.lectureCategoryNames;
			this.categoryCodes = YellowPageData.lectureCategoryIds;
			this.typeCode = YellowPageData.mainCategoryIds[4];
		}
		else if(this.postType.equals("生活服务"))
		{
			// 生活服务 uses serviceIds and leaves typeCode empty; its rows are later sent to
			// PostYpInfosActivity.
			this.categoryNames = YellowPageData.serviceCategoryNames;
			this.categoryCodes = YellowPageData.serviceIds;
		}

		// Must run after the arrays are chosen, because it hands categoryNames to the adapter and
		// reads postType for the title and the right button.
		initViews();
		
		//有搜索支持的几个类别，提供搜索功能
		if(this.postType.equals("生活服务") || this.postType.equals("物品买卖") || this.postType.equals("求职招聘"))
		{
			// Copies both arrays element by element into new arrays sized from categoryNames, so
			// the popup gets its own arrays, not the YellowPageData ones.
			int len = this.categoryNames.length;
			String[] categoryNames1 = new String[len];
			String[] categoryCodes1 = new String[len];
			for(int i = 0;i < len;i++)
			{
				categoryNames1[i] = this.categoryNames[i];
				categoryCodes1[i] = this.categoryCodes[i];
			}
			this.publisher = new ClassSearchPopup(this, categoryNames1, categoryCodes1, this.postType);
		}
	}

	//销毁
	@Override
	public void onDestroy()
	{
		// Set before super.onDestroy() so a Handler reply that is handled later sees the page as
		// gone.
		this.destroyed = true;
		super.onDestroy();
		
		if(savedState != null)
		{
			return;
		}
		
		if(this.publisher != null)
		{
			// Releases the popup only if one was built in onCreate.
			this.publisher.release();
		}
	}
	
	@Override
	public void onPause()
	{
		// Umeng session tracking pairs this onPause call with the onResume call below.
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
		
	//==内部方法=============================================================================
	
	//初始化页面控件
	public final void initViews()
	{	
		// Anchor used by onClick to place the ClassSearchPopup.
		this.headLayout = (LinearLayout)findViewById(R.id.ll_head);
		
		//左侧按钮
		this.leftButton = (RelativeLayout)findViewById(R.id.btn_left);
		this.leftButton.setOnClickListener(this);

		//右侧按钮
		this.rightButton = (RelativeLayout)findViewById(R.id.btn_right);
		// Hidden by default; it is shown and given a listener only for the same three categories
		// that get a ClassSearchPopup in onCreate.
		this.rightButton.setVisibility(View.INVISIBLE);
		
		//生活服务、物品买卖、求职招聘 提供搜索功能
		if(this.postType.equals("生活服务") || this.postType.equals("物品买卖") || this.postType.equals("求职招聘"))
		{
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton.setOnClickListener(this);
		}
		
		//标题文字
		this.titleView = (TextView)findViewById(R.id.tv_title);
		if(this.postType.equals("生活服务"))
		{
			// 生活服务 is titled 本地服务; every other category shows its own type string.
			this.titleView.setText("本地服务");
		}
		else
		{
			this.titleView.setText(this.postType);
		}

		//分类ListView
		this.listView = (ListView)findViewById(R.id.listview);
		// ColorDrawable(0) is fully transparent, so tapped rows show no default highlight.
		this.listView.setSelector(new ColorDrawable(0));
		// A tap takes one of three paths: no stored login info opens the form at once, stored info
		// without a logintype auto-logs in first, and full login info opens the form directly.
		this.listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// 如果当前没有登录信息，跳转到发布页面
						if(userPrefs.getString("uid").equals("") || userPrefs.getString("loginautokey").equals(""))
						{
							// position indexes both arrays, so a tap on row 2 builds the form from
							// categoryNames[2] and categoryCodes[2].
							String category = categoryNames[position];
							String categoryCode = categoryCodes[position];
							PublishInfo publishBean = new PublishInfo();
							publishBean.setSortId(categoryCode);
							publishBean.setRemoteDate(false);
							
							Intent intent = new Intent();
							if(!postType.equals("生活服务"))
							{
								intent.setClass(ChoosePostSubTypeAct.this, PostPerInfosActivity.class);	
								// Non-service categories use the typeCode chosen in onCreate as
								// the big sort id.
								publishBean.setBigSortId(typeCode);
								// Only sort ids listed in houseShortcutIds make the area required;
								// other ids leave that flag as PublishInfo has it.
								for(int i = 0;i < YellowPageData.houseShortcutIds.length;i++)
								{
									if(categoryCode.equals(YellowPageData.houseShortcutIds[i]))
									{
										publishBean.setAreaMustChoose(true);
										break;
									}
								}
							}
							else 
							{
								intent.setClass(ChoosePostSubTypeAct.this, PostYpInfosActivity.class);
								// Service posts use the fixed big sort id "31" rather than
								// typeCode.
								publishBean.setBigSortId("31");
								// 发布生活服务的时候，区域必选
								publishBean.setAreaMustChoose(true);
							}
							
							intent.putExtra("category", category);
							intent.putExtra("publishBean",publishBean);
							// The form starts with an empty picture list.
							intent.putExtra("picList", new ArrayList<String>());
							startActivity(intent);
							
							// Ends the no-login path, so none of the checks below run for it.
							return;
						}
						
						// 已经登录了
						
						//判断网络
						if(isLoggedIn() == false)
						{
							// When isLoggedIn() returns false, the no-network tip is shown and no
							// form is opened.
							showNoNetworkTip();
							return;
						}
						
						// 没有登录类型时，先自动登录
						if(userPrefs.getString("logintype").equals(""))
						{
							// 如果当前没有请求活动，自动登录
							if(requesting == false)
								{ 
								// Only a tap made while no request is pending starts an
								// auto-login; other taps fall through to the return below and do
								// nothing.
								requesting = true; 
								AppUtils.autoLogin(ChoosePostSubTypeAct.this, new Handler(){
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										
										// Cleared before the destroyed check, so the flag is reset
										// even when the reply is ignored.
										requesting = false; //自动登录结束，请求标记恢复
										
										if(destroyed == true) //当前页面已经被销毁完毕
									    {
											return;
									    }
										
										// Codes 0 and 3 toast the errorStr from the message data,
										// 1 toasts a timeout, 2 opens the same form as the other
										// paths, and any other code does nothing.
										switch(msg.what)
										{
											//请求发生错误
											case 0:
												//弹出错误提示
												String errorStr = msg.getData().getString("errorStr");
												showToast(errorStr);
												break;
												
												//请求超时
											case 1:
												showToast("请求超时，请检查网络后重试");
												break;
												
												//自动登录成功
											case 2:
												// position is the final parameter captured by this
												// Handler, so the row tapped before the login is the
												// one used when the reply arrives.
												String category = categoryNames[position];
												String categoryCode = categoryCodes[position];
												PublishInfo publishBean = new PublishInfo();
												publishBean.setSortId(categoryCode);
												publishBean.setRemoteDate(false);
												
												Intent intent = new Intent();
												if(!postType.equals("生活服务"))
												{
													intent.setClass(ChoosePostSubTypeAct.this, PostPerInfosActivity.class);	
													publishBean.setBigSortId(typeCode);
													for(int i = 0;i < YellowPageData.houseShortcutIds.length;i++)
													{
														if(categoryCode.equals(YellowPageData.houseShortcutIds[i]))
														{
															publishBean.setAreaMustChoose(true);
															break;
														}
													}
												}
												else 
												{
													intent.setClass(ChoosePostSubTypeAct.this, PostYpInfosActivity.class);
													publishBean.setBigSortId("31");
													// 发布生活服务的时候，区域必选
													publishBean.setAreaMustChoose(true);
												}
												
												intent.putExtra("category", category);
												intent.putExtra("publishBean",publishBean);
												intent.putExtra("picList", new ArrayList<String>());
												startActivity(intent);
												
												break;
												
												//请求发生错误
											case 3:
												showToast(msg.getData().getString("errorStr"));
												break;
										}
									}
								});
							}
							// The form is opened only from the Handler, never directly on this
							// path.
							return;
						}
						
						// 已经登录成功
						String category = categoryNames[position];
						String categoryCode = categoryCodes[position];
						PublishInfo publishBean = new PublishInfo();
						publishBean.setSortId(categoryCode);
						publishBean.setRemoteDate(false);
						
						Intent intent = new Intent();
						if(!postType.equals("生活服务"))
						{
							intent.setClass(ChoosePostSubTypeAct.this, PostPerInfosActivity.class);	
							publishBean.setBigSortId(typeCode);
							for(int i = 0;i < YellowPageData.houseShortcutIds.length;i++)
							{
								if(categoryCode.equals(YellowPageData.houseShortcutIds[i]))
								{
									publishBean.setAreaMustChoose(true);
									break;
								}
							}
						}
						else 
						{
							intent.setClass(ChoosePostSubTypeAct.this, PostYpInfosActivity.class);
							publishBean.setBigSortId("31");
							// 发布生活服务的时候，区域必选
							publishBean.setAreaMustChoose(true);
						}
						
						intent.putExtra("category", category);
						intent.putExtra("publishBean",publishBean);
						intent.putExtra("picList", new ArrayList<String>());
						startActivity(intent);
					}
				}
		);
		
		//设置数据适配器
		PostSubTypeAdapter adapter = new PostSubTypeAdapter(ChoosePostSubTypeAct.this,this.categoryNames);
		this.listView.setAdapter(adapter);
	}
}
