/*
 * Connects the auth view to navigation: attaching a view installs its login actions, a failed
 * automatic login shows the button, and a click opens the login page and hides the button again.
 */
package com.pritetia.mobile.companion.auth.pritetia.internal

class PritetiaAuthPresenter(
        private val navigation: Navigation
) {
    private var view: PritetiaAuthViewWrapper? = null

    fun attachView(view: PritetiaAuthViewWrapper) {
        view.actions = ActionsImpl()
        this.view = view
    }

    fun detachView() {
        // Clearing the actions stops later clicks from reaching this presenter.
        view?.actions = null
        view = null
    }

    fun automaticLoginFailed() {
        view?.showLoginButton()
    }

    interface Navigation {
        fun showPritetiaLoginPage()
    }

    private inner class ActionsImpl : PritetiaAuthViewWrapper.Actions {
        override fun onLoginClicked() {
            navigation.showPritetiaLoginPage()
            view?.hideLoginButton()
        }
    }
}
