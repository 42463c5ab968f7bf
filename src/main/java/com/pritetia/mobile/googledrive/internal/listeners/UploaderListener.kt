package com.pritetia.mobile.googledrive.internal.listeners

import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.services.drive.model.File
import com.pritetia.mobile.googledrive.states.UploadState
import kotlinx.coroutines.channels.SendChannel
import kotlin.math.max
import kotlin.math.min

/**
 * This class notifies the bound channel of current upload progress.
 */
internal class UploaderListener(initial: UploadState.INIT, transmitter: SendChannel<UploadState>) :
    MediaHttpUploaderProgressListener {

    //Channel receiving the upload states
    private val transmitter: SendChannel<UploadState> = transmitter

    //Saved progress for emitting the final state
    private var progress = initial.progress()

    init {
        // A constructor cannot suspend, so trySend is used. If the channel is full or closed, INIT
        // is silently dropped.
        this.transmitter.trySend(initial)
    }

    //Progress changed callback. Called whenever a chunk has been uploaded.
    override fun progressChanged(uploader: MediaHttpUploader) {
        val progress = progress.progress(uploader.numBytesUploaded)
        setProgress(progress)
    }

    //Notify bound listener.
    private fun setProgress(value: UploadState.PROGRESS) {
        progress = value
        transmitter.trySend(value)
    }

    //All chunks have been uploaded.
    suspend fun complete(file: File) {
        transmitter.send(progress.complete(file))
    }

    private fun UploadState.INIT.progress(): UploadState.PROGRESS =
        UploadState.PROGRESS(0f, uri, name, size)

    //Uploaded fraction clamped to [0, 1], never going below the previous value
    private fun UploadState.PROGRESS.progress(bytes: Long): UploadState.PROGRESS =
        UploadState.PROGRESS(max(0f, max(progress, min(max(0L, bytes).toFloat() / size, 1f))), uri, name, size)

    private fun UploadState.PROGRESS.complete(file: File): UploadState.COMPLETE =
        UploadState.COMPLETE(checkNotNull(file.id), uri, name, size)

}
