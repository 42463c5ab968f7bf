/*
 * Hosts the Pritetia login screen and decides whether to move on to the Google login step. On
 * attach it checks for an existing authorization and profile. On resume it reads auth data that a
 * browser redirect left in the activity intent, and extracts it. On either path, once a profile is
 * available, any stored push token is sent and FragmentGoogleAuth replaces this screen; otherwise
 * the presenter is told that automatic login failed.
 */
package com.pritetia.mobile.companion.auth.pritetia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.google.FragmentGoogleAuth
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.auth.pritetia.internal.PritetiaAuthPresenter
import com.pritetia.mobile.companion.auth.pritetia.internal.PritetiaAuthViewWrapper
import com.pritetia.mobile.companion.databinding.FragmentBrowserAuthBinding
import com.pritetia.mobile.companion.push.storage.PushTokenStorage
import com.pritetia.mobile.companion.webregistry.WebRegistryApi
import com.pritetia.mobile.companion.webregistry.WebRegistryEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FragmentPritetiaAuth : Fragment(R.layout.fragment_browser_auth) {

    /**
     * Created once with the fragment, so it outlives each view: onViewCreated attaches a view
     * wrapper and onDestroyView detaches it.
     */
    private val presenter = PritetiaAuthPresenter(AuthNavigation())

    private var authJob: Job? = null

    private var authorizationCheckJob: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs on the main thread, and the job is kept so that onDetach can cancel a check that
        // has not finished yet.
        authorizationCheckJob = MainScope().launch {
            if (!PritetiaAuthManager.isAuthorized()) {
                automaticLoginFailed()
            } else {
                // Being authorized but getting a null profile counts as a failed automatic login,
                // the same as not being authorized.
                PritetiaAuthManager.getProfile()?.let { openGoogleAuthFragment(it) } ?: automaticLoginFailed()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        authorizationCheckJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each new view gets a fresh wrapper, because the previous one was detached in
        // onDestroyView.
        presenter.attachView(
            view = PritetiaAuthViewWrapper(
                binding = FragmentBrowserAuthBinding.bind(view)
            )
        )
    }

    override fun onResume() {
        super.onResume()

        // Извлечь данные из редиректа с самостоятельной авторизации Pritetia
        val activity = requireActivity()
        val authData = activity.intent?.data
        // Only URIs that PritetiaAuthManager recognizes as auth data are handled here; any other
        // intent data is left in place.
        if (authData != null && PritetiaAuthManager.isAuthData(authData)) {
            // После интента data остаются в базовой Activity, поэтому удаляем их сразу
            activity.intent = null

            authJob =
                CoroutineScope(Dispatchers.Main)
                    .launch {
                        // A false result means the redirect data could not be turned into an
                        // authorization, so the user sees a toast and the presenter falls back as
                        // if automatic login had failed.
                        if (!PritetiaAuthManager.extractAuthData(authData)) {
                            Toast.makeText(
                                requireContext(),
                                R.string.toast_login_pritetia_error,
                                Toast.LENGTH_LONG
                            ).show()
                            automaticLoginFailed()
                        } else {
                            // A successful extraction can still yield no profile, and that case is
                            // also treated as a failed login.
                            val profile = PritetiaAuthManager.getProfile()
                            if (profile != null) {
                                openGoogleAuthFragment(profile)
                            } else {
                                automaticLoginFailed()
                            }
                        }
                    }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.detachView()
        // Cancels an extraction that is still running, so its result is not applied after the view
        // is gone.
        authJob?.cancel()
        authJob = null
    }

    private fun openGoogleAuthFragment(profile: Profile) {
        // The application context is used because the token upload runs in its own IO scope, which
        // is not tied to this fragment.
        val ctx = requireContext().applicationContext
        // Отправить сохраненный Firebase токен и очистить его после успешной отправки
        val storage = PushTokenStorage.create(ctx)
        // With no stored token, nothing is sent. In either case the fragment switch below is not
        // delayed, because the upload runs in the background.
        storage.token?.let { firebaseToken ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    WebRegistryEngine
                        .api
                        .applyFirebaseToken(
                            WebRegistryApi
                                .ApplyFirebaseToken(firebaseToken)
                        )
                } catch (ignored: Exception) {
                    // Токен остается в хранилище для повторной отправки
                    return@launch
                }

                // The token is cleared only after applyFirebaseToken has returned without
                // throwing.
                try {
                    storage.token = null
                } catch (ignored: Exception) {
                    // Если сохранить не получилось, попробуем в другой раз
                }
            }
        }

        val fm = requireActivity().supportFragmentManager
        // Both the attach check and the redirect handling can reach this point, so the tag lookup
        // stops FragmentGoogleAuth from being committed a second time.
        if (fm.findFragmentByTag(GOOGLE_AUTH_TAG) == null) {
            fm.beginTransaction()
                .replace(R.id.container, FragmentGoogleAuth.create(profile), GOOGLE_AUTH_TAG)
                .commit()
        }
    }

    /**
     * Every failure path above ends here, so the presenter handles each of them the same way.
     */
    private fun automaticLoginFailed() = presenter.automaticLoginFailed()

    private inner class AuthNavigation : PritetiaAuthPresenter.Navigation {
        // Opens LOGIN_URI in whatever app handles ACTION_VIEW intents, leaving this screen in
        // place to read any returned auth data in onResume.
        override fun showPritetiaLoginPage() =
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PritetiaAuthManager.LOGIN_URI)
                )
            )

    }

    companion object {

        /**
         * The tag under which FragmentGoogleAuth is added, and under which it is looked up before
         * adding it again.
         */
        private const val GOOGLE_AUTH_TAG = "GOOGLE_AUTH_TAG"

        fun create(): Fragment = FragmentPritetiaAuth()

    }

}
