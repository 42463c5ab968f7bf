/*
 * Persists a single push token in a private shared-preferences file; instances come only from
 * create(), which opens that file.
 */
package com.pritetia.mobile.companion.push.storage

import android.content.Context
import android.content.SharedPreferences

class PushTokenStorage private constructor(private val preferences: SharedPreferences) {

    var token: String?
        get() = preferences.getString(KEY_TOKEN, null)
        set(value) = with(preferences.edit()) {
            putString(KEY_TOKEN, value)
            // commit() writes to disk before returning, and putString with null acts as a remove,
            // so the getter then returns null.
            commit()
        }

    companion object {
        private const val PUSH_TOKEN_STORAGE = "PUSH_TOKEN_STORAGE"

        private const val KEY_TOKEN = "KEY_TOKEN"

        fun create(context: Context): PushTokenStorage = PushTokenStorage(
            context.getSharedPreferences(PUSH_TOKEN_STORAGE, Context.MODE_PRIVATE)
        )
    }
}
