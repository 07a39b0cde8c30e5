/*
 * Runs three requests at once (user info, subscription and plan list), writes the results into
 * AuthStorage and returns a RefreshResult. Only the user-info response decides success. A failed
 * subscription or plan response just leaves those fields null and their cached values untouched.
 * The previous expiry and balance are read from storage before being overwritten, so a
 * subscription change can be detected. Exceptions are caught and turned into failed results.
 */
package com.github.kr328.clash.data.repository

import android.content.Context
import android.util.Log
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.SubscribeInfo
import com.github.kr328.clash.data.remote.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

/**
 * 用户数据仓库
 * 负责用户信息的缓存和更新
 */
class UserRepository(private val context: Context) {

    companion object {
        private const val TAG = "UserRepository"
    }

    private val authStorage = AuthStorage(context)

    /**
     * 刷新所有用户数据
     * 静默刷新，不显示加载框
     */
    suspend fun refreshUserDataSilently(): RefreshResult = supervisorScope {
        try {
            Log.d(TAG, "📊 开始静默刷新...")
            
            // 保存旧的订阅信息用于比较
            val oldExpiredAt = authStorage.expiredAt
            // Both old values must be read before the writes further down replace them; otherwise
            // the comparison would always see equal values.
            val oldBalance = authStorage.balance
            
            // 同时请求用户信息、订阅信息、套餐列表（使用 IO 调度器）
            val userInfoDeferred = async(Dispatchers.IO) { NetworkModule.panelApi.getUserInfo() }
            val subscribeDeferred = async(Dispatchers.IO) { NetworkModule.panelApi.getSubscribe() }
            val plansDeferred = async(Dispatchers.IO) { NetworkModule.shopApi.fetchPlans() }

            // The awaits run in order. An exception from any request is rethrown at its await and
            // reaches the catch below, so one failed call fails the whole refresh even if the
            // others succeeded.
            val userInfoResponse = userInfoDeferred.await()
            val subscribeResponse = subscribeDeferred.await()
            val plansResponse = plansDeferred.await()
            
            // A code of 0 with null data also counts as failure and goes to the else branch.
            if (userInfoResponse.code == 0 && userInfoResponse.data != null) {
                val userInfo = userInfoResponse.data!!
                
                // 缓存用户信息
                authStorage.balance = userInfo.balance ?: 0.0
                // Null fields are cached as zero, so storage never holds null for these values.
                authStorage.setCommissionBalance(userInfo.commission_balance ?: 0.0)
                authStorage.expiredAt = userInfo.expired_at ?: 0L
                
                Log.d(TAG, "✅ 用户信息已更新: 余额=${userInfo.balance}, 到期=${userInfo.expired_at}")
                
                var planName: String? = null
                var subscribeInfo: SubscribeInfo? = null
                
                // 缓存订阅信息
                if (subscribeResponse.code == 0 && subscribeResponse.data != null) {
                    val subscribe = subscribeResponse.data!!
                    subscribeInfo = subscribe
                    
                    authStorage.uploadTraffic = subscribe.u ?: 0L
                    authStorage.downloadTraffic = subscribe.d ?: 0L
                    authStorage.totalTraffic = subscribe.transfer_enable ?: 0L
                    
                    // A null or empty URL keeps the previously cached subscription URL.
                    if (!subscribe.subscribe_url.isNullOrEmpty()) {
                        authStorage.subscribeUrl = subscribe.subscribe_url!!
                    }
                    
                    // 获取套餐名称（找不到时缓存为“未知套餐”）
                    planName = subscribe.plan_id?.let { planId ->
                        if (plansResponse.code == 0 && plansResponse.data != null) {
                            // Suppose plan_id is 3 and no plan in the list has id 3. Storage then
                            // gets "未知套餐", but the returned planName stays null. If the plan
                            // request failed or plan_id is null, storage is left alone.
                            val name = plansResponse.data!!.find { it.id == planId }?.name
                            authStorage.planName = name ?: "未知套餐"
                            name
                        } else null
                    }
                    
                    Log.d(TAG, "✅ 订阅信息已更新")
                }
                
                // 检测套餐是否变更(过期时间延长或余额减少)
                val newExpiredAt = userInfo.expired_at ?: 0L
                val newBalance = userInfo.balance ?: 0.0
                
                // For example, an expiry that moves from 1000 to 2000 gives true, and a balance
                // that drops from 50 to 30 gives true. If neither changes, the result is false.
                val subscribeChanged = newExpiredAt > oldExpiredAt || newBalance < oldBalance
                
                if (subscribeChanged) {
                    Log.d(TAG, "🔄 检测到套餐变更(过期延长=${newExpiredAt > oldExpiredAt}, 余额减少=${newBalance < oldBalance})")
                }
                
                RefreshResult(
                    success = true,
                    userInfo = userInfo,
                    subscribeInfo = subscribeInfo,
                    planName = planName,
                    subscriptionChanged = subscribeChanged
                )
            } else {
                // The error text carries the server code so callers can show or log it.
                RefreshResult(
                    success = false,
                    error = "获取用户信息失败: code=${userInfoResponse.code}"
                )
            }
        } catch (e: Exception) {
            // e.message may be null, so the returned error can be null even when success is false.
            Log.e(TAG, "❌ 静默刷新失败: ${e.message}", e)
            RefreshResult(
                success = false,
                error = e.message
            )
        }
    }

    /**
     * 刷新结果
     */
    data class RefreshResult(
        val success: Boolean,
        val userInfo: UserInfo? = null,
        val subscribeInfo: SubscribeInfo? = null,
        val planName: String? = null,
        val subscriptionChanged: Boolean = false,  // 套餐是否变更
        val error: String? = null
    )
}
