/*
 * Describes JSON-RPC 2.0 calls to a registry service through Retrofit: each call posts one Task,
 * and the Task's method string picks the remote operation. Gson serializes each Task by its
 * fields, so the fixed envelope, the method and the typed params all go into the body, with
 * SerializedName renaming the Drive fields to entryKey and value.
 */
package com.pritetia.mobile.companion.webregistry

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

interface WebRegistryApi {
    /**
     * All three calls post to this same path, so only the method field in the body tells the
     * server what to do.
     */
    @POST("/api/v1")
    suspend fun applyFirebaseToken(@Body task: ApplyFirebaseToken): Any

    @POST("/api/v1")
    suspend fun createEntry(@Body task: CreateEntryTask): Any

    @POST("/api/v1")
    suspend fun deleteEntry(@Body task: DeleteEntryTask): Any

    abstract class Task<T> {
        // JSON-RPC envelope fields, read only by the serializer
        private val jsonrpc = "2.0"

        private val id = "1"

        abstract val method: String
        abstract val params: T
    }

    class CreateEntryTask(override val params: Params) : Task<CreateEntryTask.Params>() {
        override val method = "createEntry"

        class Params(
            /* Google Drive file id */
            @SerializedName("entryKey")
            val fileId: String,
            /* Google Drive file name */
            @SerializedName("value")
            val fileName: String
        ) {
            /**
             * Also serialized inside params, tagging the entry as incoming.
             */
            val category = "incoming_google_drive"
        }
    }

    class DeleteEntryTask(override val params: Params) : Task<DeleteEntryTask.Params>() {
        override val method: String = "deleteEntry"

        class Params(
            /* Google Drive file id */
            @SerializedName("entryKey")
            val fileId: String
        ) {
            val category = "outgoing_google_drive"
        }
    }

    class ApplyFirebaseToken(token: String) : Task<ApplyFirebaseToken.Params>() {
        override val method: String = "subscribeFirebaseClient"
        /**
         * Built from the constructor token, so callers pass only the raw string.
         */
        override val params: Params = Params(token)

        class Params(val token: String)
    }
}
