/*
 * Stand-in for the system file picker's side: the content provider behind the URIs that the picker answers
 * with. It serves the files the run made in filesDir/picked as a phone's media provider serves a video:
 * display name, size, bytes and a thumbnail; any other file as a plain document, without a thumbnail.
 */
package com.pritetia.mobile.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.ClipData
import android.content.res.AssetFileDescriptor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

class PickedFilesProvider : ContentProvider() {

    private val folder get() = File(context!!.filesDir, "picked")

    private fun file(uri: Uri) = File(folder, checkNotNull(uri.lastPathSegment)).takeIf { it.isFile }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            file(uri)?.let { addRow(arrayOf<Any>(it.name, it.length())) }
        }.also { cursors += it }

    override fun getType(uri: Uri) = if (uri.toString().endsWith(".mp4")) "video/mp4" else "text/plain"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri) ?: throw java.io.FileNotFoundException(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor {
        if (!mimeTypeFilter.startsWith("image/") || getType(uri) != "video/mp4") return super.openTypedAssetFile(uri, mimeTypeFilter, opts)
        val video = file(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        val thumbnail = File(context!!.cacheDir, "${video.name}.png")
        thumbnail.outputStream().use {
            Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumbnail.length())
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.pritetia.mobile.stubs.picked"

        /** Every cursor the provider answered with, for the run to see that each was closed. */
        val cursors = java.util.concurrent.CopyOnWriteArrayList<MatrixCursor>()

        /** The picker's answer to the chooser when the user picks [names] among the files the run made. */
        fun pick(vararg names: String): Intent {
            val uris = names.map { Uri.parse("content://$AUTHORITY/$it") }
            return Intent().setData(uris.first()).apply {
                clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            }
        }
    }
}
