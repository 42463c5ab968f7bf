/*
 * Holds a snapshot of one background work item and the file it handles. create builds it from a
 * WorkManager WorkInfo and a MediaFileInfo, and the recycler model serves it to the adapter.
 */
package com.pritetia.mobile.companion.fileloader.internal.recycler

import android.graphics.Bitmap
import androidx.work.WorkInfo
import com.pritetia.mobile.companion.utils.MediaFileInfo
import com.pritetia.mobile.companion.work.WorkConstants
import java.util.UUID

/**
 * Data class to store all necessary data for [FileLoaderRecyclerModel] operations.
 */
data class FileLoaderRecyclerData(
    val id: UUID,
    val progress: Int,
    val state: WorkInfo.State,
    val fileName: String,
    val fileSize: Long,
    val fileThumbnail: Bitmap? = null,
) {

    /**
     * Enumeration of possible loader statuses.
     */
    enum class State {
        TODO
    }

    companion object {
        /**
         * Progress is read from the work's progress data under KEY_PROGRESS and defaults to 0 when
         * absent, for example for work that is still enqueued. The thumbnail is taken as is and
         * may be null.
         */
        fun create(workInfo: WorkInfo, fileInfo: MediaFileInfo): FileLoaderRecyclerData {
            return FileLoaderRecyclerData(
                progress = workInfo.progress.getInt(WorkConstants.KEY_PROGRESS, 0),
                id = workInfo.id,
                state = workInfo.state,
                fileName = fileInfo.name,
                fileSize = fileInfo.size,
                fileThumbnail = fileInfo.thumbnail
            )
        }
    }

}

fun FileLoaderRecyclerData.mapState(state: WorkInfo.State): FileLoaderRecyclerData.State = TODO()
