/*
 * Shows a short toast with the message of the exception captured at construction, for an invite
 * list load that threw.
 */
package com.github.kr328.clash.ui.activity

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class InviteCodesLoadFailedToast(
    private val activity: InviteActivity,
    private val e: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
