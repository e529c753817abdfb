/*
 * Performs by opening the default address given by PolicyLinkAction.
 */
package cz.dorvezo.forms.action

import cz.dorvezo.ali.Json

/**
 * Opens the privacy policy.
 */
class PrivacyPolicyAction(dict: Json.Dict) : PolicyLinkAction(dict) {
    override fun perform() {
        openUrl(getDefaultAddress())
    }
}
