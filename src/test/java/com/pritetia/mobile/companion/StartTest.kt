package com.pritetia.mobile.companion

import android.os.Looper
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsPritetiaSignInAndPlayServicesDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val login = activity.findViewById<Button>(R.id.button_login)
        // Polls up to 100 times with 10 ms sleeps, so about one second, idling the main looper
        // each round so that tasks posted meanwhile can show the button.
        repeat(100) { if (login.visibility != View.VISIBLE) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(View.VISIBLE, login.visibility)
        assertEquals("Log in with Pritetia", login.text.toString())
        // This is the latest dialog shown; it must still be showing after startup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
