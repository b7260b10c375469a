package app.model;

import java.util.ArrayList;

/**
 * One ad of the classified home page's ad pager (PersonAdsView_PersonHome): level "1" is a
 * yellow-page row, any other level an info row. category is the title, imageUrl the newer title
 * (shown first), date the picture path, type the picture-count text, iconName the picture count,
 * hint the contact, extra the language, title the price, description the price unit, prefix the
 * tag text, tags the tag list and nodeId the ad id that the detail page opens.
 */
public class TreeNode {
	public String category;
	public String date;
	public String type;
	public String description;
	public String extra;
	public String hint;
	public String imageUrl;
	public String level;
	public String nodeId;
	public String prefix;
	public ArrayList<String> tags;
	public String title;
	public String iconName;

	public TreeNode() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconName() {
		return iconName;
	}
}
