/*
 * Hands out one notification controller per direction, creating each on first request and binding
 * it to the matching model object. A shared lock serialises creation so concurrent callers can't
 * build two controllers that would each take over the model's change listener.
 */
package com.pritetia.mobile.companion.work

import android.content.Context
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object WorkNotificationFactory {

    private val lock = ReentrantLock()
    private var exportNotificationController: WorkNotificationController<ExportWorkData>? = null
    private var importNotificationController: WorkNotificationController<ImportWorkData>? = null

    fun getExportNotificationHandler(context: Context): WorkNotificationController<ExportWorkData> {
        lock.withLock {
            var controller = exportNotificationController
            if (controller == null) {
                // The context from this first call stays with the controller; later calls return
                // it unchanged and ignore their own context.
                controller = WorkNotificationController(
                    context,
                    WorkDirection.EXPORT,
                    ExportWorkModel
                )
                exportNotificationController = controller
            }
            return controller
        }
    }

    fun getImportNotificationHandler(context: Context): WorkNotificationController<ImportWorkData> {
        lock.withLock {
            var controller = importNotificationController
            if (controller == null) {
                controller = WorkNotificationController(
                    context,
                    WorkDirection.IMPORT,
                    ImportWorkModel
                )
                importNotificationController = controller
            }
            return controller
        }
    }

}
