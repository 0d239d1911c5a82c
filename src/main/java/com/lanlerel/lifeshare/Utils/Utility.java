package com.lanlerel.lifeshare.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Utility {

    /**
     * Starts the activity with the given extras, finishing the caller if asked.
     */
    public static void RedirectToActivity(Activity activity, Class<?> target, boolean finish, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }
}
