/*
 * Holds the five string fields of a drive push, built from a message's data map or from an
 * Intent's extras under the same keys. Both factories turn each missing key into an empty string,
 * so no field is null. The predicates classify the payload for the messaging service, with the
 * operation text mapped through the Operation enum.
 */
package com.pritetia.mobile.companion.push

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

data class DataPayload(
    val key: String,
    val category: String,
    val value: String,
    val valueAttached: String,
    val operation: String
) {

    fun fileId(): String {
        return key
    }

    /**
     * True only for exactly "0"; a missing value_attached counts as attached.
     */
    fun isValueNotAttached(): Boolean {
        return valueAttached == "0"
    }

    /**
     * DELETE and UNKNOWN both count here, so a missing or misspelled operation is handled the same
     * as delete.
     */
    fun isOperationNotCreate(): Boolean {
        return operation() != Operation.CREATE
    }

    fun isIncomingCategory(): Boolean {
        return category == VALUE_PAYLOAD_CATEGORY_INCOMING
    }

    private fun operation(): Operation {
        return Operation[operation]
    }

    companion object {
        private const val DATA_PAYLOAD_KEY = "key"
        private const val DATA_PAYLOAD_CATEGORY = "category"
        private const val DATA_PAYLOAD_VALUE = "value"
        private const val DATA_PAYLOAD_VALUE_ATTACHED = "value_attached"
        private const val DATA_PAYLOAD_OPERATION = "operation"
        private const val VALUE_PAYLOAD_CATEGORY_INCOMING = "incoming_google_drive"

        fun create(message: RemoteMessage): DataPayload? {
            val data = message.data
            // Only an empty data map yields null; a non-empty map that lacks some keys still
            // yields a payload.
            return if (data.isNotEmpty()) {
                DataPayload(
                    data[DATA_PAYLOAD_KEY] ?: "",
                    data[DATA_PAYLOAD_CATEGORY] ?: "",
                    data[DATA_PAYLOAD_VALUE] ?: "",
                    data[DATA_PAYLOAD_VALUE_ATTACHED] ?: "",
                    data[DATA_PAYLOAD_OPERATION] ?: ""
                )
            } else {
                null
            }
        }

        fun create(intent: Intent?): DataPayload? {
            // Null when the intent or its extras are null; a non-string extra under one of these
            // keys reads as empty.
            return intent?.extras?.let { payload ->
                DataPayload(
                    payload.getString(DATA_PAYLOAD_KEY) ?: "",
                    payload.getString(DATA_PAYLOAD_CATEGORY) ?: "",
                    payload.getString(DATA_PAYLOAD_VALUE) ?: "",
                    payload.getString(DATA_PAYLOAD_VALUE_ATTACHED) ?: "",
                    payload.getString(DATA_PAYLOAD_OPERATION) ?: ""
                )
            }
        }
    }

    enum class Operation(private val operationString: String) {
        CREATE("create"),
        DELETE("delete"),
        UNKNOWN("");

        companion object {
            operator fun get(operationString: String): Operation {
                // Matching is exact and case-sensitive, so "Create" maps to UNKNOWN.
                return values().find { it.operationString == operationString } ?: UNKNOWN
            }
        }
    }
}
