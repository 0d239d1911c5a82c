/*
 * Two-step phone verification screen. The first Send posts the entered number to request a code;
 * when the server answers success, the code and change-number rows appear and mIsCodeSent flips,
 * so the next Send posts the number plus the typed code for checking. Network results come back
 * through IParseListener with the request id given at post time, and SuccessResponse routes on
 * that id to the matching parser. The number field is locked while a code is requested or
 * outstanding, and unlocked again on failure only if no code was sent. A verified number is saved
 * through StorageUtils and the activity finishes with RESULT_OK.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONObject;

public class PrimaryPhoneNumberActivity extends BaseActivity implements IParseListener, View.OnClickListener {

    private EditText edPrimaryContactNumber, edVerificationCode;
    private Button btnSend, btnChangeNumber, btnResendCode;
    private View view;
    /**
     * Chooses what Send does: false requests a code, true verifies the typed code. It is set to
     * true only by a successful code response, and reset by change-number or an unsuccessful code
     * response.
     */
    private boolean mIsCodeSent = false;
    private LinearLayout llVerificationCode, llChangeNumber;
    /**
     * One dialog shared by both requests; each IParseListener callback dismisses it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into container, inherited from BaseActivity, instead of setContentView;
        // setReferences must run after this so findViewById can find its views.
        view = LayoutInflater.from(PrimaryPhoneNumberActivity.this)
                .inflate(R.layout.activity_primary_phone_number, container);
        doDefaults();
    }

    /**
     * setReferences must come before setClickListeners, which uses the buttons it assigns.
     */
    private void doDefaults() {
        setTopBar();
        setReferences();
        setClickListeners();
    }

    private void setTopBar() {
        setToolbarTitle("Primary Number");
        showBackArrow(true);
        hideNotificationBar(true);
    }


    public void setReferences() {
        llVerificationCode = (LinearLayout) findViewById(R.id.llVerificationCode);
        llChangeNumber = (LinearLayout) findViewById(R.id.llchangeNumber);
        edPrimaryContactNumber = (EditText) findViewById(R.id.edPrimaryContactNumber);
        edVerificationCode = (EditText) findViewById(R.id.edVerficationCode);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnChangeNumber = (Button) findViewById(R.id.btnChangeNumber);
        btnResendCode = (Button) findViewById(R.id.btnResendCode);

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        // Not cancelable, so back cannot close it before a network callback does.
        progress.setCancelable(false);

    }

    private void setClickListeners() {
        btnSend.setOnClickListener(this);
        btnResendCode.setOnClickListener(this);
        btnChangeNumber.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideKeyboard(PrimaryPhoneNumberActivity.this, view);
        switch (view.getId()) {
            case R.id.btnSend:
                validatePhoneNumber();
                break;
            case R.id.btnResendCode:
                // Resend posts whatever the number field holds, without the empty and length
                // checks of validatePhoneNumber.
                requestForGetVerificationCodeWS(edPrimaryContactNumber.getText().toString());
                break;
            // Back to step one: both fields cleared, number unlocked, code and change-number rows
            // hidden, so the next Send requests a fresh code.
            case R.id.btnChangeNumber:
                edPrimaryContactNumber.setText("");
                edVerificationCode.setText("");
                mIsCodeSent = false;
                edPrimaryContactNumber.setEnabled(true);
                llVerificationCode.setVisibility(View.GONE);
                llChangeNumber.setVisibility(View.GONE);
        }
    }

    private void validatePhoneNumber() {
        String PrimaryNumber = edPrimaryContactNumber.getText().toString();
        Log.d("primary contact", "number" + PrimaryNumber);
        // Checks run in order: empty, then shorter than 10 characters. Only length is tested, so
        // "98765" is rejected while any text of 10 or more characters passes.
        if (CommonUtils.isEmptyText(PrimaryNumber)) {
            PopUtils.showAlertMessage(this, "", "Please enter phone number", null, false);
            return;
        } else if (PrimaryNumber.length() < 10) {
            PopUtils.showAlertMessage(this, "", "Please enter a valid phone number", null, false);
            return;
        }
        Log.d("primary contact", "code sent: " + mIsCodeSent);
        if (!mIsCodeSent) {
            // Locks the number before posting so the number later verified is the one the code was
            // sent to.
            edPrimaryContactNumber.setEnabled(false);
            requestForGetVerificationCodeWS(PrimaryNumber);
        } else {
            if (CommonUtils.isEmptyText(edVerificationCode.getText().toString())) {
                PopUtils.showAlertMessage(this, "", "Please enter verification code", null, false);
                return;
            }
            requestForVerifyCodeWS(PrimaryNumber, edVerificationCode.getText().toString());
        }
    }


    /**
     * Request id 116 comes back as postId and makes SuccessResponse call
     * parseGetVerificationCodeResponse.
     */
    public void requestForGetVerificationCodeWS(String mobileNo) {
        progress.show();
        Bundle params = new Bundle();
        params.putString("phoneNumber", mobileNo);
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://app-backend.example/api/webservices/sendVerificationCode?", 116, this, params, this);
    }

    /**
     * Request id 139 routes the reply to parseVerifyCodeResponse; the server gets phoneNumber and
     * verification_code.
     */
    public void requestForVerifyCodeWS(String mobileNo, String code) {
        progress.show();
        Bundle params = new Bundle();
        params.putString("phoneNumber", mobileNo);
        params.putString("verification_code", code);
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://app-backend.example/api/webservices/verifyCode?", 139, this, params, this);
    }

    @Override
    public void ErrorResponse(String requesterror, int postId) {
        progress.dismiss();
        // Unlocks the number only if no code is out; after a sent code it stays locked so it still
        // matches the code.
        edPrimaryContactNumber.setEnabled(!mIsCodeSent);
        PopUtils.showAlertMessage(this, getString(R.string.app_name),
                requesterror, null, false);
    }

    @Override
    public void SuccessResponse(final JSONObject response, int postId) {
        progress.dismiss();
        switch (postId) {
            case 116:
                parseGetVerificationCodeResponse(response);
                break;
            case 139:
                parseVerifyCodeResponse(response);
                break;

        }
    }

    @Override
    public void NoInternetConnection(String responseError) {
        progress.dismiss();
        edPrimaryContactNumber.setEnabled(!mIsCodeSent);
        PopUtils.showAlertMessage(this, getString(R.string.app_name),
                getString(R.string.no_internet_connection), null, false);
    }

    /**
     * success is read as a string and "1", in any case, means the code was sent. Any other value
     * hides the code rows and unlocks the number; a missing success field lands in the catch.
     */
    private void parseGetVerificationCodeResponse(JSONObject response) {
        if (response != null) {
            try {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    llVerificationCode.setVisibility(View.VISIBLE);
                    llChangeNumber.setVisibility(View.VISIBLE);
                    mIsCodeSent = true;
                    edVerificationCode.requestFocus();
                } else {
                    llVerificationCode.setVisibility(View.GONE);
                    llChangeNumber.setVisibility(View.GONE);
                    mIsCodeSent = false;
                    edPrimaryContactNumber.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                edPrimaryContactNumber.setEnabled(!mIsCodeSent);
                PopUtils.showAlertMessage(this, getString(R.string.app_name),
                        getString(R.string.something_went_wrong), null, false);
            }
        }
    }

    /**
     * On "1" the number still in the locked field is saved as the user's contact and RESULT_OK
     * goes to the caller; otherwise the server's errorMessage is shown and the user can try
     * another code.
     */
    private void parseVerifyCodeResponse(JSONObject response) {
        try {
            if (response.getString("success").equalsIgnoreCase("1")) {
                StorageUtils.getInstance(this).setUserContactNo(edPrimaryContactNumber.getText().toString());
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                PopUtils.showAlertMessage(this, "", response.getString("errorMessage"), null, false);
            }
        } catch (Exception e) {
            // A missing success or errorMessage field throws here and shows the generic error
            // instead.
            e.printStackTrace();
            PopUtils.showAlertMessage(this, getString(R.string.app_name),
                    getString(R.string.something_went_wrong), null, false);
        }
    }
}
