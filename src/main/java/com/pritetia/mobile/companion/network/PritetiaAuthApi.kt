/*
 * Declares suspend Retrofit endpoints that refresh or generate JWT data and fetch the profile,
 * with each body wrapped in Response. The paths begin with a slash, so they resolve from the base
 * URL's host root.
 */
package com.pritetia.mobile.companion.network

import com.google.gson.annotations.SerializedName
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.auth.pritetia.storage.AuthData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface PritetiaAuthApi {
    @POST("/jwt/refresh")
    suspend fun refresh(
        @Body token: RefreshToken
    ): Response<AuthData>

    @GET("/jwt/generate")
    suspend fun generate(): Response<AuthData>

    @GET("/auth/profile")
    @Headers("Referer: https://id-portal.example")
    suspend fun profile(): Response<Profile>

    /**
     * Gson sends this as JSON under the key refresh_token.
     */
    data class RefreshToken(
        @SerializedName("refresh_token")
        val refreshToken: String
    )
}
