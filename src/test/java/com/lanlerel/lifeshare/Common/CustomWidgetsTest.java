/*
 * Checks that custom widgets take their Cabin typeface through FontCache: the login screen's
 * forgot-password dialog mixes bold and regular widgets, and the dashboard's search title uses
 * semi-bold. Faces are compared by identity, so both tests rely on FontCache handing back the same
 * Typeface object for the same asset path each time.
 */
package com.lanlerel.lifeshare.Common;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.LoginActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class CustomWidgetsTest extends AppTestCase {

    private Typeface cabin(String file) {
        Typeface face = FontCache.getTypeface("Font/" + file + ".ttf", app);
        assertNotNull(file, face);
        return face;
    }

    private static Typeface face(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getTypeface();
    }

    @Test
    public void widgetsTakeTheNamedCabinFaceElseCabinRegular() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Typeface bold = cabin("CabinBold");
        Typeface regular = cabin("CabinRegular");
        // The two faces must differ, or the identity checks below could not tell bold from
        // regular.
        assertNotSame(bold, regular);
        assertSame(bold, face(dialog, R.id.tvTitle));
        assertSame(bold, face(dialog, R.id.btnSubmitForgotPassword));
        assertSame(regular, face(dialog, R.id.tvMessage));
        assertSame(regular, face(dialog, R.id.edForgotEmail));
        assertSame(regular, face(dialog, R.id.btnCancelForgotPassword));
    }

    @Test
    public void searchTitleIsCabinSemiBold() throws Exception {
        signIn(register("1", "Asha", "asha@example.com", "B+"), "1", "Asha");
        DashboardActivity dashboard = launch(DashboardActivity.class, null);
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by visible text and takes the first match as the title.
        dashboard.getWindow().getDecorView().findViewsWithText(found, "Search Blood", View.FIND_VIEWS_WITH_TEXT);
        assertSame(cabin("CabinSemiBold"), ((TextView) found.get(0)).getTypeface());
    }
}
