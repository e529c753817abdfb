/*
 * LiveData whose value comes from a loader applied to broadcast intents. The receiver is
 * registered only while the data has active observers, and each matching broadcast replaces the
 * value. On becoming active, it also loads a value at once from the sticky intent that
 * registration returns.
 */
package cz.dorvezo.libsoftphone.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.LiveData;

import java.util.function.Function;

/**
 * Live data that, while observed, reloads its value on each matching broadcast.
 */
public class LiveBroadcastReceiver<T> extends LiveData<T> {
    private final Context mContext;
    private final IntentFilter mFilter;
    private final Function<Intent, T> mLoader;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a handler, so onReceive runs on the main thread,
            // where setValue is allowed.
            setValue(mLoader.apply(intent));
        }
    };

    private LiveBroadcastReceiver(Context context, IntentFilter filter, Function<Intent, T> loader) {
        mContext = context;
        mFilter = filter;
        mLoader = loader;
    }

    public static <T> LiveData<T> withLoader(Context context, IntentFilter filter, Function<Intent, T> loader) {
        return new LiveBroadcastReceiver<>(context, filter, loader);
    }

    /**
     * Registers the receiver and loads the first value, from the sticky broadcast if there is one.
     */
    @Override
    protected void onActive() {
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // send to it. Protected system broadcasts still arrive.
        final Intent sticky = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
                : mContext.registerReceiver(mReceiver, mFilter);
        // registerReceiver returns null when there is no sticky broadcast, so the loader must
        // accept a null intent.
        setValue(mLoader.apply(sticky));
    }

    @Override
    protected void onInactive() {
        // Pairs with the registration in onActive; LiveData calls the two methods in turn.
        mContext.unregisterReceiver(mReceiver);
    }
}
