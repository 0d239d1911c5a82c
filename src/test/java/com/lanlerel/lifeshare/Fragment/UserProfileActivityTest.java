/*
 * Checks the profile screen of the dashboard for a registered user. myProfile signs the user in
 * and returns the activity opened by dashboard(3), whose window holds the profile views. The tests
 * compare the shown fields with backend data, including the date of birth, height and contact that
 * register supplies. They also follow the edit icon to the Intent it starts and read the
 * ProfileDetailResponse carried in its "data" extra. Last-donation rows are expected hidden when
 * the backend has no donation. The password is masked on screen and in the extra. When the server
 * cannot be reached, clicking edit must start nothing.
 */
package com.lanlerel.lifeshare.Fragment;

import android.content.Intent;
import android.view.View;

import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.EditProfileActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.Model.ServiceResponse.ProfileDetailResponse;
import com.lanlerel.lifeshare.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserProfileActivityTest extends AppTestCase {

    private DashboardActivity myProfile(String id) {
        signIn(id, "1", "Asha");
        return dashboard(3);
    }

    @Test
    public void myProfileShowsTheBackendDetailsAndOpensTheEditor() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        // Sends the last donation date in year-month-day form; the screen is expected to show it
        // day-month-year.
        backend("updateUser", "userId", id, "lastDonationDate", "2023-05-10", "lastDonationPlace", "City Hospital");
        DashboardActivity dash = myProfile(id);
        View screen = dash.getWindow().getDecorView();
        assertEquals("Asha", text(screen, R.id.tvProfileFName));
        assertEquals("asha@example.com", text(screen, R.id.tvProfileEmailID));
        // Comes from the birth date that register sends, shown day-month-year.
        assertEquals("01-01-1990", text(screen, R.id.tvProfileDOB));
        assertEquals("B+", text(screen, R.id.tvProfileBloodGroup));
        assertEquals("5 ft 8 in", text(screen, R.id.tvProfileHeight));
        assertEquals("5550001111", text(screen, R.id.tvProfilePrimaryContactNumber));
        assertEquals("10-05-2023", text(screen, R.id.tvProfileLastDonationDate));
        assertEquals("City Hospital", text(screen, R.id.tvProfileLastDonationPlace));
        dash.findViewById(R.id.imgEditProfile).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the whole profile as a serializable extra under the key "data".
        ProfileDetailResponse data = (ProfileDetailResponse) next.getSerializableExtra("data");
        assertEquals("B+", data.getBloodGroup());
        // The extra keeps the year-month-day form while the screen shows day-month-year, so the
        // editor gets the unformatted value.
        assertEquals("1990-01-01", data.getDob());
    }

    @Test
    public void noDonationYetHidesTheLastDonationRows() throws Exception {
        DashboardActivity dash = myProfile(register("1", "Asha", "asha@example.com", "B+"));
        assertEquals("Asha", text(dash.getWindow().getDecorView(), R.id.tvProfileFName));
        assertEquals(View.GONE, dash.findViewById(R.id.layoutProfileLastDonationDate).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.layoutProfileLastDonationPlace).getVisibility());
    }

    @Test
    public void myProfileKeepsNoPasswordHash() throws Exception {
        DashboardActivity dash = myProfile(register("1", "Asha", "asha@example.com", "B+"));
        // Eight asterisks stand in for the password both on screen and in the extra below, so no
        // hash reaches the UI or the editor.
        assertEquals("********", text(dash.getWindow().getDecorView(), R.id.tvProfilePassword));
        dash.findViewById(R.id.imgEditProfile).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals("********", ((ProfileDetailResponse) next.getSerializableExtra("data")).getPassword());
    }

    @Test
    public void unloadedProfileDoesNotOpenTheEditor() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        // Points the app at port 1 on localhost, where nothing is expected to listen, before the
        // dashboard launches, so the profile request fails.
        System.setProperty("lifeshare.server", "http://127.0.0.1:1");
        DashboardActivity dash = myProfile(id);
        dash.findViewById(R.id.imgEditProfile).performClick();
        // No started activity means the edit click did nothing without loaded profile data.
        assertNull(shadowOf(dash).getNextStartedActivity());
    }
}
