/*
 * Shows a list of blood group strings as tappable circles and reports the chosen index to a
 * BloodGroupSelectedListner. The adapter keeps the highlighted index in itemClicked. A tap on a
 * row's TextView stores its position, rebinds every row so only that one is drawn pink with white
 * text, then calls the listener. Taps elsewhere on the row go through the view holder instead.
 */
package com.lanlerel.lifeshare.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.listners.BloodGroupSelectedListner;

import java.util.ArrayList;

public class BloodGroupAdapter extends RecyclerView.Adapter<BloodGroupAdapter.BloodGroupViewHolder> {

    Context context;
    ArrayList<String> arr_bloodGroup;
    BloodGroupSelectedListner selectedPosition;
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is highlighted before any
     * tap.
     */
    public int itemClicked;


    public BloodGroupAdapter(Context context, ArrayList<String> arr_bloodGroup, BloodGroupSelectedListner selectedPosition) {
        this.context = context;
        this.arr_bloodGroup = arr_bloodGroup;
        this.selectedPosition=selectedPosition;

        Log.d("blood group list","array list"+arr_bloodGroup);

    }

    @Override
    public BloodGroupAdapter.BloodGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blood_group_itemview, parent, false);
        return new BloodGroupViewHolder(view,context,selectedPosition);
    }

    @Override
    public void onBindViewHolder(final BloodGroupViewHolder holder, final int position) {

        holder.bloodgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound. notifyDataSetChanged rebinds all
                // visible rows so the previous highlight is cleared.
                itemClicked=position;
                notifyDataSetChanged();
                selectedPosition.selectedPosition(position);
            }
        });

        // Both branches set background and text colour because a recycled holder keeps the styling
        // from its earlier binding.
        if(itemClicked==position){
            holder.bloodgroup.setBackgroundResource(R.drawable.circular_bg_pink);
            holder.bloodgroup.setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.bloodgroup.setBackgroundResource(R.drawable.radio_button_grey_bg);
            holder.bloodgroup.setTextColor(context.getResources().getColor(R.color.text_hint_color));
        }

        Log.d("blood array","array listt"+arr_bloodGroup);

        holder.bloodgroup.setText(arr_bloodGroup.get(position));

        Log.d("blood group","at postion"+arr_bloodGroup.get(position));


    }

    @Override
    public int getItemCount() {
        Log.d("blood array","size"+arr_bloodGroup.size());
        return arr_bloodGroup.size();
    }




    public static class BloodGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView bloodgroup;
        Context context;
        BloodGroupSelectedListner selectedPosition;


        BloodGroupViewHolder(View itemView, Context context, BloodGroupSelectedListner selectedPosition) {
            super(itemView);
            this.context = context;
            bloodgroup = (TextView) itemView.findViewById(R.id.blood_value);
            this.selectedPosition=selectedPosition;
            // Handles clicks on the row outside the TextView, whose own listener is set in
            // onBindViewHolder.
            itemView.setOnClickListener(this);



        }



        @Override
        public void onClick(View v) {
            bloodgroup.setTextColor(context.getResources().getColor(R.color.white));
            // The listener gets the current adapter position, but itemClicked is not updated, so
            // the pink highlight stays where it was.
            selectedPosition.selectedPosition(getAdapterPosition());
        }



    }
}
