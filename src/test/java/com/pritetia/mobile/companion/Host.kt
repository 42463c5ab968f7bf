package com.pritetia.mobile.companion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.net.Uri
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.GoogleSignInScreen
import com.google.android.gms.auth.api.signin.internal.Storage
import com.pritetia.mobile.companion.auth.pritetia.network.AuthInterceptor
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthData
import com.pritetia.mobile.companion.fileloader.FragmentFileLoader
import com.pritetia.mobile.companion.filemanager.FragmentFileManager
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthStorage
import com.pritetia.mobile.companion.work.ExportWorkModel
import com.pritetia.mobile.companion.work.ImportWorkModel
import com.pritetia.mobile.companion.work.WorkNotificationFactory
import com.pritetia.mobile.googledrive.GoogleDriveLoaderFactory
import com.pritetia.mobile.googledrive.internal.GoogleDriveApi
import com.pritetia.mobile.stubs.PickedFilesProvider
import com.pritetia.mobile.stubs.StubHost
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity

/** What the phone does around the app in the tests: servers, WorkManager's start-up, the picker, the browser. */
object Host {

    /** A new app process: the app's singletons start empty, then servers, WorkManager and the picker's provider. */
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Robolectric reuses the JVM between tests, so the app's object singletons keep their
        // fields. They are reset by reflection to look like a new process.
        reset(AuthInterceptor, "authData" to null, "tempToken" to null)
        // "authStorage$delegate" is the backing field of a Kotlin lazy property. Its existing
        // instance is kept, but given the preferences of a freshly created AuthStorage.
        val storage = AuthInterceptor.javaClass.getDeclaredField("authStorage\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        reset(storage.value!!, "preferences" to AuthStorage::class.java.getDeclaredField("preferences").apply { isAccessible = true }
            .get(AuthStorage.create(context)))
        reset(GoogleDriveApi, "_engine" to null, "appContext" to null)
        reset(GoogleDriveLoaderFactory, "googleDriveLoader" to null)
        reset(WorkNotificationFactory, "exportNotificationController" to null, "importNotificationController" to null)
        listOf(ExportWorkModel.dataList, ImportWorkModel.dataList).forEach { it.clear() }
        // Drops the Google account kept from a previous test's sign-in.
        Storage.getInstance(context).clear()
        StubHost.start()
        // WorkManager.initialize throws if an instance already exists. Both the delegate and the
        // default instance are cleared before initializing again.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build())
        // Registers the picker's provider under its authority so the picked URIs resolve.
        Robolectric.setupContentProvider(PickedFilesProvider::class.java, PickedFilesProvider.AUTHORITY)
    }

    private fun reset(singleton: Any, vararg fields: Pair<String, Any?>) = fields.forEach { (name, value) ->
        singleton.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(singleton, value)
    }

    /**
     * Each round drains the main looper, then sleeps 10 ms so worker and HTTP threads can
     * progress. That is up to 1000 rounds, about 10 s of sleep. A condition never met fails with a
     * message instead of hanging.
     */
    fun idleUntil(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not reached", condition())
    }

    const val PRITETIA_EMAIL = "user@example.com"

    const val GOOGLE_EMAIL = "user@gmail.com"

    /** The app from its start with stored Pritetia tokens to the request of Google's sign-in. */
    fun startGoogleSignIn(): Pair<ActivityController<MainActivity>, ShadowActivity.IntentForResult> {
        val tokens = StubHost.pritetia.issue(PRITETIA_EMAIL)
        AuthInterceptor.setAuthData(AuthData(tokens.token, tokens.refresh_token))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Waits for the sign-in fragment's view, since the login button is looked up in the
        // activity's views next.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("GOOGLE_AUTH_TAG")?.view != null }
        activity.findViewById<View>(R.id.button_login).performClick()
        // The sign-in request is returned unanswered so callers can choose its result.
        return controller to shadowOf(activity).nextStartedActivityForResult
    }

    /** Then the user signs in with Google, and the file manager opens. */
    fun signIn(): ActivityController<MainActivity> {
        val (controller, request) = startGoogleSignIn()
        val activity = controller.get()
        // Answers the request with a successful sign-in of GOOGLE_EMAIL.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignInScreen.signIn(activity, request.intent, GOOGLE_EMAIL))
        idleUntil { fileLoaders(activity).firstOrNull()?.view != null }
        return controller
    }

    fun fileManager(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<FragmentFileManager>().firstOrNull()

    /** The file manager's view is made anew while its tabs stay, as on a return from the back stack. */
    fun remakeFileManagerView(activity: MainActivity) {
        val fileManager = fileManager(activity)!!
        // Detach, then attach, destroys and rebuilds the view while the fragment and its child tab
        // fragments stay. commitNow applies each step at once.
        activity.supportFragmentManager.beginTransaction().detach(fileManager).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fileManager).commitNow()
        idleUntil { fileManager.view != null }
    }

    fun fileLoaders(activity: MainActivity) =
        fileManager(activity)?.childFragmentManager?.fragments.orEmpty().filterIsInstance<FragmentFileLoader>()

    /** The browser opens [intent]'s page on the SSO replacement, signs in [email] and follows the redirect. */
    fun browse(intent: Intent, email: String): Uri {
        val page = intent.data!!
        // The query is kept in its encoded form. The email is URL-encoded so "@" survives as
        // "%40".
        val url = StubHost.pritetia.url + page.path!!.removePrefix("/") + "?" + page.encodedQuery + "&email=" + URLEncoder.encode(email, "UTF-8")
        val connection = URL(url).openConnection() as HttpURLConnection
        // The redirect goes to the app's deep link, so it is read from the Location header rather
        // than followed.
        connection.instanceFollowRedirects = false
        return Uri.parse(connection.getHeaderField("Location"))
    }
}
