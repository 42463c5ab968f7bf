package com.pritetia.mobile.googledrive.states

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

import com.pritetia.mobile.googledrive.internal.GoogleDriveApi

/**
 * State of a file during uploading
 */
sealed class UploadState {

    /**
     * Internal keeps the uri out of the public API, yet each data class still compares it in
     * equals.
     */
    internal abstract val uri: Uri

    /**
     * File name with extension
     */
    abstract val name: String

    /**
     * Size of the uploaded file in bytes
     */
    abstract val size: Long

    /**
     * Initial state right after creation
     */
    data class INIT(
        override val uri: Uri,
        override val name: String,
        override val size: Long
    ) : UploadState()

    /**
     * Intermediate state indicating progress of upload
     *
     * @param progress uploading progress
     */
    data class PROGRESS(
        val progress: Float,
        override val uri: Uri,
        override val name: String,
        override val size: Long
    ) : UploadState()

    /**
     * Final state after successful uploading
     *
     * @param fileId id of the uploaded file on Google Drive
     */
    data class COMPLETE(
        val fileId: String,
        override val uri: Uri,
        override val name: String,
        override val size: Long
    ) : UploadState()

    companion object {
        /**
         * Creates [UploadState.INIT] for given uri with data read from [GoogleDriveApi.appContext] resolver
         */
        internal fun create(uri: Uri): INIT {
            require(uri.scheme.equals(ContentResolver.SCHEME_CONTENT))

            // A null cursor throws IllegalStateException, and use closes the cursor even when a
            // later check throws.
            return checkNotNull(GoogleDriveApi.appContext.contentResolver.query(uri, null, null, null, null)).use { cursor ->
                check(cursor.moveToFirst())

                // Only the first row is read; an empty result fails the check above.
                val name: String = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))

                INIT(uri, name, size)
            }
        }
    }
}
