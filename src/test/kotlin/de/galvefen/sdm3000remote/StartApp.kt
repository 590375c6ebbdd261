package de.galvefen.sdm3000remote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do, with Robolectric as the host (not part of the test run):
 *   mvn -q test -Dtest=StartApp -Dmeter.host=127.0.0.1 -Dmeter.port=5025
 * It types the meter's host and port into Settings, shows Measure and then Plot for some seconds,
 * prints what they show as it changes and saves target/measure.png and target/plot.png.
 */
@OptIn(ExperimentalStdlibApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * This rule launches MainActivity before the test body runs.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Host Name").performTextReplacement(System.getProperty("meter.host", "127.0.0.1"))
        rule.onNodeWithText("Host Port").performTextReplacement(System.getProperty("meter.port", "5025"))
        show("Measure", "measure")
        show("Plot", "plot")
    }

    private fun show(item: String, name: String) {
        rule.onNodeWithText(item).performClick()
        val state = ViewModelProvider(rule.activity)[Sdm3000RemoteViewModel::class.java].uiState
        var last = ""
        // 200 steps of 100 ms give 20 s of looper time and at least 4 s of real time for the
        // socket.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val s = state.value
            val line = "$item: ${s.formattedValue} ${s.formattedUnit} | sent: ${s.sentString} | received: ${s.receivedString} | ${s.bottomLine}"
            // Only changed lines print, so a steady reading prints once.
            if (line != last) println(line.also { last = it })
        }
        // Lets pending composition and drawing finish before the capture.
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 is ignored. The path is relative to the working
        // directory.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
