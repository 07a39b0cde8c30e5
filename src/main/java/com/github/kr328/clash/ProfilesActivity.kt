/*
 * One loop multiplexes service events, design requests and a one-minute ticker. Profile events and
 * ActivityStart reload the list, while the ticker only refreshes the elapsed times shown. Update
 * and Edit run in their own coroutines so a slow download doesn't hold the loop, while the other
 * requests run inline. Every request is followed by a reload, and edit reloads again when its work
 * ends.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.design.ProfilesDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/** The profiles: make one active, update, edit, duplicate or delete one. */
class ProfilesActivity : BaseActivity<ProfilesDesign>() {
    override suspend fun main() {
        val design = ProfilesDesign(this)

        setContentDesign(design)
        design.patchProfiles(withProfile { queryAll() })

        val ticker = ticker(TimeUnit.MINUTES.toMillis(1))

        while (isActive) {
            select<Unit> {
                events.onReceive {
                    when (it) {
                        Event.ActivityStart, Event.ProfileChanged, Event.ProfileLoaded,
                        is Event.ProfileUpdateCompleted, is Event.ProfileUpdateFailed ->
                            design.patchProfiles(withProfile { queryAll() })
                        else -> Unit
                    }
                }
                design.requests.onReceive {
                    when (it) {
                        is ProfilesDesign.Request.Active -> withProfile { setActive(it.profile) }
                        is ProfilesDesign.Request.Update -> launch { update(design, it.profile) }
                        is ProfilesDesign.Request.Edit -> launch {
                            edit(design, it.profile) {
                                // Patch then commit, in that order, inside one withProfile call.
                                patch(it.profile.uuid, it.name, it.source, it.interval)
                                commit(it.profile.uuid, null)
                            }
                        }
                        is ProfilesDesign.Request.Duplicate -> withProfile { clone(it.profile.uuid) }
                        is ProfilesDesign.Request.Delete -> withProfile { delete(it.profile.uuid) }
                    }
                    // For Update and Edit this runs right after launching, before their work ends,
                    // so the list shown may still be the old one until edit reloads.
                    design.patchProfiles(withProfile { queryAll() })
                }
                ticker.onReceive {
                    design.updateElapsed()
                }
            }
        }
    }

    private suspend fun update(design: ProfilesDesign, profile: Profile) {
        // Inside the block the receiver is the profile manager, so update here is its update, not
        // this method.
        edit(design, profile) { update(profile.uuid) }
    }

    /** Runs [block] on the profile manager, toasts the outcome and shows the new list. */
    private suspend fun edit(
        design: ProfilesDesign,
        profile: Profile,
        block: suspend com.github.kr328.clash.service.remote.IProfileManager.() -> Unit
    ) {
        // Any exception from the block becomes a long toast with its message; the list is reloaded
        // either way.
        try {
            withProfile(block)
            design.showToast(getString(R.string.format_update_complete, profile.name), ToastDuration.Short)
        } catch (e: Exception) {
            design.showToast(
                getString(R.string.format_update_failure, profile.name, e.message ?: e.toString()),
                ToastDuration.Long
            )
        }
        design.patchProfiles(withProfile { queryAll() })
    }
}
