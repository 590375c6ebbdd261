/*
 * Checks single rules on a view model built directly, with its data directory set to a fresh
 * temporary folder, so settings.txt is absent at the start of each test. Display tests set the
 * device model and pass raw readings through formatMeasurementResult. The client test runs
 * Sdm3000Client under runBlocking: first with no host, then a closed port, a live meter, the same
 * meter after it closes, and a new server on the same port.
 */
package de.galvefen.sdm3000remote

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket

/** The rules that the jobs rest on: display tables, data set, filters, client errors, loading. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var model: Sdm3000RemoteViewModel

    @Before fun setUp() {
        Sdm3000RemoteGlobals.debugLevel = 1
        // Set before the model is created, so loading and saving use the temporary folder.
        Sdm3000RemoteGlobals.myDataDir = folder.root
        model = Sdm3000RemoteViewModel()
    }

    private fun shown(deviceModel: String, reading: String): Pair<String, String> {
        model.updateDeviceModel(deviceModel, false)
        model.formatMeasurementResult(reading)
        return model.uiState.value.formattedValue to model.uiState.value.formattedUnit
    }

    @Test fun eachModelHasItsDisplayTable() {
        // Each table scales in its own way: SDM3045X shows 2345678 as +2.3457 MV, SDM3065X shows
        // 1.5E+05 as +150.0000 KV.
        assertEquals("+2.3457" to "MV", shown("SDM3045X", "2345678.0"))
        assertEquals("-12.3000" to "mV", shown("SDM3055", "-0.0123"))
        assertEquals("+150.0000" to "KV", shown("SDM3065X", "1.5E+05"))
        assertEquals("+2.5000" to "uV", shown("SDM4055A", "0.0000025"))
        assertEquals("+25.0000" to "MV", shown("SDM4065A", "25000000"))
        // Zero gets no scaling prefix and is shown with ?V.
        assertEquals("+0.00000" to "?V", shown("SDM3055", "0.0"))
    }

    @Test fun overloadUnparseableAndUnknownModel() {
        assertEquals("OVERLOAD" to "V", shown("SDM3055", "9.9E37"))
        assertEquals("n/a" to "V", shown("SDM3055", "garbage"))
        // A valid reading comes first, so the next n/a is due to the unknown model and not to a
        // leftover state.
        shown("SDM3055", "1.5")
        assertEquals("n/a" to "V", shown("SDM9999", "1.5"))
    }

    @Test fun dataSetKeeps1001PointsDroppingOldestAndClears() {
        DataSet.clear()
        // 1005 points go into 1001 places, so the first four are dropped and the oldest value is
        // 5.
        for (i in 1..1005) DataSet.addDataPoint(i.toDouble())
        assertEquals(1001, DataSet.entries())
        assertEquals(5.0, DataSet.data[DataSet.oldestItem].value, 0.0)
        assertEquals(1005.0, DataSet.data[DataSet.newestItem].value, 0.0)
        assertEquals(5.0, DataSet.minValue(), 0.0)
        assertEquals(1005.0, DataSet.maxValue(), 0.0)
        DataSet.clear()
        assertTrue(DataSet.isEmpty())
        // After clear, a single point is both the minimum and the maximum.
        DataSet.addDataPoint(-2.0)
        assertEquals(-2.0, DataSet.minValue(), 0.0)
        assertEquals(-2.0, DataSet.maxValue(), 0.0)
    }

    @Test fun settingsFiltersKeepOnlyWhatTheyAllow() {
        model.updateHostName(" my_meter.lab-1 ")
        // The spaces and the underscore are removed, while letters, digits, dots and the hyphen
        // stay.
        assertEquals("mymeter.lab-1", model.uiState.value.hostName)
        model.updateMeasureInterval("-1.5e3")
        // Only digits survive, so "-1.5e3" becomes "153".
        assertEquals("153", model.uiState.value.measureInterval)
        model.updateDebugLevel("3")
        model.updateDebugLevel("high")
        // Non-numeric text keeps the last valid level, both in the global and on the ninth line of
        // the file.
        assertEquals(3, Sdm3000RemoteGlobals.debugLevel)
        assertEquals("3", File(folder.root, "settings.txt").readLines()[8])
    }

    @Test fun clientReportsErrorsAndReconnectsAfterDrop() = runBlocking {
        val client = Sdm3000Client()
        client.setViewModelOnScpiClient(model)
        val bottom = { model.uiState.value.bottomLine }

        // An empty host name makes the query fail and asks for a valid hostname.
        assertFalse(client.query(Sdm3000Command.MeasureVoltageDc))
        assertEquals("Please enter a valid hostname.", bottom())

        model.updateHostName("127.0.0.1", false)
        // Closing the ServerSocket at once leaves a port with nothing listening, so the connection
        // is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        model.updateHostPort("$closedPort", false)
        assertFalse(client.query(Sdm3000Command.MeasureVoltageDc))
        assertEquals("Could not connect to 127.0.0.1.", bottom())

        val meter = MeterStandIn.start(0, 0, listOf(1.5))
        model.updateHostPort("${meter.localPort}", false)
        assertTrue(client.query(Sdm3000Command.MeasureVoltageDc))
        assertEquals("Connected to 127.0.0.1.", bottom())
        meter.close()
        // After the meter closes, the next query fails and reports that the connection is closed.
        assertFalse(client.query(Sdm3000Command.MeasureVoltageDc))
        assertEquals("Connection is closed.", bottom())

        // A new server on the same port lets the client connect again and receive 2.5 in %+.8E
        // form.
        MeterStandIn.start(meter.localPort, 0, listOf(2.5)).use {
            assertTrue(client.query(Sdm3000Command.MeasureVoltageDc))
            assertEquals("+2.50000000E+00", client.receiveData)
            assertEquals("Connected to 127.0.0.1.", bottom())
        }
    }

    @Test fun loadDataFailsOnMissingOrShortFile() {
        // No settings.txt exists yet, so loading fails.
        assertFalse(model.loadData())
        File(folder.root, "settings.txt").writeText("meter.lab\n5030\n")
        // A two-line file still fails to load, but its two values are applied and the rest keep
        // their defaults, such as a connect timeout of 180.
        assertFalse(model.loadData())
        assertEquals("meter.lab", model.uiState.value.hostName)
        assertEquals("5030", model.uiState.value.hostPort)
        assertEquals("180", model.uiState.value.connectTimeout)
    }
}
