/*
 * Shows the empty state by making the hint visible and clearing any cards left from before. It
 * also shows a toast prompting the user to generate a code.
 */
package com.github.kr328.clash.ui.activity

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ShowNoInviteCodes(
    private val activity: InviteActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.tvEmptyHint.visibility = android.view.View.VISIBLE
        activity.inviteCodeListContainer.removeAllViews()
        Toast.makeText(activity, "暂无邀请码,请点击生成", Toast.LENGTH_SHORT).show()
    }
}
