/*
 * Holds the text fields of one contact or listing as public strings, each also reachable through a
 * getter and setter that store or return the value without checking or converting it.
 */
package app.model;

public class ContactInfo {
	public String contacter;
	public String price;
	
	/**
	 * language starts as "0" and qq and email as empty strings, so those three read non-null until
	 * a setter passes null; every other field here has no initializer and starts null.
	 */
	public String language="0";
	public String address;
	public String tel;
	public String qq="";
	public String email="";
	public String title;
	public String content;
	public String intro;
	/**
	 * The constructor sets nothing, so callers fill the object field by field through the setters
	 * or the public fields.
	 */
	public ContactInfo() {
		
	}
	
	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public String getIntro() {
		return intro;
	}

	public String getAddress() {
		return address;
	}

	public String getLanguage() {
		return language;
	}

	public String getQq() {
		return qq;
	}

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}

	public String getTitle() {
		return title;
	}

	public String getContacter() {
		return contacter;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
}
