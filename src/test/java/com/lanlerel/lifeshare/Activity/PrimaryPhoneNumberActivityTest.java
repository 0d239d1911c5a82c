/*
 * Tests phone verification. Sending a number reveals the code field and makes the backend keep a
 * six-digit code, which the test reads straight out of the server's store by reflection. A wrong
 * code, or a code the server no longer holds, is refused with an alert. The right code closes the
 * screen with RESULT_OK, and the registration form that asked for it then shows the verified
 * number. send and codeShown act on the shared phone field, so each test launches the screen
 * first.
 */
package com.lanlerel.lifeshare.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrimaryPhoneNumberActivityTest extends AppTestCase {

    private PrimaryPhoneNumberActivity phone;

    private void send(int field, String text) {
        ((EditText) phone.findViewById(field)).setText(text);
        phone.findViewById(R.id.btnSend).performClick();
        settle();
    }

    private Map<String, String> codes() {
        // Reads the server object's store field and then that store's verificationCodes map by
        // reflection, keyed by phone number. Writes to the returned map change the code the server
        // checks against, as the last test relies on.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "verificationCodes");
    }

    private boolean codeShown() {
        return phone.findViewById(R.id.llVerificationCode).getVisibility() == View.VISIBLE;
    }

    @Test
    public void codeIsSentAWrongCodeRefusedAndTheRightOneVerifiesTheRegistration() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserRegistrationActivity registration = launch(UserRegistrationActivity.class,
                new Intent().putExtra("usertype", 1));
        registration.findViewById(R.id.edUserPrimaryContact).performClick();
        // The contact field starts the phone screen for a result. That request intent is launched
        // directly, so the later receiveResult call matches it.
        Intent request = shadowOf(registration).getNextStartedActivityForResult().intent;
        phone = launch(PrimaryPhoneNumberActivity.class, request);
        assertFalse(codeShown());

        send(R.id.edPrimaryContactNumber, "9876543210");
        assertTrue(codeShown());
        // the code the backend keeps for the number, as the SMS would bring it
        String code = codes().get("9876543210");
        assertEquals(6, code.length());

        // Picks a code sure to differ from the real one: 654321 if the real code happens to be
        // 123456, otherwise 123456.
        send(R.id.edVerficationCode, code.equals("123456") ? "654321" : "123456");
        assertEquals("Verification code does not match", alertText());
        assertFalse(phone.isFinishing());

        send(R.id.edVerficationCode, code);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        // Hands the phone screen's result code and intent back to the registration form as if the
        // screen had returned, which fills the contact field.
        shadowOf(registration).receiveResult(request, shadowOf(phone).getResultCode(),
                shadowOf(phone).getResultIntent());
        EditText contact = (EditText) registration.findViewById(R.id.edUserPrimaryContact);
        assertEquals("9876543210", contact.getText().toString());
    }

    @Test
    public void missingOrShortNumbersAndAnEmptyCodeAreRefused() throws Exception {
        phone = launch(PrimaryPhoneNumberActivity.class, null);
        send(R.id.edPrimaryContactNumber, "");
        assertEquals("Please enter phone number", alertText());
        // Nine digits are refused as invalid; the ten-digit number below is accepted.
        send(R.id.edPrimaryContactNumber, "987654321");
        assertEquals("Please enter a valid phone number", alertText());
        assertFalse(codeShown());
        send(R.id.edPrimaryContactNumber, "9876543210");
        // With the code field now shown, an empty code is refused without leaving the screen.
        send(R.id.edVerficationCode, "");
        assertEquals("Please enter verification code", alertText());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void theServerChecksTheCode() throws Exception {
        phone = launch(PrimaryPhoneNumberActivity.class, null);
        send(R.id.edPrimaryContactNumber, "9876543210");
        String code = codes().get("9876543210");
        // Replaces the stored code with a different one, so the code the test then sends no longer
        // matches. The refusal shows the comparison happens on the server.
        codes().put("9876543210", code.equals("123456") ? "654321" : "123456");
        send(R.id.edVerficationCode, code);
        assertEquals("Verification code does not match", alertText());
        assertFalse(phone.isFinishing());
    }
}
