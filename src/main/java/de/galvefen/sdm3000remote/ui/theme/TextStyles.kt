/*
 * Defines fixed TextStyle constants for screen regions: headers, the received and sent logs, text
 * fields, the large measured value and unit, and plot axis labels. Every style uses normal font
 * style. All are bold except the axis labels, which are semibold. Monospace styles give each
 * character the same width, so digits that change in place do not shift. Sizes are in sp, so they
 * scale with the user's font setting.
 */
package de.galvefen.sdm3000remote.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * Same 20 sp bold sans serif as bottomStyle, but centered instead of left-aligned.
 */
val topStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Center
)

val screenTitleStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Center
)

/**
 * receivedStyle and sentStyle are identical in every property, yet they are separate values, so
 * editing one leaves the other unchanged.
 */
val receivedStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Left
)

val sentStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Left
)

/**
 * Used for the bottom area, while topStyle centers the same font.
 */
val bottomStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Left
)

/**
 * Matches bottomStyle exactly.
 */
val textFieldStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Left
)

/**
 * Value and unit share 50 sp centered monospace, so a reading and its unit render at the same
 * height.
 */
val formattedValueStyle = TextStyle(
    fontSize = 50.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Center
)

val formattedUnitStyle = TextStyle(
    fontSize = 50.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Center
)

/**
 * The smallest style here at 12 sp, with the only SemiBold weight.
 */
val axisTextStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.SemiBold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Center
)
