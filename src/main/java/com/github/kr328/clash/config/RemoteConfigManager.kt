/*
 * Keeps an ordered list of API base URLs and an index into it, so callers can fail over from one
 * URL to the next. init stores the application context and loads any cached list from
 * SharedPreferences. getApiDomains fetches the list over HTTP on the IO dispatcher, falls back to
 * that cache, and writes a fresh list back. getCurrentApiDomainSync returns the selected entry,
 * while switchToNextDomain and resetToFirstDomain move the index and persist it. The list and
 * index are volatile state that any thread may read, and every prefs read or write is skipped
 * until init supplies a context.
 */
package com.github.kr328.clash.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

//从远程API获取域名配置,支持容灾切换

object RemoteConfigManager {

    private val gson = Gson()
    /**
     * Stays null until init runs, and while it is null getPrefs returns null.
     */
    private var context: Context? = null

    // 使用 volatile 确保线程可见性
    @Volatile
    var currentDomainIndex = 0
        private set

    @Volatile
    private var currentDomains: List<String> = emptyList()

    // OkHttpClient 用于获取远程配置
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    private fun getPrefs(): SharedPreferences? {
        return context?.getSharedPreferences("remote_config", Context.MODE_PRIVATE)
    }

    fun init(context: Context) {
        // The application context is kept instead of the passed one, so the singleton does not
        // hold a shorter-lived context.
        this.context = context.applicationContext
        currentDomains = getCachedUrls()

        if (currentDomains.isEmpty()) {
            Log.w("RemoteConfig", "⚠️ 没有缓存的域名配置,需要从远程获取")
            currentDomainIndex = 0
        } else {
            currentDomainIndex = 0
            saveDomainIndex()
            Log.d("RemoteConfig", "🔄 启动时重置为第一个域名: ${currentDomains.firstOrNull()}")
        }
    }

    /**
     * Throws until a list is loaded, either by init finding a cache or by getApiDomains. An
     * out-of-range index, such as 3 with a two-entry list, is reset to 0 in memory but not
     * persisted.
     */
    fun getCurrentApiDomainSync(): String {
        if (currentDomains.isEmpty()) {
            throw IllegalStateException("API域名未初始化,请先调用 getApiDomains() 获取远程配置")
        }

        return if (currentDomainIndex >= 0 && currentDomainIndex < currentDomains.size) {
            currentDomains[currentDomainIndex]
        } else {
            currentDomainIndex = 0
            currentDomains[0]
        }
    }

    /**
     * A non-empty remote list wins, and any fetch failure falls through to the cache. The index
     * survives while it stays in range: index 1 is kept with a new three-URL list but becomes 0
     * with a one-URL list.
     */
    suspend fun getApiDomains(): List<String> {
        return withContext(Dispatchers.IO) {
            try {
                val domains = fetchRemoteConfig()
                if (domains.isNotEmpty()) {
                    Log.d("RemoteConfig", "✅ 从远程获取配置: $domains")
                    currentDomains = domains

                    if (currentDomainIndex >= domains.size) {
                        currentDomainIndex = 0
                        saveDomainIndex()
                    }

                    saveCachedUrls(domains)
                    return@withContext domains
                }
            } catch (e: Exception) {
                Log.e("RemoteConfig", "❌ 获取远程配置失败: ${e.message}", e)
            }

            // The cache is read again from prefs rather than taken from currentDomains, so before
            // init this is empty and the call throws.
            val cachedDomains = getCachedUrls()

            if (cachedDomains.isEmpty()) {
                Log.e("RemoteConfig", "🔴 无法获取API域名配置: 远程获取失败且无本地缓存")
                throw IllegalStateException("无法获取API域名: 远程配置服务器不可用且无本地缓存")
            }

            Log.d("RemoteConfig", "⚠️ 使用缓存配置: $cachedDomains")
            currentDomains = cachedDomains

            if (currentDomainIndex >= cachedDomains.size) {
                currentDomainIndex = 0
                saveDomainIndex()
            }

            return@withContext cachedDomains
        }
    }

    /**
     * Does not wrap around: with three URLs, indexes 0 and 1 advance, while index 2 returns false
     * and the caller must reset.
     */
    fun switchToNextDomain(): Boolean {
        if (currentDomainIndex < currentDomains.size - 1) {
            currentDomainIndex++
            saveDomainIndex()
            Log.d("RemoteConfig", "🔄 切换到下一个域名 (索引: $currentDomainIndex/${currentDomains.size - 1})")
            return true
        } else {
            Log.w("RemoteConfig", "⚠️ 已经是最后一个域名,无法切换")
            return false
        }
    }

    fun resetToFirstDomain() {
        currentDomainIndex = 0
        saveDomainIndex()
        Log.d("RemoteConfig", "🔄 已重置到第一个域名")
    }

    fun getAllDomains(): List<String> = currentDomains.toList()

    /**
     * Makes a blocking network call, so it must run off the main thread, as getApiDomains does.
     */
    private fun fetchRemoteConfig(): List<String> {
        val request = Request.Builder()
            .url(System.getProperty("clash.remote_config_url", "https://api.remote-config.example/config.json"))
            .get()
            .build()

        val response = okHttpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("HTTP错误: ${response.code}")
        }

        val responseBody = response.body?.string() ?: throw Exception("响应体为空")
        Log.d("RemoteConfig", "远程配置原始数据: $responseBody")

        val configData = gson.fromJson(responseBody, RemoteConfigData::class.java)

        if (configData.urls.isEmpty()) {
            throw Exception("配置中的url列表为空")
        }

        // 过滤无效URL
        val validUrls = configData.urls.filter {
            it.startsWith("http://") || it.startsWith("https://")
        }

        if (validUrls.isEmpty()) {
            throw Exception("配置中没有有效的URL")
        }

        return validUrls
    }

    private fun saveCachedUrls(urls: List<String>) {
        // apply() writes asynchronously, and last_update is never read by this object.
        getPrefs()?.edit()?.apply {
            putString("cached_urls", gson.toJson(urls))
            putLong("last_update", System.currentTimeMillis())
            apply()
        }
    }

    private fun saveDomainIndex() {
        getPrefs()?.edit()?.apply {
            putInt("current_domain_index", currentDomainIndex)
            apply()
        }
    }

    private fun getCachedUrls(): List<String> {
        val urlsJson = getPrefs()?.getString("cached_urls", null)
        if (urlsJson != null) {
            return try {
                // Corrupt cached JSON is logged and treated as an empty cache.
                gson.fromJson(urlsJson, Array<String>::class.java).toList()
            } catch (e: Exception) {
                Log.e("RemoteConfig", "解析缓存配置失败", e)
                emptyList()
            }
        }
        return emptyList()
    }
}
