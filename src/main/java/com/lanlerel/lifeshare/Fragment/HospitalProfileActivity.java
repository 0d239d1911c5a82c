/*
 * Shows the signed-in hospital's profile. On every resume it binds the views, attaches the drawer
 * toggle to the hosting activity, and posts the stored user id to the user-detail web service with
 * request code 110. Replies come back through the IParseListener callbacks. A successful reply
 * with code 110 is parsed into a ProfileDetailResponse, and setData writes it into the text
 * fields, the image view and eight blood-group quantity labels. The parsed object is kept in
 * profileData and handed to the edit screen when the image-select view is tapped.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.EditModeHospitalActivity;
import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.Utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalProfileActivity extends BaseFragment implements IParseListener {

    /**
     * Root view inflated in onCreateView; setReferences looks up every child inside it, so the
     * lookups depend on onCreateView having run first.
     */
    View view;

    private ImageView ivSelectHospitalImage, ivHospitalImage;

    private CustomTextView edHospitalName, edHospitalEmailID, edHospitalPassword, edHospitalAddress, edPrimaryNumber;

    private TextView tvAPositive, tvANegative, tvBPositive, tvBNegative, tvOPositive, tvONegative, tvABPositive, tvABNegative;

    private StorageUtils mStorageUtils;

    Toolbar toolbar;
    private ProgressDialog progress;

    Button btnRegisterUser, btnCancel;

    /**
     * Stays null until the first successful parse, so a tap on the image-select view before the
     * reply arrives puts null under "data".
     */
    ProfileDetailResponse profileData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery rather than adding it
        // to the container here.
        view = inflater.inflate(R.layout.activity_hospital_profile, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.showErrorLog("onResume()");

        // doDefaults must run before callWsProfileView because the request shows the progress
        // dialog created in setReferences. Running both on every resume also refetches the profile
        // when returning from the edit screen.
        doDefaults();
        callWsProfileView();

    }

    private void doDefaults() {

        mStorageUtils = StorageUtils.getInstance(getActivity());

        setReferences();

        // The listener reads profileData when clicked, not when registered, so it sends whatever
        // the latest successful reply produced.
        ivSelectHospitalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", profileData);
                Utility.RedirectToActivity(getActivity(), EditModeHospitalActivity.class, false, bundle);
            }
        });

    }

    private void setReferences() {

        edHospitalName = (CustomTextView) view.findViewById(R.id.edHospitalName);
        edHospitalEmailID = (CustomTextView) view.findViewById(R.id.edHospitalEmailID);
        edHospitalPassword = (CustomTextView) view.findViewById(R.id.edHospitalPassword);
        edHospitalAddress = (CustomTextView) view.findViewById(R.id.edHospitalAddress);

        tvAPositive = (TextView) view.findViewById(R.id.tvAPositive);
        tvANegative = (TextView) view.findViewById(R.id.tvANegative);
        tvBPositive = (TextView) view.findViewById(R.id.tvBPositive);
        tvBNegative = (TextView) view.findViewById(R.id.tvBNegative);
        tvOPositive = (TextView) view.findViewById(R.id.tvOPositive);
        tvONegative = (TextView) view.findViewById(R.id.tvONegative);
        tvABPositive = (TextView) view.findViewById(R.id.tvABPositive);
        tvABNegative = (TextView) view.findViewById(R.id.tvABNegative);

        edPrimaryNumber = (CustomTextView) view.findViewById(R.id.edUserPrimaryContact);

        btnRegisterUser = (Button) view.findViewById(R.id.btnSubmitHospitalRegistration);
        btnCancel = (Button) view.findViewById(R.id.btnCancelHospitalRegistration);

        edHospitalName = (CustomTextView) view.findViewById(R.id.edHospitalName);
        edHospitalEmailID = (CustomTextView) view.findViewById(R.id.edHospitalEmailID);

        ivSelectHospitalImage = (ImageView) view.findViewById(R.id.imgSelectHospitalImage);
        ivHospitalImage = (ImageView) view.findViewById(R.id.imgHospitalImage);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Requires the hosting activity to be a DashboardActivity; any other host makes this cast
        // throw ClassCastException.
        DashboardActivity activity = (DashboardActivity) getActivity();

        // Replaces the activity's toggle so the drawer icon is bound to this fragment's own
        // toolbar; syncState then matches the indicator to the drawer's current open or closed
        // state.
        activity.toggle = new ActionBarDrawerToggle(
                getActivity(), activity.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        activity.drawer.setDrawerListener(activity.toggle);
        activity.toggle.syncState();

        // Not cancellable, so the dialog stays up until one of the three callbacks dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);

    }

    private void setData(ProfileDetailResponse result) {

        if(result!=null){
            try {
            Log.d("hospital profile", " result" + result);

            // Stored before the loop below, which overwrites the bloodGroup and qty fields once
            // per entry, so afterwards profileData holds only the last entry's pair.
            profileData = result;

            edHospitalName.setText(result.getFname());
            edHospitalEmailID.setText(result.getEmail());
            edPrimaryNumber.setText(result.getContact());
            edHospitalAddress.setText(result.getAddress());
            edHospitalPassword.setText(result.getPassword());


                Log.d("edit profile","set image"+result.getProfile_pic());

                BaseApplication.getImageLoaderInstance().displayImage("http://" + result.getProfile_pic(), ivHospitalImage);

                // bloodArrayString is filled only from a non-empty array in
                // parseHospitalProfileResponse. Any failure from here on lands in the catch below,
                // after the text fields and image have already been set.
                JSONArray jsonArray = new JSONArray(result.bloodArrayString);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject subObj = jsonArray.getJSONObject(i);

                    profileData.setBloodGroup(subObj.getString("bloodgroup"));
                    profileData.setBloodGroupQty(subObj.getString("qty"));

                    // Stays 0 for a group string that matches no case, and 0 matches nothing in
                    // the second switch, so unknown groups are skipped.
                    int status = 0;

                    Log.d("blood group quantity","blood group"+subObj.getString("qty"));

                    // The codes are not in label order: for example "AB+" gives 6, which the next
                    // switch sends to tvABPositive, while "AB-" gives 5 and "O-" gives 7.
                    switch (profileData.getBloodGroup()) {
                        case "A+":
                            status = 1;
                            break;
                        case "A-":
                            status = 2;
                            break;
                        case "B+":
                            status = 3;
                            break;
                        case "B-":
                            status = 4;
                            break;
                        case "AB+":
                            status = 6;
                            break;
                        case "AB-":
                            status = 5;
                            break;
                        case "O+":
                            status = 8;
                            break;
                        case "O-":
                            status = 7;
                            break;

                    }

                    // Each entry updates exactly one label; a group absent from the array leaves
                    // its label with its existing text.
                    switch (status) {
                        case 1:

                            tvAPositive.setText(profileData.getBloodGroupQty());
                            break;

                        case 2:
                            tvANegative.setText(profileData.getBloodGroupQty());
                            break;

                        case 3:
                            tvBPositive.setText(profileData.getBloodGroupQty());
                            break;

                        case 4:
                            tvBNegative.setText(profileData.getBloodGroupQty());
                            break;

                        case 5:
                            tvABNegative.setText(profileData.getBloodGroupQty());
                            break;

                        case 6:
                            tvABPositive.setText(profileData.getBloodGroupQty());
                            break;

                        case 7:
                            tvONegative.setText(profileData.getBloodGroupQty());
                            break;

                        case 8:
                            tvOPositive.setText(profileData.getBloodGroupQty());
                            break;

                    }

                }
            }catch (Exception e){
                // Parse errors are only logged here, with no alert to the user, unlike
                // parseHospitalProfileResponse.
                e.printStackTrace();
            }
        }
    }

    private void callWsProfileView() {
        // The same stored user id is parsed back into an int when the reply is read.
        final String mUserId = StorageUtils.getInstance(getActivity()).getUserId();
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putString("userId", mUserId);

        // The 110 passed here is the request code that SuccessResponse matches to route the reply
        // to the parser.
        new JSONPostRequestResponse().postJsonData("https://donor-service.example/api/webservices/userDetail?",
                110, this, bundle, getActivity());
    }

    @Override
    public void ErrorResponse(String eResult, int nMethod) {
        progress.dismiss();
        // The message text comes straight from the request helper's error string.
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), eResult, null, false);

    }

    @Override
    public void SuccessResponse(JSONObject successResult, int nMethod) {

        progress.dismiss();
        // Replies carrying any other request code are ignored after the dialog is dismissed.
        switch (nMethod) {

            case 110:
                parseHospitalProfileResponse(successResult);
                break;

            default:
                break;
        }
    }

    @Override
    public void NoInternetConnection(String eResult) {
        progress.dismiss();
        // eResult is ignored; a fixed no-connection string from resources is shown instead.
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);

    }

    private void parseHospitalProfileResponse(JSONObject result) {

        try {
            if (result != null) {
                // The flag is read as a string and compared to "1" ignoring case; any other value
                // takes the error-message branch.
                if ((result.getString("success")).equalsIgnoreCase("1")) {
                    JSONObject data = result.getJSONObject("data");

                    ProfileDetailResponse registrationData = new ProfileDetailResponse();

                    // getJSONArray throws if the key is missing or not an array, which sends
                    // control to the catch and its generic alert.
                    JSONArray jBloodgroup = data.getJSONArray("bloodgroup");

                    if (jBloodgroup.length() > 0) {
                        registrationData.bloodArrayString = jBloodgroup.toString();
                    }

                    registrationData.setUser_type(data.getInt("user_type"));
                    String userId = StorageUtils.getInstance(getActivity()).getUserId();

                    // The id comes from local storage rather than the reply. A stored value that
                    // is not numeric makes parseInt throw, which is handled by the catch below.
                    registrationData.setId(Integer.parseInt(userId));

                    registrationData.setFname(data.getString("fname"));

                    registrationData.setContact(data.getString("contact"));

                    registrationData.setAddress(data.getString("address"));

                    registrationData.setEmail(data.getString("email"));

                    // The real password is never taken from the reply; the profile screen and the
                    // edit screen both receive this fixed mask.
                    registrationData.setPassword("********");

                    registrationData.setProfile_pic(data.getString("profile_pic"));

                    registrationData.setlatitude(data.getString("latitude"));

                    registrationData.setlongitude(data.getString("longitude"));

                    setData(registrationData);


                } else {
                    // Shows the server's own errorMessage; if that key is absent, getString throws
                    // and the generic alert below appears instead.
                    PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), result.getString("errorMessage"), null, false);
                }
            }

        } catch (Exception e) {
            // Any missing key or wrong type in the reply ends here, so the user sees one generic
            // message and setData is not called.
            e.printStackTrace();
            PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
        }
    }
}
