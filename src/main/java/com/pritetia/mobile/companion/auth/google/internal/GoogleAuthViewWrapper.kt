/*
 * Wraps the login screen binding and forwards login button clicks to whatever Actions is currently
 * set; while actions is null, a click is ignored.
 */
package com.pritetia.mobile.companion.auth.google.internal

import com.pritetia.mobile.companion.databinding.FragmentGoogleAuthBinding

internal class GoogleAuthViewWrapper(
    binding: FragmentGoogleAuthBinding
) {

    var actions: Actions? = null

    init {
        binding.buttonLogin
            .setOnClickListener { actions?.onLoginClicked() }
    }

    interface Actions {

        fun onLoginClicked()

    }
}
