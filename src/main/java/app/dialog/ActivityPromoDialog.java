/*
 * Builds a full-screen promotional popup that shows a remote image and, when the image is tapped,
 * closes and hands a parsed target to AppUtils.openAd. The constructor does all window setup and
 * shows the dialog at once. show then loads the image through the shared Universal Image Loader
 * instance and installs the tap handler, so it must follow construction. The tap handler reads the
 * extra field at tap time, not the argument captured by show, and both the close area and the tap
 * end in dismissDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.listener.ImageLoadListener;
import util.AppUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class ActivityPromoDialog {
    public String imageUrl = "";
    public String extra = "";

    public AlertDialog dialog;
    public BaseActivity activity;
    public ImageView imageView;

    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadingListener = new ImageLoadListener();

    /**
     * Shows the dialog as soon as it is built. Call show afterwards to load the image and set the
     * click target.
     */
    public ActivityPromoDialog(final BaseActivity activity) {
        this.activity = activity;

        // Images are cached on disk only and decoded as RGB_565 with integer sub-sampling. The
        // same placeholder drawable covers loading, an empty URL and a failed load.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic_detail)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic_detail)
                .showImageOnFail(R.drawable.pic_loading_nopic_detail)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();

        this.dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        // AlertDialog installs its own layout when first shown, so the custom layout is set after
        // show; set earlier, it would be replaced.
        this.dialog.show();
        this.dialog.setContentView(R.layout.dialog_home_huodong);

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

        // The window fills the screen, so the close area and the dim layer cover everything.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(attributes);
        // Zero names no animation resource, so the popup appears and disappears without a
        // transition.
        window.setWindowAnimations(0x0);
        imageView = (ImageView) window.findViewById(R.id.img);

        int w = display.getWidth();

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The image is 1.4 times the screen width tall; on a 1080-pixel-wide display that is 1512
        // pixels, truncated by the int cast.
        linearParams.height = (int) (1.4 * w);
        imageView.setLayoutParams(linearParams);

        // Lays the dialog window under the system bars and gives it a white navigation bar with
        // dark icons.
        ImmersionBar.with(activity, this.dialog)
                .fitsSystemWindows(false)
                .navigationBarColor("#ffffff")
                .navigationBarDarkIcon(true)
                .init();
    }

    public void show(String url, final String extra) {
        this.imageUrl = url;
        this.extra = extra;

        // Loading is asynchronous: the placeholder shows until the bitmap arrives, and load events
        // go to imageLoadingListener.
        imageLoader.displayImage(url, imageView, displayOptions, imageLoadingListener);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissDialog();

                String tag = "";
                String value;

                // extra may hold "tag|value"
                if (ActivityPromoDialog.this.extra.indexOf("|") != -1) {
                    // The -1 limit keeps trailing empty parts, so "news|" still yields two
                    // elements and extras[1] is "" rather than out of range.
                    String[] extras = ActivityPromoDialog.this.extra.split("\\|", -1);
                    tag = extras[0];
                    value = extras[1];
                    ActivityPromoDialog.this.extra = "";
                } else {
                    value = "";
                }

                AppUtils.openAd(activity, tag, value, ActivityPromoDialog.this.extra);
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
