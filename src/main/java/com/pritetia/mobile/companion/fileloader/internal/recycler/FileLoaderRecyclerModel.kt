package com.pritetia.mobile.companion.fileloader.internal.recycler

import java.util.Observable
import java.util.Observer

/**
 * Data source for [FileLoaderRecyclerAdapter]
 */
interface FileLoaderRecyclerModel {

    /**
     * Count of the finished tasks that will not be reported in [itemCount]
     */
    val finishedWorksCount: Int

    /**
     * Count of items, not including finished works.
     */
    val itemCount: Int

    /**
     * Check if there is any active job
     * @return true if has at least one active job
     */
    fun hasActiveWorks(): Boolean

    /**
     * Get item at specific position
     * @param position is index of the item
     */
    fun getItem(position: Int): FileLoaderRecyclerData

    /**
     * Also an Observer, so a model built on java.util.Observable can deliver events through
     * update.
     */
    interface Listener : Observer {

        /**
         * Called when item is created and added to the data source
         * @param position of the item that raise the event
         */
        fun onItemAdded(position: Int) {}

        /**
         * Called when item WorkerData changes.
         * @param position of the item that raise the event
         */
        fun onItemUpdated(position: Int) {}

        /**
         * Called when job of the item is finished without interruption.
         * @param position of the item that raise the event
         */
        fun onItemCompleted(position: Int) {}

        /**
         * Called when item with given [position] is cancelled.
         * Cancelled item means job cancel from either side.
         * And cancelled task should be removed from data source
         * @see onItemStopped to distinguish the stopped item.
         * @see onItemsChanged
         */
        fun onItemCancelled(position: Int) {}

        /**
         * Called when item is stopped.
         * @param position of the item that raise the event
         */
        fun onItemStopped(position: Int) {}

        /**
         * Called when a lot of entities have changed. At this point holder should notify entire
         * data source changes.
         */
        fun onItemsChanged() {}

        /**
         * Notify listener that the data source was updated.
         * @param o source of the event
         * @param arg is Event object describing the change
         */
        override fun update(o: Observable, arg: Any) {
            // Arguments that are not Func events are ignored, as is a null argument.
            if (arg !is Func) return
            when (arg) {
                is Func.Changed -> onItemsChanged()
                is Func.Added -> onItemAdded(arg.position)
                is Func.Updated -> onItemUpdated(arg.position)
                is Func.Completed -> onItemCompleted(arg.position)
                is Func.Cancelled -> onItemCancelled(arg.position)
                is Func.Stopped -> onItemStopped(arg.position)
            }
        }

        /**
         * Each event kind is a single object, and the position is read from it when update
         * dispatches.
         */
        sealed class Func {

            object Changed : Func()
            object Added : Func()
            object Updated : Func()
            object Completed : Func()
            object Cancelled : Func()
            object Stopped : Func()

            /**
             * -1 until a position is assigned. Changed never reads it.
             */
            var position: Int = -1
        }

    }

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

}
