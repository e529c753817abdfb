package cz.dorvezo.content;

import cz.dorvezo.ali.Log;
import cz.dorvezo.commons.prefs.SharedPreference;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * The GUI library's context, created when the SDK starts; the app registers its
 * {@link CallHandlerAppInterface} here so that the engine's callbacks reach it.
 */
public class GuiContext {
    private static final Log LOG = new Log(GuiContext.class);

    private static volatile GuiContext sInstance;
    private static volatile CallHandlerAppInterface sAppInterface;

    public final SharedPreference<String> cardDavPrincipalUrl = Instance.preferences.key("cardDavPrincipalUrl", "");
    public final SharedPreference<String> cardDavUsername = Instance.preferences.key("cardDavUsername", "");
    public final SharedPreference<String> wsContactsUrl = Instance.preferences.key("wsContactsUrl", "");
    /**
     * Whether outgoing mobile calls are redirected through the app.
     */
    public final SharedPreference<Boolean> outgoingCallHandling = Instance.preferences.key("outgoingCallHandling", false);

    private final CallHandler mCallHandler = new CallHandler();

    /**
     * @return the context, or null before the SDK is started
     */
    public static GuiContext instance() {
        return sInstance;
    }

    protected static void setInstance(GuiContext context) {
        sInstance = context;
    }

    /**
     * Drops the context and stops the SDK.
     */
    public static void release() {
        sInstance = null;
        Instance.stop();
    }

    public static void registerAppInterface(CallHandlerAppInterface appInterface) {
        sAppInterface = appInterface;
    }

    public static CallHandlerAppInterface getAppInterface() {
        return sAppInterface;
    }

    public CallHandler getCallHandler() {
        return mCallHandler;
    }

    public static class CallHandler {
        /**
         * Places the call from the account with the dial action. The engine reports the placed
         * call back with {@link CallHandlerAppInterface#showCallWithId}.
         */
        public void call(CallEvent event, String accountId, DialActionSet.DialAction dialAction) {
            LOG.info("Calling %s from account %s (%s)", event.destination, accountId, dialAction);
            sAppInterface.showCallWithId(new CallEvent(accountId, event.destination, dialAction));
        }
    }
}
