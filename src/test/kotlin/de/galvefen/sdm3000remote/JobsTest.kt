/*
 * Runs whole user jobs through MainActivity under Robolectric. Each test may write settings.txt
 * first, then launches the activity, drives it through the compose rule and checks the screen, the
 * view model's uiState, DataSet or the saved file. Tests that need a meter start MeterStandIn on a
 * free local port with fixed readings and point the settings at it. The view model's loop needs
 * the main looper's clock to move while the socket works in real time, so runUntil alternates the
 * two until a condition holds. reset and stop keep tests apart by clearing shared globals and
 * closing the activity and the socket.
 */
package de.galvefen.sdm3000remote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/** One test a job of the app, started as its launcher starts it, against the stand-in meter. */
@OptIn(ExperimentalStdlibApi::class)
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * The empty rule starts no activity of its own, so a test can write settings.txt before launch
     * starts MainActivity.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var meter: ServerSocket? = null
    /**
     * As a getter, the path is resolved against the current test's application each time it is
     * read.
     */
    private val settingsFile get() = File(RuntimeEnvironment.getApplication().filesDir, "settings.txt")

    @Before fun reset() {
        // DataSet is a process-wide object, so points from an earlier test would stay in it
        // otherwise.
        DataSet.clear()
        // debugLevelDecidesLogging relies on level 1 not logging navigation.
        Sdm3000RemoteGlobals.debugLevel = 1
    }

    @After fun stop() {
        scenario?.close()
        meter?.close()
    }

    /** Starts the stand-in meter on a free port of this machine and gives settings that reach it. */
    private fun meterSettings(vararg readings: Double, delayMs: Long = 0, interval: String = "200", auto: Boolean = false): Array<String> {
        // Port 0 lets the system choose a free port, which is then read back through localPort.
        meter = MeterStandIn.start(0, delayMs, readings.toList())
        // Nine values in settings-file order: host, port, connect and response timeout in seconds,
        // model, measure and plot interval, automatic increase and debug level. Both intervals get
        // the same value.
        return arrayOf("127.0.0.1", "${meter!!.localPort}", "5", "5", "SDM3055", interval, interval, "$auto", "1")
    }

    private fun launch(vararg settings: String) {
        // With no arguments the file is left as it is; each value is written on its own line,
        // ending with a newline.
        if (settings.isNotEmpty()) settingsFile.writeText(settings.joinToString("\n", postfix = "\n"))
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets the view model's loop run: the main looper's clock in steps, real time for the socket. */
    private fun runUntil(steps: Int = 400, done: () -> Boolean) {
        // Each step moves the looper 100 ms of virtual time and then sleeps 10 ms of real time for
        // the socket threads; 400 steps make 40 s of looper time.
        repeat(steps) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // One last check after the final step, so a condition met on that step still passes;
        // otherwise the test fails with this message.
        assertTrue("condition not reached", done())
    }

    /**
     * runCatching turns a failed assertion into false, so the check can serve as a runUntil
     * condition.
     */
    private fun shows(text: String) = runCatching { rule.onNodeWithText(text).assertExists() }.isSuccess

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    private fun scrollAndTap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun state(): Sdm3000UiState {
        var state: Sdm3000UiState? = null
        // onActivity runs the block on the main thread and returns only after it has finished, so
        // state is set when it is read.
        scenario!!.onActivity { state = ViewModelProvider(it)[Sdm3000RemoteViewModel::class.java].uiState.value }
        return state!!
    }

    /**
     * Bounds are in root coordinates, so the positions of different nodes can be compared
     * directly.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot

    @Test fun startShowsTopLineAndBottomBarInPortrait() {
        launch()
        rule.onNodeWithText("SDM3000 Remote v2.3 by Alex Example (c) 2026").assertExists()
        val measure = bounds("Measure")
        val settings = bounds("Settings")
        // In portrait the items share one top edge, with Settings right of Measure and Plot
        // between them.
        assertEquals(measure.top, settings.top)
        assertTrue(settings.left > measure.left)
        assertTrue(bounds("Plot").left in measure.left..settings.left)
    }

    /**
     * The land qualifier puts Robolectric into landscape, where the items stack with the same left
     * edge.
     */
    @Config(qualifiers = "land")
    @Test fun startShowsRailInLandscape() {
        launch()
        val measure = bounds("Measure")
        val settings = bounds("Settings")
        assertEquals(measure.left, settings.left)
        assertTrue(settings.top > measure.top)
    }

    @Test fun navigateShowsScreenAndLoopHandlesIt() {
        launch()
        tap("Plot")
        rule.onNodeWithText("SDM3000 Remote Plotter (Buffer empty)").assertExists()
        tap("Settings")
        // The message appears only once the loop has run, so the test waits for it instead of
        // checking at once.
        runUntil { shows("Connection will restart after Settings.") }
        rule.onNodeWithText("Host Name").assertExists()
    }

    @Test fun measureShowsFormattedReadingAndConnection() {
        launch(*meterSettings(1.5))
        // On an SDM3055, 1.5 is shown as +1.50000 V, while the raw answer is MeterStandIn's %+.8E
        // form, +1.50000000E+00.
        runUntil { shows("+1.50000") }
        rule.onNodeWithText("V").assertExists()
        rule.onNodeWithText("MEAS:VOLT:DC?").assertExists()
        rule.onNodeWithText("+1.50000000E+00").assertExists()
        rule.onNodeWithText("Connected to 127.0.0.1.").assertExists()
    }

    @Test fun pickedModeChangesQueryAndUnit() {
        launch(*meterSettings(1500.0))
        // Tapping the current mode opens the list; the resistance entry may lie off screen, so the
        // test scrolls to it first.
        tap("VOLTAGE (DC)")
        scrollAndTap("RESISTANCE (2W)")
        // In resistance mode, 1500 is shown as +1.50000 KOhm.
        runUntil { shows("MEAS:RES?") && shows("KOhm") }
        rule.onNodeWithText("+1.50000").assertExists()
    }

    @Test fun plotAddsReadingsAndShowsRange() {
        launch(*meterSettings(2.5, 0.5))
        tap("Plot")
        // Readings alternate 2.5 and 0.5, and the wait ends once 0.5 is the current value, shown
        // as +500.00 mV.
        runUntil { DataSet.entries() >= 2 && state().formattedValue == "+500.00" }
        assertEquals("+500.00", state().formattedMinimum)
        assertEquals("+2.5000", state().formattedMaximum)
        assertEquals("mV", state().formattedUnit)
        // The title holds the HH:mm:ss times of the oldest and newest points in DataSet.
        rule.onNodeWithText("SDM3000 Remote Plotter (Data Range ${DataSet.oldestTime()} to ${DataSet.newestTime()})").assertExists()
    }

    @Test fun clearButtonEmptiesPlot() {
        launch()
        // The point is added directly, so the clear button has something to remove without a
        // meter.
        DataSet.addDataPoint(1.0)
        tap("Plot")
        rule.onNodeWithContentDescription(fabIconDescription).performClick()
        rule.onNodeWithText("SDM3000 Remote Plotter (Buffer empty)").assertExists()
        assertTrue(DataSet.isEmpty())
    }

    @Test fun settingsFieldsFilterAndSave() {
        launch()
        tap("Settings")
        // Each value passes the model's filter: the space leaves the host name, letters leave the
        // numbers, and "5o0" keeps only "50".
        rule.onNodeWithText("Host Name").performTextReplacement("meter one.lab")
        rule.onNodeWithText("Host Port").performTextReplacement("50a26")
        rule.onNodeWithText("Connect Timeout (s)").performTextReplacement("1x0")
        rule.onNodeWithText("Response Timeout (s)").performTextReplacement("7")
        scrollAndTap("SDM3055")
        tap("SDM4065A")
        rule.onNodeWithText("Measure Interval (ms)").performTextReplacement("1 000")
        rule.onNodeWithText("Plot Interval (ms)").performTextReplacement("5o0")
        // onNode needs exactly one match, here the Automatic Interval Increase switch; the click
        // turns it from false to true.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Debug Level").performTextReplacement("2")
        // Every update saves at once, so the file already holds all nine lines in field order.
        assertEquals("meterone.lab\n5026\n10\n7\nSDM4065A\n1000\n50\ntrue\n2\n", settingsFile.readText())
    }

    @Test fun savedSettingsAreLoadedAtStart() {
        launch("meter.lab", "5026", "5", "5", "SDM3065X", "1000", "1000", "false", "1")
        tap("Settings")
        rule.onNodeWithText("meter.lab").assertExists()
        rule.onNodeWithText("SDM3065X").assertExists()
    }

    @Test fun slowQueryRaisesAndSavesInterval() {
        // Answers take 400 ms while the interval is 100 ms with automatic increase on. The test
        // waits until the saved measure interval on the sixth line reaches 400.
        launch(*meterSettings(1.5, delayMs = 400, interval = "100", auto = true))
        runUntil { settingsFile.readLines()[5].toLong() >= 400 }
    }

    @Test fun debugLevelDecidesLogging() {
        launch()
        // Logs written during launch are dropped, so only what follows the Settings tap is
        // checked.
        ShadowLog.reset()
        tap("Settings")
        // At level 1 navigation is not logged; once level 3 is set, the Plot tap logs
        // updateCurrentDestination(PLOT).
        assertFalse(ShadowLog.getLogsForTag("SDM3000REMOTE").any { "updateCurrentDestination" in it.msg })
        rule.onNodeWithText("Debug Level").performTextReplacement("3")
        assertEquals(3, Sdm3000RemoteGlobals.debugLevel)
        tap("Plot")
        assertTrue(ShadowLog.getLogsForTag("SDM3000REMOTE").any { "updateCurrentDestination(PLOT)" in it.msg })
    }

    /** Equal samples have no range; their trace still lies on the X axis, lighter than its colour. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun steadyReadingDrawsTrace() {
        launch()
        // 1001 equal points fill DataSet, so its minimum equals its maximum.
        repeat(1001) { DataSet.addDataPoint(1.5) }
        tap("Plot")
        // The plot lies between the bottom of the title and the top of the Sent: line.
        val top = bounds("SDM3000 Remote Plotter (Data Range ${DataSet.oldestTime()} to ${DataSet.newestTime()})").bottom.toInt()
        val bottom = bounds("Sent:").top.toInt()
        var traceOnAxis = 0
        scenario!!.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Counts the pixels in that band whose colour channels fall within the fixed bounds;
            // more than 100 of them count as a drawn trace.
            for (y in top until bottom) for (x in 0 until bitmap.width) {
                val p = bitmap.getPixel(x, y)
                if (Color.red(p) >= 0xF5 && Color.green(p) > 0xD2 && Color.blue(p) < 0xF8) traceOnAxis++
            }
        }
        assertTrue(traceOnAxis > 100)
    }
}
