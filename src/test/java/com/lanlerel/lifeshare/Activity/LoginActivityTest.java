package com.lanlerel.lifeshare.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity login(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheDashboard() throws Exception {
        String id = register("1", "Asha", "asha@example.com", "B+");
        LoginActivity login = login("asha@example.com", "secret123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        StorageUtils storage = StorageUtils.getInstance(app);
        assertEquals(id, storage.getUserId());
        assertEquals("1", storage.getUserType());
        assertEquals("Asha", storage.getFirstName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("1", "Asha", "asha@example.com", "B+");
        LoginActivity login = login("asha@example.com", "wrong-password");
        assertEquals("Invalid email or password", alertText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", StorageUtils.getInstance(app).getUserId());
    }
}
