/*
 * Lists display ranges for readings from 20 M down to 1 p and ends with a 0.0 entry, in descending
 * threshold order. Each entry supplies the multiplier that moves a base-unit value into its
 * prefixed unit, a signed, eight-wide java.util.Formatter pattern and the prefix letter.
 */
package de.galvefen.sdm3000remote

/**
 * above is the lower range bound in base units, factor is multiplied into the value before
 * formatting, and prefix is appended as the unit letter.
 */
enum class Sdm3065xDisplayConversions(val above: Double, val format: String, val factor: Double, val prefix: String) {
    /**
     * Example: 25000000.0 times 1.0e-6 gives 25.0, and "%+8.4f" renders it as "+25.0000", exactly
     * eight characters.
     */
    Sdm3065xDisplayConversion20M(20_000_000.0, "%+8.4f", 1.0e-6, "M"),
    Sdm3065xDisplayConversion10M(10_000_000.0, "%+8.5f", 1.0e-6, "M"),
    Sdm3065xDisplayConversion2M(2_000_000.0, "%+8.5f", 1.0e-6, "M"),
    Sdm3065xDisplayConversion1M(1_000_000.0, "%+8.6f", 1.0e-6, "M"),
    Sdm3065xDisplayConversion200K(200_000.0, "%+8.3f", 1.0e-3, "K"),
    Sdm3065xDisplayConversion100K(100_000.0, "%+8.4f", 1.0e-3, "K"),
    Sdm3065xDisplayConversion20K(20_000.0, "%+8.4f", 1.0e-3, "K"),
    Sdm3065xDisplayConversion10K(10_000.0, "%+8.5f", 1.0e-3, "K"),
    Sdm3065xDisplayConversion2K(2_000.0, "%+8.5f", 1.0e-3, "K"),
    Sdm3065xDisplayConversion1K(1_000.0, "%+8.6f", 1.0e-3, "K"),
    /**
     * At factor 1.0 the reading stays in base units. For 250.0, "%+8.3f" gives "+250.000" with an
     * empty prefix.
     */
    Sdm3065xDisplayConversion200(200.0, "%+8.3f", 1.0, ""),
    Sdm3065xDisplayConversion100(100.0, "%+8.4f", 1.0, ""),
    Sdm3065xDisplayConversion20(20.0, "%+8.4f", 1.0, ""),
    Sdm3065xDisplayConversion10(10.0, "%+8.5f", 1.0, ""),
    Sdm3065xDisplayConversion2(2.0, "%+8.5f", 1.0, ""),
    Sdm3065xDisplayConversion1(1.0, "%+8.6f", 1.0, ""),
    Sdm3065xDisplayConversion200m(0.2, "%+8.3f", 1.0e+3, "m"),
    Sdm3065xDisplayConversion100m(0.1, "%+8.4f", 1.0e+3, "m"),
    Sdm3065xDisplayConversion20m(0.02, "%+8.4f", 1.0e+3, "m"),
    Sdm3065xDisplayConversion10m(0.01, "%+8.5f", 1.0e+3, "m"),
    Sdm3065xDisplayConversion2m(0.002, "%+8.5f", 1.0e+3, "m"),
    Sdm3065xDisplayConversion1m(0.001, "%+8.6f", 1.0e+3, "m"),
    /**
     * Example: 0.00025 times 1.0e+6 is about 250.0, printed by "%+8.3f" as "+250.000" with u.
     */
    Sdm3065xDisplayConversion200u(0.0002, "%+8.3f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion100u(0.0001, "%+8.4f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion20u(0.00002, "%+8.4f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion10u(0.00001, "%+8.5f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion2u(0.000002, "%+8.5f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion1u(0.000001, "%+8.6f", 1.0e+6, "u"),
    Sdm3065xDisplayConversion200n(2.0e-7, "%+8.3f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion100n(1.0e-7, "%+8.4f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion20n(2.0e-8, "%+8.4f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion10n(1.0e-8, "%+8.5f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion2n(2.0e-9, "%+8.5f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion1n(1.0e-9, "%+8.6f", 1.0e+9, "n"),
    Sdm3065xDisplayConversion200p(2.0e-10, "%+8.3f", 1.0e+12, "p"),
    Sdm3065xDisplayConversion100p(1.0e-10, "%+8.4f", 1.0e+12, "p"),
    Sdm3065xDisplayConversion20p(2.0e-11, "%+8.4f", 1.0e+12, "p"),
    Sdm3065xDisplayConversion10p(1.0e-11, "%+8.5f", 1.0e+12, "p"),
    Sdm3065xDisplayConversion2p(2.0e-12, "%+8.5f", 1.0e+12, "p"),
    Sdm3065xDisplayConversion1p(1.0e-12, "%+8.6f", 1.0e+12, "p"),
    /**
     * Threshold 0.0 sits below 1 p and keeps factor 1.0. Its prefix is "?" rather than an SI
     * letter.
     */
    Sdm3065xDisplayConversion0(0.0, "%+8.6f", 1.0, "?")
}
