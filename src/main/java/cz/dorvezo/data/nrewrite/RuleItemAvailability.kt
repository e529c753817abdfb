package cz.dorvezo.data.nrewrite

/**
 * Marks where a rule item may be used; each rule item implements the nested interfaces that apply
 * to it.
 */
interface RuleItemAvailability {
    interface Prefix
    interface DialOut
    interface Recording
    interface NotIncomingCall
    interface IncomingCall
    interface NotPrefix
    interface NotLength
    interface NotLengthEquals
}
