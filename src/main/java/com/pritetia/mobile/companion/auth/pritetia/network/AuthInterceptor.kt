/*
 * Adds a bearer Authorization header to every OkHttp request, using a process-wide singleton whose
 * state is guarded by one lock. A token from setTempToken is used until setAuthData replaces it
 * with data that is both stored and cached in memory.
 */
package com.pritetia.mobile.companion.auth.pritetia.network

import com.pritetia.mobile.companion.Application
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthData
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthStorage

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import okhttp3.Interceptor
import okhttp3.Response

object AuthInterceptor : Interceptor {
    private const val HEADER_AUTH = "Authorization"
    private const val DATA_BEARER = "Bearer"
    private val lock = ReentrantLock()

    private val authStorage: AuthStorage by lazy { AuthStorage.create(Application.context) }

    private var authData: AuthData? = null
    private var tempToken: String? = null

    override fun intercept(chain: Interceptor.Chain): Response =
            chain.request().newBuilder()
                    .header(HEADER_AUTH, "$DATA_BEARER ${token()}")
                    .build()
                    .let { chain.proceed(it) }

    fun setTempToken(token: String) {
        lock.withLock {
            tempToken = token
        }
    }

    fun setAuthData(value: AuthData) {
        lock.withLock {
            // Dropping the temporary token lets the new token take effect on the next request.
            tempToken = null
            authData = value
            authStorage.setAuthData(value)
        }
    }

    // Temporary token first, then cached auth data, then the stored one
    private fun token(): String = lock.withLock {
        // If nothing is cached and storage holds no pair, checkNotNull throws
        // IllegalStateException inside intercept, and the request fails.
        tempToken ?:
            authData?.token ?:
                (checkNotNull(authStorage.getAuthData()).let { authData = it; it.token })
    }
}
