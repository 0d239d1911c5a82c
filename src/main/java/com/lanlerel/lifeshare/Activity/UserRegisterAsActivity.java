/*
 * Lets a new user choose which kind of account to register and forwards them to the matching
 * registration screen. onCreate inflates the layout, then finds the buttons and radio options
 * before attaching listeners. Pressing register checks the radio options in order, opens the user
 * or hospital registration screen and passes a numeric usertype extra; cancel closes this screen.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;

public class UserRegisterAsActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Button btnRegisterUser;
    private Button btnCancel;
    private RadioButton chbBloodDonor, chbHospitalOwner, chbBloodBankOwner;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_as);
        doDefaults();
    }

    /**
     * References must be looked up before listeners are attached, because setClickListeners calls
     * methods on the fields that setReferences fills.
     */
    private void doDefaults() {
        setReferences();
        setClickListeners();
    }

    private void setReferences() {
        btnRegisterUser = (Button) findViewById(R.id.btnRegisterUser);
        btnCancel = (Button) findViewById(R.id.btnCancelRegisterUser);
        chbBloodDonor = (RadioButton) findViewById(R.id.chbBloodDonor);
        chbHospitalOwner = (RadioButton) findViewById(R.id.chbHospitalOwner);
        chbBloodBankOwner = (RadioButton) findViewById(R.id.chbBloodBankOwner);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void setClickListeners() {
        btnRegisterUser.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before either button's action runs.
        CommonUtils.hideKeyboard(UserRegisterAsActivity.this, view);
        switch (view.getId()) {
            case R.id.btnCancelRegisterUser:
                finish();
            break;
            case R.id.btnRegisterUser:
                Intent intent=null;
                // Blood donor maps to 1 and opens UserRegistrationActivity; hospital owner maps to
                // 2 and blood bank owner to 3, and both of those open
                // HospitalRegistrationActivity. The number is what tells those two cases apart
                // there.
                int sourceType=0;
                if (chbBloodDonor.isChecked()){
                    intent= new Intent(UserRegisterAsActivity.this,UserRegistrationActivity.class);
                    sourceType=1;
                }else if(chbHospitalOwner.isChecked()){
                    intent= new Intent(UserRegisterAsActivity.this,HospitalRegistrationActivity.class);
                    sourceType=2;
                }else if(chbBloodBankOwner.isChecked()){
                    intent= new Intent(UserRegisterAsActivity.this,HospitalRegistrationActivity.class);
                    sourceType=3;
                }

                // The chosen type travels to the next screen under the key usertype.
                intent.putExtra("usertype",sourceType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
    }
}
