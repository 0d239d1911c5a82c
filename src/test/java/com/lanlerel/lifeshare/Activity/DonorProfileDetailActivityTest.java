/*
 * Opens DonorProfileDetailActivity for a user registered at the backend and checks the fields
 * shown for a donor and for a blood bank, along with the call, chat and request flows. open signs
 * in a separate viewer first, so the profile being viewed always belongs to someone else. click
 * and answerDialog call settle after acting, so backend round trips finish before the assertions
 * run.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DonorProfileDetailActivityTest extends AppTestCase {

    /**
     * Set by open; text, click and answerDialog all read it, so open must run first.
     */
    private DonorProfileDetailActivity profile;

    private void open(String userId, String name) throws Exception {
        signIn(register("1", "Me", "me@example.com", "O+"), "1", "Me");
        // isblockedcheck 0 opens the profile unblocked; the donor list passes 1 for a blocked
        // user.
        profile = launch(DonorProfileDetailActivity.class, new Intent(app, DonorProfileDetailActivity.class)
                .putExtra("UserID", Integer.parseInt(userId)).putExtra("name", name).putExtra("isblockedcheck", 0));
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        profile.findViewById(id).performClick();
        settle();
    }

    private void answerDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edEmergencyMessage)).setText(message);
        // Only the message box is filled before submitting; the callers check the stored message
        // through the backend afterwards.
        dialog.findViewById(R.id.btnSubmitEmergencyMessage).performClick();
        settle();
    }

    @Test
    public void showsTheDonorsData() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        // The date goes to the backend in yyyy-MM-dd form and is expected back as dd-MM-yyyy.
        backend("updateUser", "userId", bina, "lastDonationDate", "2024-03-05", "lastDonationPlace", "City Hospital");
        open(bina, "Bina");
        assertEquals("Bina", text(R.id.tvName));
        assertEquals("Bina", text(R.id.tvBaseTitle));
        assertEquals("B+", text(R.id.tvBloodGroupType));
        assertEquals("5550001111", text(R.id.tvContactNo));
        // The location text carries a label and a tab in front of the address.
        assertEquals("Location : \t1 Main Street", text(R.id.tvLocation));
        assertEquals("5 ft 8 in", text(R.id.tvHeight));
        assertEquals("70", text(R.id.tvWeight));
        assertEquals("01-01-1990", text(R.id.tvDob));
        assertEquals("05-03-2024", text(R.id.tvLastDonationDate));
        assertEquals("City Hospital", text(R.id.tvLastDonationPlace));
        // A donor's profile hides the location and stock sections, the reverse of the bank case
        // below.
        assertEquals(View.GONE, profile.findViewById(R.id.llLocation).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.llBloodGroups).getVisibility());
    }

    @Test
    public void showsABloodBanksStock() throws Exception {
        String bank = register("3", "Red Bank", "red@example.com", "");
        // Only B+ and O- are stocked, so any other group, such as AB+, shows 0.
        backend("updateUser", "userId", bank, "bloodgroup",
                "[{\"qty\":\"5\",\"bloodgroup\":\"B+\"},{\"qty\":\"2\",\"bloodgroup\":\"O-\"}]");
        open(bank, "Red Bank");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llBloodGroups).getVisibility());
        // A bank has no personal section, so height, weight and date of birth are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.llPersonalProfile).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llLocation).getVisibility());
        assertEquals("5", text(R.id.tvBPositive));
        assertEquals("2", text(R.id.tvONegative));
        assertEquals("0", text(R.id.tvABPositive));
    }

    @Test
    public void callsAndChatsWhenAllowed() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        open(bina, "Bina");
        click(R.id.llCall);
        // Each click is checked by taking its started intent straight away, before the next click
        // queues another.
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550001111", dial.getDataString());
        click(R.id.llChat);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.parseInt(bina), chat.getIntExtra("opponentId", 0));
    }

    @Test
    public void disabledCallAndChatSendRequests() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        // Turning both facilities off at the backend makes each click open a request dialog
        // instead.
        backend("settingsUpdate", "userId", bina, "allow_call", "0", "allow_chat", "0");
        open(bina, "Bina");
        click(R.id.llCall);
        answerDialog("Please call");
        assertEquals("Your request has been sent!", alertText());
        click(R.id.llChat);
        answerDialog("Let us chat");
        assertEquals("Your request has been sent!", alertText());
        // Neither click started an activity, because both went through the request dialog.
        assertNull(shadowOf(profile).getNextStartedActivity());
        // Newest first: the chat request, sent last, is at index 0 and the call request at index
        // 1.
        JSONObject chat = backend("listNotification", "userId", bina).getJSONArray("data").getJSONObject(0);
        JSONObject call = backend("listNotification", "userId", bina).getJSONArray("data").getJSONObject(1);
        assertEquals("Chat Request", chat.getString("type_title"));
        assertEquals("Let us chat", chat.getString("message"));
        assertEquals("Call Request", call.getString("type_title"));
        assertEquals("Please call", call.getString("message"));
    }
}
