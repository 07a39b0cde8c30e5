/*
 * Builds a non-cancellable progress dialog and stores it in the shared holder so the dismiss and
 * error helpers can close it. It then shows the dialog.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class StartClashLoadingDialogShow(
    private val loadingDialog: Ref.ObjectRef<AlertDialog?>,
    private val activity: MainActivity
) {
    fun show() {
        loadingDialog.element = AlertDialog.Builder(activity)
            .setTitle("节点配置中")
            .setMessage("正在下载节点配置,请稍候...")
            .setCancelable(false)
            .create()
        loadingDialog.element?.show()
    }
}
