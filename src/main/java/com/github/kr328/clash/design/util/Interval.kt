/*
 * Turns an elapsed time in ms into a relative-age string, choosing the largest unit whose count is
 * at least 1.
 */
package com.github.kr328.clash.design.util

import android.content.Context
import com.github.kr328.clash.design.R
import java.util.concurrent.TimeUnit

/** How long ago, from an elapsed time in ms, e.g. "5 min ago". */
fun elapsedIntervalString(elapsed: Long, context: Context): String {
    val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed)
    val hours = TimeUnit.MILLISECONDS.toHours(elapsed)
    val days = TimeUnit.MILLISECONDS.toDays(elapsed)

    // Counts are whole units, truncated. Months count as 30 days and years as 365, so 90 days
    // gives 3 months and 400 days gives 1 year. A negative elapsed time falls into just now.
    return when {
        minutes < 1 -> context.getString(R.string.just_now)
        hours < 1 -> context.getString(R.string.format_minutes_ago, minutes)
        days < 1 -> context.getString(R.string.format_hours_ago, hours)
        days < 30 -> context.getString(R.string.format_days_ago, days)
        days < 365 -> context.getString(R.string.format_months_ago, days / 30)
        else -> context.getString(R.string.format_years_ago, days / 365)
    }
}
