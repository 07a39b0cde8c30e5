/*
 * Builds a Material card in code with an icon beside two stacked texts, which both code and layout
 * XML can set. The three properties write straight through to private child views. init lays out
 * those views and makes the card clickable and focusable. It then reads the icon, text and subtext
 * XML attributes through the same setters.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.R
import com.google.android.material.card.MaterialCardView

// A card with an icon, a title text and a smaller subtext below it.
class LargeActionCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialCardViewStyle,
) : MaterialCardView(context, attrs, defStyleAttr) {
    private val iconView = ImageView(context)
    private val textView = TextView(context).apply { textSize = 18f }
    private val subtextView = TextView(context).apply { textSize = 13f }

    var icon: Drawable?
        get() = iconView.drawable
        set(value) = iconView.setImageDrawable(value)

    var text: CharSequence?
        get() = textView.text
        set(value) { textView.text = value }

    var subtext: CharSequence?
        get() = subtextView.text
        set(value) { subtextView.text = value }

    init {
        // Sizes are in dp and converted to pixels by display density; at density 2.75 the 20 dp
        // padding becomes 55 px and the 32 dp icon 88 px.
        val density = resources.displayMetrics.density
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(textView)
            addView(subtextView)
        }
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val pad = (20 * density).toInt()
            setPadding(pad, pad, pad, pad)
            addView(iconView, LinearLayout.LayoutParams((32 * density).toInt(), (32 * density).toInt()).apply {
                marginEnd = (20 * density).toInt()
            })
            addView(texts)
        })
        // Clickable and focusable are set in code, so the card takes clicks and keyboard focus
        // whatever the XML says.
        isClickable = true
        isFocusable = true

        context.obtainStyledAttributes(attrs, R.styleable.LargeActionCard).apply {
            icon = getDrawable(R.styleable.LargeActionCard_icon)
            text = getString(R.styleable.LargeActionCard_text)
            subtext = getString(R.styleable.LargeActionCard_subtext)
            // Returns the TypedArray to the system, so all three attributes must be read before
            // this call.
            recycle()
        }
    }
}
