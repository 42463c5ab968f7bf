package com.pritetia.mobile.companion

import android.net.Uri
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.workDataOf
import com.pritetia.mobile.companion.work.ExportWorkData
import com.pritetia.mobile.companion.work.ExportWorkModel
import com.pritetia.mobile.companion.work.ImportWorkData
import com.pritetia.mobile.companion.work.ImportWorkModel
import com.pritetia.mobile.companion.work.WorkConstants
import com.pritetia.mobile.companion.work.WorkDirection
import com.pritetia.mobile.companion.work.WorkLauncher
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules under the export and import lists and their notifications. */
@RunWith(RobolectricTestRunner::class)
class WorkTest {

    @Before
    fun setUp() = Host.start()

    /**
     * Each call builds a distinct RUNNING work, with a random id and the given value under
     * KEY_PROGRESS.
     */
    private fun running(progress: Int) =
        WorkInfo(UUID.randomUUID(), WorkInfo.State.RUNNING, Data.EMPTY, emptyList(), workDataOf(WorkConstants.KEY_PROGRESS to progress), 0, 0)

    @Test
    fun overallProgressOfTwoHalfDoneWorksIsHalfOfItsMaximum() {
        listOf(running(50), running(50)).forEach {
            ExportWorkModel.add(ExportWorkData(it, Uri.EMPTY))
            ImportWorkModel.add(ImportWorkData(it, "drive-id"))
        }

        // Two works at 50 each must give an overall progress of exactly half the overall maximum,
        // whatever maximum each work counts for.
        assertEquals(ExportWorkModel.getOverallMaxProgress(), 2 * ExportWorkModel.getOverallProgress())
        assertEquals(ImportWorkModel.getOverallMaxProgress(), 2 * ImportWorkModel.getOverallProgress())
    }

    @Test
    fun importWorkSetBeforeItWasAddedIsAddedOnceAndAnnounced() {
        var changes = 0
        ImportWorkModel.onDataChangedListener = { changes++ }
        val work = ImportWorkData(running(10), "drive-id")

        // The work is set under its id before add, and add must neither duplicate it nor announce
        // a second change.
        ImportWorkModel[work.workInfo.id] = work
        ImportWorkModel.add(work)

        assertEquals(1, changes)
        assertEquals(listOf(work), ImportWorkModel.getAll())
    }

    @Test
    fun cancelAllActionOfEachDirectionCancelsItsOwnWorks() {
        val context = RuntimeEnvironment.getApplication()
        for (direction in listOf(WorkDirection.EXPORT, WorkDirection.IMPORT)) {
            // savedIntent is the intent the PendingIntent wraps; its KEY_TAG extra must be the tag
            // of that same direction.
            val intent = shadowOf(WorkLauncher.createCancelAllWorkByDirectionPendingIntent(context, direction)).savedIntent
            assertEquals(direction.tag, intent.getStringExtra(WorkConstants.KEY_TAG))
        }
    }
}
