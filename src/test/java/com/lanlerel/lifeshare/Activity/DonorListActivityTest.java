/*
 * Drives the donor search results inside the dashboard from end to end. Each test registers users
 * at the backend, then clicks a blood group, a category and Search on the fragment in the frame
 * layout and inspects the RecyclerView of the results fragment that replaces it. Paging, the
 * filter menu, text filtering, the empty and error states, and the call, chat and request actions
 * on a row are covered. Results are cross-checked by reading the backend directly. search sets the
 * dashboard field, so the other helpers that use it work only after a search.
 */
package com.lanlerel.lifeshare.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.Fragment.SearchActivity;
import com.lanlerel.lifeshare.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonorListActivityTest extends AppTestCase {

    /**
     * Replaced on every search call; shown() and started() dereference it.
     */
    private DashboardActivity dashboard;
    /**
     * The signed-in user's id, used to check who sent notifications and who created a block.
     */
    private String me;

    /**
     * Runs before each test; fine location is granted on the application shadow before any screen
     * is launched.
     */
    @Before
    public void signInMe() throws Exception {
        me = register("1", "Me", "me@example.com", "O+");
        signIn(me, "1", "Me");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Looked up afresh on every call, because the frame switches between the search form and the
     * results list.
     */
    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Launches a new dashboard each time. settle lets the search request finish, and the view is
     * fetched again because the results fragment has replaced the form.
     */
    private View search(int group, int category) {
        dashboard = launch(DashboardActivity.class, null);
        View screen = shown().getView();
        screen.findViewById(group).performClick();
        screen.findViewById(category).performClick();
        screen.findViewById(R.id.btnSearch).performClick();
        settle();
        return shown().getView();
    }

    private static RecyclerView rows(View list) {
        return (RecyclerView) list.findViewById(R.id.rvDonorList);
    }

    /**
     * Reads the name text of each child view in display order; getChildCount counts the laid-out
     * rows, not the adapter's items.
     */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            names.add(((TextView) rows(list).getChildAt(i).findViewById(R.id.list_User_name)).getText().toString());
        }
        return names;
    }

    /**
     * scrollBy dispatches scroll callbacks to the RecyclerView's listeners; the tests rely on this
     * to request the next page, and settle waits for that request.
     */
    private static void scroll(View list) {
        rows(list).scrollBy(0, 10);
        settle();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null once none remain.
     */
    private Intent started() {
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /**
     * Captures the latest dialog's title before submitting, so callers can check which facility
     * the request was for.
     */
    private static String answerDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.tvPopupTitle)).getText().toString();
        ((EditText) dialog.findViewById(R.id.edEmergencyMessage)).setText(message);
        click(dialog.getWindow().getDecorView(), R.id.btnSubmitEmergencyMessage);
        return title;
    }

    /**
     * Registers a user with no blood group of their own, then gives them 5 units of B+; the shared
     * longitude leaves latitude alone to decide distance.
     */
    private String stock(String type, String name, String email, String latitude) throws Exception {
        String id = register(type, name, email, "");
        backend("updateUser", "userId", id, "bloodgroup", "[{\"qty\":\"5\",\"bloodgroup\":\"B+\"}]",
                "latitude", latitude, "longitude", "77.594600");
        return id;
    }

    private JSONArray notices(String userId) throws Exception {
        return backend("listNotification", "userId", userId).getJSONArray("data");
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        // With pages of 10, the first search shows 10 of these 12 donors and one scroll adds the
        // other 2.
        for (int i = 1; i <= 12; i++) {
            register("1", "Donor " + i, "d" + i + "@example.com", "B+");
        }
        View list = search(R.id.btnBPositive, R.id.btnDonor);
        assertEquals(10, rows(list).getChildCount());
        scroll(list);
        assertEquals(12, rows(list).getChildCount());
        // Index 11 is the twelfth row, so the second page is appended after the first rather than
        // replacing it.
        assertEquals("Donor 12", names(list).get(11));
    }

    @Test
    public void pagingGoesOnToTheEndAndRestartsOnFilter() throws Exception {
        for (int i = 1; i <= 25; i++) {
            register("1", "Donor " + i, "d" + i + "@example.com", "B+");
        }
        View list = search(R.id.btnBPositive, R.id.btnDonor);
        // With 25 donors the scrolls give 20 rows, then 25; the third scroll finds no more and
        // adds nothing, and the empty view stays hidden.
        for (int expected : new int[] {20, 25, 25}) {
            scroll(list);
            assertEquals(expected, rows(list).getChildCount());
        }
        assertEquals(View.GONE, list.findViewById(R.id.datanotfound).getVisibility());
        // Choosing a filter starts again from page one: 10 rows, which one scroll turns into 20.
        click(list, R.id.menu_donor);
        scroll(list);
        assertEquals(20, rows(list).getChildCount());
        // No hospital is registered, so this filter empties the list and shows the not-found view.
        click(list, R.id.menu_hospital);
        assertEquals(0, rows(list).getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.datanotfound).getVisibility());
    }

    @Test
    public void filterMenuRequeriesByCategory() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        backend("updateUser", "userId", bina, "latitude", "13.500000", "longitude", "77.594600");
        stock("2", "City Hospital", "city@example.com", "12.990000");
        stock("3", "Red Bank", "red@example.com", "12.972000");
        // btnAll lists every category for B+: the donor through their own blood group, the
        // hospital and bank through their stock.
        View list = search(R.id.btnBPositive, R.id.btnAll);
        assertEquals(Arrays.asList("Bina", "City Hospital", "Red Bank"), names(list));
        click(list, R.id.filter_button);
        assertEquals(View.VISIBLE, list.findViewById(R.id.filter_menu).getVisibility());
        click(list, R.id.menu_hospital);
        assertEquals(View.GONE, list.findViewById(R.id.filter_menu).getVisibility());
        assertEquals(Arrays.asList("City Hospital"), names(list));
        // Hospital rows hide the blood-group label, while the donor row below shows it.
        assertEquals(View.GONE, rows(list).getChildAt(0).findViewById(R.id.list_BloodGroupType).getVisibility());
        click(list, R.id.menu_blood_bank);
        assertEquals(Arrays.asList("Red Bank"), names(list));
        click(list, R.id.menu_donor);
        assertEquals(Arrays.asList("Bina"), names(list));
        TextView group = (TextView) rows(list).getChildAt(0).findViewById(R.id.list_BloodGroupType);
        assertEquals("B+", group.getText().toString());
        assertEquals(View.VISIBLE, group.getVisibility());
        click(list, R.id.menu_location);
        // Consistent with nearest-first ordering from a latitude near the 12.9716 that
        // registration gives in the other tests: the bank at 12.972, then the hospital at 12.99,
        // then the donor at 13.5.
        assertEquals(Arrays.asList("Red Bank", "City Hospital", "Bina"), names(list));
        click(list, R.id.menu_all);
        assertEquals(Arrays.asList("Bina", "City Hospital", "Red Bank"), names(list));
    }

    @Test
    public void textFilterNarrowsTheRows() throws Exception {
        register("1", "Bina", "bina@example.com", "B+");
        register("1", "Chitra", "chitra@example.com", "B+");
        View list = search(R.id.btnBPositive, R.id.btnDonor);
        EditText filter = (EditText) list.findViewById(R.id.edSearch);
        // No settle follows, so filtering runs locally on the loaded rows; the lowercase text
        // matching a capitalised name shows that case is ignored.
        filter.setText("chi");
        assertEquals(Arrays.asList("Chitra"), names(list));
        filter.setText("nobody");
        // When nothing matches, the list itself is hidden and the not-found view shown; clearing
        // the text brings back both rows and the list.
        assertEquals(View.GONE, rows(list).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.datanotfound).getVisibility());
        filter.setText("");
        assertEquals(Arrays.asList("Bina", "Chitra"), names(list));
        assertEquals(View.VISIBLE, rows(list).getVisibility());
    }

    @Test
    public void backButtonReturnsToTheSearch() throws Exception {
        click(search(R.id.btnBPositive, R.id.btnDonor), R.id.back_button);
        assertTrue(shown() instanceof SearchActivity);
    }

    @Test
    public void noMatchShowsDataNotFound() throws Exception {
        register("1", "Bina", "bina@example.com", "B+");
        // The only donor is B+, so an O- search across every category finds nothing.
        View list = search(R.id.btnONegative, R.id.btnAll);
        assertEquals(0, rows(list).getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.datanotfound).getVisibility());
    }

    @Test
    public void serverErrorAndNoConnectionAreReported() throws Exception {
        // With the server stopped the search request fails with the generic error; later, with no
        // active network, a filter click reports the no-connection message instead.
        server.stop();
        search(R.id.btnBPositive, R.id.btnDonor);
        assertEquals(app.getString(R.string.something_went_wrong), alertText());
        shadowOf(dashboard.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(shown().getView(), R.id.menu_donor);
        assertEquals(app.getString(R.string.no_internet_connection), alertText());
    }

    @Test
    public void callAndChatWhenAllowed() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        View row = rows(search(R.id.btnBPositive, R.id.btnDonor)).getChildAt(0);
        click(row, R.id.list_user_Call);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // This number is the contact that registration gives every user, as the profile test also
        // shows.
        assertEquals("tel:5550001111", dial.getDataString());
        click(row, R.id.list_user_Chat);
        Intent chat = started();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.parseInt(bina), chat.getIntExtra("opponentId", 0));
        // The chat screen is launched from the same intent, to check that its call button dials
        // the same number.
        ChatDetailActivity screen = launch(ChatDetailActivity.class, chat);
        click(screen.getWindow().getDecorView(), R.id.imgCall);
        assertEquals("tel:5550001111", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void disabledCallAndChatSendRequests() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        // With both facilities off, each click opens a request dialog instead of dialing or
        // opening chat.
        backend("settingsUpdate", "userId", bina, "allow_call", "0", "allow_chat", "0");
        View row = rows(search(R.id.btnBPositive, R.id.btnDonor)).getChildAt(0);
        click(row, R.id.list_user_Call);
        assertEquals("User has disabled Call facility, send request to notify the user.", answerDialog("Please call"));
        assertEquals("Your request has been sent!", alertText());
        click(row, R.id.list_user_Chat);
        assertEquals("User has disabled Chat facility, send request to notify the user.", answerDialog("Let us chat"));
        assertEquals("Your request has been sent!", alertText());
        assertNull(started());
        // The listing is newest first: the chat request, sent second, sits at index 0.
        JSONArray got = notices(bina);
        assertEquals(2, got.length());
        assertEquals("Chat Request", got.getJSONObject(0).getString("type_title"));
        assertEquals("Let us chat", got.getJSONObject(0).getString("message"));
        assertEquals("Call Request", got.getJSONObject(1).getString("type_title"));
        assertEquals(me, got.getJSONObject(1).getString("created_by"));
        // The sender is not notified of its own requests.
        assertEquals(0, notices(me).length());
    }

    @Test
    public void chatScreenCallRequestAndARepeatedRequestIsRefused() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        backend("settingsUpdate", "userId", bina, "allow_call", "0");
        // The chat screen is opened directly, without a search, to send a call request from its
        // header.
        ChatDetailActivity chat = launch(ChatDetailActivity.class, new Intent(app, ChatDetailActivity.class)
                .putExtra("opponentId", Integer.parseInt(bina)).putExtra("other_user_name", "Bina"));
        View screen = chat.getWindow().getDecorView();
        click(screen, R.id.imgCall);
        answerDialog("Please call");
        assertEquals("Your request has been sent!", alertText());
        assertEquals("Call Request", notices(bina).getJSONObject(0).getString("type_title"));
        click(screen, R.id.imgCall);
        answerDialog("Please call again");
        // The backend refuses a second request to the same user, so the count stays at one.
        assertEquals("You have already sent a request to this user", alertText());
        assertEquals(1, notices(bina).length());
    }

    @Test
    public void blockedUserIsToldToUnblockBeforeChatting() throws Exception {
        String bina = register("1", "Bina", "bina@example.com", "B+");
        // The signed-in user blocks the donor at the backend before the search, so the list row
        // already knows of the block.
        backend("blockChat", "senderId", me, "receiverId", bina);
        View row = rows(search(R.id.btnBPositive, R.id.btnDonor)).getChildAt(0);
        click(row, R.id.list_user_Chat);
        assertTrue(alertText().startsWith("You have blocked this user"));
        assertNull(started());
        click(row, R.id.imgInfo);
        Intent profile = started();
        assertEquals(DonorProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Integer.parseInt(bina), profile.getIntExtra("UserID", 0));
        // The info button passes isblockedcheck 1, and the profile screen's chat button then
        // refuses as well.
        assertEquals(1, profile.getIntExtra("isblockedcheck", 0));
        DonorProfileDetailActivity screen = launch(DonorProfileDetailActivity.class, profile);
        click(screen.getWindow().getDecorView(), R.id.llChat);
        assertTrue(alertText().startsWith("You have blocked this user"));
    }
}
