/*
 * Builds the same full-screen image popup as the promo dialog, but loads through Glide and can
 * chain one follow-up ad. The constructor shows the dialog and registers a dismiss listener. While
 * showCount is below 2, the first dismissal fetches a stored ad for type_tag, reopens the same
 * dialog and passes that ad's image and link to showAd. showCount is the shared state: the
 * listener raises it once, and a tap on the image sets it to 2 so that a dismissal caused by a tap
 * never chains. Call showAd after construction to set the first image and target.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import image.ImageOptions;
import app.listener.ImageLoadListener;
import util.AppUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import org.json.JSONObject;

public class AdPopupDialog {
    public String tag = "";
    public String imageUrl = "";
    public String extra = "";

    public AlertDialog dialog;
    public Activity activity;
    public ImageView imageView;
    public int showCount;

    public ImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

    public AdPopupDialog(Activity activity, final String type_tag) {
        this.activity = activity;
        this.showCount = 1;//第一次显示的时候为1  dialog消失的时候加1
        // Glide request options: the same drawable stands in while loading, on error, and when the
        // URL is null.
        displayOptions = new ImageOptions()
                .placeholder(R.drawable.pic_loading_nopic_detail)
                .error(R.drawable.pic_loading_nopic_detail)
                .fallback(R.drawable.pic_loading_nopic_detail);
        this.dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        this.dialog.show();
        this.dialog.setContentView(R.layout.dialog_home_huodong);
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dia) {
                // For example, closing the first ad runs this with showCount 1, may reopen the
                // dialog with the stored ad, and leaves showCount at 2, so closing the second ad
                // ends the chain.
                if (showCount < 2) {
                    try {
                        // The stored ad is JSON. getString throws when "pic" or "url" is missing,
                        // the catch logs it, and the dialog stays closed.
                        String ad = AppUtils.getHomeDialogAd(activity, type_tag);
                        if (AppUtils.isNotBlank(ad)) {
                            JSONObject object = new JSONObject(ad);
                            String imgUrl= object.getString("pic");
                            String content= object.getString("url");
                            // The dialog is reshown before showAd so that the same window and
                            // image view, already sized, display the new ad.
                            dialog.show();
                            showAd(imgUrl,content);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // This runs whether or not an ad was found or parsed, so each dialog makes at
                    // most one follow-up attempt.
                    showCount++;
                }
            }
        });
        Window window = this.dialog.getWindow();
        LinearLayout ll_close = (LinearLayout) window.findViewById(R.id.ll_close);

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });


        WindowManager.LayoutParams attributes = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = window.getWindowManager().getDefaultDisplay();

        // The window fills the screen.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(attributes);
        window.setWindowAnimations(0x0);
        imageView = (ImageView) window.findViewById(R.id.img);

        int w = display.getWidth();

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The height is 1.4 times the screen width, so a 720-pixel-wide display gives 1008 pixels.
        linearParams.height = (int) (1.4 * w);
        imageView.setLayoutParams(linearParams);

        ImmersionBar.with(activity, this.dialog)
                .fitsSystemWindows(false)
                .navigationBarColor("#ffffff")
                .navigationBarDarkIcon(true)
                .init();
    }

    public void showAd(String url, final String extra) {
        this.imageUrl = url;
        this.extra = extra;

        // Glide loads asynchronously into the image view and ties the request to the activity's
        // lifecycle.
        Glide.with(activity).load(url).apply(this.displayOptions).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing so that the dismiss listener sees 2 and does not reopen
                // the dialog over whatever openAd opens.
                showCount = 2;
                dismissDialog();

                String tag = "";
                String value;

                // extra may hold "tag|value"
                if (AdPopupDialog.this.extra.indexOf("|") != -1) {
                    // As in the promo dialog, "news|42" gives tag "news", value "42" and an empty
                    // extra. The -1 limit keeps "news|" at two elements.
                    String[] extras = AdPopupDialog.this.extra.split("\\|", -1);
                    tag = extras[0];
                    value = extras[1];
                    AdPopupDialog.this.extra = "";
                } else {
                    value = "";
                }

                AppUtils.openAd(activity, tag, value, AdPopupDialog.this.extra);
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
