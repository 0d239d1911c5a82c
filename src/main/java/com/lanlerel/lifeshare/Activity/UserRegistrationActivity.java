/*
 * Runs the donor registration screen: it binds the form views, checks fields as focus leaves them,
 * and checks them all again on submit before posting the collected values to the registration web
 * service. Helper screens feed the form through onActivityResult under separate request codes. The
 * place picker supplies the location and coordinates, phone verification supplies the contact
 * number, and the camera or gallery supplies the profile picture. The chosen blood group, height,
 * coordinates, picture bitmap and verification flag are kept in fields that
 * requestForUserRegistrationWS reads when it builds the request. Server replies arrive through the
 * IParseListener callbacks, keyed by 102 for registration and 110 for the profile fetch that
 * follows a successful registration; that fetch leads to the dashboard whether it succeeds or
 * fails.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.AppConstants;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, web-service listener and blood-group selection callback, so every
 * reply and selection lands back in this instance's fields.
 */
public class UserRegistrationActivity extends BaseActivity implements View.OnClickListener, IParseListener, BloodGroupSelectedListner {
	private CustomEditText mEdtFirstName, mEdtEmailID, medUserAddress, mEdtConPassword, mEdtLastDonationPlace;
	private CustomEditText mEdtPassword;
	private CustomTextView medUserLocation;
	private Spinner mSpHeight;
	private CustomTextView mEdtLastDonationDate;
	private CustomEditText mSpWeight, mRLPrimaryContact;
	private CustomTextView mEdtDateOfBirth;
	private Button btnRegisterUser, btnCancel;
	private ImageView mIvSelectUserImage, ivUserImage;
	private RecyclerView mSpBloodGroup;
	/**
	 * Blood group and height hold the text of the current selection and are sent as-is; mImagePath
	 * is only the source path of a gallery or file-chooser image.
	 */
	private String mSelectedBloodGroup, mImagePath, mSelectedHeight;
	private StorageUtils mStorageUtils;
	private int mUserType;
	/**
	 * Profile picture to upload, set by the social-login image load or by any of the three image
	 * request codes; when it is null the request sends an empty profilepic value instead of a
	 * file.
	 */
	private Bitmap mBitmap;
	private ProgressDialog progress;
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog datePickerDialog, lastDonatedDatePickerDialog;
	private View view;
	private ImageView btnCancelDonationDate;
	private ScrollView scrollView;
	private MarshMallowPermission marshMallowPermission;
	private ImageView showPassword, showConfirmPassword;
	/**
	 * Set only when the phone verification screen returns RESULT_OK under request code 1000;
	 * submit is blocked until then.
	 */
	private boolean mIsVerified = false;
	/**
	 * Request code for the place picker; the phone screen uses 1000, the camera 101, the gallery
	 * 102 and the file chooser 103, so each result can be told apart in onActivityResult.
	 */
	int PLACE_PICKER_REQUEST = 1;
	/**
	 * Filled only from the place picker result, and remain 0.0 until a place is picked; they are
	 * sent with the registration and stored after success.
	 */
	double latitude, longitude;
	/**
	 * Warning icons shown next to the confirm-password field (lef) and the password field (lef1)
	 * while that field has a validation error.
	 */
	ImageView lef, lef1;
	Uri uri;
	/**
	 * Track whether each password field is currently showing plain text, so the eye button can
	 * flip between the two input types.
	 */
	private boolean flagPassword = false, flagConfirmPassword = false;

	private ArrayList<String> arr_bloodGroup, arr_height, arr_age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the form into the container supplied by BaseActivity, so findViewById in
		// setReferences can only find the views after this line.
		view = LayoutInflater.from(this).inflate(R.layout.activity_user_register, container);
		doDefaults();
		// Runtime permissions only exist above Lollipop MR1 (API 23 and up); older devices grant
		// them at install time, so no prompt is needed there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			setUpForMarshMallowPermissions();
		}
	}

	/**
	 * Declare all global variables and defaults
	 */
	private void doDefaults() {
		// Order matters here: setReferences must run before the listener, validation and spinner
		// setup steps because they all dereference the views it looks up.
		marshMallowPermission = new MarshMallowPermission(UserRegistrationActivity.this);
		mStorageUtils = StorageUtils.getInstance(UserRegistrationActivity.this);
		arr_bloodGroup = new ArrayList<String>();
		arr_height = new ArrayList<>();
		arr_age = new ArrayList<>();
		setTopBar();
		getIntentData();
		setReferences();
		setOnClickListeners();
		validateValues();
		setSpinnerData();
		setDatePickers();
		// For a social login the name, email and picture are prefilled from storage; otherwise the
		// password fields are made visible for manual entry.
		if (mStorageUtils.getLoginType().equalsIgnoreCase("fb") || mStorageUtils.getLoginType().equalsIgnoreCase(AppConstants.TWITTER) || mStorageUtils.getLoginType().equalsIgnoreCase("gPlus")) {
			setData();
		} else {
			mEdtPassword.setVisibility(View.VISIBLE);
			mEdtConPassword.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method managing the top bar title and options
	 */
	private void setTopBar() {
		setToolbarTitle("Registration");
		showBackArrow(false);
		hideNotificationBar(true);
	}

	/**
	 * From this method values are fetched from previous activity
	 */
	private void getIntentData() {
		Intent getIntent = getIntent();
		if (getIntent != null) {
			// Defaults to 0 when the caller passed no user type; the value is later sent as the
			// user_type parameter and stored after success.
			mUserType = getIntent.getIntExtra("usertype", 0);
		}
	}

	/**
	 * All ID References are initialised from this method
	 */
	private void setReferences() {
		mRLPrimaryContact = (CustomEditText) findViewById(R.id.edUserPrimaryContact);
		btnRegisterUser = (Button) findViewById(R.id.btnSubmitHospitalRegistration);
		btnCancel = (Button) findViewById(R.id.btnCancelHospitalRegistration);
		btnCancelDonationDate = (ImageView) findViewById(R.id.btnCancelDonationDate);
		mEdtFirstName = (CustomEditText) findViewById(R.id.edUserFirstName);
		mEdtEmailID = (CustomEditText) findViewById(R.id.edUserEmailID);
		mEdtPassword = (CustomEditText) findViewById(R.id.edUserPassword);
		// Both password fields start masked; the eye buttons later switch between this input type
		// and a visible one.
		mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEdtConPassword = (CustomEditText) findViewById(R.id.edUserConPassword);
		mEdtConPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEdtDateOfBirth = (CustomTextView) findViewById(R.id.edUserDOB);
		mEdtLastDonationDate = (CustomTextView) findViewById(R.id.edUserLastDonationDate);
		mEdtLastDonationPlace = (CustomEditText) findViewById(R.id.edUserLastDonationPlace);
		medUserAddress = (CustomEditText) findViewById(R.id.edUserAddress);
		medUserLocation = (CustomTextView) findViewById(R.id.edUserLocation);
		mSpHeight = (Spinner) findViewById(R.id.spHeight);
		mSpWeight = (CustomEditText) findViewById(R.id.spWeight);
		mIvSelectUserImage = (ImageView) findViewById(R.id.imgSelectUserImage);
		mSpBloodGroup = (RecyclerView) findViewById(R.id.spBloodGroup);
		ivUserImage = (ImageView) findViewById(R.id.imgUserImage);
		scrollView = (ScrollView) findViewById(R.id.register_scrollview);
		showPassword = (ImageView) findViewById(R.id.btnshowPassword);
		showPassword.setBackgroundResource(R.drawable.ic_show_password);
		lef = (ImageView) findViewById(R.id.lef);
		lef1 = (ImageView) findViewById(R.id.lef1);

		showConfirmPassword = (ImageView) findViewById(R.id.btnshowConfirmPassword);
		// The hide/show icon is reset here so both eye buttons start in the masked state, matching
		// flagPassword and flagConfirmPassword being false.
		showPassword.setBackgroundResource(R.drawable.ic_show_password);
		showConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
		// Blood groups are shown as a horizontal scrolling list rather than a spinner, and a tap
		// reports back through selectedPosition.
		LinearLayoutManager layoutManager = new LinearLayoutManager(UserRegistrationActivity.this, LinearLayoutManager.HORIZONTAL, false);
		mSpBloodGroup.setLayoutManager(layoutManager);
		mSpBloodGroup.setHasFixedSize(false);
		progress = new ProgressDialog(UserRegistrationActivity.this);
		progress.setMessage("Please wait...");
		// Not cancelable, so the user cannot dismiss it while a request is in flight; every
		// listener callback dismisses it.
		progress.setCancelable(false);
		// Returning false lets the spinner still open normally after the keyboard is hidden.
		mSpHeight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideSoftKeyboard(UserRegistrationActivity.this);
				return false;
			}
		});
		mEdtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("login", "onTextChanged: " + s.length());
				// The eye button appears as soon as the field has text and hides again when it is
				// emptied; the warning icon follows whether an error is currently set on the
				// field.
				if (s.length() != 0) {
					if (mEdtPassword.getError() != null || mEdtPassword.getText().length() == 0) {
						lef1.setVisibility(View.VISIBLE);
						showPassword.setVisibility(View.VISIBLE);

					} else {
						lef1.setVisibility(View.GONE);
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
		mEdtConPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("login", "onTextChanged: " + s.length());
				// Same visibility rule as the password watcher, applied to the confirm field with
				// its own icon and eye button.
				if (s.length() != 0) {
					if (mEdtConPassword.getError() != null || mEdtConPassword.getText().length() == 0) {
						lef.setVisibility(View.VISIBLE);
						showConfirmPassword.setVisibility(View.VISIBLE);
					} else {
						lef.setVisibility(View.GONE);
						showConfirmPassword.setVisibility(View.VISIBLE);
					}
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
	 * From this method date picker for DOB and Donation date are formatted
	 */
	private void setDatePickers() {
		// Both pickers and userAgeVerification rely on this dd-MM-yyyy form, so the date strings
		// shown in the fields parse back with the same pattern.
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		// One Calendar is shared by both pickers; each listener overwrites year, month and day
		// before formatting, so a value left by one picker does not leak into the other.
		final Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				newCalendar.set(year, monthOfYear, dayOfMonth);
				// The date is only written to the field if the age check passes; otherwise the
				// field keeps its previous value and a toast is shown.
				if (userAgeVerification(dateFormatter.format(newCalendar.getTime()))) {

					mEdtDateOfBirth.setText(dateFormatter.format(newCalendar.getTime()));
				} else {
					Toast.makeText(getApplicationContext(), "You need to be at least 17 years old to register", Toast.LENGTH_SHORT).show();
				}

			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		lastDonatedDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Any past date is accepted here, and choosing one reveals the clear button so the
				// optional date can be removed again.
				newCalendar.set(year, monthOfYear, dayOfMonth);
				mEdtLastDonationDate.setText(dateFormatter.format(newCalendar.getTime()));
				btnCancelDonationDate.setVisibility(View.VISIBLE);
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		// Caps both pickers at 23:59 today, so today can still be chosen but no future day can.
		Calendar currentCalendar = Calendar.getInstance();
		int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
		int month = currentCalendar.get(Calendar.MONTH);
		int year = currentCalendar.get(Calendar.YEAR);
		currentCalendar.set(Calendar.DAY_OF_MONTH, day);
		currentCalendar.set(Calendar.MONTH, month);
		currentCalendar.set(Calendar.YEAR, year);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 23);
		currentCalendar.set(Calendar.MINUTE, 59);
		datePickerDialog.getDatePicker().setMaxDate(currentCalendar.getTimeInMillis());
		lastDonatedDatePickerDialog.getDatePicker().setMaxDate(currentCalendar.getTimeInMillis());
	}

	/**
	 * From this method array lists are set to custom spinner adapters for all spinners
	 */
	private void setSpinnerData() {
		// CommonUtils fills both lists in place; the get(0) below needs the blood-group list to be
		// non-empty, and it makes the first group the default until the user taps another.
		CommonUtils.setHeightSpinnerData(arr_height);
		CommonUtils.setBloodGroupSpinnerData(arr_bloodGroup);
		mSelectedBloodGroup = arr_bloodGroup.get(0);
		ArrayAdapter<String> dataAdapterForHeight = new ArrayAdapter<>(UserRegistrationActivity.this, R.layout.spinner_item, arr_height);
		mSpHeight.setAdapter(dataAdapterForHeight);
		BloodGroupAdapter bloodGroupAdapter = new BloodGroupAdapter(UserRegistrationActivity.this, arr_bloodGroup, this);
		mSpBloodGroup.setAdapter(bloodGroupAdapter);
		mSpHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Log.d("Height Value: ", arr_height.get(i));
				// Position 0 is also stored here, but validateUserRegistration treats a selected
				// position of 0 as no height chosen.
				mSelectedHeight = arr_height.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				Log.d("Height Value: ", "Noting Selected");
			}
		});
	}

	/**
	 * All Views of the activity are setting click listeners from mehod
	 */
	private void setOnClickListeners() {
		mRLPrimaryContact.setOnClickListener(this);
		btnRegisterUser.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnCancelDonationDate.setOnClickListener(this);
		mIvSelectUserImage.setOnClickListener(this);
		medUserLocation.setOnClickListener(this);
		mEdtDateOfBirth.setOnClickListener(this);
		// TYPE_NULL keeps the keyboard from opening on the date fields, so they are only filled
		// through their pickers.
		mEdtDateOfBirth.setInputType(InputType.TYPE_NULL);
		mEdtLastDonationDate.setOnClickListener(this);
		mEdtLastDonationDate.setInputType(InputType.TYPE_NULL);
		showPassword.setOnClickListener(this);
		showConfirmPassword.setOnClickListener(this);
	}

	/**
	 * method to show social login details iff user logged in with a social account
	 */
	private void setData() {
		// Prefills name and email from the social profile held in storage; the fields stay
		// editable.
		mEdtFirstName.setText(mStorageUtils.getFirstName());
		mEdtEmailID.setText(mStorageUtils.getEmailId());
		if (!TextUtils.isEmpty(mStorageUtils.getProfileImage())) {
			BaseApplication.getImageLoaderInstance().displayImage(mStorageUtils.getProfileImage(), ivUserImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// A loaded social avatar becomes the bitmap that is uploaded, unless the user
					// picks another image later.
					mBitmap = bitmap;
					ivUserImage.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Every click hides the keyboard first, so pickers and dialogs do not open beneath it.
		CommonUtils.hideKeyboard(UserRegistrationActivity.this, view);
		switch (view.getId()) {
			case R.id.edUserLocation:
				// Tapping location, birth date, last donation date or contact first runs the email
				// and password checks, so errors on the fields above show up as the user moves
				// down the form.
				validateWhenFocusChanges();

				PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
				try {
					// If Play services is missing or needs repair, the exception is only printed
					// and no picker opens.
					startActivityForResult(builder.build(UserRegistrationActivity.this), PLACE_PICKER_REQUEST);

				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
				break;
			case R.id.imgSelectUserImage:
				choosePhoto();
				break;
			case R.id.edUserDOB:
				validateWhenFocusChanges();
				datePickerDialog.show();
				break;
			case R.id.edUserLastDonationDate:
				validateWhenFocusChanges();
				lastDonatedDatePickerDialog.show();
				break;
			case R.id.btnSubmitHospitalRegistration:
				validateUserRegistration();
				break;
			case R.id.btnCancelHospitalRegistration:
				finish();
				break;
			case R.id.btnCancelDonationDate:
				btnCancelDonationDate.setVisibility(View.GONE);
				// Clearing the text makes the optional last donation date count as empty, so
				// requestForUserRegistrationWS leaves it out of the request.
				mEdtLastDonationDate.setText("");
				break;
			case R.id.edUserPrimaryContact:
				validateWhenFocusChanges();
				// Returns under request code 1000; only RESULT_OK from that screen marks the
				// contact as verified.
				startActivityForResult(new Intent(UserRegistrationActivity.this, PrimaryPhoneNumberActivity.class), 1000);
				break;
			case R.id.btnshowPassword:
				// Switching to a plain text input type makes the password visible; the else branch
				// restores the masked type and the show icon.
				if (!flagPassword) {
					flagPassword = true;
					showPassword.setBackgroundResource(R.drawable.ic_hide_password);
					mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				} else {
					flagPassword = false;
					showPassword.setBackgroundResource(R.drawable.ic_show_password);
					mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case R.id.btnshowConfirmPassword:
				if (!flagConfirmPassword) {
					flagConfirmPassword = true;
					showConfirmPassword.setBackgroundResource(R.drawable.ic_hide_password);
					mEdtConPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				} else {
					flagConfirmPassword = false;
					showConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
					mEdtConPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * If no view has focus, getCurrentFocus returns null and the call throws; the catch turns that
	 * into a printed trace instead of a crash.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All marsh mallow permission are asked from this method
	 */
	private void setUpForMarshMallowPermissions() {
		// Each permission is requested separately, and only when it is not already granted.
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

	/**
	 * Method to choose image from camera or gallery
	 */
	private void choosePhoto() {
		PopUtils.showImagePickerDialog(UserRegistrationActivity.this, new IPopUpCamera() {
			@Override
			public void btnChooseExistClicked() {
				// The gallery result returns as 102 and the camera result as 101; both are handled
				// in onActivityResult.
				CommonUtils.chooseClick(UserRegistrationActivity.this, 102);
			}

			@Override
			public void btnCameraClicked() {
				CommonUtils.cameraClick(UserRegistrationActivity.this, 101);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled picker leaves the location text and coordinates unchanged.
			if (requestCode == PLACE_PICKER_REQUEST) {
				if (resultCode == RESULT_OK) {
					final Place place = PlacePicker.getPlace(data, this);

					LatLng latLng = place.getLatLng();
					latitude = latLng.latitude; // get latitude
					longitude = latLng.longitude; // get longitude
					Geocoder geocoder;
					List<Address> addresses;
					geocoder = new Geocoder(this, Locale.getDefault());

					try {
						// Asks for at most one address. The sub-locality is used when present;
						// otherwise the place name is shown, which also covers an empty result
						// list, a null or literal "null" sub-locality, and an IOException from the
						// geocoder.
						addresses = geocoder.getFromLocation(latitude, longitude, 1);

						if (addresses != null && addresses.size() != 0) {
							Log.d("address", "not null ");
							String address = addresses.get(0).getSubLocality();
							if (address != null && !address.equals("null")) {
								medUserLocation.setText(address);
							} else
								medUserLocation.setText(place.getName());
						} else {
							medUserLocation.setText(place.getName());
							Log.d("address", "null ");
						}
					} catch (IOException e) {
						Log.d("address", "io exception ");
						medUserLocation.setText(place.getName());
					}

				}
			}

			// Writes the verified state to storage and reads the number back from storage, where
			// the phone screen is expected to have saved it.
			if (requestCode == 1000) {
				if (resultCode == RESULT_OK) {
					mIsVerified = true;
					mStorageUtils.setIsUserContactVerified(mIsVerified);
					mRLPrimaryContact.setText(mStorageUtils.getUserContactNumber());
				}
			}
			// Request codes 1 and 1000 also reach this switch on RESULT_OK and fall to the default
			// branch, which only logs.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case 101:
						// The camera path reads the full-size image from the shared capture URI
						// without resizing, unlike the gallery and file-chooser paths.
						uri = CommonUtils.IMAGE_CAPTURE_URI;
						if (uri != null) {
							mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							ivUserImage.setImageBitmap(mBitmap);
						}
						break;
					case 102:
						if (data != null) {
							uri = data.getData();
							if (uri != null) {
								// Resolves the gallery URI to a file path through the DATA column,
								// then loads a resized bitmap from that path; the cursor is closed
								// in finally even if loading throws.
								Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
								if (cursor != null) {
									try {
										cursor.moveToFirst();
										mImagePath = cursor.getString(0);
										mBitmap = CommonUtils.getResizeImage(UserRegistrationActivity.this, ScalingUtilities.ScalingLogic.FIT, true, mImagePath, 2);
										if (mBitmap != null) {
											ivUserImage.setImageBitmap(mBitmap);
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
							// The file-chooser path resolves the URI with FileUtils instead of a
							// content query, then resizes the same way as the gallery path.
							mImagePath = FileUtils.getPath(UserRegistrationActivity.this, data.getData());
							mBitmap = CommonUtils.getResizeImage(UserRegistrationActivity.this, ScalingUtilities.ScalingLogic.FIT, true, mImagePath, 2);
							if (mBitmap != null) {
								ivUserImage.setImageBitmap(mBitmap);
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
	 * Method to validate mail id password and confirm password
	 */
	private void validateWhenFocusChanges() {
		// Mirrors the three focus listeners in one pass; it only sets or clears errors and icons
		// and never stops the caller.
		if (mEdtEmailID.getText().length() <= 0) {
			mEdtEmailID.setError("Please enter email ID");
		} else {
			if (!CommonUtils.isValidEmail(mEdtEmailID.getText().toString())) {
				mEdtEmailID.setError("Please enter valid email ID");
			} else {
				mEdtEmailID.setError(null);
			}
		}
		if (mEdtPassword.getText().length() <= 0) {
			mEdtPassword.setError("Please enter password");
			lef1.setVisibility(View.VISIBLE);
		} else {
			if (mEdtPassword.getText().length() < 8) {
				mEdtPassword.setError("Password should be minimum of 8 characters");
				lef1.setVisibility(View.VISIBLE);
			} else {
				mEdtPassword.setError(null);
				lef1.setVisibility(View.GONE);
			}
		}

		if (mEdtConPassword.getText().length() <= 0) {
			mEdtConPassword.setError("Please confirm your password");
			lef.setVisibility(View.VISIBLE);
		} else {

			// An exact, case-sensitive string comparison of the two fields.
			if (!(mEdtPassword.getText().toString().equals(mEdtConPassword.getText().toString()))) {
				mEdtConPassword.setError("Password doesn't match");
				lef.setVisibility(View.VISIBLE);
			} else {
				mEdtConPassword.setError(null);
				lef.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Validation are handled from this will be called only on submit click
	 */
	private void validateUserRegistration() {
		// Checks fields top to bottom and returns at the first failure, so only one error is
		// raised per submit and the request is sent only when every check passes; only the
		// first-name failure scrolls the form.
		if (mEdtFirstName.getText().length() <= 0) {
			mEdtFirstName.setError("Please enter first name");
			scrollView.scrollTo(0, mEdtFirstName.getTop());
			return;
		} else {
			mEdtFirstName.setError(null);
		}

		if (mEdtEmailID.getText().toString().trim().length() <= 0) {
			mEdtEmailID.setError("Please enter email ID");
			return;
		} else {
			if (!CommonUtils.isValidEmail(mEdtEmailID.getText().toString())) {
				mEdtEmailID.setError("Please enter valid email ID");
				return;
			} else {
				mEdtEmailID.setError(null);
			}
		}

		// The length checks here trim the text, so a password of spaces counts as empty; the focus
		// checks do not trim.
		if (mEdtPassword.getText().toString().trim().length() <= 0) {
			mEdtPassword.setError("Please enter password");
			lef1.setVisibility(View.VISIBLE);
			return;
		} else if (mEdtPassword.getText().toString().trim().length() < 8) {
			mEdtPassword.setError("Password should be minimum of 8 characters");
			lef1.setVisibility(View.VISIBLE);
			return;
		} else {
			mEdtPassword.setError(null);
			lef1.setVisibility(View.GONE);
		}

		if (mEdtConPassword.getText().toString().trim().length() <= 0) {
			mEdtConPassword.setError("Please confirm your password");
			lef.setVisibility(View.VISIBLE);
			return;
		} else {
			if (!(mEdtPassword.getText().toString().equals(mEdtConPassword.getText().toString()))) {
				mEdtConPassword.setError("Password doesn't match");
				lef.setVisibility(View.VISIBLE);
				return;
			} else {
				mEdtConPassword.setError(null);
				lef.setVisibility(View.GONE);
			}
		}

		// Position 0 of the height list counts as no selection.
		if (mSpHeight.getSelectedItemPosition() <= 0) {
			Toast.makeText(getApplicationContext(), "Please select your height", Toast.LENGTH_LONG).show();
			return;
		}

		if (mSpWeight.getText().toString().trim().length() <= 0) {
			mSpWeight.setError("Please enter your weight");
			return;
		}

		if (mEdtDateOfBirth.getText().toString().trim().length() <= 0) {
			mEdtDateOfBirth.setError("Please enter your date of birth");
			return;
		} else {
			mEdtDateOfBirth.setError(null);
		}
		// Only a successful return from the verification screen sets this flag, so typing a number
		// elsewhere does not satisfy it.
		if (!mIsVerified) {
			mRLPrimaryContact.setError("Please enter phone number");
			return;
		}

		if (medUserLocation.getText().toString().trim().length() <= 0) {
			medUserLocation.setError("Please Select your location");
			return;
		} else {
			medUserLocation.setError(null);
		}

		if (medUserAddress.getText().toString().trim().length() <= 0) {
			medUserAddress.setError("Please enter your address");
			return;
		} else {
			medUserAddress.setError(null);
		}

		// Call the WS
		requestForUserRegistrationWS();
	}

	/**
	 * method handles the validations when focus changes from ir if focus changes
	 */
	private void validateValues() {

		mEdtEmailID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Checks run only when focus leaves a field (b is false), not while the user is
				// typing.
				if (!b) {
					Log.d("email id", "focus" + b);
					if (mEdtEmailID.getText().length() <= 0) {
						mEdtEmailID.setError("Please enter email ID");
					} else {
						if (!CommonUtils.isValidEmail(mEdtEmailID.getText().toString())) {
							mEdtEmailID.setError("Please enter valid email ID");
						} else {
							mEdtEmailID.setError(null);
						}
					}
				}
			}
		});
		mEdtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (mEdtPassword.getText().length() <= 0) {
						mEdtPassword.setError("Please enter password");
						lef1.setVisibility(View.VISIBLE);
					} else {
						if (mEdtPassword.getText().length() < 8) {
							mEdtPassword.setError("Password should be minimum of 8 characters");
							lef1.setVisibility(View.VISIBLE);
						} else {
							mEdtPassword.setError(null);
							lef1.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		mEdtConPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (mEdtConPassword.getText().length() <= 0) {
						mEdtConPassword.setError("Please confirm your password");
						lef.setVisibility(View.VISIBLE);
					} else {
						if (!(mEdtPassword.getText().toString().equals(mEdtConPassword.getText().toString()))) {
							mEdtConPassword.setError("Passwords doesn't matches");
							lef.setVisibility(View.VISIBLE);
						} else {
							mEdtConPassword.setError(null);
							lef.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Calls the user registration web service
	 */
	public void requestForUserRegistrationWS() {
		progress.show();
		Bundle mBundle = new Bundle();
		// Every value is sent as a string except the coordinates, which go in as doubles; the
		// verification flag goes as "true" or "false".
		mBundle.putString("user_type", String.valueOf(mUserType));
		// Exactly one social id key is added when the login type matches; for other login types
		// none is added.
		if (mStorageUtils.getLoginType().equalsIgnoreCase("fb")) {
			mBundle.putString("fbId", mStorageUtils.getFaceBookId());
		} else if (mStorageUtils.getLoginType().equalsIgnoreCase("twitter")) {
			mBundle.putString("twitterId", mStorageUtils.getTwitterId());
		} else if (mStorageUtils.getLoginType().equalsIgnoreCase("gPlus")) {
			mBundle.putString("googleId", mStorageUtils.getGPlusId());
		}
		mBundle.putString("fname", mEdtFirstName.getText().toString());
		mBundle.putString("email", mEdtEmailID.getText().toString());
		mBundle.putString("password", mEdtPassword.getText().toString());
		mBundle.putString("address", medUserAddress.getText().toString());
		mBundle.putString("contact", mRLPrimaryContact.getText().toString());
		mBundle.putString("blood_group", mSelectedBloodGroup);
		mBundle.putString("birthDate", mEdtDateOfBirth.getText().toString());
		mBundle.putString("height", mSelectedHeight);
		mBundle.putString("weight", mSpWeight.getText().toString());
		mBundle.putString("isValidate", String.valueOf(mIsVerified));
		mBundle.putDouble("longitude", longitude);
		mBundle.putDouble("latitude", latitude);
		// The two last-donation fields are optional and are left out of the request when empty.
		if (mEdtLastDonationDate.getText().length() > 0) {
			mBundle.putString("lastDonationDate", mEdtLastDonationDate.getText().toString());
		}

		if (mEdtLastDonationPlace.getText().length() > 0) {
			mBundle.putString("lastDonationPlace", mEdtLastDonationPlace.getText().toString());

		}

		JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
		if (mBitmap != null) {
			HashMap<String, File> attachFileList = new HashMap<>();
			// A bitmap is written to a file and attached as a multipart file under profilepic;
			// with no bitmap, an empty profilepic value is sent instead.
			File file = CommonUtils.bitmapToFile(mBitmap);
			Log.d("user register", "image file" + file);
			attachFileList.put("profilepic", file);
			jsonPostRequestResponse.setAttachFileList(attachFileList);
		} else {
			mBundle.putString("profilepic", "");
		}

		// log the request without the password
		Bundle logBundle = new Bundle(mBundle);
		logBundle.remove("password");
		LogUtils.showErrorLog(logBundle.toString());
		// Code 102 tags this request, so SuccessResponse sends the reply to parseUserResponse.
		jsonPostRequestResponse.postJsonData("https://donor-service.example/api/webservices/registerUser?", 102, UserRegistrationActivity.this, mBundle, UserRegistrationActivity.this);
	}

	@Override
	public void ErrorResponse(String response, int code) {
		progress.dismiss();
		// Only a failure of the profile fetch (code 110) gives the alert a dashboard action; a
		// registration failure just shows the message and leaves the form open.
		PopUtils.showAlertMessage(this, getString(R.string.app_name), response, code == 110 ? openDashboard : null, false);
	}

	@Override
	public void SuccessResponse(JSONObject response, int code) {
		progress.dismiss();
		// Routes by request code: 102 is the registration reply and 110 is the profile reply that
		// follows it.
		if (code == 102) {
			parseUserResponse(response);
		} else if (code == 110) {
			parseUserProfileResponse(response);
		}
	}

	@Override
	public void NoInternetConnection(String errorMsg) {
		progress.dismiss();
		// The dashboard action is offered only when a user id is already stored, which is the case
		// once registration has succeeded and only the profile fetch lost its connection.
		PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.no_internet_connection),
				TextUtils.isEmpty(mStorageUtils.getUserId()) ? null : openDashboard, false);

	}

	// after registering, the dashboard opens once the new user's details have come back or failed
	private final View.OnClickListener openDashboard = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CommonUtils.startNewActivity(UserRegistrationActivity.this, DashboardActivity.class, true, true);
		}
	};

	/**
	 * Response parser and success and failure message to user
	 *
	 * @param jsonObject json object from server
	 */

	private void parseUserResponse(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// A success value of 1 shows a confirmation dialog, 100 clears both password
				// fields and toasts the server message, and any other value shows the server
				// message in an alert; a missing key throws and is caught below.
				if (jsonObject.getString("success").equalsIgnoreCase("1")) {

					final Dialog dialog = new Dialog(UserRegistrationActivity.this, R.style.AlertDialogCustom);
					// The dialog cannot be dismissed except by its OK button, so the follow-up
					// steps always run through that button.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alert_message);
					dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
					TextView text_Title = (TextView) dialog.findViewById(R.id.textTitle);
					TextView text_Ok = (TextView) dialog.findViewById(R.id.textBtnOk);
					TextView text_Msg = (TextView) dialog.findViewById(R.id.textMessage);
					text_Msg.setText("Thankyou for registering with us");
					if (!TextUtils.isEmpty(getString(R.string.app_name)))
						text_Title.setText(getString(R.string.app_name));
					else
						text_Title.setText(getString(R.string.app_name));
					text_Ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// Stored user info is cleared before the new id, type and coordinates
							// are saved, so old values cannot mix with the new account; reversing
							// the order would wipe the new values.
							mStorageUtils.clearUserInfo(UserRegistrationActivity.this);
							try {
								mStorageUtils.setUserId(jsonObject.getString("userId"));
								mStorageUtils.setUserType(String.valueOf(mUserType));
								mStorageUtils.setUserLattitude(String.valueOf(latitude));
								mStorageUtils.setUserLongitude(String.valueOf(longitude));
								// Starts the profile fetch for the new id, and its reply moves the
								// user on to the dashboard.
								callWsProfileView(jsonObject.getString("userId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.d("latlong from pref", "value " + mStorageUtils.getUserLattitude() + " " + mStorageUtils.getUserLongitude());
						}
					});
					dialog.show();


				} else if (jsonObject.getString("success").equalsIgnoreCase("100")) {
					mEdtPassword.setText("");
					mEdtConPassword.setText("");
					Toast.makeText(this, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
				} else {
					PopUtils.showAlertMessage(this, "", jsonObject.getString("errorMessage"), null, false);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void selectedPosition(int position) {
		// The adapter reports an index into the same list it was built from, so the position maps
		// straight to a blood-group string.
		mSelectedBloodGroup = arr_bloodGroup.get(position);
		Log.e("App", mSelectedBloodGroup);
	}

	private void callWsProfileView(String id) {
		progress.show();
		Bundle mBundle = new Bundle();
		mBundle.putString("userId", id);
		JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
		// Tagged with code 110 so the reply is routed to parseUserProfileResponse, and a failure
		// offers the dashboard action.
		jsonPostRequestResponse.postJsonData("https://donor-service.example/api/webservices/userDetail?", 110, UserRegistrationActivity.this, mBundle, UserRegistrationActivity.this);
	}

	private void parseUserProfileResponse(JSONObject response) {
		try {
			if (response != null) {
				if (response.getString("success").equalsIgnoreCase("1")) {
					JSONObject mDataObj = response.getJSONObject("data");
					ProfileDetailResponse mUserProfileDetailResponse = new ProfileDetailResponse();
					// The id is parsed from the stored user id; a non-numeric id throws, which is
					// caught below like any missing JSON key.
					mUserProfileDetailResponse.setId(Integer.parseInt(StorageUtils.getInstance(UserRegistrationActivity.this).getUserId()));
					mUserProfileDetailResponse.setFname(mDataObj.getString("fname"));
					mUserProfileDetailResponse.setContact(mDataObj.getString("contact"));
					mUserProfileDetailResponse.setAddress(mDataObj.getString("address"));
					mUserProfileDetailResponse.setDob(mDataObj.getString("dob"));
					mUserProfileDetailResponse.setEmail(mDataObj.getString("email"));
					mUserProfileDetailResponse.setHeight(mDataObj.getString("height"));
					mUserProfileDetailResponse.setWeight(mDataObj.getString("weight"));
					mUserProfileDetailResponse.setPassword(mDataObj.getString("password"));
					mUserProfileDetailResponse.setLast_donation_date(mDataObj.getString("last_donation_date"));
					mUserProfileDetailResponse.setLast_donation_place(mDataObj.getString("last_donation_place"));
					mUserProfileDetailResponse.setProfile_pic(mDataObj.getString("profile_pic"));
					mUserProfileDetailResponse.setlatitude(mDataObj.getString("latitude"));
					mUserProfileDetailResponse.setlongitude(mDataObj.getString("longitude"));
					// Of the parsed profile, only the first name is written back to storage.
					mStorageUtils.setFirstName(mDataObj.getString("fname"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the dashboard opens whether the reply was successful, unsuccessful
		// or failed to parse.
		CommonUtils.startNewActivity(UserRegistrationActivity.this, DashboardActivity.class, true, true);
	}

	public boolean userAgeVerification(String dateofbirt) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date dob = null;
		try {
			dob = sdf.parse(dateofbirt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Log.d("user dob", "date of birth : " + dateofbirt + " converted dob : " + dob);
		Date presentDate = new Date();
		System.out.println("Current Date : " + sdf.format(presentDate));
		System.out.println(sdf.format(dob));

		// Age is counted in whole 365-day years from the absolute gap between now and the birth
		// date. For example, 6570 days gives 6570 / 365 = 18, which passes the check below, while
		// 6500 days gives 17, which fails. Leap days are ignored, so the result can be off near a
		// birthday.
		long difference = Math.abs(presentDate.getTime() - dob.getTime());
		Log.d("difference between days", "difference" + difference);
		long differenceDates = difference / (24 * 60 * 60 * 1000);
		long differ = differenceDates / 365;
		System.out.println("Difference" + differenceDates + "user age " + differ);
		// Requires a result strictly greater than 17, so a computed age of 17 is rejected.
		if (differ > 17) {
			System.out.println("The employee above 18..");
			return true;
		} else {
			System.out.println("The employee below 18..");
			return false;
		}


	}


}
