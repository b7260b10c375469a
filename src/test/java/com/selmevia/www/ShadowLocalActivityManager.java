/*
 * Replaces the platform's embedded-activity host with one built on Robolectric controllers, keyed
 * by tab id. startActivity creates a tab's activity once and reuses it after that. Switching tabs
 * pauses the old one and resumes the new only while the shell is resumed, a state that
 * dispatchResume and dispatchPause keep in resumed. Stop and destroy go to every created tab, in
 * the order the tabs were first opened.
 */
package com.selmevia.www;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host side of TabHostAct's tabs under Robolectric: the platform's LocalActivityManager
 * starts embedded activities through ActivityThread, which Robolectric's launcher does not do.
 * This shadow creates each tab activity with Robolectric's ActivityController instead, with the
 * tab shell as its parent, and passes the shell's lifecycle on to the current tab.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	private String currentId;
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// A later call with the same id returns the existing tab, and its new intent is not used.
		ActivityController<? extends Activity> c = children.get(id);
		if (c == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			children.put(id, c);
			c.create();
			// The parent is set after onCreate; then start and postCreate run with no saved state.
			org.robolectric.Shadows.shadowOf(c.get()).setParent(parent);
			c.start().postCreate(null);
		}
		// Going from one tab to another while the shell is resumed pauses the first and resumes
		// the second. While paused, only currentId moves, and the next dispatchResume resumes that
		// tab.
		if (currentId != null && !currentId.equals(id) && resumed) {
			children.get(currentId).pause();
		}
		currentId = id;
		if (resumed) c.resume();
		return c.get().getWindow();
	}

	@Implementation protected Activity getCurrentActivity() { return currentId == null ? null : children.get(currentId).get(); }
	@Implementation protected String getCurrentId() { return currentId; }
	@Implementation protected Activity getActivity(String id) { ActivityController<? extends Activity> c = children.get(id); return c == null ? null : c.get(); }
	@Implementation protected void dispatchCreate(Bundle state) { }
	@Implementation protected void dispatchResume() { resumed = true; if (currentId != null) children.get(currentId).resume(); }
	@Implementation protected void dispatchPause(boolean finishing) { if (resumed && currentId != null) children.get(currentId).pause(); resumed = false; }
	@Implementation protected void dispatchStop() { for (ActivityController<? extends Activity> c : children.values()) c.stop(); }
	/**
	 * Clearing the map makes a later startActivity build each tab anew.
	 */
	@Implementation protected void dispatchDestroy(boolean finishing) { for (ActivityController<? extends Activity> c : children.values()) c.destroy(); children.clear(); }
}
