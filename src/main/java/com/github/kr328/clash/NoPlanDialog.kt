/*
 * Shows a dialog on the main activity saying there is no plan, with title and text from string
 * resources; the positive button opens the shop screen.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R

// 无套餐弹窗
fun MainActivity.noPlanDialog(): AlertDialog {
    return AlertDialog.Builder(this)
        .setTitle(R.string.no_plan_title)
        .setMessage(R.string.no_plan_message)
        .setPositiveButton(R.string.go_to_store) { _, _ ->
            val intent = ShopActivity::class.intent
            startActivity(intent)
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
