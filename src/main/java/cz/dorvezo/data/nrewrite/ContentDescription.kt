package cz.dorvezo.data.nrewrite

/**
 * Common interface used to describe getting an access to view content description for a rule item parameter.
 * This is used for the accessibility tools.
 */
interface ContentDescription {

    /**
     * The specific prefix of this content description.
     */
    val prefix: String

    /**
     * The parameter of the action or condition. Used to get a value for the content description.
     */
    var param: RuleItem.Param?

    /**
     * The string value for accessibility content description. Can be used for example in screen readers.
     * Default for this is: [prefix] param.value
     */
    fun getContentDescription(): String {
        // A null param gives an empty value, so the result is the prefix alone, e.g. "Call " with
        // no number.
        val paramValue: String = param?.value ?: ""
        return "$prefix$paramValue"
    }

    /**
     * Extension of [ContentDescription] used in case of equals sign between prefix and param value.
     */
    interface ActionParamDescription : ContentDescription {
        override fun getContentDescription(): String {
            val paramValue: String = param?.value ?: ""
            // For example, prefix "Number" and value "123" give "Number = 123". A null param gives
            // "Number = ".
            return "$prefix = $paramValue"
        }
    }
}
