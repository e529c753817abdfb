package cz.dorvezo.commons;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Something that holds a resource until it is disposed.
 */
public interface Disposable {
    void dispose();

    boolean isDisposed();

    /**
     * @return a disposable that runs the runnable on its first dispose only
     */
    static Disposable fromRunnable(Runnable runnable) {
        AtomicBoolean disposed = new AtomicBoolean();
        return new Disposable() {
            @Override
            public void dispose() {
                if (!disposed.getAndSet(true)) runnable.run();
            }

            @Override
            public boolean isDisposed() {
                return disposed.get();
            }
        };
    }
}
