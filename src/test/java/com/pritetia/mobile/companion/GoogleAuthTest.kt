package com.pritetia.mobile.companion

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Google sign-in and the file manager it opens: the tab contents, and tabs that keep their
 * fragments.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleAuthTest {

    @Before
    fun setUp() = Host.start()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun googleSignInOpensFileManagerOnExportTabWithBothAccounts() {
        val activity = Host.signIn().get()

        val export = Host.fileLoaders(activity).single().requireView()
        assertEquals("Export", text(export, R.id.header))
        assertEquals("Pritetia account: ${Host.PRITETIA_EMAIL}", text(export, R.id.first_tip))
        assertEquals("Google Drive account: ${Host.GOOGLE_EMAIL}", text(export, R.id.second_tip))
        // The sign-in fragment is gone once the file manager opens.
        assertNull(activity.supportFragmentManager.findFragmentByTag("GOOGLE_AUTH_TAG"))

        // Next start: the signed-in account skips Google's sign-in screen
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The file manager must appear without any sign-in result being delivered.
        Host.idleUntil { Host.fileLoaders(next).isNotEmpty() }
    }

    @Test
    fun cancelledSignInShowsToastAndStays() {
        val (controller, request) = Host.startGoogleSignIn()
        val activity = controller.get()

        // A cancelled result carries no data intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign-in failed: "))
        // The sign-in fragment stays resumed, so the user can try again.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("GOOGLE_AUTH_TAG")!!.isResumed)
        assertTrue(Host.fileLoaders(activity).isEmpty())
    }

    @Test
    fun bottomNavigationSwitchesTabsAndMakesImportOnce() {
        val activity = Host.signIn().get()
        val navigation = Host.fileManager(activity)!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)

        navigation.selectedItemId = R.id.navigation_import
        // The Import tab's loader is made only on first selection. Until then there is one loader.
        Host.idleUntil { Host.fileLoaders(activity).size == 2 }
        val (export, import) = Host.fileLoaders(activity)
        assertTrue(export.isHidden && !import.isHidden)
        assertEquals("Import", text(import.requireView(), R.id.header))
        assertEquals(View.GONE, import.requireView().findViewById<View>(R.id.button_select_files).visibility)

        navigation.selectedItemId = R.id.navigation_export
        Host.idleUntil { !export.isHidden && import.isHidden }
        navigation.selectedItemId = R.id.navigation_import
        Host.idleUntil { export.isHidden }
        // Switching back and forth hides and shows the same two fragments; no new ones are added.
        assertEquals(listOf(export, import), Host.fileLoaders(activity))
    }

    @Test
    fun fileManagerViewMadeAnewKeepsItsTwoTabs() {
        val activity = Host.signIn().get()
        // A lambda, because the remade view has a new navigation view and the old one would be
        // detached.
        val navigation = { Host.fileManager(activity)!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation) }
        navigation().selectedItemId = R.id.navigation_import
        Host.idleUntil { Host.fileLoaders(activity).size == 2 }
        val (export, import) = Host.fileLoaders(activity)

        Host.remakeFileManagerView(activity)
        navigation().selectedItemId = R.id.navigation_export

        Host.idleUntil { !export.isHidden }
        assertTrue(import.isHidden)
        // After the view is remade, the same two fragments remain, in the same order.
        assertEquals(listOf(export, import), Host.fileLoaders(activity))
    }
}
