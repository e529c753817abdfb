/*
 * Builds an Intent that opens ShareSipLogActivity for a log URI, and wraps it as a LabeledIntent
 * carrying the app's package name, a send label and the app icon.
 */
package cz.dorvezo.util

import android.app.Activity
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import cz.dorvezo.forms.activity.ShareSipLogActivity
import cz.dorvezo.gui.R

class ReportLog(
        override val activity: Activity,
        private val troubleshootingSetting: TroubleshootingSetting? = null
) : ShareLogOption() {
    /**
     * Null when no setting is given or its default action has no target; getIntent then leaves out
     * the upload-URI extra.
     */
    val logUploadUri: String? = troubleshootingSetting?.defaultAction?.target

    override fun getIntent(uri: Uri) = Intent(activity, ShareSipLogActivity::class.java).apply {
        putExtra("action_state", 2)
        logUploadUri?.let {
            putExtra("sip_log_upload_uri", it)
        }
        putExtra("sip_log_uri", uri.toString())
    }

    override fun getLabeledIntent(uri: Uri) =
        LabeledIntent(
                getIntent(uri),
                activity.application.packageName,
                activity.getString(R.string.send_to_dorvezo),
                activity.applicationContext.applicationInfo.icon
        )

}
