/*
 * Drives the hospital and blood bank registration screen end to end against the test backend.
 * openAs picks a role on the registration choice screen and launches the form with the intent that
 * choice produced. Helpers then fill fields, verify a phone and pick a place through activity
 * results, and submit reads the resulting alert. registerWithStock chains these into one
 * successful registration and returns the new user's id. The first test compares device storage
 * and the backend's user record with what was typed. The screen field is shared by every helper,
 * so openAs must run before any of them.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HospitalRegistrationActivityTest extends AppTestCase {

    /**
     * Stock inputs in the same order as GROUPS, so index i of one matches index i of the other;
     * registerWithStock types userType * 10 + i into STOCK[i], and the first test maps each
     * backend entry back through GROUPS to recompute that value.
     */
    private static final int[] STOCK = {R.id.tvAPositive, R.id.tvANegative, R.id.tvBPositive, R.id.tvBNegative,
        R.id.tvABPositive, R.id.tvABNegative, R.id.tvOPositive, R.id.tvONegative};
    private static final String[] GROUPS = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};

    private HospitalRegistrationActivity screen;

    /**
     * Checks that the role choice targets this screen and carries the expected usertype extra
     * before launching with exactly that intent. A missing extra reads as 0 and fails the check.
     */
    private void openAs(int radio, int userType) {
        Intent next = registerAs(radio);
        assertEquals(HospitalRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userType, next.getIntExtra("usertype", 0));
        screen = launch(HospitalRegistrationActivity.class, next);
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Clicks submit, lets pending work settle and returns the latest alert text. When validation
     * stops the submit, callers ignore the return value and read a field error or toast instead.
     */
    private String submit() {
        view(R.id.btnSubmitHospitalRegistration).performClick();
        settle();
        return alertText();
    }

    /**
     * Stores the contact number first, then answers the contact field's request with no data, so
     * the number the form ends up with must come from storage. The assertion checks that the field
     * opens the phone verification screen.
     */
    private void verifyPhone() {
        StorageUtils.getInstance(app).setUserContactNo("8041234567");
        Intent phone = answer(screen, R.id.edUserPrimaryContact, null);
        assertEquals(PrimaryPhoneNumberActivity.class.getName(), phone.getComponent().getClassName());
    }

    /**
     * Answers the location field's request with a place name and coordinates as result extras.
     */
    private void pickPlace() {
        answer(screen, R.id.edHospitalLocation, new Intent().putExtra("place_name", "Jayanagar")
                .putExtra("place_latitude", 12.925).putExtra("place_longitude", 77.5938));
    }

    /**
     * Fills every field with valid values, submits and follows the success dialog to the
     * dashboard. Stock quantities are 20 to 27 for user type 2 and 30 to 37 for type 3, so the two
     * registrations never share a value.
     */
    private String registerWithStock(int radio, int userType, String email) throws Exception {
        openAs(radio, userType);
        type(screen, R.id.edHospitalName, "City Care");
        type(screen, R.id.edHospitalEmailID, email);
        type(screen, R.id.edHospitalPassword, "secret123");
        type(screen, R.id.edHospitalConPassword, "secret123");
        verifyPhone();
        pickPlace();
        type(screen, R.id.edHospitalAddress, "12 Park Street");
        for (int i = 0; i < STOCK.length; i++) {
            type(screen, STOCK[i], String.valueOf(userType * 10 + i));
        }
        assertEquals("Thankyou for registering with us", submit());
        ShadowDialog.getLatestDialog().findViewById(R.id.textBtnOk).performClick();
        // the screen stays until the new user's details have come back
        assertFalse(screen.isFinishing());
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Logging in through the backend with the typed password both yields the user id and
        // confirms the account accepts these credentials.
        return backend("login", "email", email, "password", "secret123").getJSONObject("data").getString("userId");
    }

    @Test
    public void hospitalAndBloodBankAreRegisteredWithTheirBloodStock() throws Exception {
        // radios[userType - 2] maps user type 2 to the hospital owner choice and 3 to the blood
        // bank owner choice.
        int[] radios = {R.id.chbHospitalOwner, R.id.chbBloodBankOwner};
        // Both registrations run in one test and the second replaces the stored user, so the
        // storage checks inside the loop see each user right after its own registration.
        for (int userType = 2; userType <= 3; userType++) {
            String id = registerWithStock(radios[userType - 2], userType, "owner" + userType + "@example.com");
            StorageUtils storage = StorageUtils.getInstance(app);
            assertEquals(id, storage.getUserId());
            assertEquals(String.valueOf(userType), storage.getUserType());
            assertEquals("City Care", storage.getFirstName());
            JSONObject user = backend("userDetail", "userId", id).getJSONObject("data");
            assertEquals(String.valueOf(userType), user.getString("user_type"));
            assertEquals("8041234567", user.getString("contact"));
            assertEquals("12 Park Street", user.getString("address"));
            // The backend returns latitude as text with six decimals, so the picked 12.925 comes
            // back as "12.925000".
            assertEquals("12.925000", user.getString("latitude"));
            JSONArray stock = user.getJSONArray("bloodgroup");
            // Entries may come back in any order. Each group name is turned back into its index in
            // GROUPS to recompute the typed quantity; for example, B- is index 3, so a blood bank
            // expects 33. An unknown name gives index -1 and a mismatch.
            for (int i = 0; i < stock.length(); i++) {
                JSONObject entry = stock.getJSONObject(i);
                int index = Arrays.asList(GROUPS).indexOf(entry.getString("bloodgroup"));
                assertEquals(entry.toString(), String.valueOf(userType * 10 + index), entry.getString("qty"));
            }
            // The length check makes sure all eight groups were stored, not only that the returned
            // ones match.
            assertEquals(8, stock.length());
        }
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedAndNothingIsPosted() throws Exception {
        // Each submit adds one more valid field, so each assertion shows the check that follows
        // the previous one in the screen's validation order.
        openAs(R.id.chbHospitalOwner, 2);
        submit();
        assertEquals("Please enter hospital name", error(screen, R.id.edHospitalName));
        type(screen, R.id.edHospitalName, "City Care");
        submit();
        assertEquals("Please enter email ID", error(screen, R.id.edHospitalEmailID));
        // An address without @ passes the empty check and fails the format check.
        type(screen, R.id.edHospitalEmailID, "care.example.com");
        submit();
        assertEquals("Please enter valid email ID", error(screen, R.id.edHospitalEmailID));
        type(screen, R.id.edHospitalEmailID, "care@example.com");
        submit();
        assertEquals("Please enter password", error(screen, R.id.edHospitalPassword));
        // Seven characters, one short of the eight-character minimum.
        type(screen, R.id.edHospitalPassword, "1234567");
        submit();
        assertEquals("Password should be minimum of 8 characters", error(screen, R.id.edHospitalPassword));
        type(screen, R.id.edHospitalPassword, "secret123");
        submit();
        assertEquals("Please confirm your password", error(screen, R.id.edHospitalConPassword));
        // The confirmation differs from the password by one character.
        type(screen, R.id.edHospitalConPassword, "secret12");
        submit();
        assertEquals("Passwords doesn't matches", error(screen, R.id.edHospitalConPassword));
        type(screen, R.id.edHospitalConPassword, "secret123");
        submit();
        // A missing phone is reported as a toast rather than as a field error.
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        verifyPhone();
        submit();
        assertEquals("Please enter hospital Location", error(screen, R.id.edHospitalLocation));
        pickPlace();
        submit();
        assertEquals("Please enter hospital address", error(screen, R.id.edHospitalAddress));
        // The backend reports no user with id 1, taken to show that none of the refused submits
        // created an account; assertNull confirms that no screen was started.
        assertEquals("User not found", backend("userDetail", "userId", "1").getString("errorMessage"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
