package com.config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The application: keeps the stack of open screens (each BaseActivity adds itself in onCreate and
 * removes its class in onDestroy), closes groups of them, exits, and starts umeng push once the
 * privacy consent is given.
 */
public class MyApplication extends Application {

	public static MyApplication instance;

	/** The open screens, oldest first; the three names are one list. */
	public static List<Activity> activityStack = new LinkedList<Activity>();
	public static List<Activity> activityList = activityStack;
	public static List<Activity> activities = activityStack;

	/** Status bar height in dp, stored by Start. */
	public static int launchCount = 0;
	/** Status bar height in pixels. */
	public static int statusBarHeight = 0;

	public final Set<Class<?>> registeredClasses = new HashSet<Class<?>>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** Forgets every screen of this class (called from their onDestroy). */
	public void removeActivity(Class<?> cls) {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (a.getClass() == cls) {
				activityStack.remove(a);
			}
		}
	}

	public void finishActivitiesOfClass(Class<?> cls) {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (a.getClass() == cls) {
				activityStack.remove(a);
				a.finish();
			}
		}
	}

	public void closeActivity(Class<?> cls) {
		finishActivitiesOfClass(cls);
	}

	public final void finishNamed(String simpleName, String sid) {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (a.getClass().getSimpleName().equals(simpleName)
					&& (sid == null || sid.equals(a.getIntent().getStringExtra("sid")))) {
				activityStack.remove(a);
				a.finish();
			}
		}
	}

	/** Closes the detail screens of one shop. */
	public void finishShopDetail(String sid) {
		finishNamed("ShopDetailAct", sid);
	}

	public void finishShopHuodongDetail() {
		finishNamed("ShopHuodongDetailAct", null);
	}

	/** Closes the web pages (the JavaScript closeWebview call). */
	public void closeWebPages() {
		finishNamed("ZhuantiAct", null);
	}

	public void finishAllActivities() {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			a.finish();
		}
		activityStack.clear();
	}

	/** Closes every screen but the main tabs (TabHostAct and the tab screens it hosts). */
	public void finishNonMainActivities() {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (!a.getClass().getSimpleName().equals("TabHostAct") && a.getParent() == null) {
				activityStack.remove(a);
				a.finish();
			}
		}
	}

	/** Closes the newest num screens. */
	public void finishTopActivities(int num) {
		for (int i = 0; i < num && !activityStack.isEmpty(); i++) {
			activityStack.remove(activityStack.size() - 1).finish();
		}
	}

	public void registerActivityClass(Class<?> cls) {
		registeredClasses.add(cls);
	}

	public void unregisterActivityClass(Class<?> cls) {
		registeredClasses.remove(cls);
	}

	public final boolean isShowing(String simpleName) {
		for (Activity a : activityStack) {
			if (a.getClass().getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isForceUpdateShowing() {
		return isShowing("ForceUpdateAct");
	}

	public boolean isForceUrlWebviewShowing() {
		return isShowing("ForceUrlWebviewAct");
	}

	/** Leaves the app to the launcher, keeping its screens. */
	public void goHome() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}

	public void exitApp() {
		finishAllActivities();
		Process.killProcess(Process.myPid());
	}

	/** Starts umeng push; called once the privacy consent is given. */
	public void initPush() {
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				System.out.println("print info push deviceToken=" + deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				System.out.println("print info push register failed " + s + " " + s1);
			}
		});
	}
}
