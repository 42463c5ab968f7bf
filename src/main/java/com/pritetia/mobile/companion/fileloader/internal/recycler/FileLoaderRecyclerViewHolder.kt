/*
 * Binds one file-load row to its list item view: file name, thumbnail, size, and a progress
 * control whose mode follows the work state. bind fills in the content first and then reattaches
 * the cancel and reload click handlers. These handlers pass the row's work id to the Actions given
 * at construction.
 */
package com.pritetia.mobile.companion.fileloader.internal.recycler

import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo.State.BLOCKED
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkInfo.State.SUCCEEDED
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.databinding.ItemFileLoadBinding
import com.pritetia.mobile.companion.progresscontrol.ProgressControlView
import java.util.UUID

class FileLoaderRecyclerViewHolder(
    private val viewBinding: ItemFileLoadBinding,
    private val actions: Actions
) : RecyclerView.ViewHolder(viewBinding.root) {

    fun bind(item: FileLoaderRecyclerData) {
        bindContent(item)
        bindListeners(item)
    }

    private fun bindContent(item: FileLoaderRecyclerData): Unit = viewBinding.run {
        val resources = root.context.resources

        // An empty name is shown as the ellipsis string.
        if (item.fileName.isEmpty()) {
            itemFileName.setText(R.string.text_ellipsis)
        } else {
            itemFileName.text = item.fileName
        }
        itemPic.setImageBitmap(item.fileThumbnail)
        // The size is divided by 1,000,000 before formatting, so 3,000,000 shows as 3.
        itemFileSize.text = resources.getString(
            R.string.text_file_size,
            item.fileSize / 1_000_000
        )
        progressControlView.also {
            // Covers all six WorkInfo states; only RUNNING pushes the progress value to the
            // control.
            when (item.state) {
                ENQUEUED -> it.state = ProgressControlView.State.NONE

                RUNNING -> {
                    it.state = ProgressControlView.State.LOADING
                    it.setProgress(item.progress)
                }

                SUCCEEDED -> {
                    it.state = ProgressControlView.State.SUCCESS
                }

                FAILED, BLOCKED, CANCELLED -> it.state = ProgressControlView.State.RELOAD
            }
        }
    }

    private fun bindListeners(item: FileLoaderRecyclerData) {
        // Handlers are replaced on every bind, so a recycled view reports the id of the item it
        // now shows.
        viewBinding.progressControlView.onCancelClickedListener = {
            actions.onCancelClicked(item.id)
        }

        viewBinding.progressControlView.onReloadClickedListener = {
            actions.onReloadClicked(item.id)
        }
    }

    /**
     * Callbacks receive the work id of the row whose control was tapped.
     */
    interface Actions {

        fun onCancelClicked(id: UUID)

        fun onReloadClicked(id: UUID)
    }
}
