/*
 * Persists the token pair in a private SharedPreferences file under two separate keys.
 */
package com.pritetia.mobile.companion.auth.pritetia.storage

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

private const val AUTH_STORAGE = "AUTH_STORAGE"
private const val KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN"
private const val KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN"

class AuthStorage private constructor(
        private val preferences: SharedPreferences
) {
    companion object {
        fun create(context: Context): AuthStorage = AuthStorage(
                context.getSharedPreferences(AUTH_STORAGE, MODE_PRIVATE)
        )
    }

    fun getAuthData(): AuthData? = preferences.run {
        // Returns null unless both keys hold a value, so a pair with only one part stored reads as
        // absent.
        getString(KEY_AUTH_TOKEN, null)?.let { token ->
            getString(KEY_REFRESH_TOKEN, null)?.let { refreshToken ->
                AuthData(token, refreshToken)
            }
        }
    }

    fun setAuthData(value: AuthData?) {
        with (preferences.edit()) {
            // A null value writes null for both keys, which SharedPreferences treats as removing
            // them.
            putString(KEY_AUTH_TOKEN, value?.token)
            putString(KEY_REFRESH_TOKEN, value?.refreshToken)
            // commit writes synchronously, so the caller blocks, and the interceptor calls it
            // while holding its lock.
            commit()
        }
    }
}
