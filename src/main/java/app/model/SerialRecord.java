/*
 * Holds one record's ids, text, counters and flags, and writes it out as delimited strings in
 * which fields are joined by "@#@" and each record ends with ";#;" or "|", so that several records
 * can be concatenated and split later. compareTo orders records by sortIndex. A second group of
 * accessors maps other names onto nickname, avatar, note, state and content, and several getters
 * simply return one of the string forms.
 */
package app.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialRecord implements Serializable,Comparable<SerialRecord> {
	/**
	 * Changing this serial version makes streams written with the old value unreadable.
	 */
	private static final long serialVersionUID = 0;
	
	public String recordId;
	public String nickname;
	public String code;
	public String content;
	public String note;
	public String remark;
	/**
	 * The int counters start at 0, type starts as "3" and state as "0".
	 */
	public int score=0;
	public int level=0;
	public int tier=0;
	public int total=0;
	public int weight=0;
	public String type="3";
	public String state="0";
	public String avatar;
	/**
	 * Both flags start false; the explicit false on ready matches the default that selected gets.
	 */
	public boolean selected,ready=false;
	public int sortIndex=0;

	/**
	 * FLAG_TRUE and FLAG_FALSE are what toStorageString writes for selected; no method in this
	 * class uses FLAG_PENDING.
	 */
	public static final String FLAG_TRUE = "1";
	public static final String FLAG_FALSE = "0";
	public static final String FLAG_PENDING="2";
	public SerialRecord() {
		
	}

	// Separators are stripped from the content so the record can be split again
	public String toStorageString() {
		String selectedV =  FLAG_FALSE;
		if(selected) {
			selectedV =  FLAG_TRUE ;
		}
		// Removing every ";#;" and "@#@" from content keeps the text from adding fields or records
		// when the string is split; for example "a@#@b" becomes "ab". content must be non-null
		// here, since matcher rejects null with a NullPointerException, and the pattern is
		// compiled again on every call.
		Pattern pattern = Pattern.compile(";#;|@#@");
		Matcher matcher = pattern.matcher(content);
		String replaceV = matcher.replaceAll("");
		
		// Produces recordId, code, content, selected flag and score; for example id "7", code "c",
		// content "hi", selected true and score 5 give "7@#@c@#@hi@#@1@#@5;#;". Only content is
		// stripped, and a null id or code is written as "null".
		return recordId + "@#@"+ code + "@#@" + replaceV +"@#@"+selectedV +"@#@" + score+";#;";
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int compareTo(SerialRecord another) {

		// Maps the sortIndex difference to -1, 0 or 1, so sorting puts lower indexes first; for
		// example 3 against 5 gives -2 and returns -1.
		int id = sortIndex - another.getSortIndex();
		if(id==0) {
			return 0;
		}else if(id>0) {
			return 1;
		}else{
			return -1;
		}
	}
	
	
	public int getWeight() {
		return weight;
	}
	public String getContent() {
		return content;
	}
	public int getScore() {
		return score;
	}
	
	public String toPipeString() {
		// Writes only the id followed by "|", for example "7|".
		return recordId + "|";
	}
	public String toRecordScoreString() {
		// Writes id and score closed by "|", for example "7@#@5|".
		return recordId + "@#@" + score + "|";
	}
	
	public int getTier() {
		return tier;
	}
	public String getCode() {
		return code;
	}
	public String toScoreEntry() {
		// Writes the same id and score pair as toRecordScoreString but closes it with ";#;", for
		// example "7@#@5;#;".
		return recordId + "@#@" + score + ";#;";
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	
	public int getSortIndex() {
		return sortIndex;
	}
	public String getRecordId() {
		return recordId;
	}
	public String getNote() {
		return note;
	}
	public String getRemark() {
		return remark;
	}
	public String toSimpleString() {
		// Writes id, level, tier, total and type in that order, without content.
		return recordId + "@#@" + level + "@#@" + tier + "@#@"+total + "@#@"+ type+";#;";
	}
	public String toFullString() {
		// Appends content unchanged, without the separator stripping that toStorageString does.
		return recordId + "@#@" + level + "@#@" + tier + "@#@"+total + "@#@"+ type +"@#@" + content+";#;";
	}
	
	public String toCompactString() {
		// Puts content second, right after the id, then level, tier, total and score.
		return recordId + "@#@"  + content +"@#@" + level + "@#@" + tier + "@#@"+total + "@#@"+ score+";#;";
	}
	public int getTotal() {
		return total;
	}
	public String getState() {
		return state;
	}
	public String getType() {
		return type;
	}
	public int getLevelValue() {
		// Returns level; the class has setLevel but no method named getLevel.
		return level;
	}
	public boolean isSelected() {
		return selected;
	}
	public boolean isReady() {
		return ready;
	}



	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// The forum reply, moment and shop-picture screens use other names for the same fields:
	// localPath/originalPath/sourcePath is the picture as picked (nickname), bigPath/completePath
	// the file that is uploaded (avatar), smallPath/displayPath the one shown (note),
	// status/uploadState the upload state (state: "0" waiting, "1" uploading, "2" done) and
	// description the text (content). The request strings are the ones above: a new picture
	// sends "id|", an edited post "id@#@attachment id|", a described shop picture toFullString() (its type and text).

	public void setLocalPath(String localPath) {
		// setLocalPath and setOriginalPath both write nickname, so whichever runs last decides
		// what getLocalPath and getSourcePath return.
		this.nickname = localPath;
	}

	public String getLocalPath() {
		return nickname;
	}

	public void setOriginalPath(String originalPath) {
		this.nickname = originalPath;
	}

	public String getSourcePath() {
		return nickname;
	}

	public void setBigPath(String bigPath) {
		// setBigPath and setCompletePath both write avatar, which getAvatar returns.
		this.avatar = bigPath;
	}

	public void setCompletePath(String completePath) {
		this.avatar = completePath;
	}

	public void setSmallPath(String smallPath) {
		this.note = smallPath;
	}

	public void setDisplayPath(String displayPath) {
		this.note = displayPath;
	}

	public void setStatus(String status) {
		// setStatus and setUploadState both write state, so getStatus, getUploadState and getState
		// always agree.
		this.state = status;
	}

	public String getStatus() {
		return state;
	}

	public void setUploadState(String uploadState) {
		this.state = uploadState;
	}

	public String getUploadState() {
		return state;
	}

	public void setDescription(String description) {
		this.content = description;
	}

	public String getPicsParam() {
		// getPicsParam and getUploadedName both return the pipe form, for example "7|".
		return toPipeString();
	}

	public String getUploadedName() {
		return toPipeString();
	}

	public String getEditPicsParam() {
		// getEditPicsParam and getRemoteName both return the id and score form, for example
		// "7@#@5|".
		return toRecordScoreString();
	}

	public String getRemoteName() {
		return toRecordScoreString();
	}

	public String toPicsParam() {
		// Returns toFullString, which ends with the unstripped content.
		return toFullString();
	}
}
