/*
 * Adds write operations, keyed by work id, to the read-only recycler model. The file info for
 * update defaults to null, which in the shown implementation changes only progress and state.
 */
package com.pritetia.mobile.companion.fileloader.internal.recycler

import androidx.work.WorkInfo
import com.pritetia.mobile.companion.utils.MediaFileInfo
import java.util.UUID

internal interface FileLoaderRecyclerMutableModel : FileLoaderRecyclerModel {

    fun add(workInfo: WorkInfo, fileInfo: MediaFileInfo)

    fun replace(replaceId: UUID, workInfo: WorkInfo, fileInfo: MediaFileInfo)

    fun update(workInfo: WorkInfo, fileInfo: MediaFileInfo? = null)

    fun complete(workInfo: WorkInfo)

    fun cancel(workInfo: WorkInfo)

    fun stop(workInfo: WorkInfo, reason: String)
}
