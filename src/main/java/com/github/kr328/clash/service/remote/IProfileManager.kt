package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * Profiles: create makes a pending profile, commit downloads/saves it and marks it imported,
 * patch edits it (pending until committed), release drops uncommitted edits, update downloads an
 * imported profile again, setActive selects the one the proxy service loads.
 */
interface IProfileManager {
    suspend fun create(type: Profile.Type, name: String, source: String): UUID
    suspend fun clone(uuid: UUID): UUID
    suspend fun commit(uuid: UUID, observer: IFetchObserver?)
    suspend fun release(uuid: UUID)
    suspend fun delete(uuid: UUID)
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long)
    suspend fun update(uuid: UUID)
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)
}
