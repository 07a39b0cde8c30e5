/*
 * Shows a "download failed" alert: the retry button runs the activity's startClash again in its
 * lifecycle scope with the current design, and the cancel button only closes the alert.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 显示下载失败对话框 */
internal class StartClashDownloadFailedDialogBlock(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> AlertDialog {
    override suspend fun invoke(scope: CoroutineScope): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("下载失败")
            .setMessage("订阅配置下载失败,请检查网络后重试")
            .setPositiveButton("重试") { _, _ ->
                activity.lifecycleScope.launch {
                    retryStartClash()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 再次启动 Clash */
    private suspend fun retryStartClash() {
        // The design is read at tap time; if the activity has none, the retry does nothing.
        val activityDesign = activity.design ?: return
        activity.startClash(activityDesign)
    }
}
