package com.github.kr328.clash.common.constants

/**
 * Actions the services broadcast to the app's own package (BaseActivity turns them into events),
 * and the one the app sends to stop whichever proxy service runs.
 */
object Intents {
    private const val PREFIX = "com.github.kr328.clash.intent.action"

    const val ACTION_CLASH_REQUEST_STOP = "$PREFIX.CLASH_REQUEST_STOP"

    const val ACTION_SERVICE_RECREATED = "$PREFIX.SERVICE_RECREATED"
    const val ACTION_CLASH_STARTED = "$PREFIX.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "$PREFIX.CLASH_STOPPED"
    const val ACTION_PROFILE_LOADED = "$PREFIX.PROFILE_LOADED"
    const val ACTION_PROFILE_CHANGED = "$PREFIX.PROFILE_CHANGED"
    const val ACTION_PROFILE_UPDATE_COMPLETED = "$PREFIX.PROFILE_UPDATE_COMPLETED"
    const val ACTION_PROFILE_UPDATE_FAILED = "$PREFIX.PROFILE_UPDATE_FAILED"

    const val EXTRA_UUID = "uuid"
    const val EXTRA_FAIL_REASON = "fail_reason"
}
