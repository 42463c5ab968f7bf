/*
 * Hosts the auth fragment and, on each resume, checks Google Play services and may start a Drive
 * file import from the current intent. onNewIntent stores each new intent, so the onResume that
 * follows reads that intent rather than the one that first launched the activity. The fragment tag
 * lets a recreated activity keep the auth fragment that is already there.
 */
package com.pritetia.mobile.companion

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pritetia.mobile.companion.auth.pritetia.FragmentPritetiaAuth
import com.pritetia.mobile.companion.push.DataPayload
import com.pritetia.mobile.companion.work.WorkLauncher

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.also {
            // After recreation the fragment manager restores the tagged fragment, so it is added
            // only when no fragment with that tag exists.
            if (it.findFragmentByTag(PRITETIA_AUTH_TAG) == null) {
                it.beginTransaction()
                    .replace(R.id.container, FragmentPritetiaAuth.create(), PRITETIA_AUTH_TAG)
                    .commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tryToMakeGooglePlayServicesAvailableIfNeeded()
        // A null payload skips the import. So does a payload with no attached value or with an
        // operation other than create.
        DataPayload.create(intent)?.also { payload ->
            if (payload.isValueNotAttached()) {
                return
            }
            if (payload.isOperationNotCreate()) {
                return
            }
            WorkLauncher.launchImportingFileFromGoogleDrive(applicationContext, payload.fileId())
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    private fun tryToMakeGooglePlayServicesAvailableIfNeeded() {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(applicationContext)
        if (status != ConnectionResult.SUCCESS) {
            // getErrorDialog returns null when there is no dialog for the status, and then nothing
            // is shown.
            availability.getErrorDialog(this, status, GOOGLE_API_ERROR_REQUEST_CODE)?.show()
        }
    }

    companion object {
        private const val PRITETIA_AUTH_TAG = "PRITETIA_AUTH_TAG"

        private const val GOOGLE_API_ERROR_REQUEST_CODE = 1
    }
}
