/*
 * Controls the file loader screen through one view binding. Clicks on the stop-all and
 * select-files buttons go to whatever Actions is set at that moment. The fragment calls the other
 * methods to set the header, account tips, progress text and empty-state visibility. populate
 * attaches the list adapter, and setType switches the layout between import and export.
 */
package com.pritetia.mobile.companion.fileloader.internal

import android.accounts.Account
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritetia.mobile.companion.R
import com.pritetia.mobile.companion.auth.pritetia.data.Profile
import com.pritetia.mobile.companion.databinding.FragmentFileLoaderBinding
import com.pritetia.mobile.companion.fileloader.LoaderType
import com.pritetia.mobile.companion.fileloader.internal.recycler.FileLoaderRecyclerAdapter

/**
 * Wrapper class for the file loader view.
 * It is responsible for updating the views on its own and notifying [actions] on button clicks.
 */
class FileLoaderViewWrapper(private val binding: FragmentFileLoaderBinding) {

    /**
     * Taken once from the root view and used only to format the two tip strings.
     */
    private val resources = binding.root.resources

    /**
     * Read on each click rather than captured in init, so it can be assigned after construction;
     * clicks while it is null do nothing.
     */
    var actions: Actions? = null

    init {
        binding.stopAllButton.setOnClickListener { actions?.onStopAllClicked() }
        binding.buttonSelectFiles.setOnClickListener { actions?.onSelectFileClicked() }
    }

    /**
     * Uses a vertical, non-reversed linear layout, so rows appear in the model's position order.
     */
    fun populate(recyclerAdapter: FileLoaderRecyclerAdapter) = with(binding.filesRecycler) {
        adapter = recyclerAdapter
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * IMPORT hides the select button and removes noFilesText from noFilesGroup's referenced ids.
     * Later showEmptyState and hideEmptyState calls toggle the group, so without that removal they
     * would reveal the text again.
     */
    fun setType(type: LoaderType) = when (type) {
        LoaderType.IMPORT -> {
            binding.header.setText(R.string.text_import)
            binding.buttonSelectFiles.isVisible = false
            with(binding.noFilesGroup) {
                referencedIds = referencedIds
                    .filterNot { it == binding.noFilesText.id }
                    .toIntArray()
            }
            binding.noFilesText.isInvisible = true
            Unit
        }
        LoaderType.EXPORT -> {
            binding.header.setText(R.string.text_export)
            binding.buttonSelectFiles.isVisible = true
        }
    }

    /**
     * One overload takes an Account and fills secondTip; the other takes a Profile and fills
     * firstTip, so the two can be set independently.
     */
    fun setAccountInfo(account: Account) {
        binding.secondTip.text = resources.getString(R.string.text_permission_tip, account.name)
    }


    fun setAccountInfo(profile: Profile) {
        binding.firstTip.text = resources.getString(R.string.text_login_vs_tip, profile.email)
    }

    fun setProgressText(text: String) {
        binding.progressTitle.text = text
    }

    /**
     * Uses INVISIBLE instead of GONE, so the hidden views keep their layout space and the screen
     * does not shift when the state flips.
     */
    fun showEmptyState() {
        binding.progressTitle.isInvisible = true
        binding.stopAllButton.isInvisible = true
        binding.noFilesGroup.isVisible = true
    }

    fun hideEmptyState() {
        binding.progressTitle.isVisible = true
        binding.stopAllButton.isVisible = true
        binding.noFilesGroup.isInvisible = true
    }

    fun showStopAllButton() {
        // isVisible is false for both INVISIBLE and GONE, so either hidden state leads to the
        // button being shown.
        if (binding.stopAllButton.isVisible) return
        binding.stopAllButton.isVisible = true
    }

    fun hideStopAllButton() {
        // isInvisible checks for INVISIBLE only, so a GONE button is switched to INVISIBLE here.
        if (binding.stopAllButton.isInvisible) return
        binding.stopAllButton.isInvisible = true
    }

    interface Actions {
        fun onStopAllClicked()
        fun onSelectFileClicked()
    }

}
