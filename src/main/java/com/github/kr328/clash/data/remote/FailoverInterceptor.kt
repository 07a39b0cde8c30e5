/*
 * Retries a failed request on the next configured domain when the host fails with a DNS lookup
 * error or a timeout. intercept drives the flow: shouldFailover filters the error, getBackupHost
 * picks the next host from RemoteConfigManager, and a successful retry outside cooldown records
 * the failed host and time, advances the domain and rebuilds Retrofit. The two fields keep that
 * state across requests; inCooldown uses it to redirect without switching again, and a later
 * success from the recorded host clears it.
 */
package com.github.kr328.clash.data.remote

import android.util.Log
import com.github.kr328.clash.config.RemoteConfigManager
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 故障转移拦截器 - 监控域名失败并自动切换到备用域名
 */
class FailoverInterceptor : Interceptor {
    
    companion object {
        private const val TAG = "FailoverInterceptor"
        /**
         * Example: with a host recorded at t, a failure at t+12s is in cooldown and logs 18
         * seconds left.
         */
        private const val FAILOVER_COOLDOWN_MS = 30_000L  // 30秒冷却
    }
    
    /**
     * Set only when a backup retry succeeds outside cooldown; null means no host is marked failed.
     */
    private var lastFailedHost: String? = null
    private var failedHostTime: Long = 0L
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHost = originalRequest.url.host
        
        // Errors other than IOException, and HTTP error responses from the original host, pass
        // through with no failover.
        return try {
            // 尝试使用原始域名
            val response = chain.proceed(originalRequest)
            
            // 请求成功,检查是否需要清除故障记录
            if (response.isSuccessful && originalHost == lastFailedHost) {
                // Clearing the record also ends that host's cooldown early.
                Log.d(TAG, "✅ 域名 $originalHost 已恢复正常")
                lastFailedHost = null
                failedHostTime = 0L
            }
            
            response
        } catch (e: IOException) {
            Log.w(TAG, "❌ 请求失败 [$originalHost]: ${e.javaClass.simpleName} - ${e.message}")
            
            // 检查是否应该切换域名
            if (shouldFailover(e, originalHost)) {
                val backupHost = getBackupHost(originalHost)
                
                if (backupHost != null) {
                    Log.d(TAG, "🔄 切换到备用域名: $originalHost → $backupHost")
                    
                    // 构建新的请求 URL
                    val newUrl = originalRequest.url.newBuilder()
                        .host(backupHost)
                        .build()
                    
                    // Only the host changes; scheme, port, path and query stay from the original
                    // URL.
                    val newRequest = originalRequest.newBuilder()
                        .url(newUrl)
                        .build()
                    
                    return try {
                        // A non-successful backup response is still returned, but records nothing
                        // and switches nothing.
                        val response = chain.proceed(newRequest)
                        // 冷却中的域名已切换过,只改发到备用域名,不再重复切换
                        if (response.isSuccessful && !inCooldown(originalHost)) {
                            // 备用域名成功,记录故障状态
                            Log.d(TAG, "✅ 备用域名请求成功: $backupHost")
                            // Recording the host starts its cooldown, so later failures on it are
                            // redirected without advancing the domain again.
                            lastFailedHost = originalHost
                            failedHostTime = System.currentTimeMillis()
                            
                            // 更新 RemoteConfigManager 的当前域名索引
                            RemoteConfigManager.switchToNextDomain()
                            NetworkModule.rebuildRetrofit()
                        }
                        response
                    } catch (backupError: IOException) {
                        Log.e(TAG, "❌ 备用域名也失败: $backupHost", backupError)
                        // If the backup also throws, the caller sees the original error rather
                        // than the backup's.
                        throw e  // 抛出原始异常
                    }
                } else {
                    Log.w(TAG, "⚠️ 没有可用的备用域名")
                }
            }
            
            throw e
        }
    }
    
    /**
     * 判断是否应该切换域名
     */
    private fun shouldFailover(error: IOException, originalHost: String): Boolean {
        // 只在特定网络错误时切换
        val shouldSwitch = when (error) {
            is UnknownHostException -> true  // DNS 解析失败
            is SocketTimeoutException -> true  // 超时
            else -> false
        }
        
        // Other IOExceptions, such as a refused connection, never trigger a switch.
        if (!shouldSwitch) {
            return false
        }
        
        // 检查冷却时间 - 冷却中仍改用已知可用的备用域名
        if (inCooldown(originalHost)) {
            val elapsed = System.currentTimeMillis() - failedHostTime
            Log.d(TAG, "⏸️ 域名 $originalHost 冷却中,剩余 ${(FAILOVER_COOLDOWN_MS - elapsed) / 1000}秒")
        }
        
        // Cooldown only logs here; intercept still retries on the backup host and skips only the
        // switch itself.
        return true
    }

    /**
     * 域名刚切换过且仍在冷却时间内 - 避免频繁切换
     */
    private fun inCooldown(host: String): Boolean {
        // True only for the recorded host within 30,000 ms of failedHostTime; every other host is
        // outside cooldown.
        return host == lastFailedHost && System.currentTimeMillis() - failedHostTime < FAILOVER_COOLDOWN_MS
    }
    
    /**
     * 获取备用域名
     */
    private fun getBackupHost(originalHost: String): String? {
        // 从 RemoteConfigManager 获取域名列表
        val allDomains = RemoteConfigManager.getAllDomains()
        if (allDomains.size < 2) {
            Log.w(TAG, "⚠️ 域名列表少于2个,无法切换")
            return null
        }
        
        // 提取主机名 (去掉协议、路径和端口)
        val domains = allDomains.map { 
            it.removePrefix("https://")
              .removePrefix("http://")
              .substringBefore("/")
              .substringBefore(":")
        }
        
        // 获取原域名的索引(切换前即当前域名)
        val currentIndex = domains.indexOf(originalHost).takeIf { it >= 0 } ?: RemoteConfigManager.currentDomainIndex
        
        // 返回下一个域名
        return if (currentIndex < domains.size - 1) {
            // Example: for hosts [a, b, c], original b yields c; a host missing from the list
            // falls back to RemoteConfigManager.currentDomainIndex.
            val nextHost = domains[currentIndex + 1]
            Log.d(TAG, "📍 备用域名: ${domains[currentIndex]} → $nextHost")
            nextHost
        } else {
            // The last domain has no successor; the list does not wrap around to the first.
            Log.w(TAG, "⚠️ 已经是最后一个域名,无备用域名")
            null
        }
    }
}
