package com.pritetia.mobile.companion.work

interface WorkModelExtender<D> : WorkModel<D> {
    val activeWorks: List<D>
    val isAllWorksFinished: Boolean
    val activeWorksCount: Int
    val completedWorksCount: Int
    val worksCount: Int
    val overallProgress: Int
    val overallMaxProgress: Int

    fun hasActiveWorks(): Boolean
}
