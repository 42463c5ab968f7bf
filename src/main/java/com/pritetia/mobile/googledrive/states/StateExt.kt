/*
 * Reads the thumbnail link of a download state's Drive file, and can fetch and decode that image
 * as a bitmap on the IO dispatcher.
 */
package com.pritetia.mobile.googledrive.states

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DownloadState.thumbnail(): Bitmap? = withContext(Dispatchers.IO) {
    try {
        return@withContext URL(file.thumbnailLink).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        // Any exception while opening or reading the link is only printed, then null is returned.
        e.printStackTrace()
    }
    return@withContext null
}

fun DownloadState.thumbnailString() =  file.thumbnailLink
