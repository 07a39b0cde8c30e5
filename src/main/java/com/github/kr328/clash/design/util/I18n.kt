package com.github.kr328.clash.design.util

import android.content.Context
import com.github.kr328.clash.core.util.trafficTotal
import com.github.kr328.clash.design.R
import com.github.kr328.clash.service.model.Profile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date and/or time in the device's format; "" for null. */
fun Date?.format(context: Context, includeDate: Boolean = true, includeTime: Boolean = true): String {
    if (this == null) return ""
    val parts = mutableListOf<String>()
    if (includeDate) parts += android.text.format.DateFormat.getDateFormat(context).format(this)
    if (includeTime) parts += SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(this)
    return parts.joinToString(" ")
}

/** A time in ms as a date, e.g. an expiry "2025-01-31". */
fun Long.toDateStr(): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(this))
}

fun Long.toBytesString(): String {
    return trafficTotal()
}

/** A per-mille value as a progress bar position (0..1000). */
fun Long.toProgress(): Int {
    return coerceIn(0L, 1000L).toInt()
}

fun Profile.Type?.toString(context: Context): String {
    return when (this) {
        Profile.Type.File -> context.getString(R.string.type_file)
        Profile.Type.Url -> context.getString(R.string.type_url)
        Profile.Type.External -> context.getString(R.string.type_external)
        null -> ""
    }
}
