/*
 * Maps each request from the main screen to an action: starting or stopping the proxy service,
 * opening another screen, showing dialogs, logging out or updating subscriptions. Most branches
 * only start an activity. The status toggle and the subscription update both read clashRunning to
 * decide what to do, and the proxy-mode toggle refreshes the screen with fetch(design) right after
 * switching.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.stopClashService
import kotlinx.coroutines.launch

suspend fun MainActivity.handleRequest(request: MainDesign.Request, design: MainDesign) {
    Log.d("MainActivity", "📥 收到 MainDesign.Request: $request")
    when (request) {
        MainDesign.Request.ToggleStatus -> {
            // clashRunning picks the direction: a running service is stopped, otherwise startClash
            // is given the design to start it.
            if (clashRunning) stopClashService()
            else startClash(design)
        }
        MainDesign.Request.OpenProxy -> startActivity(ProxyActivity::class.intent)
        // These two requests take no action here.
        MainDesign.Request.OpenProfiles, MainDesign.Request.ShowMenu -> Unit
        MainDesign.Request.OpenProviders -> startActivity(ProvidersActivity::class.intent)
        MainDesign.Request.ToggleProxyMode -> {
            toggleProxyMode()
            // Refresh right after toggling so the screen reflects the new mode.
            fetch(design)
        }
        MainDesign.Request.OpenLogs -> {
            // LogcatActivity is opened only while LogcatService reports it is running; otherwise
            // LogsActivity is opened.
            if (LogcatService.running) {
                startActivity(LogcatActivity::class.intent)
            } else {
                startActivity(LogsActivity::class.intent)
            }
        }
        MainDesign.Request.OpenSettings -> startActivity(SettingsActivity::class.intent)
        MainDesign.Request.OpenShop -> startActivity(ShopActivity::class.intent)
        MainDesign.Request.OpenProfile -> startActivity(UserCenterActivity::class.intent)
        MainDesign.Request.OpenCustomerService -> {
            val intent =
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://go.crisp.chat/chat/embed/?website_id=YOUR_WEBSITE_ID")
                }
            startActivity(intent)
        }
        MainDesign.Request.OpenAnnouncement -> showAnnouncements()
        MainDesign.Request.OpenAbout -> {
            val versionName = queryAppVersionName()
            design.showAbout(versionName)
        }
        MainDesign.Request.Logout -> handleLogout()
        MainDesign.Request.UpdateSubscription -> {
            // Subscriptions are updated only while the service is stopped; otherwise the user gets
            // a toast and nothing changes.
            if (clashRunning) {
                Toast.makeText(this, "请先关闭连接后再更新节点", Toast.LENGTH_SHORT).show()
            } else {
                // Launched in lifecycleScope so the update is tied to the activity's lifecycle and
                // handleRequest returns without waiting for it.
                lifecycleScope.launch {
                    updateAllSubscriptions()
                }
            }
        }
    }
}
