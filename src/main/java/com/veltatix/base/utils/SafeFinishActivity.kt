package com.veltatix.base.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper

/**
 * Get Activity from Context
 */
fun Context.getActivityFromContext(): Activity? {
    // Only one wrapper level is unwrapped. A ContextThemeWrapper around another wrapper yields
    // null.
    return when(this) {
        is Activity -> this
        is ContextThemeWrapper -> this.baseContext as? Activity
        else -> null
    }
}

/**
 * Finishes the Activity that the Dialog's context belongs to
 */
fun Dialog.closeDialogSafely() {
    val activity = this.context.getActivityFromContext()
    // Does nothing when no Activity is found. The dialog itself is not dismissed here.
    activity?.finish()
}
