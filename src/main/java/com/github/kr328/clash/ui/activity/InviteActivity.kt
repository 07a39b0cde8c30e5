/*
 * Shows the user's invite codes as cards built in code and lets them generate a new code or copy a
 * code's invite link. onCreate inflates the layout, binds the toolbar and views, then starts a
 * coroutine for the first load. loadInviteCodes fetches the list on the IO dispatcher and then
 * switches to Main to show cards, an empty hint, or a toast, depending on the response code,
 * whether the list is empty, or which exception was thrown. Each card's link is built from
 * cachedSiteUrl. When that is null, the link falls back to a site address derived from
 * AppConfig.currentBaseUrl. The views are lateinit, so setupViews must run before any coroutine
 * touches them.
 */
package com.github.kr328.clash.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.github.kr328.clash.R
import com.github.kr328.clash.config.AppConfig
import com.github.kr328.clash.data.remote.InviteCodeInfo
import com.github.kr328.clash.data.remote.InviteFetchResponse
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonSyntaxException

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 邀请管理页面
 *
 * 功能：
 * - 显示已有邀请码列表（卡片形式）
 * - 生成新邀请码
 * - 复制邀请链接到剪贴板
 */
class InviteActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    /**
     * Marked internal so helpers in this module can reach it. generateInviteCode disables it and
     * changes its label before starting the request.
     */
    internal lateinit var btnGenerateCode: MaterialButton
    /**
     * Cards are appended at the end, so they appear in the order addInviteCodeCard is called.
     */
    internal lateinit var inviteCodeListContainer: LinearLayout

    /** 缓存站点地址 */
    internal var cachedSiteUrl: String? = null

    companion object {
        private const val TAG = "InviteActivity"
        /** 邀请注册页面路由 */
        private const val INVITE_PAGE_PATH = "/#/register"
    }

    /**
     * Bound in setupViews. Reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var tvEmptyHint: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setupToolbar and setupViews, because their findViewById calls search
        // this layout.
        setContentView(R.layout.activity_invite)

        setupToolbar()
        // Both setup calls finish before the launch below, so every lateinit view is bound before
        // the async load can use it.
        setupViews()
        // 加载邀请码列表（包含站点地址获取）
        lifecycleScope.launch {
            // Runs in lifecycleScope with the launched scope passed in, so the work is cancelled
            // when the activity is destroyed.
            InitialInviteCodesLoad(this@InviteActivity)(this)
        }
    }

    /**
     * 设置顶部工具栏
     */
    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // Navigation icon closes the page.
            finish()
        }
    }

    /**
     * 设置视图和事件监听
     */
    private fun setupViews() {
        btnGenerateCode = findViewById(R.id.btnGenerateCode)
        inviteCodeListContainer = findViewById(R.id.inviteCodeListContainer)
        tvEmptyHint = findViewById(R.id.tvEmptyHint)

        // 生成新邀请码
        btnGenerateCode.setOnClickListener {
            generateInviteCode()
        }
    }

    /**
     * 获取站点地址（单独执行）
     */
    internal fun fetchSiteUrl() {
        // Returns at once. The work runs asynchronously in lifecycleScope, so callers cannot rely
        // on any result being ready when this returns.
        lifecycleScope.launch {
            SiteUrlFetch(this@InviteActivity)(this)
        }
    }

    /**
     * 加载邀请码列表
     */
    internal suspend fun loadInviteCodes() {
        // The whole sequence sits in one try, so a failure in the fetch or in the UI helpers ends
        // in one of the toasts below.
        try {
            Log.d(TAG, "开始获取邀请码列表...")

            // The network call runs off the main thread, and its result is handed back to this
            // coroutine's own dispatcher.
            val response = withContext(Dispatchers.IO) {
                InviteCodesFetch()(this)
            }

            // ========== 详细调试日志 ==========
            Log.d(TAG, "========== 邀请码列表响应 ==========")
            Log.d(TAG, "Response code: ${response.code}")
            Log.d(TAG, "Response message: ${response.message}")
            Log.d(TAG, "Data is null: ${response.data == null}")
            // Prints the name of the InviteFetchResponse class when data is non-null, and "null"
            // otherwise. It does not print the runtime type.
            Log.d(TAG, "Data type: ${response.data?.let { InviteFetchResponse::class.java.name }}")

            // Only code 0 counts as success. Any other code goes to the error toast with the whole
            // response.
            if (response.code == 0) {
                val inviteData = response.data
                val codes = inviteData?.codes

                Log.d(TAG, "Codes list is null: ${codes == null}")
                Log.d(TAG, "Codes list size: ${codes?.size ?: 0}")

                // Null data, a null codes list, and an empty list all take the empty branch. For
                // example, a response of code 0 with data null shows the no-codes hint.
                if (!codes.isNullOrEmpty()) {
                    Log.d(TAG, "✅ 找到 ${codes.size} 个邀请码")
                    codes.forEachIndexed { index, code ->
                        Log.d(TAG, "  [$index] code='${code.code}' id=${code.id} status=${code.status} pv=${code.pv}")
                    }

                    // 更新UI：为每个邀请码创建卡片
                    withContext(Dispatchers.Main) {
                        // View changes must happen on the main thread, hence the switch to
                        // Dispatchers.Main.
                        ShowInviteCodeCards(this@InviteActivity, codes)(this)
                    }
                } else {
                    Log.w(TAG, "⚠️ API返回成功但列表为空")
                    Log.w(TAG, "   可能原因: 1.确实没有邀请码 2.数据解析失败 3.服务器缓存")

                    // 显示"暂无邀请码"提示
                    withContext(Dispatchers.Main) {
                        ShowNoInviteCodes(this@InviteActivity)(this)
                    }
                }

            } else {
                Log.e(TAG, "❌ API返回错误: code=${response.code}, message=${response.message}")

                withContext(Dispatchers.Main) {
                    InviteCodesFetchFailedToast(this@InviteActivity, response)(this)
                }
            }

            Log.d(TAG, "====================================")

        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "❌ JSON解析失败! 可能数据格式不匹配", e)
            Log.e(TAG, "   请检查InviteCodeInfo数据类的字段是否与API返回一致")

            withContext(Dispatchers.Main) {
                InviteCodesFormatErrorToast(this@InviteActivity)(this)
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ 加载邀请码异常: ${e.javaClass.simpleName}", e)
            Log.e(TAG, "   错误信息: ${e.message}")

            withContext(Dispatchers.Main) {
                InviteCodesLoadFailedToast(this@InviteActivity, e)(this)
            }
        }
    }

    /**
     * 生成新邀请码
     */
    private fun generateInviteCode() {
        // Disabled at once so repeated taps cannot start several generation requests while one is
        // in flight.
        btnGenerateCode.isEnabled = false
        btnGenerateCode.text = "生成中..."

        lifecycleScope.launch {
            // 调用接口生成，完成后恢复按钮状态
            GenerateInviteCodeTask(this@InviteActivity)(this)
        }
    }

    /**
     * 复制邀请链接到剪贴板
     */
    private fun copyInviteLink(link: String) {
        try {
            // Any failure here, including the cast, is caught below and reported with a toast
            // instead of crashing.
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("邀请链接", link)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(
                this,
                "已复制邀请链接",
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "复制失败",
                Toast.LENGTH_SHORT
            ).show()
            Log.e(TAG, "复制失败", e)
        }
    }

    /**
     * 添加邀请码卡片
     *
     * 邀请链接 = 站点地址 + /#/register?code={邀请码}
     */
    internal fun addInviteCodeCard(codeInfo: InviteCodeInfo) {
        // 使用缓存的站点地址
        val finalSiteUrl = cachedSiteUrl ?: deriveSiteUrl(
            AppConfig.currentBaseUrl
        )
        // With the site address S and code ABC, the link is S/#/register?code=ABC. The code is
        // inserted as is.
        val inviteLink = "$finalSiteUrl$INVITE_PAGE_PATH?code=${codeInfo.code}"

        val cardView = MaterialCardView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Spacing between stacked cards. dpToPx keeps it the same physical size on every
                // screen density.
                bottomMargin = dpToPx(12)
            }
            cardElevation = 0f
            // Card radius takes a float, so the pixel int is converted.
            radius = dpToPx(16).toFloat()
            setCardBackgroundColor(Color.parseColor("#F5F5F5"))
            setContentPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }

        val contentLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // 邀请码标题
        val tvCodeLabel = TextView(this).apply {
            text = "邀请码"
            textSize = 12f
            setTextColor(Color.parseColor("#999999"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(4)
            }
        }

        // 邀请码值
        val tvCodeValue = TextView(this).apply {
            text = codeInfo.code
            textSize = 20f
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#FF6B00"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(12)
            }
        }

        // 邀请链接标题
        val tvLinkLabel = TextView(this).apply {
            text = "邀请链接"
            textSize = 12f
            setTextColor(Color.parseColor("#999999"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(4)
            }
        }

        // 邀请链接值
        val tvLinkValue = TextView(this).apply {
            text = inviteLink
            textSize = 13f
            setTextColor(Color.parseColor("#666666"))
            // A single line with middle ellipsis keeps both the site and the code visible when the
            // link is long.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.MIDDLE
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(16)
            }
        }

        // 复制按钮
        val btnCopy = MaterialButton(this).apply {
            text = "复制链接"
            textSize = 14f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF6B00"))
            cornerRadius = dpToPx(8)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(44)
            )
            setOnClickListener {
                // The link is captured when the card is built. A later change to cachedSiteUrl
                // does not update existing cards.
                copyInviteLink(inviteLink)
            }
        }

        // Order of addView is the top-to-bottom order of the card's content: label, code, label,
        // link, button.
        contentLayout.addView(tvCodeLabel)
        contentLayout.addView(tvCodeValue)
        contentLayout.addView(tvLinkLabel)
        contentLayout.addView(tvLinkValue)
        contentLayout.addView(btnCopy)

        cardView.addView(contentLayout)
        // The card becomes visible only once it is attached here. Callers must be on the main
        // thread.
        inviteCodeListContainer.addView(cardView)
    }

    /**
     * dp转px
     */
    private fun dpToPx(dp: Int): Int {
        // The toInt() call truncates. For example, at density 2.625, 12 dp gives 31.5 and becomes
        // 31 px, while 16 dp gives exactly 42.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * 从接口基础地址推导站点地址（解析失败时去掉 /api/v1 后缀）
     */
    internal fun deriveSiteUrl(baseUrl: String): String {
        return try {
            // URL throws when there is no recognised protocol, which sends the input to the string
            // fallback. The authority keeps any port, so host:8443 stays in the result.
            val url = URL(baseUrl)
            "${url.protocol}://${url.authority}"
        } catch (e: Exception) {
            // The trailing slash is stripped first, so both "…/api/v1" and "…/api/v1/" lose the
            // suffix. Only one trailing slash is removed.
            baseUrl.removeSuffix("/").removeSuffix("/api/v1")
        }
    }
}
