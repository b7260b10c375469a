package app.model;

import java.io.Serializable;

/**
 * One discount or product line of a shop in the shop lists and maps. The field names are the
 * callers' own: bio holds the name (title), nickname the price, email the original price,
 * avatarUrl the discount text and location the link opened on a tap. getTitle() and getUrl()
 * read bio and location.
 */
public class ProfileBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bio;
	public String nickname;
	public String email;
	public String avatarUrl;
	public String location;

	public ProfileBean() {

	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTitle() {
		return bio;
	}

	public String getUrl() {
		return location;
	}
}
