/*
 * Replaces the invite list on screen by hiding the empty hint, clearing the container, then adding
 * one card per entry in list order. It returns the Int that Log.d gives for its summary line.
 */
package com.github.kr328.clash.ui.activity

import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal class ShowInviteCodeCards(
    private val activity: InviteActivity,
    private val dataList: List<com.github.kr328.clash.data.remote.InviteCodeInfo>
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        activity.tvEmptyHint.visibility = android.view.View.GONE
        activity.inviteCodeListContainer.removeAllViews()

        dataList.forEach { codeInfo ->
            activity.addInviteCodeCard(codeInfo)
        }

        return Log.d("InviteActivity", "✅ 界面已更新,显示 ${dataList.size} 个邀请码")
    }
}
