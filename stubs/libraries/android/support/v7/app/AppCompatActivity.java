// Stand-in for the Android support library's (appcompat) AppCompatActivity (not served here):
// a FragmentActivity whose getSupportActionBar() always answers a usable ActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null) {
            mSupportActionBar = new ActionBar(this);
        }
        return mSupportActionBar;
    }
}
