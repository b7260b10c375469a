package app.model;

/**
 * One category shortcut of the flash-order home ("flashordericon"): its title, icon picture (img)
 * and the link it opens.
 */
public class CategoryItem {
	public String title;
	public String img;
	public String url;

	public CategoryItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
