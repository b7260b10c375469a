/*
 * Lets the user pick an article text size from four steps on a bubble seek bar inside a
 * full-screen transparent popup. The bar starts at the stored news_text_size value minus one,
 * clamped at zero. When the finger lifts, the chosen step is passed to the owning activity if it
 * is an InfoDetail. Cancel and background taps close the popup, and the class also has helpers
 * that check the connection and open login.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

import app.dialog.DimDialog;
import util.AppUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import com.selmevia.www.InfoDetail;
import com.selmevia.www.R;
import com.view.seekbar.BubbleSeekBar;

@SuppressLint("NewApi")
	public class TextSizePopup extends PopupWindow implements OnClickListener{  
	/**
	 * Used to place the popup over this activity's decor view and, on release of the seek bar, for
	 * the InfoDetail check.
	 */
	public Activity activity;  
    private View rootView;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout; 
    private TextView cancelText;
    @SuppressWarnings("deprecation")
	public TextSizePopup(Activity activitya) {  
        super(activitya);  
        this.activity = activitya;  
        LayoutInflater inflater = (LayoutInflater) activitya.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popwindow_custom_set_text_size_info_detail, null);
		
		int h = activitya.getWindowManager().getDefaultDisplay().getHeight();  
        int w = activitya.getWindowManager().getDefaultDisplay().getWidth();  
        this.setContentView(rootView);  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);  
        this.setOutsideTouchable(true);  
        this.setAnimationStyle(0);
        this.update();
        
        ColorDrawable dw = new ColorDrawable(0000);
        this.setBackgroundDrawable(dw);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		rootLayout.setOnClickListener(this);
		cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Taps inside the content are consumed here because onClick has no case for it, so they do
        // not close the popup.
        contentLayout.setOnClickListener(this);
        // The stored value is read as text and parsed; a non-numeric value makes parseInt throw
        // NumberFormatException.
        String fontSizeStr = new PrefsStore(activitya).getString("news_text_size");
		// With nothing stored, 3 is used, which gives a starting progress of 2 after the decrement
		// below.
		int defaultSize = 3;
		if(!AppUtils.isBlank(fontSizeStr)) {
			defaultSize = Integer.parseInt(fontSizeStr);
		}
		// Stored values are one above the bar position, so a stored "1" gives progress 0 and a
		// stored "4" gives 3.
		defaultSize--;
		// Clamps a stored zero or negative value to the first step; values above 4 are not clamped
		// here.
		if(defaultSize < 0) {
			defaultSize = 0;
		}
		
		BubbleSeekBar seekBar = (BubbleSeekBar) rootView.findViewById(R.id.seekbar_text_size);
		seekBar.getConfigBuilder()
        .min(0.0f)
        .max(3.0f)
        .progress(defaultSize)
        .sectionCount(3)
        .trackColor(0xFFCDCDCD)
        .secondTrackColor(0xFF6E6E6E)
        .thumbColor(0xFF6E6E6E)
        .showSectionText()
        .showSectionMark()
        .seekStepSection()
        .autoAdjustSectionMark()
        .build();
		seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(BubbleSeekBar bubbleSeekBar,
					int progress, float progressFloat, boolean fromUser) {
				System.out.println("print info onProgressChanged progress = "+progress);
			}

			@Override
			public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar,
					int progress, float progressFloat) {
				// Only this release event changes the size, so dragging does not resize text until
				// the finger lifts; an owner that is not an InfoDetail gets no callback.
				System.out.println("print info getProgressOnActionUp progress = "+progress);
				if(activity instanceof InfoDetail) {
					((InfoDetail)activity).setFontSize(progress);
				}
			}

			@Override
			public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar,
					int progress, float progressFloat, boolean fromUser) {
			}
			
		});
		
		 setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * The argument is not read; the popup is always placed over the activity's decor view.
	 */
	public void toggle(View v) {
		if(!isShowing()) {
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    	} else {
    		dismiss();
    	}
	}
	
	private DimDialog dimDialog;
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and background taps both call toggle, which closes the popup because it is
		// showing.
		case R.id.tv_cancel:
			toggle(rootLayout);
			break;
		case R.id.rl_root:
			toggle(rootLayout);
			break;
		}
	}
	/**
	 * 检测网络状态
	 */
	public boolean isLoggedIn() {
		// True when NetworkUtils.checkNetwork returns a non-empty string, false when it returns an
		// empty one.
		return !NetworkUtils.checkNetwork(activity).equals("");
	}
	
	public void goLogin() {
			// Passes the owning activity to ToastUtil.openLogin.
			ToastUtil.openLogin(activity);
	}
}
