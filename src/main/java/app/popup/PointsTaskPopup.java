/*
 * Full-screen panel with a task grid, a close bar and a rules link, shown at the top of the host
 * activity's window. The constructor inflates the layout, fills the grid through TaskGridAdapter
 * and routes clicks on the close bar, the content area and the rules text to onClick. toggleAtTop
 * shows or hides the panel against the activity's decor view. The rules link opens WebviewAct with
 * a title and a URL built from ApiConstants.rootUrl, and the handler hides the host's loading
 * indicator whenever it receives a message.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.WebviewAct;
import com.view.MyGridView;

import app.adapter.TaskGridAdapter;
import app.config2.ApiConstants;
import app.dialog.DimDialog;

public class PointsTaskPopup extends PopupWindow implements View.OnClickListener {

    public DimDialog callback;
    // 收到消息时通知所在页面
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // activity is declared as BaseActivity, so this check fails only when the field is
            // null.
            if (activity instanceof BaseActivity) {
                activity.hideLoading();
            }
        }
    };
    public BaseActivity activity;
    public View contentView;
    public LinearLayout closeLayout;
    public RelativeLayout contentLayout;
    public TextView ruleText;
    public MyGridView rewardGrid;

    public PointsTaskPopup(BaseActivity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_jinbi_jifen_renwu, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(this.contentView);
        // 设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setOutsideTouchable(true);
        // Style 0 turns off the window animation.
        this.setAnimationStyle(0);
        this.update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        closeLayout = (LinearLayout)contentView.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener( (android.view.View.OnClickListener) this);
        contentLayout = (RelativeLayout)contentView.findViewById(R.id.ll_content);
        contentLayout.setOnClickListener( (android.view.View.OnClickListener) this);
        ruleText = (TextView)contentView.findViewById(R.id.tv_rule);
        ruleText.setOnClickListener( (android.view.View.OnClickListener) this);
        // The generic findViewById infers the MyGridView type, so no cast is needed.
        rewardGrid =  contentView.findViewById(R.id.gridview_renwu);
        TaskGridAdapter adapter = new TaskGridAdapter(activity);
        // The grid's content comes from TaskGridAdapter alone; this class never changes it after
        // construction.
        rewardGrid.setAdapter(adapter);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void toggleAtTop() {
        if (!this.isShowing()) {
            View parentView = activity.getWindow().getDecorView();
            // TOP gravity with zero offsets on the decor view puts the MATCH_PARENT window over
            // the activity from its top edge.
            this.showAtLocation(parentView, Gravity.TOP, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.ll_close:
                dismiss();
                break;

            case R.id.rl_root:
                // Calling toggleAtTop here closes the panel, since it has to be showing for one of
                // its views to be clicked.
                toggleAtTop();
                break;

            case R.id.tv_rule:{
                Intent intent = new Intent();
                intent.setClass(activity, WebviewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "锦鲤活动规则");
                // The URL is the configured root plus a fixed path, passed on with the title as
                // the url and title extras.
                bundle.putString("url", ApiConstants.rootUrl + "app/static/activity/2020jinli/guize.html");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        
    }

}
