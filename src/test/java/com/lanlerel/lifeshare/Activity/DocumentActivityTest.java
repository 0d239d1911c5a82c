/*
 * Verifies that DocumentActivity renders page content from the backend in its WebView. The first
 * test takes the intent each of three dashboard entries starts, launches DocumentActivity with it,
 * and checks the title bar and a matching h2 heading in the loaded HTML. The second calls
 * SuccessResponse directly with a hand-built JSON reply and checks that the markup arrives as
 * text/html.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentActivityTest extends AppTestCase {

    @Test
    public void aboutUsFaqAndPrivacyPolicyShowTheBackendsPages() throws Exception {
        signIn(register("1", "Asha", "asha@example.com", "B+"), "1", "Asha");
        String[] titles = {"About Us", "FAQ", "Privacy Policy"};
        for (int i = 0; i < 3; i++) {
            // Indexes 5, 6 and 7 are paired with titles[0], [1] and [2] in turn, so the array
            // order must follow the dashboard indexes.
            DashboardActivity dashboard = dashboard(5 + i);
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            DocumentActivity page = launch(DocumentActivity.class, next);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tvBaseTitle)).getText().toString());
            String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            // The HTML is passed as the assertion message, so a failure prints what was actually
            // loaded.
            assertTrue(html, html.contains("<h2>" + titles[i] + "</h2>"));
        }
    }

    @Test
    public void aPageWithAHashOrPercentIsShownWhole() throws Exception {
        DocumentActivity page = launch(DocumentActivity.class, new Intent().putExtra("type", "2"));
        String html = "<p style=\"color:#c0392b\">100% safe</p><a href=\"#top\">Top</a>";
        page.SuccessResponse(new JSONObject().put("success", "1")
                .put("data", new JSONArray().put(new JSONObject().put("content", html))), 126);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) page.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL();
        // endsWith lets the activity put its own markup in front, but the '#' and '%' characters
        // must reach the WebView unchanged.
        assertTrue(load.data, load.data.endsWith(html));
        assertEquals("text/html", load.mimeType);
    }
}
