package com.pritetia.mobile.companion

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import com.pritetia.mobile.companion.auth.pritetia.PritetiaAuthManager
import com.pritetia.mobile.companion.auth.pritetia.network.AuthInterceptor
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthData
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthStorage
import com.pritetia.mobile.companion.push.DriveFirebaseMessagingService
import com.pritetia.mobile.companion.push.storage.PushTokenStorage
import com.pritetia.mobile.stubs.StubHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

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
        Robolectric.buildService(DriveFirebaseMessagingService::class.java).create().get().onNewToken("push-ann")
        val controller = start()
        val activity = controller.get()
        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }

        loginButton(activity).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PritetiaAuthManager.LOGIN_URI, page.dataString)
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
    fun refusedStoredTokenIsRefreshedOnce() {
        val tokens = server.issue("carl@example.com")
        AuthInterceptor.setAuthData(AuthData("expired", tokens.refresh_token))
        val activity = start().get()

        Host.idleUntil { googleSignInShown(activity) }
        val refreshed = AuthStorage.create(activity).getAuthData()!!
        assertNotEquals("expired", refreshed.token)
        assertNotEquals(tokens.refresh_token, refreshed.refreshToken)
    }

    @Test
    fun badCodeShowsToastAndLoginButtonAgain() {
        val controller = start()
        val activity = controller.get()
        Host.idleUntil { loginButton(activity).visibility == View.VISIBLE }
        loginButton(activity).performClick()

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
        server.registryOnline = false
        try {
            val activity = start().get()
            Host.idleUntil { googleSignInShown(activity) }
            Thread.sleep(500)
            assertEquals("push-dan", PushTokenStorage.create(activity).token)
        } finally {
            server.registryOnline = true
        }
    }
}
