/*
 * Shows a load control that switches between a reload button, a stop button with a progress bar,
 * and a success icon, driven by the state property. Each state assignment resets or fills the bar
 * and sets the four child views through one private helper per state. Taps on the two buttons are
 * forwarded to nullable listener lambdas, which do nothing while unset.
 */
package com.pritetia.mobile.companion.progresscontrol

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.pritetia.mobile.companion.databinding.ViewProgressControlBinding

class ProgressControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * during construction.
     */
    private val binding = ViewProgressControlBinding.inflate(LayoutInflater.from(context), this, true)
    var onReloadClickedListener: (() -> Unit)? = null
    var onCancelClickedListener: (() -> Unit)? = null

    /**
     * Starts as NONE, so the first visibility comes from the layout itself. Assigning the current
     * value again changes nothing, so progress set while LOADING survives a repeated LOADING.
     */
    var state = State.NONE
        set(value) {
            when (value) {
                State.RELOAD -> {
                    if (field != value) {
                        setProgress(0)
                        setReloadState()
                    }
                }
                State.LOADING -> {
                    if (field != value) {
                        setProgress(0)
                        setLoadingState()
                    }
                }
                State.SUCCESS -> {
                    if (field != value) {
                        setProgress(binding.itemLoadProgress.max)
                        setSuccessState()
                    }
                }
                // NONE touches no view but is still stored, so the previous state applies again
                // afterwards: LOADING, NONE, LOADING resets progress to 0 twice.
                State.NONE -> {
                }
            }
            field = value
        }

    init {
        // Extend the stop button's touch area to the whole root view
        post {
            val buttonRect = Rect()
            binding.root.getHitRect(buttonRect)
            binding.root.touchDelegate = TouchDelegate(buttonRect, binding.itemStopLoadingButton)
        }

        binding.itemReloadButton.setOnClickListener { onReloadClickedListener?.invoke() }
        binding.itemStopLoadingButton.setOnClickListener { onCancelClickedListener?.invoke() }
    }

    /**
     * Writes straight to the bar with no state or range check; SUCCESS fills it by passing max.
     */
    fun setProgress(newProgress: Int) {
        binding.itemLoadProgress.progress = newProgress
    }

    private fun setReloadState() {
        binding.itemReloadButton.visibility = View.VISIBLE
        binding.itemSuccessIcon.visibility = View.INVISIBLE
        binding.itemStopLoadingButton.visibility = View.INVISIBLE
        binding.itemLoadProgress.visibility = View.INVISIBLE
    }

    private fun setLoadingState() {
        binding.itemStopLoadingButton.visibility = View.VISIBLE
        binding.itemLoadProgress.visibility = View.VISIBLE
        binding.itemReloadButton.visibility = View.INVISIBLE
        binding.itemSuccessIcon.visibility = View.INVISIBLE
    }

    private fun setSuccessState() {
        binding.itemSuccessIcon.visibility = View.VISIBLE
        binding.itemReloadButton.visibility = View.INVISIBLE
        binding.itemStopLoadingButton.visibility = View.INVISIBLE
        binding.itemLoadProgress.visibility = View.INVISIBLE
    }

    enum class State { RELOAD, LOADING, SUCCESS, NONE }
}
