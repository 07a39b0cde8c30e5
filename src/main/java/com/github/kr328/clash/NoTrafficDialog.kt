/*
 * Shows a dialog on the main activity saying the traffic is used up; the positive button opens the
 * shop screen and cancel only closes it.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R

// 无流量弹窗
fun MainActivity.noTrafficDialog(): AlertDialog {
    // The returned dialog is already visible.
    return AlertDialog.Builder(this)
        .setTitle("流量已耗尽")
        .setMessage("您的流量已用完,请前往商店购买新套餐")
        .setPositiveButton(R.string.go_to_store) { _, _ ->
            val intent = ShopActivity::class.intent
            startActivity(intent)
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
