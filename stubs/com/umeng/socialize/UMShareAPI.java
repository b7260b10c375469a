// Stand-in for Umeng share's entry point (com.umeng.socialize.UMShareAPI); the SDK is not served
// here. Sharing and sign-in through WeChat and QQ are not rebuilt: isInstall looks for the
// platform's app on the device, isAuthorize is always false (nobody is signed in through a
// platform), and every sign-in or profile call ends in the listener's onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	static final int ACTION_AUTHORIZE = 0;
	static final int ACTION_DELETE = 1;
	static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;
	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI(context);
		}
		return instance;
	}

	/** The package of the platform's own app, or null for SMS and e-mail, which use any app. */
	static String packageOf(SHARE_MEDIA media) {
		switch (media) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			return "com.tencent.mm";
		case QQ:
			return "com.tencent.mobileqq";
		default:
			return null;
		}
	}

	/** True when the platform's app is on the device (for SMS and e-mail: when an app takes them). */
	public boolean isInstall(Activity activity, SHARE_MEDIA media) {
		PackageManager pm = activity.getPackageManager();
		String pkg = packageOf(media);
		if (pkg == null) {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse(media == SHARE_MEDIA.SMS ? "smsto:" : "mailto:"));
			return intent.resolveActivity(pm) != null;
		}
		try {
			pm.getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Sign-in through a platform is not rebuilt, so no platform is ever signed in. */
	public boolean isAuthorize(Activity activity, SHARE_MEDIA media) {
		return false;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
		answerNotSignedIn(activity, media, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
		answerNotSignedIn(activity, media, ACTION_GET_PROFILE, listener);
	}

	/** There is no sign-in to remove; a listener, if given, is told so through onError. */
	public void deleteOauth(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(media, ACTION_DELETE, new IllegalStateException("not signed in with " + media));
			}
		});
	}

	private void answerNotSignedIn(Activity activity, final SHARE_MEDIA media, final int action,
			final UMAuthListener listener) {
		final String reason = isInstall(activity, media)
				? "sign-in with " + media + " is not available in this build"
				: media + " is not installed";
		System.out.println("print info UMShareAPI: " + reason);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(media);
				listener.onError(media, action, new IllegalStateException(reason));
			}
		});
	}

	/** No platform screen is ever opened for a result, so there is nothing to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
		synchronized (UMShareAPI.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	void post(Runnable r) {
		mainHandler.post(r);
	}
}
