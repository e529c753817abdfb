/*
 * Base for form actions that open a web address in an external app. openUrl shows a long toast for
 * a null or empty URL and otherwise calls doOpenUrl. doOpenUrl builds a view intent and starts it
 * only when an installed activity resolves it.
 */
package cz.dorvezo.forms.action

import android.content.Intent
import android.net.Uri
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.ali.Log
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.util.ToastUtil

abstract class PolicyLinkAction(dict: Json.Dict) : Action(dict) {
    protected open fun getDefaultAddress(): String {
        return AndroidUtil.getResources().getString(R.string.privacy_policy_link)
    }

    protected fun openUrl(urlString: String?) {
        if(urlString == null || urlString.isEmpty()) {
            ToastUtil.longToast(R.string.privacy_policy_unavailable)
        } else {
            doOpenUrl(urlString)
        }
    }

    private fun doOpenUrl(urlString: String) {
        LOG.info("Opening privacy policy url: $urlString")
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        val packageManager = AndroidUtil.getContext().packageManager
        // resolveActivity returning null means no app handles the URL, so the code logs it and
        // shows a short toast naming the URL instead of calling startActivity.
        if (browserIntent.resolveActivity(packageManager) != null) {
            AndroidUtil.getContext().startActivity(browserIntent)
        } else {
            LOG.error("No application can open URL: $urlString")
            ToastUtil.shortToast(AndroidUtil.getResources().getString(R.string.forms_action_link_unhandled, urlString))
        }
    }

    companion object {
        private val LOG: Log = Action.createLog(PolicyLinkAction::class.java)
    }
}
