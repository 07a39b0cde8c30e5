/*
 * Closes the loading dialog, then picks one of three dialogs based on the exception's message. The
 * loading dialog is shared through a Ref holder with the show and dismiss helpers.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class StartClashErrorDialog(
    private val loadingDialog: Ref.ObjectRef<AlertDialog?>,
    private val e: Exception,
    private val activity: MainActivity
) {
    fun show(): AlertDialog {
        // 关闭加载对话框
        loadingDialog.element?.dismiss()

        // A null message becomes the fallback text, so the substring checks never see null and the
        // generic branch still has text to show.
        val errorMsg = e.message ?: "未知错误"
        // Branches are checked in order, so a message containing both phrases gets the no-plan
        // dialog.
        return when {
            errorMsg.contains("未订阅套餐") -> {
                AlertDialog.Builder(activity)
                    .setTitle("未订阅套餐")
                    .setMessage("您还没有订阅套餐，请先前往商店购买套餐后再启动节点")
                    .setPositiveButton("前往商店") { _, _ ->
                        activity.startActivity(ShopActivity::class.intent)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            // Retry goes through StartClashDelayedRestart, so startClash runs only after a
            // two-second delay and only if design is still set.
            errorMsg.contains("订阅链接生成中") -> {
                AlertDialog.Builder(activity)
                    .setTitle("订阅链接生成中")
                    .setMessage("检测到您已购买套餐，但订阅链接正在生成中...\n\n请稍等片刻后重试，或返回主页下拉刷新。")
                    .setPositiveButton("重试") { _, _ ->
                        activity.lifecycleScope.launch {
                            StartClashDelayedRestart(activity).run()
                        }
                    }
                    .setNegativeButton("返回", null)
                    .show()
            }
            else -> {
                // Any other message, including the fallback, is shown inside the generic failure
                // text, and retry starts again at once.
                AlertDialog.Builder(activity)
                    .setTitle("下载失败")
                    .setMessage("订阅配置下载失败: $errorMsg\n\n请检查网络后重试")
                    .setPositiveButton("重试") { _, _ ->
                        activity.lifecycleScope.launch {
                            StartClashRetry(activity).run()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }
}
