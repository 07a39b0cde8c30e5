/*
 * Shows a dialog on the main activity saying the plan has expired; the positive button opens the
 * shop screen and cancel only closes it.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R

// 套餐过期弹窗
fun MainActivity.expiredPlanDialog(): AlertDialog {
    // show() both displays the dialog and returns it.
    return AlertDialog.Builder(this)
        .setTitle("套餐已过期")
        .setMessage("您的套餐已过期,请前往商店重新开通")
        .setPositiveButton(R.string.go_to_store) { _, _ ->
            val intent = ShopActivity::class.intent
            startActivity(intent)
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
