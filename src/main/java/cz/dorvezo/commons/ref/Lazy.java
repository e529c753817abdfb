/*
 * Computes the value once, on the first get, using double-checked locking, and keeps it.
 */
package cz.dorvezo.commons.ref;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A value computed by the supplier on the first get, once, and kept.
 */
public class Lazy<T> implements Supplier<T> {
	private Supplier<T> mSupplier;
	private volatile boolean mHasValue = false;
	private T mValue;

	public Lazy(final Supplier<T> supplier) {
		mSupplier = Objects.requireNonNull(supplier, "supplier is null");
	}

	public static <T> Lazy<T> of(final Supplier<T> supplier) {
		return new Lazy<>(supplier);
	}

	@Override
	public T get() {
		// The volatile flag is set after mValue, which lets later gets skip the lock. The supplier
		// is dropped once it has been used.
		if (!mHasValue) {
			synchronized (this) {
				if (!mHasValue) {
					mValue = mSupplier.get();
					mSupplier = null;
					mHasValue = true;
				}
			}
		}
		return mValue;
	}
}
