/*
 * Removes every account through the engine's registration API.
 */
package cz.dorvezo.util;

import cz.dorvezo.libsoftphone.Instance;

public final class AccountUtil {
    private AccountUtil() {}

    public static void deleteAllAccounts() {
        Instance.Registration.deleteAllAccounts();
    }
}
