/*
 * Walks nested ContextWrapper base contexts until it reaches an Activity, returning null if none
 * is found.
 */
package com.dranero.yyjj.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context?.getActivity(): Activity? {
    return when (this) {
        null -> null
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}
