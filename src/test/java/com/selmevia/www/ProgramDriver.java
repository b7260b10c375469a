package com.selmevia.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the program under Robolectric as the device would: the API stand-in answers its HTTP
 * requests, each activity the program starts is created and shown, and the main looper runs
 * (with the clock moving) while the network answers arrive. Used by the start program
 * (RunProgram) and by the tests of the jobs.
 */
public final class ProgramDriver {

	public final ApiServer api;
	public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private final java.util.Set<ActivityController<? extends Activity>> resumed = new java.util.HashSet<>();

	public ProgramDriver() throws IOException {
		api = ApiServer.startWithSeed();
	}

	public void close() {
		api.stop();
	}

	/** The screen on top: the newest started activity that is not finishing. */
	public Activity current() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Starts the manifest's launcher activity as the home screen would. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), "com.selmevia.www.Start");
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			ActivityController<? extends Activity> below = top();
			if (below != null && resumed.remove(below)) {
				below.pause();
			}
			started.add(c);
			// as on a device, an activity that finishes in onCreate is destroyed without being shown
			if (c.create().get().isFinishing()) {
				c.destroy();
				return c.get();
			}
			c.start().postCreate(null).resume().visible().topActivityResumed(true);
			resumed.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Lets the program run for a while of its own time: the main looper runs, the clock moves
	 * on in steps, answers from the network are waited for, and activities the program starts
	 * are shown. Stops early once the condition holds.
	 */
	public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
		// a wait for a condition gets three times its time on a busy machine; it ends once it holds
		long end = System.currentTimeMillis() + (condition == null ? millis : 3 * millis);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startPending();
			settle();
			if (condition != null && condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition == null;
	}

	private ActivityController<? extends Activity> top() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return started.get(i);
			}
		}
		return null;
	}

	/**
	 * As the system does: closes the activities that finished and resumes the one they leave
	 * on top.
	 */
	public void settle() {
		for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				if (resumed.remove(c)) {
					c.pause();
				}
				c.stop().destroy();
			}
		}
		ActivityController<? extends Activity> top = top();
		if (top != null && !resumed.contains(top)) {
			top.resume();
			resumed.add(top);
		}
	}

	/** Shows the activities the program asked to start since the last step. */
	public void startPending() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				start(next);
			}
		}
	}

	/** Waits until an activity of the given class is on top. */
	public Activity waitFor(String simpleName, long millis) {
		runUntil(millis, () -> current() != null && current().getClass().getSimpleName().equals(simpleName));
		return current();
	}

	public Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a view of the latest dialog, found by its id's name (as a user taps a button). */
	public boolean tapInDialog(String idName) {
		Dialog d = latestDialog();
		if (d == null || !d.isShowing()) {
			return false;
		}
		int id = d.getContext().getResources().getIdentifier(idName, "id", "com.selmevia.www");
		View v = d.findViewById(id);
		return v != null && v.performClick();
	}

	/**
	 * From the launcher to the main tabs: the privacy consent is agreed as a user would tap it
	 * when it shows. Returns the screen on top at the end.
	 */
	public Activity startToMainTabs(long millis) {
		launch();
		runUntil(millis, () -> {
			Dialog d = latestDialog();
			if (d != null && d.isShowing()) {
				tapInDialog("positive_btn");
			}
			Activity top = current();
			return top != null && top.getClass().getSimpleName().equals("TabHostAct");
		});
		return current();
	}

	/** The texts of the visible TextViews (buttons included) under a view, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView().getRootView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Signs in through LoginAct as a user would: opens it from the screen on top (as any
	 * sign-in-required action does), types the name and password, taps 登录 and runs until the
	 * session is stored and LoginAct has closed. Starts the program to the main tabs first when
	 * nothing runs yet. Returns whether the sign-in succeeded.
	 */
	public boolean signIn(String user, String password) {
		if (current() == null) {
			startToMainTabs(30000);
		}
		Activity from = current();
		from.startActivity(new Intent(from, LoginAct.class));
		runUntil(5000, () -> current() != from && current() instanceof LoginAct);
		Activity login = current();
		((TextView) login.findViewById(R.id.user_name)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		app.util.PrefsStore prefs = new app.util.PrefsStore(login);
		boolean signedIn = runUntil(10000, () -> login.isFinishing() && !prefs.get("loginautokey").isEmpty());
		resumeTop();
		return signedIn;
	}

	/**
	 * Brings the screen on top back to the front after the screens above it have closed, as the
	 * system does on return: it is paused and resumed (a tab host resumes its current tab too).
	 */
	public Activity resumeTop() {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = started.get(i);
			if (!c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().resume();
				return c.get();
			}
		}
		return null;
	}
}
