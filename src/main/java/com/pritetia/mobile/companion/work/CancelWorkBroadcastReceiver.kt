package com.pritetia.mobile.companion.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the "cancel all" action of the work notification and cancels the work with the given tag.
 */
class CancelWorkBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != WorkConstants.ACTION_CANCEL) return
        val tag = intent.getStringExtra(WorkConstants.KEY_TAG) ?: return
        WorkLauncher.cancelAllWorkByTag(context, tag)
    }
}
