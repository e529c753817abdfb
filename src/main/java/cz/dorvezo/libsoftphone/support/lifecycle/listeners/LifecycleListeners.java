package cz.dorvezo.libsoftphone.support.lifecycle.listeners;

public final class LifecycleListeners {
    private LifecycleListeners() {}

    public interface Listener {
    }

    /**
     * Told when an activity of the app starts after none was started.
     */
    public interface OnProcessBecomeActive extends Listener {
        void onProcessBecomeActive();
    }
}
