/*
 * Pairs a WorkManager job's WorkInfo with a Drive file id; equals and hashCode use only the work
 * id, so updated snapshots of one job match each other.
 */
package com.pritetia.mobile.companion.work

import androidx.work.WorkInfo

data class ImportWorkData(
    val workInfo: WorkInfo,
    val googleDriveId: String
) {
    override fun hashCode(): Int {
        return workInfo.id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other !is ImportWorkData) {
            return false
        }

        if (other.workInfo.id == workInfo.id) {
            return true
        }

        return false
    }
}
