/*
 * Shows a fixed short toast saying the invite data had the wrong format. It takes no data.
 */
package com.github.kr328.clash.ui.activity

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class InviteCodesFormatErrorToast(
    private val activity: InviteActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "数据格式错误", Toast.LENGTH_SHORT).show()
    }
}
