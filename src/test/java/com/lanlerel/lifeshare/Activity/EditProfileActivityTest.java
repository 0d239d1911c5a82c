/*
 * Exercises EditProfileActivity as opened from the dashboard's edit icon for a freshly registered
 * donor. Tests fill fields, pick a blood group from the grid, attach a photo through the camera or
 * the gallery by answering the started intent through Robolectric, submit, and compare the record
 * read back from the backend. The rest cover field validation, a duplicate email, the password
 * dialog's checks and logout, and coordinates that are kept when no place is picked.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileActivityTest extends AppTestCase {

    /**
     * Set by open to the registered user's id, so stored() and the password checks refer to the
     * same account.
     */
    private String id;

    private EditProfileActivity open() throws Exception {
        id = register("1", "Asha", "asha@example.com", "B+");
        signIn(id, "1", "Asha");
        DashboardActivity dash = dashboard(3);
        dash.findViewById(R.id.imgEditProfile).performClick();
        return launch(EditProfileActivity.class, shadowOf(dash).getNextStartedActivity());
    }

    private JSONObject stored() throws Exception {
        return backend("userDetail", "userId", id).getJSONObject("data");
    }

    /**
     * String.valueOf turns a missing error into the text "null", so assertEquals reports a
     * mismatch instead of throwing.
     */
    private static String error(Dialog d, int field) {
        return String.valueOf(((TextView) d.findViewById(field)).getError());
    }

    /**
     * Writes a real 40x40 JPEG, giving the activity image bytes it can decode and upload;
     * try-with-resources closes the stream before the file is read.
     */
    private static void photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void editedProfileWithPhotoIsStoredAtTheBackend() throws Exception {
        EditProfileActivity edit = open();
        assertEquals("Asha", ((EditText) edit.findViewById(R.id.edEditFName)).getText().toString());
        // The stored date is shown as dd-MM-yyyy and sent back as yyyy-MM-dd, as the dob assertion
        // below checks.
        assertEquals("01-01-1990", ((EditText) edit.findViewById(R.id.edEditDOB)).getText().toString());
        type(edit, R.id.edEditFName, "Asha Rao");
        // Weight typed with a unit is stored as the number alone, 64.
        type(edit, R.id.edEditWeight, "64 kg");
        ViewGroup groups = (ViewGroup) edit.findViewById(R.id.spProfileBloodGroup);
        // The eighth option in the grid is chosen; the assertion below expects it to store O-.
        groups.getChildAt(7).findViewById(R.id.blood_value).performClick();
        edit.findViewById(R.id.imgSelectUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT; writing the JPEG there and
        // returning RESULT_OK plays the camera's part.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        edit.findViewById(R.id.btnSubmitEditProfile).performClick();
        settle();
        assertEquals("Profile updated successfully", alertText());
        JSONObject user = stored();
        assertEquals("Asha Rao", user.getString("fname"));
        assertEquals("64", user.getString("weight"));
        assertEquals("O-", user.getString("blood_group"));
        assertEquals("1990-01-01", user.getString("dob"));
        assertEquals("5 ft 8 in", user.getString("height"));
        assertNotEquals("", user.getString("profile_pic"));
        // Pressing OK on the success dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.textBtnOk).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void galleryPhotoIsUploaded() throws Exception {
        EditProfileActivity edit = open();
        edit.findViewById(R.id.imgSelectUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseFromGallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        final File photo = File.createTempFile("gallery", ".jpg");
        photo(photo);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The cursor reports a first row and returns the temp file's path for any column, so
        // whichever column the activity queries for the picked URI leads to the photo.
        shadowOf(edit.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        edit.findViewById(R.id.btnSubmitEditProfile).performClick();
        settle();
        assertNotEquals("", stored().getString("profile_pic"));
    }

    @Test
    public void submitRefusesMissingOrWrongFields() throws Exception {
        // A second user is registered first so that its email can be reused below as a duplicate.
        register("1", "Ravi", "ravi@example.com", "A+");
        EditProfileActivity edit = open();
        int submit = R.id.btnSubmitEditProfile;
        type(edit, R.id.edEditFName, "");
        edit.findViewById(submit).performClick();
        assertEquals("Please enter first name", error(edit, R.id.edEditFName));
        type(edit, R.id.edEditFName, "Asha Rao");
        type(edit, R.id.edEditEmailID, "asha.example.com");
        edit.findViewById(submit).performClick();
        assertEquals("Please enter valid email ID", error(edit, R.id.edEditEmailID));
        type(edit, R.id.edEditEmailID, "asha@example.com");
        type(edit, R.id.edEditWeight, "");
        edit.findViewById(submit).performClick();
        assertEquals("Please enter your weight", error(edit, R.id.edEditWeight));
        type(edit, R.id.edEditWeight, "64");
        type(edit, R.id.edEditUserAddress, "");
        edit.findViewById(submit).performClick();
        assertEquals("Please enter address", error(edit, R.id.edEditUserAddress));
        settle();
        // None of the rejected submits saved anything at the backend.
        assertEquals("Asha", stored().getString("fname"));
        type(edit, R.id.edEditUserAddress, "2 Park Road");
        type(edit, R.id.edEditEmailID, "ravi@example.com");
        // Taking the other user's email is refused: no success alert, the stored email unchanged,
        // and the screen left open.
        edit.findViewById(submit).performClick();
        settle();
        assertNotEquals("Profile updated successfully", alertText());
        assertEquals("asha@example.com", stored().getString("email"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void changedPasswordLogsOutAndLogsInWithTheNewOne() throws Exception {
        EditProfileActivity edit = open();
        changePassword(edit, "secret123", "newpass99", "newpass99");
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(new ComponentName(app, LoginActivity.class), next.getComponent());
        assertEquals("", StorageUtils.getInstance(app).getUserId());
        assertEquals("1", backend("login", "email", "asha@example.com", "password", "newpass99").getString("success"));
    }

    @Test
    public void passwordDialogRefusesShortMismatchedAndWrongOldPasswords() throws Exception {
        EditProfileActivity edit = open();
        // changePassword returns the dialog so its field errors can be read; short and mismatched
        // passwords are caught inside the dialog, which stays open.
        Dialog dialog = changePassword(edit, "secret123", "short", "short");
        assertEquals("Password should be minimum of 8 characters", error(dialog, R.id.edtNewPassword));
        dialog = changePassword(edit, "secret123", "newpass99", "newpass98");
        assertEquals("Passwords doesn't matches", error(dialog, R.id.edtConfirmPassword));
        assertTrue(dialog.isShowing());
        // Only a wrong old password reaches the server, which rejects it and leaves the user
        // signed in with the original password.
        changePassword(edit, "wrongpass1", "newpass99", "newpass99");
        assertEquals("Old password is incorrect", alertText());
        assertEquals(id, StorageUtils.getInstance(app).getUserId());
        assertEquals("1", backend("login", "email", "asha@example.com", "password", "secret123").getString("success"));
    }

    @Test
    public void passwordChangedElsewhereIsAcceptedByTheServer() throws Exception {
        EditProfileActivity edit = open();
        // The password is changed at the backend behind the screen's back; the server accepts the
        // new current password as the old one.
        backend("validateOldPassword", "userId", id, "oldpassword", "secret123", "newpassword", "other1234");
        changePassword(edit, "other1234", "newpass99", "newpass99");
        assertEquals("", StorageUtils.getInstance(app).getUserId());
        assertEquals("1", backend("login", "email", "asha@example.com", "password", "newpass99").getString("success"));
    }

    @Test
    public void submitWithoutPickingAPlaceKeepsTheLoadedCoordinates() throws Exception {
        EditProfileActivity edit = open();
        edit.findViewById(R.id.btnSubmitEditProfile).performClick();
        settle();
        assertEquals("Profile updated successfully", alertText());
        // With no place picked, the coordinates loaded with the profile, 12.9716 and 77.5946,
        // remain in the activity's fields; the 1e-6 delta absorbs rounding from the stored
        // strings.
        assertEquals(12.9716, edit.latitude, 1e-6);
        assertEquals(77.5946, edit.longitude, 1e-6);
    }
}
