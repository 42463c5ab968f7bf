/*
 * Resolves the app's label: its string resource, or the raw label when labelRes is 0.
 */
package com.pritetia.mobile.googledrive.internal.utils

import android.content.Context

internal fun Context.applicationName(): String {
    val stringId = applicationInfo.labelRes

    return if (stringId == 0) {
        applicationInfo.nonLocalizedLabel.toString()
    } else {
        getString(stringId)
    }
}
