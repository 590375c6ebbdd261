/*
 * Lists the SCPI command strings the meter client sends, each paired with the unit of its reading
 * and a mode label. fromString() maps a label back to its entry by a linear search in declaration
 * order and returns InvalidCommand when nothing matches.
 */
package de.galvefen.sdm3000remote

import android.util.Log

enum class Sdm3000Command(val command: String, val unit: String, val modeText: String) {
    /**
     * Placeholder returned for unknown labels.
     */
    InvalidCommand("", "n/a", ""),

    Idn("*IDN?", "n/a", ""),
    Cls("*CLS", "n/a", ""),
    Rst("*RST", "n/a", ""),
    SystemError("SYSTEM:ERROR?", "n/a", ""),
    Opc("*OPC?", "n/a", ""),
    FailSafe("CONF:VOLT:DC AUTO", "n/a", ""),

    MeasureCapacitance("MEAS:CAP?", "F", "CAPACITANCE"),
    MeasureContinuity("MEAS:CONT?", "Ohm", "CONTINUITY"),
    MeasureCurrentDc("MEAS:CURR:DC?", "A", "CURRENT (DC)"),
    MeasureCurrentAc("MEAS:CURR:AC?", "A", "CURRENT (AC)"),
    MeasureDiode("MEAS:DIOD?", "V", "DIODE"),
    MeasureFrequency("MEAS:FREQ?", "Hz", "FREQUENCY"),
    MeasurePeriod("MEAS:PER?", "s", "PERIOD"),
    MeasureResistance2W("MEAS:RES?", "Ohm", "RESISTANCE (2W)"),
    MeasureResistance4W("MEAS:FRES?", "Ohm", "RESISTANCE (4W)"),
    /**
     * Parameters follow the query after a space and are sent as part of the same string.
     */
    MeasureTemperaturePt100("MEAS:TEMP? RTD,PT100", "C", "TEMPERATURE (PT100)"),
    MeasureTemperatureKits90("MEAS:TEMP? THER,KITS90", "C", "TEMPERATURE (KITS90)"),
    MeasureVoltageDc("MEAS:VOLT:DC?", "V", "VOLTAGE (DC)"),
    MeasureVoltageAc("MEAS:VOLT:AC?", "V", "VOLTAGE (AC)");

    companion object {
        fun fromString(modeText: String): Sdm3000Command {
            if (Sdm3000RemoteGlobals.debugLevel >= 3) { Log.d(Sdm3000RemoteGlobals.TAG, "Sdm3000Command.fromString($modeText): called.") }

            for (mode in Sdm3000Command.entries) {
                // An empty label matches InvalidCommand first, because it is declared first, so
                // the other entries with empty labels are never returned.
                if (modeText == mode.modeText) {
                    return mode
                }
            }
            Log.e(Sdm3000RemoteGlobals.TAG, "Sdm3000Command.fromString($modeText): found invalid mode text.")
            return Sdm3000Command.InvalidCommand
        }
    }
}
