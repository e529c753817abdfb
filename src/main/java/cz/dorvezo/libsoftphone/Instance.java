package cz.dorvezo.libsoftphone;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.commons.prefs.SharedPreferencesContainer;
import cz.dorvezo.commons.prefs.SharedPreferencesUtil;
import cz.dorvezo.libsoftphone.account.AccountXml;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK instance: its preferences and the accounts of the provisioning it was started with.
 */
public final class Instance {
    private Instance() {}

    /**
     * Null until the SDK is started.
     */
    public static volatile SharedPreferencesContainer preferences = null;

    /**
     * Starts the SDK with the accounts of the provisioning document.
     */
    public static synchronized void start(Xml provisioning) {
        preferences = SharedPreferencesUtil.lazyContainer(AndroidUtil::getApplicationContext, "preferences");
        Registration.sAccounts.clear();
        for (Xml account : provisioning.getChildren("account")) Registration.sAccounts.add(new AccountXml(account));
    }

    public static synchronized void stop() {
        preferences = null;
        Registration.sAccounts.clear();
    }

    /**
     * The accounts; the first is the default.
     */
    public static final class Registration {
        private Registration() {}

        private static final List<AccountXml> sAccounts = new ArrayList<>();

        public static synchronized int getAccountCount() {
            return sAccounts.size();
        }

        /**
         * @return the account of that id, or null
         */
        public static synchronized AccountXml getAccount(String id) {
            for (AccountXml account : sAccounts) {
                if (account.getId().equals(id)) return account;
            }
            return null;
        }

        public static synchronized AccountXml getDefaultAccount() {
            return sAccounts.isEmpty() ? null : sAccounts.get(0);
        }

        public static synchronized String getDefaultAccountId() {
            return sAccounts.isEmpty() ? null : sAccounts.get(0).getId();
        }

        public static synchronized void deleteAllAccounts() {
            sAccounts.clear();
        }
    }
}
