package app.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The signed-in user's own profile, as public/getprofile returns it and public/saveprofile takes
 * it back. It travels from the loading screen to the editor as the "publishBean" extra. Every
 * String starts as "", so toMap() sends "" for anything never set. Keys are the lowercase names
 * the profile request answers with (graduateSchool becomes "graduateschool").
 */
public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nickname = "";
	/** "1" male, "2" female, anything else unknown. */
	public String gender = "";
	/** "0" or blank when no birthday is set. */
	public String birthYear = "";
	public String birthMonth = "";
	public String birthday = "";
	public String email = "";
	public String tel = "";
	/** The bound mobile number (the "mobile" field); it is not sent back by toMap(). */
	public String note = "";
	public String wechat = "";
	public String qq = "";
	public String city = "";
	public String address = "";
	public String identity = "";
	public String graduateSchool = "";
	public String occupation = "";
	public String company = "";

	public UserProfile() {
	}

	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", nickname);
		map.put("gender", gender);
		map.put("birthyear", birthYear);
		map.put("birthmonth", birthMonth);
		map.put("birthday", birthday);
		map.put("email", email);
		map.put("tel", tel);
		map.put("wechat", wechat);
		map.put("qq", qq);
		map.put("city", city);
		map.put("address", address);
		map.put("identity", identity);
		map.put("graduateschool", graduateSchool);
		map.put("occupation", occupation);
		map.put("company", company);
		return map;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getGraduateSchool() {
		return graduateSchool;
	}

	public void setGraduateSchool(String graduateSchool) {
		this.graduateSchool = graduateSchool;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
