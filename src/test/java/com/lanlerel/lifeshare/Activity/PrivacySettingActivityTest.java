/*
 * Covers the privacy settings list. The list is reached from the dashboard, reads the user's five
 * settings from the backend, and each toggle writes its setting back. The tests check labels,
 * starting states, stored values and the emergency notice. They also check that a reused row view
 * takes on its new row's setting and icon. Turning off call and emergency must keep a user out of
 * another user's emergency notifications and show a non-green call icon in donor search. privacy
 * signs the user in, builds the dashboard through dashboard(4) and launches the settings screen
 * with the intent the dashboard started.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacySettingActivityTest extends AppTestCase {

    private PrivacySettingActivity privacy(String id) {
        signIn(id, "1", "Asha");
        DashboardActivity dash = dashboard(4);
        return launch(PrivacySettingActivity.class, shadowOf(dash).getNextStartedActivity());
    }

    /**
     * Finds the toggle in the ListView child at that position; the first test reads all five rows
     * this way, so all are laid out as children.
     */
    private static ToggleButton toggle(PrivacySettingActivity screen, int row) {
        return (ToggleButton) ((ListView) screen.findViewById(R.id.lvSetting)).getChildAt(row)
                .findViewById(R.id.toggleOn_Off);
    }

    private static void flip(PrivacySettingActivity screen, int row) {
        toggle(screen, row).performClick();
        settle();
    }

    @Test
    public void readsTheSettingsAndStoresEachToggle() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        // Location is switched off on the backend before opening, so row 1 starts unchecked and
        // the others start checked.
        backend("userSettings", "userId", id, "allowLocation", "0");
        PrivacySettingActivity screen = privacy(id);
        ListView rows = (ListView) screen.findViewById(R.id.lvSetting);
        String[] names = {"Notification", "Location", "Chat", "Call", "Emergency Notification"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tvPrivacySettingName)).getText());
            assertEquals(i != 1, toggle(screen, i).isChecked());
            // Flipping each row inverts it, leaving Location on and the other four off, which the
            // stored values below confirm.
            flip(screen, i);
        }
        // The emergency notice is not the latest dialog shown, so the test takes the one shown
        // just before the last.
        Dialog alert = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals("The emergency notification will be turned on after 7 days",
                ((TextView) alert.findViewById(R.id.textMessage)).getText().toString());
        JSONObject stored = backend("getUserSettings", "userId", id).getJSONObject("data");
        assertEquals("0", stored.getString("allow_notification"));
        assertEquals("1", stored.getString("allow_location"));
        assertEquals("0", stored.getString("allow_chat"));
        assertEquals("0", stored.getString("allow_call"));
        assertEquals("0", stored.getString("allow_emergency"));
    }

    @Test
    public void recycledRowShowsAndChangesItsOwnSetting() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        backend("userSettings", "userId", id, "allowLocation", "0");
        ListView rows = (ListView) privacy(id).findViewById(R.id.lvSetting);
        // Asks the adapter for row 1 while passing row 0's view as the view to reuse; the checks
        // show the row binds its own name, icon and toggle state rather than keeping row 0's.
        View row = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
        assertEquals("Location", text(row, R.id.tvPrivacySettingName));
        ImageView image = row.findViewById(R.id.imgPrivacySetting);
        assertEquals(R.drawable.location, shadowOf(image.getDrawable()).getCreatedFromResId());
        ToggleButton toggle = row.findViewById(R.id.toggleOn_Off);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        settle();
        JSONObject stored = backend("getUserSettings", "userId", id).getJSONObject("data");
        // Only Location became 1. Notification, which this view showed before reuse, stays 1, so
        // the toggle wrote to the right setting.
        assertEquals("1", stored.getString("allow_location"));
        assertEquals("1", stored.getString("allow_notification"));
    }

    @Test
    public void callAndEmergencyOffAreHonouredForOtherUsers() throws Exception {
        // Asha and Cara share AB-, and Bala (O+) sends the AB- request, so Asha and Cara are the
        // possible recipients.
        String asha = register("1", "Asha", "asha@example.com", "AB-");
        String cara = register("1", "Cara", "cara@example.com", "AB-");
        String bala = register("1", "Bala", "bala@example.com", "O+");
        PrivacySettingActivity screen = privacy(asha);
        // Rows 3 and 4 are Call and Emergency Notification; both are turned off for Asha only.
        flip(screen, 3);
        flip(screen, 4);
        signIn(bala, "1", "Bala");
        DashboardActivity dash = dashboard(0);
        dash.findViewById(R.id.btnABNegative).performClick();
        dash.findViewById(R.id.btnEmegency).performClick();
        Dialog emergency = ShadowDialog.getLatestDialog();
        ((EditText) emergency.findViewById(R.id.edEmergencyMessage)).setText("Need AB- blood today");
        emergency.findViewById(R.id.btnSubmitEmergencyMessage).performClick();
        settle();
        assertEquals("Your request has been sent!", alertText());
        // Asha, with emergency off, got no notification, while Cara, with default settings, got
        // one.
        assertEquals(0, backend("listNotification", "userId", asha).getJSONArray("data").length());
        assertEquals(1, backend("listNotification", "userId", cara).getJSONArray("data").length());
        dash.findViewById(R.id.btnSearch).performClick();
        settle();
        ViewGroup list = (ViewGroup) dash.findViewById(R.id.rvDonorList);
        // Asha's row comes first; her call icon is not the green one, while the second row's is.
        assertEquals("Asha", ((TextView) list.getChildAt(0).findViewById(R.id.list_User_name)).getText().toString());
        assertTrue(calls(list.getChildAt(1)));
        assertFalse(calls(list.getChildAt(0)));
    }

    @Test
    public void unreachableServerShowsAnAlert() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        // Points the app at a local port expected to refuse connections, so loading the settings
        // fails; an alert appears and the list stays empty.
        System.setProperty("lifeshare.server", "http://127.0.0.1:1");
        PrivacySettingActivity screen = privacy(id);
        assertEquals("Something went wrong. Please try again.", alertText());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvSetting)).getChildCount());
    }

    /**
     * True only when the call icon's background was created from the green call drawable.
     */
    private static boolean calls(View row) {
        return shadowOf(row.findViewById(R.id.imgCall).getBackground()).getCreatedFromResId() == R.drawable.call_icon_green;
    }
}
