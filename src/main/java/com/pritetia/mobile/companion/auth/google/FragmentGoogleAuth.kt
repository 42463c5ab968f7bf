/*
 * Gets a Google account with Drive file access, then hands over to the file manager. The presenter
 * is given an AuthNavigation so it can ask for the sign-in dialog. It holds a view wrapper only
 * between onViewCreated and onDestroyView. If an account is already signed in when the fragment
 * attaches, it goes straight to the file manager. Otherwise the sign-in result comes back through
 * onActivityResult to GoogleAuthManager, whose LoginListener either opens the file manager or
 * shows a toast. The Profile given to create travels in the arguments.
 */
package com.pritetia.mobile.companion.auth.google

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.google.internal.GoogleAuthPresenter
import com.pritetia.mobile.companion.auth.google.internal.GoogleAuthViewWrapper
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.databinding.FragmentGoogleAuthBinding
import com.pritetia.mobile.companion.filemanager.FragmentFileManager

class FragmentGoogleAuth : Fragment(R.layout.fragment_google_auth) {

    /**
     * Created with the fragment instance, so it lasts across view recreation; only its attached
     * view wrapper changes.
     */
    private val presenter = GoogleAuthPresenter(AuthNavigation())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onViewCreated, so an account from an earlier sign-in is forwarded without
        // going through the presenter.
        GoogleAuthManager.getAccount(context)?.also(::openFileManagerFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(GoogleAuthViewWrapper(FragmentGoogleAuthBinding.bind(view)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, so only the sign-in started by AuthNavigation is
        // processed.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleAuthManager.processLogin(data, LoginListener())
        }
    }

    /**
     * Replaces this fragment in the activity's container. checkNotNull throws
     * IllegalStateException if the fragment has no Profile argument, as happens when it was not
     * built through create.
     */
    private fun openFileManagerFragment(account: Account) {
        val manager = requireActivity().supportFragmentManager
        manager.beginTransaction()
            .replace(R.id.container, FragmentFileManager.create(account, checkNotNull(arguments?.getParcelable<Profile>(ARG_PROFILE))))
            .commit()
    }

    private inner class LoginListener : GoogleAuthManager.LoginListener {

        override fun onSuccess(account: Account) {
            openFileManagerFragment(account)
        }

        /**
         * Puts the error's localized message into the toast_login_error string, and the user stays
         * on this screen.
         */
        override fun onError(error: Exception) {
            Toast.makeText(
                requireContext(),
                getString(R.string.toast_login_error, error.localizedMessage),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private inner class AuthNavigation : GoogleAuthPresenter.Navigation {

        override fun showGoogleAuthDialog() {
            // Asks for the email and the DRIVE_FILE scope on top of the default sign-in options.
            val client = GoogleSignIn.getClient(
                requireActivity(),
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(Scope(Scopes.DRIVE_FILE))
                    .build()
            )
            // The result comes back to this fragment's onActivityResult under
            // REQUEST_GOOGLE_SIGN_IN.
            startActivityForResult(client.signInIntent, REQUEST_GOOGLE_SIGN_IN)
        }
    }

    companion object {
        private const val REQUEST_GOOGLE_SIGN_IN = 0

        private const val ARG_PROFILE = "ARG_PROFILE"

        /**
         * Bundle(1) is sized for the single Profile entry that openFileManagerFragment reads back.
         */
        fun create(profile: Profile): Fragment = FragmentGoogleAuth().apply { arguments = Bundle(1).apply { putParcelable(ARG_PROFILE, profile) } }
    }
}
