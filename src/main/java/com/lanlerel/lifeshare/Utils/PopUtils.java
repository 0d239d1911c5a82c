/*
 * Builds and shows modal dialogs for an activity: an email prompt, a two-button confirmation, a
 * one-button alert, a camera-or-gallery picker, a change-password form and an emergency-message
 * prompt. Each static method follows the same steps: create a new Dialog with the custom style,
 * set its content layout, size its window, look up views, attach anonymous listeners, then call
 * show(). Calls share no state; each dialog's views and flags live in final locals captured by its
 * listeners. Input dialogs check their text first, report problems through showAlertMessage or an
 * inline field error, and only then dismiss and notify the caller.
 */
package com.lanlerel.lifeshare.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerel.lifeshare.Common.CustomButton;
import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.R;

/**
 * Has only static methods and no fields, so callers never create an instance and one dialog cannot
 * affect another.
 */
public class PopUtils {

    /**
     * Email prompt: Submit trims the input, rejects blank or malformed addresses with an alert
     * while this dialog stays open, and on success passes the trimmed address to emailcallback and
     * dismisses. The back key closes it, but a touch outside the window does not. emailcallback
     * must be non-null, because it is called without a check.
     */
    public static void showForgotPasswordDialog(final Activity context, final Interfaces.EmailCallBack emailcallback) {
        final Dialog fpDialog = new Dialog(context, R.style.AlertDialogCustom);
        fpDialog.setCancelable(true);
        fpDialog.setCanceledOnTouchOutside(false);
        fpDialog.setContentView(R.layout.custom_forgot_password_dialog_box);
        // Stretches the dialog window to the full screen width and height instead of the default
        // dialog size.
        fpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fpDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        final CustomEditText edtEmail = (CustomEditText) fpDialog.findViewById(R.id.edForgotEmail);
        CustomButton btnSubmit = (CustomButton) fpDialog.findViewById(R.id.btnSubmitForgotPassword);
        CustomButton btnCancel = (CustomButton) fpDialog.findViewById(R.id.btnCancelForgotPassword);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the clicked view before dismissing, so the soft
                // keyboard does not stay over the activity once the dialog is gone.
                CommonUtils.hideKeyboard(context, v);
                fpDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(context, v);
                String email = edtEmail.getText().toString().trim();
                if (CommonUtils.isEmptyText(email)) {
                    // The alert opens on top of this dialog, which stays open for another try.
                    // false makes the alert ignore the back key, and the null listener means its
                    // OK button only closes the alert.
                    showAlertMessage(context, context.getString(R.string.app_name), context.getString(R.string.please_enter_email_address), null, false);

                    return;
                }
                if (!CommonUtils.isValidEmail(email)) {
                    showAlertMessage(context, context.getString(R.string.app_name), context.getString(R.string.please_enter_valid_email_address), null, false);
                    // An invalid address clears the field so the user retypes it. The empty case
                    // returns without touching the field.
                    edtEmail.setText("");
                    return;
                }
                // The callback runs before dismiss(), so if it throws, the dialog stays on screen.
                emailcallback.emailID(email);
                fpDialog.dismiss();
            }
        });
        fpDialog.show();
    }

    /**
     * Confirmation dialog that reuses the email-prompt layout with the email field hidden. title
     * and subtitle fill the header and message. The positive button dismisses and then forwards
     * its own view to onClick. The negative button only hides the keyboard and dismisses.
     */
    public static void showTwoButtonsDialog(final Activity context, String title, String subtitle, View.OnClickListener onClick, String positive, String negative) {
        final Dialog fpDialog = new Dialog(context, R.style.AlertDialogCustom);
        fpDialog.setCancelable(true);
        fpDialog.setCanceledOnTouchOutside(false);
        fpDialog.setContentView(R.layout.custom_forgot_password_dialog_box);
        fpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fpDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        final CustomEditText edtEmail = (CustomEditText) fpDialog.findViewById(R.id.edForgotEmail);
        // GONE also removes the field from the layout, so it leaves no empty space between the
        // message and the buttons.
        edtEmail.setVisibility(View.GONE);

        ((CustomTextView) fpDialog.findViewById(R.id.tvMessage)).setText(subtitle);
        ((CustomTextView) fpDialog.findViewById(R.id.tvTitle)).setText(title);
        CustomButton btnSubmit = (CustomButton) fpDialog.findViewById(R.id.btnSubmitForgotPassword);
        CustomButton btnCancel = (CustomButton) fpDialog.findViewById(R.id.btnCancelForgotPassword);

        // A null or empty label keeps whatever text the layout gives the button; the same applies
        // to the negative label below.
        if(!TextUtils.isEmpty(positive)){
            btnSubmit.setText(positive);
        }

        if(!TextUtils.isEmpty(negative)){
            btnCancel.setText(negative);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(context, v);
                fpDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog does
                // not show it above this one.
                fpDialog.dismiss();
                // With a null listener the positive button just closes the dialog, the same as the
                // negative one.
                if (onClick != null)
                    onClick.onClick(v);
            }
        });
        fpDialog.show();
    }

    /**
     * Single-button alert. isCancelDialogOnClick only controls whether the back key may close it;
     * a touch outside is always ignored. OK dismisses and then passes the OK view to
     * onClickListener. Closing it with the back key does not call the listener.
     */
    public static void showAlertMessage(final Activity activity, String title, String msg, final View.OnClickListener onClickListener, boolean isCancelDialogOnClick) {
        final Dialog alertDialog = new Dialog(activity, R.style.AlertDialogCustom);
        alertDialog.setCancelable(isCancelDialogOnClick);
        alertDialog.setCanceledOnTouchOutside(false);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.alert_message);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.textTitle);
        TextView textBtnOk = (TextView) alertDialog.findViewById(R.id.textBtnOk);
        TextView textMessage = (TextView) alertDialog.findViewById(R.id.textMessage);
        textMessage.setText(msg);
        // A null or empty title, for example "", falls back to the app name, so the header is
        // never blank.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        } else {
            txtTitle.setText(activity.getString(R.string.app_name));
        }
        textBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(v);
            }
        });
        alertDialog.show();
    }

    /**
     * Two-choice picker for camera or gallery. It takes any Context and leaves cancel behaviour at
     * the Dialog defaults. Each option dismisses and then calls its callback method. A null
     * callback, or closing the dialog without picking, notifies no one.
     */
    public static void showImagePickerDialog(Context context, final IPopUpCamera mPopCallBack) {

        final Dialog mDialog = new Dialog(context, R.style.AlertDialogCustom);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_camera);

        mDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

        // Copies the window's current attributes, overrides only width and height, and writes them
        // back. This keeps the animation and other settings while making the window full screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        final CustomTextView tvCamera = (CustomTextView) mDialog.findViewById(R.id.tvCamera);
        final CustomTextView tvChooseFromGallery = (CustomTextView) mDialog.findViewById(R.id.tvChooseFromGallery);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mPopCallBack != null) {
                    mPopCallBack.btnCameraClicked();
                }
            }
        });

        tvChooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mPopCallBack != null) {
                    mPopCallBack.btnChooseExistClicked();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Change-password form with three masked fields, each with a show/hide toggle and an indicator
     * image. Fields are checked when they lose focus and again, in full, on submit. Only a passing
     * submit gives the two passwords to onClick, through the view tag. Because the dialog is not
     * cancelable, the back key does nothing; only Cancel or a successful submit closes it.
     */
    public static void changePasswordCustomDialog(final Activity activity, final View.OnClickListener onClick) {
        // Uses one-element arrays because anonymous listeners can only capture final locals but
        // still need to flip these flags. true means that field currently shows its text in plain
        // form.
        final boolean[] flagOldPassword = {false};
        final boolean[] flagNewPassword = {false};
        final boolean[] flagConfirmPassword = {false};
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_change_password);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

        // Replaces the full-height size set a few lines above: the window ends up full width but
        // only as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        Button btnCancelChangePasswordDialog = (Button) dialog.findViewById(R.id.btnCancelChangePassword);
        final CustomEditText edtOldPassword = (CustomEditText) dialog.findViewById(R.id.edtOldPassword);
        // Every field starts masked, which matches its flag starting at false and its toggle
        // showing the show icon.
        edtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final CustomEditText edtNewPassword = (CustomEditText) dialog.findViewById(R.id.edtNewPassword);
        edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final CustomEditText edtConfirmPassword = (CustomEditText) dialog.findViewById(R.id.edtConfirmPassword);
        edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final ImageView showOldPassword = (ImageView) dialog.findViewById(R.id.btnshowOldPassword);
        showOldPassword.setBackgroundResource(R.drawable.ic_show_password);
        final ImageView ShowNewPassword = (ImageView) dialog.findViewById(R.id.btnshowPassword);
        ShowNewPassword.setBackgroundResource(R.drawable.ic_show_password);
        final ImageView ShowConfirmPassword = (ImageView) dialog.findViewById(R.id.btnshowConfirmPassword);
        ShowConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
        // Indicator images that are shown next to a failing field and hidden when it passes: lef
        // belongs to the old password, lef1 to the new one and lef2 to the confirmation.
        final ImageView lef = (ImageView) dialog.findViewById(R.id.lef);
        final ImageView lef1 = (ImageView) dialog.findViewById(R.id.lef1);
        final ImageView lef2 = (ImageView) dialog.findViewById(R.id.lef2);

        showOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap alternates between states: the first tap reveals the text and switches
                // to the hide icon, the next tap masks it again, and so on.
                if (!flagOldPassword[0]) {
                    flagOldPassword[0] = true;
                    showOldPassword.setBackgroundResource(R.drawable.ic_hide_password);
                    // Dropping the password variation is what makes the characters readable. The
                    // no-suggestions flag keeps the keyboard from offering completions for the
                    // revealed text.
                    edtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                } else {
                    flagOldPassword[0] = false;
                    showOldPassword.setBackgroundResource(R.drawable.ic_show_password);
                    edtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        ShowNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flagNewPassword[0]) {
                    flagNewPassword[0] = true;
                    ShowNewPassword.setBackgroundResource(R.drawable.ic_hide_password);
                    edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                } else {
                    flagNewPassword[0] = false;
                    ShowNewPassword.setBackgroundResource(R.drawable.ic_show_password);
                    edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        ShowConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flagConfirmPassword[0]) {
                    flagConfirmPassword[0] = true;
                    ShowConfirmPassword.setBackgroundResource(R.drawable.ic_hide_password);
                    edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                } else {
                    flagConfirmPassword[0] = false;
                    ShowConfirmPassword.setBackgroundResource(R.drawable.ic_show_password);
                    edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
        // Keeps the toggle and indicator in line with the text while typing. An empty field hides
        // both. A non-empty field shows the toggle, and shows the indicator only while the field
        // has an error set. The other two watchers repeat this for their own fields.
        edtOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("login", "onTextChanged: " + s.length());
                // For example, deleting the last character brings the length to 0 and hides both
                // views, so the toggle only appears when there is something to reveal.
                if (s.length() != 0) {
                    if (edtOldPassword.getError() == null && edtOldPassword.getText().length() != 0) {
                        lef.setVisibility(View.GONE);
                        showOldPassword.setVisibility(View.VISIBLE);
                    } else {
                        lef.setVisibility(View.VISIBLE);
                        showOldPassword.setVisibility(View.VISIBLE);
                    }

                } else {
                    lef.setVisibility(View.GONE);
                    showOldPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("login", "onTextChanged: " + s.length());
                if (s.length() != 0) {
                    if (edtNewPassword.getError() == null && edtNewPassword.getText().length() != 0) {
                        lef1.setVisibility(View.GONE);
                        ShowNewPassword.setVisibility(View.VISIBLE);
                    } else {
                        lef1.setVisibility(View.VISIBLE);
                        ShowNewPassword.setVisibility(View.VISIBLE);
                    }

                } else {
                    lef1.setVisibility(View.GONE);
                    ShowNewPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("login", "onTextChanged: " + s.length());
                if (s.length() != 0) {
                    if (edtConfirmPassword.getError() == null && edtConfirmPassword.getText().length() != 0) {
                        lef2.setVisibility(View.GONE);
                        ShowConfirmPassword.setVisibility(View.VISIBLE);
                    } else {
                        lef2.setVisibility(View.VISIBLE);
                        ShowConfirmPassword.setVisibility(View.VISIBLE);
                    }

                } else {
                    lef2.setVisibility(View.GONE);
                    ShowConfirmPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks a field only when focus leaves it; gaining focus does nothing. The old password
        // only has to be non-empty. A passing check clears the error and hides the indicator.
        edtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (edtOldPassword.getText().length() <= 0) {
                        edtOldPassword.setError("Please enter password");
                        lef.setVisibility(View.VISIBLE);

                    } else {
                        edtOldPassword.setError(null);
                        lef.setVisibility(View.GONE);
                    }

                }

            }

        });
        edtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (edtNewPassword.getText().length() <= 0) {
                        edtNewPassword.setError("Please enter password");
                        lef1.setVisibility(View.VISIBLE);
                    } else if (edtNewPassword.getText().length() < 8) {

                        // A length of 1 to 7 gets this error; for example "abc1234" (7 characters)
                        // fails and "abcd1234" (8 characters) passes. An empty field was already
                        // caught by the branch above.
                        edtNewPassword.setError("Password should be minimum of 8 characters");
                        lef1.setVisibility(View.VISIBLE);
                    } else {
                        edtNewPassword.setError(null);
                        lef1.setVisibility(View.GONE);
                    }
                }

            }

        });
        edtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (edtConfirmPassword.getText().length() <= 0) {
                        edtConfirmPassword.setError("Please confirm your password");
                        lef2.setVisibility(View.VISIBLE);
                    } else if (!edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {

                        // The comparison is exact and untrimmed, so "abcd1234 " does not match
                        // "abcd1234".
                        edtConfirmPassword.setError("Passwords doesn't matches");
                        lef2.setVisibility(View.VISIBLE);
                    } else {
                        edtConfirmPassword.setError(null);
                        lef2.setVisibility(View.GONE);
                    }
                }

            }

        });

        // Cancel closes the dialog without calling onClick.
        btnCancelChangePasswordDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.hideKeyboard(activity, v);
                dialog.dismiss();
            }

        });

        CustomButton btnSubmitChangePassword = (CustomButton) dialog.findViewById(R.id.btnSubmitChangePassword);
        btnSubmitChangePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.hideKeyboard(activity, v);
                // Checks in a fixed order and stops at the first failure, so each tap marks at
                // most one field: old password empty, new password empty, new password shorter
                // than 8, confirmation empty, and finally confirmation not equal to the new
                // password.
                if (edtOldPassword.getText().length() <= 0) {
                    edtOldPassword.setError("Please enter old password");
                    lef.setVisibility(View.VISIBLE);
                } else if (edtNewPassword.getText().length() <= 0) {
                    edtNewPassword.setError("Please enter password");
                    lef1.setVisibility(View.VISIBLE);

                } else if (edtNewPassword.getText().length() < 8) {

                    edtNewPassword.setError("Password should be minimum of 8 characters");
                    lef1.setVisibility(View.VISIBLE);

                } else if (edtConfirmPassword.getText().length() <= 0) {
                    edtConfirmPassword.setError("Please confirm your password");
                    lef2.setVisibility(View.VISIBLE);

                } else if (!edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                    edtConfirmPassword.setError("Passwords doesn't matches");
                    lef2.setVisibility(View.VISIBLE);

                } else {
                    dialog.dismiss();
                    if (onClick != null) {
                        // Old and new password are handed over in the view tag, as a two-element array
                        v.setTag(new String[]{edtOldPassword.getText().toString(), edtNewPassword.getText().toString()});
                        // The listener receives the submit button as v and reads its tag: index 0
                        // holds the old password and index 1 the new one, neither trimmed. With a
                        // null onClick the dialog still closes, but the passwords go nowhere.
                        onClick.onClick(v);
                    }
                }

            }

        });

        dialog.show();
    }

    /**
     * Free-text message prompt. titleTxt must be non-null, because its length is read directly. An
     * empty title hides the title view instead of showing a blank line. emergencyMsg must also be
     * non-null, because Submit calls it without a check.
     */
    public static void showEmergencyMessageDialog(final Activity context, String titleTxt, final Interfaces.sendEmergencyMsg emergencyMsg) {
        final Dialog fpDialog = new Dialog(context, R.style.AlertDialogCustom);
        fpDialog.setCancelable(true);
        fpDialog.setCanceledOnTouchOutside(false);
        fpDialog.setContentView(R.layout.emergency_search_message_dialog);
        fpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fpDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        final CustomEditText edtMessage = (CustomEditText) fpDialog.findViewById(R.id.edEmergencyMessage);
        TextView tvTitle = (TextView) fpDialog.findViewById(R.id.tvPopupTitle);
        CustomButton btnSubmit = (CustomButton) fpDialog.findViewById(R.id.btnSubmitEmergencyMessage);
        CustomButton btnCancel = (CustomButton) fpDialog.findViewById(R.id.btnCancelEmergencyMessage);
        if (titleTxt.length() > 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleTxt);
        } else tvTitle.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(context, v);
                fpDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(context, v);
                String msg = edtMessage.getText().toString().trim();
                // A message made only of spaces trims to empty and gets an alert, while this
                // dialog stays open with its text kept.
                if (CommonUtils.isEmptyText(msg)) {
                    showAlertMessage(context, context.getString(R.string.app_name), context.getString(R.string.please_enter_message), null, false);

                    return;
                }
                // The trimmed message goes to the caller before dismiss(), so if the callback
                // throws, the dialog stays up.
                emergencyMsg.sendEmergencyMsg(msg);
                fpDialog.dismiss();
            }
        });
        fpDialog.show();
    }

}
