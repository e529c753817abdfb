package cz.dorvezo.commons.ref;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Represents a mutable reference to a value that may not be fetched at this moment.
 *
 * @param <T> the type of the referenced value.
 */
public class Eventual<T> implements Consumer<T>, Supplier<T> {

	/**
	 * Insertion order is call order, and registering the same callback twice keeps one entry, so
	 * it runs once.
	 */
	private final Set<Consumer<T>> mCallbacks = new LinkedHashSet<>();
	/**
	 * Kept separate from mValue because null is a valid value; get() alone cannot tell "unset"
	 * from "set to null".
	 */
	private boolean mHasValue = false;
	private T mValue = null;

	/**
	 * Register a new callback that will be called when the value becomes available.
	 * If the value is already available, calls the callback immediately.
	 *
	 * @param callback a callback that will be called with the value.
	 */
	public synchronized void onValue(Consumer<T> callback) {
		// The callback runs while this object's lock is held, so it must not wait on another
		// thread that needs this object.
		if (mHasValue) {
			callback.accept(mValue);
		} else {
			mCallbacks.add(callback);
		}
	}

	/**
	 * Remove a callback previously registered with {@link #onValue}
	 *
	 * @param callback the callback to remove
	 * @return true if something was removed, false otherwise
	 * @see #onValue
	 */
	public synchronized boolean removeCallback(Consumer<T> callback) {
		return mCallbacks.remove(callback);
	}

	/**
	 * Set the data of this reference.
	 * If the data was already set when this method is called, does nothing.
	 *
	 * @param value the new value
	 */
	@Override
	public void accept(T value) {
		final Set<Consumer<T>> copy;
		synchronized (this) {
			// Only the first value is kept; later calls are ignored even with a different value.
			if (mHasValue) return;

			mHasValue = true;
			mValue = value;

			// Callbacks run on a snapshot outside the lock. Clearing means each one runs at most
			// once, and removeCallback returns false afterwards.
			copy = new LinkedHashSet<>(mCallbacks);
			mCallbacks.clear();
		}

		for (Consumer<T> callback : copy) {
			callback.accept(value);
		}
	}

	/**
	 * Returns whether the wrapper already has its value.
	 *
	 * @return whether the wrapper already has its value.
	 */
	public synchronized boolean hasValue() {
		return mHasValue;
	}

	/**
	 * Get the value of this reference.
	 *
	 * @return See {@link Supplier#get}
	 */
	@Override
	public synchronized T get() {
		return mValue;
	}

	public static <T> Eventual<T> create() {
		return new Eventual<>();
	}
}
