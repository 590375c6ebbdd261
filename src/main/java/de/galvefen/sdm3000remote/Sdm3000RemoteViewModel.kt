/*
 * Drives a remote multimeter screen. A coroutine started in init loops while isRunning holds, and
 * on each pass it picks a handler from the current destination in the UI state. The measure and
 * plot handlers pace themselves against the start of the previous query, send the selected
 * measurement command through the client held in sdm3000ScpiState, and turn the reply text into a
 * number and display strings. Every result goes into one immutable UI state exposed as a
 * StateFlow, while the settings handler closes the connection instead. Setting changes run through
 * update methods that rewrite a settings text file, and loadData reads it back in the same line
 * order.
 */
package de.galvefen.sdm3000remote

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.io.BufferedReader
import java.io.File
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds all screen state in _uiState and changes it only through copy inside update. Each field
 * change therefore publishes a new state object to collectors of uiState.
 */
class Sdm3000RemoteViewModel : ViewModel() {
    /**
     * Owns the SCPI client and lastMeasurementStart. The pacing in waitForInterval and the timing
     * in both handlers read and write these.
     */
    private var sdm3000ScpiState = Sdm3000ScpiState()

    /**
     * Only this view model can write _uiState. Screens see the read-only uiState, so every change
     * passes through the update methods below.
     */
    private val _uiState = MutableStateFlow(Sdm3000UiState())
    val uiState: StateFlow<Sdm3000UiState> = _uiState.asStateFlow()

    /**
     * Scratch outputs of the formatters. formatResult and the per-device methods fill them, and
     * then formatMeasurementResult, formatMinValue and formatMaxValue copy them into the UI state.
     * They hold "n/a" until a first format runs.
     */
    var tmpFormattedValue = "n/a"
    var tmpFormattedUnit = "n/a"
    /**
     * Guards the main loop in init and is set true just before the loop coroutine starts.
     */
    private var isRunning : Boolean = false

    init {
        if (Sdm3000RemoteGlobals.debugLevel >= 1)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init(): started.")

        // Bidirectional connect of view model and client
        sdm3000ScpiState.sdm3000Client.setViewModelOnScpiClient(this)

        updateTopLine("SDM3000 Remote v2.3 by Alex Example (c) 2026")
        isRunning = true
        // The loop runs in viewModelScope, so it is cancelled together with the view model. Each
        // pass suspends inside its handler, which keeps the loop from spinning.
        viewModelScope.launch {
            if (Sdm3000RemoteGlobals.debugLevel >= 1)
                Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init().launch(): waiting for network to come up.")

            // This fixed start delay applies only before the first pass. Later passes that find no
            // connection use the one-minute back-off inside the handlers.
            delay(5_000.milliseconds)   // Give network a bit of time

            if (Sdm3000RemoteGlobals.debugLevel >= 1)
                Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init().launch(): waiting for network done.")

            while (isRunning) {
                if (Sdm3000RemoteGlobals.debugLevel >= 2)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init().launch(): main loop started.")

                // The destination is read fresh on every pass, so a screen switch takes effect
                // after the current handler returns. A handler's back-off loop also stops delaying
                // as soon as the destination changes.
                when(uiState.value.currentDestination) {
                    AppDestinations.MEASURE -> {
                        handleMeasure()
                    }
                    AppDestinations.PLOT -> {
                        handlePlot()
                    }
                    AppDestinations.SETTINGS -> {
                        handleSettings()
                    }
                }
                if (Sdm3000RemoteGlobals.debugLevel >= 2)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init().launch(): main loop completed.")
            }
        }

        if (Sdm3000RemoteGlobals.debugLevel >= 1)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.init(): completed.")
    }

    /**
     * The main loop reads this field to choose its next handler, so a new value changes what the
     * coroutine does on its next pass.
     */
    fun updateCurrentDestination(newDestination: AppDestinations): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateCurrentDestination($newDestination) called.")

        _uiState.update { currentState ->
            currentState.copy(currentDestination = newDestination)
        }
    }

    /**
     * Each settings update takes the raw text-field value, cleans it, and by default saves the
     * whole settings file. loadData passes save = false, so reading the file does not rewrite it
     * once per line.
     */
    fun updateHostName(newHostName: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateHostName($newHostName) called.")

        _uiState.update { currentState ->
            currentState.copy(hostName = newHostName.trim().filterHostname())
        }

        if (save)
            saveData()
    }

    fun updateHostPort(newHostPort: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateHostPort($newHostPort) called.")

        // A throw from filtering or from saveData is logged and swallowed here. If saveData
        // throws, the new value is already in the UI state but not in the file.
        try {
            _uiState.update { currentState ->
                currentState.copy(hostPort = newHostPort.trim().filterPositiveInteger())
            }
            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateHostPort($newHostPort): Caught exception $e.")
        }
    }

    fun updateConnectTimeout(newTimeout: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateConnectTimeout($newTimeout) called.")

        try {
            _uiState.update { currentState ->
                currentState.copy(connectTimeout = newTimeout.trim().filterPositiveInteger())
            }
            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateConnectTimeout($newTimeout): Caught exception $e.")
        }
    }

    fun updateResponseTimeout(newTimeout: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateResponseTimeout($newTimeout) called.")

        try {
            _uiState.update { currentState ->
                currentState.copy(responseTimeout = newTimeout.trim().filterPositiveInteger())
            }
            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateResponseTimeout($newTimeout): Caught exception $e.")
        }
    }

    /**
     * The model name is only trimmed and not checked. formatResult compares it with exact
     * upper-case names, so any other text makes every format fail with an unknown-model log.
     */
    fun updateDeviceModel(newDeviceModel: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateDeviceModel($newDeviceModel) called.")

        _uiState.update { currentState ->
            currentState.copy(deviceModel = newDeviceModel.trim())
        }
        if (save)
            saveData()
    }

    fun updateMeasureInterval(newInterval: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateMeasureInterval($newInterval) called.")

        // measureInterval is in milliseconds, because waitForInterval and handleMeasure compare it
        // with ChronoUnit.MILLIS differences. The automatic increase in handleMeasure also calls
        // this method with save left true.
        try {
            _uiState.update { currentState ->
                currentState.copy(measureInterval = newInterval.trim().filterPositiveInteger())
            }
            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateMeasureInterval($newInterval): Caught exception $e.")
        }
    }

    /**
     * plotInterval paces handlePlot. handleMeasure compares it with measureInterval to decide
     * whether measure readings join the plot data.
     */
    fun updatePlotInterval(newInterval: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updatePlotInterval($newInterval) called.")

        try {
            _uiState.update { currentState ->
                currentState.copy(plotInterval = newInterval.trim().filterPositiveInteger())
            }
            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updatePlotInterval($newInterval): Caught exception $e.")
        }
    }

    fun updateAutomaticIntervalIncrease(newAutomaticIntervalIncrease: Boolean, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateAutomaticIntervalIncrease($newAutomaticIntervalIncrease) called.")

        _uiState.update { currentState ->
            currentState.copy(automaticIntervalIncrease = newAutomaticIntervalIncrease)
        }
        if (save)
            saveData()
    }

    /**
     * The level is a threshold for logging: 1 for lifecycle and file loading, 2 for loop passes, 3
     * for method entry, and 4 for details.
     */
    fun updateDebugLevel(newDebugLevel: String, save: Boolean = true): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateDebugLevel($newDebugLevel) called.")

        try {
            // The text is filtered once and used for both the UI state and the global, so the two
            // agree.
            val filteredDebugLevel = newDebugLevel.trim().filterPositiveInteger()
            _uiState.update { currentState ->
                currentState.copy(debugLevel = filteredDebugLevel)
            }
            // Setting the global changes logging at once, including for the save that follows. If
            // toInt throws, the state keeps the new text while the global and the file keep the
            // old level.
            Sdm3000RemoteGlobals.debugLevel = filteredDebugLevel.toInt()

            if (save)
                saveData()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateDebugLevel($newDebugLevel): Caught exception $e.")
        }
    }

    fun incrementMeasurementCount(): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.incrementMeasurementCount() called.")

        // onAction also calls this after clearing DataSet. The count therefore rises on a clear as
        // well as after each successful query.
        val updatedCount: Long = uiState.value.measurementCount + 1
        _uiState.update { currentState ->
            currentState.copy(measurementCount = updatedCount)
        }
    }

    fun updateDeviceMeasurementMode(newMode: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateDeviceMeasurementMode($newMode) called.")

        // An unrecognised mode string maps to InvalidCommand and is ignored, so the previous
        // measurement mode stays selected.
        val newCommand: Sdm3000Command = Sdm3000Command.fromString(newMode.trim())
        if (newCommand != Sdm3000Command.InvalidCommand) {
            _uiState.update { currentState ->
                currentState.copy(deviceMeasurementMode = newCommand)
            }
        }
    }

    fun updateTopLine(newTopLine: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateTopLine($newTopLine) called.")

        _uiState.update { currentState ->
            currentState.copy(topLine = newTopLine)
        }
    }

    fun updateRawValue(newRawValue: Double): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateRawValue($newRawValue) called.")

        _uiState.update { currentState ->
            currentState.copy(rawValue = newRawValue)
        }
    }

    fun updateFormattedValue(newValue: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateFormattedValue($newValue) called.")

        // Each formatted setter skips update when the text is unchanged. The same text can arrive
        // twice in one pass, because formatMeasurementResult rewrites what setInvalidFormat or a
        // formatter already set.
        if (newValue != uiState.value.formattedValue)
            _uiState.update { currentState ->
                currentState.copy(formattedValue = newValue)
            }
    }
    fun updateFormattedUnit(newUnit: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateFormattedUnit($newUnit) called.")

        if (newUnit != uiState.value.formattedUnit)
            _uiState.update { currentState ->
                currentState.copy(formattedUnit = newUnit)
            }
    }

    fun updateFormattedMinimum(newMinimum: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateFormattedMinimum($newMinimum) called.")

        if (newMinimum != uiState.value.formattedMinimum)
            _uiState.update { currentState ->
                currentState.copy(formattedMinimum = newMinimum)
            }
    }

    fun updateFormattedMaximum(newMaximum: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateFormattedMaximum($newMaximum) called.")

        if (newMaximum != uiState.value.formattedMaximum)
            _uiState.update { currentState ->
                currentState.copy(formattedMaximum = newMaximum)
            }
    }

    fun updateReceivedString(newReceivedString: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateReceivedString($newReceivedString) called.")

        _uiState.update { currentState ->
            currentState.copy(receivedString = newReceivedString)
        }
    }

    fun updateSentString(newSentString: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateSentString($newSentString) called.")

        _uiState.update { currentState ->
            currentState.copy(sentString = newSentString)
        }
    }

    fun updateBottomLine(newBottomLine: String): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.updateBottomLine($newBottomLine) called.")

        _uiState.update { currentState ->
            currentState.copy(bottomLine = newBottomLine)
        }
    }

    /**
     * Clearing removes the collected points from DataSet. The count is then incremented, so the
     * state changes even though no measurement arrived.
     */
    fun onAction(sdm3000UiAction: Sdm3000UiAction) {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.onAction($sdm3000UiAction) called.")

        when (sdm3000UiAction) {
            Sdm3000UiAction.OnClearPressed -> {
                DataSet.clear()
                incrementMeasurementCount()
            }
        }
    }

    /**
     * Reads settings.txt line by line in the order saveData writes it: host, port, connect
     * timeout, response timeout, model, measure interval, plot interval, automatic-increase flag
     * and debug level. It returns true when the file exists and no throw reaches this method. A
     * bad number swallowed inside a numeric setter still counts as success.
     */
    fun loadData(): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 1)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.loadData() called.")

        val myDir: File? = Sdm3000RemoteGlobals.myDataDir
        if (myDir == null) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.loadData(): myDataDir = null")
            return false
        }

        var reader: BufferedReader? = null
        try {
            val settingsFile = File(myDir, "settings.txt")
            // A missing file returns false, and the state keeps the defaults from Sdm3000UiState.
            if (settingsFile.exists()) {
                if (Sdm3000RemoteGlobals.debugLevel >= 1)
                    Log.d("SDM3000REMOTE", "loadData(): settingsFile = ${settingsFile.path}")

                reader = settingsFile.bufferedReader()
                // If the file has fewer lines, readLine returns null, and passing null to a
                // non-null String parameter throws. The catch then returns false, and the fields
                // read before that line stay applied.
                updateHostName(reader.readLine(), false)
                updateHostPort(reader.readLine(), false)
                updateConnectTimeout(reader.readLine(), false)
                updateResponseTimeout(reader.readLine(), false)
                updateDeviceModel(reader.readLine(), false)
                updateMeasureInterval(reader.readLine(), false)
                updatePlotInterval(reader.readLine(), false)
                // The flag is parsed with toBoolean, so any text other than "true", ignoring case,
                // reads as false.
                updateAutomaticIntervalIncrease(reader.readLine().toBoolean(), false)
                // Debug level comes last, so the level from the file affects logging only after
                // all other fields are loaded.
                updateDebugLevel(reader.readLine(), false)
                if (Sdm3000RemoteGlobals.debugLevel >= 1)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.loadData() succeeded.")
                return true
            }
            else {
                Log.e("SDM3000REMOTE", "loadData(): settingsFile (${settingsFile.path}) not found.")
                return false
            }
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.loadData(): Caught exception $e.")
            return false
        } finally {
            // Closes the reader on every path, including the return true inside the try.
            reader?.close()
        }
    }

    /**
     * Rewrites the whole file from the current UI state on every call, one value per line with a
     * trailing newline. Any change to the order or number of lines here needs the same change in
     * loadData.
     */
    fun saveData(): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.saveData() called.")

        val myDir: File? = Sdm3000RemoteGlobals.myDataDir
        if (myDir == null) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.saveData(): myDataDir = null")
            return
        }

        val settingsFile = File(myDir, "settings.txt")
        if (Sdm3000RemoteGlobals.debugLevel >= 4)
            Log.d("SDM3000REMOTE", "saveData(): settingsFile = ${settingsFile.path}")

        // writeText replaces the previous contents in one call, and an I/O failure is thrown to
        // the caller.
        settingsFile.writeText("${uiState.value.hostName}\n" +
                                "${uiState.value.hostPort}\n" +
                                "${uiState.value.connectTimeout}\n" +
                                "${uiState.value.responseTimeout}\n" +
                                "${uiState.value.deviceModel}\n" +
                                "${uiState.value.measureInterval}\n" +
                                "${uiState.value.plotInterval}\n" +
                                "${uiState.value.automaticIntervalIncrease}\n" +
                                "${uiState.value.debugLevel}\n")

        return
    }

    /**
     * Suspends until interval milliseconds have passed since lastMeasurementStart. For example,
     * with interval 1000 and 300 ms elapsed it delays 700 ms. With 1200 ms elapsed the wait is
     * -200, so nothing is delayed and an error is logged. An interval of 0 or less skips pacing
     * entirely.
     */
    suspend fun waitForInterval(interval: Long): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.waitForInterval($interval) called.")

        // Wait until the interval has passed since the last measurement start
        if (interval > 0) {
            val wait = interval - ChronoUnit.MILLIS.between(
                sdm3000ScpiState.lastMeasurementStart,
                LocalDateTime.now()
            )
            if (wait > 0)
                delay(wait.milliseconds)
            else
                Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.waitForInterval(): interval too small, wait = $wait (ms).")
        }
    }

    /**
     * Runs one measure-screen pass: it paces, queries, formats, may record a plot point, then
     * times the pass and backs off if the link is down. Results reach the screen only through the
     * UI state and DataSet.
     */
    suspend fun handleMeasure(): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleMeasure() called.")

        waitForInterval(uiState.value.measureInterval.toLong())

        // The timestamp is set after the wait and before the query, so both the next wait and the
        // timing below measure from the start of this query.
        sdm3000ScpiState.lastMeasurementStart = LocalDateTime.now()

        // The connection state is captured before the query. A pass that begins without a
        // connection is therefore neither timed nor used to raise the interval.
        val isConnected = sdm3000ScpiState.sdm3000Client.isConnected()
        val queryResult = sdm3000ScpiState.sdm3000Client.query(uiState.value.deviceMeasurementMode)
        if (Sdm3000RemoteGlobals.debugLevel >= 4)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleMeasure(): query result: $queryResult.")
        // A failed query leaves the displayed value, the count and DataSet untouched.
        if (queryResult) {
            // A reply that cannot be interpreted is only logged. The count below still rises, and
            // any plot point uses whatever rawValue the state holds.
            val interpretResult =
                formatMeasurementResult(sdm3000ScpiState.sdm3000Client.receiveData)
            if (!interpretResult)
                Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleMeasure(): could not interpret result.")

            // A point is added to DataSet here only when the two intervals are equal.
            // Measure-screen readings therefore join the plot series only when their spacing
            // matches the plot pacing, while handlePlot always adds one.
            if (uiState.value.measureInterval.toLong() == uiState.value.plotInterval.toLong())
                DataSet.addDataPoint(uiState.value.rawValue)
            incrementMeasurementCount()
        }

        if (isConnected) {
            // The elapsed time covers both the query and the formatting, because
            // lastMeasurementStart was set just before the query.
            val interval = ChronoUnit.MILLIS.between(
                sdm3000ScpiState.lastMeasurementStart,
                LocalDateTime.now()
            )
            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleMeasure(): measurement took $interval ms.")

            // With automatic increase on, a pass slower than the interval raises the interval to
            // the elapsed time and saves it. For example, interval 500 and a pass of 730 ms store
            // "730", so the next wait aims at 730 ms.
            if (uiState.value.automaticIntervalIncrease &&
                (interval > uiState.value.measureInterval.toLong())
            ) {
                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d(
                        "SDM3000REMOTE",
                        "Sdm3000RemoteViewModel.handleMeasure(): increase measurement interval to: $interval."
                    )

                updateMeasureInterval(interval.toString())
            }
        }

        // The connection is checked again after the query. With no connection, the loop delays up
        // to 60 one-second steps while the destination stays MEASURE. After a screen switch the
        // remaining steps pass with no delay, so the main loop moves on at once.
        if (sdm3000ScpiState.sdm3000Client.isConnected() == false)
            // Connection error: wait a bit before trying to reconnect
            // and wait up to 1 minute...
            for (i in 0 until 60) {
                if (uiState.value.currentDestination == AppDestinations.MEASURE)
                    delay(1_000.milliseconds)
            }

        return
    }

    /**
     * Runs the same pass as handleMeasure, but paced by plotInterval. Every successful query adds
     * a point to DataSet and refreshes the minimum and maximum texts.
     */
    suspend fun handlePlot(): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handlePlot() called.")

        waitForInterval(uiState.value.plotInterval.toLong())

        sdm3000ScpiState.lastMeasurementStart = LocalDateTime.now()

        val isConnected = sdm3000ScpiState.sdm3000Client.isConnected()
        val queryResult = sdm3000ScpiState.sdm3000Client.query(uiState.value.deviceMeasurementMode)
        if (Sdm3000RemoteGlobals.debugLevel >= 4)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handlePlot(): query result: $queryResult.")
        if (queryResult) {
            val interpretResult =
                formatMeasurementResult(sdm3000ScpiState.sdm3000Client.receiveData)
            if (!interpretResult)
                Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.handlePlot(): could not interpret result.")

            // The point is read back from the state's rawValue, which formatResult set from this
            // reply when the value parsed below OVERLOAD.
            DataSet.addDataPoint(uiState.value.rawValue)
            incrementMeasurementCount()
            // These calls run after the point is added, so the new reading counts toward the
            // range. Each one goes through formatResult, which stores its argument as rawValue, so
            // after this pass rawValue in the state holds the maximum.
            formatMinValue(DataSet.minValue())
            formatMaxValue(DataSet.maxValue())
        }

        if (isConnected) {
            val interval = ChronoUnit.MILLIS.between(
                sdm3000ScpiState.lastMeasurementStart,
                LocalDateTime.now()
            )
            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handlePlot(): measurement took $interval ms.")

            if (uiState.value.automaticIntervalIncrease &&
                (interval > uiState.value.plotInterval.toLong())
            ) {
                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handlePlot(): increase plot interval to: $interval.")

                updatePlotInterval(interval.toString())
            }
        }

        // Uses the same one-minute back-off as the measure screen, but tied to the PLOT
        // destination.
        if (sdm3000ScpiState.sdm3000Client.isConnected() == false)
            // Connection error: wait a bit before trying to reconnect
            for (i in 0 until 60) {
                if (uiState.value.currentDestination == AppDestinations.PLOT)
                    delay(1_000.milliseconds)
            }

        return
    }

    /**
     * Closes any open connection on each pass while Settings is shown, then waits one second. The
     * main loop therefore polls the destination about once per second on this screen.
     */
    suspend fun handleSettings(): Unit {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleSettings() called.")

        if (sdm3000ScpiState.sdm3000Client.isConnected()) {
            val result = sdm3000ScpiState.sdm3000Client.disconnect()
            if (Sdm3000RemoteGlobals.debugLevel >= 4)
                Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.handleSettings(): disconnect result: $result.")
        }
        updateBottomLine("Connection will restart after Settings.")
        delay(1_000.milliseconds)
        return
    }

    /**
     * Handles a reading that no table entry covers. It shows "n/a" with the mode's plain unit and
     * returns false, which callers treat as a failed format.
     */
    fun setInvalidFormat(): Boolean {
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.setInvalidFormat() called.")

        tmpFormattedValue = "n/a"
        tmpFormattedUnit = uiState.value.deviceMeasurementMode.unit

        updateFormattedValue(tmpFormattedValue)
        updateFormattedUnit(tmpFormattedUnit)

        return false
    }

    /**
     * Scans this model's conversion entries in declaration order and uses the first whose above
     * threshold is at most the magnitude, so the entries must run from the largest threshold down.
     * If a matching entry had factor 1000 and prefix "m", a raw 0.0125 would be printed from 12.5
     * with the unit "m" followed by the mode's unit. A magnitude below every threshold, or NaN,
     * falls through to setInvalidFormat.
     */
    fun formatResult3045x(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3045x($rawValue) called.")

        for (conversion in Sdm3045xDisplayConversions.entries) {
            // The threshold is tested on the magnitude, so -0.0125 picks the same entry as 0.0125
            // and keeps its sign in the scaled value.
            if (abs(rawValue) >= conversion.above) {
                tmpFormattedValue =
                    String.format(conversion.format, conversion.factor * rawValue)
                tmpFormattedUnit =
                    conversion.prefix + uiState.value.deviceMeasurementMode.unit

                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3045x($rawValue): format = ${conversion.format}, value = ${conversion.factor * rawValue}, formattedValue = $tmpFormattedValue, formattedUnit = $tmpFormattedUnit")

                return true
            }
        }
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3045x($rawValue): Could not format rawValue.")
        return setInvalidFormat()
    }

    /**
     * Runs the same first-match scan as formatResult3045x, over this model's own table.
     */
    fun formatResult3055(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3055($rawValue) called.")

        for (conversion in Sdm3055DisplayConversions.entries) {
            if (abs(rawValue) >= conversion.above) {
                tmpFormattedValue =
                    String.format(conversion.format, conversion.factor * rawValue)
                tmpFormattedUnit =
                    conversion.prefix + uiState.value.deviceMeasurementMode.unit

                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3055($rawValue): format = ${conversion.format}, value = ${conversion.factor * rawValue}, formattedValue = $tmpFormattedValue, formattedUnit = $tmpFormattedUnit")

                return true
            }
        }
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3055($rawValue): Could not format rawValue.")
        return setInvalidFormat()
    }

    /**
     * Runs the same first-match scan, over this model's own table.
     */
    fun formatResult3065x(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3065x($rawValue) called.")

        for (conversion in Sdm3065xDisplayConversions.entries) {
            if (abs(rawValue) >= conversion.above) {
                tmpFormattedValue =
                    String.format(
                        conversion.format,
                        conversion.factor * rawValue
                    )
                tmpFormattedUnit =
                    conversion.prefix + uiState.value.deviceMeasurementMode.unit

                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3065x($rawValue): format = ${conversion.format}, value = ${conversion.factor * rawValue}, formattedValue = $tmpFormattedValue, formattedUnit = $tmpFormattedUnit")

                return true
            }
        }
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult3065x($rawValue): Could not format rawValue.")
        return setInvalidFormat()
    }

    /**
     * Runs the same first-match scan, over this model's own table.
     */
    fun formatResult4055a(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4055a($rawValue) called.")

        for (conversion in Sdm4055aDisplayConversions.entries) {
            if (abs(rawValue) >= conversion.above) {
                tmpFormattedValue =
                    String.format(
                        conversion.format,
                        conversion.factor * rawValue
                    )
                tmpFormattedUnit =
                    conversion.prefix + uiState.value.deviceMeasurementMode.unit

                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4055a($rawValue): format = ${conversion.format}, value = ${conversion.factor * rawValue}, formattedValue = $tmpFormattedValue, formattedUnit = $tmpFormattedUnit")

                return true
            }
        }
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4055a($rawValue): Could not format rawValue.")
        return setInvalidFormat()
    }

    /**
     * Runs the same first-match scan, over this model's own table.
     */
    fun formatResult4065a(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4065a($rawValue) called.")

        for (conversion in Sdm4065aDisplayConversions.entries) {
            if (abs(rawValue) >= conversion.above) {
                tmpFormattedValue =
                    String.format(
                        conversion.format,
                        conversion.factor * rawValue
                    )
                tmpFormattedUnit =
                    conversion.prefix + uiState.value.deviceMeasurementMode.unit

                if (Sdm3000RemoteGlobals.debugLevel >= 4)
                    Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4065a($rawValue): format = ${conversion.format}, value = ${conversion.factor * rawValue}, formattedValue = $tmpFormattedValue, formattedUnit = $tmpFormattedUnit")

                return true
            }
        }
        Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult4065a($rawValue): Could not format rawValue.")
        return setInvalidFormat()
    }

    /**
     * Returns true when the display strings are ready in the tmp fields, with the model name
     * choosing the conversion table. An unknown name returns false and leaves the tmp fields as
     * the previous format set them.
     */
    fun formatResult(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult($rawValue) called.")

        // Readings at or above OVERLOAD are shown as OVERLOAD, and rawValue is left unchanged. Both
        // branches return true, so callers treat an overload as a successful format.
        if (rawValue >= OVERLOAD) {
            tmpFormattedValue = "OVERLOAD"
            tmpFormattedUnit = uiState.value.deviceMeasurementMode.unit
            updateFormattedValue("OVERLOAD")
            updateFormattedUnit(uiState.value.deviceMeasurementMode.unit)
            return true
        } else {
            // rawValue is stored before formatting. The state therefore holds the last value
            // passed here, whether it came from a reply or from formatMinValue or formatMaxValue.
            updateRawValue(rawValue)
            when (uiState.value.deviceModel) {
                "SDM3045X" -> return formatResult3045x(rawValue)
                "SDM3055" -> return formatResult3055(rawValue)
                "SDM3065X" -> return formatResult3065x(rawValue)
                "SDM4055A" -> return formatResult4055a(rawValue)
                "SDM4065A" -> return formatResult4065a(rawValue)
                else -> {
                    Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult($rawValue): Unknown Device Model '${uiState.value.deviceModel}'.")
                    return false
                }
            }
        }
    }

    /**
     * Trims the reply before parsing it as a Double, so a reply such as " 1.5E+00" with a trailing
     * newline becomes 1.5. Text that does not parse returns false without touching the state.
     */
    fun formatResult(result: String): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult($result) called.")

        val rawValue: Double
        try {
            rawValue = result.trim().toDouble()
        } catch (e: Exception) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatResult($result): Caught exception $e.")
            return false
        }

        return formatResult(rawValue)
    }

    /**
     * Entry point for a query reply. On failure it shows "n/a" with the mode's plain unit, whether
     * the text did not parse, the model was unknown or no table entry matched.
     */
    fun formatMeasurementResult(result: String): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMeasurementResult($result) called.")

        val queryResult = formatResult(result)
        if (!queryResult) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMeasurementResult($result): could not format result.")
            updateFormattedValue("n/a")
            updateFormattedUnit(uiState.value.deviceMeasurementMode.unit)
            return false
        }
        else {
            // Success copies the temporary strings that the per-device formatter or the overload
            // branch filled in.
            updateFormattedValue(tmpFormattedValue)
            updateFormattedUnit(tmpFormattedUnit)
            return true
        }
    }

    /**
     * Formats a range value with the same table as the live reading but keeps only the value text.
     * On failure the minimum shows "n/a".
     */
    fun formatMinValue(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMinValue($rawValue) called.")

        val queryResult = formatResult(rawValue)
        if (!queryResult) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMinValue($rawValue): could not format result.")
            updateFormattedMinimum("n/a")
            return false
        }
        else {
            // Only the minimum text is stored. The shared unit belongs to the live value, so it is
            // left as formatMeasurementResult set it.
            updateFormattedMinimum(tmpFormattedValue)
            return true
        }
    }

    /**
     * Counterpart of formatMinValue for the largest point. handlePlot calls both after each
     * successful query.
     */
    fun formatMaxValue(rawValue: Double): Boolean {
        if (Sdm3000RemoteGlobals.debugLevel >= 3)
            Log.d("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMaxValue($rawValue) called.")

        val queryResult = formatResult(rawValue)
        if (!queryResult) {
            Log.e("SDM3000REMOTE", "Sdm3000RemoteViewModel.formatMaxValue($rawValue): could not format result.")
            updateFormattedMaximum("n/a")
            return false
        }
        else {
            updateFormattedMaximum(tmpFormattedValue)
            return true
        }
    }

}
