/*
 * Follows the launch path through class names taken from intents and loaded with Class.forName, so
 * it works with whatever activities the manifest declares. Once the home activity is running, its
 * window is sized and drawn by hand. NATIVE graphics mode lets Robolectric draw real pixels into
 * the bitmap.
 */
package com.ixravo.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program as a user does; not part of the suite (its name doesn't end in Test).
 * Run, with the config server up: mvn -B test -Dtest=LaunchMain [-Dlaunch.out=/tmp/shot.png]
 * Starts the manifest's launcher, follows it to the home screen, prints the view tree, writes a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchMain {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        waitUntil { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Gives background work two seconds and then runs what it posted to the main looper, so
        // loaded content is on screen before the dump.
        Thread.sleep(2000)
        waitUntil { true }
        println("Launched ${splash.javaClass.name}, then ${home.javaClass.name}")
        val root = home.window.decorView
        // Measures and lays out the decor view at exactly 1080 × 1920, the bitmap's size, so the
        // dump and the picture both reflect that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        dump(root, 0)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The default path is relative to the working directory; the launch.out system property
        // overrides it.
        val out = File(System.getProperty("launch.out", "target/launch.png"))
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        // GONE views are left out of the dump together with all their children.
        if (v.visibility == View.GONE) return
        // An id that has no resource entry name makes the lookup throw, and runCatching turns that
        // into no name.
        val id = if (v.id != View.NO_ID) runCatching { " @" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
