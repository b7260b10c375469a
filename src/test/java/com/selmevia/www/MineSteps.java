package com.selmevia.www;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/**
 * Steps the tests of my posts, favourites, history and messages share: the user's way from the
 * main tabs to a screen, the list row showing a text, the toast the program answers with.
 */
final class MineSteps {

	private final ProgramDriver driver;

	MineSteps(ProgramDriver driver) {
		this.driver = driver;
	}

	/** Signs in and shows the tab of the given button (ll_tab_mine, ll_tab_msg); returns its screen. */
	Activity signedInTab(String user, String password, int tabButton) {
		if (!driver.signIn(user, password)) {
			throw new AssertionError("sign-in failed for " + user);
		}
		TabHostAct tabs = TabHostAct.instance;
		tabs.findViewById(tabButton).performClick();
		driver.runUntil(2000, null);
		return tabs.activityManager.getCurrentActivity();
	}

	/** Taps a view of a screen and waits for the named screen it opens. */
	Activity tap(View view, String screen) {
		return after(view::performClick, screen);
	}

	/** Does what a user does (a tap) and waits for the named screen it opens. */
	Activity after(Runnable action, String screen) {
		Activity before = driver.current();
		action.run();
		driver.runUntil(8000, () -> driver.current() != before && driver.current().getClass().getSimpleName().equals(screen));
		if (!driver.current().getClass().getSimpleName().equals(screen)) {
			throw new AssertionError("expected " + screen + " but " + driver.current().getClass().getSimpleName() + " is on top");
		}
		return driver.current();
	}

	/**
	 * The list row (a direct child of the list) showing the text, once it is laid out; a list view
	 * is scrolled through, as a user scrolls to find it.
	 */
	View row(ViewGroup list, String text) {
		driver.runUntil(5000, () -> find(list, text) != null);
		if (find(list, text) == null && list instanceof ListView) {
			ListView lv = (ListView) list;
			for (int i = 0; i < lv.getCount() && find(list, text) == null; i++) {
				lv.setSelection(i);
				driver.runUntil(300, () -> find(list, text) != null);
			}
		}
		return find(list, text);
	}

	/** Taps the row of a list view showing the text, as a finger on the row does. */
	void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The text view under a view showing exactly the text (a button of a row's swipe menu). */
	static View button(View parent, String text) {
		if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())) {
			return parent;
		}
		if (parent instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) parent;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = button(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View find(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ProgramDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Runs until the latest toast says the text; returns whether it did. */
	boolean toast(String text) {
		return driver.runUntil(8000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
