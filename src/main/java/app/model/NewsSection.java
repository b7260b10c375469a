package app.model;

/**
 * One section of the news tab (TabNews): its icon, its title, its key ("0" news, "1" channels,
 * NewsTabs.TAB_KEYS) and the channel labels with their category ids, index for index.
 * NewsSectionAdapter shows the title as the tab name, the key as the tab type, the labels as the
 * grid's titles and the ids as the values handed to TabNews.openNewsItem as the catid.
 */
public class NewsSection {
	public int iconId;
	public String title;
	public String key;
	public String[] labels;
	public String[] ids;

	public NewsSection() {

	}

	public int getIconRes() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getTabName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTabType() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String[] getTitles() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public String[] getSecondaryValues() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
