package app.model;

import java.io.Serializable;

/**
 * One address of a yellow-page post (PostYpInfosActivity, YpAddAddressAct): title is the street
 * address, subtitle the city code, link the city name; enabled marks the row as chosen for
 * deletion. Serializable, because the list travels between the two screens in an Intent.
 */
public class FlaggedRecord implements Serializable {
	public String title;
	public String subtitle;
	public String link;
	public boolean enabled;

	public FlaggedRecord() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
