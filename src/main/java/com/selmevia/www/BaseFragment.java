/*
 * An abstract FragmentActivity base that screens extend for shared behaviour. It pins the font
 * scale in its resources, runs start-up or restore work in onCreate, and owns two lazily built
 * loading dialogs with their spinner views. It also sets up the status and navigation bars, and
 * forwards navigation, toasts and network checks to ToastUtil and NetworkUtils. The dialog fields
 * are shared state: each show method builds its dialog once and reuses it, and each dismiss method
 * stops the spinner and nulls the field so the next show rebuilds it. Several alias methods
 * forward to the same implementations.
 */
package com.selmevia.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.PushAgent;
import com.view.LoadingImageView;

import app.dialog.DimDialog;
import app.dialog.LoadingDialog;

import model.ActivityHelper;

import app.util.PrefsStore;
import app.util.StatusBarDialog;
import app.util.ToastUtil;
import util.AppUtils;
import app.util.NetworkUtils;

import restore.ActivityRestoreHelper;

import app.config2.AppConstants;
import app.config2.ApiConstants;
import app.config2.PrefKeys;

public abstract class BaseFragment extends FragmentActivity {
    public MyApplication app;
    public DimDialog loadingDialog;
    public LoadingDialog imageLoadingDialog;
    public LoadingImageView imageLoadingView;
    public TextView loadingText;
    public LoadingImageView loadingProgress;
    /**
     * Holds the bundle passed to onCreate; it stays null on a fresh start.
     */
    public Bundle savedState;
    /**
     * Uses "default", the same token initStatusBar maps to white.
     */
    public String statusBarColor = "default";

    public BaseFragment() {
        this.app = MyApplication.getInstance();
    }

    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 whenever resources are fetched, so the system font-size
        // setting does not resize text. For example, a user scale of 1.3 is reset to 1.0 and the
        // configuration reapplied; updateConfiguration runs only when the scale differs.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && ((double) configuration.fontScale) != 1.0d) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.savedState = bundle;
        String flag = new PrefsStore(this).getString(PrefKeys.installApkFlag);
        // Three cases. A fresh start (null bundle) starts the push agent and may init servers. A
        // restore with the flag not "1" hands off to ActivityRestoreHelper and returns. A restore
        // with the flag "1" does nothing further.
        if (bundle == null || !flag.equals("1")) {
            if (bundle != null) {
                ActivityRestoreHelper.handleRestore(this);
                return;
            }
            PushAgent.getInstance(this).onAppStart();
            // Server URLs are initialised only while the user token is the empty string.
            if (ApiConstants.userToken.equals("")) {
                AppUtils.initServerUrls(this);
            }
        }
    }

    public void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            // Exceptions from stopping or dismissing are swallowed. If one is thrown before the
            // assignment, the field keeps its reference, and the next show reuses that dialog.
            try {
                this.loadingProgress.stopSpinning();
                this.loadingDialog.dismiss();
                // Nulling the field makes showLoadingDialog rebuild the dialog and re-find its
                // views on the next call.
                this.loadingDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    public void dismissImageLoadingDialog() {
        if (this.imageLoadingDialog != null) {
            try {
                this.imageLoadingView.stopSpinning();
                this.imageLoadingDialog.getDialog().dismiss();
                this.imageLoadingDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This acts only on an existing loading dialog, so call it after showLoadingDialog. A dialog
     * rebuilt after a dismiss does not keep the setting.
     */
    public void setDialogCancelable(boolean cancelable) {
        DimDialog dimDialog = this.loadingDialog;
        if (dimDialog != null) {
            dimDialog.setCancelable(cancelable);
        }
    }

    /**
     * Like setDialogCancelable, this does nothing while no loading dialog exists, and the listener
     * is lost when the dialog is dismissed and rebuilt.
     */
    public void setDialogBackKeyListener() {
        DimDialog dimDialog = this.loadingDialog;
        if (dimDialog != null) {
            dimDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Consumes the first back key press so the dialog stays open
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Key code 4 is the back key. Only events with repeat count 0 are reported as
                    // handled; repeats from a held key fall through to default handling.
                    return i == 4 && keyEvent.getRepeatCount() == 0;
                }
            });
        }
    }

    public void setImmersionBarConfig(ActivityHelper activityHelper) {
        Activity activity = activityHelper.getActivity();
        int titleBarId = activityHelper.getTitleBarId();
        // With no title bar id, the window fits system windows and gets an explicit status bar
        // colour. Otherwise titleBar(id) has ImmersionBar offset that view, and no status bar
        // colour is set.
        if (titleBarId == AppConstants.NO_SELECTION_INDEX) {
            ImmersionBar.with(activity).fitsSystemWindows(true).statusBarColor(activityHelper.getStatusBarColor()).navigationBarColor(activityHelper.getNavigationBarColor()).navigationBarDarkIcon(activityHelper.isNavigationBarDarkIcon()).statusBarDarkFont(activityHelper.isStatusBarDarkFont()).init();
        } else {
            ImmersionBar.with(activity).titleBar(titleBarId).navigationBarColor(activityHelper.getNavigationBarColor()).navigationBarDarkIcon(activityHelper.isNavigationBarDarkIcon()).statusBarDarkFont(activityHelper.isStatusBarDarkFont()).init();
        }
    }

    /**
     * With useTint, a StatusBarDialog tints the system bar. Without it, the base_statusbar strip
     * must exist in the content view; it is coloured, shown, and given a height of launchCount
     * pixels when that is positive, with width -1 (match parent). Any str other than "default"
     * must be accepted by Color.parseColor, e.g. "#ff0000".
     */
    public void initStatusBar(boolean useTint, String str) {
        if (useTint) {
            StatusBarDialog statusBarDialog = new StatusBarDialog(this);
            statusBarDialog.setStatusBarTintEnabled(true);
            statusBarDialog.setNavigationBarTintEnabled(false);
            if (str.equals("default")) {
                statusBarDialog.setStatusBarTintColor(Color.parseColor("#ffffff"));
                return;
            } else {
                statusBarDialog.setStatusBarTintColor(Color.parseColor(str));
                return;
            }
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.base_statusbar);
            if (str.equals("default")) {
                linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                linearLayout.setBackgroundColor(Color.parseColor(str));
            }
            linearLayout.setVisibility(View.VISIBLE);
            if (MyApplication.launchCount > 0) {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, MyApplication.launchCount));
            }
        }
    }

    /**
     * The first call builds the dialog with a 0.6 dim, finds its text and spinner, and starts the
     * animation. Later calls only restart spinning. The text is updated on every call.
     */
    public void showLoadingDialog(String str) {
        if (this.loadingDialog == null) {
            DimDialog dimDialog = new DimDialog(this, R.style.dialog_loading);
            this.loadingDialog = dimDialog;
            dimDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
            this.loadingText = (TextView) this.loadingDialog.findViewById(R.id.loading_textview);
            LoadingImageView loadingImageView = (LoadingImageView) this.loadingDialog.findViewById(R.id.loading_progressbar);
            this.loadingProgress = loadingImageView;
            loadingImageView.loadDialogAnimation();
            this.loadingProgress.startSpinning();
        } else {
            this.loadingProgress.startSpinning();
        }
        TextView textView = this.loadingText;
        if (textView != null) {
            textView.setText(str);
        }
        this.loadingDialog.show();
    }

    /**
     * The first call constructs the dialog and starts its spinner, while later calls show the
     * stored dialog again. Each call reapplies dark status-bar font and navigation icons to that
     * dialog's window.
     */
    public void showImageLoadingDialog() {
        if (this.imageLoadingDialog == null) {
            this.imageLoadingDialog = new LoadingDialog(this, R.style.MyDialog);
            this.imageLoadingView = (LoadingImageView) this.imageLoadingDialog.getDialog().findViewById(R.id.img_loading);
            this.imageLoadingView.loadDialogAnimation();
            this.imageLoadingView.startSpinning();
        } else {
            this.imageLoadingDialog.getDialog().show();
        }
        ImmersionBar.with(this, this.imageLoadingDialog.getDialog()).statusBarDarkFont(true).navigationBarDarkIcon(true).init();
    }

    public void openHome() {
        ToastUtil.openHome(this);
    }

    public void navigateTo(String str) {
        ToastUtil.navigateTo(this, str);
    }

    /**
     * Returns true whenever NetworkUtils.checkNetwork returns a non-empty string.
     */
    public boolean isLoggedIn() {
        return !NetworkUtils.checkNetwork(this).equals("");
    }

    public void openLogin() {
        ToastUtil.openLogin(this);
    }

    // The names the screens also call these by

    public void showLoading(String text) {
        showLoadingDialog(text);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    /** True when there is a network connection (what isLoggedIn() checks). */
    public boolean isNetworkAvailable() {
        return isLoggedIn();
    }

    /**
     * Gives the same result as isNetworkAvailable.
     */
    public boolean isNetworkConnected() {
        return isLoggedIn();
    }

    public void showNetworkError() {
        ToastUtil.showNetworkErrorToast(this);
    }

    public void showNoNetwork() {
        ToastUtil.showNoNetworkToast(this);
    }

    /** Applies the screen's status-bar settings (see setImmersionBarConfig). */
    public void setActivityHelper(ActivityHelper activityHelper) {
        setImmersionBarConfig(activityHelper);
    }

    /**
     * Identical to setActivityHelper; both only apply the bar settings.
     */
    public void applyActivityHelper(ActivityHelper activityHelper) {
        setImmersionBarConfig(activityHelper);
    }

    /**
     * Despite its name, this method only applies the bar settings through setImmersionBarConfig.
     */
    public void setLayoutBackgroundAndState(ActivityHelper activityHelper) {
        setImmersionBarConfig(activityHelper);
    }
}
