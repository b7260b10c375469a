/*
 * Shows the signed-in user's own items in one of six modes picked by the "type" intent extra:
 * personal ads, yellow-page ads, shop reviews, forum threads, claimed shops or published shops.
 * onCreate registers a delete broadcast receiver, then initViews builds the header, footer and
 * adapter for that mode, and loadData posts the first paged request. ListResultCallback parses the
 * JSON into the mode's staging list, copies it into the displayed list (replacing it on page 1,
 * appending later) and advances pageIndex. PostListAdapter reads the shared type field on every
 * call to choose the list, layout and bindings, and ScrollImageLoader calls loadMore at the bottom
 * unless isLoadingList is set. isOperating keeps one delete or refresh running at a time, and the
 * static helpers at the end let the external delete and refresh callbacks reach this screen's
 * fields.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import app.dialog.ConfirmDialog;

import model.ActivityHelper;
import app.model.ExtendedRecord;
import app.model.PlaceInfo;
import app.model.SevenPartRecord;
import app.model.ContactItem;
import app.model.AddressRecord;
import app.model.AdItem3;

import app.util.PrefsStore;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.DataLookup;

import app.listener.ImageLoadListener;
import listener.EndlessScrollListener;
import callback.ResultCallback;

import app.popup.PostPersonPopup;
import app.popup.MoreOperatePopup;
import app.popup.SharePopupWindow;

import app.config2.ForumQuotaManager;
import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the header's back and publish buttons and the
 * person/yellowpage footer's post button all go through onClick below.
 */
public class MyPostList extends BaseActivity implements View.OnClickListener{
	/**
	 * The six mode values the "type" extra may carry; the code below compares type against the
	 * same literal strings rather than these constants.
	 */
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public static final String TYPE_SHOP_PINGJIA = "shop_pingjia";
	public static final String TYPE_FORUM = "forum";
	public static final String TYPE_SHOP_RENLING = "shop_renling";
	public static final String TYPE_SHOP = "shop";
	public RelativeLayout btnLeft, btnSearch, btnPublish;//返回,搜索,发布
	public TextView tvTitle;//标题
	public ExpandableListView listView;
	public View footerView;//列表底部
	public RelativeLayout rlLoading;//底部加载中
	public LinearLayout llNodataFoot;//底部无更多数据
	public TextView tvPostFoot;//底部发布按钮
	public PostListAdapter adapter;//adapter
	public ProgressBar progressBar;//圆圈
	public TextView tvMore;//文字
	
	/**
	 * Overwritten in onCreate from the "type" extra, falling back to "person" when blank; any
	 * value not matched by a named branch takes the infoList branches used for person and
	 * yellowpage.
	 */
	public String type="person";//"person"是个人发布，"yellowpage"是黄页发布,"shop_pingjia"是店铺评论,"forum"是论坛贴子,"shop_renling"是认领店铺,"shop"是发布的店铺
	public boolean stateFlag;
	/**
	 * Each mode keeps a displayed list, which is the only one the adapter reads, and a staging
	 * list: the response callback fills the staging list, then copies it into the displayed list,
	 * replacing the contents on page 1 and appending on later pages.
	 */
	public ArrayList<AdItem3> infoList=new ArrayList<>();//原始数据
	public ArrayList<AdItem3> newInfoList=new ArrayList<>();//新加载数据
	public ArrayList<ExtendedRecord> pingjiaList =new ArrayList<>();//原始店铺评论数据
	/**
	 * Staging lists are cleared by loadMore before each request, so after a response they hold
	 * only that page's rows.
	 */
	public ArrayList<ExtendedRecord> newPingjiaList =new ArrayList<>();//新加载店铺评论数据
	public ArrayList<ContactItem> forumList =new ArrayList<>();//原始论坛数据
	public ArrayList<ContactItem> newForumList =new ArrayList<>();//新加载论坛数据
	public ArrayList<AddressRecord> renlingList=new ArrayList<>();//原始认领数据
	public ArrayList<AddressRecord> newRenlingList=new ArrayList<>();//新加载认领数据
	public ArrayList<SevenPartRecord> shopList=new ArrayList<>();//原始发布店铺数据
	public ArrayList<SevenPartRecord> newShopList=new ArrayList<>();//新加载发布店铺数据
	//时间转换器
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Formats the personal and yellow-page posting date; it also gets the time zone in onCreate,
	 * so day boundaries match the refresh check in the adapter.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//info展示时使用
	
	/**
	 * Sent as the "status" parameter on every list request; nothing in this class changes it from
	 * "all".
	 */
	public String status="all";//status的参数
	/**
	 * Set by initViews to "1" for yellowpage and "0" for person; the other modes keep "0" and
	 * still send it as "isyp".
	 */
	public String isYellowPage="0";//isyp的参数，0不是黄页，1是黄页
	/**
	 * Page to request next: starts at 1, is sent as "page" for forum and "pageIndex" for every
	 * other mode, and is increased by the callback after each success unless the server reports no
	 * next page. A value of 1 when a response arrives makes the callback replace the list rather
	 * than append.
	 */
	public int pageIndex = 1;//页数标记
	/**
	 * Built fresh by loadData, which also sets "controlAction"; loadMore reuses the same map and
	 * only overwrites the paging, status and session keys, so the endpoint chosen by loadData
	 * stays in place.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();//参数集合
	/**
	 * Copied from the response's "ifHaveNextPage"; loadMore requests another page only when it
	 * equals "yes", and otherwise just shows the end-of-list footer.
	 */
	public String hasNextPage="yes";//是否有下一页
	public MineFabuAdDeleteReceiver adDeleteReceiver;
	/**
	 * True from the moment a list request is posted until any callback outcome clears it;
	 * onReachBottom checks it so the same page is not requested twice.
	 */
	public boolean isLoadingList=false;//标记是否加载中
	public Context appContext;
	public SharePopupWindow sharePopup;
	public PrefsStore prefs;
	public boolean hasSharePopup=false;//是否有share的popupwindow了
	public String shareTitle="";//share用title
	public String shareDesc="";//share用desc
	public String shareUrl="";//share用链接
	public String shareImage="";//share用图片
	public boolean isEnabled=true;
	public TextView tvTips;
	/**
	 * Set while the delete dialog is open or a delete or refresh request is running;
	 * showDeleteDialog, the more-popup handler and every delete and refresh method return early
	 * while it is true, and the external callbacks reset it through setBusy.
	 */
	public boolean isOperating=false;//是否正在进行删除、刷新等操作
	/**
	 * Read from the "isPush" extra; exitPage uses it to decide whether to reopen the main tab
	 * screen.
	 */
	public boolean isFromPush=false;//是否从推送跳转而来
	public ImageLoader imageLoader=ImageLoader.getInstance();//加载图片
	public ImageLoadingListener imageLoadingListener=new ImageLoadListener();//加载图片
	public DisplayImageOptions imageOptions;//imageLoader的参数
	/**
	 * Set by ScrollImageLoader.onFlingChanged; while true, getGroupView binds only the placeholder
	 * image and onScroll loads the real images once the fling ends.
	 */
	public boolean isFlying;//快速滑动的标志
	/**
	 * firstVisible and visibleCount record the window whose images onScroll last reloaded, and are
	 * reset to -1 when a scroll event arrives outside a fling.
	 */
	public int firstVisible=-1;//划动时第一个可见item
	public int visibleCount=-1;//划动时的可见item个数
	/**
	 * Lets onResume tell the first resume after onCreate, which must keep loadData's loading
	 * dialog, from later returns to this screen.
	 */
	public boolean isFirstResume=true;
	public LinearLayout llNoData;//无数据提示
	public TextView tvNoDataMsg;//无数据文字
	public MoreOperatePopup moreOperatePopup;
	/**
	 * JSON array text from the response's "pay_option", stored only from the first claim or shop
	 * response in which it is non-blank; showShopPayOptions and showRenlingPayOptions parse it
	 * into price rows.
	 */
	public String payOption="";//支付选项
	public LinearLayout llTipsRenling;//复制链接提示
	public TextView tvCopyUrl;//复制链接按钮
	/**
	 * Taken from the first claim response that carries a "url"; it controls whether the copy-link
	 * tip bar shows and is what the copy button places on the clipboard.
	 */
	public String renlingUrl;//认领链接
	/**
	 * Set while the publish-shop auto login runs, so repeated taps on publish do nothing until the
	 * handler reports a result.
	 */
	public boolean isAutoLoggingIn=false;//防止发布店铺时连续点击
	/**
	 * Set in onDestroy; the auto-login handler checks it so no screen is started after this one
	 * has gone.
	 */
	public boolean destroyed=false;//页面是否已销毁
	public PostPersonPopup personPublishPopup;

	/**
	 * Removes this screen from the application's activity registry before finishing, then plays
	 * the reverse of the slide used on entry.
	 */
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(MyPostList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance skips all setup below, including setContentView and receiver
		// registration, which is why onDestroy checks adDeleteReceiver for null.
		if(savedInstanceState != null){
			return;
		}
		// The formatter helpers return new formatters, so the fields are reassigned here before
		// any time is formatted.
		dateTimeFormat = AppUtils.withVancouverTimeZone(dateTimeFormat);
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		setContentView(R.layout.act_my_post_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		MyApplication.getInstance().addActivity(this);
		prefs = new PrefsStore(this);
		type = getIntent().getStringExtra("type");
		isFromPush = getIntent().getBooleanExtra("isPush", false);
		isOperating=false;
		if(AppUtils.isBlank(type)){
			type="person";
		}
		//注册广播(个人发布和黄页发布删除广告成功时发出)
		adDeleteReceiver=new MineFabuAdDeleteReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("AdDeleted");
		registerReceiver(adDeleteReceiver, filter);

		// When the BaseActivity login check fails the screen finishes before any view, image
		// option or request is created.
		if(!isLoggedIn()){
			this.finish();
			return;
		}
		//初始化imageloader参数
		imageOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic) //
				.showImageForEmptyUri(R.drawable.pic_loading_nopic) //
				.showImageOnFail(R.drawable.pic_loading_nopic) //
				.cacheInMemory(false) //
				.cacheOnDisk(true) //
				.considerExifParams(true) //
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //
				.displayer(new SimpleBitmapDisplayer()) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();

		// initViews must run before loadData, because loadData writes to progressBar and tvMore
		// and relies on isYellowPage, both of which initViews sets up.
		initViews();
		loadData();//加载数据
		// Only the person mode uses this popup, from the publish button in onClick.
		personPublishPopup=new PostPersonPopup(this);//个人用发布popupwindow
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the share SDK so a share started from this screen can finish its
		// callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy; a restored instance never registered a receiver,
		// hence the null check.
		MineFabuAdDeleteReceiver receiver = adDeleteReceiver;
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
		// Marked after super.onDestroy so pending auto-login handlers see the screen as gone.
		destroyed = true;
		UMShareAPI.get(this).release();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitPage instead of super, so a screen opened from a push can reopen
		// the main tabs before closing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	//从其它页面返回时
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// savedState comes from BaseActivity; a restored instance skips the loading-dialog
		// handling.
		if(savedState != null){
			return;
		}
		// The first resume follows onCreate directly and must keep loadData's dialog; later
		// resumes, after returning from another screen, dismiss any dialog still showing.
		if(isFirstResume){
			isFirstResume = false;
		}else{
			dismissLoading();
		}
	}
	//不可见时
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//退出
	public final void exitPage(){
		// Opened from a push with at most one tracked activity left: the main tab screen is
		// started with CLEAR_TOP first so closing this one leaves it in place.
		if(isFromPush && MyApplication.activityList.size() <=1){
			Intent mainIntent = new Intent(this, TabHostAct.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
		this.finish();
	}
	//初始化分享
	public final void initShareHelper(){
		// A new popup is built on every call from the current share fields, so callers must set
		// shareTitle, shareDesc, shareUrl and shareImage first, as the share button in the adapter
		// does.
		hasSharePopup=true;
		appContext=getApplicationContext();
		sharePopup=new SharePopupWindow(this, shareTitle, shareDesc, shareUrl,shareImage);
		sharePopup.togglePopup(btnLeft);
	}

	//Listview的Adapter
	@SuppressLint("NewApi")
	public class PostListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
		/**
		 * Set true by clearData and the delete receiver and false when a scroll starts.
		 */
		public boolean needsReload = true;

		/**
		 * Static so the external delete and refresh callbacks can set the flag on the screen's
		 * adapter.
		 */
		public static void setNeedsReload(PostListAdapter postListAdapter, boolean needsReload) {
			postListAdapter.needsReload = needsReload;
		}
		@Override
		public void onClick(View view) {
		}
		/**
		 * Clears only the staging list of the current mode; the displayed list, and so what the
		 * list view shows, is left as it is.
		 */
		public void clearData(){
			if(type.equals("shop_pingjia")){
				newPingjiaList.clear();
			} else if(type.equals("shop_renling")){
				newRenlingList.clear();
			}else if(type.equals("shop")){
				newShopList.clear();
			} else if(type.equals("forum")){
				newForumList.clear();
			}else{
				newInfoList.clear();
			}
			adapter.needsReload = true;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if(type.equals("shop_pingjia")){
				return pingjiaList.get(groupPosition);
			}else if(type.equals("shop_renling")){
				return renlingList.get(groupPosition);
			}else if(type.equals("shop")){
				return shopList.get(groupPosition);
			}else if(type.equals("forum")){
				return forumList.get(groupPosition);
			}else{
				return infoList.get(groupPosition);
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		//Group的View
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ExtendedRecord pingjiaBean=null;//店铺评论实体类
			AdItem3 infoBean=null;//帖子实体类
			ContactItem forumBean=null;//论坛实体类
			AddressRecord renlingBean=null;//认领实体类
			SevenPartRecord shopBean=null;	//发布店铺实体类
			if(type.equals("shop_pingjia")){
				pingjiaBean = pingjiaList.get(groupPosition);
			} else if(type.equals("shop_renling")){
				renlingBean=renlingList.get(groupPosition);
			}else if(type.equals("shop")){
				shopBean=shopList.get(groupPosition);
			} else if(type.equals("forum")){
				forumBean=forumList.get(groupPosition);
			}else{
				infoBean = infoList.get(groupPosition);
			}
			View headerView = null;
			ImageView imgIcon = null;
			TextView tvPrice = null;
			// Person and yellowpage share a layout with an icon and a price field; the forum
			// layout is inflated without looking up an icon, so imgIcon stays null for forum and
			// no icon branch below runs for it.
			if(type.equals("person") || type.equals("yellowpage")){
				headerView = View.inflate(MyPostList.this, R.layout.my_post_listview_item_person_yellowpage, null);
				imgIcon = (ImageView) headerView.findViewById(R.id.img);
				tvPrice = (TextView) headerView.findViewById(R.id.tv_price);
			}else{
				if(type.equals("shop_renling")){
					headerView = View.inflate(MyPostList.this, R.layout.my_post_listview_item_shop_renling, null);
					imgIcon = (ImageView) headerView.findViewById(R.id.img);
				}else if(type.equals("shop")){
					headerView = View.inflate(MyPostList.this, R.layout.my_post_listview_item_shop, null);
					imgIcon = (ImageView) headerView.findViewById(R.id.img);
				}else if(type.equals("forum")){
					headerView = View.inflate(MyPostList.this, R.layout.my_post_listview_item_forum, null);
				}else{
					headerView = View.inflate(MyPostList.this, R.layout.my_post_listview_item, null);
					imgIcon = (ImageView) headerView.findViewById(R.id.img);
				}
			}
			TextView tvBtnStatus = (TextView) headerView.findViewById(R.id.tv_status);
			TextView tvItemTitle = (TextView) headerView.findViewById(R.id.tv_title);
			TextView tvItemTime = (TextView) headerView.findViewById(R.id.tv_time);
			TextView tvPingjiaContent = (TextView) headerView.findViewById(R.id.tv_content);
			// Status text comes from the field the callback filled for this mode; forum keeps the
			// raw "displayorder" value, so "0" becomes published, "-2" becomes pending review and
			// any other value is shown as it is.
			String statusInfo = "";
			if(type.equals("shop_pingjia")){
				statusInfo = pingjiaBean.getSummary();
			}else if(type.equals("shop_renling")){
				statusInfo = renlingBean.getFax();
			}else if(type.equals("shop")){
				statusInfo = shopBean.getSixth();
			}else if(type.equals("forum")){
				statusInfo = forumBean.getQualifier();
				if (statusInfo.equals("0")){
					statusInfo = "已发布";
				}else if (statusInfo.equals("-2")) {
					statusInfo="待审核";
				}
			}else{
				statusInfo = infoBean.getAddress();
			}
			// Blank status becomes an empty string so Html.fromHtml below never gets a missing
			// value.
			if(AppUtils.isBlank(statusInfo)){
				statusInfo = "";
			}
			if(statusInfo != null){
				// Claimed shops show the status with a "支付" (pay) prefix, so "已通过" shows as
				// "支付已通过".
				if(type.equals("shop_renling")){
					tvBtnStatus.setText(Html.fromHtml("支付"+statusInfo));
				}else{
					tvBtnStatus.setText(Html.fromHtml(statusInfo));
				}
				// Expired, deleted or pending statuses: person and yellowpage use the expired
				// background for expired or deleted and the review background for pending, while
				// every other mode uses the review background for all three. Any other status uses
				// the published background, except forum, which uses it only for "已发布"; a forum
				// raw value such as "1" shows with the review background.
				if(statusInfo.equals("已过期") || statusInfo.equals("已删除") || statusInfo.equals("待审核")){
					if(type.equals("forum")){//论坛
						tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
					}
					else if(type.equals("person") || type.equals("yellowpage")){
						if(statusInfo.equals("已过期") || statusInfo.equals("已删除")){
							tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_status_guoqi);
						}else{
							tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
						}
					}
					else{
						tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
					}
				}else{
					if(type.equals("person") || type.equals("yellowpage")){
						tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
					}else if(type.equals("forum")){
						if(!statusInfo.equals("已发布")){
							tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_shenhe);
						}else{
							tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
						}
					}
					else{
						tvBtnStatus.setBackgroundResource(R.drawable.bg_my_post_listview_item_forum_status_fabu);
					}
				}
			}
			//icon的部分
			if(type.equals("person") || type.equals("yellowpage")){
				String url=infoBean.getImageUrl();
				imgIcon.setTag(groupPosition);
				if(!isFlying){
					if(AppUtils.isNotBlank(url)){
						url = ApiConstants.userAvatarUrl + url;
						imageLoader.displayImage(url,imgIcon, imageOptions,imageLoadingListener);
					}else{
						imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
					}
				}else{
					imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
				}
			}else if(type.equals("shop_pingjia")){
				String url=pingjiaBean.getLabel();
				imgIcon.setTag(groupPosition);
				if(!isFlying){
					if(AppUtils.isNotBlank(url)){
						url = ApiConstants.deviceId + url;
						imageLoader.displayImage(url,imgIcon, imageOptions,imageLoadingListener);
					}else{
						imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
					}
				}else{
					imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
				}
			}  else if(type.equals("shop_renling")){
				String url=renlingBean.getZip();
				imgIcon.setTag(groupPosition);
				if(!isFlying){
					if(AppUtils.isNotBlank(url)){
						url = ApiConstants.deviceId + url;
						imageLoader.displayImage(url,imgIcon, imageOptions,imageLoadingListener);
					}else{
						imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
					}
				}else{
					imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
				}
				//支付信息
				TextView tvPayData=(TextView) headerView.findViewById(R.id.tv_pay_data);
				tvPayData.setText(renlingBean.getProvince()+"："+renlingBean.getPhone());
				TextView tvTip=(TextView) headerView.findViewById(R.id.tv_tip);
				TextView tvXufei=(TextView) headerView.findViewById(R.id.tv_xufei);
				// A pending claim hides both the tip and the renew button; otherwise the tip shows
				// only when non-blank, and the renew button only when "xufei" is "1", opening the
				// pay options for this row.
				if(statusInfo.equals("待审核")){
					tvTip.setVisibility(View.GONE);
					tvXufei.setVisibility(View.GONE);
				}else{
					String tip=renlingBean.getWebsite();
					if(AppUtils.isNotBlank(tip)){
						tvTip.setVisibility(View.VISIBLE);
						tvTip.setText(Html.fromHtml(tip));
					}else{
						tvTip.setVisibility(View.GONE);
					}
					String xufei=renlingBean.getRemark();
					if(AppUtils.isNotBlank(xufei) && xufei.equals("1")){
						tvXufei.setVisibility(View.VISIBLE);
						tvXufei.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showRenlingPayOptions(groupPosition);
							}
						});
					}else{
						tvXufei.setVisibility(View.GONE);
					}
				}
			}else if(type.equals("shop")){
				String url=shopBean.getThird();
				imgIcon.setTag(groupPosition);
				if(!isFlying){
					if(AppUtils.isNotBlank(url)){
						url = ApiConstants.deviceId + url;
						imageLoader.displayImage(url,imgIcon, imageOptions,imageLoadingListener);
					}else{
						imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
					}
				}else{
					imageLoader.displayImage(null,imgIcon, imageOptions,imageLoadingListener);
				}
				// The coin tip shows the server's "jinbi" text when non-blank; the claim tip is
				// hidden only when "renling" is exactly "0", so a blank or any other value shows
				// it.
				TextView tvJinbiTips=(TextView)headerView.findViewById(R.id.tv_jinbi_tips);
				String jinbi=shopBean.getSeventh();
				if(AppUtils.isBlank(jinbi)){
					tvJinbiTips.setVisibility(View.GONE);
				}else{
					tvJinbiTips.setVisibility(View.VISIBLE);
					tvJinbiTips.setText(""+jinbi);
				}
				TextView tvRenlingTips=(TextView)headerView.findViewById(R.id.tv_renling_tips);
				String renling=shopBean.getFifth();
				if(AppUtils.isNotBlank(renling) && renling.equals("0")){
					tvRenlingTips.setVisibility(View.GONE);
				}else{
					tvRenlingTips.setVisibility(View.VISIBLE);
				}
			}
			//标题部分
			String contentStr="";
			// A review row shows the shop name on one ellipsized line and the review text below;
			// tapping the shop area opens its detail page with the review's sid and catid, which
			// is why the bean is copied into a final variable for the listener.
			if(type.equals("shop_pingjia")){
				contentStr=pingjiaBean.getKind();
				tvItemTitle.setSingleLine(true);
				tvItemTitle.setEllipsize(TextUtils.TruncateAt.END);
				tvItemTitle.setIncludeFontPadding(false);
				tvPingjiaContent.setText(Html.fromHtml(pingjiaBean.getHeadline()));
				tvPingjiaContent.setVisibility(View.VISIBLE);
				final ExtendedRecord pingjiaBeanFinal=pingjiaBean;
				((RelativeLayout)headerView.findViewById(R.id.rl_shop)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(MyPostList.this,ShopDetailAct.class);
						intent.putExtra("sid", pingjiaBeanFinal.getSubhead());
						intent.putExtra("catid", pingjiaBeanFinal.getCode());
						startActivity(intent);
					}
				});
			}else{
				if(type.equals("forum")){
					contentStr=forumBean.getNote();
				} else if(type.equals("shop_renling")){
					contentStr=renlingBean.getCity();
				} else if(type.equals("shop")){
					contentStr=shopBean.getSecond();
				}else{
					contentStr=infoBean.getTitle();
				}
			}
			// Titles go through Html.fromHtml, so markup or entities in server text are rendered,
			// not shown raw.
			tvItemTitle.setText(Html.fromHtml(contentStr));
			//时间部分
			if(type.equals("shop_pingjia")){
				tvItemTime.setText("评论于  "+pingjiaList.get(groupPosition).getOwner());
			}else if(type.equals("forum")){
				String timeStamp=forumList.get(groupPosition).getFooter();
				tvItemTime.setText("发布于  "+timeStamp);
			} else if(type.equals("shop_renling")){
				tvItemTime.setText(renlingList.get(groupPosition).getCountry()+"支付");
			} else if(type.equals("shop")){
				tvItemTime.setText(shopList.get(groupPosition).getFourth()+"发布");
			}
			else{
				String timeStamp=dateFormat.format(Long.valueOf(infoList.get(groupPosition).getDate()));
				tvItemTime.setText(timeStamp+"发布");		
			}
			//价格部分
			RelativeLayout rlOperate = (RelativeLayout) headerView.findViewById(R.id.rl_operate);
			// Person: a blank or "0" price hides the currency sign and shows "面议" (negotiable),
			// while "120" shows the sign and 120. Yellowpage: the sign is always hidden and the
			// field shows the phone, else the "email" value stored as website, else nothing.
			// Reviews hide the operate row for expired or deleted status.
			if(type.equals("person") || type.equals("yellowpage")){
				TextView tvDollar = (TextView) headerView.findViewById(R.id.tv_dollar);
				if(type.equals("person"))
				{
					String price=infoBean.getNote();
					if(AppUtils.isBlank(price) || price.equals("0")){
						tvDollar.setVisibility(View.GONE);
						tvPrice.setText("面议");
					}else{
						tvDollar.setVisibility(View.VISIBLE);
						tvPrice.setText(price);
					}
				}
				else{
					tvDollar.setVisibility(View.GONE);
					String telephone=infoBean.getTelephone();
					if(AppUtils.isBlank(telephone))
					{
						String website=infoBean.getWebsite();
						if(!AppUtils.isBlank(website))
						{
							tvPrice.setText(website);
						}
						else {
							tvPrice.setText("");
						}
					}
					else {
						tvPrice.setText(telephone);
					}
				}
			}else if(type.equals("shop_pingjia")){
				if(statusInfo.equals("已过期") || statusInfo.equals("已删除")){
					rlOperate.setVisibility(View.GONE);
				}else{
					rlOperate.setVisibility(View.VISIBLE);
				}
			}
			//操作按钮
			TextView tvDelete = (TextView) headerView.findViewById(R.id.tv_delete);
			TextView tvEdit = (TextView) headerView.findViewById(R.id.tv_edit);
			TextView tvRefresh = (TextView) headerView.findViewById(R.id.tv_refresh);
			TextView tvShare = (TextView) headerView.findViewById(R.id.tv_share);
			// Person rows hide the inline edit and delete and show a "more" button; one
			// MoreOperatePopup is created lazily, shared by all rows and rebound to the tapped row
			// each time, and taps are ignored while an operation is running.
			if(type.equals("person")){
				final LinearLayout ll_more = (LinearLayout) headerView.findViewById(R.id.ll_more);
				final ImageView img_more = (ImageView) headerView.findViewById(R.id.img_more);
				tvEdit.setVisibility(View.GONE);
				tvDelete.setVisibility(View.GONE);
				ll_more.setVisibility(View.VISIBLE);
				ll_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(!isLoggedIn()){
							return;
						}
						if(isOperating){
							return ;
						}
						if(moreOperatePopup == null){
							moreOperatePopup = new MoreOperatePopup(MyPostList.this);
						}
						moreOperatePopup.bindItem(groupPosition, ll_more,img_more);
						moreOperatePopup.toggle(tvTitle);
					}
				});
			}
			else if(type.equals("yellowpage")){
				// Yellowpage rows have no refresh and show edit and delete inline.
				tvRefresh.setVisibility(View.GONE);

				LinearLayout ll_more = (LinearLayout) headerView.findViewById(R.id.ll_more);
				tvEdit.setVisibility(View.VISIBLE);
				tvDelete.setVisibility(View.VISIBLE);
				ll_more.setVisibility(View.GONE);
			}else if(type.equals("shop_pingjia")){
				// The star count comes from "best", blank meaning 0 and values over 5 capped at 5,
				// so "7" lights five stars.
				TextView tvArea = (TextView) headerView.findViewById(R.id.tv_area);
				tvArea.setText(pingjiaBean.getPrefix());
				ImageView img_star1=(ImageView) headerView.findViewById(R.id.img_star1);
				ImageView img_star2=(ImageView) headerView.findViewById(R.id.img_star2);
				ImageView img_star3=(ImageView) headerView.findViewById(R.id.img_star3);
				ImageView img_star4=(ImageView) headerView.findViewById(R.id.img_star4);
				ImageView img_star5=(ImageView) headerView.findViewById(R.id.img_star5);
				ImageView[] arrayStar=new ImageView[]{img_star1,img_star2,img_star3,img_star4,img_star5};
				String best = pingjiaBean.getSuffix();
				if(AppUtils.isBlank(best)){
					best = "0";
				}
				System.out.println("print info best = "+best);
				AppUtils.setStarRating(arrayStar, (Integer.parseInt(best)>5)?5:Integer.parseInt(best));
			}
			// Delete and edit are bound only when the inflated layout has them, and both act on
			// this row's position.
			if(tvDelete!=null)
			{
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDeleteDialog(groupPosition);
					}
				});
			}
			if(tvEdit!=null)
			{
				tvEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						editItem(groupPosition);
					}
				});
			}
			// Refresh and share are bound only for person, yellowpage and any other mode not named
			// here.
			if((!type.equals("forum")) && (!type.equals("shop_pingjia")) && (!type.equals("shop_renling")) && (!type.equals("shop"))){
				tvRefresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(!isLoggedIn()){
							return;
						}
						// The row is read again at click time from infoList; a pending item is
						// refused before any request is sent.
						AdItem3 infoBean1 = infoList.get(groupPosition);
						if(infoBean1.getAddress().equals("待审核")){
							showToast("待审核状态无法刷新");
							return;
						}
						String adId=infoBean1.getAdId();
						Long timeStamp=infoBean1.getDate();
						// Both the posting time and now are cut to the start of the day in the
						// same zone, and refresh is refused while postDay plus three days is later
						// than today. Posted on day D, a tap on D+2 is refused because D+3 > D+2;
						// on D+3 the two are equal and refresh proceeds. A ParseException is only
						// logged, and the refresh still goes ahead.
						SimpleDateFormat sdf =AppUtils.withVancouverTimeZone(new SimpleDateFormat("yyyy-MM-dd"));
						String today=sdf.format(new Date());
						try {
							timeStamp=sdf.parse(sdf.format(new Date(timeStamp))).getTime();
							Long freeTime=259200000L;//三天的毫秒数
							Date todayFinal = sdf.parse(today);
							if (timeStamp+freeTime > todayFinal.getTime()) {
								showToast("请勿在3天内重复刷新相同广告内容!");
								return;
							}
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						refreshInfo(adId,groupPosition);
					}
				});
				tvShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Share data comes from the ad: the page address is built from its id,
						// title and intro text fill title and description, and the image is the
						// "sharepic" value, which the callback stores only when non-blank.
						AdItem3 infoBean1 = infoList.get(groupPosition);
						String adid=infoBean1.getAdId();
						String title=infoBean1.getTitle();
						String desc=infoBean1.getDescription();
						infoBean1.getImageUrl();
						shareUrl="https://www.listings.example/c/"+adid+".html";
						shareTitle=title;
						shareDesc=desc;
						shareImage = infoBean1.getRegion();
						initShareHelper();
					}
				});
			}
			return headerView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which move when items are removed, so they are not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		//SubItem布局
		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(MyPostList.this, R.layout.my_post_listview_subitem, null);
			LinearLayout llDelete=(LinearLayout) view.findViewById(R.id.ll_delete);
			LinearLayout llEdit=(LinearLayout) view.findViewById(R.id.ll_edit);
			RelativeLayout rlRefresh=(RelativeLayout) view.findViewById(R.id.rl_refresh);
			LinearLayout llShare=(LinearLayout) view.findViewById(R.id.ll_share);

			if(type.equals("person")){
				//只有已发布的才显示刷新
				if(infoList.get(groupPosition).getAddress().equals("已发布")){
					rlRefresh.setVisibility(View.VISIBLE);
				}else{
					rlRefresh.setVisibility(View.GONE);
				}
			}else if(type.equals("yellowpage")){
				rlRefresh.setVisibility(View.GONE);
			}
			//点击事件
			llDelete.setOnClickListener(this);
			llEdit.setOnClickListener(this);
			rlRefresh.setOnClickListener(this);
			llShare.setOnClickListener(this);
			return view;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Exactly one child per group; getChild returns null and getChildId 0, so nothing here
			// reads child data.
			return 1;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		@Override
		public int getGroupCount() {
			if(type.equals("shop_pingjia")){
				return pingjiaList.size();
			}
			else if(type.equals("shop_renling")){
				return renlingList.size();
			}
			else if(type.equals("shop")){
				return shopList.size();
			}
			else if(type.equals("forum")){
				return forumList.size();
			}
			else{
				return infoList.size();
			}
		}
	}
	//点击响应
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			exitPage();
			break;
		case R.id.btn_publish:
		case R.id.tv_post_foot:
			//默认发布
			if(type.equals("forum")){
				// Forum publishing needs the login check and a pass from ForumQuotaManager before
				// PostForumAct opens.
				if(!isLoggedIn()){
					showNoNetworkTip();
					return;
				}
				if(!ForumQuotaManager.canPostThread(this)){
					return;
				}
				Intent intent=new Intent();
				intent.setClass(MyPostList.this, PostForumAct.class);
				startActivity(intent);
			}
			else if(type.equals("shop")){
				if(!isLoggedIn()){
					showNoNetworkTip();
					return;
				}
				if(isAutoLoggingIn){
					return;
				}
				// With no stored uid or auto-login key the shop publish screen opens directly with
				// an unpublished PlaceInfo and an empty picture list; otherwise an auto login runs
				// first. isAutoLoggingIn blocks repeated taps until the handler gets a result.
				if(prefs.get("uid").equals("") || prefs.get("loginautokey").equals("")){
					Intent intent=new Intent();
					intent.setClass(MyPostList.this, PostShopActivity.class);
					PlaceInfo publishPlaceInfo=new PlaceInfo();
					publishPlaceInfo.setPublished(false);
					intent.putExtra("publishBean", publishPlaceInfo);
					intent.putExtra("picList", new ArrayList<>());
					startActivity(intent);
				}else{
					isAutoLoggingIn=true;
					AppUtils.autoLogin(this, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(destroyed){
								return;
							}
							// Cases 0 and 3 show the server's "errorStr" and case 1 a timeout;
							// only case 2 opens the publish screen, and every outcome except
							// default clears isAutoLoggingIn.
							switch (msg.what) {
							case 0:
								showToast(msg.getData().getString("errorStr"));
								isAutoLoggingIn=false;
								break;
							case 1:
								showToast("请求超时，请检查网络后重试");
								isAutoLoggingIn=false;
								break;
							case 2:
								isAutoLoggingIn=false;
								if(destroyed){
									return;
								}
								Intent intent=new Intent();
								intent.setClass(MyPostList.this, PostShopActivity.class);
								PlaceInfo publishPlaceInfo=new PlaceInfo();
								publishPlaceInfo.setPublished(false);
								intent.putExtra("publishBean", publishPlaceInfo);
								intent.putExtra("picList", new ArrayList<>());
								startActivity(intent);
								break;
							case 3:
								showToast(msg.getData().getString("errorStr"));
								isAutoLoggingIn=false;
								break;	
							default:
								break;
							}
						}
					});
				}
			}
			else if(type.equals("person")){
				// Person toggles its publish popup and yellowpage opens the publish flow through
				// AppUtils; review and claim modes hide the publish button in initViews.
				personPublishPopup.toggle();
			}else if(type.equals("yellowpage")){
				AppUtils.openPublish(this);
			}
			break;
		default:
			break;
		}
	}
	//初始化控件
	public final void initViews() {
		btnLeft= (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnSearch= (RelativeLayout) findViewById(R.id.btn_search);
		btnSearch.setVisibility(View.INVISIBLE);
		btnPublish= (RelativeLayout) findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(this);
		if(type.equals("shop_pingjia") || type.equals("shop_renling")){
			btnPublish.setVisibility(View.INVISIBLE);
		}else{
			btnPublish.setVisibility(View.VISIBLE);
		}
		tvTitle = (TextView) findViewById(R.id.tv_title);
		String title="";
		if(type.equals("person")){
			isYellowPage="0";
			title="个人发布";
		}else if(type.equals("yellowpage")){
			isYellowPage="1";
			title="黄页发布";
		}else if(type.equals("shop_pingjia")){
			title="店铺评论";
		} else if(type.equals("forum")){
			title="论坛主题帖";
		}else if(type.equals("shop_renling")){
			title="认领的店铺";
		}else if(type.equals("shop")){
			title="发布的店铺";
		}
		tvTitle.setText(title);
		listView = (ExpandableListView) findViewById(R.id.post_listview);
		// Person and yellowpage get a footer with a loading row and a hidden "no more data" row
		// holding a post button; other modes get the plain footer. Both layouts provide the
		// progress bar and text used as the load-more indicator.
		if(type.equals("person") || type.equals("yellowpage")){
			footerView = View.inflate(this,R.layout.listview_footer_person_post_list, null);
			rlLoading = (RelativeLayout) footerView.findViewById(R.id.rl_loading);
			llNodataFoot = (LinearLayout) footerView.findViewById(R.id.ll_nodata_foot);
			llNodataFoot.setVisibility(View.GONE);
			tvPostFoot = (TextView) footerView.findViewById(R.id.tv_post_foot);
			tvPostFoot.setOnClickListener(this);
		}
		else{
			footerView = View.inflate(this,R.layout.listview_footer, null);
		}
		progressBar = (ProgressBar) footerView.findViewById(R.id.getmore_progressbar);
		tvMore = (TextView) footerView.findViewById(R.id.getmore_textview);
		// The scroll listener forwards fling, scroll and reach-bottom events to ScrollImageLoader;
		// the footer is added before setAdapter, which older Android versions require for footers
		// to show.
		listView.setOnScrollListener(new EndlessScrollListener(new ScrollImageLoader()));//滑动加载图片
		listView.addFooterView(footerView, null, false);
		// Hidden until the callback's delayed runnable shows the first page.
		listView.setVisibility(View.GONE);
		// This adapter is replaced by loadData, and the new one is attached in the callback's
		// runnable.
		adapter = new PostListAdapter();
		listView.setAdapter(adapter);
		// Returning true consumes the click, so tapping a group opens a detail screen and never
		// expands it.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				if(type.equals("person") || type.equals("yellowpage")){
					AdItem3 infoBean = infoList.get(groupPosition);
					// Rank -1 marks an expired or deleted ad and opens InfoDeletedActivity;
					// otherwise AdDetailAct gets the id, the row position and fromTab "MineFabu",
					// which a later "AdDeleted" broadcast carries back so the receiver can remove
					// that row.
					if(infoBean.getRank()==-1){
						startActivity(new Intent(MyPostList.this, InfoDeletedActivity.class));
					}else{
						Intent intent = new Intent(MyPostList.this, AdDetailAct.class);
						intent.putExtra("adId", infoBean.getAdId());
						intent.putExtra("fromTab", "MineFabu");
						intent.putExtra("position", groupPosition);
						startActivity(intent);
					}
				}
				else if(type.equals("shop_pingjia")){
					ExtendedRecord pingjiaBean = pingjiaList.get(groupPosition);
					startActivity(new Intent(MyPostList.this, ShopPingjiaDetail_New.class).putExtra("rid", pingjiaBean.getRegion()).putExtra("catid", pingjiaBean.getCode()));
				}else if(type.equals("shop_renling")){
					AddressRecord renlingBean = renlingList.get(groupPosition);
					Intent intent = new Intent(MyPostList.this, ShopDetailAct.class);
					intent.putExtra("sid", renlingBean.getStreet());
					intent.putExtra("catid", "0");
					startActivity(intent);
				}else if(type.equals("shop")){
					SevenPartRecord shopBean= shopList.get(groupPosition);
					Intent intent = new Intent(MyPostList.this, ShopDetailAct.class);
					intent.putExtra("sid", shopBean.getFirst());
					intent.putExtra("catid", "0");
					startActivity(intent);
				}else if(type.equals("forum")){
					ContactItem forumBean = forumList.get(groupPosition);
					String tid=forumBean.getKind();
					Intent intent = new Intent(MyPostList.this, ForumDetail.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
				return true;
			}
		});
		tvTips=(TextView) findViewById(R.id.tv_tips);
		LinearLayout llTips=(LinearLayout)findViewById(R.id.ll_tips);
		if(type.equals("person")){
			llTips.setVisibility(View.VISIBLE);
			// Only the person mode shows the refresh tip, with its first two characters ("刷新",
			// refresh) colored.
			SpannableString spannableString=new SpannableString("刷新能让您的信息顺序更靠前！");
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tabhost_yellow)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvTips.setText(spannableString);
		}else{
			llTips.setVisibility(View.GONE);
		}
		//提示优化，复制链接
		llTipsRenling=(LinearLayout)findViewById(R.id.ll_tips_renling);
		tvCopyUrl=(TextView)findViewById(R.id.tv_fuzhi_url);
		// Copies the claim link from the first claim response, or shows "无链接" (no link) when none
		// arrived.
		tvCopyUrl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(AppUtils.isNotBlank(renlingUrl)){
					ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(renlingUrl);
					showToast("复制成功");
				}else{
					showToast("无链接");
				}
			}
		});
		llNoData=(LinearLayout)findViewById(R.id.include_nodata);
		tvNoDataMsg=(TextView)findViewById(R.id.tv_nodata_msg);
		// Person and yellowpage keep the layout's default empty text, and the callback's runnable
		// never shows the empty view for them.
		if(type.equals("shop_pingjia")){
			tvNoDataMsg.setText("暂无店铺评论"); 
		}else if(type.equals("shop_renling")){
			tvNoDataMsg.setText("暂无认领的店铺"); 
		}else if(type.equals("shop")){
			tvNoDataMsg.setText("暂无发布的店铺"); 
		}else if(type.equals("forum")){
			tvNoDataMsg.setText("暂无论坛主题帖"); 
		}
		llNoData.setVisibility(View.GONE);
	}
	//加载所有数据
	public final void loadData(){
		showLoading2("加载中...");
		// Only the info lists are replaced; the other modes' lists keep their contents until page
		// 1 replaces them in the callback.
		infoList = new ArrayList<>();
		newInfoList = new ArrayList<>();
		params = new HashMap<>();
		adapter = new PostListAdapter();
		if(type.equals("shop_pingjia")){
			params.put("controlAction", "dianpu/guestbookMyList");
		}else if(type.equals("forum")){
			params.put("controlAction", "forum/listMyPost");
		}else if(type.equals("shop_renling")){
			params.put("controlAction", "dianpu/myrenling");
		}else if(type.equals("shop")){
			params.put("controlAction", "dianpu/mydianpu");
		}else{
			params.put("controlAction", "infos/listMyPost");
		}
		params.put("status", status);
		params.put("isyp", isYellowPage);
		if(type.equals("forum")){
			params.put("page", ""+pageIndex);
		}else{
			params.put("pageIndex", ""+pageIndex);
		}
		// Every request sends the stored session id; ListResultCallback handles a server demand to
		// log in again.
		params.put("sessionid", prefs.get("userSessionID"));
		isLoadingList=true;
		progressBar.setVisibility(View.VISIBLE);
		tvMore.setText("努力加载中...");
		HttpHelper.postDefault(this, params, 0, new ListResultCallback());
	}
	//加载更多数据
	public void loadMore(){
		if(hasNextPage.equals("yes")){
			if(!isLoggedIn()){
				showNoNetworkTip();
				return;
			}
			// All staging lists are cleared so the callback's append adds only this page's rows.
			newInfoList.clear();
			newPingjiaList.clear();
			newForumList.clear();
			newRenlingList.clear();
			newShopList.clear();
			params.put("isyp", isYellowPage);
			params.put("status", status);
			if(type.equals("forum")){
				params.put("page", ""+pageIndex);
			}else{
				params.put("pageIndex", ""+pageIndex);
			}
			params.put("sessionid", prefs.get("userSessionID"));
			progressBar.setVisibility(View.VISIBLE);
			tvMore.setText("努力加载中...");
			isLoadingList=true;
			HttpHelper.postDefault(this, params, 0, new ListResultCallback());
		}else{
			progressBar.setVisibility(View.GONE);
			if(type.equals("forum")){//论坛
				tvMore.setText("没有更多主题了");
			}else if(type.equals("shop_pingjia")){
				tvMore.setText("没有更多评论了");
			}else if(type.equals("shop_renling")){
				tvMore.setText("没有更多认领的店铺了");
			}else if(type.equals("shop")){
				tvMore.setText("没有更多发布的店铺了");
			}else{
				tvMore.setText("没有更多数据了");
			}
			if(type.equals("person") || type.equals("yellowpage")){
				rlLoading.setVisibility(View.GONE);
				llNodataFoot.setVisibility(View.VISIBLE);
			}
		}
	}
	//删除确认
	public void showDeleteDialog(final int pos){
		if(!isLoggedIn()){
			return;
		}
		if(isOperating){
			return ;
		}
		ExtendedRecord pingjiaBean=null;
		AdItem3 infoBean=null;
		ContactItem forumBean=null;
		if(type.equals("shop_pingjia")){
			pingjiaBean=pingjiaList.get(pos);
		}
		else if(type.equals("forum")){
			forumBean=forumList.get(pos);
		}else{
			infoBean=infoList.get(pos);
		}
		String rid="";
		String sid="";
		String status="";
		if(type.equals("shop_pingjia")){
			rid=pingjiaBean.getRegion();
			sid=pingjiaBean.getSubhead();
			status=pingjiaBean.getTag();
		}else if(type.equals("forum")){
			rid=forumBean.getKind();
		}else{
			rid=infoBean.getAdId();
		}
		final String sidFinal=sid;
		final String ridFinal=rid;
		final String statusFinal=status;
		// isOperating is set at the end, after the dialog is built, and every way out of the
		// dialog (confirm, cancel button, or back) clears it again.
		final ConfirmDialog dialog=new ConfirmDialog(this);
		dialog.setMessage("确定删除该信息？");
		dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Cleared before calling the delete method, because deleteGuestbook, deleteForum
				// and deleteInfo all return at once while isOperating is true.
				isOperating=false;
				if(type.equals("shop_pingjia")){
					deleteGuestbook(sidFinal, ridFinal,pos,statusFinal);
				}else if(type.equals("forum")){
					deleteForum(ridFinal,pos);
				}else{
					deleteInfo(ridFinal,pos);
				}
			}
		});
		dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				isOperating=false;
			}
		});
		dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				isOperating=false;
			}
		});
		isOperating=true;
	}
	//删除店铺评论
	public void deleteGuestbook(String sid,String rid,final int pos,final String status){
		if(isOperating){
			return;
		}
		isOperating=true;
		showLoading2("删除中...");
		HashMap<String, String> map = new HashMap<>();
		map.put("controlAction", "dianpu/guestbookDelete");
		map.put("sid", sid);
		map.put("rid", rid);
		map.put("status", status);
		map.put("sessionid", prefs.get("userSessionID"));
		HttpHelper.postDefault(this, map, 0, new DeleteReviewCallback(this, pos, rid, sid, status));

	}
	//删除论坛帖子
	public void deleteForum(String tid, final int pos){
		if(isOperating){
			return;
		}
		isOperating=true;
		showLoading2("删除中...");
		HashMap<String, String> map = new HashMap<>();
		map.put("controlAction", "forum/deleteThread");
		map.put("tid", tid);
		map.put("sessionid", prefs.get("userSessionID"));
		HttpHelper.postDefault(this, map, 0, new ForumDeleteCallback(this, pos,tid));
	}
	//删除
	public void deleteInfo(String adId, final int pos){
		if(isOperating){
			return;
		}
		isOperating=true;
		showLoading2("删除中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("controlAction", "infos/delete");
		map.put("infoid", adId);
		// "fromUserList" is sent as "1" on both ad delete and refresh.
		map.put("fromUserList", "1");
		map.put("sessionid", prefs.get("userSessionID"));
		HttpHelper.postDefault(this, map, 0, new ItemDeleteCallback(this, pos, adId));
	}
	//刷新
	public void refreshInfo(String adId, int pos){
		if(isOperating){
			return;
		}
		isOperating=true;
		showLoading2("刷新中...");
		HashMap<String, String> map = new HashMap<>();
		map.put("controlAction", "infos/refresh");
		map.put("infoid", adId);
		map.put("sessionid", prefs.get("userSessionID"));
		map.put("fromUserList", "1");
		HttpHelper.postDefault(this, map, 0, new RefreshTimeCallback(this, pos, adId));
	}
	//编辑
	public void editItem(int position){
		ExtendedRecord pingjiaBean=null;
		AdItem3 infoBean=null;
		ContactItem forumBean=null;
		String bid="";
		String cid="";
		String shopName="";
		String rid="";
		if(type.equals("shop_pingjia")){
			pingjiaBean = pingjiaList.get(position);
			rid = pingjiaBean.getRegion();
			cid=pingjiaBean.getSubhead();
			int[] pos=FilterOptions2.findCategoryPosition(pingjiaBean.getCode());
			bid=(pos==null)?"":FilterOptions2.mainCategoryCodes[pos[0]];
			shopName=pingjiaBean.getKind();
		}
		else if(type.equals("forum")){
			forumBean=forumList.get(position);
			rid=forumBean.getKind();
		}else{
			infoBean=infoList.get(position);
			rid=infoBean.getAdId();
		}
		if(type.equals("shop_pingjia")){
			Intent intent_pingjia=new Intent(MyPostList.this,LoadPingjiaEditDataActivity.class);
			intent_pingjia.putExtra("rid", rid);
			intent_pingjia.putExtra("sid", cid);
			intent_pingjia.putExtra("pid", bid);
			intent_pingjia.putExtra("shopName", shopName);
			startActivity(intent_pingjia);
		}else if(type.equals("forum")){
			if (forumBean.getRank().equals("0")){
				showToast("该帖不支持手机端编辑");
			} else{
				Intent intent=new Intent(MyPostList.this,LoadForumEditDataActivity.class);
				intent.putExtra("tid", rid);
				startActivity(intent);
			}	
		}else{
			String url=AppUtils.getVppDomain(this,"c")+"m/publish-edit/"+rid+".html";
			startActivity(new Intent(this, PersonWebviewAct.class).putExtra("url", url));
		}
	}
	//私有广播：个人广告和黄页广告
	public class MineFabuAdDeleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String fromTab=intent.getStringExtra("fromTab");
			if(fromTab!=null && fromTab.equals("MineFabu")){
				int position=intent.getIntExtra("position",-1);
				if(position!=-1){
					adapter.needsReload=true;
					infoList.remove(position);
					listView.collapseGroup(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	//列表加载的接口
	public class ListResultCallback implements ResultCallback{
		@Override
		public void handleTimeOut() {
			dismissLoading();
			isLoadingList=false;
			showToast("请求超时，请检查网络后再试");
		}
		@Override
		public void handleErrorStr(String errorStr) {
			dismissLoading();
			isLoadingList=false;
			// "forceRelogin" wipes the stored login keys and session and sends the user to
			// LoginAct; "forceloginauto" clears only the session and runs an auto login, retrying
			// through loadMore on success (case 2), which reads userSessionID from prefs again.
			// Other errors are shown as a toast.
			if(errorStr.equals("forceRelogin")){
				prefs.put("loginautokey", "");
				prefs.put("uid", "");
				prefs.put("user_name", "");
				prefs.put("userSessionID", "");
				startActivity(new Intent(MyPostList.this, LoginAct.class));
				finish();
				return;
			}
			if(errorStr.equals("forceloginauto")){
				prefs.put("userSessionID", "");
				AppUtils.autoLogin(MyPostList.this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							showToast(msg.getData().getString("errorStr"));
							break;
						case 1:
							showToast("请求超时，请检查网络后重试");
							break;
						case 2:
							loadMore();
							break;	
						case 3:
							showToast(msg.getData().getString("errorStr"));
							break;
						default:
							break;
						}
					}
				});
				return;
			}
			showToast(errorStr);
		}
		@Override
		public void handleOkResult(JSONObject dataInfo) {
			try {
				String itemInfos = dataInfo.getString("res");
				if(!itemInfos.equals("") && !itemInfos.equals("null")){
					JSONArray jArray = dataInfo.getJSONArray("res");
					if(jArray.length()==0){
						progressBar.setVisibility(View.GONE);
						if(type.equals("forum")){//论坛
							tvMore.setText("没有更多主题了");
						}else if(type.equals("shop_pingjia")){
							tvMore.setText("没有更多评论了");
						}else if(type.equals("shop_renling")){
							tvMore.setText("没有更多认领的店铺了");
						}else if(type.equals("shop")){
							tvMore.setText("没有更多发布的店铺了");
						}else{
							tvMore.setText("没有更多数据了");
						}
						if(type.equals("person") || type.equals("yellowpage")){
							rlLoading.setVisibility(View.GONE);
							llNodataFoot.setVisibility(View.VISIBLE);
						}
					}
					// The current year, as the first four characters of a formatted "now", decides
					// which times lose their "yyyy-" prefix.
					String year=dateTimeFormat.format(new Date()).substring(0,4);//当前年份	
					if(type.equals("shop_pingjia")){
						for(int i=0;i<jArray.length();i++){
							JSONObject item = jArray.getJSONObject(i);
							ExtendedRecord pingjiaBean = new ExtendedRecord();
							pingjiaBean.setHeadline(item.getString("content"));//评论内容
							pingjiaBean.setSubhead(item.getString("sid"));//sid
							pingjiaBean.setKind(item.getString("title"));//店铺名
							pingjiaBean.setCode(item.getString("catid"));//catid
							pingjiaBean.setRegion(item.getString("rid"));//rid
							// Server times are in seconds and are multiplied by 1000 to get the
							// milliseconds SimpleDateFormat expects.
							Long timeStamp=item.getLong("posttime") * 1000;
							pingjiaBean.setTimestamp(timeStamp);
							String postTime=dateTimeFormat.format(timeStamp);
							if(postTime.substring(0,4).equals(year)){
								postTime=postTime.substring(5);
							}
							pingjiaBean.setOwner(postTime);//评论时间
							String status=item.getString("status");//状态
							pingjiaBean.setTag(status);
							// Status "1" becomes approved and "0" pending; any other value leaves
							// the summary unset, and the adapter shows it as empty.
							if(status.equals("1")){
								pingjiaBean.setSummary("已通过");
							}else if(status.equals("0")){
								pingjiaBean.setSummary("待审核");
							}
							String icon=item.getString("thumb");//图片
							pingjiaBean.setLabel(icon);
							String best=item.getString("best");//评星
							if(AppUtils.isBlank(best)){
								best="0";
							}
							pingjiaBean.setSuffix(best);
							String aid=item.getString("aid");//区域
							if(AppUtils.isBlank(aid)){
								aid="";
							}
							// The area id is turned into a district name through FilterOptions2
							// before storing.
							pingjiaBean.setPrefix(FilterOptions2.getDistrictName(aid));
							newPingjiaList.add(pingjiaBean);
						}
					}else if(type.equals("shop_renling")){
						// pay_option and the claim link are taken only while still blank, so the
						// first response that carries them sets them for the life of the screen.
						if(AppUtils.isBlank(payOption)){
							payOption=dataInfo.getString("pay_option");
						}
						if(AppUtils.isBlank(renlingUrl)){
							renlingUrl=dataInfo.getString("url");
							if(AppUtils.isNotBlank(renlingUrl)){
								llTipsRenling.setVisibility(View.VISIBLE);
							}else{
								llTipsRenling.setVisibility(View.GONE);
							}
						}
						for(int i=0;i<jArray.length();i++){
							JSONObject item = jArray.getJSONObject(i);
							AddressRecord renlingBean = new AddressRecord();
							renlingBean.setStreet(item.getString("sid"));//sid
							renlingBean.setCity(item.getString("title"));//店铺名
							Long timeStamp=item.getLong("paidtime") * 1000;
							String payTime=dateTimeFormat.format(timeStamp);
							payTime.substring(0, 4);
							renlingBean.setCountry(payTime);//支付时间
							String status=item.getString("ischeck");//状态
							if(status.equals("1")){
								renlingBean.setFax("已通过");
							}else if(status.equals("0")){
								renlingBean.setFax("待审核");
							}
							String icon=item.getString("thumb");//图片
							renlingBean.setZip(icon);
							String province=item.getString("paytype");//支付方式
							renlingBean.setProvince(province);
							String phone=item.getString("payprice");//支付花费
							renlingBean.setPhone(phone);
							String tip=item.getString("tip");//提示信息
							renlingBean.setWebsite(tip);
							String xufei=item.getString("xufei");//续费
							renlingBean.setRemark(xufei);
							newRenlingList.add(renlingBean);
						}
					}else if(type.equals("shop")){
						if(AppUtils.isBlank(payOption)){
							payOption=dataInfo.getString("pay_option");
						}
						for(int i=0;i<jArray.length();i++){
							JSONObject item = jArray.getJSONObject(i);
							SevenPartRecord shopBean = new SevenPartRecord();
							shopBean.setFirst(item.getString("sid"));//sid
							shopBean.setSecond(item.getString("title"));//店铺名
							Long timeStamp=item.getLong("posttime") * 1000;
							String postTime=dateTimeFormat.format(timeStamp);
							shopBean.setFourth(postTime);//发布时间
							String status=item.getString("status");//状态
							if(status.equals("1")){
								shopBean.setSixth("已通过");
							}else if(status.equals("0")){
								shopBean.setSixth("待审核");
							}
							String icon=item.getString("thumb");//图片
							shopBean.setThird(icon);
							String renling=item.getString("renling");//是否认领
							shopBean.setFifth(renling);
							String jinbi=item.getString("jinbi");//金币数
							shopBean.setSeventh(jinbi);
							newShopList.add(shopBean);
						}
					}else if(type.equals("forum")){
						// "displayorder" is stored raw and mapped to text in the adapter;
						// "ismobile" is kept in rank for editItem's check.
						for(int i=0;i<jArray.length();i++){
							JSONObject item = jArray.getJSONObject(i);
							ContactItem forumBean = new ContactItem();
							String state=item.getString("displayorder");
							forumBean.setQualifier(state);
							forumBean.setNote(item.getString("subject"));//标题
							forumBean.setKind(item.getString("tid"));//主题帖ID
							Long timeStamp=item.getLong("dateline") * 1000;
							forumBean.setTimestamp(timeStamp);
							forumBean.setRank(item.getString("ismobile"));
							String postTime=dateTimeFormat.format(timeStamp);
							if(postTime.substring(0,4).equals(year)){
								postTime=postTime.substring(5);
							}
							forumBean.setFooter(postTime);//发帖时间转换
							newForumList.add(forumBean);
						}
					}else{
						// Any required key missing from an item makes getString or getInt throw,
						// and the whole page then ends in the catch below with "json解析错误" (JSON
						// parse error).
						for(int i=0;i<jArray.length();i++){
							JSONObject item = jArray.getJSONObject(i);
							AdItem3 infoBean = new AdItem3();
							infoBean.setAdId(item.getString("infoid"));
							infoBean.setImageUrlRaw(item.getString("cover"));
							infoBean.setTitle(item.getString("title"));
							infoBean.setDate(item.getLong("posttime") * 1000);
							infoBean.setTelephone(item.getString("tel"));
							infoBean.setRemark(item.getString("sortid"));
							infoBean.setDescription(item.getString("intro").trim());
							infoBean.setNote(item.getString("price"));
							String shareurl=item.optString("sharepic");
							if (AppUtils.isNotBlank(shareurl))
							{
								infoBean.setRegion(shareurl);
							}
							// isshow 0 is pending and 1 published; -1 reads "expired", 1 meaning
							// expired and any other value deleted. Other isshow values leave the
							// status text unset.
							int rank = item.getInt("isshow");	
							infoBean.setRank(rank);
							if(rank == 0){
								infoBean.setAddress("待审核");
							}else if(rank == 1){
								infoBean.setAddress("已发布");
							}else if(rank == -1){
								int expired = item.getInt("expired");
								if(expired == 1){
									infoBean.setAddress("已过期");
								}else{
									infoBean.setAddress("已删除");
								}
							}
							infoBean.setTelephone(item.getString("tel"));
							infoBean.setWebsite(item.getString("email"));
							String sortId=item.getString("sortid");
							// A non-blank sortid is looked up through DataLookup, and a found pair
							// gives the primary tag at index 0 and the secondary tag at index 1.
							if(AppUtils.isNotBlank(sortId)){
								String []typeArr=DataLookup.findPair(sortId);
								if(typeArr!=null){
									String tag=typeArr[0];
									String typeName=typeArr[1];
									infoBean.setPrimaryTag(tag);
									infoBean.setSecondaryTag(typeName);
								}
							}
							newInfoList.add(infoBean);
						}
					}
				}else{
					progressBar.setVisibility(View.GONE);
					if(type.equals("forum")){//论坛
						tvMore.setText("没有更多主题了");
					}else if(type.equals("shop_pingjia")){
						tvMore.setText("没有更多评论了");
					}else if(type.equals("shop_renling")){
						tvMore.setText("没有更多认领的店铺了");
					}else if(type.equals("shop")){
						tvMore.setText("没有更多发布的店铺了");
					}else{
						tvMore.setText("没有更多数据了");
					}
					if(type.equals("person") || type.equals("yellowpage")){
						rlLoading.setVisibility(View.GONE);
						llNodataFoot.setVisibility(View.VISIBLE);
					}
				}
				// Page 1 replaces the displayed list with the staging list; later pages append to
				// it and notify the adapter.
				if(pageIndex == 1){
					if(type.equals("shop_pingjia")){
						pingjiaList.clear();
						pingjiaList.addAll(newPingjiaList);
					}else if(type.equals("shop_renling")){
						renlingList.clear();
						renlingList.addAll(newRenlingList);
					}else if(type.equals("shop")){
						shopList.clear();
						shopList.addAll(newShopList);
					}else if(type.equals("forum")){
						forumList.clear();
						forumList.addAll(newForumList);
					}else{
						infoList.clear();
						infoList.addAll(newInfoList);
					}
					if(listView.getFooterViewsCount()>0){
						// A first page with fewer than 20 entries in the current type's list
						// shows the end-of-list footer at once.
						if(adapter.getGroupCount()<20){
							progressBar.setVisibility(View.GONE);
							if(type.equals("forum")){//论坛
								tvMore.setText("没有更多主题了");
							}else if(type.equals("shop_pingjia")){
								tvMore.setText("没有更多评论了");
							}else if(type.equals("shop_renling")){
								tvMore.setText("没有更多认领的店铺了");
							}else if(type.equals("shop")){
								tvMore.setText("没有更多发布的店铺了");
							}else{
								tvMore.setText("没有更多数据了");
							}
							if(type.equals("person") || type.equals("yellowpage")){
								rlLoading.setVisibility(View.GONE);
								llNodataFoot.setVisibility(View.VISIBLE);
							}
						}
					}
					// Posted one millisecond later: the list is made visible and the adapter
					// created by loadData is attached, then empty review, claim, shop or forum
					// lists swap the list for the empty view. The loading dialog is dismissed
					// right after posting.
					final Handler handler=new Handler();//延迟显示
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if(listView.getVisibility()==View.GONE){
								listView.setVisibility(View.VISIBLE);
							}
							listView.setAdapter(adapter);
							if(type.equals("shop_pingjia")){
								if(pingjiaList.size()==0){
									llNoData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}else if(type.equals("shop_renling")){
								if(renlingList.size()==0){
									llNoData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}else if(type.equals("shop")){
								if(shopList.size()==0){
									llNoData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}else if(type.equals("forum")){
								if(forumList.size()==0){
									llNoData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}
						}
					}, 1);
					dismissLoading();
				}else{
					if(type.equals("shop_pingjia")){
						pingjiaList.addAll(newPingjiaList);
					}else if(type.equals("shop_renling")){
						renlingList.addAll(newRenlingList);
					}else if(type.equals("shop")){
						shopList.addAll(newShopList);
					}else if(type.equals("forum")){
						forumList.addAll(newForumList);
					}else{
						infoList.addAll(newInfoList);
					}
					adapter.notifyDataSetChanged();
				}
				// A "no" shows the end footer; any other value advances pageIndex, so after page 1
				// with "yes" the next loadMore asks for page 2. Only "yes" lets loadMore send
				// another request.
				hasNextPage=dataInfo.getString("ifHaveNextPage");
				if(hasNextPage.equals("no")){
					progressBar.setVisibility(View.GONE);
					if(type.equals("forum")){//论坛
						tvMore.setText("没有更多主题了");
					}else if(type.equals("shop_pingjia")){
						tvMore.setText("没有更多评论了");
					}else if(type.equals("shop_renling")){
						tvMore.setText("没有更多认领的店铺了");
					}else if(type.equals("shop")){
						tvMore.setText("没有更多发布的店铺了");
					}else{
						tvMore.setText("没有更多数据了");
					}
					if(type.equals("person") || type.equals("yellowpage")){
						rlLoading.setVisibility(View.GONE);
						llNodataFoot.setVisibility(View.VISIBLE);
					}
				}else{
					pageIndex++;
				}
			} catch (Exception e) {
				dismissLoading();
				showToast("json解析错误");
			}
			isLoadingList=false;
		}
		@Override
		public void handleUnknowResult(String errorStr) {
			dismissLoading();
			isLoadingList=false;
			showToast(errorStr);
		}
	}
	//跳转到商家发布的请求价格界面
	public final void showShopPayOptions(int pos){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		String shopName=shopList.get(pos).getSecond();
		String sid=shopList.get(pos).getFirst();
		try {
			if(AppUtils.isNotBlank(payOption) && !payOption.equals("null")){
				JSONArray jArr=new JSONArray(payOption);
				Bundle dataInfo=new Bundle();
				for (int i=0;i<jArr.length();i++) {
					String[] tempArr =new String[5];
					JSONObject item = jArr.getJSONObject(i);
					tempArr[0]=item.getString("price");
					tempArr[1]=item.getString("month");
					tempArr[2]="";
					tempArr[3]=item.getString("payprice");
					tempArr[4]=item.getString("serviceprice");
					dataInfo.putStringArray("payOption"+i, tempArr);
				}
				Intent intent=new Intent();
				intent.setClass(this, PostNeedPayActivity_Shop.class);
				intent.putExtra("shopName", shopName);
				intent.putExtra("shopId", sid);
				intent.putExtra("payBundle",dataInfo);
				startActivity(intent);
			}else{
				showToast("无支付价格");
			}
		} catch (Exception e) {
			showToast(e.toString());
		}
	}
	//认领需要续费
	public final void showRenlingPayOptions(int pos){
		if(!isLoggedIn()){
			showNoNetworkTip();
			return;
		}
		String shopName=renlingList.get(pos).getCity();
		String sid=renlingList.get(pos).getStreet();
		try {
			if(AppUtils.isNotBlank(payOption) && !payOption.equals("null")){
				JSONArray jArr=new JSONArray(payOption);
				Bundle dataInfo=new Bundle();
				for (int i=0;i<jArr.length();i++) {
					String[] tempArr =new String[5];
					JSONObject item = jArr.getJSONObject(i);
					tempArr[0]=item.getString("price");
					tempArr[1]=item.getString("month");
					tempArr[2]="";
					tempArr[3]=item.getString("payprice");
					tempArr[4]=item.getString("serviceprice");
					dataInfo.putStringArray("payOption"+i, tempArr);
				}
				Intent intent=new Intent();
				intent.setClass(this, PostNeedPayActivity_Shop.class);
				intent.putExtra("shopName", shopName);
				intent.putExtra("shopId", sid);
				intent.putExtra("payBundle",dataInfo);
				startActivity(intent);
			}else{
				showToast("无支付价格");
			}
		} catch (Exception e) {
			showToast(e.toString());
		}
	}
	/**
	 * Receives EndlessScrollListener events: a scroll start clears the adapter's reload flag,
	 * reaching the bottom loads more unless a request is in flight, and fling changes update
	 * isFlying.
	 */
	public class ScrollImageLoader implements EndlessScrollListener.ScrollCallback{//加载图片
		@Override
		public void onScrollStateChanged(int scrollState) {

		}
		@Override
		public void onScrollStarted() {
			adapter.needsReload = false;
		}
		@Override
		public void onReachBottom(boolean hasReachedBottom) {
			if(hasReachedBottom){
				if(!isLoadingList){
					loadMore();//加载更多
				}
			}
		}

		@Override
		public void onFlingChanged(boolean flying) {
			isFlying = flying;
		}


		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {
			if(type.equals("person") || type.equals("yellowpage")){
				if(isFlying){
					isFlying = false;
					int start = 0;
					if ((firstVisibleItem -1) >= 0) {
						start = firstVisibleItem - 1;
					}
					if(adapter !=null){
						for(int i= start; i < visibleItemCount; i++){
							if(i >= infoList.size()){
								break;
							}
							String url=infoList.get(i).getImageUrl();
							ImageView icon =(ImageView)listView.findViewWithTag(i);
							if(icon != null){
								if(AppUtils.isNotBlank(url)){
									// Same URL rule as getGroupView: person and yellowpage prepend
									// the avatar base, and the shop modes prepend
									// ApiConstants.deviceId.
									url = ApiConstants.userAvatarUrl + url;
									imageLoader.displayImage(url, icon, imageOptions,imageLoadingListener);
								}else{
									imageLoader.displayImage(null, icon, imageOptions,imageLoadingListener);
								}
							}
						}
						firstVisible = firstVisibleItem;
						visibleCount = visibleItemCount;
					}
				}else{
					firstVisible = -1;
					visibleCount = -1;
				}
			}
			else if(type.equals("shop_pingjia")){
				if(isFlying){
					int where = firstVisibleItem - 1;
					if (where < 0) {
						where = 0;
					}
					if(adapter !=null){
						for(int i= where; i < visibleItemCount; i++){
							if(i >= pingjiaList.size()){
								break;
							}
							String url=pingjiaList.get(i).getLabel();
							ImageView icon =(ImageView)listView.findViewWithTag(i);
							if(icon != null){
								if(AppUtils.isNotBlank(url)){
									url = ApiConstants.deviceId + url;
									imageLoader.displayImage(url, icon, imageOptions,imageLoadingListener);
								}else{
									imageLoader.displayImage(null, icon, imageOptions,imageLoadingListener);
								}
							}
						}
						firstVisible = firstVisibleItem;
						visibleCount = visibleItemCount;
					}
					// This branch clears isFlying after the loop, while the others clear it
					// before; either way the next scroll event without a new fling goes to the
					// reset branch.
					isFlying = false;
				}else{
					firstVisible = -1;
					visibleCount = -1;
				}
			}else if(type.equals("shop_renling")){
				if(isFlying){
					isFlying = false;
					int where = 0;
					if ((firstVisibleItem - 1) >= 0) {
						where = firstVisibleItem - 1;
					}
					if(adapter !=null){
						for(int i= where; i < visibleItemCount; i++){
							if(i >= renlingList.size()){
								break;
							}
							String url=renlingList.get(i).getZip();
							ImageView icon =(ImageView)listView.findViewWithTag(i);
							if(icon != null){
								if(AppUtils.isNotBlank(url)){
									url = ApiConstants.deviceId + url;
									imageLoader.displayImage(url, icon, imageOptions,imageLoadingListener);
								}else{
									imageLoader.displayImage(null, icon, imageOptions,imageLoadingListener);
								}
							}
						}
						firstVisible = firstVisibleItem;
						visibleCount = visibleItemCount;
					}
				}else{
					firstVisible = -1;
					visibleCount = -1;
				}
			}else if(type.equals("shop")){
				if(isFlying){
					isFlying = false;
					int where = 0;
					if ((firstVisibleItem - 1) >= 0) {
						where = firstVisibleItem - 1;
					}
					if(adapter !=null){
						for(int i= where; i < visibleItemCount; i++){
							if(i >= shopList.size()){
								break;
							}
							String url=shopList.get(i).getThird();
							ImageView icon =(ImageView)listView.findViewWithTag(i);
							if(icon != null){
								if(AppUtils.isNotBlank(url)){
									url = ApiConstants.deviceId + url;
									imageLoader.displayImage(url, icon, imageOptions,imageLoadingListener);
								}else{
									imageLoader.displayImage(null, icon, imageOptions,imageLoadingListener);
								}
							}
						}
						firstVisible = firstVisibleItem;
						visibleCount = visibleItemCount;
					}
				}else{
					firstVisible = -1;
					visibleCount = -1;
				}
			}
		}
	}

	/**
	 * These static helpers read or write the given screen's fields for the delete and refresh
	 * callbacks (ForumDeleteCallback, ItemDeleteCallback, DeleteReviewCallback,
	 * RefreshTimeCallback and their retry handlers).
	 */
	public static void setBusy(MyPostList list, boolean busy) {
		list.isOperating = busy;
	}

	public static PrefsStore getPrefs(MyPostList list) {
		return list.prefs;
	}

	/**
	 * Returns whatever adapter is current, which changes each time loadData runs.
	 */
	public static PostListAdapter getListAdapter(MyPostList list) {
		return list.adapter;
	}

	public static ArrayList<AdItem3> getInfoList(MyPostList list) {
		return list.infoList;
	}

	public static ArrayList<ExtendedRecord> getPingjiaList(MyPostList list) {
		return list.pingjiaList;
	}

	public static ArrayList<ContactItem> getForumList(MyPostList list) {
		return list.forumList;
	}

	public static ExpandableListView getListView(MyPostList list) {
		return list.listView;
	}

	public static LinearLayout getNoDataLayout(MyPostList list) {
		return list.llNoData;
	}
}
