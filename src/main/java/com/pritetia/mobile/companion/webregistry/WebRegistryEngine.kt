/*
 * Builds the registry API once, on first access to api, and adds AuthInterceptor to its client;
 * setting the pritetia.registry.url system property overrides the default base address.
 */
package com.pritetia.mobile.companion.webregistry

import com.pritetia.mobile.companion.auth.pritetia.network.AuthInterceptor
import com.pritetia.mobile.companion.network.HttpClient

object WebRegistryEngine {
    val api: WebRegistryApi by lazy {
        HttpClient.makeApi(
            System.getProperty("pritetia.registry.url", "https://webregistry.example/"),
            WebRegistryApi::class
        ).apply {
            addInterceptor(AuthInterceptor)
        }.build()
    }
}
