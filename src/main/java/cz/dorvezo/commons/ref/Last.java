package cz.dorvezo.commons.ref;

import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.commons.Disposable;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A reference to a value that changes.
 *
 * @param <T> the type of the referenced value.
 */
public class Last<T> implements Disposable {
	public interface Acceptor<T> {
		void onValue(T value);
		void onDisposed(Runnable disposer);
	}

	private Runnable mDisposer;
	private boolean mDisposed = false;
	private final Set<Consumer<T>> mObservers = new LinkedHashSet<>();
	/**
	 * Observers are notified on the looper of the constructing thread; Looper.myLooper() is null
	 * on a thread without one.
	 */
	private final Handler mHandler = new Handler(Looper.myLooper());
	private T mVal;

	/**
	 * @param holder The holder consumes an acceptor and updates
	 * the acceptor if the value it is encapsulating changes.
	 * @param defaultValue the default value for the wrapper
	 */
	public Last(
			final Consumer<Acceptor<T>> holder,
			final Supplier<T> defaultValue
	) {
		Objects.requireNonNull(holder, "holder is null");
		Objects.requireNonNull(defaultValue, "defaultValue is null");
		// The default is computed once, before the holder runs, so a value the holder delivers
		// synchronously replaces it.
		mVal = defaultValue.get();
		holder.accept(new Acceptor<T>() {
			@Override
			public void onValue(T value) {
				// get() sees the new value at once, while observers learn of it only when the
				// posted task runs.
				mVal = value;
				// The lambda captures this value, so every change is delivered in order, not just
				// the latest; the observer set is copied when the task runs, so an observer may
				// observe or dispose while it is notified.
				mHandler.post(() -> new LinkedHashSet<>(mObservers).stream()
						.forEach(consumer -> consumer.accept(value)));
			}

			@Override
			public void onDisposed(Runnable runnable) {
				mDisposer = runnable;
			}
		});
	}

	/**
	 * @param holder The holder consumes an acceptor and updates
	 * the acceptor if the value it is encapsulating changes.
	 * @return a new wrapper with value of the last accepted - null otherwise
	 * @param <T>  the type of the referenced value.
	 */
	public static <T> Last<T> of(final Consumer<Acceptor<T>> holder) {
		return new Last<T>(holder, () -> null);
	}

	/**
	 * @param holder The holder consumes an acceptor and updates
	 * the acceptor if the value it is encapsulating changes.
	 * @param defaultValue the default value for the wrapper
	 * @return a new wrapper with value of the last accepted or the default otherwise
	 * @param <T>  the type of the referenced value.
	 */
	public static <T> Last<T> of(final Consumer<Acceptor<T>> holder, final Supplier<T> defaultValue) {
		return new Last<>(holder, defaultValue);
	}

	/**
	 * Get current value of this reference.
	 *
	 * @return See {@link Supplier#get}
	 */
	public T get() {
		return mVal;
	}

	/**
	 * Releases reference to the delegate.
	 *
	 * @see Disposable#dispose()
	 */
	@Override
	public void dispose() {
		synchronized (this) {
			// Guards the disposer so it runs at most once.
			if (mDisposed) return;
			mDisposed = true;
		}
		mObservers.clear();
		if (mDisposer != null) mDisposer.run();
	}

	/**
	 * Observe any changes coming from the delegate - the currently held value
	 * is posted to the observer right away.
	 *
	 * @param observer the observer
	 * @return disable the observer from further observing when disposed
	 */
	public Disposable observe(final Consumer<T> observer) {
		mObservers.add(observer);
		// mVal is read when the task runs, so the observer may get a newer value than at
		// subscription, or the same value twice.
		mHandler.post(() -> observer.accept(mVal));
		return Disposable.fromRunnable(() -> mObservers.remove(observer));
	}

	@Override
	public boolean isDisposed() {
		return mDisposed;
	}
}
