/*
 * Logs error text under one tag, and String.valueOf turns a null message into "null".
 */
package com.lanlerel.lifeshare.Utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LifeShare";

    public static void showErrorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
