/*
 * Shows a non-cancellable notice once the node config has downloaded. Confirming launches a
 * coroutine in the activity's lifecycle scope, and that coroutine runs the service start with
 * permission handling.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class StartClashConfigDoneDialog(private val activity: MainActivity) {
    fun show(): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("配置完成")
            .setMessage("节点配置下载完成,即将启动")
            .setPositiveButton("确定") { _, _ ->
                activity.lifecycleScope.launch {
                    StartClashServiceRetry(activity).run()
                }
            }
            .setCancelable(false)
            .show()
    }
}
