package com.pritetia.mobile.googledrive.states

import com.google.api.services.drive.model.File

//Actual download states
@Suppress("SpellCheckingInspection")
sealed class DownloadState {

    /**
     * Internal, so the Drive model stays out of the public API while in-module extensions can read
     * it.
     */
    internal abstract val file: File
    abstract val name: String
    abstract val size: Long

    /**
     * Download has been started
     */
    @Suppress("MemberVisibilityCanBePrivate")
    data class INIT internal constructor(
        override val file: File,
        override val name: String,
        override val size: Long
    ) : DownloadState()

    /**
     * Download in progress, [progress] is the downloaded fraction
     */
    data class PROGRESS internal constructor(
        val progress: Float,
        override val file: File,
        override val name: String,
        override val size: Long
    ) : DownloadState()

    /**
     * Download complete.
     * @param fileId - id of the downloaded [File] on Google Drive
     */
    data class COMPLETE internal constructor(
        val fileId: String,
        override val file: File,
        override val name: String,
        override val size: Long
    ) : DownloadState()

    companion object {
        /**
         * Size starts at 0 whatever the file's size. A File without a name throws
         * IllegalStateException.
         */
        internal fun create(file: File) = INIT(
            file = file,
            name = checkNotNull(file.name),
            size = 0)
    }

}
