/*
 * Connects the Google login view to navigation: while a view is attached, its login button click
 * calls showGoogleAuthDialog on the Navigation passed in.
 */
package com.pritetia.mobile.companion.auth.google.internal

internal class GoogleAuthPresenter(
    private val navigation: Navigation
) {

    interface Navigation {

        fun showGoogleAuthDialog()

    }

    private var view: GoogleAuthViewWrapper? = null

    fun attachView(view: GoogleAuthViewWrapper) {
        // The actions are set before the view is stored, and detachView clears both, so a click
        // after detach does nothing.
        view.actions = ActionsImpl()
        this.view = view
    }

    fun detachView() {
        view?.apply {
            actions = null
            this@GoogleAuthPresenter.view = null
        }
    }

    private inner class ActionsImpl : GoogleAuthViewWrapper.Actions {
        override fun onLoginClicked() = navigation.showGoogleAuthDialog()
    }

}
