/*
 * Starts MainActivity with native graphics and lets queued main-thread work run. It then walks the
 * window's view tree to print the visible texts and draws the same tree into a PNG. Any dialog
 * still showing is printed after the screen.
 */
package com.pritetia.mobile.companion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start under Robolectric: the Application, then MainActivity through the manifest.
 * Prints the texts on the first screen and saves its picture to target/start.png. Not a test of the suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fifty rounds of idling the paused main looper, with a 20 ms sleep in each, give about a
        // second of real time. Work on other threads can post results in that time, and the next
        // idle runs them.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val screen = activity.window.decorView
        println("== First screen of ${activity.getString(R.string.app_name)}")
        printTexts(screen)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== Dialog on top")
            printTexts(dialog.window!!.decorView)
        }
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.WHITE)
            screen.draw(this)
        }
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Picture: target/start.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so returning here also
        // skips the whole hidden subtree. Buttons are TextViews, so their labels are printed too.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
