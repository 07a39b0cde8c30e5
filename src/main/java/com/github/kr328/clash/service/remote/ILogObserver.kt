/*
 * A fun interface, so a lambda taking one LogMessage can serve as the observer.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.LogMessage

fun interface ILogObserver {
    fun newItem(log: LogMessage)
}
