/*
 * Builds a horizontal row in code with an icon and a text column, set from XML through the
 * LargeActionCard attributes. The icon and subtext setters also toggle visibility, so a null icon
 * or empty subtext takes no space. init sets the sizes, a ripple background and focusability. It
 * then applies the XML attributes through those setters, so the same hiding holds from the start.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.R

// A clickable row with an icon, a text and an optional subtext.
open class LargeActionLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val iconView = ImageView(context)
    private val textView = TextView(context).apply { textSize = 16f }
    private val subtextView = TextView(context).apply { textSize = 12f }

    var icon: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
            iconView.visibility = if (value == null) GONE else VISIBLE
        }

    var text: CharSequence?
        get() = textView.text
        set(value) { textView.text = value }

    var subtext: CharSequence?
        get() = subtextView.text
        set(value) {
            subtextView.text = value
            subtextView.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }

    init {
        val density = resources.displayMetrics.density
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // dp values are converted by density: at density 3 the minimum height is 168 px, the
        // horizontal padding 48 px and the vertical padding 24 px.
        minimumHeight = (56 * density).toInt()
        val pad = (16 * density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        val size = (32 * density).toInt()
        addView(iconView, LayoutParams(size, size).apply { marginEnd = pad })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(textView)
            addView(subtextView)
        })
        val ripple = TypedValue()
        // Resolves the theme's selectableItemBackground to a resource id, so presses show the
        // theme's own pressed feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
        setBackgroundResource(ripple.resourceId)
        isClickable = true
        isFocusable = true

        context.obtainStyledAttributes(attrs, R.styleable.LargeActionCard).apply {
            icon = getDrawable(R.styleable.LargeActionCard_icon)
            // With no text attribute the row shows its contentDescription, which the View
            // constructor has already read from XML.
            text = getString(R.styleable.LargeActionCard_text) ?: contentDescription
            subtext = getString(R.styleable.LargeActionCard_subtext)
            recycle()
        }
    }
}
