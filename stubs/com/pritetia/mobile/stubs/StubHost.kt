/*
 * Starts the loopback replacements in stubs/ once per process and points the app at them through the
 * system properties that the app reads where each URL is used.
 */
package com.pritetia.mobile.stubs

object StubHost {

    val pritetia by lazy { PritetiaServer() }

    val drive by lazy { DriveServer() }

    fun start() {
        System.setProperty("pritetia.sso.url", pritetia.url)
        System.setProperty("pritetia.registry.url", pritetia.url)
        System.setProperty("google.drive.url", drive.url)
    }
}
