/*
 * Keeps an in-memory list of export jobs, at most one per work id, and derives counts and progress
 * from each job's WorkInfo state. add and set call onDataChangedListener only when the list
 * actually changes; set swaps the entry whose id matches replaceId, or else falls back to add.
 */
package com.pritetia.mobile.companion.work

import androidx.work.WorkInfo
import java.util.UUID

object ExportWorkModel : WorkModelExtender<ExportWorkData> {
    override var onDataChangedListener: (() -> Unit)? = null
    override val dataList: MutableList<ExportWorkData> = mutableListOf()

    override fun add(data: ExportWorkData) {
        // contains relies on ExportWorkData.equals, so an entry with an already listed work id is
        // dropped without notifying.
        if (dataList.contains(data)) {
            return
        }
        dataList.add(data)
        onDataChangedListener?.invoke()
    }

    override fun set(replaceId: UUID, data: ExportWorkData) {
        val searchResult = dataList.firstOrNull { it.workInfo.id == replaceId }
        if (searchResult == null) {
            // add still rejects data whose own id is already listed, so a missed replaceId can
            // leave the list unchanged.
            add(data)
        } else {
            val index = dataList.indexOf(searchResult)
            dataList[index] = data
            onDataChangedListener?.invoke()
        }
    }

    override fun get(id: UUID): ExportWorkData? {
        return dataList.firstOrNull { it.workInfo.id == id }
    }

    override fun getAll(): List<ExportWorkData> {
        // Returns a copy, so callers can iterate while the model changes.
        return dataList.toList()
    }

    override fun isAllWorksFinished(): Boolean {
        return dataList.all { it.workInfo.state.isFinished }
    }

    override fun hasActiveWorks(): Boolean {
        return dataList.any { !it.workInfo.state.isFinished }
    }

    override fun getWorksCount(): Int {
        return dataList.size
    }

    override fun getActiveWorksCount(): Int {
        return dataList.count { !it.workInfo.state.isFinished }
    }

    override fun getCompletedWorksCount(): Int {
        return dataList.count { it.workInfo.state == WorkInfo.State.SUCCEEDED }
    }

    override fun getActiveWorks(): List<ExportWorkData> {
        return dataList.filter { !it.workInfo.state.isFinished }
    }

    override fun getOverallProgress(): Int {
        // all is true for an empty list, so no works also yields 0.
        if (isAllWorksFinished()) {
            return 0
        }

        // Only unfinished works count; two active works at 30 and 50 give 80, against a max of 2 ×
        // 100 = 200.
        return getActiveWorks().sumOf { it.workInfo.progress.getInt(WorkConstants.KEY_PROGRESS, 0) }
    }

    override fun getOverallMaxProgress(): Int {
        if (isAllWorksFinished()) {
            return 0
        }

        return getActiveWorksCount() * WorkConstants.MAX_PROGRESS_VALUE
    }
}
