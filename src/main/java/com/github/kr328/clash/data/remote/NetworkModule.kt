/*
 * Builds one shared OkHttp client and a lazily created Retrofit instance, and hands out API
 * service proxies from it. Every request passes through the interceptors in the order they are
 * added: User-Agent, then Authorization, then failover, then the getStat debug dump, then BASIC
 * logging. The base URL is read from AppConfig.currentBaseUrl only when Retrofit is created, so
 * after the domain changes, rebuildRetrofit or resetDomain must run before newly obtained services
 * use it. Gson gets a custom deserializer for ApiResponse bodies that copes with a missing data
 * field.
 */
package com.github.kr328.clash.data.remote

import com.github.kr328.clash.config.AppConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {

    /**
     * Read on every request by userAgentInterceptor, so a new value applies from the next request
     * on.
     */
    var appVersion: String = "1.0.1"
    
    /**
     * Called once per request; returning null leaves the Authorization header off entirely.
     */
    var authHeaderProvider: () -> String? = { null }
    
    // 域名切换回调
    var onDomainSwitched: ((String, String) -> Unit)? = null

    // User-Agent 拦截器
    private val userAgentInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .header("User-Agent", "YeGuai/$appVersion (Android)")
            .build()
        // header() replaces any User-Agent the request already had rather than adding a second
        // one.
        chain.proceed(request)
    }

    // 认证拦截器
    private val authInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .apply {
                // Runs on the OkHttp call thread, so the provider must be callable from background
                // threads.
                authHeaderProvider()?.let { authHeader ->
                    header("Authorization", authHeader)
                }
            }
            .build()
        chain.proceed(request)
    }

    // 故障转移拦截器
    private val failoverInterceptor = FailoverInterceptor()

    // 日志拦截器
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // 使用 BASIC 级别，仅打印请求行和响应状态，不输出请求和响应内容
        level = HttpLoggingInterceptor.Level.BASIC
        // 不在日志中输出认证信息
        redactHeader("Authorization")
    }
    
    // 调试拦截器：打印 getStat 接口的完整响应
    private val debugInterceptor = Interceptor { chain ->
        val request = chain.request()
        // The request proceeds first, so the logged body is the response after the failover and
        // logging interceptors further down the chain.
        val response = chain.proceed(request)
        
        // 只打印 getStat 接口的响应
        if (request.url.encodedPath.contains("/user/getStat")) {
            val source = response.body?.source()
            // Buffers the whole body into memory; reading a clone of the buffer leaves the
            // original bytes for the Gson converter to read later.
            source?.request(Long.MAX_VALUE)
            val buffer = source?.buffer
            val responseBody = buffer?.clone()?.readString(Charsets.UTF_8) ?: ""
            
            android.util.Log.d("DEBUG_API", "═══════════════════════════════════════")
            android.util.Log.d("DEBUG_API", "🌐 getStat 原始响应:")
            android.util.Log.d("DEBUG_API", "   URL: ${request.url}")
            android.util.Log.d("DEBUG_API", "   Response Code: ${response.code}")
            android.util.Log.d("DEBUG_API", "   Response Body: $responseBody")
            android.util.Log.d("DEBUG_API", "═══════════════════════════════════════")
        }
        
        response
    }

    // OkHttp客户端
    private val client: OkHttpClient by lazy {
        // Application interceptors run in the order they are added, so both headers are already
        // set when failoverInterceptor receives the request.
        OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)  // 添加User-Agent
            .addInterceptor(authInterceptor)
            .addInterceptor(failoverInterceptor)  // 添加故障转移拦截器
            .addInterceptor(debugInterceptor)  // 调试拦截器
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)  // 连接超时 30 秒
            .readTimeout(30, TimeUnit.SECONDS)     // 读取超时 30 秒
            .writeTimeout(30, TimeUnit.SECONDS)    // 写入超时 30 秒
            .build()
    }

    // Gson
    private val gson: Gson by lazy {
        // The deserializer is registered for the raw ApiResponse class.
        GsonBuilder()
            .registerTypeAdapter(ApiResponse::class.java, ApiResponseDeserializer<Any>())
            .create()
    }

    // Retrofit实例
    @Volatile
    private var retrofit: Retrofit? = null

    private fun getRetrofit(): Retrofit {
        // Double-checked locking: the @Volatile field lets the fast path skip the lock, and the
        // second null check inside the lock stops two threads from both building an instance.
        return retrofit ?: synchronized(this) {
            retrofit ?: createRetrofit().also { retrofit = it }
        }
    }

    /**
     * The base URL is captured here, so Retrofit keeps using the domain that was current when this
     * ran.
     */
    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(AppConfig.currentBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    // 提供API服务
    val authApi: AuthApi get() = getRetrofit().create(AuthApi::class.java)
    /**
     * Each access creates a new proxy from the current Retrofit, so a proxy obtained before a
     * rebuild keeps the old base URL.
     */
    val panelApi: PanelApi get() = getRetrofit().create(PanelApi::class.java)
    val shopApi: com.github.kr328.clash.data.api.ShopApi get() = getRetrofit().create(com.github.kr328.clash.data.api.ShopApi::class.java)
    fun getInviteApi(): com.github.kr328.clash.data.api.InviteApiService = getRetrofit().create(com.github.kr328.clash.data.api.InviteApiService::class.java)
    
    val siteUrlApi: com.github.kr328.clash.data.api.SiteUrlApiService
        get() = getRetrofit().create(com.github.kr328.clash.data.api.SiteUrlApiService::class.java)
    
    val trafficApi: com.github.kr328.clash.data.api.TrafficApiService
        get() = getRetrofit().create(com.github.kr328.clash.data.api.TrafficApiService::class.java)

    // 重建Retrofit
    fun rebuildRetrofit() {
        synchronized(this) {
            // Locks the same monitor as getRetrofit, so the replacement cannot interleave with a
            // lazy first creation.
            retrofit = createRetrofit()
        }
    }

    /**
     * 重置域名到第一个
     */
    fun resetDomain() {
        // The domain must be reset before the rebuild, because createRetrofit reads
        // AppConfig.currentBaseUrl.
        AppConfig.resetToFirstDomain()
        rebuildRetrofit()
    }

    // 自定义反序列化器：处理API响应格式
    private class ApiResponseDeserializer<T> : JsonDeserializer<ApiResponse<T>> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ApiResponse<T> {
            // Throws if the body is not a JSON object, for example a bare array or string.
            val jsonObject = json.asJsonObject
            
            // 如果JSON中有data字段，解析data字段
            val dataElement = if (jsonObject.has("data")) {
                jsonObject.get("data")
            } else {
                // 没有data字段时，只提取code和message
                if (jsonObject.has("message")) {
                    // Without a data field, code defaults to -1; {"message":"x"} gives
                    // ApiResponse(-1, "x", null).
                    val code = if (jsonObject.has("code")) jsonObject.get("code").asInt else -1
                    val message = jsonObject.get("message").asString
                    
                    return ApiResponse(code, message, null)
                } else {
                    // 完全无法识别的格式
                    return ApiResponse(-1, "未知的响应格式", null)
                }
            }
            
            // 获取T的实际类型
            val actualType = (typeOfT as java.lang.reflect.ParameterizedType).actualTypeArguments[0]
            
            val data = try {
                // A literal "data": null yields null data while keeping the code and message.
                if (dataElement.isJsonNull) {
                    null
                } else if (dataElement.isJsonPrimitive) {
                    // 基础类型：使用context反序列化
                    context.deserialize<Any>(dataElement, actualType) as T?
                } else {
                    // 复杂类型：使用context反序列化
                    context.deserialize<T>(dataElement, actualType)
                }
            } catch (_: Exception) {
                // A data payload that fails to parse becomes null data rather than failing the
                // whole response.
                null
            }
            
            // When data is present, a missing code defaults to 0, not -1; {"data":5} gives code 0,
            // message null.
            return ApiResponse(
                code = if (jsonObject.has("code")) jsonObject.get("code").asInt else 0,
                message = if (jsonObject.has("message")) jsonObject.get("message").asString else null,
                data = data
            )
        }
    }
}
