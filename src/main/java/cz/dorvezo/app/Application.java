/*
 * Application base that on create registers itself with AndroidUtil, installs the lifecycle
 * tracker, loads the native engine library, registers the global services and then calls onStart.
 * On terminate it runs the onTerminated hook, then each registered listener, then stops the global
 * services. A static initializer adds the locale service's initializer to ServiceManager. The
 * class also holds state that activities share: the last resumed activity for Activity, and the
 * current action sheet config for the dial dialog.
 */
package cz.dorvezo.app;

import android.graphics.Typeface;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.CallActionSheetConfig;
import cz.dorvezo.libsoftphone.internal.ServiceManager;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.libsoftphone.support.service.LocaleService;
import cz.dorvezo.libsoftphone.support.service.LocaleServiceImpl;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's start: {@link #onCreate} sets up the runtime, loads the native library, starts
 * the global services and then the application ({@link #onStart}).
 */
public abstract class Application extends android.app.Application {
    protected static final Log LOG = new Log(Application.class);

    public static final Properties PROPERTIES = new Properties();

    static {
        // Runs when the class is loaded, before onCreate, so the locale initializer is already
        // added when onCreate calls registerGlobalServices.
        ServiceManager.addGlobalServiceInitializer(
                manager -> manager.register(LocaleService.class, new LocaleServiceImpl()));
    }

    public enum FontFace {
        REGULAR, LIGHT, MEDIUM
    }

    public interface OnTerminated {
        void onTerminated();
    }

    public static final class Path {
        private Path() {}

        public static File data() {
            return instance().getFilesDir();
        }
    }

    /**
     * Run when the application terminates, after {@link #onTerminated()}.
     */
    protected final List<OnTerminated> onTerminated = new CopyOnWriteArrayList<>();

    /**
     * Package-private so that Activity can set and clear it; read through Activity.getLast.
     */
    Activity mLastActivity;

    private CallActionSheetConfig mCurrentActionSheetConfig;

    public static Application instance() {
        return (Application) AndroidUtil.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: instance(), Activity.getLast and AndroidUtil.getResources all read the
        // application stored here, and they return null or fail until it is set.
        AndroidUtil.init(this);
        registerActivityLifecycleCallbacks(LifecycleTracker.getInstance());
        // Loaded before onLibraryLoaded and before the global services, so subclasses'
        // onLibraryLoaded runs with the native library already loaded.
        System.loadLibrary("engine");
        LOG.info("Native library loaded");
        onLibraryLoaded();
        ServiceManager.registerGlobalServices(this);
        onStart();
    }

    protected void onLibraryLoaded() {
    }

    /**
     * Starts the application: tells the global services that it started.
     */
    public void onStart() {
        ServiceManager.applicationStarted(this);
        LOG.info("Global services started");
    }

    /**
     * Starts the SDK.
     */
    public abstract void start();

    public void onTerminated() {
    }

    @Override
    public void onTerminate() {
        onTerminated();
        for (OnTerminated listener : onTerminated) listener.onTerminated();
        ServiceManager.terminateGlobalServices();
        super.onTerminate();
    }

    public Typeface getFont(FontFace face) {
        // Only MEDIUM is bold; REGULAR and LIGHT both map to the default face.
        return face == FontFace.MEDIUM ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public void setCurrentActionSheetConfig(CallActionSheetConfig config) {
        mCurrentActionSheetConfig = config;
    }

    public CallActionSheetConfig getCurrentActionSheetConfig() {
        return mCurrentActionSheetConfig;
    }
}
