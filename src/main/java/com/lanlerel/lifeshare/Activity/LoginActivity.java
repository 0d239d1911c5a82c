/*
 * Signs a user in with e-mail and password, and from the same screen sends a password-reset
 * request or opens registration. Both requests go through postRequest, which shows a
 * non-cancelable progress dialog and posts form parameters with a request code (137 login, 138
 * reset). The activity receives the result through its own IParseListener callbacks, each of which
 * dismisses the dialog. A successful login stores the returned user fields in StorageUtils and
 * replaces the task with the dashboard.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONObject;

/**
 * Login with e-mail and password; leads to the password reset and to the registration.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IParseListener {

    /**
     * Looked up in setReferences, so both are null until onCreate has run.
     */
    private CustomEditText edEmail, edPassword;
    /**
     * Not cancelable, so only one of the three response callbacks can close it.
     */
    private ProgressDialog progress;
    private StorageUtils mStorageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated into the base activity's container before setReferences can
        // find its views.
        LayoutInflater.from(this).inflate(R.layout.activity_login, container);
        setToolbarTitle("Login");
        showBackArrow(false);
        hideNotificationBar(true);
        mStorageUtils = StorageUtils.getInstance(this);
        setReferences();
    }

    private void setReferences() {
        edEmail = (CustomEditText) findViewById(R.id.edLoginEmail);
        edPassword = (CustomEditText) findViewById(R.id.edLoginPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard on every click this listener gets, before the branch is chosen.
        CommonUtils.hideKeyboard(this, view);
        switch (view.getId()) {
            case R.id.btnLogin:
                validateLogin();
                break;
            case R.id.tvForgotPassword:
                // The dialog hands back the typed address, which is posted as it is, without the
                // checks validateLogin applies.
                PopUtils.showForgotPasswordDialog(this, new Interfaces.EmailCallBack() {
                    @Override
                    public void emailID(String email) {
                        Bundle params = new Bundle();
                        params.putString("email", email);
                        postRequest("forgotPassword", 138, params);
                    }
                });
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, UserRegisterAsActivity.class));
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one alert shows: empty e-mail,
     * malformed e-mail, then empty password.
     */
    private void validateLogin() {
        String email = edEmail.getText().toString().trim();
        // Unlike the e-mail, the password is not trimmed, so surrounding spaces are sent as typed;
        // a password of only spaces still counts as empty in the check below.
        String password = edPassword.getText().toString();
        if (CommonUtils.isEmptyText(email)) {
            PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.please_enter_email_address), null, false);
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.please_enter_valid_email_address), null, false);
            return;
        }
        if (CommonUtils.isEmptyText(password)) {
            PopUtils.showAlertMessage(this, getString(R.string.app_name), "Please enter password", null, false);
            return;
        }
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("password", password);
        postRequest("login", 137, params);
    }

    /**
     * name becomes the last path segment of the endpoint; the request code comes back in the
     * callbacks, which is how SuccessResponse tells login from reset.
     */
    private void postRequest(String name, int requestCode, Bundle params) {
        progress.show();
        new JSONPostRequestResponse().postJsonData("https://app-backend.example/api/webservices/" + name + "?",
                requestCode, this, params, this);
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        progress.dismiss();
        try {
            // The "success" field must equal "1", case ignored; any other value shows the server's
            // errorMessage for either request. If the field is missing, getString throws and the
            // catch shows no alert.
            if (!response.getString("success").equalsIgnoreCase("1")) {
                PopUtils.showAlertMessage(this, getString(R.string.app_name), response.getString("errorMessage"), null, false);
            } else if (requestCode == 138) {
                PopUtils.showAlertMessage(this, getString(R.string.app_name),
                        "Password reset instructions have been sent to your email", null, false);
            } else {
                // All eight fields must be present in data; a missing one throws, the catch only
                // prints the trace, and the dashboard is not opened, while fields written before
                // it stay stored.
                JSONObject data = response.getJSONObject("data");
                mStorageUtils.setUserId(data.getString("userId"));
                mStorageUtils.setUserType(data.getString("user_type"));
                mStorageUtils.setFirstName(data.getString("fname"));
                mStorageUtils.setEmailId(data.getString("email"));
                mStorageUtils.setUserContactNo(data.getString("contact"));
                mStorageUtils.setUserLattitude(data.getString("latitude"));
                mStorageUtils.setUserLongitude(data.getString("longitude"));
                mStorageUtils.setProfileImage(data.getString("profile_pic"));
                // Finishes this activity and starts the dashboard as the only activity of a new
                // task, so Back does not return to login.
                CommonUtils.startNewActivity(this, DashboardActivity.class, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(String error, int requestCode) {
        // The error text is not shown; the alert always carries the generic message.
        progress.dismiss();
        PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void NoInternetConnection(String error) {
        progress.dismiss();
        PopUtils.showAlertMessage(this, getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }
}
