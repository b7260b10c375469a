package app.model;

/**
 * A shop id in a shop list with its distance and its (Wilson) score, as the list answers give
 * them. The lists name the id sid, name or id, and the distance distance or weight: each pair of
 * names reads and writes one field. A distance of -1 means none was given. The natural order is
 * by score, highest first; the lists sort each group of a page by it.
 */
public class ScoredItem implements Comparable<ScoredItem> {
	public String sid;
	public float distance;
	public float score;

	public ScoredItem() {

	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return sid;
	}

	public void setName(String name) {
		this.sid = name;
	}

	public String getId() {
		return sid;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getWeight() {
		return distance;
	}

	public void setWeight(float weight) {
		this.distance = weight;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	@Override
	public int compareTo(ScoredItem other) {
		return Float.compare(other.score, score);
	}
}
