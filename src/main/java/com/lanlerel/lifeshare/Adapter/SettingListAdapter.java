/*
 * Binds a list of setting entries to list rows, each row showing the entry's name and, when its
 * image id is nonzero, its image resource. getView reuses a recycled row by reading the holder
 * stored in its tag, or else inflates row_setting and caches the row's two views in a new holder.
 */
package com.lanlerel.lifeshare.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerel.lifeshare.Model.GetSettingListResponse;
import com.lanlerel.lifeshare.R;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    List<GetSettingListResponse> settingList;
    /**
     * Holder of the row bound most recently, reassigned on every getView call.
     */
    MyViewHolder myViewHolder;

    public SettingListAdapter(Activity activity, List<GetSettingListResponse> settingList) {
        this.activity = activity;
        this.settingList = settingList;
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
        // The position doubles as the id, so an entry's id changes if entries before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView != null) {
             myViewHolder = (MyViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.row_setting, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.tvSettingName = (TextView) convertView.findViewById(R.id.tvSettingName);
                myViewHolder.img_setting = (ImageView) convertView.findViewById(R.id.imgSetting);

                convertView.setTag(myViewHolder);
            }

                myViewHolder.tvSettingName.setText(settingList.get(position).getSettingName());
            // Zero marks an entry with no image, and then setImageResource is not called.
            if (settingList.get(position).getSettingImage()!= 0)
            {
                myViewHolder.img_setting.setImageResource(settingList.get(position).getSettingImage());
            }
        } catch (Exception e) {
            // Any exception is only printed, and the row is returned in whatever state it reached.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Kept in the row's tag so a recycled row needs no findViewById lookups.
     */
    private class MyViewHolder {
        TextView tvSettingName;
        ImageView img_setting;

    }
}
