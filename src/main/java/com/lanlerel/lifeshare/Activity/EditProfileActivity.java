/*
 * Lets a signed-in user edit their donor profile and send the changes to a web service. onCreate
 * calls doDefaults, which wires the views, date pickers, listeners and list data, then copies the
 * ProfileDetailResponse passed in the launching intent into them. Child screens (place picker,
 * phone verification, gallery, camera) report back through onActivityResult, which updates the
 * shared fields latitude, longitude, mBitmap, mImagePath and mIsVerified. Submit validates the
 * form and posts it with request code 117, and a password change posts with code 120. Both answers
 * return through the IParseListener callbacks, and each callback first dismisses the shared
 * progress dialog.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerel.lifeshare.Adapter.BloodGroupAdapter;
import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Common.CustomButton;
import com.lanlerel.lifeshare.Common.CustomEditText;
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
import com.lanlerel.lifeshare.listners.BloodGroupSelectedListner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener, network callback and blood-group selection callback, so taps,
 * server answers and adapter selections are all handled by methods of this class.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener,IParseListener,BloodGroupSelectedListner{
    CustomButton btnChangePassword,btnChangeLocation;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;
    Spinner spHeight;
    private CustomEditText mEdtFirstName,mEdtEmailId,mEdtPassword,mEdtLocation,mEdtDateOfBirth,mEdtWeight,mEdtLastDonatationdDate,mEdtLastDontaedPlace,mEditUserAddress,mEdtPrimaryContact;
    private CustomButton submit,cancel;
    /**
     * Coordinates sent with the update. setData parses them from the profile strings, and a
     * place-picker result overwrites them.
     */
    double latitude,longitude;
    ArrayList<String> arr_height,arr_bloodGroup;
    private RecyclerView mSpBloodGroup;
    /**
     * Both start null. mSelectedHeight is set by the height spinner's selection listener and
     * mSelectedBloodGroup only by selectedPosition, so the update falls back to the profile's
     * blood group when no group was tapped.
     */
    private String mSelectedHeight,mSelectedBloodGroup ;
    private BloodGroupAdapter blood_group_adapter;
    /**
     * One non-cancelable dialog shared by both network requests. It is shown before each post and
     * dismissed in each listener callback.
     */
    private ProgressDialog progress;
    private MarshMallowPermission marshMallowPermission;
    /**
     * Non-null only after an image is picked or captured. When set, requestForUpdateUserDetails
     * turns it into a file and attaches it as profilepic.
     */
    private Bitmap mBitmap;
    private String mImagePath;
    CircleImageView mIvUserProfile;
    ImageView ivSelectUserImage;
    View view;
    LinearLayout imgEditPhoneNumber;
    private DatePickerDialog lastDonatedDatePickerDialog;

    private StorageUtils mStorageUtils;

    //Member Variable to maintain phone number verification
    private boolean mIsVerified = false;
    /**
     * Raw yyyy-MM-dd value of the last donation date for the request. It is kept apart from the
     * field text, which holds the CommonUtils.setYearToDate form or NA.
     */
    private String lastDonationDateString;

    //Place Picker request code
    int PLACE_PICKER_REQUEST = 1;

    /**
     * Read by setData to fill the form, and again at submit time as the blood-group fallback.
     */
    ProfileDetailResponse profileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container supplied by BaseActivity instead of being set
        // with setContentView, so the findViewById calls in setReferences only succeed after this
        // line.
        view = LayoutInflater.from(this).inflate(R.layout.activity_edit_profile, container);

        doDefaults();
        Log.d("edit profile activity","oncreate");
        // Runtime permission requests are needed only from API 23 upward, that is, above
        // LOLLIPOP_MR1.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            setUpForMarshMallowPermissions();
        }
    }

    /**
     * Order matters. getBundleData runs before setData, setReferences runs before anything that
     * touches views, and bindSpinnerData runs before setData, because setData looks up positions
     * in arr_height and arr_bloodGroup and writes into blood_group_adapter.
     */
    private void doDefaults(){
        mStorageUtils = StorageUtils.getInstance(this);
        marshMallowPermission = new MarshMallowPermission(this);
        arr_bloodGroup = new ArrayList<>();
        arr_height = new ArrayList<>();
        setTopBar();
        getBundleData();
        setReferences();
        setDatePickers();
        setClickListeners();
        bindSpinnerData();
        setData();
    }

    private void getBundleData(){
        // Requires the launching intent to carry a ProfileDetailResponse under the key data.
        // Without extras getExtras returns null and this line throws.
        profileData = (ProfileDetailResponse)getIntent().getExtras().getSerializable("data");
        Log.d("profile data","data "+profileData.getBloodGroup());
    }

    private void setTopBar(){
        setToolbarTitle("EDIT PROFILE");
        showBackArrow(false);
        hideNotificationBar(true);
    }

    private void setReferences(){
        btnChangePassword = (CustomButton) findViewById(R.id.btnChangePassword);
        btnChangeLocation = (CustomButton) findViewById(R.id.btnChangeLocation);
        mEdtFirstName = (CustomEditText) findViewById(R.id.edEditFName);
        mEdtEmailId = (CustomEditText) findViewById(R.id.edEditEmailID);
        mEdtPassword = (CustomEditText) findViewById(R.id.edEditPassword);
        mEdtLocation = (CustomEditText) findViewById(R.id.edEditLocation);
        mEdtDateOfBirth = (CustomEditText) findViewById(R.id.edEditDOB);
        mEdtWeight = (CustomEditText) findViewById(R.id.edEditWeight);
        spHeight = (Spinner) findViewById(R.id.spEditHeight);
        mEdtLastDonatationdDate = (CustomEditText) findViewById(R.id.edEditLastDonationDate);
        mEdtLastDontaedPlace = (CustomEditText) findViewById(R.id.edEditLastDonationPlace);
        mEditUserAddress = (CustomEditText) findViewById(R.id.edEditUserAddress);
        mEdtPrimaryContact = (CustomEditText) findViewById(R.id.edEditPrimaryContactNumber);
        imgEditPhoneNumber = (LinearLayout) findViewById(R.id.imgEditPhoneNumber);

        mIvUserProfile = (CircleImageView) findViewById(R.id.ivProfile);
        ivSelectUserImage = (ImageView) findViewById(R.id.imgSelectUserImage);

        submit = (CustomButton) findViewById(R.id.btnSubmitEditProfile);
        cancel = (CustomButton) findViewById(R.id.btnCancelEditProfile);

        mSpBloodGroup = (RecyclerView) findViewById(R.id.spProfileBloodGroup);

        // The blood-group choices are laid out as a horizontal scrolling row in a RecyclerView.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        mSpBloodGroup.setLayoutManager(mLinearLayoutManager);
        mSpBloodGroup.setHasFixedSize(false);


        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);

        // Returning false leaves the touch to the spinner so it still opens. The listener only
        // hides the keyboard first.
        spHeight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(EditProfileActivity.this);
                return false;
            }
        });

    }

    private void bindSpinnerData() {
        // CommonUtils fills both lists in place. These same list instances back the two adapters,
        // so positions reported by the adapters index straight into them.
        CommonUtils.setHeightSpinnerData(arr_height);
        CommonUtils.setBloodGroupSpinnerData(arr_bloodGroup);

        ArrayAdapter<String> dataHeight = new ArrayAdapter<String>(EditProfileActivity.this, R.layout.spinner_item, arr_height);

        spHeight.setAdapter( dataHeight );
        // Each selection stores the chosen text, and that text is what requestForUpdateUserDetails
        // sends as height.
        spHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Height Value: ", arr_height.get(position));
                mSelectedHeight = arr_height.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("Height Value: ", "Noting Selected");
            }
        });

        // The adapter gets this activity as its listener and reports taps through
        // selectedPosition.
        blood_group_adapter = new BloodGroupAdapter(EditProfileActivity.this, arr_bloodGroup,this);

        mSpBloodGroup.setAdapter(blood_group_adapter);

    }



    private void setDatePickers() {

        // One formatter is shared by both pickers. Its yyyy-MM-dd output is what
        // userAgeVerification parses and what lastDonationDateString stores.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Both dialogs open on the date at construction time and share this Calendar, so each
        // onDateSet overwrites the same instance before formatting it.
        final Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(EditProfileActivity.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar.set(year, monthOfYear, dayOfMonth);

                Log.d("Edit text", "formated dob" +dateFormatter.format(newCalendar.getTime()));

                // The date of birth reaches the field only when the age check passes. Otherwise
                // the field keeps its previous text and a toast is shown.
                if(userAgeVerification(dateFormatter.format(newCalendar.getTime()))){
                    mEdtDateOfBirth.setText(CommonUtils.setYearToDate(dateFormatter.format(newCalendar.getTime())));
                } else{

                    Toast.makeText(getApplicationContext(), "You need to be at least 17 years old to register", Toast.LENGTH_SHORT).show();

                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        lastDonatedDatePickerDialog = new DatePickerDialog(EditProfileActivity.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar.set(year, monthOfYear, dayOfMonth);
                mEdtLastDonatationdDate.setText(CommonUtils.setYearToDate(dateFormatter.format(newCalendar.getTime())));
                // The raw form is kept separately because the field shows the display form from
                // setYearToDate, which is not what the request sends.
                lastDonationDateString = dateFormatter.format(newCalendar.getTime());
                Log.d("Edit text", "formated lastdate" +dateFormatter.format(newCalendar.getTime()));

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        // Builds an upper bound at the end of today, so neither picker offers a date after today.
        Calendar maxDateCalendar = Calendar.getInstance();

        int mDate = maxDateCalendar.get(Calendar.DATE);
        int mMonth = maxDateCalendar.get(Calendar.MONTH);
        int mYear = maxDateCalendar.get(Calendar.YEAR);

        maxDateCalendar.set(Calendar.DATE,mDate);
        maxDateCalendar.set(Calendar.MONTH,mMonth);
        maxDateCalendar.set(Calendar.YEAR,mYear);
        maxDateCalendar.set(Calendar.HOUR,23);
        maxDateCalendar.set(Calendar.MINUTE,59);

        datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
        lastDonatedDatePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());

    }



    private void setClickListeners(){
        btnChangePassword.setOnClickListener(this);
        btnChangeLocation.setOnClickListener(this);
        imgEditPhoneNumber.setOnClickListener(this);
        ivSelectUserImage.setOnClickListener(this);
        mEdtDateOfBirth.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard off both date fields, so they change only through the
        // click listeners that open the pickers.
        mEdtDateOfBirth.setInputType(InputType.TYPE_NULL);
        mEdtLastDonatationdDate.setOnClickListener(this);
        mEdtLastDonatationdDate.setInputType(InputType.TYPE_NULL);
    }

    private void setData(){
        // Any exception while filling fields, such as an unparsable coordinate, is caught once at
        // the end. It shows a generic alert, and the fields after the failing one stay unfilled.
        if(profileData!=null){
            try{
                mEdtFirstName.setText(profileData.getFname());
                mEdtEmailId.setText(profileData.getEmail());
                mEdtPassword.setText(profileData.getPassword());

                mEdtDateOfBirth.setText(CommonUtils.setYearToDate(profileData.getDob()));
                // The stored height text is matched against the spinner list; a value not in the
                // list gives -1 from indexOf.
                spHeight.setSelection(arr_height.indexOf(profileData.getHeight()));
                mEdtWeight.setText(profileData.getWeight());

                Log.d("edit profile","last date"+profileData.getLast_donation_date());
                // Null, the literal text null, empty text and the two fixed date strings checked
                // here all mean no donation. They show NA and leave lastDonationDateString null.
                if(profileData.getLast_donation_date()!=null && !profileData.getLast_donation_date().equals("null") && !profileData.getLast_donation_date().equals("")&& !profileData.getLast_donation_date().equals("1970-01-01") && !profileData.getLast_donation_date().equals("0000-00-00")){
                    mEdtLastDonatationdDate.setText(CommonUtils.setYearToDate(profileData.getLast_donation_date()));
                    lastDonationDateString = profileData.getLast_donation_date();
                }else{
                    mEdtLastDonatationdDate.setText("NA");
                }

                Log.d("edit profile","last place"+profileData.getLast_donation_place());
                // Same placeholder rule for the place: missing or the literal null shows NA, which
                // requestForUpdateUserDetails later skips.
                if(profileData.getLast_donation_place()!=null && !profileData.getLast_donation_place().equals("null") && !profileData.getLast_donation_place().equals("")){
                    mEdtLastDontaedPlace.setText(profileData.getLast_donation_place());
                }else{
                    mEdtLastDontaedPlace.setText("NA");
                }



                Log.d("user location","address"+profileData.getLocation());
                mEditUserAddress.setText(profileData.getAddress());
                mEdtPrimaryContact.setText(profileData.getContact());
                // A profile that already has a contact number counts as verified, so isValidate is
                // sent as true unless no number is stored.
                if(mEdtPrimaryContact.getText().length()>0){
                    mIsVerified = true;
                }

                Log.d("latlong value"," value"+profileData.getlatitude()+" "+profileData.getlongitude());
                // Double.valueOf throws on null or non-numeric text, which ends setData through
                // the outer catch.
                latitude = Double.valueOf(profileData.getlatitude());
                longitude = Double.valueOf(profileData.getlongitude());

                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(this, Locale.getDefault());

                // Both coordinates being exactly 0.000000 is treated as no location. Other values
                // are reverse-geocoded, asking for at most one address.
                if(profileData.getlatitude().equals("0.000000") && profileData.getlongitude().equals("0.000000")){
                    mEdtLocation.setText("Location not available");
                } else{

                    try {
                        addresses = geocoder.getFromLocation(Double.valueOf(profileData.getlatitude()),Double.valueOf(profileData.getlongitude()), 1);
                        if(addresses!=null && addresses.size()!=0){

                            Log.d("address", "not null ");
                            String city = addresses.get(0).getSubLocality();

                            Log.d("address","not null1 "+addresses.get(0));

                            // Resolution order: a sub-locality wins. Without one, a locality equal
                            // to the literal null shows the raw coordinates, and any other
                            // locality is shown as is. Example: sub-locality null and locality
                            // holding a town name gives that town name.
                            if((city!=null && !city.equals("null")) || addresses.get(0).getLocality().equals("null")){

                                if(city==null || city.equals("null")){

                                    mEdtLocation.setText(profileData.getlatitude()+", "+profileData.getlongitude());

                                }else{

                                    Log.d("address","not null2 ");

                                    mEdtLocation.setText(city);

                                }

                            }
                            else{

                                mEdtLocation.setText(addresses.get(0).getLocality());

                            }



                        }else{

                            mEdtLocation.setText(profileData.getlatitude()+", "+profileData.getlongitude());

                            Log.d("address", "null ");

                        }



                    }

                    catch (Exception ex) {
                        // Any failure of the lookup falls back to the coordinates joined by a
                        // comma, the same text used when no address is found.
                        Log.d("address", "io exception ");
                        mEdtLocation.setText(profileData.getlatitude()+", "+profileData.getlongitude());
                    }

                }



                BaseApplication.getImageLoaderInstance().displayImage(
                        "http://"+profileData.getProfile_pic(),mIvUserProfile);

                // Marks the profile's blood group as the selected item in the adapter and scrolls
                // to it. indexOf gives -1 when the group is not in the list.
                blood_group_adapter.itemClicked = (arr_bloodGroup.indexOf(profileData.getBloodGroup()));

                mSpBloodGroup.smoothScrollToPosition(arr_bloodGroup.indexOf(profileData.getBloodGroup()));
            }catch (Exception e){
                e.printStackTrace();
                PopUtils.showAlertMessage(this,
                        this.getString(R.string.app_name),
                        "Something went wrong",
                        null,
                        false);
            }

        }

    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * only printed.
     */
    public static void hideSoftKeyboard(Activity activity) {

        try{
            InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    private void setUpForMarshMallowPermissions(){

        // Each permission is requested only when its check reports it is not granted. The three
        // checks run independently, one after another.
        if (!marshMallowPermission.checkPermissionForCamera()){
            marshMallowPermission.requestPermissionForCamera();
        }
        if (!marshMallowPermission.checkPermissionForExternalStorage()){
            marshMallowPermission.requestPermissionForExternalStorage();
        }
        if(!marshMallowPermission.checkPermissionForReadExternalStorage()){
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }

    }



    @Override
    public void onClick(View view)
    {

        // The keyboard is hidden for every click before the matching action runs.
        CommonUtils.hideKeyboard(this, view);

        switch (view.getId()){
            case R.id.btnChangePassword:

                // The dialog hands back both passwords in the clicked view's tag as a two-element
                // array, old at index 0 and new at index 1.
                PopUtils.changePasswordCustomDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] mStringPassword = (String[]) v.getTag();
                        String oldPassword = mStringPassword[0];

                        // the server checks the old password
                        requestForChangPassword(oldPassword,mStringPassword[1]);

                    }
                });
                break;

            case R.id.btnChangeLocation:
                // Only marks email and password errors on the fields. The navigation below goes
                // ahead whatever they show.
                validateWhenFocusChanges();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // The chosen place returns to onActivityResult under PLACE_PICKER_REQUEST,
                    // whose value is 1.
                    startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Google Play services is not available",Toast.LENGTH_LONG).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Google Play services is not available",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imgEditPhoneNumber:
                validateWhenFocusChanges();
                Intent intent = new Intent(EditProfileActivity.this,PrimaryPhoneNumberActivity.class);
                // Request code 1000 is matched in onActivityResult to mark the number as verified.
                startActivityForResult(intent, 1000);

                break;

            case R.id.btnCancelEditProfile:
                finish();
                break;

            case R.id.btnSubmitEditProfile:

                // Sends the update only after every field check passes.
                validateUserRegistration();

                break;

            case R.id.imgSelectUserImage:
                choosePhoto();
                break;

            case R.id.edEditDOB:
                validateWhenFocusChanges();
                // The picker opens on the shared calendar's current date; a chosen date is checked
                // for age before it is shown.
                datePickerDialog.show();
                break;

            case R.id.edEditLastDonationDate:
                validateWhenFocusChanges();
                lastDonatedDatePickerDialog.show();
                break;
        }

    }

    /**
     * Shows inline errors on email and password but returns nothing, so callers cannot stop on a
     * failure. Email needs a valid format and the password at least 8 characters; for example, a
     * 7-character password gets the minimum-length message.
     */
    private void validateWhenFocusChanges(){

        if (!(mEdtEmailId.getText().length() > 0)) {
            mEdtEmailId.setError("Please enter email ID");

        } else if (!CommonUtils.isValidEmail(mEdtEmailId.getText().toString())) {
            mEdtEmailId.setError("Please enter valid email ID");

        } else {
            mEdtEmailId.setError(null);
        }

        if (!(mEdtPassword.getText().length() > 0)) {
            mEdtPassword.setError("Please enter password");
            return;
        } else if (!(mEdtPassword.getText().length() >= 8)) {
            mEdtPassword.setError("Password should be minimum of 8 characters");
            return;
        } else {
            mEdtPassword.setError(null);
        }



    }



    private void choosePhoto() {
        // Gallery picks return with request code 102 and camera captures with 101, and
        // onActivityResult handles both.
        PopUtils.showImagePickerDialog(EditProfileActivity.this, new IPopUpCamera() {
            @Override
            public void btnChooseExistClicked() {
                CommonUtils.chooseClick(EditProfileActivity.this, 102);
            }

            @Override
            public void btnCameraClicked() {
                CommonUtils.cameraClick(EditProfileActivity.this, 101);
            }
         });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three result blocks are separate ifs. A place or phone result with RESULT_OK
        // therefore also reaches the image switch, where it hits the default branch, which only
        // logs.
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
                final Place place = PlacePicker.getPlace(data, this);

                LatLng latLng = place.getLatLng();
                latitude = latLng.latitude;
                longitude = latLng.longitude;

                Log.d(" latlong value","value " +latitude+ " " +longitude);

                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(this, Locale.getDefault());

                try {

                    addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    // Unlike setData, the fallback here is the picked place's name rather than the
                    // coordinates, both when no address comes back and when the lookup throws.
                    if(addresses!=null && addresses.size()!=0){

                        Log.d("address", "not null ");
                        String city = addresses.get(0).getSubLocality();

                        if(city != null && !city.equals("null")){

                            mEdtLocation.setText(city);

                        }else{

                            mEdtLocation.setText(place.getName());


                        }

                    }else{

                        mEdtLocation.setText(place.getName());

                        Log.d("address", "null ");


                    }



                }


                catch (IOException ex) {

                    Log.d("address", "io exception ");
                    mEdtLocation.setText(place.getName());


                }

            }

            //Result For Phone Number Verification
            if(requestCode==1000 && resultCode==RESULT_OK){

                // The flag is kept for the next update request and also persisted. The number
                // shown is the one the verification screen stored.
                mIsVerified = true;
                StorageUtils.getInstance(this).setIsUserContactVerified(mIsVerified);
                mEdtPrimaryContact.setText(StorageUtils.getInstance(this).getUserContactNumber());

            }


            //Image picker results
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    //Image Selection Request Code Managed Here
                    case 102:

                        if(data!=null) {
                            Uri uri = data.getData();
                            if(uri!= null){
                                // Turns the content URI into a file path by querying the DATA
                                // column; only the first row is read.
                                Cursor cursor = getContentResolver().query(uri,
                                        new String[]{MediaStore.Images.ImageColumns.DATA},
                                        null,
                                        null,
                                        null);

                                if(cursor!=null){
                                    try {
                                        cursor.moveToFirst();
                                        mImagePath = cursor.getString(0);
                                        // The picked image is scaled through CommonUtils with FIT
                                        // logic before display and upload. It replaces any earlier
                                        // pick or capture.
                                        mBitmap = CommonUtils.getResizeImage(EditProfileActivity.this,
                                                ScalingUtilities.ScalingLogic.FIT, true,
                                                mImagePath, 2);

                                        if(mBitmap!=null)
                                            mIvUserProfile.setImageBitmap(mBitmap);
                                    } finally {
                                        // Closes the cursor even when reading the path or scaling
                                        // throws.
                                        cursor.close();
                                    }
                                }
                            }

                        }
                        break;

                    //Image Capture Request Code Managed Here
                    case 101:
                        // The capture result carries no data, so the URI that CommonUtils stored
                        // when it launched the camera is read here.
                        Uri uri = CommonUtils.IMAGE_CAPTURE_URI;
                        if(uri!= null) {
                            mImagePath = uri.getPath();

                            Log.d("editprofile","camera pic"+mImagePath);

                            // This path keeps the full-size bitmap, while the gallery path keeps a
                            // resized one.
                            mBitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), uri
                            );
                            mIvUserProfile.setImageURI(uri);
                        }
                        break;


                    // 103 is not started by this class's photo chooser. Its path is resolved with
                    // FileUtils instead of a cursor query, then scaled like a gallery pick.
                    case 103:
                        if(data!=null) {
                            mImagePath = FileUtils.getPath(this,
                                    data.getData());

                            mBitmap = CommonUtils.getResizeImage(EditProfileActivity.this,
                                    ScalingUtilities.ScalingLogic.FIT, true,
                                    mImagePath, 2);

                            if(mBitmap!=null)
                                mIvUserProfile.setImageBitmap(mBitmap);

                        }
                        break;
                    default:
                        LogUtils.showErrorLog("default called");
                        break;
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the three result blocks ends here with a generic alert. Updates
            // already made to fields before the failure stay in place.
            PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
        }
    }

    /**
     * Sends the stored userId with the old and new passwords. The answer arrives in
     * SuccessResponse with request code 120.
     */
    private void requestForChangPassword(String oldPassword,String newPassword) {

        progress.show();


        String userID = StorageUtils.getInstance(this).getUserId();

        Bundle bundle = new Bundle();

        bundle.putString("userId", userID);
        bundle.putString("oldpassword",oldPassword);
        bundle.putString("newpassword",newPassword);
        JSONPostRequestResponse response = new JSONPostRequestResponse();

        response.postJsonData("https://donor-service.example/api/webservices/validateOldPassword?", 120,
                this, bundle, this);
    }



    private void validateUserRegistration(){

        // Checks run in screen order and return at the first failure, so only one error shows at a
        // time.
        if(!mEdtFirstName.getText().toString().equals("")) {
            mEdtFirstName.setError(null);
        } else{
            mEdtFirstName.setError("Please enter first name");
            return;
        }

        if (!(mEdtEmailId.getText().length() > 0)) {
            mEdtEmailId.setError("Please enter email ID");
            return;
        } else if (!CommonUtils.isValidEmail(mEdtEmailId.getText().toString())) {
            mEdtEmailId.setError("Please enter valid email ID");
            return;
        } else {
            mEdtEmailId.setError(null);
        }

        if (!(mEdtDateOfBirth.getText().length() > 0)){
            mEdtDateOfBirth.setError("Please enter your date of birth");
            return;
        } else{
            mEdtDateOfBirth.setError(null);
        }

        // Position 0 of the height list counts as no selection.
        if(spHeight.getSelectedItemPosition()==0){
            Toast.makeText(getApplicationContext(), "Please select your height",Toast.LENGTH_LONG).show();
            return;
        } else if (!(mEdtWeight.getText().length() > 0)){
            mEdtWeight.setError("Please enter your weight");
            return;
        } else {
            mEdtWeight.setError(null);
        }

        if(!(mEdtLocation.getText().length()>0)){
            mEdtLocation.setError("Please enter location");
            return;
        } else {
            mEdtLocation.setError(null);
        }

        if ( !(mEditUserAddress.getText().length() > 0)) {
            mEditUserAddress.setError("Please enter address");
            return;
        } else {
            mEditUserAddress.setError(null);
        }
        requestForUpdateUserDetails();
    }
    public void requestForUpdateUserDetails() {

        progress.show();

        String userID = StorageUtils.getInstance(this).getUserId();

        Bundle bundle = new Bundle();

        bundle.putString("userId", userID);
        bundle.putString("user_type", String.valueOf(1));

        // The key for the social id depends on the stored login type, and all three read the id
        // through getFaceBookId. Other login types send no social id.
        if (mStorageUtils.getLoginType().equalsIgnoreCase("fb")){

            bundle.putString("fbId", StorageUtils.getInstance(this).getFaceBookId());

        }

        else if (mStorageUtils.getLoginType().equalsIgnoreCase("twitter")){

            bundle.putString("twitterId", StorageUtils.getInstance(this).getFaceBookId());
        }

        else if (mStorageUtils.getLoginType().equalsIgnoreCase("gPlus")){

            bundle.putString("googleId", StorageUtils.getInstance(this).getFaceBookId());
        }


        bundle.putString("fname", mEdtFirstName.getText().toString());
        bundle.putString("email",mEdtEmailId.getText().toString());
        bundle.putString("contact", mEdtPrimaryContact.getText().toString());

        Log.d("edit profile","user blood group"+mSelectedBloodGroup);
        // Falls back to the profile's original group when the user never tapped one.
        if(mSelectedBloodGroup==null) {
            bundle.putString("blood_group", profileData.getBloodGroup());
        }else{
            bundle.putString("blood_group", mSelectedBloodGroup);
        }
        // birthDate is sent as the text currently shown in the field.
        bundle.putString("birthDate", mEdtDateOfBirth.getText().toString());
        bundle.putString("height",mSelectedHeight);
        // Strips the unit and spaces after upper-casing: "72 kg" becomes "72 KG", then "72 ", then
        // "72".
        bundle.putString("weight",mEdtWeight.getText().toString().toUpperCase().replace("KG","").replace(" ",""));
        bundle.putString("address", mEditUserAddress.getText().toString());
        // Sent as the text true or false.
        bundle.putString("isValidate", String.valueOf(mIsVerified));
        bundle.putDouble("longitude",longitude);
        bundle.putDouble("latitude",latitude);

        // After setData the field always holds a date or NA, so this key is always added. Its
        // value is lastDonationDateString, which stays null when no date was stored or picked.
        if (mEdtLastDonatationdDate.getText().length() > 0){

            Log.d("last donation date","date"+lastDonationDateString);
            bundle.putString("lastDonationDate", lastDonationDateString);
        }

        // NA is the placeholder setData writes, so it is not sent as a place.
        if(mEdtLastDontaedPlace.getText().length() > 0 && !mEdtLastDontaedPlace.getText().toString().equals("NA")){

            bundle.putString("lastDonationPlace", mEdtLastDontaedPlace.getText().toString());

        }


        JSONPostRequestResponse response = new JSONPostRequestResponse();

        // With a bitmap, it is written to a file and attached under profilepic. Without one, an
        // empty profilepic string goes in the bundle instead.
        if(mBitmap!=null) {

            Log.d("edit user profile"," bitmap not null");

            HashMap<String, File> mEditProfile = new HashMap<>();
            File profile = CommonUtils.bitmapToFile(mBitmap);

            Log.d("edit user profile"," pic file "+profile);
            mEditProfile.put("profilepic", profile);
            response.setAttachFileList(mEditProfile);
        }else{
            bundle.putString("profilepic", "");
        }

        // The answer arrives in SuccessResponse with request code 117.
        response.postJsonData("https://donor-service.example/api/webservices/updateUser?", 117,
                this, bundle, this);
    }

    @Override
    public void ErrorResponse(String reason, int requestCode) {
        // Each network callback dismisses the progress dialog first. Here the reason text is shown
        // unchanged.
        progress.dismiss();
        PopUtils.showAlertMessage(EditProfileActivity.this,
                getString(R.string.app_name),
                reason,
                null,
                false);
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        progress.dismiss();
        // The codes match those given to postJsonData; any other code is ignored after the dialog
        // closes.
        switch (requestCode){
            case 120:
                parseChangePassword(response);
                break;

            case 117:
                updateUserProfile(response);
                break;

        }

    }

    @Override
    public void NoInternetConnection(String reason) {
        // The reason argument is not shown; the alert uses the fixed no-connection text.
        progress.dismiss();
        PopUtils.showAlertMessage(this,
                this.getString(R.string.app_name),
                this.getString(R.string.no_internet_connection),
                null,
                false);
    }

    /**
     * The server signals success with the string 1 in success. Success shows a custom
     * non-cancelable dialog whose OK closes both the dialog and this screen; any other value shows
     * errorMessage. A missing key throws, and the catch shows a generic alert.
     */
    private void updateUserProfile(JSONObject response){

        try {
            if (response != null) {

                String mResult = response.getString("success");
                if (mResult.equalsIgnoreCase("1")) {
                    // Cancelable and touch-outside are off, so the only way out of the
                    // confirmation is its OK button.
                    final Dialog alert = new Dialog(this, R.style.AlertDialogCustom);
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.setContentView(R.layout.alert_message);
                    WindowManager.LayoutParams wmlp = alert.getWindow()
                            .getAttributes();
                    wmlp.windowAnimations = R.style.AlertDialogCustom;

                    TextView textTitle = ((TextView) alert.findViewById(R.id.textTitle));

                    TextView textOkButton = ((TextView) alert.findViewById(R.id.textBtnOk));
                    TextView textMessage = ((TextView) alert.findViewById(R.id.textMessage));

                    textMessage.setText(getString(R.string.profile_update_sucess));


                    if (!TextUtils.isEmpty(this
                            .getString(R.string.app_name))) {
                        textTitle.setText(getString(R.string.app_name));
                    } else {
                        textTitle
                                .setText(getString(R.string.app_name));
                    }

                    textOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            finish();
                        }
                    });

                    alert.show();
                } else {
                    PopUtils.showAlertMessage(this, "", response.getString("errorMessage"), null, false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
        }

    }

    /**
     * On success the stored user data is cleared and the login screen is started, so the user
     * signs in again with the new password. Parse errors are only printed, and no alert is shown.
     */
    private void parseChangePassword(JSONObject response) {
        try {
            if (response != null) {

                String mResult = response.getString("success");
                if (mResult.equalsIgnoreCase("1")) {
                    // log out and return to the login screen
                    mStorageUtils.clearUserInfo(this);
                    CommonUtils.startNewActivity(this, LoginActivity.class, true,true);

                } else {
                    PopUtils.showAlertMessage(this, "", response.getString("errorMessage"), null, false);
                }
            }


        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectedPosition(int position) {
        // position indexes arr_bloodGroup, the same list given to the adapter.
        mSelectedBloodGroup = arr_bloodGroup.get(position);

        Log.d("App","blood group"+mSelectedBloodGroup);

    }



    /**
     * Expects yyyy-MM-dd text. Age is taken as whole days between now and that date, divided by
     * 365, so leap days are ignored.
     */
    public boolean userAgeVerification(String dob){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("user dob","date of birth : "+dob+ " converted dob : "+convertedDate);

        Date c = new Date();

        System.out.println("Current Date : " + sdf.format(c));

        String formattedDate = sdf.format(convertedDate);
        System.out.println(formattedDate);


        // abs makes the order of the two dates irrelevant, and the pickers' max date already keeps
        // the date from being after today.
        long difference = Math.abs(c.getTime() - convertedDate.getTime());
        Log.d("difference between days","difference"+difference);
        // Milliseconds to whole days at 86,400,000 ms per day, truncated toward zero.
        long differenceDates = difference / (24 * 60 * 60 * 1000);


        long diff = differenceDates/365;


        System.out.println("Difference"+differenceDates+"user age "+diff);
        // Needs more than 17 whole 365-day years. 6570 days gives 18 and passes; 6500 days gives
        // 17 and fails.
        if(diff > 17){
            System.out.println("The employee above 18..");
            return true;
        }else {
            System.out.println("The employee below 18..");
            return  false;
        }


    }

}
