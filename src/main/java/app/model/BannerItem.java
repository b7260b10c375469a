package app.model;

/**
 * One page of the flash-order (shangou) banner carousel, from the home answer's "bannerAds": the
 * background picture (pic) and four links, url1 for a tap on the page and url2..url4 for its three
 * small product cells. A link may be "url|title"; every field is null until set.
 */
public class BannerItem {
	public String pic;
	public String url1;
	public String url2;
	public String url3;
	public String url4;

	public BannerItem() {
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getUrl4() {
		return url4;
	}

	public void setUrl4(String url4) {
		this.url4 = url4;
	}
}
