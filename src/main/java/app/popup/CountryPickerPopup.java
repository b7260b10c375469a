/*
 * Full-screen popup that lets the user pick one of two phone country entries and reports the
 * choice back to the hosting activity. The constructor inflates the layout, sizes the window to
 * fill its parent and wires the two country rows, the cancel row and the root layout to one click
 * handler. toggle shows or hides the window. onClick passes an abbreviation and a dialling prefix
 * to the activity, which has to implement CountrySelectListener, and then closes the popup.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class CountryPickerPopup extends PopupWindow implements OnClickListener {
    public BaseActivity activity;

    public View contentView;
    
    public RelativeLayout rootLayout;		// 根布局
    public LinearLayout countryCaLayout;	// 加拿大
    public LinearLayout countryCnLayout;	// 中国
    public LinearLayout cancelLayout;		// 取消

    public CountryPickerPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_choose_phone_country, null);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(0);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        // The root fills the whole window, so a tap on any area not covered by a row reaches this
        // listener and closes the popup through toggle.
        rootLayout.setOnClickListener(this);
        
        countryCaLayout = (LinearLayout) contentView.findViewById(R.id.ll_country_ca);
        countryCaLayout.setOnClickListener(this);
        countryCnLayout = (LinearLayout) contentView.findViewById(R.id.ll_country_cn);
        countryCnLayout.setOnClickListener(this);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);
        
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // 对外公布的方法
    
    public void toggle() {
        if (!isShowing()) {
          // Anchored at the top of the decor view with no offset; because the size is
          // MATCH_PARENT, the popup covers the whole window.
          showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
          this.dismiss();
        }
    }
    
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.ll_country_ca:
				((CountrySelectListener) activity).onCountrySelected("ca", "+1");
				this.dismiss();
				break;
			case R.id.ll_country_cn:
				((CountrySelectListener) activity).onCountrySelected("cn", "+86");
				this.dismiss();
				break;
			case R.id.ll_cancel:
				this.dismiss();
				break;
        	case R.id.rl_root:
				// The popup is already showing whenever this click can arrive, so toggle takes its
				// dismiss branch.
				this.toggle();
				break;
        }
    }

    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    
    // ================================= 自定义接口及方法

    /**
     * the activity which display the pop must implement this interface
     */
    public interface CountrySelectListener {
        public void onCountrySelected(String abbrName, String countryCode);
    }
}
