/*
 * Carries one donor search result as private fields, each with a plain getter and setter.
 * user_type is a String here while ProfileDetailResponse keeps it as an int, so comparisons must
 * use the type of the class in hand. distance and lastDonationDate are kept as text, so any
 * numeric or date use needs parsing by the caller.
 */
package com.lanlerel.lifeshare.Model.ServiceResponse;

/**
 * One search result of searchBloodGroup.
 */
public class DonorListResponse {
    private int id;
    /**
     * Compare this String with equals, for example against "1", not with ==.
     */
    private String user_type;
    private String address;
    private String contact;
    private String fname;
    private String lname;
    private String profile_pic;
    private String bloodgroup;
    /**
     * Kept as text, not a number. Sorting by it as a String puts "10" before "9".
     */
    private String distance;
    /**
     * The four flags are ints with no range check, and an unset one is 0.
     */
    private int isSettingAllowChat;
    private int isSettingAllowCall;
    private int isMeBlockOpponent;
    private int isOpponentBlockMe;
    /**
     * A date held as text, with no format enforced by this class.
     */
    private String lastDonationDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public void setBloodgroup(String bloodgroup) {
        this.bloodgroup = bloodgroup;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIsSettingAllowChat() {
        return isSettingAllowChat;
    }

    public void setIsSettingAllowChat(int isSettingAllowChat) {
        this.isSettingAllowChat = isSettingAllowChat;
    }

    public int getIsSettingAllowCall() {
        return isSettingAllowCall;
    }

    public void setIsSettingAllowCall(int isSettingAllowCall) {
        this.isSettingAllowCall = isSettingAllowCall;
    }

    public int getIsMeBlockOpponent() {
        return isMeBlockOpponent;
    }

    public void setIsMeBlockOpponent(int isMeBlockOpponent) {
        this.isMeBlockOpponent = isMeBlockOpponent;
    }

    public int getIsOpponentBlockMe() {
        return isOpponentBlockMe;
    }

    public void setIsOpponentBlockMe(int isOpponentBlockMe) {
        this.isOpponentBlockMe = isOpponentBlockMe;
    }

    public String getLastDonationDate() {
        return lastDonationDate;
    }

    public void setLastDonationDate(String lastDonationDate) {
        this.lastDonationDate = lastDonationDate;
    }
}
