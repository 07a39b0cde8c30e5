/*
 * Runs the first load in order: resolve the site URL, wait 300 ms, then load the invite codes.
 */
package com.github.kr328.clash.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class InitialInviteCodesLoad(
    private val activity: InviteActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.fetchSiteUrl()

        // 延迟一下再加载邀请码
        delay(300)

        activity.loadInviteCodes()
    }
}
