/*
 * Carries one entry's data as a mutable bean of public fields, each with a getter and setter that
 * only read or assign it. Many text fields start as "" or "0" and the int and boolean fields as 0
 * and false, so a fresh record yields those values instead of null. The remaining strings and both
 * list fields start null. A second block of fields describes a review with its shop, author,
 * several forms of its text, counts and pictures, and implementing Serializable lets the whole
 * record pass through Java object serialization.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes every non-transient field, so each field type must itself be
 * serializable; here they are Strings, primitives, and ArrayLists of String-to-String HashMaps. A
 * field of a non-serializable type would make writing an instance throw NotSerializableException.
 */
public class ItemRecord implements Serializable {

    /**
     * name, alias and codeValue have no initializer and read null on a fresh record, unlike
     * memoText below.
     */
    public String name;
    /**
     * Starts as the empty string rather than null, so getMemoText on a fresh record returns "" and
     * callers can call length() or equals on it without a null check.
     */
    public String memoText="";
    public String alias;
    public String codeValue;
    /**
     * Written out although false is already the default for a boolean field; enabled, locked and
     * hidden all start false.
     */
    public boolean enabled=false;
    public int retryCount=0;
    /**
     * A numeric-looking default kept as text: stateCode, modeFlag, phaseCode and levelCode all
     * start as "0", so callers compare them with equals("0") and need Integer.parseInt before any
     * arithmetic.
     */
    public String stateCode="0";
    public int slotIndex=0;
    public String modeFlag="0";
    public String phaseCode="0";
    public int qualityLevel=0;
    /**
     * rowIndex, segmentCount, tierLevel, unitCount, qualityLevel, slotIndex and retryCount are
     * plain ints starting at 0; no setter here rejects negative values.
     */
    public int rowIndex=0;
    public int segmentCount=0;
    public int tierLevel=0;
    public int unitCount=0;
    /**
     * viewTag, watermark, comment, inputText, jumpTarget and keyText all start as "", matching
     * memoText.
     */
    public String viewTag="";
    public String watermark="";
    public String comment="";
    public boolean locked=false;
    public boolean hidden=false;
    public String inputText="";
    public String jumpTarget="";
    public String keyText="";
    public String levelCode="0";
    /**
     * No initializer, so rowList is null until setRowList is called; each row is a
     * String-to-String map, and code reading a row must handle both a null list and a missing key,
     * for which HashMap.get returns null.
     */
    public ArrayList<HashMap<String,String>>rowList;
    /**
     * A long, so it can hold values beyond the int limit of about 2.1 billion; it starts at 0.
     */
    public long ticks;
    /**
     * From labelText down to anchorX the string fields have no initializer and read null until
     * set; gridSize, the one int among them, reads 0.
     */
    public String labelText;
    public String fileRef;
    public String bucket;
    public String footer;
    public String extraInfo;
    public String detailText;
    /**
     * dateStamp and endTime are held as raw strings; nothing here parses or checks their format,
     * so whatever text the caller supplies is returned unchanged.
     */
    public String dateStamp;
    public String yOffset;
    public String bodyName;
    public String authKey;
    public int gridSize;
    public String endTime;
    public String anchorX;

    public ItemRecord() {
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setMemoText(String memoText) {
        this.memoText = memoText;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getComment() {
        return comment;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * Under JavaBeans naming rules this getter maps to the property "YOffset", not "yOffset",
     * because Introspector.decapitalize leaves a name unchanged when its first two letters are
     * both capitals; tools that bind by bean property must use that spelling.
     */
    public String getYOffset() {
        return yOffset;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public String getWatermark() {
        return watermark;
    }

    public String getMemoText() {
        return memoText;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    /**
     * The boolean getters here use the get prefix, while isExpanded and isFoldable further down
     * use is; callers must use the name each one actually has.
     */
    public boolean getHidden() {
        return hidden;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public void setBodyName(String bodyName) {
        this.bodyName = bodyName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setPhaseCode(String phaseCode) {
        this.phaseCode = phaseCode;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getBodyName() {
        return bodyName;
    }

    public void setModeFlag(String modeFlag) {
        this.modeFlag = modeFlag;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFooter() {
        return footer;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAlias() {
        return alias;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getName() {
        return name;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list or to its maps
     * show through this record.
     */
    public void setRowList(ArrayList<HashMap<String, String>> rowList) {
        this.rowList = rowList;
    }

    public String getInputText() {
        return inputText;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getViewTag() {
        return viewTag;
    }

    public void setTicks(long ticks) {
        this.ticks = ticks;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getPhaseCode() {
        return phaseCode;
    }

    public void setFileRef(String fileRef) {
        this.fileRef = fileRef;
    }

    public String getModeFlag() {
        return modeFlag;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setKeyText(String keyText) {
        this.keyText = keyText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns the stored list directly; a caller that adds or removes rows changes this record's
     * contents.
     */
    public ArrayList<HashMap<String, String>> getRowList() {
        return rowList;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setAnchorX(String anchorX) {
        this.anchorX = anchorX;
    }

    public long getTicks() {
        return ticks;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public String getFileRef() {
        return fileRef;
    }

    public void setTierLevel(int tierLevel) {
        this.tierLevel = tierLevel;
    }

    public String getKeyText() {
        return keyText;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAnchorX() {
        return anchorX;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setYOffset(String yOffset) {
        this.yOffset = yOffset;
    }

    public int getTierLevel() {
        return tierLevel;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    // My posts (MyPostList_New) keeps its reviews here: the review and shop ids, the shop picture,
    // the category, the author, the text (whole, first part and folded), the digest, time and
    // status texts, the share picture, the rating, likes and pictures, and whether the text folds.
    public String rid;
    /**
     * shopId and catId are kept as strings, so identifiers are compared with equals rather than
     * numerically.
     */
    public String shopId;
    public String shopThumb;
    public String catId;
    public String catName;
    public String userName;
    public String avatar;
    public String address;
    public String area;
    public String phone;
    public String content;
    /**
     * content, firstContent and foldedContent are three independent fields; none is computed from
     * another here, so whoever fills the record must set all three consistently.
     */
    public String firstContent;
    public String foldedContent;
    public String digest;
    public String postTime;
    public String statusText;
    public String sharePic;
    public int best;
    public int flowers;
    /**
     * Not derived from pics.size(); each is set on its own, so a record may hold picCount 3 while
     * pics is still null.
     */
    public int picCount;
    /**
     * Null until setPics; each picture is a String-to-String map read with HashMap.get, which
     * yields null for an absent key.
     */
    public ArrayList<HashMap<String,String>> pics;
    /**
     * expanded and foldable start false, and nothing here links them: setExpanded(true) is
     * accepted even when foldable is false.
     */
    public boolean expanded;
    public boolean foldable;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopThumb() {
        return shopThumb;
    }

    public void setShopThumb(String shopThumb) {
        this.shopThumb = shopThumb;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getFoldedContent() {
        return foldedContent;
    }

    public void setFoldedContent(String foldedContent) {
        this.foldedContent = foldedContent;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public int getBest() {
        return best;
    }

    public void setBest(int best) {
        this.best = best;
    }

    public int getFlowers() {
        return flowers;
    }

    public void setFlowers(int flowers) {
        this.flowers = flowers;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this record.
     */
    public ArrayList<HashMap<String,String>> getPics() {
        return pics;
    }

    /**
     * Stores the given list without copying.
     */
    public void setPics(ArrayList<HashMap<String,String>> pics) {
        this.pics = pics;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isFoldable() {
        return foldable;
    }

    public void setFoldable(boolean foldable) {
        this.foldable = foldable;
    }
}
