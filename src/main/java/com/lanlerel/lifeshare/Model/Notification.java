/*
 * Holds one notification's data as mutable fields, mostly behind getters and setters that store
 * values unchanged. Identifiers, date and accept/reject state are kept as strings with no parsing
 * or checks, so their format rests entirely on whoever fills them. The block status is an int that
 * stays 0 until set.
 */
package com.lanlerel.lifeshare.Model;

public class Notification {
private String name;
	private String contact;
	private String DonorDescription;
	private String acceptReject;
	private int isMeBlockOpponent;

	private String type;
	private String typeTitle;
	private String dateCreated;
	/**
	 * Public and without accessors, so callers read and write it directly.
	 */
	public String sNotificationSentBy;
	private String sDonorName;
private String notificationId;
	/**
	 * Kept as a string, like notificationId, so numeric ids are never parsed or range-checked
	 * here.
	 */
	private String opponentId;
	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDateCreated() {
		return dateCreated;
	}



	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
				}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDonorDescription() {
		return DonorDescription;
	}
	public void setDonorDescription(String donorDescription) {
		this.DonorDescription = donorDescription;
	}
	public String getAcceptReject() {
		return acceptReject;
	}
	public void setAcceptReject(String acceptReject) {
		this.acceptReject = acceptReject;
	}
	public String getTypeTitle() {
		return typeTitle;
	}
	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getOpponentId() {
		return opponentId;
	}

	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
	}

	public int getIsMeBlockOpponent() {
		return isMeBlockOpponent;
	}

	public void setIsMeBlockOpponent(int isMeBlockOpponent) {
		this.isMeBlockOpponent = isMeBlockOpponent;
	}

}
