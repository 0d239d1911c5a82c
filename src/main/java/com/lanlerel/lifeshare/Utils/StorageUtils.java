/*
 * Keeps the signed-in user's profile, tokens, social account ids, location and login flags in one
 * private SharedPreferences file, through a single shared instance. Each setter writes one key
 * through the same editor and commits it at once, and each getter reads that key back with a fixed
 * default when it is absent. clearUserInfo wipes the file and then writes blank or false values
 * back for most keys.
 */
package com.lanlerel.lifeshare.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtils {
    /**
     * Created lazily by getInstance; the Context given on that first call is the one whose
     * preferences file is used.
     */
    private static StorageUtils instance;
    public static final String PREF_NAME = "life_share_user_data";
    private SharedPreferences sh;
    /**
     * One editor is kept for the life of the instance and reused by every setter, so each put is
     * paired with its own commit.
     */
    private SharedPreferences.Editor edit;

    private StorageUtils(Context context) {
        sh = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        edit = sh.edit();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; once built,
     * the context argument of later calls is ignored.
     */
    public static synchronized StorageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new StorageUtils(context);
        }
        return instance;
    }


    public String getEmailId() {
        return sh.getString("email", "");
    }

    public void setEmailId(String emailId) {
        edit.putString("email", emailId).commit();
    }

    public String getUserContactNumber() {
        return sh.getString("UserContactNo", "");
    }

    public void setUserContactNo(String UserContactNo) {
        edit.putString("UserContactNo", UserContactNo).commit();
    }

    public void setFirstName(String firstName) {
        edit.putString("firstName", firstName).commit();
    }

    public String getFirstName() {
        return sh.getString("firstName", "");
    }

    public void setDeviceToken(String deviceToken) {
        edit.putString("deviceToken", deviceToken).commit();
    }

    public String getDeviceToken() {
        return sh.getString("deviceToken", "");
    }


    public boolean isAutoLogin() {
        // Unlike the other flags this defaults to true, so a fresh install or a cleared file with
        // no "autoLogin" key reports auto login as on.
        return sh.getBoolean("autoLogin", true);
    }

    public void setAutoLogin(boolean isActive) {
        edit.putBoolean("autoLogin", isActive).commit();
    }

    public boolean isRememberMe() {
        return sh.getBoolean("rememberMe", false);
    }

    public void setRememberMe(boolean isActive) {
        edit.putBoolean("rememberMe", isActive).commit();
    }

    public boolean isValidUser() {
        return sh.getBoolean("isValid", false);
    }

    /**
     * Writes the same "isValid" key that isValidUser reads, so setLogout(false) makes isValidUser
     * return false and setLogout(true) makes it return true.
     */
    public void setLogout(boolean isActive) {
        edit.putBoolean("isValid", isActive).commit();
    }

    public String getAccessToken() {
        return sh.getString("accessToken", "");
    }

    public void setAccessToken(String accessToken) {

        edit.putString("accessToken", accessToken).commit();
    }

    public void setUserId(String userId) {
        edit.putString("userId", userId).commit();
    }

    public String getUserId() {
        return sh.getString("userId", "");
    }

    public void setUserType(String userType) {
        edit.putString("user_type", userType).commit();
    }

    public String getUserType() {
        return sh.getString("user_type", "");
    }


    public void setGCMRegistrationId(String regId) {
        edit.putString("regId", regId).commit();
    }

    public String getGCMRegistrationId() {
        return sh.getString("regId", "");
    }

    public void setFirebaseRegistrationId(String firebaseID) {
        edit.putString("firebaseId", firebaseID).commit();
    }

    public String getFirebaseRegistrationId() {
        return sh.getString("firebaseId", "");
    }


    public void setFaceBookId(String value) {
        edit.putString("fbId", value).commit();
    }

    public String getFaceBookId() {
        return sh.getString("fbId", "");
    }

    public void setTwitterId(String value) {
        edit.putString("twitterId", value).commit();
    }

    public String getTwitterId() {
        return sh.getString("twitterId", "");
    }

    public void setGPlusId(String value) {
        edit.putString("gPlusId", value).commit();
    }

    public String getGPlusId() {
        return sh.getString("gPlusId", "");
    }


    public void setProfileImage(String value) {
        edit.putString("profileImage", value).commit();
    }

    public String getProfileImage() {
        return sh.getString("profileImage", "");
    }

    /**
     * Stores under "userEmail", a key separate from the "email" key read by getEmailId, and this
     * class has no getter for it.
     */
    public void setUserEmail(String value) {
        edit.putString("userEmail", value).commit();
    }

    public String getUserLattitude() {
        // Latitude and longitude are kept as strings and default to "0" rather than empty, so
        // callers parsing them as numbers get 0 when nothing was saved.
        return sh.getString("userLattitude", "0");
    }

    public void setUserLattitude(String value) {
        edit.putString("userLattitude", value).commit();
    }

    public String getUserLongitude() {
        return sh.getString("userLongitude", "0");
    }

    public void setUserLongitude(String value) {
        edit.putString("userLongitude", value).commit();
    }

    public void setUserLocation(String value) {
        edit.putString("userLocation", value).commit();
    }

    public String getUserLocation() {
        return sh.getString("userLocation", "");
    }


    public void setLoginType(String value) {
        edit.putString("loginType", value).commit();
    }

    public String getLoginType() {
        return sh.getString("loginType", "");
    }

    public void setIsUserContactVerified(boolean isVerified) {
        edit.putBoolean("isUserContactVerify", isVerified).commit();
    }

    public boolean getIsUserContactVerified(){
        return sh.getBoolean("isUserContactVerify", false);
    }


    /**
     * Clears every key first, so keys not rewritten below, such as "email", "UserContactNo",
     * "user_type" and "isUserContactVerify", fall back to their getter defaults afterwards.
     */
    public void clearUserInfo(Context context) {
        edit.clear().commit();
        // Replaces the preferences handle and editor with ones obtained from the context passed in
        // here, and the setters below commit through this new editor.
        sh = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        edit = sh.edit();
        setGCMRegistrationId("");
        setFirebaseRegistrationId("");
        setUserId("");
        setProfileImage("");
        setLoginType("");
        setFaceBookId("");
        setTwitterId("");
        setGPlusId("");
        setUserEmail("");
        setProfileImage("");
        setFirstName("");
        setDeviceToken("");
        setUserLattitude("0");
        setUserLongitude("0");
        setUserLocation("");
        // Written explicitly so isAutoLogin returns false after clearing; left absent, the key
        // would read back as its true default.
        setAutoLogin(false);
        setLogout(false);
        setAccessToken("");
        setRememberMe(false);

    }
}
