/*
 * A preference that is loaded and observed through Last and written through set, which hands the
 * value straight to the applier given at construction.
 */
package cz.dorvezo.commons.prefs;

import cz.dorvezo.commons.ref.Last;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class SharedPreference<T> extends Last<T> {
    private final Consumer<T> mApplier;

    public SharedPreference(Consumer<T> applier,
                            Consumer<Acceptor<T>> subscriber,
                            Supplier<T> loader) {
        super(subscriber, loader);
        this.mApplier = applier;
    }

    public void set(T value) {
        mApplier.accept(value);
    }

}
