/*
 * Lists the engine's providers and refreshes them, all from one loop that waits on app events and
 * design requests. The sorted list is fetched through withClash and pushed to the design at start,
 * after each profile load and after each update. Each update runs in its own child coroutine, so
 * "update all" starts one concurrent refresh per provider while the loop keeps reading. Failed
 * queries show as an empty list.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.design.ProvidersDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/** The active profile's providers: update one, or all. */
class ProvidersActivity : BaseActivity<ProvidersDesign>() {
    override suspend fun main() {
        val design = ProvidersDesign(this)

        setContentDesign(design)
        design.patchProviders(queryProviders())

        // select runs whichever clause is ready first; events other than ClashStop and
        // ProfileLoaded fall to the else branch and do nothing.
        while (isActive) {
            select<Unit> {
                events.onReceive {
                    when (it) {
                        Event.ClashStop -> finish()
                        Event.ProfileLoaded -> design.patchProviders(queryProviders())
                        else -> Unit
                    }
                }
                design.requests.onReceive {
                    when (it) {
                        // The list is queried again here instead of reusing the shown one, so
                        // every provider the engine reports right now gets an update.
                        ProvidersDesign.Request.UpdateAll -> queryProviders().forEach { provider ->
                            launch { update(design, provider) }
                        }
                        is ProvidersDesign.Request.Update -> launch { update(design, it.provider) }
                    }
                }
            }
        }
    }

    private suspend fun update(design: ProvidersDesign, provider: Provider) {
        // The busy flag is cleared in finally, so a row never stays marked as updating when
        // updateProvider throws.
        design.setUpdating(provider, true)
        try {
            withClash { updateProvider(provider.type, provider.name) }
            design.showToast(getString(R.string.format_update_complete, provider.name), ToastDuration.Short)
        } catch (e: Exception) {
            // e.message may be null, so the failure text falls back to the exception's string
            // form, and the toast stays up longer than the success one.
            design.showToast(
                getString(R.string.format_update_failure, provider.name, e.message ?: e.toString()),
                ToastDuration.Long
            )
        } finally {
            design.setUpdating(provider, false)
        }
        // Queried again after the flag is cleared so the row picks up the provider's new update
        // time.
        design.patchProviders(queryProviders())
    }

    private suspend fun queryProviders(): List<Provider> {
        return try {
            withClash { queryProviders() }.sorted()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
