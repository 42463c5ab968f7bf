/*
 * Declares a loader contract: upload takes a content Uri, and download writes the cloud file with
 * the given id into a caller-supplied OutputStream, both suspending and returning a Flow of
 * states.
 */
package com.pritetia.mobile.googledrive

import android.net.Uri
import com.pritetia.mobile.googledrive.states.DownloadState
import com.pritetia.mobile.googledrive.states.UploadState
import java.io.OutputStream
import kotlinx.coroutines.flow.Flow

interface GoogleDriveLoader {

    suspend fun upload(uri: Uri): Flow<UploadState>

    suspend fun download(cloudFileId: String, stream: OutputStream): Flow<DownloadState>

}
