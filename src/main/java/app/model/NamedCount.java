package app.model;

/**
 * A name with a running count, kept by ForumQuotaManager as JSON (Gson) in the preferences:
 * how often an ad (by id) was shown. count starts at 0.
 */
public class NamedCount {
	public String name;
	public int count;

	public NamedCount() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
