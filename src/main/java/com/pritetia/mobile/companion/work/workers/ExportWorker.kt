package com.pritetia.mobile.companion.work.workers

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.pritetia.mobile.companion.auth.google.GoogleAuthManager
import com.pritetia.mobile.companion.utils.FileInfoParser
import com.pritetia.mobile.companion.webregistry.WebRegistryApi
import com.pritetia.mobile.companion.webregistry.WebRegistryEngine
import com.pritetia.mobile.companion.work.ExportWorkData
import com.pritetia.mobile.companion.work.WorkConstants
import com.pritetia.mobile.companion.work.WorkNotificationController
import com.pritetia.mobile.companion.work.WorkNotificationFactory
import com.pritetia.mobile.googledrive.GoogleDriveConstants
import com.pritetia.mobile.googledrive.GoogleDriveLoaderFactory
import com.pritetia.mobile.googledrive.states.UploadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

class ExportWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_URI_STRING = "KEY_URI_STRING"
    }

    private val notificationController: WorkNotificationController<ExportWorkData> =
        WorkNotificationFactory.getExportNotificationHandler(context)

    private var uri: Uri = Uri.EMPTY

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val uriString = inputData.getString(KEY_URI_STRING)
                ?: throw IllegalStateException("URI must not be null.")
            uri = Uri.parse(uriString)

            val fileName = FileInfoParser.parseFileName(applicationContext, uri)

            val account = GoogleAuthManager.getAccount(applicationContext)
                ?: throw IllegalStateException("Google Account must not be null.")
            val loader = GoogleDriveLoaderFactory.provideGoogleDriveLoader(
                applicationContext,
                account,
                GoogleDriveConstants.DESTINATION
            )
            // The worker is promoted to foreground before the upload starts, so the upload runs
            // under the export notification.
            setForeground(
                ForegroundInfo(
                    notificationController.notificationId,
                    notificationController.notificationBuilder.build()
                )
            )
            var outputData: Data = Data.Builder().build()

            loader.upload(uri).collect {
                when (it) {
                    is UploadState.INIT -> {
                    }
                    is UploadState.PROGRESS -> {
                        // The progress fraction is scaled and truncated. For example, with a
                        // maximum of 100, 0.427 becomes 42.
                        val progress = (it.progress * WorkConstants.MAX_PROGRESS_VALUE).toInt()
                        val progressData = workDataOf(WorkConstants.KEY_PROGRESS to progress)
                        setProgress(progressData)
                    }
                    is UploadState.COMPLETE -> {
                        // A registry failure is swallowed on purpose, so the file id is still
                        // reported after a successful upload.
                        try {
                            val api = WebRegistryEngine.api
                            val task = WebRegistryApi.CreateEntryTask(
                                WebRegistryApi.CreateEntryTask.Params(it.fileId, it.name)
                            )
                            api.createEntry(task)
                        } catch (e: Exception) {
                            // registry errors do not fail the export
                        }
                        // Each COMPLETE state overwrites the output, so only the last completed
                        // upload's file id is returned.
                        outputData = workDataOf(WorkConstants.KEY_FILE_ID to it.fileId)
                    }
                }
            }
            // Success is returned even when the flow ends without COMPLETE, and then the output
            // data is empty.
            Result.success(outputData)
        } catch (throwable: Throwable) {
            // Any error, including a missing URI or a missing account, ends as failure, never
            // retry.
            Result.failure()
        }
    }
}
