/*
 * Builds a wrap-content drop-down menu for an ad detail screen and sends each tap back to the
 * hosting activity. The menu offers edit, favorite, customer-service, report and block entries.
 * The constructor inflates the layout, configures the window and registers this object as the
 * click listener of each entry. showFavoriteMenu then toggles the menu and repaints the favorite
 * entry from a flag each time it opens. onClick closes the menu first, then casts the stored
 * activity to AdDetailAct to call the matching action, so the menu must be created with an
 * AdDetailAct.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import util.AppUtils;
import app.util.DisplayUtils;
import com.selmevia.www.AdDetailAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class AdMorePopupWindow extends PopupWindow implements OnClickListener{

	public BaseActivity activity;
	public View contentView;
	public int screenWidth = 0;
	public int screenHeight = 0;  //屏幕高度
	public int xOffset = 0;

	public LinearLayout editItem;  //修改
	public LinearLayout favoriteItem;  //收藏
	public ImageView favoriteIcon;  //收藏图标
	public TextView favoriteText;  //收藏文字
	public LinearLayout serviceItem;  //客服
	public LinearLayout reportItem;  //举报
	public LinearLayout blockItem;  //屏蔽
	public LinearLayout container;

	public AdMorePopupWindow(BaseActivity activity) {
		
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		//引入窗口配置文件   
		contentView = inflater.inflate(R.layout.popupwindow_ad_detail_more, null);
      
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
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// getWidth() returns the value passed to setWidth, here the WRAP_CONTENT constant -2. On a
		// 1080-pixel-wide display xOffset therefore becomes 1082, and showFavoriteMenu uses it as
		// the horizontal offset.
		xOffset = screenWidth - this.getWidth();
		
		//edit
		editItem = (LinearLayout)contentView.findViewById(R.id.xiugai);
		editItem.setOnClickListener(this);
		//favorite
		favoriteItem = (LinearLayout)contentView.findViewById(R.id.shoucang);
		favoriteItem.setOnClickListener(this);
		favoriteIcon = (ImageView)contentView.findViewById(R.id.img_shoucang);
		favoriteText = (TextView)contentView.findViewById(R.id.tv_shoucang);
		//service
		serviceItem = (LinearLayout)contentView.findViewById(R.id.kefu);
		serviceItem.setOnClickListener(this);
		//report
		reportItem = (LinearLayout)contentView.findViewById(R.id.jubao);
		reportItem.setOnClickListener(this);
		//block
		blockItem = (LinearLayout)contentView.findViewById(R.id.pingbi);
		blockItem.setOnClickListener(this);
	}
	
	/**  
	   * 显示或隐藏弹窗  
	   *   
	   * @param parent  
	   */  
	public void showFavoriteMenu(View parent, String flag) {
		// Acts as a toggle: a call while the menu is open only closes it and leaves the favorite
		// entry untouched.
		if (!isShowing()) {
			// Drops the menu below parent, shifted right by xOffset and raised by 8 dp converted
			// to pixels for the current screen density.
			showAsDropDown(parent, xOffset, DisplayUtils.dpToPx(activity, -8.0f));
			// isNotBlank is checked before equals, so a null flag falls to the else branch. Only
			// the exact string "1" shows the remove-favorite icon and label; any other value shows
			// the add-favorite pair.
			if(AppUtils.isNotBlank(flag) && flag.equals("1")){
				favoriteIcon.setBackgroundResource(R.drawable.ad_detail_pop_shoucang_yes);
				favoriteText.setText("取消收藏");
			}else{
				favoriteIcon.setBackgroundResource(R.drawable.ad_detail_pop_shoucang_no);
				favoriteText.setText("收藏广告");
			}
		} else {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Closing before dispatching means the menu is already gone when the activity opens a
		// dialog or changes its own state.
		dismiss();
		switch (v.getId()) {
		case R.id.refresh:  //刷新
			((AdDetailAct)activity).notifyRefresh();
			break;
		case R.id.shoucang:  //收藏
			((AdDetailAct)activity).favoriteAd();
			break;
		case R.id.jubao:  //举报
			((AdDetailAct)activity).notifyReport();
			break;
		case R.id.kefu:  //客服
			((AdDetailAct)activity).notifyCopyWechat();
			break;
		case R.id.xiugai:  //修改
			((AdDetailAct)activity).notifyEdit();
			break;
		case R.id.pingbi:  //屏蔽
			((AdDetailAct)activity).showPingbiDialog();
			break;
		default:
			break;
		}
	}
	
}
