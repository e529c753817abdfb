/*
 * Counts started activities and, when the count rises from zero, tells each registered
 * OnProcessBecomeActive listener. It implements ActivityLifecycleCallbacks, so the count moves
 * only while the tracker is registered to receive those callbacks.
 */
package cz.dorvezo.libsoftphone.support.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the started activities of the application and tells its listeners when the process
 * becomes active.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static LifecycleTracker sInstance;

    private final Application mApplication;
    /**
     * Copy-on-write, so listeners can be added while the start loop is iterating over them.
     */
    private final List<LifecycleListeners.Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted = 0;

    private LifecycleTracker(Application application) {
        mApplication = application;
    }

    /**
     * @return the tracker of the current application
     */
    public static synchronized LifecycleTracker getInstance() {
        // Compares by identity with the current application context. A replacement tracker starts
        // with a count of zero and no listeners, so listeners registered on the old one are
        // dropped.
        if (sInstance == null || sInstance.mApplication != AndroidUtil.getApplicationContext())
            sInstance = new LifecycleTracker(AndroidUtil.getApplicationContext());
        return sInstance;
    }

    public void registerLifecycleListener(LifecycleListeners.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The post-increment means only the start that moves the count from 0 to 1 notifies. For
        // example, a second activity starting while one is already started raises the count to 2
        // and returns.
        if (mStarted++ > 0) return;
        for (LifecycleListeners.Listener listener : mListeners) {
            // Listeners of only the base Listener type are kept but never notified here.
            if (listener instanceof LifecycleListeners.OnProcessBecomeActive)
                ((LifecycleListeners.OnProcessBecomeActive) listener).onProcessBecomeActive();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Stops lower the count, so once every started activity has stopped, the next start
        // notifies again.
        mStarted--;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
