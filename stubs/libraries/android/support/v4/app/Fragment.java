// Stand-in for the Android support library's Fragment (not served here): a part of a
// FragmentActivity's screen with its own view and lifecycle, driven by the FragmentManager.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // Lifecycle states, in order; the host activity's state uses the same scale.
    static final int INITIALIZING = 0;
    static final int CREATED = 1;           // view created
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    ViewGroup mContainer;
    int mFragmentId;
    View mView;
    private Bundle mArguments;

    public Fragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    /**
     * Stores the Bundle at any time. The support library instead throws IllegalStateException when
     * arguments are set on a fragment that is already active.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final FragmentManager getFragmentManager() {
        return mActivity == null ? null : mActivity.getSupportFragmentManager();
    }

    public View getView() {
        return mView;
    }

    public final String getString(int resId) {
        return host().getString(resId);
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    private FragmentActivity host() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity;
    }
}
