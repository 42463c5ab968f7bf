/*
 * Saves each new messaging token to PushTokenStorage. It starts a file import by key through
 * WorkLauncher only for data messages with a value attached, a create operation and a category
 * other than incoming.
 */
package com.pritetia.mobile.companion.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pritetia.mobile.companion.push.storage.PushTokenStorage
import com.pritetia.mobile.companion.work.WorkLauncher

class DriveFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushTokenStorage.create(applicationContext).token = token
    }

    override fun onDeletedMessages() {
        // ignore
    }

    override fun onMessageReceived(message: RemoteMessage) {
        DataPayload.create(message)?.let {
            when {
                // Any one of these checks drops the message.
                it.isValueNotAttached() || it.isOperationNotCreate() || it.isIncomingCategory() -> {
                    // ignore
                }
                else -> WorkLauncher.launchImportingFileFromGoogleDrive(
                    applicationContext, it.fileId()
                )
            }
        }
    }
}
