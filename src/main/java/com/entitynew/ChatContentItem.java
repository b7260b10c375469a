package com.entitynew;

/**
 * One chat message of the test chat screens: its id (the send time in ms for a message sent
 * here), text, sender and receiver uid, time, read flag ("1" read), whether it is shown on the
 * left (sent by the other side) and whether its send went out (false shows the retry label).
 */
public class ChatContentItem {
	public String id;
	public String msg;
	public String fromUid;
	public String toUid;
	public String time;
	public String read;
	public boolean left;
	public boolean sendSuccess = true;

	public ChatContentItem() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public boolean isSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		this.sendSuccess = sendSuccess;
	}
}
