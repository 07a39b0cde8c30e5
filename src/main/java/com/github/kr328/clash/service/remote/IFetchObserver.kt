/*
 * Implementations receive FetchStatus updates: an Action with its args, and progress counted out
 * of max.
 */
package com.github.kr328.clash.service.remote

/** Told how a commit's download goes. */
interface IFetchObserver {
    fun updateStatus(status: FetchStatus)

    data class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) {
        enum class Action {
            FetchConfiguration, FetchProviders, Verifying
        }
    }
}
