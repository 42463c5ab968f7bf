/*
 * Drives a screen listing background transfer works in one direction (IMPORT or EXPORT) and keeps
 * its rows in step with WorkManager state. attachView sets up the view, re-observes works still
 * held in ExportWorkModel or ImportWorkModel, and for IMPORT installs a static WorkLauncher
 * listener. Each work's WorkInfo LiveData feeds an observer that turns state changes into
 * recyclerModel calls and records the latest WorkInfo in the shared work model. Reload and restore
 * depend on that record. recyclerModel changes then update the progress text and the stop-all
 * button. attachView must come before the other calls, and detachView undoes its listener
 * registrations.
 */
package com.pritetia.mobile.companion.fileloader.internal

import android.accounts.Account
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.fileloader.LoaderType
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerAdapter
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerModel
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerModelImpl
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerViewHolder
import com.pritetia.mobile.companion.utils.FileInfoParser
import com.pritetia.mobile.companion.utils.MediaFileInfo
import com.pritetia.mobile.companion.work.ExportWorkData
import com.pritetia.mobile.companion.work.ExportWorkModel
import com.pritetia.mobile.companion.work.ImportWorkData
import com.pritetia.mobile.companion.work.ImportWorkModel
import com.pritetia.mobile.companion.work.WorkDirection
import com.pritetia.mobile.companion.work.WorkLauncher
import java.util.UUID

/**
 * Holds one recyclerModel for its whole life, so rows built by earlier observers survive a detach
 * and re-attach of the view.
 */
class FileLoaderPresenter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val type: LoaderType,
    private val googleAccount: Account,
    private val pritetiaAccount: Profile,
    private val navigation: Navigation
) {

    /**
     * Lets the host open a picker. Only the select-file action calls it.
     */
    interface Navigation {
        fun showFilePicker()
    }

    /**
     * Null before attachView and after detachView. Every view call goes through ?., so observer
     * callbacks that arrive while detached update only the model.
     */
    private var view: FileLoaderViewWrapper? = null

    private val resources: Resources = context.resources
    /**
     * The rows shown in the list. Observers add, replace and finish rows by work id, whether or
     * not a view is attached.
     */
    private val recyclerModel = FileLoaderRecyclerModelImpl()
    private val fileLoaderRecyclerModelListener = FileLoaderRecyclerModelListener()

    /**
     * Configures the view before storing it. The empty-state check here sees only existing rows;
     * the restore step below may hide the empty state again if unfinished works remain.
     */
    fun attachView(view: FileLoaderViewWrapper) {
        view.apply {
            actions = ActionsImpl()
            setType(this@FileLoaderPresenter.type)
            setAccountInfo(googleAccount)
            setAccountInfo(pritetiaAccount)
            populate(
                FileLoaderRecyclerAdapter(recyclerModel, FileLoaderViewHolderActions())
            )

            if (recyclerModel.itemCount == 0) {
                showEmptyState()
            } else {
                hideEmptyState()
            }
        }

        // Must be set before the restore calls below, because they reach the view only through
        // this field.
        this.view = view

        when (type) {
            LoaderType.IMPORT -> {
                handleLastActiveImportWorks(context, lifecycleOwner)
                // A single static slot, so the latest attaching IMPORT presenter owns it. Each
                // newly launched import gets its own ImportWorkInfoObserver keyed by the Drive
                // file id.
                WorkLauncher.onLaunchImportWorkListener = { workId, googleDriveFileId ->
                    view.hideEmptyState()
                    WorkLauncher.getWorkInfoLiveData(context, workId)
                        .observe(lifecycleOwner, ImportWorkInfoObserver(googleDriveFileId))
                }
            }
            LoaderType.EXPORT -> {
                handleLastActiveExportWorks(context, lifecycleOwner)
            }
        }

        // Registered on every attach and removed on every detach, so one attach cycle adds exactly
        // one registration.
        recyclerModel.addListener(fileLoaderRecyclerModelListener)
    }

    /**
     * LiveData observers are not removed here. They stay bound to lifecycleOwner and keep updating
     * recyclerModel and the work models.
     */
    fun detachView() {
        view?.apply {
            actions = null
        }

        view = null

        // Only the IMPORT branch of attachView sets this listener, so only IMPORT clears it.
        if (type == LoaderType.IMPORT) {
            WorkLauncher.onLaunchImportWorkListener = null
        }

        recyclerModel.removeListener(fileLoaderRecyclerModelListener)
    }

    /**
     * An empty array returns early and leaves the empty state as it is. Otherwise it launches one
     * export work per uri, parsing file info once up front so the observer does not re-read it on
     * each state change.
     */
    fun onFilesPickedFromGallery(uris: Array<Uri>) {
        if (uris.isEmpty()) {
            return
        }

        view?.hideEmptyState()

        for (uri in uris) {
            val fileInfo = FileInfoParser.parseMediaFileInfo(context, uri)
            WorkLauncher.launchExportingFileToGoogleDrive(context, uri)
                .observe(lifecycleOwner, ExportWorkInfoObserver(uri, fileInfo))
        }
    }

    /**
     * ENQUEUED adds the row and a new ExportWorkModel entry. RUNNING also calls add, because an
     * observer attached late may first see RUNNING. Every later state overwrites the entry under
     * the work's id. The strings passed to stop label the row's end state.
     */
    private inner class ExportWorkInfoObserver(private val uri: Uri, private val fileInfo: MediaFileInfo) : Observer<WorkInfo> {
        override fun onChanged(workInfo: WorkInfo) {

            when (workInfo.state) {
                WorkInfo.State.RUNNING -> {
                    recyclerModel.add(workInfo, fileInfo)
                    recyclerModel.update(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.ENQUEUED -> {
                    recyclerModel.add(workInfo, fileInfo)

                    ExportWorkModel.add(ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.SUCCEEDED -> {
                    recyclerModel.complete(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))

                }
                WorkInfo.State.FAILED -> {
                    recyclerModel.stop(workInfo, "FAILED")

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.BLOCKED -> {
                    recyclerModel.stop(workInfo, "BLOCKED")

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.CANCELLED -> {
                    recyclerModel.cancel(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
            }
        }
    }

    /**
     * Follows a retried export, which has a new work id. replace swaps the old row (lastId) for
     * the new work. Example: work A fails and reload launches B. ENQUEUED replaces row A with B
     * and stores B's data under key A. RUNNING and later states store it under B's id.
     */
    private inner class ExportWorkInfoObserverForReload(private val lastId: UUID, private val uri: Uri, private val fileInfo: MediaFileInfo) : Observer<WorkInfo> {
        override fun onChanged(workInfo: WorkInfo) {

            when (workInfo.state) {
                WorkInfo.State.RUNNING -> {
                    recyclerModel.replace(lastId, workInfo, fileInfo)
                    recyclerModel.update(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.ENQUEUED -> {
                    recyclerModel.replace(lastId, workInfo, fileInfo)

                    ExportWorkModel.set(lastId, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.SUCCEEDED -> {
                    recyclerModel.complete(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))

                }
                WorkInfo.State.FAILED -> {
                    recyclerModel.stop(workInfo, "FAILED")

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.BLOCKED -> {
                    recyclerModel.stop(workInfo, "BLOCKED")

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
                WorkInfo.State.CANCELLED -> {
                    recyclerModel.cancel(workInfo)

                    ExportWorkModel.set(workInfo.id, ExportWorkData(workInfo, uri))
                }
            }
        }
    }

    /**
     * fileInfo persists across callbacks. It is re-parsed from each RUNNING or ENQUEUED WorkInfo
     * but overwritten only when non-empty, so a state without metadata keeps the last known
     * details on the row.
     */
    private inner class ImportWorkInfoObserverForReload(private val lastId: UUID, val googleDriveId: String) : Observer<WorkInfo> {

        private var fileInfo: MediaFileInfo = MediaFileInfo.empty()

        override fun onChanged(workInfo: WorkInfo) {
            when (workInfo.state) {
                WorkInfo.State.RUNNING -> {
                    val newFileInfo = FileInfoParser.parseGoogleDriveFileInfo(workInfo)
                    if (!newFileInfo.isEmpty()) {
                        fileInfo = newFileInfo
                    }

                    recyclerModel.replace(lastId, workInfo, fileInfo)
                    recyclerModel.update(workInfo, fileInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.ENQUEUED -> {
                    val newFileInfo = FileInfoParser.parseGoogleDriveFileInfo(workInfo)
                    if (!newFileInfo.isEmpty()) {
                        fileInfo = newFileInfo
                    }

                    recyclerModel.replace(lastId, workInfo, fileInfo)

                    ImportWorkModel.set(lastId, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.SUCCEEDED -> {
                    recyclerModel.complete(workInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))

                }
                WorkInfo.State.FAILED -> {
                    recyclerModel.stop(workInfo, "FAILED")

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.BLOCKED -> {
                    recyclerModel.stop(workInfo, "BLOCKED")

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.CANCELLED -> {
                    recyclerModel.cancel(workInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
            }
        }
    }

    /**
     * Same state mapping as the reload observer, but ENQUEUED and RUNNING add a row instead of
     * replacing one. googleDriveId is stored with each record so reload can relaunch the download.
     */
    private inner class ImportWorkInfoObserver(val googleDriveId: String) : Observer<WorkInfo> {

        private var fileInfo: MediaFileInfo = MediaFileInfo.empty()

        override fun onChanged(workInfo: WorkInfo) {
            when (workInfo.state) {
                WorkInfo.State.RUNNING -> {
                    val newFileInfo = FileInfoParser.parseGoogleDriveFileInfo(workInfo)
                    if (!newFileInfo.isEmpty()) {
                        fileInfo = newFileInfo
                    }

                    recyclerModel.add(workInfo, fileInfo)
                    recyclerModel.update(workInfo, fileInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.ENQUEUED -> {
                    val newFileInfo = FileInfoParser.parseGoogleDriveFileInfo(workInfo)
                    if (!newFileInfo.isEmpty()) {
                        fileInfo = newFileInfo
                    }

                    recyclerModel.add(workInfo, fileInfo)

                    ImportWorkModel.add(ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.SUCCEEDED -> {
                    recyclerModel.complete(workInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.FAILED -> {
                    recyclerModel.stop(workInfo, "FAILED")

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.BLOCKED -> {
                    recyclerModel.stop(workInfo, "BLOCKED")

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
                WorkInfo.State.CANCELLED -> {
                    recyclerModel.cancel(workInfo)

                    ImportWorkModel.set(workInfo.id, ImportWorkData(workInfo, googleDriveId))
                }
            }
        }
    }

    private inner class ActionsImpl : FileLoaderViewWrapper.Actions {

        override fun onSelectFileClicked() {
            navigation.showFilePicker()
        }

        /**
         * Cancels every work in the matching direction, not only the rows listed. The rows then
         * change through their observers' CANCELLED branch.
         */
        override fun onStopAllClicked() {
            when (type) {
                LoaderType.IMPORT -> WorkLauncher.cancelAllWorkByDirection(context, WorkDirection.IMPORT)
                LoaderType.EXPORT -> WorkLauncher.cancelAllWorkByDirection(context, WorkDirection.EXPORT)
            }
        }

    }

    private inner class FileLoaderViewHolderActions : FileLoaderRecyclerViewHolder.Actions {

        /**
         * Only requests cancellation. The row is marked cancelled when the observer receives
         * CANCELLED.
         */
        override fun onCancelClicked(id: UUID) {
            WorkLauncher.cancelWorkById(context, id)
        }

        /**
         * Relaunches from the record the observers saved under this id. With no record, nothing
         * happens. Export re-parses media info from the stored uri; import takes its file info
         * from the new work's WorkInfo.
         */
        override fun onReloadClicked(id: UUID) {
            when (type) {
                LoaderType.IMPORT -> {
                    val importWorkData = ImportWorkModel.get(id)
                    if (importWorkData != null) {
                        WorkLauncher.launchImportingFileFromGoogleDrive(context, importWorkData.googleDriveId)
                            .observe(lifecycleOwner, ImportWorkInfoObserverForReload(id, importWorkData.googleDriveId))
                    }
                }
                LoaderType.EXPORT -> {
                    val exportWorkData = ExportWorkModel.get(id)
                    if (exportWorkData != null) {
                        val mediaFileInfo = FileInfoParser.parseMediaFileInfo(context, exportWorkData.uri)
                        WorkLauncher.launchExportingFileToGoogleDrive(context, exportWorkData.uri)
                            .observe(lifecycleOwner, ExportWorkInfoObserverForReload(id, exportWorkData.uri, mediaFileInfo))
                    }
                }
            }
        }
    }

    private inner class FileLoaderRecyclerModelListener : FileLoaderRecyclerModel.Listener {

        /**
         * Example: 5 rows with 2 finished and one still active gives text_downloading (or
         * text_uploading) with 2 and 5, and the stop-all button is shown. It is hidden once no
         * work is active.
         */
        override fun onItemsChanged() {
            val itemsCount = recyclerModel.itemCount
            val doneItems = recyclerModel.finishedWorksCount
            val hasActiveWorks = recyclerModel.hasActiveWorks()

            when (type) {
                LoaderType.IMPORT -> {
                    if (hasActiveWorks) {
                        view?.setProgressText(resources.getString(R.string.text_downloading, doneItems, itemsCount))
                        view?.showStopAllButton()
                    } else {
                        view?.setProgressText(resources.getString(R.string.text_downloaded, doneItems, itemsCount))
                        view?.hideStopAllButton()
                    }
                }
                LoaderType.EXPORT -> {
                    if (hasActiveWorks) {
                        view?.setProgressText(resources.getString(R.string.text_uploading, doneItems, itemsCount))
                        view?.showStopAllButton()
                    } else {
                        view?.setProgressText(resources.getString(R.string.text_uploaded, doneItems, itemsCount))
                        view?.hideStopAllButton()
                    }
                }
            }
        }

    }

    /**
     * Skips everything when every stored work is finished. Otherwise it observes every stored
     * work, finished ones included. Each new observer receives the current WorkInfo, which
     * rebuilds the rows.
     */
    private fun handleLastActiveExportWorks(context: Context, lifecycleOwner: LifecycleOwner) {
        if (ExportWorkModel.isAllWorksFinished()) return

        view?.hideEmptyState()
        ExportWorkModel.getAll().forEach {
            val mediaFileInfo = FileInfoParser.parseMediaFileInfo(context, it.uri)
            WorkLauncher.getWorkInfoLiveData(context, it.workInfo.id).observe(lifecycleOwner, ExportWorkInfoObserver(it.uri, mediaFileInfo))
        }
    }

    /**
     * Each restored work gets a fresh ImportWorkInfoObserver starting with empty file info, filled
     * in from the WorkInfo when RUNNING or ENQUEUED arrives.
     */
    private fun handleLastActiveImportWorks(context: Context, lifecycleOwner: LifecycleOwner) {
        if (ImportWorkModel.isAllWorksFinished()) return

        view?.hideEmptyState()
        ImportWorkModel.getAll().forEach {
            WorkLauncher.getWorkInfoLiveData(context, it.workInfo.id).observe(lifecycleOwner, ImportWorkInfoObserver(it.googleDriveId))
        }
    }

}
