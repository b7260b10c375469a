/*
 * Carries one board's six values as public Strings, each with a plain getter and setter; the
 * counts stay text, so a caller that sorts or sums them must parse them first and handle null or
 * non-numeric values.
 */
package app.model;

/**
 * One forum board of the board list (ForumSectionPage): id, name, icon, thread and post counts
 * and its description.
 */
public class ForumItem {
	public String fid;
	public String name;
	public String pic;
	public String threads;
	public String posts;
	public String description;

	/**
	 * Leaves all six fields null until set.
	 */
	public ForumItem() {

	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getThreads() {
		return threads;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getPosts() {
		return posts;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
