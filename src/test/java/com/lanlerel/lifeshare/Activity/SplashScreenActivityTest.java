/*
 * Checks where the splash screen leads after its delay: to login on a fresh install, and to the
 * dashboard when a user is stored. screenAfterSplash advances the main looper 2900 ms and expects
 * nothing started. It then advances 100 ms more, to 3000 ms in all, by which point the splash must
 * have finished and started the next screen.
 */
package com.lanlerel.lifeshare.Activity;

import android.os.Looper;

import com.lanlerel.lifeshare.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestCase {

    private String screenAfterSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newInstallGoesToLoginAfterThreeSeconds() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void storedUserGoesToTheDashboard() {
        // Storing a user before launch is what sends the splash to the dashboard.
        signIn("7", "1", "Asha");
        assertEquals(DashboardActivity.class.getName(), screenAfterSplash());
    }
}
