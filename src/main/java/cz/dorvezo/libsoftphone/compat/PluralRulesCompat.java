/*
 * Maps ICU's plural keyword for a count in a locale onto the Quantity enum, so callers can choose
 * plural forms without comparing keyword strings.
 */
package cz.dorvezo.libsoftphone.compat;

import android.icu.text.PluralRules;

import java.util.Locale;

/**
 * The plural category of a count in a locale.
 */
public class PluralRulesCompat {
    public enum Quantity {
        Zero, One, Two, Few, Many, Other
    }

    /**
     * Holds no state; create returns a new instance on each call.
     */
    private PluralRulesCompat() {}

    public static PluralRulesCompat create() {
        return new PluralRulesCompat();
    }

    public Quantity getQuantity(Locale locale, int count) {
        // The keyword string from select() is matched against the ICU constants. For example,
        // count 1 in English yields "one" and so One. Any keyword not listed falls to Other.
        switch (PluralRules.forLocale(locale).select(count)) {
            case PluralRules.KEYWORD_ZERO: return Quantity.Zero;
            case PluralRules.KEYWORD_ONE: return Quantity.One;
            case PluralRules.KEYWORD_TWO: return Quantity.Two;
            case PluralRules.KEYWORD_FEW: return Quantity.Few;
            case PluralRules.KEYWORD_MANY: return Quantity.Many;
            default: return Quantity.Other;
        }
    }
}
