/*
 * Builds a drop-down menu for a forum thread screen. Its entries are home, board list, favorite,
 * search, report, original-poster-only and block. The caller feeds it state through setForumId,
 * setTitle, setFavorite, setHostOnlyText and showReportResult, and opens or closes it with toggle.
 * Each tap closes the menu, then either starts ForumHome, ForumList or SearchAct directly or casts
 * the activity to ForumDetail and calls its handler. The favorite, report, host-only and block
 * entries therefore need a ForumDetail host.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.ForumHome;
import com.selmevia.www.ForumList;
import com.selmevia.www.R;
import com.selmevia.www.SearchAct;

public class ForumMorePopupWindow extends PopupWindow implements OnClickListener{

	public BaseActivity activity;
	public View contentView;
	public int screenWidth = 0;
	public int xOffset = 0;
	/**
	 * Sent to ForumList as the "fid" extra; it stays null until setForumId is called.
	 */
	public String forumId;  //版块ID
	public String title;  //版块名称
	public LinearLayout homeItem;  //首页
	public LinearLayout listItem;  //版块列表
	public TextView boardNameText;  //版块名称
	public LinearLayout favoriteItem;  //收藏
	public ImageView favoriteIcon;  //收藏图标
	public LinearLayout searchItem;  //搜索
	public LinearLayout reportItem;  //举报
	public TextView reportText;
	public LinearLayout hostOnlyItem;  //只看楼主
	public TextView hostOnlyText;
	public LinearLayout blockItem;  //屏蔽
	public LinearLayout container;

	public ForumMorePopupWindow(BaseActivity activity) {
		
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		//引入窗口配置文件   
		contentView = inflater.inflate(R.layout.popupwindow_forum_detail_more_new, null);
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getHeight();  //屏幕高度
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();  //屏幕宽度
		//设置PopupWindow的View   
		this.setContentView(contentView);
		//设置PopupWindow弹出窗体的宽   
		this.setWidth(LayoutParams.WRAP_CONTENT);
		//设置PopupWindow弹出窗体的高   
		this.setHeight(LayoutParams.WRAP_CONTENT);   
		//设置PopupWindow弹出窗体可点击   
		this.setFocusable(true);   
		this.setOutsideTouchable(true);   
		//刷新状态   
		this.update();
		//实例化一个ColorDrawable颜色为透明   
		ColorDrawable dw = new ColorDrawable(0);   
		//点back键和其他的地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作   
		this.setBackgroundDrawable(dw);   
		//设置popWindow的显示和消失动画   
		this.setAnimationStyle(0);  
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();  //屏幕宽度
		// getWidth() yields the WRAP_CONTENT constant -2 set above, so xOffset is the screen width
		// plus 2 pixels.
		xOffset = screenWidth - this.getWidth();
		
		
		homeItem = (LinearLayout)contentView.findViewById(R.id.home);  //首页
		homeItem.setOnClickListener(this);
		listItem = (LinearLayout)contentView.findViewById(R.id.list);  //版块列表
		listItem.setOnClickListener(this);
		boardNameText = (TextView)contentView.findViewById(R.id.tv_bankuai_name);  //版块名称
		// The board name starts empty and is filled in later by setTitle.
		boardNameText.setText("");
		favoriteItem = (LinearLayout)contentView.findViewById(R.id.shoucang);  //收藏
		favoriteItem.setOnClickListener(this);
		favoriteIcon = (ImageView)contentView.findViewById(R.id.img_shoucang);  //收藏图标
		searchItem = (LinearLayout)contentView.findViewById(R.id.search);  //搜索
		searchItem.setOnClickListener(this);
		reportItem = (LinearLayout)contentView.findViewById(R.id.jubao);  //举报
		reportItem.setOnClickListener(this);
		reportText = (TextView)contentView.findViewById(R.id.tv_jubao);  //举报
		reportText.setText("举报");
		hostOnlyItem = (LinearLayout)contentView.findViewById(R.id.louzhu);  //只看楼主
		hostOnlyItem.setOnClickListener(this);
		hostOnlyText = (TextView)contentView.findViewById(R.id.tv_louzhu);  //只看楼主
		hostOnlyText.setText("只看楼主");
		blockItem = (LinearLayout)contentView.findViewById(R.id.pingbi);  //屏蔽
		blockItem.setOnClickListener(this);
	}
	
	/**  
	   * 设置版块名称  
	   *   
	   * @param title  
	   */  
	public void setTitle(String title) {
		this.title = title;
		boardNameText.setText(title);
	}
	
	/**
	 * true shows the favorited drawable and false the not-favorited one; either is applied as the
	 * icon's background resource.
	 */
	public void setFavorite(boolean flag){
		if(flag){
			favoriteIcon.setBackgroundResource(R.drawable.detail_favorite_yes);
		}else{
			favoriteIcon.setBackgroundResource(R.drawable.detail_favorite_no);
		}
	}
	
	/**  
	   * 显示或隐藏弹窗  
	   *   
	   * @param parent  
	   */  
	public void toggle(View parent) {
		// Acts as a toggle: closed opens it below parent shifted by xOffset, open closes it.
		if (!isShowing()) {
			showAsDropDown(parent, xOffset, 0);
		} else {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.home:  //首页
			intent = new Intent(activity, ForumHome.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ForumHome in the task and removes the
			// activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case R.id.list:  //版块列表
			intent = new Intent(activity, ForumList.class);
			intent.putExtra("fid", forumId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case R.id.shoucang:  //收藏
			((ForumDetail)activity).favor();
			break;
		case R.id.search:  //搜索
			intent = new Intent();
			intent.setClass(activity, SearchAct.class);
			// The "tab" extra carries the label of the search tab that SearchAct should open on.
			intent.putExtra("tab", "论坛");
			activity.startActivity(intent);
			break;
		case R.id.jubao:  //举报
			((ForumDetail)activity).report();
			break;
		case R.id.louzhu:  //只看楼主
			((ForumDetail)activity).switchLouzhu(hostOnlyText.getText().toString());
			break;
		case R.id.pingbi:  //屏蔽
			((ForumDetail)activity).showBlockDialog();
			break;
		default:
			break;
		}
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}
	
	public void showReportResult(boolean flag){
		// Only a success changes the label; false leaves whatever text is already shown.
		if(flag){
			reportText.setText("举报成功");
		}
	}
	
	public void setHostOnlyText(String str){
		hostOnlyText.setText(str);
	}
}
