/*
 * Privacy settings screen. On create it posts the user id to fetch the settings, turns each known
 * allow_* key in the returned data object into a list row, and shows the rows with toggles through
 * PrivacySettingListAdapter. A toggle change calls back setUserSettings with the row position,
 * which looks up that row's key and posts the new 0 or 1 value; the emergency row goes to its own
 * endpoint, the other rows to a shared one. Every post uses the CommonUtils loading dialog, which
 * each IParseListener callback hides. settingList links adapter positions to setting keys.
 */
package com.lanlerel.lifeshare.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanlerel.lifeshare.Adapter.PrivacySettingListAdapter;
import com.lanlerel.lifeshare.Model.GetPrivacySettingListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrivacySettingActivity extends BaseActivity implements IParseListener,
        Interfaces.ChangesUserSettingToogle {

    View view;
    ListView lvSetting;
    /**
     * Rows in display order; positions reported by the adapter index into this list, so it must be
     * the same list handed to the adapter.
     */
    ArrayList<GetPrivacySettingListResponse> settingList;
    /**
     * Scratch reference reused while building rows; each row is still a new object.
     */
    GetPrivacySettingListResponse setting;
    private StorageUtils mStorageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init inflates the layout before findViewByID looks up lvSetting, and the fetch's reply
        // needs lvSetting to show the rows.
        init();
        findViewByID();
        callWSGetUserSettings();
    }

    private void init() {
        mStorageUtils = StorageUtils.getInstance(PrivacySettingActivity.this);
        setToolbarTitle("PRIVACY SETTINGS");
        showBackArrow(true);
        hideNotificationBar(true);
        view = LayoutInflater.from(PrivacySettingActivity.this)
                .inflate(R.layout.activity_setting, container);
    }

    public void findViewByID() {
        lvSetting = (ListView) findViewById(R.id.lvSetting);
    }

    /**
     * Rows are built in fixed order Notification, Location, Chat, Call, Emergency, skipping keys
     * absent from data, so positions shift: without allow_location, Chat sits at position 1.
     */
    void setUpSwitchBaseOnData(JSONObject data) {
        settingList = new ArrayList<GetPrivacySettingListResponse>();
        try {

            if (data.has("allow_notification")) {
                String notification = data.getString("allow_notification");
                setting = new GetPrivacySettingListResponse();
                setting.setPrivacySettingName("Notification");
                // The key becomes the parameter name in the update post, so it must match what the
                // server expects.
                setting.setKeySetting("allowNotification");
                setting.setPrivacySettingImage(R.drawable.notification_icon);
                // Values are parsed as ints and anything above zero is on: "1" checks the toggle,
                // "0" unchecks it. A non-numeric value throws and stops building at that row.
                setting.setChecked(Integer.parseInt(notification) > 0 ? true : false);
                settingList.add(setting);
            }

            if (data.has("allow_location")) {
                String location = data.getString("allow_location");
                setting = new GetPrivacySettingListResponse();
                setting.setPrivacySettingName("Location");
                setting.setKeySetting("allowLocation");
                setting.setPrivacySettingImage(R.drawable.location);
                setting.setChecked(Integer.parseInt(location) > 0 ? true : false);
                settingList.add(setting);
            }

            if (data.has("allow_chat")) {
                String chat = data.getString("allow_chat");
                setting = new GetPrivacySettingListResponse();
                setting.setPrivacySettingName("Chat");
                setting.setKeySetting("allowChat");
                setting.setPrivacySettingImage(R.drawable.chat_icon_red);
                setting.setChecked(Integer.parseInt(chat) > 0 ? true : false);
                settingList.add(setting);
            }

            if (data.has("allow_call")) {
                String call = data.getString("allow_call");
                setting = new GetPrivacySettingListResponse();
                setting.setPrivacySettingName("Call");
                setting.setKeySetting("allowCall");
                setting.setPrivacySettingImage(R.drawable.call_icon_red);
                setting.setChecked(Integer.parseInt(call) > 0 ? true : false);
                settingList.add(setting);
            }

            if (data.has("allow_emergency")) {
                String emergence = data.getString("allow_emergency");
                setting = new GetPrivacySettingListResponse();
                setting.setPrivacySettingName("Emergency Notification");
                // This key stays snake_case, and setUserSettings compares against this exact
                // string to choose the emergency endpoint.
                setting.setKeySetting("allow_emergency");
                setting.setPrivacySettingImage(R.drawable.emergency_icon_red);
                setting.setChecked(Integer.parseInt(emergence) > 0 ? true : false);
                settingList.add(setting);
            }
        } catch (Exception e) {
            // Rows added before an exception are still shown, because the adapter is built after
            // the try.
            e.printStackTrace();
        }

        // A new adapter on each fetch; the activity registers itself to hear toggle changes.
        PrivacySettingListAdapter adapter = new PrivacySettingListAdapter(PrivacySettingActivity.this, settingList);
        adapter.toogleButtonChangeAction(this);
        lvSetting.setAdapter(adapter);
    }

    @Override
    public void setUserSettings(boolean checked, int position) {

        CommonUtils.showLoadingDialog(PrivacySettingActivity.this, getString(R.string.loading_text), false, false);
        if (settingList != null) {
            String keySetting = settingList.get(position).getKeySetting();
            if (keySetting.equals("allow_emergency")) {
                requestToUpdateEmergencyNotification(checked, keySetting);
            } else {
                requestToUpdateSettings(checked, keySetting);
            }

        }
    }

    /**
     * Same body as requestToUpdateSettings except for the endpoint and request id 136.
     */
    private void requestToUpdateEmergencyNotification(boolean checked, String keySetting) {
        String userId = StorageUtils.getInstance(PrivacySettingActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString(keySetting, String.valueOf(checked ? 1 : 0));
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://app-backend.example/api/webservices/settingsUpdate?",
                136, this, bundle, this);
    }

    /**
     * Request id 114; the server gets userId and the setting key with its new value.
     */
    private void requestToUpdateSettings(boolean checked, String keySetting) {
        String userId = StorageUtils.getInstance(PrivacySettingActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString(keySetting, String.valueOf(checked ? 1 : 0));
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://app-backend.example/api/webservices/userSettings?",
                114, this, bundle, this);
    }

    /**
     * Request id 115 routes the reply to parseUserSettingsResponse.
     */
    private void callWSGetUserSettings() {
        CommonUtils.showLoadingDialog(PrivacySettingActivity.this, getString(R.string.loading_text), false, false);
        String userId = StorageUtils.getInstance(PrivacySettingActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://app-backend.example/api/webservices/getUserSettings?",
                115, this, bundle, this);
    }

    @Override
    public void ErrorResponse(String requesterror, int postId) {
        CommonUtils.hideLoadingDialog();
        // Shows a generic message rather than requesterror, for whichever post failed.
        PopUtils.showAlertMessage(PrivacySettingActivity.this, getString(R.string.app_name),
                getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(final JSONObject response, int postId) {
        CommonUtils.hideLoadingDialog();
        // Only the fetch (115) is parsed; replies to the update posts 114 and 136 just close the
        // loading dialog.
        switch (postId) {
            case 115:
                parseUserSettingsResponse(response);
                break;
        }
    }

    @Override
    public void NoInternetConnection(String responseError) {
        CommonUtils.hideLoadingDialog();
        PopUtils.showAlertMessage(PrivacySettingActivity.this, getString(R.string.app_name),
                getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Rows are rebuilt only when success is "1"; otherwise, or on a JSON error, the list stays as
     * it was, with no rows on first load.
     */
    private void parseUserSettingsResponse(JSONObject response) {
        try {
            if (response != null) {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    JSONObject data = response.getJSONObject("data");
                    setUpSwitchBaseOnData(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
