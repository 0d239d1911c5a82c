/*
 * Drives ChatDetailActivity against the server reached through backend(...). Each test registers
 * two users, signs in as the first, seeds or inspects server state with backend calls, and works
 * the screen through its views. open launches the chat with the second user as opponent, and send
 * types a message, taps send and waits with settle. The assertions compare what the screen shows
 * with what the server stores afterwards.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatDetailActivityTest extends AppTestCase {

    private String me;
    private String bob;
    private ChatDetailActivity chat;

    @Before
    public void users() throws Exception {
        // The returned ids serve both as the opponentId extra and as senderId or receiverId in
        // backend calls.
        me = register("1", "Asha", "asha@example.com", "B+");
        bob = register("1", "Bob", "bob@example.com", "O+");
        signIn(me, "1", "Asha");
    }

    private void open() {
        Intent intent = new Intent(app, ChatDetailActivity.class)
                .putExtra("opponentId", Integer.parseInt(bob)).putExtra("other_user_name", "Bob");
        chat = launch(ChatDetailActivity.class, intent);
    }

    private View row(int i) {
        return row((ListView) chat.findViewById(R.id.lvChatDetails), i);
    }

    private int rows() {
        return ((ListView) chat.findViewById(R.id.lvChatDetails)).getAdapter().getCount();
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.edEnterChat)).setText(text);
        chat.findViewById(R.id.btnSendMessage).performClick();
        settle();
    }

    private JSONArray stored(String sender, String receiver) throws Exception {
        // showChat returns the conversation in both directions: in deleteOneMessage, stored(me,
        // bob) still holds "first", which bob sent.
        return backend("showChat", "senderId", sender, "receiverId", receiver).getJSONArray("messages");
    }

    private void message(String from, String to, String text) throws Exception {
        // Seeds a message directly on the server rather than through the screen, and requires
        // success "1".
        assertEquals("1", backend("sendMessage", "senderId", from, "receiverId", to, "message", text).getString("success"));
    }

    @Test
    public void loadsTheLatestPageThenOlderOnesOnLoadMore() throws Exception {
        // Odd i goes from bob to me and even i from me to bob, so messages m1 to m25 alternate
        // between the two users.
        for (int i = 1; i <= 25; i++) {
            message(i % 2 == 0 ? me : bob, i % 2 == 0 ? bob : me, "m" + i);
        }
        open();
        // Only the newest 20 show at first, oldest on top, so m6 to m25, with the load-more button
        // on row 0.
        assertEquals(20, rows());
        assertEquals("m6", text(row(0), R.id.tvMsg));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btnLoadMore).getVisibility());
        row(0).findViewById(R.id.btnLoadMore).performClick();
        // The older page arrives asynchronously, so the loop advances the main looper in 20 ms
        // steps and sleeps, for at most 500 rounds, until the 5 older rows are added.
        for (int i = 0; i < 500 && rows() < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(25, rows());
        assertEquals("m1", text(row(0), R.id.tvMsg));
        assertEquals(View.GONE, row(0).findViewById(R.id.btnLoadMore).getVisibility());
    }

    @Test
    public void sendPostsTheEncodedTextAndShowsItDecoded() throws Exception {
        open();
        send("Hello there & co");
        // The server keeps the text form-encoded, with spaces as "+" and "&" as "%26", while the
        // row shows it decoded and the input is cleared.
        assertEquals("Hello+there+%26+co", stored(me, bob).getJSONObject(0).getString("message"));
        assertEquals(1, rows());
        assertEquals("Hello there & co", text(row(0), R.id.tvMsg));
        assertEquals("", ((EditText) chat.findViewById(R.id.edEnterChat)).getText().toString());
    }

    @Test
    public void openingMarksReceivedMessagesRead() throws Exception {
        message(bob, me, "hi");
        // is_read goes from "0" to "1" only because the receiver opens the screen.
        assertEquals("0", stored(bob, me).getJSONObject(0).getString("is_read"));
        open();
        assertEquals("1", stored(bob, me).getJSONObject(0).getString("is_read"));
    }

    @Test
    public void deleteOneMessage() throws Exception {
        message(bob, me, "first");
        message(me, bob, "second");
        open();
        // A long click shows that row's delete panel; row 1 is the message sent by me.
        row(1).performLongClick();
        View row = row(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lldelete).getVisibility());
        row.findViewById(R.id.imgDeleteMsg).performClick();
        confirm();
        assertEquals(1, rows());
        assertEquals("first", text(row(0), R.id.tvMsg));
        JSONArray left = stored(me, bob);
        assertEquals(1, left.length());
        assertEquals("first", left.getJSONObject(0).getString("message"));
    }

    @Test
    public void deleteTheConversationClosesTheScreen() throws Exception {
        message(bob, me, "hi");
        open();
        chat.findViewById(R.id.imgDeleteChat).performClick();
        confirm();
        assertTrue(chat.isFinishing());
        // Both the messages and the conversation's entry in my chat list are gone.
        assertEquals(0, stored(me, bob).length());
        assertEquals(0, backend("listChat", "userId", me).getJSONObject("data").getJSONArray("chat_list").length());
    }

    @Test
    public void callDialsWhenTheOtherAllowsCalls() throws Exception {
        open();
        chat.findViewById(R.id.imgCall).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Opens the dialer with the opponent's number; no call is placed.
        assertEquals("tel:5550001111", dial.getDataString());
    }

    @Test
    public void callSendsARequestWhenTheOtherDisabledCalls() throws Exception {
        backend("userSettings", "userId", bob, "allowCall", "0");
        open();
        // Two identical requests in a row: the first is accepted and the second is answered as a
        // duplicate, and neither starts an activity.
        for (String answer : new String[] {"Your request has been sent!", "You have already sent a request to this user"}) {
            chat.findViewById(R.id.imgCall).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edEmergencyMessage)).setText("Please call me");
            dialog.findViewById(R.id.btnSubmitEmergencyMessage).performClick();
            settle();
            assertEquals(answer, alertText());
        }
        assertNull(shadowOf(chat).getNextStartedActivity());
        // The request reaches the opponent as a notification that carries the typed message and my
        // id as creator.
        JSONObject request = backend("listNotification", "userId", bob).getJSONArray("data").getJSONObject(0);
        assertEquals("Call Request", request.getString("type_title"));
        assertEquals("Please call me", request.getString("message"));
        assertEquals(me, request.getString("created_by"));
    }

    @Test
    public void infoOpensTheProfile() {
        open();
        chat.findViewById(R.id.imgInfo).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(DonorProfileDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.parseInt(bob), next.getIntExtra("UserID", 0));
        assertEquals("Bob", next.getStringExtra("name"));
    }

    @Test
    public void emptyOrBlockedMessageIsRefused() throws Exception {
        open();
        send("");
        assertEquals("Please enter message", alertText());
        backend("blockChat", "senderId", me, "receiverId", bob);
        send("hi");
        assertEquals("You have blocked this user", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored(me, bob).length());
        assertEquals(0, rows());
    }

    @Test
    public void unreachableServerOrNoConnectionShowsAlert() {
        // Points the app at a server that does not answer, so the first open ends in the generic
        // error alert.
        System.setProperty("lifeshare.server", "http://127.0.0.1:9");
        open();
        assertEquals(app.getString(R.string.something_went_wrong), alertText());
        // With no active network, the second open shows the no-internet alert instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(app.getString(R.string.no_internet_connection), alertText());
    }
}
