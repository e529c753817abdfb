package cz.dorvezo.data.nrewrite

import android.text.InputType

/**
 * Represents a base class for each rule item (condition or action).
 */
abstract class RuleItem : RuleItemAvailability, ContentDescription {

    abstract override var param: Param?

    abstract override val prefix: String

    abstract val type: Int

    abstract val title: String

    /**
     * Set representation of a parameter coupled to the specific type.
     * If either the given value or the current param is null, this method is no-op.
     */
    fun setParam(value: String?) {
        value?.let {
            // copy keeps the hint and input type and replaces only the value. A null param stays
            // null, so a param must exist before this has any effect.
            param = param?.copy(value = value)
        }
    }

    /**
     * Represents an editable parameter of type value. It can contain a hint (helper text in text field).
     * The type behaves here as an input type, which can be changed to different numeric types.
     */
    data class Param(
        val value: String? = "",
        val prefixHint: String? = "",
        val inputType: Int = InputType.TYPE_CLASS_PHONE,
    )
}
