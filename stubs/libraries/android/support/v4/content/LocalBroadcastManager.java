// Stand-in for the Android support library's LocalBroadcastManager (not served here): delivers
// broadcasts inside the app, on the main thread, to the receivers registered for them.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Delivers broadcasts within the app: receivers register with a filter, sendBroadcast picks the
 * matching ones and posts their calls to the main thread, and a receiver unregistered in the
 * meantime is skipped.
 */
public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Registration> mRegistrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        boolean dead;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
    }

    /** One instance per application (a new Application, as in a new test, gets a fresh one). */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext();
            // A different application context replaces the instance here, unlike the support
            // library, which keeps the first instance it makes for the whole process.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new LocalBroadcastManager(appContext);
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration registration = mRegistrations.get(i);
                if (registration.receiver == receiver) {
                    registration.dead = true;
                    mRegistrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for every matching receiver; true if there was one. */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<Registration> targets = new ArrayList<>();
        synchronized (mRegistrations) {
            String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
            for (Registration registration : mRegistrations) {
                if (registration.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(registration);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : targets) {
                    if (!registration.dead) {
                        registration.receiver.onReceive(mAppContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
