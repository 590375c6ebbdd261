/*
 * Describes display ranges for readings as constants ordered from 20 M down to 1 p, plus a closing
 * 0.0 entry. Each constant combines a threshold in base units, a multiplier into its prefixed
 * unit, an eight-wide signed format and the SI prefix letter.
 */
package de.galvefen.sdm3000remote

/**
 * The thresholds fall by factors of 2, 5, 2, 5 and 2 inside each decade of prefixes. Each 200 step
 * uses three decimals, one fewer than the 100 step that follows.
 */
enum class Sdm4065aDisplayConversions(val above: Double, val format: String, val factor: Double, val prefix: String) {
    Sdm4065aDisplayConversion20M(20_000_000.0, "%+8.4f", 1.0e-6, "M"),
    Sdm4065aDisplayConversion10M(10_000_000.0, "%+8.5f", 1.0e-6, "M"),
    Sdm4065aDisplayConversion2M(2_000_000.0, "%+8.5f", 1.0e-6, "M"),
    Sdm4065aDisplayConversion1M(1_000_000.0, "%+8.6f", 1.0e-6, "M"),
    /**
     * Example: 5000.0 times 1.0e-3 gives 5.0. The 2K pattern "%+8.5f" prints it as "+5.00000"
     * followed by K.
     */
    Sdm4065aDisplayConversion200K(200_000.0, "%+8.3f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion100K(100_000.0, "%+8.4f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion20K(20_000.0, "%+8.4f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion10K(10_000.0, "%+8.5f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion2K(2_000.0, "%+8.5f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion1K(1_000.0, "%+8.6f", 1.0e-3, "K"),
    Sdm4065aDisplayConversion200(200.0, "%+8.3f", 1.0, ""),
    Sdm4065aDisplayConversion100(100.0, "%+8.4f", 1.0, ""),
    Sdm4065aDisplayConversion20(20.0, "%+8.4f", 1.0, ""),
    Sdm4065aDisplayConversion10(10.0, "%+8.5f", 1.0, ""),
    Sdm4065aDisplayConversion2(2.0, "%+8.5f", 1.0, ""),
    Sdm4065aDisplayConversion1(1.0, "%+8.6f", 1.0, ""),
    Sdm4065aDisplayConversion200m(0.2, "%+8.3f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion100m(0.1, "%+8.4f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion20m(0.02, "%+8.4f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion10m(0.01, "%+8.5f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion2m(0.002, "%+8.5f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion1m(0.001, "%+8.6f", 1.0e+3, "m"),
    Sdm4065aDisplayConversion200u(0.0002, "%+8.3f", 1.0e+6, "u"),
    Sdm4065aDisplayConversion100u(0.0001, "%+8.4f", 1.0e+6, "u"),
    Sdm4065aDisplayConversion20u(0.00002, "%+8.4f", 1.0e+6, "u"),
    Sdm4065aDisplayConversion10u(0.00001, "%+8.5f", 1.0e+6, "u"),
    Sdm4065aDisplayConversion2u(0.000002, "%+8.5f", 1.0e+6, "u"),
    Sdm4065aDisplayConversion1u(0.000001, "%+8.6f", 1.0e+6, "u"),
    /**
     * Example: 3.0e-7 times 1.0e+9 is about 300.0, shown by "%+8.3f" as "+300.000" with n.
     */
    Sdm4065aDisplayConversion200n(2.0e-7, "%+8.3f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion100n(1.0e-7, "%+8.4f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion20n(2.0e-8, "%+8.4f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion10n(1.0e-8, "%+8.5f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion2n(2.0e-9, "%+8.5f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion1n(1.0e-9, "%+8.6f", 1.0e+9, "n"),
    Sdm4065aDisplayConversion200p(2.0e-10, "%+8.3f", 1.0e+12, "p"),
    Sdm4065aDisplayConversion100p(1.0e-10, "%+8.4f", 1.0e+12, "p"),
    Sdm4065aDisplayConversion20p(2.0e-11, "%+8.4f", 1.0e+12, "p"),
    Sdm4065aDisplayConversion10p(1.0e-11, "%+8.5f", 1.0e+12, "p"),
    Sdm4065aDisplayConversion2p(2.0e-12, "%+8.5f", 1.0e+12, "p"),
    Sdm4065aDisplayConversion1p(1.0e-12, "%+8.6f", 1.0e+12, "p"),
    /**
     * A 0.0 threshold with factor 1.0 and prefix "?" closes the list below 1 p.
     */
    Sdm4065aDisplayConversion0(0.0, "%+8.6f", 1.0, "?")
}
