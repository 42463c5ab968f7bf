package com.pritetia.mobile.companion

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.pritetia.mobile.companion.push.DriveFirebaseMessagingService
import com.pritetia.mobile.companion.work.WorkConstants
import com.pritetia.mobile.companion.work.WorkLauncher
import com.pritetia.mobile.stubs.DriveServer
import com.pritetia.mobile.stubs.PritetiaServer
import com.pritetia.mobile.stubs.StubHost
import java.util.UUID
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Import from Drive into the phone's Videos, started by a push message or by opening the app from
 * one.
 */
@RunWith(RobolectricTestRunner::class)
class ImportTest {

    private val drive get() = StubHost.drive

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.start()

    /** What the web side did: the file on the user's Drive and its entry in the registry. */
    private fun sentFromWeb(name: String, bytes: ByteArray): String {
        // A random id, so files from different calls never collide in the shared stub Drive.
        val file = DriveServer.DriveFile(UUID.randomUUID().toString(), name, "video/mp4", listOf("root"), Host.GOOGLE_EMAIL)
        drive.files[file.id] = file.apply { content = bytes }
        // The registry key is the category plus the Drive id, the same pair the push data carries.
        StubHost.pritetia.entries["outgoing_google_drive/${file.id}"] =
            PritetiaServer.Entry(Host.PRITETIA_EMAIL, file.id, name, "outgoing_google_drive")
        return file.id
    }

    /**
     * The defaults describe a message that should start an import; tests change one field at a
     * time. value is always "movie.mp4", yet the opened-app test expects "opened.mp4" in Videos,
     * so the saved name comes from Drive.
     */
    private fun data(id: String, attached: String = "1", operation: String = "create", category: String = "outgoing_google_drive") =
        mapOf("key" to id, "category" to category, "value" to "movie.mp4", "value_attached" to attached, "operation" to operation)

    /**
     * A new service is created for each message and called directly, as the push service would.
     */
    private fun push(data: Map<String, String>) = Robolectric.buildService(DriveFirebaseMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build())

    /**
     * Maps each video's display name to its bytes. With duplicate names, associate keeps the last
     * one.
     */
    private fun videos(): Map<String, ByteArray> = context.contentResolver.query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME), null, null, null
    )!!.use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor else null }.associate {
            val uri = android.content.ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
            it.getString(1) to context.contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() }
        }
    }

    private fun importTab(activity: MainActivity): View {
        Host.fileManager(activity)!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.navigation_import
        // Both loaders must exist and the Import one must have its view before its rows can be
        // read.
        Host.idleUntil { Host.fileLoaders(activity).size == 2 && Host.fileLoaders(activity)[1].view != null }
        return Host.fileLoaders(activity)[1].requireView()
    }

    private fun row(tab: View) = tab.findViewById<RecyclerView>(R.id.files_recycler).findViewHolderForAdapterPosition(0)?.itemView

    private fun title(tab: View) = tab.findViewById<TextView>(R.id.progress_title).text.toString()

    @Test
    fun pushMessageImportsDriveFileIntoVideos() {
        val controller = Host.signIn()
        val tab = importTab(controller.get())
        val bytes = Random.nextBytes(700_000)
        val id = sentFromWeb("movie.mp4", bytes)

        push(data(id))

        Host.idleUntil { title(tab) == "Downloaded 1 of 1" && row(tab)?.findViewById<View>(R.id.item_success_icon)?.isShown == true }
        assertEquals("movie.mp4", row(tab)!!.findViewById<TextView>(R.id.item_file_name).text)
        assertArrayEquals(bytes, videos()["movie.mp4"])
        // A finished import removes the Drive file and its registry entry.
        assertNull(drive.files[id])
        assertNull(StubHost.pritetia.entries["outgoing_google_drive/$id"])
        controller.destroy()
        // Destroying the activity must clear the launcher's listener, so no listener outlives the
        // screen.
        assertNull(WorkLauncher.onLaunchImportWorkListener)
    }

    @Test
    fun messagesWithoutAttachedValueOrCreateOrFromIncomingCategoryStartNothing() {
        Host.signIn()
        val id = sentFromWeb("kept.mp4", Random.nextBytes(10))

        push(data(id, attached = "0"))
        push(data(id, operation = "delete"))
        push(data(id, category = "incoming_google_drive"))

        // One pass over the main looper, so work enqueued by the pushes is scheduled before the
        // check.
        Host.idleUntil { true }
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(WorkConstants.TAG_IMPORT).get().isEmpty())
        assertTrue(drive.files.containsKey(id))
    }

    @Test
    fun missingDriveFileEndsInReloadAndRemovesTemporaryVideo() {
        val tab = importTab(Host.signIn().get())

        push(data("no-such-file"))

        Host.idleUntil { row(tab)?.findViewById<View>(R.id.item_reload_button)?.isShown == true }
        // The failed download leaves no partial video in MediaStore.
        assertTrue(videos().isEmpty())
    }

    @Test
    fun appOpenedFromPushMessageStartsImport() {
        Host.signIn()
        val bytes = Random.nextBytes(1000)
        val id = sentFromWeb("opened.mp4", bytes)
        // The message data travels as intent extras, the form in which a tapped push message
        // reaches the activity.
        val intent = Intent(context, MainActivity::class.java).apply { data(id).forEach { (key, value) -> putExtra(key, value) } }

        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        Host.idleUntil { drive.files[id] == null && videos().containsKey("opened.mp4") && StubHost.pritetia.entries["outgoing_google_drive/$id"] == null }
        assertArrayEquals(bytes, videos()["opened.mp4"])
    }

    @Test
    fun cancelledImportKeepsDriveCopyForReload() {
        val tab = importTab(Host.signIn().get())
        val bytes = Random.nextBytes(1_500_000)
        val id = sentFromWeb("slow.mp4", bytes)
        drive.delay = 200
        try {
            push(data(id))
            Host.idleUntil { row(tab)?.findViewById<View>(R.id.item_stop_loading_button)?.isShown == true }
            row(tab)!!.findViewById<View>(R.id.item_stop_loading_button).performClick()
            Host.idleUntil { row(tab)?.findViewById<View>(R.id.item_reload_button)?.isShown == true }
            // Lets chunks already in flight at the 200 ms delay finish, so any late deletion of
            // the Drive copy would show up.
            Thread.sleep(1500) // the abandoned download's last chunks
            assertTrue(drive.files.containsKey(id))
        } finally {
            drive.delay = 0
        }

        row(tab)!!.findViewById<View>(R.id.item_reload_button).performClick()

        Host.idleUntil { row(tab)?.findViewById<View>(R.id.item_success_icon)?.isShown == true }
        assertArrayEquals(bytes, videos()["slow.mp4"])
    }
}
