package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

// The bar on top of a screen that holds its toolbar row.
class ActivityBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
