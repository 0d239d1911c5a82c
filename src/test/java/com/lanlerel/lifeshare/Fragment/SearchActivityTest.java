/*
 * Drives the dashboard's search fragment through Robolectric against backend data that each test
 * sets up itself with register and backend calls. searchScreen signs one user in, launches
 * DashboardActivity and returns the fragment found in R.id.frame_layout. It also stores the
 * activity in dashboard, so it must run before a test looks up the fragment that replaces the
 * search screen. One test picks B+ and the donor filter, then reads the list shown after the
 * search. The other tests submit the emergency dialog. They check the alert or toast the app
 * shows, and they read each user's stored notifications straight from listNotification, so what
 * the backend recorded is checked apart from the screen.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestCase {

    /**
     * Set by searchScreen; read again after the search click because the list appears in a
     * different fragment.
     */
    private DashboardActivity dashboard;

    /**
     * The "1" matches the type string the tests pass to register for people, as opposed to "2" for
     * the hospital. Whatever fragment sits in frame_layout right after launch is what the tests
     * click on.
     */
    private View searchScreen(String me) {
        signIn(me, "1", "Me");
        dashboard = launch(DashboardActivity.class, null);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static void sendEmergency(View screen, String message) {
        screen.findViewById(R.id.btnEmegency).performClick();
        // Takes the most recently shown dialog, so each call fills the dialog that its own button
        // click is expected to have opened. emergencyRefusals relies on this because it calls
        // sendEmergency three times.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edEmergencyMessage)).setText(message);
        dialog.findViewById(R.id.btnSubmitEmergencyMessage).performClick();
        // The assertions after sendEmergency read the outcome of the submit, so settle must come
        // after the click and not before it.
        settle();
    }

    private JSONArray notices(String userId) throws Exception {
        // Reads from the backend rather than from a screen, so it can check users who are never
        // signed in.
        return backend("listNotification", "userId", userId).getJSONArray("data");
    }

    private static String rowText(RecyclerView rows, int row, int id) {
        // getChildAt gives null for an index beyond the attached rows, and the cast call then
        // fails with a NullPointerException rather than an assertion error.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheMatchingDonors() throws Exception {
        String me = register("1", "Me", "me@example.com", "B+");
        register("1", "Bina", "bina@example.com", "B+");
        register("1", "Arun", "arun@example.com", "A+");
        String hospital = register("2", "City Hospital", "city@example.com", "");
        // Gives the hospital a B+ stock of 5, so it matches a B+ search by stock. The donor filter
        // clicked below is what must keep it out of the list.
        backend("updateUser", "userId", hospital, "bloodgroup", "[{\"qty\":\"5\",\"bloodgroup\":\"B+\"}]");
        // Registered after the hospital, so the expected second row shows that a non-matching user
        // between two matches is skipped.
        register("1", "Chitra", "chitra@example.com", "B+");
        View screen = searchScreen(me);
        screen.findViewById(R.id.btnBPositive).performClick();
        // Of the five registered users, the signed-in one is the requester, one is A+ and one is
        // the hospital. That leaves exactly the two B+ people asserted below, in registration
        // order.
        screen.findViewById(R.id.btnDonor).performClick();
        screen.findViewById(R.id.btnSearch).performClick();
        settle();
        // Looked up again because the search replaces the fragment in frame_layout; the old screen
        // view would not hold rvDonorList.
        View list = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvDonorList);
        assertEquals(2, rows.getChildCount());
        assertEquals("Bina", rowText(rows, 0, R.id.list_User_name));
        assertEquals("Chitra", rowText(rows, 1, R.id.list_User_name));
        assertEquals("B+", rowText(rows, 1, R.id.list_BloodGroupType));
        // With rows present, the empty-result placeholder must stay hidden.
        assertEquals(View.GONE, list.findViewById(R.id.datanotfound).getVisibility());
    }

    @Test
    public void emergencyReachesTheUsersOfThatBloodGroup() throws Exception {
        String me = register("1", "Me", "me@example.com", "B+");
        String bina = register("1", "Bina", "bina@example.com", "B+");
        String arun = register("1", "Arun", "arun@example.com", "A+");
        String chitra = register("1", "Chitra", "chitra@example.com", "B+");
        // Switching off allow_emergency for the third B+ user leaves exactly one recipient. The
        // sender is B+ too but must not receive its own request, and the A+ user does not match.
        backend("settingsUpdate", "userId", chitra, "allow_emergency", "0");
        View screen = searchScreen(me);
        // The blood group picked on the search screen decides who receives the emergency.
        screen.findViewById(R.id.btnBPositive).performClick();
        sendEmergency(screen, "Need B+ at City Hospital");
        assertEquals("Your request has been sent!", alertText());
        JSONArray got = notices(bina);
        assertEquals(1, got.length());
        assertEquals("Emergency", got.getJSONObject(0).getString("type_title"));
        assertEquals("Need B+ at City Hospital", got.getJSONObject(0).getString("message"));
        // created_by carries the sender's id as returned by register, not a name.
        assertEquals(me, got.getJSONObject(0).getString("created_by"));
        assertEquals(0, notices(arun).length());
        assertEquals(0, notices(chitra).length());
        assertEquals(0, notices(me).length());
    }

    @Test
    public void emergencyRefusals() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "A+");
        // Signs in with an id the test never registers. A well-formed message from this sender is
        // expected to fail on the backend, which the app shows as "Something went wrong".
        View screen = searchScreen("99");
        // A message of spaces only counts as empty and gets the please_enter_message alert.
        sendEmergency(screen, "  ");
        assertEquals(app.getString(R.string.please_enter_message), alertText());
        sendEmergency(screen, "Need A+");
        assertEquals("Something went wrong", alertText());
        // With no active network, the third attempt is refused by the connectivity check and
        // reported as a toast, not as the alert dialog used for the first two.
        shadowOf(dashboard.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sendEmergency(screen, "Need A+");
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // None of the three attempts may reach the registered user. That user is A+, and no blood
        // group was picked in this test.
        assertEquals(0, notices(bina).length());
    }
}
