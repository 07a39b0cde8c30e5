/*
 * Reads the proxy row colours and dimensions from resources once, at construction, so every row
 * built with the same instance shares them.
 */
package com.github.kr328.clash.design.component

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.kr328.clash.design.R

/** Colours and sizes shared by every proxy row of one screen. */
class ProxyViewConfig(val context: Context) {
    val selectedBackground = ContextCompat.getColor(context, R.color.color_proxy_selected)
    val unselectedBackground = ContextCompat.getColor(context, R.color.color_proxy_unselected)
    val selectedText = ContextCompat.getColor(context, R.color.color_proxy_selected_text)
    val unselectedText = ContextCompat.getColor(context, R.color.color_proxy_unselected_text)
    val delayFailedText = ContextCompat.getColor(context, R.color.color_proxy_delay_failed)
    /**
     * The radius keeps fractional pixels, while padding is rounded to the whole pixel size that
     * setPadding needs.
     */
    val cornerRadius = context.resources.getDimension(R.dimen.proxy_card_corner_radius)
    val padding = context.resources.getDimensionPixelSize(R.dimen.proxy_layout_padding)
}
