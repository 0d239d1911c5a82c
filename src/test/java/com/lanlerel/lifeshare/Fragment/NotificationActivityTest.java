/*
 * Tests the notifications list that the dashboard shows for drawer entry 2. Setup registers two
 * users and signs in as the first. Helpers seed either a chat request or an emergency alert from
 * the other user through backend services. Tests open the list and check rows, accept and reject,
 * single and bulk delete, dialing, opening a chat and the error alerts. They read the stored
 * notifications back with listNotification to confirm that each action reached the backend.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.ChatDetailActivity;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationActivityTest extends AppTestCase {

    private String me;
    private String bob;
    /**
     * Assigned by open and read by list and the started-intent checks.
     */
    private DashboardActivity dashboard;

    @Before
    public void users() throws Exception {
        me = register("1", "Asha", "asha@example.com", "B+");
        bob = register("1", "Bob", "bob@example.com", "O+");
        signIn(me, "1", "Asha");
    }

    private void open() {
        dashboard = dashboard(2);
    }

    private ListView list() {
        return dashboard.findViewById(R.id.lvNotification);
    }

    private View row(int i) {
        return row(list(), i);
    }

    /**
     * Returns the visibility constant, such as View.GONE, of a child view of the row.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Unlike alertText, this does not need the wanted alert to be the last dialog shown. It
     * matches any dialog that is still showing and whose textMessage equals the message exactly.
     */
    private static boolean alertShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.textMessage);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signed-in user's notifications as the backend stores them.
     */
    private JSONArray stored() throws Exception {
        return backend("listNotification", "userId", me).getJSONArray("data");
    }

    private void chatRequest() throws Exception {
        // Turns off the signed-in user's chat, then files bob's disableUserChat request with the
        // comment "Let me chat", addressed to that user.
        backend("userSettings", "userId", me, "allowChat", "0");
        backend("disableUserChat", "userId", bob, "receiverId", me, "comments", "Let me chat");
    }

    private void emergency() throws Exception {
        // An emergency from bob for B+, whose comment the row is expected to show.
        backend("createEmergencyNotification", "userId", bob, "notificatoinType", "1", "bloodGroup", "B+",
                "comments", "Need B+ now");
    }

    @Test
    public void listsRequestsAndEmergencies() throws Exception {
        chatRequest();
        emergency();
        open();
        // The emergency, created second, is expected at row 0 and the request at row 1.
        assertEquals(2, list().getAdapter().getCount());
        View alert = row(0);
        assertEquals("Bob", text(alert, R.id.tvDonorName));
        assertEquals("Need B+ now", text(alert, R.id.tvDonorDescription));
        // An emergency row shows the call button and hides accept/reject, while a request row
        // shows accept/reject.
        assertEquals(View.GONE, shown(alert, R.id.AcceptRejectLayout));
        assertEquals(View.VISIBLE, shown(alert, R.id.llCall));
        View request = row(1);
        assertEquals("Let me chat", text(request, R.id.tvDonorDescription));
        assertEquals(View.VISIBLE, shown(request, R.id.AcceptRejectLayout));
        // The clear-all button is visible while the list has rows.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.imgDeleteNotification).getVisibility());
    }

    @Test
    public void acceptGrantsTheRequest() throws Exception {
        chatRequest();
        open();
        row(0).findViewById(R.id.tvAccept).performClick();
        // Accepting sends a request, so the looper is settled before any check.
        settle();
        assertEquals(View.VISIBLE, shown(row(0), R.id.tvAccepted));
        assertEquals(View.GONE, shown(row(0), R.id.AcceptRejectLayout));
        // Accepting stores accept_reject "1", turns the user's allow_chat on, and notifies bob
        // with a message naming the accepter.
        assertEquals("1", stored().getJSONObject(0).getString("accept_reject"));
        assertEquals("1", backend("userDetail", "userId", me).getJSONObject("data").getString("allow_chat"));
        JSONArray bobs = backend("listNotification", "userId", bob).getJSONArray("data");
        assertEquals("Asha accepted your chat request", bobs.getJSONObject(0).getString("message"));
    }

    @Test
    public void rejectRemovesTheRequest() throws Exception {
        chatRequest();
        open();
        row(0).findViewById(R.id.tvReject).performClick();
        settle();
        // Rejecting removes the request from both the list and the backend, and leaves allow_chat
        // at "0".
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, stored().length());
        assertEquals("0", backend("userDetail", "userId", me).getJSONObject("data").getString("allow_chat"));
    }

    @Test
    public void deleteOneAfterLongPress() throws Exception {
        chatRequest();
        emergency();
        open();
        // Long-presses the chat request at row 1, then fetches the row again so the revealed
        // action bar can be checked. Deleting it leaves only the emergency, whose type_title is
        // "Emergency".
        row(1).findViewById(R.id.llMain).performLongClick();
        View row = row(1);
        assertEquals(View.VISIBLE, shown(row, R.id.lldelete));
        row.findViewById(R.id.imgDeleteNotification).performClick();
        confirm();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(1, stored().length());
        assertEquals("Emergency", stored().getJSONObject(0).getString("type_title"));
    }

    @Test
    public void clearAllEmptiesTheList() throws Exception {
        chatRequest();
        emergency();
        open();
        dashboard.findViewById(R.id.imgDeleteNotification).performClick();
        confirm();
        // Clear-all must show its success alert, empty the backend store, show the empty view and
        // hide the clear-all button again.
        assertTrue(alertShown("Successfully cleared all notifications"));
        assertEquals(0, stored().length());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.datanotfound).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.imgDeleteNotification).getVisibility());
    }

    @Test
    public void callDialsTheSender() throws Exception {
        emergency();
        open();
        row(0).findViewById(R.id.llCall).performClick();
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is the contact that register gives every user, here bob's.
        assertEquals("tel:5550001111", dial.getDataString());
    }

    @Test
    public void emergencyOpensTheChatUnlessTheSenderIsBlocked() throws Exception {
        emergency();
        open();
        row(0).findViewById(R.id.llMain).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.parseInt(bob), next.getIntExtra("opponentId", 0));
        assertEquals("Bob", next.getStringExtra("other_user_name"));
        // Blocks bob at the backend between two loads. After reopening, a tap on the row shows an
        // alert and starts nothing.
        backend("blockChat", "senderId", me, "receiverId", bob);
        open();
        row(0).findViewById(R.id.llMain).performClick();
        assertEquals("You have blocked this user, Unblock the user from chat listing to chat with the user", alertText());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void emptyListShowsNoRecordAndUnknownUserIsRefused() {
        open();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.datanotfound).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.imgDeleteNotification).getVisibility());
        // An id the test never registered makes the load fail with "No records found".
        signIn("99", "1", "Ghost");
        open();
        assertEquals("No records found", alertText());
    }

    @Test
    public void unreachableServerOrNoConnectionShowsAlert() {
        // A local port where the test expects nothing to answer gives the generic alert. After
        // that, no active network gives the no-internet alert.
        System.setProperty("lifeshare.server", "http://127.0.0.1:9");
        open();
        assertEquals(app.getString(R.string.something_went_wrong), alertText());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(app.getString(R.string.no_internet_connection), alertText());
    }
}
