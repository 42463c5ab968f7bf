/*
 * Holds a file's name, size in bytes and optional thumbnail; empty() builds the placeholder that
 * isEmpty() detects by its blank name.
 */
package com.pritetia.mobile.companion.utils

import android.graphics.Bitmap

data class MediaFileInfo(val name: String, val size: Long, val thumbnail: Bitmap? = null) {
    fun isEmpty(): Boolean {
        return name.isEmpty()
    }

    companion object {
        fun empty(): MediaFileInfo {
            return MediaFileInfo("", 0)
        }
    }
}
