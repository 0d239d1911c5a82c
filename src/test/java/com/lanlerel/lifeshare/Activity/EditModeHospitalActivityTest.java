/*
 * Covers the hospital profile editor reached from the dashboard. open registers a hospital with A+
 * and O- stock, signs it in, and follows the dashboard's hospital image click into
 * EditModeHospitalActivity. Tests submit edits and read the stored user back through userDetail,
 * check the errors for empty name and address, and run the password change flow that ends in
 * logout.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditModeHospitalActivityTest extends AppTestCase {

    /**
     * Written with the capitalised Qty key, the same key the activity's own submission uses,
     * whereas userDetail returns a lowercase qty.
     */
    private static final String STOCK = "[{\"Qty\":4,\"bloodgroup\":\"A+\"},{\"Qty\":2,\"bloodgroup\":\"O-\"}]";
    private String id;

    private EditModeHospitalActivity open() throws Exception {
        id = register("2", "General Hospital", "gh@example.com", "");
        backend("updateUser", "userId", id, "bloodgroup", STOCK);
        signIn(id, "2", "General Hospital");
        DashboardActivity dash = dashboard(3);
        dash.findViewById(R.id.imgSelectHospitalImage).performClick();
        return launch(EditModeHospitalActivity.class, shadowOf(dash).getNextStartedActivity());
    }

    /**
     * Returns the stored quantity for a group, or -1 when the group is absent, so 0 means it was
     * sent as zero.
     */
    private int stock(String group) throws Exception {
        JSONArray stock = backend("userDetail", "userId", id).getJSONObject("data").getJSONArray("bloodgroup");
        for (int i = 0; i < stock.length(); i++) {
            if (stock.getJSONObject(i).getString("bloodgroup").equals(group)) {
                return stock.getJSONObject(i).getInt("qty");
            }
        }
        return -1;
    }

    @Test
    public void editedNameAndStockAreStoredAtTheBackend() throws Exception {
        EditModeHospitalActivity edit = open();
        // The field is prefilled from the backend stock, A+ at 4.
        assertEquals("4", ((EditText) edit.findViewById(R.id.tvAPositive)).getText().toString());
        type(edit, R.id.edHospitalName, "General Hospital North");
        type(edit, R.id.tvONegative, "9");
        type(edit, R.id.tvABPositive, "3");
        edit.findViewById(R.id.btnSubmitHospitalRegistration).performClick();
        settle();
        assertEquals("Profile updated successfully", alertText());
        JSONObject user = backend("userDetail", "userId", id).getJSONObject("data");
        assertEquals("General Hospital North", user.getString("fname"));
        // The latitude survives an edit that touched only the name and stock.
        assertEquals("12.971600", user.getString("latitude"));
        // A+ is kept at 4, O- raised from 2 to 9, AB+ added as 3, and AB-, never entered, stored
        // as 0, so every group is sent.
        assertEquals(4, stock("A+"));
        assertEquals(9, stock("O-"));
        assertEquals(3, stock("AB+"));
        assertEquals(0, stock("AB-"));
    }

    @Test
    public void submitRefusesAMissingNameOrAddress() throws Exception {
        EditModeHospitalActivity edit = open();
        type(edit, R.id.edHospitalName, "");
        edit.findViewById(R.id.btnSubmitHospitalRegistration).performClick();
        // Validation fails before any request is made, so the error is read without settling.
        assertEquals("Please enter hospital name", error(edit, R.id.edHospitalName));
        type(edit, R.id.edHospitalName, "General Hospital North");
        type(edit, R.id.edHospitalAddress, "");
        edit.findViewById(R.id.btnSubmitHospitalRegistration).performClick();
        assertEquals("Please enter hospital address", error(edit, R.id.edHospitalAddress));
        // Settling before the backend read confirms that no late request changed the stored name.
        settle();
        assertEquals("General Hospital", backend("userDetail", "userId", id).getJSONObject("data").getString("fname"));
    }

    @Test
    public void changedPasswordLogsOut() throws Exception {
        EditModeHospitalActivity edit = open();
        changePassword(edit, "secret123", "newpass99", "newpass99");
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(new ComponentName(app, LoginActivity.class), next.getComponent());
        assertEquals("", StorageUtils.getInstance(app).getUserId());
        assertEquals("1", backend("login", "email", "gh@example.com", "password", "newpass99").getString("success"));
    }

    @Test
    public void oldPasswordIsCheckedByTheServer() throws Exception {
        EditModeHospitalActivity edit = open();
        changePassword(edit, "wrongpass1", "newpass99", "newpass99");
        assertEquals("Old password is incorrect", alertText());
        // Changing the password directly at the backend leaves the screen's old password wrong;
        // the server rejects it, and the user stays signed in until the current one is given.
        backend("validateOldPassword", "userId", id, "oldpassword", "secret123", "newpassword", "other1234");
        changePassword(edit, "secret123", "newpass99", "newpass99");
        assertEquals("Old password is incorrect", alertText());
        assertEquals(id, StorageUtils.getInstance(app).getUserId());
        changePassword(edit, "other1234", "newpass99", "newpass99");
        assertEquals("", StorageUtils.getInstance(app).getUserId());
    }

    @Test
    public void emptyStockFieldIsSentAsValidQuantities() throws Exception {
        EditModeHospitalActivity edit = open();
        type(edit, R.id.tvBPositive, "");
        edit.findViewById(R.id.btnSubmitHospitalRegistration).performClick();
        settle();
        // mSelectedBloodGroup holds the JSON string built for the last submission, read by
        // reflection to see what was actually sent.
        Field sent = EditModeHospitalActivity.class.getDeclaredField("mSelectedBloodGroup");
        sent.setAccessible(true);
        JSONArray stock = new JSONArray((String) sent.get(edit));
        assertEquals(4, stock.getJSONObject(0).getInt("Qty"));
        // Index 0 is A+ and index 2 is B+; the emptied B+ field is sent as 0 rather than dropped.
        assertEquals("B+", stock.getJSONObject(2).getString("bloodgroup"));
        assertEquals(0, stock.getJSONObject(2).getInt("Qty"));
        assertEquals(4, stock("A+"));
    }
}
