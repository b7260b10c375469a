package com.entitynew;

/**
 * One row of the test chat friend list: the friend's uid, nickname, chat token, online flag
 * ("1" online) and the last message of the conversation (null when there is none).
 */
public class ChatFriendItem {
	public String uid;
	public String nickname;
	public String chatToken;
	public String online;
	public ChatContentItem msg;

	public ChatFriendItem() {

	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getChatToken() {
		return chatToken;
	}

	public void setChatToken(String chatToken) {
		this.chatToken = chatToken;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public ChatContentItem getMsg() {
		return msg;
	}

	public void setMsg(ChatContentItem msg) {
		this.msg = msg;
	}
}
