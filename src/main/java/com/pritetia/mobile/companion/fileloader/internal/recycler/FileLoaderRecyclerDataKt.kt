@file:JvmName("FileLoaderRecyclerDataKt")

package com.pritetia.mobile.companion.fileloader.internal.recycler

import androidx.work.WorkInfo

fun FileLoaderRecyclerData.mapState(state: WorkInfo.State): FileLoaderRecyclerData.State = TODO()
