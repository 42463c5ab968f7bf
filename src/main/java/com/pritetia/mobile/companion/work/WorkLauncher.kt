/*
 * Starts, watches and cancels file transfer jobs through WorkManager: export runs ExportWorker
 * with the file URI as input, import runs ImportWorker with a file id, and each request is tagged
 * with its direction. Launching enqueues a one-time request and returns LiveData of its WorkInfo.
 * Cancelling works by request id, by tag, or through PendingIntents that can be used as
 * notification buttons.
 */
package com.pritetia.mobile.companion.work

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.pritetia.mobile.companion.work.workers.ExportWorker
import com.pritetia.mobile.companion.work.workers.ImportWorker
import java.util.UUID

@Suppress("unused")
object WorkLauncher {

    /**
     * Called on the main thread with the new request id and file id for each import launch, and
     * skipped while null.
     */
    var onLaunchImportWorkListener: ((id: UUID, fileId: String) -> Unit)? = null

    fun launchExportingFileToGoogleDrive(context: Context, fileUri: Uri): LiveData<WorkInfo> {
        val workManager = WorkManager.getInstance(context)
        val workRequest = OneTimeWorkRequestBuilder<ExportWorker>()
            .setInputData(workDataOf(ExportWorker.KEY_URI_STRING to fileUri.toString()))
            .addTag(WorkDirection.EXPORT.tag)
            .build()
        workManager.enqueue(workRequest)
        return workManager.getWorkInfoByIdLiveData(workRequest.id)
    }

    fun launchImportingFileFromGoogleDrive(context: Context, fileId: String): LiveData<WorkInfo> {
        val workManager = WorkManager.getInstance(context)
        val workRequest = OneTimeWorkRequestBuilder<ImportWorker>()
            .setInputData(workDataOf(WorkConstants.KEY_FILE_ID to fileId))
            .addTag(WorkDirection.IMPORT.tag)
            .build()
        // Posting defers the listener to the main looper, so when this method runs on the main
        // thread the listener fires only after the request is enqueued and this method has
        // returned.
        Handler(Looper.getMainLooper()).post {
            onLaunchImportWorkListener?.invoke(workRequest.id, fileId)
        }
        workManager.enqueue(workRequest)
        return workManager.getWorkInfoByIdLiveData(workRequest.id)
    }

    fun getWorkInfoLiveData(context: Context, id: UUID): LiveData<WorkInfo> {
        return WorkManager.getInstance(context).getWorkInfoByIdLiveData(id)
    }

    fun createCancelPendingIntent(context: Context, id: UUID): PendingIntent {
        val workManager = WorkManager.getInstance(context)
        return workManager.createCancelPendingIntent(id)
    }

    fun createCancelAllWorkByDirectionPendingIntent(
        context: Context,
        direction: WorkDirection
    ): PendingIntent {
        val intent =
            Intent(context, CancelWorkBroadcastReceiver::class.java).apply {
                action = WorkConstants.ACTION_CANCEL
                putExtra(WorkConstants.KEY_TAG, direction.tag)
            }
        // The direction ordinal is the request code so export and import get separate
        // PendingIntents, because extras alone don't tell intents apart and both directions would
        // otherwise share one intent.
        return PendingIntent.getBroadcast(context, direction.ordinal, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    fun cancelWorkById(context: Context, id: UUID) {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelWorkById(id)
    }

    fun cancelAllWorkByDirection(context: Context, direction: WorkDirection) {
        cancelAllWorkByTag(context, direction.tag)
    }

    fun cancelAllWorkByTag(context: Context, tag: String) {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelAllWorkByTag(tag)
    }

}
