package cz.dorvezo.ali;

/**
 * Logs to {@link android.util.Log} under the simple name of the class, formatting the message with
 * the arguments.
 */
public class Log {
    private final String mTag;

    public Log(Class<?> clazz) {
        mTag = clazz.getSimpleName();
    }

    public void debug(String format, Object... args) {
        android.util.Log.d(mTag, format(format, args));
    }

    public void info(String format, Object... args) {
        android.util.Log.i(mTag, format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(mTag, format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(mTag, format(format, args));
    }

    /**
     * Reports a state that should not happen; the caller goes on.
     */
    public void fail(String message) {
        android.util.Log.e(mTag, message);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
