/*
 * Exercises the login screen against the test backend. A registered account logs in and is stored
 * on the device, and a wrong password leaves storage empty. The forgot-password dialog answers
 * known, unknown, blank and malformed addresses, and the register link leads to the role choice.
 * The login and forgotPassword helpers fill fields, click and settle, so alerts and started
 * activities can be checked right after.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /**
     * Launches a fresh login screen on every call, so nothing typed in an earlier attempt carries
     * over.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheDashboard() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        // The login uses secret123, the password the account must have after register for this
        // test to pass.
        LoginActivity login = login("asha@example.com", "secret123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        StorageUtils storage = StorageUtils.getInstance(app);
        assertEquals(id, storage.getUserId());
        assertEquals("1", storage.getUserType());
        assertEquals("Asha", storage.getFirstName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("1", "Asha", "asha@example.com", "B+");
        LoginActivity login = login("asha@example.com", "wrong-password");
        assertEquals("Invalid email or password", alertText());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty stored user id means the refused login saved nothing.
        assertEquals("", StorageUtils.getInstance(app).getUserId());
    }

    /**
     * Opens the dialog from the link, types the email, submits and returns the dialog so callers
     * can check whether it closed.
     */
    private Dialog forgotPassword(LoginActivity login, String email) {
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edForgotEmail)).setText(email);
        dialog.findViewById(R.id.btnSubmitForgotPassword).performClick();
        settle();
        return dialog;
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() throws Exception {
        register("1", "Asha", "asha@example.com", "B+");
        LoginActivity login = launch(LoginActivity.class, null);
        // A known address closes the dialog, and the confirmation comes as an alert.
        assertFalse(forgotPassword(login, "asha@example.com").isShowing());
        assertEquals("Password reset instructions have been sent to your email", alertText());
        // The same login screen is reused; the second click opens a new dialog, which
        // getLatestDialog picks up.
        forgotPassword(login, "nobody@example.com");
        assertEquals("No account is registered with this email", alertText());
    }

    @Test
    public void forgotPasswordDialogChecksTheEmail() {
        LoginActivity login = launch(LoginActivity.class, null);
        // A single space is treated as blank and gets the empty-address message.
        Dialog dialog = forgotPassword(login, " ");
        assertEquals(login.getString(R.string.please_enter_email_address), alertText());
        assertTrue(dialog.isShowing());
        EditText email = (EditText) dialog.findViewById(R.id.edForgotEmail);
        // This address is not empty but fails the format check.
        email.setText("asha@example");
        dialog.findViewById(R.id.btnSubmitForgotPassword).performClick();
        settle();
        assertEquals(login.getString(R.string.please_enter_valid_email_address), alertText());
        // After a malformed address the field is cleared and the dialog stays open for another
        // try.
        assertEquals("", email.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void registerLinkOpensTheRegistrationChoice() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.tvRegister).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegisterAsActivity.class.getName(), next.getComponent().getClassName());
    }
}
