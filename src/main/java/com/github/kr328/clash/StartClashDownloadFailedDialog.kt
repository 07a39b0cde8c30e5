/*
 * Offers a retry after a subscription download fails. The retry button calls startClash again
 * through StartClashRetry in the activity's lifecycle scope, while cancel only closes the dialog.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class StartClashDownloadFailedDialog(private val activity: MainActivity) {
    fun show(): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("下载失败")
            .setMessage("订阅配置下载失败,请检查网络后重试")
            .setPositiveButton("重试") { _, _ ->
                activity.lifecycleScope.launch {
                    StartClashRetry(activity).run()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
