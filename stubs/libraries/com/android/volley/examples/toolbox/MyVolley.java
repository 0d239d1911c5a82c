// Stand-in for MyVolley from the Volley examples (outside example code, not served here): holds
// the app's one Volley RequestQueue, made with the served Volley library.
package com.android.volley.examples.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class MyVolley {
    private static RequestQueue sRequestQueue;

    private MyVolley() {
    }

    /** Makes the queue (stopping one made by an earlier call, e.g. by an earlier test's Application). */
    public static void init(Context context) {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        sRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return sRequestQueue;
    }
}
