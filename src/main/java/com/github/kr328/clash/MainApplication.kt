/*
 * Prepares the network layer at process start: it loads remote config, sets the app version and an
 * auth header source, then gets the API domains.
 */
package com.github.kr328.clash

import android.app.Application
import android.util.Log
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        RemoteConfigManager.init(this)

        NetworkModule.appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: NetworkModule.appVersion
        val authStorage = AuthStorage(this)
        // A lambda, so each request reads the stored auth data as it is at that moment.
        NetworkModule.authHeaderProvider = { authStorage.authData }

        // 没有缓存的域名时先取到远程配置再继续启动；有缓存时先用缓存，后台刷新
        if (RemoteConfigManager.getAllDomains().isEmpty()) {
            // Blocks the main thread until the fetch ends, whether it succeeds or fails.
            runBlocking { fetchApiDomains() }
        } else {
            GlobalScope.launch { fetchApiDomains() }
        }
    }

    private suspend fun fetchApiDomains() {
        // A failure is logged and startup goes on; Retrofit is rebuilt only if the domains were
        // fetched.
        try {
            RemoteConfigManager.getApiDomains()
            NetworkModule.rebuildRetrofit()
        } catch (e: Exception) {
            Log.e("MainApplication", "获取API域名失败: ${e.message}", e)
        }
    }
}
