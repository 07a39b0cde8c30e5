/*
 * Starts the clash service. If that returns a permission intent, it runs the intent for a result
 * and starts the service again only on RESULT_OK.
 */
package com.github.kr328.clash

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.startClashService

internal class StartClashServiceRetry(private val activity: MainActivity) {
    suspend fun run() {
        // A non-null intent means VPN permission has to be granted first
        val intent = activity.startClashService() ?: return

        // Any exception from the permission activity or the second start becomes a long toast,
        // which shows only when design is set.
        try {
            val result = activity.startActivityForResult(
                ActivityResultContracts.StartActivityForResult(),
                intent
            )
            if (result.resultCode == Activity.RESULT_OK) {
                activity.startClashService()
            }
        } catch (e: Exception) {
            activity.design?.showToast(R.string.unable_to_start_vpn, ToastDuration.Long)
        }
    }
}
