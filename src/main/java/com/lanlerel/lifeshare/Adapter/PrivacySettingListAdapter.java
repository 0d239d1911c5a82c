/*
 * Shows each privacy setting as a row with a name, an icon and a toggle, and keeps the toggle
 * state in the GetPrivacySettingListResponse list. Toggling writes the new state back to the list
 * item. When a listener has been set through toogleButtonChangeAction, the state and position are
 * also reported to it. Turning off the setting named Emergency Notification also shows an alert.
 */
package com.lanlerel.lifeshare.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlerel.lifeshare.Model.GetPrivacySettingListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.PopUtils;

import java.util.List;

public class PrivacySettingListAdapter extends BaseAdapter {

    Interfaces.ChangesUserSettingToogle toogleChangeInterFaces;
    private LayoutInflater inflater;
    private Activity activity;
    List<GetPrivacySettingListResponse> settingList;
    /**
     * Reassigned on every getView call. The toggle listener captures position instead, so it does
     * not depend on this field.
     */
    MyViewHolder myViewHolder;

    public PrivacySettingListAdapter(Activity activity, List<GetPrivacySettingListResponse> settingList) {
        this.activity = activity;
        this.settingList = settingList;
    }

    /**
     * Optional: until this is called, toggles only update the list and write to the log.
     */
    public void toogleButtonChangeAction(Interfaces.ChangesUserSettingToogle toogleChangeInterFaces) {

        this.toogleChangeInterFaces = toogleChangeInterFaces;
    }

    @Override
    public int getCount() {
        return settingList.size();
    }

    @Override
    public Object getItem(int location) {
        return settingList.get(location);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Looked up on each bind, since the constructor does not set it.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView != null) {
                myViewHolder = (MyViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.row_privacy_setting, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.tvSettingName = (TextView) convertView.findViewById(R.id.tvPrivacySettingName);
                myViewHolder.img_setting = (ImageView) convertView.findViewById(R.id.imgPrivacySetting);
                myViewHolder.toggle_On_Off = (ToggleButton) convertView.findViewById(R.id.toggleOn_Off);
                convertView.setTag(myViewHolder);
            }
            // a recycled row shows this position's setting; its old listener must not see the change
            myViewHolder.toggle_On_Off.setOnCheckedChangeListener(null);
            myViewHolder.tvSettingName.setText(settingList.get(position).getPrivacySettingName());
            myViewHolder.img_setting.setImageResource(settingList.get(position).getPrivacySettingImage());
            // Set while no listener is attached, so binding a row never reports a change.
            myViewHolder.toggle_On_Off.setChecked(settingList.get(position).isChecked());
            myViewHolder.toggle_On_Off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Writes the state back to the model, so the row shows the right state when it
                    // is rebound after scrolling.
                    settingList.get(position).setChecked(isChecked);

                    if (isChecked) {
                        Log.i("info", "Button2 is on!");
                    } else {
                        Log.i("info", "Button2 is off!");
                        // The name is compared as exact text, so the alert appears only for that
                        // label. The callback below still runs either way.
                        if ("Emergency Notification".equals(settingList.get(position).getPrivacySettingName())){
                            PopUtils.showAlertMessage(activity,"Alert","The emergency notification will be turned on after 7 days",null,false);
                        }
                    }
                    if (toogleChangeInterFaces != null) {
                        toogleChangeInterFaces.setUserSettings(isChecked, position);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class MyViewHolder {
        TextView tvSettingName;
        ImageView img_setting;
        ToggleButton toggle_On_Off;
    }
}
