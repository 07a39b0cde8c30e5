/*
 * Keeps the logged-in user's session and account figures in the private SharedPreferences file
 * "aebox_auth", one key per value. saveLoginInfo writes the token, auth data and admin flag, while
 * saveUserInfo and saveTrafficStat write account and traffic figures. The properties read these
 * back, falling back to null, 0 or false when a key is missing. isLoggedIn depends on both the
 * token and the auth data being non-empty, and clear wipes every key at once, which also ends the
 * login.
 */
package com.github.kr328.clash.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit

class AuthStorage(context: Context) {
    private val sp: SharedPreferences = context.getSharedPreferences("aebox_auth", Context.MODE_PRIVATE)

    /**
     * Each setter writes through the androidx edit helper, which applies the change
     * asynchronously; assigning null to a string property removes its value, so the getter returns
     * null again.
     */
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit { putString("token", value) }

    var authData: String?
        get() = sp.getString("auth_data", null)
        set(value) = sp.edit { putString("auth_data", value) }

    var userId: Int
        get() = sp.getInt("user_id", 0)
        set(value) = sp.edit { putInt("user_id", value) }

    var userEmail: String?
        get() = sp.getString("user_email", null)
        set(value) = sp.edit { putString("user_email", value) }

    /**
     * Stored as text: 12.5 is saved as "12.5" and read back as 12.5, while a missing or unparsable
     * value such as "abc" reads back as 0.0.
     */
    var balance: Double
        get() = sp.getString("balance", "0.0")?.toDoubleOrNull() ?: 0.0
        set(value) = sp.edit { putString("balance", value.toString()) }

    fun setCommissionBalance(value: Double) = sp.edit { putString("commission_balance", value.toString()) }

    var expiredAt: Long
        get() = sp.getLong("expired_at", 0L)
        set(value) = sp.edit { putLong("expired_at", value) }

    fun setUuid(value: String?) = sp.edit { putString("uuid", value) }

    var subscribeUrl: String?
        get() = sp.getString("subscribe_url", null)
        set(value) = sp.edit { putString("subscribe_url", value) }

    fun setAdmin(value: Boolean) = sp.edit { putBoolean("is_admin", value) }

    var uploadTraffic: Long
        get() = sp.getLong("upload_traffic", 0L)
        set(value) = sp.edit { putLong("upload_traffic", value) }

    var downloadTraffic: Long
        get() = sp.getLong("download_traffic", 0L)
        set(value) = sp.edit { putLong("download_traffic", value) }

    var totalTraffic: Long
        get() = sp.getLong("total_traffic", 0L)
        set(value) = sp.edit { putLong("total_traffic", value) }

    fun setSiteName(value: String?) = sp.edit { putString("site_name", value) }

    var planName: String?
        get() = sp.getString("plan_name", null)
        set(value) = sp.edit { putString("plan_name", value) }

    var needRefresh: Boolean
        get() = sp.getBoolean("need_refresh", false)
        set(value) = sp.edit { putBoolean("need_refresh", value) }

    var rememberLogin: Boolean
        get() = sp.getBoolean("remember_login", false)
        set(value) = sp.edit { putBoolean("remember_login", value) }

    fun clear() {
        Log.d("AuthStorage", "🗑️ 清除前的数据: token=${maskedToken()}, email=$userEmail, userId=$userId")
        Log.d("AuthStorage", "🗑️ 清除前SharedPreferences所有数据: ${sp.all.keys}")
        
        // commit() writes synchronously, unlike the asynchronous apply behind the property
        // setters, so the logs below and any later isLoggedIn check already see the empty file.
        sp.edit().clear().commit() // 🔥 使用commit()同步清除
        
        Log.d("AuthStorage", "🗑️ 清除后的数据: token=${maskedToken()}, email=$userEmail, userId=$userId")
        Log.d("AuthStorage", "🗑️ 清除后SharedPreferences所有数据: ${sp.all.keys}")
        Log.d("AuthStorage", "🗑️ isLoggedIn=$isLoggedIn")
    }

    // Keeps the token value itself out of the log
    private fun maskedToken(): String? = if (token == null) null else "***"

    // 内部调用clear()
    fun clearAuthData() = clear()

    /**
     * True only when both keys hold non-empty strings; a token saved without auth data still
     * counts as logged out.
     */
    val isLoggedIn: Boolean get() {
        return !token.isNullOrEmpty() && !authData.isNullOrEmpty()
    }

    fun saveLoginInfo(token: String, authData: String, isAdmin: Boolean?) {
        this.token = token
        this.authData = authData
        // A null admin flag is stored as false.
        setAdmin(isAdmin ?: false)
    }

    fun saveUserInfo(
        id: Int,
        email: String,
        balance: Double?,
        commissionBalance: Double?,
        expiredAt: Long?,
        uuid: String?
    ) {
        // Id and email always overwrite; each null optional argument leaves that stored value as
        // it was.
        this.userId = id
        this.userEmail = email
        balance?.let { this.balance = it }
        commissionBalance?.let { setCommissionBalance(it) }
        expiredAt?.let { this.expiredAt = it }
        uuid?.let { setUuid(it) }
    }

    fun saveTrafficStat(upload: Long, download: Long, total: Long) {
        this.uploadTraffic = upload
        this.downloadTraffic = download
        this.totalTraffic = total
    }

    val usedTraffic: Long get() {
        return uploadTraffic + downloadTraffic
    }

    val remainingTraffic: Long get() {
        val used = usedTraffic
        // Clamped at zero: with total 100 and used 120, the result is 0, not -20.
        return if (totalTraffic > used) totalTraffic - used else 0L
    }
    
    companion object {
    }
}
