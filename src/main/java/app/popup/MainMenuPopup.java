/*
 * Full-screen navigation menu that drops below an anchor and sends taps on its six entries to
 * other screens. The constructor inflates the menu, routes clicks on the root container and on
 * each entry to onClick, and resets the news entry. toggleAtAnchor sizes and shows the window,
 * then slides the content in from the top. On API N and above the height is worked out so the
 * popup reaches down to the bottom of the view given to setAnchor, or to the bottom of the display
 * when no such view was set. currentTab, fixed at construction, stops the person entry from
 * relaunching the screen already shown.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.ForumHome;
import com.selmevia.www.LifeServiceAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopHome;
import com.selmevia.www.TabHostAct;
import com.selmevia.www.TabMine;
import com.selmevia.www.TabNews;
import com.selmevia.www.TabPerson;

import app.util.DisplayUtils;

public class MainMenuPopup extends PopupWindow implements View.OnClickListener{

    public Activity activity;
    public View menuView;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public TextView newsView;
    public View anchor;
    /**
     * Label of the screen that opened the menu; onClick calls equals on it, so it must not be
     * null.
     */
    public String currentTab;
    /**
     * Labels callers can pass as currentTab; this class compares only against TAB_PERSON.
     */
    public static final String  TAB_HOME = "首页";
    public static final String  TAB_NEWS = "资讯";
    public static final String  TAB_PERSON = "个人";
    public static final String  TAB_YELLOW_PAGE = "黄页";
    public static final String  TAB_MINE = "我的";
    public static final String  TAB_NEWS_HOME = "新闻首页";
    public static final String  TAB_POST = "发布";

    public MainMenuPopup(Activity activity, String label){
        super(activity);
        this.activity = activity;
        this.currentTab = label;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popwindow_menu, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(menuView);
        // 设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Style 0 turns off the window animation, leaving the slide-in started in toggleAtAnchor
        // as the only motion.
        this.setAnimationStyle(0);

        rootLayout = (LinearLayout)menuView.findViewById(R.id.ll_root);
        // A click on the root area, outside the entries, goes through toggleAtAnchor, which closes
        // the popup because it is showing.
        rootLayout.setOnClickListener( (android.view.View.OnClickListener) this);
        contentLayout = (LinearLayout)menuView.findViewById(R.id.ll_content);

        newsView = (TextView)menuView.findViewById(R.id.tv_news);
        newsView.setOnClickListener( (android.view.View.OnClickListener) this);

        TextView yanzhengmaView = (TextView)menuView.findViewById(R.id.tv_person);
        yanzhengmaView.setOnClickListener( (android.view.View.OnClickListener) this);

        TextView shopView = (TextView)menuView.findViewById(R.id.tv_yellowpage);
        shopView.setOnClickListener( (android.view.View.OnClickListener) this);

        TextView forumView = (TextView)menuView.findViewById(R.id.tv_forum);
        forumView.setOnClickListener( (android.view.View.OnClickListener) this);

        TextView dianpuView = (TextView)menuView.findViewById(R.id.tv_dianpu);
        dianpuView.setOnClickListener( (android.view.View.OnClickListener) this);

        TextView vipView = (TextView)menuView.findViewById(R.id.tv_channel);
        vipView.setOnClickListener( (android.view.View.OnClickListener) this);
        highlightNews();

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Resets the news entry to opaque dark grey 0xFF555555 and makes it clickable again; this runs
     * at construction and on every open.
     */
    public void highlightNews(){
        newsView.setTextColor(0xFF555555);
        newsView.setClickable( true );
    }

    public void toggleAtAnchor(View anchor) {
        if (!this.isShowing()) {
            highlightNews();
            // Below API 24 (N) the popup is shown as a plain drop-down at its MATCH_PARENT height.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                this.showAsDropDown(anchor);
                View rootView = activity.getWindow().getDecorView();
                TabHostAct tabHost = TabHostAct.instance;
                int heightTop = tabHost==null?rootView.getHeight():tabHost.getWindow().getDecorView().getHeight();
                System.out.println("print info heights = " + heightTop);
            }else{
                // With a container view from setAnchor, the height is the container's height minus
                // the anchor's bottom on screen, e.g. a 1920 px container and an anchor bottom at
                // 300 px give 1620 px.
                if( this.anchor!=null ){
                    Rect r = new Rect();
                    anchor.getGlobalVisibleRect( r );
                    int screenHeight = this.anchor.getHeight();
                    int bottom = r.bottom;
                    int h = screenHeight - bottom;
                    // TabMine hosts get an extra 49 dp, converted to pixels by DisplayUtils.
                    setHeight( activity instanceof TabMine?(h+DisplayUtils.dpToPx(activity, 49.0F)):h );
                }else{
                    Rect r = new Rect();
                    anchor.getGlobalVisibleRect( r );
                    // With no container view, the display height in pixels is used, so the popup
                    // reaches from the anchor's bottom edge to the bottom of the screen.
                    int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
                    int bottom = r.bottom;
                    int h = screenHeight - bottom;
                    setHeight( h );
                }
                // The height is set before showing because setHeight does not change a popup that
                // is already showing until it is shown again or updated.
                this.showAsDropDown(anchor);
            }
            // The slide-in animation runs only on the content layout, so the root container
            // appears at once while the menu slides down.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_top);
            contentLayout.startAnimation(animation);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.ll_root: {
                toggleAtAnchor(rootLayout);
            }
            break;

            case R.id.tv_news:{
                // With CLEAR_TOP, an existing TabNews in the task is brought forward and the
                // activities above it are finished, instead of a new copy being stacked.
                activity.startActivity(new Intent(activity, TabNews.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                dismiss();
            }
            break;

            case R.id.tv_yellowpage:{
                activity.startActivity(new Intent(activity, LifeServiceAct.class));
                dismiss();
            }
            break;

            case R.id.tv_forum:{
                activity.startActivity(new Intent(activity, ForumHome.class));
                dismiss();
            }
            break;

            case R.id.tv_person:{
                // No launch when the menu was opened from the person screen itself; the popup
                // closes either way.
                if( !currentTab.equals(TAB_PERSON) ){
                    activity.startActivity(new Intent(activity, TabPerson.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                dismiss();
            }
            break;

            case R.id.tv_dianpu:{
                activity.startActivity(new Intent(activity, ShopHome.class));
                dismiss();
            }
            break;

            case R.id.tv_channel:{
                // Switches the host's tab instead of starting an activity; when no TabHostAct
                // instance is alive, the tap only closes the menu.
                TabHostAct tabHost = TabHostAct.instance;
                if( tabHost!=null ){
                    tabHost.switchToShopTab();
                }
                dismiss();
            }
            break;

        }
    }

    /**
     * Container whose height limits the popup on API N and above; see toggleAtAnchor.
     */
    public void setAnchor(View anchor) {
        this.anchor = anchor;

    }
}
