/*
 * Shows the signed-in user's profile inside a dashboard fragment and hands the loaded data to the
 * edit screen. Each time the fragment resumes, it posts the stored user id to the user-detail web
 * service under request code 110. The reply comes back through the IParseListener callbacks, which
 * dismiss the progress dialog and, on success, fill the text views and build a
 * ProfileDetailResponse. That object, kept in result, is what the edit icon passes to
 * EditProfileActivity, so editing is only possible after a successful load.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.EditProfileActivity;
import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.Utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * Acts as its own IParseListener, so all three web-service callbacks arrive here and share the
 * progress dialog created in findView.
 */
public class UserProfileActivity extends BaseFragment implements IParseListener {

    private CircleImageView ivProfile;
    /**
     * Written by parseUserProfileResponse from matching keys of the response's data object; only
     * edBloodGroup is read back afterwards.
     */
    private CustomTextView edFname,edEmail,edPlace,edPassword,edDOB,edHeight,edWeight,edLastDonatedDate,edLastDontaedPlace,edPrimaryContact,edBloodGroup;
    /**
     * Each last-donation field has a divider view and a row layout, and the two are always shown
     * or hidden together.
     */
    private View viewLastDonationDate,viewLastDonationPlace;
    private LinearLayout layoutLastDonationPlace,layoutLastDonationDate;
    private ProgressDialog progress;
    private ImageView imgEditProfile;
    View view;
    /**
     * Null until the first successful response; while it is null the edit click handler returns
     * without doing anything.
     */
    ProfileDetailResponse result;
    Toolbar toolbar;


    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     */
    public UserProfileActivity() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_profile, container, false);
        findView();
        imgEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (result == null) {
                    return;
                }
                Bundle args = new Bundle();
                // Passes the whole profile as a Serializable extra under the key data.
                args.putSerializable("data", result);
                Utility.RedirectToActivity(getActivity(), EditProfileActivity.class, false, args);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from the edit screen reloads
        // the profile from the server.
        callWsProfileView();
    }

    private void findView() {

        ivProfile = (CircleImageView) view.findViewById(R.id.ivProfile);
        imgEditProfile = (ImageView) view.findViewById(R.id.imgEditProfile);
        edFname = (CustomTextView) view.findViewById(R.id.tvProfileFName);
        edEmail = (CustomTextView) view.findViewById(R.id.tvProfileEmailID);
        edPlace = (CustomTextView) view.findViewById(R.id.tvProfilePlace);
        edPassword = (CustomTextView) view.findViewById(R.id.tvProfilePassword);
        edDOB = (CustomTextView) view.findViewById(R.id.tvProfileDOB);
        edHeight = (CustomTextView) view.findViewById(R.id.tvProfileHeight);
        edWeight = (CustomTextView) view.findViewById(R.id.tvProfileWeight);
        edLastDonatedDate = (CustomTextView) view.findViewById(R.id.tvProfileLastDonationDate);
        edLastDontaedPlace = (CustomTextView) view.findViewById(R.id.tvProfileLastDonationPlace);
        edPrimaryContact = (CustomTextView) view.findViewById(R.id.tvProfilePrimaryContactNumber);
        edBloodGroup = (CustomTextView) view.findViewById(R.id.tvProfileBloodGroup);
        viewLastDonationDate = view.findViewById(R.id.viewProfileLastDonationDate);
        viewLastDonationPlace = view.findViewById(R.id.viewProfileLastDonationPlace);
        layoutLastDonationPlace = (LinearLayout) view.findViewById(R.id.layoutProfileLastDonationPlace);
        layoutLastDonationDate = (LinearLayout) view.findViewById(R.id.layoutProfileLastDonationDate);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);



        // Assumes the host is DashboardActivity; any other host makes this cast throw. It rebuilds
        // the shared drawer toggle against this fragment's own toolbar, so its navigation icon
        // opens the activity's drawer.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.toggle = new ActionBarDrawerToggle(getActivity(),activity.drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        activity.drawer.setDrawerListener(activity.toggle);
        activity.toggle.syncState();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        // Not cancelable, so the dialog stays up until one of the three callbacks dismisses it.
        progress.setCancelable(false);
    }



    private void callWsProfileView() {

        // progress is created in findView, which runs from onCreateView before onResume, so it is
        // already set when this is called.
        progress.show();
        String userId = StorageUtils.getInstance(getActivity()).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        JSONPostRequestResponse json = new JSONPostRequestResponse();
        // Code 110 tags this request; SuccessResponse uses it to route the reply to
        // parseUserProfileResponse.
        json.postJsonData("https://donor-api.example/api/webservices/userDetail?", 110, this, bundle, getActivity());
    }

    @Override
    public void ErrorResponse(String strError, int nWebserviceCode) {
        // Every service error shows the same generic message; strError is never shown to the user.
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name),
                getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int nWebserviceCode) {
        progress.dismiss();

        switch (nWebserviceCode) {

            // Replies with any other code are ignored once the dialog has been dismissed.
            case 110:
                parseUserProfileResponse(jsonObject);
                break;
        }
    }

    @Override
    public void NoInternetConnection(String strError) {
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name),
                getString(R.string.no_internet_connection), null, false);
    }

    private void parseUserProfileResponse(JSONObject response) {
        try {
            if (response != null) {
                String success = "";
                // getString throws if success is missing, which sends control to the catch below.
                // Any value other than 1 (compared ignoring case) leaves the views and result
                // untouched and shows no alert.
                success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    JSONObject member = response.getJSONObject("data");
                    result = new ProfileDetailResponse();
                    edFname.setText(member.getString("fname"));
                    edEmail.setText(member.getString("email"));
                    edPlace.setText(member.getString("address"));
                    // The password is never taken from the response; a fixed mask is shown and is
                    // also stored in result.
                    edPassword.setText("********");
                    edDOB.setText(CommonUtils.setYearToDate(member.getString("dob")));
                    edHeight.setText(member.getString("height"));
                    edWeight.setText(member.getString("weight"));
                    edPrimaryContact.setText(member.getString("contact"));
                    // Placeholder dates from the server mean no donation yet
                    if (member.getString("last_donation_date") != null && !member.getString("last_donation_date").equals("null") && !member.getString("last_donation_date").equals("")&&!member.getString("last_donation_date").equals("1970-01-01")&&!member.getString("last_donation_date").equals("0000-00-00")) {
                        Log.d("last donation date","date not null"+member.getString("last_donation_date"));
                        edLastDonatedDate.setText(CommonUtils.setYearToDate(member.getString("last_donation_date")));
                        layoutLastDonationDate.setVisibility(View.VISIBLE);
                        viewLastDonationDate.setVisibility(View.VISIBLE);
                    }
                    else {
                        // A value of 0000-00-00, an empty string or the text null reaches this
                        // branch. It hides both the row and its divider, so a row shown by an
                        // earlier load does not stay visible.
                        Log.d("last donation date","date null"+member.getString("last_donation_date"));
                        layoutLastDonationDate.setVisibility(View.GONE);
                        viewLastDonationDate.setVisibility(View.GONE);
                    }
                    // Unlike the date, the place has no placeholder check: only an empty value or
                    // the text null hides the row. The text null is compared because org.json
                    // getString returns the string null for a JSON null.
                    if (member.getString("last_donation_place") != null && !member.getString("last_donation_place").equals("null") && !member.getString("last_donation_place").equals("")) {
                        edLastDontaedPlace.setText(member.getString("last_donation_place"));
                        layoutLastDonationPlace.setVisibility(View.VISIBLE);
                        viewLastDonationPlace.setVisibility(View.VISIBLE);
                        Log.d("last donation place","place not null"+member.getString("last_donation_place"));
                    }
                    else {
                        Log.d("last donation place","place null"+member.getString("last_donation_place"));
                        layoutLastDonationPlace.setVisibility(View.GONE);
                        viewLastDonationPlace.setVisibility(View.GONE);
                    }
                    BaseApplication.getImageLoaderInstance().displayImage("http://" + member.getString("profile_pic"), ivProfile);
                    edBloodGroup.setText(member.getString("blood_group"));
                    // Copied from the text view that was just filled, so this equals the raw
                    // blood_group value.
                    result.setBloodGroup(edBloodGroup.getText().toString());
                    String userId = StorageUtils.getInstance(getActivity()).getUserId();
                    // The id comes from local storage rather than the response. A non-numeric
                    // stored id throws NumberFormatException, which is caught below like any other
                    // parse failure.
                    result.setId(Integer.parseInt(userId));
                    result.setLname(member.getString("lname"));
                    result.setFname(member.getString("fname"));
                    result.setContact(member.getString("contact"));
                    result.setAddress(member.getString("address"));
                    result.setDob(member.getString("dob"));
                    result.setEmail(member.getString("email"));
                    result.setHeight(member.getString("height"));
                    result.setWeight(member.getString("weight"));
                    result.setPassword("********");
                    // Raw strings are stored here, including placeholder dates that the display
                    // logic hides.
                    result.setLast_donation_date(member.getString("last_donation_date"));
                    result.setLast_donation_place(member.getString("last_donation_place"));
                    result.setProfile_pic(member.getString("profile_pic"));
                    result.setlatitude(member.getString("latitude"));
                    result.setlongitude(member.getString("longitude"));
                }
            }
        } catch (Exception e) {
            // Any missing key or bad value above ends up here and shows the generic alert. Views
            // set before the failure keep their new text.
            e.printStackTrace();
            PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name),
                    getString(R.string.something_went_wrong), null, false);
        }
    }
}
