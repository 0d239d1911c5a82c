/*
 * Shows another user's profile, fetched again on every resume, and controls the chat, call and
 * location actions using flags from that response. onCreate inflates the layout, looks up the
 * views and reads the intent extras: the user id, name, block flag and whether the screen was
 * opened from a chat. onResume posts a details request with id 110, and SuccessResponse passes
 * that response to parseUserChatResponse. That method fills the views differently depending on
 * whether user_type is "1", and stores mIsChatAllowed, mIsCallAllowed, userType, latitude and
 * longitude, which the click handlers read later. When chat or call is disabled, a dialog collects
 * a message and posts a request with id 125; all requests share one progress dialog that every
 * callback dismisses.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonorProfileDetailActivity extends BaseActivity implements IParseListener,View.OnClickListener
{
    /**
     * Block flag taken from the "isblockedcheck" extra, default 0; zero lets chat open, and any
     * other value shows the blocked alert instead.
     */
    int isMeBlockOpponent;
    LinearLayout llLastDonationDate, llLastDonationPlace;
    View belowLastDonationDate, belowLastDonationPlace,belowHeight;
    /**
     * user_type text from the latest successful details response; it stays null until then and is
     * passed to ShowUserLocation as "type".
     */
    String userType;
    private View view;
    private LinearLayout mLLChat, mLLLocation;
    private LinearLayout mlLCall;
    private ImageView imgChat, imgCall;
    /**
     * Both flags start false and become true only after a successful response whose allow_chat or
     * allow_call is not "0". Until that response arrives, tapping chat or call opens the request
     * dialog.
     */
    private boolean mIsChatAllowed = false;
    private boolean mIsCallAllowed = false;
    private ImageView imgUserProfilePic;
    private CustomTextView mTvDonorName;
    private CustomTextView mTvBloodGroupType;
    private CustomTextView mTvWeight,mTVHeight, mTvDob, mTvLastDonationDate, mTvLastDonationPlace;
    private CustomTextView mTvContactNo;
    private CustomTextView mTvLocation;
    private ProgressDialog progress;
    /**
     * Coordinates kept as text from the response; they stay null until loaded, and the location
     * click treats null as unavailable.
     */
    String latitude,longitude;
    private LinearLayout llBloodGroup;
    private LinearLayout llPersonalProfile;
    private LinearLayout llRight;
    /**
     * One cell per blood group; setBloodGroup writes a quantity into the cell that matches the
     * group name.
     */
    private TextView tvAPositive, tvANegative, tvBPositive, tvBNegative, tvOPositive, tvONegative, tvABPositive, tvABNegative;




    /**
     * Profile user id from the "UserID" extra, default 0. It is sent as userId in the details
     * request, as receiverId in the chat and call requests, and as opponentId when opening the
     * chat.
     */
    private int id;
    /**
     * True when this screen was opened from a chat; the chat button is then hidden, and a chat
     * click finishes this screen instead of opening a new chat.
     */
    private boolean mIsFromChatDetails =false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before doDefaults, because setReferences finds its views
        // with findViewById.
        view = LayoutInflater.from(this).inflate(R.layout.activity_donor_profile_detail, container);
        doDefaults();

    }


    private void doDefaults()
    {
        //set top bar of each child activity
        setTopBar();
        //get references of each view
        setReferences();
        // Must run after setReferences, because it changes the visibility of mLLChat, which is
        // null until looked up.
        getBundleData();
        //set click listeners
        setClickListners();
    }

    @Override protected void onResume()
    {
        super.onResume();
        LogUtils.showErrorLog("onResume()");

        // Runs on every resume, so the profile and both permission flags reload after returning
        // from the chat, map or dialer. Each call shows the progress dialog until a callback
        // dismisses it.
        requestForGetUserDetailsWS();
    }

    private void getBundleData()
    {

        Intent intent = getIntent();
        if (intent != null)
        {
           // A missing extra leaves id at 0, and that value is still sent as the user id.
           id = intent.getIntExtra("UserID", 0);
            String name = intent.getStringExtra("name");
            isMeBlockOpponent = intent.getIntExtra("isblockedcheck",0);
            // The field keeps its default of false unless the extra is present.
            if (intent.hasExtra("isFromChatDetails"))
                mIsFromChatDetails = intent.getBooleanExtra("isFromChatDetails",false);

            if (mIsFromChatDetails)
                mLLChat.setVisibility(View.GONE);
            else
                mLLChat.setVisibility(View.VISIBLE);

           // A provisional title from the intent; setDonorData replaces it with fname once the
           // details load.
           setToolbarTitle(name);

        }
    }

    private void setTopBar()
    {

        showBackArrow(true);
        //hide notification bar
        hideNotificationBar(true);
    }

    private void setReferences()
    {
        imgUserProfilePic = (ImageView) findViewById(R.id.user_DetailProfilePic);

        mTvDonorName = (CustomTextView) findViewById(R.id.tvName);
        mTvBloodGroupType = (CustomTextView) findViewById(R.id.tvBloodGroupType);

        llLastDonationDate = (LinearLayout) findViewById(R.id.llLastDonationDate);
        llLastDonationPlace = (LinearLayout) findViewById(R.id.llLastDonationPlace);

        mTvWeight = (CustomTextView) findViewById(R.id.tvWeight);
        mTvLocation = (CustomTextView) findViewById(R.id.tvLocation);
        mTVHeight = (CustomTextView) findViewById(R.id.tvHeight);

        mTvDob = (CustomTextView) findViewById(R.id.tvDob);
        mTvLastDonationDate = (CustomTextView) findViewById(R.id.tvLastDonationDate);
        mTvLastDonationPlace = (CustomTextView) findViewById(R.id.tvLastDonationPlace);

        mTvContactNo = (CustomTextView) findViewById(R.id.tvContactNo);
        mlLCall = (LinearLayout) findViewById(R.id.llCall);
        mLLChat = (LinearLayout) findViewById(R.id.llChat);
        mLLLocation = (LinearLayout) findViewById(R.id.llLocation);
        llRight = (LinearLayout) findViewById(R.id.llRight);

        llBloodGroup = (LinearLayout) findViewById(R.id.llBloodGroups);
        // The blood group grid starts hidden; parseUserChatResponse shows it only for user types
        // other than "1".
        llBloodGroup.setVisibility(View.GONE);
        llPersonalProfile = (LinearLayout) findViewById(R.id.llPersonalProfile);
        tvAPositive = (TextView) findViewById(R.id.tvAPositive);
        tvANegative = (TextView) findViewById(R.id.tvANegative);
        tvBPositive = (TextView) findViewById(R.id.tvBPositive);
        tvBNegative = (TextView) findViewById(R.id.tvBNegative);
        tvOPositive = (TextView) findViewById(R.id.tvOPositive);
        tvONegative = (TextView) findViewById(R.id.tvONegative);
        tvABPositive = (TextView) findViewById(R.id.tvABPositive);
        tvABNegative = (TextView) findViewById(R.id.tvABNegative);

        belowHeight = findViewById(R.id.viewBelowHeight);
        belowLastDonationDate = findViewById(R.id.viewBelowLastDonationDate);
        belowLastDonationPlace   = findViewById(R.id.viewBelowLastDonationPlace);

        imgCall = (ImageView) findViewById(R.id.imgCall);
        imgChat = (ImageView) findViewById(R.id.imgChat);
        belowLastDonationPlace = findViewById(R.id.viewBelowLastDonationPlace);

        // One non-cancelable dialog is shared by all three requests, so the screen stays blocked
        // until ErrorResponse, SuccessResponse or NoInternetConnection dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }



    private void setClickListners() {

        // All three buttons route to onClick, which chooses the action by view id.
        mlLCall.setOnClickListener(this);
        mLLChat.setOnClickListener(this);
        mLLLocation.setOnClickListener(this);

    }



    @Override
    public void onClick(View view)
    {
        // Hide soft keypad
        CommonUtils.hideKeyboard(this, view);

        // Clicks on any other view only hide the keyboard.
        switch (view.getId())
        {

            case R.id.llChat:
                // When opened from a chat, finishing returns to that chat rather than stacking
                // another chat screen.
                if (mIsFromChatDetails)
                    finish();
                else
                    navigateToChatDetails();
                break;

            case R.id.llCall:

                setUpCall();

                break;

            case R.id.llLocation:

                // Coordinates are compared as text, so only null or the exact string "0.000000"
                // counts as missing; any other value opens the map screen.
                if (latitude == null || longitude == null || latitude.equals("0.000000") || longitude.equals("0.000000"))
                    PopUtils.showAlertMessage(this, getString(R.string.app_name), "User location not available", null, false);
                else
                {

                    Intent intent = new Intent(this, ShowUserLocation.class);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("type",userType);
                    // The name comes from the view text, which setDonorData fills with fname, or
                    // "" while the details have not loaded.
                    intent.putExtra("name",mTvDonorName.getText().toString());
                    startActivity(intent);
                }

                break;

        }

    }

    private void navigateToChatDetails()
    {
        // The block flag is checked only when chat is allowed; when chat is disabled, the request
        // dialog shows whatever the block flag is.
        if (mIsChatAllowed)
        {
            if (isMeBlockOpponent == 0)
            {
                Intent intent = new Intent(this, ChatDetailActivity.class);
                intent.putExtra("opponentId", id);
                intent.putExtra("other_user_name", mTvDonorName.getText().toString());
                startActivity(intent);
            }
            else
                PopUtils.showAlertMessage(this, getString(R.string.app_name), "You have blocked this user, Unblock the user from chat listing to chat with the user", null, false);
        }
        else
        {
            // The dialog callback sends the request only when a network is available; otherwise it
            // shows a toast and nothing is posted.
            PopUtils.showEmergencyMessageDialog(this, "User has disabled Chat facility, send request to notify the user.", new Interfaces.sendEmergencyMsg() {
                @Override
                public void sendEmergencyMsg(String text)
                {
                    if (CommonUtils.isNetworkAvailable(DonorProfileDetailActivity.this))
                        requestToEnabeChatWS(text);
                    else
                        Toast.makeText(DonorProfileDetailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();

                }
            });
        }


    }

    private void requestToEnabeChatWS(String text)
    {
        StorageUtils objStorageUtils = StorageUtils.getInstance(this);

        // Shows the shared dialog before posting; the response with id 125 dismisses it in
        // SuccessResponse.
        progress.show();

        Bundle bundle = new Bundle();
        bundle.putString("userId",objStorageUtils.getUserId());
        // The profile id is sent as a string here, while the details request sends it as an int.
        bundle.putString("receiverId", Integer.toString(id));
        bundle.putString("comments", text);


        // This uses request id 125, the same as the call request, so both responses are handled by
        // parseCallRequest.
        new JSONPostRequestResponse().postJsonData("https://donorservice.example/api/webservices/disableUserChat?", 125, DonorProfileDetailActivity.this, bundle, this);

    }

    private void setUpCall()
    {
        // Only the first space-separated piece of the contact text is dialled; for "555-0100 home"
        // the dialled string is "555-0100". Empty text splits to a single empty piece, which fails
        // the check below and opens the request dialog.
        String phoneNumber[] = mTvContactNo.getText().toString().split(" ");

        // A number is dialled only when calls are allowed and the first piece is non-empty;
        // otherwise the user is offered a request to the profile owner.
        if (mIsCallAllowed && !TextUtils.isEmpty(phoneNumber[0]))
            CommonUtils.dialACall(phoneNumber[0], this);
        else
        {
            PopUtils.showEmergencyMessageDialog(this, "User has disabled Call facility, send request to notify the user.", new Interfaces.sendEmergencyMsg() {
                @Override
                public void sendEmergencyMsg(String text)
                {
                    // Same pattern as the chat request: post only when a network is available,
                    // otherwise show a toast.
                    if (CommonUtils.isNetworkAvailable(DonorProfileDetailActivity.this))
                        requestToEnabeCallWS(text);
                    else
                        Toast.makeText(DonorProfileDetailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();

                }
            });
        }

    }

    private void requestToEnabeCallWS(String text)
    {
        StorageUtils objStorageUtils = StorageUtils.getInstance(this);

        progress.show();

        Bundle bundle = new Bundle();
        bundle.putString("userId",objStorageUtils.getUserId());
        bundle.putString("receiverId", Integer.toString(id));
        bundle.putString("comments", text);


        // Request id 125 routes the reply to parseCallRequest, which shows either a confirmation
        // or the server's errorMessage.
        new JSONPostRequestResponse().postJsonData("https://donorservice.example/api/webservices/disableUserPhone?", 125, DonorProfileDetailActivity.this, bundle, this);

    }


    public void requestForGetUserDetailsWS()
    {

        StorageUtils objStorageUtils = StorageUtils.getInstance(this);

        progress.show();

        Bundle bundle = new Bundle();
        objStorageUtils.getUserId();
        // The viewed profile's id goes under key "userId" as an int; the stored own user id is not
        // added to the bundle.
        bundle.putInt("userId",id);


        // Request id 110 routes the reply to parseUserChatResponse through SuccessResponse.
        new JSONPostRequestResponse().postJsonData("https://donorservice.example/api/webservices/userDetail?", 110, DonorProfileDetailActivity.this, bundle, this);

    }



    @Override
    public void ErrorResponse(String error, int requestId)
    {
        // The dialog is dismissed whichever request failed, and the error text from the request
        // helper is shown as is.
        progress.dismiss();

        PopUtils.showAlertMessage(DonorProfileDetailActivity.this, getString(R.string.app_name), error, null, false);
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestId)
    {
        progress.dismiss();

        // Ids other than 110 and 125 only dismiss the dialog.
        switch (requestId)
        {
            case 110:
                parseUserChatResponse(response);
                break;

            case 125:
                parseCallRequest(response);
                break;

        }

    }

    @Override
    public void NoInternetConnection(String msg)
    {
        progress.dismiss();
        PopUtils.showAlertMessage(DonorProfileDetailActivity.this, getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);

    }

    private void parseCallRequest(JSONObject jobj)
    {
        try
        {
            if (jobj != null)
            {
                // getString throws when "success" is missing; the catch below only prints the
                // stack trace, so no alert appears.
                String success = jobj.getString("success");
                // Only "1", compared case-insensitively, counts as success; any other value shows
                // the errorMessage field, which also throws if it is absent.
                if (success.equalsIgnoreCase("1"))
                    PopUtils.showAlertMessage(this, "", "Your request has been sent!", null, false);
                else
                    PopUtils.showAlertMessage(this, "", jobj.getString("errorMessage"), null, false);

            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void parseUserChatResponse(JSONObject jobj)
    {
        try
        {
            if (jobj != null)
            {
                // A success value other than "1" leaves all views and flags as they were, with no
                // message.
                String success = jobj.getString("success");

                if (success.equalsIgnoreCase("1"))
                {
                    JSONObject jobjData = jobj.getJSONObject("data");

                    if (jobjData != null)
                    {

                        // user_type "1" hides the location button; every other type shows it.
                        if (jobjData.getString("user_type").equals("1"))
                            mLLLocation.setVisibility(View.GONE);
                        else
                            mLLLocation.setVisibility(View.VISIBLE);

                        // Only the exact text "0" disables a feature; any other value, including
                        // an empty string, enables it.
                        if (jobjData.getString("allow_chat").equals("0"))
                            mIsChatAllowed = false;
                        else
                            mIsChatAllowed = true;

                        if (jobjData.getString("allow_call").equals("0"))
                            mIsCallAllowed = false;
                        else
                            mIsCallAllowed = true;


                        // Icons reflect the flags just parsed: green resources when allowed, plain
                        // ones when not.
                        if (mIsChatAllowed)
                            imgChat.setBackgroundResource(R.drawable.chat_icon_green);
                        else
                            imgChat.setBackgroundResource(R.drawable.ic_chat);


                        if (mIsCallAllowed)
                            imgCall.setBackgroundResource(R.drawable.call_icon_green);
                        else
                        {
                            imgCall.setBackgroundResource(R.drawable.ic_call);
                            // When calls are disabled, a password input type is applied to the
                            // contact text view so the number is masked.
                            mTvContactNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        }

                        userType = jobjData.getString("user_type");
                        // For users whose type is not "1", each entry of this array is expected to
                        // carry both a "bloodgroup" name and a "qty".
                        JSONArray jArrayBloodGroup = jobjData.getJSONArray("bloodgroup");

                        BaseApplication.getImageLoaderInstance().displayImage("http://" + jobjData.getString("profile_pic"), imgUserProfilePic);
                        //checking donor/receipient
                        if (!userType.equals("1"))
                        {
                            llBloodGroup.setVisibility(View.VISIBLE);
                            llRight.setVisibility(View.GONE);
                            llPersonalProfile.setVisibility(View.GONE);
                            // The same key is read again, so in the loop the name and quantity for
                            // index i come from the same entry.
                            JSONArray jArrayBloodGroupName = jobjData.getJSONArray("bloodgroup");

                            for (int i = 0; i < jArrayBloodGroupName.length(); i++)
                            {
                                JSONObject jObjectBloodGroupName = jArrayBloodGroupName.getJSONObject(i);
                                String bloodgroupName = jObjectBloodGroupName.getString("bloodgroup");
                                JSONObject jObjectBloodGroupQuantity = jArrayBloodGroup.getJSONObject(i);
                                String bloodgroupQuantity = jObjectBloodGroupQuantity.getString("qty");

                                //setting up blood group and quantity
                                setBloodGroup(bloodgroupName, bloodgroupQuantity);
                            }
                            // Summary values come from the first entry; an empty array gives empty
                            // strings, so setDonorData shows "Not available" for the blood group.
                            setDonorData(jobjData.getString("fname"), jobjData.getString("address"), jobjData.getString("height"), jobjData.getString("weight"), jobjData.getString("last_donation_date"), jobjData.getString("last_donation_place"), jobjData.getString("contact"), jArrayBloodGroup.length() == 0 ? "" : jArrayBloodGroup.getJSONObject(0).getString("bloodgroup"), jArrayBloodGroup.length() == 0 ? "" : jArrayBloodGroup.getJSONObject(0).getString("qty"), jobjData.getString("dob"), userType);

                        }
                        else
                        {
                            llBloodGroup.setVisibility(View.GONE);
                            llRight.setVisibility(View.VISIBLE);
                            llPersonalProfile.setVisibility(View.VISIBLE);
                            // Type "1" users carry a single blood_group field, and the quantity is
                            // left empty.
                            setDonorData(jobjData.getString("fname"), jobjData.getString("address"), jobjData.getString("height"), jobjData.getString("weight"), jobjData.getString("last_donation_date"), jobjData.getString("last_donation_place"), jobjData.getString("contact"), jobjData.getString("blood_group"), "", jobjData.getString("dob"), userType);

                        }
                        // Read only after setDonorData. If any earlier getString throws because a
                        // key is missing, the catch skips this step and the previous coordinates
                        // stay in place.
                        latitude = jobjData.getString("latitude");
                        longitude = jobjData.getString("longitude");
                        Log.d("latlong value","latlong value "+latitude+" "+longitude);
                    }

                }

            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void setDonorData(String donorName, String donorAddress, String height, String donorWeight, String lastDonationDate, String lastDonationPlace, String donorContactNo, String bloodGroup, String bloodGroupQuantity, String donorDob, String userType)
    {

        if (TextUtils.isEmpty(donorName))
            donorName = "";

        // Replaces the provisional title taken from the intent.
        setToolbarTitle(donorName);
        mTvDonorName.setText(donorName);

        if (TextUtils.isEmpty(donorContactNo))
            mTvContactNo.setText("");
        else
            mTvContactNo.setText(donorContactNo);

        Log.d("user address", "donor address" + donorAddress);
        if (TextUtils.isEmpty(donorAddress))
            mTvLocation.setText("Location : \t" + "" + "Not available");
        else
            mTvLocation.setText("Location : \t" + donorAddress);

        // Donation date and place rows appear only for user type "1". Each value is hidden when it
        // is empty or the text "null", which is what a JSON null gives through getString.
        if (userType.equals("1"))
        {

            Log.d("user address", "donor last_donation_date" + lastDonationDate);
            Log.d("user address", "donor last_donation_place" + lastDonationPlace);


            if (TextUtils.isEmpty(lastDonationDate) || lastDonationDate.equals("null"))
            {
                mTvLastDonationDate.setText("");

                llLastDonationDate.setVisibility(View.GONE);
                belowLastDonationDate.setVisibility(View.GONE);
            }
            else
            {
                Log.d("user address", "donor last_donation_date" + lastDonationDate);
                // CommonUtils.setYearToDate formats the raw date text for display.
                mTvLastDonationDate.setText(CommonUtils.setYearToDate(lastDonationDate));
                llLastDonationDate.setVisibility(View.VISIBLE);
                belowLastDonationDate.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(lastDonationPlace) || lastDonationPlace.equals("null"))
            {
                mTvLastDonationPlace.setText("");

                llLastDonationPlace.setVisibility(View.GONE);
                belowLastDonationPlace.setVisibility(View.GONE);
            }
            else
            {
                Log.d("user address", "donor last_donation_place" + lastDonationPlace);
                mTvLastDonationPlace.setText(lastDonationPlace);
                belowLastDonationPlace.setVisibility(View.VISIBLE);
                llLastDonationPlace.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // For other types, both donation rows and the date separator are hidden; the place
            // separator keeps its current visibility.
            Log.d("user address", "donor last_donation_place" + lastDonationPlace);
            llLastDonationDate.setVisibility(View.GONE);
            llLastDonationPlace.setVisibility(View.GONE);
            belowLastDonationDate.setVisibility(View.GONE);
        }

        Log.d("donor profile","bloodgroup"+bloodGroup);
        if (TextUtils.isEmpty(bloodGroup))
            mTvBloodGroupType.setText("Not available");
        else
        {
            mTvBloodGroupType.setText(bloodGroup);
            // An empty or null quantity becomes "" before it is written to the grid.
            bloodGroupQuantity = (TextUtils.isEmpty(bloodGroupQuantity)) ? "" : bloodGroupQuantity;
            // For type "1" this writes "" into that group's cell. For other types it writes the
            // first entry's quantity again, matching what the loop already set.
            setBloodGroup(bloodGroup, bloodGroupQuantity);
        }


        if (TextUtils.isEmpty(height))
           mTVHeight.setText("");
        else
            mTVHeight.setText(height);

        if (TextUtils.isEmpty(donorWeight))
            mTvWeight.setText("");
        else
            mTvWeight.setText(donorWeight);

        // The date of birth is treated like the donation date: empty or "null" gives blank text,
        // otherwise it is formatted by setYearToDate.
        if (TextUtils.isEmpty(donorDob) || donorDob.equals("null"))
        {
            mTvDob.setText("");
        }
        else
        {
            mTvDob.setText(CommonUtils.setYearToDate(donorDob));
        }




    }

    /**
     * Matches only the eight exact names below; any other text, such as a lowercase "a+", changes
     * no cell.
     */
    private void setBloodGroup(String bloodGroup, String bloodGroupQuantity)
    {
        switch (bloodGroup)
        {
            case "A+":
                tvAPositive.setText(bloodGroupQuantity);
                break;

            case "A-":
                tvANegative.setText(bloodGroupQuantity);
                break;

            case "B+":
                tvBPositive.setText(bloodGroupQuantity);
                break;

            case "B-":
                tvBNegative.setText(bloodGroupQuantity);
                break;

            case "O+":
                tvOPositive.setText(bloodGroupQuantity);
                break;

            case "O-":
                tvONegative.setText(bloodGroupQuantity);
                break;

            case "AB+":
                tvABPositive.setText(bloodGroupQuantity);
                break;

            case "AB-":
                tvABNegative.setText(bloodGroupQuantity);
                break;
        }
    }



}
