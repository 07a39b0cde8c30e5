package com.github.kr328.clash

import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.stub.panel.PanelStore
import com.github.kr328.clash.util.SubscriptionImporter
import com.github.kr328.clash.util.withProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

// The profile manager behind withProfile keeps its profiles across a restart.
@RunWith(PanelTestRunner::class)
class ProfileManagerTest {
    private val app get() = ProxyUi.app
    private fun <T> call(block: suspend () -> T) = ProxyUi.call(block)
    private fun broadcasts(action: String, uuid: UUID) =
        shadowOf(app).broadcastIntents.count { it.action == action && it.getStringExtra(Intents.EXTRA_UUID) == uuid.toString() }

    @Test
    fun createCommitUpdateSetActiveDeleteSurviveRestart() {
        ServiceHost.register(app)
        val email = TestSession.newUser()
        TestSession.pay(email)
        val user = TestSession.store.user(email)
        val url = "${PanelServer.current().baseUrl}/api/v1/client/subscribe?token=${user.token}"

        // create: pending until committed; commit downloads it into the app's files.
        val uuid = call { withProfile { create(Profile.Type.Url, "Panel-a", url) } }
        val created = call { withProfile { queryByUUID(uuid) } }!!
        assertEquals(listOf(true, false, false), listOf(created.pending, created.imported, created.active))
        call { withProfile { commit(uuid, null); setActive(queryByUUID(uuid)!!) } }
        assertTrue(File(app.filesDir, "imported/$uuid/config.yaml").readText().contains("proxy-groups"))

        // A restarted service reads back what was saved; traffic and expiry come from the download.
        ServiceHost.register(app)
        val active = call { withProfile { queryActive() } }!!
        assertEquals(listOf<Any>(uuid, "Panel-a", url, true, false, true, user.transferEnable, user.expiredAt * 1000),
            listOf(active.uuid, active.name, active.source, active.imported, active.pending, active.active, active.total, active.expire))

        // update downloads again and tells the app.
        TestSession.store.addTraffic(email, 1000, 2000)
        call { withProfile { update(uuid) } }
        val updated = call { withProfile { queryByUUID(uuid) } }!!
        assertEquals(listOf(1000L, 2000L), listOf(updated.upload, updated.download))
        assertTrue(updated.updatedAt >= active.updatedAt)
        assertEquals(1, broadcasts(Intents.ACTION_PROFILE_UPDATE_COMPLETED, uuid))

        // The panel refuses the download once the plan has expired: update fails (and says so) but
        // keeps the saved profile; a new profile is left uncommitted.
        user.expiredAt = PanelStore.now() - 60
        assertTrue(runCatching { call { withProfile { update(uuid) } } }.isFailure)
        assertEquals(1, broadcasts(Intents.ACTION_PROFILE_UPDATE_FAILED, uuid))
        assertEquals(listOf(1000L, true), call { withProfile { queryByUUID(uuid) } }!!.let { listOf(it.upload, it.imported) })
        val refused = call { withProfile { create(Profile.Type.Url, "Panel-b", url) } }
        assertTrue(runCatching { call { withProfile { commit(refused, null) } } }.isFailure)
        assertEquals(listOf(true, false), call { withProfile { queryByUUID(refused) } }!!.let { listOf(it.pending, it.imported) })

        // delete: gone with its files and no longer active, also after a restart.
        call { withProfile { delete(uuid) } }
        ServiceHost.register(app)
        assertNull(call { withProfile { queryActive() } })
        assertEquals(listOf(refused), call { withProfile { queryAll() } }.map { it.uuid })
        assertFalse(File(app.filesDir, "imported/$uuid").exists())

        // Logout's cleanup answers how many panel profiles it removed.
        assertEquals(1, call { SubscriptionImporter.clearPanelProfiles(app) })
        assertEquals(emptyList<Profile>(), call { withProfile { queryAll() } })
        ServiceHost.destroyAll()
    }
}
