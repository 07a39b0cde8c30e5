package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet

// The row used by the settings pages; same parts as LargeActionLabel.
class ActionLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LargeActionLabel(context, attrs, defStyleAttr)
