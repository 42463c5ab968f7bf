/*
 * Holds the shared tags, data keys and limits for import and export work; WorkDirection maps the
 * two tags back to a direction, and the models read KEY_PROGRESS and scale against
 * MAX_PROGRESS_VALUE.
 */
package com.pritetia.mobile.companion.work

object WorkConstants {
    const val TAG_EXPORT = "TAG_EXPORT"
    const val TAG_IMPORT = "TAG_IMPORT"

    const val KEY_TAG = "KEY_TAG"
    const val KEY_PROGRESS = "KEY_PROGRESS"
    const val KEY_NAME = "KEY_NAME"
    const val KEY_THUMBNAIL = "KEY_THUMBNAIL"
    internal const val KEY_FILE_ID = "KEY_FILE_ID"
    internal const val KEY_SIZE = "KEY_SIZE"

    const val UNKNOWN = -1
    const val MAX_PROGRESS_VALUE = 100

    internal const val EXPORT_NOTIFICATION_ID = 0
    internal const val IMPORT_NOTIFICATION_ID = 1

    internal const val ACTION_CANCEL = "com.pritetia.mobile.companion.ACTION_CANCEL"
}
