/*
 * Binds donor records to the rows of a RecyclerView and passes taps on a row's call, info and chat
 * areas to listener interfaces supplied by the caller. Data enters through the constructor or
 * addItems. addItems also keeps copyList, a full copy that onTextChange filters back into
 * donorList as the user searches. onBindViewHolder reads donorList through getItem, so after
 * notifyDataSetChanged each filter changes which rows appear. Each click listener keeps the row
 * position from bind time and looks the record up in donorList when tapped.
 */
package com.lanlerel.lifeshare.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Model.ServiceResponse.DonorListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.Interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DonorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;

    /**
     * Rows currently shown. addItems replaces this list and onTextChange rewrites it in place.
     */
    private List<DonorListResponse> donorList;
    /**
     * Unfiltered source for searching. It stays null until addItems runs.
     */
    private List<DonorListResponse> copyList;
    private Interfaces.DialAPhoneFromSearch mDialPhone;
    private Interfaces.NavigateToProfile navigateToProfile;
    private Interfaces.NavigateToChatFromSearch navigateToChat;
    /**
     * Holds only the most recently inflated row. Each holder keeps its own reference to its row.
     */
    private View itemView;

    private String[] mNames;

    public DonorListAdapter(Context mContext, List<DonorListResponse> donorList, Interfaces.DialAPhoneFromSearch listner, Interfaces.NavigateToProfile navigateToProfile, Interfaces.NavigateToChatFromSearch navigateToChat) {

        this.mContext = mContext;
        this.donorList = donorList;
        mDialPhone = listner;
        this.navigateToProfile = navigateToProfile;
        this.navigateToChat = navigateToChat;
    }

    /**
     * Inflates one row without attaching it, because RecyclerView attaches rows itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_donor_list, parent, false);
        RecyclerView.ViewHolder holder = new Viewholder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //setting margin explicitly to first view only
        if (position == 0) {
            // Margin values are raw pixels. The first row gets 16 above and below and later rows
            // get 16 below only, so rows sit 16 apart and the first row is spaced from the top
            // edge.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 16, 0, 16);
            ((Viewholder) holder).rlDonorRow.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 16);
            ((Viewholder) holder).rlDonorRow.setLayoutParams(params);
        }

        DonorListResponse item = getItem(position);


        // A first name equal to the literal text "null" is shown as a deleted account.
        if (item.getFname().equals("null"))
            ((Viewholder) holder).userName.setText("Deleted Account");
        else
            ((Viewholder) holder).userName.setText(item.getFname());

        if (item.getBloodgroup().equals(""))
            ((Viewholder) holder).userBloodGroup.setText("Not available");
        else
            ((Viewholder) holder).userBloodGroup.setText(item.getBloodgroup());

        if (item.getAddress().equals("") || item.getAddress().equals("null"))
            ((Viewholder) holder).userLocation.setText("Location: Not available");
        else
            ((Viewholder) holder).userLocation.setText("Location: " + item.getAddress());


        //if show contact no. feature is set to allow
        if (item.getIsSettingAllowCall() == 1) {

            // When the donor allows calls, the number is shown as plain text with the green call
            // icon. Otherwise the same number is still set but masked by the password input type,
            // and the default icon is used.
            Log.d("is settings allow call", "allow call = 1 " + item.getIsSettingAllowCall());
            ((Viewholder) holder).userContactNo.setInputType(InputType.TYPE_CLASS_TEXT);
            ((Viewholder) holder).userContactNo.setText(item.getContact());
            ((Viewholder) holder).imgCall.setBackgroundResource(R.drawable.call_icon_green);
        } else {

            Log.d("is settings allow call", "allow call = 0" + item.getIsSettingAllowCall());
            ((Viewholder) holder).userContactNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ((Viewholder) holder).userContactNo.setText(item.getContact());
            ((Viewholder) holder).imgCall.setBackgroundResource(R.drawable.ic_call);
        }

        //if chat is not allowed
        if (item.getIsSettingAllowChat() == 0)
            ((Viewholder) holder).imgChat.setBackgroundResource(R.drawable.ic_chat);
        else
            ((Viewholder) holder).imgChat.setBackgroundResource(R.drawable.chat_icon_green);

        ((Viewholder) holder).userBloodGroup.setVisibility(View.GONE);
        ((Viewholder) holder).userBloodGroupText.setVisibility(View.GONE);
        BaseApplication.getImageLoaderInstance().displayImage("http://" + item.getProfile_pic(), ((Viewholder) holder).imgProfilePic);
        // The blood group views are hidden above and shown again only for user_type "1". Without
        // that reset, a recycled row would keep the visibility of the item it last showed.
        if (item.getUser_type().equalsIgnoreCase("1")) {
            ((Viewholder) holder).userBloodGroup.setVisibility(View.VISIBLE);
            ((Viewholder) holder).userBloodGroupText.setVisibility(View.VISIBLE);
        }
        ((Viewholder) holder).llCall.setOnClickListener(new HandleClickEvents(((Viewholder) holder).llCall, position));
        ((Viewholder) holder).llInfo.setOnClickListener(new HandleClickEvents(((Viewholder) holder).llInfo, position));
        ((Viewholder) holder).llChat.setOnClickListener(new HandleClickEvents(((Viewholder) holder).llChat, position));
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not copyList.
        return donorList.size();
    }

    public DonorListResponse getItem(int position) {
        return donorList.get(position);
    }

    /**
     * Builds two separate lists: donorList for display and copyList as the search source.
     * Filtering donorList therefore never loses records. The loop copies references to the same
     * record objects.
     */
    public void addItems(List<DonorListResponse> donorResponses) {
        this.donorList = new ArrayList<>(donorResponses);
        copyList = new ArrayList<>();
        for (int i = 0; i < donorResponses.size(); i++) {
            copyList.add(donorResponses.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * One listener is made for each tappable area. The stored position is the one the row had when
     * it was bound, and donorList is read at tap time, so the record comes from whatever list the
     * adapter holds when the tap happens.
     */
    private class HandleClickEvents implements View.OnClickListener {
        View view;
        int position;

        HandleClickEvents(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Dispatches on the tapped view's id, which matches one of the three layouts wired in
            // onBindViewHolder. Any other id is ignored, and a null listener makes the tap do
            // nothing.
            switch (v.getId()) {
                case R.id.imgInfo:
                    if (navigateToProfile != null) {
                        navigateToProfile.navigateToProfile(view, this.position, donorList.get(this.position));
                    }
                    break;

                case R.id.list_user_Call:
                    if (mDialPhone != null) {
                        mDialPhone.dialAPhone(this.view, this.position, donorList.get(this.position));
                    }

                    break;

                case R.id.list_user_Chat:
                    if (navigateToChat != null) {
                        navigateToChat.navigateToChat(this.view, this.position, donorList.get(this.position));
                    }

                    break;
            }
        }
    }

    /**
     * Rebuilds donorList from copyList for the search text and returns it. donorList is cleared
     * first, so if addItems was never called, the list given to the constructor is emptied and
     * null is returned. An empty query restores every record.
     */
    public List<DonorListResponse> onTextChange(String query) {

        donorList.clear();

        if (copyList == null)
            return null;

        if (query.isEmpty()) {
            donorList.addAll(copyList);
        } else {
            Log.d("search text", "text" + query);
            for (DonorListResponse response : copyList) {
                String fname = response.getFname();
                String lname = response.getLname();
                String address = response.getAddress();
                String contact = response.getContact();

                // First name, last name, address and contact are each lower-cased and checked for
                // the lower-cased query as a substring. For example, query "an" keeps a donor
                // named "Anna". The case mapping uses a Locale built from the trimmed query.
                if (fname.toLowerCase(new Locale(query.trim())).contains(query.toLowerCase(new Locale(query.trim())))
                        || lname.toLowerCase(new Locale(query.trim())).contains(query.toLowerCase(new Locale(query.trim()))) ||
                        address.toLowerCase(new Locale(query.trim())).contains(query.toLowerCase(new Locale(query.trim()))) ||
                        contact.toLowerCase(new Locale(query.trim())).contains(query.toLowerCase(new Locale(query.trim())))) {
                    donorList.add(response);
                }
            }
        }

        // Returns the same list instance the adapter displays, so changes the caller makes to it
        // also change the rows.
        notifyDataSetChanged();
        return donorList;
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding does not search
     * the view tree again.
     */
    private class Viewholder extends RecyclerView.ViewHolder {
        protected ImageView imgProfilePic;
        protected TextView userName;
        protected TextView userBloodGroup, userBloodGroupText, userLocation, userContactNo;
        protected LinearLayout llCall, llChat, llInfo, rlDonorRow;
        protected ImageView imgCall, imgChat;

        public Viewholder(View itemView) {
            super(itemView);
            imgProfilePic = (ImageView) itemView.findViewById(R.id.user_profilePic);
            userName = (TextView) itemView.findViewById(R.id.list_User_name);
            userBloodGroup = (TextView) itemView.findViewById(R.id.list_BloodGroupType);
            userBloodGroupText = (TextView) itemView.findViewById(R.id.list_BloodGroupTitle);
            userLocation = (TextView) itemView.findViewById(R.id.list_user_location);
            userContactNo = (TextView) itemView.findViewById(R.id.list_user_Contact);
            llCall = (LinearLayout) itemView.findViewById(R.id.list_user_Call);
            llChat = (LinearLayout) itemView.findViewById(R.id.list_user_Chat);
            llInfo = (LinearLayout) itemView.findViewById(R.id.imgInfo);
            rlDonorRow = (LinearLayout) itemView.findViewById(R.id.rlDonorRow);
            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgChat = (ImageView) itemView.findViewById(R.id.imgChat);
        }
    }
}
