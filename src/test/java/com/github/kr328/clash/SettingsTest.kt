/*
 * Exercises the settings screens without the main-screen helper. Each entry of SettingsActivity
 * must start its page; turning the VPN switch off must make the second connect tap start
 * ClashService; a proxy mode picked on the override page must show on the main screen's mode card;
 * and the meta page's list editor must save a force-domain entry that its clear view then removes.
 * Views are found by a recursive predicate search and clicked through their nearest ancestor that
 * has a click listener.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.view.LargeActionCard
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.ProfileService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// The settings entries, the VPN switch, the override's mode, the sniffer list editor.
@RunWith(PanelTestRunner::class)
class SettingsTest {
    /**
     * Taken once per test instance, the same application Robolectric gives the activities and
     * services built here.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Global.init(app)
        // Clearing the Session slot first keeps a mode or force-domain left over from another test
        // from satisfying the waits below at once.
        Clash.clearOverride(Clash.OverrideSlot.Session)
    }

    @After
    fun tearDown() {
        ServiceHost.destroyAll()
        // Drains posted work after the services are destroyed so none runs into the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun entriesOpenTheirPages() {
        val settings = launch(SettingsActivity::class.java)
        val pages = listOf(
            R.string.settings_app to AppSettingsActivity::class.java,
            R.string.settings_network to NetworkSettingsActivity::class.java,
            R.string.settings_override to OverrideSettingsActivity::class.java,
            R.string.settings_meta_features to MetaFeatureSettingsActivity::class.java,
        )
        // nextStartedActivity removes the intent it returns, so each pass reads the start caused
        // by its own click; the page is then built from that intent and must show its title.
        for ((title, cls) in pages) {
            clickText(settings, app.getString(title))
            var next: Intent? = null
            waitUntil("$cls") { next = shadowOf(settings).nextStartedActivity; next != null }
            assertEquals(cls.name, next!!.component?.className)
            val page = Robolectric.buildActivity(cls, next).setup().get()
            waitUntil("$cls title") { app.getString(title) in texts(page) }
        }
    }

    @Test
    fun vpnSwitchOffMakesConnectStartClashService() {
        val network = launch(NetworkSettingsActivity::class.java)
        // The page's first SwitchCompat is taken as the VPN switch; the label click reaches it
        // through a clickable ancestor, and the store value is already saved when the click
        // returns.
        waitUntil("network page") { find(network) { it is SwitchCompat } != null }
        clickText(network, app.getString(R.string.enable_vpn))
        assertFalse((find(network) { it is SwitchCompat } as SwitchCompat).isChecked)
        assertFalse(UiStore(app).enableVpn)

        // ProfileService is registered before login so the app's bindService finds its binder.
        ServiceHost.register(app)
        val email = TestSession.login(app)
        TestSession.pay(email)
        val main = launch(MainActivity::class.java)
        // Either an expiry or a traffic total means the plan was fetched after login.
        waitUntil("plan loaded") { AuthStorage(app).expiredAt > 0 || AuthStorage(app).totalTraffic > 0 }
        val connect = main.findViewById<View>(R.id.clash_status_card)
        connect.performClick() // the first connect downloads the subscription
        waitUntil("subscription imported") { ShadowToast.getTextOfLatestToast()?.contains("请再次点击连接") == true }
        connect.performClick()
        var started: Intent? = null
        // (bindService of ProfileService is recorded as well: skip it)
        waitUntil("service started") {
            // bindService of ProfileService also lands in the started-service queue, so those
            // entries are dropped; the loop stops at the first other start or when the queue is
            // empty.
            do started = shadowOf(app).nextStartedService while (started?.component?.className == ProfileService::class.java.name)
            started != null
        }
        assertEquals(ClashService::class.java.name, started!!.component?.className)
    }

    @Test
    fun overrideModeShowsOnTheMainScreen() {
        val page = launch(OverrideSettingsActivity::class.java)
        waitUntil("override page") { find(page) { it is TextView && it.text == app.getString(R.string.proxy_mode) } != null }
        clickText(page, app.getString(R.string.proxy_mode))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 of the list (id 1, no view) is Direct in the order the inline comment gives.
        dialog.listView.performItemClick(null, 1, 1) // Not modified, Direct, Global, Rule
        waitUntil("saved") { Clash.queryOverride(Clash.OverrideSlot.Session).mode?.name == "Direct" }
        assertTrue(app.getString(R.string.direct_mode) in texts(page))

        // Only login is needed here, not pay: the mode card reads the Session override, not the
        // subscription.
        ServiceHost.register(app)
        TestSession.login(app)
        val main = launch(MainActivity::class.java)
        val card = main.findViewById<LargeActionCard>(R.id.proxy_mode_card)
        waitUntil("mode card") { card.subtext == app.getString(R.string.direct_mode) }
    }

    @Test
    fun snifferListIsEditedThenTheMetaPageIsReset() {
        val page = launch(MetaFeatureSettingsActivity::class.java)
        val forceDomain = app.getString(R.string.force_domain)
        waitUntil("meta page") { find(page) { it is TextView && it.text == forceDomain } != null }
        clickText(page, forceDomain)

        // The list editor: add an item through the new view, then OK.
        val editor = ShadowDialog.getLatestDialog()
        // new_view opens a second dialog, which is then the latest one; the editor dialog stays
        // referenced as editor.
        editor.findViewById<View>(R.id.new_view).performClick()
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        // The padding spaces are deliberate: the save check at 625 expects the bare "example.com",
        // so the editor must trim input.
        find(input.window!!.decorView) { it is EditText }!!.let { (it as EditText).setText(" example.com ") }
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the added item reach the editor's list before OK collects it.
        shadowOf(Looper.getMainLooper()).idle()
        editor.findViewById<View>(R.id.ok_view).performClick()
        waitUntil("saved") { Clash.queryOverride(Clash.OverrideSlot.Session).sniffer.forceDomain == listOf("example.com") }
        // format_elements with a count of 1 is the summary the page shows for a one-item list.
        waitUntil("summary") { app.getString(R.string.format_elements, 1) in texts(page) }

        // The clear view resets the page's fields.
        page.findViewById<View>(R.id.clear_view).performClick()
        waitUntil("reset") { Clash.queryOverride(Clash.OverrideSlot.Session).sniffer.forceDomain == null }
        waitUntil("summary reset") { app.getString(R.string.format_elements, 1) !in texts(page) }
        // The clear view resets more than the edited list: the HTTP sniff ports are null
        // afterwards as well.
        assertNull(Clash.queryOverride(Clash.OverrideSlot.Session).sniffer.sniff.http.ports)
    }

    private fun <A : Activity> launch(cls: Class<A>): A = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()

    /**
     * The matching TextView often has no listener itself, so the search climbs parents until one
     * does; if none has one, the !! fails the test.
     */
    private fun clickText(activity: Activity, text: String) {
        var view: View? = find(activity) { it is TextView && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        // The predicate always answers false, so the search visits every view and collects every
        // TextView's text, including views that are not visible (unlike ProxyUi.texts).
        find(activity) { if (it is TextView) out += it.text.toString(); false }
        return out
    }

    private fun find(activity: Activity, match: (View) -> Boolean) = find(activity.window.decorView, match)

    /**
     * Depth-first, pre-order: returns the first match in tree order, or null if none.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Same timeout as ProxyUi: up to 300 rounds of 100 ms looper time followed by a 30 ms sleep.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) = ProxyUi.waitUntil(what, condition)
}
