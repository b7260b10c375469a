package app.model;

import java.util.ArrayList;

/**
 * A named group of counters (ForumQuotaManager: the forum id and the ad counts shown in it), kept
 * as JSON (Gson) in the preferences. members is null until set.
 */
public class NamedGroup {
	public String name;
	public ArrayList<NamedCount> members;

	public NamedGroup() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<NamedCount> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<NamedCount> members) {
		this.members = members;
	}
}
