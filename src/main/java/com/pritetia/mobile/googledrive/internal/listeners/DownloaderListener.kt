package com.pritetia.mobile.googledrive.internal.listeners

import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
import com.pritetia.mobile.googledrive.states.DownloadState
import kotlinx.coroutines.channels.SendChannel

/**
 * This class notifies the bound channel of current download progress.
 */
internal class DownloaderListener(initial: DownloadState.INIT, transmitter: SendChannel<DownloadState>) :
    MediaHttpDownloaderProgressListener {

    //Channel receiving the download states
    private val transmitter: SendChannel<DownloadState> = transmitter

    //Saved progress for emitting the final state
    private var progress = initial.progress()

    init {
        // A constructor cannot suspend, so trySend is used. If the channel is full or closed, INIT
        // is silently dropped.
        this.transmitter.trySend(initial)
    }

    //Progress changed callback. Called whenever a chunk has been downloaded.
    override fun progressChanged(downloader: MediaHttpDownloader) {
        val progress = progress.progress(downloader.progress.toFloat())
        setProgress(progress)
    }

    //Notify bound listener.
    private fun setProgress(value: DownloadState.PROGRESS) {
        progress = value
        // The state is saved before sending, so complete() still reports the latest values even if
        // trySend drops this update.
        transmitter.trySend(value)
    }

    //All chunks have been downloaded.
    suspend fun complete() {
        // Unlike the per-chunk updates, the final state uses a suspending send, so it waits for
        // room rather than being dropped.
        transmitter.send(progress.complete())
    }

    private fun DownloadState.INIT.progress(): DownloadState.PROGRESS =
        DownloadState.PROGRESS(0f, file, name, size)

    private fun DownloadState.PROGRESS.progress(progress: Float): DownloadState.PROGRESS =
        DownloadState.PROGRESS(progress, file, name, size)

    private fun DownloadState.PROGRESS.complete(): DownloadState.COMPLETE =
        DownloadState.COMPLETE(file.id, file, name, size)

}
