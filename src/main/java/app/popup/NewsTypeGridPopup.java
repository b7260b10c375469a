/*
 * Wraps a full-width grid panel in a dropdown window that callers fill through getGridView. The
 * constructor inflates the layout and sets a transparent background and a slide animation style.
 * It also makes both the root and the close area dismiss the window. toggle then shows the window
 * below the parent view, or hides it if it is already showing.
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

public class NewsTypeGridPopup extends PopupWindow {

    public Activity activity;
    public MyGridView gridView;
    /**
     * Anchor supplied by the caller; toggle reads its height on Android N and later.
     */
    public LinearLayout anchorLayout;

    public LinearLayout rootLayout;
    public LinearLayout closeLayout;

    public NewsTypeGridPopup(Activity context, LinearLayout anchor) {
        super(context);

        activity = context;
        anchorLayout = anchor;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_all_news_type_new, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.FILL_PARENT);
        // Wrap-content height sizes the window to the grid rows rather than to the screen.
        this.setHeight(LayoutParams.WRAP_CONTENT);

        // A transparent zero-color background; a non-null background is what lets outside touches
        // close the window on older Android versions.
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.showPopupAnimation_news_type);

        gridView = (MyGridView) view.findViewById(R.id.gridview);

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        // Both the root backdrop and the close area only dismiss; taps on grid items go to
        // whatever listener the caller sets on the grid.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTypeGridPopup.this.dismiss();
            }
        });
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTypeGridPopup.this.dismiss();
            }
        });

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

                int anchorH = anchorLayout.getHeight();

                this.showAsDropDown(parent);
            }
        }
    }

    /**
     * Callers must set the adapter and the item listener on this grid themselves; the popup fills
     * in neither.
     */
    public MyGridView getGridView() {
        return gridView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
