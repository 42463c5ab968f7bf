package com.pritetia.mobile.companion

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerAdapter
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerViewHolder
import com.pritetia.mobile.stubs.DriveServer
import com.pritetia.mobile.stubs.PickedFilesProvider
import com.pritetia.mobile.stubs.StubHost
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * End-to-end export: picked files upload to the stub Drive and the registry, and the file list,
 * notification and permission dialogs follow them.
 */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    private val drive get() = StubHost.drive

    @Before
    fun setUp() {
        Host.start()
        // Every test here but the refusal one needs storage writes; that test denies the
        // permission again after this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Random bytes, so a wrong or partial upload can't match the content assertions by chance. The
     * file is written under filesDir/picked, which later steps treat as the file on the phone.
     */
    private fun makeFile(name: String, size: Int) = Random.nextBytes(size).also {
        File(RuntimeEnvironment.getApplication().filesDir, "picked").apply { mkdirs() }.resolve(name).writeBytes(it)
    }

    /**
     * The click must come first: it starts the chooser, which is then answered with the provider's
     * result for these names.
     */
    private fun pick(activity: MainActivity, vararg names: String) {
        Host.fileLoaders(activity).first().requireView().findViewById<View>(R.id.button_select_files).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, PickedFilesProvider.pick(*names))
    }

    private fun row(activity: MainActivity, position: Int) = Host.fileLoaders(activity).first().requireView()
        .findViewById<RecyclerView>(R.id.files_recycler).findViewHolderForAdapterPosition(position)?.itemView

    /**
     * A row not yet laid out gives null and counts as not shown, so idleUntil keeps waiting
     * instead of failing.
     */
    private fun shown(activity: MainActivity, position: Int, button: Int) = row(activity, position)?.findViewById<View>(button)?.isShown == true

    private fun title(activity: MainActivity) =
        Host.fileLoaders(activity).first().requireView().findViewById<TextView>(R.id.progress_title).text.toString()

    @Test
    fun pickedFilesUploadToDriveFolderAndRegistry() {
        val activity = Host.signIn().get()
        val first = makeFile("clip-1.mp4", 1_200_000)
        val second = makeFile("clip-2.mp4", 300_000)
        // Cleared so the closed-cursor check below covers only the cursors opened by this pick.
        PickedFilesProvider.cursors.clear()

        pick(activity, "clip-1.mp4", "clip-2.mp4")

        Host.idleUntil { title(activity) == "Uploaded 2 of 2" }
        assertTrue(PickedFilesProvider.cursors.all { it.isClosed })
        for ((name, bytes) in listOf("clip-1.mp4" to first, "clip-2.mp4" to second)) {
            val file = drive.find(Host.GOOGLE_EMAIL, "/Pritetia sync/incoming/$name")!!
            assertArrayEquals(bytes, file.content)
            assertEquals(name, StubHost.pritetia.entries["incoming_google_drive/${file.id}"]!!.value)
        }
        for ((position, name) in listOf("clip-1.mp4", "clip-2.mp4").withIndex()) {
            assertEquals(name, row(activity, position)!!.findViewById<TextView>(R.id.item_file_name).text)
            assertTrue(shown(activity, position, R.id.item_success_icon))
        }
        // 1_200_000 bytes is expected as "1 MB", so the size label shows no fraction.
        assertEquals("1 MB", row(activity, 0)!!.findViewById<TextView>(R.id.item_file_size).text)
    }

    @Test
    fun documentWithoutThumbnailUploadsPastTrashedFolder() {
        val activity = Host.signIn().get()
        val bytes = makeFile("notes.txt", 1000)
        // Drive starts empty except for a trashed folder with the sync folder's name. The upload
        // must still land in "/Pritetia sync/incoming", so the trashed folder is not reused.
        drive.files.clear()
        drive.files["trashed"] = DriveServer.DriveFile("trashed", "Pritetia sync", "application/vnd.google-apps.folder", listOf("root"), Host.GOOGLE_EMAIL)
            .apply { trashed = true }

        // The video comes first so row 0 gets a picture, which rebinding that holder to the
        // document must clear.
        makeFile("clip.mp4", 1000)

        pick(activity, "clip.mp4", "notes.txt")

        Host.idleUntil { title(activity) == "Uploaded 2 of 2" }
        assertArrayEquals(bytes, drive.find(Host.GOOGLE_EMAIL, "/Pritetia sync/incoming/notes.txt")!!.content)
        // The video's row, recycled for the document, shows no picture
        val recycler = Host.fileLoaders(activity).first().requireView().findViewById<RecyclerView>(R.id.files_recycler)
        val holder = recycler.findViewHolderForAdapterPosition(0) as FileLoaderRecyclerViewHolder
        (recycler.adapter as FileLoaderRecyclerAdapter).onBindViewHolder(holder, 1)
        assertNull((holder.itemView.findViewById<ImageView>(R.id.item_pic).drawable as BitmapDrawable?)?.bitmap)
    }

    @Test
    fun listFollowsUploadsAfterFileManagerViewIsMadeAnew() {
        val activity = Host.signIn().get()
        makeFile("later.mp4", 1000)
        Host.remakeFileManagerView(activity)

        pick(activity, "later.mp4")

        Host.idleUntil { title(activity) == "Uploaded 1 of 1" && shown(activity, 0, R.id.item_success_icon) }
    }

    @Test
    fun cancelledRowReloadsSameFile() {
        val activity = Host.signIn().get()
        val bytes = makeFile("cancelled.mp4", 1_500_000)
        // A 200 ms delay keeps the upload running long enough for the stop button to be shown and
        // pressed.
        drive.delay = 200
        pick(activity, "cancelled.mp4")

        Host.idleUntil { shown(activity, 0, R.id.item_stop_loading_button) }
        row(activity, 0)!!.findViewById<View>(R.id.item_stop_loading_button).performClick()
        Host.idleUntil { shown(activity, 0, R.id.item_reload_button) }

        drive.delay = 0
        row(activity, 0)!!.findViewById<View>(R.id.item_reload_button).performClick()
        Host.idleUntil { shown(activity, 0, R.id.item_success_icon) }
        assertEquals("Uploaded 1 of 1", title(activity))
        assertArrayEquals(bytes, drive.find(Host.GOOGLE_EMAIL, "/Pritetia sync/incoming/cancelled.mp4")!!.content)
    }

    @Test
    fun notificationCountsUploadsAndItsCancelAllStopsThem() {
        val activity = Host.signIn().get()
        makeFile("long-1.mp4", 1_500_000)
        makeFile("long-2.mp4", 1_500_000)
        drive.delay = 200
        try {
            pick(activity, "long-1.mp4", "long-2.mp4")
            val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
            // Both the notification's action and the on-screen title are waited for. Reading the
            // notification before its action exists would break single() below.
            Host.idleUntil { notifications.getNotification(0)?.actions?.isNotEmpty() == true && title(activity) == "Uploading 0 of 2" }
            val notification = notifications.getNotification(0)
            assertEquals("Uploading 0 of 2", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("Cancel all", notification.actions.single().title)

            // Sends the action's PendingIntent as a tap on "Cancel all" would.
            notification.actions.single().actionIntent.send()

            // Cancel all must stop both uploads, leaving each row with its reload button.
            Host.idleUntil { shown(activity, 0, R.id.item_reload_button) && shown(activity, 1, R.id.item_reload_button) }
            assertEquals("Uploaded 0 of 2", title(activity))
        } finally {
            drive.delay = 0
        }
    }

    @Test
    fun uploadThatDriveRefusesEndsInReload() {
        val activity = Host.signIn().get()
        makeFile("too-big.mp4", 100_000)
        // A quota of 0 makes Drive refuse the upload.
        drive.quota = 0
        try {
            pick(activity, "too-big.mp4")
            Host.idleUntil { shown(activity, 0, R.id.item_reload_button) }
            assertEquals("Uploaded 0 of 1", title(activity))
            // /proc/self/fd lists this process's open descriptors. None may still point at the
            // picked file after the failure, so its stream was closed.
            assertTrue(File("/proc/self/fd").listFiles()!!.none { it.canonicalPath.endsWith("/too-big.mp4") })

            // Its reload, once the file is gone from the phone, fails again
            File(RuntimeEnvironment.getApplication().filesDir, "picked/too-big.mp4").delete()
            row(activity, 0)!!.findViewById<View>(R.id.item_reload_button).performClick()
            Host.idleUntil { shown(activity, 0, R.id.item_reload_button) }
        } finally {
            // Restored to unlimited so later uploads are not refused.
            drive.quota = Long.MAX_VALUE
        }
    }

    @Test
    fun refusedStoragePermissionShowsRationaleThenBlockingDialog() {
        val application = RuntimeEnvironment.getApplication()
        // Undoes the grant made in setUp.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Host.signIn().get()
        val packageManager = shadowOf(application.packageManager)

        // With the rationale flag on, the first denial must show the rationale dialog.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        deny(activity)
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(application.getString(R.string.dialog_rationale_description), rationale.findViewById<TextView>(android.R.id.message)!!.text)

        // With the flag off, as after a permanent refusal, the next denial must show the blocking
        // dialog instead.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        // The neutral button asks for the permission again, so there is a new request for deny to
        // answer.
        rationale.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        deny(activity)
        val blocking = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(application.getString(R.string.dialog_rationale_block), blocking.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(blocking.isShowing && !rationale.isShowing)
    }

    /**
     * Answers the latest permission request with a denial, as the system dialog would, then waits
     * for a dialog to show.
     */
    private fun deny(activity: MainActivity) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }
}
