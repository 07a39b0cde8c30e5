/*
 * Closes the pending loading dialog, if one was stored, and shows an alert with the download
 * error's message and advice to retry later or sign out and back in; its only button just closes
 * it.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * 配置加载错误对话框
 * 显示用户友好的错误信息和解决建议
 */
internal class RefreshUserInfoConfigFailedDialog(
    private val loadingDialog: AtomicReference<AlertDialog?>,
    private val activity: MainActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> AlertDialog {
    override suspend fun invoke(scope: CoroutineScope): AlertDialog {
        loadingDialog.get()?.dismiss()

        return AlertDialog.Builder(activity)
            .setTitle("配置失败")
            .setMessage(
                "节点配置下载失败：${e.message}\n\n" +
                        "请稍后重试，或前往\"个人中心\"退出后重新登录。"
            )
            .setPositiveButton("知道了", null)
            .show()
    }
}
