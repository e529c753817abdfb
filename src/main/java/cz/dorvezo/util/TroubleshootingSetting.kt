/*
 * Pairs a default troubleshooting action with other allowed actions, each tagged by a selector; an
 * action is a mode with an optional target.
 */
package cz.dorvezo.util

data class TroubleshootingSetting(
        val defaultAction: Action,
        val otherAllowedActions: List<ActionWithSelector>
) {
    enum class ActionMode {
        Off, Post, Email,
    }

    data class ActionWithSelector(
            val action: Action,
            val selector: String
    )

    data class Action(
            val mode: ActionMode,
            val target: String?
    )
}
