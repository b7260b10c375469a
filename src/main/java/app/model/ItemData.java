/*
 * Groups a name, a code, a count and three string arrays; each setter stores the array reference
 * it is given and each getter returns that same array.
 */
package app.model;

public class ItemData {
	public int count;
	public String name;
	public String code;

	/**
	 * All three arrays start null, and count starts at 0, until set.
	 */
	public String[] links,	images,	tags;
	
	public ItemData() {
		
	}

	public int getCount() {
		return count;
	}

	public String[] getLinks() {
		return links;
	}

	public String[] getImages() {
		return images;
	}

	public String[] getTags() {
		return tags;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLinks(String[] links) {
		this.links = links;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
