package com.github.kr328.clash

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.ProfileService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part under Robolectric, done as Android would: the bound ProfileService is
 * created and its binder registered for bindService; services the app starts are created and
 * started on request; services that stopped themselves are destroyed on request.
 */
object ServiceHost {
    private val controllers = mutableListOf<ServiceController<out Service>>()

    /** Creates ProfileService and registers its binder (call before the app binds it). */
    fun register(app: Application = RuntimeEnvironment.getApplication()) {
        Global.init(app)

        val shadow = shadowOf(app)
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true)
        shadow.setUnbindServiceCallsOnServiceDisconnected(false)

        val intent = Intent(app, ProfileService::class.java)
        val controller = Robolectric.buildService(ProfileService::class.java, intent).create()
        controllers += controller
        shadow.setComponentNameAndServiceForBindService(
            ComponentName(app, ProfileService::class.java),
            controller.get().onBind(intent)
        )
    }

    /** Creates and starts each service the app asked to start since the last call. */
    fun runStartedServices(app: Application = RuntimeEnvironment.getApplication()): List<Service> {
        val started = mutableListOf<Service>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            val controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1)
            controllers += controller
            started += controller.get()
        }
        return started
    }

    /** Destroys the services that called stopSelf (e.g. on the stop request broadcast). */
    fun destroyStopped(): List<Service> {
        val stopped = controllers.filter { shadowOf(it.get() as Service).isStoppedBySelf }
        stopped.forEach { it.destroy() }
        controllers.removeAll(stopped)
        return stopped.map { it.get() }
    }

    /** The started services (not ProfileService) still running. */
    fun running(): List<Service> {
        return controllers.map { it.get() }.filter { it !is ProfileService }
    }

    /** Destroys every service created here (end of a test). */
    fun destroyAll() {
        controllers.forEach { it.destroy() }
        controllers.clear()
    }
}
