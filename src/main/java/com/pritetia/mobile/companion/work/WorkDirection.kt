/*
 * Links each transfer direction to its WorkConstants tag so work can be classified by tag.
 */
package com.pritetia.mobile.companion.work

enum class WorkDirection(
    val tag: String
) {
    EXPORT(tag = WorkConstants.TAG_EXPORT),
    IMPORT(tag = WorkConstants.TAG_IMPORT),
    UNKNOWN(tag = "");

    companion object {
        fun get(tag: String): WorkDirection {
            // Any tag without an exact match yields UNKNOWN.
            return WorkDirection.values().firstOrNull { it.tag == tag } ?: UNKNOWN
        }
    }
}
