/*
 * Builds a small wrap-content menu with a publish entry and a search entry, and shows it as a
 * dropdown under an anchor view. The constructor inflates the layout, configures the window and
 * wires both entries to onClick; toggle shows or hides it. On a click the popup closes first.
 * Publish is routed by the type string to a method on the host activity, cast to the page class
 * that type names. Search opens the search screen on its forum tab.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumGiftCenter;
import com.selmevia.www.ForumHome;
import com.selmevia.www.ForumList;
import com.selmevia.www.R;
import com.selmevia.www.SearchAct;

public class ForumHomeMorePopup extends PopupWindow implements OnClickListener {

	public BaseActivity activity;
	
	/**
	 * Must be the TYPE_ constant that matches the host activity's class. onClick casts activity
	 * according to this value, so a mismatch throws ClassCastException, and a null value throws
	 * NullPointerException on the first publish tap.
	 */
	public String type;

	public View contentView;
	public LinearLayout contentLayout;
	public LinearLayout publishLayout;
	public LinearLayout searchLayout;

	public static final String TYPE_FORUM_HOME = "forum_home";
	public static final String TYPE_FORUM_LIST = "forum_list";
    public static final String TYPE_FORUM_GIFT_CENTER = "forum_gift_center";

	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * Horizontal offset that toggle passes to showAsDropDown, computed once in the constructor
	 * from the display width and the window width value set there.
	 */
	public int xOffset = 0; // 偏移

	public ForumHomeMorePopup(BaseActivity context, String type) {
		super(context);

		activity = context;
		this.type = type;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_forum_home_more, null);

		@SuppressWarnings("deprecation")
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		@SuppressWarnings("deprecation")
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(contentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// A zero color is fully transparent; a non-null background is what lets PopupWindow close
		// on outside touches and the back key on older Android versions.
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(0);
		
		Display display = context.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		xOffset = screenWidth - this.getWidth();

		publishLayout = (LinearLayout) contentView.findViewById(R.id.publish);
		publishLayout.setOnClickListener(this);
		
		searchLayout = (LinearLayout) contentView.findViewById(R.id.search);
		searchLayout.setOnClickListener(this);
	}

	public void toggle(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, xOffset, 0);
		} else {
			this.dismiss();
		}

	}

	@Override
	public void onClick(View v) {

		// Dismissing before the action means the menu is already closed when the action starts
		// another screen.
		this.dismiss();

        switch (v.getId()) {
        
        case R.id.publish:
            
            // Any type other than the three constants makes publish do nothing beyond the dismiss
            // above.
            if(type.equals(TYPE_FORUM_HOME)){
                
                ((ForumHome)activity).openPublish();
                
            }
            else if(type.equals(TYPE_FORUM_GIFT_CENTER)){
                ((ForumGiftCenter)activity).loadGiftData();
                
            }
            else if(type.equals(TYPE_FORUM_LIST)){
                 ((ForumList)activity).openPublishPage();
            }
            
            break;
                 
        case R.id.search:
                 
            // The "tab" extra tells the search screen which tab to open.
            Intent in = new Intent();
            in.setClass(activity, SearchAct.class);
            in.putExtra("tab", "论坛");
            activity.startActivity(in);
            
            break;
        }
	}

}
