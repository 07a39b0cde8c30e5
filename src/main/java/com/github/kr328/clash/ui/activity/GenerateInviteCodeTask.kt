/*
 * Generates one invite code through the panel API on the IO dispatcher, then reports back in the
 * caller's context with a toast. When the code is 0, it waits 500 ms before the activity reloads
 * its list. Whatever the outcome, finally re-enables the generate button and restores its label.
 */
package com.github.kr328.clash.ui.activity

import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GenerateInviteCodeTask(
    private val activity: InviteActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // 使用面板接口生成邀请码
            val response = withContext(Dispatchers.IO) {
                com.github.kr328.clash.data.remote.NetworkModule.panelApi.generateInviteCode()
            }
            Log.d("InviteActivity", "生成邀请码响应: code=${response.code}, data=${response.data}, message=${response.message}")
            // Only code 0 counts as success; any other code shows the server's message.
            if (response.code == 0) {
                Toast.makeText(activity, "生成成功!", Toast.LENGTH_SHORT).show()
                // 等待500ms后刷新列表
                kotlinx.coroutines.delay(500)
                // 刷新列表
                activity.loadInviteCodes()
            } else {
                Toast.makeText(activity, "生成失败: ${response.message}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "生成失败: ${e.message}", Toast.LENGTH_SHORT).show()
            Log.e("InviteActivity", "生成邀请码异常", e)
            e.printStackTrace()
        } finally {
            activity.btnGenerateCode.isEnabled = true
            activity.btnGenerateCode.text = "生成邀请码"
        }
    }
}
