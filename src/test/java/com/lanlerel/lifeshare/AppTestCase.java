package com.lanlerel.lifeshare;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.examples.toolbox.MyVolley;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.UserRegisterAsActivity;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new server is started before each test and stopped after it, so no data carries over from
     * one test to the next.
     */
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() {
        server = BackendServer.start();
        // Every test starts pointed at this test's server. A test may overwrite the property
        // before opening a screen to send the app somewhere else.
        System.setProperty("lifeshare.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // Wipes any user stored by an earlier test. Tests that need a signed-in user call signIn
        // after this runs.
        StorageUtils.getInstance(app).clearUserInfo(app);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until no web-service request is left in flight (at most 10 s). */
    protected static void settle() {
        // Overall deadline of 10 s, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Stops only after three idle passes in a row with an empty queue. A response handled on
        // the main looper can queue a follow-up request, and a single empty pass could fall
        // between the two.
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any request still in flight resets the count of quiet passes.
            quiet = requestsInFlight() == 0 ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the backend did not answer in time");
            }
            try {
                // Requests are answered off the main thread, so this gives them time rather than
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Counts queued requests by handing cancelAll a filter that matches nothing. Every request
     * gets visited and none is cancelled.
     */
    private static int requestsInFlight() {
        final int[] count = {0};
        MyVolley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false;
            }
        });
        return count[0];
    }

    /** Starts an activity through its whole start-up and lets its first requests come back. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the dashboard and its drawer entry: 0 Search, 1 Chats, 2 Notifications, 3 My Profile, 4 Privacy Settings,
     * 5 About Us, 6 FAQ, 7 Privacy Policy, 8 Log out. */
    protected static DashboardActivity dashboard(int entry) {
        DashboardActivity dashboard = launch(DashboardActivity.class, null);
        ((ListView) dashboard.findViewById(R.id.lvDrawerMenu)).performItemClick(null, entry, entry);
        settle();
        return dashboard;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The error a text field of the screen shows. */
    protected static String error(Activity screen, int id) {
        // A field with no error comes back as the text "null", not as a null reference.
        return String.valueOf(((TextView) screen.findViewById(id)).getError());
    }

    /** Fills PopUtils' change-password dialog of an edit screen and submits it. */
    protected static Dialog changePassword(Activity screen, String old, String password, String confirm) {
        screen.findViewById(R.id.btnChangePassword).performClick();
        // The click shows the dialog right away, so the latest dialog is the one it opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtOldPassword)).setText(old);
        ((TextView) dialog.findViewById(R.id.edtNewPassword)).setText(password);
        ((TextView) dialog.findViewById(R.id.edtConfirmPassword)).setText(confirm);
        dialog.findViewById(R.id.btnSubmitChangePassword).performClick();
        settle();
        return dialog;
    }

    /** Chooses the kind of account on UserRegisterAsActivity and returns the registration screen it starts. */
    protected Intent registerAs(int radio) {
        // Granted before launch so the registration screen finds the permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserRegisterAsActivity as = launch(UserRegisterAsActivity.class, null);
        ((RadioButton) as.findViewById(radio)).setChecked(true);
        as.findViewById(R.id.btnRegisterUser).performClick();
        // Null if the click started nothing.
        return shadowOf(as).getNextStartedActivity();
    }

    /** Clicks the view, answers the activity it starts with RESULT_OK and the data, and returns what it started. */
    protected static Intent answer(Activity screen, int id, Intent data) {
        screen.findViewById(id).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Delivers the result to the screen's onActivityResult as if the started activity had
        // finished.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /** Answers yes in the confirm dialog shown last (PopUtils.showTwoButtonsDialog). */
    protected static void confirm() {
        // The yes button of the confirm dialog carries the btnSubmitForgotPassword id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmitForgotPassword).performClick();
        settle();
    }

    /** Lays the list out on a phone-sized screen and returns the row at that position. */
    protected static View row(ListView list, int position) {
        // Scrolls the position into view. The measure and layout that follow make the ListView
        // build its rows.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt counts only visible rows. For example, position 12 with first visible
        // position 10 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Answers a web service straight from the backend stand-in, e.g. to seed or inspect its data. */
    protected JSONObject backend(String name, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Arguments come in key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return server.post(name, params);
    }

    /** Registers a user at the backend and returns its id. */
    protected String register(String userType, String name, String email, String bloodGroup) throws Exception {
        // Every user gets the same password, contact number and location. Tests that dial the
        // sender expect 5550001111.
        JSONObject answer = backend("registerUser", "user_type", userType, "fname", name, "email", email,
                "password", "secret123", "address", "1 Main Street", "contact", "5550001111",
                "blood_group", bloodGroup, "birthDate", "01-01-1990", "height", "5 ft 8 in", "weight", "70",
                "latitude", "12.971600", "longitude", "77.594600");
        // The whole answer goes into the failure message so a refusal shows its reason.
        assertEquals(answer.toString(), "1", answer.getString("success"));
        return answer.getString("userId");
    }

    /** Stores a signed-in user as LoginActivity does. */
    protected void signIn(String userId, String userType, String name) {
        StorageUtils storage = StorageUtils.getInstance(app);
        storage.setUserId(userId);
        storage.setUserType(userType);
        storage.setFirstName(name);
        // The same coordinates register uses.
        storage.setUserLattitude("12.971600");
        storage.setUserLongitude("77.594600");
    }

    /** The message of the alert shown last (PopUtils.showAlertMessage and the screens' alert_message dialogs). */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the last one has no textMessage view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.textMessage);
        return message == null ? null : message.getText().toString();
    }
}
