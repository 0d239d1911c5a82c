/*
 * Walks a blood donor through the registration form against the test backend. openAsDonor picks
 * the donor role and launches the form with that intent. The helpers, all acting on the shared
 * screen field, pick a birth date in the dialog, verify a phone, choose a place, attach a camera
 * photo and fill the text fields. The full test submits, follows the success dialog to the
 * dashboard, and compares storage and the backend record, including an uploaded photo fetched over
 * HTTP. Another test submits after each added field to check validation order, and the last shows
 * a used email refused with the backend's message.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserRegistrationActivityTest extends AppTestCase {

    private UserRegistrationActivity screen;

    private void openAsDonor() {
        Intent next = registerAs(R.id.chbBloodDonor);
        assertEquals(UserRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("usertype", 0));
        screen = launch(UserRegistrationActivity.class, next);
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    private String submit() {
        view(R.id.btnSubmitHospitalRegistration).performClick();
        settle();
        return alertText();
    }

    /**
     * Sets the picker to the first of the current month, yearsAgo years back, and confirms.
     * Calendar.MONTH is zero-based, as is the month updateDate takes, so the month passes through
     * unchanged.
     */
    private void pickBirthDate(int yearsAgo) {
        view(R.id.edUserDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        picker.updateDate(date.get(Calendar.YEAR) - yearsAgo, date.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Stores the number first, then answers the contact field's request with no data, so the
     * form's number must come from storage. The assertion checks that the field opens phone
     * verification.
     */
    private void verifyPhone(String number) {
        StorageUtils.getInstance(app).setUserContactNo(number);
        Intent phone = answer(screen, R.id.edUserPrimaryContact, null);
        assertEquals(PrimaryPhoneNumberActivity.class.getName(), phone.getComponent().getClassName());
    }

    private void pickPlace() {
        answer(screen, R.id.edUserLocation, new Intent().putExtra("place_name", "Indiranagar")
                .putExtra("place_latitude", 12.9784).putExtra("place_longitude", 77.6408));
    }

    /**
     * Chooses camera in the photo dialog, then writes a 64 by 48 red JPEG to the capture path
     * itself and returns RESULT_OK with no data. The form must therefore read the photo from that
     * path, not from the result intent.
     */
    private void takePhoto() throws Exception {
        screen.findViewById(R.id.imgSelectUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(CommonUtils.IMAGE_CAPTURE_URI.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private void fillForm(String email) {
        type(screen, R.id.edUserFirstName, "Ravi");
        type(screen, R.id.edUserEmailID, email);
        type(screen, R.id.edUserPassword, "secret123");
        type(screen, R.id.edUserConPassword, "secret123");
        ((Spinner) screen.findViewById(R.id.spHeight)).setSelection(21);
        type(screen, R.id.spWeight, "72");
        // Thirty years back clears the 17-year minimum that the validation test checks.
        pickBirthDate(30);
        verifyPhone("9876543210");
        pickPlace();
        type(screen, R.id.edUserAddress, "4 Lake Road");
        settle();
    }

    private static byte[] fetch(String address) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL("http://" + address).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void donorIsRegisteredWithPhotoAndOpensTheDashboard() throws Exception {
        openAsDonor();
        fillForm("ravi@example.com");
        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.spBloodGroup);
        // Clicks the blood group entry at index 2, which the backend record below shows as B+.
        groups.getChildAt(2).findViewById(R.id.blood_value).performClick();
        takePhoto();
        assertEquals("Thankyou for registering with us", submit());
        ShadowDialog.getLatestDialog().findViewById(R.id.textBtnOk).performClick();
        // the screen stays until the new user's details have come back
        assertFalse(screen.isFinishing());
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // success is the string "1" for a valid login, and the id it returns must match the stored
        // user id.
        JSONObject login = backend("login", "email", "ravi@example.com", "password", "secret123");
        assertEquals("1", login.getString("success"));
        String id = login.getJSONObject("data").getString("userId");
        StorageUtils storage = StorageUtils.getInstance(app);
        assertEquals(id, storage.getUserId());
        assertEquals("1", storage.getUserType());
        assertEquals("Ravi", storage.getFirstName());
        JSONObject user = backend("userDetail", "userId", id).getJSONObject("data");
        assertEquals("B+", user.getString("blood_group"));
        assertEquals("9876543210", user.getString("contact"));
        assertEquals("4 Lake Road", user.getString("address"));
        assertEquals("5 ft 8 in", user.getString("height"));
        assertEquals("72", user.getString("weight"));
        Calendar now = Calendar.getInstance();
        // Rebuilds the picked date as year-month-01, adding 1 to the zero-based month; a date
        // picked in March 30 years back gives that year, month 03, day 01.
        assertEquals(String.format(Locale.US, "%d-%02d-01", now.get(Calendar.YEAR) - 30, now.get(Calendar.MONTH) + 1),
                user.getString("dob"));
        // Coordinates come back with six decimals, so 12.9784 becomes "12.978400".
        assertEquals("12.978400", user.getString("latitude"));
        assertEquals("77.640800", user.getString("longitude"));
        String picture = user.getString("profile_pic");
        // The picture path must contain /uploads/ and serve a non-empty body, which shows the
        // photo file reached the server.
        assertTrue(picture, picture.contains("/uploads/"));
        assertTrue(fetch(picture).length > 0);
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedAndNothingIsPosted() throws Exception {
        openAsDonor();
        // Each submit adds one more valid field, so each assertion shows the next check in the
        // form's validation order.
        submit();
        assertEquals("Please enter first name", error(screen, R.id.edUserFirstName));
        type(screen, R.id.edUserFirstName, "Ravi");
        submit();
        assertEquals("Please enter email ID", error(screen, R.id.edUserEmailID));
        type(screen, R.id.edUserEmailID, "ravi@");
        submit();
        assertEquals("Please enter valid email ID", error(screen, R.id.edUserEmailID));
        type(screen, R.id.edUserEmailID, "ravi@example.com");
        submit();
        assertEquals("Please enter password", error(screen, R.id.edUserPassword));
        type(screen, R.id.edUserPassword, "short");
        submit();
        assertEquals("Password should be minimum of 8 characters", error(screen, R.id.edUserPassword));
        type(screen, R.id.edUserPassword, "secret123");
        submit();
        assertEquals("Please confirm your password", error(screen, R.id.edUserConPassword));
        type(screen, R.id.edUserConPassword, "secret124");
        submit();
        assertEquals("Password doesn't match", error(screen, R.id.edUserConPassword));
        type(screen, R.id.edUserConPassword, "secret123");
        submit();
        // A missing height is reported as a toast rather than a field error.
        assertEquals("Please select your height", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spHeight)).setSelection(21);
        submit();
        assertEquals("Please enter your weight", error(screen, R.id.spWeight));
        type(screen, R.id.spWeight, "72");
        submit();
        assertEquals("Please enter your date of birth", error(screen, R.id.edUserDOB));
        // Sixteen years back is under the 17-year minimum, so a toast explains and the date field
        // stays empty. Nineteen years back is then accepted.
        pickBirthDate(16);
        assertEquals("You need to be at least 17 years old to register", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(R.id.edUserDOB).getText().toString());
        pickBirthDate(19);
        submit();
        assertEquals("Please enter phone number", error(screen, R.id.edUserPrimaryContact));
        verifyPhone("9876543210");
        submit();
        assertEquals("Please Select your location", error(screen, R.id.edUserLocation));
        pickPlace();
        submit();
        assertEquals("Please enter your address", error(screen, R.id.edUserAddress));
        // The backend reports no user with id 1, taken to show that none of the refused submits
        // created an account; assertNull confirms that no screen was started.
        assertEquals("User not found", backend("userDetail", "userId", "1").getString("errorMessage"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aUsedEmailIsRefusedWithTheBackendsMessage() throws Exception {
        // An account with this email exists before the form is filled.
        register("1", "Asha", "asha@example.com", "A+");
        openAsDonor();
        fillForm("asha@example.com");
        // The alert carries the backend's refusal text. No screen starts and storage still has no
        // user id, so nothing was signed in.
        assertEquals("Email already registered", submit());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", StorageUtils.getInstance(app).getUserId());
    }
}
