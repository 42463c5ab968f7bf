/*
 * Holds the process-wide Drive client, built once from an account's OAuth2 credential scoped to
 * Drive file access. initialize must run before engine is read. engine throws
 * IllegalStateException until then, and initialize throws if it is called again. Each accessor and
 * initialize take the same reentrant lock, so isInitialized can be called while that lock is
 * already held.
 */
package com.pritetia.mobile.googledrive.internal

import android.accounts.Account
import android.content.Context
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.pritetia.mobile.googledrive.internal.utils.applicationName
import java.util.Collections
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object GoogleDriveApi {

    private val lock = ReentrantLock()

    private lateinit var _engine: Drive

    /**
     * Set to the application context inside initialize, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var appContext: Context

    internal val engine: Drive
        get() = lock.withLock {
            if (isInitialized.not()) {
                throw IllegalStateException("Call GoogleDrive initialize before work with it!")
            } else {
                return _engine
            }
        }

    val isInitialized: Boolean
        get() = lock.withLock {
            // Reports whether the lateinit backing field has been assigned, which only initialize
            // does.
            return this::_engine.isInitialized
        }

    fun initialize(context: Context, account: Account) {
        lock.withLock {
            if (isInitialized) throw IllegalStateException("GoogleDrive already initialized")
            appContext = context.applicationContext
            val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
            val jsonFactory: JsonFactory = GsonFactory()

            val credentials: HttpRequestInitializer =
                GoogleAccountCredential.usingOAuth2(appContext, Collections.singleton(DriveScopes.DRIVE_FILE))
                    .apply {
                        selectedAccount = account
                    }

            _engine = Drive.Builder(transport, jsonFactory, credentials)
                .setApplicationName(appContext.applicationName())
                .setRootUrl(System.getProperty("google.drive.url", Drive.DEFAULT_ROOT_URL))
                .build()
        }
    }
}
