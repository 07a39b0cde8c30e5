/*
 * Draws one proxy row from a ProxyViewState, taking colours, sizes and the corner radius from a
 * shared ProxyViewConfig. Assigning state makes the state re-read its selection and texts, then
 * render copies them into the three text views and the rounded background.
 */
package com.github.kr328.clash.design.component

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** One proxy of a group: name and type on the left, the last delay on the right. */
class ProxyView(
    context: Context,
    private val config: ProxyViewConfig,
) : LinearLayout(context) {
    private val titleView = TextView(context).apply { textSize = 15f; maxLines = 1 }
    private val subtitleView = TextView(context).apply { textSize = 12f; maxLines = 1 }
    private val delayView = TextView(context).apply { textSize = 13f; gravity = Gravity.END }
    private val backgroundShape = GradientDrawable().apply { cornerRadius = config.cornerRadius }

    /**
     * Setting the property re-reads the proxy even when the same object is assigned again; a null
     * leaves the row as it was last drawn.
     */
    var state: ProxyViewState? = null
        set(value) {
            field = value
            value?.update(true)
            render()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Every side gets twice the configured padding, so a padding of 8 px gives 16 px on each
        // side.
        setPadding(config.padding * 2, config.padding * 2, config.padding * 2, config.padding * 2)
        background = backgroundShape

        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subtitleView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(delayView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun render() {
        val state = state ?: return
        val textColor = if (state.selected) config.selectedText else config.unselectedText

        backgroundShape.setColor(if (state.selected) config.selectedBackground else config.unselectedBackground)
        titleView.text = state.title
        subtitleView.text = state.subtitle
        delayView.text = state.delayText
        titleView.setTextColor(textColor)
        subtitleView.setTextColor(textColor)
        // Only a negative delay uses the failure colour; a zero or positive delay takes the row's
        // text colour.
        delayView.setTextColor(if (state.proxy.delay < 0) config.delayFailedText else textColor)
        isSelected = state.selected
    }
}
