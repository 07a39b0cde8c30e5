/*
 * Keeps profile records in one JSON file and each imported profile's configuration in its own
 * directory, and implements IProfileManager over them. Every access goes through read or edit,
 * which take a Mutex shared by all instances and load the whole Store from disk on Dispatchers.IO.
 * edit then writes the Store back through a temp file and a rename. commit fetches and checks a
 * configuration outside the lock, then turns the record into an imported one. Changes are
 * announced by broadcasts to the app itself, and the engine reloads when the active imported
 * profile changes while it is loaded.
 */
package com.github.kr328.clash.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.sendBroadcastSelf
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Profiles kept in the app's files: profiles.json lists the imported profiles, the pending
 * (uncommitted) ones and the active uuid; each imported profile's configuration is
 * imported/<uuid>/config.yaml.
 */
class ProfileManager(private val context: Context) : IProfileManager {
    /**
     * Persisted fields of one profile; create stores interval 0 and zero counters, and fetchedWith
     * later fills upload, download, total, expire in ms and updatedAt.
     */
    private class Record(
        val uuid: String,
        val name: String,
        val type: Profile.Type,
        val source: String,
        val interval: Long,
        val upload: Long = 0,
        val download: Long = 0,
        val total: Long = 0,
        val expire: Long = 0,
        val updatedAt: Long = 0,
    ) {
        /**
         * Copies the record with new user-editable fields, keeping uuid, type and all fetched
         * counters.
         */
        fun with(name: String = this.name, source: String = this.source, interval: Long = this.interval) =
            Record(uuid, name, type, source, interval, upload, download, total, expire, updatedAt)
    }

    /**
     * Whole content of profiles.json; one uuid can sit in both lists at once, as an imported
     * version plus a pending edit.
     */
    private class Store(
        var active: String? = null,
        val imported: MutableList<Record> = mutableListOf(),
        val pending: MutableList<Record> = mutableListOf(),
    )

    private class Fetched(val text: String, val userInfo: String?)

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        /**
         * New profiles start in pending only, with no directory or configuration until commit.
         */
        edit { it.pending += Record(uuid.toString(), name, type, source, 0) }
        return uuid
    }

    override suspend fun clone(uuid: UUID): UUID {
        val newUuid = UUID.randomUUID()
        edit { store ->
            val imported = store.imported.find(uuid)
            val pending = store.pending.find(uuid)
            // Fails only when neither list has the uuid; each list that has it gets its own copy
            // under the new uuid.
            if (imported == null && pending == null) throw FileNotFoundException("profile $uuid not found")
            if (imported != null) {
                // The directory is copied inside the edit block, so if copying throws the block
                // aborts and profiles.json is not rewritten.
                dirOf(uuid).copyRecursively(dirOf(newUuid), overwrite = true)
                store.imported += imported.copyAs(newUuid)
            }
            if (pending != null) store.pending += pending.copyAs(newUuid)
        }
        changed()
        return newUuid
    }

    override suspend fun commit(uuid: UUID, observer: IFetchObserver?) {
        // Prefers the pending version, so a patched name, source or interval is what gets fetched
        // and then stored.
        val record = read { it.pending.find(uuid) ?: it.imported.find(uuid) }
            ?: throw FileNotFoundException("profile $uuid not found")

        // Fetching runs outside the lock, so other reads and edits can proceed during a slow
        // download; it works on the snapshot read above.
        val fetched = fetch(record, observer)

        edit { store ->
            store.pending.removeAll { it.uuid == record.uuid }
            store.imported.removeAll { it.uuid == record.uuid }
            store.imported += record.fetchedWith(fetched.userInfo)
        }
        changed()
        reloadIfActive(uuid)
    }

    override suspend fun release(uuid: UUID) {
        // Discards only the pending edit; an imported version and its files stay.
        edit { store -> store.pending.removeAll { it.uuid == uuid.toString() } }
        changed()
    }

    override suspend fun delete(uuid: UUID) {
        edit { store ->
            store.pending.removeAll { it.uuid == uuid.toString() }
            store.imported.removeAll { it.uuid == uuid.toString() }
            // Deleting the active profile leaves no profile active.
            if (store.active == uuid.toString()) store.active = null
            dirOf(uuid).deleteRecursively()
        }
        changed()
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) {
        edit { store ->
            val record = store.pending.find(uuid) ?: store.imported.find(uuid)
                ?: throw FileNotFoundException("profile $uuid not found")
            // Edits always land in pending, even for an imported profile, whose imported record
            // and files stay in use until commit.
            store.pending.removeAll { it.uuid == record.uuid }
            store.pending += record.with(name = name, source = source, interval = interval)
        }
        changed()
    }

    override suspend fun update(uuid: UUID) {
        try {
            // Only an imported record is fetched here; a pending edit of the same uuid is neither
            // used nor cleared.
            val record = read { it.imported.find(uuid) } ?: throw FileNotFoundException("profile $uuid not imported")
            val fetched = fetch(record, null)

            edit { store ->
                val index = store.imported.indexOfFirst { it.uuid == record.uuid }
                // The record is found again by uuid because it may have been deleted during the
                // fetch, in which case no record is stored.
                if (index >= 0) store.imported[index] = store.imported[index].fetchedWith(fetched.userInfo)
            }
        } catch (e: Exception) {
            // A failure is logged and broadcast with its message, then rethrown to the caller; the
            // completed broadcast and the reload happen only on success.
            Log.w(TAG, "update $uuid failed", e)
            context.sendBroadcastSelf(
                Intent(Intents.ACTION_PROFILE_UPDATE_FAILED)
                    .putExtra(Intents.EXTRA_UUID, uuid.toString())
                    .putExtra(Intents.EXTRA_FAIL_REASON, e.message)
            )
            throw e
        }
        context.sendBroadcastSelf(
            Intent(Intents.ACTION_PROFILE_UPDATE_COMPLETED).putExtra(Intents.EXTRA_UUID, uuid.toString())
        )
        reloadIfActive(uuid)
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? {
        return read { it.profile(uuid.toString()) }
    }

    /**
     * Lists each uuid once even when it is both imported and pending: imported uuids come first,
     * in stored order, then pending-only ones.
     */
    override suspend fun queryAll(): List<Profile> {
        return read { store ->
            (store.imported.map { it.uuid } + store.pending.map { it.uuid })
                .distinct()
                .mapNotNull { store.profile(it) }
        }
    }

    override suspend fun queryActive(): Profile? {
        return read { store -> store.active?.let { store.profile(it) } }
    }

    override suspend fun setActive(profile: Profile) {
        edit { store ->
            val id = profile.uuid.toString()
            // Either list counts, so a pending-only profile can be made active; reloadIfActive
            // then skips it until it is imported.
            if (store.imported.none { it.uuid == id } && store.pending.none { it.uuid == id })
                throw FileNotFoundException("profile ${profile.uuid} not found")
            store.active = id
        }
        changed()
        reloadIfActive(profile.uuid)
    }

    /** Loads the active profile into the engine while a proxy service runs. */
    private suspend fun reloadIfActive(uuid: UUID) {
        // Returns early with no engine loaded, and also when the active profile is another uuid or
        // has no imported record, since only an imported profile has a directory to load.
        if (!Clash.loaded) return
        if (queryActive()?.takeIf { it.imported }?.uuid != uuid) return

        withContext(Dispatchers.IO) { Clash.load(dirOf(uuid)) }
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED).putExtra(Intents.EXTRA_UUID, uuid.toString()))
    }

    private fun changed() {
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED))
    }

    /** Downloads (Url) or reads (File, External) the configuration, checks it and saves it. */
    private suspend fun fetch(record: Record, observer: IFetchObserver?): Fetched = withContext(Dispatchers.IO) {
        // Progress is reported as step 0 of 2 before reading and step 1 of 2 before validation.
        observer?.updateStatus(
            IFetchObserver.FetchStatus(IFetchObserver.FetchStatus.Action.FetchConfiguration, listOf(record.name), 0, 2)
        )

        val fetched = when (record.type) {
            Profile.Type.Url -> download(record.source)
            Profile.Type.File, Profile.Type.External -> {
                val uri = Uri.parse(record.source)
                // A source with no URI scheme is read as a plain file path; any other source goes
                // through the ContentResolver, whose null stream becomes FileNotFoundException.
                val stream = if (uri.scheme == null) File(record.source).inputStream()
                else context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(record.source)
                // Local sources carry no subscription info, so fetchedWith keeps the record's
                // counters and changes only updatedAt.
                Fetched(stream.use { it.readBytes().toString(Charsets.UTF_8) }, null)
            }
        }

        observer?.updateStatus(
            IFetchObserver.FetchStatus(IFetchObserver.FetchStatus.Action.Verifying, listOf(record.name), 1, 2)
        )

        // If validate throws, nothing below runs and the saved configuration stays as it was.
        Clash.validate(fetched.text)

        val dir = dirOf(UUID.fromString(record.uuid)).apply { mkdirs() }
        // Writing to a temp file first means the configuration file is replaced only after the
        // whole text is written.
        val temp = File(dir, "${Clash.CONFIG_FILE}.tmp")
        temp.writeText(fetched.text)
        if (!temp.renameTo(File(dir, Clash.CONFIG_FILE))) throw IOException("unable to save configuration")

        fetched
    }

    private fun download(url: String): Fetched {
        val request = Request.Builder().url(url).header("User-Agent", "clash").build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A missing body becomes an empty string, which still goes to validation; the
            // subscription-userinfo header is kept raw for fetchedWith.
            return Fetched(response.body?.string() ?: "", response.header("subscription-userinfo"))
        }
    }

    /** Applies a download: updatedAt now, traffic and expiry from "upload=; download=; total=; expire=" (s). */
    private fun Record.fetchedWith(userInfo: String?): Record {
        // Splits on ';' and then on the first '=', dropping pairs without one, and trims and
        // lowercases the keys. Values pass through Double, so "1.5e9" gives 1500000000, and
        // unparsable values give 0. A repeated key keeps its last value. E.g. "upload=10;
        // expire=1700" gives upload 10 and expire 1700000 ms, with total and download unchanged.
        val info = userInfo?.split(';')
            ?.mapNotNull { it.split('=', limit = 2).takeIf { kv -> kv.size == 2 } }
            ?.associate { (k, v) -> k.trim().lowercase() to (v.trim().toDoubleOrNull()?.toLong() ?: 0L) }
            ?: emptyMap()

        return Record(
            uuid, name, type, source, interval,
            upload = info["upload"] ?: upload,
            download = info["download"] ?: download,
            total = info["total"] ?: total,
            expire = info["expire"]?.let { it * 1000 } ?: expire,
            updatedAt = System.currentTimeMillis(),
        )
    }

    private fun Record.copyAs(uuid: UUID) =
        Record(uuid.toString(), name, type, source, interval, upload, download, total, expire, updatedAt)

    private fun List<Record>.find(uuid: UUID) = firstOrNull { it.uuid == uuid.toString() }

    /**
     * Merges both versions: name, type, source and interval come from pending when present, while
     * counters and updatedAt come only from imported, so a pending-only profile reports zeros.
     */
    private fun Store.profile(id: String): Profile? {
        val imported = imported.firstOrNull { it.uuid == id }
        val pending = pending.firstOrNull { it.uuid == id }
        val record = pending ?: imported ?: return null

        return Profile(
            uuid = UUID.fromString(id),
            name = record.name,
            type = record.type,
            source = record.source,
            active = active == id,
            interval = record.interval,
            upload = imported?.upload ?: 0,
            download = imported?.download ?: 0,
            total = imported?.total ?: 0,
            expire = imported?.expire ?: 0,
            updatedAt = imported?.updatedAt ?: 0,
            imported = imported != null,
            pending = pending != null,
        )
    }

    private fun storeFile() = File(context.filesDir, "profiles.json")

    private fun dirOf(uuid: UUID) = dirOf(context, uuid)

    private fun load(): Store {
        val file = storeFile()
        if (!file.exists()) return Store()
        // A missing file or a JSON null gives an empty Store.
        return gson.fromJson(file.readText(), Store::class.java) ?: Store()
    }

    /**
     * Reloads from disk on every call, with nothing cached, and holds the lock so a read waits for
     * any edit in progress.
     */
    private suspend fun <T> read(block: (Store) -> T): T = withContext(Dispatchers.IO) {
        lock.withLock { block(load()) }
    }

    private suspend fun edit(block: (Store) -> Unit) = withContext(Dispatchers.IO) {
        // The lock spans load, change and save, so two concurrent edits cannot overwrite each
        // other's changes.
        lock.withLock {
            val store = load()
            block(store)
            val temp = File(context.filesDir, "profiles.json.tmp")
            temp.writeText(gson.toJson(store))
            // An exception thrown by block skips the write, so profiles.json keeps its earlier
            // content.
            if (!temp.renameTo(storeFile())) throw IOException("unable to save profiles")
        }
    }

    companion object {
        private const val TAG = "ProfileManager"

        /**
         * Held in the companion, so the lock and HTTP client are shared by every ProfileManager
         * instance and edits from different instances still take turns.
         */
        private val lock = Mutex()
        private val gson = Gson()
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        /**
         * Reachable without an instance; it is the directory the engine loads in reloadIfActive
         * and the one fetch writes the configuration into.
         */
        fun dirOf(context: Context, uuid: UUID) = File(context.filesDir, "imported/$uuid")
    }
}
