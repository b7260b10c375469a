/*
 * A base class that screens extend, holding the shared loading dialogs, status-bar setup, toast
 * helpers and the connection check that subclasses call. showLoading2 creates one dimmed dialog
 * and reuses it until dismissLoading drops it. showProgressDialog and dismissProgressDialog do the
 * same for a second dialog. onCreate either hands a restored instance to ActivityRestoreHelper and
 * returns, or reports the app start to the push agent and sets up server URLs while no user token
 * is set. Several public methods are alternate names that only call these same methods.
 */
package com.selmevia.www;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.PushAgent;
import com.view.LoadingImageView;

import app.dialog.DimDialog;
import app.dialog.LoadingDialog;

import model.ActivityHelper;

import util.AppUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.StatusBarDialog;
import app.util.ToastUtil;

import restore.ActivityRestoreHelper;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import app.config2.PrefKeys;

public abstract class BaseActivity extends Activity {

	public MyApplication app;
	public LoadingDialog progressDialog;
	public LoadingImageView imageLoading;
	public TextView loadingText;
	public LoadingImageView loadingProgress;
	public DimDialog loadingDialog;
	public String statusBarColor = "default";
	/**
	 * Holds the Bundle that onCreate received, which is null on a fresh start.
	 */
	public Bundle savedState;
	
	public BaseActivity() {
		super();
		app = MyApplication.getInstance();
	}
	
	/**
	 * Setting loadingDialog to null makes the next showLoading2 build a new dialog rather than
	 * reuse this one. If stopSpinning or dismiss throws, the exception is printed and
	 * loadingDialog keeps its value.
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			try {
				loadingProgress.stopSpinning();
				loadingDialog.dismiss();
				loadingDialog = null;
			} catch (Exception e) {
				System.out.println("print info exception = " + e.toString());
			}
		}
	}
	
	/**
	 * Also releases the ImmersionBar that showProgressDialog set on this dialog. Exceptions are
	 * ignored, and progressDialog then stays set.
	 */
	public void dismissProgressDialog() {
		if (this.progressDialog != null) {

			try {
				this.imageLoading.stopSpinning();
				this.progressDialog.getDialog().dismiss();
				ImmersionBar.destroy(this, this.progressDialog.getDialog());
				this.progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	// Keep the font scale at 1.0 so text sizes ignore the system setting
	@Override
	public Resources getResources() {
	
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				// The configuration is rewritten only when the scale differs. A system scale of
				// 1.3 is reset to 1.0 on the first call, and later calls return the resources
				// unchanged.
				if (config.fontScale != 1.0f) {
					config.fontScale = 1.0f;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
		
	}

	public void setLoadingCancelable(boolean flag) {
		if (loadingDialog != null) {
			loadingDialog.setCancelable(flag);
		}
	}
	
	public void setLoadingKeyListener() {
		if (loadingDialog != null) {
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the first Back press, so the dialog cannot be closed with Back.
					// Repeated key events and other keys return false and are handled as usual.
					if (((keyCode == KeyEvent.KEYCODE_BACK)) && event.getRepeatCount() == 0) {
						// don't do anything
						return true;
					} else {
						return false;
					}
				}
			});;
		}
	}
	
	public void initImmersionBar(ActivityHelper ah) {
		try {
			Activity act = ah.getActivity();
			int titleBarHeightDp = ah.getTitleBar();
			// NO_SELECTION_INDEX selects fitsSystemWindows with the helper's status-bar color. Any
			// other value is passed to titleBar, and no status-bar color is set in that case. An
			// exception in either chain is printed and not rethrown, so the caller's onCreate
			// continues.
			if (titleBarHeightDp == AppConstants.NO_SELECTION_INDEX) {
				ImmersionBar.with(act)
						.fitsSystemWindows(true)
						.statusBarColor(ah.getStatusBarColor())
						.navigationBarColor(ah.getNavigationBarColor())
						.navigationBarDarkIcon(ah.isNavigationBarDarkIcon())
						.statusBarDarkFont(ah.isStatusBarDarkFont())
						.init();
			} else {
				ImmersionBar.with(act)
						.titleBar(titleBarHeightDp)
						.navigationBarColor(ah.getNavigationBarColor())
						.navigationBarDarkIcon(ah.isNavigationBarDarkIcon())
						.statusBarDarkFont(ah.isStatusBarDarkFont())
						.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initStatusBar(boolean isCustom, String statusBarColor) {
			if (isCustom) {
				StatusBarDialog dialog = new StatusBarDialog(this);
				dialog.setStatusBarTintEnabled(true);
				dialog.setNavigationBarTintEnabled(false);
				// The text "default" means white. Any other value goes to Color.parseColor, which
				// throws IllegalArgumentException for text it cannot parse.
				if (statusBarColor.equals("default")) { 
					dialog.setStatusBarTintColor(Color.parseColor("#ffffff"));
				} else {
					dialog.setStatusBarTintColor(Color.parseColor(statusBarColor));
				}

			} else {
				LinearLayout statusbar = (LinearLayout) findViewById(R.id.base_statusbar);
				if (statusBarColor.equals("default")) { 
					statusbar.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					statusbar.setBackgroundColor(Color.parseColor(statusBarColor));
				}
				statusbar.setVisibility(View.VISIBLE);
				// A positive MyApplication.launchCount sets the bar's height in pixels. Otherwise
				// the height from the layout stays.
				if (MyApplication.launchCount > 0) {
					statusbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyApplication.launchCount));
				}
			}
		
	}

	public void showLoading2(String sb) {
		// The dialog is created once with a 0.6 dim, and later calls reuse it and only restart the
		// spinner.
		if (loadingDialog == null) {
			loadingDialog = new DimDialog(this, R.style.dialog_loading);
			loadingDialog.setContentViewWithDim(R.layout.dialog_loading, 0.6f);
			loadingText = (TextView) loadingDialog.findViewById(R.id.loading_textview);
			loadingProgress = (LoadingImageView) loadingDialog.findViewById(R.id.loading_progressbar);
			loadingProgress.loadDialogAnimation();
			loadingProgress.startSpinning();
		} else {
			loadingProgress.startSpinning();
		}

		if (loadingText != null) {
			loadingText.setText(sb);
		}

		// The label is hidden for blank text and shown again for any other text.
		if (AppUtils.isBlank(sb)) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
		}
		if (loadingDialog != null) {
			loadingDialog.show();
		}

	}

	public void showProgressDialog() {
		// The first call builds the dialog and starts its spinner, and later calls show the
		// existing dialog again. Dark status-bar text and navigation icons are applied to the
		// dialog on every call.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, R.style.MyDialog);
			imageLoading = (LoadingImageView) progressDialog.getDialog().findViewById(R.id.img_loading);
			imageLoading.loadDialogAnimation();
			imageLoading.startSpinning();
		} else {
			progressDialog.getDialog().show();
		}
		ImmersionBar.with(this, this.progressDialog.getDialog()).statusBarDarkFont(true).navigationBarDarkIcon(true).init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PrefsStore p = new PrefsStore(this);
		String installApkFlag = p.getString(PrefKeys.installApkFlag);
		savedState = savedInstanceState;
		// On a restored instance, installApkFlag "1" skips the restore step, and any other value
		// runs ActivityRestoreHelper.handleRestore. In both cases the push start and the server
		// URL setup below are skipped.
		if (savedInstanceState != null) {
			if (installApkFlag.equals("1")) {
				return;
			}
			ActivityRestoreHelper.handleRestore(this);
			return;
		} else {
			PushAgent.getInstance(this).onAppStart();	
		}
		// Server URLs are set up only while ApiConstants.userToken is empty.
		if (ApiConstants.userToken.equals("")) {
			AppUtils.initServerUrls(this);
		}
	}
	
	public boolean isLoggedIn() {
		// Returns false only when NetworkUtils.checkNetwork returns the empty string. Any other
		// value counts as true.
		String sessionId = NetworkUtils.checkNetwork(BaseActivity.this);
		if (sessionId.equals("")) {
			return false;
		}
		return true;
	}
	
	public void showNoNetworkTip() {
		ToastUtil.showNoNetworkToast(BaseActivity.this);
	}

	public void showNetworkErrorTip() {
		ToastUtil.showNetworkErrorToast(BaseActivity.this);
	}
	
	public void showToast(String text) {
		ToastUtil.showToast(this, text);
	}

	// The names the screens also call these by

	public void showLoading(String text) {
		showLoading2(text);
	}

	public void hideLoading() {
		dismissLoading();
	}

	public void showLoadingDialog(String text) {
		showLoading2(text);
	}

	public void dismissLoadingDialog() {
		dismissLoading();
	}

	/** The text the next showLoadingDialog() shows. */
	public String loadingMessage = "";

	public void setLoadingMessage(String text) {
		loadingMessage = text;
	}

	public void showLoadingDialog() {
		showLoading2(loadingMessage);
	}

	/** True when there is a network connection (what isLoggedIn() checks). */
	public boolean isNetworkAvailable() {
		return isLoggedIn();
	}

	public boolean isNetworkConnected() {
		return isLoggedIn();
	}

	public void showNetworkError() {
		showNetworkErrorTip();
	}

	public void showNoNetwork() {
		showNoNetworkTip();
	}

	/** Applies the screen's status-bar settings (see initImmersionBar). */
	public void setActivityHelper(ActivityHelper ah) {
		initImmersionBar(ah);
	}

	public void applyActivityHelper(ActivityHelper ah) {
		initImmersionBar(ah);
	}

	public void setLayoutBackgroundAndState(ActivityHelper ah) {
		initImmersionBar(ah);
	}

	public void setStatusBarConfig(ActivityHelper ah) {
		initImmersionBar(ah);
	}

}
