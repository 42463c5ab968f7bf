/*
 * Wraps Google Sign-In for the auth screen. It reads the last signed-in account, and it turns a
 * sign-in result intent into a success or error callback on a LoginListener.
 */
package com.pritetia.mobile.companion.auth.google

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn

object GoogleAuthManager {

    fun getAccount(context: Context): Account? = GoogleSignIn.getLastSignedInAccount(context)?.account

    fun processLogin(data: Intent?, listener: LoginListener) {
        // If a successful result has no account, checkNotNull throws inside the success listener,
        // and onError is not called.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { listener.onSuccess(checkNotNull(it.account)) }
            .addOnFailureListener { listener.onError(it) }
    }

    interface LoginListener {

        fun onSuccess(account: Account)

        fun onError(error: Exception)
    }
}
