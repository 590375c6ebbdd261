/*
 * Holds a fixed table of display ranges for readings, each entry pairing a lower threshold in base
 * units with a multiplier into a prefixed unit, a java.util.Formatter pattern and the prefix
 * letter. Entries run from 20 M down to 1 p, then a 0.0 entry, so values() and ordinal follow
 * descending thresholds.
 */
package de.galvefen.sdm3000remote

/**
 * Within each prefix decade the thresholds repeat as 200, 100, 20, 10, 2 and 1. The decimal count
 * in format goes up by one at the 100, 10 and 1 steps.
 */
enum class Sdm3055DisplayConversions(val above: Double, val format: String, val factor: Double, val prefix: String) {
    Sdm3055DisplayConversion20M(20_000_000.0, "%+7.3f", 1.0e-6, "M"),
    Sdm3055DisplayConversion10M(10_000_000.0, "%+7.4f", 1.0e-6, "M"),
    Sdm3055DisplayConversion2M(2_000_000.0, "%+7.4f", 1.0e-6, "M"),
    Sdm3055DisplayConversion1M(1_000_000.0, "%+7.5f", 1.0e-6, "M"),
    /**
     * Example: 250000.0 times 1.0e-3 is 250.0, which "%+7.2f" prints as "+250.00", seven
     * characters with the sign always shown, followed by K.
     */
    Sdm3055DisplayConversion200K(200_000.0, "%+7.2f", 1.0e-3, "K"),
    Sdm3055DisplayConversion100K(100_000.0, "%+7.3f", 1.0e-3, "K"),
    Sdm3055DisplayConversion20K(20_000.0, "%+7.3f", 1.0e-3, "K"),
    Sdm3055DisplayConversion10K(10_000.0, "%+7.4f", 1.0e-3, "K"),
    Sdm3055DisplayConversion2K(2_000.0, "%+7.4f", 1.0e-3, "K"),
    Sdm3055DisplayConversion1K(1_000.0, "%+7.5f", 1.0e-3, "K"),
    Sdm3055DisplayConversion200(200.0, "%+7.2f", 1.0, ""),
    Sdm3055DisplayConversion100(100.0, "%+7.3f", 1.0, ""),
    Sdm3055DisplayConversion20(20.0, "%+7.3f", 1.0, ""),
    Sdm3055DisplayConversion10(10.0, "%+7.4f", 1.0, ""),
    Sdm3055DisplayConversion2(2.0, "%+7.4f", 1.0, ""),
    Sdm3055DisplayConversion1(1.0, "%+7.5f", 1.0, ""),
    /**
     * factor 1.0e+3 turns volts, ohms or similar base units into thousandths, so 0.5 becomes 500.0
     * and prints as "+500.00" with m.
     */
    Sdm3055DisplayConversion200m(0.2, "%+7.2f", 1.0e+3, "m"),
    Sdm3055DisplayConversion100m(0.1, "%+7.3f", 1.0e+3, "m"),
    Sdm3055DisplayConversion20m(0.02, "%+7.3f", 1.0e+3, "m"),
    Sdm3055DisplayConversion10m(0.01, "%+7.4f", 1.0e+3, "m"),
    Sdm3055DisplayConversion2m(0.002, "%+7.4f", 1.0e+3, "m"),
    Sdm3055DisplayConversion1m(0.001, "%+7.5f", 1.0e+3, "m"),
    Sdm3055DisplayConversion200u(0.0002, "%+7.2f", 1.0e+6, "u"),
    Sdm3055DisplayConversion100u(0.0001, "%+7.3f", 1.0e+6, "u"),
    Sdm3055DisplayConversion20u(0.00002, "%+7.3f", 1.0e+6, "u"),
    Sdm3055DisplayConversion10u(0.00001, "%+7.4f", 1.0e+6, "u"),
    Sdm3055DisplayConversion2u(0.000002, "%+7.4f", 1.0e+6, "u"),
    Sdm3055DisplayConversion1u(0.000001, "%+7.5f", 1.0e+6, "u"),
    Sdm3055DisplayConversion200n(2.0e-7, "%+7.2f", 1.0e+9, "n"),
    Sdm3055DisplayConversion100n(1.0e-7, "%+7.3f", 1.0e+9, "n"),
    Sdm3055DisplayConversion20n(2.0e-8, "%+7.3f", 1.0e+9, "n"),
    Sdm3055DisplayConversion10n(1.0e-8, "%+7.4f", 1.0e+9, "n"),
    Sdm3055DisplayConversion2n(2.0e-9, "%+7.4f", 1.0e+9, "n"),
    Sdm3055DisplayConversion1n(1.0e-9, "%+7.5f", 1.0e+9, "n"),
    Sdm3055DisplayConversion200p(2.0e-10, "%+7.2f", 1.0e+12, "p"),
    Sdm3055DisplayConversion100p(1.0e-10, "%+7.3f", 1.0e+12, "p"),
    Sdm3055DisplayConversion20p(2.0e-11, "%+7.3f", 1.0e+12, "p"),
    Sdm3055DisplayConversion10p(1.0e-11, "%+7.4f", 1.0e+12, "p"),
    Sdm3055DisplayConversion2p(2.0e-12, "%+7.4f", 1.0e+12, "p"),
    Sdm3055DisplayConversion1p(1.0e-12, "%+7.5f", 1.0e+12, "p"),
    /**
     * The lowest entry uses threshold 0.0 and factor 1.0, so the value is left unscaled, and it
     * carries "?" instead of an SI letter.
     */
    Sdm3055DisplayConversion0(0.0, "%+7.5f", 1.0, "?")
}
