/*
 * Switches the login screen between two states: the login button visible with a still, hidden
 * logo, or the button hidden with the logo spinning forever. The click listener forwards to
 * whatever Actions are set at the time, so clicks are ignored while none are attached.
 */
package com.pritetia.mobile.companion.auth.pritetia.internal

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.databinding.FragmentBrowserAuthBinding

class PritetiaAuthViewWrapper(
        private val binding: FragmentBrowserAuthBinding
) {
    private val rotateLogo: Animation =
            AnimationUtils.loadAnimation(binding.root.context, R.anim.rotate_logo_inf)

    var actions: Actions? = null

    init {
        binding.buttonLogin.setOnClickListener { actions?.onLoginClicked() }
        // The screen starts in the waiting state, with the spinner running.
        hideLoginButton()
    }

    interface Actions {
        fun onLoginClicked()
    }

    fun showLoginButton() {
        binding.buttonLogin.visibility = View.VISIBLE

        binding.logo.clearAnimation()
        binding.logo.visibility = View.INVISIBLE
    }

    fun hideLoginButton() {
        binding.buttonLogin.visibility = View.INVISIBLE

        binding.logo.startAnimation(rotateLogo)
        binding.logo.visibility = View.VISIBLE
    }
}
