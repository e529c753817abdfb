package cz.dorvezo.softphone.call;

import android.net.Uri;
import android.os.Build;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.util.Util;

/**
 * Redirects outgoing mobile calls through the app's default account while the outgoing call
 * handling preference is on.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class CallRedirectionServiceImp extends CallRedirectionService {

    /**
     * Enables the service exactly when the SDK runs and the outgoing call handling is on.
     */
    public static void updatePreferences() {
        final GuiContext context = GuiContext.instance();
        Util.enableComponent(CallRedirectionServiceImp.class.getName(),
                context != null && context.outgoingCallHandling.get());
    }

    @Override
    public void onPlaceCall(@NonNull Uri handle, @NonNull PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse) {
        final GuiContext context = GuiContext.instance();
        final String accountId = Instance.Registration.getDefaultAccountId();
        if (context == null || accountId == null || !context.outgoingCallHandling.get()) {
            placeCallUnmodified();
            return;
        }
        context.getCallHandler().call(new CallEvent(accountId, handle.getSchemeSpecificPart()), accountId, DialActionSet.DialAction.Dial);
        cancelCall();
    }
}
