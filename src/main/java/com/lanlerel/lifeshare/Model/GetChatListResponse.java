/*
 * Carries the display data for one chat entry as plain mutable fields with getters and setters.
 * Nothing is computed here: the time-ago text and image URL are stored as given, and no setter
 * checks its input. Callers fill the fields one by one, so any field never set stays at its Java
 * default.
 */
package com.lanlerel.lifeshare.Model;

public class GetChatListResponse {

	private String PersonName;
	private String ChatDescription;
	private String TimeAgo;
	private String ImageURL;
	private boolean isSendByLoginUser;
	private String SendBy;
	/**
	 * msgId and chatID stay 0 until set, so 0 cannot tell an unset id from a real id of 0.
	 */
	private int msgId;
	private int chatID;

	public void setMsgId(int msgId){
		this.msgId = msgId;
	}
	public int getMsgId(){
		return msgId;
	}
	public void setSendBy(String sendby){
		this.SendBy=sendby;
	}
	public String getSendBy(){
		return SendBy;
	}


	public String getPersonName() {
		return PersonName;
	}

	public void setPersonName(String personName) {
		PersonName = personName;
	}

	public String getChatDescription() {
		return ChatDescription;
	}

	public void setChatDescription(String chatDescription) {
		ChatDescription = chatDescription;
	}

	public String getTimeAgo() {
		return TimeAgo;
	}

	public void setTimeAgo(String timeAgo) {
		TimeAgo = timeAgo;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public int getChatID() {
		return chatID;
	}

	public void setChatID(int chatID) {
		this.chatID = chatID;
	}

	public boolean getIsSendByLoginUser() {
		return isSendByLoginUser;
	}

	public void setIsSendByLoginUser(boolean isSendByLoginUser) {
		this.isSendByLoginUser = isSendByLoginUser;
	}

}
