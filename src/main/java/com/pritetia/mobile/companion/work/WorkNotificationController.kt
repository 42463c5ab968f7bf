/*
 * Keeps one notification in step with a work model for a single transfer direction. Construction
 * hooks the model's change listener, so each data change calls updateNotification. That call
 * rewrites the title with completed and total counts, adds or removes a cancel-all button
 * depending on whether work is active, sets determinate overall progress, and reposts under the
 * direction's notification id.
 */
package com.pritetia.mobile.companion.work

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.utils.NotificationUtils

class WorkNotificationController<D>(
    private val context: Context,
    private val direction: WorkDirection,
    private val workModel: WorkModelExtender<D>
) {

    @StringRes
    private val textRunningRes = when (direction) {
        WorkDirection.EXPORT -> R.string.text_uploading
        WorkDirection.IMPORT -> R.string.text_downloading
        WorkDirection.UNKNOWN -> WorkConstants.UNKNOWN
    }

    @StringRes
    private val textCompletedRes = when (direction) {
        WorkDirection.EXPORT -> R.string.text_uploaded
        WorkDirection.IMPORT -> R.string.text_downloaded
        WorkDirection.UNKNOWN -> WorkConstants.UNKNOWN
    }

    val notificationId = when (direction) {
        WorkDirection.EXPORT -> WorkConstants.EXPORT_NOTIFICATION_ID
        WorkDirection.IMPORT -> WorkConstants.IMPORT_NOTIFICATION_ID
        WorkDirection.UNKNOWN -> WorkConstants.UNKNOWN
    }

    private val notificationManager by lazy {
        NotificationManagerCompat.from(context)
    }

    val notificationBuilder by lazy {
        // The first title formats the running text with zero of zero, since no counts exist before
        // the first update.
        NotificationUtils.createNotificationBuilderForLoadingWorkers(
            context,
            notificationManager,
            context.getString(textRunningRes, 0, 0)
        )
    }

    init {
        // This replaces any listener already on the model, so only the most recently built
        // controller for a model hears its changes.
        workModel.onDataChangedListener = { updateNotification() }
    }

    fun updateNotification() {
        if (workModel.hasActiveWorks()) {
            // For example, with 2 of 5 works completed, the running text is formatted with 2 and
            // 5.
            notificationBuilder.setContentTitle(
                context.getString(
                    textRunningRes,
                    workModel.getCompletedWorksCount(),
                    workModel.getWorksCount()
                )
            )
            // Updates run on every data change, so this check keeps a single cancel button instead
            // of adding one per update.
            if (notificationBuilder.mActions.isEmpty()) {
                val intent = WorkLauncher.createCancelAllWorkByDirectionPendingIntent(context, direction)
                notificationBuilder.addAction(
                    R.drawable.ic_baseline_delete_24,
                    context.getString(R.string.notification_cancel_button),
                    intent
                )
            }
        } else {
            notificationBuilder.setContentTitle(
                context.getString(
                    textCompletedRes,
                    workModel.getCompletedWorksCount(),
                    workModel.getWorksCount()
                )
            )
            // Once nothing is active the cancel button is dropped, and the next active phase adds
            // it again.
            notificationBuilder.mActions.clear()
        }
        notificationBuilder.setProgress(
            workModel.getOverallMaxProgress(),
            workModel.getOverallProgress(),
            false
        )
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

}
