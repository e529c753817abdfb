package cz.dorvezo.app;

import androidx.fragment.app.Fragment;

/**
 * A fragment that talks to its parent (a parent fragment or the activity) through T.
 */
public interface ClientFragment<T> {
    T getParentInterface();

    /**
     * @return the nearest parent fragment, else the activity, that implements T; null if none
     */
    default T getParentInterface(Class<T> clazz, Fragment fragment) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (clazz.isInstance(parent)) return clazz.cast(parent);
        }
        return clazz.isInstance(fragment.getActivity()) ? clazz.cast(fragment.getActivity()) : null;
    }
}
