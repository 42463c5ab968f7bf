/*
 * Token pair; Gson maps refreshToken to the JSON field refresh_token.
 */
package com.pritetia.mobile.companion.auth.pritetia.storage

import com.google.gson.annotations.SerializedName

data class AuthData(
        val token: String,
        @SerializedName("refresh_token")
        val refreshToken: String
)
