/*
 * Holds one immutable snapshot of the screen: connection settings, measurement mode, the latest
 * reading with its formatted extremes and unit, and the last sent and received text.
 */
package de.galvefen.sdm3000remote

/**
 * Numeric settings stay strings as typed. formattedUnit takes the mode's unit only at
 * construction, so copy() with a new mode keeps the old unit unless a new one is passed.
 */
data class Sdm3000UiState(
    val currentDestination: AppDestinations = AppDestinations.MEASURE,
    val hostName: String = "",
    val hostPort: String = "5025",
    val connectTimeout: String = "180",
    val responseTimeout: String = "30",
    val deviceModel: String = "SDM3055",
    val measureInterval: String = "2000",
    val plotInterval: String = "2000",
    val automaticIntervalIncrease: Boolean = false,
    val debugLevel: String = "1",
    val measurementCount: Long = 0,
    val deviceMeasurementMode: Sdm3000Command = Sdm3000Command.MeasureVoltageDc,
    val topLine: String = "",
    val rawValue: Double = 0.0,
    val formattedValue: String = "n/a",
    val formattedMinimum: String = "n/a",
    val formattedMaximum: String = "n/a",
    val formattedUnit: String = deviceMeasurementMode.unit,
    val receivedString: String = "",
    val sentString: String = "",
    val bottomLine: String = ""
)
