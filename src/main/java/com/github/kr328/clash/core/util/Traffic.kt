package com.github.kr328.clash.core.util

import java.util.Locale

/** Formats a byte count (the forwarded total) as text, e.g. "1.50 MiB". */
fun Long.trafficTotal(): String {
    val units = arrayOf("B", "KiB", "MiB", "GiB", "TiB")
    var value = this.coerceAtLeast(0).toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "${value.toLong()} ${units[0]}"
    else String.format(Locale.US, "%.2f %s", value, units[unit])
}
