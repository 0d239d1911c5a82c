/*
 * Describes one privacy setting row: a display name, an int image value, a key string and a
 * checked flag. All four fields are plain get/set pairs with no checks, and the flag defaults to
 * false until setChecked is called.
 */
package com.lanlerel.lifeshare.Model;

public class GetPrivacySettingListResponse {

    private String PrivacySettingName;
    /**
     * Stored as an int, not a path or URL, and never checked here.
     */
    private int PrivacySettingImage;
    private String keySetting;
    private boolean isChecked;

    public String getKeySetting() {
        return keySetting;
    }

    public void setKeySetting(String keySetting) {
        this.keySetting = keySetting;
    }

    public String getPrivacySettingName() {
        return PrivacySettingName;
    }

    public void setPrivacySettingName(String privacySettingName) {
        PrivacySettingName = privacySettingName;
    }

    public int getPrivacySettingImage() {
        return PrivacySettingImage;
    }

    public void setPrivacySettingImage(int privacySettingImage) {
        PrivacySettingImage = privacySettingImage;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean aChecked) {
        isChecked = aChecked;
    }
}
