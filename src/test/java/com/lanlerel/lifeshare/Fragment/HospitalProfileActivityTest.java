/*
 * Tests the My Profile screen, drawer entry 3, for a user registered with type "3". The screen
 * shows the name, the email and the per-group stock loaded from the backend, and it masks the
 * password. It opens EditModeHospitalActivity with the loaded ProfileDetailResponse, and it shows
 * alerts when the server or the network is unavailable. Stock is seeded through the backend's
 * updateUser service as a JSON array of Qty and bloodgroup pairs.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.EditModeHospitalActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HospitalProfileActivityTest extends AppTestCase {

    /**
     * Quantities 11 to 18 follow the order of STOCK_FIELDS, so field i should show 11 + i. For
     * example, "O-" sits at index 7 and shows 18.
     */
    private static final String STOCK = "[{\"Qty\":11,\"bloodgroup\":\"A+\"},{\"Qty\":12,\"bloodgroup\":\"A-\"},"
            + "{\"Qty\":13,\"bloodgroup\":\"B+\"},{\"Qty\":14,\"bloodgroup\":\"B-\"},{\"Qty\":15,\"bloodgroup\":\"AB+\"},"
            + "{\"Qty\":16,\"bloodgroup\":\"AB-\"},{\"Qty\":17,\"bloodgroup\":\"O+\"},{\"Qty\":18,\"bloodgroup\":\"O-\"}]";
    private static final int[] STOCK_FIELDS = {R.id.tvAPositive, R.id.tvANegative, R.id.tvBPositive, R.id.tvBNegative,
        R.id.tvABPositive, R.id.tvABNegative, R.id.tvOPositive, R.id.tvONegative};

    /**
     * Stores the signed-in user before launching, because the dashboard reads the user from
     * storage when it starts.
     */
    private DashboardActivity myProfile(String id) {
        signIn(id, "3", "City Blood Bank");
        return dashboard(3);
    }

    @Test
    public void bloodBankProfileShowsItsDetailsAndStockAndOpensTheEditor() throws Exception {
        String id = register("3", "City Blood Bank", "bank@example.com", "");
        backend("updateUser", "userId", id, "bloodgroup", STOCK);
        DashboardActivity dash = myProfile(id);
        assertEquals("City Blood Bank", ((TextView) dash.findViewById(R.id.edHospitalName)).getText().toString());
        assertEquals("bank@example.com", ((TextView) dash.findViewById(R.id.edHospitalEmailID)).getText().toString());
        for (int i = 0; i < 8; i++) {
            assertEquals(String.valueOf(11 + i), ((TextView) dash.findViewById(STOCK_FIELDS[i])).getText().toString());
        }
        // The image button opens the editor and passes the loaded profile as the Serializable
        // extra "data".
        dash.findViewById(R.id.imgSelectHospitalImage).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(EditModeHospitalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Blood Bank", ((ProfileDetailResponse) next.getSerializableExtra("data")).getFname());
    }

    @Test
    public void unreachableServerShowsTheReason() throws Exception {
        String id = register("3", "City Blood Bank", "bank@example.com", "");
        // No server is expected on this port. The alert carries the connection failure's text, and
        // the name field stays empty because nothing was loaded.
        System.setProperty("lifeshare.server", "http://127.0.0.1:1");
        DashboardActivity dash = myProfile(id);
        assertEquals("Could not connect to the server", alertText());
        assertEquals("", ((TextView) dash.findViewById(R.id.edHospitalName)).getText().toString());
    }

    @Test
    public void profileKeepsNoPasswordHash() throws Exception {
        DashboardActivity dash = myProfile(register("3", "City Blood Bank", "bank@example.com", ""));
        // The screen shows the mask, and the object handed to the editor holds the same mask as
        // its password.
        assertEquals("********", ((TextView) dash.findViewById(R.id.edHospitalPassword)).getText().toString());
        dash.findViewById(R.id.imgSelectHospitalImage).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals("********", ((ProfileDetailResponse) next.getSerializableExtra("data")).getPassword());
    }

    @Test
    public void noInternetClosesTheProgressDialog() throws Exception {
        String id = register("3", "City Blood Bank", "bank@example.com", "");
        // Clearing the active network turns the load into the no-internet alert. The loop then
        // checks that no ProgressDialog is left showing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        myProfile(id);
        assertEquals(app.getString(R.string.no_internet_connection), alertText());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
