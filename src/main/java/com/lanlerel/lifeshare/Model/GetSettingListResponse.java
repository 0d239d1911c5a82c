package com.lanlerel.lifeshare.Model;

/**
 * One entry of the drawer menu: a title and a drawable id (0 = no icon).
 */
public class GetSettingListResponse {
    private String settingName;
    private int settingImage;

    public GetSettingListResponse(String settingName, int settingImage) {
        this.settingName = settingName;
        this.settingImage = settingImage;
    }

    public String getSettingName() {
        return settingName;
    }

    public int getSettingImage() {
        return settingImage;
    }
}
