package cz.dorvezo.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * A way to share a log file, offered in a chooser.
 */
abstract class ShareLogOption {
    abstract val activity: Activity

    abstract fun getIntent(uri: Uri): Intent

    abstract fun getLabeledIntent(uri: Uri): Intent
}
