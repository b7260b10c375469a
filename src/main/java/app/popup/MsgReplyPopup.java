/*
 * Full-screen action sheet for one message in a list, with edit, delete and cancel. The list
 * adapter creates it with itself as the callback and calls setItem with the record and its row
 * index before toggle shows it. The adapter then receives openDetail or confirmDelete when the
 * matching row is tapped, and the popup dismisses itself after each action. A tap on the
 * transparent background dismisses it without any action.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import app.adapter.MsgListAdapter;
import app.dialog.DimDialog;
import app.model.SixSlotRecord;

public class MsgReplyPopup extends PopupWindow implements OnClickListener {

    public BaseActivity activity;// 上下文对象

    /**
     * Set by setItem. onClick passes these on without checks, so a tap before setItem hands a null
     * item and position 0 to the adapter.
     */
    public SixSlotRecord item = null;
    public int position = 0;
    public String tag = "";
    public MsgListAdapter callback;

    public RelativeLayout rootLayout;// pop窗口布局
    public LinearLayout editLayout, deleteLayout, cancelLayout;
    public View rootView;

    public DimDialog dimDialog;

    /**
     * Any message posted here hides the activity's loading indicator. The message's contents are
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (activity instanceof BaseActivity) {
                activity.dismissLoading();
            }
        }

    };

    public MsgReplyPopup(MsgListAdapter callback, BaseActivity activity) {
        super(activity);
        this.callback = callback;
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.popwindow_msg_reply, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        setAnimationStyle(0);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);

        editLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit);
        editLayout.setOnClickListener(this);

        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(this);

        cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Overwrites the previous selection; the popup keeps the last record given until the next
     * call.
     */
    public void setItem(SixSlotRecord item, int index) {
        this.item = item;
        this.position = index;
    }

    public void toggle() {
        if (!this.isShowing()) {

            // Shown over the decor view at the top. The match-parent size makes the transparent
            // root cover the window, which is why a tap outside the action rows lands on rl_root.
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                this.toggle();
                break;
            case R.id.ll_edit:
                // The callback runs before dismiss. Edit needs only the record, while delete also
                // passes the position so the adapter can locate the row.
                callback.openDetail(item);
                this.dismiss();
                break;
            case R.id.ll_delete:
                callback.confirmDelete(item, position);
                this.dismiss();
                break;
            case R.id.ll_cancel:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
