/*
 * Answers plural queries from native code. A language tag and a count come in, and the tag is
 * checked against the JVM's available locales. The platform plural rules then pick a quantity
 * category, which is mapped to a fixed integer from 0 to 5. The rules object and the locale set
 * are built lazily once and shared statically. Unknown tags log a failure and fall back to the
 * "other" code 5.
 */
package cz.dorvezo.libsoftphone.translations;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.commons.ref.Lazy;
import cz.dorvezo.libsoftphone.compat.PluralRulesCompat;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class is used to perform conversion from Android specific plural types to plural type native for ALI.
 */
public class ManagedPluralProvider {
    private static final Lazy<PluralRulesCompat> sPluralRulesCompat = Lazy.of(PluralRulesCompat::create);
    private static final Log LOG = new Log(ManagedPluralProvider.class);
    private static final Lazy<Locale> UNDEF_LOCALE = Lazy.of(() -> Locale.forLanguageTag(""));
    /**
     * The locale parsed from an empty tag is removed from the set, so any tag that parses to it
     * counts as unknown.
     */
    private static final Lazy<Set<Locale>> AVAILABLE_LOCALES = Lazy.of(() -> Arrays.stream(Locale.getAvailableLocales())
            .filter(it -> !UNDEF_LOCALE.get().equals(it))
            .collect(Collectors.toSet()));

    /**
     * This is used by native code.
     *
     * @param languageTag language tag; unknown tags resolve to the "other" plural form
     */
    @JNI
    @SuppressWarnings("unused")
    private static int resolvePluralForCount(String languageTag, int count) {
        // Locale.forLanguageTag drops ill-formed subtags rather than throwing. A malformed tag
        // therefore ends up on the unknown-tag path.
        final Locale locale = Locale.forLanguageTag(languageTag);

        if (!isValid(locale)) {
            LOG.fail("Unknown language tag " + languageTag);
            return toNative(PluralRulesCompat.Quantity.Other);
        }

        return toNative(sPluralRulesCompat.get().getQuantity(locale, count));
    }

    private static boolean isValid(Locale locale) {
        return AVAILABLE_LOCALES.get().contains(locale);
    }

    /**
     * These codes are the contract with native code, Zero through Other as 0 through 5; for
     * example Few gives 3. The default branch sends any other enum value to 5.
     */
    private static int toNative(PluralRulesCompat.Quantity quantity) {
        switch (quantity) {
            case Zero:
                return 0;
            case One:
                return 1;
            case Two:
                return 2;
            case Few:
                return 3;
            case Many:
                return 4;
            case Other:
            default:
                return 5;
        }
    }
}
