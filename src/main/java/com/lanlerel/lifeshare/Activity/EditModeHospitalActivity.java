/*
 * Lets a hospital account edit its profile: onCreate inflates the form and doDefaults finds the
 * views, reads the "data" extra and fills the fields through setData. onClick sends each tap to
 * image picking, place picking, phone verification, password change, cancel or submit.
 * onActivityResult writes the results back into the fields and into mBitmap, mImagePath, latitude,
 * longitude and mIsVerified. Submit validates, builds the blood group JSON and posts it with
 * request code 117, and a password change posts with code 120. Server replies come back through
 * the IParseListener callbacks, which close the shared progress dialog and dispatch on the request
 * code.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Common.CustomButton;
import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.IPopUpCamera;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.MarshMallowPermission;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.Utils.filechooser.FileUtils;
import com.lanlerel.lifeshare.Utils.imageprocess.ScalingUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditModeHospitalActivity extends BaseActivity implements View.OnClickListener, IParseListener
{
    /**
     * Stays false until the phone verification screen (request 1000) returns RESULT_OK; it is sent
     * to the server as the string "true" or "false".
     */
    private boolean mIsVerified = false;
    private ImageView ivSelectHospitalImage,ivHospitalImage;
    private CustomTextView edHospitalEmailID,edHospitalLocation;
    private CustomEditText tvAPositive,tvANegative, tvBPositive,tvBNegative,tvOPositive,tvONegative,tvABPositive,tvABNegative;
    Button btnRegisterUser,btnCancel;
    private CustomEditText edHospitalName,edHospitalAddress;
    private RelativeLayout mRLPrimaryContact;
    private CustomEditText edHospitalPassword;
    private CustomButton btnChangeLocation;
    private CustomButton mBtnChangePwd;


    private CustomEditText edPrimaryNumber;
    private ProgressDialog progress;
    /**
     * Null until setBloodGroupData runs at submit time; it holds the JSON array text for the
     * "bloodgroup" parameter.
     */
    private String mSelectedBloodGroup;
    /**
     * Holds only a picture chosen in this session; when it is null the update request carries no
     * file.
     */
    private Bitmap mBitmap;
    /**
     * Written on each successful pick; for gallery and file picks it is the path that the resized
     * bitmap is read from.
     */
    private String mImagePath;
    private MarshMallowPermission marshMallowPermission;
    /**
     * Set by setData and read back there for the check on zero coordinates.
     */
    ProfileDetailResponse profileData;
    private StorageUtils mStorageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into container, which is inherited since it is not declared in
        // this class.
        view = LayoutInflater.from(this).inflate(R.layout.activity_edit_hospital_profile, container);
        mStorageUtils = StorageUtils.getInstance(this);
        doDefaults();
    }

    /**
     * The order matters: setReferences must run before getBundleData, because setData writes into
     * the view fields, and before setClickListener, which registers on those views.
     */
    private void doDefaults() {
        mStorageUtils = StorageUtils.getInstance(this);
        marshMallowPermission = new MarshMallowPermission(this);
        setTopBar();
        setReferences();
        getBundleData();
        setClickListener();
    }

    private void setTopBar() {
        hideNotificationBar(true);
    }

    private void getBundleData() {
        // Root of the form, which is enabled as a whole further down.
        RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without a "data" extra nothing is filled in, and the change-password button keeps
            // the visibility it has in the layout.
            if (bundle.containsKey("data")) {
                ProfileDetailResponse data = (ProfileDetailResponse) bundle.getSerializable("data");
                Log.d("profile data","data "+data);
                // Runtime permission requests are needed only on API 23 and above, which is the
                // first level above LOLLIPOP_MR1.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    setUpForMarshMallowPermissions();
                }
                setToolbarTitle("EDIT PROFILE");
                showBackArrow(false);
                mBtnChangePwd.setVisibility(View.VISIBLE);
                // Enables every descendant of the form, so the fields become editable whatever
                // enabled flags the layout gave them.
                setEnabledRecursively(rlParent, true);
                setData(data);
            }
        }
    }

    // Sets the enabled state of the group and, recursively, of all its children.
    private static void setEnabledRecursively(ViewGroup parent,boolean flag) {
        // Child groups are not set directly here; the recursive call sets each one through this
        // first line.
        parent.setEnabled(flag);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup) {
                setEnabledRecursively((ViewGroup)child,flag);
            } else {
                child.setEnabled(flag);
            }
        }
    }
    /**
     * Each field lookup must succeed before setClickListener runs, because a null view there would
     * throw. The one progress dialog created here is shared by both network requests.
     */
    private void setReferences() {
        mBtnChangePwd = (CustomButton) findViewById(R.id.btnChangePassword);
        edHospitalName = (CustomEditText) findViewById(R.id.edHospitalName);
        edHospitalEmailID = (CustomTextView) findViewById(R.id.edHospitalEmailID);
        edHospitalPassword = (CustomEditText) findViewById(R.id.edHospitalPassword);
        btnChangeLocation = (CustomButton) findViewById(R.id.btnChangeLocation);
        edHospitalAddress = (CustomEditText) findViewById(R.id.edHospitalAddress);
        edHospitalLocation = (CustomTextView) findViewById(R.id.edHospitalLocation);
        mRLPrimaryContact = (RelativeLayout) findViewById(R.id.rlPrimaryContact);
        tvAPositive = (CustomEditText) findViewById(R.id.tvAPositive);
        tvANegative = (CustomEditText) findViewById(R.id.tvANegative);
        tvBPositive = (CustomEditText) findViewById(R.id.tvBPositive);
        tvBNegative = (CustomEditText) findViewById(R.id.tvBNegative);
        tvOPositive = (CustomEditText) findViewById(R.id.tvOPositive);
        tvONegative = (CustomEditText) findViewById(R.id.tvONegative);
        tvABPositive = (CustomEditText) findViewById(R.id.tvABPositive);
        tvABNegative = (CustomEditText) findViewById(R.id.tvABNegative);
        edPrimaryNumber = (CustomEditText) findViewById(R.id.edUserPrimaryContact1);
        btnRegisterUser = (Button) findViewById(R.id.btnSubmitHospitalRegistration);
        btnCancel = (Button) findViewById(R.id.btnCancelHospitalRegistration);
        edHospitalName = (CustomEditText) findViewById(R.id.edHospitalName);
        ivSelectHospitalImage = (ImageView) findViewById(R.id.imgSelectHospitalImage);
        ivHospitalImage = (ImageView) findViewById(R.id.imgHospitalImage);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        // Non-cancelable, so it stays up until one of the three IParseListener callbacks dismisses
        // it.
        progress.setCancelable(false);
    }

    /**
     * Every listener is this activity, so each tap ends up in onClick's switch on the view id.
     */
    private void setClickListener() {
        mBtnChangePwd.setOnClickListener(this);
        btnChangeLocation.setOnClickListener(this);
        btnRegisterUser.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivSelectHospitalImage.setOnClickListener(this);
        btnChangeLocation.setOnClickListener(this);
        edPrimaryNumber.setOnClickListener(this);
    }
    /**
     * Each permission is requested only when it is not already granted. The three requests are
     * fired one after another without waiting for the user's answer.
     */
    private void setUpForMarshMallowPermissions() {
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        }
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        }
        if (!marshMallowPermission.checkPermissionForReadExternalStorage()) {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }
    }

    private void setData(ProfileDetailResponse data) {
        // A null profile leaves every field as the layout defines it.
        if (data == null) {
            return;
        }
        // Any exception in this block ends the whole load, so for example a non-numeric latitude
        // stops it before the picture and the blood group quantities are set.
        try {
            profileData = data;
            edHospitalName.setText(data.getFname());
            edHospitalEmailID.setText(data.getEmail());
            edPrimaryNumber.setText(data.getContact());
            edHospitalAddress.setText(data.getAddress());
            Log.d("hospital profile data","address data");
            edHospitalPassword.setText(data.getPassword());
            // Double.valueOf throws on a null or non-numeric string; the outer catch takes it and
            // the later steps are skipped.
            latitude = Double.valueOf(data.getlatitude());
            longitude = Double.valueOf(data.getlongitude());
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());
            // This is an exact string match, so only the text "0.000000" counts as no location; a
            // value such as "0.0" goes to the geocoder instead.
            if (profileData.getlatitude().equals("0.000000") && profileData.getlongitude().equals("0.000000"))
            {
                edHospitalLocation.setText("Location not available");
            }
            else
            {
                try {
                // Asks for at most one address for the stored coordinates.
                addresses = geocoder.getFromLocation(Double.valueOf(data.getlatitude()), Double.valueOf(data.getlongitude()), 1);
                if (addresses != null && addresses.size() != 0)
                {
                    Log.d("address","not null ");
                    String address = addresses.get(0).getSubLocality();
                    Log.d("address","not null1 "+addresses.get(0));
                    // Because && binds tighter than ||, this reads as (subLocality is a real name)
                    // or (locality is the text "null"). A real subLocality is shown as is. A null
                    // subLocality with a real locality goes to the else branch and shows the
                    // locality. A null subLocality with locality "null" shows the raw coordinates.
                    if (address != null && !address.equals("null") || addresses.get(0).getLocality().equals("null"))
                    {
                        if (address == null || address.equals("null")) {
                            edHospitalLocation.setText(data.getlatitude() + ", " + data.getlongitude());
                        }
                        else
                        {
                            Log.d("address","not null2 ");
                            edHospitalLocation.setText(address);
                        }
                    }
                    else
                    {
                        // If both subLocality and locality are null, the equals call above throws,
                        // and the catch below shows the coordinates instead.
                        edHospitalLocation.setText(addresses.get(0).getLocality());
                    }
                }
                else
                {
                    // When the geocoder finds nothing, the label falls back to "lat, lng" built
                    // from the stored strings.
                    edHospitalLocation.setText(data.getlatitude() + ", " + data.getlongitude());
                    Log.d("address","null ");
                }

                } catch (Exception e1) {
                    // Any geocoder failure, including an IOException when no backend can be
                    // reached, falls back to the raw coordinates.
                    Log.d("address","io exception ");
                    edHospitalLocation.setText(data.getlatitude() + ", " + data.getlongitude());
                }
            }
            Log.d("hospital profile data","password data");
            // The scheme is added here, so profile_pic is expected without one.
            BaseApplication.getImageLoaderInstance().displayImage("http://" + data.getProfile_pic(), ivHospitalImage);
            Log.d("hospital profile data","pic data"+data.getProfile_pic());
            // A string that cannot be parsed throws, and the outer catch leaves the quantity
            // fields unchanged.
            JSONArray array=new JSONArray(data.bloodArrayString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each entry is written into data and read straight back, so after the loop data
                // holds the last entry's group and quantity.
                data.setBloodGroup(jsonObject.getString("bloodgroup"));
                data.setBloodGroupQty(jsonObject.getString("qty"));
                // Groups not listed are ignored, and if a group appears twice the later quantity
                // wins.
                switch (data.getBloodGroup()) {
                    case "A+":
                        tvAPositive.setText(data.getBloodGroupQty());
                        break;
                    case "A-":
                        tvANegative.setText(data.getBloodGroupQty());
                        break;
                    case "B+":
                        tvBPositive.setText(data.getBloodGroupQty());
                        break;
                    case "B-":
                        tvBNegative.setText(data.getBloodGroupQty());
                        break;
                    case "AB+":
                        tvABPositive.setText(data.getBloodGroupQty());
                        break;
                    case "AB-":
                        tvABNegative.setText(data.getBloodGroupQty());
                        break;
                    case "O+":
                        tvOPositive.setText(data.getBloodGroupQty());
                        break;
                    case "O-":
                        tvONegative.setText(data.getBloodGroupQty());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        Log.d("primary contact","hospital clicked");
        // The keyboard is hidden on every tap before the switch.
        CommonUtils.hideKeyboard(this, v);
        switch (v.getId())
        {
            case R.id.imgSelectHospitalImage:
                choosePhoto();
                break;
            case R.id.btnSubmitHospitalRegistration:
                CommonUtils.hideKeyboard(this, v);
                validateHospitalProfileUpdate();
                break;
            case R.id.btnCancelHospitalRegistration:
                finish();
                break;
            case R.id.edUserPrimaryContact1:
                // This only sets or clears the email error marker; the navigation below goes ahead
                // either way.
                validateWhenFocusChanges();
                Log.d("primary contact","hospital clicked");
                // The verified number comes back through onActivityResult under request code 1000.
                startActivityForResult(new Intent(this,PrimaryPhoneNumberActivity.class), 1000);
                break;
            case R.id.btnChangePassword:
                PopUtils.changePasswordCustomDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes {oldPassword, newPassword} as the view tag; the server checks the old one
                        String[] splitStr=(String[]) v.getTag();
                        String oldPassword=splitStr[0];

                        requestForChangPassword(oldPassword, splitStr[1]);
                    }
                });
                break;
            case R.id.btnChangeLocation:
                validateWhenFocusChanges();
                // The result comes back in onActivityResult under PLACE_PICKER_REQUEST (1).
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Google Play services is not available",Toast.LENGTH_LONG).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Google Play services is not available",Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }
    /**
     * Only marks the email field with an error; it returns nothing, so callers cannot tell whether
     * the check passed.
     */
    private void validateWhenFocusChanges()
    {
        if (edHospitalEmailID.getText().length() <= 0)
        {
            edHospitalEmailID.setError("Please enter email ID");
        }
        else if (!CommonUtils.isValidEmail(edHospitalEmailID.getText().toString()))
        {
            edHospitalEmailID.setError("Please enter valid email ID");
        }
        else
        {
            edHospitalEmailID.setError(null);
        }
    }
    private void choosePhoto() {
        // The gallery uses request code 102 and the camera 101; onActivityResult also handles 103.
        PopUtils.showImagePickerDialog(this, new IPopUpCamera() {
            @Override
            public void btnChooseExistClicked()
            {
                CommonUtils.chooseClick(EditModeHospitalActivity.this, 102);
            }

            @Override
            public void btnCameraClicked()
            {
                CommonUtils.cameraClick(EditModeHospitalActivity.this, 101);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The try below wraps every branch, so an exception leaves earlier state such as the image
        // and coordinates as they were.
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
                com.google.android.gms.location.places.Place place = PlacePicker.getPlace(data, this);
                LatLng latLng = place.getLatLng();
                // The coordinates change only on RESULT_OK, and the update request sends these
                // values.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                Geocoder geocoder;
                List<Address> addresses = null;

                geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() != 0)
                    {
                        Log.d("address","not null ");
                        String address = addresses.get(0).getSubLocality();
                        // Unlike setData, a missing subLocality falls back to the picked place's
                        // name rather than to the locality or the coordinates.
                        if (address == null || address.equals("null"))
                        {
                            edHospitalLocation.setText(place.getName());
                        }
                        else
                        {
                            edHospitalLocation.setText(address);
                        }
                    }
                    else
                    {
                        edHospitalLocation.setText(place.getName());
                        Log.d("address","null ");
                    }

                } catch (IOException e1) {
                    Log.d("address","io exception ");
                    edHospitalLocation.setText(place.getName());
                }
            }

            if (requestCode == 1000 && resultCode == RESULT_OK)
            {
                // The flag is kept both in this activity and in StorageUtils, and the number is
                // read back from StorageUtils rather than from the result intent.
                mIsVerified = true;
                mStorageUtils.setIsUserContactVerified(mIsVerified);
                edPrimaryNumber.setText(mStorageUtils.getUserContactNumber());
            }

            // This switch runs on its own, so RESULT_OK for request 1 or 1000 also reaches the
            // default case and logs "default called".
            if (resultCode == RESULT_OK)
            {
                switch (requestCode)
                {
                    case 101:
                        // The camera image location is read from the static
                        // CommonUtils.IMAGE_CAPTURE_URI, not from the result intent.
                        if (CommonUtils.IMAGE_CAPTURE_URI != null)
                        {
                            mImagePath = CommonUtils.IMAGE_CAPTURE_URI.getPath();
                            // The camera picture is loaded at full size, while the 102 and 103
                            // paths go through getResizeImage.
                            mBitmap = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(),CommonUtils.IMAGE_CAPTURE_URI);
                            ivHospitalImage.setImageBitmap(mBitmap);
                        }
                        break;
                    case 102:
                        if (data != null)
                        {
                            Uri uri = data.getData();
                            if (uri != null)
                            {
                                // Reads the DATA column to turn the content URI into a file path.
                                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                if (cursor != null) {
                                    // The result of moveToFirst is not checked; on an empty cursor
                                    // getString throws and the outer catch absorbs it.
                                    cursor.moveToFirst();
                                    mImagePath = cursor.getString(0);
                                    // When getResizeImage returns null, the preview keeps its
                                    // previous image, but mBitmap is still set to null.
                                    mBitmap = CommonUtils.getResizeImage(this, ScalingUtilities.ScalingLogic.FIT, true, mImagePath, 2);
                                    if (mBitmap != null) {
                                        ivHospitalImage.setImageBitmap(mBitmap);
                                    }
                                    cursor.close();
                                }
                            }
                        }
                        break;
                    case 103:
                        if (data != null) {
                            // FileUtils resolves the returned URI to a path before the same resize
                            // step as the gallery branch.
                            mImagePath = FileUtils.getPath(this, data.getData());
                            mBitmap = CommonUtils.getResizeImage(this, ScalingUtilities.ScalingLogic.FIT, true, mImagePath, 2);
                            if (mBitmap != null) {
                                ivHospitalImage.setImageBitmap(mBitmap);
                            }
                        }
                        break;
                    default:
                        LogUtils.showErrorLog("default called");
                        break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Checks name, email, location and address in that order and stops at the first failure,
     * putting the error on that field. Phone and blood quantities are not checked. Only when all
     * checks pass are the blood JSON built and the request sent.
     */
    private void validateHospitalProfileUpdate()
    {
        if (edHospitalName.getText().length() <= 0) {
            edHospitalName.setError("Please enter hospital name");
            return;
        }
        edHospitalName.setError(null);
        if (edHospitalEmailID.getText().length() <= 0) {
            edHospitalEmailID.setError("Please enter email ID");
            return;
        }
        else if (!CommonUtils.isValidEmail(edHospitalEmailID.getText().toString()))
        {
            edHospitalEmailID.setError("Please enter valid email ID");
            return;
        }
        edHospitalEmailID.setError(null);
        if (edHospitalLocation.getText().length() <= 0) {
            edHospitalLocation.setError("Please enter hospital Location");
            return;
        }
        edHospitalLocation.setError(null);
        if (edHospitalAddress.getText().length() <= 0) {
            edHospitalAddress.setError("Please enter hospital address");
            return;
        }
        edHospitalAddress.setError(null);
        // Must run before the request, because requestForUpdateHospitalProfile reads
        // mSelectedBloodGroup.
        setBloodGroupData();
        requestForUpdateHospitalProfile();
    }
    private void requestForChangPassword(String oldPassword, String newPassword)
    {
        // Shown before posting; ErrorResponse, SuccessResponse or NoInternetConnection dismisses
        // it.
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putString("userId", mStorageUtils.getUserId());
        bundle.putString("oldpassword", oldPassword);
        bundle.putString("newpassword", newPassword);
        // Request code 120 sends the reply to parseChangePassword.
        new JSONPostRequestResponse().postJsonData("https://donorhub.example/api/webservices/validateOldPassword?", 120, this,bundle,this);
    }

    private void requestForUpdateHospitalProfile() {
        progress.show();
        Bundle bundle=new Bundle();
        bundle.putString("userId", mStorageUtils.getUserId());
        // user_type is always sent as the string "2".
        bundle.putString("user_type",String.valueOf(2));
        bundle.putString("fname", edHospitalName.getText().toString());
        bundle.putString("email", edHospitalEmailID.getText().toString());
        bundle.putString("address", edHospitalAddress.getText().toString());
        bundle.putString("contact", edPrimaryNumber.getText().toString());
        bundle.putString("bloodgroup", mSelectedBloodGroup);
        bundle.putString("isValidate", String.valueOf(mIsVerified));
        // The coordinates are those loaded by setData or picked later, and 0.0 if neither
        // happened.
        bundle.putDouble("longitude",longitude);
        bundle.putDouble("latitude",latitude);
        JSONPostRequestResponse jsonPostRequestResponse=new JSONPostRequestResponse();
        // The picture is attached as a file under "profilepic" only when one was chosen in this
        // session.
        if (mBitmap != null) {
            HashMap<String, File> file = new HashMap<>();
            file.put("profilepic", CommonUtils.bitmapToFile(mBitmap));
            jsonPostRequestResponse.setAttachFileList(file);
        }
        // Request code 117 sends the reply to parseUserResponse.
        jsonPostRequestResponse.postJsonData("https://donorhub.example/api/webservices/updateUser?",117,EditModeHospitalActivity.this,bundle,EditModeHospitalActivity.this);
    }

    // Builds the JSON array of blood group quantities sent with the profile update
    private void setBloodGroupData() {
       // The order is fixed at A+, A-, B+, B-, AB+, AB-, O+, O-. For example, with A+ set to "5"
       // and every other field empty, the result starts
       // [{"Qty":5,"bloodgroup":"A+"},{"Qty":0,"bloodgroup":"A-"} and continues with a 0 entry for
       // each remaining group.
       mSelectedBloodGroup = new StringBuilder()
                .append("[")
                .append("{\"Qty\":").append(quantity(tvAPositive)).append(",\"bloodgroup\":\"A+\"},")
                .append("{\"Qty\":").append(quantity(tvANegative)).append(",\"bloodgroup\":\"A-\"},")
                .append("{\"Qty\":").append(quantity(tvBPositive)).append(",\"bloodgroup\":\"B+\"},")
                .append("{\"Qty\":").append(quantity(tvBNegative)).append(",\"bloodgroup\":\"B-\"},")
                .append("{\"Qty\":").append(quantity(tvABPositive)).append(",\"bloodgroup\":\"AB+\"},")
                .append("{\"Qty\":").append(quantity(tvABNegative)).append(",\"bloodgroup\":\"AB-\"},")
                .append("{\"Qty\":").append(quantity(tvOPositive)).append(",\"bloodgroup\":\"O+\"},")
                .append("{\"Qty\":").append(quantity(tvONegative)).append(",\"bloodgroup\":\"O-\"}")
                .append("]").toString();
    }

    // A quantity field as a JSON number: 0 when it is left empty
    private static String quantity(CustomEditText field) {
        // Only emptiness is checked, so any non-empty text, spaces included, is used as it stands.
        return field.getText().length() > 0 ? field.getText().toString() : "0";
    }

    @Override
    public void ErrorResponse(String message, int requestCode)
    {
        // Server or transport errors show the given message with the app name as the title.
        progress.dismiss();
        PopUtils.showAlertMessage(this, getString(R.string.app_name), message, null, false);
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int requestCode)
    {
        progress.dismiss();
        // The cases match the codes passed to postJsonData; any other code is ignored after the
        // progress dialog closes.
        switch (requestCode)
        {
            case 117:
                parseUserResponse(jsonObject);
                break;
            case 110:
                parseUserProfileResponse(jsonObject);
                break;
            case 120:
                parseChangePassword(jsonObject);
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void NoInternetConnection(String message) {
        progress.dismiss();
        // The shared no-internet string is shown instead of the message passed in.
        PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }

    private void parseUserResponse(JSONObject jsonObject)
    {
        if (jsonObject != null) {
            try {
                // The flag is compared as text, and "1" in any case counts as success.
                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                    // The dialog cannot be cancelled, so its OK button, which also finishes this
                    // activity, is the only way out.
                    final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_message);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
                    TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
                    TextView textBtnOk = (TextView) dialog.findViewById(R.id.textBtnOk);
                    TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
                    textMessage.setText(getString(R.string.profile_update_sucess));
                    if (!TextUtils.isEmpty(getString(R.string.app_name))) {
                        textTitle.setText(getString(R.string.app_name));
                    } else {
                        textTitle.setText(getString(R.string.app_name));
                    }
                    textBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();

                } else {
                    // A missing "errorMessage" key throws, and the catch below logs it without
                    // showing any alert.
                    PopUtils.showAlertMessage(this, "", jsonObject.getString("errorMessage"), null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds a ProfileDetailResponse from the server JSON and reuses setData to fill the form.
     */
    private void parseUserProfileResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.getString("success").equalsIgnoreCase("1"))
                {
                    JSONObject data = jsonObject.getJSONObject("data");
                    ProfileDetailResponse profileDetailResponse = new ProfileDetailResponse();
                    JSONArray array=data.getJSONArray("bloodgroup");
                    // Only a non-empty array is copied into bloodArrayString.
                    if (array.length()>0)
                    {
                        profileDetailResponse.bloodArrayString=array.toString();
                    }
                    profileDetailResponse.setUser_type(data.getInt("user_type"));
                    // The id comes from local storage, not the reply; a non-numeric id throws
                    // NumberFormatException and the profile is not applied.
                    int userId = Integer.parseInt(StorageUtils.getInstance(EditModeHospitalActivity.this).getUserId());
                    profileDetailResponse.setId(userId);
                    profileDetailResponse.setLname(data.getString("lname"));
                    profileDetailResponse.setFname(data.getString("fname"));
                    profileDetailResponse.setContact(data.getString("contact"));
                    profileDetailResponse.setAddress(data.getString("address"));
                    profileDetailResponse.setDob(data.getString("dob"));
                    profileDetailResponse.setEmail(data.getString("email"));
                    profileDetailResponse.setHeight(data.getString("height"));
                    profileDetailResponse.setWeight(data.getString("weight"));
                    // A fixed mask replaces the password, so setData shows the mask rather than
                    // any stored value.
                    profileDetailResponse.setPassword("********");
                    profileDetailResponse.setLast_donation_date(data.getString("last_donation_date"));
                    profileDetailResponse.setLast_donation_place(data.getString("last_donation_place"));
                    profileDetailResponse.setProfile_pic(data.getString("profile_pic"));
                    profileDetailResponse.setlatitude(data.getString("latitude"));
                    profileDetailResponse.setlongitude(data.getString("longitude"));
                    setData(profileDetailResponse);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void parseChangePassword(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            try
            {
                if (jsonObject.getString("success").equalsIgnoreCase("1"))
                {
                    // On success the stored user info is cleared and the login screen is opened,
                    // so the user must sign in again with the new password.
                    mStorageUtils.clearUserInfo(this);
                    CommonUtils.startNewActivity(this, LoginActivity.class, true, true);
                }
                else
                {
                    PopUtils.showAlertMessage(this, "", jsonObject.getString("errorMessage"), null, false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Both start at 0.0 and are set by setData or by a place pick, then sent with the update.
     */
    double latitude,longitude;
    /**
     * The value 1 is different from 101, 102, 103 and 1000, so the branches in onActivityResult do
     * not overlap.
     */
    int PLACE_PICKER_REQUEST = 1;
    /**
     * Holds the root view inflated in onCreate.
     */
    View view;
}
