package app.model;

import java.util.ArrayList;

/**
 * One thread of a user's dynamics feed (ZiliaoDetail, ZiliaoAdapter), kept in the slots of a
 * general record:
 * region - the thread id (tid);
 * street - the author's uid;
 * givenName - the author's name;
 * familyName - the post time;
 * mobile - the reply count;
 * fax - the subject;
 * serial - the board id (fid);
 * city - the board name;
 * postcode - the avatar url;
 * body - the text with its face codes drawn;
 * website - the plain text;
 * comment - the like count;
 * tagNames - the attached picture urls.
 */
public class LargeRecord {
	public String region;
	public String street;
	public String givenName;
	public String familyName;
	public String mobile;
	public String fax;
	public String serial;
	public String city;
	public String postcode;
	public CharSequence body;
	public String website;
	public String comment;
	public ArrayList<String> tagNames;

	public LargeRecord() {

	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public CharSequence getBody() {
		return body;
	}

	public void setBody(CharSequence body) {
		this.body = body;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<String> getTagNames() {
		return tagNames;
	}

	public void setTagNames(ArrayList<String> tagNames) {
		this.tagNames = tagNames;
	}
}
