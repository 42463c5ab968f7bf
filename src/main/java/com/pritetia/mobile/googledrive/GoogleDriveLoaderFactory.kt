/*
 * Builds loaders over the shared Drive client and caches one instance behind a lock. The first
 * provide call initializes the client with its context and account, and fixes the target. Later
 * calls return that same loader, so their arguments are not used for it.
 */
package com.pritetia.mobile.googledrive

import android.accounts.Account
import android.content.Context
import com.pritetia.mobile.googledrive.internal.GoogleDriveApi
import com.pritetia.mobile.googledrive.internal.GoogleDriveLoaderImpl
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object GoogleDriveLoaderFactory {

    private val lock = ReentrantLock()

    /**
     * Null until the first provideGoogleDriveLoader call, and only read or written while the lock
     * is held.
     */
    private var googleDriveLoader: GoogleDriveLoader? = null

    fun provideGoogleDriveLoader(
        context: Context,
        account: Account,
        target: String
    ): GoogleDriveLoader {
        return lock.withLock {
            initGoogleDriveApiIfNeeded(context, account)
            googleDriveLoader ?: createGoogleDriveLoader(target).also {
                googleDriveLoader = it
            }
        }
    }

    private fun initGoogleDriveApiIfNeeded(context: Context, account: Account) {
        // Skips initialization when the client already exists, because GoogleDriveApi.initialize
        // throws on a second call.
        if (!GoogleDriveApi.isInitialized) {
            GoogleDriveApi.initialize(context, account)
        }
    }

    private fun createGoogleDriveLoader(target: String): GoogleDriveLoader {
        val files = GoogleDriveApi.engine.files()
        return GoogleDriveLoaderImpl(files, target)
    }

    /** Нет нужды создавать новый экземпляр при каждом обращении. */
    @Deprecated(
        message = "Нет нужды создавать новый экземпляр при каждом обращении.",
        replaceWith = ReplaceWith("provideGoogleDriveLoader()")
    )
    fun create(
        context: Context,
        account: Account,
        target: String
    ): GoogleDriveLoader {
        // Unlike provideGoogleDriveLoader, this neither takes the lock nor caches, so each call
        // returns a new loader.
        if (!GoogleDriveApi.isInitialized) {
            GoogleDriveApi.initialize(context, account)
        }

        val files = GoogleDriveApi.engine.files()
        return GoogleDriveLoaderImpl(fileEngine = files, target = target)
    }
}
