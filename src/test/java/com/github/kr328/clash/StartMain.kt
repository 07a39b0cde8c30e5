package com.github.kr328.clash

import org.junit.runner.JUnitCore
import org.junit.runner.Request
import kotlin.system.exitProcess

// The README's start command: runs StartApp.launch (the app under Robolectric, the panel
// stand-in server started by PanelTestRunner) outside surefire.
fun main() {
    val result = JUnitCore().run(Request.method(StartApp::class.java, "launch"))
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
