package com.pritetia.mobile.companion

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import com.pritetia.mobile.companion.auth.pritetia.PritetiaAuthManager
import com.pritetia.mobile.companion.auth.pritetia.network.AuthInterceptor
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthData
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthStorage
import com.pritetia.mobile.companion.network.HttpClient
import com.pritetia.mobile.companion.network.PritetiaAuthApi
import com.pritetia.mobile.companion.push.DriveFirebaseMessagingService
import com.pritetia.mobile.companion.push.storage.PushTokenStorage
import com.pritetia.mobile.stubs.StubHost
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Pritetia sign-in: through the browser, from stored tokens, with token refresh, and sending the
 * push token.
 */
@RunWith(RobolectricTestRunner::class)
class PritetiaAuthTest {

    private val server get() = StubHost.pritetia

    @Before
    fun setUp() = Host.start()

    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun googleSignInShown(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("GOOGLE_AUTH_TAG") != null

    private fun loginButton(activity: MainActivity) = activity.findViewById<Button>(R.id.button_login)

    @Test
    fun browserSignInOpensGoogleSignInAndSendsStoredPushToken() {
        // The push token is stored before sign-in. Once signed in it must be sent and the local
        // copy cleared.
        Robolectric.buildService(DriveFirebaseMessagingService::class.java).create().get().onNewToken("push-ann")
        val controller = start()
        val activity = controller.get()
        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }

        loginButton(activity).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PritetiaAuthManager.LOGIN_URI, page.dataString)
        // Pause, new intent, then resume is how the app receives the browser's redirect back.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Host.browse(page, "ann@example.com"))).resume()

        Host.idleUntil { googleSignInShown(activity) && PushTokenStorage.create(activity).token == null }
        assertEquals("push-ann", server.pushTokens["ann@example.com"])
    }

    @Test
    fun storedTokensSignInByThemselves() {
        val tokens = server.issue("bob@example.com")
        AuthInterceptor.setAuthData(AuthData(tokens.token, tokens.refresh_token))
        val activity = start().get()

        Host.idleUntil { googleSignInShown(activity) }
        assertEquals(tokens.token, AuthStorage.create(activity).getAuthData()!!.token)
    }

    @Test
    fun refusedStoredTokenIsRefreshedOnceAndNoTokenIsLogged() {
        // Every record logged through the root logger is collected, to check below that no token
        // value appears.
        val log = CopyOnWriteArrayList<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { log += record.message.orEmpty() }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("").addHandler(handler)
        val tokens = server.issue("carl@example.com")
        // The server refuses "expired", which forces one refresh with the real refresh token.
        AuthInterceptor.setAuthData(AuthData("expired", tokens.refresh_token))
        val activity = start().get()

        Host.idleUntil { googleSignInShown(activity) }
        Logger.getLogger("").removeHandler(handler)
        val refreshed = AuthStorage.create(activity).getAuthData()!!
        assertNotEquals("expired", refreshed.token)
        // The refresh also issues a new refresh token.
        assertNotEquals(tokens.refresh_token, refreshed.refreshToken)
        // The log must not be empty, or the "no token" check would pass without checking anything.
        assertTrue(log.isNotEmpty() && log.none { tokens.refresh_token in it || refreshed.token in it || refreshed.refreshToken in it })
    }

    @Test
    fun storedTokensThatNoLongerWorkShowLoginButton() {
        AuthInterceptor.setAuthData(AuthData("revoked", "revoked"))
        val activity = start().get()

        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }
        assertEquals(false, googleSignInShown(activity))
    }

    @Test
    fun screenRecreatedDuringAutomaticSignInOpensGoogleSignIn() {
        val tokens = server.issue("eve@example.com")
        AuthInterceptor.setAuthData(AuthData(tokens.token, tokens.refresh_token))
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Crashes on other threads are recorded instead of ending the run, so a failure after
        // recreate can be asserted.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> crashes += error }
        // 300 ms keeps the automatic sign-in in flight while the screen is recreated.
        server.delay = 300
        try {
            val controller = start()

            controller.recreate()

            Host.idleUntil { googleSignInShown(controller.get()) }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            server.delay = 0
            // The previous handler is restored even if the test fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun apisAddInterceptorsToTheirOwnClientsOnly() {
        val interceptor = Interceptor { it.proceed(it.request()) }
        HttpClient.makeApi(server.url, PritetiaAuthApi::class).addInterceptor(interceptor)

        // An interceptor added for one API must not show up in a client made later for the same
        // URL and API.
        assertEquals(false, interceptor in HttpClient.makeApi(server.url, PritetiaAuthApi::class).addInterceptor(AuthInterceptor).interceptors())
    }

    @Test
    fun badCodeShowsToastAndLoginButtonAgain() {
        val controller = start()
        val activity = controller.get()
        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }
        loginButton(activity).performClick()

        // The server refuses this code.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("movavicompanion://backend.id/auth/code?sso_code=used"))).resume()

        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.toast_login_pritetia_error), ShadowToast.getTextOfLatestToast())
        assertEquals(false, googleSignInShown(activity))
    }

    @Test
    fun pushTokenStaysWhenRegistryIsDown() {
        val tokens = server.issue("dan@example.com")
        AuthInterceptor.setAuthData(AuthData(tokens.token, tokens.refresh_token))
        PushTokenStorage.create(Application.context).token = "push-dan"
        // With the registry offline, sending the push token fails.
        server.registryOnline = false
        try {
            val activity = start().get()
            Host.idleUntil { googleSignInShown(activity) }
            // Gives the failed send time to run before checking that the token was kept for a
            // later try.
            Thread.sleep(500)
            assertEquals("push-dan", PushTokenStorage.create(activity).token)
        } finally {
            server.registryOnline = true
        }
    }
}
