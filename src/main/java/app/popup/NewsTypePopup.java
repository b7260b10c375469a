/*
 * Hosts a grid panel in a full-screen dropdown that callers fill through getGridView. The
 * constructor inflates the layout and makes the window focusable, with a transparent background
 * and no animation. Both the root and the close area dismiss it. toggle shows the window below the
 * parent. On Android N and later it first limits the height to the anchor layout's height minus
 * the parent's on-screen bottom.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.R;
import com.view.MyGridView;

public class NewsTypePopup extends PopupWindow {

    public Activity activity;
    public MyGridView gridView;
    /**
     * Its height, together with the parent's visible bottom, sets the window height on Android N
     * and later. It must already be laid out by then, since getHeight returns 0 before layout.
     */
    public LinearLayout anchorLayout;

    public LinearLayout rootLayout;
    public LinearLayout closeLayout;

    public NewsTypePopup(Activity context, LinearLayout anchor) {
        super(context);

        activity = context;
        anchorLayout = anchor;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_all_news_type, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);

        ColorDrawable dw = new ColorDrawable(00000000);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);

        gridView = (MyGridView) view.findViewById(R.id.gridview);

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTypePopup.this.dismiss();
            }
        });
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTypePopup.this.dismiss();
            }
        });

        this.setAnimationStyle(0);
        this.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void toggle(View parent) {
        if (this.isShowing()) {
            this.dismiss();
        } else {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {

                this.showAsDropDown(parent);
            } else {

                Rect visibleFrame = new Rect();
                parent.getGlobalVisibleRect(visibleFrame);

                // 高度限制为容器高度减去锚点底部位置
                int anchorH = anchorLayout.getHeight() - visibleFrame.bottom;

                // The new height stays on the window; each later show on these versions computes
                // it again.
                this.setHeight(anchorH);

                this.showAsDropDown(parent);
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
