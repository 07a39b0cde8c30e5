/*
 * Shows a non-cancellable "configuration done" alert whose confirm button starts the Clash
 * service. When startClashService returns an intent, that intent is launched for a result, and the
 * service is started again only on RESULT_OK. If that launch throws, a long toast reports it
 * through the activity's design when one exists.
 */
package com.github.kr328.clash

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.startClashService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 配置完成，点击确定后启动服务 */
internal class StartClashConfigDoneDialogBlock(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> AlertDialog {
    override suspend fun invoke(scope: CoroutineScope): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("配置完成")
            .setMessage("节点配置下载完成,即将启动")
            .setPositiveButton("确定") { _, _ ->
                activity.lifecycleScope.launch {
                    startClashAfterConfig()
                }
            }
            .setCancelable(false)
            .show()
    }

    /** 启动服务；需要 VPN 授权时先请求授权，授权通过后再次启动 */
    private suspend fun startClashAfterConfig() {
        // A null result ends here with no permission step.
        val intent = activity.startClashService() ?: return

        try {
            val result = activity.startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
            if (result.resultCode == Activity.RESULT_OK) {
                activity.startClashService()
            }
        } catch (_: Exception) {
            // Without a design there is nowhere to show the toast, so the error is dropped.
            val activityDesign = activity.design ?: return
            activityDesign.showToast(R.string.unable_to_start_vpn, ToastDuration.Long)
        }
    }
}
