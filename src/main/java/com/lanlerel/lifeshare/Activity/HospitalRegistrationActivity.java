/*
 * Drives a hospital sign-up screen. It collects a name, email, password, verified phone number,
 * map-picked location, address, per-blood-group quantities and an optional photo, then posts them
 * to a registration web service. On success it fetches the new user's details and then opens the
 * dashboard. Sign-ups made after a Facebook, Twitter or Google login are prefilled from stored
 * profile data and send the matching social ID. Focus-loss and pre-navigation checks only mark
 * fields with errors, while the submit check stops at the first failing field and blocks the
 * request. Phone verification and location come back through onActivityResult from separate
 * screens, and both web calls report through the IParseListener callbacks keyed by request code,
 * 102 for registration and 110 for the details fetch.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerel.lifeshare.BaseApplication;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view and as the parse listener for both web
 * calls, so onClick dispatches on view ID and SuccessResponse dispatches on request code.
 */
public class HospitalRegistrationActivity extends BaseActivity implements View.OnClickListener, IParseListener {
    private ImageView ivSelectHospitalImage;
    private ImageView ivHospitalImage;
    private EditText edHospitalName, edHospitalAddress;
    /**
     * Filled only from the place picker result, never typed into, so non-empty text here means
     * latitude and longitude were set at the same time.
     */
    private CustomTextView edHospitalLocation;
    private EditText edHospitalEmailID, edPrimaryNumber;
    /**
     * Quantity fields for the eight blood groups; their raw text is spliced into the JSON string
     * that setBloodGroupData builds.
     */
    private CustomEditText tvAPositive, tvANegative, tvBPositive, tvBNegative, tvONegative, tvOPositive, tvABPositive, tvABNegative;
    Button btnRegisterUser, btnCancel;

    private ProgressDialog progress;
    private EditText edHospitalPassword, edHospitalConPassword;
    /**
     * JSON array text built by setBloodGroupData just before the registration request and sent as
     * the bloodgroup field.
     */
    private String mSelectedBloodGroup;
    /**
     * Set only when the phone-number screen returns RESULT_OK; submit refuses to proceed while it
     * is false, and the value is also saved to storage and sent as isValidate.
     */
    private boolean mIsVerified = false;
    private StorageUtils mStorageUtils;
    private MarshMallowPermission marshMallowPermission;

    /**
     * Photo to upload, set by a camera or gallery result or, for social logins, by the stored
     * profile image finishing loading; when it is null no file is attached to the request.
     */
    private Bitmap mBitmap;
    private String mImagePath;
    /**
     * Read from the launching intent's usertype extra, 0 when absent; stored after success and
     * sent as user_type.
     */
    private int mUserType;
    private RelativeLayout rootLayout;
    View view;

    /**
     * Coordinates of the picked place, 0.0 until the place picker returns; sent with the
     * registration and saved to storage after success.
     */
    double longitude;
    double latitude;
    private ImageView showPassword, showConfirmPassword;

    /**
     * Image views made visible when the confirm-password field (lef) or the password field (lef1)
     * fails validation, and hidden when it passes.
     */
    ImageView lef, lef1;
    /**
     * Whether each password field currently shows plain text; flipped by the matching show/hide
     * button in onClick.
     */
    private boolean flagPassword = false;
    private boolean flagConfirmPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates the layout into the container supplied by BaseActivity, and the views must be
        // attached there before setReferences can find them with findViewById.
        view = inflater.inflate(R.layout.activity_hospital_register, container);

        // All views and listeners are wired before any permission prompt appears.
        doDefaults();
        // Runtime permission prompts are made only above API 22, the first level with runtime
        // permissions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setUpForMarshMallowPermissions();
        }
    }

    /**
     * Order matters: storage and permission helpers come first, then intent data, then view
     * lookups, since setClickListener, validateValues and setData all use the views that
     * setReferences finds.
     */
    private void doDefaults() {
        marshMallowPermission = new MarshMallowPermission(this);
        mStorageUtils = StorageUtils.getInstance(this);

        setTopBar();
        getIntentData();
        setReferences();
        setClickListener();
        validateValues();
        // For social logins the form is prefilled, but both branches then make the password fields
        // visible, so the GONE set inside setData does not last.
        if (mStorageUtils.getLoginType().equalsIgnoreCase("fb") ||
                mStorageUtils.getLoginType().equalsIgnoreCase("twitter") ||
                mStorageUtils.getLoginType().equalsIgnoreCase("gPlus")) {
            setData();
            edHospitalPassword.setVisibility(View.VISIBLE);
            edHospitalConPassword.setVisibility(View.VISIBLE);
        } else {
            edHospitalPassword.setVisibility(View.VISIBLE);
            edHospitalConPassword.setVisibility(View.VISIBLE);
        }

    }

    private void setTopBar() {
        setToolbarTitle("Registration");
        showBackArrow(false);
        hideNotificationBar(true);
    }

    private void getIntentData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // A missing intent leaves mUserType at its default of 0, the same result as a missing
            // extra.
            mUserType = mIntent.getIntExtra("usertype", 0);
        }
    }

    private void setReferences() {
        lef = (ImageView) findViewById(R.id.lef);
        lef1 = (ImageView) findViewById(R.id.lef1);
        rootLayout = (RelativeLayout) findViewById(R.id.rlParent);
        ivSelectHospitalImage = (ImageView) findViewById(R.id.imgSelectHospitalImage);
        ivHospitalImage = (ImageView) findViewById(R.id.imgHospitalImage);
        edHospitalName = (EditText) findViewById(R.id.edHospitalName);
        edHospitalEmailID = (EditText) findViewById(R.id.edHospitalEmailID);
        edHospitalPassword = (EditText) findViewById(R.id.edHospitalPassword);
        // Both password fields start masked; the show/hide buttons in onClick switch between this
        // input type and a plain-text one.
        edHospitalPassword
                .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        edHospitalConPassword = (EditText) findViewById(R.id.edHospitalConPassword);
        edHospitalConPassword
                .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        edHospitalAddress = (EditText) findViewById(R.id.edHospitalAddress);
        edHospitalLocation = (CustomTextView) findViewById(R.id.edHospitalLocation);
        tvAPositive = (CustomEditText) findViewById(R.id.tvAPositive);
        tvANegative = (CustomEditText) findViewById(R.id.tvANegative);
        tvBPositive = (CustomEditText) findViewById(R.id.tvBPositive);
        tvBNegative = (CustomEditText) findViewById(R.id.tvBNegative);
        tvOPositive = (CustomEditText) findViewById(R.id.tvOPositive);
        tvONegative = (CustomEditText) findViewById(R.id.tvONegative);
        tvABPositive = (CustomEditText) findViewById(R.id.tvABPositive);
        tvABNegative = (CustomEditText) findViewById(R.id.tvABNegative);
        edPrimaryNumber = (EditText) findViewById(R.id.edUserPrimaryContact);
        btnRegisterUser = (Button) findViewById(R.id.btnSubmitHospitalRegistration);
        btnCancel = (Button) findViewById(R.id.btnCancelHospitalRegistration);
        edHospitalName = (EditText) findViewById(R.id.edHospitalName);
        edHospitalEmailID = (EditText) findViewById(R.id.edHospitalEmailID);
        showPassword = (ImageView) findViewById(R.id.btnshowPassword);
        showPassword.setBackgroundResource(R.drawable.ic_show_password);
        showConfirmPassword = (ImageView) findViewById(R.id.btnshowConfirmPassword);
        showConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
        // One non-cancelable progress dialog is shared by both web calls: shown before each
        // request and dismissed in every IParseListener callback.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);


        edHospitalPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.d("login", "onTextChanged: " + s.length());


                // An empty field hides both the error image and the toggle. A non-empty field
                // shows the toggle, and shows lef1 only while an error from an earlier validation
                // is still set on the field.
                if (s.length() != 0) {

                    if (edHospitalPassword.getError() == null && edHospitalPassword.getText().length() != 0) {
                        lef1.setVisibility(View.GONE);
                        showPassword.setVisibility(View.VISIBLE);
                    } else {
                        lef1.setVisibility(View.VISIBLE);
                        showPassword.setVisibility(View.VISIBLE);

                    }
                } else {
                    lef1.setVisibility(View.GONE);
                    showPassword.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edHospitalConPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("login", "onTextChanged: " + s.length());


                // Same rule as the password watcher, using lef for the confirm field's error
                // image.
                if (s.length() != 0) {
                    if (edHospitalConPassword.getError() == null && edHospitalConPassword.getText().length() != 0) {
                        lef.setVisibility(View.GONE);
                        showConfirmPassword.setVisibility(View.VISIBLE);
                    } else {
                        lef.setVisibility(View.VISIBLE);
                        showConfirmPassword.setVisibility(View.VISIBLE);

                    }
                    showConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    lef.setVisibility(View.GONE);
                    showConfirmPassword.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Click listeners on the phone field and the location view make a tap open the verification
     * and place-picker screens handled in onClick.
     */
    private void setClickListener() {
        btnRegisterUser.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivSelectHospitalImage.setOnClickListener(this);
        edPrimaryNumber.setOnClickListener(this);
        edHospitalLocation.setOnClickListener(this);
        showPassword.setOnClickListener(this);
        showConfirmPassword.setOnClickListener(this);

    }

    /**
     * Each request is made only when its check reports the permission missing, so repeat launches
     * do not prompt again once it is granted.
     */
    private void setUpForMarshMallowPermissions() {
        if (!marshMallowPermission.checkPermissionForCamera())
            marshMallowPermission.requestPermissionForCamera();

        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        }

        if (!marshMallowPermission.checkPermissionForReadExternalStorage()) {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }
    }

    /**
     * Prefills email and name from the stored social profile and, when a profile image URL is
     * stored, loads it so that mBitmap holds it for upload.
     */
    private void setData() {

        edHospitalPassword.setVisibility(View.GONE);
        edHospitalConPassword.setVisibility(View.GONE);
        edHospitalEmailID.setText(mStorageUtils.getEmailId());
        edHospitalName.setText(mStorageUtils.getFirstName());

        if (!TextUtils.isEmpty(StorageUtils.getInstance(this).getProfileImage())) {
            BaseApplication
                    .getImageLoaderInstance()
                    .displayImage(StorageUtils.getInstance(this).getProfileImage(), ivHospitalImage,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    // Keeping the loaded bitmap means the social profile picture
                                    // is uploaded as profilepic unless the user picks another
                                    // photo.
                                    mBitmap = loadedImage;
                                    ivHospitalImage.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            }
                    );
        }
    }

    /*
    * Method to define click of views
    * */
    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every action, including those that launch other screens.
        CommonUtils.hideKeyboard(this, view);
        switch (view.getId()) {
            case R.id.btnCancelHospitalRegistration:
                finish();
                break;
            case R.id.btnSubmitHospitalRegistration:
                validateHospitalRegistration();
                break;
            case R.id.btnshowPassword:
                // The first press shows the password as plain text with suggestions turned off;
                // the next press restores the masked type and icon.
                if (!flagPassword) {

                    flagPassword = true;
                    showPassword.setBackgroundResource(R.drawable.ic_hide_password);
                    edHospitalPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


                } else {
                    flagPassword = false;
                    showPassword.setBackgroundResource(R.drawable.ic_show_password);
                    edHospitalPassword
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                }
                break;
            case R.id.btnshowConfirmPassword:

                // Same toggle for the confirm field, tracked by its own flag so the two fields
                // switch independently.
                if (!flagConfirmPassword) {

                    flagConfirmPassword = true;
                    showConfirmPassword.setBackgroundResource(R.drawable.ic_hide_password);
                    edHospitalConPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


                } else {
                    flagConfirmPassword = false;
                    showConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
                    edHospitalConPassword
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                }


                break;
            case R.id.imgSelectHospitalImage:
                choosePhoto();
                break;
            case R.id.edUserPrimaryContact:
                // Marks email and both password fields before leaving so their errors show on
                // return; navigation happens whether or not they pass.
                validateWhenFocusChanges();
                // The verification screen's result arrives in onActivityResult under request code
                // 1000.
                startActivityForResult(new Intent(this, PrimaryPhoneNumberActivity.class), 1000);
                break;
            case R.id.edHospitalLocation:
                validateWhenFocusChanges();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // If Play services are missing or need repair, the exception is only printed
                    // and no picker opens.
                    startActivityForResult(builder.build(HospitalRegistrationActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /*
        * Method to choose image from camera or gallery
     */

    private void choosePhoto() {
        // The camera result comes back as request code 101 and the gallery result as 102, both
        // handled in onActivityResult.
        PopUtils.showImagePickerDialog(HospitalRegistrationActivity.this, new IPopUpCamera() {
            @Override
            public void btnCameraClicked() {
                CommonUtils.cameraClick(HospitalRegistrationActivity.this, 101);
            }

            @Override
            public void btnChooseExistClicked() {
                CommonUtils
                        .chooseClick(HospitalRegistrationActivity.this, 102);
            }
        });
    }

    /**
     * Request code for the place picker; it stays distinct from 101, 102, 103 and 1000, which
     * onActivityResult also handles.
     */
    int PLACE_PICKER_REQUEST = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch runs inside one try, so a failure in the picker, the geocoder or bitmap
        // decoding is only printed and the screen stays as it was.
        try {
            if (requestCode == PLACE_PICKER_REQUEST) {
                if (resultCode == RESULT_OK) {
                    Place place = PlacePicker.getPlace(data, this);
                    LatLng latLng = place.getLatLng();
                    this.latitude = latLng.latitude;
                    this.longitude = latLng.longitude;

                    Log.d("lat long value", "hospital register screen " + latitude + " " + longitude);

                    // Reverse-geocodes the picked point to at most one address and shows its
                    // sub-locality. It falls back to the place name when the sub-locality is null
                    // or the text null, when no address comes back, or when the geocoder throws
                    // IOException.
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    try {
                        List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                        if (addressList != null && addressList.size() != 0) {
                            Log.d("address", "not null " + addressList.get(0));
                            String add = addressList.get(0).getSubLocality();
                            if (add != null && !add.equals("null")) {
                                edHospitalLocation.setText(add);
                            } else {
                                edHospitalLocation.setText(place.getName());

                            }

                        } else {
                            edHospitalLocation.setText(place.getName());
                            Log.d("address", "null ");
                        }
                    } catch (IOException e) {
                        Log.d("address", "io exception ");
                        edHospitalLocation.setText(place.getName());


                    }
                    Log.d("latlong", "value " + latitude + " " + longitude);
                }
            }
            // Phone verified: the flag is saved to storage, and the number stored by the
            // verification screen is copied into the field.
            if (requestCode == 1000 && resultCode == RESULT_OK) {
                mIsVerified = true;
                mStorageUtils.setIsUserContactVerified(mIsVerified);
                edPrimaryNumber.setText(StorageUtils.getInstance(this).getUserContactNumber());
            }

            // Results for codes 1 and 1000 also reach this switch and fall to default, which only
            // logs.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 101:
                        // Camera case: reads the full-size image from the shared capture URI kept
                        // in CommonUtils; unlike the other cases it is not resized.
                        Uri mCameraUri = CommonUtils.IMAGE_CAPTURE_URI;
                        if (mCameraUri != null) {
                            mImagePath = mCameraUri.getPath();
                            mBitmap = MediaStore.Images.Media
                                    .getBitmap(getContentResolver(), mCameraUri);
                            ivHospitalImage.setImageBitmap(mBitmap);
                        }
                        break;

                    case 102:
                        if (data != null) {
                            Uri mImageCaptureUri = data.getData();
                            if (mImageCaptureUri != null) {
                                // Gallery case: resolves the picked content URI to a file path
                                // through the MediaStore DATA column, then loads a resized bitmap
                                // from that path. The finally block closes the cursor even if
                                // decoding throws.
                                Cursor cursor = getContentResolver().query(mImageCaptureUri,
                                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                if (cursor != null) {
                                    try {
                                        cursor.moveToFirst();
                                        mImagePath = cursor.getString(0);
                                        mBitmap = CommonUtils.getResizeImage(HospitalRegistrationActivity.this,
                                                ScalingUtilities.ScalingLogic.FIT, true, mImagePath,
                                                2);
                                        if (mBitmap != null) {
                                            ivHospitalImage.setImageBitmap(mBitmap);
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                        break;
                    case 103:
                        if (data != null) {
                            Uri mImageCaptureUri = data.getData();
                            // Resolves the path through FileUtils instead of a MediaStore query,
                            // then resizes it the same way as the gallery case.
                            mImagePath = FileUtils.getPath(this, mImageCaptureUri);
                            mBitmap = CommonUtils.getResizeImage(HospitalRegistrationActivity.this,
                                    ScalingUtilities.ScalingLogic.FIT, true, mImagePath, 2);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs focus-loss checks; each runs only when its field loses focus and only sets or
     * clears errors, never blocking submission or navigation.
     */
    private void validateValues() {
        edHospitalEmailID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    Log.d("email id", "focus" + b);
                    // The email rule is non-empty first, then well-formed, and a passing value
                    // clears any earlier error.
                    if (edHospitalEmailID.getText().length() <= 0) {
                        edHospitalEmailID.setError("Please enter email ID");
                    } else if (!CommonUtils.isValidEmail(edHospitalEmailID.getText().toString())) {
                        edHospitalEmailID.setError("Please enter valid email ID");
                    } else {
                        edHospitalEmailID.setError(null);
                    }
                }
            }
        });

        edHospitalPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (edHospitalPassword.getText().length() <= 0) {
                        edHospitalPassword.setError("Please enter password");
                        lef1.setVisibility(View.VISIBLE);
                    } else if (edHospitalPassword.getText().length() < 8) {
                        edHospitalPassword.setError("Password should be minimum of 8 characters");
                        lef1.setVisibility(View.VISIBLE);
                    } else {
                        edHospitalPassword.setError(null);
                        lef1.setVisibility(View.GONE);
                    }
                }
            }
        });

        edHospitalConPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (edHospitalConPassword.getText().length() <= 0) {
                        edHospitalConPassword.setError("Please confirm your password");
                        lef.setVisibility(View.VISIBLE);
                    } else if (!edHospitalPassword.getText().toString().equals(edHospitalConPassword.getText().toString())) {
                        edHospitalConPassword.setError("Password doesn't match");
                        lef.setVisibility(View.VISIBLE);
                    } else {
                        edHospitalConPassword.setError(null);
                        lef.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Runs the same three checks as the focus listeners, together and unconditionally, so every
     * failing field is marked at once without stopping.
     */
    private void validateWhenFocusChanges() {
        if (edHospitalEmailID.getText().length() <= 0) {
            edHospitalEmailID.setError("Please enter email ID");
        } else if (!CommonUtils.isValidEmail(edHospitalEmailID.getText().toString())) {
            edHospitalEmailID.setError("Please enter valid email ID");
        } else {
            edHospitalEmailID.setError(null);
        }
        if (edHospitalPassword.getText().length() <= 0) {
            edHospitalPassword.setError("Please enter password");
            lef1.setVisibility(View.VISIBLE);
        } else if (edHospitalPassword.getText().length() < 8) {
            edHospitalPassword.setError("Password should be minimum of 8 characters");
            lef1.setVisibility(View.VISIBLE);
        } else {
            edHospitalPassword.setError(null);
            lef1.setVisibility(View.GONE);
        }

        if (edHospitalConPassword.getText().length() <= 0) {
            edHospitalConPassword.setError("Please confirm your password");
            lef.setVisibility(View.VISIBLE);
        } else if (!edHospitalPassword.getText().toString().equals(edHospitalConPassword.getText().toString())) {
            edHospitalConPassword.setError("Password doesn't matche");
            lef.setVisibility(View.VISIBLE);
        } else {
            edHospitalConPassword.setError(null);
            lef.setVisibility(View.GONE);
        }
    }

    /**
     * Checks fields in screen order, and the first failure sets its error and returns, so each
     * press shows at most one new error. Only when every check passes are the blood-group JSON
     * built and the request sent.
     */
    private void validateHospitalRegistration() {
        if (edHospitalName.getText().length() <= 0) {
            edHospitalName.setError("Please enter hospital name");
            return;
        } else {
            edHospitalName.setError(null);
        }

        if (edHospitalEmailID.getText().length() <= 0) {
            edHospitalEmailID.setError("Please enter email ID");
            return;
        } else if (!CommonUtils.isValidEmail(edHospitalEmailID.getText().toString())) {
            edHospitalEmailID.setError("Please enter valid email ID");
            return;
        } else {
            edHospitalEmailID.setError(null);
        }

        if (edHospitalPassword.getText().length() <= 0) {
            edHospitalPassword.setError("Please enter password");
            lef1.setVisibility(View.VISIBLE);
            return;
        } else if (edHospitalPassword.getText().length() < 8) {
            edHospitalPassword.setError("Password should be minimum of 8 characters");
            lef1.setVisibility(View.VISIBLE);
            return;
        } else {
            edHospitalPassword.setError(null);
            lef1.setVisibility(View.GONE);
        }

        if (edHospitalConPassword.getText().length() <= 0) {
            edHospitalConPassword.setError("Please confirm your password");
            lef.setVisibility(View.VISIBLE);
            return;
        } else if (!edHospitalPassword.getText().toString().equals(edHospitalConPassword.getText().toString())) {
            edHospitalConPassword.setError("Passwords doesn't matches");
            edHospitalPassword.setError("Passwords doesn't matches");
            lef.setVisibility(View.VISIBLE);
            return;
        } else {
            edHospitalConPassword.setError(null);
            lef.setVisibility(View.GONE);
        }

        // Verification comes only from the phone screen's OK result, so text typed into the phone
        // field does not pass this check.
        if (!mIsVerified) {
            Toast.makeText(getApplicationContext(), "Please enter phone number", Toast.LENGTH_LONG).show();
            return;
        }

        // The location text is set only by the place picker, so passing this check also means
        // coordinates were picked.
        if (edHospitalLocation.getText().length() <= 0) {
            edHospitalLocation.setError("Please enter hospital Location");
            return;
        } else {
            edHospitalLocation.setError(null);
        }

        if (edHospitalAddress.getText().length() <= 0) {
            edHospitalAddress.setError("Please enter hospital address");
            return;
        } else {
            edHospitalAddress.setError(null);
        }

        setBloodGroupData();
        requestForRegisterHospital();
    }

    /**
     * Gathers the form into a Bundle for JSONPostRequestResponse; the reply comes back through
     * SuccessResponse or ErrorResponse with request code 102.
     */
    private void requestForRegisterHospital() {
        progress.show();
        Bundle mBundle = new Bundle();
        mBundle.putString("user_type", String.valueOf(mUserType));
        // Adds the ID that matches the social login type; other login types add none of these
        // keys.
        if (mStorageUtils.getLoginType().equalsIgnoreCase("fb")) {
            mBundle.putString("fbId", mStorageUtils.getFaceBookId());
        } else if (mStorageUtils.getLoginType().equalsIgnoreCase("twitter")) {
            mBundle.putString("twitterId", mStorageUtils.getTwitterId());
        } else if (mStorageUtils.getLoginType().equalsIgnoreCase("gPlus")) {
            mBundle.putString("googleId", mStorageUtils.getGPlusId());
        }
        mBundle.putString("fname", edHospitalName.getText().toString());
        mBundle.putString("email", edHospitalEmailID.getText().toString());
        mBundle.putString("password", edHospitalPassword.getText().toString());
        mBundle.putString("address", edHospitalAddress.getText().toString());
        mBundle.putString("contact", edPrimaryNumber.getText().toString());
        mBundle.putString("bloodgroup", mSelectedBloodGroup);
        // This is always true here, since validateHospitalRegistration returns early while the
        // phone is unverified.
        mBundle.putString("isValidate", String.valueOf(mIsVerified));
        mBundle.putDouble("longitude", this.longitude);
        mBundle.putDouble("latitude", this.latitude);

        JSONPostRequestResponse mPostRequestResponse = new JSONPostRequestResponse();
        // A present bitmap is written to a file through CommonUtils.bitmapToFile and attached
        // under profilepic instead of sent as a plain field.
        if (mBitmap != null) {
            HashMap<String, File> param = new HashMap<>();
            param.put("profilepic", CommonUtils.bitmapToFile(mBitmap));
            mPostRequestResponse.setAttachFileList(param);
        } else {
            mBundle.putString("profilepic", "");
        }

        mPostRequestResponse.postJsonData("https://registry.example/api/webservices/registerUser?",
                102, this, mBundle, this);
    }

    /**
     * Builds the JSON array by string concatenation in the fixed order A+, A-, B+, B-, AB+, AB-,
     * O+, O-. Quantities go in unquoted as raw values: with 5 in the A+ field, the first element
     * reads {"Qty":5,"bloodgroup":"A+"}.
     */
    private void setBloodGroupData() {
        String bloodGroupData = "[{\"Qty\":" + tvAPositive.getText().toString() + ",\"bloodgroup\":\"A+\"},";
        bloodGroupData += "{\"Qty\":" + tvANegative.getText().toString() + ",\"bloodgroup\":\"A-\"},";
        bloodGroupData += "{\"Qty\":" + tvBPositive.getText().toString() + ",\"bloodgroup\":\"B+\"},";
        bloodGroupData += "{\"Qty\":" + tvBNegative.getText().toString() + ",\"bloodgroup\":\"B-\"},";
        bloodGroupData += "{\"Qty\":" + tvABPositive.getText().toString() + ",\"bloodgroup\":\"AB+\"},";
        bloodGroupData += "{\"Qty\":" + tvABNegative.getText().toString() + ",\"bloodgroup\":\"AB-\"},";
        bloodGroupData += "{\"Qty\":" + tvOPositive.getText().toString() + ",\"bloodgroup\":\"O+\"},";
        bloodGroupData += "{\"Qty\":" + tvONegative.getText().toString() + ",\"bloodgroup\":\"O-\"}]";
        mSelectedBloodGroup = bloodGroupData;
    }

    @Override
    public void ErrorResponse(String result, int requestCode) {
        progress.dismiss();
        // A failed details fetch (110) still offers the dashboard because registration already
        // succeeded; a failed registration (102) shows the message with no follow-up action.
        PopUtils.showAlertMessage(HospitalRegistrationActivity.this, getString(R.string.app_name), result, requestCode == 110 ? openDashboard : null, false);
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        progress.dismiss();
        // Codes match those passed to postJsonData, 102 for registration and 110 for the details
        // fetch, and the progress dialog is dismissed before either is parsed.
        switch (requestCode) {
            case 102:
                parseUserResponse(response);
                break;
            case 110:
                parseUserProfileResponse(response);
                break;
        }
    }

    @Override
    public void NoInternetConnection(String result) {
        progress.dismiss();
        // The dashboard is offered only once a user ID is stored, which happens in the success
        // dialog's OK handler before the details fetch.
        PopUtils.showAlertMessage(HospitalRegistrationActivity.this, getString(R.string.app_name), getString(R.string.no_internet_connection),
                TextUtils.isEmpty(mStorageUtils.getUserId()) ? null : openDashboard, false);
    }

    // after registering, the dashboard opens once the new user's details have come back or failed
    private final View.OnClickListener openDashboard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonUtils.startNewActivity(HospitalRegistrationActivity.this, DashboardActivity.class, true, true);
        }
    };

    /**
     * Reads the registration reply by its success field. A value of 1 shows a modal thank-you
     * dialog, and 100 clears both password fields and toasts the server's errorMessage. Any other
     * value shows errorMessage in an alert, and parse failures are only printed.
     */
    private void parseUserResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("success").equalsIgnoreCase("1")) {
                    final Dialog dialog = new Dialog(HospitalRegistrationActivity.this, R.style.AlertDialogCustom);
                    // The dialog can be left only through its OK button, which drives the next
                    // step of the flow.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_message);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
                    TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
                    TextView textBtnOk = (TextView) dialog.findViewById(R.id.textBtnOk);
                    TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
                    textMessage.setText("Thankyou for registering with us");
                    if (!TextUtils.isEmpty(getString(R.string.app_name))) {
                        textTitle.setText(getString(R.string.app_name));
                    } else
                        textTitle.setText(getString(R.string.app_name));
                    textBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Old stored user data is cleared first, so the ID, type and
                            // coordinates set just after, taken from this reply, are the values
                            // that remain.
                            mStorageUtils.clearUserInfo(HospitalRegistrationActivity.this);
                            try {
                                mStorageUtils.setUserId(response.getString("userId"));
                                mStorageUtils.setUserType(String.valueOf(mUserType));
                                mStorageUtils.setUserLattitude(String.valueOf(latitude));
                                mStorageUtils.setUserLongitude(String.valueOf(longitude));

                                // Starts the details fetch, whose reply arrives as request code
                                // 110.
                                callWsProfileView(response.getString("userId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("latlong from pref", "value " + mStorageUtils.getUserLattitude() + " " + mStorageUtils.getUserLongitude());
                        }
                    });
                    dialog.show();
                } else if (response.getString("success").equalsIgnoreCase("100")) {

                    edHospitalPassword.setText("");
                    edHospitalConPassword.setText("");
                    Toast.makeText(HospitalRegistrationActivity.this, response.getString("errorMessage"), Toast.LENGTH_LONG).show();
                } else {
                    PopUtils.showAlertMessage(HospitalRegistrationActivity.this, "",
                            response.getString("errorMessage"), null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the shared progress dialog again; the listener callbacks dismiss it.
     */
    private void callWsProfileView(String mUserId) {
        progress.show();
        Bundle mBundle = new Bundle();
        mBundle.putString("userId", mUserId);
        JSONPostRequestResponse mPostRequestResponse = new JSONPostRequestResponse();
        mPostRequestResponse.postJsonData("https://registry.example/api/webservices/userDetail?", 110,
                this, mBundle, this);
    }

    /**
     * On success 1, copies the data object into a ProfileDetailResponse and stores the first name.
     * The dashboard call sits after the try block, so it runs whether the reply succeeded, failed
     * or threw while parsing.
     */
    private void parseUserProfileResponse(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("success").equalsIgnoreCase("1")) {
                    JSONObject data = response.getJSONObject("data");
                    ProfileDetailResponse profileDetail = new ProfileDetailResponse();
                    // The ID comes from storage, set in the success dialog's handler; a
                    // non-numeric value throws NumberFormatException, which the catch below
                    // absorbs.
                    profileDetail.setId(Integer.parseInt(StorageUtils.getInstance(HospitalRegistrationActivity.this).getUserId()));
                    profileDetail.setFname(data.getString("fname"));
                    profileDetail.setContact(data.getString("contact"));
                    profileDetail.setAddress(data.getString("address"));
                    profileDetail.setDob(data.getString("dob"));
                    profileDetail.setEmail(data.getString("email"));
                    profileDetail.setHeight(data.getString("height"));
                    profileDetail.setWeight(data.getString("weight"));
                    profileDetail.setPassword(data.getString("password"));
                    profileDetail.setLast_donation_date(data.getString("last_donation_date"));
                    profileDetail.setLast_donation_place(data.getString("last_donation_place"));
                    profileDetail.setProfile_pic(data.getString("profile_pic"));
                    profileDetail.setlatitude(data.getString("latitude"));
                    profileDetail.setlongitude(data.getString("longitude"));

                    // Any key missing from data throws JSONException before this line, so the
                    // first name is stored only when every read above succeeds.
                    mStorageUtils.setFirstName(data.getString("fname"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.startNewActivity(HospitalRegistrationActivity.this, DashboardActivity.class, true, true);
    }
}
