/*
 * Routes MainActivity events: lifecycle, service start/stop and profile load/change events all
 * refresh the main screen through fetch(design). Profile update results instead look up the
 * profile's name by UUID through withProfile and report it on the main thread. The lookup is
 * launched as its own coroutine, so handleEvent does not wait for it.
 */
package com.github.kr328.clash

import android.util.Log
import android.widget.Toast
import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun MainActivity.handleEvent(event: Event, design: MainDesign) {
    Log.d("MainActivity", "📨 收到事件: $event")
    when (event) {
        Event.ActivityStart,
        Event.ServiceRecreated,
        Event.ClashStop,
        Event.ClashStart,
        Event.ProfileLoaded,
        Event.ProfileChanged -> fetch(design)
        else -> {
            // The nested when tells apart the update events, which are matched with is and carry a
            // uuid, from the fixed events above; anything else is only logged.
            when (event) {
                is Event.ProfileUpdateCompleted -> {
                    val uuid = event.uuid
                    // A null uuid leaves nothing to look up, so the event is dropped without
                    // feedback.
                    if (uuid != null) {
                        launch {
                            // name may be null when no profile matches the UUID, and it is passed
                            // on as is.
                            val name = withProfile { queryByUUID(uuid)?.name }
                            // Switch to the main thread because showUpdated and Toast touch the
                            // UI.
                            withContext(Dispatchers.Main) {
                                showUpdated(name)
                            }
                        }
                    }
                }
                is Event.ProfileUpdateFailed -> {
                    val uuid = event.uuid
                    if (uuid != null) {
                        launch {
                            val name = withProfile { queryByUUID(uuid)?.name }
                            withContext(Dispatchers.Main) {
                                Toast.makeText(this@handleEvent, "❌ $name 更新失败", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                else -> Log.w("MainActivity", "🔀 未处理的事件: ${event.javaClass.name}, toString=$event")
            }
        }
    }
}
