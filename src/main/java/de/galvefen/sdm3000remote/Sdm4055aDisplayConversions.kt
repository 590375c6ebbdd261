/*
 * Maps reading magnitudes to display settings: each constant gives a threshold in base units, a
 * scale factor into M, K, none, m, u, n or p, a seven-wide signed format pattern and the prefix
 * string. Declaration order runs from 20_000_000.0 down to 1.0e-12, then 0.0, so ordinal order
 * follows falling thresholds.
 */
package de.galvefen.sdm3000remote

/**
 * format is a java.util.Formatter pattern in which "+" forces a sign. Its width is only a minimum,
 * so longer results are not cut.
 */
enum class Sdm4055aDisplayConversions(val above: Double, val format: String, val factor: Double, val prefix: String) {
    Sdm4055aDisplayConversion20M(20_000_000.0, "%+7.3f", 1.0e-6, "M"),
    Sdm4055aDisplayConversion10M(10_000_000.0, "%+7.4f", 1.0e-6, "M"),
    Sdm4055aDisplayConversion2M(2_000_000.0, "%+7.4f", 1.0e-6, "M"),
    Sdm4055aDisplayConversion1M(1_000_000.0, "%+7.5f", 1.0e-6, "M"),
    Sdm4055aDisplayConversion200K(200_000.0, "%+7.2f", 1.0e-3, "K"),
    Sdm4055aDisplayConversion100K(100_000.0, "%+7.3f", 1.0e-3, "K"),
    Sdm4055aDisplayConversion20K(20_000.0, "%+7.3f", 1.0e-3, "K"),
    Sdm4055aDisplayConversion10K(10_000.0, "%+7.4f", 1.0e-3, "K"),
    Sdm4055aDisplayConversion2K(2_000.0, "%+7.4f", 1.0e-3, "K"),
    Sdm4055aDisplayConversion1K(1_000.0, "%+7.5f", 1.0e-3, "K"),
    /**
     * Example: 150.0 with "%+7.3f" and factor 1.0 prints "+150.000", which is eight characters and
     * so wider than the stated width of 7.
     */
    Sdm4055aDisplayConversion200(200.0, "%+7.2f", 1.0, ""),
    Sdm4055aDisplayConversion100(100.0, "%+7.3f", 1.0, ""),
    Sdm4055aDisplayConversion20(20.0, "%+7.3f", 1.0, ""),
    Sdm4055aDisplayConversion10(10.0, "%+7.4f", 1.0, ""),
    Sdm4055aDisplayConversion2(2.0, "%+7.4f", 1.0, ""),
    Sdm4055aDisplayConversion1(1.0, "%+7.5f", 1.0, ""),
    /**
     * Example: 0.05 times 1.0e+3 is 50.0. The 20 m pattern "%+7.3f" shows it as "+50.000".
     */
    Sdm4055aDisplayConversion200m(0.2, "%+7.2f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion100m(0.1, "%+7.3f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion20m(0.02, "%+7.3f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion10m(0.01, "%+7.4f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion2m(0.002, "%+7.4f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion1m(0.001, "%+7.5f", 1.0e+3, "m"),
    Sdm4055aDisplayConversion200u(0.0002, "%+7.2f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion100u(0.0001, "%+7.3f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion20u(0.00002, "%+7.3f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion10u(0.00001, "%+7.4f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion2u(0.000002, "%+7.4f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion1u(0.000001, "%+7.5f", 1.0e+6, "u"),
    Sdm4055aDisplayConversion200n(2.0e-7, "%+7.2f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion100n(1.0e-7, "%+7.3f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion20n(2.0e-8, "%+7.3f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion10n(1.0e-8, "%+7.4f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion2n(2.0e-9, "%+7.4f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion1n(1.0e-9, "%+7.5f", 1.0e+9, "n"),
    Sdm4055aDisplayConversion200p(2.0e-10, "%+7.2f", 1.0e+12, "p"),
    Sdm4055aDisplayConversion100p(1.0e-10, "%+7.3f", 1.0e+12, "p"),
    Sdm4055aDisplayConversion20p(2.0e-11, "%+7.3f", 1.0e+12, "p"),
    Sdm4055aDisplayConversion10p(1.0e-11, "%+7.4f", 1.0e+12, "p"),
    Sdm4055aDisplayConversion2p(2.0e-12, "%+7.4f", 1.0e+12, "p"),
    Sdm4055aDisplayConversion1p(1.0e-12, "%+7.5f", 1.0e+12, "p"),
    /**
     * The final entry has threshold 0.0, so it lies under every positive threshold. It leaves the
     * value unscaled and labels it "?".
     */
    Sdm4055aDisplayConversion0(0.0, "%+7.5f", 1.0, "?")
}
