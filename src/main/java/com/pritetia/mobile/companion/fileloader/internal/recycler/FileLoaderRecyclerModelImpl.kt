/*
 * Keeps the in-memory list of file-load rows shown in a recycler, one row per WorkManager work id,
 * and tells listeners about every change. Each mutator finds a row by id with a linear scan and
 * puts a new copied row in the same slot. It then notifies observers twice: first a general
 * Changed event, then a positional Added, Updated, Completed or Cancelled event. Calls with an
 * unknown id are ignored, except replace, which falls back to add.
 */
package com.pritetia.mobile.companion.fileloader.internal.recycler

import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.SUCCEEDED
import com.pritetia.mobile.companion.utils.ChangeableObservable
import com.pritetia.mobile.companion.utils.MediaFileInfo
import com.pritetia.mobile.companion.work.WorkConstants
import java.util.UUID

internal class FileLoaderRecyclerModelImpl : FileLoaderRecyclerMutableModel {

    /**
     * Rows in display order; a row's index is the position sent to listeners.
     */
    private val items: MutableList<FileLoaderRecyclerData> = arrayListOf()
    private val observable = ChangeableObservable()

    override fun addListener(listener: FileLoaderRecyclerModel.Listener) {
        observable.addObserver(listener)
    }

    override fun removeListener(listener: FileLoaderRecyclerModel.Listener) {
        observable.deleteObserver(listener)
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 until itemCount.
     */
    override fun getItem(position: Int): FileLoaderRecyclerData {
        return items[position]
    }

    override val itemCount: Int
        get() = items.size

    /**
     * Counts only SUCCEEDED rows, while hasActiveWorks also treats FAILED and CANCELLED as
     * finished. For rows SUCCEEDED, FAILED and RUNNING this gives 1, and hasActiveWorks is true.
     */
    override val finishedWorksCount: Int
        get() = items.count { it.state == SUCCEEDED }

    override fun hasActiveWorks(): Boolean = items.any { !it.state.isFinished() }

    override fun add(workInfo: WorkInfo, fileInfo: MediaFileInfo) {
        val found = items.firstOrNull { it.id == workInfo.id }

        // A second add for the same work id is dropped without any notification.
        if (found != null) {
            return
        }

        items.add(FileLoaderRecyclerData.create(workInfo, fileInfo))

        observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Changed)

        // The new row is always last, so its position is size - 1, e.g. 2 after the third add.
        observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Added.apply {
            position = items.size - 1
        })
    }

    override fun replace(replaceId: UUID, workInfo: WorkInfo, fileInfo: MediaFileInfo) {
        val found = items.firstOrNull { it.id == replaceId }

        // When replaceId is unknown, the row is appended instead and listeners get an Added event.
        if (found == null) {
            add(workInfo, fileInfo)

        } else {
            val position = items.indexOf(found)
            // The new row takes the old slot, so the positions of other rows don't shift.
            items[position] = FileLoaderRecyclerData.create(workInfo, fileInfo)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Changed)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Updated.apply {
                this.position = position
            })
        }
    }

    override fun update(workInfo: WorkInfo, fileInfo: MediaFileInfo?) {
        val found = items.firstOrNull { it.id == workInfo.id }

        if (found != null) {
            // Progress is read from the work's progress data and defaults to 0 when the key is
            // absent.
            val progress = workInfo.progress.getInt(WorkConstants.KEY_PROGRESS, 0)
            val position = items.indexOf(found)
            // Only a non-null, non-empty MediaFileInfo overwrites the file details. Otherwise the
            // row keeps its name, size and thumbnail, and only progress and state change.
            items[position] = if (fileInfo != null && !fileInfo.isEmpty()) {
                found.copy(
                    progress = progress,
                    state = workInfo.state,
                    fileName = fileInfo.name,
                    fileSize = fileInfo.size,
                    fileThumbnail = fileInfo.thumbnail
                )
            } else {
                found.copy(
                    progress = progress,
                    state = workInfo.state
                )
            }

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Changed)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Updated.apply {
                this.position = position
            })
        }
    }

    override fun complete(workInfo: WorkInfo) {
        val found = items.firstOrNull { it.id == workInfo.id }

        if (found != null) {
            val position = items.indexOf(found)
            // Progress is set to the maximum rather than read from the work, so a completed row
            // shows a full bar.
            items[position] = found.copy(
                progress = WorkConstants.MAX_PROGRESS_VALUE,
                state = workInfo.state
            )

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Changed)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Completed.apply {
                this.position = position
            })
        }
    }

    override fun cancel(workInfo: WorkInfo) {
        val found = items.firstOrNull { it.id == workInfo.id }

        if (found != null) {
            val position = items.indexOf(found)
            // Only the state changes; progress keeps its last value.
            items[position] = found.copy(state = workInfo.state)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Changed)

            observable.notifyObservers(FileLoaderRecyclerModel.Listener.Func.Cancelled.apply {
                this.position = position
            })
        }
    }


    /**
     * Handled like cancel: the row takes the work's state and listeners get a Cancelled event. The
     * reason is not stored.
     */
    override fun stop(workInfo: WorkInfo, reason: String) {
        cancel(workInfo)
    }
}
