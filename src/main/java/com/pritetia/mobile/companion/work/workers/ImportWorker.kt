/*
 * Downloads a Google Drive file by its ID into a new shared-storage video entry, as a foreground
 * background job. doWork reads the ID and the signed-in account, creates a placeholder entry under
 * a random temporary name, streams the download into it, publishes progress, and on completion
 * renames the entry to the real file name and drops the file's WebRegistry entry. Any thrown error
 * removes the placeholder and returns failure. From Android Q the entry lives in MediaStore
 * through the content resolver; before Q it is a plain file in the public Movies folder that the
 * media scanner is asked to index.
 */
package com.pritetia.mobile.companion.work.workers

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore.Video.Media

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.pritetia.mobile.companion.auth.google.GoogleAuthManager
import com.pritetia.mobile.companion.webregistry.WebRegistryApi
import com.pritetia.mobile.companion.webregistry.WebRegistryEngine
import com.pritetia.mobile.companion.work.ImportWorkData
import com.pritetia.mobile.companion.work.WorkConstants
import com.pritetia.mobile.companion.work.WorkNotificationController
import com.pritetia.mobile.companion.work.WorkNotificationFactory
import com.pritetia.mobile.googledrive.GoogleDriveConstants
import com.pritetia.mobile.googledrive.GoogleDriveLoaderFactory
import com.pritetia.mobile.googledrive.states.DownloadState
import com.pritetia.mobile.googledrive.states.thumbnailString

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

internal class ImportWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val notificationController: WorkNotificationController<ImportWorkData> =
        WorkNotificationFactory.getImportNotificationHandler(context)
    /**
     * A new random name for each worker instance, so parallel imports never reuse a placeholder;
     * it is what the entry is called until COMPLETE renames it.
     */
    private val tempFileName: String = "pritetia_download_${UUID.randomUUID()}.tmp"
    /**
     * Stays Uri.EMPTY until createContentUri succeeds, which is how the cleanup after the catch
     * knows whether there is anything to delete.
     */
    private var contentUri: Uri = Uri.EMPTY

    /**
     * Runs on the IO dispatcher because the content resolver, file and network calls below block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // A missing ID or account throws before any entry exists, so the catch ends in failure
            // with nothing to clean up.
            val fileId = inputData.getString(WorkConstants.KEY_FILE_ID) ?: error("File ID must be a valid value.")
            val googleAccount = GoogleAuthManager.getAccount(applicationContext)
                ?: error("Google Account must not be null.")
            val driveLoader = GoogleDriveLoaderFactory.provideGoogleDriveLoader(
                applicationContext,
                googleAccount,
                GoogleDriveConstants.DESTINATION,
            )

            val foreground = ForegroundInfo(
                notificationController.notificationId,
                notificationController.notificationBuilder.build()
            )
            // Made foreground before the placeholder is created, so the long download runs under
            // the import notification.
            setForeground(foreground)

            contentUri = createContentUri()
            // The stream is opened once and handed to the loader; queryVideoFilesFromMediaStore in
            // also runs after download returns but before collect starts, and only prints rows.
            driveLoader
                .download(fileId, openOutputStream(contentUri))
                .also { queryVideoFilesFromMediaStore() }
                .collect { state ->
                    when (state) {
                        is DownloadState.INIT -> {
                        }
                        is DownloadState.PROGRESS -> {
                            // The fraction is multiplied by MAX_PROGRESS_VALUE and truncated by
                            // toInt rather than rounded.
                            setProgress(workDataOf(
                                WorkConstants.KEY_PROGRESS to (state.progress * WorkConstants.MAX_PROGRESS_VALUE).toInt(),
                                WorkConstants.KEY_NAME to state.name,
                                WorkConstants.KEY_SIZE to state.size,
                                WorkConstants.KEY_THUMBNAIL to state.thumbnailString()
                            ))
                        }
                        is DownloadState.COMPLETE -> {
                            // Renames the placeholder from the temporary name to the name reported
                            // by the download.
                            updateContentUri(contentUri = contentUri, name = state.name)
                            queryVideoFilesFromMediaStore()
                            // Drop information about the file from the WebRegistry
                            try {
                                // Errors here are swallowed so a registry failure cannot turn a
                                // finished download into a failure that deletes the downloaded
                                // video.
                                WebRegistryEngine.api
                                    .deleteEntry(WebRegistryApi.DeleteEntryTask(WebRegistryApi.DeleteEntryTask.Params(state.fileId)))
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

            // Returning here skips the cleanup, so only a thrown error reaches it.
            return@withContext Result.success()
        } catch (error: Throwable) {
            // Any failure falls through to the cleanup below
        }
        // Reached for any Throwable, including coroutine cancellation, so a cancelled import also
        // loses its partial entry.
        if (contentUri != Uri.EMPTY) {
            deleteContentUri(contentUri)
        }
        Result.failure()
    }

    private fun createContentUri(): Uri {
        val contentResolver = applicationContext.contentResolver
        // Q and later insert a MediaStore row; earlier versions create the file directly and need
        // the scanner broadcast to make it visible.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(Media.DISPLAY_NAME, tempFileName)
                put(Media.TITLE, tempFileName)
                put(Media.MIME_TYPE, "video/mp4")
            }
            contentResolver.insert(Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: error("Failed to create file.")
        } else {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), tempFileName)
            // Passes when the file already exists or was just created; otherwise throws
            // IllegalStateException.
            check(file.exists() || file.createNewFile())
            Uri.fromFile(file)?.also {
                applicationContext.sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, it)
                )
            } ?: error("Failed to create file.")
        }
    }

    private fun openOutputStream(contentUri: Uri): OutputStream {
        val errorMessage = "Failed to open output stream for URI $contentUri"
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            applicationContext.contentResolver.openOutputStream(contentUri) ?: error(errorMessage)
        } else {
            FileOutputStream(File(checkNotNull(contentUri.path)))
        }
    }

    private fun updateContentUri(contentUri: Uri, name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = applicationContext.contentResolver
            val contentUriValue = File(checkNotNull(contentUri.path)).name
            val updateArgs = arrayOf(contentUriValue)
            val contentValues = ContentValues().apply {
                put(Media.DISPLAY_NAME, name)
                // Title drops only the last extension: "clip.final.mp4" becomes "clip.final"; a
                // name with no dot stays whole.
                put(Media.TITLE, name.substringBeforeLast('.'))
            }
            val update = "${Media._ID} = ?"
            contentResolver.update(contentUri, contentValues, update, updateArgs)
        } else {
            val file = File(checkNotNull(contentUri.path))
            val parent = file.parentFile
            // File(name).name keeps only the final component, e.g. "../x/b.mp4" becomes "b.mp4",
            // and the canonical-parent check below renames only inside the same folder.
            val target = File(parent, File(name).name)
            if (parent != null && target.canonicalFile.parentFile == parent.canonicalFile) {
                file.renameTo(target)
            }

            // renameTo's result is not checked, so the scan targets the new file if it exists and
            // otherwise the old one.
            applicationContext.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(if (target.exists()) target else file))
            )
        }
    }

    private fun deleteContentUri(contentUri: Uri) {
        // Uses the same row-ID selection as updateContentUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = applicationContext.contentResolver
            val contentUriValue = File(checkNotNull(contentUri.path)).name
            val deleteArgs = arrayOf(contentUriValue)
            val deleteSelection = "${Media._ID} = ?"
            contentResolver.delete(contentUri, deleteSelection, deleteArgs)
        } else {
            val file = File(checkNotNull(contentUri.path))
            file.delete()
            // The scan after deleting lets the media index drop the removed file.
            applicationContext.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
            )
        }
    }

    /**
     * Lists every external video row and prints its ID, names and content URI to standard output;
     * it changes nothing and does nothing if the query returns null.
     */
    private fun queryVideoFilesFromMediaStore() {
        val contentResolver = applicationContext.contentResolver
        // Need the following details from MediaStore:
        // 1. User given file name (DISPLAY_NAME and TITLE should be fine)
        // 2. The MediaStore ID for this file
        // 3. Content URI for this file

        // Set up the projection (we only need these depicted columns)
        val projection = arrayOf(
            Media._ID,
            Media.DISPLAY_NAME,
            Media.TITLE
        )

        // Query the video files
        val query = contentResolver.query(
            Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )

        query?.use { cursor ->
            // Get the column indexes
            val idColumn = cursor.getColumnIndexOrThrow(Media._ID)
            val displayNameColumn = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME)
            val titleColumn = cursor.getColumnIndexOrThrow(Media.TITLE)

            // Loop through the result set and log the details of each media object
            while (cursor.moveToNext()) {
                val mediaId = cursor.getLong(idColumn)
                val displayName = cursor.getString(displayNameColumn)
                val title = cursor.getString(titleColumn)

                // Builds the item URI by appending the row ID to the collection URI.
                val mediaUri: Uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, mediaId)

                println("ImportWorker found a media object with the following params: \n" +
                        "id ${mediaId} \n" +
                        "display_name ${displayName} \n" +
                        "title ${title} \n" +
                        "content_uri ${mediaUri}")
            }
        }
    }
}
