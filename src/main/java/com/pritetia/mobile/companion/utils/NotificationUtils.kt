/*
 * Creates the high-importance notification channel used by background workers and returns builders
 * for their progress notifications. Each builder call first makes sure the channel exists, because
 * on API 26 and newer a notification posted to a missing channel is not shown. The caller keeps
 * the returned builder, updates its progress and posts it through the same manager.
 */
package com.pritetia.mobile.companion.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.work.WorkConstants

object NotificationUtils {

    private const val CHANNEL_NAME = "Verbose WorkManager Notifications"
    private const val CHANNEL_DESCRIPTION = "Shows notifications whenever work starts"

    const val CHANNEL_ID = "VERBOSE_NOTIFICATION"

    /**
     * Skips creation once the channel exists; below API 26 the compat manager reports no channel
     * and nothing is created.
     */
    private fun createChannelForWorkManager(notificationManager: NotificationManagerCompat) {
        val existingChannel = notificationManager.getNotificationChannel(CHANNEL_ID)
        if (existingChannel != null) return
        // NotificationChannel is only available on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            channel.description = CHANNEL_DESCRIPTION
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns a silent, high-priority builder with a determinate bar at 0 out of
     * MAX_PROGRESS_VALUE, for the caller to advance and post again.
     */
    fun createNotificationBuilderForLoadingWorkers(
        context: Context,
        notificationManager: NotificationManagerCompat,
        title: String
    ): NotificationCompat.Builder {
        createChannelForWorkManager(notificationManager)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setProgress(WorkConstants.MAX_PROGRESS_VALUE, 0, false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setNotificationSilent()
    }
}
