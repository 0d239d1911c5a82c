// Stand-in for the Android support library's (appcompat) ActionBar (not served here): passes its
// calls to the activity's framework action bar when there is one, does nothing otherwise.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
    private final Activity mActivity;

    ActionBar(Activity activity) {
        mActivity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
