/*
 * Shows toasts through one shared currentToast: every show variant ends in showToast, which
 * cancels the toast still on screen before making the next, so quick repeated calls replace each
 * other instead of queueing. The named tips pick one of four fixed texts. showNetworkSettings
 * follows its tip with the system wireless settings, the hide methods cancel whatever toast is
 * current, and clearLoginState blanks the saved session keys through PrefsStore.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Short messages to the user. The screens call the no-network tip under many names (their
 * isLoggedIn()/hasAccount() checks ask NetworkUtils.checkNetwork, so "promptLogin", "openLogin",
 * "showLoginDialog" ... are all said when there is no connection), and the end-of-list tip under
 * others ("openHome", "showDataError", "showNoMore" ... follow "没有更多数据了" in the list footer).
 */
public class ToastUtil {

    /**
     * Several method names below share each text, so changing one text changes every tip that uses
     * it.
     */
    public static final String NO_NETWORK_TEXT = "请检查网络";
    public static final String TIMEOUT_TEXT = "请求超时，请检查网络后重试";
    public static final String NO_MORE_TEXT = "没有更多数据了";
    public static final String LOAD_FAILED_TEXT = "获取数据失败";

    /** The toast on screen, so that a hide call can take it away. */
    public static Toast currentToast;

    /**
     * The short-duration entry that nearly every method here routes through.
     */
    public static void show(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * A null context shows nothing and a null text shows as an empty toast. currentToast is
     * static, so it holds the last toast made from any screen, and cancelling it before making a
     * new one keeps at most one of these toasts visible.
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, text == null ? "" : text, duration);
        currentToast.show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showShort(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void navigateTo(Context context, String text) {
        show(context, text);
    }

    /**
     * This is the only method here that asks for Toast.LENGTH_LONG.
     */
    public static void showLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    // the no-network tip

    public static void showNetworkError(Context context) {
        // Each method from here through reload only shows NO_NETWORK_TEXT, whatever its name says;
        // none opens a dialog, a login screen or a reload.
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNoNetwork(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNoNetworkTip(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNoNetworkToast(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNetworkErrorToast(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void promptNetwork(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNetworkDialog(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void promptLogin(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void openLogin(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void openLoginPage(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showLoginPrompt(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showLoginDialog(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void remindLogin(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showLogin(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showLoginRequired(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showLoginTip(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNotLoggedIn(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNotice(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showNoticeDialog(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void showHint(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    public static void reload(Context context) {
        show(context, NO_NETWORK_TEXT);
    }

    /** Without a connection: the tip, then the system's network settings. */
    public static void showNetworkSettings(Context context) {
        show(context, NO_NETWORK_TEXT);
        // The tip is shown first, so it still appears when the settings screen cannot open.
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; without it the start throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start, for example when no activity handles the wireless settings action,
            // is only logged.
            System.out.println("print info exception = " + e.toString());
        }
    }

    public static void showTimeout(Context context) {
        // TIMEOUT_TEXT is shown only here.
        show(context, TIMEOUT_TEXT);
    }

    // the end-of-list tip

    public static void showNoMore(Context context) {
        show(context, NO_MORE_TEXT);
    }

    public static void showNoMoreData(Context context) {
        show(context, NO_MORE_TEXT);
    }

    /**
     * showDataError, showLoadFailed, openHome and dismissLoading all show NO_MORE_TEXT and do
     * nothing else.
     */
    public static void showDataError(Context context) {
        show(context, NO_MORE_TEXT);
    }

    public static void showLoadFailed(Context context) {
        show(context, NO_MORE_TEXT);
    }

    public static void openHome(Context context) {
        show(context, NO_MORE_TEXT);
    }

    public static void dismissLoading(Context context) {
        show(context, NO_MORE_TEXT);
    }

    public static void showError(Context context) {
        // showError is the only method that shows LOAD_FAILED_TEXT.
        show(context, LOAD_FAILED_TEXT);
    }

    // taking a tip away

    public static void hideNoNetworkTip(Context context) {
        // Cancels whatever toast is current, whatever its text, and drops the reference so the
        // next show has nothing to cancel; the context is not used.
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void hideLoadingTip(Context context) {
        hideNoNetworkTip(context);
    }

    /** Logging out: forgets the account and session kept in the settings. */
    public static void clearLoginState(Context context) {
        PrefsStore prefsStore = new PrefsStore(context);
        // The keys are set to "" rather than removed, which PrefsStore readers cannot tell apart
        // from a missing key; each put commits separately, so this is four writes.
        prefsStore.put("loginautokey", "");
        prefsStore.put("uid", "");
        prefsStore.put("user_name", "");
        prefsStore.put("userSessionID", "");
    }
}
