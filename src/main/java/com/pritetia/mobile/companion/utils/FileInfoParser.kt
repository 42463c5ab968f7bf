/*
 * Builds MediaFileInfo records from content URIs or from a worker's progress data, and reads
 * display names. On Q and newer a 96x96 thumbnail comes from the content resolver. Older versions
 * try four private extractors in a fixed order and stop at the first bitmap. Most provider and
 * decode failures are caught, so callers get a null thumbnail or an empty record rather than an
 * exception.
 */
package com.pritetia.mobile.companion.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.util.Size

import androidx.work.WorkInfo

import com.pritetia.mobile.companion.work.WorkConstants

import java.io.IOException
import java.net.URL

object FileInfoParser {

    /**
     * Mode string passed to openFileDescriptor so files are opened for reading only.
     */
    private const val READ_ONLY_MODE = "r"

    fun parseMediaFileInfo(context: Context, uri: Uri): MediaFileInfo {
        val contentResolver: ContentResolver = context.contentResolver
        var thumbnail: Bitmap? = null
        // On API 29 and newer, an IOException from loadThumbnail leaves the thumbnail null and
        // does not stop the name and size lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val size = Size(96, 96)
            thumbnail = try {
                contentResolver.loadThumbnail(uri, size, null)
            } catch (error: IOException) {
                null
            }
        } else {
            // Fallback order: mini-thumbnail table, the URI's data path, a downsampled decode of
            // the file itself, then a video frame.
            thumbnail = tryToExtractMiniThumbnail(context, uri)
            if (thumbnail == null) {
                thumbnail = tryToExtractThumbnailFromDataPath(context, uri)
            }
            if (thumbnail == null) {
                thumbnail = tryToExtractThumbnailFromImage(context, uri)
            }
            if (thumbnail == null) {
                thumbnail = tryToExtractThumbnailFromVideoFrame(context, uri)
            }
        }
        // Stays empty when the query returns null, has no rows or throws SecurityException; a
        // missing name or size column throws out of this method.
        var mediaFileInfo = MediaFileInfo.empty()
        try {
            contentResolver.query(
                /* uri = */ uri,
                /* projection = */ null,
                /* selection = */ null,
                /* selectionArgs = */ null,
                /* sortOrder = */ null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use
                val nameIndex: Int = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                val sizeIndex: Int = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)
                val name: String = cursor.getString(nameIndex)
                val sizeInBytes: Long = cursor.getLong(sizeIndex)
                // The thumbnail is attached only when a row was found, so an empty result never
                // carries one.
                mediaFileInfo = MediaFileInfo(name, sizeInBytes, thumbnail)
            }
        } catch (error: SecurityException) {
        }
        return mediaFileInfo
    }

    private fun tryToExtractMiniThumbnail(context: Context, fileUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val contentResolver: ContentResolver = context.contentResolver
        val projection: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
        try {
            // Looks up the mini thumbnail rows for the URI and decodes the file path in the first
            // row's DATA column; any failure, such as an empty cursor, is caught below and returns
            // null.
            MediaStore.Images.Thumbnails.queryMiniThumbnails(
                /* cr = */ contentResolver,
                /* uri = */ fileUri,
                /* kind = */ MediaStore.Images.Thumbnails.MINI_KIND,
                /* projection = */ projection
            )?.use { cursor ->
                cursor.moveToFirst()
                val columnIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val thumbnailPath = cursor.getString(columnIndex)
                bitmap = BitmapFactory.decodeFile(thumbnailPath)
            }
        } catch (error: Exception) {
        }
        return bitmap
    }

    private fun tryToExtractThumbnailFromDataPath(context: Context, fileUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val contentResolver: ContentResolver = context.contentResolver
        try {
            contentResolver.query(
                /* uri = */ fileUri,
                /* projection = */ null,
                /* selection = */ null,
                /* selectionArgs = */ null,
                /* sortOrder = */ null
            )?.use { cursor ->
                try {
                    cursor.moveToFirst()
                    // Reads the DATA path of the URI's own row and decodes that file at full size;
                    // cursor errors are logged, while SecurityException from the query is
                    // swallowed.
                    val dataIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    val thumbnailPath = cursor.getString(dataIndex)
                    bitmap = BitmapFactory.decodeFile(thumbnailPath)
                } catch (error: Exception) {
                    Log.w("FileInfoParser", "tryToExtractThumbnailFromDataPath()", error)
                }
            }
        } catch (error: SecurityException) {
        }
        return bitmap
    }

    private fun tryToExtractThumbnailFromImage(context: Context, fileUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val contentResolver: ContentResolver = context.contentResolver
        try {
            contentResolver.openFileDescriptor(
                /* uri = */ fileUri,
                /* mode = */ READ_ONLY_MODE
            )?.use { fileDescriptor ->
                val nativeFileDescriptor = fileDescriptor.fileDescriptor
                // BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as 8: a
                // 4000x3000 image decodes to 500x375. Non-image content decodes to null.
                val bitmapFactoryOptions = BitmapFactory.Options().apply {
                    inScaled = true
                    inSampleSize = 10
                }
                bitmap = BitmapFactory.decodeFileDescriptor(nativeFileDescriptor, null, bitmapFactoryOptions)
            }
        } catch (error: SecurityException) {
        }
        return bitmap
    }

    private fun tryToExtractThumbnailFromVideoFrame(context: Context, fileUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val contentResolver: ContentResolver = context.contentResolver
        try {
            contentResolver.openFileDescriptor(
                /* uri = */ fileUri,
                /* mode = */ READ_ONLY_MODE
            )?.use { parcelFileDescriptor ->
                val nativeFileDescriptor = parcelFileDescriptor.fileDescriptor
                // The retriever is released in finally, even when setDataSource throws on
                // non-video content.
                val metadataRetriever = MediaMetadataRetriever()
                try {
                    metadataRetriever.setDataSource(nativeFileDescriptor)
                    // getFrameAtTime() with no time lets the retriever choose the frame.
                    bitmap = metadataRetriever.getFrameAtTime()
                } finally {
                    metadataRetriever.release()
                }
            }
        } catch (error: Exception) {
        }
        return bitmap
    }

    /**
     * Reads name, size (default 0) and thumbnail URL from the worker's progress. The download runs
     * on the calling thread and its IO errors are not caught here. A missing or empty name yields
     * the empty record, even if a bitmap was fetched.
     */
    fun parseGoogleDriveFileInfo(workInfo: WorkInfo): MediaFileInfo {
        var mediaFileInfo = MediaFileInfo.empty()
        var name: String? = workInfo.progress.getString(WorkConstants.KEY_NAME)
        val sizeInBytes: Long = workInfo.progress.getLong(WorkConstants.KEY_SIZE, 0)
        var bitmap: Bitmap? = null
        val thumbnailUrl: String? = workInfo.progress.getString(WorkConstants.KEY_THUMBNAIL)
        if (!thumbnailUrl.isNullOrEmpty()) {
            val urlConnection = URL(thumbnailUrl)
            bitmap = urlConnection.openStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
        }
        if (!name.isNullOrEmpty()) {
            mediaFileInfo = MediaFileInfo(name, sizeInBytes, bitmap)
        }
        return mediaFileInfo
    }

    /**
     * Returns an empty string when the query returns null; an empty cursor or missing column
     * throws.
     */
    fun parseFileName(context: Context, uri: Uri): String {
        var fileName = ""
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            fileName = cursor.getString(columnIndex)
        }
        return fileName
    }
}
