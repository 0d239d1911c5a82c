/*
 * Opens DocumentActivity with type "1" and checks the alert it shows when its request fails. No
 * network gives no_internet_connection. A local HttpServer on a free port answers with the status
 * and body held in answer, and lifeshare.server is pointed at it. An HTTP 500, an HTML page and a
 * JSON array must each give something_went_wrong. So must the closed port left behind once the
 * server is stopped.
 */
package com.lanlerel.lifeshare.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanlerel.lifeshare.Activity.DocumentActivity;
import com.lanlerel.lifeshare.AppTestCase;
import com.lanlerel.lifeshare.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class JSONPostRequestResponseTest extends AppTestCase {

    private String aboutUsAlert() {
        launch(DocumentActivity.class, new Intent(app, DocumentActivity.class).putExtra("type", "1"));
        return alertText();
    }

    @Test
    public void noConnectionShowsTheNoInternetAlert() {
        // Unlike the emergency dialog, which uses a toast, this missing network is reported in the
        // alert itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_internet_connection), aboutUsAlert());
    }

    @Test
    public void serverErrorsAndNonJsonAnswersShowSomethingWentWrong() throws Exception {
        // Slot 0 holds the status code as text and slot 1 the body. An array is used so that the
        // handler lambda sees each new case set in the loop.
        final String[] answer = new String[2];
        // Port 0 lets the system pick a free port, which is read back below for the server URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = answer[1].getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        System.setProperty("lifeshare.server", "http://127.0.0.1:" + http.getAddress().getPort());
        String wrong = app.getString(R.string.something_went_wrong);
        try {
            // The 500 case carries a success body, so only the status can fail it. The other two
            // cases answer 200 with something that is not a JSON object.
            String[][] answers = {{"500", "{\"success\":\"1\"}"}, {"200", "<html>busy</html>"}, {"200", "[]"}};
            for (String[] a : answers) {
                answer[0] = a[0];
                answer[1] = a[1];
                // The body text is used as the assertion message, so a failure names its case.
                assertEquals(a[1], wrong, aboutUsAlert());
            }
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
        // lifeshare.server still points at the stopped server, so the request is refused at
        // connect and must give the same alert.
        assertEquals("closed port", wrong, aboutUsAlert());
    }
}
