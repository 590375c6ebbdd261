/*
 * Maps a reading's magnitude to a display scaling. Each entry gives a lower threshold in base
 * units, a printf format, a multiplier that rescales the value into the prefixed unit, and that
 * prefix. Entries run from the largest threshold down to zero, grouped by prefix. Within each
 * group, the decimals shrink as the threshold grows, so the printed digit count stays near
 * constant.
 */
package de.galvefen.sdm3000remote

/**
 * The value times factor is what gets formatted. Every format forces a sign and pads to at least
 * six characters.
 */
enum class Sdm3045xDisplayConversions(
    val above: Double,
    val format: String,
    val factor: Double,
    val prefix: String
) {
    /**
     * For 75000000, the factor 0.000001 gives 75.0, printed as "+75.00" with prefix M.
     */
    Sdm3045xDisplayConversion60M(60000000.0, "%+6.2f", 0.000001, "M"),
    Sdm3045xDisplayConversion10M(10000000.0, "%+6.3f", 0.000001, "M"),
    Sdm3045xDisplayConversion6M(6000000.0, "%+6.3f", 0.000001, "M"),
    Sdm3045xDisplayConversion1M(1000000.0, "%+6.4f", 0.000001, "M"),

    /**
     * Kilo uses uppercase K. For example, 750000 times 0.001 is 750.0, shown as "+750.0".
     */
    Sdm3045xDisplayConversion600K(600000.0, "%+6.1f", 0.001, "K"),
    Sdm3045xDisplayConversion100K(100000.0, "%+6.2f", 0.001, "K"),
    Sdm3045xDisplayConversion60K(60000.0, "%+6.2f", 0.001, "K"),
    Sdm3045xDisplayConversion10K(10000.0, "%+6.3f", 0.001, "K"),
    Sdm3045xDisplayConversion6K(6000.0, "%+6.3f", 0.001, "K"),
    Sdm3045xDisplayConversion1K(1000.0, "%+6.4f", 0.001, "K"),

    /**
     * In the unprefixed range, the factor 1.0 leaves the value unchanged, so 2.5 under the 1 entry
     * becomes "+2.5000".
     */
    Sdm3045xDisplayConversion600(600.0, "%+6.1f", 1.0, ""),
    Sdm3045xDisplayConversion100(100.0, "%+6.2f", 1.0, ""),
    Sdm3045xDisplayConversion60(60.0, "%+6.2f", 1.0, ""),
    Sdm3045xDisplayConversion10(10.0, "%+6.3f", 1.0, ""),
    Sdm3045xDisplayConversion6(6.0, "%+6.3f", 1.0, ""),
    Sdm3045xDisplayConversion1(1.0, "%+6.4f", 1.0, ""),

    /**
     * Below 1, the factor scales up instead. For example, 0.0023 times 1000 is 2.3, shown as
     * "+2.3000" with prefix m.
     */
    Sdm3045xDisplayConversion600m(0.6, "%+6.1f", 1000.0, "m"),
    Sdm3045xDisplayConversion100m(0.1, "%+6.2f", 1000.0, "m"),
    Sdm3045xDisplayConversion60m(0.06, "%+6.2f", 1000.0, "m"),
    Sdm3045xDisplayConversion10m(0.01, "%+6.3f", 1000.0, "m"),
    Sdm3045xDisplayConversion6m(0.006, "%+6.3f", 1000.0, "m"),
    Sdm3045xDisplayConversion1m(0.001, "%+6.4f", 1000.0, "m"),

    /**
     * Micro is written as a plain u. For example, 0.00025 times 1000000 is 250.0, shown as
     * "+250.00".
     */
    Sdm3045xDisplayConversion600u(0.0006, "%+6.1f", 1000000.0, "u"),
    Sdm3045xDisplayConversion100u(0.0001, "%+6.2f", 1000000.0, "u"),
    Sdm3045xDisplayConversion60u(0.00006, "%+6.2f", 1000000.0, "u"),
    Sdm3045xDisplayConversion10u(0.00001, "%+6.3f", 1000000.0, "u"),
    Sdm3045xDisplayConversion6u(0.000006, "%+6.3f", 1000000.0, "u"),
    Sdm3045xDisplayConversion1u(0.000001, "%+6.4f", 1000000.0, "u"),
    Sdm3045xDisplayConversion600n(0.0000006, "%+6.1f", 1000000000.0, "n"),
    Sdm3045xDisplayConversion100n(0.0000001, "%+6.2f", 1000000000.0, "n"),
    Sdm3045xDisplayConversion60n(0.00000006, "%+6.2f", 1000000000.0, "n"),
    Sdm3045xDisplayConversion10n(0.00000001, "%+6.3f", 1000000000.0, "n"),
    Sdm3045xDisplayConversion6n(0.000000006, "%+6.3f", 1000000000.0, "n"),
    Sdm3045xDisplayConversion1n(0.000000001, "%+6.4f", 1000000000.0, "n"),
    /**
     * Pico multiplies by 1000000000000, so 0.000000000003 becomes 3.0, shown as "+3.0000".
     */
    Sdm3045xDisplayConversion600p(0.0000000006, "%+6.1f", 1000000000000.0, "p"),
    Sdm3045xDisplayConversion100p(0.0000000001, "%+6.2f", 1000000000000.0, "p"),
    Sdm3045xDisplayConversion60p(0.00000000006, "%+6.2f", 1000000000000.0, "p"),
    Sdm3045xDisplayConversion10p(0.00000000001, "%+6.3f", 1000000000000.0, "p"),
    Sdm3045xDisplayConversion6p(0.000000000006, "%+6.3f", 1000000000000.0, "p"),
    Sdm3045xDisplayConversion1p(0.000000000001, "%+6.4f", 1000000000000.0, "p"),
    /**
     * This is the only entry with a zero threshold, and it comes last. It applies no scaling and
     * uses "?" as its prefix.
     */
    Sdm3045xDisplayConversion0(0.0, "%+6.4f", 1.0, "?")
}
