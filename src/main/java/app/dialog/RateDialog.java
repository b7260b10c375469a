/*
 * Shows a rate-the-app prompt and records the user's choice in PrefsStore. Declining for good
 * stores "0" under is_tips_five_good; postponing, rating or cancelling stores a reminder time ten
 * days ahead under next_tips_five_good_time. After constructing, call setupWindow before showing,
 * since it sets the layout, dim and width and wires the three buttons to onClick.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.PrefsStore;
import com.selmevia.www.R;

public class RateDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public PrefsStore prefs;
    public TextView noLaterView;
    public TextView laterView;
    public TextView rateView;

    public final void setNextRemindTime() {
        // 1000*60*60*24*10 is 864,000,000 milliseconds, computed in int (below its limit) and
        // added to the current epoch time. The result is stored as a decimal string.
        long nextTime = System.currentTimeMillis() + 1000*60*60*24*10; // 10 days
        prefs.putString("next_tips_five_good_time", nextTime + "");
    }

    public void setupWindow(float dimAmount) {//2.0代表默认暗度0.6
        setContentView(R.layout.dialog_haoping);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 2.0 lies outside the 0 to 1 range of a dim amount, so it serves as the request for the
        // 0.6 default; any other value is used as given.
        if (dimAmount == 2.0f) {
            attributes.dimAmount = 0.6f;
        } else {
            attributes.dimAmount = dimAmount;
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        // Width is the full display width in pixels, while height keeps whatever the window
        // attributes already hold.
        attributes.width = display.getWidth();
        this.getWindow().setAttributes(attributes);

        noLaterView = (TextView) getWindow().findViewById(R.id.tv_no_later);
        noLaterView.setOnClickListener(this);

        laterView = (TextView) getWindow().findViewById(R.id.tv_later);
        laterView.setOnClickListener(this);

        rateView = (TextView) getWindow().findViewById(R.id.tv_haoping);
        rateView.setOnClickListener(this);

        // Cancelling, as with the back key, does not pass through onClick, so this listener
        // postpones the prompt in that case too.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                setNextRemindTime();
            }
        });
    }

    public RateDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        prefs = new PrefsStore(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_later:
                this.dismiss();
                // Unlike the other two buttons, this one writes no reminder time.
                prefs.putString("is_tips_five_good", "0");
                break;
            case R.id.tv_later:
                this.dismiss();
                setNextRemindTime();
                break;
            case R.id.tv_haoping:
                this.dismiss();
                setNextRemindTime();
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
