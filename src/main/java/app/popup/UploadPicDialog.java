/*
 * Full-screen popup that shows upload progress with a spinning LoadingImageView and a count text,
 * and can switch to a second panel with cancel tips. The constructor starts the spinner and
 * selects the upload panel. showUploading shows the window if it isn't already showing and updates
 * the count on every call, while dismiss stops the spinner. The setter methods put text into
 * buttons and a message in the layout and return those views, so callers can attach listeners.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.R;
import com.view.LoadingImageView;

public class UploadPicDialog extends PopupWindow {

	public View contentView;
	public LinearLayout uploadLayout;
	public LinearLayout cancelTipsLayout;
	
	public TextView countText;
	public LoadingImageView loadingView;
	
	public UploadPicDialog(Context context) {
		super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_upload_pic, null);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadLayout = (LinearLayout) contentView.findViewById(R.id.ll_upload_pic);
        cancelTipsLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel_tips);
        uploadLayout.setVisibility(View.VISIBLE);
        cancelTipsLayout.setVisibility(View.GONE);
        countText = (TextView) contentView.findViewById(R.id.tv_current_count);
        
        loadingView = (LoadingImageView) contentView.findViewById(R.id.loading_progressbar);
        // The animation is loaded and started here, before the window is ever shown; dismiss stops
        // it and showUploading starts it again.
        loadingView.loadDialogAnimation();
        loadingView.startSpinning();
	}
	
	public Button setUploadCancelText(String text) {
		// The view is looked up on each call rather than kept in a field, and the returned Button
		// lets the caller add a click listener.
		Button bt = (Button)contentView.findViewById(R.id.upload_cancle);
		bt.setText(text);
		return bt;
	}
    
    public Button setNegativeText(String text) {
        Button bt = (Button)contentView.findViewById(R.id.negative_btn);
        bt.setText(text);
        return bt;
    }
    
    public Button setPositiveText(String text) {
        Button bt = (Button)contentView.findViewById(R.id.positive_btn);
        bt.setText(text);
        return bt;
    }
    
    public TextView setMessage(String text) {
        TextView tv = (TextView)contentView.findViewById(R.id.msg);
        tv.setText(text);
        return tv;
    }
    
    
    @Override
    public void dismiss() {
    	// The spinner is stopped before the window goes away, so it doesn't keep running while
    	// hidden until showUploading restarts it.
    	loadingView.stopSpinning();
    	super.dismiss();
    }
    
    public void showUploading(String current, View parent) {
    	if (!isShowing()) {
    		showAtLocation(parent, Gravity.CENTER, 0, 0);
    		// Resets to the upload panel on each fresh show, in case cancel tips were left visible
    		// before the last dismiss.
    		setCancelTipsVisible(false);
    		loadingView.startSpinning();
    	}
    	// Runs even when the popup is already showing, so repeated calls such as "3/5" then "4/5"
    	// only update the text.
    	countText.setText(current);
    }
    
    public void setCancelTipsVisible(boolean isShowCancelTips) {
    	// The two panels are mutually exclusive: one is VISIBLE and the other GONE.
    	if (isShowCancelTips) {
            cancelTipsLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
        } else {
        	cancelTipsLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
        }
    }
}
