/*
 * Stand-in for Play services' access tokens (play-services-auth-base), which GoogleAccountCredential asks
 * for. Play services is not on these machines: the token comes from the Google Drive replacement's token
 * endpoint (stubs/.../DriveServer), found through the system property google.drive.url.
 */
package com.google.android.gms.auth

import android.content.Context
import android.content.Intent
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object GoogleAuthUtil {

    @JvmStatic
    fun getToken(context: Context, accountName: String, scope: String): String {
        val root = System.getProperty("google.drive.url") ?: throw GoogleAuthException("Google Play services are not available")
        val connection = URL(root + "token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write("account=${URLEncoder.encode(accountName, "UTF-8")}&scope=${URLEncoder.encode(scope, "UTF-8")}".toByteArray())
        }
        if (connection.responseCode != 200) throw GoogleAuthException("No token for $accountName: ${connection.responseCode}")
        return JsonParser().parse(connection.inputStream.reader().readText()).asJsonObject["access_token"].asString
    }

    @JvmStatic
    fun clearToken(context: Context, token: String) {
        // Nothing is cached on this side
    }
}

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String?, intent: Intent?) :
    UserRecoverableAuthException(message, intent)
