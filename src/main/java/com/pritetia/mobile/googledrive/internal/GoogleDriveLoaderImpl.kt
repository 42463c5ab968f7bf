/*
 * Uploads content from a URI into a fixed Drive folder and downloads Drive files into an output
 * stream, reporting progress as flows. The target folder is resolved lazily on first upload by
 * walking its path segments from the Drive root and creating each missing folder; that folder's id
 * becomes the parent of every uploaded file. Both transfers run the blocking Drive request inside
 * a channelFlow, with a listener sending chunk progress and the final state. A download also
 * deletes the cloud file once it has been written.
 */
package com.pritetia.mobile.googledrive.internal

import android.net.Uri
import com.google.api.client.http.InputStreamContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File as DriveFile
import com.pritetia.mobile.googledrive.GoogleDriveLoader
import com.pritetia.mobile.googledrive.internal.listeners.DownloaderListener
import com.pritetia.mobile.googledrive.internal.listeners.UploaderListener
import com.pritetia.mobile.googledrive.states.DownloadState
import com.pritetia.mobile.googledrive.states.UploadState
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.channelFlow

internal class GoogleDriveLoaderImpl(
    private val fileEngine: Drive.Files,
    target: String
): GoogleDriveLoader {

    companion object {
        private const val ROOT = "root"
        private const val MIME_TYPE_FOLDER = "application/vnd.google-apps.folder"
        private const val SPACE_DRIVE = "drive"
        /**
         * 512 * 1024 = 524288 bytes, a multiple of the 256 KiB unit the Google media uploader
         * requires for chunk sizes.
         */
        private const val CHUNK_SIZE = 512 * 1024
    }

    // Walks the target path on Drive, creating missing folders, and yields the id of the last one
    private val parentFolder : List<String> by lazy {
        // The exception is thrown from the lazy initializer, so it surfaces on the first upload
        // instead of at construction.
        if(!target.startsWith(File.separator)) {
            throw IllegalStateException("Supported only absolute path for target")
        }

        // For "/Backups/app/", splitting gives "", "Backups", "app", "". Empty parts are dropped,
        // so "Backups" is found or created under root, then "app" under it. For "/" no segment
        // remains, the fold yields null, and the throw below fires.
        target.split(File.separator)
            .filter { it.isNotEmpty() }
            .fold(null as DriveFile?) { parent, folderName ->
                search(parent, folderName)
                    ?.firstOrNull { isDirectory(it) && it.trashed != true }
                    ?: fileEngine.create(
                        DriveFile()
                            .setParents(listOf(parent?.id ?: ROOT))
                            .setMimeType(MIME_TYPE_FOLDER)
                            .setName(folderName)
                    ).execute()
            }
            ?.run { listOf(id) }
            ?: throw IllegalStateException("Required value was null.")
    }

    override suspend fun upload(uri: Uri): Flow<UploadState> = channelFlow {
        val initState = UploadState.create(uri)

        val listener = UploaderListener(initState, this)

        GoogleDriveApi.appContext.contentResolver.openInputStream(uri).use { stream ->
            val create = fileEngine.create (
                DriveFile()
                    .setParents(parentFolder)
                    .setName(initState.name),
                InputStreamContent(
                    null,
                    stream
                )
            )

            create.mediaHttpUploader.apply {
                chunkSize = CHUNK_SIZE
                progressListener = listener
            }

            // Blocks until every chunk is sent, calling the listener after each one.
            val file = create.execute()

            listener.complete(file)
        }
    }

    override suspend fun download(cloudFileId: String, stream: OutputStream) = channelFlow<DownloadState>{
        // Closes the caller's stream when the block ends, whether it succeeds or fails.
        stream.use {
            val initState = fileEngine[cloudFileId]
                .execute()
                .let(DownloadState::create)

            val listener = DownloaderListener(initState, this)

            val get = fileEngine.get(cloudFileId)

            val downloader = get.mediaHttpDownloader

            downloader.chunkSize = CHUNK_SIZE
            downloader.progressListener = listener
            get.executeMediaAndDownloadTo(stream)

            // The cloud copy is removed once it has been downloaded
            ensureActive()
            fileEngine.delete(cloudFileId).execute()

            listener.complete()
        }
    }


    /**
     * Returns null for a non-folder parent, so the fold then creates the folder instead.
     */
    private fun search(parent: DriveFile?, name: String): MutableList<DriveFile>? {
        if (parent != null && !isDirectory(parent)) {
            return null
        }

        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled. For example, O'Neil becomes O\'Neil.
        val escapedName = name.replace("\\", "\\\\").replace("'", "\\'")

        return fileEngine.list().setQ("'${parent?.id ?: ROOT}' in parents and name = '$escapedName' and trashed = false")
            .setSpaces(SPACE_DRIVE)
            .execute()
            .files
    }

    private fun isDirectory(file: DriveFile) : Boolean = file.mimeType == MIME_TYPE_FOLDER
}
