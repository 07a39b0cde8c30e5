package com.github.kr328.clash.design.model

import android.graphics.drawable.Drawable

/** A provider of the active profile as one row shows it. */
class ProfileProvider(
    val name: String,
    val summary: String,
    val icon: Drawable?,
)
