package de.galvefen.sdm3000remote.ui.theme

import androidx.compose.ui.unit.dp

// dimensions for screen elements
val boxBorder = 1.dp
/**
 * The box corners are 1 dp rounder than the clip corners.
 */
val boxRoundedCorners = 5.dp
val clipRoundedCorners = 4.dp
val textPadding = 3.dp

// dimensions for remote control elements
val receivedWidth = 110.dp
/**
 * Kept equal to receivedWidth so both columns line up.
 */
val sentWidth = 110.dp

// dimensions for dmm measurement elements
val measurementBoxPadding = 10.dp

// dimensions for plot elements
val plotAreaPadding = 3.dp
/**
 * Plot values are plain floats, not dp, so they are raw canvas pixels and do not scale with screen
 * density.
 */
const val PlotAxisLineStrokeWidth = 5f
const val PlotAxisShortTickLength = 12.5f
/**
 * The long tick is twice the short tick length.
 */
const val PlotAxisLongTickLength = 25f
const val PlotDataLineStrokeWidth = 3f
const val PlotTextPadding = 3f

// dimensions for settings elements
val settingsColumnWidth = 285.dp
val settingsTextPadding = 15.dp
val settingsTextWidth = 175.dp

// scale of the navigation icons
const val NavigationIconScale = 1f

// orientation
var screenOrientation: Int = 0
