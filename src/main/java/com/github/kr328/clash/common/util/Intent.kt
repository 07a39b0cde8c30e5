package com.github.kr328.clash.common.util

import android.content.ComponentName
import android.content.Intent
import com.github.kr328.clash.common.Global
import kotlin.reflect.KClass

/** An explicit intent for the component class, within the app's own package. */
val KClass<*>.intent: Intent
    get() = Intent().setComponent(ComponentName(Global.application.packageName, this.java.name))
