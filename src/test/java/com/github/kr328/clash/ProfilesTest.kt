/*
 * Drives the profiles screen against the panel server that PanelTestRunner starts. A paid user's
 * imported profile is cloned and the original deleted, so no profile is active. The test then
 * reaches the list through the main screen's snackbar action and activates, duplicates, edits,
 * updates and deletes rows through their menus. Each step is checked both in the rows (radio
 * state, texts, progress) and in the profile service through withProfile, with ProxyUi.waitUntil
 * pumping the main looper until the asynchronous change lands.
 */
package com.github.kr328.clash

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.design.view.LargeActionLabel
import com.github.kr328.clash.util.withProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

// The profiles screen: make one active; per-row menu update / edit / duplicate / delete.
@RunWith(PanelTestRunner::class)
class ProfilesTest {
    /**
     * ProxyUi.finish destroys every service ServiceHost created and drains the main looper, so
     * each test starts from a fresh register.
     */
    @After
    fun tearDown() = ProxyUi.finish()

    private fun profiles() = ProxyUi.call { withProfile { queryAll() } }

    /**
     * Depth-first search that returns every view of type cls under view, in child order; callers
     * rely on that order, e.g. the edit dialog's EditTexts destructure as name, URL, interval.
     */
    private fun <T : View> find(view: View, cls: Class<T>): List<T> = when {
        cls.isInstance(view) -> listOf(cls.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** Opens row [index]'s menu and taps its entry [entry] (0 update, 1 edit, 2 duplicate, 3 delete). */
    private fun menu(list: RecyclerView, index: Int, entry: Int) {
        // The entry index counts LargeActionLabel views in the menu dialog's tree, so reordering
        // or adding labels there changes which action an index hits.
        ProxyUi.rows(list)[index].findViewById<View>(R.id.menu_view).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, LargeActionLabel::class.java)[entry].performClick()
    }

    @Test
    fun profilesActivateUpdateEditDuplicateDelete() = with(ProxyUi) {
        // With connect false the helper stops after the import: the profile is imported and
        // active, but ClashService is not started.
        val main = mainScreen(connect = false)
        val panel = profiles().single()
        assertTrue(panel.active && panel.imported)

        // With no profile active, connecting points the user to the profiles screen.
        ProxyUi.call { withProfile { clone(panel.uuid); delete(panel.uuid) } }
        // After the clone and delete only an inactive copy remains, so this connect tap brings up
        // the snackbar instead of connecting; its action starts ProfilesActivity, which open picks
        // up.
        main.get().click(R.id.clash_status_card)
        waitUntil("no profile toast") { snackbar(main.get()) == "未选择配置" }
        main.get().window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val screen = open(main.get(), ProfilesActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.profiles_list)
        // The checked icon radio marks the active profile; the list is read row by row in adapter
        // order.
        fun radios() = rows(list).map { it.findViewById<RadioButton>(R.id.icon_view).isChecked }
        waitUntil("listed") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(false), radios())
        // texts keeps only visible, non-empty TextView strings in tree order, so index 0 is the
        // row's name, which the clone kept.
        assertEquals(panel.name, texts(rows(list)[0])[0])

        // A tap makes it active.
        rows(list)[0].performClick()
        // The tap goes through the service, so the radio only turns on once the list is refreshed
        // from it.
        waitUntil("active") { radios() == listOf(true) }
        val profile = profiles().single()
        assertTrue(profile.active)

        // Duplicate: a second, inactive copy.
        menu(list, 0, 2)
        // From here on the test treats row 0 as the active profile and row 1 as the copy, and it
        // finds the copy by a uuid other than the active one.
        waitUntil("duplicated") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf(true, false), radios())
        val copy = profiles().single { it.uuid != profile.uuid }

        // Edit the copy: name, URL and interval go through patch and are saved.
        menu(list, 1, 1)
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        // The first three EditTexts in the dialog's tree, in order; a fourth field would not break
        // this, but reordering them would.
        val (name, url, interval) = find(edit.window!!.decorView, EditText::class.java)
        assertEquals(copy.source, url.text.toString())
        name.setText("Backup")
        url.setText(copy.source + "&flag=clash")
        interval.setText("30")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("edited") { texts(rows(list)[1]).firstOrNull() == "Backup" }
        val edited = ProxyUi.call { withProfile { queryByUUID(copy.uuid) } }!!
        assertEquals(copy.source + "&flag=clash", edited.source)
        assertEquals(TimeUnit.MINUTES.toMillis(30), edited.interval)
        // The patch downloads the profile again instead of leaving it pending, so imported stays
        // true and pending false.
        assertTrue(edited.imported && !edited.pending)

        // Update downloads the profile again; a total under 1000 bytes shows its share per mille.
        fun updatedAt() = call { withProfile { queryByUUID(profile.uuid) } }!!.updatedAt
        // updatedAt is taken before the update, and the wait at 220 needs it strictly greater.
        val old = updatedAt()
        val user = TestSession.store.userByAuth(AuthStorage(app).authData)
        // The store is locked while the user changes because the panel server reads the same store
        // when it serves the download.
        synchronized(TestSession.store) { user.transferEnable = 800; user.u = 200 }
        menu(list, 0, 0)
        waitUntil("updated") { updatedAt() > old }
        // With u at 200 of a total of 800 bytes and no download added in this test, the share is
        // 200/800 = 0.25, shown as 250 per mille.
        waitUntil("traffic share") { find(rows(list)[0], ProgressBar::class.java).single().progress == 250 }

        // Delete the copy.
        menu(list, 1, 3)
        waitUntil("deleted") { list.adapter!!.itemCount == 1 }
        assertNull(ProxyUi.call { withProfile { queryByUUID(copy.uuid) } })
        // Deleting the inactive copy leaves the active profile alone and still checked.
        assertEquals(listOf(true), radios())
    }
}
