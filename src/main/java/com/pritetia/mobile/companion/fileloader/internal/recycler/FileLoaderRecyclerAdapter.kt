/*
 * Connects a FileLoaderRecyclerModel to a RecyclerView. The item count and the item at each row
 * come straight from the model. Every row holder gets a fresh ItemFileLoadBinding and the same
 * shared Actions. While the adapter is attached, an inner listener turns model events into item
 * notifications.
 */
package com.pritetia.mobile.companion.fileloader.internal.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritetia.mobile.companion.databinding.ItemFileLoadBinding

class FileLoaderRecyclerAdapter(
    private val recyclerModel: FileLoaderRecyclerModel,
    private val actions: FileLoaderRecyclerViewHolder.Actions,
) : RecyclerView.Adapter<FileLoaderRecyclerViewHolder>() {

    /**
     * One instance is kept, so the object removed on detach is the same one that was added on
     * attach.
     */
    private val fileLoaderRecyclerModelListener = FileLoaderRecyclerModelListener()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerModel.addListener(fileLoaderRecyclerModelListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileLoaderRecyclerViewHolder {
        return FileLoaderRecyclerViewHolder(
            viewBinding = ItemFileLoadBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            actions = actions,
        )
    }

    /**
     * The adapter position is passed to the model unchanged, so model positions must match row
     * positions.
     */
    override fun onBindViewHolder(holder: FileLoaderRecyclerViewHolder, position: Int) =
        holder.bind(recyclerModel.getItem(position))

    override fun getItemCount(): Int = recyclerModel.itemCount

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerModel.removeListener(fileLoaderRecyclerModelListener)
    }

    /**
     * Added maps to an insert. Updated, completed, cancelled and stopped all map to a change
     * carrying a fresh non-null payload, which lets the item animator reuse the holder instead of
     * cross-fading it.
     */
    private inner class FileLoaderRecyclerModelListener : FileLoaderRecyclerModel.Listener {

        override fun onItemAdded(position: Int) {
            notifyItemInserted(position)
        }

        override fun onItemUpdated(position: Int) {
            notifyItemChanged(position, Any())
        }

        override fun onItemCompleted(position: Int) {
            notifyItemChanged(position, Any())
        }

        override fun onItemCancelled(position: Int) {
            notifyItemChanged(position, Any())
        }

        override fun onItemStopped(position: Int) {
            notifyItemChanged(position, Any())
        }
    }

}
