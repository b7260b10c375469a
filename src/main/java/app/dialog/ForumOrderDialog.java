/*
 * Lets the user pick one of three forum sort orders by tapping rows that act as a radio group, and
 * exposes the pick through getSortType. The constructor shows the dialog, loads the starting code
 * from PrefsStore, wires the three rows to onClick and draws the marks; each click changes
 * sortType and redraws them. The dialog does not save the choice: the caller reads getSortType and
 * stores it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import app.util.PrefsStore;
import com.selmevia.www.R;

public class ForumOrderDialog implements View.OnClickListener {
    /**
     * Sort code: "3" for the ll_zhineng row, "1" for ll_posttime, "2" for ll_replaytime; "3" is
     * also the fallback.
     */
    public String sortType = "3";
    public AlertDialog dialog;
    public PrefsStore prefs;

    public LinearLayout zhineng_layout;
    public LinearLayout posttimeLayout;
    public LinearLayout replaytimeLayout;

    public ImageView zhinengImage;
    public ImageView posttimeImage;
    public ImageView replaytimeImage;

    public ForumOrderDialog(Context context) {
        dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();

        dialog.show();
        dialog.setContentView(R.layout.dialog_bbs_order_default);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        prefs = new PrefsStore(context);
        // A blank stored value falls back to "3" below, so the first row starts checked.
        sortType = prefs.getString("key_bbs_xintie_order_default");
        if (AppUtils.isBlank(sortType)) {
            sortType = "3";
        }

        zhineng_layout = window.findViewById(R.id.ll_zhineng);
        zhineng_layout.setOnClickListener(this);
        posttimeLayout = window.findViewById(R.id.ll_posttime);
        posttimeLayout.setOnClickListener(this);
        replaytimeLayout = window.findViewById(R.id.ll_replaytime);
        replaytimeLayout.setOnClickListener(this);

        zhinengImage = window.findViewById(R.id.img_zhineng);
        posttimeImage = window.findViewById(R.id.img_posttime);
        replaytimeImage = window.findViewById(R.id.img_replaytime);

        // Must run after the three image views are found, since it draws on them.
        updateCheckedState();
    }

    /**
     * Returns the button for the caller to attach a handler; the class sets none on either button.
     */
    public Button setNegativeButton(String btnLabel) {
        Button btn = (Button) dialog.getWindow().findViewById(R.id.negative_btn);
        btn.setText(btnLabel);
        return btn;
    }

    public Button setPositiveButton(String btnLabel) {
        Button btn = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
        btn.setText(btnLabel);
        return btn;
    }

    /**
     * Resets all three marks to off and then turns on the one matching sortType; a code other than
     * "1", "2" or "3" leaves every mark off. Example: sortType "1" shows the mark only on
     * posttimeImage.
     */
    public final void updateCheckedState() {
        zhinengImage.setBackgroundResource(R.drawable.radiobutton_off);
        posttimeImage.setBackgroundResource(R.drawable.radiobutton_off);
        replaytimeImage.setBackgroundResource(R.drawable.radiobutton_off);

        if (sortType.equals("3")) {
            zhinengImage.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
        } else if (sortType.equals("1")) {
            posttimeImage.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
        } else if (sortType.equals("2")) {
            replaytimeImage.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public String getSortType() {
        return sortType;
    }

    public TextView setMessage(String msg) {
        TextView msgView = (TextView) dialog.getWindow().findViewById(R.id.msg);
        msgView.setText(msg);
        return msgView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the three rows fall through and change nothing.
        switch (v.getId()){
            case R.id.ll_zhineng:
                sortType = "3";
                updateCheckedState();
                break;
            case R.id.ll_posttime:
                sortType = "1";
                updateCheckedState();
                break;
            case R.id.ll_replaytime:
                sortType = "2";
                updateCheckedState();
                break;
        }
    }
}
