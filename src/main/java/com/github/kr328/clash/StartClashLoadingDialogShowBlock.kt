/*
 * Builds a non-cancellable loading alert and stores it in the shared reference, where the error
 * dialogs later find and dismiss it, then shows it.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** 创建并显示一个"下载中"的 loading 对话框，存到传入的引用里 */
internal class StartClashLoadingDialogShowBlock(
    private val loadingDialog: AtomicReference<AlertDialog?>,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        loadingDialog.set(
            AlertDialog.Builder(activity)
                .setTitle("节点配置中")
                .setMessage("正在下载节点配置,请稍候...")
                .setCancelable(false)
                .create()
        )
        // Returns Unit once the dialog is shown, or null if the reference has been emptied between
        // set and get.
        return loadingDialog.get()?.show()
    }
}
