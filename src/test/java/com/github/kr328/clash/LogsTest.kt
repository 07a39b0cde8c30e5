package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.LogMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

// The menu's Logs, capturing the engine's log with LogcatService, the saved files.
@RunWith(PanelTestRunner::class)
class LogsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Global.init(app)
        Clash.clearOverride(Clash.OverrideSlot.Session)
    }

    @After
    fun tearDown() {
        ServiceHost.destroyAll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun captureShowsTheEngineLogThenTheFileIsListedAndDeleted() {
        ServiceHost.register(app)
        TestSession.login(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

        // Menu > Logs while nothing captures: the saved logs screen, still empty.
        val logs = launch(openLogsFromMenu(main)) as LogsActivity
        assertEquals(LogsActivity::class.java.name, logs.componentName.className)
        val files = logs.findViewById<RecyclerView>(R.id.recycler_list)
        waitUntil("log list") { files.adapter?.itemCount == 0 }

        // Start capturing: LogcatService starts, the capture screen replaces the list.
        clickText(logs, app.getString(R.string.start_capture))
        waitUntil("capture started") { logs.isFinishing }
        assertEquals(LogcatActivity::class.java.name, shadowOf(logs).nextStartedActivity.component?.className)
        assertTrue(ServiceHost.runStartedServices(app).any { it is LogcatService })
        assertTrue(LogcatService.running)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300) // the service sets its log observer on the engine (IO thread)

        // Back on the main screen the mode card makes the engine log; Logs now opens the capture.
        main.findViewById<View>(R.id.proxy_mode_card).performClick()
        val logcat = launch(openLogsFromMenu(main))
        assertEquals(LogcatActivity::class.java.name, logcat.componentName.className)
        val messages = logcat.findViewById<RecyclerView>(R.id.recycler_list)
        waitUntil("the engine's message") { texts(messages).any { it.startsWith("Mode changed to") } }
        assertTrue(texts(messages).contains(LogMessage.Level.Info.name))

        // Stop: the service is stopped and the list of saved files comes back with the capture.
        logcat.findViewById<View>(R.id.stop_view).performClick()
        waitUntil("stop") { logcat.isFinishing }
        assertEquals(LogcatService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        ServiceHost.destroyAll()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(LogcatService.running)
        val next = shadowOf(logcat).nextStartedActivity
        assertEquals(LogsActivity::class.java.name, next.component?.className)

        val saved = launch(next)
        val savedList = saved.findViewById<RecyclerView>(R.id.recycler_list)
        waitUntil("saved file listed") { savedList.adapter?.itemCount == 1 }
        assertTrue(texts(savedList).any { it.startsWith("clash-") && it.endsWith(".log") })
        val file = LogcatService.logsDir(app).listFiles()!!.single()
        assertTrue(file.readText().contains("Mode changed to"))

        // Delete all empties the list and the directory.
        saved.findViewById<View>(R.id.delete_view).performClick()
        waitUntil("deleted") { savedList.adapter?.itemCount == 0 }
        assertEquals(0, LogcatService.logsDir(app).listFiles()!!.size)
    }

    @Test
    fun readMessagesTakesOnlyWholeLines() {
        val file = File(app.filesDir, "partial.log")
        file.writeText("1000\tWarning\tfirst\n2000\tInfo\tsec")

        val (first, offset) = LogcatService.readMessages(file, 0)
        assertEquals(listOf("first"), first.map { it.message })
        assertEquals(LogMessage.Level.Warning, first[0].level)
        assertEquals(1000L, first[0].time.time)

        file.appendText("ond\tpart\n3000\tBogus\tthird\n")
        val (rest, end) = LogcatService.readMessages(file, offset)
        assertEquals(listOf("second\tpart", "third"), rest.map { it.message })
        assertEquals(LogMessage.Level.Unknown, rest[1].level)
        assertEquals(file.length(), end)
    }

    /** Opens the main screen's popup menu and picks Logs; returns the intent it started. */
    private fun openLogsFromMenu(main: MainActivity): Intent {
        main.findViewById<View>(R.id.menu_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow
        val list = find(popup.contentView) { it is ListView } as ListView
        list.performItemClick(null, 0, 0)
        var intent: Intent? = null
        waitUntil("menu's Logs") { intent = shadowOf(main).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun clickText(activity: Activity, text: String) {
        var view: View? = find(activity.window.decorView) { it is TextView && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun texts(view: View): List<String> {
        if (view is TextView) return listOf(view.text.toString())
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun waitUntil(what: String, condition: () -> Boolean) = ProxyUi.waitUntil(what, condition)
}
