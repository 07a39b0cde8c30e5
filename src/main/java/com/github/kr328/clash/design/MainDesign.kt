/*
 * Drives the main screen: it inflates a data-bound layout, pushes state into that layout's binding
 * variables, and turns user actions into Request values for whoever consumes the Design base
 * class's requests channel. Every suspend setter switches to Dispatchers.Main before writing the
 * binding, so callers may invoke them from any coroutine. User actions reach request() either from
 * the popup menu built in showMenu or from layout expressions through binding.self. The binding is
 * created once at construction and holds all displayed state, so values persist until the next
 * setter call replaces them.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.util.trafficTotal
import com.github.kr328.clash.design.databinding.DesignAboutBinding
import com.github.kr328.clash.design.databinding.DesignMainBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainDesign(context: Context) : Design<MainDesign.Request>(context) {
    /**
     * Inflated with attachToRoot false, so the layout is not added to context.root here; root
     * exposes it for the base class to attach.
     */
    private val binding = DesignMainBinding.inflate(
        context.layoutInflater,
        context.root,
        false
    )

    override val root: View
        get() = binding.root

    init {
        // Lets layout expressions call methods on this object, such as request or showMenu.
        binding.self = this

        // Both status colors are resolved once at construction; the layout chooses between them
        // using clashRunning.
        binding.colorClashStarted = ContextCompat.getColor(
            context,
            R.color.color_noble_green_started
        )
        binding.colorClashStopped = ContextCompat.getColor(
            context,
            R.color.color_noble_blue_stopped
        )
    }

    suspend fun setProfileName(name: String?) {
        withContext(Dispatchers.Main) {
            binding.profileName = name
        }
    }

    suspend fun setSiteName(name: String) {
        withContext(Dispatchers.Main) {
            binding.siteName = name
        }
    }

    suspend fun setClashRunning(running: Boolean) {
        withContext(Dispatchers.Main) {
            binding.clashRunning = running
        }
    }

    suspend fun setForwarded(value: Long) {
        withContext(Dispatchers.Main) {
            // The raw byte count is formatted by trafficTotal before binding, so the layout only
            // ever receives a display string.
            binding.forwarded = value.trafficTotal()
        }
    }

    suspend fun setMode(mode: TunnelState.Mode) {
        withContext(Dispatchers.Main) {
            // Any mode other than Direct, Global or Rule falls back to the rule-mode label.
            binding.mode = when (mode) {
                TunnelState.Mode.Direct -> context.getString(R.string.direct_mode)
                TunnelState.Mode.Global -> context.getString(R.string.global_mode)
                TunnelState.Mode.Rule -> context.getString(R.string.rule_mode)
                else -> context.getString(R.string.rule_mode)
            }
        }
    }

    suspend fun setHasProviders(has: Boolean) {
        withContext(Dispatchers.Main) {
            binding.hasProviders = has
        }
    }

    suspend fun setCurrentProxy(proxy: String?) {
        withContext(Dispatchers.Main) {
            // A null proxy shows the select-node prompt instead of an empty label.
            binding.currentProxy = proxy ?: context.getString(R.string.tap_to_select_node)
        }
    }

    /**
     * 设置用户信息
     * @param name 用户名
     * @param email 邮箱（只显示 @ 之前的部分）
     * @param expireDate 到期时间
     * @param trafficUsed 已用流量
     * @param trafficTotal 总流量
     * @param trafficPercent 流量百分比
     */
    suspend fun setUserInfo(
        name: String,
        email: String?,
        expireDate: String,
        trafficUsed: String,
        trafficTotal: String,
        trafficPercent: Int
    ) {
        // These logs run on the caller's dispatcher, before the switch to the main thread, and
        // write the full email along with the other arguments.
        android.util.Log.d("DEBUG_BINDING", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        android.util.Log.d("DEBUG_BINDING", "📝 setUserInfo 被调用:")
        android.util.Log.d("DEBUG_BINDING", "   name: $name")
        android.util.Log.d("DEBUG_BINDING", "   email: $email")
        android.util.Log.d("DEBUG_BINDING", "   expireDate: $expireDate")
        android.util.Log.d("DEBUG_BINDING", "   trafficUsed: $trafficUsed")
        android.util.Log.d("DEBUG_BINDING", "   trafficTotal: $trafficTotal")
        android.util.Log.d("DEBUG_BINDING", "   trafficPercent: $trafficPercent")

        withContext(Dispatchers.Main) {
            binding.userName = name
            binding.userEmail = email?.substringBefore("@")
            binding.expireDate = expireDate
            binding.trafficUsed = trafficUsed
            binding.trafficTotal = trafficTotal
            binding.trafficPercent = trafficPercent
            
            // Reads the values back from the binding after assignment, confirming what the layout
            // will receive.
            android.util.Log.d("DEBUG_BINDING", "✅ DataBinding 已更新")
            android.util.Log.d("DEBUG_BINDING", "   binding.userName: ${binding.userName}")
            android.util.Log.d("DEBUG_BINDING", "   binding.userEmail: ${binding.userEmail}")
            android.util.Log.d("DEBUG_BINDING", "   binding.trafficUsed: ${binding.trafficUsed}")
            android.util.Log.d("DEBUG_BINDING", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }

    suspend fun showAbout(versionName: String) {
        withContext(Dispatchers.Main) {
            // A fresh About binding is inflated on each call; this local shadows the main binding
            // field.
            val binding = DesignAboutBinding.inflate(context.layoutInflater)

            binding.versionName = versionName

            // The dialog has no buttons, so the default AlertDialog dismissal is the only way to
            // close it.
            AlertDialog.Builder(context)
                .setView(binding.root)
                .show()
        }
    }

    /**
     * Does not suspend: trySend either queues the request or fails at once, and a failed request
     * is dropped with only a log line recording it.
     */
    fun request(request: Request) {
        android.util.Log.d("MainDesign", "🔔 request() 被调用: $request")
        android.util.Log.d("MainDesign", "📤 trySend 结果: ${if (requests.trySend(request).isSuccess) "成功" else "失败"}")
    }

    /**
     * Each known menu item forwards its Request and returns true to consume the click; unknown ids
     * return false so the click is not consumed.
     */
    fun showMenu(view: View) {
        PopupMenu(context, view).apply {
            menuInflater.inflate(R.menu.menu_main, menu)

            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_logs -> {
                        request(Request.OpenLogs)
                    }
                    R.id.menu_settings -> {
                        request(Request.OpenSettings)
                    }
                    R.id.menu_about -> {
                        request(Request.OpenAbout)
                    }
                    R.id.menu_logout -> {
                        request(Request.Logout)
                    }
                    else -> return@setOnMenuItemClickListener false
                }

                return@setOnMenuItemClickListener true
            }
        }.show()
    }

    /**
     * Actions sent through request for the consumer to act on; only OpenLogs, OpenSettings,
     * OpenAbout and Logout originate in showMenu, and the rest come from other callers of request.
     */
    enum class Request {
        ToggleStatus,
        OpenProxy,
        OpenProfiles,
        OpenProviders,
        OpenLogs,
        OpenSettings,
        OpenShop,
        OpenAbout,
        Logout,
        ShowMenu,
        ToggleProxyMode,  // 切换代理模式
        UpdateSubscription,  // 更新订阅配置
        OpenProfile,  // 打开个人中心
        OpenCustomerService,  // 打开客服中心
        OpenAnnouncement  // 打开公告
    }
}
