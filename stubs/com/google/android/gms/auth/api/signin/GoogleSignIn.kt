/*
 * Stand-in for Play services' Google sign-in (play-services-auth): the real one runs inside Google Play
 * services, which these machines lack. The sign-in screen is played by [GoogleSignInScreen]: it remembers
 * the chosen account as the last signed-in one, in Play services' own Storage, and answers the sign-in intent.
 */
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

private const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
private const val EXTRA_OPTIONS = "config"
private const val EXTRA_ACCOUNT = "googleSignInAccount"

object GoogleSignIn {

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        Storage.getInstance(context).savedDefaultGoogleSignInAccount

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        data?.getParcelableExtra<GoogleSignInAccount>(EXTRA_ACCOUNT)?.let { Tasks.forResult(it) }
            ?: Tasks.forException(ApiException(Status.RESULT_CANCELED))
}

class GoogleSignInClient(private val context: Context, private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).setPackage(context.packageName).putExtra(EXTRA_OPTIONS, options)
}

object GoogleSignInScreen {

    /** The user picks [email] on the screen that [signInIntent] opened: the result data for the caller. */
    fun signIn(context: Context, signInIntent: Intent, email: String): Intent {
        require(signInIntent.action == ACTION_SIGN_IN)
        val options = checkNotNull(signInIntent.getParcelableExtra<GoogleSignInOptions>(EXTRA_OPTIONS))
        val account = GoogleSignInAccount.fromAccount(Account(email, "com.google"))
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, options)
        return Intent().putExtra(EXTRA_ACCOUNT, account)
    }
}
