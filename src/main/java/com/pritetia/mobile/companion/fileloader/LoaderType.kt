/*
 * Picks whether the file loader screen imports or exports files.
 */
package com.pritetia.mobile.companion.fileloader

enum class LoaderType {
    IMPORT,
    EXPORT
}
