/*
 * Turns stored action names and numeric type codes into concrete rule actions, and lists every
 * action for selection. fromString tries a fixed set of names first. If none matches, it falls
 * back to fromType when the string parses as an integer, so both "forwardCall" and "11" give a
 * ForwardCall. Every call builds a new instance whose title and parameter hints are read from
 * string resources during construction. Some actions also implement RuleItemAvailability or
 * ContentDescription types.
 */
package cz.dorvezo.data.nrewrite

import android.text.TextUtils
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.R
import kotlin.reflect.full.createInstance

/**
 * Base for each rule action. type and param are var, so callers may change them. Because the
 * factories return a fresh instance on every call, such changes stay with that one object.
 */
abstract class RuleAction(override val title: String,
                          override val prefix: String,
                          override var type: Int,
                          override var param: Param? = Param()
) : RuleItem() {

    companion object {

        /**
         * Returns null for null or empty input. The keys here are not the prefix strings:
         * "replace" gives ReplaceWith with prefix "~", and "overrideLocationPolicy" gives an
         * action with prefix "locationPolicy". A prefix such as "~" or "next" matches no key and
         * is not numeric, so it yields null.
         */
        fun fromString(actionString: String?): RuleAction? {
            if (TextUtils.isEmpty(actionString)) return null
            when (actionString) {
                "dialOut" -> return DialOut()
                "answerImmediately" -> return AnswerImmediately()
                "forwardCall" -> return ForwardCall()
                "continue" -> return Continue()
                "overrideDialAction" -> return DialAction()
                "append" -> return Append()
                "rejectCall" -> return RejectCall()
                "setHeader" -> return SetHeader()
                "prepend" -> return Prepend()
                "recordCall" -> return RecordCall()
                "overrideLocationPolicy" -> return OverrideLocationPolicy()
                "replace" -> return ReplaceWith()
                "showAlert" -> return ShowCustomAlert()
            }

            // Unknown names may still be a numeric action type
            return actionString?.toIntOrNull()?.let { fromType(it) }
        }

        /**
         * Each code here equals the type field of the class it builds. So for an action whose type
         * was never changed, fromType(action.type) rebuilds the same class, with its default param
         * rather than any modified one.
         */
        fun fromType(actionType: Int): RuleAction? {
            when (actionType) {
                6 -> return DialOut()
                12 -> return AnswerImmediately()
                11 -> return ForwardCall()
                4 -> return Continue()
                8 -> return DialAction()
                3 -> return Append()
                10 -> return RejectCall()
                9 -> return SetHeader()
                2 -> return Prepend()
                7 -> return RecordCall()
                13 -> return OverrideLocationPolicy()
                1 -> return ReplaceWith()
                14 -> return ShowCustomAlert()
            }
            // Reached for 5 and any code outside 1..14, so fromString("15") also returns null.
            return null
        }

        // Instantiates every nested action class via reflection
        fun getAllActions(): List<RuleAction> {
            // Every nested class except the companion must have a no-argument constructor, or
            // createInstance throws. Each instance reads its title from string resources, so
            // resources must be reachable when this runs.
            // Sorting by type gives 1, 2, 3, 4, 6, ... 14; no action uses type 5.
            return RuleAction::class.nestedClasses.filterNot { it.isCompanion }
                    .map { it.createInstance() as RuleAction }
                    .sortedBy { it.type }
        }
    }

    /**
     * Its prefix hint uses the generic prefix label, the same one Prepend uses. Append uses the
     * suffix label instead.
     */
    class ReplaceWith : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_replace_with), prefix = "~", type = 1,
            param = Param(prefixHint = AndroidUtil.getResources().getString(R.string.prefix))), RuleItemAvailability.Prefix

    class Prepend : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_prepend), prefix = "+_", type = 2, param = Param(prefixHint = AndroidUtil.getResources().getString(R.string.prefix)))

    class Append : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_append), prefix = "_+", type = 3, param = Param(prefixHint = AndroidUtil.getResources().getString(R.string.suffix)))

    /**
     * Passes null for param instead of the constructor default, as DialOut, RecordCall, RejectCall
     * and AnswerImmediately also do.
     */
    class Continue : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_try_others), prefix = "next", type = 4, param = null)

    class DialOut : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_override_dial_out_account), prefix = "dial-out", type = 6, param = null), RuleItemAvailability.DialOut

    class RecordCall : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_record_call), prefix = "recordCall", type = 7, param = null), RuleItemAvailability.Recording

    /**
     * Param(null, null, 1) is positional. SetHeader and ShowCustomAlert pass the same trailing 1
     * but put a hint string in the second slot.
     */
    class DialAction : RuleAction(title = AndroidUtil.getResources().getString(R.string.override_dial_action), prefix = "overrideDialAction", type = 8,
            param = Param(null, null, 1)), RuleItemAvailability.NotIncomingCall

    class SetHeader : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_set_header), prefix = "setHeader", type = 9, param = Param(null, AndroidUtil.getResources().getString(R.string.set_header_hint),
            1)), ContentDescription.ActionParamDescription

    class RejectCall : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_reject_call), prefix = "rejectCall", type = 10, param = null), RuleItemAvailability.IncomingCall

    class ForwardCall : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_forward_call), prefix = "forwardCall", type = 11, param = Param(prefixHint = AndroidUtil.getResources().getString(R.string.forward_to))), RuleItemAvailability.IncomingCall, ContentDescription.ActionParamDescription

    class AnswerImmediately : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_answer_call_immediately), prefix = "answerImmediately", type = 12, param = null), RuleItemAvailability.IncomingCall

    /**
     * Omits param, so it gets the constructor default Param(). The other actions without a hint
     * pass null instead.
     */
    class OverrideLocationPolicy : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_override_location_policy), prefix = "locationPolicy", type = 13), RuleItemAvailability.NotIncomingCall, ContentDescription.ActionParamDescription

    class ShowCustomAlert : RuleAction(title = AndroidUtil.getResources().getString(R.string.action_show_custom_alert), prefix = "alert", type = 14, param = Param(null, AndroidUtil.getResources().getString(R.string.alert_message),
            1)), ContentDescription.ActionParamDescription
}
