/*
 * Shows a full-size overlay holding a grid, dropped down below an anchor view, which closes when
 * its backdrop is tapped. The caller fills the grid it gets from getGridView and opens or closes
 * the overlay with toggle. On Android N and later, toggle first recomputes the height from
 * anchorLayout so the overlay covers only the area below the anchor.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.R;
import com.view.MyGridView;

public class DigestTypePopupWindow extends PopupWindow{

	public Activity activity;
	public LinearLayout anchorLayout;

	public LinearLayout rootLayout;
	public MyGridView gridView;
	
	public DigestTypePopupWindow(Activity activity, LinearLayout anchorLayout) {
		
		super(activity);
		this.activity = activity;
		this.anchorLayout = anchorLayout;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		//引入窗口配置文件   
		View contentView = inflater.inflate(R.layout.popupwindow_forum_digest_view_pager_alltype, null);   
		
		//设置PopupWindow的View   
		this.setContentView(contentView);
		//设置PopupWindow弹出窗体的宽   
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置PopupWindow弹出窗体的高   
		this.setHeight(LayoutParams.MATCH_PARENT);   
		//设置PopupWindow弹出窗体可点击   
		this.setFocusable(true);   
		this.setOutsideTouchable(true);   
		//实例化一个ColorDrawable颜色为透明   
		ColorDrawable dw = new ColorDrawable(0);   
		//点back键和其他的地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作   
		this.setBackgroundDrawable(dw);   
		
		//加载 grid
		gridView = (MyGridView)contentView.findViewById(R.id.gridview);
		//底色
		rootLayout = (LinearLayout)contentView.findViewById(R.id.ll_root);
		// ll_root is the backdrop filling the whole popup, so a tap on any part the grid does not
		// consume closes the overlay.
		rootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//设置popWindow的显示和消失动画   
		this.setAnimationStyle(0);   
	}
	
	/**  
	   * 显示或隐藏弹窗  
	   *   
	   * @param parent  
	   */  
	public void toggle(View parent) {
		if (isShowing()) {
			dismiss();
		} else {
			// Below N the MATCH_PARENT height set in the constructor is kept unchanged.
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.N){
                showAsDropDown(parent);  
            }else{
                Rect visibleFrame = new Rect();
                parent.getGlobalVisibleRect(visibleFrame);
                // visibleFrame.bottom is in window coordinates, so this assumes anchorLayout
                // starts at the top of the window. For example, an anchorLayout 1800 px tall and
                // an anchor whose bottom sits at 300 give a popup 1500 px tall.
                int height = anchorLayout.getHeight() - visibleFrame.bottom;
                setHeight(height);
                showAsDropDown(parent);   
            }
		}
	}
	
	public MyGridView getGridView() {
		return gridView;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
