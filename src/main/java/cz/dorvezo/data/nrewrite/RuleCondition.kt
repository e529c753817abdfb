/*
 * Builds condition objects for rewrite rules from a stored name, from a numeric type code, or as a
 * complete list. Each nested subclass fixes a localized title, a prefix symbol, a type code and an
 * optional parameter description, and reads its strings from resources when it is constructed.
 * fromString tries the names first and then falls back to fromType, so either encoding gives the
 * same kind of condition. The private constructor means only classes nested here can subclass
 * RuleCondition, and getAllConditions relies on that to find every condition.
 */
package cz.dorvezo.data.nrewrite

import android.text.TextUtils
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.R
import kotlin.reflect.full.createInstance

abstract class RuleCondition private constructor(
    override val title: String,
    override val prefix: String,
    override var type: Int,
    override var param: RuleItem.Param? = RuleItem.Param()
) : RuleItem() {
    companion object {
        /**
         * Returns null for null or empty input. A known name maps to its condition; any other text
         * is parsed as an integer type code, so "3" gives Equals, while "abc" or "42" give null.
         */
        fun fromString(conditionString: String?): RuleCondition? {
            if (TextUtils.isEmpty(conditionString)) {
                return null
            }

            return when (conditionString) {
                "startsWith" -> StartWith()
                "doesntStartWith" -> DoesNotStartWith()
                "equals" -> Equals()
                "lengthEquals" -> LengthEquals()
                "shorterThan" -> ShorterThen()
                "longerThan" -> LongerThen()
                "networkType" -> NetworkType()
                "ssid" -> SSID()
                "contains" -> Contains()
                "numeric" -> Numeric()
                else -> fromType(conditionString?.toIntOrNull() ?: return null)
            }
        }

        /**
         * Codes 1 to 10 match the type that each subclass passes to the constructor; any other
         * code gives null.
         */
        fun fromType(conditionType: Int): RuleCondition? {
            return when (conditionType) {
                1 -> StartWith()
                2 -> DoesNotStartWith()
                3 -> Equals()
                4 -> LengthEquals()
                5 -> ShorterThen()
                6 -> LongerThen()
                7 -> NetworkType()
                8 -> SSID()
                9 -> Contains()
                10 -> Numeric()
                else -> null
            }
        }

        // Instantiates every nested condition class (all but the companion) via reflection.
        fun getAllConditions(): List<RuleCondition> {
            // createInstance needs a no-argument constructor on each nested class, which every one
            // here has. Sorting by type puts the list in code order from 1 to 10.
            return RuleCondition::class.nestedClasses
                .filter { !it.isCompanion }
                .map { it.createInstance() as RuleCondition }
                .sortedBy { it.type }
        }
    }

    /**
     * Each subclass reads its strings through AndroidUtil.getResources() when it is constructed,
     * so instances can only be created once those resources are reachable.
     */
    class StartWith : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_starts_with), "^", 1,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.prefix))), RuleItemAvailability.NotPrefix
    class DoesNotStartWith : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_does_not_start_with), "!^", 2,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.prefix))), RuleItemAvailability.NotPrefix
    class Equals : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_equals), "=", 3,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.number_equal))), RuleItemAvailability.NotPrefix
    class LengthEquals : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_length_equals), "==", 4,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.length))), RuleItemAvailability.NotLength
    class ShorterThen : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_shorter_than), "<", 5,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.length))), RuleItemAvailability.NotLengthEquals
    class LongerThen : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_longer_than), ">", 6,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.length))), RuleItemAvailability.NotLengthEquals
    /**
     * No param is passed, so the default RuleItem.Param() is used.
     */
    class NetworkType : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_network_type), "NetworkType:", 7), RuleItemAvailability.NotIncomingCall
    class SSID : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_ssid), "SSID", 8,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.condition_ssid_hint)))
    class Contains : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_contains), "⊃", 9,
            RuleItem.Param(null, AndroidUtil.getResources().getString(R.string.value), 1)), RuleItemAvailability.NotPrefix
    /**
     * The param is explicitly null, unlike NetworkType, which falls back to the default Param.
     */
    class Numeric : RuleCondition(AndroidUtil.getResources().getString(R.string.condition_is_numeric), "Numeric", 10, null)
}
