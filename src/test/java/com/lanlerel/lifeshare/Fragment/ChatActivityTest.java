/*
 * Drives the chat list that the dashboard shows for drawer entry 1, against the test backend.
 * Setup registers two users and signs in as the first. Tests seed messages through the backend's
 * sendMessage service, open the list, and check rows, search, block and delete on long-press, and
 * the error alerts. Each row is fetched again through AppTestCase.row after any action, because
 * that helper lays the list out afresh on every lookup.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlerel.lifeshare.Activity.ChatDetailActivity;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestCase {

    /**
     * Ids returned by register: me is the signed-in user and bob the other party.
     */
    private String me;
    private String bob;
    /**
     * Set by open and read by list and the started-intent checks, so open must run first.
     */
    private DashboardActivity dashboard;

    @Before
    public void users() throws Exception {
        me = register("1", "Asha", "asha@example.com", "B+");
        bob = register("1", "Bob", "bob@example.com", "O+");
        signIn(me, "1", "Asha");
    }

    private ChatActivity open() {
        dashboard = dashboard(1);
        // Looked up in dashboard_container only after dashboard(1) has clicked the drawer entry
        // and settled.
        return (ChatActivity) dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    private ListView list() {
        return dashboard.findViewById(R.id.listView);
    }

    private View row(int i) {
        return row(list(), i);
    }

    /**
     * Seeds a message straight at the backend and fails unless it answers success "1".
     */
    private void message(String from, String to, String text) throws Exception {
        assertEquals("1", backend("sendMessage", "senderId", from, "receiverId", to, "message", text).getString("success"));
    }

    @Test
    public void listsChatsAndOpensOne() throws Exception {
        // The text is sent form-encoded, and the row is expected to show the decoded "Good
        // morning!".
        message(bob, me, "Good+morning%21");
        open();
        assertEquals(1, list().getAdapter().getCount());
        View row = row(0);
        assertEquals("Bob", text(row, R.id.tv_persona_name));
        assertEquals("Good morning!", text(row, R.id.tv_chat_description));
        row.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        // opponentId travels as an int extra, so the string id is parsed before comparing.
        assertEquals(Integer.parseInt(bob), next.getIntExtra("opponentId", 0));
        assertEquals("Bob", next.getStringExtra("other_user_name"));
    }

    @Test
    public void searchFiltersRowsByName() throws Exception {
        String cyra = register("1", "Cyra", "cyra@example.com", "A+");
        message(bob, me, "hi");
        message(cyra, me, "hello");
        open();
        dashboard.findViewById(R.id.imgChatSearch).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llChatSearch).getVisibility());
        EditText search = dashboard.findViewById(R.id.edChatSearch);
        // Filtering is checked with no settle call, so it must apply as the text changes: "cy"
        // keeps only Cyra, and "zz" keeps nothing and shows the empty view.
        search.setText("cy");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Cyra", text(row(0), R.id.tv_persona_name));
        search.setText("zz");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.datanotfound).getVisibility());
        dashboard.findViewById(R.id.imgCloseChatSearch).performClick();
        // Closing the search brings back both conversations.
        assertEquals(2, list().getAdapter().getCount());
    }

    /**
     * The same button toggles the block, so the first call in blockAndUnblock blocks and the
     * second unblocks. The long-press reveals the row's action bar, which is why the row is looked
     * up again before its visibility is checked.
     */
    private void blockButton() {
        row(0).performLongClick();
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lldelete).getVisibility());
        row.findViewById(R.id.imgBlockUser).performClick();
        confirm();
    }

    @Test
    public void blockAndUnblock() throws Exception {
        message(bob, me, "hi");
        open();
        blockButton();
        // The backend itself now refuses a message from the blocker, so the block is stored on the
        // server and not only on screen.
        assertEquals("You have blocked this user",
                backend("sendMessage", "senderId", me, "receiverId", bob, "message", "x").getString("errorMessage"));
        assertEquals("Blocked", text(row(0), R.id.tv_chat_description));
        // Reopening reloads from the backend, so "Blocked" must come from the loaded data rather
        // than from leftover row state.
        open();
        assertEquals("Blocked", text(row(0), R.id.tv_chat_description));
        row(0).performClick();
        // A blocked row answers a tap with a toast and starts no chat.
        assertEquals("You Have Blocked this User", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        blockButton();
        assertEquals("hi", text(row(0), R.id.tv_chat_description));
        assertEquals("1", backend("sendMessage", "senderId", me, "receiverId", bob, "message", "x").getString("success"));
    }

    @Test
    public void deleteRemovesTheConversation() throws Exception {
        message(bob, me, "hi");
        open();
        row(0).performLongClick();
        row(0).findViewById(R.id.imgDeleteMsg).performClick();
        confirm();
        // The adapter and the backend's listChat are both checked, so the deletion must have
        // reached the server.
        assertEquals(0, list().getAdapter().getCount());
        JSONObject answer = backend("listChat", "userId", me);
        assertEquals(0, answer.getJSONObject("data").getJSONArray("chat_list").length());
    }

    @Test
    public void emptyListShowsNoRecordAndUnknownUserIsRefused() throws Exception {
        open();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.datanotfound).getVisibility());
        // An id the test never registered makes the load fail, and the fragment shows "No records
        // found".
        signIn("99", "1", "Ghost");
        open();
        assertEquals("No records found", alertText());
    }

    @Test
    public void deletedAccountRowCannotBeOpenedOrEdited() throws Exception {
        message(bob, me, "hi");
        ChatActivity chats = open();
        JSONObject answer = backend("listChat", "userId", me);
        JSONArray rows = answer.getJSONObject("data").getJSONArray("chat_list");
        // Blanks the other user's fname in a real listChat answer to mimic a deleted account.
        rows.getJSONObject(0).getJSONObject("other_user").put("fname", JSONObject.NULL);
        // Hands the edited answer directly to the fragment's callback, without the network, so the
        // list rebinds from this JSON.
        chats.SuccessResponse(answer, 109);
        assertEquals("Deleted Account", text(row(0), R.id.tv_persona_name));
        row(0).performClick();
        String refused = "Can't perform this operation since the account is deleted";
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // Clears the toasts so the next check proves that the long-press produced its own refusal.
        ShadowToast.reset();
        row(0).performLongClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(0).findViewById(R.id.lldelete).getVisibility());
    }

    @Test
    public void unreachableServerOrNoConnectionShowsAlert() {
        // Points the app at a local port where the test expects nothing to answer, which should
        // give the generic something_went_wrong alert.
        System.setProperty("lifeshare.server", "http://127.0.0.1:9");
        open();
        assertEquals(app.getString(R.string.something_went_wrong), alertText());
        // With no active network, the connectivity check fails before any request is sent and
        // shows no_internet_connection instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(app.getString(R.string.no_internet_connection), alertText());
    }

    @Test
    public void noConnectionDismissesTheProgress() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        // No ProgressDialog may still be showing after the offline path.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
