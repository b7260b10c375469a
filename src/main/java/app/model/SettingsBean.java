package app.model;

import java.io.Serializable;

/**
 * The text of a forum post or reply loaded for editing, handed from LoadForumEditDataActivity and
 * LoadForumReplyEditDataActivity to the posting screens as the "publishBean" extra. The loaders
 * store into the bean's general fields (name, theme, language, timezone, fontSize), the posting
 * screens read the same fields under what they hold: name is the subject, theme the message,
 * language the board id (fid), timezone the topic type id and fontSize the quoted reply text.
 */
public class SettingsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String theme;
	public String language;
	public String timezone;
	public String fontSize;

	public SettingsBean() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	/** The subject: the name field. */
	public String getSubject() {
		return name;
	}

	/** The post text: the theme field. */
	public String getMessage() {
		return theme;
	}

	/** The board id: the language field. */
	public String getFid() {
		return language;
	}

	/** The topic type id: the timezone field. */
	public String getTypeId() {
		return timezone;
	}

	/** The quoted reply text: the fontSize field. */
	public String getReplyMessage() {
		return fontSize;
	}
}
