/*
 * Sets up process-wide state when the app starts: it keeps the application context and the
 * Crashlytics and Analytics instances in companion fields, then turns on collection for both. The
 * fields are lateinit with private setters, so only onCreate assigns them, and reading one before
 * that throws.
 */
package com.pritetia.mobile.companion

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // Firebase must be initialized before Firebase.crashlytics and Firebase.analytics are read
        // on the next lines.
        FirebaseApp.initializeApp(this)
        crashlytics = Firebase.crashlytics
        analytics = Firebase.analytics
        configureFirebaseModules()
    }

    private fun configureFirebaseModules() {
        crashlytics.setCrashlyticsCollectionEnabled(true)
        analytics.setAnalyticsCollectionEnabled(true)
    }

    companion object {
        lateinit var context: Context
            private set

        lateinit var crashlytics: FirebaseCrashlytics
            private set

        lateinit var analytics: FirebaseAnalytics
            private set
    }
}
