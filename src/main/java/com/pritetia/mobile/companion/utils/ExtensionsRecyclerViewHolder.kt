/*
 * Runs action with the holder's adapter position, skipping holders no longer bound to one.
 */
package com.pritetia.mobile.companion.utils

import androidx.recyclerview.widget.RecyclerView

inline fun RecyclerView.ViewHolder.withLegalPosition(action: (Int) -> Unit) {
    val position = adapterPosition
    if (position != RecyclerView.NO_POSITION) action(position)
}
