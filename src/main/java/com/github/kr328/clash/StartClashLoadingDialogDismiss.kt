/*
 * Closes whatever dialog the shared holder references, and does nothing when the holder is empty.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class StartClashLoadingDialogDismiss(private val loadingDialog: Ref.ObjectRef<AlertDialog?>) {
    fun dismiss() {
        loadingDialog.element?.dismiss()
    }
}
