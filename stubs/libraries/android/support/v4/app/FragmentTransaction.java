// Stand-in for the Android support library's FragmentTransaction (not served here): collects
// replace() operations; commit() hands them to the FragmentManager, which runs them later on
// the main thread.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    final ArrayList<Integer> mContainerIds = new ArrayList<>();
    final ArrayList<Fragment> mFragments = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("Must use non-zero containerViewId and a fragment");
        }
        mContainerIds.add(containerViewId);
        mFragments.add(fragment);
        return this;
    }

    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(this);
        return -1;
    }
}
