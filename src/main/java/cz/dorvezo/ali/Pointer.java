package cz.dorvezo.ali;

/**
 * Base of the objects whose native counterpart native code keeps in {@link #mHandle}.
 */
public abstract class Pointer {
    @JNI
    protected long mHandle;
}
