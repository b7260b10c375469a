package app.model;

import android.graphics.drawable.Drawable;

/**
 * An installed map app that a place can be opened in: its display name, its icon and its package
 * name. setLabel/setAppName set the name and setAppIcon the icon (the callers' other names for
 * them).
 */
public class MapAppInfo {
	public String name;
	public Drawable icon;
	public String packageName;

	public MapAppInfo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.name = label;
	}

	public void setAppName(String appName) {
		this.name = appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.icon = appIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
