/*
 * Dismisses the dialog held in the shared reference, doing nothing if it holds none.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

private fun dismissLoadingDialog(loadingDialog: Ref.ObjectRef<AlertDialog?>) {
    loadingDialog.element?.dismiss()
}
