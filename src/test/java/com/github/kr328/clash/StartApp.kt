/*
 * Starts the app the way a launcher would: registers the bound service with ServiceHost, finds the
 * single activity that answers the launcher intent, and runs it through setup. It then prints
 * every visible text on the first screen and draws the decor view into a PNG. NATIVE graphics mode
 * makes the drawing render real pixels.
 */
package com.github.kr328.clash

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The host's part of a start: Robolectric creates the Application, the app's bound service is
// registered, and the activity that answers the launcher intent is launched. Prints the text the
// first screen shows and writes it to target/start-screen.png.
@RunWith(PanelTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        ServiceHost.register(app)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity in the package answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, launcher.setClassName(app, info.name)).setup().get()
        // Runs the work the activity posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Launched ${info.name}")
        printTexts(root)
        // createBitmap throws if the decor view was never laid out and its width or height is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden views and everything under them are skipped, so text inside a GONE container is
        // not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty field prints its hint instead, and blank results are dropped.
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) println(text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
