// Stand-in for the Android support library's FragmentActivity (not served here): an Activity
// that hosts support Fragments, creates those declared with <fragment> in its layouts, passes
// its lifecycle to them and forwards activity and permission results to them.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager.dispatch(Fragment.CREATED);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        return mFragmentManager.inflateFragment(parent, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragmentManager.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragmentManager.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragmentManager.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragmentManager.dispatch(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragmentManager.dispatch(Fragment.INITIALIZING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each added fragment gets every result, with the request code as it stands, unlike the
        // support library, which sends a result only to the fragment that asked for it and strips
        // that fragment's index from the code.
        for (Fragment fragment : mFragmentManager.added()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : mFragmentManager.added()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
