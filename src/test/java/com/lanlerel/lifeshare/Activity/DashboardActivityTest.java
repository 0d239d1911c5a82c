/*
 * Checks that the dashboard action reached through dashboard(8) clears the stored user id and
 * first name, starts the login screen with FLAG_ACTIVITY_CLEAR_TASK set, and finishes the
 * dashboard.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.Intent;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardActivityTest extends AppTestCase {

    @Test
    public void logOutForgetsTheUserAndOpensLogin() throws Exception {
        signIn(register("1", "Asha", "asha@example.com", "B+"), "1", "Asha");
        DashboardActivity dashboard = dashboard(8);
        StorageUtils storage = StorageUtils.getInstance(app);
        assertEquals("", storage.getUserId());
        assertEquals("", storage.getFirstName());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking with the flag passes whenever CLEAR_TASK is among the flags, so other flags such
        // as NEW_TASK may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dashboard.isFinishing());
    }
}
