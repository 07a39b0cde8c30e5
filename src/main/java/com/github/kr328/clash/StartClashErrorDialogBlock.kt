/*
 * Closes the loading dialog and picks one of three alerts by matching text in the exception
 * message: a missing plan leads to the shop, a link still being generated offers a retry after a
 * two-second wait, and anything else offers an immediate retry. Every retry runs in the activity's
 * lifecycle scope and calls startClash with the activity's design as it is at that moment.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 显示启动失败对应的错误对话框 */
internal class StartClashErrorDialogBlock(
    private val loadingDialog: AtomicReference<AlertDialog?>,
    private val e: Exception,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> AlertDialog {
    override suspend fun invoke(scope: CoroutineScope): AlertDialog {
        loadingDialog.get()?.dismiss()

        // A null message becomes the fallback text, which contains neither keyword and so takes
        // the generic branch.
        val errorMessage = e.message ?: "未知错误"

        return when {
            // Branches are tested in order, so a message containing both phrases gets the shop
            // dialog.
            errorMessage.contains("未订阅套餐") -> {
                // 用户未订阅套餐
                AlertDialog.Builder(activity)
                    .setTitle("未订阅套餐")
                    .setMessage("您还没有订阅套餐，请先前往商店购买套餐后再启动节点")
                    .setPositiveButton("前往商店") { _, _ ->
                        activity.startActivity(ShopActivity::class.intent)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            errorMessage.contains("订阅链接生成中") -> {
                // 订阅链接正在生成
                AlertDialog.Builder(activity)
                    .setTitle("订阅链接生成中")
                    .setMessage("检测到您已购买套餐，但订阅链接正在生成中...\n\n请稍等片刻后重试，或返回主页下拉刷新。")
                    .setPositiveButton("重试") { _, _ ->
                        activity.lifecycleScope.launch {
                            retryAfterDelay()
                        }
                    }
                    .setNegativeButton("返回", null)
                    .show()
            }
            else -> {
                // 其他网络错误
                AlertDialog.Builder(activity)
                    .setTitle("下载失败")
                    .setMessage("订阅配置下载失败: ${errorMessage}\n\n请检查网络后重试")
                    .setPositiveButton("重试") { _, _ ->
                        activity.lifecycleScope.launch {
                            retryStartClashFromError()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }

    /** 等待 2 秒后再重试 */
    private suspend fun retryAfterDelay() {
        // delay suspends without blocking; if the activity's scope is cancelled during the wait,
        // the retry never starts.
        delay(2000)
        // The design is read after the wait, so if it is gone by then the retry does nothing.
        val activityDesign = activity.design ?: return
        activity.startClash(activityDesign)
    }

    /** 失败后直接再次启动（无额外延迟） */
    private suspend fun retryStartClashFromError() {
        val activityDesign = activity.design ?: return
        activity.startClash(activityDesign)
    }
}
