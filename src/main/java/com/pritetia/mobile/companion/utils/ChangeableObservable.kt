package com.pritetia.mobile.companion.utils

import java.util.Observable

/**
 * [Observable] whose [notifyObservers] always reaches the observers: it marks itself changed first.
 */
class ChangeableObservable : Observable() {

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
