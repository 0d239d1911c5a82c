/*
 * Holds one chat-list row as private fields, each with a getter and setter that store and return
 * the value unchanged. Nothing is validated or derived. A field that was never set reads as 0 for
 * the ints and null for the strings.
 */
package com.lanlerel.lifeshare.Model.ServiceResponse;

/**
 * One row of the chat list (listChat).
 */
public class ChatListResponse {
    private int other_user_id;
    private String other_user_img;
    private String userName;
    private String otherUserName;
    /**
     * chat_id and other_user_id are plain ints with no check, and an unset one is 0.
     */
    private int chat_id;
    private String message;
    private String date_created;
    private int sent_by;
    /**
     * These two flags are kept as ints, not booleans, and the class puts no limit on their values.
     */
    private int isSettingAllowChat;
    private int isMeBlockOpponent;

    public int getOther_user_id() {
        return other_user_id;
    }

    public void setOther_user_id(int other_user_id) {
        this.other_user_id = other_user_id;
    }

    public String getOther_user_img() {
        return other_user_img;
    }

    public void setOther_user_img(String other_user_img) {
        this.other_user_img = other_user_img;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the otherUserName field, the same field that setOtherUserName writes, even though
     * the two method names are spelled differently.
     */
    public String getOtherUerName() {
        return otherUserName;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public int getSent_by() {
        return sent_by;
    }

    public void setSent_by(int sent_by) {
        this.sent_by = sent_by;
    }

    public int getIsSettingAllowChat() {
        return isSettingAllowChat;
    }

    public void setIsSettingAllowChat(int isSettingAllowChat) {
        this.isSettingAllowChat = isSettingAllowChat;
    }

    public int getIsMeBlockOpponent() {
        return isMeBlockOpponent;
    }

    public void setIsMeBlockOpponent(int isMeBlockOpponent) {
        this.isMeBlockOpponent = isMeBlockOpponent;
    }
}
