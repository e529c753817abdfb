/*
 * Builds SharedPreference objects on top of Android SharedPreferences. Each public of overload
 * binds one key to the matching typed getter and putter, then passes them to a shared private
 * factory. That factory turns them into three actions: write through an editor, subscribe through
 * a change listener, and load the current value. The SharedPreferences are fetched from the
 * supplier at every use rather than held, and the container helpers open named, package-qualified
 * files.
 */
package cz.dorvezo.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.commons.ref.Last;

import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class SharedPreferencesUtil {
    private SharedPreferencesUtil() {}

    /**
     * Get the preference container lazily.
     *
     */
    public static SharedPreferencesContainer lazyContainer(
            Supplier<Context> contextSupplier,
            String name) {
        // The context supplier is not called here; it runs only when the container's supplier is
        // asked for its value, so the container can be built before a Context exists.
        return new SharedPreferencesContainer(() -> container(contextSupplier.get(), name));
    }

    /**
     * Get the named preference container, guaranteed not null. The name is
     * qualified for the context. There is no other qualification.
     *
     * @param context can not be null
     * @param name can not be null
     *
     */
    public static SharedPreferences container(Context context, String name) {
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(name, "name is null");
        // The file name is the package name plus the given name, e.g. package a.b and name prefs
        // give a.b.prefs, so the same name always maps to the same private file.
        String key = context.getPackageName() + "." + name;
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static SharedPreference<Boolean> of(
            Supplier<SharedPreferences> preferences,
            String key,
            boolean defaultValue) {
        // Each typed overload boxes the default and passes lambdas that close over key, which lets
        // the private factory stay generic over the value type.
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, Boolean d) -> p.getBoolean(key, d),
                (SharedPreferences.Editor e, Boolean v) -> e.putBoolean(key, v));
    }

    public static SharedPreference<String> of(
            Supplier<SharedPreferences> preferences,
            String key,
            String defaultValue) {
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, String d) -> p.getString(key, d),
                (SharedPreferences.Editor e, String v) -> e.putString(key, v));
    }
    
    public static SharedPreference<Integer> of(
            Supplier<SharedPreferences> preferences,
            String key,
            int defaultValue) {
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, Integer d) -> p.getInt(key, d),
                (SharedPreferences.Editor e, Integer v) -> e.putInt(key, v));
    }
    
    public static SharedPreference<Long> of(
            Supplier<SharedPreferences> preferences,
            String key,
            long defaultValue) {
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, Long d) -> p.getLong(key, d),
                (SharedPreferences.Editor e, Long v) -> e.putLong(key, v));
    }

    public static SharedPreference<Float> of(
            Supplier<SharedPreferences> preferences,
            String key,
            float defaultValue) {
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, Float d) -> p.getFloat(key, d),
                (SharedPreferences.Editor e, Float v) -> e.putFloat(key, v));
    }

    public static SharedPreference<Set<String>> of(
            Supplier<SharedPreferences> preferences,
            String key,
            Set<String> defaultValue) {
        return of(
                preferences,
                key,
                defaultValue,
                (SharedPreferences p, Set<String> d) -> p.getStringSet(key, d),
                (SharedPreferences.Editor e, Set<String> v) -> e.putStringSet(key, v));
    }

    // private

    private static <T> SharedPreference<T> of(
            Supplier<SharedPreferences> preferences,
            String key,
            T defaultValue,
            BiFunction<SharedPreferences, T, T> loader,
            BiFunction<SharedPreferences.Editor, T, SharedPreferences.Editor> applier) {

        // Null arguments fail here, when the preference is created, instead of later inside a
        // lambda.
        Objects.requireNonNull(key, "key is null");
        Objects.requireNonNull(preferences, "preferences are null");
        Objects.requireNonNull(loader, "loader is null");
        Objects.requireNonNull(applier, "applier is null");

        return new SharedPreference<>(
                (T v) -> {
                    // Each set opens a fresh editor and commits it with apply(), which writes
                    // asynchronously and reports no success result.
                    applier
                        .apply(preferences.get().edit(), v)
                        .apply();
                },
                (Last.Acceptor<T> acceptor) -> {
                    SharedPreferences.OnSharedPreferenceChangeListener listener =
                            (SharedPreferences p, String k) -> {
                                // The listener fires for every key in the file, so it filters on
                                // this key. It then reloads the value, falling back to the default
                                // if the key was removed.
                                if (key.equals(k))
                                    acceptor.onValue(loader.apply(p, defaultValue));
                            };
                    // The disposal hook is registered before the listener and later unregisters
                    // that same listener object from whatever file the supplier returns at that
                    // time.
                    acceptor.onDisposed(
                            () -> {
                                preferences
                                    .get()
                                    .unregisterOnSharedPreferenceChangeListener(listener);
                            });
                    preferences
                        .get()
                        .registerOnSharedPreferenceChangeListener(listener);
                },
                () -> {
                    // Reads fresh from the file on each call, so a missing key yields
                    // defaultValue.
                    return loader.apply(preferences.get(), defaultValue);
                });
    }

}
