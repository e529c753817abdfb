/*
 * Picks a dial action for each account type from a map, and falls back to a single default.
 */
package cz.dorvezo.libsoftphone.data;

import java.util.Map;

/**
 * The dial action to use for each account type.
 */
public class DialActionSet {
    public enum DialAction {
        Dial, CallThrough
    }

    private final Map<String, DialAction> mByAccountType;
    private final DialAction mDefault;

    public DialActionSet(Map<String, DialAction> byAccountType, DialAction defaultAction) {
        mByAccountType = byAccountType;
        mDefault = defaultAction;
    }

    public DialAction dialActionForAccountType(String typeId) {
        // A type id that is absent from the map gets mDefault. A key that is present with a null
        // value returns null, not the default.
        return mByAccountType.getOrDefault(typeId, mDefault);
    }
}
