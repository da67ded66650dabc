/*
 * Runs the app's cold start as one JUnit test and saves a picture of the first screen. The test
 * starts StubServer and drives MainActivity through its full setup() lifecycle. It then pumps the
 * main looper in rounds until the content has settled, and finally renders the activity's decor
 * view into a bitmap that it writes as a PNG.
 */
package br.com.cyrivio.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import br.com.cyrivio.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer

/**
 * The start command (see README): Robolectric plays the device. CyriVioApp and MainActivity start
 * as the launcher would start them, with the stand-in server of stubs/ running and the app's server
 * setting pointed at it; what the window shows is left in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Called before buildActivity so the server is already up when setup() runs onCreate
        // through onResume.
        StubServer.local()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Let the first frames settle: preferences are read off the main thread.
        repeat(20) {
            // Each idle() runs whatever is queued on Robolectric's paused main looper, and the 50
            // ms sleep between rounds gives background work time to post its results. Twenty
            // rounds wait about one second in total.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        // The bitmap takes the laid-out decor view's size. Under w411dp-h891dp-xhdpi (2× density),
        // a window filling the screen measures 822 × 1782 px.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode is what makes draw() put real pixels into the bitmap.
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        // use closes the file even if compress throws. The quality argument of 100 has no effect
        // on lossless PNG.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity's window: ${png.absolutePath}")
    }
}
