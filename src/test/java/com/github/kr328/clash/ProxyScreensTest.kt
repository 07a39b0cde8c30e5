package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** What the proxy, providers and profiles tests share: a paid user on the main screen, connected. */
object ProxyUi {
    val app get() = RuntimeEnvironment.getApplication()

    /** Runs [block] off the main thread (the service binding answers there) and waits for it. */
    fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil("service call") { result.isCompleted }
        return runBlocking { result.await() }
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(30)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * A paid user opens the main screen and taps the connect card: the panel subscription is
     * imported and made active. With [connect], a second tap starts ClashService (VPN off).
     */
    fun mainScreen(connect: Boolean): ActivityController<MainActivity> {
        ServiceHost.register(app)
        UiStore(app).enableVpn = false
        TestSession.pay(TestSession.login(app))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        waitUntil("plan refreshed") { AuthStorage(app).expiredAt > 0 }
        main.get().click(R.id.clash_status_card)
        waitUntil("subscription imported") { ShadowToast.getTextOfLatestToast() == "订阅下载完成,请再次点击连接" }
        if (connect) {
            main.get().click(R.id.clash_status_card)
            waitUntil("service running") { ServiceHost.runStartedServices(app); main.get().clashRunning }
        }
        return main
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Opens the activity [from] just started, the way the host would. */
    fun <A : Activity> open(from: Activity, cls: Class<A>): ActivityController<A> {
        var intent: Intent? = null
        // Other starts (e.g. the notification permission request) are passed over.
        waitUntil("${cls.simpleName} started") {
            intent = shadowOf(from).nextStartedActivity
            intent?.component?.className == cls.name
        }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The list's rows, laid out tall enough to show all. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun snackbar(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun finish() {
        ServiceHost.destroyAll()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

// The proxy groups (expand, select, URL test) and the providers (update one / all).
@RunWith(PanelTestRunner::class)
class ProxyScreensTest {
    private val app get() = ProxyUi.app

    @After
    fun tearDown() = ProxyUi.finish()

    @Test
    fun proxyGroupsExpandSelectFollowOnMainAndUrlTest() = with(ProxyUi) {
        val main = mainScreen(connect = true)
        val card = main.get().findViewById<View>(R.id.current_proxy_card)
        fun selected() = call { withClash { queryProxyGroup("节点选择", ProxySort.Default) } }.now
        val before = selected()
        waitUntil("current proxy on the card") { before in texts(card) }

        main.get().click(R.id.current_proxy_card)
        val opened = open(main.get(), ProxyActivity::class.java)
        main.pause().stop()
        val proxy = opened.get()
        val list = proxy.findViewById<RecyclerView>(R.id.groups_recycler_view)
        waitUntil("groups") { list.adapter!!.itemCount > 0 }

        // The first group opens expanded: its proxies (and the provider's) follow its header.
        fun rowTexts() = rows(list).map { texts(it) }
        val first = rowTexts()
        assertEquals(listOf("节点选择", "自动选择", "HK 01", "JP 01", "US 01", "DIRECT", "SG 01", "SG 02", "自动选择", "GLOBAL"),
            first.map { it[0] })
        assertEquals(listOf("节点选择", "Selector", before), first[0])

        // Expanding the url-test group closes the first; its proxies can't be picked.
        rows(list)[8].performClick()
        waitUntil("url-test group expanded") { rowTexts().size == 6 }
        val urlTestRows = rows(list)
        assertEquals(listOf("节点选择", "自动选择", "HK 01", "JP 01", "US 01", "GLOBAL"), urlTestRows.map { texts(it)[0] })
        assertFalse(urlTestRows[3].isClickable)

        // Picking a proxy of the selector goes to the engine and shows in the group's header.
        rows(list)[0].performClick()
        waitUntil("selector expanded") { rowTexts().size == 10 }
        val target = if (before == "JP 01") "US 01" else "JP 01"
        rows(list).first { texts(it).firstOrNull() == target }.performClick()
        waitUntil("selection in the header") { texts(rows(list)[0]).contains(target) }
        assertEquals(target, selected())

        // URL test fills the delays of the proxies (the stand-in's servers answer).
        proxy.click(R.id.url_test_float_view)
        val delay = Regex("\\d+ ms")
        waitUntil("delays") {
            rowTexts().filter { it.firstOrNull() in setOf("HK 01", "JP 01", "US 01", "SG 01", "SG 02") }
                .all { row -> row.any { delay.matches(it) } }
        }

        // Back: the main screen's card shows the new selection.
        proxy.click(R.id.back_button)
        assertTrue(proxy.isFinishing)
        main.restart().resume()
        waitUntil("card follows") { target in texts(card) }
    }

    @Test
    fun providersUpdateOneAndAll() = with(ProxyUi) {
        val main = mainScreen(connect = true)
        val active = call { withProfile { queryActive() } }!!
        val file = File(app.filesDir, "imported/${active.uuid}/providers/more.yaml")
        assertTrue(file.exists())
        file.setLastModified(0)

        waitUntil("providers card") { main.get().findViewById<View>(R.id.providers_label).visibility == View.VISIBLE }
        main.get().click(R.id.providers_label)
        val providers = open(main.get(), ProvidersActivity::class.java).get()
        val list = providers.findViewById<RecyclerView>(R.id.main_list)
        waitUntil("provider listed") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("more", "Proxy · HTTP · 从未更新"), texts(rows(list)[0]))

        // A tap updates that provider: it is downloaded again and the row tells so.
        rows(list)[0].performClick()
        waitUntil("updated one") { snackbar(providers) == "more 已更新" }
        waitUntil("row refreshed") { texts(rows(list)[0])[1] == "Proxy · HTTP · 刚刚" }
        assertTrue(file.lastModified() > 0)

        // The bar button updates them all.
        file.setLastModified(0)
        providers.click(R.id.update_view)
        waitUntil("updated all") { file.lastModified() > 0 && texts(rows(list)[0])[1].endsWith("刚刚") }
    }
}
