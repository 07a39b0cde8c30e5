/*
 * Shows a short toast with the message from a failed invite fetch response. The response is
 * captured at construction, and only its message is read.
 */
package com.github.kr328.clash.ui.activity

import android.widget.Toast
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.InviteFetchResponse
import kotlinx.coroutines.CoroutineScope

internal class InviteCodesFetchFailedToast(
    private val activity: InviteActivity,
    private val response: ApiResponse<InviteFetchResponse>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "获取失败: ${response.message}", Toast.LENGTH_SHORT).show()
    }
}
