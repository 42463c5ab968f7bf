/*
 * Defines a single constant folder path string for the Google Drive code.
 */
package com.pritetia.mobile.googledrive

object GoogleDriveConstants {
    const val DESTINATION = "/Pritetia sync/incoming"
}
