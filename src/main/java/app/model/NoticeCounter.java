package app.model;

/**
 * One cached answer of an info category page (InfoClassPage): the category id, the response
 * text and the time (ms) it was stored. Kept in prefs under "info_class" as a JSON list (Gson).
 */
public class NoticeCounter {
	public String catId;
	public String content;
	public long time;

	public NoticeCounter() {

	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
