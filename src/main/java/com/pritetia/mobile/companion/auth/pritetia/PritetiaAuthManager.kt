/*
 * Handles sign-in through a single sign-on redirect and the requests made with the resulting
 * tokens. isAuthData recognises the redirect URI, then extractAuthData passes its one-time code to
 * the shared interceptor and exchanges it for auth data through generate. isAuthorized reads
 * stored auth data, while getProfile retries once after a token refresh. Network and storage work
 * runs on the IO dispatcher.
 */
package com.pritetia.mobile.companion.auth.pritetia

import android.net.Uri
import com.pritetia.mobile.companion.Application
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.auth.pritetia.network.AuthInterceptor
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthStorage
import com.pritetia.mobile.companion.network.HttpClient
import com.pritetia.mobile.companion.network.PritetiaAuthApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PritetiaAuthManager {
    private const val AUTH_API_URL = "https://sso-auth.example/"
    private const val HOST = "backend.id"
    private const val SCHEME = "movavicompanion"
    private const val AUTH_TEMP_TOKEN = "sso_code"
    const val LOGIN_URI = "https://sso-auth.example/auth/initialize?origin=MobileCompanion&redirect_uri=movavicompanion://backend.id/auth/code"

    private val authHeaderManager: AuthInterceptor = AuthInterceptor

    /**
     * Built on first use, so setting the system property before then replaces the default base
     * URL; every request passes through the same interceptor object that receives the tokens
     * below.
     */
    private val authApi: PritetiaAuthApi by lazy {
        HttpClient.makeApi(System.getProperty("pritetia.sso.url", AUTH_API_URL), PritetiaAuthApi::class)
            .apply {
                addInterceptor(authHeaderManager)
            }
            .build()
    }

    /**
     * Only the scheme and host are compared, so any path or query on a matching URI is accepted.
     */
    fun isAuthData(uri: Uri): Boolean {
        return uri.scheme == SCHEME && uri.host == HOST
    }

    suspend fun extractAuthData(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        try {
            // A URI without the code parameter returns false before any network call is made.
            val tempToken: String = uri.getQueryParameter(AUTH_TEMP_TOKEN) ?: return@withContext false
            authHeaderManager.setTempToken(tempToken)

            val response = authApi.generate()
            val authData = response.data
            authHeaderManager.setAuthData(authData)

            true
        } catch (_: Exception) {
            false
        }
    }

    suspend fun isAuthorized(): Boolean {
        return withContext(Dispatchers.IO) {
            AuthStorage.create(Application.context).getAuthData() != null
        }
    }

    suspend fun getProfile(): Profile? {
        return withContext(Dispatchers.IO) {
            try {
                authApi.profile().data
            } catch (_: Exception) {
                // The first request failed: refresh the tokens and try once more
                try {
                    // If no refresh token is stored, checkNotNull throws and the catch below
                    // returns null, which is also the result when the second profile request
                    // fails.
                    val authData = AuthStorage.create(Application.context).getAuthData()

                    authHeaderManager.setAuthData(authApi.refresh(
                        PritetiaAuthApi.RefreshToken(checkNotNull(authData?.refreshToken)
                    )).data)

                    authApi.profile().data
                } catch (_: Exception) {
                    null
                }
            }
        }
    }
}
