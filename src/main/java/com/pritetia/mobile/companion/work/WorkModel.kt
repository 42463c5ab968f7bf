/*
 * Contract for a UUID-keyed collection of work records with a callback slot for data changes.
 */
package com.pritetia.mobile.companion.work

import java.util.UUID

interface WorkModel<D> {

    var onDataChangedListener: (() -> Unit)?

    fun getAll(): List<D>
    val dataList: List<D>

    operator fun get(id: UUID): D?
    fun add(data: D)
    operator fun set(replaceId: UUID, data: D)

}
