/*
 * Collects the fields of one posted listing (text, contacts, language flags, pictures, dates and
 * category ids) and turns them into a string map through toMap. toMap keeps one HashMap in the
 * instance: each call overwrites the same keys and returns the same map object. A second set of
 * accessors lower in the class reads and writes the same fields under other names, so a value set
 * through either name is seen through both. Most strings start as "", so toMap sends "" rather
 * than null for any field that was never set.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;

public class PublishInfo implements Serializable{
	public String title="";
	public String contacter="";
	public String address="";
	public String price="";
	public String content="";
	public String intro="";
	/**
	 * tel has to be non-null when toMap runs, because toMap calls tel.equals(tel2); every other
	 * string is only put into the map.
	 */
	public String tel="",email="",qq="",
			tel2="",wechat="";
	public String pics="",
			beginDate="",endDate="",beginHour="",endHour="";
	/**
	 * adId, editKey and priority are kept here but never added by toMap, and neither are adTag,
	 * status, isRemoteDate and areaMustChoose.
	 */
	public String adId="",bigSortId="",sortId="",yp="",
			editKey="",priority="0";
	public String blockType="";
	public String userId="";
	
	/**
	 * adTag has no initializer, unlike the strings around it, so it reads null until set;
	 * getPassword returns this field.
	 */
	public String adTag;
	public String status="0";
	
	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isRemoteDate;
	
	/**
	 * The three language flags become "1" or "0" entries in toMap; areaMustChoose and isRemoteDate
	 * only live on the object.
	 */
	public boolean languageEn,languageSc,languageTc,areaMustChoose;
	
	// Reused for every toMap() call
	public HashMap<String, String> map = new HashMap<>();
	
	private static final long serialVersionUID = 1L;
	
	public PublishInfo() {
		
	}
	
	/**
	 * Every call writes all of its keys again, so values from an earlier call are replaced.
	 * Nothing clears the map, so any extra key a caller put into the returned map stays there.
	 * Because the same object comes back each time, a caller still holding an earlier result sees
	 * it change on the next call.
	 */
	public HashMap<String, String> toMap() {
		map.put("title", title);
		map.put("address", address);
		map.put("contacter", contacter);
		map.put("intro", intro);
		map.put("price", price);
		map.put("content", content);
		map.put("tel", tel);
		map.put("email", email);
		map.put("wechat", wechat);
		// When the second number equals the first it is sent empty; for example tel "123" with
		// tel2 "123" puts tel2 as "", so the same number is not sent twice.
		if(tel.equals(tel2)) {
			map.put("tel2", "");
		}else{
			map.put("tel2", tel2);
		}
		map.put("qq", qq);
		// Each language flag always produces its key with "1" or "0", so the map always carries
		// all three language keys whatever the flags are.
		if(languageEn) {
			map.put("language_en", "1");
		}else{
			map.put("language_en", "0");
		}
		if(languageSc) {
			map.put("language_sc", "1");
		}else{
			map.put("language_sc", "0");
		}
		
		if(languageTc) {
			map.put("language_tc", "1");
		}else{
			map.put("language_tc", "0");
		}
		map.put("pics", pics);
		
		// The map keys are lower-case and differ from some field names: beginDate goes out as
		// begindate, bigSortId as bigsortid and yp as isyp.
		map.put("begindate", beginDate);
		map.put("enddate", endDate);
		map.put("beginhour", beginHour);
		map.put("endhour", endHour);
		map.put("bigsortid", bigSortId);
		map.put("sortid", sortId);
		map.put("isyp", yp);
		map.put("blocktype", blockType);
		map.put("userid", userId);
		return map;
	}
	public String getWechat() {
		return wechat;
	}
	
	public boolean isAreaMustChoose() {
		return areaMustChoose;
	}
	
	public boolean isLanguageEn() {
		return languageEn;
	}

	public boolean isLanguageSc() {
		return languageSc;
	}

	public boolean isLanguageTc() {
		return languageTc;
	}

	public boolean isRemoteDate() {
		return isRemoteDate;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAreaMustChoose(boolean areaMustChoose) {
		this.areaMustChoose = areaMustChoose;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public void setBeginHour(String beginHour) {
		this.beginHour = beginHour;
	}

	public void setBigSortId(String bigSortId) {
		this.bigSortId = bigSortId;
	}

	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEditKey(String editKey) {
		this.editKey = editKey;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setYp(String yp) {
		this.yp = yp;
	}

	public String getAdId() {
		return adId;
	}

	public String getAddress() {
		return address;
	}
	
	public void setLanguageEn(boolean languageEn) {
		this.languageEn = languageEn;
	}

	public void setLanguageSc(boolean languageSc) {
		this.languageSc = languageSc;
	}

	public String getBeginDate() {
		return beginDate;
	}
	
	public void setLanguageTc(boolean languageTc) {
		this.languageTc = languageTc;
	}

	public String getBeginHour() {
		return beginHour;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}

	
	public void setPrice(String price) {
		this.price = price;
	}

	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setRemoteDate(boolean isRemoteDate) {
		this.isRemoteDate = isRemoteDate;
	}

	
	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	
	public String getBigSortId() {
		return bigSortId;
	}

	public String getBlockType() {
		return blockType;
	}

	public String getContacter() {
		return contacter;
	}

	public String getContent() {
		return content;
	}

	public String getEditKey() {
		return editKey;
	}

	public String getEmail() {
		return email;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getEndHour() {
		return endHour;
	}

	public String getIntro() {
		return intro;
	}

	public String getStatus() {
		return status;
	}

	public String getPriority() {
		return priority;
	}

	public String getYp() {
		return yp;
	}
	
	public String getPics() {
		return pics;
	}
	
	public String getPrice() {
		return price;
	}

	public String getAdTag() {
		return adTag;
	}

	public String getQq() {
		return qq;
	}

	public String getSortId() {
		return sortId;
	}

	public String getTel() {
		return tel;
	}
	public String getTel2() {
		return tel2;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	@Override
	public String toString() {
		// The text starts with "PublishInfosBean" and leaves out beginHour, endHour, blockType,
		// userId, adTag, status and priority, so it does not show everything toMap sends.
		return "PublishInfosBean [title=" + title + ", contacter=" + contacter
				+ ", address=" + address + ", price=" + price + ", content="
				+ content + ", intro=" + intro + ", tel=" + tel + ", email="
				+ email + ", qq=" + qq + ", tel2=" + tel2 + ", wechat="
				+ wechat + ", language_en=" + languageEn + ", language_sc="
				+ languageSc + ", language_tc=" + languageTc + ", pics=" + pics
				+ ", begindate=" + beginDate + ", enddate=" + endDate
				+ ", adId=" + adId + ", bigsortid=" + bigSortId + ", sortid="
				+ sortId + ", isyp=" + yp + ", editKey=" + editKey
				+ ", isRemoteDate=" + isRemoteDate + ", areaMustChoose="
				+ areaMustChoose + "]";
	}

	// The personal-info posting screen (PostPerInfosActivity) reads and writes these fields under
	// other names: contact, phone, start/end date and time, infoId, categoryId (big sort id),
	// sortFlag (sort id), password (the post's pwd, kept in adTag), uploadKey and needIntroType
	// (the yellow-page flag), picPaths, params (toMap()), and isEdit (editing a loaded post).

	public String getContact() {
		// Each alias below reads or writes one of the fields above, so for example setContact and
		// setContacter change the same value.
		return contacter;
	}

	public void setContact(String contact) {
		this.contacter = contact;
	}

	public String getPhone() {
		return tel;
	}

	public void setPhone(String phone) {
		this.tel = phone;
	}

	public String getStartDate() {
		return beginDate;
	}

	public void setStartDate(String startDate) {
		this.beginDate = startDate;
	}

	public String getStartTime() {
		return beginHour;
	}

	public void setStartTime(String startTime) {
		this.beginHour = startTime;
	}

	public String getEndTime() {
		return endHour;
	}

	public void setEndTime(String endTime) {
		this.endHour = endTime;
	}

	public String getInfoId() {
		return adId;
	}

	public String getCategoryId() {
		return bigSortId;
	}

	public String getSortFlag() {
		return sortId;
	}

	public String getPassword() {
		// The value returned here is adTag, which toMap does not put into the map.
		return adTag;
	}

	public String getUploadKey() {
		return yp;
	}

	public void setNeedIntroType(String needIntroType) {
		// Writes yp, which toMap sends under the key isyp.
		this.yp = needIntroType;
	}

	public void setPicPaths(String picPaths) {
		this.pics = picPaths;
	}

	public HashMap<String, String> getParams() {
		// Calls toMap, so each call rebuilds and returns the same shared map rather than a
		// separate copy.
		return toMap();
	}

	public boolean isEdit() {
		// Returns the same flag as isRemoteDate().
		return isRemoteDate;
	}
}
