/*
 * Adds aggregate queries over the work records: active, completed and total counts, overall
 * progress and whether everything finished.
 */
package com.pritetia.mobile.companion.work

interface WorkModelExtender<D> : WorkModel<D> {
    fun getActiveWorks(): List<D>
    fun isAllWorksFinished(): Boolean
    fun getActiveWorksCount(): Int
    fun getCompletedWorksCount(): Int
    fun getWorksCount(): Int
    fun getOverallProgress(): Int
    fun getOverallMaxProgress(): Int

    fun hasActiveWorks(): Boolean
}
