// Stand-in for the Android support library's FragmentManager (not served here): keeps the
// fragments added to one FragmentActivity, puts their views into their containers, runs
// committed transactions on the main thread and moves the fragments along the host's lifecycle.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class FragmentManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity mActivity;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mHostState = Fragment.INITIALIZING;
    private boolean mDestroyed;

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    void enqueue(final FragmentTransaction transaction) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                for (int i = 0; i < transaction.mFragments.size(); i++) {
                    replace(transaction.mContainerIds.get(i), transaction.mFragments.get(i));
                }
            }
        });
    }

    /** Called by the host activity when its own lifecycle state changes. */
    void dispatch(int hostState) {
        mHostState = hostState;
        if (hostState == Fragment.INITIALIZING) {
            mDestroyed = true;
        }
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, hostState);
        }
    }

    /** The fragments currently added, in the order they were added. */
    ArrayList<Fragment> added() {
        return new ArrayList<>(mAdded);
    }

    /** Creates the fragment of a {@code <fragment>} tag met while inflating a layout. */
    View inflateFragment(View parent, Context context, AttributeSet attrs) {
        // Only android:name gives the class here, and android:tag is not read, unlike the support
        // library, which also takes the class attribute and the tag.
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className, true, mActivity.getClass().getClassLoader())
                    .getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
        ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        fragment.mActivity = mActivity;
        fragment.mContainer = container;
        fragment.mFragmentId = id;
        mAdded.add(fragment);
        // This stub calls onCreateView with a null Bundle and then onActivityCreated, without
        // onAttach or onCreate, which the support library calls first and to which it passes any
        // saved state.
        View view = fragment.onCreateView(mActivity.getLayoutInflater(), container, null);
        if (view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != View.NO_ID) {
            view.setId(id);
        }
        fragment.mView = view;
        fragment.mState = Fragment.CREATED;
        moveToState(fragment, mHostState);
        return view;
    }

    private void replace(int containerId, Fragment fragment) {
        View found = mActivity.findViewById(containerId);
        if (!(found instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment " + fragment);
        }
        ViewGroup container = (ViewGroup) found;
        for (Fragment old : new ArrayList<>(mAdded)) {
            if (old.mContainer == container && mAdded.contains(old)) {
                remove(old);
            }
        }
        fragment.mActivity = mActivity;
        fragment.mContainer = container;
        fragment.mFragmentId = containerId;
        mAdded.add(fragment);
        View view = fragment.onCreateView(mActivity.getLayoutInflater(), container, null);
        fragment.mView = view;
        if (view != null) {
            container.addView(view);
        }
        fragment.mState = Fragment.CREATED;
        moveToState(fragment, mHostState);
    }

    private void remove(Fragment fragment) {
        if (fragment.mView != null) {
            for (Fragment inner : new ArrayList<>(mAdded)) {
                View where = inner.mContainer != null ? inner.mContainer : inner.mView;
                if (inner != fragment && mAdded.contains(inner) && isInside(where, fragment.mView)) {
                    remove(inner);
                }
            }
        }
        moveToState(fragment, Fragment.INITIALIZING);
        if (fragment.mContainer != null && fragment.mView != null) {
            fragment.mContainer.removeView(fragment.mView);
        }
        mAdded.remove(fragment);
        fragment.mView = null;
        fragment.mContainer = null;
    }

    private static boolean isInside(View view, View root) {
        while (view != null) {
            if (view == root) {
                return true;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState >= Fragment.CREATED && f.mState < target) {
            if (f.mState == Fragment.CREATED) {
                f.onActivityCreated(null);
            } else if (f.mState == Fragment.ACTIVITY_CREATED) {
                f.onStart();
            } else {
                f.onResume();
            }
            f.mState++;
        }
        // Going down, the stub calls onPause, onStop and onDestroy, but not onDestroyView or
        // onDetach, which the support library also calls.
        while (f.mState > target) {
            if (f.mState == Fragment.RESUMED) {
                f.onPause();
            } else if (f.mState == Fragment.STARTED) {
                f.onStop();
            } else if (f.mState == Fragment.CREATED) {
                f.onDestroy();
            }
            f.mState--;
        }
    }
}
