/*
 * Pairs a WorkManager job's WorkInfo with a Uri; equality and hashing use only the work id, so two
 * snapshots of one job compare equal even with different state or uri.
 */
package com.pritetia.mobile.companion.work

import android.net.Uri
import androidx.work.WorkInfo

data class ExportWorkData(
    val workInfo: WorkInfo,
    val uri: Uri
) {
    override fun hashCode(): Int {
        return workInfo.id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other !is ExportWorkData) {
            return false
        }

        if (other.workInfo.id == workInfo.id) {
            return true
        }

        return false
    }
}
